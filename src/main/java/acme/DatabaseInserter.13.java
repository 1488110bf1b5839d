package acme;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.ExecutionStepXml;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * Title: DatabaseInserter
 * </p>
 * <p>
 * Description: Write defects, test results, and the matching execution
 * records to the database.
 */
public class DatabaseInserter implements ImportTask, AttachmentSql {

    /**
     * Insert a list of defects.
     * 
     * @param connIndex database connection index
     * @param testExecId test execution id
     * @param defects list of defects
     */
    public int insertDefects(int connIndex, String testExecId, Vector defects) {
        // Trace level 3: the message is built and logged only when the configured trace level
        // permits.
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting defect "
                                + defects
                                + " on test execution "
                                + testExecId
                                + "...");

        // If the tab index is not 1 to 4, this stays empty and the batch below runs no statements.
        Vector<String> sqls = new Vector<String>();

        // The execution id is written unquoted into the statement, so a value that is not an
        // integer returns -1 before any SQL is built or run.
        String testExecIdValue = toSqlInteger(testExecId);
        if (testExecIdValue == null) {
            return -1;
        }

        // MySQL
        if ((AppSettings.activeTabIndex == 1)
                || (AppSettings.activeTabIndex == 4)) {
            // The connection index is substituted before the loop is expanded. Because the loop
            // body holds the only occurrence, every generated row carries it; substituting after
            // expansion with replaceFirst would fill only the first row.
            String genericSQL = "INSERT INTO table_test_exec_def VALUES #LOOP_START#(#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP#";
            // Rows are joined with "," so they form one multi-row VALUES list.
            sqls = CSqlUtils.computeMultipleStatement(genericSQL.replaceFirst(
                    "#conn_index#", "" + connIndex), "#test_exec_id#",
                    testExecIdValue, "#defect_id#", defects, ",");
        } else if (AppSettings.activeTabIndex == 2) {
            String genericSQL = "INSERT ALL #LOOP_START#INTO table_test_exec_def VALUES (#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP# SELECT * FROM dual";
            // Oracle has no multi-row VALUES, so each row becomes its own INTO clause joined by a
            // space. The trailing SELECT from dual is required to complete an INSERT ALL.
            sqls = CSqlUtils.computeMultipleStatement(genericSQL.replaceFirst(
                    "#conn_index#", "" + connIndex), "#test_exec_id#",
                    testExecIdValue, "#defect_id#", defects, " ");
        } else if (AppSettings.activeTabIndex == 3) {
            String genericSQL = "INSERT INTO table_test_exec_def #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#";
            // SQL Server form: each row is a SELECT, and the rows are chained with "UNION ALL ".
            sqls = CSqlUtils.computeMultipleStatement(genericSQL.replaceFirst(
                    "#conn_index#", "" + connIndex), "#test_exec_id#",
                    testExecIdValue, "#defect_id#", defects, "UNION ALL ");
        }

