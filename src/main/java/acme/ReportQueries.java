/*
 * Holds SQL query templates as shared constant strings for lookups, report series, defect-age
 * lists, date-overlap checks and change counts. Each string mixes fixed SQL with #name# tokens,
 * which stay literal and must be replaced before the text is run. Quoted tokens such as
 * '#field_value#' receive a value inside a string literal, while bare tokens such as #category_id#
 * are spliced in as raw SQL. The MySQL sort collation, the tab index passed to CSqlUtils.dateTime
 * and the current timetag id are read once, when the interface is first initialized, so later
 * changes to AppSettings do not reach these strings. The open-defect-age queries come in MySQL,
 * SQL Server and Oracle forms that differ only in how the age is computed.
 */
package acme;

import com.zenrano.xcommon.utils.CSqlUtils;

/**
 * Declares only fields, each implicitly public, static and final, so every reference reads the
 * same strings built at initialization.
 */
public interface ReportQueries {
	/**
	 * When the trimmed sort collation is non-empty, a COLLATE clause follows the comparison. For
	 * example, a setting of " abc " yields "...='#field_value#' COLLATE abc ", and a blank setting
	 * adds nothing. A null setting would make trim() throw while the interface initializes, and
	 * then no field here could be read. #table_name# and #field_name# are bare tokens, so they
	 * take identifiers rather than quoted text.
	 */
	String singleFieldQuery = new StringBuilder()
			.append("SELECT * FROM #table_name# WHERE #field_name#='#field_value#' ")
			.append(AppSettings.applicationConfigBackup.getMysqlSortCollation().trim().length() > 0 ? "COLLATE " + AppSettings.applicationConfigBackup.getMysqlSortCollation().trim() + " " : "")
			.toString();
	/**
	 * The collation is appended after each equality, because COLLATE applies to the comparison
	 * right before it. One clause after the first test would leave the second test using the
	 * column's own collation.
	 */
	String twoFieldQuery = new StringBuilder()
			.append("SELECT * FROM #table_name# WHERE #field_name_1#='#field_value_1#' ")
			.append(AppSettings.applicationConfigBackup.getMysqlSortCollation().trim().length() > 0 ? "COLLATE " + AppSettings.applicationConfigBackup.getMysqlSortCollation().trim() + " " : "")
			.append("AND #field_name_2#='#field_value_2#' ")
			.append(AppSettings.applicationConfigBackup.getMysqlSortCollation().trim().length() > 0 ? "COLLATE " + AppSettings.applicationConfigBackup.getMysqlSortCollation().trim() + " " : "")
			.toString();
	/**
	 * Uses the same pattern with a third ANDed equality. The collation expression is evaluated
	 * again for each clause, so all three tests get the same setting.
	 */
	String threeFieldQuery = new StringBuilder()
			.append("SELECT * FROM #table_name# WHERE #field_name_1#='#field_value_1#' ")
			.append(AppSettings.applicationConfigBackup.getMysqlSortCollation().trim().length() > 0 ? "COLLATE " + AppSettings.applicationConfigBackup.getMysqlSortCollation().trim() + " " : "")
			.append("AND #field_name_2#='#field_value_2#' ")
			.append(AppSettings.applicationConfigBackup.getMysqlSortCollation().trim().length() > 0 ? "COLLATE " + AppSettings.applicationConfigBackup.getMysqlSortCollation().trim() + " " : "")
			.append("AND #field_name_3#='#field_value_3#' ")
			.append(AppSettings.applicationConfigBackup.getMysqlSortCollation().trim().length() > 0 ? "COLLATE " + AppSettings.applicationConfigBackup.getMysqlSortCollation().trim() + " " : "")
			.toString();
	/**
	 * Differs from twoFieldQuery only in the second test, which is !=. It returns rows equal to
	 * the first value but not the second, for example field 1 = 'A' and field 2 != 'B'. A row
	 * whose second column is NULL is not returned, since != against NULL is not true in SQL.
	 */
	String twoFieldNotEqualQuery = new StringBuilder()
			.append("SELECT * FROM #table_name# WHERE #field_name_1#='#field_value_1#' ")
			.append(AppSettings.applicationConfigBackup.getMysqlSortCollation().trim().length() > 0 ? "COLLATE " + AppSettings.applicationConfigBackup.getMysqlSortCollation().trim() + " " : "")
			.append("AND #field_name_2#!='#field_value_2#' ")
			.append(AppSettings.applicationConfigBackup.getMysqlSortCollation().trim().length() > 0 ? "COLLATE " + AppSettings.applicationConfigBackup.getMysqlSortCollation().trim() + " " : "")
			.toString();
	/**
	 * Selects only date_submitted, for rows at or after #current_date#. #category_id# is bare, so
	 * it is substituted as a number or SQL expression, not as a quoted string.
	 */
	String categoryStatCurrentDateQuery = "SELECT date_submitted FROM table_category_stat WHERE category_id=#category_id# AND date_submitted >= " + CSqlUtils.dateTime("#current_date#", AppSettings.activeTabIndex);
	/**
	 * Both bounds are inclusive (>= and <=), and rows come back oldest first with three counts per
	 * date.
	 */
	String categoryStatDateRangeQuery = "SELECT date_submitted, nb_cases, nb_cases_developed, nb_cases_authored FROM table_category_stat WHERE category_id=#category_id# AND date_submitted >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " AND date_submitted <= " + CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) + " ORDER BY date_submitted";
	/**
	 * COUNT(DISTINCT id) counts an id once even if several rows share it, whereas
	 * changeCountByTypesQuery counts every row. There is no upper date bound, so every change from
	 * #start_date# onward is included.
	 */
	String changeCountByTypeQuery = "SELECT COUNT(DISTINCT id) FROM table_change WHERE TYPE=#type# AND date_submitted >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex);
	/**
	 * Counts test executions per session start date in the inclusive range, by result code: 1 as
	 * success, 2 as failure, 6 as unknown and 4 as notexecutable; any other code adds to no
	 * column. The first branch reaches the campaign through the session's schedule, and the second
	 * through the session's own campaign_id. UNION ALL keeps both sets, and the outer query sums
	 * them again by date, so a branch-one row (d, 3 successes) and a branch-two row (d, 2) merge
	 * into one row (d, 5). The ints concatenated in the second branch produce the same text as the
	 * literals in the first.
	 */
	String testExecResultsBySessionQuery =
		"SELECT  campaign_session_startDate, SUM(success), SUM(failure), SUM(unknown), SUM(notexecutable) FROM (       SELECT campaign_session_startDate, SUM(CASE WHEN test_exec_result=1 THEN 1 ELSE 0 END) AS success,                                          SUM(CASE WHEN test_exec_result=2 THEN 1 ELSE 0 END) AS failure,                                          SUM(CASE WHEN test_exec_result=6 THEN 1 ELSE 0 END) AS unknown,                                          SUM(CASE WHEN test_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable       FROM table_test_exec, table_sess, table_sch       WHERE (table_test_exec.campaign_session_id=table_sess.campaign_session_id              AND table_sess.schedule_id=table_sch.schedule_id              AND campaign_session_startDate >= " +
		CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) +
		"              AND campaign_session_startDate <= " +
		CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) +
		"              AND table_sch.campaign_id=#campaign_id#)       GROUP BY campaign_session_startdate       UNION ALL       SELECT campaign_session_startDate, SUM(CASE WHEN test_exec_result=" + 1 +
		" THEN 1 ELSE 0 END) AS success,                                          SUM(CASE WHEN test_exec_result=" + 2 +
		" THEN 1 ELSE 0 END) AS failure,                                          SUM(CASE WHEN test_exec_result=" + 6 +
		" THEN 1 ELSE 0 END) AS unknown,                                          SUM(CASE WHEN test_exec_result=" + 4 +
		" THEN 1 ELSE 0 END) AS notexecutable       FROM table_test_exec, table_sess       WHERE (table_test_exec.campaign_session_id=table_sess.campaign_session_id              AND campaign_session_startDate >= " +
		CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) +
		"              AND campaign_session_startDate <= " +
		CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) +
		"              AND table_sess.campaign_id=#campaign_id#)       GROUP BY campaign_session_startDate      ) tmp GROUP BY campaign_session_startDate ORDER BY campaign_session_startDate"
	;
	/**
	 * Returns, per start date, how many rows have testcase_exec_result equal to 1, 2, 3, 0 and 4,
	 * in that column order. Summing a comparison counts matches only where the comparison
	 * evaluates to 1 or 0, as it does in MySQL. The schedule path and the direct campaign_id path
	 * are combined with OR in a single WHERE instead of a UNION. There is no ORDER BY, so row
	 * order is left to the database.
	 */
	String testcaseExecResultsQuery =
		"SELECT campaign_session_startDate, SUM(testcase_exec_result=1),                                    SUM(testcase_exec_result=2),                                     SUM(testcase_exec_result=3),                                     SUM(testcase_exec_result=0),                                    SUM(testcase_exec_result=4) FROM table_exec, table_sess, table_sch WHERE (table_exec.campaign_session_id=table_sess.campaign_session_id        AND table_sess.schedule_id=table_sch.schedule_id        AND campaign_session_startDate >= " +
		CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + "        AND campaign_session_startDate <= " +
		CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) +
		"        AND table_sch.campaign_id=#campaign_id#        ) OR (table_exec.campaign_session_id=table_sess.campaign_session_id     AND campaign_session_startDate >= " +
		CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + "     AND campaign_session_startDate <= " +
		CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) +
		"     AND table_sess.campaign_id=#campaign_id#     ) GROUP BY campaign_session_startDate";
	/**
	 * Follows the two-branch UNION ALL shape of testExecResultsBySessionQuery, applied to
	 * table_exec and testcase_exec_result. It has five columns: 1 success, 2 failure, 3
	 * indefinite, 0 notexecuted and 4 notexecutable. Unlike testcaseExecResultsQuery it counts
	 * with CASE, so it does not depend on comparisons yielding numbers, and it orders rows by
	 * start date.
	 */
	String testcaseExecResultsSummaryQuery = 
		"SELECT  campaign_session_startDate, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM (       SELECT campaign_session_startDate, SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) AS success,                                          SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure,                                          SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite,                                          SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END) AS notexecuted,                                          SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable       FROM table_exec, table_sess, table_sch       WHERE (table_exec.campaign_session_id=table_sess.campaign_session_id              AND table_sess.schedule_id=table_sch.schedule_id              AND campaign_session_startDate >= " +
		CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) +
		"              AND campaign_session_startDate <= " +
		CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) +
		"              AND table_sch.campaign_id=#campaign_id#)       GROUP BY campaign_session_startdate       UNION ALL       SELECT campaign_session_startDate, SUM(CASE WHEN testcase_exec_result=" + 1 +
		" THEN 1 ELSE 0 END) AS success,                                          SUM(CASE WHEN testcase_exec_result=" + 2 +
		" THEN 1 ELSE 0 END) AS failure,                                          SUM(CASE WHEN testcase_exec_result=" + 3 +
		" THEN 1 ELSE 0 END) AS indefinite,                                          SUM(CASE WHEN testcase_exec_result=" + 0 +
		" THEN 1 ELSE 0 END) AS notexecuted,                                          SUM(CASE WHEN testcase_exec_result=" + 4 +
		" THEN 1 ELSE 0 END) AS notexecutable       FROM table_exec, table_sess       WHERE (table_exec.campaign_session_id=table_sess.campaign_session_id              AND campaign_session_startDate >= " +
		CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) +
		"              AND campaign_session_startDate <= " +
		CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) +
		"              AND table_sess.campaign_id=#campaign_id#)       GROUP BY campaign_session_startDate      ) tmp GROUP BY campaign_session_startDate ORDER BY campaign_session_startDate";
	/**
	 * Matches one named container through the quoted #container# token. Database type, container
	 * type and type are bare tokens. Rows come back oldest first within the inclusive range.
	 */
	String defStatByContainerQuery = "SELECT date_submitted, stat FROM table_def_stat WHERE database_type=#database_type# AND container_type=#container_type# AND type=#type# AND container='#container#' AND date_submitted >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " AND date_submitted <= " + CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) + " ORDER BY date_submitted";
	/**
	 * Kept alongside defStatByContainerQuery because container='...' never matches a NULL column
	 * in SQL. This form selects the rows that have no container.
	 */
	String defStatNoContainerQuery = "SELECT date_submitted, stat FROM table_def_stat WHERE database_type=#database_type# AND container_type=#container_type# AND type=#type# AND container IS NULL AND date_submitted >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " AND date_submitted <= " + CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) + " ORDER BY date_submitted";
	/**
	 * Filters on one folder by its quoted id, using the same inclusive date range and date
	 * ordering.
	 */
	String defHistByFolderQuery = "SELECT date_submitted, stat FROM table_def_hist WHERE conn_index=#conn_index# AND type=#type# AND folder_id='#folder_id#' AND date_submitted >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " AND date_submitted <= " + CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) + " ORDER BY date_submitted";
	/**
	 * #folder_ids# stands alone between ANDs, so its replacement must be a complete boolean
	 * condition, for example folder_id IN ('a','b'), not just a list of ids.
	 */
	String defHistByFolderIdsQuery = "SELECT date_submitted, stat FROM table_def_hist WHERE conn_index=#conn_index# AND type=#type# AND #folder_ids# AND date_submitted >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " AND date_submitted <= " + CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) + " ORDER BY date_submitted";
	/**
	 * Keyed by a bare #type# and a quoted #id# on table_sut_stat. Both date bounds are inclusive,
	 * and rows are ordered by date.
	 */
	String sutStatQuery = "SELECT date_submitted, stat FROM table_sut_stat WHERE type=#type# AND id='#id#' AND date_submitted >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " AND date_submitted <= " + CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) + " ORDER BY date_submitted";
	/**
	 * Works like sutStatQuery but reads table_sut_def_stat, adds a bare #database_type# filter,
	 * and names the quoted id token #sut_id#.
	 */
	String sutDefStatQuery = "SELECT date_submitted, stat FROM table_sut_def_stat WHERE database_type=#database_type# AND type=#type# AND sut_id='#sut_id#' AND date_submitted >= " + CSqlUtils.dateTime("#start_date#", AppSettings.activeTabIndex) + " AND date_submitted <= " + CSqlUtils.dateTime("#stop_date#", AppSettings.activeTabIndex) + " ORDER BY date_submitted";
	/**
	 * For each defect linked to #sut_id# whose status is neither 40 nor 50, lists status,
	 * severity, priority and age, smallest age first. The age is measured in days from the
	 * earliest date_submitted among that defect's data rows carrying the current timetag, so a
	 * defect first tagged 10 days ago gets 10. #condition_current_revision_defint# has no AND
	 * before it, so it must be replaced by empty text or by text starting with AND. If the inner
	 * id list repeats a defect, MIN and the GROUP BY still give one row per defect, status,
	 * severity and priority.
	 */
	String openDefectAgeBySutMysqlQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, DATEDIFF(NOW(), MIN(date_submitted)) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_def_int, table_def_int_data, table_def_int_data_tag, table_def_int_sut \t      WHERE table_def_int.defect_id=table_def_int_sut.defect_id          AND sut_id=#sut_id#          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	/**
	 * In the SQL Server form, DATEDIFF(day, start, GETDATE()) counts day boundaries crossed, and
	 * its arguments run in the opposite order to MySQL's DATEDIFF(NOW(), start).
	 */
	String openDefectAgeBySutMssqlQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, DATEDIFF(day, MIN(date_submitted), GETDATE()) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_def_int, table_def_int_data, table_def_int_data_tag, table_def_int_sut \t      WHERE table_def_int.defect_id=table_def_int_sut.defect_id          AND sut_id=#sut_id#          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	/**
	 * In the Oracle form, SYSDATE minus a DATE gives days as a number that can include a fraction
	 * of a day. When date_submitted is a DATE, ages here can therefore be non-integers.
	 */
	String openDefectAgeBySutOracleQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, SYSDATE-MIN(date_submitted) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_def_int, table_def_int_data, table_def_int_data_tag, table_def_int_sut \t      WHERE table_def_int.defect_id=table_def_int_sut.defect_id          AND sut_id=#sut_id#          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	/**
	 * Applies the same age calculation, but chooses defects through the test executions of session
	 * #session_id# and their table_test_exec_def links rather than through a SUT link. A defect
	 * linked to several executions of the session still ends up as one grouped row.
	 */
	String openDefectAgeBySessionMysqlQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, DATEDIFF(NOW(), MIN(date_submitted)) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_test_exec, table_test_exec_def, table_def_int, table_def_int_data, table_def_int_data_tag          WHERE table_test_exec.campaign_session_id=#session_id#          AND table_test_exec.test_exec_id=table_test_exec_def.test_exec_id \t      AND table_test_exec_def.defect_id=table_def_int.defect_id          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	String openDefectAgeBySessionMssqlQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, DATEDIFF(day, MIN(date_submitted), GETDATE()) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_test_exec, table_test_exec_def, table_def_int, table_def_int_data, table_def_int_data_tag          WHERE table_test_exec.campaign_session_id=#session_id#          AND table_test_exec.test_exec_id=table_test_exec_def.test_exec_id \t      AND table_test_exec_def.defect_id=table_def_int.defect_id          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	String openDefectAgeBySessionOracleQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, SYSDATE-MIN(date_submitted) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_test_exec, table_test_exec_def, table_def_int, table_def_int_data, table_def_int_data_tag          WHERE table_test_exec.campaign_session_id=#session_id#          AND table_test_exec.test_exec_id=table_test_exec_def.test_exec_id \t      AND table_test_exec_def.defect_id=table_def_int.defect_id          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	/**
	 * Chooses defects by #folder_ids#, which directly follows WHERE and so must be a full boolean
	 * expression, as in defHistByFolderIdsQuery.
	 */
	String openDefectAgeByFolderMysqlQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, DATEDIFF(NOW(), MIN(date_submitted)) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_def_int, table_def_int_data, table_def_int_data_tag \t      WHERE #folder_ids#          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	String openDefectAgeByFolderMssqlQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, DATEDIFF(day, MIN(date_submitted), GETDATE()) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_def_int, table_def_int_data, table_def_int_data_tag \t      WHERE #folder_ids#          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	String openDefectAgeByFolderOracleQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, SYSDATE-MIN(date_submitted) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_def_int, table_def_int_data, table_def_int_data_tag \t      WHERE #folder_ids#          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	/**
	 * Has no scope filter. WHERE 1=1 gives #condition_current_revision_defint# and the status
	 * tests something to join with AND, so an empty replacement still leaves valid SQL.
	 */
	String openDefectAgeAllMysqlQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, DATEDIFF(NOW(), MIN(date_submitted)) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_def_int, table_def_int_data, table_def_int_data_tag \t      WHERE 1=1          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	String openDefectAgeAllMssqlQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, DATEDIFF(day, MIN(date_submitted), GETDATE()) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_def_int, table_def_int_data, table_def_int_data_tag \t      WHERE 1=1          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	String openDefectAgeAllOracleQuery =
		"SELECT tmp.age, tmp.status, tmp.severity, tmp.priority FROM ( \t   SELECT status, severity, priority, SYSDATE-MIN(date_submitted) AS age \t   FROM table_def_int, table_def_int_data, table_def_int_data_tag, \t      ( \t      SELECT table_def_int.defect_id \t      FROM table_def_int, table_def_int_data, table_def_int_data_tag \t      WHERE 1=1          #condition_current_revision_defint# \t      AND status != 40 \t      AND status != 50 \t      ) tmpNotClosedDefectIds \t   WHERE table_def_int.defect_id=table_def_int_data.defect_id \t   AND table_def_int.defect_id=tmpNotClosedDefectIds.defect_id       AND table_def_int_data.data_id=table_def_int_data_tag.data_id       AND table_def_int_data_tag.tag_id=" +
		AppSettings.currentTimetagId +
		" \t   GROUP BY table_def_int.defect_id, status, severity, priority \t   ) tmp ORDER BY age";
	/**
	 * Finds absences of #user_id# that overlap the span from 00:00:00 on #start_date# to 23:59:59
	 * on #stop_date#, so the date tokens are expected without a time. The three alternatives catch
	 * an absence that starts inside the span, ends inside it, or starts before and ends after it.
	 * For a span of days 10–12, 8–11 matches by its stop date, 11–15 by its start date, 5–20 by
	 * the third case, and 13–14 matches none.
	 */
	String absenceOverlapQuery = "SELECT * FROM table_absence WHERE user_id=#user_id# AND ( (" + 
			"start_date BETWEEN " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") OR (" +
			"stop_date BETWEEN " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") OR (" +
			"start_date < " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND stop_date > " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") )";
	/**
	 * Adds absence_id!=#absence_id#, so the row with that id is never returned. An absence being
	 * re-dated therefore does not overlap with its own stored row.
	 */
	String absenceOverlapExcludingSelfQuery = "SELECT * FROM table_absence WHERE user_id=#user_id# AND ( (" + 
			"start_date BETWEEN " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") OR (" +
			"stop_date BETWEEN " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") OR (" +
			"start_date < " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND stop_date > " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") ) AND absence_id!=#absence_id#";
	/**
	 * Applies the same three-case overlap test to the holidays of one country. #country_id# is
	 * quoted, so the country is matched as text.
	 */
	String holidayOverlapQuery = "SELECT * FROM table_holiday WHERE country_id='#country_id#' AND ( (" + 
			"start_date BETWEEN " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") OR (" +
			"stop_date BETWEEN " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") OR (" +
			"start_date < " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND stop_date > " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") )";
	/**
	 * Holiday counterpart of absenceOverlapExcludingSelfQuery, which leaves out the row whose
	 * holiday_id is #holiday_id#.
	 */
	String holidayOverlapExcludingSelfQuery = "SELECT * FROM table_holiday WHERE country_id='#country_id#' AND ( (" + 
			"start_date BETWEEN " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") OR (" +
			"stop_date BETWEEN " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") OR (" +
			"start_date < " + CSqlUtils.dateTime("#start_date# 00:00:00", AppSettings.activeTabIndex) + " AND stop_date > " + CSqlUtils.dateTime("#stop_date# 23:59:59", AppSettings.activeTabIndex) + 
			") ) AND holiday_id!=#holiday_id#";
	/**
	 * #types# goes inside IN (...), so it must be a comma-separated list with at least one entry,
	 * since an empty IN () is not valid SQL. Every matching row from #cache_date_time# on is
	 * counted.
	 */
	String changeCountByTypesQuery = "SELECT COUNT(*) FROM table_change WHERE type IN (#types#) AND date_submitted >= " + CSqlUtils.dateTime("#cache_date_time#", AppSettings.activeTabIndex);
	/**
	 * Counts all changes since #cache_date_time# regardless of type. As in the other time-based
	 * queries, the date token passes through CSqlUtils.dateTime with the tab index captured at
	 * initialization.
	 */
	String changeCountSinceQuery = "SELECT COUNT(*) FROM table_change WHERE date_submitted >= " + CSqlUtils.dateTime("#cache_date_time#", AppSettings.activeTabIndex);
}
