/*
 * Shows a read-only tree of SUTs from which one SUT is picked for the node of the parent panel.
 * The constructor builds the tree, marks and expands to the SUT currently assigned, and shows the
 * submit bar only with permission 791. Submit stores the chosen SUT through the updater, logs the
 * old and new ids and refreshes the content panel. If the update fails it checks whether the node
 * still exists and clears the current session if it does not.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Element Explorer  - SUT list panel.
 */
public class SutListPanel extends BasePanel implements TreeSpecHost {

	private ControlBar buttonBar;
	protected SutTreePanel treePanel;
	
	private boolean showingOnlySelected = false;
	
	/**
	 * Holds the SUT id given to the constructor; submit uses it as the "before" list in the change
	 * entry.
	 */
	Vector selectedIds;

	public SutListPanel(ResultsTabsPanel parentpanel, String title, FilterableTreeNode rootNode, int sutId, Hashtable nodeIndex, Hashtable parentNodeIndex) {

		super(parentpanel);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp expl sut ]  ", "disp panel list constructed");

		selectedIds 				= new Vector();		
		selectedIds.add(sutId);

		// -----------------------------------

		ControlBar submitBar = buttonBar = new ControlBar(0L + 2L, this);
		
		// -----------------------------------

		treePanel = new SutTreePanel(this);
		treePanel.setReadOnly(true);

		Vector v = new Vector();		
		v.add((short) 11);
		
		treePanel.build((short) 4, 
				v,
				rootNode,
				nodeIndex,
				parentNodeIndex
				);

		// The unique id is the key under which the node index stores the SUT node. If that SUT is
		// not in the index, the lookup yields null and the next line throws; the catch then only
		// traces, and nothing is preselected.
		String uniqueId = NodeInfo2.uniqueIdFor((short) 11, sutId);

		try {
			
			FilterableTreeNode selectedSutNode = ((FilterableTreeNode)treePanel.getNodeIndex().get(uniqueId));
			((NodeInfo2)selectedSutNode.getUserObject()).setChoiceState(true);
			
			treePanel.setChosenNode(selectedSutNode);
			treePanel.expandToNode(selectedSutNode);

		} catch (Exception e){
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp expl sut ]  ", "object not visible with current access rights");
		}

		// ----------------------------

		core = new JPanel(new BorderLayout());
		core.setBorder(AppSettings.cellBorder);
		core.add(treePanel.getPanel(), BorderLayout.CENTER);
		
		// Without this permission no button bar is added, so submit can never be triggered from
		// this panel.
		if (AppSettings.hasPermission(791)){
			core.add(submitBar.getButtonPanel(), BorderLayout.SOUTH);
		}

	}
	
	@Override
	public boolean getShowingOnlySelectedNodes(){
		return showingOnlySelected;
	}
	

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treePanel;
	}

	@Override
	public void setSelectedColumns(Vector selectedColumns) {}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelected) {
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp expl sut ]  ", "setting showing only selected nodes to "+showingOnlySelected+"...");

		this.showingOnlySelected = showingOnlySelected;
	}

	@Override
	public ControlBar getButtonBar() {
		return buttonBar;
	}

	/**
	 * Executed when submit button is pressed.
	 * Save selection.
	 */
	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp expl sut ]  ", "submit pressed");

		// The user object of the parent panel's node must be a NodeInfo2; its id identifies the
		// record whose SUT is replaced.
		NodeInfo2 nodeData = (NodeInfo2)parentPanel.getTreeTableNode().getUserObject();
		
		String nodeId = nodeData.getId()+"";
		String nodeType = null;
		
		FilterableTreeNode chosenNodeData = treePanel.getChosenNode();
		
		if (chosenNodeData != null){

			SutNodeData chosenData = (SutNodeData)chosenNodeData.getUserObject();

			String chosenId = chosenData.getId()+"";

			// A positive count means the update took effect; anything else goes to the existence
			// check below.
			int rc = ServiceLocator.getUpdater().updateExploratorySessionSut(nodeId, chosenId);

			if (rc > 0){

				Vector newIds = new Vector();
				newIds.add(Integer.parseInt(chosenId));					

				Calendar now = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("35",
						nodeId,
						CCalendarUtils.calendarToString(now),	// now
						AppSettings.currentUserId+"",			// version number
						"41",
						new BracketedList((short) 11, selectedIds).formatItems()+" --> "+new BracketedList((short) 11, newIds).formatItems());
				
				AppSettings.contentPanel.refresh();
			}
			else {

				// If the node still exists nothing more happens; otherwise the current session is
				// cleared and the content panel drops its selection.
				if (TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 35, nodeId)){
				
				} else {
					AppSettings.currentSession = null;
					AppSettings.contentPanel.selectNode(false, null, false);					
				}
				
				return;
			}
			

		} else {
			// With no SUT chosen, an error is shown and nothing is written.
			CUtils.showErrorMessage(core, 
					AppSettings.localization.getTerm("error.title.Missing_selection"), 
					AppSettings.localization.getTerm("error.content._Missing_selection","element.sut"), 
					AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts"),
					0);
			return;
		}
		
		
		
	}

}
