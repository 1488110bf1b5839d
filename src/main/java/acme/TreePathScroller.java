/*
 * Scrolls a tree to a path and selects it, then scrolls the enclosing view to the path's bounds.
 * When the path has no bounds, it shows an invalid-id error instead.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.tree.TreePath;

class TreePathScroller implements Runnable
{
    TreePath path;
    boolean silent;
    final ObjectTreeManager owner;

    public TreePathScroller(ObjectTreeManager treeManager, TreePath treePath, boolean isSilent)
    {
        super();
        owner = treeManager;
        path = treePath;
        silent = isSilent;
    }

    @Override
    public void run()
    {
        // isReady holds silent's value only while the tree scrolls and selects, and it is true
        // afterwards whatever silent was.
        AppSettings.isReady = silent;
        owner.treeView.getTree().scrollPathToVisible(path);
        owner.treeView.getTree().setSelectionPath(path);
        AppSettings.isReady = true;
        // JTree.getPathBounds returns null when the path is not displayed, for example under a
        // collapsed or absent parent, and that case leads to the error dialog.
        if (owner.treeView.getTree().getPathBounds(path) != null)
        {
            owner.treeView.scrollRectToVisible(owner.treeView.getTree().getPathBounds(path));
        } else
        {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[tree fact     ]  ", "tree path " + path + " invisible...");
            CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("error.title.Invalid_id"), AppSettings.localization.getTerm("error.content.Incorrect_id", "" + path), 0);
        }

    }
}
