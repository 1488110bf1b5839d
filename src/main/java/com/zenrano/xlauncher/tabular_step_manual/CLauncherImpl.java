package com.zenrano.xlauncher.tabular_step_manual;

import acme.AppContext;

import acme.ErrorHandler2;
import acme.AppSettings;
import acme.BugGenerationPanel;
import acme.FilterableTreeNode;
import acme.GenerateBugsPanel;
import acme.ObjectTreeManager;
import acme.PanelNavigator;
import acme.ServiceLocator;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.IconDialog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTextPane;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Launcher class which displays the GUI.<br>
 * Performs DB access, memorizes specific parts of GUI...
 */
public class CLauncherImpl extends CManualLauncher implements IConstantsResults, ITabularStepManualLauncherConstants
{
    /** The GUI builder */
    private CGuiBuilder guiBuilder = null;
    
    /** Flag used to indicate the end of the test */
    private boolean readyToBeFinalized;
    
    /** Flag indicating whether the user confirmed the reset of all testcases */
    public boolean confirmed = false;
    
    /** Flag indicating whether all comments must be reset or not */
    public boolean resetAllComments = false;
    
    /** GUI: reset confirmation dialog */
    IconDialog resetConfirmationDialog;
    
	/** The hashmap which links the testcase id to the testcase index */
	public HashMap testcaseIdtestcaseIndexHashmap = new HashMap();
	
	/** The hashmap which links the testcase id to the testcase name */
	public HashMap testcaseIdtestcaseNameHashmap = new HashMap();
    
    /** Constructor: launcher implementation */
    public CLauncherImpl()
    {
        super("{tab stp manual}  ");

        // Defect creation and linking are both enabled only when grid and toolbar are shown and
        // defect submission is enabled in the configuration backup.
        defectCreationEnabled 		= (AppSettings.showGrid && AppSettings.bugTrackingEnabled) && AppSettings.applicationConfigBackup.isDefectSubmissionEnabled();
        defectLinkingEnabled  		= (AppSettings.showGrid && AppSettings.bugTrackingEnabled) && AppSettings.applicationConfigBackup.isDefectSubmissionEnabled();
        
        traceln((short) 3, "java.library.path        : " + System.getProperty("java.library.path"));
		traceln((short) 3, "current location         : " + CUtils.getCurrentLocation());
		traceln((short) 3, "user home dir            : " + System.getProperty("user.home"));
		traceln((short) 3, "bug tracking activated   : " + AppContext.bugTrackingEnabled);
		traceln((short) 3, "bug tracking type        : " + AppContext.bugTrackingDatabaseTypes[0]);
		traceln((short) 3, "defect submission enabled: " + AppContext.applicationConfigBackup.isDefectSubmissionEnabled());
    }

