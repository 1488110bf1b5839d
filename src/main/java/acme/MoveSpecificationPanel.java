package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel to move the selected specifications into a single destination folder.
 */
public class MoveSpecificationPanel
extends ResultsTabsPanel
implements TreeSpecHost {



	// === private access ======================================================
	
	private final ControlBar buttonPanel;
	private final ColumnTreeFactory treePanel;
	private final SpecificationNode nodeData;
	private final java.util.Vector itemNames;
	private final java.util.Vector itemSpecNames;



	// === public: setup =======================================================

	/**
	 * Construct the tree panel.
	 */
	public MoveSpecificationPanel(ItemDetailPanel nodeDetailPanel) {
		// The superclass sets treeTableNode, and the next line reads it, so this call must come
		// first.
		super(nodeDetailPanel.getTreeTableNode());
		nodeData = (SpecificationNode)treeTableNode.getUserObject();

		/* ------------------------------------------- */
		/* C.1 build button panel                      */
		/* ------------------------------------------- */
		buttonPanel = new ControlBar(
			0L + 1L + 2L, // button flags
			this
		);

		/* -------------------------------------- */
		/* C.1  build list of items to be moved   */
		/* -------------------------------------- */
		java.util.Vector nodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
		// itemNames and itemSpecNames are filled together, so index k in one always matches index
		// k in the other. Keep them parallel, because submit() reads both by the same index.
		itemNames = new Vector();
		itemSpecNames = new Vector();
		for (int is=0; is<nodes.size(); is++) {
			FilterableTreeNode n1 = (FilterableTreeNode)nodes.get(is);
			SpecificationNode sd = (SpecificationNode)n1.getUserObject();
			// Only selected nodes of type 5 are collected. Other selected nodes are skipped, so
			// both vectors can be empty.
			if (sd.getType() == 5) {
				itemNames.add("" + sd.getId());
				itemSpecNames.add("" + sd.getName());
			}
		}


		/* -------------------------------------- */
		/* C.2 build 3-pane panel                 */
		/* -------------------------------------- */
		JLabel label = new JLabel(
			"<html><body>"
			+	AppSettings.localization.getTerm(
					"label._Move_multiple_items_into_a_single_container",
					"element.specifications",
					"element.folder"
				)
			+".<br><br/>"
			+	AppSettings.localization.getTerm(
				"label._about_to_be_moved",
				"element.Specifications"
			) +":"
			+"<br/>"
			+ NodeInfo2.formatIdList(itemNames, (short)5)
			+ "<br/><br/>"
			+	AppSettings.localization.getTerm(
					"label.Please_select_a_destination_folder"
				)
			+ ":"
			+"<br/></body></html>"
		);
		label.setFont(AppContext.normalPlainFont);
		label.setBorder(AppContext.cellBorder);

		// Select-state mode is what lets submit() later read the picked destination through
		// getChosenNode().
		treePanel = new ColumnTreeFactory(this);
		treePanel.setSelectStateMode(true);

		// Only nodes of type 3 can be chosen as the destination.
		java.util.Vector selectTypes = new Vector();
		selectTypes.add(Short.valueOf((short)3));
		FilterableTreeNode chosenNode = ObjectTreeManager
			.copyTree(
				(short)5,
				AppSettings.getSpecificationTreeModel());
		Hashtable nodeTable = new Hashtable();
		Hashtable keyTable = new Hashtable();
		// indexTree fills nodeTable and keyTable from the copied tree. It must run before
		// buildTree, which receives both tables.
		ObjectTreeManager.indexTree(
			chosenNode, nodeTable, keyTable
		);
		treePanel.buildTreeWithColumns(
			(short)2,
			selectTypes,
			chosenNode, nodeTable, keyTable
		);
		// This opens the tree at the node the panel was launched from.
		CopyHelper.expandNode(
			treePanel, treeTableNode
		);

		/* -------------------------------------- */
		/* C.3 assemble panel                     */
		/* -------------------------------------- */
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		core.add(label, BorderLayout.NORTH);
		core.add(treePanel.getPanel(), BorderLayout.CENTER);
		core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);

	} // MoveSpecificationPanel()



	// === public: overridden ResultsTabsPanel =================================

	/**
	 * Remove all internal components to help GC.
	 */
	@Override
	public void cleanup() {
		CTraceUtils.trace(
			(short)3,
			AppContext.traceLevel,
			true,
			"[panel mov spec]  ",
			"disposing all internal components of " +
			"CPanel_MoveSpecification..."
		);

		// This only empties the child panels. The field objects themselves are kept.
		treePanel.getPanel().removeAll();
		buttonPanel.getButtonPanel().removeAll();
	} // cleanup()



	/**
	 * Cancel: clean up and return to the previous panel.
	 */
	@Override
	public void cancel() {
		CTraceUtils.trace(
			(short)3,
			AppContext.traceLevel,
			true,
			"[panel mov spec]  ",
			"cancel pressed"
		);
		// Components are released before navigating away, the same order submit() uses.
		cleanup();
		PanelNavigator.disposeMoveSpecification();
	} // cancel()



	/**
	 * Move the selected specifications into the chosen folder.
	 */
	@Override
	public void submit() {
		CTraceUtils.trace(
			(short)3,
			AppContext.traceLevel,
			true,
			"[panel mov spec]  ",
			"submit pressed"
		);
		/* -------------------------------------- */
		/* B.1  yet nothing chosen                */
		/* -------------------------------------- */
		int result = 0;
		// A null result means no destination was picked. The error is shown and the panel stays
		// open for another try.
		FilterableTreeNode chosenNode = treePanel.getChosenNode();
		if (chosenNode != null) {
			/* -------------------------------------- */
			/* B.2  read destination folder           */
			/* -------------------------------------- */
			SpecificationNode userObject =
				(SpecificationNode)chosenNode.getUserObject();
			int folderId = userObject.getId();
			String folderName = userObject.getName();

			java.util.Vector blocked = new java.util.Vector();
			java.util.Vector moved = new java.util.Vector();

			// A folder id of 0 is not accepted as a destination. The error is shown, but unlike a
			// null choice the panel still closes below.
			if (folderId != 0) {
				for (int k=0; k<itemNames.size(); k++) {
					/* check for existence of spec under moved name */
					int counter = ServiceLocator . getReader()
						.countRecords(
							"table_spec",
							"specification_name",
							(String)itemSpecNames.get(k),
							"folder_id",
							folderId + ""
						);
					int copyid = -1;
					// Any existing specification with the same name in the destination blocks that
					// item. It is left in place and listed in the error shown afterwards.
					if (counter > 0) {
						blocked.add(
							itemNames.get(k)
						);
					} else {
						// A non-negative result counts as a successful move. Each success writes
						// one audit entry, keyed by the id of the moved specification.
						copyid = ServiceLocator . getUpdater().moveSpecificationToFolder(
							(String)itemNames.get(k),
							folderId + ""
						);
						/* move the item */
						if (copyid >= 0) {
							Calendar calendar = com.zenrano.xcommon.utils.CCalendarUtils
								. getTimezonedInstance();
							ServiceLocator . getInserter().insertChange(
									"5",
									(String)itemNames.get(k),
									com.zenrano.xcommon.utils.CCalendarUtils
										. calendarToString(calendar),
									AppSettings.currentUserId+"",
									"90",
									NodeInfo2.bracketedIdFor(
										(short)3,
										folderId
									)+" "+folderName
							);
						} else {
							moved.add(
								itemNames.get(k)
							);
						}
					}
				}

				/* -------------------------------------- */
				/* B.5 tell results                      */
				/* -------------------------------------- */
				AppSettings.contentPanel.refresh();
				/* finally, select the destination folder node */
				String labelx = NodeInfo2.uniqueIdFor((short)3, folderId);
				// The shown tree works on a copy of the campaign model, so the destination folder
				// is looked up in that tree's own index.
				FilterableTreeNode c =
					(FilterableTreeNode)AppSettings.contentPanel.getTreePanel().getTreeFactory().getNodeIndex().get(labelx);
				AppSettings.contentPanel.getTreePanel().getTreeFactory().selectNode(c, true);
				// All blocked items are reported together in one message, after the whole loop has
				// run.
				if (blocked.size() > 0) {
					CUtils.showErrorMessage(
						core,
						AppSettings.localization.getTerm("error.title.Operation_impossible"),
						AppContext.localization.getTerm(
							"error.content._Following_items_not_moved_name",
							"element.specifications",
							NodeInfo2.formatIdList(blocked, (short)5)
						),
						AppContext.localization.getTerm(
							"error.resolution._Rename_and_move",
							"element.specifications"
						),
						2
					);
				}
				if (moved.size() > 0) {
				}

			} else {
				CUtils.showErrorMessage(
					core,
					AppSettings.localization.getTerm("error.title.Missing_selection"),
					AppSettings.localization.getTerm(
						"error.content._Missing_selection",
						"element.folder"
					),
					AppSettings.localization.getTerm(
						"error.resolution._Select_item",
						"element.a_folder",
						"element.specifications"
					),
					0
				);
			}

			/* -------------------------------------- */
			/* B.6 finally cleanup and quit           */
			/* -------------------------------------- */
			cleanup();
			// The navigation happens for both the moved and the zero-id cases, after cleanup() has
			// released the components.
			PanelNavigator.disposeMoveSpecification();
		}  else {
			CUtils.showErrorMessage(
				core,
				AppSettings.localization.getTerm("error.title.Missing_selection"),
				AppSettings.localization.getTerm(
					"error.content._Missing_selection",
					"element.folder"
				),
				AppSettings.localization.getTerm(
					"error.resolution._Select_item",
					"element.a_folder",
					"element.specifications"
				),
				0
			);
			// error: nothing chosen
		}
	} // submit()



	// === public: TreeSpecHost ================================================

	/**
	 * Return the associated (ColumnTree) tree factory.
	 */
	@Override
	public ObjectTreeManager getTreeFactory() {
		// The ColumnTreeFactory built in the constructor is handed out as the host's tree factory.
		return treePanel;
	} // getTreeFactory()



	/**
	 * Not used.
	 */
	@Override
	public void setSelectedColumns(java.util.Vector selectedColumns) {
	} // setSelectedColumns()



	/**
	 * Not used.
	 */
	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}



	/**
	 * Not used.
	 */
	@Override
	public void setShowingOnlySelectedNodes(boolean show) {
	}



	// === public: services ====================================================

	/**
	 * Return the button panel.
	 */
	public ControlBar getButtonPanel() {
		return buttonPanel;
	} // getButtonPanel()



} // MoveSpecificationPanel
