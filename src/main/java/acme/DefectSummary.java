package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Defect with its progress (function 1010 of the dashboard tree): name, status, priority,
 * completed and total.
 */
public class DefectSummary extends CDescriptor {

    public String name;
    public short status;
    public short priority;
    /**
     * Kept as given. Nothing checks that completed stays within total or that total is not 0.
     */
    public double completed;
    public double total;

    public DefectSummary(String pName, short pStatus, short pPriority, double pCompleted, double pTotal) {
        this.name = pName;
        this.status = pStatus;
        this.priority = pPriority;
        this.completed = pCompleted;
        this.total = pTotal;
    }

    /**
     * Gives e.g. (Crash:2/1 3.0/5.0); the doubles always print with a decimal point.
     */
    public String toString() {
        return "(" + name + ":" + status + "/" + priority + " " + completed + "/" + total + ")";
    }
}
