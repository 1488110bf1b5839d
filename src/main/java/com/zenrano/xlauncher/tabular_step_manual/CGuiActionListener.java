/*
 * Handles the action events fired by the manual test launcher's buttons and menu items, where each
 * action command names its target and what to do. The five bulk-reset commands go straight to the
 * launcher; every other command is split on underscores and sent to one of several branches: set a
 * result, reset all steps, create or link a defect, upload an attachment, or view an item. These
 * branches read and update many maps held on the builder's launcher, keyed by testcase id, by test
 * id, or by the string "testcaseId-stepIndex". A result change follows a fixed order: store the
 * step result, recompute the testcase status from all its steps, then pass that status to
 * updateDatabase. updateDatabase records the result through SessionRunner and may start a
 * failure-notification email.
 */
package com.zenrano.xlauncher.tabular_step_manual;
import acme.AppSettings;

import acme.DisplayDefinitionDetailPanel;
import acme.ManualLauncherUtils;
import acme.EmailBuilderThread;
import acme.PanelNavigator;
import acme.AttachmentUtils;
import acme.AssetDetailPanel;
import acme.FilterableTreeNode;
import acme.NodeInfo2;
import acme.ErrorHandler2;
import acme.ServiceLocator;
import acme.AppContext;
import acme.ResultsTabsPanel;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTestcaseProcedureUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.IconDialog;
import com.zenrano.xstudio_agent.SessionRunner;
import com.zenrano.xstudio_agent.ExecutionOptions;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.w3c.dom.Node;

/**
 * The same instance can serve every button of the launcher, because each button's action command
 * carries its own target id and action.
 */
public class CGuiActionListener implements ActionListener
{
  /**
   * Gives access to the main panel, for cursor changes and repaints, and to the launcher, whose
   * public maps hold the widgets, step results, parameter values and session ids that every
   * handler reads and writes.
   */
  private final CGuiBuilder _builder;

  public CGuiActionListener(final CGuiBuilder builder)
  {
    // Every later method reaches its widgets and session data through this reference.
    _builder = builder;
  }

