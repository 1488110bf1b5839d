/*
 * Byte codes for runner actions and start options, compared against short arguments.
 */
package com.zenrano.xagent.launcher.runner;

public interface IRunner {

	byte 	START_PROCESS = 0;
	
	byte  	STOP_PROCESS = 1;

	byte  	WAIT_END_OF_EXECUTION = -2;

	byte	DO_NOT_WAIT_END_OF_EXECUTION = -1;

	byte    GET_EXIT_VALUE = 2;
}
