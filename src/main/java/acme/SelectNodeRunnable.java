package acme;

/**
 * The task used to select, on the event thread, the node of a tree that has the given key
 * (queued with invokeLater, or run through invokeAndWait when the caller waits for it).
 */
class SelectNodeRunnable implements Runnable {

    final ObjectTreeManager tree;
    final String key;
    final boolean notifySuccess;

    SelectNodeRunnable(ObjectTreeManager a_tree, String a_key, boolean a_notifySuccess) {
        tree = a_tree;
        key = a_key;
        notifySuccess = a_notifySuccess;
    }

    @Override
    public void run() {
        // Calls the immediate variant because, when this task runs, it is already on the event
        // thread.
        ThreadSafeTreeUtils.invokeNowSelectTreeNode(tree, key, notifySuccess);
    }
}
