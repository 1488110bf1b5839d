/*
 * Declares a single getter that returns a CThreadState.
 */
package com.zenrano.xstudio_agent;

import com.zenrano.xcommon.thread.CThreadState;

public interface ThreadStateHolder
{
  public CThreadState getThreadState();
}
