/*
 * Patch 55-56 keeps the thread from setThread and runs CPatch_RemoveDuplicateStats with it,
 * returning that patch's result unchanged.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.ImportTask;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_55_56 implements ImportTask, DbPatch {

	/**
	 * Starts null; apply passes it on as-is, so setThread must be called before apply for the
	 * delegate to get a thread.
	 */
	CThread thread= null;


	@Override
	public void setThread(CThread thread) {
		this.thread= thread;
	}


	@Override
	public int apply() {

		CTraceUtils.trace((short)3,
			AppContext.traceLevel, true, "[sql query eng ]  ", "applying DB patch 55-56...");

		CPatch_RemoveDuplicateStats patch= new CPatch_RemoveDuplicateStats();
		patch.setThread(thread);
		int res= patch.apply();
		return res;
	}
}
