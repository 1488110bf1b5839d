/*
 * Exposes a parameter set as raw-typed maps, rows, children, a count and a label, on top of the
 * execution statistics it extends.
 */
package acme;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

public interface ParamContainer extends ExecutionStatistics {
    HashMap getIndexMap();

    LinkedHashMap getNameMap();

    LinkedHashMap getValueMap();

    LinkedHashMap getOrderMap();

    String getLabel();

    Vector getRows();

    int getCount();

    Vector getChildren();
}