        // Executing
        return executeBatchUpdate((short) 2, sqls);
    }

    /**
     * Return the given value as an integer SQL literal, or null if it is not
     * an integer.
     */
    private static String toSqlInteger(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        // Accepts only an optional minus sign followed by digits, after trimming. For example, "
        // 42 " gives "42", while "4.2", "" and "abc" give null. The result is pasted into SQL text
        // as-is, so anything non-numeric must be refused here.
        return trimmed.matches("-?\\d+") ? trimmed : null;
    }

    /**
     * Insert a test case execution result with execution steps.
     * 
     * @param sessionId session ID
     * @param caseId case ID
     * @param instanceId instance ID
     * @param returnStatus return status
     * @param timestamp timestamp
     * @param executorId executor ID
     */
    public synchronized int saveTestcaseResult(int sessionId, int caseId,
            int instanceId, CReturnStatus returnStatus, long timestamp,
            String executorId) {
        // The method is synchronized so that the Oracle and SQL Server look-up-then-insert paths
        // cannot interleave on this instance and create two rows for the same session, case and
        // instance.
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "setting campaign session "
                                + sessionId
                                + " testcase "
                                + caseId
                                + " instance "
                                + instanceId
                                + " result to "
                                + CUtils.resultToString(returnStatus
                                        .getResult()) + " at " + timestamp
                                + " from " + executorId + "...");

        // Converting execution step
        Vector executionSteps = returnStatus.getExecutionSteps();

        // The stored message is an XML document: a header, one element per execution step in list
        // order, then a footer. An empty step list still yields header plus footer.
        StringBuffer resultMessage = new StringBuffer();
        resultMessage.append(ExecutionStepXml.header());

        for (int i = 0; i < executionSteps.size(); i++) {
            resultMessage.append(ExecutionStepXml
                    .toXml((CExecutionStep) executionSteps.elementAt(i)));
        }
        resultMessage.append(ExecutionStepXml.footer());

        // This is null when the executor id is not an integer. It is checked only on the insert
        // paths; the update paths pass the raw executorId string instead.
        String executorIdValue = toSqlInteger(executorId);

        // MySQL
        if ((AppSettings.activeTabIndex == 1)
                || (AppSettings.activeTabIndex == 4)) {
            // Returns before any write, so an invalid executor id leaves the table unchanged.
            if (executorIdValue == null) {
                return -1;
            }

            // ON DUPLICATE KEY UPDATE makes this an upsert on the table's unique key. Saving the
            // same session, case and instance again overwrites the result, message, timestamp and
            // executor rather than failing.
            return executeInsertUnlogged(
                    (short) 1,
                    CSqlUtils.computeStatement(
                            "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id#, #executor_id#) ON DUPLICATE KEY UPDATE testcase_exec_result=VALUES(testcase_exec_result),                         testcase_exec_message=VALUES(testcase_exec_message),                         timestamp=VALUES(timestamp),                         executor_id=VALUES(executor_id)",
                            new String[][] {
                                    {
                                            "#campaign_session_id#",
                                            "" + sessionId
                                    },
                                    {
                                            "#case_id#",
                                            "" + caseId
                                    },
                                    {
                                            "#testcase_exec_message#",
                                            "'"
                                                    + SqlQueryBuilder
                                                            .escapeSqlValue(resultMessage
                                                                    .toString())
                                                    + "'"
                                    },
                                    {
                                            "#testcase_exec_result#",
                                            "" + returnStatus.getResult()
                                    },
                                    {
                                            "#timestamp#",
                                            "" + timestamp
                                    },
                                    {
                                            "#instance_id#",
                                            "" + instanceId
                                    },
                                    {
                                            "#executor_id#",
                                            executorIdValue
                                    }
                            }), "testcase_exec_id", false);
        }
        // Oracle
        else if (AppSettings.activeTabIndex == 2) {
            // verify if a testcase exec with the same conditions already exist
            String testcaseExecId = ServiceRegistry.getConfigService().findTestcaseExecId("" + sessionId,
                    "" + caseId, "" + instanceId);

            // No testcase exec exists, so create it
            if (testcaseExecId.length() == 0) {
                // Checked only when a new row is needed; an existing row is updated even when the
                // executor id is not numeric.
                if (executorIdValue == null) {
                    return -1;
                }
                // Only this branch binds the message through the "?" placeholder as a separate
                // value, with invisible characters removed, instead of inlining an escaped
                // literal. That lets a long message pass without being limited by
                // statement-literal size.
                return executeInsertWithClobCore(
                        (short) 1,
                        CSqlUtils
                                .computeStatement(
                                        "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, ?, #timestamp#, #instance_id#, #executor_id#)",
                                        new String[][] {
                                                {
                                                        "#campaign_session_id#",
                                                        "" + sessionId
                                                },
                                                {
                                                        "#case_id#",
                                                        "" + caseId
                                                },
                                                {
                                                        "#testcase_exec_result#",
                                                        "" + returnStatus.getResult()
                                                },
                                                {
                                                        "#timestamp#",
                                                        "" + timestamp
                                                },
                                                {
                                                        "#instance_id#",
                                                        "" + instanceId
                                                },
                                                {
                                                        "#executor_id#",
                                                        executorIdValue
                                                }
                                        }),
                        "testcase_exec_id", false,
                        CTextUtils.removeInvisibleCharacters(resultMessage
                                .toString()));
            }
            // Already existing, just update the existing one
            else {
                // The update passes the message and the values as strings. The executor id is not
                // validated on this path.
                ServiceRegistry.getLogService().updateTestcaseExec(
                        testcaseExecId,
                        "" + resultMessage.toString(),
                        "" + returnStatus.getResult(),
                        ""+ timestamp,
                        executorId);

                // The id found by the lookup is returned as the row id. Integer.parseInt throws
                // NumberFormatException if the lookup returns non-numeric text.
                return Integer.parseInt(testcaseExecId);
            }
        }
        // MS SQL Server
        else if (AppSettings.activeTabIndex == 3) {
            // verify if a testcase exec with the same conditions already exist
            String testcaseExecId = ServiceRegistry.getConfigService().findTestcaseExecId("" + sessionId,
                    "" + caseId, "" + instanceId);

            // No testcase exec exists, so create it
            if (testcaseExecId.length() == 0) {
                if (executorIdValue == null) {
                    return -1;
                }
                // On SQL Server the message is inlined as a single-quoted literal after escaping,
                // like the MySQL branch, and is not bound as a parameter.
                return executeInsertUnlogged(
                        (short) 1,
                        CSqlUtils
                                .computeStatement(
                                        "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id#, #executor_id#)",
                                        new String[][] {
                                                {
                                                        "#campaign_session_id#",
                                                        "" + sessionId
                                                },
                                                {
                                                        "#case_id#",
                                                        "" + caseId
                                                },
                                                {
                                                        "#testcase_exec_message#",
                                                        "'"
                                                                + SqlQueryBuilder
                                                                        .escapeSqlValue(resultMessage
                                                                                .toString())
                                                                + "'"
                                                },
                                                {
                                                        "#testcase_exec_result#",
                                                        "" + returnStatus.getResult()
                                                },
                                                {
                                                        "#timestamp#",
                                                        "" + timestamp
                                                },
                                                {
                                                        "#instance_id#",
                                                        "" + instanceId
                                                },
                                                {
                                                        "#executor_id#",
                                                        executorIdValue
                                                }
                                        }), "testcase_exec_id", false);
            }
            // Already existing, just update the existing one
            else {
                ServiceRegistry.getLogService().updateTestcaseExec(
                        testcaseExecId,
                        "" + resultMessage.toString(),
                        "" + returnStatus.getResult(),
                        "" + timestamp,
                        executorId);

                // Same as the Oracle branch: a non-numeric found id makes parseInt throw.
                return Integer.parseInt(testcaseExecId);
            }
        }

        // Reached only for an unrecognised tab index; nothing is written.
        return -1;
    }

    /**
     * Insert a test execution result.
     * 
     * @param sessionId session ID
     * @param testId test script ID
     * @param instanceId instance ID
     * @param result result
     * @param timestamp timestamp
     */
    public synchronized int saveTestResult(int sessionId, int testId,
            int instanceId, short result, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "setting campaign session "
                                + sessionId
                                + " test "
                                + testId
                                + " instance "
                                + instanceId
                                + " result to "
                                + CUtils.resultToString(result)
                                + " at " + timestamp + "...");

        // MySQL
        int testExecId = -1;
        // testExecId stays -1 if no branch matches, which also suppresses the notification below.
        if ((AppSettings.activeTabIndex == 1)
                || (AppSettings.activeTabIndex == 4)) {
            // Insert
            testExecId = executeInsertUnlogged(
                    (short) 1,
                    CSqlUtils.computeStatement(
                            "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) VALUES (#campaign_session_id#, #test_id#, #test_exec_result#, #timestamp#, #instance_id#) ON DUPLICATE KEY UPDATE test_exec_result=VALUES(test_exec_result),                         timestamp=VALUES(timestamp)",
                            new String[][] {
                                    {
                                            "#campaign_session_id#",
                                            "" + sessionId
                                    },
                                    {
                                            "#test_id#",
                                            "" + testId
                                    },
                                    {
                                            "#test_exec_result#",
                                            "" + result
                                    },
                                    {
                                            "#timestamp#",
                                            "" + timestamp
                                    },
                                    {
                                            "#instance_id#",
                                            "" + instanceId
                                    }
                            }), "test_exec_id",
                    false);
        }
        // Oracle
        else if (AppSettings.activeTabIndex == 2) {
            // verify if a test exec with the same conditions already exist
            String testcaseExecId = ServiceRegistry.getConfigService().findTestExecId("" + sessionId,
                    "" + testId, "" + instanceId);

            // No test exec exists, so create it
            if (testcaseExecId.length() == 0) {
                // Insert
                testExecId = executeInsertUnlogged(
                        (short) 1,
                        CSqlUtils.computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) VALUES (#campaign_session_id#, #test_id#, #test_exec_result#, #timestamp#, #instance_id#)",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_id#",
                                                "" + testId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#instance_id#",
                                                "" + instanceId
                                        }
                                }), "test_exec_id",
                        false);
            }
            // Already existing, just update the existing one
            else {
                // Only the result and timestamp are updated; the row keeps its session, test and
                // instance.
                ServiceRegistry.getLogService().updateTestExec(testcaseExecId,
                        "" + result,
                        ""+ timestamp);
                // Reuses the existing row's id so the caller sees the same id as for a fresh
                // insert.
                testExecId = Integer.parseInt(testcaseExecId);
            }
        }
        // SQL Server
        else if (AppSettings.activeTabIndex == 3) {
            // verify if a test exec with the same conditions already exist
            String testcaseExecId = ServiceRegistry.getConfigService().findTestExecId("" + sessionId,
                    "" + testId, "" + instanceId);

            // No test exec exists, so create it
            if (testcaseExecId.length() == 0) {
                // Insert
                testExecId = executeInsertUnlogged(
                        (short) 1,
                        CSqlUtils.computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) VALUES (#campaign_session_id#, #test_id#, #test_exec_result#, #timestamp#, #instance_id#)",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_id#",
                                                "" + testId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#instance_id#",
                                                "" + instanceId
                                        }
                                }), "test_exec_id", false);
            }
            // Already existing, just update the existing one
            else {
                ServiceRegistry.getLogService().updateTestExec(testcaseExecId,
                        "" + result,
                        "" + timestamp);
                testExecId = Integer.parseInt(testcaseExecId);
            }
        }

        // Propagating the new result
        if (testExecId > 0) {
            // A notification is sent only when a row was inserted or found (id above zero), so a
            // failed insert is never broadcast.
            SqlQueryBuilder.sendCometTestResult(sessionId, testId, result, false);
        }

        // Returning result
        return testExecId;
    }

    /**
     * Insert a set of testcase results
     * 
     * @param sessionId session ID
     * @param caseIds testcase IDs
     * @param result result
     * @param message message stored with each result
     * @param timestamp timestamp
     */
    public int insertTestcaseResults(int sessionId, Vector caseIds,
            short result, String message, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some testcase results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on all instances...");

        // Nothing to insert
        if (caseIds.size() == 0) {
            // An empty id list returns 1 without touching the database, because an empty IN clause
            // would produce invalid SQL.
            return 1;
        }

        // Cross-joins the session's instances, so every selected case gets one row per instance of
        // the session. DISTINCT drops duplicate case and instance pairs that arise when a test
        // appears more than once in the campaign.
        return executeInsertCore(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) SELECT #campaign_session_id#, cid, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, iid FROM (       SELECT DISTINCT case_id AS cid, instance_id AS iid       FROM table_sess, table_test_camp, table_case, table_instance       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_test_camp.test_id=table_case.test_id       AND table_instance.campaign_session_id=#campaign_session_id#       AND #case_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#testcase_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#testcase_exec_message#",
                                                "'"
                                                        + SqlQueryBuilder
                                                                .escapeSqlValue(message)
                                                        + "'"
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#case_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                caseIds,
                                                                "case_id",
                                                                false)
                                        }
                                }), null, false, true);
    }

    /**
     * Insert a set of testcase results
     * 
     * @param sessionId session ID
     * @param caseIds testcase IDs
     * @param result result
     * @param message message stored with each result
     * @param timestamp timestamp
     * @param instanceId instance ID
     */
    public int insertTestcaseResultsOnInstance(int sessionId, Vector caseIds,
            short result, String message, long timestamp, int instanceId) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some testcase results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on instance " + instanceId + " ...");

        // Nothing to insert
        if (caseIds.size() == 0) {
            // An empty list returns 1 with no write, as in the all-instances variant.
            return 1;
        }

        // Adding on the current instance
        return executeInsertCore(
                (short) 1,
                CSqlUtils.computeStatement("INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) SELECT #campaign_session_id#, cid, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id# FROM (       SELECT DISTINCT case_id AS cid       FROM table_sess, table_test_camp, table_case       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_test_camp.test_id=table_case.test_id       AND #case_ids#      ) tmp",
                        new String[][] 
                                {
                                    {
                                        "#campaign_session_id#",
                                        "" + sessionId
                                    },
                                    {
                                        "#testcase_exec_result#",
                                        "" + result
                                    },
                                    {
                                        "#testcase_exec_message#",
                                        "'" + SqlQueryBuilder.escapeSqlValue(message) + "'"
                                    },
                                    {
                                        "#timestamp#",
                                        "" + timestamp
                                    },
                                    {
                                        "#instance_id#",
                                        "" + instanceId
                                    },
                                    {
                                        "#case_ids#",
                                        CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, caseIds, "case_id", false)
                                    }
                            }), null, false, true);
    }

    /**
     * Insert a set of testcase results on specific agents
     * 
     * @param sessionId session ID
     * @param caseIds testcase IDs
     * @param agentIds agent IDs
     * @param result result
     * @param message message stored with each result
     * @param timestamp timestamp
     */
    public int insertTestcaseResultsOnAgents(int sessionId, Vector caseIds,
            Vector agentIds, short result, String message, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some testcase results on campaign session "
                                + sessionId
                                + " on agents "
                                + agentIds
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on all instances...");

        // Nothing to insert
        if (caseIds.size() == 0) {
            // The early return tests only caseIds; agentIds may still be empty.
            return 1;
        }

        // Same as the all-instances insert, further restricted by an agent_id IN clause on the
        // joined rows. An empty agent list is not checked here.
        return executeInsertCore(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) SELECT #campaign_session_id#, cid, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, iid FROM (       SELECT DISTINCT case_id AS cid, instance_id AS iid       FROM table_sess, table_test_camp, table_case, table_instance       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_test_camp.test_id=table_case.test_id       AND table_instance.campaign_session_id=#campaign_session_id#       AND #case_ids#       AND #agent_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#testcase_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#testcase_exec_message#",
                                                "'"
                                                        + SqlQueryBuilder
                                                                .escapeSqlValue(message)
                                                        + "'"
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#case_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                caseIds,
                                                                "case_id",
                                                                false)
                                        },
                                        {
                                                "#agent_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                agentIds,
                                                                "agent_id",
                                                                false)
                                        }
                                        }), null, false, true);
    }

    /**
     * Insert a set of testcase results with a comment for each testcase
     * 
     * @param sessionId session ID
     * @param caseIds testcase IDs
     * @param comments comments by testcase ID
     * @param instanceId instance ID
     * @param result result
     * @param timestamp timestamp
     */
    public int insertTestcaseResultsWithComments(int sessionId, Vector caseIds,
            HashMap comments, int instanceId, short result, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some testcase results and comments on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp + "...");

        // Nothing to insert
        if (caseIds.size() == 0) {
            return 1;
        }

        // Convert Hashmap key (always an Integer value)
        Hashtable commentsTable = new Hashtable();
        // The map is rebuilt keyed by the case id as a String, in caseIds order, because the
        // multi-statement builder takes a Hashtable.
        for (Iterator i = caseIds.iterator(); i.hasNext();) {

            int caseIdInt = ((Integer) i.next()).intValue();
            // The int is autoboxed, so the lookup matches only Integer keys in the comments map. A
            // case with no entry yields a null comment.
            String comment = (String) comments.get(caseIdInt);

            // A null comment makes Hashtable.put throw NullPointerException, so every case id
            // needs a comment.
            commentsTable.put("" + caseIdInt, comment);
        }

        // Building main SQL
        Vector sqls = new Vector();
        // Stays empty when the tab index is unrecognised, and the batch then runs nothing.
        String genericSQL = "";

        // MySQL
        if ((AppSettings.activeTabIndex == 1)
                || (AppSettings.activeTabIndex == 4)) {
            // The fixed values are substituted first. Only #case_id# and #testcase_exec_message#
            // remain for per-row expansion from the table, with rows joined by ",".
            genericSQL = "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) VALUES #LOOP_START#(#campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id#)#LOOP_STOP#";

            sqls = CSqlUtils
                    .computeMultipleStatement(
                             CSqlUtils
                                    .computeStatement(
                                        genericSQL,
                                        new String[][] 
                                                {
                                                    {
                                                         "#campaign_session_id#",
                                                         "" + sessionId
                                                    },
                                                    {
                                                         "#testcase_exec_result#",
                                                         "" + result
                                                    },
                                                    {
                                                         "#timestamp#",
                                                         "" + timestamp
                                                    },
                                                    {
                                                         "#instance_id#",
                                                         "" + instanceId
                                                    }
                                             }),
                          "#case_id#", "#testcase_exec_message#", commentsTable,
                                        ",", AppSettings.activeTabIndex);
        }
        // Oracle
        else if (AppSettings.activeTabIndex == 2) {
            // Oracle INSERT ALL form. Each row is an INTO clause separated by a space and closed
            // by the SELECT from dual.
            genericSQL = "INSERT ALL #LOOP_START#INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id#)#LOOP_STOP# SELECT * FROM dual";

            sqls = CSqlUtils
                    .computeMultipleStatement(
                            CSqlUtils
                                    .computeStatement(
                                            genericSQL,
                                            new String[][] 
                                                    {
                                                        {
                                                            "#campaign_session_id#",
                                                            "" + sessionId
                                                        },
                                                        {
                                                            "#testcase_exec_result#",
                                                            "" + result
                                                        },
                                                        {
                                                            "#timestamp#",
                                                            "" + timestamp
                                                        },
                                                        {
                                                            "#instance_id#",
                                                            "" + instanceId
                                                        }
                                             }),
                       "#case_id#", "#testcase_exec_message#", commentsTable,
                                        " ", AppSettings.activeTabIndex);
        }
        // MSSQL
        else if (AppSettings.activeTabIndex == 3) {
            // SQL Server form, with per-row SELECTs chained by "UNION ALL ".
            genericSQL = "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) #LOOP_START#SELECT #campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id# #LOOP_STOP#";

            sqls = CSqlUtils
                    .computeMultipleStatement(
                             CSqlUtils
                                    .computeStatement(
                                        genericSQL,
                                        new String[][] 
                                              {
                                                    {
                                                       "#campaign_session_id#",
                                                       "" + sessionId
                                                    },
                                                    {
                                                       "#testcase_exec_result#",
                                                       "" + result
                                                    },
                                                    {
                                                       "#timestamp#",
                                                       "" + timestamp
                                                    },
                                                    {
                                                       "#instance_id#",
                                                       "" + instanceId
                                                    }
                                              }),
                           "#case_id#", "#testcase_exec_message#",
                           commentsTable, "UNION ALL ",
                                        AppSettings.activeTabIndex);
        }

        // Executing
        return executeBatchUpdate((short) 2, sqls);
    }

    /**
     * Insert a set of test results.
     * 
     * @param sessionId session ID
     * @param testIds test script IDs
     * @param result result
     * @param timestamp timestamp
     */
    public int insertTestResults(int sessionId, Vector testIds, short result,
            long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some test results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on all instances...");

        // Nothing to insert
        if (testIds.size() == 0) {
            // An empty list returns 1 without a query; an empty IN clause would be invalid.
            return 1;
        }

        // Writes one row per selected test and per instance of the session. No key column is
        // requested, so no generated id is read back.
        return executeInsertUnlogged(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) SELECT #campaign_session_id#, tid, #test_exec_result#, #timestamp#, iid FROM (       SELECT DISTINCT test_id AS tid, instance_id AS iid       FROM table_sess, table_test_camp, table_instance       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_instance.campaign_session_id=#campaign_session_id#       AND #test_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#test_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                testIds,
                                                                "test_id",
                                                                false)
                                        }
                                }), (String) null, false);
    }

    /**
     * Insert a set of test results.
     * 
     * @param sessionId session ID
     * @param testIds test script IDs
     * @param result result
     * @param timestamp timestamp
     * @param instanceId instance ID
     */
    public int insertTestResultsOnInstance(int sessionId, Vector testIds,
            short result, long timestamp, int instanceId) {

        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some test results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on instance "
                                + instanceId
                                + "...");

        // Nothing to insert
        if (testIds.size() == 0) {
            return 1;
        }

        // Only the given instance is used, so there is one row per distinct test with no instance
        // join.
        return executeInsertUnlogged(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) SELECT #campaign_session_id#, tid, #test_exec_result#, #timestamp#, #instance_id# FROM (       SELECT DISTINCT test_id AS tid       FROM table_sess, table_test_camp       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND #test_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#instance_id#",
                                                "" + instanceId
                                        },
                                        {
                                                "#test_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                testIds,
                                                                "test_id",
                                                                false)
                                        }
                                }), (String) null, false);
    }

    /**
     * Insert a set of test results on specific agents.
     * 
     * @param sessionId session ID
     * @param testIds test script IDs
     * @param agentIds agent IDs
     * @param result result
     * @param timestamp timestamp
     */
    public int insertTestResultsOnAgents(int sessionId, Vector testIds,
            Vector agentIds, short result, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some test results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on all instances...");

        // Nothing to insert
        if (testIds.size() == 0) {
            return 1;
        }

        // Like insertTestResults, but with an added agent_id IN clause. The early return checks
        // testIds only.
        return executeInsertUnlogged(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) SELECT #campaign_session_id#, tid, #test_exec_result#, #timestamp#, iid FROM (       SELECT DISTINCT test_id AS tid, instance_id AS iid       FROM table_sess, table_test_camp, table_instance       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_instance.campaign_session_id=#campaign_session_id#       AND #test_ids#       AND #agent_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#test_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                testIds,
                                                                "test_id",
                                                                false)
                                        },
                                        {
                                                "#agent_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                agentIds,
                                                                "agent_id",
                                                                false)
                                        }
                                }), (String) null, false);
    }

}
