package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CCustomFieldIdTypeOperatorAndValueDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CDescriptor;
import com.zenrano.xcommon.type.descriptor.CSutCoverageDescriptor;
import com.zenrano.xcommon.type.descriptor.CRequirementCoverageDescriptor;
import com.zenrano.xcommon.type.descriptor.CSpecificationCoverageDescriptor;
import com.zenrano.xcommon.CLocalization;
import java.util.regex.Matcher;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CResultsDescriptor;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zenrano.xcommon.CXmlDocumentFactory;

public class EstimateCalculator implements ImportTask, DashboardProvider, DefectQuerySupport, DefectDataSource, SessionSqlQueries, IConstants, IConstantsResults
{
    /**
     * Overwritten on every row by function 1071, so after that call it holds the value from the
     * last row read.
     */
	private int nodeCount = 0;

	private final boolean verbose = false;
	private short defaults = (short) 0;
	// 2 while building an internal defect tree, 1 while building a generic one
	private short mode = 0;

    private final boolean debugEnabled = false;

	public void appendUnreadMessages(String userId, String projectVersion, StringBuffer sb, String sql)
	{
		Vector vector = ServiceLocator.getTreeManager().loadTreeNodes((short)900, sql.replaceFirst("#user_id#", userId));
		ServiceLocator.getReader().filterMessages(vector, projectVersion, userId);
		writeMessagesJson(vector, sb);
	}

