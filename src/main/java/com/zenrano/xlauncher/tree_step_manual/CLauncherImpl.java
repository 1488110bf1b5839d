/*
 * Runs a manual, step-based test session for one campaign session. initialize() allocates the
 * shared status, message and GUI maps and fills them from the database, and displayGui() builds a
 * CGuiBuilder that works on those same maps. resetAllTestcases() opens a confirmation panel whose
 * buttons call back into disposeConfirmationDialog() to overwrite every testcase result.
 * setReadyToBeFinalized() checks comments and may open a bug generation dialog before setting the
 * flag. terminate() rewrites step comments into the stored XML messages, optionally runs
 * post-processing, then nulls every map, so nothing that reads them may run afterwards until
 * initialize() runs again.
 */
package com.zenrano.xlauncher.tree_step_manual;

import acme.AppContext;

import acme.ErrorHandler2;
import acme.AppSettings;
import acme.BugGenerationPanel;
import acme.FilterableTreeNode;
import acme.GenerateBugsPanel;
import acme.ObjectTreeManager;
import acme.PanelNavigator;
import acme.ServiceLocator;
import acme.TestNode;
import acme.StepGridPanel;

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
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Launcher for manual test execution based on a tree of steps.
 */
public class CLauncherImpl extends CManualLauncher implements IConstantsResults, ITreeStepManualLauncherConstants
{
  /**
   * Stays null until displayGui() runs; resetAllTestcases() and disposeConfirmationDialog()
   * dereference it without a check, so they need the GUI to be displayed first, while terminate()
   * checks for null.
   */
  private CGuiBuilder guiBuilder=null;

  /**
   * Set to false by initialize() and changed afterwards only through setReadyToBeFinalized(),
   * which can return early and leave it unchanged.
   */
  private boolean readyToBeFinalized;

  /**
   * Written by the confirmation panel just before it calls disposeConfirmationDialog(), which
   * reads it to decide whether the reset is applied.
   */
  public boolean confirmed=false;
  /**
   * Read only when confirmed is true, and the panel's submit always sets it before that read, so a
   * value left over from an earlier dialog has no effect.
   */
  public boolean resetAllComments=false;

  /**
   * Created in resetAllTestcases() and disposed in disposeConfirmationDialog(); the second call
   * needs the first to have run, or the field is null.
   */
  IconDialog resetConfirmationDialog;

  public HashMap testcaseIdtestcaseIndexHashmap=new HashMap();
  public HashMap testcaseIdtestcaseNameHashmap=new HashMap();

  //------------------------
  // Constructors
  //------------------------

  /**
   * Default launcher class for test execution TREE STEP(Manual Testing).
   */
  public CLauncherImpl()
  {
    super("{tab stp manual}  ");

    // Creation and linking use the same three-part condition: the grid is shown, bug tracking is
    // on and defect submission is enabled. It is evaluated once, so later changes to these
    // settings do not reach an existing launcher.
    defectCreationEnabled=AppSettings.showGrid && AppSettings.bugTrackingEnabled && AppSettings.applicationConfigBackup.isDefectSubmissionEnabled();
    defectLinkingEnabled=AppSettings.showGrid && AppSettings.bugTrackingEnabled && AppSettings.applicationConfigBackup.isDefectSubmissionEnabled();

    //------------------------------
    // interesting traces
    //------------------------------
    traceln((short) 3,"java.library.path        : "+System.getProperty("java.library.path"));
    // Environment details are traced at level 3 only, so they show up only when tracing is that
    // verbose.
    traceln((short) 3,"current location         : "+CUtils.getCurrentLocation());
    traceln((short) 3,"user home dir            : "+System.getProperty("user.home"));
    traceln((short) 3,"bug tracking activated   : "+AppSettings.bugTrackingEnabled);
    traceln((short) 3,"bug tracking type        : "+AppSettings.bugTrackingDatabaseTypes[0]);
    traceln((short) 3,"defect submission enabled: "+AppSettings.applicationConfigBackup.isDefectSubmissionEnabled());
  }

  //--------------------------
  // Public methods
  //--------------------------

