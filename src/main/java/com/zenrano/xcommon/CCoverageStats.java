/*
 * Holds five counters of test outcomes, which addStats sums from other instances and toString
 * prints in a short form.
 */
package com.zenrano.xcommon;

/**
 * <b>CCoverageStats</b> contains coverage statistics<br/>
 */
public class CCoverageStats {

	public int nbSuccess = 0;

	public int nbFailure = 0;

	public int nbIndefinite = 0;

	public int nbNotExecuted = 0;

	public int nbNotExecutable = 0;


	public CCoverageStats(int nbSuccess, int nbFailure, int nbIndefinite, int nbNotExecuted, int nbNotExecutable) {
		this.nbSuccess = nbSuccess;
		this.nbFailure = nbFailure;
		this.nbIndefinite = nbIndefinite;
		this.nbNotExecuted = nbNotExecuted;
		this.nbNotExecutable = nbNotExecutable;
	}

	
	/**
	 * Adds each counter of the argument into this instance in place; the argument is left
	 * unchanged and must not be null.
	 */
	public void addStats(CCoverageStats stats) {
		this.nbSuccess += stats.nbSuccess;
		this.nbFailure += stats.nbFailure;
		this.nbIndefinite += stats.nbIndefinite;
		this.nbNotExecuted += stats.nbNotExecuted;
		this.nbNotExecutable += stats.nbNotExecutable;
	}

	
	public String toString() {
		// S, F, I, NE and NA label the five counters in field order.
		return "coverage: S=" + this.nbSuccess + "/F=" + this.nbFailure + "/I=" + this.nbIndefinite + "/NE=" + this.nbNotExecuted + "/NA=" + this.nbNotExecutable;
	}
}
