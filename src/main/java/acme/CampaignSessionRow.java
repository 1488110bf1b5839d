package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One campaign session row with its progress (function 1038; 1036 and the REST function 1036 fill
 * the first fields only): name, start and stop dates, run status, the number of executions per
 * result and the time spent per result, status and freeze state.
 */
public class CampaignSessionRow extends CDescriptor {

    public String name;
    public String startDate;
    public String stopDate;
    public short runStatus;
    /**
     * Execution counts per result; the matching times below follow the same order, ending with
     * notExecutableTime for nbNotApplicable.
     */
    public int nbSuccess;
    public int nbFailure;
    public int nbIndefinite;
    public int nbNotExecuted;
    public int nbNotApplicable;
    public int successTime;
    public int failureTime;
    public int indefiniteTime;
    public int notExecutedTime;
    public int notExecutableTime;
    /**
     * This is separate from runStatus; toString prints both as runStatus/status.
     */
    public short status;
    public short freezeStatus;

    /**
     * Session row with a name and a status only (function 1036).
     */
    public CampaignSessionRow(String pName, short pStatus) {
        // Every other field keeps its default: null dates, zero counts and times.
        this.name = pName;
        this.status = pStatus;
    }

    /**
     * Session row without a freeze state.
     */
    public CampaignSessionRow(String pName, String pStartDate, String pStopDate, short pRunStatus, int pNbSuccess, int pNbFailure, int pNbIndefinite, int pNbNotExecuted, int pNbNotApplicable, int pSuccessTime, int pFailureTime, int pIndefiniteTime, int pNotExecutedTime, int pNotExecutableTime, short pStatus) {
        this.name = pName;
        this.startDate = pStartDate;
        this.stopDate = pStopDate;
        this.runStatus = pRunStatus;
        this.nbSuccess = pNbSuccess;
        this.nbFailure = pNbFailure;
        this.nbIndefinite = pNbIndefinite;
        this.nbNotExecuted = pNbNotExecuted;
        this.nbNotApplicable = pNbNotApplicable;
        this.successTime = pSuccessTime;
        this.failureTime = pFailureTime;
        this.indefiniteTime = pIndefiniteTime;
        this.notExecutedTime = pNotExecutedTime;
        this.notExecutableTime = pNotExecutableTime;
        this.status = pStatus;
    }

    /**
     * Full row: the fifteen-value constructor sets everything else, then the freeze state. Rows
     * built by the other constructors keep freezeStatus at 0.
     */
    public CampaignSessionRow(String pName, String pStartDate, String pStopDate, short pRunStatus, int pNbSuccess, int pNbFailure, int pNbIndefinite, int pNbNotExecuted, int pNbNotApplicable, int pSuccessTime, int pFailureTime, int pIndefiniteTime, int pNotExecutedTime, int pNotExecutableTime, short pStatus, short pFreezeStatus) {
        this(pName, pStartDate, pStopDate, pRunStatus, pNbSuccess, pNbFailure, pNbIndefinite, pNbNotExecuted, pNbNotApplicable,
                pSuccessTime, pFailureTime, pIndefiniteTime, pNotExecutedTime, pNotExecutableTime, pStatus);
        this.freezeStatus = pFreezeStatus;
    }

    /**
     * Only the counts are printed, not the times or the freeze state; R is nbIndefinite. Example:
     * (S1:2/1 S3 F1 R0 NE2 NA0).
     */
    public String toString() {
        return "(" + name + ":" + runStatus + "/" + status + " S" + nbSuccess + " F" + nbFailure + " R" + nbIndefinite + " NE" + nbNotExecuted + " NA" + nbNotApplicable + ")";
    }
}
