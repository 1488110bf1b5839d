/*
 * On every caret move, sets the field's required flag when its text differs from getStringValue,
 * and while that flag holds gives its label, if any, the being-edited background, clearing it
 * otherwise.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class DurationTextFieldCaretListener implements CaretListener {
    
    final DurationTextField durationTextField;
    
    DurationTextFieldCaretListener(DurationTextField durationTextField) { this.durationTextField = durationTextField; }
    
    @Override
    public void caretUpdate(CaretEvent e) {
    	
	   durationTextField.required = !durationTextField.text.equals(durationTextField.getStringValue());
					
	   if (durationTextField.label != null) {
		  durationTextField.label.setBackground(
		     durationTextField.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
	   }		
			
   }           
}
