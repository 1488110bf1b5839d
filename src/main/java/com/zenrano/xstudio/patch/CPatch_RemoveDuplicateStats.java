/*
 * Finds rows in table_def_stat that fall on the same calendar day as an earlier row of the same
 * type, and deletes them in a single statement. The constructor uses AppSettings.activeTabIndex to
 * pick one of three SQL dialects for cutting date_submitted down to a day. apply then runs
 * collectDuplicateIds once for each of types 1 to 4; every run appends to the shared duplicateIds
 * vector. Finally apply issues one DELETE over all the collected ids. Query failures are only
 * traced, so ids gathered before a failure are still deleted.
 */
package com.zenrano.xstudio.patch;
import acme.ServiceLocator;

import acme.AppSettings;
import acme.DatabaseSetup;
import acme.ImportTask;
import acme.SqlQueryEngine;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * 
 * <B>Description.</B><BR>
 * The patch performs a check for duplicate reports for the same day. If it finds duplicate reports
 * 		then it removes the duplicates
 *
 */
public class CPatch_RemoveDuplicateStats implements ImportTask, DbPatch{
	
	////////////////////////////////////////////// define stable 
	public static final String _MYSQL_GET_ALL_STATS_1 = 
		"SELECT entry_id, DATE(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=1 ORDER BY dateSubmitted"; 
	public static final String _MYSQL_GET_ALL_STATS_2 = 
		"SELECT entry_id, DATE(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=2 ORDER BY dateSubmitted"; 
	public static final String _MYSQL_GET_ALL_STATS_3 = 
		"SELECT entry_id, DATE(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=3 ORDER BY dateSubmitted"; 
	public static final String _MYSQL_GET_ALL_STATS_4 = 
		"SELECT entry_id, DATE(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=4 ORDER BY dateSubmitted"; 

	/**
	 * The same queries as the MySQL forms, but TRUNC drops the time part for Oracle.
	 */
	public static final String _ORACLE_GET_ALL_STATS_1 =
		"SELECT entry_id, TRUNC(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=1 ORDER BY dateSubmitted";
	public static final String _ORACLE_GET_ALL_STATS_2 =
		"SELECT entry_id, TRUNC(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=2 ORDER BY dateSubmitted";
	public static final String _ORACLE_GET_ALL_STATS_3 =
		"SELECT entry_id, TRUNC(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=3 ORDER BY dateSubmitted";
	public static final String _ORACLE_GET_ALL_STATS_4 =
		"SELECT entry_id, TRUNC(date_submitted) AS dateSubmitted FROM table_def_stat WHERE type=4 ORDER BY dateSubmitted";
		
	/**
	 * DATEDIFF counts whole days from day zero and DATEADD adds them back, which gives midnight of
	 * the same day.
	 */
	public static final String _MSSQL_GET_ALL_STATS_1 =
		"SELECT entry_id, DATEADD(dd, 0, DATEDIFF(dd, 0, date_submitted)) AS dateSubmitted FROM table_def_stat WHERE type=1 ORDER BY dateSubmitted";
	public static final String _MSSQL_GET_ALL_STATS_2 =
		"SELECT entry_id, DATEADD(dd, 0, DATEDIFF(dd, 0, date_submitted)) AS dateSubmitted FROM table_def_stat WHERE type=2 ORDER BY dateSubmitted";
	public static final String _MSSQL_GET_ALL_STATS_3 =
		"SELECT entry_id, DATEADD(dd, 0, DATEDIFF(dd, 0, date_submitted)) AS dateSubmitted FROM table_def_stat WHERE type=3 ORDER BY dateSubmitted";
	public static final String _MSSQL_GET_ALL_STATS_4 =
		"SELECT entry_id, DATEADD(dd, 0, DATEDIFF(dd, 0, date_submitted)) AS dateSubmitted FROM table_def_stat WHERE type=4 ORDER BY dateSubmitted";

	/**
	 * #list# is replaced by the collected ids, joined with
	 * CConversionUtils.vectorToDelimitedString, before the statement runs.
	 */
	public static final String _DROP_DUPLICATE = 
		"DELETE FROM table_def_stat WHERE entry_id IN (#list#)";

	////////////////////////////////////////////// class data fields
	Vector duplicateIds;

	/**
	 * Chosen by the constructor; they stay null when activeTabIndex is not 1, 2, 3 or 4.
	 */
	String queryType1 = null;
	String queryType2 = null;
	String queryType3 = null;
	String queryType4 = null;

