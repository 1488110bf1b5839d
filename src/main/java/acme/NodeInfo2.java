/*
 * Describes one tree node by a numeric type code and an id, together with its display name, lock
 * flag, freeze status and select, filter and choice states. It also holds static tables that turn
 * a type code into a display name, a localized term, a database table and id column, an id prefix
 * and a group number. Two id forms recur: the unique id is the type name followed by the id, such
 * as "Requirement3", and the prefixed id is the prefix followed by the id, such as "R_3";
 * idFromUniqueId and idForType convert from the first form. Most methods write a trace line
 * through CTraceUtils at level 4, and failed lookups trace at level 3. Identity rests on type and
 * id alone, and equals, hashCode and the copy methods depend on that.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

public class NodeInfo2 implements ImportTask {

	/**
	 * Type code read by every lookup switch below; codes without a case there make those methods
	 * return "Unknown", null or -1, depending on the method.
	 */
	protected short type;
	/**
	 * Numeric id appended to prefixes and type names to form the node's ids; the shorter
	 * constructors leave it at -1.
	 */
	protected int id;
	protected String name;
	protected boolean locked;
	/**
	 * Read as 0 for neither, 1 for frozen and 2 for signed by the checks below. No constructor or
	 * method here assigns it, and being protected it keeps its default 0 unless code outside this
	 * class writes it.
	 */
	protected short freezeStatus;
	/**
	 * Tree selection state, 1, 2 or 3 as named by selectStateName; the shorter constructors
	 * default it to 1.
	 */
	protected short selectState;
	protected short filterState;
	protected boolean choiceState;

	/**
	 * Copies type, id, name, lock flag and the select, filter and choice states through the
	 * complete constructor. freezeStatus is not among them, so the new object holds 0 there. Each
	 * getter used here writes its own trace line, and a null argument throws a
	 * NullPointerException on the first getter call.
	 */
	public NodeInfo2(NodeInfo2 nodeInfo) {
		this(nodeInfo.getType(), nodeInfo.getId(), nodeInfo.getName(), nodeInfo
				.isLocked(), nodeInfo.getSelectState(), nodeInfo
				.getFilterState(), nodeInfo.getChoiceState());
	}

	@Override
	public boolean equals(Object o) {
		// The class check comes before the identity check, so a subclass instance never equals a
		// plain NodeInfo2 even with the same type and id, and null is rejected before any cast.
		if (o == null || !(getClass().equals(o.getClass())))
			return false;

		if (o == this)
			return true;

		NodeInfo2 ni = (NodeInfo2) o;
		// Only type and id take part, so two nodes with different names, locks or states but the
		// same pair are equal and collapse into one entry in sets and map keys.
		return (this.type == ni.type && this.id == ni.id);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal nodes hash alike. Example: type 4, id 3
		// gives 31*4+3 = 127, and type 3, id 34 gives 93+34 = 127 too, so distinct nodes can share
		// a hash.
		return 31 * type + id;
	}

	/**
	 * This constructor only receives type, using default values for the other
	 * fields.
	 */
	public NodeInfo2(short type) {
		// Each shorter constructor fills one more default and calls the next, ending in the
		// complete constructor. Starting from type alone the result has id -1, name "", select and
		// filter state 1, and lock and choice both false.
		this(type, "");
	}

	/**
	 * This constructor only receives type and name, using default values for
	 * the other fields.
	 */
	public NodeInfo2(short type, String name) {
		this(type, -1, name);
	}

	/**
	 * This constructor only receives type and id, using default values for the
	 * other fields.
	 */
	public NodeInfo2(short type, int id) {
		this(type, id, "");
	}

	/**
	 * This constructor only receives type, id and name, using default values
	 * for the other fields.
	 */
	public NodeInfo2(short type, int id, String name) {
		this(type, id, name, (short) 1);
	}

	/**
	 * This constructor only receives type, id, name and select state, using
	 * default values for the other fields.
	 */
	public NodeInfo2(short type, int id, String name, short selectState) {
		this(type, id, name, selectState, (short) 1);
	}

	/**
	 * This constructor only receives type, id, name, select state, filter state
	 * using default values for the other fields.
	 */
	public NodeInfo2(short type, int id, String name, short selectState,
			short filterState) {
		this(type, id, name, false, selectState, filterState, false);
	}

	/** Complete constructor. */
	public NodeInfo2(short type, int id, String name, boolean locked,
			short selectState, short filterState, boolean choiceState) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.locked = locked;
		this.selectState = selectState;
		this.filterState = filterState;
		this.choiceState = choiceState;
	}

	// ###################################################
	// ##################### methods #####################
	// ###################################################

	public static String typeName(short type) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[test node data]  ", "converting type " + type
						+ " to string...");

		// Codes without a case, such as 0, 22, 41 or 45, fall to the default. The returned names
		// are what getUniqueId, uniqueIdFor, idForType and getTypedLabel build on, so renaming a
		// case changes every unique id made from that type.
		switch (type) {
		case 1:
			return "Root";
		case 2:
			return "Category";
		case 3:
			return "Folder";

		case 4:
			return "Requirement";
		case 5:
			return "Specification";

		case 6:
			return "Test";
		case 7:
			return "Testcase";

		case 8:
			return "Campaign";
		case 9:
			return "CampaignSession";
		case 10:
			return "Defect";

		case 11:
			return "Sut";

		case 12:
			return "User";
		case 13:
			return "Company";

		case 14:
			// These two names are lowercase while the others are capitalised; parseType ignores
			// case, so "operator" and "expression" still parse back to 14 and 15.
			return "operator";
		case 15:
			return "expression";
		case 16:
			return "Step";
		case 17:
			return "Parameters";
		case 18:
			return "Expression";
		case 19:
			return "Checks";
		case 20:
			return "Check";

		case 21:
			return "Right";

		case 23:
			return "Report";
		case 24:
			return "Agent";

		case 25:
			return "Schedule";

		case 26:
			return "Project";
		case 27:
			return "Task";
		case 28:
			return "Sprint";

		case 29:
			return "ProjectFolder";
		case 30:
			return "Document";

		case 31:
			return "DashboardGroup";
		case 32:
			return "DashboardItem";

		case 34:
			return "SqlReport";
		case 33:
			return "UserGroup";

		case 35:
			return "ExploratorySession";
		case 36:
			return "Timetag";

		case 37:
			return "Asset";

		case 38:
			return "RTestcase";
		case 39:
			return "RStep";
		case 40:
			return "RCheck";

		case 42:
			return "Holiday";

		case 43:
			return "Track";

		case 44:
			return "Change";

		case 50:
			return "TestcaseExecution";

		case 55:
			return "StepDefinition";
		default:
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"[node data     ]  ", "type not identified: " + type);
			// The result is never null: an unknown code yields this fixed word after a level-3
			// trace.
			return "Unknown";
		}
	}

	/** Same as typeName but returns the localized term. */
	public static String localizedTypeName(short type) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "converting type " + type
						+ " to localized string...");

		// Each case returns whatever getTerm gives for its key. Codes 3 and 29 share
		// "element.folder", and 15 and 18 share "element.expression", so those pairs show the same
		// text. Codes 50 and 55 have no case here, unlike in typeName, and fall to the default.
		switch (type) {
		case 1:
			return AppSettings.localization.getTerm("element.root");
		case 2:
			return AppContext.localization.getTerm("element.category");
		case 3:
			return AppContext.localization.getTerm("element.folder");

		case 4:
			return AppContext.localization.getTerm("element.requirement");
		case 5:
			return AppContext.localization.getTerm("element.specification");

		case 6:
			return AppContext.localization.getTerm("element.test");
		case 7:
			return AppContext.localization.getTerm("element.testcase");

		case 8:
			return AppContext.localization.getTerm("element.campaign");
		case 9:
			return AppContext.localization.getTerm("element.campaign_session");
		case 10:
			return AppContext.localization.getTerm("element.defect");

		case 11:
			return AppContext.localization.getTerm("element.sut");

		case 12:
			return AppContext.localization.getTerm("element.user");
		case 13:
			return AppContext.localization.getTerm("element.company");

		case 14:
			return AppContext.localization.getTerm("element.operator");
		case 15:
			return AppContext.localization.getTerm("element.expression");
		case 16:
			return AppContext.localization.getTerm("element.step");
		case 17:
			return AppSettings.localization.getTerm("element.parameters");
		case 18:
			return AppContext.localization.getTerm("element.expression");
		case 19:
			return AppSettings.localization.getTerm("element.checks");
		case 20:
			return AppContext.localization.getTerm("element.check");

		case 21:
			return AppContext.localization.getTerm("element.right");

		case 23:
			return AppContext.localization.getTerm("element.report");
		case 24:
			return AppContext.localization.getTerm("element.agent");

		case 25:
			return AppContext.localization.getTerm("element.schedule");

		case 26:
			return AppContext.localization.getTerm("element.project");
		case 27:
			return AppContext.localization.getTerm("element.task");
		case 28:
			return AppContext.localization.getTerm("element.sprint");

		case 29:
			return AppContext.localization.getTerm("element.folder");
		case 30:
			return AppContext.localization.getTerm("element.document");

		case 31:
			return AppContext.localization.getTerm("element.dashboard_group");
		case 32:
			return AppContext.localization.getTerm("element.dashboard_item");

		case 34:
			return AppContext.localization.getTerm("element.sql_report");
		case 33:
			return AppContext.localization.getTerm("element.user_group");

		case 35:
			return AppContext.localization
					.getTerm("element.exploratory_session");
		case 36:
			return AppContext.localization.getTerm("element.timetag");

		case 37:
			return AppContext.localization.getTerm("element.asset");

		case 38:
			return AppContext.localization.getTerm("element.reusable_testcase");
		case 39:
			return AppContext.localization.getTerm("element.reusable_step");
		case 40:
			return AppContext.localization.getTerm("element.reusable_check");

		case 42:
			return AppContext.localization.getTerm("label.holiday");

		case 43:
			return AppContext.localization.getTerm("element.track");

		case 44:
			return AppContext.localization.getTerm("label.change");
		default:
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"[node data     ]  ", "type not identified: " + type);
			// The fallback is the same untranslated word that typeName returns.
			return "Unknown";
		}
	}

	/** PARSE SHORT FROM STRING */
	public static short parseType(String strType) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[test node data]  ", "converting type " + strType
						+ " to short...");

		// Matching ignores case but needs the whole string, so "requirement" gives 4 while
		// "Requirement3" matches nothing. A null argument throws a NullPointerException at the
		// first comparison.
		if (strType.equalsIgnoreCase("Root")) {
			return 1;
		}

		else if (strType.equalsIgnoreCase("Category")) {
			return 2;
		} else if (strType.equalsIgnoreCase("Folder")) {
			return 3;
		}

		else if (strType.equalsIgnoreCase("Requirement")) {
			return 4;
		} else if (strType.equalsIgnoreCase("Specification")) {
			return 5;
		} else if (strType.equalsIgnoreCase("Test")) {
			return 6;
		} else if (strType.equalsIgnoreCase("Testcase")) {
			return 7;
		} else if (strType.equalsIgnoreCase("Campaign")) {
			return 8;
		} else if (strType.equalsIgnoreCase("CampaignSession")) {
			return 9;
		} else if (strType.equalsIgnoreCase("Defect")) {
			return 10;
		} else if (strType.equalsIgnoreCase("Schedule")) {
			return 25;
		} else if (strType.equalsIgnoreCase("Sut")) {
			return 11;
		} else if (strType.equalsIgnoreCase("UserGroup")) {
			return 33;
		} else if (strType.equalsIgnoreCase("User")) {
			return 12;
		} else if (strType.equalsIgnoreCase("Company")) {
			return 13;
		} else if (strType.equalsIgnoreCase("Operator")) {
			return 14;
		} else if (strType.equalsIgnoreCase("Expression")) {
			return 15;
		} else if (strType.equalsIgnoreCase("Step")) {
			return 16;
		} else if (strType.equalsIgnoreCase("Parameters")) {
			return 17;
		} else if (strType.equalsIgnoreCase("Parameter")) {
			// The singular "Parameter" maps to 18, separate from "Parameters" at 17.
			return 18;
		} else if (strType.equalsIgnoreCase("Checks")) {
			return 19;
		} else if (strType.equalsIgnoreCase("Check")) {
			return 20;
		} else if (strType.equalsIgnoreCase("Right")) {
			return 21;
		}

		else if (strType.equalsIgnoreCase("Report")) {
			return 23;
		}

		else if (strType.equalsIgnoreCase("Agent")) {
			return 24;
		} else if (strType.equalsIgnoreCase("Document")) {
			return 30;
		}

		else if (strType.equalsIgnoreCase("Project")) {
			return 26;
		} else if (strType.equalsIgnoreCase("Task")) {
			return 27;
		} else if (strType.equalsIgnoreCase("Sprint")) {
			return 28;
		} else if (strType.equalsIgnoreCase("ProjectFolder")) {
			return 29;
		}

		else if (strType.equalsIgnoreCase("DashboardGroup")) {
			return 31;
		} else if (strType.equalsIgnoreCase("DashboardItem")) {
			return 32;
		}

		else if (strType.equalsIgnoreCase("SqlReport")) {
			return 34;
		} else if (strType.equalsIgnoreCase("Asset")) {
			return 37;
		} else if (strType.equalsIgnoreCase("ExploratorySession")) {
			return 35;
		} else if (strType.equalsIgnoreCase("Timetag")) {
			return 36;
		}

		else if (strType.equalsIgnoreCase("TestcaseReusableTestcase")) {
			// Code 41 has no case in typeName, tableName or prefixForType, so a type parsed from
			// this word reads back as "Unknown" and has no table or prefix.
			return 41;
		}

		else if (strType.equalsIgnoreCase("ReusableTestcase")) {
			// The input words for 38 to 40 are the long forms; typeName's short forms such as
			// "RTestcase" match none of these and reach the final else.
			return 38;
		} else if (strType.equalsIgnoreCase("ReusableStep")) {
			return 39;
		} else if (strType.equalsIgnoreCase("ReusableCheck")) {
			return 40;
		}

		else if (strType.equalsIgnoreCase("Holiday")) {
			return 42;
		}

		else if (strType.equalsIgnoreCase("Track")) {
			return 43;
		}

		else if (strType.equalsIgnoreCase("Change")) {
			return 44;
		}

		else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"[node data     ]  ", "type not identified: " + strType);
			// An unmatched string yields 1, the same code as "Root", so a failed parse cannot be
			// told from a root by the result; only the level-3 trace records it.
			return 1;
		}
	}

	public static String tableName(short type) {

		// Codes 3 and 29 share the folder table. Any code without a case, including 1 for root,
		// returns null, so the result has to be checked before it is used as a table name.
		switch (type) {
		case 2:
			return "table_category";
		case 3:
		case 29:
			return "table_folder";

		case 4:
			return "table_req_int";
		case 5:
			return "table_spec";
		case 6:
			return "table_test";
		case 7:
			return "table_case";
		case 8:
			return "table_camp";
		case 9:
			return "table_sess";
		case 10:
			return "table_def_int";
		case 11:
			return "table_sut";

		case 50:
			return "table_exec";
		case 55:
			return "table_statement";

		case 12:
			return "table_user";
		case 33:
			return "table_usergroup";
		case 13:
			return "table_company";

		case 35:
			return "table_expl";
		case 24:
			return "table_agent";
		case 25:
			return "table_sch";
		case 26:
			return "table_project";
		case 27:
			return "table_task";
		case 28:
			return "table_sprint";
		case 30:
			return "table_folder_attach";
		case 34:
			return "table_sqlreport";
		case 37:
			return "table_asset";
		case 38:
			return "table_rcase";
		case 39:
			return "table_rstep";
		case 40:
			return "table_rcheck";
		default:
			return null;
		}
	}

	public static String idColumnName(short type) {

		// Lists exactly the codes tableName lists, so a non-null table always comes with a
		// non-null id column for the same code; a type added to one switch needs the same code in
		// the other.
		switch (type) {
		case 2:
			return "category_id";
		case 3:
		case 29:
			return "folder_id";

		case 4:
			return "requirement_id";
		case 5:
			return "specification_id";
		case 6:
			return "test_id";
		case 7:
			return "case_id";
		case 8:
			return "campaign_id";
		case 9:
			return "campaign_session_id";
		case 10:
			return "defect_id";
		case 11:
			return "sut_id";

		case 50:
			return "testcase_exec_id";
		case 55:
			return "statement_id";

		case 12:
			return "user_id";
		case 33:
			return "usergroup_id";
		case 13:
			return "company_id";

		case 35:
			return "expl_id";
		case 24:
			return "agent_id";
		case 25:
			return "schedule_id";
		case 26:
			return "project_id";
		case 27:
			return "task_id";
		case 28:
			return "sprint_id";
		case 30:
			return "attachment_id";
		case 34:
			return "sqlreport_id";
		case 37:
			return "asset_id";
		case 38:
			return "rcase_id";
		case 39:
			return "rstep_id";
		case 40:
			return "rcheck_id";
		default:
			return null;
		}
	}

	public static short typeGroup(short type) {
		// Folds several codes into one group: 12 and 33 give 1; 6 and 7 give 7; 8, 9, 35 and 25
		// give 8; 26 to 29 give 6; 37 and 38 give 12. A group number need not equal any member's
		// code, and everything unlisted, including folders and categories, gives -1.
		switch (type) {
		case 12:
		case 33:
			return 1;
		case 11:
			return 2;

		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
		case 7:
			return 7;

		case 8:
		case 9:
		case 35:
		case 25:
			return 8;
		case 10:
			return 9;
		case 24:
			return 3;
		case 26:
		case 27:
		case 28:
		case 29:
			return 6;
		case 30:
			return 10;

		case 34:
			return 11;
		case 37:
		case 38:
			return 12;

		default:
			return -1;
		}
	}

	public static String prefixForType(short type) {

		// -1 gives the empty prefix and 0 gives "NA_"; unlisted codes give null. Every non-empty
		// prefix ends with an underscore, which lowerPrefixForType relies on when it drops the
		// last character.
		switch (type) {
		case -1:
			return "";
		case 0:
			return "NA_";

		case 2:
			return "CT_";
		case 3:
		case 29:
			return "FL_";

		case 4:
			return "R_";
		case 5:
			return "S_";
		case 6:
			return "T_";
		case 7:
			return "TC_";

		case 50:
			return "TCE_";
		case 55:
			return "ST_";

		case 8:
			return "C_";
		case 9:
			return "CS_";
		case 10:
			return "D_";

		case 12:
			return "US_";
		case 33:
			return "UG_";
		case 13:
			return "CM_";

		case 35:
			return "ES_";
		case 24:
			return "AG_";
		case 25:
			return "SC_";
		case 26:
			return "PR_";
		case 27:
			return "TA_";
		case 28:
			return "SP_";
		case 30:
			return "DO_";
		case 34:
			return "SR_";
		case 37:
			return "A_";
		case 11:
			return "SU_";
		case 38:
			return "RT_";
		case 39:
			return "RS_";
		case 40:
			return "RC_";
		default:
			return null;
		}
	}

	public static String typeKeyword(short type, short modeInfo) {

		// modeInfo is read only when type is 8: 35 gives "exploratorysession", 3 or 9 give
		// "report", 8 gives "testplan", anything else "?". For every other type it is ignored, so
		// typeKeyword(7, x) is "testplan" for any x. These keywords are their own mapping, not
		// typeName lowercased: 2 gives "sut" and 6 gives "task".
		switch (type) {
		case 2:
			return "sut";

		case 4:
			return "requirement";

		case 5:
			return "specification";

		case 6:
			return "task";

		case 7:
			return "testplan";

		case 8:
			switch (modeInfo) {
			case 35:
				return "exploratorysession";
			case 3:
			case 9:
				return "report";
			case 8:
				return "testplan";
			default:
				return "?";
			}

		case 9:
			return "defect";

		default:
			return "?";
		}
	}

	/**
	 * The same as prefixForType but all lowercase and removing the 'underscore'
	 * at the end.
	 */
	public static String lowerPrefixForType(short type) {

		String prefix = prefixForType(type);

		// Null and empty prefixes are returned unchanged, so -1 gives "" and unlisted codes give
		// null instead of an exception from substring.
		if (prefix == null || prefix.isEmpty())
			return prefix;

		// Lowercases and then cuts the final character: "TC_" becomes "tc", and 0's "NA_" becomes
		// "na".
		return prefix.toLowerCase().substring(0, prefix.length() - 1);

	}

	public String getPrefix() {
		// Reads the instance's type but keeps its own table: 0 maps to "" here where prefixForType
		// gives "NA_", and 50 and 55 have no case here, so this returns null for them while
		// prefixForType returns "TCE_" and "ST_". bracketedUniqueId and plainUniqueId use this
		// table; prefixedIdFor and bracketedIdFor use the static one.
		switch (type) {
		case 0:
			return "";

		case 2:
			return "CT_";
		case 3:
		case 29:
			return "FL_";

		case 4:
			return "R_";
		case 5:
			return "S_";
		case 6:
			return "T_";
		case 7:
			return "TC_";

		case 8:
			return "C_";
		case 9:
			return "CS_";
		case 10:
			return "D_";
		case 11:
			return "SU_";

		case 12:
			return "US_";
		case 13:
			return "CM_";

		case 24:
			return "AG_";
		case 25:
			return "SC_";
		case 26:
			return "PR_";
		case 27:
			return "TA_";
		case 28:
			return "SP_";
		case 30:
			return "DO_";
		case 33:
			return "UG_";
		case 34:
			return "SR_";
		case 35:
			return "ES_";
		case 37:
			return "A_";
		case 38:
			return "RT_";
		case 39:
			return "RS_";
		case 40:
			return "RC_";
		default:
			return null;
		}
	}

	public static String prefixForName(String name) {

		// Compares case-sensitively against lowercase words, so "Requirement" returns null, and a
		// null argument throws a NullPointerException. Reusable items, assets and executions have
		// no entry here.
		if (name.equals("requirement"))
			return "R_";

		if (name.equals("specification"))
			return "S_";

		if (name.equals("test"))
			return "T_";

		if (name.equals("testcase"))
			return "TC_";

		if (name.equals("campaign"))
			return "C_";

		if (name.equals("campaignsession"))
			return "CS_";

		if (name.equals("defect"))
			return "D_";

		if (name.equals("task"))
			return "TA_";

		if (name.equals("user"))
			return "US_";

		if (name.equals("usergroup"))
			return "UG_";

		if (name.equals("schedule"))
			return "SC_";

		if (name.equals("sut"))
			return "SU_";

		if (name.equals("agent"))
			return "AG_";

		if (name.equals("document"))
			return "DO_";

		if (name.equals("project"))
			return "PR_";

		if (name.equals("sprint"))
			return "SP_";

		if (name.equals("folder"))
			return "FL_";

		if (name.equals("category"))
			return "CT_";

		if (name.equals("company"))
			return "CM_";

		if (name.equals("sqlreport"))
			return "SR_";

		if (name.equals("exploratorysession"))
			return "ES_";

		return null;
	}

	/** Localized plural element name for a prefix. */
	public static String localizedPluralName(String prefix) {

		// Accepts exactly the twenty-one prefixes prefixForName can return, so chaining the two
		// for a known lowercase name reaches a getTerm lookup instead of null.
		if (prefix.equals("R_"))
			return AppContext.localization.getTerm("element.Requirements");

		if (prefix.equals("S_"))
			return AppContext.localization.getTerm("element.Specifications");

		if (prefix.equals("T_"))
			return AppContext.localization.getTerm("element.Tests");

		if (prefix.equals("TC_"))
			return AppContext.localization.getTerm("element.Testcases");

		if (prefix.equals("C_"))
			return AppContext.localization.getTerm("element.Campaigns");

		if (prefix.equals("CS_"))
			return AppContext.localization.getTerm("element.Campaign_sessions");

		if (prefix.equals("D_"))
			return AppContext.localization.getTerm("element.Defects");

		if (prefix.equals("TA_"))
			return AppContext.localization.getTerm("element.Tasks");

		if (prefix.equals("US_"))
			return AppContext.localization.getTerm("element.Users");

		if (prefix.equals("UG_"))
			return AppContext.localization.getTerm("element.User_groups");

		if (prefix.equals("SC_"))
			return AppContext.localization.getTerm("element.Schedules");

		if (prefix.equals("SU_"))
			return AppContext.localization.getTerm("element.Suts");

		if (prefix.equals("AG_"))
			return AppContext.localization.getTerm("element.Agents");

		if (prefix.equals("DO_"))
			return AppContext.localization.getTerm("element.Documents");

		if (prefix.equals("PR_"))
			return AppContext.localization.getTerm("element.Projects");

		if (prefix.equals("SP_"))
			return AppContext.localization.getTerm("element.Sprints");

		if (prefix.equals("FL_"))
			return AppContext.localization.getTerm("element.Folders");

		if (prefix.equals("CT_"))
			return AppContext.localization.getTerm("element.Categories");

		if (prefix.equals("CM_"))
			return AppContext.localization.getTerm("element.Companies");

		if (prefix.equals("SR_"))
			return AppContext.localization.getTerm("element.Sql_reports");

		if (prefix.equals("ES_"))
			return AppContext.localization
					.getTerm("element.Exploratory_sessions");

		return null;
	}

	public static String tableForPrefix(String prefix) {
		// "UP_" has a table here though no type code above produces that prefix. "DO_" has no
		// entry, so documents give null here although tableName(30) returns "table_folder_attach".
		if (prefix.equals("R_"))
			return "table_req_int";

		if (prefix.equals("S_"))
			return "table_spec";

		if (prefix.equals("T_"))
			return "table_test";

		if (prefix.equals("TC_"))
			return "table_case";

		if (prefix.equals("C_"))
			return "table_camp";

		if (prefix.equals("CS_"))
			return "table_sess";

		if (prefix.equals("D_"))
			return "table_def_int";

		if (prefix.equals("TA_"))
			return "table_task";

		if (prefix.equals("US_"))
			return "table_user";

		if (prefix.equals("UG_"))
			return "table_usergroup";

		if (prefix.equals("UP_"))
			return "table_userprofile";

		if (prefix.equals("SC_"))
			return "table_sch";

		if (prefix.equals("SU_"))
			return "table_sut";

		if (prefix.equals("AG_"))
			return "table_agent";

		if (prefix.equals("PR_"))
			return "table_project";

		if (prefix.equals("SP_"))
			return "table_sprint";

		if (prefix.equals("FL_"))
			return "table_folder";

		if (prefix.equals("CT_"))
			return "table_category";

		if (prefix.equals("CM_"))
			return "table_company";

		if (prefix.equals("SR_"))
			return "table_sqlreport";

		if (prefix.equals("ES_"))
			return "table_expl";

		return null;
	}

	public static String prefixForTable(String table) {
		// Inverts tableForPrefix for every table listed there, and adds "table_exec" and
		// "table_statement", whose prefixes "TCE_" and "ST_" tableForPrefix does not map back.
		if (table.equals("table_req_int"))
			return "R_";

		if (table.equals("table_spec"))
			return "S_";

		if (table.equals("table_test"))
			return "T_";

		if (table.equals("table_case"))
			return "TC_";

		if (table.equals("table_camp"))
			return "C_";

		if (table.equals("table_sess"))
			return "CS_";

		if (table.equals("table_def_int"))
			return "D_";

		if (table.equals("table_task"))
			return "TA_";

		if (table.equals("table_user"))
			return "US_";

		if (table.equals("table_usergroup"))
			return "UG_";

		if (table.equals("table_userprofile"))
			return "UP_";

		if (table.equals("table_sch"))
			return "SC_";

		if (table.equals("table_sut"))
			return "SU_";

		if (table.equals("table_agent"))
			return "AG_";

		if (table.equals("table_project"))
			return "PR_";

		if (table.equals("table_sprint"))
			return "SP_";

		if (table.equals("table_folder"))
			return "FL_";

		if (table.equals("table_category"))
			return "CT_";

		if (table.equals("table_company"))
			return "CM_";

		if (table.equals("table_sqlreport"))
			return "SR_";

		if (table.equals("table_expl"))
			return "ES_";

		if (table.equals("table_exec"))
			return "TCE_";

		if (table.equals("table_statement"))
			return "ST_";

		return null;
	}

	// //////////////////////////////////////////////////
	// //// ops for target type parameter support ///////
	// //////////////////////////////////////////////////

	public static short parseTargetType(String strType) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "converting target " + strType
						+ " to short...");

		// "Group" is accepted only here and gives 22, a code typeName and the table methods have
		// no case for. Every other string goes through parseType, so an unknown target still
		// becomes 1.
		if (strType.equalsIgnoreCase("Group"))
			return 22;
		return parseType(strType);
	}

	// /////////////////////////////////
	// /////////// getters /////////////
	// /////////////////////////////////

	public String getUniqueId() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting unique Id...");
		// Type 4 with id 3 gives "Requirement3"; an unknown type gives "Unknown" plus the id, and
		// the default id gives a form such as "Requirement-1".
		return typeName(type) + id;
	}

	public static String uniqueIdFor(short nodeType, int id) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting unique Id...");
		// Static form of the same concatenation, for callers holding only a type and an id.
		return typeName(nodeType) + id;
	}

	public short getType() {
		// Every getter writes a level-4 trace line before returning, so copying a node through the
		// copy constructor writes several.
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting type...");
		return type;
	}

	public int getId() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting id...");
		return id;
	}

	public String getName() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting name...");
		return name;
	}

	/** The node type, under the name the renderers and editors read it. */
	public short getNodeType() {
		// Returns the same field as getType without writing a trace line.
		return type;
	}

	/** The text shown for the node: its name. */
	public String getLabel() {
		// Same value as getName with no trace, and unlike toString it never carries the bracketed
		// id.
		return name;
	}

	public boolean isLocked() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting locked...");
		return locked;
	}

	public short getFreezeStatus() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting freeze status...");
		return freezeStatus;
	}

	public boolean isFrozenOrSigned() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "checking if frozen or signed...");
		// True for any nonzero status, so a value other than 1 or 2 counts here while isFrozen and
		// isSigned both stay false.
		return (freezeStatus != 0);
	}

	public boolean isFrozen() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "checking if frozen...");
		return (freezeStatus == 1);
	}

	public boolean isSigned() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "checking if signed...");
		return (freezeStatus == 2);
	}

	public short getSelectState() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting select state...");
		return selectState;
	}

	public short getFilterState() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting filter state...");
		return filterState;
	}

	public boolean getChoiceState() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "getting choice state...");
		return choiceState;
	}

	// /////////////////////////////////
	// /////////// setters /////////////
	// /////////////////////////////////

	public void setName(String newName) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "setting name...");
		// equals and hashCode ignore the name, so a renamed node keeps its place in hashed
		// collections.
		name = newName;
	}

	public void setSelectState(short newSelectState) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "setting select state...");
		selectState = newSelectState;
	}

	public void setFilterState(short newFilterState) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "setting filter state...");
		filterState = newFilterState;
	}

	public void setChoiceState(boolean newChoiceState) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "setting choice state...");
		choiceState = newChoiceState;
	}

	/**
	 * The node name, preceded by its bracketed id when ids are shown in trees
	 * (except for root, folder, category, company and project folder nodes).
	 */
	@Override
	public String toString() {
		// The setting is read on every call. With ids shown, type 4, id 3 and name "Login" give
		// "[R_3] Login"; a type with no getPrefix entry, such as 50, gets an empty bracket part
		// and so a leading space, " Login".
		if (AppContext.applicationConfigBackup.isIdInTreesEnabled()
				&& type != 1
				&& type != 3
				&& type != 2
				&& type != 13
				&& type != 29)

			return bracketedUniqueId() + " " + name;
		 
		return name;
	}

	public String bracketedUniqueId() {
		// Type 4, id 3 gives "[R_3]"; type 0 has the empty prefix and gives "[3]"; a type with no
		// entry gives "" rather than null.
		if (getPrefix() != null)
			return "[" + getPrefix() + id + "]";
		else
			return "";
	}

	public String plainUniqueId() {
		// Type 4, id 3 gives "R_3", and the empty string when getPrefix has no entry.
		if (getPrefix() != null)
			return getPrefix() + id;
		else
			return "";
	}

	public static String prefixedIdFor(short type, int id) {
		// Uses prefixForType, so code 0 with id 5 gives "NA_5", -1 gives "5", and 50 gives "TCE_5"
		// where an instance's plainUniqueId would give "".
		if (prefixForType(type) != null)
			return prefixForType(type) + id;
		else
			return "";
	}

	public static String bracketedIdFor(short type, int id) {
		// Type 7 with id 12 gives "[TC_12]"; codes without a prefix give "".
		if (prefixForType(type) != null)
			return "[" + prefixForType(type) + id + "]";
		else
			return "";
	}

	/**
	 * Puts the given text where the id would go, so type 4 with "abc" gives "[R_abc]".
	 */
	public static String bracketedNameFor(short type, String name) {
		if (prefixForType(type) != null)
			return "[" + prefixForType(type) + name + "]";
		else
			return "";
	}

	/** The type name followed by the node name. */
	public String getTypedLabel() {
		// Ends with a space: type 4 named "Login" gives "Requirement Login ".
		return typeName(type) + " " + name + " ";
	}

	public static String selectStateName(short state) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "converting state " + state
						+ " to string...");

		// Any code other than 1, 2 or 3 comes back as "not_selected" after a level-3 trace, the
		// same as 1.
		if (state == 1)
			return "not_selected";
		else if (state == 2)
			return "selected";
		else if (state == 3)
			return "partially_selected";
		else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"[node data     ]  ", "isSelected not identified");
			return "not_selected";
		}
	}

	/**
	 * Converts a unique id to the prefixed id: for example 'Requirement3'
	 * returns 'R_3'. If the unique id is not recognised it returns null.
	 */
	public static String idFromUniqueId(String uniqueId) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "converting unique id " + uniqueId
						+ " to id...");

		try {
			// Tests run in order and the first match wins, so a longer word sharing a start must
			// come before the shorter one: "Testcase" before "Test", "CampaignSession" before
			// "Campaign", "UserGroup" before "User". Moving "Test" up would turn "Testcase7" into
			// "T_case7". A null argument throws a NullPointerException here.
			if (uniqueId.startsWith("Category"))
				return "CT_" + uniqueId.substring("Category".length());

			if (uniqueId.startsWith("Folder"))
				return "FL_" + uniqueId.substring("Folder".length());

			// The text after the word is appended without checking, so "Requirement3a" gives
			// "R_3a".
			if (uniqueId.startsWith("Requirement"))
				return "R_" + uniqueId.substring("Requirement".length());

			if (uniqueId.startsWith("Specification"))
				return "S_" + uniqueId.substring("Specification".length());

			if (uniqueId.startsWith("Testcase"))
				return "TC_" + uniqueId.substring("Testcase".length());

			if (uniqueId.startsWith("Test"))
				return "T_" + uniqueId.substring("Test".length());

			if (uniqueId.startsWith("RTestcase"))
				return "RT_" + uniqueId.substring("RTestcase".length());

			if (uniqueId.startsWith("RStep"))
				return "RS_" + uniqueId.substring("RStep".length());

			if (uniqueId.startsWith("RCheck"))
				return "RC_" + uniqueId.substring("RCheck".length());

			if (uniqueId.startsWith("CampaignSession"))
				return "CS_" + uniqueId.substring("CampaignSession".length());

			if (uniqueId.startsWith("Campaign"))
				return "C_" + uniqueId.substring("Campaign".length());

			if (uniqueId.startsWith("Defect"))
				return "D_" + uniqueId.substring("Defect".length());

			if (uniqueId.startsWith("Schedule"))
				return "SC_" + uniqueId.substring("Schedule".length());

			if (uniqueId.startsWith("Sut"))
				return "SU_" + uniqueId.substring("Sut".length());

			if (uniqueId.startsWith("UserGroup"))
				return "UG_" + uniqueId.substring("UserGroup".length());

			if (uniqueId.startsWith("User"))
				return "US_" + uniqueId.substring("User".length());

			if (uniqueId.startsWith("Company"))
				return "CM_" + uniqueId.substring("Company".length());

			if (uniqueId.startsWith("Agent"))
				return "AG_" + uniqueId.substring("Agent".length());

			if (uniqueId.startsWith("Document"))
				return "DO_" + uniqueId.substring("Document".length());

			if (uniqueId.startsWith("Project"))
				return "PR_" + uniqueId.substring("Project".length());

			if (uniqueId.startsWith("Task"))
				return "TA_" + uniqueId.substring("Task".length());

			if (uniqueId.startsWith("Sprint"))
				return "SP_" + uniqueId.substring("Sprint".length());

			if (uniqueId.startsWith("SqlReport"))
				return "SR_" + uniqueId.substring("SqlReport".length());

			if (uniqueId.startsWith("ExploratorySession"))
				return "ES_"
						+ uniqueId.substring("ExploratorySession".length());

			if (uniqueId.startsWith("Asset"))
				return "A_" + uniqueId.substring("Asset".length());

			// "Root" maps to "Z_", a prefix none of the switches above produces.
			if (uniqueId.startsWith("Root"))
				return "Z_" + uniqueId.substring("Root".length());

			return null;

		} catch (NumberFormatException e) {
		}

		return null;
	}

	/**
	 * In addition to the id of the above method. This also requires the type to
	 * narrow down the result.
	 */
	public static int idForType(String uniqueId, short type) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[node data     ]  ", "converting unique id " + uniqueId
						+ " to id for specific type " + type + "...");

		try {
			// Matches the word typeName gives for the type and parses the rest. "Testcase12" with
			// type 7 gives 12; with type 6 the word "Test" matches, "case12" fails to parse and
			// the result is -1. An unknown type is compared against "Unknown". A non-match or a
			// non-numeric rest gives -1, the same value as the default id.
			if (!uniqueId.startsWith(typeName(type)))
				return -1;

			return Integer.parseInt(uniqueId.substring(typeName(type).length()));
		} catch (NumberFormatException e) {
		}

		return -1;
	}

	/**
	 * Produces a string representation of a list of ids, each prefixed and
	 * bracketed; long lists are shortened with "...".
	 * 
	 * @param ids
	 *            [Vector] - the ids; the toString method of each element is
	 *            used to get the id string.
	 * @param type
	 *            [short] - the node type is used to form the prefix.
	 */
	public static String formatIdList(Vector ids, short type) {
		StringBuffer buffer = new StringBuffer();

		if (ids == null)
			return buffer.toString();
		
		// The prefix is null for codes prefixForType lacks, and string concatenation then writes
		// the text null inside each bracket.
		String prefix = NodeInfo2.prefixForType(type);
		
		for (int i = 0; i < ids.size(); i++) {
			 
			// After seven entries, if more than two remain, the loop writes an ellipsis and jumps
			// so that only the last two follow. Twelve ids give indices 0 to 6, "... , ", then 10
			// and 11. With ten ids only index 7 is dropped, and nine or fewer print in full.
			if (i > 6 && i < ids.size() - 2) {
				buffer.append("... , ");
				// The jump lands on size-2, which is printed in this same pass before the loop's
				// increment moves to the final index.
				i = ids.size() - 2;
			}

			buffer.append("[" + prefix + ids.get(i) + "]");

			// No separator follows the last entry, so the text never ends with a comma; a null or
			// empty list gives "".
			if (i != ids.size() - 1)
				buffer.append(", ");
		}

		return buffer.toString();
	}

	public NodeInfo2 copy() {
		// Always builds a plain NodeInfo2 through the copy constructor, even on a subclass
		// instance unless that subclass overrides copy, and freezeStatus is not carried over.
		// duplicate and clone both route here.
		return new NodeInfo2(this);
	}

	/**
	 * Returns a copy of this item; subclasses return their own type.
	 */
	public NodeInfo2 duplicate() {
		return copy();
	}

	@Override
	public Object clone() {
		// Does not call Object.clone, so no CloneNotSupportedException can arise; the result is
		// whatever copy returns, typed as Object.
		return copy();
	}

}
