/*
 * Window listener that moves keyboard focus to a given component when the window is opened; AWT
 * sends windowOpened only the first time the window becomes visible.
 */
package acme;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;

public class FocusOnOpenListener extends WindowAdapter {
  private final JComponent focusComponent;
  final DialogManager owner;

   public FocusOnOpenListener(final DialogManager _owner, JComponent _focusComponent) {
      super();
      owner = _owner;
      focusComponent = _focusComponent;
   }

   @Override
   public void windowOpened(WindowEvent evt) {

      focusComponent.requestFocus();
      
   }

}
