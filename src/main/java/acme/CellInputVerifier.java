/*
 * Keeps a semicolon out of a table cell editor. verify rejects a JTextField whose text contains
 * ';' and passes any other component. shouldYieldFocus calls verify and, on rejection, shows a
 * localized error, writes the saved original string back into the cell value and the host's table
 * model, and keeps focus in the editor.
 */
package acme;

import com.zenrano.xcommon.type.ITypeValue;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class CellInputVerifier
    extends InputVerifier {
    /**
     * Value object of the edited cell; on rejected input it is reset to originalValue and stored
     * back at row, column.
     */
    ITypeValue cellValue;
    String originalValue;
    int row, column;
    final DataTablePanel tableHost;

    public CellInputVerifier(DataTablePanel lTableHost,
                             ITypeValue cellValue,
                             String originalValue,
                             int rowIndex,
                             int columnIndex) {
        super();
        this.tableHost = lTableHost;
        this.cellValue = cellValue;
        this.originalValue = originalValue;
        row = rowIndex;
        column = columnIndex;
    }

    @Override
    public boolean shouldYieldFocus(JComponent input) {
        if (verify(input) == false) {
            input.setInputVerifier(null); // prevent an infinite loop
            CUtils.showErrorMessage(input, AppContext.localization.getTerm("error.title.Invalid_format"),
                                    AppContext.localization.getTerm("error.content.Invalid_delimitable_string"),
                                    AppContext.localization.getTerm("error.resolution.Set_valid_string"),
                                    0);
            // Reinstalled right after the dialog closes so that later focus changes are checked
            // again.
            input.setInputVerifier(this);
            cellValue.setValue(originalValue); // restore yield saved original value
            tableHost.model.setValueAt(cellValue, row, column);
            tableHost.model.fireTableDataChanged();
            return false;
        }
        return true;
    }

    @Override
    public boolean verify(JComponent input) {
        if (input instanceof JTextField) {
            // For example "a;b" fails and the cell reverts, while "ab" or an empty field passes.
            if (((JTextField) input).getText().indexOf(";") >= 0) {
                return false;
            }
        }
        return true;
    } // end verify

}
