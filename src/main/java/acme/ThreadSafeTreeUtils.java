/*
 * Routes tree selection, expansion and refresh requests onto the Swing event dispatch thread.
 * Key-based selection runs at once when already on that thread; otherwise it is queued with
 * invokeLater or, when wait is set, run with invokeAndWait so the caller blocks until it ends.
 * Path selection splits the same way but has no blocking option. Direct selections are bracketed
 * by DatabaseSetup.setStudioVisible(true) and (false), and expansion, refresh and node-object
 * selection are always queued, even from the event thread.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class ThreadSafeTreeUtils implements BugTrackerConnector {

	/**
	 * Thread safe utils to select/refresh tree object
	 * 
	 */

	public static void selectTreeNode(ObjectTreeManager tree, String key,
			boolean wait) {
		// notifySuccess is passed as true.
		selectTreeNodeOnThread(tree, key, wait, true);
	}

	public static void selectTreeNodeOnThread(ObjectTreeManager tree,
			String key, boolean wait, boolean notifySuccess) {
		// invokeAndWait throws an Error when called on the event dispatch thread, so this check
		// must come before the wait branch.
		if (SwingUtilities.isEventDispatchThread()) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel,
					true, "[thread utils  ]  ", "<Event Dispatch Thread>");
			invokeNowSelectTreeNode(tree, key, notifySuccess);
		} else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel,
					true, "[thread utils  ]  ", "<Standard Thread>");
			if (wait) {
				invokeAndWaitSelectTreeNode(tree, key, notifySuccess); // Block thread
			} else {
				invokeLaterSelectTreeNode(tree, key, notifySuccess);
			}
		}
	}

	static void invokeNowSelectTreeNode(ObjectTreeManager tree, String key,
			boolean notifySuccess) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "invokeNowSelectTreeNode node " + key
						+ " selection in tree " + tree.hashCode() + "...");

		DatabaseSetup.setStudioVisible(true);
		tree.selectKeyWithTrace(key, notifySuccess);
		FilterableTreeNode currentNode = (FilterableTreeNode) tree.getNodeIndex().get(key);

		// The right panel is refreshed only when the key is found in the tree's node index; an
		// unknown key skips it.
		if (currentNode != null) {
			TreeMouseHandler2.refreshRightPanel(tree, currentNode);
		}
		DatabaseSetup.setStudioVisible(false);
	}

	public static void invokeLaterSelectTreeNode(ObjectTreeManager tree,
			String key, boolean notifySuccess) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "invokeLaterSelectTreeNode node " + key
						+ " selection in tree " + tree.hashCode() + "...");
		// Returns before the selection runs, so the tree may not yet show the key when the caller
		// continues.
		SwingUtilities.invokeLater(new SelectNodeRunnable(tree, key,
				notifySuccess));
	}

	public static void invokeAndWaitSelectTreeNode(ObjectTreeManager tree,
			String key, boolean notifySuccess) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "invokeAndWaitSelectTreeNode node " + key
						+ " selection in tree " + tree.hashCode() + "...");
		try {
			// Failures inside the selection and interrupts while waiting are traced at level 1 and
			// not rethrown to the caller.
			SwingUtilities.invokeAndWait(new SelectNodeRunnable(tree, key, notifySuccess));
		} catch (InvocationTargetException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
					"[thread utils  ]  ",
					"InvokeAnWait - InvocationTargetException: " + e.toString());
		} catch (InterruptedException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
					"[thread utils  ]  ",
					"InvokeAnWait - InterruptedException: " + e.toString());
		}

	}

	/**
	 * Selects by node object instead of key and is always queued, even on the event thread.
	 */
	public static void invokeLaterSelectNode(ObjectTreeManager tree,
			FilterableTreeNode node, boolean notifySuccess) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "invokeLaterSelectTreeNode node " + node
						+ " selection in tree " + tree + "...");
		SwingUtilities.invokeLater(new SelectNodeObjRunnable(tree, node,
				notifySuccess));
	}

	/**
	 * Thread safe utils to select/refresh tree TreePath
	 * 
	 */

	public static void selectTreePath(ObjectTreeManager tree, TreePath path) {
		if (SwingUtilities.isEventDispatchThread()) {
			invokeNowSelectTreePath(tree, path);
		} else {
			invokeLaterSelectTreePath(tree, path);
		}
	}

	public static void invokeNowSelectTreePath(ObjectTreeManager tree,
			TreePath path) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "invokeNowSelectTreePath path " + path
						+ " selection in tree " + tree + "...");
		DatabaseSetup.setStudioVisible(true);
		tree.selectPath(path, false);
		DatabaseSetup.setStudioVisible(false);
	}

	public static void invokeLaterSelectTreePath(ObjectTreeManager tree,
			TreePath path) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "invokeLaterSelectTreePath path " + path
						+ " selection in tree " + tree + "...");
		SwingUtilities.invokeLater(new TreePathTask(tree, path));
	}

	/**
	 * Thread safe utils to select/refresh JTree object
	 * 
	 */

	public static void expandTreeNode(JTree tree, FilterableTreeNode node) {
		expandTreeNodeWithChildren(tree, node, null);
	}

	public static void expandTreeNodeWithChildren(JTree tree,
			FilterableTreeNode node, Vector objects) {
		// objects may be null, as expandTreeNode passes it.
		SwingUtilities.invokeLater(new ExpandNodeRunnable(tree, node, objects));
	}

	public static void refreshTreeNode(JTree tree, FilterableTreeNode node) {
		// Queued like expansion, so a refresh requested after an expansion from the same thread
		// runs after it.
		SwingUtilities.invokeLater(new RefreshNodeRunnable(tree, node));
	}

}
