package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import java.util.HashMap;
import java.util.Vector;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Document;

public class ApiHandlers implements ImportTask, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread
{
	/**
	 * Builds the JSON statistics for one campaign. The "useful" figures are measured against the
	 * SUT-linked tests and testcases times the number of instances. The "SF" figures cover
	 * everything executed in the campaign. The order of fetches matters only in that the test plan
	 * id and campaign id feed the later queries.
	 */
	public static String buildStatisticsJson(String pCampaignKey, CLocalization pLocalization, String pProjectKey)
	{
		StringBuffer lStringBuffer = new StringBuffer();
		
		// non-zero enables the debug output
		int debugStats = 0;
		
		String lStrTestPlanId = ServiceRegistry.getConfigService().getTestPlanId(pCampaignKey);
		Vector lFilterVector = new Vector();
		lFilterVector.add(lStrTestPlanId);
		String lCampaignId = ServiceRegistry.getConfigService().getCampaignId(pCampaignKey);
		if (debugStats != 0) { System.out.println("- - - - - campaignId="+lCampaignId); }
		
		String lStrNbInstances = ServiceRegistry.getConfigService().getNbInstances(pCampaignKey);
		// parseInt throws NumberFormatException if the configured value is null or not an integer.
		// Nothing here catches it, so the whole statistics build fails.
		int lNbInstances = Integer.parseInt(lStrNbInstances);
		if (debugStats != 0) { System.out.println("- - - - - nbInstances="+lNbInstances); }
		
		// The filter vector holds only the test plan id.
		String lStrXml_SutTests = ServiceRegistry.getConfigService().getSutTestsXml(lFilterVector, pProjectKey);
		Document lXmlDoc_SutTests = CXmlDocumentFactory.createXMLDoc(lStrXml_SutTests);
		Vector lNodeObjectSutTestsVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_SutTests, "//object");
		Vector lIdSutTestsVector = ErrorHandler2.collectIds(lNodeObjectSutTestsVector);
		if (debugStats != 0) { System.out.println("- - - - - sutTests="+lIdSutTestsVector); }
		
