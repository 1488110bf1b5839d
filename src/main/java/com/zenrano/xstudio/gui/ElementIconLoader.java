/*
 * Keeps a static cache of Swing icons, loaded from the PNG files under resources/icons and scaled
 * by AppSettings.scaleX, and uses it to set the icon and localized tooltip of element labels and
 * menu items. getPreloadedIcon is the usual entry point: its first call runs loadAll, which builds
 * every key from ICON_KEYS plus the variants made in getIconKeys and addVariants. loadAll then
 * turns each key into a file name with getIconFileName, loads it through getScaledIcon and swaps
 * the finished table into icons. setLabelIcon, setSearchMenuIcon and setPageMenuIcon take an
 * element type code, add a freeze or match suffix to a base key and look the key up through
 * getPreloadedIcon, which falls back to the UNKNOWN image for keys it does not hold.
 * getBufferedImage reads icons directly, so the cache must already be filled when it is called;
 * every method shown is static.
 */
package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.AssetElement;
import acme.CampaignOps;
import acme.ElementConstants;
import acme.FilterableTreeNode;
import acme.ImportCallback;
import acme.IndexTables;
import acme.ModelHolder;
import acme.NodeInfo2;
import acme.NumericValues;
import acme.PriorityLevels;
import acme.SizeConstants;
import acme.ObjectTreeManager;
import acme.TreeNodeMenuItem;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.image.CImageUtils;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/*
 * Icon cache and the code that picks and sets icons for tree nodes, menu items and labels.
 */
public class ElementIconLoader extends TreeFilterOwner implements CampaignOps, ElementConstants, IndexTables, SizeConstants, NumericValues, PriorityLevels, ImportCallback, IConstants, IConstantsThread {
    /**
     * Maps an upper-case key such as "TEST_LARGE_FROZEN" to an ImageIcon that is already scaled by
     * AppSettings.scaleX. It stays null until the first loadAll, and each later loadAll replaces
     * the whole table instead of editing it.
     */
    private static Hashtable icons;
    /**
     * Set only at the end of loadAll, after icons has been assigned; getPreloadedIcon tests it to
     * decide whether the cache still needs filling.
     */
    private static boolean initialized = false;

    /**
     * Scale of the small icons of the manual launcher's buttons and cells: with scaleX 1 they are
     * 128 * 0.25 = 32 pixels.
     */
    public static float smallScale = 0.25f;

