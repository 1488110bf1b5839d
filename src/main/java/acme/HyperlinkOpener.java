/*
 * Opens a link in the system browser when the user activates it in a hyperlink-aware component.
 * Hover enter and exit events are ignored.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkOpener
   implements HyperlinkListener
{
   final ExecutionDetailsFrame OverviewPanel;

   HyperlinkOpener(ExecutionDetailsFrame parent)
   { OverviewPanel = parent; }

   @Override
   public void hyperlinkUpdate(HyperlinkEvent e)
   {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
         System.err.println("opening the link " + e.getURL().toString());
         CUtils.openBrowser(e.getURL().toString());
      }
   }
}
