package com.zenrano.xlauncher.simple_manual;

/**
 * Constants of the SimpleManualLauncher
 */
public interface ISimpleManualLauncherConstants {

}
