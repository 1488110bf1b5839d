/*
 * Holds a named thread state code from IConstantsThread. Each read and write is traced with the
 * name and the text CThreadUtils gives for the code. toString returns only that state text, not
 * the name.
 */
package com.zenrano.xcommon.thread;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CThreadState
    implements IConstants, IConstantsThread
{
    private short           state;
    private final String    name;


    public CThreadState(String pName, short pThreadState)
    {
        state           = pThreadState;
        name            = pName;
    }


    /**
     * Any short is accepted, and no order of state transitions is enforced here.
     */
    public void setState(short pState)
    {
        CTraceUtils.trace((short)3, (short)3, true, "[monitor       ]  ", "setting state of " + name + " to " + CThreadUtils.stateToString(pState) + "...");
        state = pState;
    }


    public short getState()
    {
        CTraceUtils.trace((short)4, (short)3, true, "[monitor       ]  ", "getting state of " + name + ": " + CThreadUtils.stateToString(state) + "...");
        return state;
    }
    

    @Override
    public String toString()
    {
        return CThreadUtils.stateToString(state);
    }
}
