/*
 * Opens activated hyperlinks in the system browser through CUtils.openBrowser after printing the
 * URL to standard error; entered and exited events are ignored.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkOpener3 implements HyperlinkListener
{

  final ExecutionDetailsFrame owner;

  HyperlinkOpener3(ExecutionDetailsFrame owner)
  {
    this.owner = owner;
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent he)
  {
    if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      System.err.println("opening the link " + he.getURL().toString());
      CUtils.openBrowser(he.getURL().toString()); 
    }
  }

}
