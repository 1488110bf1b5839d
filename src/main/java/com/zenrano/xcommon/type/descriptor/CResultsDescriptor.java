package com.zenrano.xcommon.type.descriptor;

/**
 * Counts test outcomes in five buckets, success, failure, indefinite, not executed and not
 * executable, all defaulting to zero.
 */
public class CResultsDescriptor extends CDescriptor {

	public int nbSuccess = 0;
	public int nbFailure = 0;
	public int nbIndefinite = 0;
	public int nbNotExecuted = 0;
	public int nbNotExecutable = 0;
	
	public CResultsDescriptor(int nbSuccess, int nbFailure, int nbIndefinite, int nbNotExecuted, int nbNotExecutable) {
		this.nbSuccess = nbSuccess;
		this.nbFailure = nbFailure;
		this.nbIndefinite = nbIndefinite;
		this.nbNotExecuted = nbNotExecuted;
		this.nbNotExecutable = nbNotExecutable;
	}
	
	/**
	 * Prints the counters in that fixed order, so 3, 1, 0, 2 and 0 give "[3,1,0,2,0]".
	 */
	public String toString() {
		return "["+nbSuccess+","+nbFailure+","+nbIndefinite+","+nbNotExecuted+","+nbNotExecutable+"]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
	
}
