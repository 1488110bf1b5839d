package com.zenrano.xstudio_agent.gui.xml_rpc;

import acme.ServiceLocator;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsLog;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xlauncher.proxy.IRemoteSubAgent;
import com.zenrano.xstudio_agent.AgentFlags;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible for implementing the remote subagent so that launchers will be able
 * to run on other machines than the one where the Xagent is running.
 * 
 * It is referenced by the {@link XmlRpcServerRunner} class, which instanciates it and invokes it through
 * an XML-RPC call when it receives a corresponding XML-RPC request through the network
 */
public class CRemoteSubAgent implements IConstantsLog, IConstantsResults, IRemoteSubAgent
{
	// attributes
	Document document;
	Node rootNode;
	CLauncher launcher;
	CReturnStatus returnStatus;
	
	// methods
	/**
	 * XML-RPC method to instanciate launcher locally in the remote machine
	 */
	@Override
	public int instanciateLauncher(String jarFileName, String configurationName)
	{
		// Returns 1 when a CLauncher was loaded and configured and 2 on any failure; the launcher
		// field is set only on success. The jar is searched in "launchers" first, then in
		// "dist/tmp/xstudio/launchers", both relative to the working directory.
		log("------------------------------------------------------------------------");
		log("> instanciate jarName=" + jarFileName + " configurationName=" + configurationName + "...");
		
		String configurationContent = ServiceLocator.getReader().getConfiguration(jarFileName, configurationName);
		System.out.println("***** configuration content: " + configurationContent);
		
		document = CXmlDocumentFactory.createXMLDoc(configurationContent);
		rootNode = document.getFirstChild();
		
		File launcherJarFile;
		URL launcherJarUrl;
		URLClassLoader urlClassLoader;
		String mainClassName;
		Class mainClass;
		Object mainObj;
		
		log(". getting the launcher jar...");

		// the launcher jar is looked up locally, first in the "launchers" directory,
		// then in "dist/tmp/xstudio/launchers"
		traceln((short) 3, "looking locally for launchers/" +jarFileName);

		String agent_path = "dist/tmp/xstudio/launchers/" + jarFileName;
		File launchersJarFileLocal = new File("launchers/" + jarFileName);
		File launcherJarFileLocal;

		// The containment check rejects names such as "../x.jar" that would resolve outside the
		// directory, even when such a file exists.
		if( launchersJarFileLocal.exists() == true &&
			isInsideDirectory(new File("launchers"), launchersJarFileLocal) )
		{
			launcherJarFileLocal = launchersJarFileLocal;

			log("launcher file found in " + launcherJarFileLocal);
		}
		else
		{
			launcherJarFileLocal = new File(agent_path);
			if( launcherJarFileLocal.exists() == false ||
				!isInsideDirectory(new File("dist/tmp/xstudio/launchers"), launcherJarFileLocal) )
			{
				log("launcher file not found");
				
				return 2;
			}
			log("launcher file found in " + launcherJarFileLocal);
		}
		
		launcherJarFile = launcherJarFileLocal;
		
		// getting the corresponding url
		log(". getting the url...");
		try
		{
			launcherJarUrl = launcherJarFile.toURI().toURL();
		}
		catch (MalformedURLException e1)
		{
			log("invalid url");
			
			return 2;
		}
		// getting the class loader from this url
		log(". getting the class loader from " + launcherJarUrl + "...");
		// The parent is this class's loader, so the jar's CLauncher refers to the same class as
		// here and the instanceof check below can succeed.
		urlClassLoader = URLClassLoader.newInstance(new URL[]{launcherJarUrl}, getClass().getClassLoader());
		
		// getting the main class name
		log(". getting main class name...");
		mainClassName = CUtils.getMainClassName(launcherJarUrl);
		if( mainClassName != null )
		{
			// loading it
			log(". loading main class " + mainClassName + "...");
			try
			{
				mainClass = urlClassLoader.loadClass(mainClassName);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
				traceln((short) 3, "couldn't load main");
				
				return 2;
			}

			// and instanciating it
			log(". instanciating main class...");
			try
			{
				mainObj = mainClass.newInstance();
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
				log("couldn't instanciate main");
				traceln((short) 3, "couldn't instanciate main");

				return 2;
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
				log("couldn't instanciate main");
				traceln((short) 3, "couldn't instanciate main");

				return 2;
			}
			
			// checking if it a LAUNCHER
			log(". checking if it is a launcher...");
			// A main class that is not a CLauncher is instantiated but dropped, and the call
			// reports failure.
			if( mainObj instanceof CLauncher )
			{
				log("valid launcher");
				launcher = (CLauncher)mainObj;
				// The configuration is applied before success is reported, so later calls see a
				// configured launcher.
				launcher.setConfiguration(rootNode);
				
				return 1;
			}
			else
				return 2;
		}
		else
		{
			traceln((short) 3, "couldn't get main");
			
			return 2;
		}
	}

