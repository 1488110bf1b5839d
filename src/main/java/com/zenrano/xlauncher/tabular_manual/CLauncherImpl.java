/*
 * Backs a spreadsheet-style manual launcher whose working steps are initialize, displayGui and
 * terminate, while preRun, run and postRun only report status 1. initialize allocates the result
 * and widget maps it inherits and fills them from the database with the stored status and messages
 * of each test and test case. The comment focus listener and the reset code read these maps. A
 * confirmation dialog guards the reset of every test case, and finalization may first check
 * mandatory comments and open a defect generation dialog for failed tests. terminate drops the
 * maps and quits the GUI.
 */
package com.zenrano.xlauncher.tabular_manual;
import acme.ServiceLocator;
import acme.AppSettings;

import acme.AppContext;
import acme.BugGenerationPanel;
import acme.CampaignOps;
import acme.ErrorHandler2;
import acme.FilterableTreeNode;
import acme.GenerateBugsPanel;
import acme.PanelNavigator;
import acme.ObjectTreeManager;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTextPane;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Launcher required to sign-off test cases from a spreadsheet interface. 
 */
public class CLauncherImpl extends CManualLauncher implements IConstantsResults,
                                                                                                          ITabularManualLauncherConstants {
	/**
	 * Created in displayGui and cleared in terminate; resetAllTestcases and
	 * disposeConfirmationDialog dereference it, so they need the GUI to have been displayed.
	 */
	private    CGuiBuilder   	guiBuilder             = null;
	/**
	 * Reset to false by initialize and assigned only at the end of setReadyToBeFinalized, after
	 * the comment check and any defect dialog.
	 */
	private    boolean          readyToBeFinalized;

    /**
     * Written by the reset confirmation panel just before it calls disposeConfirmationDialog,
     * which applies the reset only when this is true.
     */
    public     boolean          confirmed              = false;
    /**
     * Set from the panel's checkbox on submit only; a cancel leaves the previous value, which then
     * goes unread because confirmed is false.
     */
    public     boolean          resetAllComments       = false;
	/**
	 * A new dialog is created on each resetAllTestcases call and disposed by
	 * disposeConfirmationDialog.
	 */
	IconDialog                  confirmationDialog;

    /** index of each test case within its test */
    public  HashMap             testcaseIdtestcaseIndexHashmap = new HashMap();

    /** names of the test cases */
    public  HashMap             testcaseIdtestcaseNameHashmap  = new HashMap();

    
public CLauncherImpl() {
    // Both defect flags need grid display, bug tracking and defect submission all enabled; the
    // trace lines at level 3 record the environment and bug tracking settings.
    super("{tabular manual}  ");

	defectCreationEnabled =
		AppContext.showGrid && 
		AppContext.bugTrackingEnabled && 
		AppContext.applicationConfigBackup.isDefectSubmissionEnabled();
	defectLinkingEnabled =
		AppSettings.showGrid && 
		AppContext.bugTrackingEnabled && 
        ((AppContext.applicationConfigBackup.isDefectSubmissionEnabled()));

	traceln((short) 3, "java.library.path        : " + System.getProperty("java.library.path"));
	traceln((short) 3, "current location         : " + CUtils.getCurrentLocation());
	traceln((short) 3, "user home dir            : " + System.getProperty("user.home"));
	traceln((short) 3, "bug tracking activated   : " + AppSettings.bugTrackingEnabled);
	// Only the first configured bug tracking type is traced; setReadyToBeFinalized uses the same
	// element to choose the defect dialog.
	traceln((short) 3, "bug tracking type        : " + AppSettings.bugTrackingDatabaseTypes[0]);
	traceln((short) 3, "defect submission enabled: " + AppSettings.applicationConfigBackup.isDefectSubmissionEnabled());
}


public CReturnStatus initialize(int    campaignSessionId,
		                                String instanceId,
		                                String currentUserName)
{
	traceln((short) 3, "initialize...");
	printConfiguration();
	traceln((short) 3, "Campaign session id: "   + this.campaignSessionId);
	traceln((short) 3, "Instance id        : "   + this.instanceId);
	traceln((short) 3, "Agent id           : "      + AppContext.currentProjectName);
	traceln((short) 3, "Agent name         : "      + AppContext.currentUserName);

    // Linked maps keep insertion order, so iterating test case ids, as disposeConfirmationDialog
    // does, follows the order of testExecutionVector; the two already-executed result maps are
    // plain HashMaps with no such order.
    hashmapTestcaseIdTestId                           = new LinkedHashMap();
    hashmapTestInitialStatus                          = new LinkedHashMap();
    hashmapTestcaseInitialStatus                      = new LinkedHashMap();
    hashmapTestcaseInitialMessages                    = new LinkedHashMap();
	hashmapTestcaseIdTestDefectsInOtherSessionsLabel  = new LinkedHashMap();
	hashmapTestcaseIdTestDefectsInOtherSessionsPanel  = new LinkedHashMap();
	hashmapTestcaseIdTestDefectsInCurrentSessionLabel = new LinkedHashMap();
	hashmapTestcaseIdTestDefectsInCurrentSessionPanel = new LinkedHashMap();
    hashmapTestcaseIdStepLabel                        = new LinkedHashMap();
    hashmapTestcaseIdCheckLabel                       = new LinkedHashMap();
    hashmapTestcaseIdTestcasePanel                    = new LinkedHashMap();
    hashmapTestcaseIdCommentTextPane                  = new LinkedHashMap();
    hashmapAlreadyExecutedTestResults                 = new HashMap            ();
    hashmapAlreadyExecutedTestcaseResults             = new HashMap            ();
    hashmapTestcaseIdMessageAttachmentsPanel          = new LinkedHashMap();

    // Each initialization starts unfinalized, so isReadyToBeFinalized reports false until
    // setReadyToBeFinalized completes again; the retrieval below must follow the map allocations
    // because it fills them.
    readyToBeFinalized                                = false;

	/*
     * retrieve already executed test cases:
     * results for tests belonging to the current instance of
     * the launcher AND messages of test cases already executed
     */
    retrieveResultsMessagesAndNbDefectsFromDatabase();

    // Status 1 is returned unconditionally; failures reading single result nodes are traced inside
    // the retrieval rather than reported here.
    return new CReturnStatus((short) 1);
}


/**
 * Builds an SQL condition that limits test results to the tests of the session's campaign; with
 * campaignSessionId 42 it yields table_test_exec.test_id IN (SELECT test_id FROM table_sess,
 * table_test_camp WHERE campaign_session_id=42 AND
 * table_sess.campaign_id=table_test_camp.campaign_id) with a trailing space for further
 * concatenation.
 */
public String getTestSubQuery() {
String query = "";

    query += "table_test_exec.test_id";
    
    query += 
    " IN (" + 
    "SELECT " + "test_id " +
    "FROM "   + "table_sess, table_test_camp " +
    "WHERE "  + "campaign_session_id=" + campaignSessionId + " " +
    "AND "    + "table_sess.campaign_id=table_test_camp.campaign_id" +
    ")" + " ";

	return(query);
}


/**
 * Same shape as getTestSubQuery but for test case ids, adding a join from the campaign's tests to
 * table_case so that every test case of every campaign test matches.
 */
public String getTestcaseSubQuery() {
String query = "";

	query += "table_exec.case_id";
	
	query += 
    " IN (" + 
    "SELECT " + "case_id " +
    "FROM "   + "table_sess, table_test_camp, table_case " +
    "WHERE "  + "campaign_session_id=" + campaignSessionId + " " +
    "AND "    + "table_sess.campaign_id=table_test_camp.campaign_id " +
    "AND "    + "table_test_camp.test_id=table_case.test_id" +
	")" + " ";

	return query;
}

	
/**
 * Reports status 1 without other work; preRun, run and postRun leave all state as initialize set
 * it.
 */
public CReturnStatus preRun(int    campaignSessionId,
	   		                         String instanceId,
	   		                         String currentUserName,
	                                 Vector testVector,
	   		                         String extraArguments)
{
	return(new CReturnStatus((short) 1));
}

	
public CReturnStatus run(int    id,
		                          String uuid,
		                          String name,
		                          int    timeout,
		                          int    campaignSessionId,
		                          String instanceId,
		                          Vector testVector,
		                          String extraArguments)
{
	return(new CReturnStatus((short) 1));
}
	

public CReturnStatus postRun(int    campaignSessionId,
	   		                          String instanceId,
	   		                          String currentUserName)
{
	return(new CReturnStatus((short) 1));
}
	
	
/**
 * Afterwards the maps are null, so any later read of them needs another initialize first; the GUI
 * is quit only if displayGui had built it.
 */
public CReturnStatus terminate() {

	 /*
	  * Release memory and other resources used during the launch.
	  */
	 this.hashmapTestcaseIdTestId                     	   = null;
     this.hashmapTestInitialStatus                         = null;
     this.hashmapTestcaseInitialStatus                     = null;
     this.hashmapTestcaseInitialMessages                   = null;
     this.hashmapTestcaseIdTestDefectsInOtherSessionsLabel = null;
     this.hashmapTestcaseIdTestDefectsInOtherSessionsPanel = null;
     this.hashmapTestcaseIdTestDefectsInCurrentSessionLabel= null;
     this.hashmapTestcaseIdTestDefectsInCurrentSessionPanel= null;
 	 this.hashmapTestcaseIdStepLabel                       = null;
 	 this.hashmapTestcaseIdCheckLabel                      = null;
 	 this.hashmapTestcaseIdTestcasePanel                   = null;
   	 this.hashmapTestcaseIdCommentTextPane                 = null;
   	 this.hashmapAlreadyExecutedTestResults                = null;
     this.hashmapAlreadyExecutedTestcaseResults            = null;
     this.hashmapTestcaseIdMessageAttachmentsPanel         = null;

   	 if(this.guiBuilder != null) {
   	     guiBuilder.quit();
        this.guiBuilder = null;
   	 }

     return(new CReturnStatus((short) 1));
}
	

/**
 * The builder is given this launcher; the traced elapsed time covers both its construction and its
 * display.
 */
public CReturnStatus displayGui() {
	long initialTime = CCalendarUtils.getCurrentTimeMillis();
		 this.guiBuilder
		     = new CGuiBuilder(this);
	guiBuilder.displayGui();
	
	long finalTime = CCalendarUtils.getCurrentTimeMillis();
	traceln((short) 3, "Time to display the launcher GUI: " +
                                                  CCalendarUtils.millisTimeToDurationString(finalTime - initialTime));
	return(new CReturnStatus((short) 1));
}


/**
 * This method is used in order to read in database the results and messages associated to already executed
 * tests and test cases in the case the launcher is re-run.
 */
public void retrieveResultsMessagesAndNbDefectsFromDatabase() {

    /*
     * initialize the status of each test and test case to 0,
     * with a blank message for each test case...
     */
    for(int i = 0; i < testExecutionVector.size(); i++) {
        // First pass: each test gets status 0, each test case gets status 0 and a blank message
        // unless an entry already exists, and each test case id is mapped to its test id; these
        // defaults remain for anything the database does not return.
        CTestExecution testExecution = (CTestExecution) testExecutionVector.get(i);
        Vector testcaseExecutionVector = testExecution.getTestcaseExecutionVector();
        int testId = testExecution.getId();

        Integer testIdLabel = testId;
        
        if(hashmapTestInitialStatus.get(testIdLabel) == null) {
            hashmapTestInitialStatus.put(testIdLabel, (short) 0);
        }

        for(int j = 0; j < testcaseExecutionVector.size(); j++) {
            CTestcaseExecution testcaseExecution = (CTestcaseExecution) testcaseExecutionVector.get(j);
            int testcaseId = testcaseExecution.getId();
            // A test case id that appears under a second test is overwritten, so the last test
            // wins.
            hashmapTestcaseIdTestId.put(testcaseId, testId);
            
            Integer testcaseLabel = testcaseId;
            
            if(hashmapTestcaseInitialStatus.get(testcaseLabel) == null) {
                hashmapTestcaseInitialStatus.put(testcaseLabel, (short) 0);
                hashmapTestcaseInitialMessages.put(testcaseLabel, "");
            }
        }
    }

    /*
     * read the test results in database for our configuration
     */
     String requestResult =
            ServiceLocator.getReader().getTestResults(  ""
                                                                         + String.valueOf(campaignSessionId),
                                                                           "" + AppContext.currentProjectName,
                                                                           getTestSubQuery());
    
    // The reader returns XML text; every test element anywhere in it is read through its id and
    // status attributes.
    Document xmlDocResults     = CXmlDocumentFactory.createXMLDoc(requestResult);
    NodeList resultsNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocResults, "//test");

    /*
     * give each test's result from database to the hashmap "hashmapTestInitialStatus"
     */
    for (int k = 0; k < resultsNodeList.getLength(); k++) {
        Node        testResultNode       = resultsNodeList.item(k);
        NamedNodeMap testResultAttributes = testResultNode.getAttributes();
        
        try {
            // A missing attribute makes getNamedItem return null and the chained getNodeValue
            // throw, as does a non-numeric value; the catch traces it at level 1 and skips only
            // this node.
            int admId     = Integer.parseInt(   testResultAttributes.getNamedItem("id").getNodeValue());
            short  testStatus = Short.parseShort(testResultAttributes.getNamedItem("status").getNodeValue());

            Integer admIdLabel = admId;
             
            // Only tests owning at least one of this launcher's test cases are kept; the values
            // scan is linear in the number of test cases for each result node.
            if(hashmapTestcaseIdTestId.values().contains(admIdLabel)) {
                // store only the tests handled by this launcher
                this.hashmapTestInitialStatus.put(admIdLabel, testStatus);
            }
        }
        catch(Exception e) {
            traceln((short) 1, "Exception reading messages: " + e);
        }
    }

    String requestCase  =
            ServiceLocator.getReader().getTestcaseResults(  ""
                                                                         + String.valueOf(campaignSessionId),
                                                                          "" + AppContext.currentProjectName,
                                                                          getTestcaseSubQuery());
    
    // Test case results come back the same way, one testcase element each with id, status and
    // testId attributes and the messages as text or CDATA content.
    Document xmlDocCase     = CXmlDocumentFactory.createXMLDoc(requestCase);
    NodeList caseNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocCase    , "//testcase");

    
    for(int i = 0; i < caseNodeList.getLength(); i++) {
        Node   testcaseXmlNode    = caseNodeList.item(i);
        NamedNodeMap attributeNodeList = testcaseXmlNode.getAttributes();
        
        try {
            int    testcaseId      = Integer.parseInt(attributeNodeList.getNamedItem("id"     ).getNodeValue());
            short  resultLabel     = Short.parseShort(attributeNodeList.getNamedItem("status" ).getNodeValue());
            
            String messages        = CXmlDocumentFactory.getNodeTextOrCDataContent(testcaseXmlNode);
            // The parsed testId is discarded, but a missing or non-numeric attribute still throws
            // here and skips the node before its status is stored.
            Integer.parseInt(attributeNodeList.getNamedItem("testId" ).getNodeValue());

            Integer testcaseLabel  = testcaseId;
             
            // Test case ids outside this launcher are ignored, so their results never enter the
            // maps.
            if(hashmapTestcaseIdTestId.keySet().contains(testcaseLabel)) {
                this.hashmapTestcaseInitialStatus.put(testcaseLabel, resultLabel);
                // we store the messages only when they exist
                if(messages != null && messages.length() > 0) {
                    // The stored messages become a standalone XML document by prefixing a UTF-8
                    // declaration; null or empty content keeps the blank default from the first
                    // pass.
                    messages = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + messages;

				    this.hashmapTestcaseInitialMessages.put(testcaseLabel, messages);
                }
            }
        }
        catch(Exception e) {
            traceln((short) 1, "Exception reading messages: " + e);
        }
    }
}


