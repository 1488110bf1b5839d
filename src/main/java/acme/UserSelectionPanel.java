/*
 * Panel for choosing one user in a tree and submitting that user as a session's operator. The
 * constructor builds the tree in one of two modes, chosen by permission 742 and the restricted
 * flag. It then marks and reveals the target user's node, and adds the button bar only in the
 * unrestricted mode. submit reads the chosen node and sends the update through the updater
 * service. On success it records a change entry holding the new user's name; when no node is
 * chosen it shows an error.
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

public class UserSelectionPanel extends BasePanel implements TreeSpecHost{


	private final ControlBar buttonBar;

	protected UserTreeFact  treeView;


	private boolean                   showingOnlySelected = false;



	public UserSelectionPanel (ResultsTabsPanel i_parent, String i_currentUserId,FilterableTreeNode i_rootNode, int i_targetUserId, Hashtable i_nodesByKey, Hashtable i_nodeIndex, boolean o_restrictedMode){

		super(i_parent);
		CTraceUtils.trace(  (short) 4, AppContext.traceLevel, true, "[disp sess op  ]  ", "disp panel list constructed");


		buttonBar = new ControlBar(0L + 2L, this);

		treeView  = new UserTreeFact(this) ;

		Vector types = new Vector();
		// Only type 12 is passed to the build, the same type used below to form the target user's
		// key.
		types.add( Short.valueOf((short) 12) );

		if (AppContext.hasPermission(742) && !o_restrictedMode) {
			treeView.build((short) 6, types, i_rootNode, i_nodesByKey, i_nodeIndex);
		}else{
			treeView.build((short) 7, types, i_rootNode, i_nodesByKey, i_nodeIndex);
		}


		// Node keys combine a type and an id, so the target user is looked up under type 12.
		String userNodeKey = NodeInfo2.uniqueIdFor((short) 12, i_targetUserId);

		FilterableTreeNode userNode = (FilterableTreeNode) treeView.getNodeIndex().get(userNodeKey);
		// If the index has no node for the target user, userNode is null and the first call
		// throws. The exception is caught, and the panel opens with nothing chosen.
		try{
			((NodeInfo2) userNode.getUserObject()).setChoiceState( true );
			treeView.setChosenNode(userNode);
			treeView.expandToNode(userNode);
		}catch (Exception e) {
			CTraceUtils.trace(  (short) 2, AppContext.traceLevel, true, "[disp sess op  ]  ", "object not visible with current access rights");
		}


		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(AppSettings.cellBorder);
		contentPanel.add( treeView.getPanel(), BorderLayout.CENTER);



		// This uses the same condition as the build choice. Without the permission, or in
		// restricted mode, the panel has no button bar and so no way to submit.
		if (AppContext.hasPermission(742) && !o_restrictedMode) {
			contentPanel.add( buttonBar.getButtonPanel(), BorderLayout.SOUTH);
		}
	}




	/** process OK button
	 */
	@Override
	public void submit() {


		CTraceUtils.trace(  (short) 3, AppContext.traceLevel, true, "[disp sess op  ]  ", "submit pressed");

		// The id sent as the first argument comes from the parent tab's tree node, not from this
		// panel's tree.
		NodeInfo2 me = (NodeInfo2) this.parentPanel.getTreeTableNode().getUserObject();
		String s_userId = ""+me.getId();

		Object										operationData	= null;


			FilterableTreeNode      nodeUser        = treeView.getChosenNode();

			if( nodeUser != null ){


				UserNodeData nodeUact = (UserNodeData) nodeUser.getUserObject();
				String currentDefaultUser 	= ""+ nodeUact.getId();
				// A positive count from the update counts as success. The change entry then stores
				// the new user's name, the current time as text and the acting user's id.
				if(     ServiceLocator.getUpdater().updateCampaignSessionOperator(s_userId, currentDefaultUser) > 0){

					String currValue 	= ServiceLocator.getReader().getUserName(currentDefaultUser);
					Calendar now = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange( "9", s_userId, CCalendarUtils.calendarToString(now), ""+AppSettings.currentUserId,  "59", currValue);



				}else if( ! TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 9, s_userId) ){
					// When nothing was updated and the node check for this id fails, the current
					// session is cleared and the main content panel's selection is reset.
					AppSettings.currentSession = null;
					AppContext.contentPanel.selectNode(false, null, false);
					return;
				}



				return;


			}else{
				// Reached when no user node is chosen; nothing is sent to the services.
				CUtils.showErrorMessage(
						this.contentPanel,
						AppSettings.localization.getTerm("error.title.Missing_selection"),
						AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"),
						AppContext.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"),0 );
				return;
			}

	}



	/**
	 * Column selection has no effect on this panel.
	 */
	@Override
	public void setSelectedColumns(Vector i_columns){
	}


	@Override
	public boolean getShowingOnlySelectedNodes () {
		return showingOnlySelected;
	}



	@Override
	public ObjectTreeManager getTreeFactory () {
		return treeView;
	}




	@Override
	public ControlBar getControlBar () {
		return buttonBar;
	}

	@Override
	public void setShowingOnlySelectedNodes (boolean i_show) {
		// The flag is only stored here; nothing in this class acts on it apart from the getter.
		CTraceUtils.trace(  (short) 3, AppContext.traceLevel, true, "[disp sess op  ]  ", "setting showing only selected nodes to "+i_show+"...");
		showingOnlySelected  = i_show;

	}


}
