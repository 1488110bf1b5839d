/*
 * Holds the data for one defect tree node. Type, id and name go to NodeInfo2, and this class adds
 * status, severity and priority codes, external tracker strings, a defect count, a coverage count,
 * test ids and three per-level count arrays. The constructors chain down to two full versions, and
 * the shorter ones fill in -1 codes, zero counts, null external strings and freeze status 0.
 * DefectTreeFactory.propagateStatsUp overwrites the counts and arrays of nodes that are not type
 * 10. The labels choose between the external id and prefix plus id, depending on the first bug
 * tracking database type.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.ArrayList;

public class DefectTreeNode extends NodeInfo2 implements ImportTask, DefectDataSource
{
    /**
     * The shorter constructors set status, severity and priority to -1 when no code is given.
     */
    private short status;
    private short severity;
    private short priority;
    /**
     * The external strings are fixed at construction. Constructors that do not take them leave
     * them null.
     */
    private final String externalId;
    private final String externalStatus;
    private final String externalSeverity;
    private final String externalPriority;

    /**
     * Public, and also written by setDefectCount during the roll-up in DefectTreeFactory.
     */
    public int defectCount;
    public int coverageCount;
    /**
     * Held by reference, so changes to the caller's list show through here.
     */
    public ArrayList testIds;

    /**
     * These start as zero-filled arrays sized from the DefectDataSource level tables. The
     * array-taking constructor and the setters replace them with whatever array is given, of any
     * length.
     */
    public int tabTmp[] = new int[DefectDataSource.LEVELS_LONG.length];
    public int tab2Tmp[] = new int[DefectDataSource.LEVELS_ALT.length];
    public int tab3Tmp[] = new int[DefectDataSource.LEVELS_SHORT.length];

    /**
     * The copy holds the same testIds list and the same three count arrays as p_wrapped, so
     * changing an element in one changes it in the other.
     */
    public DefectTreeNode(DefectTreeNode p_wrapped)
    {
        this(p_wrapped.getType(), p_wrapped.getId(), p_wrapped.getName(), p_wrapped.getStatus(), p_wrapped.getSeverity(), p_wrapped.getPriority(),
            p_wrapped.getDefectCount(), p_wrapped.getCoverageCount(), p_wrapped.getTestIds(), p_wrapped.getExternalId(), p_wrapped.getExternalStatus(),
            p_wrapped.getExternalSeverity(), p_wrapped.getExternalPriority(), p_wrapped.getFreezeStatus(), p_wrapped.getStateCounts(),
            p_wrapped.getSeverityCounts(), p_wrapped.getPriorityCounts());
    }

    /**
     * Gives a node with codes -1, zero counts, a new empty test id list, null external strings,
     * freeze status 0 and zeroed count arrays.
     */
    public DefectTreeNode(short p_type, int p_id, String p_name)
    {
        this(p_type, p_id, p_name, (short)-1, (short)-1, (short)-1, 0, new ArrayList());
    }

    public DefectTreeNode(short p_type, int p_id, String p_name, int p_coverageCount, ArrayList p_testIds)
    {
        this(p_type, p_id, p_name, (short)-1, (short)-1, (short)-1, p_coverageCount, p_testIds);
    }

    /**
     * Sets only the external id; status, severity and priority stay null.
     */
    public DefectTreeNode(short p_type, int p_id, String p_name, String p_externalId)
    {
        this(p_type, p_id, p_name, (short)-1, (short)-1, (short)-1, 0, 0, new ArrayList(), p_externalId, null, null, null);
    }

    public DefectTreeNode(short p_type, int p_id, String p_name, short p_status, short p_severity, short p_priority,
        int p_coverageCount, ArrayList p_testIds)
    {
        this(p_type, p_id, p_name, p_status, p_severity, p_priority, 0, p_coverageCount, p_testIds);
    }

    /**
     * The chain continues with freeze status 0.
     */
    public DefectTreeNode(short p_type, int p_id, String p_name, short p_status, short p_severity, short p_priority,
	int p_defectCount, int p_coverageCount, ArrayList p_testIds)
    {
        this(p_type, p_id, p_name, p_status, p_severity, p_priority, p_defectCount, p_coverageCount, p_testIds,
	    null, null, null, null);
    }

    public DefectTreeNode(short p_type, int p_id, String p_name, short p_status, short p_severity, short p_priority,
	int p_defectCount, int p_coverageCount, ArrayList p_testIds, String p_externalId,
        String p_externalStatus, String p_externalSeverity, String p_externalPriority)
    {
        this(p_type, p_id, p_name, p_status, p_severity, p_priority, p_defectCount,
	    p_coverageCount, p_testIds, p_externalId, p_externalStatus, p_externalSeverity,
            p_externalPriority, (short)0);
    }

    /**
     * Leaves the count arrays at their zero-filled defaults.
     */
    public DefectTreeNode(short p_type, int p_id, String p_name, short p_status, short p_severity, short p_priority,
	int p_defectCount, int p_coverageCount, ArrayList p_testIds, String p_externalId, String p_externalStatus,
        String p_externalSeverity, String p_externalPriority, short p_freezeStatus)
    {
        super(p_type, p_id, p_name);
        this.status = p_status;
        this.severity = p_severity;
        this.priority = p_priority;
        this.defectCount = p_defectCount;
        this.coverageCount = p_coverageCount;
        this.testIds = p_testIds;
        this.externalId = p_externalId;
        this.externalStatus = p_externalStatus;
        this.externalSeverity = p_externalSeverity;
        this.externalPriority = p_externalPriority;
        this.freezeStatus = p_freezeStatus;
    }

    /**
     * The arrays are stored by reference, and null is stored as given.
     */
    public DefectTreeNode(short p_type, int p_id, String p_name, short p_status, short p_severity, short p_priority,
	int p_defectCount, int p_coverageCount, ArrayList p_testIds, String p_externalId, String p_externalStatus,
        String p_externalSeverity, String p_externalPriority, short p_freezeStatus, int p_tabTmp[],
        int p_tab2Tmp[], int p_tab3Tmp[])
    {
        super(p_type, p_id, p_name);
        this.status = p_status;
        this.severity = p_severity;
        this.priority = p_priority;
        this.defectCount = p_defectCount;
        this.coverageCount = p_coverageCount;
        this.testIds = p_testIds;
        this.externalId = p_externalId;
        this.externalStatus = p_externalStatus;
        this.externalSeverity = p_externalSeverity;
        this.externalPriority = p_externalPriority;
        this.freezeStatus = p_freezeStatus;
        this.tabTmp = p_tabTmp;
        this.tab2Tmp = p_tab2Tmp;
        this.tab3Tmp = p_tab3Tmp;	
    }

    @Override
    public String getUniqueId()
    {
	CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting unique Id...");
        // Joins the type name and the numeric id with no separator.
        return typeName(type) + id;
    }

    public short getStatus()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting status...");
        return status;
    }

    public short getSeverity()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting severity...");
        return severity;
    }

    public short getPriority()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting priority...");
        return priority;
    }

    public int getDefectCount()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting nbDefects...");
        return defectCount;
    }

    public int getCoverageCount()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting nbChildsCoverage...");
        return coverageCount;
    }

    public ArrayList getTestIds()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting test Ids...");
        return testIds;
    }

    public String getExternalId()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting external defect or project id...");
        return externalId;
    }

    public String getExternalStatus()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting external defect status...");
        return externalStatus;
    }

    public String getExternalSeverity()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting external defect severity...");
        return externalSeverity;
    }

    public String getExternalPriority()
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "getting external defect priority...");
        return externalPriority;
    }

    /**
     * Returns the live array, not a copy, so writing to it changes this node's statistics.
     */
    public int[] getStateCounts()
    {
        return tabTmp;
    }

    public int[] getSeverityCounts()
    {
        return tab2Tmp;
    }

    public int[] getPriorityCounts()
    {
        return tab3Tmp;
    }

    /**
     * Writes the same field as setStateCounts. The two severity setters and the two priority
     * setters likewise share a field.
     */
    public void setStatusStatistics(int[] p_counts)
    {
        tabTmp = p_counts;
    }

    public void setSeverityStatistics(int[] p_counts)
    {
        tab2Tmp = p_counts;
    }

    public void setPriorityStatistics(int[] p_counts)
    {
        tab3Tmp = p_counts;
    }

    public void setStatus(short p_status)
    {
        status = p_status;
    }

    public void setSeverity(short p_severity)
    {
        severity = p_severity;
    }

    public void setPriority(short p_priority)
    {
        priority = p_priority;
    }

    public void setDefectCount(int p_nbDefects)
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "setting nbDefects...");
        defectCount = p_nbDefects;
    }

    /**
     * Writes coverageCount, the value getCoverageCount returns and that the roll-up sums.
     */
    public void setTestCount(int p_nbTests)
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct node data]  ",
            "setting nbTests...");
        coverageCount = p_nbTests;
    }

    public void setStateCounts(int p_tabTmp[])
    {
        tabTmp = p_tabTmp;
    }

    public void setSeverityCounts(int p_tab2Tmp[])
    {
        tab2Tmp = p_tab2Tmp;
    }

    public void setPriorityCounts(int p_tab3Tmp[])
    {
        tab3Tmp = p_tab3Tmp;
    }

    /**
     * The bracketed id goes in front of the name only when ids in trees are enabled and the type
     * is neither 1 nor 3. If bracketedUniqueId returns an empty string, the label starts with the
     * separating space.
     */
    @Override
    public String toString()
    {
        String result;
        if(AppContext.applicationConfigBackup.isIdInTreesEnabled())
            if(type != 1 && type != 3)
            	result = bracketedUniqueId() + " " + name + "";
            else result = name;
        else result = name;
        return result;
    }

    /**
     * Returns an empty string when there is no prefix. Database types 10, 6, 15 and 8 show the
     * external id in brackets, which becomes "[null]" when no external id was set. Any other type
     * shows prefix plus id, so prefix P with id 7 gives "[P7]".
     */
    @Override
    public String bracketedUniqueId()
    {
        String result = "";
        if (getPrefix() != null)
	{
            if ((AppContext.bugTrackingDatabaseTypes[0] == 10)
	        || (AppContext.bugTrackingDatabaseTypes[0] == 6)
	        || (AppContext.bugTrackingDatabaseTypes[0] == 15))
                result = "[" + externalId + "]";
            else if (AppContext.bugTrackingDatabaseTypes[0] == 8)
	        result = "[" + externalId + "]";
	    else result = "[" + getPrefix() + id + "]";
        }
        return result;
    }

    /**
     * Uses the same choice as bracketedUniqueId but without brackets. Here a missing external id
     * gives null, not "[null]".
     */
    @Override
    public String plainUniqueId()
    {
        String result = "";
        if (getPrefix() != null)
	{
	    if ((AppContext.bugTrackingDatabaseTypes[0] == 10)
	        || (AppContext.bugTrackingDatabaseTypes[0] == 6)
	        || (AppContext.bugTrackingDatabaseTypes[0] == 15))
                result = externalId;
            else if (AppContext.bugTrackingDatabaseTypes[0] == 8)
	        result = externalId;
	    else result = getPrefix() + id;
        }
        return result;
    }
    
    @Override
    public String getTypedLabel()
    {
        return typeName(type) + " " + name;
    }

    /**
     * copy and clone both return copy5, which shares its arrays and list as the copy constructor
     * does. clone does not call Object.clone.
     */
    @Override
    public NodeInfo2 copy()
    {
        return copy5();
    }

    public DefectTreeNode copy5() { return new DefectTreeNode(this); }

    @Override
    public Object clone()
    {
        return copy5();
    }

}
