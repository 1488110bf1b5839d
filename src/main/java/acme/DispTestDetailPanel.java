/*
 * Builds a detail panel for a test node. A header bar and a filter panel sit stacked at the top,
 * and a column list of items fills the rest, all inside contentPanel. Permissions decide which
 * filter buttons stay enabled. The list is handed out through getSelection and released through
 * cleanup.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class DispTestDetailPanel
    extends BasePanel
	implements PanelContext
{
	private final TestNode testNode;
    private final FilterPanel filterPanel;
    ColumnListPanel tableView;

    public DispTestDetailPanel(ResultsTabsPanel basePanel, Node mandatoryFlagNode, Node hiddenFlagNode) {
        super(basePanel);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test det ]  ", "disp panel list constructed");

        // The base panel's tree-table node must carry a TestNode as its user object, or this cast
        // throws ClassCastException.
        testNode = (TestNode) basePanel.getTreeTableNode().getUserObject();

        // All 25 slots start at zero, and only the three below get values before the array goes to
        // FilterPanel.
        long[] params = new long[25];
        params[6] += 2097152L;
        params[9] += 8388608L;
        params[15] += 8L;
        filterPanel = new FilterPanel(this, params);
        // Add and delete share one permission, while edit is governed by a separate one, so a user
        // may keep edit but lose add and delete, or the reverse.
        if (!AppSettings.hasPermission(641)) {
            filterPanel.getAddButton().setEnabled(false);
            filterPanel.getDeleteButton().setEnabled(false);
        }
        if (!AppSettings.hasPermission(655)) {
            filterPanel.getEditButton().setEnabled(false);
        }

        HeaderBar descPanel = new HeaderBar(AppSettings.localization.getTerm("description.params"));

        tableView = new ColumnListPanel(basePanel, null, mandatoryFlagNode, hiddenFlagNode, null, (short) 1, (short) -1, (short) -1);
        // Selects the first cell of row 0 so the list opens with a row already chosen.
        tableView.getTable().getJTable().changeSelection(0, 0, false, false);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(descPanel, BorderLayout.NORTH);
        mainPanel.add(filterPanel.getFilterComponent(), BorderLayout.CENTER);

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(AppSettings.cellBorder);
        contentPanel.add(mainPanel, BorderLayout.NORTH);
        contentPanel.add(tableView.getListPanel(), BorderLayout.CENTER);

    }
    
    @Override
    public ColumnListPanel getSelection() {
        return tableView;
    }

    @Override
    public void cleanup() {
        // tableView is package-visible and not final, so it is null-checked before being cleaned
        // up.
        if (tableView != null) {
            tableView.cleanup();
        }
    }

}
