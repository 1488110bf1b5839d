/*
 * Maps the sprint status codes 10, 20 and 30 to display names, colours and allowed transitions. A
 * static block loads any custom status names from applicationConfigBackup when the class is first
 * used. getStatusName and translateStatus prefer those custom names and fall back to localization
 * terms. buildStatusTable turns every code in IndexTables.STATUSES into a name, colour, code and
 * permission flag, and checks each flag against the permissions of the current user.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Color;
import java.util.HashMap;

public class SprintStatusUtils implements ImportTask, IConstants {

	static HashMap statusByLabel 	= new HashMap();
	
	/**
	 * Keys are boxed Short values, so lookups must pass a short; an int argument would box to
	 * Integer and never match.
	 */
	static HashMap labelByStatus 	= new HashMap();

	public static HashMap termsByKey = new HashMap();
	
	static{
		// Null or blank names are skipped and stored names are trimmed. The block runs once per
		// class load, so later changes to the config are not picked up.
		if (AppSettings.applicationConfigBackup.terminologySprintStatusNew != null && AppSettings.applicationConfigBackup.terminologySprintStatusNew.trim().length() > 0){
			statusByLabel.put(AppSettings.applicationConfigBackup.terminologySprintStatusNew.trim(), (short) 10);
			labelByStatus.put((short) 10, AppSettings.applicationConfigBackup.terminologySprintStatusNew.trim());
			termsByKey.put("report.status.New", AppSettings.applicationConfigBackup.terminologySprintStatusNew.trim());
		}
		if (AppSettings.applicationConfigBackup.terminologySprintStatusRunning != null && AppSettings.applicationConfigBackup.terminologySprintStatusRunning.trim().length() > 0){
			statusByLabel.put(AppSettings.applicationConfigBackup.terminologySprintStatusRunning.trim(), (short) 20);
			labelByStatus.put((short) 20, AppSettings.applicationConfigBackup.terminologySprintStatusRunning.trim());
			termsByKey.put("report.status.Running", AppSettings.applicationConfigBackup.terminologySprintStatusRunning.trim());
		}
		if (AppSettings.applicationConfigBackup.terminologySprintStatusFinished != null && AppSettings.applicationConfigBackup.terminologySprintStatusFinished.trim().length() > 0){
			statusByLabel.put(AppSettings.applicationConfigBackup.terminologySprintStatusFinished.trim(), (short) 30);
			labelByStatus.put((short) 30, AppSettings.applicationConfigBackup.terminologySprintStatusFinished.trim());
			termsByKey.put("report.status.Finished", AppSettings.applicationConfigBackup.terminologySprintStatusFinished.trim());
		}
	}
	
	public static String getStatusName(short statusCode){
		
		String sprintLabel = (String) labelByStatus.get(statusCode);
		if (sprintLabel != null) {
			return sprintLabel;
		} 

		// Used when no custom name is configured; any code other than 10, 20 or 30 returns "()".
		switch (statusCode) {
			case 10 : {
				return AppSettings.localization.getTerm("report.status.New");
			}
			case 20 : {
				return AppSettings.localization.getTerm("report.status.Running");
			}
			case 30 : {
				return AppSettings.localization.getTerm("report.status.Finished");
			}
		}
		return "()";
	}
	
	public static String translateStatus(String string,
			CLocalization localization) {
		
		// For example, "report.status.Running" returns the configured running name if one was set,
		// otherwise the localized term for that key.
		String todisplay = (String) termsByKey.get(string);
		if (todisplay != null) {
			return todisplay;
		}
		return localization.getTerm(string);
	}
	
	public static Color getStatusColor(short statusCode){

		// Codes other than 10, 20 and 30 give a null colour.
		Color color = null;
		switch (statusCode) {
			case 10 : {
				color = IConstantsStyle.COLOR_STATUS_NEW;
				break;
			}
			case 20 : {
				color = IConstantsStyle.COLOR_STATUS_RUNNING;
				break;
			}
			case 30 : {
				color = IConstantsStyle.COLOR_STATUS_FINISHED;
				break;
			}
			default : {
				break;
			}
		}
		return color;
	}
	
	public static String buildStatusTable(final short statusCode) {
		StringBuffer sb = new StringBuffer();

		// Every code in STATUSES must be 10, 20 or 30, because a null colour would make getRGB
		// throw. Segments have the form name:rgb:code:flag and are separated by ';', with none
		// after the last.
		for (int i = 0; i < IndexTables.STATUSES.length; i++) {
			short statuscode = IndexTables.STATUSES[i];
			
			sb.append(getStatusName(IndexTables.STATUSES[i]));			
			sb.append(":");
			sb.append(getStatusColor(IndexTables.STATUSES[i]).getRGB());
			sb.append(":");			
			sb.append(statuscode);
			sb.append(":");			
			sb.append(isTransitionAllowed(statusCode,statuscode) ? "1" : "0");
			if (i < IndexTables.STATUSES.length - 1) {
				sb.append(";");
			}
		}

		return sb.toString();
	}
	private static boolean isTransitionAllowed(short statusCodeFrom, short statusCodeTo) {
		// Staying on the same status is always allowed, so the current status always gets flag
		// "1".
		if(statusCodeTo == statusCodeFrom){
			return true;
		}
		if (AppSettings.hasPermission(805)) {
			
		}
		// Each of the moves 10→20, 20→10, 20→30, 30→10 and 30→20 needs its own permission; 10→30
		// and any unlisted code return false.
		switch (statusCodeFrom) {
			case 10  : {
				if (statusCodeTo == 20 && AppSettings.hasPermission(1151)) {
					return true;
				}
				break;
			}
			case 20 : {
				if(statusCodeTo == 10 && AppSettings.hasPermission(1152)){
					return true;
				}else if(statusCodeTo == 30 && AppSettings.hasPermission(1153)){
					return true;
				}
				break;
			}
			case 30 : {
				if(statusCodeTo == 10 && AppSettings.hasPermission(1154)){
					return true;
				}else if(statusCodeTo == 20 && AppSettings.hasPermission(1155)){
					return true;
				}
				
				break;
			}
		}
		return false;
	}

	public static Color getDefaultColor(short value) {
		// The value is ignored; the result is always black.
		return Color.black;
	}	
	
}
