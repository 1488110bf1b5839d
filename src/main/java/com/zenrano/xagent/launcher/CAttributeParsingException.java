package com.zenrano.xagent.launcher;

/**
 * Exception thrown when parsing attributes.
 */
public class CAttributeParsingException extends Exception {
  /**
   * Carries only a message; no cause is chained, so callers report the text alone.
   */
  public CAttributeParsingException(String message) {
    super(message);
  }
}
