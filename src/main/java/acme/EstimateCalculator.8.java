package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CCustomFieldIdTypeOperatorAndValueDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.servlet.http.HttpSession;

public class EstimateCalculator implements ImportTask, DefectTreeConstants, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults {

	private int nodeCount = 0;
	private final boolean verbose = false;
	private short defaultStatus = 0;
	// 2 while building an internal defect tree, 1 while building a generic one
	private short mode = 0;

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
			filter = FilterQueryUtils.parseFilterExpression(filter, propertyNameBuffer, propertyOperatorBuffer, propertyValueBuffer);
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
			short connType = ConnectorRegistry.connectorTypeAt(connIndex);
			String connName = ConnectorRegistry.connectorTypeName(connIndex);

			if (!charterOnly || AppContext.selectedColumns[connIndex] == 1 || AppContext.selectedColumns[connIndex] == 2) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] +------------------------------------------------+");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] | BugTracking connector #" + connIndex + ": " + connType + "/" + connName);
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] +------------------------------------------------+");

				if (nbColumnsWithTitle != 0) string.append(",");
				string.append("{\"type\":\"fl\",\"cType\":\"d\",\"cId\":" + connType + ",\"cIndex\":" + connIndex + ",\"cName\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(connName)) + "\",\"id\":" + (connIndex - 1000) + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(connName)) + "\",\"childs\":[");

				nbColumnsWithTitle++;

				if (AppContext.selectedColumns[connIndex] == 2) {
					defectSortFields = "ORDER BY folder_id, defect_id";
				}

				if (AppContext.showToolbar == true) {
					HashMap folders;
					HashMap folderDefects;
					HashMap defectRows;
					HashMap testExecLinks;
					Object table = null;

					switch (AppContext.selectedColumns[connIndex]) {
						// ================================================================================================================================
						case 1:
						{
							mode = 2;

							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting defect tree in main thread...");

							// ----------------------------------------
							// Get the folders
							// ----------------------------------------

							if (! teamIds.contains(10) && ! lUserId.equals("10") ) {
								folders = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, folderAccessRights, "folder_id", false)));
							} else {
								folders = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7"));
							}

							// Get the folder links
							HashMap folderLinks = queryIntPairs((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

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
								FilterQueryUtils.appendInClause(filtersSubQuery, "table_def_int_assigned_to.assigned_to", assignedTo);
							}
							if (reportedBy.size() > 0) {
								FilterQueryUtils.appendInClause(filtersSubQuery, "reporter", reportedBy);
							}
							if (status.size() > 0) {
								FilterQueryUtils.appendInClause(filtersSubQuery, "status", status);
							}
							if (severity.size() > 0) {
								FilterQueryUtils.appendInClause(filtersSubQuery, "severity", severity);
							}
							if (priority.size() > 0) {
								FilterQueryUtils.appendInClause(filtersSubQuery, "priority", priority);
							}
							if (freezeStatus.size() > 0) {
								FilterQueryUtils.appendInClause(filtersSubQuery, "locked", freezeStatus);
							}
							if (foundInAsset.size() > 0) {
								FilterQueryUtils.appendDefectSutCondition(filtersSubQuery, (short) 1, foundInAsset);
							}
							if (fixedInAsset.size() > 0) {
								FilterQueryUtils.appendDefectSutCondition(filtersSubQuery, (short) 2, fixedInAsset);
							}
							if (customFields.size() > 0) {
								FilterQueryUtils.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 1, "def_int");
							}
							if (customFields.size() > 0) {
								FilterQueryUtils.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 2, "def_int");
							}
							if (customFields.size() > 0) {
								FilterQueryUtils.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 3, "def_int");
							}
							if (customFields.size() > 0) {
								FilterQueryUtils.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 4, "def_int");
							}
							if (customFields.size() > 0) {
								FilterQueryUtils.appendCustomFieldFilter(filtersSubQuery, customFields, (short) 5, "def_int");
							}
							String filtersClause = filtersSubQuery.toString();

							// Get the defects in folders
							folderDefects = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_int, table_folder WHERE table_def_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", defectSortFields));
							defectRows = queryIntPairs((short) 1010, "SELECT table_def_int.defect_id, defect_name, status, severity, priority, locked, reporter, assigned_to FROM table_def_int_data, table_def_int_data_tag,      table_def_int LEFT JOIN table_def_int_assigned_to      ON table_def_int.defect_id=table_def_int_assigned_to.defect_id WHERE 1=1 #condition_current_revision_defint# #filter# ORDER BY table_def_int.defect_id".replaceAll("#condition_current_revision_defint#", Matcher.quoteReplacement(SqlQueryBuilder.defectDataCondition("" + session.getAttribute("timetag_id")))).replaceFirst("#filter#", Matcher.quoteReplacement(filtersClause)));
							testExecLinks = queryIntPairs((short) 1002, "SELECT DISTINCT defect_id, test_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND conn_index=#conn_index# ORDER BY defect_id, test_id".replaceFirst("#conn_index#", "" + connIndex));

							// apply filters on number of tests or last modification date
							boolean nbTestAdvancedFiltering = (nbTestOperator.size() > 0);
							boolean lastModifiedAdvancedFiltering = (lastModified.size() > 0);
							HashMap defectModificationDates = new HashMap();
							if (lastModifiedAdvancedFiltering) {
								String modificationDatesQuery = "SELECT defect_id, MAX(date_submitted) FROM table_def_int, table_change WHERE table_change.type=10 AND table_def_int.defect_id=table_change.id AND #defect_ids# GROUP BY defect_id".replaceFirst("#defect_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, new Vector(defectRows.keySet()), "defect_id"));
								defectModificationDates = ServiceRegistry.getConfigService().queryStringMap(modificationDatesQuery);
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
								folderRows = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, folderAccessRights, "folder_id", false)));
							} else {
								folderRows = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7"));
							}
							folders = folderRows;

							// Get the folder links
							HashMap folderLinks = queryIntPairs((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

							// Get the defects in folders
							folderDefects = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_generic, table_folder WHERE table_def_generic.folder_id=table_folder.folder_id ORDER BY folder_id, defect_id");

							defectRows = queryIntPairs((short) 1000, "SELECT defect_id, external_id FROM table_def_generic ORDER BY external_id DESC");

							testExecLinks = queryIntPairs((short) 1002, "SELECT DISTINCT defect_id, test_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND conn_index=#conn_index# ORDER BY defect_id, test_id".replaceFirst("#conn_index#", "" + connIndex));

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
							testExecLinks = queryIntPairs((short) 1002, "SELECT DISTINCT defect_id, test_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND conn_index=#conn_index# ORDER BY defect_id, test_id".replaceFirst("#conn_index#", "" + connIndex));

							// a user-specific engine stored in the session takes precedence over the global one
							AbstractEngine engineInSession = (AbstractEngine) session.getAttribute("thirdparty.bugtracking.engine." + connIndex);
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
		ServiceRegistry.getBugTrackingEngine(connIndex).appendXml(session, connIndex, connType, connName, string, testExecLinks);
	}
}
