/*
 * Opens activated hyperlinks in the system browser through CUtils.openBrowser, printing the link
 * to standard error first; an activation without a URL only prints a message.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkOpener5 implements HyperlinkListener
{
	final PseudoHtmlEditor host;
    
	HyperlinkOpener5(PseudoHtmlEditor host)
    {
        this.host = host;
    }
    
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
        	// Swing leaves getURL null when the link text could not form a URL.
        	if (e.getURL() != null)
        	{
        		System.err.println("opening the link " + e.getURL().toString());
        		
        		CUtils.openBrowser(e.getURL().toString());
        	}
        	else
        	{
        		System.err.println("can't open the link: not a URL");
        	}
        }
    }
}
