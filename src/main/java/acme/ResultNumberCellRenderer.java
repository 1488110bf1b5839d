/*
 * Table cell renderer that shows a CResultNumber as its count, colored by result type, on
 * alternating row backgrounds; selected rows get the selection background. The single renderer
 * instance is set up again for each cell and returns itself.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.CResultNumber;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

//#############################################################################
class ResultNumberCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer
{
    final DataTablePanel owner;
    //--------------------
    public ResultNumberCellRenderer(DataTablePanel owner){
        super();
        this.owner = owner;
	// Text sits at the top of the cell, which keeps it aligned in rows that are taller than one
	// line.
	setVerticalAlignment(TOP);
    }
    //--------------------
    @Override
    public Component getTableCellRendererComponent(   JTable pTable,
                                                      Object pValue,
                                                      boolean pIsSelected,
                                                      boolean pHasFocus,
                                                      int pRow,
                                                      int pColumn ){

        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for a result number" );
	// The cell value must be a CResultNumber; any other type throws ClassCastException, and null
	// fails at the next call.
	CResultNumber l_resultNumber = (CResultNumber)pValue;
        long l_resultNb = l_resultNumber.getResultNumber();
        short l_resultType = l_resultNumber.getResultType();
        // A count of zero or less shows an empty cell, and the foreground is left as it was.
        if( l_resultNb > 0 ){
            Color l_color = null;
	    // Types 0 to 4, 6 and 8 each get a style color; 5, 7 and any other type fall back to
	    // black. For example, type 2 with count 3 shows "3" in the failure color.
	    switch( l_resultType ){
                case 0:   l_color = IConstantsStyle.COLOR_RESULT_NOT_EXECUTED_TEXT;     break;
                case 1:   l_color = IConstantsStyle.COLOR_RESULT_SUCCESS_TEXT;          break;
                case 2:   l_color = IConstantsStyle.COLOR_RESULT_FAILURE_TEXT;          break;
                case 3:   l_color = IConstantsStyle.COLOR_RESULT_INDEFINITE_TEXT;       break;
                case 4:   l_color = IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_TEXT;   break;
                case 6:   l_color = IConstantsStyle.COLOR_RESULT_UNKNOWN_TEXT;          break;
                case 8:   l_color = IConstantsStyle.COLOR_RESULT_INFO_TEXT;             break;
                default: l_color = Color.BLACK;
            }
            setForeground(l_color);
            setValue(""+l_resultNb);
        }else{
            setValue("");
        }
        
        // Even rows use the dark background and odd rows the light one; a selected row then
        // overrides either with the selection background.
        if( pRow % 2 == 0 ){ setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG); }
        else{                setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG); }
        if (pIsSelected) {   setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG); }

        return this;
    }
}
