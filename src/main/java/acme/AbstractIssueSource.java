/*
 * Serves as the shared base for issue backends. Subclasses supply connecting, fetching and
 * rendering, while this class keeps a two-level cache and answers lookups from it.
 * cacheProjectIssues stores each project's fetched issue table under its id string.
 * getIssuesInList searches every cached project table, first asking the subclass to reload when
 * the cache is null or empty. Several accessors have overridable defaults: sessions are reported
 * valid, lookups return empty descriptors, and the warn and error thresholds are 10 and 20.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
import com.zenrano.xcommon.type.descriptor.CReqDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Base class for third-party issue backends.
 * Provides common checks and overrideable accessors.
 */
public abstract class AbstractIssueSource implements ImportTask, SizeConstants
{
    protected Hashtable issueCache = new Hashtable();
    /**
     * Maps a project id string, built as "" + id, to that project's own Hashtable of issues keyed
     * by Integer issue id; getIssuesInList depends on that inner key type.
     */
    protected Hashtable projectIssues = new Hashtable();
    protected int refreshCount;

    public abstract void appendIssueXml(HttpSession httpsession, int i, short word0, String name, StringBuffer stringbuffer);

    public abstract void expandNode(FilterableTreeNode filterabletreenode);

    public abstract String getSourceName();

    /**
     * The default ignores both arguments and reports every session as valid.
     */
    public boolean isSessionValid(HttpSession session, long millis)
    {
        return true;
    }

    public abstract String getIssueLink(String name);
    /**
     * Ignores its argument and returns the same empty form document on every call.
     */
    public String getEmptyForm(String s)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
    }
    public abstract String getIssueStatus(HttpSession httpsession, String name);
    
    /**
     * Returns a proxy of the external issue with dedicated content 
     * for form display purpose (Issue visualization, creation, update).
     * The default implementation returns an empty descriptor.
     */
    public CExternalIssueDescriptor getExternalIssue(String key, FormPanel object)
    {
        return new CExternalIssueDescriptor();
    }
    
    /**
     * Returns a light proxy of the external issue related to 
     * the given issue key.
     * The default implementation returns an empty descriptor.
     */
    public CExternalIssueDescriptor getExternalIssueByKey(String issueKey, String tcKey)
    {
        return new CExternalIssueDescriptor();
    }
    
    /**
    * The default implementation returns an empty descriptor.
    */
   public CReqDescriptor getRequirement(HttpSession httpsession, int processId, int requirementId)
   {
       return new CReqDescriptor();
   }
    
    public abstract Hashtable getProjectIssues();

    public abstract Hashtable getIssuesByProject(String name);

    public abstract Hashtable fetchProjectIssues(HttpSession httpsession, String name);

    public abstract void reloadProjectIssues();
    
    public abstract void connect(HttpSession httpsession);

    public abstract String getIssueUrl(int i);

    /**
     * Both defaults ignore the name, so every item gets a warning level of 10 and an error level
     * of 20.
     */
    public short getWarnThreshold(String name)
    {
        return 10;
    }

    public short getErrorThreshold(String name)
    {
        return 20;
    }
    
    /**
     * Returns the cached issues whose integer keys are in the given list
     */
    public Hashtable getIssuesInList(Vector issueKeyList)
    {
        // The result starts empty and is returned as is when the cache cannot be filled, so
        // callers get an empty table rather than null.
        Hashtable issuesToReturn = new Hashtable();
        // A null or empty cache triggers one reload through the subclass; the second check below
        // decides whether that reload produced anything.
        if ((projectIssues == null) ||
            (projectIssues.size() == 0))
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectIssuesHashtable not ready yet");
            reloadProjectIssues();
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectIssuesHashtable: " + projectIssues);
        if ((projectIssues == null) ||
            (projectIssues.size() == 0))
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "third-party not responding or emtpy");
            return issuesToReturn;
        }        
    
        // Walks every project table in turn; an issue id present in two projects keeps whichever
        // entry is enumerated last, since put overwrites.
        Enumeration pilist = projectIssues.elements();
        while(pilist.hasMoreElements())
        {
            Hashtable projectIssueList = (Hashtable)pilist.nextElement();
            Enumeration keysIterator = projectIssueList.keys();
            while(keysIterator.hasMoreElements())
            {
                // Inner keys must be Integer or this cast throws ClassCastException; contains
                // boxes tempId, so issueKeyList must hold Integer values to match, e.g. a list [7,
                // 9] against a project holding 7 and 8 returns only issue 7.
                int tempId = ((Integer) keysIterator.nextElement()).intValue();
                if(issueKeyList.contains(tempId))
                    issuesToReturn.put(tempId, projectIssueList.get(tempId));
            }
        }
        
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
                          "getAllIssuesInList() returning " + projectIssues );
        return issuesToReturn;
    }

    public void cacheProjectIssues(HttpSession httpsession, int id)
    {
        // The id becomes a string both for the fetch and for the cache key, so lookups into
        // projectIssues must use the same "" + id form.
        Hashtable projectIssueList = fetchProjectIssues(httpsession, "" + id);
        if (projectIssues == null)
            projectIssues = new Hashtable();
        // A null or empty fetch result is not stored, so any table already cached for this id
        // stays in place.
        if ((projectIssueList != null) && (projectIssueList.size() > 0))
            projectIssues.put("" + id, projectIssueList);
    }
}
