package acme;

import javax.swing.Timer;

public class ViewRefresher
{
  private final CategoryGroup host; // model to be refreshed
  private Timer timer; // timer driving refreshes
  private AgentTerminationWatcher listener; // action listener of the timer

  public ViewRefresher(CategoryGroup theModel)
  {
    host = theModel;
  }

  public void start()
  {
    // created without a listener because the listener needs the timer; it ticks every 500 ms on
    // the Swing event thread
    timer = new Timer(500, null);

    // the listener gets this refresher and the timer it listens to
    listener = new AgentTerminationWatcher(this, timer);
    timer.addActionListener(listener);
    timer.start();
  }

  public CategoryGroup getHost() { return host; }
}
