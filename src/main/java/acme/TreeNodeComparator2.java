package acme;

/**
 * Compares specification tree nodes.
 */
public class TreeNodeComparator2 implements ImportTask, NodeComparator4 {
    
    /**
     * The index of the column used for sorting.
     */
    private int sortColumn;
    
    /**
     * Says if the sort must be ascending.
     */
    private boolean ascending;

    /**
     * The column model of the tree containing the compared nodes.
     */
    private final SpecificationTreeModel columnModel;

    /**
     * Creates a new tree node comparator, providing a reference to the column model.
     * @param columnModel The column model of the tree containing the compared nodes.
     */
    public TreeNodeComparator2(SpecificationTreeModel columnModel) {
        this.columnModel = columnModel;
        sortColumn = 0;
        ascending = true;
    }

    /**
     * Compares its two tree nodes for order.
     * Returns a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
     */
    @Override
    public int compare(Object o1, Object o2) {
        SpecificationNode libRoot1 = (SpecificationNode) ((FilterableTreeNode) o1).getUserObject();
        SpecificationNode libRoot2 = (SpecificationNode) ((FilterableTreeNode) o2).getUserObject();
        int difference = 0;

        // Columns other than the node and description columns leave difference at 0, so sorting on
        // them keeps every pair equal.
        if (sortColumn == columnModel.getNodeColumn()) {
            // Alphabetical sort of names.
            difference = libRoot1.toString().compareTo(libRoot2.toString());
        }
        else if (sortColumn == columnModel.getDescColumn()) {
            // Higher order values first.
            if (libRoot1.getOrderValue() < libRoot2.getOrderValue())
                difference = 1;
            else if (libRoot1.getOrderValue() > libRoot2.getOrderValue())
                difference = -1;
            else
                difference = 0;
        }

        // Negating is safe because difference is only ever -1, 0, 1 or a String compareTo result,
        // never Integer.MIN_VALUE.
        return ascending ? difference : -difference;
    }

}
