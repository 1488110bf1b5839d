package com.zenrano.xcommon.type.descriptor;

/**
 * Coverage of a requirement: n1 by the specifications, n2 by the tests (percentages).
 */
public class CRequirementCoverageDescriptor extends CDescriptor {
	public double n1 = 0.0;	
	public double n2 = 0.0;	
	
	/**
	 * A coverage of 0.0 is used when no value is given.
	 */
	public CRequirementCoverageDescriptor() {
		this(0.0, 0.0);
	}
	
	/**
	 * The field initialisers are overwritten here, so the given values always win.
	 */
	public CRequirementCoverageDescriptor(double n1, double n2) {
		this.n1 = n1;
		this.n2 = n2;
	}
	
	public String toString() {
		// e.g. "[50.0, 25.0]": specifications first, then tests.
		return "["+n1+", "+n2+"]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
