/*
 * Builds a form for entering a new asset under the folder whose tree node the parent supplies, and
 * on submit writes the asset to the database, updates the tree and logs the change. The
 * constructor assembles an XML form description, hands it to FormPanel, and places the form above
 * the button bar in core. submit() reads the form items back by their ids 0 to 4 and validates the
 * name. It then calls createAsset, createAssetData and tagAsset in that order, closing the panel
 * as soon as one of them returns a non-positive id. Each path that closes the panel calls
 * cleanup() before PanelNavigator.disposeCreateAsset(), while validation errors leave the form
 * open.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class CreateAssetPanel extends ResultsTabsPanel

{
	private final FormPanel formPanel;
	private final ControlBar buttonPanel;

	/**
	 * Field initializers run after the super call, so this reads treeTableNode as it stands once
	 * the ResultsTabsPanel constructor has returned, and the cast expects that node to carry an
	 * AssetElement. Its id becomes the parent passed to createAsset, and its unique id locates the
	 * parent node in assetNodeIndex.
	 */
	private final AssetElement nodeData = (AssetElement) treeTableNode.getUserObject();

	public CreateAssetPanel(final FolderDetailsPanel parent) {
		super(parent.getTreeTableNode());

	// initialize button panel
		buttonPanel = new ControlBar(
			0L + 1L + 2L,
			this
		);

	// initialize form panel description
		StringBuffer description = new StringBuffer();
		// The ids 0 to 4 given to the form items below are the same indexes submit() later passes
		// to getItemValue, so the two must be changed together.
		description.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		description.append("<form>");
		// Marked mandatory with at most 128 characters; submit() still checks for empty text
		// itself before any database call.
		description.append("<formItem type=\"string\"        id=\"0\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
		// The default type comes from assetTypeNamesById, but the choices and the lookup in submit() use
		// assetTypeIdsByName keys, so the default must also be an assetTypeIdsByName key.
		description.append("<formItem type=\"string_choice\" id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"" + ((String) AppSettings.assetTypeNamesById.get(Integer.valueOf(1))) + "\" readOnly=\"false\">");
		// The choices are the keys of assetTypeIdsByName in sorted order, so whatever the user
		// picks can be looked up directly in that table.
		Enumeration keys = CUtils.sortEnumeration(AppSettings.assetTypeIdsByName.keys());
		while (keys.hasMoreElements()) {
			description.append("<choice value=\"" + ((String) keys.nextElement()) + "\"/>");
		}
		description.append("</formItem>");
		// Optional integer; submit() turns empty or unparsable text into a cost of 0.
		description.append("<formItem type=\"integer\"       id=\"2\" name=\"" + AppSettings.localization.getTerm("label._Cost", "$") + "\" value=\"\" readOnly=\"false\" mandatory=\"false\"/>");
		// Offers the terms for cost unit codes 1, 2 and 3, with 2 preselected; submit() maps the
		// chosen term back through parseCostUnit.
		description.append("<formItem type=\"string_choice\" id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Cost_unit") + "\" value=\"" + LocalizedTermUtils.getCostUnitTerm((short) 2) + "\" readOnly=\"false\">");
		description.append("<choice value=\"" + LocalizedTermUtils.getCostUnitTerm((short) 1) + "\"/>");
		description.append("<choice value=\"" + LocalizedTermUtils.getCostUnitTerm((short) 2) + "\"/>");
		description.append("<choice value=\"" + LocalizedTermUtils.getCostUnitTerm((short) 3) + "\"/>");
		description.append("</formItem>");
		description.append("<formItem type=\"html\"          id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" value=\"\" readOnly=\"false\" mode=\"edit\"/>");
		description.append("</form>");
		// The XML declaration is not a node, so the document's first child is the form element
		// that FormPanel builds its controls from.
		Node tree = CXmlDocumentFactory.createXMLDoc(description.toString()).getFirstChild();

	// initialize form panel controls
		formPanel = new FormPanel(this, null, tree);

	// initialize outer panel
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(formPanel.getRootPanel(), BorderLayout.CENTER);
		// The form fills the centre and the button bar sits below it.
		core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup() {
	// destroy container subpanels
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt ass ]  ", "disposing all internal components of CPanel_CreateAsset...");

		// Only the children of both subpanels are removed; the panels themselves stay referenced
		// by the final fields.
		formPanel.getRootPanel().removeAll();
		buttonPanel.getButtonPanel().removeAll();
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt ass ]  ", "cancel pressed");

		// Uses the same closing sequence as submit(): empty the subpanels first, then let
		// PanelNavigator dispose of the panel.
		cleanup();
		PanelNavigator.disposeCreateAsset();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt ass ]  ", "submit pressed");

	// validate data
		String itemName = formPanel.getItemValue(0);
		// The chosen type text is mapped back through assetTypeIdsByName; a text that is not a key
		// there gives null and the unboxing throws.
		int itemType = ((Integer) AppSettings.assetTypeIdsByName.get(formPanel.getItemValue(1))).intValue();

		// Stays 0 when the parse throws, so both "" and "12.5" store a cost of 0.
		int costAmount = 0;
		try {
			costAmount = Integer.parseInt(formPanel.getItemValue(2));
		} catch (NumberFormatException e) {
		}
		short costUnit = LocalizedTermUtils.parseCostUnit(formPanel.getItemValue(3));
		String itemDescription = formPanel.getItemValue(4);

	// check input parameters
		if (itemName.length() == 0) {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Empty_name"), AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
			return;
		}
		// Only the name is passed to countWhere, not the parent folder id; a positive count shows
		// an error and keeps the form open.
		if (ServiceLocator.getReader().countWhere("table_asset", "asset_name", itemName) > 0) {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Item_already_exists"), AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
			return;
		}

	// create object's main table data
		int objectId = ServiceLocator.getInserter().createAsset("" + nodeData.getId(), itemName);
		if (objectId <= 0) {
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeCreateAsset();
			return;
		}

	// create object's details data
		String text = "" + objectId;
		// The details arguments are all strings, in the order asset id, type id, description, cost
		// amount, cost unit, then a constant "1".
		String text2 = "" + itemType;
		String text3 = itemDescription;
		String text4 = "" + costAmount;
		String text5 = "" + costUnit;
		String text6 = "1";

		int detailsId = ServiceLocator.getInserter().createAssetData(text, text2, text3, text4, text5, text6);
		if (detailsId <= 0) {
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeCreateAsset();
			return;
		}

		// The tag is attached to the details row id returned above, not to the asset id.
		if (ServiceLocator.getInserter().tagAsset("" + detailsId, "" + 10) <= 0) {
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeCreateAsset();
			return;
		}

	// add new item data to tree
		if (ServiceLocator.getTreeManager().isReadOnly((short) 12)) {
			AppSettings.contentPanel.refresh();
		} else {
			System.err.println("===> modifying the model locally to insert a new node...");
			int testFolderId = objectId;
			int steps = 0;
			// Type 37 is also what insertIndex and uniqueIdFor receive below, so the selection
			// lookup finds this new node.
			AssetElement step = new AssetElement((short) 37, testFolderId, itemName, (short) itemType, steps);
			FilterableTreeNode newTreeNode = new FilterableTreeNode(step);
			// The parent folder must already be in assetNodeIndex under its unique id, otherwise
			// parentFolder is null and insert() throws.
			FilterableTreeNode parentFolder = (FilterableTreeNode) AppSettings.assetNodeIndex.get(nodeData.getUniqueId());
			// insertIndex derives the position from the item name, so the node is placed among its
			// siblings rather than appended.
			parentFolder.insert(newTreeNode, TreeNodeUtils.insertIndex(parentFolder, itemName, (short) 37));

			ServiceLocator.getTreeManager();
			TreeNotifier.addNode((short) 12, newTreeNode);
			AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 37, testFolderId), true);
		}

		AppSettings.testTreeChangedTypes.put((short) 6, "*");
		AppSettings.campaignTreeChangedTypes.put((short) 9, "*");

	// submit event to audit log
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The audit entry records type 37, the new asset id, the current time as text, the current
		// user id and action "1", with an empty last field.
		ServiceLocator.getInserter().insertChange(
			"37",
			"" + objectId,
			CCalendarUtils.calendarToString(now),
			"" + AppSettings.currentUserId,
			"1",
			""
		);

	// close panel
		cleanup();
		PanelNavigator.disposeCreateAsset();
	}

//============================================================================
// Implementation
//============================================================================

	public ControlBar getButtonPanel() {
		return buttonPanel;
	}

	public FormPanel getFormPanel() {
		return formPanel;
	}
}

// eof "CreateAssetPanel.java"