    /**
     * Keys read with a fixed name. The keys built from a prefix and a suffix (search matches,
     * frozen and signed variants, campaign session states) are added by loadAll.
     */
    private static final String[] ICON_KEYS = {
        "ACTION_CREATE", "ACTION_DELETE", "ACTION_EDIT", "ACTION_MOVE", "ACTION_RUN", "ACTION_VIEW", "AGENT",
        "AGENT_LARGE", "AGENT_NB_TREE", "AGENT_SELECTED_SIDEBAR", "AGENT_SIDEBAR",
        "AGENT_STATUS_ALIVE_AND_WORKING_TREE", "AGENT_STATUS_ALIVE_MYSELF_TREE", "AGENT_STATUS_ALIVE_TREE",
        "AGENT_STATUS_DEAD_TREE", "AGENT_STATUS_NOTANAGENT_TREE", "AGENT_TREE", "ALARM_OFF", "ALARM_ON",
        "ASSET", "ASSET_GENERIC_TREE", "ASSET_NB_TREE", "ASSET_SELECTED_SIDEBAR", "ASSET_SIDEBAR",
        "ATTACHMENT", "ATTACHMENT_LOCKED", "ATTRIBUTE_TYPE_BOOLEAN_GRID", "ATTRIBUTE_TYPE_INTEGER_GRID",
        "ATTRIBUTE_TYPE_STRING_GRID", "BIG_DOWN_ARROW", "BOOLEANOPERATOR_AND", "BOOLEANOPERATOR_NOT",
        "BOOLEANOPERATOR_OR", "CAMPAIGNSESSION", "CAMPAIGNSESSION_LARGE", "CAMPAIGNSESSION_NB_TREE",
        "CAMPAIGNSESSION_STATUS_ACKNOWLEDGED", "CAMPAIGNSESSION_STATUS_ACKNOWLEDGED_RUNNING_FROZEN_TREE",
        "CAMPAIGNSESSION_STATUS_APPROVED", "CAMPAIGNSESSION_STATUS_NEW", "CAMPAIGN_LARGE",
        "CAMPAIGN_NB_TREE", "CAMPAIGN_SELECTED_SIDEBAR", "CAMPAIGN_SIDEBAR", "CANCEL", "CANCEL_FOCUS",
        "CANCEL_NOFOCUS", "CATEGORY", "CATEGORY_GRID", "CATEGORY_LARGE", "CATEGORY_TREE", "CHANGE_TREE",
        "CHECKBOX_NOTSELECTED_DISABLED_TREE", "CHECKBOX_NOTSELECTED_ROLLOVER_TREE",
        "CHECKBOX_NOTSELECTED_TREE", "CHECKBOX_PARTIALLYSELECTED_TREE", "CHECKBOX_SELECTED_DISABLED_TREE",
        "CHECKBOX_SELECTED_ROLLOVER_TREE", "CHECKBOX_SELECTED_TREE", "CLOSED_CAMPAIGN",
        "CLOSED_DASHBOARD_GROUP_TREE", "CLOSED_FOLDER", "CLOSED_FOLDER_LARGE", "CLOSED_FOLDER_SPECIAL_TREE",
        "CLOSED_FOLDER_TREE", "CLOSED_STEPCHECKS_TREE", "CLOSED_STEPPARAMETERS_TREE", "COLLAPSE", "COMPANY",
        "COMPANY_LARGE", "COMPANY_SPECIAL_TREE", "COMPANY_TREE", "CONTINUE", "COPY",
        "CREATEATTACHMENTBIGICON_FOCUS", "CREATEBUGSBIGICON_FOCUS", "CURRENT_STEP",
        "CUSTOM_FIELD_TYPE_BOOLEAN_GRID", "CUSTOM_FIELD_TYPE_HTML_GRID", "CUSTOM_FIELD_TYPE_INTEGER_GRID",
        "CUSTOM_FIELD_TYPE_STRING_CHOICE_GRID", "CUSTOM_FIELD_TYPE_STRING_GRID", "DASHBOARD_GROUP",
        "DASHBOARD_GROUP_LARGE", "DASHBOARD_ITEM", "DASHBOARD_ITEM_LARGE", "DASHBOARD_ITEM_TREE",
        "DASHBOARD_SELECTED_SIDEBAR", "DASHBOARD_SIDEBAR", "DEFECT", "DEFECT_LARGE", "DEFECT_NB_TREE",
        "DEFECT_SELECTED_SIDEBAR", "DEFECT_SEVERITY_BLOCKING_TREE", "DEFECT_SEVERITY_COSMETIC_TREE",
        "DEFECT_SEVERITY_ENHANCEMENT_TREE", "DEFECT_SEVERITY_MAJOR_TREE", "DEFECT_SEVERITY_MINOR_TREE",
        "DEFECT_SIDEBAR", "DEFECT_STATUS_ACKNOWLEDGED", "DEFECT_STATUS_ASSIGNED", "DEFECT_STATUS_CLOSED",
        "DEFECT_STATUS_NEW", "DEFECT_STATUS_RESOLVED", "DEFECT_TREE", "DOCUMENT_NB_TREE",
        "DOCUMENT_SELECTED_SIDEBAR", "DOCUMENT_SIDEBAR", "DONE", "DYNAMIC_GRID", "EDIT", "EDIT_HTML_FOCUS",
        "EDIT_HTML_NOFOCUS", "EMPTY", "EMPTY_GRID", "EXCLAMATION_TREE", "EXECUTABILITY_TREE", "EXIT_FOCUS",
        "EXIT_NOFOCUS", "EXPAND", "EXPLORATORYSESSION", "EXPLORATORYSESSION_INITIALIZED_TREE",
        "EXPLORATORYSESSION_LARGE", "EXPLORATORYSESSION_NB_TREE", "EXPLORATORYSESSION_RUNNING_TREE",
        "EXPLORATORYSESSION_TERMINATED_TREE", "EXPLORATORYSESSION_TREE", "EXPRESSION", "EXPRESSION_TREE",
        "FILTERCOLUMNSOFF_FOCUS", "FILTERCOLUMNSOFF_NOFOCUS", "FILTERCOLUMNSON_FOCUS",
        "FILTERCOLUMNSON_NOFOCUS", "FILTEREDGREYED_TREE", "FILTERED_TREE", "FILTER_TREE",
        "FREEZE_STATUS_FROZEN_GRID", "FREEZE_STATUS_NORMAL_GRID", "FREEZE_STATUS_SIGNED_GRID",
        "FULL_SCREEN_FOCUS", "FULL_SCREEN_NOFOCUS", "GENERATE_FOCUS", "GENERATE_NOFOCUS", "HELP_FOCUS",
        "HELP_NOFOCUS", "HOLIDAY_TREE", "INFO", "LINKTOBUGSBIGICON_FOCUS", "LOCKED_GRID", "LOGICALAND_TREE",
        "LOGICALNOT_TREE", "LOGICALOR_TREE", "MORE_DETAILS", "NEXT", "NEXT_TEST", "NO",
        "NOT_READY_FOR_AUTOMATED_RUN", "NOT_READY_FOR_AUTOMATED_RUN_GRID",
        "NOT_READY_FOR_AUTOMATED_RUN_TREE", "NOT_READY_FOR_MANUAL_RUN", "NOT_READY_FOR_MANUAL_RUN_GRID",
        "NOT_READY_FOR_MANUAL_RUN_TREE", "N_LINKS_TREE", "OPENED_CAMPAIGN", "OPENED_DASHBOARD_GROUP_TREE",
        "OPENED_FOLDER_GRID", "OPENED_FOLDER_SPECIAL_TREE", "OPENED_FOLDER_TREE", "OPENED_STEPCHECKS_TREE",
        "OPENED_STEPPARAMETERS_TREE", "PANEL_BACKGROUND", "PARAM_TYPE_BOOLEAN_GRID",
        "PARAM_TYPE_INTEGER_GRID", "PARAM_TYPE_STRING_GRID", "PAUSE", "PREVIEW_FOCUS", "PREVIEW_NOFOCUS",
        "PREVIOUS", "PREVIOUS_STEP", "PREVIOUS_TEST", "PRIORITY_0_TREE", "PRIORITY_10_TREE",
        "PRIORITY_1_TREE", "PRIORITY_2_TREE", "PRIORITY_3_TREE", "PRIORITY_4_TREE", "PRIORITY_5_TREE",
        "PRIORITY_6_TREE", "PRIORITY_7_TREE", "PRIORITY_8_TREE", "PRIORITY_9_TREE", "PRIORITY_HIGH_TREE",
        "PRIORITY_LOW_TREE", "PRIORITY_NORMAL_TREE", "PRIORITY_TREE", "PROJECT", "PROJECT_LARGE",
        "PROJECT_NB_TREE", "PROJECT_SELECTED_SIDEBAR", "PROJECT_SIDEBAR", "PROJECT_TREE",
        "RADIOBUTTON_NOTSELECTED_DISABLED_TREE", "RADIOBUTTON_NOTSELECTED_ROLLOVER_TREE",
        "RADIOBUTTON_NOTSELECTED_TREE", "RADIOBUTTON_PARTIALLYSELECTED_TREE",
        "RADIOBUTTON_SELECTED_DISABLED_TREE", "RADIOBUTTON_SELECTED_ROLLOVER_TREE",
        "RADIOBUTTON_SELECTED_TREE", "READY_FOR_AUTOMATED_RUN", "READY_FOR_AUTOMATED_RUN_GRID",
        "READY_FOR_AUTOMATED_RUN_TREE", "READY_FOR_MANUAL_RUN", "READY_FOR_MANUAL_RUN_GRID",
        "READY_FOR_MANUAL_RUN_TREE", "REMAINING_TREE", "REORDERBYDEPENDENCY_FOCUS",
        "REORDERBYDEPENDENCY_NOFOCUS", "REORDERBYPRIORITY_FOCUS", "REORDERBYPRIORITY_NOFOCUS", "REPORT_TREE",
        "REQPROPERTY_TREE", "REQUIREMENT", "REQUIREMENT_LARGE", "REQUIREMENT_NB_TREE",
        "REQUIREMENT_SELECTED_SIDEBAR", "REQUIREMENT_SIDEBAR", "REQUIREMENT_STATUS_ACKNOWLEDGED",
        "REQUIREMENT_STATUS_APPROVED", "REQUIREMENT_STATUS_NEW", "REQUIREMENT_TREE", "RESULTFAILURE",
        "RESULTFAILURE_GRID", "RESULTFAILURE_TREE", "RESULTINDEFINITE", "RESULTINDEFINITE_GRID",
        "RESULTINDEFINITE_TREE", "RESULTINFO_GRID", "RESULTINFO_TREE", "RESULTNOTEXECUTABLE",
        "RESULTNOTEXECUTABLE_GRID", "RESULTNOTEXECUTABLE_TREE", "RESULTNOTEXECUTED",
        "RESULTNOTEXECUTED_GRID", "RESULTNOTEXECUTED_TREE", "RESULTSUCCESS", "RESULTSUCCESS_GRID",
        "RESULTSUCCESS_TREE", "RESULTUNKNOWN", "RESULTUNKNOWN_GRID", "RESULTUNKNOWN_TREE", "RESUME",
        "RETEST_TREE", "REUSABLE_CHECK", "REUSABLE_CHECK_TREE", "REUSABLE_STEP", "REUSABLE_STEP_TREE",
        "REUSABLE_TESTCASE", "REUSABLE_TESTCASE_TREE", "REWIND", "RIGHT_TREE", "RISK_AMBER",
        "RISK_AMBER_TREE", "RISK_BLACK", "RISK_BLACK_TREE", "RISK_GREEN", "RISK_GREEN_TREE", "RISK_NOTSET",
        "RISK_NOTSET_TREE", "RISK_RED", "RISK_RED_TREE", "ROOT", "ROOT_LARGE", "ROOT_TREE", "RSTEP_LARGE",
        "RTESTCASE_LARGE", "SCHEDULE", "SCHEDULE_LARGE", "SCHEDULE_TREE", "SEARCH_TREE", "SELECT_TREE",
        "SELFSERVICE_STATUS_TREE", "SEVERITY_TREE", "SIDEBAR_SEPARATOR", "SIGNATURE_NOT_VERIFIED_GRID",
        "SIGNATURE_VERIFIED_KO_GRID", "SIGNATURE_VERIFIED_OK_GRID", "SPECIFICATION", "SPECIFICATION_LARGE",
        "SPECIFICATION_NB_TREE", "SPECIFICATION_SELECTED_SIDEBAR", "SPECIFICATION_SIDEBAR",
        "SPECIFICATION_STATUS_ACKNOWLEDGED", "SPECIFICATION_STATUS_APPROVED", "SPECIFICATION_STATUS_NEW",
        "SPECIFICATION_TREE", "SPRINT", "SPRINT_LARGE", "SPRINT_NB_TREE", "SPRINT_STATUS_FINISHED_TREE",
        "SPRINT_STATUS_NEW_TREE", "SPRINT_STATUS_RUNNING_TREE", "SQLREPORT", "SQLREPORT_LARGE",
        "SQLREPORT_NB_TREE", "SQLREPORT_SELECTED_SIDEBAR", "SQLREPORT_SIDEBAR", "SQLREPORT_TREE",
        "STATUS_INFO", "STATUS_WARNING", "STEP", "STEPCHECK", "STEPCHECKS", "STEPCHECK_TREE",
        "STEPPARAMETER", "STEPPARAMETERS", "STEPPARAMETER_TREE", "STEP_TREE", "SUBMIT", "SUBMIT_FOCUS",
        "SUBMIT_NOFOCUS", "SUT", "SUT_LARGE", "SUT_NB_TREE", "SUT_SELECTED_SIDEBAR", "SUT_SIDEBAR",
        "TAMPER_TREE", "TASK", "TASK_DISABLED_TREE", "TASK_LARGE", "TASK_NB_TREE", "TASK_TREE", "TEST",
        "TESTATTRIBUTE_TREE", "TESTCASE", "TESTCASE_LARGE", "TESTCASE_NB_TREE",
        "TESTCASE_REUSABLETESTCASE_TREE", "TESTPROPERTY_TREE", "TEST_GRID", "TEST_LARGE", "TEST_NB_TREE",
        "TEST_SELECTED_SIDEBAR", "TEST_SIDEBAR", "TEST_STATUS_ACKNOWLEDGED", "TEST_STATUS_APPROVED",
        "TEST_STATUS_NEW", "TEST_TREE", "TIMER", "TIMETAG_TREE", "TRACK_TREE", "TYPE_TREE", "UNKNOWN",
        "UNKNOWN_GRID", "UNKNOWN_TREE", "USER", "USERGROUP", "USERGROUP_LARGE", "USERGROUP_SPECIAL_TREE",
        "USERGROUP_TREE", "USER_DISABLED_LDAP_TREE", "USER_DISABLED_TREE", "USER_GRID", "USER_LARGE",
        "USER_LDAP_TREE", "USER_NB_TREE", "USER_SELECTED_SIDEBAR", "USER_SIDEBAR", "USER_SPECIAL_TREE",
        "USER_TREE", "VERTICAL_RIGHT_BRACE", "WARNING", "WEIGHT_TREE", "YES"
    };

