/*
 * Static request handlers for users, teams, profiles and passwords, all returning a ready JSON
 * response string. Each one runs its checks in turn and returns the first non-null error:
 * parameter format first, then the session's right, then the protected ids. Only after every check
 * passes does it call the ServiceLocator reader, updater, inserter or deleter, and JsonApiHelper
 * wraps the returned code. The session supplies "user_id", "localization" and "team_ids".
 * Successful writes are recorded through insertChange or AgentResolver.logChange, and user writes
 * also reload AppSettings.userNamesById.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST handlers for the users, teams (user groups) and profiles (one method per POST command of
 * ApiServlet.doPost).
 */
public class UserApi
implements
	ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
	/**
	 * Object-type codes passed to AgentResolver.logChange, to NodeInfo2.bracketedNameFor and, as
	 * text, to insertChange.
	 */
	private static final short TYPE_FOLDER = 3;
	private static final short TYPE_USER   = 12;
	private static final short TYPE_TEAM   = 33;

	// the administrator and the admin team can be neither moved nor deleted
	private static final String ADMIN_ID   = "10";

	// =========================================================================
	// Password
	// =========================================================================

	// Changes the password of the user of the session, with the rules of xstudio.conf (length,
	// character classes, not one of the last passwords), as PasswordEditPanel does in the client.
	// token: the one-time token of a password reset (then it can't be used again).
	public static String changePassword(HttpSession session, String password, String token)
	{
		// The JsonApiHelper validators return null when the value is acceptable and otherwise a
		// finished error response, which the handler returns unchanged.
		String error = JsonApiHelper.validateNotNull("password", password);
		if (error != null) return error;

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// String concatenation turns the session attributes into text, so an absent attribute
		// becomes the text "null" rather than a null reference.
		String userId   = "" + session.getAttribute("user_id");
		String userName = "" + session.getAttribute("user_name");

		// The token is checked before the password rules, so a bad reset token is rejected
		// whatever the password is.
		if (token != null)
		{
			error = SessionAuthHelper.checkToken(token, userName);
			if (error != null) return error;
		}

		// password rules
		boolean isGoodLength  = CTextUtils.doesTextHasMimumLength(password, AppSettings.applicationConfigBackup.getPasswordMinimumCharacterNumber());
		// A character-class rule that the configuration does not require counts as met.
		boolean isGoodUpper   = AppSettings.applicationConfigBackup.isPasswordMustIncludeUppercaseCharacter() ? CTextUtils.doesTextHasUppercaseCharacters(password) : true;
		boolean isGoodLower   = AppSettings.applicationConfigBackup.isPasswordMustIncludeLowercaseCharacter() ? CTextUtils.doesTextHasLowercaseCharacters(password) : true;
		boolean isGoodSpecial = AppSettings.applicationConfigBackup.isPasswordMustIncludeSpecialCharacter() ? CTextUtils.doesTextHasSpecialCharacters(password) : true;
		boolean isGoodNumber  = AppSettings.applicationConfigBackup.isPasswordMustIncludeNumberCharacter() ? CTextUtils.doesTextHasNumberCharacters(password) : true;
		// Every rule is evaluated first, so the user gets one message that lists all the rules
		// broken, not only the first.
		if (!isGoodLength || !isGoodUpper || !isGoodLower || !isGoodSpecial || !isGoodNumber)
		{
			// The message is built as an HTML list and then escaped as a JSON value before going
			// into the response.
			StringBuffer message = new StringBuffer();
			message.append(localization.getTerm("error.content.Password_not_complex_enough"));
			message.append("<ul>");
			if (!isGoodLength)  message.append("<li>" + localization.getTerm("error.content.Password_not_long_enough", "" + AppSettings.applicationConfigBackup.getPasswordMinimumCharacterNumber()) + "</li>");
			if (!isGoodUpper)   message.append("<li>" + localization.getTerm("error.content.Password_must_contain_uppercase_letters") + "</li>");
			if (!isGoodLower)   message.append("<li>" + localization.getTerm("error.content.Password_must_contain_lowercase_letters") + "</li>");
			if (!isGoodSpecial) message.append("<li>" + localization.getTerm("error.content.Password_must_contain_special_characters") + "</li>");
			if (!isGoodNumber)  message.append("<li>" + localization.getTerm("error.content.Password_must_contain_numbers") + "</li>");
			message.append("</ul>");
			return JsonApiHelper.badRequestResponse(CTextUtils.escapeJsonValue(message.toString()));
		}

		// the last passwords (encoded with the user name, oldest first) can't be used again
		Vector history = CConversionUtils.delimitedStringToStringVector(ServiceLocator.getReader().getPasswordHistory(userId));
		// The history is compared with the encoded form of the new password, not the plain text.
		PasswordEncoder enteredPassword = new PasswordEncoder(userName, password);
		// The loop walks back from the newest entry over at most getPasswordNonIdentical entries;
		// with 5 entries and a setting of 3, i takes 4, 3 and 2. The i >= 0 bound stops it on
		// shorter histories, and a setting of 0 skips the check.
		for (int i = history.size() - 1; i >= history.size() - AppSettings.applicationConfigBackup.getPasswordNonIdentical() && i >= 0; i--)
		{
			// The encoded forms are compared without regard to case.
			if (enteredPassword.toString().equalsIgnoreCase((String) history.get(i)))
			{
				return JsonApiHelper.badRequestResponse(CTextUtils.escapeJsonValue(localization.getTerm("error.content.Password_already_used") + " "
								+ localization.getTerm("error.content.Choose_different_password", "" + AppSettings.applicationConfigBackup.getPasswordNonIdentical())));
			}
		}

		// keep at most 10 passwords in the history
		if (history.size() >= 10)
		{
			// One entry is dropped before the append, so a history of 10 entries stays at 10 and
			// loses its oldest.
			history.remove(0);
		}
		history.add(enteredPassword.toString());

		// The same timestamp is used for the password update and for the change record.
		Calendar now = CCalendarUtils.getTimezonedInstance();
		int result = ServiceLocator.getUpdater().updateUserPassword(userId, enteredPassword.toString(), CCalendarUtils.calendarToString(now),
						CConversionUtils.vectorToDelimitedString(history));
		// A negative code ends the call here, so the token is not recorded and no change is
		// logged.
		if (result < 0)
		{
			return JsonApiHelper.resultResponse(result);
		}
		if (token != null)
		{
			// a reset token is used once
			synchronized (ApiServlet.activeListeners)
			{
				// The token is recorded only after the password was stored. The lock is needed
				// because concurrent requests share the set.
				ApiServlet.activeListeners.add(token);
			}
		}
		// The user appears twice, once as the changed object and once as the author of the change.
		ServiceLocator.getInserter().insertChange("" + TYPE_USER, userId, CCalendarUtils.calendarToString(now), userId, "42", "");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{USER API      }  ", "password of user " + userId + " changed");
		return JsonApiHelper.successResponse(localization.getTerm("success.content.Password_successfully_changed"));
	}

	// =========================================================================
	// Users
	// =========================================================================

	public static String deleteUsers(HttpSession session, String userIds)
	{
		// The ids are checked for format before the right is checked, so malformed input gets a
		// bad-request answer even without the right.
		Vector vIds = AgentResolver.parseIds(userIds);
		String error = JsonApiHelper.validateIntegerList("userIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 231);
		if (error != null) return error;
		// The ids are compared as strings, so only the exact text of ADMIN_ID or of the session's
		// own user id is refused.
		if (vIds.contains(ADMIN_ID) || vIds.contains("" + session.getAttribute("user_id")))
		{
			return JsonApiHelper.forbiddenResponse("The administrator and the current user can't be deleted!");
		}

		// All the ids go to the deleter in a single call.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteUsers(vIds));
	}

	public static String moveUsers(HttpSession session, String userIds, String destParentFolderId)
	{
		Vector vIds = AgentResolver.parseIds(userIds);
		String error = JsonApiHelper.validateIntegerList("userIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 202);
		if (error != null) return error;
		if (vIds.contains(ADMIN_ID))
		{
			return JsonApiHelper.forbiddenResponse("The administrator can't be moved!");
		}

		// If the list is empty the loop does not run and -1 is returned.
		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String userId = (String) vIds.get(i);
			// Users are moved one at a time, and the first failure stops the loop. Users moved
			// before it stay moved and have already been logged.
			result = ServiceLocator.getUpdater().moveUserToFolder(userId, destParentFolderId);
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			// Each move is logged as soon as it succeeds, with the destination folder's bracketed
			// name as detail.
			AgentResolver.logChange(session, TYPE_USER, userId, "90", NodeInfo2.bracketedNameFor(TYPE_FOLDER, destParentFolderId));
		}
		// The response carries the code of the last move.
		return JsonApiHelper.resultResponse(result);
	}

	// the photo is the uploaded file of the request; a user may always change his/her own photo
	public static String uploadUserPhoto(HttpSession session, HttpServletRequest request, String userId)
	{
		String error = JsonApiHelper.validateInt("userId", userId);
		if (error != null) return error;
		// Right 204 is needed only to change another user's photo; the comparison is with the
		// session's user id as text.
		if (!userId.equals("" + session.getAttribute("user_id")))
		{
			error = JsonApiHelper.validateRight(session, 204);
			if (error != null) return error;
		}

		// The request is passed on so the updater can read the uploaded file from it.
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().updateUserPhoto(session, request, userId));
	}

	public static String deleteUserPhoto(HttpSession session, String userId)
	{
		String error = JsonApiHelper.validateInt("userId", userId);
		if (error != null) return error;
		// Same ownership rule as uploadUserPhoto.
		if (!userId.equals("" + session.getAttribute("user_id")))
		{
			error = JsonApiHelper.validateRight(session, 204);
			if (error != null) return error;
		}

		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().deleteUserPhoto(userId));
	}

	// =========================================================================
	// Roles (a user has a profile in a team)
	// =========================================================================

	public static String insertUserRoles(HttpSession session, String userIds, String profileId, String teamId)
	{
		Vector vIds = AgentResolver.parseIds(userIds);
		String error = JsonApiHelper.validateIntegerList("userIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("profileId", profileId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("teamId", teamId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 222);
		if (error != null) return error;

		// A single call gives every listed user the profile in the team.
		return JsonApiHelper.resultResponse(ServiceLocator.getInserter().insertUsersRoles(vIds, profileId, teamId));
	}

	public static String deleteUserRole(HttpSession session, String userId, String profileId, String teamId)
	{
		String error = JsonApiHelper.validateInt("userId", userId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("profileId", profileId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("teamId", teamId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 222);
		if (error != null) return error;

		// Removes only the role of this profile in this team, while deleteUserRoles removes every
		// role the user has.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteUserRoleForProfile(userId, profileId, teamId));
	}

	public static String deleteUserRoles(HttpSession session, String userId)
	{
		String error = JsonApiHelper.validateInt("userId", userId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 222);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteUserRoles(userId));
	}

	// =========================================================================
	// Profiles
	// =========================================================================

	// body: {"modules": [...], "actions": [...]}, the form SessionAuthHelper.getProfileRights answers;
	// returns "modules:actions", or null when the body does not hold both lists
	private static String readRights(HttpServletRequest request)
	{
		// Any failure in this block returns null: an unreadable body, a missing list or a
		// non-integer entry.
		try
		{
			JSONObject rights = new JSONObject(JsonApiHelper.readRequestBody(request));
			JSONArray  modules = rights.getJSONArray("modules");
			JSONArray  actions = rights.getJSONArray("actions");
			Vector vModules = new Vector();
			Vector vActions = new Vector();
			// Reading each entry with getInt makes any non-integer value throw into the catch.
			for (int i = 0; i < modules.length(); i++) vModules.add(Integer.valueOf(modules.getInt(i)));
			for (int i = 0; i < actions.length(); i++) vActions.add(Integer.valueOf(actions.getInt(i)));
			// The two lists are each joined with the delimiter of vectorToDelimitedString and
			// separated by one colon.
			return CConversionUtils.vectorToDelimitedString(vModules) + ":" + CConversionUtils.vectorToDelimitedString(vActions);
		}
		catch (Exception ex)
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{USER API      }  ", "invalid rights: " + ex);
			return null;
		}
	}

	public static String createProfile(HttpSession session, HttpServletRequest request, String profileName)
	{
		String error = JsonApiHelper.validateMaxLength("profileName", profileName, 128);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 206);
		if (error != null) return error;
		// The body is read only after the right check has passed.
		String rights = readRights(request);
		if (rights == null)
		{
			return JsonApiHelper.badRequestResponse("the body must hold the lists \"modules\" and \"actions\"!");
		}

		// The stored rights are the encoding of the name together with the rights string.
		int profileId = ServiceLocator.getInserter().createUserProfile(profileName, new AccessRightsEncoder(profileName, rights).toString());
		// An id of 0 is reported as -1 so the response still signals failure; a negative code such
		// as -3 is passed on unchanged.
		if (profileId <= 0)
		{
			return JsonApiHelper.resultResponse(profileId < 0 ? profileId : -1);
		}
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The change record keeps the plain rights string as its detail.
		ServiceLocator.getInserter().insertChange("0", "" + profileId, CCalendarUtils.calendarToString(now), "" + session.getAttribute("user_id"), "2", rights);
		return JsonApiHelper.idResponse(profileId);
	}

	public static String updateProfile(HttpSession session, HttpServletRequest request, String profileId, String profileName)
	{
		String error = JsonApiHelper.validateInt("profileId", profileId);
		if (error != null) return error;
		error = JsonApiHelper.validateMaxLength("profileName", profileName, 128);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 206);
		if (error != null) return error;
		String rights = readRights(request);
		if (rights == null)
		{
			return JsonApiHelper.badRequestResponse("the body must hold the lists \"modules\" and \"actions\"!");
		}

		int result = ServiceLocator.getUpdater().updateUserProfileDetails(profileId, profileName, new AccessRightsEncoder(profileName, rights).toString());
		// A result of 0 is also logged here, whereas createProfile treats a returned 0 as a
		// failure.
		if (result >= 0)
		{
			Calendar now = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange("0", profileId, CCalendarUtils.calendarToString(now), "" + session.getAttribute("user_id"), "7", rights);
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String deleteProfile(HttpSession session, String profileId)
	{
		String error = JsonApiHelper.validateInt("profileId", profileId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 206);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteUserProfile(profileId));
	}

	// =========================================================================
	// Teams
	// =========================================================================

	// body: the team form (item 0 = team id, item 1 = name), as UserGroupDetailPanel edits it
	public static String updateTeamDetails(HttpSession session, HttpServletRequest request)
	{
		// The right is checked before the body is read, and the body is read once and then shared
		// by both form items.
		String error = JsonApiHelper.validateRight(session, 221);
		if (error != null) return error;
		String data   = JsonApiHelper.readRequestBody(request);
		String teamId = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateInt("teamId", teamId);
		if (error != null) return error;
		String name   = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		// The length check runs first; after it a name made only of blanks is refused.
		if (name.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse("name must not be empty!");
		}

		// another team may not have the same name
		if (ServiceLocator.getReader().countWhereKey("table_usergroup", "usergroup_name", name, "usergroup_id", teamId) > 0)
		{
			// The localization is fetched only to build this message.
			CLocalization localization = (CLocalization) session.getAttribute("localization");
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().updateUserGroupDetails(teamId, name));
	}

	// The teams of the user the session works with (session "filtered_team_ids", read by the trees);
	// the rights of the session become those of the first of them, as at login (SessionAuthHelper.storeTeamIds).
	public static String updateFilteredTeams(HttpSession session, String filteredTeamIds)
	{
		// This handler checks no right: it checks team membership instead.
		Vector vIds = AgentResolver.parseIds(filteredTeamIds);
		String error = JsonApiHelper.validateIntegerList("filteredTeamIds", vIds);
		if (error != null) return error;

		// "team_ids" holds Integer objects, so each id is converted with Integer.valueOf before
		// contains; a String would never match.
		Vector teamIds  = (Vector) session.getAttribute("team_ids");
		Vector filtered = new Vector();
		for (int i = 0; i < vIds.size(); i++)
		{
			Integer teamId = Integer.valueOf((String) vIds.get(i));
			// Without "team_ids" in the session, every id is refused.
			if (teamIds == null || !teamIds.contains(teamId))
			{
				return JsonApiHelper.forbiddenResponse("The user is not member of the team " + teamId + "!");
			}
			filtered.add(teamId);
		}

		// The session's rights are reloaded for the first requested team before the filter
		// changes, so a failed reload leaves the previous filter in place.
		error = SessionAuthHelper.getUserRights(session, "" + session.getAttribute("user_id"), "" + filtered.get(0), true);
		if (JsonApiHelper.isFailure(error))
		{
			return error;
		}
		// The lock is on the session object shared by concurrent requests.
		synchronized (session)
		{
			session.setAttribute("filtered_team_ids", filtered);
		}
		return JsonApiHelper.successResponse();
	}

	public static String deleteTeams(HttpSession session, String teamIds)
	{
		Vector vIds = AgentResolver.parseIds(teamIds);
		String error = JsonApiHelper.validateIntegerList("teamIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 233);
		if (error != null) return error;
		// The same ADMIN_ID text protects the administrator's team.
		if (vIds.contains(ADMIN_ID))
		{
			return JsonApiHelper.forbiddenResponse("The team of the administrator can't be deleted!");
		}

		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteUserGroups(vIds));
	}

	public static String moveTeams(HttpSession session, String teamIds, String destParentFolderId)
	{
		Vector vIds = AgentResolver.parseIds(teamIds);
		String error = JsonApiHelper.validateIntegerList("teamIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 220);
		if (error != null) return error;
		if (vIds.contains(ADMIN_ID))
		{
			return JsonApiHelper.forbiddenResponse("The team of the administrator can't be moved!");
		}

		// As in moveUsers, an empty list returns -1, and a failure stops the loop while keeping
		// the earlier moves.
		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String teamId = (String) vIds.get(i);
			result = ServiceLocator.getUpdater().moveUserGroupToFolder(teamId, destParentFolderId);
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			AgentResolver.logChange(session, TYPE_TEAM, teamId, "90", NodeInfo2.bracketedNameFor(TYPE_FOLDER, destParentFolderId));
		}
		return JsonApiHelper.resultResponse(result);
	}

	// the warnings of ErrorHandler2.checkLicenseUserLimit (last user / too many users for the
	// licence), traced since the server has no dialog to show them
	private static void warnLicenseUserLimit(int additionalUsers)
	{
		// counts[0] is compared as the current user count and counts[1] as the licence limit, with
		// 0 meaning no check. With a limit of 20, 19 users plus 1 traces "last user" and 20 plus 1
		// traces the excess. Neither case blocks the caller.
		int[] counts = ErrorHandler2.getLicenseUserCounts();
		if (counts[1] > 0 && counts[1] == counts[0] + additionalUsers)
		{
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{USER API      }  ", "last user supported by the license: " + counts[1]);
		}
		if (counts[1] > 0 && counts[1] < counts[0] + additionalUsers)
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{USER API      }  ", "the number of users will exceed the license: " + (counts[0] + additionalUsers) + " > " + counts[1]);
		}
	}

	// a country or a title: its id, or the id of its name in the tables loaded at start (null if unknown)
	private static String idOf(Hashtable nameToId, String value)
	{
		// Empty or absent values give null, which the callers turn into "NULL".
		if (value == null || value.length() == 0) return null;
		try
		{
			// A numeric value is used as the id itself, after trimming; " 07" gives "7".
			return "" + Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			// Otherwise the untrimmed text is looked up as a name, and an unknown name or a
			// missing table gives null.
			Object id = nameToId == null ? null : nameToId.get(value);
			return id == null ? null : "" + id;
		}
	}

	// body: the user form, as the user creation panel submits it (item 0 = name, 1 = password,
	// 2 = language, 3 = email, 4 = enabled, 5 = country, 9 = title); the teams and roles are set
	// afterwards (insertUserRoles)
	public static String createUser(HttpSession session, HttpServletRequest request, String parentFolderId)
	{
		String error = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 201);
		if (error != null) return error;

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		String data     = JsonApiHelper.readRequestBody(request);
		String userName = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateMaxLength("name", userName, 128);
		if (error != null) return error;
		String password = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateNotNull("password", password);
		if (error != null) return error;
		// Only "1" or "true" in any case enables the user; anything else, an absent item included,
		// gives "0".
		String enabled  = "1".equals(JsonApiHelper.getFormItemValue(data, 4)) || "true".equalsIgnoreCase(JsonApiHelper.getFormItemValue(data, 4)) ? "1" : "0";
		if (userName.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// The name must be unique across all users.
		if (ServiceLocator.getReader().countRows("table_user", "user_name", userName) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		// password rules of xstudio.conf
		if (!CTextUtils.doesTextHasMimumLength(password, AppSettings.applicationConfigBackup.getPasswordMinimumCharacterNumber())
			|| (AppSettings.applicationConfigBackup.isPasswordMustIncludeUppercaseCharacter() && !CTextUtils.doesTextHasUppercaseCharacters(password))
			|| (AppSettings.applicationConfigBackup.isPasswordMustIncludeLowercaseCharacter() && !CTextUtils.doesTextHasLowercaseCharacters(password))
			|| (AppSettings.applicationConfigBackup.isPasswordMustIncludeSpecialCharacter() && !CTextUtils.doesTextHasSpecialCharacters(password))
			|| (AppSettings.applicationConfigBackup.isPasswordMustIncludeNumberCharacter() && !CTextUtils.doesTextHasNumberCharacters(password)))
		{
			// The same rules as changePassword, but only one general message is returned and no
			// history is checked.
			return JsonApiHelper.badRequestResponse(CTextUtils.escapeJsonValue(localization.getTerm("error.content.Password_not_complex_enough")));
		}
		// an enabled user counts in the licence
		if (enabled.equals("1"))
		{
			// Only a trace; creation goes on even when the licence limit would be exceeded.
			warnLicenseUserLimit(1);
		}

		// The language and email are read with AgentResolver.formValue, not with getFormItemValue.
		String language  = CLocalizationUtils.languageToLocal(AgentResolver.formValue(data, 2));
		String countryId = idOf(AppSettings.countryIdsByName, JsonApiHelper.getFormItemValue(data, 5));
		String titleId   = idOf(AppSettings.titleIdsByName, JsonApiHelper.getFormItemValue(data, 9));
		PasswordEncoder storedPassword = new PasswordEncoder(userName, password);
		// An unknown title or country is passed as the text "NULL". Here the title comes before
		// the country, the reverse of updateUserDetails.
		int userId = ServiceLocator.getInserter().createUser(parentFolderId, userName, storedPassword.toString(), language, AgentResolver.formValue(data, 3),
						titleId == null ? "NULL" : titleId, enabled, countryId == null ? "NULL" : countryId, "0", "");
		// A returned 0 is mapped to -1, as in createProfile.
		if (userId <= 0)
		{
			return JsonApiHelper.resultResponse(userId < 0 ? userId : -1);
		}
		// The id-to-name table is reloaded so the new name is known to the other requests.
		AppSettings.userNamesById = ServiceLocator.getReader().getUserIdUserNames();
		AgentResolver.logChange(session, TYPE_USER, "" + userId, "1", userName);
		return JsonApiHelper.idResponse(userId);
	}

	// body: the user form (item 0 = user id, 1 = name, 2 = language, 3 = email, 4 = enabled,
	// 5 = country, 9 = title); the password is changed by updateUserPassword
	public static String updateUserDetails(HttpSession session, HttpServletRequest request)
	{
		// Right 204 is required even for the session's own user, unlike the photo handlers.
		String error = JsonApiHelper.validateRight(session, 204);
		if (error != null) return error;
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		String data     = JsonApiHelper.readRequestBody(request);
		String userId   = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateInt("userId", userId);
		if (error != null) return error;
		String userName = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", userName, 128);
		if (error != null) return error;
		String enabled  = "1".equals(JsonApiHelper.getFormItemValue(data, 4)) || "true".equalsIgnoreCase(JsonApiHelper.getFormItemValue(data, 4)) ? "1" : "0";
		if (userName.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// Other users may not have the name; the row of this user id is left out of the count.
		if (ServiceLocator.getReader().countWhereKey("table_user", "user_name", userName, "user_id", userId) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		// This check runs after the form parsing and duplicate check, so disabling the
		// administrator is refused whatever else is valid.
		if (ADMIN_ID.equals(userId) && enabled.equals("0"))
		{
			return JsonApiHelper.forbiddenResponse("The administrator can't be disabled!");
		}
		if (enabled.equals("1"))
		{
			// With 0 extra users the warnings compare the current count with the limit.
			warnLicenseUserLimit(0);
		}

		String countryId = idOf(AppSettings.countryIdsByName, JsonApiHelper.getFormItemValue(data, 5));
		String titleId   = idOf(AppSettings.titleIdsByName, JsonApiHelper.getFormItemValue(data, 9));
		int result = ServiceLocator.getUpdater().updateUserDetails(userId, userName, CLocalizationUtils.languageToLocal(AgentResolver.formValue(data, 2)),
						AgentResolver.formValue(data, 3), enabled, countryId == null ? "NULL" : countryId, titleId == null ? "NULL" : titleId);
		// Only a positive result reloads the name table and logs the change.
		if (result > 0)
		{
			AppSettings.userNamesById = ServiceLocator.getReader().getUserIdUserNames();
			AgentResolver.logChange(session, TYPE_USER, userId, "15", userName);
		}
		return JsonApiHelper.resultResponse(result);
	}

	// body: a form whose item 0 holds the name of the team (as CreateUserGroupPanel); the members
	// and the access rights are set afterwards (insertUserRoles, updateTeamAccessRights)
	public static String createTeam(HttpSession session, HttpServletRequest request, String parentFolderId)
	{
		String error = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 220);
		if (error != null) return error;

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// Only item 0 of the body is read.
		String name = JsonApiHelper.getFormItemValue(JsonApiHelper.readRequestBody(request), 0);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		if (name.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// The name must be unique across all teams.
		if (ServiceLocator.getReader().countRows("table_usergroup", "usergroup_name", name) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		int teamId = ServiceLocator.getInserter().createUserGroup(parentFolderId, name);
		if (teamId <= 0)
		{
			// A returned 0 is mapped to -1, as in createUser.
			return JsonApiHelper.resultResponse(teamId < 0 ? teamId : -1);
		}
		AgentResolver.logChange(session, TYPE_TEAM, "" + teamId, "1", name);
		return JsonApiHelper.idResponse(teamId);
	}

	// the ids of a list of the body ({"list": {"<name>": [{"id"}...]}}), as strings
	private static Vector listIds(String data, String name)
	{
		Vector ids = new Vector();
		JSONArray array = JsonApiHelper.getListArray(data, name);
		// A missing list gives an empty vector.
		for (int i = 0; array != null && i < array.length(); i++)
		{
			// Each element must hold an integer "id"; otherwise org.json throws a JSONException,
			// which this method does not catch.
			ids.add("" + array.getJSONObject(i).getInt("id"));
		}
		return ids;
	}

	// body: {"list": {"folder": [{"id"}...], "company": [...], "category": [...]}}: the folders,
	// companies and categories the team reaches (they replace the previous ones, as
	// CreateUserGroupPanel sets them with setUserGroupAccess)
	public static String updateTeamAccessRights(HttpSession session, HttpServletRequest request, String teamId)
	{
		String error = JsonApiHelper.validateInt("teamId", teamId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 222);
		if (error != null) return error;

		String data = JsonApiHelper.readRequestBody(request);
		Vector folders    = listIds(data, "folder");
		Vector companies  = listIds(data, "company");
		Vector categories = listIds(data, "category");
		// The three lists replace the team's previous access in a single call.
		int result = ServiceLocator.getInserter().setUserGroupAccess(teamId, folders, companies, categories);
		// The result must equal the number of ids sent; with 2 folders, 1 company and no
		// categories it must be 3, and any other value is reported as -1.
		if (result != folders.size() + companies.size() + categories.size())
		{
			return JsonApiHelper.resultResponse(-1);
		}
		return JsonApiHelper.resultResponse(result);
	}

	// body: the ids of the requirement folders of the connector ({"list": {"object": [...]}})
	public static String updateTeamAccessRightsRequirementConnector(HttpSession session, HttpServletRequest request, String teamId, String connectorType)
	{
		String error = JsonApiHelper.validateInt("teamId", teamId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("connectorType", connectorType);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 222);
		if (error != null) return error;

		Vector folders = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
		// The old folders of this connector are deleted first. An empty list therefore only clears
		// them and answers 0.
		if (ServiceLocator.getDeleter().deleteUsergroupRequirementFolders(teamId, connectorType) < 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		int result = 0;
		if (folders.size() > 0)
		{
			// Nothing is inserted when the delete failed, since that case has already returned.
			result = ServiceLocator.getInserter().addRequirementFoldersToUserGroup(folders, teamId, connectorType);
		}
		return JsonApiHelper.resultResponse(result);
	}

	// body: the ids of the bug folders of the connector ({"list": {"object": [...]}})
	public static String updateTeamAccessRightsBugConnector(HttpSession session, HttpServletRequest request, String teamId, String connectorType)
	{
		String error = JsonApiHelper.validateInt("teamId", teamId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("connectorType", connectorType);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 222);
		if (error != null) return error;

		Vector folders = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
		// Same delete-then-insert order as the requirement connector, applied to the bug folders.
		if (ServiceLocator.getDeleter().deleteUsergroupDefectFolders(teamId, connectorType) < 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		int result = 0;
		if (folders.size() > 0)
		{
			// A failure here leaves the team with no bug folders for this connector, because the
			// delete has already run.
			result = ServiceLocator.getInserter().insertDefectExternalFoldersToUserGroup(folders, teamId, connectorType);
		}
		return JsonApiHelper.resultResponse(result);
	}
}
