package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Item row with a description, a status and a priority (function 1008).
 */
public class NameDescriptionStatusPriorityDescriptor extends CDescriptor {

    public String name;
    public String description;
    public short status;
    public short priority;

    public NameDescriptionStatusPriorityDescriptor(String pName, String pDescription, short pStatus, short pPriority) {
        this.name = pName;
        this.description = pDescription;
        this.status = pStatus;
        this.priority = pPriority;
    }

    public String toString() {
        return "(" + name + ":" + status + "/" + priority + ")";
    }
}
