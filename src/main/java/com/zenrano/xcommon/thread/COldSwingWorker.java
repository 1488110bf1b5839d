/*
 * Runs construct() on a background thread, then queues finished() on the Swing event thread; get()
 * returns the stored result. The constructor only creates the thread and start() launches it.
 * ThreadVar holds that thread until construct returns or interrupt() is called. get() and start()
 * both treat a cleared thread as finished. The value is read and written under the worker's lock,
 * so the event thread and callers of get() see the stored result.
 */
package com.zenrano.xcommon.thread;

import com.zenrano.xcommon.IConstants;

import javax.swing.SwingUtilities;

public abstract class COldSwingWorker
    implements IConstants
{
    /**
     * Result of construct(); stays null if construct throws or has not returned.
     */
    private Object              value;
    final ThreadVar             threadVar;


    /**
     * Holds the worker thread under synchronization; cleared once the work is done.
     */
    static class ThreadVar
    {
        private Thread thread;


        ThreadVar(Thread pThread)
        {
            thread = pThread;
        }


        synchronized Thread getThread()
        {
            return thread;
        }


        synchronized void clearThread()
        {
            thread = null;
        }
    }


    protected synchronized Object getValue()
    {
        return value;
    }


    final synchronized void setValue(Object x)
    {
        value = x;
    }


    public abstract Object construct();


    public void finished()
    {
    }


    /**
     * Clears the thread even if it ignores the interrupt, so get() then returns the current value
     * at once and start() does nothing.
     */
    public void interrupt()
    {
        Thread lThread = threadVar.getThread();

        if ( lThread != null )
        {
            lThread.interrupt();
        }
        threadVar.clearThread();
    }


    /**
     * Joins the thread and loops to re-read ThreadVar. The worker clears it in a finally block
     * before its thread ends, so the next pass returns the value. If the caller is interrupted
     * while waiting, its interrupt flag is restored and null is returned.
     */
    public Object get()
    {
        while ( true )
        {
            Thread lThread = threadVar.getThread();

            if ( lThread == null )
            {
                return getValue();
            }
            try
            {
                lThread.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }


    /**
     * Without a group, the new thread joins the group of the thread that creates the worker.
     */
    public COldSwingWorker()
    {
        this(null);
    }


    public COldSwingWorker(ThreadGroup pThreadGroup)
    {
        final Runnable lDoFinished = new Runnable()
        {
            public void run()
            {
                finished();
            }
        };

        Runnable doConstruct = new Runnable()
        {
            public void run()
            {
                try
                {
                    // The finally block clears the thread even if construct throws, so get() stops
                    // waiting. In that case the value stays unset and finished() is never queued.
                    setValue(construct());
                }
                finally
                {
                    threadVar.clearThread();
                }

                // Queued only after the value is set and the thread cleared, so finished() can
                // call get() without blocking.
                SwingUtilities.invokeLater(lDoFinished);
            }
        };

        Thread lConstructThread = null;

        if ( pThreadGroup != null )
        {
            lConstructThread = new Thread(pThreadGroup, doConstruct);
        }
        else
        {
            lConstructThread = new Thread(doConstruct);
        }
        threadVar = new ThreadVar(lConstructThread);
    }


    /**
     * Does nothing once the thread is cleared. A second call while it is still running makes
     * Thread.start throw IllegalThreadStateException.
     */
    public void start()
    {
        Thread lThread = threadVar.getThread();

        if ( lThread != null )
        {
            lThread.start();
        }
    }
}
