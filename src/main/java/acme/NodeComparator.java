/*
 * Orders FilterableTreeNodes by the AssetElement each one holds. The node column sorts by string
 * form and the count column sorts by count. The result is negated when ascending is false.
 */
package acme;

public class NodeComparator implements ImportTask, NodeComparator4
{

  private int sortColumn;
  private boolean ascending;
  private final AssetTreeColumns columnRegistry;

  public NodeComparator(AssetTreeColumns columnRegistry)
  {
    this.columnRegistry = columnRegistry;
    sortColumn = 0;
    ascending = true;
  }

  @Override
  public int compare(Object o1, Object o2)
  {
    FilterableTreeNode n1 = (FilterableTreeNode) o1;
    FilterableTreeNode n2 = (FilterableTreeNode) o2;
    AssetElement tn1 = (AssetElement) n1.getUserObject();
    AssetElement tn2 = (AssetElement) n2.getUserObject();

    // For any other sort column the result stays 0, so all nodes compare equal.
    int result = 0;
    if(sortColumn == this.columnRegistry.getNodeColumn())
    {
      result = tn1.toString().compareTo(tn2.toString());
    }
    else if(sortColumn == this.columnRegistry.getCountColumn())
    {
      // Larger counts sort first. Counts 5 and 3 give -1, 3 and 5 give 1, and equal counts give 0.
      result = tn1.getCount() >= tn2.getCount() ? (tn1.getCount() == tn2.getCount() ? 0 : -1) : 1;
    }
    
    return (ascending) ? result : -result;
  }

}
