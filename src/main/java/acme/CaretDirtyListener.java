/*
 * Caret listener that sets the owning user detail panel's checkPassword flag whenever the caret
 * moves or the selection changes in the field it watches.
 */
package acme;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class CaretDirtyListener implements CaretListener{
	final UserDetailPanel orig;
    //===-----------------------------------------------------------=== constructor ===---
    CaretDirtyListener(UserDetailPanel _orig){
    	orig=_orig;
    }

    // =================================================================== caretUpdate ===
    public void caretUpdate(CaretEvent e){
    	orig.checkPassword=true;
    }
}
