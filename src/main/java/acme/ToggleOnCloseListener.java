/*
 * Deselects the given toggle button when the window it listens to starts closing, so the button's
 * selected state follows the window.
 */
package acme;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JToggleButton;

public class ToggleOnCloseListener extends WindowAdapter {
    private final JToggleButton toggleButton ;
    final PanelNavigator owner ;

    public ToggleOnCloseListener(PanelNavigator owner, JToggleButton toggleButton)
    {
        super();
        this.owner = owner ;
        this.toggleButton = toggleButton ;
    }

    @Override
    public void windowClosing(WindowEvent e) {
    	
    	toggleButton.setSelected(false);
    	
    }
    	
}
