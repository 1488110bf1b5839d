package acme;

import com.zenrano.xcommon.utils.CSqlUtils;

/**
 * Dashboard queries of the sessions and exploratory sessions of a user, limited in age: an item is
 * listed while it is not completed (status 4), or when it was completed on or after #start_date#.
 * A campaign session that still has an execution with result 0 stays listed, as in the unlimited
 * query. Placeholders: #user_id# and #start_date# (a simple date-time string).
 */
public interface SessionSqlQueries {

	/**
	 * A session is listed if any one of the three conditions holds. The result-0 subquery has no
	 * user filter, so it matches on session id alone.
	 */
	String recentSessionsQuery = "SELECT campaign_session_id AS tid, campaign_session_name, campaign_session_status, 0, 100 FROM table_sess WHERE user_id=#user_id# AND (campaign_session_status!=4 OR campaign_session_stopDate >= "
		+ CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex)
		+ " OR campaign_session_id IN (   SELECT DISTINCT campaign_session_id   FROM table_exec   WHERE testcase_exec_result = 0 ))";

	/**
	 * Exploratory sessions have no result-0 clause, so a completed one drops out once its stopDate
	 * is before #start_date#.
	 */
	String recentExplorationsQuery = "SELECT expl_id AS eid, expl_name, status, 0, 100 FROM table_expl WHERE tester_id=#user_id# AND (status!=4 OR stopDate >= "
		+ CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + ")";
}