/**
 * To reset the status of all test cases.
 */
public void resetAllTestcases(short resetStatus) {
	// Opens the confirmation dialog only; the reset itself happens when the panel's submit or
	// cancel calls disposeConfirmationDialog with the same status.
	traceln((short) 3, "reset all test cases wih result " + 
			                              CUtils.resultToUserString(resetStatus));
	CPanel_ResetTestcasesConfirmation panel =
		new CPanel_ResetTestcasesConfirmation(this,
		                                      resetStatus);
	confirmationDialog = new IconDialog();
	// The dialog is parented to the main panel's parent, so displayGui must have run before this
	// call.
	PanelNavigator.showDialog(confirmationDialog,
                                 panel,
                                 AppContext.localization.getTerm("warning.title.Reset_testcases"),
                                 true,
                                 true,
                                 null,
                                 null,
                                 guiBuilder.getMainPanel().getParent());
}


/**
 * To update the color of the test case and update the database when the user
 * has validated the reset operation of all test cases.
 * 
 * @param resetStatus the status to apply to all test cases
 */
public void disposeConfirmationDialog(short resetStatus) {
	// The dialog is closed first, on both cancel and submit.
	confirmationDialog.removeAll();
    confirmationDialog.dispose();

    if(confirmed) {
        int        resultLabel     = -1;
        int        newAdmId        = -1;
        Set<Integer> testcaseIdSet = this.hashmapTestcaseIdTestId.keySet();
        
        Iterator<Integer> iterator = testcaseIdSet.iterator();
        // Test case ids are visited in the insertion order built during retrieval; each gets its
        // color, optionally a blank comment, then a database update with resetStatus.
        while(iterator.hasNext()) {
            int testcaseId = iterator.next();
            // The owning test id is looked up through the GUI builder's launcher reference.
            int testId     = (Integer) this.guiBuilder.launcher.hashmapTestcaseIdTestId.get(testcaseId);
            
            /*
             * update the color of the test case
             */
            guiBuilder.actionListener.updateTestcaseColor(resetStatus, testcaseId);
            /*
             * clear comments if selected
             */
            if(this.resetAllComments) {
            	((JTextPane)hashmapTestcaseIdCommentTextPane.get(testcaseId)).setText("");
            }
            /*
             * update the database
             */
            guiBuilder.actionListener.updateDatabase(testcaseId, testId, resetStatus);
        }

        // refresh the display
        guiBuilder.getMainPanel().revalidate();
        // Revalidate then repaint once all test cases are updated, so the new colors and cleared
        // comments appear together.
        guiBuilder.getMainPanel().repaint();
    }    	
}


