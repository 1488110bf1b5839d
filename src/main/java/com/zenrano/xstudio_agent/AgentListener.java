/*
 * Declares an empty interface whose only content is what it inherits from IConstantsLog.
 */
package com.zenrano.xstudio_agent;

import com.zenrano.xcommon.IConstantsLog;

public interface AgentListener extends IConstantsLog
{}
