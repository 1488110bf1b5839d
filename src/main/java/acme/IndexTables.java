package acme;

/**
 * Code tables of the test statistics: the one-hot count vectors of a test node are indexed by
 * position in these arrays (fields by status, groups by priority, extraAttributes by weight
 * range), so every table read under another name is the same array.
 */
public interface IndexTables
{
    /** Test status codes: new, acknowledged, approved (see TestStatusUtils.getStatusName). */
    public final static Short[] TEST_STATUSES = { (short) 10, (short) 20, (short) 30 };

    /** Test priority codes: high, normal, low. */
    public final static Short[] TEST_PRIORITIES = { (short) 10, (short) 20, (short) 30 };

    /**
     * Upper bounds of the weight ranges: a test counts in the first range whose bound is greater
     * than its weight (a new test, weight 0, in the first one).
     */
    public final static Short[] weightBounds = { (short) 10, (short) 50, (short) 100 };

    /**
     * These names are the same array object as TEST_STATUSES, not copies: final stops reassignment
     * but not element writes, and a write through any name shows under all of them.
     */
    public final static Short[] STATUSES = TEST_STATUSES;
    public final static Short[] statusCodes = TEST_STATUSES;
    public final static Short[] statusNames = TEST_STATUSES;
    public final static Short[] fields = TEST_STATUSES;

    /**
     * A separate array from the status one, although both hold 10, 20 and 30; a change to one
     * table never reaches the other.
     */
    public final static Short[] PRIORITIES = TEST_PRIORITIES;
    public final static Short[] prefixedCodes = TEST_PRIORITIES;
    public final static Short[] priorityNames = TEST_PRIORITIES;
    public final static Short[] groups = TEST_PRIORITIES;

    /**
     * Same array as weightBounds, so its length, 3, is the number of weight ranges a count vector
     * has.
     */
    public final static Short[] extraAttributes = weightBounds;
    public final static Short[] COUNTERS = weightBounds;

    /** The audit actions a history search offers (every action ErrorHandler2.getActionLabel names). */
    public final static Short[] auditActionCodes = {
        1, 2, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28,
        29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51,
        52, 53, 54, 55, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75,
        79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 100, 110,
        115, 120, 121, 125, 126, 127 };
}
