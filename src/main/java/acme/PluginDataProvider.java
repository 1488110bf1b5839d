/*
 * Two static methods build a plugin response by assembling an XML document with a data root and
 * converting it to JSON. Each method first validates its id with JsonApiHelper.validateInt and
 * returns any rejection as it is. Each then picks a connector index by scanning a type array for
 * 10 or 6. Each reader call adds one tagged section in a fixed order. The requirement method
 * passes the HTTP session to its readers.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;

import javax.servlet.http.HttpSession;

/**
 * Builds the JSON data returned to plugins for a requirement or a bug.
 */
public class PluginDataProvider implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread {

    public static String getRequirementData( HttpSession session, String requirementId ) {

        System.out.println("\n\n===============================getPluginRequirementData======================================");

        // A non-null result is returned unchanged as the response, and no reader is called.
        String rejectedParam = JsonApiHelper.validateInt("requirementId", requirementId);
        if(rejectedParam!=null) return rejectedParam;

        // Uses the first connector whose requirementDatabaseTypes entry is 10 or 6, or index 0 if none
        // matches. requirementDatabaseTypes needs at least nbConnectors entries.
        int jiraIndex = 0;
        for(int i=0;i<AppSettings.requirementConfigBackup.nbConnectors;i++){
            System.out.println("checking requirement connector "+(i+1)+"/"+AppSettings.requirementConfigBackup.nbConnectors);
            System.out.println("checking requirement type: "+AppSettings.requirementDatabaseTypes[i]);
            // The break keeps the first match. For example, the types {3, 6, 10} give index 1.
            if(AppSettings.requirementDatabaseTypes[i]==10
                    || AppSettings.requirementDatabaseTypes[i]==6){
                System.out.println("==> found REQ JIRA at index "+i);
                jiraIndex=i;
                break;
            }
        }

        // Each reader call receives the opening and closing tags of its section. The order of the
        // appends sets the order of the sections in the data element.
        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>") ;
        sb.append("<data>");

        System.out.println("=========== SUTs");
        sb.append(ServiceLocator.getReader().getRequirementSuts(session, jiraIndex,requirementId, "<suts>", "</suts>"));

        System.out.println("=========== Coverage tests");
        sb.append(ServiceLocator.getReader().getRequirementCoverageTests(session, jiraIndex,requirementId, "<coverage_tests>", "</coverage_tests>"));

        System.out.println("=========== Tests");
        sb.append(ServiceLocator.getReader().getRequirementTests(session, jiraIndex,requirementId, "<tests>", "</tests>"));

        System.out.println("=========== Defects");
        sb.append(ServiceLocator.getReader().getRequirementDefects(session, jiraIndex,requirementId, "<defects>", "</defects>"));



        sb.append("</data>");


        // The JSON keys follow the section tag names appended above.
        return CConversionUtils.xmlToJson(sb.toString());

    }
    /**
     * The bug counterpart of getRequirementData. It scans bugTrackingDatabaseTypes over the bug tracking
     * connectors and passes no session to the readers.
     */
    public static String getBugData(HttpSession session, String bugId) {

        System.out.println("\n\n===============================getPluginBugData======================================");

        String rejectedParam = JsonApiHelper.validateInt("bugId", bugId);
        if(rejectedParam!=null) return rejectedParam;
        int jiraIndex = 0;
        // Uses the first connector whose bugTrackingDatabaseTypes entry is 10 or 6, or index 0 if none
        // matches.
        for(int i=0;i<AppSettings.bugTrackingConfigBackup.nbConnectors;i++){
            System.out.println("checking bugTracking connector "+(i+1)+"/"+AppSettings.bugTrackingConfigBackup.nbConnectors);
            System.out.println("checking bugTracking type: "+AppSettings.bugTrackingDatabaseTypes[i]);
            // For example, the types {10, 6} give index 0 through the break, and the types {2, 3}
            // also give 0 because that is the starting value.
            if(AppSettings.bugTrackingDatabaseTypes[i]==10
                    || AppSettings.bugTrackingDatabaseTypes[i]==6){
                System.out.println("found BUG JIRA at index "+i);
                jiraIndex=i;
                break;
            }
        }

        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>") ;
        sb.append("<data>");

        System.out.println("=========== Tests, Sessions, Campaigns and SUTs");
        // Seven sections are appended in this order, and none of these reader calls receives the
        // session.
        sb.append(ServiceLocator.getReader().getBugLinkedItems( jiraIndex, bugId, "<tests_sessions_campaigns_suts>", "</tests_sessions_campaigns_suts>"));

        System.out.println("=========== SUTs");
        sb.append(ServiceLocator.getReader().getBugSuts( jiraIndex, bugId, "<suts>", "</suts>"));

        System.out.println("=========== Tests");
        sb.append(ServiceLocator.getReader().getBugTests( jiraIndex, bugId, "<tests>", "</tests>"));

        System.out.println("=========== Sessions");
        sb.append(ServiceLocator.getReader().getBugSessions( jiraIndex, bugId, "<sessions>", "</sessions>"));

        System.out.println("=========== Campaigns");
        sb.append(ServiceLocator.getReader().getBugCampaigns( jiraIndex, bugId, "<campaigns>", "</campaigns>"));

        System.out.println("=========== Exploratory Sessions");
        sb.append(ServiceLocator.getReader().getBugExploratorySessions( jiraIndex, bugId, "<exploratory_sessions>", "</exploratory_sessions>"));

        System.out.println("=========== Requirements");
        sb.append(ServiceLocator.getReader().getBugRequirements( jiraIndex, bugId, "<requirements>", "</requirements>"));

        sb.append("</data>");


        return CConversionUtils.xmlToJson(sb.toString());

    }

}
