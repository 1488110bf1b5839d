/*
 * Integrates a Mantis server over SOAP: it reads projects and issues into in-memory tables and
 * serves them as a Swing tree, JSON for the REST API, XML forms and grouped counts. The main path
 * is reloadIssues, which clears shared state, fetches the accessible projects through
 * fetchProjects and parseProjects, then calls fetchIssues for each project. The results go into
 * issueGroups (project id to LabeledItem) and projectIssues (project id string to a table of
 * ItemRecord by issue id). Those two tables are then read by populateTree, appendXml,
 * createDefectDescriptor and formatValue. testConnection should run before any reload, because the
 * Mantis version it stores decides whether issue retrieval is paged.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndValueDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Mantis third party bug tracking tool integration module through Mantis-SOAP.
 * This integration is intended to read defects from Mantis.
 */
public class MantisBugTracker extends AbstractQueryEngine implements ImportTask, NumericValues {

   // - Data members --------------------------------------------------------------------------------------------------

   public final MantisSoapClient soapClient;

   /**
    * Project names used to keep only matching projects; an empty vector keeps every enabled
    * project. fetchProjects copies this vector and may replace the copy with a per-session value,
    * so the field itself never changes.
    */
   private final Vector filterProjects;
   /**
    * Status names used by fetchIssues to drop issues whose status is not listed; an empty vector
    * drops none. A per-session value can replace it only for the duration of one call.
    */
   private final Vector filterStatuses;
   /**
    * Issue type filter split from the constructor argument; fetchIssues copies it and may replace
    * the copy with a per-session value.
    */
   private final Vector filterIssueTypes;

   /**
    * Version string from mc_version; it stays null until testConnection or fetchMantisVersion
    * succeeds, and while null fetchIssues asks for all issues in one unpaged request.
    */
   private String mantisVersion = null;
   /**
    * Issue ids already stored during the current reload, shared by every fetchIssues call; an id
    * seen under one project is skipped under any later project, so each id is stored at most once
    * per reload.
    */
   private Vector loadedIssueIds = new Vector();
   /**
    * Maps a project id to the id of the project whose subprojects element listed it; filled by
    * parseProjects, cleared by resetState and walked upward by getRootProjectId.
    */
   private Hashtable subprojectParents = new Hashtable();

   // - Constructors --------------------------------------------------------------------------------------------------

   public MantisBugTracker (int _currentIndex) {
      // Picks credentials from the settings at this connector index. When authentication is the
      // user-login option, AppSettings.currentBuildName is set, and user-based settings are off or
      // have a blank username, the username is AppSettings.currentBuildName and the password is
      // AppSettings.currentCampaignName. Otherwise both come from the stored configuration.
      this(_currentIndex,
           AppSettings.bugTrackingConfigBackup.urlXmlRpcServer[_currentIndex],
           ((AppSettings.bugTrackingConfigBackup.authentication[_currentIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)")) &&
             (AppSettings.currentBuildName != null) &&
             ((!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[_currentIndex]) || (AppSettings.userPreferences.thirdPartyBugTrackingUsername[_currentIndex] == null) || (AppSettings.userPreferences.thirdPartyBugTrackingUsername[_currentIndex].trim().length() <= 0))) ?
              AppSettings.currentBuildName : AppSettings.bugTrackingConfigBackup.username[_currentIndex],
           ((AppSettings.bugTrackingConfigBackup.authentication[_currentIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)")) &&
             (AppSettings.currentCampaignName != null) &&
             ((!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[_currentIndex]) || (AppSettings.userPreferences.thirdPartyBugTrackingUsername[_currentIndex] == null) || (AppSettings.userPreferences.thirdPartyBugTrackingUsername[_currentIndex].trim().length() <= 0))) ?
              AppSettings.currentCampaignName : AppSettings.bugTrackingConfigBackup.getPassword(_currentIndex),
           AppSettings.bugTrackingConfigBackup.filterProjects[_currentIndex],
           AppSettings.bugTrackingConfigBackup.filterStatus[_currentIndex],
           AppSettings.bugTrackingConfigBackup.filterIssueTypes[_currentIndex]);
   }


   /**
    * Splits each filter string on ";" into a vector, traces the settings, and creates the SOAP
    * client last, so no server call happens during construction.
    */
   public MantisBugTracker (int   _currentIndex,
                            String _url,
                            String _username,
                            String _password,
                            String _projects,
                            String _status,
                            String _issueTypes) {
      super();
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","instantiate the Mantis SOAP engine " + _url + "...");
      this.currentIndex = _currentIndex;

      // These filters can be overwritten on the fly regarding the user profile.
      this.filterProjects   = CConversionUtils.delimitedStringToStringVector(_projects,";");
      this.filterStatuses   = CConversionUtils.delimitedStringToStringVector(_status,";");
      this.filterIssueTypes = CConversionUtils.delimitedStringToStringVector(_issueTypes,";");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","> url                           = " + _url + ".");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","> username                      = " + _username + ".");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","> server filterProjectKeyVector = " + this.filterProjects + ".");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","> server filterStatusVector     = " + this.filterStatuses + ".");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","> server filterIssueTypeVector  = " + this.filterIssueTypes + ".");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","If running from the REST API server, the filters can be overwritten on the fly");

