/*
 * Holds one requirement tree node. On top of the NodeInfo2 type, id and name it carries status,
 * priority, link counts, linked ids, external tracker values, execution counts, a coverage percent
 * and per-category count arrays. Every constructor chains into one of two that assign fields; the
 * long one serves the copy constructor, which shares the source's list and arrays instead of
 * cloning them, so duplicate, copy and clone all return nodes that alias those objects.
 * updateCoveragePercent derives coveragePercent from the execution counts, so it must run after
 * setCoverageCounts or setCoverageStats. The label methods read AppSettings, so their output
 * follows the current settings.
 */
package acme;

import com.zenrano.xcommon.CCoverageStats;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.ArrayList;

public class RequirementNode extends NodeInfo2 implements ImportTask, SizeConstants
{
    /**
     * Status and priority are -1 when built by the short constructors and can be changed later
     * through setStatus and setPriority.
     */
    private short status;
    private short priority;

    /**
     * Final, so the external values are fixed at construction; externalId takes the place of
     * prefix and id in both id labels when the first requirement database type is 10 or 6.
     */
    private final String externalId;
    private final String externalStatus;
    private final String externalPriority;

    /**
     * Number of associated requirements.
     */
    public int nbRequirements;

    /**
     * Number of associated specifications.
     */
    public int nbSpecifications;

    /**
     * Number of associated tests.
     */
    public int nbTests;

    /**
     * Array of associated specification or test ids.
     */
    public ArrayList specOrTestIds;

    /**
     * level doubles as the coverage returned by getCoverage; the short constructors set it to 0.
     */
    public short level = 0;
    public double  score = 0;
    public long    lastModified = 0;
    /**
     * kind is the multiplier in updateCoveragePercent unless the specification lifecycle is
     * enabled, in which case flags is used instead.
     */
    public short   kind = 0;
    public long   duration = 0;
    /**
     * Not the weight used by updateCoveragePercent; that method declares a local variable of the
     * same name.
     */
    public double  weight  = 0;

    public long    size = 0;
    public short   flags = 0;

    public long time = 0;

    /**
     * Execution counts written together by setCoverageCounts; their sum, with or without
     * nbNotExecutable, is the divisor in updateCoveragePercent.
     */
    public int   nbSuccess = 0;
    public int   nbFailure = 0;
    public int   nbIndefinite = 0;
    public int   nbNotExecuted = 0;
    public int   nbNotExecutable = 0;

    /**
     * Only updateCoveragePercent recomputes this, and it keeps the previous value when the divisor
     * is 0.
     */
    public short coveragePercent = 0;
    /**
     * Risk level of the requirement (table_req_data.risk, or worked out from its four risk
     * factors), as the tree loader reads it.
     */
    public short risk = 0;
    /**
     * -1 is the default both here and in the short constructors.
     */
    public short parentId = -1;
 
    // for statistics

    public int[] statusCounts   = new int[SizeConstants.SMALL_SIZES.length];   
    /**
     * Like statusCounts above, these start as zero-filled arrays sized from SizeConstants; the
     * long constructor and the setters replace them with the arrays they receive, by reference.
     */
    public int[] priorityCounts = new int[SizeConstants.MEDIUM_SIZES.length];
    public int[] typeCounts     = new int[SizeConstants.LARGE_SIZES.length];


    //  --------------------------------------------------------------------
    //  Constructor   RequirementNode
    //  --------------------------------------------------------------------
    public RequirementNode(RequirementNode node)
    {
        // Copies the scalar fields and external values, but passes the source's specOrTestIds list
        // and its three count arrays as the same objects, so changes through either node show in
        // both. The target constructor resets filterState to 1, and no NodeInfo2 state beyond
        // type, id, name and freezeStatus is taken from the source.
        this(node.getType(), node.getId(), node.getName(), node.getStatus(), node.getPriority(), 
            node.getLevel(), node.getParentId(), node.getNbRequirements(), node.getSpecOrTestIds(),
            node.getExternalId(), node.getExternalStatus(), node.getExternalPriority(), node.getFreezeStatus(),
            node.nbSpecifications,  node.nbTests,
            node.score, node.lastModified, node.kind, node.duration, node.weight,
            node.size, node.flags, node.time,
            node.nbSuccess, node.nbFailure, node.nbIndefinite,
            node.nbNotExecuted, node.nbNotExecutable,
            node.coveragePercent, node.statusCounts, node.priorityCounts, node.typeCounts);
        // risk is not a parameter of the long constructor, so it is copied separately.
        this.risk = node.risk;
    }

