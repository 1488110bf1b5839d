/*
 * Runs QF-Test suites from the command line on behalf of the launcher framework and turns the
 * resulting XML report into execution steps. initialize reads the test root, install path and
 * command options from configuration, and run and scanPhysicalTests rely on those fields, so it
 * has to be called first. Each run call builds one command for a single testcase of a .qft suite,
 * writes a run log to a temp file and a report into a per-testcase folder, then attaches both and
 * hands the report to parseResultFile. scanPhysicalTests walks the test root for .qft files and
 * lists the TestCase elements found in each one.
 */
package com.zenrano.xlauncher.qftest;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CLauncherImpl extends CLauncher implements IConstantsResults
{
    /**
     * Passed to the superclass constructor as the prefix for this launcher's trace output.
     */
    static final String TRACE_HEADER = "{qftest        }  ";

	/**
	 * Set once in the constructor: Windows uses the qftestc variant of the executable, every other
	 * OS uses qftest.
	 */
	String QFTEST_EXE;

	/**
	 * Filled from configuration by initialize; run and scanPhysicalTests build all paths from
	 * these three values.
	 */
	private String testRootPath;
	private String qftestInstallPath;
	private String options;

	/**
	 * Per-run files: each call to run overwrites logFile, tempFolder and the two report fields.
	 */
	private File workingDir;
	private File tempFolder;
	private File logFile;
	private File reportXmlFolder;
	private File reportXmlFile;

	public CLauncherImpl()
	{
		super(TRACE_HEADER);

		String osName = System.getProperty("os.name"); 

		if (osName.startsWith("Windows"))
		{
			QFTEST_EXE = CUtils.getExecutableName("qftestc");
		}
		else
		{
			QFTEST_EXE = CUtils.getExecutableName("qftest");
		}


	}

	/**
	 * A missing or invalid parameter stops initialization, shows an error dialog and returns
	 * status 2 with a single step carrying the exception message; otherwise it returns status 1
	 * with no steps.
	 */
	@Override
	public CReturnStatus initialize(int sutId, String sutName, String sutAcronym) 
	{
		setSutDetails(sutId, sutName, sutAcronym);
		traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
		printConfiguration();

		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		try
		{
			testRootPath			= getStringParamValue("General", "Test root path");
			qftestInstallPath		= getStringParamValue("QF-Test", "QF-Test install path");
			options			 		= getStringParamValue("QF-Test", "Options");
			// The QF-Test process is started from the bin folder of the install path.
			workingDir 				= new File(qftestInstallPath + "/bin");
		}
		catch(CParamParsingException e)
		{
			traceln((short) 1, "parsing error during initialization");
			steps.add(		new CExecutionStep(CCalendarUtils.getCurrentTime(), 
											(short) 2, 
											"Exception during initialize: " + e.getMessage()));

			CUtils.showErrorMessage(null,
									"Error: Outdated configuration", 
									"At least one launcher is requiring some missing configuration parameters.<br/>" +
									"This may happen when a launcher is updated and needs new or modified parameters.", 
									"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>(and of course select this new configuration)", 
									0);
			return new CReturnStatus((short) 2, steps);
		}

		return new CReturnStatus((short) 1, steps);
	}

	@Override
	public CReturnStatus preRun(int testId, String testPath, String testName, Vector attributes, String sutAcronym) 
	{
		traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		return new CReturnStatus((short) 1);
	}

	@Override
	public CReturnStatus run(int testId, String testPath, String testName, int iTest, int index,  String testcaseName, Vector testcaseParams, String sutAcronym) 
	{
		traceln((short) 3, "run testId=" + testId + " testPath=" + (testRootPath+"/"+testPath+"/"+testName) + " testcaseIndex=" + index + "...");

		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		try 
		{
			// createTempFile puts a file such as log_123.grz in the system temp folder, and its
			// parent folder then also holds the report folder.
			logFile = File.createTempFile("log_", ".grz");
		}
		catch (IOException e) 
		{
			traceln((short) 1, "Couldn't create log file!");
		}

		tempFolder = logFile.getParentFile();
		// For test "Login" and testcase "tc1" this gives <temp>/report_Login_tc1.
		reportXmlFolder 	= new File(tempFolder.getAbsolutePath() + "/report_" + testName + "_" + testcaseName);

		// Clearing the folder first means that a report left over from an earlier run of the same
		// testcase cannot be parsed as this run's result.
		CFileUtils.deleteFile(reportXmlFolder);
		// The run is judged only by whether this exact file exists, e.g.
		// report_Login_tc1/log_Login_tc1_report.xml.
		reportXmlFile 		= new File(tempFolder.getAbsolutePath() + "/report_" + testName + "_" + testcaseName + "/log_" + testName + "_" + testcaseName + "_report.xml");

		// The run log path loses its last four characters, the ".grz" suffix, so /tmp/log_123.grz
		// is passed as /tmp/log_123; the suite is addressed as testRootPath/testPath/testName.qft
		// and the testcase by name.
		CRunner testRunner = new CRunner("[" + testId + "] " + testPath + ":" + testName + "." + index, 
												CFileUtils.quoteFilePath(qftestInstallPath + "/bin/" + QFTEST_EXE) + 
												" " + options + 
												" -runlog " + CFileUtils.quoteFilePath(CTextUtils.left(logFile.getAbsolutePath(), logFile.getAbsolutePath().length() - 4)) +
												" -report " + CFileUtils.quoteFilePath(reportXmlFolder.getAbsolutePath()) + 
												" -test " + CFileUtils.quoteFilePath(testcaseName) + " " + CFileUtils.quoteFilePath(testRootPath + "/" + testPath + "/" + testName + ".qft"), 
												workingDir);

		testRunner.requestAction((short) 0, (short) -2);

		//
		// upload result files as message attachments
		// 
		if(logFile != null && logFile.exists())
		{
			traceln((short) 3, "log file exists");
			addTestcaseMessageAttachment(logFile);
		}

		// Without the report there is nothing to parse, so the run ends here with status 2 and a
		// single explanatory step.
		if(reportXmlFile != null && reportXmlFile.exists())
		{
			traceln((short) 3, "report XML file exists");
			addTestcaseMessageAttachment(reportXmlFile);
		}
		else
		{
			traceln((short) 1, "report does not exist!");
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "couldn't find XML report to parse!"));
			return new CReturnStatus((short) 2, steps);
		}
		
		return parseResultFile(reportXmlFile, steps);
	}

	@Override
	public CReturnStatus postRun(int testId, String testPath, String testName) 
	{	
		traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
		return new CReturnStatus((short) 1);
	}

	@Override
	public CReturnStatus terminate() 
	{
		return new CReturnStatus((short) 1);
	}

	@Override
	public boolean canScanPhysicalTests()
	{
		return true;
	}

	@Override
	public Vector<CScannedTest> scanPhysicalTests()
	{
		Vector<CScannedTest> scannedTests = new Vector<CScannedTest>();
		
		// If the root is missing or not a directory, the result is an empty list and only a trace
		// line is written.
		File rootFolder = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
		if(rootFolder != null && rootFolder.exists() && rootFolder.isDirectory())
		{
			// The file pattern accepts names ending in ".qft", the extension is stripped, and
			// top-level tests get an empty path.
			recursivelyScanFolderForTests(scannedTests, rootFolder, "^.*$", "^.*\\x2eqft$", true, "/", "");
		}
		else
		{
			traceln((short) 1, "Test root path does not exist or is not a directory!");
		}
		
		return scannedTests;
	}
	
	/**
	 * recursive scan for physical tests: files matching a REGEX, with their testcases read from the file
	 * 
	 * @param scannedTests
	 * @param fileRoot
	 * @param dirPattern
	 * @param fileIncludePattern
	 * @param stripExt
	 * @param separator
	 * @param currentPath
	 */
	public void recursivelyScanFolderForTests(Vector scannedTests,
											  File fileRoot,
											  String dirPattern, 
											  String fileIncludePattern,
											  boolean stripExt,
											  String separator,
											  String currentPath)
	{
		if ( fileRoot.isDirectory() )
		{
			File[] files = fileRoot.listFiles();
			if(files != null) 
			{
				for ( int i = 0; i < files.length; i++ )
				{
					File file = files[ i ];
					// The relative path grows with each folder level, so root/a/b/x.qft is
					// recorded as test "x" under path "a/b".
					if ( file.isDirectory() )
					{
							// recursion ...
							recursivelyScanFolderForTests( scannedTests,
														   file,
														   dirPattern,
														   fileIncludePattern,
														   stripExt,
														   separator,
														   currentPath.trim().length() > 0 ? currentPath+separator+file.getName() : file.getName());
					}
					else
					{
						// applying file pattern ...
						if ( java.util.regex.Pattern.matches( fileIncludePattern, file.getName() ) )
						{
							String testName = file.getName();
							if ( stripExt ) 
							{
								testName = CFileUtils.getBasename( file );
							}
							
							CScannedTest test = new CScannedTest(testName, currentPath);
							
							System.out.println("> found test \"" + currentPath + " : " + testName + "\"");
							
							// A test already in the list according to contains is neither re-read
							// nor added a second time.
							if (!scannedTests.contains(test))
						    {
								// Every TestCase element in the suite counts, at any depth, and is
								// numbered from 1 in document order.
								NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(file), "//TestCase");

								for(int i_test = 0 ; i_test < nodeList.getLength(); i_test++)
								{
									Node testNode 	= nodeList.item(i_test);
									String tcTitle 	= testNode.getAttributes().getNamedItem("name").getNodeValue();
									
									System.out.println("   > found testcase \"" + i_test + " : " + tcTitle + "\"");
									test.addScannedTestcase(i_test + 1, tcTitle);
								}

								scannedTests.add(test);
						    }
						}
					}
				}
			}
		}
	}
	
	/**
	 * Appends one step per counter and one result step for each testcase in the report, and
	 * returns status 2 if any testcase failed or could not be read, otherwise status 1.
	 */
	private CReturnStatus parseResultFile(File reportXmlFile, Vector<CExecutionStep> steps)
	{
		boolean isError = false;
		
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "Parsing the reports..."));
		
		//
		// parsing the report
		// 
		String reportContent = CFileUtils.FileToString(reportXmlFile);
		System.out.println("report content = " + reportContent);
		Document reportDoc = CXmlDocumentFactory.createXMLDoc(reportContent);
		
		//
		// get the test cases
		//
		NodeList testcasesNodes = CXmlDocumentFactory.getNodeObjListFromXPath(reportDoc, "//testcase");

		if(testcasesNodes != null && testcasesNodes.getLength() > 0)
		{
			System.out.println("nb testcases = " + testcasesNodes.getLength());
			
			for(int i_tc = 0 ; i_tc < testcasesNodes.getLength() ; i_tc++)
			{
				try
				{
					Node testNode 				= testcasesNodes.item(i_tc);
					// Each testcase needs a summary child with numeric errors, expectederrors,
					// exceptions and warnings attributes plus a time attribute; if any of them is
					// missing, the catch block below handles it.
					String testCaseName			= testNode.getAttributes().getNamedItem("name").getNodeValue();
					Node testCaseSummaryNode	= CXmlDocumentFactory.getNodeFromXPath(testNode, "summary");
					NamedNodeMap summaryAttr	= testCaseSummaryNode.getAttributes();
					
					int nbErrors 			= Integer.parseInt(summaryAttr.getNamedItem("errors").getNodeValue());
					int nbExpectedErrors 	= Integer.parseInt(summaryAttr.getNamedItem("expectederrors").getNodeValue());
					int nbExceptions 		= Integer.parseInt(summaryAttr.getNamedItem("exceptions").getNodeValue());
					int nbWarnings 			= Integer.parseInt(summaryAttr.getNamedItem("warnings").getNodeValue());
					
					String executionTimeStamp 	= summaryAttr.getNamedItem("time").getNodeValue();
					
					// The timestamp from the report, not the current time, is used for all steps
					// of this testcase.
					steps.add(new CExecutionStep(executionTimeStamp, (nbErrors > 0) ? (short) 2 : (short) 1, "errors: " + nbErrors));
					steps.add(new CExecutionStep(executionTimeStamp, (nbExceptions > 0) ? (short) 2 : (short) 1, "exceptions: " + nbExceptions));
					steps.add(new CExecutionStep(executionTimeStamp, (nbWarnings > 0) ? (short) 2 : (short) 1, "warnings: " + nbWarnings));

					int resultValue			= ((nbErrors - nbExpectedErrors <= 0) && (nbExceptions <= 0)) ? 0 : 1;

					//
					// the real message from the report
					Node summaryMessageNode = CXmlDocumentFactory.getNodeFromXPath(testCaseSummaryNode, "message");
					String formattedMessage = "";
					// The message is the first child's text, or empty when the element or its text
					// is absent.
					if(summaryMessageNode != null && summaryMessageNode.getFirstChild() != null)
					{
						formattedMessage = summaryMessageNode.getFirstChild().getNodeValue();
					}
					
					// Expected errors are subtracted: errors 2, expected 2, exceptions 0 passes;
					// errors 3, expected 2 fails. A passing testcase that still has warnings, e.g.
					// warnings 1, gets status 3.
					if((nbErrors - nbExpectedErrors <= 0) && (nbExceptions <= 0))
					{
						if(nbWarnings > 0)
						{
							System.out.println(" ===> RESULT_INDEFINITE");
							steps.add(new CExecutionStep(executionTimeStamp, (short) 3, "[WARNING] " + formattedMessage));
						}
						else
						{
							System.out.println(" ===> RESULT_SUCCESS");
							steps.add(new CExecutionStep(executionTimeStamp, (short) 1, "[SUCCESS] " + formattedMessage));
						}
					}
					else
					{
						System.out.println(" ===> RESULT_FAILURE");
						// Only this branch and the catch block set isError, so warnings alone
						// never fail the whole run.
						isError = true;
						
						steps.add(new CExecutionStep(executionTimeStamp, (short) 2, "[FAILED] " + formattedMessage));
					}
				}
				catch(Exception e)
				{
					// A broken testcase is recorded as a failed step, and the loop carries on with
					// the remaining testcases.
					e.printStackTrace();
					isError = true;
					steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "couldn't parse testcase result: " + e.getMessage()));
				}
			}
		}
		else
		{
			// A report with no testcase elements counts as a failed run.
			isError = true;
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "couldn't parse the results xml"));
		}
		
		return new CReturnStatus(isError ? (short) 2 : (short) 1, steps);
	}
}
