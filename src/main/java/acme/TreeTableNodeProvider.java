package acme;

/** This interface allows classes to provide a treetable node. */
public interface TreeTableNodeProvider {
   /** Returns the node associated with this class. */
   FilterableTreeNode getTreeTableNode();
   
} // TreeTableNodeProvider
