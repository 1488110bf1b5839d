/*
 * On each timer tick, checks a shared thread state. Once the state reads 4, it detaches itself
 * from the timer, stops it, sets the state to 1 and wakes one thread waiting on that state object.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class StopTimerListener implements IConstants, IConstantsThread, ActionListener
{

    private final Timer timer;
    private final CThread thread;
    private final CThreadState threadState;

    public StopTimerListener(Timer ti, CThread th, CThreadState tp)
    {
        timer = ti;
        thread = th;
        threadState = tp;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        thread.getMessage();
        System.out.println("- - - - -actionPerformed");
        if (threadState.getState() == 4)
        {
            // Removal and stop are repeated until the timer reports that it is no longer running.
            while (timer.isRunning())
            {
                timer.removeActionListener(this);
                timer.stop();
            }
            // The update and notify run while holding the state object's monitor, which notify
            // requires, so a woken waiter sees the new state.
            synchronized (threadState)
            {
                threadState.setState((short) 1);
                threadState.notify();
            }
        }
    }
}
