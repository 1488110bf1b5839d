/*
 * Orders tree nodes by the text their node data returns from toString, ascending unless the
 * ascending flag is cleared; any sort mode other than 0 treats every pair as equal.
 */
package acme;

public class NodeNameComparator implements ImportTask, NodeComparator4 {

   private int sortMode;
   
   private boolean ascending;
   
   public NodeNameComparator(FilterTreeModel model) {
      sortMode = 0;
      ascending = true;
   }
   
   // Compares its two nodes for order.
   @Override
   public int compare(Object o1, Object o2) {
      NodeInfo2 tnd1 = (NodeInfo2) ((FilterableTreeNode)o1).getUserObject();
      NodeInfo2 tnd2 = (NodeInfo2) ((FilterableTreeNode)o2).getUserObject();

      int result = 0;
      
      String value1 = tnd1.toString();
      String value2 = tnd2.toString();

      switch (sortMode) {
         case 0:
            result = value1.compareTo(value2);
            break;
         default:
            result = 0;
            break;
      }
      
      // Negating reverses the order: comparing "B" with "A" gives a positive result, which becomes
      // negative when descending.
      return (ascending ? result : -result);
   }
   

}
