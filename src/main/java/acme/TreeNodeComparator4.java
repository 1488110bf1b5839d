/*
 * Comparator for FilterableTreeNodes that hold DocumentNodeData. The node column sorts by toString
 * text, the id column sorts by document count with larger counts first, and any other column
 * treats all nodes as equal. Setting ascending to false reverses the result.
 */
package acme;

/**
 * This class represents a specific comparison type for tree nodes
 *
 */
public class TreeNodeComparator4 implements ImportTask, NodeComparator4 {

  private  int sortColumn;
  private  boolean ascending;
  private final DocumentTreeModel columnIds;

  public TreeNodeComparator4(DocumentTreeModel columnIds) {
     this.columnIds = columnIds; 
     sortColumn = 0;
     ascending = true;
  }

  @Override
  public int compare(Object o1, Object o2) {
     DocumentNodeData treeNodeData1 = (DocumentNodeData)((FilterableTreeNode)o1).getUserObject();
     DocumentNodeData treeNodeData2 = (DocumentNodeData)((FilterableTreeNode)o2).getUserObject();

     int result = 0;
     
     if (sortColumn == columnIds.getNodeColumnIndex()){
       result = treeNodeData1.toString().compareTo(treeNodeData2.toString());
     }
     else if (sortColumn == columnIds.getIdColumnIndex()){
    	 final int totalDocuments1 = treeNodeData1.getNbDocuments();
    	 final int totalDocuments2 = treeNodeData2.getNbDocuments();
    	 
    	 // For example, 5 documents against 2 gives -1, so the node with more documents sorts
    	 // first; with ascending false the result becomes 1.
    	 if(totalDocuments1 < totalDocuments2){
    		 result = 1;
    	 } else if(totalDocuments1 == totalDocuments2){
    		 result = 0;
    	 } else {//totalDocuments1 > totalDocuments2 seems like the only possible case
    		 result = -1;
    	 }
     }
     return ascending ? result : -result;
  }

}
