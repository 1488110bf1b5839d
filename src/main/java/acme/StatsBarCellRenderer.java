/*
 * Draws each statistics cell of the requirement table as a progress bar from 0 to 100. For the row
 * being painted it reads the tree node from column 0 of the owning table and takes its requirement
 * data. It then builds a new bar whose fill and label depend on which model column is being
 * painted. The bar colour for the row comes from TreeRowPainter, and each result column sets its
 * own foreground colour.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the statistics columns.
 * Renders these columns as a progress bar relative to the percentage of the current row
 */
public class StatsBarCellRenderer 
extends DefaultTableCellRenderer 
implements ImportTask, IConstantsStyle
{
    /**
     * The table whose column 0 holds the tree node for each row; every call to render reads from
     * it.
     */
    public FactTable master = null;
    private final RequirementTreeModel model;
    private final boolean percentageMode;

    /**
     * The model argument must be a RequirementTreeModel or this cast throws ClassCastException;
     * the column indexes compared in createBar come from it.
     */
    public StatsBarCellRenderer(FactTable treeList, BeanTreeTableModel model, boolean percentageMode) 
    {
        master = treeList;
        this.model = (RequirementTreeModel) model;        
        this.percentageMode = percentageMode;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The superclass call prepares this label, which is what gets returned when the row has no
        // node.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);
        // Column 0 is read whatever column is being painted, so all cells of a row use the same
        // node, whose user object must be a RequirementNode.
        FilterableTreeNode myFilterableTreeNode = (FilterableTreeNode) master.getValueAt(row, 0);
        if(myFilterableTreeNode != null)
        {
            RequirementNode node = (RequirementNode) myFilterableTreeNode.getUserObject();
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : " + node.getName());
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
            return createBar(node, column, isSelected);
        }
        else
            return this;
    }
    
    private JProgressBar createBar(RequirementNode reqNode, int column, boolean isSelected)
    {
        // A new bar is created for every painted cell, so no setting carries over from one cell to
        // the next.
        JProgressBar bar = new JProgressBar(0, 100);
        bar.setUI(new CProgressUI(TreeRowPainter.rowColor(reqNode, isSelected, percentageMode)));
        bar.setStringPainted(true);
        double percentage = 0.0;
        String displayValue = "";
        // The sum of the five outcome counts is the base for every result column; with a total of
        // zero the division is skipped and the fill stays 0.
        int total = reqNode.nbSuccess + 
                    reqNode.nbFailure + 
                    reqNode.nbIndefinite + 
                    reqNode.nbNotExecuted + 
                    reqNode.nbNotExecutable;
        
        if (column == model.idColumn)
        {
            // Coverage is shown as its own percentage rather than a share of the total; zero
            // coverage leaves the label blank.
            percentage = reqNode.coveragePercent;
            if( reqNode.coveragePercent != 0)
                displayValue = reqNode.coveragePercent + "%";  
            bar.setForeground(COLOR_BARCHART_QUALITY_GOOD);
        }
        else 
        {
            if (column == model.successColumn)
            {
                if (total > 0)
                    percentage = (100 * reqNode.nbSuccess / total);
                // A zero count leaves the label blank while the bar still shows its fill of 0.
                if( reqNode.nbSuccess != 0)
                    displayValue = "" + reqNode.nbSuccess;
                bar.setForeground(COLOR_RESULT_SUCCESS);
            }
            else
                if (column == model.failureColumn)
                {
                    if (total > 0)
                        percentage = (100 * reqNode.nbFailure / total);
                    if( reqNode.nbFailure != 0)
                        displayValue = "" + reqNode.nbFailure;
                    bar.setForeground(COLOR_RESULT_FAILURE);
                }
                else
                    if (column == model.indefiniteColumn)
                    {
                        if (total > 0)
                            percentage = (100 * reqNode.nbIndefinite / total);
                        if( reqNode.nbIndefinite != 0)
                            displayValue = "" + reqNode.nbIndefinite;
                        bar.setForeground(COLOR_RESULT_INDEFINITE);
                    }
                    else
                        if (column == model.notExecutedColumn)
                        {
                            if (total > 0)
                                percentage = (100 * reqNode.nbNotExecuted / total);
                            if( reqNode.nbNotExecuted != 0)
                                displayValue = "" + reqNode.nbNotExecuted;
                            bar.setForeground(COLOR_RESULT_NOT_EXECUTED);
                        }
                        else  if (column == model.notExecutableColumn)
                        {
                            if (total > 0)
                                percentage = (100 * reqNode.nbNotExecutable / total);
                            if( reqNode.nbNotExecutable != 0)

                                displayValue = "" + reqNode.nbNotExecutable;
                            bar.setForeground(COLOR_RESULT_NOT_EXECUTABLE);
                        }
        }
        // Math.ceil only changes a value with a fraction, which the integer divisions above never
        // produce; a column matching none of the model indexes ends with a value of 0 and a blank
        // label.
        bar.setValue((int)Math.ceil(percentage));
        bar.setString("" + displayValue);
        bar.setBorderPainted(false);
        return bar;
    }
}
