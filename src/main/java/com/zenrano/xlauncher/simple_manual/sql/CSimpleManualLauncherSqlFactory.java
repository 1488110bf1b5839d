/*
 * Keeps one CSimpleManualLauncherSqlGetEngine in a static field shared by all callers.
 * setSqlGetEngine replaces it for every one of them, and getSqlGetEngine returns null until a set
 * has happened.
 */
package com.zenrano.xlauncher.simple_manual.sql;

import com.zenrano.xlauncher.simple_manual.sql.get.CSimpleManualLauncherSqlGetEngine;

public class CSimpleManualLauncherSqlFactory {
	
	//-----------------------------------------------------------------------------------------------------
	
	private static CSimpleManualLauncherSqlGetEngine sqlGetEngine;
	
	//-----------------------------------------------------------------------------------------------------
	
	public static CSimpleManualLauncherSqlGetEngine getSqlGetEngine() {
		return sqlGetEngine;
	}

	public static void setSqlGetEngine(final CSimpleManualLauncherSqlGetEngine sqlGetEngine) {
		CSimpleManualLauncherSqlFactory.sqlGetEngine = sqlGetEngine;
	}
}