    /**
     * Returns the cached icon for key, filling the cache on the first call. A null key, or a key
     * that loadAll did not cache, gets the "UNKNOWN" icon passed through
     * CImageUtils.rescaleImageIcon with AppSettings.scaleX. A cached key gets its stored instance
     * unchanged.
     */
    public static ImageIcon getPreloadedIcon(String key){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","getting preloaded image key: " + key);

        // loadAll assigns icons before it sets initialized, so in the calling thread icons is
        // non-null once this check has run.
        if(!initialized){
            loadAll();
        }

        ImageIcon img = null;
        // A null key is not treated as an error and is not traced at level 1; it goes straight to
        // the UNKNOWN fallback.
        if(key == null){
            img = CImageUtils.rescaleImageIcon( (ImageIcon)icons.get("UNKNOWN"), AppSettings.scaleX);
        }else{
            img = (ImageIcon)icons.get(key);
            // After loadAll, every key produced by getIconKeys has an entry. Only keys built
            // outside that list reach this branch, such as asset keys made from
            // AppSettings.datasetNotes in setLabelIcon, and they are traced at level 1 rather than
            // 4.
            if(img == null){
                CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[image Loader  ]  ","getLoadedImageIcon() did NOT find image icon " + key + "...");
                // Any exception thrown while rescaling the fallback makes the result null, and
                // callers such as setLabelIcon then pass null to setIcon.
                try{
                    img = CImageUtils.rescaleImageIcon( (ImageIcon)icons.get("UNKNOWN"), AppSettings.scaleX);
                }catch(Exception e){
                    img = null;
                }
            }
        }
        // A found icon is the same ImageIcon object stored in the table, shared by every caller
        // that asks for that key.
        return img;
    }

