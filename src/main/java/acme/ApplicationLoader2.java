/*
 * Runnable whose run method only delegates to AgentLauncher.loadApplication.
 */
package acme;

final class ApplicationLoader2 implements Runnable {
    @Override
    public void run() {
        AgentLauncher.loadApplication();
    }
}
