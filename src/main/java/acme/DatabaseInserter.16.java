package acme;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.Vector;

import oracle.jdbc.OracleCallableStatement;

/**
 * the object able to execute commands against the database and get
 * the result back
 */
public class DatabaseInserter  implements ImportTask, AttachmentSql {


    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, boolean bUseProgramBar, String sClob1, String sClob2) {
        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(true);

        int result = 0;
        Connection squalConnection = null;
        OracleCallableStatement st = null;

        try {
            squalConnection = AppSettings.connectionFactory.getConnection();

            switch (iInsertType) {
                case 1:
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");

                    // replace the first DEFAULT value with NULL
                    sBaseQuery2 = sBaseQuery2.replaceFirst("\\x28DEFAULT", "(NULL");

                    if (sAutoIncrementColumn != null) {
                        // The query is wrapped in an anonymous PL/SQL block so that RETURNING ...
                        // INTO can hand back the generated key. With two CLOB binds the RETURNING
                        // "?" is the third parameter; the index must stay one past the CLOB count.
                        sBaseQuery2 = "BEGIN " + sBaseQuery2 + " RETURNING " + sAutoIncrementColumn + " INTO ?; END;";
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        // register the output parameter
                        st.registerOutParameter(3, java.sql.Types.NUMERIC);

                        // set the input parameters
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));

                        st.execute();
                        // The generated key is read as an int; a NUMERIC value beyond the int
                        // range will not fit.
                        result = st.getInt(3);
                    } else {
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        // executeUpdate(String) runs the text directly and not the prepared call
                        // with its bound CLOBs; the row count is thrown away and 123456 is
                        // returned as a flag that means the insert went through without a key.
                        st.executeUpdate(sBaseQuery2);

                        // 123456 only says "no error, no key"; callers must not take it for an id
                        // or a row count.
                        result = 123456;
                    }
                    break;

                default:
                    break;
            }

            // The statement is closed here and again in finally; a close that fails on either pass
            // sets the result to -1 even when the insert itself worked.
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    AgentUtils.promptRestartOnSqlError();
                }

        } catch (SQLException s) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + s.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + sBaseQuery2);
            // A constraint violation is shown to the user as a missing object and does not prompt
            // a restart; every other SQL error prompts for a restart.
            if (s instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("warning.title.missing_object"), AppSettings.localization.getTerm("warning.content.object_does_not_exist"), 2);
            } else {
                s.printStackTrace();
                AgentUtils.promptRestartOnSqlError();
            }
        } catch (Exception e) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            AgentUtils.promptRestartOnSqlError();
        } finally {
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    AgentUtils.promptRestartOnSqlError();
                }
        }

        // The connection is freed after the finally block, so it is freed on both the success and
        // the error paths; it may be null when getConnection failed.
        AppSettings.connectionFactory.freeConnection(squalConnection);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);

        // The progress display is hidden only when this call showed it, so nested callers that
        // pass false keep their own display.
        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(false);

        return result;
    }

    /**
     * This form always shows the progress display; the key, when one is returned, comes back
     * through parameter 4.
     */
    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, String sClob1, String sClob2, String sClob3) {
        return this.executeFunctionInsert(iInsertType, sBaseQuery2, sAutoIncrementColumn, true, sClob1, sClob2, sClob3);
    }

    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, boolean bUseProgramBar, String sClob1, String sClob2, String sClob3) {
        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(true);

        int result = 0;
        Connection squalConnection = null;
        OracleCallableStatement st = null;

        try {
            squalConnection = AppSettings.connectionFactory.getConnection();

            switch (iInsertType) {
                case 1:
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");

                    // replace the first DEFAULT value with NULL
                    sBaseQuery2 = sBaseQuery2.replaceFirst("\\x28DEFAULT", "(NULL");

                    if (sAutoIncrementColumn != null) {
                        sBaseQuery2 = "BEGIN " + sBaseQuery2 + " RETURNING " + sAutoIncrementColumn + " INTO ?; END;";
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        // register the output parameter
                        st.registerOutParameter(4, java.sql.Types.NUMERIC);

                        // set the input parameters
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        st.setClob(3, SqlQueryBuilder.createClob(squalConnection, sClob3));

                        st.execute();
                        result = st.getInt(4);
                    } else {
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        st.setClob(3, SqlQueryBuilder.createClob(squalConnection, sClob3));
                        st.executeUpdate(sBaseQuery2);

                        result = 123456;
                    }
                    break;

                default:
                    break;
            }

            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    AgentUtils.promptRestartOnSqlError();
                }

        } catch (SQLException s) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + s.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + sBaseQuery2);
            if (s instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("warning.title.missing_object"), AppSettings.localization.getTerm("warning.content.object_does_not_exist"), 2);
            } else {
                s.printStackTrace();
                AgentUtils.promptRestartOnSqlError();
            }
        } catch (Exception e) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            AgentUtils.promptRestartOnSqlError();
        } finally {
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    AgentUtils.promptRestartOnSqlError();
                }
        }

        AppSettings.connectionFactory.freeConnection(squalConnection);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);

        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(false);

        return result;
    }

    /**
     * This form always shows the progress display; the key, when one is returned, comes back
     * through parameter 5.
     */
    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, String sClob1, String sClob2, String sClob3, String sClob4) {
        return this.executeFunctionInsert(iInsertType, sBaseQuery2, sAutoIncrementColumn, true, sClob1, sClob2, sClob3, sClob4);
    }

    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, boolean bUseProgramBar, String sClob1, String sClob2, String sClob3, String sClob4) {
        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(true);

        int result = 0;
        Connection squalConnection = null;
        OracleCallableStatement st = null;

        try {
            squalConnection = AppSettings.connectionFactory.getConnection();

            switch (iInsertType) {
                case 1:
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");

                    // replace the first DEFAULT value with NULL
                    sBaseQuery2 = sBaseQuery2.replaceFirst("\\x28DEFAULT", "(NULL");

                    if (sAutoIncrementColumn != null) {
                        sBaseQuery2 = "BEGIN " + sBaseQuery2 + " RETURNING " + sAutoIncrementColumn + " INTO ?; END;";
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        // register the output parameter
                        st.registerOutParameter(5, java.sql.Types.NUMERIC);

                        // set the input parameters
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        st.setClob(3, SqlQueryBuilder.createClob(squalConnection, sClob3));
                        st.setClob(4, SqlQueryBuilder.createClob(squalConnection, sClob4));

                        st.execute();
                        result = st.getInt(5);
                    } else {
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        st.setClob(3, SqlQueryBuilder.createClob(squalConnection, sClob3));
                        st.setClob(4, SqlQueryBuilder.createClob(squalConnection, sClob4));
                        st.executeUpdate(sBaseQuery2);

                        result = 123456;
                    }
                    break;

                default:
                    break;
            }

            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    AgentUtils.promptRestartOnSqlError();
                }

        } catch (SQLException s) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + s.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + sBaseQuery2);
            if (s instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("warning.title.missing_object"), AppSettings.localization.getTerm("warning.content.object_does_not_exist"), 2);
            } else {
                s.printStackTrace();
                AgentUtils.promptRestartOnSqlError();
            }
        } catch (Exception e) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            AgentUtils.promptRestartOnSqlError();
        } finally {
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    AgentUtils.promptRestartOnSqlError();
                }
        }

        AppSettings.connectionFactory.freeConnection(squalConnection);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);

        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(false);

        return result;
    }

    /**
     * Builds the schema from create_96.sql and then fills it from init_96.sql, using the script
     * folder chosen by the active tab. Returns 0 on success and -1 when a script is missing or
     * empty or an SQL step fails; statements that already ran are not undone.
     */
    public int initDatabase() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "initializing database...");

        String scriptLanguage = "mysql";

        // Tab 2 is Oracle, 3 is MSSQL and 4 is MariaDB; any other index falls back to MySQL.
        if (AppSettings.activeTabIndex == 2) {
            scriptLanguage = "oracle";
        } else if (AppSettings.activeTabIndex == 3) {
            scriptLanguage = "mssql";
        } else if (AppSettings.activeTabIndex == 4) {
            scriptLanguage = "mariadb";
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "scripts relative path: " + scriptLanguage);

        File sqlChainForCreation;
        String sqlChainForCreationString;

        // create
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "current location: " + (new File(".")).getAbsolutePath());

        // In trial mode the scripts are read from the server URL and not from disk; a fetch
        // failure other than a malformed URL shows up only as a null string below.
        if (AppSettings.isTrialMode) {
            try {
                sqlChainForCreationString = CFileUtils.remoteFileToString((new URL(AppSettings.serverUrl, "xstudio/db_scripts/" + scriptLanguage + "/create_96.sql")));
            } catch (MalformedURLException ignored) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/db_scripts/" + scriptLanguage + "/create_96.sql not found (Exception) !!!");
                return -1;   // something is wrong
            }
        } else {
            // Three folders are tried in order, and the first one that exists wins; the last one
            // is checked again just below, so a miss anywhere ends with -1.
            sqlChainForCreation = new File("webapps/zenrano/xstudio/db_scripts/" + scriptLanguage + "/create_96.sql");

            if (!sqlChainForCreation.exists()) {
                sqlChainForCreation = new File("db_scripts/" + scriptLanguage + "/create_96.sql");
                if (!sqlChainForCreation.exists())
                    sqlChainForCreation = new File("sql_scripts/xstudio/" + scriptLanguage + "/create_96.sql");
            }


            if (!sqlChainForCreation.exists()) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "create_96.sql not found !!!");
                return -1;   // something is wrong
            }

            sqlChainForCreationString = CFileUtils.FileToString(sqlChainForCreation);
        }

        if (sqlChainForCreationString == null) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "create_96.sql empty !!!");
            return -1;
        }

        Vector<String> sqlResultCreation = new Vector<>();
        // Splitting on every ";" also splits semicolons that sit inside string literals or
        // comments; the script must keep them only where the block handling below puts the pieces
        // back together.
        String[] xmlCreation = sqlChainForCreationString.split(";");

        // init
        File sqlChainForInit;
        String sqlChainForInitString;

        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "current location: " + (new File(".")).getAbsolutePath());

        if (AppSettings.isTrialMode) {
            try {
                sqlChainForInitString = CFileUtils.remoteFileToString((new URL(AppSettings.serverUrl, "xstudio/db_scripts/" + scriptLanguage + "/init_96.sql")));
            } catch (MalformedURLException ignored) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/db_scripts/" + scriptLanguage + "/init_96.sql not found (Exception) !!!");
                return -1;   // something is wrong
            }
        } else {
            sqlChainForInit = new File("webapps/zenrano/xstudio/db_scripts/" + scriptLanguage + "/init_96.sql");
            if (!sqlChainForInit.exists()) {
                sqlChainForInit = new File("db_scripts/" + scriptLanguage + "/init_96.sql");
                if (!sqlChainForInit.exists())
                    sqlChainForInit = new File("sql_scripts/xstudio/" + scriptLanguage + "/init_96.sql");
            }

            if (!sqlChainForInit.exists()) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "init_96.sql not found !!!");
                return -1;   // something is wrong
            }

            sqlChainForInitString = CFileUtils.FileToString(sqlChainForInit);
        }

        if (sqlChainForInitString == null) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "init_96.sql empty !!!");
            return -1;
        }

        String[] xmlInit = sqlChainForInitString.split(";");

        int result = 0;
        Connection squalConnection = null;
        Statement st = null;

        boolean mustUseStoredProcedureSyntax = false;
        StringBuffer sbStoredProcedureChunk = null;


        // get the commands from the file
        try {
            boolean sendItem;
            String current;

            // create
            for (int i = 0; i < xmlCreation.length; i++) {
                sendItem = true;

                current = xmlCreation[i].trim();

                // Only a chunk whose trimmed text starts with "--" is skipped, and the whole chunk
                // goes with it, including any statement that follows the comment line before the
                // next ";".
                if (!current.startsWith("--")) {
                    if (current.startsWith("PROMPT")) {
                        int index = current.indexOf("...");

                        // When "..." is absent, indexOf gives -1 and the substring starts at 2,
                        // dropping "PR"; an index of 0 also keeps almost the whole chunk, which is
                        // why both cases are reported.
                        current = current.substring(index + 3);
                        if (index <= 0)
                            System.err.println(" >>>>>> individual invalid query after truncate: " + current);
                    } else if (current.startsWith("CREATE OR REPLACE TRIGGER")) {
                        mustUseStoredProcedureSyntax = true;
                        sbStoredProcedureChunk = new StringBuffer();
                        sbStoredProcedureChunk.append(current + ";");
                        sendItem = false;
                    } else if (mustUseStoredProcedureSyntax && !current.startsWith("/")) {
                        sbStoredProcedureChunk.append(current + ";");
                        sendItem = false;
                    } else if (mustUseStoredProcedureSyntax && current.startsWith("/")) {
                        mustUseStoredProcedureSyntax = false;

                        // send the collected block, then handle the "/" line again
                        current = sbStoredProcedureChunk.toString();
                        // Step back one index so the closing "/" chunk is read again on the next
                        // pass, where it falls to the lone "/" branch and is dropped; the
                        // collected block is sent on this pass with the trailing ";" that each
                        // append adds.
                        i--;
                    } else if (!mustUseStoredProcedureSyntax && current.equals("/")) {
                        sendItem = false;
                    } else if (!mustUseStoredProcedureSyntax && current.startsWith("/")) {
                        // A chunk that starts with "/" but has more after it, such as "/\nCREATE
                        // ...", opens a new block; the text after the slash becomes its first
                        // piece, and every following chunk is held back until the next "/" chunk.
                        mustUseStoredProcedureSyntax = true;
                        sbStoredProcedureChunk = new StringBuffer();

                        sbStoredProcedureChunk.append(current.substring(1).trim() + ";");
                        sendItem = false;
                    }

                    // Chunks that are empty after trimming are dropped, which covers the empty
                    // tail after the final ";".
                    if (sendItem && current.length() > 0)
                        sqlResultCreation.add(current);
                }
            }


            // init
            Vector<String> sqlResultInit = new Vector<>();
            // The last chunk after the final ";" is skipped here, unlike the create loop; any
            // statement after the last semicolon of the init script is never run.
            for (int i = 0; i < xmlInit.length - 1; i++) {
                sendItem = true;

                current = xmlInit[i].trim();

                if (!current.startsWith("--")) {
                    if (current.startsWith("PROMPT")) {
                        int index = current.indexOf("...");

                        current = current.substring(index + 3);
                        if (index <= 0)
                            System.err.println(" >>>>>> individual invalid query after truncate: " + current);
                    }

                    if (sendItem && current.length() > 0)
                        sqlResultInit.add(current);
                }
            }


            squalConnection = AppSettings.connectionFactory.getConnection();

            // Each statement is executed and committed as the connection's settings decide;
            // stopping partway leaves a half-built schema, because nothing here rolls back.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "DO NOT INTERRUPT THIS TASK !!!");

            DatabaseSetup.setStudioVisible(true);
            // create
            for (String sResult : sqlResultCreation) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "> create: ");
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", sResult);

                // A new statement is opened and closed for each command; when an exception is
                // thrown, the open one is closed by finally.
                st = squalConnection.createStatement();
                st.executeUpdate(sResult);
                st.close();
            }

            // init
            for (String sResult : sqlResultInit) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "> init: ");
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", sResult);

                st = squalConnection.createStatement();
                st.executeUpdate(sResult);
                st.close();
            }

            DatabaseSetup.setStudioVisible(false);


            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    AgentUtils.promptRestartOnSqlError();
                }

        } catch (SQLException s) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + s.getMessage());
            if (s instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("warning.title.missing_object"), AppSettings.localization.getTerm("warning.content.object_does_not_exist"), 2);
            } else {
                s.printStackTrace();
                AgentUtils.promptRestartOnSqlError();
            }
        } catch (Exception e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            AgentUtils.promptRestartOnSqlError();
        } finally {
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    AgentUtils.promptRestartOnSqlError();
                }
        }

        AppSettings.connectionFactory.freeConnection(squalConnection);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);


        // The progress display is hidden again here because the one inside the try is skipped when
        // an exception is thrown.
        DatabaseSetup.setStudioVisible(false);

        return result;
    }

}
