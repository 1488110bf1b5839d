package com.zenrano.xcommon.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Traces of all the programs (client, agent, launchers, REST server).
 * A trace is printed on the standard output when its level is within the current trace level
 * of the caller (1: errors, 2: warnings, 3: information, 4: details), as
 * "[date] [tag           ]  message". The agent redirects the standard output to its traces
 * file (CLauncher), so the traces follow it.
 */
public class CTraceUtils
{
    // date printed in front of the traces that ask for it
    private static final String TRACE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Prints a trace if its level is within the current trace level.
     *
     * @param pLevel        level of this trace (1: error, 2: warning, 3: information, 4: details)
     * @param pCurrentLevel current trace level of the caller
     * @param pDisplayDate  true to print the date and time in front of the trace (the cell renderers
     *                      and the connection pool, which trace very often, pass false)
     * @param pTag          tag of the caller, e.g. "[main          ]  "
     * @param pMessage      message
     */
    public static void trace(short pLevel, short pCurrentLevel, boolean pDisplayDate, String pTag, String pMessage)
    {
        // A higher level means more detail. With a current level of 3, levels 1 to 3 print and
        // level 4 is dropped.
        if (pLevel > pCurrentLevel) {
            return;
        }

        StringBuilder lStrTrace = new StringBuilder();
        if (pDisplayDate) {
            // A new SimpleDateFormat per call, because one shared instance is not safe for
            // concurrent traces.
            lStrTrace.append(new SimpleDateFormat(TRACE_DATE_FORMAT).format(new Date())).append(" ");
        }
        // A null tag prints nothing; a null message prints "null".
        lStrTrace.append(pTag == null ? "" : pTag);
        lStrTrace.append(pMessage);

        System.out.println(lStrTrace.toString());
    }

    /**
     * Flushes the traces written so far (e.g. before a long operation, so the traces file is up
     * to date).
     *
     * @param pLevel level of the flush request, as the trace calls; the traces are flushed whatever it is
     */
    public static void flush(short pLevel)
    {
        // Both streams are flushed whatever pLevel is.
        System.out.flush();
        System.err.flush();
    }
}