      // The SOAP client is created once and kept for every later query; changing the URL or
      // credentials requires a new instance.
      this.soapClient = new MantisSoapClient(_currentIndex,_url,_username,_password);
   }


   /**
    * Returns RESULT_OK only when a version string could be read. A null version shows an error
    * dialog and returns RESULT_ABORT, and any Throwable also returns RESULT_ABORT but without a
    * dialog. As a side effect the version is stored for the pagination decision in fetchIssues.
    */
   public short testConnection () {
      try {
         // Test the connection by fetching the Mantis version
         this.mantisVersion = this.fetchMantisVersion();
         CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","Mantis version: " + mantisVersion);
         // A null result covers both a null SOAP document and an exception inside
         // fetchMantisVersion, since both return null there.
         if (this.mantisVersion == null) {
            DatabaseSetup.showErrorDialog(
               AppContext.localization.getTerm("error.title.Sql_error"),
               AppSettings.localization.getTerm("error.content._Invalid_connection"),
               AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
            return DatabaseSetup.RESULT_ABORT;
         }
         else {
            return DatabaseSetup.RESULT_OK;
         }
      }
      catch (Throwable t) {
         t.printStackTrace();
         return DatabaseSetup.RESULT_ABORT;
      }
   }


   /**
    * Fills the Swing tree: the studio is made visible, the lookup indexes are reset, all data is
    * reloaded, then one node is added per project and one child per issue. The show-closed flag is
    * kept in ready and passed to reloadIssues.
    */
   @Override
   public void populateTree (FilterableTreeNode _rootFilterableTreeNode,boolean _showClosedDefects,HashMap _hashMapDefectsTests) {
      // Setup the UI
      DatabaseSetup.setStudioVisible(true);
      // Setup the global parameters
      this.ready = _showClosedDefects;
      // The global defect indexes are replaced with empty tables before the reload, so nothing
      // from a previous tree stays reachable through them.
      AppContext.defectNodeIndex = new Hashtable();
      AppContext.defectSearchIndex = new Hashtable();
      // Get the defects from the remote Mantis server
      reloadIssues((HttpSession)null,_showClosedDefects);
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[sql query eng ]  ","Projects actually accessible: " + this.issueGroups);
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[sql query eng ]  ","Project Issues actually accessible: " + this.projectIssues);
      int currentDefectId;
      Iterator projectsEnum = null;
      // When no project was returned (null on a failed fetch, or empty), the tree gets no child
      // nodes and only the visibility toggles run.
      if ((this.issueGroups != null) &&
          (this.issueGroups.size() > 0)) {
         // Projects are added in the iteration order of the map returned by CUtils.sortMapByValue
         // applied to issueGroups.
         projectsEnum = CUtils.sortMapByValue(this.issueGroups).entrySet().iterator();
         while (projectsEnum.hasNext()) {
            Map.Entry currentProjectEntry = (Map.Entry)projectsEnum.next();
            // The key of issueGroups is the Integer project id set in parseProjects; it becomes
            // the id of the folder node.
            currentDefectId = (Integer)currentProjectEntry.getKey();
            LabeledItem currentProject = (LabeledItem)currentProjectEntry.getValue();
            FilterableTreeNode filterableTreeNodeThirdPartyProject = new FilterableTreeNode(new DefectTreeNode((short)3,
                                                     currentDefectId,
                                                     currentProject.label,
                                                     currentProject.value));
            _rootFilterableTreeNode.add(filterableTreeNodeThirdPartyProject);
            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short)9,filterableTreeNodeThirdPartyProject);
            // Count the first sublevel of data
            Hashtable issues = (Hashtable)this.projectIssues.get("" + currentDefectId);
            // A project with no entry in projectIssues, for example because its issue fetch
            // returned null, keeps an empty folder.
            if (issues != null) {
               Integer[] keys = (Integer[])issues.keySet().toArray(new Integer[]{});
               // Sort the issues by their ID
               Arrays.sort(keys);
               // Keys are sorted ascending and then walked from the end, so the newest id comes
               // first: keys {5, 12, 9} sort to [5, 9, 12] and are added as 12, 9, 5.
               for (int i=keys.length-1;i>=0;i--) {
                  ItemRecord ir = (ItemRecord)issues.get(keys[i]);
                  // Tests linked to this defect are looked up by issue number; with no entry, the
                  // node gets a count of 0 and an empty list.
                  CIdArrayDescriptor associatedFunctionalTestId = (CIdArrayDescriptor)_hashMapDefectsTests.get(ir.recordNumber);
                  DefectTreeNode filterableTreeNodeThirdPartyDefect = new DefectTreeNode(
                                          (short)10,
                                          ir.recordNumber,
                                          ir.recordName,
                                          ir.recordSeverity,
                                          ir.recordPriority,
                                          ir.recordLevel,
                                          0,
                                          (associatedFunctionalTestId == null) ? 0 : associatedFunctionalTestId.idArray.size(),
                                          (associatedFunctionalTestId == null) ? new ArrayList() : associatedFunctionalTestId.idArray,
                                          ir.recordKey,
                                          ir.recordStatus,
                                          ir.recordCategory,
                                          ir.recordDate);
                  // Each defect node is wrapped, attached under its project node and announced to
                  // the tree notifier, the same sequence used for project nodes.
                  FilterableTreeNode defectNode = new FilterableTreeNode(filterableTreeNodeThirdPartyDefect);
                  filterableTreeNodeThirdPartyProject.add(defectNode);
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short)9,defectNode);
               }
            }
         }
      }
      // Setup the UI
      DatabaseSetup.setStudioVisible(false);
   }


   /**
    * Writes the defect tree as comma-separated JSON objects into _responseBuffer without enclosing
    * brackets, so the caller supplies the surrounding array. Closed defects are always included
    * because ready is set to true before the reload. Only projects allowed by the session's folder
    * access rights are written.
    */
   @Override
   public void appendXml (HttpSession           _httpSession,
                          int                   _connectorIndex,
                          short                 _connectorId,
                          String                _authentication,
                          StringBuffer          _responseBuffer,
                          HashMap               _hashMapDefectsTests) {
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","getting defect tree (API)...");

      // ready is true here, so the reload below keeps closed issues.
      this.ready = true;
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","[" + JsonApiHelper.sessionId(_httpSession) + "] connIndex=" + _connectorIndex);
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","[" + JsonApiHelper.sessionId(_httpSession) + "] connId=" + _connectorId);
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","[" + JsonApiHelper.sessionId(_httpSession) + "] showClosedDefects=" + this.ready);
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","[" + JsonApiHelper.sessionId(_httpSession) + "] hashMapDefectsTests=" + _hashMapDefectsTests);
      // Get the projects for which the user has the defect manage right
      Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(_httpSession,_connectorIndex);
      // A null access vector means no restriction and every project is written; a non-null vector
      // admits only the project ids it contains.
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[thread utils  ]  ","[" + JsonApiHelper.sessionId(_httpSession) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
      // Get the defects from the remote Mantis server
      synchronized (this) {
      // Reload and read happen under one lock, so another synchronized reload cannot replace
      // issueGroups or projectIssues while this loop reads them. The nested synchronized
      // reloadIssues call is allowed because Java locks are reentrant.
      reloadIssues(_httpSession,this.ready);
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[sql query eng ]  ","Projects actually accessible: " + this.issueGroups);
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[sql query eng ]  ","Project Issues actually accessible: " + this.projectIssues);
      int currentProjectId;
      // The comma goes before every written project except the first; projects skipped by the
      // access check add no separator.
      boolean skipComma = true;
      Iterator projectsEnum = null;
      if ((this.issueGroups != null) &&
          (this.issueGroups.size() > 0)) {
         projectsEnum = CUtils.sortMapByValue(this.issueGroups).entrySet().iterator();
         while (projectsEnum.hasNext()) {
            Map.Entry currentProjectEntry = (Map.Entry)projectsEnum.next();
            // The project id is boxed again for the contains test, so the access vector must hold
            // Integer values to match.
            currentProjectId = (Integer)currentProjectEntry.getKey();
            LabeledItem currentProject = (LabeledItem)currentProjectEntry.getValue();
            // Test if the user has the defect manage right to the current project
            if ((connectorFolderAccessRights == null) || (connectorFolderAccessRights.contains(currentProjectId))) {
               if (!skipComma) {
                  _responseBuffer.append(",");
               }
               else {
                  skipComma = false;
               }
               // Each project becomes a folder object of type "fl" carrying the connector id and
               // index, the project id, the name and the key, followed by a "childs" array of
               // defect objects.
               _responseBuffer.append("{\"type\":\"fl\",");
               _responseBuffer.append("\"cId\":" + _connectorId + ",");
               _responseBuffer.append("\"cIndex\":" + _connectorIndex + ",");
               _responseBuffer.append("\"id\":" + currentProjectId + ",");
               // The name is HTML-escaped first and the result is JSON-escaped, so markup in a
               // project name reaches the client as text.
               _responseBuffer.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(currentProject.label)) + "\",");
               _responseBuffer.append("\"key\":\"" + CTextUtils.escapeJsonValue(currentProject.value) + "\",");
               // Count the first sublevel of data
               _responseBuffer.append("\"childs\":[");
               // Issues are looked up by the project id as a string, matching how reloadIssues
               // stores them; a missing entry leaves "childs" empty.
               Hashtable issues = (Hashtable)this.projectIssues.get("" + currentProjectId);
               if (issues != null) {
                  Integer[] keys = (Integer[])issues.keySet().toArray(new Integer[]{});
                  // Sort the issues by their ID
                  Arrays.sort(keys);
                  // Same descending order as the tree: highest issue id first.
                  for (int i=keys.length-1;i>=0;i--) {
                     ItemRecord ir = (ItemRecord)issues.get(keys[i]);
                     CIdArrayDescriptor associatedFunctionalTestId = (CIdArrayDescriptor)_hashMapDefectsTests.get(ir.recordNumber);
                     // Linked test ids are written with the list's toString, so a list holding 3
                     // and 7 is written as [3, 7] in the "T" field.
                     String references = (associatedFunctionalTestId == null) ? "[]" : associatedFunctionalTestId.idArray.toString();
                     _responseBuffer.append(
                        "{\"type\":\"d\",\"cId\":" + _connectorId + ",\"cIndex\":" + _connectorIndex + ",\"id\":" + ir.recordNumber + ",\"key\":\"" +
                        CTextUtils.escapeJsonValue(ir.recordKey) + "\",\"name\":\"" +
                        CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(ir.recordName)) + "\",\"status\":\"" +
                        ir.recordSeverity + "\",\"statusStr\":\"" +
                        CTextUtils.escapeJsonValue(ir.recordStatus) + "\",\"severity\":\"" +
                        ir.recordPriority + "\",\"severityStr\":\"" +
                        CTextUtils.escapeJsonValue(ir.recordCategory) + "\",\"priority\":\"" +
                        ir.recordLevel + "\",\"priorityStr\":\"" +
                        CTextUtils.escapeJsonValue(ir.recordDate) + "\",\"nbD\":1,\"T\":" +
                        references + "}");
                     // A comma follows every defect except the one at index 0, which is written
                     // last, so the array needs no trailing comma removed.
                     if (i > 0) {
                        _responseBuffer.append(",");
                     }
                  }
                  if (_responseBuffer.charAt(_responseBuffer.length()-1) == ',') {
                     _responseBuffer.deleteCharAt(_responseBuffer.length()-1);
                  }
               }
               // Closes the "childs" array and the project object.
               _responseBuffer.append("]}");
            }
         }
      }
      }
   }


   /*
    * Returns the currently used Mantis version
    */
   private String fetchMantisVersion () {
      // Sends mc_version and returns the text of the first return element, also storing it in
      // mantisVersion. It returns null when the document is null or any exception is thrown.
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","getting Mantis version...");

      // Send getVersion to the server
      try {
         Document xml = this.soapClient.query("mc_version");
         if(xml==null) {
            CTraceUtils.trace((short)1,AppSettings.traceLevel
               ,true,"[sql query eng ]  ","null returned data (i.e. due to invalid certificates?)");
            return null;
         }
         else {
            // The version is stored here as well as returned, so fetchIssues sees it even when the
            // caller ignores the return value.
            this.mantisVersion = CXmlDocumentFactory.getNodeStringValueFromXPath(xml,"//return");
            return this.mantisVersion;
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[sql query eng ]  ","couldn't get version: " + e);
         return null;
      }
   }


   /**
    *  Returns all projects shown in the tree
    */
   private synchronized Hashtable fetchAllProjects () {
      // Uses no session, so only the project filter given to the constructor applies.
      return fetchProjects((HttpSession)null);
   }


   /**
    * Returns the accessible projects, filtered by the project filter of the session if any
    */
   private synchronized Hashtable fetchProjects (HttpSession _s) {
      // Asks Mantis for the projects the account can access and returns a table keyed by Integer
      // project id with LabeledItem values. It returns null when the document is null or any
      // exception is thrown; otherwise it returns the table, which can be empty.
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","getting all projects...");
      Hashtable projectHashtable = new Hashtable();

      // The following parameters are taken from the session. They can be overwritten on the fly
      // if the user has a user-based settings for the 3rd party bug-tracking tool
      Vector overwrittenProjects = new Vector(this.filterProjects);
      // A non-blank session attribute replaces the configured project list for this call only,
      // using the same ";" splitting as the constructor.
      if( ( _s != null ) &&
          ( _s.getAttribute("thirdparty.bugtracking.filter.projects") != null) &&
          ( ((String)_s.getAttribute("thirdparty.bugtracking.filter.projects")).trim().length()>0)) {
         overwrittenProjects = CConversionUtils.delimitedStringToStringVector((String)_s.getAttribute("thirdparty.bugtracking.filter.projects"),";");
      }
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","> original filterProjectKeyVector = " + this.filterProjects + ".");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","> overwritten filterProjectKeyVector = " + overwrittenProjects + ".");

      try {
         // The request carries an empty parameter vector.
         Document xml = this.soapClient.query("mc_projects_get_user_accessible",new Vector());
         if(xml==null) {
            CTraceUtils.trace((short)1,AppSettings.traceLevel
               ,true,"[sql query eng ]  ","null returned data (i.e. due to invalid certificates?)");
            return null;
         }
         else {
            // The project list is the first child of the first child of the SOAP-ENV:Body element;
            // any other response shape fails here and ends in the catch block, which returns null.
            Node responseList = xml.getElementsByTagName("SOAP-ENV:Body").item(0).getFirstChild().getFirstChild();
            parseProjects(overwrittenProjects,responseList,projectHashtable);
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[sql query eng ]  ","couldn't get project list: " + e);
         return null;
      }

      // Enabled projects that pass the name filter have been added by parseProjects; an empty
      // table means none qualified.
      return projectHashtable;
   }


   /**
    * Walks each project element under _responseList, first descending into its subprojects
    * children, then reading the project's own id, name and enabled flag. A project is stored when
    * all three are present, it is enabled, and its name is in the filter or the filter is empty.
    * The parent link of each stored project is recorded in subprojectParents.
    */
   public synchronized  void parseProjects (Vector _overwrittenProjects, Node _responseList, Hashtable _projectHashtable) {

      // Each child of _responseList is treated as one project element.
      NodeList nl = _responseList.getChildNodes();

      for(int i=0; i<nl.getLength(); i++) {

         // If we enter a subprojects scope then concatenate the result of further recursion in _projectHashtable
         NodeList parents = nl.item(i).getChildNodes();
         // The recursion runs before the current project is read, so nested projects at any depth
         // end up in the same _projectHashtable.
         for(int x=0; x<parents.getLength(); x++) {
            if((parents.item(x)).getNodeName().equals("subprojects")) {
               parseProjects(_overwrittenProjects,parents.item(x),_projectHashtable);
            }
         }

         // Extract the project id
         String theId     = null;
         String theName   = null;
         // Starts false, so a project element without an enabled child is never stored.
         boolean theEnabled = false;
         Node theNode       = nl.item(i);
         NodeList children = theNode.getChildNodes();
         for(int y=0; y<children.getLength(); y++) {
            Node childNode = children.item(y);

            if(childNode.getNodeName().equals("id")) {
               theId     = CXmlDocumentFactory.getNodeTextOrCDataContent(childNode);
            }

            else if(childNode.getNodeName().equals("name")) {
               theName   = CXmlDocumentFactory.getNodeTextOrCDataContent(childNode);
            }
            else if(childNode.getNodeName().equals("enabled")) {
               // Only the exact text "true" enables a project. Any other value stops reading this
               // element's children, so fields after it are not read, and the project is dropped
               // because theEnabled stays false.
               if (CXmlDocumentFactory.getNodeTextOrCDataContent(childNode).equals("true")) {
                  theEnabled = true;
               }
               else {
                  // the project is not enabled
                  break;
               }
            }
         }
         // Name matching is exact and case-sensitive: a filter of "Web" keeps a project named
         // "Web" but not "web".
         if ((theId != null) &&
             (theName != null) &&
             (theEnabled) &&
             ((_overwrittenProjects.contains( theName )) ||
              (_overwrittenProjects.isEmpty()))) {

            // A non-numeric id throws NumberFormatException here, which reaches the catch in
            // fetchProjects and makes the whole project fetch return null.
            int theIntegerId=Integer.parseInt(theId);
            System.out.println("- - - - projectId = " + theIntegerId);
            _projectHashtable.put(theIntegerId,new LabeledItem(theId,theName, theIntegerId));

            // Compile a list of subproject parents
            if (_responseList != null) {
               // The parent of _responseList is searched for its first id child. In a recursive
               // call that is the project holding the subprojects element, so the child is mapped
               // to that project's id. An entry is recorded only when such an id child exists.
               NodeList parentChildren = _responseList.getParentNode().getChildNodes();
               for(int k=0; k<parentChildren.getLength(); k++) {
                  Node subprojectNode = parentChildren.item(k);
                  if(subprojectNode.getNodeName().equals("id")) {
                     theId = CXmlDocumentFactory.getNodeTextOrCDataContent(subprojectNode);
                     subprojectParents.put(theIntegerId,Integer.parseInt(theId));
                     break;
                  }
               }
            }
         }
      }
   }


   /**
    * Returns the root project id for a given subproject id
    */
   public int getRootProjectId(int _projectId) {
      // Follows subprojectParents upward until an id has no positive parent. With 7 mapped to 3, 3
      // mapped to 1, and no entry for 1, a call with 7 returns 1. An id with no entry returns
      // itself.
      int projectId = _projectId;
      Integer parentProjectId = -1;
      // Search for the parent project in the subprojectParents hashtable
      parentProjectId =  (Integer)subprojectParents.get(projectId);
      // A missing entry or a parent id of 0 or less both count as reaching the root.
      if(parentProjectId!=null && parentProjectId>0) {
         // If the parent id is >0 then the current id is a sub project
         // Repeat the search until we hit the root project
         return getRootProjectId(parentProjectId);
      }
      else {
         return projectId;
      }
   }


   /**
    * Returns the issues for a given project
    *
    * @param   specificProjectId
    */
   @Override
   public synchronized Hashtable getIssuesFor (String specificProjectId) {
      // Fetches without a session, so only the constructor's filters apply, and closed issues are
      // included through loadIssues.
      return loadIssues((HttpSession)null,specificProjectId);
   }


   /**
    * Loads the issues for a given project
    * @param _pid
    */
   @Override
   public synchronized Hashtable loadIssues (HttpSession _s,String _pid) {
      // Closed issues are always included here; only reloadIssues and populateTree pass a
      // caller-chosen flag.
      boolean _showClosed = true;
      return fetchIssues(_s,_pid,_showClosed);
   }


   /**
    * @param   _pid
    * @param   _showClosed Boolean - true: show closed defects
    *                                false: do not show closed defects
    */
   public synchronized Hashtable fetchIssues (HttpSession _s,String _pid, boolean _showClosed) {
      // Retrieves the issues of project _pid with mc_project_get_issues, page by page when the
      // server version allows it. The result maps Integer issue id to ItemRecord. It returns null
      // when a page comes back as a null document. Issues whose id is already in loadedIssueIds,
      // whose status fails the status filter, or that are closed while _showClosed is false are
      // left out.
      int i;
      Vector params;

      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","Retrieving/refreshing all Mantis issues in project " + _pid + "...");
      Hashtable issues = new Hashtable();

      // The following parameters are taken from the session. They can be overwritten on the fly
      // if the user has a user-based settings for the 3rd party bug-tracking tool
      Vector overwrittenFilterStatus = new Vector(this.filterStatuses);
      Vector overwrittenFilterIssueType = new Vector(this.filterIssueTypes);
      // Non-blank session attributes replace the status and issue type filters for this call only;
      // without a session the constructor values are used.
      if (_s != null) {
         if (( _s.getAttribute("thirdparty.bugtracking.filter.status") != null) &&
             ( ((String)_s.getAttribute("thirdparty.bugtracking.filter.status")).trim().length()>0)) {
            overwrittenFilterStatus = CConversionUtils.delimitedStringToStringVector((String)_s.getAttribute("thirdparty.bugtracking.filter.status"),";");
         }
         if (( _s.getAttribute("thirdparty.bugtracking.filter.issuetypes") != null) &&
             ( ((String)_s.getAttribute("thirdparty.bugtracking.filter.issuetypes")).trim().length()>0)) {
            overwrittenFilterIssueType = CConversionUtils.delimitedStringToStringVector((String)_s.getAttribute("thirdparty.bugtracking.filter.issuetypes"),";");
         }
      }
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","overwrittenFilterStatus            = " + overwrittenFilterStatus);
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","overwrittenFilterIssueType         = " + overwrittenFilterIssueType);

      // Pagination is only used when the Mantis version is known and later than 1.2.5
      int page = -1;
      int perPage = -1;
      boolean paginationSupported = false;
      // A null version, or any 0.x, 1.1.x or 1.2.0 to 1.2.5 version, gives one request with
      // per_page -1. Other versions ask for pages of 200. For example, "1.2.5" is unpaged and
      // "1.2.6" is paged.
      if(mantisVersion==null
         ||   (     mantisVersion.startsWith("0")
               || mantisVersion.startsWith("1.1")
               || mantisVersion.equals("1.2.0")
               || mantisVersion.equals("1.2.1")
               || mantisVersion.equals("1.2.2")
               || mantisVersion.equals("1.2.3")
               || mantisVersion.equals("1.2.4")
               || mantisVersion.equals("1.2.5")
              )
        ) {
         paginationSupported = false;
         page = 1;
         perPage = -1;
      }
      else {
         paginationSupported = true;
         page = 1;
         perPage = 200;
      }

      // The loop keeps requesting pages until one is empty or, when paged, returns fewer than
      // perPage elements.
      boolean isNotYetEnded = true;
      Document xml;
      NodeList nl;
      String id = null;
      String summary = null;
      String description       = "";
      String statusName     = "Unknown";
      String severityName   = "Unknown";
      String priorityName   = "Unknown";
      String reporterName   = "Unknown";
      String handlerName    = "Unknown";

      // Retrieve the issues page by page
      while (isNotYetEnded) {
         // With pagination, page starts at 1 and grows by one per full page.
         CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","retrieving issues (pageNumber=" + page + " perPage=" + perPage + ")...");

         // Send mc_project_get_issues to the server
         try {
            // Parameters are rebuilt for each page so that page_number reflects the current page.
            params = new Vector();
            params.add(new CNameAndValueDescriptor("project_id", _pid));
            params.add(new CNameAndValueDescriptor("page_number", "" + page));
            params.add(new CNameAndValueDescriptor("per_page", "" + perPage));

            // Each page is a separate SOAP round trip; a null document aborts the whole method,
            // discarding issues gathered from earlier pages.
            xml = this.soapClient.query("mc_project_get_issues",params);
            if(xml==null) {
               CTraceUtils.trace((short)1,AppSettings.traceLevel
                  ,true,"[sql query eng ]  ","null returned data (i.e. due to invalid certificates?)");
               // This null is what reloadIssues treats as a failed project.
               return null;
            }
            else {
               // The issue list is reached through the same Body path as in fetchProjects.
               Node responseList = xml.getElementsByTagName("SOAP-ENV:Body").item(0).getFirstChild().getFirstChild();

               // In the event that no bugs are attached to a project,
               // run with an empty bug list
               nl = responseList.getChildNodes();

               // If there is no return node or it has no children then end the pagination process
               if(	nl==null
                  || nl.getLength()==0)
               {
                  // An empty return list ends paging; this also stops a paged run whose issue
                  // total is an exact multiple of 200, on the next page after the last full one.
                  isNotYetEnded = false;
               }
               else {
                  for(i=0; i<nl.getLength(); i++) {

                     boolean skipToTheCurrentNextIteration = false;

                     Node theNode = nl.item(i);

                     NodeList children = theNode.getChildNodes();

                     // Fields are reset for each issue so that values from the previous issue
                     // never carry over when an element is missing.
                     id           = null;
                     summary      = null;
                     description  = "";
                     statusName   = "Unknown";
                     severityName = "Unknown";
                     priorityName = "Unknown";
                     reporterName = "Unknown";
                     handlerName  = "Unknown";

                     for(int y=0; y<children.getLength(); y++) {
                        Node childNode = children.item(y);

                        if (childNode.getNodeName().equals("id")) {
                           id = CXmlDocumentFactory.getNodeTextOrCDataContent(childNode);
                           System.out.println("- - -   * id = " + id);
                           // A non-numeric id throws here and ends paging through the catch block,
                           // which returns the issues gathered so far.
                           int theInt = Integer.parseInt(id);

                           // Skip this issue if we already retrieved it
                           if(loadedIssueIds.contains(theInt)) {
                              // The issue is still parsed but not stored, because the flag is
                              // checked only after all fields are read.
                              skipToTheCurrentNextIteration = true;
                           }
                        }
                        else if (childNode.getNodeName().equals("summary")) {
                           summary   = CXmlDocumentFactory.getNodeTextOrCDataContent(childNode);
                        }
                        else if (childNode.getNodeName().equals("description")) {
                           description = CXmlDocumentFactory.getNodeTextOrCDataContent(childNode);
                        }
                        else if (childNode.getNodeName().equals("status")) {
                           NodeList statusChildren = childNode.getChildNodes();
                           for (int statI=0; statI< statusChildren.getLength(); statI++) {
                              Node statusChildNode = statusChildren.item(statI);
                              if (statusChildNode.getNodeName().equals("name")) {
                                 statusName = CXmlDocumentFactory.getNodeTextOrCDataContent(statusChildNode).trim();
                                 System.err.println("- - -         status returned by SOAP: " + statusName);
                                 // skip the issue if its status is not in the status filter
                                 if( (!overwrittenFilterStatus.contains(statusName)) && (!overwrittenFilterStatus.isEmpty())) {
                                    // If its not found then continue on to the next issue
                                    skipToTheCurrentNextIteration = true;
                                    // Only statuses outside a non-empty filter cause the break;
                                    // with an empty filter every status passes.
                                    break;
                                 }
                                 // skip closed issues when closed defects are not shown
                                 else {
                                    // "closed" or the French "fermé", compared ignoring case, is
                                    // dropped when closed issues are hidden, even if the status
                                    // filter lists it.
                                    if( ((statusName.equalsIgnoreCase("closed")) || (statusName.equalsIgnoreCase("fermé"))) && (!_showClosed)) {
                                       skipToTheCurrentNextIteration = true;
                                    }
                                 }
                              }
                           }
                        }
                        else if (childNode.getNodeName().equals("severity")) {
                           NodeList severityChildren = childNode.getChildNodes();
                           for (int cI=0; cI< severityChildren.getLength(); cI++) {
                              Node severityChildNode = severityChildren.item(cI);
                              if (severityChildNode.getNodeName().equals("name")) {
                                 severityName = CXmlDocumentFactory.getNodeTextOrCDataContent(severityChildNode);
                              }
                           }
                        }
                        else if (childNode.getNodeName().equals("priority")) {
                           NodeList priorityChildren = childNode.getChildNodes();
                           for (int cI=0; cI< priorityChildren.getLength(); cI++) {
                              Node priorityChildNode = priorityChildren.item(cI);
                              if (priorityChildNode.getNodeName().equals("name")) {
                                 priorityName = CXmlDocumentFactory.getNodeTextOrCDataContent(priorityChildNode);
                              }
                           }
                        }
                        else if (childNode.getNodeName().equals("reporter")) {
                           NodeList reporterChildren = childNode.getChildNodes();
                           for (int cI=0; cI< reporterChildren.getLength(); cI++) {
                              Node reporterChildNode = reporterChildren.item(cI);
                              if (reporterChildNode.getNodeName().equals("name")) {
                                 reporterName = CXmlDocumentFactory.getNodeTextOrCDataContent(reporterChildNode);
                              }
                           }
                        }
                        else if (childNode.getNodeName().equals("handler")) {
                           NodeList handlerChildren = childNode.getChildNodes();
                           for (int cI=0; cI< handlerChildren.getLength(); cI++) {
                              Node handlerChildNode = handlerChildren.item(cI);
                              if (handlerChildNode.getNodeName().equals("name")) {
                                 handlerName = CXmlDocumentFactory.getNodeTextOrCDataContent(handlerChildNode);
                              }
                           }
                        }
                     }

                     // Store the bug own description in the internal hashtable only if we have a valid bug id
                     if ((id != null)&&(summary != null)) {
                        // An issue needs both an id and a summary and must not be flagged for
                        // skipping; otherwise it is silently left out.
                        if(skipToTheCurrentNextIteration==false) {
                           int theInt = Integer.parseInt(id);
                           System.out.println("- - - ADDING ISSUE " + theInt);
                           // The record stores each status, severity and priority name together
                           // with its weight from the weight methods below, "-" in one field and
                           // the project id string.
                           issues.put(theInt,new ItemRecord("" + id,theInt,summary,description,reporterName,handlerName,getStatusWeight(statusName),statusName,getSeverityWeight(severityName),severityName,getPriorityWeight(priorityName), priorityName,"-",_pid));
                           // Marks the id as taken for the rest of this reload, so later projects
                           // returning the same id skip it.
                           loadedIssueIds.addElement(theInt);
                        }
                     }
                  }

                  // End the pagination if we have retrieved less issues than the expected maximum number
                  // of returned values
                  if(paginationSupported && nl.getLength()==perPage) {
                     // A full page of 200 may have more after it, so the next page is requested;
                     // with 450 issues the pages hold 200, 200 and 50, and paging stops after page
                     // 3.
                     page++;
                  }
                  else {
                     // Unpaged runs always stop after the first request.
                     isNotYetEnded = false;
                  }
               }
            }
         }
         catch (Exception e) {
            // Any exception shows a modal dialog, stops paging, and still returns the issues
            // collected before it.
            CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[sql query eng ]  ","Error while retrieving bugs (pageNumber=" + page + " perPage=" + perPage + ")...");
            JOptionPane.showMessageDialog(null,"<html><body>An error has been detected while retrieving some bugs from the Mantis server<br/>A network failure has occured</body></html>","Connection Error",JOptionPane.INFORMATION_MESSAGE);
            isNotYetEnded=false;
         }
      }

      // The table can be empty when the project has no issues or all of them were filtered out.
      return issues;
   }


   /**
    * Full reload without a session, with closed issues shown, by way of clearSession.
    */
   @Override
   public void reloadIssues () {
      clearSession((HttpSession)null);
   }


   @Override
   public void clearSession (HttpSession _httpSession) {
      // Reloads everything with closed issues shown; the session still supplies filter overrides.
      boolean _showClosed = true;
      reloadIssues(_httpSession,_showClosed);
   }


   /**
    * Rebuilds issueGroups and projectIssues from the server. resetState runs first so that stale
    * subproject links and issue ids are not reused, then each project's issues are fetched in the
    * table's enumeration order. The loaded-id list is emptied again at the end.
    */
   public synchronized void reloadIssues (HttpSession _s, boolean _showClosed) {
      Hashtable projectIssuesHashtable;
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","-------------------------------------------------------");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","Retrieving/refreshing all Mantis issues...");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","-------------------------------------------------------");

      // (1) List all projects
      // Clear the list of subprojects parents too
      resetState();
      // A null result from fetchProjects leaves issueGroups null, and every reader checks for that
      // before use.
      this.issueGroups = fetchProjects(_s);
      System.out.println("- - - projectHashtable = " + this.issueGroups);
      // projectIssues is replaced, not cleared, so earlier references stay unchanged while this
      // reload fills the new table.
      this.projectIssues = new Hashtable();
      if ((this.issueGroups != null) &&
          (this.issueGroups.size() > 0)) {
         Enumeration projectsEnum = this.issueGroups.keys();
         int currentProjectId;
         // (2) For each project, retrieve the associated issues
         while (projectsEnum.hasMoreElements()) {
            currentProjectId = (Integer)projectsEnum.nextElement();
            // A project whose fetch fails gets no entry here, and later readers treat it as
            // having no issues.
            projectIssuesHashtable = fetchIssues(_s,"" + currentProjectId,_showClosed);
            if (projectIssuesHashtable != null) {
               this.projectIssues.put("" + currentProjectId,projectIssuesHashtable);
            }
         }
      }
      // Reset the loaded issueIds
      synchronized(this.loadedIssueIds) {
         // After the reload the list is empty again, so a later single-project fetch does not skip
         // ids loaded by this reload.
         this.loadedIssueIds = new Vector();
      }
   }


   /**
    * Refetches only the project whose name equals _projectName exactly, without a session and with
    * closed issues shown. Nothing happens when no project has that name.
    */
   @Override
   public void applyFilter (String _projectName) {
      Hashtable projectIssuesHashtable;
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","-------------------------------------------------------");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","Retrieving/refreshing all Mantis issues in container " + _projectName + "...");
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","-------------------------------------------------------");
      // (1) Search for the project having name _projectName
      int projectId = findProjectIdByName(_projectName);
      // (2) Retrieve the corresponding Mantis issues
      if (projectId >= 0) {
         // The project's current ids are released from loadedIssueIds first, so the refetch does
         // not skip its own issues.
         Hashtable previousIssues = (Hashtable)this.projectIssues.get("" + projectId);
         if (previousIssues != null) {
            this.loadedIssueIds.removeAll(previousIssues.keySet());
         }
         // A null fetch leaves the project's previous issue table in place.
         projectIssuesHashtable = getIssuesFor("" + projectId);
         if (projectIssuesHashtable != null) {
            this.projectIssues.put("" + projectId,projectIssuesHashtable);
         }
      }
   }


   @Override
   public String describeIssue (int _bugId) {
      // The display form of an issue is just its decimal id: 42 becomes "42".
      return "" + _bugId;
   }


   @Override
   public String getTitle () {
      // Returns an XML list with one project element per accessible project, carrying its id and
      // the toString of its LabeledItem. It fetches the projects again using only the configured
      // filter. A failed fetch gives an empty list instead of null.
      StringBuffer sb = new StringBuffer();
      final String XML_HEADER  = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

      sb.append(XML_HEADER + "<list>");
      Hashtable projectHashtable = fetchAllProjects();
      if (projectHashtable == null) {
         projectHashtable = new Hashtable();
      }

      Enumeration projectsEnum = projectHashtable.keys();

      while (projectsEnum.hasMoreElements()) {
         int currentProjectId=(Integer)projectsEnum.nextElement();
         // The label is escaped for attribute use before it is placed in quotes.
         String currentProjectLabel=((LabeledItem)projectHashtable.get(currentProjectId)).toString();
         sb.append("<project id=\"" + currentProjectId + "\" name=\"" + CTextUtils.escapeAttributeString(currentProjectLabel) + "\"/>");
      }

      sb.append("</list>");
      return sb.toString();
   }


   @Override
   public Hashtable getProjectIssues () {
      // Returns the project table from the last reload, which is null if that project fetch
      // failed.
      return this.issueGroups;
   }

   @Override
   public String resolveKey (String _externalIdentifier) {
      // Same as loadSession without a session.
      return loadSession((HttpSession)null,_externalIdentifier);
   }


   @Override
   public String loadSession (HttpSession _httpSession,String _externalIdentifier) {
      // Fetches a single issue with mc_issue_get and returns an XML form of read-only fields. It
      // returns null for a null document; on an exception it shows a dialog and returns whatever
      // had been built, which is an empty string when the failure came before the form started.
      StringBuffer buffer = new StringBuffer();
      final String XML_HEADER  = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

      String id = null;
      String summary     = null;
      String description     = "";
      String statusName     = "Unknown";
      String severityName   = "Unknown";
      String priorityName   = "Unknown";
      String reporterName   = "Unknown";
      String handlerName    = "Unknown";

      Vector params;
      Document xml;

      // Send mc_issue_get to the server
      try {
         params = new Vector();
         params.add(new CNameAndValueDescriptor("issue_id", _externalIdentifier));
         // The issue is requested directly from the server, so it need not be in the loaded tables
         // and the status filters do not apply.
         xml = this.soapClient.query("mc_issue_get",params);
         if (xml == null) {
            CTraceUtils.trace((short)1,AppSettings.traceLevel
               ,true,"[sql query eng ]  ","null returned data (i.e. due to invalid certificates?)");
            return null;
         }
         else {
            // The first return element holds the issue's fields; if none exists, reading its
            // children throws and the catch block handles it.
            Node responseNode = CXmlDocumentFactory.getNodeFromXPath(xml,"//return");

            Node theNode   = responseNode;
            NodeList children = theNode.getChildNodes();

            for(int y=0; y<children.getLength(); y++) {
               Node childNode = children.item(y);

               if(childNode.getNodeName().equals("id")) {
                  id = CXmlDocumentFactory.getNodeTextOrCDataContent(childNode);
               }
               else if (childNode.getNodeName().equals("summary")) {
                  summary = CXmlDocumentFactory.getNodeTextOrCDataContent(childNode);
               }
               else if (childNode.getNodeName().equals("description")) {
                  description = CXmlDocumentFactory.getNodeTextOrCDataContent(childNode);
               }
               else if (childNode.getNodeName().equals("status")) {
                  NodeList statusChildren = childNode.getChildNodes();
                  for (int cI=0; cI< statusChildren.getLength(); cI++) {
                     Node statusChildNode = statusChildren.item(cI);
                     if(statusChildNode.getNodeName().equals("name")) {
                        statusName = CXmlDocumentFactory.getNodeTextOrCDataContent(statusChildNode);
                     }
                  }
               }
               else if (childNode.getNodeName().equals("severity")) {
                  NodeList severityChildren = childNode.getChildNodes();
                  for (int cI=0; cI< severityChildren.getLength(); cI++) {
                     Node severityChildNode = severityChildren.item(cI);
                     if(severityChildNode.getNodeName().equals("name")) {
                        severityName = CXmlDocumentFactory.getNodeTextOrCDataContent(severityChildNode);
                     }
                  }
               }
               else if (childNode.getNodeName().equals("priority")) {
                  NodeList priorityChildren = childNode.getChildNodes();
                  for (int cI=0; cI< priorityChildren.getLength(); cI++) {
                     Node priorityChildNode = priorityChildren.item(cI);
                     if(priorityChildNode.getNodeName().equals("name")) {
                        priorityName = CXmlDocumentFactory.getNodeTextOrCDataContent(priorityChildNode);
                     }
                  }
               }
               else if (childNode.getNodeName().equals("reporter")) {
                  NodeList reporterChildren = childNode.getChildNodes();
                  for (int cI=0; cI< reporterChildren.getLength(); cI++) {
                     Node reporterChildNode = reporterChildren.item(cI);
                     if(reporterChildNode.getNodeName().equals("name")) {
                        reporterName = CXmlDocumentFactory.getNodeTextOrCDataContent(reporterChildNode);
                     }
                  }
               }
               else if (childNode.getNodeName().equals("handler")) {
                  NodeList handlerChildren = childNode.getChildNodes();
                  for (int cI=0; cI< handlerChildren.getLength(); cI++) {
                     Node handlerChildNode = handlerChildren.item(cI);
                     if(handlerChildNode.getNodeName().equals("name")) {
                        handlerName = CXmlDocumentFactory.getNodeTextOrCDataContent(handlerChildNode);
                     }
                  }
               }
            }

            buffer.append(XML_HEADER + "<form>");
            buffer.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + CTextUtils.escapeAttributeString(_externalIdentifier) + "\" readOnly=\"true\"/>");
            // Every literal "bug_id" in the configured URL pattern is replaced by the issue id, so
            // a pattern ending in "id=bug_id" with id 42 ends in "id=42". A missing id child makes
            // replaceAll throw, which ends in the catch.
            buffer.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Url")+ "\" value=\"" + CTextUtils.escapeAttributeString((AppSettings.bugTrackingConfigBackup.urlPattern[this.currentIndex]).replaceAll("bug_id",id)) + "\" readOnly=\"true\"/>");
            // Without this permission the form holds only the identifier and URL items.
            if (AppSettings.hasPermission(808)) {
               buffer.append("<formItem type=\"string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Reporter")     + "\" value=\"" + CTextUtils.escapeAttributeString(reporterName)   + "\" readOnly=\"true\"/>");
               buffer.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to")  + "\" value=\"" + CTextUtils.escapeAttributeString(handlerName)    + "\" readOnly=\"true\"/>");
               buffer.append("<formItem type=\"string\"   id=\"5\"  name=\"" + AppSettings.localization.getTerm("label.Priority")     + "\" value=\"" + CTextUtils.escapeAttributeString(priorityName)   + "\" readOnly=\"true\"/>");
               buffer.append("<formItem type=\"string\"   id=\"6\"  name=\"" + AppSettings.localization.getTerm("label.Severity")     + "\" value=\"" + CTextUtils.escapeAttributeString(severityName)   + "\" readOnly=\"true\"/>");
               buffer.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status")       + "\" value=\"" + CTextUtils.escapeAttributeString(statusName)     + "\" readOnly=\"true\"/>");
               buffer.append("<formItem type=\"string\"   id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Summary")      + "\" value=\"" + CTextUtils.escapeAttributeString(summary)        + "\" readOnly=\"true\"/>");
               buffer.append("<formItem type=\"html\"     id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description")  + "\" readOnly=\"true\">");
               // The literal text "null" is treated like a missing description and gives an empty
               // CDATA section; other text is converted to pseudo-HTML and escaped for CDATA.
               buffer.append("<![CDATA[" + ( ( (description != null) && (!description.equals("null")) ) ? CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short)11,description)) : "") + "]]>");
               buffer.append("</formItem>");
            }
            buffer.append("</form>");
         }
      }
      catch (Exception e) {
         // A network or parsing error shows a modal dialog; no exception reaches the caller.
         CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[sql query eng ]  ","Error while retrieving bug details...");
         JOptionPane.showMessageDialog(null,"<html><body>An error has been detected while retrieving some bugs from the Mantis server<br/>A network failure has occured</body></html>","Connection Error",JOptionPane.INFORMATION_MESSAGE);
      }
      // A form is closed only when the whole parse succeeded.
      return buffer.toString();
   }


   @Override
   public CDefectDescriptor createDefectDescriptor (HttpSession _httpSession,
                                                    int         _connectorIndex,
                                                    int         _defectId) {
      // Looks for the issue _defectId in the projects the session may access and returns a
      // descriptor holding its id, key, name, weights, the project id and its URL, or null if it
      // is not found.
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","getIssueDetailsFromId_API()");
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[sql query eng ]  ","- Projects actually accessible: " + this.issueGroups);
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[sql query eng ]  ","- Project Issues actually accessible: " + this.projectIssues);

      // Get the defect folders to search for
      Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(_httpSession,_connectorIndex);
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[sql query eng ]  ","[" + JsonApiHelper.sessionId(_httpSession) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
      Vector currentFolderAccessVector = new Vector();
      // A non-empty access vector limits the search to those projects; a null vector searches
      // every loaded project. An empty non-null vector matches neither branch, so nothing is
      // searched and null is returned.
      if ((connectorFolderAccessRights != null) &&
          (connectorFolderAccessRights.size() > 0)) {
         currentFolderAccessVector = new Vector(connectorFolderAccessRights);
      }
      else if ((connectorFolderAccessRights == null) && (this.issueGroups != null)) {
         currentFolderAccessVector = new Vector(this.issueGroups.keySet());
      }
      Hashtable issuesHashtable = null;
      for (int i=0;i<currentFolderAccessVector.size();i++) {
         int currentDefectFolderId = (Integer)currentFolderAccessVector.get(i);
         CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[thread utils  ]  ","[" + JsonApiHelper.sessionId(_httpSession) + "] searching in project " + currentDefectFolderId);
         // For each defect attached to currentFolderId,
         // check if it is the defect having an id = _defectId
         issuesHashtable = (Hashtable)this.projectIssues.get("" + currentDefectFolderId);
         // A project without loaded issues is loaded on demand and read again; if it is still
         // missing it is skipped.
         if (issuesHashtable == null) {
            // Retrieve the associated issues
            loadProjectIssues(_httpSession,currentDefectFolderId);
            issuesHashtable = (Hashtable)this.projectIssues.get("" + currentDefectFolderId);
         }
         if (issuesHashtable != null) {
            Integer[] keys = (Integer[])issuesHashtable.keySet().toArray(new Integer[]{});
            for (int j=0;j<keys.length;j++) {
               ItemRecord ir = (ItemRecord)issuesHashtable.get(keys[j]);
               // The search is linear over the project's issues and stops at the first matching
               // issue number.
               if (ir.recordNumber == _defectId) {
                  CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[sql query eng ]  ","bug details found for " + ir.recordNumber);
                  // The URL replaces the literal text "bug_id" in the pattern with the issue
                  // number, as in loadSession.
                  return new CDefectDescriptor(ir.recordNumber,
                                               ir.recordKey,
                                               ir.recordName,
                                               ir.recordSeverity,
                                               ir.recordPriority,
                                               ir.recordLevel,
                                               currentDefectFolderId,
                                               AppSettings.bugTrackingConfigBackup.urlPattern[this.currentIndex].replace("bug_id","" + ir.recordNumber) );
               }
            }
         }
      }
      // Reached when the id is not in any searched project.
      return null;
   }


   /**
    *   Returns the defect counts grouped by user, status and severity or priority,
    *   as <user>, <status> and <severity>/<priority> XML elements.
    */
   @Override
   public String formatValue (short _type, String _projectName) {

      // Counts issues in a three-level map, key then status then category, and writes the result
      // as nested user, status and severity or priority elements. It has no enclosing root
      // element, and element order follows HashMap iteration. _projectName must not be null
      // because equals is called on it.
      HashMap output = new HashMap();
      Hashtable workingSubgroup = new Hashtable();
      String recordKey    = null;
      String recordStatus = null;
      String recordCat    = null;

      // An empty name merges every loaded project; since loadedIssueIds keeps ids unique across
      // projects during a reload, putAll does not normally overwrite an entry.
      if(_projectName.equals("")) {
         Enumeration projectsEnum = (this.issueGroups == null) ? new Hashtable().keys() : this.issueGroups.keys();
         while (projectsEnum.hasMoreElements()) {
            int currentProjectId = (Integer)projectsEnum.nextElement();
            Hashtable issues = (Hashtable)this.projectIssues.get("" + currentProjectId);
            if(issues!=null) {
               workingSubgroup.putAll(issues);
            }
         }
      }
      else {
         // An unknown name or a project without an issue table leaves the working set empty, so
         // the result is an empty string.
         int pid = findProjectIdByName(_projectName);
         if (	(pid >=0)
                  && (this.projectIssues.get("" + pid)) != null) {
            workingSubgroup = (Hashtable)this.projectIssues.get("" + pid);
         }
      }

      // Loop on the defects the current project to group by recordKey > recordStatus > recordCat
      Enumeration defectsEnum = workingSubgroup.keys();
      while (defectsEnum.hasMoreElements()) {

         ItemRecord ir = (ItemRecord)workingSubgroup.get(((Integer)defectsEnum.nextElement()).intValue());
         // Types 1 and 2 group by recordType, other types by recordOwner; types 1 and 3 use
         // recordCategory as the innermost key, other types use recordDate.
         recordKey    = ((_type == 1) || (_type == 2)) ? ir.recordType : ir.recordOwner;
         recordStatus = ir.recordStatus;
         recordCat = ((_type == 1) || (_type == 3)) ? ir.recordCategory : ir.recordDate;
         // Each branch creates the missing level and starts the count at 1. For example, two
         // issues with the same key, status and category produce one entry with a count of 2.
         if(output.get(recordKey) == null) {
            output.put(recordKey,new HashMap());
            ((HashMap)output.get(recordKey)).put(recordStatus,new HashMap());
            ((HashMap)((HashMap)output.get(recordKey)).get(recordStatus)).put(recordCat,1);
         }
         else if( ((HashMap)output.get(recordKey)).get(recordStatus) == null ) {
            ((HashMap)output.get(recordKey)).put(recordStatus,new HashMap());
            ((HashMap)((HashMap)output.get(recordKey)).get(recordStatus)).put(recordCat,1);
         }
         else if( ((HashMap)((HashMap)output.get(recordKey)).get(recordStatus)).get(recordCat)==null ) {
            ((HashMap)((HashMap)output.get(recordKey)).get(recordStatus)).put(recordCat,1);
         }
         else {
            // Only an existing key, status and category triple reaches this branch, where its
            // count is incremented.
            int count = ((Integer)((HashMap)((HashMap)output.get(recordKey)).get(recordStatus)).get(recordCat)).intValue() + 1;
            ((HashMap)((HashMap)output.get(recordKey)).get(recordStatus)).put(recordCat,count);
         }

      }

      // The tag constants build the element openings; the innermost element is named severity for
      // types 1 and 3 and priority otherwise.
      StringBuffer result = new StringBuffer();
      final String XML_START_KEY_TAG = "\t<user name=";
      final String XML_START_PRIORITY_ITEM_TAG = "\">\n";
      final String XML_START_STATUS_ITEM_TAG = "\t\t<status name=\"";
      final String XML_START_CATEGORY_ITEM_TAG = "\t\t\t<priority name=\"";
      final String XML_START_SEVERITY_ITEM_TAG = "\t\t\t<severity name=\"";

      Iterator keys = output.entrySet().iterator();
      HashMap buffer2;

      while (keys.hasNext()) {
         Map.Entry keyEntry = (Map.Entry)keys.next();
         recordKey = (String)keyEntry.getKey();
         buffer2 = (HashMap)keyEntry.getValue();
         // Key names are escaped for attribute use; a null key, possible if the record field is
         // null, would be passed as is to the escape call.
         result.append(XML_START_KEY_TAG + "\"" + CTextUtils.escapeAttributeString(recordKey) + XML_START_PRIORITY_ITEM_TAG);
         Iterator priorityKeys = buffer2.entrySet().iterator();
         while (priorityKeys.hasNext()) {
            Map.Entry statusEntry = (Map.Entry)priorityKeys.next();
            recordStatus = (String)statusEntry.getKey();
            HashMap statusBuffer = (HashMap)statusEntry.getValue();
            result.append(XML_START_STATUS_ITEM_TAG + CTextUtils.escapeAttributeString(recordStatus) + "\">\n");
            Iterator statusIt = statusBuffer.keySet().iterator();
            while (statusIt.hasNext()) {
               String category = (String)statusIt.next();
               Integer count = (Integer)statusBuffer.get(category);
               // Must use the same type test as the grouping above so that the element name
               // matches the field that was counted.
               if( ((_type == 1) || (_type == 3)) ) {
                  result.append(XML_START_SEVERITY_ITEM_TAG + CTextUtils.escapeAttributeString(category) + "\" nb=\"" + count + "\"/>\n");
               }
               else {
                  result.append(XML_START_CATEGORY_ITEM_TAG + CTextUtils.escapeAttributeString(category) + "\" nb=\"" + count + "\"/>\n");
               }
            }
            result.append("\t\t</status>\n");
         }
         result.append("\t</user>\n");
      }

      // The output is a fragment of elements, one per key, without an XML header.
      return result.toString();
   }


   /**
    * Reset the bug data
    */
   @Override
   public void reset () {
      // Full reload of all projects with closed issues shown.
      reloadIssues();
   }

   /**
    * Reload bug data for the project having the given name
    */
   @Override
   public void removeIssues (String projectId) {
      // The argument is used as a project name, not an id: applyFilter looks it up by name.
      applyFilter(projectId);
   }


   /**
    * Replaces both containers instead of clearing them; reloadIssues calls this before fetching
    * projects.
    */
   public synchronized void resetState() {
      this.loadedIssueIds = new Vector();
      this.subprojectParents = new Hashtable();
   }


   @Override
   public Vector getUsers() {
      // Returns a fixed list of five Mantis status names; the initial capacity of 4 only sizes the
      // Vector, and it grows as needed.
      Vector toReturn = new Vector(4);
      toReturn.add("new");
      toReturn.add("confirmed");
      toReturn.add("assigned");
      toReturn.add("feedback");
      toReturn.add("acknowledged");
      return toReturn;
   }


   @Override
   public Vector getStatuses() {
      // Fixed list of two status names.
      Vector toReturn = new Vector(4);
      toReturn.add("resolved");
      toReturn.add("closed");
      return toReturn;
   }


   @Override
   public Vector getPriorities() {
      // Fixed list of eight Mantis severity names, the same names that getSeverityWeight ranks.
      Vector toReturn = new Vector(3);
      toReturn.add("block");
      toReturn.add("crash");
      toReturn.add("major");
      toReturn.add("minor");
      toReturn.add("tweak");
      toReturn.add("text");
      toReturn.add("trivial");
      toReturn.add("feature");
      return toReturn;
   }


   @Override
   public Vector getSeverities() {
      // Fixed list of six Mantis priority names, the same names that getPriorityWeight ranks.
      Vector toReturn = new Vector(1);
      toReturn.add("immediate");
      toReturn.add("urgent");
      toReturn.add("high");
      toReturn.add("normal");
      toReturn.add("low");
      toReturn.add("none");
      return toReturn;
   }


   @Override
   public short getStatusWeight (String _statusName) {
      short toReturn;
      // Lower weight means an earlier status: new is 10, the four working statuses are 20,
      // resolved is 40 and closed is 50. Matching ignores case.
      if (_statusName.equalsIgnoreCase("new")) {
         toReturn = 10;
      }
      else if ( _statusName.equalsIgnoreCase("feedback") ||
                _statusName.equalsIgnoreCase("acknowledged") ||
                _statusName.equalsIgnoreCase("confirmed") ||
                _statusName.equalsIgnoreCase("assigned")) {
         toReturn = 20;
      }
      else if ( _statusName.equalsIgnoreCase("resolved") ) {
         toReturn = 40;
      }
      else if ( _statusName.equalsIgnoreCase("closed") ) {
         toReturn = 50;
      }
      else {
         // Any other name, including the "Unknown" default from fetchIssues and "fermé", gets 20.
         toReturn = 20;
      }
      return toReturn;
   }


   @Override
   public short getSeverityWeight (String _severityName) {
      short toReturn;
      // block and crash are 10, major 20, minor 30, and tweak, text and trivial 40. Matching
      // ignores case.
      if (_severityName.equalsIgnoreCase("block") ||
          _severityName.equalsIgnoreCase("crash")) {
         toReturn = 10;
      }
      else if (_severityName.equalsIgnoreCase("major")) {
         toReturn = 20;
      }
      else if (_severityName.equalsIgnoreCase("minor")) {
         toReturn = 30;
      }
      else if ( _severityName.equalsIgnoreCase("tweak") ||
                _severityName.equalsIgnoreCase("text") ||
                _severityName.equalsIgnoreCase("trivial")) {
         toReturn = 40;
      }
      else {
         // Other names, such as "feature" or the "Unknown" default, get 50.
         toReturn = 50;
      }
      return toReturn;
   }


   @Override
   public short getPriorityWeight (String _priorityName) {
      short toReturn;
      // immediate, urgent and high are 10 and normal is 20. Matching ignores case.
      if (_priorityName.equalsIgnoreCase("immediate") ||
          _priorityName.equalsIgnoreCase("urgent") ||
          _priorityName.equalsIgnoreCase("high")) {
         toReturn = 10;
      }
      else if (_priorityName.equalsIgnoreCase("normal")) {
         toReturn = 20;
      }
      else {
         // low, none, "Unknown" and any other name get 30.
         toReturn = 30;
      }
      return toReturn;
   }


   // - Private methods -----------------------------------------------------------------------------------------------

   private int findProjectIdByName(String _projectName) {
      // (1) Search in the tree for the defect folder having label equals to _projectName
      int currentProjectId;
      // Returns the id of the first project whose label equals the name exactly, in Hashtable
      // enumeration order, so with duplicate labels the result is whichever one is enumerated
      // first. Null issueGroups is treated as an empty table.
      Enumeration projectsEnum = (this.issueGroups == null) ? new Hashtable().keys() : this.issueGroups.keys();
      while (projectsEnum.hasMoreElements()) {
         currentProjectId = (Integer)projectsEnum.nextElement();
         if (((LabeledItem)this.issueGroups.get(currentProjectId)).label.equals(_projectName)) {
            return currentProjectId;
         }
      }
      // -1 means not found; callers check for a value of 0 or more before using the id.
      return -1;
   }
}
