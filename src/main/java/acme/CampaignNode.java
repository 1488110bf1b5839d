/*
 * Holds the data of one campaign or session tree node: its start and stop dates, a run status and
 * a status, counts of campaigns and sessions below it, and a count and a duration for each run
 * status. Every constructor ends in one of the two full-argument constructors, which pass type, id
 * and name to NodeInfo2 and then fill the remaining fields. getProgress, getInProgressCount and
 * getTotalCount derive figures from the five counts, which callers refresh through setProgressData
 * or by writing the public fields directly. copy, clone and copy3 all build a duplicate through
 * the copy constructor.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

/**
 * Run status codes here are 1 to 5, standing for initialized, running, paused, terminated and
 * armed, as runStatusToString maps them; no constructor or setter checks the range, so any short
 * is kept as given.
 */
public class CampaignNode extends NodeInfo2 implements CampaignOps,
        IConstants, IConstantsResults, IConstantsThread {
    /** start date */
    private String startDate;
    /** stop date */
    private String stopDate;
    /** status */
    private short status;
    /** run status (initialized, running, paused, terminated or armed) */
    private short runStatus;
    /** count of initialized status within this campaign */
    public int initializedCount = 0;
    /** count of running status within this campaign */
    public int runningCount = 0;
    /** count of paused status within this campaign */
    public int pausedCount = 0;
    /** count of terminated status within this campaign */
    public int terminatedCount = 0;
    /** count of armed status within this campaign */
    public int armedCount = 0;

    /** duration of initialized status within this campaign */
    public int initializedTime = 0;
    /** duration of running status within this campaign */
    public int runningTime = 0;
    /** duration of paused status within this campaign */
    public int pausedTime = 0;
    /** duration of terminated status within this campaign */
    public int terminatedTime = 0;
    /** duration of armed status within this campaign */
    public int armedTime = 0;
    /** results content */
    public Vector results = new Vector();

    // ---- campaign size holders ----
    public int nbCampaigns;
    // number of exploratory sessions
    public int nbExploratorySessions;
    // number of campaign sessions
    public int nbCampaignSessions;

    // ---- constructors ----
    public CampaignNode(CampaignNode c0) {
        // Copies every scalar field through the 21-argument constructor, so c0 must not be null.
        // The results vector is not among the arguments, so the copy starts with its own new empty
        // vector rather than the source's results.
        this(c0.getType(), c0.getId(), c0.getName(), c0.getStartDate(), c0
                .getStopDate(), c0.getRunStatus(), c0.getNbCampaigns(), c0
                .getNbCampaignSessions(), c0.getNbExploratorySessions(), c0
                .getFreezeStatus(), c0.initializedCount, c0.runningCount,
                c0.pausedCount, c0.terminatedCount, c0.armedCount,
                c0.initializedTime, c0.runningTime, c0.pausedTime,
                c0.terminatedTime, c0.armedTime, c0.getStatus());
    }

    /**
     * Constructs
     * 
     * @param type
     *            node type
     * @param id
     *            campaign or session id
     * @param name
     *            campaign or session name
     */
    public CampaignNode(short type, int id, String name) {
        // Defaults to no dates, run status 1 (initialized), zero campaign and session counts,
        // freeze status 0 and status 10, reached through the seven-, ten- and eleven-argument
        // constructors in turn.
        this(type, id, name, null, null, (short) 1, (short) 10);
    }

    /**
     * Constructs
     * 
     * @param type
     *            node type
     * @param id
     *            campaign or session id
     * @param name
     *            campaign or session name
     * @param freezeStatus
     *            freeze status of the session
     */
    public CampaignNode(short type, int id, String name, short freezeStatus) {
        // Same defaults as the three-argument constructor, except that the given freeze status is
        // kept; it calls the eleven-argument constructor directly.
        this(type, id, name, null, null, (short) 1, 0, 0, 0, freezeStatus, (short) 10);
    }

    /**
     * Constructs
     * 
     * @param type
     *            node type
     * @param id
     *            campaign or session id
     * @param name
     *            campaign or session name
     * @param startDate
     *            start date
     */
    public CampaignNode(short type, int id, String name, String startDate) {
        // Like the three-argument constructor, but keeps a start date; the stop date stays null.
        this(type, id, name, startDate, null, (short) 1, (short) 10);
    }

    /**
     * Constructs
     * 
     * @param type
     *            node type
     */
    public CampaignNode(short type, int id, String name, String startDate,
            String stopDate, short runStatus, short status) {
        // Leaves the three size counts at zero and, through the ten-argument constructor, the
        // freeze status at 0.
        this(type, id, name, startDate, stopDate, runStatus, 0, 0, 0, status);
    }

    /**
     * Constructs
     * 
     * @param type
     *            node type
     */
    public CampaignNode(short type, int id, String name, String startDate,
            String stopDate, short runStatus, short freezeStatus, short status) {
        // Leaves the three size counts at zero but keeps the given freeze status.
        this(type, id, name, startDate, stopDate, runStatus, 0, 0, 0,
                freezeStatus, status);
    }

    /**
     * Constructs
     * 
     * @param type
     *            node type
     * @param id
     *            campaign or session id
     * @param name
     *            campaign or session name
     * @param startDate
     * @param stopDate
     * @param runStatus
     * @param nbCampaigns
     * @param nbCampaignSessions
     * @param nbExploratorySessions
     * @param status
     */
    public CampaignNode(short type, int id, String name, String startDate,
            String stopDate, short runStatus, int nbCampaigns,
            int nbCampaignSessions, int nbExploratorySessions, short status) {
        // Freeze status defaults to 0 on this path.
        this(type, id, name, startDate, stopDate, runStatus, nbCampaigns,
                nbCampaignSessions, nbExploratorySessions, (short) 0, status);
    }

    /**
     * Constructs
     * 
     * @param type
     *            node type
     * @param id
     *            campaign or session id
     * @param name
     *            campaign or session name
     * @param startDate
     * @param stopDate
     * @param runStatus
     * @param nbCampaigns
     * @param nbCampaignSessions
     * @param nbExploratorySessions
     * @param freezeStatus
     *            freeze status of the session
     * @param status
     */
    public CampaignNode(short type, int id, String name, String startDate,
            String stopDate, short runStatus, int nbCampaigns,
            int nbCampaignSessions, int nbExploratorySessions,
            short freezeStatus, short status) {
        // Per-status counts and times keep their field defaults of zero, and results keeps the
        // empty vector from its field initializer.
        super(type, id, name);
        this.startDate = startDate;
        this.stopDate = stopDate;
        this.runStatus = runStatus;
        this.nbCampaigns = nbCampaigns;
        this.nbCampaignSessions = nbCampaignSessions;
        this.nbExploratorySessions = nbExploratorySessions;
        // freezeStatus is not declared in this class; this assigns the inherited field.
        this.freezeStatus = freezeStatus;
        this.status = status;
    }

    /**
     * Sets the same fields as the eleven-argument constructor plus all five counts and five
     * durations, so a node built here can report progress at once; the copy constructor uses it.
     */
    public CampaignNode(short type, int id, String name, String startDate,
            String stopDate, short runStatus, int nbCampaigns,
            int nbCampaignSessions, int nbExploratorySessions,
            short freezeStatus, int initializedCount, int runningCount,
            int pausedCount, int terminatedCount, int armedCount,
            int initializedTime, int runningTime, int pausedTime,
            int terminatedTime, int armedTime, short status) {
        super(type, id, name);
        this.startDate = startDate;
        this.stopDate = stopDate;
        this.runStatus = runStatus;
        this.nbCampaigns = nbCampaigns;
        this.nbCampaignSessions = nbCampaignSessions;
        this.nbExploratorySessions = nbExploratorySessions;
        this.freezeStatus = freezeStatus;
        this.status = status;
        this.initializedCount = initializedCount;
        this.runningCount = runningCount;
        this.pausedCount = pausedCount;
        this.terminatedCount = terminatedCount;
        this.armedCount = armedCount;
        this.initializedTime = initializedTime;
        this.runningTime = runningTime;
        this.pausedTime = pausedTime;
        this.terminatedTime = terminatedTime;
        this.armedTime = armedTime;
    }

    @Override
    public String getUniqueId() {
        // Appends the numeric id directly to the type name with no separator; for example, a type
        // name T and id 42 give T42.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting unique Id...");
        return typeName(type) + id;
    }

    public String getStartDate() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting startDate...");
        return startDate;
    }

    public String getStopDate() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting stopDate...");
        return stopDate;
    }

    public short getRunStatus() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting runStatus...");
        return runStatus;
    }

    public short getStatus() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting status...");
        return status;
    }

    public int getNbCampaigns() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting nbCampaigns...");
        return nbCampaigns;
    }

    public int getNbCampaignSessions() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting nbCampaignSessions...");
        return nbCampaignSessions;
    }

    public int getNbExploratorySessions() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting nbExploratorySessions...");
        return nbExploratorySessions;
    }

    public int getProgress() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting progress...");
        // Returns, as a whole percent, the share of counts not yet terminated or armed:
        // initialized plus running plus paused, over all five counts. The integer division
        // truncates, so counts 1, 1, 0, 1, 0 give a total of 3 and 200 / 3 = 66. A node with a
        // total of 0 returns 0 instead of dividing by zero.
        int total = initializedCount + runningCount + pausedCount
                + terminatedCount + armedCount;
        if (total > 0)
            return (short) Math.round((100 * (initializedCount + runningCount + pausedCount)) / total);
        return 0;
    }

    public int getInProgressCount() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting progress...");
        // Same sum as the numerator in getProgress.
        return initializedCount + runningCount + pausedCount;
    }

    public int getTotalCount() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "getting progress...");
        // Same sum as the denominator in getProgress.
        return initializedCount + runningCount + pausedCount + terminatedCount
                + armedCount;
    }

    public Vector getResults() {
        // Returns the stored vector itself, not a copy, so a caller's changes alter this node's
        // results.
        return results;
    }

    public void setRunStatus(short runStatus) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "setting run status...");
        this.runStatus = runStatus;
    }

    public void setStatus(short status) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "setting status...");
        this.status = status;
    }

    public void setNbCampaigns(int nbCampaigns) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "setting nbCampaigns...");
        this.nbCampaigns = nbCampaigns;
    }

    public void setNbCampaignSessions(int nbCampaignSessions) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "setting nbCampaignSessions...");
        this.nbCampaignSessions = nbCampaignSessions;
    }

    public void setNbExploratorySessions(int nbExploratorySessions) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "setting nbExploratorySessions...");
        this.nbExploratorySessions = nbExploratorySessions;
    }

    public void setProgressData(int initializedCount, int runningCount,
            int pausedCount, int terminatedCount, int armedCount) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "setting progress data...");
        // Replaces all five counts together; the progress methods read them on every call, so
        // nothing cached needs resetting.
        this.initializedCount = initializedCount;
        this.runningCount = runningCount;
        this.pausedCount = pausedCount;
        this.terminatedCount = terminatedCount;
        this.armedCount = armedCount;
    }

    public void setProgressTimeData(int initializedTime, int runningTime,
            int pausedTime, int terminatedTime, int armedTime) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "setting progress time data...");
        // Durations are only stored; apart from the copy constructor, nothing in this class reads
        // them.
        this.initializedTime = initializedTime;
        this.runningTime = runningTime;
        this.pausedTime = pausedTime;
        this.terminatedTime = terminatedTime;
        this.armedTime = armedTime;
    }

    public void setResults(Vector results) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "setting results...");
        // Stores the given vector itself; a null argument is kept, and getResults then returns
        // null.
        this.results = results;
    }

    // ---- NodeInfo2 methods ----
    @Override
    public String getTypedLabel() {
	// String concatenation prints a missing start or stop date as null, so a node built with only
	// type, id and name ends in "null -> null".
	return typeName(type) + " " + name + " " + startDate + " -> " + stopDate;
    }
    
    // ---- static methods ----
    public static String runStatusToString (short runStatus) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[camp node data]  ", "converting run status " + runStatus
                        + " to string...");
        if (runStatus == 1) {
            return "initialized";
        } else if (runStatus == 2) {
            return "running";
        } else if (runStatus == 3) {
            return "paused";
        } else if (runStatus == 4) {
            return "terminated";
        } else if (runStatus == 5) {
            return "armed";
        }
        // Any other code, including 0, is traced at level 2 instead of 4 and yields no_result.
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                "[camp node data]  ", "status not identified: " + runStatus);
        return "no_result";
    }

    // ---- copy methods ----
    public CampaignNode copy3() {
        // Goes through the copy constructor, so results are not carried over to the copy.
        return (new CampaignNode(this));
    }

    @Override
    public NodeInfo2 copy() {
        // Returns a CampaignNode under the NodeInfo2 type; copy3 gives the same object as the
        // subtype.
        return (copy3());
    }

    @Override
    public Object clone() {
        // Does not call Object.clone; it returns the same copy as copy3, so no
        // CloneNotSupportedException can arise.
        return (copy3());
    }

}
