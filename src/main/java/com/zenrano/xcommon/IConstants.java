package com.zenrano.xcommon;

/**
 * Marker interface shared by most classes of the suite. The code compares against literal values,
 * so no constant is read through it.
 */
public interface IConstants
{
}
