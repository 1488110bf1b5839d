/*
 * Rebuilds the comparator and value combo boxes of an ExpressionEditPanel2 each time its left
 * operand box fires an action, driven by the type of the selected Operand. Comparators come from
 * FilterComparator for that type. The value list is refilled with a blank user-input entry, the
 * fixed range 10 down to 0, three localized status entries or the test types held in AppContext,
 * depending on the type. When the editor's panelType is 2, the comparator and right operand of its
 * originalExpression are added back and reselected.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;

public class LeftOperandListener implements ActionListener {

    private final Operand[] operandTypes;
    final ExpressionEditPanel2 expressionEditor;

    public LeftOperandListener(ExpressionEditPanel2 expressionEditor, Operand[] operandTypes) {
        this.expressionEditor = expressionEditor;
        this.operandTypes = operandTypes;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // The left box must hold only Operand items, or this cast throws ClassCastException; a
        // null selection falls through to the trace-only branch at the end and leaves both other
        // boxes untouched.
        Operand selectedItem = (Operand) expressionEditor.operandBox.getSelectedItem();
        if (selectedItem != null) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "actionPerformed on left operand:"
                    + "\topType=" + Operand.operandTypeToString(selectedItem.getType())
                    + "\tnodeType=" + Operand.nodeTypeToString(selectedItem.getNodeType())
                    + "\topName=" + selectedItem.getName()
                    + "\topInputValue=" + selectedItem.getInputValue());
            short leftOperandType = selectedItem.getType();

            // The operator list is rebuilt from scratch on every event, so a comparator picked
            // before the left operand changed is lost unless the editing branch below reselects
            // it.
            short[] comparators = FilterComparator.getApplicableComparators(leftOperandType);
            expressionEditor.operatorBox.removeAllItems();
            for (int i = 0; i < comparators.length; i++) {
                expressionEditor.operatorBox.addItem(new FilterComparator(comparators[i]));
            }
            // originalExpression is dereferenced only when panelType is 2, here and in the value
            // code below; other panel types get no preselection. The first comparator whose
            // isEqualTo matches the original is selected and the search stops.
            if (expressionEditor.panelType == 2) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "selecting comparator " + expressionEditor.originalExpression.getComparator());
                for (int i = 0; i < expressionEditor.operatorBox.getItemCount(); i++) {
                    if (((FilterComparator) expressionEditor.operatorBox.getItemAt(i)).isEqualTo(expressionEditor.originalExpression.getComparator())) {
                        expressionEditor.operatorBox.setSelectedIndex(i);
                        break;
                    }
                }
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "selecting no comparator: original expression is null ");
            }

            // Left operands of type 2 get no value choices: the value box is only disabled and
            // keeps whatever items it held before.
            if (leftOperandType != 2) {
                expressionEditor.valueBox.setEnabled(true);
                expressionEditor.valueBox.removeAllItems();
                // The blank "[User Input]" entry for types 0 and 1 is skipped when an edited
                // expression already has a right operand of node type 2 and the same type; that
                // operand is appended further down instead and so lands at index 0. Example:
                // editing with a type-1 right operand of node type 2 leaves the list holding just
                // that operand.
                if (expressionEditor.panelType != 2 || expressionEditor.originalExpression.getRightOperand().getNodeType() != 2
                        || expressionEditor.originalExpression.getRightOperand().getType() != leftOperandType) {
                    if (leftOperandType == 0 || leftOperandType == 1) {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "adding empty operand " + new Operand((short) 2, leftOperandType, "[User Input]", "") + " in the combobox...");
                        expressionEditor.valueBox.addItem(new Operand((short) 2, leftOperandType, "[User Input]", ""));
                    }
                }
                if (leftOperandType == 3) {
                    // Type 3 offers eleven values in descending order, each with the same label
                    // and stored value.
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "10", "10"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "9", "9"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "8", "8"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "7", "7"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "6", "6"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "5", "5"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "4", "4"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "3", "3"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "2", "2"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "1", "1"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 3, "0", "0"));
                }
                if (leftOperandType == 6) {
                    // Type 6 entries show status terms translated for the current localization but
                    // store the values 10, 20 and 30.
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 6, TestStatusUtils.translateTerm("report.status.New", AppSettings.localization), "10"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 6, TestStatusUtils.translateTerm("report.status.Acknowledged", AppSettings.localization), "20"));
                    expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 6, TestStatusUtils.translateTerm("report.status.Approved", AppSettings.localization), "30"));
                }
                if (leftOperandType == 7) {
                	// Hashtable key order is not defined, so the order of the test type entries may
                	// change between runs.
                	Enumeration revisions = AppContext.testTypeNamesById.keys();
                	while (revisions.hasMoreElements()) {
                		// Every key of testTypeNamesById must be an Integer or this cast fails;
                		// each key becomes one entry labelled by getTestTypeName, with the id as
                		// its value string, e.g. key 4 gives "4".
                		int revNumber = ((Integer) revisions.nextElement()).intValue();
                		expressionEditor.valueBox.addItem(new Operand((short) 2, (short) 7, TestStatusUtils.getTestTypeName
                				(revNumber), "" + revNumber));
                    }
                }
                if (expressionEditor.panelType == 2 && expressionEditor.originalExpression.getRightOperand().getNodeType() == 2
                        && expressionEditor.originalExpression.getRightOperand().getType() == leftOperandType) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "adding known operand " + expressionEditor.originalExpression.getRightOperand() + " in the combobox...");
                    // The value box must be backed by a DefaultComboBoxModel for this cast. The
                    // original right operand is appended only when no entry isEqualTo it, so a
                    // value already offered, such as type-3 value "5", is not listed twice.
                    DefaultComboBoxModel model = (DefaultComboBoxModel) expressionEditor.valueBox.getModel();
                    int nb = model.getSize();
                    boolean isFound = false;
                    for (int i = 0; i < nb; i++) {
                        if (((Operand) model.getElementAt(i)).isEqualTo(expressionEditor.originalExpression.getRightOperand())) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        expressionEditor.valueBox.addItem(expressionEditor.originalExpression.getRightOperand());
                    }
                }
                if (expressionEditor.panelType == 2) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "selecting operand " + expressionEditor.originalExpression.getRightOperand());
                    // For types 0 and 1 the original right operand is the only item, so index 0
                    // selects it; for other types the first matching entry from index 1 onward is
                    // selected, and with no match the box keeps its current selection.
                    if (expressionEditor.originalExpression.getRightOperand().getNodeType() == 2
                            && expressionEditor.originalExpression.getRightOperand().getType() == leftOperandType
                            && (expressionEditor.originalExpression.getRightOperand().getType() == 0
                            || expressionEditor.originalExpression.getRightOperand().getType() == 1)) {
                        expressionEditor.valueBox.setSelectedIndex(0);
                    } else {
                        for (int i = 1; i < expressionEditor.valueBox.getItemCount(); i++) {
                            if (((Operand) expressionEditor.valueBox.getItemAt(i)).isEqualTo(expressionEditor.originalExpression.getRightOperand())) {
                                expressionEditor.valueBox.setSelectedIndex(i);
                                break;
                            }
                        }
                    }
                } else {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "selecting no right operand: original expression is null ");
                }
            } else {
                expressionEditor.valueBox.setEnabled(false);
            }
        } else {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[panel ed. expr]  ", "no selected item on the left combobox !");
        }
    }
}
