package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Base class for the launchers used to run manual tests.
 */
public abstract class CManualLauncher extends CLauncher {

  // CONSTANTS

  /**
   * Minimum required length of manual execution comment
   */
  final public static int COMMENT_MINIMUM_LENGTH = 1;

  /**
   * Associates testcase ids with test ids.
   */
  public LinkedHashMap hashmapTestcaseIdTestId;
  
  /**
   * Stores the initial test statuses. Key will be the test id,
   * value will be the test result.
   */
  public LinkedHashMap hashmapTestInitialStatus;


  /**
   * Stores the initial testcase statuses. Key will be the testcase id,
   * value will be the testcase result.
   */
  public LinkedHashMap hashmapTestcaseInitialStatus;

  /**
   * Stores the initial testcase messages. Key will be the testcase id,
   * value will be the testcase message.
   */
  public LinkedHashMap hashmapTestcaseInitialMessages;

  /**
   * Stores the (eventually) already executed test results. Key will be
   * the test id, value will be the test result.
   */
  public HashMap hashmapAlreadyExecutedTestResults;

  /**
   * Stores the (eventually) already executed testcase results. Key will be
   * the testcase id, value will be the testcase result.
   */
  public HashMap hashmapAlreadyExecutedTestcaseResults;

  /**
   * Stores the (eventually) already executed testcase comments. Key will be
   * the testcase id, value will be the testcase comment.
   */
  public HashMap hashmapAlreadyExecutedTestcaseComments;

  
  /**
   * Stores the labels for the defects from other sessions. Key will be the testcase id,
   * value will be the label.
   */
  public LinkedHashMap hashmapTestcaseIdTestDefectsInOtherSessionsLabel;
  
  /**
   * Stores the panels for the defects from other sessions. Key will be the testcase id,
   * value will be the panel that holds the defects from other sessions.
   */
  public LinkedHashMap hashmapTestcaseIdTestDefectsInOtherSessionsPanel;
  
  /**
   * Stores the labels for the defects from the current session. Key will be the testcase id,
   * value will be the label.
   */
  public LinkedHashMap hashmapTestcaseIdTestDefectsInCurrentSessionLabel;
  
  /**
   * Stores the panels for the defects from the current session. Key will be the testcase id,
   * value will be the panel that holds the defects from current session.
   */
  public LinkedHashMap hashmapTestcaseIdTestDefectsInCurrentSessionPanel;

  /**
   * Stores the message attachments panels. Key will be the testcase id,
   * value will be the attachments panel.
   */
  public LinkedHashMap hashmapTestcaseIdMessageAttachmentsPanel;
  
  
  /**
   * Stores the (eventually) already executed testcase step results. Key will be
   * the testcase id, value will be a <code>HashMap</code> of step index to step result.
   */
  public HashMap hashmapAlreadyExecutedTestcaseStepResults;
  
  /**
   * Stores the (eventually) already executed testcase step comments. Key will be
   * the testcase id, value will be a <code>HashMap</code> of step index to step comment.
   */
  public HashMap hashmapAlreadyExecutedTestcaseStepComments;

  /**
   * Stores the (eventually) already executed testcase step timestamps. Key will be
   * the testcase id.
   */
  public HashMap hashmapAlreadyExecutedTestcaseStepTimestamps;

  /**
   * Stores the testcase step labels. Key will be the testcase id.
   */
  public LinkedHashMap hashmapTestcaseIdStepLabel;

  /**
   * Stores the testcase check labels. Key will be the testcase id.
   */
  public LinkedHashMap hashmapTestcaseIdCheckLabel;

  /**
   * Stores the testcase result labels. Key will be the testcase id.
   */
  public LinkedHashMap hashmapTestcaseIdResultLabel;


  /**
   * Stores the step label for the current testcase.
   */
  public JLabel stepLabel;
  
  /**
   * Stores the check label for the current testcase.
   */
  public JLabel checkLabel;
  
  /**
   * Stores the result label for the current testcase.
   */
  public JLabel resultLabel;

  /**
   * Stores the testcase comments. Key will be the testcase id,
   * value will be a <code>JTextPane</code>.
   */
  public LinkedHashMap hashmapTestcaseIdCommentTextPane;
  
  /**
   * Stores the testcase panels. Key will be the testcase id,
   * value will be a <code>JPanel</code>.
   */
  public LinkedHashMap hashmapTestcaseIdTestcasePanel;
  
  /**
   * The <code>JTextPane</code> used for editing the comment of the current testcase.
   */
  public JTextPane commentTextPane;
  
