/*
 * Wraps a combo box of test type ids as a form field. It preselects the entry that matches the
 * given numeric string and reports the current choice back as text.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboInputField
extends FormField
implements IConstantsStyle
{

    private final JComboBox    combo;
    
    
    /**
     * Keeps the value as it was passed in; later selections in the combo do not change it.
     */
    private final String          initialValue;
    
    
    public ComboInputField(
            Object                    value,
            boolean                   readOnly)
    {
  
        this.text    = (String)value;
        
        initialValue = (String)value;
        
        combo = new JComboBox(AppContext.testTypeIds);
        
        combo.setRenderer(
                new ColoredLabelCellRenderer());
        
        // The value must be a decimal string: "7" selects Integer 7 if the list holds it, while a
        // non-numeric or null string throws NumberFormatException.
        combo.setSelectedItem(
                Integer.parseInt((String)value));
      
        combo.setForeground(
                COLOR_USER_INPUT_READWRITE_FG);
        
        combo.setBorder(null);
            
        if (readOnly)
        {
               
            combo.setEnabled(false);
            combo.setBackground(COLOR_FORM_READONLY_BG);
            
        }
        
    } // constructor
        
        

    @Override
    public JComponent getComponent()
    {

        return combo;
        
    } // getComponent

    
    
    @Override
    public String getStringValue()
    {
        
        // Returns toString of the selected item, so Integer 7 gives "7"; with nothing selected
        // this call fails on null.
        return combo.getSelectedItem().toString();
        
    } // getStringValue
    
    
    
    @Override
    void setEnabled2(
            boolean                  enabled)
    {
        
        this.enabled = enabled;
        
        combo.setEnabled(enabled);
        
    } // setEnabled2;

    
    
} // class

// end of file
