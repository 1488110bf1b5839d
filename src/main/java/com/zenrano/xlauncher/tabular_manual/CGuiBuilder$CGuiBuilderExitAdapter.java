/*
 * Turns a close request on the launcher dialog into a finalization request: windowClosing writes a
 * notice to standard error and calls setReadyToBeFinalized(true) on the launcher given at
 * construction, which may still leave the flag unset.
 */
package com.zenrano.xlauncher.tabular_manual;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener submitting the launcher when the dialog is closed.
 */
class CGuiBuilderExitAdapter extends WindowAdapter {

    private final CLauncherImpl launcher;

    
    public CGuiBuilderExitAdapter(final CLauncherImpl launcher) {
        super();
        this.launcher = launcher;
    }

    
    public void windowClosing(WindowEvent e) {
        System.err.println("redirecting dialog close event to submit()...");
        this.launcher.setReadyToBeFinalized(true);
    }
}
