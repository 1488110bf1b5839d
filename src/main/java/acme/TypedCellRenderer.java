/*
 * Renders a table cell according to the parameter type held in the same row's type column, whose
 * index the owner supplies. Types 1 and 2 show the value text in a label, type 3 shows a check box
 * when the value is read-only and an empty label otherwise, and any other type shows a placeholder
 * label. Every call builds a new component, then applies alternating row backgrounds, and
 * selection overrides those backgrounds.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class TypedCellRenderer implements TableCellRenderer {
    
    /**
     * Holds the component built by the latest call; it is replaced on every call.
     */
    private Component component;

    final DataTablePanel owner;

    public TypedCellRenderer(final DataTablePanel owner) {
        this.owner = owner;
    }

    @Override
    public Component getTableCellRendererComponent (JTable table, Object value,
    	    boolean isSelected, boolean hasFocus, int row, int column) {
        
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
            "[table         ]  ", "getTableCellRendererComponent() for a value - " + row + ":" + column);
        
        // safety check
        if (owner.typeColumn < 0) {
            // Without a known type column the cell type can't be read, so a label saying so is
            // returned before the value is even cast.
            return new JLabel("type index missing");
        }
        
        // 1) prepare the view
        short type = ((ParamType)table.getValueAt(row, owner.typeColumn)).getType();
        // The cell value is expected to be a ParamTypedValue; any other value fails this cast.
        String content = ((ParamTypedValue)value).getValue();
        boolean readOnly = ((ParamTypedValue)value).isReadOnly();
        
        switch (type) {
            
            case 1:
            case 2:
                
                component = new JLabel(content);
                ((JLabel)component).setVerticalAlignment(SwingConstants.TOP);
                ((JLabel)component).setOpaque(true);
                
                break;
                
            case 3:
                
                if (readOnly) {
                    component = new TreeCheckBox();                              
                    ((TreeCheckBox)component).setOpaque(true);
                    ((TreeCheckBox)component).setVerticalAlignment(SwingConstants.CENTER);
                    ((TreeCheckBox)component).setHorizontalAlignment(SwingConstants.LEFT);
                    ((TreeCheckBox)component).setBorder(BorderFactory.createEmptyBorder());
                    // Case-insensitive "true" or "1" checks the box; every other text, such as
                    // "yes" or "0", leaves it unchecked.
                    if (content.equalsIgnoreCase("true") || content.equalsIgnoreCase("1")) {
                        ((TreeCheckBox)component).setSelected(true);
                    } else {
                        ((TreeCheckBox)component).setSelected(false);
                    }
                    
                } else {
                    component = new JLabel();
                    ((JLabel)component).setOpaque(true);
                }
                
                break;
                
            default : // should never happen
                
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                    "[table         ]  ", "type not found for the table editing !");
                
                // safely return something
                component = new JLabel("???");
                ((JLabel)component).setVerticalAlignment(SwingConstants.TOP);
                break;
                
        } // end for checking the type of view

        // 2) nice the view
        component.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
        // Even rows (0, 2, 4…) get the dark background and odd rows the light one; selection is
        // applied afterward so it wins.
        if (row % 2 == 0) {            
            component.setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
        } else {
            component.setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
        }
        // override the background color if the row is selected
        if (isSelected) {
            component.setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
        }
        
        return component;            
    }
}
