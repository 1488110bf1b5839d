/*
 * Deletes requirement links whose requirement id is absent from table_req_int, but only when the
 * first requirement selection setting is "Integrated". apply checks that setting and turns any
 * negative result into -1. checkRequirementLinks runs three query-then-delete passes over the sut,
 * spec and test link tables, in that order. It stops at the first delete that returns a negative
 * value.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.ImportTask;
import acme.ServiceLocator;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

public class CPatch_AutoCorrectLinks implements ImportTask, DbPatch
{
	/**
	 * Each query lists the distinct ids that still appear in a link table but not in
	 * table_req_int; its paired DELETE takes those ids as its #list#.
	 */
	public static final String _GET_USELESS_SUT_REQUIREMENT_LINKS = "SELECT DISTINCT requirement_id FROM table_sut_req WHERE requirement_id NOT IN ("
		+ "   SELECT DISTINCT requirement_id"
		+ "   FROM table_req_int"
		+ " )";
	public static final String _DELETE_USELESS_SUT_REQUIREMENT_LINKS = "DELETE FROM table_sut_req WHERE requirement_id IN (#list#)";
	public static final String _GET_USELESS_REQUIREMENT_SPEC_LINKS = "SELECT DISTINCT requirement_id FROM table_req_spec WHERE requirement_id NOT IN ("
		+ "   SELECT DISTINCT requirement_id"
		+ "   FROM table_req_int"
		+ " )";
	public static final String _DELETE_USELESS_REQUIREMENT_SPEC_LINKS = "DELETE FROM table_req_spec WHERE requirement_id IN (#list#)";
	public static final String _GET_USELESS_REQUIREMENT_TEST_LINKS = "SELECT DISTINCT requirement_id FROM table_req_test WHERE requirement_id NOT IN ("
		+ "   SELECT DISTINCT requirement_id"
		+ "   FROM table_req_int"
		+ " )";
	public static final String _DELETE_USELESS_REQUIREMENT_TEST_LINKS = "DELETE FROM table_req_test WHERE requirement_id IN (#list#)";

	/**
	 * No thread state is needed, so this does nothing.
	 */
	public void setThread(CThread thread){}

	/**
	 * applies correction: when the integrated requirement selection is active, deletes sut, spec and test links
	 * to requirements that are not in table_req_int
	 *
	 * @return retValue: 0 is OK, -1 in case of errors
	 */
	public int apply()
	{
		int returnValue;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "applying CPatch_AutoCorrectLinks...");

		returnValue = 0;
		// The && short-circuits, so with any other selection no query runs; a positive row count
		// from checkRequirementLinks still leaves the result at 0.
		if(AppContext.requirementConfigBackup.requirementSelection[0].equals("Integrated") && checkRequirementLinks() < 0)
		{
			returnValue = -1;
		}

		return returnValue;
	}

	/**
	 * Returns 0 when nothing was deleted. Otherwise it returns the result of the last delete that
	 * ran, or the first negative one. For example, if sut links 4 and 9 are orphaned and the
	 * delete succeeds, the spec and test checks then run in turn.
	 */
	public int checkRequirementLinks()
	{
		int returnValue;
		Vector resultSet;

		returnValue = 0;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "checking requirement links...");

		// check sut-req mapping
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "checking sut-reqs...");
		resultSet = ServiceLocator.getQueryEngine().queryRows((short) 10, _GET_USELESS_SUT_REQUIREMENT_LINKS);
		// Skipping empty results avoids running a DELETE with an empty IN list.
		if(resultSet.size() > 0)
		{
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[sql query eng ]  ", "deleting requirements " + resultSet + "...");
			// delete useless requirements links
			returnValue = ServiceLocator.getQueryEngine().executeUpdate((short) 4,
				_DELETE_USELESS_SUT_REQUIREMENT_LINKS.replaceFirst("#list#", CConversionUtils.vectorToDelimitedString(resultSet)),
				null);
			// Returning here skips the spec and test passes.
			if(returnValue < 0)
			{
				return returnValue;
			}
		}

		// check req-spec mapping
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "checking req-specs...");
		resultSet = ServiceLocator.getQueryEngine().queryRows((short) 10, _GET_USELESS_REQUIREMENT_SPEC_LINKS);
		if(resultSet.size() > 0)
		{
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[sql query eng ]  ", "deleting requirements " + resultSet + "...");
			// delete useless requirement specs links
			returnValue = ServiceLocator.getQueryEngine().executeUpdate((short) 4,
				_DELETE_USELESS_REQUIREMENT_SPEC_LINKS.replaceFirst("#list#", CConversionUtils.vectorToDelimitedString(resultSet)),
				null);
			if(returnValue < 0)
			{
				return returnValue;
			}
		}

		// check req-test mapping
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "checking req-tests...");
		resultSet = ServiceLocator.getQueryEngine().queryRows((short) 10, _GET_USELESS_REQUIREMENT_TEST_LINKS);
		if(resultSet.size() > 0)
		{
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[sql query eng ]  ", "deleting requirements " + resultSet + "...");
			// delete useless requirement test links
			returnValue = ServiceLocator.getQueryEngine().executeUpdate((short) 4,
				_DELETE_USELESS_REQUIREMENT_TEST_LINKS.replaceFirst("#list#", CConversionUtils.vectorToDelimitedString(resultSet)),
				null);
			if(returnValue < 0)
			{
				return returnValue;
			}
		}

		// Holds 0 or the result of the last delete that ran, and is never negative here.
		return returnValue;
	}
}