    /**
     * Initialize the launcher
     */
    @Override
    public CReturnStatus initialize(int nbTestTotalIn, String campaignNameIn, String campaignSessionDescriptionIn)
    {
    	traceln((short) 3, "initialize...");
    	printConfiguration();
        
        traceln((short) 3, "Campaign session id: " + campaignSessionId);
        traceln((short) 3, "Instance id        : " + instanceId);
        traceln((short) 3, "Agent id           : " + AppSettings.currentProjectName);
        traceln((short) 3, "Agent name         : " + AppSettings.currentUserName);

        // init the hasmaps
        hashmapTestcaseIdTestId							= new LinkedHashMap();
        hashmapTestInitialStatus						= new LinkedHashMap();
        hashmapTestcaseInitialStatus					= new LinkedHashMap();
        hashmapTestcaseInitialMessages					= new LinkedHashMap();
        hashmapTestcaseIdTestDefectsInOtherSessionsLabel= new LinkedHashMap();
        hashmapTestcaseIdTestDefectsInOtherSessionsPanel= new LinkedHashMap();
        hashmapTestcaseIdTestDefectsInCurrentSessionLabel= new LinkedHashMap();
        hashmapTestcaseIdTestDefectsInCurrentSessionPanel= new LinkedHashMap();
        
        hashmapTestcaseIdStepLabel 						= new LinkedHashMap();
        hashmapTestcaseIdCheckLabel 					= new LinkedHashMap();
        hashmapTestcaseIdResultLabel 					= new LinkedHashMap();
        hashmapTestcaseIdTestcasePanel 					= new LinkedHashMap();
        hashmapTestcaseIdStepIndexStepPanel				= new LinkedHashMap();
        hashmapTestcaseIdStepIndexCheckPanel			= new LinkedHashMap();
        hashmapTestcaseIdStepIndexResultPanel 			= new LinkedHashMap();
        hashmapTestcaseIdStepIndexCommentTextPane 		= new LinkedHashMap();
        hashmapTestcaseIdCommentTextPane 				= new LinkedHashMap();
        
        hashmapAlreadyExecutedTestResults				= new HashMap();
        hashmapAlreadyExecutedTestcaseResults			= new LinkedHashMap();
        hashmapAlreadyExecutedTestcaseStepResults		= new HashMap();
        hashmapAlreadyExecutedTestcaseStepComments		= new HashMap();
        hashmapAlreadyExecutedTestcaseStepTimestamps	= new HashMap();
        hashmapTestcaseIdNbSteps						= new HashMap();
		
		hashmapTestcaseIdMessageAttachmentsPanel		= new LinkedHashMap();
		
		// init the flag
        readyToBeFinalized  = false;
        
        // Must run after the maps above are created, because it fills the initial status, message
        // and testcase-to-test maps.
        retrieveResultsMessagesAndNbDefectsFromDatabase(); 
        
        return (new CReturnStatus((short) 1));
    }
    
