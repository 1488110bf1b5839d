package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.descriptor.CAssignmentDescriptor;
import com.zenrano.xcommon.type.descriptor.CSelfServiceDescriptor;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorHandler2 implements LevelIndices, ImportTask, IConstants {

    public static Hashtable[] loadCoverageStats(String projName, HashMap requirementStatuses, String simName) {
        // gathers the objects of the given project for every connector, along with their test data
        Vector projectIds = new Vector();
        projectIds.add(projName);

        // Both arrays are indexed by connector number, from 0 to nbConnectors - 1, so entry i of
        // one always matches entry i of the other.
        Vector[] requirementIds = new Vector[ConfigHolder.requirementConfigBackup.nbConnectors];
        HashMap[] testData = new HashMap[ConfigHolder.requirementConfigBackup.nbConnectors];

        Document requirementDoc = null;
        for (int cnt = 0; cnt < ConfigHolder.requirementConfigBackup.nbConnectors; cnt++) {
            requirementDoc = CXmlDocumentFactory.createXMLDoc(ServiceHub.getInstance().getObjectsXml(cnt, projectIds, simName));
            requirementIds[cnt] = collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(requirementDoc, "//object"));
            // one map per connector, indexed by connector #
            testData[cnt] = ServiceHub.getInstance().getTestData(cnt, requirementIds[cnt], simName);
        }

        // The requirement statuses are turned into a priority order before the statistics are
        // computed.
        return computeCoverageStatsArray(requirementIds, testData, resolveStatusPriority(requirementStatuses));
    } // loadCoverageStats

    public static HashMap parseAssignmentDescriptors(Vector connectors) {
        String data = ServiceHub.getInstance().getAssignmentsXml(connectors);
        Document doc = CXmlDocumentFactory.createXMLDoc(data);
        NodeList testList = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//test");

        HashMap result = new HashMap();

        for (int rowCnt = 0; rowCnt < testList.getLength(); rowCnt++) {
            Node test = testList.item(rowCnt);

            // Every attribute read here must be present and numeric. A missing attribute or a
            // non-numeric value aborts the whole parse with an exception.
            int tstId = Integer.parseInt( test.getAttributes().getNamedItem("id").getNodeValue() );
            int authorId = Integer.parseInt( test.getAttributes().getNamedItem("author").getNodeValue() );
            int devId = Integer.parseInt( test.getAttributes().getNamedItem("developer").getNodeValue() );

            int authorStatusId = Integer.parseInt( test.getAttributes().getNamedItem("progressAuth").getNodeValue() );
            int devStatusId = Integer.parseInt( test.getAttributes().getNamedItem("progressDev").getNodeValue() );

            // If a test id repeats, the later row's descriptor overwrites the earlier one.
            result.put( tstId,
                    new CAssignmentDescriptor(authorId, authorStatusId, devId, devStatusId) );
        } // for rowCnt

        return result;
    } // parseAssignmentDescriptors

    public static HashMap parseSelfServiceDescriptors(Vector connectors) {
        HashMap result = new HashMap();

        String data = ServiceHub.getInstance().getSelfServiceXml(connectors);
        Document doc = CXmlDocumentFactory.createXMLDoc(data);
        NodeList testList = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//test");

        Vector descriptors = new Vector();

        int prevTestId = -1;
        for (int rowCnt = 0; rowCnt < testList.getLength(); rowCnt++) {
            Node test = testList.item(rowCnt);

            int tstId = Integer.parseInt( test.getAttributes().getNamedItem("id").getNodeValue() );
            int operId = Integer.parseInt( test.getAttributes().getNamedItem("operatorId").getNodeValue() );
            String operName = test.getAttributes().getNamedItem("operatorName").getNodeValue();
            int agentId = Integer.parseInt( test.getAttributes().getNamedItem("agentId").getNodeValue() );
            String agentName = test.getAttributes().getNamedItem("agentName").getNodeValue();

            // Rows are grouped by comparing each id with the previous one, so all rows of one test
            // must arrive next to each other. If the same id appears again in a later run, its put
            // replaces the list stored for the earlier run.
            if (prevTestId == -1)
                prevTestId = tstId;

            if (tstId != prevTestId) {
                if (descriptors.size() > 0) {
                    result.put(prevTestId, descriptors);
                    descriptors = new Vector();
                    descriptors.addElement( new CSelfServiceDescriptor(operId, operName, agentId, agentName) );
                } // if

                prevTestId = tstId;
            } else
                descriptors.addElement( new CSelfServiceDescriptor(operId, operName, agentId, agentName) );
        } // for rowCnt

        // The last run is never closed by an id change inside the loop, so it is stored here. An
        // empty result means no test rows were collected.
        if (descriptors.size() > 0)
            result.put(prevTestId, descriptors);

        return result;
    } // parseSelfServiceDescriptors

    /**
     * Zero returns the localized "today" label rather than an empty string. A negative value fails
     * both checks below and yields an empty string.
     */
    public static String formatElapsedTime(long hrs, CLocalization localInfo) {
        if (hrs == 0)
            return localInfo.getTerm("label.calendar.Today");
        else {
            StringBuffer result = new StringBuffer();
            // Whole multiples of 365 go under the "label.y" term, and the remainder goes under
            // "label.d". For example, 400 gives "1" + y + " " + "35" + d, and 365 gives only the
            // year part with no trailing space.
            if (hrs / 365 > 0) {
                result.append("" + hrs / 365 + localInfo.getTerm("label.y"));
                hrs = hrs % 365;
            }
            if (hrs > 0) {
                // The separator is added only when a year part precedes it.
                if (result.length() > 0)
                    result.append(" ");

                result.append("" + hrs + localInfo.getTerm("label.d"));
            }

            return result.toString();
        }
    } // formatElapsedTime
} // ErrorHandler2
