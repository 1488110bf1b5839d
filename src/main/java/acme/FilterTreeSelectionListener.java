package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Enables the filter tree toolbar buttons (add operator, add expression, edit, delete) to match
 * the selected node: the filter root (type 1), an operator (type 14) or an expression (type 15).
 * The rules are those FilterTreeFactory.validateNode checks: AND/OR operators take any number of
 * children, NOT takes exactly one, an expression is a leaf.
 */
public class FilterTreeSelectionListener implements ImportTask, TreeSelectionListener {
    /**
     * The tree's selection model drives the buttons; its nodes must be FilterableTreeNodes holding
     * ExpressionNodeData.
     */
    private final JTree tree;
    private final FilterTreeFactory filterController;

    /**
     * The leaf filters and scheduled objects the factory was built with are passed along by the
     * factory; the button rules do not depend on them.
     */
    public FilterTreeSelectionListener(JTree tree, FilterTreeFactory filterController, Vector leafFilters, FilterableTreeNode scheduledObjects) {
        this.tree = tree;
        this.filterController = filterController;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Null when the selection is cleared.
        FilterableTreeNode node = (FilterableTreeNode) tree.getLastSelectedPathComponent();
        FilterPanel toolbar = filterController.getTreeLayout();

        // The toolbar is made after the listener is added; a selection before that changes nothing.
        if (toolbar == null) {
            return;
        }

        if (node == null) {
            // With nothing selected, every button is disabled.
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filter tree   ]  ", "valueChanged(): deselection...");
            setButtonsEnabled(toolbar, false, false, false);
            return;
        }

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filter tree   ]  ", "valueChanged(): selection " + node);

        // Every node's user object must be an ExpressionNodeData, or this cast throws
        // ClassCastException.
        ExpressionNodeData record = (ExpressionNodeData) node.getUserObject();
        switch (record.getType()) {
            case 1:
                // The filter root takes operators and expressions but is neither edited nor deleted.
                setButtonsEnabled(toolbar, true, false, false);
                break;

            case 14:
                // Operators 0 (AND) and 1 (OR) always accept more children; operator 2 (NOT) only
                // while it has none.
                boolean canAdd = record.getModel().getOperator() != 2 || node.getChildCount() == 0;
                setButtonsEnabled(toolbar, canAdd, true, true);
                break;

            case 15:
                // An expression is a leaf.
                setButtonsEnabled(toolbar, false, true, true);
                break;

            // Unknown node types get no buttons at all.
            default:
                setButtonsEnabled(toolbar, false, false, false);
        }
    }

    /**
     * One flag drives both the add-operator and the add-expression button, so they are always
     * enabled together.
     */
    private void setButtonsEnabled(FilterPanel toolbar, boolean add, boolean edit, boolean delete) {
        filterController.setAddButtonsEnabled(toolbar, add);
        filterController.setAddExpressionEnabled(toolbar, add);
        filterController.setEditEnabled(toolbar, edit);
        filterController.setDeleteEnabled(toolbar, delete);
    }
}
