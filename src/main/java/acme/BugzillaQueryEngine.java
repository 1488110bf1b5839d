/*
 * Loads Bugzilla products and their open bugs from a SQL database and caches them in two tables.
 * issueGroups maps an Integer product id to a LabeledItem, and projectIssues maps the same id as a
 * String to a Hashtable of ItemRecord keyed by bug id. clearSession rebuilds both tables.
 * queryProjects runs a product query through runQuery and runXmlQuery, which render rows as XML
 * text, and then parses that text back with XPath. getIssuesFor then fills each product's table
 * through loadDefectTree. populateTree, appendXml and createDefectDescriptor turn the cached data
 * into tree nodes, a JSON tree and defect descriptors; formatValue and loadSession go straight to
 * the database for count reports and defect forms. Each query borrows a connection from the
 * factory at currentIndex, frees it afterwards, and reports SQL failures through tracing and a
 * restart prompt instead of throwing them.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * currentIndex, ready, issueGroups and projectIssues are assigned here without being declared, so
 * they are instance fields inherited from AbstractQueryEngine; currentIndex picks this engine's
 * slot in every per-tracker array of AppSettings.
 */
public class BugzillaQueryEngine extends AbstractQueryEngine implements ImportTask, NumericValues {

    /**
     * Product names that queryProjects keeps; an empty vector keeps every product. It is read once
     * from the configuration when the engine is built, so later changes to filterProjects are not
     * seen by this instance.
     */
    private final Vector projectFilter;

    /**
     * Loads no data; the caches stay as the superclass left them until reloadIssues or
     * clearSession runs. currentIndex must be a valid index into filterProjects,
     * connectionFactories and urlPattern, since each of them is indexed by it later.
     */
    public BugzillaQueryEngine(final int currentIndex) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the Bugzilla engine...");
        this.currentIndex = currentIndex;

