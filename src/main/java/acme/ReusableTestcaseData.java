package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One test case or reusable test case row (functions 1083 and 1084): index, name, development
 * and authoring completion flags (1 or 0), freeze state.
 */
public class ReusableTestcaseData extends CDescriptor {

    public int index;
    public String name;
    /**
     * 1 when development is completed, 0 otherwise; authCompleted uses the same encoding.
     */
    public int devCompleted;
    public int authCompleted;
    public short freezeStatus;

    public ReusableTestcaseData(int pIndex, String pName, int pDevCompleted, int pAuthCompleted, short pFreezeStatus) {
        this.index = pIndex;
        this.name = pName;
        this.devCompleted = pDevCompleted;
        this.authCompleted = pAuthCompleted;
        this.freezeStatus = pFreezeStatus;
    }

    /**
     * Debug form, e.g. (3:login dev=1 auth=0); freeze state is left out.
     */
    public String toString() {
        return "(" + index + ":" + name + " dev=" + devCompleted + " auth=" + authCompleted + ")";
    }
}
