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

public class EstimateCalculator implements ImportTask, DashboardProvider, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults
{
	private int nodeCount = 0;

	private final boolean verbose = false;
	private short defaults = (short) 0;
	private short mode = 0;

    private final boolean debugEnabled = false;

	public void appendUnreadMessages(String userId, String projectVersion, StringBuffer sb, String sql)
	{
		Vector vector = ServiceRegistry.getReportService().queryNodes((short)900, sql.replaceFirst("#user_id#", userId));
		ServiceRegistry.getConfigService().filterMessages(vector, projectVersion, userId);
		writeMessagesJson(vector, sb);
	}

	public void writeMessagesJson(Vector messages, StringBuffer sb)
	{
		sb.append("[");
		boolean anyMessage = false;
		for(NodeInfo_Basic node: (Vector<NodeInfo_Basic>) messages)
		{
			if(anyMessage) sb.append(",");
			else anyMessage = true;
			sb.append("{\"type\":\"" + NodeInfo_Basic.lowerPrefixForType(node.getType()) + "\",\"id\":" + node.getId() + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler_Basic.escapeHtml(node.getName())) + "\"}");
		}
		sb.append("]");
		System.out.println("- - - - _populateMessagesIHaveNotReadYet(): returning "+sb.toString());
	}

	/**
	 * Appends as JSON the items whose completed amount is still below their total.
	 */
    public void appendTestPlans(String userId, String scenarios, StringBuffer buffer, String sql)
    {
		HashMap<Integer,DefectBreakdownWithTestCaseCounters> hashMapDefects = queryIntPairs((short)1011, sql.replaceAll("#current_timetag_id#", scenarios).replaceFirst("#user_id#", userId));
		buffer.append("[");
		boolean anyDefect = false;
		for(int defectId: hashMapDefects.keySet())
		{
			DefectBreakdownWithTestCaseCounters dbwtcc = hashMapDefects.get(defectId);
			String defectName = dbwtcc.name;
			short defectStatus = dbwtcc.status;
			short priority = dbwtcc.priority;
			double totalCompletedDefect = dbwtcc.completed;
			double totalDefectDefect = dbwtcc.total;

			if(totalDefectDefect>0 && totalCompletedDefect<totalDefectDefect)
			{
				if(anyDefect) buffer.append(",");
				else anyDefect = true;
				buffer.append("{\"type\":\"t\",\"id\":" + defectId + ",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler_Basic.escapeHtml(defectName))+"\",\"status\":" + defectStatus + ",\"priority\":"+priority+",\"completed\":" + totalCompletedDefect + ",\"total\":" + totalDefectDefect + "}");
			}
		}
		buffer.append("]");
	}

	public void appendCampaignSessions(String userId, StringBuffer buffer)
	{
		String sciFiTitle = "SELECT campaign_session_id AS tid, campaign_session_name, campaign_session_status, 0, 100 FROM table_sess WHERE user_id=#user_id# AND (campaign_session_status!=4 OR campaign_session_id IN (   SELECT DISTINCT campaign_session_id   FROM table_exec   WHERE testcase_exec_result = 0 ))";
		sciFiTitle = sciFiTitle.replaceFirst("#user_id#", userId);

		if(AppContext.settings.getMaxAgeCompletedItemsInDashboard()>0)
		{
			Calendar cal = CCalendarUtils.getTimezonedInstance();
			cal.add(Calendar.DAY_OF_WEEK, -1*AppContext.settings.getMaxAgeCompletedItemsInDashboard());
			sciFiTitle = sessionStatsQuery.replaceFirst("#user_id#", userId).replaceFirst("#start_date#", CCalendarUtils.calendarToSimpleString(cal));
		}

		HashMap<Integer,NameStatusTestCaseResultsDescriptor> hashMapSessions = queryIntPairs((short) 1016, sciFiTitle);

		buffer.append("[");
		boolean anySession = false;
		for(int sessionId: hashMapSessions.keySet())
		{
			NameStatusTestCaseResultsDescriptor descriptor = hashMapSessions.get(sessionId);
			String sessionName = descriptor.name;
			short sessionStatus = descriptor.status;
			int passedTestCases = descriptor.counts.passed;
			int failedTestCases = descriptor.counts.failed;
			int blockedTestCases = descriptor.counts.blocked;
			int notRunTestCases = descriptor.counts.notRun;
			int otherTestCases = descriptor.counts.other;
			int totalSessionTestCases = passedTestCases+failedTestCases+blockedTestCases+otherTestCases+notRunTestCases;
			int totalCompletedSessionTestCases = passedTestCases+failedTestCases+blockedTestCases+otherTestCases;

			if(totalSessionTestCases>0 && totalCompletedSessionTestCases<totalSessionTestCases)
			{
				if(anySession) buffer.append(",");
				else anySession = true;
				buffer.append("{\"type\":\"cs\",\"id\":" + sessionId + ",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler_Basic.escapeHtml(sessionName))+"\",\"status\":" + sessionStatus + ",\"completed\":" + totalCompletedSessionTestCases + ",\"total\":" + totalSessionTestCases + "}");
			}
		}
		buffer.append("]");
	}

	public void appendDefects(String userId, String scenarios, StringBuffer buffer, String sql)
	{
		// server-side defect population, returning JSON
		System.out.println("- - - - - CStudioGlobals.connectorIndexBugTrackingIntegrated = "+AppContext.connectorIndexBugTrackingIntegrated);
		if(AppContext.connectorIndexBugTrackingIntegrated<0)
		{
			CTraceUtils.trace((short)1, AppContext.traceSettings, true, "#thread import #  ", "Could import if there is no Integrated connector configured!");
			buffer.append("[]");
			return;
		}
		String sortClause = "";
		if(AppContext.settings.getDashboardBugToFixSorting().equals("Per id"))
		{
			sortClause = "ORDER BY table_def_int.defect_id DESC";
		}
		else if(AppContext.settings.getDashboardBugToFixSorting().equals("Per priority then status"))
		{
			sortClause = "ORDER BY priority ASC, status DESC";
		}
		sql = sql.replaceAll("#condition_current_revision_defint#", SqlQueryBuilder.defectDataCondition(scenarios)).replaceFirst("#user_id#", userId).replaceFirst("#sort_clause#", sortClause);
		HashMap<Integer,DefectSummary> hashMapDefects = queryIntPairs((short)1012, sql);

		buffer.append("[");
		boolean anyDefect = false;
		for(int defectId: hashMapDefects.keySet())
		{
			DefectSummary summary = hashMapDefects.get(defectId);
			String defectName = summary.name;
			short defectStatus = summary.status;
			short defectSeverity = summary.severity;
			short priority = summary.priority;
			double totalCompletedDefect = summary.completed;
			double totalDefectDefect = summary.total;

			if(anyDefect) buffer.append(",");
			else anyDefect = true;
			buffer.append("{\"type\":\"d\",\"id\":" + defectId + ",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler_Basic.escapeHtml(defectName))+"\",\"status\":" + defectStatus + ",\"severity\":" + defectSeverity + ",\"priority\":"+priority+",\"completed\":" + totalCompletedDefect + ",\"total\":" + totalDefectDefect + "}");
		}
		buffer.append("]");
	}

	public ArrayList getChildFolderIds(int folderId)
	{
		return (ArrayList) getFolderChildren().get(folderId);
	}

	// maps each folder id to the ids of all its descendant folders
	public HashMap getFolderChildren()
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
		CTraceUtils.trace((short)3, AppContext.traceSettings, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getSutTree_API()...");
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
			keepString = CustomFieldQueryBuilder.parseFilterExpression(keepString, sbFieldName, sbOperator, sbValue);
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
		CTraceUtils.trace((short)3, AppContext.traceSettings, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);
		CTraceUtils.trace((short)3, AppContext.traceSettings, true, "[thread utils  ]  ", "[" + session.getId() + "] companyAccessRights=" + companyAccessRights);

	    Vector v_userTeams = (Vector) session.getAttribute("filtered_team_ids");
	    if(v_userTeams==null || v_userTeams.isEmpty()) v_userTeams=(Vector)session.getAttribute("team_ids");
	    String userId = (String) session.getAttribute("user_id");
		CTraceUtils.trace((short)3, AppContext.traceSettings, true, "[thread utils  ]  ", "v_userTeams = " + v_userTeams);
		CTraceUtils.trace((short)3, AppContext.traceSettings, true, "[thread utils  ]  ", "userId = " + userId);

		String defaultFolderQualifier = "ORDER BY folder_id, sut_name, sut_version";

		if(AppContext.loadTreeInMainThread)
		{
			// load companies, folders and SUTs in the main thread
			CTraceUtils.trace((short)3, AppContext.traceSettings, true, "[thread utils  ]  ", "getting sut tree in main thread...");

			String scenario;
			HashMap q_hashMapProducersByCompanyIds = null;
			if(!v_userTeams.contains(10)  && !userId.equals("10"))
			{
				String companiesQuery = "SELECT table_company.company_id, company_name FROM table_company WHERE #company_ids# ORDER BY company_name";
				String clause = CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.databaseType, companyAccessRights, "company_id", false);
				scenario = companiesQuery.replaceFirst("#company_ids#", clause);
				q_hashMapProducersByCompanyIds = queryIntPairs((short) 1001, scenario);
			}
			else
			{
				scenario = "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name";
				q_hashMapProducersByCompanyIds = queryIntPairs((short) 1001, scenario);
				System.out.println("------->> hashMapCompanies " + q_hashMapProducersByCompanyIds);
			}

			HashMap hashMapRootFoldersByCompanies = null;
			if(!v_userTeams.contains(10) && !userId.equals("10"))
			{
				String rootFolderId = "2";
				String templatera = "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY table_company.company_id, folder_name";
				String q_firstOf = templatera.replaceFirst("#root_folder_id#", rootFolderId);
				String folderIdsClause = CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.databaseType, folderAccessRights, "folder_id", false);
				scenario = q_firstOf.replaceFirst("#folder_ids#", folderIdsClause);
				hashMapRootFoldersByCompanies = queryIntPairs((short) 1002, scenario);
			}
			else
			{
				String rootId = "2";
				String firstOnly = "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name";
				scenario = firstOnly.replaceFirst("#root_folder_id#", rootId);
				hashMapRootFoldersByCompanies = queryIntPairs((short) 1002, scenario);
			}

			String folderNormSQL = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
			scenario = folderNormSQL;
			HashMap folderTree = queryIntPairs((short) 1003, scenario);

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
				CustomFieldQueryBuilder.appendInClause(sb3FirstFilter, "locked", freezeStatusFilters);
			}
			if(coverageFilterNames.size() > 0 && coverageFilterValues.size() > 0)
			{
				for(int i=0; i<coverageFilterNames.size(); i++) {
					String oper = (String) coverageFilterNames.get(i);
					int value = (Integer) coverageFilterValues.get(i);
					CustomFieldQueryBuilder.appendIntegerCondition(sb3FirstFilter, "coverage", oper, value);
				}
			}
			if(startDateFilterNames.size() > 0 && startDateFilterValues.size() > 0)
			{
				for(int i=0; i<startDateFilterNames.size(); i++) {
					String oper = (String) startDateFilterNames.get(i);
					String value = (String) startDateFilterValues.get(i);
					CustomFieldQueryBuilder.appendDateCondition(sb3FirstFilter, "start_date", oper, value);
				}
			}
			if(stopDateFilterNames.size() > 0 && stopDateFilterValues.size() > 0)
			{
				for(int i=0; i<stopDateFilterNames.size(); i++) {
					String oper = (String) stopDateFilterNames.get(i);
					String value = (String) stopDateFilterValues.get(i);
					CustomFieldQueryBuilder.appendDateCondition(sb3FirstFilter, "stop_date", oper, value);
				}
			}
			if(versionFilterNames.size() > 0 && versionFilterValues.size() > 0)
			{
				for(int i=0; i<versionFilterNames.size(); i++) {
					String oper = (String) versionFilterNames.get(i);
					String value = (String) versionFilterValues.get(i);
					CustomFieldQueryBuilder.appendStringCondition(sb3FirstFilter, "sut_version", oper, value);
				}
			}
			// custom field conditions, one pass per field type
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				CustomFieldQueryBuilder.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 1, "sut");
			}
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				CustomFieldQueryBuilder.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 2, "sut");
			}
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				CustomFieldQueryBuilder.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 3, "sut");
			}
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				CustomFieldQueryBuilder.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 4, "sut");
			}
			if(customFieldIdTypeOperatorAndValueDescriptors.size() > 0)
			{
				CustomFieldQueryBuilder.appendCustomFieldFilter(sb3FirstFilter, customFieldIdTypeOperatorAndValueDescriptors, (short) 5, "sut");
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
			HashMap hashMapSutParentFolderIdsBySutIds = queryIntPairs((short) 1003, scenario);

			// fetch SUT names, versions, coverage and lock state, filtered if a filter is set
			String scenario0 = "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag"+
					" WHERE 1=1 #condition_current_revision_sut# ";
			if(q4sut.trim().length() == 0)
			{
				scenario = scenario0.replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(""+session.getAttribute("timetag_id")));
				hashMapSuts2ById = queryIntPairs((short) 1030, scenario);
			}
			// filter ON
			else
			{
				scenario = "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked \nFROM table_sut, table_sut_data, table_sut_data_tag \nWHERE 1=1 \n#condition_current_revision_sut# \n#filter# ";
				scenario = scenario.replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(""+session.getAttribute("timetag_id")));
				scenario = scenario.replaceFirst("#filter#", q4sut);
				hashMapSuts2ById = queryIntPairs((short) 1030, scenario);
			}

			// SUT to requirement links
			HashMap hm_sutIds_and_prQuavierquerqueHayetlinkintreetable = queryIntPairs((short) 1002,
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
				String sutChanges1 = sutChanges.replaceFirst("#sut_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.databaseType, new Vector(hashMapSuts2ById.keySet()), "sut_id"));
				hashMapLastModifiedDatesBySutIds = ServiceRegistry.getConfigService().queryIntegerToStringMap(sutChanges1);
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
}
