/*
 * Keeps one shared JDBC connection and one set of application configuration properties in static
 * fields for the manual launcher. Any code in the process reads and writes them through these
 * static accessors. Both stay null until a setter runs, and a later set replaces the value for
 * every caller.
 */
package com.zenrano.xlauncher.manual;

import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;

import java.sql.Connection;

public class CManualLauncherGlobals
{
    /**
     * Being public, this field can also be assigned directly, which bypasses setConnection.
     */
    public static Connection connection;

    private static CApplicationConfProperties applicationConfProperties;

    public static Connection getConnection()
    {
        return CManualLauncherGlobals.connection;
    }

    public static CApplicationConfProperties getApplicationConfProperties()
    {
        return CManualLauncherGlobals.applicationConfProperties;
    }

    public static void setConnection(Connection connection)
    {
        CManualLauncherGlobals.connection = connection;
    }

    public static void setApplicationConfProperties(CApplicationConfProperties applicationConfProperties)
    {
        CManualLauncherGlobals.applicationConfProperties = applicationConfProperties;
    }

}
