package com.zenrano.xcommon.type.descriptor;

/**
 * Coverage of a SUT: n1 by the tests, n2 by the specifications, n3 by the requirements
 * (percentages).
 */
public class CSutCoverageDescriptor extends CDescriptor {
	public double n1 = 0.0;	
	public double n2 = 0.0;	
	public double n3 = 0.0;	
	
	public CSutCoverageDescriptor(double n1, double n2, double n3) {
		this.n1 = n1;
		this.n2 = n2;
		this.n3 = n3;
	}
	
	public String toString() {
		// Order is tests, specifications, requirements, e.g. "[80.0, 50.0, 20.0]".
		return "["+n1+", "+n2+", "+n3+"]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
