package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Maps test status codes 10, 20 and 30 to labels, colors, allowed transitions and coverage
 * percentages, with configured terms taking precedence over the localization.
 */
public class TestStatusUtils implements ImportTask, IConstants {
    static HashMap statusCodesByName = new HashMap();
    static HashMap statusNamesByCode = new HashMap();
    public static HashMap statusTermKeys = new HashMap();

    /**
     * Registers the custom status terms from the configuration.
     *
     */
    static {

        if ( AppSettings.applicationConfigBackup.terminologyTestStatusNew != null &&
             AppSettings.applicationConfigBackup.terminologyTestStatusNew.trim().length() > 0 ) {
            statusCodesByName.put(AppSettings.applicationConfigBackup.terminologyTestStatusNew.trim(), (short)10);
            statusNamesByCode.put((short)10, AppSettings.applicationConfigBackup.terminologyTestStatusNew.trim());
            statusTermKeys.put("report.status.New", AppSettings.applicationConfigBackup.terminologyTestStatusNew.trim());
        }

        if ( AppSettings.applicationConfigBackup.terminologyTestStatusAck != null &&
             AppSettings.applicationConfigBackup.terminologyTestStatusAck.trim().length() > 0 ) {
            statusCodesByName.put(AppSettings.applicationConfigBackup.terminologyTestStatusAck.trim(), (short)20);
            statusNamesByCode.put((short)20, AppSettings.applicationConfigBackup.terminologyTestStatusAck.trim());
            statusTermKeys.put("report.status.Acknowledged", AppSettings.applicationConfigBackup.terminologyTestStatusAck.trim());
        }

        if ( AppSettings.applicationConfigBackup.terminologyTestStatusApproved != null &&
             AppSettings.applicationConfigBackup.terminologyTestStatusApproved.trim().length() > 0 ) {
            statusCodesByName.put(AppSettings.applicationConfigBackup.terminologyTestStatusApproved.trim(), (short)30);
            statusNamesByCode.put((short)30, AppSettings.applicationConfigBackup.terminologyTestStatusApproved.trim());
            statusTermKeys.put("report.status.Approved", AppSettings.applicationConfigBackup.terminologyTestStatusApproved.trim());
        }
    }

    /**
     * Translates a status code into its label, using the custom terminology first.
     *
     */
    public static String getStatusName(short statusCode) {
        return getStatusName(statusCode, AppSettings.localization);
    }

    public static String getStatusName(short statusCode, CLocalization localization) {
        // The map is keyed by Short and autoboxing the argument finds it; codes other than 10, 20
        // and 30 give "()".
        String storedValue = (String)statusNamesByCode.get(statusCode);;

        if ( storedValue != null )
          return storedValue;

        switch (statusCode) {
            case 10:
                return localization.getTerm("report.status.New");
            case 20:
                return localization.getTerm("report.status.Acknowledged");
            case 30:
                return localization.getTerm("report.status.Approved");
            default:
                return "()";
        }
    }

    public static short getStatusCode(String statusLabel) {
        return getStatusCode(statusLabel, AppSettings.localization);
    }

    public static short getStatusCode(String statusLabel, CLocalization localization) {
        // A configured term is matched exactly; a label matching no configured or localized term
        // gives 10, so unknown labels count as New.
        Short storedValue = (Short)statusCodesByName.get(statusLabel);

        if ( storedValue != null )
          return storedValue.shortValue();

        // statusLabel must not be null, or equals throws a NullPointerException.
        if (statusLabel.equals(localization.getTerm("report.status.New")))
            return 10;
        else if (statusLabel.equals(localization.getTerm("report.status.Acknowledged")))
            return 20;
        else if (statusLabel.equals(localization.getTerm("report.status.Approved")))
            return 30;
        else
            return 10;
    }

    public static String translateTerm(String oldTermKey, CLocalization localization) {
        String storedValue = (String)statusTermKeys.get(oldTermKey);;

        if ( storedValue != null )
          return storedValue;

        return localization.getTerm(oldTermKey);
    }

