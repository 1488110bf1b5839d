/*
 * Builds the dialog that copies the checked nodes of one content tree into a destination folder
 * chosen by the user. The constructor uses the type code in two ways. It first reads the checked
 * nodes from the matching main tree. It then builds a destination tree from an indexed copy of the
 * matching shared tree model, plus a copy-links option form for some types and a user-group tree,
 * and lays all of these out as tabs above the control bar. submit() reads the chosen folder, the
 * links flag and the checked user groups, passes them to CopyHelper.copyChildren(), then refreshes
 * the main tree and selects the first copied node. Both cancel() and submit() end with cleanup()
 * and PanelNavigator.disposeCopyFolder().
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 * Used to choose folder to copy the folder to.
 */
public class CopyTestPanel extends ResultsTabsPanel implements TreeSpecHost {

	/**
	 * Built with flag value 0L + 1L + 2L = 3 and this panel as host; its button panel sits at the
	 * bottom of core, and cleanup() empties it.
	 */
	private final ControlBar buttons;

	/**
	 * Destination tree whose concrete class depends on type; submit() reads the target folder from
	 * its getChosenNode().
	 */
	private ObjectTreeManager treeFactory;
	private final AutoExpandTreePanel userGroupTree;

	/**
	 * The form and its panel are created only for types 2, 4, 5 and 7; submit() uses optionsPanel
	 * != null to decide whether the links flag exists at all.
	 */
	private FormPanel optionsForm;
	private JPanel optionsPanel;

	/**
	 * One code drives the source tree, the destination factory, the options tab and the refresh
	 * branch in submit().
	 */
	private final short type;

	/**
	 * Localization key placed in the error text when no folder is chosen; the first switch
	 * overwrites the default for each listed type.
	 */
	private String elementTerm = "element.tests";

