/*
 * Lets the user pick one saved search filter for the given type. The constructor asks the reader
 * service for that type's filter XML, decodes each "object" node into a DescriptionNode and offers
 * them in a combo box. When no filters exist, it shows a localized "none available" label instead.
 * submit copies the chosen entry's id, description and content into the SearchActions callback and
 * marks the search as existing. cancel marks it as absent. Both then dispose the chooser through
 * PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.NodeList;

public class SearchFilterPanel extends ResultsTabsPanel {

	protected ControlBar buttons;
	private ComboBoxFormItem filterCombo;
	private final SearchActions callback;
	/**
	 * The type is kept and also sent, as a decimal string, to the reader when the filter list is
	 * requested.
	 */
	private final short type;

	public SearchFilterPanel(final SearchActions callback, final short type) {
		this.callback = callback;
		this.type = type;
		this.core = new JPanel();
		this.core.setLayout(new BorderLayout());
		this.core.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		this.buttons = new ControlBar(0L + 1L + 2L, this);

		// filterCombo stays null when the reader returns no object nodes. That null is what
		// selects the fallback label below and makes submit skip the callback updates.
		this.filterCombo = null;
		// The filter list comes from the reader as XML for this type. Each "object" child
		// of the root becomes one combo entry.
		final NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSearchFilters("" + type)).getFirstChild(), "object");
		final int length = nodes.getLength();
		if(length > 0) {
			final DescriptionNode[] list = new DescriptionNode[length];
			for(int cnt = 0; cnt < length; ++cnt) {
				list[cnt] = XmlNodeDecoder.parseDescriptionNode(nodes.item(cnt));
			}
			// The first decoded entry becomes the initial selection, so a non-empty list always
			// opens with a choice already made.
			this.filterCombo = new ComboBoxFormItem(list[0], false, list);
		}

		JPanel labelPanel = new JPanel();
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
		labelPanel.add(new JLabel(AppSettings.localization.getTerm("label.Choose_a_search")));
		this.core.add(labelPanel, BorderLayout.NORTH);

		if(this.filterCombo != null) {
			this.core.add(this.filterCombo.getComponent(), BorderLayout.CENTER);
		} else {
			this.core.add(new JLabel(AppSettings.localization.getTerm("label.No_search_filter_available")), BorderLayout.CENTER);
		}
		this.core.add(this.buttons.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel srch ch ]  ", "canceling...");
		this.callback.setSearchExists(false);
		PanelNavigator.disposeSearchChooser();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel srch ch ]  ", "submitting...");
		// With no combo, submit only disposes the chooser. Unlike cancel, it does not reset
		// searchExists, so the callback keeps whatever it held before.
		if(this.filterCombo != null) {
			final int index = ((JComboBox)this.filterCombo.getComponent()).getSelectedIndex();
			// The combo holds DescriptionNode items, so the selected entry is cast back to read
			// its fields.
			DescriptionNode comboItem = (DescriptionNode) ((JComboBox)this.filterCombo.getComponent()).getItemAt(index);
			this.callback.setSearchExists(true);
			// The test id is turned into a string by concatenation before it reaches the callback.
			this.callback.setSearchId("" + comboItem.getTestId());
			this.callback.setSearchName(comboItem.getDescription());
			this.callback.setSearchContent(comboItem.getContent());
		}
		PanelNavigator.disposeSearchChooser();
	}

	public ControlBar getButtons() {
		return this.buttons;
	}
}
