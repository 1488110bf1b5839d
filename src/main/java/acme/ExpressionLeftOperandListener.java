/*
 * Reacts to a change of the left operand in an ExpressionEditPanel by rebuilding the editor's
 * operator and right-operand combo boxes to suit the operand's type. Comparators come from
 * FilterComparator for that type. Right operands are a user-input entry or a fixed translated
 * list, depending on the type. When the editor's panelType is 2, the comparator and right operand
 * of editor.originalExpression are added if missing and reselected. All changes go straight to the
 * editor's package fields.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;

public class ExpressionLeftOperandListener implements ActionListener {

   private final Operand[] operands;
   /**
    * Gives access to the editor's three combo boxes, its panelType and its original expression,
    * all read or changed directly.
    */
   final ExpressionEditPanel editor;

   public ExpressionLeftOperandListener(ExpressionEditPanel expressioneditpanel, Operand aoperand[]) {
      this.editor = expressioneditpanel;
      operands = aoperand;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // An empty left combo yields null, which is only traced.
      Operand operand = (Operand) editor.operandCombo.getSelectedItem();
      if (operand != null) {
         CTraceUtils.trace((short) 3,  AppSettings.traceLevel,  true, "[panel ed. expr]  ", "actionPerformed on left operand:\topType=" + Operand.operandTypeToString(operand.getType()) + "\tnodeType=" + Operand.nodeTypeToString(operand.getNodeType()) + "\topName=" + operand.getName() + "\topInputValue=" + operand.getInputValue());

         // fills the comparators applicable to the column type

         short columnKind = operand.getType();
         short aFilterOperator[] = FilterComparator.getApplicableComparators(columnKind);
         // The old comparators are cleared first so the list matches only the new type; adding to
         // an emptied DefaultComboBoxModel selects the first comparator by default.
         editor.operatorCombo.removeAllItems();
         for (int i = 0; i < aFilterOperator.length; i++)
            editor.operatorCombo.addItem(new FilterComparator(aFilterOperator[i]));

         // Only when panelType is 2 is the original comparator looked up with isEqualTo; the first
         // match is selected, and with no match the default first entry stays.
         if (editor.panelType == 2) {
            CTraceUtils.trace((short) 3,  AppSettings.traceLevel,  true, "[panel ed. expr]  ", "selecting comparator " + editor.originalExpression.getComparator());
            for (int j = 0; j < editor.operatorCombo.getItemCount(); j++) {
               FilterComparator filterOperator = (FilterComparator) editor.operatorCombo.getItemAt(j);
               if (filterOperator.isEqualTo(editor.originalExpression.getComparator())) {
                  editor.operatorCombo.setSelectedIndex(j);
                  break;
               }
            }
         }
         else {
            CTraceUtils.trace((short) 3,  AppSettings.traceLevel,  true, "[panel ed. expr]  ", "selecting no comparator: original expression is null ");
         }

         // fills the right operands for the column type

         if (columnKind != 2) {
            // Type 2 skips this whole block and disables the right combo further down; every other
            // type re-enables and refills it.
            editor.rightOperandCombo.setEnabled(true);
            editor.rightOperandCombo.removeAllItems();

            // adds a "user input" right operand for the column types that take free input
            if (editor.panelType != 2 || editor.originalExpression.getRightOperand().getNodeType() != 2 || editor.originalExpression.getRightOperand().getType() != columnKind) {
               // Types 0 and 1 get an empty "[User Input]" entry, except when the original right
               // operand has node type 2 and this same type. In that case no fixed list follows,
               // so the original is added below at index 0 instead.
               if (columnKind == 0 || columnKind == 1) {
                  CTraceUtils.trace((short) 3,  AppSettings.traceLevel,  true, "[panel ed. expr]  ", "adding empty operand " + new Operand((short) 2, columnKind, "[User Input]", "") + " in the combobox...");
                  editor.rightOperandCombo.addItem(new Operand((short) 2, columnKind, "[User Input]", ""));
               }
            }

            if (columnKind == 4) {
               // Fixed choices carry a translated label plus a stored value string; priority, risk
               // and status lists differ only in their labels, values and type.
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 4, AppSettings.localization.getTerm("report.priority.High"), "10"));
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 4, AppSettings.localization.getTerm("report.priority.Normal"), "20"));
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 4, AppSettings.localization.getTerm("report.priority.Low"), "30"));
            }

            if (columnKind == 5) {
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 5, AppSettings.localization.getTerm("report.risk.Maximum"), "10"));
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 5, AppSettings.localization.getTerm("report.risk.High"), "20"));
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 5, AppSettings.localization.getTerm("report.risk.Moderate"), "30"));
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 5, AppSettings.localization.getTerm("report.risk.Minimum"), "40"));
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 5, AppSettings.localization.getTerm("report.risk.Not_set"), "50"));
            }

            if (columnKind == 8) {
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 8, RequirementUtils.translateStatusKey("report.status.New", AppSettings.localization), "10"));
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 8, RequirementUtils.translateStatusKey("report.status.Acknowledged", AppSettings.localization), "20"));
               editor.rightOperandCombo.addItem(new Operand((short) 2, (short) 8, RequirementUtils.translateStatusKey("report.status.Approved", AppSettings.localization), "30"));
            }

            // Inserts the original right operand when no equal entry exists yet, so editing never
            // loses a value absent from the fixed list, and never duplicates one present in it.
            if (editor.panelType == 2 && editor.originalExpression.getRightOperand().getNodeType() == 2 && editor.originalExpression.getRightOperand().getType() == columnKind) {
               CTraceUtils.trace((short) 3,  AppSettings.traceLevel,  true, "[panel ed. expr]  ", "adding known operand " + editor.originalExpression.getRightOperand() + " in the combobox...");
               // Assumes the right combo uses a DefaultComboBoxModel; any other model type fails
               // the cast.
               DefaultComboBoxModel defaultcomboboxmodel = (DefaultComboBoxModel) editor.rightOperandCombo.getModel();
               int k = defaultcomboboxmodel.getSize();
               boolean flag = false;
               for (int l = 0; l < k; l++)
                  if (((Operand) defaultcomboboxmodel.getElementAt(l)).isEqualTo(editor.originalExpression.getRightOperand())) {
                     flag = true;
                     break;
                  }

               if (!flag)
                  editor.rightOperandCombo.addItem(editor.originalExpression.getRightOperand());
            }
            if (editor.panelType == 2) {
               CTraceUtils.trace((short) 3,  AppSettings.traceLevel,  true, "[panel ed. expr]  ", "selecting operand " + editor.originalExpression.getRightOperand());
               if (editor.originalExpression.getRightOperand().getNodeType() == 2 && (editor.originalExpression.getRightOperand().getType() == 0 || editor.originalExpression.getRightOperand().getType() == 1)) {
                  // For types 0 and 1 with node type 2, index 0 holds the original operand added
                  // above, so it is selected directly.
                  editor.rightOperandCombo.setSelectedIndex(0);
               }
               else {
                  // The search starts at 1; index 0 is already selected by default after the
                  // refill, so an original equal to the first entry still ends up selected.
                  for (int j1 = 1; j1 < editor.rightOperandCombo.getItemCount(); j1++) {
                     Operand operand_1 = (Operand) editor.rightOperandCombo.getItemAt(j1);
                     if (operand_1.isEqualTo(editor.originalExpression.getRightOperand())) {
                        editor.rightOperandCombo.setSelectedIndex(j1);
                        break;
                     }
                  }

               }
            }
            else {
               CTraceUtils.trace((short) 3,  AppSettings.traceLevel,  true, "[panel ed. expr]  ", "selecting no right operand: original expression is null ");
            }
         }
         else {
            // Type 2 disables the right combo without clearing it, so the entries from the
            // previous left operand remain.
            editor.rightOperandCombo.setEnabled(false);
         }
      }
      else {
         CTraceUtils.trace((short) 2,  AppSettings.traceLevel,  true, "[panel ed. expr]  ", "no selected item on the left combobox !");
      }
   }
}
