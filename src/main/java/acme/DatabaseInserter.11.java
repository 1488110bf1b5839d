package acme;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DAO - Database inserts of attributes, parameters and monitored servers.
 *
 */

public class DatabaseInserter implements BugTrackerConnector,SqlScriptRunner {

    /**
     * Replaces the boolean attributes of a test.
     * @param boolean_attributes The attributes to be attributed
     * @param test_id The test id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addTestBooleanAttributes(Hashtable boolean_attributes, String test_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting boolean attributes " + boolean_attributes + " to test " + test_id + "...");

        if (ServiceRegistry.getCacheService().deleteTestBooleanAttributes(test_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete boolean attr...");
            return -1;
        }

        if (boolean_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_boolean VALUES #LOOP_START#(#test_id#, #attr_boolean_id#, #test_attr_boolean#)#LOOP_STOP#", "#test_id#", test_id, "#attr_boolean_id#", "#test_attr_boolean#", boolean_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_test_attr_boolean VALUES (#test_id#, #attr_boolean_id#, #test_attr_boolean#)#LOOP_STOP# SELECT * FROM dual", "#test_id#", test_id, "#attr_boolean_id#", "#test_attr_boolean#", boolean_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_boolean #LOOP_START#SELECT #test_id#, #attr_boolean_id#, #test_attr_boolean# #LOOP_STOP#","#test_id#", test_id, "#attr_boolean_id#", "#test_attr_boolean#", boolean_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the integer attributes of a test.
     * @param integer_attributes The attributes to be attributed
     * @param test_id The test id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addTestIntegerAttributes(Hashtable integer_attributes, String test_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting integer attributes " + integer_attributes + " to test " + test_id + "...");

        if (ServiceRegistry.getCacheService().deleteTestIntegerAttributes(test_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete integer attr...");
            return -1;
        }

        if (integer_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_integer VALUES #LOOP_START#(#test_id#, #attr_integer_id#, '#test_attr_integer#')#LOOP_STOP#", "#test_id#", test_id, "#attr_integer_id#", "#test_attr_integer#", integer_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_test_attr_integer VALUES (#test_id#, #attr_integer_id#, '#test_attr_integer#')#LOOP_STOP# SELECT * FROM dual", "#test_id#", test_id, "#attr_integer_id#", "#test_attr_integer#", integer_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_integer #LOOP_START#SELECT #test_id#, #attr_integer_id#, '#test_attr_integer#' #LOOP_STOP#","#test_id#", test_id, "#attr_integer_id#", "#test_attr_integer#", integer_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the string attributes of a test.
     * @param string_attributes The attributes to be attributed
     * @param test_id The test id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addTestStringAttributes(Hashtable string_attributes, String test_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting string attributes " + string_attributes + " to test " + test_id + "...");

        if (ServiceRegistry.getCacheService().deleteTestStringAttributes(test_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete string attr...");
            return -1;
        }

        if (string_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_string VALUES #LOOP_START#(#test_id#, #attr_string_id#, '#test_attr_string#')#LOOP_STOP#", "#test_id#", test_id, "#attr_string_id#", "#test_attr_string#", string_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_test_attr_string VALUES (#test_id#, #attr_string_id#, '#test_attr_string#')#LOOP_STOP# SELECT * FROM dual", "#test_id#", test_id, "#attr_string_id#", "#test_attr_string#", string_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_string #LOOP_START#SELECT #test_id#, #attr_string_id#, '#test_attr_string#' #LOOP_STOP#","#test_id#", test_id, "#attr_string_id#", "#test_attr_string#", string_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the monitored servers of a campaign session.
     * @param campaign_session_id The campaign session id
     * @param monitored_servers The monitored server ids
     * @return the update result, 0 if there is nothing to insert, -1 if the old monitors couldn't be deleted
     */
    public int assignMonitorsToCampaign(String campaign_session_id, Vector monitored_servers) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting monitored servers " + monitored_servers + " to campaign session " + campaign_session_id + "...");

