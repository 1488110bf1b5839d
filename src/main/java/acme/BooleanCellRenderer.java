/*
 * Renders a table cell's Boolean value as a centered check box and reuses one component for every
 * cell it paints. On each call it sets the check state and a background striped by row parity, and
 * selection overrides the stripe.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class BooleanCellRenderer
extends TreeCheckBox
implements TableCellRenderer
{

	final DataTablePanel owner;

    public BooleanCellRenderer(
    	DataTablePanel owner)
    {
    	
    	super();
    	
    	this.owner = owner;
    	
        setVerticalAlignment( CENTER );
        setHorizontalAlignment( CENTER );

    	setBorder(BorderFactory.createEmptyBorder());
    	// Opaque must be true, or the background colors set for each cell are not painted.
    	setOpaque(true);
    	      
    } // constructor

    

    public Component getTableCellRendererComponent(
            JTable                    table,
            Object                    value,
            boolean                   isSelected,
            boolean                   hasFocus,
            int                       row,
            int                       column)
    {

    	CTraceUtils.trace(
   		     (short) 4, 
   		     AppSettings.traceLevel,
   		     true, 
   		     "[table         ]  ",
   		     "getTableCellRendererComponent() for boolean");

    	// The same component is returned for every cell, so the checked state and the background
    	// must be set on each call, or the previous cell's values would show.
    	setSelected( (Boolean)value );
        
        // Rows 0, 2 and 4 get the dark stripe; rows 1 and 3 get the light one.
        if ((row % 2) == 0)
        {
            
            setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
            
        }
        else
        {
            
            setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
            
        } // if
        
        if (isSelected)
        {

            setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
            
        }
                
        return this;
        
    } // getTableCellRendererComponent

    
    
} // class
