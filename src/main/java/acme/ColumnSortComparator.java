/*
 * Orders tree nodes by the SutNodeData of each FilterableTreeNode. The name column compares
 * display strings, the extra column compares SUT counts, and any other column treats nodes as
 * equal.
 */
package acme;

public class ColumnSortComparator implements ImportTask, NodeComparator4 {

	private int sortColumn;
	private boolean ascending;

	private final SutTreeTableModel sortKeys;

	public ColumnSortComparator(SutTreeTableModel keys) {
		sortKeys = keys;
		sortColumn = 0;
		ascending = true;
	}

	@Override
	public int compare(Object one, Object other) {
		SutNodeData userObject1 = (SutNodeData)((FilterableTreeNode) one).getUserObject();
		SutNodeData userObject2 = (SutNodeData)((FilterableTreeNode) other).getUserObject();
		int result = 0;

		if (sortColumn == sortKeys.getNameColumn()) { // SUT list
			result = userObject1.toString().compareTo(userObject2.toString());
		}
		else if (sortColumn == sortKeys.getExtraColumn()) { // nr of tests displayed for this SUT
			final int testCount1 = userObject1.getNbSuts();
			final int testCount2 = userObject2.getNbSuts();
			// Larger counts come first when ascending; the sign flip below reverses that.
			if(testCount1 < testCount2) {result = 1;}
			else if(testCount1 == testCount2) {result = 0;}
			else {result = -1;} // if testCount1 > testCount2
		}

		return ascending ? result : -result;
	}

}
