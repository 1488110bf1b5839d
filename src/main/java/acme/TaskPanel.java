/*
 * Hosts a CalendarTreePanel that shows the given tree model against a calendar, inside a bordered
 * panel used as a section of a ResultsTabsPanel. The constructor builds the tree at the requested
 * detail level and sets the two mode toggles to match. The TreeSpecHost selection methods have
 * empty bodies, and the tree view doubles as the tree factory.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class TaskPanel extends BasePanel implements TreeSpecHost {

	private ControlBar toolbar;
	private final boolean showOnlySelected;
	protected CalendarTreePanel treeView;
	private final Calendar calendar;

	public TaskPanel(ResultsTabsPanel parent, String dialogTitle, FilterableTreeNode model, Hashtable index, Hashtable localIndex, boolean showOnlySelected, short detailLevel, Calendar calendar) {
		super(parent);
		this.showOnlySelected = showOnlySelected;
		this.calendar = calendar;
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sprn task]  ", "disp panel list constructed");
		new ControlBar(0L + 1L + 2L, this);
		treeView = new CalendarTreePanel(this, calendar, detailLevel);
		treeView.buildTree((short) 0, model, index, localIndex, detailLevel);
		// Level 1 selects the first mode toggle and clears the second, and level 2 does the
		// reverse. Any other level leaves both toggles as the tree layout created them.
		if (detailLevel == 1) {
			treeView.getTreeLayout().getFirstModeToggle().setSelected(true);
			treeView.getTreeLayout().getSecondModeToggle().setSelected(false);
		} else if (detailLevel == 2) {
			treeView.getTreeLayout().getFirstModeToggle().setSelected(false);
			treeView.getTreeLayout().getSecondModeToggle().setSelected(true);
		}
		core = new JPanel(new BorderLayout());
		core.setBorder(AppSettings.cellBorder);
		core.add(treeView.getPanel(), BorderLayout.CENTER);
	}

	@Override
	public void setSelectedColumns(Vector v) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		// Returns false regardless of the showOnlySelected value given to the constructor.
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean b) {
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeView;
	}

	@Override
	public ControlBar getActionBar() {
		return toolbar;
	}


	@Override
	public void release() {
	}


	public Calendar getCalendar() {
		return calendar;
	}
}
