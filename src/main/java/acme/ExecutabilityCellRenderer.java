package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer showing the executability of a node as a progress bar
 */

public class ExecutabilityCellRenderer
    extends DefaultTableCellRenderer
    implements ImportTask, IConstantsStyle {

    public FactTable model;
    private final boolean isClassic;

    // constructor, set the reference to Model
    public ExecutabilityCellRenderer (FactTable model, BeanTreeTableModel colDefs, boolean isClassic) {
        this.model = model;
        this.isClassic = isClassic;
    }

    // method overriden from DefaultTableCellRenderer class
    @Override
    public Component getTableCellRendererComponent (
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // calls the super class method
        super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);

        CTraceUtils.trace ((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- column    : " + column);

        // get the node at the current row
        FilterableTreeNode node = (FilterableTreeNode) model.getValueAt (row, 0);

        if (node != null) {

            TestNode treeNode = (TestNode) node.getUserObject();
            CTraceUtils.trace ((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : " + treeNode.getTypedLabel());
            CTraceUtils.trace ((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);

            // now set the background color of the row
            Color rowColor = TreeRowPainter.rowColor(treeNode, isSelected, isClassic);
            // The row painter supplies the colour so this cell matches the rest of its row.
            setBackground (rowColor);

            // Only nodes of type 6 get a bar; any other node renders as a blank cell.
            if (treeNode.getType() == 6) {
                // create, fill, and return the progress bar component
                return createProgressBar (treeNode, isSelected);
            }
            // Cleared so the raw cell value is not shown.
            setText ("");
        }

        // returns standard component
        return this;
    }


    // builds the progress bar showing the executability ratio
    private JProgressBar createProgressBar (TestNode dtn, boolean iss) {
        
        // The 0–100 range makes the value a percentage; 75 fills three quarters and reads "75%".
        JProgressBar bar = new JProgressBar (0, 100);
        // The UI is given the row colour so the bar's background blends with its row.
        bar.setUI (new CProgressUI (TreeRowPainter.rowColor(dtn, iss, isClassic)));

        // set atributes
        bar.setStringPainted (true);
        bar.setForeground (COLOR_BARCHART_EXECUTABILITY);
        bar.setFont (FONT_SMALL_PLAIN);

        // integrate the % executability ratio to it's value
        int value = dtn.getExecutability();
        // A negative executability leaves the bar empty, with no text.
        if (value >= 0) {
            bar.setValue (value);
            bar.setString (value + "%");
        } else {
            bar.setStringPainted (false);
        }
        bar.setBorderPainted (false);

        return bar;
    }
    
}
