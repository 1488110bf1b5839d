/*
 * Listener that reacts only to ACTIVATED hyperlink events: it writes the target URL to standard
 * error and passes its string form to CUtils.openBrowser. Hover events are ignored.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//###############################################
class HyperlinkOpener4 implements HyperlinkListener
{
    final StepGridPanel owner;
    //###############################################
    HyperlinkOpener4( StepGridPanel pOwner ){
        owner = pOwner;
    }
    //-----------------------------------------------
    @Override
    public void hyperlinkUpdate(HyperlinkEvent hle) {
        if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            System.err.println("opening the link " + hle.getURL().toString());
            CUtils.openBrowser(hle.getURL().toString());
        }
    }
}
