/*
 * Plain holder that exposes a protected tree factory field through a getter that subclasses may
 * override.
 */
package com.zenrano.xstudio.gui;

import acme.ObjectTreeManager;

public class TreeContainer {

	protected ObjectTreeManager treeFactory;

	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}

}
