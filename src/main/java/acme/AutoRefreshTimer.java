package acme;

import javax.swing.Timer;

/**
 * Schedules the timer-driven monitor of a parallel (CampaignSession2) session.
 */
public class AutoRefreshTimer implements Callback {

  private final CampaignSession2 session;

  private SessionMonitor monitor;

  private Timer timer;

  /**
   * Stores the campaign session.
   * @param session The campaign session
   */
  public AutoRefreshTimer(CampaignSession2 session) {

    this.session = session;

  }

  /**
   * Starts the refresh timer
   */
  @Override
  public void execute() {

    // Refresh period in milliseconds: 500 when isOnParentFailedEnabled is true, 750 otherwise.
    int timeout = ((session.isOnParentFailedEnabled()) ? 500 : 750);
    // The monitor is handed the timer, so the timer is built without a listener first.
    timer = new Timer(timeout, null);

    monitor = new SessionMonitor(this, timer);

    timer.addActionListener(monitor);

    timer.start();

  }

  /**
   * Returns the campaign session
   * @return The campaign session
   */
  public CampaignSession2 getSession() {
    return session;
  }

}
