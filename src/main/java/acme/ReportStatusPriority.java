/*
 * Maps report status and priority codes 10, 20 and 30 to display names, colors, option strings and
 * coverage numbers, and records a new specification content version when a coverage value is
 * switched between 0 and 100. Status lookups first check three static maps filled once at class
 * load from configured terminology, then fall back to localization terms; priority lookups go
 * straight to localization. The option builders turn the level arrays in PriorityLevels into
 * ";"-joined "name:rgb:code" entries, and status entries also get a transition flag. Both coverage
 * methods run one sequence: read the item form, insert a new content version, move the tag to it,
 * log the change, then copy the form values across.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Node;

public 	class ReportStatusPriority implements BugTrackerConnector, IConstants {

	/**
	 * Configured status label to Short code, filled only for config entries that are non-blank
	 * after trimming, so getStatusCode matches these labels before any localized term.
	 */
	static HashMap statusCodeByName = new HashMap();
	/**
	 * Reverse of statusCodeByName, keyed by boxed Short; the (short) casts autobox to Short, which
	 * is why getLocalizedStatusName looks up with Short.valueOf rather than an int.
	 */
	static HashMap statusNameByCode = new HashMap();
	/**
	 * Localization key to configured label, read by getLocalizedStatusTerm so a configured wording
	 * replaces the localized one.
	 */
	public static HashMap statusTermKeyByLabel = new HashMap();


	static {
		// Runs once when the class loads, so later config changes are not picked up. Values are
		// trimmed before storing, so a configured "  Draft " is stored and matched as "Draft"; a
		// null or blank entry leaves that code with no override.
		if(AppContext.applicationConfigBackup.terminologySpecificationStatusNew != null && AppContext.applicationConfigBackup.terminologySpecificationStatusNew.trim().length() > 0) {
			statusCodeByName.put(AppContext.applicationConfigBackup.terminologySpecificationStatusNew.trim(), (short) 10);
			statusNameByCode.put((short) 10, AppContext.applicationConfigBackup.terminologySpecificationStatusNew.trim());
			statusTermKeyByLabel.put("report.status.New", AppContext.applicationConfigBackup.terminologySpecificationStatusNew.trim());
		}
		if(AppContext.applicationConfigBackup.terminologySpecificationStatusAck != null && AppContext.applicationConfigBackup.terminologySpecificationStatusAck.trim().length() > 0) {
			statusCodeByName.put(AppContext.applicationConfigBackup.terminologySpecificationStatusAck.trim(), (short) 20);
			statusNameByCode.put((short) 20, AppContext.applicationConfigBackup.terminologySpecificationStatusAck.trim());
			statusTermKeyByLabel.put("report.status.Acknowledged", AppContext.applicationConfigBackup.terminologySpecificationStatusAck.trim());
		}
		if(AppContext.applicationConfigBackup.terminologySpecificationStatusApproved != null && AppContext.applicationConfigBackup.terminologySpecificationStatusApproved.trim().length() > 0) {
			statusCodeByName.put(AppContext.applicationConfigBackup.terminologySpecificationStatusApproved.trim(), (short) 30);
			statusNameByCode.put((short) 30, AppContext.applicationConfigBackup.terminologySpecificationStatusApproved.trim());
			statusTermKeyByLabel.put("report.status.Approved", AppContext.applicationConfigBackup.terminologySpecificationStatusApproved.trim());
		}
	}


	/**
	 * Same lookup, using the application-wide localization.
	 */
	public static String getStatusName(short code) {
		return(getLocalizedStatusName(code, AppContext.localization));
		}

	public static String getLocalizedStatusName(short code, CLocalization localization) {
		// A configured label wins over localization: with New configured as "Draft", code 10
		// returns "Draft". Codes other than 10, 20 and 30 without an override return "()".
		String overloadedValue = (String)statusNameByCode.get(Short.valueOf(code));
		if(overloadedValue != null)  return(overloadedValue);
		switch (code) {
			case 10 :
				return(localization.getTerm("report.status.New"));
			case 20 :
				return(localization.getTerm("report.status.Acknowledged"));
			case 30 :
				return(localization.getTerm("report.status.Approved"));
			default :
				return("()");
		}
	}

	/**
	 * Reverse lookup by exact string match, configured labels first, then the localized terms. Any
	 * unmatched name yields 10, so an unknown label and the real New label give the same code.
	 */
	public static short getStatusCode(String name) {
		Short overloadedValue = (Short)statusCodeByName.get(name);
		if(overloadedValue != null)  return(overloadedValue.shortValue());
		if(name.equals(AppContext.localization.getTerm("report.status.New"))) return(10);
		if(name.equals(AppContext.localization.getTerm("report.status.Acknowledged"))) return(20);
		if(name.equals(AppContext.localization.getTerm("report.status.Approved"))) return(30);
		return(10);
	}

	/**
	 * With Approved configured as "Signed", the key "report.status.Approved" returns "Signed";
	 * keys without an override go to localization.
	 */
	public static String getLocalizedStatusTerm(String localizationKey, CLocalization localization) {
		String overloadedValue = (String)statusTermKeyByLabel.get(localizationKey);
		if(overloadedValue != null)  return(overloadedValue);
		return(localization.getTerm(localizationKey));
	}

	/**
	 * Returns null for codes other than 10, 20 and 30; buildStatusOptions calls getRGB on this
	 * result.
	 */
	public static Color getStatusColor(short code) {
		Color color = null;

		switch(code) {
			case 10 :
				color = IConstantsStyle.COLOR_STATUS_NEW;
				break;
			case 20 :
				color = IConstantsStyle.COLOR_STATUS_ACKNOWLEDGED;
				break;
			case 30 :
				color = IConstantsStyle.COLOR_STATUS_APPROVED;
				break;
		}
		return color;
	}

	public static String getStatusOptions(short code) {
		return(buildStatusOptions(code, AppContext.localization));
		}
	
	/**
	 * Builds "name:rgb:code:allowed" entries joined by ";", e.g. "New:-65536:10:1". Every entry in
	 * PriorityLevels.defaultLevels must have a color from getStatusColor, otherwise getRGB throws.
	 */
	public static String buildStatusOptions(short code, CLocalization localization) {
		StringBuffer options= new StringBuffer();
		for(int i =0; i < PriorityLevels.defaultLevels.length; i++) {
			// The element is read once as a primitive short for the code and transition fields;
			// name and color read the same element again through shortValue.
			short level = PriorityLevels.defaultLevels[i];
			options.append(getLocalizedStatusName(PriorityLevels.defaultLevels[i].shortValue(), localization));
			options.append(":");
			options.append(getStatusColor(PriorityLevels.defaultLevels[i].shortValue()).getRGB());
			options.append(":");
			options.append(level);
			options.append(":");
			// The flag describes moving from the given code to this level, e.g. from 10 to level
			// 20 it is "1" only when permission 530 is held.
			options.append(isTransitionAllowed(code, level) ? "1" : "0");
			// The separator goes only between entries, so n levels give n-1 semicolons and no
			// trailing one.
			if (i < PriorityLevels.defaultLevels.length-1) {
				options.append(";");
			}
		}
		return options.toString();
	}

	/**
	 * Staying on the same status is always allowed. Each ordered pair of distinct codes among 10,
	 * 20 and 30 needs its own permission; any other pair or code returns false.
	 */
	private static boolean isTransitionAllowed(short fromStatus, short toStatus) {
		if (toStatus == fromStatus) return true;
		// result is not used
		if (AppContext.hasPermission(805)) {}
		// Case 30 is last, so it leaves the switch without a break and reaches the false return.
		switch (fromStatus) {
			case 10 :
				if (toStatus == 20 && AppContext.hasPermission(530)) return true;
				if (toStatus == 30 && AppContext.hasPermission(529)) return true;
				break;
			case 20 :
				if (toStatus == 10 && AppContext.hasPermission(531)) return true;
				if (toStatus == 30 && AppContext.hasPermission(532)) return true;
				break;
			case 30 :
				if (toStatus == 10 && AppContext.hasPermission(533)) return true;
				if (toStatus == 20 && AppContext.hasPermission(534)) return true;
		}
		return false;
	}

	public static short getStatusCoveragePercent(short code) {
		// With status coverage disabled, every code counts as 100. Otherwise 10 and 20 use their
		// own configured percents, and every other code, unknown ones included, uses the approved
		// percent, narrowed to short by the cast.
		if(! AppContext.applicationConfigBackup.isCoverageSpecificationStatusEnabled()) return(100);
		switch (code) {
			case 10 :
				return((short)AppContext.applicationConfigBackup.getCoverageSpecificationStatusNewPercent());
			case 20 :
				return((short)AppContext.applicationConfigBackup.getCoverageSpecificationStatusAckPercent());
			default :
				return((short)AppContext.applicationConfigBackup.getCoverageSpecificationStatusApprovedPercent());
			}
		}
	
	public static String getPriorityName(short priority) {
		return(getLocalizedPriorityName(priority, AppContext.localization));
		}
	
	/**
	 * Unlike status names, priority names have no configured override; unknown codes return "()".
	 */
	public static String getLocalizedPriorityName(short priority, CLocalization localization) {
		switch (priority) {
			case 10 :
				return(localization.getTerm("report.priority.High"));
			case 20 :
				return(localization.getTerm("report.priority.Normal"));
			case 30 :
				return(localization.getTerm("report.priority.Low"));
			default :
				return("()");
			}
		}

	/**
	 * Unmatched names default to 20, whereas getStatusCode defaults to 10.
	 */
	public static short getPriorityCode(String name) {
		if(name.equals(AppContext.localization.getTerm("report.priority.High"))) 		return(10);
		if(name.equals(AppContext.localization.getTerm("report.priority.Normal")))		return(20);
		if(name.equals(AppContext.localization.getTerm("report.priority.Low")))			return(30);
		return(20);
	}

	/**
	 * Returns null for priorities other than 10, 20 and 30.
	 */
	public static Color getPriorityColor(short priority) {
		Color color = null;

		switch(priority) {
			case 10 :
				color = IConstantsStyle.COLOR_PRIORITY_HIGH;
				break;
			case 20 :
				color = IConstantsStyle.COLOR_PRIORITY_NORMAL;
				break;
			case 30 :
				color = IConstantsStyle.COLOR_PRIORITY_LOW;
				break;
		}
		return color;
	}

	public static  String getPriorityOptions() {
		return(buildPriorityOptions(AppContext.localization));
		}
	
	public static  String buildPriorityOptions(CLocalization localization) {
		StringBuffer options= new StringBuffer();
		// Walks fallbackLevels from last to first, so the output order is the reverse of the
		// array: an array of 10, 20, 30 would list 30 first. Labels and colors come from
		// ReportFieldUtils, and the entries carry no transition flag.
		for(int i =PriorityLevels.fallbackLevels.length-1; i >= 0; i--) {
			options.append(ReportFieldUtils.priorityLabel(PriorityLevels.fallbackLevels[i].shortValue(), localization));
			options.append(":");
			options.append(ReportFieldUtils.priorityColor(PriorityLevels.fallbackLevels[i].shortValue()).getRGB());
			options.append(":");
			options.append(PriorityLevels.fallbackLevels[i]);
			if (i > 0) {
				options.append(";");
			}
		}
		return options.toString();
	}

	public static short getPriorityCoverageWeight(short priority) {
		// With priority coverage disabled every priority weighs 1; otherwise 20 and 30 have their
		// own weights and 10 or any other code takes the high weight.
		if(! AppContext.applicationConfigBackup.isCoverageSpecificationPriorityEnabled()) return(1);
		switch (priority) {
			case 20 :
				return((short)AppContext.applicationConfigBackup.getCoverageSpecificationPriorityNormalWeight());
			case 30 :
				return((short)AppContext.applicationConfigBackup.getCoverageSpecificationPriorityLowWeight());
			default :
				return((short)AppContext.applicationConfigBackup.getCoverageSpecificationPriorityHighWeight());
			}
		}

	/**
	 * Returns the new value 100 or 0 when a switch happens, -1 after a failed insert, tag move or
	 * form copy (each followed by a restart prompt), and otherwise the current value of form item
	 * 6 parsed as a short.
	 */
	public static short applyCoverageChange(ResultsTabsPanel parent, Component invoker, int id, boolean change2Full) {
		Node item = ServiceLocator.getReader().getItemForm(("" + id), false, true, AppSettings.localization, "" + AppSettings.currentTimetagId);
		FormPanel panel = new FormPanel(parent, "", item);

		String value6 = panel.getItemValue(6);
		String value1 = panel.getItemValue(1);
		String value3 = panel.getItemValue(3);
		String value4 = panel.getItemValue(4);
		String value5 = panel.getItemValue(5);

		Calendar timezonedNow = CCalendarUtils.getTimezonedInstance();

		if(change2Full) {
			// Switching to full needs the current value to be exactly "0" and the link-trigger
			// setting to be on; in any other case no row is written and the current value is
			// returned.
			if(value6.equals("0") && AppContext.applicationConfigBackup.isOneLinkOnSpecificationTriggersCoverage()) {
				int mutations = 1;
				// An unparsable mutation count keeps the default 1, so the new version is "2"; a
				// count of "3" gives "4".
				try {
					mutations = Integer.parseInt(ServiceLocator.getReader().getMutationCount("" + id));
					}
				catch(NumberFormatException nfe) {
					}
				int newId = ServiceLocator.getInserter().insertSpecificationContent(("" + id), value1, value3, value5, value4, ("" + (mutations + 1)), "100");
				if(newId <= 0) {
					ErrorHandler2.promptRestartOnSqlError();
					return((short)-1);
					}
				// Needs newId from the insert above, so it must follow it.
				if(ServiceLocator.getInserter().moveSpecificationTag(("" + id),("" + newId)) <= 0) {
					ErrorHandler2.promptRestartOnSqlError();
					return((short)-1);
					}
				// The return value of this log insert is not checked, so the method goes on
				// whether or not it succeeds.
				ServiceLocator.getInserter().insertChange("5", ("" + id), CCalendarUtils.calendarToString(timezonedNow),"10","28", "0 -> 100");
				if(ErrorHandler2.sendFormValues(panel, ("" + newId), false) <= 0) {
					ErrorHandler2.promptRestartOnSqlError();
					return((short)-1);
					}
				return((short)100);
				}
			}
		else {
			// Any value other than "0" is reset to 0 and logged as that value followed by " -> 0",
			// e.g. "100 -> 0".
			if(! value6.equals("0")) {
				int mutations = 1;
				try {
					mutations = Integer.parseInt(ServiceLocator.getReader().getMutationCount("" + id));
					}
				catch(NumberFormatException nfe) {
					}
				int newId = ServiceLocator.getInserter().insertSpecificationContent(("" + id), value1, value3, value5, value4, ("" + (mutations + 1)), "0");
				if(newId <= 0) {
					ErrorHandler2.promptRestartOnSqlError();
					return((short)-1);
					}
				if(ServiceLocator.getInserter().moveSpecificationTag(("" + id),("" + newId)) <= 0) {
					ErrorHandler2.promptRestartOnSqlError();
					return((short)-1);
					}
				ServiceLocator.getInserter().insertChange("5", ("" + id), CCalendarUtils.calendarToString(timezonedNow),"10","28", (value6 + " -> 0"));
				if(ErrorHandler2.sendFormValues(panel, ("" + newId), false) <= 0) {
					ErrorHandler2.promptRestartOnSqlError();
					return((short)-1);
					}
				return((short)0);
				}
			}
		// Short.parseShort throws NumberFormatException when the form value is not a number.
		return(Short.parseShort(value6));
		}

	/**
	 * Same sequence as applyCoverageChange without a FormPanel: values are read from the form node
	 * by XPath and copied with sendXmlFormValues. A restart prompt is shown only after a failed
	 * tag move or form copy in the switch-to-full branch; the other failures return -1 without
	 * one.
	 */
	public static short applyCoverageChangeForNode(int id, boolean change2Full, CLocalization localization, String xsldir) {
		Node item = ServiceLocator.getReader().getItemForm(("" + id), false, true, localization, xsldir);
		String value6 = CXmlDocumentFactory.getNodeStringValueFromXPath(item, "/form/formItem[@id='6']/@value");
		String value1 = CXmlDocumentFactory.getNodeStringValueFromXPath(item, "/form/formItem[@id='1']/@value");
		// Selects the element itself rather than its value attribute, unlike the other four reads.
		String value3 = CXmlDocumentFactory.getNodeStringValueFromXPath(item, "/form/formItem[@id='3']");
		String value4 = CXmlDocumentFactory.getNodeStringValueFromXPath(item, "/form/formItem[@id='4']/@value");
		String value5 = CXmlDocumentFactory.getNodeStringValueFromXPath(item, "/form/formItem[@id='5']/@value");

		Calendar timezonedNow = CCalendarUtils.getTimezonedInstance();

		if(change2Full) {
			if(value6.equals("0") && AppContext.applicationConfigBackup.isOneLinkOnSpecificationTriggersCoverage()) {
				int mutations = 1;
				try {
					mutations = Integer.parseInt(ServiceLocator.getReader().getMutationCount("" + id));
					}
				catch(NumberFormatException nfe) {
					}
				int newId = ServiceLocator.getInserter().insertSpecificationContent(("" + id), value1, value3, value5, value4, ("" + (mutations + 1)), "100");
				if(newId <= 0) {
					return((short)-1);
					}
				if(ServiceLocator.getInserter().moveSpecificationTag(("" + id),("" + newId)) <= 0) {
					ErrorHandler2.promptRestartOnSqlError();
					return((short)-1);
					}
				ServiceLocator.getInserter().insertChange("5", ("" + id), CCalendarUtils.calendarToString(timezonedNow),"10","28", "0 -> 100");
				if(ErrorHandler2.sendXmlFormValues(item, ("" + newId), false) <= 0) {
					ErrorHandler2.promptRestartOnSqlError();
					return((short)-1);
					}
				return((short)100);
				}
			}
		else {
			if(! value6.equals("0")) {
				int mutations = 1;
				try {
					mutations = Integer.parseInt(ServiceLocator.getReader().getMutationCount("" + id));
					}
				catch(NumberFormatException nfe) {
					}
				int newId = ServiceLocator.getInserter().insertSpecificationContent(("" + id), value1, value3, value5, value4, ("" + (mutations + 1)), "0");
				if(newId <= 0) {
					return((short)-1);
					}
				if(ServiceLocator.getInserter().moveSpecificationTag(("" + id),("" + newId)) <= 0) {
					return((short)-1);
					}
				ServiceLocator.getInserter().insertChange("5", ("" + id), CCalendarUtils.calendarToString(timezonedNow),"10","28", (value6 + " -> 0"));
				if(ErrorHandler2.sendXmlFormValues(item, ("" + newId), false) <= 0) {
					return((short)-1);
					}
				return((short)0);
				}
			}
		return(Short.parseShort(value6));
		}

	}