	public void writeMessagesJson(Vector messages, StringBuffer sb)
	{
		sb.append("[");
		boolean anyMessage = false;
		for(NodeInfo2 node: (Vector<NodeInfo2>) messages)
		{
			if(anyMessage) sb.append(",");
			else anyMessage = true;
			sb.append("{\"type\":\"" + NodeInfo2.lowerPrefixForType(node.getType()) + "\",\"id\":" + node.getId() + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(node.getName())) + "\"}");
		}
		sb.append("]");
		System.out.println("- - - - _populateMessagesIHaveNotReadYet(): returning "+sb.toString());
	}

	/**
	 * Appends as JSON the tests whose completed testcase count is still below their total.
	 */
    public void appendTests(String userId, String timetagId, StringBuffer buffer, String sql)
    {
		HashMap<Integer,DefectSummary> hashMapTests = queryMap((short)1011, sql.replaceAll("#current_timetag_id#", timetagId).replaceFirst("#user_id#", userId));
		buffer.append("[");
		boolean anyTest = false;
		for(int testId: hashMapTests.keySet())
		{
			DefectSummary summary = hashMapTests.get(testId);
			String testName = summary.name;
			short testStatus = summary.status;
			short priority = summary.priority;
			double totalCompletedTestCases = summary.completed;
			double totalTestCases = summary.total;

			if(totalTestCases>0 && totalCompletedTestCases<totalTestCases)
			{
				if(anyTest) buffer.append(",");
				else anyTest = true;
				buffer.append("{\"type\":\"t\",\"id\":" + testId + ",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(testName))+"\",\"status\":" + testStatus + ",\"priority\":"+priority+",\"completed\":" + totalCompletedTestCases + ",\"total\":" + totalTestCases + "}");
			}
		}
		buffer.append("]");
	}

	public void appendCampaignSessions(String userId, StringBuffer buffer)
	{
		String sciFiTitle = "SELECT campaign_session_id AS tid, campaign_session_name, campaign_session_status, 0, 100 FROM table_sess WHERE user_id=#user_id# AND (campaign_session_status!=4 OR campaign_session_id IN (   SELECT DISTINCT campaign_session_id   FROM table_exec   WHERE testcase_exec_result = 0 ))";
		sciFiTitle = sciFiTitle.replaceFirst("#user_id#", userId);

		if(AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard()>0)
		{
			Calendar cal = CCalendarUtils.getTimezonedInstance();
			cal.add(Calendar.DAY_OF_WEEK, -1*AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard());
			sciFiTitle = recentSessionsQuery.replaceFirst("#user_id#", userId).replaceFirst("#start_date#", CCalendarUtils.calendarToSimpleString(cal));
		}

		HashMap<Integer,NameStatusTestCaseResultsDescriptor> hashMapSessions = queryMap((short) 1016, sciFiTitle);

		buffer.append("[");
		boolean anySession = false;
		for(int sessionId: hashMapSessions.keySet())
		{
			NameStatusTestCaseResultsDescriptor descriptor = hashMapSessions.get(sessionId);
			String sessionName = descriptor.name;
			short sessionStatus = descriptor.status;
			int passedTestCases = descriptor.counts.firstCount;
			int failedTestCases = descriptor.counts.secondCount;
			int blockedTestCases = descriptor.counts.thirdCount;
			int notRunTestCases = descriptor.counts.fourthCount;
			int otherTestCases = descriptor.counts.fifthCount;
			int totalSessionTestCases = passedTestCases+failedTestCases+blockedTestCases+otherTestCases+notRunTestCases;
			int totalCompletedSessionTestCases = passedTestCases+failedTestCases+blockedTestCases+otherTestCases;

			if(totalSessionTestCases>0 && totalCompletedSessionTestCases<totalSessionTestCases)
			{
				if(anySession) buffer.append(",");
				else anySession = true;
				buffer.append("{\"type\":\"cs\",\"id\":" + sessionId + ",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(sessionName))+"\",\"status\":" + sessionStatus + ",\"completed\":" + totalCompletedSessionTestCases + ",\"total\":" + totalSessionTestCases + "}");
			}
		}
		buffer.append("]");
	}

	public void appendDefects(String userId, String timetagId, StringBuffer buffer, String sql)
	{
		// server-side defect population, returning JSON
		System.out.println("- - - - - CStudioGlobals.connectorIndexBugTrackingIntegrated = "+AppContext.connectorIndexBugTrackingIntegrated);
		if(AppContext.connectorIndexBugTrackingIntegrated<0)
		{
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread import #  ", "Could import if there is no Integrated connector configured!");
			buffer.append("[]");
			return;
		}
		String sortClause = "";
		if(AppSettings.applicationConfigBackup.getDashboardBugToFixSorting().equals("Per id"))
		{
			sortClause = "ORDER BY table_def_int.defect_id DESC";
		}
		else if(AppSettings.applicationConfigBackup.getDashboardBugToFixSorting().equals("Per priority then status"))
		{
			sortClause = "ORDER BY priority ASC, status DESC";
		}
		sql = sql.replaceAll("#condition_current_revision_defint#", SqlQueryBuilder.defectDataCondition(timetagId)).replaceFirst("#user_id#", userId).replaceFirst("#sort_clause#", sortClause);
		HashMap<Integer,SeverityProgressSummary> hashMapDefects = queryMap((short)1012, sql);

		buffer.append("[");
		boolean anyDefect = false;
		for(int defectId: hashMapDefects.keySet())
		{
			SeverityProgressSummary summary = hashMapDefects.get(defectId);
			String defectName = summary.name;
			short defectStatus = summary.status;
			short defectSeverity = summary.severity;
			short priority = summary.priority;
			double totalCompletedDefect = summary.completed;
			double totalDefectDefect = summary.total;

			if(anyDefect) buffer.append(",");
			else anyDefect = true;
			buffer.append("{\"type\":\"d\",\"id\":" + defectId + ",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(defectName))+"\",\"status\":" + defectStatus + ",\"severity\":" + defectSeverity + ",\"priority\":"+priority+",\"completed\":" + totalCompletedDefect + ",\"total\":" + totalDefectDefect + "}");
		}
		buffer.append("]");
	}

	// drops the tree caches held on the server for a team (the trees are built again on the next request)
	public void clearCache(int teamId)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "clearing the tree caches of team " + teamId + "...");
		SessionAuthHelper.deleteTreeCachesForTeam2("" + teamId);
	}

	public ArrayList getDescendantFolderIds(int folderId)
	{
		return (ArrayList) getDescendantFolderIdsByFolder().get(folderId);
	}

	// maps each folder id to the ids of all its descendant folders
	public HashMap getDescendantFolderIdsByFolder()
	{
		HashMap parentIdsByFolderId = executeIntPairQuery((short)1000, "SELECT folder_id, folder_id_2 FROM table_folder");
		HashMap descendantsByFolderId = new HashMap();
		for(Integer id: (Set<Integer>) parentIdsByFolderId.keySet())
		{
			ArrayList descendants = new ArrayList();
			collectDescendants(id, parentIdsByFolderId, descendants);
			descendantsByFolderId.put(id,descendants);
		}
		return descendantsByFolderId;
	}

	private static void collectDescendants(int parentId, HashMap parentIdsByFolderId, ArrayList descendants)
	{
		for(Integer id: (Set<Integer>) parentIdsByFolderId.keySet())
		{
			int currentParentId = (Integer) parentIdsByFolderId.get(id);
			if(currentParentId==parentId && currentParentId!=id && !descendants.contains(id))
			{
				descendants.add(id);
				collectDescendants(id, parentIdsByFolderId, descendants);
			}
		}
	}


	/**
	 * Builds the SUT tree as JSON, applying the given filter expression.
	 */
    public String getSutTree(HttpSession session, String filter, boolean producersAndFolders)
    {
		StringBuffer sb = new StringBuffer();
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getSutTree_API()...");
		String plainTextOperator = "";
		String plainTextValue = "";
		Vector freezeStatusFilters = new Vector();
		Vector coverageFilterNames = new Vector();
		Vector coverageFilterValues = new Vector();
		Vector startDateFilterNames = new Vector();
		Vector startDateFilterValues = new Vector();
		Vector stopDateFilterNames = new Vector();
		Vector stopDateFilterValues = new Vector();
		Vector versionFilterNames = new Vector();
		Vector versionFilterValues = new Vector();
		Vector lastModifiedFilterNames = new Vector();
		Vector lastModifiedFilterValues = new Vector();
		Vector customFieldIdTypeOperatorAndValueDescriptors = new Vector();
		// parse the filter expression one condition at a time
		String keepString = filter.trim();
		while(keepString != null && keepString.length()>0)
		{
			StringBuffer sbFieldName = new StringBuffer();
			StringBuffer sbOperator = new StringBuffer();
			StringBuffer sbValue = new StringBuffer();
			keepString = FilterParser.parseFilterExpression(keepString, sbFieldName, sbOperator, sbValue);
			String fieldName = sbFieldName.toString();
			String fieldOperator = sbOperator.toString();
			String fieldValue = sbValue.toString();
			if(fieldName.equalsIgnoreCase("plain_text")) {
				System.out.println("plain_text: "+fieldOperator+" "+fieldValue);
				plainTextOperator = fieldOperator; plainTextValue = fieldValue;
			} else if(fieldName.equalsIgnoreCase("freeze_status")) {
				System.out.println("freeze_status: "+fieldOperator+" "+fieldValue);
				freezeStatusFilters.addAll(CConversionUtils.delimitedStringToIntegerVector(fieldValue));
			} else if(fieldName.equalsIgnoreCase("coverage")) {
				System.out.println("coverage: "+fieldOperator+" "+fieldValue);
				coverageFilterNames.add(fieldOperator); coverageFilterValues.add(Integer.parseInt(fieldValue));
			} else if(fieldName.equalsIgnoreCase("start_date")) {
				System.out.println("start_date: "+fieldOperator+" "+fieldValue);
				startDateFilterNames.add(fieldOperator); startDateFilterValues.add(fieldValue);
			} else if(fieldName.equalsIgnoreCase("stop_date")) {
				System.out.println("stop_date: "+fieldOperator+" "+fieldValue);
				stopDateFilterNames.add(fieldOperator); stopDateFilterValues.add(fieldValue);
			} else if(fieldName.equalsIgnoreCase("version")) {
				System.out.println("version: "+fieldOperator+" "+fieldValue);
				versionFilterNames.add(fieldOperator); versionFilterValues.add(fieldValue);
			} else if(fieldName.equalsIgnoreCase("last_modified")) {
				System.out.println("last_modified: "+fieldOperator+" "+fieldValue);
				lastModifiedFilterNames.add(fieldOperator); lastModifiedFilterValues.add(fieldValue);
			} else if(fieldName.startsWith("field_")) {
				int fieldId = -1;
				int customFieldType = -1;
				if(fieldName.startsWith("field_string_choice_")) {
					customFieldType=5;
					fieldId=Integer.parseInt(fieldName.substring(20,fieldName.length()));
					System.out.println("field_string_choice: "+fieldId+" "+fieldOperator+" "+fieldValue);
				} else if(fieldName.startsWith("field_string_")) {
					customFieldType=1;
					fieldId=Integer.parseInt(fieldName.substring(13,fieldName.length()));
					System.out.println("field_string: "+fieldId+" "+fieldOperator+" "+fieldValue);
				} else if(fieldName.startsWith("field_integer_")) {
					customFieldType=2;
					fieldId=Integer.parseInt(fieldName.substring(14,fieldName.length()));
					System.out.println("field_integer: "+fieldId+" "+fieldOperator+" "+fieldValue);
				} else if(fieldName.startsWith("field_boolean_")) {
					customFieldType=3;
					fieldId=Integer.parseInt(fieldName.substring(14,fieldName.length()));
					System.out.println("field_boolean: "+fieldId+" "+fieldOperator+" "+fieldValue);
				} else if(fieldName.startsWith("field_html_")) {
					customFieldType=4;
					fieldId=Integer.parseInt(fieldName.substring(11,fieldName.length()));
					System.out.println("field_html: "+fieldId+" "+fieldOperator+" "+fieldValue);
				}
				else
				{
					System.err.println("invalid fieldName: "+fieldName);
					continue;
				}

				customFieldIdTypeOperatorAndValueDescriptors.add(new CCustomFieldIdTypeOperatorAndValueDescriptor(fieldId, (short) customFieldType, fieldOperator, fieldValue));
			}
			else
			{
				System.err.println("invalid fieldName: "+fieldName);
				continue;
			}
		}

		// fetch the rights of current user
		Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
		Vector companyAccessRights = SessionAuthHelper.getCompanyAccess(session);
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] companyAccessRights=" + companyAccessRights);

	    Vector v_userTeams = (Vector) session.getAttribute("filtered_team_ids");
	    if(v_userTeams==null || v_userTeams.isEmpty()) v_userTeams=(Vector)session.getAttribute("team_ids");
	    String userId = (String) session.getAttribute("user_id");
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "v_userTeams = " + v_userTeams);
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "userId = " + userId);

		String defaultFolderQualifier = "ORDER BY folder_id, sut_name, sut_version";

		if(AppContext.loadTreeInMainThread)
		{
			// load companies, folders and SUTs in the main thread
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting sut tree in main thread...");

			String scenario;
			HashMap q_hashMapProducersByCompanyIds = null;
			if(!v_userTeams.contains(10)  && !userId.equals("10"))
			{
				String companiesQuery = "SELECT table_company.company_id, company_name FROM table_company WHERE #company_ids# ORDER BY company_name";
				String clause = CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, companyAccessRights, "company_id", false);
				scenario = companiesQuery.replaceFirst("#company_ids#", clause);
				q_hashMapProducersByCompanyIds = queryMap((short) 1001, scenario);
			}
			else
			{
				scenario = "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name";
				q_hashMapProducersByCompanyIds = queryMap((short) 1001, scenario);
				System.out.println("------->> hashMapCompanies " + q_hashMapProducersByCompanyIds);
			}

			HashMap hashMapRootFoldersByCompanies = null;
			if(!v_userTeams.contains(10) && !userId.equals("10"))
			{
				String rootFolderId = "2";
				String templatera = "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY table_company.company_id, folder_name";
				String q_firstOf = templatera.replaceFirst("#root_folder_id#", rootFolderId);
				String folderIdsClause = CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, folderAccessRights, "folder_id", false);
				scenario = q_firstOf.replaceFirst("#folder_ids#", folderIdsClause);
				hashMapRootFoldersByCompanies = queryMap((short) 1002, scenario);
			}
			else
			{
				String rootId = "2";
				String firstOnly = "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name";
				scenario = firstOnly.replaceFirst("#root_folder_id#", rootId);
				hashMapRootFoldersByCompanies = queryMap((short) 1002, scenario);
			}

			String folderNormSQL = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
			scenario = folderNormSQL;
			HashMap folderTree = queryMap((short) 1003, scenario);

			// build the SQL filter for the SUTs
			StringBuffer sb3FirstFilter = new StringBuffer();
			if(plainTextValue.length() > 0)
			{
				if(plainTextOperator.equalsIgnoreCase("CONTAINS"))
				{
					sb3FirstFilter.append("AND (sut_name LIKE '%"+CTextUtils.escapeStringForDatabase(plainTextValue)+"%' ");
					sb3FirstFilter.append("OR sut_description LIKE '%"+CTextUtils.escapeStringForDatabase(plainTextValue)+"%' ");
					sb3FirstFilter.append("OR introduction LIKE '%"+CTextUtils.escapeStringForDatabase(plainTextValue)+"%' ");
					sb3FirstFilter.append("OR conclusion LIKE '%"+CTextUtils.escapeStringForDatabase(plainTextValue)+"%')\n");
				}
				else
				{
					System.out.println("Error: incompatible operator for plaintext properties: "+plainTextOperator);
				}
			}
			if(freezeStatusFilters.size() > 0)
			{
				FilterParser.appendInClause(sb3FirstFilter, "locked", freezeStatusFilters);
			}
			if(coverageFilterNames.size() > 0 && coverageFilterValues.size() > 0)
			{
				for(int i=0; i<coverageFilterNames.size(); i++) {
					String oper = (String) coverageFilterNames.get(i);
					int value = (Integer) coverageFilterValues.get(i);
					FilterParser.appendIntegerCondition(sb3FirstFilter, "coverage", oper, value);
				}
			}
			if(startDateFilterNames.size() > 0 && startDateFilterValues.size() > 0)
			{
				for(int i=0; i<startDateFilterNames.size(); i++) {
					String oper = (String) startDateFilterNames.get(i);
					String value = (String) startDateFilterValues.get(i);
					FilterParser.appendDateCondition(sb3FirstFilter, "start_date", oper, value);
				}
			}
			if(stopDateFilterNames.size() > 0 && stopDateFilterValues.size() > 0)
			{
				for(int i=0; i<stopDateFilterNames.size(); i++) {
					String oper = (String) stopDateFilterNames.get(i);
					String value = (String) stopDateFilterValues.get(i);
					FilterParser.appendDateCondition(sb3FirstFilter, "stop_date", oper, value);
				}
			}
			if(versionFilterNames.size() > 0 && versionFilterValues.size() > 0)
			{
				for(int i=0; i<versionFilterNames.size(); i++) {
					String oper = (String) versionFilterNames.get(i);
					String value = (String) versionFilterValues.get(i);
					FilterParser.appendStringCondition(sb3FirstFilter, "sut_version", oper, value);
				}
			}
			// custom field conditions, one pass per field type
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				FilterParser.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 1, "sut");
			}
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				FilterParser.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 2, "sut");
			}
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				FilterParser.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 3, "sut");
			}
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				FilterParser.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 4, "sut");
			}
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				FilterParser.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 5, "sut");
			}
			String q4sut = sb3FirstFilter.toString();

			HashMap hashMapSuts2ById = null;

			String folderAndSut = "SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name, sut_version"+
				" FROM table_sut, table_sut_data, table_sut_data_tag, table_folder"+
				" WHERE 1=1 #condition_current_revision_sut#"+
				" AND table_sut.folder_id=table_folder.folder_id"+
				" #sort_clause#";
			scenario = folderAndSut;
			scenario = scenario.replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(""+session.getAttribute("timetag_id")));
			scenario = scenario.replaceFirst("#sort_clause#", defaultFolderQualifier);
			HashMap hashMapSutParentFolderIdsBySutIds = queryMap((short) 1003, scenario);

			// fetch SUT names, versions, coverage and lock state, filtered if a filter is set
			String scenario0 = "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag"+
					" WHERE 1=1 #condition_current_revision_sut# ";
			if(q4sut.trim().length() == 0)
			{
				scenario = scenario0.replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(""+session.getAttribute("timetag_id")));
				hashMapSuts2ById = queryMap((short) 1030, scenario);
			}
			// filter ON
			else
			{
				scenario = "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked \nFROM table_sut, table_sut_data, table_sut_data_tag \nWHERE 1=1 \n#condition_current_revision_sut# \n#filter# ";
				scenario = scenario.replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(""+session.getAttribute("timetag_id")));
				scenario = scenario.replaceFirst("#filter#", q4sut);
				hashMapSuts2ById = queryMap((short) 1030, scenario);
			}

			// SUT to requirement links
			HashMap hm_sutIds_and_prQuavierquerqueHayetlinkintreetable = queryMap((short) 1002,
				("SELECT DISTINCT sut_id, requirement_id FROM table_sut_req, table_sut_req_tag"+
				" WHERE 1=1"+
				" #condition_current_link_sut_req#"+
				" ORDER BY sut_id, requirement_id")
				.replaceAll("#condition_current_link_sut_req#", SqlQueryBuilder.sutReqTagCondition(""+session.getAttribute("timetag_id"))));

			boolean isLastModifiedFilterEnabled = lastModifiedFilterValues.size() > 0 ? true: false;
			HashMap hashMapLastModifiedDatesBySutIds = new HashMap();
			if(isLastModifiedFilterEnabled)
			{
				// the SUT ids come from the SUT query above
				String sutChanges = "SELECT sut_id, MAX(date_submitted) FROM table_sut, table_change"+
						" WHERE table_change.type=11"+
						" AND table_sut.sut_id=table_change.id AND #sut_ids#"+
						" GROUP BY sut_id";
				String sutChanges1 = sutChanges.replaceFirst("#sut_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, new Vector(hashMapSuts2ById.keySet()), "sut_id"));
				hashMapLastModifiedDatesBySutIds = ServiceLocator.getReader().queryIntegerToStringMap(sutChanges1);
			}

			if(isLastModifiedFilterEnabled)
			{
				Iterator it = hashMapSuts2ById.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry pairs = (Map.Entry) it.next();
					boolean isSutToBeFiltered = false;
					if(isLastModifiedFilterEnabled)
					{
						String dateLast = (String) hashMapLastModifiedDatesBySutIds.get(pairs.getKey());
						if(dateLast!=null)
						{
							Calendar c1 = CCalendarUtils.stringToCalendar(dateLast);
							for(int i=0; i<lastModifiedFilterNames.size(); i++) {
								if(((String) lastModifiedFilterNames.get(i)).equalsIgnoreCase("EQUALS"))
								{
									Calendar c2 = CCalendarUtils.stringToCalendar((String) lastModifiedFilterValues.get(i), false);
									if(c1.compareTo(c2) != 0) { it.remove(); isSutToBeFiltered = true; break; }
								}
								else if(((String) lastModifiedFilterNames.get(i)).equalsIgnoreCase("DIFFERS"))
								{
									Calendar c2 = CCalendarUtils.stringToCalendar((String) lastModifiedFilterValues.get(i), false);
									if(c1.compareTo(c2) == 0) { it.remove(); isSutToBeFiltered = true; break; }
								}
								else if(((String) lastModifiedFilterNames.get(i)).equalsIgnoreCase("GREATER"))
								{
									Calendar c2 = CCalendarUtils.stringToCalendar((String) lastModifiedFilterValues.get(i), false);
									if(c1.compareTo(c2) <= 0) { it.remove(); isSutToBeFiltered = true; break; }
								}
								else if(((String) lastModifiedFilterNames.get(i)).equalsIgnoreCase("LOWER"))
								{
									Calendar c2 = CCalendarUtils.stringToCalendar((String) lastModifiedFilterValues.get(i), false);
									if(c1.compareTo(c2) >= 0) { it.remove(); isSutToBeFiltered = true; break; }
								}
								else if(((String) lastModifiedFilterNames.get(i)).equalsIgnoreCase("BETWEEN"))
								{
									String[] dates = ((String) lastModifiedFilterValues.get(i)).split(",");
									Calendar c2 = CCalendarUtils.stringToCalendar(dates[0], false);
									Calendar c3 = CCalendarUtils.stringToCalendar(dates[1], false);
									if(c1.compareTo(c2) <= 0 || c1.compareTo(c3) >= 0) { it.remove(); isSutToBeFiltered = true; break; }
								}
							}
						}
						else
						{
							// no modification date: the SUT cannot match the filter
							it.remove();
							isSutToBeFiltered = true;
						}
					}
				}
			}
			appendCompanyNodes(session, folderAccessRights, q_hashMapProducersByCompanyIds, hashMapRootFoldersByCompanies, folderTree, hashMapSutParentFolderIdsBySutIds, hashMapSuts2ById, hm_sutIds_and_prQuavierquerqueHayetlinkintreetable, sb, v_userTeams, userId);
		}
		return sb.toString();
	}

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
				sbNodes.append("{\"type\":\"cm\",\"id\":"+companyIdNum+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(companyName))+"\",\"childs\":[");
				CIdArrayDescriptor rootF = (CIdArrayDescriptor)allRootFolders.get(o);
				if(rootF != null) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "company: "+companyName);
					boolean comma2 = false;
					for (Iterator i2 = rootF.idArray.iterator(); i2.hasNext();) {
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
								sbNodes.append("{\"type\":\"fl\",\"id\":"+rootFolderIdNum+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFd.name))+"\",\"childs\":[");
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
			for (Iterator iFl = currentFolder.idArray.iterator(); iFl.hasNext();) {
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
					sbNodes.append("{\"type\":\"fl\", \"id\":"+folderIdNum+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(folder.name))+"\",\"childs\":[");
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
				Object[] pc = createNumericRow(tc.coverage);
				if(comma)
					sbNodes.append(",");
				else
					comma = true;
				sbNodes.append(
						"{\"type\":\"su\",\"id\":"+idTest+			// db id of the sut
						",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(tc.name))+		// sut name 
						"\",\"version\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(tc.version))+	// sut version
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
								SqlQueryBuilder.sutReqSpecTestCondition(AppContext.currentTimetagId+"")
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
					TreeNotifier treeManager = ServiceLocator.getTreeManager();
					ServiceLocator.getTreeManager();
					// Every branch asks for the same result key, 1031, and differs only in the SQL
					// text.
					return treeManager.loadMap((short) 1031, sutStatsQueryHistory);
					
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
							SqlQueryBuilder.sutReqTestCondition(AppContext.currentTimetagId+"")
							).replaceAll(
									"#sut_id#", idSut.matches("-?[0-9]+") ? idSut : "0"
									).replaceAll(
											"#filter_ne#", "AND testcase_exec_result<>0"
											);
					if(AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "");
					else
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
					TreeNotifier treeManager = ServiceLocator.getTreeManager();
					ServiceLocator.getTreeManager();
					return treeManager.loadMap((short) 1031, sutStatsQueryHistory);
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
							SqlQueryBuilder.sutReqSpecTestCondition(AppContext.currentTimetagId+"")
							).replaceAll(
									"#sut_id#", idSut.matches("-?[0-9]+") ? idSut : "0"
									).replaceAll(
											"#filter_ne#", "AND testcase_exec_result<>0"
											);
					if(AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "");
					else
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
					TreeNotifier treeManager = ServiceLocator.getTreeManager();
					ServiceLocator.getTreeManager();
					return treeManager.loadMap((short) 1031, sutStatsQueryHistory);
					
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
							SqlQueryBuilder.sutReqTestCondition(AppContext.currentTimetagId+"")
							).replaceAll(
									"#sut_id#", idSut.matches("-?[0-9]+") ? idSut : "0"
									).replaceAll(
											"#filter_ne#", "AND testcase_exec_result<>0"
											);
					if(AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "");
					else
						sutStatsQueryHistory = sutStatsQueryHistory.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
					TreeNotifier treeManager = ServiceLocator.getTreeManager();
					ServiceLocator.getTreeManager();
					return treeManager.loadMap((short) 1031, sutStatsQueryHistory);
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


	/**
	* Computes the coverage of a SUT over all the connectors.
	*
	* @param session
	* @param sut_id
	*
	* @return the coverage descriptor
	*/
	public CSutCoverageDescriptor getSutCoverage(HttpSession session, String sut_id)
	{
		// The trace text names getSutN1N2N3_API, so log searches must use that name rather than
		// getSutCoverage.
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "["+session.getId()+"] calling getSutN1N2N3_API(" + sut_id +  ")...");
		
		// get
		HashMap hashMapA = this.queryMap((short)1030, "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag WHERE table_sut.sut_id=#sut_id# #condition_current_revision_sut# ".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#sut_id#", String.valueOf(Integer.parseInt(sut_id))));

		// init
		HashMap[] hashMapB = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap[] hashMapC = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap[] hashMapD4 = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap[] hashMapE4 = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		String parameters = RequirementHandlers.getRequirementTree(session, "", "false", "smart", null);
		
		HashMap[] hashMapF = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap[] hashMapG = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		
		// for
		for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
		{
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "================================ index="+index+" =======================================");
			
			// init
			hashMapB[index] = this.queryMap((short)1002, "SELECT DISTINCT sut_id, requirement_id FROM table_sut_req, table_sut_req_tag WHERE sut_id=#sut_id# AND conn_index=#conn_index# #condition_current_link_sut_req# ORDER BY requirement_id".replaceAll("#condition_current_link_sut_req#", SqlQueryBuilder.sutReqTagCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#sut_id#", String.valueOf(Integer.parseInt(sut_id))).replaceFirst("#conn_index#", index+""));
			// Each connector's link query is keyed by SUT id, so a SUT with no requirements on
			// this connector yields null here and the connector's later maps stay null.
			CIdArrayDescriptor cSutReqDescriptor = (CIdArrayDescriptor)hashMapB[index].get(Integer.parseInt(sut_id));
			
			// if
			if (cSutReqDescriptor != null)
			{
				// init
				Vector vector = new Vector(cSutReqDescriptor.idArray);
				// vectorReqIds and vector refer to the same Vector, so a change made through one
				// is visible through the other.
				Vector vectorReqIds = vector;
				Vector specIds = null;
				
				// get
				hashMapC[index] = this.jsonToRequirementMap(session, index, parameters, vectorReqIds);
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "hashMapRequirements = " + hashMapC);
				
				
				// if
				if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
				{
					// init
					hashMapD4[index] = this.queryMap((short)1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #requirement_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, vector, "requirement_id", false)).replaceFirst("#conn_index#", index+""));
					// Spec ids are deduplicated with a linear contains check, so a spec linked to
					// several requirements is queried only once; the cost grows quadratically with
					// the number of links.
					specIds = new Vector();
					
					// for
					for (Iterator iterator=hashMapD4[index].values().iterator();iterator.hasNext();)
					{
						// for
						for (Iterator iterator1=((CIdArrayDescriptor) (CDescriptor) iterator.next()).idArray.iterator();iterator1.hasNext();)
						{
							// init
							int i = (Integer) iterator1.next();
							
							// if
							if (!specIds.contains(i))
							{
								specIds.add(i);
							}
						}
					}
					
					// init
					hashMapF[index] = this.queryMap((short)1033, "SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE #specification_ids# #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, specIds, "table_spec.specification_id", false)));
					
					// init
					hashMapE4[index] = this.queryMap((short)1002, "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, specIds, "specification_id", false)));
					// Test ids are deduplicated the same way so a test shared by several
					// specifications appears once in the test query.
					Vector testIds = new Vector();
					
					// for
					for (Iterator iterator=hashMapE4[index].values().iterator();iterator.hasNext();)
					{
						// for
						for (Iterator iterator1=((CIdArrayDescriptor) (CDescriptor) iterator.next()).idArray.iterator();iterator1.hasNext();)
						{
							// init
							int i = (Integer) iterator1.next();
							
							// if
							if (!testIds.contains(i))
							{
								testIds.add(i);
							}
						}
					}
					
					// init
					hashMapG[index] = this.queryMap((short)1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", session.getAttribute("timetag_id")+"").replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, testIds, "tt.test_id", false)));
				}
				else
				{
					// init
					hashMapD4[index] = this.queryMap((short)1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #requirement_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id".replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition(session.getAttribute("timetag_id")+"")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, vector, "requirement_id", false)).replaceFirst("#conn_index#", index+""));
					// Without the specification level, requirements link straight to tests, and
					// hashMapD4 holds requirement-to-test links instead of requirement-to-spec
					// links.
					Vector testIds = new Vector();
					
					// for
					for (Iterator iterator=hashMapD4[index].values().iterator();iterator.hasNext();)
					{
						// for
						for (Iterator iterator1=((CIdArrayDescriptor) (CDescriptor) iterator.next()).idArray.iterator();iterator1.hasNext();)
						{
							// init
							int i = (Integer) iterator1.next();
							
							// if
							if (!testIds.contains(i))
							{
								testIds.add(i);
							}
						}
					}
					
					// init
					hashMapG[index] = this.queryMap((short)1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", session.getAttribute("timetag_id")+"").replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, testIds, "tt.test_id", false)));
				}
			}
		}
		
		// init
		HashMap hashMapC1 = new HashMap();
		HashMap hashMapW2 = new HashMap();
		HashMap hashMapX2 = new HashMap();
		
		HashMap hashMapY3[] = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap hashMapZ3[] = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap hashMapW3[] = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		HashMap hashMapX3[] = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];
		
		HashMap hashMapY4 = new HashMap();
		HashMap hashMapZ4 = new HashMap();
		HashMap hashMapW4 = new HashMap();
		HashMap hashMapX4 = new HashMap();
		HashMap hashMapU4 = new HashMap();
		HashMap hashMapV4 = new HashMap();
		
		// for
		for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
		{
			// if
			if (hashMapG[index]!=null)
			{
				// for
				for (Iterator iterator=hashMapG[index].entrySet().iterator();iterator.hasNext();)
				{
					// init
					Map.Entry entry = (Map.Entry)iterator.next();
					
					// if
					if (!hashMapC1.containsKey(entry.getKey()))
					{
						// init
						TestDetails testDetails = (TestDetails)entry.getValue();
						
						// if
						if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled())
						{
							// Per-test score is the mean of status percent and normalized
							// executability; for example 100 and 50 give 75. A test already scored
							// for an earlier connector keeps its first value.
							hashMapC1.put(entry.getKey(), Math.round((TestStatusUtils.getCoveragePercent(testDetails.status)+TestStatusUtils.normalizeStatus(testDetails.executability))/2));
						}
						else
						{
							// With status and executability coverage off, every linked test counts
							// as fully covered.
							hashMapC1.put(entry.getKey(), 100);
						}
					}
				}
			}
		}
		
		
		// trace
		this.traceCoverageMap("hashMapC1", hashMapC1);
		
		
		// if
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
		{
			// for
			for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
			{
				// if
				if (hashMapF[index]!=null)
				{
					// for
					for (Iterator iterator=hashMapF[index].entrySet().iterator();iterator.hasNext();)
					{
						// init
						Map.Entry entry = (Map.Entry)iterator.next();
						
						// if
						if (!hashMapW2.containsKey(entry.getKey())&&!hashMapX2.containsKey(entry.getKey()))
						{
							// init
							SpecificationData specificationData = (SpecificationData)entry.getValue();
							// A specification with no linked tests is skipped and gets no W2/X2
							// entry, so later lookups for it return null and are swallowed by the
							// try blocks.
							CDescriptor cSpecTestDescriptor = (CDescriptor)hashMapE4[index].get(entry.getKey());
							
							// if
							if (cSpecTestDescriptor==null)
							{
								continue;
							}
							
							// init
							ArrayList idArray = ((CIdArrayDescriptor) cSpecTestDescriptor).idArray;
							
							int iw2 = 0;
							double dx2 = 0.0;
							
							// for
							for (Iterator iterator1=idArray.iterator();iterator1.hasNext();)
							{
								// init
								final Integer test_id = (Integer)iterator1.next();
								TestDetails testDetails;
								
								
								// if
								if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled())
								{
									// init
									testDetails = (TestDetails)hashMapG[index].get(test_id);
									
									// if
									if (testDetails!=null)
									{
										iw2+=TestStatusUtils.nextLevel(testDetails.priority);
										// X2 is a weighted sum, not a percentage; dividing by W2
										// gives the average. For example coverage 100, weights 2
										// and 1, and test scores 100 and 50 give X2 = 200 + 50 =
										// 250 and W2 = 3, about 83 percent.
										dx2 += (1.0*specificationData.coverage*TestStatusUtils.nextLevel(testDetails.priority)*(Integer)hashMapC1.get(test_id)/100.0);
									}
								}
								else
								{
									// In this branch the weight comes from the specification's own
									// priority, so every linked test adds the same weight and full
									// specification coverage.
									iw2+=ReportStatusPriority.getPriorityCoverageWeight(specificationData.priority);
									dx2 += (1.0*specificationData.coverage*ReportStatusPriority.getPriorityCoverageWeight(specificationData.priority));
								}
							}
							
							// put
							hashMapW2.put(entry.getKey(), iw2);
							// W2 and X2 are keyed only by spec id, so a spec seen under an earlier
							// connector is not recomputed for a later one.
							hashMapX2.put(entry.getKey(), dx2);
						}
					}
				}
			}

			
			// trace
			this.traceCoverageMap("hashMapW2", hashMapW2);
			this.traceCoverageValues("hashMapX2", hashMapX2);

			

			// for
			for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
			{
				// init
				hashMapY3[index] = new HashMap();
				hashMapZ3[index] = new HashMap();
				
				// if
				if (hashMapC[index]!=null)
				{
					// for
					for (Iterator iterator=hashMapC[index].entrySet().iterator();iterator.hasNext();)
					{
						// init
						Map.Entry entry = (Map.Entry)iterator.next();
						
						// init
						RequirementData requirementData = (RequirementData)entry.getValue();
						
						// if
						if (requirementData==null)
						{
							continue;
						}
						
						// Under the specification level, D4 maps requirement to spec ids, so the
						// ids iterated below are spec ids.
						CDescriptor cReqSpecDescriptor = (CDescriptor)hashMapD4[index].get(entry.getKey());
						
						// if
						if (cReqSpecDescriptor==null)
						{
							continue;
						}
						
						// init
						final ArrayList idArray = ((CIdArrayDescriptor) cReqSpecDescriptor).idArray;
						int iy3 = 0;
						double dz3 = 0.0;
						
						// for
						for (Iterator iterator1=idArray.iterator();iterator1.hasNext();)
						{
							// init
							final Integer specification_id = (Integer)iterator1.next();
							SpecificationData specificationData;
							
							
							// if
							if (AppSettings.applicationConfigBackup.isCoverageSpecificationStatusEnabled())
							{
								// init
								specificationData = (SpecificationData)hashMapF[index].get(specification_id);
								
								// if
								if (specificationData!=null)
								{
									iy3+=ReportStatusPriority.getPriorityCoverageWeight(specificationData.priority);
									// The division by 100 is integer division only if all factors
									// are integers; the leading 1.0 forces double arithmetic so
									// fractional results survive.
									dz3+=(1.0*requirementData.coverage*ReportStatusPriority.getPriorityCoverageWeight(specificationData.priority)*ReportStatusPriority.getStatusCoveragePercent(specificationData.status)/100);
								}
							}
							else
							{
								iy3+=RequirementUtils.getPriorityCoverageWeight(requirementData.priority);
								// With spec status off, each linked spec adds the requirement's
								// own priority weight, so Z3/Y3 reduces to the requirement
								// coverage scaled by 1/100.
								dz3+=(1.0*requirementData.coverage*RequirementUtils.getPriorityCoverageWeight(requirementData.priority)/100);
							}
						}
						
						// put
						hashMapY3[index].put(entry.getKey(), iy3);
						hashMapZ3[index].put(entry.getKey(), dz3);
					}
				}
				
				
				// trace
				this.traceCoverageMap("hashMapY3["+index+"]", hashMapY3[index]);
				// Y3 and Z3 must be filled before the next loop, which divides Z3 by Y3 for each
				// requirement.
				this.traceCoverageValues("hashMapZ3["+index+"]", hashMapZ3[index]);
			}


			// for
			for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
			{
				// init
				hashMapW3[index] = new HashMap();
				hashMapX3[index] = new HashMap();
				
				// if
				if (hashMapC[index]!=null)
				{
					// for
					for (Iterator iterator=hashMapC[index].entrySet().iterator();iterator.hasNext();)
					{
						// init
						Map.Entry entry = (Map.Entry)iterator.next();
						final RequirementData requirementData = (RequirementData)entry.getValue();
						
						// if
						if (requirementData==null)
						{
							continue;
						}
						
						final int requirement_id = (Integer)entry.getKey();
						CDescriptor cReqSpecDescriptor = (CDescriptor)hashMapD4[index].get(requirement_id);
						
						// if
						if (cReqSpecDescriptor==null)
						{
							continue;
						}
						
						// init
						final ArrayList idArray = ((CIdArrayDescriptor) cReqSpecDescriptor).idArray;
						int iw3 = 0;
						double dx3 = 0.0;
						
						// for
						for (Iterator iterator1=idArray.iterator();iterator1.hasNext();)
						{
							// init
							final Integer specification_id = (Integer)iterator1.next();
							
							// Missing W2/X2 entries or Y3/Z3 entries cause a NullPointerException
							// on unboxing; the catch skips that spec's contribution. An integer
							// division by zero cannot happen here because the result is double; a
							// zero Y3 gives NaN or infinity instead.
							try
							{
								iw3+=(Integer)hashMapW2.get(specification_id);
								dx3+=(1.0*((Double)hashMapZ3[index].get(requirement_id)/(Integer)hashMapY3[index].get(requirement_id))*(Double)hashMapX2.get(specification_id)/100);
							}
							catch (Exception exception)
							{
							}
						}
						
						// put
						hashMapW3[index].put(entry.getKey(), iw3);
						hashMapX3[index].put(entry.getKey(), dx3);
					}
				}
				
				
				// trace
				this.traceCoverageMap("hashMapW3["+index+"]", hashMapW3[index]);
				this.traceCoverageValues("hashMapX3["+index+"]", hashMapX3[index]);
			}
		}
		
		// else
		else
		{
			// for
			for (int index=0;index<AppSettings.requirementConfigBackup.nbConnectors;index++)
			{
				// init
				hashMapW3[index] = new HashMap();
				hashMapX3[index] = new HashMap();
				
				// if
				if (hashMapC[index]!=null)
				{
					// for
					for (Iterator iterator=hashMapC[index].entrySet().iterator();iterator.hasNext();)
					{
						// init
						Map.Entry entry = (Map.Entry)iterator.next();
						final RequirementData requirementData = (RequirementData)entry.getValue();
						
						// if
						if (requirementData==null)
						{
							continue;
						}
						
						final int requirement_id = (Integer)entry.getKey();
						// Here D4 holds requirement-to-test links, because the specification
						// branch did not run.
						CDescriptor  cReqTestDescriptor = (CDescriptor)hashMapD4[index].get(requirement_id);
						
						// if
						if (cReqTestDescriptor==null)
						{
							continue;
						}
						
						// init
						final ArrayList idArray = ((CIdArrayDescriptor) cReqTestDescriptor).idArray;
						int iw3 = 0;
						double dx3 = 0.0;
						
						// for
						for (Iterator iterator1=idArray.iterator();iterator1.hasNext();)
						{
							// init
							final Integer test_id = (Integer)iterator1.next();
							TestDetails testDetails;
							
							// if
							if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled())
							{
								// init
								testDetails = (TestDetails)hashMapG[index].get(test_id);
								
								// if
								if (testDetails!=null)
								{
									iw3+=TestStatusUtils.nextLevel(testDetails.priority);
									// Same weighting as the spec-level test sum, but scaled by the
									// requirement's coverage instead of the specification's.
									dx3+=(1.0*requirementData.coverage*TestStatusUtils.nextLevel(testDetails.priority)*(Integer)hashMapC1.get(test_id)/100.0);
								}
							}
							else
							{
								iw3+=RequirementUtils.getPriorityCoverageWeight(requirementData.priority);
								dx3+=(1.0*requirementData.coverage*RequirementUtils.getPriorityCoverageWeight(requirementData.priority)/100);
							}
						}
						
						// put
						hashMapW3[index].put(entry.getKey(), iw3);
						hashMapX3[index].put(entry.getKey(), dx3);
					}
				}
				
				
				// trace
				this.traceCoverageMap("hashMapW3["+index+"]", hashMapW3[index]);
				this.traceCoverageValues("hashMapX3["+index+"]", hashMapX3[index]);
			}
		}

		
		// for
		for (Iterator iterator=hashMapA.entrySet().iterator();iterator.hasNext();)
		{
			// init
			Map.Entry entry = (Map.Entry)iterator.next();
			
			// init
			SutRecord sutDetails = (SutRecord)entry.getValue();
			
			// if
			if (sutDetails==null)
			{
				continue;
			}
			
			int iy4 = 0;
			double dz4 = 0.0;
			
			// for
			for (int connectorIndex=0;connectorIndex<AppSettings.requirementConfigBackup.nbConnectors;connectorIndex++)
			{
				// Indexes hashMapB for every connector. A connector whose earlier query returned
				// no row has a map without this key, which leads to continue.
				CDescriptor cSutReqDescriptor = (CDescriptor)hashMapB[connectorIndex].get(entry.getKey());
				
				// if
				if (cSutReqDescriptor==null)
				{
					continue;
				}
				
				final ArrayList reqIdArray = ((CIdArrayDescriptor) cSutReqDescriptor).idArray;
				
				// if
				if (AppSettings.applicationConfigBackup.isCoverageRequirementStatusEnabled())
				{
					// for
					for (Iterator iterator1=reqIdArray.iterator();iterator1.hasNext();)
					{
						// init
						final Integer requirement_id = (Integer)iterator1.next();
						RequirementData requirementData = (RequirementData)hashMapC[connectorIndex].get(requirement_id);
						
						// if
						if (requirementData!=null)
						{
							iy4+=RequirementUtils.getPriorityCoverageWeight(requirementData.priority);
							// Each requirement contributes its priority weight times its status
							// percent, scaled by the SUT coverage; Z4/Y4 is therefore a weighted
							// mean.
							dz4+=(1.0*sutDetails.coverage*RequirementUtils.getPriorityCoverageWeight(requirementData.priority)*RequirementUtils.getStatusCoveragePercent(requirementData.status)/100);
						}
					}
				}
				else
				{
					// With requirement status off, the SUT estimate is just its own coverage with
					// weight 1, and the break ignores all other connectors.
					iy4 = 1;
					dz4 = sutDetails.coverage;
					break;
				}
			}
			
			// put
			hashMapY4.put(entry.getKey(), iy4);
			hashMapZ4.put(entry.getKey(), dz4);
		}
		
		
		// trace
		this.traceCoverageMap("hashMapY4", hashMapY4);
		this.traceCoverageValues("hashMapZ4", hashMapZ4);
		
		// if
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
		{
			// for
			for (Iterator iterator=hashMapA.entrySet().iterator();iterator.hasNext();)
			{
				// init
				final Map.Entry entry = (Map.Entry)iterator.next();
				int iw4 = 0;
				double dx4 = 0.0;
				
				// for
				for (int k=0;k<AppSettings.requirementConfigBackup.nbConnectors;k++)
				{
					CDescriptor cSutReqDescriptor = (CDescriptor)hashMapB[k].get(entry.getKey());
					
					// if
					if (cSutReqDescriptor==null)
					{
						continue;
					}
					
					final ArrayList reqIdArray = ((CIdArrayDescriptor) cSutReqDescriptor).idArray;
					
					// for
					for (Iterator iterator1=reqIdArray.iterator();iterator1.hasNext();)
					{
						// init
						final Integer requirement_id = (Integer)iterator1.next();
						
						try
						{
							iw4+=(Integer) hashMapY3[k].get(requirement_id);
							// Uses Z4/Y4 as the SUT's average, so hashMapY4 must be filled first.
							// A missing entry, for a requirement without specs, makes the unboxing
							// throw and the requirement is skipped.
							dx4 += (1.0*((Double)hashMapZ4.get(entry.getKey())/(Integer)hashMapY4.get(entry.getKey()))*(Double)hashMapZ3[k].get(requirement_id)/100);
						}
						catch (Exception e)
						{
						}
					}
				}
				
				// put
				hashMapW4.put(entry.getKey(), iw4);
				hashMapX4.put(entry.getKey(), dx4);
			}


			// trace
			this.traceCoverageMap("hashMapW4", hashMapW4);
			this.traceCoverageValues("hashMapX4", hashMapX4);
			
		}

		
		// for
		for (Iterator iterator=hashMapA.entrySet().iterator();iterator.hasNext();)
		{
			int iu4 = 0;
			double dv4 = 0.0;
			
			final Map.Entry entry = (Map.Entry)iterator.next();
			
			// for
			for (int k=0;k<AppSettings.requirementConfigBackup.nbConnectors;k++)
			{
				CDescriptor cSutReqDescriptor = (CDescriptor)hashMapB[k].get(entry.getKey());
				
				// if
				if (cSutReqDescriptor==null)
				{
					continue;
				}
				
				final ArrayList reqIdArray = ((CIdArrayDescriptor) cSutReqDescriptor).idArray;
				
				// for
				for (Iterator iterator1=reqIdArray.iterator();iterator1.hasNext();)
				{
					// init
					final Integer requirement_id = (Integer)iterator1.next();
					
					try
					{
						// The U4 weight is added before the X/W division, so if that division
						// throws, the weight is still counted and the average is pulled down.
						iu4+=(Integer)hashMapW3[k].get(requirement_id);
						
						// if
						if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
						{
							// Under the specification level, the requirement's test coverage is
							// scaled by the SUT's spec-level average X4/W4.
							dv4 += ((Double)hashMapX4.get(entry.getKey())/(Integer)hashMapW4.get(entry.getKey())*(Double)hashMapX3[k].get(requirement_id)/100);
						}
						else
						{
							dv4 += (1.0*((Double)hashMapZ4.get(entry.getKey())/(Integer)hashMapY4.get(entry.getKey()))*(Double)hashMapX3[k].get(requirement_id)/100);
						}
					}
					catch (Exception exception)
					{
					}
				}
			}
			
			// put
			hashMapU4.put(entry.getKey(), iu4);
			hashMapV4.put(entry.getKey(), dv4);
		}

		// trace
		this.traceCoverageMap("hashMapU4", hashMapU4);
		this.traceCoverageValues("hashMapV4", hashMapV4);
		
		
		int sutId = Integer.parseInt(sut_id);
		double coverage = 0;
		double specCoverage = 0;
		double reqCoverage = 0;
		
		
		try
		{
			// A zero Y4 makes this division NaN or infinity rather than throwing, because it is
			// done in double; NaN is reset to 0 below, infinity is not.
			coverage = (Double)hashMapZ4.get(sutId)/(Integer)hashMapY4.get(sutId);
		}
		catch (Exception exception)
		{
			// ignore
		}
		
		
		// if
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
		{
			try
			{
				specCoverage = (Double)hashMapX4.get(sutId)/(Integer)hashMapW4.get(sutId);
			}
			catch (Exception exception)
			{
				// ignore
			}
			try
			{
				// reqCoverage is only computed under the specification level; otherwise it stays
				// 0, and the test-level result is reported as specCoverage instead.
				reqCoverage = ((Double)hashMapV4.get(sutId)/(Integer)hashMapU4.get(sutId));
			}
			catch (Exception exception)
			{
			}
		}
		else
		{
			try
			{
				specCoverage = ((Double)hashMapV4.get(sutId)/(Integer)hashMapU4.get(sutId));
			} 
			catch (Exception exception)
			{
				// ignore
			}
		}
		
		// if
		if (Double.isNaN(coverage))
		{
			coverage = 0;
		}
		
		// if
		if (Double.isNaN(specCoverage))
		{
			specCoverage = 0;
		}
		
		// if
		if (Double.isNaN(reqCoverage))
		{
			reqCoverage = 0;
		}
		
		
		// The three values are weighted averages in the same percent scale as the stored coverage
		// fields.
		return new CSutCoverageDescriptor(coverage, specCoverage, reqCoverage);
	}

	public CRequirementCoverageDescriptor getRequirementCoverage(HttpSession session, int conn_index, String apiParameter_requirementId) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getRequirementN1N2_API(" + apiParameter_requirementId + ")...");

		Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
		Vector companyAccessRights = SessionAuthHelper.getCompanyAccess(session);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] companyAccessRights=" + companyAccessRights);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting req tree in main thread...");

		Vector nocat_revision_req_link = new Vector();
		nocat_revision_req_link.add(Integer.parseInt(apiParameter_requirementId));

		String treeJSONObject = RequirementHandlers.getRequirementTree(session, "", "false", "smart", null);

        // hashMapR holds the requirement data keyed by requirement id. A null value is skipped in
        // the loops below.
        HashMap hashMapR = jsonToRequirementMap(session, conn_index, treeJSONObject, nocat_revision_req_link);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "hashMapRequirements = " + hashMapR);

        HashMap hashMapS;
		// The IN clause is built once and reused by the requirement-to-spec and
		// requirement-to-test queries.
		String requirementIds = CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, nocat_revision_req_link, "requirement_id", false);
		String query_incremental = "";
		HashMap hashMapT;
		Iterator hashMapTIterator;

		// per requirement: weight sums (Y3, W3) and weighted coverage sums (Z3, X3)
		HashMap hashMapY3 = new HashMap();
		HashMap hashMapZ3 = new HashMap();
		HashMap hashMapW3 = new HashMap();
		HashMap hashMapX3 = new HashMap();

		// Two models: with specifications enabled, requirements reach tests through
		// specifications. Otherwise requirements link to tests directly. The two result values are
		// computed differently in each branch.
		if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {

			query_incremental = "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #requirement_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id";

			// replaceAll reads its replacement as a regex replacement, so a '$' or '\' in the tag
			// condition text would be interpreted rather than inserted as is.
			query_incremental = query_incremental.replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("" + session.getAttribute("timetag_id")));

			query_incremental = query_incremental.replaceFirst("#requirement_ids#", requirementIds);

			query_incremental = query_incremental.replaceFirst("#conn_index#", "" + conn_index);

			Vector specificationsVector = new Vector();
            HashMap hashMapSFromSpecification = queryMap((short) 1002, query_incremental);

			// This collects the distinct spec ids across all requirements. Vector.contains keeps
			// insertion order but costs linear time per id.
			Iterator specificationKeySetIterator = hashMapSFromSpecification.values().iterator();

			while (specificationKeySetIterator.hasNext()) {

				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) specificationKeySetIterator.next();

				for (Integer specification_id : (ArrayList<Integer>) arrayDescriptor.idArray) {
					if (specificationsVector.contains(specification_id) == false) {
						specificationsVector.add(specification_id);
					}
				}
			}

			// Without any linked specification there is nothing to weight, so both figures are 0.
			// This also keeps an empty IN clause out of the later queries.
			if (specificationsVector.size() == 0) {
				return new CRequirementCoverageDescriptor(0.0, 0.0);
			}

			HashMap hashMapSFromSpecification_Test_Data;
			query_incremental = "SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE #specification_ids# #condition_current_revision_spec#";

			query_incremental = query_incremental.replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("" + session.getAttribute("timetag_id")));

			query_incremental = query_incremental.replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationsVector, "table_spec.specification_id", false));

            hashMapSFromSpecification_Test_Data = queryMap((short) 1033, query_incremental);

			/**
			 * specification id, test id
			 */
			query_incremental = "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id";

			query_incremental = query_incremental.replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("" + session.getAttribute("timetag_id")));

			query_incremental = query_incremental.replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationsVector, "specification_id", false));

            hashMapS = queryMap((short) 1002, query_incremental);

			Iterator hashMapSIterator = null;

			Vector testVector = new Vector();
			// The distinct test ids linked to any of the collected specs are gathered here and
			// used for the test-data query.
			hashMapSIterator = hashMapS.values().iterator();

			while (hashMapSIterator.hasNext()) {

				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapSIterator.next();

				for (Integer test_id : (ArrayList<Integer>) arrayDescriptor.idArray) {
					if (testVector.contains(test_id) == false) {
						testVector.add(test_id);
					}
				}
			}

            HashMap hashMapT_1071 = queryMap((short) 1071,
            "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#"
							.replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id"))
							.replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(
									AppContext.activeTabIndex, testVector, "tt.test_id", false)));

			HashMap hashMapSP = new HashMap();
			HashMap hashMapSQ = new HashMap();
			HashMap hashMapSQFW = new HashMap();

			// per test: average of executability and status percentages (or 100 when disabled)
			Set hashMapT11Set = hashMapT_1071.entrySet();
			Iterator hashMapT11SetIterator = hashMapT11Set.iterator();
			while (hashMapT11SetIterator.hasNext()) {
				Map.Entry hashMapT11Entry = (Map.Entry) hashMapT11SetIterator.next();
				TestDetails testValues = (TestDetails) hashMapT11Entry.getValue();
				if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
					hashMapSP.put(hashMapT11Entry.getKey(), 100);
				} else {
					int test_r_executability_cp = TestStatusUtils.getCoveragePercent(testValues.executability);
					int test_r_status_npc = TestStatusUtils.normalizeStatus(testValues.status);
					// The two percentages are added and halved in integer arithmetic, so the
					// result is already truncated before Math.round. For example, 75 and 50 give
					// 62, not 63.
					hashMapSP.put(hashMapT11Entry.getKey(), Math.round((test_r_executability_cp + test_r_status_npc) / 2));

				}
			}

			traceCoverageMap("hashMapC1", hashMapSP);

			Iterator hashMapSKeySetIterator = hashMapSFromSpecification_Test_Data.entrySet().iterator();

			while (hashMapSKeySetIterator.hasNext()) {

				Map.Entry aEntry = (Map.Entry) hashMapSKeySetIterator.next();
				SpecificationData specificationStatValues = (SpecificationData) aEntry.getValue();

				// A spec with no linked tests gets no entry in hashMapSQ or hashMapSQFW, which
				// later makes the division at the requirement level throw and skip that spec.
				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapS.get(aEntry.getKey());

				if (arrayDescriptor == null) {
					continue;
				}

				ArrayList testKeySet = arrayDescriptor.idArray;

				int sum = 0;
				double wsum = 0;
				for (Integer x : (ArrayList<Integer>) testKeySet) {
					if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
						sum += ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
						// With test status disabled, each linked test counts with the spec's own
						// priority weight and coverage, so the test's data is never read. This sum
						// is not divided by 100, unlike the requirement-level sums.
						wsum += (double) specificationStatValues.coverage
								* ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
						continue;
					}
					TestDetails testValues = (TestDetails) hashMapT_1071.get(x);
					if (testValues != null) {
						sum += TestStatusUtils.nextLevel(testValues.priority);
						// Coverage times test weight times the test's percent from hashMapSP,
						// divided by 100. For example, coverage 80, weight 2 and percent 50 give
						// 80. A test missing from hashMapT_1071 adds neither weight nor coverage.
						wsum += (double) specificationStatValues.coverage * TestStatusUtils.nextLevel(testValues.priority)
								* (Integer) hashMapSP.get(x) / 100.0;
					}
				}

				hashMapSQ.put(aEntry.getKey(), sum);
				hashMapSQFW.put(aEntry.getKey(), wsum);
			}
            traceCoverageMap("hashMapW2", hashMapSQ);
			traceCoverageValues("hashMapX2", hashMapSQFW);

			Iterator TIterator_0038 = hashMapR.entrySet().iterator();
			while (TIterator_0038.hasNext()) {

				Map.Entry aEntry = (Map.Entry) TIterator_0038.next();
                RequirementData requirementStatValues = (RequirementData) aEntry.getValue();

				if (requirementStatValues == null) {
					continue;
				}

				Integer aKey = (Integer) aEntry.getKey();

				// A requirement with no specification link is left out of Y3 and Z3, so its
				// figures fall back to 0 at the end.
				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapSFromSpecification.get(aKey);
				if (arrayDescriptor == null) {
					continue;
				}

				ArrayList specificationKeySet = arrayDescriptor.idArray;

				int sum = 0;
				double wsum = 0;
				for (Integer k : (ArrayList<Integer>) specificationKeySet) {
					if (!AppContext.applicationConfigBackup.isCoverageSpecificationStatusEnabled()) {
						sum += RequirementUtils.getPriorityCoverageWeight(requirementStatValues.priority);
						// Here the value is divided by 100, so Z3 / Y3 works out to coverage / 100
						// when spec status is ignored. For example, coverage 80 gives 0.8, which
						// scales the spec totals at the next step.
						wsum += (double) requirementStatValues.coverage * RequirementUtils.getPriorityCoverageWeight(requirementStatValues.priority) / 100.0;
						continue;
					}
					SpecificationData specificationStatValues = (SpecificationData) hashMapSFromSpecification_Test_Data.get(k);
					if (specificationStatValues != null) {
						sum += ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
						// The spec's status percent scales the requirement's coverage, so a spec
						// whose status percent is 0 adds weight to Y3 but no coverage to Z3.
						wsum += (double) requirementStatValues.coverage
								* ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority)
								* ReportStatusPriority.getStatusCoveragePercent(specificationStatValues.status) / 100.0;
					}
				}

				hashMapY3.put(aKey, sum);
				hashMapZ3.put(aKey, wsum);
			}

            traceCoverageMap("hashMapY3", hashMapY3);
			traceCoverageValues("hashMapZ3", hashMapZ3);

			// combine each requirement's own coverage ratio with its specifications' coverage
			Iterator r_iterator_again = hashMapR.entrySet().iterator();
			while (r_iterator_again.hasNext()) {

				Map.Entry aEntry = (Map.Entry) r_iterator_again.next();

				RequirementData requirementStatValues = (RequirementData) aEntry.getValue();

				if (requirementStatValues == null) {
					continue;
				}

				Integer aKey = (Integer) aEntry.getKey();

				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapSFromSpecification.get(aKey);
				if (arrayDescriptor == null) {
					continue;
				}

				ArrayList specificationKeySet = arrayDescriptor.idArray;

				int totalh6 = 0;
				double totalh7 = 0;
				for (Integer k : (ArrayList<Integer>) specificationKeySet) {
					try {
						totalh6 += (Integer) hashMapSQ.get(k);
						// Each term scales the spec's weighted test coverage by the requirement's
						// average coverage (Z3 / Y3), so Y3 and Z3 for the requirement must be
						// filled before this loop. A missing map entry or a null unboxing throws,
						// and the empty catch then skips only that spec's term, so W3 can include
						// a spec's weight while X3 leaves out its coverage.
						totalh7 += (Double) hashMapZ3.get(aKey) / (Integer) hashMapY3.get(aKey)
								* (Double) hashMapSQFW.get(k) / 100.0;
					} catch (Exception ex) {
					}
				}

				hashMapW3.put(aKey, totalh6);
				hashMapX3.put(aKey, totalh7);
			}
			traceCoverageMap("hashMapW3", hashMapW3);
			traceCoverageValues("hashMapX3", hashMapX3);

		} else {

			/**
			 * Query: 1 k=req, v=tcs
			 */
			query_incremental = "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #requirement_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id";

			query_incremental = query_incremental.replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("" + session.getAttribute("timetag_id")));

			query_incremental = query_incremental.replaceFirst("#requirement_ids#", requirementIds);

			query_incremental = query_incremental.replaceFirst("#conn_index#", "" + conn_index);

            hashMapT = queryMap((short) 1002, query_incremental);

			hashMapTIterator = null;

			Vector testVector = new Vector();
			hashMapTIterator = hashMapT.values().iterator();

			while (hashMapTIterator.hasNext()) {

				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapTIterator.next();

				for (Integer test_id : (ArrayList<Integer>) arrayDescriptor.idArray) {
					if (testVector.contains(test_id) == false) {
						testVector.add(test_id);
					}
				}
			}

			// With no linked tests the result is 0, and this avoids building a test query with an
			// empty id list.
			if (testVector.size() == 0) {
				return new CRequirementCoverageDescriptor(0.0, 0.0);
			}

			HashMap hashMapT_1071 = queryMap((short) 1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id")).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testVector, "tt.test_id", false)));

			HashMap hashMapSP = new HashMap();

			Set hashMapT11Set = hashMapT_1071.entrySet();
			Iterator hashMapT11SetIterator = hashMapT11Set.iterator();
			while (hashMapT11SetIterator.hasNext()) {
				Map.Entry hashMapT11Entry = (Map.Entry) hashMapT11SetIterator.next();
				TestDetails w = (TestDetails) hashMapT11Entry.getValue();
				if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
					hashMapSP.put(hashMapT11Entry.getKey(), 100);
				} else {
					int test_r_executability_cp = TestStatusUtils.getCoveragePercent(w.executability);
					int test_r_status_npc = TestStatusUtils.normalizeStatus(w.status);
					hashMapSP.put(hashMapT11Entry.getKey(), Math.round((test_r_executability_cp + test_r_status_npc) / 2));

				}
			}

			traceCoverageMap("hashMapC1", hashMapSP);

			Iterator requirementKeySetIterator = hashMapR.entrySet().iterator();

			while (requirementKeySetIterator.hasNext()) {

				Map.Entry aEntry = (Map.Entry) requirementKeySetIterator.next();
				RequirementData requirementStatValues = (RequirementData) aEntry.getValue();

				Integer aKey = (Integer) aEntry.getKey();

				if (requirementStatValues == null) {
					continue;
				}

				// A requirement without linked tests gets no W3 or X3 entry, and the final
				// division throws and yields 0.
				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapT.get((Integer) aEntry.getKey());
				if (arrayDescriptor == null) {
					continue;
				}

				ArrayList testKeySet = arrayDescriptor.idArray;

				int sum = 0;
				double wsum = 0;
				for (Integer k : (ArrayList<Integer>) testKeySet) {
					if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
						// With test status disabled, the requirement's own priority weight and
						// coverage are counted once per linked test, so the ratio reduces to
						// coverage / 100.
						sum += RequirementUtils.getPriorityCoverageWeight(requirementStatValues.priority);
						wsum += (double) requirementStatValues.coverage * RequirementUtils.getPriorityCoverageWeight(requirementStatValues.priority) / 100.0;
						continue;
					}
					TestDetails w = (TestDetails) hashMapT_1071.get(k);
					if (w != null) {
						sum += TestStatusUtils.nextLevel(w.priority);
						wsum += (double) requirementStatValues.coverage * TestStatusUtils.nextLevel(w.priority)
								* (Integer) hashMapSP.get(k) / 100.0;
					}
				}

				hashMapW3.put(aKey, sum);
				hashMapX3.put(aKey, wsum);
			}

			traceCoverageMap("hashMapW3", hashMapW3);
			traceCoverageValues("hashMapX3", hashMapX3);

		}

		// This throws NumberFormatException on a non-numeric id, as the parse at the top of the
		// method already does.
		Integer requirementId = Integer.parseInt(apiParameter_requirementId);
		double hmx = 0;
		double hmy = 0;

		if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {

			try {
				// Division of a boxed Double by an Integer gives floating point, so Y3 = 0 with Z3
				// = 0 gives NaN, which is reset to 0 below. A missing key throws
				// NullPointerException, which is swallowed and leaves hmx at 0.
				hmx = (Double) hashMapZ3.get(requirementId) / (Integer) hashMapY3.get(requirementId);
			} catch (Exception ex) {
			}

			try {
				// Second figure: the specification-weighted test coverage for the requirement, X3
				// / W3. It is only computed when specifications are in the lifecycle, and
				// otherwise hmy stays 0.
				hmy = (Double) hashMapX3.get(requirementId) / (Integer) hashMapW3.get(requirementId);
			} catch (Exception ex) {
			}

		} else {

			try {
				// Without specifications there is one figure, test-weighted coverage X3 / W3. For
				// example, two tests of weight 3 with coverage 80 and test percentages 100 and 50
				// give X3 = 240 + 120 = 360, W3 = 6 and hmx = 60.
				hmx = (Double) hashMapX3.get(requirementId) / (Integer) hashMapW3.get(requirementId);
			} catch (Exception ex) {
			}
		}

		// NaN comes from 0.0 / 0, when a requirement has links but every weight is zero. Only NaN
		// is cleared here, so a nonzero sum over a zero weight would still give Infinity.
		if (Double.isNaN(hmx)) {
			hmx = 0;
		}
		if (Double.isNaN(hmy)) {
			hmy = 0;
		}

		CRequirementCoverageDescriptor descriptor = new CRequirementCoverageDescriptor(hmx, hmy);

		return descriptor;

	}

	public CSpecificationCoverageDescriptor getSpecificationCoverage(HttpSession session,

	String specificationId) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getSpecificationN1_API()...");

		Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
		Vector companyAccessRights = SessionAuthHelper.getCompanyAccess(session);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] companyAccessRights=" + companyAccessRights);

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting spec tree in main thread...");

		Vector nocat_revision_req_link = new Vector();
		nocat_revision_req_link.add(Integer.parseInt(specificationId));

        HashMap hashMapUSagainMapS_Short = queryMap((short) 1033,
        		"SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE #specification_ids# #condition_current_revision_spec#"
        				.replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("" + session.getAttribute("timetag_id")))
        				.replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(
        						AppContext.activeTabIndex, nocat_revision_req_link, "table_spec.specification_id", false)));

		Vector testVector = new Vector();
        HashMap hashMapUSagainMapS_TRP1003;
        HashMap hashMapT;

		String requirementIds = CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, nocat_revision_req_link, "specification_id", false);

		String query_incremental = "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id";

		query_incremental = query_incremental.replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("" + session.getAttribute("timetag_id")));

		query_incremental = query_incremental.replaceFirst("#specification_ids#", requirementIds);

		hashMapT = queryMap((short) 1002, query_incremental);

		Iterator hashMapTIterator = null;

		hashMapTIterator = hashMapT.values().iterator();

		while (hashMapTIterator.hasNext()) {

			CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapTIterator.next();

			for (Integer test_id : (ArrayList<Integer>) arrayDescriptor.idArray) {
				if (testVector.contains(test_id) == false) {
					testVector.add(test_id);
				}
			}
		}

		// A specification with no linked tests reports 0 coverage before any test data is queried.
		if (testVector.size() == 0) {
			return new CSpecificationCoverageDescriptor(0.0);
		}

		String query_incremental2 = "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id")).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testVector, "tt.test_id", false));

        hashMapUSagainMapS_TRP1003 = queryMap((short) 1071, query_incremental2);

		HashMap hashMapSP2 = new HashMap();
		HashMap hashMapSQ2 = new HashMap();
		HashMap hashMapSQFW2 = new HashMap();

		// per test: average of executability and status percentages (or 100 when disabled)
		for (Map.Entry aEntry : (Set<Map.Entry>) hashMapUSagainMapS_TRP1003.entrySet()) {
			TestDetails w = (TestDetails) aEntry.getValue();

			if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
				hashMapSP2.put(aEntry.getKey(), 100);
			} else {
				int test_r_executability_cp = TestStatusUtils.getCoveragePercent(w.executability);
				int test_r_status_npc = TestStatusUtils.normalizeStatus(w.status);
				hashMapSP2.put(aEntry.getKey(), Math.round((test_r_executability_cp + test_r_status_npc) / 2));

			}
		}

		traceCoverageMap("hashMapC1", hashMapSP2);

		Iterator dimmacIterator = hashMapUSagainMapS_Short.entrySet().iterator();

		while (dimmacIterator.hasNext()) {

			Map.Entry aEntry = (Map.Entry) dimmacIterator.next();

			SpecificationData specificationStatValues = (SpecificationData) aEntry.getValue();

			Integer aKey = (Integer) aEntry.getKey();

			CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor) hashMapT.get(aKey);

			if (arrayDescriptor == null) {
				continue;
			}

			ArrayList testKeySet = arrayDescriptor.idArray;

			int sum = 0;
			double wsum = 0;
			for (Integer k : (ArrayList<Integer>) testKeySet) {
				if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
					sum += ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
					wsum += (double) specificationStatValues.coverage
							* ReportStatusPriority.getPriorityCoverageWeight(specificationStatValues.priority);
					continue;
				}
				TestDetails w = (TestDetails) hashMapUSagainMapS_TRP1003.get(k);
				if (w != null) {
					sum += TestStatusUtils.nextLevel(w.priority);
					wsum += (double) specificationStatValues.coverage * TestStatusUtils.nextLevel(w.priority)
							* (Integer) hashMapSP2.get(k) / 100.0;
				}
			}

			hashMapSQ2.put(aKey, sum);
			hashMapSQFW2.put(aKey, wsum);

		}

		traceCoverageMap("hashMapW2", hashMapSQ2);

		traceCoverageValues("hashMapX2", hashMapSQFW2);

		int parent_id = Integer.parseInt(specificationId);
		double hmx = 0;

		try {
			// The spec's coverage is the weighted sum over its total weight. A spec with no links,
			// or one absent from the spec data query, has no entry, so the resulting exception
			// leaves 0.
			hmx = (Double) hashMapSQFW2.get(parent_id) / (Integer) hashMapSQ2.get(parent_id);
		} catch (Exception ex) {
		}

		if (Double.isNaN(hmx)) {
			hmx = 0;
		}

		CSpecificationCoverageDescriptor descriptor = new CSpecificationCoverageDescriptor(hmx);

		return descriptor;
		
	}

	/**
	 * Entries are only written at trace level 4, and map iteration order is unspecified.
	 */
	private void traceCoverageMap(String coverageVarName, HashMap mapToPrint) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "-------- " + coverageVarName + " ----------");
		for (Map.Entry entry: (Set<Map.Entry>)mapToPrint.entrySet()) {
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", " > " + entry.getKey() + " =\t" + entry.getValue());
		}
	}

	private void traceCoverageValues(String coverageVarName, HashMap hashMapX) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "-------- " + coverageVarName + " ----------");
		for (Map.Entry entry: (Set<Map.Entry>)hashMapX.entrySet()) {
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", " > " + entry.getKey() + " =\t" + entry.getValue());
		}
	}
    private short defaultStatus = 0;
    /**
     * Returns "[" ... "]" even when no connector is shown or the expression is empty. When
     * filtered is false every connector gets a node; when true only connectors whose
     * requirementDatabaseTypes entry is 1 or 2 do.
     */
    public String buildRequirementTree(HttpSession session, String expr, boolean filtered)
    {
        StringBuffer xml = new StringBuffer();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getReqTree_API()...");
        String operatorText = "";
        String keyText = "";
        Vector statusVector = new Vector();
        Vector priorityVector = new Vector();
        Vector roundFactorVector = new Vector();
        Vector coveragelVector = new Vector();
        Vector coverageVector = new Vector();
        Vector typeVector = new Vector();
        Vector riskVector = new Vector();
        Vector linkStatusVector = new Vector();
        Vector linkNumberVector = new Vector();
        Vector dateStatusVector = new Vector();
        Vector dateNumberVector = new Vector();
        Vector customFields = new Vector();
        // A null expr throws here, before the loop's null check is ever reached; an empty or blank
        // expr skips parsing and applies no filter.
        expr = expr.trim();
        while (expr != null && expr.length() > 0)
        {
            StringBuffer fieldName = new StringBuffer();
            StringBuffer fieldOperator = new StringBuffer();
            StringBuffer fieldValue = new StringBuffer();
            // parseFilterExpression fills the three buffers with the next term and returns the
            // rest of the expression, so the loop ends only when the remainder becomes empty.
            expr = FilterParser.parseFilterExpression(expr, fieldName, fieldOperator, fieldValue);
            String name = fieldName.toString();
            String operator = fieldOperator.toString();
            String value = fieldValue.toString();
            // Only the last plain_text term is kept; an earlier one is overwritten rather than
            // combined.
            if (name.equalsIgnoreCase("plain_text"))
            {
                System.out.println("plain_text: " + operator + " " + value);
                operatorText = operator;
                keyText = value;
            }
            else if (name.equalsIgnoreCase("status"))
            {
                System.out.println("status: " + operator + " " + value);
                // Repeated status terms add to one list, so "status=1,2" followed by "status=3"
                // filters on all three values; the operator is logged but not used.
                statusVector.addAll(CConversionUtils.delimitedStringToIntegerVector(value));
            }
            else if (name.equalsIgnoreCase("priority"))
            {
                System.out.println("priority: " + operator + " " + value);
                priorityVector.addAll(CConversionUtils.delimitedStringToIntegerVector(value));
            }
            else if (name.equalsIgnoreCase("freeze_status"))
            {
                System.out.println("freeze_status: " + operator + " " + value);
                // The freeze_status values are later matched against the locked column.
                roundFactorVector.addAll(CConversionUtils.delimitedStringToIntegerVector(value));
            }
            else if (name.equalsIgnoreCase("coverage"))
            {
                System.out.println("coverage: " + operator + " " + value);
                // coverage operators and values go into two parallel lists, and index i in one
                // always pairs with index i in the other. A non-numeric value throws
                // NumberFormatException and aborts the whole call.
                coveragelVector.add(operator);
                coverageVector.add(Integer.valueOf(Integer.parseInt(value)));
            }
            else if (name.equalsIgnoreCase("type"))
            {
                System.out.println("type: " + operator + " " + value);
                typeVector.addAll(CConversionUtils.delimitedStringToIntegerVector(value));
            }
            else if (name.equalsIgnoreCase("risk"))
            {
                System.out.println("risk: " + operator + " " + value);
                riskVector.addAll(CConversionUtils.delimitedStringToStringVector(value));
            }
            else if (name.equalsIgnoreCase("nb_links"))
            {
                System.out.println("nb_links: " + operator + " " + value);
                // The nb_links pairs are kept by index in the same way, so they must be added
                // together.
                linkStatusVector.add(operator);
                linkNumberVector.add(Integer.valueOf(Integer.parseInt(value)));
            }
            else if (name.equalsIgnoreCase("last_modified"))
            {
                System.out.println("last_modified: " + operator + " " + value);
                dateStatusVector.add(operator);
                // last_modified values stay as strings, because a BETWEEN value carries two dates
                // separated by a comma.
                dateNumberVector.add(value);
            }
            else if (name.startsWith("field_"))
            {
                int type = -1;
                int fieldId = -1;
                // field_string_choice_ must be tested before field_string_, since it also starts
                // with field_string_ and would otherwise be typed 1 with a non-numeric id.
                if (name.startsWith("field_string_choice_"))
                {
                    type = 5;
                    // The substring offset is the length of the prefix, so
                    // "field_string_choice_42" gives fieldId 42. A non-numeric suffix throws.
                    fieldId = Integer.parseInt(name.substring(20, name.length()));
                    System.out.println("field_string_choice: " + fieldId + " " + operator + " " + value);
                }
                else if (name.startsWith("field_string_"))
                {
                    type = 1;
                    fieldId = Integer.parseInt(name.substring(13, name.length()));
                    System.out.println("field_string: " + fieldId + " " + operator + " " + value);
                }
                else if (name.startsWith("field_integer_"))
                {
                    type = 2;
                    fieldId = Integer.parseInt(name.substring(14, name.length()));
                    System.out.println("field_integer: " + fieldId + " " + operator + " " + value);
                }
                else if (name.startsWith("field_boolean_"))
                {
                    type = 3;
                    fieldId = Integer.parseInt(name.substring(14, name.length()));
                    System.out.println("field_boolean: " + fieldId + " " + operator + " " + value);
                }
                else if (name.startsWith("field_html_"))
                {
                    type = 4;
                    fieldId = Integer.parseInt(name.substring(11, name.length()));
                    System.out.println("field_html: " + fieldId + " " + operator + " " + value);
                }
                else
                {
                    System.err.println("invalid fieldName: " + name);
                    // Field names starting with field_ but having no known prefix are logged and
                    // dropped without stopping the parse.
                    continue;
                }
                customFields.add(new CCustomFieldIdTypeOperatorAndValueDescriptor(fieldId, (short) type, operator, value));
                continue;
            }
            else
            {
                System.err.println("invalid fieldName: " + name);
            }
        }
        // For users who are neither team 10 nor user "10", this list restricts the top-level
        // folders shown.
        Vector allowedFolders = SessionAuthHelper.getFolderAccess(session);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + allowedFolders);
        // A non-empty filtered team selection in the session takes precedence over the user's full
        // team list.
        Vector teams = (Vector) session.getAttribute("filtered_team_ids");
        if (teams == null || teams.isEmpty())
        {
            teams = (Vector) session.getAttribute("team_ids");
        }
        String userId = (String) session.getAttribute("user_id");
        // sort is not reset on each loop pass, so once a connector with column value 2 sets it to
        // order by id, every later connector uses that order too.
        String sort = "ORDER BY folder_id, requirement_name";
        boolean hasChildElement = false;
        String statement;
        xml.append("[");
        // hasChildElement places a comma before every connector node except the first one emitted,
        // so hidden connectors leave no stray separators.
        for (int nbconn = 0; nbconn < AppSettings.requirementConfigBackup.nbConnectors; nbconn++)
        {
            short connectorID = RequirementUtils.getConnectorType(nbconn);
            String connectorTypeName = RequirementUtils.getConnectorTypeName(nbconn);
            if (!filtered || AppSettings.requirementDatabaseTypes[nbconn] == 1 || AppSettings.requirementDatabaseTypes[nbconn] == 2)
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] " + "+------------------------------------------------+");
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] " + "| Requirement connector #" + nbconn + ": " + connectorID + "/" + connectorTypeName);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] " + "+------------------------------------------------+");
                if (hasChildElement)
                {
                    xml.append(",");
                }
                // The node id is nbconn - 1000, for example -1000 for connector 0 and -999 for
                // connector 1, which keeps these synthetic folder ids negative and apart from real
                // folder ids.
                xml.append("{\"type\":\"fl\",\"cType\":\"r\",\"cId\":" + connectorID + ",\"cIndex\":" + nbconn + ",\"cName\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(connectorTypeName)) + "\"," + "\"id\":" + (nbconn - 1000) + ","
                        + "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(connectorTypeName)) + "\",\"childs\":[");
                hasChildElement = true;
                if (AppSettings.requirementDatabaseTypes[nbconn] == 2)
                {
                    sort = "ORDER BY folder_id, requirement_id";
                }
                // With requirementsEnabled off, every shown connector is emitted as an empty node: the
                // "childs" array is opened and immediately closed at the append below.
                if (AppSettings.requirementsEnabled)
                {
                    switch (AppSettings.requirementDatabaseTypes[nbconn])
                    {
                    case 1:
                        // defaultStatus is an instance field, so it keeps the value set by the
                        // last connector processed in this call.
                        defaultStatus = 2;
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting requirement tree in main thread...");
                        HashMap folderMap = null;
                        // Team 10 and user "10" skip the folder-access clause and see every folder
                        // under root folder 3. Throws if teams or userId is null.
                        if (!teams.contains(Integer.valueOf(10)) && !userId.equals("10"))
                        {
                            statement = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name";
                            statement = statement.replaceFirst("#root_folder_id#", "3");
                            statement = statement.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, allowedFolders, "folder_id", false));
                            folderMap = queryMap((short) 1001, statement);
                        }
                        else
                        {
                            statement = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
                            statement = statement.replaceFirst("#root_folder_id#", "3");
                            folderMap = queryMap((short) 1001, statement);
                        }
                        // Maps each folder to its child folders, so the tree can be built below
                        // the top level.
                        statement = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
                        HashMap folderMap2 = queryMap((short) 1003, statement);
                        String condition = "";
                        StringBuffer where_condition = new StringBuffer();
                        // The plain-text filter is applied only with CONTAINS, matched against
                        // both the name and the description; any other operator is logged and
                        // ignored.
                        if (keyText.length() > 0)
                        {
                            if (operatorText.equalsIgnoreCase("CONTAINS"))
                            {
                                where_condition.append("AND (requirement_name LIKE '%" + CTextUtils.escapeStringForDatabase(keyText) + "%' ");
                                where_condition.append("OR requirement_description LIKE '%" + CTextUtils.escapeStringForDatabase(keyText) + "%')\n");
                            }
                            else
                            {
                                System.out.println("Error: incompatible operator for plaintext properties: " + operatorText);
                            }
                        }
                        if (statusVector.size() > 0)
                        {
                            FilterParser.appendInClause(where_condition, "status", statusVector);
                        }
                        if (priorityVector.size() > 0)
                        {
                            FilterParser.appendInClause(where_condition, "priority", priorityVector);
                        }
                        if (roundFactorVector.size() > 0)
                        {
                            FilterParser.appendInClause(where_condition, "locked", roundFactorVector);
                        }
                        if (typeVector.size() > 0)
                        {
                            FilterParser.appendInClause(where_condition, "type", typeVector);
                        }
                        if (riskVector.size() > 0)
                        {
                            FilterParser.appendRiskLevelClauseByLocalization(where_condition, riskVector, (CLocalization) session.getAttribute("localization"));
                        }
                        // Each coverage condition is appended separately, so several of them
                        // combine in the WHERE clause.
                        if (coveragelVector.size() > 0)
                        {
                            for (int i = 0; i < coveragelVector.size(); i++)
                            {
                                FilterParser.appendIntegerCondition(where_condition, "coverage", (String) coveragelVector.get(i), ((Integer) coverageVector.get(i)).intValue());
                            }
                        }
                        // The custom-field filter is appended once per field type, 1 through 5.
                        // Each call is given the full list, presumably to select only descriptors
                        // of that type.
                        if (customFields.size() > 0)
                        {
                            FilterParser.appendCustomFieldFilter(where_condition, customFields, (short) 1, "req_int");
                        }
                        if (customFields.size() > 0)
                        {
                            FilterParser.appendCustomFieldFilter(where_condition, customFields, (short) 2, "req_int");
                        }
                        if (customFields.size() > 0)
                        {
                            FilterParser.appendCustomFieldFilter(where_condition, customFields, (short) 3, "req_int");
                        }
                        if (customFields.size() > 0)
                        {
                            FilterParser.appendCustomFieldFilter(where_condition, customFields, (short) 4, "req_int");
                        }
                        if (customFields.size() > 0)
                        {
                            FilterParser.appendCustomFieldFilter(where_condition, customFields, (short) 5, "req_int");
                        }
                        condition = where_condition.toString();
                        statement = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#";
                        statement = statement.replaceFirst("#sort_clause#", sort);
                        HashMap treeMap = queryMap((short) 1003, statement);
                        HashMap fullmap;
                        // A condition that is empty after trimming means no SQL-side filter, so
                        // the #filter# placeholder is left out of the query entirely.
                        if (condition.trim().length() == 0)
                        {
                            statement = "SELECT table_req_int.requirement_id, requirement_name, status, priority, coverage, risk, locked FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#";
                            statement = statement.replaceAll("#condition_current_revision_reqint#", SqlQueryBuilder.requirementDataCondition(session.getAttribute("timetag_id") + ""));
                            fullmap = queryMap((short) 1032, statement);
                        }
                        else
                        {
                            statement = "SELECT table_req_int.requirement_id, requirement_name, status, priority, coverage, risk, locked FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint# \n#filter# ";
                            statement = statement.replaceAll("#condition_current_revision_reqint#", SqlQueryBuilder.requirementDataCondition(session.getAttribute("timetag_id") + ""));
                            // the filter holds user text, so it is inserted literally
                            statement = statement.replaceFirst("#filter#", Matcher.quoteReplacement(condition));
                            fullmap = queryMap((short) 1032, statement);
                        }
                        // Links go to specifications or to tests depending on the lifecycle
                        // setting. Either way the query is restricted to the current connector's
                        // index.
                        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
                        {
                            statement = "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE conn_index=#conn_index# #condition_current_link_req_spec# ORDER BY requirement_id, specification_id";
                            statement = statement.replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition(session.getAttribute("timetag_id") + ""));
                        }
                        else
                        {
                            statement = "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id";
                            statement = statement.replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition(session.getAttribute("timetag_id") + ""));
                        }
                        statement = statement.replaceFirst("#conn_index#", nbconn + "");
                        HashMap linkInfo = queryMap((short) 1002, statement);
                        // Link-count and date filters cannot be expressed in the SQL above, so
                        // they are applied afterwards by removing entries from fullmap.
                        boolean linkConditionActive = linkStatusVector.size() > 0;
                        boolean dateConditionActive = dateNumberVector.size() > 0;
                        HashMap dateMap = new HashMap();
                        if (dateConditionActive)
                        {
                            statement = "SELECT requirement_id, MAX(date_submitted) FROM table_req_int, table_change WHERE table_change.type=4 AND table_req_int.requirement_id=table_change.id AND #requirement_ids# GROUP BY requirement_id";
                            // The date query runs only over requirements that survived the SQL
                            // filter; fullmap keys are used as requirement ids.
                            statement = statement.replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, new Vector(fullmap.keySet()), "requirement_id"));
                            dateMap = ServiceLocator.getReader().queryStringMap(statement);
                        }
                        if (linkConditionActive || dateConditionActive)
                        {
                            // Removal goes through the iterator, which avoids a
                            // ConcurrentModificationException while walking fullmap.
                            Iterator iter = fullmap.entrySet().iterator();
                            while (iter.hasNext())
                            {
                                Map.Entry entry = (Map.Entry) iter.next();
                                boolean doContinue = false;
                                if (linkConditionActive)
                                {
                                    int nbLinks = 0;
                                    // A requirement with no link entry counts as 0 links; the
                                    // empty catch swallows the resulting null dereference.
                                    try
                                    {
                                        nbLinks = ((CIdArrayDescriptor) linkInfo.get(entry.getKey())).idArray.size();
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    // All link conditions must hold. The first one that fails
                                    // removes the entry and stops checking. Unknown operators
                                    // never remove anything.
                                    for (int i = 0; i < linkStatusVector.size(); i++)
                                    {
                                        if (((String) linkStatusVector.get(i)).equalsIgnoreCase("EQUALS"))
                                        {
                                            // Example: nb_links EQUALS 2 keeps only requirements
                                            // with exactly two links.
                                            if (nbLinks != ((Integer) linkNumberVector.get(i)).intValue())
                                            {
                                                iter.remove();
                                                doContinue = true;
                                                break;
                                            }
                                        }
                                        else if (((String) linkStatusVector.get(i)).equalsIgnoreCase("DIFFERS"))
                                        {
                                            if (nbLinks == ((Integer) linkNumberVector.get(i)).intValue())
                                            {
                                                iter.remove();
                                                doContinue = true;
                                                break;
                                            }
                                        }
                                        else if (((String) linkStatusVector.get(i)).equalsIgnoreCase("GREATER"))
                                        {
                                            // GREATER and LOWER are strict comparisons: GREATER 3
                                            // drops a requirement that has exactly 3 links.
                                            if (nbLinks <= ((Integer) linkNumberVector.get(i)).intValue())
                                            {
                                                iter.remove();
                                                doContinue = true;
                                                break;
                                            }
                                        }
                                        else if (((String) linkStatusVector.get(i)).equalsIgnoreCase("LOWER"))
                                        {
                                            if (nbLinks >= ((Integer) linkNumberVector.get(i)).intValue())
                                            {
                                                iter.remove();
                                                doContinue = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Once an entry has been removed it must not be removed again,
                                // since a second iter.remove() would throw IllegalStateException.
                                if (doContinue)
                                {
                                    continue;
                                }
                                if (dateConditionActive)
                                {
                                    String sDate = (String) dateMap.get(entry.getKey());
                                    // A requirement with no recorded change has no date, so any
                                    // date filter excludes it.
                                    if (sDate != null)
                                    {
                                        Calendar requirementDate = CCalendarUtils.stringToCalendar(sDate);
                                        for (int i = 0; i < dateStatusVector.size(); i++)
                                        {
                                            if (((String) dateStatusVector.get(i)).equalsIgnoreCase("EQUALS"))
                                            {
                                                // Dates are compared as full Calendar values, so
                                                // EQUALS only matches when the parsed values are
                                                // exactly the same instant.
                                                if (requirementDate.compareTo(CCalendarUtils.stringToCalendar((String) dateNumberVector.get(i), false)) != 0)
                                                {
                                                    iter.remove();
                                                    doContinue = true;
                                                    break;
                                                }
                                            }
                                            else if (((String) dateStatusVector.get(i)).equalsIgnoreCase("DIFFERS"))
                                            {
                                                if (requirementDate.compareTo(CCalendarUtils.stringToCalendar((String) dateNumberVector.get(i), false)) == 0)
                                                {
                                                    iter.remove();
                                                    doContinue = true;
                                                    break;
                                                }
                                            }
                                            else if (((String) dateStatusVector.get(i)).equalsIgnoreCase("GREATER"))
                                            {
                                                if (requirementDate.compareTo(CCalendarUtils.stringToCalendar((String) dateNumberVector.get(i), false)) <= 0)
                                                {
                                                    iter.remove();
                                                    doContinue = true;
                                                    break;
                                                }
                                            }
                                            else if (((String) dateStatusVector.get(i)).equalsIgnoreCase("LOWER"))
                                            {
                                                if (requirementDate.compareTo(CCalendarUtils.stringToCalendar((String) dateNumberVector.get(i), false)) >= 0)
                                                {
                                                    iter.remove();
                                                    doContinue = true;
                                                    break;
                                                }
                                            }
                                            else if (((String) dateStatusVector.get(i)).equalsIgnoreCase("BETWEEN"))
                                            {
                                                // A BETWEEN value is "from,to". Both ends are
                                                // exclusive, and a value with no comma throws
                                                // ArrayIndexOutOfBoundsException.
                                                String[] range = ((String) dateNumberVector.get(i)).split(",");
                                                Calendar date1 = CCalendarUtils.stringToCalendar(range[0], false);
                                                Calendar date2 = CCalendarUtils.stringToCalendar(range[1], false);
                                                if (requirementDate.compareTo(date1) <= 0 || requirementDate.compareTo(date2) >= 0)
                                                {
                                                    iter.remove();
                                                    doContinue = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        iter.remove();
                                        continue;
                                    }
                                }
                            }
                        }
                        // Writes this connector's folders and requirements into the open "childs"
                        // array, using the maps already filtered above.
                        appendFolderTree(session,
                                         nbconn,
                                         connectorID,
                                         connectorTypeName,
                                         allowedFolders,
                                         folderMap,
                                         folderMap2,
                                         treeMap,
                                         fullmap,
                                         linkInfo,
                                         xml,
                                         teams,
                                         userId);
                        break;
                    // Generic connectors apply no filter terms at all; every requirement in their
                    // folders is listed.
                    case 2:
                        defaultStatus = 1;
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting generic requirement tree in main thread...");
                        // folderMap and folderMap2 were declared under case 1; the switch shares
                        // one scope, so they are only reassigned here.
                        folderMap = null;
                        if (!teams.contains(Integer.valueOf(10)) && !userId.equals("10"))
                        {
                            statement = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name";
                            statement = statement.replaceFirst("#root_folder_id#", "3");
                            statement = statement.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, allowedFolders, "folder_id", false));
                            folderMap = queryMap((short) 1001, statement);
                        }
                        else
                        {
                            statement = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
                            statement = statement.replaceFirst("#root_folder_id#", "3");
                            folderMap = queryMap((short) 1001, statement);
                        }
                        statement = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
                        folderMap2 = queryMap((short) 1003, statement);
                        statement = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id #sort_clause#";
                        statement = statement.replaceFirst("#sort_clause#", sort);
                        fullmap = queryMap((short) 1003, statement);
                        statement = "SELECT requirement_id, external_id FROM table_req_generic ORDER BY external_id DESC";
                        statement = statement.replaceFirst("#sort_clause#", sort);
                        // linkInfo here holds the external id for each requirement, while the test
                        // or specification links go into linkInfo2.
                        linkInfo = queryMap((short) 1000, statement);
                        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
                        {
                            statement = "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE conn_index=#conn_index# #condition_current_link_req_spec# ORDER BY requirement_id, specification_id";
                            statement = statement.replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition(session.getAttribute("timetag_id") + ""));
                        }
                        else
                        {
                            statement = "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id";
                            statement = statement.replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition(session.getAttribute("timetag_id") + ""));
                        }
                        statement = statement.replaceFirst("#conn_index#", nbconn + "");
                        HashMap linkInfo2 = queryMap((short) 1002, statement);
                        appendGenericFolderTree(session, nbconn, connectorID, connectorTypeName, allowedFolders, folderMap, folderMap2, fullmap, linkInfo, linkInfo2, xml, teams, userId);
                        break;
                    case 6:
                    case 8:
                    case 10:
                    case 13:
                    case 16:
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting external requirement tree in main thread...");
                        // An engine stored in the session for this connector index is specific to
                        // the user and takes precedence over the global connector tree.
                        AbstractIssueSource externalRequirementEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + nbconn);
                        if (externalRequirementEngine != null)
                        {
                            CTraceUtils.trace((short) 3,
                                              AppContext.traceLevel,
                                              true,
                                              "[thread utils  ]  ",
                                              "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                            externalRequirementEngine.appendIssueXml(session, nbconn, connectorID, connectorTypeName, xml);
                        }
                        else
                        {
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                            appendConnectorTree(session, nbconn, connectorID, connectorTypeName, xml);
                        }
                        break;
                    default:
                        break;
                    }
                }
                // Closes the "childs" array and the connector node on every path, including cases
                // that appended no children.
                xml.append("]}");
            }
        }
        xml.append("]");
        return xml.toString();
    }

  // ----------------------------------------------------------
  // get full requirement tree
  // json hierarchie folder/folder/requirement
  // ----------------------------------------------------------
  public String getRequirementTreeJson() {

    StringBuffer buf = new StringBuffer();
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] calling getReqTree_API()...");

    // get the list of authorized folder (the one where you have reading rights)
    Vector vFolderId = new Vector(ServiceLocator.getEstimateCalculator().getDescendantFolderIds(3));
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] folderAccessRights=" + vFolderId);
    Vector allowedFolderIds  = new Vector();
    allowedFolderIds.add(Integer.valueOf(10));

    String grant_low_level_folder_id = "10";
    String sort_clause = "ORDER BY folder_id, requirement_name";
    boolean is_requirement = false;
    buf.append("[");

    // loop over requirement engines
    for (int i = 0; i < AppContext.requirementConfigBackup.nbConnectors; i++) {
      short connector_type = RequirementUtils.getConnectorType(i);
      String connector_name = RequirementUtils.getConnectorTypeName(i);

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] +------------------------------------------------+");
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] | Requirement connector #" + i + ": " + connector_type + "/"
          + connector_name);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] +------------------------------------------------+");

      // Writes the comma before every connector node but the first, so the output stays a valid
      // JSON array.
      if (is_requirement) {
        buf.append(",");
      }
      // The connector node id is the index minus 1000, so connector 0 gets -1000 and connector 2
      // gets -998, which keeps it apart from positive folder and requirement ids.
      buf.append("{\"type\":\"fl\",\"cType\":\"r\",\"cId\":" + connector_type + ",\"cIndex\":" + i + ",\"cName\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(connector_name)) + "\",\"id\":"
          + (i - 1000) + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(connector_name)) + "\",\"childs\":[");
      is_requirement = true;

      // Once one connector has column mode 2, sort_clause stays on requirement id for all later
      // connectors too, because it is never set back.
      if (AppContext.requirementDatabaseTypes[i] == 2) {
        sort_clause = "ORDER BY folder_id, requirement_id";
      }
      // if status bar is hidden, no sub tree is displayed
      if (AppContext.requirementsEnabled) {

        switch (AppContext.requirementDatabaseTypes[i]) {

          // internal requirements
          case 1:
            defaultStatus = 2;
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting requirement tree in main thread...");

            // HashMap<folderId, root folder>
            HashMap hmFolderRoot = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name"
                .replaceFirst("#root_folder_id#", "3"));

            // HashMap<folderId, folder with its child folder ids>
            HashMap hmFolder = queryMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
            // HashMap<folderId, folder with its requirement ids>
            HashMap hmRequirement = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#"
                .replaceFirst("#sort_clause#", sort_clause));
            // HashMap<reqId, requirement data>
            HashMap hmRequirementData = queryMap((short) 1032, "SELECT table_req_int.requirement_id, requirement_name, status, priority, coverage, risk, locked FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#"
                .replaceAll("#condition_current_revision_reqint#", SqlQueryBuilder.requirementDataCondition(grant_low_level_folder_id)));

            // HashMap<reqId, specification ids> or HashMap<reqId, test ids>
            HashMap hmSpecificationOrTest = null;
            // Whether specification links or test links are read depends on the same flag that
            // computeCounts checks, so the counts always match the links shown in "ST".
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) { // specification has precedence
              hmSpecificationOrTest = queryMap((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE conn_index=#conn_index# #condition_current_link_req_spec# ORDER BY requirement_id, specification_id"
                  .replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition(grant_low_level_folder_id))
                  .replaceFirst("#conn_index#", "" + i));
            } else {
              hmSpecificationOrTest = queryMap((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id"
                  .replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition(grant_low_level_folder_id))
                  .replaceFirst("#conn_index#", "" + i));
            }

            // COMPUTE REQUIREMENT TREE STRUCTURE
            appendFolderTree(null, i, connector_type, connector_name, vFolderId, hmFolderRoot, hmFolder, hmRequirement, hmRequirementData, hmSpecificationOrTest, buf, allowedFolderIds,
                grant_low_level_folder_id);
            break;

          // generic requirements
          case 2:

            defaultStatus = 1;

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting generic requirement tree in main thread...");

            // HashMap<folderId, root folder>
            hmFolderRoot = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name"
                .replaceFirst("#root_folder_id#", "3"));

            // HashMap<folderId, folder with its child folder ids>
            hmFolder = queryMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
            // HashMap<folderId, folder with its requirement ids>
            hmRequirement = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id #sort_clause#");
            // HashMap<reqId, external id>
            hmRequirementData = queryMap((short) 1000, "SELECT requirement_id, external_id FROM table_req_generic ORDER BY external_id DESC"
                .replaceFirst("#sort_clause#", sort_clause));

            // HashMap<reqId, specification ids> or HashMap<reqId, test ids>
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) { // specification has precedence
              hmSpecificationOrTest = queryMap((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE conn_index=#conn_index# #condition_current_link_req_spec# ORDER BY requirement_id, specification_id"
                  .replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition(grant_low_level_folder_id))
                  .replaceFirst("#conn_index#", "" + i));
            } else {
              hmSpecificationOrTest = queryMap((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id"
                  .replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition(grant_low_level_folder_id))
                  .replaceFirst("#conn_index#", "" + i));
            }

            // COMPUTE REQUIREMENT TREE STRUCTURE
            appendGenericFolderTree(null, i, connector_type, connector_name, vFolderId, hmFolderRoot, hmFolder, hmRequirement, hmRequirementData, hmSpecificationOrTest, buf, allowedFolderIds,
                grant_low_level_folder_id);
            break;

          // external requirements
          case 6:
          case 8:
          case 10:
          case 13:
          case 16:
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting external requirement tree in main thread...");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
            // return the requirement tree visible with the global engine
            appendConnectorTree(null, i, connector_type, connector_name, buf);
            break;

          default:
            break;
        }
      }
      buf.append("]}");
    }

    buf.append("]");
    return buf.toString();
  }

  /**
   * Passes the work to the engine registered at connectorIndex, which appends the JSON for that
   * connector straight into buf.
   */
  public void appendConnectorTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, StringBuffer buf) {

    ServiceLocator.getRequirementEngine(connectorIndex).appendIssueXml(session, connectorIndex, connectorType, connectorName, buf);
  }

  // get tree list node.
  private void appendFolderTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, Vector folderAccessRights,
      HashMap hmFolderRoot, HashMap hmFolderList, HashMap hmRequirementList, HashMap hmRequirementData,
      HashMap hmSpecificationTestList, StringBuffer buf, Vector allowedFolderIds, String grant_low_level_folder_id) {

    Set keys;
    Iterator it;

    keys = hmFolderRoot.keySet();

    boolean is_requirement = false;
    it = keys.iterator();
    while (it.hasNext()) {
      int id = ((Integer) it.next()).intValue();
      // Root folders with ids up to 13 are never output in the tree.
      if (id <= 13) {
        continue;
      }

      // The access check is skipped when folder 10 is allowed or the low-level grant folder is
      // "10"; both are set to 10 by the caller, so as called here every folder passes.
      if (!(allowedFolderIds.contains(Integer.valueOf(10)) || grant_low_level_folder_id.equals("10"))) {
        if (!folderAccessRights.contains(Integer.valueOf(id))) {
          continue;
        }
      }

      // the folder list holds the child folder ids of the root folder
      CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) hmFolderList.get(id);
      // Root folders that have no entry in the folder map are skipped, and no comma or node is
      // written for them.
      if (rootFolder != null) {

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }
        buf.append("{\"type\":\"fl\",\"cId\":" + connectorType + ",\"cIndex\":" + connectorIndex + ",\"id\":" + id + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolder.name))
            + "\",\"childs\":[");

        // visits child folders and requirements/links
        appendSubFolderTree(session, connectorIndex, connectorType, connectorName, folderAccessRights, hmFolderList, hmRequirementList, hmRequirementData, hmSpecificationTestList, id, rootFolder, buf,
            allowedFolderIds, grant_low_level_folder_id);

        buf.append("]}");
      }
    }
  }

  /**
   * Recursion follows the child ids in folder.idArray, and the depth equals the folder nesting. A
   * cycle in the folder parent links would never end.
   */
  private void appendSubFolderTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, Vector folderAccessRights,
      HashMap hmFolder, HashMap hmRequirementList, HashMap hmRequirementData, HashMap hmSpecificationTestList,
      int pid, CNameAndIdArrayDescriptor folder, StringBuffer buf, Vector allowedFolderIds, String grant_low_level_folder_id) {

    Iterator it;
    boolean is_requirement;
    int id;

    is_requirement = false;
    CNameAndIdArrayDescriptor subfolder;

    // sub-folder
    if (folder.idArray != null) {
      it = folder.idArray.iterator();
      while (it.hasNext()) {
        id = ((Integer) it.next()).intValue();
        if (!(allowedFolderIds.contains(Integer.valueOf(10)) || grant_low_level_folder_id
            .equals("10"))) {
          if (!folderAccessRights.contains(Integer.valueOf(id))) {
            continue;
          }
        }

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }
        // The name lookup here happens before the null check below, so a child id missing from
        // hmFolder throws a NullPointerException instead of being skipped.
        buf.append("{\"type\":\"fl\",\"cId\":" + connectorType + ",\"cIndex\":" + connectorIndex + ",\"id\":" + id + ",\"name\":\""
            + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) hmFolder.get(id)).name)) + "\",\"childs\":[");

        // visiting child folder: search name/id in hmFolder
        subfolder = (CNameAndIdArrayDescriptor) hmFolder.get(id);
        if (subfolder != null) {
          appendSubFolderTree(session, connectorIndex, connectorType, connectorName, folderAccessRights, hmFolder, hmRequirementList, hmRequirementData, hmSpecificationTestList, id, subfolder, buf,
              allowedFolderIds, grant_low_level_folder_id);
        }

        buf.append("]}");
      }
    }

    // requirements
    subfolder = (CNameAndIdArrayDescriptor) hmRequirementList.get(pid);
    if (subfolder != null) {

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "      folder: " + subfolder);
      it = subfolder.idArray.iterator(); //Iterator<requirement id>
      while (it.hasNext()) {
        id = ((Integer) it.next()).intValue(); // requirementId

        RequirementData requirementData = (RequirementData) hmRequirementData.get(id);

        // Requirements without data, because they are missing or filtered by the revision/tag
        // condition, are left out of the tree.
        if (requirementData == null) {
          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ",
              "missing or filtered requirement data " + id);
          continue;
        }

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         requirement: " + requirementData);

        CIdArrayDescriptor testDefectSpecification = (CIdArrayDescriptor) hmSpecificationTestList.get(id);
        // "ST" is the id list's own toString, such as [4, 7], which is written into the JSON
        // unquoted as a number array.
        String str = testDefectSpecification == null ? "[]" : testDefectSpecification.idArray.toString();

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         specifications or tests: "
            + testDefectSpecification);

        // build collected data with specification and test information for a requirement
        Object[] array = computeCounts(requirementData.priority, requirementData.coverage, testDefectSpecification);
        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }

        // add requirement details
        buf.append("{\"type\":\"r\",\"cId\":" + connectorType + ",\"cIndex\":" + connectorIndex + ",\"id\":" + id + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(requirementData.name))
            + "\",\"status\":" + requirementData.status + ",\"priority\":" + requirementData.priority + ",\"risk\":" + requirementData.risk + ",\"freeze\":"
            + requirementData.freezeStatus + ",\"nbR\":1,\"nbS\":" + array[0] + ",\"nbT\":" + array[1]
            + ",\"pn1\":" + array[2] + ",\"pcn1\":" + array[3] + ",\"n1\":" + array[4] + ",\"ST\":" + str + "}");
      } // end while
    } // end subfolder

  } // appendSubFolderTree()

  // get tree list node.
  private void appendGenericFolderTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, Vector folderAccessRights,
      HashMap hmRootFolder, HashMap hmFolderList, HashMap hmRequirementList, HashMap hmRequirementData,
      HashMap hmSpecificationTestList, StringBuffer buf, Vector allowedFolderIds, String grant_low_level_folder_id) {

    Set keys;
    Iterator it;

    keys = hmRootFolder.keySet();

    // per root folder
    boolean is_requirement = false;
    it = keys.iterator();
    while (it.hasNext()) {
      int id = ((Integer) it.next()).intValue();
      if (id <= 13) {
        continue;
      }
      if (!(allowedFolderIds.contains(Integer.valueOf(10)) || grant_low_level_folder_id.equals("10"))) {
        if (!folderAccessRights.contains(Integer.valueOf(id))) {
          continue;
        }
      }

      // the folder list holds the child folder ids of the root folder
      CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) hmFolderList.get(id);
      if (rootFolder != null) {

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }
        // The generic nodes use the key "cid" and leave out "cIndex", unlike the internal nodes,
        // which use "cId".
        buf.append("{\"type\":\"fl\",\"cid\":" + connectorType + ",\"id\":" + id + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolder.name))
            + "\",\"childs\":[");

        appendGenericSubFolderTree(session, connectorIndex, connectorType, connectorName, folderAccessRights, hmFolderList, hmRequirementList, hmRequirementData, hmSpecificationTestList, id, rootFolder, buf,
            allowedFolderIds, grant_low_level_folder_id);

        buf.append("]}");
      }
    }
  }

  private void appendGenericSubFolderTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, Vector folderAccessRights,
      HashMap hmFolderList, HashMap hmRequirementList, HashMap hmRequirementData, HashMap hmSpecificationTestList,
      int pid, CNameAndIdArrayDescriptor folder, StringBuffer buf, Vector allowedFolderIds, String grant_low_level_folder_id) {

    boolean is_requirement;
    Iterator it;
    int id;

    is_requirement = false;
    CNameAndIdArrayDescriptor subfolder;

    // sub-folder
    if (folder.idArray != null) {
      it = folder.idArray.iterator();
      while (it.hasNext()) {
        id = ((Integer) it.next()).intValue();
        if (!(allowedFolderIds.contains(Integer.valueOf(10)) || grant_low_level_folder_id
            .equals("10"))) {
          if (!folderAccessRights.contains(Integer.valueOf(id))) {
            continue;
          }
        }

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }
        buf.append("{\"type\":\"fl\",\"cid\":" + connectorType + ",\"id\":" + id + ",\"name\":\""
            + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) hmFolderList.get(id)).name)) + "\",\"childs\":[");

        // visiting child folder: search name/id in hmFolderList
        subfolder = (CNameAndIdArrayDescriptor) hmFolderList.get(id);
        if (subfolder != null) {
          appendGenericSubFolderTree(session, connectorIndex, connectorType, connectorName, folderAccessRights, hmFolderList, hmRequirementList, hmRequirementData, hmSpecificationTestList, id, subfolder, buf,
              allowedFolderIds, grant_low_level_folder_id);
        }

        buf.append("]}");
      }
    }

    // requirements
    subfolder = (CNameAndIdArrayDescriptor) hmRequirementList.get(pid);
    if (subfolder != null) {

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "      folder: " + subfolder);

      it = subfolder.idArray.iterator(); // requirement ids of the folder
      while (it.hasNext()) {
        id = ((Integer) it.next()).intValue(); //requirementId

        // For generic requirements the data map holds only the external id of each requirement.
        CIdDescriptor cid = (CIdDescriptor) hmRequirementData.get(id);
        if (cid == null) {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ",
              "missing or filtered requirement data " + id);
          continue;
        }

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         requirement: " + cid);

        CIdArrayDescriptor cima = (CIdArrayDescriptor) hmSpecificationTestList.get(id);
        String str = cima == null ? "[]" : cima.idArray.toString();

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         specifications or tests: " + cima);

        // build collected data with specification and test information for a requirement
        new ArrayList();
        int coverage2 = 0;
        // Generic requirements carry no stored coverage, so it is 100 when at least one spec or
        // test link exists and 0 otherwise; with priority fixed at 20 this feeds computeCounts.
        if (cima != null) {
          if (cima.idArray.size() > 0) {
            coverage2 = 100;
          }
        }
        Object array[] = computeCounts((short) 20, (short) coverage2, cima);

        int external_id = cid.id;

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }

        // add requirement details
        buf.append("{\"type\":\"r\",\"cId\":" + connectorType + ",\"id\":" + id + ",\"name\":\"{" + external_id
            + "}\",\"status\":" + 20 + ",\"priority\":" + 20 + ",\"risk\":" + 50 + ",\"freeze\":" + 0 + ",\"nbR\":" + 1 + ",\"nbS\":"
            + array[0] + ",\"nbT\":" + array[1] + ",\"pn1\":" + array[2] + ",\"pcn1\":" + array[3] + ",\"n1\":" + array[4]
            + ",\"ST\":" + str + "}");

      } // end while
    } // end subfolder

  } // appendGenericSubFolderTree()

  // build collected data with specification and test information for a requirement
  public static Object[] computeCounts(short priority, short coverage, CIdArrayDescriptor cima) {

    int nbS = 0, nbT = 0;
    if (cima != null && cima.idArray != null) {
      // Only one of nbS and nbT is ever non-zero, matching which link table the caller read: spec
      // links when specification is in the lifecycle, test links otherwise.
      if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) { // specification has precedence
        nbS = cima == null ? 0 : cima.idArray.size();
      } else {
        nbT = cima.idArray.size();
      }
    }

    long pn1 = 0;
    double pcn1 = 0;
    int n1 = 0;

    pn1 = RequirementUtils.getPriorityCoverageWeight(priority);
    // Weighted coverage is the coverage value times the priority weight; with coverage 100 and a
    // weight of 3 this gives 300.0, and with coverage 0 it is always 0.0.
    pcn1 = (double) coverage * RequirementUtils.getPriorityCoverageWeight(priority);
    // The array order is fixed and read by position by the callers: nbS, nbT, pn1, pcn1, then the
    // coverage passed in, which goes out as "n1"; the local n1 is not used.
    return new Object[] { nbS, nbT, pn1, pcn1, coverage };
  }

	private void appendFolderSubtree(HttpSession session,
		Vector folderAccess,
		HashMap childFolders,
		HashMap folderTests,
		HashMap testDetails,
		HashMap folderSubsets,
		HashMap subsetDetails,
		HashMap[] connectorTests,
		int folderId,
		CNameAndIdArrayDescriptor folderDescriptor,
		StringBuffer buffer,
		Vector teamIds, String userId) {
		int written = 0;
		if (folderDescriptor.idArray != null)
			for (Integer id : (ArrayList<Integer>) folderDescriptor.idArray) {
				int intValue = id;
				// A team id of 10 or a user id of "10" bypasses the per-folder check and shows
				// every subfolder; anyone else sees only folders listed in folderAccess.
				if (teamIds.contains(10) || userId.equals("10") || folderAccess.contains(intValue)) {
					// The written flag is shared by subfolders and tests, so a comma goes before
					// every node except the first of this childs array.
					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// The name is read from the map before the null check that follows, so a
					// visible child id missing from childFolders throws here; the check only
					// decides whether to recurse.
					buffer.append("{\"type\":\"fl\", \"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) childFolders.get(intValue)).name)) + "\"," + "\"childs\":[");
					CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) childFolders.get(intValue);
					if (childFolder != null) {
						appendFolderSubtree(session, folderAccess, childFolders, folderTests, testDetails, folderSubsets, subsetDetails, connectorTests, intValue, childFolder, buffer, teamIds, userId);
					}
					buffer.append("]}");
				}
			}

		// Tests are listed after the subfolders in the same childs array; a test id with no entry
		// in testDetails is traced and skipped, so no comma is written for it.
		CNameAndIdArrayDescriptor folderTestIds = (CNameAndIdArrayDescriptor) folderTests.get(folderId);
		if (folderTestIds != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folderTestIds);
			for (Integer id : (ArrayList<Integer>) folderTestIds.idArray) {
				int intValue = id;
				TestDetails test = (TestDetails) testDetails.get(intValue);
				if (test == null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered test data " + intValue);
				} else {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         test: " + test);

					// collect the defects linked to the test across all connectors
					ArrayList connectorIds = new ArrayList();
					// Indexes connectorTests from 0 to nbConnectors - 1, so the array must hold at
					// least that many maps or this throws.
					for (int connectorIndex = 0; connectorIndex < AppSettings.bugTrackingConfigBackup.nbConnectors; connectorIndex++) {
						CIdArrayDescriptor connectorDescriptor = (CIdArrayDescriptor) connectorTests[connectorIndex].get(intValue);
						// Ids are gathered into a list without removing duplicates, so a defect
						// linked through two connectors counts twice in nbD.
						if (connectorDescriptor != null) connectorIds.addAll(connectorDescriptor.idArray);
					}

					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// Each test counts as one (nbT is always 1) and nbD is the number of defect
					// ids collected above, e.g. 2 from one connector plus 1 from another gives 3.
					buffer.append("{\"type\":\"t\"," + "\"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(test.name)) + "\"," + "\"status\":" + test.status + "," + "\"priority\":" + test.priority + "," + "\"freeze\":" + test.freeze + "," + "\"exec\":" + test.executability + "," + "\"ttype\":" + test.testType + "," + "\"nbT\":1," + "\"nbTc\":" + test.testCaseCount + "," + "\"nbD\":" + connectorIds.size() + "}");
				}
			}
		}
	}

	/**
	 * return the campaign tree as JSON
	 */
	public String getCampaignTree(HttpSession session) {
		StringBuffer buffer = new StringBuffer();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getCampaignTree_API()...");

		// access rights info
		Vector folderAccess = SessionAuthHelper.getFolderAccess(session);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccess);
		// The filtered team list takes precedence; the full team list is used only when it is
		// missing or empty.
		Vector filteredTeamIds = (Vector) session.getAttribute("filtered_team_ids");
		if (filteredTeamIds == null || filteredTeamIds.isEmpty()) {
			filteredTeamIds = (Vector) session.getAttribute("team_ids");
		}

		String userId = (String) session.getAttribute("user_id");

		String folderSort = "ORDER BY folder_id, campaign_name";
		String explSort = "ORDER BY folder_id, expl_name";
		String scheduleSort = "ORDER BY campaign_id, schedule_name";
		String sessionSort = "ORDER BY schedule_id, campaign_session_name, campaign_session_startDate";

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting campaign tree in main thread...");

		final HashMap tree;
		final HashMap folderSubfolders;
		final HashMap campaignFolders;
		final HashMap campaignDetails;
		final HashMap explorationFolders;
		final HashMap explorationDetails;
		final HashMap scheduleFolders;
		final HashMap scheduleDetails;
		final HashMap scheduleSessions;

		// Team 10 or user "10" gets the root query without an IN clause; everyone else gets only
		// the roots whose ids are in folderAccess.
		if (filteredTeamIds.contains(10) || userId.equals("10")) {
			System.out.println("- - - - getting non-filtered tree: "
				+ "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "6")
			);

			// The root folder id is fixed at 6 in both branches.
			tree = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "6"));

		} else {
			System.out.println("- - - - getting filtered tree: "
				+ "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "6")
					.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, folderAccess, "folder_id", false))
			);

			tree = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "6")
					.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, folderAccess, "folder_id", false)));

		}
		// The LEFT JOIN keeps folders that have no children, so leaf folders still have an entry
		// and their names can be read.
		folderSubfolders = queryMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
		campaignFolders = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", folderSort));
		// The query has no #current_timetag_id# placeholder, so replaceAll leaves it unchanged.
		campaignDetails = queryMap((short) 1035, "SELECT camp.campaign_id, campaign_name,   (    SELECT COUNT(*)    FROM table_sess    WHERE campaign_id=camp.campaign_id   ), locked FROM table_camp camp".replaceAll("#current_timetag_id#", session.getAttribute("timetag_id") + ""));

		explorationFolders = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, expl_id FROM table_expl, table_folder WHERE table_expl.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", explSort));
		explorationDetails = queryMap((short) 1096, "SELECT expl_id, expl_name, status, startDate, stopDate FROM table_expl");

		scheduleFolders = queryMap((short) 1003, "SELECT table_camp.campaign_id, table_camp.campaign_name, schedule_id FROM table_sch, table_camp WHERE table_sch.campaign_id=table_camp.campaign_id #sort_clause#".replaceFirst("#sort_clause#", scheduleSort));
		scheduleDetails = queryMap((short) 1095, "SELECT schedule_id, schedule_name, schedule_nextStartDate FROM table_sch");

		scheduleSessions = queryMap((short) 1003, "SELECT table_sch.schedule_id, table_sch.schedule_name, campaign_session_id FROM table_sess, table_sch WHERE table_sess.schedule_id=table_sch.schedule_id #sort_clause#".replaceFirst("#sort_clause#", sessionSort));

		// Every map is loaded in full before the JSON is built, so the build makes no further
		// queries.
		appendRootFolders(session, folderAccess, tree, folderSubfolders, campaignFolders, campaignDetails, explorationFolders, explorationDetails, scheduleFolders, scheduleDetails, scheduleSessions, buffer, filteredTeamIds, userId);
		System.out.println("- - - TREE : " + buffer.toString());
		return buffer.toString();
	}

	private void appendRootFolders(HttpSession session,
		Vector folderAccess,
		HashMap tree,
		HashMap folderSubfolders,
		HashMap campaignFolders,
		HashMap campaignDetails,
		HashMap explorationFolders,
		HashMap explorationDetails,
		HashMap scheduleFolders,
		HashMap scheduleDetails,
		HashMap scheduleSessions,
		StringBuffer buffer, Vector teamIds, String userId) {

		// create main JSON object
		buffer.append("[");

		// create output treeData according to parsed data
		int written = 0;

		// Roots come out in HashMap key order, not in the folder_name order of the query.
		for (Integer key : (Set<Integer>) tree.keySet()) {
			// get node folder
			int intValue = key;

			// check access rights
			if (intValue > 13 && (teamIds.contains(10) || userId.equals("10") || folderAccess.contains(intValue))) {
				CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folderSubfolders.get(intValue);
				if (rootFolder != null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					buffer.append("{\"type\":\"fl\",\"id\":" + intValue + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolder.name)) + "\",\"" + "childs\":[");
					// A root's subfolders, campaigns and explorations go into its childs array
					// before it is closed.
					appendFolderContents(session, folderAccess, folderSubfolders, campaignFolders, campaignDetails, explorationFolders, explorationDetails, scheduleFolders, scheduleDetails, scheduleSessions, intValue, rootFolder, buffer, teamIds, userId);
					buffer.append("]}");
				}
			}
		}

		// terminate JSON
		buffer.append("]");
	}

	private void appendFolderContents(HttpSession session,
		Vector folderAccess,
		HashMap folderSubfolders,
		HashMap campaignFolders,
		HashMap campaignDetails,
		HashMap explorationFolders,
		HashMap explorationDetails,
		HashMap scheduleFolders,
		HashMap scheduleDetails,
		HashMap scheduleSessions,
		int folderId,
		CNameAndIdArrayDescriptor folderDescriptor,
		StringBuffer buffer, Vector teamIds, String userId) {
		int written = 0;

		int childsCount = 0;

		// check and add subfolders
		if (folderDescriptor.idArray != null)
			for (Integer id : (ArrayList<Integer>) folderDescriptor.idArray) {
				int intValue = id;
				if (teamIds.contains(10) || userId.equals("10") || folderAccess.contains(intValue)) {
					// The written flag is shared by subfolders, campaigns and explorations, so
					// they form one comma-separated childs array, in that order.
					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// The name is read from folderSubfolders before the null check below, so a
					// visible subfolder id with no entry there throws instead of being skipped;
					// the check only guards the recursion.
					buffer.append("{\"type\":\"fl\", \"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) folderSubfolders.get(intValue)).name)) + "\"," + "\"childs\":[");
					CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) folderSubfolders.get(intValue);
					if (childFolder != null) {
						appendFolderContents(session, folderAccess, folderSubfolders, campaignFolders, campaignDetails, explorationFolders, explorationDetails, scheduleFolders, scheduleDetails, scheduleSessions, intValue, childFolder, buffer, teamIds, userId);
					}
					buffer.append("]}");
				}
			}

		// check and add campaigns
		CNameAndIdArrayDescriptor folderCampaigns = (CNameAndIdArrayDescriptor) campaignFolders.get(folderId);
		if (folderCampaigns != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder campaigns: " + folderCampaigns);
			for (Integer id : (ArrayList<Integer>) folderCampaigns.idArray) {
				// Campaign ids that have no details are traced and skipped, and no comma is
				// written for them.
				int intValue = id;
				NameStatusValueDescriptor campaign = (NameStatusValueDescriptor) campaignDetails.get(intValue);
				if (campaign == null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered campaign data " + intValue);
				} else {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         campaign: " + campaign);

					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// The campaign object stays open so its schedules can be written into childs;
					// it is closed after the loop.
					buffer.append("{\"type\":\"c\"," + "\"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(campaign.name)) + "\"," + "\"freeze\":" + campaign.locked + "," + "\"nbC\":1," + "\"nbCs\":" + campaign.sessionCount + ", " + "\"childs\":[");
					CNameAndIdArrayDescriptor campaignScheduleIds = (CNameAndIdArrayDescriptor) scheduleFolders.get(intValue);
					if (campaignScheduleIds != null) {
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      campaign schedules: " + campaignScheduleIds);
						// Schedules use their own flag because they fill a nested childs array
						// inside the campaign object.
						int subWritten = 0;
						for (Integer scheduleIdObj : (ArrayList<Integer>) campaignScheduleIds.idArray) {
							int scheduleId = scheduleIdObj;
							ScheduleDescriptor schedule = (ScheduleDescriptor) scheduleDetails.get(scheduleId);
							if (schedule == null) {
								CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered schedule data " + scheduleId);
							} else {
								// number of sessions of the schedule
								int nbCs = 0;
								CNameAndIdArrayDescriptor scheduleSessionIds = (CNameAndIdArrayDescriptor) scheduleSessions.get(scheduleId);
								if (scheduleSessionIds != null) {
									// nbCs is the number of session ids listed for this schedule,
									// or 0 when it has none.
									nbCs = scheduleSessionIds.idArray.size();
								}
								CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         schedule: " + schedule);

								if (subWritten != 0) {
									buffer.append(",");
								} else subWritten = 1;
								// Schedules are always sent with freeze set to 0.
								buffer.append("{\"type\":\"sc\"," + "\"id\":" + scheduleId + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(schedule.name)) + "\"," + "\"freeze\":" + 0 + "," + "\"nbCs\":" + nbCs + "}");
							}
						}
					}
					buffer.append("]}");
				}
			}
		}

		// check and add explorations
		CNameAndIdArrayDescriptor folderExplorations = (CNameAndIdArrayDescriptor) explorationFolders.get(folderId);
		if (folderExplorations != null) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder exploratory sessions: " + folderExplorations);
			for (Integer id : (ArrayList<Integer>) folderExplorations.idArray) {
				int intValue = id;
				ExplorationRecord exploration = (ExplorationRecord) explorationDetails.get(intValue);
				if (exploration == null) {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered exploratory session data " + intValue);
				} else {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         exploratory session: " + exploration);

					if (written != 0) {
						buffer.append(",");
					} else written = 1;
					// The dates and status are written as JSON strings without escaping.
					buffer.append("{\"type\":\"es\"," + "\"id\":" + intValue + "," + "\"name\":" + "\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(exploration.name)) + "\"," + "\"startDate\":" + "\"" + exploration.startDate + "\"," + "\"stopDate\":" + "\"" + exploration.stopDate + "\"," + "\"status\":" + "\"" + exploration.status + "\"," + "\"nbEs\":1}");
				}
			}
		}
	}

	// builds the defect tree of all bug-tracking connectors as a JSON string
	public String getDefectTree(HttpSession session, String filter, boolean charterOnly) {

		StringBuffer string = new StringBuffer();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getDefectTree_API()...");

		String propertyOperator = "";
		String propertyValue = "";
		Vector assignedTo = new Vector();
		Vector reportedBy = new Vector();
		Vector status = new Vector();
		Vector severity = new Vector();
		Vector priority = new Vector();
		Vector freezeStatus = new Vector();
		Vector foundInAsset = new Vector();
		Vector fixedInAsset = new Vector();
		Vector nbTestOperator = new Vector();
		Vector nbTest = new Vector();
		Vector lastModifiedOperator = new Vector();
		Vector lastModified = new Vector();
		Vector customFields = new Vector();

		// Build the filter properties from the filter expression
		filter  = filter.trim();
		while (filter != null && filter.length() > 0) {
			StringBuffer propertyNameBuffer     = new StringBuffer();
			StringBuffer propertyOperatorBuffer = new StringBuffer();
			StringBuffer propertyValueBuffer    = new StringBuffer();
			filter = FilterParser.parseFilterExpression(filter, propertyNameBuffer, propertyOperatorBuffer, propertyValueBuffer);
			String propertyName      = propertyNameBuffer.toString();
			String currentOperator   = propertyOperatorBuffer.toString();
			String currentValue      = propertyValueBuffer.toString();

			if (propertyName.equalsIgnoreCase("plain_text")) {
				System.out.println("plain_text: " + currentOperator + " " + currentValue);
				propertyOperator = currentOperator;
				propertyValue    = currentValue;
			}
			else if (propertyName.equalsIgnoreCase("assigned_to")) {
				System.out.println("assigned_to: " + currentOperator + " " + currentValue);
				assignedTo.addAll(CConversionUtils.delimitedStringToIntegerVector(currentValue));
			}
			else if (propertyName.equalsIgnoreCase("reported_by")) {
				System.out.println("reported_by: " + currentOperator + " " + currentValue);
				reportedBy.addAll(CConversionUtils.delimitedStringToIntegerVector(currentValue));
			}
			else if (propertyName.equalsIgnoreCase("status")) {
				System.out.println("status: " + currentOperator + " " + currentValue);
				status.addAll(CConversionUtils.delimitedStringToIntegerVector(currentValue));
			}
			else if (propertyName.equalsIgnoreCase("severity")) {
				System.out.println("severity: " + currentOperator + " " + currentValue);
				severity.addAll(CConversionUtils.delimitedStringToIntegerVector(currentValue));
			}
			else if (propertyName.equalsIgnoreCase("priority")) {
				System.out.println("priority: " + currentOperator + " " + currentValue);
				priority.addAll(CConversionUtils.delimitedStringToIntegerVector(currentValue));
			}
			else if (propertyName.equalsIgnoreCase("freeze_status")) {
				System.out.println("freeze_status: " + currentOperator + " " + currentValue);
				freezeStatus.addAll(CConversionUtils.delimitedStringToIntegerVector(currentValue));
			}
			else if (propertyName.equalsIgnoreCase("found_in")) {
				System.out.println("found_in: " + currentOperator + " " + currentValue);
				foundInAsset.addAll(CConversionUtils.delimitedStringToIntegerVector(currentValue));
			}
			else if (propertyName.equalsIgnoreCase("fixed_in")) {
				System.out.println("fixed_in: " + currentOperator + " " + currentValue);
				fixedInAsset.addAll(CConversionUtils.delimitedStringToIntegerVector(currentValue));
			}
			else if (propertyName.equalsIgnoreCase("nb_tests")) {
				System.out.println("nb_tests: " + currentOperator + " " + currentValue);
				nbTestOperator.add(currentOperator);
				nbTest.add(Integer.parseInt(currentValue));
			}
			else if (propertyName.equalsIgnoreCase("last_modified")) {
				System.out.println("last_modified: " + currentOperator + " " + currentValue);
				lastModifiedOperator.add(currentOperator);
				lastModified.add(currentValue);
			}

			// custom fields
			else if (propertyName.startsWith("field_")) {
				int fieldNameLength = -1;

				short fieldType = -1;
				int fieldId = -1;
				if (propertyName.startsWith("field_string_choice_")) {
					fieldType = 5;
					fieldNameLength = 20;
	          		fieldId = Integer.parseInt(propertyName.substring(fieldNameLength, propertyName.length()));
	          		System.out.println("field_string_choice: " + fieldId + " " + currentOperator + " " + currentValue);
				}
				else if (propertyName.startsWith("field_string_")) {
					fieldType = 1;
					fieldNameLength = 13;
	          		fieldId = Integer.parseInt(propertyName.substring(fieldNameLength, propertyName.length()));
	          		System.out.println("field_string: " + fieldId + " " + currentOperator + " " + currentValue);
				}
				else if (propertyName.startsWith("field_integer_")) {
					fieldType = 2;
					fieldNameLength = 14;
	          		fieldId = Integer.parseInt(propertyName.substring(fieldNameLength, propertyName.length()));
	          		System.out.println("field_integer: " + fieldId + " " + currentOperator + " " + currentValue);
				}
				else if (propertyName.startsWith("field_boolean_")) {
					fieldType = 3;
					fieldNameLength = 14;
	          		fieldId = Integer.parseInt(propertyName.substring(fieldNameLength, propertyName.length()));
	          		System.out.println("field_boolean: " + fieldId + " " + currentOperator + " " + currentValue);
				}
				else if (propertyName.startsWith("field_html_")) {
					fieldType = 4;
					fieldNameLength = 11;
	          		fieldId = Integer.parseInt(propertyName.substring(fieldNameLength, propertyName.length()));
	          		System.out.println("field_html: " + fieldId + " " + currentOperator + " " + currentValue);
				}
				else {
					System.err.println("invalid fieldName: " + propertyName);
					continue;
				}
				customFields.add(new CCustomFieldIdTypeOperatorAndValueDescriptor(fieldId, fieldType, currentOperator, currentValue));
			}
			else {
				System.err.println("invalid fieldName: " + propertyName);
			}
		}

		// get access rights to the different root folders of the test plan
		Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);
		Vector teamIds = (Vector) session.getAttribute("filtered_team_ids");
		if (teamIds == null || teamIds.isEmpty()) {
			teamIds = (Vector) session.getAttribute("team_ids");
		}
		String lUserId = (String) session.getAttribute("user_id");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "teamIds = " + teamIds);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "userId = " + lUserId);

		// build the string containing the tree
		String defectSortFields = "ORDER BY folder_id, defect_name";
		int nbColumnsWithTitle = 0;
		string.append("[");

		// loop through the configured bug tracking connectors
		for (int connIndex = 0; connIndex < AppContext.bugTrackingConfigBackup.nbConnectors; connIndex++) {
			short connType = RequirementUtils.getConnectorType(connIndex);
			String connName = RequirementUtils.getConnectorTypeName(connIndex);

			if (!charterOnly || AppContext.bugTrackingDatabaseTypes[connIndex] == 1 || AppContext.bugTrackingDatabaseTypes[connIndex] == 2) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] +------------------------------------------------+");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] | BugTracking connector #" + connIndex + ": " + connType + "/" + connName);
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] +------------------------------------------------+");

				if (nbColumnsWithTitle != 0) string.append(",");
				string.append("{\"type\":\"fl\",\"cType\":\"d\",\"cId\":" + connType + ",\"cIndex\":" + connIndex + ",\"cName\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(connName)) + "\",\"id\":" + (connIndex - 1000) + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(connName)) + "\",\"childs\":[");

				nbColumnsWithTitle++;

				if (AppContext.bugTrackingDatabaseTypes[connIndex] == 2) {
					defectSortFields = "ORDER BY folder_id, defect_id";
				}

				if (AppContext.bugTrackingEnabled == true) {
					HashMap folders;
					HashMap folderDefects;
					HashMap defectRows;
					HashMap testExecLinks;
					Object table = null;

					switch (AppContext.bugTrackingDatabaseTypes[connIndex]) {
						// ================================================================================================================================
						case 1:
						{
							mode = 2;

							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting defect tree in main thread...");

							// ----------------------------------------
							// Get the folders
							// ----------------------------------------

							if (! teamIds.contains(10) && ! lUserId.equals("10") ) {
								folders = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, folderAccessRights, "folder_id", false)));
							} else {
								folders = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7"));
							}

							// Get the folder links
							HashMap folderLinks = queryMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

							// Do we have filters?
							StringBuffer filtersSubQuery = new StringBuffer();
							if (propertyValue.length() > 0) {
								if (propertyOperator.equalsIgnoreCase("CONTAINS")) {
									filtersSubQuery.append("AND (defect_name LIKE '%" + CTextUtils.escapeStringForDatabase(propertyValue) + "%' ");
									filtersSubQuery.append("OR defect_description LIKE '%" + CTextUtils.escapeStringForDatabase(propertyValue) + "%')\n");
								} else
									System.out.println("Error: incompatible operator for plaintext properties: " + propertyOperator);
							}
							if (assignedTo.size() > 0) {
								FilterParser.appendInClause(filtersSubQuery, "table_def_int_assigned_to.assigned_to", assignedTo);
							}
							if (reportedBy.size() > 0) {
								FilterParser.appendInClause(filtersSubQuery, "reporter", reportedBy);
							}
							if (status.size() > 0) {
								FilterParser.appendInClause(filtersSubQuery, "status", status);
							}
							if (severity.size() > 0) {
								FilterParser.appendInClause(filtersSubQuery, "severity", severity);
							}
							if (priority.size() > 0) {
								FilterParser.appendInClause(filtersSubQuery, "priority", priority);
							}
							if (freezeStatus.size() > 0) {
								FilterParser.appendInClause(filtersSubQuery, "locked", freezeStatus);
							}
							if (foundInAsset.size() > 0) {
								FilterParser.appendDefectSutCondition(filtersSubQuery, (short) 1, foundInAsset);
							}
							if (fixedInAsset.size() > 0) {
								FilterParser.appendDefectSutCondition(filtersSubQuery, (short) 2, fixedInAsset);
							}
							if (customFields.size() > 0) {
								FilterParser.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 1, "def_int");
							}
							if (customFields.size() > 0) {
								FilterParser.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 2, "def_int");
							}
							if (customFields.size() > 0) {
								FilterParser.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 3, "def_int");
							}
							if (customFields.size() > 0) {
								FilterParser.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 4, "def_int");
							}
							if (customFields.size() > 0) {
								FilterParser.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 5, "def_int");
							}
							String filtersClause = filtersSubQuery.toString();

							// Get the defects in folders
							folderDefects = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_int, table_folder WHERE table_def_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", defectSortFields));
							defectRows = queryMap((short) 1010, "SELECT table_def_int.defect_id, defect_name, status, severity, priority, locked, reporter, assigned_to FROM table_def_int_data, table_def_int_data_tag,      table_def_int LEFT JOIN table_def_int_assigned_to      ON table_def_int.defect_id=table_def_int_assigned_to.defect_id WHERE 1=1 #condition_current_revision_defint# #filter# ORDER BY table_def_int.defect_id".replaceAll("#condition_current_revision_defint#", Matcher.quoteReplacement(SqlQueryBuilder.defectDataCondition("" + session.getAttribute("timetag_id")))).replaceFirst("#filter#", Matcher.quoteReplacement(filtersClause)));
							testExecLinks = queryMap((short) 1002, "SELECT DISTINCT defect_id, test_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND conn_index=#conn_index# ORDER BY defect_id, test_id".replaceFirst("#conn_index#", "" + connIndex));

							// apply filters on number of tests or last modification date
							boolean nbTestAdvancedFiltering = (nbTestOperator.size() > 0);
							boolean lastModifiedAdvancedFiltering = (lastModified.size() > 0);
							HashMap defectModificationDates = new HashMap();
							if (lastModifiedAdvancedFiltering) {
								String modificationDatesQuery = "SELECT defect_id, MAX(date_submitted) FROM table_def_int, table_change WHERE table_change.type=10 AND table_def_int.defect_id=table_change.id AND #defect_ids# GROUP BY defect_id".replaceFirst("#defect_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, new Vector(defectRows.keySet()), "defect_id"));
								defectModificationDates = ServiceLocator.getReader().queryStringMap(modificationDatesQuery);
							}

							if (nbTestAdvancedFiltering || lastModifiedAdvancedFiltering) {
								for (Iterator it = defectRows.entrySet().iterator(); it.hasNext();) {
									Map.Entry entry = (Map.Entry)it.next();
									boolean defectExcluded = false;
									if (nbTestAdvancedFiltering) {
										int nbTestDisplayed = 0;
										try {
											nbTestDisplayed = ((CIdArrayDescriptor)testExecLinks.get(entry.getKey())).idArray.size();
										} catch (Exception ex) {/*No tests linked to the defect*/};
										for (int i = 0; i < nbTestOperator.size(); i++) {
											if (((String)nbTestOperator.get(i)).equalsIgnoreCase("EQUALS") && nbTestDisplayed != ((Integer)nbTest.get(i)).intValue()) {
												it.remove();
												defectExcluded = true;
												break;
											}
											else if (((String)nbTestOperator.get(i)).equalsIgnoreCase("DIFFERS") && nbTestDisplayed == ((Integer)nbTest.get(i)).intValue()) {
												it.remove();
												defectExcluded = true;
												break;
											}
											else if (((String)nbTestOperator.get(i)).equalsIgnoreCase("GREATER") && nbTestDisplayed <= ((Integer)nbTest.get(i)).intValue()) {
												it.remove();
												defectExcluded = true;
												break;
											}
											else if (((String)nbTestOperator.get(i)).equalsIgnoreCase("LOWER") && nbTestDisplayed >= ((Integer)nbTest.get(i)).intValue()) {
												it.remove();
												defectExcluded = true;
												break;
											}
										}
									}
									if (! defectExcluded && lastModifiedAdvancedFiltering) {
										String dateStr = (String)defectModificationDates.get(entry.getKey());
										if (dateStr != null) {
											Calendar dateModified = CCalendarUtils.stringToCalendar(dateStr);
											for (int i = 0; i < lastModifiedOperator.size(); i++) {
												if (((String)lastModifiedOperator.get(i)).equalsIgnoreCase("EQUALS") && dateModified.compareTo(CCalendarUtils.stringToCalendar((String)lastModified.get(i), false)) != 0) {
													it.remove();
													defectExcluded = true;
													break;
												}
												else if (((String)lastModifiedOperator.get(i)).equalsIgnoreCase("DIFFERS") && dateModified.compareTo(CCalendarUtils.stringToCalendar((String)lastModified.get(i), false)) == 0) {
													it.remove();
													defectExcluded = true;
													break;
												}
												else if (((String)lastModifiedOperator.get(i)).equalsIgnoreCase("GREATER") && dateModified.compareTo(CCalendarUtils.stringToCalendar((String)lastModified.get(i), false)) <= 0) {
													it.remove();
													defectExcluded = true;
													break;
												}
												else if (((String)lastModifiedOperator.get(i)).equalsIgnoreCase("LOWER") && dateModified.compareTo(CCalendarUtils.stringToCalendar((String)lastModified.get(i), false)) >= 0) {
													it.remove();
													defectExcluded = true;
													break;
												}
												else if (((String)lastModifiedOperator.get(i)).equalsIgnoreCase("BETWEEN")) {
													String[] dateLimits = ((String)lastModified.get(i)).split(",");
													Calendar start = CCalendarUtils.stringToCalendar(dateLimits[0], false);
													Calendar end = CCalendarUtils.stringToCalendar(dateLimits[1], false);
													if (dateModified.compareTo(start) <= 0 || dateModified.compareTo(end) >= 0) {
														it.remove();
														defectExcluded = true;
														break;
													}
												}
											}
										}
										else {
											it.remove();
											defectExcluded = true;
										}
									}
								}
							}
							appendRootFolders(session, connIndex, connType, connName, folderAccessRights, folders, folderLinks, folderDefects, defectRows, testExecLinks, string, teamIds, lUserId);
							break;
						}
						// ================================================================================================================================
						case 2:
						{
							mode = 1;

							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting generic defect tree in main thread...");

							// ----------------------------------------
							// Get the folders
							// ----------------------------------------

							HashMap folderRows;
							if (! teamIds.contains(10) && ! lUserId.equals("10") ) {
								folderRows = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, folderAccessRights, "folder_id", false)));
							} else {
								folderRows = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7"));
							}
							folders = folderRows;

							// Get the folder links
							HashMap folderLinks = queryMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

							// Get the defects in folders
							folderDefects = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_generic, table_folder WHERE table_def_generic.folder_id=table_folder.folder_id ORDER BY folder_id, defect_id");

							defectRows = queryMap((short) 1000, "SELECT defect_id, external_id FROM table_def_generic ORDER BY external_id DESC");

							testExecLinks = queryMap((short) 1002, "SELECT DISTINCT defect_id, test_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND conn_index=#conn_index# ORDER BY defect_id, test_id".replaceFirst("#conn_index#", "" + connIndex));

							appendRootFolderTree(session, connIndex, connType, connName, folderAccessRights, folders, folderLinks, folderDefects, defectRows, testExecLinks, string, teamIds, lUserId);
							break;
						}
						// ================================================================================================================================
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						{
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting external defect tree in main thread...");

							// test/defect links are common to all types of defects
							testExecLinks = queryMap((short) 1002, "SELECT DISTINCT defect_id, test_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND conn_index=#conn_index# ORDER BY defect_id, test_id".replaceFirst("#conn_index#", "" + connIndex));

							// a user-specific engine stored in the session takes precedence over the global one
							AbstractQueryEngine engineInSession = (AbstractQueryEngine) session.getAttribute("thirdparty.bugtracking.engine." + connIndex);
							if (engineInSession != null) {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "BUGTRACKING ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
								engineInSession.appendXml(session, connIndex, connType, connName, string, testExecLinks);
							}
							else {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "NO BUGTRACKING ENGINE IN THE SESSION (GLOBAL ENGINE)");

								appendConnectorTree(session, connIndex, connType, connName, string, testExecLinks
								);
							}
							break;
						}
						default:
							break;
					}
				}
				string.append("]}"); // end of the connector node
			}
		}
		string.append("]");
		return string.toString();
	}

	public void appendConnectorTree(HttpSession session, int connIndex, short connType, String connName, StringBuffer string, HashMap testExecLinks) {
		ServiceLocator.getBugTrackingEngine(connIndex).appendXml(session, connIndex, connType, connName, string, testExecLinks);
	}

  // ---------- tree folders ----------

  private void appendRootFolders(javax.servlet.http.HttpSession session, int allDefectsId, short allProjectsId, String defaultTestType, java.util.Vector defaultTestIds, java.util.HashMap idx2fpMap, java.util.HashMap folder2fpMap, java.util.HashMap folder2dpMap, java.util.HashMap idx2dpMap, java.util.HashMap defect2tpMap, StringBuffer json, java.util.Vector folderAccessRights, String user_access)
  {
    int nbRF = 0;
    for(Iterator itRF = idx2fpMap.keySet().iterator() ; itRF.hasNext() ; )
    {
      int rootFolderId = ((Integer)itRF.next()).intValue();

      // The second if is the body of this one. A root folder must pass both the id test and the
      // access test, and ids of 13 or below are never emitted.
      if(rootFolderId > 13)
      if(folderAccessRights.contains(10) || user_access.equals("10") || defaultTestIds.contains(rootFolderId))
      {
        CNameAndIdArrayDescriptor rootFolderDescriptor = (CNameAndIdArrayDescriptor)folder2fpMap.get(rootFolderId);
        if(rootFolderDescriptor != null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolderDescriptor);

          // nbRF is only ever raised from 0 to 1, so it works as a "first element written" flag.
          // Every root folder after the first is preceded by a comma, which keeps the array valid
          // JSON no matter how many folders the access checks drop.
          if(nbRF > 0)
            json.append(",");
          else
            nbRF++;

          json.append("{" + 
            "\"type\":\"fl\"," +
            "\"cId\":" + allProjectsId + "," +
            "\"cIndex\":" + allDefectsId + "," +
            "\"id\":" + rootFolderId + "," +
            "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolderDescriptor.name)) + "\"," +
            "\"childs\":[");

            // The caller writes the opening "{...childs:[" and the closing "]}" around this call.
            // The helper only fills the inside of the childs array.
            appendFolderChildren(session, allDefectsId, allProjectsId, defaultTestType, defaultTestIds, folder2fpMap, folder2dpMap, idx2dpMap, defect2tpMap, rootFolderId, rootFolderDescriptor, json, folderAccessRights, user_access);

          json.append("]}");
        }
      }
    }
  }

  /**
   * Writes the children of one folder. Permitted subfolders come first and recurse depth-first,
   * then the defects filed directly in the folder. One nbF flag is shared by both loops, so the
   * comma rule holds across the switch from folders to defects.
   */
  private void appendFolderChildren(javax.servlet.http.HttpSession session, int allDefectsId, short allProjectsId, String defaultTestType, java.util.Vector defaultTestIds, java.util.HashMap folder2fpMap, java.util.HashMap folder2dpMap, java.util.HashMap idx2dpMap, java.util.HashMap defect2tpMap, int folderId, CNameAndIdArrayDescriptor folderDescription, StringBuffer json, java.util.Vector folderAccessRights, String user_access)
  {
    int nbF = 0;
    // A folder with no subfolder list skips straight to its defects instead of failing.
    if(folderDescription.idArray != null)
    for(Iterator it = folderDescription.idArray.iterator() ; it.hasNext() ; )
    {
      int fId = ((Integer)it.next()).intValue();
      if(folderAccessRights.contains(10) || user_access.equals("10") || defaultTestIds.contains(fId))
      {
        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"fl\"," +
          "\"cId\":" + allProjectsId + "," +
          "\"cIndex\":" + allDefectsId + "," +
          "\"id\":" + fId + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor)folder2fpMap.get(Integer.valueOf(fId))).name)) + "\"," +
          "\"childs\":[");

        CNameAndIdArrayDescriptor subFolderDescription = (CNameAndIdArrayDescriptor)folder2fpMap.get(fId);
        if(subFolderDescription != null)
        {
          appendFolderChildren(session, allDefectsId, allProjectsId, defaultTestType, defaultTestIds, folder2fpMap, folder2dpMap, idx2dpMap, defect2tpMap, fId, subFolderDescription, json, folderAccessRights, user_access);
        }
        json.append("]}");
      }
    }

    // Defects are looked up by the parent folderId, not the child ids. Each folder therefore lists
    // only its own defects.
    CNameAndIdArrayDescriptor idsOfFolderDescription = (CNameAndIdArrayDescriptor)folder2dpMap.get(folderId);
    if(idsOfFolderDescription != null)
    {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + idsOfFolderDescription);

      for(Iterator it = idsOfFolderDescription.idArray.iterator() ; it.hasNext() ; )
      {
        int idx = ((Integer)it.next()).intValue();

        DefectDescriptor defectDescriptor = (DefectDescriptor)idx2dpMap.get(Integer.valueOf(idx));
        // A defect id with no data in idx2dpMap is skipped with a trace. No partial object or
        // stray comma is written for it.
        if(defectDescriptor == null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered defect data " + idx);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         integrated defect: " + defectDescriptor);

        CIdArrayDescriptor defectTestsDescriptor = (CIdArrayDescriptor)defect2tpMap.get(idx);

        // Defects with no linked tests still get an empty array, so the "T" field is always
        // present and always an array.
        String defectTestsString = "[]";
        if(defectTestsDescriptor != null)
        {
          // This relies on the id list's toString giving a bracketed, comma-separated form such as
          // "[4, 7]". Integer ids make that a valid JSON array.
          defectTestsString = defectTestsDescriptor.idArray.toString();
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         tests: " + defectTestsDescriptor);

        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"d\"," + 
          "\"cId\":" + allProjectsId + "," +
          "\"cIndex\":" + allDefectsId + "," +
          "\"id\":" + idx + "," + 
          "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(defectDescriptor.name)) + "\"," + 
          "\"status\":" + defectDescriptor.status + "," + 
          "\"severity\":" + defectDescriptor.severity + "," + 
          "\"priority\":" + defectDescriptor.priority + "," + 
          "\"freeze\":" + defectDescriptor.freeze + ","  +
          "\"reporterId\":" + defectDescriptor.reporterId + "," + 
          "\"assignedToId\": " + defectDescriptor.assignedTo + "," + 
          "\"nbD\":1," + 
          "\"T\":" + defectTestsString + "}");
      }
    }
  }

  /**
   * Same walk as appendRootFolders, but it appends the closing "]" of the outer array itself. The
   * caller must already have written the matching "[".
   */
  private void appendRootFolderTree(javax.servlet.http.HttpSession session, int i_allDefectsId, short i_allProjectsId, String defaultTestType, java.util.Vector defaultTestIds, java.util.HashMap idx2fpMap, java.util.HashMap folder2fpMap, java.util.HashMap folder2dpMap, java.util.HashMap idx2dpMap, java.util.HashMap defect2tpMap, StringBuffer json, java.util.Vector folderAccessRights, String user_access)
  {
    int nbRF = 0;
    for(Iterator itRF = idx2fpMap.keySet().iterator() ; itRF.hasNext() ; )
    {
      int rootFolderId = ((Integer)itRF.next()).intValue();

      if(rootFolderId > 13)
      if(folderAccessRights.contains(10) || user_access.equals("10") || defaultTestIds.contains(rootFolderId))
      {
        CNameAndIdArrayDescriptor rootFolderDescriptor = (CNameAndIdArrayDescriptor)folder2fpMap.get(rootFolderId);
        if(rootFolderDescriptor != null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolderDescriptor);

          if(nbRF > 0)
            json.append(",");
          else
            nbRF++;

          json.append("{" + 
            "\"type\":\"fl\"," +
            "\"cId\":" + i_allProjectsId + "," +
            "\"cIndex\":" + i_allDefectsId + "," +
            "\"id\":" + rootFolderId + "," +
            "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolderDescriptor.name)) + "\"," +
            "\"childs\":[");

            appendFolderTree(session, i_allDefectsId, i_allProjectsId, defaultTestType, defaultTestIds, folder2fpMap, folder2dpMap, idx2dpMap, defect2tpMap, rootFolderId, rootFolderDescriptor, json, folderAccessRights, user_access);

          json.append("]}");
        }
      }
    }

    // This bracket closes an array this method never opened. Adding an opening "[" here as well
    // would produce a doubled bracket.
    json.append("]");
  }

  /**
   * Twin of appendFolderChildren for the variant whose idx2dpMap values are plain CIdDescriptor
   * objects. Only the id is available, so the defect fields below are filled with fixed values.
   */
  private void appendFolderTree(javax.servlet.http.HttpSession session, int i_allDefectsId, short i_allProjectsId, String defaultTestType, java.util.Vector defaultTestIds, java.util.HashMap folder2fpMap, java.util.HashMap folder2dpMap, java.util.HashMap idx2dpMap, java.util.HashMap defect2tpMap, int folderId, CNameAndIdArrayDescriptor folderDescription, StringBuffer json, java.util.Vector folderAccessRights, String user_access)
  {
    int nbF = 0;
    if(folderDescription.idArray != null)
    for(Iterator it = folderDescription.idArray.iterator() ; it.hasNext() ; )
    {
      int fId = ((Integer)it.next()).intValue();
      if(folderAccessRights.contains(10) || user_access.equals("10") || defaultTestIds.contains(fId))
      {
        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"fl\"," +
          "\"cId\":" + i_allProjectsId + "," +
          "\"cIndex\":" + i_allDefectsId + "," +
          "\"id\":" + fId + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor)folder2fpMap.get(Integer.valueOf(fId))).name)) + "\"," +
          "\"childs\":[");

        CNameAndIdArrayDescriptor subFolderDescription = (CNameAndIdArrayDescriptor)folder2fpMap.get(fId);
        if(subFolderDescription != null)
        {
          appendFolderTree(session, i_allDefectsId, i_allProjectsId, defaultTestType, defaultTestIds, folder2fpMap, folder2dpMap, idx2dpMap, defect2tpMap, fId, subFolderDescription, json, folderAccessRights, user_access);
        }
        json.append("]}");
      }
    }

    CNameAndIdArrayDescriptor idsOfFolderDescription = (CNameAndIdArrayDescriptor)folder2dpMap.get(folderId);
    if(idsOfFolderDescription != null)
    {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + idsOfFolderDescription);

      for(Iterator it = idsOfFolderDescription.idArray.iterator() ; it.hasNext() ; )
      {
        int idx = ((Integer)it.next()).intValue();

        // The lookup uses autoboxing of idx, which gives the same Integer key as Integer.valueOf
        // in the other method.
        CIdDescriptor defectDescriptor = (CIdDescriptor)idx2dpMap.get(idx);
        if(defectDescriptor == null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered defect data " + idx);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         generic defect: " + defectDescriptor);

        CIdArrayDescriptor defectTestsDescriptor = (CIdArrayDescriptor)defect2tpMap.get(idx);

        String defectTestsString = "[]";
        if(defectTestsDescriptor != null)
        {
          defectTestsString = defectTestsDescriptor.idArray.toString();
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         tests: " + defectTestsDescriptor);

        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append(
          "{\"type\":\"d\"," + 
          "\"cId\":" + i_allProjectsId + "," +
          "\"cIndex\":" + i_allDefectsId + "," +
          "\"id\":" + idx + "," + 
          "\"name\":\"{" + defectDescriptor.id + "}\"," + 
          "\"status\":" + 30 + "," + 
          "\"severity\":" + 20 + "," + 
          "\"priority\":" + 20 + "," + 
          "\"nbD\":1," + 
          "\"T\":" + defectTestsString + "}");
      }
    }
  }

  /**
   * Builds the company / folder / user-group / user tree visible to the session's user. The
   * session must hold "user_id" and at least one of the two team id attributes; otherwise the
   * access checks below dereference null.
   */
  public String getUserTree(HttpSession session) 
  {
    StringBuffer                json             = new StringBuffer();

    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getUserTree_API()...");

    Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
    Vector companyAccessRights = SessionAuthHelper.getCompanyAccess(session);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] companyAccessRights=" + companyAccessRights);

    // A non-empty filtered team list overrides the full one. An empty filtered list falls back to
    // "team_ids".
    Vector teamIds = (Vector)session.getAttribute("filtered_team_ids");
    if(teamIds == null || teamIds.isEmpty())
      teamIds = (Vector)session.getAttribute("team_ids");
    
    String user_access = (String)session.getAttribute("user_id");
    
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "teamIds = " + teamIds);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "userId = " + user_access);
    
    String sqlSortByUser    = "ORDER BY folder_id, user_name";
    String sqlSortByUserGroup = "ORDER BY folder_id, usergroup_name";
    
    // Sort mode 1 orders users and groups by id rather than by name. The folder_id ordering stays
    // first in both modes, so entries remain grouped per folder.
    if(AppSettings.treeSortMode == 1)
    {
      sqlSortByUser = "ORDER BY folder_id, user_id";
      sqlSortByUserGroup = "ORDER BY folder_id, usergroup_id";
    }

    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting user tree in main thread...");

    java.util.HashMap companies = null;
    // Users with full access see every company. Everyone else gets only the companies in their
    // company rights, expanded into one or more IN clauses of at most
    // MAX_NB_ELEMENTS_PER_IN_SQL_CLAUSE ids each.
    if(teamIds.contains(10) || user_access.equals("10"))
      companies = queryMap((short) 1001, "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name");
    else
    {
      String companiesQ = "SELECT " +
                    "table_company.company_id, " + 
                    "company_name " + 
                    "FROM " + 
                    "table_company " + 
                    "WHERE #company_ids# " +
                    "ORDER BY company_name";
      // replaceFirst treats the placeholder as a regex and the replacement as a replacement
      // pattern. This is fine here because the generated clause holds only column names and
      // integers.
      companiesQ = companiesQ.replaceFirst("#company_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, companyAccessRights, "company_id", false));                    
      companies = queryMap((short) 1001, companiesQ);
    }
      
    java.util.HashMap co2fpMap = null;  // company 2 folder ids map

    if(teamIds.contains(10) || user_access.equals("10"))
    {
      String co2fpQ = "SELECT " +
                    "table_company.company_id, " +
                    "folder_id " +
                    "FROM " + 
                    "table_company, " +
                    "table_folder " +
                    "WHERE " + 
                    "table_company.company_id=table_folder.company_id " +
                    "AND " + 
                    "folder_id_2=#root_folder_id# " +
                    "ORDER BY table_company.company_id, folder_name";
      // Only folders whose parent is folder 1 are fetched as company root folders.
      co2fpQ = co2fpQ.replaceFirst("#root_folder_id#", "1");
      co2fpMap = queryMap((short) 1002, co2fpQ);
    }
    else
    {
      String co2fpQ = "SELECT " +
                    "table_company.company_id, " +
                    "folder_id " +
                    "FROM " + 
                    "table_company, " +
                    "table_folder " +
                    "WHERE " + 
                    "table_company.company_id=table_folder.company_id " +
                    "AND " + 
                    "folder_id_2=#root_folder_id# " +
                    "AND " + 
                    "#folder_ids#" + " " +
                    "ORDER BY table_company.company_id, folder_name";
      co2fpQ = co2fpQ.replaceFirst("#root_folder_id#", "1");
      // Non-full-access users additionally have root folders restricted to ids in
      // folderAccessRights.
      co2fpQ = co2fpQ.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, folderAccessRights, "folder_id", false));
                    
      co2fpMap = queryMap((short) 1002, co2fpQ);
    }
    // The LEFT JOIN keeps leaf folders, which have no child row, so every folder has an entry
    // holding its name even when it has no subfolders.
    java.util.HashMap fp2fpMap = queryMap((short) 1003, 
        "SELECT A.folder_id, A.folder_name, B.folder_id " +
        "FROM " + 
        "table_folder A LEFT JOIN table_folder B " + 
        "ON A.folder_id = B.folder_id_2 " +  
        "ORDER BY A.folder_id, B.folder_name");

    java.util.HashMap fp2UMap = queryMap((short) 1003, 
        "SELECT " + 
        "table_folder.folder_id, " + 
        "table_folder.folder_name, " + 
        "user_id, " + 
        "user_name " + 
        "FROM " + 
        "table_user, " + 
        "table_folder " + 
        "WHERE " + 
        "table_user.folder_id=table_folder.folder_id " +  
        sqlSortByUser);

    java.util.HashMap fp2UGMap = queryMap((short) 1003, 
        "SELECT " + 
        "table_folder.folder_id, " + 
        "table_folder.folder_name, " + 
        "usergroup_id, " + 
        "usergroup_name " + 
        "FROM " + 
        "table_usergroup, " + 
        "table_folder " + 
        "WHERE " + 
        "table_usergroup.folder_id=table_folder.folder_id " +  
        sqlSortByUserGroup);

    java.util.HashMap u2iMap = queryMap((short) 1020, 
        "SELECT " +  
        "user_id, " +
        "user_name, " +
        "user_enabled, " +
        "ldap, " +
        "user_email " +
        "FROM " + 
        "table_user");

    java.util.HashMap ug2iMap = queryMap((short) 1001, 
        "SELECT " +  
        "usergroup_id, " +
        "usergroup_name " +
        "FROM " + 
        "table_usergroup");

    // All lookups are loaded once up front. The recursive append walks then work only from these
    // maps and issue no further queries.
    appendCompanyTree(session, folderAccessRights, companies, co2fpMap, fp2fpMap, fp2UMap, fp2UGMap, u2iMap, ug2iMap, json, teamIds, user_access);

    return json.toString();
  }
  
  /**
   * Writes the whole outer array, both brackets included, with one object per company and its
   * permitted root folders nested inside.
   */
  private void appendCompanyTree(javax.servlet.http.HttpSession session, java.util.Vector folderAccessRights, java.util.HashMap companies, java.util.HashMap co2fpMap, java.util.HashMap fp2fpMap, java.util.HashMap fp2UMap, java.util.HashMap fp2UGMap, java.util.HashMap u2iMap, java.util.HashMap ug2iMap, StringBuffer json, java.util.Vector teamIds, String user_access)
  {
    json.append("[");
    int nbCo = 0;
    for(Iterator itCo = companies.keySet().iterator() ; itCo.hasNext() ; )
    {
      int cidx = ((Integer)itCo.next()).intValue();
      // Company ids of 1 and below are never listed.
      if(cidx <= 1)
        continue;

      String companyName = ((CNameDescriptor)companies.get(cidx)).name;

      // Same first-element comma flag as the folder walks. The companies skipped above never
      // affect it because the check comes before it.
      if(nbCo > 0)
        json.append(",");
      else
        nbCo++;
        
      json.append("{" + 
          "\"type\":\"cm\"," +
          "\"id\":" + cidx + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(companyName)) + "\"," +
          "\"childs\":[");

      // A company with no matching root folders still appears, with an empty childs array.
      CIdArrayDescriptor companyFolders = (CIdArrayDescriptor)co2fpMap.get(cidx);

      if(companyFolders != null)
      {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "company: " + companyName);
        
        int nbRF = 0;
        for(Iterator itRF = companyFolders.idArray.iterator() ; itRF.hasNext() ; )
        {
          int rootFolderId = ((Integer)itRF.next()).intValue();

          // Root folders must have an id above 13 and pass the access test. Here the per-folder
          // test uses folderAccessRights, whereas the full-access test uses teamIds.
          if(rootFolderId > 13)
          if(teamIds.contains(10) || user_access.equals("10") || folderAccessRights.contains(rootFolderId))
          {
            CNameAndIdArrayDescriptor rootFolderDescriptor = (CNameAndIdArrayDescriptor)fp2fpMap.get(rootFolderId);
            if(rootFolderDescriptor != null)
            {
              CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolderDescriptor);

              if(nbRF > 0)
                json.append(",");
              else
                nbRF++;                    

              json.append("{" +
                "\"type\":\"fl\"," +
                "\"id\":" + rootFolderId + "," +
                "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolderDescriptor.name)) + "\"," +
                "\"childs\":[");

                appendCompanyFolderUsers(session, folderAccessRights, fp2fpMap, fp2UMap, fp2UGMap, u2iMap, ug2iMap, rootFolderId, rootFolderDescriptor, json, teamIds, user_access);

              json.append("]}");
            }
          }
        }
      }
      json.append("]}");
    }
    json.append("]");
  }

  /**
   * Writes a folder's children in a fixed order: subfolders (recursive), then user groups, then
   * users. All three share nbF, so exactly one comma separates each pair of siblings whatever
   * their type.
   */
  private void appendCompanyFolderUsers(javax.servlet.http.HttpSession session, java.util.Vector folderAccessRights, java.util.HashMap fp2fpMap, java.util.HashMap fp2UMap, java.util.HashMap fp2UGMap, java.util.HashMap u2iMap, java.util.HashMap ug2iMap, int folderId, CNameAndIdArrayDescriptor folderDescription, StringBuffer json, java.util.Vector teamIds, String user_access)
  {
    int nbF = 0;
    if(folderDescription.idArray != null)
    for(Iterator it = folderDescription.idArray.iterator() ; it.hasNext() ; )
    {
      int fId = ((Integer)it.next()).intValue();
      if(teamIds.contains(10) || user_access.equals("10") || folderAccessRights.contains(fId))
      {
        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"fl\", " +
          "\"id\":" + fId + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor)fp2fpMap.get(Integer.valueOf(fId))).name)) + "\"," +
          "\"childs\":[");

        CNameAndIdArrayDescriptor subFolderDescription = (CNameAndIdArrayDescriptor)fp2fpMap.get(fId);
        if(subFolderDescription != null)
        {
          appendCompanyFolderUsers(session, folderAccessRights, fp2fpMap, fp2UMap, fp2UGMap, u2iMap, ug2iMap, fId, subFolderDescription, json, teamIds, user_access);
        }
        json.append("]}");
      }
    }

    CNameAndIdArrayDescriptor idsOfUserGroupDescription = (CNameAndIdArrayDescriptor)fp2UGMap.get(folderId);
    if(idsOfUserGroupDescription != null)
    {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + idsOfUserGroupDescription);

      for(Iterator it = idsOfUserGroupDescription.idArray.iterator() ; it.hasNext() ; )
      {
        int ugidx = ((Integer)it.next()).intValue();

        // A group id that has no entry in ug2iMap is skipped, so a stale link never emits a
        // half-built object.
        CNameDescriptor userGroupDescriptor = (CNameDescriptor)ug2iMap.get(Integer.valueOf(ugidx));
        if(userGroupDescriptor == null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered user data " + ugidx);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         user group : " + userGroupDescriptor);

        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"ug\"," +
          "\"id\":" + ugidx + "," + 
          "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(userGroupDescriptor.name)) + "\"," + 
          "\"nbUg\":1}");
      }
    }

    CNameAndIdArrayDescriptor idsOfUserDescription = (CNameAndIdArrayDescriptor)fp2UMap.get(folderId);
    if(idsOfUserDescription != null)
    {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + idsOfUserDescription);

      for(Iterator it = idsOfUserDescription.idArray.iterator() ; it.hasNext() ; )
      {
        int idx = ((Integer)it.next()).intValue();

        // u2iMap is keyed by user_id from the full user table. Every user listed in a folder
        // should therefore resolve, and any that does not is only traced and skipped.
        UserDescriptor userDescriptor = (UserDescriptor)u2iMap.get(Integer.valueOf(idx));
        if(userDescriptor == null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered user data " + idx);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         user       : " + userDescriptor);

        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"us\"," +
          "\"id\":" + idx + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(userDescriptor.name)) + "\"," +
          "\"enabled\":" + userDescriptor.enabled + "," +
          "\"ldap\":" + userDescriptor.ldap + "," +
          "\"email\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(userDescriptor.email)) + "\"," +
          "\"nbUs\":1}");
      }
    }
  }

  private void appendAssetRootFolders(
      HttpSession session,
      Vector test_asset_folder_ids,
      HashMap root_folders,
      HashMap folders,
      HashMap asset_folders,
      HashMap rcase_folders,
      HashMap asset_datas,
      HashMap rcase_datas,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    // Emits a JSON array with one "fl" node per visible root folder; each node's "childs" array is
    // filled by appendAssetFolder, so the closing "]}" must follow that call.
    buf.append("[");
    // Set after the first node is written, so commas go only between nodes and an empty result is
    // "[]".
    boolean first = false;
    Iterator iter = root_folders.keySet().iterator();
    while (iter.hasNext()) {
      int root_folder_id = (Integer) iter.next();
      // Root ids of 13 and below are never emitted, even when the query returned them.
      if (root_folder_id <= 13 ? false : true) {
        // team 10 and user 10 see every folder
        if (team_ids.contains(10) || user_id.equals("10") ? true : test_asset_folder_ids.contains(root_folder_id)) {
          CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folders.get(root_folder_id);
          // A root with no entry in the folder map is dropped entirely, with no empty node
          // written.
          if (rootFolder != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);
            if (first) {
              buf.append(",");
            } else {
              first = true;
            }
            buf.append("{\"type\":\"fl\"," + "\"id\":" + root_folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolder.name)) + "\"," + "\"childs\":[");
            appendAssetFolder(
                session,
                test_asset_folder_ids,
                folders,
                asset_folders,
                rcase_folders,
                asset_datas,
                rcase_datas,
                root_folder_id,
                rootFolder,
                buf,
                team_ids,
                user_id
                );
            buf.append("]}");
          }
        }
      }
    }
    buf.append("]");
  }

  /**
   * Writes the contents of one folder into the "childs" array the caller has opened: visible
   * sub-folders first, recursively, then its assets, then its reusable testcases. root_folder_id
   * is the id of the folder being filled, not always the top-level root.
   */
  private void appendAssetFolder(
      HttpSession session,
      Vector test_asset_folder_ids,
      HashMap folders,
      HashMap asset_folders,
      HashMap rcase_folders,
      HashMap asset_datas,
      HashMap rcase_datas,
      int root_folder_id,
      CNameAndIdArrayDescriptor rootFolder,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    // One flag covers sub-folders, assets and testcases, so a comma is written before every entry
    // except the first of the whole "childs" array.
    boolean first = false;
    if (rootFolder.idArray != null) {
      Iterator iter = rootFolder.idArray.iterator();
      while (iter.hasNext()) {
        int folder_id = (Integer) iter.next();
        // A hidden sub-folder also hides its whole subtree, because recursion only happens for
        // folders that pass this check.
        if (!team_ids.contains(10) && !user_id.equals("10") && !test_asset_folder_ids.contains(folder_id)) {
          continue;
        }
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"fl\", \"id\":" + folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) folders.get(folder_id)).name)) + "\"," + "\"childs\":[");
        // The node is always closed below, so a child missing from the folder map still yields a
        // folder with an empty "childs" array.
        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folders.get(folder_id);
        if (folder != null) {
          appendAssetFolder(
              session,
              test_asset_folder_ids,
              folders,
              asset_folders,
              rcase_folders,
              asset_datas,
              rcase_datas,
              folder_id,
              folder,
              buf,
              team_ids,
              user_id
              );
        }
        buf.append("]}");
      }
    }
    // then we load all assets in folder
    CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) asset_folders.get(root_folder_id);
    if (folder != null) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folder);
      Iterator iter = folder.idArray.iterator();
      while (iter.hasNext()) {
        int asset_id = (Integer) iter.next();
        AssetData asset = (AssetData) asset_datas.get(asset_id);
        // Ids listed for a folder but absent from asset_datas are skipped, not emitted as blank
        // nodes.
        if (asset == null) {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered asset data " + asset_id);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         asset: " + asset);
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        // Names are HTML-escaped, then JSON-escaped, so the client receives HTML-safe text inside
        // a valid JSON string.
        buf.append("{\"type\":\"a\",\"id\":" + asset_id + "," + "\"atype\":\"" + asset.type + "\"," +
            "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(asset.name)) + "\"}");
      }
    }
    // then we load all rcases in folder
    folder = (CNameAndIdArrayDescriptor) rcase_folders.get(root_folder_id);
    if (folder != null) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folder);
      Iterator iter = folder.idArray.iterator();
      while (iter.hasNext()) {
        int rcase_id = (Integer) iter.next();
        ReusableTestcaseData rcase = (ReusableTestcaseData) rcase_datas.get(rcase_id);
        // Testcases without data are skipped in the same way as assets.
        if (rcase == null) {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered reusable testcase data " + rcase_id);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         reusable testcase: " + rcase);
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"rt\",\"id\":" + rcase_id + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rcase.name)) + "\"}");
      }
    }
  }

  /**
   * Returns the asset tree as a JSON array string. Node types are "fl" (folder, with "childs"),
   * "a" (asset, with "atype") and "rt" (reusable testcase).
   */
  public String getAssetTree(HttpSession session) {
    StringBuffer buf = new StringBuffer();
    // fl = folder, a = asset, rt = reusable testcase
    // first we get all folders
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getAssetTree_API()...");

    Vector test_asset_folder_ids = SessionAuthHelper.getFolderAccess(session);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + test_asset_folder_ids);

    // A non-empty filtered team list takes precedence over the full team list of the session.
    Vector team_ids = (Vector) session.getAttribute("filtered_team_ids");
    if (team_ids == null || team_ids.isEmpty()) {
      team_ids = (Vector) session.getAttribute("team_ids");
    }
    String user_id = (String) session.getAttribute("user_id");

    String sort = "ORDER BY folder_id, asset_name";
    String rcase_sort = "ORDER BY folder_id, rcase_name";
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting asset tree in main thread...");
    Object results = null;

    // Step 1 : query Root Folders
    HashMap ids_main_folder = null;
    // Team 10 or user "10" get every folder under parent 13. Anyone else gets only folders whose
    // ids appear in the access list, through an IN clause built from it.
    if (team_ids.contains(10) || user_id.equals("10"))
      ids_main_folder = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "13"));
    else
      ids_main_folder = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "13").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, test_asset_folder_ids, "folder_id", false)));
    // Step 2: folder structure
    HashMap folders = queryMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    // Step 2.1 : assets per folder
    HashMap asset_folders = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, asset_id, asset_name FROM table_asset, table_folder WHERE table_asset.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sort));
    // Step 2.2 : reusable testcases per folder
    HashMap rcase_folders = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, rcase_id FROM table_rcase, table_folder WHERE table_rcase.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", rcase_sort));
    // Step 2.3 : asset datas
    HashMap asset_data_ids = queryMap((short) 1004, "SELECT table_asset.asset_id, asset_name, asset_type_id FROM table_asset, table_asset_data, table_asset_data_tag WHERE 1=1 #condition_current_revision_asset#".replaceAll("#condition_current_revision_asset#", SqlQueryBuilder.assetDataCondition("" + session.getAttribute("timetag_id"))));
    // Step 2.4 : reusable testcase datas
    HashMap rcase_data_ids = queryMap((short) 1084, "SELECT rcase_id, '0', rcase_name, rcase_dev_completed, rcase_auth_completed, '0' FROM table_rcase");
    // Step 3: Tree in JSON
    appendAssetRootFolders(
        session,
        test_asset_folder_ids,
        ids_main_folder,
        folders,
        asset_folders,
        rcase_folders,
        asset_data_ids,
        rcase_data_ids,
        buf,
        team_ids,
        user_id
        );
    return buf.toString();
  }

  /**
   * Same layout as appendAssetRootFolders, for agent folders.
   */
  private void appendAgentRootFolders(
      HttpSession session,
      Vector test_agent_folder_ids,
      HashMap root_folders,
      HashMap folders,
      HashMap agent_folders,
      HashMap agent_datas,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    buf.append("[");
    boolean first = false;
    Iterator iter = root_folders.keySet().iterator();
    while (iter.hasNext()) {
      int root_folder_id = (Integer) iter.next();
      // The same rule as for assets applies: roots of 13 and below are skipped, even though this
      // tree is queried under parent 8.
      if (root_folder_id <= 13 ? false : true) {
        // team 10 and user 10 see every folder
        if (team_ids.contains(10) || user_id.equals("10") ? true : test_agent_folder_ids.contains(root_folder_id)) {
          CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folders.get(root_folder_id);
          if (rootFolder != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);
            if (first) {
              buf.append(",");
            } else {
              first = true;
            }
            buf.append("{\"type\":\"fl\"," + "\"id\":" + root_folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolder.name)) + "\"," + "\"childs\":[");
            appendAgentFolder(
                session,
                test_agent_folder_ids,
                folders,
                agent_folders,
                agent_datas,
                root_folder_id,
                rootFolder,
                buf,
                team_ids,
                user_id
                );
            buf.append("]}");
          }
        }
      }
    }
    buf.append("]");
  }

  /**
   * Writes one agent folder's children: visible sub-folders first, recursively, then agents. Comma
   * placement follows the shared "first" flag.
   */
  private void appendAgentFolder(
      HttpSession session,
      Vector test_agent_folder_ids,
      HashMap folders,
      HashMap agent_folders,
      HashMap agent_datas,
      int root_folder_id,
      CNameAndIdArrayDescriptor rootFolder,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    boolean first = false;
    if (rootFolder.idArray != null) {
      Iterator iter = rootFolder.idArray.iterator();
      while (iter.hasNext()) {
        int folder_id = (Integer) iter.next();
        // A folder that fails this check is skipped together with all of its descendants.
        if (!team_ids.contains(10) && !user_id.equals("10") && !test_agent_folder_ids.contains(folder_id)) {
          continue;
        }
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"fl\", \"id\":" + folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) folders.get(folder_id)).name)) + "\"," + "\"childs\":[");
        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folders.get(folder_id);
        if (folder != null) {
          appendAgentFolder(
              session,
              test_agent_folder_ids,
              folders,
              agent_folders,
              agent_datas,
              folder_id,
              folder,
              buf,
              team_ids,
              user_id
              );
        }
        buf.append("]}");
      }
    }
    // then we load all agents in folder
    CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) agent_folders.get(root_folder_id);
    if (folder != null) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folder);
      Iterator iter = folder.idArray.iterator();
      while (iter.hasNext()) {
        int agent_id = (Integer) iter.next();
        // Agents missing from the map built by queryMap are skipped.
        AgentInfo agent = (AgentInfo) agent_datas.get(agent_id);
        if (agent == null) {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered agent data " + agent_id);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         agent       : " + agent);
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        // Each agent node carries name, os, a numeric status and a constant "nbAg":1 per agent.
        buf.append("{\"type\":\"ag\",\"id\":" + agent_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(agent.name)) + "\"," + "\"os\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(agent.os)) + "\"," + "\"status\":" + agent.status + "," + "\"nbAg\":1}");
      }
    }
  }

  /**
   * Returns the agent tree as a JSON array string. Node types are "fl" (folder) and "ag" (agent).
   */
  public String getAgentTree(HttpSession session) {
    StringBuffer buf = new StringBuffer();
    // fl = folder, ag = agent
    // first we get all folders
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getAgentTree_API()...");
    Vector test_agent_folder_ids = SessionAuthHelper.getFolderAccess(session);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + test_agent_folder_ids);

    Vector team_ids = (Vector) session.getAttribute("filtered_team_ids");
    if (team_ids == null || team_ids.isEmpty()) {
      team_ids = (Vector) session.getAttribute("team_ids");
    }
    String user_id = (String) session.getAttribute("user_id");

    String sort = "ORDER BY folder_id, agent_name, agent_os";
    // When inProgressStatusCode is 1, agents inside a folder are listed by id rather than by name
    // and os.
    if (AppSettings.inProgressStatusCode == 1) {
      sort = "ORDER BY folder_id, agent_id";
    }
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting agent tree in main thread...");
    Object results = null;

    // Step 1 : query Root Folders
    HashMap ids_main_folder = null;
    // Team 10 or user "10" get every folder under parent 8. Anyone else gets only folders in the
    // access list.
    if (team_ids.contains(10) || user_id.equals("10"))
      ids_main_folder = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "8"));
    else
      ids_main_folder = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "8").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, test_agent_folder_ids, "folder_id", false)));
    // Step 2: folder structure
    HashMap folders = queryMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    // Step 2.1 : agents per folder
    HashMap agent_folders = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, agent_id, agent_name FROM table_agent, table_folder WHERE table_agent.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sort));
    // Step 2.2 : agent datas
    HashMap agent_datas = queryMap((short) 1037, "SELECT agent_id, agent_name, agent_os, last_keepalive, last_work FROM table_agent", session);

    // Step 3: Tree in JSON
    appendAgentRootFolders(session, test_agent_folder_ids, ids_main_folder, folders, agent_folders, agent_datas, buf, team_ids, user_id);
    return buf.toString();
  }

  /**
   * Same layout as appendAssetRootFolders, for SQL report folders.
   */
  private void appendSqlReportRootFolders(
      HttpSession session,
      Vector SqlReport_folder_ids,
      HashMap root_folders,
      HashMap folders,
      HashMap SqlReport_folders,
      HashMap sqlreport_datas,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    buf.append("[");
    boolean first = false;
    Iterator iter = root_folders.keySet().iterator();
    while (iter.hasNext()) {
      int root_folder_id = (Integer) iter.next();
      // Roots of 13 and below are skipped, even though this tree is queried under parent 12.
      if (root_folder_id <= 13 ? false : true) {
        // team 10 and user 10 see every folder
        if (team_ids.contains(10) || user_id.equals("10") ? true : SqlReport_folder_ids.contains(root_folder_id)) {
          CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folders.get(root_folder_id);
          if (rootFolder != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);
            if (first) {
              buf.append(",");
            } else {
              first = true;
            }
            buf.append("{\"type\":\"fl\"," + "\"id\":" + root_folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolder.name)) + "\"," + "\"childs\":[");
            appendSqlReportFolder(
                session,
                SqlReport_folder_ids,
                folders,
                SqlReport_folders,
                sqlreport_datas,
                root_folder_id,
                rootFolder,
                buf,
                team_ids,
                user_id
                );
            buf.append("]}");
          }
        }
      }
    }
    buf.append("]");
  }

  /**
   * Writes one SQL report folder's children: visible sub-folders first, recursively, then reports.
   * Its access list parameter is the one passed from getSqlReportTree.
   */
  private void appendSqlReportFolder(
      HttpSession session,
      Vector test_asset_folder_ids,
      HashMap folders,
      HashMap sqlreport_folders,
      HashMap sqlreport_datas,
      int root_folder_id,
      CNameAndIdArrayDescriptor rootFolder,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    boolean first = false;
    if (rootFolder.idArray != null) {
      Iterator iter = rootFolder.idArray.iterator();
      while (iter.hasNext()) {
        int folder_id = (Integer) iter.next();
        // A folder that fails this check is skipped together with all of its descendants.
        if (!team_ids.contains(10) && !user_id.equals("10") && !test_asset_folder_ids.contains(folder_id)) {
          continue;
        }
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"fl\", \"id\":" + folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) folders.get(folder_id)).name)) + "\"," + "\"childs\":[");
        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folders.get(folder_id);
        if (folder != null) {
          appendSqlReportFolder(
              session,
              test_asset_folder_ids,
              folders,
              sqlreport_folders,
              sqlreport_datas,
              folder_id,
              folder,
              buf,
              team_ids,
              user_id
              );
        }
        buf.append("]}");
      }
    }
    // then we load all SQL reports in folder
    CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) sqlreport_folders.get(root_folder_id);
    if (folder != null) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folder);
      Iterator iter = folder.idArray.iterator();
      while (iter.hasNext()) {
        int sqlreport_id = (Integer) iter.next();
        CNameDescriptor sqlreport_data = (CNameDescriptor) sqlreport_datas.get(sqlreport_id);
        // Reports listed in a folder but missing from the data map are skipped.
        if (sqlreport_data == null) {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered sqlReport data " + sqlreport_id);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         sqlReport: " + sqlreport_data);
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"sr\",\"id\":" + sqlreport_id + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(sqlreport_data.name)) + "\"}");
      }
    }
  }

  /**
   * Returns the SQL report tree as a JSON array string. Node types are "fl" (folder) and "sr" (SQL
   * report).
   */
  public String getSqlReportTree(HttpSession session) {
    StringBuffer buf = new StringBuffer();
    // fl = folder, sr = SQL report
    // first we get all folders
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getSqlReportTree_API()...");

    Vector test_asset_folder_ids = SessionAuthHelper.getFolderAccess(session);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + test_asset_folder_ids);

    Vector team_ids = (Vector) session.getAttribute("filtered_team_ids");
    if (team_ids == null || team_ids.isEmpty()) {
      team_ids = (Vector) session.getAttribute("team_ids");
    }
    String user_id = (String) session.getAttribute("user_id");

    String sort = "ORDER BY folder_id, sqlreport_name";
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting SQL report tree in main thread...");
    Object results = null;

    // Step 1 : query Root Folders
    HashMap ids_main_folder = null;
    // Team 10 or user "10" get every folder under parent 12. Anyone else gets only folders in the
    // access list.
    if (team_ids.contains(10) || user_id.equals("10"))
      ids_main_folder = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "12"));
    else
      ids_main_folder = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "12").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, test_asset_folder_ids, "folder_id", false)));
    // Step 2: folder structure
    HashMap folders = queryMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    // Step 2.1 : SQL reports per folder
    HashMap SqlReport_folders = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, sqlreport_id, sqlreport_name FROM table_sqlreport, table_folder WHERE table_sqlreport.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sort));
    // Step 2.2 : SqlReport Datas
    HashMap sqlreport_data_ids = queryMap((short) 1001, "SELECT sqlreport_id, sqlreport_name FROM table_sqlreport");

    // Step 3: Tree in JSON
    appendSqlReportRootFolders(session, test_asset_folder_ids, ids_main_folder, folders, SqlReport_folders, sqlreport_data_ids, buf, team_ids, user_id);
    return buf.toString();
  }

    // runs the given query and maps the id in the first column of each row to a descriptor
    // whose kind depends on the requested function id
    public HashMap queryMap(short function, String query, HttpSession session){
        ResultSet rs = null;
        Connection conn = null;
        Statement stat = null;
        LinkedHashMap hm = new LinkedHashMap();
        int cid = -1;
        int last_id = -1;
        int last_id2 = -1;
        String last_name = "";
        String last_desc = "";
        ArrayList a = null;
        boolean first_time = true;
        boolean has_results = false;
        int id1 = -1;
        int id2 = -1;
        int id3 = -1;
        int id4 = -1;
        int id5 = -1;
        int id6 = -1;
        int id7 = -1;
        int id8 = -1;
        int id9 = -1;
        int id10 = -1;
        int id11 = -1;
        double id12 = -1;
        int id13 = -1;
        int id14 = -1;
        int id15 = -1;
        int id16 = -1;
        int id17 = 0;
        int id18 = 0;
        int id19 = 0;
        int id20 = 0;
        int id21 = 0;
        int id22 = 0;
        int id23 = 0;
        String sname = "";
        String sdesc = "";
        double lid1 = -1;
        double lid2 = -1;
        short sid2 = -1;
        short sid3 = -1;
        short sid4 = -1;
        short sid5 = -1;
        short sid6 = -1;
        DefectDescriptor dd = null;

        try{
            conn = AppContext.connectionFactory.getConnection();
            // The statement is scroll-insensitive and read-only. Every branch only moves forward
            // through the rows.
            stat = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            switch(function){
                case 1000:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_ID...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        id2 = rs.getInt(2);
                        hm.put(id1, new CIdDescriptor(id2));
                    }
                    break;

                case 1001:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAME...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        hm.put(id1, new CNameDescriptor(sname));
                    }
                    break;

                case 1002:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_IDARRAY...");
                    rs = stat.executeQuery(query);
                    // rows are grouped by the id in the first column
                    while (rs.next()){
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            a = new ArrayList();
                            a.add(rs.getInt(2));
                            id1 = rs.getInt(1);
                        }
                        else{
                            if(id1 == rs.getInt(1)){
                                a.add(rs.getInt(2));
                            }
                            else{
                                hm.put(id1, new CIdArrayDescriptor(a));

                                a = new ArrayList();
                                a.add(rs.getInt(2));
                                id1 = rs.getInt(1);
                            }
                        }
                    }
                    // Flushes the last group, which the loop never puts. The has_results check
                    // means an empty result set adds no entry with a null list.
                    if(has_results){
                        hm.put(id1, new CIdArrayDescriptor(a));
                    }
                    break;

                case 1003:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDIDARRAY...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            a = new ArrayList();
                            // A null third column still records the id with its name, but with an
                            // empty id list. This lets ids that have no linked rows appear in the
                            // map.
                            if(rs.getObject(3) != null){
                                a.add(rs.getInt(3));
                            }
                            id1 = rs.getInt(1);
                            sname = rs.getString(2);
                        }
                        else{
                            if(id1 == rs.getInt(1)){
                                if(rs.getObject(3) != null){
                                    a.add(rs.getInt(3));
                                }
                            }
                            else{
                                hm.put(id1, new CNameAndIdArrayDescriptor(sname, a));

                                a = new ArrayList();
                                if(rs.getObject(3) != null){
                                    a.add(rs.getInt(3));
                                }
                                id1 = rs.getInt(1);
                                sname = rs.getString(2);
                            }
                        }
                    }
                    if(has_results){
                        hm.put(id1, new CNameAndIdArrayDescriptor(sname, a));
                    }
                    break;

                case 1004:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDSTATUS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);

                        hm.put(id1, new AssetData(sname, sid2));
                    }
                    break;

                case 1005:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDPRIORITY...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sid3 = rs.getShort(4);
                        hm.put(id1, new NameStatusPriorityDescriptor(sname, sid2, sid3));
                    }
                    break;

                case 1008:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEDESCRIPTIONSTATUSANDPRIORITY...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sdesc = rs.getString(3);
                        sid2 = rs.getShort(4);
                        sid3 = rs.getShort(5);
                        hm.put(id1, new NamePair(sname, sdesc, sid2, sid3));
                    }
                    break;

                case 1009:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSSEVERITYANDPRIORITY...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){

                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sid3 = rs.getShort(4);
                        sid4 = rs.getShort(5);
                        sid5 = rs.getShort(6);
                        hm.put(id1, new DefectDetails(sname, sid2, sid3, sid4, sid5));
                    }
                    break;

                case 1010:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSSEVERITYPRIORITYREPORTERANDASSIGNEDTO...");
                    int id = -1;
                    rs = stat.executeQuery(query);
                    // further rows of the same id only add another assignee
                    while (rs.next()){
                        int new_id = rs.getInt(1);
                        if(new_id != id){
                            id = rs.getInt(1);
                            sname = rs.getString(2);
                            sid2 = rs.getShort(3);
                            sid3 = rs.getShort(4);
                            sid4 = rs.getShort(5);
                            sid5 = rs.getShort(6);
                            id2 = rs.getInt(7);
                            id3 = rs.getInt(8);
                            a = new ArrayList();
                            a.add(id3);
                            hm.put(id, new DefectDescriptor(sname, sid2, sid3, sid4, sid5, id2, a));
                        }
                        else{
                            // This cast relies on the entry having been put by this same branch
                            // when the id first appeared.
                            dd = (DefectDescriptor)hm.get(id);
                            dd.assignedTo.add(rs.getInt(8));
                        }
                    }
                    break;

                case 1011:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSPRIORITYANDPROGRESS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sid3 = rs.getShort(4);
                        lid1 = rs.getDouble(5);
                        lid2 = rs.getDouble(6);
                        hm.put(id1, new DefectSummary(sname, sid2, sid3, lid1, lid2));
                    }
                    break;

                case 1012:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSSEVERITYPRIORITYANDPROGRESS_API...");
                    id = -1;
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sid3 = rs.getShort(4);
                        sid4 = rs.getShort(5);
                        lid1 = rs.getDouble(6);
                        lid2 = rs.getDouble(7);
                        hm.put(id1, new SeverityProgressSummary(sname, sid2, sid3, sid4, lid1, lid2));
                    }
                    break;

                case 1013:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDPROGRESS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        lid1 = rs.getDouble(3);
                        lid2 = rs.getDouble(4);
                        hm.put(id1, new ProgressSummary(sname, lid1, lid2));
                    }
                    break;

                case 1014:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEPRIORITYANDPROGRESS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        lid1 = rs.getDouble(4);
                        lid2 = rs.getDouble(5);
                        hm.put(id1, new TaskSummary(sname, sid2, lid1, lid2));
                    }
                    break;
                
                case 1015:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDPROGRESS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        lid1 = rs.getDouble(4);
                        lid2 = rs.getDouble(5);
                        hm.put(id1, new SprintSummary(sname, sid2, lid1, lid2));
                    }
                    break;
                
                case 1016:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDTESTCASERESULTS...");
                    
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        id2 = rs.getInt(4);
                        id3 = rs.getInt(5);
                        id4 = rs.getInt(6);
                        id5 = rs.getInt(7);
                        id6 = rs.getInt(8);
                        hm.put(id1, new NameStatusTestCaseResultsDescriptor(sname, sid2, new StatusCounts(id2, id3, id4, id5, id6)));
                    }
                    break;
                
                case 1017:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_IDANDNAME...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        id2 = rs.getInt(2);
                        sname = rs.getString(3);
                        // Rows whose first two ids are equal are skipped, so no id maps to itself.
                        if(id1 != id2){
                            hm.put(id1, new CIdAndNameDescriptor(id2, sname));
                        }
                    }
                    break;
                    
                case 1020:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USERS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        // Only the value 1 counts as true. Every other value, including a SQL NULL
                        // read as 0, is false.
                        sname = rs.getString(2); boolean b1 = (rs.getInt(3) == 1)?true:false; boolean b2 = (rs.getInt(4) == 1)?true:false; sdesc = rs.getString(5);

                        hm.put(id1, new UserDescriptor(sname, b1, b2, sdesc));
                    }
                    break;
                    
                case 1022:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USER_ABSENCE_CALENDARS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        sid2 = rs.getShort(2);
                        sname = rs.getString(3); sdesc = rs.getString(4); sid3 = rs.getShort(5);
                        // Same grouping as function 1002. Each id collects its absence entries in
                        // row order, and the last group is flushed after the loop.
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            a = new ArrayList();
                            a.add(new AbsenceCalendarEntry(sid2, sname, sdesc, sid3));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            a.add(new AbsenceCalendarEntry(sid2, sname, sdesc, sid3));
                        }else{
                            hm.put(id1, new AbsencesDescriptor(a));
                            a = new ArrayList();
                            a.add(new AbsenceCalendarEntry(sid2, sname, sdesc, sid3));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new AbsencesDescriptor(a));
                    }
                    break;
                    
                case 1023:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USER_HOLIDAY_CALENDARS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        sname = rs.getString(2); sdesc = rs.getString(3);
                        // Same grouping as function 1002, collecting one availability range per
                        // row.
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            a = new ArrayList();
                            a.add(new HolidayEntry(sname, sdesc));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            a.add(new HolidayEntry(sname, sdesc));
                        }else{
                            hm.put(id1, new HolidaysDescriptor(a));
                            a = new ArrayList();
                            a.add(new HolidayEntry(sname, sdesc));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new HolidaysDescriptor(a));
                    }
                    break;
                
                case 1030:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SUTS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sdesc = rs.getString(3); sid2 = rs.getShort(4); sid3 = rs.getShort(5);
                        hm.put(id1, new SutRecord(sname, sdesc, sid2, sid3));
                    }
                    break;
                    
                case 1031:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SUT_RESULTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        id2 = rs.getInt(2); id3 = rs.getInt(3); id4 = rs.getInt(4); id5 = rs.getInt(5); id6 = rs.getInt(6);
                        hm.put(id1, new CResultsDescriptor(id2, id3, id4, id5, id6));
                    }
                    break;
                    
                case 1032:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_REQUIREMENTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sid2 = rs.getShort(3); sid3 = rs.getShort(4); sid4 = rs.getShort(5); sid5 = rs.getShort(6); sid6 = rs.getShort(7);
                        // Columns beyond the seventh are not read here, so each requirement gets
                        // -1 and an empty string as fixed values.
                        hm.put(id1, new RequirementData(sname, sid2, sid3, sid4, sid5, sid6, -1, ""));
                    }
                    break;
                    
                case 1033:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SPECIFICATIONS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sid2 = rs.getShort(3); sid3 = rs.getShort(4); sid4 = rs.getShort(5); sid5 = rs.getShort(6);
                        hm.put(id1, new SpecificationData(sname, sid2, sid3, sid4, sid5));
                    }
                    break;
                
                case 1034:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAME...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        hm.put(id1, new NameStatusValueDescriptor(sname, sid2));
                    }
                    break;
                    
                case 1035:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAME...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        id2 = rs.getInt(3);
                        sid2 = rs.getShort(4);
                        hm.put(id1, new NameStatusValueDescriptor(sname, id2, sid2));
                    }
                    break;
                
                case 1036:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SESSIONS_PROGRESS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); String sname2 = rs.getString(3); String sname3 = rs.getString(4); sid2 = rs.getShort(5);
                        id2 = rs.getInt(6); id3 = rs.getInt(7); id4 = rs.getInt(8); id5 = rs.getInt(9);
                        id6 = rs.getInt(10); id7 = rs.getInt(11); id8 = rs.getInt(12); id9 = rs.getInt(13);
                        id10 = rs.getInt(14); id11 = rs.getInt(15); sid3 = rs.getShort(16);
                        hm.put(id1, new CampaignSessionRow(sname, sname2, sname3, sid2, id2, id3, id4, id5, id6, id7, id8, id9, id10, id11,sid3));
                    }
                    break;
                case 1037:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_AGENTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sdesc = rs.getString(3); long lid3 = rs.getLong(4); long lid4 = rs.getLong(5);
                        // String concatenation turns a missing session attribute into the text
                        // "null" rather than failing.
                        String username = "" + session.getAttribute("agent_id");
                        // Column 1 is read here as a string, while the map key uses the same
                        // column as an int.
                        sid2 = AgentStatus.getStatus(rs.getString(1), username, lid3, lid4);

                        hm.put(id1, new AgentInfo(sname, sdesc, sid2));
                    }
                    break;
                case 1040:
                    
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_DOCUMENTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); id2 = rs.getInt(3); sdesc = rs.getString(4); sid2 = rs.getShort(5);
                        hm.put(id1, new FreezeStatusDescriptor(sname, id2, sdesc, sid2));
                    }
                    break;

                case 1061:

                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_PROJECTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        hm.put(id1, new CNameDescriptor(sname));
                    }
                    break;

                case 1063:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SPRINTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sid2 = rs.getShort(3);
                        hm.put(id1, new SprintData(sname, sid2));
                    }
                    break;

                case 1064:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TASKS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); lid1 = rs.getDouble(3); int i1 = rs.getInt(4); boolean approved = (i1 == 1)?true:false;
                        hm.put(id1, new TaskRecord(sname, lid1, approved));
                    }
                    break;

                case 1071:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TESTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        // The value is stored in the field before being passed on, which is why
                        // the field keeps the last row's value.
                        sname = rs.getString(2); this.nodeCount = rs.getInt(3); sid2 = rs.getShort(4); sid3 = rs.getShort(5);
                        sid4 = rs.getShort(6); sid5 = rs.getShort(7); sid6 = rs.getShort(8);

                        hm.put(id1, new TestDetails(sname, this.nodeCount, sid2, sid3, sid4, sid5, sid6));
                    }
                    break;

                case 1072:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing GET_ALL_TEST_BOOLEAN_ATTRIBUTES...");
                    rs = stat.executeQuery(query);
                    // Declared here and reused by the next two string and integer attribute
                    // branches, because all cases share the switch's scope.
                    HashMap hmm = null;
                    while(rs.next()){
                        sname = rs.getString(2); boolean propertyValueTR = (rs.getInt(3) == 1)?true:false; boolean propertyValueEND = (rs.getInt(4) == 1)?true:false;
                        // Same grouping as function 1002, but each id holds a map keyed by
                        // attribute name. A repeated name within one id keeps the last row's
                        // value.
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 3, sname, Boolean.valueOf(propertyValueTR), propertyValueEND));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            hmm.put(sname, new CTestAttribute((short) 3, sname, Boolean.valueOf(propertyValueTR), propertyValueEND));
                        }else{
                            hm.put(id1, new AttributesDescriptor(hmm));
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 3, sname, Boolean.valueOf(propertyValueTR), propertyValueEND));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new AttributesDescriptor(hmm));
                    }
                    break;
                    
                case 1073:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TEST_STRING_ATTRIBUTES...");
                    rs = stat.executeQuery(query);
                    hmm = null;
                    while(rs.next()){
                        sname = rs.getString(2); sdesc = rs.getString(3); boolean persTR = (rs.getInt(4) == 1)?true:false;
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 1, sname, sdesc, persTR));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            hmm.put(sname, new CTestAttribute((short) 1, sname, sdesc, persTR));
                        }else{
                            hm.put(id1, new AttributesDescriptor(hmm));
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 1, sname, sdesc, persTR));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new AttributesDescriptor(hmm));
                    }
                    break;
                    
                case 1074:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TEST_INTEGER_ATTRIBUTES...");
                    rs = stat.executeQuery(query);
                    hmm = null;
                    while(rs.next()){
                        sname = rs.getString(2); sdesc = rs.getString(3); boolean persTR = (rs.getInt(4) == 1)?true:false;
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 2, sname, sdesc, persTR));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            hmm.put(sname, new CTestAttribute((short) 2, sname, sdesc, persTR));
                        }else{
                            hm.put(id1, new AttributesDescriptor(hmm));
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 2, sname, sdesc, persTR));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new AttributesDescriptor(hmm));
                    }
                    break;
                
                // Both function ids are read with the same column layout and produce the same
                // descriptor type.
                case 1083:
                case 1084:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TESTCASES...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1); id2 = rs.getInt(2); sname = rs.getString(3); boolean b3 = rs.getBoolean(4); boolean b4 = rs.getBoolean(5); sid2 = rs.getShort(6);
                        // The JDBC booleans are passed on as 1 or 0.
                        hm.put(id1, new ReusableTestcaseData(id2, sname, b3?1:0, b4?1:0, sid2));
                    }
                    break;

                case 1095:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SCHEDULES...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sdesc = rs.getString(3);
                        hm.put(id1, new ScheduleDescriptor(sname, sdesc));
                    }
                    break;
                
                case 1096:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_EXPLORATORYSESSIONS_PROGRESS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sdesc = rs.getString(4);
                        // Reuses the sname2 variable declared in the 1036 branch, which is in
                        // scope because all cases share the switch body.
                        String sname2 = rs.getString(5);
                        hm.put(id1, new ExplorationRecord(sname, sid2, sdesc, sname2));
                    }
                    break;
                    
                default:
                    // An unsupported id is only traced. rs stays null, so the map is returned
                    // empty.
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + function + " not found !");
                    break;
            } //end switch

            // Closes the statement resources on the normal path. The finally block closes them
            // again, and JDBC treats close on an already-closed object as a no-op.
            if(rs != null){
                try{
                    rs.close();
                }catch(SQLException e){
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }

            if(stat != null){
                try{
                    stat.close();
                }catch (SQLException e){
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }catch (SQLException e){
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        }catch (Exception e){
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        }finally{
            if(rs != null){
                try{
                    rs.close();
                }catch(SQLException e){
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }

            if(stat != null){
                try{
                    stat.close();
                }catch (SQLException e){
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        // Reached after every caught exception as well as on success. conn is still null here if
        // getConnection failed.
        AppContext.connectionFactory.freeConnection(conn);

        return hm;
    }

  ////////////////////////////////////////////////////////////////////////////
  // Build a map of the requested requirements from a JSON tree
  ////////////////////////////////////////////////////////////////////////////
  public static HashMap jsonToRequirementMap(HttpSession session, int connIndex, String jsonString, Vector reqIds) {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "jsonTreeToRequirementHashtable(" + reqIds + ")");
    HashMap requirementsHashMap = new HashMap();

    try {
      // If jsonString is not a JSON array, the exception is printed and an empty map is returned.
      // Callers get no null and no error.
      fillRequirementMap(session, connIndex, requirementsHashMap, new JSONArray(jsonString), reqIds);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
    return requirementsHashMap;
  }

  private static void fillRequirementMap(HttpSession session, int connIndex, HashMap requirementsHashMap, JSONArray treeTables, Vector reqIds) {
    try {
      int tableSize = treeTables.length();
      for (int i = 0; i < tableSize; i++) {
        JSONObject c = treeTables.getJSONObject(i);

        int num = c.getInt("id");
        String type = c.getString("type");
        // The cIndex is turned into a string and compared against "" + connIndex further down. A
        // node missing cIndex throws JSONException, which ends the scan of this whole array.
        String refected = "" + c.getInt("cIndex");
        // Only nodes of type "r" whose id appears in reqIds become entries. Folder nodes ("fl")
        // are walked only when their cIndex matches connIndex, so folders of other connections are
        // skipped with all their children.
        if (type.equals("r") && reqIds.contains(num)) {
          String name = c.getString("name");
          // These defaults of 10 and 20 are kept when the visible-column value matches no case
          // below. For case 2 only priority is set, and it is set to the same 20.
          short status = 10;
          short priority = 20;
          switch (AppContext.requirementDatabaseTypes[connIndex]) {
            case 1:
              status = (short) c.getInt("status");
              priority = (short) c.getInt("priority");
              break;
            case 2:
              priority = 20;
              break;
            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
              AbstractIssueSource requirementEngine = null;
              // An engine stored in the session under "thirdparty.requirement.engine." + connIndex
              // is preferred. Without a session, or without that attribute, the per-connection
              // entry from ServiceLocator maps the raw status and priority strings instead.
              if (session != null)
                requirementEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + connIndex);
              if (requirementEngine != null) {
                status = requirementEngine.getWarnThreshold(c.getString("status"));
                priority = requirementEngine.getErrorThreshold(c.getString("priority"));
              }
              else {
                status = ServiceLocator.getRequirementEngine(connIndex).getWarnThreshold(c.getString("status"));
                priority = ServiceLocator.getRequirementEngine(connIndex).getErrorThreshold(c.getString("priority"));
              }
              break;
          }
          // Each of these JSON ints is narrowed with a plain cast to short. A value outside
          // -32768..32767 wraps silently, so 40000 becomes -25536.
          short cost = (short) c.getInt("n1");
          short time = (short) c.getInt("risk");
          short impact = (short) c.getInt("freeze");
          // Keys are autoboxed Integer ids. A duplicate id later in the tree, or in a nested
          // folder, replaces the earlier entry.
          requirementsHashMap.put(num, new RequirementData(name, status, priority, cost, time, impact, -1, ""));
        }
        else if (type.equals("fl") && refected.equals("" + connIndex)) {
          // This recursion shares the same map. A JSONException thrown inside a child folder is
          // caught in that call, so the parent loop continues with its next sibling.
          fillRequirementMap(session, connIndex, requirementsHashMap, c.getJSONArray("childs"), reqIds);
        }
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * This returns a raw map from defect id (Integer) to CDefectDescriptor, holding only ids listed
   * in defectIds. Malformed JSON yields an empty map.
   */
  public static HashMap jsonToDefectMap(HttpSession session, int connIndex, String jsonString, Vector defectIds) {

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "jsonTreeToDefectHashtable(" + defectIds + ")");
    HashMap defectsHashMap = new HashMap();

    try {
      fillDefectMap(session, connIndex, defectsHashMap, new JSONArray(jsonString), defectIds);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
    return defectsHashMap;
  }

  private static void fillDefectMap(HttpSession session, int connIndex, HashMap defectsHashMap, JSONArray treeTables, Vector defectIds) {
    try {
      int tableSize = treeTables.length();
      for (int i = 0; i < tableSize; i++) {
        JSONObject c = treeTables.getJSONObject(i);

        int num = c.getInt("id");
        String type = c.getString("type");
        String refected = "" + c.getInt("cIndex");
        // This is the same walk as for requirements, but it matches nodes of type "d" and branches
        // on bugTrackingDatabaseTypes rather than requirementDatabaseTypes.
        if (type.equals("d") && defectIds.contains(num)) {
          String name = c.getString("name");
          short status = 10;
          short severity = 20;
          short priority = 20;
          // For column values 2 and 17 or higher, no case matches, so status stays 10 and severity
          // and priority stay 20.
          switch (AppContext.bugTrackingDatabaseTypes[connIndex]) {
            case 1:
              status = (short) c.getInt("status");
              priority = (short) c.getInt("priority");
              severity = (short) c.getInt("severity");
              break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
              AbstractQueryEngine abstractEngine = null;
              // The session engine stored under "thirdparty.bugtracking.engine." + connIndex takes
              // precedence. Otherwise the ServiceLocator extra for this connection converts
              // status, priority and severity.
              if (session != null)
                abstractEngine = (AbstractQueryEngine) session.getAttribute("thirdparty.bugtracking.engine." + connIndex);
              if (abstractEngine != null) {
                status = abstractEngine.getStatusWeight(c.getString("status"));
                priority = abstractEngine.getPriorityWeight(c.getString("priority"));
                severity = abstractEngine.getSeverityWeight(c.getString("severity"));
              }
              else {
                status = ServiceLocator.getBugTrackingEngine(connIndex).getStatusWeight(c.getString("status"));
                priority = ServiceLocator.getBugTrackingEngine(connIndex).getPriorityWeight(c.getString("priority"));
                severity = ServiceLocator.getBugTrackingEngine(connIndex).getSeverityWeight(c.getString("severity"));
              }
              break;
          }
          // The id is passed both as the key and inside the descriptor.
          defectsHashMap.put(num, new CDefectDescriptor(num, name, status, severity, priority, -1, ""));
        }
        else if (type.equals("fl") && refected.equals("" + connIndex)) {
          fillDefectMap(session, connIndex, defectsHashMap, c.getJSONArray("childs"), defectIds);
        }
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get sut ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getSutIdsInFolder(String folderId) {
    StringBuffer sutIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, sut_name";
    // This query yields a map from folder id to the ids of its child folders, read from the
    // self-join on folder_id_2. It is re-run on every call, so each public lookup costs two
    // queries.
    HashMap FolderHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap SutHashMap = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name FROM table_sut, table_folder WHERE table_sut.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));
    // Integer.parseInt throws NumberFormatException for a non-numeric or null folderId. An unknown
    // folder id returns an empty string.
    CNameAndIdArrayDescriptor nameAndIdArrayDescriptor = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));
    if (nameAndIdArrayDescriptor != null) {
      appendSutIds(FolderHashtable, SutHashMap, Integer.parseInt(folderId), nameAndIdArrayDescriptor, sutIds);
    }
    return sutIds.toString();
  }

  /**
   * The walk is depth-first with children before the folder itself, so ids from subfolders come
   * first in the list. Nothing guards against cycles, so a folder that is its own ancestor would
   * recurse without end.
   */
  private void appendSutIds(HashMap FolderHashtable, HashMap SutHashMap, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer sutIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Child folder 2 is never descended into, even if it sits under the requested folder.
        if (_folder_id != 2) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendSutIds(FolderHashtable, SutHashMap, _folder_id, nameAndIdArrayHashtable2, sutIds);
          }
        }
      }
    }
    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) SutHashMap.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int sut_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        // A comma is added only when the buffer is already non-empty, so the result has no leading
        // or trailing separator.
        if (sutIds.length() > 0) {
          sutIds.append(",");
        }
        sutIds.append(sut_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get requirement ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getRequirementIdsInFolder(String folderId) {
    StringBuffer requirementIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, requirement_name";
    HashMap FolderHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap RequirementHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));

    CNameAndIdArrayDescriptor nameAndIdArrayDescriptor = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));

    if (nameAndIdArrayDescriptor != null) {
      appendRequirementIds(FolderHashtable, RequirementHashtable, Integer.parseInt(folderId), nameAndIdArrayDescriptor, requirementIds);
    }

    return requirementIds.toString();
  }

  private void appendRequirementIds(HashMap FolderHashtable, HashMap RequirementHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayDescriptor, StringBuffer requirementIds) {
    if (nameAndIdArrayDescriptor.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayDescriptor.idArray) {
        // Subfolder id 3 is excluded from the walk.
        if (_folder_id != 3) {
          CNameAndIdArrayDescriptor nameAndIdArrayDescriptor2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayDescriptor2 != null) {
            appendRequirementIds(FolderHashtable, RequirementHashtable, _folder_id, nameAndIdArrayDescriptor2, requirementIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayDescriptor3 = (CNameAndIdArrayDescriptor) RequirementHashtable.get(folder_id);
    if (nameAndIdArrayDescriptor3 != null) {
      for (int requirement_id : (ArrayList<Integer>) nameAndIdArrayDescriptor3.idArray) {
        if (requirementIds.length() > 0) {
          requirementIds.append(",");
        }
        requirementIds.append(requirement_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get specification ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getSpecificationIdsInFolder(String folderId) {
    StringBuffer specificationIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, specification_name";
    HashMap FolderHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap SpecificationHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));

    if (nameAndIdArrayHashtable != null) {
      appendSpecificationIds(FolderHashtable, SpecificationHashtable, Integer.parseInt(folderId), nameAndIdArrayHashtable, specificationIds);
    }

    return specificationIds.toString();
  }

  private void appendSpecificationIds(HashMap FolderHashtable, HashMap SpecificationHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer specificationIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Subfolder id 4 is excluded from the walk.
        if (_folder_id != 4) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendSpecificationIds(FolderHashtable, SpecificationHashtable, _folder_id, nameAndIdArrayHashtable2, specificationIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) SpecificationHashtable.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int specification_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        if (specificationIds.length() > 0) {
          specificationIds.append(",");
        }
        specificationIds.append(specification_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get test case ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getTestIdsInFolder(String folderId) {
    StringBuffer testIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, test_name";
    HashMap FolderHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap TestHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));
    CNameAndIdArrayDescriptor nameAndIdArrayHashtable = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));
    if (nameAndIdArrayHashtable != null) {
      appendTestIds(FolderHashtable, TestHashtable, Integer.parseInt(folderId), nameAndIdArrayHashtable, testIds);
    }
    return testIds.toString();
  }

  private void appendTestIds(HashMap FolderHashtable, HashMap TestHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer testIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Subfolder id 5 is excluded from the walk.
        if (_folder_id != 5) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendTestIds(FolderHashtable, TestHashtable, _folder_id, nameAndIdArrayHashtable2, testIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) TestHashtable.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int test_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        if (testIds.length() > 0) {
          testIds.append(",");
        }
        testIds.append(test_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get campaign ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getCampaignIdsInFolder(String folderId) {
    StringBuffer campaignIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, campaign_name";
    HashMap FolderHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap CampaignHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));
    CNameAndIdArrayDescriptor nameAndIdArrayHashtable = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));
    if (nameAndIdArrayHashtable != null) {
      appendCampaignIds(FolderHashtable, CampaignHashtable, Integer.parseInt(folderId), nameAndIdArrayHashtable, campaignIds);
    }
    return campaignIds.toString();
  }

  private void appendCampaignIds(HashMap FolderHashtable, HashMap CampaignHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer campaignIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Subfolder id 6 is excluded from the walk.
        if (_folder_id != 6) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendCampaignIds(FolderHashtable, CampaignHashtable, _folder_id, nameAndIdArrayHashtable2, campaignIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) CampaignHashtable.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int campaign_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        if (campaignIds.length() > 0) {
          campaignIds.append(",");
        }
        campaignIds.append(campaign_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get defect ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getDefectIdsInFolder(String folderId) {
    StringBuffer defectIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, defect_name";
    HashMap FolderHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap DefectHashtable = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_int, table_folder WHERE table_def_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));
    CNameAndIdArrayDescriptor nameAndIdArrayHashtable = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));
    if (nameAndIdArrayHashtable != null) {
      appendDefectIds(FolderHashtable, DefectHashtable, Integer.parseInt(folderId), nameAndIdArrayHashtable, defectIds);
    }
    return defectIds.toString();
  }

  private void appendDefectIds(HashMap FolderHashtable, HashMap DefectHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer defectIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Subfolder id 7 is excluded from the walk.
        if (_folder_id != 7) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendDefectIds(FolderHashtable, DefectHashtable, _folder_id, nameAndIdArrayHashtable2, defectIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) DefectHashtable.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int defect_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        if (defectIds.length() > 0) {
          defectIds.append(",");
        }
        defectIds.append(defect_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Returns the requirement -> specification (or requirement -> test) links of the given requirements
  ////////////////////////////////////////////////////////////////////////////
  public HashMap getRequirementSpecOrTestLinks(int connIndex, Vector requirementIdVector) {
    // replaceAll is used for the tag condition and replaceFirst for the placeholders. If the
    // generated condition text contained "$" or "\", it would be read as regex replacement syntax.
    return AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() ?
            queryMap((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #requirement_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("10")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirementIdVector, "requirement_id", false)).replaceFirst("#conn_index#", "" + connIndex))
            : queryMap((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #requirement_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id".replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("10")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirementIdVector, "requirement_id", false)).replaceFirst("#conn_index#", "" + connIndex));
  }

  /**
   * This is the reverse lookup of getRequirementSpecOrTestLinks, filtered by specification or test
   * ids instead of requirement ids. It prints its inputs and the specification query to stdout on
   * every call.
   */
  public HashMap getRequirementLinksWithLog(int connIndex, Vector specificationOrTestIdVector) {
    System.out.println("- - - - getAllRequirementsSpecificationsOrTests2Hashmap");
    System.out.println("- - - - connIndex                   = " + connIndex);
    System.out.println("- - - - specificationOrTestIdVector = " + specificationOrTestIdVector);

    // The printed query is always the specification variant, even when the test variant is the one
    // executed below.
    System.out.println("- - - - query = " + ("SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #specification_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationOrTestIdVector, "specification_id", false)).replaceFirst("#conn_index#", "" + connIndex)));

    return (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) ?
            queryMap((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #specification_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationOrTestIdVector, "specification_id", false)).replaceFirst("#conn_index#", "" + connIndex))
            : queryMap((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #test_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id".replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("10")).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationOrTestIdVector, "test_id", false)).replaceFirst("#conn_index#", "" + connIndex));

  }

  /**
   * These are specification to test link pairs filtered by specification ids. Unlike the
   * requirement lookups, they are not limited by conn_index.
   */
  public HashMap getSpecTestLinksBySpec(Vector specificationIdVector) {
    return queryMap((short) 1002, "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationIdVector, "specification_id", false)));
  }

  public HashMap getSpecTestLinksByTest(Vector testIdVector) {
    return queryMap((short) 1002, "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #test_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("10")).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIdVector, "test_id", false)));
  }

  /**
   * These are test to defect pairs found through test executions and limited to one connection.
   */
  public HashMap getTestDefectLinksByTest(int connIndex, Vector testIdVector) {
    return queryMap((short) 1002, "SELECT DISTINCT test_id, defect_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND #test_ids# AND conn_index=#conn_index# ORDER BY test_id, defect_id".replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIdVector, "test_id", false)).replaceFirst("#conn_index#", "" + connIndex));
  }

  /**
   * This is the same join as getTestDefectLinksByTest, filtered by defect ids instead.
   */
  public HashMap getTestDefectLinksByDefect(int connIndex, Vector defectIdVector) {
    return queryMap((short) 1002, "SELECT DISTINCT test_id, defect_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND #defect_ids# AND conn_index=#conn_index# ORDER BY test_id, defect_id".replaceFirst("#defect_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, defectIdVector, "defect_id", false)).replaceFirst("#conn_index#", "" + connIndex));
  }
    
    
    
    
    /**
     * Computes the requirement, specification and test coverage of a SUT.
     */
    public CSutCoverageDescriptor getSutCoverage(String sutId) {
        
        final String TRACE_MARKER = "[thread utils  ]  ";
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, TRACE_MARKER, "[-] calling getSutN1N2N3_API("+sutId+")...");
        // only a numeric id is put into the SQL statements
        String sutIdNumber = String.valueOf(Integer.parseInt(sutId));
        // SUT data
        HashMap hashMapn1n2n3 = queryMap((short) 1030, "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag WHERE table_sut.sut_id=#sut_id# #condition_current_revision_sut# ".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("10")).replaceFirst("#sut_id#", sutIdNumber));
        
        // hashMapRequirements : requirement_id -> requirement data
        HashMap[] hashMapRequirements = new HashMap[AppContext.requirementConfigBackup.nbConnectors];

        // hashMapSpecifications : specification_id -> specification data
        HashMap[] hashMapSpecifications = new HashMap[AppContext.requirementConfigBackup.nbConnectors];

        // hashMapTests : test_id -> test data
        HashMap[] hashMapTests = new HashMap[AppContext.requirementConfigBackup.nbConnectors];
        
        // link tables
        HashMap[] hashMapn1n2 = new HashMap[AppContext.requirementConfigBackup.nbConnectors];   // key: sut id     value : list of requirement id
        HashMap[] hashMapn4n2 = new HashMap[AppContext.requirementConfigBackup.nbConnectors];   // key: specification id value : list of test id
        HashMap[] hashMapn2n4 = new HashMap[AppContext.requirementConfigBackup.nbConnectors];   // key: requirement id   value : list of specification id (list of test id if specifications are not in the lifecycle)

        CCalendarUtils.getCurrentTimeMillis();
        Vector requirements;
        String requirementTreeJson = ServiceLocator.getEstimateCalculator().getRequirementTreeJson();
        
        CIdArrayDescriptor descriptor;
        for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, TRACE_MARKER, "================================ index="+index+" =======================================");
            // sutIdNumber holds only digits, and the connector index is appended the same way.
            // Neither can alter the statement structure.
            hashMapn1n2[index] = queryMap((short) 1002, "SELECT DISTINCT sut_id, requirement_id FROM table_sut_req, table_sut_req_tag WHERE sut_id=#sut_id# AND conn_index=#conn_index# #condition_current_link_sut_req# ORDER BY requirement_id".replaceAll("#condition_current_link_sut_req#", SqlQueryBuilder.sutReqTagCondition("10")).replaceFirst("#sut_id#", sutIdNumber).replaceFirst("#conn_index#", ""+index));
            // A null descriptor means the SUT has no requirement on this connector. That
            // connector's requirement, specification and test maps then stay null, and the later
            // stages check for this.
            descriptor = (CIdArrayDescriptor)hashMapn1n2[index].get(Integer.parseInt(sutId));
            if (descriptor != null) {
                requirements = new Vector(descriptor.idArray);

                HashMap requirementsSutIds = null;
                HashMap specificationsSutIds = null;
                // Requirement details are read from the full requirement tree json, not through
                // SQL.
                hashMapRequirements[index] = jsonToRequirementMap(null, index, requirementTreeJson, requirements);
               
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, TRACE_MARKER, "hashMapRequirements = "+hashMapRequirements);
                
                if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                    hashMapn2n4[index] = queryMap((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #requirement_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("10")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "requirement_id", false)).replaceFirst("#conn_index#", ""+index));
                    
                    // find all unique specification ids
                    requirements = new Vector();
                    // The requirements vector is reused to collect distinct specification ids.
                    // Vector.contains is linear, so this collection is quadratic in the number of
                    // ids.
                    descriptor = null;
                    for (Iterator iter = hashMapn2n4[index].values().iterator(); iter.hasNext();) {
                        descriptor = (CIdArrayDescriptor)iter.next();
                        for (Iterator iter_int = descriptor.idArray.iterator(); iter_int.hasNext();) {
                            Integer specId = (Integer)iter_int.next();
                            int specIdInt = specId.intValue();
                            if (!requirements.contains(specIdInt)) {
                                requirements.add(specIdInt);
                            }   // if 
                        }   // for ids
                    }   // for descriptors

                    // Both specification queries use the same distinct id list built just above.
                    hashMapSpecifications[index] = queryMap((short) 1033, "SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE #specification_ids# #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "table_spec.specification_id", false)));
                    hashMapn4n2[index] = queryMap((short) 1002, "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "specification_id", false)));

                    // find all unique test ids
                    requirements = new Vector();
                    // The vector is refilled, this time with distinct test ids from the
                    // specification-to-test links.
                    descriptor = null;
                    for (Iterator iter = hashMapn4n2[index].values().iterator(); iter.hasNext();) {
                        descriptor = (CIdArrayDescriptor)iter.next();
                        for (Iterator iter_int = descriptor.idArray.iterator(); iter_int.hasNext();) {
                            Integer testId = (Integer)iter_int.next();
                            int testIdInt = testId.intValue();
                            if (!requirements.contains(testIdInt)) {
                                requirements.add(testIdInt);
                            }   // if 
                        }   // for ids
                    }   // for descriptors

                    // The nested count adds the number of cases per test. Test data is filtered on
                    // time tag 10, the same value passed to the other tag conditions.
                    hashMapTests[index] = queryMap((short) 1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "10").replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "tt.test_id", false)));
                } // if use of spec
                else {  // simple case, no spec
                    // Without specifications, requirements link directly to tests. hashMapn2n4
                    // then maps requirement id to test ids.
                    hashMapn2n4[index] = queryMap((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #requirement_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id".replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("10")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "requirement_id", false)).replaceFirst("#conn_index#", ""+index));

                    // find all unique test ids
                    requirements = new Vector();
                    descriptor = null;
                    for (Iterator iter = hashMapn2n4[index].values().iterator(); iter.hasNext();) {
                        descriptor = (CIdArrayDescriptor)iter.next();
                        for (Iterator iter_int = descriptor.idArray.iterator(); iter_int.hasNext();) {
                            Integer testId = (Integer)iter_int.next();
                            int testIdInt = testId.intValue();
                            if (!requirements.contains(testIdInt)) {
                                requirements.add(testIdInt);
                            }   // if 
                        }   // for ids
                    }   // for descriptors

                    hashMapTests[index] = queryMap((short) 1071, "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND #test_ids# AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "10").replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirements, "tt.test_id", false)));
                }
            }   // if requirement(s) found for this sut
        }   // for each connector        
        
        // begin coverage computation
        HashMap hashMapC1 = new HashMap();
        // W2 and X2 hold, per specification id, the summed weight and weighted value from its
        // linked tests. Y3/Z3 and W3/X3 hold, per connector and requirement id, the same pair at
        // specification level and at test level. Y4/Z4, W4/X4 and U4/V4 hold the SUT's pair at
        // requirement, specification and test level. Each ratio value/weight is a percentage.
        HashMap hashMapW2 = new HashMap(), hashMapX2 = new HashMap();
        HashMap hashMapY3[] = new HashMap[AppContext.requirementConfigBackup.nbConnectors], hashMapZ3[] = new HashMap[AppContext.requirementConfigBackup.nbConnectors], hashMapW3[] = new HashMap[AppContext.requirementConfigBackup.nbConnectors], hashMapX3[] = new HashMap[AppContext.requirementConfigBackup.nbConnectors];
        HashMap hashMapY4 = new HashMap(), hashMapZ4 = new HashMap(), hashMapW4 = new HashMap(), hashMapX4 = new HashMap();
        HashMap hashMapU4 = new HashMap(), hashMapV4 = new HashMap();
        
        Map.Entry entry;

        TestDetails entry_tda1;
        SpecificationData entry_spa1;
        Integer entry_spa2;
        ArrayList idArray;
        RequirementData entry_red1;
        Integer entry_red2;
        SutRecord entry_sur1;
        
        int value_i, sum;
        double value_d;
        // Stage A
        for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
            if (hashMapTests[index] != null) {
                for (Iterator iter = hashMapTests[index].entrySet().iterator(); iter.hasNext();) {
                    entry = (Map.Entry)iter.next();
                    // Test ids are keyed across all connectors, so the first connector holding a
                    // test fixes its C1 value. Later duplicates are ignored.
                    if (!hashMapC1.containsKey(entry.getKey())) {
                        entry_tda1 = (TestDetails)entry.getValue();
                        
                        if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
                            // C1 is the mean of the status percent and the normalized
                            // executability. For example, 80 and 60 give 70.
                            hashMapC1.put(entry.getKey(), new Integer((Math.round((TestStatusUtils.getCoveragePercent(entry_tda1.status)+TestStatusUtils.normalizeStatus(entry_tda1.executability)) / 2))));
                        } else {
                            // Without status and executability, every test counts as fully
                            // covering.
                            hashMapC1.put(entry.getKey(), new Integer(100));    // assume it as a value of 100
                        }
                    } // if
                }// for
            } // if
        } // for
        traceCoverageMap("hashMapC1", hashMapC1);


        // Stage B
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                if (hashMapSpecifications[index] != null) {
                    for (Iterator iter = hashMapSpecifications[index].entrySet().iterator(); iter.hasNext();) {
                        entry = (Map.Entry)iter.next();
                        // As with tests, a specification id already computed for an earlier
                        // connector is not recomputed.
                        if (!hashMapW2.containsKey(entry.getKey()) && !hashMapX2.containsKey(entry.getKey())) {
                            entry_spa1 = (SpecificationData)entry.getValue();
                            // A specification with no linked tests gets no W2/X2 entry. Later
                            // stages then miss it through their empty catch blocks.
                            descriptor = (CIdArrayDescriptor)hashMapn4n2[index].get(entry.getKey());
                            if (descriptor == null) {
                                continue;
                            }   // if 
                            idArray = descriptor.idArray;
                            sum = 0;
                            value_d = 0;
                            for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                                entry_spa2 = (Integer)iter_int.next();
                                if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
                                    sum += ReportStatusPriority.getPriorityCoverageWeight(entry_spa1.priority);
                                    // This sum is in coverage times weight units with no division
                                    // by 100. Stage C divides its equivalent by 100.
                                    value_d += (double) entry_spa1.coverage * ReportStatusPriority.getPriorityCoverageWeight(entry_spa1.priority);
                                }   // if not test status + executability
                                else {
                                    // Test ids not returned by the test query have no details, so
                                    // they add neither weight nor value.
                                    entry_tda1 = (TestDetails)hashMapTests[index].get(entry_spa2);                                   
                                    if (entry_tda1 != null) {
                                        sum += TestStatusUtils.nextLevel(entry_tda1.priority);
                                        // The spec coverage is scaled by the test's weight and by
                                        // its C1 percent. For example, coverage 100, weight 2 and
                                        // C1 70 add 140.
                                        value_d += (double) entry_spa1.coverage * TestStatusUtils.nextLevel(entry_tda1.priority) * ((Integer)hashMapC1.get(entry_spa2)).intValue() / 100.0;
                                    }   // if 
                                }   // else
                            }   // for test ids
                            hashMapW2.put(entry.getKey(), new Integer(sum));
                            hashMapX2.put(entry.getKey(), new Double(value_d));
                        }   // if not already done
                    }   // for specifications by connector
                }   // if existing specifications
            }   // for all connectors

            traceCoverageMap("hashMapW2", hashMapW2);
            traceCoverageValues("hashMapX2", hashMapX2);




            // Stage C
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                // Y3 and Z3 are created for every connector, even one without requirements. Stage
                // D and Stage F can then index them without a null check; only their entries may
                // be missing.
                hashMapY3[index] = new HashMap();
                hashMapZ3[index] = new HashMap();
                if (hashMapRequirements[index] != null) {
                    for (Iterator iter = hashMapRequirements[index].entrySet().iterator(); iter.hasNext();) {
                        entry = (Map.Entry)iter.next();
                        entry_red1 = (RequirementData)entry.getValue();
                        // Requirements whose data could not be loaded are skipped and get no entry
                        // in any per-requirement map.
                        if (entry_red1 == null) {
                            continue;
                        }   // if no data

                        // A requirement with no linked specification gets no Y3/Z3 entry. Its
                        // Stage D lookups then fail and are skipped.
                        descriptor = (CIdArrayDescriptor)hashMapn2n4[index].get(entry.getKey());
                        if (descriptor == null) {   // if no linked spec, move next
                            continue;
                        }   // if 
                        idArray = descriptor.idArray;
                        sum = 0;
                        value_d = 0;
                        for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                            entry_red2 = (Integer)iter_int.next();

                            if (!AppSettings.applicationConfigBackup.isCoverageSpecificationStatusEnabled()) {
                                sum += RequirementUtils.getPriorityCoverageWeight(entry_red1.priority);
                                // Without specification status, each linked spec just repeats the
                                // requirement's own coverage and priority weight. The ratio Z3/Y3
                                // therefore equals that coverage.
                                value_d += (double) entry_red1.coverage * RequirementUtils.getPriorityCoverageWeight(entry_red1.priority) / 100.0;
                            }   // if not spec status
                            else {
                                entry_spa1 = (SpecificationData)hashMapSpecifications[index].get(entry_red2);
                                if (entry_spa1 != null) {
                                    sum += ReportStatusPriority.getPriorityCoverageWeight(entry_spa1.priority);
                                    // With specification status in use, both the spec's priority
                                    // weight and its status percent scale the requirement
                                    // coverage.
                                    value_d += (double) entry_red1.coverage * ReportStatusPriority.getPriorityCoverageWeight(entry_spa1.priority) * ReportStatusPriority.getStatusCoveragePercent(entry_spa1.status) / 100.0;
                                }
                            }   // else
                        }   // for spec ids


                        hashMapY3[index].put(entry.getKey(), new Integer(sum));
                        hashMapZ3[index].put(entry.getKey(), new Double(value_d));
                    }   // for entries
                }   // if not null
                traceCoverageMap("hashMapY3[" + index + "]", hashMapY3[index]);
                traceCoverageValues("hashMapZ3[" + index + "]", hashMapZ3[index]);
            }   // for all connectors

            // Stage D
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                hashMapW3[index] = new HashMap();
                hashMapX3[index] = new HashMap();
                if (hashMapRequirements[index] != null) {
                    for (Iterator iter = hashMapRequirements[index].entrySet().iterator(); iter.hasNext();) {
                        entry = (Map.Entry)iter.next();
                        entry_red1 = (RequirementData)entry.getValue();
                        if (entry_red1 == null) {
                            continue;
                        }
                        value_i = ((Integer)entry.getKey()).intValue();

                        // The key is unboxed to an int here and re-autoboxed for the lookup. This
                        // matches the Integer keys used elsewhere.
                        descriptor = (CIdArrayDescriptor)hashMapn2n4[index].get(value_i);
                        if (descriptor == null) {   // if no linked spec, move next
                            continue;
                        }   // if 
                        idArray = descriptor.idArray;
                        sum = 0;
                        value_d = 0;
                        for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                            entry_red2 = (Integer)iter_int.next();


                            try {
                                // The weight is added before the value expression is evaluated. If
                                // the spec has a W2 entry but a later lookup is missing, its
                                // weight still counts while its value is dropped by the empty
                                // catch.
                                sum += ((Integer)hashMapW2.get(entry_red2)).intValue();
                                // Z3/Y3 is the requirement's specification-level percentage, which
                                // scales the spec's value from X2. For example, Z3=150.0 and Y3=3
                                // give 50; with X2=80 this adds 50*80/100=40. A spec with no W2/X2
                                // entry (no linked tests) throws a NullPointerException and is
                                // skipped.
                                value_d += (((Double)hashMapZ3[index].get(value_i)).doubleValue() / ((Integer)hashMapY3[index].get(value_i)).intValue() * ((Double)hashMapX2.get(entry_red2)).doubleValue()) / 100;

                            } catch (Exception e) {}    // missing entry
                        }   // for spec ids


                        hashMapW3[index].put(entry.getKey(), new Integer(sum));
                        hashMapX3[index].put(entry.getKey(), new Double(value_d));

                    }   // for entries
                }   // if not null
                traceCoverageMap("hashMapW3[" + index + "]", hashMapW3[index]);
                traceCoverageValues("hashMapX3[" + index + "]", hashMapX3[index]);
            }   // for all connectors
        }   // if spec in lifecycle
        else {
            // begin Stage D : if simple case, no spec
            // D.  stage C and D (integrated)
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                hashMapW3[index] = new HashMap();
                hashMapX3[index] = new HashMap();
                if (hashMapRequirements[index] != null) {
                    for (Iterator iter = hashMapRequirements[index].entrySet().iterator(); iter.hasNext();) {
                        entry = (Map.Entry)iter.next();
                        entry_red1 = (RequirementData)entry.getValue();
                        if (entry_red1 == null) {
                            continue;
                        }   // if no data

                        value_i = ((Integer)entry.getKey()).intValue();
                        descriptor = (CIdArrayDescriptor)hashMapn2n4[index].get(value_i);
                        if (descriptor == null) {
                            continue;
                        }   // if 
                        idArray = descriptor.idArray;
                        sum = 0;
                        value_d = 0;
                        for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                            entry_red2 = (Integer)iter_int.next();
                            if (!AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
                                sum += RequirementUtils.getPriorityCoverageWeight(entry_red1.priority);
                                // Without status and executability, every linked test repeats the
                                // requirement's coverage and weight, so X3/W3 equals that
                                // coverage.
                                value_d += (double) entry_red1.coverage * RequirementUtils.getPriorityCoverageWeight(entry_red1.priority) / 100.0;
                            }   // if not test status + executability
                            else {
                                entry_tda1 = (TestDetails)hashMapTests[index].get(entry_red2);
                                if (entry_tda1 != null) {
                                    sum += TestStatusUtils.nextLevel(entry_tda1.priority);
                                    // C1 is filled from every connector's test map, so any test
                                    // found in hashMapTests[index] has a C1 entry.
                                    value_d += (double) entry_red1.coverage * TestStatusUtils.nextLevel(entry_tda1.priority) * ((Integer)hashMapC1.get(entry_red2)).intValue() / 100.0;
                                }
                            }   // else
                        }   // for test ids


                        hashMapW3[index].put(entry.getKey(), new Integer(sum));
                        hashMapX3[index].put(entry.getKey(), new Double(value_d));

                    }   // for entries
                }   // if not null
                traceCoverageMap("hashMapW3[" + index + "]", hashMapW3[index]);
                traceCoverageValues("hashMapX3[" + index + "]", hashMapX3[index]);
            }   // for all connectors
        }   // else : not spec in lifecycle
        // end Stage D


        // Stage E
        for (Iterator iter = hashMapn1n2n3.entrySet().iterator(); iter.hasNext();) {
            entry = (Map.Entry)iter.next();
            entry_sur1 = (SutRecord)entry.getValue();
            if (entry_sur1 == null) {
                continue;
            }
            sum = 0;
            value_d = 0;

            // get value
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                // SUT keys come from the SUT query. Each connector's link map is keyed by the same
                // SUT id.
                descriptor = (CIdArrayDescriptor)hashMapn1n2[index].get(entry.getKey());
                if (descriptor == null) {   // if no linked requirement, move next
                    continue;
                }   // if 
                idArray = descriptor.idArray;
                if (!AppContext.applicationConfigBackup.isCoverageRequirementStatusEnabled()) {
                    // When requirement status is not used, the SUT's own coverage stands alone
                    // with weight 1. The break stops at the first connector that has linked
                    // requirements, so Z4/Y4 equals that coverage.
                    sum = 1;
                    value_d = entry_sur1.coverage;
                    break;
                }   // if not req status
                else {
                    for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                        entry_red2 = (Integer)iter_int.next(); 
                        entry_red1 = (RequirementData)hashMapRequirements[index].get(entry_red2);
                        if (entry_red1 != null) {
                            sum += RequirementUtils.getPriorityCoverageWeight(entry_red1.priority);
                            // Each linked requirement contributes the SUT coverage times its
                            // priority weight times its status percent, divided by 100. For
                            // example, coverage 100, weight 2 and status 50 add 100, against a
                            // weight of 2.
                            value_d += (double) entry_sur1.coverage * RequirementUtils.getPriorityCoverageWeight(entry_red1.priority) * RequirementUtils.getStatusCoveragePercent(entry_red1.status) / 100.0;
                        }   // if
                    }   // for all requirement ids
                }   // else req status enabled
            }   // for each connector

            // store value
            hashMapY4.put(entry.getKey(), new Integer(sum));
            hashMapZ4.put(entry.getKey(), new Double(value_d));
        }   // for all sut

        traceCoverageMap("hashMapY4", hashMapY4);
        traceCoverageValues("hashMapZ4", hashMapZ4);



        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            // Stage F  using Y3 and Z3
            for (Iterator iter = hashMapn1n2n3.entrySet().iterator(); iter.hasNext();) {
                entry = (Map.Entry)iter.next();
                sum = 0;
                value_d = 0;

                // get value
                for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                    descriptor = (CIdArrayDescriptor)hashMapn1n2[index].get(entry.getKey());
                    if (descriptor == null) {   // if no linked requirement, move next
                        continue;
                    }   // if 
                    idArray = descriptor.idArray;
                    for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                        entry_red2 = (Integer)iter_int.next(); 

                        try {
                            sum += ((Integer)hashMapY3[index].get(entry_red2)).intValue();
                            // Z4/Y4 is the SUT's requirement-level percentage and scales each
                            // requirement's Z3. For example, Z4/Y4 = 80 and Z3 = 60.0 add 48. A
                            // requirement with no Y3 entry throws and is skipped entirely, because
                            // the sum line comes first.
                            value_d += (((Double)hashMapZ4.get(entry.getKey())).doubleValue() / ((Integer)hashMapY4.get(entry.getKey())).intValue() * ((Double)hashMapZ3[index].get(entry_red2)).doubleValue()) / 100;

                        } catch (Exception e) {}    // missing entry

                    }   // for all requirement ids
                }   // for each connector

                // store value
                hashMapW4.put(entry.getKey(), new Integer(sum));
                hashMapX4.put(entry.getKey(), new Double(value_d));
            }   // for all sut


            traceCoverageMap("hashMapW4", hashMapW4);
            traceCoverageValues("hashMapX4", hashMapX4);
        }   // if spec in lifecycle



        // Stage G, using X4 and W3
        for (Iterator iter = hashMapn1n2n3.entrySet().iterator(); iter.hasNext();) {
            entry = (Map.Entry)iter.next();
            sum = 0;
            value_d = 0;

            // get value
            for (int index = 0; index < AppContext.requirementConfigBackup.nbConnectors; index++) {
                descriptor = (CIdArrayDescriptor)hashMapn1n2[index].get(entry.getKey());
                if (descriptor == null) {   // if no linked requirement, move next
                    continue;
                }   // if 
                idArray = descriptor.idArray;
                for (Iterator iter_int = idArray.iterator(); iter_int.hasNext();) {
                    entry_red2 = (Integer)iter_int.next(); 
                    try {
                        // As in Stage D, the weight from W3 is added before the value lookups run.
                        // A failure in the value part keeps the weight but adds no value.
                        sum += ((Integer)hashMapW3[index].get(entry_red2)).intValue();

                          if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                              // In lifecycle mode, the SUT's specification-level ratio X4/W4
                              // scales each requirement's test-level value.
                              value_d += (((Double)hashMapX4.get(entry.getKey())).doubleValue() / ((Integer)hashMapW4.get(entry.getKey())).intValue() * ((Double)hashMapX3[index].get(entry_red2)).doubleValue()) / 100;
                          }   // if spec in lifecycle
                          else {
                              // Without specifications, the SUT's requirement-level ratio Z4/Y4 is
                              // used instead, because W4 and X4 are never filled in that mode.
                              value_d += (((Double)hashMapZ4.get(entry.getKey())).doubleValue() / ((Integer)hashMapY4.get(entry.getKey())).intValue() * ((Double)hashMapX3[index].get(entry_red2)).doubleValue()) / 100;
                          }   // else spec in lifecycle 
                    } catch (Exception e) {}    // missing entry
                }   // for all requirement ids
            }   // for each connector

            // store value
            hashMapU4.put(entry.getKey(), new Integer(sum));
            hashMapV4.put(entry.getKey(), new Double(value_d));
        }   // for all sut


        traceCoverageMap("hashMapU4", hashMapU4);
        traceCoverageValues("hashMapV4", hashMapV4);


        // Stage H
        // get the coverage of the requested SUT
        int elected_requirement_id = Integer.parseInt(sutId);

        // All three factors default to 0, so a SUT with no entry in a map still yields a
        // descriptor.
        double coverage_factor1 = 0, coverage_factor2 = 0, coverage_factor3 = 0;

        try {
            // Each factor is a weighted average: value divided by summed weight. A missing map
            // entry throws and is swallowed, so the factor stays 0. A zero weight with a zero
            // value gives NaN, which is reset further down. For example, Z4=150.0 and Y4=2 gives
            // 75.
            coverage_factor1 = ((Double)hashMapZ4.get(elected_requirement_id)).doubleValue() / ((Integer)hashMapY4.get(elected_requirement_id)).intValue();  // % of coverage
        } catch (Exception e) {}
        // With specifications in the lifecycle, factor2 is the specification-level figure and
        // factor3 the test-level figure. Without them, factor2 is the test-level figure and
        // factor3 stays 0.
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            try {
                coverage_factor2 = ((Double)hashMapX4.get(elected_requirement_id)).doubleValue() / ((Integer)hashMapW4.get(elected_requirement_id)).intValue();  // % of coverage
            } catch (Exception e) {}
            try {
                coverage_factor3 = ((Double)hashMapV4.get(elected_requirement_id)).doubleValue() / ((Integer)hashMapU4.get(elected_requirement_id)).intValue();  // % of coverage
            } catch (Exception e) {}
        }   // if spec in lifecycle
        else {
            try {
                coverage_factor2 = ((Double)hashMapV4.get(elected_requirement_id)).doubleValue() / ((Integer)hashMapU4.get(elected_requirement_id)).intValue();  // % of coverage
            } catch (Exception e) {}
        }   // else no spec in lifecycle

        // Only NaN (0.0/0) is reset here. A non-zero value over a zero weight would give Infinity,
        // which this check does not catch.
        if (Double.isNaN(coverage_factor1)) {
            coverage_factor1 = 0;
        }   // if 
        if (Double.isNaN(coverage_factor2)) {
            coverage_factor2 = 0;
        }   // if 
        if (Double.isNaN(coverage_factor3)) {
            coverage_factor3 = 0;
        }   // if 
        
            return new CSutCoverageDescriptor(coverage_factor1, coverage_factor2, coverage_factor3);
        
    }


	/**
	 * Parses the filter text one expression at a time, runs the folder, specification and
	 * test-link queries, filters the specification data in memory, and returns the JSON tree. An
	 * empty or blank filter leaves every specification of the current revision in the tree.
	 */
	public String getSpecTree(HttpSession session,String filter)
	{
		StringBuffer output = new StringBuffer();
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","["+session.getId()+"] calling getSpecTree_API()...");

		String operatorForPlaintext = "";
		String valueForPlaintext = "";
		Vector statusList = new Vector();
		Vector priorityList = new Vector();
		Vector freezeList = new Vector();
		Vector operatorForCoverage = new Vector();
		Vector valueForCoverage = new Vector();
		Vector operatorForNbLinks = new Vector();
		Vector valueForNbLinks = new Vector();
		Vector operatorForLastModif = new Vector();
		Vector valueForLastModif = new Vector();
		Vector fieldList = new Vector();

		String str = filter.trim();
		// Each call to parseFilterExpression consumes one expression and returns the rest of the
		// text, so the loop ends only when that rest is null or empty.
		while(str!=null && str.length()>0)
		{
			StringBuffer fieldName = new StringBuffer();
			StringBuffer fieldOperator = new StringBuffer();
			StringBuffer fieldValue = new StringBuffer();
			str = FilterParser.parseFilterExpression(str,fieldName,fieldOperator,fieldValue);
			String filterName = fieldName.toString();
			String filterOperator = fieldOperator.toString();
			String filterValue = fieldValue.toString();

			if (filterName.equalsIgnoreCase("plain_text"))
			{
				System.out.println("plain_text: "+filterOperator+" "+filterValue);
				operatorForPlaintext = filterOperator;
				valueForPlaintext = filterValue;
			}
			else if (filterName.equalsIgnoreCase("status"))
			{
				System.out.println("status: "+filterOperator+" "+filterValue);
				// Repeated status, priority or freeze_status expressions are appended to one list
				// and become a single IN clause; the operator text is printed but not used.
				statusList.addAll(CConversionUtils.delimitedStringToIntegerVector(filterValue));
			}
			else if (filterName.equalsIgnoreCase("priority"))
			{
				System.out.println("priority: "+filterOperator+" "+filterValue);
				priorityList.addAll(CConversionUtils.delimitedStringToIntegerVector(filterValue));
			}
			else if (filterName.equalsIgnoreCase("freeze_status"))
			{
				System.out.println("freeze_status: "+filterOperator+" "+filterValue);
				freezeList.addAll(CConversionUtils.delimitedStringToIntegerVector(filterValue));
			}
			else if (filterName.equalsIgnoreCase("coverage"))
			{
				System.out.println("coverage: "+filterOperator+" "+filterValue);
				operatorForCoverage.add(filterOperator);
				// A non-numeric coverage or nb_links value makes parseInt throw
				// NumberFormatException, so the whole request fails instead of skipping that
				// expression.
				valueForCoverage.add(Integer.parseInt(filterValue));
			}
			else if (filterName.equalsIgnoreCase("nb_links"))
			{
				System.out.println("nb_links: "+filterOperator+" "+filterValue);
				operatorForNbLinks.add(filterOperator);
				valueForNbLinks.add(Integer.parseInt(filterValue));
			}
			else if (filterName.equalsIgnoreCase("last_modified"))
			{
				System.out.println("last_modified: "+filterOperator+" "+filterValue);
				operatorForLastModif.add(filterOperator);
				valueForLastModif.add(filterValue);
			}
			else if (filterName.startsWith("field_"))
			{
				int type = -1;
				int fieldId = -1;
				// The "field_string_choice_" test has to come before "field_string_", because the
				// shorter prefix also matches choice names and would take the wrong type and a
				// wrong id substring.
				if (filterName.startsWith("field_string_choice_"))
				{
					type = 5;
					// The substring offset is the prefix length: "field_string_choice_" is 20
					// characters, so "field_string_choice_42" gives field id 42.
					fieldId = Integer.parseInt(filterName.substring(20, filterName.length()));
					System.out.println("field_string_choice: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_string_"))
				{
					type = 1;
					fieldId = Integer.parseInt(filterName.substring(13, filterName.length()));
					System.out.println("field_string: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_integer_"))
				{
					type = 2;
					fieldId = Integer.parseInt(filterName.substring(14, filterName.length()));
					System.out.println("field_integer: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_boolean_"))
				{
					type = 3;
					fieldId = Integer.parseInt(filterName.substring(14, filterName.length()));
					System.out.println("field_boolean: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else if (filterName.startsWith("field_html_"))
				{
					type = 4;
					fieldId = Integer.parseInt(filterName.substring(11, filterName.length()));
					System.out.println("field_html: "+fieldId+" "+filterOperator+" "+filterValue);
				}
				else
				{
					System.err.println("invalid fieldName: "+filterName);
					// Skips only the unknown field_ name. The remaining text is already in str, so
					// parsing goes on with the next expression.
					continue;
				}
				fieldList.add(new CCustomFieldIdTypeOperatorAndValueDescriptor(fieldId,(short)type,filterOperator,filterValue));
			}
			else
			{
				System.err.println("invalid fieldName: "+filterName);
			}
		}
		/*
		 * create folder list
		 */
		Vector folder_access = SessionAuthHelper.getFolderAccess(session);
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","["+session.getId()+"] folderAccessRights="+folder_access);
		Vector team_ids_vector = (Vector)session.getAttribute("filtered_team_ids");
		// A non-empty "filtered_team_ids" attribute takes precedence over "team_ids". Both the
		// team list and "user_id" must be set in the session, or the checks below throw
		// NullPointerException.
		if (team_ids_vector==null || team_ids_vector.isEmpty()) team_ids_vector = (Vector)session.getAttribute("team_ids");
		String user_id = (String)session.getAttribute("user_id");
		// sort clause
		String sort_clause = "ORDER BY folder_id, specification_name";
		// all folders
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","getting specification tree in main thread...");
		HashMap root = null;
		// team 10 and user 10 are not restricted by folder access rights
		if (!team_ids_vector.contains(10) && !user_id.equals("10"))
		{
			// The access-right id list goes through splitVectorIntegerToMultipleInClause, which
			// splits it into several IN clauses capped at DATABASE_ORACLE_MAX_NUMBER_IN_CLAUSE ids
			// each.
			root = queryMap((short)1001,"SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#","4").replaceFirst("#folder_ids#",CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex,folder_access,"folder_id",false)));
		}
		else
		{
			root = queryMap((short)1001,"SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#","4"));
		}
		// The LEFT JOIN keeps folders that have no subfolders, so every folder gets an entry, with
		// its child ids ordered by name.
		HashMap folders = queryMap((short)1003,"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
		/*
		 * filter specifications
		 */
		StringBuffer filterSQL = new StringBuffer();
		// Plain text matches both name and description. Only CONTAINS is honoured; any other
		// operator is printed and the plain-text filter is dropped.
		if (valueForPlaintext.length()>0)
		{
			if (operatorForPlaintext.equalsIgnoreCase("CONTAINS"))
			{
				filterSQL.append("AND (specification_name LIKE '%"+CTextUtils.escapeStringForDatabase(valueForPlaintext)+"%' ");
				filterSQL.append("OR specification_description LIKE '%"+CTextUtils.escapeStringForDatabase(valueForPlaintext)+"%')\n");
			}
			else
			{
				System.out.println("Error: incompatible operator for plaintext properties: "+operatorForPlaintext);
			}
		}
		if (statusList.size()>0)
		{
			FilterParser.appendInClause(filterSQL,"status",statusList);
		}
		if (priorityList.size()>0)
		{
			FilterParser.appendInClause(filterSQL,"priority",priorityList);
		}
		if (freezeList.size()>0)
		{
			FilterParser.appendInClause(filterSQL,"locked",freezeList);
		}
		if (operatorForCoverage.size()>0)
		{
			for (int j=0 ; j<operatorForCoverage.size() ; ++j)
			{
				// Coverage operators and values were added in pairs, so index j in both vectors
				// refers to the same expression.
				FilterParser.appendIntegerCondition(filterSQL,"coverage",(String)operatorForCoverage.get(j),((Integer)valueForCoverage.get(j)).intValue());
			}
		}
		if (fieldList.size()>0)
		{
			// appendCustomFieldFilter is called once for each field type (1 to 5), matching the
			// type codes given to the field_ prefixes above.
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)1,"spec");
		}
		if (fieldList.size()>0)
		{
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)2,"spec");
		}
		if (fieldList.size()>0)
		{
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)3,"spec");
		}
		if (fieldList.size()>0)
		{
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)4,"spec");
		}
		if (fieldList.size()>0)
		{
			FilterParser.appendCustomFieldFilter(filterSQL,fieldList,(short)5,"spec");
		}
		// retrieve additional specification data
		String filter_string = filterSQL.toString();
		// spec_folders is read without the filter and without the revision condition.
		// Specifications that are filtered out are dropped later, when spec_data has no entry for
		// their id.
		HashMap spec_folders = queryMap((short)1003,"SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#",sort_clause));
		HashMap spec_data = null;
		if (filter_string.trim().length()==0)
		{
 			spec_data = queryMap((short)1033,"SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition(""+session.getAttribute("timetag_id"))));
		}
		else
		{
			// Matcher.quoteReplacement keeps any '$' or '\' in the filter SQL from being read as
			// group references by replaceFirst.
			spec_data = queryMap((short)1033,"SELECT table_spec.specification_id, specification_name, status, priority, coverage, locked FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec# \n#filter# ".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition(""+session.getAttribute("timetag_id"))).replaceFirst("#filter#",Matcher.quoteReplacement(filter_string)));
		}
		HashMap spec_tests = queryMap((short)1002,"SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE 1=1 #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#",SqlQueryBuilder.specTestTagCondition(""+session.getAttribute("timetag_id"))));
		boolean deleteSpec = false;
		boolean hasNbLinksFilter = operatorForNbLinks.size()>0;
		boolean hasLastModifiedFilter = valueForLastModif.size()>0;
		HashMap lastModifiedForSpecification = new HashMap();
		if (hasLastModifiedFilter)
		{
			// get last modification dates
			String last_modified_date_sql = "SELECT specification_id, MAX(date_submitted) FROM table_spec, table_change WHERE table_change.type=5 AND table_spec.specification_id=table_change.id AND #specification_ids# GROUP BY specification_id".replaceFirst("#specification_ids#",CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, new Vector(spec_data.keySet()), "specification_id"));
			lastModifiedForSpecification = ServiceLocator.getReader().queryIdToStringMap(last_modified_date_sql);
		}
		if (hasNbLinksFilter || hasLastModifiedFilter)
		{
			// Entries are removed through the iterator itself; calling spec_data.remove inside
			// this loop would throw ConcurrentModificationException.
			Iterator specification_data_i = spec_data.entrySet().iterator();
			while (specification_data_i.hasNext())
			{
				Map.Entry pair = (Map.Entry)specification_data_i.next();
				// Reset for each entry, so a specification already removed by the link filter is
				// not removed a second time by the date filter.
				deleteSpec = false;
				if (hasNbLinksFilter)
				{
					// nb test links
					int nb_test_links = 0;
					try
					{
						// A specification with no linked tests has no spec_tests entry, so the
						// cast throws and the count stays 0.
						nb_test_links = ((CIdArrayDescriptor)spec_tests.get(pair.getKey())).idArray.size();
					}
					catch (Exception e) {}
					// Conditions are ANDed: the first one that fails removes the entry and breaks.
					// Unknown operators are ignored, so they keep the entry.
					for (int i=0;i<operatorForNbLinks.size();++i)
					{
						if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("EQUALS"))
						{
							if (nb_test_links!=((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
						else if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("DIFFERS"))
						{
							if (nb_test_links==((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
						else if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("GREATER"))
						{
							if (nb_test_links<=((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
						else if (((String)operatorForNbLinks.get(i)).equalsIgnoreCase("LOWER"))
						{
							if (nb_test_links>=((Integer)valueForNbLinks.get(i)).intValue())
							{
								specification_data_i.remove();
								deleteSpec = true;
								break;
							}
						}
					}
				}
				if (!deleteSpec && hasLastModifiedFilter)
				{
					// last modification date
					String s = (String)lastModifiedForSpecification.get(pair.getKey());
					if (s != null)
					{
						Calendar cal = CCalendarUtils.stringToCalendar(s);
						for (int i=0;i<valueForLastModif.size();++i)
						{
							if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("EQUALS"))
							{
								// Stored dates are parsed with the default stringToCalendar, while
								// filter values are parsed with the false flag. An EQUALS match
								// therefore depends on both parses giving the same fields.
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))!=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("DIFFERS"))
							{
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))==0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("GREATER"))
							{
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))<=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("LOWER"))
							{
								if (cal.compareTo(CCalendarUtils.stringToCalendar((String)valueForLastModif.get(i),false))>=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
							else if (((String)operatorForLastModif.get(i)).equalsIgnoreCase("BETWEEN"))
							{
								// A BETWEEN value is "start,end" and both bounds are exclusive, so
								// a date equal to either bound is removed. A value without a comma
								// throws ArrayIndexOutOfBoundsException.
								String vals[] = ((String)valueForLastModif.get(i)).split(",");
								Calendar date1 = CCalendarUtils.stringToCalendar(vals[0],false);
								Calendar date2 = CCalendarUtils.stringToCalendar(vals[1],false);
								if (cal.compareTo(date1)<=0 || cal.compareTo(date2)>=0)
								{
									specification_data_i.remove();
									deleteSpec = true;
									break;
								}
							}
						}
					}
					else
					{
						// A specification with no type 5 change record never matches a date filter
						// and is removed.
						specification_data_i.remove();
					}
				}
			}
		}
		// build tree
		appendFolderTree(session,folder_access,root,folders,spec_folders,spec_data,spec_tests,output,team_ids_vector,user_id);
		return output.toString();
	}

	/*
	 * recreate the folder tree
	 */
	private void appendFolderTree(HttpSession session,
								Vector folderAccessRights,
								HashMap root,
								HashMap folders,
								HashMap spec_folders,
								HashMap spec_data,
								HashMap spec_tests,
								StringBuffer output,
								Vector team_ids_vector,
								String user_id
								)
	{
		// Writes the root folders as a JSON array, adding a comma only between folders that are
		// actually output.
		output.append("[");
		boolean one_allowed_folder = false;
		Iterator iterator = root.keySet().iterator();
 		while (iterator.hasNext())
		{
			int rootFolderId = ((Integer)iterator.next()).intValue();
			// only root folders above id 13 that the user may access
			if (rootFolderId > 13 && (team_ids_vector.contains(10) || user_id.equals("10") || folderAccessRights.contains(rootFolderId)))
			{
				// A root folder with no entry in folders is skipped entirely and writes no comma.
				CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor)folders.get(rootFolderId);
				if (rootFolder!=null)
				{
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","   rootFolder: " + rootFolder);
					if (one_allowed_folder)
					{
						output.append(",");
					}
					else
					{
						one_allowed_folder = true;
					}
					// root folder node
					output.append("{\"type\":\"fl\",\"id\":"+rootFolderId+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rootFolder.name))+"\",\"childs\":[");
					appendChildFolders(session,folderAccessRights,folders,spec_folders,spec_data,spec_tests,rootFolderId,rootFolder,output,team_ids_vector,user_id);
					output.append("]}");
				}
			}
		}
		output.append("]");
	}

	/*
	 * add child folders and specifications
	 */
	private void appendChildFolders(	HttpSession session,
									Vector folderAccessRights,
									HashMap folders,
									HashMap spec_folders,
									HashMap spec_data,
									HashMap spec_tests,
									int folderId,
									CNameAndIdArrayDescriptor folder,
									StringBuffer output,
									Vector team_ids_vector,
									String user_id
									)
	{
		boolean one_allowed_folder = false;
		// child folders
		if (folder.idArray!=null)
		{
			Iterator child_folder_iterator = folder.idArray.iterator();
			CNameAndIdArrayDescriptor child_folder = null;
			while (child_folder_iterator.hasNext())
			{
				int childFolderId = ((Integer)child_folder_iterator.next()).intValue();
				// folders we have access to
				if (team_ids_vector.contains(10) || user_id.equals("10") || folderAccessRights.contains(childFolderId))
				{
					if (one_allowed_folder)
					{
						output.append(",");
					}
					else
					{
						one_allowed_folder = true;
					}
					// folder node
					output.append("{\"type\":\"fl\", \"id\":"+childFolderId+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor)folders.get(childFolderId)).name))+"\",\"childs\":[");
					child_folder = (CNameAndIdArrayDescriptor)folders.get(childFolderId);
					if (child_folder!=null) appendChildFolders(session,folderAccessRights,folders,spec_folders,spec_data,spec_tests,childFolderId,child_folder,output,team_ids_vector,user_id);
					output.append("]}");
				}
			}
		}
		// specifications
		CNameAndIdArrayDescriptor folder_specs = (CNameAndIdArrayDescriptor)spec_folders.get(folderId);
		SpecificationData specificationData = null;
		CIdArrayDescriptor spec_tests_array = null;
		if (folder_specs!=null)
		{
			CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","      folder: " + folder_specs);
			Iterator id_iterator = folder_specs.idArray.iterator();
			while (id_iterator.hasNext())
			{
				int spec_id = ((Integer)id_iterator.next()).intValue();
				specificationData = (SpecificationData)spec_data.get(spec_id);
				if (specificationData!=null)
				{
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","         specification: " + specificationData);
					String tests = "[]";
					spec_tests_array = (CIdArrayDescriptor)spec_tests.get(spec_id);
					// Writes the test id list with Vector.toString, e.g. "[3, 7]", which is valid
					// JSON for integer ids.
					if (spec_tests_array!=null) tests = spec_tests_array.idArray.toString();
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","         tests: " + spec_tests_array);
					// compute coverage
					Object[] test_stats = buildTestStats(specificationData.priority,specificationData.coverage,spec_tests_array);
					// output
					if (one_allowed_folder)
					{
						output.append(",");
					}
					else
					{
						one_allowed_folder = true;
					}
					// specification node
					output.append("{\"type\":\"s\",\"id\":"+spec_id+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(specificationData.name))+"\",\"status\":"+specificationData.status+",\"priority\":"+specificationData.priority+",\"freeze\":"+specificationData.freezeStatus+",\"nbS\":1,\"nbT\":" + test_stats[0]+",\"pn1\":" + test_stats[1] + ",\"pcn1\":" + test_stats[2] + ",\"n1\":" + test_stats[3] + ",\"T\":" + tests + "}");
				}
				else
				{
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","missing or filtered specification data " + spec_id);
				}
			}
		}
	}

	/**
	 * get the number of linked tests and the priority-weighted figures of a specification
	 */
	public static Object[] buildTestStats(short specificationPriority,short specificationCoverage,CIdArrayDescriptor list)
	{
		int nb_tests = 0;
		if (list!=null && list.idArray!=null)
		{
			nb_tests = list.idArray.size();
		}
		long priority_weighted_number_of_tests = 0;
		double priority_weighted_coverage = 0.0;
		short coverage = 0;
		// Starts at 1 so the product below equals the priority weight itself.
		priority_weighted_number_of_tests = 1; // weight with priority
		priority_weighted_number_of_tests *= ReportStatusPriority.getPriorityCoverageWeight(specificationPriority);
		priority_weighted_coverage = (double)specificationCoverage * ReportStatusPriority.getPriorityCoverageWeight(specificationPriority);
		coverage = specificationCoverage;
		return new Object[]{nb_tests, priority_weighted_number_of_tests, priority_weighted_coverage, coverage};
	}

	
	public String getTestTree(HttpSession session, String filter){
		StringBuffer response = new StringBuffer();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getTestTree_API()...");
		
		/* filter parameters */
		String plaintext_operator = "";
		String plaintext_value = "";

		Vector assignedToFilterValues = new Vector();
		Vector statusFilterValues = new Vector();
		Vector priorityFilterValues = new Vector();
		Vector locked = new Vector();
		Vector testTypeFilterValues = new Vector();

		Vector nb_testcases_operatorA = new Vector();
		Vector nb_testcases_valueA = new Vector();
		Vector last_modified_operatorA = new Vector();
		Vector last_modified_valueA = new Vector();
		Vector executability_operatorA = new Vector();
		Vector executability_valueA = new Vector();

		Vector dateFilters = new Vector();
		Vector testAttributeFilters = new Vector();

		/* parse filter rules */
		String filterExpr = filter.trim();
		while (filterExpr != null && filterExpr.length() > 0) {

			StringBuffer fieldName = new StringBuffer();
			StringBuffer operator = new StringBuffer();
			StringBuffer value = new StringBuffer();

			filterExpr = FilterParser.parseFilterExpression(filterExpr, fieldName, operator, value);

			String f = fieldName.toString();
			String o = operator.toString();
			String v = value.toString();

			System.out.println("- - - - APPLYING FILTER: " + f + " / " + o + " / " + v);

			if (f.equalsIgnoreCase("plain_text")) {
				System.out.println("plain_text: " + o + " " + v);
				plaintext_operator = o;
				plaintext_value = v;
			} else if (f.equalsIgnoreCase("assigned_to")) {
				System.out.println("assigned_to: " + o + " " + v);
				assignedToFilterValues.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("status")) {
				System.out.println("status: " + o + " " + v);
				statusFilterValues.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("priority")) {
				System.out.println("priority: " + o + " " + v);
				priorityFilterValues.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("freeze_status")) {
				System.out.println("freeze_status: " + o + " " + v);
				locked.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("type")) {
				System.out.println("type: " + o + " " + v);
				testTypeFilterValues.addAll(CConversionUtils.delimitedStringToIntegerVector(v));
			} else if (f.equalsIgnoreCase("executability")) {
				System.out.println("executability: " + o + " " + v);
				executability_operatorA.add(o);
				executability_valueA.add(Integer.parseInt(v));
			} else if (f.equalsIgnoreCase("nb_testcases")) {
				System.out.println("nb_testcases: " + o + " " + v);
				nb_testcases_operatorA.add(o);
				nb_testcases_valueA.add(Integer.parseInt(v));
			} else if (f.equalsIgnoreCase("last_modified")) {
				System.out.println("last_modified: " + o + " " + v);
				last_modified_operatorA.add(o);
				last_modified_valueA.add(v);
			} else if (f.startsWith("field_")) {

				int customFieldId = -1;
				int customFieldType = -1;

				if (f.startsWith("field_string_choice_")) {
					customFieldType = 5;
					customFieldId = Integer.parseInt(f.substring(20, f.length()));
					System.out.println("field_string_choice: " + customFieldId + " " + o + " " + v);
				} else if (f.startsWith("field_string_")) {
					customFieldType = 1;
					customFieldId = Integer.parseInt(f.substring(13, f.length()));
					System.out.println("field_string: " + customFieldId + " " + o + " " + v);
				} else if (f.startsWith("field_integer_")) {
					customFieldType = 2;
					customFieldId = Integer.parseInt(f.substring(14, f.length()));
					System.out.println("field_integer: " + customFieldId + " " + o + " " + v);
				} else if (f.startsWith("field_boolean_")) {
					customFieldType = 3;
					customFieldId = Integer.parseInt(f.substring(14, f.length()));
					System.out.println("field_boolean: " + customFieldId + " " + o + " " + v);
				} else if (f.startsWith("field_html_")) {
					customFieldType = 4;
					customFieldId = Integer.parseInt(f.substring(11, f.length()));
					System.out.println("field_html: " + customFieldId + " " + o + " " + v);
				} else {
					System.err.println("invalid fieldName: " + f);
					continue;
				}
				/* add the filter control structure to the dateFilters vector */
				dateFilters.add(
						new CCustomFieldIdTypeOperatorAndValueDescriptor(
								customFieldId,
								(short) customFieldType,
								o, v));
			} else if (f.startsWith("attr_")) {

				int attrNameId = -1;
				int attrType = -1;

				if (f.startsWith("attr_string_")) {
					attrType = 1;
					attrNameId = Integer.parseInt(f.substring(12, f.length()));
					System.out.println("attr_string: " + attrNameId + " " + o + " " + v);
				} else if (f.startsWith("attr_integer_")) {
					attrType = 2;
					attrNameId = Integer.parseInt(f.substring(13, f.length()));
					System.out.println("attr_integer: " + attrNameId + " " + o + " " + v);
				} else if (f.startsWith("attr_boolean_")) {
					attrType = 3;
					attrNameId = Integer.parseInt(f.substring(13, f.length()));
					System.out.println("attr_boolean: " + attrNameId + " " + o + " " + v);
				} else {
					System.err.println("invalid attrName: " + f);
					continue;
				}
				/* add the filter control structure to the testAttributeFilters vector */
				testAttributeFilters.add(
						new CCustomFieldIdTypeOperatorAndValueDescriptor(
								attrNameId,
								(short) attrType,
								o, v));
			} else {
				System.err.println("invalid fieldName: " + f);
			}
		}

		/* get initial parameter vectors */
		Vector categoryAccessRights = SessionAuthHelper.getCategoryAccess( session );
		Vector folderAccessRights = SessionAuthHelper.getFolderAccess( session );
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);
		Vector teamAccessRights = (Vector) session.getAttribute("filtered_team_ids");
		if (teamAccessRights == null || teamAccessRights.isEmpty())
			teamAccessRights = (Vector) session.getAttribute("team_ids");
		String user_id = (String) session.getAttribute("user_id");

		String sortClause = "ORDER BY folder_id, test_name";
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting test tree in main thread...");

		/* no access restriction for team 10 or user 10 */

		HashMap categories = null;
		HashMap testplan_folders = null;
		if(teamAccessRights.contains(10) || user_id.equals("10")){
			categories = this.queryMap(
					(short) 1001, 
					"SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
			testplan_folders = this.queryMap(
					(short) 1002, 
					"SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#","5"));
		}
		/* apply access rights to open folder tree */
		else{
			String sql_query = "SELECT table_category.category_id, category_name FROM table_category WHERE #category_ids# ORDER BY category_name";

			sql_query = sql_query.replaceFirst("#category_ids#",CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex,
					categoryAccessRights,
					"category_id", false));
			categories = this.queryMap( (short) 1001, sql_query );

			sql_query = "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY table_category.category_id, folder_name";		
			sql_query = sql_query.replaceFirst("#root_folder_id#","5");
			sql_query = sql_query.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex,
					folderAccessRights,
					"folder_id", false));
			testplan_folders = this.queryMap( (short) 1002, 								
					sql_query);
		}
		HashMap subfolders = this.queryMap(
				(short) 1003, 
				"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

		/* collect ids of the objects matching the plain text filter */
		Vector objectIds = null;							// ids of matching objects
		String test_statement_filtered_clause = null;		// additional WHERE clause if a plaintext is filtered
		if(plaintext_value.length() > 0){
			/* get a list of ids of objects that matches the searched text */
			objectIds = ErrorHandler2.collectIntIds( CXmlDocumentFactory.getNodeObjListFromXPath( 
					CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().toXmlQuery(plaintext_value) ),
					"//object"));
			if(objectIds.size() > 0){
				/* Add an additional clause to the filter statement */
				test_statement_filtered_clause = CConversionUtils.splitVectorIntegerToMultipleInClause(
						AppSettings.activeTabIndex,
						objectIds,
						"statement_id");
			}
		}

		/*********************************************
		 * getting information about each test plan :
		 * - get tests
		 * - filter with custom fields, plaintext, 
		 *********************************************/

		StringBuffer buf = new StringBuffer();

		/* plaintext filter */
		if(plaintext_value.length() > 0){
			if(plaintext_operator.equalsIgnoreCase("CONTAINS")){
				buf.append("AND (");
				buf.append("test_name LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				buf.append("OR test_description LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				buf.append("OR test_prerequisites LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				buf.append("OR additional_info LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				buf.append("OR gherkin_template LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext_value) + "%' ");
				if(test_statement_filtered_clause != null){
					buf.append("OR tt.test_id IN ( ");
					buf.append("  SELECT test_id ");
					buf.append("  FROM  table_test_statement ");
					buf.append("  WHERE " + test_statement_filtered_clause + " ");
					buf.append(") ");
				}
				buf.append(")\n");
			}
			else{
				System.out.println("Error: incompatible operator for plaintext properties: " + plaintext_operator);
			}
		}

		if(assignedToFilterValues.size() > 0)
			FilterParser.appendInClause(buf, "author_id", assignedToFilterValues);
		if(statusFilterValues.size() > 0)
			FilterParser.appendInClause(buf, "status", statusFilterValues);
		if(locked.size() > 0)
			FilterParser.appendInClause(buf, "locked", locked);
		if(testTypeFilterValues.size() > 0)
			FilterParser.appendInClause(buf, "test_type_id", testTypeFilterValues);
		if(priorityFilterValues.size() > 0)
			FilterParser.appendInClause(buf, "test_priority", priorityFilterValues);

		/* executability filter */
		if(executability_operatorA.size() > 0){
			for(int i=0;i<executability_operatorA.size(); i++){
				String op = (String) executability_operatorA.get(i);
				int val = ((Integer)  executability_valueA.get(i)).intValue();
				FilterParser.appendIntegerCondition(buf, "executability", op, val);
			}
		}
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 1, "test");
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 2, "test");
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 3, "test");
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 4, "test");
		if(dateFilters.size() > 0)
			FilterParser.appendCustomFieldFilter(buf, dateFilters, (short) 5, "test");

		/* attributes filter */
		if(testAttributeFilters.size() > 0)
			FilterParser.appendTestAttributeFilter(buf, testAttributeFilters, (short) 1, "test");
		if(testAttributeFilters.size() > 0)
			FilterParser.appendTestAttributeFilter(buf, testAttributeFilters, (short) 2, "test");
		if(testAttributeFilters.size() > 0)
			FilterParser.appendTestAttributeFilter(buf, testAttributeFilters, (short) 3, "test");

		String filterClause = buf.toString();

		/* get tests and their folders */
		HashMap tests_folders = this.queryMap(
				(short) 1003,
				"SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause)
				);

		/* apply filter on tests */
		HashMap tests = null;
		if(filterClause.trim().length() == 0){
			tests = this.queryMap(
					(short) 1071,
					"SELECT tt.test_id, test_name, "
					+ "  (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id "
					+ "FROM table_test tt, table_test_data, table_test_data_tag "
					+ "WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#"
					.replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id"))
					);
		}else{
			tests = this.queryMap(
					(short) 1071,
					"SELECT tt.test_id, test_name, "
					+"  (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ) _tcNumber, test_priority, locked, status, executability, test_type_Id "
					+"FROM table_test tt, table_test_data, table_test_data_tag "
					+"WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id# \n#filter# "
					.replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id"))
					.replaceFirst("#filter#", filterClause)
					);
		}
		/* get defects linked to each test, one map per connector */
		HashMap defectsPerConnector[] = new HashMap[AppSettings.bugTrackingConfigBackup.nbConnectors];
		for(int i=0; i<AppSettings.bugTrackingConfigBackup.nbConnectors; i++){
			defectsPerConnector[i] = this.queryMap(
					(short) 1002,
					("SELECT DISTINCT test_id, defect_id "
					+"FROM table_test_exec, table_test_exec_def "
					+"WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id "
					+"AND conn_index=#conn_index# "
					+"ORDER BY test_id, defect_id").replaceFirst("#conn_index#",""+i)
					);
		}

		/* secondary filtering operations:
		 * - number of testcases
		 * - last modified
		 */

		boolean numberofcasesfilteringNeeded = nb_testcases_operatorA.size() > 0;
		boolean lastmodificationdatefilteringNeeded = last_modified_valueA.size() > 0;
		HashMap last_modifiedM = new HashMap();
		if(lastmodificationdatefilteringNeeded){
			StringBuffer isb0=new StringBuffer();
			Vector testids = new Vector(tests.keySet());
			isb0.append(
					"SELECT test_id, MAX(date_submitted) "
					+"FROM table_test, table_change "
					+"WHERE table_change.type=6 AND table_test.test_id=table_change.id AND #test_ids# GROUP BY test_id"
					.replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex,
							testids,
							"test_id"))
					);
			last_modifiedM = ServiceLocator.getReader().queryStringMap(isb0.toString());
		}

		/* testing conditions on tests */
		if(numberofcasesfilteringNeeded || lastmodificationdatefilteringNeeded){
			Iterator iter_it = tests.entrySet().iterator();
			while(iter_it.hasNext()){
				boolean removeItem = false;
				Map.Entry entry = (Map.Entry) iter_it.next();
				if(numberofcasesfilteringNeeded){
					/* get number of testcases attached to this test */
					System.out.println("testing nb_links...");
					int nbLink=0;
					try{
						nbLink= ((TestDetails)tests.get(entry.getKey())).testCaseCount;
					}
					catch(Exception e){}
					/* for each constraint */
					for(int i=0; i<nb_testcases_operatorA.size(); i++){
						/* if constraint fails */
						if( ((String)nb_testcases_operatorA.get(i)).equalsIgnoreCase("EQUALS")
								&& nbLink != ((Integer)nb_testcases_valueA.get(i)).intValue() ){
							removeItem = true;
							iter_it.remove();
							break;
						}
						else if( ((String)nb_testcases_operatorA.get(i)).equalsIgnoreCase("DIFFERS")
								&& nbLink == ((Integer)nb_testcases_valueA.get(i)).intValue() ){
							removeItem = true;
							iter_it.remove();
							break;
						}
						else if( ((String)nb_testcases_operatorA.get(i)).equalsIgnoreCase("GREATER")
								&& nbLink <= ((Integer)nb_testcases_valueA.get(i)).intValue() ){
							removeItem = true;
							iter_it.remove();
							break;
						}
						else if( ((String)nb_testcases_operatorA.get(i)).equalsIgnoreCase("LOWER")
								&& nbLink >= ((Integer)nb_testcases_valueA.get(i)).intValue() ){
							removeItem = true;
							iter_it.remove();
							break;
						}
					}
				}
				if(!removeItem && lastmodificationdatefilteringNeeded){
					/* compute last change date for the current test */
					String last_updateTS = (String) last_modifiedM.get(entry.getKey());
					if(last_updateTS!=null){
						Calendar testDate = CCalendarUtils.stringToCalendar(last_updateTS);
						/* for each constraint */
						for(int i=0; i<last_modified_operatorA.size(); i++){
							/* test EQUALS */
							if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("EQUALS")){
								Calendar referenceCalendar = CCalendarUtils.stringToCalendar(((String)last_modified_valueA.get(i)), false);
								if(testDate.compareTo( referenceCalendar )!=0){
									removeItem = true;
									iter_it.remove();
									break;
								}
							}
							/* test DIFFERS */
							else if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("DIFFERS")){
								Calendar referenceCalendar = CCalendarUtils.stringToCalendar(((String)last_modified_valueA.get(i)), false);
								if(testDate.compareTo( referenceCalendar )==0){
									removeItem = true;
									iter_it.remove();
									break;
								}
							}
							/* test GREATER */
							else if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("GREATER")){
								Calendar referenceCalendar = CCalendarUtils.stringToCalendar(((String)last_modified_valueA.get(i)), false);
								if(testDate.compareTo( referenceCalendar )<=0){
									removeItem = true;
									iter_it.remove();
									break;
								}
							}
							/* test LOWER */
							else if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("LOWER")){
								Calendar referenceCalendar = CCalendarUtils.stringToCalendar(((String)last_modified_valueA.get(i)), false);
								if(testDate.compareTo( referenceCalendar )>=0){
									removeItem = true;
									iter_it.remove();
									break;
								}
							}
							/* test BETWEEN */
							else if(((String)last_modified_operatorA.get(i)).equalsIgnoreCase("BETWEEN")){
								String[] minMax = ((String)last_modified_valueA.get(i)).split(",");
								Calendar referenceCalendarMin = CCalendarUtils.stringToCalendar(minMax[0], false);
								Calendar referenceCalendarMax = CCalendarUtils.stringToCalendar(minMax[1], false);
								if(testDate.compareTo( referenceCalendarMin ) <= 0 || testDate.compareTo( referenceCalendarMax ) >= 0 ){
									removeItem = true;
									iter_it.remove();
									break;
								}								
							}
						}
					}
					else{
						/* this test is not linked to any change */
						removeItem = true;
						iter_it.remove();
					}
				}
			}
		}

		/* generate tree hierarchical data */
		this.appendTreeJson(session, folderAccessRights,
				categories, testplan_folders, subfolders, 
				tests_folders, tests, null, null,
				defectsPerConnector, response, teamAccessRights, user_id);

		return response.toString();
	}

	/**
	 * appends the category and folder tree as JSON to the response
	 * categories -> (map) category id => [category name]
	 * testplan_folders -> (map) category id => [folder_id]
	 * subfolders -> (map) folder id => [name, folder_id]
	 * tests_folders -> (map) folder id => [name, test_id]
	 * tests -> (map) test id => [name] */
	private void appendTreeJson(
			HttpSession session,
			Vector folderAccessRights,
			HashMap categories, HashMap testplan_folders, HashMap subfolders,
			HashMap tests_folders, HashMap tests, HashMap targets, HashMap traces,
			HashMap defectsPerConnector[], StringBuffer response,
			Vector teamAccessRights, String user_id){

		response.append("[");

		boolean first = false;
		Iterator iter = categories.keySet().iterator();
		while(iter.hasNext()){
			int id = ((Integer) iter.next()).intValue();
			if(id<=1){
				continue;
			}
			String name = ((CNameDescriptor) categories.get(id)).name;
			if(first){
				response.append(",");
			}else{
				first = true;
			}
			response.append("{\"type\":\"ct\",\"id\":"+id+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml( name ))+"\",\"childs\":[");
			CIdArrayDescriptor arr = (CIdArrayDescriptor) testplan_folders.get(id);
			if(arr!=null){
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "category: " + name);
				boolean rfFirst = false;
				Iterator tpIter = arr.idArray.iterator();
				while(tpIter.hasNext()){
					int rfId = ((Integer) tpIter.next()).intValue();
					if(rfId<=13){
						continue;
					}
					/* if user has no access rights, do not display resource */
					if(!teamAccessRights.contains(10) && !user_id.equals("10")){
						if(!folderAccessRights.contains(rfId)){
							continue;
						}
					}
					/* retrieve folder information */
					CNameAndIdArrayDescriptor rf = (CNameAndIdArrayDescriptor) subfolders.get(rfId);
					if(rf!=null){
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"   rootFolder: " + rf);
						if(rfFirst){
							response.append(",");
						}else{
							rfFirst = true;
						}
						response.append("{\"type\":\"fl\",\"id\":"+rfId+",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rf.name))+"\",\"childs\":[");
						appendFolderSubtree(session, folderAccessRights,  subfolders, tests_folders, tests, targets, traces,
								defectsPerConnector, rfId, rf, response, teamAccessRights, user_id);
						response.append("]}");
					}
				}
			}
			response.append("]}");
		}
		response.append("]");
	}

  // ----------------------------------------------------------------------------
  // METHODS
  // ----------------------------------------------------------------------------

  public String getDocumentTree(HttpSession session, String filter) {

    StringBuffer bufResults = new StringBuffer();
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getDocumentTree_API()...");


    String plaintext_operator = "";
    String plaintext = "";
    Vector<Integer> freezeStatuses = new Vector<Integer>();
    Vector<String> lastModifiedProperties = new Vector<String>();
    Vector<String> lastModifiedValues = new Vector<String>();

    String remaining = filter.trim();

    // Each pass hands back the unparsed rest of the filter. Unknown field names are reported and
    // skipped, so the loop still moves on to the next expression.
    while (!(remaining == null || remaining.length() <= 0)) {
      StringBuffer fieldName = new StringBuffer();
      StringBuffer displayValue = new StringBuffer();
      StringBuffer criteria = new StringBuffer();
      remaining = FilterParser.parseFilterExpression(remaining, fieldName, displayValue, criteria);
      String fName = fieldName.toString();
      String dValue = displayValue.toString();
      String cValue = criteria.toString();

      if (fName.equalsIgnoreCase("plain_text")) {
        System.out.println("plain_text: " + dValue + " " + cValue);
        plaintext_operator = dValue;
        plaintext = cValue;

      } else if (fName.equalsIgnoreCase("freeze_status")) {
        System.out.println("freeze_status: " + dValue + " " + cValue);
        // freeze_status values arrive as a delimited list of integers. Repeated filters add to the
        // same list, and the list becomes one IN clause on locked.
        freezeStatuses.addAll(CConversionUtils.delimitedStringToIntegerVector(cValue));

      } else if (fName.equalsIgnoreCase("last_modified")) {
        System.out.println("last_modified: " + dValue + " " + cValue);
        // The properties and values stay index aligned: property i is the operator for value i.
        lastModifiedProperties.add(dValue);
        lastModifiedValues.add(cValue);

      } else {
        System.err.println("invalid fieldName: " + fName);
      }
    }

    // FOLDERS DATA
    Object obj = null;
    Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);

    Vector filteredTeamIds = (Vector) session.getAttribute("filtered_team_ids");
    // An empty or missing team filter falls back to all of the user's teams.
    if (filteredTeamIds == null || filteredTeamIds.isEmpty()) {
      filteredTeamIds = (Vector) session.getAttribute("team_ids");
    }
    String userId = (String) session.getAttribute("user_id");

    String docFolderIdFieldName = "folder_id";

    String sortClause0 = "ORDER BY folder_id, attachment_name";

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting document tree in main thread...");
    HashMap hashMapRootFolders;
    HashMap hashMapIntegratedFolders;
    HashMap hashMapIntegratedFolderDocuments;
    HashMap hashMapIntegratedDocuments;

    {
      // FOLDERS DATA INTEGRATED VERSION

      if (!filteredTeamIds.contains(10) && !userId.equals("10")) {
        // --------------------------------------------
        // restrict the root folders to the allowed ones
        // --------------------------------------------
        hashMapRootFolders = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "11").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, folderAccessRights, docFolderIdFieldName, false)));

      } else {
        // ----------------------------------------
        // team 10 or user 10 -> all root folders
        // ----------------------------------------
        hashMapRootFolders = queryMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "11"));
      }

      String query = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
      hashMapIntegratedFolders = queryMap((short) 1003, query);

      System.out.println("\n- - - - hashMapIntegratedFolders = " + hashMapIntegratedFolders);
    }

    boolean hasPlainText;
    Calendar rangeDate1;
    Calendar rangeDate2;
    Calendar lastModified;
    Iterator iterator;

    StringBuffer search_criteria = new StringBuffer();
    String sql_search_criteria = "";
    hasPlainText = plaintext != null && plaintext.length() > 0;
    if (hasPlainText) {
      // Only CONTAINS is supported for plain text. Any other operator is reported and that filter
      // is ignored.
      if (plaintext_operator.equalsIgnoreCase("CONTAINS")) {
        sql_search_criteria = "AND (attachment_name LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext) + "%')\n";
        search_criteria.append(sql_search_criteria);
      } else {
        System.out.println("Error: incompatible operator for plaintext properties: " + plaintext_operator);
      }
    }

    if (!freezeStatuses.isEmpty()) {
      FilterParser.appendInClause(search_criteria, "locked", freezeStatuses);
    }

    sql_search_criteria = search_criteria.toString();

    // DOCUMENT FILENAMES
    {
      hashMapIntegratedFolderDocuments = queryMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, attachment_id, attachment_name FROM table_folder_attach, table_folder WHERE table_folder_attach.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause0));

      System.out.println("\n- - - - hashMapIntegratedFolderDocuments = " + hashMapIntegratedFolders);
    }

    // DOCUMENTS
    {
      // An empty criteria string selects every document. Otherwise the criteria go in after "WHERE
      // 1=1", so each one can start with AND. quoteReplacement keeps any '$' or '\' in the
      // criteria from being read as group references by replaceFirst.
      hashMapIntegratedDocuments = (sql_search_criteria.trim().length() == 0) ?
              queryMap((short) 1040, "SELECT attachment_id, attachment_name, locked_by, user_name, locked FROM table_folder_attach LEFT JOIN table_user ON table_folder_attach.locked_by = table_user.user_id") :
              queryMap((short) 1040, "SELECT attachment_id, attachment_name, locked_by, user_name, locked FROM table_folder_attach LEFT JOIN table_user ON table_folder_attach.locked_by = table_user.user_id WHERE 1=1 #filter# ".replaceFirst("#filter#", Matcher.quoteReplacement(sql_search_criteria)));

      System.out.println("- - - hashMapIntegratedDocuments       : " + hashMapIntegratedDocuments);
    }

    boolean dateFilterDefined = (lastModifiedValues.size() > 0);

    HashMap lastModifiedHashtable = new HashMap();

    // last submission date of each document
    if (dateFilterDefined) {
      // The IN clause is built from the document ids still left after the plain text and freeze
      // filters, so only those documents get a submission date looked up.
      String query = "SELECT attachment_id, MAX(date_submitted) FROM table_folder_attach_data WHERE #document_ids# GROUP BY attachment_id".replaceFirst("#document_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, new Vector(hashMapIntegratedDocuments.keySet()), "attachment_id"));
      System.out.println("- - - lastModifiedQuery=" + query);
      lastModifiedHashtable = ServiceLocator.getReader().executeIdValueQuery(query);
      System.out.println("- - - - lastModifiedHashtable = " + lastModifiedHashtable);
    }


    if (dateFilterDefined) {
      iterator = hashMapIntegratedDocuments.entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();

        boolean dateFilterExclusion = false;

        // documents without a submission date are dropped
        String dateString = (String) (lastModifiedHashtable.get(entry.getKey()));
        if (dateString == null) {
          iterator.remove();
        } else {
          lastModified = CCalendarUtils.stringToCalendar(dateString);

          // All date conditions must hold. The loop stops at the first failing one so that
          // iterator.remove() is never called twice for the same entry, which would throw
          // IllegalStateException.
          for (int i = 0; i < lastModifiedProperties.size() && !dateFilterExclusion; i++) {
            if (lastModifiedProperties.get(i).equalsIgnoreCase("EQUALS")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              if (lastModified.compareTo(rangeDate1) != 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("DIFFERS")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              if (lastModified.compareTo(rangeDate1) == 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("GREATER")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              // GREATER keeps only dates after the given one, and LOWER only dates before it. An
              // equal date fails both.
              if (lastModified.compareTo(rangeDate1) <= 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("LOWER")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              if (lastModified.compareTo(rangeDate1) >= 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("BETWEEN")) {
              // The value must be "start,end" with a comma; with no comma, range[1] throws
              // ArrayIndexOutOfBoundsException. Both ends are excluded: a date equal to either one
              // is removed.
              String[] range = lastModifiedValues.get(i).split(",");
              rangeDate1 = CCalendarUtils.stringToCalendar(range[0], false);
              rangeDate2 = CCalendarUtils.stringToCalendar(range[1], false);
              if (!(lastModified.compareTo(rangeDate1) > 0 && lastModified.compareTo(rangeDate2) < 0)) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            }
          }
        }
      }
    }

    appendFolderTree(session, folderAccessRights, hashMapRootFolders, hashMapIntegratedFolders, hashMapIntegratedFolderDocuments, hashMapIntegratedDocuments, bufResults, filteredTeamIds, userId);

    return bufResults.toString();
  }


  private void appendFolderTree(HttpSession session, Vector allowedFolderIds, HashMap rootFolderMap, HashMap folderMap, HashMap folderContentMap, HashMap documentMap, StringBuffer sb, Vector teamIds, String userId) {
    Iterator<Integer> iterator = rootFolderMap.keySet().iterator();
    Integer object;
    int folderId;
    boolean isFirst = true;
    // The output is a JSON array of folder nodes. isFirst puts a comma between nodes and never
    // before the first one.
    sb.append("[");
    while (iterator.hasNext()) {
      object = iterator.next();
      folderId = object.intValue();
      // folders up to id 13 are not listed
      if (folderId > 13) {

        // Team 10 or user 10 sees every folder. Anyone else sees only folders whose id is in the
        // session's folder access rights.
        if (teamIds.contains(10) || userId.equals("10") || allowedFolderIds.contains(folderId)) {
          CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folderMap.get(folderId);
          // A root folder missing from the folder map is skipped entirely, so no empty node is
          // written.
          if (folder != null) {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + folder);
            if (!isFirst) {
              sb.append(",");
            } else {
              isFirst = false;
            }
            // Names are HTML-escaped first and JSON-escaped after that, so the value can go both
            // into a JSON string and into a page.
            sb.append("{\"type\":\"fl\",\"id\":" + folderId + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(folder.name)) + "\",\"childs\":[");
            appendFolderNode(session, allowedFolderIds, folderMap, folderContentMap, documentMap, folderId, folder, sb, teamIds, userId);
            sb.append("]}");
          }
        }
      }
    }
    sb.append("]");
  }

  private void appendFolderNode(HttpSession session, Vector allowedFolderIds, HashMap folderMap, HashMap folderContentMap, HashMap documentMap, int folderId, CNameAndIdArrayDescriptor folder, StringBuffer sb, Vector teamIds, String userId) {
    FreezeStatusDescriptor document;
    // shared by sub folders and documents so that both are comma separated
    boolean isFirst = true;
    if (folder.idArray != null) {
      // Child folders use the same team 10, user 10 or access-rights check as root folders. A
      // denied child is left out together with its whole subtree.
      for (Integer childFolderId : (ArrayList<Integer>) folder.idArray) {
        if (teamIds.contains(10) || userId.equals("10") || allowedFolderIds.contains(childFolderId)) {
          if (!isFirst) {
            sb.append(",");
          } else {
            isFirst = false;
          }
          // The child name is read from folderMap before the null check below, so a child id that
          // has no entry throws NullPointerException here.
          sb.append("{\"type\":\"fl\", \"id\":" + childFolderId + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) folderMap.get(childFolderId)).name)) + "\",\"childs\":[");
          CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) folderMap.get(childFolderId);
          if (childFolder != null) {
            appendFolderNode(session, allowedFolderIds, folderMap, folderContentMap, documentMap, childFolderId, childFolder, sb, teamIds, userId);
          }
          sb.append("]}");
        }
      }
    }

    // Documents come after sub folders in the same childs array, so they share the isFirst flag
    // with them.
    CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folderContentMap.get(folderId);
    if (rootFolder != null) {
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "      folder: " + rootFolder);
      for (Integer childId : (ArrayList<Integer>) rootFolder.idArray) {

        document = (FreezeStatusDescriptor) documentMap.get(childId);

        // Documents removed by the plain text, freeze or date filters, or that have no row, are
        // missing from documentMap and are skipped here. The folder is still written, even if it
        // ends up with no documents.
        if (document == null) {
          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "missing or filtered document data " + childId);
          continue;
        }
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         document: " + document);
        if (!isFirst) {
          sb.append(",");
        } else {
          isFirst = false;
        }

        // lockedById is written without quotes, so document.number must be numeric for the JSON to
        // be valid.
        sb.append("{\"type\":\"do\",\"id\":" + childId + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(document.name)) + "\",\"freeze\":" + document.freezeStatus + ",\"lockedById\":" + document.number + ",\"lockedByName\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(document.label)) + "\",\"nbDo\":1}");
      }
    }
  }


  //------------------------------------------------------------------
  // INT - INT DATABASE QUERY
  //------------------------------------------------------------------

  public HashMap executeIntPairQuery(short context, String query) {
    ResultSet rsQuery = null;
    Connection connection = null;
    Statement statement = null;
    HashMap l_map = new HashMap();


    try {
      connection = AppSettings.connectionFactory.getConnection();
      statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      int firstColumnIndex = -1;
      int secondColumnIndex = -1;

      // Only context 1000 is handled, giving an int to int map. Any other context is traced and
      // returns an empty map.
      switch (context) {

        // MAP OF ID -> ID
        case 1000:
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_ID...");
          rsQuery = statement.executeQuery(query);
          while (rsQuery.next()) {
            int key = rsQuery.getInt(1);
            int value = rsQuery.getInt(2);
            // If a key appears twice, the later row overwrites the earlier one.
            l_map.put(key, value);
          }
          break;

        default:
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + context + " not found !");
          break;
      }

      // The result set and statement are closed here and again in finally. Closing a JDBC object a
      // second time is allowed and does nothing.
      if (rsQuery != null) {
        try {
          rsQuery.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }

      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }

    } catch (SQLException e) {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
      e.printStackTrace();
      ErrorHandler2.promptRestartOnSqlError();

    } catch (Exception e) {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
      e.printStackTrace();
      ErrorHandler2.promptRestartOnSqlError();

    } finally {
      if (rsQuery != null) {
        try {
          rsQuery.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
    }

    // The connection is released only after the try block. If getConnection fails, connection is
    // still null when it is passed in here.
    AppSettings.connectionFactory.freeConnection(connection);

    return l_map;
  }

  public HashMap queryMap(short context, String query) {
    return queryMap(context, query, null);
  }
}