    /**
     * Fills the icon cache, or refills it after the user's preferences changed AppSettings.scaleX
     * (the login screen calls it again). The image of a key is resources/icons/Icon + the key in
     * camel case + .png, so "UNKNOWN" is IconUnknown.png and "CLOSED_FOLDER_LARGE" is
     * IconClosedFolderLarge.png. A key whose image isn't shipped gets the "UNKNOWN" image.
     */
    public static synchronized void loadAll(){
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","loading image icons in cache (scale " + AppSettings.scaleX + ")...");
        // The new table is filled locally and published only at the end, so lookups never see a
        // half-built cache through icons.
        Hashtable lIcons = new Hashtable();

        // A factor of 1f means the final scale is exactly AppSettings.scaleX, the same scale used
        // for every other key in the loop.
        ImageIcon lUnknown = getScaledIcon("IconUnknown.png", 1f);
        if(lUnknown == null){
            // not even the fallback image is there: a blank icon keeps the renderers working
            lUnknown = new ImageIcon(new BufferedImage((int)(16 * AppSettings.scaleX), (int)(16 * AppSettings.scaleX), BufferedImage.TYPE_INT_ARGB));
        }
        // UNKNOWN is stored before the loop so that the containsKey test skips the "UNKNOWN" entry
        // of ICON_KEYS and keeps this instance, which may be the blank fallback.
        lIcons.put("UNKNOWN", lUnknown);

        // Counts the keys whose own PNG file was found; it is reported only in the closing trace.
        int lFound = 0;
        // The list contains repeats, for example "REQUIREMENT_LARGE" comes both from ICON_KEYS and
        // from the variant with an empty suffix.
        Vector lKeys = getIconKeys();
        for(int i = 0; i < lKeys.size(); i++){
            String lKey = (String)lKeys.elementAt(i);
            // Skipping keys that are already present loads each file only once and keeps lFound a
            // count of distinct keys.
            if(lIcons.containsKey(lKey)){
                continue;
            }
            // For example, "DEFECT_STATUS_NEW_TREE" becomes "IconDefectStatusNewTree.png".
            String lFileName = getIconFileName(lKey);
            // Checking for the resource here lets a missing file reuse the single lUnknown
            // instance, instead of getScaledIcon tracing at level 1 and loading and scaling
            // IconUnknown.png again for each such key.
            if(ElementIconLoader.class.getClassLoader().getResource("resources/icons/" + lFileName) != null){
                ImageIcon lIcon = getScaledIcon(lFileName, 1f);
                // The file existed a moment earlier, so a null here would mean getScaledIcon found
                // neither it nor IconUnknown.png. The key still counts as found.
                lIcons.put(lKey, (lIcon != null) ? lIcon : lUnknown);
                lFound++;
            }else{
                CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","no image " + lFileName + ", " + lKey + " shows the unknown icon");
                // Every key without its own file shares this one lUnknown object, so they all
                // compare equal by reference.
                lIcons.put(lKey, lUnknown);
            }
        }
        // One assignment replaces the old cache, and icons already handed out keep their old
        // scale.
        icons = lIcons;
        // This runs after the assignment above, which is the order getPreloadedIcon relies on.
        initialized = true;
        // lIcons.size() counts distinct keys including UNKNOWN, so with no icon files at all the
        // line reads "N icon keys cached, 0 with their own image".
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","" + lIcons.size() + " icon keys cached, " + lFound + " with their own image");
    }

    /**
     * "CLOSED_FOLDER_LARGE" gives "IconClosedFolderLarge.png".
     */
    private static String getIconFileName(String key){
        // Every file name starts with "Icon", and each underscore-separated part of the key is
        // appended in capitalized form.
        StringBuffer lName = new StringBuffer("Icon");
        // String.split drops trailing empty strings, so a key ending in "_" adds nothing for that
        // end.
        String[] lParts = key.split("_");
        for(int i = 0; i < lParts.length; i++){
            // Empty parts, from a leading "_" or a doubled "__", are skipped rather than failing
            // on substring(0, 1).
            if(lParts[i].length() > 0){
                // Only the first character is upper-cased and the rest lower-cased; digits pass
                // through, so "PRIORITY_10_TREE" gives "Priority", "10" and "Tree", which makes
                // "IconPriority10Tree.png".
                lName.append(lParts[i].substring(0, 1).toUpperCase()).append(lParts[i].substring(1).toLowerCase());
            }
        }
        // The key "UNKNOWN" yields "IconUnknown.png", the same file that loadAll and getScaledIcon
        // use as the fallback.
        return lName.append(".png").toString();
    }

