package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * PANEL which allows the user to copy a test case to a new parent.
 *
 * The procedure of the test case is shown in a second tab.
 */
public class CopyTestcasePanel2 extends ResultsTabsPanel implements TreeSpecHost {

	// Navigation panel / button bar.
	private final ControlBar buttonBar;

	// Navigation components.
	private final TreeFactoryImpl2 destinationPanel;

	// Attributes of the "source" element.
	private final TestcaseDetailsPanel source;
	/**
	 * Taken from the node of the source panel.
	 */
	private final int sourceId;
	private final int objectId; /* id of the source test case's object (parent) */

	// Center panel.
	private ReportView currentPanel;
	private final short mode;
	private StepTreePanel procedureFactory;

	/**
	 * @param source Panel of the test case to copy.
	 */
	public CopyTestcasePanel2(TestcaseDetailsPanel source) {
		super(source.getTreeTableNode());

		// initialization of the panel metadata:
		this.source = source;

		// Set before the config and procedure lookups, which both rely on it.
		sourceId  = ((NodeInfo2)treeTableNode.getUserObject()).getId();

		/* Center: the tabs with the destination tree and the procedure.
		 * Below that - navigation panel with buttons. */
		buttonBar = new ControlBar(0L + 1L + 2L, this);

		// 1. Initialize destination tree:
		this.destinationPanel = new TreeFactoryImpl2(this);
		// The destination tree only browses, so the user picks a parent and does not edit.
		destinationPanel.setReadOnly(true);
		// build the destination tree:
		Vector visibleLevels = new Vector<>();
		visibleLevels.add(Short.valueOf((short) 6));

		// Works on a copy of the main tree, so expanding and selecting here leaves the main tree
		// as it is.
		FilterableTreeNode root = ObjectTreeManager.copyTree((short) 7, AppSettings.testTreeModel);
		Hashtable idTable  = new Hashtable<>();
		Hashtable keyTable = new Hashtable<>();
		ObjectTreeManager.indexTree(root, idTable, keyTable);
		destinationPanel.buildTree(
			(short) 6,
			(short) -1, (short) -1, visibleLevels,
			root, idTable, keyTable
		);

		// Get the "objectId", i.e. the ID of the object of the source test:
		// step 1: Get the "config" node of the test:
		org.w3c.dom.Node objectNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestConfigXml(""+sourceId)).getFirstChild();
		// step 2: Get the "object" node from inside this:
		objectId = CXmlDocumentFactory.getNodeIntegerValueFromXPath(objectNode, "object/@id");

