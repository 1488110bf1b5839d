/*
 * Orders tree nodes by the text of their ProgressNodeData, ascending or descending.
 */
package acme;

public class NodeComparator2 implements ImportTask, NodeComparator4 {

    private int sortColumn;
    private boolean ascending;
	private final ColumnModel owner;

	public NodeComparator2(ColumnModel league)	{
		owner=league;
		sortColumn = 0;
		ascending = true;
    }

    /**
     * Nodes are compared by toString only when sortColumn equals the owner's tree column;
     * otherwise 0 is returned and every pair counts as equal. Both arguments must be
     * FilterableTreeNodes holding ProgressNodeData.
     */
    @Override
	public int compare (Object o1,Object o2)	{

        ProgressNodeData userObject1 = (ProgressNodeData) ((FilterableTreeNode) o1).getUserObject();
        ProgressNodeData userObject2 = (ProgressNodeData) ((FilterableTreeNode) o2).getUserObject();

        int result = 0;
        if(sortColumn== owner.getTreeColumn())
        {  result= userObject1.toString().compareTo(userObject2.toString());}


        if (!ascending) {
            result = -result;
        }
        return result;
    }



}
