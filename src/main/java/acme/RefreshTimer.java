/*
 * Drives a SessionTerminationChecker from a Swing timer firing every 500 ms, giving the checker
 * both itself, which exposes the owner, and the timer.
 */
package acme;

import javax.swing.Timer;

// polls at regular intervals on behalf of its owner

public class RefreshTimer
{
    private final AgentSession2 owner;
    private SessionTerminationChecker timerListener;
    private Timer timer; 
    
    public RefreshTimer (AgentSession2 owner)
    {
        this.owner = owner;
    }
    
    public void start ()
    {
        // The timer is created with no listener so that the checker can be handed the timer before
        // being attached.
        timer = new Timer (500, null);
        timerListener = new SessionTerminationChecker (this, timer);
        timer.addActionListener (timerListener);
        timer.start();
    }
    
    public AgentSession2 getOwner() {return owner;}
}
