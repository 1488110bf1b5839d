package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;
import java.util.Vector;

/**
 * Maps the tests of a statistics view to their assignments, as the "assigned to" tree of
 * StatisticsPanel (RowSelectionPanel, TreeFactoryImpl2.setAssignments) reads them.
 */
public class DatasetMapper
{
    /**
     * The tests given (TestNode) that have an assignment: Integer test id -> CAssignmentDescriptor.
     */
    public static HashMap buildMap(Vector pTests)
    {
        HashMap lAssignments = new HashMap();
        // A null vector gives an empty map. Tests without an assignment are left out, and a
        // repeated test id keeps the later descriptor.
        for (int i = 0; pTests != null && i < pTests.size(); i++) {
            TestNode lTest = (TestNode) pTests.get(i);
            if (lTest.getAssignmentDescriptor() != null) {
                lAssignments.put(Integer.valueOf(lTest.getId()), lTest.getAssignmentDescriptor());
            }
        }
        // Logs at level 4, for example "3 assigned tests of 10".
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dataset mapper]  ", lAssignments.size() + " assigned tests of " + (pTests == null ? 0 : pTests.size()));
        return lAssignments;
    }
}