  /**
   * The <code>JPanel</code> of the current testcase.
   */
  public JPanel testcasePanel;

  /**
   * Stores the step panels, by testcase id and step index.
   */
  public LinkedHashMap hashmapTestcaseIdStepIndexStepPanel;

  /**
   * Stores the check panels, by testcase id and step index.
   */
  public LinkedHashMap hashmapTestcaseIdStepIndexCheckPanel;

  /**
   * Stores the result panels, by testcase id and step index.
   */
  public LinkedHashMap hashmapTestcaseIdStepIndexResultPanel;

  /**
   * Stores the comment text panes, by testcase id and step index.
   */
  public LinkedHashMap hashmapTestcaseIdStepIndexCommentTextPane;
  
  /**
   * Stores the step panels for the current testcase.
   */
  public LinkedHashMap hashmapStepIndexStepPanel;
  
  /**
   * Stores the check panels for the current testcase.
   */
  public LinkedHashMap hashmapStepIndexCheckPanel;
  
  /**
   * Stores the result panels for the current testcase.
   */
  public LinkedHashMap hashmapStepIndexResultPanel;
  
  /**
   * Stores the comment text panes for the current testcase.
   */
  public LinkedHashMap hashmapStepIndexCommentTextPane;
  
  /**
   * Stores the number of steps of each testcase.
   */
  public HashMap hashmapTestcaseIdNbSteps;
  
  //----------------------
  // dialog generate bugs
  public JDialog dialogGenerateBugs;
  

  /**
   * Creates a manual launcher with the given name.
   */
  public CManualLauncher(String inLauncherName) {
    // Every map field starts null; subclasses must fill them before the checks below run.
    super(inLauncherName);
  }

  /**
   * Goes through all the testcases/steps and checks whether a result other than
   * 0 or 4 has been submitted without a comment.
   *
   * @return 1 if all comments have been provided; 2 otherwise (an error message is shown)
   */
  protected short checkCommentsForSubmittedResults_FromTreeStepManualLauncher(CLocalization xlocalization) {
    traceln((short) 3, "checking if all comments have been provided...");

    Vector missingCommentsTestcases = new Vector();
    Vector missingCommentsSteps = new Vector();
    
    // Testcases with step results are judged per step; the others are judged on the testcase
    // result only.
    for (int i = 0; i < testcaseIdVector.size(); i++) {
      int testcaseId = ((Integer) testcaseIdVector.get(i)).intValue();
      
      if (hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)!=null) {
        // Step indexes are assumed to run from 0 to size-1 as Integer keys, and each must have a
        // result, or unboxing throws.
        int nbSteps = ((HashMap) hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).size(); 
        for (int stepIndex=0;stepIndex<nbSteps;stepIndex++) {
          
          // The comment map for a testcase must exist whenever step results do, or this throws
          // NullPointerException.
          String comment = (String) ((HashMap) hashmapAlreadyExecutedTestcaseStepComments.get(testcaseId)).get(stepIndex);
          short stepResult = ((Short) ((HashMap) hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).get(stepIndex)).shortValue();
          
          // Results 0 and 4 need no comment; any other result needs a non-empty comment.
          if (
              (stepResult != 0) 
              && 
              (stepResult != 4) 
              && 
              ((comment == null) || (comment.length() < 1))
          ) {
            // Encoded as "id-index" and split on '-' by showMissingCommentsDialog, so ids must not
            // contain '-'.
            missingCommentsSteps.add("" + testcaseId + "-" + stepIndex);
          }
        }
      } else {
        if (hashmapAlreadyExecutedTestcaseResults.get(testcaseId)!=null) {
          
          short testcaseResult = ((Short) hashmapAlreadyExecutedTestcaseResults.get(testcaseId)).shortValue();
          // This tree variant reads stored comments; the tabular variants read the live text panes
          // instead.
          String comment = (String) hashmapAlreadyExecutedTestcaseComments.get(testcaseId);
          
          if (
                (testcaseResult != 0) 
              && 
              (testcaseResult != 4) 
              && 
              ((comment == null) || (comment.length() < 1))
          ) {
            missingCommentsTestcases.add("" + testcaseId);
          }
        }
      }
    }
    
