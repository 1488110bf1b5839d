/*
 * Renders step-tree nodes by first letting DefaultTreeCellRenderer set text and selection
 * defaults, then choosing the icon, tooltip and sometimes the text by the type code of the node's
 * StepTreeNodeData. The same component is reconfigured and returned for every row, so each call
 * resets the font, icon, tooltip and background colour. The showFlag given at construction is
 * passed to TreeRowPainter.rowColor for the background.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * renderer for the nodes of the step tree (root, operators, steps, parameters and checks).
 */
public class StepTreeCellRenderer extends DefaultTreeCellRenderer implements ImportTask, IConstantsStyle {

  //---variables---

  /** display of the flags. */
  private final boolean showFlag;

  /**
   * constructor.
   * @param showFlag display of the flags
   */
  public StepTreeCellRenderer(boolean showFlag) {
    super();
    this.showFlag = showFlag;
  }

  //---methods---

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // The super call sets the text from the node's toString, which for root, parameters and checks
    // nodes (types 1, 17, 19) is the localized label that stays as the final text.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    setFont(AppSettings.normalPlainFont);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node rnd ]  ", "getTableCellRendererComponent()");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node rnd ]  ", "- isSelected: " + selected);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node rnd ]  ", "- expanded  : " + expanded);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node rnd ]  ", "- leaf      : " + leaf);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node rnd ]  ", "- row       : " + row);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node rnd ]  ", "- hasFocus  : " + hasFocus);
    // value must be a FilterableTreeNode holding StepTreeNodeData, otherwise the casts throw
    // ClassCastException.
    StepTreeNodeData node = (StepTreeNodeData) (((FilterableTreeNode) value).getUserObject());
    short type = node.getType();
    if (type == 1) {
      setIcon(ElementIconLoader.getPreloadedIcon("ROOT"));
      setToolTipText(AppSettings.localization.getTerm("element.root_node"));
    } else if (type == 14) {
      // Operator nodes have an empty toString, so the text comes from the operator model instead.
      setText(node.getModel().toString());
      // Operator codes other than 0, 1 and 2 get no icon or tooltip from this switch.
      switch (node.getModel().getOperator()) {
        case 0:
          setIcon(ElementIconLoader.getPreloadedIcon("LOGICALAND_TREE"));
          setToolTipText(AppSettings.localization.getTerm("element.logical_and"));
          break;
        case 1:
          setIcon(ElementIconLoader.getPreloadedIcon("LOGICALOR_TREE"));
          setToolTipText(AppSettings.localization.getTerm("element.logical_or"));
          break;
        case 2:
          setIcon(ElementIconLoader.getPreloadedIcon("LOGICALNOT_TREE"));
          setToolTipText(AppSettings.localization.getTerm("element.logical_not"));
          break;
        default:
          break;
      }
    } else if (type == 16) {
      setText(CTextUtils.sentenceToLabel(node.getName(), 255));
      setIcon(ElementIconLoader.getPreloadedIcon("STEP_TREE"));
      setToolTipText(AppSettings.localization.getTerm("element.step"));
    } else if (type == 17) {
      // Folder-like nodes switch their icon with their expanded state.
      if (expanded) {
        setIcon(ElementIconLoader.getPreloadedIcon("OPENED_STEPPARAMETERS_TREE"));
      } else {
        setIcon(ElementIconLoader.getPreloadedIcon("CLOSED_STEPPARAMETERS_TREE"));
      }
      setToolTipText(AppSettings.localization.getTerm("element.parameters"));
    } else if (type == 18) {
      setText(CTextUtils.sentenceToLabel(node.getName(), 255));
      setIcon(ElementIconLoader.getPreloadedIcon("STEPPARAMETER_TREE"));
      setToolTipText(AppSettings.localization.getTerm("element.parameter"));
    } else if (type == 19) {
      if (expanded) {
        setIcon(ElementIconLoader.getPreloadedIcon("OPENED_STEPCHECKS_TREE"));
      } else {
        setIcon(ElementIconLoader.getPreloadedIcon("CLOSED_STEPCHECKS_TREE"));
      }
      setToolTipText(AppSettings.localization.getTerm("element.checks"));
    } else { // check node
      // Any type not matched above, not only 20, falls here and is drawn as a check.
      setText(CTextUtils.sentenceToLabel(node.getName(), 255));
      setIcon(ElementIconLoader.getPreloadedIcon("STEPCHECK_TREE"));
      setToolTipText(AppSettings.localization.getTerm("element.check"));
    }
    // The colour is set on each call because the renderer is shared across rows, and it applies
    // only when the row is not selected.
    setBackgroundNonSelectionColor(TreeRowPainter.rowColor(node, selected, showFlag));
    return this;
  }

}