	/**
	 * Checks that a file is located inside a given directory
	 * @param baseDir  directory that must contain the file
	 * @param file  file to check
	 * 
	 * @return true if the file is located inside the directory
	 */
	private static boolean isInsideDirectory(File baseDir, File file)
	{
		try
		{
			// Canonical paths resolve "..", "." and symbolic links before comparing. The appended
			// separator keeps a sibling such as "launchers2" from matching "launchers", and the
			// directory itself does not count as inside. An IOException counts as outside, so the
			// jar is treated as not found.
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * XML-RPC method to deallocate the launcher in the remote machine
	 */
	@Override
	public int freeLauncher()
	{
		log("> freeing launcher...");
		// Always reports 1. System.gc() is only a request to the JVM.
		launcher = null;
		System.gc();
		
		return 1;
	}
	
	/**
	 * XML-RPC method to initialize the launcher locally in the remote machine
	 * @param sutId  unique internal ID of the SUT to be tested
	 * @param sutName  name of the SUT
	 * @param sutVersion  version of the SUT
	 * 
	 * @return result of the operation
	 */
	@Override
	public int initialize(int sutId, String sutName, String sutVersion)
	{
		log("> initialize sutId=" + sutId + " sutName=" + sutName + " sutVersion=" + sutVersion + "...");
		// instanciateLauncher must have succeeded first, since the launcher field is used
		// unchecked. Each call below replaces returnStatus, so getExecutionSteps reports the steps
		// of the latest call.
		returnStatus = launcher.initialize(sutId, sutName, sutVersion);
		log("  returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}
	
	/**
	 * XML-RPC method for pre-test run in the remote machine
	 * @param testId  unique internal ID of the test
	 * @param testPath  path of the test in the tree of the test database
	 * @param testName  name of this test
	 * @param testAttributes  list of attributes defined for this test
	 * @param logPath  local path of the log directory 
	 */
	@Override
	public int preRun(int testId, String testPath, String testName, Object[] testAttributes, String logPath)
	{
		log("  > preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		returnStatus = launcher.preRun(testId, testPath, testName, toAttributes(testAttributes), logPath);
		log("    returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}

	/**
	 * XML-RPC method for running the test in the remote machine
	 * @param testId  unique internal ID of the test
	 * @param testPath  path of the test in the tree of the test database
	 * @param testName  name of this test
	 * @param testStatus  status of the test
	 * @param testcaseIndex  index of the test case
	 * @param testcaseLabel  label of the test case
	 * @param testcaseParams  test case parameters
	 * @param testcaseData  test case data
	 * 
	 * @return return code specifying if the execution has been successful or not
	 */
	@Override
	public int run(int testId, String testPath, String testName, int testStatus, int testcaseIndex, String testcaseLabel, Object[] testcaseParams, String testcaseData)
	{
		log("    > run testId=" + testId + " testPath=" + testPath + " [" + testName + "] testcaseIndex=" + testcaseIndex + "...");
		returnStatus = launcher.run(testId, testPath, testName, testStatus, testcaseIndex, testcaseLabel, toTestcaseParams(testcaseParams), testcaseData);
		log("      returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}

	/**
	 * XML-RPC method for post-test run in the remote machine
	 * @param testId  unique internal ID of the test
	 * @param testPath  path of the test in the tree of the test database
	 * @param testName  name of this test
	 */
	@Override
	public int postRun(int testId, String testPath, String testName)
	{
		log("  > postRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		returnStatus = launcher.postRun(testId, testPath, testName);
		log("    returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}

	/**
	 * XML-RPC method to terminate the launcher in the remote machine
	 */
	@Override
	public int terminate()
	{
		log("> terminate...");
		returnStatus = launcher.terminate();
		log("  returning " + CUtils.resultToString(returnStatus.getResult()) + "...");
		
		return returnStatus.getResult();
	}	
	
	/**
	 * Generates a trace in the remote agent's console
	 * @param message  message to be traced
	 */
	private void log(String message)
	{
		// In the GUI the message goes to the agent's log panel; headless, it goes to stdout at
		// level 3.
		if( !AgentFlags.headless )
		{
			AgentFlags.agentHandle.appendLog(message);
		}
		else
		{
			traceln((short) 3, message);
		}
	}

	/**
	 * Retrieves the execution steps produced by the execution of the test in the remote machine (so that it
	 * can be visualized, if needed, on the client machine)
	 */
	@Override
	public Node getExecutionSteps()
	{	
		// These locals shadow the fields, so the configuration document is never altered. Each
		// call builds a fresh document.
		Vector executionSteps;
		Document document;
		Element element;
		Node rootNode;
		CExecutionStep executionStep;
		
		// Must follow at least one launcher call, or returnStatus is still null. A null step list
		// yields an empty root element.
		executionSteps = returnStatus.getExecutionSteps();
	
		document = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><object type=\"root\"/>");
		rootNode = document.getFirstChild();
		
		if( executionSteps != null )
		{
			for(int i=0; i<executionSteps.size(); i++)
			{
				executionStep = (CExecutionStep)executionSteps.get(i);
				element = document.createElement("executionStep");
	
				element.setAttribute("timeStamp", CTextUtils.escapeAttributeString(executionStep.getTimestamp()));
				// The result is written as its decimal integer value.
				element.setAttribute("result", "" + executionStep.getResult());
				element.setAttribute("message", CTextUtils.escapeAttributeString(executionStep.getMessage()));
	
				rootNode.appendChild(element);
			}
		}
		
		return rootNode;
	}

	/**
	 * Converts the test's attributes from object to type
	 * @param objectArray  array of test attributes in object format
	 * 
	 * @return converted test attributes in type format
	 */
	private static Vector toAttributes(Object[] objectArray)
	{
		// Elements of another type, and null elements, are dropped without notice. A null array
		// throws NullPointerException.
		Vector attributes = new Vector();
		
		for(int i=0; i<objectArray.length; i++)
		{
			if( objectArray[i] instanceof CTestAttribute )
				attributes.add((CTestAttribute)objectArray[i]);
		}
		
		return attributes;
	}
	
	/**
	 * Converts the test case's parameters from object to type
	 * @param objectArray  array of test case parameters in object format
	 * 
	 * @return converted test case parameters in type format
	 */
	private static Vector toTestcaseParams(Object[] objectArray)
	{
		// Same filtering as toAttributes, for CTestcaseParam elements.
		Vector params = new Vector();
		
		for(int i=0; i<objectArray.length; i++)
		{
			if( objectArray[i] instanceof CTestcaseParam )
				params.add((CTestcaseParam)objectArray[i]);
		}
		
		return params;
	}   

	public void trace(short type, String message)
	{
		// No filtering by level: every trace is printed. Level 1 goes to stderr, all others to
		// stdout.
		if( type == 1 )
		{
			System.err.print(levelPrefix(type) + "{subagent impl.}  " + message);
		}
		else
		{
			System.out.print(levelPrefix(type) + "{subagent impl.}  " + message);
		}	
	}
	
	public void traceln(short type, String message)
	{
		this.trace(type, message + "\n");
	}
	
	/**
	 * Get the string prefix corresponding to a certain trace level
	 * @param errorLevel  trace level for which the prefix is requested
	 * @return a string corresponding to the prefix to prepend to traces of the corresponding level
	 */
	private static String levelPrefix(short errorLevel)
	{
		// Example: 1 gives "!!! ", 2 gives "*** ", and any other value, such as 3, gives four
		// spaces.
		switch(errorLevel)
		{
		case 1:
			return "!!! ";
		case 2:
			return "*** ";
		default:
			return "    ";
		}
	}
}
