package com.zenrano.xcommon.thread;

/**
 * Helpers for the thread state codes of IConstantsThread.
 */
public class CThreadUtils
    implements IConstantsThread
{
    /**
     * Returns the readable name of a thread state code, e.g. "running" for THREAD_STATE_RUNNING.
     * An unknown code is returned as "unknown (code)".
     */
    public static String stateToString(short pState)
    {
        // Each state code must be a distinct constant, since they are all case labels of one
        // switch.
        switch (pState)
        {
            case THREAD_STATE_INITIALIZED:
                return "initialized";
            case THREAD_STATE_RUNNING:
                return "running";
            case THREAD_STATE_PAUSED:
                return "paused";
            case THREAD_STATE_TERMINATED:
                return "terminated";
            case THREAD_STATE_ARMED:
                return "armed";
            case THREAD_STATE_TERMINATE_REQUEST:
                return "terminate request";
            case THREAD_STATE_TERMINATING:
                return "terminating";
            default:
                // An unknown code keeps its number, e.g. "unknown (42)", so the raw value stays
                // visible.
                return "unknown (" + pState + ")";
        }
    }
}
