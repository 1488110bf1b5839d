/*
 * Lets the user check items in a defect tree and links them to one test-case execution. The
 * constructor refreshes the tree manager, then builds the list view over the defect tree model.
 * Submit collects the checked ids of type 10 and, when the first bug-tracking database type is 1,
 * links them to the defect's SUT. It then reuses an existing failed execution for the project,
 * test case and cycle, or records a new failed result. Finally it links the checked items to that
 * execution. Every outcome, success or failure, ends with cleanup and disposal of the panel.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class LinkDefectPanel extends ResultsTabsPanel
{
	private final ObjectListPanel2      treeView;					//	List to attach to
	private final ControlBar     buttonBar;					//	Panel with control buttons
	
	/**
	 * These four ids are fixed at construction and select the execution that submit looks up or
	 * creates.
	 */
	final int testCaseId;
	private final int defectId;
	private final int projectId;
	final int cycleId;

	public LinkDefectPanel(int testCaseId, int defectId, int projectId, int cycleId)
	{
		super(null);
		this.testCaseId = testCaseId;
		this.defectId = defectId;
		this.projectId = projectId;
		this.cycleId = cycleId;

		// Initialize the control bar.
		buttonBar = new ControlBar(
			  0L + 1L + 2L,
		this);
		
		// Refresh report model before adding trees.
		ServiceLocator.getTreeManager().refresh(true);

		// Initialize the tree view.
		treeView = new ObjectListPanel2(this,AppContext.getDefectTreeModel(),AppContext.getDefectNodeIndex(), AppContext.getDefectSearchIndex());
				
		// Build the panel.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
		core.add(treeView.getPanel(),		BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(),	BorderLayout.SOUTH);
	}
	
	public void cleanup()
	{
		// Only the button bar is emptied here; the tree view is left as is.
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[panel lnk dfct]  ", "disposing all internal components of CPanel_LinkDefectFromManualLauncher...");		
		//	Panels
		buttonBar.getButtonPanel().removeAll();
	}
	
	public void cancel()
	{
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[panel lnk dfct]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeLinkDefect();
	}

	public void submit()
	{
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[panel lnk dfct]  ", "submit pressed");
		
		// These are the ids the user checked in the tree view that have type 10.
		Vector selectedItems = treeView.getTreeFactory().getCheckedIdsOfType((short) 10);
				
		if (AppContext.bugTrackingDatabaseTypes[0] == 1) 
		{				
			// A negative return is treated as failure. The panel prompts for a restart and closes
			// without creating any result.
			int sutId = ServiceLocator.getInserter().linkDefectsToSut((short) 1, "" + defectId, selectedItems);
			if(sutId < 0)
			{
				CTraceUtils.trace((short) 1,AppContext.traceLevel,true, "[panel lnk dfct]  ", "couldn't link the defect to the SUT!");
				ErrorHandler2.promptRestartOnSqlError();
				cleanup();
				PanelNavigator.disposeLinkDefect();
				return;
			}
		}	
		
		int resultId; 
		
		// Used only as the timestamp when a new failed result must be saved.
		Calendar cal_out = CCalendarUtils.getTimezonedInstance();
				
		//	Check if another defect hasn't already set the execution status to FAILED:
				
		
		resultId = 0;
		
		// A null or non-numeric reply makes parseInt throw NumberFormatException. That leaves
		// resultId at 0, which leads to a new result, so an empty reply takes the creation path.
		try
		{
			resultId = Integer.parseInt(ServiceLocator.getReader().getFailedTestExecutionId(""+projectId,""+testCaseId, ""+cycleId));
		}
		catch (NumberFormatException e){;};
		
		// Status 2 is saved for a new result, and an id of 0 or less from the save counts as
		// failure.
		if (resultId <= 0) //	no result row found
		{
			// Create a result with status "FAILED"
			resultId = ServiceLocator.getInserter().saveTestResult(projectId, testCaseId, cycleId, (short)2, cal_out.getTimeInMillis());
			if(resultId <= 0)
			{
				CTraceUtils.trace((short) 1,AppContext.traceLevel,true, "[panel lnk dfct]  ", "couldn't set the test as failed!");
				ErrorHandler2.promptRestartOnSqlError();
				cleanup();
				PanelNavigator.disposeLinkDefect();
				return;
			}
		}	
		
		// This vector carries only the execution result id, passed as the third argument.
		Vector defectIds = new Vector();
		defectIds.add(Integer.valueOf(resultId));
		
		int linkResult = ServiceLocator.getInserter().linkDefectsToExecution(0, selectedItems, defectIds);
		if(linkResult < 0)
		{
			CTraceUtils.trace((short) 1,AppContext.traceLevel,true, "[panel lnk dfct]  ", "couldn't link the defects to the execution!");
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeLinkDefect();
			return;
		}
					
		// Success ends exactly like the failure paths, with cleanup and disposal.
		cleanup();
		PanelNavigator.disposeLinkDefect();
		return;
	}

	public ControlBar getButtonBar()
	{
		return this.buttonBar;
	}

}
