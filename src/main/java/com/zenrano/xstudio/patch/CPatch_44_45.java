/*
 * Removes same-day duplicates from table_def_stat: for each stat type 1 to 4 it reads the rows
 * ordered by their date expression, collects the id of every row whose date equals the row before,
 * then deletes all collected ids with one DELETE. The constructor chooses between the DATE()
 * queries and the to_date queries from AppSettings.activeTabIndex. apply resets the shared
 * duplicateIds and queryFailed fields and runs collectDuplicateIds once per type. It then returns
 * -1 if any pass failed, the update result if ids were found, or 0 otherwise.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.DatabaseSetup;
import acme.ImportTask;
import acme.ServiceLocator;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class CPatch_44_45 implements ImportTask, DbPatch {

	/**
	 * DATE() drops the time of day, so rows from one calendar day compare equal. ORDER BY puts
	 * equal dates next to each other, which the row-by-row scan in collectDuplicateIds depends on.
	 */
	public static final String _44_45_MYSQL_GET_ALL_STATS_1= "SELECT entry_id, DATE(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=1 ORDER BY dateSubmitted";
	public static final String _44_45_MYSQL_GET_ALL_STATS_2= "SELECT entry_id, DATE(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=2 ORDER BY dateSubmitted";
	public static final String _44_45_MYSQL_GET_ALL_STATS_3= "SELECT entry_id, DATE(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=3 ORDER BY dateSubmitted";
	public static final String _44_45_MYSQL_GET_ALL_STATS_4= "SELECT entry_id, DATE(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=4 ORDER BY dateSubmitted";
	/**
	 * Same four queries using to_date with a format mask as the date expression, and the same
	 * ordering.
	 */
	public static final String _44_45_ORACLE_GET_ALL_STATS_1= "SELECT entry_id, to_date(date_submitted, 'yyyy-mm-dd hh24:mi:ss') AS dateSubmitted FROM table_def_stat WHERE type=1 ORDER BY dateSubmitted";
	public static final String _44_45_ORACLE_GET_ALL_STATS_2= "SELECT entry_id, to_date(date_submitted, 'yyyy-mm-dd hh24:mi:ss') AS dateSubmitted FROM table_def_stat WHERE type=2 ORDER BY dateSubmitted";
	public static final String _44_45_ORACLE_GET_ALL_STATS_3= "SELECT entry_id, to_date(date_submitted, 'yyyy-mm-dd hh24:mi:ss') AS dateSubmitted FROM table_def_stat WHERE type=3 ORDER BY dateSubmitted";
	public static final String _44_45_ORACLE_GET_ALL_STATS_4= "SELECT entry_id, to_date(date_submitted, 'yyyy-mm-dd hh24:mi:ss') AS dateSubmitted FROM table_def_stat WHERE type=4 ORDER BY dateSubmitted";
	/**
	 * In apply, #list# is replaced by the collected ids joined by
	 * CConversionUtils.vectorToDelimitedString, so every duplicate is removed in a single
	 * statement.
	 */
	public static final String _44_45_DROP_DUPLICATE= "DELETE FROM table_def_stat WHERE entry_id IN (#list#)";

	/**
	 * Holds Integer ids gathered across all four passes of one apply call. apply creates it anew
	 * each time.
	 */
	Vector duplicateIds;

	/**
	 * Set by any pass that throws; apply checks it only after all four passes have run.
	 */
	boolean queryFailed;

	/**
	 * Assigned in the constructor. For an activeTabIndex other than 1, 2 or 4 all four stay null.
	 */
	String statsQuery1= null;
	String statsQuery2= null;
	String statsQuery3= null;
	String statsQuery4= null;

	public CPatch_44_45() {
		if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
				statsQuery1= _44_45_MYSQL_GET_ALL_STATS_1;
				statsQuery2= _44_45_MYSQL_GET_ALL_STATS_2;
				statsQuery3= _44_45_MYSQL_GET_ALL_STATS_3;
				statsQuery4= _44_45_MYSQL_GET_ALL_STATS_4;
		}
		else if (AppSettings.activeTabIndex == 2) {
			statsQuery1= _44_45_ORACLE_GET_ALL_STATS_1;
			statsQuery2= _44_45_ORACLE_GET_ALL_STATS_2;
			statsQuery3= _44_45_ORACLE_GET_ALL_STATS_3;
			statsQuery4= _44_45_ORACLE_GET_ALL_STATS_4;
		}
	}


	/**
	 * Does nothing, because this patch works directly on a JDBC connection and needs no thread.
	 */
	@Override
	public void setThread(CThread thread) {}


	@Override
	public int apply() {

		CTraceUtils.trace((short)3,
			AppContext.traceLevel, true, "[sql query eng ]  ", "applying DB patch 44-45...");

		// Reset here so a repeated apply call neither reuses old ids nor inherits an earlier
		// failure.
		duplicateIds= new Vector();
		queryFailed= false;

		// Types are scanned in separate passes, so rows count as duplicates only when they share a
		// type; lastDate is local to each pass.
		collectDuplicateIds(statsQuery1);
		collectDuplicateIds(statsQuery2);
		collectDuplicateIds(statsQuery3);
		collectDuplicateIds(statsQuery4);

		// If any pass failed, nothing is deleted, even ids from passes that succeeded, so a
		// partial list is never applied.
		if (queryFailed) {
			return -1;
		}

		// Skipping the DELETE when the list is empty avoids sending an empty IN list.
		if (duplicateIds.size() > 0) {
			String queryString= _44_45_DROP_DUPLICATE.replace("#list#",
					CConversionUtils.vectorToDelimitedString(duplicateIds));
			return ServiceLocator.getQueryEngine().executeUpdate ((short)3,
				queryString, null);
		}

		// Nothing to remove counts as success.
		return 0;
	}



	// collects the ids of the stats whose date equals the one of the previous row
	private void collectDuplicateIds(String query) {

		Connection con= null;
		Statement stmt = null;
		ResultSet rs = null;

		int result = -1;

		DatabaseSetup.setStudioVisible(true);

		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
				"[sql query eng ]  ", "executing query " + query);

		try {

			con= AppContext.connectionFactory.getConnection();
			stmt= con.createStatement();
			rs= stmt.executeQuery(query);

			int entryId;
			String dateSubmitted;
			// Reset on every call, so the first row of one type is never compared with the last
			// row of another type.
			String lastDate="";
			String lastDateHour="";
			while (rs.next()) {
				entryId= rs.getInt(1);
				dateSubmitted= rs.getString(2);
				// Example: ids 5, 6, 7 on day D and id 8 on day E arrive in that order. 6 and 7
				// match the previous date and are collected, while 5 and 8 are kept. The
				// comparison ignores case.
				if (dateSubmitted.equalsIgnoreCase(lastDate)) {
					duplicateIds.add(Integer.valueOf(entryId));
				}
				// Updated on every row, so in each run of equal dates the first row is kept and
				// the rest are collected.
				lastDate= dateSubmitted;
			}

			if (rs != null) {
				try {
					rs.close();
				}
				catch (SQLException ex) {
					CTraceUtils.trace((short)1, AppContext.traceLevel, true,
						"[thread utils  ]  ", "SQLException: " + ex.getMessage());
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException ex) {
					CTraceUtils.trace((short)1, AppContext.traceLevel, true,
						"[thread utils  ]  ", "SQLException: " + ex.getMessage());
				}
			}

		}
		catch (SQLException ex) {

			CTraceUtils.trace((short)1, AppContext.traceLevel, true,
				"[thread utils  ]  ", "SQLException: " + ex.getMessage());
			CTraceUtils.trace((short)1, AppContext.traceLevel, true,
				"[thread utils  ]  ", "Query: " + query);
			// Marks the failure so apply returns -1 and deletes nothing.
			queryFailed= true;
			ex.printStackTrace();
		}
		catch (Exception ex) {
			CTraceUtils.trace((short)1, AppContext.traceLevel, true,
				"[thread utils  ]  ", "sql connection lost");
			queryFailed= true;
			ex.printStackTrace();
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				}
				catch (SQLException ex) {
					CTraceUtils.trace((short)1, AppContext.traceLevel, true,
						"[thread utils  ]  ", "SQLException: " + ex.getMessage());
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException ex) {
					CTraceUtils.trace((short)1, AppContext.traceLevel, true,
						"[thread utils  ]  ", "SQLException: " + ex.getMessage());
				}
			}
		}

		// Runs after the finally block on every path that reaches it, including failed queries.
		// con is still null if getConnection threw.
		AppSettings.connectionFactory.freeConnection(con);

		DatabaseSetup.setStudioVisible(false);

	}
}
