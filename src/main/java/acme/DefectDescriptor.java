package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One defect row with its reporter and assignees (function 1010 of the REST trees): name, status,
 * severity, priority, freeze state, reporter id and the list of assignee ids (one per row).
 */
public class DefectDescriptor extends CDescriptor {

    public String name;
    public short status;
    public short severity;
    public short priority;
    public short freeze;
    public int reporterId;
    /**
     * The caller's raw list is kept by reference, so later changes to it show in this row and in
     * toString.
     */
    public java.util.ArrayList assignedTo;

    public DefectDescriptor(String pName, short pStatus, short pSeverity, short pPriority, short pFreeze, int pReporterId, java.util.ArrayList pAssignedTo) {
        this.name = pName;
        this.status = pStatus;
        this.severity = pSeverity;
        this.priority = pPriority;
        this.freeze = pFreeze;
        this.reporterId = pReporterId;
        this.assignedTo = pAssignedTo;
    }

    /**
     * Freeze is not printed; for example (Crash:1/2/3 reporter 7 assigned [4, 5]).
     */
    public String toString() {
        return "(" + name + ":" + status + "/" + severity + "/" + priority + " reporter " + reporterId + " assigned " + assignedTo + ")";
    }
}