		String lStrXml_SutTestcases = ServiceRegistry.getConfigService().getPlanTestsXml(lStrTestPlanId, pProjectKey);
		Document lXmlDoc_SutTestcases = CXmlDocumentFactory.createXMLDoc(lStrXml_SutTestcases);
		Vector lNodeObjectSutTestcasesVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_SutTestcases, "//object");
		Vector lIdSutTestcasesVector = ErrorHandler2.collectIds(lNodeObjectSutTestcasesVector);

		System.out.println("************************ EXECUTION TESTS *******************************");
		String lStrXml_ExecutedTests = ServiceRegistry.getConfigService().getExecutedTestsXml(pCampaignKey);
		Document lXmlDoc_ExecutedTests = CXmlDocumentFactory.createXMLDoc(lStrXml_ExecutedTests);
		Vector lNodeTestVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_ExecutedTests, "//test");
		HashMap lIdExecutedTestVector = ErrorHandler2.mapIdToStatus(lNodeTestVector, true);
		if (debugStats != 0) { System.out.println("- - - - - executedTests="+lIdExecutedTestVector+" ("+lIdExecutedTestVector.size()+")"); }
		
		String lStrCampaignNbMissingTests= ServiceRegistry.getConfigService().getMissingTestsCount(lStrTestPlanId, lCampaignId);
		if (debugStats != 0) { System.out.println("- - - - - strCampaignNbMissingTests="+lStrCampaignNbMissingTests); }
		
		// The campaign id is already a String. Appending "" only turns a null id into the text
		// "null".
		String lStrXml_Tests = ServiceRegistry.getConfigService().getCampaignTestIdsXml(lCampaignId+"");
		Document lXmlDoc_Tests = CXmlDocumentFactory.createXMLDoc(lStrXml_Tests);
		Vector lNodeTestIdVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_Tests, "//object");
		Vector lTestIdVector = ErrorHandler2.collectIntIds(lNodeTestIdVector);
		
		if (debugStats != 0) { System.out.println("- - - - - testIdVector="+lTestIdVector+" ("+lTestIdVector.size()+")"); }
		System.out.println("************************ EXECUTION TESTCASES *******************************");
		String lStrXml_ExecutedTestcases = ServiceRegistry.getConfigService().getExecutedTestcasesXml(pCampaignKey);
		Document lXmlDoc_ExecutedTestcases = CXmlDocumentFactory.createXMLDoc(lStrXml_ExecutedTestcases);
		Vector lNodeTestcaseVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_ExecutedTestcases, "//testcase");
		HashMap lIdExecutedTestcaseVector = ErrorHandler2.mapIdToStatus(lNodeTestcaseVector, true);
		if (debugStats != 0) { System.out.println("- - - - - executedTestcases="+lIdExecutedTestcaseVector+" ("+lIdExecutedTestcaseVector.size()+")"); }
		
		String lStrCampaignNbMissingTestcases= ServiceRegistry.getConfigService().getMissingTestcasesCount(lStrTestPlanId, lCampaignId);
		if (debugStats != 0) { System.out.println("- - - - - strCampaignNbMissingTestcases="+lStrCampaignNbMissingTestcases); }
		
		String lStrXml_Testcases = ServiceRegistry.getConfigService().getCampaignTestcaseIdsXml(lCampaignId+"");
		Document lXmlDoc_Testcases = CXmlDocumentFactory.createXMLDoc(lStrXml_Testcases);
		Vector lNodeTestcaseIdVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_Testcases, "//object");
		Vector lTestcaseIdVector = ErrorHandler2.collectIntIds(lNodeTestcaseIdVector);
		if (debugStats != 0) { System.out.println("- - - - - testcaseIdVector="+lTestcaseIdVector+" ("+lTestcaseIdVector.size()+")"); }
		
		System.out.println("************************ TESTS *******************************");
		// The theoretical result count is each SUT test once per instance. It is the shared
		// denominator for every ratio in "testResultsStatistics". When it is 0, each ratio is
		// written as 0.0 rather than dividing by zero.
		int lNbTotalTheoreticalTestResults = lIdSutTestsVector.size() * lNbInstances;
		// Same parse rule as for the instance count. A non-numeric missing count aborts the build.
		int lNbCampaignMissingTests = Integer.parseInt(lStrCampaignNbMissingTests);
		// Missing results scale with instances in the same way as the total, so both the missing
		// ratio and the not-executed remainder stay in the same units.
		int lNbMissingTestsResults = lNbInstances * lNbCampaignMissingTests;

		if (debugStats != 0)
		{
			System.out.println("");
			System.out.println("- - - - ->>> nbTotalTheoreticalTestResults ="+lNbTotalTheoreticalTestResults);
			System.out.println("- - - - ->>> nbCampaignMissingTests        ="+lNbCampaignMissingTests);
			System.out.println("- - - - ->>> nbMissingTestsResults         ="+lNbMissingTestsResults);
			System.out.println("");
		}
		
		// Only ids in the SUT test list are counted here. The SF counters further down count every
		// executed entry by status, whatever its link.
		int lNbUsefullTestExecutedSuccess = ErrorHandler2.countStatusForIds(lIdSutTestsVector, lIdExecutedTestVector, "1");
		int lNbUsefullTestExecutedFailure = ErrorHandler2.countStatusForIds(lIdSutTestsVector, lIdExecutedTestVector, "2");
		int lNbUsefullTestExecutedUnknown = ErrorHandler2.countStatusForIds(lIdSutTestsVector, lIdExecutedTestVector, "6");
		int lNbUsefullTestExecutedNotExecutable = ErrorHandler2.countStatusForIds(lIdSutTestsVector, lIdExecutedTestVector, "4");
		// The not-executed count is whatever is left of the theoretical total after the four
		// counted statuses and the missing results are taken out. Example: 10 SUT tests × 3
		// instances = 30, counted statuses 18, missing 2 × 3 = 6, so 30 - 18 - 6 = 6.
		int lNbUsefullTestExecutedNotExecuted = lNbTotalTheoreticalTestResults - (lNbUsefullTestExecutedSuccess + lNbUsefullTestExecutedFailure + lNbUsefullTestExecutedUnknown + lNbUsefullTestExecutedNotExecutable) - lNbMissingTestsResults;

		// Counts executed tests beyond the expected linked set. Example: 12 campaign tests, 10 SUT
		// tests, 2 missing gives 12 - (10 - 2) = 4. A positive result switches the "testsLinks"
		// text to the not-linked label.
		int lNbUselessTestExecuted = lTestIdVector.size() - (lIdSutTestsVector.size() - lNbCampaignMissingTests);
		
		// Status "1" feeds the Success counters, "2" Failure, "4" Not executable, and "6" (tests)
		// or "3" (testcases) the remaining bucket. The labels emitted later must stay in this
		// pairing.
		int lNbSfTestExecutedSuccess = ErrorHandler2.countByStatus(lIdExecutedTestVector, "1");
		int lNbSfTestExecutedFailure = ErrorHandler2.countByStatus(lIdExecutedTestVector, "2");
		int lNbSfTestExecutedUnknown = ErrorHandler2.countByStatus(lIdExecutedTestVector, "6");
		int lNbSfTestExecutedNotExecutable = ErrorHandler2.countByStatus(lIdExecutedTestVector, "4");
		// The per-campaign not-executed count is instances × campaign tests minus the counted
		// statuses. It is clamped at zero below, because the executed map can hold more entries
		// than that product.
		int lNbSfTestExecutedNotExecuted = lNbInstances * lTestIdVector.size() - (lNbSfTestExecutedSuccess + lNbSfTestExecutedFailure + lNbSfTestExecutedUnknown + lNbSfTestExecutedNotExecutable);
		if(lNbSfTestExecutedNotExecuted<0)
			lNbSfTestExecutedNotExecuted = 0;

		if (debugStats != 0)
		{
			System.out.println("");
			System.out.println("- - - - -# nbUsefullTestExecutedSuccess       ="+lNbUsefullTestExecutedSuccess);
			System.out.println("- - - - -# nbUsefullTestExecutedFailure       ="+lNbUsefullTestExecutedFailure);
			System.out.println("- - - - -# nbUsefullTestExecutedUnknown       ="+lNbUsefullTestExecutedUnknown);
			System.out.println("- - - - -# nbUsefullTestExecutedNotExecuted   ="+lNbUsefullTestExecutedNotExecuted);
			System.out.println("- - - - -# nbUsefullTestExecutedNotExecutable ="+lNbUsefullTestExecutedNotExecutable);
			System.out.println("");
			System.out.println("- - - - -# nbUselessTestExecuted         ="+lNbUselessTestExecuted);
			System.out.println("");
			System.out.println("- - - - -# nbTestExecutedSuccess         ="+lNbSfTestExecutedSuccess);
			System.out.println("- - - - -# nbTestExecutedFailure         ="+lNbSfTestExecutedFailure);
			System.out.println("- - - - -# nbTestExecutedUnknown         ="+lNbSfTestExecutedUnknown);
			System.out.println("- - - - -# nbTestExecutedNotExecuted     ="+lNbSfTestExecutedNotExecuted);
			System.out.println("- - - - -# nbTestExecutedNotExecutable   ="+lNbSfTestExecutedNotExecutable);
			System.out.println("");
		}

		System.out.println("************************ TESTCASES *******************************");
		// This denominator works like the tests one. Zero testcases or zero instances yield 0.0
		// ratios.
		int lNbTotalTheoreticalTestcaseResults = lIdSutTestcasesVector.size() * lNbInstances;
		int lNbCampaignMissingTestcases = Integer.parseInt(lStrCampaignNbMissingTestcases);
		int lNbMissingTestcaseResults = lNbInstances * lNbCampaignMissingTestcases;
		
		int lNbUsefullTestcaseExecutedSuccess = ErrorHandler2.countStatusForIds(lIdSutTestcasesVector, lIdExecutedTestcaseVector, "1");
		int lNbUsefullTestcaseExecutedFailure = ErrorHandler2.countStatusForIds(lIdSutTestcasesVector, lIdExecutedTestcaseVector, "2");
		int lNbUsefullTestcaseExecutedIndefinite = ErrorHandler2.countStatusForIds(lIdSutTestcasesVector, lIdExecutedTestcaseVector, "3");
		int lNbUsefullTestcaseExecutedNotExecutable = ErrorHandler2.countStatusForIds(lIdSutTestcasesVector, lIdExecutedTestcaseVector, "4");
		int lNbUsefullTestcaseExecutedNotExecuted = lNbTotalTheoreticalTestcaseResults - (lNbUsefullTestcaseExecutedSuccess + lNbUsefullTestcaseExecutedFailure + lNbUsefullTestcaseExecutedIndefinite + lNbUsefullTestcaseExecutedNotExecutable) - lNbMissingTestcaseResults;

		// Same surplus rule as for tests. Example: 20 campaign testcases, 18 SUT testcases, 3
		// missing gives 20 - (18 - 3) = 5.
		int lNbUselessTestcaseExecuted = lTestcaseIdVector.size() - (lIdSutTestcasesVector.size() - lNbCampaignMissingTestcases);
		
		int lNbSfTestcaseExecutedSuccess = ErrorHandler2.countByStatus(lIdExecutedTestcaseVector, "1");
		int lNbSfTestcaseExecutedFailure = ErrorHandler2.countByStatus(lIdExecutedTestcaseVector, "2");
		int lNbSfTestcaseExecutedIndefinite = ErrorHandler2.countByStatus(lIdExecutedTestcaseVector, "3");
		int lNbSfTestcaseExecutedNotExecutable = ErrorHandler2.countByStatus(lIdExecutedTestcaseVector, "4");

		// Same remainder rule as for tests, with status "3" taking the place of "6". It is clamped
		// to zero the same way.
		int lNbSfTestcaseExecutedNotExecuted = lNbInstances * lTestcaseIdVector.size() - (lNbSfTestcaseExecutedSuccess + lNbSfTestcaseExecutedFailure + lNbSfTestcaseExecutedIndefinite + lNbSfTestcaseExecutedNotExecutable);

		if(lNbSfTestcaseExecutedNotExecuted<0)
			lNbSfTestcaseExecutedNotExecuted = 0;
		if (debugStats != 0)
		{
			System.out.println("");
			System.out.println("- - - - -# nbUsefullTestcaseExecutedSuccess       ="+lNbUsefullTestcaseExecutedSuccess);
			System.out.println("- - - - -# nbUsefullTestcaseExecutedFailure       ="+lNbUsefullTestcaseExecutedFailure);
			System.out.println("- - - - -# nbUsefullTestcaseExecutedIndefinite    ="+lNbUsefullTestcaseExecutedIndefinite);
			System.out.println("- - - - -# nbUsefullTestcaseExecutedNotExecuted   ="+lNbUsefullTestcaseExecutedNotExecuted);
			System.out.println("- - - - -# nbUsefullTestcaseExecutedNotExecutable ="+lNbUsefullTestcaseExecutedNotExecutable);
			System.out.println("");
			System.out.println("- - - - -# nbUselessTestcaseExecuted         ="+lNbUselessTestcaseExecuted);
			System.out.println("");
			System.out.println("- - - - -# nbTestcaseExecutedSuccess         ="+lNbSfTestcaseExecutedSuccess);
			System.out.println("- - - - -# nbTestcaseExecutedFailure         ="+lNbSfTestcaseExecutedFailure);
			System.out.println("- - - - -# nbTestcaseExecutedIndefinite      ="+lNbSfTestcaseExecutedIndefinite);
			System.out.println("- - - - -# nbTestcaseExecutedNotExecuted     ="+lNbSfTestcaseExecutedNotExecuted);
			System.out.println("- - - - -# nbTestcaseExecutedNotExecutable   ="+lNbSfTestcaseExecutedNotExecutable);
			System.out.println("");
		}
		
		StringBuffer testResultsStatistics=new StringBuffer();
		testResultsStatistics.append("\"testResultsStatistics\": {");
		// Every label is a localized term, passed through escapeJsonValue so that quotes or
		// backslashes in a translation cannot break the JSON. Values are raw doubles from Java
		// string concatenation.
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Missing"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbMissingTestsResults/lNbTotalTheoreticalTestResults):0.0D)+",");
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedSuccess/lNbTotalTheoreticalTestResults):0.0D)+",");		
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedFailure/lNbTotalTheoreticalTestResults):0.0D)+",");
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Unknown"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedUnknown/lNbTotalTheoreticalTestResults):0.0D)+",");
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedNotExecuted/lNbTotalTheoreticalTestResults):0.0D)+",");
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedNotExecutable/lNbTotalTheoreticalTestResults):0.0D));
		testResultsStatistics.append("}");
		
		StringBuffer testSfResultsStatistics=new StringBuffer();
		testSfResultsStatistics.append("\"testSFResultsStatistics\": {");
		// The SF ratios divide by the number of campaign tests, not by instances × tests. With
		// several instances a ratio can therefore go above 1. When the list is empty, 0.0 is
		// written.
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedSuccess/lTestIdVector.size()):0.0D)+",");
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedFailure/lTestIdVector.size()):0.0D)+",");
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Unknown"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedUnknown/lTestIdVector.size()):0.0D)+",");
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedNotExecuted/lTestIdVector.size()):0.0D)+",");
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedNotExecutable/lTestIdVector.size()):0.0D));
		testSfResultsStatistics.append("}");
		
		StringBuffer testcaseResultsStatistics=new StringBuffer();
		testcaseResultsStatistics.append("\"testcaseResultsStatistics\": {");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Missing"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbMissingTestcaseResults/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedSuccess/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedFailure/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Indefinite"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedIndefinite/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedNotExecuted/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedNotExecutable/lNbTotalTheoreticalTestcaseResults):0.0D));
		testcaseResultsStatistics.append("}");
		
		StringBuffer testcaseSfResultsStatistics=new StringBuffer();
		testcaseSfResultsStatistics.append("\"testcaseSFResultsStatistics\": {");
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\": "+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedSuccess/lTestcaseIdVector.size()):0.0D)+",");
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\": "+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedFailure/lTestcaseIdVector.size()):0.0D)+",");
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Indefinite"))+"\": "+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedIndefinite/lTestcaseIdVector.size()):0.0D)+",");
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\": "+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedNotExecuted/lTestcaseIdVector.size()):0.0D)+",");
		// Same key and value pattern as the other entries, built from the testcase not-executable
		// count. The separator after the key has no space.
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\":"+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedNotExecutable/lTestcaseIdVector.size()):0.0D));
		testcaseSfResultsStatistics.append("}");

		StringBuffer testPieChart=new StringBuffer();
		testPieChart.append("\"dataProvider\": [");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\", \"count\": "+lNbUsefullTestExecutedSuccess+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\", \"count\": "+lNbUsefullTestExecutedFailure+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Unknown"))+"\", \"count\": "+lNbUsefullTestExecutedUnknown+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\", \"count\": "+lNbUsefullTestExecutedNotExecuted+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\", \"count\": "+lNbUsefullTestExecutedNotExecutable+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Missing"))+"\", \"count\": "+lNbMissingTestsResults+"}");
		testPieChart.append("]");
		
		StringBuffer testsSfPieChart=new StringBuffer();
		testsSfPieChart.append("\"dataProvider\": [");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\", \"count\": "+lNbSfTestExecutedSuccess+"},");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\", \"count\": "+lNbSfTestExecutedFailure+"},");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Unknown"))+"\", \"count\": "+lNbSfTestExecutedUnknown+"},");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\", \"count\": "+lNbSfTestExecutedNotExecuted+"},");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\", \"count\": "+lNbSfTestExecutedNotExecutable+"}");
		testsSfPieChart.append("]");
		
		StringBuffer testcasesSfPieChart=new StringBuffer();
		testcasesSfPieChart.append("\"dataProvider\": [");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\", \"count\": "+lNbSfTestcaseExecutedSuccess+"},");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\", \"count\": "+lNbSfTestcaseExecutedFailure+"},");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Indefinite"))+"\", \"count\": "+lNbSfTestcaseExecutedIndefinite+"},");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\", \"count\": "+lNbSfTestcaseExecutedNotExecuted+"},");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\", \"count\": "+lNbSfTestcaseExecutedNotExecutable+"}");
		testcasesSfPieChart.append("]");
		
		StringBuffer testcasesPieChart=new StringBuffer();
		testcasesPieChart.append("\"dataProvider\": [");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\", \"count\": "+lNbUsefullTestcaseExecutedSuccess+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\", \"count\": "+lNbUsefullTestcaseExecutedFailure+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Indefinite"))+"\", \"count\": "+lNbUsefullTestcaseExecutedIndefinite+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\", \"count\": "+lNbUsefullTestcaseExecutedNotExecuted+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\", \"count\": "+lNbUsefullTestcaseExecutedNotExecutable+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Missing"))+"\", \"count\": "+lNbMissingTestcaseResults+"}");
		testcasesPieChart.append("]");
		
		// The top-level object is assembled by hand. Every fragment except the last one must end
		// with a comma, so any added section needs its separator placed the same way.
		lStringBuffer.append("{");
		
		if (lNbUselessTestExecuted > 0)  { lStringBuffer.append("\"testsLinks\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Tests_not_linked_to_SUT"))+": "+lNbUselessTestExecuted+"\","); } 
		else { lStringBuffer.append("\"testsLinks\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.All_tests_linked_to_SUT"))+"\","); } 
		
		// The testcase link message follows the same rule as the tests: a count is shown only when
		// it is above zero.
		if (lNbUselessTestcaseExecuted > 0) { lStringBuffer.append("\"testcasesLinks\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Testcases_not_linked_to_SUT"))+": "+lNbUselessTestcaseExecuted+"\","); } 
		else { lStringBuffer.append("\"testcasesLinks\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.All_testcases_linked_to_SUT"))+"\","); } 
		
		lStringBuffer.append(testResultsStatistics.toString()+",");
		lStringBuffer.append(testSfResultsStatistics.toString()+",");
		lStringBuffer.append(testcaseResultsStatistics.toString()+",");
		lStringBuffer.append(testcaseSfResultsStatistics.toString()+",");
		
		// Each pie chart fragment is only a "dataProvider" member, so it is wrapped in braces here
		// to form an object. The tests and testcases charts also carry a Missing slice, which the
		// SF charts do not.
		lStringBuffer.append("\"testsPieChart\": {"+testPieChart.toString()+"},");
		lStringBuffer.append("\"testcasesPieChart\": {"+testcasesPieChart.toString()+"},");
		lStringBuffer.append("\"testsSFPieChart\": {"+testsSfPieChart.toString()+"},");
		lStringBuffer.append("\"testcasesSFPieChart\": {"+testcasesSfPieChart.toString()+"}");
		

		lStringBuffer.append("}");
		return lStringBuffer.toString();
	}
	
	
	/**
	 * Returns an SQL "IN" fragment selecting the tests reachable from the SUT through
	 * requirements. When specifications are in the lifecycle, the join passes through the spec
	 * tables. The tag condition text comes from SqlQueryBuilder and is appended verbatim.
	 */
	public static String buildTestFilter(String sutId, String tagValue) {
		boolean lifecycleEnabled=AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled();

		if(lifecycleEnabled){
			return "test_id IN (SELECT DISTINCT test_id FROM table_sut_req, table_req_spec, table_spec_test,"+
					"      table_sut_req_tag, table_req_spec_tag, table_spec_test_tag WHERE sut_id="+ idLiteral(sutId) +
					" "+SqlQueryBuilder.sutReqSpecTestCondition(tagValue)+") ";
		} else {
			return "test_id IN (SELECT DISTINCT test_id FROM table_sut_req, table_req_test,"+
					"      table_sut_req_tag, table_req_test_tag WHERE sut_id="+ idLiteral(sutId) +
					" "+SqlQueryBuilder.sutReqTestCondition(tagValue)+") ";
		}
	}
	
	/**
	 * Same as buildTestFilter, but returns testcase ids by joining table_case on test_id through
	 * whichever link table is active.
	 */
	public static String buildTestcaseFilter(String sutId, String tagValue) {
		boolean lifecycleEnabled=AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled();

		if(lifecycleEnabled){
			return "case_id IN (SELECT DISTINCT case_id FROM table_sut_req, table_req_spec, table_spec_test,"+
					      "      table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,"+
					      "      table_case WHERE table_spec_test.test_id=table_case.test_id AND sut_id="+ idLiteral(sutId) +
					" "+SqlQueryBuilder.sutReqSpecTestCondition(tagValue)+") ";
		} else {
			return "case_id IN (SELECT DISTINCT case_id FROM table_sut_req, table_req_test,"+
					"      table_sut_req_tag, table_req_test_tag,"+
					"      table_case WHERE table_req_test.test_id=table_case.test_id AND sut_id="+ idLiteral(sutId) +
					" "+SqlQueryBuilder.sutReqTestCondition(tagValue)+") ";
		}
	}
	
	public static String sessionSutFilter(String sutId) {
		return "table_sess.sut_id="+ idLiteral(sutId)+" ";
	}
	
	/**
	 * The column name is fixed. The session ids are handed on as a Vector, together with the
	 * active tab index, to build the IN clause.
	 */
	public static String campaignSessionFilter(Vector pSessionIds) {
		return CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, pSessionIds, "table_sess.campaign_session_id");
	}
	
	public static String testCaseIdsFilter(String testId) {
		return "case_id IN (SELECT case_id FROM table_case WHERE test_id="+ idLiteral(testId)+") ";
	}
	
	public static String execTestCaseIdsFilter(String testId) {
		return "table_exec.case_id IN (SELECT case_id FROM table_case WHERE test_id="+ idLiteral(testId)+") ";
	}
	
	public static String caseIdFilter(String caseId) {
		return "case_id="+ idLiteral(caseId)+" ";
	}
	
	public static String execCaseIdFilter(String caseId) {
		return "table_exec.case_id="+ idLiteral(caseId)+" ";
	}
	
	/**
	 * Turns an id into an SQL numeric literal. Parsing through Long means only an optionally
	 * signed integer reaches the SQL text. Surrounding whitespace is trimmed. Null becomes the
	 * literal NULL, which matches no row under "=". Non-numeric or out-of-range input throws
	 * NumberFormatException.
	 */
	private static String idLiteral(String pId) {
		if (pId == null) {
			return "NULL";
		}
		return Long.toString(Long.parseLong(pId.trim()));
	}
	
	/**
	 * Prefers the filtered team ids. It falls back to the full list when the filtered attribute is
	 * absent or empty. Returns null if reading the session throws, for example a
	 * ClassCastException from a non-Vector attribute. It can also return null when neither
	 * attribute is set.
	 */
	private static Vector getTeamIds(HttpSession session){
		Vector teamIds=new Vector();

		try{
			teamIds=(Vector)session.getAttribute("filtered_team_ids");
			if(teamIds==null || teamIds.isEmpty()){
				teamIds=(Vector)session.getAttribute("team_ids");
			}
		}catch(Exception e){
			return null;
		}

		return teamIds;
	}
	
	/**
	 * If the value validates as an int, it is returned as is. Otherwise the folder path is looked
	 * up and a matrix is built, using a key formed from the "{3}FL_" prefix and the raw value.
	 */
	public static String getFolderId(HttpSession session, String folderId){
		String folderId_val = SessionUtils.validateInt("folderId", folderId);
		if(folderId_val!=null){
			return folderId_val;
		}else{
			return buildSutMatrix(session, ServiceRegistry.getSyncService().getFolderPath(folderId), "{3}FL_"+folderId);
		}
	}
	
	/**
	 * Passes a null third argument, unlike getFolderId.
	 */
	public static String getFolder(HttpSession session, String folderKey){
		return buildSutMatrix(session, folderKey, null);
	}
}
