package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Compares the dependencies between the tests of a campaign (&lt;object id name parentId/&gt;: the test
 * and the test it depends on) with the campaign's current test order (&lt;object id name/&gt;). The
 * tests taking part in a dependency are put in an order where each comes after the tests it depends
 * on, keeping the current order wherever the dependencies leave a choice; the tests caught in a
 * dependency cycle cannot be ordered and are the conflicts.
 */
public class ListComparison
{
    /** the ordered tests with dependencies, as &lt;object id name/&gt; elements */
    private final StringBuffer xmlItems = new StringBuffer();
    /** ids of the tests caught in a dependency cycle */
    private final Vector conflicts = new Vector();

    public ListComparison(Node pDependencyList, Node pOrderList)
    {
        // names and positions from the current order
        LinkedHashMap lNames = new LinkedHashMap();
        NodeList lOrder = ((Element) pOrderList).getElementsByTagName("object");
        for (int i = 0; i < lOrder.getLength(); i++) {
            Element lObject = (Element) lOrder.item(i);
            // A repeated id keeps its first position but takes the last name, as LinkedHashMap
            // keeps insertion order when a key is put again.
            lNames.put(lObject.getAttribute("id"), lObject.getAttribute("name"));
        }

        // test id -> ids of the tests it depends on
        LinkedHashMap lDependsOn = new LinkedHashMap();
        // A null dependency list gives no items and no conflicts.
        NodeList lDependencies = pDependencyList == null ? null : ((Element) pDependencyList).getElementsByTagName("object");
        for (int i = 0; lDependencies != null && i < lDependencies.getLength(); i++) {
            Element lDependency = (Element) lDependencies.item(i);
            String lId = lDependency.getAttribute("id");
            String lParentId = lDependency.getAttribute("parentId");
            if (!lNames.containsKey(lId)) {
                // Tests found only in the dependency list come after all ordered tests, in
                // dependency-list order.
                lNames.put(lId, lDependency.getAttribute("name"));
            }
            dependsOn(lDependsOn, lId).add(lParentId);
            // The depended-on test gets an entry too, possibly empty, so it is placed and listed
            // as well.
            dependsOn(lDependsOn, lParentId);
        }
        for (Object lId : lDependsOn.keySet()) {
            if (!lNames.containsKey(lId)) {
                // A depended-on test absent from both lists gets an empty name.
                lNames.put(lId, "");
            }
        }

        // the tests with dependencies, in the current order
        Vector lPending = new Vector();
        for (Object lId : lNames.keySet()) {
            if (lDependsOn.containsKey(lId)) {
                lPending.add(lId);
            }
        }

        // repeatedly take the first pending test whose dependencies are all placed
        Vector lPlaced = new Vector();
        boolean lProgress = true;
        // Each pass places at most one test and restarts from the front, so the earliest test in
        // the current order wins whenever several are free. Example: order 1, 2, 3 with 1
        // depending on 3 gives 3 then 1; test 2 has no dependency and is left out.
        while (!lPending.isEmpty() && lProgress) {
            lProgress = false;
            for (int i = 0; i < lPending.size(); i++) {
                String lId = (String) lPending.get(i);
                if (lPlaced.containsAll((Vector) lDependsOn.get(lId))) {
                    lPlaced.add(lId);
                    lPending.remove(i);
                    xmlItems.append("<object id=\"" + CTextUtils.escapeAttributeString(lId) + "\" name=\""
                        + CTextUtils.escapeAttributeString((String) lNames.get(lId)) + "\"/>");
                    lProgress = true;
                    break;
                }
            }
        }
        // Besides the tests of a cycle, this includes every test depending on one, directly or
        // through others. A test depending on itself is a conflict too.
        conflicts.addAll(lPending);

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[list compare  ]  ", "ordered tests with dependencies: " + lPlaced + ", conflicts: " + conflicts);
    }

    private static Vector dependsOn(LinkedHashMap pDependsOn, String pId)
    {
        Vector lParents = (Vector) pDependsOn.get(pId);
        if (lParents == null) {
            lParents = new Vector();
            pDependsOn.put(pId, lParents);
        }
        return lParents;
    }

    /** the ids of the tests that cannot be ordered, because their dependencies form a cycle */
    public Vector getConflicts()
    {
        return conflicts;
    }

    /** the tests with dependencies, each after the tests it depends on, as &lt;object id name/&gt; elements */
    public String getXmlItems()
    {
        return xmlItems.toString();
    }
}
