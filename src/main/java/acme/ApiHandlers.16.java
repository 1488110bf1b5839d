package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Vector;
import javax.servlet.http.HttpSession;

public class ApiHandlers implements ImportTask, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread
{
    /**
     * Returns the JSON traceability matrix for the given comma-separated SUT ids. An empty or
     * unparsable list gives an empty matrix before any rights are checked. Otherwise, parameter
     * and access-right errors are returned as their JSON error text at the first failure, and the
     * order is 305, 306, 307, 308. Right 306 is checked only when specifications are part of the
     * lifecycle.
     */
    public static String buildSutMatrix(HttpSession session, String sutIds, String projectIdsParam)
    {
        Vector v_sutIds_vector = null;
        String error_sut_param_missing = null;
        String error_sut_right_access = null;
        String error_requirements_access = null;
        String error_tests_access = null;
        String error_defects_access = null;

        v_sutIds_vector = CConversionUtils.delimitedStringToStringVector(sutIds, ",");

        if (v_sutIds_vector == null || v_sutIds_vector.size() == 0)
        {
            return "{\"matrix\":[]}";
        }

        /******************************************
         * Check session parameter sutIds
         ******************************************/
        error_sut_param_missing = JsonApiHelper.checkStringVectorParam("sutIds", v_sutIds_vector);

        if (error_sut_param_missing != null)
        {
            return error_sut_param_missing;
        }

        //-------------------------------------
        // CHECK ACCESS RIGHTS (305)
        //-------------------------------------
        error_sut_right_access = JsonApiHelper.checkAccessRight(session, 305);

        if (error_sut_right_access != null)
        {
            return error_sut_right_access;
        }

        //------------------------------------------------------------------
        // CHECK ACCESS RIGHTS (306), ONLY WHEN SPECIFICATIONS ARE IN THE LIFECYCLE
        //------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            error_requirements_access = JsonApiHelper.checkAccessRight(session, 306);

            if (error_requirements_access != null)
            {
                return error_requirements_access;
            }
        }

        //---------------------------------------
        // CHECK ACCESS RIGHTS (307)
        //---------------------------------------
        //
        error_defects_access = JsonApiHelper.checkAccessRight(session, 307);

        if (error_defects_access != null)
        {
            return error_defects_access;
        }

        //---------------------------------------
        // CHECK ACCESS RIGHTS (308)
        //---------------------------------------
        error_tests_access = JsonApiHelper.checkAccessRight(session, 308);

        if (error_tests_access != null)
        {
            return error_tests_access;
        }


        //---------------------------------------
        // Build the JSON matrix success response
        //---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");

        // The LinkedHashSets drop duplicate ids but keep their first-seen order, so repeated SUT
        // ids produce a single link each, in the order they were given.
        LinkedHashSet proj_set = new LinkedHashSet();
        LinkedHashSet defectLinkedSet;
        LinkedHashSet specLinkedSet;
        LinkedHashSet testLinkedSet;
        LinkedHashSet manuallyCreatedSpecLinkedSet = null;

        defectLinkedSet = new LinkedHashSet();
        specLinkedSet = new LinkedHashSet();
        testLinkedSet = new LinkedHashSet();
        manuallyCreatedSpecLinkedSet = new LinkedHashSet();

        // Convert the SUT ids into integers
        proj_set.addAll(CConversionUtils.vectorStringToVectorInt(v_sutIds_vector));

        // Link the given parent node to each SUT node
        //
        if (projectIdsParam != null)
        {
            // Each SUT is hung under the caller's parent node. For example, parent "P" and SUT 5
            // give from "P", to "{11}SU_5" and id "root_11_5". The parent text is escaped because
            // it comes from the request.
            for (Integer integer : ((LinkedHashSet<Integer>) proj_set))
            {
                int staticref_sut = integer.intValue();

                matrixBuffer.append("{");
                matrixBuffer.append("\"from\":\"" + escapeJsonString(projectIdsParam) + "\",");
                matrixBuffer.append("\"to\":\"{11}SU_" + staticref_sut + "\",");
                matrixBuffer.append("\"value\":1,");
                matrixBuffer.append("\"id\":\"root_11_" + staticref_sut + "\"");
                matrixBuffer.append("},");
            }
        }


        //-----------------------------------------------------------------------------------------------------------------------------------
        // A- For each connector, link the SUTs and then the requirements
        //-----------------------------------------------------------------------------------------------------------------------------------
        ArrayList alLinkId = new ArrayList();

