/*
 * Orders tree nodes by the string form of their StepTreeNodeData, but only while the sort column
 * is the model's value column; for any other column every pair compares equal. The result is
 * negated when not ascending, and the constructor fixes column 0 and ascending order.
 */
package acme;

public class NodeTextComparator implements ImportTask, NodeComparator4 {

    private int sortColumn;
    private boolean ascending;
    private final StepsTreeModel model;

    public NodeTextComparator(StepsTreeModel model) {
        this.model = model;
        this.sortColumn = 0;
        this.ascending = true;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        StepTreeNodeData node1 = (StepTreeNodeData) ((FilterableTreeNode) obj1).getUserObject();
        StepTreeNodeData node2 = (StepTreeNodeData) ((FilterableTreeNode) obj2).getUserObject();

        int result = 0;
        if (this.sortColumn == this.model.getValueColumn()) {
            result = node1.toString().compareTo(node2.toString());
        }

        return (this.ascending) ? result : -result;
    }
}
