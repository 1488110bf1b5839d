package com.zenrano.xstudio.gui;

import acme.TreeFactory;

/**
 * Holds no factory until a subclass assigns one, so getTreeFactory can return null.
 */
public class TreeContainer {

	protected TreeFactory treeFactory;

	public TreeFactory getTreeFactory() {
		return treeFactory;
	}

}
