/*
 * Compares two FilterableTreeNode objects holding UserNodeData by sortColumn, which starts at 0,
 * ascending: the node-name column compares toString text, the int column compares getNbUsers, and
 * any other column gives 0. When ascending is false the result is negated.
 */
package acme;

public class NodeComparator5 implements ImportTask, NodeComparator4{
    
    private int sortColumn;
    private boolean ascending;
    private final UserTreeTableModel columnIds;
    

    public NodeComparator5(UserTreeTableModel columnIds) 
    {
        this.columnIds = columnIds;
        sortColumn = 0;
        ascending = true;
    }

    public int compare(Object o1, Object o2) 
    {
        FilterableTreeNode node1 = (FilterableTreeNode) o1;
        FilterableTreeNode node2 = (FilterableTreeNode) o2;
        UserNodeData item1 = (UserNodeData)node1.getUserObject();
        UserNodeData item2 = (UserNodeData)node2.getUserObject();

        int result = 0;

        if (sortColumn == columnIds.getNodeColumn()) //node name column
        {
            result = item1.toString().compareTo(item2.toString());
        }
        else if (sortColumn == columnIds.getIntColumn()) //int column
        {
            // Higher counts sort first: 5 users against 3 gives -1, 3 against 5 gives 1, and equal
            // counts give 0.
            if (item1.getNbUsers() >= item2.getNbUsers()) {
                result = (item1.getNbUsers() == item2.getNbUsers()) ? 0 : -1;
            }
            else {
                result = 1;
            }
        }

      
        if (!ascending) result = -result;
        return result;
    }
}
