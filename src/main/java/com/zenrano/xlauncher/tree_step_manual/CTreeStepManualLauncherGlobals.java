/*
 * Declares an empty class with no fields or methods.
 */
package com.zenrano.xlauncher.tree_step_manual;

public class CTreeStepManualLauncherGlobals
{
}
