package acme;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// Builds and runs SQL inserts for self-services, monitors, campaign sessions, schedules and defects,
// including their tests, configurations, attributes, params and cc emails.
// Each insert is written in the dialect matching the configured database type.
public class DatabaseInserter implements ImportTask, AttachmentSql {

    public int removeCampaignTests(Vector tests, String campaignId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "removing campaing tests " + tests + " from campaign " + campaignId + "...");

        if (ServiceContainer.getCacheService().deleteCampaignTests(tests, campaignId) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete tests...");
            return -1;
        }

        return 0;
    }

    public int insertSelfServiceTests(Vector tests, String selfServiceId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting tests " + tests + " in self-service " + selfServiceId + "...");

        Vector multipleStatement = new Vector();

        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_ss_test (selfservice_id, test_id) VALUES #LOOP_START#(#selfservice_id#, #test_id#)#LOOP_STOP#", "#selfservice_id#", selfServiceId, "#test_id#", tests, ",");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_ss_test (selfservice_id, test_id) #LOOP_START#SELECT #selfservice_id#, #test_id# #LOOP_STOP#", "#selfservice_id#", selfServiceId, "#test_id#", tests, "UNION ALL ");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT ALL  #LOOP_START#INTO table_ss_test VALUES (#selfservice_id#, #test_id#)#LOOP_STOP# SELECT * FROM dual", "#selfservice_id#", selfServiceId, "#test_id#", tests, " ");
        }else{
            return -1;
        }

        return this.executeBatchUpdate((short) 2, multipleStatement);
    }

    public int insertMonitoringResults(List monitoringResults, String monitorId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting monitoring results for monitor " + monitorId + "...");

        if (monitoringResults.size() > 0) {
            Calendar timeOfSession = CCalendarUtils.getTimezonedInstance();
            Vector multipleStatement = new Vector();

            if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
                multipleStatement = CSqlUtils.computeMultipleStatementMonitoring("INSERT INTO table_monitored_results VALUES #LOOP_START#(#monitor_id#, #timestamp#, #class#, #subclass#, #value#)#LOOP_STOP#".replace("#timestamp#", "" + timeOfSession.getTimeInMillis()).replace("#monitor_id#", monitorId), monitoringResults, ",");
            } else if (AppSettings.activeTabIndex == 2) {
                multipleStatement = CSqlUtils.computeMultipleStatementMonitoring("INSERT ALL #LOOP_START#INTO table_monitored_results VALUES (#monitor_id#, #timestamp#, #class#, #subclass#, #value#)#LOOP_STOP# SELECT * FROM dual".replace("#timestamp#", "" + timeOfSession.getTimeInMillis()).replace("#monitor_id#", monitorId), monitoringResults, " ");
            } else if (AppSettings.activeTabIndex == 3) {
                multipleStatement = CSqlUtils.computeMultipleStatementMonitoring("INSERT INTO table_monitored_results (monitor_id, timestamp, class, subclass, value) #LOOP_START#SELECT #monitor_id#, #timestamp#, #class#, #subclass#, #value# #LOOP_STOP#".replace("#timestamp#", "" + timeOfSession.getTimeInMillis()).replace("#monitor_id#", monitorId), monitoringResults, "UNION ALL ");
            }
            return this.executeBatchUpdate((short) 2, multipleStatement);
        }

        return 0;
    }

    public int setSessionCcEmails(Vector ccEmails, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting cc emails " + ccEmails + " to campaign session " + campaignSessionId + "...");

        if (ServiceContainer.getCacheService().deleteSessionCcEmails(campaignSessionId) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete ccemails...");
            return -1;
        }

        if (ccEmails.size() > 0) {
            return insertSessionCcEmails(ccEmails, campaignSessionId);
        } else {
            return 0;
        }
    }

    public int insertSessionCcEmails(Vector ccEmails, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting ccemails " + ccEmails + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatement = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_sess_ccemails VALUES #LOOP_START#(#campaign_session_id#, #user_id#)#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#user_id#", ccEmails, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_sess_ccemails VALUES (#campaign_session_id#, #user_id#)#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#user_id#", ccEmails, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_sess_ccemails #LOOP_START#SELECT #campaign_session_id#, #user_id# #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#user_id#", ccEmails, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatement);
    }

    public int setScheduleCcEmails(Vector ccEmails, String scheduleId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting cc emails " + ccEmails + " to schedule " + scheduleId + "...");

        if (ServiceContainer.getCacheService().deleteScheduleCcEmails(scheduleId) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete ccemails...");
            return -1;
        }

        return insertScheduleCcEmails(ccEmails, scheduleId);
    }

    public int insertScheduleCcEmails(Vector ccEmails, String schedule) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting ccemails " + ccEmails + " to schedule " + schedule + "...");

        Vector multipleStatement = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_sch_ccemails VALUES #LOOP_START#(#schedule_id#, #user_id#)#LOOP_STOP#", "#schedule_id#", schedule, "#user_id#", ccEmails, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_sch_ccemails VALUES (#schedule_id#, #user_id#)#LOOP_STOP# SELECT * FROM dual", "#schedule_id#", schedule, "#user_id#", ccEmails, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_sch_ccemails #LOOP_START#SELECT #schedule_id#, #user_id# #LOOP_STOP#", "#schedule_id#", schedule, "#user_id#", ccEmails, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatement);
    }

    public int setDefectCcEmails(Vector ccEmails, String defectId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting cc emails " + ccEmails + " to defect " + defectId + "...");

        if (ServiceContainer.getCacheService().deleteDefectCcEmails(defectId) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete ccemails...");
            return -1;
        }

        return insertDefectCcEmails(ccEmails, defectId);
    }

    public int insertDefectCcEmails(Vector ccEmails, String defectId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting ccemails " + ccEmails + " to defect " + defectId + "...");

        Vector multipleStatement = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_def_int_ccemails VALUES #LOOP_START#(#defect_id#, #user_id#)#LOOP_STOP#", "#defect_id#", defectId, "#user_id#", ccEmails, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT ALL  #LOOP_START#INTO table_def_int_ccemails VALUES (#defect_id#, #user_id#)#LOOP_STOP# SELECT * FROM dual", "#defect_id#", defectId, "#user_id#", ccEmails, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_def_int_ccemails #LOOP_START#SELECT #defect_id#, #user_id# #LOOP_STOP#", "#defect_id#", defectId, "#user_id#", ccEmails, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatement);
    }

    public int insertSessionConfigurations(Hashtable conf_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting configurations " + conf_values + " in campaign session " + campaignSessionId + "...");

        if (conf_values.size() > 0) {
            Vector multipleStatements = new Vector();

            if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
                multipleStatements = SqlQueryBuilder.buildLoopQueriesWithIntValues("INSERT INTO table_sess_conf VALUES #LOOP_START#(#campaign_session_id#, #conf_id#, #category_id#)#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#category_id#", "#conf_id#", conf_values, ",");
            }else if (AppSettings.activeTabIndex == 2) {
                multipleStatements = SqlQueryBuilder.buildLoopQueriesWithIntValues("INSERT ALL #LOOP_START#INTO table_sess_conf VALUES (#campaign_session_id#, #conf_id#, #category_id#)#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#category_id#", "#conf_id#", conf_values, " ");
            }else if (AppSettings.activeTabIndex == 3) {
                multipleStatements = SqlQueryBuilder.buildLoopQueriesWithIntValues("INSERT INTO table_sess_conf #LOOP_START#SELECT #campaign_session_id#, #conf_id#, #category_id# #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#category_id#", "#conf_id#", conf_values, "UNION ALL ");
            }

            return this.executeBatchUpdate((short) 2, multipleStatements);
        }

        return 0;
    }

    public int insertSessionBooleanAttributes(Hashtable attr_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting boolean attributes " + attr_values + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_boolean VALUES #LOOP_START#(#campaign_session_id#, #test_id#, #attribute_id#, #attribute_value#)#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sess_attr_boolean VALUES (#campaign_session_id#, #test_id#, #attribute_id#, #attribute_value#)#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_boolean #LOOP_START#SELECT #campaign_session_id#, #test_id#, #attribute_id#, #attribute_value# #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        System.out.println("- - - - multipleStatement = " + multipleStatements);

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertSessionIntegerAttributes(Hashtable attr_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting integer attributes " + attr_values + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_integer VALUES #LOOP_START#(#campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sess_attr_integer VALUES (#campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_integer #LOOP_START#SELECT #campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#' #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertSessionStringAttributes(Hashtable attr_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting string attributes " + attr_values + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_string VALUES #LOOP_START#(#campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        } else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sess_attr_string VALUES (#campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        } else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_string #LOOP_START#SELECT #campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#' #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertScheduleBooleanAttributes(Hashtable attr_values, String scheduleId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting boolean attributes " + attr_values + " in schedule " + scheduleId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_boolean VALUES #LOOP_START#(#schedule_id#, #test_id#, #attribute_id#, #attribute_value#)#LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sch_attr_boolean VALUES (#schedule_id#, #test_id#, #attribute_id#, #attribute_value#)#LOOP_STOP# SELECT * FROM dual", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_boolean #LOOP_START#SELECT #schedule_id#, #test_id#, #attribute_id#, #attribute_value# #LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertScheduleIntegerAttributes(Hashtable attr_values, String scheduleId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting integer attributes " + attr_values + " in schedule " + scheduleId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_integer VALUES #LOOP_START#(#schedule_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sch_attr_integer VALUES (#schedule_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP# SELECT * FROM dual", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_integer #LOOP_START#SELECT #schedule_id#, #test_id#, #attribute_id#, '#attribute_value#' #LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertScheduleStringAttributes(Hashtable attr_values, String scheduleId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting string attributes " + attr_values + " in schedule " + scheduleId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_string VALUES #LOOP_START#(#schedule_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if(AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sch_attr_string VALUES (#schedule_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP# SELECT * FROM dual", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_string #LOOP_START#SELECT #schedule_id#, #test_id#, #attribute_id#, '#attribute_value#' #LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertSessionBooleanParams(Hashtable params_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting boolean params " + params_values + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_sess_param_boolean VALUES #LOOP_START#(#campaign_session_id#, #param_id#, #param_value#)#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#param_id#", "#param_value#", params_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_sess_param_boolean VALUES (#campaign_session_id#, #param_id#, #param_value#)#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#param_id#", "#param_value#", params_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_sess_param_boolean #LOOP_START#SELECT #campaign_session_id#, #param_id#, #param_value# #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#param_id#", "#param_value#", params_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }
}
