package acme;

import javax.swing.tree.TreePath;

/**
 * The task used to select a path in a tree.
 */
class TreePathTask implements Runnable {

    ObjectTreeManager tree;
    TreePath path;

    /**
     * Simple constructor.
     */
    public TreePathTask(ObjectTreeManager a_tree, TreePath a_path) {
        tree = a_tree;
        path = a_path;
    }

    /**
     * Run method.
     */
    @Override
    public void run() {
        // Selection runs through invokeNowSelectTreePath, so the work is done when run() executes
        // and not queued again.
        ThreadSafeTreeUtils.invokeNowSelectTreePath(tree, path);
    }
}
