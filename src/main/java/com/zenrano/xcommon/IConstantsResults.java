package com.zenrano.xcommon;

/**
 * Marker interface for the classes that deal with test results (the result codes are used as
 * literals by the code, e.g. 1 as the default result of a CTriggerStatus).
 */
public interface IConstantsResults
{
}
