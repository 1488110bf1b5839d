/*
 * Abstract base for a task that subclasses start and stop, carrying a progress number and a status
 * message. Subclasses update them, and callers read them through the getters or the public fields
 * directly.
 */
package com.zenrano.xcommon.thread;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CTraceUtils;

public abstract class CThread
    implements IConstants
{
    public int                                      progressValue;
    public String                                   message;

    
    /**
     * Starts with progress 0 and an empty message, so getMessage does not return null before the
     * first update.
     */
    public CThread()
    {
        CTraceUtils.trace((short)3, (short)3, true, "#thread        #  ", "constructing thread...");
        progressValue                   = 0;
        message                         = "";    
    }
    
    public abstract void start();
    public abstract void stop();
    
    public int getProgressValue()
    {
        return progressValue;
    }

    
    /**
     * Stored as given, with no range check.
     */
    public void setProgressValue(int pProgressValue)
    {
        progressValue = pProgressValue;
    }

    
    public void setMessage(String pMessage)
    {
        message         = pMessage;
    }

    
    public String getMessage()
    {
        return message;
    }
}
