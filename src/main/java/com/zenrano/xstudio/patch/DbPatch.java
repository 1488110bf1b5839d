/*
 * Database patch contract: apply runs the patch and returns an int result.
 */
package com.zenrano.xstudio.patch;

import com.zenrano.xcommon.thread.CThread;

public interface DbPatch {

	public abstract int apply();

	public abstract void setThread(CThread iThread);

}
