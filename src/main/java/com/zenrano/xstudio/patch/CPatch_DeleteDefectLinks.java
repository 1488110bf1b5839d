/*
 * Clears every row of table_test_exec_def in one unconditional DELETE, removing all links between
 * testcase results and defects at once.
 */
package com.zenrano.xstudio.patch;

import acme.ImportTask;
import acme.ServiceLocator;
import acme.AppSettings;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * DB patch deleting all the links between testcase results and defects.
 */ 
public class CPatch_DeleteDefectLinks implements ImportTask, DbPatch
{
	public static final String _DELETE_DEFECT_RELATIONSHIPS = "DELETE FROM table_test_exec_def";
	
	@Override
	public void setThread(CThread thread) {
	}
	
	/**
	 * Delete the defects relationships
	 */
	@Override
	public int apply() 
	{
		CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true, "[sql query eng ]  ", "deleting the defects relationships...");
		
		int result = 0;
		
		// The query engine's result is returned as is, so a negative value reaches the caller
		// unchanged.
		result = ServiceLocator.getQueryEngine().executeUpdate((short) 4,	_DELETE_DEFECT_RELATIONSHIPS, null);
		if (result < 0) return result;
		
		return result;
	}

}
