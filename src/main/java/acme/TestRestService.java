/*
 * Serves test and testcase operations for a JSON API as static methods that each take the HTTP
 * session first, check their inputs and the caller's rights through JsonApiHelper, then call
 * reader, inserter, updater or deleter services obtained from ServiceLocator. Any check that
 * returns a non-null string ends the method at once with that string as the response, so later
 * reads and writes never run. Reads usually hand back XML passed through xmlToJson, while a few
 * responses are assembled by hand. Edits never overwrite a test's or testcase's content: they
 * insert a new content row with version + 1, move the LATEST tag onto it and record change entries
 * with insertChange. loadTestTree keeps a tree cache through SessionAuthHelper that
 * isTreeCacheStale checks against change counts and the shared ApiServlet.tokenMap.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CNameAndDescriptionDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Declares no fields and every method shown is static, so callers use the class without an
 * instance; the session attributes "localization", "user_id" and "timetag_id" are the only context
 * the methods read.
 */
public class TestRestService implements ImportTask,
    SizeConstants,
    NumericValues,
    IConstants,
    IConstantsStyle,
    IConstantsThread
{

    /**
     * Returns the test tree for treeFilter, picking one of three paths from cache: "true" returns
     * whatever tree is stored without checking its age, "smart" returns it only when it has a
     * positive stored time and isTreeCacheStale finds nothing changed since, and any other value,
     * null included, rebuilds the tree. A rebuild is stored only when the filter is blank, so
     * filtered trees are computed on every call that reaches the rebuild.
     */
    public static String loadTestTree(HttpSession sess, String treeFilter, String cache)
    {
        // Taken only to measure the time spent in the traces below; it plays no part in cache
        // decisions.
        long start = CCalendarUtils.getCurrentTimeMillis();
        
        // user rights...
        String errorMsg = JsonApiHelper.validateRight(sess, 600);
        // Right 600 is checked before any input, so a caller without it gets the rights error even
        // when treeFilter is also invalid.
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // validateOptional accepts a null filter, which is why the null is turned into an empty
        // string just below before it is used as part of the cache key.
        errorMsg = JsonApiHelper.validateOptional("treeFilter", treeFilter);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // From here on treeFilter is never null, so the cache lookups and the blank-filter test
        // before storing work on a real string.
        if (treeFilter == null)
        {
            treeFilter = "";
        }
        
        // The mode names are compared ignoring case, so "TRUE" and "Smart" select the same paths
        // as their lowercase forms.
        if ((cache != null) && (cache.equalsIgnoreCase("true")))
        {
            // ok we're told to use the existing baseline
            String existingTreeCache2 = SessionAuthHelper.getTreeCache2(sess, treeFilter, "7");
            // A null means no tree is stored for this filter; control then leaves this branch and
            // falls through to the rebuild at the end of the method.
            if (existingTreeCache2 != null)
            {
                long end = CCalendarUtils.getCurrentTimeMillis();
                
                // The three trace lines frame the duration so it stands out in the log at level 3;
                // they do not affect the result.
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN STRAIGHT TEST CACHE: " + CCalendarUtils.millisTimeToDurationString(end - start));
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
                
                return existingTreeCache2;
            }
            
            // here, cache version is required, but the tree was never created: generate it below
        }
        else if ((cache != null) && (cache.equalsIgnoreCase("smart")))
        { 
            // Smart mode trusts the stored tree only after comparing its capture time with
            // recorded changes, which costs database queries that the plain "true" mode skips.
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "Fetching the test tree from the smart cache...");
            
            // The stored capture time in UTC milliseconds; a value of zero or below is treated as
            // no stored tree, because the test below requires it to be positive before asking
            // isTreeCacheStale.
            long cacheTime = SessionAuthHelper.getTreeCacheTime2(sess, treeFilter, "7");
            
            // Both times are logged in UTC so they can be compared by eye when a stale or fresh
            // decision looks surprising.
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "- now (UTC)        = " + CCalendarUtils.getCurrentTimeUTC());
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "- cache time (UTC) = " + CCalendarUtils.millisTimeUTCToDateString(cacheTime));
               
            // The && short-circuits, so isTreeCacheStale and its queries only run when a capture
            // time exists.
            if (cacheTime > 0 && !isTreeCacheStale(sess, cacheTime)) 
            {
                // get from the cache because no change was found after the cache time
                String existingTreeCache2 = SessionAuthHelper.getTreeCache2(sess, treeFilter, "7");
                // Even when nothing changed the tree may be absent, for example when only the time
                // was stored; a null here also falls through to the rebuild.
                if (existingTreeCache2 != null)
                {
                    long end = CCalendarUtils.getCurrentTimeMillis();
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN SMART TEST CACHE: " + CCalendarUtils.millisTimeToDurationString(end - start));
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
                    
                    // After serving from the cache the stored time moves forward to now, so the
                    // next smart request only looks for changes after this moment. Example: tree
                    // built at T0 and served at T1 with no change found; the time becomes T1, and
                    // a change at T2 is still caught because T2 is after T1.
                    long now = CCalendarUtils.getCurrentTimeMillisUTC();
                    // A failed time update only writes a level 1 trace; the cached tree is still
                    // returned.
                    if (SessionAuthHelper.updateTreeCacheTime(sess, "7", now))
                    {
                        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Updated the cache time to " + CCalendarUtils.millisTimeToCalendar(now));                    
                    }
                    else
                    {
                        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Couldn't update the cache time!");
                    }
                    
                    return existingTreeCache2;
                }
            }
        }
        
        // regenerate the tree and put it in the cache for further use
        long buildStartTime = CCalendarUtils.getCurrentTimeMillisUTC();
        // The UTC time is captured just before this build, so any change that lands while the tree
        // is being built has a later timestamp than the stored time and makes the next smart
        // request rebuild.
        String treeXMLAsJSONstring = ServiceLocator.getEstimateCalculator().getTestTree(sess, treeFilter);
        // only save the complete tree (not a filtered tree)
        if ((treeFilter == null) || (treeFilter.trim().length() == 0))
        {
            // Stores the freshly built tree with its build start time; the stored key omits
            // treeFilter, and only blank filters reach this call.
            SessionAuthHelper.insertTreeCache2(sess, "7", buildStartTime, treeXMLAsJSONstring);
        }
        
        // The fresh tree is returned whether or not it was stored.
        long end = CCalendarUtils.getCurrentTimeMillis();
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN FRESH TEST TREE: " + CCalendarUtils.millisTimeToDurationString(end - start));
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
        return treeXMLAsJSONstring;
    }

     /**
      * Decides whether a tree captured at cacheTime is out of date, in two steps: first it asks
      * the reader for the number of changes of types "6" and "2" after cacheTime, and any answer
      * other than the string "0" means stale. Only when that answer is "0" does it compare
      * cacheTime with the time stored under key 7 in ApiServlet.tokenMap; a later stored time also
      * means stale. Returns true when either step finds a change.
      */
     private static boolean isTreeCacheStale(HttpSession sess, long cacheTime)
     {
         // check if a change occurred on the leaves after the cache time
         Vector changeTypes = new Vector();
         // The change types are passed as strings in a raw Vector, in the same form the inserter
         // uses for the first argument of insertChange.
         changeTypes.add("6");
         changeTypes.add("2");

         // The count is compared as text, so any reply other than exactly "0", including an empty
         // or non-numeric one, marks the tree stale.
         boolean staleData = !ServiceLocator.getReader().getChangeCount(changeTypes, CCalendarUtils.millisTimeToDateString(cacheTime)).equals("0");
             
         // The token map is consulted only when no leaf change was found, which saves that lookup
         // whenever the first step already decided.
         if (!staleData) 
         {
             CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on leaves");
         
             // check if a change occurred on the tree structure after the cache time
             long lastHistoryTreeCacheTime = 0L;
             
             // The read is wrapped so that a missing entry (the null unboxing throws) or a value
             // of another type (the cast throws) leaves the time at 0, and 0 is never greater than
             // a positive cacheTime, so such cases count as no structure change.
             try
             {
                 // The key (short)7 is boxed to a Short, so an entry stored under an Integer 7
                 // would not be found and would read as no change.
                 lastHistoryTreeCacheTime = (Long)ApiServlet.tokenMap.get((short)7);
             }
             catch (Exception e) {}
             
             // The comparison is strict: a structure change stamped exactly at cacheTime does not
             // make the tree stale.
             if (cacheTime < lastHistoryTreeCacheTime)
             {
                 CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on tree structure");
                 staleData = true;
             }
             else
             {
                 CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on tree structure");
             }
         }
         else    
         {
             CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on leaves");
         }
         
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> Changes occurred since the cache was captured: " + staleData);
         // The traces below only report the outcome; the returned flag alone drives loadTestTree.
         if (staleData)
         {
             CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
             CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Changes occurred since the cache was captured");
             CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "So we don't need to continue checking the other connectors...");
             CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
         }
         else
         {
             CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
             CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "No change detected");       
             CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
         }
         
         // True means loadTestTree rebuilds the tree; false lets it serve and re-stamp the stored
         // one.
         return staleData;
     }
         
    /**
     * Returns the reader's raw freeze status string, not JSON, and only when it parses as a short;
     * otherwise the validateShort error for "freezeStatus" is returned instead.
     */
    public static String getTestFreezeStatus(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The id is passed on as the validated string; no rights check guards this read.
        String freezeStatusAsXML = ServiceLocator.getReader().getTestFreezeStatus(testId);
        // Checking the reader's output rather than the input catches an empty or unexpected status
        // before it reaches the client.
        errorMsg = JsonApiHelper.validateShort("freezeStatus", freezeStatusAsXML);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        return freezeStatusAsXML;
    }

    /**
     * Reads the whole localized test tree in the session's localization and returns it through
     * xmlToJson; it takes no inputs and checks no rights.
     */
    public static String getLocalizedTestTree(HttpSession sess)
    {
        // The session's "localization" attribute is cast to CLocalization, so the session must
        // hold that type under this name.
        String localizedTestTreeAsXML = ServiceLocator.getReader().getLocalizedTestTree((CLocalization)sess.getAttribute("localization"));
        return CConversionUtils.xmlToJson(localizedTestTreeAsXML);
    }

    /**
     * Returns the form for one test through xmlToJson. frozen must pass validateBoolean, and
     * Boolean.parseBoolean then turns only "true" in any case into true, so other accepted
     * spellings such as "0" or "1" reach the reader as false. updateTest and saveTestChanges call
     * this with "0" to get the current form they compare against.
     */
    public static String getTestWithFrozenFlag(HttpSession sess, String testId, String frozen)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        // The boolean check comes after the id check, so a bad id is reported first when both
        // inputs are wrong.
        errorMsg = JsonApiHelper.validateBoolean("frozen", frozen);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        // The timetag is built with "" + attribute, so a missing "timetag_id" reaches the reader
        // as the text "null" rather than as a null reference.
        Node testAsXML = ServiceLocator.getReader().getTestForm(testId, Boolean.parseBoolean(frozen), (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
        return CConversionUtils.xmlToJson(testAsXML);
    }

    /**
     * Returns the reader's test summary string as it comes, without xmlToJson, so its format is
     * whatever getTestSummary produces.
     */
    public static String getTestSummary(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Localization and timetag come from the session, so two users with different timetags can
        // see different summaries of the same test.
        String testAsXML = ServiceLocator.getReader().getTestSummary(testId, (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
        return testAsXML;
    }

    /**
     * Returns one numbered revision of a test. Both the test id and the revision number must be
     * integers, and a revision the reader cannot find becomes an "item not found!" error rather
     * than an empty conversion.
     */
    public static String getTestRevision(HttpSession sess, String testId, String revisionNumber)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        errorMsg = JsonApiHelper.validateInt("revision", revisionNumber);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The reader returns a DOM Node here, not a string; null is how it signals a missing
        // revision, hence the check below.
        Node historyTestNode = ServiceLocator.getReader().getTestRevision(testId, revisionNumber, (CLocalization)sess.getAttribute("localization"));
        
        // Without this check the null would be handed to xmlToJson.
        if (historyTestNode == null)
        {
            return JsonApiHelper.errorResponse("item not found!");
        }
        
        String revisionAsJSON = CConversionUtils.xmlToJson(historyTestNode);
        return revisionAsJSON;
    }

    /**
     * Returns the test content form through xmlToJson. updateTest reads items 1 and 2 of this form
     * as the content it carries into a new version, and saveTestChanges uses its value map as the
     * old values.
     */
    public static String getTestHistoryWithFrozen(HttpSession sess, String testId, String frozen)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        errorMsg = JsonApiHelper.validateBoolean("frozen", frozen);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        // Same flag handling as getTestWithFrozenFlag: only "true" in any case becomes true.
        String contentAsXML = ServiceLocator.getReader().getTestContentForm(testId, Boolean.parseBoolean(frozen), (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
        return CConversionUtils.xmlToJson(contentAsXML);
    }

    /**
     * Returns one revision of the test content through xmlToJson; unlike getTestRevision a missing
     * revision is not turned into an error here.
     */
    public static String getTestRevisionJson(HttpSession sess, String testId, String revisionNumber)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        errorMsg = JsonApiHelper.validateInt("revision", revisionNumber);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String testAsXML = ServiceLocator.getReader().getTestContentRevision(testId, revisionNumber, (CLocalization)sess.getAttribute("localization"));
        return CConversionUtils.xmlToJson(testAsXML);
    }

    /**
     * Returns the test's estimated time as the reader reports it, after xmlToJson; no rights check
     * applies.
     */
    public static String getTestEstimatedTime(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String testEstimatedTimeAsXML = ServiceLocator.getReader().getTestEstimatedTime(testId);
        return CConversionUtils.xmlToJson(testEstimatedTimeAsXML);
    }

    /**
     * Returns every test dependency pair as JSON: loadMap with code 1002 runs the query, and
     * hashmapIdIdArrayToJson turns the map into JSON. There is no input and no rights check.
     */
    public static String getTestDependenciesJson(HttpSession sess)
    {
        // The query is ordered by test_id, which keeps each test's dependency ids grouped as the
        // map is built.
        String dependencies = CConversionUtils.hashmapIdIdArrayToJson(ServiceLocator.getTreeManager().loadMap((short)1002, "SELECT test_id, dependsFromTest_id FROM table_test_dependencies ORDER BY test_id"));
        return dependencies;
    }

    /**
     * Returns the test's children through xmlToJson after checking only that testId is an integer.
     */
    public static String getTestChildren(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String testAsXML = ServiceLocator.getReader().getTestChildren(testId);
        return CConversionUtils.xmlToJson(testAsXML);
    }

    /**
     * Returns the test's parents through xmlToJson after checking only that testId is an integer.
     */
    public static String getTestParents(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String parentsAsXML = ServiceLocator.getReader().getTestParents(testId);
        return CConversionUtils.xmlToJson(parentsAsXML);
    }

    /**
     * Returns the test's leaves through xmlToJson after checking only that testId is an integer.
     */
    public static String getTestLeaves(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String leavesAsXML = ServiceLocator.getReader().getTestLeaves(testId);
        return CConversionUtils.xmlToJson(leavesAsXML);
    }

    /**
     * Returns the test's ancestors through xmlToJson after checking only that testId is an
     * integer.
     */
    public static String getTestAncestors(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String ancestorsAsXML = ServiceLocator.getReader().getTestAncestors(testId);
        return CConversionUtils.xmlToJson(ancestorsAsXML);
    }

    /**
     * Returns several tests in one call. testIds is a comma-separated list such as "3,8,21"; every
     * element must be an integer, and the list is checked before right 614, so malformed input is
     * reported even to a caller who lacks the right.
     */
    public static String getTestsByIds(HttpSession sess, String testIds)
    {
        // Splitting on "," yields a raw Vector of strings that is handed to the reader as is,
        // after validation.
        Vector testIdsV = CConversionUtils.delimitedStringToStringVector(testIds, ",");
        String errorMsg = JsonApiHelper.validateIntegerList("testIds", testIdsV);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 614);
        // Right 614 guards this batch read, while the single-test reads above check no right at
        // all.
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The session timetag selects which versions of the tests are returned.
        String testsAsXML = ServiceLocator.getReader().getTestsByIds(testIdsV, "" + sess.getAttribute("timetag_id"));
        return CConversionUtils.xmlToJson(testsAsXML);
    }

    /**
     * Returns the requirements linked to several tests, through xmlToJson; right 621 is the same
     * right setTestRequirements checks before changing those links.
     */
    public static String getTestsDetailsByIds(HttpSession sess, String testIds)
    {
        Vector testIdsV = CConversionUtils.delimitedStringToStringVector(testIds, ",");
        String errorMsg = JsonApiHelper.validateIntegerList("testIds", testIdsV);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 621);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // setTestRequirements reads this same reader call for a single test to learn which
        // requirements were linked before an update.
        String testsAsXML = ServiceLocator.getReader().getTestsRequirements(testIdsV, "" + sess.getAttribute("timetag_id"));
        return CConversionUtils.xmlToJson(testsAsXML);
    }

    /**
     * Returns the specifications linked to several tests, through xmlToJson, under right 615, the
     * same right setTestSpecifications checks.
     */
    public static String getTestsAssociatedByIds(HttpSession sess, String testIds)
    {
        Vector testIdsV = CConversionUtils.delimitedStringToStringVector(testIds, ",");
        String errorMsg = JsonApiHelper.validateIntegerList("testIds", testIdsV);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 615);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // setTestSpecifications reads this same call for a single test to collect the previously
        // linked ids.
        String testsAsXML = ServiceLocator.getReader().getTestsSpecifications(testIdsV, "" + sess.getAttribute("timetag_id"));
        return CConversionUtils.xmlToJson(testsAsXML);
    }

    /**
     * Returns the counters of one test through xmlToJson under right 626, with the id validated
     * before the right.
     */
    public static String getTestCounters(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 626);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The id is passed on as the validated string.
        String countersAsXML = ServiceLocator.getReader().getTestCounters(testId);
        return CConversionUtils.xmlToJson(countersAsXML);
    }

    /**
     * Returns the testcases of one test through xmlToJson under right 690; despite its name it
     * takes a test id, not a testcase id.
     */
    public static String getTestcaseRowByKey(HttpSession sess, String testId)
    {
        // validate input
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 690);
        if (errorMsg != null)
        {
            return errorMsg;
        }   
        
        // getTestcasesOfTestXml takes the id as a string, whereas getTestByNumericId calls
        // getTestcasesOfTest with a parsed int.
        String testcaseAsXML = ServiceLocator.getReader().getTestcasesOfTestXml(testId);
        return CConversionUtils.xmlToJson(testcaseAsXML);
    }

    /**
     * Returns the requirements of one test through xmlToJson under right 603.
     */
    public static String getTestRequirementsJson(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 603);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String requirementsAsXML = ServiceLocator.getReader().getTestRequirements(testId);
        return CConversionUtils.xmlToJson(requirementsAsXML);
    }    

    /**
     * Returns one testcase's form through xmlToJson under right 636, with the id checked first.
     */
    public static String getTestcaseDetailByKey(HttpSession sess, String testcaseId)
    {
        // validate input
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 636);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String testcaseAsXML = ServiceLocator.getReader().getTestcaseFormXml(testcaseId);
        return CConversionUtils.xmlToJson(testcaseAsXML);
    }

    /**
     * Returns one testcase's metadata through xmlToJson under right 635.
     */
    public static String getTestcaseMetadata(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 635);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String testcaseAsXML = ServiceLocator.getReader().getTestcaseMetadata(testcaseId);
        return CConversionUtils.xmlToJson(testcaseAsXML);
    }

    /**
     * Returns the raw table row of one test: getRecordXml reads table "table_test" with prefix
     * "test", and the result passes through xmlToJson.
     */
    public static String getTestRecord(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // getTestcaseRecord uses the same reader call with "table_case" and "case", so the two
        // differ only in table and prefix.
        String testAsXML = ServiceLocator.getReader().getRecordXml("table_test", "test", testId);
        return CConversionUtils.xmlToJson(testAsXML);
    }

    /**
     * Returns the test's attributes through xmlToJson after checking only that testId is an
     * integer.
     */
    public static String getTestAttributes(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String attributesAsXML = ServiceLocator.getReader().getTestAttributes(testId);
        return CConversionUtils.xmlToJson(attributesAsXML);
    }

    /**
     * Returns the test's parameters through xmlToJson after checking only that testId is an
     * integer.
     */
    public static String getTestParameters(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String parametersAsXML = ServiceLocator.getReader().getTestParameters(testId);
        return CConversionUtils.xmlToJson(parametersAsXML);
    }

    /**
     * Returns the custom fields of one test in the session's localization, through xmlToJson.
     */
    public static String getTestCustomFields(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The entity code "6" is the same code the change entries use with test ids;
        // getTestcaseCustomFields passes "7" for testcases.
        String attributesAsXML = ServiceLocator.getReader().getCustomFields("6", testId, (CLocalization)sess.getAttribute("localization"));
        return CConversionUtils.xmlToJson(attributesAsXML);
    }
    
    /**
     * Returns the testcases of one test through xmlToJson, using the int form of
     * getTestcasesOfTest.
     */
    public static String getTestByNumericId(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Integer.parseInt relies on validateInt having accepted the text just above.
        String testsAsXML = ServiceLocator.getReader().getTestcasesOfTest(Integer.parseInt(testId));
        return CConversionUtils.xmlToJson(testsAsXML);
    }

    /**
     * Returns the test's current content through xmlToJson after checking only that testId is an
     * integer.
     */
    public static String getTestContentJson(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String contentAsXML = ServiceLocator.getReader().getTestContent(testId);
        return CConversionUtils.xmlToJson(contentAsXML);
    }

    /**
     * Returns, for each given test id, an array of related ids as JSON. The comma-separated list
     * is validated, turned into a Vector of integers, passed to getIdArrayMap, and the map is
     * converted by hashmapIdIdArrayToJson.
     */
    public static String getTestIdArrayMap(HttpSession sess, String testIds)
    {
        Vector testIdsV = CConversionUtils.delimitedStringToStringVector(testIds, ",");
        String errorMsg = JsonApiHelper.validateIntegerList("testIds", testIdsV);
        if (errorMsg != null)
        {
            return errorMsg;
        }

        // vectorStringToVectorInt runs only after the whole list has passed validateIntegerList.
        String dependencies = CConversionUtils.hashmapIdIdArrayToJson(ServiceLocator.getReader().getIdArrayMap(CConversionUtils.vectorStringToVectorInt(testIdsV)));
        return dependencies;
    }

    /**
     * Returns one asset rule id per test as a JSON map; like getTestIdArrayMap but the map holds
     * one id per key, so hashmapIdIdToJson converts it.
     */
    public static String getTestIdMap(HttpSession sess, String testIds)
    {
        Vector testIdsV = CConversionUtils.delimitedStringToStringVector(testIds, ",");
        String errorMsg = JsonApiHelper.validateIntegerList("testIds", testIdsV);
        if (errorMsg != null)
        {
            return errorMsg;
        }

        // updateTest and saveTestChanges read a single test's asset rule with getTestAssetRule and
        // refuse to version a test without one.
        String dependencies = CConversionUtils.hashmapIdIdToJson(ServiceLocator.getReader().getTestAssetRuleMap(CConversionUtils.vectorStringToVectorInt(testIdsV)));
        return dependencies;
    }

    /**
     * Builds a JSON grid of testcase attributes for one test: each row is a testcase, each column
     * an attribute key seen on any of its testcases, and each cell that testcase's value or "-".
     * Three LinkedHashMaps keep rows and columns in the order the reader returns them. The counts
     * "rows" and "columns" are written as strings, and when either is zero an empty grid with "0"
     * counts is returned.
     */
    public static String getTestCoverageTable(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // attribute key ==> attribute name
        LinkedHashMap header = new LinkedHashMap();
        
        // testcase id ==> testcase name
        LinkedHashMap row = new LinkedHashMap();
        
        // row = testcase, column = attribute, value = attribute value
        LinkedHashMap data = new LinkedHashMap();
        
        // The test's testcases arrive as XML whose "list/object" elements each carry "id" and
        // "name" attributes.
        String testcasesAsXML = ServiceLocator.getReader().getTestcasesOfTest(Integer.parseInt(testId));
        // createXMLDoc parses the string and the XPath picks every object directly under the list
        // root.
        NodeList testcaseList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(testcasesAsXML), "list/object");
        // One reader call per testcase follows inside this loop, so the cost grows with the number
        // of testcases.
        for (int i = 0; i < testcaseList.getLength(); i++)
        {
            Node currentNode = testcaseList.item(i);
            
            // The id is kept as a string and serves as the key in both row and data, which is why
            // the two maps can be matched when the output is written.
            String idTestcase = currentNode.getAttributes().getNamedItem("id").getNodeValue();
            String nameTestcase = currentNode.getAttributes().getNamedItem("name").getNodeValue();
            
            // Every testcase gets a row label here, whether or not it has any attributes.
            row.put(idTestcase, nameTestcase);
            
            // 1. get attribute for each testcase
            // 2. put them in the collection of attributes (which comes from all the testcases)
            
            String attributesAsXML = ServiceLocator.getReader().getTestcaseAttributes(idTestcase);
            // Each testcase's attributes carry "id", "typeAttr", "name" and "value"; all four are
            // read for every attribute.
            NodeList attributeList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(attributesAsXML), "list/object");
            // Attributes are merged into one set of columns across all testcases, so columns are
            // the union, not the intersection.
            for (int j = 0; j < attributeList.getLength(); j++)
            {
                Node currentAttribute = attributeList.item(j);
                
                String idAttribute = currentAttribute.getAttributes().getNamedItem("id").getNodeValue();
                String typeAttribute = currentAttribute.getAttributes().getNamedItem("typeAttr").getNodeValue();
                String nameAttribute = currentAttribute.getAttributes().getNamedItem("name").getNodeValue();
                String valueAttribute = currentAttribute.getAttributes().getNamedItem("value").getNodeValue();
                
                // the key combines the attribute type and the attribute id
                String key = typeAttribute + "_" + idAttribute;
                // The column key joins type and id, so the same id under two types gives two
                // columns: type "2" with id "15" gives "2_15", distinct from "1_15". The first
                // name seen for a key is kept.
                if (header.get(key) == null)
                {
                    header.put(key, nameAttribute);
                }
                
                // let's build the row structure
                if (data.get(idTestcase) == null)
                {
                    // A testcase's cell map is created on its first attribute, so a testcase with
                    // no attributes never gets an entry in data; rows still counts it because rows
                    // comes from the testcase list.
                    LinkedHashMap rowStructure = new LinkedHashMap();
                    rowStructure.put(key, valueAttribute);
                    data.put(idTestcase, rowStructure);
                }
                else
                {
                    // Later attributes of the same testcase go into the map created above; a
                    // repeated key keeps the last value.
                    LinkedHashMap rowStructure = (LinkedHashMap)data.get(idTestcase);
                    rowStructure.put(key, valueAttribute);
                }
                
            }
        }
        
        // rows is the number of testcases, while the data section below lists only testcases that
        // have cell maps.
        int rows = testcaseList.getLength();
        int columns = header.size();
        
        StringBuffer buf = new StringBuffer();
        
        // Both counts must be positive; a test whose testcases have no attributes gets the empty
        // grid below.
        if ((rows > 0) && (columns > 0))
        {
            buf.append("{");
            buf.append("\"rows\": \"" + rows + "\",");
            buf.append("\"columns\": \"" + columns + "\",");
            
            // create the header
            
            buf.append("\"header\": [");
        
            // Header order is insertion order, and the data loop below walks the header in the
            // same order, which keeps every cell under its own column name.
            for (Iterator iterator = header.entrySet().iterator() ; iterator.hasNext() ;)
            {
                Map.Entry attribute = (Map.Entry)iterator.next();
                
                String key = (String)attribute.getKey();
                
                // Reading back through header.get gives the same value as the entry itself.
                String nameAttribute = (String)header.get(key);
                
                buf.append("{");
                
                buf.append("\"name\": \"" + CTextUtils.escapeAttributeString(nameAttribute) + "\"");
                
                buf.append("}");
                
                // A comma is written only when another entry follows, so the array never ends with
                // a trailing comma.
                if (iterator.hasNext())
                {
                    buf.append(",");
                }
            }   
            buf.append("],");
        
            // create the content
            
            buf.append("\"data\": [");
        
            // Walks the testcases that have at least one attribute, in the order they first
            // received one.
            for (Iterator iterator = data.entrySet().iterator() ; iterator.hasNext() ;)
            {
                // key = testcase id, value = row structure (attribute key ==> attribute value)
                Map.Entry testcase = (Map.Entry)iterator.next();
                
                String key = (String)testcase.getKey();
                
                // The same map as the entry's value, fetched again by key.
                LinkedHashMap row2 = (LinkedHashMap)data.get(key);
                
                buf.append("{");
                
                    // The row label is "[TC_<id>] <name>", for example "[TC_42] Login", escaped
                    // with escapeAttributeString like the cell values.
                    buf.append("\"name\": \"" + CTextUtils.escapeAttributeString("[TC_" + key + "] " + (String)row.get(key)) + "\",");
                    buf.append("\"value\": [");
                    
                        // Each row writes exactly one cell per header column; a missing value
                        // becomes "-". Example: header ["2_15", "1_3"] and a testcase holding only
                        // "1_3"="abc" gives ["-","abc"].
                        for (Iterator iterator2 = header.entrySet().iterator() ; iterator2.hasNext() ;)
                        {
                            Map.Entry attribute = (Map.Entry)iterator2.next();
                            
                            String key2 = (String)attribute.getKey();
                            
                            // A null here means this testcase never had this column's attribute.
                            String value2 = (String)row2.get(key2);
                            if (value2 == null)
                            {
                                value2 = "-";
                            }
                            
                            // Cell values go through escapeAttributeString before being quoted,
                            // like the header names.
                            buf.append("\"" + CTextUtils.escapeAttributeString(value2) + "\"");
                            
                            if (iterator2.hasNext())
                            {
                                buf.append(",");
                            }
                        }   
                    buf.append("]");
                
                buf.append("}");
                
                if (iterator.hasNext())
                {
                    buf.append(",");
                }
            }   
            buf.append("]");
        
            buf.append("}");
        }
        else
        {
            // The empty grid keeps the same four keys as the full one, so clients can read it
            // without a special case.
            buf.append("{");
            buf.append("\"rows\": \"" + "0" + "\",");
            buf.append("\"columns\": \"" + "0" + "\",");
            
            // empty header
            buf.append("\"header\": [],");
            
            // empty content
            buf.append("\"data\": []");
            
            buf.append("}");
        }
        
        // The result is written by hand rather than through xmlToJson.
        return buf.toString();
    }

    /**
     * Returns the armed scanning jobs of one agent as the transactional operations produce them,
     * with no conversion and no rights check.
     */
    public static String getFirstArmedScanningJob(HttpSession sess, String agentId)
    {
        // The trace runs before validation, so a malformed agentId still appears in the log.
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{STANDARD      }  ", "getting the first armed scanning job on agent " + agentId + "...");    
    
        String errorMsg = JsonApiHelper.validateInt("agentId", agentId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The agent id is passed on as the validated string.
        return ServiceLocator.getTransactionalOperations().getArmedScanningJobs(agentId);
    }
  
    /**
     * Returns a scanning job's status through xmlToJson; the id is traced before it is validated.
     */
    public static String getScanningJobStatus(HttpSession sess, String scanningJobId)
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{STANDARD      }  ", "getting the scanning job " + scanningJobId + " status...");
        
        String errorMsg = JsonApiHelper.validateInt("scanningJobId", scanningJobId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // A failed validation returns before this read, so only integer ids reach the reader.
        String scanningJobAsXML = ServiceLocator.getReader().getScanningJobStatus(scanningJobId);
        return CConversionUtils.xmlToJson(scanningJobAsXML);
    }
  
    /**
     * Returns a scanning job's output through xmlToJson; updateScanningJob is where that output is
     * written.
     */
    public static String getScanningJobOutput(HttpSession sess, String scanningJobId)
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{STANDARD      }  ", "getting the scanning job " + scanningJobId + " output...");
        
        String errorMsg = JsonApiHelper.validateInt("scanningJobId", scanningJobId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String scanningJobAsXML = ServiceLocator.getReader().getScanningJobOutput(scanningJobId);
        return CConversionUtils.xmlToJson(scanningJobAsXML);
    }
    
    /**
     * Returns the number of tests as the reader reports it, through xmlToJson, with no input and
     * no rights check.
     */
    public static String getTestCount(HttpSession sess)
    {
        String testCardinalityAsXML = ServiceLocator.getReader().getTestCount();
        return CConversionUtils.xmlToJson(testCardinalityAsXML);
    }

    /**
     * Returns the reader's test list for this session as it comes, without xmlToJson.
     */
    public static String getTestListForSession(HttpSession sess)
    {
        String testListAsXML = ServiceLocator.getReader().getTestList(sess);
        return testListAsXML;
    }
    
    /**
     * Creates an attribute from a form posted in the request body: item 1 is the name, 2 the type
     * label, 3 the default flag and 4 the description. The name must be unused in all three
     * attribute tables, the type label is matched against localized terms, and integer and string
     * types also need a valid description. Success is reported only for a positive inserted id;
     * any other outcome ends with a generic error.
     */
    public static String createAttribute(HttpSession sess, HttpServletRequest req)
    {
        // Right 613 guards every attribute write in this class, including updates, deletions and
        // setting values on tests.
        String errorMsg = JsonApiHelper.validateRight(sess, 613);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The body is read once and then queried item by item.
        String jsonContent = JsonApiHelper.readRequestBody(req);
        
        // --- read details ----------------------------------------------------
        
        String attributeName = JsonApiHelper.getFormItemValue(jsonContent, 1);
        // The type arrives as a localized label, not a fixed code, so it is compared with the
        // terms of the session's localization below.
        String attributeType = JsonApiHelper.getFormItemValue(jsonContent, 2);
        // Only the presence of the flag on item 3 matters; it is stored as "1" or "0".
        boolean defaultValue = JsonApiHelper.hasFormItemFlag(jsonContent, 3);
        // Leading and trailing semicolons are stripped from the description before it is
        // validated, so ";a;b;" is checked as "a;b".
        String attributeDescription = CTextUtils.removeLeadingAndEndingSemiColumns(JsonApiHelper.getFormItemValue(jsonContent, 4));
        
        // The localization supplies both the error texts and the type labels compared below.
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        
        // check duplicate in any of the attribute tables
        int tmpId = 
            ServiceLocator.getReader().countByName("table_attr_boolean", "attr_boolean_name", attributeName) + 
            ServiceLocator.getReader().countByName("table_attr_integer", "attr_integer_name", attributeName) +
            ServiceLocator.getReader().countByName("table_attr_string", "attr_string_name", attributeName);
        // The three counts are summed, so a name already used in any of the three tables blocks
        // creation whatever the new type.
        if (tmpId>0)
        {
            return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
        }
        
        int insertedId = -1;
        
        // The label comparison ignores case; a type matching none of the three terms returns
        // "wrong attribute type".
        if (attributeType.equalsIgnoreCase(localization.getTerm("type.boolean")))
        {
            insertedId = ServiceLocator.getInserter().insertBooleanAttribute("table_attr_boolean", attributeName, defaultValue ? "1" : "0");
        }
        else if (attributeType.equalsIgnoreCase(localization.getTerm("type.integer")))
        {
            // An integer attribute needs a description that passes validateIntegerList; otherwise
            // insertedId stays -1 and the generic error below is returned.
            if (ErrorHandler2.validateIntegerList(attributeDescription, false))
            {
                insertedId = ServiceLocator.getInserter().insertTypedAttribute("table_attr_integer", attributeName, defaultValue ? "1" : "0", attributeDescription);  
            }
        }
        else if (attributeType.equalsIgnoreCase(localization.getTerm("type.string")))
        {
            // A string attribute needs a description that passes hasPossibleValues; otherwise
            // insertedId stays -1.
            if (ErrorHandler2.hasPossibleValues(attributeDescription, false))
            {
                insertedId = ServiceLocator.getInserter().insertTypedAttribute("table_attr_string", attributeName, defaultValue ? "1" : "0", attributeDescription);
            }
        }
        else 
        {
            // Unknown types are rejected before any insert, so nothing is written.
            return JsonApiHelper.errorResponse("wrong attribute type");
        }
        
        // Zero counts as failure, like -1, because only ids above zero are accepted.
        if (insertedId > 0)
        {
            // The success JSON is built inline with the new id as a bare number.
            return "{\"result\":\"success\",\"id\":" + insertedId + "}"; 
        }
        
        return JsonApiHelper.errorResponse("Couldn't create attribute!");
    }
    
    /**
     * Updates an attribute whose id is item 0 of the posted form, comparing the new form with the
     * current one fetched through getAttributeDetails. When the type label changes, the row is
     * deleted from its old table and a new one inserted in the new table, so the response carries
     * a new id. When the type stays the same, the row is updated in place and the response carries
     * the original id. Type labels map through parseTypeLabel to 1 for string, 2 for integer and 3
     * for boolean.
     */
    public static String updateAttribute(HttpSession sess, HttpServletRequest req, String attributeType)
    {
        String errorMsg = JsonApiHelper.validateRight(sess, 613);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The localization is needed to turn the localized type labels into numbers and to build
        // error texts.
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        
        int result = -1;
        String oldAttributeTypeStr = "";
        String oldAttributeName = "";
        
        // The new form is the request body; the old one is fetched below using the id it contains.
        String newJsonContent = JsonApiHelper.readRequestBody(req);
        
        // A negative value means item 0 was missing or not a number, and nothing is read or
        // written.
        int id = JsonApiHelper.getFormItemIntValue(newJsonContent, 0);
        if (id < 0)
        {
            return JsonApiHelper.errorResponse("Couldn't retrieve attribute id");
        }
        
        // attributeType comes from the request path and selects which table getAttributeDetails
        // reads the old form from.
        String oldJsonContent = getAttributeDetails(sess, "" + id, attributeType);
        
        // --- check inputs ----------------------------------------------------
        
        if (JsonApiHelper.getFormValuesMap(oldJsonContent) == null)
        {
            // Both forms must yield a value map before any comparison; a form that doesn't is
            // reported as a wrong format.
            return JsonApiHelper.errorResponse("Wrong format in old names and values");
        }
        
        if (JsonApiHelper.getFormValuesMap(newJsonContent) == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new names and values");
        }
        
        // --- check inputs - old values ---------------------------------------
        
        String oldAttributeName_check = JsonApiHelper.getFormItemValue(oldJsonContent, 1);
        // The old type label decides the path below and, on a type change, which table the old row
        // is deleted from.
        String oldAttributeType_check = JsonApiHelper.getFormItemValue(oldJsonContent, 2);
        String oldAttributeDefaultValue_check = JsonApiHelper.getFormItemValue(oldJsonContent, 3);
        String oldAttributeDescription_check = CTextUtils.removeLeadingAndEndingSemiColumns(JsonApiHelper.getFormItemValue(oldJsonContent, 4));
        
        // --- check inputs - new values ---------------------------------------
        
        String newAttributeName = JsonApiHelper.getFormItemValue(newJsonContent, 1);
        String newAttributeType = JsonApiHelper.getFormItemValue(newJsonContent, 2);
        // Item 3 is read as a value here, whereas createAttribute reads it as a flag; the value is
        // passed unchanged to the insert or update.
        String newAttributeDefaultValue = JsonApiHelper.getFormItemValue(newJsonContent, 3);
        String newAttributeDescription = CTextUtils.removeLeadingAndEndingSemiColumns(JsonApiHelper.getFormItemValue(newJsonContent, 4));
        
        // --- check new attribute name is not empty ----------------------------
        
        if (newAttributeName.length() == 0)
        {
            // The empty-name check comes after both forms are parsed, so format errors are
            // reported before it.
            return JsonApiHelper.errorResponse("name is empty");
        }
        
        // if the attribute type is changed, the attribute is deleted and created again in the right table
        if (!oldAttributeType_check.equalsIgnoreCase(newAttributeType))
        {
            // tmpId starts at -1, so an unrecognized new type label skips the duplicate check
            // rather than failing it.
            int tmpId = -1;
                
            // we can't create an attribute with the same name and same type which already exists...
            switch(ErrorHandler2.parseTypeLabel(localization, newAttributeType))
            {
                // The duplicate check looks only at the table of the new type, so a name already
                // used by an attribute of another type is allowed here, unlike in createAttribute.
                case 1:
                    tmpId = ServiceLocator.getReader().countByName("table_attr_string", "attr_string_name", newAttributeName);
                    break;
                case 2:
                    tmpId = ServiceLocator.getReader().countByName("table_attr_integer", "attr_integer_name", newAttributeName);
                    break;
                case 3:
                    tmpId = ServiceLocator.getReader().countByName("table_attr_boolean", "attr_boolean_name", newAttributeName);
                    break;
                default:
                    break;
            }
            
            // Any positive count means another attribute of the new type already has this name.
            if (tmpId>0)
            {
                return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
            }
            
            // The description is checked before deleting anything, so an invalid description is
            // rejected while the old row still exists.
            if ((ErrorHandler2.parseTypeLabel(localization, newAttributeType) == 1 && !ErrorHandler2.hasPossibleValues(newAttributeDescription, false))
                || (ErrorHandler2.parseTypeLabel(localization, newAttributeType) == 2 && !ErrorHandler2.validateIntegerList(newAttributeDescription, false)))
            {
                return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
            }
            
            // The deleters take a list of ids, so the single id is wrapped in a Vector.
            Vector subsIdToDeleteV_tmp = new Vector();
            subsIdToDeleteV_tmp.add(Integer.valueOf(id));
            
            // 1 = string, 2 = integer, 3 = boolean
            switch(ErrorHandler2.parseTypeLabel(localization, oldAttributeType_check))
            {
                // Case 1 is string, 2 integer and 3 boolean, and the old row is deleted from the
                // table of its old type.
                case 1:
                    result = ServiceLocator.getDeleter().deleteAttributeStrings(subsIdToDeleteV_tmp);
                    break;
                case 2:
                    result = ServiceLocator.getDeleter().deleteAttributeIntegers(subsIdToDeleteV_tmp);
                    break;
                case 3:
                    result = ServiceLocator.getDeleter().deleteAttributeBooleans(subsIdToDeleteV_tmp);
                    break;
                default:
                    break;
            }
            
            // Only exactly -1 counts as a failed delete; an unrecognized old label leaves result
            // at -1 and also ends here.
            if (result == -1)
            {
                return JsonApiHelper.errorResponse("couldn't delete existing attribute");
            }
            
            // insertedId starts at 0 and only -1 is treated as failure below, so an unrecognized
            // new type label returns id 0.
            int insertedId = 0;
            
            // The description is validated again in each case even though the check above already
            // passed it.
            switch(ErrorHandler2.parseTypeLabel(localization, newAttributeType))
            {
                case 1:
                    if (ErrorHandler2.hasPossibleValues(newAttributeDescription, false))
                    {
                        insertedId = ServiceLocator.getInserter().insertTypedAttribute("table_attr_string", newAttributeName, newAttributeDefaultValue, newAttributeDescription);
                    }
                    else
                    {
                        return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
                    }
                    break;
                case 2:
                    if (ErrorHandler2.validateIntegerList(newAttributeDescription, false))
                    {
                        insertedId = ServiceLocator.getInserter().insertTypedAttribute("table_attr_integer", newAttributeName, newAttributeDefaultValue, newAttributeDescription);
                    }
                    else
                    {
                        return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
                    }
                    break;
                case 3:
                    // A boolean attribute takes the default value as sent and ignores the
                    // description.
                    insertedId = ServiceLocator.getInserter().insertBooleanAttribute("table_attr_boolean", newAttributeName, newAttributeDefaultValue);
                    break;
                default:
                    break;
            }
            
            // The response carries the new id because the row was recreated.
            if (insertedId == -1)
            {
                return JsonApiHelper.errorResponse("couldn't insert attribute");
            }
    
            // --- send back result ------------------------------------------------
            
            return JsonApiHelper.idResponse(insertedId);
        }
        else
        {
            // The same-type path renames and updates in place, so the id stays the same.
            int tmpId = -1;
                
            // we can't rename an attribute to the name of another attribute of the same type...
            switch(ErrorHandler2.parseTypeLabel(localization, newAttributeType))
            {
                case 1:
                    // countByNameExcludingId leaves out this attribute's own row, so saving it
                    // with its current name passes the check.
                    tmpId = ServiceLocator.getReader().countByNameExcludingId("table_attr_string", "attr_string_name", newAttributeName, "attr_string_id", "" + id);
                    break;
                case 2:
                    tmpId = ServiceLocator.getReader().countByNameExcludingId("table_attr_integer", "attr_integer_name", newAttributeName, "attr_integer_id", "" + id);
                    break;
                case 3:
                    tmpId = ServiceLocator.getReader().countByNameExcludingId("table_attr_boolean", "attr_boolean_name", newAttributeName, "attr_boolean_id", "" + id);
                    break;
                default:
                    break;
            }
            
            if (tmpId>0)
            {
                return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
            }
    
            // The switch again uses the new type label; on this path it equals the old one,
            // ignoring case.
            switch(ErrorHandler2.parseTypeLabel(localization, newAttributeType))
            {
                case 1:
                    if (ErrorHandler2.hasPossibleValues(newAttributeDescription, false))
                    {
                        result = ServiceLocator.getUpdater().updateStringAttribute("" + id, newAttributeName, newAttributeDefaultValue, newAttributeDescription); 
                    }
                    else
                    {
                        return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
                    }
                    break;
                case 2:
                    if (ErrorHandler2.validateIntegerList(newAttributeDescription, false))
                    {
                        result = ServiceLocator.getUpdater().updateIntegerAttribute("" + id, newAttributeName, newAttributeDefaultValue, newAttributeDescription); 
                    }
                    else
                    {
                        return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
                    }
                    break;
                case 3:
                    // Boolean updates pass only the name and default value.
                    result = ServiceLocator.getUpdater().updateBooleanAttribute("" + id, newAttributeName, newAttributeDefaultValue);
                    break;
                default:
                    break;
            }
            
            // An unrecognized type label leaves result at -1, so it is reported as a failed
            // update.
            if (result < 0)
            {
                return JsonApiHelper.errorResponse("couldn't update attribute");
            }
    
            // The original id is returned since no new row was created.
            return JsonApiHelper.idResponse(id);
        }
    }    
    
    /**
     * Deletes attributes given as two parallel comma-separated lists, types and ids, in which
     * position i of one matches position i of the other. Ids are sorted into three batches by
     * type, then deleted batch by batch in the order string, integer, boolean; the first failing
     * batch ends the method, so batches before it stay deleted and batches after it are not
     * attempted.
     */
    public static String deleteAttributes(HttpSession sess, String attributeTypes, String attributeIds)
    {
        // Example: ids "4,9,12" with types "string,boolean,string" give the batches string [4, 12]
        // and boolean [9].
        Vector attributeIdV = CConversionUtils.delimitedStringToStringVector(attributeIds, ",");
        Vector attributeTypeV = CConversionUtils.delimitedStringToStringVector(attributeTypes, ",");
        
        // validate input
        String errorMsg = JsonApiHelper.validateIdsAndAttributeTypes("attribute", attributeIdV, attributeTypeV); 
        // The lists are validated together before right 613 is checked, so a caller without the
        // right still learns of malformed input.
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Same right as createAttribute and updateAttribute.
        errorMsg = JsonApiHelper.validateRight(sess, 613);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The three Vectors hold Integer ids ready for the deleters.
        Vector subsIdToDeleteV_tmp_string = new Vector();
        Vector subsIdToDeleteV_tmp_integer = new Vector();
        Vector subsIdToDeleteV_tmp_boolean = new Vector();
        
        // identify where the attribute exists (which table)
        for (int i = 0; i < attributeTypeV.size(); i++)
        {
            // The loop runs over the type list and reads the id at the same index, so it depends
            // on validateIdsAndAttributeTypes having matched the two lists.
            String subsType = (String) attributeTypeV.get(i);
            // Type names are compared exactly: "String" or any unknown type matches none of the
            // branches and that id is skipped without an error.
            if (subsType.equals("string"))
            {
                subsIdToDeleteV_tmp_string.add(Integer.valueOf(Integer.parseInt((String)attributeIdV.get(i))));
            }
            else if (subsType.equals("integer"))   
            {
                subsIdToDeleteV_tmp_integer.add(Integer.valueOf(Integer.parseInt((String)attributeIdV.get(i))));
            }
            else if (subsType.equals("boolean"))
            {
                subsIdToDeleteV_tmp_boolean.add(Integer.valueOf(Integer.parseInt((String)attributeIdV.get(i))));
            }
        }
        
        // result is only read inside each batch; the final response is always 1.
        int result = -1;
        
        // DELETE IN TABLE String
        if (subsIdToDeleteV_tmp_string.size() > 0) 
        {
            // Each batch is printed to standard error before deletion.
            System.err.println("- - - delete string attr..." + subsIdToDeleteV_tmp_string);
            result = ServiceLocator.getDeleter().deleteAttributeStrings(subsIdToDeleteV_tmp_string);
            if (result < 0)
            {
                // The deleter's negative code is handed back together with a batch-specific
                // message.
                return JsonApiHelper.resultResponse(result, "Couldn't delete the string custom fields"); 
            }
        }
        
        // DELETE IN TABLE Integer
        if (subsIdToDeleteV_tmp_integer.size() > 0)
        {
            System.err.println("- - - delete int attr..." + subsIdToDeleteV_tmp_integer);
            result = ServiceLocator.getDeleter().deleteAttributeIntegers(subsIdToDeleteV_tmp_integer);
            if (result < 0)
            {
                return JsonApiHelper.resultResponse(result, "Couldn't delete the integer custom fields"); 
            }
        }
        
        // DELETE IN TABLE Boolean
        if (subsIdToDeleteV_tmp_boolean.size() > 0)
        {
            System.err.println("- - - delete bool attr..." + subsIdToDeleteV_tmp_boolean);
            result = ServiceLocator.getDeleter().deleteAttributeBooleans(subsIdToDeleteV_tmp_boolean);
            if (result < 0)
            {
                return JsonApiHelper.resultResponse(result, "Couldn't delete the boolean custom fields"); 
            }
        }
        
        // --- send back result ------------------------------------------------
        
        return JsonApiHelper.resultResponse(1);
    }    
    
    /**
     * Creates a parameter from a posted form: item 1 is the name, 2 the type label, 3 the default
     * value and 4 the description. The name may not contain a space and must be unused in all
     * three parameter tables. For integer and string types the default value, not the description,
     * is validated, and a boolean parameter is inserted with its name alone.
     */
    public static String createParameter(HttpSession sess, HttpServletRequest req)
    {
        String errorMsg = JsonApiHelper.validateRight(sess, 641);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The body is read once and every item is taken from this same string.
        String jsonContent = JsonApiHelper.readRequestBody(req);
        
        // --- read details ----------------------------------------------------
        
        String parameterName = JsonApiHelper.getFormItemValue(jsonContent, 1);
        String parameterType = JsonApiHelper.getFormItemValue(jsonContent, 2);
        // Semicolons at both ends of the default value and the description are stripped before
        // validation.
        String parameterDefaultValue = CTextUtils.removeLeadingAndEndingSemiColumns(JsonApiHelper.getFormItemValue(jsonContent, 3));
        String parameterDescription = CTextUtils.removeLeadingAndEndingSemiColumns(JsonApiHelper.getFormItemValue(jsonContent, 4));
        
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
    
        // Only the plain space character is refused; other whitespace such as a tab passes this
        // check.
        if (parameterName.indexOf(" ") >= 0)
        {
            // space is disabled for parameter
            return JsonApiHelper.errorResponse(localization.getTerm("error.content.Name_containing_space"));
        }
        
        // check duplicate in any of the parameter tables
        int tmpId = 
            ServiceLocator.getReader().countByName("table_param_boolean", "param_boolean_name", parameterName) + 
            ServiceLocator.getReader().countByName("table_param_integer", "param_integer_name", parameterName) +
            ServiceLocator.getReader().countByName("table_param_string", "param_string_name", parameterName);
        // As for attributes, the name must be unused across all three parameter tables regardless
        // of the new type.
        if (tmpId>0)
        {
            return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
        }
        
        int insertedId = -1;
        
        // Type labels are compared with localized terms, ignoring case.
        if (parameterType.equalsIgnoreCase(localization.getTerm("type.boolean")))
        {
            insertedId = ServiceLocator.getInserter().insertBooleanParam("table_param_boolean", parameterName);
        }
        else if (parameterType.equalsIgnoreCase(localization.getTerm("type.integer")))
        {
            // An integer parameter needs a default value that passes validateIntegerList;
            // otherwise insertedId stays -1 and the generic error follows.
            if (ErrorHandler2.validateIntegerList(parameterDefaultValue, false))
            {
                insertedId = ServiceLocator.getInserter().insertTypedParam("table_param_integer", parameterName, parameterDefaultValue, parameterDescription);  
            }
        }
        else if (parameterType.equalsIgnoreCase(localization.getTerm("type.string")))
        {
            // A string parameter needs a default value that passes hasPossibleValues.
            if (ErrorHandler2.hasPossibleValues(parameterDefaultValue, false))
            {
                insertedId = ServiceLocator.getInserter().insertTypedParam("table_param_string", parameterName, parameterDefaultValue, parameterDescription);
            }
        }
        else 
        {
            return JsonApiHelper.errorResponse("wrong param type");
        }
        
        // Only a positive id counts as created.
        if (insertedId > 0)
        {
            return "{\"result\":\"success\",\"id\":" + insertedId + "}"; 
        }
        
        return JsonApiHelper.errorResponse("Couldn't create param!");
    }
    
    /**
     * Updates a parameter in the same two ways updateAttribute updates attributes: a type change
     * deletes the old row and inserts a new one with a new id, while an unchanged type updates in
     * place and keeps the id. Integer parameters are checked with validateIntegerLists over both
     * default value and description, string parameters with hasPossibleValues over the default
     * value, and boolean parameters keep only their name.
     */
    public static String updateParameter(HttpSession sess, HttpServletRequest req, String parameterType)
    {
        String errorMsg = JsonApiHelper.validateRight(sess, 641);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        
        int result = -1;
        String oldParameterTypeStr = "";
        String oldParameterName = "";
    
        String newJsonContent = JsonApiHelper.readRequestBody(req);
        
        // Item 0 of the new form carries the id; a negative value stops the update before any
        // read.
        int id = JsonApiHelper.getFormItemIntValue(newJsonContent, 0);
        if (id < 0)
        {
            return JsonApiHelper.errorResponse("Couldn't retrieve parameter id");
        }
        
        // parameterType from the request selects which table the current form is read from.
        String oldJsonContent = getParameterDetails(sess, "" + id, parameterType);
        
        // --- check inputs ----------------------------------------------------
        
        if (JsonApiHelper.getFormValuesMap(oldJsonContent) == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in old names and values");
        }
        
        if (JsonApiHelper.getFormValuesMap(newJsonContent) == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new names and values");
        }
        
        // --- check inputs - old values ---------------------------------------
        
        String oldParameterName_check = JsonApiHelper.getFormItemValue(oldJsonContent, 1);
        String oldParameterType_check = JsonApiHelper.getFormItemValue(oldJsonContent, 2);
        // Unlike updateAttribute, the old default value is also stripped of semicolons; it is not
        // compared, only read.
        String oldParameterDefaultValue_check = CTextUtils.removeLeadingAndEndingSemiColumns(JsonApiHelper.getFormItemValue(oldJsonContent, 3));
        String oldParameterDescription_check = CTextUtils.removeLeadingAndEndingSemiColumns(JsonApiHelper.getFormItemValue(oldJsonContent, 4));
        
        // --- check inputs - new values ---------------------------------------
        
        String newParameterName = JsonApiHelper.getFormItemValue(newJsonContent, 1);
        String newParameterType = JsonApiHelper.getFormItemValue(newJsonContent, 2);
        // The new default value is stripped of end semicolons before it is validated and stored.
        String newParameterDefaultValue = CTextUtils.removeLeadingAndEndingSemiColumns(JsonApiHelper.getFormItemValue(newJsonContent, 3));
        String newParameterDescription = CTextUtils.removeLeadingAndEndingSemiColumns(JsonApiHelper.getFormItemValue(newJsonContent, 4));
        
        // --- check new parameter name is not empty ----------------------------
        
        if (newParameterName.length() == 0)
        {
            return JsonApiHelper.errorResponse("name is empty");
        }
        
        // if the parameter type is changed, the parameter is deleted and created again in the right table
        if (!oldParameterType_check.equalsIgnoreCase(newParameterType))
        {
            // -1 means no duplicate check ran, which happens when the new type label matches none
            // of the three.
            int tmpId = -1;
                
            // we can't create a parameter with the same name and same type which already exists...
            switch(ErrorHandler2.parseTypeLabel(localization, newParameterType))
            {
                case 1:
                    tmpId = ServiceLocator.getReader().countByName("table_param_string", "param_string_name", newParameterName);
                    break;
                case 2:
                    tmpId = ServiceLocator.getReader().countByName("table_param_integer", "param_integer_name", newParameterName);
                    break;
                case 3:
                    tmpId = ServiceLocator.getReader().countByName("table_param_boolean", "param_boolean_name", newParameterName);
                    break;
                default:
                    break;
            }
            
            if (tmpId>0)
            {
                return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
            }
            
            // Both checks run before the old row is deleted, so an invalid value or list is
            // rejected while the parameter still exists.
            if ((ErrorHandler2.parseTypeLabel(localization, newParameterType) == 1 && !ErrorHandler2.hasPossibleValues(newParameterDefaultValue, false))
                || (ErrorHandler2.parseTypeLabel(localization, newParameterType) == 2 && !ErrorHandler2.validateIntegerLists(newParameterDefaultValue, newParameterDescription, false)))
            {
                return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
            }
            
            // The deleter takes a list, hence the one-element Vector.
            Vector subsIdToDeleteV_tmp = new Vector();
            subsIdToDeleteV_tmp.add(Integer.valueOf(id));
            
            // 1 = string, 2 = integer, 3 = boolean
            switch(ErrorHandler2.parseTypeLabel(localization, oldParameterType_check))
            {
                case 1:
                    result = ServiceLocator.getDeleter().deleteParamStrings(subsIdToDeleteV_tmp);
                    break;
                case 2:
                    result = ServiceLocator.getDeleter().deleteParamIntegers(subsIdToDeleteV_tmp);
                    break;
                case 3:
                    result = ServiceLocator.getDeleter().deleteParamBooleans(subsIdToDeleteV_tmp);
                    break;
                default:
                    break;
            }
            
            // Exactly -1 is failure; an unrecognized old type label also leaves -1 and ends here.
            if (result == -1)
            {
                return JsonApiHelper.errorResponse("couldn't delete existing parameter");
            }
            
            // Starting at 0 means an unrecognized new type returns id 0, since only -1 is treated
            // as a failed insert.
            int insertedId = 0;
            
            switch(ErrorHandler2.parseTypeLabel(localization, newParameterType))
            {
                case 1:
                    if (ErrorHandler2.hasPossibleValues(newParameterDefaultValue, false))
                    {
                        insertedId = ServiceLocator.getInserter().insertTypedParam("table_param_string", newParameterName, newParameterDefaultValue, newParameterDescription);
                    }
                    else
                    {
                        return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
                    }
                    break;
                case 2:
                    // validateIntegerLists checks the default value and the description together.
                    if (ErrorHandler2.validateIntegerLists(newParameterDefaultValue, newParameterDescription, false))
                    {
                        insertedId = ServiceLocator.getInserter().insertTypedParam("table_param_integer", newParameterName, newParameterDefaultValue, newParameterDescription);
                    }
                    else
                    {
                        return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
                    }
                    break;
                case 3:
                    // A boolean parameter is inserted with its name alone, so any default value or
                    // description sent is not stored.
                    insertedId = ServiceLocator.getInserter().insertBooleanParam("table_param_boolean", newParameterName);
                    break;
                default:
                    break;
            }
            
            // The response carries the id of the newly inserted row.
            if (insertedId == -1)
            {
                return JsonApiHelper.errorResponse("couldn't insert parameter");
            }
    
            // --- send back result ------------------------------------------------
            
            return JsonApiHelper.idResponse(insertedId);
        }
        else
        {
            int tmpId = -1;
                
            // we can't rename a parameter to the name of another parameter of the same type...
            switch(ErrorHandler2.parseTypeLabel(localization, newParameterType))
            {
                case 1:
                    // The parameter's own row is excluded so that keeping the current name passes.
                    tmpId = ServiceLocator.getReader().countByNameExcludingId("table_param_string", "param_string_name", newParameterName, "param_string_id", "" + id);
                    break;
                case 2:
                    tmpId = ServiceLocator.getReader().countByNameExcludingId("table_param_integer", "param_integer_name", newParameterName, "param_integer_id", "" + id);
                    break;
                case 3:
                    tmpId = ServiceLocator.getReader().countByNameExcludingId("table_param_boolean", "param_boolean_name", newParameterName, "param_boolean_id", "" + id);
                    break;
                default:
                    break;
            }
            
            if (tmpId>0)
            {
                return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
            }
    
            // Updates happen in the table of the unchanged type.
            switch(ErrorHandler2.parseTypeLabel(localization, newParameterType))
            {
                case 1:
                    if (ErrorHandler2.hasPossibleValues(newParameterDefaultValue, false))
                    {
                        result = ServiceLocator.getUpdater().updateStringParam("" + id, newParameterName, newParameterDefaultValue, newParameterDescription); 
                    }
                    else
                    {
                        return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
                    }
                    break;
                case 2:
                    if (ErrorHandler2.validateIntegerLists(newParameterDefaultValue, newParameterDescription, false))
                    {
                        result = ServiceLocator.getUpdater().updateIntegerParam("" + id, newParameterName, newParameterDefaultValue, newParameterDescription); 
                    }
                    else
                    {
                        return JsonApiHelper.errorResponse(localization.getTerm("error.title.Invalid_format"));
                    }
                    break;
                case 3:
                    // Boolean parameters can only be renamed.
                    result = ServiceLocator.getUpdater().updateBooleanParam("" + id, newParameterName);
                    break;
                default:
                    break;
            }
            
            // An unrecognized type leaves result at -1, reported as a failed update.
            if (result < 0)
            {
                return JsonApiHelper.errorResponse("couldn't update parameter");
            }
    
            return JsonApiHelper.idResponse(id);
        }
    }    
    
    /**
     * Deletes parameters given as parallel comma-separated type and id lists, batch by batch in
     * the order string, integer, boolean, exactly as deleteAttributes does for attributes; the
     * first failing batch stops the method and earlier batches stay deleted.
     */
    public static String deleteParameters(HttpSession sess, String paramIdTypes, String paramItemIds)
    {
        // Example: ids "7,3" with types "integer,integer" give one integer batch [7, 3].
        Vector paramIdV = CConversionUtils.delimitedStringToStringVector(paramItemIds, ",");
        Vector paramIdTypeV = CConversionUtils.delimitedStringToStringVector(paramIdTypes, ",");
        
        // validate input
        String errorMsg = JsonApiHelper.validateIdsAndParameterTypes("parameter", paramIdV, paramIdTypeV); 
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Right 641 guards every parameter write in this class.
        errorMsg = JsonApiHelper.validateRight(sess, 641);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        Vector paramIdToDeleteV_tmp_string = new Vector();
        Vector paramIdToDeleteV_tmp_integer = new Vector();
        Vector paramIdToDeleteV_tmp_boolean = new Vector();
        
        // identify where the parameter exists (which table)
        for (int i = 0; i < paramIdTypeV.size(); i++)
        {
            // An unknown type name is skipped without an error, since it matches none of the exact
            // comparisons.
            String paramType = (String) paramIdTypeV.get(i);
            if (paramType.equals("string"))
            {
                paramIdToDeleteV_tmp_string.add(Integer.valueOf(Integer.parseInt((String)paramIdV.get(i))));
            }
            else if (paramType.equals("integer"))   
            {
                paramIdToDeleteV_tmp_integer.add(Integer.valueOf(Integer.parseInt((String)paramIdV.get(i))));
            }
            else if (paramType.equals("boolean"))
            {
                paramIdToDeleteV_tmp_boolean.add(Integer.valueOf(Integer.parseInt((String)paramIdV.get(i))));
            }
        }
        
        int result = -1;
        
        // DELETE IN TABLE String
        if (paramIdToDeleteV_tmp_string.size() > 0) 
        {
            // Error messages below mention custom fields although the deleted rows are parameters.
            result = ServiceLocator.getDeleter().deleteParamStrings(paramIdToDeleteV_tmp_string);
            if (result < 0)
            {
                return JsonApiHelper.resultResponse(result, "Couldn't delete the string custom fields"); 
            }
        }
        
        // DELETE IN TABLE Integer
        if (paramIdToDeleteV_tmp_integer.size() > 0)
        {
            result = ServiceLocator.getDeleter().deleteParamIntegers(paramIdToDeleteV_tmp_integer);
            if (result < 0)
            {
                return JsonApiHelper.resultResponse(result, "Couldn't delete the integer custom fields"); 
            }
        }
        
        // DELETE IN TABLE Boolean
        if (paramIdToDeleteV_tmp_boolean.size() > 0)
        {
            result = ServiceLocator.getDeleter().deleteParamBooleans(paramIdToDeleteV_tmp_boolean);
            if (result < 0)
            {
                return JsonApiHelper.resultResponse(result, "Couldn't delete the boolean custom fields"); 
            }
        }
        
        // --- send back result ------------------------------------------------
        
        return JsonApiHelper.resultResponse(1);
    }    
    
    /**
     * Turns a posted list of parameter descriptors into a grid of value combinations. Each
     * descriptor supplies "typeAttr", "id", "name" and "normalValues"; integer and string values
     * are split on ";", while booleans always get "false" and "true". One parameter yields one row
     * per value without any generator; two or more are passed as a range array to the generator
     * chosen by algorithm. With no usable descriptor the method returns an empty string.
     */
    public static String generateCombinations(HttpSession sess, HttpServletRequest req, String algorithm)
    {
        // validateShort only checks that the text parses; which values are meaningful is decided
        // when the generator is chosen below.
        String errorMsg = JsonApiHelper.validateShort("algorithm", algorithm);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The localization is only used for the "No_combination" error text.
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        
        // Five parallel lists are filled in step, so index j refers to the same parameter in each.
        ArrayList typeAttrL = new ArrayList();
        ArrayList typeIdL = new ArrayList();
        ArrayList typeNameL = new ArrayList();
        ArrayList typeValuesL = new ArrayList();
        ArrayList typeNumberL = new ArrayList();
        
        // read substitution list
        
        String jsonContent = JsonApiHelper.readRequestBody(req);
        
        // The raw body is printed to standard output on every call.
        System.out.println("- - - - - create test jsonContent = " + jsonContent);
        
        // The body is expected to hold a list of objects; getObjectList extracts it as a
        // JSONArray.
        JSONArray ja = JsonApiHelper.getObjectList(jsonContent);
        
        // Descriptors are processed in order, and their order becomes the column order of the
        // grid.
        for (int i=0; i<ja.length(); i++)
        {
            JSONObject jo = ja.getJSONObject(i);
            
            // The try covers each descriptor separately: a descriptor missing any of the four keys
            // throws JSONException, is skipped silently and contributes no column.
            try
            {
                // typeAttr is compared exactly, so "Integer" with a capital letter is treated as
                // unknown.
                String typeAttr = jo.getString("typeAttr");
                int typeId = jo.getInt("id");
                String typeName = jo.getString("name");
                String normalValues = jo.getString("normalValues");
                
                int typeAttr_num = -1;
                int typeAttrN = 0;
                Vector typeValuesV = null;
                
                // Example: normalValues "1;5;10" gives the Vector ["1","5","10"] and a count of 3.
                if (typeAttr.equals("integer"))
                {
                    typeAttr_num = 2;
                    typeValuesV = CConversionUtils.delimitedStringToStringVector(normalValues, ";");
                    typeAttrN = typeValuesV.size();
                }
                else if (typeAttr.equals("string"))
                {
                    typeAttr_num = 1;
                    typeValuesV = CConversionUtils.delimitedStringToStringVector(normalValues, ";");
                    typeAttrN = typeValuesV.size();
                }
                else if (typeAttr.equals("boolean"))
                {
                    // Booleans ignore normalValues and always have the two values "false" and
                    // "true", in that order.
                    typeAttr_num = 3;
                    typeValuesV = new Vector();
                    typeValuesV.add("false");
                    typeValuesV.add("true");
                    typeAttrN = 2;
                }
                
                // A positive count means the descriptor is usable; an unknown type, or a split
                // that gives no values, falls through to the error below.
                if (typeAttrN > 0) 
                {
                    // The stored type codes are 1 for string, 2 for integer and 3 for boolean, the
                    // same codes createTestcase expects in each parameter's "type".
                    typeAttrL.add(Short.valueOf((short)typeAttr_num));
                    typeIdL.add(Integer.valueOf(typeId));
                    typeNameL.add(typeName);
                    typeValuesL.add(typeValuesV);
                    typeNumberL.add(Integer.valueOf(typeAttrN));
                    // continue skips the error return that follows, which is reached only for
                    // unusable descriptors.
                    continue;
                }
                
                // The return is inside the try but is not an exception, so one unusable descriptor
                // ends the whole request with this error.
                return JsonApiHelper.errorResponse(localization.getTerm("error.content.No_combination"));
            }
            catch (Exception e)
            {
                // any error = skip
            }
        }
        
        // range holds the value count per parameter; for a string parameter with 2 values and a
        // boolean one it is [2, 2].
        int [] range = CConversionUtils.listIntegerToNativeArray(typeNumberL);
        
        StringBuffer buf = new StringBuffer();
        
        // A single parameter needs no generator: its values are listed one per row.
        if (range.length == 1)
        {
            // a single array with no combination at all
            int nbRows = (Integer)typeNumberL.get(0);
            int nbColumns = 1;
            // With one column the number of combinations equals the number of rows.
            long nbCombinations = nbRows;
            int unusedIndex = 0;
            
            buf.append("{");
            buf.append("\"combinations\": \"" + nbCombinations + "\",");
            buf.append("\"rows\": \"" + nbRows + "\",");
            buf.append("\"columns\": \"" + nbColumns + "\",");
            buf.append("\"parameter\": [");
                buf.append("{");
                    // The "type" and "id" are written as bare numbers and the name is placed
                    // between quotes as given.
                    buf.append("\"type\": " + typeAttrL.get(0) + ", \"id\": " + typeIdL.get(0) + ", \"name\": \"" + ((String)typeNameL.get(0)) + "\"");
                buf.append("}");
            buf.append("],"); 
            
            buf.append("\"data\": [");
            
            // Each value becomes a one-cell row; the comma test keeps the last row free of a
            // trailing comma.
            for (int k=0; k<nbRows; k++)
            {
                buf.append("[");
                
                    // The row index k is also the value index, so rows follow the order of
                    // normalValues.
                    buf.append("\"" + (String)( ((Vector)typeValuesL.get(0)).get(k) ) + "\"");
                
                buf.append("]");
                
                // nbRows - 1 is the last index, the only one written without a following comma.
                if (k<(nbRows-1))
                {
                    buf.append(",");
                }
            }
            
            buf.append("]");
            buf.append("}");
        }
        else if (range.length > 1)
        {
            // Both generators are used through AbstractIntMatrix, so only the choice of
            // constructor differs.
            AbstractIntMatrix matrice  = null;
         
            // Algorithm "1" builds a CoveringArrayGenerator with 42L as its second argument, and
            // "2" a CombinationGenerator; anything else is rejected.
            if (algorithm.equalsIgnoreCase("1"))
            {
                // The same range array is passed to either generator.
                matrice = new CoveringArrayGenerator(range, 42L);
            }
            else if (algorithm.equalsIgnoreCase("2"))
            {
                // CombinationGenerator takes the range alone.
                matrice = new CombinationGenerator(range);
            }
            else
            {
                return JsonApiHelper.errorResponse("wrong algorithm");
            }
            
            // isDirty is read right after construction; when set, the request fails with "too many
            // combinations!" before any matrix is read.
            if (matrice.isDirty())
            {
                return JsonApiHelper.errorResponse("too many combinations!");
            }
            
            // reset runs before the matrix and counts are read.
            matrice.reset();
            
            // Each cell of the matrix is an index into that column's value list, not a value
            // itself.
            int[ ][ ] values = matrice.getMatrix();
            
            int nbRows = matrice.getRowCount();
            int nbColumns = matrice.getColumnCount();
            // getScale gives the number written as "combinations", which can differ from the row
            // count.
            long nbCombinations = matrice.getScale();
            boolean has_equals = matrice.isDirty();   
            
            buf.append("{");
            buf.append("\"combinations\": \"" + nbCombinations + "\",");
            buf.append("\"rows\": \"" + nbRows + "\",");
            buf.append("\"columns\": \"" + nbColumns + "\",");
            buf.append("\"parameter\": [");
            
                // Column j of the grid is descriptor j, so names and types are emitted in the
                // order the descriptors were accepted.
                for (int j=0; j<nbColumns; j++)
                {
                    buf.append("{");
                        buf.append("\"type\": " + typeAttrL.get(j) + ", \"id\": " + typeIdL.get(j) + ", \"name\": \"" + ((String)typeNameL.get(j)) + "\"");
                    buf.append("}");
                    
                    if (j<(nbColumns-1))
                    {
                        buf.append(",");
                    }
                }    
            buf.append("],"); 
            
            buf.append("\"data\": [");
                // Rows are written in the order the matrix returns them.
                for (int i=0; i<nbRows; i++)
                {
                    buf.append("[");
                    for (int j=0; j<nbColumns; j++)
                    {
                        // The cell is turned back into text through the column's value list.
                        // Example: row [1, 0] with value lists ["a","b"] and ["false","true"] is
                        // written as ["b","false"].
                        buf.append("\"" + (String)( ((Vector)typeValuesL.get(j)).get(values[i][j]) ) + "\"");
                        
                        if (j<(nbColumns-1))
                        {
                            buf.append(",");
                        }
                    }
                    buf.append("]");
                    
                    if (i<(nbRows-1))
                    {
                        buf.append(",");
                    }
                }
             buf.append("]");
             
            buf.append("}");
         }
        // With no usable descriptor the range is empty, neither branch runs, and the empty buffer
        // gives an empty string.
        return buf.toString();
     }

    /**
     * Creates a scanning job for a category, configuration and agent, then records a change entry
     * of type "2" against the category. All three ids must be integers, and right 584 is checked
     * only after them.
     */
    public static String createScanningJob(HttpSession sess, HttpServletRequest req,
        String categoryId, String confId, String agentId)
    {
        String errorMsg = JsonApiHelper.validateInt("categoryId", categoryId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("confId", confId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("agentId", agentId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // A caller without right 584 reaches this point only with well-formed ids.
        errorMsg = JsonApiHelper.validateRight(sess, 584);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // A zero or negative id means the job wasn't created, and that value is handed back with
        // the message.
        int insertedId = ServiceLocator.getInserter().createScanningJob(categoryId, confId, agentId);
        if (insertedId <= 0)
        {
            return JsonApiHelper.resultResponse(insertedId, "Couldn't create the scanning job");
        }
        
        // The change time is taken from getTimezonedInstance and stored as text.
        Calendar future = CCalendarUtils.getTimezonedInstance();
        // The entry is recorded against categoryId, not the new job id, with action code "122".
        ServiceLocator.getInserter().insertChange("2", "" + categoryId, CCalendarUtils.calendarToString(future), "" + sess.getAttribute("user_id"), "122", "");
        
        // The success JSON is written by hand with the job id as a bare number.
        return "{\"result\":\"success\",\"id\":" + insertedId + "}";
    }
    
    /**
     * Creates a test and its first content version in the folder futureFather from a posted form.
     * Items read by id: 0 title, 1 charter, 2 priority, 3 parameters, 4 duration text, 8 reference
     * URL, 10 estimated time, 13 nature, 20 and 21 content, 30 feature flag, 31 gherkin. Steps run
     * in this order: test row, content row with version "1", tag "10" on the content, change
     * entry, URL when present, then custom fields; any failing step returns at once.
     */
    public static String createTest(HttpSession sess, HttpServletRequest req,
        String futureFather)
    {
        // The folder id is reported to the client as "parentFolderId".
        String errorMsg = JsonApiHelper.validateInt("parentFolderId", futureFather);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 602);
        if (errorMsg != null)
        {
            return errorMsg;
        }

        // --- get the request content -----------------------------------------
        
        String jsonContent = JsonApiHelper.readRequestBody(req);
        
        // --- read details ----------------------------------------------------
        
        String testTitle = JsonApiHelper.getFormItemValue(jsonContent, 0);
        // Item 10 goes into the content row as text, while item 4 below is parsed into the test
        // row's duration.
        String estimatedTime = JsonApiHelper.getFormItemValue(jsonContent, 10);
        String charterText = JsonApiHelper.getFormItemValue(jsonContent, 1);
        String nature = JsonApiHelper.getFormItemValue(jsonContent, 13);
        String priority = JsonApiHelper.getFormItemValue(jsonContent, 2);
        String parameterText = JsonApiHelper.getFormItemValue(jsonContent, 3);
        String refUrl = JsonApiHelper.getFormItemValue(jsonContent, 8);
        // The feature flag is stored as "1" or "0" in the content row, next to the gherkin text of
        // item 31.
        boolean isFeature = JsonApiHelper.hasFormItemFlag(jsonContent, 30);
        String gherkinJson = JsonApiHelper.getFormItemValue(jsonContent, 31);
        
        // Item 4 is converted from a duration string to milliseconds; any negative result is
        // replaced by 1000, one second.
        long estimatedTime_long = CCalendarUtils.durationStringToMillisTime(JsonApiHelper.getFormItemValue(jsonContent, 4));
        if (estimatedTime_long < 0)
        {
            // 1 second by default...
            estimatedTime_long = 1000;
        }
        
        // Items 20 and 21 are read with getFormItemContent rather than getFormItemValue, so they
        // come from the item's content part.
        String ctxText = JsonApiHelper.getFormItemContent(jsonContent, 20);
        String ctlText = JsonApiHelper.getFormItemContent(jsonContent, 21);
        
        // The session user is recorded as both creator and editor of the new test.
        String user_id = (String)sess.getAttribute("user_id");
        String editorId = (String)sess.getAttribute("user_id");
        
        // --- test --------------------------------------------------------
        
        int insertedTestId = ServiceLocator.getInserter().insertTest(testTitle, "" + estimatedTime_long, user_id, editorId, "" + futureFather);
        
        // Zero or a negative id means the test row wasn't created and nothing else is written.
        if (insertedTestId <= 0)
        {
            return JsonApiHelper.resultResponse(insertedTestId, "Couldn't create the test");
        }
        
        // --- test content ----------------------------------------------------
      
        int insertedTestContentId = ServiceLocator.getInserter().insertTestContent(
            "" + insertedTestId, 
            estimatedTime, 
            "0", 
            nature, 
            charterText, 
            priority, 
            ctlText,
            ctxText, 
            parameterText, 
            "0", 
            isFeature ? "1" : "0",
            gherkinJson,
            "1");
        
        // From here on a failure returns after the test row already exists, and the response
        // carries insertedTestId.
        if (insertedTestContentId <= 0)
        {
            return JsonApiHelper.resultResponse(insertedTestId, "Couldn't create the test content");
        }

        // The new content is tagged with "10", the same value tagCase receives where its failure
        // message names the LATEST timetag.
        int insertedTimetagRelId = ServiceLocator.getInserter().tagTest("" + insertedTestContentId, "10");
        if (insertedTimetagRelId <= 0)
        {
            return JsonApiHelper.resultResponse(insertedTestId, "Couldn't associate timetag");
        }
        
        // --- mark as created ---------------------------------------------
        
        Calendar future = CCalendarUtils.getTimezonedInstance();
        // The entry uses entity "6" with action "1" and a text made of the bracketed test id and
        // the title.
        ServiceLocator.getInserter().insertChange("6", "" + insertedTestId, CCalendarUtils.calendarToString(future),
            "" + sess.getAttribute("user_id"), "1", NodeInfo2.bracketedIdFor((short)6, insertedTestId) + " " + testTitle);
            
        // --- related url ------------------------------------------------------
        
        if (refUrl.length() > 0)
        {
            // An empty URL stores no URL row.
            ServiceLocator.getInserter().insertTestUrl("" + insertedTestContentId, refUrl);
        }               
        
        // --- custom fields ----------------------------------------------------
        
        if (JsonApiHelper.getFormAttributesMap(jsonContent) == null)
        {
            return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");
        }
        
        // Five typed maps are built from the form, one per custom-field type, and each must parse
        // for the request to continue.
        Hashtable tmpTypeAndValuesHt_integer = JsonApiHelper.getFormItemsByType(jsonContent, "integer");
        if (tmpTypeAndValuesHt_integer == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields integer names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_string = JsonApiHelper.getFormItemsByType(jsonContent, "string");
        if (tmpTypeAndValuesHt_string == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields string names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_boolean  = JsonApiHelper.getFormItemsByType(jsonContent, "boolean");
        if (tmpTypeAndValuesHt_boolean == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields boolean names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_html_area = JsonApiHelper.getFormItemsByType(jsonContent, "html");
        if (tmpTypeAndValuesHt_html_area == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields html names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_string_choice = JsonApiHelper.getFormItemsByType(jsonContent, "string_choice");
        if (tmpTypeAndValuesHt_string_choice == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields string_choice names and values");
        }
    
        // Custom fields attach to the content id, not the test id, so each content version carries
        // its own values.
        int tmpResult = ErrorHandler2.sendTypedValues(tmpTypeAndValuesHt_integer, tmpTypeAndValuesHt_string, tmpTypeAndValuesHt_boolean, tmpTypeAndValuesHt_html_area, tmpTypeAndValuesHt_string_choice, "" + insertedTestContentId, false);
        if (tmpResult < 0)
        {
            return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert custom fields");
        }
        
        // --- send back result -------------------------------------------------

        return "{\"result\":\"success\",\"id\":" + insertedTestId + ",\"parentFolderId\":" + futureFather + "}";
    }
    
    /**
     * Generates tests from a source folder into a new folder under destFolderId. Optional inputs
     * get defaults: count "1", estimated time "10", version number "5", and both flags true unless
     * sent as some other non-blank text. treeType "5" loads specification data and "4" requirement
     * data; the folder is created first, then TestGenerator.generateTests fills it, and the
     * response holds the new folder id.
     */
    public static String generateTestsFromFolder(HttpSession sess, HttpServletRequest req,
            String treeType, String srcFolderId, String destFolderId, String count, String estimated_time, String version_number, String groupname, String children)
    {
        // validateTreeType decides which tree types are accepted; types other than "4" and "5"
        // leave the element and attribute maps null and entityType at -1.
        String errorMsg = JsonApiHelper.validateTreeType("treeType", treeType);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("srcFolderId", srcFolderId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("destFolderId", destFolderId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // A null or blank count becomes "1"; all values stay strings and are passed as given to
        // generateTests.
        if ((count == null) || (count.trim().length() == 0))
        {
            count = "1";
        }
        
        if ((estimated_time == null) || (estimated_time.trim().length() == 0))
        {
            estimated_time = "10";
        }
        
        if ((version_number == null) || (version_number.trim().length() == 0))
        {
            version_number = "5";
        }
        
        // flat stays true unless groupname is non-blank, in which case only "true" in any case
        // keeps it true; "false", "no" or "x" all give false.
        boolean flat = true;
        
        if ((groupname != null) && (groupname.trim().length() != 0))
        {
            flat = groupname.equalsIgnoreCase("true");
        }
        
        // fill follows the same rule from children.
        boolean fill = true;
        
        if ((children != null) && (children.trim().length() != 0))
        {
            fill = children.equalsIgnoreCase("true");
        }
        
        // The right is checked after all inputs are validated and defaulted.
        errorMsg = JsonApiHelper.validateRight(sess, 602);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        String user_id = "" + sess.getAttribute("user_id");
        String timestamp_id = "" + sess.getAttribute("timetag_id");
        
        // Loads every folder with its child folders through a self-join on folder_id_2, ordered by
        // parent and child name; the source folder's entry is read from this map below.
        HashMap models_requirement = ServiceLocator.getTreeManager().loadMap((short)1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
        HashMap elements_requirement = null;
        HashMap attributes_requirement = null;
        
        // entityType stays -1 when the tree type is neither "5" nor "4".
        int entityType = -1;
        
        // treeType "5" selects the specification tables and "4" the requirement tables.
        if (treeType.equals("5"))
        {
            // The "#sort_clause#" placeholder is replaced with the ORDER BY clause before the
            // query runs.
            elements_requirement = ServiceLocator.getTreeManager().loadMap((short)1003, "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#","ORDER BY folder_id, specification_name"));
            // The revision condition is built for AppSettings.currentTimetagId, the server
            // setting, not the session's "timetag_id" that is passed later to generateTests.
            attributes_requirement = ServiceLocator.getTreeManager().loadMap((short)1008, "SELECT table_spec.specification_id, specification_name, specification_description, status, priority FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("" + AppSettings.currentTimetagId)));
            entityType = 5;
        }
        else if (treeType.equals("4"))
        {
            // Same shape as the specification queries, with the requirement tables.
            elements_requirement = ServiceLocator.getTreeManager().loadMap((short)1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#","ORDER BY folder_id, requirement_name"));
            attributes_requirement = ServiceLocator.getTreeManager().loadMap((short)1008, "SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#".replaceAll("#condition_current_revision_reqint#", SqlQueryBuilder.requirementDataCondition("" + AppSettings.currentTimetagId)));
            entityType = 4;
        }
        
        // rootFolderName holds the value of the "@id" attribute of the object returned by
        // getFolderRoot for the destination.
        String rootFolderName = CXmlDocumentFactory.getNodeStringValueFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFolderRoot(destFolderId)), "object/@id");
        // The new folder takes the source folder's name.
        String elementName = ServiceLocator.getReader().getFolderName(srcFolderId);
        // The destination's existing subfolder names are collected and passed to both createFolder
        // and generateTests.
        Vector foldersV = ErrorHandler2.getFolderNames(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSubfolders(destFolderId)), "//object"));
        
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt sess]  ", "creating folder " + elementName + " in " + destFolderId);
        
        // Integer.parseInt relies on validateInt having accepted destFolderId.
        int id = TestGenerator.createFolder(Integer.parseInt(destFolderId), elementName, foldersV, rootFolderName, user_id, flat);
            
        // Zero or a negative id stops before any test is generated.
        if (id <= 0)
        {
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn't create root folder");
            return JsonApiHelper.errorResponse("coudn't create root folder");
        }
        
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt sess]  ", "destination folder " + id);
        
        // The source folder's entry is read from models_requirement with an Integer key, and
        // generateTests' outcome is not checked, so the response only reflects the folder
        // creation.
        TestGenerator.generateTests((short)entityType, 
            models_requirement, 
            elements_requirement, 
            attributes_requirement,
            Integer.parseInt(srcFolderId), (CNameAndIdArrayDescriptor)models_requirement.get(Integer.valueOf(Integer.parseInt(srcFolderId))),
            id, 
            rootFolderName, 
            foldersV,
            count,
            estimated_time,
            version_number,
            flat,  
            fill,
            localization,
            timestamp_id,
            user_id);        
        
        // The id of the created folder is returned, not the ids of the generated tests.
        return JsonApiHelper.idResponse(id);
    }
    
    /**
     * Turns an exploratory session into a test with one testcase per entry parsed from its notes.
     * The session form supplies name (item 1), priority (item 3), charter (item 4 content) and
     * notes (item 5 content), and each must be present. The notes are parsed by TestCaseParser; if
     * nothing comes out the request fails before anything is written. The test, its content, its
     * tag and change entry come first, then each testcase with its content, tag and change entry.
     */
    public static String createTestsFromExploratorySession(HttpSession sess, HttpServletRequest req, String session_id, String parentFolderId)
    {
        String errorMsg = JsonApiHelper.validateInt("exploratorySessionId", session_id);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("destParentFolderId", parentFolderId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Right 630 is the same right createTestcase and copyTestcases check.
        errorMsg = JsonApiHelper.validateRight(sess, 630);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        String user_id = "" + sess.getAttribute("user_id");
        
        // The exploratory session is fetched with the caller's session, so what can be read
        // depends on that session.
        String xmlEntry = AgentResolver.getExploratorySession(sess, "" + session_id);
        
        // A null from any of the four reads means the item was absent, and the request stops
        // before writing.
        String strName = JsonApiHelper.getFormItemValue(xmlEntry, 1);
        if (strName == null)
        {
            return JsonApiHelper.errorResponse("Couldn't retrieve the name");
        }
        
        String priority = JsonApiHelper.getFormItemValue(xmlEntry, 3);
        if (priority == null)
        {
            return JsonApiHelper.errorResponse("Couldn't retrieve the priority");
        }
        
        // Charter and notes use findFormItemContent because their text lives in the item content,
        // not its value.
        String charter = JsonApiHelper.findFormItemContent(xmlEntry, 4);
        if (charter == null)
        {
            return JsonApiHelper.errorResponse("Couldn't retrieve the charter");
        }
        
        String notes = JsonApiHelper.findFormItemContent(xmlEntry, 5);
        if (notes == null)
        {
            return JsonApiHelper.errorResponse("Couldn't retrieve the notes");
        }
        
        // The four values are printed to standard output for every call.
        System.out.println("- - - - name     = " + strName);
        System.out.println("- - - - priority = " + priority);
        System.out.println("- - - - charter  = " + charter);
        System.out.println("- - - - notes    = " + notes);
        
        // parse the PDNL notes into testcases
        Vector v = new TestCaseParser(notes).parse();
        // An empty result means the notes gave no testcase, and nothing has been written yet at
        // this point.
        if (v.size() == 0)
        {
            return JsonApiHelper.errorResponse(localization.getTerm("error.content.Notes_not_written_in_PDNL"));
        }
        
        // create a test
        
        int insertedTestId = ServiceLocator.getInserter().insertTest(strName, "1000", user_id, user_id, parentFolderId);
        // The test is created with duration "1000" and the session user as both creator and
        // editor.
        if (insertedTestId <= 0)
        {
            return JsonApiHelper.resultResponse(insertedTestId, "Couldn't create the test");
        }
        
        System.out.println("- - - -> insertedTestId = " + insertedTestId);
        
        // create a test content
        String plannedTime = "10";
        // The content values are fixed strings rather than request input, apart from the charter.
        String progress = "100";  
        String category = "102";
        String testType = "5";
        String design = "";
        String dependencies = "";
        String expected = "";
        // The last argument "1" is the version number, matching how edits later pass version + 1.
        int insertedTestContentId = ServiceLocator.getInserter().insertTestContent("" + insertedTestId, plannedTime, progress, category, testType, design, charter, dependencies, expected, "0", "0", "", "1");
        if (insertedTestContentId <= 0)
        {
            return JsonApiHelper.resultResponse(insertedTestId, "Couldn't create the test content");
        }
        
        System.out.println("- - - -> insertedTestContentId = " + insertedTestContentId);
        
        // The content gets the same "10" tag that createTest applies.
        int insertedTimetagRelId = ServiceLocator.getInserter().tagTest("" + insertedTestContentId, "10");
        if (insertedTimetagRelId <= 0)
        {
            return JsonApiHelper.resultResponse(insertedTestId, "Couldn't associate timetag");
        }
        
        // insert change
        Calendar future = CCalendarUtils.getTimezonedInstance();
        // The test's change entry is written before the testcases, with action "1".
        ServiceLocator.getInserter().insertChange("6", "" + insertedTestId, CCalendarUtils.calendarToString(future),
            "" + sess.getAttribute("user_id"), "1", NodeInfo2.bracketedIdFor((short)6, insertedTestId) + " " + strName);

        // order is passed as the fifth argument of insertTestcaseContent, where createTestcase
        // also passes "2".
        int order = 2;
        String note = "";
        
        // Testcase indexes are the loop counter, so three parsed entries get indexes 0, 1 and 2.
        for (int i = 0; i < v.size(); i++)
        {
            // Each parsed entry is a CNameAndDescriptionDescriptor; its name becomes the testcase
            // name and its description the content.
            String testcaseName = ((CNameAndDescriptionDescriptor)v.get(i)).name;   
            String description = ((CNameAndDescriptionDescriptor)v.get(i)).description;
            
            // create a testcase content
            int insertedTestcaseContentId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data", description, note, expected, "" + order, "1");
            // Each testcase gets its own content row; a failure stops the loop and leaves earlier
            // testcases in place.
            if (insertedTestcaseContentId <= 0)
            {
                return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't create the testcase content");
            }
            
            System.out.println("- - - -> insertedTestcaseContentId = " + insertedTestcaseContentId);
            
            // The trace that follows is written at level 3.
            int insertedTestcaseId = -1;
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting new testcase...");
            
            // create a testcase
            insertedTestcaseId = ServiceLocator.getInserter().insertTestcase("" + i, testcaseName, "0", "1", "" + insertedTestId);
            // The flags passed are "0" and "1", in the slots where createTestcase passes its
            // automated and enabled flags.
            if (insertedTestcaseId <= 0)
            {
                return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't create the testcase");
            }
            
            System.out.println("- - - -> insertedTestcaseId = " + insertedTestcaseId);
            
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "affecting the unique content to this new testcase...");
            
            // affectTestcaseContent links the new testcase to its content; a negative result stops
            // the loop.
            if (ServiceLocator.getInserter().affectTestcaseContent("" + insertedTestcaseId, "" + insertedTestcaseContentId) < 0)
            {
                return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't affect testcase content");
            }
            
            // LATEST...
            if (ServiceLocator.getInserter().tagCase("" + insertedTestcaseContentId, "10") <= 0)
            {
                return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't assign LATEST timetag");
            }
                    
            // insert change on the new testcase...
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting change entry on this new testcase...");
            // Every testcase change uses the same timestamp, computed once before the loop.
            ServiceLocator.getInserter().insertChange("7", "" + insertedTestcaseId, CCalendarUtils.calendarToString(future),
                "" + sess.getAttribute("user_id"), "1", NodeInfo2.bracketedIdFor((short)7, insertedTestcaseId) + " " + testcaseName);
        }
        
        // Only the test id is returned, not the testcase ids.
        return JsonApiHelper.idResponse(insertedTestId);
    }

    /**
     * Applies an edited test form. The test id comes from item 0; the current form and content
     * form are fetched, and the old and new forms are each parsed into a value map and five typed
     * custom-field maps. A changed name (item 1) is saved first. If any value or custom field
     * differs, a new content version is inserted, LATEST moves onto it, custom fields, URL and
     * change entries are written and gherkin statements are relinked. Finally the status label
     * decides whether child testcases are downgraded or updated under the server's policies.
     */
    public static String updateTest(HttpSession sess, HttpServletRequest req)
    {
        // user rights...
        String errorMsg = JsonApiHelper.validateRight(sess, 604);
        // Right 604 covers test edits; saveTestChanges and setTestCustomFieldValue check the same
        // right.
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        
        int result = -1;
        String resultOldContent = "";
        String resultNewContent = "";
        // modified becomes true after a rename or a new version, and only then can the update
        // policy at the end run.
        boolean modified = false;
        
        String newJsonContent = JsonApiHelper.readRequestBody(req);
        
        // A negative id means item 0 is missing or not a number, so nothing is read.
        int testId = JsonApiHelper.getFormItemIntValue(newJsonContent, 0);
        if (testId < 0)
        {
            return JsonApiHelper.errorResponse("Couldn't retrieve test id");
        }
        
        // The current form is fetched with frozen "0", and its values are what the new form is
        // compared against.
        String oldJsonContent = getTestWithFrozenFlag(sess, "" + testId, "0");
        
        // The content form supplies the two content items that the new version carries over
        // unchanged.
        String currentHistory = getTestHistoryWithFrozen(sess, "" + testId, "0");
        
        // --- check inputs ----------------------------------------------------
        
        Hashtable oldValues = JsonApiHelper.getFormValuesMap(oldJsonContent);
        // Every old and new map must parse before anything is written, so a malformed form never
        // leaves a half-applied edit.
        if (oldValues == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in old names and values"); 
        }
        
        // The attribute map is used later to record per-field change entries.
        Hashtable tmpTypeAndValuesHt_attribute_old = JsonApiHelper.getFormAttributesMap(oldJsonContent);
        if (tmpTypeAndValuesHt_attribute_old == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in old custom fields names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_integer_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "integer");
        if (tmpTypeAndValuesHt_integer_old == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in old custom fields integer names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_string_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "string");
        if (tmpTypeAndValuesHt_string_old == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in old custom fields string names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_boolean_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "boolean");
        if (tmpTypeAndValuesHt_boolean_old == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in old custom fields boolean names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_html_area_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "html");
        if (tmpTypeAndValuesHt_html_area_old == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in old custom fields html names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_string_choice_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "string_choice");
        if (tmpTypeAndValuesHt_string_choice_old == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in old custom fields string_choice names and values");
        }
        
        // The new value map is compared with the old one to decide whether a version is needed.
        Hashtable newValues = JsonApiHelper.getFormValuesMap(newJsonContent);
        if (newValues == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new names and values");
        }
        
        // A null here means a custom field's type and value don't match.
        Hashtable tmpTypeAndValuesHt_attribute = JsonApiHelper.getFormAttributesMap(newJsonContent);
        if (tmpTypeAndValuesHt_attribute == null)
        {
            return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");
        }

        Hashtable tmpTypeAndValuesHt_integer = JsonApiHelper.getFormItemsByType(newJsonContent, "integer");
        if (tmpTypeAndValuesHt_integer == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields integer names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_string = JsonApiHelper.getFormItemsByType(newJsonContent, "string");
        if (tmpTypeAndValuesHt_string == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields string names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_boolean = JsonApiHelper.getFormItemsByType(newJsonContent, "boolean");
        if (tmpTypeAndValuesHt_boolean == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields boolean names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_html_area = JsonApiHelper.getFormItemsByType(newJsonContent, "html");
        if (tmpTypeAndValuesHt_html_area == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields html names and values");
        }
        
        Hashtable tmpTypeAndValuesHt_string_choice = JsonApiHelper.getFormItemsByType(newJsonContent, "string_choice");
        if (tmpTypeAndValuesHt_string_choice == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new custom fields string_choice names and values");
        }
        
        // --- rename ----------------------------------------------------------
        
        if (!JsonApiHelper.getFormItemValue(oldJsonContent, 1).equals(JsonApiHelper.getFormItemValue(newJsonContent, 1)))
        {
            // A rename is applied on its own and before the version check, so a name change alone
            // updates the name without creating a version.
            modified = true;
            // The new name goes straight to updateTestName; the comparison above is exact and
            // case-sensitive.
            result = ServiceLocator.getUpdater().updateTestName("" + testId, JsonApiHelper.getFormItemValue(newJsonContent, 1));
            if (result < 0)
            {
                return JsonApiHelper.resultResponse(result, "Couldn't rename the test");
            }
        }
      
        // --- check values ----------------------------------------------------
      
        int version = 1;
      
        // Any difference in the value map or in one of the five custom-field maps creates a new
        // version; identical maps skip the whole block.
        if (!JsonApiHelper.sameStringMap(oldValues, newValues) || 
            !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_integer_old, tmpTypeAndValuesHt_integer) || 
            !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_string_old, tmpTypeAndValuesHt_string) || 
            !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_boolean_old, tmpTypeAndValuesHt_boolean) ||
            !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_html_area_old, tmpTypeAndValuesHt_html_area) ||
            !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_string_choice_old, tmpTypeAndValuesHt_string_choice))
        {
            // Every version needs the test's asset rule; a null or blank rule stops the update,
            // after any rename already done.
            String assetId = ServiceLocator.getReader().getTestAssetRule("" + testId);
            if ((assetId == null) || (assetId.trim().length() == 0))
            {
                return JsonApiHelper.resultResponse(result, "Couldn't get the test asset rule");
            }
            
            // When the stored version isn't a number, version stays 1 and the new content is
            // numbered 2.
            try
            {
                // Example: stored version "4" gives a new content with version "5".
                version = Integer.parseInt(ServiceLocator.getReader().getTestVersion("" + testId));
            }
            catch (NumberFormatException nfe) {}
            
            // Item 6 is parsed into milliseconds; a negative result becomes 1000.
            long plannedTime = CCalendarUtils.durationStringToMillisTime(JsonApiHelper.getFormItemValue(newJsonContent, 6));
            if (plannedTime < 0)
            {
                plannedTime = 1000;
            }
            
            // The estimated time is written only when item 6 changed as text.
            if (!JsonApiHelper.getFormItemValue(oldJsonContent, 6).equals(JsonApiHelper.getFormItemValue(newJsonContent, 6)))
            {
                result = ServiceLocator.getUpdater().setTestEstimatedTime("" + testId, plannedTime);
                if (result < 0)
                {
                    return JsonApiHelper.resultResponse(result, "Couldn't change test estimated time");
                }
            }
            
            // The feature flag and gherkin come from the new form; the gherkin is read with
            // findFormItemValue.
            boolean isFeature = JsonApiHelper.hasFormItemFlag(newJsonContent, 30);
            // This gherkin text is also parsed below to collect statement ids when the flag is
            // set.
            String gherkin = JsonApiHelper.findFormItemValue(newJsonContent, 31);
            
            // add new version
            int insertedTestContentId = ServiceLocator.getInserter().insertTestContent(
                "" + testId, 
                "" + JsonApiHelper.getFormItemIntValue(newJsonContent, 10), 
                "" + JsonApiHelper.getFormItemIntValue(oldJsonContent, 11), 
                "" + JsonApiHelper.getFormItemIntValue(newJsonContent, 13), 
                "" + JsonApiHelper.getFormItemIntValue(newJsonContent, 2), 
                JsonApiHelper.getFormItemValue(newJsonContent, 3), 
                JsonApiHelper.findFormItemContent(currentHistory, 2),
                JsonApiHelper.findFormItemContent(currentHistory, 1), 
                JsonApiHelper.getFormItemValue(newJsonContent, 7),
                assetId,
                isFeature ? "1" : "0",
                gherkin,
                "" + (version + 1));
            
            // Only a negative id is failure here, whereas creation treats zero as failure too.
            if (insertedTestContentId < 0)
            {
                return JsonApiHelper.resultResponse(result, "Couldn't add a new version on the test");
            }
            
            // Set after the insert so that the update policy sees the edit as a change.
            modified = true;
            
            // update LATEST by setting the right inserted Test content id 
            if (ServiceLocator.getInserter().moveTestTag("" + testId, "" + insertedTestContentId) <= 0)
            {
                // Moving LATEST makes the new content the one later reads return; a result of zero
                // or below stops here.
                return JsonApiHelper.resultResponse(result, "Couldn't associate LATEST");
            }
            
            // --- custom fields ----------------------------------------------------
            
            int tmpResult = ErrorHandler2.sendTypedValues(tmpTypeAndValuesHt_integer, tmpTypeAndValuesHt_string, tmpTypeAndValuesHt_boolean, tmpTypeAndValuesHt_html_area, tmpTypeAndValuesHt_string_choice, "" + insertedTestContentId, false);
            // Custom fields are written against the new content id, so the previous version keeps
            // its own values.
            if (tmpResult < 0)
            {
                return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert custom fields");
            }

            // --- related url ------------------------------------------------------------
            
            tmpResult = ServiceLocator.getInserter().insertTestUrl("" + insertedTestContentId, JsonApiHelper.getFormItemValue(newJsonContent, 8));
            // The URL is written for every new version, even when item 8 is empty.
            if (tmpResult < 0)
            {
                return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert change related url");
            }
            
            // insert changes for each modification
            tmpResult = ErrorHandler2.recordChanges(oldValues, newValues, CCalendarUtils.getTimezonedInstance(), "6", "" + testId,
                "" + sess.getAttribute("user_id"), (CLocalization)sess.getAttribute("localization"));
            // recordChanges compares the two value maps and writes change entries under entity
            // "6".
            if (tmpResult < 0)
            {
                return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert changes on the test");
            }
            
            // recordFieldChanges does the same for the custom-field attribute maps.
            tmpResult = ErrorHandler2.recordFieldChanges(tmpTypeAndValuesHt_attribute_old, tmpTypeAndValuesHt_attribute, CCalendarUtils.getTimezonedInstance(), "6", "" + testId,
                "" + sess.getAttribute("user_id"));
            if (tmpResult < 0)
            {
                return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert changes on the test");
            }
            
            // link the gherkin statements to the test
            if (isFeature)
            {
                // Statement ids are collected from the gherkin JSON, shaped as
                // {"Features":[{"Scenarios":[{"statements":[{"id":4}]}]}]}.
                Vector linksV = new Vector();
                try
                {
                    // A text without the expected arrays throws JSONException, which the catch
                    // below turns into an error response.
                    JSONArray features = new JSONObject(gherkin).getJSONArray("Features");
                    for (int i=0; i < features.length(); i++)
                    {
                        JSONArray scenarios = features.getJSONObject(i).getJSONArray("Scenarios");
                        for (int j=0; j < scenarios.length(); j++)
                        {
                            JSONArray statements = scenarios.getJSONObject(j).getJSONArray("statements");
                            for (int k=0; k<statements.length(); k++)
                            {
                                int statementId = statements.getJSONObject(k).getInt("id");
                                // contains autoboxes the int to an Integer, so repeats are dropped
                                // and first-seen order is kept: ids 4, 7, 4 give [4, 7].
                                if (!linksV.contains(statementId))
                                {
                                    linksV.add(Integer.valueOf(statementId));
                                }
                            }
                        }
                    }
                }
                catch (JSONException je)
                {
                    // The error comes after the new version and change entries are already stored.
                    CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "{STANDARD      }  ", "Error parsing the gherkin json structure: " + gherkin + "!");
                    return JsonApiHelper.errorResponse("Error parsing the gherkin json structure: " + gherkin);
                }
                
                // The collected ids are joined into one delimited string for
                // assignStatementsToTest.
                StatementHandler.assignStatementsToTest(sess, "" + testId, CConversionUtils.vectorToDelimitedString(linksV));
            }
        }
        
        // The policy check runs for every call, whether or not anything changed.
        System.out.println("-----------------------------------------------------------");
        System.out.println("CHECKING DOWNGRADE AND UPDATE POLICIES...");
        System.out.println("-----------------------------------------------------------");

        // Set when the downgrade policy runs so the update policy below does not also run.
        boolean skipCheckingUpdatePolicy = false;
        
        // The status is looked up by its localized label, so both maps must have been built with
        // the session's localization.
        String oldState = (String)oldValues.get(localization.getTerm("label.Status"));
        String newState = (String)newValues.get(localization.getTerm("label.Status"));
        
        // A downgrade is when the old status equals the name getStatusName gives for code 30 and
        // the new status does not.
        if (oldState.equals(TestStatusUtils.getStatusName((short)30, localization)) && !newState.equals(TestStatusUtils.getStatusName((short)30, localization)))
        {
            System.out.println("test has been downgraded from " + oldState + " to " + newState);
            
            System.out.println("checking downgrade policies for tests...");

            // The downgrade runs only when the server's test-impact-on-testcase downgrade policy
            // is enabled.
            if (AppSettings.applicationConfigBackup.downgradePolicyTestImpactTestcaseEnabled)
            {
                DowngradePolicies.downgradeChildTestcases(testId, 
                    AppSettings.applicationConfigBackup.downgradePolicyTestcaseIsAuthoredDisabled, 
                    AppSettings.applicationConfigBackup.downgradePolicyTestcaseIsDevelopedDisabled, 
                    "label.downgrade.change", 
                    "label.downgrade.message_no_revision", 
                    "label.message_no_impact",
                    "" + sess.getAttribute("user_id"),
                    localization,
                    "" + sess.getAttribute("timetag_id"));
                
                // Marks the edit as handled so the update policy is skipped for the same request.
                skipCheckingUpdatePolicy = true;
            }
        }
        
        System.out.println("checking update policies for tests...");
        // The update policy runs only when enabled, when no downgrade was handled, when something
        // was saved and when the status is unchanged. Example: a rename with the same status runs
        // it; a status change alone does not.
        if (AppSettings.applicationConfigBackup.updatePolicyTestImpactTestcaseEnabled && 
            !skipCheckingUpdatePolicy && 
            modified && 
            oldState.equals(newState))
        {
            DowngradePolicies.downgradeChildTestcases(testId, 
                AppSettings.applicationConfigBackup.updatePolicyTestcaseIsAuthoredDisabled, 
                AppSettings.applicationConfigBackup.updatePolicyTestcaseIsDevelopedDisabled, 
                "label.update.change", 
                "label.update.message_no_revision", 
                "label.message_no_impact",
                "" + sess.getAttribute("user_id"),
                localization,
                "" + sess.getAttribute("timetag_id"));
        }
        
        // The old and new content strings are returned empty.
        return JsonApiHelper.resultResponse(1, "", resultOldContent, resultNewContent);
    }    
    
    /**
     * Saves new values for the two content items of a test. The posted form is compared with the
     * current content form; when any value differs a new version is inserted whose items 1 and 2
     * come from the request and whose other fields are copied from the current test form. LATEST
     * then moves to it and change entries are written. Unlike updateTest, no rename, custom
     * fields, URL or policies are touched.
     */
    public static String saveTestChanges(HttpSession sess, HttpServletRequest req, String testId)
    {
        // validate input
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // user rights...
        errorMsg = JsonApiHelper.validateRight(sess, 604);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        int result = -1;
        String old_content_as_json = "";
        String updated_content_as_json = "";
        
        // The body supplies only the compared values and the two content items.
        String newJsonContent = JsonApiHelper.readRequestBody(req);
        
        // The current test form is the source of every field not taken from the request.
        String testJsonContent = getTestWithFrozenFlag(sess, "" + testId, "0");
        
        // --- check inputs ----------------------------------------------------     
        
        Hashtable oldValues = JsonApiHelper.getFormValuesMap(getTestHistoryWithFrozen(sess, "" + testId, "0"));
        // The old values come from the content form, not the test form, so only content items are
        // compared.
        if (oldValues == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in old names and values"); 
        }
        
        // A body that doesn't parse stops the save before any write.
        Hashtable newValues = JsonApiHelper.getFormValuesMap(newJsonContent);
        if (newValues == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new names and values");
        }
             
        // --- check values ----------------------------------------------------

        if (!JsonApiHelper.sameStringMap(oldValues, newValues))
        {
            // A new version needs an asset rule, exactly as in updateTest.
            String assetId = ServiceLocator.getReader().getTestAssetRule("" + testId);
            if ((assetId == null) || (assetId.trim().length() == 0))
            {
                return JsonApiHelper.resultResponse(result, "Couldn't get the test asset rule");
            }
            
            int version = 1;
            try
            {
                // A non-numeric stored version leaves version at 1, so the new content is numbered
                // 2.
                version = Integer.parseInt(ServiceLocator.getReader().getTestVersion("" + testId));
            }
            catch (NumberFormatException nfe) {}
            
            // add new version
            int insertedTestContentId = ServiceLocator.getInserter().insertTestContent(
                "" + testId, 
                "" + JsonApiHelper.getFormItemIntValue(testJsonContent, 10), 
                "" + JsonApiHelper.getFormItemIntValue(testJsonContent, 11), 
                "" + JsonApiHelper.getFormItemIntValue(testJsonContent, 13), 
                "" + JsonApiHelper.getFormItemIntValue(testJsonContent, 2), 
                JsonApiHelper.getFormItemValue(testJsonContent, 3), 
                JsonApiHelper.findFormItemContent(newJsonContent, 2),
                JsonApiHelper.findFormItemContent(newJsonContent, 1), 
                JsonApiHelper.getFormItemValue(testJsonContent, 7),
                assetId,
                JsonApiHelper.hasFormItemFlag(testJsonContent, 30) ? "1" : "0",
                JsonApiHelper.findFormItemValue(testJsonContent, 31),
                "" + (version + 1));
            
            // A negative id means the version wasn't added.
            if (insertedTestContentId < 0)
            {
                return JsonApiHelper.resultResponse(result, "Couldn't add a new version on the test");
            }
            
            // update LATEST by setting the right inserted Test content id 
            if (ServiceLocator.getInserter().moveTestTag("" + testId, "" + insertedTestContentId) <= 0)
            {
                // The LATEST move is what makes the new content current.
                return JsonApiHelper.resultResponse(result, "Couldn't associate LATEST");
            }
            
            // insert changes for each modification
            int tmpResult = ErrorHandler2.recordChanges(oldValues, newValues, CCalendarUtils.getTimezonedInstance(), "6", "" + testId,
                "" + sess.getAttribute("user_id"), (CLocalization)sess.getAttribute("localization"));
            // Change entries compare the content form's values with the new values under entity
            // "6".
            if (tmpResult < 0)
            {
                return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert changes on the test");
            }           
        }
    
        // The old and new content strings are returned empty.
        return JsonApiHelper.resultResponse(1, "", old_content_as_json, updated_content_as_json);
    }    
    
    /**
     * Sets a test's owner and records a change entry reading "old --> new". Both ids must be
     * integers and right 608 is needed. The old owner's name is read before the update so the
     * entry can show it.
     */
    public static String setTestOwner(HttpSession sess, String testId, String userId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("userId", userId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 608);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // If the stored owner id isn't a number, or is zero or below, the old name stays empty and
        // the entry begins with " --> ".
        String oldUserName = "";
        try
        {
            // The NumberFormatException from a non-numeric stored id is caught and ignored.
            int oldUserId = Integer.parseInt(ServiceLocator.getReader().getTestOwnerId(testId));
            if (oldUserId > 0)
            {
                oldUserName = ServiceLocator.getReader().getUserName("" + oldUserId);
            }
        }
        catch (NumberFormatException nfe) {}
        
        // Only a positive result writes the change entry; the result is returned either way.
        int result = ServiceLocator.getUpdater().updateTestAuthor(testId, userId);
        if (result > 0)
        {
            String newUserName = ServiceLocator.getReader().getUserName(userId);
            Calendar future = CCalendarUtils.getTimezonedInstance();
            // Action "80" is used for owner changes.
            ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(future),
                "" + sess.getAttribute("user_id"), "80", oldUserName + " --> " + newUserName);
        }
        
        // The updater's result code is returned through resultResponse.
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Sets a test's assignee exactly as setTestOwner sets the owner, but with right 620,
     * getTestAssigneeId, updateTestDeveloper and change action "79".
     */
    public static String setTestAssignee(HttpSession sess, String testId, String userId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("userId", userId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 620);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String oldUserName = "";
        try
        {
            // A non-numeric or zero assignee id leaves the old name empty.
            int oldUserId = Integer.parseInt(ServiceLocator.getReader().getTestAssigneeId(testId));
            if (oldUserId > 0)
            {
                oldUserName = ServiceLocator.getReader().getUserName("" + oldUserId);
            }
        }
        catch (NumberFormatException nfe) {}
        
        // Only a positive result records the change.
        int result = ServiceLocator.getUpdater().updateTestDeveloper(testId, userId);
        if (result > 0)
        {
            String newUserName = ServiceLocator.getReader().getUserName(userId);
            Calendar future = CCalendarUtils.getTimezonedInstance();
            // Action "79" is used for assignee changes.
            ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(future),
                "" + sess.getAttribute("user_id"), "79", oldUserName + " --> " + newUserName);
        }
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Reorders the testcases of a test: position i in the comma-separated list becomes index i +
     * 1. The map of testcase id to new index is handed to affectTestTestcasesOrders, and success
     * is reported regardless of what that call does.
     */
    public static String sortTestcases(HttpSession sess, HttpServletRequest req, String testId, String testcaseIds)
    {
        // The list is split before any validation so it can be checked as a whole below.
        Vector testcaseIdsV = CConversionUtils.delimitedStringToStringVector(testcaseIds, ",");
        
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The extra true argument is passed to validateIntegerList here only.
        errorMsg = JsonApiHelper.validateIntegerList("testcaseId", testcaseIdsV, true);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Ids become Integers so they can be used as map keys.
        Vector testcaseIdsIntegerV = CConversionUtils.vectorStringToVectorInt(testcaseIdsV);
        System.out.println("- - - - testId                   = " + testId);
        System.out.println("- - - - testcaseIdsIntegerVector = " + testcaseIdsIntegerV);
        
        // testcase id ==> new index (starting at 1)
        Hashtable sortedTestcaseIdIndexHashmap = new Hashtable();
        for (int i = 0; i < testcaseIdsIntegerV.size(); i++)
        {
            // Example: "12,5,9" gives {12:"1", 5:"2", 9:"3"}; a repeated id keeps its last
            // position.
            sortedTestcaseIdIndexHashmap.put(testcaseIdsIntegerV.get(i), "" + (i + 1));
        }
        
        System.out.println("- - - - sortedTestcaseIdIndexHashmap = " + sortedTestcaseIdIndexHashmap);
        // The order update runs as one transactional operation.
        ServiceLocator.getTransactionalOperations().affectTestTestcasesOrders(sortedTestcaseIdIndexHashmap, testId);
        // The response is always 1; the operation's outcome is not checked.
        return JsonApiHelper.resultResponse(1);
    }
    
    /**
     * Sets a test's estimated time from a number of milliseconds and always reports success; the
     * updater's result is not read.
     */
    public static String setTestEstimatedTime(HttpSession sess, String testId, String estimatedTime)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // validateLong ensures Long.parseLong below accepts the text.
        errorMsg = JsonApiHelper.validateLong("estimatedTime", estimatedTime);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The value is stored as given; no conversion like the one in createTest applies here.
        ServiceLocator.getUpdater().setTestEstimatedTime(testId, Long.parseLong(estimatedTime));
        return JsonApiHelper.successResponse();
    }
    
    /**
     * Updates a scanning job's status and stores the request body as its output; both ids must be
     * integers and success is always reported.
     */
    public static String updateScanningJob(HttpSession sess, HttpServletRequest req, String scanningJobId, String scanningJobStatus)
    {
        String errorMsg = JsonApiHelper.validateInt("scanningJobId", scanningJobId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("scanningJobStatus", scanningJobStatus);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The whole body, whatever its format, is stored as the output.
        String output = JsonApiHelper.readRequestBody(req);
        // The updater's result is not checked.
        ServiceLocator.getUpdater().updateScanningJob(scanningJobId, scanningJobStatus, output);
        return JsonApiHelper.successResponse();
    }
    
    /**
     * Sets one custom field of a test: the value goes to the test's current content row, found
     * through getTestContentId. Type, field id and value are validated, then right 604 is checked.
     */
    public static String setTestCustomFieldValue(HttpSession sess, String testId, String customFieldType, String customFieldId, String customFieldValue)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // validateCustomFieldType decides which type names upsertCustomFieldValue receives.
        errorMsg = JsonApiHelper.validateCustomFieldType("customFieldType", customFieldType);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("customFieldId", customFieldId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateNotNull("customFieldValue", customFieldValue);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 604);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The content id is read after all checks, so the value lands on the content version the
        // reader reports as current.
        String testContentId = ServiceLocator.getReader().getTestContentId(testId);
        // Integer.parseInt relies on validateInt having accepted customFieldId.
        return JsonApiHelper.resultResponse(ServiceLocator.getInserter().upsertCustomFieldValue(customFieldType, Integer.parseInt(customFieldId), testContentId, customFieldValue, false));
    }
    
    /**
     * Sets an attribute value on a test. parseTypeName turns the type name into 1 (string), 2
     * (integer) or 3 (boolean), and the matching inserter method stores the value. Right 613 is
     * checked after all inputs.
     */
    public static String setTestAttributeValue(HttpSession sess, String testId, String attributeType, String attributeId, String attributeValue)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateAttributeType("attributeType", attributeType);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("attributeId", attributeId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateNotNull("attributeValue", attributeValue);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 613);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The type number picks one of the three tables.
        short typeNumber = ErrorHandler2.parseTypeName(attributeType);
        int result = -1;
        // A number outside 1 to 3 leaves result at -1, which is returned.
        switch (typeNumber)
        {
            case 1:
                result = ServiceLocator.getInserter().addTestStringAttribute(testId, attributeId, attributeValue);
                break;
            case 2:
                result = ServiceLocator.getInserter().addTestIntegerAttribute(testId, attributeId, attributeValue);
                break;
            case 3:
                result = ServiceLocator.getInserter().addTestBooleanAttribute(testId, attributeId, attributeValue);
                break;
            default:
                break;
        }
        
        // The inserter's result code goes back through resultResponse.
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Removes an attribute value from a test, picking the table by parseTypeName exactly as
     * setTestAttributeValue does; right 613 applies.
     */
    public static String deleteTestAttributeValue(HttpSession sess, String testId, String attributeType, String attributeId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateAttributeType("attributeType", attributeType);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("attributeId", attributeId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 613);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // A type number outside 1 to 3 leaves -1 as the result.
        short typeNumber = ErrorHandler2.parseTypeName(attributeType);
        int result = -1;
        switch (typeNumber)
        {
            case 1:
                result = ServiceLocator.getDeleter().deleteTestStringAttribute(testId, attributeId);
                break;
            case 2:
                result = ServiceLocator.getDeleter().deleteTestIntegerAttribute(testId, attributeId);
                break;
            case 3:
                result = ServiceLocator.getDeleter().deleteTestBooleanAttribute(testId, attributeId);
                break;
            default:
                break;
        }
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Replaces the requirements linked to a test on one connector. The body is parsed into
     * requirement ids, the previously linked ids are read, all links for the test on this
     * connector are deleted, and the new list is inserted. When the connector's database type is
     * 1, newly linked requirements and requirements no longer covered by any test are synced. A
     * change entry with action "30" lists the new ids.
     */
    public static String setTestRequirements(HttpSession sess, HttpServletRequest req, String connectorIndex, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 621);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The connector index defaults to 0 when none is given.
        short connectorIndexShort = 0;
        // A value that passes validateInt but lies outside -32768 to 32767 makes Short.parseShort
        // below throw NumberFormatException.
        if (connectorIndex != null && connectorIndex.trim().length() > 0)
        {
            errorMsg = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
            if (errorMsg != null)
            {
                return errorMsg;
            }
            // The parsed index is used both for the links and as an index into
            // AppSettings.requirementDatabaseTypes.
            connectorIndexShort = Short.parseShort(connectorIndex);
        }
        
        // This operation is refused when the server enables specifications; setTestSpecifications
        // is refused in the opposite case.
        if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            return JsonApiHelper.resultResponse(-1, "operation not available (specifications are enabled on this server)!");
        }
        
        // parseIdList turns the body into the requirement ids the test should have after the call.
        Vector requirementIdsV = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(req));
        
        // requirements currently linked to the test
        Vector testIdsV = new Vector();
        testIdsV.add("" + testId);
        // The old links are read before anything is deleted, and their ids are taken from
        // "//object/@id".
        NodeList linkedList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsRequirements(testIdsV, "" + sess.getAttribute("timetag_id"))), "//object/@id");
        // Old ids are stored as Integers so that contains() can compare them with the new ids.
        Vector previousRequirementIdsV = new Vector();
        for (int i = 0; i < linkedList.getLength(); i++)
        {
            previousRequirementIdsV.add(Integer.valueOf(Integer.parseInt(linkedList.item(i).getNodeValue())));
        }
        
        // All links of the test on this connector are removed first, so the insert that follows
        // sets the complete list.
        ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "" + connectorIndexShort, "table_req_test", "test_id", testId);
        // The insert result is the one returned at the end.
        int result = ServiceLocator.getInserter().insertTestRequirementLink(connectorIndexShort, requirementIdsV, testId);
        
        // Connector type 1 is the only case that triggers requirement syncing.
        if (AppSettings.requirementDatabaseTypes[connectorIndexShort] == 1)
        {
            // newly covered requirements
            for (Integer integer : (Vector<Integer>) requirementIdsV)
            {
                // The raw Vector is read as Integer, so parseIdList must return Integers here.
                int requirementId = integer;
                // contains autoboxes the int, so only requirements that were not linked before are
                // synced as covered.
                if (!previousRequirementIdsV.contains(requirementId))
                {
                    RequirementUtils.syncRequirement(requirementId, true, (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
                }
            }
            
            // requirements not covered by any test anymore
            for (Integer integer : (Vector<Integer>) previousRequirementIdsV)
            {
                int requirementId = integer;
                // A requirement dropped from this test is synced as uncovered only if its test
                // count, read after relinking, is the text "0".
                if (!requirementIdsV.contains(requirementId) && ServiceLocator.getReader().getRequirementTestCount("" + requirementId).equals("0"))
                {
                    RequirementUtils.syncRequirement(requirementId, false, (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
                }
            }
        }
        
        Calendar future = CCalendarUtils.getTimezonedInstance();
        // Action "30" with a BracketedList of type 4 over the new ids forms the change text.
        ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(future),
            "" + sess.getAttribute("user_id"), "30", new BracketedList((short)4, requirementIdsV).formatItems());
        
        return JsonApiHelper.resultResponse(result);
    }
    
    public static String setTestSpecifications(HttpSession sess, HttpServletRequest req, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 615);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // This is the reverse of the check in setTestRequirements, so only one of the two methods
        // works on a given server.
        if (!AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            return JsonApiHelper.resultResponse(-1, "operation not available (specifications are not enabled on this server)!");
        }
        
        Vector specificationIdsV = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(req));
        
        // specifications currently linked to the test
        Vector testIdsV = new Vector();
        testIdsV.add("" + testId);
        // Previous ids are read from the "specification" elements, unlike requirements, which use
        // "object".
        NodeList linkedList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsSpecifications(testIdsV, "" + sess.getAttribute("timetag_id"))), "//specification/@id");
        Vector previousSpecificationIdsV = new Vector();
        for (int i = 0; i < linkedList.getLength(); i++)
        {
            previousSpecificationIdsV.add(Integer.valueOf(Integer.parseInt(linkedList.item(i).getNodeValue())));
        }
        
        // The link call receives the full new list.
        int result = ServiceLocator.getInserter().linkSpecificationsToTest(specificationIdsV, testId);
        
        // newly covered specifications
        for (Integer integer : (Vector<Integer>) specificationIdsV)
        {
            // A specification not in the old list is marked covered.
            int specificationId = integer;
            if (!previousSpecificationIdsV.contains(specificationId))
            {
                ReportStatusPriority.applyCoverageChangeForNode(specificationId, true, (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
            }
        }
        
        // specifications not covered by any test anymore
        for (Integer integer : (Vector<Integer>) previousSpecificationIdsV)
        {
            int specificationId = integer;
            // A removed specification is marked uncovered only when its test count, read after
            // relinking, is "0".
            if (!specificationIdsV.contains(specificationId) && ServiceLocator.getReader().getSpecificationTestCount("" + specificationId).equals("0"))
            {
                ReportStatusPriority.applyCoverageChangeForNode(specificationId, false, (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
            }
        }
        
        Calendar future = CCalendarUtils.getTimezonedInstance();
        // Action "20" with a BracketedList of type 5 over the new ids forms the change text.
        ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(future),
            "" + sess.getAttribute("user_id"), "20", new BracketedList((short)5, specificationIdsV).formatItems());
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Copies tests into a folder, one at a time, with a new name for each. Ids and names come from
     * parallel comma-separated lists, so name i belongs to id i. The first failed copy returns its
     * code, and copies made before it remain. Success returns the new ids in input order.
     */
    public static String copyTests(HttpSession sess, String testIds, String testNames, String destFolderId)
    {
        Vector testIdsV = CConversionUtils.delimitedStringToStringVector(testIds, ",");
        // The names list is split with an extra true flag that the ids list doesn't use.
        Vector testNamesV = CConversionUtils.delimitedStringToStringVector(testNames, ",", true);
        
        String errorMsg = JsonApiHelper.validateIdsAndNames("test", testIdsV, testNamesV);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("destParentFolderId", destFolderId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Right 602 is also needed to create and move tests.
        errorMsg = JsonApiHelper.validateRight(sess, 602);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        Vector copiedIdsV = new Vector();
        // Copies run in list order, and each new id is appended in the same order.
        for (int i = 0; i < testIdsV.size(); i++)
        {
            int sourceTestId = Integer.parseInt((String)testIdsV.get(i));
            String testName = (String)testNamesV.get(i);
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "{STANDARD      }  ", "copying TEST " + sourceTestId + " " + testName + "...");
            // Both entity code 6 and the folder's code 3 are passed, together with two true flags.
            int copiedId = CopyHelper.copyTest(sess, (short)6, sourceTestId, testName, (short)3, Integer.parseInt(destFolderId), true, true);
            // Zero or a negative id stops the loop and that code is returned.
            if (copiedId <= 0)
            {
                return JsonApiHelper.resultResponse(copiedId);
            }
            copiedIdsV.add(Integer.valueOf(copiedId));
        }
        
        return JsonApiHelper.idsResponse(copiedIdsV);
    }
    
    /**
     * Moves each listed test to a folder and records action "90" naming the folder for each one.
     * The first failure returns its code; tests already moved stay moved.
     */
    public static String moveTests(HttpSession sess, String testIds, String destParentFolderId)
    {
        Vector testIdsV = CConversionUtils.delimitedStringToStringVector(testIds, ",");
        
        String errorMsg = JsonApiHelper.validateIntegerList("testId", testIdsV);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 602);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // With an empty list the loop never runs and -1 is returned.
        int result = -1;
        for (int i = 0; i < testIdsV.size(); i++)
        {
            int movedTestId = Integer.parseInt((String)testIdsV.get(i));
            // Each test is moved on its own call.
            result = ServiceLocator.getUpdater().moveTestToFolder("" + movedTestId, destParentFolderId);
            if (result < 0)
            {
                return JsonApiHelper.resultResponse(result);
            }
            
            Calendar future = CCalendarUtils.getTimezonedInstance();
            // The change text is the destination folder's bracketed name, built with code 3.
            ServiceLocator.getInserter().insertChange("6", "" + movedTestId, CCalendarUtils.calendarToString(future),
                "" + sess.getAttribute("user_id"), "90", NodeInfo2.bracketedNameFor((short)3, destParentFolderId));
        }
        
        // The last move's result is returned.
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Freezes a test by setting its freeze status to "1" and records action "94" when the update
     * reports a positive result; right 612 applies.
     */
    public static String freezeTest(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 612);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The same updater method serves tests and testcases, selected by table and id column.
        int result = ServiceLocator.getUpdater().updateFreezeStatus("table_test", "test_id", testId, "1");
        if (result > 0)
        {
            Calendar future = CCalendarUtils.getTimezonedInstance();
            // No change entry is written when the status update reports zero or below.
            ServiceLocator.getInserter().insertChange("6", testId, CCalendarUtils.calendarToString(future), "" + sess.getAttribute("user_id"), "94", "");
        }
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Unfreezes a test by setting its status to "0" under right 627, recording action "95" on
     * success.
     */
    public static String unfreezeTest(HttpSession sess, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Unfreezing uses a different right from freezing.
        errorMsg = JsonApiHelper.validateRight(sess, 627);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Status "0" is the unfrozen value, the counterpart of freezeTest's "1".
        int result = ServiceLocator.getUpdater().updateFreezeStatus("table_test", "test_id", testId, "0");
        if (result > 0)
        {
            Calendar future = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("6", testId, CCalendarUtils.calendarToString(future), "" + sess.getAttribute("user_id"), "95", "");
        }
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Signs a test's content and, when signing succeeds, sets its freeze status to "2" and records
     * action "96" with the comment. The plugin check runs first, even before the id is validated,
     * and returns a forbidden response when the required plugin entry is absent.
     */
    public static String approveTest(HttpSession sess, String testId, String approvalKey, String approvalComment)
    {
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        // The plugin table is keyed by name; a missing entry blocks both approval and reading
        // approvals.
        if (AppSettings.pluginVersions.get("ZENRANO_REG") == null)
        {
            return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }
        
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 628);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // signContent receives entity code 6 with the approval key and comment.
        String result = ApiHandlers.signContent(sess, (short)6, testId, approvalKey, approvalComment);
        // The status update runs only if signContent succeeded, and the change entry only if that
        // update then reports a positive result.
        if (JsonApiHelper.isSuccess(result) && ServiceLocator.getUpdater().updateFreezeStatus("table_test", "test_id", testId, "2") > 0)
        {
            Calendar future = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("6", testId, CCalendarUtils.calendarToString(future), "" + sess.getAttribute("user_id"), "96", approvalComment);
        }
        
        // The signContent response is returned whatever the status update did.
        return result;
    }
    
    /**
     * Returns the signature verification of a test, under the same plugin check and right 628 as
     * approveTest.
     */
    public static String getTestApprovals(HttpSession sess, String testId)
    {
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        if (AppSettings.pluginVersions.get("ZENRANO_REG") == null)
        {
            return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }
        
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 628);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // verifySignature uses entity code 6, the same one approveTest signs with.
        return ApiHandlers.verifySignature(sess, (short)6, testId);
    }
    
    /**
     * Deletes several tests at once and records one change entry per id with action "110" when the
     * deleter reports a result of zero or more.
     */
    public static String deleteTests(HttpSession sess, String testIds)
    {
        Vector testIdsV = CConversionUtils.delimitedStringToStringVector(testIds, ",");
        
        String errorMsg = JsonApiHelper.validateIntegerList("testIds", testIdsV);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 651);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // All ids go to the deleter in one call.
        int result = ServiceLocator.getDeleter().deleteTests(testIdsV);
        // Zero counts as success here, unlike most creations, where only positive ids do.
        if (result >= 0)
        {
            Calendar future = CCalendarUtils.getTimezonedInstance();
            // The empty Vector is the infos list; the entries record only the ids and action.
            ServiceLocator.getInserter().insertChangesWithInfos("6", testIdsV, new Vector(), CCalendarUtils.calendarToString(future), "" + sess.getAttribute("user_id"), "110");
        }
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Returns a testcase's raw freeze status only if it parses as a short, like
     * getTestFreezeStatus does for tests.
     */
    public static String getTestcaseFreezeStatus(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String freezeStatus = ServiceLocator.getReader().getTestcaseFreezeStatus(testcaseId);
        // The reader's output is validated, not the input.
        errorMsg = JsonApiHelper.validateShort("freezeStatus", freezeStatus);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        return freezeStatus;
    }
    
    /**
     * Creates one testcase, or one per combination row, inside a test. The posted form gives index
     * (item 0), name (1), automated flag (2), description content (3), reference (4), enabled flag
     * (5) and procedure (50). An optional "parameters" object with "rows", "columns", a
     * "parameter" list of {name, id, type} and a "data" list of rows turns the request into
     * several testcases sharing one content, each holding its row's parameter values. The test's
     * executability is recomputed afterwards and the configured trigger is told.
     */
    public static String createTestcase(HttpSession sess, HttpServletRequest req, String testId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 630);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The body is read once and serves both the form items and the parameters JSON.
        String jsonContent = JsonApiHelper.readRequestBody(req);
        // The index stays text; it is checked or used as a starting point below.
        String testcaseIndex = JsonApiHelper.getFormItemValue(jsonContent, 0);
        String testcaseName = JsonApiHelper.getFormItemValue(jsonContent, 1);
        // Automated and enabled are flags, so only their presence matters.
        boolean automated = JsonApiHelper.hasFormItemFlag(jsonContent, 2);
        boolean enabled = JsonApiHelper.hasFormItemFlag(jsonContent, 5);
        String description = JsonApiHelper.findFormItemContent(jsonContent, 3);
        String reference = JsonApiHelper.getFormItemValue(jsonContent, 4);
        // Item 50 is the procedure item, the same id getTestcaseProcedure emits.
        String procedure = JsonApiHelper.getFormItemValue(jsonContent, 50);
        
        // --- optional parameter combinations ---------------------------------
        
        boolean hasParameters = false;
        int unusedCounter = 0;
        int rows = 0;
        int columns = 0;
        // paramIds and paramTypes grow only for descriptors that parse fully, so their positions
        // follow the accepted descriptors.
        List paramIds = new ArrayList();
        List paramTypes = new ArrayList();
        String[] paramNames = null;
        String[][] paramValues = null;
        // The whole parse is wrapped so that a body without valid parameters falls back to a
        // single plain testcase.
        try
        {
            // A body that is not a JSON object throws, is printed by the outer catch, and leaves
            // the defaults in place.
            JSONObject object = new JSONObject(jsonContent);
            if (object != null)
            {
                JSONObject parameters = null;
                try
                {
                    // A missing "parameters" key is swallowed and leaves parameters null, so no
                    // grid is built.
                    parameters = object.getJSONObject("parameters");
                }
                catch (Exception e) {}
                
                if (parameters != null)
                {
                    // The "combinations" value is not kept, but a missing or non-integer value
                    // throws before "rows" is read, so rows and columns stay 0.
                    parameters.getInt("combinations");
                    // rows and columns are the declared sizes, which the data may reduce below.
                    rows = parameters.getInt("rows");
                    columns = parameters.getInt("columns");
                    
                    JSONArray parameterArray = null;
                    try
                    {
                        parameterArray = parameters.getJSONArray("parameter");
                    }
                    catch (Exception e) {}
                    
                    // The parameter list must exist and be non-empty to use the grid path.
                    if (parameterArray != null && parameterArray.length() > 0)
                    {
                        hasParameters = true;
                        // a mismatch between the parameter count and the columns is tolerated
                        if (parameterArray.length() != columns) {}
                        // paramNames has one slot per descriptor; a descriptor that fails to parse
                        // is skipped by the inner catch.
                        paramNames = new String[parameterArray.length()];
                        for (int i = 0; i < parameterArray.length(); i++)
                        {
                            JSONObject parameter = (JSONObject) parameterArray.get(i);
                            // Each descriptor needs "name", "id" and "type"; the type is stored as
                            // a short.
                            try
                            {
                                paramNames[i] = parameter.getString("name");
                                paramIds.add(Integer.valueOf(parameter.getInt("id")));
                                paramTypes.add(Short.valueOf((short) parameter.getInt("type")));
                            }
                            catch (Exception e) {}
                        }
                    }
                    
                    // Data is read only when at least one descriptor was present.
                    if (hasParameters)
                    {
                        JSONArray dataArray = null;
                        try
                        {
                            dataArray = parameters.getJSONArray("data");
                        }
                        catch (Exception e) {}
                        
                        // An empty "data" array leaves paramValues null, which later makes this a
                        // plain testcase.
                        if (dataArray != null && dataArray.length() > 0)
                        {
                            // the grid never exceeds the data rows and the parameters sent with it
                            rows = Math.min(rows, dataArray.length());
                            // Example: declared rows 4 and columns 3, with 2 data rows and 2
                            // descriptors, give a 2 by 2 grid.
                            columns = Math.min(columns, parameterArray.length());
                            paramValues = new String[rows][columns];
                            // The loop covers every data row; a row at or beyond the grid's row
                            // count raises an index exception that the inner catch swallows, so
                            // such rows are left out.
                            for (int i = 0; i < dataArray.length(); i++)
                            {
                                JSONArray dataRow = (JSONArray) dataArray.get(i);
                                try
                                {
                                    // Cells are read as strings by position, so a short data row
                                    // stops at its first missing cell and the rest of that row
                                    // stays null.
                                    for (int j = 0; j < columns; j++)
                                    {
                                        paramValues[i][j] = dataRow.getString(j);
                                    }
                                }
                                catch (Exception e) {}
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Without a value grid the counts are reset so the plain path below is taken.
        if (paramValues == null)
        {
            rows = 0;
            columns = 0;
        }
        
        int unusedResult = -1;
        int firstIndex;
        // The grid path needs names, values and positive rows and columns.
        if (hasParameters && paramNames != null && paramValues != null && rows > 0 && columns > 0)
        {
            // findFreeIndex looks for room for rows testcases from the requested index; a negative
            // answer means none, and nothing is written.
            firstIndex = CopyHelper.findFreeIndex("" + testId, testcaseIndex, rows);
            if (firstIndex < 0)
            {
                return JsonApiHelper.errorResponse("Invalid index");
            }
        }
        else
        {
            // A plain testcase needs its exact index to be free within the test.
            if (ServiceLocator.getReader().countByTwoColumns("table_case", "testcase_index", testcaseIndex, "test_id", "" + testId) > 0)
            {
                return JsonApiHelper.errorResponse("Index already used");
            }
            // The requested index is used as is for a single testcase.
            firstIndex = Integer.parseInt(testcaseIndex);
        }
        
        // The first index is traced so the range used for combination rows can be followed.
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "(first) testcase index: " + firstIndex);
        // One timestamp serves every change entry written by this call.
        Calendar future = CCalendarUtils.getTimezonedInstance();
        
        // One content row is created first and shared by every testcase made below; "2" and "1"
        // are fixed values in its last two slots.
        int insertedTestcaseContentId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data", procedure, description, reference, "2", "1");
        if (insertedTestcaseContentId <= 0)
        {
            return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't create the testcase content");
        }
        
        int insertedTestcaseId = -1;
        // rows is 0 whenever no grid was built, so this is the single-testcase path.
        if (rows == 0)
        {
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting new testcase...");
            // Flags are stored as "1" or "0".
            insertedTestcaseId = ServiceLocator.getInserter().insertTestcase("" + firstIndex, testcaseName, automated ? "1" : "0", enabled ? "1" : "0", "" + testId);
            if (insertedTestcaseId <= 0)
            {
                return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't create the testcase");
            }
            
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "affecting the unique content to this new testcase...");
            // The shared content is attached to the new testcase.
            if (ServiceLocator.getInserter().affectTestcaseContent("" + insertedTestcaseId, "" + insertedTestcaseContentId) < 0)
            {
                return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't affect testcase content");
            }
            
            // The content is tagged "10", which the failure message identifies as the LATEST
            // timetag.
            if (ServiceLocator.getInserter().tagCase("" + insertedTestcaseContentId, "10") <= 0)
            {
                return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't assign LATEST timetag");
            }
            
            // Custom fields are validated only after the testcase exists, so a bad field leaves
            // the testcase in place and returns an error.
            if (JsonApiHelper.getFormAttributesMap(jsonContent) == null)
            {
                return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");
            }
            
            Hashtable tmpTypeAndValuesHt_integer = JsonApiHelper.getFormItemsByType(jsonContent, "integer");
            if (tmpTypeAndValuesHt_integer == null)
            {
                return JsonApiHelper.errorResponse("Wrong format in new custom fields integer names and values");
            }
            
            Hashtable tmpTypeAndValuesHt_string = JsonApiHelper.getFormItemsByType(jsonContent, "string");
            if (tmpTypeAndValuesHt_string == null)
            {
                return JsonApiHelper.errorResponse("Wrong format in new custom fields string names and values");
            }
            
            Hashtable tmpTypeAndValuesHt_boolean = JsonApiHelper.getFormItemsByType(jsonContent, "boolean");
            if (tmpTypeAndValuesHt_boolean == null)
            {
                return JsonApiHelper.errorResponse("Wrong format in new custom fields boolean names and values");
            }
            
            Hashtable tmpTypeAndValuesHt_html_area = JsonApiHelper.getFormItemsByType(jsonContent, "html");
            if (tmpTypeAndValuesHt_html_area == null)
            {
                return JsonApiHelper.errorResponse("Wrong format in new custom fields html names and values");
            }
            
            Hashtable tmpTypeAndValuesHt_string_choice = JsonApiHelper.getFormItemsByType(jsonContent, "string_choice");
            if (tmpTypeAndValuesHt_string_choice == null)
            {
                return JsonApiHelper.errorResponse("Wrong format in new custom fields string_choice names and values");
            }
            
            // The custom fields attach to the shared content id.
            int tmpResult = ErrorHandler2.sendTypedValues(tmpTypeAndValuesHt_integer, tmpTypeAndValuesHt_string, tmpTypeAndValuesHt_boolean, tmpTypeAndValuesHt_html_area, tmpTypeAndValuesHt_string_choice, "" + insertedTestcaseContentId, false);
            if (tmpResult < 0)
            {
                return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert custom fields");
            }
            
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting change entry on this new testcase...");
            // The change entry uses entity "7", action "1" and the bracketed testcase id with its
            // name.
            ServiceLocator.getInserter().insertChange("7", "" + insertedTestcaseId, CCalendarUtils.calendarToString(future),
                "" + sess.getAttribute("user_id"), "1", NodeInfo2.bracketedIdFor((short)7, insertedTestcaseId) + " " + testcaseName);
        }
        else
        {
            // one testcase per combination row, all sharing the same content
            for (int row = 0; row < rows; row++)
            {
                // Each row becomes its own testcase with consecutive indexes.
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting new testcase (" + row + ")...");
                // With more than one row the name is filled from that row's parameter values
                // through insertParamValues; a single row keeps the name as typed.
                String rowName = rows > 1 ? CTextUtils.insertParamValues(testcaseName, paramNames, paramValues, row) : testcaseName;
                // Example: first index 5 and 3 rows give indexes 5, 6 and 7.
                insertedTestcaseId = ServiceLocator.getInserter().insertTestcase("" + (firstIndex + row), rowName, automated ? "1" : "0", enabled ? "1" : "0", "" + testId);
                if (insertedTestcaseId <= 0)
                {
                    return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't create the testcase");
                }
                
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "affecting the unique content to this new testcase (" + row + ")...");
                // Every row's testcase points at the same content row.
                if (ServiceLocator.getInserter().affectTestcaseContent("" + insertedTestcaseId, "" + insertedTestcaseContentId) < 0)
                {
                    return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't affect testcase content");
                }
                
                if (ServiceLocator.getInserter().tagCase("" + insertedTestcaseContentId, "10") <= 0)
                {
                    return JsonApiHelper.resultResponse(insertedTestcaseContentId, "Couldn't assign LATEST timetag");
                }
                
                // Each column's value is stored as a parameter of this row's testcase.
                for (int column = 0; column < columns; column++)
                {
                    int paramId = (Integer) paramIds.get(column);
                    short paramType = (Short) paramTypes.get(column);
                    String paramValue = paramValues[row][column];
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "affecting param value \"" + paramValue + "\" to this new testcase (index row=" + row + ")...");
                    // Type 1 is string, 2 integer and 3 boolean, the codes generateCombinations
                    // writes; any other type stores nothing for that column.
                    switch (paramType)
                    {
                        case 1:
                            if (ServiceLocator.getInserter().addTestcaseStringParam("" + insertedTestcaseId, "" + paramId, paramValue) < 0)
                            {
                                return JsonApiHelper.errorResponse("Couldn't assign string param to new testcase");
                            }
                            break;
                        case 2:
                            if (ServiceLocator.getInserter().addTestcaseIntegerParam("" + insertedTestcaseId, "" + paramId, paramValue) < 0)
                            {
                                return JsonApiHelper.errorResponse("Couldn't assign integer param to new testcase");
                            }
                            break;
                        case 3:
                            if (ServiceLocator.getInserter().addTestcaseBooleanParam("" + insertedTestcaseId, "" + paramId, paramValue) < 0)
                            {
                                return JsonApiHelper.errorResponse("Couldn't assign boolean param to new testcase");
                            }
                            break;
                        default:
                            break;
                    }
                }
                
                // The custom fields are parsed again and sent to the shared content on every row.
                if (JsonApiHelper.getFormAttributesMap(jsonContent) == null)
                {
                    return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");
                }
                
                Hashtable tmpTypeAndValuesHt_integer = JsonApiHelper.getFormItemsByType(jsonContent, "integer");
                if (tmpTypeAndValuesHt_integer == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields integer names and values");
                }
                
                Hashtable tmpTypeAndValuesHt_string = JsonApiHelper.getFormItemsByType(jsonContent, "string");
                if (tmpTypeAndValuesHt_string == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields string names and values");
                }
                
                Hashtable tmpTypeAndValuesHt_boolean = JsonApiHelper.getFormItemsByType(jsonContent, "boolean");
                if (tmpTypeAndValuesHt_boolean == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields boolean names and values");
                }
                
                Hashtable tmpTypeAndValuesHt_html_area = JsonApiHelper.getFormItemsByType(jsonContent, "html");
                if (tmpTypeAndValuesHt_html_area == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields html names and values");
                }
                
                Hashtable tmpTypeAndValuesHt_string_choice = JsonApiHelper.getFormItemsByType(jsonContent, "string_choice");
                if (tmpTypeAndValuesHt_string_choice == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields string_choice names and values");
                }
                
                // Because the content is shared, each row sends the same values to the same
                // content id.
                int tmpResult = ErrorHandler2.sendTypedValues(tmpTypeAndValuesHt_integer, tmpTypeAndValuesHt_string, tmpTypeAndValuesHt_boolean, tmpTypeAndValuesHt_html_area, tmpTypeAndValuesHt_string_choice, "" + insertedTestcaseContentId, false);
                if (tmpResult < 0)
                {
                    return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert custom fields");
                }
                
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting change entry on this new testcase (" + row + ")...");
                // The change text uses the typed name, not the row name with parameter values.
                ServiceLocator.getInserter().insertChange("7", "" + insertedTestcaseId, CCalendarUtils.calendarToString(future),
                    "" + sess.getAttribute("user_id"), "1", NodeInfo2.bracketedIdFor((short)7, insertedTestcaseId) + " " + testcaseName);
            }
        }
        
        // Executability is recomputed once after all testcases exist.
        String testExecutability = TestStatusUtils.updateExecutability("" + testId);
        // The trigger receives the last inserted testcase only; a result other than 1 is traced
        // and the request still succeeds.
        if (AppSettings.trigger != null && AppSettings.trigger.onTestcaseCreated(insertedTestcaseId, testcaseName, description, automated, enabled, procedure).getResult() != 1)
        {
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onTestcaseCreated() returned a failure!");
        }
        
        // The response gives the last inserted id and the recomputed executability as bare values.
        return "{\"result\":\"success\",\"id\":" + insertedTestcaseId + ",\"testId\":" + testId + ",\"testExecutability\":" + testExecutability + "}";
    }
    
    /**
     * Links a test to a reusable testcase by inserting testcases that point at it, one plain link
     * or one per combination row, using the same parameter parsing as createTestcase. The reusable
     * testcase's form supplies the name (item 2) and items 8 and 3. No content or custom fields
     * are created, and each link gets a change entry with action "127".
     */
    public static String createReusableTestcaseLink(HttpSession sess, HttpServletRequest req, String testId, String reusableTestcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testId", testId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 630);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Only item 0, the index, is read from the body's form items.
        String timetagId = "" + sess.getAttribute("timetag_id");
        CLocalization localization = (CLocalization)sess.getAttribute("localization");
        String jsonContent = JsonApiHelper.readRequestBody(req);
        String testcaseIndex = JsonApiHelper.getFormItemValue(jsonContent, 0);
        
        // read the reusable testcase
        Node reusableNode = ServiceLocator.getReader().getReusableTestcaseForm(reusableTestcaseId, false, AppSettings.localization, "" + AppSettings.currentTimetagId);
        // The reusable form is read with the server's localization and current timetag, not the
        // session's.
        String reusableName = CXmlDocumentFactory.getNodeStringValueFromXPath(reusableNode, "//formItem[@id='2']/@value");
        // Item 8 fills the fourth slot of insertTestcase, where createTestcase places its enabled
        // flag.
        String reusableField8 = CXmlDocumentFactory.getNodeStringValueFromXPath(reusableNode, "//formItem[@id='8']/@value");
        // Item 3 fills the third slot, where createTestcase places its automated flag.
        String reusableField3 = CXmlDocumentFactory.getNodeStringValueFromXPath(reusableNode, "//formItem[@id='3']/@value");
        
        // --- optional parameter combinations ---------------------------------
        
        boolean hasParameters = false;
        int unusedCounter = 0;
        int rows = 0;
        int columns = 0;
        List paramIds = new ArrayList();
        List paramTypes = new ArrayList();
        String[] paramNames = null;
        String[][] paramValues = null;
        // The parameters block is parsed exactly as in createTestcase, with the same defaults when
        // it is absent or invalid.
        try
        {
            JSONObject object = new JSONObject(jsonContent);
            if (object != null)
            {
                JSONObject parameters = null;
                try
                {
                    parameters = object.getJSONObject("parameters");
                }
                catch (Exception e) {}
                
                if (parameters != null)
                {
                    parameters.getInt("combinations");
                    rows = parameters.getInt("rows");
                    columns = parameters.getInt("columns");
                    
                    JSONArray parameterArray = null;
                    try
                    {
                        parameterArray = parameters.getJSONArray("parameter");
                    }
                    catch (Exception e) {}
                    
                    if (parameterArray != null && parameterArray.length() > 0)
                    {
                        hasParameters = true;
                        // a mismatch between the parameter count and the columns is tolerated
                        if (parameterArray.length() != columns) {}
                        paramNames = new String[parameterArray.length()];
                        for (int i = 0; i < parameterArray.length(); i++)
                        {
                            JSONObject parameter = (JSONObject) parameterArray.get(i);
                            try
                            {
                                paramNames[i] = parameter.getString("name");
                                paramIds.add(Integer.valueOf(parameter.getInt("id")));
                                paramTypes.add(Short.valueOf((short) parameter.getInt("type")));
                            }
                            catch (Exception e) {}
                        }
                    }
                    
                    if (hasParameters)
                    {
                        JSONArray dataArray = null;
                        try
                        {
                            dataArray = parameters.getJSONArray("data");
                        }
                        catch (Exception e) {}
                        
                        if (dataArray != null && dataArray.length() > 0)
                        {
                            // the grid never exceeds the data rows and the parameters sent with it
                            rows = Math.min(rows, dataArray.length());
                            columns = Math.min(columns, parameterArray.length());
                            paramValues = new String[rows][columns];
                            for (int i = 0; i < dataArray.length(); i++)
                            {
                                JSONArray dataRow = (JSONArray) dataArray.get(i);
                                try
                                {
                                    for (int j = 0; j < columns; j++)
                                    {
                                        paramValues[i][j] = dataRow.getString(j);
                                    }
                                }
                                catch (Exception e) {}
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Without a value grid a single link is made.
        if (paramValues == null)
        {
            rows = 0;
            columns = 0;
        }
        
        int unusedResult = -1;
        int firstIndex;
        // The grid path needs free room for all rows from the requested index.
        if (hasParameters && paramNames != null && paramValues != null && rows > 0 && columns > 0)
        {
            firstIndex = CopyHelper.findFreeIndex("" + testId, testcaseIndex, rows);
            if (firstIndex < 0)
            {
                return JsonApiHelper.errorResponse("Invalid index");
            }
        }
        else
        {
            if (ServiceLocator.getReader().countByTwoColumns("table_case", "testcase_index", testcaseIndex, "test_id", "" + testId) > 0)
            {
                return JsonApiHelper.errorResponse("Index already used");
            }
            firstIndex = Integer.parseInt(testcaseIndex);
        }
        
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "(first) testcase index: " + firstIndex);
        Calendar future = CCalendarUtils.getTimezonedInstance();
        
        int insertedTestcaseId = -1;
        // rows is 0 whenever no grid was built.
        if (rows == 0)
        {
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "inserting new link to reusable testcase...");
            // The sixth argument, the reusable id, is what makes the new testcase a link.
            insertedTestcaseId = ServiceLocator.getInserter().insertTestcase("" + firstIndex, reusableName, reusableField3, reusableField8, "" + testId, "" + reusableTestcaseId);
            if (insertedTestcaseId <= 0)
            {
                return JsonApiHelper.resultResponse(insertedTestcaseId, "Couldn't create the testcase");
            }
            
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting change entry on this new testcase...");
            // The change text is the reusable testcase's bracketed name, code 38, followed by its
            // name.
            ServiceLocator.getInserter().insertChange("7", "" + insertedTestcaseId, CCalendarUtils.calendarToString(future),
                "" + sess.getAttribute("user_id"), "127", NodeInfo2.bracketedNameFor((short)38, reusableTestcaseId) + " " + reusableName);
        }
        else
        {
            // one link per combination row
            for (int row = 0; row < rows; row++)
            {
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "inserting new link to reusable testcase (" + row + ")...");
                // Row names get the row's parameter values only when there is more than one row.
                String rowName = rows > 1 ? CTextUtils.insertParamValues(reusableName, paramNames, paramValues, row) : reusableName;
                // Indexes run consecutively from the first free index.
                insertedTestcaseId = ServiceLocator.getInserter().insertTestcase("" + (firstIndex + row), rowName, reusableField3, reusableField8, "" + testId, "" + reusableTestcaseId);
                if (insertedTestcaseId <= 0)
                {
                    return JsonApiHelper.resultResponse(insertedTestcaseId, "Couldn't create the testcase");
                }
                
                int unusedStatus = -1;
                // Row values are stored by column exactly as in createTestcase.
                for (int column = 0; column < columns; column++)
                {
                    int paramId = (Integer) paramIds.get(column);
                    short paramType = (Short) paramTypes.get(column);
                    String paramValue = paramValues[row][column];
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "affecting param value \"" + paramValue + "\" to this new testcase (index row=" + row + ")...");
                    switch (paramType)
                    {
                        case 1:
                            if (ServiceLocator.getInserter().addTestcaseStringParam("" + insertedTestcaseId, "" + paramId, paramValue) < 0)
                            {
                                return JsonApiHelper.errorResponse("Couldn't assign string param to new testcase");
                            }
                            break;
                        case 2:
                            if (ServiceLocator.getInserter().addTestcaseIntegerParam("" + insertedTestcaseId, "" + paramId, paramValue) < 0)
                            {
                                return JsonApiHelper.errorResponse("Couldn't assign integer param to new testcase");
                            }
                            break;
                        case 3:
                            if (ServiceLocator.getInserter().addTestcaseBooleanParam("" + insertedTestcaseId, "" + paramId, paramValue) < 0)
                            {
                                return JsonApiHelper.errorResponse("Couldn't assign boolean param to new testcase");
                            }
                            break;
                        default:
                            break;
                    }
                }
                
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting change entry on this new testcase " + row + "...");
                ServiceLocator.getInserter().insertChange("7", "" + insertedTestcaseId, CCalendarUtils.calendarToString(future),
                    "" + sess.getAttribute("user_id"), "127", NodeInfo2.bracketedNameFor((short)38, reusableTestcaseId) + " " + reusableName);
            }
        }
        
        // Executability is recomputed after the links are inserted.
        String testExecutability = TestStatusUtils.updateExecutability("" + testId);
        if (AppSettings.trigger != null) {}
        
        // The response carries the last inserted id.
        return "{\"result\":\"success\",\"id\":" + insertedTestcaseId + ",\"testId\":" + testId + ",\"testExecutability\":" + testExecutability + "}";
    }
    
    /**
     * Updates a testcase from a posted form: item 0 id, 1 index, 2 name, 3 automated, 8 enabled, 6
     * description content, 7 reference. Index, name and flags are updated in one call when any of
     * them changed. For a standard testcase (reusable id "0"), a change in description, reference
     * or custom fields also adds a new content version with LATEST moved onto it. For a linked
     * testcase only an index change can trigger the update.
     */
    public static String updateTestcase(HttpSession sess, HttpServletRequest req)
    {
        String errorMsg = JsonApiHelper.validateRight(sess, 631);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        int result = -1;
        // The body is parsed into a value map before the id is even checked.
        String newJsonContent = JsonApiHelper.readRequestBody(req);
        // The new map feeds recordChanges later.
        Hashtable newValues = JsonApiHelper.getFormValuesMap(newJsonContent);
        if (newValues == null)
        {
            return JsonApiHelper.errorResponse("Wrong format in new names and values");
        }
        
        // The id and index are read as ints, where a negative value means absent.
        int testcaseId = JsonApiHelper.getFormItemIntValue(newJsonContent, 0);
        int newIndex = JsonApiHelper.getFormItemIntValue(newJsonContent, 1);
        String newName = JsonApiHelper.getFormItemValue(newJsonContent, 2);
        boolean newAutomated = JsonApiHelper.hasFormItemFlag(newJsonContent, 3);
        boolean newEnabled = JsonApiHelper.hasFormItemFlag(newJsonContent, 8);
        String newDescription = JsonApiHelper.findFormItemContent(newJsonContent, 6);
        String newReference = JsonApiHelper.getFormItemValue(newJsonContent, 7);
        // The id check comes after the value-map check, so a malformed body reports the format
        // error first.
        if (testcaseId < 0)
        {
            return JsonApiHelper.errorResponse("Couldn't retrieve testcase id");
        }
        
        // The owning test is needed for the index-clash check and for recomputing executability.
        String testId = ServiceLocator.getReader().getTestIdOfTestcase("" + testcaseId);
        // A null or empty test id skips everything and reaches the final error.
        if (testId != null && testId.length() != 0)
        {
            // "0" means a standard testcase with its own content; any other value is the reusable
            // testcase it links to.
            String reusableTestcaseId = ServiceLocator.getReader().getReusableTestcaseIdOfTestcase("" + testcaseId);
            int oldIndex = -1;
            String unusedText = "";
            int unusedFirst = 0;
            int unusedSecond = 0;
            String oldDescription = null;
            String oldReference = null;
            Hashtable oldValues = null;
            Hashtable tmpTypeAndValuesHt_attribute_old = null;
            Hashtable tmpTypeAndValuesHt_integer_old = null;
            Hashtable tmpTypeAndValuesHt_string_old = null;
            Hashtable tmpTypeAndValuesHt_boolean_old = null;
            Hashtable tmpTypeAndValuesHt_html_area_old = null;
            Hashtable tmpTypeAndValuesHt_string_choice_old = null;
            Hashtable tmpTypeAndValuesHt_attribute = null;
            Hashtable tmpTypeAndValuesHt_integer = null;
            Hashtable tmpTypeAndValuesHt_string = null;
            Hashtable tmpTypeAndValuesHt_boolean = null;
            Hashtable tmpTypeAndValuesHt_html_area = null;
            Hashtable tmpTypeAndValuesHt_string_choice = null;
            String oldName;
            boolean oldAutomated;
            boolean oldEnabled;
            
            // Only standard testcases load their old form and custom fields.
            if (reusableTestcaseId.equals("0"))
            {
                // standard testcase: compare with its current values
                String oldJsonContent = getTestcaseWithFrozenFlag(sess, "" + testcaseId, "0");
                // The old form is fetched with frozen "0" and its items are read at the same ids
                // as the new ones.
                oldIndex = JsonApiHelper.getFormItemIntValue(oldJsonContent, 1);
                oldName = JsonApiHelper.getFormItemValue(oldJsonContent, 2);
                oldAutomated = JsonApiHelper.hasFormItemFlag(oldJsonContent, 3);
                oldEnabled = JsonApiHelper.hasFormItemFlag(oldJsonContent, 8);
                oldDescription = JsonApiHelper.findFormItemContent(oldJsonContent, 6);
                oldReference = JsonApiHelper.getFormItemValue(oldJsonContent, 7);
                
                // Each old and new map must parse before anything is written.
                oldValues = JsonApiHelper.getFormValuesMap(oldJsonContent);
                if (oldValues == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in old names and values");
                }
                
                tmpTypeAndValuesHt_attribute_old = JsonApiHelper.getFormAttributesMap(oldJsonContent);
                if (tmpTypeAndValuesHt_attribute_old == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in old custom fields names and values");
                }
                
                tmpTypeAndValuesHt_integer_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "integer");
                if (tmpTypeAndValuesHt_integer_old == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in old custom fields integer names and values");
                }
                
                tmpTypeAndValuesHt_string_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "string");
                if (tmpTypeAndValuesHt_string_old == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in old custom fields string names and values");
                }
                
                tmpTypeAndValuesHt_boolean_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "boolean");
                if (tmpTypeAndValuesHt_boolean_old == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in old custom fields boolean names and values");
                }
                
                tmpTypeAndValuesHt_html_area_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "html");
                if (tmpTypeAndValuesHt_html_area_old == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in old custom fields html names and values");
                }
                
                tmpTypeAndValuesHt_string_choice_old = JsonApiHelper.getFormItemsByType(oldJsonContent, "string_choice");
                if (tmpTypeAndValuesHt_string_choice_old == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in old custom fields string_choice names and values");
                }
                
                // The attribute maps feed recordFieldChanges when a version is added.
                tmpTypeAndValuesHt_attribute = JsonApiHelper.getFormAttributesMap(newJsonContent);
                if (tmpTypeAndValuesHt_attribute == null)
                {
                    return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");
                }
                
                tmpTypeAndValuesHt_integer = JsonApiHelper.getFormItemsByType(newJsonContent, "integer");
                if (tmpTypeAndValuesHt_integer == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields integer names and values");
                }
                
                tmpTypeAndValuesHt_string = JsonApiHelper.getFormItemsByType(newJsonContent, "string");
                if (tmpTypeAndValuesHt_string == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields string names and values");
                }
                
                tmpTypeAndValuesHt_boolean = JsonApiHelper.getFormItemsByType(newJsonContent, "boolean");
                if (tmpTypeAndValuesHt_boolean == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields boolean names and values");
                }
                
                tmpTypeAndValuesHt_html_area = JsonApiHelper.getFormItemsByType(newJsonContent, "html");
                if (tmpTypeAndValuesHt_html_area == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields html names and values");
                }
                
                tmpTypeAndValuesHt_string_choice = JsonApiHelper.getFormItemsByType(newJsonContent, "string_choice");
                if (tmpTypeAndValuesHt_string_choice == null)
                {
                    return JsonApiHelper.errorResponse("Wrong format in new custom fields string_choice names and values");
                }
            }
            else
            {
                // For a linked testcase no form is loaded and the name and flags count as
                // unchanged.
                try
                {
                    // oldIndex is parsed from getReusableTestcaseIdOfTestcase's result and stays
                    // -1 when that result doesn't parse.
                    oldIndex = Integer.parseInt(ServiceLocator.getReader().getReusableTestcaseIdOfTestcase("" + testcaseId));
                }
                catch (NumberFormatException nfe) {}
                // Copying the new values makes the later comparison depend on the index only.
                oldName = newName;
                oldAutomated = newAutomated;
                oldEnabled = newEnabled;
            }
            
            // An index change must not collide with another testcase of the same test; the
            // testcase's own row is excluded from the count.
            if (oldIndex != newIndex && ServiceLocator.getReader().countByTwoColumnsExcludingId("table_case", "testcase_index", "" + newIndex, "test_id", testId, "case_id", "" + testcaseId) > 0)
            {
                return JsonApiHelper.resultResponse(result, AppSettings.localization.getTerm("error.resolution.Set_index_not_already_in_use"));
            }
            
            String testExecutability = null;
            // Index, name and both flags are written together when any of them differs.
            if (oldIndex != newIndex || !oldName.equals(newName) || oldAutomated != newAutomated || oldEnabled != newEnabled)
            {
                // The updater's result is kept for later error responses.
                result = ServiceLocator.getUpdater().updateTestcaseName("" + testcaseId, "" + newIndex, newName, newAutomated ? "1" : "0", newEnabled ? "1" : "0");
                // Executability depends on the flags, so it is recomputed only when one of them
                // changed.
                if (oldAutomated != newAutomated || oldEnabled != newEnabled)
                {
                    testExecutability = TestStatusUtils.updateExecutability("" + testId);
                }
            }
            
            // Linked testcases never get a new content version here.
            if (reusableTestcaseId.equals("0"))
            {
                int version = 1;
                int unusedStatus = -1;
                // Any difference in description, reference or one of the five custom-field maps
                // adds a version.
                if (!oldDescription.equals(newDescription) || !oldReference.equals(newReference)
                    || !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_integer_old, tmpTypeAndValuesHt_integer)
                    || !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_string_old, tmpTypeAndValuesHt_string)
                    || !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_boolean_old, tmpTypeAndValuesHt_boolean)
                    || !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_html_area_old, tmpTypeAndValuesHt_html_area)
                    || !JsonApiHelper.sameIntStringMap(tmpTypeAndValuesHt_string_choice_old, tmpTypeAndValuesHt_string_choice))
                {
                    // The procedure and content status are carried over from the current version.
                    String procedure = ServiceLocator.getReader().getTestcaseProcedure("" + testcaseId, "" + sess.getAttribute("timetag_id"));
                    String contentStatus = ServiceLocator.getReader().getTestcaseContentStatus("" + testcaseId, "" + sess.getAttribute("timetag_id"));
                    try
                    {
                        // A non-numeric stored version leaves 1, so the new content is version 2.
                        version = Integer.parseInt(ServiceLocator.getReader().getTestcaseVersion("" + testcaseId));
                    }
                    catch (NumberFormatException nfe) {}
                    
                    // The new content takes the new description and reference with the current
                    // procedure and status.
                    int insertedTestcaseContentId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data", procedure, newDescription, newReference, contentStatus, "" + (version + 1));
                    if (insertedTestcaseContentId < 0)
                    {
                        return JsonApiHelper.resultResponse(result, "Couldn't add a new version on the testcase");
                    }
                    
                    // The testcase is pointed at the new content; a negative answer stops the
                    // update.
                    int seq = ServiceLocator.getInserter().reaffectTestcaseContent("" + testcaseId, "" + insertedTestcaseContentId);
                    if (seq < 0)
                    {
                        return JsonApiHelper.resultResponse(seq, "Couldn't affect testcase content");
                    }
                    
                    // The LATEST tag moves to the new content, which makes it current.
                    if (ServiceLocator.getInserter().moveCaseTag("" + testcaseId, "" + insertedTestcaseContentId) <= 0)
                    {
                        return JsonApiHelper.resultResponse(seq, "Couldn't associate LATEST");
                    }
                    
                    // Custom fields are stored against the new content id.
                    int tmpResult = ErrorHandler2.sendTypedValues(tmpTypeAndValuesHt_integer, tmpTypeAndValuesHt_string, tmpTypeAndValuesHt_boolean, tmpTypeAndValuesHt_html_area, tmpTypeAndValuesHt_string_choice, "" + insertedTestcaseContentId, false);
                    if (tmpResult < 0)
                    {
                        return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert custom fields");
                    }
                    
                    // Change entries for values use entity "7" with the testcase id.
                    tmpResult = ErrorHandler2.recordChanges(oldValues, newValues, CCalendarUtils.getTimezonedInstance(), "7", "" + testcaseId,
                        "" + sess.getAttribute("user_id"), (CLocalization)sess.getAttribute("localization"));
                    if (tmpResult < 0)
                    {
                        return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert changes on the testcase");
                    }
                    
                    // Field changes use the custom-field attribute maps.
                    tmpResult = ErrorHandler2.recordFieldChanges(tmpTypeAndValuesHt_attribute_old, tmpTypeAndValuesHt_attribute, CCalendarUtils.getTimezonedInstance(), "7", "" + testcaseId,
                        "" + sess.getAttribute("user_id"));
                    if (tmpResult < 0)
                    {
                        return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert changes on the testcase");
                    }
                }
            }
            
            // Executability appears in the response only when it was recomputed.
            if (testExecutability != null)
            {
                return "{\"result\":\"success\",\"testId\":" + testId + ",\"testExecutability\":" + testExecutability + "}";
            }
            
            return JsonApiHelper.successResponse();
        }
        
        // Reached only when the testcase has no owning test id.
        return JsonApiHelper.errorResponse("Couldn't retrieve test id from testcase id");
    }
    
    /**
     * Saves a new procedure for a testcase. When item 50 differs from the stored procedure, a new
     * content version is inserted carrying the current description, reference and status, LATEST
     * moves to it, and one change entry for field "50" records old and new text.
     */
    public static String updateTestcaseProcedure(HttpSession sess, HttpServletRequest req, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 633);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        int result = -1;
        String old_content_as_json = "";
        String updated_content_as_json = "";
        
        // The procedure is item 50 of the body's form; a null means the item is absent.
        String newProcedure = JsonApiHelper.getFormItemValue(JsonApiHelper.readRequestBody(req), 50);
        if (newProcedure == null)
        {
            return JsonApiHelper.errorResponse("Couldn't retrieve procedure");
        }
        
        // The owning test id is required even though only the testcase is changed.
        String testId = ServiceLocator.getReader().getTestIdOfTestcase("" + testcaseId);
        if (testId != null && testId.length() != 0)
        {
            // The stored procedure is read for the session's timetag.
            String oldProcedure = ServiceLocator.getReader().getTestcaseProcedure("" + testcaseId, "" + sess.getAttribute("timetag_id"));
            // The current form provides the description and reference carried into the new
            // version.
            String testcaseJsonContent = getTestcaseWithFrozenFlag(sess, "" + testcaseId, "0");
            String description = JsonApiHelper.findFormItemContent(testcaseJsonContent, 6);
            String reference = JsonApiHelper.getFormItemValue(testcaseJsonContent, 7);
            int version = 1;
            int unusedStatus = -1;
            // The comparison is exact; any whitespace difference creates a new version.
            if (!oldProcedure.equals(newProcedure))
            {
                String contentStatus = ServiceLocator.getReader().getTestcaseContentStatus("" + testcaseId, "" + sess.getAttribute("timetag_id"));
                try
                {
                    version = Integer.parseInt(ServiceLocator.getReader().getTestcaseVersion("" + testcaseId));
                }
                catch (NumberFormatException nfe) {}
                
                // Only the procedure changes between the old and the new content.
                int insertedTestcaseContentId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data", newProcedure, description, reference, contentStatus, "" + (version + 1));
                if (insertedTestcaseContentId < 0)
                {
                    return JsonApiHelper.resultResponse(result, "Couldn't add a new version on the testcase");
                }
                
                int seq = ServiceLocator.getInserter().reaffectTestcaseContent("" + testcaseId, "" + insertedTestcaseContentId);
                if (seq < 0)
                {
                    return JsonApiHelper.resultResponse(seq, "Couldn't affect testcase content");
                }
                
                if (ServiceLocator.getInserter().moveCaseTag("" + testcaseId, "" + insertedTestcaseContentId) <= 0)
                {
                    return JsonApiHelper.resultResponse(seq, "Couldn't associate LATEST");
                }
                
                // recordChange logs field "50" with the old and new procedure under entity "7".
                int tmpResult = ErrorHandler2.recordChange("50", oldProcedure, newProcedure, CCalendarUtils.getTimezonedInstance(), "7", "" + testcaseId,
                    "" + sess.getAttribute("user_id"), (CLocalization)sess.getAttribute("localization"));
                if (tmpResult < 0)
                {
                    return JsonApiHelper.resultResponse(tmpResult, "Couldn't insert changes on the testcase");
                }
            }
            
            // The old and new content strings are returned empty.
            return JsonApiHelper.resultResponse(1, "", old_content_as_json, updated_content_as_json);
        }
        
        return JsonApiHelper.errorResponse("Couldn't retrieve test id from testcase id");
    }
    
    /**
     * Returns the testcase tree of a test in the session's localization; the id is not validated.
     */
    public static String getTestcaseTree(HttpSession sess, String testId)
    {
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getTestcaseTree(testId, (CLocalization)sess.getAttribute("localization")));
    }
    
    /**
     * Returns a testcase's form through xmlToJson; updateTestcase and updateTestcaseProcedure call
     * it with frozen "0" to get current values.
     */
    public static String getTestcaseWithFrozenFlag(HttpSession sess, String testcaseId, String frozen)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateBoolean("frozen", frozen);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Only "true" in any case becomes a true frozen flag.
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getTestcaseForm(testcaseId, Boolean.parseBoolean(frozen), (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id")));
    }
    
    /**
     * Returns the form of a testcase, or of the reusable testcase it links to when it is a link.
     */
    public static String getTestcaseOrReusableWithFrozenFlag(HttpSession sess, String testcaseId, String frozen)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateBoolean("frozen", frozen);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The reusable id "0" marks a standard testcase.
        String reusableTestcaseId = ServiceLocator.getReader().getReusableTestcaseIdOfTestcase(testcaseId);
        Object unused = null;
        Node node;
        // Both branches use the same frozen flag, localization and session timetag.
        if (reusableTestcaseId.equals("0"))
        {
            node = ServiceLocator.getReader().getTestcaseForm(testcaseId, Boolean.parseBoolean(frozen), (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
        }
        else
        {
            node = ServiceLocator.getReader().getReusableTestcaseForm(reusableTestcaseId, Boolean.parseBoolean(frozen), (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
        }
        
        // The chosen node goes through xmlToJson.
        return CConversionUtils.xmlToJson(node);
    }
    
    /**
     * Returns the reader's testcase summary as it comes, without xmlToJson.
     */
    public static String getTestcaseSummary(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        return ServiceLocator.getReader().getTestcaseSummary(testcaseId, (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
    }
    
    /**
     * Returns the reader's reusable testcase summary as it comes.
     */
    public static String getReusableTestcaseSummary(HttpSession sess, String reusableTestcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        return ServiceLocator.getReader().getReusableTestcaseSummary(reusableTestcaseId, (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
    }
    
    /**
     * Returns one revision of a testcase; a missing revision becomes "item not found!".
     */
    public static String getTestcaseRevision(HttpSession sess, String testcaseId, String revisionNumber)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("revision", revisionNumber);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The reader returns null when the revision doesn't exist.
        Node node = ServiceLocator.getReader().getTestcaseRevision(testcaseId, revisionNumber, (CLocalization)sess.getAttribute("localization"));
        if (node == null)
        {
            return JsonApiHelper.errorResponse("item not found!");
        }
        
        return CConversionUtils.xmlToJson(node);
    }
    
    /**
     * Returns a one-item form holding the testcase's procedure as item 50. The item is editable
     * only when the caller has right 633 and frozen is neither "1" nor "true".
     */
    public static String getTestcaseProcedure(HttpSession sess, String testcaseId, String frozen)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateBoolean("frozen", frozen);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The procedure is read for the session's timetag.
        String procedure = ServiceLocator.getReader().getTestcaseProcedure(testcaseId, "" + sess.getAttribute("timetag_id"));
        // read-only when the user can't edit procedures or when the testcase is frozen
        String readOnly = "\"readOnly\":"
            + (JsonApiHelper.validateRight(sess, 633) == null && !frozen.equals("1") && !frozen.equals("true") ? "\"false\"" : "\"true\"");
        // Only the value is escaped with escapeJsonValue; the label comes straight from the
        // localization.
        return "{\"form\":{\"formItem\":[{\"id\":50," + readOnly + ",\"type\":\"procedure\",\"name\":\""
            + ((CLocalization)sess.getAttribute("localization")).getTerm("label.Procedure") + "\",\"value\":\""
            + CTextUtils.escapeJsonValue(procedure) + "\"}]}}";
    }
    
    /**
     * Returns a stored revision of the procedure as a one-item form that is always read-only.
     */
    public static String getTestcaseProcedureRevision(HttpSession sess, String testcaseId, String revisionNumber)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("revision", revisionNumber);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The revision is selected by number only; no timetag is passed.
        String procedure = ServiceLocator.getReader().getTestcaseProcedureRevision(testcaseId, revisionNumber);
        // The form matches getTestcaseProcedure's shape apart from the fixed readOnly value.
        return new StringBuilder().append("{\"form\":{\"formItem\":[{\"id\":50,").append("\"readOnly\":\"true\"")
            .append(",\"type\":\"procedure\",\"name\":\"")
            .append(((CLocalization)sess.getAttribute("localization")).getTerm("label.Procedure"))
            .append("\",\"value\":\"").append(CTextUtils.escapeJsonValue(procedure)).append("\"}]}}").toString();
    }
    
    /**
     * Returns the reusable testcase id linked to a testcase, with "0" meaning none; a non-numeric
     * answer becomes -1.
     */
    public static String getReusableTestcaseIdOfTestcase(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The reader's answer is text and is parsed before the response is built.
        String reusableTestcaseId = ServiceLocator.getReader().getReusableTestcaseIdOfTestcase(testcaseId);
        int id = -1;
        // A NumberFormatException leaves id at -1.
        try
        {
            id = Integer.parseInt(reusableTestcaseId);
        }
        catch (NumberFormatException nfe) {}
        
        // idResponse carries the parsed id.
        return JsonApiHelper.idResponse(id);
    }
    
    /**
     * Returns the reusable testcase tree for a test in the session's localization, without
     * validating the id.
     */
    public static String getReusableTestcaseTree(HttpSession sess, String testId)
    {
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getReusableTestcaseTree(testId, (CLocalization)sess.getAttribute("localization")));
    }
    
    /**
     * Returns the summary of the reusable testcase a testcase links to, as the reader gives it.
     */
    public static String getLinkedReusableTestcaseSummary(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // A standard testcase yields "0" here, which is then passed on to the summary reader.
        String reusableTestcaseId = ServiceLocator.getReader().getReusableTestcaseIdOfTestcase(testcaseId);
        return ServiceLocator.getReader().getReusableTestcaseSummary(reusableTestcaseId, (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id"));
    }
    
    /**
     * Returns a testcase merged with its reusable testcase through xmlToJson.
     */
    public static String getTestcaseWithReusable(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The reusable id is looked up first and passed along with the testcase id.
        String reusableTestcaseId = ServiceLocator.getReader().getReusableTestcaseIdOfTestcase(testcaseId);
        // The true argument is fixed for every call.
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getTestcaseWithReusable(testcaseId, reusableTestcaseId, true, (CLocalization)sess.getAttribute("localization"), "" + sess.getAttribute("timetag_id")));
    }
    
    /**
     * Returns a revision of the reusable testcase a testcase links to; a null from the reader
     * becomes "error fetching data".
     */
    public static String getLinkedReusableTestcaseRevision(HttpSession sess, String testcaseId, String revisionNumber)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("revision", revisionNumber);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The revision is looked up on the reusable testcase, not on the testcase itself.
        String reusableTestcaseId = ServiceLocator.getReader().getReusableTestcaseIdOfTestcase(testcaseId);
        Node node = ServiceLocator.getReader().getReusableTestcaseRevision(reusableTestcaseId, revisionNumber, (CLocalization)sess.getAttribute("localization"));
        if (node == null)
        {
            return JsonApiHelper.errorResponse("error fetching data");
        }
        
        return CConversionUtils.xmlToJson(node);
    }
    
    /**
     * Returns the linked reusable testcase's procedure as a read-only one-item form.
     */
    public static String getLinkedReusableTestcaseProcedure(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String reusableTestcaseId = ServiceLocator.getReader().getReusableTestcaseIdOfTestcase(testcaseId);
        // Read for the session's timetag.
        String procedure = ServiceLocator.getReader().getReusableTestcaseProcedure(reusableTestcaseId, "" + sess.getAttribute("timetag_id"));
        return "{\"form\":{\"formItem\":[{\"id\":50,\"readOnly\":\"true\",\"type\":\"procedure\",\"name\":\""
            + ((CLocalization)sess.getAttribute("localization")).getTerm("label.Procedure") + "\",\"value\":\""
            + CTextUtils.escapeJsonValue(procedure) + "\"}]}}";
    }
    
    /**
     * Returns a linked reusable testcase's procedure as a read-only one-item form after checking
     * both inputs.
     */
    public static String getLinkedReusableTestcaseProcedureRevision(HttpSession sess, String testcaseId, String revisionNumber)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("revision", revisionNumber);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String reusableTestcaseId = ServiceLocator.getReader().getReusableTestcaseIdOfTestcase(testcaseId);
        // The procedure is fetched by the session's timetag through
        // getReusableTestcaseProcedureByTimetag.
        String procedure = ServiceLocator.getReader().getReusableTestcaseProcedureByTimetag(reusableTestcaseId, "" + sess.getAttribute("timetag_id"));
        return "{\"form\":{\"formItem\":[{\"id\":50,\"readOnly\":\"true\",\"type\":\"procedure\",\"name\":\""
            + ((CLocalization)sess.getAttribute("localization")).getTerm("label.Procedure") + "\",\"value\":\""
            + CTextUtils.escapeJsonValue(procedure) + "\"}]}}";
    }
    
    /**
     * Returns the linked reusable testcase's attributes through xmlToJson.
     */
    public static String getLinkedReusableTestcaseAttributes(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        String reusableTestcaseId = ServiceLocator.getReader().getReusableTestcaseIdOfTestcase(testcaseId);
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getReusableTestcaseAttributes(reusableTestcaseId));
    }
    
    /**
     * Returns the parents of a testcase through xmlToJson.
     */
    public static String getTestcaseParents(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getTestcaseParents(testcaseId));
    }
    
    /**
     * Returns the raw row of a testcase from "table_case" with prefix "case".
     */
    public static String getTestcaseRecord(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRecordXml("table_case", "case", testcaseId));
    }
    
    /**
     * Returns a testcase's parameters through xmlToJson.
     */
    public static String getTestcaseParameters(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getTestcaseParameters(testcaseId));
    }
    
    /**
     * Returns a testcase's custom fields in the session's localization.
     */
    public static String getTestcaseCustomFields(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Entity code "7" selects testcases, as "6" selects tests in getTestCustomFields.
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getCustomFields("7", testcaseId, (CLocalization)sess.getAttribute("localization")));
    }
    
    /**
     * Returns a testcase's details through xmlToJson.
     */
    public static String getTestcaseDetails(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getTestcaseDetails(testcaseId));
    }
    
    /**
     * Returns a testcase's attributes; getTestCoverageTable reads the same data for each testcase
     * of a test.
     */
    public static String getTestcaseAttributes(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getTestcaseAttributes(testcaseId));
    }
    
    /**
     * Returns every attribute definition through xmlToJson, without localization or rights.
     */
    public static String getAttributes(HttpSession sess)
    {
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getAttributes());
    }
    
    /**
     * Returns every attribute definition in the session's localization.
     */
    public static String getLocalizedAttributes(HttpSession sess)
    {
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getLocalizedAttributes((CLocalization)sess.getAttribute("localization")));
    }
    
    /**
     * Returns one attribute definition as a form; updateAttribute uses it as the old form to
     * compare with.
     */
    public static String getAttributeDetails(HttpSession sess, String attributeId, String attributeType)
    {
        String errorMsg = JsonApiHelper.validateInt("attributeId", attributeId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateAttributeType("attributeType", attributeType);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // parseTypeName turns the type name into the number the reader expects.
        short typeNumber = ErrorHandler2.parseTypeName(attributeType);
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getAttribute(attributeId, typeNumber, (CLocalization)sess.getAttribute("localization")));
    }
    
    /**
     * Returns every parameter definition through xmlToJson.
     */
    public static String getParameters(HttpSession sess)
    {
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getParameters());
    }
    
    /**
     * Returns every parameter definition in the session's localization.
     */
    public static String getLocalizedParameters(HttpSession sess)
    {
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getLocalizedParameters((CLocalization)sess.getAttribute("localization")));
    }
    
    /**
     * Returns one parameter definition as a form; updateParameter uses it as the old form.
     */
    public static String getParameterDetails(HttpSession sess, String parameterId, String parameterType)
    {
        String errorMsg = JsonApiHelper.validateInt("parameterId", parameterId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Parameter types are validated with the attribute type rules.
        errorMsg = JsonApiHelper.validateAttributeType("parameterType", parameterType);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The same parseTypeName mapping as for attributes selects the parameter table.
        short typeNumber = ErrorHandler2.parseTypeName(parameterType);
        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getParameter(parameterId, typeNumber, (CLocalization)sess.getAttribute("localization")));
    }
    
    /**
     * Sets one custom field of a testcase on its current content row, as setTestCustomFieldValue
     * does for tests, under right 631.
     */
    public static String setTestcaseCustomFieldValue(HttpSession sess, String testcaseId, String customFieldType, String customFieldId, String customFieldValue)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateCustomFieldType("customFieldType", customFieldType);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("customFieldId", customFieldId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateNotNull("customFieldValue", customFieldValue);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 631);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The value lands on the content id the reader reports for the testcase.
        String testcaseContentId = ServiceLocator.getReader().getTestcaseContentId(testcaseId);
        return JsonApiHelper.resultResponse(ServiceLocator.getInserter().upsertCustomFieldValue(customFieldType, Integer.parseInt(customFieldId), testcaseContentId, customFieldValue, false));
    }
    
    /**
     * Sets a parameter value on a testcase, choosing the table by parseTypeName; right 641
     * applies.
     */
    public static String setTestcaseParameterValue(HttpSession sess, String testcaseId, String parameterType, String parameterId, String parameterValue)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateAttributeType("parameterType", parameterType);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("parameterId", parameterId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateNotNull("parameterValue", parameterValue);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 641);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // 1 is string, 2 integer and 3 boolean; any other number leaves -1.
        short typeNumber = ErrorHandler2.parseTypeName(parameterType);
        int result = -1;
        switch (typeNumber)
        {
            case 1:
                result = ServiceLocator.getInserter().addTestcaseStringParam(testcaseId, parameterId, parameterValue);
                break;
            case 2:
                result = ServiceLocator.getInserter().addTestcaseIntegerParam(testcaseId, parameterId, parameterValue);
                break;
            case 3:
                result = ServiceLocator.getInserter().addTestcaseBooleanParam(testcaseId, parameterId, parameterValue);
                break;
            default:
                break;
        }
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Removes a parameter value from a testcase when the caller holds right 655 or right 641.
     */
    public static String deleteTestcaseParameterValue(HttpSession sess, String testcaseId, String parameterType, String parameterId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateAttributeType("parameterType", parameterType);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("parameterId", parameterId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // either of the two rights is enough
        if (JsonApiHelper.validateRight(sess, 655) != null)
        {
            // Right 641 is checked only after 655 fails, and its error is the one returned.
            errorMsg = JsonApiHelper.validateRight(sess, 641);
            if (errorMsg != null)
            {
                return errorMsg;
            }
        }
        
        // The type picks the table, and an unknown type returns -1.
        short typeNumber = ErrorHandler2.parseTypeName(parameterType);
        int result = -1;
        switch (typeNumber)
        {
            case 1:
                result = ServiceLocator.getDeleter().deleteCaseStringParam(testcaseId, parameterId);
                break;
            case 2:
                result = ServiceLocator.getDeleter().deleteCaseIntegerParam(testcaseId, parameterId);
                break;
            case 3:
                result = ServiceLocator.getDeleter().deleteCaseBooleanParam(testcaseId, parameterId);
                break;
            default:
                break;
        }
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Copies testcases into a test, one at a time with names from a parallel list; the first
     * failure returns its code and earlier copies remain.
     */
    public static String copyTestcases(HttpSession sess, String testcaseIds, String testcaseNames, String destTestId)
    {
        Vector testcaseIdsV = CConversionUtils.delimitedStringToStringVector(testcaseIds, ",");
        // Names are split with the extra true flag, as in copyTests.
        Vector testcaseNamesV = CConversionUtils.delimitedStringToStringVector(testcaseNames, ",", true);
        
        String errorMsg = JsonApiHelper.validateIdsAndNames("testcase", testcaseIdsV, testcaseNamesV);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateInt("destTestId", destTestId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 630);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        Vector copiedIdsV = new Vector();
        // Copies run in list order and the new ids are returned in that order.
        for (int i = 0; i < testcaseIdsV.size(); i++)
        {
            int sourceTestcaseId = Integer.parseInt((String)testcaseIdsV.get(i));
            String testcaseName = (String)testcaseNamesV.get(i);
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "{STANDARD      }  ", "copying testcase " + sourceTestcaseId + " " + testcaseName + "...");
            // Entity code 7 and a true flag are passed for each copy.
            int copiedId = CopyHelper.copyTestCase(sess, Integer.parseInt(destTestId), (short)7, sourceTestcaseId, testcaseName, true);
            // Zero or a negative id stops the loop.
            if (copiedId <= 0)
            {
                return JsonApiHelper.resultResponse(copiedId);
            }
            copiedIdsV.add(Integer.valueOf(copiedId));
        }
        
        return JsonApiHelper.idsResponse(copiedIdsV);
    }
    
    /**
     * Freezes a testcase by setting its status to "1" under right 634, recording action "94" on
     * success.
     */
    public static String freezeTestcase(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 634);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // The same updater method as freezeTest, on "table_case".
        int result = ServiceLocator.getUpdater().updateFreezeStatus("table_case", "case_id", testcaseId, "1");
        if (result > 0)
        {
            Calendar future = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("7", testcaseId, CCalendarUtils.calendarToString(future), "" + sess.getAttribute("user_id"), "94", "");
        }
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Unfreezes a testcase by setting its status to "0" under right 637, recording action "95" on
     * success.
     */
    public static String unfreezeTestcase(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 637);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        int result = ServiceLocator.getUpdater().updateFreezeStatus("table_case", "case_id", testcaseId, "0");
        if (result > 0)
        {
            Calendar future = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("7", testcaseId, CCalendarUtils.calendarToString(future), "" + sess.getAttribute("user_id"), "95", "");
        }
        
        return JsonApiHelper.resultResponse(result);
    }
    
    /**
     * Signs a testcase and, on success, sets its status to "2" and records action "96" with the
     * comment. Unlike approveTest it has no plugin check.
     */
    public static String approveTestcase(HttpSession sess, String testcaseId, String approvalKey, String approvalComment)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 638);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // signContent uses entity code 7.
        String result = ApiHandlers.signContent(sess, (short)7, testcaseId, approvalKey, approvalComment);
        if (JsonApiHelper.isSuccess(result) && ServiceLocator.getUpdater().updateFreezeStatus("table_case", "case_id", testcaseId, "2") > 0)
        {
            Calendar future = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("7", testcaseId, CCalendarUtils.calendarToString(future), "" + sess.getAttribute("user_id"), "96", approvalComment);
        }
        
        return result;
    }
    
    /**
     * Returns a testcase's signature verification under right 638.
     */
    public static String getTestcaseApprovals(HttpSession sess, String testcaseId)
    {
        String errorMsg = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 638);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        return ApiHandlers.verifySignature(sess, (short)7, testcaseId);
    }
    
    /**
     * Deletes several testcases and, when the deleter reports zero or more, records action "110"
     * for each and recomputes executability for the test that owns the first listed testcase.
     */
    public static String deleteTestcases(HttpSession sess, String testcaseIds)
    {
        // The ids stay strings and are passed to the deleter as a Vector.
        Vector testcaseIdsV = CConversionUtils.delimitedStringToStringVector(testcaseIds, ",");
        // The first id is read before validation, so it picks which test's executability is
        // recomputed.
        String firstTestcaseId = (String)testcaseIdsV.firstElement();
        // The owning test is looked up before the delete, while the testcase still exists.
        String testId = ServiceLocator.getReader().getParentTestId(firstTestcaseId);
        
        String errorMsg = JsonApiHelper.validateIntegerList("testcaseIds", testcaseIdsV);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        errorMsg = JsonApiHelper.validateRight(sess, 653);
        if (errorMsg != null)
        {
            return errorMsg;
        }
        
        // Every listed testcase is deleted in one call.
        int result = ServiceLocator.getDeleter().deleteTestcases(testcaseIdsV);
        if (result >= 0)
        {
            Calendar future = CCalendarUtils.getTimezonedInstance();
            // The empty Vector is the infos list, as in deleteTests.
            ServiceLocator.getInserter().insertChangesWithInfos("7", testcaseIdsV, new Vector(), CCalendarUtils.calendarToString(future), "" + sess.getAttribute("user_id"), "110");
            // Executability is recomputed once, for that single test.
            String testExecutability = TestStatusUtils.updateExecutability(testId);
            // The success response includes the test id and its new executability as bare values.
            return "{\"result\":\"success\",\"testId\":" + testId + ",\"testExecutability\":" + testExecutability + "}";
        }
        
        return JsonApiHelper.resultResponse(result);
    }

}
