package acme;

import com.zenrano.xcommon.type.descriptor.CNameAndDescriptionDescriptor;

/**
 * Item row with a name, a description, a status and a priority (function 1008). The generators
 * read its name and description.
 */
public class NamePair extends CNameAndDescriptionDescriptor {

    /**
     * Public and mutable, set here only by the constructor; the superclass holds the name and
     * description.
     */
    public short status;
    public short priority;

    public NamePair(String pName, String pDescription, short pStatus, short pPriority) {
        super(pName, pDescription);
        this.status = pStatus;
        this.priority = pPriority;
    }
}
