/*
 * Lets the user move the currently selected projects into one folder chosen from a folder-only
 * tree. The constructor keeps the ids and names of the selected type-26 nodes in two parallel
 * vectors filled by the same loop, so index i refers to the same project in both. submit() checks
 * each project for a name clash in the destination folder, moves the ones that don't clash and
 * logs every successful move as a change. It then refreshes the content panel, expands the
 * destination and reports the clashing projects. Both cancel and a completed submit clean up and
 * dispose the panel through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MoveProjectPanel extends ResultsTabsPanel implements TreeSpecHost {
	// View
	private final ControlBar buttons;
	private final ProjectTreeFactory treePanel;
	// Model
	private final SpecNode selectedData = (SpecNode) (treeTableNode.getUserObject());
	private final Vector itemIds, itemNames;

	/**
	 * CPanel_MoveProject constructor.
	 * @param mw
	 *            window providing the selected tree node
	 */
	public MoveProjectPanel(final MainWindow2 mw) {
		super(mw.getTreeTableNode());
		buttons = new ControlBar(0L + 1L + 2L, this);
		// builds selected nodes' model
		final Vector nodes = AppSettings.contentPanel.getProjectTree().getTreeFactory().getSelectedNodes();
		itemIds = new Vector();
		itemNames = new Vector();
		// collects the ids and the names of the selected projects
		for (int i = 0; i < nodes.size(); i++) {
			final SpecNode sn = (SpecNode) (((FilterableTreeNode) (nodes.get(i))).getUserObject());
			// Only type-26 nodes are kept and other selected nodes are skipped silently, so the
			// vectors can be shorter than the selection. If nothing qualifies, submit moves
			// nothing.
			if (sn.getType() == 26) {
				itemIds.add("" + sn.getId());
				itemNames.add("" + sn.getName());
			}
		}
		// view
		final JLabel instruct = new JLabel("<html><body>" + AppContext.localization.getTerm("label._Move_multiple_items_into_a_single_container", "element.projects", "element.folder") + ".<br><br/>" + AppContext.localization.getTerm("label._about_to_be_moved", "element.Projects") + ":<br/>"
				+ NodeInfo2.formatIdList(itemIds, (short) 26) + "<br/><br/>" + AppSettings.localization.getTerm("label.Please_select_a_destination_folder") + ":<br/></body></html>");
		instruct.setFont(AppContext.normalPlainFont);
		instruct.setBorder(AppContext.cellBorder);
		// treepanel shows only folders
		treePanel = new ProjectTreeFactory(this);
		final Vector types = new Vector();
		types.add(Short.valueOf((short) 3));
		// collects tree root
		final FilterableTreeNode root = ObjectTreeManager.copyTree((short) 6, AppSettings.projectTreeModel);
		// indexes root
		final Hashtable iterationIterator = new Hashtable();
		final Hashtable idIterator = new Hashtable();
		// indexTree fills both hashtables from root, and buildTree takes them together with root.
		ObjectTreeManager.indexTree(root, iterationIterator, idIterator);
		treePanel.buildTree((short) 1, new Vector(), types, root, iterationIterator, idIterator);
		// Expands the new tree around treeTableNode, the node this panel was opened from.
		CopyHelper.expandNode(treePanel, treeTableNode);
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(instruct, BorderLayout.NORTH);
		core.add(treePanel.getPanel(), BorderLayout.CENTER);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel mov proj]  ", "disposing all internal components of CPanel_MoveProject...");
		// Empties the tree and button panels; cancel and submit both call this before disposing.
		treePanel.getPanel().removeAll();
		buttons.getButtonPanel().removeAll();
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel mov proj]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeMoveProject();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel mov proj]  ", "submit pressed");
		final FilterableTreeNode selected = treePanel.getChosenNode();
		// With no chosen node, only the error is shown and the panel stays open so a folder can
		// still be picked.
		if (selected != null) {
			final SpecNode sn = (SpecNode) selected.getUserObject();
			final int dest = sn.getId();
			final String destName = sn.getName();
			final Vector clashing = new Vector();
			final Vector send = new Vector();
			// A destination id of 0 gets the same missing-selection error, but unlike the null
			// case the panel is then closed.
			if (dest != 0) {
				// checks for project name clashes in the destination folder
				for (int i = 0; i < itemIds.size(); i++) {
					// Counts projects with this name whose folder_id is the destination. Any match
					// puts the id in clashing and skips the move: moving a project named Alpha
					// into a folder that already holds an Alpha gives count 1, so it is reported
					// and not moved.
					final int count = ServiceLocator.getReader().countWhere("table_project", "project_name", (String) itemNames.get(i), "folder_id", "" + dest);
					if (count > 0) {
						clashing.add(itemIds.get(i));
					}
					else {
						final int top = ServiceLocator.getUpdater().moveProjectToFolder((String) itemIds.get(i), "" + dest);
						// A negative result counts as a failed move; the id goes into send and no
						// change is logged for it.
						if (top >= 0) {
							final Calendar now = CCalendarUtils.getTimezonedInstance();
							// The change entry carries item type 26, the project id, the
							// timestamp, the current user, code 90 and the bracketed destination
							// folder id followed by its name.
							ServiceLocator.getInserter().insertChange("26", (String) itemIds.get(i), CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId, "90", NodeInfo2.bracketedIdFor((short) 3, dest) + " " + destName);
						} else
							send.add(itemIds.get(i));
					}
				}
				// The refresh runs before the destination node is looked up in the project node
				// index.
				AppSettings.contentPanel.refresh();
				final String destKey = NodeInfo2.uniqueIdFor((short) 3, dest);
				final FilterableTreeNode destFor = (FilterableTreeNode) (AppContext.getProjectNodeIndex().get(destKey));
				// expands the destination folder
				AppSettings.contentPanel.getProjectTree().getTreeFactory().expandNode(destFor);
				// shows messages
				if (clashing.size() > 0) {
					// Every clashing project id is listed in a single error message.
					CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content._Following_items_not_moved_name", "element.projects", NodeInfo2.formatIdList(clashing, (short) 26)), AppSettings.localization.getTerm("error.resolution._Rename_and_move", "element.projects"), 2);
				}
				if (send.size() > 0) {}
			} else
				CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Missing_selection"), AppContext.localization.getTerm("error.content._Missing_selection", "element.folder"), AppContext.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.projects"), 0);
			// closes local structures
			cleanup();
			// The panel is disposed after the loop, even when some projects clashed.
			PanelNavigator.disposeMoveProject();
		} else
			CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Missing_selection"), AppContext.localization.getTerm("error.content._Missing_selection", "element.folder"), AppContext.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.projects"), 0);
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treePanel;
	}

	@Override
	public void setSelectedColumns(final Vector _selectedColumns) {}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		// Always false, and the matching setter ignores its argument.
		return false;
	}

	public ControlBar getButtons() {
		return buttons;
	}

	@Override
	public void setShowingOnlySelectedNodes(final boolean _showingOnlySelectedNodes) {}
}
