/*
 * Declares an empty interface with no members and no parent interfaces.
 */
package com.zenrano.xstudio_agent;

public interface IAgentConstantsBugTracking
{
}