  /**
   * Initializes the launcher.
   * @param projectId NOT USED
   * @param agentId NOT USED
   * @param agentName NOT USED
   */
  @Override
  public CReturnStatus initialize(int projectId,String agentId,String agentName)
  {
    // The three parameters are ignored; session identity comes from campaignSessionId and from the
    // AppSettings project and user names.
    traceln((short) 3,"initialize...");
    printConfiguration();

    //--------------------------------------------------
    // post-processing/enrichment initializations
    //--------------------------------------------------
    readPostProcessingParameters();

    //-------------------------------
    // info about the session
    //-------------------------------
    traceln((short) 3,"Campaign session id: "+campaignSessionId);
    traceln((short) 3,"Instance id        : "+instanceId);
    traceln((short) 3,"Agent id           : "+AppSettings.currentProjectName);
    traceln((short) 3,"Agent name         : "+AppSettings.currentUserName);

    //-------------
    // init
    //-------------
    hashmapTestcaseIdTestId=new LinkedHashMap();

    // LinkedHashMap iterates in insertion order, so the status and message maps later handed to
    // post-processing list entries in the order retrieveResultsMessagesAndNbDefectsFromDatabase()
    // first inserts them.
    hashmapTestInitialStatus=new LinkedHashMap();
    hashmapTestcaseInitialStatus=new LinkedHashMap();
    hashmapTestcaseInitialMessages=new LinkedHashMap();

    stepLabel=new JLabel();
    checkLabel=new JLabel();
    resultLabel=new JLabel();
    testcasePanel=new JPanel();

    // Step-index maps for the GUI are rebuilt empty at every initialize(), so no panel from an
    // earlier session survives.
    hashmapStepIndexStepPanel=new LinkedHashMap();
    hashmapStepIndexCheckPanel=new LinkedHashMap();
    hashmapStepIndexResultPanel=new LinkedHashMap();
    hashmapStepIndexCommentTextPane=new LinkedHashMap();

    // The step-level maps are used elsewhere as nested maps: testcase id to a HashMap keyed by
    // step index. They must exist before the database read and before any GUI code stores results.
    hashmapAlreadyExecutedTestResults=new HashMap();
    hashmapAlreadyExecutedTestcaseResults=new HashMap();
    hashmapAlreadyExecutedTestcaseComments=new HashMap();
    hashmapAlreadyExecutedTestcaseStepResults=new HashMap();
    hashmapAlreadyExecutedTestcaseStepComments=new HashMap();
    hashmapAlreadyExecutedTestcaseStepTimestamps=new HashMap();
    hashmapTestcaseIdNbSteps=new HashMap();
    hashmapTestcaseIdMessageAttachmentsPanel=new LinkedHashMap();

    // Reset before loading, so a launcher reused for a new session starts as not finalizable.
    readyToBeFinalized=false;

    //----------------------------------------------------------------------------------------------------------------------------------------
    // Retrieve the previous results and messages from the database
    // We store them locally for later use and they are displayed again in dialog boxes that are shown for editing string results
    //----------------------------------------------------------------------------------------------------------------------------------------
    retrieveResultsMessagesAndNbDefectsFromDatabase();

    // Every lifecycle method here reports the same status code 1.
    return new CReturnStatus((short) 1);
  }

