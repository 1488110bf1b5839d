/*
 * Static holder of the connection factory that connectToXStudioDB assigns on success.
 */
package com.zenrano.xtrigger;

import com.zenrano.xcommon.CConnectionFactory;

public class CTriggerGlobals
{
	public static CConnectionFactory applicationConnectionFactory;
}