    /**
     * Every key the loader answers: the fixed names, plus the names that setLabelIcon,
     * setSearchMenuIcon, setPageMenuIcon, setMenuItemIcon and setTreeIcon build.
     */
    private static Vector getIconKeys(){
        // Arrays.asList returns a fixed-size list, so it is copied into a Vector that addVariants
        // can append to.
        Vector lKeys = new Vector(Arrays.asList(ICON_KEYS));

        // search and page menus: <base>_MATCH / <base>_NO_MATCH
        String[] lMatchBases = {"ROOT", "CATEGORY", "CLOSED_FOLDER", "REQUIREMENT", "SPECIFICATION", "TEST", "TESTCASE",
            "CLOSED_CAMPAIGN", "CAMPAIGNSESSION", "DEFECT", "SUT", "USER", "COMPANY", "EXPRESSION", "BOOLEANOPERATOR_AND",
            "BOOLEANOPERATOR_OR", "BOOLEANOPERATOR_NOT", "STEP", "STEPCHECKS", "STEPCHECK", "STEPPARAMETERS", "STEPPARAMETER",
            "AGENT", "SCHEDULE", "PROJECT", "TASK", "SPRINT", "ATTACHMENT", "DASHBOARD_GROUP", "DASHBOARD_ITEM", "USERGROUP",
            "SQLREPORT", "EXPLORATORYSESSION", "ASSET", "REUSABLE_TESTCASE", "REUSABLE_STEP", "REUSABLE_CHECK"};
        // Each base gives two keys, for example "TEST_MATCH" and "TEST_NO_MATCH". A base used by
        // setSearchMenuIcon or setPageMenuIcon but missing here would not be cached, and its menu
        // items would show the UNKNOWN fallback.
        addVariants(lKeys, lMatchBases, new String[]{"_MATCH", "_NO_MATCH"});

        // element labels: <base>_LARGE, _FROZEN or _SIGNED after it (before it for attachments)
        addVariants(lKeys, new String[]{"REQUIREMENT_LARGE", "SPECIFICATION_LARGE", "TEST_LARGE", "TESTCASE_LARGE", "CAMPAIGN_LARGE",
            "CAMPAIGNSESSION_LARGE", "SUT_LARGE", "RTESTCASE_LARGE"}, new String[]{"", "_FROZEN", "_SIGNED"});
        // The suffix lists produce the same keys setLabelIcon builds: "TEST_LARGE" + "_SIGNED"
        // gives "TEST_LARGE_SIGNED", while attachments put the freeze part before "_LARGE", as in
        // "ATTACHMENT_LOCKED_FROZEN_LARGE".
        addVariants(lKeys, new String[]{"ATTACHMENT", "ATTACHMENT_LOCKED"}, new String[]{"_LARGE", "_FROZEN_LARGE", "_SIGNED_LARGE"});

        // tree cells: <base>_TREE, _FROZEN_TREE or _SIGNED_TREE
        String[] lFrozen = {"_TREE", "_FROZEN_TREE", "_SIGNED_TREE"};
        // Each status base gives three keys, for example "DEFECT_STATUS_NEW_TREE",
        // "DEFECT_STATUS_NEW_FROZEN_TREE" and "DEFECT_STATUS_NEW_SIGNED_TREE"; "SUT_TREE" exists
        // only through this call and is not in ICON_KEYS.
        addVariants(lKeys, new String[]{"REQUIREMENT_STATUS_NEW", "REQUIREMENT_STATUS_ACKNOWLEDGED", "REQUIREMENT_STATUS_APPROVED",
            "SPECIFICATION_STATUS_NEW", "SPECIFICATION_STATUS_ACKNOWLEDGED", "SPECIFICATION_STATUS_APPROVED",
            "TEST_STATUS_NEW", "TEST_STATUS_ACKNOWLEDGED", "TEST_STATUS_APPROVED", "TESTCASE", "OPENED_CAMPAIGN", "CLOSED_CAMPAIGN",
            "DEFECT_STATUS_NEW", "DEFECT_STATUS_ASSIGNED", "DEFECT_STATUS_ACKNOWLEDGED", "DEFECT_STATUS_RESOLVED",
            "DEFECT_STATUS_CLOSED", "SUT", "ATTACHMENT", "ATTACHMENT_LOCKED"}, lFrozen);

        // campaign sessions: status, then run state, then the frozen ending
        String[] lSessionStates = {"", "_INITIALIZED", "_RUNNING", "_PAUSED", "_TERMINATED", "_ARMED"};
        // Four bases, six run states and three endings give 72 keys; the empty state yields plain
        // forms such as "CAMPAIGNSESSION_STATUS_NEW_TREE".
        String[] lSessionBases = {"CAMPAIGNSESSION", "CAMPAIGNSESSION_STATUS_NEW", "CAMPAIGNSESSION_STATUS_ACKNOWLEDGED", "CAMPAIGNSESSION_STATUS_APPROVED"};
        for(int i = 0; i < lSessionBases.length; i++){
            // For example, base "CAMPAIGNSESSION_STATUS_APPROVED" with state "_PAUSED" and ending
            // "_FROZEN_TREE" gives "CAMPAIGNSESSION_STATUS_APPROVED_PAUSED_FROZEN_TREE".
            for(int j = 0; j < lSessionStates.length; j++){
                // The state is joined to the base first, so each call adds only the three tree
                // endings to a single combined base.
                addVariants(lKeys, new String[]{lSessionBases[i] + lSessionStates[j]}, lFrozen);
            }
        }
        // The list is not de-duplicated; "CAMPAIGNSESSION_STATUS_ACKNOWLEDGED_RUNNING_FROZEN_TREE"
        // appears both in ICON_KEYS and in the loop above, and loadAll's containsKey test handles
        // such repeats.
        return lKeys;
    }

    /**
     * Appends base + suffix for every pair in base-major order, so bases {A, B} with suffixes {"",
     * "_X"} add A, A_X, B, B_X. An empty suffix adds the base itself, and nothing already in keys
     * is checked.
     */
    private static void addVariants(Vector keys, String[] bases, String[] suffixes){
        for(int i = 0; i < bases.length; i++){
            for(int j = 0; j < suffixes.length; j++){
                // The key is appended even when it is already in the vector.
                keys.addElement(bases[i] + suffixes[j]);
            }
        }
    }

    /**
     * Loads a PNG from resources/icons on every call, without the cache, and scales it by
     * AppSettings.scaleX * scaleFactor. A missing file is replaced by IconUnknown.png at the same
     * scale, and null is returned only when that file is missing too.
     */
    public static ImageIcon getScaledIcon(String imageIconName, float scaleFactor){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","getting image icon " + imageIconName + "...");
        // ClassLoader.getResource takes a path from the classpath root with no leading slash.
        URL imgURL = ElementIconLoader.class.getClassLoader().getResource("resources/icons/" + imageIconName);

        // The fallback is looked up by the same class loader, so a missing file still returns an
        // icon of the requested size.
        if(imgURL == null){
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[image Loader  ]  ","image not found " + imageIconName);
            //Default icon
            imgURL = ElementIconLoader.class.getClassLoader().getResource("resources/icons/IconUnknown.png");
        }

        if(imgURL != null){
            CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","got image icon from URL " + imgURL.getFile() + " ..." + CCalendarUtils.getCurrentTime());
            // An ImageIcon built from a URL waits for the image to finish loading, so its size is
            // known before it is rescaled.
            ImageIcon img = new ImageIcon(imgURL);
            // Both factors multiply: scaleX 2 with scaleFactor 0.25 gives 0.5, so a 128-pixel
            // image comes out at 64 pixels.
            img = CImageUtils.rescaleImageIcon(img, AppSettings.scaleX * scaleFactor);
            return img;
        }else{
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[image Loader  ]  ","image still not found " + imageIconName);
            // Callers must handle null here; loadAll replaces it with a blank image.
            return null;
        }
    }

