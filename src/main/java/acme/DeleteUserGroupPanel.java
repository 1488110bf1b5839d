/*
 * Asks for confirmation before deleting the user groups among the tree nodes selected when the
 * panel opens, and deletes them on submit. The constructor keeps only selected nodes of type 33,
 * putting their ids and names into two parallel vectors, and lists them in an HTML label above a
 * control bar. Submit sends the ids to the deleter, updates the user tree, flags several
 * change-type maps and records a change. Submit and cancel both clean up and then dispose the
 * panel through PanelNavigator.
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

public class DeleteUserGroupPanel extends ResultsTabsPanel {

	private final ControlBar buttons;
	
	/**
	 * This is a field initializer, so it runs after the superclass constructor returns and relies
	 * on treeTableNode having been set there.
	 */
	private final NodeInfo2 target= (NodeInfo2) this.treeTableNode.getUserObject();

	private final Vector groupIds;

	private final Vector groupNames;

	private final Vector selectedNodes;

        public DeleteUserGroupPanel(TreeTableNodeWrapper ttn)
        {
                super(ttn.getTreeTableNode());

                this.buttons= new ControlBar(0L + 1L + 2L,this);

		// The selection is read once, here; submit iterates this same vector, so selection changes
		// made after the panel opens are not seen.
		this.selectedNodes= AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();

		this.groupIds= new Vector();
		this.groupNames= new Vector();
		// Index i in groupIds and groupNames always refers to the same group, and ids are stored
		// as strings; if no selected node is a group, both vectors stay empty.
		for (int i=0; i<this.selectedNodes.size(); i++)
		{
			NodeInfo2 tn= (NodeInfo2) ((FilterableTreeNode) this.selectedNodes.get(i)).getUserObject();
			// 33 = user group node
			if (tn.getType()==33)
			{
				this.groupIds.add(tn.getId() + "");
				this.groupNames.add(tn.getName());
			}
		}

                JLabel u= new JLabel(
                "<html><head>"+
                CStyleUtils.scaleCss(AppSettings.scaleX,
                     AppContext.applicationConfigBackup.fontSize,
                     "   <style TYPE=\"text/css\">\n"+
                     "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"+
                     "   </style>\n")+
                "</head><body>"+
	        AppSettings.localization.getTerm("warning.question.Delete_user_group_confirmation")+"<br><br/>"+
	        AppSettings.localization.getTerm("label._about_to_be_deleted","element.User_groups")+":<br/>"+
	        NodeInfo2.formatIdList(this.groupIds, (short) 33)+
                "</body></html>");

                this.core= new JPanel(new BorderLayout());
                this.core.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
                this.core.add(u,BorderLayout.NORTH);
                this.core.add(this.buttons.getButtonPanel(),BorderLayout.SOUTH);

        }

        /** Cleanup if needed. */
        @Override
        public void cleanup()
        {
                CTraceUtils.trace((short) 3,AppSettings.traceLevel,
                    true,"[panel del usrg]  ",
                    "disposing all internal components of CPanel_DeleteUserGroup...");
		this.buttons.getButtonPanel().removeAll();
        }

	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel del usrg]  ","cancel pressed");
		cleanup();
		PanelNavigator.disposeDeleteUserGroup();
	}

	/** Deletes the selected user groups. */
        @Override
        public void submit()
        {
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel del usrg]  ","submit pressed");

		// A result of -1 skips the tree update, the change flags and the change record, but the
		// panel is still cleaned up and disposed below.
		if (ServiceLocator.getDeleter().deleteUserGroups(this.groupIds)!=-1)
		{
			// When isReadOnly returns true, only a full refresh is done; otherwise each deleted
			// group is first removed from the local model.
			if (ServiceLocator.getTreeManager().isReadOnly((short) 1))
			{
				AppContext.contentPanel.refresh();
			}else{
				System.err.println("===> modifying the model locally to delete a node...");

				// kill node in the local user tree model
				for (FilterableTreeNode n : (Vector<FilterableTreeNode>) this.selectedNodes)
				{
					if (((NodeInfo2) n.getUserObject()).getType()!=33) continue;
					// The node removed is the one found in userNodeIndex by unique id, not the
					// selected node itself, so each selected group's id must be in that index.
					FilterableTreeNode on=
						(FilterableTreeNode) AppSettings.userNodeIndex.get(
								((NodeInfo2) n.getUserObject()).getUniqueId());
					ServiceLocator.getTreeManager().removeNode((short) 1,on);
					on.removeFromParent();
				}

				AppContext.contentPanel.refresh();
			}

			AppSettings.campaignTreeChangedTypes.put((short) 9,"*");
			AppSettings.campaignTreeChangedTypes.put((short) 25,"*");
			AppSettings.campaignTreeChangedTypes.put((short) 35,"*");
			AppContext.defectTreeChangedTypes.put((short) 10,"*");
			AppSettings.projectTreeChangedTypes.put((short) 26,"*");
			AppSettings.projectTreeChangedTypes.put((short) 28,"*");

		// The change record gets the current time from a time-zoned calendar and the current
		// user's id as a string, together with the parallel id and name vectors.
		Calendar cal= CCalendarUtils.getTimezonedInstance();
		ServiceLocator.getInserter().insertChangesWithInfos("33", this.groupIds, this.groupNames,
					    CCalendarUtils.calendarToString(cal),
					    AppContext.currentUserId+"",
					    "110");
		}
                cleanup();
                PanelNavigator.disposeDeleteUserGroup();
        }

	public ControlBar getButtons()
	{
		return this.buttons;
	}
}
