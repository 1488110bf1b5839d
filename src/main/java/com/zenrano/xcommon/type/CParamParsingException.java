/*
 * Checked exception that carries only a text message.
 */
package com.zenrano.xcommon.type;

public class CParamParsingException extends Exception {
	public CParamParsingException (String message) {
		super(message);
	}
}
