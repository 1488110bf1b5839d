/*
 * Declares the contract trees implement: access to their root panel and to vectors of child,
 * selected and edited nodes, plus refresh and clear operations.
 */
package acme;

import java.util.Vector;

/**
 * Defines mandatory behaviour for trees
 */
public interface TreeSource {
	public ResultsTabsPanel getRootNode();

	public Vector getChildren();
	public Vector getSelectedNodes();
	public Vector getEditedNodes();
	public void refresh();
	public void clear();
}
