package com.zenrano.xstudio_agent;

public interface TestExecutionLink
{
  public int getFirstValue();

  public int getSecondValue();
}