    //  --------------------------------------------------------------------
    //  Constructor   RequirementNode
    //  --------------------------------------------------------------------
    public RequirementNode(short type, int id, String name)
    {
        // Status, priority and parent default to -1, level to 0, the requirement count to 0 and
        // the id list to a new empty list; the external values end up null.
        this(type, id, name, (short) -1, (short) -1, (short) 0, (short) -1,
            0, new ArrayList()); 
    }

    //  --------------------------------------------------------------------
    //  Constructor   RequirementNode
    //  --------------------------------------------------------------------
    public RequirementNode(short type, int id, String name, String externalId)
    {
        // Same defaults as above but keeps the external id; external status and priority stay
        // null.
        this(type, id, name, (short) -1, (short) -1, (short) 0, (short) -1,
            0, new ArrayList(), externalId, null, null); 
    }

    //  --------------------------------------------------------------------
    //  Constructor   RequirementNode
    //  --------------------------------------------------------------------
    public RequirementNode(short type, int id, String name, short status, short priority,
        short level, short parentId, ArrayList specOrTestIds)
    {
        // Adds a requirement count of 0 and leaves the external values null further down the
        // chain.
        this(type, id, name, status, priority, level, parentId, 0, specOrTestIds); 
    }

    //  --------------------------------------------------------------------
    //  Constructor   RequirementNode
    //  --------------------------------------------------------------------
    public RequirementNode(short type, int id, String name, short status, short priority,
        short level, short parentId, ArrayList specOrTestIds, short freezeStatus)
    {
        // Skips the twelve-argument constructor so the given freeze status is kept; requirement
        // count is 0 and the external values null.
        this(type, id, name, status, priority, level, parentId, 0, specOrTestIds, null,
            null, null, freezeStatus);
    }

    //  --------------------------------------------------------------------
    //  Constructor   RequirementNode
    //  --------------------------------------------------------------------
    public RequirementNode(short type, int id, String name, short status, short priority,
        short level, short parentId, int nbRequirements, ArrayList specOrTestIds)
    {
        // All three external values are null; the freeze status becomes 0 one step further down.
        this(type, id, name, status, priority, level, parentId, nbRequirements, specOrTestIds, null, null, null); 
    }

    //  --------------------------------------------------------------------
    //  Constructor   RequirementNode
    //  --------------------------------------------------------------------
    public RequirementNode(short type, int id, String name, short status, short priority,
        short level, short parentId,  int nbRequirements, ArrayList specOrTestIds,
        String externalId, String externalStatus, String externalPriority)
    {
        // Freeze status defaults to 0 here.
        this(type, id, name, status, priority, level, parentId, nbRequirements, specOrTestIds,
             externalId, externalStatus, externalPriority, (short) 0); 
    }

    //  --------------------------------------------------------------------
    //  Constructor   RequirementNode
    //  --------------------------------------------------------------------
    public RequirementNode(short type, int id, String name, short status, short priority,
        short level, short parentId,  int nbRequirements, ArrayList specOrTestIds,
        String externalId, String externalStatus, String externalPriority, short freezeStatus)
    {
        // Only the listed fields are set; the statistics fields keep their initializers (zeros and
        // fresh zero-filled arrays), and filterState starts at 1, the unchecked value isFiltered
        // reports.
        super(type, id, name); 
        this.status           = status;
        this.priority         = priority;
        this.level            = level;
        this.parentId         = parentId;
        this.nbRequirements   = nbRequirements;
        this.specOrTestIds    = specOrTestIds;
        this.externalId       = externalId;
        this.externalStatus   = externalStatus;
        this.externalPriority = externalPriority;
        this.freezeStatus     = freezeStatus;
        this.filterState      = 1;
    }

