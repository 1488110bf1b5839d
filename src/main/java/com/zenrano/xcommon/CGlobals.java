/*
 * Holds one shared, statically filled list of plugin names, where a name's position is its index.
 */
package com.zenrano.xcommon;

import java.util.Vector;

public class CGlobals implements IConstants {
	
	/**
	 * Public and mutable; the static block fills indexes 0 to 8 in order.
	 */
	public static Vector pluginNameVector = new Vector();

	static {
		pluginNameVector.add(""); 		//index 0
		pluginNameVector.add("ZENRANO_ALM"); 	//index 1
		pluginNameVector.add("ZENRANO_REG"); 	//index 2
		pluginNameVector.add("ZENRANO_DOC"); 	//index 3
		pluginNameVector.add("ZENRANO_SSO");	//index 4
		pluginNameVector.add("SUPPORT_SILVER");	//index 5		
		pluginNameVector.add("SUPPORT_GOLD");	//index 6		
		pluginNameVector.add("SUPPORT_PLATINUM");	//index 7		
		pluginNameVector.add("NO_AD");	//index 8		
	}

}
