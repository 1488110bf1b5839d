/*
 * Turns each window-closing request into a call to the target editor's closeDialog, holding the
 * dialog it was created for as parent.
 */
package acme;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter { 
  
  final TamperResultEditor target;
  final ModifyResultDialog parent;
  
  WindowCloseListener(ModifyResultDialog parent, TamperResultEditor target) { 
    this.parent = parent;
    this.target = target;
  }
  
  @Override
  public void windowClosing(WindowEvent e) {
    this.target.closeDialog();
  }
  
}
