/*
 * Swing action that, when triggered, passes the target object fixed at construction to
 * PanelNavigator.openTarget.
 */
package acme;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ObjectAction2 extends AbstractAction {
   private final Object target;
   final FilterPanel owner;

   public ObjectAction2(FilterPanel owner, Object target) {
      this.owner = owner;
      this.target = target;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      PanelNavigator.openTarget(this.target);
   }
}