        // get filter
        projectFilter = CConversionUtils.delimitedStringToStringVector(
                AppSettings.bugTrackingConfigBackup.filterProjects[currentIndex], ";");
    }

    /**
     * Rebuilds the desktop tree from a fresh reload: one folder node per product with one child
     * per open bug, each registered through TreeNotifier.addNode. defectsFromTrn maps a bug id to
     * a CIdArrayDescriptor whose idArray becomes the node's linked-id list and count.
     */
    @Override
    public void populateTree(final FilterableTreeNode treeParent, boolean displayByProject,
                             final HashMap defectsFromTrn) {
        DatabaseSetup.setStudioVisible(true);
        // init report index
        AppContext.defectNodeIndex = new Hashtable();
        AppContext.defectSearchIndex = new Hashtable();
        // reload data
        reloadIssues();
        // fill tree with new data
        for (final Map.Entry entry : (Set<Map.Entry>) CUtils.sortMapByValue(issueGroups).entrySet()) {
            // The key is the Integer built in queryProjects, while projectIssues is keyed by the
            // same number as a String, hence the project_id + "" lookups.
            int project_id = (Integer) entry.getKey();
            LabeledItem labeledItem = (LabeledItem) entry.getValue();
            // create the tree branch
            DefectTreeNode folderNode = new DefectTreeNode((short) 3, project_id, labeledItem.label);
            FilterableTreeNode category = new FilterableTreeNode(folderNode);
            treeParent.add(category);
            ServiceLocator.getTreeManager();
            // add in index
            TreeNotifier.addNode((short) 9, category);
            // get issues for each project
            Hashtable issues = (Hashtable) projectIssues.get(project_id + "");
            // generate indexed array
            Integer[] s = (Integer[]) issues.keySet().toArray(new Integer[0]);
            // sort the results
            Arrays.sort(s);
            // populate the tree (anti-chronological order)
            for (int i = s.length - 1; i >= 0; i--) {
                // Keys were sorted ascending and the loop runs from the end, so bugs are added
                // newest id first; ids 3, 7 and 12 are added as 12, 7, 3.
                ItemRecord rec = (ItemRecord) issues.get(s[i]);
                // A bug with no entry in defectsFromTrn gets a link count of 0 and a new empty
                // list, so the node never holds a null list.
                CIdArrayDescriptor idDescriptor = (CIdArrayDescriptor) defectsFromTrn.get(rec.recordNumber);

                DefectTreeNode node = new DefectTreeNode(
                        (short) 10,
                        rec.recordNumber,
                        rec.recordName,
                        rec.recordSeverity,
                        rec.recordPriority,
                        rec.recordLevel,
                        0,
                        idDescriptor == null ? 0 : idDescriptor.idArray.size(),
                        idDescriptor == null ? new ArrayList() : idDescriptor.idArray,
                        rec.recordKey,
                        rec.recordStatus,
                        rec.recordCategory,
                        rec.recordDate);
                // The DefectTreeNode becomes the user object of its FilterableTreeNode, and that
                // wrapper is what joins the tree and the index.
                FilterableTreeNode treeNode = new FilterableTreeNode(node);
                // append the node to the parent
                category.add(treeNode);
                ServiceLocator.getTreeManager();
                // add the node to the index
                TreeNotifier.addNode((short) 9, treeNode);
            }
        }

        DatabaseSetup.setStudioVisible(false);
    }

    /**
     * Appends one JSON folder object per accessible product, separated by commas, to sb. It writes
     * no outer brackets, so the caller must supply them. Every call reloads products and issues
     * from the database through clearSession before writing.
     */
    @Override
    public void appendXml(final HttpSession session, int connectorAgentId, short folderCapaId, String folderCapaName, StringBuffer sb,
                          final HashMap defectsFromTrn) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting defect tree (API)...");

        // Marks the engine as having answered a tree request.
        ready = true;

        // A null vector means the session is not restricted and every product is written.
        // Otherwise only products whose id is in the vector are written; contains compares with an
        // autoboxed Integer, so the vector must hold Integer ids to match.
        Vector userConnectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session,
                connectorAgentId);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
                "[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + userConnectorFolderAccessRights);

        // refresh projects and issues, and keep a consistent view of both caches
        final Map groups;
        // Both references are taken inside the same lock as the reload, so the loop below walks a
        // product table and an issue table from the same clearSession run, even if another thread
        // reloads meanwhile.
        final Map issuesByProject;
        synchronized (this) {
            clearSession(session);
            groups = issueGroups;
            issuesByProject = projectIssues;
        }

        // A comma is written before every folder except the first one actually written, so skipped
        // products leave no empty slots.
        boolean isNotFirst = false;
        // build the JSON tree
        for (final Map.Entry entry : (Set<Map.Entry>) CUtils.sortMapByValue(groups).entrySet()) {
            int project_id = (Integer) entry.getKey();
            LabeledItem labeledItem = (LabeledItem) entry.getValue();
            if ((userConnectorFolderAccessRights != null) && !userConnectorFolderAccessRights.contains(project_id)) {
                continue;
            }
            // write entry separator
            if (isNotFirst)
                sb.append(",");
            else
                isNotFirst = true;

            // Opens the folder object and its childs array, which stays open until the closing
            // brackets are written after the loop. The label is HTML-escaped first and then
            // JSON-escaped, so a product name a<b is sent as a&lt;b.
            sb.append(
                    "{"
                            + "\"type\":\"fl\"," +
                            "\"cId\":")
                    .append(folderCapaId).append(",")
                    .append("\"cIndex\":").append(connectorAgentId).append(",")
                    .append("\"id\":").append(project_id).append(",")
                    .append("\"name\":\"").append(CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(labeledItem.label))).append("\",")
                    .append("\"childs\":[");

            // Same String-keyed lookup as in populateTree; the product id must have a table in
            // issuesByProject, which clearSession creates for each product it loads.
            Hashtable issues = (Hashtable) issuesByProject.get(project_id + "");

            // generate indexed array
            Integer[] s = (Integer[]) issues.keySet().toArray(new Integer[0]);
            // sort the results
            Arrays.sort(s);
            // populate the tree (anti-chronological order)
            for (int i = s.length - 1; i >= 0; i--) {
                // Descending id order as in populateTree, so JSON children are newest first.
                ItemRecord rec = (ItemRecord) issues.get(s[i]);
                CIdArrayDescriptor idDescriptor = (CIdArrayDescriptor) defectsFromTrn.get(rec.recordNumber);

                // List.toString writes elements as [4, 9], which is a valid JSON array when the
                // list holds numbers; with no descriptor the literal [] is used.
                String trnIds = idDescriptor == null ? "[]" : idDescriptor.idArray.toString();

                // The JSON names are filled from ItemRecord fields as written here: status,
                // severity and priority take recordSeverity, recordPriority and recordLevel, and
                // the matching Str names take recordStatus, recordCategory and recordDate. Clients
                // read these names, so any change must keep both sides paired.
                sb.append(
                        "{"
                                + "\"type\":\"d\"," +
                                "\"cId\":") // d for defect
                        .append(folderCapaId).append(",")
                        .append("\"cIndex\":").append(connectorAgentId).append(",")
                        .append("\"id\":").append(rec.recordNumber).append(",") // it is also the defect_id
                        .append("\"key\":\"").append(CTextUtils.escapeJsonValue(rec.recordKey)).append("\",")
                        .append("\"name\":\"").append(CTextUtils.escapeJsonValue(
                                ErrorHandler2.escapeHtml(rec.recordName))).append("\",")
                        .append("\"status\":\"").append(rec.recordSeverity).append("\",")
                        .append("\"statusStr\":\"").append(CTextUtils.escapeJsonValue(rec.recordStatus)).append("\",")
                        .append("\"severity\":\"").append(rec.recordPriority).append("\",")
                        .append("\"severityStr\":\"").append(CTextUtils.escapeJsonValue(rec.recordCategory)).append("\",")
                        .append("\"priority\":\"").append(rec.recordLevel).append("\",")
                        .append("\"priorityStr\":\"").append(CTextUtils.escapeJsonValue(rec.recordDate)).append("\",")
                        .append("\"nbD\":1,")
                        .append("\"T\":").append(trnIds)
                        .append("}");
                // A comma follows every defect except the one written when i is 0, which is the
                // last.
                if (i > 0)
                    sb.append(",");
            }
            // The last defect never ends with a comma and an empty product leaves the opening
            // bracket last, so for example a product with no open bugs is written with an empty
            // childs array.
            if (sb.charAt(sb.length() - 1) == ',')
                sb.deleteCharAt(sb.length() - 1);
            // Closes both the childs array and the folder object opened above.
            sb.append("]}");
        }
    }

    // get all projects
    private synchronized Hashtable getAccessibleProjects() {
        // queryProjects never reads its session argument, so passing null returns the same
        // filtered table as any session would.
        return queryProjects((HttpSession) null);
    }

    /**
     * Runs the product query as function 30, which writes one project element per row inside a
     * list element, and then reads that XML back through XPath. Only names in projectFilter are
     * kept, or every name when the filter is empty. The result maps the Integer product id to a
     * LabeledItem.
     */
    private synchronized Hashtable queryProjects(final HttpSession session) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting all projects...");

        // Filled fresh on each call; it is never shared with the cached issueGroups until
        // clearSession assigns it.
        Hashtable projects = new Hashtable();

        // execute the query, and get the result as XML
        String result = runQuery(
                (short) 30,
                "SELECT id, name FROM products ORDER BY name",
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>",
                "</list>");

        // convert the results to an XML document
        org.w3c.dom.Document d = CXmlDocumentFactory.createXMLDoc(result);

        // get all elements responding to the XPath request
        NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(d.getFirstChild(), "//project");

        // for each project
        for (int i = 0; i < nl.getLength(); i++) {
            // isolate the attributes to extract
            NamedNodeMap atr = nl.item(i).getAttributes();
            // Function 30 always writes both id and name attributes, so these lookups find a node
            // for every project element it produced.
            String s1 = atr.getNamedItem("id").getNodeValue();
            // The name has already passed through replaceForbiddenCharacters inside function 30,
            // so the filter is matched against that replaced form, not the raw database name.
            String s2 = atr.getNamedItem("name").getNodeValue();

            // check the filter
            if (projectFilter.contains(s2) || projectFilter.isEmpty()) {
                // append the entry to the global collection
                projects.put(Integer.parseInt(s1), new LabeledItem(s1, CTextUtils.replaceForbiddenCharacters(s2)));
            }
        }

        // When the query fails, runXmlQuery still returns the header and footer, the XPath finds
        // no project element, and an empty table is returned.
        return projects;
    }

    // generate the complete project list
    @Override
    public String getTitle() {
        // Returns a fresh XML list of the filtered products, one project element per entry with
        // the id and the escaped LabeledItem text. Hashtable enumeration fixes no order, so the
        // entries are unordered.
        StringBuffer sb = new StringBuffer();

        // get the projects
        Hashtable projects = getAccessibleProjects();

        // complete the XML response
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");
        { // extract the label and value
            // Iterates the keys of the freshly queried table, not the cached issueGroups, so this
            // method does not change the cache.
            Enumeration k = projects.keys();
            while (k.hasMoreElements()) {
                int key = (Integer) k.nextElement();
                // The name attribute comes from LabeledItem.toString rather than its label field,
                // and is escaped for an XML attribute below.
                String label = ((LabeledItem) projects.get(key)).toString();
                sb.append("<project id=\"").append(key).append("\"").append(" name=\"")
                        .append(CTextUtils.escapeAttributeString(label)).append("\"/>");
            }
        }
        sb.append("</list>");

        return sb.toString();
    }

    // get defect details
    @Override
    public String resolveKey(final String externalId) {
        // Delegates with a null session, which loadSession does not read.
        return loadSession((HttpSession) null, externalId);
    }

    /**
     * Builds the defect form XML for one bug through function 2. All non-digits are removed from
     * externalId before it goes into the SQL, so BUG-0042 queries bug_id=0042. The join with
     * longdescs gives one row per comment text, and function 2 reads only the first row returned.
     */
    @Override
    public String loadSession(final HttpSession session,
                              final String externalId) {
        // execute the query, and get the result as XML
        String _ret = runQuery(
                (short) 2,
                "SELECT bugs.bug_id, reporter, assigned_to, priority, bug_severity, bug_status, version, short_desc, thetext " +
                        "FROM bugs, longdescs WHERE bugs.bug_id=longdescs.bug_id AND bugs.bug_id=#external_id#".replaceFirst(
                        "#external_id#",
                        externalId.replaceAll("[^0-9]", "")),
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>",
                "</form>");

        // complete the XML response
        return _ret;
    }

    // get issues for given project
    @Override
    public synchronized Hashtable getIssuesFor(final String project_id) {
        // Delegates with a null session. Both methods lock the same engine, and the lock is
        // reentrant, so this nested call does not block.
        return loadIssues((HttpSession) null, project_id);
    }

    /**
     * Fills a new table with the bugs of one product whose status is neither VERIFIED nor CLOSED,
     * joining profiles for the reporter login and longdescs for the text. Only the digits of
     * project_id reach the SQL, and the original string is stored as each record's project name.
     * Because longdescs yields one row per comment, each later row of the same bug replaces the
     * earlier one under its id key. The query orders only by bug_id, so which text row is kept is
     * not fixed.
     */
    @Override
    public synchronized Hashtable loadIssues(final HttpSession session,
                                             final String project_id) {
        // build the collection
        Hashtable col = new Hashtable();
        // fill collection with the filtered issues
        loadDefectTree((short) 1,
                ("SELECT bugs.bug_id, short_desc, bug_status, bug_severity, priority, thetext, login_name " +
                        "FROM bugs, profiles, longdescs WHERE bug_status!='VERIFIED' AND bug_status!='CLOSED' AND " +
                        "bugs.reporter = profiles.userid AND bugs.bug_id=longdescs.bug_id AND product_id=#product_id# " +
                        "ORDER BY bug_id DESC").replaceFirst(
                        "#product_id#",
                        project_id.replaceAll("[^0-9]", "")),
                col,
                project_id);

        // Empty when the query fails or the product has no open bugs, never null.
        return col;
    }

    // refresh the issues of one project
    @Override
    public void applyFilter(final String filerName) {
        // Refreshes one product's issue table in place, finding the product by its cached label.
        // This method is not synchronized itself; only the getIssuesFor call inside it takes the
        // engine lock.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all Bugzilla issues in container " + filerName + "...");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
        // resolve the proper key
        int key = findProjectId(filerName);
        // findProjectId returns -1 for a name not in issueGroups, and then nothing is queried or
        // changed.
        if (key >= 0) {
            // get issues from DB
            Hashtable issues = getIssuesFor(
                    key + ""
            );
            // append issues to main collection
            projectIssues.put(key + "", issues);
        }
    }

    // re-initialize cache
    @Override
    public void reloadIssues() {
        // Rebuilds both caches; the null session is not used by queryProjects.
        clearSession((HttpSession) null);
    }

    /**
     * Reloads every filtered product and its open bugs into new tables and assigns them to
     * issueGroups and projectIssues only at the end. A reader taking the references under this
     * lock therefore never sees a half-built pair. If the product query fails, both caches become
     * empty tables.
     */
    @Override
    public synchronized void clearSession(final HttpSession session) {
        //reset the structures

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all Bugzilla issues...");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

        // load projects
        Hashtable groups = queryProjects(session);

        // prepare container
        Hashtable issuesByProject = new Hashtable();

        // for each project
        Enumeration k = groups.keys();
        // One issue query runs per product, so the cost of a reload grows with the number of
        // products that pass the filter.
        while (k.hasMoreElements()) {
            // get the key
            int key = (Integer) k.nextElement();
            // get issues from DB
            Hashtable issues = getIssuesFor(
                    key + ""
            );
            // append issues to main collection
            issuesByProject.put(key + "", issues);
        }
        // issueGroups is assigned before projectIssues, and both writes happen under the engine
        // lock that appendXml also takes.
        issueGroups = groups;
        projectIssues = issuesByProject;
    }

    /**
     * Returns the id as decimal text, so 42 gives "42".
     */
    @Override
    public String describeIssue(final int defect_id) {
        return "" + defect_id;
    }

    // get issue details by id
    @Override
    public CDefectDescriptor createDefectDescriptor(final HttpSession session,
                                                    final int connectorAgentId,
                                                    final int defectId) {
        // Looks the bug up only in the cached tables and runs no reload, except when a product's
        // issue table is missing, where it calls loadProjectIssues for that product and looks
        // again. The first matching record is returned as a descriptor carrying its product id;
        // null is returned when no accessible product holds the bug.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: " + issueGroups);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: " + projectIssues);

        // Same rights rule as in appendXml: null means unrestricted; otherwise the vector's
        // entries are cast to Integer and searched one by one.
        Vector userConnectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session,
                connectorAgentId);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ",
                "[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + userConnectorFolderAccessRights);

        // Starts empty, which leads straight to the null return when the rights vector exists but
        // is empty.
        Vector userProjectFullList = new Vector();

        // full list of user's projects
        if (userConnectorFolderAccessRights != null) {
            // With empty rights the search list stays empty, so null is returned without
            // looking at any project.
            if (userConnectorFolderAccessRights.size() > 0)
                userProjectFullList = new Vector(userConnectorFolderAccessRights);
        } else {
            // null rights means no restriction, so every project is searched
            userProjectFullList = new Vector(issueGroups.keySet());
        }

        // for each accessible project
        for (int i = 0; i < userProjectFullList.size(); i++) {
            // get the project id
            int key = (Integer) userProjectFullList.get(i);
            // Each product searched is traced with the session id, which shows the search order
            // when a lookup fails.
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ",
                    "[" + JsonApiHelper.sessionId(session) + "] searching in project " + key);

            // get the project issues
            Hashtable issues = (Hashtable) projectIssues.get(key + "");

            // A product in the rights list but absent from projectIssues gets one load attempt; if
            // the table is still missing afterwards the product is skipped.
            if (issues == null) {
                loadProjectIssues(session, key);
                issues = (Hashtable) projectIssues.get(key + "");
            }

            // Guards against the table still being absent after the load attempt.
            if (issues != null) {
                // for each issues
                Integer s[] = (Integer[]) issues.keySet().toArray(new Integer[0]);
                // The scan compares recordNumber with defectId for each record in key-set order,
                // and returns on the first match.
                for (int j = 0; j < s.length; j++) {
                    // convert
                    ItemRecord rec = (ItemRecord) issues.get(s[j]);
                    // check if this is the required node
                    if (rec.recordNumber == defectId) {
                        // success
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
                                "bug details found for " + rec.recordNumber);
                        // The descriptor takes the product id in which the bug was found and an
                        // empty string as its last argument.
                        return new CDefectDescriptor(rec.recordNumber,
                                rec.recordKey,
                                rec.recordName,
                                rec.recordSeverity,
                                rec.recordPriority,
                                rec.recordLevel,
                                key,
                                ""
                        );
                    }
                }
            }
        }
        // fail
        return null;
    }

    // report
    @Override
    public String formatValue(final short measureId,
                              final String projectFilter) {
        // set the queries
        String condition_project, query;

        // set the project filter condition
        if ((projectFilter != null) && (projectFilter.length() > 0))
            condition_project = "AND products.name='" + CTextUtils.escapeStringforRegex(CTextUtils.escapeStringForDatabase(projectFilter)) + "'";
        else
            condition_project = "";

        // execute the query in regard with the defined filter
        try {

            // Only measure ids 1 to 4 produce a query; any other id leaves the switch and returns
            // an empty string. The projectFilter parameter shadows the field, so the configured
            // filter does not apply here. The name is escaped for the database and then for regex
            // because the condition is inserted with replaceAll, whose replacement text treats $
            // and backslash specially.
            switch (measureId) {
                // Severity counts grouped by assignee login and status; the SQL ends as a GROUP BY
                // on profiles.login_name, bugs.bug_status and bug_severity, joined on
                // bugs.assigned_to.
                case 1:
                    // save the question
                    query = "SELECT profiles.login_name, bugs.bug_status, #type#, COUNT(#type#) " +
                            "FROM bugs, profiles, products " +
                            "WHERE bugs.#user_type#=profiles.userid " +
                            "AND product_id=products.id #condition_project# " +
                            "GROUP BY profiles.login_name, bugs.bug_status, #type#";

                    // With an empty project name the placeholder is simply removed, and the counts
                    // cover all products.
                    query = query.replaceAll("#condition_project#", condition_project);
                    query = query.replaceAll("#type#", "bug_severity");
                    query = query.replaceAll("#user_type#", "assigned_to");
                    // Function 5 with no header or footer; the last argument picks severity
                    // elements in the output.
                    return runXmlQuery((short) 5, query, "", "", "severity");

                // Priority counts grouped by assignee login and status.
                case 2:
                    // save the question
                    query = "SELECT profiles.login_name, bugs.bug_status, #type#, COUNT(#type#) " +
                            "FROM bugs, profiles, products " +
                            "WHERE bugs.#user_type#=profiles.userid " +
                            "AND product_id=products.id #condition_project# " +
                            "GROUP BY profiles.login_name, bugs.bug_status, #type#";

                    query = query.replaceAll("#condition_project#", condition_project);
                    query = query.replaceAll("#type#", "priority");
                    query = query.replaceAll("#user_type#", "assigned_to");
                    // The last argument selects priority elements in the XML output.
                    return runXmlQuery((short) 5, query, "", "", "priority");

                // Severity counts grouped by reporter login and status.
                case 3:
                    // save the question
                    query = "SELECT profiles.login_name, bugs.bug_status, #type#, COUNT(#type#) " +
                            "FROM bugs, profiles, products " +
                            "WHERE bugs.#user_type#=profiles.userid " +
                            "AND product_id=products.id #condition_project# " +
                            "GROUP BY profiles.login_name, bugs.bug_status, #type#";

                    query = query.replaceAll("#condition_project#", condition_project);
                    query = query.replaceAll("#type#", "bug_severity");
                    query = query.replaceAll("#user_type#", "reporter");
                    return runXmlQuery((short) 5, query, "", "", "severity");

                // Priority counts grouped by reporter login and status.
                case 4:
                    // save the question
                    query = "SELECT profiles.login_name, bugs.bug_status, #type#, COUNT(#type#) " +
                            "FROM bugs, profiles, products " +
                            "WHERE bugs.#user_type#=profiles.userid " +
                            "AND product_id=products.id #condition_project# " +
                            "GROUP BY profiles.login_name, bugs.bug_status, #type#";

                    query = query.replaceAll("#condition_project#", condition_project);
                    query = query.replaceAll("#type#", "priority");
                    query = query.replaceAll("#user_type#", "reporter");
                    return runXmlQuery((short) 5, query, "", "", "priority");
            }
        } catch (Exception e) {
            // runXmlQuery handles its own SQL errors, so anything caught here comes from building
            // the query; it is printed and an empty string is returned.
            e.printStackTrace();
        }

        // Reached for unknown measure ids and after a caught exception.
        return "";
    }

    // reset the data source
    @Override
    public void reset() {
        // Same full reload as reloadIssues.
        reloadIssues();
    }

    // refresh the issues of the given project
    @Override
    public void removeIssues(final String projectName) {
        // Re-queries the named product's open bugs and replaces its table; nothing is taken out of
        // the cache.
        applyFilter(projectName);
    }

    // statuses of open issues in this tracker
    @Override
    public Vector getUsers() {
        // Returns UNCONFIRMED, NEW, ASSIGNED and REOPENED, which getStatusWeight grades 10 or 20,
        // plus VERIFIED, which it grades 50. The Vector grows past its initial capacity of 4 as
        // needed.
        Vector users = new Vector(4);

        users.add("UNCONFIRMED");
        users.add("NEW");
        users.add("ASSIGNED");
        users.add("REOPENED");
        users.add("VERIFIED");

        return users;
    }

    // statuses of closed issues in this tracker
    @Override
    public Vector getStatuses() {
        // RESOLVED and CLOSED, graded 40 and 50 by getStatusWeight.
        Vector users = new Vector(4);

        users.add("RESOLVED");
        users.add("CLOSED");

        return users;
    }

    // all possible severities of this tracker
    @Override
    public Vector getPriorities() {
        // These seven are the strings getSeverityWeight grades: blocker and critical 10, major 20,
        // normal and minor 30, trivial 40, and enhancement falls through to 50.
        Vector users = new Vector(4);

        users.add("blocker");
        users.add("critical");
        users.add("major");
        users.add("normal");
        users.add("minor");
        users.add("trivial");
        users.add("enhancement");

        return users;
    }

    // all possible priorities of this tracker
    @Override
    public Vector getSeverities() {
        // P1 to P5 as graded by getPriorityWeight: P1 and P2 give 10, P3 and P4 give 20, and P5
        // falls through to 30.
        Vector users = new Vector(3);

        users.add("P1");
        users.add("P2");
        users.add("P3");
        users.add("P4");
        users.add("P5");

        return users;
    }

    // get user descriptor (name)
    private String getUserLoginName(final String id) {
        // Function 32 returns the login_name of the first row, or the empty string when no user
        // matches or the query fails. The id is inserted into the SQL as given; function 2 calls
        // this with the reporter and assigned_to columns, and each call opens its own connection.
        return runQuery((short) 32,
                "SELECT login_name, realname FROM profiles WHERE userid=#id#".replaceFirst("#id#", id),
                "", "");
    }

    // get collection loaded
    @Override
    public Hashtable getProjectIssues() {
        // Returns the cached product table, not the per-product issue tables.
        return issueGroups;
    }

    /**
     * Passes an empty element selector, so if function 5 were run through here it would write
     * priority elements, because only the exact text severity selects the other branch.
     */
    public String runQuery(short functionId, String sql, String param2, String param3) {
        return runXmlQuery(functionId, sql, param2, param3, "");
    }

    // run the query selected by functionId and format its results
    public String runXmlQuery(short functionId, String sql, String param2, String param3, String param4) {
        // Paired with the false call at the end; a nested query such as getUserLoginName inside
        // function 2 makes that inner pair run while the outer query is still working.
        DatabaseSetup.setStudioVisible(true);
        // init the outputs
        StringBuffer wr = new StringBuffer();
        // prepare the connection
        Connection dbconnection = null;
        // prepare the statement
        Statement dbstatement = null;
        // prepare the results
        ResultSet dbresultset = null;

        // get the headers
        wr.append(param2);

        try {
            // The connection comes from this tracker's factory and is handed back through
            // freeConnection after the try block.
            dbconnection = AppSettings.connectionFactories[currentIndex].getConnection();
            dbstatement = dbconnection.createStatement();

            // get the answers back
            switch (functionId) {
                // get severity
                case 5:
                    // Expects rows with the same user and status next to each other, as the GROUP
                    // BY results here come back, and nests them as user, then status, then count
                    // elements. For example, rows (ann, NEW, major, 2), (ann, NEW, minor, 1),
                    // (ann, ASSIGNED, major, 3) and (bob, NEW, normal, 4) give user ann holding
                    // status NEW with two counts and status ASSIGNED with one, followed by user
                    // bob with status NEW and one count.
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
                            "executing query FUNCTION_GETDEFECTFOLDER...");
                    // execute the previous query
                    dbresultset = dbstatement.executeQuery(sql);
                    // get the information required
                    String severities;
                    int count;
                    // Holds the element selector from param4, not a user; severity, in any letter
                    // case, writes severity elements and anything else writes priority elements.
                    final String lastUser = param4;
                    String lastUserName = null;
                    String lastStatus = null;
                    String status;
                    String user;
                    boolean firstItem = true;
                    boolean different_user;
                    boolean different_status;
                    while (dbresultset.next()) {
                        // retrieve the current data
                        user = dbresultset.getString(1);
                        status = dbresultset.getString(2);
                        severities = dbresultset.getString(3);
                        count = dbresultset.getInt(4);

                        // check if a new user is reached
                        different_user = !user.equals(lastUserName);
                        different_status = !status.equals(lastStatus);
                        // Nothing is open before the first row, so nothing is closed for it.
                        if (firstItem) {
                            firstItem = false;
                        } else if (different_user) {
                            // close the previous user context
                            wr.append("      </status>\n");
                            // A new user closes both the open status and the open user; a new
                            // status under the same user closes only the status.
                            wr.append("   </user>\n");
                        } else if (different_status) {
                            // close the previous status context
                            wr.append("      </status>\n");
                        }
                        // check user
                        if (different_user) {
                            // set the users and status references
                            lastUserName = user;
                            // lastStatus is updated together with the user so the next row of this
                            // user is compared against this user's status, not the previous user's
                            // last one.
                            lastStatus = status;
                            // add new XML element
                            wr.append("   <user name=\"").append(CTextUtils.escapeAttributeString(user)).append("\">\n");
                            // add new XML element
                            wr.append("      <status name=\"").
                                    append(CTextUtils.escapeAttributeString(status)).
                                    append("\">\n");
                        } else if (different_status) {
                            // set the status reference
                            lastStatus = status;
                            // add new XML element
                            wr.append("      <status name=\"").append(CTextUtils.escapeAttributeString(status)).append("\">\n");
                        }
                        // check severity/priority
                        if (lastUser.equalsIgnoreCase("severity")) {
                            // add new XML element
                            wr.append("         <severity name=\"").append(CTextUtils.escapeAttributeString(severities)).append("\" nb=\"").
                                    append(count).append("\"/>\n");
                        } else {
                            // add new XML element
                            wr.append("         <priority name=\"").append(CTextUtils.escapeAttributeString(severities)).
                                    append("\" nb=\"").append(count).append("\"/>\n");
                        }
                    }
                    // close the last tags
                    if (!firstItem) {
                        // Closing happens only if at least one row was read, so an empty result
                        // yields just the header and footer.
                        wr.append("      </status>\n");
                        wr.append("   </user>\n");
                    }
                    break;

                // Appends the first column of the first row only; no row adds nothing.
                case 3:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
                            "executing query FUNCTION_GETDEFECT_SUMMARY...");
                    // execute the previous query
                    dbresultset = dbstatement.executeQuery(sql);
                    if (dbresultset.next())
                        wr.append(dbresultset.getString(1));
                    break;

                // Writes formItem elements for one bug: id and URL always, the other fields only
                // when AppContext.hasPermission(808) holds. Priority, severity and status are read
                // from the DefectTreeNode found in AppSettings.defectNodeIndex, not from this row.
                // If that index has no entry for the bug, the cast chain throws, the general catch
                // below handles it, and only the form tags are returned.
                case 2:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
                            "executing query FUNCTION_GETDEFECT_DETAILS...");
                    // execute the previous query
                    dbresultset = dbstatement.executeQuery(sql);
                    // extract info
                    if (dbresultset.next()) {
                        // get the node
                        String key = DefectTreeNode.uniqueIdFor((short) 10, dbresultset.getInt(1));
                        // The key comes from DefectTreeNode.uniqueIdFor with the same node type
                        // used for defect nodes in populateTree.
                        DefectTreeNode node = (DefectTreeNode)
                                ((FilterableTreeNode)
                                        AppSettings.defectNodeIndex.get(key)).
                                        getUserObject();
                        // Only one row is read, which is the first text row of the bug's join with
                        // longdescs.
                        wr.append("<formItem type=\"integer\"  id=\"2\" name=\"").
                                append(AppSettings.localization.getTerm("label.External_identifier")).
                                append("\" value=\"").append(dbresultset.getInt(1)).append("\" readOnly=\"true\"/>");
                        // String.replace swaps every literal bug_id in the configured pattern for
                        // the URL-escaped id, so a pattern show?id=bug_id with bug 42 becomes
                        // show?id=42 before attribute escaping.
                        wr.append("<formItem type=\"url_link\" id=\"1\" name=\"").
                                append(AppSettings.localization.getTerm("label.Url")).
                                append("\" value=\"").
                                append(CTextUtils.escapeAttributeString(AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].
                                        replace(
                                                "bug_id",
                                                CTextUtils.escapeURLString(dbresultset.getString(1))
                                        )
                                )).
                                append("\" readOnly=\"true\"/>");
                        // check user info and data access rights
                        if (AppContext.hasPermission(808)) {
                            // Columns 2 and 3 hold user ids that getUserLoginName resolves to
                            // login names, each through its own query on a second connection while
                            // this one stays open.
                            wr.append("<formItem type=\"string\"   id=\"3\" name=\"").append(AppSettings.localization.getTerm("label.Reporter")).
                                    append("\" value=\"").append(CTextUtils.escapeAttributeString(getUserLoginName(dbresultset.getString(2)))).
                                    append("\" readOnly=\"true\"/>");
                            wr.append("<formItem type=\"string\"   id=\"4\" name=\"").append(AppSettings.localization.getTerm("label.Assigned_to")).
                                    append("\" value=\"").append(CTextUtils.escapeAttributeString(getUserLoginName(dbresultset.getString(3)))).
                                    append("\" readOnly=\"true\"/>");
                            // These three values come from the cached tree node, so they show the
                            // state at the last tree load rather than the state in this row.
                            wr.append("<formItem type=\"string\"   id=\"5\" name=\"").append(AppSettings.localization.getTerm("label.Priority")).
                                    append("\" value=\"").append(CTextUtils.escapeAttributeString(node.getExternalPriority())).
                                    append("\" readOnly=\"true\"/>");
                            wr.append("<formItem type=\"string\"   id=\"6\" name=\"").append(AppSettings.localization.getTerm("label.Severity")).
                                    append("\" value=\"").append(CTextUtils.escapeAttributeString(node.getExternalSeverity())).
                                    append("\" readOnly=\"true\"/>");
                            wr.append("<formItem type=\"string\"   id=\"7\" name=\"").append(AppSettings.localization.getTerm("label.Status")).
                                    append("\" value=\"").append(CTextUtils.escapeAttributeString(node.getExternalStatus())).
                                    append("\" readOnly=\"true\"/>");
                            // Column 8 is short_desc from the query in loadSession.
                            wr.append("<formItem type=\"string\"   id=\"9\" name=\"").append(AppSettings.localization.getTerm("label.Summary")).
                                    append("\" value=\"").append(CTextUtils.escapeAttributeString(dbresultset.getString(8))).
                                    append("\" readOnly=\"true\"/>");
                            wr.append("<formItem type=\"html\"     id=\"10\" name=\"").append(AppSettings.localization.getTerm("label.Description")).
                                    append("\" readOnly=\"true\">");
                            // A null text and the literal text null both produce an empty CDATA
                            // section; any other text is converted by
                            // ReportFieldUtils.toPseudoHtml and escaped so it cannot close the
                            // CDATA early.
                            wr.append("<![CDATA[").append((dbresultset.getString(9) == null) || dbresultset.getString(9).equals("null") ? "" :
                                    CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml(
                                            (short) 4,
                                            dbresultset.getString(9))
                                    )).
                                    append("]]>");
                            wr.append("</formItem>");
                        }
                    }
                    break;

                // Same single-value pattern as function 3: first column of the first row, or
                // nothing.
                case 33:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
                            "executing query FUNCTION_GETDEFECT_DESCRIPTION...");
                    // execute the previous query
                    dbresultset = dbstatement.executeQuery(sql);
                    if (dbresultset.next())
                        wr.append(dbresultset.getString(1));
                    break;

                // Produces the project elements that queryProjects parses; names are passed
                // through replaceForbiddenCharacters and then escaped for an attribute, while ids
                // are written as returned.
                case 30:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
                            "executing query FUNCTION_GETBUGTRACKING_PROJECTS...");
                    // execute the previous query
                    dbresultset = dbstatement.executeQuery(sql);
                    // update the map
                    while (dbresultset.next())
                        wr.append("<project id=\"").append(dbresultset.getString(1)).append("\" name=\"").
                                append(CTextUtils.escapeAttributeString(CTextUtils.replaceForbiddenCharacters(dbresultset.getString(2)))).
                                append("\"/>");
                    break;

                // Each row adds a choice whose value is the second column; the first column is not
                // written.
                case 31:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
                            "executing query FUNCTION_GETUSER_LIST...");
                    // execute the previous query
                    dbresultset = dbstatement.executeQuery(sql);
                    // update the map
                    while (dbresultset.next())
                        wr.append("<choice value=\"").append(CTextUtils.escapeAttributeString(dbresultset.getString(2))).append("\"/>");
                    break;

                // First column of the first row only, so getUserLoginName returns the login name
                // and never the real name.
                case 32:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
                            "executing query FUNCTION_GETUSER_FROM_ID...");
                    // execute the previous query
                    dbresultset = dbstatement.executeQuery(sql);
                    // update the map
                    if (dbresultset.next())
                        wr.append(dbresultset.getString(1));
                    break;

                // An unknown function id writes only the header and footer.
                default:
                    // display an error message
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQL Function Id " + functionId + " not found !");
                    break;
            }

            // close the resultset
            if (dbresultset != null) {
                // The result set and statement are closed again in finally; closing an already
                // closed JDBC result set or statement has no effect, so the second close is
                // harmless.
                try {
                    dbresultset.close();
                } catch (SQLException e) {
                    // display the exception
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQLException: " + e.getMessage());
                    // prompt for restart
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }

            // close the statement
            if (dbstatement != null) {
                // Statement closing follows the result set, so a failure closing the result set
                // does not stop the statement from being closed.
                try {
                    dbstatement.close();
                } catch (SQLException e) {
                    // display the exception
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQLException: " + e.getMessage());
                    // prompt for restart
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }

        // catch exception
        catch (SQLException e) {
            // display the exception
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                    , "SQLException: " + e.getMessage());
            // The failing SQL is traced as well as the message, so a bad query can be seen in the
            // trace output.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                    , "Query: " + sql);

            // print the stack trace
            e.printStackTrace();
            // prompt for restart
            ErrorHandler2.promptRestartOnSqlError();
        } catch (Exception e) {
            // display the exception
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                    , "sql connection lost");

            // print the stack trace
            e.printStackTrace();
            // prompt for restart
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            // close the resultset
            if (dbresultset != null) {
                // Runs on every path, including the failure paths where the closes in the try
                // block were skipped.
                try {
                    dbresultset.close();
                } catch (SQLException e) {
                    // display the exception
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQLException: " + e.getMessage());
                    // prompt for restart
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            // close the statement
            if (dbstatement != null) {
                // Same statement close as above, for the exceptional paths.
                try {
                    dbstatement.close();
                } catch (SQLException e) {
                    // display the exception
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQLException: " + e.getMessage());
                    // prompt for restart
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }

        // Appended after success or failure alike, so the header and footer always both appear
        // around whatever rows were written.
        wr.append(param3);
        // close connection
        AppSettings.connectionFactories[currentIndex].freeConnection(dbconnection);
        // Ends the visible-state bracket opened at the start of this method.
        DatabaseSetup.setStudioVisible(false);
        // On failure this holds the header, any rows written before the error, and the footer.
        return wr.toString();
    }

    // load defect tree
    public void loadDefectTree(short functionId, String sql, Hashtable coll, String projectName) {
        // Fills coll in place with one ItemRecord per row of an issue query, keyed by the Integer
        // bug id, using the same connection, close and error handling as runXmlQuery. Only
        // function 1 is handled. On an error part way through, coll keeps the rows already read,
        // and nothing is thrown to the caller.
        DatabaseSetup.setStudioVisible(true);
        // prepare the connection
        Connection dbconnection = null;
        // prepare the statement
        Statement dbstatement = null;
        // prepare the results
        ResultSet dbresultset = null;

        try {
            // Same per-tracker connection factory as runXmlQuery, released after the try block.
            dbconnection = AppSettings.connectionFactories[currentIndex].getConnection();
            dbstatement = dbconnection.createStatement();

            // get the answers back
            switch (functionId) {
                // get defect tree nodes
                case 1:
                    // Reads the seven columns of the loadIssues query in the order id, short_desc,
                    // bug_status, bug_severity, priority, thetext and login_name.
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
                            "executing query FUNCTION_GETDEFECT_TREE...");

                    // execute the previous query
                    dbresultset = dbstatement.executeQuery(sql);
                    // A new record per row; a later row with the same bug id replaces the earlier
                    // one in coll.
                    ItemRecord rec;
                    // create the leaf node
                    while (dbresultset.next()) {
                        // The bug id serves both as text key and as integer id. Each of status,
                        // severity and priority is stored with its grade, so NEW gives 10, major
                        // gives 20 and P3 gives 20.
                        rec = new ItemRecord(dbresultset.getString(1), // key
                                dbresultset.getInt(1), // id
                                dbresultset.getString(2), // name
                                dbresultset.getString(6), // description
                                dbresultset.getString(7), // reporter login
                                "",
                                getStatusWeight(dbresultset.getString(3)),// status code
                                dbresultset.getString(3), // status
                                getSeverityWeight(dbresultset.getString(4)),// severity code
                                dbresultset.getString(4), // severity
                                getPriorityWeight(dbresultset.getString(5)),// priority code
                                dbresultset.getString(5), // priority
                                "-",
                                projectName
                        );
                        // append the record to the collection
                        coll.put(
                                dbresultset.getInt(1), // key = id
                                rec);
                    }
                    // Rows are read in the query's descending id order, but coll is a Hashtable,
                    // so readers sort the keys themselves.
                    break;

                // An unknown function id leaves coll unchanged.
                default:
                    // display an error message
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQL Function Id " + functionId + " not found !");
                    break;
            }

            // close the resultset
            if (dbresultset != null) {
                // Same double-close pattern as runXmlQuery; the close in finally has no effect
                // once this one succeeds.
                try {
                    dbresultset.close();
                } catch (SQLException e) {
                    // display the exception
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQLException: " + e.getMessage());
                    // prompt for restart
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }

            // close the statement
            if (dbstatement != null) {
                // Closed even when the result set close failed above.
                try {
                    dbstatement.close();
                } catch (SQLException e) {
                    // display the exception
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQLException: " + e.getMessage());
                    // prompt for restart
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }

        // catch exception
        catch (SQLException e) {
            // display the exception
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                    , "SQLException: " + e.getMessage());
            // Traces the failing SQL along with the message.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                    , "Query: " + sql);

            // print the stack trace
            e.printStackTrace();
            // prompt for restart
            ErrorHandler2.promptRestartOnSqlError();
        } catch (Exception e) {
            // display the exception
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                    , "sql connection lost");

            // print the stack trace
            e.printStackTrace();
            // prompt for restart
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            // close the resultset
            if (dbresultset != null) {
                // Closes on the exceptional paths where the try block stopped early.
                try {
                    dbresultset.close();
                } catch (SQLException e) {
                    // display the exception
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQLException: " + e.getMessage());
                    // prompt for restart
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            // close the statement
            if (dbstatement != null) {
                // Statement close for the exceptional paths.
                try {
                    dbstatement.close();
                } catch (SQLException e) {
                    // display the exception
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  "
                            , "SQLException: " + e.getMessage());
                    // prompt for restart
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }

        // close connection
        AppSettings.connectionFactories[currentIndex].freeConnection(dbconnection);
        // Ends the visible-state bracket opened at the start of the load.
        DatabaseSetup.setStudioVisible(false);
    }

    // convert bugzilla status into framework code
    @Override
    public short getStatusWeight(final String status) {
        // check inputs
        if (status.equalsIgnoreCase("UNCONFIRMED") || status.equalsIgnoreCase("NEW"))
            return 10;
        // Grades Bugzilla status case-insensitively: UNCONFIRMED or NEW gives 10, ASSIGNED or
        // REOPENED gives 20, RESOLVED gives 40, VERIFIED or CLOSED gives 50. Any other text also
        // gives 20, the same as ASSIGNED, and a null status throws.
        if (status.equalsIgnoreCase("ASSIGNED") || status.equalsIgnoreCase("REOPENED"))
            return 20;
        if (status.equalsIgnoreCase("RESOLVED"))
            return 40;
        if (status.equalsIgnoreCase("VERIFIED") || status.equalsIgnoreCase("CLOSED"))
            return 50;
        return 20;
    }

    // convert bugzilla severity into framework code
    @Override
    public short getSeverityWeight(final String priority) {
        // check inputs
        if (priority.equalsIgnoreCase("blocker") || priority.equalsIgnoreCase("critical"))
            return 10;
        // The parameter is graded against severity words: blocker or critical gives 10, major 20,
        // normal or minor 30, and trivial 40.
        if (priority.equalsIgnoreCase("major"))
            return 20;
        if (priority.equalsIgnoreCase("normal") || priority.equalsIgnoreCase("minor"))
            return 30;
        if (priority.equalsIgnoreCase("trivial"))
            return 40;
        // Every other value, such as enhancement, gets the lowest grade, 50.
        return 50;
    }

    // convert bugzilla priority into framework code
    @Override
    public short getPriorityWeight(final String severity) {
        // check inputs
        if (severity.equalsIgnoreCase("P1") || severity.equalsIgnoreCase("P2"))
            return 10;
        // P1 or P2 gives 10 and P3 or P4 gives 20, compared case-insensitively.
        if (severity.equalsIgnoreCase("P3") || severity.equalsIgnoreCase("P4"))
            return 20;
        // P5 and any unlisted value give 30.
        return 30;
    }

    // find project with name
    private int findProjectId(final String projectName) {
        // for each project
        Enumeration k = issueGroups.keys();
        // Scans the cached products for an exact, case-sensitive label match. Labels hold the name
        // after replaceForbiddenCharacters, so callers must pass that form. If two products share
        // a label, whichever the enumeration reaches first wins.
        while (k.hasMoreElements()) {
            // get current key
            int key = (Integer) k.nextElement();
            // check name
            LabeledItem item = (LabeledItem) issueGroups.get(key);
            // equals is called on the stored label, so a null projectName finds no match and -1 is
            // returned.
            if (item.label.equals(projectName)) {
                // The Integer key from queryProjects, which applyFilter turns back into the String
                // key of projectIssues.
                return key;
            }
        }
        // fail
        return -1;
    }

}
