package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CIndexAndIdDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Vector;
import javax.servlet.http.HttpSession;

public class ApiHandlers implements IConstantsApplication,
                                    IConstantsRights,
                                    IConstantsTraceability,
                                    IConstants,
                                    IConstantsStyle,
                                    IConstantsThread
{
  /** Builds the requirement network of the requirements held in a folder of a connector. */
  public static String networkByFolder(HttpSession session, String connectorIndex, String folderId)
  {
    String idErr = JsonApiHelper.validateInt("folderId", folderId);
    if (idErr != null) return idErr;
    String idxErr2 = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
    if (idxErr2 != null) return idxErr2;
    String requirementIds = "";
    int conIdx = Integer.parseInt(connectorIndex);
    short connectorType = TrackerMappings.getConnectorType(conIdx);
    // Connector types 1 and 2 read ids from the sync service, while 6, 8, 10, 13 and 16 go through
    // an issue engine. Any other type leaves the id list empty.
    switch (connectorType)
    {
      case 1:
      case 2:
        requirementIds = ServiceLocator.getSyncService().getRequirementIdsOfFolder(folderId);
        break;
      case 6:
      case 8:
      case 10:
      case 13:
      case 16:
        AbstractIssueSource engine = (AbstractIssueSource)(session.getAttribute("thirdparty.requirement.engine." + conIdx));
        Hashtable projectIssues = null;
        if (engine != null)
        {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
          // A per-user engine stored in the session takes precedence over the connector's global
          // entry. folderId is the key into the project issue table, and the value of that entry
          // selects which issues to fetch.
          projectIssues = engine.fetchProjectIssues(session, ((LabeledItem)engine.getProjectIssues().get(Integer.valueOf(Integer.parseInt(folderId)))).value);
        }
        else
        {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
          projectIssues = ServiceLocator.getEntry(conIdx).getProjectIssues();

          // The cached project issue table is read only to map folderId to its project value; the
          // result of the fetch then replaces it.
          projectIssues = ServiceLocator.getEntry(conIdx).fetchProjectIssues(session, ((LabeledItem)projectIssues.get(Integer.valueOf(Integer.parseInt(folderId)))).value);
        }

        if ((projectIssues != null)&&(projectIssues.size() > 0))
        {
          // The keys of the fetched issue table are the requirement ids.
          ArrayList projectIssues_ = Collections.list(projectIssues.keys());
          requirementIds = CConversionUtils.vectorToDelimitedString(new Vector(projectIssues_));
        }

        break;
    }

    // Returns an empty network instead of asking for links when the folder holds no requirements.
    Vector vRequirementIds = CConversionUtils.delimitedStringToIntegerVector(requirementIds, ",");
    if ((vRequirementIds == null)||(vRequirementIds.size() == 0))
      return "{\"network\":[]}";

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append(requirementNetwork(session, connectorIndex, requirementIds));

    return jsonOutput.toString();
  }

  /** Builds the network of the given requirements of a connector. */
  public static String requirementNetwork(HttpSession session, String connectorIndex, String requirementIds)
  {
    Vector vRequirementIds = CConversionUtils.delimitedStringToStringVector(requirementIds, ",");
    // The ids are validated here because buildRequirementLinks parses each one without catching
    // errors.
    String idsErr = JsonApiHelper.validateIntegerList("requirementIds", vRequirementIds, true);
    if (idsErr != null) return idsErr;
    if ((vRequirementIds == null)||(vRequirementIds.size() == 0))
      return "{\"network\":[]}";

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"network\":[");

    jsonOutput.append(buildRequirementLinks(session, Integer.parseInt(connectorIndex), vRequirementIds));

    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

  private static String buildRequirementLinks(HttpSession session, int connectorIndex, Vector requirementIds)
  {
    StringBuffer jsonOutput = new StringBuffer();

    short connectorType = TrackerMappings.getConnectorType(connectorIndex);

    // The time tag is concatenated with "", so a missing session attribute is sent as the text
    // "null".
    String results = ServiceLocator.getConfigService().getLinkedRequirements(connectorIndex, requirementIds, "" + session.getAttribute("timetag_id"));

    Hashtable vSpecificationsByRequirement = CConversionUtils.xmlHashtableToIntegerCIndexAndIdHashtable(results);

    Vector alreadyDrawnReqs = new Vector();

    for (String requirementId : (Vector<String>) requirementIds)
    {
      int requirementId_ = Integer.parseInt(requirementId);
      // The Integer key is autoboxed, so the lookup matches only if the parsed table uses Integer
      // keys.
      Vector covTest = (Vector) (vSpecificationsByRequirement.get(requirementId_));

      Vector toBeAdded = new Vector();

      if ((covTest == null)||(covTest.size() <= 0)) continue;

      alreadyDrawnReqs.add(connectorIndex + "_" + requirementId_);

      jsonOutput.append("{");

      // The name is prefixed with "{4_<type>}"; tracker types use the issue URL and types 1 and 2
      // use "R_<id>".
      switch (connectorType)
      {
        case 6:
        case 8:
        case 10:
        case 13:
        case 16:
          AbstractIssueSource engine = (AbstractIssueSource)(session.getAttribute("thirdparty.requirement.engine." + connectorIndex));
          String issueURL = "";

          if (engine != null)
          {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
            issueURL = engine.getIssueUrl(requirementId_);
          }
          else
          {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
            issueURL = ServiceLocator.getEntry(connectorIndex).getIssueUrl(requirementId_);
          }

          jsonOutput.append("\"name\":\""
                  + "{4_" + connectorType + "}"
                  + issueURL
                  + "\",");
          break;
        case 1:
        case 2:
          jsonOutput.append("\"name\":\""
                  + "{4_" + connectorType + "}"
                  + "R_"
                  + requirementId
                  + "\",");
          break;
      }

      // Node weight is 3 plus the number of linked items; a requirement with two links gets 5.
      // Nodes added only because they are linked get a flat 3 below.
      jsonOutput.append("\"value\":" + (3 + covTest.size()) + ",");

      jsonOutput.append("\"linkWith\":[");

      for (CIndexAndIdDescriptor test : (Vector<CIndexAndIdDescriptor>) covTest)
      {
        int connectorIndex_ = test.cIndex;
        int specId = test.id;
        short connectorType_ = TrackerMappings.getConnectorType(connectorIndex_);

        // Nodes are keyed as "connectorIndex_id" (e.g. "2_15"), so equal ids from different
        // connectors stay distinct. Linked items not yet drawn are queued so that each name in
        // linkWith also gets its own node entry.
        if (!alreadyDrawnReqs.contains(connectorIndex_ + "_" + specId))
          toBeAdded.add(connectorIndex_ + "_" + specId);

        switch (connectorType_)
        {
          case 6:
          case 8:
          case 10:
          case 13:
          case 16:
            AbstractIssueSource engine2 = (AbstractIssueSource)(session.getAttribute("thirdparty.requirement.engine." + connectorIndex_));
            String issueURL2 = "";

            if (engine2 != null)
            {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
              issueURL2 = engine2.getIssueUrl(specId);
            }
            else
            {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
              issueURL2 = ServiceLocator.getEntry(connectorIndex_).getIssueUrl(specId);
            }

            jsonOutput.append("\""
                         + "{4_" + connectorType_ + "}"
                         + issueURL2
                         + "\",");
            break;
          case 1:
          case 2:
            jsonOutput.append("\""
                            + "{4_" + connectorType_ + "}"
                            + "R_"
                            + specId
                            + "\",");
            break;
        }

      }

      // Every node that gets here has a non-empty covTest (see the skip above), so the last
      // character is the comma after the final linkWith entry; dropping it closes the array
      // cleanly.
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

      jsonOutput.append("]");

      jsonOutput.append("},");

      // append additional reqs
      if (toBeAdded.size() > 0)
      {
        for (String test : (Vector<String>) toBeAdded)
        {
          // Splits the key at its first underscore back into connector index and id; "2_15" gives
          // 2 and 15.
          int connectorIndex_ = Integer.parseInt(test.substring(0, test.indexOf("_")));
          int specId = Integer.parseInt(test.substring(test.indexOf("_") + 1, test.length()));

          short connectorType_ = TrackerMappings.getConnectorType(connectorIndex_);

          // Marked as drawn so that a later requirement linking to the same item does not queue it
          // again.
          alreadyDrawnReqs.add(test);

          jsonOutput.append("{");

          switch (connectorType_)
          {
            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
              AbstractIssueSource engine3 = (AbstractIssueSource)(session.getAttribute("thirdparty.requirement.engine." + connectorIndex_));
              String issueURL3 = "";

              if (engine3 != null)
              {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                issueURL3 = engine3.getIssueUrl(specId);
              }
              else
              {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                issueURL3 = ServiceLocator.getEntry(connectorIndex_).getIssueUrl(specId);
              }

              jsonOutput.append("\"name\":\""
                      + "{4_" + connectorType_ + "}"
                      + issueURL3
                      + "\",");
              break;
            case 1:
            case 2:
              jsonOutput.append("\"name\":\""
                              + "{4_" + connectorType_ + "}"
                              + "R_"
                              + specId
                              + "\",");
              break;
          }

          jsonOutput.append("\"value\":3");

          jsonOutput.append("},");
        }

      }
    }

    // Each node ends with "}," so the last comma is dropped; the output stays empty when no
    // requirement has links.
    if ((jsonOutput.length() > 0)&&(jsonOutput.charAt(jsonOutput.length() - 1) == ','))
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

    System.out.println("- - - - output = " + jsonOutput);
    return jsonOutput.toString();
  }

  /** Builds the specification matrix of the specifications held in a folder. */
  public static String specificationMatrixByFolder(HttpSession session, String folderId)
  {
    String idErr = JsonApiHelper.validateInt("folderId", folderId);
    if (idErr != null) return idErr;
    String specificationIds = ServiceLocator.getSyncService().getSpecificationIdsOfFolder(folderId);
    return buildSpecificationMatrix(session, specificationIds, "{3}FL_" + folderId);
  }

  /** Builds the specification matrix of the given specifications. */
  public static String specificationMatrix(HttpSession session, String specificationIds)
  {
    return buildSpecificationMatrix(session, specificationIds, null);
  }

  /** Builds the specification matrix, linked to fromNode when one is given. */
  public static String buildSpecificationMatrix(HttpSession session, String specificationIds, String fromNode)
  {
    Vector vSpecificationIds = CConversionUtils.delimitedStringToStringVector(specificationIds, ",");
    // Empty input returns before validation and the rights checks.
    if ((vSpecificationIds == null)||(vSpecificationIds.size() == 0))
      return "{\"matrix\":[]}";

    String idsErr = JsonApiHelper.validateIntegerList("specificationIds", vSpecificationIds, true);
    if (idsErr != null) return idsErr;

    // Both rights must pass before any link data is read.
    String speErr = JsonApiHelper.validateRight(session, 307);
    if (speErr != null) return speErr;

    String dreErr = JsonApiHelper.validateRight(session, 308);
    if (dreErr != null) return dreErr;

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"matrix\":[");

    LinkedHashSet specsToProcess = new LinkedHashSet();
    LinkedHashSet allUsefulSpecificationIds = new LinkedHashSet();

    // The LinkedHashSet drops duplicate ids and keeps the order in which they were given.
    specsToProcess.addAll(CConversionUtils.vectorStringToVectorInt(vSpecificationIds));

    if (fromNode != null)
    {
      // With a folder node, each specification first gets a weight-1 link from that node, with the
      // id "root_5_<specId>".
      for (int testId : (LinkedHashSet<Integer>) specsToProcess)
      {
        jsonOutput.append("{");
        jsonOutput.append("\"from\":\"" + fromNode + "\",");
        jsonOutput.append("\"to\":\"{5}S_" + testId + "\",");
        jsonOutput.append("\"value\":1,");
        jsonOutput.append("\"id\":\"root_5_" + testId + "\"");
        jsonOutput.append("},");
      }
    }

    appendTestToDefectLinks(session, jsonOutput, specsToProcess, allUsefulSpecificationIds);

    // With the lifecycle enabled, the specification links are drawn for the ids gathered by
    // appendTestToDefectLinks instead of the requested ones.
    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
    {
      appendSpecificationLinks(session, jsonOutput, allUsefulSpecificationIds);
    }
    else
      appendSpecificationLinks(session, jsonOutput, specsToProcess);

    // more than the opening "{\"matrix\":[" means a trailing comma to drop
    if (jsonOutput.length() > 13)
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

  /** Builds the test matrix of the tests held in a folder. */
  public static String testMatrixByFolder(HttpSession session, String folderId)
  {
    String idErr = JsonApiHelper.validateInt("folderId", folderId);
    if (idErr != null) return idErr;
    String testCaseIds = ServiceLocator.getSyncService().getTestIdsOfFolder(folderId);
    return buildTestMatrix(session, testCaseIds, "{3}FL_" + folderId);
  }

  /** Builds the test matrix of the given tests. */
  public static String testMatrix(HttpSession session, String testCaseIds)
  {
    return buildTestMatrix(session, testCaseIds, null);
  }

  /** Builds the test matrix, linked to toNode when one is given. */
  public static String buildTestMatrix(HttpSession session, String testCaseIds, String toNode)
  {
    Vector vTestCaseIds = CConversionUtils.delimitedStringToStringVector(testCaseIds, ",");

    if ((vTestCaseIds == null)||(vTestCaseIds.size() == 0))
      return "{\"matrix\":[]}";

    String idsErr = JsonApiHelper.validateIntegerList("testIds", vTestCaseIds, true);
    if (idsErr != null) return idsErr;

    // Right 615 is needed only when specifications take part in the lifecycle.
    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
    {
      String spErr = JsonApiHelper.validateRight(session, 615);
      if (spErr != null) return spErr;
    }
    String reqErr = JsonApiHelper.validateRight(session, 616);
    if (reqErr != null) return reqErr;
    String isuErr = JsonApiHelper.validateRight(session, 614);
    if (isuErr != null) return isuErr;

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"matrix\":[");

    // The sets collect the ids reached at each stage and feed the next stage; insertion order
    // keeps the output stable.
    LinkedHashSet testToProcess = new LinkedHashSet();
    LinkedHashSet allUsefulSpecificationIds = new LinkedHashSet();
    LinkedHashSet allUsefulRequirementIds = new LinkedHashSet();

    testToProcess.addAll(CConversionUtils.vectorStringToVectorInt(vTestCaseIds));
    // One defect list is shared by all connectors so that the helpers see defects already
    // gathered.
    ArrayList allDefects = new ArrayList();

    if (toNode != null)
    {
      // With a folder node, each test first links to it, with the id "6_<testId>_root".
      for (int testId : (LinkedHashSet<Integer>) testToProcess)
      {
        jsonOutput.append("{");
        jsonOutput.append("\"from\":\"{6}T_" + testId + "\",");
        jsonOutput.append("\"to\":\"" + toNode + "\",");
        jsonOutput.append("\"value\":1,");
        jsonOutput.append("\"id\":\"6_" + testId + "_root\"");
        jsonOutput.append("},");
      }
    }

    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
    {
      appendUsefulSpecToTestLinks(session, jsonOutput, testToProcess, allUsefulSpecificationIds, allDefects);
      System.out.println("- - - - - allUsefulSpecificationIds = " + allUsefulSpecificationIds);
    }

    // Each requirement connector is searched in turn, and the requirement ids found so far
    // accumulate across connectors.
    for (int serviceIndex = 0; serviceIndex < AppSettings.requirementConfigBackup.nbConnectors; serviceIndex++)
    {
      TrackerMappings.getConnectorType(serviceIndex);
      String connectorName = TrackerMappings.getConnectorTypeName(serviceIndex);

      System.out.println("\n          ***********************************************************");
      System.out.println("           SEARCH REQUIREMENTS FROM " + connectorName);
      System.out.println("          ***********************************************************\n");

      // Requirements are looked up from the gathered specifications when the lifecycle is enabled,
      // otherwise directly from the tests.
      appendRequirementLinks(session, jsonOutput, serviceIndex, AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() ? allUsefulSpecificationIds : testToProcess, allUsefulRequirementIds, allDefects);
      System.out.println("- - - - - - - - - - allUsefulRequirementIds = " + allUsefulRequirementIds);

      appendLinksOfRequirements(session, jsonOutput, serviceIndex, allUsefulRequirementIds, allDefects);
    }

    // more than the opening "{\"matrix\":[" means a trailing comma to drop
    if (jsonOutput.length() > 13)
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

  /** Builds the test network of the tests held in a folder. */
  public static String testNetworkByFolder(HttpSession session, String folderId)
  {
    String idErr = JsonApiHelper.validateInt("folderId", folderId);
    if (idErr != null) return idErr;

    String testCases = ServiceLocator.getSyncService().getTestIdsOfFolder(folderId);
    Vector testCases_ = CConversionUtils.delimitedStringToIntegerVector(testCases, ",");
    // An empty folder returns an empty network without querying links.
    if (testCases_.size() == 0)
      return "{\"network\":[]}";

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append(testNetwork(session, testCases));

    return jsonOutput.toString();
  }

  /** Builds the network of the given tests. */
  public static String testNetwork(HttpSession session, String testCaseIds)
  {
    Vector vTestCaseIds = CConversionUtils.delimitedStringToStringVector(testCaseIds, ",");

    String idsErr = JsonApiHelper.validateIntegerList("testIds", vTestCaseIds, true);
    if (idsErr != null) return idsErr;
    if (vTestCaseIds.size() == 0)
      return "{\"network\":[]}";

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"network\":[");

    jsonOutput.append(buildTestLinks(session, vTestCaseIds));

    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

  private static String buildTestLinks(HttpSession session, Vector testCaseIds)
  {
    StringBuffer jsonOutput = new StringBuffer();

    // The keys of the returned table are test ids, and the values list the tests linked to each
    // one.
    Hashtable vSpecificationsByRequirement = CConversionUtils.xmlHashtableToIntegerCIdHashtable(ServiceLocator.getConfigService().getLinkedTests(testCaseIds));

    Vector alreadyDrawnTestSteps = new Vector();

    // Hashtable enumeration order is unspecified, so node order can differ between calls.
    Enumeration keys = vSpecificationsByRequirement.keys();
    while (keys.hasMoreElements())
    {
      int testCaseId = (Integer) keys.nextElement();
      Vector covTest = (Vector) (vSpecificationsByRequirement.get(testCaseId));

      Vector toBeAdded = new Vector();

      if ((covTest == null)||(covTest.size() <= 0)) continue;

      // Records the test as drawn so it is not queued again as a linked item.
      alreadyDrawnTestSteps.add(testCaseId);

      jsonOutput.append("{");
      jsonOutput.append("\"name\":\""
              + "{6}T_"
              + testCaseId
              + "\",");
      jsonOutput.append("\"value\":" + (3 + covTest.size()) + ",");

      jsonOutput.append("\"linkWith\":[");

      for (CIdDescriptor test : (Vector<CIdDescriptor>) covTest)
      {
        int specId = test.id;
        // Only tests not yet drawn are queued to get their own node entry.
        if (!alreadyDrawnTestSteps.contains(specId))
          toBeAdded.add(specId);

        jsonOutput.append("\""
                + "{6}T_"
                + specId
                + "\",");
      }

      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

      jsonOutput.append("]");

      jsonOutput.append("},");

      // append additional tc
      if (toBeAdded.size() > 0)
      {
        for (int test : (Vector<Integer>) toBeAdded)
        {
          int testcaseId_ = test;

          alreadyDrawnTestSteps.add(testcaseId_);

          jsonOutput.append("{");
          jsonOutput.append("\"name\":\""
                  + "{6}T_"
                  + testcaseId_
                  + "\",");

          jsonOutput.append("\"value\":3");

          jsonOutput.append("},");
        }

      }
    }

    // Removes the comma left after the last node, if any.
    if (jsonOutput.length() > 0 && jsonOutput.charAt(jsonOutput.length() - 1) == ',')
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

    return jsonOutput.toString();
  }

  /** Builds the matrix linking every bug tracking connector to the root and to its bugs. */
  public static String connectorMatrix(HttpSession session)
  {
    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"matrix\":[");

    // Every bug tracking connector is first linked to "Root" with weight 1.
    for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++)
    {
      short connectorType = ReportFieldUtils.connectorTypeAt(i);
      String connectorName = ReportFieldUtils.connectorTypeName(i);

      jsonOutput.append("{");
      jsonOutput.append("\"from\":\"" + "{conn_" + connectorType + "}" + connectorName + "\",");
      jsonOutput.append("\"to\":\"Root\",");
      jsonOutput.append("\"value\":1,");
      jsonOutput.append("\"id\":\"conn_" + connectorType + "_root" + "\"");
      jsonOutput.append("},");
    }

    boolean isFirst = true;
    // takenInto is shared across all connectors and passed to each bugMatrix call.
    ArrayList takenInto = new ArrayList();
    for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++)
    {
      String output = bugMatrix(session, "" + i, takenInto);

      // Outputs not longer than the empty wrapper carry no links and are skipped.
      if (output.length() > 13)
      {
        // strip the "{\"matrix\":[" prefix and the "]}" suffix
        String output_ = output.substring(11, output.length());
        String output__ = output_.substring(0, output_.length() - 2);

        // A comma is inserted between the bodies of consecutive connectors, never before the first
        // one.
        if (isFirst == false)
          jsonOutput.append(",");
        else isFirst = false;

        jsonOutput.append(output__);
      }
    }
    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

}
