package com.zenrano.xcommon;

/**
 * Marker interface for the classes that write logs. No constant is read through it.
 */
public interface IConstantsLog
{
}
