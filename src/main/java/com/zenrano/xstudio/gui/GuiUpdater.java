package com.zenrano.xstudio.gui;

import acme.AppSettings;

import javax.swing.SwingUtilities;

/**
 * Lets a background job (e.g. an import) have the main window laid out and painted again once it
 * has changed data shown there. The work is queued on the Swing event thread.
 */
public class GuiUpdater {

    public static void update() {
        // invokeLater lets any thread call this, while validate and repaint run on the event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The root frame may not exist yet; the update is then dropped.
                if (AppSettings.rootFrame != null) {
                    AppSettings.rootFrame.validate();
                    AppSettings.rootFrame.repaint();
                }
            }
        });
    }
}
