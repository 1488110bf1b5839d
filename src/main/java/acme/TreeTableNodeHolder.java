package acme;

/**
 * Anything that holds a tree table node.
 */
public interface TreeTableNodeHolder {

	public FilterableTreeNode getTreeTableNode();
}
