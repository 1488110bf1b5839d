/*
 * Listens to selections in the owner's value combo box and switches whether the user can type into
 * it. Only operands whose node type is 2 and whose data type is 0 or 1 allow typed input.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OperandSelectionListener implements ActionListener {
    final ExpressionEditPanel2 owner;

    public OperandSelectionListener(ExpressionEditPanel2 owner) {
        this.owner = owner;
    }

    // -------------------------------------------------------------------------
    /**
     * Makes the right combobox editable only for the operands that accept a typed value.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // getSelectedItem returns null when nothing is selected; the else branch handles that
        // case.
        Operand usrInputObj = (Operand) owner.valueBox.getSelectedItem();
        if (usrInputObj != null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "actionPerformed on right operand: \n"+
              "opType="+Operand.operandTypeToString(usrInputObj.getType())+"\n"+
              "nodeType="+Operand.nodeTypeToString(usrInputObj.getNodeType())+"\n"+
              "opName="+usrInputObj.getName()+"\n"+
              "opInputValue="+usrInputObj.getInputValue()
          );

            short nodeType = usrInputObj.getNodeType();
            short datacolum_type = usrInputObj.getType();
            // Example: node type 2 with type 1 becomes editable; node type 2 with type 3, or any
            // other node type, becomes read-only.
            if ((nodeType == 2) && ((datacolum_type == 0) || (datacolum_type == 1))) {
                owner.valueBox.setEditable(true);
            }
            else {
                owner.valueBox.setEditable(false);
            }
        }
        else {
            // With no selection, editability is left as it was and only a level-2 trace is
            // written.
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel ed. expr]  ", "no selected item on the right combobox !");
        }
    }
} // OperandSelectionListener
