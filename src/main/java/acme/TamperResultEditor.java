/*
 * Supplies a single shared button as the table cell editor for result rows, letting the user
 * change a stored testcase result and have the test result recalculated. The constructor follows
 * the source tree manager up through its owning panels to the session's CampaignNode, fixes the
 * session id and enables the button only when the allowed conditions hold. Each
 * getTableCellEditorComponent call stores the row's testcase id and the tree's selected test id,
 * then resolves the instance id. The dialog callbacks later rely on those fields, so the cell must
 * be fetched before actionPerformed or saveModifiedResult run. saveModifiedResult reads the dialog
 * held in PanelNavigator.dialog, saves the new testcase result, stores a recalculated test result
 * and refreshes the tree.
 */
package acme;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TamperResultEditor extends AbstractCellEditor
                                implements ImportTask,
                                           IConstantsStyle,
                                           ActionListener,
                                           TableCellEditor
{
  private final FactTable          table;
  private final ObjectTreeManager  source;
  private final SubCasePanel       editorContext;
  private final SessionResultsPanel treeTableNode;
  private final SessionDisplayPanel2 treeFactory;
  private final CampaignNode           resultData;
  private final boolean            highlight;

  /**
   * These fields are overwritten on every editor fetch and read later by getResultText and
   * saveModifiedResult, which therefore act on the most recently edited row.
   */
  TestNode                selectedTest;
  int                     sessionId;
  int                     testId;
  int                     testcaseId;
  int                     instanceId;
  JButton                 modifyButton;
  short                   newResult;


  public TamperResultEditor(FactTable            table,
                            ObjectTreeManager    source,
                            boolean              highlight)
  {
    this.table = table;
    this.source = source;
    // The casts assume the source tree manager is a TreeFactoryImpl2 whose parent panel sits inside
    // a SessionDisplayPanel2; any other owner fails here with a ClassCastException.
    editorContext = (SubCasePanel) ((TreeFactoryImpl2) source).getTreeModelRef();
    treeFactory = (SessionDisplayPanel2) editorContext.getOwner();
    this.highlight = highlight;

    treeTableNode = (SessionResultsPanel) treeFactory.getOwnerPanel();
    resultData = (CampaignNode) treeTableNode.getTreeTableNode()
                                                        .getUserObject();

    // The session id is fixed for the lifetime of this editor, while the other ids change per
    // cell.
    sessionId = resultData.getId();

    // One button instance serves every cell; its text, action command and background are rewritten
    // on each fetch.
    modifyButton = new JButton(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("TAMPER_TREE"));
    modifyButton.setText(AppSettings.localization
                    .getTerm("label.Modify_result"));
    modifyButton.setOpaque(false);
    modifyButton.setBorderPainted(false);
    modifyButton.setBorder(null);
    modifyButton.setFocusable(false);
    modifyButton.setToolTipText(AppSettings.localization
                    .getTerm("tooltip.modify_this_result"));
    modifyButton.setContentAreaFilled(false);

    // Editing is disabled when the result data is frozen or signed, when the ZENRANO_ALM plugin
    // entry is absent, or when permission 645 is missing. When disabled, the forbidden tooltip
    // replaces the normal one.
    if ((resultData.isFrozenOrSigned())
          ||(AppSettings.pluginVersions.get("ZENRANO_ALM") == null)
          ||!AppSettings.hasPermission(645))
    {
      modifyButton.setEnabled(false);
      modifyButton.setToolTipText(AppSettings.localization
                      .getTerm("tooltip.modify_this_result_is_forbidden"));
    }
  }


  /**
   *
   * This method gets the component to use as editor for the tamper result
   * nodes.
   *
   */
  @Override
  public Component getTableCellEditorComponent(JTable  src,
                                               Object  value,
                                               boolean isSelected,
                                               int     row,
                                               int     column)
  {

    CTraceUtils.trace((short) 4, AppContext.traceLevel,
                    true, "[temper edit   ]  ",
                    "getTableCellEditorComponent()");
    CTraceUtils.trace((short) 4, AppContext.traceLevel,
                    true, "[temper edit   ]  ",
                    "- isSelected: " + isSelected);
    CTraceUtils.trace((short) 4, AppContext.traceLevel,
                    true, "[temper edit   ]  ",
                    "- row       : " + row);
    CTraceUtils.trace((short) 4, AppContext.traceLevel,
                    true, "[temper edit   ]  ",
                    "- column    : " + column);
    // The passed value is not used; column 0 of the row must hold a FilterableTreeNode whose user
    // object is a TestNode.
    selectedTest = (TestNode)
      ((FilterableTreeNode) table.getValueAt(row, 0)).getUserObject();
    testcaseId = selectedTest.getId();

    FilterableTreeNode selected = treeFactory.getTreeFactory().getSelectedNode();
    // Without a selected node in the tree, the button asks the user to select a test, and its
    // empty action command makes a click do nothing.
    if (selected == null)
    {
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
                      "[temper edit   ]  ",
                      "No test selected!");
      modifyButton.setText(AppSettings.localization
                      .getTerm("tooltip.item._select",
                            "element.a_test"));
      modifyButton.setActionCommand("");
      return modifyButton;
    }

    testId = ((NodeInfo2)
          selected.getUserObject()).getId();

    // The reader returns the instance id as a string built from the session, selected agent and
    // selected instance; it must be numeric or parseInt throws NumberFormatException.
    instanceId = Integer.parseInt(
      ServiceLocator.getReader().getInstanceId(""+resultData.getId(),
                 "" + treeFactory.getSelectedAgent(),
                 "" + treeFactory.getSelectedInstance()));

    Color paintedBackground = TreeRowPainter.rowColor(
                    selectedTest, isSelected, highlight);

    // Only nodes of type 7 get the "change" command; other rows show a not-applicable text with an
    // empty command.
    if (selectedTest.getType() ==  7)
    {
      CTraceUtils.trace((short) 4, AppContext.traceLevel,
                                                         true,
                                                         "[temper edit   ]  ",
                                                         "- node      : "
                                                         + selectedTest.getTypedLabel());

      newResult = selectedTest.getResult();

      modifyButton.setActionCommand("change");
      // The same button is returned for every cell, so the listener is attached only once,
      // avoiding one dialog per registration on a click.
      if (modifyButton.getActionListeners().length == 0)
        modifyButton.addActionListener(this);
      modifyButton.setBackground(paintedBackground);
      return modifyButton;
    }
    else
    {
      modifyButton.setText(AppSettings.localization
                    .getTerm("error.Not_Applicable"));
      modifyButton.setActionCommand("");
      return modifyButton;
    }
  }


  @Override
  public Object getCellEditorValue()
  {
    CTraceUtils.trace((short) 4, AppContext.traceLevel,
                                                        true,
                                                        "[temper edit   ]  ",
                                                        "getting cell editor value...");
    // The editor never produces a value of its own; every edit returns 0, since changes are saved
    // directly by saveModifiedResult.
    return new Short((short) 0);
  }


  /**
   *
   * This method displays the edit dialog when any editing button is clicked.
   *
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("change"))
    {
      // The dialog is held in the static PanelNavigator.dialog, where saveModifiedResult and
      // closeDialog look it up.
      PanelNavigator.dialog = new ModifyResultDialog(this);
      PanelNavigator.dialog.setVisible(true);
      PanelNavigator.dialog.setAlwaysOnTop(true);
    }
  }


  public String getResultText()
  {
    return ErrorHandler2.extractStepMessages(
            ServiceLocator.getReader()
                                          .getTestcaseResult(""+sessionId,
                                          ""+testcaseId,
                                          ""+instanceId));
  }


  public void closeDialog()
  {
    // Null check allows closing before any dialog was opened; the static reference is kept after
    // disposal.
    if (PanelNavigator.dialog != null)
      PanelNavigator.dialog.dispose();
  }


  public void saveModifiedResult()
  {
    // Requires the dialog opened by actionPerformed to still be set, and reads it before
    // closeDialog disposes it.
    short result = PanelNavigator.dialog.getResult();
    String    comment = PanelNavigator.dialog.getComments();

    updateTestcaseResult(sessionId, instanceId,
                    result, comment, testcaseId, testId);

    CTraceUtils.trace((short) 3, AppContext.traceLevel,
                                                        true,
                                                        "[temper edit   ]  ",
                                                        "******* REFRESHING");
    // The tree selection is refreshed after the database writes so the new result is displayed,
    // and only then is the dialog closed.
    treeTableNode.refreshTreeSelection();
    closeDialog();
  }


  private void updateTestcaseResult(int sessionId, int instanceId,
                  short result, String comment, int testcaseId, int testId)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel,
                                                        true,
                                                        "[temper edit   ]  ",
                                                        "******* updating testcase "
                                                        + testcaseId
                                                        + " result to "
                                                        + CUtils.resultToString(result));

    Vector steps = new Vector();
    // The stored result carries one execution step of type 8, stamped with the current time and
    // holding the user's comment.
    steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),
                                 (short) 8,
                                 comment));

    ServiceLocator.getInserter()
                  .saveTestcaseResult(sessionId, testcaseId, instanceId, new CReturnStatus(result, steps),
                                       CCalendarUtils.getTimezonedInstance().getTimeInMillis(),
                                       AppContext.currentUserId);

    // After the testcase result is saved, the reader is asked to consolidate the test's testcase
    // results for this session and instance; the returned string must parse as a short.
    String consolidated = ServiceLocator.getReader()
                                       .getConsolidatedTestResult(""+testId,
                                          ""+sessionId, ""+instanceId);

    CTraceUtils.trace((short) 3, AppContext.traceLevel,
                                                        true,
                                                        "[temper edit   ]  ",
                                                        "consolidated testcase results to calculate test result: "
                                                        + "testId="
                                                        + testId
                                                        + " "
                                                        + "sessionId="
                                                        + sessionId
                                                        + " "
                                                        + "instanceId="
                                                        + instanceId + " ==> "
                                                        + consolidated);

    short parsedResult = Short.parseShort(consolidated);

    // A consolidated value of -1 leaves the stored test result unchanged; any other value is
    // written with the current timezoned time.
    if (parsedResult == -1)
      return;
    else
    {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                      "[temper edit   ]  ",
                      "updating test " + testId +" result to "
                      + CUtils.resultToString(parsedResult) + "...");
      com.zenrano.xstudio_agent.SessionRunner.storeTestResultInSql(sessionId, instanceId,
                      parsedResult, testId,
                      CCalendarUtils.getTimezonedInstance().getTimeInMillis());
    }
  }


  /**
   * Exposes the shared editor button, whose enabled state was fixed in the constructor.
   */
  public JButton getModifyButton()
  {
    return modifyButton;
  }
}
