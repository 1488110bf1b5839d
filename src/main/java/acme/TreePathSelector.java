package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Selects a path in the tree of a tree manager and scrolls it into view; queued on the Swing event
 * thread by ObjectTreeManager.selectPath. The selection is traced only when asked for.
 */
class TreePathSelector implements Runnable {

    private final ObjectTreeManager treeManager;
    private final TreePath path;
    private final boolean sendTrace;

    public TreePathSelector(ObjectTreeManager treeManager, TreePath path, boolean sendTrace) {
        this.treeManager = treeManager;
        this.path = path;
        this.sendTrace = sendTrace;
    }

    @Override
    public void run() {
        if (sendTrace) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "selecting path " + path + "...");
        }
        JTree tree = treeManager.getTreeView().getTree();
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }
}