    //  --------------------------------------------------------------------
    //  Constructor   RequirementNode
    //  --------------------------------------------------------------------
    public RequirementNode(short type, int id, String name,
        short status, short priority, short level, short parentId,
        int nbRequirements, ArrayList specOrTestIds,
        String externalId, String externalStatus, String externalPriority,
        short freezeStatus, 
        int nbSpecifications,  int nbTests,
        double score, long lastModified, short kind, long duration, double weight,
        long size, short flags, long time, 
        int nbSuccess, int nbFailure, int nbIndefinite,
        int nbNotExecuted, int nbNotExecutable,
        short coveragePercent, int[] statusCounts, int[] priorityCounts, int[] typeCounts)
    {
        // Sets every field except risk; the list and arrays are stored as given, not copied, and
        // filterState again starts at 1.
        super(type, id, name); 
        this.status           = status;
        this.priority         = priority;
        this.level            = level;
        this.parentId         = parentId;
        this.nbRequirements   = nbRequirements;
        this.specOrTestIds    = specOrTestIds;
        this.externalId       = externalId;
        this.externalStatus   = externalStatus;
        this.externalPriority = externalPriority;
        this.freezeStatus     = freezeStatus;

        this.nbSpecifications = nbSpecifications;
        this.nbTests          = nbTests;
        this.score            = score;
        this.lastModified     = lastModified;
        this.kind             = kind;
        this.duration         = duration;
        this.weight           = weight;
        this.size             = size;
        this.flags            = flags;
        this.time             = time;
        this.nbSuccess        = nbSuccess;
        this.nbFailure        = nbFailure;
        this.nbIndefinite     = nbIndefinite;
        this.nbNotExecuted    = nbNotExecuted;
        this.nbNotExecutable  = nbNotExecutable;
        this.coveragePercent  = coveragePercent;

        this.statusCounts     = statusCounts;
        this.priorityCounts   = priorityCounts;
        this.typeCounts       = typeCounts;

        this.filterState      = 1;
    }

