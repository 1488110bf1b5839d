package acme;

/**
 * The insert calls of the write engine that take a sequence name or a pair of CLOB values
 * (the statement forms a database script needs beyond a plain insert).
 */
public interface SqlScriptRunner
{
    /**
     * Runs the insert, then reads the current value of the given sequence (Oracle) and returns
     * it; a negative value on failure.
     */
    public int executeInsertReturningSequence(short functionType, String query, String sequenceName, boolean displayBusyStudio);

    /**
     * Runs the insert with its two CLOB values (common and specific parts); returns the value of
     * the returning column, a negative value on failure.
     */
    public int executeInsertWithClobPair(short functionType, String query, String returningValue, String clobValueCommon, String clobValueSpecific);
}
