/*
 * Patch 47-48 runs only when activeTabIndex is 2: it checks table_monitoring_conf for id 10 and
 * inserts a default row if none exists. For every index it then runs
 * CPatch_AutoCorrectCustomFieldDefaultValues. The insert's outcome is not returned; apply returns
 * only the delegate's result.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.ImportTask;
import acme.ServiceLocator;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

public class CPatch_47_48 implements ImportTask, DbPatch {

	public static final String _47_48_ORACLE_GET_DEFAULT_MONITORING_CONF= "SELECT * FROM table_monitoring_conf WHERE monitoring_conf_id=10";
	public static final String _47_48_ORACLE_ADD_DEFAULT_MONITORING_CONF= "INSERT INTO table_monitoring_conf VALUES (10, 'Only cpu', '<object type=\"root\"><feature name=\"cpu\"/></object>')";


	@Override
	public void setThread(CThread thread) {}

	@Override
	public int apply() {

		CTraceUtils.trace((short)3,
			AppContext.traceLevel, true, "[sql query eng ]  ", "applying DB patch 47-48...");

		if (AppSettings.activeTabIndex == 2) {

			CTraceUtils.trace((short)3,
				AppContext.traceLevel, true, "[sql query eng ]  ", "checking if a default monitoring conf exists....");

			Vector v= ServiceLocator.getQueryEngine().queryRows (((short)10), _47_48_ORACLE_GET_DEFAULT_MONITORING_CONF);

			// Checking first lets this patch run again without inserting a second row with id 10.
			if (v.size() == 0)
				ServiceLocator.getQueryEngine().executeUpdate ((short)1,
					_47_48_ORACLE_ADD_DEFAULT_MONITORING_CONF, null);
		}

		// Reached for every activeTabIndex value, not only 2.
		return new CPatch_AutoCorrectCustomFieldDefaultValues().apply();
	}
}
