/*
 * Orders tree nodes by calling compareTo on their user objects, swapping the operands when
 * ascending is false; each user object must implement Comparable or the cast fails.
 */
package acme;

public class TreeNodeComparator3 implements NodeComparator4 {
	private boolean ascending = true;

	@Override
	public int compare(Object o1, Object o2) {
		FilterableTreeNode n1 = (FilterableTreeNode) o1;
		FilterableTreeNode n2 = (FilterableTreeNode) o2;

		Comparable<Object> cObj1 = (Comparable<Object>) n1.getUserObject();
		Comparable<Object> cObj2 = (Comparable<Object>) n2.getUserObject();

		if (ascending) {
			return cObj1.compareTo((Object) cObj2);
		} else {
			return cObj2.compareTo((Object) cObj1);
		}
	}
}
