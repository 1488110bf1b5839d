/*
 * Tallies six outcome counts (success, failure, indefinite, not executed, not executable, info)
 * against a fixed total, nbMax. Each count has its own setter. No code checks that the counts add
 * up to nbMax or stay non-negative.
 */
package com.zenrano.xcommon.type;

public class CResultsStats {
	private int nbSuccess;
	private int nbFailure;
	private int nbIndefinite;
	private int nbNotExecuted;
	private int nbNotExecutable;
	private int nbInfo;
	/**
	 * Has no setter, so the total can only be chosen in the constructor.
	 */
	private final int nbMax;			// nbMax is constant
	
	public CResultsStats () {
		// All six counts start at zero.
		this(0, 0, 0, 0, 0, 0, 1);	// nbMax != 0
	}
	
	/**
	 * The parameters follow the same order as the slash-separated fields in toString.
	 */
	public CResultsStats (int nbSuccess, int nbFailure, int nbIndefinite, int nbNotExecuted, int nbNotExecutable, int nbInfo, int nbMax) {
		super();
		
		this.nbSuccess = nbSuccess;
		this.nbFailure = nbFailure;
		this.nbIndefinite = nbIndefinite;
		this.nbNotExecuted = nbNotExecuted;
		this.nbNotExecutable = nbNotExecutable;
		this.nbInfo = nbInfo;
		this.nbMax = nbMax;
	}
	
	public String toString () {
		// Counts are joined by slashes in field order; 3 successes and 1 failure out of 5 give
		// "3/1/0/0/0/0   out of 5".
		return (""+nbSuccess+"/"+nbFailure+"/"+nbIndefinite+"/"+nbNotExecuted+"/"+nbNotExecutable+"/"+nbInfo+"   out of "+nbMax);
	}
	
	public int getNbSuccess () {
		return this.nbSuccess;
	}
	
	public int getNbFailure () {
		return this.nbFailure;
	}
	
	public int getNbIndefinite () {
		return this.nbIndefinite;
	}
	
	public int getNbNotExecuted () {
		return this.nbNotExecuted;
	}
	
	public int getNbNotExecutable () {
		return this.nbNotExecutable;
	}
	
	public int getNbInfo () {
		return this.nbInfo;
	}
	
	public int getNbMax () {
		return this.nbMax;
	}
	
	public void setNbSuccess (int nbSuccess) {
		this.nbSuccess = nbSuccess;
	}
	
	public void setNbFailure (int nbFailure) {
		this.nbFailure = nbFailure;
	}
	
	public void setNbIndefinite (int nbIndefinite) {
		this.nbIndefinite = nbIndefinite;
	}
	
	public void setNbNotExecuted (int nbNotExecuted) {
		this.nbNotExecuted = nbNotExecuted;
	}
	
	public void setNbNotExecutable (int nbNotExecutable) {
		this.nbNotExecutable = nbNotExecutable;
	}
	
	public void setNbInfo (int nbInfo) {
		this.nbInfo = nbInfo;
	}
	
	
}
