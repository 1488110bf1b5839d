package com.zenrano.xcommon.type.descriptor;

/**
 * This class is the base-class for all descriptor classes.
 */

public class CDescriptor implements Comparable {

	/**
	 * Base of all descriptors; every instance compares equal, so sorting keeps no meaningful
	 * order.
	 */
	public CDescriptor() {
	}

	public String toString() {
		return ""; //$NON-NLS-1$
	}

	public int compareTo(Object o) {
		return 0;
	}

}
