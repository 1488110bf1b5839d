/*
 * Opens an activated hyperlink in the system browser through CUtils.openBrowser and logs its URL
 * to standard error. Enter and exit events over a link are ignored.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Class StepHyperlinkListener
 *
 */
class StepHyperlinkListener implements HyperlinkListener
{
   //~ Instance fields ///////////////////////////////////////////////////////////////////////////
   final StepGridPanel host;

   //~ Constructors //////////////////////////////////////////////////////////////////////////////
   StepHyperlinkListener(
                         StepGridPanel host)
   {
      // The host is stored but is not read by hyperlinkUpdate.
      this.host   = host;
   }

   //~ Methods ///////////////////////////////////////////////////////////////////////////////////
   @Override
   public void hyperlinkUpdate(
                               HyperlinkEvent e)
   {
      // Only a click, which Swing reports as ACTIVATED, opens the link; hovering does nothing.
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
      {
         System.err.println("opening the link " + e.getURL().toString());

         CUtils.openBrowser(e.getURL().toString());
      }
   }
}
