package com.zenrano.xlauncher.tabular_manual;

/**
 * Holder for the globals of this package.
 */
public class CTabularManualLauncherGlobals {

    
    
}   // End of the CTabularManualLauncherGlobals class.