  public String getTestSubQuery()
  {
    // Builds an SQL filter that limits test executions to tests of the campaign linked to
    // campaignSessionId; the id is concatenated directly into the text.
    return "table_test_exec.test_id IN (SELECT test_id FROM table_sess, table_test_camp WHERE campaign_session_id="+campaignSessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id) ";
  }

  public String getTestcaseSubQuery()
  {
    // Same filter at testcase level, reaching testcases through table_case joined on test_id of
    // the session's campaign.
    return "table_exec.case_id IN (SELECT case_id FROM table_sess, table_test_camp, table_case WHERE campaign_session_id="+campaignSessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id) ";
  }

  /**
   * Runs the pre-run set-up.
   * @return CReturnStatus
   */
  @Override
  public CReturnStatus preRun(int projectId,String agentId,String agentName,Vector testExecutionVector,String testFolderName)
  {
    // Nothing to set up before a run; the GUI does the work, so this only reports status 1.
    return new CReturnStatus((short) 1);
  }

  /**
   * Main placeholder for the launcher.
   * @param agentName Agent Name
   * @return CReturnStatus
   */
  @Override
  public CReturnStatus run(int projectId,String agentId,String agentName,int wDontStopAll,int wStopOnSpecificResultStatus,String wDesiredResultIfStop,Vector testExecutionVector,String runDateTime)
  {
    // No automated execution takes place; results come from the user through the GUI.
    return new CReturnStatus((short) 1);
  }

  /**
   * Performs a post-run clean-up.
   * @return CReturnStatus
   */
  @Override
  public CReturnStatus postRun(int projectId,String agentId,String agentName)
  {
	// No clean-up between run and terminate; releasing happens in terminate().
	return new CReturnStatus((short) 1);
  }

  /**
   * Merges step comments into stored messages, optionally runs post-processing on the merged
   * statuses, then releases every map and quits the GUI.
   */
  @Override
  public CReturnStatus terminate()
  {
	//----------------------------
    // enhance step-level messages
    //----------------------------
    Iterator iter=hashmapTestcaseInitialMessages.entrySet().iterator();
    // Each stored testcase message is rewritten in turn; a message that fails to parse keeps its
    // text.
    while (iter.hasNext())
    {
      // Keys are testcase ids (Integer) and values are message strings.
      Map.Entry mapEntry=(Map.Entry)iter.next();
      Integer tcId=(Integer)mapEntry.getKey();
      String message=((String)(mapEntry).getValue());

      //--------------------------------------------------
      // remove prefix <?xml version="1.0" encoding="UTF-8" ?>
      //--------------------------------------------------
      if (message.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"))
      {
        // Strips the XML prolog that retrieveResultsMessagesAndNbDefectsFromDatabase() prepends,
        // so parsing starts at the root element; the prolog is not restored on either branch
        // below.
        message=message.substring(("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").length());
      }

      //----------------------------------------------------------------------------
      // update the step-level messages with the info we hold independently from the
      // XML that has been retrieved
      //----------------------------------------------------------------------------
      HashMap hm_stepIndexComment=(HashMap)hashmapAlreadyExecutedTestcaseStepComments.get(tcId);

      // ------------------------
      // enhance the message
      // -----------------------
      if (message!=null && message.trim().length()>0)
      {
        // Any failure inside, such as no comment map for this testcase or a step element without a
        // message attribute, lands in the catch and keeps the stripped message.
        try
        {
          Document doc=CXmlDocumentFactory.createXMLDoc(message);
          NodeList nodeList=CXmlDocumentFactory.getNodeObjListFromXPath(doc,"/message/step");
          // Step elements are matched to comments by position: the element at index i, counting
          // from 0, takes the comment stored under step index i. For example, the third step
          // element gets comments.get(2).
          for (int i=0;i<nodeList.getLength();i++)
          {
            Node node=nodeList.item(i);
            NamedNodeMap map=node.getAttributes();
            Node nodeMessageAttribute=map.getNamedItem("message");
            // Passing i relies on autoboxing to Integer, which matches the Integer step keys used
            // when results are stored.
            nodeMessageAttribute.setNodeValue((String)hm_stepIndexComment.get(i));
          }
          // Serializes only the root element, without the prolog. Replacing the value of an
          // existing key is not a structural change, so the iteration over entrySet continues
          // without a ConcurrentModificationException.
          hashmapTestcaseInitialMessages.put(tcId,CXmlDocumentFactory.nodeToString(doc.getFirstChild()));
        }
        catch (Exception e)
        {
          // keep the message as it is
          hashmapTestcaseInitialMessages.put(tcId,message);
        }
      }
    }

    // When post-processing is enabled, statuses recorded during the session are merged into the
    // initial statuses before the script runs.
    if (postProcessingEnabled)
    {
      traceln((short) 3,"post-processing required");
      // The maps are null only if initialize() never ran or terminate() already released them;
      // recreating them lets post-processing still run with what exists.
      if (hashmapTestInitialStatus==null)
      {
        hashmapTestInitialStatus=new LinkedHashMap();
      }

      if (hashmapTestcaseInitialStatus==null)
      {
        hashmapTestcaseInitialStatus=new LinkedHashMap();
      }

      if (hashmapTestcaseInitialMessages==null)
      {
        hashmapTestcaseInitialMessages=new LinkedHashMap();
      }

      //----------------------------------------------------------------------
      // Add the results stored during TEST CASE execution
      //----------------------------------------------------------------------
      if (hashmapAlreadyExecutedTestResults!=null)
      {
        // putAll lets session results win for the same key. For example, a test seeded with 0 in
        // initialize() and set to a new result in the GUI is sent with the new result.
        hashmapTestInitialStatus.putAll(hashmapAlreadyExecutedTestResults);
      }

      if (hashmapAlreadyExecutedTestcaseResults!=null)
      {
        // The same merge at testcase level.
        hashmapTestcaseInitialStatus.putAll(hashmapAlreadyExecutedTestcaseResults);
      }

      // Messages are passed as rewritten above, without the prolog, together with the current
      // project and user names.
      downloadAndRunPostProcessingScript(hashmapTestInitialStatus,hashmapTestcaseInitialStatus,hashmapTestcaseInitialMessages,AppSettings.currentProjectName,AppSettings.currentUserName);
    }
    else
    {
      // Nothing is merged when post-processing is off; the maps are released below in both cases.
      traceln((short) 3,"no post-processing required");
    }

    //-------------
    // release
    //-------------
    hashmapTestcaseIdTestId=null;

    // From here the maps are null, so any later call that reads them, such as
    // retrieveResultsMessagesAndNbDefectsFromDatabase(), fails until initialize() runs again.
    hashmapTestInitialStatus=null;
    hashmapTestcaseInitialStatus=null;
    hashmapTestcaseInitialMessages=null;

    stepLabel=null;
    checkLabel=null;
    resultLabel=null;
    testcasePanel=null;

    hashmapStepIndexStepPanel=null;
    hashmapStepIndexCheckPanel=null;
    hashmapStepIndexResultPanel=null;
    hashmapStepIndexCommentTextPane=null;

    hashmapAlreadyExecutedTestResults=null;
    hashmapAlreadyExecutedTestcaseResults=null;
    hashmapAlreadyExecutedTestcaseComments=null;
    hashmapAlreadyExecutedTestcaseStepResults=null;
    hashmapAlreadyExecutedTestcaseStepComments=null;
    hashmapAlreadyExecutedTestcaseStepTimestamps=null;
    hashmapTestcaseIdNbSteps=null;
    hashmapTestcaseIdMessageAttachmentsPanel=null;

    // guiBuilder is null if displayGui() was never called.
    if (guiBuilder!=null)
    {
      guiBuilder.quit();
    }

	// Returns status 1 whether or not post-processing ran.
	return new CReturnStatus((short) 1);
  }

  /**
   * Displays GUI.
   */
  @Override
  public CReturnStatus displayGui()
  {
    //----------------------------------------------------------------------
    // instrument time to build the GUI
    //----------------------------------------------------------------------
    long t1=CCalendarUtils.getCurrentTimeMillis();

    // Each call creates a new builder and replaces the reference, and it is this builder that
    // terminate() later quits.
    guiBuilder=new CGuiBuilder(this);
    guiBuilder.displayGui();

    //--------------------
    // instrument time
    //--------------------
    long t2=CCalendarUtils.getCurrentTimeMillis();

    // The elapsed wall time between the two readings is traced as a duration string.
    traceln((short) 3,"Time to display the launcher GUI: "+CCalendarUtils.millisTimeToDurationString(t2-t1));

    return new CReturnStatus((short) 1);
  }

  /**
   * Works in three passes: it seeds status 0 and an empty message for every test and testcase in
   * testExecutionVector without overwriting existing entries, then overwrites these from the
   * database's test results and testcase results. When run again after a reset, the seeding leaves
   * earlier values in place, so only database rows change them.
   */
  public void retrieveResultsMessagesAndNbDefectsFromDatabase()
  {
    //----------------------------------------------------------------------------------------------------------------------------------------
    // We retrieve globally ALL the messages and status that we need for that, not repeatedly
    //----------------------------------------------------------------------------------------------------------------------------------------
    for (int i=0;i<testExecutionVector.size();i++)
    {
      // Every test id from the vector gets an initial status, even a test with no testcases.
      CTestExecution testExecution=(CTestExecution)testExecutionVector.get(i);
      Vector testcaseExecutionVector=testExecution.getTestcaseExecutionVector();
      int testId=testExecution.getId();
      //-------------------------------
      // store the initial test status
      //-------------------------------
      if (hashmapTestInitialStatus.get(testId)==null)
      {
        // Keys are boxed Integer and values boxed Short, and lookups elsewhere must use the same
        // types.
        hashmapTestInitialStatus.put(testId,(short) 0);
      }
      for (int j=0;j<testcaseExecutionVector.size();j++)
      {
        CTestcaseExecution testcaseExecution=(CTestcaseExecution)testcaseExecutionVector.get(j);
        int testcaseId=testcaseExecution.getId();

        //---------------------------------------------------
        // maintain the correspondence between tc id and test id
        //---------------------------------------------------
        hashmapTestcaseIdTestId.put(testcaseId,testId);
        //------------------------------------------------------------------------
        // store the initial testcase status and messages
        //------------------------------------------------------------------------
        if (hashmapTestcaseInitialStatus.get(testcaseId)==null)
        {
          // A message is seeded only together with a new status, so a testcase already present
          // keeps its earlier message.
          hashmapTestcaseInitialStatus.put(testcaseId,(short) 0);
          hashmapTestcaseInitialMessages.put(testcaseId,"");
        }
      }
    }

    // One query covers all tests of the session, limited by getTestSubQuery().
    Document doc=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestResults(campaignSessionId+"",""+AppSettings.currentProjectName,getTestSubQuery()));
    //-----------------------------------------------------------
    // collect messages for individual tests
    //-----------------------------------------------------------
    NodeList nl=CXmlDocumentFactory.getNodeObjListFromXPath(doc,"//test");
    for (int i=0;i<nl.getLength();i++)
    {
      Node node=nl.item(i);
      NamedNodeMap map=node.getAttributes();
      try
      {
        //---------------
        // Test Id
        //---------------
        Node idNode=map.getNamedItem("id");
        // A missing id or status attribute, or one that is not a number, throws; the catch traces
        // it at level 1 and skips only that node.
        int testId=Integer.parseInt(idNode.getNodeValue());
        //--------------
        // result status
        //--------------
        Node statusNode=map.getNamedItem("status");
        short statusCode=Short.parseShort(statusNode.getNodeValue());
        // values().contains scans every mapping, and it accepts only tests that own at least one
        // testcase in the vector, so a test without testcases keeps status 0.
        if (hashmapTestcaseIdTestId.values().contains(testId))
        {
          hashmapTestInitialStatus.put(testId,statusCode);
        }
      }
      catch (Exception e)
      {
        traceln((short) 1,"Exception reading messages: "+e);
      }
    }

    // The second query returns testcase rows, limited by getTestcaseSubQuery().
    doc=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseResults(campaignSessionId+"",""+AppSettings.currentProjectName,getTestcaseSubQuery()));
    nl=CXmlDocumentFactory.getNodeObjListFromXPath(doc,"//testcase");
    for (int i=0;i<nl.getLength();i++)
    {
      Node node=nl.item(i);
      NamedNodeMap map=node.getAttributes();
      try
      {

        //----------------------
        // Testcase Id
        //----------------------
        Node idNode=map.getNamedItem("id");
        int testcaseId=Integer.parseInt(idNode.getNodeValue());

        //------------------------------
        // Result status and comment
        //------------------------------
        Node statusNode=map.getNamedItem("status");
        short statusCode=Short.parseShort(statusNode.getNodeValue());
        // The text or CDATA content of the testcase node holds its XML message without a prolog.
        String commentStr=CXmlDocumentFactory.getNodeTextOrCDataContent(node);

        //--------------------------------
        // Test id
        //--------------------------------
        Node testIdNode=map.getNamedItem("testId");
        // A missing testId attribute also throws and causes the whole testcase node to be skipped.
        int testId=Integer.parseInt(testIdNode.getNodeValue());

        // Only testcases from the current execution vector are updated.
        if (hashmapTestcaseIdTestId.keySet().contains(testcaseId))
        {
          hashmapTestcaseInitialStatus.put(testcaseId,statusCode);
          // An empty comment leaves the seeded or earlier message unchanged.
          if (commentStr!=null && commentStr.length()>0)
          {
            //---------------------------------
            // add prefix <?xml version="1.0" encoding="UTF-8" ?>
            //---------------------------------
            commentStr="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+commentStr;
            // The prolog is added here so the message is a full XML document; terminate() strips
            // it again before parsing.
            hashmapTestcaseInitialMessages.put(testcaseId,commentStr);
          }
        }
      }
      catch (Exception e)
      {
        traceln((short) 1,"Exception reading messages: "+e);
      }
    }
  }

  //--------------------------------------------------------------
  // Bulk-update functionnality
  //--------------------------------------------------------------

  public void resetAllTestcases(short result)
  {
    // Only opens the confirmation; the reset itself happens in disposeConfirmationDialog() once
    // the panel is submitted.
    traceln((short) 3,"reset all test cases wih result "+CUtils.resultToUserString(result));

    // The panel gets this launcher so its buttons can set the confirmation flags and call back.
    CPanel_ResetTestcasesConfirmation confirmPanel=new CPanel_ResetTestcasesConfirmation(this,result);
    resetConfirmationDialog=new IconDialog();
    // The dialog is parented on the GUI's main panel, so displayGui() must have run.
    PanelNavigator.showDialog(resetConfirmationDialog,confirmPanel,AppSettings.localization.getTerm("warning.title.Reset_testcases"),true,true,null,null,guiBuilder.getMainPanel().getParent());
  }

  /**
   * Called by the confirmation panel on both submit and cancel; it always closes the dialog and
   * resets results only when confirmed is true.
   */
  public void disposeConfirmationDialog(short result)
  {
    //----------------------------------
    // close the window
    //----------------------------------
    resetConfirmationDialog.removeAll();
    resetConfirmationDialog.dispose();

    // The selected test node is read before any change so the tree can reselect it by unique id
    // after it is rebuilt.
    TestNode currentTestNode=(TestNode)guiBuilder.getTreePanel().getTreeFactory().getSelectedNode().getUserObject();

    // On cancel nothing else happens: no maps, database rows or tree are changed.
    if (confirmed)
    {
      int existing=-1;
      int successful=-1;
      int bugged=-1;

      //-----------------------------------------------------------------------
      // update HashMaps
      //-----------------------------------------------------------------------
      for (Integer integer:(Set<Integer>)hashmapTestcaseIdTestId.keySet())
      {
        // Every testcase of the session is reset, not only those under the selected node.
        int testcaseId=integer;
        int testId=(Integer)guiBuilder.launcher.hashmapTestcaseIdTestId.get(testcaseId);

        //----------------------------------------------------------------------
        // build the test case panel when no step results are stored yet
        //----------------------------------------------------------------------
        if (hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)==null)
        {
          // The new panel is not kept; the loop relies only on what its constructor does with this
          // launcher, and the step-results map is checked again right after.
          String wStepsStr=(String)testcaseStepsLinkedHashMap.get(testcaseId);
          String wEnrichedComment=(String)hashmapTestcaseInitialMessages.get(testcaseId);
          new StepGridPanel(null,testcaseId,wStepsStr,(short) 2,false,false,(short) 3,this,guiBuilder.actionListener,wEnrichedComment);
        }

        // When step results exist, each step takes the new result; otherwise only the
        // testcase-level result and comment change.
        if (hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)!=null && ((HashMap)hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).keySet()!=null)
        {
          for (Integer integer1:(Set<Integer>)((HashMap)hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).keySet())
          {
            // For each step, the timestamp is set to now and the result is overwritten; the
            // comment is cleared if requested. The timestamp and comment maps for this testcase
            // must exist whenever the step-results map does.
            int stepIndex=integer1;
            ((HashMap)hashmapAlreadyExecutedTestcaseStepTimestamps.get(testcaseId)).put(stepIndex,CCalendarUtils.getCurrentTime());
            ((HashMap)hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).put(stepIndex,result);
            if (resetAllComments)
            {
              ((HashMap)hashmapAlreadyExecutedTestcaseStepComments.get(testcaseId)).put(stepIndex,"");
            }
          }
          // The testcase result is set to the same value as its steps.
          hashmapAlreadyExecutedTestcaseResults.put(testcaseId,result);
        }
        else
        {
          if (resetAllComments)
          {
            // Without step data, clearing comments empties the testcase-level comment instead.
            hashmapAlreadyExecutedTestcaseComments.put(testcaseId,"");
          }
          hashmapAlreadyExecutedTestcaseResults.put(testcaseId,result);
        }
        // Each testcase and its test are written to the database one at a time. After the loop,
        // statuses and messages are reloaded and the tree is redrawn on the node captured above.
        guiBuilder.actionListener.updateTestcaseAndTestResultsInDatabase(testcaseId,testId,result);
      }

      //---------------------------------------------------------------------
      // reload the results and messages from the database
      //---------------------------------------------------------------------
      retrieveResultsMessagesAndNbDefectsFromDatabase();

      //-----------------------
      // update the tree gui
      //-----------------------
      guiBuilder.updateTreePanel(currentTestNode.getUniqueId());
    }
  }

  @Override
  public boolean isReadyToBeFinalized()
  {
    // Read by the framework to decide whether the session can be closed.
    return readyToBeFinalized;
  }

  public void setConfirmation(boolean flag)
  {
    // Only the confirmation panel calls this, right before disposeConfirmationDialog().
    confirmed=flag;
  }

  public void setResetAllComments(boolean flag)
  {
    // Must be set before disposeConfirmationDialog() runs, since that method reads it during the
    // reset.
    resetAllComments=flag;
  }

  public void setReadyToBeFinalized(boolean readyToBeFinalized)
  {
    //---------------------------------------------------------------------------
    // check that all comments have been provided
    //---------------------------------------------------------------------------
    if (AppSettings.applicationConfigBackup.isCommentsMandatoryWithManualTesting())
    {
      // When comments are mandatory, a return code of 2 from the check aborts the method, leaving
      // readyToBeFinalized unchanged and showing no bug dialog.
      int returnCode=checkCommentsForSubmittedResults_FromTreeStepManualLauncher(AppSettings.localization);
      if (returnCode==2)
      {
        return;
      }
    }
    else
    {
      traceln((short) 3,"don't need to check if all comments have been provided");
    }
    // Collects all test results for the session; together with the session's bugs they decide
    // which tests the bug dialog lists.
    LinkedHashMap allTestResultsHM=getAllTestResults();

    //---------------------------------------------------------------------------
    // retrieve the bugs of the session
    //---------------------------------------------------------------------------
    String bugsXml=ServiceLocator.getReader().getBugsXml(0,"1=1",campaignSessionId+"");
    // Starts empty; if parsing the bug XML throws, the exception is ignored and processing
    // continues with the empty table.
    Hashtable testCaseIdVsBugXmlString=new Hashtable();
    try
    {
      testCaseIdVsBugXmlString=ErrorHandler2.parseHashtable(0,bugsXml);
    }
    catch (Exception e)
    {
    }
    // The bug assistant is offered only when this returns at least one test.
    Vector allTestsVector=computeTestsToShowInGenerateBugsDialog(allTestResultsHM,testCaseIdVsBugXmlString);

    // A null or empty vector skips every dialog but still sets the flag at the end.
    if (allTestsVector!=null && allTestsVector.size()>0)
    {
      //---------------------------------------------------------------------------
      // the assistant for bug generation exists
      //---------------------------------------------------------------------------
      if (AppSettings.applicationConfigBackup.isAssistantGenerationBugsWithManualTestingEnabled())
      {
        //---------------------------------------------------------
        // get the run model
        //---------------------------------------------------------
        FilterableTreeNode rootTreeNode=ObjectTreeManager.copyTree((short) 7,AppSettings.getTestTreeModel());

        //-----------------------------------------------------------------------------
        // make some preliminary indexation
        // Define hashmaps for quick access to nodes given a unique id of key strings
        //-----------------------------------------------------------------------------
        Hashtable objectTypeTreeNodeHashmap=new Hashtable();
        // indexTree fills both tables from the copied tree; they are passed to the panel for node
        // lookup by id and by path.
        Hashtable objectTypePathTreeNodeHashmap=new Hashtable();
        // The copy of the test tree model is indexed, so panel changes do not touch the shared
        // model.
        ObjectTreeManager.indexTree(rootTreeNode,objectTypeTreeNodeHashmap,objectTypePathTreeNodeHashmap);

        // The kind of bug tracker is selected by AppSettings.bugTrackingDatabaseTypes[0]. Values 1 and 2
        // open GenerateBugsPanel, values 3 to 15 open BugGenerationPanel, and any other value
        // shows no dialog.
        switch (AppSettings.bugTrackingDatabaseTypes[0])
        {
          case 1:
          case 2:
          {
            // Types 1 and 2 use the built-in defect panel.
            traceln((short) 4,"showing the bug generation GUI...");

            GenerateBugsPanel generateBugsPanel=new GenerateBugsPanel(null,
                                                                      this,
                                                                      rootTreeNode,
                                                                      objectTypeTreeNodeHashmap,
                                                                      objectTypePathTreeNodeHashmap,
                                                                      testCaseIdVsBugXmlString);

            //-----------------------------------------------------------------
            // show the panel in a sized dialog
            //-----------------------------------------------------------------
            dialogGenerateBugs=new IconDialog();
            // Both branches use the same preferred size and localized title; only the panel class
            // and the showDialog arguments differ.
            dialogGenerateBugs.setPreferredSize(new CDimension(AppSettings.scaleX,720,700));
            PanelNavigator.showDialog(dialogGenerateBugs,
                                      generateBugsPanel.getCore(),
                                      AppContext.localization.getTerm("window_title.Generate_defects"),
                                      null);

            // Cleanup and dispose run after showDialog returns.
            generateBugsPanel.cleanup();
            dialogGenerateBugs.dispose();
            break;
          }
          //---------------------------------------------------------
          // third-party bug tracking connectors
          //---------------------------------------------------------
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
          {
            // Types 3 to 15 use the connector panel with the same inputs as the built-in one.
            traceln((short) 4,"showing the bug generation GUI for third-party connectors (generation only for connecteur compatible with synchronous access)...");

            BugGenerationPanel generateBugsPanel=new BugGenerationPanel(null,
                                                                      this,
                                                                      rootTreeNode,
                                                                      objectTypeTreeNodeHashmap,
                                                                      objectTypePathTreeNodeHashmap,
                                                                      testCaseIdVsBugXmlString);

            //-----------------------------------------------------------------
            // show the panel in a sized dialog
            //-----------------------------------------------------------------
            dialogGenerateBugs=new IconDialog();
            dialogGenerateBugs.setPreferredSize(new CDimension(AppSettings.scaleX,720,700));
            PanelNavigator.showDialog(dialogGenerateBugs,
                                      generateBugsPanel.getCore(),
                                      AppContext.localization.getTerm("window_title.Generate_defects"),
                                      true,  // modal
                                      false,
                                      null,
                                      null);

            // Resources are released the same way as in the built-in branch.
            generateBugsPanel.cleanup();
            dialogGenerateBugs.dispose();
            break;
          }
        }
      }
      else
      {
        // With the assistant disabled, no bug check runs, even when some failed tests have no bug.
        traceln((short) 3,"don't need to check existence of bugs on each failed test");
      }
    }
    else
    {
      //---------------------------------------------------------------------------
      // All failed tests already have a bug reference
      //---------------------------------------------------------------------------
      traceln((short) 3,"all failed tests have already a bug associated");
    }

    // The flag is set whether or not a dialog was shown; only the comment check above can stop it.
    this.readyToBeFinalized=readyToBeFinalized;
  }

  public CGuiBuilder getGuiBuilder()
  {
    // Null until displayGui() has run.
    return guiBuilder;
  }

}
