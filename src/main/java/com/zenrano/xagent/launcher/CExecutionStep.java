package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.IConstantsResults;

import java.util.Vector;

/**
 * A class that defines a structure to describe an execution step.
 */
public class CExecutionStep implements IConstantsResults {
  
  /** the timestamp */
  final private String timestamp;
  /** the result */
  final private short result;
  /** the message */
  final private String message;
  /** the step */
  final private String step;
  /** the check */
  final private String check;

  /** the custom fields */
  final private Vector customFields;

  /**
   * The constructor
   * 
   * @param result the result
   * @param message the message
   */
  public CExecutionStep(short result, 
                        String message) {
    // Delegates with an empty timestamp, not null, so toString prints an empty quoted value.
    this("", result, message);
  }
  
  /**
   * The constructor
   * @param timestamp the timestamp
   * @param result the result
   * @param message the message
   */
  public CExecutionStep(String timestamp,
                        short result, 
                        String message) {
    // Step and check stay null here, unlike the timestamp, which callers may pass as empty.
    this(timestamp, result, null, null, message);
  }
  
  /**
   * The constructor
   * 
   * @param timestamp the timestamp
   * @param result the result
   * @param step the step
   * @param check the check
   * @param message the message
   */
  public CExecutionStep(String timestamp,
                        short result,
                        String step,
                        String check, 
                        String message) {
    // Each step gets its own new Vector, so adding custom fields to one never affects another.
    this(timestamp, result, step, check, message, new Vector());
  }
  
  /**
   * The constructor
   * 
   * @param timestamp the timestamp
   * @param result the result
   * @param step the step
   * @param check the check
   * @param message the message
   * @param customFields the custom fields
   */
  public CExecutionStep(String timestamp,
                        short result,
                        String step,
                        String check, 
                        String message,
                        Vector customFields) {
    
    this.timestamp = timestamp;
    this.result = result;
    this.step = step;
    this.check = check;
    this.message = message;
    // The vector is kept by reference; later changes by the caller show through getCustomFields.
    this.customFields = customFields;
  }
  
  /**
   * @return the timestamp
   */
  public String getTimestamp() {
    return timestamp;
  }

  /**
   * @return the result
   */
  public short getResult() {
    return result;
  }

  /**
   * @return the step
   */
  public String getStep() {
    return step;
  }

  /**
   * @return the check
   */
  public String getCheck() {
    return check;
  }

  /**
   * @return the message
   */
  public String getMessage() {
    return message;
  }

  /**
   * @return the customFields
   */
  public Vector getCustomFields() {
    // Returns the stored vector itself, so callers that modify it change this step's fields.
    return customFields;
  }

  /**
   * @return a representation of this object, as a string
   */
  @Override
  public String toString() {
    // Null step, check or message print as the text null inside the quotes.
    return "ExecutionStep[" + 
              "timestamp=\"" + timestamp + "\" " + 
              "result=\"" + result + "\" " + 
              "step=\"" + step + "\" " + 
              "check=\"" + check + "\" " + 
              "message=\"" + message + "\" " + 
              "customFields=\"" + customFields + "\"" + 
           "]";
  }
}
