package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Item with a status and a progress: name, status, completed and total (sprints, campaign and
 * exploratory sessions).
 */
public class SprintSummary extends CDescriptor {

    public String name;
    public short status;
    public double completed;
    public double total;

    public SprintSummary(String pName, short pStatus, double pCompleted, double pTotal) {
        this.name = pName;
        this.status = pStatus;
        this.completed = pCompleted;
        this.total = pTotal;
    }

    /**
     * Format is (name:status completed/total); both are doubles, so 3 of 8 shows as 3.0/8.0.
     */
    public String toString() {
        return "(" + name + ":" + status + " " + completed + "/" + total + ")";
    }
}
