/*
 * Forwards a Swing action event to the FormPanel for a fixed item index: mode 2 calls
 * refreshItemComponent, and every other mode value calls activateItemComponent with the same
 * index.
 */
package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionDispatcher implements ActionListener {
    private final int           index;
    private final short         mode;
    private final FormPanel     handler;

    public ActionDispatcher(int index, short mode, FormPanel handler) {
        this.index          = index;
        this.mode           = mode;
        this.handler        = handler;
    }

     @Override
     public void actionPerformed(ActionEvent e) {
        if(mode == 2)
            handler.refreshItemComponent(index);
        else
            handler.activateItemComponent(index);
    }   
}
