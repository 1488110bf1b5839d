package com.zenrano.xstudio.patch;
import acme.ServiceLocator;

import acme.AppSettings;
import acme.ImportTask;
import acme.SqlQueryEngine;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * 
 * <B>Description.</B><BR>
 * The patch resets the coverage field to 0 for the entries tagged 10,
 * then runs the coverage auto correction.
 *
 */
public class CPatch_EnableSpecificationTree implements ImportTask, DbPatch{
	
	////////////////////////////////////////////// define stable 
	public static final String _CLEAR_COVERAGE = 
		"UPDATE table_req_int_data " +
		" SET coverage=0 " + 
		"WHERE data_id IN " +
		"  ( " + 
			"\tSELECT DISTINCT data_id " + 
			"\tFROM table_req_int_data_tag " +
			"\tWHERE tag_id = 10 " + 
		" )";

	////////////////////////////////////////////// class member methods & functions
	public CPatch_EnableSpecificationTree() {
	}

	@Override
	public void setThread(CThread iThread) {
	}
	
	@Override
	public int apply() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel,
				true, "[sql query eng ]  ", "creating the relationships...");
		int ret = 0;
		
		// run the query
		ret = ServiceLocator.getQueryEngine().executeUpdate (
				(short) 3, _CLEAR_COVERAGE, null);
		// A negative result means the reset failed, so the auto correction is skipped and the
		// error code is returned as is.
		if (ret < 0) {
			return ret;
		}
		// run the coverage auto correction
		CPatch_AutoCorrectCoverage patchCoverage = new CPatch_AutoCorrectCoverage(true);
		// Runs only after coverage was zeroed, so the correction recomputes those entries from
		// scratch; its result becomes the patch result.
		ret = patchCoverage.apply();
		return ret;
	}
 
}
