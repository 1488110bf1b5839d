/*
 * Holds a name, a status and a priority in public fields set by the constructor; toString shows
 * them as (name:status/priority), e.g. (Login:2/1).
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Item row with a status and a priority (function 1005).
 */
public class NameStatusPriorityDescriptor extends CDescriptor {

    public String name;
    public short status;
    public short priority;

    public NameStatusPriorityDescriptor(String pName, short pStatus, short pPriority) {
        this.name = pName;
        this.status = pStatus;
        this.priority = pPriority;
    }

    public String toString() {
        return "(" + name + ":" + status + "/" + priority + ")";
    }
}
