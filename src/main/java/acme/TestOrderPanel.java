/*
 * Presents a set of test nodes in a table that can be reordered, then saves the new order for a
 * plan. Each move rearranges the child elements of the shared objects node in place and rebuilds
 * the table from it. The rebuild fills a column template with the current column widths, so
 * user-resized columns survive the rebuild. Submitting assigns each id its 1-based row position,
 * saves those positions with the plan's position as key, selects the plan's node in the content
 * panel and closes the sorting dialog.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class TestOrderPanel extends BasePanel {

	/**
	 * Holds #WIDTH_0# to #WIDTH_6# placeholders, one for each of the seven columns, which
	 * rebuildTable replaces with live widths.
	 */
	final String columnTemplate;
	/**
	 * Starts as the fixed-width layout used for the first table and is rewritten from
	 * columnTemplate on every rebuild.
	 */
	String layoutXml = null;
	private final SubCasePanel planContext;
	private final Node objectsNode;
	private final FilterPanel toolbarPanel;
	private final ControlBar bottomBarPanel;
	/**
	 * Not final because rebuildTable replaces it with a new table after every move.
	 */
	ColumnListPanel objectTable;
	private final boolean hideControls;
	/**
	 * Set by each move method and passed on to the rebuilt table, so it always holds the ids of
	 * the latest move.
	 */
	Vector selectedIds;

	public TestOrderPanel(SubCasePanel plansPanel, Node objectSet, boolean hideControls) {
		super(new ResultsTabsPanel());
		this.planContext = plansPanel;
		this.hideControls = hideControls;
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp attach   ]  ", "disp panel list constructed");
		columnTemplate = CStyleUtils.scaleFormSizes(AppSettings.scaleX, "<Presentation>"
		+ "<Type name=\"test order\" nodeName=\"object\" detailsEnabled=\"false\">"

		+ "<Column name=\"\" "		  + "preferedSize=\""+ "#WIDTH_0#"+"\" "+ "minimumSize=\""+"1"+"\"                      "						  + "maximumSize=\""+"1"+"\"                     "+						 "readOnly=\"true\" sourceAttribute=\"id\"           type=\"integer\"></Column>"
		+"<Column name=\"\""		  + "                                                                               "+ "preferedSize=\""+ "#WIDTH_1#"+"\" "+ "minimumSize=\""+"18"+"\"  "+  "maximumSize=\""+"18"+"\" "+						 "readOnly=\"true\" sourceAttribute=\"icon\"         type=\"icon\"></Column>"
		+"<Column name=\"" 			+AppSettings.localization.getTerm("label.Identifier") 									+"\"" + " preferedSize=\"" +"#WIDTH_2#" +"\""+ " minimumSize=\"" +"10" +"\"                     " 						+"maximumSize=\"" +"200" +"\"                   " +					 "readOnly=\"true\" sourceAttribute=\"formattedId\"  type=\"string\"></Column>"
		+"<Column name=\"" 			+AppSettings.localization.getTerm("element.Testcase") 									+"\"" + " preferedSize=\"" +"#WIDTH_3#" +"\""+ " minimumSize=\"" +"10" +"\"                     " 						+"maximumSize=\"" +"2000" +"\"                  " +					 "readOnly=\"true\" sourceAttribute=\"name\"         type=\"anchor\" uniqueIdAttribute=\"testcaseUniqueId\" " +" treeType= \""+7+"\"></Column>"

		+"<Column name=\""
				  + AppSettings.localization.getTerm("label.Ready_for_manual_run")
				  +"\" "
				  + "preferedSize=\""
				  + "#WIDTH_4#"
				  +"\" "
			 	  + "minimumSize=\""
			 	  + 18
			 	  +"\""
			 	  + "  "
			 	  + "maximumSize=\""
			 	  + 18
			 	  +"\" "
				 + "readOnly=\"true\" sourceAttribute=\"authored\"     type=\"icon_authored\"></Column>"

		+ "<Column name=\""
		  		  + AppSettings.localization.getTerm("label.Ready_for_automated_run")
		  		  +"\" "
				  + "preferedSize=\""
				  + "#WIDTH_5#"
				  +"\" "
			 	  + "minimumSize=\""
			 	  + 18
			 	  +"\""
			 	  + "  "
			 	  + "maximumSize=\""
			 	  + 18
			 	  +"\" "
		  + "readOnly=\"true\" sourceAttribute=\"developed\"    type=\"icon_developed\"></Column>"

 		+ "<Column name=\"" 		+ AppSettings.localization.getTerm("label.Previous_index")			 					+"\" "+ "preferedSize=\""+ "#WIDTH_6#"                            		+"\" "+ "minimumSize=\""+"10"+"\"                     "						  + "maximumSize=\""+"150" +"\"                   "+					 "readOnly=\"true\" sourceAttribute=\"index\"        type=\"integer\"></Column>"

		+ "</Type>"
		+ "</Presentation>");
		// The first layout uses fixed widths of 1, 18, 100, 600, 18, 18 and 80, since no table
		// exists yet to measure.
		layoutXml = CStyleUtils.scaleFormSizes(AppSettings.scaleX, "<Presentation>"
				+ "<Type name=\"test order\" nodeName=\"object\" detailsEnabled=\"false\">"

				+ "<Column name=\"\" "		  + "preferedSize=\""+1+"\"                      "+ "minimumSize=\"" +1 +"\"                      "						  + "maximumSize=\""+"1"+"\"                     "+						 "readOnly=\"true\" sourceAttribute=\"id\"           type=\"integer\"></Column>"
				+"<Column name=\"\""		  + "                                                                               "+ "preferedSize=\""+18+"\" "+ "minimumSize=\""+"18"+"\"  "+  "maximumSize=\""+"18"+"\" "+						 "readOnly=\"true\" sourceAttribute=\"icon\"         type=\"icon\"></Column>"
				+"<Column name=\"" 			+AppSettings.localization.getTerm("label.Identifier") 									+"\"" + " preferedSize=\"" +100 +"\""+ " minimumSize=\"" +"10" +"\"                     " 						+"maximumSize=\"" +"200" +"\"                   " +					 "readOnly=\"true\" sourceAttribute=\"formattedId\"  type=\"string\"></Column>"
				+"<Column name=\"" 			+AppSettings.localization.getTerm("element.Testcase") 									+"\"" + " preferedSize=\"" +600 +"\""+ " minimumSize=\"" +"10" +"\"                     " 						+"maximumSize=\"" +"2000" +"\"                  " +					 "readOnly=\"true\" sourceAttribute=\"name\"         type=\"anchor\" uniqueIdAttribute=\"testcaseUniqueId\" " +"" +" treeType= \""+7+"\"></Column>"

				+"<Column name=\""
						  + AppSettings.localization.getTerm("label.Ready_for_manual_run")
						  +"\" "
						  + "preferedSize=\""
						  + 18
						  +"\" "
					 	  + "minimumSize=\""
					 	  + 18
					 	  +"\""
					 	  + "  "
					 	  + "maximumSize=\""
					 	  + 18
					 	  +"\" "
						 + "readOnly=\"true\" sourceAttribute=\"authored\"     type=\"icon_authored\"></Column>"

				+ "<Column name=\""
				  		  + AppSettings.localization.getTerm("label.Ready_for_automated_run")
				  		  +"\" "
						  + "preferedSize=\""
						  + 18
						  +"\" "
					 	  + "minimumSize=\""
					 	  + 18
					 	  +"\""
					 	  + "  "
					 	  + "maximumSize=\""
					 	  + 18
					 	  +"\" "
				  + "readOnly=\"true\" sourceAttribute=\"developed\"    type=\"icon_developed\"></Column>"

		 		+ "<Column name=\"" 		+ AppSettings.localization.getTerm("label.Previous_index")			 					+"\" "+ "preferedSize=\""+ 80                            		+"\" "+ "minimumSize=\""+"10"+"\"                     "						  + "maximumSize=\""+"150" +"\"                   "+					 "readOnly=\"true\" sourceAttribute=\"index\"        type=\"integer\"></Column>"

				+ "</Type>"
				+ "</Presentation>");


		// The first child of the parsed document is the Presentation element, which
		// ColumnListPanel takes as its layout.
		Node subnode = CXmlDocumentFactory.createXMLDoc(layoutXml).getFirstChild();

		this.objectsNode = objectSet;

		// Only word 2 of the 25 has bits set: 65536 + 131072 + 262144 + 524288 = 983040, that is
		// bits 16 to 19.
		long[] toolbarButtons = new long[25];
		toolbarButtons[2] += 65536L;
		toolbarButtons[2] += 131072L;
		toolbarButtons[2] += 262144L;
		toolbarButtons[2] += 524288L;
		toolbarPanel = new FilterPanel (this, toolbarButtons);
		objectTable = new ColumnListPanel(null, null, subnode, objectSet, null, (short) -1, (short) -1, (short) -1, false);
		// Column reordering is turned off, since rebuildTable reads widths by column position 0 to
		// 6.
		objectTable.getTable().getJTable().getTableHeader().setReorderingAllowed(false);

		// The flag value passed here is 0 + 1 + 2 = 3.
		bottomBarPanel = new ControlBar(0L + 1L + 2L, this);

		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.panelBorder);
		// With hideControls set, only the table is shown, and the toolbar and bottom bar are never
		// added.
		if (!hideControls) {
			panel.add(toolbarPanel.getPanel(), BorderLayout.NORTH);
		}
		panel.add(objectTable.getContentPanel(), BorderLayout.CENTER);
		if (!hideControls) {
			panel.add(bottomBarPanel.getPanel(), BorderLayout.SOUTH);
		}
	}

	@Override
	public ControlBar getBottomBarPanel() {
		return bottomBarPanel;
	}

	public void moveSelectedToTop() {
		selectedIds = objectTable.getTable().getSelectedIds();
		if (selectedIds.size() > 0) {
			// walk backwards so the selected rows keep their relative order at the top
			for (int i = selectedIds.size()-1; i >= 0; i--) {
				Node currentElt = CXmlDocumentFactory.getNodeFromXPath(objectsNode, "object[@id=\'" + selectedIds.get(i) + "\']");
				// A node already first is skipped, which also avoids inserting a node before
				// itself.
				if (!objectsNode.getFirstChild().equals(currentElt)) {
					objectsNode.insertBefore(currentElt, objectsNode.getFirstChild());
				}
			}
			rebuildTable();
		}
	}

	public void moveSelectedUp() {
		selectedIds = objectTable.getTable().getSelectedIds();
		if (selectedIds.size() > 0) {
			// Marks the last selected node that could not move, so a selected node right behind it
			// also stays.
			Node pinned = null;
			for (int i = 0; i < selectedIds.size(); i++) {
				Node currentElt = CXmlDocumentFactory.getNodeFromXPath(objectsNode, "object[@id=\'" + selectedIds.get(i) + "\']");
				// For A B C D with A and B selected, A is first and gets pinned, and B sits behind
				// pinned A, so both stay. With B and D selected, B swaps with A and D swaps with
				// C, giving B A D C.
				if (objectsNode.getFirstChild().equals(currentElt) || currentElt.getPreviousSibling() == pinned) {
					pinned = currentElt;
				} else {
					objectsNode.insertBefore(currentElt, currentElt.getPreviousSibling());
				}
			}
			rebuildTable();
		}
	}

	public void moveSelectedDown() {

		selectedIds = objectTable.getTable().getSelectedIds();
		if (selectedIds.size() > 0) {
			Node pinned = null;
			for (int i = selectedIds.size()-1; i >= 0; i--) {
				Node currentElt = CXmlDocumentFactory.getNodeFromXPath(objectsNode, "object[@id=\'" + selectedIds.get(i) + "\']");
				// Mirrors moveSelectedUp, walking from the last selected id so that a block of
				// selected nodes at the bottom stays in place.
				if (objectsNode.getLastChild().equals(currentElt) || currentElt.getNextSibling() == pinned) {
					pinned = currentElt;
				} else {
					// Inserting before the next sibling's sibling moves the node one place down;
					// when that is null, DOM insertBefore appends, so in A B C D moving C gives A
					// B D C.
					objectsNode.insertBefore(currentElt, currentElt.getNextSibling().getNextSibling());
				}
			}
			rebuildTable();
		}
	}

	public void moveSelectedToBottom() {
		selectedIds = objectTable.getTable().getSelectedIds();
		if (selectedIds.size() > 0) {
			// Appending in forward order keeps the selected nodes in their listed order: in A B C
			// D, moving A and C gives B D A C.
			for (int i = 0; i < selectedIds.size(); i++) {
				Node currentElt = CXmlDocumentFactory.getNodeFromXPath(objectsNode, "object[@id=\'" + selectedIds.get(i) + "\']");
				if (!objectsNode.getLastChild().equals(currentElt)) {
					objectsNode.appendChild(currentElt);
				}
			}
			rebuildTable();
		}
	}

		/**
		 * Rebuilds the table from objectsNode after a move, since the table is created from the
		 * node only when it is built.
		 */
		public void rebuildTable() {
			// Restarting from the template each time is needed because the previous layoutXml no
			// longer has placeholders to replace.
			layoutXml = columnTemplate;
			// store current column widths into xml template
			for (int i = 0; i < 7; i++) {
				int colWidth = objectTable.getTable().getJTable().getColumnModel().getColumn(i).getWidth();
				// Widths are read from the table being replaced; the placeholder text has no regex
				// metacharacters, so replaceFirst matches it literally.
				layoutXml = layoutXml.replaceFirst("#WIDTH_"+i+"#", ""+colWidth);
			}
			Node subnode = CXmlDocumentFactory.createXMLDoc(layoutXml).getFirstChild();

			objectTable = new ColumnListPanel(null, null, subnode, objectsNode, null, (short) -1, (short) -1, (short) -1, false);
			objectTable.getTable().getJTable().getTableHeader().setReorderingAllowed(false);
			// Passes along the ids of the move that caused this rebuild.
			objectTable.applyColumnWidths(selectedIds);

			// Everything is removed and added again so the new table's content panel takes the
			// place of the old one.
			panel.removeAll();
			if (!hideControls) {
				panel.add(toolbarPanel.getPanel(), BorderLayout.NORTH);
			}
			panel.add(objectTable.getContentPanel(), BorderLayout.CENTER);
			if (!hideControls) {
				panel.add(bottomBarPanel.getPanel(), BorderLayout.SOUTH);
			}
			// Needed for Swing to lay out the swapped components again.
			panel.revalidate();
		}

	@Override
	public void onCancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp attach   ]  ", "cancel pressed");
		// Closes the dialog without calling the save operation.
		DialogManager.disposeTestcaseSorting();
	}

	@Override
	public void onSubmit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp attach   ]  ", "submit pressed");

		// map each test id to its new 1-based index, then save the new test order
		Vector ids = objectTable.getTable().getAllIds();
		// Values are 1-based strings in row order: ids [12, 7, 30] map to 12→"1", 7→"2", 30→"3".
		Hashtable hashtbl = new Hashtable();
		for (int i = 0; i < ids.size(); i++) {
			hashtbl.put(ids.get(i), ""+(i+1));
		}
		// The plan's position serves both as the key for saving the order and as the id of the
		// tree node selected afterwards.
		int  planID = planContext.getPosition();
		ServiceLocator.getTransactionalOperations().affectTestTestcasesOrders(hashtbl, ""+planID);
		// refresh the tree
		String chosenNodeId      = NodeInfo2.uniqueIdFor((short) 6,   planID);
		AppSettings.contentPanel.selectNode(false, chosenNodeId, false);
		DialogManager.disposeTestcaseSorting();
	}
}
