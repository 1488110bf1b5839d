package acme;

import javax.swing.Timer;

/**
 * Starts a timer whose action listener is a SessionTerminator
 * bound to this object.
 */
public class SessionTerminationTimer
{
	private final AgentSession owner;
	private SessionTerminator listener;
    private Timer timer;

	public SessionTerminationTimer(AgentSession owner) {
		this.owner = owner;
	}

    /**
     * Creates and starts a 500 ms timer driven by a SessionTerminator.
     */
    public void startTimer()
    {
        
        // The listener is attached after creation because SessionTerminator needs the timer
        // itself; each call replaces the previous timer and listener.
        timer = new Timer(500, null);
        listener = new SessionTerminator(this, timer);
        
        timer.addActionListener(listener);
        timer.start();
        
    } // startTimer

    
    
    /*******************************************************************
     * Getter
     ******************************************************************/
    
    
    
	public AgentSession getOwner() {
		return owner;
	}

} // class

// end of file
