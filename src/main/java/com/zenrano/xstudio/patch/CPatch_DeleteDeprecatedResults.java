/*
 * Deletes, in one SQL statement, the execution results in campaign sessions whose testcase belongs
 * to no test of that campaign, and returns the count the query engine reports.
 */
package com.zenrano.xstudio.patch;

import acme.ImportTask;
import acme.ServiceLocator;
import acme.AppSettings;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * DB patch deleting the testcase results whose test is not part of the campaign definition.
 */ 
public class CPatch_DeleteDeprecatedResults implements ImportTask, DbPatch
{
	/**
	 * tmp1 holds every execution in a session of a campaign that has at least one row in
	 * table_test_camp; tmp2 keeps only the executions whose case belongs to one of that campaign's
	 * tests. The LEFT JOIN with the NULL check keeps executions that are in tmp1 but not in tmp2.
	 * Example: campaign 5 lists test 8, so an execution of case 30, whose test_id is 9, in a
	 * campaign-5 session is in tmp1 only and gets deleted. Executions in campaigns with no test
	 * rows are not in tmp1 and stay.
	 */
	public static final String DELETE_ALL_DEPRECATED_RESULTS = 
			"DELETE FROM table_exec WHERE testcase_exec_id IN " +
			"(" +
				"    SELECT tmp1.testcase_exec_id" + 
				"    FROM (" +
					  "      SELECT DISTINCT table_exec.testcase_exec_id, table_exec.testcase_exec_result" + 
					  "      FROM table_test_camp, table_sess, table_exec" +
					  "      WHERE table_test_camp.campaign_id = table_sess.campaign_id" +
					  "      AND table_sess.campaign_session_id = table_exec.campaign_session_id" +
					"    ) tmp1 LEFT JOIN (" +
					  "      SELECT DISTINCT table_exec.testcase_exec_id, table_exec.testcase_exec_result" +
					  "      FROM table_test_camp, table_sess, table_case, table_exec" + 
					  "      WHERE table_test_camp.campaign_id = table_sess.campaign_id" +
					  "      AND table_sess.campaign_session_id = table_exec.campaign_session_id" +
					  "      AND table_test_camp.test_id = table_case.test_id" +
					  "      AND table_case.case_id = table_exec.case_id" +
					"    ) tmp2" +
					"    ON tmp1.testcase_exec_id = tmp2.testcase_exec_id" +
					"    WHERE tmp2.testcase_exec_result IS NULL" + 
				" )";
	
	
	@Override
	public void setThread(CThread thread) {
	}
	
	/**
	 * Delete the deprecated results
	 */
	@Override
	public int apply() 
	{
		CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true, "[sql query eng ]  ", "deleting the deprecated results...");
		
		int result = 0;
		
		result = ServiceLocator.getQueryEngine().executeUpdate((short) 4, DELETE_ALL_DEPRECATED_RESULTS, null);
		// The count is logged before the negative check, so an error value also appears in the
		// trace.
		CTraceUtils.trace((short) 3,	AppSettings.traceLevel, true, "[sql query eng ]  ", result + " results deleted");
		if (result < 0) return result;
		
		return result;
	}

}