    /**
     * Returns the color of the given status, or null for an unknown status.
     *
     */
    public static Color getStatusColor(short statusCode) {
        Color res = null;
        switch (statusCode) {
            case 10:
                res = IConstantsStyle.COLOR_STATUS_NEW;
                break;
            case 20:
                res = IConstantsStyle.COLOR_STATUS_ACKNOWLEDGED;
                break;
            case 30:
                res = IConstantsStyle.COLOR_STATUS_APPROVED;
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Builds the status options string with the default localization.
     *
     */
    public static String getStatusLabel(short statusCode) {
        return getStatusOptionsString(statusCode, AppSettings.localization);
    }

    /**
     * Builds "name:rgb:code:allowed" entries for every status, separated by ";".
     */
    public static String getStatusOptionsString(short matchingStatusCode, CLocalization localization) {
        StringBuffer s = new StringBuffer();

        for (int i=0; i < IndexTables.TEST_STATUSES.length; i++) {
            short statusCode = IndexTables.TEST_STATUSES[i];
            s.append(getStatusName(IndexTables.TEST_STATUSES[i].shortValue(), localization));
            s.append(":");
            s.append(getStatusColor(IndexTables.TEST_STATUSES[i].shortValue()).getRGB());
            s.append(":");
            s.append(statusCode);
            s.append(":");
            s.append(isTransitionAllowed(matchingStatusCode, statusCode) ? "1" : "0");
            if (i < IndexTables.TEST_STATUSES.length-1)
                s.append(";");
        }

        return s.toString();
    }

    /**
     * A change to a different status needs the one permission tied to that particular from/to
     * pair; from any unknown status only keeping the same code is allowed.
     */
    private static boolean isTransitionAllowed(short matchingStatusCode, short statusCode) {

        // keeping the current status is always allowed
        if ( statusCode == matchingStatusCode )
          return true;

        switch (matchingStatusCode) {
            case 10:
                if ( statusCode == 20
                    && AppSettings.hasPermission(661) )
                  return true;

                if ( statusCode == 30
                    && AppSettings.hasPermission(659) )
                  return true;
                break;
            case 20:
                if ( statusCode == 10
                    && AppSettings.hasPermission(662) )
                  return true;

                if ( statusCode == 30
                    && AppSettings.hasPermission(663) )
                  return true;
                break;
            case 30:
                if ( statusCode == 10
                    && AppSettings.hasPermission(664) )
                  return true;

                if ( statusCode == 20
                    && AppSettings.hasPermission(666) )
                  return true;
                break;
            default:
                break;
        }

        return false;
    }


    /**
     * Returns the coverage percentage configured for the given status, or 100 when
     * coverage by status and executability is disabled.
     *
     */
    public static short getCoveragePercent(short statusCode) {

        if ( ! AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled() )
          return 100;

        // Every code except 10 and 20, unknown codes included, uses the Approved percentage.
        switch (statusCode) {
            case 10:
                return (short)AppSettings.applicationConfigBackup.getCoverageTestStatusNewPercent();
            case 20:
                return (short)AppSettings.applicationConfigBackup.getCoverageTestStatusAckPercent();
            default:
                return (short)AppSettings.applicationConfigBackup.getCoverageTestStatusApprovedPercent();
        }
    }

    /**
     * Returns the label for the given executability percentage.
     *
     */
    public static String getExecutabilityLabel(short executability) {
        return getExecutabilityLabel(executability, AppSettings.localization);
    }

    /**
     * Returns the label for the given executability percentage.
     */
    public static String getExecutabilityLabel(short executability, CLocalization localization) {
        switch (executability) {
            case 0:
                return localization.getTerm("report.executability.Not_Executable");
            case 100:
                return localization.getTerm("report.executability.Executable");
            default:
                return localization.getTerm("report.executability.Partially_Executable") + ": " + executability + "%";
        }
    }

    /**
     * Returns the status code unchanged.
     *
     */
    public static short normalizeStatus(short statusCode) {
        return statusCode;
    }

    /**
     * This procedure updates the testExecutability field of a test in the database,
     * given its test id.
     *
     */
    public static String updateExecutability(String testId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "automatically updating executability of test T_ " + testId + " in the database...");
        String testRealExecutability = ServiceLocator.getReader().getTestCompletionStatus(testId);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "- - - - - - testRealExecutability = " + testRealExecutability);
        String testDataId = ServiceLocator.getReader().getTestDataIdsByTag(testId);
        ServiceLocator.getUpdater().updateTestDataExecutability(testDataId, testRealExecutability);
        return testRealExecutability;
    }

