package com.zenrano.xcommon.type.descriptor;

/**
 * Wraps a single double, 0.0 by default through the no-argument constructor, and prints it in
 * brackets as "[0.0]".
 */
public class CSpecificationCoverageDescriptor extends CDescriptor {
	public double n1 = 0.0;	
	
	public CSpecificationCoverageDescriptor() {
		this(0.0);
	}
	
	public CSpecificationCoverageDescriptor(double n1) {
		this.n1 = n1;
	}
	
	public String toString() {
		return "["+n1+"]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
