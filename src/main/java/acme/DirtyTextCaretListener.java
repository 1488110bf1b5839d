/*
 * On each caret move, recomputes the owner's dirty flag by comparing its current string value with
 * its original text, and tints the owner's label, if any, while the two differ.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class DirtyTextCaretListener implements CaretListener {
	
	final TextEditorPanel owner;
	
	DirtyTextCaretListener( TextEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		
		owner.dirty = !owner.originalText.equals( owner.getStringValue() );
	
		if(owner.label != null) {
			
			owner.label.setBackground( owner.dirty ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null );
		}
	}    	
};
