/*
 * Starts the XML-RPC subagent. main sets mode 2 and a default listening port of 8282, lets a
 * --port option replace that port, traces the result and passes the argument array on to
 * main_agent. A non-numeric port, or a --port with nothing after it, prints the usage text and
 * exits with status 1.
 */
package com.zenrano.xstudio_agent.gui.xml_rpc;
import acme.AppSettings;

import acme.AgentLauncher;
import acme.AppContext;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.AgentFlags;

/**
 * XML-RPC subagent main class to launch the necessary components and perform the command-line parsing
 */
public class CAgentXmlRpcMain extends AgentLauncher implements IConstants, IConstantsThread, AgentCallbacks
{
	/**
	 * XML-RPC subagent's main method 
	 * (calls the necessary components and parses the command-line options)
	 * 
	 * @param args  arguments of the command-line
	 */
	public static void main(String[] args)	
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "constructing subagent main...");
		AgentFlags.mode = 2;
		// The default is assigned before parsing so it survives when --port is absent.
		AgentFlags.port = 8282;
		
		int i;		
		try
		{
			// Only even indexes are checked as keys, so with --x --port 9000 the port token sits
			// at index 1 and is ignored, and 8282 remains.
			for(i=0; i<args.length; i+=2)
			{
				if( args[i].equals("--port") )
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "> reading port...");
					// Integer.parseInt throws NumberFormatException for a value such as abc, and
					// args[i+1] throws ArrayIndexOutOfBoundsException when --port is the last
					// token; both land in the handlers below.
					AgentFlags.port = Integer.parseInt(args[i+1]);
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
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "port: " + AgentFlags.port);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "------------------------------------------------");
		
		main_agent(args);
	}
	
	/**
	 * Prints the usage of the command-line options
	 */
	private static void printUsage()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"Usage: xsubagent.exe");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"Option:");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"  [--port <listening port>]");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", 	"(by default, the listening port is set to 8282)");
	}

}
