/*
 * Maps numeric codes for node type, filter status, severity, priority, risk and run state onto
 * icons and localized tooltips for Swing labels and menu items. Each method is static and works
 * the same way: it switches on its codes, builds an icon key by joining a base name with suffixes,
 * and passes that key to getPreloadedIcon. Tooltip text comes from AppSettings.localization, but
 * several branches set only the icon, so the component keeps whatever tooltip it already had. The
 * setTreeIcon overloads all forward to the ten-argument version, filling the arguments they omit
 * with -1, 0 or neutral flags.
 */
package com.zenrano.xstudio.gui;

import acme.CampaignOps;
import acme.GuiConstants;
import acme.LabeledMenuItem;
import acme.IndexTables;
import acme.SizeConstants;
import acme.NumericValues;
import acme.PriorityLevels;
import acme.ImportCallback;
import acme.AppSettings;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import static com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon;
import javax.swing.JLabel;

// Sets tree, status, severity, priority, risk and search menu icons (and their tooltips).
public class TreeFilterOwner implements
			CampaignOps,
			GuiConstants,
			IndexTables,
			SizeConstants,
			NumericValues,
			PriorityLevels,
			ImportCallback,
			IConstants,
			IConstantsThread
{
	public static float defaultScale  				= 1f;
	public static float disabledAlpha				= 0.39f;	
	
	/**
	 * Sets both icon and tooltip for types 16, 18 and 20; the match flag picks the icon variant,
	 * so type 18 with match false loads "STEPPARAMETER_NO_MATCH". Any other type gets the plain
	 * "UNKNOWN" icon with no match suffix and no tooltip change.
	 */
	public static void setMenuItemIcon(short type, LabeledMenuItem menuItem, boolean match){
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "setting icon to search menu item...");
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- type  : "+type);
		String matchSuffix = (match ? "_MATCH" : "_NO_MATCH");
		// The same codes 16 and 20 also appear in setTreeIcon, where they select different tree
		// icons, so a new code added here does not give it a tree icon.
		switch(type){
			case 16:{
				menuItem.setIcon(getPreloadedIcon("STEP" + matchSuffix));
				menuItem.setToolTipText(AppSettings.localization.getTerm("element.step"));
				break;
			}
			case 18:{
				menuItem.setIcon(getPreloadedIcon("STEPPARAMETER" + matchSuffix));
				menuItem.setToolTipText(AppSettings.localization.getTerm("element.parameter"));
				break;
			}
			case 20:{
				menuItem.setIcon(getPreloadedIcon("STEPCHECK" + matchSuffix));
				menuItem.setToolTipText(AppSettings.localization.getTerm("element.check"));
				break;
			}
			default:{
				// Unrecognized codes are traced at level 2 rather than the level 4 used for the
				// routine parameter dumps above.
				CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[image Loader  ]  ", "node type not identified");
				menuItem.setIcon(getPreloadedIcon("UNKNOWN"));
				break;
			}
		}
	}

	/**
	 * Status 2 and 3 share one tooltip term and differ only in the icon, a plain or greyed
	 * filtered-tree image; status 1 shows the empty icon.
	 */
	public static void setStatusIcon(JLabel label, short status){
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "setting icon to label ...");
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- status: "+status);
		switch(status){
			case 1:{
				label.setIcon(getPreloadedIcon("EMPTY"));
				label.setToolTipText(AppSettings.localization.getTerm("status.not_filtered"));
				break;
			}
			case 2:{
				label.setIcon(getPreloadedIcon("FILTERED_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("status.filtered"));
				break;
			}
			case 3:{
				label.setIcon(getPreloadedIcon("FILTEREDGREYED_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("status.filtered"));
				break;
			}
			// Unlike the other cases, this branch leaves the label's previous tooltip in place.
			default:{
				CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[image Loader  ]  ", "node type not identified");
				label.setIcon(getPreloadedIcon("UNKNOWN"));
				break;
			}
		}
	}

	/**
	 * Only the five codes 10 through 50 in steps of ten are recognized; a value such as 25 falls
	 * to the default.
	 */
	public static void setSeverityIcon(JLabel label, short severity){
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "setting icon to label ...");
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- severity: "+severity);
		switch(severity){
			case 10:{
				label.setIcon(getPreloadedIcon("DEFECT_SEVERITY_BLOCKING_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Blocking_severity"));
				break;
			}
			case 20:{
				label.setIcon(getPreloadedIcon("DEFECT_SEVERITY_MAJOR_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Major_severity"));
				break;
			}
			case 30:{
				label.setIcon(getPreloadedIcon("DEFECT_SEVERITY_MINOR_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Minor_severity"));
				break;
			}
			case 40:{
				label.setIcon(getPreloadedIcon("DEFECT_SEVERITY_COSMETIC_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Cosmetic_severity"));
				break;
			}
			case 50:{
				label.setIcon(getPreloadedIcon("DEFECT_SEVERITY_ENHANCEMENT_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Enhancement_severity"));
				break;
			}
			// An unknown severity clears the icon to EMPTY but does not reset the tooltip, so a
			// reused label may still show the text from an earlier call.
			default:{
				label.setIcon(getPreloadedIcon("EMPTY"));
				break;
			}
		}
	}
	
	/**
	 * Uses the codes 10, 20 and 30 for high, normal and low, unlike setNumericPriorityIcon, which
	 * takes the plain values 0 to 10.
	 */
	public static void setPriorityIcon(JLabel label, short priority){
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "setting icon to label ...");
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- priority: "+priority);
		switch(priority){
			case 10:{
				label.setIcon(getPreloadedIcon("PRIORITY_HIGH_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.High_priority"));
				break;
			}
			case 20:{
				label.setIcon(getPreloadedIcon("PRIORITY_NORMAL_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Normal_priority"));
				break;
			}
			case 30:{
				label.setIcon(getPreloadedIcon("PRIORITY_LOW_TREE"));
				label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Low_priority"));
				break;
			}
			// As in setSeverityIcon, the tooltip is left untouched for an unknown priority.
			default: {
				label.setIcon(getPreloadedIcon("EMPTY"));
				break;			
			}
		}
	}
	
	/**
	 * Each value from 0 to 10 has its own icon key, and anything outside that range shows EMPTY.
	 */
	public static void setNumericPriorityIcon(JLabel label, short priority){
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "setting icon to label ...");
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- priority: "+priority);
		switch(priority){
			case 0:{
				label.setIcon(getPreloadedIcon("PRIORITY_0_TREE"));
				break;
			}
			case 1:{
				label.setIcon(getPreloadedIcon("PRIORITY_1_TREE"));
				break;
			}
			case 2:{
				label.setIcon(getPreloadedIcon("PRIORITY_2_TREE"));
				break;
			}
			case 3:{
				label.setIcon(getPreloadedIcon("PRIORITY_3_TREE"));
				break;
			}
			case 4:{
				label.setIcon(getPreloadedIcon("PRIORITY_4_TREE"));
				break;
			}
			case 5:{
				label.setIcon(getPreloadedIcon("PRIORITY_5_TREE"));
				break;
			}
			case 6:{
				label.setIcon(getPreloadedIcon("PRIORITY_6_TREE"));
				break;
			}
			case 7:{
				label.setIcon(getPreloadedIcon("PRIORITY_7_TREE"));
				break;
			}
			case 8:{
				label.setIcon(getPreloadedIcon("PRIORITY_8_TREE"));
				break;
			}
			case 9:{
				label.setIcon(getPreloadedIcon("PRIORITY_9_TREE"));
				break;
			}
			case 10: {
				label.setIcon(getPreloadedIcon("PRIORITY_10_TREE"));
				break;
			}
			default:{
				label.setIcon(getPreloadedIcon("EMPTY"));
				break;			
			}
		}
		// Runs after the switch for every input, so the tooltip always shows the raw number;
		// priority 12 gets the EMPTY icon with the tooltip "12".
		label.setToolTipText(""+priority);
	}
	
	/**
	 * The limits are read from AppSettings.applicationConfigBackup on every call, so a change
	 * there takes effect on the next repaint. The checks run from the highest band down and the
	 * first match wins, so the configured limits are only meaningful in descending order above
	 * 100.
	 */
	public static void setRiskIcon(JLabel label, short risk){
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "setting icon to label ...");
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- risk: "+risk);
		// Example with limits of 900, 600 and 300: a risk of 450 fails the 900 and 600 tests and
		// passes the 300 one, giving the amber icon.
		if(risk >= AppSettings.applicationConfigBackup.getRiskLimitMaximum()){
			label.setIcon(getPreloadedIcon("RISK_BLACK_TREE"));
			label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Maximum_risk"));
		}else if(risk >= AppSettings.applicationConfigBackup.getRiskLimitHigh()){
			label.setIcon(getPreloadedIcon("RISK_RED_TREE"));
			label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.High_risk"));
		}else if(risk >= AppSettings.applicationConfigBackup.getRiskLimitModerate()){
			label.setIcon(getPreloadedIcon("RISK_AMBER_TREE"));
			label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Moderate_risk"));
		}else if(risk >= 100){
			label.setIcon(getPreloadedIcon("RISK_GREEN_TREE"));
			label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Minimum_risk"));
		}else if(risk >= 0){
			label.setIcon(getPreloadedIcon("RISK_NOTSET_TREE"));
			label.setToolTipText(AppSettings.localization.getTerm("label.tooltip.Not_set_risk"));
		}else{
			label.setIcon(getPreloadedIcon("EMPTY"));
		}
	}
	
	/**
	 * Shortest form: status -1, which sends the status-driven types to their plain default icons.
	 */
	public static void setTreeIcon(JLabel label, short type, boolean expanded){
		setTreeIcon(label, type, (short)-1, expanded);
	}

	/**
	 * Fills in state -1 (no run-state suffix), enabled true, no LDAP or special flag, frozen 0
	 * (plain "_TREE" ending) and not locked.
	 */
	public static void setTreeIcon(JLabel label, short type, short status, boolean expanded){
		setTreeIcon(label, type, status, (short)-1, expanded, true, false, false, (short)0, false);
	}

	/**
	 * For entries with no status or run state; the enabled, LDAP and special flags are only read
	 * by the user, task, folder, company and user-group branches.
	 */
	public static void setTreeIcon(JLabel label, short type, boolean expanded, boolean enabled, boolean isAnLDAPUser, boolean isSpecial){
		setTreeIcon(label, type, (short)-1, (short)-1, expanded, enabled, isAnLDAPUser, isSpecial, (short)0, false);
	}
	
	/**
	 * Passes state -1, so campaign sessions drawn through this overload never get a run-state
	 * suffix.
	 */
	public static void setTreeIcon(JLabel label, short type, short status, boolean expanded, boolean enabled, boolean isAnLDAPUser, boolean isSpecial, short frozen, boolean isLocked){
		setTreeIcon(label, type, status, (short)-1, expanded, enabled, isAnLDAPUser, isSpecial, frozen, isLocked);
	}
	
	/**
	 * Builds the key from three parts: a run-state suffix, a frozen or signed ending, and the base
	 * name picked by type and often by status. Trace output covers type, status, expanded,
	 * isSpecial and isLocked, but not state, frozen, enabled or the LDAP flag.
	 */
	public static void setTreeIcon(JLabel label, short type, short status, short state, boolean expanded, boolean enabled, boolean isAnLDAPUser, boolean isSpecial, short frozen, boolean isLocked){
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "setting icon to tree cell renderer ...");
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- type     : "+type);
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- status   : "+status);
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- expanded : "+expanded);
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- isSpecial: "+isSpecial);
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ", "- isLocked : "+isLocked);
		// Only the campaign-session branch (type 9) uses this suffix; any state outside 1 to 5,
		// including the -1 from the overloads, leaves it empty.
		String suffix = "";
		switch(state){
			case 1: suffix = "_INITIALIZED";break;
			case 2: suffix = "_RUNNING";break;
			case 3: suffix = "_PAUSED";break;
			case 4: suffix = "_TERMINATED";break;
			case 5: suffix = "_ARMED";break;
			default: break;
		}
		// Replaces the usual "_TREE" ending rather than adding to it, so keys still end in
		// "_TREE". Frozen 1 gives "_FROZEN_TREE", 2 gives "_SIGNED_TREE", and any other value
		// keeps "_TREE".
		String frozenSuffix = "_TREE";
		if(frozen == 1){
			frozenSuffix = "_FROZEN_TREE";
		}else if(frozen == 2){
			frozenSuffix = "_SIGNED_TREE";
		}
		switch(type){
			case 1:{
				label.setIcon(getPreloadedIcon("ROOT_TREE"));
				break;
			}
			case 2:{
				label.setIcon(getPreloadedIcon("CATEGORY_TREE"));
				break;
			}
			case 3:
			// Codes 3 and 29 share one folder icon set, chosen by expanded and isSpecial.
			case 29:{
				if(expanded){
					if(isSpecial){
						label.setIcon(getPreloadedIcon("OPENED_FOLDER_SPECIAL_TREE"));
					}else{
						label.setIcon(getPreloadedIcon("OPENED_FOLDER_TREE"));
					}
				}else{
					if(isSpecial){
						label.setIcon(getPreloadedIcon("CLOSED_FOLDER_SPECIAL_TREE"));
					}else{
						label.setIcon(getPreloadedIcon("CLOSED_FOLDER_TREE"));
					}
				}
				break;
			}
			case 4:{				
				// Unknown statuses fall back to a fixed "REQUIREMENT_TREE" key that ignores the
				// frozen ending; the specification, test and defect branches below follow the same
				// pattern.
				switch(status){
					case 10:{
						label.setIcon(getPreloadedIcon("REQUIREMENT_STATUS_NEW"+frozenSuffix));
						break;
					}
					case 20:{
						label.setIcon(getPreloadedIcon("REQUIREMENT_STATUS_ACKNOWLEDGED"+frozenSuffix));
						break;
					}
					case 30:{
						label.setIcon(getPreloadedIcon("REQUIREMENT_STATUS_APPROVED"+frozenSuffix));
						break;
					}
					default:{
						label.setIcon(getPreloadedIcon("REQUIREMENT_TREE"));
						break;
					}
				}
				break;
			}
			case 5:{				
				switch(status){
					case 10:{
						label.setIcon(getPreloadedIcon("SPECIFICATION_STATUS_NEW"+frozenSuffix));
						break;
					}
					case 20:{
						label.setIcon(getPreloadedIcon("SPECIFICATION_STATUS_ACKNOWLEDGED"+frozenSuffix));
						break;
					}
					case 30:{
						label.setIcon(getPreloadedIcon("SPECIFICATION_STATUS_APPROVED"+frozenSuffix));
						break;
					}
					default:{
						label.setIcon(getPreloadedIcon("SPECIFICATION_TREE"));
						break;
					}
				}
				break;
			}
			case 6:{
				switch(status){
					case 10:{
						label.setIcon(getPreloadedIcon("TEST_STATUS_NEW"+frozenSuffix));
						break;
					}
					case 20:{
						label.setIcon(getPreloadedIcon("TEST_STATUS_ACKNOWLEDGED"+frozenSuffix));
						break;
					}
					case 30:{
						label.setIcon(getPreloadedIcon("TEST_STATUS_APPROVED"+frozenSuffix));
						break;
					}
					default:{
						label.setIcon(getPreloadedIcon("TEST_TREE"));
						break;
					}
				}
				break;
			}
			case 7:{
				// Test cases and SUTs (type 11) always take the frozen ending, and they have no
				// status variants.
				label.setIcon(getPreloadedIcon("TESTCASE"+frozenSuffix));
				break;
			}
			case 8:{
				if(expanded){
					label.setIcon(getPreloadedIcon("OPENED_CAMPAIGN"+frozenSuffix));
				}else{
					label.setIcon(getPreloadedIcon("CLOSED_CAMPAIGN"+frozenSuffix));
				}
				break;
			}
			case 9:{
				switch(status){
					case 10:{
						// Example: status 20, state 2 and frozen 1 give
						// "CAMPAIGNSESSION_STATUS_ACKNOWLEDGED_RUNNING_FROZEN_TREE".
						label.setIcon(getPreloadedIcon("CAMPAIGNSESSION_STATUS_NEW" + suffix + frozenSuffix));
						break;
					}
					case 20:{
						label.setIcon(getPreloadedIcon("CAMPAIGNSESSION_STATUS_ACKNOWLEDGED" + suffix + frozenSuffix));
						break;
					}
					case 30:{
						label.setIcon(getPreloadedIcon("CAMPAIGNSESSION_STATUS_APPROVED" + suffix + frozenSuffix));
						break;
					}
					default:{
						// Unlike the other status-driven types, the fallback here still carries
						// both the state suffix and the frozen ending.
						label.setIcon(getPreloadedIcon("CAMPAIGNSESSION" + suffix + frozenSuffix));
						break;
					}
				}
				break;
			}
			case 10:{				
				// Defects have five status codes, 10 to 50, where requirements, specifications and
				// tests have three.
				switch(status){
					case 10:{						
						label.setIcon(getPreloadedIcon("DEFECT_STATUS_NEW"+frozenSuffix));
						break;
					}
					case 20:{						
						label.setIcon(getPreloadedIcon("DEFECT_STATUS_ASSIGNED"+frozenSuffix));
						break;
					}
					case 30:{						
						label.setIcon(getPreloadedIcon("DEFECT_STATUS_ACKNOWLEDGED"+frozenSuffix));
						break;
					}
					case 40:{						
						label.setIcon(getPreloadedIcon("DEFECT_STATUS_RESOLVED"+frozenSuffix));
						break;
					}
					case 50:{						
						label.setIcon(getPreloadedIcon("DEFECT_STATUS_CLOSED"+frozenSuffix));
						break;
					}
					default:{
						label.setIcon(getPreloadedIcon("DEFECT_TREE"));
						break;
					}
				}
				break;
			}
			case 11:{
				label.setIcon(getPreloadedIcon("SUT"+frozenSuffix));
				break;
			}
			case 12:{
				// isSpecial takes precedence, so a special user shows the same icon whether it is
				// enabled or LDAP-backed.
				if(isSpecial){
					label.setIcon(getPreloadedIcon("USER_SPECIAL_TREE"));
				}else{
					if(enabled){
						if(isAnLDAPUser){
							label.setIcon(getPreloadedIcon("USER_LDAP_TREE"));
						}else{
							label.setIcon(getPreloadedIcon("USER_TREE"));
						}
					}else{
						if(isAnLDAPUser){
							label.setIcon(getPreloadedIcon("USER_DISABLED_LDAP_TREE"));
						}else{
							label.setIcon(getPreloadedIcon("USER_DISABLED_TREE"));
						}
					}
				}
				break;
			}
			case 13:{
				if(isSpecial){
					label.setIcon(getPreloadedIcon("COMPANY_SPECIAL_TREE"));
				}else{
					label.setIcon(getPreloadedIcon("COMPANY_TREE"));
				}
				break;
			}
			case 16:{
				label.setIcon(getPreloadedIcon("STEP_TREE"));
				break;
			}
			case 22:{
				label.setIcon(getPreloadedIcon("RIGHT_TREE"));
				break;
			}
			case 23:{
				label.setIcon(getPreloadedIcon("REPORT_TREE"));
				break;
			}
			case 24:{
				// Agent statuses run from 0 to 4 instead of the tens used by most other types.
				switch(status){
					case 0:{
						label.setIcon(getPreloadedIcon("AGENT_STATUS_NOTANAGENT_TREE"));
						break;
					}
					case 1:{
						label.setIcon(getPreloadedIcon("AGENT_STATUS_DEAD_TREE"));
						break;
					}
					case 2:{
						label.setIcon(getPreloadedIcon("AGENT_STATUS_ALIVE_TREE"));
						break;
					}
					case 3:{
						label.setIcon(getPreloadedIcon("AGENT_STATUS_ALIVE_MYSELF_TREE"));
						break;
					}
					case 4:{
						label.setIcon(getPreloadedIcon("AGENT_STATUS_ALIVE_AND_WORKING_TREE"));
						break;
					}
					default:{
						label.setIcon(getPreloadedIcon("AGENT_TREE"));
						break;
					}
				}
				break;
			}
			case 25:{
				label.setIcon(getPreloadedIcon("SCHEDULE_TREE"));
				break;
			}
			case 26:{
				label.setIcon(getPreloadedIcon("PROJECT_TREE"));
				break;
			}
			case 27:{
				if(enabled){
					label.setIcon(getPreloadedIcon("TASK_TREE"));
				}else{
					label.setIcon(getPreloadedIcon("TASK_DISABLED_TREE"));
				}
				break;
			}
			case 28:{				
				// Any status other than 10 or 20, including the -1 passed by the shorter
				// overloads, shows the finished sprint icon.
				switch(status){
					case 10:{						
						label.setIcon(getPreloadedIcon("SPRINT_STATUS_NEW_TREE"));
						break;
					}
					case 20:{						
						label.setIcon(getPreloadedIcon("SPRINT_STATUS_RUNNING_TREE"));
						break;
					}
					default:{
						label.setIcon(getPreloadedIcon("SPRINT_STATUS_FINISHED_TREE"));
						break;
					}
				}
				break;
			}
			case 30:{
				if(isLocked){
					label.setIcon(getPreloadedIcon("ATTACHMENT_LOCKED"+frozenSuffix));
				}else{
					label.setIcon(getPreloadedIcon("ATTACHMENT"+frozenSuffix));
				}
				break;
			}
			case 31:{
				if(expanded){
					label.setIcon(getPreloadedIcon("OPENED_DASHBOARD_GROUP_TREE"));
				}else{
					label.setIcon(getPreloadedIcon("CLOSED_DASHBOARD_GROUP_TREE"));
				}
				break;
			}
			case 32:{
				label.setIcon(getPreloadedIcon("DASHBOARD_ITEM_TREE"));
				break;
			}
			case 33:{
				if(isSpecial){
					label.setIcon(getPreloadedIcon("USERGROUP_SPECIAL_TREE"));
				}else{
					label.setIcon(getPreloadedIcon("USERGROUP_TREE"));
				}
				break;
			}
			case 34:{
				label.setIcon(getPreloadedIcon("SQLREPORT_TREE"));
				break;
			}
			case 35:{
				// Status 3 has no case of its own and shows the generic session icon.
				switch(status){
					case 1:{						
						label.setIcon(getPreloadedIcon("EXPLORATORYSESSION_INITIALIZED_TREE"));
						break;
					}
					case 2:{						
						label.setIcon(getPreloadedIcon("EXPLORATORYSESSION_RUNNING_TREE"));
						break;
					}
					case 4:{						
						label.setIcon(getPreloadedIcon("EXPLORATORYSESSION_TERMINATED_TREE"));
						break;
					}
					default:{
						label.setIcon(getPreloadedIcon("EXPLORATORYSESSION_TREE"));
						break;
					}
				}
				break;
			}
			case 36:{
				label.setIcon(getPreloadedIcon("TIMETAG_TREE"));
				break;
			}
			case 37:{
				// the status holds the asset type, whose icon name prefix is looked up
				String iconName = AppSettings.datasetNotes.get(Integer.valueOf(status))+"_TREE";
				// String concatenation turns a missing map entry into "null", so this equality
				// test is how a missing asset type is detected.
				if(iconName.equals("null_TREE")){
					iconName = "ASSET_GENERIC_TREE";
				}
				label.setIcon(getPreloadedIcon(iconName));
				break;
			}
			case 38:{
				label.setIcon(getPreloadedIcon("REUSABLE_TESTCASE_TREE"));
				break;
			}
			case 39:{
				label.setIcon(getPreloadedIcon("REUSABLE_STEP_TREE"));
				break;
			}
			case 40:{
				label.setIcon(getPreloadedIcon("REUSABLE_CHECK_TREE"));
				break;
			}
			case 41:{
				label.setIcon(getPreloadedIcon("TESTCASE_REUSABLETESTCASE_TREE"));
				break;
			}
			case 42:{
				label.setIcon(getPreloadedIcon("HOLIDAY_TREE"));
				break;
			}
			case 43:{
				label.setIcon(getPreloadedIcon("TRACK_TREE"));
				break;
			}
			case 44:{
				label.setIcon(getPreloadedIcon("CHANGE_TREE"));
				break;
			}
			default:{
				// The trace includes the type, so an unmapped code can be found from the log while
				// the label shows "UNKNOWN_TREE".
				CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[image Loader  ]  ", "node type "+type+" not identified");
				label.setIcon(getPreloadedIcon("UNKNOWN_TREE"));
				break;
			}
		}
	}
	
}
