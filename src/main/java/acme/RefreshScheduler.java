/*
 * Holds a monitor session and, once start is called, fires an AutoRefreshAction every ten seconds
 * from a Swing timer.
 */
package acme;

import javax.swing.Timer;

public class RefreshScheduler {

	private final ServerMonitorThread	session;
	private AutoRefreshAction	refreshListener;
	private Timer				refreshTimer;

	public RefreshScheduler(ServerMonitorThread session) {
		this.session = session;
	}

	public void start() {
		// The delay is in milliseconds, and the listener is added after construction because it
		// needs this timer itself.
		refreshTimer = new Timer(10000, null);
		refreshListener = new AutoRefreshAction(this, refreshTimer);
		refreshTimer.addActionListener(refreshListener);
		refreshTimer.start();
	}

	public ServerMonitorThread getSession() {
		return session;
	}

}
