package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for processing the various web API actions
 */
public class ApiHandlers implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
    /**
     * Returns a JSON structure containing an array of graph-edges connecting all defects to the given connector
     *
     * @param p_httpSession
     * @param p_connectorIndexStr
     * @param p_existingDuplicateLinks
     * @return JSON string
     */
    public static
    String bugMatrix(HttpSession p_httpSession, String p_connectorIndexStr, ArrayList p_existingDuplicateLinks)
    {
        // Validation
        String errorMsg = JsonApiHelper.validateInt("connectorIndex", p_connectorIndexStr);
        if (errorMsg != null)
            return errorMsg;

        int connectorIndex = Integer.parseInt(p_connectorIndexStr);
        short connectorType = ReportFieldUtils.connectorTypeAt(connectorIndex);
        String connectorName = ReportFieldUtils.connectorTypeName(connectorIndex);

        System.out.println("\n***********************************************************");
        System.out.println(" ALL BUGS IN " + connectorName);
        System.out.println("***********************************************************\n");

        String allBugs = "";
        switch (connectorType)
        {
            case 1:
            case 2:
                // Connector types 1 and 2 read linked defect ids from the sync service with the
                // fixed key "7" instead of a folder id.
                allBugs = ServiceRegistry.getSyncService().getLinkedDefectIds("7");
                break;

        // Other connectors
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

                Vector allBugIds = new Vector();
                // An engine stored in the session for this connector index is tied to the current
                // user and takes priority over the global engine from ServiceRegistry.
                AbstractQueryEngine bugTrackingEngine = (AbstractQueryEngine)p_httpSession.getAttribute("thirdparty.bugtracking.engine."+connectorIndex);
                Hashtable<Integer, ProjectDescriptor> allProjects = null;
                Hashtable loadIssues = null;
                if (bugTrackingEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BUGTRACKING ENGINE IN SESSION DETECTED !!! USING THIS BUGTRACKING ENGINE (SPECIFIC TO THE CURRENT USER)...");
                    allProjects = bugTrackingEngine.getProjectIssues();
					// Issues are loaded once per project, and the keys of each returned table are
					// gathered as defect ids. An empty or null result for a project is skipped.
					Enumeration<Integer> enumeration = allProjects.keys();
					while(enumeration.hasMoreElements())
					{
						loadIssues = bugTrackingEngine.loadIssues(p_httpSession, allProjects.get(enumeration.nextElement()).value);
						if(loadIssues!=null&&loadIssues.size()>0)
						    allBugIds.addAll(Collections.list(loadIssues.keys()));
					}
                }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO BUGTRACKING ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    allProjects = ServiceRegistry.getExtra(connectorIndex).getProjectIssues();
					Enumeration<Integer> enumeration = allProjects.keys();
					while(enumeration.hasMoreElements())
					{
					    String label = allProjects.get(enumeration.nextElement()).value;
						loadIssues = ServiceRegistry.getExtra(connectorIndex).loadIssues(p_httpSession, label);
						if(loadIssues!=null&&loadIssues.size()>0)
						    allBugIds.addAll(Collections.list(loadIssues.keys()));
					}
				}
                // The collected ids become one delimited string, so both branches flow into the
                // same parsing step below.
                allBugs = CConversionUtils.vectorToDelimitedString(allBugIds);
                break;
        }

        // Every connector path ends here. If no ids are found, including for connector types
        // outside the switch, the method returns an empty matrix.
        Vector bugIdsVector = CConversionUtils.delimitedStringToIntegerVector(allBugs, ",");
        if (bugIdsVector == null || bugIdsVector.size() == 0)
            return "{\"matrix\":[]}";

        // Dirty Output by concatenating StringBuffer
        StringBuffer buff = new StringBuffer();
        buff.append("{\"matrix\":[");

        // Linking "Defect ID" -> "Connector Type Index"
        String fromAlias = "{10_" + connectorType;
        String toAlias =   "{conn_"   + connectorType;

        for (Iterator iterator = bugIdsVector.iterator(); iterator.hasNext();)
        {
            int bugId = (Integer) iterator.next();

            switch (connectorType)
            {
                case 1:
                case 2:
                    buff.append("{");
                    buff.append("\"from\":\"" + fromAlias + "}" + "D_" + bugId + "\",");
                    buff.append("\"to\":\"" + toAlias + "}" + connectorName + "\",");
                    buff.append("\"value\":1,");
                    buff.append("\"id\":\"10_" + connectorType + "_" + bugId + "_conn_" + connectorType + "\"");
                    buff.append("},");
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

                    // The engine is looked up again for every defect, and each id is turned into a
                    // label by describeIssue; that label, not the number, is used in the node name
                    // and in the edge id.
                    AbstractQueryEngine bugTrackingEngine = (AbstractQueryEngine)p_httpSession.getAttribute("thirdparty.bugtracking.engine."+connectorIndex);
                    String id = "";
                    if (bugTrackingEngine != null)
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BUGTRACKING ENGINE IN SESSION DETECTED !!! USING THIS BUGTRACKING ENGINE (TESTIFIC TO THE CURRENT USER)...");
                        id = bugTrackingEngine.describeIssue(bugId);
                    }
                    else
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO BUGTRACKING ENGINE IN THE SESSION (GLOBAL ENGINE)");
                        id = ServiceRegistry.getExtra(connectorIndex).describeIssue(bugId);
                    }

                    buff.append("{");
                    buff.append("\"from\":\"" + fromAlias + "}" + id + "\",");
                    buff.append("\"to\":\"" + toAlias + "}" + connectorName + "\",");
                    buff.append("\"value\":1,");
                    buff.append("\"id\":\"10_" + connectorType + "_" + id + "_conn_" + connectorType + "\"");
                    buff.append("},");
                    break;
            }
        }

        // buildMatrixJson returns edges that each end with ',', so the comma-trimming step below
        // also covers the defect-to-connector edges appended above.
        buff.append(buildMatrixJson(p_httpSession, connectorIndex, bugIdsVector, p_existingDuplicateLinks));
        // The check against 13 keeps the opening bracket when nothing was appended:
        // "{\"matrix\":[" is 11 characters, so any length above 13 means at least one edge ending
        // in ',' was written, and that trailing comma is dropped before the array is closed.
        if(buff.length()>13)//remove the last ','
            buff.deleteCharAt(buff.length()-1);


        buff.append("]}");
        System.out.println("*** OUTPUT=" + buff.toString());
        return buff.toString();
    }

    /**
     * Returns a JSON structure containing an array of graph-edges connecting the defects of the given folder
     *
     * @param p_httpSession
     * @param p_connectorIndexStr
     * @param p_testPlanId
     * @param p_existingDuplicateLinks
     * @return JSON string
     */
    public static
    String defectMatrix(HttpSession p_httpSession, String p_connectorIndexStr, String p_testPlanId, ArrayList p_existingDuplicateLinks)
    {
        /* Variables */
        String result = "";

        // Validation
        String errorMsg = JsonApiHelper.validateInt("folderId", p_testPlanId);
        if (errorMsg != null)
            return errorMsg;
        errorMsg = JsonApiHelper.validateInt("connectorIndex", p_connectorIndexStr);
        if (errorMsg != null)
            return errorMsg;

        int connectorIndex = Integer.parseInt(p_connectorIndexStr);
        short connectorType = ReportFieldUtils.connectorTypeAt(connectorIndex);

        switch (connectorType)
        {
            case 1:
            case 2:
                // For connector types 1 and 2 the folder id is passed directly to the sync
                // service.
                result = ServiceRegistry.getSyncService().getLinkedDefectIds(p_testPlanId);
                break;

        // Other connectors
            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
                AbstractQueryEngine bugTrackingEngine = (AbstractQueryEngine)p_httpSession.getAttribute("thirdparty.bugtracking.engine."+connectorIndex);
                Hashtable<Integer, ProjectDescriptor> allProjects = null;
                Hashtable loadIssues = null;
                if (bugTrackingEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "DEFECT ENGINE IN SESSION DETECTED !!! USING THIS TESTIFIC ENGINE (TESTIFIC TO THE CURRENT USER)...");
                    allProjects = bugTrackingEngine.getProjectIssues();
                    // Connector type 16 takes the folder id itself as the load key. The other
                    // types use it as a key into the project table, so an id that is not in that
                    // table makes get return null, and reading .value then throws.
                    if (connectorType == 16)
                        loadIssues = bugTrackingEngine.loadIssues(p_httpSession, p_testPlanId + "");
                    else
                        loadIssues = bugTrackingEngine.loadIssues(p_httpSession, allProjects.get(Integer.parseInt(p_testPlanId)).value);
                }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO DEFECT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    allProjects = ServiceRegistry.getExtra(connectorIndex).getProjectIssues();
                    System.out.println("- - - - - projectHashtable = " + allProjects);
                    if (connectorType == 16)
                        loadIssues = ServiceRegistry.getExtra(connectorIndex).loadIssues(p_httpSession, p_testPlanId + "");
                    else
                        loadIssues = ServiceRegistry.getExtra(connectorIndex).loadIssues(p_httpSession, allProjects.get(Integer.parseInt(p_testPlanId)).value);
                }
                if(loadIssues!=null&&loadIssues.size()>0)
                {
                    // Only the keys of the issue table are used as defect ids; the values are
                    // ignored.
                    ArrayList loadIssuesList = Collections.list(loadIssues.keys());
                    result = CConversionUtils.vectorToDelimitedString(new Vector(loadIssuesList));
                }
                break;
        }

        Vector allUsefulDefectIds = CConversionUtils.delimitedStringToIntegerVector(result, ",");
        if (allUsefulDefectIds == null || allUsefulDefectIds.size() == 0)
            return "{\"matrix\":[]}";

        // Dirty Output by concatenating StringBuffer
        StringBuffer buff = new StringBuffer();
        buff.append("{\"matrix\":[");

        buff.append(buildMatrixJson(p_httpSession, connectorIndex, allUsefulDefectIds, p_existingDuplicateLinks));
        // Same trailing-comma rule as in bugMatrix: the prefix is 11 characters, so only a buffer
        // longer than 13 holds edges, and every edge written by buildMatrixJson ends with ','.
        if(buff.length()>13)//remove the last ','
            buff.deleteCharAt(buff.length()-1);
        buff.append("]}");
        System.out.println("- - - - OUTPUT=" + buff.toString());
        return buff.toString();
    }

    /**
     * Return a JSON structure containing an array of graph-edges connecting selected defects
     *
     * @param session
     * @param connectorIndex
     * @param defectIds
     * @param existingDuplicateLinks
     * @return JSON string
     */
    public static String defectIdsMatrix(HttpSession session, String connectorIndex, String defectIds, ArrayList existingDuplicateLinks)
    {
        // An empty or missing id list returns an empty matrix before any validation or rights
        // check.
        Vector defectIdsVector = CConversionUtils.delimitedStringToStringVector(defectIds, ",");
        if (defectIdsVector==null || defectIdsVector.size() == 0)
            return "{\"matrix\":[]}";

        String errorMsg = JsonApiHelper.validateShort("connectorIndex", connectorIndex);
        if (errorMsg != null)
            return errorMsg;

        // Each entry must parse as an integer before the later integer conversion runs.
        errorMsg = JsonApiHelper.validateIntegerList("defectIds", defectIdsVector, true);
        if (errorMsg != null)
            return errorMsg;

        errorMsg = JsonApiHelper.validateRight(session, 805);
        if (errorMsg != null)
            return errorMsg;


        // Which right is required depends on whether specifications are part of the lifecycle: 814
        // when they are, 813 when they are not. Rights 805 and 815 are always required.
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            errorMsg = JsonApiHelper.validateRight(session, 814);
            if (errorMsg != null)
                return errorMsg;
        }
        else
        {
            errorMsg = JsonApiHelper.validateRight(session, 813);
            if (errorMsg != null)
                return errorMsg;
        }
 
        errorMsg = JsonApiHelper.validateRight(session, 815);
        if (errorMsg != null)
            return errorMsg;

        int index = Integer.parseInt(connectorIndex);
        Vector allUsefulDefectIds = CConversionUtils.delimitedStringToIntegerVector(defectIds, ",");
        if(allUsefulDefectIds.size()==0)
          return "{\"matrix\":[]}";
        
        // Dirty Output by concatenating StringBuffer
        StringBuffer buff = new StringBuffer();
        buff.append("{\"matrix\":[");
        buff.append(buildMatrixJson(session, index, allUsefulDefectIds, existingDuplicateLinks));
        // Same trailing-comma rule: only a buffer longer than the 11-character prefix plus a
        // margin holds edges, and the last one ends with a ',' that must go before "]}" is
        // appended.
        if(buff.length()>13)//remove the last ','
            buff.deleteCharAt(buff.length()-1);        
        buff.append("]}");
        return buff.toString();
    }

    /**
     * Build the graph-edges linking tests, specs and requirements
     * to a list of selected defects
     *
     * @param httpSession
     * @param connectorIndex
     * @param defectIds
     * @param existingDuplicateLinks
     * @return comma-terminated JSON edges
     */
    private static String buildMatrixJson(HttpSession httpSession, int connectorIndex, Vector defectIds, ArrayList existingDuplicateLinks)
    {
        StringBuffer buff = new StringBuffer();
        // Use LinkedHashSet to avoid duplicate results
        LinkedHashSet allUsefulDefectIds = new LinkedHashSet();
        LinkedHashSet allUsefulRequirementIds = new LinkedHashSet();
        LinkedHashSet allUsefulTestIds = new LinkedHashSet();
        LinkedHashSet allUsefulSpecificationIds = new LinkedHashSet();

        allUsefulDefectIds.addAll(defectIds);
        System.out.println("- - - - - allUsefulDefectIds = " + allUsefulDefectIds);

        // Test ids collected here feed the specification and requirement steps that follow, so
        // this call must run first.
        appendConnectorTestToDefectLinks(httpSession, buff, connectorIndex, allUsefulDefectIds, allUsefulTestIds);
        System.out.println("- - - - - allUsefulTestIds = " + allUsefulTestIds);

        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            appendSpecToTestLinks(httpSession, buff, allUsefulTestIds, allUsefulSpecificationIds, existingDuplicateLinks);
            System.out.println("- - - - - allUsefulSpecificationIds = " + allUsefulSpecificationIds);
        }

        // Every requirement connector is searched, and allUsefulRequirementIds keeps growing
        // across iterations. A later connector therefore also sees requirement ids found by an
        // earlier one.
        for (int i_connectorsIndex = 0; i_connectorsIndex < AppSettings.requirementConfigBackup.nbConnectors; i_connectorsIndex++)
        {
            ConnectorTypeHelper.getConnectorType(i_connectorsIndex);
            String reqConnectorName = ConnectorTypeHelper.getConnectorTypeName(i_connectorsIndex);

            System.out.println("\n          ***********************************************************");
            System.out.println("           SEARCH REQUIREMENTS FROM " + reqConnectorName);
            System.out.println("          ***********************************************************\n");

            // The requirement search starts from specifications when specifications are part of
            // the lifecycle, and from tests otherwise. This has to agree with whether
            // appendSpecToTestLinks ran above, or the set passed here is empty.
            collectRequirementLinks(httpSession, buff, i_connectorsIndex,
            		AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()?allUsefulSpecificationIds:allUsefulTestIds, allUsefulRequirementIds, existingDuplicateLinks);
            System.out.println("- - - - - - - - - - allUsefulRequirementIds = " + allUsefulRequirementIds);


            appendRequirementLinks(httpSession, buff, i_connectorsIndex, allUsefulRequirementIds, existingDuplicateLinks);
        }

        System.out.println("- - - - OUTPUT=" + buff.toString());
        return buff.toString();
    }
    
    /**
     * Emits defect-to-test edges for connector types 1, 2, 6, 8, 10, 13 and 16, and collects every
     * linked test id into allUsefulTestIds, even when no edge is written for it.
     */
    private static void appendDefectTestLinks(HttpSession session, StringBuffer buff, int connectorIndex, 
    		LinkedHashSet allUsefulDefectIds, LinkedHashSet allUsefulTestIds, ArrayList existingDuplicateLinks)
    {
    	if(allUsefulDefectIds!=null&&allUsefulDefectIds.size()!=0)
    	{
    		/* Variables */
            int         testId            = 0;
            int         bugId             = 0;
            short connectorType = ConnectorTypeHelper.getConnectorType(connectorIndex);
            ConnectorTypeHelper.getConnectorTypeName(connectorIndex);
            
            for (Iterator iTestIds = allUsefulDefectIds.iterator(); iTestIds.hasNext();)
            {
                bugId = (Integer)iTestIds.next();
                
                Vector bugIds = new Vector();
                bugIds.add(""+bugId);

                // The session's time tag, converted to a string (so a missing one becomes "null"),
                // limits which links are returned.
                String timeTagId = "" + session.getAttribute("timetag_id");
                Document doc = null;
                doc = CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getConfigService().getTestsLinkedToIssues(connectorIndex, bugIds, timeTagId));
                
                Vector testIds = new Vector();
                NodeList content = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "list/object");

                for (int i = 0; i < content.getLength(); i++)
                {
                    // Each list/object node is expected to carry a numeric "id" attribute. A
                    // missing or non-numeric one makes this throw.
                    String attribute = content.item(i).getAttributes().getNamedItem("id").getNodeValue();
                    testId = Integer.parseInt(attribute);
                 	/* Variables */
                    String toAlias = "";
                    String fromAlias = "";
                    switch(connectorType)
                    {
                         case 1:
                         case 2:
                             fromAlias = "{11}SU_";
                             toAlias = "{4_" + connectorType + "}R_" + attribute;
                             String id = "11_" + bugId + "_4_" + connectorType + "_" +  attribute ;
                             // existingDuplicateLinks is shared across calls and is added to here,
                             // so an edge already written by an earlier step, or by the caller, is
                             // skipped. Passing null makes this line throw.
                             if(!existingDuplicateLinks.contains(id)){
                            	 buff.append("{");
                                 buff.append("\"from\":\"" + fromAlias + bugId + "\",");
                                 buff.append("\"to\":\"" + toAlias + "\",");
                                 buff.append("\"value\":1,");
                                 buff.append("\"id\":\""  + id + "\"");
                                 buff.append("},");
                                 existingDuplicateLinks.add(id);
                             }	 
                             break;
                             
                         case 6:
                         case 8:
                         case 10:
                         case 13:
                         case 16:
                        	 
                             AbstractIssueSource reqrParamsEngine = (AbstractIssueSource)session.getAttribute("thirdparty.requirement.engine." + connectorIndex);
                             String describeRequirement = "";
                             
                             if (reqrParamsEngine != null)
                             {
                                 CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                                 describeRequirement = reqrParamsEngine.getIssueUrl(testId);                                  
                             }
                             else
                             {
                                 CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                                 describeRequirement = ServiceRegistry.getEntry(connectorIndex).getIssueUrl(testId);
                                 
                             }
                             // The text "not found" from the requirement engine is treated as no
                             // match, and no edge is written.
                             if((describeRequirement!=null) && !describeRequirement.equals("not found"))
                             {
                                 fromAlias = "{11}SU_";
                                 toAlias = "{4_" + connectorType + "}" + describeRequirement;
                                 // Ids for these connector types use '-' after the bug id, while
                                 // types 1 and 2 use '_'. The two forms never collide in
                                 // existingDuplicateLinks.
                                 id = "11_" + bugId + "-4_" + connectorType + "_" +  testId ;
                                 if(!existingDuplicateLinks.contains(id)){
                                     buff.append("{");
                                     buff.append("\"from\":\"" + fromAlias + bugId + "\",");
                                     buff.append("\"to\":\"" + toAlias + "\",");
                                     buff.append("\"value\":1,");
                                     buff.append("\"id\":\""  + id + "\"");
                                     buff.append("},");
                                     existingDuplicateLinks.add(id);
                                 }	
                             }
                             break;
                         }
                    testIds.add(testId);
                }

                allUsefulTestIds.addAll(testIds);
            }
    	}
    }
    /**
     * Emits requirement edges for each id in the given set, one lookup per id. For types 1 and 2
     * the target node is named after the input id, and the source node after the returned id.
     */
    private static void appendRequirementLinks(HttpSession session, StringBuffer buff,  
    		int connectorIndex, LinkedHashSet allUsefulTestIds, ArrayList existingDuplicateLinks)
    {
    	if(allUsefulTestIds!=null&&allUsefulTestIds.size()!=0)
    	{
    		/* Variables */
            int         testId   	      = 0;
            
            short connectorType = ConnectorTypeHelper.getConnectorType(connectorIndex);
            ConnectorTypeHelper.getConnectorTypeName(connectorIndex);
            
            for (Iterator iTestIds = allUsefulTestIds.iterator(); iTestIds.hasNext();)
            {
                testId = (Integer)iTestIds.next();
                
                Vector bugIds = new Vector();
                bugIds.add(""+testId);

                String attributeValue2 = "" + session.getAttribute("timetag_id");
                
                Document doc = null;
                // Requirements are requested one id at a time, so the number of service calls
                // grows with the size of the input set.
                doc = CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getConfigService().getRequirementsLinkedToTests(connectorIndex, bugIds, attributeValue2));
                
                Vector reqIds = new Vector();
                NodeList content = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "list/object");
                int iSpec = 0;
                
                for (int i = 0; i < content.getLength(); i++)
                {
                    String attribute = content.item(i).getAttributes().getNamedItem("id").getNodeValue();
                    iSpec = Integer.parseInt(attribute);
                    /* Variables */
                    String toAlias = "";
                    String fromAlias = "";
                    switch(connectorType)
                    {
                         case 1:
                         case 2:
                             fromAlias = "{11}SU_";
                             toAlias = "{4_" + connectorType + "}R_" + testId;
                             // The id prefix is the arithmetic sum 11+iSpec, not the text "11_"
                             // followed by the spec id; with iSpec 5 and testId 42 on connector
                             // type 1 the id is "16_4_1_42". Duplicate detection relies on this
                             // exact form, so changing it lets the same edge be written again.
                             String id = (11+iSpec) + "_4_" + connectorType + "_" + testId ;
                             // The shared existingDuplicateLinks list both filters and records
                             // edges, so each id is emitted at most once across all connectors
                             // handled in one request.
                             if(!existingDuplicateLinks.contains(id)){
                            	 buff.append("{");
                                 buff.append("\"from\":\"" + fromAlias + attribute + "\",");
                                 buff.append("\"to\":\"" + toAlias + "\",");
                                 buff.append("\"value\":1,");
                                 buff.append("\"id\":\""  + id + "\"");
                                 buff.append("},");
                                 existingDuplicateLinks.add(id);
                             }	 
                             break;
                         case 6:
                         case 8:
                         case 10:
                         case 13:
                         case 16:
                        	 
                             AbstractIssueSource reqrParamsEngine = (AbstractIssueSource)session.getAttribute("thirdparty.requirement.engine." + connectorIndex);
                             String describeRequirement = "";
                             
                             if (reqrParamsEngine != null)
                             {
                                 CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                                 describeRequirement = reqrParamsEngine.getIssueUrl(testId);                                  
                             }
                             else
                             {
                                 CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                                 describeRequirement = ServiceRegistry.getEntry(connectorIndex).getIssueUrl(testId);
                                 
                             }
                             if((describeRequirement!=null) && !describeRequirement.equals("not found"))
                             {
                                 fromAlias = "{11}SU_";
                                 toAlias = "{4_" + connectorType + "}R_" + describeRequirement;
                                 // Same numeric prefix 11+iSpec as above, but joined with '-'
                                 // instead of '_', so an edge from these connector types never
                                 // matches an id from types 1 and 2.
                                 id = (11+iSpec) + "-4_" + connectorType + "_" +  testId ;
                                 if(!existingDuplicateLinks.contains(id)){
                                     buff.append("{");
                                     buff.append("\"from\":\"" + fromAlias + attribute + "\",");
                                     buff.append("\"to\":\"" + toAlias + "\",");
                                     buff.append("\"value\":1,");
                                     buff.append("\"id\":\""  + id + "\"");
                                     buff.append("},");
                                     existingDuplicateLinks.add(id);
                                 }		                         
                             }
                             break;
                         }
                }
            }
        }
    }
}
