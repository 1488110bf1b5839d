/*
 * Builds the XML form-item markup for a user-preferences dialog from a
 * CUserPreferencesConfProperties object. Each constructor picks a preferences source, sizes one
 * slot per requirement connector and one per bug-tracking connector, and then calls buildSections.
 * The source is either the application-wide AppSettings.userPreferences or a per-user object
 * parsed from text that ServiceLocator's reader returns for the session's user. buildSections
 * fills five public string fields: one section per connector in each of the two arrays, plus flat
 * strings for general, tree and statistics settings, which callers read once construction returns.
 * Connector slots with no matching per-user entry receive a blank section from the two
 * default-section helpers, and fontSizeName and fontSizeValue convert between stored numeric
 * font-size offsets and the font-size choice labels.
 */
package acme;

import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.servlet.http.HttpSession;

import static com.zenrano.xcommon.utils.CTextUtils.escapeAttributeString;

/**
 * All markup is produced eagerly during construction, so a new instance already has every public
 * field filled; the class keeps no other state besides the preferences reference.
 */
public class PreferencesFormBuilder implements ImportTask {
	/**
	 * Source of every value written into the markup. It is read only inside buildSections, so a
	 * change made to it after construction appears in the fields only if buildSections is called
	 * again.
	 */
	private CUserPreferencesConfProperties preferences;

	/**
	 * One form-item fragment per requirement connector, indexed like the connector configuration.
	 * Its length is fixed at construction from requirementConfigBackup.nbConnectors, and
	 * buildSections fills every slot, either from the preferences or with the blank default
	 * section.
	 */
	public String[] requirementSections;
	/**
	 * Bug-tracking counterpart of requirementSections, sized from
	 * bugTrackingConfigBackup.nbConnectors and filled slot by slot the same way.
	 */
	public String[] bugTrackingSections;
	/**
	 * Flat run of formItem elements with no enclosing root element. Boolean items carry "1" or
	 * "0", integer items carry the decimal text of the preference, and string choices carry the
	 * stored value, except font size, whose number is first mapped through fontSizeName.
	 */
	public String generalSettingsXml;
	/**
	 * Boolean column toggles grouped per tree, with a separator item placed before every group
	 * except the first.
	 */
	public String treeSettingsXml;
	/**
	 * Boolean statistics toggles grouped by kind. Unlike the other two flat strings, this one
	 * begins with a separator item.
	 */
	public String statisticsSettingsXml;

	/**
	 * Builds the form from the application-wide preferences instance rather than from a per-user
	 * one, without reading any session.
	 */
	public PreferencesFormBuilder() {
		// Only the reference is kept, not a copy, so the markup reflects whatever that shared
		// object holds at the moment buildSections runs.
		this.preferences = AppSettings.userPreferences;
		// Both arrays must exist before buildSections runs, because it writes into them by index.
		// Sizing them from the same nbConnectors values that bound its loops keeps every write in
		// range; for example, two requirement connectors give slots 0 and 1, and the loop stops at
		// i = 2.
		this.requirementSections = new String[AppSettings.requirementConfigBackup.nbConnectors];
		this.bugTrackingSections = new String[AppSettings.bugTrackingConfigBackup.nbConnectors];
		// Fills all five public fields. This call must stay after the array allocations above.
		buildSections();
	}

	/**
	 * Builds the form for the user whose id is stored in the given session, falling back to empty
	 * preferences when nothing is stored for that user.
	 */
	public PreferencesFormBuilder(HttpSession session) {
		// The attribute is cast to String, so a value of any other type raises ClassCastException.
		// A missing attribute gives null, which is then passed on unchanged as the user id.
		String currentUserId = (String) session.getAttribute("user_id");

		// Starts from an object built with empty preference text, so preferences is never null
		// even when the stored text turns out to be absent or blank.
		this.preferences = new CUserPreferencesConfProperties(currentUserId, "");
		// Fetches this user's stored preference text. The null check below covers the case where
		// the reader returns nothing.
		String prefsText = ServiceLocator.getReader().getUserPreferences(currentUserId);
		if (prefsText != null) {
			// Trimming makes whitespace-only text count as empty. For example, "  \n" trims to "",
			// its length is 0, and the empty-text object from above is kept.
			prefsText = prefsText.trim();
			if (prefsText.length() > 0) {
				// Emits the user id and the raw preference text at trace level 3, compared against
				// AppSettings.traceLevel, before the text is parsed.
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{COMMON        }  ", "user " + currentUserId + "'s preferences = " + prefsText);

				// The empty-text object is replaced only when non-blank text exists. Parsing the
				// text into the individual fields read by buildSections is left to the
				// CUserPreferencesConfProperties constructor.
				this.preferences = new CUserPreferencesConfProperties(currentUserId, prefsText);
			}
		}

		// Same sizing rule as in the no-argument constructor. The arrays depend only on the
		// connector configuration, not on how many connectors the user's preferences describe.
		this.requirementSections = new String[AppSettings.requirementConfigBackup.nbConnectors];
		this.bugTrackingSections = new String[AppSettings.bugTrackingConfigBackup.nbConnectors];
		// Must run last, once preferences holds its final object and both arrays exist.
		buildSections();
	}

