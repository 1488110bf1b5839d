/*
 * Builds JSON text for a user's dashboard, release notes and message views, using values kept in
 * the HTTP session. Every method is static and follows the same steps: read user_id, and in some
 * methods timetag_id or localization, from the session. It then either writes JSON by hand into a
 * StringBuffer or gives a buffer and a SQL string to the reader from ServiceLocator, which appends
 * its JSON to that buffer. getDashboard joins several of these producers into one document, and
 * the single-list methods near the end reuse the same reader calls on their own. The feature chart
 * and release notes are fixed literals, and the notified-version pair compares and stores the
 * literal "12sp21".
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.servlet.http.HttpSession;

/**
 * Declares no fields, and every method here is static and takes the caller's HttpSession. Nothing
 * is kept between calls except what lives in the session or behind ServiceLocator. No instance is
 * needed, and concurrent requests share no buffer, because each method creates its own.
 */
public class DashboardJson implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread {


  /**************************************************************************
   *  method : getDashboard()
   *  desc   : dashboard JSON listing the current user's pending items
   *************************************************************************/

  public static String getDashboard(HttpSession session) {

    // Concatenating with "" turns the attribute into text even when it is absent. A missing
    // user_id becomes the four-letter string "null" instead of raising an exception, and the
    // reader calls below receive that string. vp_tid is built the same way from timetag_id and
    // goes to every reader call except appendSessionsToExecute, which takes only the user id.
    String vp_uid = "" + session.getAttribute("user_id");
    String vp_tid = "" + session.getAttribute("timetag_id");
    CLocalization lc = (CLocalization) session.getAttribute("localization");

    // One buffer holds the whole response. It is created on each call and leaves the method only
    // as the returned string. The reader's append methods write into this same buffer, so their
    // output lands exactly between the literal text written before and after each call.
    StringBuffer vl_response = new StringBuffer();

    // The document is {"dashboards":[ ... ]}, with one object per list shaped
    // {"type":label,"content":value}. For each entry the code writes the label and "content":
    // first, lets a producer emit the value, then closes with "},". Each producer must therefore
    // emit exactly one complete JSON value and nothing else, or the whole document fails to parse.
    // The first three entries take their values, in order, from getNewFeatures, getDirectMessages
    // and the reader's appendContextualMessages. The contextual entry uses the same query text as
    // getContextualMessages.
    vl_response.append("{\"dashboards\": [");

    // New features
    vl_response.append("{\"type\":\"New features\",\"content\":"); vl_response.append(getNewFeatures(session)); vl_response.append("},");

    // Direct messages not read yet
    vl_response.append("{\"type\":\"Direct messages I have not read yet\",\"content\":"); vl_response.append(getDirectMessages(session)); vl_response.append("},");

    // Contextual messages not read yet
    vl_response.append("{\"type\":\"Contextual Messages I have not read yet\",\"content\":"); ServiceLocator.getReader().appendContextualMessages(vp_uid, vp_tid, vl_response, "SELECT DISTINCT type, id, '', entry_id FROM table_comment_notif WHERE user_id=#user_id# AND type!=0 ORDER BY type, entry_id"); vl_response.append("},");

    //                                                                                                                                                         Id,          Name                           , nb completed, nb of total
    vl_response.append("{\"type\":\"Tests I must author\",\"content\":");           ServiceLocator.getReader().appendTests(vp_uid, vp_tid, vl_response, "SELECT t1.test_id, test_name, status, test_priority,    ( \t  SELECT COUNT(*) \t  FROM table_case  \t  WHERE table_case.test_id=t1.test_id \t  AND testcase_auth_completed=1 \t ) AS completed, \t ( \t  SELECT COUNT(*) \t  FROM table_case \t  WHERE table_case.test_id=t1.test_id \t ) AS total FROM table_test t1, table_test_data, table_test_data_tag WHERE t1.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id# AND t1.author_id=#user_id#");          vl_response.append("},");
    // Same query shape as the author list just above, with two swaps: completed counts cases
    // flagged testcase_dev_completed=1 instead of testcase_auth_completed=1, and the test must
    // have developer_id equal to the user instead of author_id. Each row carries test id, name,
    // status, priority, then completed and total from the two correlated subqueries. For example,
    // a test with 5 cases, 2 of them flagged, gives completed=2 and total=5. The joins through
    // table_test_data to table_test_data_tag keep only tests tagged with the #current_timetag_id#
    // token.
    vl_response.append("{\"type\":\"Tests I must automate\",\"content\":");           ServiceLocator.getReader().appendTests(vp_uid, vp_tid, vl_response, "SELECT t1.test_id, test_name, status, test_priority,      ( \t  SELECT COUNT(*) \t  FROM table_case  \t  WHERE table_case.test_id=t1.test_id \t  AND testcase_dev_completed=1 \t ) AS completed, \t ( \t  SELECT COUNT(*) \t  FROM table_case \t  WHERE table_case.test_id=t1.test_id \t ) AS total FROM table_test t1, table_test_data, table_test_data_tag WHERE t1.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id# AND t1.developer_id=#user_id#"); vl_response.append("},");
    // This entry takes no query string and no timetag. appendSessionsToExecute receives only the
    // user id and the buffer, so every rule for choosing sessions lives inside the reader.
    vl_response.append("{\"type\":\"Sessions I must execute\",\"content\":");       ServiceLocator.getReader().appendSessionsToExecute(vp_uid, vl_response); vl_response.append("},");

    //                                                                                                                                                                                      Id,              Name, status, severity, priority, completion, execution
    vl_response.append("{\"type\":\"Bugs I must fix\",\"content\":");               ServiceLocator.getReader().appendBugs(vp_uid, vp_tid, vl_response, "SELECT table_def_int.defect_id, defect_name, status, severity, priority, completion_percentage, '100' FROM table_def_int, table_def_int_data, table_def_int_data_tag, table_def_int_assigned_to WHERE table_def_int.defect_id=table_def_int_assigned_to.defect_id #condition_current_revision_defint# AND status!=50 AND status!=40 AND assigned_to=#user_id# #sort_clause#"); vl_response.append("},");
    // Bugs to close are chosen by reporter equal to the user and status=40. The fix list excludes
    // status 40, so a bug the user both reported and is assigned appears only here, never in both
    // lists. This is the last entry and ends with a bare "}" instead of "},", which keeps the
    // array free of a trailing comma. A new entry appended after it must add the comma to this
    // line.
    vl_response.append("{\"type\":\"Bugs I must close\",\"content\":");              ServiceLocator.getReader().appendBugs(vp_uid, vp_tid, vl_response, "SELECT table_def_int.defect_id, defect_name, status, severity, priority, completion_percentage, '100' FROM table_def_int, table_def_int_data, table_def_int_data_tag WHERE reporter=#user_id# #condition_current_revision_defint# AND status=40 #sort_clause#"); vl_response.append("}");


    // Closes the dashboards array and then the outer object opened before the first entry; these
    // two characters must stay the final ones written.
    vl_response.append("]}");

    // No try or catch surrounds the producer calls. If any of them throws, the exception leaves
    // this method and none of the partly built text is returned.
    return (vl_response.toString());
  }


  /**************************************************************************
   *  method : getNewFeatures()
   *  desc   : number of changes per version, as chart entries
   *************************************************************************/

