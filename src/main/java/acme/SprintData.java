/*
 * Holds one sprint row's name and status in public fields set by the constructor; toString prints
 * them as (name:status).
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One sprint row (function 1063): name and status.
 */
public class SprintData extends CDescriptor {

    public String name;
    public short status;

    public SprintData(String pName, short pStatus) {
        this.name = pName;
        this.status = pStatus;
    }

    public String toString() {
        return "(" + name + ":" + status + ")";
    }
}
