package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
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
 * Dialog that moves the tests selected in the main tree into one destination folder chosen from
 * its own tree.
 */
public class MoveTestsPanel extends ResultsTabsPanel
	implements
		TreeSpecHost
{
	/* Attributes for: */
	private final ControlBar		buttonPanel;
	private final TestNode			nodeData;				//data of this panel's tree node
	private final TreeFactoryImpl2	treeTable;				//tree to pick the destination folder from
	private final Vector			itemIds;				//ids of the tests to be moved
	private final Vector			itemNames;				//names of the tests to be moved

	public MoveTestsPanel(
		TestDetailsPanel parentPanel)
	{
		super(parentPanel.getTreeTableNode());
		this.nodeData = (TestNode) treeTableNode.getUserObject();
		buttonPanel = new ControlBar(0L+1L+2L, this /*host*/);
		Vector selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
		itemIds   = new Vector ();
		itemNames = new Vector ();
		// Only selected nodes of type 6 are kept. itemIds and itemNames stay parallel, so index i
		// refers to the same test in both.
		for(int i=0 ; i<selectedNodes.size(); i++)
		{
			// This local nodeData shadows the field of the same name.
			TestNode nodeData = (TestNode)((FilterableTreeNode)selectedNodes.get(i)).getUserObject();
			if (nodeData.getNodeType() == 6)
			{
				itemIds.add("" + nodeData.getId());
				itemNames.add("" + nodeData.getName());
			}
		}
		String message =
		"<html><body>"
		+ AppSettings.localization.getTerm("label._Move_multiple_items_into_a_single_container", "element.tests", "element.folder")
		+ ".<br><br/>"+AppSettings.localization.getTerm("label._about_to_be_moved", "element.Tests") + ":<br/>" + NodeInfo2.formatIdList(itemIds, (short) 6) + "<br/><br/>"
		+ AppSettings.localization.getTerm("label.Please_select_a_destination_folder") + ":<br/>"
		+ "</body></html>";
		JLabel title = new JLabel(message);
		title.setFont(AppSettings.normalPlainFont);
		title.setBorder(AppSettings.cellBorder);

		treeTable = new TreeFactoryImpl2(this);
		treeTable.setSelectStateMode(true);
		/* Prepare the parameters used to build the elements tree. */
		Vector elementsToGet = new Vector ();		//vector of elements to get (other than root and nodes in between)
		elementsToGet.add(Short.valueOf((short) 3));
		FilterableTreeNode elementsFilter = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
		Hashtable         elementsIndex = new Hashtable(); /* elements unique id's and TreeNodes */
		Hashtable         elementsNames = new Hashtable(); /* elements names mapped to element keys */
		ObjectTreeManager.indexTree(elementsFilter, elementsIndex, elementsNames);
		//Build the tree for MoveTestPanel
		treeTable.buildTree(
			(short) 6,
			(short) -1,
			(short) -1,
			elementsToGet,					//vector of element types to get
			elementsFilter,
			elementsIndex,					//elements index by unique id
			elementsNames);					//elements index by name
		//Expand the folder tree
		CopyHelper.expandNode(treeTable, treeTableNode);

		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		core.add (title,                    BorderLayout.NORTH);
		core.add (treeTable.getPanel(),     BorderLayout.CENTER);
		core.add (buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov test]  ", "disposing all internal components of CPanel_MoveTest...");
		treeTable.getPanel().removeAll();
		buttonPanel.getButtonPanel().removeAll();
	}

	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov test]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeMoveTest();
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov test]  ", "submit pressed");
		//From the tree pick up the selected folder's id
		int destinationId = 0;
		String destinationName = "";
		FilterableTreeNode destinationTreeNode = treeTable.getChosenNode();
		// Without a chosen node, the error is shown and the dialog stays open. With a destination
		// id of 0, the error is shown and the dialog still closes at the end.
		if (destinationTreeNode != null)
		{
			TestNode destinationNodeData = (TestNode) (destinationTreeNode.getUserObject());
			destinationId = destinationNodeData.getId();
			destinationName = destinationNodeData.getName();
			if (destinationId != 0)
			{
				Vector uselessMovements = new Vector ();
				Vector validMovements = new Vector ();
				Vector movedTests = new Vector ();
				// Each test is handled independently. A name clash skips it and adds it to the
				// report. A move result of 0 or more counts as moved and writes an audit entry. A
				// negative result puts it in validMovements.
				for (int i=0; i<itemIds.size(); i++)
				{
					//the destination folder must not already contain a test with the same name
					int elementsCountByName = ServiceLocator.getReader().countRows("table_test", "test_name", (String)itemNames.get(i), "folder_id", "" + destinationId);
					// The name check is limited to tests already in the destination folder.
					if (elementsCountByName > 0)
					{
						//a test with the same name already exists in the destination folder
						uselessMovements.add(itemIds.get(i));
					}
					//on success, record an audit entry
					else if (ServiceLocator.getUpdater().moveTestToFolder((String)itemIds.get(i), ""+destinationId) >= 0)
					{
						movedTests.add(itemIds.get(i));
						// The audit time is taken per test, so entries in one batch can differ.
						Calendar instant = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange("6",
															(String)itemIds.get(i),
															CCalendarUtils.calendarToString(instant),
															""+AppSettings.currentUserId,
															"90", NodeInfo2.bracketedIdFor((short) 3, destinationId)+" "+destinationName);
					}
					else
						validMovements.add(itemIds.get(i));
				}
				//notify the trigger that the tests were moved
				if (AppSettings.trigger != null)
				{
					// The trigger receives only tests that were actually moved, as ints. A result
					// other than 1 is only traced, and the moves stay in place.
					Vector validMovementsInt = CConversionUtils.vectorStringToVectorInt(movedTests);
					if (AppSettings.trigger.onTestsMoved(validMovementsInt, destinationId).getResult() != 1)
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onTestsMoved() returned a failure!");
				}
				//...refresh the toolbar panel
				AppSettings.contentPanel.refresh();
				//...expand the target node
				String destinationUniqueId = NodeInfo2.uniqueIdFor((short) 3, destinationId);
				// The destination is looked up in the test node index after the refresh, by its
				// unique id.
				FilterableTreeNode destinationNode = (FilterableTreeNode) AppSettings.getTestNodeIndex().get(destinationUniqueId);
				AppSettings.contentPanel.getTreePanel().getTreeFactory().expandNode(destinationNode);
				//Report the tests not moved because of a name conflict
				if (uselessMovements.size() > 0)
					CUtils.showErrorMessage(core,
						AppSettings.localization.getTerm("error.title.Operation_impossible"),
						AppSettings.localization.getTerm("error.content._Following_items_not_moved_name",	"element.tests", NodeInfo2.formatIdList(uselessMovements, (short) 6)),
						AppSettings.localization.getTerm("error.resolution._Rename_and_move",				"element.tests"),
						2);
			}
			else
				CUtils.showErrorMessage(core,
					AppSettings.localization.getTerm("error.title.Missing_selection"),
					AppSettings.localization.getTerm("error.content._Missing_selection",	"element.folder"),
					AppSettings.localization.getTerm("error.resolution._Select_item",		"element.a_folder", "element.tests"),
					0);
			// Reached for both the zero and the non-zero destination id.
			cleanup();
			PanelNavigator.disposeMoveTest();
		}
		else
			CUtils.showErrorMessage(core,
				AppSettings.localization.getTerm("error.title.Missing_selection"),
				AppSettings.localization.getTerm("error.content._Missing_selection",	"element.folder"),
				AppSettings.localization.getTerm("error.resolution._Select_item",		"element.a_folder", "element.tests"),
				0);
	}

	/* Methods implementing the TreeSpecHost interface */
	@Override
	public ObjectTreeManager getTreeFactory(){return treeTable;}
	/**
	 * This tree always shows every node and ignores column choices, so the setters do nothing and
	 * the getter returns false.
	 */
	@Override
	public void   setSelectedColumns(Vector selectedColumns){}
	@Override
	public boolean getShowingOnlySelectedNodes(){return false;}
	public ControlBar getButtonPanel()
	{
		return buttonPanel;
	}
	@Override
	public void setShowingOnlySelectedNodes(boolean b){}
}
