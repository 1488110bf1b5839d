/*
 * JLabel with a more-details icon and the unvisited-anchor color, which stores a label, href and
 * target for its TestSelectMouseListener.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xstudio.gui.ElementIconLoader;

import javax.swing.JLabel;

public class LinkLabel extends JLabel {

	String label, href, target;
	
	public LinkLabel(String label, String href, String target){
		this(label, href, target, true);
	}
	
	public LinkLabel(String label, String href, String target, boolean isOpaque){
		
		setIcon(ElementIconLoader.getPreloadedIcon("MORE_DETAILS"));
		
		setOpaque(isOpaque);
		setDetails(label, href, target);
		
	}
	
	public void setDetails(String label, String href, String target) {
		
		this.label = label;
		this.href = href;
		this.target = target;
		
		setForeground(IConstantsStyle.COLOR_ANCHOR_UNVISITED);
		
		try {
			// A new listener is added on every call, so repeated calls leave several attached. An
			// exception while creating it is ignored.
			addMouseListener(new TestSelectMouseListener(this));
		} catch(Exception e){}
		
	}
}
