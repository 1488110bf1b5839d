package com.zenrano.xcommon;

/**
 * Marker interface for the classes that handle the log settings. No constant is read through it.
 */
public interface IConstantsLogSettings
{
}
