package com.zenrano.xagent.launcher;

/**
 * Structure that contains the identifier of the object, the actual result, and the time
 * of storage of the result.
 */
public class CResultStructure {

  /** the id */
  final private int id;
  /** the CReturnStatus */
  final private CReturnStatus returnStatus;
  /** the timestamp */
  final private long timestamp;

  
  /**
   * The contructor.
   * @param inId the id
   * @param inReturnStatus the exit status value
   * @param inTimestamp the timestamp
   */
  public CResultStructure(int inId, CReturnStatus inReturnStatus, long inTimestamp) {
    // Keeps the status by reference, so later setResult calls on it show through.
    id = inId;
    returnStatus = inReturnStatus;
    timestamp = inTimestamp;
  }

  /**
   * A clone method, returning a new instance having this object as a template.
   * @return the new instance
   */
  @Override
  public CResultStructure clone() {
    // A shallow copy: both instances share the same CReturnStatus.
    return new CResultStructure(id, returnStatus, timestamp);
  }
  
  /**
   * @return the id
   */
  public int getId() {
    return id;
  }

  /**
   * @return the result
   */
  public CReturnStatus getReturnStatus() {
    return returnStatus;
  }

  /**
   * @return the timestamp
   */
  public long getTimestamp() {
    return timestamp;
  }

}
