/*
 * Runnable that, when run, calls CStudioMain.setUpApplication, and keeps the login screen it was
 * created with.
 */
package com.zenrano.xstudio.gui;

class StudioStopTask implements Runnable {
    final LoginScreen app;

    StudioStopTask(LoginScreen loginScreen) {
        app = loginScreen;
    }

    @Override
    public void run() {
        CStudioMain.setUpApplication();
    }
}
