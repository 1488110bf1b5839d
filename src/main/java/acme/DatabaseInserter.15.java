package acme;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.jdbc.OracleCallableStatement;

public class DatabaseInserter implements BugTrackerConnector, SqlScriptRunner {

    public int removeAndInsertTestStatements(Vector vecStatementIds, String testId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting statements " + vecStatementIds + " to test " + testId + "...");
        if (DatabaseDeleter.getInstance().deleteTestStatements(testId) == -1) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete statements...");
            return -1;
        }
        return insertTestStatements(vecStatementIds, testId);
    }

    public int insertTestStatements(Vector vecStatementIds, String testId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting statements " + vecStatementIds + " in test " + testId + "...");
        
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 2
                || AppContext.activeTabIndex == 3 || AppContext.activeTabIndex == 4) {
            return executeInsertTestStatements(vecStatementIds, testId);
        }
        
        return -1;
    }

    private int executeInsertTestStatements(Vector vecStatementIds, String testId) {
        BusyIndicator.setStudioVisible(true);
        int returnValue = 0;
        Connection conn = null;
        PreparedStatement stInsertQuery = null;
        try {
            conn = AppContext.connectionFactory.getConnection();
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERTMULTIPLE...");
            stInsertQuery = conn.prepareStatement("INSERT INTO table_test_statement (test_id, statement_id) VALUES (?, ?)");
            for (int i = 0; i < vecStatementIds.size(); i++) {
                stInsertQuery.setString(1, testId);
                stInsertQuery.setObject(2, vecStatementIds.get(i));
                returnValue += stInsertQuery.executeUpdate();
            }
        } catch (SQLException ex) {
            String msg = ex.getMessage() == null ? "" : ex.getMessage().trim();
            if (msg.length() == 0) {
                msg = ex.toString();
            }
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + msg);
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Statements: " + vecStatementIds + ", test: " + testId);
            if (ex instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, 
                                    AppContext.localization.getTerm("warning.title.missing_object"), 
                                    AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                    JOptionPane.WARNING_MESSAGE);
            } else {
                ex.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception ex) {
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        AppContext.connectionFactory.freeConnection(conn);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        BusyIndicator.setStudioVisible(false);
        return returnValue;
    }

    public int executeInsert(short functionType, String query, String returningValue) {
        return executeInsertUnlogged(functionType, query, returningValue, true);
    }

    public int executeInsertUnlogged(short functionType, String query, String returningValue, boolean displayBusyStudio) {
        return executeInsertCore(functionType, query, returningValue, displayBusyStudio, false);
    }

    
    
    public int executeInsertCore(short functionType, String query, String returningValue, boolean displayBusyStudio, boolean ignoreSqlException) {

        /**
         * if SQL Insert
         *     returning value == null: returns 123 (dummy id of inserted element)
         *     if no error and returning value == columnName: returns the id of the inserted value (using "SELECT LAST_INSERT_ID();" or "SELECT SCOPE_IDENTITY();")
         * 
         * if PLSQL function
         *     returning value == null: returns 123456 (temporary id of inserted element)
         *     if no error and returning value != null: returns the id of the inserted value in column $returning value (using "RETURNING" statement)
         */
        
        if (displayBusyStudio) {
            BusyIndicator.setStudioVisible(true);
        }
        
        int returnValue = 0;
        
        Connection conn = null;
        Statement stInsertQuery = null;
        OracleCallableStatement stFunctionInsert = null;
        ResultSet rs = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            switch (functionType) {
                case 1:
                    
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");
                    
                    if (AppContext.activeTabIndex == 2) {
                        
                        query = query.replaceFirst("\\x28DEFAULT", "(NULL");

                        // returning value provided
                        if (returningValue != null) {
                            query = "BEGIN " + query + " RETURNING " + returningValue + " INTO ?; END;";
                            stFunctionInsert = (OracleCallableStatement)conn.prepareCall(query);
                            stFunctionInsert.registerOutParameter(1, java.sql.Types.NUMERIC);
                            stFunctionInsert.execute();
                            returnValue = stFunctionInsert.getInt(1);

                        } // no returning value provided
                        else {
                            stInsertQuery = conn.createStatement();
                            stInsertQuery.executeUpdate(query);
                            returnValue = 123456;
                        }
                        
                    } else if(AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
                        stInsertQuery = conn.createStatement();
                        int inserted = stInsertQuery.executeUpdate(query);
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "inserted: " + inserted);
                        if (inserted < 1) {
                            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
                        } else {                        
                            if (returningValue == null) {
                                returnValue = 123;
                            } else {
                                rs = stInsertQuery.executeQuery("SELECT LAST_INSERT_ID();");
                                if (rs.next()) {
                                    returnValue = rs.getInt(1);
                                }
                            }  
                        }
                        
                    } else if (AppContext.activeTabIndex == 3) {
                        
                        query = query.replaceFirst("\\x28DEFAULT", "(NULL");
                        stInsertQuery = conn.createStatement();
                        if(stInsertQuery.executeUpdate(query) < 1) {
                            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
                        } else {
                            if(returningValue == null) {
                                returnValue = 123;
                            } else {
                                rs = stInsertQuery.executeQuery("SELECT SCOPE_IDENTITY();");
                                if (rs.next()) {
                                    returnValue = rs.getInt(1);
                                }
                            }
                        }
                    }

                    break;

            }
            
            // - - - close resultset
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
            // - - - close sqlquery
            if (stFunctionInsert != null) {
                try {
                    stFunctionInsert.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
            // - - - close sqlquery
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            returnValue = -1;
            if (returningValue == null && ignoreSqlException) {
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "Ignoring SQLException (probably a duplicate)...");
                returnValue = 123;
            } else {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException1: " + ex.getMessage());
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
                if (ex instanceof SQLIntegrityConstraintViolationException) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                    if (!ignoreSqlException) {
                        CUtils.showErrorMessage(AppContext.rootFrame, 
                                            AppContext.localization.getTerm("warning.title.missing_object"), 
                                            AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                            JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    System.out.println("- - - - printing stack trace...");
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            System.out.println("- - - finally() executeSQLQuery() 1");
            if (rs != null) {
                try {
                    System.out.println("- - - closing resultset...");
                    rs.close();
                } catch (SQLException ex) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException2: " + ex.getMessage());
                    AppContext.connectionFactory.getPool().releaseAllFreeConnections();
                }
            }
            System.out.println("- - - finally() executeSQLQuery() 2");
            
            if (stFunctionInsert != null) {
                try {
                    System.out.println("- - - closing connection 1...");
                    stFunctionInsert.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException3: " + lException.getMessage());
                    AppContext.connectionFactory.getPool().releaseAllFreeConnections();
                }
            }
            System.out.println("- - - finally() executeSQLQuery() 3");
            if (stInsertQuery != null) {
                try {
                    System.out.println("- - - closing connection 2...");
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException4: " + lException.getMessage());
                    AppContext.connectionFactory.getPool().releaseAllFreeConnections();
                }
            }
        }
        System.out.println("- - - cleanup() executeSQLQuery()");
        AppContext.connectionFactory.freeConnection(conn);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            BusyIndicator.setStudioVisible(false);
        }
        System.out.println("- - - executeSQLQuery() returning " + returnValue);
        return returnValue;
    }
    
    public int executeUpdateSql(String sqlquery, boolean displayBusyStudio, boolean ignoreSqlException) {
        if (displayBusyStudio) {
            BusyIndicator.setStudioVisible(true);
        }
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query " + sqlquery);
            
        int returnValue = 0;
        
        Connection conn = null;
        Statement stInsertQuery = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");

            if (AppContext.activeTabIndex == 2) {
                String query = sqlquery.replaceFirst("\\x28DEFAULT", "(NULL");
                stInsertQuery = conn.createStatement();
                stInsertQuery.executeUpdate(query);
                returnValue = 123456;
            } else if(AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
                stInsertQuery = conn.createStatement();
                int inserted = stInsertQuery.executeUpdate(sqlquery);
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "inserted: " + inserted);
                returnValue = inserted;
            } else if (AppContext.activeTabIndex == 3) {
                String query = sqlquery.replaceFirst("\\x28DEFAULT", "(NULL");
                stInsertQuery = conn.createStatement();
                int inserted = stInsertQuery.executeUpdate(query);
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "inserted: " + inserted);
                returnValue = inserted;
            }
            
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            returnValue = -1;
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "Ignoring SQLException (probably a duplicate)...");
            returnValue = 123;
            
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    AppContext.connectionFactory.getPool().releaseAllFreeConnections();
                }
            }
        }
        AppContext.connectionFactory.freeConnection(conn);
        
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            BusyIndicator.setStudioVisible(false);
        }
        
        return returnValue;
    }
    
    public int executeBatchUpdate(short functionType, Vector vecUpdates) {
        return executeBatchUpdateCore(functionType, vecUpdates, true);
    }
    
    /**
     * @return Number of updated rows, or -1 on error
     */
    public int executeBatchUpdateCore(short functionType, Vector vecUpdates, boolean displayBusyStudio) {
        if (displayBusyStudio) {
            
            BusyIndicator.setStudioVisible(true);
        }
        
        int returnValue = 0;
        
        Connection conn = null;
        Statement stInsertQuery = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            stInsertQuery = conn.createStatement();
            
            switch (functionType) {
                
                case 2:
                    
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERTMULTIPLE...");
                    
                    for (int i = 0; i < vecUpdates.size(); i++) {
                        String query = (String) vecUpdates.get(i);

                        int inserted = stInsertQuery.executeUpdate(query);

                        returnValue += inserted;
                    }
                    
                    break;
            }
            
            // - - - close sqlquery
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            String msg = ex.getMessage() == null ? "" : ex.getMessage().trim();
            if (msg.length() == 0) {
                msg = ex.toString();
            }
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + msg);
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + vecUpdates);
            if (ex instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, 
                                    AppContext.localization.getTerm("warning.title.missing_object"), 
                                    AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                    JOptionPane.WARNING_MESSAGE);
            } else {
                ex.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        
        AppContext.connectionFactory.freeConnection(conn);
            
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            BusyIndicator.setStudioVisible(false);
        }
        
        return returnValue;
    }

    @Override
    public int executeInsertReturningSequence(short functionType, String query, String sequenceName, boolean displayBusyStudio) {
        
        if (displayBusyStudio) {
            BusyIndicator.setStudioVisible(true);
        }
        
        int returnValue = 0;
        
        Connection conn = null;
        Statement stInsertQuery = null;
        ResultSet rs = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            switch (functionType) {
                case 1:
                    
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");
                    
                    stInsertQuery = conn.createStatement();
                    if(stInsertQuery.executeUpdate(query) < 1) {
                        break;
                    }
                    rs = stInsertQuery.executeQuery("SELECT " + sequenceName + ".currval AS val FROM DUAL");
                    if (rs.next()) {
                        returnValue = rs.getInt(1);
                    }               
                    break;

            }
            
            // - - - close resultset
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
            if (ex instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, 
                                    AppContext.localization.getTerm("warning.title.missing_object"), 
                                    AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                    JOptionPane.WARNING_MESSAGE);
            } else {
                ex.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        
        AppContext.connectionFactory.freeConnection(conn);
            
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            BusyIndicator.setStudioVisible(false);
        }
        return returnValue;
    }

    public int executeInsertWithClob(short functionType, String query, String returningValue, String clobValue) {
        return executeInsertWithClobCore(functionType, query, returningValue, true, clobValue);
    }
    
    public int executeInsertWithClobCore(short functionType, String query, String returningValue, boolean displayBusyStudio, String clobValue) {
        if (displayBusyStudio) {
            BusyIndicator.setStudioVisible(true);
        }
        
        int returnValue = 0;
        
        Connection conn = null;
        OracleCallableStatement stFunctionInsert = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            switch (functionType) {
                case 1:
                    
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");
                    query = query.replaceFirst("\\x28DEFAULT", "(NULL");
                    
                    // returning value provided
                    if (returningValue != null) {
                        
                        query = "BEGIN " + query + " RETURNING " + returningValue + " INTO ?; END;";
                        stFunctionInsert = (OracleCallableStatement)conn.prepareCall(query);        
                        
                        stFunctionInsert.registerOutParameter(2, Types.NUMERIC);
                        stFunctionInsert.setClob(1, SqlQueryBuilder.createClob(conn, clobValue));
                         
                        stFunctionInsert.execute();
                        
                        returnValue = stFunctionInsert.getInt(2);
                        
                    }
                    // no returning value provided
                    else {
                        stFunctionInsert = (OracleCallableStatement)conn.prepareCall(query);
                        stFunctionInsert.setClob(1, SqlQueryBuilder.createClob(conn, clobValue));
                        stFunctionInsert.executeUpdate(query);
                        returnValue = 123456;
                    }
                    
                    break;

            }
            
            // - - - close sqlquery
            if (stFunctionInsert != null) {
                try {
                    stFunctionInsert.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
            if (ex instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, 
                                    AppContext.localization.getTerm("warning.title.missing_object"), 
                                    AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                    JOptionPane.WARNING_MESSAGE);
            } else {
                ex.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            if (stFunctionInsert != null) {
                try {
                    stFunctionInsert.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        AppContext.connectionFactory.freeConnection(conn);
        
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            BusyIndicator.setStudioVisible(false);
        }
        return returnValue;
    }

    @Override
    public int executeInsertWithClobPair(short functionType, String query, String returningValue, String clobValueCommon, String clobValueSpecific) {
        return executeFunctionInsert(functionType, query, returningValue, true, clobValueCommon, clobValueSpecific);
    }

}
