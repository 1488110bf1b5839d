/*
 * Dialog panel that moves the tasks selected in the main tree into one folder chosen from a
 * separate copy of the project tree. The constructor keeps only selected nodes of type 27, lists
 * them in an HTML prompt and lays out the prompt, tree and buttons. submit skips tasks whose name
 * already exists in the destination, moves the rest through the updater and logs each move as a
 * change. It then refreshes the main view, selects the destination there and reports skipped
 * tasks. Both submit and cancel end with cleanup and PanelNavigator.disposeMoveTask, except when
 * no node is chosen.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MoveTaskPanel 
		extends ResultsTabsPanel 
		implements TreeSpecHost
{

	private final ControlBar buttons;
	private final ProjectTreeFactory treeFactory;
	private final SpecNode folder;
	/**
	 * Index-aligned with ids; despite the field names, names holds each task's id and ids holds
	 * its name, both as strings.
	 */
	private final Vector names; 
	private final Vector ids; 

	public MoveTaskPanel (final TabbedDetailsPanel panel)
	{	
		super (panel .getTreeTableNode () );
		
		this .folder = (SpecNode) treeTableNode .getUserObject();
		
		this .buttons = new ControlBar (
				0L
			+ 1L		
			+ 2L,
				this);
		
		
		// Reads the nodes selected in the main content tree when the panel is built; later changes
		// to that selection are not seen.
		Vector tempNames = AppSettings.contentPanel
			.getTreeHost()
			.getTreeFactory()
			.getSelectedNodes();
		
		this .names = new Vector ();
		this .ids = new Vector ();
		for (int ii = 0; ii < tempNames.size (); ii ++)
		{
			SpecNode node = (SpecNode) 
				((FilterableTreeNode) tempNames .get (ii))
					.getUserObject();
			
			// Only type 27 nodes are collected; other selected nodes are ignored.
			if (node.getType() == 27)
			{
			    this .names .add (""+node.getId());
			    this .ids .add (""+node.getName());
			}
		}
		
		// The task list in the prompt is formatted from the collected ids.
		String label = "<html><body>"
					+ AppSettings.localization .getTerm (
							"label._Move_multiple_items_into_a_single_container",
							"element.tasks",
							"element.folder")  + ".<br><br/>"
					+ AppSettings.localization .getTerm ("label._about_to_be_moved",
							"element.Tasks") + ":<br/>"	
					+ NodeInfo2.formatIdList (
							this .names, (short) 27) + "<br/><br/>"
					+ AppSettings.localization .getTerm (
							"label.Please_select_a_destination_folder")
					+ ":<br/></body></html>";
		
	    JLabel text = new JLabel (label);
	    text .setFont (AppSettings.normalPlainFont);
	    text .setBorder (AppSettings.cellBorder);
		
	    this .treeFactory = new ProjectTreeFactory (this);
	    Vector allowedTypes = new Vector ();
	    allowedTypes .add (
	    		Short.valueOf ((short) 29));
		// Builds the chooser from a mode-6 copy of the project tree; indexTree fills the two maps
		// that buildTree then receives.
		FilterableTreeNode root = ObjectTreeManager .copyTree (
				(short) 6,
				AppSettings .projectTreeModel);
		Hashtable tempMap = new Hashtable ();
		Hashtable tempIndex = new Hashtable ();
		ObjectTreeManager .indexTree (
				root,
				tempMap,
				tempIndex);
		// Only type 29 nodes are allowed in the chooser.
		this .treeFactory .buildTree (
				(short) 1, 
				new Vector (), 
				allowedTypes,
				root, 
				tempMap, 
				tempIndex);  
	    
	    // Opens the chooser expanded to the node the panel was opened on.
	    CopyHelper.expandNode (
	    		this .treeFactory,
	    		treeTableNode);
	    
	    super .core = new JPanel (new BorderLayout ());
	    this .core .setBorder (
		    BorderFactory .createEmptyBorder (
			    2,
			    2,
			    2,
			    2) );
	    
		this .core .add (text, BorderLayout .NORTH);
		this .core .add (this .treeFactory .getPanel (), BorderLayout .CENTER);
		this .core .add (this .buttons .getButtonPanel (), BorderLayout .SOUTH);
	}

	@ Override
	public void setShowingOnlySelectedNodes (final boolean status)
	{
		
	}

	@ Override
	public boolean getShowingOnlySelectedNodes ()
	{
		return false;
	}

	@ Override
	public void cleanup ()
	{
		// debug
		CTraceUtils .trace (
				(short) 3,
				AppSettings .traceLevel,
				true,
				"[panel mov task]  ",
				"disposing all internal components of CPanel_MoveTask...");

		// some necessary unreferencing
		this .treeFactory .getPanel () .removeAll ();
		// Empties the tree and button panels so their components are released with the dialog.
		this .buttons .getButtonPanel ().removeAll ();
	}

	@ Override
	public void cancel ()
	{
		// debug
		CTraceUtils .trace (
				(short) 3,
				AppSettings .traceLevel,
				true,
				"[panel mov task]  ",
				"cancel pressed");

		cleanup ();
	 	PanelNavigator .disposeMoveTask ();
	}
		
	@ Override
	public void submit ()
	{
		// debug
		CTraceUtils .trace (
				(short) 3,
				AppSettings .traceLevel,
				true,
				"[panel mov task]  ",
				"submit pressed");
		SpecNode chosen;
		int folderId;
		String folderName;
		Vector erroneousNames = new Vector ();
		Vector finalNames = new Vector ();

		int count = 0; 
		
		FilterableTreeNode chosenNode = this .treeFactory .getChosenNode ();
		// With no chosen node, the error is shown and the panel stays open for another try.
		if (chosenNode != null)
		{
			chosen = (SpecNode) chosenNode .getUserObject  ();
			folderId = chosen .getId();
			folderName = chosen .getName();
			// A chosen node with id 0 is reported as a missing selection, and the panel is still
			// disposed afterwards.
			if (folderId != 0)
			{
				// Each task is checked by name (from ids) against the destination folder before it
				// is moved by id (from names).
				for (int ii = 0; ii < this .names .size (); ii ++)
				{
					// already a task with that name in this container
					if (ServiceLocator .getReader()
							.countRecords (
								"table_task", 
								"task_name", 
								(String) this .ids .get (ii), 
								"folder_id", 
								"" + folderId) > 0)
					{
						// A task whose name already exists in the destination folder stays in
						// place and is listed in the error below.
						erroneousNames .add (this .names .get (ii));
					}
					else
					if (ServiceLocator .getUpdater()
							.moveTaskToFolder (
								(String) this .names .get (ii),
								"" + folderId) >= 0)
					{
						// Reached only when moveTaskToFolder returned 0 or more; the move is
						// logged with the current time, the current user and the destination's
						// bracketed id and name.
						Calendar now = CCalendarUtils .getTimezonedInstance ();
						ServiceLocator .getInserter () .insertChange (
									"27", 
									(String) this .names .get (ii), 
									CCalendarUtils .calendarToString (now),
									"" + AppContext.currentUserId, 
									"90",
									NodeInfo2.bracketedIdFor (
											(short) 3, folderId) 
										+ " " + folderName);
					}
					else
					{
						finalNames .add (this .names .get (ii));
					}
				}
				
				// The main view is refreshed before the destination node is looked up by its
				// unique key in the agent node index and selected.
				AppSettings .contentPanel .refresh ();
				
				String tempKey = NodeInfo2 .uniqueIdFor (
						(short) 3, folderId);
				
				FilterableTreeNode folderNode = (FilterableTreeNode) 
					AppSettings .getAgentNodeIndex () .get (tempKey);

				AppSettings .contentPanel 
					.getTreeHost () .getTreeFactory () .selectNode (
							folderNode);
				
				if (erroneousNames .size () > 0)
				{	
							
					// Lists every task skipped because of a name clash.
					CUtils.showErrorMessage (
							this .core,
							AppSettings.localization.getTerm (
									"error.title.Operation_impossible"),
							AppSettings.localization.getTerm (
									"error.content._Following_items_not_moved_name",
									"element.tasks",
									NodeInfo2 .formatIdList (
										erroneousNames, (short) 27)),					
						AppSettings.localization.getTerm (
								"error.resolution._Rename_and_move",
								"element.tasks"),
						2);
				}
				if (finalNames.size () > 0)
				{	
				}
			}
			else
			{
				CUtils.showErrorMessage (
					   	this.core, 
						AppSettings.localization.getTerm (
								"error.title.Missing_selection"),
						AppSettings.localization.getTerm (
								"error.content._Missing_selection",
								"element.folder"),
						AppSettings.localization.getTerm (
								"error.resolution._Select_item",
								    "element.a_folder",
								    "element.tasks"),
						0);
			}
			// Runs after both the id 0 error and a completed move.
			cleanup ();
		 	PanelNavigator .disposeMoveTask ();
		}
		else
		{
			CUtils .showErrorMessage (
					this.core, 
					AppSettings.localization.getTerm ("error.title.Missing_selection"),
					AppSettings.localization.getTerm (
							"error.content._Missing_selection",
							"element.folder"),
					AppSettings.localization.getTerm (
							"error.resolution._Select_item",
							"element.a_folder",
							"element.tasks"),
					0);
		}
	}

	@ Override
	public ObjectTreeManager getTreeFactory ()
	{
		return this .treeFactory;
	}

	@ Override
	public void setSelectedColumns (Vector columns)
	{
		// nothing
	}

	public ControlBar getButtons ()
	{
		return this.buttons;
	}
}
