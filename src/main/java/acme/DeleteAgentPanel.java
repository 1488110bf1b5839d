/*
 * Confirmation panel for deleting agents. The constructor collects the ids of selected nodes of
 * type 24 and shows them in an HTML warning above a button bar. submit sends those ids to the
 * deleter service. Unless the service answers -1, it then either marks the report obsolete (when
 * the tree manager is read-only) or removes the nodes locally, and it writes an audit entry. Both
 * submit and cancel clear the button panel and close the panel through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteAgentPanel extends ResultsTabsPanel{

	private final AgentNodeData agent;
	private final ControlBar buttons;
	private final Vector selectedNodes;
	private final Vector agentNames;

	public DeleteAgentPanel(ItemDetailPanel3 derivedPanel) {
		super(derivedPanel.getTreeTableNode());
		agent=(AgentNodeData)treeTableNode.getUserObject();
		buttons=new ControlBar(0L+1L+2L, this);
		// submit walks this same vector again, so its contents at that time decide which nodes are
		// removed from the local tree.
		selectedNodes= AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();//use the selectedVector to determine
		agentNames=new Vector();
		// Only selected nodes whose user object has type 24 are sent to be deleted, but every
		// selected node must hold an AgentNodeData or this cast fails.
		for (int i=0;i<selectedNodes.size();i++){
			AgentNodeData a = (AgentNodeData)((FilterableTreeNode)selectedNodes.get(i)).getUserObject();
			if (a.getType()==24){
				// Ids are kept as strings, e.g. id 42 becomes "42"; the same vector goes to the
				// warning text, the deleter and the audit entry.
				agentNames.add(a.getId()+"");
			}
		}
		JLabel warning;
		// The label's HTML embeds CSS scaled by the scale factor and the configured font size, two
		// localized terms, and the id list formatted for type 24.
		warning =new JLabel("<html><head>"+CStyleUtils.scaleCss(AppSettings.scaleX,AppSettings.applicationConfigBackup.fontSize,
			"   <style TYPE=\"text/css\">\n" +
			"      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
			"   </style>\n")+"</head><body>" +
			AppSettings.localization.getTerm("warning.question._Delete_confirmation","element.the_agents")+"<br><br/>" +
			AppSettings.localization.getTerm("label._about_to_be_deleted","element.Agents")+":<br/>" +
			NodeInfo2.formatIdList(agentNames, (short) 24)+
			"</body></html>");
		core=new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		core.add(warning, BorderLayout.NORTH);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}
	public void cleanup(){
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del agnt]  ", "disposing all internal components of CPanel_DeleteAgent...");
		buttons.getButtonPanel().removeAll();
	}
	public void cancel(){
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del agnt]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeDeleteAgent();
	}

	public void submit(){
		int appResponse;
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del agnt]  ", "submit pressed");
		//delete the agents on the server

		appResponse=ServiceLocator.getDeleter().deleteAgents(agentNames);
		// A response of -1 leaves the local tree unchanged and writes no audit entry; the panel
		// still closes.
		if (appResponse!=-1){
			if (ServiceLocator.getTreeManager().isReadOnly((short) 3)){
				AppSettings.contentPanel.markReportObsolete();
			}else{//delete the nodes from the local model
				java.lang.System.err.println("===> modifying the model locally to delete a node...");
				FilterableTreeNode currentNodeIndexed;
				for (int i=0;i<selectedNodes.size();i++){
					if (((AgentNodeData)((FilterableTreeNode)selectedNodes.get(i)).getUserObject()).getType()!=24){
						continue;
					}
					// The node to remove is looked up in agentNodeIndex by the selected node's
					// unique id, so removal acts on the indexed node rather than on the selected
					// node object itself.
					currentNodeIndexed=(FilterableTreeNode)AppSettings.agentNodeIndex.get(((NodeInfo2)((FilterableTreeNode)selectedNodes.get(i)).getUserObject()).getUniqueId());
					ServiceLocator.getTreeManager().removeNode((short) 3, currentNodeIndexed);
					//update the tree model
					currentNodeIndexed.removeFromParent();
				}
				// The content panel is refreshed once, after all matching nodes have been removed.
				AppSettings.contentPanel.refresh();
			}

		}

		//audit trail...
		Calendar now =  CCalendarUtils.getTimezonedInstance();
		String nowStr = CCalendarUtils.calendarToString(now);
		// Uses the same -1 check as the deletion, so an audit entry is recorded only when the
		// server call did not report failure; its timestamp is the timezoned current time.
		if (appResponse!=-1)
		ServiceLocator.getInserter().insertChanges("24", agentNames, nowStr, ""+AppSettings.currentUserId, "110", "");

		//close the panel
		cleanup();
		PanelNavigator.disposeDeleteAgent();

	}
	public ControlBar getButtons(){
		return buttons;
	}

}
