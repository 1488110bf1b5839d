/*
 * Scrolls the owner's grid panel back to its top-left corner, by asking it to show the 1x1
 * rectangle at the origin.
 */
package acme;

import java.awt.Rectangle;

class ScrollToVisibleTask implements Runnable {
    final StepGridPanel owner;

    ScrollToVisibleTask(StepGridPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.gridPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
    }
} // ScrollToVisibleTask
