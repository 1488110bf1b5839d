package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One task row (function 1064): name, estimate and whether the task is in a sprint.
 */
public class TaskRecord extends CDescriptor {

    public String name;
    public double estimated;
    public boolean inSprint;

    public TaskRecord(String pName, double pEstimated, boolean pInSprint) {
        this.name = pName;
        this.estimated = pEstimated;
        this.inSprint = pInSprint;
    }

    public String toString() {
        // Example: "A", 2.5, true gives "(A 2.5 in sprint)". When inSprint is false the suffix is
        // dropped.
        return "(" + name + " " + estimated + (inSprint ? " in sprint" : "") + ")";
    }
}
