package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CCustomFieldIdTypeOperatorAndValueDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class FolderTreeBuilder
implements ImportTask, SessionListSource, SizeConstants, NumericValues, IConstants, IConstantsResults{

	/* member variables */
	private int nodeCount = 0;
	private final boolean verbose = false;
	private short mode = 0;

	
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

			filterExpr = CustomFieldQueryBuilder.parseFilterExpression(filterExpr, fieldName, operator, value);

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
								(String) o, (String) v));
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
								(String) o, (String) v));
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
			categories = this.queryIntPairs(
					(short) 1001, 
					"SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
			testplan_folders = this.queryIntPairs(
					(short) 1002, 
					"SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#","5"));
		}
		/* apply access rights to open folder tree */
		else{
			String sql_query = "SELECT table_category.category_id, category_name FROM table_category WHERE #category_ids# ORDER BY category_name";

			sql_query = sql_query.replaceFirst("#category_ids#",CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex,
					categoryAccessRights,
					"category_id", false));
			categories = this.queryIntPairs( (short) 1001, sql_query );

			sql_query = "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY table_category.category_id, folder_name";		
			sql_query = sql_query.replaceFirst("#root_folder_id#","5");
			sql_query = sql_query.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex,
					folderAccessRights,
					"folder_id", false));
			testplan_folders = this.queryIntPairs( (short) 1002, 								
					sql_query);
		}
		HashMap subfolders = this.queryIntPairs(
				(short) 1003, 
				"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

		/* collect ids of the objects matching the plain text filter */
		Vector objectIds = null;							// ids of matching objects
		String test_statement_filtered_clause = null;		// additional WHERE clause if a plaintext is filtered
		if(plaintext_value.length() > 0){
			/* get a list of ids of objects that matches the searched text */
			objectIds = AgentUtils.collectIntIds( CXmlDocumentFactory.getNodeObjListFromXPath( 
					CXmlDocumentFactory.createXMLDoc( ServiceRegistry.getConfigService().toXmlQuery(plaintext_value) ),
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
			CustomFieldQueryBuilder.appendInClause(buf, "author_id", assignedToFilterValues);
		if(statusFilterValues.size() > 0)
			CustomFieldQueryBuilder.appendInClause(buf, "status", statusFilterValues);
		if(locked.size() > 0)
			CustomFieldQueryBuilder.appendInClause(buf, "locked", locked);
		if(testTypeFilterValues.size() > 0)
			CustomFieldQueryBuilder.appendInClause(buf, "test_type_id", testTypeFilterValues);
		if(priorityFilterValues.size() > 0)
			CustomFieldQueryBuilder.appendInClause(buf, "test_priority", priorityFilterValues);

		/* executability filter */
		if(executability_operatorA.size() > 0){
			for(int i=0;i<executability_operatorA.size(); i++){
				String op = (String) executability_operatorA.get(i);
				int val = ((Integer)  executability_valueA.get(i)).intValue();
				CustomFieldQueryBuilder.appendIntegerCondition(buf, "executability", op, val);
			}
		}
		if(dateFilters.size() > 0)
			CustomFieldQueryBuilder.appendCustomFieldFilter(buf, dateFilters, (short) 1, "test");
		if(dateFilters.size() > 0)
			CustomFieldQueryBuilder.appendCustomFieldFilter(buf, dateFilters, (short) 2, "test");
		if(dateFilters.size() > 0)
			CustomFieldQueryBuilder.appendCustomFieldFilter(buf, dateFilters, (short) 3, "test");
		if(dateFilters.size() > 0)
			CustomFieldQueryBuilder.appendCustomFieldFilter(buf, dateFilters, (short) 4, "test");
		if(dateFilters.size() > 0)
			CustomFieldQueryBuilder.appendCustomFieldFilter(buf, dateFilters, (short) 5, "test");

		/* attributes filter */
		if(testAttributeFilters.size() > 0)
			CustomFieldQueryBuilder.appendTestAttributeFilter(buf, testAttributeFilters, (short) 1, "test");
		if(testAttributeFilters.size() > 0)
			CustomFieldQueryBuilder.appendTestAttributeFilter(buf, testAttributeFilters, (short) 2, "test");
		if(testAttributeFilters.size() > 0)
			CustomFieldQueryBuilder.appendTestAttributeFilter(buf, testAttributeFilters, (short) 3, "test");

		String filterClause = buf.toString();

		/* get tests and their folders */
		HashMap tests_folders = this.queryIntPairs(
				(short) 1003,
				"SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause)
				);

		/* apply filter on tests */
		HashMap tests = null;
		if(filterClause.trim().length() == 0){
			tests = this.queryIntPairs(
					(short) 1071,
					"SELECT tt.test_id, test_name, "
					+ "  (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id "
					+ "FROM table_test tt, table_test_data, table_test_data_tag "
					+ "WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#"
					.replaceAll("#current_timetag_id#", "" + session.getAttribute("timetag_id"))
					);
		}else{
			tests = this.queryIntPairs(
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
			defectsPerConnector[i] = this.queryIntPairs(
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
			last_modifiedM = ServiceRegistry.getConfigService().queryStringMap(isb0.toString());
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
						nbLink= ((TestDetails)tests.get(entry.getKey())).linkCount;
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
			response.append("{\"type\":\"ct\",\"id\":"+id+",\"name\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml( name ))+"\",\"childs\":[");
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
						response.append("{\"type\":\"fl\",\"id\":"+rfId+",\"name\":\""+CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rf.name))+"\",\"childs\":[");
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
}
