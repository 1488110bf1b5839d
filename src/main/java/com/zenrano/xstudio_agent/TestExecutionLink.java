/*
 * Declares two int getters, getCount and getTotal, and nothing else.
 */
package com.zenrano.xstudio_agent;

public interface TestExecutionLink
{
  public int getCount();

  public int getTotal();
}
