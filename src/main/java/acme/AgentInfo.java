package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One agent row (function 1039, 1037 on the server): name, operating system and the status worked
 * out from the agent's last keep-alive and last work times.
 */
public class AgentInfo extends CDescriptor {

    public String name;
    public String os;
    public short status;

    public AgentInfo(String pName, String pOs, short pStatus) {
        this.name = pName;
        this.os = pOs;
        this.status = pStatus;
    }

    public String toString() {
        // Name "ag1", os "Linux" and status 2 print as "(ag1 Linux:2)".
        return "(" + name + " " + os + ":" + status + ")";
    }
}