    /**
     * Returns a new ARGB BufferedImage holding a copy of the cached icon for key, or of the
     * UNKNOWN icon when the key is absent. Changes made to the result do not affect the cache.
     */
    public static BufferedImage getBufferedImage(String key){
        BufferedImage bufferedImage = null;
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","getting buffered image from image key " + key + "...");
        // Unlike getPreloadedIcon, this does not call loadAll, so icons must already have been
        // filled by a prior getPreloadedIcon or loadAll call; otherwise it is null.
        ImageIcon icon = (ImageIcon)icons.get(key);
        if(icon == null){
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[image Loader  ]  ","getBufferedImageFromImageIcon() did NOT find image icon " + key + "...");
            // The stored UNKNOWN icon is used as is, without the extra rescale that
            // getPreloadedIcon applies to its fallback.
            icon = (ImageIcon)icons.get("UNKNOWN");
        }
        Image img = icon.getImage() ;
        // TYPE_INT_ARGB keeps the icon's transparent pixels, and the copy has the cached icon's
        // size, which is already scaled.
        bufferedImage = new BufferedImage(img.getWidth(null),img.getHeight(null),BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufferedImage.getGraphics();
        // Drawing at 0,0 copies the whole image at its own size into the new buffer.
        g.drawImage(img,0,0,null);

        return bufferedImage;
    }

    /**
     * Sets a large icon and a localized tooltip on label according to elem.getType(). The trace
     * lines read elem first, so elem must not be null. Types with a freeze variant add "_FROZEN"
     * or "_SIGNED" to the key, and type 37 requires elem to be an AssetElement.
     */
    public static void setLabelIcon(JLabel label, NodeInfo2 elem){
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","setting icon to label...");

        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","- type         : " + elem.getType());
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","- lockedEditing: " + elem.isLocked());
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","- freezeStatus : " + elem.getFreezeStatus());

        // Freeze status 1 gives "_FROZEN", 2 gives "_SIGNED", and any other value leaves the plain
        // key.
        String frozenString = "";
        if(elem.getFreezeStatus()==1){
            frozenString = "_FROZEN";
        }else if(elem.getFreezeStatus()==2){
            frozenString = "_SIGNED";
        }

        // Types 14 to 23 and 36 have no case here and fall to the default, as do any codes above
        // 40.
        switch(elem.getType()){
            case 1:
                label.setIcon(getPreloadedIcon("ROOT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.root"));
                break;
            case 2:
                label.setIcon(getPreloadedIcon("CATEGORY_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.category"));
                break;
            case 3:
                // Type 29 reuses this same folder image and differs only in its tooltip.
                label.setIcon(getPreloadedIcon("CLOSED_FOLDER_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.folder"));
                break;
            case 4:
                // For example, a frozen requirement looks up "REQUIREMENT_LARGE_FROZEN", which
                // getIconKeys lists.
                label.setIcon(getPreloadedIcon("REQUIREMENT_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.requirement"));
                break;
            case 5:
                label.setIcon(getPreloadedIcon("SPECIFICATION_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.specification"));
                break;
            case 6:
                label.setIcon(getPreloadedIcon("TEST_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.test"));
                break;
            case 7:
                label.setIcon(getPreloadedIcon("TESTCASE_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.testcase"));
                break;
            case 8:
                label.setIcon(getPreloadedIcon("CAMPAIGN_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.campaign"));
                break;
            case 9:
                label.setIcon(getPreloadedIcon("CAMPAIGNSESSION_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.campaign_session"));
                break;
            case 10:
                // Defects ignore the freeze status, as do the other types whose key has no
                // frozenString.
                label.setIcon(getPreloadedIcon("DEFECT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.defect"));
                break;
            case 11:
                label.setIcon(getPreloadedIcon("SUT_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.sut"));
                break;
            case 12:
                label.setIcon(getPreloadedIcon("USER_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.user"));
                break;
            case 13:
                label.setIcon(getPreloadedIcon("COMPANY_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.company"));
                break;
            case 24:
                label.setIcon(getPreloadedIcon("AGENT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.agent"));
                break;
            case 25:
                label.setIcon(getPreloadedIcon("SCHEDULE_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.schedule"));
                break;
            case 26:
                label.setIcon(getPreloadedIcon("PROJECT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.project"));
                break;
            case 27:
                label.setIcon(getPreloadedIcon("TASK_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.task"));
                break;
            case 28:
                label.setIcon(getPreloadedIcon("SPRINT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.sprint"));
                break;
            case 29:
                label.setIcon(getPreloadedIcon("CLOSED_FOLDER_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.project_folder"));
                break;
            case 30:
                // The freeze part goes between the base and "_LARGE": a signed, locked document
                // looks up "ATTACHMENT_LOCKED_SIGNED_LARGE".
                if(elem.isLocked()){
                    label.setIcon(getPreloadedIcon("ATTACHMENT_LOCKED" + frozenString + "_LARGE"));
                }else{
                    label.setIcon(getPreloadedIcon("ATTACHMENT" + frozenString + "_LARGE"));
                }
                label.setToolTipText(AppSettings.localization.getTerm("element.document"));
                break;
            case 31:
                label.setIcon(getPreloadedIcon("DASHBOARD_GROUP_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.dashboard_group"));
                break;
            case 32:
                label.setIcon(getPreloadedIcon("DASHBOARD_ITEM_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.dashboard_item"));
                break;
            case 33:
                label.setIcon(getPreloadedIcon("USERGROUP_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.user_group"));
                break;
            case 34:
                label.setIcon(getPreloadedIcon("SQLREPORT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.sql_report"));
                break;
            case 35:
                label.setIcon(getPreloadedIcon("EXPLORATORYSESSION_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.exploratory_session"));
                break;
            case 37:
                // The cast throws ClassCastException when an element of type 37 is not an
                // AssetElement.
                int assetId = ((AssetElement)elem).getAssetId();
                // The key is the note stored for the asset id plus "_LARGE". getIconKeys builds no
                // such keys, so unless the note matches a listed key the lookup misses and shows
                // the UNKNOWN fallback; a missing note makes the key "null_LARGE".
                label.setIcon(getPreloadedIcon((String)AppSettings.datasetNotes.get(Integer.valueOf(assetId)) + "_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.asset"));
                break;
            case 38:
                label.setIcon(getPreloadedIcon("RTESTCASE_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.reusable_testcase"));
                break;
            case 39:
                label.setIcon(getPreloadedIcon("RSTEP_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.reusable_step"));
                break;
            // Only the tooltip is set, so the label keeps whatever icon it had before.
            case 40:
                label.setToolTipText(AppSettings.localization.getTerm("element.reusable_check"));
                break;
            // The tooltip is left unchanged here; only the icon is reset to UNKNOWN.
            default:
                CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[image Loader  ]  ","node type not identified");
                label.setIcon(getPreloadedIcon("UNKNOWN"));
        }
    }

    /**
     * Sets an icon and tooltip on a search-result menu item from the node's type. The suffix
     * "_MATCH" or "_NO_MATCH" is added to a base key, and each base must be one of the match bases
     * in getIconKeys.
     */
    public static void setSearchMenuIcon(TreeNodeMenuItem menuItemRightClick, FilterableTreeNode tNode, boolean isMatch){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","setting icon to search menu item...");
        // The type comes from ObjectTreeManager.getNodeType rather than from the node itself,
        // unlike setPageMenuIcon.
        short type = ObjectTreeManager.getNodeType(tNode);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","- type  : " + type);

        // For example, a matching test node looks up "TEST_MATCH" and a non-matching one
        // "TEST_NO_MATCH".
        String matchString = (isMatch)? "_MATCH" : "_NO_MATCH";
        switch(type){
            case 1:
                menuItemRightClick.setIcon(getPreloadedIcon("ROOT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.root"));
                break;
            case 2:
                menuItemRightClick.setIcon(getPreloadedIcon("CATEGORY" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.category"));
                break;
            case 3:
                menuItemRightClick.setIcon(getPreloadedIcon("CLOSED_FOLDER" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.folder"));
                break;
            case 4:
                menuItemRightClick.setIcon(getPreloadedIcon("REQUIREMENT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.requirement"));
                break;
            case 5:
                menuItemRightClick.setIcon(getPreloadedIcon("SPECIFICATION" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.specification"));
                break;
            case 6:
                menuItemRightClick.setIcon(getPreloadedIcon("TEST" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.test"));
                break;
            case 7:
                menuItemRightClick.setIcon(getPreloadedIcon("TESTCASE" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.testcase"));
                break;
            case 8:
                // Campaigns always use the closed-campaign image, whatever the campaign's state.
                menuItemRightClick.setIcon(getPreloadedIcon("CLOSED_CAMPAIGN" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.campaign"));
                break;
            case 9:
                menuItemRightClick.setIcon(getPreloadedIcon("CAMPAIGNSESSION" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.campaign_session"));
                break;
            case 10:
                menuItemRightClick.setIcon(getPreloadedIcon("DEFECT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.defect"));
                break;
            case 11:
                menuItemRightClick.setIcon(getPreloadedIcon("SUT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.sut"));
                break;
            case 12:
                menuItemRightClick.setIcon(getPreloadedIcon("USER" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.user"));
                break;
            case 13:
                menuItemRightClick.setIcon(getPreloadedIcon("COMPANY" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.company"));
                break;
            case 15:
                menuItemRightClick.setIcon(getPreloadedIcon("EXPRESSION" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.expression"));
                break;
            // The operator code picks AND, OR or NOT; the case labels 14 and 15 appearing out of
            // order does not affect the switch.
            case 14:
                if(tNode.getUserObject() instanceof ModelHolder){
                    // An operator code other than 0, 1 or 2, or a user object that is not a
                    // ModelHolder, leaves the item's icon unchanged.
                    switch(((ModelHolder)tNode.getUserObject()).getModel().getOperator()){
                        case 0: //AND
                            menuItemRightClick.setIcon(getPreloadedIcon("BOOLEANOPERATOR_AND" + matchString));
                            break;
                        case 1: //OR
                            menuItemRightClick.setIcon(getPreloadedIcon("BOOLEANOPERATOR_OR" + matchString));
                            break;
                        case 2: //NOT
                            menuItemRightClick.setIcon(getPreloadedIcon("BOOLEANOPERATOR_NOT" + matchString));
                            break;
                    }
                }
                // The tooltip is set even when no operator icon was chosen above.
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.booleanoperator"));
                break;
            case 16:
                menuItemRightClick.setIcon(getPreloadedIcon("STEP" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.step"));
            break;
            case 19:
                menuItemRightClick.setIcon(getPreloadedIcon("STEPCHECKS" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.checks"));
            break;
            case 20:
                menuItemRightClick.setIcon(getPreloadedIcon("STEPCHECK" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.check"));
            break;
            case 17:
                menuItemRightClick.setIcon(getPreloadedIcon("STEPPARAMETERS" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.parameters"));
            break;
            case 18:
                menuItemRightClick.setIcon(getPreloadedIcon("STEPPARAMETER" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.parameter"));
            break;
            // Type 21 changes neither the icon nor the tooltip.
            case 21:
            break;
            case 24:
                menuItemRightClick.setIcon(getPreloadedIcon("AGENT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.agent"));
                break;
            case 25:
                menuItemRightClick.setIcon(getPreloadedIcon("SCHEDULE" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.schedule"));
                break;
            case 26:
                menuItemRightClick.setIcon(getPreloadedIcon("PROJECT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.project"));
                break;
            case 27:
                menuItemRightClick.setIcon(getPreloadedIcon("TASK" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.task"));
                break;
            case 28:
                menuItemRightClick.setIcon(getPreloadedIcon("SPRINT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.sprint"));
                break;
            case 29:
                // Project folders share the folder base with type 3 and differ only in the tooltip
                // text.
                menuItemRightClick.setIcon(getPreloadedIcon("CLOSED_FOLDER" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.project_folder"));
                break;
            case 30:
                menuItemRightClick.setIcon(getPreloadedIcon("ATTACHMENT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.document"));
                break;
            case 31:
                menuItemRightClick.setIcon(getPreloadedIcon("DASHBOARD_GROUP" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.dashboard_group"));
                break;
            case 32:
                menuItemRightClick.setIcon(getPreloadedIcon("DASHBOARD_ITEM" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.dashboard_item"));
                break;
            case 33:
                menuItemRightClick.setIcon(getPreloadedIcon("USERGROUP" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.user_group"));
                break;
            case 34:
                menuItemRightClick.setIcon(getPreloadedIcon("SQLREPORT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.sql_report"));
                break;
            case 35:
                menuItemRightClick.setIcon(getPreloadedIcon("EXPLORATORYSESSION" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.exploratory_session"));
                break;
            case 37:
                // Assets use one generic base here, unlike setLabelIcon, which builds the key from
                // the asset's note.
                menuItemRightClick.setIcon(getPreloadedIcon("ASSET" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.asset"));
                break;
            case 38:
                menuItemRightClick.setIcon(getPreloadedIcon("REUSABLE_TESTCASE" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.reusable_testcase"));
            break;
            case 39:
                menuItemRightClick.setIcon(getPreloadedIcon("REUSABLE_STEP" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.reusable_step"));
            break;
            case 40:
                menuItemRightClick.setIcon(getPreloadedIcon("REUSABLE_CHECK" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.reusable_check"));
            break;
            // Unlisted types, including 22, 23 and 36, get the UNKNOWN icon while their tooltip is
            // left as it was.
            default:
                CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[image Loader  ]  ","node type not identified");
                menuItemRightClick.setIcon(getPreloadedIcon("UNKNOWN"));
        }
    }

    /**
     * Sets an icon and tooltip on a page menu item by the type of the node behind its page entry,
     * with the same match suffixes and base keys as setSearchMenuIcon.
     */
    public static void setPageMenuIcon(ActionMenuItem menuPageActionItem, boolean isMatch){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","setting icon to page menu item...");
        // The type is read from the entry's node, so getPageEntry() and getNode() must both return
        // non-null values.
        short type = menuPageActionItem.getPageEntry().getNode().getType();
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","- type  : " + type);

        String matchString = (isMatch)? "_MATCH" : "_NO_MATCH";
        // This switch has no cases for types 14, 15, 17 to 21, 39 and 40, so such nodes fall to
        // the default and show the UNKNOWN icon.
        switch(type){
            case 1:
                menuPageActionItem.setIcon(getPreloadedIcon("ROOT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.root"));
                break;
            case 2:
                menuPageActionItem.setIcon(getPreloadedIcon("CATEGORY" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.category"));
                break;
            case 3:
                menuPageActionItem.setIcon(getPreloadedIcon("CLOSED_FOLDER" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.folder"));
                break;
            case 4:
                menuPageActionItem.setIcon(getPreloadedIcon("REQUIREMENT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.requirement"));
                break;
            case 5:
                menuPageActionItem.setIcon(getPreloadedIcon("SPECIFICATION" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.specification"));
                break;
            case 6:
                menuPageActionItem.setIcon(getPreloadedIcon("TEST" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.test"));
                break;
            case 7:
                menuPageActionItem.setIcon(getPreloadedIcon("TESTCASE" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.testcase"));
                break;
            case 8:
                menuPageActionItem.setIcon(getPreloadedIcon("CLOSED_CAMPAIGN" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.campaign"));
                break;
            case 9:
                menuPageActionItem.setIcon(getPreloadedIcon("CAMPAIGNSESSION" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.campaign_session"));
                break;
            case 10:
                menuPageActionItem.setIcon(getPreloadedIcon("DEFECT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.defect"));
                break;
            case 11:
                menuPageActionItem.setIcon(getPreloadedIcon("SUT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.sut"));
                break;
            case 12:
                menuPageActionItem.setIcon(getPreloadedIcon("USER" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.user"));
                break;
            case 13:
                menuPageActionItem.setIcon(getPreloadedIcon("COMPANY" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.company"));
                break;
            case 16:
                menuPageActionItem.setIcon(getPreloadedIcon("STEP" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.step"));
            break;
            case 24:
                menuPageActionItem.setIcon(getPreloadedIcon("AGENT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.agent"));
                break;
            case 25:
                menuPageActionItem.setIcon(getPreloadedIcon("SCHEDULE" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.schedule"));
                break;
            case 26:
                menuPageActionItem.setIcon(getPreloadedIcon("PROJECT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.project"));
                break;
            case 27:
                menuPageActionItem.setIcon(getPreloadedIcon("TASK" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.task"));
                break;
            case 28:
                menuPageActionItem.setIcon(getPreloadedIcon("SPRINT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.sprint"));
                break;
            case 29:
                // Project folders use the folder base here too, as in the search menu.
                menuPageActionItem.setIcon(getPreloadedIcon("CLOSED_FOLDER" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.project_folder"));
                break;
            case 30:
                menuPageActionItem.setIcon(getPreloadedIcon("ATTACHMENT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.document"));
                break;
            case 31:
                menuPageActionItem.setIcon(getPreloadedIcon("DASHBOARD_GROUP" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.dashboard_group"));
                break;
            case 32:
                menuPageActionItem.setIcon(getPreloadedIcon("DASHBOARD_ITEM" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.dashboard_item"));
                break;
            case 33:
                menuPageActionItem.setIcon(getPreloadedIcon("USERGROUP" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.user_group"));
                break;
            case 34:
                menuPageActionItem.setIcon(getPreloadedIcon("SQLREPORT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.sql_report"));
                break;
            case 35:
                menuPageActionItem.setIcon(getPreloadedIcon("EXPLORATORYSESSION" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.exploratory_session"));
                break;
            case 37:
                menuPageActionItem.setIcon(getPreloadedIcon("ASSET" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.asset"));
                break;
            case 38:
                menuPageActionItem.setIcon(getPreloadedIcon("REUSABLE_TESTCASE" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.reusable_testcase"));
            break;
            // The default sets only the UNKNOWN icon and leaves the tooltip as it was.
            default:
                CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[image Loader  ]  ","node type not identified");
                menuPageActionItem.setIcon(getPreloadedIcon("UNKNOWN"));
        }
    }
}
