/*
 * Holds one defect row's values as public fields, set by the constructor without any range check.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Defect with its severity and progress: name, status, severity, priority, completed and total.
 */
public class SeverityProgressSummary extends CDescriptor {

    public String name;
    public short status;
    public short severity;
    public short priority;
    public double completed;
    public double total;

    public SeverityProgressSummary(String pName, short pStatus, short pSeverity, short pPriority, double pCompleted, double pTotal) {
        this.name = pName;
        this.status = pStatus;
        this.severity = pSeverity;
        this.priority = pPriority;
        this.completed = pCompleted;
        this.total = pTotal;
    }

    public String toString() {
        // For name D1, status 2, severity 3, priority 1, completed 4.0 and total 10.0 this gives
        // (D1:2/3/1 4.0/10.0).
        return "(" + name + ":" + status + "/" + severity + "/" + priority + " " + completed + "/" + total + ")";
    }
}
