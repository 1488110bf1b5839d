/*
 * Connects the requirement tree to a Jira server through JiraRestClient. It lists projects, pages
 * through each project's issues with a JQL search, and caches the results in two tables:
 * issueCache maps a project id to a LabeledItem, and projectIssues maps a project id string to a
 * Hashtable of issue id to ItemRecord. refreshProjectIssues fills both caches, and expandNode,
 * appendIssueXml, getIssueUrl and getRequirement read them to build tree nodes, JSON fragments,
 * keys or descriptors, taking coverage from the reader's script descriptors. getEmptyForm,
 * getExternalIssue and getExternalIssueByKey load issue types and priorities into name-to-id maps
 * and post a new issue. Most network failures are traced, often shown in a dialog, and returned as
 * null, empty or partial results rather than thrown.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CReqDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves one configured requirement connection, chosen by refreshCount, which indexes the
 * per-connection arrays in AppContext.requirementConfigBackup and AppContext.userPreferences. The
 * caches this class reads and writes are plain mutable fields; only some of the methods below are
 * synchronized.
 */
public class JiraRequirementProvider extends AbstractIssueSource
  implements ImportTask, DefectQuerySupport
{
  /**
   * Performs the HTTP calls. Paths given to it are relative, such as project, priority, issue/<id>
   * or search?jql=...; most callers here treat a null or empty reply as a failed request.
   */
  public final JiraRestClient restClient;

  /**
   * Maps an issue id (recordNumber) to the CIdArrayDescriptor of scripts covering it. expandNode
   * and appendIssueXml each replace the whole map from ServiceLocator.getReader() before reading
   * it.
   */
  private HashMap scriptCoverage = new HashMap();
  /**
   * Project keys from the ';'-separated filterProjects setting. fetchProjects keeps only projects
   * whose key is in this list, or every project when the list is empty.
   */
  private final Vector filterProjectKeyVector;
  /**
   * Status names from filterStatus; they are read only in the constructor, to build
   * statusFilterQuery.
   */
  private final Vector filterStatusVector;
  private final Vector filterIssueTypeVector;
  /**
   * Extra JQL appended, after a space, to every issue search in fetchProjectIssues, ahead of the
   * ORDER BY clause.
   */
  private final String filterCustomArgument;
  /**
   * Integer custom field ids parsed from the ';'-separated customFields setting. Each id n is
   * requested as customfield_n and shown as a form item by getIssueStatus.
   */
  private final Vector customFieldIds;
  /**
   * Maps a custom field id to its display name. It is rebuilt from the names section of the first
   * result page each time fetchProjectIssues runs, so getIssueStatus can show names only after a
   * fetch.
   */
  private Hashtable customFieldNames;
  /**
   * Either a JQL fragment such as AND status in (...) with a trailing space, or an empty string
   * when no status filter is set. Both forms can be concatenated directly after the project
   * clause.
   */
  private final String statusFilterQuery;
  private final String issueTypeFilterQuery;
  /**
   * Maps an issue type name to its numeric id for the project last passed to loadIssueTypes.
   * getEmptyForm and both create methods read it right after loading.
   */
  private HashMap issueTypeHashMap;
  /**
   * Maps a priority name to its numeric id. loadPriorities reloads it from the server-wide
   * priority list.
   */
  private HashMap priorityHashMap;
  private final String displayNameKey = "displayName";

  /**
   * Resolves the settings for slot refreshCount. Two conditions are checked: the authentication
   * setting is the user-credential option, and the per-user third-party setting is off or has a
   * blank username. When both hold, AppContext.currentBuildName replaces the configured username
   * and AppContext.currentCampaignName replaces the configured password, each only when it is
   * non-null. Otherwise the stored username and getPassword(refreshCount) are used.
   */
  public JiraRequirementProvider(int refreshCount) {
    this(refreshCount, AppContext.requirementConfigBackup.urlXmlRpcServer[refreshCount], 

      (AppContext.requirementConfigBackup.authentication[refreshCount].equals("User's login credentials (XStudio or LDAP/Active Directory)")) && 
      (AppContext.currentBuildName != null) && ((!AppContext.userPreferences.thirdPartyRequirementUserBasedSettingsEnabled[refreshCount]) || (AppContext.userPreferences.thirdPartyRequirementUsername[refreshCount] == null) || (AppContext.userPreferences.thirdPartyRequirementUsername[refreshCount].trim().length() <= 0)) ? AppContext.currentBuildName : AppContext.requirementConfigBackup.username[refreshCount], 

      (AppContext.requirementConfigBackup.authentication[refreshCount].equals("User's login credentials (XStudio or LDAP/Active Directory)")) && 
      (AppContext.currentCampaignName != null) && ((!AppContext.userPreferences.thirdPartyRequirementUserBasedSettingsEnabled[refreshCount]) || (AppContext.userPreferences.thirdPartyRequirementUsername[refreshCount] == null) || (AppContext.userPreferences.thirdPartyRequirementUsername[refreshCount].trim().length() <= 0)) ? AppContext.currentCampaignName : AppContext.requirementConfigBackup.getPassword(refreshCount), AppContext.requirementConfigBackup.filterProjects[refreshCount], AppContext.requirementConfigBackup.filterStatus[refreshCount], AppContext.requirementConfigBackup.filterIssueTypes[refreshCount], AppContext.requirementConfigBackup.filterCustomArgument[refreshCount], AppContext.requirementConfigBackup.customFields[refreshCount]);
  }

  /**
   * Splits the ';'-separated filter strings into vectors, prebuilds the JQL fragments, traces the
   * settings and creates the REST client last. No request is sent here; the caches stay empty
   * until testConnection, connect or another fetch runs.
   */
  public JiraRequirementProvider(int refreshCount, String url, String username, String password, String filterProjects, String filterStatus, String filterIssueTypes, String extraJql, String customFields)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("instantiate the Requirement JIRA REST engine ").append(url).append("...").toString());

    // Kept because later calls index urlPattern and filterIssueTypes in
    // AppContext.requirementConfigBackup with it.
    this.refreshCount = refreshCount;
    this.filterProjectKeyVector = CConversionUtils.delimitedStringToStringVector(filterProjects, ";");
    this.filterStatusVector = CConversionUtils.delimitedStringToStringVector(filterStatus, ";");
    this.filterIssueTypeVector = CConversionUtils.delimitedStringToStringVector(filterIssueTypes, ";");
    this.filterCustomArgument = extraJql;
    this.customFieldIds = CConversionUtils.delimitedStringToIntegerVector(customFields, ";");
    this.customFieldNames = new Hashtable();
    // Built once here from the configured filters. fetchProjectIssues and isSessionValid rebuild
    // these clauses for a single call only when a session supplies override attributes.
    this.statusFilterQuery = buildStatusFilterQuery(this.filterStatusVector);
    this.issueTypeFilterQuery = buildIssueTypeFilterQuery(this.filterIssueTypeVector);

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", 
      new StringBuilder().append("> url                           = ").append(url).append(".").toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", 
      new StringBuilder().append("> username                      = ").append(username).append(".").toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", 
      new StringBuilder().append("> server filterProjectKeyVector = ").append(this.filterProjectKeyVector).append(".").toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", 
      new StringBuilder().append("> server statusFilterQuery      = ").append(this.statusFilterQuery).append(".").toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", 
      new StringBuilder().append("> server issueTypeFilterQuery   = ").append(this.issueTypeFilterQuery).append(".").toString());

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "If running from the REST API server, the filters can be overwritten on the fly");

    this.restClient = new JiraRestClient(refreshCount, url, username, password);
  }

  /**
   * Turns status names into a JQL clause with a trailing space. Example: Open;In Progress gives
   * two entries. Open has no space and is appended bare with a comma; In Progress is appended in
   * single quotes with a comma. The last comma is then dropped, giving AND status in (Open,'In
   * Progress') . An empty vector yields an empty string, so no clause is added.
   */
  private String buildStatusFilterQuery(Vector filterStatuses) {
    if (!filterStatuses.isEmpty()) {
      StringBuffer statusFilterQuery = new StringBuffer();
      statusFilterQuery.append("AND status in (");
      for (int i = 0; i < filterStatuses.size(); i++) {
        // Each apostrophe gets a backslash in front; the replacement text doubles the backslash
        // for the regex engine. This escaped copy is used only in the quoted branch, taken when
        // the name contains a space.
        String statusRemovedQuote = ((String)filterStatuses.get(i)).replaceAll("'", "\\\\'");
        if (statusRemovedQuote.contains(" "))
          statusFilterQuery.append(new StringBuilder().append("'").append(statusRemovedQuote.trim()).append("',").toString());
        else {
          statusFilterQuery.append(new StringBuilder().append(((String)filterStatuses.get(i)).trim()).append(",").toString());
        }
      }
      // Drops the comma written after the last entry before the list is closed.
      if (statusFilterQuery.charAt(statusFilterQuery.length() - 1) == ',') { statusFilterQuery.deleteCharAt(statusFilterQuery.length() - 1);
      }
      statusFilterQuery.append(") ");
      return statusFilterQuery.toString();
    }

    return "";
  }

  /**
   * Same shape as the status clause, but uses the field Type and writes commas between entries by
   * index instead of trimming one afterwards. Example: Bug;User Story gives AND Type in (Bug,'User
   * Story') . Both quoted and bare names use the apostrophe-escaped copy.
   */
  private String buildIssueTypeFilterQuery(Vector filterIssueTypes)
  {
    if (!filterIssueTypes.isEmpty()) {
      StringBuffer issueFilterQuery = new StringBuffer();
      issueFilterQuery.append("AND Type in (");
      for (int i = 0; i < filterIssueTypes.size(); i++) {
        String issueTypeRemovedQuote = ((String)filterIssueTypes.get(i)).replaceAll("'", "\\\\'");
        if (issueTypeRemovedQuote.contains(" "))
          issueFilterQuery.append(new StringBuilder().append("'").append(issueTypeRemovedQuote.trim()).append("'").toString());
        else {
          issueFilterQuery.append(issueTypeRemovedQuote.trim());
        }
        if (i < filterIssueTypes.size() - 1) {
          issueFilterQuery.append(",");
        }
      }
      issueFilterQuery.append(") ");

      return issueFilterQuery.toString();
    }

    return "";
  }

  /**
   * Checks the connection by loading the project list into issueCache. An empty list shows a
   * localized error dialog and returns RESULT_ABORT. A null list, from a network or parse failure
   * in fetchProjects, makes size() throw, and the Throwable catch turns that into RESULT_ABORT
   * too.
   */
  public short testConnection()
  {
    try {
      this.issueCache = getProjects();
      if (this.issueCache.size() == 0) {
        DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content._Invalid_connection"), AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));

        return DatabaseSetup.RESULT_ABORT;
      }

    }
    catch (Throwable e)
    {
      e.printStackTrace();

      return DatabaseSetup.RESULT_ABORT;
    }

    return DatabaseSetup.RESULT_OK;
  }

  /**
   * Rebuilds the desktop requirement tree under requirementBranchNode. It resets the global node
   * and search indexes, refetches every project and its issues with no access restriction, and
   * reloads the coverage descriptors. It then adds one project node per cached project and one
   * requirement node per cached issue, registering each with TreeNotifier. Studio visibility is
   * switched on at the start and off at the end.
   */
  @Override
  public void expandNode(FilterableTreeNode requirementBranchNode)
  {
    DatabaseSetup.setStudioVisible(true);

    AppContext.requirementNodeIndex = new Hashtable();
    AppContext.requirementSearchIndex = new Hashtable();

    // connect refetches all projects and issues with the configured filters and no folder
    // restriction, so the issueCache and projectIssues read below are current.
    connect((HttpSession)null);

    this.scriptCoverage = ServiceLocator.getReader().getDescriptors(this.refreshCount);

    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("Projects actually accessible: ").append(this.issueCache).toString());
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("Project Issues actually accessible: ").append(this.projectIssues).toString());

    if ((this.issueCache != null) && (this.issueCache.size() > 0))
    {
      // Projects are visited in the order CUtils.sortMapByValue gives for their LabeledItem
      // values; each entry key is the numeric project id.
      Map iteratingMap = CUtils.sortMapByValue(this.issueCache);

      Iterator it = iteratingMap.entrySet().iterator();

      while (it.hasNext())
      {
        Map.Entry projectEntry = (Map.Entry)it.next();
        int projectId = ((Integer)projectEntry.getKey()).intValue();
        LabeledItem projectItem = (LabeledItem)projectEntry.getValue();

        FilterableTreeNode projectNode = new FilterableTreeNode(
          new RequirementNode((short)3, 
          projectId, projectItem.label, projectItem.value));

        requirementBranchNode.add(projectNode);

        ServiceLocator.getTreeManager(); TreeNotifier.addNode((short)4, projectNode);

        // issueHashtable maps a project id, as a decimal string, to a Hashtable from Integer issue
        // id to ItemRecord. Lookups must use the string form of the id.
        Hashtable issueRecords = (Hashtable)this.projectIssues.get(new StringBuilder().append("").append(projectId).toString());

        if (issueRecords != null)
        {
          ItemRecord issueRecord;
          RequirementNode issueNode;
          FilterableTreeNode issueFilterableNode;
          // Issue ids are sorted ascending and then walked from the end, so issue nodes are added
          // highest id first.
          Integer[] issueKeys = (Integer[])issueRecords.keySet().toArray(new Integer[0]);
          Arrays.sort(issueKeys);
          for (int k = issueKeys.length - 1; k >= 0; k--) {
            issueRecord = (ItemRecord)issueRecords.get(issueKeys[k]);

            CIdArrayDescriptor descriptor = (CIdArrayDescriptor)this.scriptCoverage.get(issueRecord.recordNumber);

            ArrayList coveringScripts = new ArrayList();

            // Coverage is all or nothing here. It is 100 when the descriptor lists at least one
            // script, and 0 when the descriptor is missing from scriptCoverage or its list is
            // empty.
            int percentage = 0;
            if (descriptor != null) {
              coveringScripts = descriptor.idArray;
              if (coveringScripts.size() > 0) {
                percentage = 100;
              }
            }
            issueNode = new RequirementNode((short)4, issueRecord.recordNumber, issueRecord.recordName, issueRecord.recordSeverity, issueRecord.recordLevel, (short)percentage, (short)0, 0, coveringScripts, issueRecord.recordKey, issueRecord.recordStatus, issueRecord.recordDate);

            TreeNotifier.computeCoverage(issueNode);

            issueFilterableNode = new FilterableTreeNode(issueNode);
            projectNode.add(issueFilterableNode);
            ServiceLocator.getTreeManager(); TreeNotifier.addNode((short)4, issueFilterableNode);
          }
        }
      }
    }
    DatabaseSetup.setStudioVisible(false);
  }

  /**
   * Despite the name, appends JSON to childXml: one folder object per accessible project, each
   * holding a childs array of requirement objects, separated by commas, with no surrounding
   * brackets. The issue cache is refreshed first with the session's filter overrides and folder
   * rights. Null rights mean every cached project is written; otherwise only projects whose id is
   * in the rights vector are written.
   */
  @Override
  public void appendIssueXml(HttpSession session, int requirementConfigId, short rootNodeId, String parentName, StringBuffer childXml)
  {
    Vector connectorFolderAccessRights = SessionAuthHelper.getRequirementFolderAccess(session, requirementConfigId);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", new StringBuilder().append("[").append(JsonApiHelper.sessionId(session)).append("] connectorFolderAccessRights=").append(connectorFolderAccessRights).toString());

    // The session's filters and folder rights apply to this refresh, so until the next refresh
    // projectIssues holds entries only for the allowed projects.
    refreshProjectIssues(session, connectorFolderAccessRights);

    synchronized (this.scriptCoverage) {
      this.scriptCoverage = ServiceLocator.getReader().getDescriptors(requirementConfigId);
    }

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("Projects actually accessible: ").append(this.issueCache).toString());

    if ((this.issueCache != null) && (this.issueCache.size() > 0))
    {
      Map iteratingMap = CUtils.sortMapByValue(this.issueCache);

      // Set to true after the first project object, so a comma is written only between project
      // objects.
      boolean first = false;
      Iterator it = iteratingMap.entrySet().iterator();

      while (it.hasNext())
      {
        Map.Entry projectEntry = (Map.Entry)it.next();
        int projectId = ((Integer)projectEntry.getKey()).intValue();
        LabeledItem projectItem = (LabeledItem)projectEntry.getValue();

        if ((connectorFolderAccessRights == null) || (connectorFolderAccessRights.contains(Integer.valueOf(projectId)))) {
          if (first) { childXml.append(","); } else { first = true;
          }
          childXml.append("{\"type\":\"fl\",");
          childXml.append(new StringBuilder().append("\"cId\":").append(rootNodeId).append(",").toString());
          childXml.append(new StringBuilder().append("\"cIndex\":").append(requirementConfigId).append(",").toString());

          childXml.append(new StringBuilder().append("\"id\":").append(projectId).append(",").toString());
          // Labels pass through HTML escaping and then JSON escaping, so quotes or angle brackets
          // in a project name stay inside the string value.
          childXml.append(new StringBuilder().append("\"name\":\"").append(CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(projectItem.label))).append("\",").toString());
          childXml.append(new StringBuilder().append("\"key\":\"").append(CTextUtils.escapeJsonValue(projectItem.value)).append("\",").toString());

          childXml.append("\"childs\":[");
          Hashtable issueRecords = (Hashtable)this.projectIssues.get(new StringBuilder().append("").append(projectId).toString());
          if ((issueRecords != null) && (issueRecords.size() > 0)) {
            ItemRecord issueRecord;
            Integer[] issueKeys = (Integer[])issueRecords.keySet().toArray(new Integer[0]);
            Arrays.sort(issueKeys);
            for (int k = issueKeys.length - 1; k >= 0; k--) {
              issueRecord = (ItemRecord)issueRecords.get(issueKeys[k]);

              CIdArrayDescriptor descriptor = (CIdArrayDescriptor)this.scriptCoverage.get(issueRecord.recordNumber);

              // ST is written raw from the list's toString. A descriptor listing 4 and 9 gives [4,
              // 9], which forms a JSON array when the ids print as numbers; a missing descriptor
              // gives [].
              String scriptList = descriptor == null ? "[]" : descriptor.idArray.toString();

              ArrayList liste = new ArrayList();

              int percentage = 0;
              if ((descriptor != null) && (descriptor.idArray.size() > 0)) {
                percentage = 100;
              }

              // computeCounts supplies the five values written below as nbS, nbT, pn1, pcn1 and
              // n1, in that index order.
              Object[] resu = EstimateCalculator.computeCounts((short)20, (short)percentage, descriptor);

              childXml.append(new StringBuilder().append("{").append("\"type\":\"r\",").append("\"cId\":").append(rootNodeId).append(",").toString());
              childXml.append(new StringBuilder().append("\"cIndex\":").append(requirementConfigId).append(",").toString());
              childXml.append(new StringBuilder().append("\"id\":").append(issueRecord.recordNumber).append(",").toString());
              childXml.append(new StringBuilder().append("\"key\":\"").append(CTextUtils.escapeJsonValue(issueRecord.recordKey)).append("\",").toString());
              childXml.append(new StringBuilder().append("\"name\":\"").append(CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(issueRecord.recordName))).append("\",").toString());
              // recordSeverity and recordLevel are written inside quotes without escaping, while
              // the text fields that follow go through escapeJsonValue.
              childXml.append(new StringBuilder().append("\"status\":\"").append(issueRecord.recordSeverity).append("\",").toString());
              childXml.append(new StringBuilder().append("\"statusStr\":\"").append(CTextUtils.escapeJsonValue(issueRecord.recordStatus)).append("\",").toString());
              childXml.append(new StringBuilder().append("\"priority\":\"").append(issueRecord.recordLevel).append("\",").toString());
              // recordDate holds the priority name here, from the 12th argument of the ItemRecord
              // built in fetchIssuesByProject.
              childXml.append(new StringBuilder().append("\"priorityStr\":\"").append(CTextUtils.escapeJsonValue(issueRecord.recordDate)).append("\",").toString());
              childXml.append(new StringBuilder().append("\"issueType\":\"").append(CTextUtils.escapeJsonValue(issueRecord.recordNote)).append("\",").toString());
              childXml.append(new StringBuilder().append("\"iconUrl\":\"").append(CTextUtils.escapeJsonValue(issueRecord.recordTag)).append("\",").toString());
              // risk and freeze are written as 0 and nbR as 1 for each requirement object here.
              childXml.append(new StringBuilder().append("\"risk\":").append(0).append(",").toString());
              childXml.append(new StringBuilder().append("\"freeze\":").append(0).append(",").toString());
              childXml.append(new StringBuilder().append("\"nbR\":").append(1).append(",").toString());
              childXml.append(new StringBuilder().append("\"nbS\":").append(resu[0]).append(",").toString());
              childXml.append(new StringBuilder().append("\"nbT\":").append(resu[1]).append(",").toString());
              childXml.append(new StringBuilder().append("\"pn1\":").append(resu[2]).append(",").toString());
              childXml.append(new StringBuilder().append("\"pcn1\":").append(resu[3]).append(",").toString());
              childXml.append(new StringBuilder().append("\"n1\":").append(resu[4]).append(",").toString());
              childXml.append(new StringBuilder().append("\"ST\":").append(scriptList).append(",").toString());
              childXml.append("\"cntS\":[],\"cntP\":[],\"cntR\":[]}".toString());

              // Commas go between issue objects; the last one written (k == 0) gets none.
              if (k > 0) {
                childXml.append(",");
              }
            }
            // Removes a trailing comma, if one is left, so childs is closed as a valid JSON array.
            if (childXml.charAt(childXml.length() - 1) == ',') {
              childXml.deleteCharAt(childXml.length() - 1);
            }
          }

          childXml.append("]}".toString());
        }
      }
    }
  }

  /**
   * Fetches the project list with no session; testConnection, getSourceName and isSessionValid use
   * it. Returns null on failure.
   */
  private synchronized Hashtable getProjects() {
    Hashtable projectHashtable = fetchProjects((HttpSession)null);

    return projectHashtable;
  }

  /**
   * Lists the visible projects from GET project and keeps those whose key is in the project
   * filter, or all of them when the filter is empty. The result maps Integer.parseInt of each
   * project's id to a LabeledItem built from its key, its name with forbidden characters replaced,
   * and the same id. An empty reply, or any exception such as a non-numeric id or a missing field,
   * yields null rather than a partial map.
   */
  private synchronized Hashtable fetchProjects(HttpSession session)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting all projects...");
    Hashtable projectHashtable = new Hashtable();
    Vector filterProjectKeys = new Vector(this.filterProjectKeyVector);

    try
    {
      String jsonContent = this.restClient.httpGet("project");

      // The resulting null leaves refreshProjectIssues with no projects to walk, and makes
      // testConnection return RESULT_ABORT.
      if ((jsonContent == null) || (jsonContent.length() == 0)) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }

      JSONArray projectsArray = new JSONArray(jsonContent);
      if (projectsArray != null) {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("there are ").append(projectsArray.length()).append(" projects").toString());
        for (int i = 0; i < projectsArray.length(); i++) {
          JSONObject projectObj = (JSONObject)projectsArray.get(i);

          String id = projectObj.getString("key");
          String alternateId = projectObj.getString("id");
          String pName = projectObj.getString("name");
          // Example: with filter ABC;XYZ, a project keyed ABC is kept and one keyed DEF is
          // dropped; with no filter, both are kept.
          if ((filterProjectKeys.contains(id)) || (filterProjectKeys.isEmpty()))
          {
            // A repeated id in the reply overwrites the earlier project.
            projectHashtable.put(Integer.valueOf(Integer.parseInt(alternateId)), new LabeledItem(id, CTextUtils.replaceForbiddenCharacters(pName), Integer.parseInt(alternateId)));
          }
        }
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("couldn't get project list: ").append(e).toString());
      return null;
    }

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("there are ").append(projectHashtable.size()).append(" filtered projects").toString());

    return projectHashtable;
  }

  /**
   * Fetches without a session, so only the configured filters apply.
   */
  @Override
  public synchronized Hashtable getIssuesByProject(String projectKey)
  {
    return fetchProjectIssues((HttpSession)null, projectKey);
  }

  /**
   * Builds a JQL search for one project and pages through it 100 issues at a time, returning a
   * table of issue id to ItemRecord. The loop ends when a page comes back empty. A project with
   * 250 issues therefore costs requests at startAt 0, 100, 200 and 300. An empty reply returns a
   * new empty table and drops pages already read. Any exception, including a missing summary,
   * shows a dialog and returns the issues gathered so far.
   */
  @Override
  public synchronized Hashtable fetchProjectIssues(HttpSession session, String projectKey)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("Retrieving/refreshing all JIRA issues in project ").append(projectKey).append("...").toString());

    Hashtable issueRecords = new Hashtable();

    String overwrittenFilterStatus = this.statusFilterQuery;
    String overwrittenFilterIssueType = this.issueTypeFilterQuery;
    // Non-blank session attributes replace the configured status and issue type clauses for this
    // call only; the fields themselves are left unchanged.
    if (session != null)
    {
      if ((session.getAttribute("thirdparty.requirement.filter.status") != null) && (((String)session.getAttribute("thirdparty.requirement.filter.status")).trim().length() > 0))
      {
        overwrittenFilterStatus = buildStatusFilterQuery(
          CConversionUtils.delimitedStringToStringVector((String)session.getAttribute("thirdparty.requirement.filter.status"), ";"));
      }
      if ((session.getAttribute("thirdparty.requirement.filter.issuetypes") != null) && (((String)session.getAttribute("thirdparty.requirement.filter.issuetypes")).trim().length() > 0))
      {
        overwrittenFilterIssueType = buildIssueTypeFilterQuery(
          CConversionUtils.delimitedStringToStringVector((String)session.getAttribute("thirdparty.requirement.filter.issuetypes"), ";"));
      }

    }

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("overwrittenFilterStatus = ").append(overwrittenFilterStatus).toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("overwrittenFilterIssueType = ").append(overwrittenFilterIssueType).toString());

    // Each piece is URI-escaped separately before joining. Example: project 10000 with status
    // clause AND status in (Open) gives, before escaping, project="10000" AND status in (Open) ,
    // then the custom JQL after a space, then ORDER BY priority ASC.
    String filteringCriteria = CTextUtils.escapeURIString(new StringBuilder().append("project=\"").append(projectKey).append("\" ").append(overwrittenFilterStatus).append(overwrittenFilterIssueType).toString());

    filteringCriteria = new StringBuilder().append(filteringCriteria).append(CTextUtils.escapeURIString(new StringBuilder().append(" ").append(this.filterCustomArgument).toString())).toString();

    filteringCriteria = new StringBuilder().append(filteringCriteria).append(CTextUtils.escapeURIString(" ORDER BY priority ASC")).toString();

    // The fields list limits each returned issue to what the record below reads; custom fields are
    // added to this same list rather than sent as separate parameters.
    filteringCriteria = new StringBuilder().append("search?jql=").append(filteringCriteria).append("&fields=id,key,summary,description,status,priority,creator,assignee,issuetype").toString();

    String customFieldParams = "";
    // Example: ids 10010 and 10020 add ,customfield_10010,customfield_10020 to the fields list,
    // and expand=names is requested so the reply carries their display names.
    if ((this.customFieldIds != null) && (this.customFieldIds.size() > 0)) {
      filteringCriteria = new StringBuilder().append(filteringCriteria).append(buildCustomFieldParams(this.customFieldIds)).toString();
      customFieldParams = "&expand=names";
    }

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("filteringCriteria          = ").append(filteringCriteria).toString());

    int page = 1;
    int startIndex = 0;
    int maxResults = 100;
    while (true)
    {
      CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("retrieving issues (page=").append(page).append(" startIndex=").append(startIndex).append(")...").toString());

      // startAt advances by maxResults per page, whatever number of issues the previous page held.
      String pagingParams = new StringBuilder().append("&startAt=").append(startIndex).append("&maxResults=").append(maxResults).toString();
      try {
        String jsonContent = this.restClient.httpGet(new StringBuilder().append(filteringCriteria).append(customFieldParams).append(pagingParams).toString());

        if ((jsonContent == null) || (jsonContent.length() == 0)) {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
          return new Hashtable();
        }
        JSONObject root = new JSONObject(jsonContent);

        if (root != null) {
          // getJSONArray throws when issues is absent, which reaches the outer catch and returns
          // the partial results.
          JSONArray rootTrial = root.getJSONArray("issues");

          if (rootTrial != null) {
            System.out.println(new StringBuilder().append("Page ").append(page).append(" - ").append(rootTrial.length()).toString());
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("there are ").append(rootTrial.length()).append(" issues to retrieve").toString());
            // Names are read only from the first page. The table is replaced, not merged, so names
            // kept from an earlier fetch are discarded. A reply without a names section leaves the
            // table empty and traces that no names were found.
            if (page == 1) {
              CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "getting custom fields names...");

              this.customFieldNames = new Hashtable();

              try
              {
                JSONObject customFieldNameTable = root.getJSONObject("names");

                if (customFieldNameTable != null) {
                  Iterator customFieldNames = customFieldNameTable.keys();

                  while (customFieldNames.hasNext()) {
                    String name = (String)customFieldNames.next();

                    if (name.startsWith("customfield_")) {
                      // A key such as customfield_10010 yields 10010. It is boxed to Integer when
                      // stored, matching the Integer ids in customFieldIds that getIssueStatus
                      // looks up.
                      int fieldId = Integer.parseInt(name.replace("customfield_", ""));

                      String fieldName = customFieldNameTable.getString(name);

                      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("+ ").append(fieldName).toString());

                      this.customFieldNames.put(fieldId, fieldName);
                    }
                  }
                }
              }
              catch (Exception e)
              {
                CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[sql query eng ]  ", "couldn't find custom field names!");
              }

            }

            // An empty page is the only normal exit from the paging loop.
            if (rootTrial.length() == 0) {
              return issueRecords;
            }

            boolean first = false;
            for (int i = 0; i < rootTrial.length(); i++)
            {
              JSONObject issueObj = (JSONObject)rootTrial.get(i);

              String key = issueObj.getString("key");
              int id = issueObj.getInt("id");

              JSONObject fields = issueObj.getJSONObject("fields");

              // summary is required: getString throws when it is missing, which aborts the whole
              // fetch through the outer catch. The other fields fall back to the defaults below
              // when absent or not objects.
              String summary = fields.getString("summary");
              String description = "";
              try {
                description = fields.getString("description");
              } catch (JSONException e) {
              }
              String priority = "[Unknown]";
              try {
                JSONObject priorityObj = fields.getJSONObject("priority");
                priority = priorityObj.getString("name");
              } catch (JSONException e) {
              }
              String status = "[Unknown]";
              try {
                JSONObject statusObj = fields.getJSONObject("status");
                status = statusObj.getString("name");
              } catch (JSONException e) {
              }
              String assignee = "[Unknown]";
              try {
                JSONObject assigneeObj = fields.getJSONObject("assignee");
                assignee = assigneeObj.getString("displayName");
              } catch (JSONException e) {
              }
              String type = "";
              String iconUrl = "";
              try {
                JSONObject typeObj = fields.getJSONObject("issuetype");
                type = typeObj.getString("name");
                iconUrl = typeObj.getString("iconUrl");
              } catch (JSONException e) {
              }
              // Status and priority names become numbers through getWarnThreshold and
              // getErrorThreshold, so [Unknown] gives 10 and 20 respectively. A repeated issue id
              // replaces the earlier record.
              issueRecords.put(Integer.valueOf(id), new ItemRecord(key, id, summary, description, "", assignee, getWarnThreshold(status), status, (short)-1, "-", getErrorThreshold(priority), priority, "-", projectKey, type, iconUrl));
            }
          }
        }

        // Reached only after a non-empty page, so the next request starts at the following offset.
        startIndex += maxResults;
        page++;
      }
      catch (Exception e) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("Error while retrieving requirements (page=").append(page).append(" startIndex=").append(startIndex).append(")...").toString());

        e.printStackTrace();

        JOptionPane.showMessageDialog(
          null, 
          new StringBuilder().append("<html>").append("<body>").append("An error has been detected while retrieving some requirements from the Jira server<br/>").append("A network failure has occured").append("</body>").append("</html>").toString(), 
          "Connection Error", 
          1);
        return issueRecords;
      }
    }
  }

  @Override
  public void reloadProjectIssues()
  {
    connect((HttpSession)null);
  }

  @Override
  public void connect(HttpSession session) {
    refreshProjectIssues((HttpSession)null, (Vector)null);
  }

  /**
   * Replaces both caches: issueCache with a fresh project list, and projectIssues with a new table
   * filled project by project. When allowedFolderIds is non-null, projects outside it stay in
   * issueCache but get no issue entry; getRequirement later fills such entries on demand. A null
   * or empty project list leaves projectIssues empty.
   */
  public void refreshProjectIssues(HttpSession session, Vector allowedFolderIds) {
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all JIRA issues...");
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

    this.issueCache = fetchProjects(session);

    this.projectIssues = new Hashtable();

    if ((this.issueCache != null) && (this.issueCache.size() > 0))
    {
      Enumeration projectEnum = this.issueCache.keys();

      while (projectEnum.hasMoreElements()) {
        int projectKey = ((Integer)projectEnum.nextElement()).intValue();

        if ((allowedFolderIds != null) && (!allowedFolderIds.contains(Integer.valueOf(projectKey))))
          continue;
        // The numeric project id, not its key, is sent as the JQL project value, and its decimal
        // string is also the projectIssues key.
        Hashtable issueRecords = fetchProjectIssues(session, new StringBuilder().append("").append(projectKey).toString());

        this.projectIssues.put(new StringBuilder().append("").append(projectKey).toString(), issueRecords);
      }
    }
  }

  @Override
  public String getIssueUrl(int issueKey)
  {
    if ((this.projectIssues == null) || (this.projectIssues.size() == 0)) {
      reloadProjectIssues();
    }

    if ((this.projectIssues == null) || (this.projectIssues.size() == 0))
      return "";
    // Project ids are walked from issueCache, and each is looked up in projectIssues by its
    // decimal string.
    Enumeration projectEnum = this.issueCache.keys();

    while (projectEnum.hasMoreElements()) {
      int projectKey = ((Integer)projectEnum.nextElement()).intValue();

      Hashtable issues = (Hashtable)this.projectIssues.get(new StringBuilder().append("").append(projectKey).toString());

      if ((issues != null) && (issues.containsKey(Integer.valueOf(issueKey)))) {
        ItemRecord issue = (ItemRecord)issues.get(Integer.valueOf(issueKey));

        return issue != null ? issue.recordKey : "";
      }
    }

    return "not found";
  }

  @Override
  public String getSourceName()
  {
    StringBuffer projectXml = new StringBuffer();
    projectXml.append(new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<list>").toString());

    Hashtable projects = getProjects();
    if (projects == null) {
      projects = new Hashtable();
    }
    Enumeration projectEnum = projects.keys();
    while (projectEnum.hasMoreElements()) {
      projectXml.append(new StringBuilder().append("<project name=\"").append(projects.get(projectEnum.nextElement())).append("\"/>").toString());
    }

    projectXml.append("</list>");

    return projectXml.toString();
  }

  @Override
  public Hashtable getProjectIssues()
  {
    System.out.println(new StringBuilder().append("- - - - JIRA REST: getProjectHashtable: ").append(this.issueCache).toString());
    if (this.issueCache.size() == 0) {
      testConnection();
    }
    System.out.println(new StringBuilder().append("- - - - JIRA REST: getProjectHashtable: ").append(this.issueCache).toString());

    return this.issueCache;
  }

  @Override
  public String getIssueLink(String externalIssueId)
  {
    return getIssueStatus((HttpSession)null, externalIssueId);
  }

  @Override
  public String getIssueStatus(HttpSession session, String externalIssueId)
  {
    StringBuffer issueXml = new StringBuffer();

    // Starts as the requested id and is replaced by the reply's key, which is what the link is
    // built from.
    String issueKey = externalIssueId;
    try {
      String jsonContent = this.restClient.httpGet(new StringBuilder().append("issue/").append(externalIssueId).toString());

      if ((jsonContent == null) || (jsonContent.length() == 0)) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }
      JSONObject issueObj = new JSONObject(jsonContent);

      if (issueObj != null) {
        issueKey = issueObj.getString("key");
        int issueId = issueObj.getInt("id");

        JSONObject fields = issueObj.getJSONObject("fields");

        String issueName = fields.getString("summary");
        String issueDescription = "";
        try {
          issueDescription = fields.getString("description");
        } catch (JSONException e) {
        }
        String issuePriority = "[Unknown]";
        try {
          JSONObject priorityObj = fields.getJSONObject("priority");
          issuePriority = priorityObj.getString("name");
        } catch (JSONException e) {
        }
        String issueStatus = "[Unknown]";
        try {
          JSONObject statusObj = fields.getJSONObject("status");
          issueStatus = statusObj.getString("name");
        } catch (JSONException e) {
        }
        String assignee = "[Unknown]";
        try {
          JSONObject assigneeObj = fields.getJSONObject("assignee");
          assignee = assigneeObj.getString("displayName");
        } catch (JSONException e) {
        }
        String type = "";
        try {
          JSONObject typeObj = fields.getJSONObject("issuetype");
          type = typeObj.getString("name");
        } catch (JSONException e) {
        }
        issueXml.append(new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<form>").toString());
        issueXml.append(new StringBuilder().append("<formItem type=\"string\"   id=\"2\"  name=\"").append(AppContext.localization.getTerm("label.External_identifier")).append("\" value=\"").append(externalIssueId).append("\" readOnly=\"true\"/>").toString());
        issueXml.append(new StringBuilder().append("<formItem type=\"string\"   id=\"20\" name=\"").append(AppContext.localization.getTerm("label.Type")).append("\" value=\"").append(CTextUtils.escapeAttributeString(type)).append("\" readOnly=\"true\"/>").toString());

        // urlPattern is a per-connection template in which each match of requirement_id, read as a
        // regex, is replaced by the URL-escaped key. Example: a pattern ending in
        // browse/requirement_id with key ABC-12 gives browse/ABC-12.
        String url = AppContext.requirementConfigBackup.urlPattern[this.refreshCount].replaceAll("requirement_id", CTextUtils.escapeURLString(issueKey));
        issueXml.append(new StringBuilder().append("<formItem type=\"url_link\" id=\"1\"  name=\"").append(AppContext.localization.getTerm("label.Url")).append("\" value=\"").append(CTextUtils.escapeAttributeString(url)).append("\" readOnly=\"true\"/>").toString());

        issueXml.append(new StringBuilder().append("<formItem type=\"string\"   id=\"4\"  name=\"").append(AppContext.localization.getTerm("label.Assigned_to")).append("\" value=\"").append(CTextUtils.escapeAttributeString(assignee)).append("\" readOnly=\"true\"/>").toString());

        issueXml.append(new StringBuilder().append("<formItem type=\"string\"   id=\"5\"  name=\"").append(AppContext.localization.getTerm("label.Priority")).append("\" value=\"").append(CTextUtils.escapeAttributeString(issuePriority)).append("\" readOnly=\"true\"/>").toString());

        issueXml.append(new StringBuilder().append("<formItem type=\"string\"   id=\"7\"  name=\"").append(AppContext.localization.getTerm("label.Status")).append("\" value=\"").append(CTextUtils.escapeAttributeString(issueStatus)).append("\" readOnly=\"true\"/>").toString());

        issueXml.append(new StringBuilder().append("<formItem type=\"string\"   id=\"9\"  name=\"").append(AppContext.localization.getTerm("label.Summary")).append("\" value=\"").append(CTextUtils.escapeAttributeString(issueName)).append("\" readOnly=\"true\"/>").toString());

        issueXml.append(new StringBuilder().append("<formItem type=\"html\"     id=\"10\" name=\"").append(AppContext.localization.getTerm("label.Description")).append("\" readOnly=\"true\">").toString());

        // An absent description stays empty, and the literal text null is also written as empty.
        // Other text is converted to pseudo-HTML and escaped for CDATA.
        issueXml.append(new StringBuilder().append("<![CDATA[").append((issueDescription != null) && (!issueDescription.equals("null")) ? 
          CTextUtils.escapeStringForCDATA(RequirementUtils.toPseudoHtmlFormatting((short)10, issueDescription)) : "").append("]]>").toString());

        issueXml.append("</formItem>");

        // Names come from customFieldNames, filled by the most recent fetchProjectIssues; an id
        // not found there gets a null name. Values come from getCustomFieldValue and are null when
        // no known value shape matches.
        for (Integer fieldId : (Vector<Integer>)this.customFieldIds) {
          String fieldName = (String)this.customFieldNames.get(fieldId);
          String fieldValue = getCustomFieldValue(fields, new StringBuilder().append("").append(fieldId).toString());

          issueXml.append(new StringBuilder().append("<formItem type=\"string\"   id=\"").append(fieldId).append("\"  name=\"").append(CTextUtils.escapeAttributeString(fieldName)).append("\" value=\"").append(CTextUtils.escapeAttributeString(fieldValue)).append("\" readOnly=\"true\"/>").toString());
        }

        // Comment item ids start at 100 and increase by one per comment. Only the first comment
        // carries the localized Comments label; later ones have an empty name.
        int commentId = 100;
        try {
          // A missing comment section, or a comment without an author or body, ends comment output
          // at that point through the JSONException catch; the form is still closed below.
          JSONObject comments = fields.getJSONObject("comment");
          if (issueObj != null) {
            JSONArray commentsAry = comments.getJSONArray("comments");
            if (commentsAry != null) {
              CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("there are ").append(commentsAry.length()).append(" comments to retrieve").toString());
              for (int i = 0; i < commentsAry.length(); i++) {
                JSONObject commentObj = (JSONObject)commentsAry.get(i);
                JSONObject authorObj = commentObj.getJSONObject("author");
                String authorName = "[Unknown]";
                if (authorObj != null) {
                  authorName = authorObj.getString("displayName");
                }
                String content = commentObj.getString("body");
                if (i <= 0) {
                  issueXml.append(new StringBuilder().append("<formItem type=\"string\" id=\"").append(commentId++).append("\"  name=\"").append(AppContext.localization.getTerm("label.Comments")).append("\" value=\"").append(CTextUtils.escapeAttributeString(new StringBuilder().append(authorName).append(": ").append(content).toString())).append("\" readOnly=\"true\"/>").toString());
                } else
                {
                  issueXml.append(new StringBuilder().append("<formItem type=\"string\" id=\"").append(commentId++).append("\"  name=\"\" value=\"").append(CTextUtils.escapeAttributeString(new StringBuilder().append(authorName).append(": ").append(content).toString())).append("\" readOnly=\"true\"/>").toString());
                }
              }
            }
          }
        }
        catch (JSONException e)
        {
        }

        issueXml.append("</form>");
      }

    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while retrieving requirement details...");
      JOptionPane.showMessageDialog(
        null, 
        new StringBuilder().append("<html>").append("<body>").append("An error has been detected while retrieving some requirements from the Jira server<br/>").append("A network failure has occured").append("</body>").append("</html>").toString(), 
        "Connection Error", 
        1);
    }

    return issueXml.toString();
  }

  @Override
  public CReqDescriptor getRequirement(HttpSession session, int importConfigId, int requirementId)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");

    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("- Projects actually accessible: ").append(this.issueCache).toString());
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("- Project Issues actually accessible: ").append(this.projectIssues).toString());

    Vector bugTrackingFolderRights = SessionAuthHelper.getRequirementFolderAccess(session, importConfigId);

    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("[").append(JsonApiHelper.sessionId(session)).append("] connectorFolderAccessRights=").append(bugTrackingFolderRights).toString());
    Vector possibleProjects = new Vector();
    // Null rights (no restriction) search every known project; empty rights leave the candidate
    // list empty, so the method returns null without searching.
    if ((bugTrackingFolderRights != null) && (bugTrackingFolderRights.size() > 0)) {
      possibleProjects = new Vector(bugTrackingFolderRights);
    } else if ((bugTrackingFolderRights == null) && (this.issueCache != null)) {
      possibleProjects = new Vector(this.issueCache.keySet());
    }

    for (int projectIndex = 0; projectIndex < possibleProjects.size(); projectIndex++) {
      int currentProjectKey = ((Integer)possibleProjects.get(projectIndex)).intValue();

      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[thread utils  ]  ", new StringBuilder().append("[").append(JsonApiHelper.sessionId(session)).append("] searching in project ").append(currentProjectKey).toString());

      Hashtable projectIssueRecords = (Hashtable)this.projectIssues.get(new StringBuilder().append("").append(currentProjectKey).toString());

      if (projectIssueRecords == null) {
        // Stored so later searches reuse it. fetchProjectIssues never returns null, so the check
        // below holds for every fetched project.
        projectIssueRecords = fetchProjectIssues(session, new StringBuilder().append("").append(currentProjectKey).toString());
        this.projectIssues.put(new StringBuilder().append("").append(currentProjectKey).toString(), projectIssueRecords);
      }

      if (projectIssueRecords != null) {
        Integer[] recordIds = (Integer[])projectIssueRecords.keySet().toArray(new Integer[0]);

        for (int i = 0; i < recordIds.length; i++) {
          ItemRecord issueRecord = (ItemRecord)projectIssueRecords.get(recordIds[i]);
          // Records are keyed by this same id, so the first match is the only one.
          if (issueRecord.recordNumber != requirementId) continue;
          CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("requirement details found for ").append(issueRecord.recordNumber).toString());

          return new CReqDescriptor(issueRecord.recordNumber, issueRecord.recordKey, issueRecord.recordName, issueRecord.recordSeverity, issueRecord.recordLevel, (short)0, currentProjectKey, AppContext.requirementConfigBackup.urlPattern[this.refreshCount].replaceAll("requirement_id", CTextUtils.escapeURLString(issueRecord.recordKey)));
        }
      }
    }

    return null;
  }

  @Override
  public String getEmptyForm(String projectKey) {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting create issue form...");
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("container=").append(projectKey).toString());

    // A result of -1 means no cached project has this label, which leads to the empty form
    // returned at the end.
    int projectId = getProjectIdByKey(projectKey);

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("projectId=").append(projectId).toString());
    if (projectId >= 0) {
      loadIssueTypes(projectId);
      CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("issueTypeHashMap: ").append(this.issueTypeHashMap).toString());

      if ((this.issueTypeHashMap == null) || (this.issueTypeHashMap.size() == 0)) {
        return null;
      }

      loadPriorities(projectId);
      CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("priorityHashMap: ").append(this.priorityHashMap).toString());

      if ((this.priorityHashMap == null) || (this.priorityHashMap.size() == 0)) {
        return null;
      }

      StringBuffer emptyFormXml = new StringBuffer();

      emptyFormXml.append(new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").toString());
      emptyFormXml.append(new StringBuilder().append("<form>").toString());

      emptyFormXml.append(new StringBuilder().append("<formItem type=\"string_choice\"  id=\"50\" name=\"").append(AppContext.localization.getTerm("label.Type")).append("\" value=\"\" readOnly=\"false\">").toString());

      // Choices follow HashMap key order, so their display order is not fixed.
      Iterator itr = this.issueTypeHashMap.keySet().iterator();
      while (itr.hasNext()) {
        emptyFormXml.append(new StringBuilder().append("<choice value=\"").append(itr.next()).append("\"/>").toString());
      }
      emptyFormXml.append(new StringBuilder().append("</formItem>").toString());

      emptyFormXml.append(new StringBuilder().append("<formItem type=\"string_choice\"  id=\"5\" name=\"").append(AppContext.localization.getTerm("label.Priority")).append("\" value=\"\" readOnly=\"false\">").toString());

      itr = this.priorityHashMap.keySet().iterator();

      while (itr.hasNext()) {
        emptyFormXml.append(new StringBuilder().append("<choice value=\"").append(itr.next()).append("\"/>").toString());
      }
      emptyFormXml.append(new StringBuilder().append("</formItem>").toString());

      emptyFormXml.append(new StringBuilder().append("<formItem type=\"string\"         id=\"1\"  name=\"").append(AppContext.localization.getTerm("label.Name")).append("\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>").toString());

      emptyFormXml.append(new StringBuilder().append("<formItem type=\"html\"           id=\"2\"  name=\"").append(AppContext.localization.getTerm("label.Description")).append("\" width=\"450\" height=\"110\" value=\"\" readOnly=\"false\" mode=\"edit\"/>").toString());

      emptyFormXml.append(new StringBuilder().append("</form>").toString());

      return emptyFormXml.toString();
    }

    return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
  }

  /**
   * Fills issueTypeHashMap with name to id for the project's creatable issue types. It skips
   * subtasks, any type named Epic in any case, and, when the configured filterIssueTypes text is
   * non-blank, any type whose name is not a substring of that text. Example: with Bug;User Story
   * configured, Bug and Story are kept and Task is skipped. Callers read the field; on the
   * null-returning paths it is left empty or partly filled.
   */
  private HashMap loadIssueTypes(int projectId)
  {
    this.issueTypeHashMap = new HashMap();
    try {
      String jsonContent = this.restClient.httpGet(new StringBuilder().append("issue/createmeta?projectIds=").append(projectId).toString());
      CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("jsonContent=").append(jsonContent).toString());

      // the per-project issuetypes endpoint is only queried when this one returns nothing
      if ((jsonContent != null) && (jsonContent.length() > 0)) {
        JSONObject root = new JSONObject(jsonContent);

        if (root == null) {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"root\"...");
          return null;
        }

        JSONArray projects = root.getJSONArray("projects");
        if (projects == null) {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"projects\"...");
          return null;
        }
        // Only the first project in the reply is read, since the request names a single project
        // id. An empty projects array throws and ends in the catch dialog.
        JSONObject project = (JSONObject)projects.get(0);
        if (project == null) {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"project\"...");
          return null;
        }
        JSONArray issueTypes = project.getJSONArray("issuetypes");
        if (issueTypes == null) {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"issue types\"...");
          return null;
        }
        for (int i = 0; i < issueTypes.length(); i++)
        {
          JSONObject issueType = (JSONObject)issueTypes.get(i);
          if (issueType == null) {
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"issue type\"...");
            return null;
          }
          String id = issueType.getString("id");
          String name = issueType.getString("name");
          boolean subTask = issueType.getBoolean("subtask");

          if ((subTask) || (name.equalsIgnoreCase("Epic")) || (
            (AppContext.requirementConfigBackup.filterIssueTypes[this.refreshCount].indexOf(name) < 0) && 
            (AppContext.requirementConfigBackup.filterIssueTypes[this.refreshCount].trim().length() != 0))) continue;
          this.issueTypeHashMap.put(name, Integer.valueOf(Integer.parseInt(id)));
        }
        return this.issueTypeHashMap;
      }

      // Reached only when the first request returned null or empty text. This reply lists the
      // types under values, or under issueTypes.
      jsonContent = this.restClient.httpGet(new StringBuilder().append("issue/createmeta/").append(projectId).append("/issuetypes").toString());
      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("jsonContent2=").append(jsonContent).toString());

      if ((jsonContent != null) && (jsonContent.length() > 0)) {
        JSONObject root = new JSONObject(jsonContent);

        if (root == null) {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"root\"...");
          return null;
        }

        JSONArray issueTypes = root.getJSONArray("values");
        if (issueTypes == null) {
          issueTypes = root.getJSONArray("issueTypes");
          if (issueTypes == null) {
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"issue types\"...");
            return null;
          }

        }

        for (int i = 0; i < issueTypes.length(); i++)
        {
          JSONObject issueType = (JSONObject)issueTypes.get(i);
          if (issueType == null) {
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"issue type\"...");
            return null;
          }

          String id = issueType.getString("id");
          String name = issueType.getString("name");
          boolean subTask = issueType.getBoolean("subtask");

          if ((subTask) || (name.equalsIgnoreCase("Epic")) || (
            (AppContext.requirementConfigBackup.filterIssueTypes[this.refreshCount].indexOf(name) < 0) && 
            (AppContext.requirementConfigBackup.filterIssueTypes[this.refreshCount].trim().length() != 0))) continue;
          this.issueTypeHashMap.put(name, Integer.valueOf(Integer.parseInt(id)));
        }
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while getting issue types...");
      JOptionPane.showMessageDialog(
        null, 
        new StringBuilder().append("<html>").append("<body>").append("An error has been detected while retrieving issue types from the Jira server<br/>").append("A network failure has occured").append("</body>").append("</html>").toString(), 
        "Connection Error", 
        1);
    }

    return this.issueTypeHashMap;
  }

  /**
   * The name must be a key of issueTypeHashMap; a missing name unboxes null and throws
   * NullPointerException.
   */
  private int getIssueTypeId(String issueTypeName) {
    return ((Integer)this.issueTypeHashMap.get(issueTypeName)).intValue();
  }

  /**
   * Fills priorityHashMap with name to id from the server-wide priority list; projectId is not
   * used. A repeated name keeps the last id. An empty reply returns null and leaves the field
   * empty; errors show a dialog and keep what was read.
   */
  private HashMap loadPriorities(int projectId) {
    this.priorityHashMap = new HashMap();
    try {
      String jsonContent = this.restClient.httpGet("priority");
      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("jsonContent=").append(jsonContent).toString());

      if ((jsonContent == null) || (jsonContent.length() == 0)) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }
      JSONArray priorities = new JSONArray(jsonContent);

      if (priorities == null) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"root\"...");
        return null;
      }

      for (int i = 0; i < priorities.length(); i++) {
        JSONObject priority = (JSONObject)priorities.get(i);
        if (priority == null) {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"priority\"...");
          return null;
        }

        String id = priority.getString("id");
        String name = priority.getString("name");

        this.priorityHashMap.put(name, Integer.valueOf(Integer.parseInt(id)));
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while getting priorities...");
      JOptionPane.showMessageDialog(
        null, 
        new StringBuilder().append("<html>").append("<body>").append("An error has been detected while retrieving priorities from the Jira server<br/>").append("A network failure has occured").append("</body>").append("</html>").toString(), 
        "Connection Error", 
        1);
    }

    return this.priorityHashMap;
  }

  /**
   * The name must be a key of priorityHashMap; a missing name unboxes null and throws
   * NullPointerException.
   */
  private int getPriorityId(String priorityName)
  {
    return ((Integer)this.priorityHashMap.get(priorityName)).intValue();
  }

  @Override
  public CExternalIssueDescriptor getExternalIssue(String projectKey, FormPanel formPanel)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("container=").append(projectKey).toString());

    int projectId = getProjectIdByKey(projectKey);

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("projectId=").append(projectId).toString());

    loadIssueTypes(projectId);
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("issueTypeHashMap: ").append(this.issueTypeHashMap).toString());

    loadPriorities(projectId);
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("priorityHashMap: ").append(this.priorityHashMap).toString());

    // Item 50 is the type choice and item 5 the priority choice written by getEmptyForm.
    String issueTypeStr = formPanel.getItemValue(50);
    if (!this.issueTypeHashMap.containsKey(issueTypeStr)) {
      return null;
    }
    int issueType = getIssueTypeId(issueTypeStr);
    String priorityStr = formPanel.getItemValue(5);
    if (!this.priorityHashMap.containsKey(priorityStr)) {
      return null;
    }
    int priority = getPriorityId(priorityStr);
    String requirementName = formPanel.getItemValue(1);
    String requirementDescription = formPanel.getItemValue(2);

    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("projectId              = ").append(projectId).toString());
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("issueTypeStr           = ").append(issueTypeStr).toString());
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("issueType              = ").append(issueType).toString());
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("priorityStr            = ").append(priorityStr).toString());
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("priority               = ").append(priority).toString());
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("requirementName        = ").append(requirementName).toString());
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("requirementDescription = ").append(requirementDescription).toString());

    String formattedDefectName = requirementName;
    String formattedDefectDescriptionAndStepsToReproduce = requirementDescription;
    // The name is converted from pseudo-HTML to plain text and the description to the tracker
    // format; both are then HTML- and JSON-escaped when written into the body.
    if (requirementName != null) {
      formattedDefectName = CConversionUtils.pseudoHtmlToPlainTextFormatting(requirementName);
    }
    if (requirementDescription != null) {
      formattedDefectDescriptionAndStepsToReproduce = ReportFieldUtils.toTrackerFormat((short)10, requirementDescription);
    }
    // Example: project 10000, type id 1 and priority id 3 give fields holding project id 10000,
    // summary, description, issuetype id 1 and priority id 3, with every id sent as a JSON string.
    StringBuffer postData = new StringBuffer();
    postData.append("{");
    postData.append("   \"fields\": {");
    postData.append("      \"project\": {");
    postData.append(new StringBuilder().append("         \"id\": \"").append(projectId).append("\"").toString());
    postData.append("      },");
    postData.append(new StringBuilder().append("      \"summary\": \"").append(CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectName))).append("\",").toString());

    postData.append(new StringBuilder().append("      \"description\": \"").append(CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectDescriptionAndStepsToReproduce))).append("\",").toString());

    postData.append("      \"issuetype\": {");
    postData.append(new StringBuilder().append("        \"id\": \"").append(issueType).append("\"").toString());
    postData.append("      },");
    postData.append("      \"priority\": {");
    postData.append(new StringBuilder().append("        \"id\": \"").append(priority).append("\"").toString());
    postData.append("      }");
    postData.append("   }");
    postData.append("}");

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("postData=").append(postData.toString()).toString());
    try
    {
      // Posted to issue/; the reply carries the created issue's id and key.
      String jsonContent = this.restClient.httpPost("issue/", postData.toString());
      CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("jsonContent=").append(jsonContent).toString());

      if ((jsonContent == null) || (jsonContent.length() == 0)) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }
      JSONObject createdIssue = new JSONObject(jsonContent);

      if (createdIssue == null) {
        return null;
      }
      // A non-numeric id in the reply makes the method return null after the post has been made.
      String externalId = createdIssue.getString("id");
      String externalKey = createdIssue.getString("key");

      try {
        return new CExternalIssueDescriptor(Integer.parseInt(externalId), externalKey, issueTypeStr, priorityStr, "20", requirementName, requirementDescription);
      } catch (Exception e) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("Couldn't convert ").append(externalId).append(" to integer").toString());

        return null;
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...");
      JOptionPane.showMessageDialog(
        null, 
        new StringBuilder().append("<html>").append("<body>").append("An error has been detected while creating an issue on the Jira server<br/>").append("A network failure has occured").append("</body>").append("</html>").toString(), 
        "Connection Error", 
        1);
    }

    return null;
  }

  @Override
  public CExternalIssueDescriptor getExternalIssueByKey(String projectKey, String xmlInputData)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("container=").append(projectKey).toString());

    int projectId = getProjectIdByKey(projectKey);

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("projectId=").append(projectId).toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("- - - - jsonContent = ").append(xmlInputData).toString());

    // Checked before any request, so empty input returns null without contacting the server.
    if ((xmlInputData == null) || (xmlInputData.length() == 0)) {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");

      return null;
    }
    loadIssueTypes(projectId);
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("issueTypeHashMap: ").append(this.issueTypeHashMap).toString());

    if ((this.issueTypeHashMap == null) || (this.issueTypeHashMap.size() == 0)) {
      return null;
    }

    loadPriorities(projectId);
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("priorityHashMap: ").append(this.priorityHashMap).toString());

    if ((this.priorityHashMap == null) || (this.priorityHashMap.size() == 0)) {
      return null;
    }

    // These lookups need the submitted names to be keys of the loaded maps; otherwise unboxing
    // throws NullPointerException, which this method does not catch.
    String issueTypeStr = JsonApiHelper.getFormItemValue(xmlInputData, 50);
    int issueType = getIssueTypeId(issueTypeStr);
    String priorityStr = JsonApiHelper.getFormItemValue(xmlInputData, 5);
    int priority = getPriorityId(priorityStr);
    String requirementName = JsonApiHelper.getFormItemValue(xmlInputData, 1);
    String requirementDescription = JsonApiHelper.findFormItemContent(xmlInputData, 2);

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("projectId              = ").append(projectId).toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("issueTypeStr           = ").append(issueTypeStr).toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("issueType              = ").append(issueType).toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("priorityStr            = ").append(priorityStr).toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("priority               = ").append(priority).toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("requirementName        = ").append(requirementName).toString());
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("requirementDescription = ").append(requirementDescription).toString());

    String formattedDefectName = requirementName;
    String formattedDefectDescriptionAndStepsToReproduce = requirementDescription;
    if (requirementName != null) {
      formattedDefectName = CConversionUtils.pseudoHtmlToPlainTextFormatting(requirementName);
    }
    if (requirementDescription != null) {
      formattedDefectDescriptionAndStepsToReproduce = ReportFieldUtils.toTrackerFormat((short)10, requirementDescription);
    }

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("formattedDefectName                           = ").append(formattedDefectName).toString());

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("formattedDefectDescriptionAndStepsToReproduce = ").append(formattedDefectDescriptionAndStepsToReproduce).toString());

    StringBuffer postData = new StringBuffer();
    postData.append("{");
    postData.append("   \"fields\": {");
    postData.append("      \"project\": {");
    postData.append(new StringBuilder().append("         \"id\": \"").append(projectId).append("\"").toString());
    postData.append("      },");
    postData.append(new StringBuilder().append("      \"summary\": \"").append(CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectName))).append("\",").toString());

    postData.append(new StringBuilder().append("      \"description\": \"").append(CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectDescriptionAndStepsToReproduce))).append("\",").toString());

    postData.append("      \"issuetype\": {");
    postData.append(new StringBuilder().append("        \"id\": \"").append(issueType).append("\"").toString());
    postData.append("      },");
    postData.append("      \"priority\": {");
    postData.append(new StringBuilder().append("        \"id\": \"").append(priority).append("\"").toString());
    postData.append("      }");
    postData.append("   }");
    postData.append("}");
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("postData=").append(postData.toString()).toString());
    try
    {
      String jsonContent = this.restClient.httpPost("issue/", postData.toString());
      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("new jsonContent=").append(jsonContent).toString());

      if ((jsonContent == null) || (jsonContent.length() == 0)) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }
      JSONObject createdIssue = new JSONObject(jsonContent);

      if (createdIssue == null) {
        return null;
      }
      String externalId = createdIssue.getString("id");
      String externalKey = createdIssue.getString("key");

      try {
        return new CExternalIssueDescriptor(Integer.parseInt(externalId), externalKey, issueTypeStr, priorityStr, "20", requirementName, requirementDescription);
      } catch (Exception e) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("Couldn't convert ").append(externalId).append(" to integer").toString());

        return null;
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...");
    }

    return null;
  }

  @Override
  public boolean isSessionValid(HttpSession session, long webToolSessionCreationTimeMillis)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("changesOccurredSince_API(").append(CCalendarUtils.millisTimeUTCToDateString(webToolSessionCreationTimeMillis)).append(")").toString());

    String overwrittenFilterIssueType = this.issueTypeFilterQuery;
    if ((session != null) && (session.getAttribute("thirdparty.requirement.filter.issuetypes") != null) && (((String)session.getAttribute("thirdparty.requirement.filter.issuetypes")).trim().length() > 0))
    {
      overwrittenFilterIssueType = buildIssueTypeFilterQuery(
        CConversionUtils.delimitedStringToStringVector((String)session.getAttribute("thirdparty.requirement.filter.issuetypes"), ";"));
    }

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("overwrittenFilterIssueType = ").append(overwrittenFilterIssueType).toString());
    Vector projectKeys = new Vector();
    // Loads projects when the cache is empty. A null result means the server could not be read,
    // and the method returns false.
    if ((this.issueCache == null) || (this.issueCache.size() == 0)) {
      this.issueCache = getProjects();
    }
    if (this.issueCache == null) {
      return false;
    }

    // Each project's value supplies its entry in the project IN list.
    for (LabeledItem project : (Collection<LabeledItem>)this.issueCache.values()) {
      projectKeys.add(project.value);
    }
    // Whole minutes elapsed, rounded down, plus one, so the window covers the full gap. Example:
    // 90 seconds gives 90000 ms, then 90 s, then 1 minute, plus 1 makes 2, searched as created >=
    // -2m OR updated >= -2m.
    long elapsedSinceUTCInMinutes = (CCalendarUtils.getCurrentTimeMillis() - webToolSessionCreationTimeMillis) / 1000L / 60L + 1L;

    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("searching for changed in the last ").append(elapsedSinceUTCInMinutes).append(" minutes...").toString());

    int page = 1;
    int startIndex = 0;
    // Two results are enough, since only whether the list is non-empty matters.
    int maxResults = 2;
    String jql = "";

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("retrieving issues (page=").append(page).append(" startIndex=").append(startIndex).append(")...").toString());

    String pagingParams = new StringBuilder().append("&startAt=").append(startIndex).append("&maxResults=").append(maxResults).toString();
    try
    {
      // The query is project IN (keys joined by vectorToDelimitedString), then AND with the
      // created-or-updated window, then a space and the issue type clause, which may be empty.
      jql = new StringBuilder().append("project IN (").append(CConversionUtils.vectorToDelimitedString(projectKeys)).append(") AND ").append(
        new StringBuilder().append("(created >= -").append(elapsedSinceUTCInMinutes).append("m OR updated >= -").append(elapsedSinceUTCInMinutes).append("m)").toString()).append(" ").append(overwrittenFilterIssueType).toString();

      String jsonContent = this.restClient.httpGet(new StringBuilder().append("search?jql=").append(CTextUtils.escapeURIString(jql)).append(pagingParams).toString());

      if ((jsonContent == null) || (jsonContent.length() == 0)) {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return false;
      }
      JSONObject root = new JSONObject(jsonContent);

      if (root != null) {
        JSONArray rootTrial = root.getJSONArray("issues");

        if (rootTrial != null) {
          // An empty result means no change; one or more issues returns true.
          if (rootTrial.length() <= 0) return false;
          CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", 
            new StringBuilder().append(
            new StringBuilder().append("there have been at least ").append(rootTrial.length()).append(" issues updated or created").toString()).toString());

          return true;
        }
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", new StringBuilder().append("Error while retrieving requirements (page=").append(page).append(" startIndex=").append(startIndex).append(")...").toString());

      e.printStackTrace();

      JOptionPane.showMessageDialog(
        null, 
        new StringBuilder().append("<html>").append("<body>").append("An error has been detected while retrieving some requirements from the Jira server<br/>").append("A network failure has occured").append("</body>").append("</html>").toString(), 
        "Connection Error", 
        1);
    }

    return false;
  }

  @Override
  public short getWarnThreshold(String defectStatus)
  {
    if ((defectStatus.equalsIgnoreCase("Open")) || 
      (defectStatus.equalsIgnoreCase("Reopened")) || 
      (defectStatus.equalsIgnoreCase("To Do")) || 
      (defectStatus.equalsIgnoreCase("Ouvert")) || 
      (defectStatus.equalsIgnoreCase("Rouvert")) || 
      (defectStatus.equalsIgnoreCase("\u00c0 faire"))) {
      return 10;
    }
    if ((defectStatus.equalsIgnoreCase("In Progress")) || 
      (defectStatus.equalsIgnoreCase("In Review")) || 
      (defectStatus.equalsIgnoreCase("En Cours"))) {
      return 20;
    }
    if ((defectStatus.equalsIgnoreCase("Resolved")) || 
      (defectStatus.equalsIgnoreCase("Done")) || 
      (defectStatus.equalsIgnoreCase("R\u00e9solu")) || 
      (defectStatus.equalsIgnoreCase("Closed")) || 
      (defectStatus.equalsIgnoreCase("Termin\u00e9(e)")) || 
      (defectStatus.equalsIgnoreCase("Annul\u00e9"))) {
      return 30;
    }
    return 10;
  }

  @Override
  public short getErrorThreshold(String priority)
  {
    if ((priority.equalsIgnoreCase("Blocker")) || 
      (priority.equalsIgnoreCase("Critical")) || 
      (priority.equalsIgnoreCase("Highest"))) {
      return 10;
    }
    if ((priority.equalsIgnoreCase("Major")) || 
      (priority.equalsIgnoreCase("High")) || 
      (priority.equalsIgnoreCase("Medium"))) {
      return 20;
    }
    if ((priority.equalsIgnoreCase("Minor")) || 
      (priority.equalsIgnoreCase("Low")) || 
      (priority.equalsIgnoreCase("Trivial")) || 
      (priority.equalsIgnoreCase("Lowest"))) {
      return 30;
    }
    return 20;
  }

  /**
   * Scans issueCache for the project whose LabeledItem label equals projectKey exactly and returns
   * its numeric id. Returns -1 when none matches or the cache holds no projects.
   */
  private int getProjectIdByKey(String projectKey)
  {
    Enumeration projectEnum = this.issueCache.keys();
    while (projectEnum.hasMoreElements()) {
      int projectId = ((Integer)projectEnum.nextElement()).intValue();
      if (((LabeledItem)this.issueCache.get(Integer.valueOf(projectId))).label.equals(projectKey)) {
        return projectId;
      }
    }
    return -1;
  }

  /**
   * Each id is prefixed with a comma so the result extends the fields list directly. Example:
   * [10010] gives ,customfield_10010; an empty vector gives an empty string.
   */
  private String buildCustomFieldParams(Vector customFieldIds)
  {
    StringBuffer customFieldParam = new StringBuffer();
    for (Integer i : (Vector<Integer>)customFieldIds) {
      int fieldId = i.intValue();
      customFieldParam.append(new StringBuilder().append(",customfield_").append(fieldId).toString());
    }
    return customFieldParam.toString();
  }

  /**
   * Tries the value shapes in a fixed order and returns the first that parses without a
   * JSONException. The order is: an array of objects, joining their value entries each followed by
   * a space; an array of plain values, joined the same way; a string; a number through getFloat;
   * an object's value; then an object's displayName. Example: [{value: A}, {value: B}] gives A B
   * with a trailing space. A missing field yields null.
   */
  private String getCustomFieldValue(JSONObject customFields, String customFieldId)
  {
    String customFieldValue = null;
    Float customFieldFloat = null;
    String fieldName = null;
    try
    {
      JSONArray array = customFields.getJSONArray(new StringBuilder().append("customfield_").append(customFieldId).toString());
      StringBuffer concatValues = new StringBuffer();
      for (int i = 0; i < array.length(); i++) {
        JSONObject current = array.getJSONObject(i);
        concatValues.append(new StringBuilder().append(current.getString("value")).append(" ").toString());
      }
      return concatValues.toString();
    }
    catch (JSONException e) {
    }
    // Reached when the array holds plain values rather than objects, or when the field is not an
    // array at all.
    try {
      JSONArray array = customFields.getJSONArray(new StringBuilder().append("customfield_").append(customFieldId).toString());
      StringBuffer concatValues = new StringBuffer();

      for (int i = 0; i < array.length(); i++) {
        concatValues.append(new StringBuilder().append(array.getString(i)).append(" ").toString());
      }
      return concatValues.toString();
    }
    catch (JSONException e) {
    }
    try {
      return customFields.getString(new StringBuilder().append("customfield_").append(customFieldId).toString()); } catch (JSONException e) {
    }
    try {
      // The number is rendered through Float, so 3 becomes 3.0.
      return new StringBuilder().append("").append(customFields.getFloat(new StringBuilder().append("customfield_").append(customFieldId).toString())).toString(); } catch (JSONException e) {
    }
    try {
      return customFields.getJSONObject(new StringBuilder().append("customfield_").append(customFieldId).toString())
        .getString("value");
    }
    catch (JSONException e) {
    }
    try {
      return customFields.getJSONObject(new StringBuilder().append("customfield_").append(customFieldId).toString())
        .getString("displayName");
    }
    catch (JSONException e) {
    }
    return null;
  }
}
