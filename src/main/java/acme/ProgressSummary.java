package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Item with a progress: name, completed and total (projects, authored and developed tests).
 */
public class ProgressSummary extends CDescriptor {

    public String name;
    public double completed;
    public double total;

    public ProgressSummary(String pName, double pCompleted, double pTotal) {
        this.name = pName;
        this.completed = pCompleted;
        this.total = pTotal;
    }

    public String toString() {
        // Formats as "(name completed/total)", e.g. "(Alpha 3.0/10.0)"; doubles always print a
        // decimal part.
        return "(" + name + " " + completed + "/" + total + ")";
    }
}
