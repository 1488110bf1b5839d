package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One asset row (function 1004): name and asset type.
 */
public class AssetData extends CDescriptor {

    public String name;
    public short type;

    public AssetData(String pName, short pType) {
        this.name = pName;
        this.type = pType;
    }

    /**
     * Gives "(name:type)", for example "(Plan:3)" for name Plan and type 3.
     */
    public String toString() {
        return "(" + name + ":" + type + ")";
    }
}