/**
 * To check whether the campaign has been submitted from the GUI.
 * 
 * @return <code>true</code> if the campaign has been submitted&nbsp;;
 *         <code>false</code> otherwise
 */
public boolean isReadyToBeFinalized() {
	// Stays false after a comment check that returns 2, because setReadyToBeFinalized returns
	// before assigning the flag.
	return readyToBeFinalized;
}


/**
 * To change the user choice in the reset dialog.
 * 
 * @param confirmed
 */
public void setConfirmation(boolean confirmed) {
    this.confirmed = confirmed;
}


/**
 * To change the user choice in the clear all comments dialog.
 * 
 * @param resetAllComments
 */
public void setResetAllComments(boolean resetAllComments) {
    this.resetAllComments = resetAllComments;
}


/**
 * To update the flag indicating that the campaign has been finalized.
 * The check for mandatory comments is done at that moment if required,
 * and the bug generation GUI is shown for failed tests if enabled.
 * 
 * @param readyToBeFinalized
 */
public void setReadyToBeFinalized(boolean readyToBeFinalized) {

	/*
	 * Check if all comments have been provided if they are mandatory.
	 */
    if(AppContext.applicationConfigBackup.isCommentsMandatoryWithManualTesting()) {
	    // A result of 2 abandons finalization with readyToBeFinalized unchanged; any other result
	    // continues.
	    int    result
	      = checkCommentsForSubmittedResults_FromTabularManualLaunchers(AppContext.localization);
	    if(result == 2) {
	    	return;
	    }
    }
    else {
        traceln((short) 3, "don't need to check if all comments have been provided");
    }

    /*
     * Retrieve the defects of the session.
     */
    LinkedHashMap            allTestResults    = getAllTestResults();
    // Every defect of the session is fetched with the always-true condition 1=1 and the session id
    // as context; a parse failure falls back to an empty table so finalization continues.
    String                   contextId         = String.valueOf(campaignSessionId);
    String                   defectResultSetString
        = ServiceLocator.getReader().getBugsXml(0, "1=1", contextId);
    Hashtable                defectResultSetHashtable;
    try {
    	defectResultSetHashtable = ErrorHandler2.parseHashtable(0, defectResultSetString);
    }
    catch (Exception e) {
        defectResultSetHashtable = new Hashtable();
    }

    // A null or empty vector skips the defect dialog entirely with a level 3 trace.
    Vector testIdsForEachInitiallyErrorTests
        = computeTestsToShowInGenerateBugsDialog(allTestResults, defectResultSetHashtable);
    if(testIdsForEachInitiallyErrorTests != null && testIdsForEachInitiallyErrorTests.size() > 0) {
        // Even with tests listed, the dialog appears only if the bug generation assistant is
        // enabled for manual testing.
        if(AppContext.applicationConfigBackup.isAssistantGenerationBugsWithManualTestingEnabled()) {
        	// The copied test tree is indexed into two tables, node ids to tree nodes and back,
        	// and both are passed to whichever panel is shown.
        	FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 7,
                                                                        AppContext.getTestTreeModel());
	                              
	        Hashtable nodeIdsToTreeNodeObjects = new Hashtable();
	        Hashtable treeNodeObjectToNodeId1s = new Hashtable();
	        
	        ObjectTreeManager.indexTree(rootNode,
	                                          nodeIdsToTreeNodeObjects,
	                                          treeNodeObjectToNodeId1s);
	        
	        // Types 1 and 2 open GenerateBugsPanel, types 3 to 15 open BugGenerationPanel, and any
	        // other value shows no dialog.
	        switch(AppSettings.bugTrackingDatabaseTypes[0]) {
	            case 1:
	            case 2:
	                traceln((short) 4, "showing the bug generation GUI...");
	                GenerateBugsPanel panel
	                    = new GenerateBugsPanel(null,
			                                    this,
	                                            rootNode,
	                                            nodeIdsToTreeNodeObjects,
	                                            treeNodeObjectToNodeId1s,
	                                            defectResultSetHashtable);
	                
	                dialogGenerateBugs             
	                    = new IconDialog();
	
	                dialogGenerateBugs.setPreferredSize(new CDimension(AppSettings.scaleX, 720, 700));
	                PanelNavigator.showDialog(dialogGenerateBugs,
	                                             panel.getCore(),
	                                             AppSettings.localization.getTerm("window_title.Generate_defects"),
	                                             null);
	                // Cleanup and dispose run once showDialog returns, releasing the panel and its
	                // dialog.
	                panel.cleanup();    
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
	                BugGenerationPanel bugGeneration
	                    = new BugGenerationPanel(null,
			                                     this,
	                                             rootNode,
	                                             nodeIdsToTreeNodeObjects,
	                                             treeNodeObjectToNodeId1s,
	                                             defectResultSetHashtable);
	                
	                dialogGenerateBugs             
	                    = new IconDialog();
	                dialogGenerateBugs.setPreferredSize(new CDimension(AppSettings.scaleX, 720, 700));
	                PanelNavigator.showDialog(dialogGenerateBugs,
	                                             bugGeneration.getCore(),
	                                             AppSettings.localization.getTerm("window_title.Generate_defects"),
	                                             true,
	                                             false,
	                                             null,
	                                             null);
	                bugGeneration.cleanup();
	                dialogGenerateBugs.dispose();
	                break;
	        }
        }
        else {
            traceln((short) 3, "don't need to check existence of bugs on each failed test");
        }
    }
    else {
        traceln((short) 3, "all failed tests have already a bug associated");
    }
    // Assigned last and from the argument, so a false call still runs the checks and dialogs, and
    // a true value reaches isReadyToBeFinalized only after them.
    this.readyToBeFinalized = readyToBeFinalized;
}


/**
 * Returns null before displayGui and after terminate.
 */
public CGuiBuilder getGuiBuilder() {
    return guiBuilder;
}
    
    
}   // End of the CLauncherImpl class.
