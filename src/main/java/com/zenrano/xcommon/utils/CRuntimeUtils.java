package com.zenrano.xcommon.utils;

/**
 * This class provides static methods that help to perform OS Commands using
 * Runtime commands implied in the Java API.
 */
public class CRuntimeUtils { // NO_UCD (use default)

	/**
	 * To start a Windows service.
	 * 
	 * @param serviceName
	 *            The name of the service that needs to be started.
	 * @return The exit code of the command, or -1 if it could not be executed.
	 */
	public static int startService(String serviceName) {
		return returnErrorCodeFromExec("cmd /c net start \"" + serviceName + "\"");
	}

	/**
	 * To stop a Windows service.
	 * 
	 * @param serviceName
	 *            The name of the service that needs to be stopped.
	 * @return The exit code of the command, or -1 if it could not be executed.
	 */
	public static int stopService(String serviceName) {
		return returnErrorCodeFromExec("cmd /c net stop \"" + serviceName + "\"");
	}

	/**
	 * To know if a service is started or not.
	 * 
	 * @param serviceName
	 *            The name of the service.
	 * @return true if the service is started, otherwise false.
	 */
	public static boolean isServiceStarted(String serviceName) {

		// To obtain the list of started services.
		String services = returnOutputStreamCodeFromExec("cmd /c net start");
		// The search operation.
		for (String line : services.split("\\r?\\n")) {
			// Each line of the listing is trimmed before comparing, so leading spaces are ignored.
			// The match is whole-line and case-sensitive, so a partial name does not count.
			if (line.trim().equals(serviceName)) {
				return true;
			}
		}
		// Also reached when the listing could not be obtained, since the output is then empty.
		return false;
	}

	/**
	 * To execute an OS Command.
	 * 
	 * @param command
	 *            The command that needs to be executed.
	 * @return The errorCode returned from the executed command. 0 is OK.
	 */
	public static int returnErrorCodeFromExec(String command) {

		// Stays -1 when exec, waitFor or a join throws, because exitValue is then never read.
		int errorCode = -1;
		// Execution of the command.
		try {
			Process process = Runtime.getRuntime().exec(command);
			// Get process standard streams and pump all output
			StreamPumper spOut = new StreamPumper(process.getInputStream(), System.out);
			// Both streams are drained on their own threads while waiting, so a child that fills
			// an unread pipe cannot block and keep waitFor from returning.
			StreamPumper spErr = new StreamPumper(process.getErrorStream(), System.err);
			spOut.start();
			spErr.start();
			// Finish process and streams
			process.waitFor();
			// Joined after waitFor so that all output has been pumped before the exit code is
			// returned.
			spOut.join();
			spErr.join();
			// treat subprocess error code
			errorCode = process.exitValue();
		} catch (java.io.IOException ioex) {
			System.out.println("IOException in returnErrorCodeFromExec !");
			ioex.printStackTrace();
		} catch (java.lang.InterruptedException ie) {
			System.out.println("InterruptedException in returnErrorCodeFromExec !");
			ie.printStackTrace();
		}
		return errorCode;
	}

	/**
	 * To execute an OS Command.
	 * 
	 * @param command
	 *            The command that needs to be executed.
	 * @return The output stream returned from the executed command.
	 */
	public static String returnOutputStreamCodeFromExec(String command) {

		String outputStream = "";
		// Execution of the command.
		try {
			Process process = Runtime.getRuntime().exec(command);
			// Get process standard streams and pump all output
			StreamReader srOut = new StreamReader(process.getInputStream());
			srOut.start();
			// Finish process and streams
			process.waitFor();
			// Joined so that getResult sees the whole output rather than a partial read.
			srOut.join();
			outputStream = srOut.getResult();
		} catch (java.io.IOException ioex) {
			System.out.println("IOexception in returnOutputStreamCodeFromExec !");
			ioex.printStackTrace();
		} catch (java.lang.InterruptedException ie) {
			System.out.println("InterruptedException in returnOutputStreamCodeFromExec !");
			ie.printStackTrace();
		}
		return outputStream;
	}
}
