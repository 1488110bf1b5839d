/*
 * Exposes a launcher's port, process id, launcher object and state, and a way to stop it.
 */
package acme;

import com.zenrano.xagent.launcher.CManualLauncher;

public interface LauncherStatus 
{
    int getPort();

    int getPid();
    
    CManualLauncher getLauncher();
    
    TreeFactoryImpl2 getState();
    
    void stop();
}
