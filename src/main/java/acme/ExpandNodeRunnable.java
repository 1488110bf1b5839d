/*
 * Walks a tree model depth-first from root and expands each non-leaf node in the JTree. A node
 * whose type is listed in collapseTypes is collapsed instead, and its children are not visited.
 * Each expand or collapse is bracketed by setStudioVisible(true) and setStudioVisible(false). As a
 * Runnable it can be queued, for example onto the Swing event thread.
 */
package acme;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
	 * Expands/collapses tree levels.
	 */
  class ExpandNodeRunnable implements Runnable {
		JTree tree;
		FilterableTreeNode root;
		Vector collapseTypes;

		public ExpandNodeRunnable(JTree tree, FilterableTreeNode root, Vector collapseTypes) {
			this.tree = tree;
			this.root = root;
			this.collapseTypes = collapseTypes;
		}

		public void expandChildren(FilterableTreeNode parent) {
			boolean expandChildren = false;

			// Null and leaf nodes stop the walk here without touching the JTree.
			if ((parent != null) && (!parent.isLeaf())) {
				expandChildren = expandOrCollapse(parent);
			}

			if (expandChildren) {
				Enumeration children = parent.children();
				while (children.hasMoreElements()) {
					FilterableTreeNode child = (FilterableTreeNode) children.nextElement();
					expandChildren(child);
				}
			}
		}

		/**
		 * The return value tells expandChildren whether to descend: false after a collapse, true
		 * after an expand. A null collapseTypes expands every node reached.
		 */
		public boolean expandOrCollapse(FilterableTreeNode parent) {
			NodeInfo2 treeNodeDesc = (NodeInfo2) parent.getUserObject();

			if (collapseTypes != null) {
				// contains uses equals, so the vector must hold objects of the same class and
				// value as getType returns.
				if (collapseTypes.contains(treeNodeDesc.getType())) {
					DatabaseSetup.setStudioVisible(true);
					tree.collapsePath(new TreePath(parent.getPath()));
					DatabaseSetup.setStudioVisible(false);
					return false;
				} else {
					DatabaseSetup.setStudioVisible(true);
					tree.expandPath(new TreePath(parent.getPath()));
					DatabaseSetup.setStudioVisible(false);
					return true;
				}
			} else {
				DatabaseSetup.setStudioVisible(true);
				tree.expandPath(new TreePath(parent.getPath()));
				DatabaseSetup.setStudioVisible(false);
				return true;
			}
		}

		@Override
		public void run() {
			expandChildren(root);
		}
	}
