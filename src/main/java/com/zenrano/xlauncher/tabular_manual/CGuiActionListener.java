/*
 * Handles the button actions of the tabular manual launcher: marking testcase results, raising or
 * linking defects, uploading and opening attachments, and opening assets and bugs. Commands that
 * start with an underscore reset all testcases at once. Any other command is split on underscores
 * into an id, an operation, a parameter and, for view commands, an item id. Widgets and
 * per-testcase data come from the launcher's maps keyed by testcase id, reached through the
 * CGuiBuilder. A result change runs updateTestcaseColor first, which repaints and records the
 * result locally, then updateDatabase, which stores it through SessionRunner and may mail a
 * failure notice.
 */
package com.zenrano.xlauncher.tabular_manual;

import acme.ErrorHandler2;
import acme.AppSettings;
import acme.AssetDetailPanel;
import acme.AttachmentUtils;
import acme.DisplayDefinitionDetailPanel;
import acme.EmailBuilderThread;
import acme.FilterableTreeNode;
import acme.PanelNavigator;
import acme.ManualLauncherUtils;
import acme.ResultsTabsPanel;
import acme.ServiceLocator;
import acme.NodeInfo2;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTestcaseProcedureUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.IconDialog;
import com.zenrano.xstudio_agent.ExecutionOptions;
import com.zenrano.xstudio_agent.SessionRunner;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.w3c.dom.Node;

public class CGuiActionListener implements ActionListener {

    /**
     * Source of the launcher state and the main panel; the listener keeps no state of its own
     * between events.
     */
    private final CGuiBuilder guiBuilder;

    //-----------------------------------------------------------------------------------------------------

    public CGuiActionListener(CGuiBuilder guiBuilder) {
        this.guiBuilder = guiBuilder;
    }

