/*
 * Runs SQL text on a connection borrowed from AppContext.connectionFactory and returns either an
 * int (an update count or a newly generated key) or Vectors of column strings. Each method follows
 * the same steps: show the studio indicator, get a connection, create a statement, act on a
 * function code, close the result set and statement, free the connection, hide the indicator.
 * Errors are logged and swallowed; the int method then returns -1 and the Vector methods return
 * null. For inserts, AppContext.activeTabIndex picks how the generated key is read back.
 */
package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import oracle.jdbc.OracleCallableStatement;

public class SqlQueryEngine implements ImportTask, IConstantsResults {

    /**
     * Codes 1, 3 and 4 return the row count from executeUpdate, code 2 inserts and returns the new
     * key, and any other code runs nothing and returns 0.
     */
    public int executeUpdate(short functionType, String query, String returningField) {
        DatabaseSetup.setStudioVisible(true);
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        int result = 0;
        try {
            connection = AppContext.connectionFactory.getConnection();

            statement = connection.createStatement();
            switch (functionType) {
                case 1: {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_CREATE...");
                    result = statement.executeUpdate(query);
                    break;
                }
                case 2: {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");

                    // Tab 2 goes through an Oracle PL/SQL block, tab 3 through SCOPE_IDENTITY and
                    // tabs 1 and 4 through LAST_INSERT_ID; for any other tab no statement runs and
                    // result stays 0.
                    if (AppContext.activeTabIndex == 2) {
                        // use NULL instead of DEFAULT and read the generated key through RETURNING ... INTO
                        query = query.replaceFirst("\\x28DEFAULT", "(NULL");

                        if (returningField != null) {
                            // With returningField "id" the text becomes "BEGIN INSERT ...
                            // RETURNING id INTO ?; END;", whose single placeholder is out
                            // parameter 1.
                            query = "BEGIN " + query + " RETURNING " + returningField + " INTO ?; END;";
                            // The cast needs the pool to hand out Oracle connections; any other
                            // driver throws ClassCastException, which the general catch turns into
                            // -1.
                            OracleCallableStatement cstmt = (OracleCallableStatement) connection.prepareCall(query);
                            try {
                                cstmt.registerOutParameter(1, Types.NUMERIC);
                                cstmt.execute();
                                result = cstmt.getInt(1);
                            } finally {
                                // Closed in its own finally because the outer finally only closes
                                // statement and rs.
                                cstmt.close();
                            }
                        } else {
                            // The statement is replaced before use; the newer one is the one the
                            // outer finally closes.
                            statement.close();
                            statement = connection.createStatement();
                            result = statement.executeUpdate(query);
                            // no generated key available, a fixed value is returned
                            result = 123456;
                        }
                    } else if (AppContext.activeTabIndex == 3) {
                        statement.close();
                        statement = connection.createStatement();
                        // When no row was inserted, break leaves the switch with result still 0,
                        // so 0 means nothing inserted here.
                        if (statement.executeUpdate(query) < 1) {
                            break;
                        }

                        // Runs on the same statement right after the insert, so SCOPE_IDENTITY
                        // reads the identity made in that scope on this connection.
                        rs = statement.executeQuery("SELECT SCOPE_IDENTITY();");
                        if (rs.next()) {
                            result = rs.getInt(1);
                        }
                    } else if ((AppContext.activeTabIndex == 1)
                            || (AppContext.activeTabIndex == 4)) {
                        statement.close();
                        statement = connection.createStatement();
                        if (statement.executeUpdate(query) < 1) {
                            break;
                        }

                        // LAST_INSERT_ID is read per connection, so it must run on the same
                        // connection as the insert, before it is freed.
                        rs = statement.executeQuery("SELECT LAST_INSERT_ID();");
                        if (rs.next()) {
                            result = rs.getInt(1);
                        }
                    }
                    break;
                }
                case 3: {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_UPDATE...");
                    result = statement.executeUpdate(query);
                    break;
                }
                case 4: {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_DELETE...");
                    result = statement.executeUpdate(query);
                    break;
                }
                default:
                    break;
            }
        } catch (SQLException e) {
            // A SQLException logs both its message and the query text; any other exception,
            // including failing to get a connection, is logged as a lost connection.
            result = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
            e.printStackTrace();
        } catch (Exception e) {
            result = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
        } finally {
            // A failure to close the result set or statement sets result to -1 even after a
            // successful insert or update.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                }
            }
        }
        // Runs after the finally block, so it is also reached when getConnection failed and
        // connection is still null.
        AppContext.connectionFactory.freeConnection(connection);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);
        // Matches the setStudioVisible(true) call at the start of the method.
        DatabaseSetup.setStudioVisible(false);
        return result;
    }

    /**
     * Only code 11 reads rows; each row becomes a Vector of column strings, and any other code
     * returns an empty Vector.
     */
    public Vector queryRows(short functionType, String query) {
        DatabaseSetup.setStudioVisible(true);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query " + query);
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        Vector result = new Vector();
        try {
            connection = AppContext.connectionFactory.getConnection();

            statement = connection.createStatement();
            switch (functionType) {
                case 11: {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GET_N_ARGS...");

                    rs = statement.executeQuery(query);

                    while (rs.next()) {
                        Vector row = new Vector();
                        // JDBC columns start at 1; the index then grows by one for each value
                        // read.
                        int i = 1;
                        // read columns until getString fails past the last one
                        try {
                            for (;;) {
                                // For a three-column result, getString(1) to getString(3) succeed,
                                // getString(4) throws, and the row is added with three entries; a
                                // SQLException on an earlier column also ends the row there.
                                row.add(rs.getString(i++));
                            }
                        } catch (SQLException e) {
                            result.add(row);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (SQLException e) {
            // Null reports an error, while an empty Vector means no rows or an unknown function
            // code, so callers must test for both.
            result = null;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
            e.printStackTrace();
        } catch (Exception e) {
            result = null;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    // A close failure discards rows already read and returns null.
                    result = null;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    result = null;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                }
            }
        }
        AppContext.connectionFactory.freeConnection(connection);
        // Concatenating the Vector writes every row's values into the trace line.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);
        DatabaseSetup.setStudioVisible(false);
        return result;
    }

    /**
     * Only code 10 reads data, adding the first column of each row in result-set order; any other
     * code returns an empty Vector.
     */
    public Vector queryColumn(short functionType, String query) {
        DatabaseSetup.setStudioVisible(true);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query " + query);
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        Vector result = new Vector();
        try {
            connection = AppContext.connectionFactory.getConnection();

            statement = connection.createStatement();
            switch (functionType) {
                case 10: {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GET_1_ARG...");
                    rs = statement.executeQuery(query);
                    while (rs.next()) {
                        // For a SQL NULL, getString returns null, so the Vector can hold null
                        // entries.
                        result.add(rs.getString(1));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (SQLException e) {
            // As in queryRows, null means failure and an empty Vector means no rows or an unknown
            // code.
            result = null;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
            e.printStackTrace();
        } catch (Exception e) {
            result = null;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    // A failure to close the result set or statement also turns a full result into
                    // null.
                    result = null;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    result = null;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                }
            }
        }
        AppContext.connectionFactory.freeConnection(connection);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);
        DatabaseSetup.setStudioVisible(false);
        return result;
    }
}
