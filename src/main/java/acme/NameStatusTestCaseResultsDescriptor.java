package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Campaign session with its test case results (function 1016): name, status and the counts per
 * result.
 */
public class NameStatusTestCaseResultsDescriptor extends CDescriptor {

    public String name;
    public short status;
    public StatusCounts counts;

    public NameStatusTestCaseResultsDescriptor(String pName, short pStatus, StatusCounts pCounts) {
        this.name = pName;
        this.status = pStatus;
        this.counts = pCounts;
    }

    public String toString() {
        // Uses the counts' own toString; a null counts field prints as "null".
        return "(" + name + ":" + status + " " + counts + ")";
    }
}