        // alLinkId is shared across all connectors so that the helpers can see link ids that were
        // already emitted. specLinkedSet is renewed for each connector, while
        // manuallyCreatedSpecLinkedSet keeps growing across all of them.
        for (int counter = 0; counter < AppSettings.requirementConfigBackup.nbConnectors; counter++)
        {
            specLinkedSet = new LinkedHashSet();

            appendDefectTestLinks(session, matrixBuffer, counter, proj_set, specLinkedSet, alLinkId);

            appendRequirementToSpecLinks(session, matrixBuffer, counter, specLinkedSet, manuallyCreatedSpecLinkedSet, alLinkId);
        }

        //----------------------------------------------------------------------------------------------------------
        // B- Specifications, when they are part of the lifecycle
        //---------------------------------------------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            appendUsefulSpecToTestLinks(session, matrixBuffer, manuallyCreatedSpecLinkedSet, testLinkedSet);
        }

        //------------------------------------------------------------------------------------------------------
        // C- Tests and defects, starting from the specifications or from the requirements
        //------------------------------------------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            appendTestToDefectLinks(session, matrixBuffer, testLinkedSet);
        }
        else
        {
            appendTestToDefectLinks(session, matrixBuffer, manuallyCreatedSpecLinkedSet);
        }

        // Every link object is written with a trailing comma, so the last one is removed before
        // the list is closed. With the 11-character head, a buffer longer than 13 always ends in a
        // link rather than in "[".
        if (matrixBuffer.length() > 13 && matrixBuffer.charAt(matrixBuffer.length() - 1) == ',')
        {
            matrixBuffer.deleteCharAt(matrixBuffer.length() - 1);
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }

    /**
     * Builds the matrix of all connectors: the links from the root to each connector,
     * followed by the matrix of each connector.
     */
    public static String buildRootMatrix(HttpSession session)
    {
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");

        /**Build first level of the JSON tree matrix (root to connectors)*/
        for (int i = 0; i < AppSettings.requirementConfigBackup.nbConnectors; i++)
        {
            short connector = ConnectorTypes.getConnectorType(i);
            String connectorName = ConnectorTypes.getConnectorTypeName(i);
            matrixBuffer.append("{");
            matrixBuffer.append("\"from\":\"Root\",");
            // The node name combines the level 3 tag with the connector type and the connector's
            // name. The link id "root_conn_<type>" must match the id written for the same
            // connector elsewhere.
            matrixBuffer.append("\"to\":\"{3_" + connector + "}" + connectorName + "\",");
            matrixBuffer.append("\"value\":1,");
            matrixBuffer.append("\"id\":\"root_conn_" + connector + "\"");
            matrixBuffer.append("},");
        }

        boolean first_pass = true;

        for (int i = 0; i < AppSettings.requirementConfigBackup.nbConnectors; i++)
        {
            String matrixSection = buildConnectorMatrix(session, "" + i);

            // This condition skips connectors with an empty matrix.
            if (matrixSection.length() > 13)
            {
                /**
                 * remove the head:
                 * {"matrix":[
                 */
                matrixSection = matrixSection.substring(11, matrixSection.length());

                /**remove the tail: ]}*/
                matrixSection = matrixSection.substring(0, matrixSection.length() - 2);

                // Root-to-connector links already end with a comma, so the first appended section
                // needs no separator. Each later section is joined to the previous one with a
                // comma.
                if (first_pass != true)
                {
                    matrixBuffer.append(",");
                }
                else
                {
                    first_pass = false;
                }

                matrixBuffer.append(matrixSection);
            }
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }

    /**
     * Returns the matrix for one connector, given its index as a string. Types 1 and 2 read
     * requirement ids from the sync service. Types 6, 8, 10, 13 and 16 collect the issue keys of
     * every project from the connector's issue source. Any other type leaves the id list empty and
     * yields an empty matrix.
     */
    public static String buildConnectorMatrix(HttpSession session, String connectorIndex)
    {
        String error = JsonApiHelper.checkIntegerParam("connectorIndex", connectorIndex);
        AbstractIssueSource reqEngine = null;

        if (error != null)
        {
            return error;
        }

        int offsetConnector = Integer.parseInt(connectorIndex);

        short connectorType = ConnectorTypes.getConnectorType(offsetConnector);
        String connectorName = ConnectorTypes.getConnectorTypeName(offsetConnector);
        String requirementLinks = "";


        switch (connectorType)
        {

            case 1:
            case 2:
                requirementLinks = ServiceRegistry.getSyncService().getRequirementIds("3");
                break;

            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
                Vector project_issues = new Vector();
                Hashtable projects = null;
                Enumeration enum_projects = null;
                Hashtable project_issue_key_ids = null;
                // Retrieve the connector in the session
                reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                String projectKey;
                if (reqEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                    projects = reqEngine.getProjectIssues();
                        enum_projects = projects.keys();

                        while (enum_projects.hasMoreElements())
                        {
                            // The keys of projects are Integer, so the int key is autoboxed back
                            // to Integer for the lookup. The descriptor's value is the project key
                            // that is passed to fetchProjectIssues.
                            projectKey = ((ProjectDescriptor) projects.get(((Integer) enum_projects.nextElement()).intValue())).value;

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                            project_issue_key_ids = reqEngine.fetchProjectIssues(session, projectKey);

                            if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                            {
                                ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                                project_issues.addAll(issueKeys);
                            }
                        }
                            }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    projects = ServiceRegistry.getEntry(offsetConnector).getProjectIssues();
                        enum_projects = projects.keys();

                        while (enum_projects.hasMoreElements())
                        {
                            projectKey = ((ProjectDescriptor) projects.get(((Integer) enum_projects.nextElement()).intValue())).value;

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                            project_issue_key_ids = ServiceRegistry.getEntry(offsetConnector).fetchProjectIssues(session, projectKey);

                            if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                            {
                                ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                                project_issues.addAll(issueKeys);
                            }
                        }
                            }

                // Issue keys from all projects are joined into one comma-separated string, then
                // parsed back as integers below. This gives both branches of the switch the same
                // input format.
                requirementLinks = CConversionUtils.vectorToDelimitedString(project_issues);
                break;
        }

        Vector v_requirementLinks = CConversionUtils.delimitedStringToIntegerVector(requirementLinks, ",");

        if (v_requirementLinks == null || v_requirementLinks.size() == 0)
        {
            return "{\"matrix\":[]}";
        }

        // ---------------------------------------
        // Build the JSON matrix success response
        // ---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");
        String connId2 = "";


        // Links from the connector node (level 3) to the requirement nodes (level 4)
        for (Integer integer : ((Vector<Integer>) v_requirementLinks))
        {
            int requirementId = integer.intValue();

            switch (connectorType)
            {

                case 1:
                case 2:
                    matrixBuffer.append("{");
                    matrixBuffer.append("\"from\":\"{3_" + connectorType + "}" + connectorName + "\",");
                    matrixBuffer.append("\"to\":\"{4_" + connectorType + "}" + "R_" + requirementId + "\",");
                    matrixBuffer.append("\"value\":1,");
                    // The link id has the form conn_<type>_4_<type>_<requirementId>. For example,
                    // type 2 and requirement 7 give "conn_2_4_2_7".
                    matrixBuffer.append("\"id\":\"conn_" + connectorType + "_" + 4 + "_" + connectorType + "_" + requirementId + "\"");
                    matrixBuffer.append("},");
                    break;

                case 6:
                case 8:
                case 10:
                case 13:
                case 16:
                    // Retrieve the connector in the session
                    reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                    if (reqEngine != null)
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                        // For third-party connectors, the requirement node is named by the issue
                        // URL returned by the engine instead of by "R_<id>".
                        connId2 = reqEngine.getIssueUrl(requirementId);
                    }
                    else
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                        connId2 = ServiceRegistry.getEntry(offsetConnector).getIssueUrl(requirementId);
                    }
                    matrixBuffer.append("{");
                    matrixBuffer.append("\"from\":\"{3_" + connectorType + "}" + connectorName + "\",");
                    matrixBuffer.append("\"to\":\"{4_" + connectorType + "}" + connId2 + "\",");
                    matrixBuffer.append("\"value\":1,");
                    matrixBuffer.append("\"id\":\"conn_" + connectorType + "_" + 4 + "_" + connectorType + "_" + requirementId + "\"");
                    matrixBuffer.append("},");
                    break;
            }
        }

        // The downstream links are appended after the connector-to-requirement links. That text
        // already ends with a comma when it is not empty, and the trim below removes it.
        matrixBuffer.append(buildLinks(session, offsetConnector, v_requirementLinks));

        if (matrixBuffer.length() > 13 && matrixBuffer.charAt(matrixBuffer.length() - 1) == ',')
        {
            matrixBuffer.deleteCharAt(matrixBuffer.length() - 1);
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }


    /**
     * Returns the matrix for a single folder of a connector. folderId is validated before
     * connectorIndex, so when both are bad, the folderId error is the one returned.
     */
    public static String buildFolderMatrix(HttpSession session, String connectorIndex, String folderId)
    {
        String error_AT_param_missing = JsonApiHelper.checkIntegerParam("folderId", folderId);

        if (error_AT_param_missing != null)
        {
            return error_AT_param_missing;
        }

        String error = JsonApiHelper.checkIntegerParam("connectorIndex", connectorIndex);

        if (error != null)
        {
            return error;
        }

        int offsetConnector = Integer.parseInt(connectorIndex);

        short connectorType = ConnectorTypes.getConnectorType(offsetConnector);

        String requirementLinks = "";
        Hashtable projects = null;
        Vector project_issues = null;
        Hashtable project_issue_key_ids = null;
        AbstractIssueSource reqEngine = null;

        switch (connectorType)
        {

            case 1:
            case 2:

                requirementLinks = ServiceRegistry.getSyncService().getRequirementIds(folderId);

                break;

            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
                // Retrieve the connector in the session
                reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                if (reqEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                    projects = reqEngine.getProjectIssues();

                    // Type 16 takes the folder id itself as the project key. The other third-party
                    // types map the numeric folder id to a project descriptor and use that
                    // descriptor's value.
                    if (connectorType == 16)
                    {
                        project_issue_key_ids = reqEngine.fetchProjectIssues(session, "" + folderId);
                    }
                    else
                    {
                        project_issue_key_ids = reqEngine.fetchProjectIssues(session, ((ProjectDescriptor) projects.get(Integer.valueOf(Integer.parseInt(folderId)))).value);
                    }
                }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    projects = ServiceRegistry.getEntry(offsetConnector).getProjectIssues();

                    if (connectorType == 16)
                    {
                        project_issue_key_ids = ServiceRegistry.getEntry(offsetConnector).fetchProjectIssues(session, "" + folderId);
                    }
                    else
                    {
                        project_issue_key_ids = ServiceRegistry.getEntry(offsetConnector).fetchProjectIssues(session, ((ProjectDescriptor) projects.get(Integer.valueOf(Integer.parseInt(folderId)))).value);
                    }
                }

                if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                {
                    ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                    project_issues = new Vector(issueKeys);
                    requirementLinks = CConversionUtils.vectorToDelimitedString(project_issues);
                }

                break;
        }

        Vector v_requirementLinks = CConversionUtils.delimitedStringToIntegerVector(requirementLinks, ",");

        if (v_requirementLinks == null || v_requirementLinks.size() == 0)
        {
            return "{\"matrix\":[]}";
        }

        // ---------------------------------------
        // Build the JSON matrix success response
        // ---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");
        String connId2 = "";

        // Links from the folder node (level 3) to the requirement nodes (level 4)

        for (Integer integer : ((Vector<Integer>) v_requirementLinks))
        {
            int requirementId = integer.intValue();

            switch (connectorType)
            {
                case 1:
                case 2:
                    matrixBuffer.append("{");
                    matrixBuffer.append("\"from\":\"{3_" + connectorType + "}" + "FL_" + folderId + "\",");
                    matrixBuffer.append("\"to\":\"{4_" + connectorType + "}" + "R_" + requirementId + "\",");
                    matrixBuffer.append("\"value\":1,");
                    // Folder link ids have the form 3_<type>_<folder>_4_<type>_<requirement>. For
                    // example, type 1, folder 9 and requirement 7 give "3_1_9_4_1_7".
                    matrixBuffer.append("\"id\":\"3_" + connectorType + "_" + folderId + "_" + 4 + "_" + connectorType + "_" + requirementId + "\"");
                    matrixBuffer.append("},");
                    break;

                case 6:
                case 8:
                case 10:
                case 13:
                case 16:
                    // Retrieve the connector in the session
                    reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                    if (reqEngine != null)
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                        connId2 = reqEngine.getIssueUrl(requirementId);
                    }
                    else
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                        connId2 = ServiceRegistry.getEntry(offsetConnector).getIssueUrl(requirementId);
                    }

                    matrixBuffer.append("{");
                    matrixBuffer.append("\"from\":\"{3_" + connectorType + "}" + "FL_" + folderId + "\",");
                    matrixBuffer.append("\"to\":\"{4_" + connectorType + "}" + connId2 + "\",");
                    matrixBuffer.append("\"value\":1,");
                    // For third-party connectors, the id ends with the issue URL instead of the
                    // numeric requirement id, matching the "to" node.
                    matrixBuffer.append("\"id\":\"3_" + connectorType + "_" + folderId + "_" + 4 + "_" + connectorType + "_" + connId2 + "\"");
                    matrixBuffer.append("},");
                    break;
            }
        }

        matrixBuffer.append(buildLinks(session, offsetConnector, v_requirementLinks));

        if (matrixBuffer.length() > 13 && matrixBuffer.charAt(matrixBuffer.length() - 1) == ',')
        {
            matrixBuffer.deleteCharAt(matrixBuffer.length() - 1);
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }

    /**
     * Returns the matrix starting from the given comma-separated requirement ids of one connector.
     * An empty id list gives an empty matrix before any check is made. Rights are checked in the
     * order 306 (only when specifications are in the lifecycle), 307, 308.
     */
    public static String buildRequirementMatrix(HttpSession session, String connectorIndex, String requirementIds)
    {
        Vector v_requirementIds_vector = null;
        String error_param_missing = null;
        String error_connectorIndex_missing = null;
        String error_right_access = null;
        String error_spec_access = null;
        String error_defects_access = null;

        v_requirementIds_vector = CConversionUtils.delimitedStringToStringVector(requirementIds, ",");

        if (v_requirementIds_vector == null || v_requirementIds_vector.size() == 0)
        {
            return "{\"matrix\":[]}";
        }

        error_connectorIndex_missing = JsonApiHelper.checkRequiredParam("connectorIndex", connectorIndex);

        if (error_connectorIndex_missing != null)
        {
            return error_connectorIndex_missing;
        }

        error_param_missing = JsonApiHelper.checkIdVectorParam("requirementIds", v_requirementIds_vector, true);

        if (error_param_missing != null)
        {
            return error_param_missing;
        }

        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            // -------------------------------------
            // CHECK ACCESS RIGHTS (306)
            // -------------------------------------
            error_spec_access = JsonApiHelper.checkAccessRight(session, 306);

            if (error_spec_access != null)
            {
                return error_spec_access;
            }
        }

        // ---------------------------------------
        // CHECK ACCESS RIGHTS (307)
        // ---------------------------------------
        error_defects_access = JsonApiHelper.checkAccessRight(session, 307);

        if (error_defects_access != null)
        {
            return error_defects_access;
        }

        // ---------------------------------------
        // CHECK ACCESS RIGHTS (308)
        // ---------------------------------------
        error_right_access = JsonApiHelper.checkAccessRight(session, 308);

        if (error_right_access != null)
        {
            return error_right_access;
        }

        // connectorIndex is parsed only after every check has passed. A non-numeric value that
        // gets this far throws NumberFormatException.
        int offsetConnector = Integer.parseInt(connectorIndex);

        Vector v_requirementIds = CConversionUtils.delimitedStringToIntegerVector(requirementIds, ",");

        // ---------------------------------------
        // Build the JSON matrix success response
        // ---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");


        // Append the links starting from the given requirements
        matrixBuffer.append(buildLinks(session, offsetConnector, v_requirementIds));

        if (matrixBuffer.length() > 13 && matrixBuffer.charAt(matrixBuffer.length() - 1) == ',')
        {
            matrixBuffer.deleteCharAt(matrixBuffer.length() - 1);
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }


    /**
     * Returns only the comma-terminated link objects, without the matrix wrapper, so callers can
     * append them into their own buffer. The given requirement ids are the starting set, and
     * duplicates in that set collapse.
     */
    private static String buildLinks(HttpSession session, int offsetConnector, Vector v_requirementIds)
    {
        StringBuffer matrixBuffer = new StringBuffer();
        LinkedHashSet defectLinkedSet;
        LinkedHashSet specificationLinkedSet;
        LinkedHashSet testLinkedSet;

        defectLinkedSet = new LinkedHashSet();
        specificationLinkedSet = new LinkedHashSet();
        testLinkedSet = new LinkedHashSet();

        defectLinkedSet.addAll(v_requirementIds);

        ArrayList alLinkId = new ArrayList();

        // A- Links starting from the requirements
        appendRequirementToSpecLinks(session, matrixBuffer, offsetConnector, defectLinkedSet, specificationLinkedSet, alLinkId);

        //-----------------------------------------------------------------------------------------------------------------------------------
        // B- Specifications, when they are part of the lifecycle
        //-----------------------------------------------------------------------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            appendUsefulSpecToTestLinks(session, matrixBuffer, specificationLinkedSet, testLinkedSet);
        }

        //-----------------------------------------------------------------------------------------------------------
        // C- Tests and defects
        //------------------------------------------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            appendTestToDefectLinks(session, matrixBuffer, testLinkedSet);
        }
        else
        {
            appendTestToDefectLinks(session, matrixBuffer, specificationLinkedSet);
        }

        return matrixBuffer.toString();
    }


    /**
     * Builds the network of all connectors by joining the network of each connector.
     */
    public static String buildNetworkJson(HttpSession session)
    {
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"network\":[");

        boolean first_pass = true;

        for (int i = 0; i < AppSettings.requirementConfigBackup.nbConnectors; i++)
        {
            short connectorType = ConnectorTypes.getConnectorType(i);
            String connectorName = ConnectorTypes.getConnectorTypeName(i);

            String network = buildConnectorNetwork(session, "" + i);

            /**This condition skips connectors with an empty network*/
            if (network.length() > 14)
            {
                /**
                 * remove the head:
                 * {"network":[
                 */
                network = network.substring(12, network.length());

                /**remove the tail: ]}*/
                network = network.substring(0, network.length() - 2);

                if (first_pass != true)
                {
                    matrixBuffer.append(",");
                }
                else
                {
                    first_pass = false;
                }

                matrixBuffer.append(network);
            }
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }

    /**
     * Returns the requirement network for one connector. It gathers requirement ids the same way
     * as buildConnectorMatrix, but the network is built from the original comma-separated string.
     * The parsed vector is used only to detect an empty list.
     */
    public static String buildConnectorNetwork(HttpSession session, String connectorIndex)
    {
        String error = JsonApiHelper.checkIntegerParam("connectorIndex", connectorIndex);
        AbstractIssueSource reqEngine = null;
        if (error != null)
        {
            return error;
        }

        int offsetConnector = Integer.parseInt(connectorIndex);
        short connectorType = ConnectorTypes.getConnectorType(offsetConnector);

        String requirementLinks = "";

        switch (connectorType)
        {
            case 1:
            case 2:
                requirementLinks = ServiceRegistry.getSyncService().getRequirementIds("3");
                break;

            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
                Vector project_issues = new Vector();
                Hashtable projects = null;
                Enumeration enum_projects = null;
                Hashtable project_issue_key_ids = null;
                // Retrieve the connector in the session
                reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                String projectKey;
                if (reqEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                    projects = reqEngine.getProjectIssues();
                        enum_projects = projects.keys();

                        while (enum_projects.hasMoreElements())
                        {
                            projectKey = ((ProjectDescriptor) projects.get(((Integer) enum_projects.nextElement()).intValue())).value;

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                            project_issue_key_ids = reqEngine.fetchProjectIssues(session, projectKey);

                            if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                            {
                                ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                                project_issues.addAll(issueKeys);
                            }
                        }
                            }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    projects = ServiceRegistry.getEntry(offsetConnector).getProjectIssues();
                        enum_projects = projects.keys();

                        while (enum_projects.hasMoreElements())
                        {
                            projectKey = ((ProjectDescriptor) projects.get(((Integer) enum_projects.nextElement()).intValue())).value;

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                            project_issue_key_ids = ServiceRegistry.getEntry(offsetConnector).fetchProjectIssues(session, projectKey);

                            if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                            {
                                ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                                project_issues.addAll(issueKeys);
                            }
                        }
                            }

                requirementLinks = CConversionUtils.vectorToDelimitedString(project_issues);
                break;
        }

        Vector v_requirementNetworkLinks = CConversionUtils.delimitedStringToIntegerVector(requirementLinks, ",");

        if (v_requirementNetworkLinks == null || v_requirementNetworkLinks.size() == 0)
        {
            return "{\"network\":[]}";
        }

        // ---------------------------------------
        // Build the JSON network success response
        // ---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append(requirementNetwork(session, connectorIndex, requirementLinks));

        return matrixBuffer.toString();
    }

    private static String escapeJsonString(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());

        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);

            if (c == '"' || c == '\\')
            {
                sb.append('\\').append(c);
            }
            else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }

        return sb.toString();
    }

}
