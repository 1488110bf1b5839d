/*
 * Maps report status codes 10, 20 and 30 to display names and colours, and encodes which status
 * changes the current user may make. The static initializer runs once at class load and fills the
 * lookup maps from configured terminology. getStatusName consults those maps before falling back
 * to localization terms. buildStatusDescriptor walks CampaignOps.levels and joins each level's
 * name, colour, code and transition flag into one string.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Color;
import java.util.HashMap;

public class ReportStatus implements ImportTask, IConstants {
	
	/**
	 * Keys are trimmed configured names. Only statuses whose configured name is non-blank get an
	 * entry.
	 */
	static HashMap nameToCode = new HashMap();
	/**
	 * The keys are autoboxed Short values, so a lookup must pass a short, not an int, to find a
	 * match.
	 */
	static HashMap codeToName = new HashMap();
	
	/**
	 * Maps a localization key to the configured name that replaces it.
	 */
	public static HashMap reportKeyToName = new HashMap();
	
	static {
		
		// A null or blank configured name leaves this status out of all three maps, so
		// getStatusName falls back to the localized term.
		if (AppContext.applicationConfigBackup.terminologyCampaignSessionStatusNew != null
				&& AppContext.applicationConfigBackup.terminologyCampaignSessionStatusNew.trim().length() > 0
				) {
			nameToCode.put(AppContext.applicationConfigBackup.terminologyCampaignSessionStatusNew.trim(), (short) 10);
			codeToName.put((short) 10, AppContext.applicationConfigBackup.terminologyCampaignSessionStatusNew.trim());
			
			reportKeyToName.put("report.status.New", AppContext.applicationConfigBackup.terminologyCampaignSessionStatusNew.trim());
		}
		
		if (AppContext.applicationConfigBackup.terminologyCampaignSessionStatusAck != null
				&& AppContext.applicationConfigBackup.terminologyCampaignSessionStatusAck.trim().length() > 0
				) {
			nameToCode.put(AppContext.applicationConfigBackup.terminologyCampaignSessionStatusAck.trim(), (short) 20);
			codeToName.put((short) 20, AppContext.applicationConfigBackup.terminologyCampaignSessionStatusAck.trim());
			
			reportKeyToName.put("report.status.Acknowledged", AppContext.applicationConfigBackup.terminologyCampaignSessionStatusAck.trim());
		}
		
		if (AppContext.applicationConfigBackup.terminologyCampaignSessionStatusApproved != null
				&& AppContext.applicationConfigBackup.terminologyCampaignSessionStatusApproved.trim().length() > 0
				) {
			nameToCode.put(AppContext.applicationConfigBackup.terminologyCampaignSessionStatusApproved.trim(), (short) 30);
			codeToName.put((short) 30, AppContext.applicationConfigBackup.terminologyCampaignSessionStatusApproved.trim());
			
			reportKeyToName.put("report.status.Approved", AppContext.applicationConfigBackup.terminologyCampaignSessionStatusApproved.trim());
		}
	}
			
	public static String getStatusName(short statusCode) {
		return getStatusName(statusCode, AppContext.localization);
	}
	
	public static String getStatusName(short statusCode, CLocalization localization) {
		
		String statusName = (String) codeToName.get(statusCode);
		if (statusName != null) {
			return statusName;
		}
		
		switch (statusCode) {
		case 10:
			return localization.getTerm("report.status.New");
		case 20:
			return localization.getTerm("report.status.Acknowledged");
		case 30:
			return localization.getTerm("report.status.Approved");
		}
		// Any code other than 10, 20 or 30 that has no configured name yields "()".
		return "()";
	}

	/**
	 * Returns null for any code other than 10, 20 or 30.
	 */
	public static Color getStatusColor(short code) {
		Color returnColor = null;
		switch (code) {
		case 10:
			returnColor = IConstantsStyle.COLOR_STATUS_NEW;
			break;
		case 20:
			returnColor = IConstantsStyle.COLOR_STATUS_ACKNOWLEDGED;
			break;
		case 30:
			returnColor = IConstantsStyle.COLOR_STATUS_APPROVED;
			break;
		}
		return returnColor;
	}
	
	public static String buildStatusDescriptor(short currentStatus, CLocalization loc) {
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 0; i < CampaignOps.levels.length; i++) {
			short status = CampaignOps.levels[i];
			
			// Each entry has the form name:rgb:code:flag. Entries are joined with ';' and no
			// separator trails the last one. For example, with current status 10, the entry for
			// code 10 ends in 1, because staying on the same status is always allowed.
			buffer.append(getStatusName(CampaignOps.levels[i], loc));

			buffer.append(":");
			// getRGB is called directly on the result, so every level must be 10, 20 or 30, or
			// this throws NullPointerException.
			buffer.append(getStatusColor(CampaignOps.levels[i]).getRGB());
			buffer.append(":");
			
			buffer.append(status);
			buffer.append(":");
			
			if (isTransitionAllowed(currentStatus, status)) {
				buffer.append("1");
			}
			else {
				buffer.append("0");
			}
			
			if (i < CampaignOps.levels.length - 1) {
				buffer.append(";");
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Keeping the same status is always allowed. Each of the six directed changes among 10, 20 and
	 * 30 needs its own permission number. An unknown current code allows nothing except staying.
	 */
	private static boolean isTransitionAllowed(short currentStatus, short nextStatus) {
		
		if (nextStatus == currentStatus) {
			return true;
		}
		
		switch (currentStatus) {
		case 10:
			
			if ((nextStatus == 20 && AppContext.hasPermission(1511))
					|| (nextStatus == 30 && AppContext.hasPermission(1510))) {
				return true;
			}
			break;
		case 20:
			
			if ((nextStatus == 10 && AppContext.hasPermission(1512))
					|| (nextStatus == 30 && AppContext.hasPermission(1513))) {
				return true;
			}
			break;
		case 30:
			
			if ((nextStatus == 10 && AppContext.hasPermission(1514))
					|| (nextStatus == 20 && AppContext.hasPermission(1515))) {
				return true;
			}
			break;
		default:
			break;
		}
			
		return false;
	}
}