  public static String getNewFeatures(HttpSession session) {

    CLocalization lc = (CLocalization) session.getAttribute("localization");

    // Returns a fixed JSON array for a chart, with one {"label","data","color"} object per
    // version, ordered oldest to newest. Every value is a literal and nothing is read from the
    // database, so the chart changes only when these lines change.
    StringBuffer vl_entries = new StringBuffer();

    // Each object is written with its own trailing comma so that all lines share one form. The
    // comma after the final object is removed just before the closing bracket.
    vl_entries.append("[");
    // label is a quoted string, data a bare JSON number and color a quoted string. The extra
    // spaces after commas in later lines are JSON whitespace and do not change the parsed values.
    vl_entries.append("{\"label\":\"12beta\",\"data\":72, \"color\":\"#6699cc\"},");
    vl_entries.append("{\"label\":\"12beta2\",\"data\":73, \"color\":\"#5588bb\"},");
    vl_entries.append("{\"label\":\"12beta3\",\"data\":20, \"color\":\"#4477aa\"},");
    vl_entries.append("{\"label\":\"12\",\"data\":38, \"color\":\"#ff7f00\"},");
    vl_entries.append("{\"label\":\"12sp1\",\"data\":15,  \"color\":\"#ef0000\"},");
    vl_entries.append("{\"label\":\"12sp2\",\"data\":16,  \"color\":\"#df0000\"},");
    vl_entries.append("{\"label\":\"12sp3\",\"data\":31,  \"color\":\"#cf0000\"},");
    vl_entries.append("{\"label\":\"12sp4\",\"data\":13,  \"color\":\"#bf0000\"},");
    vl_entries.append("{\"label\":\"12sp5\",\"data\":22,  \"color\":\"#af0000\"},");
    vl_entries.append("{\"label\":\"12sp6\",\"data\":7,   \"color\":\"#9f0000\"},");
    vl_entries.append("{\"label\":\"12sp7\",\"data\":22,  \"color\":\"#8f0000\"},");
    vl_entries.append("{\"label\":\"12sp8\",\"data\":3,   \"color\":\"#7f0000\"},");
    vl_entries.append("{\"label\":\"12sp9\",\"data\":1,   \"color\":\"#6f0000\"},");
    vl_entries.append("{\"label\":\"12sp10\",\"data\":1,  \"color\":\"#5f0000\"},");
    vl_entries.append("{\"label\":\"12sp11\",\"data\":9,  \"color\":\"#4f0000\"},");
    vl_entries.append("{\"label\":\"12sp12\",\"data\":1,  \"color\":\"#3f0000\"},");
    vl_entries.append("{\"label\":\"12sp13\",\"data\":15, \"color\":\"#2f0000\"},");
    vl_entries.append("{\"label\":\"12sp14\",\"data\":15, \"color\":\"#1f0000\"},");
    vl_entries.append("{\"label\":\"12sp15\",\"data\":3,  \"color\":\"#0f0000\"},");
    vl_entries.append("{\"label\":\"12sp15\",\"data\":3,  \"color\":\"#0f0000\"},");
    vl_entries.append("{\"label\":\"12sp16\",\"data\":4,  \"color\":\"#0e0000\"},");
    vl_entries.append("{\"label\":\"12sp17\",\"data\":4,  \"color\":\"#0d0000\"},");
    vl_entries.append("{\"label\":\"12sp18\",\"data\":5,  \"color\":\"#0c0000\"},");
    vl_entries.append("{\"label\":\"12sp19\",\"data\":10, \"color\":\"#0b0000\"},");
    vl_entries.append("{\"label\":\"12sp20\",\"data\":21, \"color\":\"#0a0000\"},");
    // Last and newest label. It matches the literal that isNewFeaturesNotified compares and
    // setNewFeaturesNotified stores, and it is the first version listed in getReleaseNotes. Those
    // places share one version string and are meant to move together.
    vl_entries.append("{\"label\":\"12sp21\",\"data\":4,  \"color\":\"#090000\"},");
    // remove last comma
    vl_entries.deleteCharAt(vl_entries.length()-1);
    // The deleteCharAt(length()-1) just above removes whatever the last character is, here the
    // comma after the 12sp21 object. For example, a buffer ending in #090000"}, becomes #090000"}
    // before "]" is added. The removal is unconditional, so if every entry line were taken out,
    // the opening "[" itself would be deleted.
    vl_entries.append("]");

    // The caller receives a bare array with no wrapper object. getDashboard places it directly as
    // the content value of its new-features entry.
    return (vl_entries.toString());
  }

  /**************************************************************************
   *  method : getReleaseNotes()
   *  desc   : release notes, only for the supported languages
   *************************************************************************/

