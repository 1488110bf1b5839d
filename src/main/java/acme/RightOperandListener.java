/*
 * Reacts to selections in the expression editor's right operand combo box by switching whether the
 * combo accepts typed text. The choice depends on the selected operand's node type and operand
 * type, and an empty selection is only traced.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RightOperandListener implements ActionListener {
    public RightOperandListener(ExpressionEditPanel expressionEditPanel) {
        ownerPanel = expressionEditPanel;
    }
    final ExpressionEditPanel ownerPanel;

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        Operand operand = (Operand)ownerPanel.rightOperandCombo.getSelectedItem();
        if (operand != null) {
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "actionPerformed on right operand: \nopType=" + Operand.operandTypeToString(operand.getType()) + "\nnodeType=" + Operand.nodeTypeToString(operand.getNodeType()) + "\nopName=" + operand.getName() + "\nopInputValue=" + operand.getInputValue());
            short nodeType = operand.getNodeType();
            short opType = operand.getType();
            // The combo is editable only for node type 2 with operand type 0 or 1. For example,
            // node type 2 with operand type 3 locks the combo again.
            if ((nodeType == 2) && (opType == 0 || opType == 1)) ownerPanel.rightOperandCombo.setEditable(true);
            else ownerPanel.rightOperandCombo.setEditable(false);
        } else CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[panel ed. expr]  ", "no selected item on the right combobox !");
    }
}
