package com.zenrano.xagent.launcher.runner;

import com.zenrano.xcommon.IConstantsResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Runs one external command for a test and reports its outcome through requestAction: 1 for
 * success, 2 for failure.
 */
public class  CRunner implements IRunner, IConstantsResults {

	private final ProcessBuilder processBuilder;
	
	Process process;
	
	// Thread copying the output of the last started process.
	private Thread outputThread;
	
	private final String testRef;
	
	private final String command;
	
	/**
	 * Entries are copied over the inherited environment when the runner is built. Keys and values
	 * must be Strings or the cast throws.
	 */
	private final Hashtable environment;
	
	private final File directory;

	private int exitValue;	

	
	/**
	 * Constructor.
	 * @param testRef
	 * @param command
	 */
	public CRunner (String testRef, String command) {
		
		// A null directory makes ProcessBuilder use the current working directory of this JVM.
		this(
				testRef, 
				command, 
				null);
	}
	
	
	/**
	 * Constructor.
	 * @param testRef
	 * @param command
	 * @param directory
	 */
	public CRunner (String testRef, String command, File directory) {
		
		this(
				testRef, 
				command, 
				new Hashtable(), 
				directory);				 
	}

	
	
	/**
	 * Constructor.
	 * @param testRef
	 * @param command
	 * @param environment
	 * @param directory
	 */
	public CRunner (
			String testRef, 
			String command, 
			Hashtable environment, 
			File directory) {
		
		super();
		
		this.testRef 		= testRef;
		this.command 		= command;
		this.environment 	= environment;
		this.directory 		= directory;
		 
		
		// The split rule depends on the host OS. The same command string can therefore give
		// different arguments on Windows and elsewhere.
		boolean isWindows = System.getProperty("os.name").startsWith("Windows");		
		Vector commandVector = commandStringToArray(command, isWindows);

		System.out.println("process builder's commmand vector:");
		for (int i=0; i<commandVector.size(); i++) {
			System.out.println("- " + commandVector.get(i));
		}
		
		processBuilder = new ProcessBuilder(commandVector);
		processBuilder.directory(directory);
		
		// Add all the replacing values
		Map envUpdater = processBuilder.environment();
		// Entries override inherited variables of the same name. Inherited variables that are not
		// listed stay unchanged.
		Enumeration keys = environment.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			envUpdater.put(key, (String) environment.get(key));
		}
	}
		
	
	/**
	 * Splits a command line into its arguments. On Windows the command is split
	 * on blanks only; elsewhere the parts between single quotes are kept whole.
	 * @param command
	 * @param isWindows
	 * @return the vector of arguments
	 */
	public static Vector commandStringToArray(String command, boolean isWindows) {
		
		Vector commandVector = new Vector();

		if (isWindows) {
			String [] splitCommand = command.trim().split(" ");

			for (int i=0; i<splitCommand.length; i++) {
				commandVector.add(splitCommand[i]);
			}
		}

		else {
			String [] splitCommand;
			// Splits on the single quote character. Example: "run 'a b' c" gives ["run ", "a b", "
			// c"], so the arguments are run, "a b", c.
			splitCommand = command.split("\\x27"); 

			for (int i=0; i<splitCommand.length; i++) {
				
				// trim!
				String currentString = splitCommand[i].trim();
				
				// When the command starts or ends with a ' then we get an empty element in the array:
				// this string has to be skipped
				if (
						(i==0 && currentString.length()==0)
						||
						(i==splitCommand.length-1 && currentString.length()==0)
						) {
					// Don't add such empty string
				}
				else {
					// and when there are quotes, we receive odd numbered indexes with a string
					// to be preserved as is and even numbered indexes with strings that have
					// to be splitted by blanks. In either case all the strings have to be
					// trimmed before adding to the vector
					if (i%2==1) {
						commandVector.add(currentString.trim());
					}
					else {
						String [] intermediateSplitCommand = currentString.trim().split(" ");
						for (int p=0; p<intermediateSplitCommand.length; p++) {
							// Skips empty pieces left by runs of several blanks between arguments.
							if (intermediateSplitCommand[p].trim().length() > 0) {
								commandVector.add(intermediateSplitCommand[p].trim());
							}
						}				
					}
				}
			}
		}
		
		return commandVector;
	}
	
	
	/**
	 * Copies the process output to the standard output in a separate thread.
	 */
	private void redirectStdout() {
		
		// The stream is drained on its own thread so the child never blocks on a full output pipe.
		// The thread reads the shared process field on every pass.
		outputThread = new Thread () {
		 
			public void run() {
				
				// Copies at most 10 bytes per read, so output passes through in small chunks.
				byte[] buffer = new byte[10];
				
				// Starts at a value other than -1 only so that the loop body runs at least once.
				int nbBytesRead = buffer.length;
				
				while (nbBytesRead != -1) {
					
					try {
						nbBytesRead = process.getInputStream().read(buffer);
					}
					
					catch (Exception e) {
						System.out.println("---------------------------------------------------------------------------------------------------------------");
						System.out.println("Exception " + e + " catched while redirecting trace: " + e.getMessage());
						System.out.println("---------------------------------------------------------------------------------------------------------------");
						break;
					}
					
					if (nbBytesRead != -1) {
						System.out.write(buffer, 0, nbBytesRead);
					}
				}
				System.out.println();
			}
			
		};
		outputThread.start();
	}
	
	
	/**
	 * Copies the process output to the given file in a separate thread.
	 * @param logFile
	 */
	private void redirectToFile(File logFile) {
		
		// Same copy loop as redirectStdout, but it writes to the file. The file is truncated, not
		// appended to.
		outputThread = new Thread () {
			 
			public void run() {
				
				FileOutputStream fileOutputStream;
				try {
					fileOutputStream = new FileOutputStream(logFile);
				}
				
				catch (FileNotFoundException e) {
					System.out.println("---------------------------------------------------------------------------------------------------------------");
					System.out.println("Could not create the file output stream to " + logFile);
					System.out.println("---------------------------------------------------------------------------------------------------------------");
					// If the file cannot be opened, the process output is copied to the standard output instead.
					try {
						int nbRead;
						byte[] fallbackBuffer = new byte[10];
						while ((nbRead = process.getInputStream().read(fallbackBuffer)) != -1) {
							System.out.write(fallbackBuffer, 0, nbRead);
						}
					}
					catch (Exception e2) {
						System.out.println("Exception " + e2 + " catched while redirecting trace: " + e2.getMessage());
					}
					return;
				}	
				
				byte[] buffer = new byte[10];
				
				int nbBytesRead = buffer.length;
				
				while (nbBytesRead != -1) {
					
					try {
						nbBytesRead = process.getInputStream().read(buffer);
						
						if (nbBytesRead != -1) {
							fileOutputStream.write(buffer, 0, nbBytesRead);
						}
					}
					
					catch (Exception e) {
						System.out.println("---------------------------------------------------------------------------------------------------------------");
						System.out.println("Exception " + e + " catched while redirecting trace: " + e.getMessage());
						System.out.println("---------------------------------------------------------------------------------------------------------------");
						break;
					}
				}
				
				try {
					fileOutputStream.close();
				}
				
				catch (IOException e1) {
					System.out.println("---------------------------------------------------------------------------------------------------------------");
					System.out.println("Could not close the file output stream to " + logFile);
					System.out.println("---------------------------------------------------------------------------------------------------------------");
				}
				System.out.println();
			}
			
		};
		outputThread.start();
	}
	
	

	public short requestAction(short action) {
		// With no option given, the call waits for the process to end.
		return requestAction(action, WAIT_END_OF_EXECUTION);
	}


	public short requestAction(short action, short option) {
		return requestAction(action, option, null);
	}


	public short requestAction(short action, short option, File logFile) {
		
		switch (action) {
			case START_PROCESS: {
				switch (option) {
					case DO_NOT_WAIT_END_OF_EXECUTION: {
						
						System.out.println("about to start process with option DO_NOT_WAIT_END_OF_EXECUTION");
						System.out.println(this);
						
						try {
							// The error output is merged into the standard output, which is read below.
							processBuilder.redirectErrorStream(true);
							process = processBuilder.start();
							
							if (logFile != null) {
								redirectToFile(logFile);
							}
							else {
								redirectStdout();
							}
							
							// Returns as soon as the process has started. The exit value is not
							// read in this mode.
							return 1;
						}
						
						catch (IOException e) {
							System.out.println("exception while running the process: " + e.getMessage());
		
							if (process != null) {
								process.destroy();
							}
							
							return 2;
						}
					}
					
					case WAIT_END_OF_EXECUTION: {
						
						System.out.println("about to start process with option WAIT_END_OF_EXECUTION");
						System.out.println(this);
						
						try {
							// Set the script output in the same stream than the error output
							processBuilder.redirectErrorStream(true);
							
							// Start the process
							process = processBuilder.start();
							
							// Redirect the process standard output either a file or on the stdout. 
							if (logFile != null) {
								redirectToFile(logFile);
							}
							else {
								redirectStdout();
							}
						}
						
						catch (IOException e) {
							System.out.println("exception while running the process: " + e.getMessage());
							
							if (process != null) {
								process.destroy();
							}							
							return 2;
						}
						
						// Stays 1 if the wait is interrupted, so getExitValue never reports 0 for
						// an interrupted run.
						exitValue = 1;
						
						try {
							exitValue = process.waitFor();
						}
						
						catch (InterruptedException e) {
							System.out.println("exception while waiting for the end of the process: " + e.getMessage());
							
							if (process != null) {
								process.destroy();
							}
							
							return 2;
						}

						System.out.println("Process exit with:" + exitValue);
						
						// Lets the reader thread copy the remaining output before the streams are closed.
						// A child left running by the process may keep the output open, so the wait is
						// bounded.
						try {
							outputThread.join(10000);
						}
						
						catch (InterruptedException e) {
							System.out.println("exception while waiting for the end of the output copy: " + e.getMessage());
							Thread.currentThread().interrupt();
						}
						
						if (process != null) {
							process.destroy();
						}							
						
						// Cleared so that a later STOP_PROCESS or killProcess does nothing on the
						// finished process.
						process = null;
						
						// Only an exit code of 0 counts as success.
						if (exitValue == 0) {
							return 1;
						}
						
						else {
							return 2;
						}
					}
					default : {
						return 2;
					}
				}
			}
			case STOP_PROCESS: {
				System.out.println("about to stop process");
				System.out.println(this);
				
				if (process != null) {
					process.destroy();
				}
				
				// Stopping is reported as success even when no process was running.
				process = null;
				
				System.out.println("Process destroyed");
				
				return 1;
			}
			default: {
				return 2;
			}
		}
	}
	
	
	public void killProcess() {
		if (process != null) {
			process.destroy();
		}
	}
	
	
	public String getTestRef() {
		return testRef;
	}
	
	
	public int getExitValue() {
		return exitValue;
	}


	public Process getProcess() {
		return process;
	}
	

	@Override
	public String toString() {
		return 	"\n------------------------------------------------------" +
				"\n" + command + "\n" +
				"\nfrom directory [" + directory + "]" +
				"\nusing environment [" + environment + "])" +
				"\n------------------------------------------------------\n";
	}
}
