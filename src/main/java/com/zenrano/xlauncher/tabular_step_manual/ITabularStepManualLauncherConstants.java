/*
 * Declares an empty interface with no constants or methods.
 */
package com.zenrano.xlauncher.tabular_step_manual;

public interface ITabularStepManualLauncherConstants {
}
