/*
 * Paints the cells of a statistics tree table, taking each row's tree node from column 0 of the
 * model and the column positions from the column model. Columns from testCountColumn onward hold
 * integer counts. In those columns zero is shown blank, each column gets a result color, and the
 * node type decides whether a count becomes a result icon and which background is used. A defects
 * column placed before testCountColumn gets a lighter form of the same handling. These two
 * branches set value, foreground and icon explicitly, while other columns keep what the superclass
 * call set.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the statistics cells of the tree table.
 */
public class StatsCellRenderer4 extends DefaultTableCellRenderer implements ImportTask
{
    /** The related table model. */
    public FactTable model;

    /** The related column model. */
    private final TestTreeTableModel columns;

    /** Mode (colorized or not). */
    private final boolean colorize;

    /*-------------------*
     *   constructors    *
     *-------------------*/
    public StatsCellRenderer4(FactTable model, TestTreeTableModel columns, boolean colorize)
    {
        super();
        // Read at column 0 for every cell to find the row's node; being public and not final, it
        // can be replaced after construction.
        this.model = model;
        // The cast requires the provider to be a TestTreeTableModel. Any other implementation throws at
        // construction.
        this.columns = columns;
        // Passed to TreeRowPainter.rowColor to choose the row background color.
        this.colorize = colorize;
    }

