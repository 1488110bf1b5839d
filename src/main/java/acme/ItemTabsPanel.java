package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 * Class for displaying tabs, corresponding to an item
 */
public class ItemTabsPanel extends ResultsTabsPanel {

	/** the item */
	private final NodeInfo2 item;

	/** the tabbed pane */
	private final JTabbedPane tabbedPane;

	/** the details panel */
	private CaseDetailPanel detailsPanel;

	/** the procedure panel */
	private BasePanel procedurePanel;

	/** the item ID */
	private final int itemId;

	/**
	 * Constructs a new instance
	 * @param nonEmptyNode
	 * @param itemId
	 */
	public ItemTabsPanel(FilterableTreeNode nonEmptyNode, int itemId) {
		super(nonEmptyNode);
		
		this.itemId = itemId;

		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		item = (NodeInfo2) nonEmptyNode.getUserObject();
		panelHeaderbar = new HeaderBar(item);

		// Tabs are created after item is set because both panel builders read its id.
		tabbedPane = createTabs(nonEmptyNode);

		core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		core.add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Creates the tabs
	 * @param nonEmptyNode
	 * @return the tabbed pane
	 */
	private JTabbedPane createTabs(FilterableTreeNode nonEmptyNode) {

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(AppSettings.normalPlainFont);
		tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabbedPane.setBorder(AppSettings.panelBorder);

		// details: general attribute values of case
		tabbedPane.addTab(AppSettings.localization.getTerm("label.Details"),
				null, createDetailsPanel().getMainPanel(), AppSettings.localization
						.getTerm("tooltip.item._get", "label.some_details"));

		// procedure: testcase from procedure perspective
		tabbedPane.addTab(AppSettings.localization
				.getTerm("label.Procedure"), null, createProcedurePanel()
				.getMainPanel(), AppSettings.localization.getTerm(
				"tooltip.item._get", "label.the_procedure"));

		return tabbedPane;
	}

	/**
	 * Creates the details panel
	 * @return the details panel
	 */
	private CaseDetailPanel createDetailsPanel() {

		// compute generic case details panel, adapted to context
		Node description = ServiceLocator.getReader().getReusableTestcaseRevisionNode("" + item.getId(),
				"" + itemId, AppSettings.localization);

		detailsPanel = new CaseDetailPanel(this, null, description, false);
		return detailsPanel;
	}

	/**
	 * Creates the procedure panel
	 * @return the procedure panel
	 */
	private BasePanel createProcedurePanel() {

		// compute procedure
		String procedureSerialized = ServiceLocator.getReader()
				.getProcedure("" + item.getId(), "" + itemId);
		// Type code 2 with the ZENRANO_ALM plugin present selects a step-based editor; any other
		// type uses the generic test case editor. A non-numeric type code throws here.
		if (Short.parseShort(ServiceLocator.getReader().getTypeCode("" + item.getId(), "" + itemId)) == 2
				&& AppContext.pluginVersions.get("ZENRANO_ALM") != null) {

			// rich text procedure when enabled
			if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled()
					&& AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
				procedurePanel = new StepGridPanel(this, item.getId(),
						procedureSerialized, (short) 2, false, false);
			} else { // plain steps format

				procedurePanel = new PlainProcedurePanel(this,
						item.getId(), procedureSerialized, false);
			}
		} else {

			procedurePanel = new TestCaseEditorPanel(this, item.getId(),
					procedureSerialized, false);
		}

		return procedurePanel;
	}
}
