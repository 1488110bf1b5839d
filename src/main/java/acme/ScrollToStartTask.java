/*
 * Runnable that scrolls the host panel's steps panel to its top-left corner by asking it to reveal
 * a 1×1 rectangle at the origin.
 */
package acme;

import java.awt.Rectangle;

class ScrollToStartTask implements Runnable {

    final PlainProcedurePanel scrollHost;

    ScrollToStartTask(PlainProcedurePanel scrollHost) {
        this.scrollHost = scrollHost;
    }

    @Override
    public void run() {
        scrollHost.stepsPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
    }
}
