/*
 * Acts as a timer listener that copies a worker's progress and message into a ProgressMonitor on
 * every tick. A cancel in the monitor sets the shared state to 4. Once the state reads 4, whether
 * set by that branch or by any other holder of the state object, the monitor is closed, the timer
 * is stopped and the state is reset to 1. Each state change is made under the state object's lock
 * and followed by notify, so one thread waiting on that object wakes up.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class ThreadProgressUpdater
implements IConstants, IConstantsThread, ActionListener
{
    
    
    private final Timer           pollTimer;
    private final CThread        worker;
    private final ProgressMonitor progressMonitor;
    private final CThreadState  threadState;
    
    
    public ThreadProgressUpdater(
            Timer                    pollTimer,
            ProgressMonitor           progressMonitor,
            CThread                  worker,
            CThreadState            threadState)
    {

        super();
        
        this.pollTimer        = pollTimer;
        this.progressMonitor  = progressMonitor;
        this.worker           = worker;
        this.threadState      = threadState;
        
    } // constructor

    

    public void actionPerformed(
            ActionEvent               e)
    {
        
        progressMonitor.setProgress(
                worker.getProgressValue());
        
        
        String                       message = worker.getMessage();
        
        // A null message leaves the previous note on screen.
        if (message != null)
        {

            progressMonitor.setNote(
                    message);
            
        } // if (message != null)

        if (progressMonitor.isCanceled())
        {
            
            // notify needs the state object's lock; without it the call throws
            // IllegalMonitorStateException.
            synchronized(threadState)
            {
                
                threadState.setState(
                        (short) 4);
                
                threadState.notify();
                
            } // synchronized(threadState)
            
        } // if (progressMonitor.isCanceled())
                
        //
        // stop requested
        //
        
        if (threadState.getState()
        ==  4)
        {

            //
            // progress sequence is terminated
            // so remove the progress monitor
            //
            
            progressMonitor.close();
          
            // Detaching this listener and stopping the timer end further ticks; isRunning is false
            // right after stop, so the loop body normally runs once.
            while (pollTimer.isRunning()) 
            {
                
                pollTimer.removeActionListener(this);
                pollTimer.stop();
                
            } // while (pollTimer.isRunning())
                            
            //
            // reset thread state
            //
            
            synchronized(threadState)
            {
                
                // The state goes back to 1, and a waiter is woken a second time, this time seeing
                // the reset value.
                threadState.setState(
                        (short) 1);
                
                threadState.notify();
                
            } // synchronized(threadState)
                   
        }
        
    } // actionPerformed
    
    
    
} // class

// end of file
