package acme;

/** 
 * Compares tree nodes on the currently sorted column.
 */
public class TreeItemComparator implements ImportTask, NodeComparator4 {

    // column model
    private final ProjectTreeModel columns;

    // currently sorted column
    private int sortColumn;

    // sort order
    private boolean ascending;

    /**
     * Create a <code>TreeItemComparator</code> object.
     * @param aProjectTreeModel column model to get columns indices from
     */
    public TreeItemComparator(ProjectTreeModel aProjectTreeModel) {
        // The comparator starts on column 0, ascending. Column indices come from the model each
        // time compare runs, so a column move is reflected.
        columns = aProjectTreeModel;
        sortColumn = 0;
        ascending = true;
    }

    @Override
    public int compare(Object o1, Object o2) {

        // get the user object of both nodes
        SpecNode node1 = (SpecNode) ((FilterableTreeNode) o1).getUserObject();
        // Both arguments must be FilterableTreeNode objects holding SpecNode user objects, or the
        // casts throw.
        SpecNode node2 = (SpecNode) ((FilterableTreeNode) o2).getUserObject();

        // default value: nodes are equivalent
        int result = 0;

        // sort on label
        if (sortColumn == columns.getTreeColumn()) {
            // Label sorting is case-sensitive lexical comparison of toString.
            result = (node1).toString().compareTo(node2.toString());
        } else if (sortColumn == columns.getNameColumn()) {
            // The count columns compare in reverse, so the larger count comes first when
            // ascending. For example, 5 projects against 3 gives -1.
            if (node1.getNbProjects() < node2.getNbProjects()) {
                result = 1;
            } else if (node1.getNbProjects() == node2.getNbProjects()) {
                result = 0;
            } else {
                result = -1;
            }
        } else if (sortColumn == columns.getProgressColumn()) {
            if (node1.getNbTasks() < node2.getNbTasks()) {
                result = 1;
            } else if (node1.getNbTasks() == node2.getNbTasks()) {
                result = 0;
            } else {
                result = -1;
            }
        } else if (sortColumn == columns.getAssigneeColumn()) {
            // Any column that is not handled leaves result at 0, so those columns do not reorder
            // rows.
            if (node1.getNbSprints() < node2.getNbSprints()) {
                result = 1;
            } else if (node1.getNbSprints() == node2.getNbSprints()) {
                result = 0;
            } else {
                result = -1;
            }
        }

        // return the result with proper sign
        return ascending ? result : -result;
    }
}
