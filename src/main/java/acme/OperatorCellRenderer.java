/*
 * Table cell renderer that shows, for rows whose test result is 6, a comma-separated list of
 * distinct operator names taken from the cell's descriptor vector, drawn in the failure colour;
 * every other row gets empty text. The row's tree node is read from column 0 of the FactTable
 * given at construction. The row background comes from TreeRowPainter using the stripedRows flag.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CSelfServiceDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class OperatorCellRenderer
    extends DefaultTableCellRenderer
    implements ImportTask, IConstantsStyle
{
    /**
     * The row's node is looked up in this table, not in the JTable passed to each render call.
     */
    public FactTable table;
    private final boolean stripedRows;

    public OperatorCellRenderer(FactTable table, boolean stripedRows)
    {
        this.table = table;
        this.stripedRows = stripedRows;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Called first so the default renderer setup runs before this method sets its own
        // background, foreground and text.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                                            column);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false,
                          "[prior cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false,
                          "[prior cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false,
                          "[prior cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false,
                          "[prior cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false,
                          "[prior cell rnd]  ", "- column    : " + column);
        // Column 0 must hold a FilterableTreeNode whose user object is a TestNode, or the casts
        // throw.
        FilterableTreeNode node = (FilterableTreeNode)this.table.getValueAt(row, 0);

        if(node != null)
        {
            TestNode tn = (TestNode)node.getUserObject();

            CTraceUtils.trace((short) 4, AppContext.traceLevel, false,
                              "[stats cell rnd]  ",
                              "- node      : " + tn.getTypedLabel());
            CTraceUtils.trace((short) 4, AppContext.traceLevel, false,
                              "[stats cell rnd]  ",
                              "rendering cell at row=" + row + ", column=" + column);
            // The background is set for every row that has a node, whatever its result.
            setBackground(TreeRowPainter.rowColor(tn, isSelected, stripedRows));
            // Only result 6 fills the cell, and only this path sets the failure foreground.
            if(tn.getResult() == 6)
            {
                setForeground(COLOR_RESULT_FAILURE);
                if(value == null)
                {
                    setText("");
                }
                else
                {
                    // A non-null value must be a Vector of CSelfServiceDescriptor, or the cast
                    // throws.
                    Vector supportSystems = (Vector)value;

                    if(supportSystems.size() > 0)
                    {
                        // list each operator name once, comma separated
                        Vector processedOperators = new Vector();
                        StringBuffer operatorNameList = new StringBuffer();

                        for(int i = 0; i < supportSystems.size(); i++)
                        {
                            CSelfServiceDescriptor supportSystem =
                                (CSelfServiceDescriptor)supportSystems.get(i);
                            String operatorName = supportSystem.operatorName;

                            if(!processedOperators.contains(operatorName))
                            {
                                operatorNameList.append(operatorName + ", ");
                                processedOperators.add(operatorName);
                            }
                        }
                        // Strips the final ", ". For example, descriptors with operators A, B, A
                        // build "A, B, " and end as "A, B".
                        if(operatorNameList.length() > 2)
                        {
                            operatorNameList.delete(operatorNameList.length()
                            - 2, operatorNameList.length());
                        }
                        setText(operatorNameList.toString());
                    }
                    else
                    {
                        setText("");
                    }
                }
            }
            else
            {
                setText("");
            }
        }
        else
        {
            setText("");
        }

        return this;
    }
}
