/*
 * Compares two tree nodes holding TestNode objects by the column in sortColumn, which starts at 0
 * in ascending order. The name column sorts by toString order. Count columns put the larger count
 * first. The attributes, defects, actions and unmatched columns compare equal. The result is
 * negated when the order is descending.
 */
package acme;

public class NodeColumnComparator implements ImportTask, NodeComparator4 {

	private int sortColumn;
	
	private boolean ascending;

	private final TestTreeTableModel columns;

	public NodeColumnComparator(TestTreeTableModel columnModel) {
		this.columns = columnModel;
		this.sortColumn = 0;
		this.ascending = true;
	}

	@Override
	public int compare(Object nodeA, Object nodeB) {

		// Both arguments must be FilterableTreeNode objects wrapping a TestNode, or the casts
		// throw ClassCastException.
		final TestNode a = (TestNode) ((FilterableTreeNode) nodeA).getUserObject();
		final TestNode b = (TestNode) ((FilterableTreeNode) nodeB).getUserObject();

		int result = 0;

		if (sortColumn == columns.getNameColumn()) {
			
			result = a.toString().compareTo(b.toString());
				
		} else if (sortColumn == columns.getTestCountColumn()) {
			
			// Larger counts come first: if a has 5 tests and b has 3, the result is -1, so a sorts
			// before b in ascending order.
			result = (a.getNbTests() >= b.getNbTests()) ? (a.getNbTests() == b.getNbTests()) ? 0 : -1 : 1;
			
		} else if (sortColumn == columns.getTestcaseCountColumn()) {
			
			result = (a.getNbTestcases() >= b.getNbTestcases()) ? (a.getNbTestcases() == b.getNbTestcases()) ? 0 : -1 : 1;
			
		} else if (sortColumn == columns.getSuccessCountColumn()) {
			
			result = (a.getNbSuccess() >= b.getNbSuccess()) ? (a.getNbSuccess() == b.getNbSuccess()) ? 0 : -1 : 1;
			
		} else if (sortColumn == columns.getFailureCountColumn()) {
			
			result = (a.getNbFailure() >= b.getNbFailure()) ? (a.getNbFailure() == b.getNbFailure()) ? 0 : -1 : 1;
				
		} else if (sortColumn == columns.getAttributesColumn()) {
			
			result = 0;
				
		} else if (sortColumn == columns.getDefectsColumn()) {
			
			result = 0;
			
		} else if (sortColumn == columns.getUnknownColumn()) {
			
			result = (a.getNbUnknown() >= b.getNbUnknown()) ? (a.getNbUnknown() == b.getNbUnknown()) ? 0 : -1 : 1;
					
		} else if (sortColumn == columns.getActionsColumn()) {
			
			result = 0;
			
		} else {
			
			result = 0;
		}

		return (ascending) ? result : -result;
	}
}
