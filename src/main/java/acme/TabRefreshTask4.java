package acme;

/**
 * Runnable that puts the results view into tab index 1 of the main window. It touches Swing
 * components, so it is meant to run on the event dispatch thread.
 */
class TabRefreshTask4 implements Runnable {
    final MainWindow mainWindow;

    TabRefreshTask4(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void run() {
        mainWindow.tabbedPane.setComponentAt(1, mainWindow.resultsView.getTabComponent());
        mainWindow.tabbedPane.revalidate();
    }
}
