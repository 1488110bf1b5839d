package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

/**
 * Keeps the tests an import is adding testcases to. Each rank is read from the database (the
 * highest testcase index of the test plus one), so testcases inserted meanwhile are counted; the
 * test stays held until unlockTest releases it.
 */
public class TestLocker implements ImportTask
{
    private static final Vector lockedTests = new Vector();

    /**
     * @return the rank for the next testcase of the test, or -1 if it can't be read.
     */
    public static synchronized int nextTestcaseRank(String testId)
    {
        if (!lockedTests.contains(testId)) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "locking test " + testId + "...");
            lockedTests.add(testId);
        }
        String index = ServiceLocator.getReader().getNextTestcaseIndex(testId);
        try {
            return Integer.parseInt(index.trim());
        } catch (Exception e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "couldn't read the next testcase index of test " + testId + ": " + index);
            return -1;
        }
    }

    /**
     * Releases the test once the import has moved on to another one.
     */
    public static synchronized void unlockTest(String testId)
    {
        if (lockedTests.remove(testId)) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "unlocking test " + testId);
        }
    }
}
