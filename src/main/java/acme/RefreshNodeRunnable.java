/*
 * Collapses every expanded branch under rootNode in the given JTree when run. collapseAll recurses
 * post-order, so children collapse before their parents. collapseNode wraps each collapsePath
 * between setStudioVisible(true) and setStudioVisible(false).
 */
package acme;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

    class RefreshNodeRunnable implements Runnable {
        JTree tree;
        FilterableTreeNode rootNode;

        public RefreshNodeRunnable(JTree tree, FilterableTreeNode rootNode) {
            super();
            this.tree = tree;
            this.rootNode = rootNode;
        }

        /**
         * Null and leaf nodes do nothing. For other nodes the children are handled first, then the
         * node itself, unless it has no parent. For root→A→B, with B holding a leaf, B collapses,
         * then A, and the root stays expanded.
         */
        public void collapseAll(FilterableTreeNode node) {
            if (node == null || node.isLeaf()) {
                // do nothing
            } else {
                Enumeration children = node.children();

                while (children.hasMoreElements()) {
                    collapseAll((FilterableTreeNode) children.nextElement());
                }
            }

            if (node != null && (!node.isLeaf()) && (node.getParent() != null)) {
                collapseNode(node);
            }

        }

        // collapses the path of the given node in the tree
        public boolean collapseNode(FilterableTreeNode node) {
            NodeInfo2 rootNodeObject = (NodeInfo2) node.getUserObject();

            // The flag is set true only for the duration of the collapsePath call and reset
            // afterwards; the method returns true every time.
            DatabaseSetup.setStudioVisible(true);

            tree.collapsePath(new TreePath(node.getPath()));

            DatabaseSetup.setStudioVisible(false);
            return true;
        }

        @Override
        public void run() {
            collapseAll(rootNode);
        }
    }
