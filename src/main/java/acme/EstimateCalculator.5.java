package acme;

import com.zenrano.xcommon.CLocalization;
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

/**
 * Builds the requirement tree as a JSON array string, one folder node per shown connector, from a
 * filter expression of repeated field/operator/value terms parsed one term at a time.
 */
public class EstimateCalculator implements ImportTask, SessionQueries, SizeConstants, NumericValues, IConstants, IConstantsResults
{
    private int nodeCount = 0;
    private final boolean verbose = false;
    private short defaultStatus = 0;
    private short mode = 0;
    /**
     * Returns "[" ... "]" even when no connector is shown or the expression is empty. When
     * filtered is false every connector gets a node; when true only connectors whose
     * visibleColumns entry is 1 or 2 do.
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
            expr = CustomFieldQueryBuilder.parseFilterExpression(expr, fieldName, fieldOperator, fieldValue);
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
            short connectorID = ConnectorCatalog.getConnectorType(nbconn);
            String connectorTypeName = ConnectorCatalog.getConnectorTypeName(nbconn);
            if (!filtered || AppSettings.visibleColumns[nbconn] == 1 || AppSettings.visibleColumns[nbconn] == 2)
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
                xml.append("{\"type\":\"fl\",\"cType\":\"r\",\"cId\":" + connectorID + ",\"cIndex\":" + nbconn + ",\"cName\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(connectorTypeName)) + "\"," + "\"id\":" + (nbconn - 1000) + ","
                        + "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(connectorTypeName)) + "\",\"childs\":[");
                hasChildElement = true;
                if (AppSettings.visibleColumns[nbconn] == 2)
                {
                    sort = "ORDER BY folder_id, requirement_id";
                }
                // With showStatusBar off, every shown connector is emitted as an empty node: the
                // "childs" array is opened and immediately closed at the append below.
                if (AppSettings.showStatusBar)
                {
                    switch (AppSettings.visibleColumns[nbconn])
                    {
                    case 1:
                        // defaultStatus is an instance field, so it keeps the value set by the
                        // last connector processed in this call.
                        defaultStatus = 2;
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting requirement tree in main thread...");
                        HashMap folderMap = null;
                        // Team 10 and user "10" skip the folder-access clause and see every folder
                        // under root folder 3. Throws if teams or userId is null.
                        if (!teams.contains(Integer.valueOf(10)) && !userId.equals("10"))
                        {
                            statement = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name";
                            statement = statement.replaceFirst("#root_folder_id#", "3");
                            statement = statement.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, allowedFolders, "folder_id", false));
                            folderMap = queryIntPairs((short) 1001, statement);
                        }
                        else
                        {
                            statement = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
                            statement = statement.replaceFirst("#root_folder_id#", "3");
                            folderMap = queryIntPairs((short) 1001, statement);
                        }
                        // Maps each folder to its child folders, so the tree can be built below
                        // the top level.
                        statement = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
                        HashMap folderMap2 = queryIntPairs((short) 1003, statement);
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
                            CustomFieldQueryBuilder.appendInClause(where_condition, "status", statusVector);
                        }
                        if (priorityVector.size() > 0)
                        {
                            CustomFieldQueryBuilder.appendInClause(where_condition, "priority", priorityVector);
                        }
                        if (roundFactorVector.size() > 0)
                        {
                            CustomFieldQueryBuilder.appendInClause(where_condition, "locked", roundFactorVector);
                        }
                        if (typeVector.size() > 0)
                        {
                            CustomFieldQueryBuilder.appendInClause(where_condition, "type", typeVector);
                        }
                        if (riskVector.size() > 0)
                        {
                            CustomFieldQueryBuilder.appendRiskLevelClauseByLocalization(where_condition, riskVector, (CLocalization) session.getAttribute("localization"));
                        }
                        // Each coverage condition is appended separately, so several of them
                        // combine in the WHERE clause.
                        if (coveragelVector.size() > 0)
                        {
                            for (int i = 0; i < coveragelVector.size(); i++)
                            {
                                CustomFieldQueryBuilder.appendIntegerCondition(where_condition, "coverage", (String) coveragelVector.get(i), ((Integer) coverageVector.get(i)).intValue());
                            }
                        }
                        // The custom-field filter is appended once per field type, 1 through 5.
                        // Each call is given the full list, presumably to select only descriptors
                        // of that type.
                        if (customFields.size() > 0)
                        {
                            CustomFieldQueryBuilder.appendCustomFieldFilter(where_condition, customFields, (short) 1, "req_int");
                        }
                        if (customFields.size() > 0)
                        {
                            CustomFieldQueryBuilder.appendCustomFieldFilter(where_condition, customFields, (short) 2, "req_int");
                        }
                        if (customFields.size() > 0)
                        {
                            CustomFieldQueryBuilder.appendCustomFieldFilter(where_condition, customFields, (short) 3, "req_int");
                        }
                        if (customFields.size() > 0)
                        {
                            CustomFieldQueryBuilder.appendCustomFieldFilter(where_condition, customFields, (short) 4, "req_int");
                        }
                        if (customFields.size() > 0)
                        {
                            CustomFieldQueryBuilder.appendCustomFieldFilter(where_condition, customFields, (short) 5, "req_int");
                        }
                        condition = where_condition.toString();
                        statement = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#";
                        statement = statement.replaceFirst("#sort_clause#", sort);
                        HashMap treeMap = queryIntPairs((short) 1003, statement);
                        HashMap fullmap;
                        // A condition that is empty after trimming means no SQL-side filter, so
                        // the #filter# placeholder is left out of the query entirely.
                        if (condition.trim().length() == 0)
                        {
                            statement = "SELECT table_req_int.requirement_id, requirement_name, status, priority, coverage, risk, locked FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#";
                            statement = statement.replaceAll("#condition_current_revision_reqint#", SqlQueryBuilder.requirementDataCondition(session.getAttribute("timetag_id") + ""));
                            fullmap = queryIntPairs((short) 1032, statement);
                        }
                        else
                        {
                            statement = "SELECT table_req_int.requirement_id, requirement_name, status, priority, coverage, risk, locked FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint# \n#filter# ";
                            statement = statement.replaceAll("#condition_current_revision_reqint#", SqlQueryBuilder.requirementDataCondition(session.getAttribute("timetag_id") + ""));
                            // the filter holds user text, so it is inserted literally
                            statement = statement.replaceFirst("#filter#", Matcher.quoteReplacement(condition));
                            fullmap = queryIntPairs((short) 1032, statement);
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
                        HashMap linkInfo = queryIntPairs((short) 1002, statement);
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
                            dateMap = ServiceRegistry.getConfigService().queryStringMap(statement);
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
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting generic requirement tree in main thread...");
                        // folderMap and folderMap2 were declared under case 1; the switch shares
                        // one scope, so they are only reassigned here.
                        folderMap = null;
                        if (!teams.contains(Integer.valueOf(10)) && !userId.equals("10"))
                        {
                            statement = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name";
                            statement = statement.replaceFirst("#root_folder_id#", "3");
                            statement = statement.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, allowedFolders, "folder_id", false));
                            folderMap = queryIntPairs((short) 1001, statement);
                        }
                        else
                        {
                            statement = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
                            statement = statement.replaceFirst("#root_folder_id#", "3");
                            folderMap = queryIntPairs((short) 1001, statement);
                        }
                        statement = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
                        folderMap2 = queryIntPairs((short) 1003, statement);
                        statement = "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id #sort_clause#";
                        statement = statement.replaceFirst("#sort_clause#", sort);
                        fullmap = queryIntPairs((short) 1003, statement);
                        statement = "SELECT requirement_id, external_id FROM table_req_generic ORDER BY external_id DESC";
                        statement = statement.replaceFirst("#sort_clause#", sort);
                        // linkInfo here holds the external id for each requirement, while the test
                        // or specification links go into linkInfo2.
                        linkInfo = queryIntPairs((short) 1000, statement);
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
                        HashMap linkInfo2 = queryIntPairs((short) 1002, statement);
                        appendGenericFolderTree(session, nbconn, connectorID, connectorTypeName, allowedFolders, folderMap, folderMap2, fullmap, linkInfo, linkInfo2, xml, teams, userId);
                        break;
                    case 6:
                    case 8:
                    case 10:
                    case 13:
                    case 16:
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting external requirement tree in main thread...");
                        // An engine stored in the session for this connector index is specific to
                        // the user and takes precedence over the global connector tree.
                        AbstractIssueSource externalRequirementEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + nbconn);
                        if (externalRequirementEngine != null)
                        {
                            CTraceUtils.trace((short) 3,
                                              AppSettings.traceLevel,
                                              true,
                                              "[thread utils  ]  ",
                                              "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                            externalRequirementEngine.appendIssueXml(session, nbconn, connectorID, connectorTypeName, xml);
                        }
                        else
                        {
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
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
}
