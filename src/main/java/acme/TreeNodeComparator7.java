package acme;

/* Sorts the tree table rows by the string value of their user object.
 * */
public class TreeNodeComparator7 
						implements ImportTask,
						NodeComparator4
						 {
	//sort details
	private int sortColumn;
	/**
	 * Flips the sign of the result in compare.
	 */
	private boolean ascending;
	private final RightsTreeTableModel table;

	/**
	 * Constructor.
	 * 
	 * @param table
	 */
	public TreeNodeComparator7(RightsTreeTableModel table){

		this.table = table;

		// Initially, sorted on column 0 ascending
		sortColumn = 0;
		ascending  = true;
	}


	/* (non-Javadoc)
	 * @see acme.NodeComparator4#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object node1, Object node2) {

		ActionRule data1 = 	(ActionRule)((FilterableTreeNode)node1).getUserObject();
		ActionRule data2 =  (ActionRule)((FilterableTreeNode)node2).getUserObject();

		// Stays 0 unless the sort column is the object column, so every pair compares equal.
		int retval = 0;

			//compare names
			if(table.getObjectColumn() == sortColumn){
				// Case-sensitive String.compareTo on each rule's toString.
				retval = data1.toString().compareTo(data2.toString());
			}

		//reversed when descending
		return ascending ? retval : -retval;
	}
}
