/*
 * Builds a BasePanel whose content is a vertical box with a 6-pixel empty border, holding one
 * localized label saying there is nothing to configure.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class DisplayPanelList extends BasePanel {
	
	public DisplayPanelList(final ResultsTabsPanel ownerPanel, Node element, String username, boolean completeActionRuleMatchOnly) {
		super(ownerPanel);

	   CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp attach   ]  ", "disp panel list constructed");

		contentPanel = new JPanel();
		// BoxLayout along Y_AXIS stacks added components from top to bottom.
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		
		contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		
		JLabel label = new JLabel(AppContext.localization.getTerm("label.nothing_to_configure_for_cpu"));
					
		contentPanel.add(label);
			
	}

}