		// Identify the parent object in the destination panel and select it in the "Destination Test" Panel:
		String uniqueId_of_node_to_expand = NodeInfo2.uniqueIdFor((short) 6, objectId);
		// findNodeByKey returns null when the node can't be seen, and the catch handles the
		// NullPointerException that follows.
		FilterableTreeNode node_to_expand = destinationPanel.findNodeByKey(uniqueId_of_node_to_expand);
		try {
			((TestNode)node_to_expand.getUserObject()).setChoiceState(true);
			// The node is marked expanded before the tree is expanded, and only then selected, so
			// the selection is visible.
			destinationPanel.expandNode(node_to_expand);
			destinationPanel.selectNode(node_to_expand, true);
		} catch (Exception e) {
			// IF THE ACCESS RIGHTS ARE NOT ENOUGH TO SEE THIS NODE, IGNORE THE ERROR:
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel cpy test]  ", "object not visible with current access rights");
		}



		// 2. load the source test procedure:
		// which wizard to use:

		this.mode = Short.parseShort(ServiceLocator.getReader().getProcedureType(""+sourceId, ""+AppSettings.currentTimetagId));
		// mode must be set first, because loadProcedure uses it to choose the editor.
		loadProcedure(ServiceLocator.getReader().getProcedure(""+sourceId));

		// ==== Create the 2 panes and their labels: === //

		// (1) the "destination panel" (where to copy to)
		// (2) the test procedure panel of this test case

		JTabbedPane pane = new JTabbedPane();
		pane.setFont(AppSettings.normalPlainFont);
		pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		pane.setBorder(AppSettings.panelBorder);

		// ==== 1. Destination Tab: === //
		String title_details = AppSettings.localization.getTerm("label.Destination_test");
		Icon icon_details = ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE");
		pane.addTab(title_details, icon_details, destinationPanel.getPanel(),AppSettings.localization.getTerm("tooltip.item._set" , "label.the_destination_test"));

		// ==== 2. Procedure Tab: === //
		String title_procedure = AppSettings.localization.getTerm("label.Procedure");
		Icon icon_procedure = null;
		// currentPanel is set by loadProcedure above; were it still null, this would throw.
		pane.addTab(title_procedure, icon_procedure, currentPanel.getPanel(),AppSettings.localization.getTerm("tooltip.item._set" , "label.the_procedure"));


		/* Surrounding panel (also to display buttons below) */
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		// center panel: "pane"
		core.add(pane, BorderLayout.CENTER);
		// bottom panel: the buttons:
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);

	} // constructor()

	/**
	 * Creates the procedure panel matching the mode of the test case and
	 * assigns it to currentPanel.
	 * @param procedureDesc Procedure description to load.
	 */
	public void loadProcedure(String procedureDesc) {
		// Reset so a failing constructor can't leave the previous panel showing.
		currentPanel = null;

		// Mode 2 needs the ALM plugin; otherwise the default editor is used. Here procedureFactory
		// stays unset.
		if (mode==2 && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
				this.currentPanel = new StepGridPanel(source, -1,
					procedureDesc, (short) 1, false, true);
			} else {
				this.currentPanel = new PlainProcedurePanel(source, -1,
					procedureDesc, false);
			}
			// Insert and append are switched on because the copy is meant to be edited before it
			// is saved.
			this.currentPanel.getModel().getInsertBeforeButton().setEnabled(true);
			this.currentPanel.getModel().getInsertAfterButton().setEnabled(true);
			this.currentPanel.getPanel().setPreferredSize(new CDimension(AppSettings.scaleX,500,500));
		} else {
			// Only this branch sets procedureFactory, which cleanup checks for null.
			this.currentPanel = new TestCaseEditorPanel(this, -1, procedureDesc, false, (short) 0);

			// save a ref to the step tree:
			this.procedureFactory = (StepTreePanel)((TestCaseEditorPanel)currentPanel).getTreeFactory();
		}
	}

	/**
	 * Swaps the tabbed pane for a lone procedure panel above the buttons, with no destination tab.
	 */
	public void reloadProcedure(String procedureDesc) {
		loadProcedure(procedureDesc);
		core.removeAll();

		/* (1) Middle: procedure panel */
		core.add(currentPanel.getPanel(), BorderLayout.CENTER);

		/* (2) Bottom: button panel */
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
		// Needed after removeAll and add, or Swing won't lay out and show the new children.
		core.revalidate();
		core.repaint();
	}

	@Override
	public void cleanup() {
		// Remove components:
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy tc  ]  ", "disposing all internal components of CPanel_CopyTestcase...");

		// procedureFactory is null unless the default editor was used.
		if (procedureFactory!=null)
			procedureFactory.getPanel().removeAll();

		buttonBar.getButtonPanel().removeAll();
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy tc  ]  ", "cancel pressed");
		// cleanup runs before the panel is closed, so its components are released first.
		cleanup();
		PanelNavigator.disposeCopyTestcase();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy tc  ]  ", "submit pressed");

		// ========= 1. Get the selected node: ================
		FilterableTreeNode toParentNode = destinationPanel.getSelectedNode();

		// Make sure that something was selected:
		if(toParentNode == null){
			// With no parent chosen, the panel stays open so the user can pick one.
			CUtils.showErrorMessage(
				core,
				AppSettings.localization.getTerm("error.title.Missing_selection"),
				AppContext.localization.getTerm("error.content._Missing_selection", "element.test"),
				AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_test", "element.tests"),
				0
			);
			return;
		}

		// ========= 2. Check the details of the destination node: ================
		int toParentNodeId = ((NodeInfo2)toParentNode.getUserObject()).getId();

		// ========= 3. Copy the actual and associated elements: ================
		DatabaseSetup.setStudioVisibleWithCursor(true, core);
		// The wait cursor is reset just after; an exception from the copy would leave it set.
		int createdTestId = CopyHelper.copyTestCase(this, toParentNodeId, treeTableNode, true);
		DatabaseSetup.setStudioVisibleWithCursor(false, core);

		// ========= 4. Refresh after a successful copy: ================
		if (createdTestId > 0) {
			// A result of zero or below means the copy failed, so nothing is refreshed, yet the
			// panel still closes.
			AppSettings.contentPanel.refresh();
		}

		// ========= 5. Close the Panel and free resources: ================
		cleanup();
		PanelNavigator.disposeCopyTestcase();
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		// Always false, since this panel never filters to the selected nodes.
		return false;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return destinationPanel;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showOnly) {
		// not used in this panel
	}

	@Override
	public void setSelectedColumns(Vector vecColumns) {
		// not used in this panel
	}

	/**
	 * Getters
	 */

	/**
	 * @return Returns the buttonBar.
	 */
	public ControlBar getControlBar() {
		return buttonBar;
	}

	/**
	 * @return Returns the currentPanel.
	 */
	public ReportView getCurrentPanel() {
		return currentPanel;
	}
}
