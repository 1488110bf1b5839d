/*
 * Draws a progress column as a bar built fresh for each cell from the row's specification node.
 * The node comes from column 0 of the table, its progress sets a 0-100 bar, and the row color from
 * TreeRowPainter becomes the bar's background. Rows without a node fall back to the text label the
 * superclass prepares.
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
 * Table cell renderer showing a progress percentage
 */
public class ProgressCellRenderer4 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle
{
	// min value is always 0, max value is always 100
    public FactTable table;
    private final SpecificationTreeModel model;
    /**
     * Passed with each node to TreeRowPainter.rowColor, together with the selection state.
     */
    private final boolean colorCoded;

    /**
     * Constructor
     */
    public ProgressCellRenderer4(FactTable table, BeanTreeTableModel model, boolean colorCoded)
    {
        super();

		this.table = table;
        this.model = (SpecificationTreeModel) model;
        this.colorCoded = colorCoded;
    }
    /**
     * Returns the progress bar component when cell needs to be rendered.
     */
    @Override
    public Component getTableCellRendererComponent(JTable tabel, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
    	// call parent
    	super.getTableCellRendererComponent(tabel, value, isSelected, hasFocus, row, column);

    	CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");

        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: "+isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : "+hasFocus);
    	CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : "+row);
    	CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : "+column);

		// Column 0 holds the row's tree node whichever column is rendered, and that node's user
		// object must be a SpecificationNode.
		FilterableTreeNode treeNode = (FilterableTreeNode) table.getValueAt(row, 0);

        if (treeNode != null)
    	{
			SpecificationNode node = (SpecificationNode) treeNode.getUserObject();
	        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : "+node.getName());
		    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row="+row+", column="+column);
			return createProgressBar(node, isSelected);
    	}
    	else
    	{
    		// Without a node, the label that super filled with the cell value's text is returned.
    		return this;
    	}
    }

    private JProgressBar createProgressBar(SpecificationNode node, boolean isSelected)
    {
        // Progress is cast to short. A progress of 37 gives a bar at 37 with the text "37%".
        short value = (short) node.getProgress();
        JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setUI(new CProgressUI(TreeRowPainter.rowColor(node, isSelected, colorCoded))); 
        progressBar.setForeground(COLOR_BARCHART_COVERED_GOOD);
        progressBar.setStringPainted(true);
        // Zero or negative progress leaves the bar at its initial 0 and hides the text, so the
        // cell shows only the colored background.
        if (value > 0)
        {
            progressBar.setValue(value);
            progressBar.setString(value+"%");
        }
        else
        {
            progressBar.setStringPainted(false);
        }
        progressBar.setBorderPainted(false);
        return progressBar;
    }
}
