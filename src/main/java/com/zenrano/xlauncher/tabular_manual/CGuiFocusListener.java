/*
 * Keeps a test case's comment in step with the database as focus moves in and out of its comment
 * pane. Gaining focus fetches the pane from the launcher's map once, compares its text with the
 * last known text and submits it if it differs, then paints the text red; losing focus repeats the
 * comparison and paints it black. A submission wraps the comment and the test case's current
 * status in a single execution step and sends it to the updater. On a zero result it records the
 * test case result through SessionRunner, using the launcher's session id, instance id and result
 * maps.
 */
package com.zenrano.xlauncher.tabular_manual;
import acme.ServiceLocator;

import acme.CampaignOps;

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

/**
 * Submits the comment of a test case each time its text pane gains or loses the focus.
 */
public class CGuiFocusListener implements FocusListener {

    /**
     * Id of the test case this listener serves; autoboxed, it is the key into every launcher map
     * read here.
     */
    int testcaseId                       = -1;

    private final CLauncherImpl launcher;
    /**
     * Resolved lazily on the first focus gain, so focusLost relies on focusGained having run at
     * least once.
     */
    JTextPane                   commentPane   = null;
    /**
     * Text from the last comparison; starting from the empty string means an empty pane is not
     * submitted on its first focus.
     */
    String                      lastComment   = "";


    public CGuiFocusListener(final CLauncherImpl launcher, int testcaseId) {
        this.launcher   = launcher;
        this.testcaseId = testcaseId;
    }


    public void focusGained(FocusEvent e) {

        if(commentPane == null) {
            // The launcher map is keyed by Integer, and autoboxing testcaseId finds the entry
            // stored for this test case.
            this.commentPane = (JTextPane) launcher.hashmapTestcaseIdCommentTextPane.get(testcaseId);
        }
        String currentComment = commentPane.getText();

        // Only changed text is submitted, so moving focus in and out without editing sends
        // nothing.
        if(! lastComment.equals(currentComment)) {
            submitComment(currentComment);
        }
        // The current text becomes the new baseline whatever the submission returned.
        lastComment = currentComment;
        commentPane.setForeground(Color.red);
    }


    public void focusLost(FocusEvent e) {

        String currentComment = commentPane.getText();

        if(! lastComment.equals(currentComment)) {
            submitComment(currentComment);
        }
        lastComment = currentComment;
        commentPane.setForeground(Color.black);
    }


    private void submitComment(String currentComment) {
        Vector vector = new Vector();

        // The step carries the current time, the status already held for this test case in
        // hashmapAlreadyExecutedTestcaseResults, and the new comment; unboxing that status needs
        // an entry for this test case.
        CExecutionStep executionStep =
            new CExecutionStep(CCalendarUtils.getCurrentTime(),
                               ((Short) launcher.hashmapAlreadyExecutedTestcaseResults.get((Integer.valueOf(testcaseId)))).shortValue(),
                               currentComment);

        vector.add(executionStep);

        int result = ServiceLocator.getUpdater().updateCampaignSessionTestcaseMessage(launcher.campaignSessionId,
                                                        testcaseId,
                                                        launcher.instanceId,
                                                        vector);

        // Only a zero result from the updater goes on to record the test case result through
        // SessionRunner.
        if(result == 0) {
            long   timestamp = CCalendarUtils.getTimezonedInstance().getTimeInMillis();
            // The owning test id and the same status are read again from the launcher maps, so the
            // recorded result matches the submitted step.
            int    testId   = ((Integer) launcher.hashmapTestcaseIdTestId.get(testcaseId)).intValue();
            short  status   = ((Short) launcher.hashmapAlreadyExecutedTestcaseResults.get(Integer.valueOf(testcaseId))).shortValue();

            // The return status reuses the one-step vector just sent to the updater.
            CReturnStatus returnStatus = new CReturnStatus(status, vector);

            ExecutionOptions executionOptions = new ExecutionOptions("", "");

            SessionRunner.recordTestcaseResult( launcher.campaignSessionId,
                                     launcher.instanceId,
                                     launcher,
                                     returnStatus,
                                     timestamp,
                                     testId,
                                     testcaseId,
                                     false,
                                     launcher.hashmapAlreadyExecutedTestResults,
                                     executionOptions);
        }
    }


	public int getTestcaseId() {
		return testcaseId;
	}


	public CLauncherImpl getLauncher() {
		return launcher;
	}
}