    return showMissingCommentsDialog(missingCommentsTestcases, missingCommentsSteps, xlocalization);
  }
  
 
  /**
   * Goes through all the testcases/steps and checks whether a result other than
   * 0 or 4 has been submitted without a comment.
   *
   * @return 1 if all comments have been provided; 2 otherwise (an error message is shown)
   */
  protected short checkCommentsForSubmittedResults_FromTabularStepManualLaunchers(CLocalization xlocalization) {
    traceln((short) 3, "checking if all comments have been provided...");

    Vector missingCommentsTestcases = new Vector();
    Vector missingCommentsSteps = new Vector();
    
    for (int i = 0; i < testcaseIdVector.size(); i++) {
      int testcaseId = ((Integer) testcaseIdVector.get(i)).intValue();
      // Prints every checked testcase id to standard error.
      System.err.println("* " + testcaseId);
      
      if (hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)!=null) {
        int nbSteps = ((HashMap) hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).size(); 
        for (int stepIndex=0;stepIndex<nbSteps;stepIndex++) {
          
          String comment = (String) ((HashMap) hashmapAlreadyExecutedTestcaseStepComments.get(testcaseId)).get(stepIndex);
          short stepResult = ((Short) ((HashMap) hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).get(stepIndex)).shortValue();
          
          if (
              (stepResult != 0) 
              && 
              (stepResult != 4) 
              && 
              ((comment == null) || (comment.length() < 1))
          ) {
            missingCommentsSteps.add("" + testcaseId + "-" + stepIndex);
          }
        }
      
      } else {
        
        if (hashmapAlreadyExecutedTestcaseResults.get(testcaseId)!=null) {
          
          short testcaseResult = ((Short) hashmapAlreadyExecutedTestcaseResults.get(testcaseId)).shortValue();
          // Needs a text pane registered for every testcase with a result, or this throws
          // NullPointerException.
          String comment = ((JTextPane) hashmapTestcaseIdCommentTextPane.get(testcaseId)).getText();
          
          if (
              (testcaseResult != 0) 
              && 
              (testcaseResult != 4) 
              && 
              ((comment == null) || (comment.length() < 1))
          ) {
            missingCommentsTestcases.add("" + testcaseId);
          }
        }
      }
    }
    
    return showMissingCommentsDialog(missingCommentsTestcases, missingCommentsSteps, xlocalization);
  }
  
  /**
   * Goes through all the testcases and checks whether a result other than
   * 0 or 4 has been submitted without a comment.
   *
   * @return 1 if all comments have been provided; 2 otherwise (an error message is shown)
   */
  protected short checkCommentsForSubmittedResults_FromTabularManualLaunchers(CLocalization xlocalization) {
    traceln((short) 3, "checking if all comments have been provided...");

    Vector missingCommentsTestcases = new Vector();
    
    for (int i = 0; i < testcaseIdVector.size(); i++) {
      int testcaseId = ((Integer) testcaseIdVector.get(i)).intValue();
        
      if (hashmapAlreadyExecutedTestcaseResults.get(testcaseId)!=null) {
        
        short testcaseResult = ((Short) hashmapAlreadyExecutedTestcaseResults.get(testcaseId)).shortValue();
        String comment = ((JTextPane) hashmapTestcaseIdCommentTextPane.get(testcaseId)).getText();
        
        if (
            (testcaseResult != 0) 
            && 
            (testcaseResult != 4) 
            && 
            ((comment == null) || (comment.length() < 1))
        ) {
          missingCommentsTestcases.add("" + testcaseId);
        }
      }
      
    }
    
    // No step list is passed, so only the testcase table can appear.
    return showMissingCommentsDialog(missingCommentsTestcases, new Vector(), xlocalization);
  }
  
  private short showMissingCommentsDialog(Vector missingCommentsTestcases, 
                                          Vector missingCommentsSteps,
                                          CLocalization xlocalization) {
    
    // Returns 1 with no dialog when nothing is missing.
    if ((missingCommentsTestcases.size() + missingCommentsSteps.size())>0) {
      StringBuffer sb = new StringBuffer();
      
      if (missingCommentsSteps.size()>0) {
        sb.append("<table border=\"0\">");
        sb.append("<tr><th align=\"left\">" 
                    + xlocalization.getTerm("element.Testcase") + ":</th>" 
                    + "<th align=\"left\">" 
                    + xlocalization.getTerm("element.Step") + ":</th></tr>");
        
        for (Iterator i = missingCommentsSteps.iterator(); i.hasNext();) {
          String item = (String) i.next();
          String[] tokens = item.split("-");
          // Step indexes are shown 1-based; for example, stored index 0 is shown as step 1.
          sb.append("<tr><td align=\"left\">" 
                      + "[TC_" + tokens[0] + "]" 
                      + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" 
                      + "</td>"
                      + "<td align=\"left\">" 
                      + ((Integer.parseInt(tokens[1])+1)) 
                      + "</td></tr>");
        }

        sb.append("</table>");
      }
      
      if (missingCommentsTestcases.size()>0) {
        // The break separates this table from a step table above it.
        sb.append("<br/>");
        sb.append("<table border=\"0\">");
        sb.append("<tr><th align=\"left\">" 
            + xlocalization.getTerm("element.Testcase") + ":</th>" 
            + "</tr>");

        for (Iterator i = missingCommentsTestcases.iterator(); i.hasNext();) {
          String item = (String) i.next();
          sb.append("<tr><td align=\"left\">" 
                    + "[TC_" + item + "]" 
                    + "</td>" 
                    + "</tr>");
        }
        sb.append("</table>");
      }
        
      // The text is built as HTML and shown in a modal error message with a single return button.
      CUtils.showSqlErrorMessage(xlocalization.getTerm("error.title.Missing_comments"),    
                                 xlocalization.getTerm("error.content.Missing_comments") 
                                 + "<br/>"
                                 + sb.toString(),  
                                 xlocalization.getTerm("error.resolution.Provide_comments_for_items_above")
                                 + "<br/>",
                                 new String[] {xlocalization.getTerm("button.return")});

      return 2;
    }
    
    return 1;
  }
  
  /**
   *  Gives access to the set of all test statuses: the initial ones, overridden
   *  by the already executed ones.
   *  @return map: key will be the test id, value will be the test result
   *
   */
  protected LinkedHashMap getAllTestResults() {
    // Creates an empty initial map on demand, so this also works before any statuses were loaded.
    if(hashmapTestInitialStatus == null) {
       hashmapTestInitialStatus = new LinkedHashMap();
    }
    
    LinkedHashMap hashmapTest = new LinkedHashMap();
    // Initial statuses go first, then executed results overwrite matching test ids while keeping
    // the first insertion order.
    hashmapTest.putAll(hashmapTestInitialStatus);

    if (hashmapAlreadyExecutedTestResults != null) {
      hashmapTest.putAll(hashmapAlreadyExecutedTestResults);
    }
    return hashmapTest;
  }

  /**
   * Computes the tests to show in the generate bugs dialog
   * @param inTestResults the test results, by test id
   * @param inTestDefects the test defects, by test id
   * @return the ids of the tests with result 2, or null if all of them already have defects
   */
  protected Vector computeTestsToShowInGenerateBugsDialog(LinkedHashMap inTestResults, Hashtable inTestDefects){
    Vector vTests = new Vector();
    boolean bNew = false;
    for(Iterator i = inTestResults.entrySet().iterator(); i.hasNext();) {
      Map.Entry iEntry = (Map.Entry)i.next();
      int testId = ((Integer) iEntry.getKey()).intValue();
      short iTestResult = ((Short) iEntry.getValue()).shortValue();
      // Only result 2 is listed; a test qualifies for the dialog only if at least one such test
      // has no defect vector or an empty one.
      if(iTestResult == 2){
        // Relies on autoboxing, so the ids are added as Integer.
        vTests.add(testId);
        Vector vDefects = (Vector)inTestDefects.get(testId);
        if(vDefects == null || vDefects.size() == 0){
          bNew = true;
        }
      }
    }
    // Returns null, not an empty vector, when there are no failed tests or every failed test
    // already has defects.
    if(bNew){
      return vTests;
    }
    else{
      return null;
    }
  }

  /**
   * Sets the values of the test attributes
   * 
   * @param inTestAttributesValuesHashMap
   */
  public void setTestAttributsValuesHashMap(HashMap inTestAttributesValuesHashMap) {
    testAttributeValuesHashMap = inTestAttributesValuesHashMap;
  }
  
  @Override
  public HashMap getTestAttributeValuesHashMap() {
    return testAttributeValuesHashMap;
  }
  

  /**
   * Sets the values of the testcase parameters
   * 
   * @param inParametersValuesHashMap
   */
  public void setTestcaseParamsValuesHashMap(HashMap inParametersValuesHashMap) {
     testcaseParamValuesHashMap = inParametersValuesHashMap;
   }
   
   @Override
   public HashMap getTestcaseParamValuesHashMap() {
     return testcaseParamValuesHashMap;
   }

   
  /**
   * Disposes the generate bugs dialog.
   */
  public void disposeGenerateBugs() {
    // Throws NullPointerException if the dialog was never created.
    dialogGenerateBugs.dispose();  
  }

}
