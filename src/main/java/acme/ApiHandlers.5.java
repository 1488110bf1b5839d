package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CConfPropertiesUtils;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;
import javax.servlet.http.HttpSession;

public class ApiHandlers
implements ImportTask, DefectQuerySupport, DefectDataSource,
	IConstants, IConstantsStyle, IConstantsThread {

	public static void adjustRequirementEntries(CUserPreferencesConfProperties userPreferences, int targetNbRequirement) {
		// Adjust number of requirement settings
		for (int i = 0; i < 64; i++) {
			String propertyName = CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.user_based_settings.enabled", i);
			String userSpecificProperty = userPreferences.getProperties().getProperty(propertyName);
			if (i < targetNbRequirement && userSpecificProperty == null) { // Add missing entries
				// no requirement connector settings for that user, let's add default entries
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "adding missing entries " + i + "...");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.user_based_settings.enabled", i), "0");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.database.connection.username", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.database.connection.password", i), "AAD72F9BF33BCC8F");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.projects", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.issuetypes", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.status", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.custom_argument", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.custom_fields", i), "");
			}
			else if (i >= targetNbRequirement && userSpecificProperty != null) { // Remove extra entries
				// we have to remove some useless information from the user preferences
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "removing extra entries " + i + "...");
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.user_based_settings.enabled", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.database.connection.username", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.database.connection.password", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.projects", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.issuetypes", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.status", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.custom_argument", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.custom_fields", i));
			}
		}
	}

	public static void adjustBugtrackingEntries(CUserPreferencesConfProperties userPreferences, int targetNbBugtracking) {
		// Adjust number of bugtracking settings
		for (int i = 0; i < 64; i++) {
			String propertyName = CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.user_based_settings.enabled", i);
			String userSpecificProperty = userPreferences.getProperties().getProperty(propertyName);
			if (i < targetNbBugtracking && userSpecificProperty == null) { // Add missing entries
				// no bugtracking connector settings for that user, let's add default entries
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "adding missing entries " + i + "...");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.user_based_settings.enabled", i), "0");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.username", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.password", i), "AAD72F9BF33BCC8F");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.projects", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.issuetypes", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.status", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.custom_argument", i), "");
				userPreferences.getProperties().setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.custom_fields", i), "");
			}
			else if (i >= targetNbBugtracking && userSpecificProperty != null) { // Remove extra entries
				// we have to remove some useless information from the user preferences
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "removing extra entries " + i + "...");
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.user_based_settings.enabled", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.username", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.password", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.projects", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.issuetypes", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.status", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.custom_argument", i));
				userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.custom_fields", i));
			}
		}
	}

	public static String deleteBugConnector(HttpSession session, String _connectorIndex) {
		String errorMessage;

		short connectorIndex = 0;
		if (_connectorIndex != null && _connectorIndex.trim().length() > 0) {
			errorMessage = SessionUtils.validateInt("connectorIndex", _connectorIndex);
			if (errorMessage != null)
				return errorMessage;
			connectorIndex = Short.parseShort(_connectorIndex);
		}

		// first delete all links related to defects at connectorIndex
		int deletedLinks = ServiceRegistry.getCacheService().deleteConnectorLinks(connectorIndex);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Deleted " + deletedLinks + " links from former bug connector at index " + _connectorIndex + "...");

		// adjust all indexes > connectorIndex
		int decrementedIndexes = 0;
		if (AppContext.selectedColumns.length > (connectorIndex + 1)) {
			decrementedIndexes = ServiceRegistry.getLogService().decrementConnectorIndexes(connectorIndex);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Decremented " + decrementedIndexes + " indexes");
		}

		if (deletedLinks < 0)
			return SessionUtils.valueResponse(deletedLinks, "deleted_links");
		else if (decrementedIndexes < 0)
			return SessionUtils.valueResponse(decrementedIndexes, "decremented_references");

		// now delete the bug connector + adjust user settings
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Number of bug connector: " + AppContext.bugTrackingConfigBackup.nbConnectors + " ==> " + (AppContext.bugTrackingConfigBackup.nbConnectors - 1));

		// get all user properties file + adjust + save
		Vector userVect = CConversionUtils.xmlListToIntegerVector(ServiceRegistry.getConfigService().getUsers(), "id");

		for (int i = 0; i < userVect.size(); i++) {

			int userId = ((Integer) userVect.get(i)).intValue();
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ",
					"=================================> User " + userId + " <========================================");

			String userPreferencesFilePath = null;
			String fileContent = ServiceRegistry.getConfigService().getUserPreferencesContent("" + userId);
			if (fileContent == null || fileContent.trim().length() <= 0) {
				// no entry in the table => every value is at default
			}
			else { // custom user preferences (update bug connector properties)
				CUserPreferencesConfProperties userPreferences = new CUserPreferencesConfProperties("" + userId, fileContent.trim());
				adjustBugtrackingEntries(userPreferences, AppContext.bugTrackingConfigBackup.nbConnectors);
				// shift the properties of the connectors following the removed one
				int newNbConnectors = AppContext.bugTrackingConfigBackup.nbConnectors - 1;
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ",
						"New number of bug connector: " + newNbConnectors);
				String keys[] = new String[] {
					"thirdparty.bugtracking.user_based_settings.enabled",
					"thirdparty.bugtracking.database.connection.username",
					"thirdparty.bugtracking.database.connection.password",
					"thirdparty.bugtracking.filter.projects",
					"thirdparty.bugtracking.filter.issuetypes",
					"thirdparty.bugtracking.filter.status",
					"thirdparty.bugtracking.filter.custom_argument",
					"thirdparty.bugtracking.custom_fields"
				};
				for (int k = 0; k < keys.length; k++) {
					userPreferences.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName(keys[k], connectorIndex));

					for (int shiftIndex = connectorIndex + 1; shiftIndex < AppContext.bugTrackingConfigBackup.nbConnectors; shiftIndex++) {
						String propertyKeyToModify = CConfPropertiesUtils.getIndexedPropertyName(keys[k],shiftIndex);
						String propertyKeyToReplace = CConfPropertiesUtils.getIndexedPropertyName(keys[k],shiftIndex-1);
						String propertyValue = userPreferences.getProperties().getProperty(propertyKeyToModify);
						userPreferences.getProperties().remove(propertyKeyToModify);
						userPreferences.getProperties().setProperty(propertyKeyToReplace, propertyValue);
					}
				}
				userPreferences.saveProperties();
			}
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ",
				"=================================> All user preferences treated <========================================");

    	// Reset session-related caches
    	ApiServlet.sessionAttributes = new HashMap();
    	ApiServlet.requestCache = new HashMap();
    	ApiServlet.tokenMap = new HashMap();

    	return "{\"result\":\"success\",\"deleted_links\":" + deletedLinks + ",\"decremented_references\":" + decrementedIndexes + "}";
	}

	public static String getRestartRequiredMessage(HttpSession session) {
		if (ApiServlet.debugEnabled)
			return SessionUtils.booleanValueResponse(ApiServlet.debugEnabled
				, "Server restart required");
		else
			return SessionUtils.booleanValueResponse(ApiServlet.debugEnabled
				, "Server restart not required");
	}

	public static String getNextRestartMessage(HttpSession session) {
		if (ApiServlet.shuttingDown)
			return SessionUtils.booleanValueResponse(ApiServlet.shuttingDown
				, "Next server restart is scheduled to be nightly");
		else
			return SessionUtils.booleanValueResponse(ApiServlet.shuttingDown
				, "Next server restart is scheduled to be immediate");
	}

	public static String restartServer(HttpSession session, String _nightly) {
		if (! ("" + session.getAttribute("user_id")).equals("10"))	// only admin allowed
			return SessionUtils.forbiddenResponse("Only admin can restart the server");

		// optional parameter validation
		boolean nightly = false;
		if (_nightly == null || _nightly.trim().length() == 0)
			nightly = false;
		else
			// we accept "true" (which means "nightly") or everything else (which means "now")
			nightly = _nightly.equalsIgnoreCase("true");

		if (nightly) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
				, "Nightly restart order");
			ApiServlet.shuttingDown = true;
			return SessionUtils.successResponse("Successfully instructed the server to restart tonight!");
		}
		else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
				, "Immediate restart order");
			ApiServlet.shuttingDown = false;
			if (restartWebApp())
				return SessionUtils.successResponse("Successfully instructed the server to restart now!");
			else
				return SessionUtils.successResponse("Error detected while restarting the server!");
		}
	}

	public static boolean restartWebApp() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
			, "*************************************************");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
			, "RESTARTING SERVICE...");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
			, "*************************************************");

		File currentFolder = new File(".");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
			, "We are in: " + currentFolder.getAbsolutePath());

		String tomcatBase = System.getProperty("catalina.base");
		System.out.println("Tomcat base: " + tomcatBase);
		File appWebXml = new File(tomcatBase + "/webapps/zenrano/WEB-INF/web.xml");
		File tmpWebXml = new File(tomcatBase + "/webapps/zenrano/WEB-INF/web_tmp.xml");

		if (appWebXml.exists()) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
				, "web.xml: " + appWebXml.getAbsolutePath());

			// rewriting web.xml with a new comment makes the container reload the webapp
			String sourceContent = CFileUtils.FileToString(appWebXml);
			String targetContent = sourceContent + "\n<!-- Restart on " + CCalendarUtils.getCurrentTime() + " -->";

			try {
				if (tmpWebXml.exists()) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
						, "deleting web_tmp.xml...");
					tmpWebXml.delete();
				}
			} catch (Exception e) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{STANDARD      }  "
					, "Couldn't delete web_tmp.xml file!");
			}

			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
				, "creating web_tmp.xml...");
			try {
				if (!tmpWebXml.createNewFile())
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{STANDARD      }  "
					, "Couldn't create web_tmp.xml file!");
			} catch (IOException e) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{STANDARD      }  "
					, "Couldn't create web_tmp.xml file!");
				return false;
			}

			if (tmpWebXml.exists()) {
				try {
					FileWriter fw = new FileWriter(tmpWebXml);
					BufferedWriter bw = new BufferedWriter(fw);
					bw.write(targetContent);
					bw.close();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
						, "succesfully written tmp.xml file");

				} catch (IOException e) {
					e.printStackTrace();
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{STANDARD      }  "
						, "Couldn't write in tmp.xml file!");
					return false;
				}

				// move the temporary file to the live place
				if (!appWebXml.delete())
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{STANDARD      }  "
						, "Couldn't delete original web.xml file on the server");
				else if (!tmpWebXml.renameTo(appWebXml))
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{STANDARD      }  "
						, "Couldn't rename tmp.xml file to web.xml file on the server");
				else {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
						, "We successfully modified web.xml, so the server should be restarting now....");
					ApiServlet.shuttingDown = false;
					ApiServlet.debugEnabled = false;
					return true;
				}
			}
			else {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{STANDARD      }  "
					, "Couldn't find tmp.xml on the server");
			}
		}
		else {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{STANDARD      }  "
				, "Couldn't find web.xml on the server");
		}
		return false;
	}

	public static String getEncryptedPassword2(HttpSession session, String username, String password) {
		String errorMessage;

		// parameter validation
		errorMessage = SessionUtils.validateNotNull("username", username);
		if (errorMessage != null)
			return errorMessage;

		// parameter validation
		errorMessage = SessionUtils.validateNotNull("password", password);
		if (errorMessage != null)
			return errorMessage;

		StringBuffer buffer = new StringBuffer();

		if (! ((String)session.getAttribute("user_id")).equalsIgnoreCase("10")) {	// only admin allowed
			return SessionUtils.errorResponse("Method getEncryptedPassword() available only to admin");
		}

		// password-related encrypted attributes
		PasswordEncoder encoder = new PasswordEncoder(username, password);

		// returned data
		buffer.append("{");
		buffer.append("\"username\":\"" + CTextUtils.escapeJsonValue(username) + "\",");
		buffer.append("\"clear_password\":\"" + CTextUtils.escapeJsonValue(password) + "\",");
		buffer.append("\"encrypted_password\":\"" + CTextUtils.escapeJsonValue(encoder.toString()) + "\"");
		buffer.append("}");

		return buffer.toString();
	}

	public static String getEncryptedString2(HttpSession session, String input) {
		String errorMessage;

		// parameter validation
		errorMessage = SessionUtils.validateNotNull("input", input);
		if (errorMessage != null)
			return errorMessage;

		StringBuffer buffer = new StringBuffer();

		if (! ((String)session.getAttribute("user_id")).equalsIgnoreCase("10")) {	// only admin allowed
			return SessionUtils.errorResponse("Method getEncryptedString() available only to admin");
		}

		String encryptedInput = CConversionUtils.byteArrayToByteArrayString(Base64Codec.encode(input));

		// returned data
		buffer.append("{");
		buffer.append("\"clear_string\":\"" + CTextUtils.escapeJsonValue(input) + "\",");
		buffer.append("\"encrypted_string\":\"" + CTextUtils.escapeJsonValue(encryptedInput) + "\"");
		buffer.append("}");

		return buffer.toString();
	}

	public static String resetPassword(String _username) {
		String username = _username;

		// main parameter validation
		String errorMessage = SessionUtils.validateNotNull("username", username);
		if (errorMessage != null)
			return errorMessage;

		String userId = ServiceRegistry.getConfigService().getUserIdFromUsername(username);
		if (userId.length() == 0)
			return SessionUtils.errorResponse("Account does not exists!");

		CLocalization localization = CLocalizationUtils.localToLocalization("XSTUDIO", ServiceRegistry.getConfigService().getUserLocale(userId));

		// next security checks: enabled
		String enabledStatus = ServiceRegistry.getConfigService().getUserEnabledStatus(userId);
		if (enabledStatus.length() == 0)
			return SessionUtils.errorResponse("disabled account!");

		// next security checks: email
		String email = ServiceRegistry.getConfigService().getUserEmail(userId);
		if (email.length() == 0)
			return SessionUtils.errorResponse("this account has no email associated!");
		String obfuscatedEmail = CTextUtils.obfuscateEmailAddress(email);

		// next security checks: LDAP
		String xstudioPassword = ServiceRegistry.getConfigService().getUserPassword(username);
		if (xstudioPassword == null)	// i.e. LDAP
			return SessionUtils.errorResponse("LDAP user cannot reset password from XStudio!");

		// generate a random token (sent by email and compared for a valid reset)
		String uuid = UUID.randomUUID().toString().replace("-", "");
		String token = uuid.substring(0, 8);
		String token64 = CConversionUtils.byteArrayToByteArrayString(Base64Codec.encode(
			username+"_"+token+"_"+CCalendarUtils.getCurrentTimeMillisUTC()));

		// log this event
		Calendar calNow = CCalendarUtils.getTimezonedInstance();
		ServiceRegistry.getAuditService().logEvent("12",
			"" + userId, CCalendarUtils.calendarToString(calNow), "10", "42",
			"(temporary token/password generated)");

		// send an email to the corresponding user
		StringBuffer xmlToken = new StringBuffer();
		xmlToken.append("<username>" + username+ "</username>");
		xmlToken.append("<token>" + token64 + "</token>");
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{COMMON        }  ", "xml token prepared for user " + username);
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{COMMON        }  ",
				"preparing user password reset notification...");
		PasswordResetEmailThread thread = new PasswordResetEmailThread(
				email	/* email */
				, new Vector()	/* aggregatedEmail */
				, false	/* authentication */
				, true	/* forgottenPassword */
				, xmlToken.toString()	/* encodedParam */);
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{COMMON        }  ",
				"sending user password reset notification...");
		thread.start();	// non-blocking call
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{COMMON        }  ",
				"started user password reset notification...");

		// success
		return SessionUtils.successResponse(
			localization.getTerm("label.password._Please_check_inbox_at", obfuscatedEmail));
	}

	public static String updateNodeProperties(HttpSession session, short nodeType, String _nodeIds,
			int propertyId, String propertyValue) {

		Vector nodeIds = CConversionUtils.delimitedStringToStringVector(_nodeIds, ",");
		String errorMessage = SessionUtils.validateIntegerList("nodeIds", nodeIds);
		if (errorMessage != null)
			return errorMessage;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  "
			, "updating a properties on " + NodeInfo2.typeName(nodeType) + " nodes: " + nodeIds + "...");

		boolean updateKo = false;
		for (String nodeId : (Vector<String>)nodeIds) {
			if (SessionUtils.isNotSuccess(updateNodeProperty(session, nodeType, nodeId, propertyId, propertyValue)))
				updateKo = true;
		}

		if (updateKo)
			return SessionUtils.errorResponse("error fetching source details");
		else
			return SessionUtils.successResponse();
	}
}
