/*
 * On each caret update, flags the DefaultFieldValue as required whenever its text differs from
 * getStringValue, and tints its label, when present, with the being-edited background only while
 * that flag is true.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class FormSelectCaretListener implements CaretListener {
    
    final DefaultFieldValue defaultFieldValue;
    
    FormSelectCaretListener(DefaultFieldValue defaultFieldValue) { this.defaultFieldValue = defaultFieldValue; }
    
    @Override
    public void caretUpdate(CaretEvent e) {
    	
	   defaultFieldValue.required = !defaultFieldValue.text.equals(defaultFieldValue.getStringValue());
					
	   if (defaultFieldValue.label != null) {
		  defaultFieldValue.label.setBackground(defaultFieldValue.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);		      
	   }		
			
   }           
}