	/**
	 * Produces the requirement-connector markup used when the preferences hold no entry for a
	 * slot. The items, their ids and their order match the populated branch in buildSections: 121
	 * is the settings choice, 7 the username, 8 the password, 12 to 14 the three filters, 328 the
	 * custom argument and 329 the custom fields. Here every value is empty and the settings choice
	 * is preset to server-only. Each call builds a fresh string.
	 */
	private String defaultRequirementSection() {
		// Printed once for each slot that falls back to this default, so the console shows how
		// many requirement slots were left blank.
		System.out.println("Adding a clear requirement connector section...");

		// Starts empty so that the single concatenation below is the whole result.
		String section = "";
		// Used only as the username item's lineBreak. Every other item writes "true" literally, so
		// changing this value affects that one item alone.
		String SETTINGS_CHOICE_BOX_LINE_BREAK = "true";

		// Written as the settings choice's current value. It must equal one of the choice values
		// below character for character, or the preset value matches no choice.
		String USE_SERVER_SETTINGS = "Server only (settings below will be ignored)";

		// The password item has type password_single and the custom-argument item has type
		// unrestricted_string; the rest are string items split by separators with id 0. Only the
		// help strings vary at run time: each is looked up in AppSettings.localization and passed
		// through escapeAttributeString before being placed inside a double-quoted attribute.
		section = section + "<formItem type=\"string_choice\"   id=\"121\" name=\"Settings\"                   value=\"" + USE_SERVER_SETTINGS + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">" + "   <choice value=\"" + "Server only (settings below will be ignored)" + "\" enable=\"\" disable=\"\"/>" + "   <choice value=\"" + "Server + user (non-empty settings below will override the server settings)" + "\" enable=\"\" disable=\"\"/></formItem>"
				+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"7\"  name=\"username\"                value=\"\" readOnly=\"false\" lineBreak=\"" + SETTINGS_CHOICE_BOX_LINE_BREAK + "\" mandatory=\"" + "true" + "\"" + "/>" + "<formItem type=\"password_single\"     id=\"8\"  name=\"password"
				+ "\"                value=\"\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "true" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_password")) + "\"/>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"12\" name=\"filter projects"
				+ "\"         value=\"\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_projects")) + "\"/>" + "<formItem type=\"string\"              id=\"13\" name=\"filter issue types"
				+ "\"      value=\"\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_issue_types")) + "\"/>" + "<formItem type=\"string\"              id=\"14\" name=\"filter status"
				+ "\"           value=\"\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_status")) + "\"/>" + "<formItem type=\"unrestricted_string\" id=\"328\" name=\"filter custom argument"
				+ "\" value=\"\" readOnly=\"false\" mandatory=\"" + "false" + "\" lineBreak=\"" + "true" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_custom_argument")) + "\"/>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"329\" name=\"custom fields"
				+ "\"          value=\"\" readOnly=\"false\" mandatory=\"" + "false" + "\"" + " lineBreak=\"" + "true" + "\" helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_custom_fields")) + "\"/>";

		// Returns the items as a bare sequence, with no root element around them.
		return (section);
	}

	/**
	 * Bug-tracking counterpart of defaultRequirementSection. It produces the same item ids, except
	 * that the settings choice uses id 122, and the password item is labelled "password (or API
	 * token)". All values are empty and the choice is preset to server-only.
	 */
	private String defaultBugTrackingSection() {
		// Printed once for each bug-tracking slot that receives this default.
		System.out.println("Adding a clear bug-tracking connector section...");

		// Starts empty so that the single concatenation below is the whole result.
		String section = "";
		// As in the requirement helper, this controls only the username item's lineBreak.
		String SETTINGS_CHOICE_BOX_LINE_BREAK = "true";

		// Must match a choice value exactly, or the preset value selects nothing.
		String USE_SERVER_SETTINGS = "Server only (settings below will be ignored)";

		// The padding inside the name attributes is wider than in the requirement helper. It is
		// part of the attribute text, so any change to it changes the name each item carries.
		section = section + "<formItem type=\"string_choice\"   id=\"122\" name=\"Settings\"                           value=\"" + USE_SERVER_SETTINGS + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">" + "   <choice value=\"" + "Server only (settings below will be ignored)" + "\" enable=\"\" disable=\"\"/>" + "   <choice value=\"" + "Server + user (non-empty settings below will override the server settings)" + "\" enable=\"\" disable=\"\"/></formItem>"
				+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"7\"  name=\"username\"                        value=\"\" readOnly=\"false\" lineBreak=\"" + SETTINGS_CHOICE_BOX_LINE_BREAK + "\" mandatory=\"" + "true" + "\"" + "/>" + "<formItem type=\"password_single\"     id=\"8\"  name=\"password (or API token)"
				+ "\"         value=\"\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "true" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_password")) + "\"/>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"12\" name=\"filter projects"
				+ "\"                 value=\"\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_projects")) + "\"/>" + "<formItem type=\"string\"              id=\"13\" name=\"filter issue types"
				+ "\"              value=\"\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_issue_types")) + "\"/>" + "<formItem type=\"string\"              id=\"14\" name=\"filter status"
				+ "\"                   value=\"\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_status")) + "\"/>" + "<formItem type=\"unrestricted_string\" id=\"328\" name=\"filter custom argument"
				+ "\" value=\"\" readOnly=\"false\" mandatory=\"" + "false" + "\" lineBreak=\"" + "true" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_custom_argument")) + "\"/>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"329\" name=\"custom fields"
				+ "\"          value=\"\" readOnly=\"false\" mandatory=\"" + "false" + "\"" + " lineBreak=\"" + "true" + "\" helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_custom_fields")) + "\"/>";

		// Returns the bare item sequence, ready to be stored in a bugTrackingSections slot.
		return (section);
	}

	/**
	 * Rebuilds all five public fields from preferences. It first prints a diagnostic, then fills
	 * the requirement slots, then the bug-tracking slots, and finally the general, tree and
	 * statistics strings; in each of these only the value attributes depend on the preferences.
	 * Both section arrays must already be allocated. Because the method is public it can be run
	 * again, and every run overwrites every slot and string. Numeric preferences such as
	 * maxNumberSelectedNodesAutoExpanded are appended through Java string conversion, and booleans
	 * become "1" or "0".
	 */
	public void buildSections() {
		// debug
		if (preferences.thirdPartyRequirementUserBasedSettingsEnabled == null) {
			// A null flags array means the parsed preferences carry no per-connector requirement
			// settings, so every requirement slot below takes the default section.
			System.out.println("No user preferences are existing");
		} else {
			// The length is kept only for the message below.
			int size = preferences.thirdPartyRequirementUserBasedSettingsEnabled.length;
			// This only warns and changes no state; the loop below still copes with the shorter
			// array. For example, two flags with three connectors print "(2/3)". Only the
			// requirement flags are examined by this diagnostic.
			if (preferences.thirdPartyRequirementUserBasedSettingsEnabled.length < AppSettings.requirementConfigBackup.nbConnectors) System.out.println("Not enough connectors in the user preferences (" + size + "/" + AppSettings.requirementConfigBackup.nbConnectors + ")");
		}

		// dealing with the requirement connectors' sections
		String SETTINGS_CHOICE_BOX_LINE_BREAK = "true";

		// The label written when a connector's flag is false. It must match the first choice
		// literal in the markup exactly, because the chosen label becomes the item's current
		// value.
		String USE_SERVER_SETTINGS = "Server only (settings below will be ignored)";
		// The label written when a connector's flag is true. It must match the second choice
		// literal exactly.
		String USE_SERVER_AND_USER_SETTINGS = "Server + user (non-empty settings below will override the server settings)";

		// The condition reduces to "the flags array is non-null and i is less than its length":
		// when length >= nbConnectors, i < nbConnectors already implies i < length. With three
		// connectors and two flags, slots 0 and 1 come from the preferences and slot 2 gets the
		// default. The username, password getter, filter and custom-field values are read at the
		// same index, so those arrays must be at least as long as the flags array. Each value
		// passes through escapeAttributeString before it is placed in an attribute.
		for (int i = 0; i < AppSettings.requirementConfigBackup.nbConnectors; i++)
			if ((preferences.thirdPartyRequirementUserBasedSettingsEnabled != null) && ((preferences.thirdPartyRequirementUserBasedSettingsEnabled.length >= AppSettings.requirementConfigBackup.nbConnectors) || (i < preferences.thirdPartyRequirementUserBasedSettingsEnabled.length)))
				requirementSections[i] = "<formItem type=\"string_choice\"   id=\"121\" name=\"Settings\"                   value=\"" + (preferences.thirdPartyRequirementUserBasedSettingsEnabled[i] ? USE_SERVER_AND_USER_SETTINGS : USE_SERVER_SETTINGS) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">" + "   <choice value=\"" + "Server only (settings below will be ignored)" + "\" enable=\"\" disable=\"\"/>" + "   <choice value=\"" + "Server + user (non-empty settings below will override the server settings)" + "\" enable=\"\" disable=\"\"/>"
						+ "</formItem>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"7\"  name=\"username\"                value=\"" + escapeAttributeString(preferences.thirdPartyRequirementUsername[i]) + "\" readOnly=\"false\" lineBreak=\"" + SETTINGS_CHOICE_BOX_LINE_BREAK + "\" mandatory=\"" + "true" + "\"" + "/>" + "<formItem type=\"password_single\"     id=\"8\"  name=\"password"
						+ "\"                value=\"" + escapeAttributeString(preferences.getThirdPartyRequirementPassword(i)) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "true" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_password")) + "\"/>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"12\" name=\"filter projects"
						+ "\"         value=\"" + escapeAttributeString(preferences.thirdPartyRequirementFilterProjects[i]) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_projects")) + "\"/>" + "<formItem type=\"string\"              id=\"13\" name=\"filter issue types"
						+ "\"      value=\"" + escapeAttributeString(preferences.thirdPartyRequirementFilterIssueTypes[i]) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_issue_types")) + "\"/>" + "<formItem type=\"string\"              id=\"14\" name=\"filter status"
						+ "\"           value=\"" + escapeAttributeString(preferences.thirdPartyRequirementFilterStatus[i]) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_status")) + "\"/>" + "<formItem type=\"unrestricted_string\" id=\"328\" name=\"filter custom argument"
						+ "\" value=\"" + escapeAttributeString(preferences.thirdPartyRequirementFilterCustomArgument[i]) + "\" readOnly=\"false\" mandatory=\"" + "false" + "\" lineBreak=\"" + "true" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_custom_argument")) + "\"/>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"329\" name=\"custom fields"
						+ "\"          value=\"" + escapeAttributeString(preferences.thirdPartyRequirementCustomFields[i]) + "\" readOnly=\"false\" mandatory=\"" + "false" + "\"" + " lineBreak=\"" + "true" + "\" helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_custom_fields")) + "\"/>";
			else requirementSections[i] = defaultRequirementSection();

		// Applies the same slot rule to bug-tracking connectors, using the bug-tracking flags
		// array and its own parallel value arrays; a null or short array sends the remaining slots
		// to defaultBugTrackingSection. The choice item here carries id 122, matching the
		// bug-tracking default, and the filter and custom-field help strings use the Bugtracking
		// localization keys.
		for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++)
			if ((preferences.thirdPartyBugTrackingUserBasedSettingsEnabled != null) && ((preferences.thirdPartyBugTrackingUserBasedSettingsEnabled.length >= AppSettings.bugTrackingConfigBackup.nbConnectors) || (i < preferences.thirdPartyBugTrackingUserBasedSettingsEnabled.length)))
				bugTrackingSections[i] = "<formItem type=\"string_choice\"   id=\"122\" name=\"Settings\"                           value=\"" + (preferences.thirdPartyBugTrackingUserBasedSettingsEnabled[i] ? USE_SERVER_AND_USER_SETTINGS : USE_SERVER_SETTINGS) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">" + "   <choice value=\"" + "Server only (settings below will be ignored)" + "\" enable=\"\" disable=\"\"/>" + "   <choice value=\"" + "Server + user (non-empty settings below will override the server settings)" + "\" enable=\"\" disable=\"\"/>"
						+ "</formItem>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"7\"  name=\"username\"                        value=\"" + escapeAttributeString(preferences.thirdPartyBugTrackingUsername[i]) + "\" readOnly=\"false\" lineBreak=\"" + SETTINGS_CHOICE_BOX_LINE_BREAK + "\" mandatory=\"" + "true" + "\"" + "/>" + "<formItem type=\"password_single\"     id=\"8\"  name=\"password (or API token)"
						+ "\"         value=\"" + escapeAttributeString(preferences.getThirdPartyBugTrackingPassword(i)) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "true" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_password")) + "\"/>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"12\" name=\"filter projects"
						+ "\"                 value=\"" + escapeAttributeString(preferences.thirdPartyBugTrackingFilterProjects[i]) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_projects")) + "\"/>" + "<formItem type=\"string\"              id=\"13\" name=\"filter issue types"
						+ "\"              value=\"" + escapeAttributeString(preferences.thirdPartyBugTrackingFilterIssueTypes[i]) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_issue_types")) + "\"/>" + "<formItem type=\"string\"              id=\"14\" name=\"filter status"
						+ "\"                   value=\"" + escapeAttributeString(preferences.thirdPartyBugTrackingFilterStatus[i]) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\" mandatory=\"" + "false" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_status")) + "\"/>" + "<formItem type=\"unrestricted_string\" id=\"328\" name=\"filter custom argument"
						+ "\"         value=\"" + escapeAttributeString(preferences.thirdPartyBugTrackingFilterCustomArgument[i]) + "\" readOnly=\"false\" mandatory=\"" + "false" + "\" lineBreak=\"" + "true" + "\"" + " helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_custom_argument")) + "\"/>" + "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"string\"              id=\"329\" name=\"custom fields"
						+ "\"                  value=\"" + escapeAttributeString(preferences.thirdPartyBugTrackingCustomFields[i]) + "\" readOnly=\"false\" mandatory=\"" + "false" + "\"" + " lineBreak=\"" + "true" + "\" helpString=\"" + escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_custom_fields")) + "\"/>";
			else bugTrackingSections[i] = defaultBugTrackingSection();

		// general settings
		generalSettingsXml = "<formItem type=\"integer\"         id=\"37\" name=\"Max number of selected nodes automatically expanded (large = perf. impact)\"                  value=\"" + preferences.maxNumberSelectedNodesAutoExpanded + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

		+ "<formItem type=\"integer\"         id=\"47\" name=\"Max age (in days) of completed items in the dashboard (0 = show only active items)\"          value=\"" + preferences.maxAgeCompletedItemsInDashboard + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"integer\"         id=\"58\" name=\"Max items in auto-generated results tables (large = perf. impact)\"                           value=\"" + preferences.maxResultsItemsAutoGenerated + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>"

				+ "<formItem type=\"string_choice\"   id=\"36\" name=\"Default test case procedure editor (Grid available only starting with XStudio Professional)\" value=\"" + preferences.defaultTestcaseProcedureEditor + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">"

				+ "   <choice value=\"" + "Grid" + "\"/>" + "   <choice value=\"" + "Tree" + "\"/>" + "</formItem>"

				+ "<formItem type=\"boolean\"         id=\"48\" name=\"Rich text in test case procedure (only starting with XStudio Professional)\"                  value=\"" + (preferences.richTextOnTestcaseProcedureEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"boolean\"         id=\"38\" name=\"Grid editor auto-wrap text (only starting with XStudio Professional)\"                        value=\"" + (preferences.gridEditorAutowrapEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>"

				+ "<formItem type=\"boolean\"         id=\"22\" name=\"Show ids in trees\"                                                                           value=\"" + (preferences.idInTreesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"string_choice\"   id=\"240\" name=\"Tree's preferred sort type\"                                                                 value=\"" + preferences.treesPreferredSortType + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">"

				+ "   <choice value=\"" + "Per name" + "\"/>" + "   <choice value=\"" + "Per id" + "\"/>" + "</formItem>"

				+ "<formItem type=\"boolean\"         id=\"35\" name=\"Show real-time progress details window during test execution\"                                value=\"" + (preferences.showRealtimeProgressDetails ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"boolean\"         id=\"146\" name=\"Automatically close real-time progress details window after test execution\"                 value=\"" + (preferences.automaticallyCloseRealtimeProgressDetails ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>"

				+ "<formItem type=\"boolean\"         id=\"69\" name=\"Tree's expand-all button (should not be used on big instances)\"                              value=\"" + (preferences.expandAllButtonEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"boolean\"         id=\"59\" name=\"Horizontally scrollable tables (only starting with XStudio Professional)\"                    value=\"" + (preferences.horizontallyScrollableTablesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>"

				+ "<formItem type=\"boolean\"         id=\"144\" name=\"Default SUT automatically pre-selected in GUI\"                                              value=\"" + (preferences.defaultSutAutomaticallySelectedInGUI ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"boolean\"         id=\"167\" name=\"Default user automatically pre-selected in GUI\"                                             value=\"" + (preferences.defaultUserAutomaticallySelectedInGUI ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"boolean\"         id=\"168\" name=\"Default agent automatically pre-selected in GUI\"                                            value=\"" + (preferences.defaultAgentAutomaticallySelectedInGUI ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>"

				+ "<formItem type=\"integer\"         id=\"156\" name=\"Default rich-text field preferred height\"                                                   value=\"" + preferences.defaultRichTextHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"integer\"         id=\"157\" name=\"SUTs description rich-text field preferred height\"                                          value=\"" + preferences.descriptionRichTextSutHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"integer\"         id=\"202\" name=\"SUTs introduction rich-text field preferred height\"                                         value=\"" + preferences.introductionRichTextSutHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"integer\"         id=\"203\" name=\"SUTs conclusion rich-text field preferred height\"                                           value=\"" + preferences.conclusionRichTextSutHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"integer\"         id=\"158\" name=\"Requirements description rich-text field preferred height\"                                  value=\"" + preferences.descriptionRichTextReqHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"integer\"         id=\"159\" name=\"Specifications description rich-text field preferred height\"                                value=\"" + preferences.descriptionRichTextSpecHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"integer\"         id=\"160\" name=\"Tests description rich-text field preferred height\"                                         value=\"" + preferences.descriptionRichTextTestHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"integer\"         id=\"161\" name=\"Test cases description rich-text field preferred height\"                                    value=\"" + preferences.descriptionRichTextTestcaseHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"integer\"         id=\"162\" name=\"Bugs description rich-text field preferred height\"                                          value=\"" + preferences.descriptionRichTextBugHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"
				+ "<formItem type=\"integer\"         id=\"163\" name=\"Bugs step to reproduce rich-text field preferred height\"                                    value=\"" + preferences.stepToReproduceRichTextBugHeight + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>"

				+ "<formItem type=\"string_choice\"   id=\"251\" name=\"Dashboard's bugs to fix sorting\"                                                            value=\"" + preferences.dashboardBugToFixSorting + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">"

				+ "   <choice value=\"" + "Per priority then status" + "\"/>" + "   <choice value=\"" + "Per id" + "\"/>" + "</formItem>"

				+ "<formItem type=\"string_choice\"   id=\"252\" name=\"Dashboard's bugs to verify/close sorting\"                                                   value=\"" + preferences.dashboardBugToVerifySorting + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">"

				+ "   <choice value=\"" + "Per priority then status" + "\"/>" + "   <choice value=\"" + "Per id" + "\"/>" + "</formItem>"

				+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>"

				+ "<formItem type=\"integer\"   id=\"145\" name=\"Scaling percentage (auto=0)\"                                                                      value=\"" + preferences.zoom + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>"

				+ "<formItem type=\"string_choice\"   id=\"120\" name=\"Font size\"                                                                                  value=\"" + fontSizeName(preferences.fontSize) + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">"

				+ "   <choice value=\"" + "Insanely small" + "\"/>" + "   <choice value=\"" + "Agressively small" + "\"/>" + "   <choice value=\"" + "Very small" + "\"/>" + "   <choice value=\"" + "Small" + "\"/>" + "   <choice value=\"" + "Normal" + "\"/>" + "   <choice value=\"" + "Large" + "\"/>" + "   <choice value=\"" + "Very large" + "\"/>" + "   <choice value=\"" + "Agressively large" + "\"/>" + "   <choice value=\"" + "Insanely large"
						+ "\"/>" + "</formItem>"

						+ "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>"

						+ "<formItem type=\"string_choice\"   id=\"123\" name=\"Default mode when downloading an attachment that already exists in the destination path\"    value=\"" + preferences.downloadAlreadyExistingFilesDefaultMode + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\">"

						+ "   <choice value=\"" + "Overwrite" + "\"/>" + "   <choice value=\"" + "Skip" + "\"/>" + "   <choice value=\"" + "Ask" + "\"/>" + "</formItem>";

		// tree settings
		treeSettingsXml =
		// SUT tree settings
		"<formItem type=\"boolean\"         id=\"93\" name=\"Display coverage column in SUT tree\"                                        value=\"" + (preferences.coverageInSutTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"94\" name=\"Display coverage numbers column in SUT tree\"                                value=\"" + (preferences.coverageNumbersInSutTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"28\" name=\"Display quality column in SUT tree\"                                         value=\"" + (preferences.qualityInSutTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"95\" name=\"Display quality numbers column in SUT tree\"                                 value=\"" + (preferences.qualityNumbersInSutTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"96\" name=\"Display SUT numbers in SUT tree\"                                            value=\"" + (preferences.sutNumbersInSutTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

		// Requirement tree settings
		"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"97\" name=\"Display coverage column in requirement tree\"                                value=\"" + (preferences.coverageInRequirementTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"98\" name=\"Display coverage numbers column in requirement tree\"                        value=\"" + (preferences.coverageNumbersInRequirementTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"99\" name=\"Display requirement numbers column in requirement tree\"                     value=\"" + (preferences.requirementNumbersInRequirementTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// Specification tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"100\" name=\"Display coverage column in specification tree\"                             value=\"" + (preferences.coverageInSpecificationTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"101\" name=\"Display coverage numbers column in specification tree\"                     value=\"" + (preferences.coverageNumbersInSpecificationTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"102\" name=\"Display specification numbers column in specification tree\"                value=\"" + (preferences.specificationNumbersInSpecificationTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// Test tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"103\" name=\"Display test numbers column in test tree\"                                  value=\"" + (preferences.testNumbersInTestTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"104\" name=\"Display test case numbers column in test tree\"                             value=\"" + (preferences.testcaseNumbersInTestTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"149\" name=\"Display bug numbers column in test tree\"                                   value=\"" + (preferences.defectNumbersInTestTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// campaign tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"74\"  name=\"Display progress column in campaign tree\"                                  value=\"" + (preferences.progressInCampaignTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"105\" name=\"Display progress numbers column in campaign tree\"                          value=\"" + (preferences.progressNumbersInCampaignTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"75\"  name=\"Display result column in campaign tree\"                                    value=\"" + (preferences.resultInCampaignTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"106\" name=\"Display result numbers column in campaign tree\"                            value=\"" + (preferences.resultNumbersInCampaignTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"107\" name=\"Display campaign numbers column in campaign tree\"                          value=\"" + (preferences.campaignNumbersInCampaignTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"108\" name=\"Display campaign session numbers column in campaign tree\"                  value=\"" + (preferences.campaignSessionNumbersInCampaignTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"109\" name=\"Display exploratory session numbers column in campaign tree\"               value=\"" + (preferences.exploratorySessionNumbersInCampaignTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// Defect tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"110\" name=\"Display defect numbers column in defect tree\"                              value=\"" + (preferences.defectNumbersInDefectTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"150\" name=\"Display test numbers column in defect tree\"                                value=\"" + (preferences.testNumbersInDefectTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// Project tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"111\" name=\"Display project numbers column in project tree\"                            value=\"" + (preferences.projectNumbersInProjectTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"112\" name=\"Display sprint numbers column in project tree\"                             value=\"" + (preferences.sprintNumbersInProjectTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"113\" name=\"Display task numbers column in project tree\"                               value=\"" + (preferences.taskNumbersInProjectTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// User tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"114\" name=\"Display user numbers column in user tree\"                                  value=\"" + (preferences.userNumbersInUserTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// Asset tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"115\" name=\"Display asset numbers column in asset tree\"                                value=\"" + (preferences.assetNumbersInAssetTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// Agent tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"116\" name=\"Display agent numbers column in agent tree\"                                value=\"" + (preferences.agentNumbersInAgentTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// Attachment tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"117\" name=\"Display document numbers column in document tree\"                          value=\"" + (preferences.attachmentNumbersInAttachmentTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// SQL report tree settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"118\" name=\"Display SQL report numbers column in SQL report tree\"                      value=\"" + (preferences.sqlReportNumbersInSqlReportTreeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>";

		// statistics settings
		statisticsSettingsXml =
		// coverage statistics settings
		"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"44\" name=\"Compute coverage metrics on root nodes\"                                       value=\"" + (preferences.coverageOnRootNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"45\" name=\"Compute coverage metrics on category nodes\"                                   value=\"" + (preferences.coverageOnCategoryNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"46\" name=\"Compute coverage metrics on folder nodes\"                                     value=\"" + (preferences.coverageOnFolderNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

				// results statistics settings
				"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"53\" name=\"Compute results at testcases level on root nodes\"                             value=\"" + (preferences.resultsTestcasesOnRootNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"54\" name=\"Compute results at testcases level on category nodes\"                         value=\"" + (preferences.resultsTestcasesOnCategoryNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"55\" name=\"Compute results at testcases level on folder nodes\"                           value=\"" + (preferences.resultsTestcasesOnFolderNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

						// results at steps statistics settings
						"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"50\" name=\"Compute results at steps level on root nodes\"                                 value=\"" + (preferences.resultsStepsOnRootNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"51\" name=\"Compute results at steps level on category nodes\"                             value=\"" + (preferences.resultsStepsOnCategoryNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"52\" name=\"Compute results at steps level on folder nodes\"                               value=\"" + (preferences.resultsStepsOnFolderNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

								// results comparisons statistics settings
								"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"56\" name=\"Compute results comparisons on root nodes\"                                    value=\"" + (preferences.resultsComparisonsOnRootNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"57\" name=\"Compute results comparisons on folder nodes\"                                  value=\"" + (preferences.resultsComparisonsOnFolderNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

										// requirement tree statistics settings
										"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"84\" name=\"Compute bug statistics on requirements tree's root node\"                      value=\"" + (preferences.statisticsRequirementsOnRootNodeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"85\" name=\"Compute bug statistics on requirements tree's folder nodes\"                   value=\"" + (preferences.statisticsRequirementsOnFolderNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

												// specification tree statistics settings
												"<formItem type=\"boolean\"         id=\"86\" name=\"Compute bug statistics on specifications tree's root node\"                    value=\"" + (preferences.statisticsSpecificationsOnRootNodeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"87\" name=\"Compute bug statistics on specifications tree's folder nodes\"                 value=\"" + (preferences.statisticsSpecificationsOnFolderNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

														// test tree statistics settings
														"<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>" + "<formItem type=\"boolean\"         id=\"88\" name=\"Compute bug statistics on tests tree's root node\"                             value=\"" + (preferences.statisticsTestsOnRootNodeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"89\" name=\"Compute bug statistics on tests tree's category nodes\"                        value=\"" + (preferences.statisticsTestsOnCategoryNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"90\" name=\"Compute bug statistics on tests tree's folder nodes\"                          value=\"" + (preferences.statisticsTestsOnFolderNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"91\"  name=\"Compute bug statistics on bugs tree's root node\"                               value=\"" + (preferences.statisticsDefectsOnRootNodeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"92\"  name=\"Compute bug statistics on bugs tree's folder nodes\"                            value=\"" + (preferences.statisticsDefectsOnFolderNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"139\" name=\"Compute bug statistics on SUT tree's SUT nodes\"                                value=\"" + (preferences.statisticsDefectsOnSutNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" +

																// bug progression statistics settings
																"<formItem type=\"boolean\"         id=\"151\" name=\"Display bug progression statistics on bugs tree's root node (perf. impact)\"    value=\"" + (preferences.statisticsDefectsProgressionOnRootNodeEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"152\" name=\"Display bug progression statistics on bugs tree's folder nodes (perf. impact)\" value=\"" + (preferences.statisticsDefectsProgressionOnFolderNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>" + "<formItem type=\"boolean\"         id=\"153\" name=\"Display bug progression statistics on SUT tree's SUT nodes (perf. impact)\"     value=\"" + (preferences.statisticsDefectsProgressionOnSutNodesEnabled ? "1" : "0") + "\" readOnly=\"false\" lineBreak=\"" + "true" + "\"/>";
	}

	/**
	 * Maps a stored font-size offset to its choice label. The listed offsets are 0 and plus or
	 * minus 2, 4, 8 and 16. Any other value, such as 3 or -1, goes to default, which shares its
	 * branch with case 0 and yields "Normal". The labels must stay identical both to the font-size
	 * choice values in generalSettingsXml and to the strings tested in fontSizeValue, or a stored
	 * size will show a value that matches no choice.
	 */
	public static String fontSizeName(int fontSize) {
		// Switching on the raw int gives a direct lookup; the offsets are not treated as ranges,
		// so 5 does not round to 4.
		switch (fontSize) {
		// Smallest offset, the counterpart of 16 below.
		case -16:
			return ("Insanely small");
		case -8:
			return ("Agressively small");
		case -4:
			return ("Very small");
		case -2:
			return ("Small");
		// Placing default directly above case 0 with no return between them makes it fall through
		// to the same return. Because default is present, every int reaches a return, and no
		// statement is needed after the switch.
		default:
		case 0:
			return ("Normal");
		// Positive offsets mirror the negative ones, so each label pair such as "Small" and
		// "Large" sits at the same distance from 0.
		case 2:
			return ("Large");
		case 4:
			return ("Very large");
		case 8:
			return ("Agressively large");
		case 16:
			// Largest offset. A new size would need a case here, a choice entry in
			// generalSettingsXml and a test in fontSizeValue.
			return ("Insanely large");
		}
	}

	/**
	 * Inverse of fontSizeName, turning a choice label back into the numeric offset to store. The
	 * comparison uses equals, so it is case-sensitive, and a null argument throws
	 * NullPointerException on the first test. Round trip: fontSizeValue(fontSizeName(8)) returns
	 * 8, while fontSizeValue(fontSizeName(3)) returns 0, because 3 was shown as "Normal".
	 */
	public static int fontSizeValue(String fontSize) {
		// The tests run in order, and since each returns as soon as it matches, at most one
		// comparison succeeds.
		if (fontSize.equals("Insanely small")) return (-16);
		if (fontSize.equals("Agressively small")) return (-8);
		if (fontSize.equals("Very small")) return (-4);
		if (fontSize.equals("Small")) return (-2);
		// "Normal" has no test of its own; it reaches the final return and yields 0 like any
		// unknown label.
		if (fontSize.equals("Large")) return (2);
		if (fontSize.equals("Very large")) return (4);
		if (fontSize.equals("Agressively large")) return (8);
		if (fontSize.equals("Insanely large")) return (16);
		// Covers "Normal" and any unrecognised label, for example "normal" in lower case, by
		// returning offset 0.
		return (0);
	}
}
