/*
 * Colors and labels the day cells of a calendar tree table, and each call configures and returns
 * this same shared label. For a row whose column-0 node carries a ScheduleNodeData, the background
 * starts from the row color and is then overridden in a fixed order: project rows, weekends, the
 * cell's Short code or workload, and finally today, so a later step wins over an earlier one.
 * Column validity, weekends, the display span and the date of each column all come from the
 * calendar model. A matte border is then chosen from the final background, the weekend flag and
 * the today flag.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the day cells of the calendar table: absences, holidays,
 * workload, weekends and today.
 */
public class CalendarCellRenderer
    extends DefaultTableCellRenderer
    implements ImportTask, IConstantsStyle
{

    /**
     * Rows are looked up in this table, not in the JTable passed to the renderer method, so both
     * must show the same rows.
     */
    public FactTable  table;
    private final CalendarTreeModel calendarModel;
    private final boolean editable;


    // constructor
    public CalendarCellRenderer(FactTable table, BeanTreeTableModel model, boolean editable)
    {
        this.table = table;
        // The cast throws ClassCastException at construction if the model is not a
        // CalendarTreeModel.
        this.calendarModel = (CalendarTreeModel)model;
        this.editable = editable;
    }



    // component renderer
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        // Let the parent do most of the work
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        

        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);

        // Column 0 holds the row's tree node, and its user object is a calendar node (ScheduleNodeData).
        // Rows without such a node keep the plain rendering of the parent.
        Object nodeValue = this.table.getValueAt(row, 0);
        if(!(nodeValue instanceof FilterableTreeNode) ||
           !(((FilterableTreeNode) nodeValue).getUserObject() instanceof ScheduleNodeData))
            return this;
        FilterableTreeNode fn = (FilterableTreeNode) nodeValue;

        ScheduleNodeData tna = (ScheduleNodeData) fn.getUserObject();
        // Kept for the weekend checks made for every code and again for the border.
        int userId = tna.getUserId();

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : " + tna.getName());

        // init colors
        Color background = TreeRowPainter.rowColor(tna, isSelected, false );
        // Foreground is the same for all cells, whether selected or not.
        Color foreground = UIManager.getColor("Table.textForeground");

        // assemble the component according to data
        Short noDay = (Short)value;

        // today gets its own color
        boolean isToday = false;

        // only columns showing dates are decorated
        if(calendarModel.isValidColumn(column))
        {
        
            CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
        
            setFont(AppSettings.smallPlainFont);

            // project rows get their own background
            if(!isSelected && tna.getNodeType() == 26)
                background = COLOR_TREE_CALENDAR_PROJECT_BG;

            // weekend days for this user
            if(calendarModel.isWeekend(column, tna.getUserId()))
                background = COLOR_TREE_CALENDAR_WEEKEND_BG;

            // span of 1: show the workload as text
            if(calendarModel.getSpan() == 1)
            {            
                // The label stays empty for codes, for zero and on weekends, so only workload
                // shows text.
                String label = "";

                // The weekend test keeps absence, holiday and workload colors off weekend days, so
                // a weekend cell keeps its weekend background whatever its code.
                if(noDay < 0 && !calendarModel.isWeekend(column, userId))
                {
                    if(noDay == -10)
                        background = COLOR_TREE_CALENDAR_ABSENCE_NEW_BG;
                    else if(noDay == -30)
                        background = COLOR_TREE_CALENDAR_ABSENCE_APPROVED_BG;
                    else if(noDay == -999) // holiday
                        background = COLOR_TREE_CALENDAR_HOLIDAY_BG;

                }
                else if(noDay > 0 && !calendarModel.isWeekend(column, userId))
                {
                    // display workload if the loaded date has value
                    label = "" + noDay + " %";
                    // The color comes from four workload colors and the bounds 0, 100 and 150. A
                    // value of 80 is labelled "80 %".
                    background = CUtils.computeColor(
                        COLOR_TREE_CALENDAR_WORKLOAD_1_BG,
                        COLOR_TREE_CALENDAR_WORKLOAD_100_BG,
                        COLOR_TREE_CALENDAR_WORKLOAD_101_BG,
                        COLOR_TREE_CALENDAR_WORKLOAD_150_BG,
                        0, 100, 150, noDay);
                }

                // set value to label
                setValue(label);

                // set alignment
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            // otherwise: color only
            else
            {            
                // Same coloring as the span-1 branch but with no text, so a new code must be added
                // to both branches.
                if(noDay < 0 && !calendarModel.isWeekend(column, userId))
                {
                    if(noDay == -10)
                        background = COLOR_TREE_CALENDAR_ABSENCE_NEW_BG;
                    else if(noDay == -30)
                        background = COLOR_TREE_CALENDAR_ABSENCE_APPROVED_BG;                
                    else if(noDay == -999) // holiday
                        background = COLOR_TREE_CALENDAR_HOLIDAY_BG;
                }
                else if(noDay > 0 && !calendarModel.isWeekend(column, userId))
                {
                    background = CUtils.computeColor(
                        COLOR_TREE_CALENDAR_WORKLOAD_1_BG,
                        COLOR_TREE_CALENDAR_WORKLOAD_100_BG,
                        COLOR_TREE_CALENDAR_WORKLOAD_101_BG,
                        COLOR_TREE_CALENDAR_WORKLOAD_150_BG,
                        0, 100, 150, noDay);
                }

                // set value to label
                setValue("");

            } // end display type

            // color for today -> overwrite background
            Calendar today = CCalendarUtils.getTimezonedInstance();
            // Only year, month and day are compared, so the time of day in either Calendar does
            // not matter.
            Calendar loopDate = calendarModel.dateOfColumn(column);

            if(today.get(Calendar.YEAR) == loopDate.get(Calendar.YEAR) &&
               today.get(Calendar.MONTH) == loopDate.get(Calendar.MONTH)&&
               today.get(Calendar.DAY_OF_MONTH) == loopDate.get(Calendar.DAY_OF_MONTH))
            {
                // The flag is read again when the border is chosen below.
                isToday = true;
                // Today's color replaces every earlier background, including the selection color.
                background = COLOR_TREE_CALENDAR_TODAY_BG;
            }
        } // eof valid column

        // set colors
        setForeground(foreground);
        // Rows outside valid columns still get the row color and the text color here.
        setBackground(background);

        // ...and pass back
        if(noDay >= 0 &&
           !calendarModel.isWeekend(column, userId) &&
           !isToday &&
           background != COLOR_TREE_PROJECT_BG &&
           background != UIManager.getColor("Table.selectionBackground"))
        {
            // Ordinary day cells get a line mixing COLOR_R_TREE_BG with their background at 0.8.
            // Negative codes, weekends, today, the project color and the selection color get a
            // border in their own background, which leaves no visible line.
            setBorder(BorderFactory.createMatteBorder(1,1,1,1, CUtils.computeMiddleOfTwoColor(COLOR_R_TREE_BG, background, 0.8)));
        }
        else
            setBorder(BorderFactory.createMatteBorder(1,1,1,1, background));


        // The same component is returned for every cell, so whatever was set above is what gets
        // painted.
        return this;
    }



}
