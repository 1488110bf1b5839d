/*
 * checks that CTraceUtils.trace writes its prefixed message to standard output only when the
 * message level is within the current level, with a millisecond timestamp in front when asked;
 * traced swaps System.out for a buffer around one call and restores it afterwards, so each
 * assertion sees only that call's output.
 */
package com.zenrano.xcommon.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CTraceUtilsTest
{
    private static String traced(short pLevel, short pCurrentLevel, boolean pDisplayDate)
    {
        PrintStream lOut = System.out;
        ByteArrayOutputStream lBuffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(lBuffer, true));
        try {
            CTraceUtils.trace(pLevel, pCurrentLevel, pDisplayDate, "[test          ]  ", "hello");
        }
        finally {
            // restoring in finally keeps later output on the real console even if trace throws.
            System.setOut(lOut);
        }
        // trim drops the trailing line separator, so a suppressed trace compares equal to "".
        return lBuffer.toString().trim();
    }

    @Test
    public void traceIsPrintedOnlyWithinTheCurrentLevel()
    {
        assertEquals("[test          ]  hello", traced((short) 3, (short) 3, false));
        // a lower level passes: level 1 prints under current level 4, while current level 0 prints
        // nothing at all.
        assertEquals("[test          ]  hello", traced((short) 1, (short) 4, false));
        assertEquals("", traced((short) 4, (short) 3, false));
        assertEquals("", traced((short) 1, (short) 0, true));
    }

    @Test
    public void dateIsPrintedInFrontWhenAsked()
    {
        assertTrue(traced((short) 2, (short) 2, true).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} \\[test          \\]  hello"));
    }
}
