package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One schedule row (function 1095): name and the second column of the query (the next start
 * date), which the tree shows as the schedule's date.
 */
public class ScheduleDescriptor extends CDescriptor {

    public String name;
    /**
     * Holds the next start date from the query's second column, not a free-text description.
     */
    public String description;

    public ScheduleDescriptor(String pName, String pDescription) {
        this.name = pName;
        this.description = pDescription;
    }

    public String toString() {
        return "(" + name + " " + description + ")";
    }
}
