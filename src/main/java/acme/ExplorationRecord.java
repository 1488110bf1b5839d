/*
 * Keeps an exploratory session's name, status and start and stop dates in public fields filled by
 * the constructor, and gives them a one-line text form.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One exploratory session row (functions 1037 and 1096): name, status, start and stop dates.
 */
public class ExplorationRecord extends CDescriptor {

    public String name;
    public short status;
    public String startDate;
    public String stopDate;

    public ExplorationRecord(String pName, short pStatus, String pStartDate, String pStopDate) {
        this.name = pName;
        this.status = pStatus;
        this.startDate = pStartDate;
        this.stopDate = pStopDate;
    }

    /**
     * Name "S1", status 2 and dates "a" and "b" give "(S1:2 a-b)"; a null field prints as "null".
     */
    public String toString() {
        return "(" + name + ":" + status + " " + startDate + "-" + stopDate + ")";
    }
}
