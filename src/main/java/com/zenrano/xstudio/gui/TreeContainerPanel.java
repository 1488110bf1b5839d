/*
 * TreeSpecHost whose getTreeFactory returns its own requirement tree factory field instead of the
 * inherited one; setting columns or selected-node display does nothing, and showing only selected
 * nodes is always reported as off.
 */
package com.zenrano.xstudio.gui;

import acme.BugTrackerConnector;
import acme.RequirementTreeFactory;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;

import java.util.Vector;

public class TreeContainerPanel extends TreeContainer implements BugTrackerConnector, TreeSpecHost {

	protected RequirementTreeFactory factory;

	/**
	 * Overriding the getter means callers get factory, not the inherited treeFactory field, which
	 * this class leaves untouched.
	 */
	@Override
	public ObjectTreeManager getTreeFactory() {
		return factory;
	}

	@Override
	public void setSelectedColumns(Vector selectedColumns) {
		// Dummy
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean show) {
		// Dummy
	}

}
