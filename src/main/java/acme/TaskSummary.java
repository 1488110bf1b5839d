/*
 * Holds a task's name, priority and progress as public fields. For name Build, priority 2,
 * completed 3 and total 5, toString gives "(Build:2 3.0/5.0)".
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Task with its priority and progress: name, priority, completed and total.
 */
public class TaskSummary extends CDescriptor {

    public String name;
    public short priority;
    public double completed;
    public double total;

    public TaskSummary(String pName, short pPriority, double pCompleted, double pTotal) {
        this.name = pName;
        this.priority = pPriority;
        this.completed = pCompleted;
        this.total = pTotal;
    }

    public String toString() {
        return "(" + name + ":" + priority + " " + completed + "/" + total + ")";
    }
}
