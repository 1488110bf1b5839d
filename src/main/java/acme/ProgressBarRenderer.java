/*
 * Renders a table cell as a stacked horizontal bar of test result counts.
 * getTableCellRendererComponent stores the cell's CResultsStats, sets a striped or selected
 * background and returns this same panel. paintComponent then draws six colored segments from left
 * to right, each scaled to its share of the maximum count.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *     This renderer is used to display statistics about test results.
 */
class ProgressBarRenderer extends JPanel implements TableCellRenderer {

    /**
     * This pointer to the {@link CResultsStats} object to be displayed.
     */
    CResultsStats stats;
    final DataTablePanel owner;

    /**
     * This is the (only) constructor of the class.
     */
    public ProgressBarRenderer(final DataTablePanel owner) {
        
        super();
        this.owner = owner;
    
    }   // End constructor

    // Renderer calls this method
    /**
     * This method, required by the {@link TableCellRenderer} interface,
     * grabs the statistics from the table and sets the row background.
     *
     * @return
     * this same object
     */
    @Override
	public Component getTableCellRendererComponent(final JTable table,
                                                      final Object value,
                                                      final boolean isSelected,
                                                      final boolean hasFocus,
                                                      final int row,
                                                      final int column) {
        
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[table         ]  ", "getTableCellRendererComponent() for a progress");

        
        // The cast needs the column's values to be CResultsStats; the same panel serves every
        // cell, so stats holds the value of the cell prepared last, which paintComponent then
        // draws.
        stats = (CResultsStats) value;
        
        setOpaque(true);
        
        // Even rows get the dark stripe and odd rows the light one; selection overrides both
        // because it is applied afterwards.
        if (row % 2 == 0) {
            
            setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
        
        } else {

            setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
        
        }

        if (isSelected) {
            
            setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
        
        }

        return this;
    
    }   // end getTableCellRendererComponent()

    @Override
    public void paintComponent(final Graphics graphics) {
        
        super.paintComponent(graphics);

        // A maximum of zero draws nothing past the background, which also keeps the divisions
        // below from dividing by zero.
        if (stats.getNbMax() > 0) {
            
            int x = 0;
            int y = 0;
            // The bar height is fixed at 16 pixels whatever the cell height.
            int barHeight = 16;

            // Clears the whole cell before the segments are drawn over it.
            graphics.clearRect(x,y,getWidth(), getHeight());
            
            graphics.setColor(IConstantsStyle.COLOR_RESULT_SUCCESS);
            // Integer division truncates each segment: with width 100, maximum 3 and one success
            // the length is 100 / 3 = 33, so the segments together can fall a few pixels short of
            // the width.
            int length = (stats.getNbSuccess()) * getWidth() / stats.getNbMax();
            graphics.fillRect(x, y, length, barHeight);
            // x moves past each segment so the next one starts where the previous ended.
            x += length;

            graphics.setColor(IConstantsStyle.COLOR_RESULT_FAILURE);
            length = (stats.getNbFailure()) * getWidth() / stats.getNbMax();
            graphics.fillRect(x, y, length, barHeight);
            x += length;

            graphics.setColor(IConstantsStyle.COLOR_RESULT_INDEFINITE);
            length = (stats.getNbIndefinite()) * getWidth() / stats.getNbMax();
            graphics.fillRect(x, y, length, barHeight);
            x += length;

            graphics.setColor(IConstantsStyle.COLOR_RESULT_NOT_EXECUTED);
            length = (stats.getNbNotExecuted()) * getWidth() / stats.getNbMax();
            graphics.fillRect(x, y, length, barHeight);
            x += length;
            
            graphics.setColor(IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE);
            length = (stats.getNbNotExecutable()) * getWidth() / stats.getNbMax();
            graphics.fillRect(x, y, length, barHeight);
            x += length;

            graphics.setColor(IConstantsStyle.COLOR_RESULT_INFO);
            length = (stats.getNbInfo()) * getWidth() / stats.getNbMax();
            // The last segment needs no advance of x.
            graphics.fillRect(x, y, length, barHeight);
        
        }
    
    }   // End paintComponent()

}   // End ProgressBarRenderer