  public static String getReleaseNotes(HttpSession session)
  {
    // The buffer starts empty and is filled only inside the language check. For a language outside
    // the list, the method therefore returns an empty string instead of an empty JSON object.
    StringBuffer vl_entries = new StringBuffer();

    // The session must hold a CLocalization under "localization". getLanguage() is called on it on
    // the next line with no check, so a session without that attribute raises a
    // NullPointerException before any output is built.
    CLocalization lc = (CLocalization) session.getAttribute("localization");

    String currentLanguage = lc.getLanguage();

    // Exact, case-sensitive equality against nine codes: en, fr, es, it, de, pl, zh, nl, ko. A
    // value such as "EN" or "en_US" fails every test and leads to the empty result. All notes
    // below are the same English text for every listed language, so this check decides only
    // whether notes are returned at all.
    if (currentLanguage.equals("en") || currentLanguage.equals("fr")|| currentLanguage.equals("es") || currentLanguage.equals("it") || currentLanguage.equals("de") || currentLanguage.equals("pl") || currentLanguage.equals("zh") || currentLanguage.equals("nl") || currentLanguage.equals("ko")) {

      // The payload shape is {"objects":{"object":[ ... ]}}, a single-key object wrapping another
      // single-key object that wraps the array. The three closing characters written after the
      // last entry must mirror these two opening lines exactly.
      vl_entries.append("{\"objects\":");
      vl_entries.append("{\"object\": [");

      // Every entry is an object with four keys: version (string), domain and type (bare numbers),
      // and content (string). Nothing here maps the numbers to names; they pass through as
      // written. Content is raw JSON text with no escaping applied, so a double quote or backslash
      // inside a note must be written already escaped, or the whole array stops parsing.
      vl_entries.append("{\"version\":\"12sp21\", \"domain\":2, \"type\":2, \"content\":\"Regression: all results tables are empty\"},");
      vl_entries.append("{\"version\":\"12sp21\", \"domain\":2, \"type\":2, \"content\":\"SQL report: providing incorrect/invalid SQL queries, generates a SQL connexion leak\"},");
      vl_entries.append("{\"version\":\"12sp21\", \"domain\":2, \"type\":2, \"content\":\"[D_3184] Move tests > ERROR message\"},");
      vl_entries.append("{\"version\":\"12sp21\", \"domain\":2, \"type\":2, \"content\":\"[D_3243] Copy test from category to another occurs an error message\"},");

      // Entries are grouped by version, newest first, which is the reverse of the chart order in
      // getNewFeatures. The client receives no grouping other than the repeated version string on
      // each object, and the array keeps exactly the order of these lines.
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"Gitlab performances improvement (support of project filtering on IDs)\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"Idempotency/deduplication implementation (using 'X-Request-ID')to avoid duplicate requests on time-consuming requests\"},");
      // Content starting with "- " continues the header entry before it, here the deduplication
      // note. The JSON has no nesting, so the link between a header and its sub-points rests only
      // on their order. A line inserted between them would place the sub-points after the wrong
      // header.
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"- getRequirementsTree()\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"- getBugsTree()\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"- downloadZippedHtmlReport()\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"- downloadPdfReport()\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"- downloadWordReport()\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"- downloadXmlReport()\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"- downloadExcelReport()\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"100% efficient cache management issue (no need to sometime clear browser's cache after an update)\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"Add a menu to export graph\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":1, \"content\":\"Remove useless traces (only in Fine level)\"},");

      // Here the type changes from 1 to 2 within the same version. No sorting step groups entries
      // by type or domain, so the order clients see is exactly the order of these lines.
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":2, \"content\":\"Generate Report: Replace window.open() by xhr request to improve UX\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":2, \"content\":\"[D_3266] Drag & drop > Tests > Cannot move a folder from category to another category\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":2, \"content\":\"[D_3265] Drag & drop > Cannot move multiple folder from company to company\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":2, \"content\":\"[D_3269] Tests > when navigating between tests the changes are not being saved\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":2, \"content\":\"[D_3261] Testcases > Update details field occurs an error message\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":2, \"content\":\"[D_3182] Requirements > Bulk update issues\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":2, \"content\":\"[D_3215] Unwanted spaces are added in the WEB version Editor if inner links are used\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":2, \"content\":\"[D_3129] Bugs > Kanban View changes not reflected in Main Treeview\"},");
      vl_entries.append("{\"version\":\"12sp20\", \"domain\":2, \"type\":2, \"content\":\"[D_3253] Rich text > Inserting an image displays it in the 'Name' field\"},");

      // A version group may hold entries of one type only. 12sp19 has only type 2 entries, and
      // nothing in the code requires both types to be present for a version.
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"Statistics calculation issue on session's test results where some tests have been removed on the fly\"},");
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"Session start date may be changed in some cases \"},");
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"[D_3150] Add undo/redo functionality to rich text (duplicated [D_1695], [D_2763])\"},");
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"[D_3236] Session > Hovering over a session does not display the session's node tooltip\"},");
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"[D_3198] Run session > Stop date is not set in the details tab after clicking the 'Return' button\"},");
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"[D_3238] Session > Stop button change the stop date in details interface\"},");
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"[D_3158] Run session > Add result > Error message\"},");
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"[D_3220] Requirements > Coverage: Refresh issue\"},");
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"[D_3223] Spec > Coverage > Tests TreeView: The priority column does not display data in the correct format\"},");
      vl_entries.append("{\"version\":\"12sp19\", \"domain\":2, \"type\":2, \"content\":\"[D_3227] Exploratory session > An error message appears when clicking 'Open' in the smart tooltip of a bug\"},");

      // Each line of a group repeats its version string in full. Renaming a version means changing
      // every line of that group, plus the matching chart label in getNewFeatures if one exists.
      vl_entries.append("{\"version\":\"12sp18\", \"domain\":2, \"type\":2, \"content\":\"[D_3208] Users > Create member: the selection of a team is accessible\"},");
      vl_entries.append("{\"version\":\"12sp18\", \"domain\":2, \"type\":2, \"content\":\"[D_3211] Access rights > Oops: when switching to a team and navigating to an empty interface\"},");
      vl_entries.append("{\"version\":\"12sp18\", \"domain\":2, \"type\":2, \"content\":\"[D_3070] When creating a new item, the auto-scrolling is not working\"},");
      vl_entries.append("{\"version\":\"12sp18\", \"domain\":2, \"type\":2, \"content\":\"[D_3179] Campaign > Tests input tree: undefined Tests\"},");
      vl_entries.append("{\"version\":\"12sp18\", \"domain\":2, \"type\":2, \"content\":\"[D_3116] Treeview v2: Copy sut, undefined coverage\"},");

      // Notes with and without a bracketed reference prefix are mixed within a group. The prefix
      // is just leading content text, and nothing parses or links it.
      vl_entries.append("{\"version\":\"12sp17\", \"domain\":2, \"type\":2, \"content\":\"Loop of error messages while accessing some radio-button selection trees in some very rare conditions\"},");
      vl_entries.append("{\"version\":\"12sp17\", \"domain\":2, \"type\":2, \"content\":\"[D_3195] Sessions do not display under the campaign after creating a schedule, even after a refresh\"},");
      vl_entries.append("{\"version\":\"12sp17\", \"domain\":2, \"type\":2, \"content\":\"[D_3137] Delete a session in a campaign: the tree's columns are unexpectedly hidden\"},");
      vl_entries.append("{\"version\":\"12sp17\", \"domain\":2, \"type\":2, \"content\":\"[D_3198] When a session stops, the stop date in the right hand-side panel is not updated\"},");

      // The single quotes around words in this content are ordinary characters inside a JSON
      // string, so they need no escaping, unlike double quotes.
      vl_entries.append("{\"version\":\"12sp16\", \"domain\":2, \"type\":1, \"content\":\"Localization for 'sequential view' + 'tree view'\"},");
      vl_entries.append("{\"version\":\"12sp16\", \"domain\":2, \"type\":2, \"content\":\"SUT details are shown twice in some specific cases\"},");
      vl_entries.append("{\"version\":\"12sp16\", \"domain\":2, \"type\":2, \"content\":\"High volume automated tests: implement a retry mechanism to avoid deadlocks in transactions\"},");
      vl_entries.append("{\"version\":\"12sp16\", \"domain\":2, \"type\":2, \"content\":\"[D_3200] Input trees: when clicking on 'Only selected' filter on radio-button selection trees, an error message is displayed\"},");

      vl_entries.append("{\"version\":\"12sp15\", \"domain\":2, \"type\":1, \"content\":\"UX: Automatically set cursor focus to the search input by default\"},");
      vl_entries.append("{\"version\":\"12sp15\", \"domain\":2, \"type\":2, \"content\":\"In some cases, some tree columns not visible with long text\"},");
      vl_entries.append("{\"version\":\"12sp15\", \"domain\":2, \"type\":2, \"content\":\"[D_3160] Session > Session Marked as Stopped When Modifying Name or Executing Manually\"},");

      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":1, \"content\":\"End of the migration of the tree - better 'expand all' in the select boxes\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"Many issues while expanding trees with selected items and/or that contains large deepness\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"Issue with loading icon spinning indefinitely on campaign containing a scheduler\"},");
      // A header whose content ends in a colon, followed by "- " lines, is the pattern used here
      // for multi-point notes. The colon is only text; the sub-points below are separate objects
      // at the same level.
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"[D_3172] Many issues while reordering testcases within a test:\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"- Remove effect when drag-and-drop is not possible\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"- Disable drag-and-drop when the node is not allowed to be moved (global management)\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"- Handle the case of Freeze/signed nodes\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"- No more full tree refresh (only as a fallback)\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"- After attempting to drag and drop to a disallowed node, the node remains selected\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"- Auto-scrolling when required\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"- UI inconsistencies\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"[D_3170] Input Tree > Agent Selection: Displays 'undefined' and fails to save the selected agent\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"[D_3171] JIRA requirements/bugs are displayed in the tree with their 'long ID' instead of their 'JIRA key'\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"[D_3176] Session > Results > cannot add a new bug\"},");
      vl_entries.append("{\"version\":\"12sp14\", \"domain\":2, \"type\":2, \"content\":\"[D_3175] Session > Results > Link to an existing bug: oopss message\"},");

      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":1, \"content\":\"True treeview in the manual test execution + Sessions > Results UI\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"Protection server side and client side against copying or moving a folder in one of its descendants\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3153] Dark mode: Exploratory testing : cursor not visible in the notes\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3122] Session > R\u00e9sultats > Tests/Testcases/steps: cursor\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3166] Copy/move folder is not be possible in descendant folder\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3127] Creating an item from a closed folder shows it twice\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3144] Limitations in 'Copy/Move Folder' operations\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3108] The message 'No action available' is no longer displayed in the context menu\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3140] Requirements: copy/move folder: oops message when clicking on submit button\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3164] After renaming an item, clicking on another item does not update the renamed node in the tree and right\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3097] Moving a folder doesn't preselect the parent folder\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3156] Session > Result_update > Error message when there is no agent selected\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3162] History list: the avatar is not displayed\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3124] Integrated requirements: > Folder : No dropdown menu option appears in the main menu when selecting an item\"},");
      vl_entries.append("{\"version\":\"12sp13\", \"domain\":2, \"type\":2, \"content\":\"[D_3149] Id confusion between Tests and Folders\"},");

      // A group may consist of a single entry. Its trailing comma is still needed because further
      // entries follow, and only the very last entry of the array goes without one.
      vl_entries.append("{\"version\":\"12sp12\", \"domain\":2, \"type\":2, \"content\":\"CRITICAL: server issue with trees having a huge deepness\"},");

      vl_entries.append("{\"version\":\"12sp11\", \"domain\":2, \"type\":1, \"content\":\"Ability to update the comment when changing a results\"},");
      vl_entries.append("{\"version\":\"12sp11\", \"domain\":2, \"type\":2, \"content\":\"MANY bug-fixes about the new tree implementation\"},");
      vl_entries.append("{\"version\":\"12sp11\", \"domain\":2, \"type\":2, \"content\":\"[D_3119] Filter doesn't return the right result when the filter return empty folder\"},");
      vl_entries.append("{\"version\":\"12sp11\", \"domain\":2, \"type\":2, \"content\":\"[D_3100] Cannot move/copy folders : all folders are disabled\"},");
      vl_entries.append("{\"version\":\"12sp11\", \"domain\":2, \"type\":2, \"content\":\"[D_3120] Update test type: Kanban view not refreshed\"},");
      vl_entries.append("{\"version\":\"12sp11\", \"domain\":2, \"type\":2, \"content\":\"[D_2549] A full-page refresh is required to retrieve Kanban updates\"},");
      vl_entries.append("{\"version\":\"12sp11\", \"domain\":2, \"type\":2, \"content\":\"[D_3134] Campaign import: if the user has is not auhtorized, a Oopss is reported\"},");
      vl_entries.append("{\"version\":\"12sp11\", \"domain\":2, \"type\":2, \"content\":\"[D_3135] Campaign import: at the end of the import, a Oopss is reported in specific cases\"},");
      vl_entries.append("{\"version\":\"12sp11\", \"domain\":2, \"type\":2, \"content\":\"[D-3087] Impossible to update a result\"},");

      // 12sp10 and 12sp9 below carry identical content. Nothing deduplicates the text, so each
      // becomes its own object, told apart only by its version value.
      vl_entries.append("{\"version\":\"12sp10\", \"domain\":2, \"type\":2, \"content\":\"MANY bug-fixes about the new tree implementation\"},");

      vl_entries.append("{\"version\":\"12sp9\", \"domain\":2, \"type\":2, \"content\":\"MANY bug-fixes about the new tree implementation\"},");

      // Under 12sp8 the type 1 entries come before type 2, as in most groups. The array preserves
      // this only because of line order, since the code never sorts.
      vl_entries.append("{\"version\":\"12sp8\", \"domain\":2, \"type\":1, \"content\":\"When calculating coverage the data where not 100% fresh (always picked from the last cache)\"},");
      vl_entries.append("{\"version\":\"12sp8\", \"domain\":2, \"type\":1, \"content\":\"When requesting requirement data from the JIRA plugin, the complete requirement tree was always fetched\"},");
      vl_entries.append("{\"version\":\"12sp8\", \"domain\":2, \"type\":2, \"content\":\"MANY bug-fixes about the new tree implementation\"},");

      vl_entries.append("{\"version\":\"12sp7\", \"domain\":2, \"type\":1, \"content\":\"Completely new Treeview (v2) implementation on all trees\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":2, \"type\":1, \"content\":\"Get rid of tree footers (testcases and sessions are now appearing in the tree itself)\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":2, \"type\":1, \"content\":\"Animation when the tree is loading\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":2, \"type\":1, \"content\":\"Ensure Gitlab connectors are returning exact matches with the projects keys in filters\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":2, \"type\":1, \"content\":\"Ensure Gitlab connectors are returning only non-empty projects\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":2, \"type\":1, \"content\":\"New generator for PDF and DOCX reports (experimental)\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":2, \"type\":2, \"content\":\"Cache issue when changing team's access rights (users had to force refresh to get the right tree)\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":2, \"type\":2, \"content\":\"When setting access rights to teams, categories with id<10 were not included\"},");

      // Within 12sp7, entries with domain 3 follow those with domain 2. Domain, like type, is a
      // plain number, and the order between domains is again only the order of these lines.
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"13 new methods (prepation for the Document module):\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- getDocumentsTree()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- getDocumentDetails()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- getDocumentRevisions()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- getDocumentFreezeStatus()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- moveDocuments()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- freezeDocument()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- unfreezeDocument()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- deleteDocuments()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- getDocumentChanges()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- downloadDocument()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- downloadDocumentRevision()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- uploadDocument()\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"1 updated method:\"},");
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":3, \"type\":1, \"content\":\"- deleteSessions() delete only sessions that are in INITIALIZED, ARMED or TERMINATED state\"},");

      // Domain 5 appears only in this entry. Nothing validates domain or type values, so any
      // integer literal written here is emitted unchanged.
      vl_entries.append("{\"version\":\"12sp7\", \"domain\":5, \"type\":1, \"content\":\"Docker: completely new image (to improve security/cyber) based on Fedora / recent linux kernel\"},");

      vl_entries.append("{\"version\":\"12sp6\", \"domain\":2, \"type\":1, \"content\":\"Access Rights: migration to new Treeview v2 (a completely new implementation of the tree widget that will be deployed in the future on all the other modules)\"},");
      vl_entries.append("{\"version\":\"12sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_2854] Gherkin loading with skeleton (when the statements catalog is not yet available - only on first use)\"},");
      vl_entries.append("{\"version\":\"12sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_2882] Gherkin: error when refreshing the page\"},");
      vl_entries.append("{\"version\":\"12sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_2817] Results not exported in csv report\"},");
      vl_entries.append("{\"version\":\"12sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_2873] Fix double display issue after treeview refresh\"},");
      vl_entries.append("{\"version\":\"12sp6\", \"domain\":2, \"type\":2, \"content\":\"[D_2805] Adding an horizontal scrollbar when a very large table is inserted\"},");

      vl_entries.append("{\"version\":\"12sp6\", \"domain\":3, \"type\":1, \"content\":\"1 updated method:\"},");
      vl_entries.append("{\"version\":\"12sp6\", \"domain\":3, \"type\":1, \"content\":\"- getPluginRequirementData() enriched with additional information\"},");

      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":1, \"content\":\"Mantis REST connector: Add the filter on status at the source (as opposed to filter after all the tickets have been fetched)\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":1, \"content\":\"More consistent 'not executed' button (in light and dark mode)\"},");
      // The braces in {0} and {1} sit inside a JSON string, so they are ordinary characters. No
      // formatting or placeholder replacement is applied to any content in this method.
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_913]  Add the sentence 'This {0} is covering X {1}' in a few places where it was missing\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2847] Gherkin widget disappears in Details tab (for instance if opening a old revision of the test before)\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2850] Adding test in a campaign can actually remove some if they are not visible and with a check\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2598] Create schedule modal: issue with the display of tree input fields\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2808] Progression > External connectors should not display charts related to active bugs age\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2822] Add the return run session icon in the Dark theme\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2830] Impact > Tests: Problem with 'Tests' word\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2795] Add loading animation in Results tab of the exploratory session section\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2841] Error parsing the rights structure of team\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2445] Problem displaying the content of the treeview\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2844] Coverage: Problem with 'Expand all' button\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2845] Access rights > 'Collapse All' functionality doesn't work correctly\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"[D_2840] Conflict between 'view type' and 'Expand all'\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"Fix drag icons\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"Additional protection to avoid moving a folder to one of its descendants\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"Fix issue related to level of current node\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"Companies and categories not included in the access rights with huge trees\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":2, \"type\":2, \"content\":\"Several form update problems when using SQLServer\"},");

      vl_entries.append("{\"version\":\"12sp5\", \"domain\":3, \"type\":1, \"content\":\"1 new method:\"},");
      vl_entries.append("{\"version\":\"12sp5\", \"domain\":3, \"type\":1, \"content\":\"- getTestcaseReusableTestcaseId()\"},");

      // Numbers written with a dot separator, such as 100.000, sit inside the content string and
      // are never parsed as numbers by JSON or by this code.
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":1, \"content\":\"Performance improvements on all trees (especially in Access-rights trees):\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":1, \"content\":\"- Improved drastically load time by processing data in chunks\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":1, \"content\":\"- huge optimization to handle large trees (> 100.000 items)\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":1, \"content\":\"- huge optimization to handle trees with a large number of folders/subfolders (> 20.000 items)\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":1, \"content\":\"Add loading effects when:\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":1, \"content\":\"- the tree is loading\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":1, \"content\":\"- a node is selected (loading effect propagated to all descendants)\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":1, \"content\":\"- a tree selection is validated\"},");

      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":2, \"content\":\"On large trees:\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":2, \"content\":\"- building the tree was very long\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":2, \"content\":\"- Selection of root was not working properly\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":2, \"content\":\"- Selection of a folder was not automatically selecting ALL descendants\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":2, \"content\":\"- Selection of a folder containing many descendants was taking ages\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":2, \"content\":\"- Expand was very time-consuming\"},");
      vl_entries.append("{\"version\":\"12sp4\", \"domain\":2, \"type\":2, \"content\":\"- Selection marks not always consistent among the nodes\"},");

      // Under 12sp3 the type 1 list mixes plain entries with headers and their "- " sub-points.
      // Adding a sub-point means inserting it directly after its header line.
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Support of execution options for automated tests execution:\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"- Any agent\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"- First agent in pool\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"- All agents in pool\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Ability to copy a configuration\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Display the configuration Ids (e.g. useful for XContinuousIntegration's configuration)\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Performances improvements in the session manual execution interface\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Performances improvements in Session > Results > Treeview\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"When creating a test, option to automatically create a default testcase\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Clearer 'return' button from the session manual execution interface (replacement of the two existing buttons by one clearer one to the top-left)\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Additional protection from deletion of special data\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Improvements on XReportDebugger:\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"- Support multiple requirement connectors\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"- Support multiple bug connectors\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Loading animation on admin tools and other time-consuming tasks\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Horizontal scrollbar on large tables in SQL queries and other location\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Auto-submit message wrongly placed in the Exploratory Session Execution interface\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":1, \"content\":\"Protection against wrong configuration of connectors to avoid a generic helpless error\"},");

      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_2526] Run_session: problem with adding a bug in certain configurations\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_1491] When creating an object from context menu, callback called twice\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":2, \"content\":\"D_2195] The drag and drop operation doesn't work properly\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_2815] Error when creating session when a schedule is selected\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":2, \"content\":\"[D_2777] Flow modal spec: fix a tab in the modal specification\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":2, \"content\":\"Error due to missing statements when displaying run-session/session-results before having edited any Gherkin syntax\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":2, \"content\":\"Folder 'Administration' should not be deletable\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":2, \"content\":\"Cosmetic issue in table header + add horizontal scrolling \"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":2, \"type\":2, \"content\":\"Minor issue about help illustration\"},");

      // A header whose content states a count is plain text. The code does not compute that count
      // or check it against the lines that follow.
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":3, \"type\":1, \"content\":\"3 updated methods:\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":3, \"type\":1, \"content\":\"- getSessionAgents() includes the 'pick' type\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":3, \"type\":1, \"content\":\"- getScheduleAgents() includes the 'pick' type\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateSessionAgents(): anyAgent replaced by pick\"},");
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":3, \"type\":1, \"content\":\"- updateScheduleAgents(): anyAgent replaced by pick\"},");

      // Domain 100 is the largest domain literal in the list. As a bare number it takes no quotes,
      // while version and content always do.
      vl_entries.append("{\"version\":\"12sp3\", \"domain\":100, \"type\":1, \"content\":\"Improvements on the Testlink to XStudio converter\"},");

      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":1, \"content\":\"Capability to add/remove links from the flow view\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":1, \"content\":\"Robustness about the mime-type for image or attachments downloading\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":1, \"content\":\"Gitlab connector:\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":1, \"content\":\"- Retrieve also sub-projects\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":1, \"content\":\"- Performances major improvements when there are hundreds of projects\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":1, \"content\":\"Performance improvement: hide the blocking task fetching all the Gherkin statements at login time\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":1, \"content\":\"Statistics/charts: remove the annoying zoom effect but add a expand view for each individual charts allowing to zoom in/out\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":1, \"content\":\"Improve the 'TestLink to XStudio' importer to support more formatting\"},");

      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":2, \"content\":\"Images or attachments cannot be downloaded when using SQLServer\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":2, \"content\":\"Impossible to create a bug or a requirement in synchronous mode with specific versions of JIRA\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":2, \"content\":\"JIRA connector does not support status or type filter containing single-quotes\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":2, \"content\":\"Bug progression metrics may be 'split' on specific connectors\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_2793] Session creation: bad display of 'Overloading' tab content\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_2691] Incomplete prefix in campaign folder results ('R..')\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_2780] Flow modal -> SUTs ->Selection Color problem in Treeview\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_2792] Copy folder does not preselect the parent folder as the destination folder\"},");
      vl_entries.append("{\"version\":\"12sp2\", \"domain\":2, \"type\":2, \"content\":\"[D_2764] Statistics: wrong order of status/priority/severity in the charts for integrated items\"},");

      // 12sp1 is the last service-pack group before the plain "12" group. The chart in
      // getNewFeatures uses the same label strings in the opposite order.
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":1, \"content\":\"Ability to set the whole traceability from the visual 'flow' view (with real-time update)\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":1, \"content\":\"Improved performance on Mantis connectors\"},");

      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"Couldn't get the gitlab requirements or bugs e.g. if one project in the filter does not exist\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"Incorrect bug folder progression as date order is not preserved (weird curves)\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"Hide/show results piechart filter does not work \"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"Progression graph: must use the right colors in the stacked chart\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"Custom launchers not visible in the list\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"Empty or incorrect defects by age graph\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"Select an empty folder in the campaign tree pops up an error message\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"Tree filter sometimes does not work when searching for custom field or attributes values containing accents or exotic characters\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"Tree filter does not support well the DIFFERS operator in some cases\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_2740] Digital signature control center: Scrolling problem\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_2525] Login: translation issue\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_2727] Testcase creation: an error message pops up when navigating to Param tab\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_2447] Fixed: param value cannot contains ' character\"},");
      vl_entries.append("{\"version\":\"12sp1\", \"domain\":2, \"type\":2, \"content\":\"[D_2761] Fixed: progression graph: layout issue when resizing the browser\"},");

      vl_entries.append("{\"version\":\"12sp1\", \"domain\":100, \"type\":1, \"content\":\"JIRA add'on: selecting a JIRA requirement, we now also show the tests that were never executed\"},");


      // The 12 group starts here. Its version string has no suffix, so it is a separate value from
      // "12sp1" and "12beta" in any string comparison.
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"Overloading of the attribute and parameter values for each session is now possible\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"- Create session > Overloading > Add 2 new sub tabs 'Attributes' and 'Params'\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"- Edit Session > Add 2 new sub tabs 'Attributes' and 'Params'\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"Global audit log (to check all events that have occurred in XStudio)\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"New metrics:\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"- Bug folder statistics: status/severity/priority per active bugs age\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"- Bug folder progression statistics per status/severity/priority\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"- Include the historization of the bug statistics in the daily batch\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"Improvements on JIRA's XStudio add'on (both-way integration):\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"- Nicer report\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"- View on the 10 last results of each linked tests\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"- More details on the requirements and bugs linked (even when they are coming from third-party systems)\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"JIRA and Gitlab connectors: Performance optimization (to fetch only what's necessary for each user based on his workspace selection)\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"Redmine connector: add support for Type and Status filtering\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"Bulk update for Exploratory Sessions\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"Smart tooltips for Exploratory Sessions\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"Generic implementation of multi-criteria table filtering on tables (available for 'Audit Log' and 'Digital Signature control center')\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":1, \"content\":\"General minor performances improvements\"},");

      // Every type 2 entry of this group starts with "- " even though no header entry sits above
      // them. Here the prefix is purely textual and implies no parent.
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- [D_2721] Add a column to specify if the attribute is dynamic or not (overloadable)\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- [D_2711] Tests: An error message is displayed when navigating to 'Attributes' tab\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- [D_2712] Testcases : an error message is displayed when navigating to the 'Params' tab\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- [D_2690] Run exploratory session > Smart tooltip: the 'Open' button is not working\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- [D_2686] during the execution of a session or an exploratory session, the bug's name does not contain the syntax D_ before the id\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- [D_2702] Create exploratory session modal: the illustration is missing\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- [D_2691] Exploratory session: The folder content displays only specific data for the campaigns\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- [D_2640] Navigation bar: alignment issue in the help modal\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- [D_2714] Sut: an error message pops up when switching quickly between KPIs interfaces\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- Gherkin Steps are not pulling in the correct 'Help' information. Many of the Steps are pulling in the wrong instructions\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- Multiple api call after click tests# action to show related tests \"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- Minor CSS fixes\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- Protection against XSS Attack in one specific screen\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":2, \"type\":2, \"content\":\"- Table widget: fix pagination\"},");

      // The header counts eight new methods as text, and eight "- " lines follow. The code keeps
      // no link between the stated number and the lines.
      vl_entries.append("{\"version\":\"12\", \"domain\":3, \"type\":1, \"content\":\"8 new methods:\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":3, \"type\":1, \"content\":\"- updateExploratorySessionsAssignedTo()\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":3, \"type\":1, \"content\":\"- getBugFolderStatisticsPerActiveBugAge()\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":3, \"type\":1, \"content\":\"- updateDefectHistory()\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":3, \"type\":1, \"content\":\"- getBugFolderStatusProgress()\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":3, \"type\":1, \"content\":\"- getSessionAttributes()\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":3, \"type\":1, \"content\":\"- getScheduleAttributes()\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":3, \"type\":1, \"content\":\"- getConfigurationJarName()\"},");
      vl_entries.append("{\"version\":\"12\", \"domain\":3, \"type\":1, \"content\":\"- copyConfiguration()\"},");

      vl_entries.append("{\"version\":\"12\", \"domain\":100, \"type\":1, \"content\":\"Testlink to XStudio converter\"},");

      // 12beta3 opens with a single type 1 entry and then lists type 2 entries. Groups may have
      // any number of entries of either type.
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":2, \"type\":1, \"content\":\"Flow diagrams: remove useless tooltips on hover\"},");

      vl_entries.append("{\"version\":\"12beta3\", \"domain\":2, \"type\":2, \"content\":\"- Generate testcases from an exploratory session generates incorrect type, priority and executability\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":2, \"type\":2, \"content\":\"- Agent blocked if the session is deleted while being executed\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":2, \"type\":2, \"content\":\"- Perf: regression in tables having more than 10k items\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":2, \"type\":2, \"content\":\"- Gitlab connection manager handles all the 2xx as success\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":2, \"type\":2, \"content\":\"- [D_2705] Settings user prefs: The username and password are not mandatory\"},");

      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"14 new methods:\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- getCampaignAttributes() (used during creation of session of schedule)\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- getCampaignParams() (used during creation of session of schedule)\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- getSessionAttributes()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- getSessionParams()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- deleteSessionAttributes()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- insertSessionAttributes()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- deleteSessionParams()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- insertSessionParams()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- getScheduleAttributes()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- getScheduleParams()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- deleteScheduleAttributes()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- insertScheduleAttributes()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- deleteScheduleParams()\"},");
      vl_entries.append("{\"version\":\"12beta3\", \"domain\":3, \"type\":1, \"content\":\"- insertScheduleParams()\"},");

      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"Exploratory Sessions support:\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"- Charter\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"- Notes and results\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"- PDNL editor (with auto-completion, syntax highlighting etc.) to automatically generate standard testcase procedures from notes\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"- Time recording\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"- Real-time (and filterable) result statistics from the content of the notes\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"- Creation of bugs (integrated, generic or third-party) from the execution panel\"},");
      // Parentheses in content are plain string characters, so this header and its two sub-points
      // need no special handling.
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"Digital signature for regulated business (only with Enterprise license):\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"- signature\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"- Verification\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"Add draggable row capability in the standard 'table' widget\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"Illustration for 'no data because of filter'\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"A few ergonomics changes\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":1, \"content\":\"New protection and better error message when couldn't fetch issue types or priorities from JIRA\"},");

      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"[D_2584] Regression Issue: content problem in 'Members' and 'Roles' tabs\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"[D_2636] Suts Attachment Delete problem\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"[D_2614] Attributes: The illustration is not applied\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"[D_2613] Members The illustration is not applied\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"[D_2630] Gherkin steps: THe illustration is not applied\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"[D_2600] Custom field modals: The illustration is not applied + add help UI to create and delete \"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"[D_2588] Table integration Gherkin Steps -> Tests of statements\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"[D_2639] Problem with smart tooltips (regression in v12beta)\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"Critical: Problem to fetch the statements with on-premise install when using Microsoft SQL Server\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"In SQL report form, the query field is not mandatory \"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"The CSV export icon is absent in both the dark and legacy themes\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"Use 2 possible API formats to fetch metadata from JIRA\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":2, \"type\":2, \"content\":\"Empty campaign folders were not working in some cases\"},");

      // Domain 1 appears only in this entry. As with every other entry, the number is passed
      // through unchanged with no lookup.
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":1, \"type\":2, \"content\":\"Delete orphan attachments stored in SMB drive generates an OutOfMemory if the number of files to be sanitized is huge\"},");

      // The same method names can appear under several versions, as here and in the 12beta group.
      // Nothing checks for repeated content across groups.
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"37 new methods:\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- getSignatureForm()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- signSut()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- signRequirement()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- signSpecification()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- signTest()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- signTestcase()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- signCampaign()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- signSession()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- signBug()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- chekUserPassword()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- verifySutSignature()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- verifyRequirementSignature()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- verifySpecificationSignature()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- verifyTestSignature()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- verifyTestcaseSignature()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- verifyCampaignSignature()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- verifySessionSignature()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- verifyBugSignature()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- getSignatureLog()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- verifySignatures()\"},");

      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionForm()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionDetails()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- createExploratorySession()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- updateExploratorySessionDetails()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- updateExploratorySessionStartDateTime()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- updateExploratorySessionStopDateTime()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- updateExploratorySessionsPriority()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- updateExploratorySessionAssignedTo()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- updateExploratorySessionSut()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- linkExploratorySessionToBugs()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- insertExploratorySessionAttributeValue()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- removeExploratorySessionAttributeValue()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- deleteExploratorySessions()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- moveExploratorySessions()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- copyExploratorySessions()\"},");

      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- getLicense()\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":3, \"type\":1, \"content\":\"- generateTestcases()\"},");

      // Domain 100 entries for 12beta2 come last in their group, after domain 3, again only
      // because of line order.
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":100, \"type\":1, \"content\":\"SOATest launcher:\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":100, \"type\":1, \"content\":\"- Add new protection for more robustness (i.e. testsuite containing no direct test etc.)\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":100, \"type\":1, \"content\":\"- Support testcase with single-quote in their names\"},");
      // Square brackets, @, = and angle brackets inside content need no escaping in JSON. Only
      // double quotes, backslashes and control characters would.
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":100, \"type\":1, \"content\":\"- Support testcase in TestSuite[@name='Scenario: <testcase>'] OR TestSuite[@name='Test Suite: <testcase>']\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":100, \"type\":1, \"content\":\"Agilitest launcher:\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":100, \"type\":1, \"content\":\"- Command line uses -Doutput rather than -DOutput\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":100, \"type\":1, \"content\":\"- Add attachment: suite_html.xml\"},");
      vl_entries.append("{\"version\":\"12beta2\", \"domain\":100, \"type\":1, \"content\":\"- Add attachment: ats-test-report.html\"},");

      // 12beta is the oldest group and closes the array. Read from the top, the versions here run
      // in the reverse of the chart labels in getNewFeatures, from its last label back to its
      // first.
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"New table widget replacing all the existing tables in XStudio supporting:\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- paging,\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- filtering,\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- search\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- sorting\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- export to CSV\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- new extra features in the future\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Full traceability network diagram including SUTs, Requirements, Specifications, Tests and Bugs at any level of any tree:\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- Root, connector, folder and leaves\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- highlight of the immediate path when hovering a node\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- highlight of all the compatible path when hovering a link\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Full inner links diagram between requirements or tests:\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- Root, connector, folder and leaves\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Migration of all the charts to v3 to v5 (based on Canvas)\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Help illustrations on all the popup/modal windows\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- collapsable panel\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- saved hide/show status\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"No data illustration on other pages when no data are available\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Automatic management of switching from\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- without specs --> with specs\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- with specs    --> without specs\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"TRAC connector:\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- 3 filtering parameters available: project, status, type\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- Performances improvements (REST paging)\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Tree filtering on requirements and bugs is now dynamic and automatic when we add a new connector\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"SQL report: new editor supporting:\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- Syntax highlighting\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"- Change all occurrences\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"SOATest launcher: support new format used in recent versions including the full recursive structure of the testsuites\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Reordered getLicenseWarning() and getSsoSettings() for performance enhancement\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Pako lib: replace CDN Inclusion with local library integration\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Add WARNING log in the server trace when there is a misconfiguration on the REST API parameters\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"Default Error 404 page (pointing to acmesoft/xstudio.web/notfound.html)\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"[R_1251] Reorder the tests in a campaign based on priority\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"[R_1237] Move the import button to the menu\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":1, \"content\":\"[R_1282] From a bug, ability to see ALL the tests within their session that found that bug\"},");

      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"TRAC connector:\"},");
      // Content beginning with ". " works like the "- " prefix as a written sub-point marker. Both
      // prefixes occur in this list, and nothing normalises them.
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\". Various problems fetching the tree\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\". Server error while calculating the issue status\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\". Problems with milestones having a '/' character in their names (tickets stored in the wrong milesotnes or duplicated)\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"Gherkin editor: Remove blank spaces after/end of statement to avoid issues in syntax checking\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"Use 'coverage' color in the charter to highlight the coverage figure in the piechart's explanations\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"Email notification not sent in french when it is supposed to do so\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"SUT results at testcase level reports empty data when specifications are enabled\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"Error during validation of the SQL queries\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"SQL report remove HTML tag from SQL Query\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"SQL report Decode HTML entities 'nbsp' tag in SQL Query\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"Couldn't create a SSO connector if sso.conf is missing (nbConnector = 0 by default)\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":2, \"type\":2, \"content\":\"Couldn't create a new user when logged as superuser (in cloud trial instances)\"},");

      // The domain 3 block for 12beta is a header followed by "- " lines, the same layout as the
      // other method lists above.
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"33 new methods:\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getSutFullTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getSutFolderFullTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getRequirementFullTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getRequirementFolderFullTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getSpecificationFullTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getSpecificationFolderFullTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getTestFullTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getTestFolderFullTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getRequirementFolderInnerTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getRequirementInnerTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getTestFolderInnerTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getTestInnerTraceability()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionForm()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionDetails()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionDetailsRevision()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionAssignedTo()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionSut()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionBugs()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionAttachments()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionInheritedAttachments()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionRevisions()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionChanges()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getExploratorySessionAttributes()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getAuditLog()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getSignatureForm()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- signSut()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- signRequirement()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- signSpecification()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- signTest()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- signTestcase()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- signCampaign()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- signSession()\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- signBug()\"},");
      // A header with no number in it. The ". " lines that follow are its sub-points, and the last
      // of them closes the array.
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"updated methods:\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\"- getSettings(), getServerSettings() and getServerSettingsForm():\"},");
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\". Protection on various exotic cases\"},");
      // The final entry has no trailing comma, unlike every entry above it, so the array closes
      // validly. An entry added after it must also add a comma here; an entry added anywhere above
      // needs its own comma.
      vl_entries.append("{\"version\":\"12beta\", \"domain\":3, \"type\":1, \"content\":\". Support for sso.conf missing\"}");

      // The bracket and the two braces close, in reverse order, the array and the two wrapper
      // objects opened at the start of the branch. All three belong inside the language check.
      vl_entries.append("]");
      vl_entries.append("}");
      vl_entries.append("}");

    }
    // These prints run after the branch for every language. The separator lines and the full
    // payload, or an empty line for an unlisted language, go to standard output on each call.
    System.out.println("--------------------");
    System.out.println(vl_entries.toString());
    System.out.println("--------------------");

    // Returns the same text that was printed. For an unlisted language this is the empty string,
    // since the buffer was never written to.
    return vl_entries.toString();
  }


  /**************************************************************************
   *  method : isNewFeaturesNotified()
   *  desc   : whether the user was already notified of the current version
   *************************************************************************/

  public static String isNewFeaturesNotified(HttpSession session) {
    // Reads the user id from the session; a missing attribute turns into the string "null" before
    // being passed to the reader.
    String aVn_uid   = "" + session.getAttribute("user_id");

    // The stored last-notified version is compared case-insensitively with "12sp21", the newest
    // version in getNewFeatures and getReleaseNotes. A stored "12SP21" counts as notified. Any
    // other value, including an earlier version such as "12sp20", gives false.
    boolean vl_notified = ServiceLocator.getReader().getLastNotifiedVersion(aVn_uid).equalsIgnoreCase("12sp21");

    // The boolean is returned as a JSON response under the key "notified", formatted by
    // JsonApiHelper.booleanValueResponse.
    return JsonApiHelper.booleanValueResponse(vl_notified, "notified");
  }


  /**************************************************************************
   *  method : setNewFeaturesNotified()
   *  desc   : marks the current version as notified for the user
   *************************************************************************/

  public static String setNewFeaturesNotified(HttpSession session)
  {
    // The user id comes from the session and becomes "null" when the attribute is absent.
    String aVp_uid = "" + session.getAttribute("user_id");

    // Stores "12sp21" as the user's read version. This is the same literal isNewFeaturesNotified
    // compares, so after a successful call that check returns true for this user while both
    // literals stay equal.
    int vl_status = ServiceLocator.getUpdater().setReadInfoFeatures(aVp_uid,"12sp21");

    // A negative status from the updater is returned as a failure response that carries the status
    // and this message. Zero and any positive value fall through to the plain success response.
    if (vl_status < 0)
      return JsonApiHelper.resultResponse(vl_status, "Couldn't set the new features as notified");

    return JsonApiHelper.successResponse();
  }



  /**************************************************************************
   *  method : getContextualMessages()
   *************************************************************************/

  public static String getContextualMessages(HttpSession session) {

    // Builds the contextual messages list alone, outside the dashboard. Both ids come from the
    // session and turn into "null" text when missing.
    String vp_uid = "" + session.getAttribute("user_id");
    String vp_tid = "" + session.getAttribute("timetag_id");

    StringBuffer vl_response = new StringBuffer();

    // The query text is identical to the one getDashboard uses for its contextual entry. It
    // selects distinct rows of type, id, a constant third column and entry_id for the user, skips
    // type 0, and orders by type then entry_id. Changing one copy without the other makes the two
    // views differ.
    ServiceLocator.getReader().appendContextualMessages(vp_uid, vp_tid, vl_response, "SELECT DISTINCT type, id, '', entry_id FROM table_comment_notif WHERE user_id=#user_id# AND type!=0 ORDER BY type, entry_id");

    // Unlike the dashboard, no type/content wrapper is added. The result is exactly what the
    // reader appended to the empty buffer.
    return vl_response.toString();
  }


  /**************************************************************************
   *  method : getMessagesJson()
   *  desc   : user's messages, converted from XML to JSON
   *************************************************************************/

  public static String getMessagesJson(HttpSession session) {

    // The user id and localization both come from the session. Only the id is turned to text; the
    // localization is passed as the object itself.
    String vp_uid    = "" + session.getAttribute("user_id");
    CLocalization lc = (CLocalization) session.getAttribute("localization");

    // The reader returns the user's messages as XML, and CConversionUtils.xmlToJson converts it.
    // The JSON shape therefore follows the XML element structure the reader produces, not a layout
    // defined in this class.
    String vl_json = CConversionUtils.xmlToJson( ServiceLocator.getReader().getMessagesXml(vp_uid,lc) );

    return vl_json;
  }


  /**************************************************************************
   *  method : getDirectMessages()
   *************************************************************************/

  public static String getDirectMessages(HttpSession session) {

    // Passes the user id and localization straight to the reader and returns its string unchanged.
    // getDashboard inserts this string as the content of its direct-messages entry, so it must be
    // a single JSON value.
    String vp_uid    = "" + session.getAttribute("user_id");
    CLocalization lc = (CLocalization) session.getAttribute("localization");

    return ServiceLocator.getReader().getDirectMessages(vp_uid,lc);
  }

  /**************************************************************************
   *  method : getInboxMessages()
   *************************************************************************/

  public static String getInboxMessages(HttpSession session) {

    // Same delegation as getDirectMessages, but to the reader's inbox method. The result is
    // neither wrapped nor converted.
    String vp_uid    = "" + session.getAttribute("user_id");
    CLocalization lc = (CLocalization) session.getAttribute("localization");

    return ServiceLocator.getReader().getInboxMessages(vp_uid,lc);
  }


  /**************************************************************************
   *  method : getContextualMessagesCount()
   *************************************************************************/

  public static String getContextualMessagesCount(HttpSession session) {
    // The reader returns a plain int. JsonApiHelper.valueResponse wraps it under the key
    // numberOfContextualMessagesNotReadYet, and no timetag or localization is involved.
    String vp_uid   = "" + session.getAttribute("user_id");

    int vl_count = ServiceLocator.getReader().getContextualMessagesCount(vp_uid);

    return JsonApiHelper.valueResponse(vl_count, "numberOfContextualMessagesNotReadYet");
  }


  /**************************************************************************
   *  method : getDirectMessagesCount()
   *************************************************************************/

  public static String getDirectMessagesCount(HttpSession session) {
    // Same pattern as the contextual count: one int from the reader, wrapped under
    // numberOfDirectMessagesNotReadYet.
    String vp_uid   = "" + session.getAttribute("user_id");

    int vl_count = ServiceLocator.getReader().getDirectMessagesCount(vp_uid);

    return JsonApiHelper.valueResponse(vl_count, "numberOfDirectMessagesNotReadYet");
  }

  /**************************************************************************
   *  method : getMessagesNotReadYetCount()
   *  desc   : falls back to the session's user when no user id is given
   *************************************************************************/

  public static String getMessagesNotReadYetCount(HttpSession session, String aVnuid) {
    // Any non-null aVnuid takes precedence; only null falls back to the session's user_id, which
    // becomes "null" text if that attribute is missing. For example, with session user 7, aVnuid
    // "12" counts for user 12, while aVnuid null counts for user 7.
    String vp_uid   = aVnuid != null ? aVnuid : "" + session.getAttribute("user_id");

    // Traces the chosen id at level 3 against AppContext.traceLevel. The call comes before
    // validation, so it receives the id whether or not the id later passes.
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "userId = "+vp_uid);
    // A non-null result from validateInt is returned as the response at once, so the reader is
    // queried only with an id that passed. The check covers both sources, including the "null"
    // text from a missing session attribute.
    String vl_error = JsonApiHelper.validateInt("userId", vp_uid); if(vl_error!=null) return vl_error;

    int vl_count = ServiceLocator.getReader().getMessagesNotReadYetCount(vp_uid);

    // The count goes back under the key getNumberOfMessagesNotReadYet, which differs in style from
    // the keys used by the two count methods above.
    return JsonApiHelper.valueResponse(vl_count, "getNumberOfMessagesNotReadYet");
  }


  /**************************************************************************
   *  method : getTestsByQuery()
   *************************************************************************/

  public static String getTestsByQuery(HttpSession session, String aVnQuery) {

    // Runs the caller's query through the same appendTests path that getDashboard uses for its two
    // test lists, with the session's user and timetag ids. The query is passed to the reader
    // exactly as given, so the caller supplies the full SELECT, including any # tokens.
    String vp_uid = "" + session.getAttribute("user_id");
    String vp_tid = "" + session.getAttribute("timetag_id");

    StringBuffer vl_response = new StringBuffer();

    ServiceLocator.getReader().appendTests(vp_uid, vp_tid, vl_response, aVnQuery);

    // Returns only what the reader appended. No type/content wrapper is added, so passing either
    // dashboard test query here yields just that entry's content value.
    return vl_response.toString();
  }


  /**************************************************************************
   *  method  : getSessionsToExecute()
   *************************************************************************/
  public static String getSessionsToExecute(HttpSession session) {

    // Only the user id is read here. The reader chooses which sessions to list from that id alone,
    // as in the dashboard's sessions entry.
    String vp_uid = "" + session.getAttribute("user_id");

    StringBuffer vl_response = new StringBuffer();

    ServiceLocator.getReader().appendSessionsToExecute(vp_uid, vl_response);

    // The result is the reader's output for an empty buffer, the same text getDashboard places
    // after the sessions label.
    return vl_response.toString();
  }


  /**************************************************************************
   *  method : getBugsByQuery()
   *************************************************************************/

  public static String getBugsByQuery(HttpSession session, String aVnQuery) {

    // Counterpart of getTestsByQuery for bugs. The dashboard's two bug lists are this same reader
    // call with fixed query text, so passing either of those strings reproduces that list's
    // content.
    String vp_uid = "" + session.getAttribute("user_id");
    String vp_tid = "" + session.getAttribute("timetag_id");

    StringBuffer vl_response = new StringBuffer();

    ServiceLocator.getReader().appendBugs(vp_uid, vp_tid, vl_response, aVnQuery);

    // Returns the appended text with no wrapper. If the reader appends nothing, the result is an
    // empty string.
    return vl_response.toString();
  }

}
