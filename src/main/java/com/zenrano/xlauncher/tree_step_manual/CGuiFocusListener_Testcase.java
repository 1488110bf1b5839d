/*
 * Saves a testcase-level comment from the launcher's comment pane on focus changes. It uses the
 * same update-then-record path as step comments, but sends a single step that carries the current
 * time, the testcase's current result and the trimmed comment.
 */
package com.zenrano.xlauncher.tree_step_manual;

import acme.ServiceLocator;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xstudio_agent.ExecutionOptions;
import com.zenrano.xstudio_agent.SessionRunner;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JTextPane;

public class CGuiFocusListener_Testcase
  implements FocusListener
{
  private final CLauncherImpl launcher;
  private int testcaseId = -1;
  private final JTextPane commentPane;
  
  public CGuiFocusListener_Testcase(CLauncherImpl launcher, int testcaseId)
  {
    this.launcher = launcher;
    this.testcaseId = testcaseId;
    this.commentPane = this.launcher.commentTextPane;
    // Starting from the pane's text at construction means the first focus event saves only if the
    // text has changed since then.
    this.formerComment = this.commentPane.getText();
  }
  
  private String formerComment;
  
  public void focusGained(FocusEvent fEvt)
  {
    String currentComment = this.commentPane.getText();
    if (!this.formerComment.equals(currentComment)) {
      saveComment(currentComment);
    }
    this.formerComment = currentComment;
    // Red while the pane has focus; focusLost sets it back to black.
    this.commentPane.setForeground(Color.red);
  }
  
  public void focusLost(FocusEvent fEvt)
  {
    String currentComment = this.commentPane.getText();
    if (!this.formerComment.equals(currentComment)) {
      saveComment(currentComment);
    }
    this.formerComment = currentComment;
    this.commentPane.setForeground(Color.black);
  }
  
  /**
   * The map keeps the untrimmed text while the sent step uses the trimmed one; a result for the
   * testcase must already be in the result map, since it is unboxed directly.
   */
  private void saveComment(String currentComment)
  {
    this.launcher.hashmapAlreadyExecutedTestcaseComments.put(Integer.valueOf(this.testcaseId), currentComment);
    Vector stepsVector = new Vector();
    stepsVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), 
      ((Short)this.launcher.hashmapAlreadyExecutedTestcaseResults.get(Integer.valueOf(this.testcaseId))).shortValue(), currentComment.trim()));
    int currentLockStatus = ServiceLocator.getUpdater().updateCampaignSessionTestcaseMessage(this.launcher.campaignSessionId, this.testcaseId, this.launcher.instanceId, stepsVector);
    // SessionRunner records the result only when the updater returns 0, with status 0 and the
    // one-step list.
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
  
  public CLauncherImpl getLauncher()
  {
    return this.launcher;
  }
}
