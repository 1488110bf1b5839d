package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Item row with a name and a status (function 1034), or a campaign with its number of sessions
 * and freeze state (function 1035).
 */
public class NameStatusValueDescriptor extends CDescriptor {

    public String name;
    public short status;
    public int sessionCount;
    public short locked;

    public NameStatusValueDescriptor(String pName, short pStatus) {
        this.name = pName;
        this.status = pStatus;
    }

    /**
     * Leaves status at 0, just as the first constructor leaves sessionCount and locked at 0.
     */
    public NameStatusValueDescriptor(String pName, int pSessionCount, short pLocked) {
        this.name = pName;
        this.sessionCount = pSessionCount;
        this.locked = pLocked;
    }

    /**
     * Prints all shared fields whichever constructor ran, e.g. name "Beta" with 3 sessions gives
     * "(Beta:0 3 sessions)".
     */
    public String toString() {
        return "(" + name + ":" + status + " " + sessionCount + " sessions)";
    }
}
