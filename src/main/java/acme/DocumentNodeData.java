/*
 * Holds one node of a documents tree: the inherited type, id, name and freeze status, plus a lock
 * flag, a depth and a document count. The shorter constructors chain down to the full one, filling
 * depth -1, count 0 and freeze status 0 when those are not given. Every copy path (clone, copy,
 * copy6) ends in the copy constructor.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

public class DocumentNodeData extends NodeInfo2 implements ImportTask {
    public int nbDocuments;
    private final boolean flagged;
    private final int depth;

    public DocumentNodeData(DocumentNodeData other) {
        // The copy constructor reads each value back through the getters, so a subclass that
        // overrides a getter changes what the copy holds.
        this(other.getType(), other.getId(), other.getName(), other.isLocked(), other.getDepth(), other.getNbDocuments(), other.getFreezeStatus());
    }

    public DocumentNodeData(short type, int id, String name) {
        this(type, id, name, false, -1, 0);
    }

    public DocumentNodeData(short type, int id, String name, boolean locked, int depth, int nbDocuments) {
        this(type, id, name, locked, depth, nbDocuments, (short) 0);
    }

    public DocumentNodeData(short type, int id, String name, boolean locked, int depth, int nbDocuments, short freezeStatus) {
        super(type, id, name);
        this.flagged = locked;
        this.depth = depth;
        // The document count is the only value that can change after construction; both
        // setNbDocuments and the public field write it.
        this.nbDocuments = nbDocuments;

        // freezeStatus is an inherited field and is assigned only after the super call has run.
        this.freezeStatus = freezeStatus;
    }

    @Override
    public String getUniqueId() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[doc node data ]  ", "getting unique Id...");
        // The key joins the type's name and the numeric id with no separator, so two nodes share a
        // key only when both parts match.
        return typeName(type) + id;
    }

    public int getNbDocuments() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[doc node data ]  ", "getting nbDocuments...");
        return nbDocuments;
    }

    @Override
    public boolean isLocked() {
        return flagged;
    }

    public int getDepth() {
        return depth;
    }

    /** a document leaf (node type 30), not a folder of the documents tree */
    public boolean isDocument() {
        return type == 30;
    }

    public void setNbDocuments(int nbDocuments) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[doc node data ]  ", "setting nbDocuments...");
        this.nbDocuments = nbDocuments;
    }

    @Override
    public String getTypedLabel() {
        return typeName(type) + " " + name;
    }

    @Override
    public Object clone() {
        return copy6();
    }

    @Override
    public NodeInfo2 copy() {
        return copy6();
    }

    public DocumentNodeData copy6() {
        return new DocumentNodeData(this);
    }
}