    /**
     * This procedure updates the testExecutability field of a test in the database and in the tree,
     * given its test id.
     *
     */
    public static void updateTestExecutabilityInTree (String testId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "automatically updating executability of test T_ " + testId + " in the database...");
        // The node is looked up by tree id; testId must be numeric or parseInt throws.
        String treeId = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(testId));
        FilterableTreeNode testNode = (FilterableTreeNode)AppSettings.getTestNodeIndex().get(treeId);

        // Without a node in the tree nothing is written at all, not even to the database.
        if (testNode == null) {
            // the test is not in the tree
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Couldn't find the test in the tree!");
            return;
        }
        // update the database
        String testRealExecutability = ServiceLocator.getReader().getTestCompletionStatus(testId);
        String testDataId = ServiceLocator.getReader().getTestDataIdsByTag(testId);
        ServiceLocator.getUpdater().updateTestDataExecutability(testDataId, testRealExecutability);

        // While mode 7 is shown the whole tree is refreshed; otherwise the node is removed and
        // reinserted at its name-sorted index so it keeps its order after the change.
        if (ServiceLocator.getTreeManager().isReadOnly((short)7)) {
            // the mode is displayed: refresh the whole tree
            AppSettings.contentPanel.refresh();
        }
        else {
            // update the model locally
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "modifying the model locally to update an existing node...");
            TestNode test = (TestNode)testNode.getUserObject();
            // The executability string must parse as a short.
            test.setExecutability(Short.parseShort(testRealExecutability));
            FilterableTreeNode parent = (FilterableTreeNode)testNode.getParent();
            testNode.removeFromParent();
            parent.insert(testNode, TreeNodeUtils.insertIndex(parent, test.getName(), (short) 6));
            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 7, testNode);
            AppSettings.contentPanel.refresh();
        }
    }

    /**
     * Returns the next level, or 1 when coverage by status and executability is disabled.
     *
     */
    public static short nextLevel(short prevLevel) {
        if ( ! AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled() )
            return 1;

        return (short)(prevLevel + 1);
    }

    /**
     * Prefixes the given key with "P".
     *
     */
    public static String toPrefixedKey(short k) {
        return "P" + k;
    }

    /**
     * Parses a key prefixed with "P"; returns -1 for any other key.
     *
     */
    public static short parsePrefixedKey(String k) {
        if (k.startsWith("P"))
            return Short.parseShort(k.substring(1));
        else
            return -1;
    }

    /**
     * Always returns black.
     *
     */
    public static Color getNeutralColor(short s) {
        return Color.black;
    }

    /**
     * Returns the label of a priority level (10 high, 20 normal, 30 low) of a test or an
     * exploratory session, as the REST history records it (change code 85).
     */
    public static String levelLabel(short level) {
        return ReportStatusPriority.getPriorityName(level);
    }

    /**
     * Returns the label of the value a test's details item 10 holds, its status (change code 83).
     */
    public static String priorityLabel(short statusCode) {
        return getStatusName(statusCode);
    }

    public static String getTestTypeName(int type) {
        return getTestTypeName(type, AppSettings.localization);
    }

    public static String getTestTypeName(int type, CLocalization localization){
        String root = (String)AppSettings.testTypeNamesById.get(type);
        // the stored name is either shown as is or looked up in the localization
        String res = AppSettings.showGrid ? (root != null ? root:localization.getTerm("test_type.Undefined")) : (root != null ? localization.getTerm(root, true):localization.getTerm("test_type.Undefined"));
        if (res == null) res = "";
        return res;
    }

    public static int getTestTypeCode(String testTypeName){
        return getTestTypeCode(testTypeName, AppSettings.localization);
    }

    public static int getTestTypeCode(String testTypeName, CLocalization localization){
        Enumeration codes = AppSettings.testTypeNamesById.keys();
        while (codes.hasMoreElements()) {
            int c = ((Integer)codes.nextElement()).intValue();
            if (AppSettings.showGrid) {
                if (((String)AppSettings.testTypeNamesById.get(c)).equals(testTypeName)) return c;
            }
            // otherwise compare against the localized term
            else {
                if (localization.getTerm((String)AppSettings.testTypeNamesById.get(new Integer(c))).equals(testTypeName)) return c;
            }
        }
        return 1;
    }

    public static Color getTestTypeColor(int type){
        Color color = (Color)AppSettings.testTypeColorsById.get(type);
        if (color==null) color = IConstantsStyle.COLOR_WHITE;
        return color;
    }

    /**
     * Scans the interval [newIndex,32767] in steps of 100 to find the first free idxInFolder
     * for the given number of test cases.
     *
     */
    public static int findFreeTestCaseIndex(String folderId, String newIndex, int testcases){
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "searching for the first sequential free index from " + newIndex + " for " + testcases + " test cases...");
        boolean found = false; // set to true when the loop finds an unused testcase index
        int index=Integer.parseInt(newIndex);

        if (index%100 != 0)
          index = 100*(index/100+1);
        for (index=index; index<=Short.MAX_VALUE; index+=100) {
            String xml = ServiceLocator.getReader().getCaseIdsXml(folderId, consecutiveIds(index, testcases));
            int matches = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(xml), "//object").getLength();

            if ( matches > 0 ) {
                continue;
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "Index found: " + index);
                found = true;
                break;
            }
        }
        if (found) return index;
        else return -1;
    }

    /**
     * Finds the first free idxInFolder after the maximum existing one.
     *
     */
    public static int findFirstFreeIndex(String folderId){
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "searching for the first free index...");
        String maxIndex = ServiceLocator.getReader().getMaxTestcaseIndex(folderId);
        if (maxIndex == null || maxIndex.length() == 0) {
            // no test cases in this folder so far: start at 1
            return 1;
        }
        else {
            // start from the next index after the maximum existing one
            return Integer.parseInt(maxIndex)+1;
        }
    }

    private static Vector consecutiveIds(int start, int n){
        Vector res= new Vector();
        for (int i=0; i<n; i++)
            res.add(new Integer(start++));
        return res;
    }
}
