/*
 * Declares an empty interface with no constants or methods.
 */
package com.zenrano.xlauncher.tree_step_manual;

public interface ITreeStepManualLauncherConstants
{
}
