/*
 * Form panel that creates a requirement from one mandatory external identifier. The constructor
 * finds the parent folder id from the panel it was opened from, builds a one-field form from an
 * XML string, and places the form above a control bar. submit checks that the identifier is
 * non-empty and not already present in table_req_generic, then asks the inserter to create the
 * record. On success it either refreshes the content panel or inserts a new node into the local
 * tree under the parent, then marks other trees as changed. Cancel, success and a failed insert
 * all clean up and dispose the panel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class CreateRequirementPanel extends ResultsTabsPanel {

	private final FormPanel form;
	
	private final ControlBar buttons;
	
	private int parentNodeId;
		
	
	public CreateRequirementPanel(ResultsTabsPanel ee){
		super(ee.getTreeTableNode());
		
		// The value -1 is kept when ee is neither a FolderDetailsPanel nor a
		// RequirementDetailsPanel3, and it is still passed to the inserter as a string.
		this.parentNodeId = -1;
		
		// From a folder, the folder itself is the parent. From a requirement, the id of its tree
		// parent is used, so the new requirement becomes a sibling.
		if (ee instanceof FolderDetailsPanel)
			parentNodeId = ((NodeInfo2)treeTableNode.getUserObject()).getId();
		else if (ee instanceof RequirementDetailsPanel3)
			parentNodeId = ((NodeInfo2)((FilterableTreeNode)((RequirementDetailsPanel3)ee).getTreeTableNode().getParent()).getUserObject()).getId();
		
		// components initialization
		this.buttons = new ControlBar(0L + 1L + 2L, this);
		
		// The form holds a single item with id 0, which submit reads back with getItemValue(0).
		// The first child of the parsed document is the form element handed to FormPanel.
		this.form = new FormPanel(this, null, CXmlDocumentFactory.createXMLDoc(
			new StringBuilder(1024)
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
				.append("<form>")
				.append("<formItem type=\"integer\" id=\"0\" name=\"").append(AppContext.localization.getTerm("label.External_identifier")).append("\" value=\"\" readOnly=\"false\" mandatory=\"true\"/>")
				.append("</form>")
			.toString())
			.getFirstChild()
		);
		
		this.core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(form.getRootPanel(), BorderLayout.CENTER);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}
	
	@Override
	public void cleanup() {
		// Removes all children of the form and button panels, and runs before every dispose of
		// this panel.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt req ]  ", "disposing all internal components of CPanel_CreateRequirement...");
		form.getRootPanel().removeAll();
		buttons.getButtonPanel().removeAll();
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt req ]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeCreateRequirement();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt req ]  ", "submit pressed");
		
		String externalId = form.getItemValue(0);
		
		// An empty identifier is rejected before any database access, and the panel stays open.
		if (externalId.length()==0){
			CUtils.showErrorMessage(
				core,
				AppContext.localization.getTerm("error.title.Invalid_name"),
				AppContext.localization.getTerm("error.content.Empty_name"),
				AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
				0
			);
			
			return;
		}
		
		// Uniqueness is checked by counting rows whose external_id equals the value. Any count
		// above zero blocks creation and keeps the panel open.
		if (ServiceLocator.getReader().countWhere("table_req_generic", "external_id", externalId) > 0) {

			CUtils.showErrorMessage(
				core,
				AppContext.localization.getTerm("error.title.Invalid_external_id"),
				AppSettings.localization.getTerm("error.content.Item_already_exists"),
				AppContext.localization.getTerm("error.resolution.Set_external_id_not_already_in_use"),
				0
			);
			
			return;
		}
		
		// The inserter returns the new record id. A value of zero or below falls through to the
		// failure branch.
		int newId = ServiceLocator.getInserter().createIntegratedRequirement(externalId, ""+parentNodeId);
		
		if (newId>0){
			
			// When the tree manager is enabled for type 4, the toolbar refreshes from the
			// source; otherwise a node is built and inserted into the local tree.
			if (ServiceLocator.getTreeManager().isReadOnly((short) 4)){
				
				AppSettings.contentPanel.refresh();
				
			} else {
			
				// modifying the model locally instead of reloading it from the database
				System.err.println("===> modifying the model locally to insert a new node...");
				// The label is the identifier wrapped in braces, so external id 42 gives "{42}".
				// The same string is built again below to find the sorted insertion position under
				// the parent.
				RequirementNode requirementNode = new RequirementNode(
					(short) 4, newId, new StringBuilder().append("{").append(externalId).append("}").toString(), (short) -1, 
					(short) 20, (short) 0, (short) 0, new ArrayList<Integer>());
				
				requirementNode.setNbRequirements(1);
				
				// The node starts with an empty id list, so this sets 0 specifications.
				requirementNode.setNbSpecifications(requirementNode.getSpecOrTestIds().size());

				requirementNode.setLastModified(RequirementUtils.getPriorityCoverageWeight((short) 20));
				// The score is 0 whatever the weight returns.
				requirementNode.setScore(0 * RequirementUtils.getPriorityCoverageWeight((short) 20));
				requirementNode.setLevel((short)Math.ceil(requirementNode.getScore() / requirementNode.getLastModified()));
				
				requirementNode.setFlags((short) 0);
				requirementNode.setSize(0L);
				requirementNode.setWeight(0D);
				
				FilterableTreeNode node = new FilterableTreeNode(requirementNode);
				
				// The parent is looked up under type 3 with parentNodeId; a -1 id or a missing
				// entry gives null and the toolbar refreshes from the source instead.
				FilterableTreeNode parentNode = (FilterableTreeNode)(AppSettings.requirementNodeIndex.get(NodeInfo2.uniqueIdFor((short) 3, parentNodeId)));
				if (parentNode == null) {
					AppSettings.contentPanel.refresh();
				} else {
					parentNode.insert(node, TreeNodeUtils.insertIndex(parentNode, new StringBuilder().append("{").append(externalId).append("}").toString(), (short) 4));
					
					// The tree manager learns of the node only after it has been inserted under
					// the parent. The node is then selected by its type-4 unique id.
					ServiceLocator.getTreeManager().addNode((short) 4, node);
					
					AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 4, newId), true);
				}
			}
			
			// Each put marks a type as changed with the value "*" in a tree's change map. The test
			// tree is marked only when the specification lifecycle is disabled.
			AppSettings.sutTreeChangedTypes.put((short) 11, "*");
			
			AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
			
			if (!AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
				AppSettings.testTreeChangedTypes.put((short) 6, "*");
			
			// Only the two validation errors keep the panel open. Success and failure both end
			// here by cleaning up and disposing the panel.
			cleanup();
			PanelNavigator.disposeCreateRequirement();
			
		} else {
			
			// On a failed insert, the user is prompted to restart before the panel is closed.
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeCreateRequirement();
		}
	}

	public ControlBar getButtons() {
		return buttons;
	}

	public FormPanel getForm() {
		return form;
	}
	
	
}