	public CopyTestPanel(FolderDetailsPanel detailsPanel, short type) {

		super(detailsPanel.getTreeTableNode());

		this.type = type;

		// button panel
		this.buttons = new ControlBar(0L + 1L + 2L, this);

		// Stays null for a type that no case lists; it is then handed as the checked-node set to
		// the build calls below.
		Vector s = null;

		switch (type) {
		case 7:
			s = AppSettings.contentPanel.getTestTree().getTreeFactory().getCheckedNodes();
			elementTerm = "element.tests";
			break;
		case 8:
			s = AppSettings.contentPanel.getCampaignTree().getTreeFactory().getCheckedNodes();
			elementTerm = "element.campaigns";
			break;
		case 2:
			s = AppSettings.contentPanel.getSutTree().getTreeFactory().getCheckedNodes();
			elementTerm = "element.suts";
			break;
		case 1:
			s = AppSettings.contentPanel.getUserTree().getTreeFactory().getCheckedNodes();
			elementTerm = "element.users";
			break;
		case 3:
			s = AppSettings.contentPanel.getAgentTree().getTreeFactory().getCheckedNodes();
			elementTerm = "element.agents";
			break;
		case 4:
			s = AppSettings.contentPanel.getRequirementTree().getTreeFactory().getCheckedNodes();
			elementTerm = "element.requirements";
			break;
		case 10:
			s = AppSettings.contentPanel.getDocumentTree().getTreeFactory()
					.getCheckedNodes();
			elementTerm = "element.documents";
			break;
		case 9:
			s = AppSettings.contentPanel.getDefectTree().getTreeFactory().getCheckedNodes();
			elementTerm = "element.defects";
			break;
		case 11:
			s = AppSettings.contentPanel.getSqlReportTree().getTreeFactory().getCheckedNodes();
			elementTerm = "element.sql_reports";
			break;
		case 5:
			s = AppSettings.contentPanel.getSpecificationTree().getTreeFactory()
					.getCheckedNodes();
			elementTerm = "element.specifications";
			break;
		case 6:
			s = AppSettings.contentPanel.getProjectTree().getTreeFactory().getCheckedNodes();
			elementTerm = "element.projects";
			break;
		case 12:
			s = AppSettings.contentPanel.getAssetsPanel()
					.getTreeFactory().getCheckedNodes();
			elementTerm = "element.assets";
			break;
		}

		Vector v;
		Hashtable h1 = null, h2 = null;
		// Each branch creates a factory, switches on select-state mode before building, fills v
		// with two short codes, and indexes a tree obtained through copyTree() into h1 and h2
		// before the build call receives all of them.
		switch (type) {

		case 8:

		{
			treeFactory = new CampTreeFactory(this);
			treeFactory.setSelectStateMode(true);

			v = new Vector();
			v.add(Short.valueOf((short) 1));
			v.add(Short.valueOf((short) 3));

			FilterableTreeNode root_node = null;

			root_node = ObjectTreeManager.copyTree(
					(short) 8,
					AppContext.getCampaignTreeModel());
			h1 = new Hashtable();
			h2 = new Hashtable();
			ObjectTreeManager.indexTree(root_node, h1, h2);

			((CampTreeFactory) treeFactory).build(
					(short) 5, v, root_node, s, h1, h2);

		}break;

		case 4:

		{
			treeFactory = new RequirementTreeFactory(this);
			treeFactory.setSelectStateMode(true);

			v = new Vector();
			v.add(Short.valueOf((short) 1));
			v.add(Short.valueOf((short) 3));

			FilterableTreeNode root_node = null;

			root_node = ObjectTreeManager.copyTree(
					(short) 4,
					AppContext.getRequirementTreeModel());
			h1 = new Hashtable();
			h2 = new Hashtable();
			ObjectTreeManager.indexTree(root_node, h1, h2);

			((RequirementTreeFactory) treeFactory).build(
					(short) 2, v, root_node, s, h1, h2);

		}break;

		case 5:
		{
			treeFactory = new ColumnTreeFactory(this);
			treeFactory.setSelectStateMode(true);

			v = new Vector();
			v.add(Short.valueOf((short) 1));
			v.add(Short.valueOf((short) 3));

			FilterableTreeNode root_node = null;

			root_node = ObjectTreeManager.copyTree(
					(short) 5,
					AppContext.getSpecificationTreeModel());
			h1 = new Hashtable();
			h2 = new Hashtable();
			ObjectTreeManager.indexTree(root_node, h1, h2);

			((ColumnTreeFactory) treeFactory).initTree(
					(short) 2, v, root_node, s, h1, h2);
		}break;

		case 7:
		{

			// Unlike the other branches, the test tree puts codes 2 and 3 in v and passes two
			// extra -1 arguments to buildTree().
			treeFactory = new TreeFactoryImpl2(this);
			treeFactory.setSelectStateMode(true);

			v = new Vector();
			v.add(Short.valueOf((short) 2));
			v.add(Short.valueOf((short) 3));

			FilterableTreeNode root_node = ObjectTreeManager.copyTree(
					(short) 7, AppContext.getTestTreeModel());
			h1 = new Hashtable();
			h2 = new Hashtable();

			ObjectTreeManager.indexTree(root_node, h1, h2);
			((TreeFactoryImpl2) treeFactory)
					.buildTree((short) 6,
							(short) -1,
							(short) -1, v, root_node, s, h1, h2);

		}break;

		case 2:

		{
			treeFactory = new SutTreePanel(this);
			treeFactory.setSelectStateMode(true);

			v = new Vector();
			// The SUT branch puts code 13 in v where the campaign, requirement and specification
			// branches use 1.
			v.add(Short.valueOf((short) 13));
			v.add(Short.valueOf((short) 3));

			FilterableTreeNode root_node = null;

			root_node = ObjectTreeManager.copyTree(
					(short) 2, AppContext.getSutTreeModel());
			h1 = new Hashtable();
			h2 = new Hashtable();
			ObjectTreeManager.indexTree(root_node, h1, h2);

			((SutTreePanel) treeFactory).buildTree(
					(short) 4, v, root_node, s, h1, h2);

		}break;
		default:
			break;
		}
		// tabs for options panel

		if (type == 2
				|| type == 4
				|| type == 5
				|| type == 7) {

			// add the other copy options
			JLabel label = new JLabel(AppSettings.localization
					.getTerm("label.Copy_the_links_question"));
			label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			// build in xml, then transform into Node
			StringBuffer fDefSB = new StringBuffer();
			// Declares a single boolean item with id 1 and initial value "1"; submit() reads the
			// links option back through that same id.
			fDefSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			fDefSB.append("<form>");
			fDefSB.append("<formItem type=\"boolean\" id=\"1\" name=\""
					+ AppSettings.localization.getTerm("label.Copy_the_links")
					+ "\" value=\"1\" readOnly=\"false\"/>");
			fDefSB.append("</form>");
			// The XML declaration is not a DOM node, so the first child is the form element that
			// FormPanel receives.
			Node xmlNode = CXmlDocumentFactory
					.createXMLDoc(fDefSB.toString()).getFirstChild();

			// this panel is the host of the form
			optionsForm = new FormPanel(
					CopyTestPanel.this, null, xmlNode);

			optionsPanel = new JPanel(new BorderLayout());
			optionsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			optionsPanel.add(optionsForm.getRootPanel(), BorderLayout.CENTER);

		}

		// user group select tree
		FilterableTreeNode root_node = ObjectTreeManager.copyTree(
				(short) 1,
				AppContext.getUserTreeModel());
		h1 = new Hashtable();
		h2 = new Hashtable();
		ObjectTreeManager.indexTree(root_node, h1, h2);
		// Built the same way for every type from the user tree model; h1 and h2 are reassigned, so
		// the earlier indexes are only held by the destination factory.
		userGroupTree = new AutoExpandTreePanel(this, root_node, h1, h2);

		JLabel label = new JLabel(AppSettings.localization.getTerm(
				"warning.content.select_usergroup_you_belong_to",
				"element.the_folder"));
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel userGroupsPanel = new JPanel(new BorderLayout());
		userGroupsPanel.add(label, BorderLayout.NORTH);
		userGroupsPanel.add(userGroupTree.getPanel(), BorderLayout.CENTER);

		// Tab order is destination folder, then options when present, then user groups.
		JTabbedPane tabs = new JTabbedPane();

		tabs.setFont(AppContext.normalPlainFont);
		tabs
				.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabs.setBorder(AppContext.panelBorder);
		tabs.addTab(AppSettings.localization.getTerm("label.Destination_folder"),
				com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
				treeFactory.getPanel(), AppSettings.localization.getTerm(
						"tooltip.item._set",
						"label.the_destination_folder"));
		if (optionsPanel != null) {
			tabs.addTab(AppSettings.localization.getTerm("label.Options"), null, optionsPanel,
					AppSettings.localization.getTerm("tooltip.item._set",
							"label.the_options"));
		}
		tabs.addTab(AppSettings.localization.getTerm("element.User_groups"), null,
				userGroupsPanel, AppSettings.localization.getTerm("tooltip.item._set",
						"element.the_user_groups"));

		// core is inherited from ResultsTabsPanel; submit() uses it as the parent of its error
		// dialogs and as the target of the busy cursor.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(tabs, BorderLayout.CENTER);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);

	}

