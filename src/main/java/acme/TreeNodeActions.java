/*
 * Contract for a view bound to a tree node, covering refresh, expand, collapse and select, and
 * exposing its node, label and description.
 */
package acme;

public interface TreeNodeActions {

	public void refreshView();
	
	public void expandNode();
	
	public void collapseNode();
	
	public void selectNode();
	
	public FilterableTreeNode getTreeTableNode();
	
	public String getLabel();
	
	public String getDescription();
	
	
}
