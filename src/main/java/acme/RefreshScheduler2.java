package acme;

import javax.swing.Timer;

/**
 * Schedules a timer-driven session monitor.
 *
 */

public class RefreshScheduler2 implements Callback {

  // The campaign session
  private final CampaignSession host;

  // The refresh listener
  private SessionMonitor2 tea;

  // The refresh timer
  private Timer timer;

  /**
   * The Refresher constructor stores the campaign session.
   * @param callback The campaign session
   */
  public RefreshScheduler2(CampaignSession callback) {

    // Initialize the handles
    host = callback;

  }

  /**
   * Starts the refresh timer
   */
  @Override
  public void execute() {

    // Instantiate a timer
    int timeout = ((host.isGateEnabled()) ? 500 : 750);
    // Each call to execute() creates and starts a new timer and replaces the reference to the
    // previous one, which is not stopped here.
    timer = new Timer(timeout, null);

    // Attach an action/time listener
    tea = new SessionMonitor2(this, timer);

    // Attach to the timer instance
    timer.addActionListener(tea);

    // Start listening
    timer.start();

  }

  /**
   * Returns the campaign session
   * @return The campaign session
   */
  public CampaignSession getHost() {
    return host;
  }

}