    @Override
    public String getUniqueId()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting unique Id...");
        // The type name and the id are joined with no separator between them.
        return typeName(type) + id;
    }

    //  --------------------------------------------------------------------
    //  Method   getStatus
    //  --------------------------------------------------------------------
    public short getStatus() 
    { 
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting status...");
        return status; 
    }
 
    //  --------------------------------------------------------------------
    //  Method   getPriority
    //  --------------------------------------------------------------------
    public short getPriority() 
    { 
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting priority...");
        return priority; 
    }

    //  --------------------------------------------------------------------
    //  Method   getNbRequirements
    //  --------------------------------------------------------------------
    public int getNbRequirements()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting nbRequirements...");
        return nbRequirements;
    }

    //  --------------------------------------------------------------------
    //  Method   getNbSpecifications
    //  --------------------------------------------------------------------
    public int getNbSpecifications()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting nbSpecifications...");
        return nbSpecifications;
    }

    //  --------------------------------------------------------------------
    //  Method   getNbTests
    //  --------------------------------------------------------------------
    public int getNbTests()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting nbTests...");
        return nbTests;
    }

    //  --------------------------------------------------------------------
    //  Method   getSpecOrTestIds
    //  --------------------------------------------------------------------
    public ArrayList getSpecOrTestIds()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting specification or tests Ids...");
        return specOrTestIds;
    }

    //  --------------------------------------------------------------------
    //  Method   getRisk / setRisk
    //  --------------------------------------------------------------------
    public short getRisk()
    {
        return risk;
    }

    public void setRisk(short n)
    {
        risk = n;
    }

    //  --------------------------------------------------------------------
    //  Method   getLinkCount
    //  --------------------------------------------------------------------
    /**
     * Number of direct links: specifications when they are in the lifecycle, tests otherwise
     * (the ids computeCoverage counts).
     */
    public int getLinkCount()
    {
        // A null list counts as zero links rather than throwing.
        return specOrTestIds == null ? 0 : specOrTestIds.size();
    }

    //  --------------------------------------------------------------------
    //  Method   getAlternateLinkCount
    //  --------------------------------------------------------------------
    /** Number of tests reached, directly or through the linked specifications. */
    public int getAlternateLinkCount()
    {
        return nbTests;
    }

    //  --------------------------------------------------------------------
    //  Method   getCoverage
    //  --------------------------------------------------------------------
    /** The coverage percent set on the requirement (its level), as loaded from the database. */
    public short getCoverage()
    {
        return level;
    }

    //  --------------------------------------------------------------------
    //  Method   isFiltered
    //  --------------------------------------------------------------------
    /** The state of the node's filter box, for the filter column: 1 unchecked, 2 checked, 3 partly. */
    public short isFiltered()
    {
        return filterState;
    }

    //  --------------------------------------------------------------------
    //  Method   getExternalId
    //  --------------------------------------------------------------------
    public String getExternalId()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting external defect or project id...");
        return externalId;
    }

    //  --------------------------------------------------------------------
    //  Method   getExternalStatus
    //  --------------------------------------------------------------------
    public String getExternalStatus()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting external defect status...");
        return externalStatus;
    }

    //  --------------------------------------------------------------------
    //  Method   getExternalPriority
    //  --------------------------------------------------------------------
    public String getExternalPriority()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "getting external defect priority...");
        return externalPriority;
    }

    //  --------------------------------------------------------------------
    //  Method   getLevel
    //  --------------------------------------------------------------------
    public short getLevel() { return  level; }

    //  --------------------------------------------------------------------
    //  Method   getParentId
    //  --------------------------------------------------------------------
    public short getParentId() { return  parentId; }

    //  --------------------------------------------------------------------
    //  Method   getScore
    //  --------------------------------------------------------------------
    public double getScore(){ return score; }

    //  --------------------------------------------------------------------
    //  Method   getLastModified
    //  --------------------------------------------------------------------
    public long getLastModified(){ return lastModified; }

    //  --------------------------------------------------------------------
    //  Method   getKind
    //  --------------------------------------------------------------------
    public short getKind(){ return kind; }

    //  --------------------------------------------------------------------
    //  Method   getDuration
    //  --------------------------------------------------------------------
    public long getDuration(){  return duration; }

    //  --------------------------------------------------------------------
    //  Method   getWeight
    //  --------------------------------------------------------------------
    public double getWeight(){  return weight; }

    //  --------------------------------------------------------------------
    //  Method   getSize
    //  --------------------------------------------------------------------
    public long getSize(){   return size; }

    //  --------------------------------------------------------------------
    //  Method   getFlags
    //  --------------------------------------------------------------------
    public short getFlags() { return flags; }

    //  --------------------------------------------------------------------
    //  Method   getTime
    //  --------------------------------------------------------------------
    public long getTime(){ return time; }

    //  --------------------------------------------------------------------
    //  Method   getStatusCounts
    //  --------------------------------------------------------------------
    public int[] getStatusCounts()   { return statusCounts; }  

    //  --------------------------------------------------------------------
    //  Method   getPriorityCounts
    //  --------------------------------------------------------------------
    public int[] getPriorityCounts() { return priorityCounts; }

    //  --------------------------------------------------------------------
    //  Method   getTypeCounts
    //  --------------------------------------------------------------------
    public int[] getTypeCounts(){ return typeCounts; }

    //  --------------------------------------------------------------------
    //  Method   setNbRequirements
    //  --------------------------------------------------------------------
    public void setNbRequirements(int n)
    { 
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "setting nbRequirements...");
        nbRequirements = n;
    }

    //  --------------------------------------------------------------------
    //  Method   setNbSpecifications
    //  --------------------------------------------------------------------
    public void setNbSpecifications(int n)
    { 
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "setting nbSpecifications...");
        nbSpecifications = n;
    }

    //  --------------------------------------------------------------------
    //  Method   setNbTests
    //  --------------------------------------------------------------------
    public void setNbTests(int n)
    { 
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[req node data ]  ", "setting nbTests...");
        nbTests = n;
    }

    //  --------------------------------------------------------------------
    //  Method   setLevel
    //  --------------------------------------------------------------------
    public void setLevel(short n)
    {
        level = n;
    }

    //  --------------------------------------------------------------------
    //  Method   setScore
    //  --------------------------------------------------------------------
    public void setScore(double n) { score = n; }

    //  --------------------------------------------------------------------
    //  Method   setLastModified
    //  --------------------------------------------------------------------
    public void setLastModified(long d) { lastModified = d; }

    //  --------------------------------------------------------------------
    //  Method   setKind
    //  --------------------------------------------------------------------
    public void setKind(short n) { kind = n; }

    //  --------------------------------------------------------------------
    //  Method   setDuration
    //  --------------------------------------------------------------------
    public void setDuration(long n) { duration = n; }

    //  --------------------------------------------------------------------
    //  Method   setWeight
    //  --------------------------------------------------------------------
    public void setWeight(double w) { weight = w; }

    //  --------------------------------------------------------------------
    //  Method   setSize
    //  --------------------------------------------------------------------
    public void setSize(long n) { size = n; }

    //  --------------------------------------------------------------------
    //  Method   setFlags
    //  --------------------------------------------------------------------
    public void setFlags(short n) { flags = n; }

    //  --------------------------------------------------------------------
    //  Method   setTime
    //  --------------------------------------------------------------------
    public void setTime(long n) { time = n; }

    //  --------------------------------------------------------------------
    //  Method   setStatus
    //  --------------------------------------------------------------------
    public void setStatus(short n) 
    {
        status = n;
    }

    //  --------------------------------------------------------------------
    //  Method   setPriority
    //  --------------------------------------------------------------------
    public void setPriority(short n)
    {
        priority = n;
    }

    //  --------------------------------------------------------------------
    //  Method   setStatusCounts
    //  --------------------------------------------------------------------
    public void setStatusCounts(int[] n)
    {
        statusCounts = n;
    }

    //  --------------------------------------------------------------------
    //  Method   setPriorityCounts
    //  --------------------------------------------------------------------
    public void setPriorityCounts(int[] n)
    {
        priorityCounts = n;
    }

    //  --------------------------------------------------------------------
    //  Method   setTypeCounts
    //  --------------------------------------------------------------------
    public void setTypeCounts(int[] n)
    {
        typeCounts = n;
    }

    //  --------------------------------------------------------------------
    //  Method   setCoverageCounts
    //  --------------------------------------------------------------------
    public void setCoverageCounts(int s, int f, int u, int n, int e)
    {
        // Arguments are success, failure, indefinite, not executed and not executable, in that
        // order; coveragePercent is not recomputed here.
        nbSuccess       = s; 
        nbFailure       = f; 
        nbIndefinite    = u;
        nbNotExecuted   = n;
        nbNotExecutable = e;
    }

    //  --------------------------------------------------------------------
    //  Method   setCoverageStats
    //  --------------------------------------------------------------------
    public void setCoverageStats(CCoverageStats ccs)
    {
        // Copies the five counts from the stats object; call updateCoveragePercent afterwards to
        // refresh coveragePercent.
        setCoverageCounts( ccs.nbSuccess, ccs.nbFailure, 
            ccs.nbIndefinite, ccs.nbNotExecuted, ccs.nbNotExecutable );
    }

    //  --------------------------------------------------------------------
    //  Method   updateCoveragePercent
    //  --------------------------------------------------------------------
    public void updateCoveragePercent()
    {
        // The multiplier is kind, or flags when the specification lifecycle is on; the result is
        // the success count times that multiplier divided by the counted executions. Product and
        // sum are ints, so the division truncates before Math.round: with a multiplier of 100, 2
        // successes and 1 failure give 200 / 3 = 66. When not-executable runs are ignored they
        // drop out of the divisor, so adding 1 not executable still gives 66 instead of 200 / 4 =
        // 50.
        short weight = kind;

        if ( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() )
            weight = flags;

        if (AppSettings.applicationConfigBackup != null &&
            AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality() )
        {
            // A zero divisor skips the update and leaves the earlier coveragePercent in place.
            if (nbSuccess + nbFailure + nbIndefinite + nbNotExecuted > 0)
                coveragePercent = (short) Math.round(nbSuccess * weight / 
                    (nbSuccess + nbFailure + nbIndefinite + nbNotExecuted));
        }
        else
        if (nbSuccess + nbFailure + nbIndefinite + nbNotExecuted + nbNotExecutable > 0)
            coveragePercent = (short) Math.round(nbSuccess * weight / 
                (nbSuccess + nbFailure + nbIndefinite + nbNotExecuted + nbNotExecutable));
    }

    //  --------------------------------------------------------------------
    //  Method   setParentId
    //  --------------------------------------------------------------------
    public void setParentId(short n)
    {
        parentId = n;
    }

    //  --------------------------------------------------------------------
    //  Method   duplicate
    //  --------------------------------------------------------------------
    public RequirementNode duplicate() 
    {
        // Goes through the copy constructor, so the new node shares the id list and count arrays
        // with this one.
        RequirementNode newNode = new RequirementNode(this);
        return newNode;
    }
    
    @Override
    public NodeInfo2 copy() 
    {
        // Returns the same duplicate as clone, typed as NodeInfo2.
        return duplicate();
    }

    //  --------------------------------------------------------------------
    //  Method   clone
    //  --------------------------------------------------------------------
    @Override
    public Object clone() 
    {
        // Does not call Object.clone, so no CloneNotSupportedException can arise; the result
        // shares the list and arrays just as duplicate does.
        return duplicate();
    }

    //  --------------------------------------------------------------------
    //  Method   toString
    //  --------------------------------------------------------------------
    @Override
    public String toString()
    {
        // Types 1 and 3, or any type when ids in trees are off, show only the name. Other types
        // get the bracketed id, a space and the name, e.g. prefix R, id 12 and name Login give
        // "[R12] Login" in the prefix-and-id case.
        if ( !AppSettings.applicationConfigBackup.isIdInTreesEnabled() 
                || type == 1 || type == 3) 
        {
            // For types other than 4, concatenating with an empty string turns a null name into
            // "null"; type 4 returns the name itself, null included.
            if (type != 4) 
            {
                return name + "";
            } 
            else 
            {
                return name;
            }
        } 
        else 
        {
            return bracketedUniqueId() + " " + name + "";
        } 
    }

    //  --------------------------------------------------------------------
    //  Method   bracketedUniqueId
    //  --------------------------------------------------------------------
    @Override
    public String bracketedUniqueId()
    {
        // No prefix means an empty label. When the first entry of
        // AppSettings.requirementDatabaseTypes is 10 or 6 the external id is bracketed in place of
        // prefix and id, so a null external id shows as "[null]".
        if (getPrefix() != null)
        {
            if ((AppSettings.requirementDatabaseTypes[0] == 10) ||
                 (AppSettings.requirementDatabaseTypes[0] == 6))
            {
                return "[" +  externalId + "]";
            }
            else
            {
                return "[" +  getPrefix() + id + "]";
            }
        }
        else
            return "";
    }

    //  --------------------------------------------------------------------
    //  Method   plainUniqueId
    //  --------------------------------------------------------------------
    @Override
    public String plainUniqueId()
    {
        // Makes the same choice as bracketedUniqueId without brackets; here a null external id is
        // returned as null rather than as text.
        if (getPrefix() != null)
        {
            if ((AppSettings.requirementDatabaseTypes[0] == 10) ||
                 (AppSettings.requirementDatabaseTypes[0] == 6))
            {
                return externalId;
            }
            else
            {
                return getPrefix() + id;
            }
        }
        else
            return "";
    }

    //  --------------------------------------------------------------------
    //  Method   getTypedLabel
    //  --------------------------------------------------------------------
    @Override
    public String getTypedLabel()
    {
        // Type name, a space, then the name; CheckboxCellEditor3 traces this label for the clicked
        // node.
        return typeName(type) + " " + name;
    }

}
