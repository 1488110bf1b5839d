package com.zenrano.xlauncher.tabular_step_manual;

/**
 * Globals used for tuning the way tabular step manual launcher works
 */
public class CTabularStepManualLauncherGlobals
{
}
