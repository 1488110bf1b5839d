/*
 * Declares no constants or methods, so implementing it adds nothing.
 */
package com.zenrano.xlauncher.manual;

public interface IManualLauncherConstants
{
}
