/*
 * Declares the calls a remote sub-agent answers. They load a launcher from a jar, drive a test
 * through initialize, preRun, run, postRun and terminate, and return the execution steps as a DOM
 * node. All calls except getExecutionSteps report an int result.
 */
package com.zenrano.xlauncher.proxy;

import org.w3c.dom.Node;

public interface IRemoteSubAgent
{
    public int instanciateLauncher(String jarPath, String activeLauncher);
    public int freeLauncher();
    public Node getExecutionSteps();

    public int initialize(int id, String rootDir, String confName);
    public int preRun(int id, String launchersDir, String testName, Object[] parameterValues, String testOptions);
    public int run(int id, String launchersDir, String testName, int firstIndex, int lastIndex, String nextResourcesPath, Object[] parameterValues, String testOptions);
    public int postRun(int id, String launchersDir, String testName);
    public int terminate();
}
