package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkOpener2 implements HyperlinkListener {
  /** panel. */
  final ExecutionDetailsFrame owner;

  /**
   * constructor.
   *
   * @param owner panel
   */
  HyperlinkOpener2(ExecutionDetailsFrame owner) {
    super();
    this.owner = owner;
  }

  /** listener to open the activated hyperlink in the browser. */
  @Override
  public void hyperlinkUpdate(HyperlinkEvent evt) {
    // Only clicks open the link; hovering over it, which fires ENTERED and EXITED events, does
    // nothing.
    if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      // This prints the URL to standard error before handing it to the browser.
      System.err.println("opening the link " + evt.getURL().toString());
      CUtils.openBrowser(evt.getURL().toString());
    }
  }
}
