/*
 * Copies an input stream to a print stream line by line on its own thread, so a process's output
 * and error streams can be drained at the same time.
 */
package com.zenrano.xcommon.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

class StreamPumper extends Thread {

	private final InputStream source;
	private final PrintStream target;

	public StreamPumper(InputStream source, PrintStream target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public void run() {
		try {
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(this.source));
			String readLine;
			while ((readLine = stdInput.readLine()) != null) {
				this.target.println(readLine);
			}
		} catch (Exception e) {
			// A read failure ends the copy early; the error is only printed.
			e.printStackTrace();
		}
	}
}
