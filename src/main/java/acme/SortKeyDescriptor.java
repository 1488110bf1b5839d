/*
 * Sort key that pairs a long key with a short code; compareTo orders only by key, ascending, so
 * two descriptors with equal keys but different codes compare as 0, and 7 against 5 gives 1.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

public class SortKeyDescriptor extends CDescriptor {
    public long key;
    public short code;

    public SortKeyDescriptor(long key, short code) {
        this.key = key;
        this.code = code;
    }

    @Override
    public String toString() {
        return (""+this.key + ": " + this.code + ")");
    }

    @Override
    public int compareTo(Object obj) {
        if (((SortKeyDescriptor)obj).key < this.key) {
            return 1;
        }
        else if (((SortKeyDescriptor)obj).key > this.key) {
            return -1;
        }
        else {
            return 0;
        }
    }
}
