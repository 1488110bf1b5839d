/*
 * Answers requirement requests for a logged-in HTTP session and returns each result as a JSON
 * string, or as raw reader text in a few read methods. Most public methods follow one pattern:
 * call JsonApiHelper validators in order and return the first non-null error string, take an
 * optional connector index that defaults to 0 when blank, then hand the work to the reader,
 * inserter, updater or deleter from ServiceLocator and convert the XML result with xmlToJson. Most
 * write methods then call insertChange with the session's user_id to log what was done. State is
 * shared through AppContext and AppSettings configuration and through session attributes such as
 * localization, timetag_id, user_id and per-connector engines. getRequirementTree works with
 * hasChangesSince to decide between a cached tree and a freshly built one.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
import com.zenrano.xcommon.type.descriptor.CRequirementCoverageDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Declares only static methods and no fields, so each call works solely from its arguments, the
 * session attributes and the global AppContext/AppSettings configuration.
 */
public class RequirementHandlers implements ImportTask, DefectQuerySupport, DefectDataSource, 
            IConstants, IConstantsStyle, IConstantsThread {

    /**
     * Picks one of three paths from cacheMode. "true" returns the stored server cache when there
     * is one. "smart" first checks connectors for changes, as described below. Any other value,
     * and any cache miss, falls through to a fresh build at the end of the method. sinceText is
     * the client's own cache time in milliseconds, and it is used only when a per-user engine
     * makes the server cache unusable.
     */
    public static String getRequirementTree(HttpSession session, String treeFilter, 
            String expandFlag, String cacheMode, String sinceText) {

        // resp holds the error string from each validator; a null value means the check passed and
        // execution continues.
        String resp = "";
        long cacheTime = 0;
        boolean cc = false;

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "null or empty tree filter (no filter or filter with criteria only client side)");
        // The start time feeds each "TIME TO RETURN" trace, so every exit path logs how long it
        // took.
        long startMillis = CCalendarUtils.getCurrentTimeMillis();
        
        // This idiom recurs in every method: validateRight returns a ready-made error response
        // when the session lacks the numbered right, and that response is sent back unchanged.
        if ((resp = JsonApiHelper.validateRight(session, 400)) != null) return resp;
        
        if ((resp = JsonApiHelper.validateOptional("treeFilter", treeFilter)) != null) return resp;
        // A null filter is normalized to "" so the cache lookups and the blank-filter test before
        // caching get a non-null string.
        if (treeFilter == null) treeFilter = "";

        long since = 0;
        if (sinceText != null) {
            // Text that doesn't parse leaves since at 0, so a malformed value is treated the same
            // as an absent one.
            try { since = Long.parseLong(sinceText); } catch (Exception e) { }
        }
        
        cc = false;
        if (expandFlag != null) {
            // Boolean.parseBoolean doesn't throw. Case-insensitive "true" gives true and any other
            // text gives false, so an unexpected value simply yields the non-expanded tree.
            try { cc = Boolean.parseBoolean(expandFlag); } catch (Exception e) { }
        }

        if (cacheMode != null && cacheMode.equalsIgnoreCase("true")) {
            
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "Fetching the requirement tree from the cache...");
            // The cache key combines a fixed prefix with the expand flag. For example, expandFlag
            // "true" gives "4_true". The same key is used for lookup, time lookup, time update and
            // insert, so expanded and collapsed trees are cached separately. Because the filter is
            // passed to the lookups but not to the insert, a filtered request here may not find an
            // entry.
            resp = SessionAuthHelper.getTreeCache2(session, treeFilter, "4_"+cc);
            if (resp != null) {
                long endMillis = CCalendarUtils.getCurrentTimeMillis();
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN STRAIGHT REQUIREMENT CACHE: "+CCalendarUtils.millisTimeToDurationString(endMillis-startMillis));
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
                return resp;
            }
        }
        else if (cacheMode != null && cacheMode.equalsIgnoreCase("smart")) {

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "Fetching the requirement tree from the smart cache...");
            
            int i=0;
            boolean userPreferencesFound = false;
                
            // Scans the configured connectors for one whose session holds its own engine. The loop
            // breaks at the first match, so at most one such connector is traced.
            for (i=0; i<AppContext.requirementConfigBackup.nbConnectors; i++) {
                    
                // a user-specific engine in the session means the cache must stay client side
                if (AppContext.requirementsEnabled) {
                    // Only these connector types can carry a per-user engine under the attribute
                    // "thirdparty.requirement.engine.<index>". Other types, and a disabled
                    // requirements feature, never set userPreferencesFound.
                    switch (AppContext.requirementDatabaseTypes[i]) {
                        
                        case 6: case 8: case 10: case 13: case 16:
                            AbstractIssueSource o = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine."+i);
                            if (o != null) {
                                CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "user-based requirement engine detected on connector "+i);
                                userPreferencesFound = true;
                            }
                            break;
                    }
                }
                    
                if (userPreferencesFound) break;
            } // for each connector

            // A per-user engine can make the tree differ from user to user, so the shared server
            // cache is skipped. The method either rebuilds the tree or tells the client to keep
            // its own copy.
            if (userPreferencesFound) {
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "The user is using some user-preferences possibly impacting the content of the tree."
                            +"The cache must be client side.");

                // The client-supplied timestamp is compared here rather than the server cache
                // time. With since left at 0 by a missing or bad value, any change the connectors
                // report makes the tree rebuild.
                if (hasChangesSince(session, since)) {
                    // The tree rebuilt on this path is returned without being inserted into the
                    // server cache, because its content depends on this user's engine.
                    resp = ServiceLocator.getEstimateCalculator().buildRequirementTree(session, treeFilter, cc);
                    long endMillis = CCalendarUtils.getCurrentTimeMillis();
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN FRESH REQUIREMENT TREE: "+CCalendarUtils.millisTimeToDurationString(endMillis-startMillis));
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
                    return resp;
                }
                else {                    
                    // Returns a no-content response, which tells the client that its cached copy
                    // is still current.
                    return JsonApiHelper.noContentResponse("Please use cache client side (no changes have been detected since the cache date you provided");
                }
            } // if user-based preferences (non-null engine instances in the session)
            else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "The user is NOT using some user-preferences possibly impacting the content of the tree -> elligible to cache server-side");

                // A cache time of 0 or below means there is no usable entry for this key. In that
                // case the reuse test below is skipped and the tree is rebuilt.
                cacheTime = SessionAuthHelper.getTreeCacheTime2(session, treeFilter, "4_"+cc);
                
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "- now (UTC)        = "+CCalendarUtils.getCurrentTimeUTC());
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "- cache time (UTC) = "+CCalendarUtils.millisTimeUTCToDateString(cacheTime));
                    
                // reuse the server-side cache when nothing changed since it was captured
                if (cacheTime > 0 && !hasChangesSince(session, cacheTime)) {
                    // Even with a valid cache time, a null content falls through to the fresh
                    // build at the end of the method.
                    resp = SessionAuthHelper.getTreeCache2(session, treeFilter, "4_"+cc);
                    if (resp != null) {
                        long endMillis = CCalendarUtils.getCurrentTimeMillis();
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN SMART REQUIREMENT CACHE: "+CCalendarUtils.millisTimeToDurationString(endMillis-startMillis));
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");

                        // Moves the cache stamp forward to now, in UTC milliseconds. The next
                        // smart request then only looks for changes made after this check, not
                        // after the original build.
                        long newCacheTime = CCalendarUtils.getCurrentTimeMillisUTC();
                        // A failed time update is only traced. The cached tree is still returned,
                        // and the next request compares against the older stamp.
                        if (SessionAuthHelper.updateTreeCacheTime(session, "4_"+cc, newCacheTime)) {
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Updated the cache time to "+CCalendarUtils.millisTimeToCalendar(newCacheTime));
                        }
                        else CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Couldn't update the cache time!");
                        return resp;
                    }
                }
            } // else (not user-specific)
        } // if cacheMode==smart
        
        // otherwise let's fetch the whole tree from the server
        long buildStartTime = CCalendarUtils.getCurrentTimeMillisUTC();
        // The cache stamp is taken before the build starts. A change made while the tree is being
        // built is therefore newer than the stamp, and the next smart request detects it.
        resp = ServiceLocator.getEstimateCalculator().buildRequirementTree(session, treeFilter, cc);
        // only the unfiltered tree is cached
        if ((treeFilter == null || treeFilter.trim().length()==0)) {
            // Stores the result under the expand-flag key with the pre-build stamp. Filtered
            // results are returned but not stored.
            SessionAuthHelper.insertTreeCache2(session, "4_"+cc, buildStartTime, resp);
        }
        long endMillis = CCalendarUtils.getCurrentTimeMillis();
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN FRESH REQUIREMENT TREE: "+CCalendarUtils.millisTimeToDurationString(endMillis-startMillis));
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
        return resp;
    }

    /**
     * Returns true as soon as one connector reports changes since cacheTime, in milliseconds, and
     * false otherwise. It also returns false when there are no connectors or when the requirements
     * feature is off. Connector types not listed in the switch leave hasChanges false, because a
     * true value from an earlier connector would already have ended the loop.
     */
    private static boolean hasChangesSince(HttpSession session, long cacheTime) {

        boolean hasChanges = false;

        for (int i=0; i<AppContext.requirementConfigBackup.nbConnectors; i++) {
        
            // type and name are used only in trace output; the switch below reads
            // requirementDatabaseTypes directly.
            short type = RequirementUtils.getConnectorType(i);
            String name = RequirementUtils.getConnectorTypeName(i);
            
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",  "["+session.getId()+"] +------------------------------------------------+");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",  "["+session.getId()+"] | Requirement connector #"+i+": "+type+"/"+name);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",  "["+session.getId()+"] +------------------------------------------------+");
                    
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "checking if there have been some changes since "+CCalendarUtils.millisTimeUTCToDateString(cacheTime)+" (UTC)...");
                    
            // When this flag is false no connector is examined and hasChanges stays false for
            // every iteration.
            if (AppSettings.requirementsEnabled) {
                switch (AppContext.requirementDatabaseTypes[i]) {
                                        
                    case 1: case 2:
                    {
                        // check changes on leaves first, then on the tree structure
                        Vector typeIds = new Vector();
                        typeIds.add("4");
                        // The check covers the local item type "4" only. The cache time is
                        // formatted as a date string because that is what countChangesSince
                        // accepts.
                        String s = ServiceLocator.getReader().countChangesSince(typeIds, CCalendarUtils.millisTimeToDateString(cacheTime));
                        // The reader returns the change count as text, so "0" is the only
                        // value meaning nothing changed on the leaves.
                        hasChanges = !s.equals("0");
                        
                        if (!hasChanges) {
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on leaves");
                            // Reads a millisecond token from ApiServlet.tokenMap under key 4. A
                            // missing or non-Long entry throws inside the try and leaves lt at 0,
                            // so no structural change is reported. Example: cacheTime 5000 and
                            // token 6000 give true; token 4000 gives false.
                            long lt = 0; try { lt = (Long) ApiServlet.tokenMap.get((short) 4); } catch (Exception e) { }
                            if (cacheTime < lt) {
                                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on tree structure");
                                hasChanges = true;
                            }
                            else {
                                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on tree structure");
                            }
                        }
                        else {
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on leaves");
                        }
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> Changes occurred since the cache was captured: "+hasChanges);
                    }
                    break;
                            
                    // The per-user engine in the session takes precedence over the global engine
                    // for index i. The boolean from isSessionValid becomes the change result for
                    // this connector.
                    case 6: case 8: case 10: case 13: case 16:
                        {
                            AbstractIssueSource o = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine."+i);
                            if (o != null) {
                                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                                hasChanges = o.isSessionValid(session, cacheTime);
                            }
                            else {
                                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                                hasChanges = ServiceLocator.getRequirementEngine(i).isSessionValid(session, cacheTime); 
                            }
                            
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> Changes occurred since the cache was captured: "+hasChanges);
                        }
                        break;
                }
            }

            // stop at the first connector with changes
            if (hasChanges) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Changes occurred on "+name+" since the cache was captured");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "So we don't need to continue checking the other connectors...");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
                break;  
            }
            else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "No change detected");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
            }
        } // for each connector

        // The value returned is the result of the last connector examined, which is true only if
        // the loop broke on a change.
        return hasChanges;
    }

    /**
     * Returns the reader's freeze status as bare text rather than JSON. Before returning, it
     * validates that text as a short, so a non-numeric status comes back as a validation error
     * under the name "freezeStatus".
     */
    public static String getRequirementFreezeStatus(HttpSession session, String stId) {
        String resp = "";

        if ((resp = JsonApiHelper.validateInt("requirementId", stId)) != null) return resp;
        
        String status = ServiceLocator.getReader().getFreezeStatus(stId);
        if ((resp = JsonApiHelper.validateShort("freezeStatus", status)) != null) return resp;
        return status;
    }

    /**
     * Both list methods pass the session's localization to the reader, so the labels come back in
     * the user's language before the XML is converted.
     */
    public static String getRequirementStatusJson(HttpSession session) {
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRequirementStatuses((CLocalization) session.getAttribute("localization")));
    }

    public static String getRequirementTypesJson(HttpSession session) {
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRequirementTypes((CLocalization) session.getAttribute("localization")));
    }

    /**
     * A blank si selects connector 0. ri is passed to the reader without validation. When the
     * reader returns no form, a localized error is returned instead of JSON.
     */
    public static String getConnectorForm(HttpSession session, String si, String ri) {
        short id = 0;
        String resp = "";
        CLocalization loc = (CLocalization) session.getAttribute("localization");
        
        if (si != null && si.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", si)) != null) return resp;
            id = Short.parseShort(si);
        }

        Node form = ServiceLocator.getReader().getConnectorForm(session, id, ri, (CLocalization) session.getAttribute("localization"));
        if (form == null) return JsonApiHelper.errorResponse(loc.getTerm("error.content.Cannot_get_form_from_connector"));
        return CConversionUtils.xmlToJson(form); 
    }

    /**
     * Chooses how to load content from the type of the selected connector. Type 1 uses the local
     * reader with the frozen flag and the session timetag. Type 2 parses generic content. The
     * external types use the per-user engine when present, otherwise the global one. Any other
     * type leaves content null, which yields "error fetching data".
     */
    public static String getRequirementContent(HttpSession session, String si, String ri, String f) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", ri)) != null) return resp;
        if ((resp = JsonApiHelper.validateBoolean("frozen", f)) != null) return resp;
        
        short id = 0;
        if (si != null && si.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", si)) != null) return resp;
            id = Short.parseShort(si);
        }

        org.w3c.dom.Node content = null;
        
        switch (AppContext.requirementDatabaseTypes[id]) {
            case 1:
                content = ServiceLocator.getReader().getRequirementContent(ri, Boolean.parseBoolean(f), (CLocalization) session.getAttribute("localization"), ""+session.getAttribute("timetag_id"));
                break;
            case 2:
                // createXMLDoc parses the string, and getFirstChild takes the root element so that
                // it matches the Node shape returned in case 1.
                content = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getGenericRequirementContent(ri, (CLocalization) session.getAttribute("localization"))).getFirstChild();
                break;
            case 6: case 8: case 10: case 13: case 16:
                AbstractIssueSource o = null;
                // The null check on session covers only this branch; case 1 above reads session
                // attributes directly.
                if (session != null) o = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine."+id);
                content = CXmlDocumentFactory.createXMLDoc(o!=null?o.getIssueStatus(session, ri):ServiceLocator.getRequirementEngine(id).getIssueStatus(session, ri)).getFirstChild();
                break;
        }
        
        if (content == null) {
            return JsonApiHelper.errorResponse("error fetching data");
        }
        
        return CConversionUtils.xmlToJson(content);
    }

    /**
     * Only connector type 1 produces a description. For every other type the method returns an
     * empty string rather than JSON.
     */
    public static String getRequirementDescription(HttpSession session, String ssi, String si) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", si)) != null) return resp;
        
        short id = 0;
        if (ssi != null && ssi.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return resp;
            id = Short.parseShort(ssi);
        }

        // resp is null after the validators pass, so it is reset to "" to give the unmatched
        // connector types an empty string instead of null.
        resp = "";
        
        switch (AppContext.requirementDatabaseTypes[id]) {
            case 1: resp = ServiceLocator.getReader().getRequirementDescription(si, (CLocalization) session.getAttribute("localization"), ""+session.getAttribute("timetag_id")); break;
        }
        
        return resp;
    }

    /**
     * Both the requirement id and the revision number must be integers. A missing snapshot
     * produces the "item not found!" error.
     */
    public static String getRequirementRevision(HttpSession session, String si, String ri) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", si)) != null) return resp;
        if ((resp = JsonApiHelper.validateInt("revision", ri)) != null) return resp;

        Node snapshot = ServiceLocator.getReader().getRequirementRevision(si, ri, (CLocalization) session.getAttribute("localization"));
        if (snapshot == null) return JsonApiHelper.errorResponse("item not found!");
        return CConversionUtils.xmlToJson(snapshot);
    }

    /**
     * Unlike most handlers, this one checks the id before the access right, so a malformed id is
     * reported even to a session without right 417.
     */
    public static String getRequirementChanges(HttpSession session, String si, String ri) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", ri)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 417)) != null) return resp;

        short id = 0;
        if (si != null && si.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", si)) != null) return resp;
            id = Short.parseShort(si);
        }
        
        // The short connector index is widened to int, and ri is turned into a String by
        // concatenation, to match the reader's signature.
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRequirementChanges((int) id, ""+ri));
    }

    public static String getRequirementLinkDetails(HttpSession session, String si, String ri) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", ri)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 418)) != null) return resp;

        short id = 0;
        if (si != null && si.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", si)) != null) return resp;
            id = Short.parseShort(si);
        }

        // Uses the same validation order as getRequirementChanges, but checks right 418 and calls
        // the link-details reader.
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRequirementLinkDetails(id, ""+ri));
    }

    public static String getRequirementAuditData(HttpSession session, String ri) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", ri)) != null) return resp;

        // ""+session.getAttribute turns a missing timetag_id into the text "null" rather than
        // throwing; the same conversion is used in every handler.
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRequirementAuditData(ri, ""+session.getAttribute("timetag_id")));
    }

    /**
     * Builds a two-slice pie chart as JSON: Covered is rcd.n1 and Not covered is 100 minus n1. It
     * also builds an explanation in HTML, with lines separated by <br/>, from the manual coverage,
     * the number of linked items and the coverage settings.
     */
    public static String getRequirementCoverageChart(HttpSession session, String ssi, String si) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", si)) != null) return resp;

        short conn = 0;
        if (ssi != null && ssi.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return resp;
            conn = Short.parseShort(ssi);
        }

        CLocalization loc = (CLocalization) session.getAttribute("localization");
        
        // -1 marks that no manual value was read. With -1, none of the three explanation branches
        // at the end matches.
        short manualCoverage = -1;
        if (AppContext.bugTrackingDatabaseTypes[conn] == 1) {
            Node node = ServiceLocator.getReader().getRequirementContent(si, false, (CLocalization) session.getAttribute("localization"), ""+session.getAttribute("timetag_id"));
            // Reads the value attribute of form item 7 in the requirement content as a short; this
            // is the manually set coverage percentage shown in the explanation.
            manualCoverage = CXmlDocumentFactory.getNodeShortValueFromXPath(node, "//formItem[@id='7']/@value");
        }

        Vector v = new Vector();
        v.add(si);

        Document requirementTests = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLinkedItems(conn, v, ""+session.getAttribute("timetag_id")));
        NodeList linkedTests = CXmlDocumentFactory.getNodeObjListFromXPath(requirementTests, "//object");
        // The linked count is the number of object elements anywhere in the returned document; it
        // drives both the wording and the missing-coverage estimate.
        int nbLinkedTests = linkedTests.getLength();

        // coverage by specs
        CRequirementCoverageDescriptor rcd = null;
        rcd = ServiceLocator.getEstimateCalculator().getRequirementCoverage(session, conn, si);
        // An empty descriptor keeps the chart buildable when the EstimateCalculator has no coverage for
        // this requirement. Its n1 then feeds both slices, and "Not covered" is 100 minus n1.
        if (rcd == null) rcd = new CRequirementCoverageDescriptor();
        
        StringBuffer explanation = new StringBuffer();
        
        if (AppContext.bugTrackingDatabaseTypes[conn] == 1) {
            explanation.append(loc.getTerm("label.This_object_manually_set_as_covered", "element.This_requirement", "element.some_specifications", ""+manualCoverage)+"<br/>");
        }
        else {
            explanation.append(loc.getTerm("label.This_object_automatically_set_as_covered", "element.This_requirement", "element.some_specifications", (nbLinkedTests>0)?"100":"0")+"<br/>");
        }
        
        if (AppContext.applicationConfigBackup.isCoverageSpecificationStatusEnabled() || 
            AppContext.applicationConfigBackup.isCoverageSpecificationPriorityEnabled()) {
            // Math.round turns the computed coverage into a whole number. For example, n1 = 66.7
            // is shown as "~67".
            explanation.append(loc.getTerm("label.This_object_automatically_set_as_covered_readyness2", "~"+Math.round(rcd.n1))+"<br/>");
        }

        // Two or more links use the plural term and exactly one uses the singular. Zero links add
        // no line at all.
        if (nbLinkedTests>1)
            explanation.append(loc.getTerm("label.This_object_is_covered_by", "element.This_requirement", "element.specifications", nbLinkedTests+"")+"<br/>");
        else if (nbLinkedTests==1)
            explanation.append(loc.getTerm("label.This_object_is_covered_by", "element.This_requirement", "element.specification", nbLinkedTests+"")+"<br/>");

        // Estimates how many more links are needed if each link adds an equal share. For example,
        // manual 40 with 2 links gives floor((60*2)/40) = 3. Manual 80 with 4 links gives
        // (20*4)/80 = 1, which uses the singular wording.
        if (manualCoverage<100 && manualCoverage>0 && nbLinkedTests>0) {
            int missingCoverage = (int) java.lang.Math.floor((double) ((100-manualCoverage)*nbLinkedTests)/manualCoverage);
            // Raises a floored 0 to 1. For example, manual 90 with 1 link gives floor(10/90) = 0,
            // which becomes 1, so a coverage below 100 always asks for at least one more.
            missingCoverage = Math.max(missingCoverage, 1);
            if (missingCoverage>1) explanation.append("<br/>"+loc.getTerm("label.This_object_needs_more_coverage", "element.this_requirement", "element.specifications", ""+missingCoverage)+"<br/>");
            else if (missingCoverage==1) explanation.append("<br/>"+loc.getTerm("label.This_object_needs_more_coverage", "element.this_requirement", "element.specification", ""+missingCoverage)+"<br/>");
        }
        else if (manualCoverage==0) {
            explanation.append("<br/>"+loc.getTerm("label.This_object_needs_to_be_covered", "element.this_requirement", "element.some_specifications")+"<br/>");
        }
        else if (manualCoverage==100 && (rcd.n1 < 100)) {
            explanation.append("<br/>"+loc.getTerm("label.This_object_needs_to_be_approved")+"<br/>");
        }
        
        StringBuffer sb = new StringBuffer();
        // The key text "explaination" is part of the response format; callers receive exactly this
        // spelling.
        sb.append("{\"explaination\": \"" + CTextUtils.escapeJsonValue(explanation.toString()) +"\",");
        sb.append("\"dataProvider\": [");
        // The value is rounded to two decimals. The colours are fixed hex strings, one per slice.
        sb.append("{\"category\":\""+CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Covered"))+"\", \"value\":"+CUtils.roundTo2Decimals(rcd.n1)+",\"label\":\""+CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Covered"))+"\",\"color\":\""+"#b2a1cf"+"\"},");
        // The complement is computed in double. For example, n1 = 62.5 gives a Not covered value
        // of 37.5, so the two slices add up to 100.
        sb.append("{\"category\":\""+CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Not_Covered"))+"\", \"value\":"+CUtils.roundTo2Decimals(100.00D-rcd.n1)+",\"label\":\""+CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Not_Covered"))+"\",\"color\":\""+"#ebebeb"+"\"}");
        sb.append("]}");
        return sb.toString();
    }

    /**
     * Builds the same chart format as getRequirementCoverageChart, but the coverage figure depends
     * on configuration. With specifications in the lifecycle it uses rcd.n2, and otherwise rcd.n1.
     * The linked count comes from getLinkedTests.
     */
    public static String getSpecificationCoverageChart(HttpSession session, String ssi, String si) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", si)) != null) return resp;

        short conn = 0;
        if (ssi != null && ssi.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return resp;
            conn = Short.parseShort(ssi);
        }

        CLocalization loc = (CLocalization) session.getAttribute("localization");

        Vector v = new Vector();
        v.add(si);
        
        Document linkedTests = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLinkedTests(conn, v, ""+session.getAttribute("timetag_id")));
        NodeList test = CXmlDocumentFactory.getNodeObjListFromXPath(linkedTests, "//object");
        int nbLinkedTests = test.getLength();

        // coverage by tests
        double coverage = 0;
        CRequirementCoverageDescriptor rcd = null;
        rcd = ServiceLocator.getEstimateCalculator().getRequirementCoverage(session, conn, si);
        // Replacing a null descriptor lets rcd.n1 and rcd.n2 be read below without a null check.
        if (rcd == null) rcd = new CRequirementCoverageDescriptor();
        
        StringBuffer explanation = new StringBuffer();
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            // On this branch neither the manual value nor the readiness line is used; the
            // explanation shows only the rounded n2.
            coverage = rcd.n2;
            explanation.append(loc.getTerm("label.This_object_automatically_set_as_covered", "element.This_requirement", "element.some_tests", "~"+Math.round(rcd.n2))+"<br/>"); 
        } else {
            coverage = rcd.n1;
            if (AppContext.requirementDatabaseTypes[conn] == 1) {
                Node node = ServiceLocator.getReader().getRequirementContent(si, false, (CLocalization) session.getAttribute("localization"), ""+session.getAttribute("timetag_id"));
                // This manual value appears only in the explanation text; the chart slices and the
                // estimate below use coverage.
                int manualCoverage = CXmlDocumentFactory.getNodeShortValueFromXPath(node, "//formItem[@id='7']/@value");
                explanation.append(loc.getTerm("label.This_object_manually_set_as_covered", "element.This_requirement", "element.some_tests", ""+manualCoverage)+"<br/>");
            }
            else {
                explanation.append(loc.getTerm("label.This_object_automatically_set_as_covered", "element.This_requirement", "element.some_tests", (nbLinkedTests>0)?"100":"0")+"<br/>");
            }

            if (AppContext.applicationConfigBackup.isCoverageSpecificationStatusEnabled() || 
                AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
                explanation.append(loc.getTerm("label.This_object_automatically_set_as_covered_readyness", "~"+Math.round(coverage))+"<br/>");
            }
        }
        
        if (nbLinkedTests>1)
            explanation.append(loc.getTerm("label.This_object_is_covered_by", "element.This_requirement", "element.tests", ""+nbLinkedTests)+"<br/>");
        else if (nbLinkedTests==1)
            explanation.append(loc.getTerm("label.This_object_is_covered_by", "element.This_requirement", "element.test", ""+nbLinkedTests)+"<br/>");
        
        // coverage is a double, so the estimate uses floating-point division. For example, 25.0
        // with 3 tests gives floor((75*3)/25) = 9 more tests.
        if (coverage < 100 && coverage > 0 && nbLinkedTests>0) {
            int missingCoverage = (int) java.lang.Math.floor(((100-coverage)*nbLinkedTests)/coverage);
            missingCoverage = Math.max(missingCoverage, 1);
            if (missingCoverage>1) explanation.append("<br/>"+loc.getTerm("label.This_object_needs_more_coverage", "element.this_requirement", "element.tests", ""+missingCoverage)+"<br/>");
            else if (missingCoverage==1) explanation.append("<br/>"+loc.getTerm("label.This_object_needs_more_coverage", "element.this_requirement", "element.test", ""+missingCoverage)+"<br/>");
        }
        else if (coverage==0) {
            explanation.append("<br/>"+loc.getTerm("label.This_object_needs_to_be_covered", "element.this_requirement", "element.some_tests")+"<br/>");
        }

        StringBuffer sb = new StringBuffer();
        sb.append("{\"explaination\": \"" + CTextUtils.escapeJsonValue(explanation.toString()) +"\",");
        sb.append("\"dataProvider\": [");
        sb.append("{\"category\":\""+CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Covered"))+"\", \"value\":"+CUtils.roundTo2Decimals(coverage)+",\"label\":\""+CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Covered"))+"\",\"color\":\""+"#b2a1cf"+"\"},");
        sb.append("{\"category\":\""+CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Not_Covered"))+"\", \"value\":"+CUtils.roundTo2Decimals(100.00D-coverage)+",\"label\":\""+CTextUtils.escapeJsonValue(((CLocalization) session.getAttribute("localization")).getTerm("label.Not_Covered"))+"\",\"color\":\""+"#ebebeb"+"\"}");
        sb.append("]}");
        return sb.toString();
    }

    /**
     * The connector index is checked first, then the id list, then right 412. Each comma-separated
     * entry must pass validateIntegerList before the reader sees the list.
     */
    public static String getRequirementsByIds(HttpSession session, String ssi, String ids) {
        Vector v = CConversionUtils.delimitedStringToStringVector(ids, ",");
        String resp = "";
        short id = 0;

        if (ssi != null && ssi.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return resp;
            id = Short.parseShort(ssi);
        }
        if ((resp = JsonApiHelper.validateIntegerList("requirementIds", v)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 412)) != null) return resp;
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRequirementsByIds(id, v, ""+session.getAttribute("timetag_id")));
    }

    /**
     * Same checks as getRequirementsByIds, but against right 405. The result comes from
     * getLinkedSuts for the given ids.
     */
    public static String getRequirementsByIdList(HttpSession session, String ssi, String ids) {
        String resp = "";
        var conn = (short) 0;

        if (ssi != null && ssi.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return resp;
            conn = Short.parseShort(ssi);
        }

        Vector v = CConversionUtils.delimitedStringToStringVector(ids, ",");
        if ((resp = JsonApiHelper.validateIntegerList("requirementIds", v)) != null) return resp;
        
        if ((resp = JsonApiHelper.validateRight(session, 405)) != null) return resp;
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getLinkedSuts(conn, v, ""+session.getAttribute("timetag_id")));
    }

    /**
     * The id list and right 406 are checked before the connector index, and linked items are read
     * for all ids at once.
     */
    public static String getLinkedRequirements(HttpSession session, String ssi, String id) {
        Vector v = CConversionUtils.delimitedStringToStringVector(id, ",");
        String resp = "";

        if ((resp = JsonApiHelper.validateIntegerList("requirementIds", v)) != null) return resp;

        if ((resp = JsonApiHelper.validateRight(session, 406)) != null) return resp;
        
        short i = 0;
        
        if (ssi != null && ssi.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return resp;
            i = Short.parseShort(ssi);
        }

        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getLinkedItems(i, v, ""+session.getAttribute("timetag_id")));
    }
        
    /**
     * Returns, as hand-built JSON, the ids that are related to the given requirements but not
     * linked to them, in the order the related list gives. For example, linked [3,5] and related
     * [3,4,5,6] give {"list": {"object": [{"id": "4"},{"id": "6"}]}}.
     */
    public static String getUnlinkedRequirements(HttpSession session, String ssi, String id) {
        Vector v = CConversionUtils.delimitedStringToStringVector(id, ",");
        String resp = "";

        if ((resp = JsonApiHelper.validateIntegerList("requirementIds", v)) != null) return resp;
        
        if ((resp = JsonApiHelper.validateRight(session, 406)) != null) return resp;

        short i = 0;
        
        if (ssi != null && ssi.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return resp;
            i = Short.parseShort(ssi);
        }
        
        Document linked = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLinkedItems(i, v, ""+session.getAttribute("timetag_id")));

        Vector linkedVector = new Vector();
        // Collects the id attribute of each object directly under the list root. Elements at other
        // depths are not counted.
        NodeList itms = CXmlDocumentFactory.getNodeObjListFromXPath(linked, "list/object");
        for (int z=0; z<itms.getLength(); z++) {
            linkedVector.add(itms.item(z).getAttributes().getNamedItem("id").getNodeValue());
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test res ]  ", "linkedVector = "+linkedVector);
    
        Document related = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRelatedItems(i, v, ""+session.getAttribute("timetag_id")));

        Vector relatedVector = new Vector();
        itms = CXmlDocumentFactory.getNodeObjListFromXPath(related, "list/object");
        for (int z=0; z<itms.getLength(); z++) {
            relatedVector.add(itms.item(z).getAttributes().getNamedItem("id").getNodeValue());
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test res ]  ", "relatedVector = "+relatedVector);
    
        StringBuffer sb = new StringBuffer();
        
        sb.append("{");
        sb.append("\"list\": {");
        sb.append("\"object\": [");
        
        String s = "";
        // firstInserted puts a comma before every entry except the first. When nothing qualifies,
        // the result is {"list": {"object": []}}.
        boolean firstInserted = false;
        for (int z=0; z<relatedVector.size(); z++) {
            s = (String) relatedVector.get(z);
            // Only membership in the linked set is tested. A duplicate id in the related list is
            // emitted once per occurrence.
            if (!linkedVector.contains(s)) {
                if (firstInserted) sb.append(",");
                sb.append("{");
                sb.append("\"id\": \""+s+"\"");
                sb.append("}");
                firstInserted = true;
            }
        }
        
        sb.append("]");
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Checks right 407 and returns getLinkedTests for the parsed ids on the selected connector.
     */
    public static String getFilteredRequirements(HttpSession session, String ssi, String id) {
        Vector v = CConversionUtils.delimitedStringToStringVector(id, ",");
        String resp = "";

        if ((resp = JsonApiHelper.validateIntegerList("requirementIds", v)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 407)) != null) return resp;

        short i = 0;
        if (ssi != null && ssi.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return resp;
            i = Short.parseShort(ssi);
        }

        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getLinkedTests(i, v, ""+session.getAttribute("timetag_id")));
    }

    /**
     * Checks right 410 and returns the connector's view of one requirement, read with the session
     * timetag.
     */
    public static String getRequirementFromConnector(HttpSession session, String ssi, String ri) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", ri)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 410)) != null) return resp;

        short i = 0;
        if (ssi != null && ssi.trim().length()>0) {
            if ((resp = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return resp;
            i = Short.parseShort(ssi);
        }
        
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRequirementFromConnector(i, ri, ""+session.getAttribute("timetag_id")));
    }

    /**
     * Reads links stored in table_req_int for the requirement side; no connector index applies
     * here.
     */
    public static String getRequirementTests(HttpSession session, String si) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", si)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 408)) != null) return resp;

        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getObjectLinks("table_req_int", "requirement", si));
    }

    /**
     * Shares right 408 with getRequirementTests but returns the reader's test count as JSON.
     */
    public static String countRequirements(HttpSession session, String si) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", si)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 408)) != null) return resp;

        return CConversionUtils.xmlToJson(ServiceLocator.getReader().countRequirementTests(si));
    }

    public static String getRequirementSpecs(HttpSession session, String si) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", si)) != null) return resp;
        
        // no access right check here
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRequirementSpecs(si));
    }
    
    /**
     * Returns the details of a requirement.
     * @param session current httpSession
     * @param id requirement id 
     * @return String stringified json formatted response
     */
    public static String getRequirementDetails(HttpSession session, String id) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", id)) != null) return resp;
        
        // no access right check here
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getObjectDetails(id, "4", (CLocalization) session.getAttribute("localization")));
    }

    /**
     * Returns the requirement session data.
     * @param session current session
     * @return the session data as returned by the reader
     */
    public static String getRequirementSessionData(HttpSession session) {
        // Returns the reader's string as it is, without the xmlToJson conversion used elsewhere.
        return ServiceLocator.getReader().getRequirementSessionData(session);
    }

    /**
     * Creates a requirement in a fixed order. First it creates the entry under parent pi, then the
     * first data row with coverage "0" and version "1", then the timetag association, then the
     * change log entry, and finally the custom fields. Each step returns as soon as it fails, so
     * rows written by earlier steps stay in place.
     */
    public static String createRequirement(HttpSession session, HttpServletRequest request, String pi) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("parentFolderId", pi)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 402)) != null) return resp;
        
        CLocalization loc = (CLocalization) session.getAttribute("localization");
        
        String json = JsonApiHelper.readRequestBody(request);

        // Form items are addressed by numeric index in the request body. Item 2 gives the name, 3
        // the risk content, 6 the type, 5 the status, 4 the priority and 8 the eval version and
        // readiness parameters.
        String name = JsonApiHelper.getFormItemValue(json, 2);
        String riskLevel = JsonApiHelper.findFormItemContent(json, 3);
        String type = JsonApiHelper.getFormItemValue(json, 6);
        int id = -1;
        // A type equal to the localized name of type 1 maps to id 10. Any other type is resolved
        // from form item 1 with findRequirementTypeId.
        if (type.equalsIgnoreCase(RequirementUtils.getTypeName((short) 1, (CLocalization) session.getAttribute("localization")))) id=10;
        else id = RequirementUtils.findRequirementTypeId(JsonApiHelper.getFormItemValue(json, 1), loc);
        String status = JsonApiHelper.getFormItemIntValue(json, 5)+"";
        String priority = JsonApiHelper.getFormItemIntValue(json, 4)+"";
        String evalVersion = JsonApiHelper.getFormItemIntValue(json, 8)+"";
        String testReadyness = "0", execReadyness = "0", statusReadyness = "0", priorityReadyness = "0";

        // The parameters of item 8 must hold four fields separated by semicolons, in the order
        // test, exec, status and priority readiness. For example, "1;0;1;0". When there are no
        // parameters, all four stay "0".
        String executability = JsonApiHelper.getFormItemParameters(json, 8);
        if (executability != null) {
            String[] as = executability.split(";");
            testReadyness = as[0];
            execReadyness = as[1];
            statusReadyness = as[2];
            priorityReadyness = as[3];
        }

        // Ids of 0 or below mean failure; that code is passed to resultResponse.
        int entryId = ServiceLocator.getInserter().createIntegratedRequirement(""+pi, name);
        if (entryId<=0) return JsonApiHelper.resultResponse(entryId, "Couldn't rename the requirement");
        
        // The returned id is that of the content row, not the entry. The timetag and the custom
        // fields below attach to it.
        int xqlId = ServiceLocator.getInserter().createRequirementData(entryId+"", riskLevel, id+"", priority, status, "0", testReadyness, execReadyness, statusReadyness, priorityReadyness, evalVersion, "1");
        if (xqlId<=0) return JsonApiHelper.resultResponse(entryId, "Couldn't create the requirement content");

        // associate the timetag with the new content
        int assoc = ServiceLocator.getInserter().tagRequirement(xqlId+"", "10");
        if (assoc<=0) return JsonApiHelper.resultResponse(entryId, "Couldn't associate timetag");

        // log the creation
        Calendar now = CCalendarUtils.getTimezonedInstance();

        // The change text is the bracketed entry id followed by the name, for object type "4".
        ServiceLocator.getInserter().insertChange("4", entryId+"", CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), "1", NodeInfo2.bracketedIdFor((short) 4, entryId)+" "+name);
        
        Hashtable params = JsonApiHelper.getFormAttributesMap(json);
        if (params == null) return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");

        Hashtable results = JsonApiHelper.getFormItemsByType(json, "integer");
        if (results==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields integer names and values");

        Hashtable results2 = JsonApiHelper.getFormItemsByType(json, "string");
        if (results2==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields string names and values");

        Hashtable results3 = JsonApiHelper.getFormItemsByType(json, "boolean");
        if (results3==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields boolean names and values");

        Hashtable results4 = JsonApiHelper.getFormItemsByType(json, "html");
        if (results4==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields html names and values");

        Hashtable results5 = JsonApiHelper.getFormItemsByType(json, "string_choice");
        if (results5==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields string_choice names and values");

        // Custom fields of the five typed groups are written against the content row xqlId; a
        // negative result fails the request.
        int r = ErrorHandler2.sendTypedValues(results, results2, results3, results4, results5, ""+xqlId, false);
        if (r<0) return JsonApiHelper.resultResponse(r, "Couldn't insert custom fields");
        // On success, returns the entry id, which callers use as the requirement id, together with
        // the parent folder.
        resp = "{\"result\":\"success\",\"id\":"+entryId+",\"parentFolderId\":"+pi+"}";
        return resp;
    }

    /**
     * The name comes from form item 0 of the body. A result of 0 or below is returned as a failure
     * with that code.
     */
    public static String createGenericRequirement(HttpSession session, HttpServletRequest request, String pi) {
        String resp = "";

        if ((resp = JsonApiHelper.validateInt("parentFolderId", pi)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 402)) != null) return resp;

        String json = JsonApiHelper.readRequestBody(request);
        
        int i = ServiceLocator.getInserter().createGenericRequirement(JsonApiHelper.getFormItemValue(json, 0), ""+pi);
        if (i<=0) return JsonApiHelper.resultResponse(i, "Couldn't create the generic requirement");

        return "{\"result\":\"success\",\"id\":"+i+",\"parentFolderId\":"+pi+"}";
    }

    /**
     * Gets the external issue for key from the selected connector's engine, preferring the
     * per-user engine in the session, and passes the request body along. The creation is then
     * logged, and the issue's id, key, name, severity and priority are returned.
     */
    public static String createExternalRequirement(HttpSession session, HttpServletRequest request, 
            String ssi, String key) {
        String s = "";
        
        // The right check comes before the connector index, so an unauthorized session gets the
        // rights error even when the index is malformed.
        if ((s = JsonApiHelper.validateRight(session, 402)) != null) return s;
        
        short i = 0;
        
        if (ssi != null && ssi.trim().length()>0) {
            if ((s = JsonApiHelper.validateInt("connectorIndex", ssi)) != null) return s;
            i = Short.parseShort(ssi);
        }
            
        String json = JsonApiHelper.readRequestBody(request);
        
        AbstractIssueSource o = null;
        if (session != null) o = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine."+i);
        CExternalIssueDescriptor eid = o!=null?o.getExternalIssueByKey(key, json):ServiceLocator.getRequirementEngine(i).getExternalIssueByKey(key, json);
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt req ]  ", "created external requirement: "+eid);
        
        // A null descriptor or an id of 0 or below counts as failure, and nothing is logged.
        if (eid == null || eid.id <= 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt req ]  ", "couldn't create the requirement!");
            return JsonApiHelper.errorResponse("Couldn't create issue");
        }
        
        Calendar now = CCalendarUtils.getTimezonedInstance();

        int ck = ServiceLocator.getInserter().insertChange("4", ""+eid.id, CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), "1", eid.name+" (external issue)");
        if (ck<0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt req ]  ", "couldn't insert the change!");
            return JsonApiHelper.errorResponse("couldn't insert the change!");
        }
            
        // key and name are JSON-escaped; severity and priority are inserted into the string
        // without escaping.
        return "{\"result\":\"success\",\"id\":"+eid.id+",\"key\":\""+CTextUtils.escapeJsonValue(""+eid.key)+"\",\"name\":\""+CTextUtils.escapeJsonValue(""+eid.name)+"\",\"severity\":\""+eid.severity+"\",\"priority\":\""+eid.priority+"\"}";
    }

    /**
     * Updates a requirement from the form in the body. It compares the body with the current
     * content, fixes a coverage value that contradicts the link count, renames if the name
     * changed, and writes a new version when any field differs. Afterwards it applies the
     * configured downgrade and update policies to linked specifications and tests.
     */
    public static String updateRequirement(HttpSession session, HttpServletRequest request) {
        String resp = "";
        
        if ((resp = JsonApiHelper.validateRight(session, 404)) != null) return resp;

        CLocalization loc = (CLocalization) session.getAttribute("localization");
        
        int entryId = -1;
        int coverage = -1;
        // version is reassigned only inside the new-version block. When that block is skipped, the
        // policies below receive version+1 = 2.
        int version = 1;
        String coverageName = "";
        String warningTitle = "";
        String warningContent = "";
        // isValid becomes 1 after a rename or a new version; the update policies run only when it
        // is positive.
        int isValid = 0;
        // updateScope holds the result of the last step that ran and is echoed in the response
        // message. It stays -1 when nothing was renamed or versioned.
        int updateScope = -1;
        int store = 0;
        String json = null;
        
        json = JsonApiHelper.readRequestBody(request);
        entryId = JsonApiHelper.getFormItemIntValue(json, 0);
        if (entryId<0) return JsonApiHelper.errorResponse("Couldn't retrieve requirement id");
        coverage = JsonApiHelper.getFormItemIntValue(json, 7);
        if (coverage<0) return JsonApiHelper.errorResponse("Couldn't retrieve requirement coverage");
    
        // The current content is fetched through getRequirementContent, with AppContext.ssoMode as
        // the connector index text and "0" as the frozen flag. The old and new JSON can only be
        // compared field by field when both use the same form layout.
        String oldJson = getRequirementContent(session, AppContext.ssoMode+"", entryId+"", "0");

        Hashtable oldValues = JsonApiHelper.getFormValuesMap(oldJson);
        if (oldValues == null) return JsonApiHelper.errorResponse("Wrong format in old names and values");

        Hashtable oldParams = JsonApiHelper.getFormAttributesMap(oldJson);
        if (oldParams == null) return JsonApiHelper.errorResponse("Wrong format in old custom fields names and values");

        Hashtable oldResults = JsonApiHelper.getFormItemsByType(oldJson, "integer");
        if (oldResults==null) return JsonApiHelper.errorResponse("Wrong format in old custom fields integer names and values");

        Hashtable oldResults2 = JsonApiHelper.getFormItemsByType(oldJson, "string");
        if (oldResults2==null) return JsonApiHelper.errorResponse("Wrong format in old custom fields string names and values");

        Hashtable oldResults3 = JsonApiHelper.getFormItemsByType(oldJson, "boolean");
        if (oldResults3==null) return JsonApiHelper.errorResponse("Wrong format in old custom fields boolean names and values");

        Hashtable oldResults4 = JsonApiHelper.getFormItemsByType(oldJson, "html");
        if (oldResults4==null) return JsonApiHelper.errorResponse("Wrong format in old custom fields html names and values");

        Hashtable oldResults5 = JsonApiHelper.getFormItemsByType(oldJson, "string_choice");
        if (oldResults5==null) return JsonApiHelper.errorResponse("Wrong format in old custom fields string_choice names and values");

        Hashtable newValues = JsonApiHelper.getFormValuesMap(json);
        if (newValues == null) return JsonApiHelper.errorResponse("Wrong format in new names and values");
    
        Hashtable newParams = JsonApiHelper.getFormAttributesMap(json);
        if (newParams == null) return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");
        
        Hashtable newResults = JsonApiHelper.getFormItemsByType(json, "integer");
        if (newResults==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields integer names and values");

        Hashtable newResults2 = JsonApiHelper.getFormItemsByType(json, "string");
        if (newResults2==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields string names and values");

        Hashtable newResults3 = JsonApiHelper.getFormItemsByType(json, "boolean");
        if (newResults3==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields boolean names and values");

        Hashtable newResults4 = JsonApiHelper.getFormItemsByType(json, "html");
        if (newResults4==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields html names and values");

        Hashtable newResults5 = JsonApiHelper.getFormItemsByType(json, "string_choice");
        if (newResults5==null) return JsonApiHelper.errorResponse("Wrong format in new custom fields string_choice names and values");

        String spch = "";
        // The link count arrives as text. It counts specifications when they are part of the
        // lifecycle and tests otherwise, and coverageName picks the matching localized label.
        spch = AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()?ServiceLocator.getReader().countLinkedSpecifications(entryId+""):ServiceLocator.getReader().countLinkedTests(entryId+"");
        coverageName = AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()?loc.getTerm("label.Coverage_by_specs"):loc.getTerm("label.Coverage_by_tests");
        
        // storage is the coverage actually written. It starts as the requested value and is
        // overridden by the two corrections below.
        int storage = coverage;
        
        // Coverage without links is forced to 0. For example, requested 50 with count "0" stores
        // 0, sets store=1 and returns a warning.
        if (spch.equals("0") && coverage>0) {
            warningTitle = loc.getTerm("warning.content.Coverage_can_only_be_null");
            warningContent = loc.getTerm("warning.resolution.Coverage_set_to_0");
            // The corrected value is written into newValues under the localized coverage label, so
            // the map comparison and the change log both see the stored value rather than the
            // requested one.
            newValues.put(""+coverageName, "0");
            storage = 0;
            store = 1;
        }
        // Zero coverage with links present is forced to 100, and the warning includes the link
        // count.
        if (!spch.equals("0") && coverage==0) { 
            warningTitle = loc.getTerm("warning.content.Coverage_cannot_be_null", spch); 
            warningContent = loc.getTerm("warning.resolution.Coverage_set_to_100");
            newValues.put(""+coverageName, "100");
            storage = 100;
            store = 1;
        }

        // rename when the name has changed
        if (!JsonApiHelper.getFormItemValue(oldJson, 2).equals(JsonApiHelper.getFormItemValue(json, 2))) {
            isValid = 1;
            updateScope = ServiceLocator.getUpdater().updateRequirementName(entryId+"", JsonApiHelper.getFormItemValue(json, 2));
            if (updateScope<0) return JsonApiHelper.resultResponse(updateScope, "Couldn't rename the requirement");
        }

        // a new version is only created when static fields or custom fields have changed
        if (!JsonApiHelper.sameStringMap(oldValues, newValues) ||
            !JsonApiHelper.sameIntStringMap(oldResults, newResults) || 
            !JsonApiHelper.sameIntStringMap(oldResults2, newResults2) || 
            !JsonApiHelper.sameIntStringMap(oldResults3, newResults3) || 
            !JsonApiHelper.sameIntStringMap(oldResults4, newResults4) || 
            !JsonApiHelper.sameIntStringMap(oldResults5, newResults5)) {  
        
            // The new version number is the latest version plus 1. If the latest version can't be
            // parsed as an integer, version stays 1 and the new row is version 2.
            try {
                String sVersion = ServiceLocator.getReader().getLatestVersion(entryId+"");
                version = Integer.parseInt(sVersion);
            }
            catch (NumberFormatException nfe) { }
        
            String type = JsonApiHelper.getFormItemValue(json, 6);
            int id = -1;
            if (type.equalsIgnoreCase(RequirementUtils.getTypeName((short) 1))) id=10;
            else id = RequirementUtils.findRequirementTypeId(JsonApiHelper.getFormItemValue(json, 1), loc);
        
            String testReadyness = "0", execReadyness = "0", statusReadyness = "0", priorityReadyness = "0";

            String executability = JsonApiHelper.getFormItemParameters(json, 8);
            if (executability != null) {
                String[] as = executability.split(";");
                testReadyness = as[0];
                execReadyness = as[1];
                statusReadyness = as[2];
                priorityReadyness = as[3];
            }
        
            // Writes a full new data row. Its coverage is storage rather than the raw form value,
            // and its version is version+1.
            int revisionId = ServiceLocator.getInserter().createRequirementData(entryId+"", JsonApiHelper.findFormItemContent(json, 3), id+"", JsonApiHelper.getFormItemIntValue(json, 4)+"", 
                                                                    JsonApiHelper.getFormItemIntValue(json, 5)+"", storage+"", testReadyness, execReadyness, statusReadyness, priorityReadyness, JsonApiHelper.getFormItemIntValue(json, 8)+"", (version+1)+"");
        
            // On failure the code returned is updateScope (the rename result, or -1), not
            // revisionId.
            if (revisionId<0) return JsonApiHelper.resultResponse(updateScope, "Couldn't add a new version on the requirement");

            isValid = 1;
            // move the LATEST label to the new revision
            int assoc = ServiceLocator.getInserter().moveRequirementTag(entryId+"", revisionId+"");
            // The LATEST tag must move to the new revision; a result of 0 or below stops the
            // update after the row was written.
            if (assoc<=0) return JsonApiHelper.resultResponse(updateScope, "Couldn't associate LATEST");
        
            // and now let's insert the properties
            int r = ErrorHandler2.sendTypedValues(newResults, newResults2, newResults3, newResults4, newResults5, revisionId+"", false);
            if (r<0) return JsonApiHelper.resultResponse(r, "Couldn't insert custom fields");
        
            // Records a change entry for each differing standard field; its result replaces
            // updateScope.
            updateScope = ErrorHandler2.recordChanges(oldValues, newValues, CCalendarUtils.getTimezonedInstance(), "4", entryId+"",
                ""+session.getAttribute("user_id"), loc);

            if (updateScope<0) return JsonApiHelper.resultResponse(updateScope, "Couldn't insert changes on the requirement");
        
            // Records custom-field attribute changes; a negative result ends the update before
            // policies run.
            updateScope = ErrorHandler2.recordFieldChanges(oldParams, newParams, CCalendarUtils.getTimezonedInstance(), "4", entryId+"",
                ""+session.getAttribute("user_id"));

            if (updateScope<0) return JsonApiHelper.resultResponse(updateScope, "Couldn't insert changes on the requirement");
        }
                
        // policies (downgrade, update)
        System.out.println("-----------------------------------------------------------");
        System.out.println("CHECKING DOWNGRADE AND UPDATE POLICIES...");
        System.out.println("-----------------------------------------------------------");
        // Both statuses are looked up under the localized "Status" label, so the maps must be
        // keyed by the session's language.
        String oldStatus = (String) oldValues.get(loc.getTerm("label.Status"));
        String newStatus = (String) newValues.get(loc.getTerm("label.Status"));
        
        boolean specDowngraded = false, testDowngraded = false;
            
        // A downgrade means the old status equals the localized name of status 30 and the new
        // status differs from it.
        if (oldStatus.equals(RequirementUtils.getStatusName((short) 30, loc)) && 
            !newStatus.equals(RequirementUtils.getStatusName((short) 30, loc))) {
                
            System.out.println("requirement has been downgraded from "+oldStatus+" to "+newStatus);
            System.out.println("checking downgrade policies for specs...");
            // The specification downgrade needs both specifications in the lifecycle and the
            // specification downgrade policy flag.
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() && AppContext.applicationConfigBackup.downgradePolicyReqImpactSpecEnabled) {
                DowngradePolicies.downgradeLinkedSpecifications(entryId, version+1, AppContext.applicationConfigBackup.downgradePolicySpecStatusUpdatedTo, 
                    "label.downgrade.change", "label.downgrade.message", "label.message_no_impact",
                    ""+session.getAttribute("user_id"), loc, ""+session.getAttribute("timetag_id"));
                // Setting this flag keeps the update policy for specifications from running again
                // on the same request.
                specDowngraded = true;
            }

            System.out.println("checking downgrade policies for tests...");
            if (AppContext.applicationConfigBackup.downgradePolicyReqImpactTestEnabled) {
                DowngradePolicies.downgradeLinkedTests(entryId, version+1, AppContext.applicationConfigBackup.downgradePolicyTestStatusUpdatedTo,
                    "label.downgrade.change", "label.downgrade.message", "label.message_no_impact",
                    ""+session.getAttribute("user_id"), loc, ""+session.getAttribute("timetag_id"));
                testDowngraded =  true;
            }
        }
                
        System.out.println("checking update policies for specs...");
        // The update policy runs only when no downgrade was applied, something was actually saved,
        // and the status is unchanged.
        if (AppContext.applicationConfigBackup.updatePolicyReqImpactSpecEnabled && !specDowngraded && isValid>0 && oldStatus.equals(newStatus)) {
            DowngradePolicies.downgradeLinkedSpecifications(entryId, version+1, AppContext.applicationConfigBackup.updatePolicySpecStatusUpdatedTo, 
                "label.update.change", "label.update.message", "label.message_no_impact",
                ""+session.getAttribute("user_id"), loc,""+session.getAttribute("timetag_id"));
        }

        System.out.println("checking update policies for tests...");
        // Uses the same conditions as the specification update policy, with the test flag and the
        // configured test status.
        if (AppContext.applicationConfigBackup.updatePolicyReqImpactTestEnabled && !testDowngraded && isValid>0 && oldStatus.equals(newStatus)) {
            DowngradePolicies.downgradeLinkedTests(entryId, version+1, AppContext.applicationConfigBackup.updatePolicyTestStatusUpdatedTo,
                "label.update.change", "label.update.message", "label.message_no_impact",
                ""+session.getAttribute("user_id"), loc, ""+session.getAttribute("timetag_id"));
        }
        
        // The message joins the correction note, ": " and updateScope. For example, store=1 with
        // updateScope 3 gives "coverage corrected automatically: 3", and store=0 gives ": 3".
        // coverage reports the value stored.
        return "{\"result\":\"success\",\"message\":\""+((store==1)?CTextUtils.escapeJsonValue("coverage corrected automatically"):"")+": "+updateScope+"\",\"coverage\":"+storage+",\"title\":\""
            +CTextUtils.escapeJsonValue(warningTitle)+"\",\"content\":\""+CTextUtils.escapeJsonValue(warningContent)+"\"}";
    }

    /**
     * Upserts one typed custom field value on the content row that belongs to requirement id. All
     * five checks run first, and the right check comes last. The upsert result is returned through
     * resultResponse.
     */
    public static String updateTestLinks(HttpSession session, String id, String fieldType, String cfId, String value) {

        String s = "";
        
        if ((s = JsonApiHelper.validateInt("requirementId", id)) != null) return s;
        if ((s = JsonApiHelper.validateCustomFieldType("customFieldType", fieldType)) != null) return s;
        if ((s = JsonApiHelper.validateInt("customFieldId", cfId)) != null) return s;
        if ((s = JsonApiHelper.validateNotNull("customFieldValue", value)) != null) return s;
        if ((s = JsonApiHelper.validateRight(session, 404)) != null) return s;
        
        String contentId = ServiceLocator.getReader().getContentId(id);
        
        int added = ServiceLocator.getInserter().upsertCustomFieldValue(fieldType, Integer.parseInt(cfId), contentId, value, false);
        return JsonApiHelper.resultResponse(added);     
    }
    
    /**
     * Copies requirements into folder dest. Entry i of ids is paired with entry i of names, so
     * names must supply one name per id. Copying stops at the first result of 0 or below and
     * returns that code; copies already made remain. On success, the new ids are returned in input
     * order.
     */
    public static String addCustomFieldValue(HttpSession session, String ids, String names, String dest) {
        
        Vector v1 = CConversionUtils.delimitedStringToStringVector(ids, ",");
        Vector v2 = CConversionUtils.delimitedStringToStringVector(names, ",", true);

        String s = JsonApiHelper.validateIdsAndNames("requirement", v1, v2);
        if (s != null) return s;
        
        if ((s = JsonApiHelper.validateInt("parentFolderId", dest)) != null) return s;
        if ((s = JsonApiHelper.validateRight(session, 402)) != null) return s;
        
        Vector vIds = new Vector();
        for (int i=0; i<v1.size(); i++) {
            int id = Integer.parseInt((String) v1.get(i));
            String name = (String) v2.get(i);
            
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "{STANDARD      }  ", "copying requirement "+id+" "+name+"...");
            
            // Each returned value above 0 is the id of the new copy and is collected for the
            // response.
            int rc = CopyHelper.copyRequirement(session, (short) 4, id, name, (short) 3, Integer.parseInt(dest), true, true);
            if (rc<=0) return JsonApiHelper.resultResponse(rc);
            vIds.add(Integer.valueOf(rc));
        }
        
        return JsonApiHelper.idsResponse(vIds);
    }

    /**
     * Replaces all requirement-to-requirement links of id between connectors si1 and si2 with the
     * id list from the body. It then logs the new set under change code "33".
     */
    public static String updateRequirementLinks(HttpSession session, HttpServletRequest request, String si1, String id, String si2) {

        String json = "";
        String s = "";

        if ((s = JsonApiHelper.validateInt("requirementId", id)) != null) return s;
        if ((s = JsonApiHelper.validateRight(session, 413)) != null) return s;
        
        short conn1 = 0;
        
        if (si1 != null && si1.trim().length()>0) {
            if ((s = JsonApiHelper.validateInt("connectorIndex1", si1)) != null) return s;
            conn1 = Short.parseShort(si1);
        }
        
        short conn2 = 0;
            
        if (si2 != null && si2.trim().length()>0) {
            if ((s = JsonApiHelper.validateInt("connectorIndex2", si2)) != null) return s;
            conn2 = Short.parseShort(si2);
        }
            
        json = JsonApiHelper.readRequestBody(request);

        Vector v = JsonApiHelper.parseIdList(json);
        
        // Links are stored in both directions. The first call removes rows where id is in
        // requirement_id, and the second removes rows where it is in requirement_id2 with the
        // index columns swapped.
        ServiceLocator.getDeleter().deleteLinksByIndexedReference("conn_index", conn1+"", "conn_index2", conn2+"", "table_req_req", "requirement_id", id);
        ServiceLocator.getDeleter().deleteLinksByIndexedReference("conn_index2", conn1+"", "conn_index", conn2+"", "table_req_req", "requirement_id2", id);
                    
        // The deletes run before the insert and regardless of its result; j is the insert's return
        // value and is returned through resultResponse.
        int j = ServiceLocator.getInserter().insertRequirementRelation(conn1, conn2, v, id);

        Calendar now = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("4", id+"", CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), 
            "33", new BracketedList((short) 4, v).formatItems());
            
        return JsonApiHelper.resultResponse(j);
    }

    /**
     * Replaces the links between requirement id and the items from getLinkedSuts with the id list
     * in the body. It then runs the coverage processor on each item whose link state changed. For
     * example, old links [7,8] and new links [8,9] process 9 as newly linked, and process 7 as
     * unlinked only if no requirement links it any more.
     */
    public static String updateTestCoverage(HttpSession session, HttpServletRequest request, String si, String id) {

        String json = "";
        String s = "";

        if ((s = JsonApiHelper.validateInt("requirementId", id)) != null) return s;
        if ((s = JsonApiHelper.validateRight(session, 405)) != null) return s;
        
        short conn = 0;

        if (si != null && si.trim().length()>0) {
            if ((s = JsonApiHelper.validateInt("connectorIndex", si)) != null) return s;
            conn = Short.parseShort(si);
        }

        json = JsonApiHelper.readRequestBody(request);

        Vector v = JsonApiHelper.parseIdList(json);
            
        Vector nc = new Vector();
        nc.add(id+"");
        
        // The current links must be read before the delete below, otherwise the set of removed
        // items would be lost.
        Document detSub = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLinkedSuts(conn, nc, ""+session.getAttribute("timetag_id")));
        NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(detSub, "//object/@id");

        Vector linkedTestCases = new Vector();
        for (int i=0; i<nl.getLength(); i++) {
            // Stored as Integer values, so the contains checks against v below compare them as
            // Integer objects.
            int nid = Integer.parseInt(nl.item(i).getNodeValue());
            linkedTestCases.add(nid);
        }
    
        ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", conn+"", "table_sut_req", "requirement_id", id);
                    
        int j = ServiceLocator.getInserter().insertRequirementSutLink(conn, v, id);

        // newly linked items
        Iterator it = v.iterator();
        while (it.hasNext()) {
            // Each element of the parsed id list is cast to Integer, so parseIdList must return
            // Integer entries.
            int nextId = ((Integer) it.next()).intValue();
            if (!linkedTestCases.contains(nextId)) {
                TriggerCoverageProcessor.processItemById(nextId, true, (CLocalization) session.getAttribute("localization"), 
                    ""+session.getAttribute("timetag_id"));
            }
        }

        // unlinked items that are no longer linked to any requirement
        it = linkedTestCases.iterator();
        while (it.hasNext()) {
            int nextId = ((Integer) it.next()).intValue();
            if (!v.contains(nextId)) {
                // The count is taken after the new links were inserted, so "0" means no
                // requirement links this item any more.
                String spr = ServiceLocator.getReader().countLinkedRequirements(nextId+"");
                if (spr.equals("0")) {
                    TriggerCoverageProcessor.processItemById(nextId, false, (CLocalization) session.getAttribute("localization"), 
                        ""+session.getAttribute("timetag_id"));
                }
            }
        }

        Calendar now = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("4", id+"", CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), 
            "41", new BracketedList((short) 11, v).formatItems());
            
        return JsonApiHelper.resultResponse(j);
    }

    /**
     * Available only when specifications are part of the lifecycle. It replaces the specification
     * links of id, recomputes coverage and logs the change under code "20".
     */
    public static String updateSpecCoverage(HttpSession session, HttpServletRequest request, String si, String id) {

        String json = "";
        String s = "";

        if ((s = JsonApiHelper.validateInt("requirementId", id)) != null) return s;
        if ((s = JsonApiHelper.validateRight(session, 405)) != null) return s;
        
        if (!AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            return JsonApiHelper.resultResponse(-1, "operation not available (specifications are not enabled on this server)!");
        }
            
        short conn = 0;

        if (si != null && si.trim().length()>0) {
            if ((s = JsonApiHelper.validateInt("connectorIndex", si)) != null) return s;
            conn = Short.parseShort(si);
        }
            
        json = JsonApiHelper.readRequestBody(request);

        Vector v = JsonApiHelper.parseIdList(json);
        
        ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", conn+"", "table_req_spec", "requirement_id", id);
                    
        int j = ServiceLocator.getInserter().insertRequirementSpecLink(conn, v, id);

        short cvg = -1;
        if (AppContext.requirementDatabaseTypes[conn] == 1) {
            // For connector type 1, syncRequirement recomputes and stores coverage from whether
            // any links remain. Other types report 100 when the list is non-empty and 0 when it is
            // empty, without storing anything.
            cvg = RequirementUtils.syncRequirement(Integer.parseInt(id), v.size()>0, (CLocalization) session.getAttribute("localization"), ""+session.getAttribute("timetag_id"));
        }
        else {
            if (v.size()>0) cvg = (short) 100;
            else cvg = (short) 0;
        }

        Calendar now = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("4", id+"", CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), 
            "20", new BracketedList((short) 5, v).formatItems());
            
        // For example, 3 inserted links with coverage 100 give
        // {"result":"success","coverage":100,"nbST":3}. A negative j gives "failure" with the same
        // fields.
        return j<0?"{\"result\":\"failure\",\"coverage\":"+cvg+",\"nbST\":"+j+"}":"{\"result\":\"success\",\"coverage\":"+cvg+",\"nbST\":"+j+"}";
    }

    /**
     * The counterpart of updateSpecCoverage, for when specifications are not part of the
     * lifecycle. It rewrites the links in table_req_test and logs under code "40".
     */
    public static String updateTestCoverageByTests(HttpSession session, HttpServletRequest request, String si, String id) {

        String json = "";
        String s = "";

        if ((s = JsonApiHelper.validateInt("requirementId", id)) != null) return s;
        if ((s = JsonApiHelper.validateRight(session, 405)) != null) return s;
        
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            return JsonApiHelper.resultResponse(-1, "operation not available (specifications are enabled on this server)!");
        }

        short conn = 0;

        if (si != null && si.trim().length()>0) {
            if ((s = JsonApiHelper.validateInt("connectorIndex", si)) != null) return s;
            conn = Short.parseShort(si);
        }

        json = JsonApiHelper.readRequestBody(request);

        Vector v = JsonApiHelper.parseIdList(json);
        
        ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", conn+"", "table_req_test", "requirement_id", id);
                    
        int j = ServiceLocator.getInserter().insertRequirementTestLink(conn, v, id);

        short cvg = -1;
        if (AppContext.requirementDatabaseTypes[conn] == 1) {
            cvg = RequirementUtils.syncRequirement(Integer.parseInt(id), v.size()>0, (CLocalization) session.getAttribute("localization"), ""+session.getAttribute("timetag_id"));
        }
        else {
            if (v.size()>0) cvg = (short) 100;
            else cvg = (short) 0;
        }

        Calendar now = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("4", id+"", CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), 
            "40", new BracketedList((short) 6, v).formatItems());
            
        return j<0?"{\"result\":\"failure\",\"coverage\":"+cvg+",\"nbST\":"+j+"}":"{\"result\":\"success\",\"coverage\":"+cvg+",\"nbST\":"+j+"}";
    }

    /**
     * Moves each listed requirement into dest in order and logs each move under code "90" with the
     * folder's bracketed name. It stops at the first negative result; earlier moves stay in place.
     * The last result is returned.
     */
    public static String moveRequirements(HttpSession session, String ids, String dest) {
        String resp = "";

        Vector ifs = CConversionUtils.delimitedStringToStringVector(ids, ",");

        if ((resp = JsonApiHelper.validateIntegerList("requirementId", ifs)) != null) return resp;
        if ((resp = JsonApiHelper.validateInt("destParentFolderId", dest)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 402)) != null) return resp;

        int i = -1;
        for (int j=0; j<ifs.size(); j++) {
            int id = Integer.parseInt((String) ifs.get(j));
            i = ServiceLocator.getUpdater().moveRequirementToFolder(id+"", dest);

            if (i<0) return JsonApiHelper.resultResponse(i);

            Calendar now = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("4", id+"", CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), 
                "90", NodeInfo2.bracketedNameFor((short) 3, dest));
        }

        return JsonApiHelper.resultResponse(i);
    }

    /**
     * Performs the same moves as moveRequirements but writes no change entries.
     */
    public static String relocateRequirements(HttpSession session, String ids, String dest) {
        String resp = "";

        Vector ifs = CConversionUtils.delimitedStringToStringVector(ids, ",");
    
        if ((resp = JsonApiHelper.validateIntegerList("requirementId", ifs)) != null) return resp;
        if ((resp = JsonApiHelper.validateInt("destParentFolderId", dest)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 402)) != null) return resp;

        int i = -1;
        for (int j=0; j<ifs.size(); j++) {
            int id = Integer.parseInt((String) ifs.get(j));
            i = ServiceLocator.getUpdater().moveRequirementToFolder(id+"", dest);
            if (i<0) return JsonApiHelper.resultResponse(i);
        }

        return JsonApiHelper.resultResponse(i);
    }

    /**
     * Sets freeze status "1" on the requirement row rather than removing it. The change entry "94"
     * is written only when the update reports more than 0.
     */
    public static String deleteRequirements(HttpSession session, String id) {
        String resp = "";

        if ((resp = JsonApiHelper.validateInt("requirementId", id)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 403)) != null) return resp;

        int i = ServiceLocator.getUpdater().updateFreezeStatus("table_req_int", "requirement_id", id, "1");
        if (i > 0) {
            Calendar now = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("4", id, CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), "94", "");
        }

        return JsonApiHelper.resultResponse(i);
    }

    /**
     * Sets freeze status "0" and logs code "95" when at least one row changed.
     */
    public static String setRequirementFlagOff(HttpSession session, String id) {
        String resp = "";

        if ((resp = JsonApiHelper.validateInt("requirementId", id)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 414)) != null) return resp;

        int i = ServiceLocator.getUpdater().updateFreezeStatus("table_req_int", "requirement_id", id, "0");
        if (i > 0) {
            Calendar now = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("4", id, CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), "95", "");
        }
        
        return JsonApiHelper.resultResponse(i);
    }

    /**
     * Signs the requirement through ApiHandlers.signContent. Only when signing succeeds does it
     * set freeze status "2" and log code "96" with the signature id. The signing response is
     * returned instead of the status update result.
     */
    public static String linkRequirements(HttpSession session, String reqId, String ssi, String sid) {
        
        CLocalization loc = (CLocalization) session.getAttribute("localization");
            
        // Regulation linking needs the ZENRANO_REG licence feature. Without it, the call is refused
        // before any input is checked.
        if (AppSettings.pluginVersions.get("ZENRANO_REG") == null) {
            return JsonApiHelper.forbiddenResponse(loc.getTerm("error.title.Operation_forbidden_by_current_license"));
        }
        
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", reqId)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 415)) != null) return resp;
        
        resp = ApiHandlers.signContent(session, (short) 4, reqId, ssi, sid);
        if (!JsonApiHelper.isSuccess(resp)) return resp;
        
        int i = ServiceLocator.getUpdater().updateFreezeStatus("table_req_int", "requirement_id", reqId, "2");
        if (i > 0) {
            Calendar now = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("4", reqId, CCalendarUtils.calendarToString(now), ""+session.getAttribute("user_id"), "96", sid);
        }
        
        return resp;
    }

    public static String runRequirementCheckSimple(HttpSession session, String reqId) {
        
        CLocalization loc = (CLocalization) session.getAttribute("localization");
            
        // Refuses the call with a localized forbidden response when pluginVersions has no entry
        // for this licence key; nothing else runs before this check.
        if (AppSettings.pluginVersions.get("ZENRANO_REG") == null) {
            return JsonApiHelper.forbiddenResponse(loc.getTerm("error.title.Operation_forbidden_by_current_license"));
        }
        
        String resp = "";
        
        if ((resp = JsonApiHelper.validateInt("requirementId", reqId)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 415)) != null) return resp;
        
        // Returns whatever renderVerificationResult produces for object type 4 and this id.
        resp = ApiHandlers.renderVerificationResult(session, (short) 4, reqId);
        return resp;
    }

    /**
     * Deletes all listed requirements in one call. A result of 0 or above, including 0, logs one
     * batch of change entries under code "110" with an empty info vector.
     */
    public static String deleteRequirementsBatch(HttpSession session, String id) {
        String resp = "";

        Vector ifs = CConversionUtils.delimitedStringToStringVector(id, ",");

        if ((resp = JsonApiHelper.validateIntegerList("requirementIds", ifs)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 451)) != null) return resp;

        int i = ServiceLocator.getDeleter().deleteRequirements(ifs);
        if (i >= 0) {
            Calendar now = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChangesWithInfos("4", ifs, new Vector(), CCalendarUtils.calendarToString(now), 
                    ""+session.getAttribute("user_id"), "110");
        }

        return JsonApiHelper.resultResponse(i);
    }

    /**
     * Validates the list and right 451, then returns the result of
     * deleter.deleteGenericRequirements for these ids.
     */
    public static String countRequirementsBatch(HttpSession session, String id) {
        String resp = "";

        Vector ifs = CConversionUtils.delimitedStringToStringVector(id, ",");

        if ((resp = JsonApiHelper.validateIntegerList("requirementIds", ifs)) != null) return resp;
        if ((resp = JsonApiHelper.validateRight(session, 451)) != null) return resp;

        return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteGenericRequirements(ifs));
    }
    
}
