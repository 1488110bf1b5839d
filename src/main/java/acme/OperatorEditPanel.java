/*
 * A dialog for choosing one of three operator codes for a filter node in a tree. The two-argument
 * constructor first runs the one-argument one, which builds the combo and layout, then selects the
 * combo entry that matches the node's current operator. submit blocks switching from code 0 or 1
 * to code 2 while the node has two or more children. Otherwise it closes the dialog, stores the
 * chosen operator as the model of the tree factory's selected node, refreshes the tree model, and
 * then tries to notify the owning test case editor and record a change.
 */
package acme;

import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/** Dialog to edit an AND/OR/NOT operator. */
public class OperatorEditPanel
  extends AbstractDialogPanel
{
  /** Node whose operator is edited.*/
  private FilterableTreeNode node;
  /** Operator choices.*/
  protected JComboBox operatorCombo;

  /**
   * Constructor.
   * */
  public OperatorEditPanel
    (final ObjectTreeManager treeFactory, final FilterableTreeNode node)
  {
    // Delegating first means the combo exists before selectOperator uses it.
    this (treeFactory);
    this.node = node;
    selectOperator((NodeInfo2) node.getUserObject());
  }

  public OperatorEditPanel(final ObjectTreeManager treeFactory)
  {
    this.treeFactory = treeFactory;
    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    final HeaderBar panelHeaderbar = new HeaderBar(AppSettings.localization.getTerm("label.Operator"));
    //CONTROL BAR
    buttonBar = new ControlBar(0L + 1L + 2L, this);
    final Operator[] supportedOperators = {
        new Operator((short) 0),
        new Operator((short) 1),
        new Operator((short) 2)};
    operatorCombo = new JComboBox(supportedOperators);
    operatorCombo.setRenderer(new LogicalOperatorRenderer());
    operatorCombo.setPreferredSize(new CDimension(AppSettings.scaleX, 180, 20));
    operatorCombo.setEnabled(true);
    // Index 0 stays selected whenever selectOperator finds no match.
    operatorCombo.setSelectedIndex(0);
    //LAYOUT
    final JPanel panelCombo = new JPanel();
    panelCombo.setLayout(new FlowLayout());
    panelCombo.add(operatorCombo);
    core.add(panelHeaderbar.getLabel(), "North");
    core.add(panelCombo, "Center");
    core.add(buttonBar.getButtonPanel(), "South");
  }

  public void selectOperator(final NodeInfo2 userObject) {
    CTraceUtils.trace((short) 3,
        AppContext.traceLevel,
        true,
        "[panel ed. op. ]  ",
        "selecting item in combobox...");
    // The node data must also be a ModelHolder; its model gives the operator code to match.
    final Operator op = ((ModelHolder) userObject).getModel();
    for (int i = 0; i < operatorCombo.getItemCount(); i++) {
      if (((Operator) operatorCombo.getItemAt(i)).getOperator() == op.getOperator()) {
        operatorCombo.setSelectedIndex(i);
        break;
      }
      else if (i == operatorCombo.getItemCount() - 1) {
        CTraceUtils.trace((short) 2,
            AppContext.traceLevel,
            true,
            "[panel ed. op. ]  ",
            "operator not found...");
        return;
      }
    }
  }

  @Override
  public void cancel()
  {
    CTraceUtils.trace((short) 3,
        AppContext.traceLevel,
        true,
        "[panel ed. op. ]  ",
        "canceling...");
    PanelNavigator.disposeEditOperator();
  }

  /** Edit a filter's operator. */
  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3,
        AppContext.traceLevel,
        true,
        "[panel ed. op. ]  ",
        "submitting...");
   final Operator selectedOperator = (Operator) operatorCombo.getSelectedItem();
    //forbids switching from operator 0 or 1 to operator 2 if the node has more than one child
    final short userObjectOperator = ((ModelHolder) node.getUserObject()).getModel().getOperator();
    final short selectedOperatorCode = selectedOperator.getOperator();
    if ((userObjectOperator == 0 ||
        userObjectOperator == 1) &&
        selectedOperatorCode == 2) {
      boolean hasChildren = false;
      try {
        // Index 1 is the second child, so the probe succeeds only with two or more children; with
        // zero or one child the out-of-bounds exception is swallowed and the switch is allowed.
        node.getChildAt(1);
        hasChildren = true;
      }catch(final ArrayIndexOutOfBoundsException aioobe) {}
      if (hasChildren) {
        CUtils.showErrorMessage(core,
            AppSettings.localization.getTerm("error.title.Invalid_selection"),
            AppSettings.localization.getTerm("error.content.Filter_not_empty"),
            AppSettings.localization.getTerm("error.resolution.Choose_And_or_Or_operator"),
            0);
        // Returning here keeps the dialog open so the user can pick another operator.
        return;
      }
    }
    // The dialog is closed before the model is changed, so failures below do not reopen it.
    PanelNavigator.disposeEditOperator();
    // The new operator goes to the tree factory's currently selected node.
    final FilterableTreeNode selectedTreeNode = treeFactory.getSelectedNode();
    final Operator op = selectedOperator;
    ((ModelHolder) selectedTreeNode.getUserObject()).setModel(op);
    treeFactory.refreshModel();
    // Any exception here, including a failed cast when the factory is not a StepTreePanel, is
    // swallowed, so the model change stays applied even without the notification and the change
    // record.
    try{
      final TestCaseEditorPanel parent =
        (TestCaseEditorPanel) ((StepTreePanel) treeFactory).getTreeModelRef();
      parent.onSubmit();
      final int testId =
        ((NodeInfo2) parent.getOwnerPanel().getTreeTableNode().getUserObject()).getId();
      final Calendar cal = CCalendarUtils.getTimezonedInstance();
      ServiceLocator.getInserter().insertChange("7",
          ""+testId,
          CCalendarUtils.calendarToString(cal),
          ""+AppContext.currentUserId,
          "53",
          selectedOperator.toString());
    } catch(final Exception e){}
  }
}
