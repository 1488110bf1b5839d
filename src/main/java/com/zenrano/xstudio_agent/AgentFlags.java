package com.zenrano.xstudio_agent;

import acme.SplashOverlay;

public class AgentFlags
{
  public static int timeoutSeconds = 30;
  public static int retryCount = 0;
  public static SplashOverlay agentHandle = null;
  public static boolean debugEnabled = false;
  public static short agentPort;
  public static boolean running = false;
}
