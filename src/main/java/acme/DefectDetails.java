package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One defect row (function 1009): name, status (state), severity, priority and the freeze state
 * (the locked column), kept in extraInfo.
 */
public class DefectDetails extends CDescriptor {

    public String name;
    public short state;
    public short severity;
    public short priority;
    /**
     * Holds the freeze state, whatever the field name says.
     */
    public short extraInfo;

    public DefectDetails(String pName, short pState, short pSeverity, short pPriority, short pExtraInfo) {
        this.name = pName;
        this.state = pState;
        this.severity = pSeverity;
        this.priority = pPriority;
        this.extraInfo = pExtraInfo;
    }

    /**
     * Leaves out extraInfo; for example (Crash:1/2/3).
     */
    public String toString() {
        return "(" + name + ":" + state + "/" + severity + "/" + priority + ")";
    }
}
