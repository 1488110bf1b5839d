package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.IconDialog;
import com.zenrano.xstudio.gui.UndoRedoListener;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.AbstractDocument;
import javax.swing.tree.TreePath;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

// Static actions of the main window: starts the category and defect statistics threads, handles
// undo and redo on text editors, expands and selects tree nodes, and resolves toolbar item keys
// into selections.
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread {
    private static IconDialog runSqlReportWindow;

    private static IconDialog schemaUpdateFrame;

    private static IconDialog dataImportFrame;

    /**
     * The progress monitor.
     */
    protected static ProgressMonitor progressMonitor;

    protected static NodeFilterJob pdfReport;

    /**
     * The timer.
     */
    protected static Timer filterTimer;

    protected static CThread workerThread;

    protected static Timer refreshTimer;

    private static Hashtable cacheFive = new Hashtable();

    /**
     * Counts the work units for categories, defect folders and steps first, so the progress
     * monitor is sized before the worker starts.
     */
    public static void startCategoryStats() {
		// prepare the thread GUI and start it
		NodeList categoryObjList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getConfigService().getCategoriesXml()).getFirstChild(), "category");
		int catCount = categoryObjList.getLength(); // monitor progress for categories
		int allFoldersCount = 0; // monitor progress for defects
		Vector foldersForProdsL = new Vector();
		int fLen;

		// Both statistics methods bound their loops by nbConnectors and read one selectedColumns
		// entry per connector. Values that match no case add nothing.
		for (int index = 0; index < AppSettings.bugTrackingConfigBackup.nbConnectors; index++) {
			switch (AppSettings.selectedColumns[index]) {
			case 1:
				foldersForProdsL.add("0");
				// Each connector adds one progress unit per defect status for every entry
				// collected so far, including earlier connectors. For example, with 3 statuses a
				// first connector of type 1 adds 3 * 1 = 3.
				allFoldersCount += ImportTask.DEFECT_STATUSES.length*foldersForProdsL.size();
				break;
			case 10:
			case 13:
			case 11:
			case 12:
			case 6:
			case 3:
			case 4:
			case 5:
			case 7:
			case 9:
			case 8:
			case 14:
			case 16:
			case 15:
				Document xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getExtra(index).getProjectsXml());
				NodeList foldersForTestsO = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "//project");
				for (int i = 0; i < foldersForTestsO.getLength(); i++)
					foldersForProdsL.add(foldersForTestsO.item(i).getAttributes().getNamedItem("name").getNodeValue());
				// The cumulative list size plus one is multiplied by the status count. For
				// example, after one type-1 connector and 2 project names the list holds 3, so
				// fLen = 4 and 3 statuses add 12.
				fLen = foldersForProdsL.size() + 1;
				allFoldersCount += ImportTask.DEFECT_STATUSES.length*fLen;
				break;
			}
		}

		int stepOff = 0;
		ServiceRegistry.getReportService().reload();
		Enumeration nodeEnum;
		FilterableTreeNode stepNode;
		SutNodeData stepNodeData;
		Vector allStepsL = new Vector();
		int allStepsCount;

		// Kept ahead of the scan below, which reads getNbSuts from each step node.
		SutTreePanel.propagateStatsStatic(AppSettings.stepModel);

		nodeEnum = AppSettings.getStepIndex().elements();
		while (nodeEnum.hasMoreElements()) {
			stepNode = (FilterableTreeNode) nodeEnum.nextElement();
			stepNodeData = (SutNodeData)stepNode.getUserObject();
			// Only steps with at least one SUT are counted and handed to the thread, one progress
			// unit each.
			if (stepNodeData.getNbSuts() > 0) {
				allStepsL.add(new Integer(stepNodeData.getId()));
				stepOff++;
			}
		}
		// The monitor maximum is the sum of the three sources. For example, 4 categories, 15
		// defect units and 2 steps give 21.
		allStepsCount = catCount + allFoldersCount + stepOff;

		final ProgressMonitor progMon = new ProgressMonitor(null, null, "", 0, allStepsCount);
		progMon.setMillisToDecideToPopup(0); // show dlg right away
		progMon.setMillisToPopup(0); // show dlg right away

		// objects required by the thread
        CThreadState tst = new CThreadState("UPDATE STATISTICS CAT", (short) 1);
		// An empty map stands in for the per-connector folder ids that collectStats supplies.
		StatisticsThread loadGen = new StatisticsThread(tst, categoryObjList, foldersForProdsL, new HashMap(), allStepsL);

		// start the GUI updater, then start the worker
		final Timer timer = new Timer(200, null);
		// The updater runs on the event thread every 200 ms and receives the timer itself.
		timer.addActionListener(new ThreadProgressUpdater(timer, progMon, loadGen, tst));
		// The state is set and notified while holding tst's monitor, because Object.notify throws
		// IllegalMonitorStateException without it. It also happens before loadGen.start(), so the
		// worker never sees the earlier state.
		synchronized (tst) {
			tst.setState((short) 2);
			tst.notify();
		}
		loadGen.start();
		timer.start();
	}
	
	/**
	 * Starts the statistics thread without a progress dialog. Unlike startCategoryStats, it passes
	 * the project ids of each connector.
	 */
	public static void collectStats() {
		// Registered listeners are cleared before any statistics are prepared.
		ApiServlet.activeListeners.removeAllElements();

		System.out.println("\n");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- preparation for categorie's stats...");
		NodeList cats = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getConfigService().getCategoriesXml()).getFirstChild(), "category");

		System.out.println("\n");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- preparation for defect's stats (XStudio)...");
		Vector<String> foldersForProdsL = new Vector<String>();

		for (int j = 0; j < AppSettings.bugTrackingConfigBackup.nbConnectors; j++) {
			switch (AppSettings.selectedColumns[j]) {
			case 1:
				foldersForProdsL.add("0");
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 15:
			case 16:
				Document xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getExtra(j).getProjectsXml());
				NodeList foldersForTestsO = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "//project");
				for (int i = 0; i < foldersForTestsO.getLength(); i++) {
					foldersForProdsL.add(foldersForTestsO.item(i).getAttributes().getNamedItem("name").getNodeValue());
				}
				break;
			}
		}
		
		System.out.println("\n");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- preparation for defect's stats (XStudio.web)...");
		HashMap descendantFolderIdsHashmap = new HashMap();
		HashMap<Integer, ArrayList<Integer>> connectorFolderIdsHashmap = new HashMap<Integer, ArrayList<Integer>>();
		ArrayList<Integer> folderIds = new ArrayList<Integer>();

		for (int j = 0; j < AppSettings.bugTrackingConfigBackup.nbConnectors; j++) {
			// A fresh list per connector keeps entries apart. Connector types that match no case
			// still get an empty list at put.
			folderIds = new ArrayList<Integer>();
			System.out.println("- - - - - CONNECTOR: " + ReportFieldUtils.connectorTypeName(j));
			switch (AppSettings.selectedColumns[j]) {
			case 1:
				descendantFolderIdsHashmap = ServiceRegistry.getSyncService().getDescendantFolderIds();
				// If the map has no entry for key 7, the add below throws NullPointerException
				// outside any catch, and the whole method stops. The list read here is modified in
				// place.
				folderIds = (ArrayList<Integer>) descendantFolderIdsHashmap.get(7);
				folderIds.add(new Integer(7));
				break;
			case 10:
			case 13:
			case 11:
			case 6:
			case 3:
			case 4:
			case 5:
			case 7:
			case 9:
			case 8:
			case 16:
			case 15:
			case 12:
			// A missing id attribute or a non-numeric id is printed. The connector keeps the ids
			// parsed before the failure.
			try {
				Document xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getExtra(j).getProjectsXml());
				NodeList foldersForTestsO = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "//project");
				for (int i = 0; i < foldersForTestsO.getLength(); i++) {
					folderIds.add(Integer.parseInt(foldersForTestsO.item(i).getAttributes().getNamedItem("id").getNodeValue()));
				}
			} catch (Exception e) { e.printStackTrace(); }
			break;
			}
			// Every connector index gets an entry, keyed by its position in selectedColumns.
			connectorFolderIdsHashmap.put(j, folderIds);
		}
		
		// Only the map from the last type-1 connector remains here.
		System.out.println("**** descendantFolderIdsHashmap = " + descendantFolderIdsHashmap);
		System.out.println("**** connectorFolderIdsHashmap = " + connectorFolderIdsHashmap);

		System.out.println("\n");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- preparation for sut's stats...");

		// Unlike startCategoryStats, every SUT id is passed here, with no filter on getNbSuts.
		Vector allStepsL = CConversionUtils.xmlObjectsToIntegerVector(ServiceRegistry.getConfigService().getSutsXml(), "id");
		System.out.println("- - - - sutIds = " + allStepsL);
		// With a null thread state no progress monitor or timer follows, and this method returns
		// while the thread is still running.
		StatisticsThread loadGen = new StatisticsThread(null, cats, foldersForProdsL, connectorFolderIdsHashmap, allStepsL);
		loadGen.start();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- returning from CActions's thread starts...");
	}

	/**
	 * Invokes undo command depending on where the focus is.
	 */
	public static void undo(Object ofTheEditorWhereToCallUndo) {
		// Arguments of any other type are ignored.
		if (ofTheEditorWhereToCallUndo instanceof PseudoHtmlEditor) {
			((PseudoHtmlEditor)ofTheEditorWhereToCallUndo).getUndoHandler().undo();
		} else if (ofTheEditorWhereToCallUndo instanceof StepEditorPanel) {
			StepEditorPanel theEApp = (StepEditorPanel)ofTheEditorWhereToCallUndo;
			AbstractDocument theDoc = (AbstractDocument)theEApp.getFocusedPane().getDocument();
			try {
				// Only the first undoable edit listener is used. No listener or one of another
				// class ends in the catch, and nothing is undone.
				UndoRedoListener theUEL = (UndoRedoListener)theDoc.getUndoableEditListeners()[0];
				theUEL.undo();
			} catch (Exception e) {
				System.err.println("no undoableEditListener detected!");
			}
		}
	}

	/**
	 * Invokes redo command depending on where the focus is.
	 */
	public static void redo(Object ofTheEditorWhereToCallUndo) {
		if (ofTheEditorWhereToCallUndo instanceof PseudoHtmlEditor) {
			((PseudoHtmlEditor)ofTheEditorWhereToCallUndo).getUndoHandler().redo();
		} else if (ofTheEditorWhereToCallUndo instanceof StepEditorPanel) {
			StepEditorPanel theEApp = (StepEditorPanel)ofTheEditorWhereToCallUndo;
			AbstractDocument theDoc = (AbstractDocument)theEApp.getFocusedPane().getDocument();
			try {
				// Same rule as undo: the first listener must be an UndoRedoListener, or the redo
				// is skipped with a message.
				UndoRedoListener theUEL = (UndoRedoListener)theDoc.getUndoableEditListeners()[0];
				theUEL.redo();
			} catch (Exception e) {
				System.err.println("no undoableEditListener detected!");
			}
		}
	}

	/**
	 * @return the cache
	 */
	public static Hashtable getCache() { return cacheFive; }

	/**
	 * expand the given node and select it
	 *
	 * @param theTree
	 * @param node
	 */
	public static void expandTreeNode(ObjectTreeManager theTree, FilterableTreeNode node) { expandTreeNode(theTree, node, true); }

	/**
	 * expand the given node and possibly permanent selecting it
	 *
	 * @param tree ObjectTreeManager
	 * @param node FilterableTreeNode
	 * @param select boolean
	 */
	public static void expandTreeNode(ObjectTreeManager tree, FilterableTreeNode node, boolean select) {
		TreePath path = new TreePath(node.getPath());
		boolean kbSelectHere = select;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "expanding tree node \""+path+"\"...");

		// Only the ancestors are expanded, so the node itself stays collapsed and is just made
		// visible.
		tree.expandPathWithParents(path.getParentPath());

		Rectangle nodeRect = tree.getTreeView().getTree().getPathBounds(path);
		// JTree.getPathBounds returns null when the path is not showing. In that case nothing is
		// selected or clicked and the failure is only traced.
		if (nodeRect != null) {
			// Queued on the event thread, so it runs after this method has selected the path and
			// sent the press.
			SwingUtilities.invokeLater(new NodeActionTask(node, tree, kbSelectHere));

			tree.getTreeView().getTree().setSelectionPath(path);

			int tweak = 0;
			// The press lands at the centre of the row. For example, bounds x=20, y=36, w=80, h=18
			// give (60, 45). tweak is 0, so no offset is added.
			int x = nodeRect.x + nodeRect.width / 2;
			int y = nodeRect.y + nodeRect.height / 2 + tweak;

			// The event's source is the tree view, but the coordinates come from the inner JTree's
			// bounds.
			MouseEvent me = new MouseEvent(tree.getTreeView(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, x, y, 1, false);

			MouseListener[] mla = tree.getTreeView().getMouseListeners();
			// The press is handed straight to each listener instead of being posted to the event
			// queue, so the listeners run synchronously here.
			for (int i = 0; i < mla.length; i++) mla[i].mousePressed(me);
		} else {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[srch tree list]  ", "cannot find bounds of the node to select !!!");
		}
	}

	/**
	 * selects the object with the given unique id and traces the selection change
	 *
	 * @param theId needed to select the object
	 */
	public static void selectItem(String theId) { selectItem(theId, true); }

	/**
	 * selects the object
	 *
	 * @param theId needed to select the object
	 * @param traceSelectioChange boolean true if we want to trace the selection change
	 */
	public static void selectItem(String theId, boolean traceSelectioChange) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[toolbar       ]  ", "forced display of " + theId + " (traceChange="+traceSelectioChange+")");

		Object theObject = null;
		String theId_cropped = "";

		try{
			// Every prefix ends with "_", so no key matches two branches and the order of these
			// tests carries no meaning. For example, "SC_7" fails startsWith("S_") and "TC_7"
			// fails startsWith("T_").
			if (theId.startsWith("SU_")) {
				// "SU_42" crops to "42", so the node id is uniqueIdFor(11, 42). A non-numeric
				// remainder throws NumberFormatException, and the catch below reports it as an
				// invalid id.
				theId_cropped = theId.substring("SU_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 11, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 2, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("CM_")) {
				theId_cropped = theId.substring("CM_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 13, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 2, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("R_")) {
				theId_cropped = theId.substring("R_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 4, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 4, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("S_")) {
				theId_cropped = theId.substring("S_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 5, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 5, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("CT_")) {
				theId_cropped = theId.substring("CT_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 2, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 7, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("T_")) {
				theId_cropped = theId.substring("T_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 6, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 7, false, theUid, traceSelectioChange);

				FilterableTreeNode theTN2Refresh = (FilterableTreeNode) AppSettings.toolbarPanel.getTestTreePanel().getTreeFactory().getNodeIndex().get(theUid);
				if (theTN2Refresh != null) {
					AppSettings.toolbarPanel.getTestTreePanel().getTreeFactory().onNodeChanged(theTN2Refresh);
				}
			} else if (theId.startsWith("TC_")) {
				// Here the cropped value is a test case id. The owning test's id is read from the
				// returned XML, so two unique ids are built: the test in the main tree and the
				// test case in the detail tree.
				theId_cropped = theId.substring("TC_".length(), theId.length());
				String theXMLToRead = ServiceRegistry.getConfigService().getTestcaseXml(theId_cropped);
				Document xmlDoc = CXmlDocumentFactory.createXMLDoc(theXMLToRead);
				int theTestId = CXmlDocumentFactory.getNodeIntegerValueFromXPath(xmlDoc.getFirstChild(), "object/@id");

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[toolbar       ]  ", "forced display of test " + theTestId);

				String theXTUID = TreeNode2.uniqueIdFor((short) 6, theTestId);
				String theXRTRUID = TreeNode2.uniqueIdFor((short) 7, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 7, false, theXTUID, traceSelectioChange);

				FilterableTreeNode theTN2Refresh = (FilterableTreeNode) AppSettings.toolbarPanel.getTestTreePanel().getTreeFactory().getNodeIndex().get(theXTUID);
				if (theTN2Refresh != null) {
					AppSettings.toolbarPanel.getTestTreePanel().getTreeFactory().onNodeChanged(theTN2Refresh);

					// select the matching entry in the detail panel
					TestTreeFactory theFact = (TestTreeFactory) AppSettings.toolbarPanel.getTestTreePanel().getTreeFactory();
					// The detail entry is selected only when both the test node and the detail
					// node are indexed. Otherwise only the test is shown.
					theTN2Refresh = (FilterableTreeNode) theFact.getDetailNodeIndex().get(theXRTRUID);
					if (theTN2Refresh != null) {
						ThreadSafeTreeUtils.selectTreeNode(theFact.getDetailPanel().getTreeFactory(), theXRTRUID, false, traceSelectioChange);
					}
				}
			} else if (theId.startsWith("C_")) {
				theId_cropped = theId.substring("C_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 8, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 8, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("SC_")) {
				theId_cropped = theId.substring("SC_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 25, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 8, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("US_")) {
				theId_cropped = theId.substring("US_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 12, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 1, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("UG_")) {
				theId_cropped = theId.substring("UG_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 33, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 1, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("DO_")) {
				theId_cropped = theId.substring("DO_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 30, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 10, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("AG_")) {
				theId_cropped = theId.substring("AG_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 24, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 3, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("ES_")) {
				theId_cropped = theId.substring("ES_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 35, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 8, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("CS_")) {
				theId_cropped = theId.substring("CS_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 9, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 8, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("D_")) {
				theId_cropped = theId.substring("D_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 10, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 9, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("PR_")) {
				theId_cropped = theId.substring("PR_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 26, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 6, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("SP_")) {
				theId_cropped = theId.substring("SP_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 28, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 6, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("TA_")) {
				theId_cropped = theId.substring("TA_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 27, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 6, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("SR_")) {
				theId_cropped = theId.substring("SR_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 34, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 11, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("A_")) {
				theId_cropped = theId.substring("A_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 37, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 12, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("RT_")) {
				theId_cropped = theId.substring("RT_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 38, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 12, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("RS_")) {
				theId_cropped = theId.substring("RS_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 39, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 12, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("RC_")) {
				theId_cropped = theId.substring("RC_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 40, Integer.parseInt(theId_cropped));
				AppSettings.toolbarPanel.displayNode((short) 12, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("FL_")) { // folder
				theId_cropped = theId.substring("FL_".length(), theId.length());
				String theUid = TreeNode2.uniqueIdFor((short) 3, Integer.parseInt(theId_cropped));
				// The tree to display is looked up per folder instead of being fixed by the
				// prefix.
				short theFactoryTypeId = ServiceRegistry.getReportService().getFolderTreeType(theId_cropped);
				AppSettings.toolbarPanel.displayNode(theFactoryTypeId, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("Z_")) {
				theId_cropped = theId.substring("Z_".length(), theId.length());
				// "Z_4" selects the root of tree type 4, whose unique id is rootIdPrefix(1)
				// followed by 4. Values outside 1..12 match no case and do nothing, without an
				// error. A non-numeric suffix goes to the catch below.
				short theTreeType = Short.parseShort(theId_cropped);

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[toolbar       ]  ", "forced display of root - tree type " + AgentUtils.getObjectTypeName(theTreeType));
				// the root node's unique id is the root prefix followed by the tree type
				switch(theTreeType) {
				case 1:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+1, traceSelectioChange);
					break;
				case 2:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+2, traceSelectioChange);
					break;
				case 3:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+3, traceSelectioChange);
					break;
				case 4:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+4, traceSelectioChange);
					break;
				case 5:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+5, traceSelectioChange);
					break;
				case 6:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+6, traceSelectioChange);
					break;
				case 7:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+7, traceSelectioChange);
					break;
				case 8:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+8, traceSelectioChange);
					break;
				case 9:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+9, traceSelectioChange);
					break;
				case 10:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+10, traceSelectioChange);
					break;
				case 11:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+11, traceSelectioChange);
					break;
				case 12:
					AppSettings.toolbarPanel.displayNode(theTreeType, false, TreeNode2.rootIdPrefix((short) 1)+12, traceSelectioChange);
					break;
				}
			} else {
				FilterableTreeNode requiredNode;
				Enumeration enumBug;
				
				// The defect search runs only when the first selected column is 10 or 6. The
				// requirement search below tests visibleColumns instead. Keys are compared
				// case-insensitively against getExternalKey, the first match wins, and the tab is
				// switched before its node is selected.
				if (AppSettings.selectedColumns[0] == 10 || AppSettings.selectedColumns[0] == 6) {
					// unknown prefix: look for the id in the bug collection
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "unrecognized prefix! searching for a JIRA bug...");
					requiredNode = null;
					enumBug = AppSettings.getDefectIndex().elements();
					while (enumBug.hasMoreElements()) {
						requiredNode = (FilterableTreeNode) enumBug.nextElement();
						DefectTreeNode isNode = (DefectTreeNode) requiredNode.getUserObject();
						if (theId.equalsIgnoreCase(isNode.getExternalKey())) {
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "found a JIRA bug...");
							AppSettings.toolbarPanel.getTabbedPane().setSelectedIndex(AppSettings.IDX_DEF_TAB);
							ThreadSafeTreeUtils.selectTreeNode(AppSettings.toolbarPanel.getDefectTreePanel().getTreeFactory(), isNode.getUniqueId(), false, traceSelectioChange);
							return;
						}
					}
				}

				if (AppSettings.visibleColumns[0] == 10 || AppSettings.visibleColumns[0] == 6) {
					// unknown prefix: look for the id in the requirement collection
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "unrecognized prefix! searching for a JIRA requirement...");
					requiredNode = null;
					Enumeration enumReq = AppSettings.getRequirementIndex().elements();
					while (enumReq.hasMoreElements()) {
						requiredNode = (FilterableTreeNode) enumReq.nextElement();
						RequirementNode isNode = (RequirementNode) requiredNode.getUserObject();
						if (theId.equalsIgnoreCase(isNode.getExternalKey())) {
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "found a JIRA requirement...");
							AppSettings.toolbarPanel.getTabbedPane().setSelectedIndex(AppSettings.IDX_REQ_TAB);
							ThreadSafeTreeUtils.selectTreeNode(AppSettings.toolbarPanel.getRequirementTreePanel().getTreeFactory(), isNode.getUniqueId(), false, traceSelectioChange);
							return;
						}
					}
				}

				// Reached only when no prefix matched and neither search returned.
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[toolbar       ]  ", "Invalid prefix!");
				CUtils.showErrorMessage(AppSettings.toolbarPanel.getMainFrame(), AppSettings.localization.getTerm("error.title.Invalid_id"), AppSettings.localization.getTerm("error.content.Incorrect_id", theId), JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[toolbar       ]  ", "Exception while trying to select the item!");
			CUtils.showErrorMessage(AppSettings.toolbarPanel.getMainFrame(), AppSettings.localization.getTerm("error.title.Invalid_id"), AppSettings.localization.getTerm("error.content.Incorrect_id", theId), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
}
