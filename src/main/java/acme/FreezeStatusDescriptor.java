/*
 * Holds an item's name, lock flag, number, label and freeze status code as public fields of a
 * CDescriptor subtype. One constructor sets the lock flag and leaves label null; the other sets
 * the label and leaves locked false, so toString then prints "unlocked" or "null" for the part not
 * set.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

public class FreezeStatusDescriptor
extends CDescriptor {
    public String name;
    public boolean locked;
    public int number;
    public String label;
    public short freezeStatus;

    public FreezeStatusDescriptor(String name, boolean isLocked, int number, short freezeStatusCode) {
        this.name = name;
        this.locked = isLocked;
        this.number = number;
        this.freezeStatus = freezeStatusCode;
    }

    public FreezeStatusDescriptor(String name, int number, String label, short freezeStatusCode) {
        this.name = name;
        this.number = number;
        this.label = label;
        this.freezeStatus = freezeStatusCode;
    }

    @Override
    public String toString() {
        return "(" + this.name + ") : " + (this.locked ? "locked" : "unlocked") + " " + this.number + " " + this.label + " freezeStatus=" + this.freezeStatus + ")";
    }
}
