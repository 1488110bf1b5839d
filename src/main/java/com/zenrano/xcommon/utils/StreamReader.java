/*
 * Collects an input stream's text on its own thread; the caller starts it, joins it, and only then
 * reads the result.
 */
package com.zenrano.xcommon.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

class StreamReader extends Thread {

	private final InputStream source;
	private final StringWriter result;

	public StreamReader(InputStream source) {
		this.source = source;
		result = new StringWriter();
	}

	@Override
	public void run() {
		try {
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(this.source));
			String readLine;
			while ((readLine = stdInput.readLine()) != null) {
				// Each line gets a single newline whatever its original ending, so "a\r\nb" yields
				// "a\nb\n".
				result.write(readLine);
				result.write("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getResult() {
		return result.toString();
	}
}
