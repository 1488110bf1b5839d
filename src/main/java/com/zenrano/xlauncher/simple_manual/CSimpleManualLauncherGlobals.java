/*
 * Holds in static fields the configuration properties and database connection that the launcher
 * constructor sets, so other classes can read them without a launcher reference; being static, the
 * values are shared by all instances and the last set wins.
 */
package com.zenrano.xlauncher.simple_manual;

import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;

import java.sql.Connection;

public class CSimpleManualLauncherGlobals {

  //
  // ----- Class members ------------------------------------------------------
  //

  public static Connection connection;
  private static CApplicationConfProperties applicationConfProperties;

  //
  // ----- Accessors ----------------------------------------------------------
  //

  public static Connection getConnection() {
    // Null until a launcher constructor gets through to its connection step.
    return CSimpleManualLauncherGlobals.connection;
  }

  public static CApplicationConfProperties getApplicationConfProperties() {
    return applicationConfProperties;
  }

  //
  // ----- Mutators -----------------------------------------------------------
  //

  public static void setConnection(final Connection connection) {
    CSimpleManualLauncherGlobals.connection = connection;
  }

  public static void setApplicationConfProperties(final CApplicationConfProperties applicationConfProperties) {
    CSimpleManualLauncherGlobals.applicationConfProperties = applicationConfProperties;
  }
}
