package acme;

/**
 * This class contains the algorithm to sort tree nodes.
 */
public class TreeNodeComparator implements ImportTask, NodeComparator4 {

	private int sortColumn;
	private boolean ascending;
	private final CalendarTreeModel context;

	/* ---------------------------------------------------- TreeNodeComparator*/
	/**
	 * Constructs a TreeNodeComparator sorting on column 0, in ascending mode. 
	 */
	public TreeNodeComparator(CalendarTreeModel _context) {
		context = _context;
		sortColumn = 0;
		ascending = true;
	}

	/* -------------------------------------------------------------- compare*/
	/**
	 * Compares tree nodes with the current attributes of the comparator object.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		FilterableTreeNode node1 = (FilterableTreeNode) o1;
		NodeInfo2 obj1 = (NodeInfo2) node1.getUserObject();
		FilterableTreeNode node2 = (FilterableTreeNode) o2;
		NodeInfo2 obj2 = (NodeInfo2) node2.getUserObject();
		int result = 0;

		// Only the node column is sorted, by the text of the user object. Any other column
		// compares as equal, which keeps the existing order under a stable sort.
		if (sortColumn == context.getNodeColumn()) {
			result = obj1.toString().compareTo(obj2.toString());
		}
		// Negating turns the order around for descending mode. The result is never
		// Integer.MIN_VALUE, since String.compareTo returns a difference of chars or lengths.
		return ascending ? result : -result;
	}

}
