/*
 * Saves a manual step's comment when its text pane gains or loses focus and the text has changed
 * since the last focus event. update records the comment and a timestamp in the launcher's
 * per-testcase maps, rebuilds the full list of execution steps for the testcase, and sends that
 * list to the updater service. Only when that call returns 0 is the testcase result recorded
 * through SessionRunner. The pane turns red while focused and black afterwards.
 */
package com.zenrano.xlauncher.tree_step_manual;

import acme.ErrorHandler2;
import acme.ServiceLocator;
import acme.ManualLauncherUtils;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xstudio_agent.ExecutionOptions;
import com.zenrano.xstudio_agent.SessionRunner;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTextPane;

public class CGuiFocusListener_Step
  implements FocusListener
{
  int testcaseId = -1;
  int stepIndex = -1;
  private final CLauncherImpl launcher;
  /**
   * Looked up lazily from the launcher by stepIndex on the first focusGained, so focusLost relies
   * on focusGained having run first.
   */
  JTextPane commentPane = null;
  
  public CGuiFocusListener_Step(CLauncherImpl launcher, int testcaseId, int stepIndex)
  {
    this.launcher = launcher;
    this.testcaseId = testcaseId;
    this.stepIndex = stepIndex;
  }
  
  /**
   * Text seen at the previous focus event; because it starts empty, a pane that already holds text
   * is saved on its first focus gain.
   */
  String formerComment = "";
  
  public void focusGained(FocusEvent fEvt)
  {
    if (this.commentPane == null) {
      this.commentPane = ((JTextPane)this.launcher.hashmapStepIndexCommentTextPane.get(this.stepIndex));
    }
    String currentComment = this.commentPane.getText();
    if (!this.formerComment.equals(currentComment)) {
      update(currentComment);
    }
    this.formerComment = currentComment;
    this.commentPane.setForeground(Color.red);
  }
  
  public void focusLost(FocusEvent fEvt)
  {
    String currentComment = this.commentPane.getText();
    if (!this.formerComment.equals(currentComment)) {
      update(currentComment);
    }
    this.formerComment = currentComment;
    this.commentPane.setForeground(Color.black);
  }
  
  /**
   * Expects the comment, timestamp and step-result maps to already exist for this testcase id,
   * since each is fetched and used without a null check.
   */
  protected void update(String comment)
  {
    ((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepComments.get(Integer.valueOf(this.testcaseId))).put(Integer.valueOf(this.stepIndex), comment);
    ((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(Integer.valueOf(this.testcaseId))).put(Integer.valueOf(this.stepIndex), CCalendarUtils.getCurrentTime());
    // When the testcase has no result yet, its initial status is copied in as the result.
    if (this.launcher.hashmapAlreadyExecutedTestcaseResults.get(Integer.valueOf(this.testcaseId)) == null) {
      this.launcher.hashmapAlreadyExecutedTestcaseResults.put(Integer.valueOf(this.testcaseId), this.launcher.hashmapTestcaseInitialStatus.get(Integer.valueOf(this.testcaseId)));
    }
    Vector stepsVector = new Vector();
    Vector paramValues = this.launcher.testcaseParamValuesHashMap.get(Integer.valueOf(this.testcaseId)) != null ? (Vector)this.launcher.testcaseParamValuesHashMap.get(Integer.valueOf(this.testcaseId)) : new Vector();
    Vector<String> steps = new Vector();
    Vector<String> checks = new Vector();
    ManualLauncherUtils.parseStepsAndChecks((String)this.launcher.testcaseStepsLinkedHashMap.get(Integer.valueOf(this.testcaseId)), steps, checks);
    // The count of step results decides how many steps are sent: with 3 entries, steps 0, 1 and 2
    // are rebuilt, so keys must run from 0 to n-1 and at least n steps and checks must be parsed.
    int nbOfSteps = ((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepResults.get(Integer.valueOf(this.testcaseId))).size();
    for (int i = 0; i < nbOfSteps; i++)
    {
      // Testcase parameters are substituted from the stored values, or from an empty vector when
      // none are stored.
      String transformedStep = ErrorHandler2.replaceTestcaseParams(steps.get(i), paramValues);
      String transformedCheck = ErrorHandler2.replaceTestcaseParams(checks.get(i), paramValues);
      stepsVector.add(new CExecutionStep((String)((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(Integer.valueOf(this.testcaseId))).get(Integer.valueOf(i)), 
        ((Short)((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepResults.get(Integer.valueOf(this.testcaseId))).get(Integer.valueOf(i))).shortValue(), transformedStep, transformedCheck, (String)((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepComments.get(Integer.valueOf(this.testcaseId))).get(Integer.valueOf(i))));
    }
    int currentLockStatus = ServiceLocator.getUpdater().updateCampaignSessionTestcaseMessage(this.launcher.campaignSessionId, this.testcaseId, this.launcher.instanceId, stepsVector);
    // The result is recorded only when the updater returns 0, with status 0 and the rebuilt steps.
    if (currentLockStatus == 0)
    {
      long startTimeMillis = CCalendarUtils.getTimezonedInstance().getTimeInMillis();
      int xTestId = ((Integer)this.launcher.hashmapTestcaseIdTestId.get(Integer.valueOf(this.testcaseId))).intValue();
      
      CReturnStatus returnStatus = new CReturnStatus((short)0, stepsVector);
      SessionRunner.recordTestcaseResult(this.launcher.campaignSessionId, this.launcher.instanceId, this.launcher, returnStatus, startTimeMillis, xTestId, this.testcaseId, false, this.launcher.hashmapAlreadyExecutedTestResults, new ExecutionOptions("", ""));
    }
  }
  
  public int getTestcaseId()
  {
    return this.testcaseId;
  }
  
  public int getStepIndex()
  {
    return this.stepIndex;
  }
  
  public CLauncherImpl getLauncher()
  {
    return this.launcher;
  }
  
  public String getFormerComment()
  {
    return this.formerComment;
  }
}
