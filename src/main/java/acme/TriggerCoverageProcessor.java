/*
 * Toggles an item's trigger coverage status between 0 and 100. It writes a new SUT data instance
 * carrying the new value, moves the item's tag to that instance, logs the change and copies the
 * form values onto it. Both methods run the same steps. processItem reads fields through a
 * FormPanel and prompts for a restart on failure, while processItemById reads them by XPath and
 * just returns -1. Both return the new status, -1 on a failed write, or the unchanged stored
 * status when no change applies.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CCalendarUtils;

import java.awt.Component;
import java.util.Calendar;

import org.w3c.dom.Node;

public class TriggerCoverageProcessor implements ImportTask, IConstants {

	/**
	 * Reads the item through the form panel; every failed write calls
	 * ErrorHandler2.promptRestartOnSqlError() before returning -1.
	 */
	public static short processItem(ResultsTabsPanel host, Component parent, int itemId, boolean increase) {
		Node detailedDoc = ServiceLocator.getReader().getItemDocument(itemId+"", false, true, AppSettings.localization, AppSettings.currentTimetagId + "");
		FormPanel xmlFormPanel = new FormPanel(host, "", detailedDoc);
		String status = xmlFormPanel.getItemValue(3);
		final String USER = xmlFormPanel.getItemValue(2);
		final String OPEN_TIME = xmlFormPanel.getItemValue(7);
		final String PROJECT = xmlFormPanel.getItemValue(8);
		final String RELEASE = xmlFormPanel.getItemValue(4);
		final String RELEASE_DATE = xmlFormPanel.getItemValue(5);
		final String REALLY_FIXED_IN = xmlFormPanel.getItemValue(6);
		Calendar timezone = CCalendarUtils.getTimezonedInstance();
		if(increase) {
			// Raising only happens from status 0, and only when the configuration enables one-link
			// coverage. A nonzero status or a disabled setting falls through to return the stored
			// status.
			if(status.equals("0") && AppSettings.applicationConfigBackup.isOneLinkOnSutTriggersCoverage()) {
				int sutCover = 1;
				// The new instance number is one past the last one, so a last number of 4 gives 5.
				// If that number does not parse, sutCover stays 1 and the new instance gets 2.
				try {sutCover = Integer.parseInt(ServiceLocator.getReader().getLastInstanceNumber(itemId+""));}
				catch(NumberFormatException ex) {  }
				final int newInstanceId = ServiceLocator.getInserter().createSutData(itemId+"", USER, OPEN_TIME, PROJECT, RELEASE, RELEASE_DATE, REALLY_FIXED_IN, (sutCover + 1)+"", "100");
				if(newInstanceId <= 0) {ErrorHandler2.promptRestartOnSqlError(); return -1;}
				// The item's tag moves to the new instance before the change is logged and the
				// form values are sent to it.
				if(ServiceLocator.getInserter().moveSutTag(itemId+"", newInstanceId + "") <= 0) {ErrorHandler2.promptRestartOnSqlError(); return -1;}
				ServiceLocator.getInserter().insertChange("11", itemId+"", CCalendarUtils.calendarToString(timezone), "10", "28", "0 -> 100");
				if(ErrorHandler2.sendFormValues(xmlFormPanel, newInstanceId + "", false) <= 0) {ErrorHandler2.promptRestartOnSqlError(); return -1;}
				return 100;
			}
		}
		else {
			// Lowering applies to any nonzero status, and the logged change records the old
			// status, for example "100 -> 0".
			if(!status.equals("0")) {
				int sutCover = 1;
				try {sutCover = Integer.parseInt(ServiceLocator.getReader().getLastInstanceNumber(itemId+""));}
				catch(NumberFormatException ex) {  }
				final int newInstanceId = ServiceLocator.getInserter().createSutData(itemId+"", USER, OPEN_TIME, PROJECT, RELEASE, RELEASE_DATE, REALLY_FIXED_IN, (sutCover + 1)+"", 0+"");
				if(newInstanceId <= 0) {ErrorHandler2.promptRestartOnSqlError(); return -1;}
				if(ServiceLocator.getInserter().moveSutTag(itemId+"", newInstanceId + "") <= 0) {ErrorHandler2.promptRestartOnSqlError(); return -1;}
				ServiceLocator.getInserter().insertChange("11", itemId+"", CCalendarUtils.calendarToString(timezone), "10", "28", status + " -> 0");
				if(ErrorHandler2.sendFormValues(xmlFormPanel, newInstanceId + "", false) <= 0) {ErrorHandler2.promptRestartOnSqlError(); return -1;}
				return 0;
			}
		}
		// Reached when no change was made. parseShort throws NumberFormatException if the stored
		// status is not a number.
		return Short.parseShort(status);
	}

	/**
	 * Runs the same steps as processItem without a UI. Values come from XPath queries on the item
	 * document, the given localization and timetag replace the application settings, and failures
	 * return -1 without prompting.
	 */
	public static short processItemById(int itemId, boolean increase, CLocalization localization, String timetagId) {
		Node detailedDoc = ServiceLocator.getReader().getItemDocument(itemId+"", false, true, localization, timetagId);
		String status = CXmlDocumentFactory .getNodeStringValueFromXPath(detailedDoc, "/form/formItem[@id='3']/@value");
		final String USER = CXmlDocumentFactory .getNodeStringValueFromXPath(detailedDoc, "/form/formItem[@id='2']/@value");
		final String OPEN_TIME = CXmlDocumentFactory .getNodeStringValueFromXPath(detailedDoc, "/form/formItem[@id='7']/@value");
		final String PROJECT = CXmlDocumentFactory .getNodeStringValueFromXPath(detailedDoc, "/form/formItem[@id='8']/@value");
		final String RELEASE = CXmlDocumentFactory .getNodeStringValueFromXPath(detailedDoc, "/form/formItem[@id='4']");
		final String RELEASE_DATE = CXmlDocumentFactory .getNodeStringValueFromXPath(detailedDoc, "/form/formItem[@id='5']");
		final String REALLY_FIXED_IN = CXmlDocumentFactory .getNodeStringValueFromXPath(detailedDoc, "/form/formItem[@id='6']");
		Calendar timezone = CCalendarUtils.getTimezonedInstance();
		if(increase) {
			if(status.equals("0") && AppSettings.applicationConfigBackup.isOneLinkOnSutTriggersCoverage()) {
				int sutCover = 1;
				try {sutCover = Integer.parseInt(ServiceLocator.getReader().getLastInstanceNumber(itemId+""));}
				catch(NumberFormatException ex) {  }
				final int newInstanceId = ServiceLocator.getInserter().createSutData(itemId+"", USER, OPEN_TIME, PROJECT, RELEASE, RELEASE_DATE, REALLY_FIXED_IN, (sutCover + 1)+"", "100");
				if(newInstanceId <= 0) return -1;
				if(ServiceLocator.getInserter().moveSutTag(itemId+"", newInstanceId + "") <= 0) return -1;
				ServiceLocator.getInserter().insertChange("11", itemId+"", CCalendarUtils.calendarToString(timezone), "10", "28", "0 -> 100");
				// The values are sent from the parsed document rather than from a form panel.
				if(ErrorHandler2.sendXmlFormValues(detailedDoc, newInstanceId + "", false) <= 0) return -1;
				return 100;
			}
		}
		else {
			if(!status.equals("0")) {
				int sutCover = 1;
				try {sutCover = Integer.parseInt(ServiceLocator.getReader().getLastInstanceNumber(itemId+""));}
				catch(NumberFormatException ex) {  }
				final int newInstanceId = ServiceLocator.getInserter().createSutData(itemId+"", USER, OPEN_TIME, PROJECT, RELEASE, RELEASE_DATE, REALLY_FIXED_IN, (sutCover + 1)+"", 0+"");
				if(newInstanceId <= 0) {return -1;}
				if(ServiceLocator.getInserter().moveSutTag(itemId+"", newInstanceId + "") <= 0) {return -1;}
				ServiceLocator.getInserter().insertChange("11", itemId+"", CCalendarUtils.calendarToString(timezone), "10", "28", status + " -> 0");
				if(ErrorHandler2.sendXmlFormValues(detailedDoc, newInstanceId + "", false) <= 0) {return -1;}
				return 0;
			}
		}
		// Printed only on the path where no status change was made.
		System.out.println("- - - - correct end");
		return Short.parseShort(status);
	}

}
