package com.zenrano.xstudio_agent;

/**
 * Kalistick options of a test run: the uuid returned by the Kalistick START request (sent back with
 * the STOP message) and the tce id (the kalistickAgent cookie) passed to the launcher.
 * Manual launchers record their results with an empty pair.
 */
public class ExecutionOptions
{
  public String uuid;
  public String tceId;

  /**
   * Both values are stored as given, with no check for empty or null.
   */
  public ExecutionOptions(String pUuid, String pTceId)
  {
    this.uuid = pUuid;
    this.tceId = pTceId;
  }
}
