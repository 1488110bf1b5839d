/*
 * Tracks edits to one step's comment pane in a manual test run and pushes each changed comment to
 * the campaign session. On every focus gain or loss, the pane text is compared with the last text
 * seen. When it differs, the comment and a fresh timestamp are stored in the launcher's
 * per-testcase step maps, the full list of execution steps for that testcase is rebuilt, and the
 * list is sent to the updater. The testcase result is recorded through SessionRunner only when the
 * updater returns 0. Gaining focus colours the text red, and losing focus turns it black.
 */
package com.zenrano.xlauncher.tabular_step_manual;

import acme.ErrorHandler2;
import acme.ServiceLocator;
import acme.ManualLauncherUtils;

import com.zenrano.xstudio_agent.SessionRunner;
import com.zenrano.xstudio_agent.ExecutionOptions;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTextPane;

public class CGuiFocusListener_Step implements FocusListener {

	private final CLauncherImpl launcher;
	/**
	 * Together with stepIndex, this forms the "testcaseId-stepIndex" key used to find the comment
	 * pane.
	 */
	int testcaseId = -1;
	int stepIndex = -1;
	JTextPane commentPane = null;
	/**
	 * This is the last text seen in the pane. Because it starts empty, a pane that already holds
	 * text is saved on its first focus.
	 */
	String comment = "";
	
	public CGuiFocusListener_Step(CLauncherImpl launcher, int testcaseId, int stepIndex) {
		this.launcher = launcher;
		this.testcaseId = testcaseId;
		this.stepIndex = stepIndex;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		// The pane is looked up on first focus; for example, testcase 7, step 2 gives the key
		// "7-2". focusLost relies on this lookup having run first.
		if (this.commentPane == null) {
			this.commentPane = (JTextPane)launcher.hashmapTestcaseIdStepIndexCommentTextPane.get("" + this.testcaseId + "-" + this.stepIndex);
		}
		String comm = this.commentPane.getText();
		if (!this.comment.equals(comm)) {
			this.saveStepComment(comm);
		}
		this.comment = comm;
		this.commentPane.setForeground(java.awt.Color.RED);
	}

	@Override
	public void focusLost(FocusEvent e) {
		String comm = this.commentPane.getText();
		if (!this.comment.equals(comm)) {
			this.saveStepComment(comm);
		}
		this.comment = comm;
		this.commentPane.setForeground(java.awt.Color.black);
	}

	
	private void saveStepComment(String comm) {
		((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepComments.get(this.testcaseId)).put(this.stepIndex, comm);
		((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(this.testcaseId)).put(this.stepIndex, com.zenrano.xcommon.utils.CCalendarUtils.getCurrentTime());
		Vector executionSteps = new Vector();
		// A testcase with no stored parameter values gets an empty vector, so parameter
		// replacement still receives a list.
		Vector<String> params = ((Vector<String>)this.launcher.testcaseParamValuesHashMap.get(this.testcaseId) != null ? (Vector<String>)this.launcher.testcaseParamValuesHashMap.get(this.testcaseId) : new Vector<String>());
		Vector<String> steps_noparams = new Vector<String>();
		Vector<String> checks_noparams = new Vector<String>();
		ManualLauncherUtils.parseStepsAndChecks((String)this.launcher.testcaseStepsLinkedHashMap.get(this.testcaseId), steps_noparams, checks_noparams);
		// The step count comes from the results map, so steps_noparams and checks_noparams need at
		// least that many entries, and each step map needs keys 0 to count-1.
		int numberOfSteps = ((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepResults.get(this.testcaseId)).size();
		for (int i = 0; i < numberOfSteps; i++) {
			String stepNoparams = steps_noparams.get(i);
			stepNoparams = ErrorHandler2.replaceTestcaseParams(stepNoparams, params);
			String checkNoparams = checks_noparams.get(i);
			checkNoparams = ErrorHandler2.replaceTestcaseParams(checkNoparams, params);
			// Every step is rebuilt from the stored maps, so the update carries all recorded steps
			// and not just the edited one.
			executionSteps.add(new com.zenrano.xagent.launcher.CExecutionStep((String)((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(this.testcaseId)).get(i), ((Short)((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepResults.get(this.testcaseId)).get(i)).shortValue(), stepNoparams, checkNoparams, (String)((HashMap)this.launcher.hashmapAlreadyExecutedTestcaseStepComments.get(this.testcaseId)).get(i)));
		}
		int logStatus = ServiceLocator.getUpdater().updateCampaignSessionTestcaseMessage(this.launcher.campaignSessionId, this.testcaseId, this.launcher.instanceId, executionSteps);
		// The result is recorded only after the updater accepts the steps; on failure nothing
		// is recorded and no error is shown.
		if (logStatus == 0) {  // 0 means OK
			long currentTime = com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance().getTimeInMillis();
			int testId = ((Integer)this.launcher.hashmapTestcaseIdTestId.get(this.testcaseId));
			
			SessionRunner.recordTestcaseResult(
					this.launcher.campaignSessionId, 
					this.launcher.instanceId, 
					this.launcher, 
					new com.zenrano.xagent.launcher.CReturnStatus((short)0, executionSteps), 
					currentTime, 
					testId, 
					this.testcaseId, 
					false, 
					this.launcher.hashmapAlreadyExecutedTestResults, 
					new ExecutionOptions("", "")
			);
		}
	}
	
	public int getTestcaseId() {
		return this.testcaseId;
	}
	
	public int getStepIndex() {
		return this.stepIndex;
	}
	
	public CLauncherImpl getLauncher() {
		return this.launcher;
	}
	

}
