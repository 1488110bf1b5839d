/*
 * Shows a user tree in which one node can be chosen as the developer of the object behind the
 * parent panel, and stores that choice. The constructor builds the tree in one of two modes,
 * depending on permission 620 and readOnly. It marks and reveals the initially chosen user, and
 * adds the submit bar only when the same check passes. The Clear button drops the chosen node.
 * submit() writes the chosen user's id, or NULL when none is chosen, logs the change and asks the
 * parent, cast to ProjectSettings, to reload. selectedId is set only in the constructor.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel showing a user tree in which a single node can be chosen.
 */
public class TestDeviceListPanel extends BasePanel implements TreeSpecHost, ActionListener {
	// View
	private ControlBar buttons;
	// Model
	protected UserTreeFact treePanel;
	private boolean showingOnlySelected = false;
	// View
	private final JButton clearButton;
	int selectedId = -1;

	/**
	 * Constructor.
	 * @param parent
	 *            host panel
	 * @param type
	 *            type of managed objects
	 * @param tda
	 *            tree model
	 * @param selectedId
	 *            id of the initially chosen node
	 */
	public TestDeviceListPanel(final ResultsTabsPanel parent, final String type, final FilterableTreeNode tda, final int selectedId, final Hashtable iterationIndex, final Hashtable idIndex, final boolean readOnly) {
		super(parent);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp test dev ]  ", "disp panel list constructed");
		// Kept for submit, which reads this user's name as the old value in the change log.
		this.selectedId = selectedId;
		clearButton = new JButton(AppContext.localization.getTerm("label.Clear"), ElementIconLoader.getPreloadedIcon("CANCEL_NOFOCUS"));
		// Swaps between the two preloaded cancel icons as the mouse moves over the button.
		clearButton.addMouseListener(new ToolbarButtonIconSwitcher(clearButton, ElementIconLoader.getPreloadedIcon("CANCEL_NOFOCUS"), ElementIconLoader.getPreloadedIcon("CANCEL_FOCUS")));
		clearButton.addActionListener(this);
		final JPanel clearing = new JPanel(new BorderLayout());
		clearing.add(clearButton, BorderLayout.WEST);
		clearing.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
		final ControlBar controls = new ControlBar(0L + 2L, this);
		buttons = controls;
		treePanel = new UserTreeFact(this);
		final Vector attributeIds = new Vector();
		attributeIds.add(Short.valueOf((short) 12));
		// Build mode 6 is used only when the user has permission 620 and the panel is not
		// read-only; otherwise mode 7. The same test decides whether the submit bar is added.
		if (AppContext.hasPermission(620) && !readOnly) {
			treePanel.build((short) 6, attributeIds, tda, iterationIndex, idIndex);
		} else
			treePanel.build((short) 7, attributeIds, tda, iterationIndex, idIndex);
		// Only positive ids are looked up; the -1 default or 0 means nothing is chosen at first.
		if (selectedId > 0) {
			final String key = NodeInfo2.uniqueIdFor((short) 12, selectedId);
			final FilterableTreeNode ftn = (FilterableTreeNode) (treePanel.getNodeIndex().get(key));
			// If the key is not in the node index, ftn is null and the exception is caught and
			// traced, leaving nothing chosen.
			try {
				((NodeInfo2) ftn.getUserObject()).setChoiceState(true);
				treePanel.setChosenNode(ftn);
				treePanel.expandToNode(ftn);
			} catch (final Exception e) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[disp test dev ]  ", "object not visible with current access rights");
			}
		} else {
			// With no initial choice, the whole tree is expanded only when the iteration index
			// holds fewer entries than the configured limit. With a limit of 50, an index of 30
			// entries expands and an index of 80 stays collapsed.
			if (iterationIndex.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
				treePanel.expandAll();
			}
		}
		core = new JPanel(new BorderLayout());
		core.setBorder(AppSettings.cellBorder);
		core.add(clearing, BorderLayout.NORTH);
		core.add(treePanel.getPanel(), BorderLayout.CENTER);
		if (AppContext.hasPermission(620) && !readOnly) {
			core.add(controls.getButtonPanel(), BorderLayout.SOUTH);
		}
	}

	/**
	 * Clears the currently chosen node.
	 * @param ae
	 *            the ActionEvent object
	 */
	@Override
	public void actionPerformed(final ActionEvent ae) {
		final FilterableTreeNode selectedNode = treePanel.getChosenNode();
		if (selectedNode != null) {
			((NodeInfo2) (selectedNode.getUserObject())).setChoiceState(false);
			treePanel.setChosenNode(null);
			treePanel.getTreeView().repaint();
		}
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return showingOnlySelected;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treePanel;
	}

	@Override
	public void setSelectedColumns(final Vector _selectedColumns) {}

	@Override
	public void setShowingOnlySelectedNodes(final boolean _showingOnlySelectedNodes) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test dev ]  ", "setting showing only selected nodes to " + _showingOnlySelectedNodes + "...");
		showingOnlySelected = _showingOnlySelectedNodes;
	}

	@Override
	public ControlBar getButtons() {
		return buttons;
	}

	/**
	 * Stores the chosen node for the current object and logs the change.
	 */
	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test dev ]  ", "submit pressed");
		final NodeInfo2 myTeam = (NodeInfo2) (parent.getTreeTableNode().getUserObject());
		final String testdeviceId = "" + myTeam.getId();
		String testdeviceName = "";
		// The old name is fetched only for a positive selectedId; otherwise it stays empty and the
		// log text starts with " --> ".
		if (selectedId > 0) {
			testdeviceName = ServiceLocator.getReader().getNameById("" + selectedId);
		}
		// The literal "NULL" is passed to the updater when no node is chosen.
		String destId = "NULL";
		final FilterableTreeNode selected = treePanel.getChosenNode();
		if (selected != null) {
			final UserNodeData user = (UserNodeData) (selected.getUserObject());
			destId = "" + user.getId();
		}
		final int count = ServiceLocator.getUpdater().updateTestDeveloper(testdeviceId, destId);
		if (count > 0) {
			// "none" is logged as the new developer when the choice was cleared; otherwise the
			// chosen user's name is looked up.
			final String developer = (destId.equals("NULL")) ? "none" : ServiceLocator.getReader().getNameById(destId);
			// logs the change
			final Calendar now = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange("6", "" + testdeviceId, CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId, "79", (testdeviceName + " --> " + developer));
			// refreshes
			((ProjectSettings) parent).reloadDeveloper();
			((ProjectSettings) parent).reloadChanges();
		} else if (!TreeNodeUtils.checkNodeExistsByType((short) 7, (short) 6, testdeviceId)) {
			AppSettings.currentSession = null;
			AppContext.contentPanel.selectNode(false, null, false);
		}
	}
}
