/*
 * Calls the owner's close() whenever the window it listens to starts closing.
 */
package acme;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener2 extends WindowAdapter {

    final DialogOwner owner;

    WindowCloseListener2(DialogOwner owner){
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.close();
    }
}
