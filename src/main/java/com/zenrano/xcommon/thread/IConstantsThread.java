/*
 * Short codes for thread lifecycle states held by CThreadState. Steady lifecycle states use 1 to
 * 5, and the request to terminate and the termination in progress use 10 and 11.
 */
package com.zenrano.xcommon.thread;

public interface IConstantsThread
{
    public static final short THREAD_STATE_INITIALIZED          =  1;
    public static final short THREAD_STATE_RUNNING              =  2;
    public static final short THREAD_STATE_PAUSED               =  3;
    public static final short THREAD_STATE_TERMINATED           =  4;
    public static final short THREAD_STATE_ARMED                =  5;

    /**
     * Kept in a separate range from the lifecycle codes above.
     */
    public static final short THREAD_STATE_TERMINATE_REQUEST    = 10;
    public static final short THREAD_STATE_TERMINATING          = 11;

}
