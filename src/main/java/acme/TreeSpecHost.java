package acme;

import java.util.Vector;

/**
 * Host of a tree built by a ObjectTreeManager, controlling whether only selected nodes are shown and
 * which columns are selected.
 */
public interface TreeSpecHost
{
	public ObjectTreeManager getTreeFactory();

	public boolean getShowingOnlySelectedNodes();

	public void setShowingOnlySelectedNodes(boolean showingOrNot);

	public void setSelectedColumns(Vector v);
}
