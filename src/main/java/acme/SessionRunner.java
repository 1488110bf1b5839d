/*
 * Keeps a CategorySession2 and, once start() runs, fires a TimerListener every 500 ms from a Swing
 * timer; the timer is created first so the listener can receive it and this runner.
 */
package acme;

import javax.swing.Timer;

public class SessionRunner {

    private TimerListener checker;
    private Timer timer;
    private final CategorySession2 session;

    public SessionRunner(CategorySession2 session) {
        this.session = session;
    }

    /**
     * Starts a 500 ms timer driving the termination checker
     */
    public void start() {
        timer = new Timer(500, null);
        checker = new TimerListener(this, timer);
        timer.addActionListener(checker);
        timer.start();
    }

    public CategorySession2 getSession() {
        return session;
    }
}