        if (ServiceRegistry.getCacheService().deleteCampaignSessionMonitors(campaign_session_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete session monitored servers...");
            return -1;
        }
        
        if (monitored_servers.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                String query = "INSERT INTO table_monitor (campaign_session_id, monitored_id) VALUES #LOOP_START#(#campaign_session_id#, #monitored_id#)#LOOP_STOP#";
                queries = CSqlUtils.computeMultipleStatement(
                    query,
                    "#campaign_session_id#",
                    campaign_session_id,
                    "#monitored_id#",
                    monitored_servers,
                    ","
                );
            } else {
                if(AppSettings.activeTabIndex==2) {
                    String query = "INSERT ALL #LOOP_START#INTO table_monitor (campaign_session_id, monitored_id) VALUES (#campaign_session_id#, #monitored_id#)#LOOP_STOP# SELECT * FROM dual";
                    queries = CSqlUtils.computeMultipleStatement(
                        query,
                        "#campaign_session_id#",
                        campaign_session_id,
                        "#monitored_id#",
                        monitored_servers,
                        " "
                    );
                 }
                 else if(AppSettings.activeTabIndex==3) {
                    String query = "INSERT INTO table_monitor (campaign_session_id, monitored_id) #LOOP_START#SELECT #campaign_session_id#, #monitored_id# #LOOP_STOP#";
                    queries = CSqlUtils.computeMultipleStatement(
                        query,
                        "#campaign_session_id#",
                        campaign_session_id,
                        "#monitored_id#",
                        monitored_servers,
                        "UNION ALL "
                    );
                 }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the monitored servers of a schedule.
     * @param schedule_id The schedule id
     * @param monitored_servers The monitored server ids
     * @return the update result, 0 if there is nothing to insert, -1 if the old monitors couldn't be deleted
     */
    public int assignMonitorsToSchedule(String schedule_id, Vector monitored_servers) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting monitored servers " + monitored_servers + " to schedule " + schedule_id + "...");

        if (ServiceRegistry.getCacheService().deleteScheduleMonitors(schedule_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete schedule monitored servers...");
            return -1;
        }
        
        if (monitored_servers.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                String query = "INSERT INTO table_sch_monitored VALUES #LOOP_START#(#schedule_id#, #monitored_id#)#LOOP_STOP#";
                queries = CSqlUtils.computeMultipleStatement(
                    query,
                    "#schedule_id#",
                    schedule_id,
                    "#monitored_id#",
                    monitored_servers,
                    ","
                );
            } else {
                if(AppSettings.activeTabIndex==2) {
                    String query = "INSERT ALL #LOOP_START#INTO table_sch_monitored VALUES (#schedule_id#, #monitored_id#)#LOOP_STOP# SELECT * FROM dual";
                    queries = CSqlUtils.computeMultipleStatement(
                        query,
                        "#schedule_id#",
                        schedule_id,
                        "#monitored_id#",
                        monitored_servers,
                        " "
                    );
                 }
                 else if(AppSettings.activeTabIndex==3) {
                    String query = "INSERT INTO table_sch_monitored #LOOP_START#SELECT #schedule_id#, #monitored_id# #LOOP_STOP#";
                    queries = CSqlUtils.computeMultipleStatement(
                        query,
                        "#schedule_id#",
                        schedule_id,
                        "#monitored_id#",
                        monitored_servers,
                        "UNION ALL "
                    );
                 }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }      

    /**
     * Saves in DB table_test_attr_string a test string attribute
     * @param test_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addTestStringAttribute(String test_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting test to string attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_test_attr_string " +
                "VALUES (#test_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#test_id#",       test_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "test_id"
        );

        return result;
    }

    /**
     * Saves in DB table_test_attr_integer a test integer attribute
     * @param test_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addTestIntegerAttribute(String test_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting test to integer attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_test_attr_integer " +
                "VALUES (#test_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#test_id#",       test_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "test_id"
        );

        return result;
    }

    /**
     * Saves in DB table_test_attr_boolean a test boolean attribute
     * @param test_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addTestBooleanAttribute(String test_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting test to boolean attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = (attribute_value.equalsIgnoreCase("true") ? "1" : "0");                    // converts "true" into 1
        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_test_attr_boolean " +
                "VALUES (#test_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#test_id#",       test_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "test_id"
        );

        return result;
    }

    /**
     * Replaces the boolean attributes of an exploratory session.
     * @param boolean_attributes The attributes to be attributed
     * @param expl_id The exploratory session id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addExplorationBooleanAttributes(Hashtable boolean_attributes, String expl_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting boolean attributes " + boolean_attributes + " to exploratory session " + expl_id + "...");

        if (ServiceRegistry.getCacheService().deleteExplorationBooleanAttributes(expl_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete boolean attr...");
            return -1;
        }

        if (boolean_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_boolean VALUES #LOOP_START#(#expl_id#, #attr_boolean_id#, #expl_attr_boolean#)#LOOP_STOP#", "#expl_id#", expl_id, "#attr_boolean_id#", "#expl_attr_boolean#", boolean_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_expl_attr_boolean VALUES (#expl_id#, #attr_boolean_id#, #expl_attr_boolean#)#LOOP_STOP# SELECT * FROM dual", "#expl_id#", expl_id, "#attr_boolean_id#", "#expl_attr_boolean#", boolean_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_boolean #LOOP_START#SELECT #expl_id#, #attr_boolean_id#, #expl_attr_boolean# #LOOP_STOP#","#expl_id#", expl_id, "#attr_boolean_id#", "#expl_attr_boolean#", boolean_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the integer attributes of an exploratory session.
     * @param integer_attributes The attributes to be attributed
     * @param expl_id The exploratory session id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addExplorationIntegerAttributes(Hashtable integer_attributes, String expl_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting integer attributes " + integer_attributes + " to exploratory session " + expl_id + "...");

        if (ServiceRegistry.getCacheService().deleteExplorationIntegerAttributes(expl_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete integer attr...");
            return -1;
        }

        if (integer_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_integer VALUES #LOOP_START#(#expl_id#, #attr_integer_id#, '#expl_attr_integer#')#LOOP_STOP#", "#expl_id#", expl_id, "#attr_integer_id#", "#expl_attr_integer#", integer_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_expl_attr_integer VALUES (#expl_id#, #attr_integer_id#, '#expl_attr_integer#')#LOOP_STOP# SELECT * FROM dual", "#expl_id#", expl_id, "#attr_integer_id#", "#expl_attr_integer#", integer_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_integer #LOOP_START#SELECT #expl_id#, #attr_integer_id#, '#expl_attr_integer#' #LOOP_STOP#","#expl_id#", expl_id, "#attr_integer_id#", "#expl_attr_integer#", integer_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the string attributes of an exploratory session.
     * @param string_attributes The attributes to be attributed
     * @param expl_id The exploratory session id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addExplorationStringAttributes(Hashtable string_attributes, String expl_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting string attributes " + string_attributes + " to exploratory session " + expl_id + "...");

        if (ServiceRegistry.getCacheService().deleteExplorationStringAttributes(expl_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete string attr...");
            return -1;
        }

        if (string_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_string VALUES #LOOP_START#(#expl_id#, #attr_string_id#, '#expl_attr_string#')#LOOP_STOP#", "#expl_id#", expl_id, "#attr_string_id#", "#expl_attr_string#", string_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_expl_attr_string VALUES (#expl_id#, #attr_string_id#, '#expl_attr_string#')#LOOP_STOP# SELECT * FROM dual", "#expl_id#", expl_id, "#attr_string_id#", "#expl_attr_string#", string_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_string #LOOP_START#SELECT #expl_id#, #attr_string_id#, '#expl_attr_string#' #LOOP_STOP#","#expl_id#", expl_id, "#attr_string_id#", "#expl_attr_string#", string_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Saves in DB table_expl_attr_string a exploratory string attribute
     * @param expl_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addExplorationStringAttribute(String expl_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting exploratory session to string attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_expl_attr_string " +
                "VALUES (#expl_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#expl_id#", expl_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "expl_id"
        );

        return result;
    }

    /**
     * Saves in DB table_expl_attr_integer a exploratory integer attribute
     * @param expl_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addExplorationIntegerAttribute(String expl_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting exploratory session to integer attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_expl_attr_integer " +
                "VALUES (#expl_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#expl_id#",       expl_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "expl_id"
        );

        return result;
    }

    /**
     * Saves in DB table_expl_attr_boolean a exploratory boolean attribute
     * @param expl_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addExplorationBooleanAttribute(String expl_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting exploratory session to boolean attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = (attribute_value.equalsIgnoreCase("true") ? "1" : "0");                    // converts "true" into 1
        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_expl_attr_boolean " +
                "VALUES (#expl_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#expl_id#",       expl_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "expl_id"
        );

        return result;
    }

/************************************************************* TESTCASE *****************************************************************************************/

    /**
     * Replaces the boolean parameters of a testcase.
     * @param boolean_params The parameters to be attributed
     * @param case_id The testcase id
     * @return the update result, 0 if there is nothing to insert, -1 if the old parameters couldn't be deleted
     */
    public int addTestCaseBooleanParams(Hashtable boolean_params, String case_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting boolean params " + boolean_params + " to testcase " + case_id + "...");

        if (ServiceRegistry.getCacheService().deleteTestcaseBooleanParams(case_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete boolean param...");
            return -1;
        }

        if (boolean_params.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_boolean VALUES #LOOP_START#(#case_id#, #param_boolean_id#, #testcase_param_boolean#)#LOOP_STOP#", "#case_id#", case_id, "#param_boolean_id#", "#testcase_param_boolean#", boolean_params, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_case_param_boolean VALUES (#case_id#, #param_boolean_id#, #testcase_param_boolean#)#LOOP_STOP# SELECT * FROM dual", "#case_id#", case_id, "#param_boolean_id#", "#testcase_param_boolean#", boolean_params, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_boolean #LOOP_START#SELECT #case_id#, #param_boolean_id#, #testcase_param_boolean# #LOOP_STOP#","#case_id#", case_id, "#param_boolean_id#", "#testcase_param_boolean#", boolean_params, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the integer parameters of a testcase.
     * @param integer_params The parameters to be attributed
     * @param case_id The testcase id
     * @return the update result, 0 if there is nothing to insert, -1 if the old parameters couldn't be deleted
     */
    public int addTestCaseIntegerParams(Hashtable integer_params, String case_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting integer params " + integer_params + " to testcase " + case_id + "...");

        if (ServiceRegistry.getCacheService().deleteTestcaseIntegerParams(case_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete integer param...");
            return -1;
        }

        if (integer_params.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_integer VALUES #LOOP_START#(#case_id#, #param_integer_id#, '#testcase_param_integer#')#LOOP_STOP#", "#case_id#", case_id, "#param_integer_id#", "#testcase_param_integer#", integer_params, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_case_param_integer VALUES (#case_id#, #param_integer_id#, '#testcase_param_integer#')#LOOP_STOP# SELECT * FROM dual", "#case_id#", case_id, "#param_integer_id#", "#testcase_param_integer#", integer_params, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_integer #LOOP_START#SELECT #case_id#, #param_integer_id#, '#testcase_param_integer#' #LOOP_STOP#","#case_id#", case_id, "#param_integer_id#", "#testcase_param_integer#", integer_params, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

/************************************************************* TESTCASE *****************************************************************************************/

}
