/*
 * Patch 48-49 stores the thread passed to setThread and hands it to
 * CPatch_MoveAllEmbeddedImagesToRootFolder, whose result apply returns.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.ImportTask;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_48_49 implements ImportTask, DbPatch {

	CThread thread;

	@Override
	public void setThread(CThread thread) {
		this.thread= thread;
	}


	@Override
	public int apply() {

		CTraceUtils.trace((short)3,
			AppContext.traceLevel, true, "[sql query eng ]  ", "applying DB patch 48-49...");

		CPatch_MoveAllEmbeddedImagesToRootFolder task=
			new CPatch_MoveAllEmbeddedImagesToRootFolder();
		// If setThread was never called, the field is still null and null is passed on, so the
		// caller must call setThread before apply.
		task.setThread(thread);
		return task.apply();
	}
}