	@Override
	public void cleanup() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[panel cpy test]  ",
				"disposing all internal components of CPanel_CopyTest...");
		// Empties the destination tree panel and the button bar.
		this.treeFactory.getPanel().removeAll();

		this.buttons.getButtonPanel().removeAll();

	}// ~cleanup()

	@Override
	public void cancel() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[panel cpy test]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeCopyFolder();

	}// ~cancel()

	@Override
	public void submit() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[panel cpy test]  ", "submit pressed");

		FilterableTreeNode targetNode = treeFactory
				.getChosenNode();

		// Returning here skips cleanup and disposal, so the dialog stays open for another choice.
		if (targetNode == null) {

			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
					AppSettings.localization.getTerm("error.content._Missing_selection",
							"element.folder"), AppSettings.localization.getTerm(
							"error.resolution._Select_item",
							"element.a_folder", this.elementTerm),
					0);
			return;
		}

		boolean links_option_checked = false;
		if (this.optionsPanel != null) {
			// The flag holds for "1" or for "true" in any case, so the form's default value "1"
			// counts as checked.
			links_option_checked = this.optionsForm.getItemValue(1).equals("1")
					|| this.optionsForm.getItemValue(1).equalsIgnoreCase("true");
		}

		// Only checked nodes of type 33 count, so checking users alone still fails the test below.
		Vector userGroupNodes = this.userGroupTree.getTreeFactory()
				.getCheckedNodesOfType((short) 33);

		// at least one user group must be selected
		if (userGroupNodes.size() == 0) {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
					AppSettings.localization.getTerm("error.content._Missing_selection",
							"element.user_group"), AppSettings.localization
							.getTerm("error.resolution._Select_item",
									"element.a_user_group", "element.users"),
					0);
			return;
		}

		NodeInfo2 node = (NodeInfo2) targetNode
				.getUserObject();

		// screen out invalid choices:
		if (node.getId() >= 0) {

			// Turns the busy cursor on over core for the duration of the copy and off again right
			// after it.
			DatabaseSetup.setStudioVisibleWithCursor( true,
					core);

			Vector creationObjects = CopyHelper
					.copyChildren(this, this.treeTableNode,
							node, type, links_option_checked);
			
			DatabaseSetup.setStudioVisibleWithCursor( false, core);

			// select the first copied node
			if (creationObjects.size() > 0) {

				// The first element is read as an Integer id; uniqueIdFor((short) 3, id) turns it
				// into the key that the main tree indexes use.
				Integer newId = (Integer) creationObjects.firstElement();
				String newKey = NodeInfo2.uniqueIdFor(
						(short) 3, newId.intValue());

				// Each branch refreshes the main tree first and only then looks the key up in that
				// tree's index, so the selection uses the rebuilt nodes; types 1, 3, 6 and 9
				// through 12 get no refresh or selection here.
				switch (type) {
				case 7:

					AppSettings.contentPanel.refreshTests();

					FilterableTreeNode foundNode = (FilterableTreeNode) AppContext
							.getTestNodeIndex().get(newKey);
					if (foundNode != null) {
						ThreadSafeTreeUtils.selectTreeNode(
								AppSettings.contentPanel.getTestsPanel()
										.getTreeFactory(), newKey, false);
					}
					break;
				case 8:

					AppSettings.contentPanel.refreshCampaigns();

					foundNode = (FilterableTreeNode) AppContext
							.getCampaignNodeIndex().get(newKey);
					if (foundNode != null) {
						ThreadSafeTreeUtils.selectTreeNode(
								AppSettings.contentPanel.getCampaignsPanel()
										.getTreeFactory(), newKey, false);
					}
					break;
				case 2:

					AppSettings.contentPanel.refreshSuts();

					foundNode = (FilterableTreeNode) AppContext
							.getSutNodeIndex().get(newKey);
					if (foundNode != null) {
						ThreadSafeTreeUtils.selectTreeNode(
								AppSettings.contentPanel.getSutsPanel()
										.getTreeFactory(), newKey, false);
					}
					break;
				case 5:

					AppSettings.contentPanel.refreshSpecifications();

					foundNode = (FilterableTreeNode) AppContext
							.getSpecificationIndex().get(newKey);
					if (foundNode != null) {
						ThreadSafeTreeUtils.selectTreeNode(
								AppSettings.contentPanel.getSpecificationsPanel()
										.getTreeFactory(), newKey, false);
					}
					break;
				case 4:

					AppSettings.contentPanel.refreshRequirements();

					foundNode = (FilterableTreeNode) AppContext
							.getRequirementNodeIndex().get(newKey);
					if (foundNode != null) {
						ThreadSafeTreeUtils.selectTreeNode(
								AppSettings.contentPanel.getRequirementsPanel()
										.getTreeFactory(), newKey, false);
					}
					break;
				}// of switch()

			}
			else {
				// An empty result from copyChildren() is handled as a database error.
				ErrorHandler2.promptRestartOnSqlError();
			}
		} // invalid choice
		else {

			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
					"[panel cpy test]  ",
					"chosen node is not a valid target");
		}

		// Reached after a copy, after an empty result and after an invalid target alike.
		cleanup();
		PanelNavigator.disposeCopyFolder();

	}// ~submit()

	// *******************************************************************************************
	// GETTERS/SETTERS

	@Override
	public ObjectTreeManager getTreeFactory() {
		// Returns null for any type that the second constructor switch does not build.
		return treeFactory;
	}

	/**
	 * Left empty, as is setShowingOnlySelectedNodes().
	 */
	@Override
	public void setSelectedColumns(Vector vector) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlyChosenNodes) {
	}

	/**
	 * returns this panel's control bar
	 */
	public ControlBar getButtons() {
		return this.buttons;
	}
	// ~class
}
