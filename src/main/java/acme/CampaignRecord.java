package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One campaign row (function 1035 of the results tree): name and freeze state. The tree passes
 * the description on to the node; the query has none, so it stays null.
 */
public class CampaignRecord extends CDescriptor {

    public String name;
    public short status;
    /**
     * Neither constructor sets it, so it stays null unless assigned directly.
     */
    public String description;

    public CampaignRecord(String pName, short pStatus) {
        this.name = pName;
        this.status = pStatus;
    }

    /**
     * Prints name and status only, e.g. (Smoke:1).
     */
    public String toString() {
        return "(" + name + ":" + status + ")";
    }
}
