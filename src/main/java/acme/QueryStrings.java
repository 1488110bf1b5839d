/*
 * Holds SQL templates with #user_id# and #start_date# placeholders: a user's sessions, the same
 * sessions with result counts, and a tester's explorations. The date placeholder is wrapped by
 * CSqlUtils.dateTime using AppSettings.activeTabIndex as read when the interface is initialized.
 */
package acme;

import com.zenrano.xcommon.utils.CSqlUtils;

public interface QueryStrings {

   /**
    * A session is listed if it stopped on or after the start date, has no stop date, or still has
    * an execution with result 0, the value counted as notExecuted below.
    */
   public static final String sessionListQuery = 
       "SELECT campaign_session_id AS tid, campaign_session_name, campaign_session_status, 0, 100 "
       + "FROM table_sess "
       + "WHERE user_id=#user_id# "
       + "AND (campaign_session_stopDate >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " OR campaign_session_stopDate IS NULL "
       + "OR campaign_session_id IN ( "
       + "  SELECT DISTINCT campaign_session_id "
       + "  FROM table_exec "
       + "  WHERE testcase_exec_result = " + 0 + " "
       + "))";
   /**
    * The inner query counts each session's executions per result value with the same filter, and
    * the outer one sums them per session; the left joins keep a session without executions as one
    * row of zeros, while results 1, 1 and 2 give 2, 1, 0, 0, 0.
    */
   public static final String sessionStatsQuery =
       "SELECT campaign_session_id AS tid, campaign_session_name, campaign_session_status, "
       + "       SUM(success), SUM(failure), SUM(indefinite), SUM(notExecuted), SUM(notExecutable) "
       + "FROM    ( "
       + "  SELECT table_sess.campaign_session_id, campaign_session_name, campaign_session_status, "
       + "          SUM(CASE WHEN testcase_exec_result=" + 1 + " THEN 1 ELSE 0 END) AS success, "
       + "          SUM(CASE WHEN testcase_exec_result=" + 2 + " THEN 1 ELSE 0 END) AS failure, "
       + "          SUM(CASE WHEN testcase_exec_result=" + 3 + " THEN 1 ELSE 0 END) AS indefinite, "
       + "          SUM(CASE WHEN testcase_exec_result=" + 0 + " THEN 1 ELSE 0 END) AS notExecuted, "
       + "          SUM(CASE WHEN testcase_exec_result=" + 4 + " THEN 1 ELSE 0 END) AS notExecutable "
       + "   FROM table_sess LEFT JOIN table_exec ON table_sess.campaign_session_id = table_exec.campaign_session_id " +
       "\t\t\t\t    LEFT JOIN table_case ON table_exec.case_id = table_case.case_id " +
       "\t\t\t\t    LEFT JOIN table_test ON table_case.test_id = table_test.test_id " +
       "   WHERE user_id=#user_id# " 
       + "   AND (campaign_session_stopDate >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " " 
       + "   OR campaign_session_stopDate IS NULL " 
       + "   OR table_sess.campaign_session_id IN ( " 
       + "      SELECT DISTINCT campaign_session_id " 
       + "      FROM table_exec " 
       + "      WHERE testcase_exec_result = " + 0 + " " 
       + "   )) "
       + "   GROUP BY table_sess.campaign_session_id, campaign_session_name, campaign_session_status " 
       + "   ) tmp2 GROUP BY campaign_session_id, campaign_session_name, campaign_session_status";
       
   public static final String explListQuery = 
       "SELECT expl_id AS eid, expl_name, status, 0, 100 FROM table_expl "
       + "WHERE tester_id=#user_id# "
       + "AND (stopDate >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " OR stopDate IS NULL)";
}
