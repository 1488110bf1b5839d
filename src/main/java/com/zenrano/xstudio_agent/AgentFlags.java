/*
 * Holds settings as public static fields, so every caller in the process reads and writes the same
 * values. Fields with no initializer start at the Java defaults: mode and port at 0.
 */
package com.zenrano.xstudio_agent;

import acme.SplashOverlay;

public class AgentFlags
{
  public static int poolDelay = 30;
  public static int retryCount = 0;
  public static SplashOverlay agentHandle = null;
  public static boolean debugEnabled = false;
  public static short mode;
  public static boolean running = false;
  public static boolean headless = false;
  public static boolean onlyNotExecuted = false;
  public static int port;
}
