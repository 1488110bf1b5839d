/*
 * Holds one plan node: the type, id and name that NodeInfo2 keeps, plus a fixed status, an
 * estimate, project, task and sprint counts, an assignee, progress and a sprint flag. Every
 * constructor passes its values down a chain that ends in the eleven-argument one, which fills all
 * these fields. The getters and setters log a trace line at level 4 before they read or write.
 * copy, clone and copy4 all build a new SpecNode through the copy constructor.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

public class SpecNode extends NodeInfo2 implements NodeData, ImportTask {

    /**
     * Each constructor ends in the eleven-argument one, which assigns all of these fields, so the
     * initial values written here are always replaced.
     */
    public double estimated = 0;
    /**
     * Final and without a setter, so it keeps the value given at construction; the three-argument
     * constructor sets it to -1.
     */
    private final short status;
    public int nbProjects;
    public int nbTasks;
    public int nbSprints;
    public int assignedTo = -1;
    public short progress = 0;    
    public boolean inASprint = false;
    
    /**
     * Reads every value through its getter except inASprint, so each copy also writes a trace line
     * per getter.
     */
    public SpecNode(SpecNode n1) {
        this(n1.getType(), n1.getId(), n1.getStatus(), n1.getName(), n1.getEstimated(), n1.getNbProjects(), n1.getNbTasks(), n1.getNbSprints(), n1.getAssignedTo(), n1.getProgress(), n1.inASprint);
    }

    /**
     * Status defaults to -1; the chain then gives estimate 0, zero counts, progress 0, assignedTo
     * -1 and inASprint false.
     */
    public SpecNode(short type, int id, String name) {
        this(type, id, (short) -1, name);
    }

    public SpecNode(short type, int id, short status, String name) {
        this(type, id, status, name, 0);
    }

    /**
     * With no assignee or sprint flag given, the nine-argument form below sets assignedTo to -1
     * and inASprint to false.
     */
    public SpecNode(short type, int id, short status, String name, double e) {
        this(type, id, status, name, e, 0, 0, 0, (short) 0);
    }

    /**
     * Keeps all counts at 0, assignedTo at -1 and progress at 0, and only sets the sprint flag.
     */
    public SpecNode(short type, int id, short status, String name, double e, boolean inASprint) {
        this(type, id, status, name, e, 0, 0, 0, -1, (short) 0, inASprint);
    }

    public SpecNode(short type, int id, short status, String name, double e, int nbPs, int nbTs, int nbSps, short p) {
        this(type, id, status, name, e, nbPs, nbTs, nbSps, -1, p, false);
    }    
    
    public SpecNode(short type, int id, short status, String name, double e, int nbPs, int nbTs, int nbSps, int at, short p, boolean iS) {
        super(type, id, name);
        this.status = status;
        estimated = e;
        nbProjects = nbPs;
        nbTasks = nbTs;
        nbSprints = nbSps;
        assignedTo = at;
        progress = p;
        inASprint = iS;
    }

    @Override 
    public String getUniqueId() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "getting unique Id...");
        return typeName(type) + id;
    }

    /**
     * No matching setter exists, because the field is final.
     */
    public short getStatus() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "getting status...");
        return status;
    }

    public int getNbProjects() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "getting nbProjects...");
        return nbProjects;
    }

    public int getNbTasks() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "getting nbTasks...");
        return nbTasks;
    }

    public int getNbSprints() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "getting nbSprints...");
        return nbSprints;
    }

    public double getEstimated() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "getting estimated...");
        return estimated;
    }

    public int getAssignedTo() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "getting assignedTo...");
        return assignedTo;
    }

    public short getProgress() {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "getting progress...");
        return progress;
    }

    public void setNbProjects(int nbProjects) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "setting nbProjects...");
        this.nbProjects = nbProjects;
    }

    public void setNbTasks(int nbTasks) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "setting nbTasks...");
        this.nbTasks = nbTasks;
    }

    public void setNbSprints(int nbSprints) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "setting nbSprints...");
        this.nbSprints = nbSprints;
    }

    public void setAssignedTo(int assignedTo) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "setting assignedTo...");
        this.assignedTo = assignedTo;
    }

    public void setProgress(short progress) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[spec node data]  ", "setting progress...");
        this.progress = progress;
    }

    @Override
    public String getTypedLabel() {
        return typeName(type) + " " + name
                +" inASprint="+inASprint;
    }
    
    /**
     * Returns the concrete SpecNode type, while copy and clone expose it as NodeInfo2 and Object.
     */
    public SpecNode copy4() {
        return new SpecNode(this);
    }
    
    @Override
    public NodeInfo2 copy() {
        return copy4();
    }

    @Override
    public Object clone() {
        return copy4();
    }    
   }
