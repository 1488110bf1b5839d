/*
 * Accepts every node of type 1, and rejects any other node only when both its select state and
 * filter state equal 1.
 */
package acme;

public class ResultFilter implements ObjectFilter, ImportTask {
    @Override
    public boolean accepts(final Object obj) {
        final NodeInfo2 nodeInfo = (NodeInfo2)obj;
        if (nodeInfo.getType() == 1) {
            return true;
        }
        if (nodeInfo.getSelectState() == 1 && nodeInfo.getFilterState() == 1) {
            return false;
        }
        return true;
    }
}