	////////////////////////////////////////////// class member methods & functions
	public CPatch_RemoveDuplicateStats() {
		// pick the date truncation syntax of the database type
		if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
			// Tabs 1 and 4 share the MySQL DATE() syntax.
			queryType1 = _MYSQL_GET_ALL_STATS_1;
			queryType2 = _MYSQL_GET_ALL_STATS_2;
			queryType3 = _MYSQL_GET_ALL_STATS_3;
			queryType4 = _MYSQL_GET_ALL_STATS_4;
		} else if (AppSettings.activeTabIndex == 2) {
			queryType1 = _ORACLE_GET_ALL_STATS_1;
			queryType2 = _ORACLE_GET_ALL_STATS_2;
			queryType3 = _ORACLE_GET_ALL_STATS_3;
			queryType4 = _ORACLE_GET_ALL_STATS_4;		
		} else if (AppSettings.activeTabIndex == 3) {
			queryType1 = _MSSQL_GET_ALL_STATS_1;
			queryType2 = _MSSQL_GET_ALL_STATS_2;
			queryType3 = _MSSQL_GET_ALL_STATS_3;
			queryType4 = _MSSQL_GET_ALL_STATS_4;		
		}
	}

	@Override
	public void setThread(CThread iThread) {
	}
	
	@Override
	public int apply() {
		//sql query eng 
		CTraceUtils.trace((short) 3, AppSettings.traceLevel,
				true, "[sql query eng ]  ", "applying DB patch "+
						"CPatch_RemoveDuplicateStats...");
		// Stays 0 when no duplicate is found, so apply reports 0 without touching the table;
		// otherwise it holds the result of the update engine.
		int ret = 0;
		// search for duplicates based on the entry type
		duplicateIds = new Vector();
		// Each type is scanned on its own, so rows of different types on the same day are never
		// counted as duplicates of each other. The vector is recreated just above, so a repeated
		// apply starts empty.
		collectDuplicateIds(queryType1);
		collectDuplicateIds(queryType2);
		collectDuplicateIds(queryType3);
		collectDuplicateIds(queryType4);
		// remove the duplicates
		if(duplicateIds.size() > 0) {
			// run the query to remove the duplicates
			ret = ServiceLocator.getQueryEngine().executeUpdate (
					(short) 3, _DROP_DUPLICATE.replace("#list#",
											CConversionUtils.vectorToDelimitedString(duplicateIds)), null);
		} else {
			//sql query eng 
			CTraceUtils.trace((short) 3, AppSettings.traceLevel,
					true, "[sql query eng ]  ", "no duplicate detected");
		}
		return ret;
	}
	
	/**
	 * Walks one type's rows in day order and appends to duplicateIds the entry_id of every row
	 * whose day equals that of the row just before it. For rows A(day 1), B(day 1), C(day 1) and
	 * D(day 2), B and C are collected while A and D survive, so one row per day remains. The query
	 * orders by day only, so which row of a day is kept depends on the order the database returns
	 * for tied rows.
	 */
	private void collectDuplicateIds(String query) {
		DatabaseSetup.setStudioVisible(true);

		//sql query eng 
		CTraceUtils.trace((short) 3, AppSettings.traceLevel,
				true, "[sql query eng ]  ", "executing query "+query);

		Connection connectionHandle = null;
		Statement statementHandle = null;
		ResultSet rs = null;
		int previousCode = -1;
		int code = -1;
		String previousDate = "";
		String date = "";
		try {

			connectionHandle = AppSettings.connectionFactory.getConnection();
			statementHandle = connectionHandle.createStatement();
			rs = statementHandle.executeQuery(query);

			// analyze the entries
			while (rs.next()) {
				// The first column is entry_id; it is autoboxed to Integer when it is added to the
				// vector.
				code = rs.getInt(1);
				date = rs.getString(2);

				// compare with previous entry
				if(date.equalsIgnoreCase(previousDate)) {
					duplicateIds.add(code);
				}
				
				// Updated on every row, so each comparison is against the row immediately before.
				// That is enough because the rows arrive sorted by day.
				previousDate = date;
			}

		} catch (SQLException e) {
			// An error ends the scan for this type only. Ids added before the error stay in the
			// vector, and apply goes on to the next type.
			CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + e.getMessage());
			CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "[thread utils  ]  ",
					"Query: " + query);
			e.printStackTrace();
		} catch (Exception e) {
			//thread utils
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
					"[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					//thread utils
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
				}
			}

			if (statementHandle != null) {
				try {
					statementHandle.close();
				} catch (SQLException sqle) {
					//thread utils
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
				}
			}
		}

		// The connection is handed back after the try rather than inside finally, and the studio
		// visibility flag set at the start is cleared here.
		AppSettings.connectionFactory.freeConnection(connectionHandle);
		DatabaseSetup.setStudioVisible(false);
	}

}
