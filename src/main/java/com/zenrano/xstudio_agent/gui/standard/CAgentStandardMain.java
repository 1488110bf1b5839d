/*
 * Starts the standard agent. main sets mode 1, reads the options it knows into the shared
 * AppContext and AgentFlags fields, traces the resulting settings, then hands the untouched
 * argument array to main_agent. Arguments are read as key/value pairs, so a value must follow its
 * key, and a malformed pair ends the process with status 1 after printUsage has traced the option
 * list.
 */
package com.zenrano.xstudio_agent.gui.standard;
import acme.AppSettings;

import acme.AgentLauncher;
import acme.AppContext;
import acme.DefectDataSource;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.AgentFlags;

/**
 * Xagent main class to launch the necessary components and perform the command-line parsing
 */
public class CAgentStandardMain extends AgentLauncher implements DefectDataSource, IConstants, IConstantsThread, AgentCallbacks
{
	/**
	 * Xagent's main method 
	 * (calls the necessary components and parses the command-line options)
	 * 
	 * @param args	arguments of the command-line
	 */
	public static void main(String[] args)	
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "constructing agent main...");
		// Mode 1 is set before parsing; the XML-RPC entry point sets 2 instead.
		AgentFlags.mode = 1;
		
		int i;		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "parsing arguments...");
		try
		{
			// Echoes every raw argument at trace level 3 before any of them is interpreted.
			for(i=0; i<args.length; i++)
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "> arg[" + i + "]: " + args[i]);				
			
			// Keys sit at even indexes and i steps by 2, so an unknown key is skipped together
			// with the token after it; for example --foo x --alias A sets only the alias.
			for(i=0; i<args.length; i+=2)
			{
				// Each option reads args[i+1] only after its key matched, so a trailing unmatched
				// key is harmless, but a trailing --alias, --poolDelay or --headless with no value
				// raises ArrayIndexOutOfBoundsException. The empty string and the words none and -
				// (any case) leave the setting unchanged.
				if( args[i].equals("--alias") &&
					(args[i+1] != null) && 
					(args[i+1].length() > 0) &&
					!args[i+1].equalsIgnoreCase("none") &&
					!args[i+1].equalsIgnoreCase("-") )
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "> reading alias...");
					AppContext.currentServerName = args[i+1];
				}
				if( args[i].equals("--poolDelay") &&
					(args[i+1] != null) && 
					(args[i+1].length() > 0) &&
					!args[i+1].equalsIgnoreCase("none") &&
					!args[i+1].equalsIgnoreCase("-") )
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "> reading poolDelay...");
					try
					{
						// A non-integer delay is caught right here, and poolDelay keeps whatever
						// value it already had.
						AgentFlags.poolDelay = Integer.parseInt(args[i+1]);
					}
					catch(Exception e)
					{
						// do nothing, we will use the default poolDelay
					}
				}
				if( args[i].equals("--headless") &&
					(args[i+1] != null) && 
					(args[i+1].length() > 0) &&
					!args[i+1].equalsIgnoreCase("none") &&
					!args[i+1].equalsIgnoreCase("-") )
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "> reading headless...");
					// Only the exact strings 1 and true turn headless on; any other value,
					// including false, leaves the flag as it was rather than clearing it.
					if( args[i+1].equals("1") ||
						args[i+1].equals("true") )
						AgentFlags.headless = true;
				}
			}							
		}
		catch(NumberFormatException e)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[main          ]  ", "value is not an integer");
			printUsage();
			System.exit(1);
		}						
		catch(ArrayIndexOutOfBoundsException e)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[main          ]  ", "incorrect number of arguments");
			printUsage();
			System.exit(1);
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "------------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "alias     : " + AppContext.currentServerName);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "poolDelay : " + AgentFlags.poolDelay);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "headless  : " + AgentFlags.headless);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "------------------------------------------------");
		
		// The full argument array, including options not read above such as --login, is passed on
		// unchanged.
		main_agent(args);
	}
	
	/**
	 * Prints the usage of the command-line options
	 */
	private static void printUsage()
	{
		// Traces at level 3, while the error message that precedes it is traced at level 1; it
		// also lists options that main does not parse.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"Usage: xagent.exe");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"Option:");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"  [--alias      <alias>]");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"  [--poolDelay  <delay>] (given in seconds)");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"  [--headless   true/false]");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"  [--login      <username>:<password>]");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"  [--forceIpv4  true/false]");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"  [--overrideLf <look and feel classname>]");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"  [--options    <java VM options>]");
	}

}