	/*---------------------------*
	 *    TableCellRenderer      *
	 *---------------------------*/
    /**
     * Renders the cell.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        // The superclass call sets the default value, colors, font and border for this cell; the
        // code below overrides only what it needs.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace(
            (short) 4, AppSettings.traceLevel, false,
            "[stats cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace(
            (short) 4, AppSettings.traceLevel, false,
            "[stats cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace(
            (short) 4, AppSettings.traceLevel, false,
            "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace(
            (short) 4, AppSettings.traceLevel, false,
            "[stats cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace(
            (short) 4, AppSettings.traceLevel, false,
            "[stats cell rnd]  ", "- column    : " + column);

        // Retrieve the tree node stored in the first column.
        FilterableTreeNode filterableTreeNode = (FilterableTreeNode)model.getValueAt(row, 0);

        // A null node in column 0 skips all styling and returns the superclass rendering
        // unchanged.
        if(filterableTreeNode != null)
        {
            // Retrieve the user object attached to the node.
            TestNode testNode = (TestNode)filterableTreeNode.getUserObject();

            CTraceUtils.trace(
                (short) 4, AppSettings.traceLevel, false,
                "[stats cell rnd]  ", "- node      : " + testNode.getLabel() + " col=" + column + " > " + value);

            // Initialize colors.
            Color prefColor = TreeRowPainter.rowColor(testNode, isSelected, colorize);

            // lastColor defaults to the look-and-feel text color, lastValue to the cell value, and
            // a null lastIcon means no icon.
            Color lastColor = UIManager.getColor("Table.textForeground");
            Object lastValue = value;
            ImageIcon lastIcon = null;

            // Adjust color?
            if(isSelected)
                prefColor = UIManager.getColor("Table.selectionBackground");

            // Adjust column colors.
            if(column == columns.defectsColumn)
                lastColor = IConstantsStyle.COLOR_RESULT_FAILURE;
            else
            if(column == columns.successCountColumn)
                lastColor = IConstantsStyle.COLOR_RESULT_SUCCESS;
            else
            if(column == columns.failureCountColumn)
                lastColor = IConstantsStyle.COLOR_RESULT_FAILURE;
            else
            if(column == columns.notExecutedColumn)
                lastColor = IConstantsStyle.COLOR_RESULT_NOT_EXECUTED;
            else
            if(column == columns.notExecutableColumn)
                lastColor = IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE;
            else
            if(column == columns.unknownColumn)
                lastColor = IConstantsStyle.COLOR_RESULT_UNKNOWN;
            else
            if(column == columns.indefiniteColumn)
                lastColor = IConstantsStyle.COLOR_RESULT_INDEFINITE;

            // Adjust font (in all cases).
            setFont(AppSettings.verySmallPlainFont);

            // In count columns the value must be an Integer, or the cast below throws; the test
            // and testcase count columns are forced to dark blue.
            if(column >= columns.testCountColumn)
            {
                CTraceUtils.trace(
                    (short) 4, AppSettings.traceLevel, false,
                    "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);

                if(
                    column == columns.testCountColumn ||
                    column == columns.testcaseCountColumn)
                    lastColor = IConstantsStyle.COLOR_VERY_DARK_BLUE;
                else
                if(column == columns.defectsColumn)
                    lastColor = IConstantsStyle.COLOR_RESULT_FAILURE;

                // Example: a count of 0 is shown blank, while 5 keeps its text unless the
                // node-type branch below replaces it.
                int nbox = ((Integer)value).intValue();

                if(nbox == 0)
                    lastValue = "";

                // Type 7 nodes never show text; in the result column the count is a result code
                // mapped to an icon, so 2 gives the failure icon and 8 the info icon, while a code
                // with no case keeps the not-executed icon set before the switch. Only the test,
                // testcase and defects columns get the row background.
                if(testNode.getNodeType() == 7)
                {
                    if(column == columns.testCountColumn ||
                       column == columns.testcaseCountColumn ||
                       column == columns.defectsColumn)
                    {
                        if(!isSelected)
                            setBackground(prefColor);
                    }

                    lastValue = "";
                    if(column == columns.resultColumn)
                    {
                        lastIcon = ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED_TREE");
                        switch(nbox)
                        {
                            case 0: lastIcon = ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED_TREE"); break;
                            case 1: lastIcon = ElementIconLoader.getPreloadedIcon("RESULTSUCCESS_TREE"); break;
                            case 2: lastIcon = ElementIconLoader.getPreloadedIcon("RESULTFAILURE_TREE"); break;
                            case 3: lastIcon = ElementIconLoader.getPreloadedIcon("RESULTINDEFINITE_TREE"); break;
                            case 4: lastIcon = ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE_TREE"); break;
                            case 8: lastIcon = ElementIconLoader.getPreloadedIcon("RESULTINFO_TREE"); break;
                            default:
                        }
                    }
                }
                else
                if(testNode.getNodeType() == 6)
                {
                    // Type 6 nodes show an icon instead of the number when one of the five result
                    // columns holds exactly 1; a count of 2 or more stays as text, and 0 stays
                    // blank.
                    if(!isSelected)
                        setBackground(prefColor);

                    if(
                        column == columns.successCountColumn &&
                        nbox == 1)
                    {
                        lastValue = "";
                        lastIcon = ElementIconLoader.getPreloadedIcon("RESULTSUCCESS_TREE");
                    }
                    else
                    if(
                        column == columns.failureCountColumn &&
                        nbox == 1)
                    {
                        lastValue = "";
                        lastIcon = ElementIconLoader.getPreloadedIcon("RESULTFAILURE_TREE");
                    }
                    else
                    if(
                        column == columns.unknownColumn &&
                        nbox == 1)
                    {
                        lastValue = "";
                        lastIcon = ElementIconLoader.getPreloadedIcon("RESULTUNKNOWN_TREE");
                    }
                    else
                    if(
                        column == columns.notExecutedColumn &&
                        nbox == 1)
                    {
                        lastValue = "";
                        lastIcon = ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED_TREE");
                    }
                    else
                    if(
                        column == columns.notExecutableColumn &&
                        nbox == 1)
                    {
                        lastValue = "";
                        lastIcon = ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE_TREE");
                    }
                }
                else
                if(testNode.getNodeType() == 3)
                {
                    if(!isSelected)
                        setBackground(prefColor);
                }
                else
                if(testNode.getNodeType() == 2)
                {
                    // Type 2 rows use the fixed category background instead of prefColor.
                    if(!isSelected)
                        setBackground(IConstantsStyle.COLOR_TREE_CATEGORY_BG);
                }
                else
                if(testNode.getNodeType() == 1)
                {
                    if(!isSelected)
                        setBackground(prefColor);
                }
                else                                    // other cases
                {
                    // Every branch sets the background only when the cell is unselected, so
                    // selected cells keep the selection background set by the superclass.
                    if(!isSelected)
                        setBackground(prefColor);
                }

                // Affect final colors.
                setValue(lastValue);
                // Value, foreground and icon are set together so that the reused renderer does not
                // carry an icon or color from the previous cell into this one.
                setForeground(lastColor);
                setIcon(lastIcon);
            }
            else
            if(columns.defectsColumn > 0 &&
                column == columns.defectsColumn)
            {
                // Reached only when the defects column sits before testCountColumn and has a
                // positive index; zero blanks the cell, and type 1 rows switch to a bold font.
                int required = ((Integer)value).intValue();

                if(required == 0)   // nothing requested
                    lastValue = ""; // display empty

                if(testNode.getNodeType() == 2)
                {
                    if(!isSelected)
                        setBackground(IConstantsStyle.COLOR_TREE_CATEGORY_BG);
                }
                else
                if(testNode.getNodeType() == 1)
                {
                    setFont(AppSettings.smallBoldFont);
                    if(!isSelected)
                        setBackground(prefColor);
                }
                else                                    // other cases
                {
                    if(!isSelected)
                        setBackground(prefColor);
                }
                setValue(lastValue);
                setForeground(lastColor);
                setIcon(lastIcon);
            }
        }

        // The same component is returned for every cell; JTable paints with it and then reuses it
        // for the next cell.
        return this;
    }
}
