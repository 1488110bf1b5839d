/*
 * Holds one shared CManualLauncherSqlGetEngine in a static field. getSqlGetEngine returns null
 * until setSqlGetEngine is called, and each later call replaces the engine for all callers.
 */
package com.zenrano.xlauncher.manual.sql;

import com.zenrano.xlauncher.manual.sql.get.CManualLauncherSqlGetEngine;

public class CManualLauncherSqlFactory
{
    private static CManualLauncherSqlGetEngine sqlGetEngine;

    public static CManualLauncherSqlGetEngine getSqlGetEngine()
    {
        return CManualLauncherSqlFactory.sqlGetEngine;
    }

    public static void setSqlGetEngine(CManualLauncherSqlGetEngine sqlGetEngine)
    {
        CManualLauncherSqlFactory.sqlGetEngine = sqlGetEngine;
    }

}