  // result codes: 0 = not executed, 1 = success, 2 = failure, 3 = indefinite, 4 = not executable
  @Override
  public void actionPerformed(ActionEvent e)
  {
    String action = e.getActionCommand();
    // The whole-string commands are matched before the split because they do not follow the
    // id_action_status layout. "_resetAllTestcaseToSuccess".split("_") gives only ["",
    // "resetAllTestcaseToSuccess"], so tokens[2] below would not exist.
    if (action.equals("_resetAllTestcaseToSuccess"))
    {
      System.out.println("clicked on all success");
      _builder.launcher.resetAllTestcases((short) 1);
      return;
    }
    if (action.equals("_resetAllTestcaseToFailure"))
    {
      System.out.println("clicked on all failure");
      _builder.launcher.resetAllTestcases((short) 2);
      return;
    }
    if (action.equals("_resetAllTestcaseToRelative"))
    {
      System.out.println("clicked on all indefinite");
      _builder.launcher.resetAllTestcases((short) 3);
      return;
    }
    if (action.equals("_resetAllTestcaseToNotExecuted"))
    {
      System.out.println("clicked on all not executed");
      _builder.launcher.resetAllTestcases((short) 0);
      return;
    }
    if (action.equals("_resetAllTestcaseToNotExecutable"))
    {
      System.out.println("clicked on all not executable");
      _builder.launcher.resetAllTestcases((short) 4);
      return;
    }

    // Any command that reaches this point needs at least three tokens. For example,
    // "12-3_result_failure" gives ["12-3", "result", "failure"], and "5_view_testbug_77" also
    // supplies the item id "77" as tokens[3]. An id that contains an underscore would shift every
    // later token.
    String[] tokens = action.split("_"); // id _ action _ status or item type [_ item id]
    String testcaseId = tokens[0];
    String actionType = tokens[1];
    String requestedStatus = tokens[2];

    // Only the five status words are mapped to a code. Item-type words used by the view and upload
    // branches, such as "testbug", "asset" or "testcaseattachment", match nothing and leave status
    // at 0, which those branches never read.
    int status = 0;
    if (requestedStatus.equals("success"))
    {
      status = 1;
    }
    else if (requestedStatus.equals("failure"))
    {
      status = 2;
    }
    else if (requestedStatus.equals("indefinite"))
    {
      status = 3;
    }
    else if (requestedStatus.equals("notexecutable"))
    {
      status = 4;
    }
    else if (requestedStatus.equals("notexecuted"))
    {
      status = 0;
    }

    // retrieve the test id from the corresponding testcase
    int stepIndex = -1;
    int testcaseIdInt = -1;
    int testIdInt;
    // For these three actions the first token is either "testcaseId" or "testcaseId-stepIndex". It
    // is re-split on "-", and the result replaces tokens, which is safe because only the view
    // branch reads tokens again and it never takes this path.
    if (actionType.equals("result") || actionType.equals("createbug") || actionType.equals("linkbug"))
    {
      tokens = testcaseId.split("-");
      testcaseIdInt = Integer.parseInt(tokens[0]);
      try
      {
        // With "12-3", stepIndex becomes 3. With a bare "12", the split has one element, so
        // tokens[1] throws and is swallowed, leaving stepIndex at -1; that marks a testcase
        // without a step procedure.
        stepIndex = Integer.parseInt(tokens[1]);
      }
      catch (Exception ex)
      {
      }
      // The testcase id must already be in hashmapTestcaseIdTestId, because the null from a
      // missing key cannot be unboxed by intValue.
      testIdInt = ((Integer) _builder.launcher.hashmapTestcaseIdTestId.get(testcaseIdInt)).intValue();
    }
    else if ((actionType.equals("view") && requestedStatus.equals("testcaseattachment")) ||
             (actionType.equals("upload") && requestedStatus.equals("testcasemessageattachment")) ||
             (actionType.equals("view") && requestedStatus.equals("testcasemessageattachment")))
    {
      // Testcase-level attachment commands carry a plain testcase id, so there is no step part to
      // split off; the test id is again looked up from the testcase id.
      testcaseIdInt = Integer.parseInt(testcaseId);
      testIdInt = ((Integer) _builder.launcher.hashmapTestcaseIdTestId.get(testcaseIdInt)).intValue();
    }
    else if (actionType.equals("resetAllStep"))
    {
      // resetAllStep targets a whole testcase, so the first token is a plain testcase id.
      testcaseIdInt = Integer.parseInt(testcaseId);
      testIdInt = ((Integer) _builder.launcher.hashmapTestcaseIdTestId.get(testcaseIdInt)).intValue();
    }
    else
    {
      // All other commands, such as viewing a test attachment, a session attachment, an asset or a
      // bug, carry a test id directly, and testcaseIdInt stays -1. The defect buttons built below
      // use the prefix testIdInt + "_view_testbug_" for this reason.
      testIdInt = Integer.parseInt(testcaseId);
    }

    // retrieve the label and the panel displaying the bugs of the test
    JLabel bugLabel = (JLabel) _builder.launcher.hashmapTestcaseIdTestDefectsInCurrentSessionLabel.get(testcaseIdInt);
    // Both lookups run for every command, but only the createbug and linkbug branches use the
    // results, and those branches always hold a parsed testcase id.
    JPanel bugPanel = (JPanel) _builder.launcher.hashmapTestcaseIdTestDefectsInCurrentSessionPanel.get(testcaseIdInt);

    if (actionType.equals("result"))
    {
      // When a step is targeted, the requested status is stored for that one step and the testcase
      // status is recomputed from all its steps. The value saved is that aggregate: marking step 3
      // as success while step 1 is still failed still saves 2.
      if (stepIndex >= 0)
      {
        updateStepColorAndStoreStepResult((short) status, testcaseIdInt, stepIndex);
        status = updateTestcaseColor_WithProcedure(testcaseIdInt);
      }
      else
      {
        // Without a procedure, the requested status becomes the testcase status as is.
        status = updateTestcaseColor_WithoutProcedure((short) status, testcaseIdInt);
      }
      updateDatabase(testcaseIdInt, testIdInt, (short) status);
    }
    else if (actionType.equals("resetAllStep"))
    {
      // Each step from 0 to the stored step count minus one gets the same status. The aggregate is
      // computed and saved once, after the loop, so the database is written a single time.
      for (int index = 0; index < ((Integer) _builder.launcher.hashmapTestcaseIdNbSteps.get(testcaseIdInt)).intValue(); index++)
      {
        updateStepColorAndStoreStepResult((short) status, testcaseIdInt, index);
      }
      updateDatabase(testcaseIdInt, testIdInt, updateTestcaseColor_WithProcedure(testcaseIdInt));
    }
    else if (actionType.equals("createbug"))
    {
      int externalTrackerId = -1;

      // Creating a defect first forces the target, a step or the whole testcase, to failure (2)
      // and saves that result, so the failure is recorded before the defect dialog opens.
      if (stepIndex >= 0)
      {
        updateStepColorAndStoreStepResult((short) 2, testcaseIdInt, stepIndex);
        status = updateTestcaseColor_WithProcedure(testcaseIdInt);
      }
      else
      {
        status = updateTestcaseColor_WithoutProcedure((short) 2, testcaseIdInt);
      }
      _builder.getMainPanel().revalidate();
      _builder.getMainPanel().repaint();

      updateDatabase(testcaseIdInt, testIdInt, (short) status);

      // change the mouse cursor during the bug creation
      _builder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // collect the parameter values of the testcase
      Vector attachedFiles = null;
      // These are the testcase's parameter values, or an empty vector when it has none; they fill
      // in the parameters of the description and the procedure text below.
      if (_builder.launcher.testcaseParamValuesHashMap.get(testcaseIdInt) != null)
      {
        attachedFiles = (Vector)_builder.launcher.testcaseParamValuesHashMap.get(testcaseIdInt);
      }
      else
      {
        attachedFiles = new Vector();
      }

      // collect the comment of the step (if any step id concerned by this action)
      String stepComment = "";
      if (stepIndex >= 0)
      {
        // Step widgets are keyed by the composite string, for example "12-3", which matches the
        // keys that updateStepColorAndStoreStepResult uses.
        stepComment = ((JTextPane) _builder.launcher.hashmapTestcaseIdStepIndexCommentTextPane.get(testcaseIdInt + "-" + stepIndex)).getText();
      }

      // compute the default bug summary (including the comment if any)
      String bugSummary = AppContext.localization.getTerm("label.bug_generation_template._title2",
                                                                      "TC_" + testcaseIdInt, "CS_" + _builder.launcher.campaignSessionId);
      if (stepComment != null && stepComment.length() > 0)
      {
        // A non-empty step comment is added under a localized heading wrapped in [u] markers, two
        // line breaks below the summary.
        bugSummary += "\n\n[u]" + AppContext.localization.getTerm("label.bug_generation_template.comment") + ":[/u]\n" + stepComment;
      }

      // compute the default bug description (including the description and the procedure of the testcase)
      String testcaseDescription = ErrorHandler2.replaceTestcaseParams(
          (String)_builder.launcher.testcaseDescriptionLinkedHashMap.get(testcaseIdInt), attachedFiles);
      // The stored steps string is wrapped as CDATA inside a testcase XML element so that the grid
      // procedure converter can turn it into HTML. Testcase parameters are then replaced in that
      // HTML.
      String procedureHtml = ErrorHandler2.replaceTestcaseParams(
          CTestcaseProcedureUtils.testcaseGridProcedureXmlToHtml("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><testcase name=\"Operating pressure\"><![CDATA[" +
                                                                 (String)_builder.launcher.testcaseStepsLinkedHashMap.get(testcaseIdInt) +
                                                                 "]]></testcase>"), attachedFiles);
      String bugDescription = AppContext.localization.getTerm("label.bug_generation_template.description") + ":\n\n" +
                        testcaseDescription +

                        "\n\n\n" + AppContext.localization.getTerm("label.bug_generation_template.procedure") + ":\n\n" +
                        procedureHtml;

      // display the 'defect creation' panel
      PanelNavigator.showCreateDefectFromLauncher(_builder.launcher, testIdInt,
                                  _builder.launcher.getSutId(),
                                  _builder.launcher.campaignSessionId,
                                  _builder.launcher.instanceId,
                                  bugSummary,
                                  bugDescription);

      // change the mouse cursor once the bug creation has finished
      _builder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      // Bugs are read back into the panel only when the first configured bug-tracking type is 1 or
      // 2; for other types the panel is left as it was.
      if (AppContext.bugTrackingDatabaseTypes[0] == 1 ||
          AppContext.bugTrackingDatabaseTypes[0] == 2)
      {
        // retrieve and display bugs linked to the testcase in the current session
        String xmlBugs = ServiceLocator.getReader().getBugsXml(0, "test_id=" + testIdInt,
                                                                 "" +
                                                                 _builder.launcher.campaignSessionId);
        Hashtable bugs = new Hashtable();
        try
        {
          // If parsing fails, bugs stays an empty table, so bugsVector is null; the panel is then
          // emptied and its label hidden.
          bugs = ErrorHandler2.parseHashtable(0, xmlBugs);
        }
        catch (Exception ex)
        {
        }
        // The parsed table is keyed by test id, which matches the test_id filter of the query
        // above.
        Vector bugsVector = (Vector) bugs.get(testIdInt);
        bugPanel.removeAll();

        if (bugsVector != null && bugsVector.size() > 0)
        {
          bugLabel.setVisible(true);
          // The command prefix is built so that clicks on these buttons come back to this listener
          // and parse into the view/testbug branch, with the test id as the first token.
          ManualLauncherUtils.addDefectButtons(bugsVector, testIdInt + "_view_testbug_", this, bugPanel);
        }
        else
        {
          bugLabel.setVisible(false);
        }

        // The fourth ancestor of the bug panel is revalidated so that the enclosing layout resizes
        // to fit the new buttons; this depends on the panel sitting at exactly that nesting depth.
        bugPanel.getParent().getParent().getParent().getParent().revalidate();
      }
    }
    else if (actionType.equals("linkbug"))
    {
      System.out.println(" clicked link a bug ==> testcase " + testcaseIdInt + " test " + testIdInt);
      // The test is marked failed and saved the same way as in the createbug branch. Here, though,
      // the bug list is refreshed whatever the bug-tracking type is.
      int externalTrackerId = -1;
      if (stepIndex >= 0)
      {
        updateStepColorAndStoreStepResult((short) 2, testcaseIdInt, stepIndex);
        status = updateTestcaseColor_WithProcedure(testcaseIdInt);
      }
      else
      {
        status = updateTestcaseColor_WithoutProcedure((short) 2, testcaseIdInt);
      }
      _builder.getMainPanel().revalidate();
      _builder.getMainPanel().repaint();

      updateDatabase(testcaseIdInt, testIdInt, (short) status);

      // change the mouse cursor during the bug linking
      _builder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // display the panel to link a defect
      PanelNavigator.showLinkDefect(testIdInt,
                                  _builder.launcher.getSutId(),
                                  _builder.launcher.campaignSessionId,
                                  _builder.launcher.instanceId);

      // change the mouse cursor once the bug linking has finished
      _builder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      // retrieve and display bugs linked to the testcase in the current session
      String xmlBugs = ServiceLocator.getReader().getBugsXml(0, "test_id=" + testIdInt,
                                                               "" +
                                                               _builder.launcher.campaignSessionId);
      Hashtable bugs = new Hashtable();
      try
      {
        bugs = ErrorHandler2.parseHashtable(0, xmlBugs);
      }
      catch (Exception ex)
      {
      }
      Vector bugsVector = (Vector) bugs.get(testIdInt);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
      bugPanel.removeAll();

      if (bugsVector != null && bugsVector.size() > 0)
      {
        bugLabel.setVisible(true);
        ManualLauncherUtils.addDefectButtons(bugsVector, testIdInt + "_view_testbug_", this, bugPanel);
      }
      else
      {
        bugLabel.setVisible(false);
      }
      _builder.getMainPanel().revalidate();
      _builder.getMainPanel().repaint();
    }
    else if (actionType.equals("upload"))
    {
      // Only testcase message attachments are handled here; the command carries a plain testcase
      // id.
      if (requestedStatus.equals("testcasemessageattachment"))
      {
        System.out.println(" clicked upload testcase execution attachment on testcase " + testcaseIdInt);
        File chosenFile = null;
        // The chooser opens in the relative "data" directory. The upload runs only if the user
        // approves a file.
        JFileChooser chooser = new JFileChooser(new File("data"));
        if (chooser.showOpenDialog(_builder.getMainPanel()) == JFileChooser.APPROVE_OPTION)
        {
          chosenFile = chooser.getSelectedFile();
          System.out.println(" chosen file: " + chosenFile);
          SessionRunner.uploadTestcaseAttachmentForExecution(chosenFile, _builder.launcher.getCampaignSessionId(), testcaseIdInt,
                                        _builder.launcher.getInstanceId());
        }
        // once the attachment added, we want to update the interface (add the new file to the corresponding testcase panel)
        Vector testcaseIds = new Vector();
        // The panel is rebuilt even when the chooser was cancelled. In that case it just re-reads
        // the attachments the server already has.
        testcaseIds.add(testcaseIdInt);

        // update the interface for this testcase
        Hashtable testcaseIdAndMessageAttachmentHashtable = CConversionUtils
            .xmlHashtableToIntegerCIdAndNameHashtable(ServiceLocator.getReader().getMessageAttachmentsXml(
            testcaseIds, "" + _builder.launcher.campaignSessionId));
        JPanel testcaseMessageAttachmentPanel = (JPanel) _builder.launcher.hashmapTestcaseIdMessageAttachmentsPanel
            .get(testcaseIdInt);
        testcaseMessageAttachmentPanel.removeAll();
        // The rebuilt buttons carry commands of the form
        // testcaseId_view_testcasemessageattachment_, which the view branch handles with the
        // testcase id as the first token.
        ManualLauncherUtils.addAttachmentButtons(testcaseMessageAttachmentPanel,
                                     (Vector)testcaseIdAndMessageAttachmentHashtable.get(testcaseIdInt),
                                     "" + testcaseIdInt,
                                     testcaseIdInt + "_view_testcasemessageattachment_",
                                     this);
        testcaseMessageAttachmentPanel.getParent().getParent().getParent().getParent().revalidate();
      }
      else if (requestedStatus.equals("sessionmessageattachment"))
      {

      }
    }
    else if (actionType.equals("view"))
    {
      // Every view command needs a fourth token holding the item id; it is always read from the
      // original split.
      String itemId = tokens[3];

      if (requestedStatus.equals("asset"))
      {
        System.out.println(" clicked view session asset " + itemId);
        // A temporary two-level tree is built, with the asset node placed under a node for its
        // SUT, whose id is fetched from the server. The results panel is then created on the asset
        // node.
        NodeInfo2 nodeUserObject = new NodeInfo2((short) 37, itemId);
        FilterableTreeNode testcaseTreenode = new FilterableTreeNode(nodeUserObject);

        // create a temporary SUT node as parent of the asset node
        String sutId = ServiceLocator.getReader().getAssetSutId(itemId);
        nodeUserObject = new NodeInfo2((short) 3, Integer.parseInt(sutId));
        FilterableTreeNode sutTreenode = new FilterableTreeNode(nodeUserObject);
        sutTreenode.add(testcaseTreenode);

        ResultsTabsPanel resultsTabsPanel = new ResultsTabsPanel(testcaseTreenode);
        IconDialog dialog = new IconDialog();
        // The dialog will not shrink below 600 by 700 pixels.
        dialog.setMinimumSize(new Dimension(600, 700));

        // The asset's XML is fetched in the current localization and at the current timetag.
        Node assetNode = ServiceLocator.getReader().getAssetNode(itemId, AppSettings.localization, "" + AppSettings.currentTimetagId);

        AssetDetailPanel assetDetailPanel = new AssetDetailPanel(resultsTabsPanel, null, assetNode, true);
        assetDetailPanel.setDialog(dialog);
        // The dialog and the launcher are passed to the detail panel before it is shown.
        assetDetailPanel.setLauncher(_builder.getLauncher());

        // display the asset edition panel in the dialog
        PanelNavigator.showDialog(dialog,
                                    assetDetailPanel,
                                    AppContext.localization.getTerm("window_title.Edit_asset"),
                                    false,
                                    false,
                                    null,
                                    null);
      }
      else if (requestedStatus.equals("sessionattachment"))
      {
        System.out.println(" clicked view session attachment " + itemId +
                           " on session " + _builder.getLauncher().getCampaignSessionId());
        // The attachment is downloaded by its id with the attachment kind given as the first
        // argument. A null result means nothing is opened.
        File attachedFile = AttachmentUtils.downloadAttachment((short) 9,
                                                                           Integer.parseInt(itemId), false, false);
        if (attachedFile != null)
        {
          CUtils.openFile(attachedFile);
        }
      }
      else if (requestedStatus.equals("testattachment"))
      {
        System.out.println(" clicked view test attachment " + itemId +
                           " on test " + testIdInt);
        // The same pattern as session attachments, with a different attachment kind.
        File attachedFile = AttachmentUtils.downloadAttachment((short) 6,
                                                                           Integer.parseInt(itemId), false, false);
        if (attachedFile != null)
        {
          CUtils.openFile(attachedFile);
        }
      }
      else if (requestedStatus.equals("testbug"))
      {
        System.out.println(" clicked view bug " + itemId + " on test " + testIdInt);

        // The branch is chosen by the first configured bug-tracking type. Type 1 opens the defect
        // editor on a temporary tree; types 3 to 15 show a detail panel; any other value,
        // including 2, does nothing.
        switch (AppSettings.bugTrackingDatabaseTypes[0])
        {
          case 1:
          {
            // As for assets, the bug node is placed under a temporary node for the SUT it belongs
            // to, and the results panel is built on the bug node.
            NodeInfo2 nodeUserObject = new NodeInfo2((short) 10, itemId);
            FilterableTreeNode testcaseTreenode = new FilterableTreeNode(nodeUserObject);

            // create a temporary SUT node as parent of the bug node
            String sutId2 = ServiceLocator.getReader().getBugSutId(itemId);
            nodeUserObject = new NodeInfo2((short) 3, Integer.parseInt(sutId2));
            FilterableTreeNode sutTreenode2 = new FilterableTreeNode(nodeUserObject);
            sutTreenode2.add(testcaseTreenode);

            ResultsTabsPanel resultsTabsPanel = new ResultsTabsPanel(testcaseTreenode);

            _builder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            PanelNavigator.showEditDefect(itemId, resultsTabsPanel,
                                        _builder.launcher,
                                        _builder.launcher.getSutId(),
                                        _builder.launcher.campaignSessionId,
                                        _builder.launcher.instanceId,
                                        testIdInt);
            _builder.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            break;
          }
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
            IconDialog dialog = new IconDialog();
            // The tracking engine resolves the item id to XML. Its document's first child becomes
            // the node the detail panel displays.
            Node bugNode =
                CXmlDocumentFactory.createXMLDoc(ServiceLocator.getBugTrackingEngine(0).resolveKey(itemId)).getFirstChild();
            PanelNavigator.showDialog(dialog,
                                        new DisplayDefinitionDetailPanel(null, null, bugNode),
                                        AppContext.localization.getTerm("window_title.Edit_defect"),
                                        false,
                                        false,
                                        null,
                                        null);
            break;
          }
          default:
            break;
        }
      }
      else if (requestedStatus.equals("testcaseattachment"))
      {
        System.out.println(" clicked view testcase attachment " + itemId +
                           " on testcase " + testcaseIdInt);
        // Testcase attachments carry a testcase id as the first token, so the log reports the
        // testcase rather than the test.
        File attachedFile = AttachmentUtils.downloadAttachment((short) 7,
                                                                           Integer.parseInt(itemId), false, false);
        if (attachedFile != null)
        {
          CUtils.openFile(attachedFile);
        }
      }
      else if (requestedStatus.equals("testcasemessageattachment"))
      {
        System.out.println(" clicked view testcase message attachment " + itemId +
                           " on testcase " + testcaseIdInt);
        // Message attachments use their own attachment kind, separate from testcase attachments.
        File attachedFile = AttachmentUtils.downloadAttachment((short) 50,
                                                                           Integer.parseInt(itemId), false, false);
        if (attachedFile != null)
        {
          CUtils.openFile(attachedFile);
        }
      }
    }
  }

  /**
   * Colors a step's step, check and result widgets with the result color. It then stores the
   * status, the current time and the comment pane's current text in the testcase's per-step maps,
   * keyed by step index. All four widgets and all three per-testcase maps must exist for the given
   * ids. The stored results are later read by updateTestcaseColor_WithProcedure and
   * updateDatabase.
   */
  public void updateStepColorAndStoreStepResult(short status, int testcaseId, int stepIndex)
  {
    JEditorPane stepLabel =
        (JEditorPane) _builder.launcher.hashmapTestcaseIdStepIndexStepPanel.get(testcaseId + "-" + stepIndex);
    JEditorPane checkLabel =
        (JEditorPane) _builder.launcher.hashmapTestcaseIdStepIndexCheckPanel.get(testcaseId + "-" + stepIndex);
    JPanel resultLabel =
        (JPanel) _builder.launcher.hashmapTestcaseIdStepIndexResultPanel.get(testcaseId + "-" + stepIndex);
    JTextPane commentTextPane =
        (JTextPane) _builder.launcher.hashmapTestcaseIdStepIndexCommentTextPane.get(testcaseId + "-" + stepIndex);
    Color color = ManualLauncherUtils.resultColor(status);

    stepLabel.setBackground(color);
    checkLabel.setBackground(color);
    resultLabel.setBackground(color);

    // update hashmaps
    ((HashMap)_builder.launcher.hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).put(stepIndex,
        status);
    ((HashMap)_builder.launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(testcaseId)).put(stepIndex,
        CCalendarUtils.getCurrentTime());
    ((HashMap)_builder.launcher.hashmapAlreadyExecutedTestcaseStepComments.get(testcaseId)).put(stepIndex,
        commentTextPane.getText());

    return;
  }

  /**
   * Derives a testcase's status from all its stored step results and paints the testcase panel and
   * its three header labels to match. The flags are checked in priority order: all not executed
   * (0), then all not executable (4), then any failure (2), then all success (1), and anything
   * else is indefinite (3). For example, {0,0} gives 0, {4,4} gives 4, {1,2,0} gives 2, {1,1}
   * gives 1, and {1,0} or {0,4} give 3. An empty map gives 0.
   */
  public short updateTestcaseColor_WithProcedure(int testcaseId)
  {
    final JLabel stepLabel = (JLabel) _builder.launcher.hashmapTestcaseIdStepLabel.get(testcaseId);
    final JLabel checkLabel = (JLabel) _builder.launcher.hashmapTestcaseIdCheckLabel.get(testcaseId);
    final JLabel resultLabel = (JLabel) _builder.launcher.hashmapTestcaseIdResultLabel.get(testcaseId);
    final JPanel testcasePanel = (JPanel) _builder.launcher.hashmapTestcaseIdTestcasePanel.get(testcaseId);

    // compute the global result of the testcase
    boolean allSuccess = true;
    boolean allNotExecuted = true;
    boolean allNotExecutable = true;
    boolean oneFailure = false;
    for (Short s : ((HashMap<Integer, Short>)_builder.launcher.hashmapAlreadyExecutedTestcaseStepResults
             .get(testcaseId)).values())
    {
      if (s != 1)
      {
        allSuccess = false;
      }
      if (s != 0)
      {
        allNotExecuted = false;
      }
      if (s != 4)
      {
        allNotExecutable = false;
      }
      if (s == 2)
      {
        oneFailure = true;
        // Stopping at the first failure cannot hide a higher-priority case. A value of 2 has
        // already cleared allNotExecuted and allNotExecutable, so the failure branch is reached
        // whatever order the map's values come in.
        break;
      }
    }
    int status = 3;
    if (allNotExecuted)
    {
      status = 0;
    }
    else if (allNotExecutable)
    {
      status = 4;
    }
    else if (oneFailure)
    {
      status = 2;
    }
    else if (allSuccess)
    {
      status = 1;
    }

    // update the color of the testcase panel and of the three labels
    Color color = ManualLauncherUtils.resultColor((short)status);
    testcasePanel.setBackground(color);

    // For not-executed, the labels go back to the plain panel background, while the testcase panel
    // still takes the result color for 0.
    if (status == 0)
    {
      // The null checks let testcases that have no header labels in the maps go through without
      // error.
      if (stepLabel != null)
      {
        stepLabel.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
      }
      if (checkLabel != null)
      {
        checkLabel.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
      }
      if (resultLabel != null)
      {
        resultLabel.setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
      }
    }
    else
    {
      if (stepLabel != null)
      {
        stepLabel.setBackground(color);
      }
      if (checkLabel != null)
      {
        checkLabel.setBackground(color);
      }
      if (resultLabel != null)
      {
        resultLabel.setBackground(color);
      }
    }

    return (short) status;
  }

  /**
   * Used for testcases without a procedure. It records the testcase-level status in its own map,
   * colors only the testcase panel, and returns the status unchanged so callers can save it.
   */
  public short updateTestcaseColor_WithoutProcedure(short status, int testcaseId)
  {
    _builder.launcher.hashmapAlreadyExecutedTestcaseResults.put(testcaseId, status);
    ((JPanel) _builder.launcher.hashmapTestcaseIdTestcasePanel.get(testcaseId))
        .setBackground(
            ManualLauncherUtils.resultColor(status));
    return status;
  }

  /**
   * Builds the list of execution steps and records the testcase result for the session. When
   * per-step results exist, there is one entry for each step index from 0 to the map size minus
   * one, holding the stored timestamp, result and comment plus the parameterized step and check
   * text. Otherwise there is a single entry with the current time, the given status and the
   * testcase comment. stepsVector and checksVector must hold at least as many entries as there are
   * stored step results.
   */
  @SuppressWarnings("unchecked")
  public void updateDatabase(int testcaseId, int testId, short status)
  {
    // parametrize attributes, if any
    Vector steps = new Vector();
    // Missing parameter values become an empty vector, so parameter replacement still runs without
    // them.
    Vector paramValues = _builder.launcher.testcaseParamValuesHashMap.get(testcaseId) != null ?
                         (Vector) _builder.launcher.testcaseParamValuesHashMap.get(testcaseId) :
                         new Vector();
    Vector stepsVector = new Vector();
    Vector checksVector = new Vector();
    // The stored procedure text is split into parallel step and check vectors, whose indices line
    // up with the step indices used in the result maps.
    ManualLauncherUtils.parseStepsAndChecks(
        (String)_builder.launcher.testcaseStepsLinkedHashMap.get(testcaseId), stepsVector, checksVector);

    // if at least one step is associated with the testcase...
    if (_builder.launcher.hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId) != null)
    {
      // The loop counts by map size, so the step indices stored in the map must run from 0 with no
      // gaps.
      int nbSteps = ((HashMap)_builder.launcher.hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId)).size();
      // parametrize attributes if any
      for (int stepIndex = 0; stepIndex < nbSteps; stepIndex++)
      {
        String parametrizedStep = ErrorHandler2.replaceTestcaseParams((String)stepsVector.get(stepIndex), paramValues);
        String parametrizedCheck = ErrorHandler2.replaceTestcaseParams((String)checksVector.get(stepIndex), paramValues);
        steps.add(new CExecutionStep((String)((HashMap)_builder.launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(testcaseId)).get(stepIndex),
                                          ((Short)((HashMap)_builder.launcher.hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId))
                                           .get(
                                               stepIndex)).shortValue(), parametrizedStep, parametrizedCheck,
                                          (String)((HashMap)_builder.launcher.hashmapAlreadyExecutedTestcaseStepComments.get(testcaseId)).get(
                                              stepIndex)));
      }
    }
    else
    {
      steps
          .add(new CExecutionStep(CCalendarUtils.getCurrentTime(), status,
                                       ((JTextPane)_builder.launcher.hashmapTestcaseIdCommentTextPane.get
                                        (testcaseId)).
                                       getText()));
    }

    // The result is stored with the current timezoned time in milliseconds, together with the test
    // and testcase ids and the launcher's map of test results.
    SessionRunner.recordTestcaseResult(_builder.launcher.campaignSessionId, _builder.launcher.instanceId,
                                  _builder.launcher, new CReturnStatus(status, steps),
                                  CCalendarUtils.getTimezonedInstance().
                                  getTimeInMillis(), testId, testcaseId, false,
                                  _builder.launcher.hashmapAlreadyExecutedTestResults,
                                  new ExecutionOptions("", ""));

    // check if we want to send an email to warn the selected email recipients of each testcase failure
    if (AppContext.applicationConfigBackup.isEmailNotificationPerFailedTestcaseEnabled() &&
        status == 2)
    {
      System.out.println("sending an extra email notification because a testcase just failed...");

      // retrieve the attached files
      Vector emailAttachedFileNameVector = _builder.launcher.getTestcaseMessageAttachments();

      // retrieve the session name and the email addresses
      String campaignSessionName = _builder.launcher.getCampaignSessionName();
      String emailFrom = _builder.launcher.getOperatorEmail();
      Vector emailToVector = _builder.launcher.getCcEmailVector();

      // build the email body and start the thread that sends the notification
      int testcaseIndex = ((Integer) _builder.launcher.testcaseIdtestcaseIndexHashmap.get(testcaseId)).intValue();
      String testcaseName = (String)_builder.launcher.testcaseIdtestcaseNameHashmap.get(testcaseId);
      String additionalInfo = "";

      String emailBodyStr;
      CReturnStatus returnStatus = new CReturnStatus(status, steps);
      // The email body is built from a new CReturnStatus holding the same status and steps that
      // were just recorded.
      emailBodyStr = SessionRunner.buildTestcaseResultXml(_builder.launcher,
                                                         testcaseId, testcaseIndex,
                                                         testcaseName, additionalInfo,
                                                         campaignSessionName, paramValues,
                                                         returnStatus);
      // The email is sent from a new thread, so this handler returns without waiting for it.
      new EmailBuilderThread(emailFrom, emailToVector, emailAttachedFileNameVector, emailBodyStr).start();
    }
    return;
  }
}