    /**
     * Get the test sub-query
     */
    public String getTestSubQuery()
    {
    	// The session id is concatenated straight into the SQL text, so it must be a plain number.
    	return "table_test_exec.test_id IN (SELECT test_id FROM table_sess, table_test_camp WHERE campaign_session_id=" + campaignSessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id) ";
    }
    
    /**
     * Get the testcase sub-query
     */
    public String getTestcaseSubQuery()
    {
    	// Same selection as the test sub-query, extended through table_case to the testcases of
    	// those tests.
    	return "table_exec.case_id IN (SELECT case_id FROM table_sess, table_test_camp, table_case WHERE campaign_session_id=" + campaignSessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id) ";
    }
    
    /**
     * Called before the test campaign is run
     */
    @Override
    public CReturnStatus preRun(int nbTests, String testName, String testStatus, Vector testVector, String lastRJBSFileChecksum)
    {
        return (new CReturnStatus((short) 1));
    }

    /**
     * Run the launcher
     */
    @Override
    public CReturnStatus run(int nbTestTotal, String timeSpent, String failureMessage, int currentTestIndex, int lastExecutedTestId, String lastExecutedTestStatus, Vector logFileContentVector, String logFileName)
    {
        return (new CReturnStatus((short) 1));
    }
    
    /**
     * Called after the test campaign is run
     */
    @Override
    public CReturnStatus postRun(int nbTests, String testName, String testStatus)
    {
        return (new CReturnStatus((short) 1));
    }
    
    /**
     * Terminate the launcher
     */
    @Override
    public CReturnStatus terminate()
    {
        // clean-up the hashmaps
        hashmapTestcaseIdTestId							= null;
        hashmapTestInitialStatus						= null;
        hashmapTestcaseInitialStatus					= null;
        hashmapTestcaseInitialMessages					= null;
        hashmapTestcaseIdTestDefectsInOtherSessionsLabel= null;
        hashmapTestcaseIdTestDefectsInOtherSessionsPanel= null;
        hashmapTestcaseIdTestDefectsInCurrentSessionLabel= null;
        hashmapTestcaseIdTestDefectsInCurrentSessionPanel= null;
        
        hashmapTestcaseIdStepLabel 						= null;
        hashmapTestcaseIdCheckLabel 					= null;
        hashmapTestcaseIdResultLabel 					= null;
        hashmapTestcaseIdTestcasePanel 					= null;
        hashmapTestcaseIdStepIndexStepPanel				= null;
        hashmapTestcaseIdStepIndexCheckPanel			= null;
        hashmapTestcaseIdStepIndexResultPanel 			= null;
        hashmapTestcaseIdStepIndexCommentTextPane 		= null;
        hashmapTestcaseIdCommentTextPane 				= null;
        
        // already executed test results
        hashmapAlreadyExecutedTestResults 				= null;
        
        // already executed testcase results
        hashmapAlreadyExecutedTestcaseResults 			= null;
        
        // already executed testcase steps results
        hashmapAlreadyExecutedTestcaseStepResults		= null;
        
        // already executed testcase steps comments
        hashmapAlreadyExecutedTestcaseStepComments		= null;
        
        // already executed testcase steps timestamps
        hashmapAlreadyExecutedTestcaseStepTimestamps	= null;
        
        // number of steps per testcase
        hashmapTestcaseIdNbSteps						= null;
		
		hashmapTestcaseIdMessageAttachmentsPanel		= null;
        
        // guiBuilder is null when displayGui was never called.
        if (guiBuilder != null)
        {
            guiBuilder.quit();
        }
        
        return (new CReturnStatus((short) 1));
    }
    
    /**
     * Display the GUI
     */
    @Override
    public CReturnStatus displayGui()
    {
        // get current time
        long currentTime1 = CCalendarUtils.getCurrentTimeMillis();

        // construct the launcher GUI
        guiBuilder = new CGuiBuilder(this);
        guiBuilder.displayGui();
        
        // get current time
        long currentTime2 = CCalendarUtils.getCurrentTimeMillis();

        traceln((short) 3, "Time to display the launcher GUI: " + CCalendarUtils.millisTimeToDurationString(currentTime2 - currentTime1));
        
        return (new CReturnStatus((short) 1));
    }
	
	/**
	 * Retrieve the results, and comments if already present in the database
	 */
	public void retrieveResultsMessagesAndNbDefectsFromDatabase()
	{
		// iterate on the tests
		for (int cptTest=0; cptTest<testExecutionVector.size(); cptTest++)
		{
			// get the test corresponding to the testVector index
			CTestExecution theTestExecution = (CTestExecution)testExecutionVector.get(cptTest);
			
			// get the test testcase vector
			Vector testcaseVector = theTestExecution.getTestcaseExecutionVector();
			
			// retrieve the test id
			int testId = theTestExecution.getId();

            // init the status
            if (hashmapTestInitialStatus.get(testId) == null)
            {
                // Tests absent from the database results keep status 0.
                hashmapTestInitialStatus.put(testId, (short) 0);
            }
			
			// iterate on the testcases
			for (int cptTestcase=0; cptTestcase<testcaseVector.size(); cptTestcase++)
			{
				CTestcaseExecution theTestcaseExecution = (CTestcaseExecution)testcaseVector.get(cptTestcase);
				
				// retrieve the testcase id
				int testcaseId = theTestcaseExecution.getId();
				
				// fill the testcaseId-testId hashmap
				hashmapTestcaseIdTestId.put(testcaseId, testId);
				
				// store the testcase initial status
				if (hashmapTestcaseInitialStatus.get(testcaseId) == null)
				{
					// Each testcase starts with status 0 and an empty message; database values
					// overwrite these later only for testcases that have results.
					hashmapTestcaseInitialStatus.put(testcaseId, (short) 0);
					hashmapTestcaseInitialMessages.put(testcaseId, "");
				}
			}
		}
        
		// now retrieve the testcase results and messages from the database
		// ----------------------------------------------------------------
		
		// retrieve results from DB
		Node resultNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestResults("" + campaignSessionId, "" + AppSettings.currentProjectName, getTestSubQuery()));
		
		NodeList nodelist = CXmlDocumentFactory.getNodeObjListFromXPath(resultNode, "//test");
		
		// iterate on the tests
		for (int i=0; i<nodelist.getLength(); i++)
		{
			// retrieve the attributes
			Node theNode = nodelist.item(i);
			NamedNodeMap attributes = theNode.getAttributes();
			
			// A node with a missing attribute or a non-numeric id or status throws here; the node
			// is skipped and traced, and the remaining nodes are still read.
			try
			{
				int testId = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
				short status = Short.parseShort(attributes.getNamedItem("status").getNodeValue());
				
				// if the testId is part of the selected tests...
				if (hashmapTestcaseIdTestId.values().contains(testId))
				{
					hashmapTestInitialStatus.put(testId, status);
				}
			}
			catch (Exception e)
			{
				traceln((short) 1, "Exception reading messages: " + e);
			}
		}
		
		// retrieve results from DB
		resultNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseResults("" + campaignSessionId, "" + AppSettings.currentProjectName, getTestcaseSubQuery()));
		
		nodelist = CXmlDocumentFactory.getNodeObjListFromXPath(resultNode, "//testcase");

		// iterate on the testcases
		for (int i=0; i<nodelist.getLength(); i++)
		{
			// retrieve the attributes
			Node theNode = nodelist.item(i);
			NamedNodeMap attributes = theNode.getAttributes();
			
			try
			{
				int testcaseId 			= Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
				short status 			= Short.parseShort(attributes.getNamedItem("status").getNodeValue());
				String messageAsXmlFile = CXmlDocumentFactory.getNodeTextOrCDataContent(theNode);
				// The testId attribute is parsed only so that a missing or malformed value throws,
				// skipping this testcase through the catch below; the value itself is never used.
				int testId 				= Integer.parseInt(attributes.getNamedItem("testId").getNodeValue());
				
				// if the testcaseId is part of the selected testcases...
				if (hashmapTestcaseIdTestId.keySet().contains(testcaseId))
				{
					hashmapTestcaseInitialStatus.put(testcaseId, status);
					
					if (messageAsXmlFile!=null && messageAsXmlFile.length() > 0)
					{
						// The stored message is the node text prefixed with an XML declaration so
						// it can be parsed as a standalone document; an empty or null text keeps
						// the empty message set during the first pass.
						messageAsXmlFile = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + messageAsXmlFile;
						hashmapTestcaseInitialMessages.put(testcaseId, messageAsXmlFile);
					}
				}
			}
			catch (Exception e)
			{
				traceln((short) 1, "Exception reading messages: " + e);
			}
		}
	}
    
    /**
     * Reset all testcases with the status chosen by the user
     *
     * @param result    status choosen by the user
     */
    public void resetAllTestcases(short result)
    {
        traceln((short) 3, "reset all test cases wih result " + CUtils.resultToUserString(result));

        // display a confirmation dialog
        CPanel_ResetTestcasesConfirmation thePanelCore = new CPanel_ResetTestcasesConfirmation(this, result);
        
        resetConfirmationDialog = new IconDialog();
        
        PanelNavigator.showDialog(resetConfirmationDialog, thePanelCore, AppSettings.localization.getTerm("warning.title.Reset_testcases"), true, true, null, null, guiBuilder.getMainPanel().getParent());
    }
    
    /**
     * Dispose the confirmation dialog
     *
     * @param result    status choosen by the user
     */
    public void disposeConfirmationDialog(short result)
    {
        resetConfirmationDialog.removeAll();
        resetConfirmationDialog.dispose();
        
        // Cancel also disposes the dialog through this method, with confirmed false, so nothing is
        // reset in that case.
        if (confirmed)
        {
            int testId = -1;
            int testcaseId = -1;
            int stepIndex  = -1;

            // iterate on all testcases
            for (int cptTestcase : (Set<Integer>)hashmapTestcaseIdTestId.keySet()) 
            {
				// get the testcase id
				testcaseId = cptTestcase;
				// Reads the same map as hashmapTestcaseIdTestId through guiBuilder.launcher, so
				// guiBuilder must already exist, as it does once the GUI has been displayed.
				testId = ((Integer)(guiBuilder.launcher.hashmapTestcaseIdTestId.get(testcaseId))).intValue();
				
				// if the testcase has already some steps results, then try to update its step results
				// ----------------------------------------------------------------------------------------------------------------
				if (hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId) != null && ((HashMap<Integer, Short>)hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).keySet() != null)
				{
					// Only steps that already have a stored result are reset; steps never executed
					// keep their current state.
					for (int cptStep : ((HashMap<Integer, Short>)hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).keySet())
					{
						// get the step index
						stepIndex = cptStep;
										
						// reset the comments and the results with the specified result
						if (resetAllComments)
						{
						    ((JTextPane)hashmapTestcaseIdStepIndexCommentTextPane.get(testcaseId + "-" + stepIndex)).setText("");
						} 
						
						// Step results are stored before the testcase colour is recomputed from
						// them below, so this order matters.
						guiBuilder.actionListener.updateStepColorAndStoreStepResult(result, testcaseId, stepIndex);
					}

					// must now update the testcase entry in the result label and panel with the specified result
					// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
					guiBuilder.actionListener.updateTestcaseColor_WithProcedure(testcaseId);

					// update database with the specified result
					guiBuilder.actionListener.updateDatabase(testcaseId, testId, result);
				}
				else
				{
					// reset the comments and the results with the specified result
					if (resetAllComments)
					{
					    ((JTextPane)hashmapTestcaseIdCommentTextPane.get(testcaseId)).setText("");
					}

					// Testcases without step results get the chosen result directly, with no
					// per-step update.
					guiBuilder.actionListener.updateTestcaseColor_WithoutProcedure(result, testcaseId);

					// update database with the specified result
					guiBuilder.actionListener.updateDatabase(testcaseId, testId, result);
				}
					
					// update the hashmap storing already executed testcases with the specified result
					hashmapAlreadyExecutedTestcaseResults.put(testcaseId, result);
            }
            
            // relayout the window
            guiBuilder.getMainPanel().revalidate();
            // Revalidate and repaint are needed after changing many panels so the layout and
            // colours refresh together.
            guiBuilder.getMainPanel().repaint();
        }
    }
    
    // ASSESSORS - MUTATORS
    // ====================
    
    /**
     * @return the ready to be finalized flag
     */
    @Override
    public boolean isReadyToBeFinalized()
    {
        return readyToBeFinalized;
    }
    
    /**
     * Set confirmation with the user (reset all testcases or not)
     *
     * @param confirm   whether we confirm the action or not
     */
    public void setConfirmation(boolean confirm)
    {
        this.confirmed = confirm;
    }
    
    /**
     * @param flag  whether all comments must be reset
     */
    public void setResetAllComments(boolean flag)
    {
        this.resetAllComments = flag;
    }
    
	/**
	 * Set the ready to be finalized flag
	 *
	 * <p>
	 * Checks whether some comments have not yet been provided by the user, in which case he cannot finalize the testing activities<br>
	 * <br>
	 * May also display the bug generation dialog for the tests to show.
	 * </p>
	 *
	 * @param flag  the ready to be finalized flag
	 */
	public void setReadyToBeFinalized(boolean flag)
	{
        // comments: check if all comments are provided before finalizing...
        // -----------------------------------------------------------------
		if (AppSettings.applicationConfigBackup.isCommentsMandatoryWithManualTesting())
		{
			// check if all comments have been provided
			int returnValue = checkCommentsForSubmittedResults_FromTabularStepManualLaunchers(AppSettings.localization);
			
			// if all comments have not been provided, do not finalize
			if (returnValue == 2)
			{
				return;
			}
		}
		else
		{
			traceln((short) 3, "don't need to check if all comments have been provided");
		}
        
        
        // defects
        // -------
        // we first need to get all test results
        LinkedHashMap allTestResults = getAllTestResults();
        System.err.println("- - - - -  ALL test results : " + allTestResults);
         
         
        // then check existing defects
        String thePart = "1=1";
        String theMap_SessionID = "" + campaignSessionId;
        
        String bugsQuery = ServiceLocator.getReader().getTestBugs(0, thePart, theMap_SessionID);
        
        // parse the query returned vector
        Hashtable allTestBugs = new Hashtable();
        
        // If parsing fails the empty table is kept, so every test is treated as having no defect
        // yet.
        try
        {
            allTestBugs = ErrorHandler2.parseHashtable(0, bugsQuery);
        }
        catch (Exception e)
        {
            // do nothing...
        }
        
        System.err.println("- - - - -  ALL test bugs : " + allTestBugs);

        // then compute the tests to show in the GUI
        Vector allTests = computeTestsToShowInGenerateBugsDialog(allTestResults, allTestBugs);


        System.err.println("- - - - -  ALL Tests to show in the GUI: " + allTests);
        // call the graphical interface for assisted defect generation if some tests have to be shown
        if (allTests==null || allTests.size() <=0)
        {
            traceln((short) 3, "all failed tests have already a bug associated");
        }
        else if (AppSettings.applicationConfigBackup.isAssistantGenerationBugsWithManualTestingEnabled())
        {
            FilterableTreeNode topNode = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
        	
            // index by key and index by name
            Hashtable indexByKey         = new Hashtable();
            Hashtable indexByName         = new Hashtable();
            ObjectTreeManager.indexTree(topNode, indexByKey, indexByName);
        	
            // Values 1 and 2 open GenerateBugsPanel, values 3 to 15 open BugGenerationPanel, and
            // any other value shows no dialog.
            switch (AppSettings.bugTrackingDatabaseTypes[0])
            {
            	case 1:
            	case 2:
				
            	    traceln((short) 4, "showing the bug generation GUI...");
            		GenerateBugsPanel theGenerateBugsPanel = new GenerateBugsPanel(null, this, topNode, indexByKey, indexByName, allTestBugs);
            		
            		// display the bug generation dialog
            		dialogGenerateBugs = new IconDialog();
            		// Preferred size is 720 by 700, scaled by AppSettings.scaleX.
            		dialogGenerateBugs.setPreferredSize(new CDimension(AppContext.scaleX, 720, 700));
            		PanelNavigator.showDialog(dialogGenerateBugs, theGenerateBugsPanel.getCore(), AppSettings.localization.getTerm("window_title.Generate_defects"), null);
            		// Cleanup and dispose run after showDialog returns, which relies on the dialog
            		// being modal.
            		theGenerateBugsPanel.cleanup();
            		dialogGenerateBugs.dispose();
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
                case 14:
                case 15:
                    traceln((short) 4, "showing the bug generation GUI for third-party connectors (generation only for connecteur compatible with synchronous access)...");
                    BugGenerationPanel theGenerateBugsEditPanel = new BugGenerationPanel(null, this, topNode, indexByKey, indexByName, allTestBugs);
            		
            		// display the bug generation dialog
            		dialogGenerateBugs = new IconDialog();
            		dialogGenerateBugs.setPreferredSize(new CDimension(AppContext.scaleX, 720, 700));
            		PanelNavigator.showDialog(dialogGenerateBugs, theGenerateBugsEditPanel.getCore(), AppSettings.localization.getTerm("window_title.Generate_defects"), true, false, null, null);
            		theGenerateBugsEditPanel.cleanup();
            		dialogGenerateBugs.dispose();
            		break;

                default:
                    break;
            }
		}
		else
		{
			traceln((short) 3, "don't need to check existence of bugs on each failed test");
		}
        
        // finalize the launcher
		readyToBeFinalized = flag;
	}
    
    /**
     * @return the guiBuilder
     */
    public CGuiBuilder getGuiBuilder()
    {
        return guiBuilder;
    }
	
}
