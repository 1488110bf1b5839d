/*
 * Orders requirement tree nodes either by the owner's node column, comparing labels as text, or by
 * its count column, placing larger requirement counts first. Any other column compares as equal,
 * and the final sign flips for descending order.
 */
package acme;

public class ColumnSorter implements ImportTask, NodeComparator4
  {
    private int sortColumn;
    private boolean ascending;
    private final RequirementTreeModel owner;

    public ColumnSorter( RequirementTreeModel creator )
      {
        owner = creator;
        sortColumn = 0;
        ascending = true;
      }

    @Override
    public int compare( Object o1, Object o2 )
      {
        int result = 0;

        RequirementNode element1 = (RequirementNode) ((FilterableTreeNode) o1).getUserObject();
        RequirementNode element2 = (RequirementNode) ((FilterableTreeNode) o2).getUserObject();
        // compare these two elements, column by column
        if( sortColumn == owner.getNodeColumn() )
            result = element1.toString().compareTo( element2.toString() );
        else if( sortColumn == owner.getCountColumn() )
            result = ( element1.getNbRequirements() < element2.getNbRequirements() ) ? 1 : ( ( element1.getNbRequirements() == element2.getNbRequirements() ) ? 0 : -1 );

        // Counts 3 and 5 give 1, so the node with 5 comes first when ascending.
        return ascending ? result : -result;
      }
  }
