package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Node of the planning calendar tree (tree 16): users, their folders, projects and sprints. Each
 * node belongs to the user whose branch holds it (ownerId). Per-day values are kept in three
 * tables keyed by the simple-string form of the day: the user's absences (StatusHolder), the days
 * the user is unavailable (Boolean) and the sprint availability values (Short).
 */
public class ScheduleNodeData extends NodeInfo2 implements ImportTask
{
    public int ownerId;
    /**
     * Nodes not built as sprints keep 100.
     */
    public short availability = 100;

    private Hashtable absences = new Hashtable();
    private Hashtable flags = new Hashtable();
    private Hashtable shortValues = new Hashtable();

    public ScheduleNodeData (ScheduleNodeData copy)
    {
        this (copy.type, copy.ownerId, copy.id, copy.name);
        this.availability = copy.availability;
        // The three tables are shared, not copied: changes made through either node show in the
        // other, until addStats gives this node a table of its own.
        this.absences = copy.absences;
        this.flags = copy.flags;
        this.shortValues = copy.shortValues;
    }

    public ScheduleNodeData (short type, int ownerId, int id, String name)
    {
        super (type, id, name);
        this.ownerId = ownerId;
    }

    /**
     * User node: absences and unavailable days of the user.
     */
    public ScheduleNodeData (short type, int ownerId, int id, String name, Hashtable absences, Hashtable flags)
    {
        this (type, ownerId, id, name);
        // A null table keeps the empty one, so a node built here never starts with a null table.
        if (absences != null) this.absences = absences;
        if (flags != null) this.flags = flags;
    }

    /**
     * Sprint node: availability of the user in the sprint and the availability per day.
     */
    public ScheduleNodeData (short type, int ownerId, int id, String name, short availability, Hashtable shortValues)
    {
        this (type, ownerId, id, name);
        this.availability = availability;
        if (shortValues != null) this.shortValues = shortValues;
    }

    /** the user whose branch holds this node (the calendar renderer reads his weekend days). */
    public int getUserId()
    {
        return ownerId;
    }

    public Hashtable getAbsences()
    {
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel, true, "[sched node    ]  ", "getting absences...");
        return absences;
    }

    public Hashtable getFlags()
    {
        return flags;
    }

    public Hashtable getShortValues()
    {
        return shortValues;
    }

    /**
     * The per-day values the calendar tree adds up from the sprints to the projects, folders and
     * users above them (the workload).
     */
    public Hashtable getStats()
    {
        // The same table as getShortValues, not a copy.
        return shortValues;
    }

    /**
     * Adds the given per-day values to this node's. The sums go into a new table, so a table
     * shared with the node this one was copied from is left as it was.
     */
    public void addStats(Hashtable pStats)
    {
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel, true, "[sched node    ]  ", "adding stats...");
        // Days found only in this node's table keep their values.
        Hashtable lSums = new Hashtable(shortValues);
        Enumeration lKeys = pStats.keys();
        while (lKeys.hasMoreElements())
        {
            Object lKey = lKeys.nextElement();
            Short lValue = (Short) lSums.get(lKey);
            short lOld = (lValue == null) ? 0 : lValue.shortValue();
            // A day missing from this node counts as 0. The sum is cut to a short, so it wraps
            // past 32767: 30000 + 5000 gives -30536. Every value in pStats must be a Short.
            lSums.put(lKey, (short) (lOld + ((Short) pStats.get(lKey)).shortValue()));
        }
        shortValues = lSums;
    }

    /**
     * The days the user is unavailable; passed down the calendar tree with the absences.
     */
    public Hashtable getAbsenceDetails()
    {
        // The same table as getFlags.
        return flags;
    }

    public void setAbsences(Hashtable pAbsences)
    {
        absences = pAbsences;
    }

    public void setAbsenceDetails(Hashtable pAbsenceDetails)
    {
        flags = pAbsenceDetails;
    }

    public ScheduleNodeData copy() {return new ScheduleNodeData (this);}

    /**
     * The copy shares the tables with this node, as the copy constructor does.
     */
    public Object clone() {return copy();}
}
