/*
 * Watches the comment pane of one testcase and, whenever its text has changed between focus
 * events, sends the comment to the campaign session as a single execution step. The pane is
 * fetched and its text captured at construction, so only later edits trigger a save. The step
 * carries the current time, the testcase's stored result and the trimmed comment. If the updater
 * returns 0, the result is also recorded through SessionRunner. Gaining focus colours the text
 * red, and losing it turns the text black.
 */
package com.zenrano.xlauncher.tabular_step_manual;

import acme.ServiceLocator;

import com.zenrano.xstudio_agent.SessionRunner;
import com.zenrano.xstudio_agent.ExecutionOptions;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JTextPane;

public class CGuiFocusListener_Testcase implements FocusListener {

	private final CLauncherImpl launcher;
	private int testcaseId = -1;
	private final JTextPane commentPane;
	private String comment;

	public CGuiFocusListener_Testcase(CLauncherImpl launcher, int testcaseId) {
		this.launcher = launcher;
		this.testcaseId = testcaseId;
		// The pane must already be registered for this testcase id when the listener is created.
		this.commentPane = (JTextPane)this.launcher.hashmapTestcaseIdCommentTextPane.get(this.testcaseId);
		this.comment = this.commentPane.getText();
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		String comm = this.commentPane.getText();
		if (!this.comment.equals(comm)) {
			this.saveTestcaseComment(comm);
		}
		this.comment = comm;
		this.commentPane.setForeground(java.awt.Color.RED);
	}

	@Override
	public void focusLost(FocusEvent e) {
		String comm = this.commentPane.getText();
		if (!this.comment.equals(comm)) {
			this.saveTestcaseComment(comm);
		}
		this.comment = comm;
		this.commentPane.setForeground(java.awt.Color.black);
	}

	private void saveTestcaseComment(String comm) {
		Vector testSteps = new Vector();
		// The comparison uses untrimmed text, so a whitespace-only edit still triggers a send,
		// even though the comment sent is trimmed. The stored result must be a Short for the
		// unboxing to succeed.
		testSteps.add(new com.zenrano.xagent.launcher.CExecutionStep(com.zenrano.xcommon.utils.CCalendarUtils.getCurrentTime(), ((Short)this.launcher.hashmapAlreadyExecutedTestcaseResults.get(this.testcaseId)).shortValue(), comm.trim()));
		int logStatus = ServiceLocator.getUpdater().updateCampaignSessionTestcaseMessage(this.launcher.campaignSessionId, this.testcaseId, this.launcher.instanceId, testSteps);
		if (logStatus == 0) {  // 0 means OK
			long currentTime = com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance().getTimeInMillis();
			int testId = ((Integer)this.launcher.hashmapTestcaseIdTestId.get(this.testcaseId));
			
			SessionRunner.recordTestcaseResult(
					this.launcher.campaignSessionId, 
					this.launcher.instanceId, 
					this.launcher, 
					new com.zenrano.xagent.launcher.CReturnStatus((short)0, testSteps), 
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
	
	public CLauncherImpl getLauncher() {
		return this.launcher;
	}
	

}
