/*
 * Builds and shows the Swing window for running a session's manual tests. It lays them out as a
 * grid with one section per test on the left, a vertical splitter, and a procedure panel per
 * testcase on the right holding steps, attachments, result buttons and a comment editor.
 * displayGui reads the texts, attachments, defects and prior results the launcher already holds,
 * and while building it writes the created labels, panels and editors back into the launcher's
 * per-testcase maps. refreshTestDefectList depends on those maps, so it can only run after
 * displayGui has filled them. quit tears the window down, and the single CGuiActionListener
 * created in the constructor receives the actions of every button built here.
 */
package com.zenrano.xlauncher.tabular_manual;

import acme.ErrorHandler2;
import acme.AppSettings;
import acme.ControlBar;
import acme.ManualLauncherUtils;
import acme.HeaderBar;
import acme.NumericValues;
import acme.PseudoHtmlEditor;
import acme.ReportView;
import acme.StepGridPanel;
import acme.ServiceLocator;
import acme.TestCaseEditorPanel;
import acme.PlainProcedurePanel;
import acme.NodeInfo2;
import acme.FormPanel;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsLog;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.ClassLoaderHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Component;
import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseWheelEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Node;

public class CGuiBuilder implements
    NumericValues,
    IConstantsLog,
    IConstantsResults {

    /**
     * Launcher that supplies all session data and the shared maps this builder fills; it is also
     * the target of tracing.
     */
    CLauncherImpl launcher;

    /**
     * Window created by displayGui; quit disposes it and resets it to null, so calling quit again
     * skips the frame cleanup.
     */
    private JFrame frame;

    /**
     * Grid that holds the column titles, the test sections, the splitter and the testcase panels;
     * refreshTestDefectList revalidates it after changing defect buttons.
     */
    private JPanel contentPanel;

    /**
     * Outer scroll pane around contentPanel; the mouse wheel forwarder in displayGui redirects
     * wheel events from nested components to this field.
     */
    JScrollPane scrollPane;

    // bottom control bar
    protected ControlBar controlbar;

    /**
     * Splitter created in displayGui when the first test is added; null until then and whenever no
     * test exists.
     */
    private CVerticalSplitter verticalSplitter;

    // action listener
    public CGuiActionListener actionListener;

    /**
     * Keeps the launcher and creates the listener with this builder, so every button built later
     * routes its action back here.
     */
    public CGuiBuilder(CLauncherImpl launcher) {
        this.launcher = launcher;
        // Created before displayGui because almost every panel factory called there takes this
        // listener.
        actionListener = new CGuiActionListener(this);
    }

    /**
     * Display manual launcher GUI.
     */
    public CReturnStatus displayGui() {
        // Traces whether the GUI is being built on the event dispatch thread, which helps diagnose
        // threading issues with the Swing calls that follow.
        launcher.traceln((short) 1, "==> CGuiBuilder (tabular_manual) running from EDT: " + SwingUtilities.isEventDispatchThread());
        
        // compute number of rows: one row per testcase, or one per test if no testcases
        int totalRows = 0;
        // Counts grid rows for the splitter span: a test with n testcases contributes n, and a
        // test with none still contributes 1. For example, tests with 3 and 0 testcases give
        // totalRows = 4.
        for (int i = 0; i < launcher.testExecutionVector.size(); i++) {
            CTestExecution testExecution = (CTestExecution) launcher.testExecutionVector.get(i);
            // Math.max keeps an empty test from contributing zero rows.
            totalRows += Math.max(1, testExecution.getTestcaseExecutionVector().size());
        }

        // main panel header line panel containing bulk action buttons
        JPanel bulkActionPanel = ManualLauncherUtils.resetAllTestcaseButtons(actionListener);

        // main panel layout
        Border border = BorderFactory.createEmptyBorder(8, 8, 8, 8);

        // main panel comment templates
        Border commentBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), "Comment (opt.)");
        ((TitledBorder)commentBorder).setTitleColor(Color.gray);

        // main panel layout and table panel
        MigLayout migLayout = new MigLayout("wrap 3, insets 0, gapx 0, gapy 0",
            "[fill, grow 0][fill, 6:6:6][fill, grow 100]",
            "[]");
        // The three-column layout is the test column (no growth), a fixed 6-pixel splitter column
        // and a growing testcase column; with wrap 3, each third component starts a new row unless
        // earlier spans already occupy the cells.
        contentPanel = new JPanel(migLayout);

        // First header row: test title, an empty transparent filler for the splitter column, then
        // the testcase title.
        JLabel testLabel = new JLabel(AppSettings.localization.getTerm("element.Test"));
        contentPanel.add(ManualLauncherUtils.styleTitleLabel(testLabel), "");
        // Placeholder only fills the 6-pixel middle cell so the testcase title lands in the third
        // column.
        JPanel transparentPanel = new JPanel();
        transparentPanel.setBorder(BorderFactory.createEmptyBorder());
        transparentPanel.setOpaque(false);
        contentPanel.add(transparentPanel, "");
        JLabel testcaseLabel = new JLabel(AppSettings.localization.getTerm("element.Testcase"));
        contentPanel.add(ManualLauncherUtils.styleSubtitleLabel(testcaseLabel), "");

        // main panel - add tests and testcases
        boolean splitterAdded = false;

        // collect rich tesct steps text content
        StringBuffer richTextBuffer = new StringBuffer();

        // Gathers every prerequisite, test description, testcase description and step text into
        // one space-separated string, so image downloading runs once over all of them.
        Iterator it;
        it = launcher.testPrerequisiteLinkedHashMap.keySet().iterator();
        while (it.hasNext()) {
            int testId = ((Integer) it.next()).intValue();
            // Entries are appended in the maps' iteration order, and each gets a leading space so
            // adjacent texts stay separated.
            richTextBuffer.append(" " + (String) launcher.testPrerequisiteLinkedHashMap.get(testId));
        }

        it = launcher.testDescriptionLinkedHashMap.keySet().iterator();
        while (it.hasNext()) {
            int testId = ((Integer) it.next()).intValue();
            richTextBuffer.append(" " + (String) launcher.testDescriptionLinkedHashMap.get(testId));
        }

        it = launcher.testcaseDescriptionLinkedHashMap.keySet().iterator();
        while (it.hasNext()) {
            int testcaseId = ((Integer) it.next()).intValue();
            richTextBuffer.append(" " + (String) launcher.testcaseDescriptionLinkedHashMap.get(testcaseId));
        }

        it = launcher.testcaseStepsLinkedHashMap.keySet().iterator();
        while (it.hasNext()) {
            int testcaseId = ((Integer) it.next()).intValue();
            richTextBuffer.append(" " + (String) launcher.testcaseStepsLinkedHashMap.get(testcaseId));
        }

        // Runs before the loop below creates any editor pane from these texts, so image handling
        // for all texts happens in one call ahead of rendering.
        ErrorHandler2.downloadPseudoHtmlImages(richTextBuffer.toString());

        // Reused for each testcase; it is reset to null per testcase so a testcase without step
        // markup gets no step view.
        ReportView reportView = null;

        // Main pass: one left-column section per test, followed by its testcases in the right
        // column.
        for (int i = 0; i < launcher.testExecutionVector.size(); i++) {
            CTestExecution testExecution = (CTestExecution) launcher.testExecutionVector.get(i);
            Vector testcaseExecutionVector = testExecution.getTestcaseExecutionVector();

            int testId = testExecution.getId();
            // Joins tree path and name with a slash only when a path exists. For example, path
            // "A/B" and name "Login" give "A/B/Login", while an empty path gives just "Login".
            String testNameWithPath = testExecution.getTreePath() + (testExecution.getTreePath().length() > 0 ? "/" : "") + testExecution.getName();

            // view test specification
            String prerequisiteText = CConversionUtils.pseudoHtmlToHtml((String) launcher.testPrerequisiteLinkedHashMap.get(testId), true).trim();
            // Wraps the converted text in the shared HTML head and a table_content div so every
            // read-only pane uses the same styling.
            JEditorPane prerequisitePane = new JEditorPane("text/html", "<html>" + ManualLauncherUtils.htmlHead + "<body><div class=\"table_content\">" + prerequisiteText + "</div></body></html>");
            prerequisitePane.setEditable(false);

            String descriptionText = CConversionUtils.pseudoHtmlToHtml((String)launcher.testDescriptionLinkedHashMap.get(testId), true).trim();
            JEditorPane descriptionPane = new JEditorPane("text/html", "<html>" + ManualLauncherUtils.htmlHead + "<body><div class=\"table_content\">" + descriptionText + "</div></body></html>");
            descriptionPane.setEditable(false);

            // prepare test attachments panel
            Vector testAttachments = launcher.getTestAttachments(testId);
            // Button ids are prefixed with the test id, for example "42_view_testattachment_", so
            // the action listener can tell which test a click belongs to.
            JPanel testAttachmentsPanel = ManualLauncherUtils.attachmentButtonPanel(testAttachments, testId + "_view_testattachment_", actionListener);

            // prepare test asset panel
            Vector assets = launcher.getTestAssets(testId);
            // Asset buttons use the same test-id prefix scheme, with a view_asset marker.
            JPanel assetsPanel = ManualLauncherUtils.assetButtonPanel(assets, testId + "_view_asset_", actionListener);

            // prepare test defect panels
            JPanel conditionsInOthersPanel = ManualLauncherUtils.defectButtonPanel(launcher.getTestDefectsInOtherSessions(0, testId), testId + "_view_testbug_", actionListener);
            // Both defect panels use the same action prefix; they differ only in whether defects
            // come from this session or from other sessions.
            JPanel conditionsInCurrentPanel = ManualLauncherUtils.defectButtonPanel(launcher.getTestDefectsInCurrentSession(0, testId), testId + "_view_testbug_", actionListener);

            JLabel defectLabelInOtherSessions = new JLabel("<html>" + ManualLauncherUtils.htmlHead + "<body><div class=\"subtitle\">" + AppSettings.localization.getTerm("label.Defects_linked_in_other_sessions") + "</div></body></html>");
            defectLabelInOtherSessions.setAlignmentX(Component.LEFT_ALIGNMENT);
            defectLabelInOtherSessions.setOpaque(false);
            // Defect labels start hidden; refreshTestDefectList shows each one only when its panel
            // gets at least one defect button.
            defectLabelInOtherSessions.setVisible(false);

            JLabel defectLabelInCurrentSession = new JLabel("<html>" + ManualLauncherUtils.htmlHead + "<body><div class=\"subtitle\">" + AppSettings.localization.getTerm("label.Defects_linked_in_this_session") + "</div></body></html>");
            defectLabelInCurrentSession.setAlignmentX(Component.LEFT_ALIGNMENT);
            defectLabelInCurrentSession.setOpaque(false);
            defectLabelInCurrentSession.setVisible(false);

            // Each testcase uses two grid rows (its panel plus a separator), and a test without
            // testcases still reserves two. For example, 3 testcases give a span of 6.
            int testSpan = (testcaseExecutionVector.size() == 0) ? 2 : 2*testcaseExecutionVector.size();

            // add test
            contentPanel.add(ManualLauncherUtils.sectionPanel("[T_" + testId + "] " + testNameWithPath, 
                prerequisitePane,
                descriptionPane,
                testAttachmentsPanel,
                assetsPanel,
                conditionsInOthersPanel,
                conditionsInCurrentPanel,
                defectLabelInOtherSessions,
                defectLabelInCurrentSession,
                true),
                "spany " + testSpan + ", width min(" + 160 + ", 100%), growy, pushy");

            // add splitter (only once)
            if (splitterAdded == false) {
                // Created only for the first test; it spans 2*totalRows rows so one splitter runs
                // the full height of all sections. With totalRows = 4 it spans 8 rows.
                verticalSplitter = new CVerticalSplitter(contentPanel, migLayout, 0);
                // The span must match the two-rows-per-testcase scheme used by testSpan and by the
                // procedure/separator pairs below.
                contentPanel.add(verticalSplitter, "spany " + 2*totalRows + ", growy, pushy ");
                splitterAdded = true;
            }

            // Each testcase adds a procedure panel and a separator, both landing in the third
            // column next to the test's spanning section.
            for (int j = 0; j < testcaseExecutionVector.size(); j++) {
                CTestcaseExecution testcaseExecution = (CTestcaseExecution) testcaseExecutionVector.get(j);
                int testcaseId = testcaseExecution.getId();
                int testcaseIndex = testcaseExecution.getIndex();
                String testcaseName = testcaseExecution.getName();
                StringBuffer stepStringBuffer = new StringBuffer();

                // Every testcase of a test is mapped to the same shared defect label and panel
                // objects, so updating via any one of its testcase ids changes the single test
                // section.
                launcher.hashmapTestcaseIdTestDefectsInOtherSessionsLabel.put(Integer.valueOf(testcaseId), defectLabelInOtherSessions);
                launcher.hashmapTestcaseIdTestDefectsInOtherSessionsPanel.put(Integer.valueOf(testcaseId), conditionsInOthersPanel);
                launcher.hashmapTestcaseIdTestDefectsInCurrentSessionLabel.put(Integer.valueOf(testcaseId), defectLabelInCurrentSession);
                launcher.hashmapTestcaseIdTestDefectsInCurrentSessionPanel.put(Integer.valueOf(testcaseId), conditionsInCurrentPanel);

                // Index and name maps let other launcher code label results by testcase without
                // revisiting the execution vectors.
                launcher.testcaseIdtestcaseIndexHashmap.put(Integer.valueOf(testcaseId), Integer.valueOf(testcaseIndex));
                launcher.testcaseIdtestcaseNameHashmap.put(Integer.valueOf(testcaseId), testcaseName);

                // Falls back to an empty vector so parameter substitution below always gets a
                // non-null list.
                Vector testcaseParamValues = (launcher.testcaseParamValuesHashMap.get(Integer.valueOf(testcaseId)) != null) ? (Vector) launcher.testcaseParamValuesHashMap.get(Integer.valueOf(testcaseId)) : new Vector();
                
                // retrieve initial status, if any (check if testcase was already executed)
                short initialStatus = 0;
                // Defaults to status 0 and an empty comment for testcases that have no earlier
                // result.
                String previousComment = "";

                // If no initial status is stored, unboxing the null entry throws and the catch
                // keeps the defaults. A stored status with a missing message leaves
                // previousComment as returned by extractStepMessages, which the form builder below
                // checks for null.
                try {
                    initialStatus = ((Short) launcher.hashmapTestcaseInitialStatus.get(testcaseId)).shortValue();
                    previousComment = (String) launcher.hashmapTestcaseInitialMessages.get(testcaseId);
                    previousComment = ErrorHandler2.extractStepMessages(previousComment);
                } catch (Exception e) {}
                // Records the starting status for every testcase, 0 when none was found, so the
                // launcher knows which testcases already have a result.
                launcher.hashmapAlreadyExecutedTestcaseResults.put(testcaseId, Short.valueOf(initialStatus));

                String descriptionString = (String) launcher.testcaseDescriptionLinkedHashMap.get(testcaseId);
                // Only testcases with a description entry get a panel and separator. An empty
                // description still gets a panel, just without a description pane.
                if (launcher.testcaseDescriptionLinkedHashMap.get(testcaseId) != null) {
                    JEditorPane descriptionEditorPane = null;
                    if (descriptionString.length() > 0) {
                        // Substitutes the testcase's parameter values into the converted
                        // description, then appends a blank-line gap before the pane text is
                        // built.
                        stepStringBuffer.append(ErrorHandler2.replaceTestcaseParams(CConversionUtils.pseudoHtmlToHtml(descriptionString, true).trim(), testcaseParamValues));
                        stepStringBuffer.append("<br/><br/>");
                        descriptionEditorPane = new JEditorPane("text/html", "<html>" + ManualLauncherUtils.htmlHead + "<body><div class=\"table_content\">" + stepStringBuffer.toString() + "</div></body></html>");
                        descriptionEditorPane.setOpaque(false);
                        descriptionEditorPane.setEditable(false);
                    }

                    // Step text with parameters substituted; it decides below which step editor,
                    // if any, is built.
                    String richTextStepString = ErrorHandler2.replaceTestcaseParams((String) launcher.testcaseStepsLinkedHashMap.get(testcaseId), testcaseParamValues);
                    reportView = null;

                    // create rich text panel for testcase steps
                    short type = ((Short) launcher.testcaseEditorTypeLinkedHashMap.get(testcaseId)).shortValue();
                    // A step view is built only when the text contains a step object with a
                    // description attribute, checked in both double- and single-quote form.
                    if ((richTextStepString.indexOf("<object type=\"step\" description") >= 0) ||
                        (richTextStepString.indexOf("<object type='step' description") >= 0)) {
                        // Other editor type values leave reportView null, so the procedure panel
                        // gets no step view.
                        if (type == 2) {
                            // editor type 2: step list with status and count labels
                            reportView = createRichStepEditor(testcaseId, richTextStepString);
                        } else if (type == 1) {
                            // editor type 1: plain step editor
                            reportView = createStepEditor(testcaseId, richTextStepString);
                        }
                    }

                    // prepare testcase attachments panel
                    Vector testcaseAttachmentVector = launcher.getTestcaseAttachments(testcaseId);
                    // Attachment buttons for the testcase use a testcase-id prefix, distinct from
                    // the test attachment ids above.
                    JPanel testcaseAttachmentPanel = ManualLauncherUtils.attachmentButtonPanel(testcaseAttachmentVector, testcaseId + "_view_testcaseattachment_", actionListener);

                    // prepare the testcase count panel
                    JPanel finalCountPanel = ManualLauncherUtils.resultButtonPanel(testcaseId, actionListener, launcher);

                    // Builds a one-item form whose html item (id 1) is pre-filled with the
                    // previous comment when it is non-blank, and with the configured comments
                    // template otherwise. The text sits in CDATA so its markup is not parsed as
                    // form XML.
                    Node xmlElement = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<form><formItem type=\"html\" id=\"1\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\"><![CDATA[" + 
                            ((previousComment != null && !previousComment.trim().equals("")) ? previousComment : AppSettings.applicationConfigBackup.getCommentsTemplate()) + 
                            "]]></formItem></form>").getFirstChild();

                    FormPanel panel = new FormPanel(null, null, xmlElement);

                    // Takes the form's root panel and strips borders, so the editor blends into
                    // the procedure panel; the minimum size keeps it at the full form width and at
                    // least 200 pixels tall.
                    JPanel messageEditorPanel = panel.getRootPanel();
                    messageEditorPanel.setOpaque(false);
                    messageEditorPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
                    messageEditorPanel.setMinimumSize(new Dimension(ManualLauncherUtils.fullFormWidth, 200));

                    // Local variable that shadows the scrollPane field inside this block; it is
                    // the form's own scroll pane, the first child of the root panel.
                    JScrollPane scrollPane = (JScrollPane) messageEditorPanel.getComponent(0);
                    scrollPane.setBorder(BorderFactory.createEmptyBorder());

                    // drop the form's first item (its header) and keep only the editor
                    JPanel formContentPanel = (JPanel) ((JViewport) scrollPane.getComponent(0)).getComponent(0);
                    // Removes the first component of the form content and keeps only the editor;
                    // this depends on the layout FormPanel produces.
                    formContentPanel.remove(0);
                    formContentPanel.setBorder(BorderFactory.createEmptyBorder());
                    // Item 1 is the html item declared in the XML above, whose core is cast to the
                    // pseudo-HTML editor.
                    JPanel messageEditorFormItem = (JPanel) panel.getItem(1).getComponent();
                    messageEditorFormItem.setBorder(BorderFactory.createEmptyBorder());
                    PseudoHtmlEditor messageEditor = (PseudoHtmlEditor)panel.getItem(1).getCore();
                    messageEditor.getComponent().setBorder(BorderFactory.createEmptyBorder());
                    // The focus listener is tied to this testcase id, so focus changes in the
                    // comment are reported per testcase.
                    messageEditor.getTextPane().addFocusListener(new CGuiFocusListener(launcher, testcaseId));

                    // Registered by testcase id so the launcher can read or change the comment
                    // text later.
                    launcher.hashmapTestcaseIdCommentTextPane.put(testcaseId, messageEditor.getTextPane());

                    // add message attachment buttons
                    Vector testcaseMessageAttachmentVector = launcher.getTestcaseMessageAttachments(testcaseId);

                    // Upload panel for new comment attachments; the listed existing ones below are
                    // kept in a map so they can be refreshed per testcase.
                    JPanel messageAttachmentPanel = ManualLauncherUtils.attachmentUploadPanel(testcaseId, actionListener, launcher);

                    // Existing message attachments get both a plain testcase-id prefix and a view
                    // action id, for example "42" and "42_view_testcasemessageattachment_".
                    JPanel testcaseMessageAttachmentPanel = ManualLauncherUtils.attachmentButtonPanelWithPrefix(testcaseMessageAttachmentVector, "" + testcaseId, testcaseId + "_view_testcasemessageattachment_", actionListener);
                    launcher.hashmapTestcaseIdMessageAttachmentsPanel.put(Integer.valueOf(testcaseId), testcaseMessageAttachmentPanel);

                    // add testcase procedure panel
                    JPanel procedurePanel = ManualLauncherUtils.procedurePanel("[TC_" + testcaseId + "] " + testcaseIndex + ". " + testcaseName,
                        descriptionEditorPane,
                        reportView,
                        testcaseAttachmentPanel,
                        messageAttachmentPanel,
                        testcaseMessageAttachmentPanel,
                        finalCountPanel,
                        panel,
                        testcaseId,
                        actionListener,
                        initialStatus,
                        null, null);

                    // Stored by testcase id so the launcher can reach the whole panel, for example
                    // to reflect result changes.
                    launcher.hashmapTestcaseIdTestcasePanel.put(Integer.valueOf(testcaseId), procedurePanel);

                    // Fills the third column; the width expression lets it shrink below 220 pixels
                    // only as far as the available width requires.
                    contentPanel.add(procedurePanel, "width min(220, 100%), grow");

                    // add line separator
                    JPanel sp = new JPanel();
                    // A 4-pixel strip in the table grid colour separates testcases and takes the
                    // second of each testcase's two rows.
                    sp.setBackground(UIManager.getColor("Table.gridColor"));
                    sp.setPreferredSize(new Dimension(1,4));
                    sp.setMaximumSize(new Dimension(Integer.MAX_VALUE,4));
                    ManualLauncherUtils.applyFramedBorder(sp, BorderFactory.createEmptyBorder());
                    contentPanel.add(sp,"width min(220, 100%)");

                }
            }
        }

        // view session information
        HeaderBar headerLabel = new HeaderBar(AppSettings.localization.getTerm("label.Title_manual_launcher_testcase"));

        // session details toggle button
        final JButton sessionInfoButton = new JButton(AppSettings.localization.getTerm("label.View_session_information") + " ", ElementIconLoader.getPreloadedIcon("EXPAND"));
        // The toggle button is styled as a flat, borderless link with a hand cursor.
        sessionInfoButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        sessionInfoButton.setForeground(IConstantsStyle.COLOR_COLLAPSIBLE_INFORMATION_TITLE);
        sessionInfoButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 4));
        sessionInfoButton.setContentAreaFilled(false);
        sessionInfoButton.setBorderPainted(false);
        sessionInfoButton.setFocusPainted(false);
        sessionInfoButton.setCursor(new Cursor(Cursor.HAND_CURSOR));

        Vector campaignSessionAttachments = launcher.getCampaignSessionAttachments();
        // Session-level buttons use id 0 as their prefix, which keeps them apart from test and
        // testcase ids.
        JPanel campaignSessionAttachmentPanel = ManualLauncherUtils.attachmentButtonPanel(campaignSessionAttachments, "0_view_sessionattachment_", actionListener);

        // prepare session asset panel
        Vector campaignSessionAssets = launcher.getCampaignSessionAssets();
        JPanel campaignSessionAssetPanel = ManualLauncherUtils.assetButtonPanel(campaignSessionAssets, "0_view_asset_", actionListener);

        // The summary combines operator name, SUT name and version, and the session attachment and
        // asset panels.
        JPanel summary = ManualLauncherUtils.sessionSummaryPanel(launcher.getOperatorName(), launcher.getSutName() + " " + launcher.getSutVersion(), campaignSessionAttachmentPanel, campaignSessionAssetPanel);
        summary.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(IConstantsStyle.COLOR_BORDER_CONTAINER, 1), BorderFactory.createEmptyBorder(0, 6, 3, 6)));
        summary.setBackground(IConstantsStyle.COLOR_WHITE);
        summary.setOpaque(true);
        summary.setAlignmentX(Component.LEFT_ALIGNMENT);

        final JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.PAGE_AXIS));
        detailsPanel.add(summary);
        detailsPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 10, 6));
        // Starts hidden, matching the button's initial "view" text and EXPAND icon.
        detailsPanel.setVisible(false);

        // Each click flips the details panel and swaps the button text and icon between the
        // view/EXPAND and hide/COLLAPSE pair, so both always match the current visibility.
        sessionInfoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (detailsPanel.isVisible()) {
                    detailsPanel.setVisible(false);
                    sessionInfoButton.setText(AppSettings.localization.getTerm("label.View_session_information") + " ");
                    sessionInfoButton.setIcon(ElementIconLoader.getPreloadedIcon("EXPAND"));
                } else {
                    detailsPanel.setVisible(true);
                    sessionInfoButton.setText(AppSettings.localization.getTerm("label.Hide_session_information") + " ");
                    sessionInfoButton.setIcon(ElementIconLoader.getPreloadedIcon("COLLAPSE"));
                }
            }
        });

        // session summary panel
        JPanel subPanel = new JPanel();
        // The toggle button and its collapsible details are stacked vertically.
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.PAGE_AXIS));
        subPanel.add(sessionInfoButton);
        subPanel.add(detailsPanel);

        // main panel header line
        JPanel headerPanel = new JPanel(new BorderLayout());
        // Header layout: title at the top, session information in the middle, bulk testcase
        // actions at the bottom.
        headerPanel.add(headerLabel.getLabel(), BorderLayout.NORTH);
        headerPanel.add(subPanel, BorderLayout.CENTER);
        headerPanel.add(bulkActionPanel, BorderLayout.SOUTH);

        // create control bar panel
        controlbar = new ControlBar(0L + 2L, launcher);

        // main panel
        scrollPane = new JScrollPane(contentPanel);
        // A 16-pixel unit increment makes each wheel or arrow step move a usable distance instead
        // of one pixel.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);

        // Final layout: header on top, scrolling grid in the center, and the control bar buttons
        // at the bottom, all inside an 8-pixel empty margin.
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(border);
        mainPanel.add(headerPanel, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(controlbar.getButtonPanel(), BorderLayout.SOUTH);

        // local icons
        URL iconUrl16 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_16x16.png");
        URL iconUrl32 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_32x32.png");
        URL iconUrl64 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_64x64.png");
        URL iconUrl128 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_128x128.png");

        launcher.traceln((short) 4, "got image icons from URLs:");
        launcher.traceln((short) 4, "- " + iconUrl16);
        launcher.traceln((short) 4, "- " + iconUrl32);
        launcher.traceln((short) 4, "- " + iconUrl64);
        launcher.traceln((short) 4, "- " + iconUrl128);

        ImageIcon icon16x16 = new ImageIcon(iconUrl16);
        ImageIcon icon32x32 = new ImageIcon(iconUrl32);
        ImageIcon icon64x64 = new ImageIcon(iconUrl64);
        ImageIcon icon128x128 = new ImageIcon(iconUrl128);

        Vector icons = new Vector();
        icons.add(icon16x16.getImage());
        icons.add(icon32x32.getImage());
        icons.add(icon64x64.getImage());
        icons.add(icon128x128.getImage());

        NodeInfo2 sessionNode2 = new NodeInfo2((short) 9, launcher.campaignSessionId, launcher.campaignSessionName);
        // The window title is the session's bracketed unique id followed by its name.
        frame = new JFrame(sessionNode2.bracketedUniqueId() + " " + launcher.campaignSessionName);
        frame.setIconImages(icons);
        frame.setPreferredSize(new Dimension(1180, 800));
        frame.getContentPane().add(mainPanel);
        frame.pack();
        // Passing null to setLocationRelativeTo centers the packed 1180x800 window on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        // With DO_NOTHING_ON_CLOSE, closing the window only reaches the launcher through the exit
        // adapter added next, which decides what happens.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new CGuiBuilderExitAdapter(launcher));
        // Focus is placed on the submit button once the window is visible.
        controlbar.getSubmitButton().requestFocus();

        // forward mouse wheel events from nested components to the main scroll pane
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                // Registered on the toolkit, so it sees every mouse wheel event in the
                // application, not only those in this window.
                @Override
                public void eventDispatched(AWTEvent evt) {
                    // Only events from components nested inside the main scroll pane are
                    // redirected; events on the pane itself are left alone so they are not
                    // re-dispatched in a loop.
                    Component compo = (Component) evt.getSource();
                    if(compo != scrollPane && SwingUtilities.isDescendingFrom(compo, scrollPane)) {
                        MouseWheelEvent mEvt = (MouseWheelEvent) evt;
                        // Copies every field of the original event but makes the main scroll pane
                        // the source, so the whole sheet scrolls even when the pointer is over a
                        // nested editor.
                        MouseWheelEvent me = new MouseWheelEvent(scrollPane, mEvt.getID(), mEvt.getWhen(),
                            mEvt.getModifiers(), mEvt.getX(), mEvt.getY(), mEvt.getXOnScreen(),
                            mEvt.getYOnScreen(), mEvt.getClickCount(), mEvt.isPopupTrigger(),
                            mEvt.getScrollType(), mEvt.getScrollAmount(), mEvt.getWheelRotation() );
                        scrollPane.dispatchEvent(me);
                    }
                }
            }, AWTEvent.MOUSE_WHEEL_EVENT_MASK);

        // Reports success to the caller as status 1 with a single timestamped execution step.
        String message = "GUI displayed";
        Vector executionSteps = new Vector();
        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, message));
        return new CReturnStatus((short) 1, executionSteps);
    }

    /**
     * Builds the plain step editor for editor type 1 and gives it the shared tab border.
     */
    private ReportView createStepEditor(int testcaseId, String richTextStepString) {
        // Always passed as false to the editor constructor.
        boolean endsWithNewKobo = false;

        ReportView reportView = new TestCaseEditorPanel(null, testcaseId, richTextStepString, endsWithNewKobo, (short) 1);
        reportView.getPanel().setBorder(AppSettings.tabBorder);
        return reportView;
    }

    /**
     * Uses the rich steps panel only when rich text is enabled for testcase procedures and the
     * ZENRANO_ALM plugin is present. Either panel registers its status and count labels by testcase
     * id, so the launcher can update them.
     */
    private ReportView createRichStepEditor(int testcaseId, String richTextStepString) {
        // Always passed as null to either panel.
        ReportView stepEditor = null;
        String items = null;

        // Uses the step grid only when rich text for testcase procedures is enabled and the named
        // plugin is listed in the plugin versions; otherwise it falls back to the plain procedure
        // panel.
        if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() &&
            (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)) {
            stepEditor = new StepGridPanel(null, testcaseId, richTextStepString, (short) 2, false, false, (short) 1, launcher, null, items);
            // Both branches register the editor's status and count labels by testcase id, so
            // launcher code can update them when steps change.
            launcher.hashmapTestcaseIdStepLabel.put(testcaseId, stepEditor.getStatusLabel());
            launcher.hashmapTestcaseIdCheckLabel.put(testcaseId, stepEditor.getCountLabel());
        } else {
            stepEditor = new PlainProcedurePanel(null, testcaseId, richTextStepString, false, (short) 1, launcher, null, items);
            launcher.hashmapTestcaseIdStepLabel.put(testcaseId, stepEditor.getStatusLabel());
            launcher.hashmapTestcaseIdCheckLabel.put(testcaseId, stepEditor.getCountLabel());
        }
        stepEditor.getPanel().setBorder(AppSettings.tabBorder);
        return stepEditor;
    }

    /**
     * Quit GUI.
     */
    public void quit() {
        // Times the listener cleanup and traces its duration, measured between the two calls to
        // getCurrentTimeMillis.
        long startTimeMillis = CCalendarUtils.getCurrentTimeMillis();

        // Recursively strips listeners from the whole grid, including the testcase panels, before
        // the window is discarded.
        CUtils.removeRecursivelyAllListeners(contentPanel);

        long stopTimeMillis = CCalendarUtils.getCurrentTimeMillis();
        launcher.traceln((short) 2, "finished cleaning up the GUI in " + CCalendarUtils.millisTimeToDurationString(stopTimeMillis - startTimeMillis));

        // Cleared so later actions cannot reach this builder's listener.
        actionListener = null;

        // remove window listeners and dispose
        if (frame != null) {
            // Removes the first registered window listener, then empties and disposes the frame;
            // clearing the field makes a later quit skip this block.
            frame.removeWindowListener(frame.getWindowListeners()[0]);
            frame.removeAll();
            frame.dispose();
            frame = null;
        }

    }

    /**
     * Returns the grid panel, not the outer main panel; it is null before displayGui runs.
     */
    public JPanel getMainPanel() {
        return contentPanel;
    }

    public CVerticalSplitter getVerticalSplitter() {
        return verticalSplitter;
    }

    public CLauncherImpl getLauncher() {
        return launcher;
    }

    /**
     * Reloads both defect lists for one test and rebuilds its two defect panels. Labels are shown
     * only when the matching list is non-empty.
     */
    public void refreshTestDefectList(int testId) {

        // refresh the defects in the campaign session if there is any
        String xmlString = ServiceLocator.getReader().getDefectsInCurrentSession(0, "test_id=" + testId, "" + launcher.campaignSessionId);
        // Starts empty so a failed parse leaves no entry for the test, which hides the label and
        // clears the panel.
        Hashtable testIdTestDefectsHashtable = new Hashtable();

        // check if there are defects linked to the current session
        Vector defectsInCurrentSessionVector = null;
        try {
            testIdTestDefectsHashtable = ErrorHandler2.parseHashtable(0, xmlString);
        } catch (Exception e) {}
        defectsInCurrentSessionVector = (Vector) testIdTestDefectsHashtable.get(Integer.valueOf(testId));

        // Uses the test's first testcase id as the key; since all testcases of a test map to the
        // same label and panel (set in displayGui), this reaches the test's shared defect widgets.
        int testcaseId = ((Integer) ((Vector) (launcher.testIdTestcaseIdVectorHashmap.get(Integer.valueOf(testId)))).get(0)).intValue();

        JLabel defectLabelInCurrentSession = (JLabel) launcher.hashmapTestcaseIdTestDefectsInCurrentSessionLabel.get(Integer.valueOf(testcaseId));
        JPanel conditionsInCurrentPanel = (JPanel) launcher.hashmapTestcaseIdTestDefectsInCurrentSessionPanel.get(Integer.valueOf(testcaseId));
        // Existing buttons are removed before re-adding, so repeated refreshes do not duplicate
        // them.
        conditionsInCurrentPanel.removeAll();

        if (defectsInCurrentSessionVector != null && defectsInCurrentSessionVector.size() > 0) {
            defectLabelInCurrentSession.setVisible(true);
            // New buttons use the same test-id action prefix as the ones built in displayGui, so
            // clicks are handled identically.
            ManualLauncherUtils.addDefectButtons(defectsInCurrentSessionVector, testId + "_view_testbug_", actionListener, conditionsInCurrentPanel);
        } else {
            defectLabelInCurrentSession.setVisible(false);
        }

        // refresh all other defects in other sessions
        xmlString = ServiceLocator.getReader().getDefectsInOtherSessions(0, "test_id=" + testId, "" + launcher.campaignSessionId);
        testIdTestDefectsHashtable = new Hashtable();

        // check if there are defects linked to other sessions
        Vector defectsInOthersVector = null;
        try {
            testIdTestDefectsHashtable = ErrorHandler2.parseHashtable(0, xmlString);
        } catch (Exception e) {}
        defectsInOthersVector = (Vector) testIdTestDefectsHashtable.get(Integer.valueOf(testId));

        // Recomputes the same first-testcase key; the value matches the one from the first pass.
        testcaseId = ((Integer) ((Vector) (launcher.testIdTestcaseIdVectorHashmap.get(Integer.valueOf(testId)))).get(0)).intValue();

        JLabel defectLabelInOthers = (JLabel) launcher.hashmapTestcaseIdTestDefectsInOtherSessionsLabel.get(Integer.valueOf(testcaseId));
        JPanel conditionsInOthersPanel = (JPanel) launcher.hashmapTestcaseIdTestDefectsInOtherSessionsPanel.get(Integer.valueOf(testcaseId));
        // Emptied and refilled like the current-session panel.
        conditionsInOthersPanel.removeAll();

        if (defectsInOthersVector != null && defectsInOthersVector.size() > 0) {
            defectLabelInOthers.setVisible(true);
            ManualLauncherUtils.addDefectButtons(defectsInOthersVector, testId + "_view_testbug_", actionListener, conditionsInOthersPanel);
        } else {
            defectLabelInOthers.setVisible(false);
        }

        // removeAll and adding buttons change the layout, so the grid is revalidated and repainted
        // to show the new panels.
        contentPanel.revalidate();
        contentPanel.repaint();
    }
}
