package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.IConstantsResults;

import java.util.Vector;

/**
 * Class that contains a result as well as its execution steps
 */
public class CReturnStatus implements IConstantsResults {
  /** the result of the current entity */
  private short result;

  /** the vector of execution steps */
  final private Vector executionSteps;

  /**
   * The constructor
   * 
   * @param inResult the result
   * @param inExecutionSteps the vector of execution steps
   */
  public CReturnStatus(short inResult, Vector inExecutionSteps) {
    result = inResult;
    // The vector is kept as given, not copied, and may be null when the caller passes null.
    executionSteps = inExecutionSteps;
  }
  
  /**
   * The constructor
   * 
   * @param result the result
   */
  public CReturnStatus(short result) {
    // Starts with an empty step vector, so getExecutionSteps is never null here.
    this(result, new Vector());
  }
  
  /**
   * The constructor, with result 0 and no execution steps
   */
  public CReturnStatus() {
    // Defaults to result 0 with no steps.
    this((short) 0, new Vector());
  }
  
  /**
   * @return the result
   */
  public short getResult() {
    return result;
  }

  /**
   * @param result the result to set
   */
  public void setResult(short result) {
    this.result = result;
  }

  /**
   * @return the executionSteps
   */
  public Vector getExecutionSteps() {
    // Returns the live vector, so launchers append steps to it directly.
    return executionSteps; 
  }
 
  /**
   * @return a representation of this object, as a string
   */
  @Override
  public String toString() {
    return "{" + 
            "result=" + result +
            " steps=" + executionSteps + 
           "}";
  }
}
