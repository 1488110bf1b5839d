/*
 * Patch 45-46 only traces and hands the work to CPatch_AutoCorrectCoverage, returning its result
 * unchanged.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.ImportTask;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_45_46 implements ImportTask, DbPatch {


	/**
	 * The thread is ignored, so the delegate never receives one.
	 */
	@Override
	public void setThread(CThread thread) {}


	@Override
	public int apply() {

		CTraceUtils.trace((short)3,
			AppContext.traceLevel, true, "[sql query eng ]  ", "applying DB patch 45-46...");


		return new CPatch_AutoCorrectCoverage().apply();
	}
}
