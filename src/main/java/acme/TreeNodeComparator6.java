package acme;

/**
 * Used for sorting elements in the tree view
 *
 */
public class TreeNodeComparator6 implements ImportTask, NodeComparator4
{
	private int sortColumn;
    private boolean ascending;
	private final ColumnIds columns;

	public TreeNodeComparator6(ColumnIds _columns)
	{
		columns = _columns;
		// first column, ascending order by default is a typical expected behavior
		sortColumn = 0;
		ascending = true;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// Columns other than the node and count columns leave result at 0, so they never reorder
		// nodes. Both arguments must be FilterableTreeNode objects holding a ReportNode, or the
		// casts throw.
		int result = 0;
		ReportNode node1 = (ReportNode)((FilterableTreeNode)o1).getUserObject();
		ReportNode node2 = (ReportNode)((FilterableTreeNode)o2).getUserObject();
		
		// Ascending order on the count column puts larger counts first: counts 5 and 2 give -1.
		if(sortColumn == columns.getNodeColumn())
		{
			// tree node labels column
			result = node1.toString().compareTo(node2.toString());
		}
		else if(sortColumn == columns.getCountColumn())
		{
			// number of requests column
			result =
				node1.getNbSqlReports() >= node2.getNbSqlReports()?
						node1.getNbSqlReports() == node2.getNbSqlReports()?0:-1
						:1;
		}
		// Negating 0 keeps ties equal in descending order.
		return ascending?result: -result;
    }	
}
