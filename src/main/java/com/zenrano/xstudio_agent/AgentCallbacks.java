/*
 * Declares an empty interface that only inherits what AgentListener provides.
 */
package com.zenrano.xstudio_agent;

public interface AgentCallbacks extends AgentListener {

}
