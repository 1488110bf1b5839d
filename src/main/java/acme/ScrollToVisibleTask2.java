/*
 * Runnable that scrolls the owner's grid panel to show its top-left 1x1 corner.
 */
package acme;

import java.awt.Rectangle;

class ScrollToVisibleTask2 implements Runnable {
   final StepGridPanel owner;

   ScrollToVisibleTask2(StepGridPanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      this.owner.gridPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
   }
}
