package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class EstimateCalculator implements ImportTask, SutTreeProvider, SizeConstants, NumericValues, IConstants, IConstantsResults {

	private int nodeCount = 0;

	/**
	 * Builds a JSON array of company nodes, each holding its visible root folders and, below them,
	 * folders and suts. Membership 10 or a private partition list of exactly "10" shows every
	 * folder; otherwise only folders whose id is in suts are shown.
	 */
	private void appendCompanyNodes(HttpSession httpSession, Vector suts, HashMap allCompanies, HashMap allRootFolders, HashMap allSuts, HashMap sutsRequirements, HashMap sutPerformances, HashMap preEstimatedData, StringBuffer sbNodes, Vector memberships, String listPrivatePartitionIds) {
		boolean comma = false;
		sbNodes.append("[");
		Integer companyId;
		Iterator iCompanies = allCompanies.keySet().iterator();
		while (iCompanies.hasNext()) {
			Object o = iCompanies.next();
			companyId = (Integer) o;
			int companyIdNum = companyId.intValue();
			// Companies with id 0 or 1 are skipped entirely and produce no node.
			if(companyIdNum > 1) {
				String companyName = ((CNameDescriptor)allCompanies.get(o)).name;
				// The comma flag puts a separator before every element except the first, so the
				// array stays valid JSON whatever gets filtered out.
				if(comma)
					sbNodes.append(",");
				else
					comma = true;
				// Names are HTML-escaped first and then JSON-escaped, because they are shown in
				// markup after the JSON is parsed.
				sbNodes.append("{\"type\":\"cm\",\"id\":"+companyIdNum+",\"name\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(companyName))+"\",\"childs\":[");
				CIdArrayDescriptor rootF = (CIdArrayDescriptor)allRootFolders.get(o);
				if(rootF != null) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "company: "+companyName);
					boolean comma2 = false;
					for (Iterator i2 = ((ArrayList) rootF.idArray).iterator(); i2.hasNext();) {
						Integer rootFolderId = (Integer) i2.next();
						int rootFolderIdNum = rootFolderId.intValue();
						// Root folder ids of 13 or below are never listed, even for the all-access
						// membership.
						if(rootFolderIdNum > 13 && (memberships.contains(10) || listPrivatePartitionIds.equals("10") || suts.contains(rootFolderIdNum))) {
							CNameAndIdArrayDescriptor rootFd = (CNameAndIdArrayDescriptor)allSuts.get(rootFolderId);
							if(rootFd != null) {
								CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: "+rootFd);
								if(comma2)
									sbNodes.append(",");
								else
									comma2 = true;
								sbNodes.append("{\"type\":\"fl\",\"id\":"+rootFolderIdNum+",\"name\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFd.name))+"\",\"childs\":[");
								// The positional arguments do not line up with appendFolderNodes'
								// parameter names. The sut ids go in as rootFolders, allSuts as
								// allFolders, sutsRequirements as allSuts, sutPerformances as
								// sutsRequirements, and preEstimatedData as sutPerformances.
								appendFolderNodes(httpSession, suts, allSuts, sutsRequirements, sutPerformances, preEstimatedData, rootFolderIdNum, rootFd, sbNodes, memberships, listPrivatePartitionIds);
								// Closes the childs array and the folder object opened above; each
								// append of "[" needs a matching "]}".
								sbNodes.append("]}");
							}
						}
					}
				}
				// A company with no root folder entry still gets an empty childs array.
				sbNodes.append("]}");
			}
		}
		sbNodes.append("]");
	}

	/**
	 * Appends comma-separated child nodes without enclosing brackets; the caller opens and closes
	 * the childs array. Subfolders come before the suts of the current folder, and both share one
	 * comma flag.
	 */
	private void appendFolderNodes(HttpSession httpSession, Vector rootFolders, HashMap allFolders, HashMap allSuts, HashMap sutsRequirements, HashMap sutPerformances, int currentFolderId, CNameAndIdArrayDescriptor currentFolder, StringBuffer sbNodes, Vector memberships, String listPrivatePartitionIds) {
		boolean comma = false;
		if(currentFolder.idArray != null) {
			for (Iterator iFl = ((ArrayList) currentFolder.idArray).iterator(); iFl.hasNext();) {
				Integer folderId = (Integer) iFl.next();
				int folderIdNum = folderId.intValue();
				if(memberships.contains(10) || listPrivatePartitionIds.equals("10") || rootFolders.contains(folderIdNum)) {
					// folder is read before the null check on _folder, so a child id missing from
					// allFolders fails here rather than being skipped.
					CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor)allFolders.get(folderId);
					if(comma)
						sbNodes.append(",");
					else
						comma = true;
					sbNodes.append("{\"type\":\"fl\", \"id\":"+folderIdNum+",\"name\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(folder.name))+"\",\"childs\":[");
					// look for sub folders recursively
					CNameAndIdArrayDescriptor _folder = (CNameAndIdArrayDescriptor)allFolders.get(folderId);
					if(_folder != null)
						appendFolderNodes(httpSession, rootFolders, allFolders, allSuts, sutsRequirements, sutPerformances, folderIdNum, _folder, sbNodes, memberships, listPrivatePartitionIds);
					sbNodes.append("]}");
				}
			}
		}
		// suts of the current folder
		CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor)allSuts.get(currentFolderId);
		if(folder != null) {
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "      folder: "+folder);
			// Suts are looked up by id in the map passed as sutsRequirements; ids without an entry
			// are logged and left out, which keeps separators correct because the comma flag is
			// only set for emitted nodes.
			for(int idTest : (ArrayList<Integer>)folder.idArray) {
				SutRecord tc = (SutRecord)sutsRequirements.get(idTest);
				if(tc == null) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "missing or filtered sut data "+idTest);
					continue;
				} else {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         sut       : "+tc);
				}
				CIdArrayDescriptor requirements = (CIdArrayDescriptor)sutPerformances.get(idTest);
				// A sut with no entry emits an empty R array, so the client always receives an
				// array.
				String sutReqs = requirements == null ? "[]" : requirements.idArray.toString();
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         requirements: "+requirements);
				// pn1, pcn1 and n1 come from createNumericRow. Example: an estimate of 5 gives 1,
				// 5.0 and 5.
				Object[] pc = createNumericRow(tc.estimate);
				if(comma)
					sbNodes.append(",");
				else
					comma = true;
				sbNodes.append(
						"{\"type\":\"su\",\"id\":"+idTest+			// db id of the sut
						",\"name\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(tc.name))+		// sut name 
						"\",\"version\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(tc.version))+	// sut version
						"\",\"freeze\":\""+tc.frozen+		// frozen flag
						"\",\"nbSu\":1"+				// number of suts
						",\"pn1\":"+pc[0]+
						",\"pcn1\":"+pc[1]+
						",\"n1\":"+pc[2]+
						",\"R\":"+sutReqs+
						"}");
			}
		}
	}
	
	//##################################################################
	//									SUT HISTORY CALCULATION
	//##################################################################

	public HashMap loadSutStatistics(String idSut) {
		// Returns null when the ALM plugin is absent or the active tab is not 1, 2, 3 or 4.
		String sql= null;
		if(AppContext.pluginVersions.get("ZENRANO_ALM")!=null) {
			if(AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
				// applicationConfigBackup is dereferenced here without the null check made further
				// down, so it must already be set whenever this branch runs.
				if(AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
					// Tabs 1 and 4 use MySQL-style boolean expressions (result=1 AS success) and
					// IF(); tabs 2 and 3 build the same counts with CASE WHEN, so the four queries
					// must be kept in step when one changes.
					sql =	"SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM "+
							"    ( "+
							"	SELECT coveringSut.sut_id, coveringSut.case_id,  "+
							"	       testcase_exec_result=1 AS success,  "+
							"	       testcase_exec_result=2 AS failure,  "+
							"	       testcase_exec_result=3 AS indefinite,  "+
							"	       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, "+
							"	       testcase_exec_result=4 AS notexecutable  "+
							"	FROM  "+
							"	    ( "+
							"		   SELECT DISTINCT sut_id, case_id "+
							"		   FROM table_sut_req, table_req_spec, table_spec_test,"+
							"                table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,"+
							"                table_case           WHERE sut_id=#sut_id# #condition_current_link_sut_req_spec_test# "+
							"		   AND table_spec_test.test_id=table_case.test_id "+ 
							"	    ) coveringSut "+
							"	    LEFT JOIN  "+
							"	    ( "+
							"		SELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result "+
							"		FROM table_sess, "+
							"		     table_exec, "+
							"		     ( "+
							"			SELECT sut_id, case_id, MAX(timestamp) AS maxTime "+
							"			FROM table_exec, table_sess "+
							"			WHERE table_sess.campaign_session_id=table_exec.campaign_session_id"+
							"            #filter_ne#"+
							"            #filter_na# "+
							"			GROUP BY sut_id, case_id "+
							"		      ) executedOnSut "+
							"		WHERE table_sess.campaign_session_id = table_exec.campaign_session_id "+
							"		AND table_sess.sut_id = executedOnSut.sut_id "+
							"		AND table_exec.case_id = executedOnSut.case_id "+
							"		AND table_exec.timestamp = executedOnSut.maxTime "+
							"	    ) resultsOnSut "+
							"	    ON resultsOnSut.sut_id = coveringSut.sut_id "+
							"	    AND resultsOnSut.case_id = coveringSut.case_id "+
							"    ) stats GROUP BY sut_id";
					// The sut id is put into the SQL text only when it is an optional minus sign
					// followed by digits; anything else becomes 0, so a non-numeric id never
					// reaches the query and simply matches no sut.
					String sutStatsQueryHistory = sql.replaceAll(
								"#condition_current_link_sut_req_spec_test#", 
								SqlQueryBuilder.sutReqSpecTestCondition(AppContext.maxRecentItems+"")
							).replaceAll(
								"#sut_id#", idSut.matches("-?[0-9]+") ? idSut : "0"
							).replaceAll(
								"#filter_ne#", "AND testcase_exec_result<>0"
							);
					// When not-executable results are significant, result 4 stays eligible as the
					// latest run and is counted in its own column; otherwise runs with result 4
					// are ignored when picking the latest one.
					if(AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "");
					else
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
					TreeNotifier reportService = ServiceLocator.getReportService();
					ServiceLocator.getReportService();
					// Every branch asks for the same result key, 1031, and differs only in the SQL
					// text.
					return reportService.loadMap((short) 1031, sutStatsQueryHistory);
					
				} else {
					sql =	"SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM "+
							"    ( "+
							"	SELECT coveringSut.sut_id, coveringSut.case_id,  "+
							"	       testcase_exec_result=1 AS success,  "+
							"	       testcase_exec_result=2 AS failure,  "+
							"	       testcase_exec_result=3 AS indefinite,  "+
							"	       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, "+
							"	       testcase_exec_result=4 AS notexecutable  "+
							"	FROM  "+
							"	    ( "+
							"		   SELECT DISTINCT sut_id, case_id "+
							"		   FROM table_sut_req, table_req_test,"+
							"                table_sut_req_tag, table_req_test_tag,"+
							"                table_case           WHERE sut_id=#sut_id# #condition_current_link_sut_req_test# "+
							"		   AND table_req_test.test_id=table_case.test_id "+ 
							"	    ) coveringSut "+
							"	    LEFT JOIN  "+
							"	    ( "+
							"		SELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result "+
							"		FROM table_sess, "+
							"		     table_exec, "+
							"		     ( "+
							"			SELECT sut_id, case_id, MAX(timestamp) AS maxTime "+
							"			FROM table_exec, table_sess "+
							"			WHERE table_sess.campaign_session_id=table_exec.campaign_session_id"+
							"            #filter_ne#"+
							"            #filter_na# "+
							"			GROUP BY sut_id, case_id "+
							"		      ) executedOnSut "+
							"		WHERE table_sess.campaign_session_id = table_exec.campaign_session_id "+
							"		AND table_sess.sut_id = executedOnSut.sut_id "+
							"		AND table_exec.case_id = executedOnSut.case_id "+
							"		AND table_exec.timestamp = executedOnSut.maxTime "+
							"	    ) resultsOnSut "+
							"	    ON resultsOnSut.sut_id = coveringSut.sut_id "+
							"	    AND resultsOnSut.case_id = coveringSut.case_id "+
							"    ) stats GROUP BY sut_id";
					String sutStatsQueryHistory = sql.replaceAll(
							"#condition_current_link_sut_req_test#", 
							SqlQueryBuilder.sutReqTestCondition(AppContext.maxRecentItems+"")
							).replaceAll(
									"#sut_id#", idSut.matches("-?[0-9]+") ? idSut : "0"
									).replaceAll(
											"#filter_ne#", "AND testcase_exec_result<>0"
											);
					if(AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "");
					else
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
					TreeNotifier reportService = ServiceLocator.getReportService();
					ServiceLocator.getReportService();
					return reportService.loadMap((short) 1031, sutStatsQueryHistory);
				}
			}
			else if(AppContext.activeTabIndex == 2 || AppContext.activeTabIndex == 3) {
				if(AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
					sql =	"SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM "+
							"    ( "+
							"	SELECT coveringSut.sut_id, coveringSut.case_id,  "+
							"	       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, "+
							"	       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, "+
							"	       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, "+
							"	       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, "+
							"	       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable "+
							"	FROM  "+
							"	    ( "+
							"		   SELECT DISTINCT sut_id, case_id "+
							"		   FROM table_sut_req, table_req_spec, table_spec_test,"+
							"                table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,"+
							"                table_case           WHERE sut_id=#sut_id# #condition_current_link_sut_req_spec_test# "+
							"		   AND table_spec_test.test_id=table_case.test_id "+ 
							"	    ) coveringSut "+
							"	    LEFT JOIN  "+
							"	    ( "+
							"		SELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result "+
							"		FROM table_sess, "+
							"		     table_exec, "+
							"		     ( "+
							"			SELECT sut_id, case_id, MAX(timestamp) AS maxTime "+
							"			FROM table_exec, table_sess "+
							"			WHERE table_sess.campaign_session_id=table_exec.campaign_session_id"+
							"            #filter_ne#"+
							"            #filter_na# "+
							"			GROUP BY sut_id, case_id "+
							"		      ) executedOnSut "+
							"		WHERE table_sess.campaign_session_id = table_exec.campaign_session_id "+
							"		AND table_sess.sut_id = executedOnSut.sut_id "+
							"		AND table_exec.case_id = executedOnSut.case_id "+
							"		AND table_exec.timestamp = executedOnSut.maxTime "+
							"	    ) resultsOnSut "+
							"	    ON resultsOnSut.sut_id = coveringSut.sut_id "+
							"	    AND resultsOnSut.case_id = coveringSut.case_id "+
							"    ) stats GROUP BY sut_id";
					String sutStatsQueryHistory = sql.replaceAll(
							"#condition_current_link_sut_req_spec_test#", 
							SqlQueryBuilder.sutReqSpecTestCondition(AppContext.maxRecentItems+"")
							).replaceAll(
									"#sut_id#", idSut.matches("-?[0-9]+") ? idSut : "0"
									).replaceAll(
											"#filter_ne#", "AND testcase_exec_result<>0"
											);
					if(AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "");
					else
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
					TreeNotifier reportService = ServiceLocator.getReportService();
					ServiceLocator.getReportService();
					return reportService.loadMap((short) 1031, sutStatsQueryHistory);
					
				} else {
					sql =	"SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM "+
							"    ( "+
							"	SELECT coveringSut.sut_id, coveringSut.case_id,  "+
							"	       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, "+
							"	       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, "+
							"	       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, "+
							"	       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, "+
							"	       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable "+
							"	FROM  "+
							"	    ( "+
							"		   SELECT DISTINCT sut_id, case_id "+
							"		   FROM table_sut_req, table_req_test,"+
							"                table_sut_req_tag, table_req_test_tag,"+
							"                table_case           WHERE sut_id=#sut_id# #condition_current_link_sut_req_test# "+
							"		   AND table_req_test.test_id=table_case.test_id "+ 
							"	    ) coveringSut "+
							"	    LEFT JOIN  "+
							"	    ( "+
							"		SELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result "+
							"		FROM table_sess, "+
							"		     table_exec, "+
							"		     ( "+
							"			SELECT sut_id, case_id, MAX(timestamp) AS maxTime "+
							"			FROM table_exec, table_sess "+
							"			WHERE table_sess.campaign_session_id=table_exec.campaign_session_id"+
							"            #filter_ne#"+
							"            #filter_na# "+
							"			GROUP BY sut_id, case_id "+
							"		      ) executedOnSut "+
							"		WHERE table_sess.campaign_session_id = table_exec.campaign_session_id "+
							"		AND table_sess.sut_id = executedOnSut.sut_id "+
							"		AND table_exec.case_id = executedOnSut.case_id "+
							"		AND table_exec.timestamp = executedOnSut.maxTime "+
							"	    ) resultsOnSut "+
							"	    ON resultsOnSut.sut_id = coveringSut.sut_id "+
							"	    AND resultsOnSut.case_id = coveringSut.case_id "+
							"    ) stats GROUP BY sut_id";
					String sutStatsQueryHistory = sql.replaceAll(
							"#condition_current_link_sut_req_test#", 
							SqlQueryBuilder.sutReqTestCondition(AppContext.maxRecentItems+"")
							).replaceAll(
									"#sut_id#", idSut.matches("-?[0-9]+") ? idSut : "0"
									).replaceAll(
											"#filter_ne#", "AND testcase_exec_result<>0"
											);
					if(AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "");
					else
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
					TreeNotifier reportService = ServiceLocator.getReportService();
					ServiceLocator.getReportService();
					return reportService.loadMap((short) 1031, sutStatsQueryHistory);
				}
			}
			
		}
		return null;
	}
	
	/**
	 * The row is always {1L, NU as a double, NU}. The unused locals have no effect on the result.
	 */
	public static Object[] createNumericRow(short NU) {
		long busy = 0;
		double weight = 0;
		int estimated = 0;
		return new Object[]{1L, (double) NU, NU};
	}

}
