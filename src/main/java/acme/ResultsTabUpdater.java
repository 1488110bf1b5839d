package acme;

/**
 * Runnable that rebuilds the session view's Results tab (SessionResultsPanel.updateResultsTab) on
 * the event dispatch thread.
 */
class ResultsTabUpdater implements Runnable {
    final SessionResultsPanel owner;

    ResultsTabUpdater(SessionResultsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This runs on whichever thread calls run; posting it to the event dispatch thread is the
        // caller's job.
        owner.updateResultsTab();
    }
}