    /**
     * Commands are matched by exact string. The bulk reset codes match the per-testcase ones
     * below: success 1, failure 2, indefinite 3, not executed 0, not executable 4.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // testcaseId stays -1 for commands whose id names a test, so the defect map lookups below
        // then use -1 as the key.
        int testId = 0;
        int testcaseId = -1;
        String actionCommand = evt.getActionCommand();
        if (actionCommand.equals("_resetAllTestcaseToSuccess")) {
            System.out.println("clicked on all success");
            // Bulk resets are passed to the launcher alone; this listener makes no colouring or
            // database call for them.
            guiBuilder.launcher.resetAllTestcases((short) 1);
        }
        else if (actionCommand.equals("_resetAllTestcaseToFailure")) {
            System.out.println("clicked on all failure");
            guiBuilder.launcher.resetAllTestcases((short) 2);
        }
        else if (actionCommand.equals("_resetAllTestcaseToRelative")) {
            // The Relative command maps to 3, the same code that the per-testcase indefinite
            // parameter uses.
            System.out.println("clicked on all indefinite");
            guiBuilder.launcher.resetAllTestcases((short) 3);
        }
        else if (actionCommand.equals("_resetAllTestcaseToNotExecuted")) {
            System.out.println("clicked on all not executed");
            guiBuilder.launcher.resetAllTestcases((short) 0);
        }
        else if (actionCommand.equals("_resetAllTestcaseToNotExecutable")) {
            System.out.println("clicked on all not executable");
            guiBuilder.launcher.resetAllTestcases((short) 4);
        }
        else {
            // Commands need at least three parts, and view commands need a fourth. Example:
            // 42_result_failure gives id 42, operation result and parameter failure, so
            // testcaseResultId becomes 2.
            String[] actionCommandParts = actionCommand.split("_");
            String id = actionCommandParts[0];
            String operation = actionCommandParts[1];
            String operationParam = actionCommandParts[2];
            // Any parameter not listed below, such as an attachment kind, leaves 0, the
            // not-executed code.
            int testcaseResultId = 0;
            if (operationParam.equals("success")) {
                testcaseResultId = 1;
            }
            else if (operationParam.equals("failure")) {
                testcaseResultId = 2;
            }
            else if (operationParam.equals("indefinite")) {
                testcaseResultId = 3;
            }
            else if (operationParam.equals("notexecutable")) {
                testcaseResultId = 4;
            }
            // for these operations the id is a testcase id, otherwise it is a test id
            if (operation.equals("result") || operation.equals("createbug") || operation.equals("linkbug") || (operation.equals("view") && operationParam.equals("testcaseattachment")) || (operation.equals("upload") && operationParam.equals("testcasemessageattachment")) || (operation.equals("view") && operationParam.equals("testcasemessageattachment"))) {
                // The testcase must be present in hashmapTestcaseIdTestId, because its test id is
                // needed for storing results and looking up defects.
                testcaseId = Integer.parseInt(id);
                testId = (Integer) guiBuilder.launcher.hashmapTestcaseIdTestId.get(testcaseId);
            }
            else {
                testId = Integer.parseInt(id);
            }
            // These are fetched before branching because both bug branches refresh this label and
            // panel after the defect dialog closes.
            final JLabel defectsLabel = (JLabel) guiBuilder.launcher.hashmapTestcaseIdTestDefectsInCurrentSessionLabel.get(testcaseId);
            final JPanel defectsPanel = (JPanel) guiBuilder.launcher.hashmapTestcaseIdTestDefectsInCurrentSessionPanel.get(testcaseId);
            // A result click changes only this testcase. The code comes from the parameter, so
            // 42_result_indefinite stores 3 for testcase 42.
            if (operation.equals("result")) {
                updateTestcaseColor((short) testcaseResultId, testcaseId);
                guiBuilder.getMainPanel().revalidate();
                guiBuilder.getMainPanel().repaint();
                updateDatabase(testcaseId, testId, (short) testcaseResultId);
            }
            else if (operation.equals("createbug")) {
                // Raising a bug marks the testcase as failed (2) and stores that before the defect
                // dialog opens, so a failure mail, if enabled, is triggered first.
                updateTestcaseColor((short) 2, testcaseId);
                guiBuilder.getMainPanel().revalidate();
                guiBuilder.getMainPanel().repaint();
                updateDatabase(testcaseId, testId, (short) 2);
                // The wait cursor spans the defect dialog call and is reset after it returns.
                guiBuilder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Vector params;
                // Parameter values are substituted into the description and the steps; a testcase
                // without an entry uses an empty vector.
                if (guiBuilder.launcher.testcaseParamValuesHashMap.get(testcaseId) != null) {
                    params = (Vector) guiBuilder.launcher.testcaseParamValuesHashMap.get(testcaseId);
                }
                else {
                    params = new Vector();
                }
                // The comment pane must exist for this testcase. A non-empty comment is appended
                // under the title with [u] markup.
                String comment = ((JTextPane) guiBuilder.launcher.hashmapTestcaseIdCommentTextPane.get(testcaseId)).getText();
                // The title template gets TC_ plus the testcase id and CS_ plus the session id,
                // for example TC_42 and CS_7.
                String defaultBugTitle = AppSettings.localization.getTerm("label.bug_generation_template._title2", "TC_" + testcaseId, "CS_" + guiBuilder.launcher.campaignSessionId);
                if (comment != null && comment.length() > 0) {
                    defaultBugTitle += "\n\n" + "[u]" + AppSettings.localization.getTerm("label.bug_generation_template.comment") + ":[/u]\n" + comment;
                }
                // The description comes from testcaseDescriptionLinkedHashMap. It is joined with
                // the steps under localized headings to form the prefilled bug description.
                String description = ErrorHandler2.replaceTestcaseParams((String) guiBuilder.launcher.testcaseDescriptionLinkedHashMap.get(testcaseId), params);
                // The stored steps are wrapped in a testcase element with CDATA so that
                // testcaseGridProcedureXmlToHtml can turn the grid into HTML before parameters are
                // substituted.
                String stepsXml = ErrorHandler2.replaceTestcaseParams(CTestcaseProcedureUtils.testcaseGridProcedureXmlToHtml("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><testcase name=\"Operating pressure\"><![CDATA[" + (String) guiBuilder.launcher.testcaseStepsLinkedHashMap.get(testcaseId) + "]]></testcase>"), params);
                String defaultBugDescription = AppSettings.localization.getTerm("label.bug_generation_template.description") + ":\n\n" + description + "\n\n\n" + AppSettings.localization.getTerm("label.bug_generation_template.procedure") + ":\n\n" + stepsXml;
                PanelNavigator.showCreateDefectFromLauncher(guiBuilder.launcher, testId, guiBuilder.launcher.getSutId(), guiBuilder.launcher.campaignSessionId, guiBuilder.launcher.instanceId, defaultBugTitle, defaultBugDescription);
                guiBuilder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // The defect list is reloaded only for bug tracking types 1 and 2; for other types
                // the panel keeps its old buttons.
                if (AppSettings.bugTrackingDatabaseTypes[0] == 1 || AppSettings.bugTrackingDatabaseTypes[0] == 2) {
                    String returnXml = ServiceLocator.getReader().getSessionDefectsByTestXml(0, "test_id=" + testId, guiBuilder.launcher.campaignSessionId + "");
                    Hashtable rawDefectsHashtable = new Hashtable();
                    // If parsing fails, the empty table is kept, so the defects label ends up
                    // hidden.
                    try {
                        rawDefectsHashtable = ErrorHandler2.parseHashtable(0, returnXml);
                    }
                    catch (Exception e) {
                    }
                    // Defects are keyed by test id. Each button gets the command
                    // testId_view_testbug_ plus the bug key, so a click comes back here through
                    // the view branch.
                    Vector bugStrings = (Vector) rawDefectsHashtable.get(testId);
                    defectsPanel.removeAll();
                    if (bugStrings != null && bugStrings.size() > 0) {
                        defectsLabel.setVisible(true);
                        ManualLauncherUtils.addDefectButtons(bugStrings, testId + "_view_testbug_", this, defectsPanel);
                    }
                    else {
                        defectsLabel.setVisible(false);
                    }
                    // Revalidating the ancestor four levels up lets the new button row resize the
                    // enclosing layout.
                    defectsPanel.getParent().getParent().getParent().getParent().revalidate();
                    defectsPanel.getParent().getParent().getParent().getParent().revalidate();
                    defectsPanel.getParent().getParent().getParent().getParent().revalidate();
                }
            }
            else if (operation.equals("linkbug")) {
                // This follows the createbug flow without a prefilled title or description, but
                // the defect list is reloaded whatever the bug tracking type.
                updateTestcaseColor((short) 2, testcaseId);
                guiBuilder.getMainPanel().revalidate();
                guiBuilder.getMainPanel().repaint();
                updateDatabase(testcaseId, testId, (short) 2);
                guiBuilder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                PanelNavigator.showLinkDefect(testId, guiBuilder.launcher.getSutId(), guiBuilder.launcher.campaignSessionId, guiBuilder.launcher.instanceId);
                guiBuilder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                String returnXml = ServiceLocator.getReader().getSessionDefectsByTestXml(0, "test_id=" + testId, guiBuilder.launcher.campaignSessionId + "");
                Hashtable rawDefectsHashtable = new Hashtable();
                try {
                    rawDefectsHashtable = ErrorHandler2.parseHashtable(0, returnXml);
                }
                catch (Exception e) {
                }
                Vector bugStrings = (Vector) rawDefectsHashtable.get(testId);
                // The panel is emptied before buttons are added again, so repeated links do not
                // leave duplicate entries.
                defectsPanel.removeAll();
                if (bugStrings != null && bugStrings.size() > 0) {
                    defectsLabel.setVisible(true);
                    ManualLauncherUtils.addDefectButtons(bugStrings, testId + "_view_testbug_", this, defectsPanel);
                }
                else {
                    defectsLabel.setVisible(false);
                }
                defectsPanel.getParent().getParent().getParent().getParent().revalidate();
            }
            else if (operation.equals("upload")) {
                if (operationParam.equals("testcasemessageattachment")) {
                    System.out.println(" clicked upload testcase execution attachment on testcase " + testcaseId);
                    File result = null;
                    // The chooser opens in the relative data directory. The upload happens only on
                    // approval, but the attachment list below is rebuilt either way.
                    final JFileChooser fc = new JFileChooser(new File("data"));
                    if (fc.showOpenDialog(guiBuilder.getMainPanel()) == JFileChooser.APPROVE_OPTION) {
                        File file = fc.getSelectedFile();
                        System.out.println(" chosen file: " + file);
                        SessionRunner.uploadTestcaseAttachmentForExecution(file, guiBuilder.launcher.getCampaignSessionId(), testcaseId, guiBuilder.launcher.getInstanceId());
                    }
                    //reload message attachments...
                    Vector v = new Vector();
                    v.add(Integer.valueOf(testcaseId));
                    // Message attachments are fetched for just this one testcase id in the current
                    // session.
                    String returnXml = ServiceLocator.getReader().getTestcaseMessageAttachmentsXml(v, "" + guiBuilder.launcher.campaignSessionId);
                    Hashtable testcaseMessageAttachmentsHashtable = CConversionUtils.xmlHashtableToIntegerCIdAndNameHashtable(returnXml);
                    final JPanel attachmentsPanel = (JPanel) guiBuilder.launcher.hashmapTestcaseIdMessageAttachmentsPanel.get(testcaseId);
                    attachmentsPanel.removeAll();
                    // The converted table is keyed by testcase id. Each button command is
                    // testcaseId_view_testcasemessageattachment_ plus the attachment id, which
                    // routes to the view branch below.
                    ManualLauncherUtils.addAttachmentButtons(attachmentsPanel, (Vector) testcaseMessageAttachmentsHashtable.get(testcaseId), testcaseId + "", testcaseId + "_" + "view" + "_" + "testcasemessageattachment" + "_", this);
                    attachmentsPanel.getParent().getParent().getParent().getParent().revalidate();
                }
                else if (operationParam.equals("sessionmessageattachment")) {
                }
            }
            else if (operation.equals("view")) {
                // View commands carry the item as the fourth part; for example,
                // 42_view_testattachment_7 opens attachment 7 of test 42.
                String itemId = actionCommandParts[3];
                if (operationParam.equals("asset")) {
                    System.out.println(" clicked view session asset " + itemId);
                    // A detached two-node tree, with the asset under a parent whose id the reader
                    // supplies, gives the asset node a parent before ResultsTabsPanel is built on
                    // it.
                    NodeInfo2 tn2 = new NodeInfo2((short) 37, itemId);
                    FilterableTreeNode specificAssetNode = new FilterableTreeNode(tn2);
                    String testsNodeId = ServiceLocator.getReader().getAssetParentId(itemId);
                    FilterableTreeNode parentSpecificAssetsNode = new FilterableTreeNode(new NodeInfo2((short) 3, Integer.parseInt(testsNodeId)));
                    parentSpecificAssetsNode.add(specificAssetNode);
                    final ResultsTabsPanel resultsTabsPanel = new ResultsTabsPanel(specificAssetNode);
                    final IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new Dimension(600, 700));
                    // The asset node is read for the current timetag, and the dialog is kept to at
                    // least 600 by 700 pixels.
                    Node assetNode = ServiceLocator.getReader().getAssetNode(itemId, AppSettings.localization, "" + AppSettings.currentTimetagId);
                    final AssetDetailPanel assetDetailPanel = new AssetDetailPanel(resultsTabsPanel, null, assetNode, true);
                    assetDetailPanel.setDialog(dialog);
                    assetDetailPanel.setLauncher(guiBuilder.getLauncher());
                    PanelNavigator.showDialog(dialog, assetDetailPanel, AppSettings.localization.getTerm("window_title.Edit_asset"), false, false, null, null);
                }
                else if (operationParam.equals("sessionattachment")) {
                    System.out.println(" clicked view session attachment " + itemId + " on session " + guiBuilder.getLauncher().getCampaignSessionId());
                    // Each attachment kind passes its own code to downloadAttachment, and the file
                    // opens only when the download returned one.
                    File file = AttachmentUtils.downloadAttachment((short) 9, Integer.parseInt(itemId), false, false);
                    if (file != null) {
                        CUtils.openFile(file);
                    }
                }
                else if (operationParam.equals("testattachment")) {
                    System.out.println(" clicked view test attachment " + itemId + " on test " + testId);
                    // Test attachments are looked up by the item id alone; testId is only printed.
                    File file = AttachmentUtils.downloadAttachment((short) 6, Integer.parseInt(itemId), false, false);
                    if (file != null) {
                        CUtils.openFile(file);
                    }
                }
                else if (operationParam.equals("testbug")) {
                    System.out.println(" clicked view bug " + itemId + " on test " + testId);
                    // Type 1 opens the built-in defect editor, using the same tree setup as
                    // assets. Types 3 to 15 show the XML that the bug tracking engine resolves for
                    // the key. Any other type, 2 included, opens nothing.
                    switch (AppSettings.bugTrackingDatabaseTypes[0]) {
                        case 1:
                            NodeInfo2 tn2 = new NodeInfo2((short) 10, itemId);
                            FilterableTreeNode specificBugNode = new FilterableTreeNode(tn2);
                            String bugsNodeId = ServiceLocator.getReader().getDefectParentId(itemId);
                            FilterableTreeNode parentSpecificTestsNode = new FilterableTreeNode(new NodeInfo2((short) 3, Integer.parseInt(bugsNodeId)));
                            parentSpecificTestsNode.add(specificBugNode);
                            final ResultsTabsPanel resultsTabsPanel = new ResultsTabsPanel(specificBugNode);
                            // The wait cursor covers the editor call and is reset once it returns.
                            guiBuilder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            PanelNavigator.showEditDefect(
                                    itemId,
                                    resultsTabsPanel,
                                    guiBuilder.launcher,
                                    guiBuilder.launcher.getSutId(),
                                    guiBuilder.launcher.campaignSessionId,
                                    guiBuilder.launcher.instanceId,
                                    testId);
                            guiBuilder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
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
                            final IconDialog dialog = new IconDialog();
                            // Only the first child of the resolved document is shown.
                            Node defectNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getBugTrackingEngine(0).resolveKey(itemId)).getFirstChild();
                            PanelNavigator.showDialog(dialog, new DisplayDefinitionDetailPanel(null, null, defectNode), AppSettings.localization.getTerm("window_title.Edit_defect"), false, false, null, null);
                            break;
                    }
                }
                else if (operationParam.equals("testcaseattachment")) {
                    System.out.println(" clicked view testcase attachment " + itemId + " on testcase " + testcaseId);
                    File file = AttachmentUtils.downloadAttachment((short) 7, Integer.parseInt(itemId), false, false);
                    if (file != null) {
                        CUtils.openFile(file);
                    }
                }
                else if (operationParam.equals("testcasemessageattachment")) {
                    System.out.println(" clicked view testcase message attachment " + itemId + " on testcase " + testcaseId);
                    File file = AttachmentUtils.downloadAttachment((short) 50, Integer.parseInt(itemId), false, false);
                    if (file != null) {
                        CUtils.openFile(file);
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------

    public void updateTestcaseColor(short testResultId, int testcaseId) {
        // The panel must be registered for testcaseId, while the step and check labels are
        // optional. The labels take the result colour, except for code 0, which restores the
        // normal panel background. The code is then recorded in
        // hashmapAlreadyExecutedTestcaseResults under the testcase id.
        JLabel stepLabel = (JLabel) guiBuilder.launcher.hashmapTestcaseIdStepLabel.get(testcaseId);
        JLabel checkLabel = (JLabel) guiBuilder.launcher.hashmapTestcaseIdCheckLabel.get(testcaseId);
        JPanel testcasePanel = (JPanel) guiBuilder.launcher.hashmapTestcaseIdTestcasePanel.get(testcaseId);
        Color color = ManualLauncherUtils.resultColor(testResultId);
        testcasePanel.setBackground(color);
        if (testResultId == 0) {
            if (stepLabel != null) {
                stepLabel.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
            }
            if (checkLabel != null) {
                checkLabel.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
            }
        }
        else {
            if (stepLabel != null) {
                stepLabel.setBackground(color);
            }
            if (checkLabel != null) {
                checkLabel.setBackground(color);
            }
        }
        guiBuilder.launcher.hashmapAlreadyExecutedTestcaseResults.put(testcaseId, testResultId);
    }

    //-----------------------------------------------------------------------------------------------------

    public void updateDatabase(final int testcaseId, final int testId, final short testResultId) {
        // Stores one result with one execution step, stamped with the current time and the comment
        // text. A testcase without a comment pane is stored with an empty comment, because the
        // NullPointerException from the lookup is caught.
        String testcaseCommentStr = "";
        try {
            testcaseCommentStr = ((JTextPane) guiBuilder.launcher.hashmapTestcaseIdCommentTextPane.get(testcaseId)).getText();
        } catch (NullPointerException e){}

        Vector executionSteps = new Vector();
        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), testResultId, testcaseCommentStr));

        // The record call gets the session and instance ids, the launcher itself and
        // hashmapAlreadyExecutedTestResults, and its timestamp comes from the timezoned calendar
        // rather than from the step time.
        SessionRunner.recordTestcaseResult(
            guiBuilder.launcher.campaignSessionId,
            guiBuilder.launcher.instanceId,
            guiBuilder.launcher,
            new CReturnStatus(testResultId, executionSteps),
            CCalendarUtils.getTimezonedInstance().getTimeInMillis(),
            testId,
            testcaseId,
            false,
            guiBuilder.launcher.hashmapAlreadyExecutedTestResults,
            new ExecutionOptions("", ""));

        // Failure code 2 triggers an extra mail only when per-failed-testcase notification is
        // enabled in the application configuration. The mail reuses the execution steps just
        // stored.
        if (AppSettings.applicationConfigBackup.isEmailNotificationPerFailedTestcaseEnabled() && testResultId == 2) {
            System.out.println("sending an extra email notification because a testcase just failed...");
            Vector messageAttachments = guiBuilder.launcher.getTestcaseMessageAttachments();
            String campaignSessionName = guiBuilder.launcher.getCampaignSessionName();
            String recipient = guiBuilder.launcher.getOperatorEmail();
            Vector ccRecipients = guiBuilder.launcher.getCcEmailVector();
            // The index and name must be registered for this testcase; the index is unboxed and
            // would throw otherwise.
            int testcaseIndex = ((Integer) guiBuilder.launcher.testcaseIdtestcaseIndexHashmap.get(testcaseId)).intValue();
            String testcaseName = (String) guiBuilder.launcher.testcaseIdtestcaseNameHashmap.get(testcaseId);

            String eventTime = "";
            Vector paramValues = guiBuilder.launcher.getTestcaseParamValues(testcaseId);
            CReturnStatus rs = new CReturnStatus(testResultId, executionSteps);
            String body = SessionRunner.buildTestcaseResultXml(guiBuilder.launcher, testcaseId, testcaseIndex, testcaseName, eventTime, campaignSessionName, paramValues, rs);
            // The mail is sent from a started EmailBuilderThread, so the click handler returns
            // without waiting for it.
            new EmailBuilderThread(recipient, ccRecipients, messageAttachments, body).start();
        }
    }
}
