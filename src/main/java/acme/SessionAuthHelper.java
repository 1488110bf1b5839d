/*
 * Handles web logins and the per-session state that follows from them, returning JSON strings that
 * callers send back as they are. authenticateUser2 checks the request, looks up the user,
 * validates the license, creates a fresh session, verifies the password, digest or directory bind,
 * and then fills session attributes: localization, team ids, rights and per-user connector
 * engines. The later steps read attributes written by the earlier ones, so the order of calls
 * matters. License checks rebuild the shared AppSettings.pluginVersions and userSessions maps. The
 * class also keeps a per-team tree cache in ApiServlet.sessionAttributes and requestCache, and
 * manages stored AsyncContexts in ApiServlet.pendingRequests under that map's lock.
 */
package acme;

import com.zenrano.xcommon.CGlobals;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.PrintWriter;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member shown here is static, so the class is used through its name and never needs an
 * instance. The one field, failedLoginAttempts, is a static Hashtable keyed by user id.
 * Failed-login counts therefore live for the life of the JVM and are shared by every session, and
 * a new session does not reset a user's count.
 */
public class SessionAuthHelper implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread {

	// failed login attempts per user id, kept across sessions
	private static final Hashtable<String, Integer> failedLoginAttempts = new Hashtable<String, Integer>();

	/**
	 * Returns the cached custom-columns string for pKey in the caller's team, or null. The cache
	 * is keyed by team, not by session, so every session whose first filtered team is the same
	 * reads the same entries. A miss, a non-blank version and a failure to find the team id all
	 * return the same null, so callers cannot tell these cases apart.
	 */
	@SuppressWarnings("unchecked")
	public static String getTreeCache2(HttpSession pSession, String pVersion, String pKey) {

		String lId = "";
		// formatTreeKey is used only for the trace text, and the map lookups below use the raw
		// pKey. A key whose part before '_' is not a short number makes Short.parseShort throw
		// here, before any lookup, and that exception reaches the caller.
		String lKey = formatTreeKey(pKey);

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "getTreeCache(" + lKey + ")");

		int lTeamId = -1;
		try {
			// The team id is the first element of filtered_team_ids, or of team_ids when the
			// filtered vector is missing or empty. For example, filtered [] and team_ids [7, 9]
			// give team 7. The same lookup is repeated in insertTreeCache2, updateTreeCacheTime
			// and getTreeCacheTime2, so all four agree on which team bucket they use.
			Vector lVector = (Vector) pSession.getAttribute("filtered_team_ids");
			if (lVector == null || lVector.isEmpty()) {
				lVector = (Vector) pSession.getAttribute("team_ids");
			}
			lTeamId = (Integer) lVector.get(0);
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp test res ]  ", "Error trying to extract teamId!");
			return null;
		}

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test res ]  ", "checking if cache for teamId " + lTeamId + " exists");

		// Any non-blank pVersion forces a miss. For example, pVersion "2" returns null even when a
		// value is cached, so only unversioned requests are served from the cache. Both the team's
		// map and the key inside it must exist before the value is read.
		if ((pVersion == null || pVersion.trim().length() == 0) && ApiServlet.sessionAttributes.get(lTeamId) != null && ((HashMap) ApiServlet.sessionAttributes.get(lTeamId)).get(pKey) != null) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "returning the cache of the team " + lTeamId + ": " + lKey + "...");
			// The value is whatever insertTreeCache2 stored as pCustomColumns for this exact key.
			lId = ((String) ((HashMap) ApiServlet.sessionAttributes.get(lTeamId)).get(pKey)).toString();

		} else {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "cache not available");
			lId = null;

		}

		return lId;
	}

	/**
	 * Stores pCustomColumns and the request time under pKey for the caller's team. The two values
	 * go into two parallel maps, sessionAttributes and requestCache, both keyed by team id. The
	 * method returns false when the team id cannot be found or a put fails, and true otherwise. An
	 * existing key is overwritten, so the latest insert wins.
	 */
	@SuppressWarnings("unchecked")
	public static boolean insertTreeCache2(HttpSession pSession, String pKey, long pUTCRequestTimeInMillis, String pCustomColumns) {

		String lKey = formatTreeKey(pKey);

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "insertTreeCache(" + lKey + ")");

		int lTeamId = -1;
		try {
			Vector lVector = (Vector) pSession.getAttribute("filtered_team_ids");
			if (lVector == null || lVector.isEmpty()) {
				lVector = (Vector) pSession.getAttribute("team_ids");
			}
			lTeamId = (Integer) lVector.get(0);
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp test res ]  ", "Error trying to extract teamId!");
			return false;
		}

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test res ]  ", "cache with teamId=" + lTeamId);

		// The first insert for a team creates both inner maps and puts the same key into each.
		// That keeps getTreeCache2 and getTreeCacheTime2 consistent for new teams.
		if (ApiServlet.sessionAttributes.get(lTeamId) == null) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "inserting new cache on team " + lTeamId + ": " + lKey + "...");
			HashMap lSessionMap = new HashMap();
			HashMap lRequestMap = new HashMap();

			lSessionMap.put(pKey, pCustomColumns);
			lRequestMap.put(pKey, pUTCRequestTimeInMillis);

			try {
				// The maps are attached in this order: sessionAttributes first, then requestCache.
				ApiServlet.sessionAttributes.put(lTeamId, lSessionMap);
				ApiServlet.requestCache.put(lTeamId, lRequestMap);
			} catch (Exception e) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp test res ]  ", "couldn't insert new cache!");
				return false;
			}

			// dumpTreeCacheState prints only when the trace level is at least 3, so at lower
			// levels this call has no effect.
			dumpTreeCacheState();

			return true;

		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "updating cache on team " + lTeamId + ": " + lKey + "...");
		// This branch handles a team that already has a sessionAttributes map. The catch also
		// covers a team that has no requestCache map. In that case the custom-columns put on the
		// first line has already happened when false is returned.
		try {
			((HashMap) ApiServlet.sessionAttributes.get(lTeamId)).put(pKey, pCustomColumns);
			((HashMap) ApiServlet.requestCache.get(lTeamId)).put(pKey, pUTCRequestTimeInMillis);
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp test res ]  ", "couldn't update cache!");
			return false;
		}

		dumpTreeCacheState();

		return true;
	}

	/**
	 * Drops the cached custom-columns map of one team, given its id as a decimal string. The cache
	 * is dumped before and after the removal when the trace level is 3 or more.
	 */
	@SuppressWarnings("unchecked")
	public static void deleteTreeCachesForTeam2(String pTeamId) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "deleteTreeCachesForTeam(" + pTeamId + ")");

		dumpTreeCacheState();

		// A non-numeric pTeamId throws NumberFormatException, which reaches the caller. The int is
		// boxed to Integer for the map calls, the same key type the session-based methods produce
		// from the team vectors.
		int lTeamId = Integer.parseInt(pTeamId);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test res ]  ", "checking if cache for teamId " + lTeamId + " exists");
		if (ApiServlet.sessionAttributes.get(lTeamId) != null) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "a cache of the team " + lTeamId + " exists");
			// Only the sessionAttributes entry is touched here.
			ApiServlet.sessionAttributes.remove(lTeamId);

		} else {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "cache not available");
		}

		dumpTreeCacheState();
	}

	/**
	 * Refreshes only the request time stored for pKey, leaving the cached columns as they are.
	 * Unlike insertTreeCache2, it never creates the team's map. If requestCache has no map for the
	 * team, the cast result is null, the put throws, and the catch below returns false.
	 */
	@SuppressWarnings("unchecked")
	public static boolean updateTreeCacheTime(HttpSession pSession, String pKey, long pUTCRequestTimeInMillis) {
		String lKey = formatTreeKey(pKey);

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "updateTreeCacheTimeInMillis(" + lKey + ")");

		int lTeamId = -1;
		try {
			Vector lVector = (Vector) pSession.getAttribute("filtered_team_ids");
			if (lVector == null || lVector.isEmpty()) {
				lVector = (Vector) pSession.getAttribute("team_ids");
			}
			lTeamId = (Integer) lVector.get(0);
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp test res ]  ", "Error trying to extract teamId!");
			return false;
		}

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test res ]  ", "cache with teamId=" + lTeamId);

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "updating cache time on team " + lTeamId + ": " + lKey + "...");
		try {
			((HashMap) ApiServlet.requestCache.get(lTeamId)).put(pKey, pUTCRequestTimeInMillis);
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp test res ]  ", "couldn't update cache!");
			return false;
		}

		dumpTreeCacheState();

		return true;
	}

	/**
	 * Returns the request time in UTC milliseconds stored for pKey in the caller's team. It
	 * returns 0 on any miss, on a non-blank pVersion, or when the team id cannot be derived, so 0
	 * is the "no cached time" sentinel for callers.
	 */
	@SuppressWarnings("unchecked")
	public static long getTreeCacheTime2(HttpSession pSession, String pVersion, String pKey) {

		long lTime = 0;
		String lKey = formatTreeKey(pKey);

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "getTreeCacheTime(" + lKey + ")");

		int lTeamId = -1;
		try {
			Vector lVector = (Vector) pSession.getAttribute("filtered_team_ids");
			if (lVector == null || lVector.isEmpty()) {
				lVector = (Vector) pSession.getAttribute("team_ids");
			}
			lTeamId = (Integer) lVector.get(0);
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp test res ]  ", "Error trying to extract teamId!");
			return 0;
		}

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test res ]  ", "cache with teamId " + lTeamId);

		if ((pVersion == null || pVersion.trim().length() == 0) && ApiServlet.requestCache.get(lTeamId) != null && ((HashMap) ApiServlet.requestCache.get(lTeamId)).get(pKey) != null) {

			// The stored value is a Long, autoboxed from the long parameter of insertTreeCache2 or
			// updateTreeCacheTime, so the cast and unboxing here hold.
			lTime = (Long) ((HashMap) ApiServlet.requestCache.get(lTeamId)).get(pKey);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "cache time (UTC) = " + CCalendarUtils.millisTimeUTCToDateString(lTime));

		} else {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "cache not available");
			lTime = 0;
		}

		return lTime;
	}

	/**
	 * Prints a snapshot of the tree-cache state to standard output, only when the trace level is 3
	 * or more. It shows the last-change time of each entry in ApiServlet.tokenMap, then every
	 * team's cached tree keys with the time each was stored.
	 */
	@SuppressWarnings("unchecked")
	private static void dumpTreeCacheState() {

		if (AppSettings.traceLevel >= 3) {

			System.out.println("=================================================================================================================");
			System.out.println("Local time: " + CCalendarUtils.getCurrentTime() + " (UTC time: " + CCalendarUtils.getCurrentTimeUTC() + ")");

			Set<Integer> lCacheKeySet = ApiServlet.sessionAttributes.keySet();

			System.out.println(">>> Tree structure last changes:");

			// Each tokenMap key is narrowed to short and the value is read back with that boxed
			// Short. A failed read is swallowed and leaves the time at 0.
			for (Object lObjectType : ApiServlet.tokenMap.keySet()) {
				short lShortObjectType = (short) lObjectType;

				Long lUtcMillis = new Long(0);
				try {
					lUtcMillis = (Long) ApiServlet.tokenMap.get(lShortObjectType);
				} catch (Exception e) {
				}
				System.out.println("- " + ErrorHandler2.getObjectTypeName(lShortObjectType) + ": " + CCalendarUtils.millisTimeUTCToDateString(lUtcMillis.longValue()) + " UTC");
			}

			System.out.println(">>> Available tree caches:");

			// Teams are taken from sessionAttributes, so a team that only has a requestCache map
			// is not listed.
			for (int i : lCacheKeySet) {
				System.out.println("TEAM: " + i);
				Set<String> lSessionCacheSet = ((HashMap) ApiServlet.sessionAttributes.get(i)).keySet();
				for (String lTreeKey : lSessionCacheSet) {
					Long lUtcMillis = new Long(0);
					try {
						// If the team has no requestCache map, the NullPointerException is
						// swallowed and the printed time stays 0.
						lUtcMillis = ((Long) ((HashMap) ApiServlet.requestCache.get(i)).get(lTreeKey));
					} catch (Exception e) {
					}
					System.out.println("- " + formatTreeKey(lTreeKey) + "(" + CCalendarUtils.millisTimeUTCToDateString(lUtcMillis.longValue()) + " UTC)");
				}
			}

			System.out.println("=================================================================================================================");
		}
	}

	/**
	 * Turns a tree key into readable text. The part before the first '_' is parsed as a short
	 * object type and its ErrorHandler2 name is upper-cased. Any remaining text is appended in
	 * brackets. For example, "5_main" gives the upper-cased name of type 5 followed by " [main]",
	 * and "5" alone gives just the name. A key starting with '_' has i = 0, so the whole key is
	 * parsed and Short.parseShort throws.
	 */
	private static String formatTreeKey(String pTreeKey) {

		String lText = "";

		int i = pTreeKey.indexOf('_');
		lText = ErrorHandler2.getObjectTypeName(Short.parseShort(i > 0 ? pTreeKey.substring(0, i) : pTreeKey)).toUpperCase();

		if (i > 0)
			lText = lText + " [" + pTreeKey.substring(i + 1) + "]";

		return lText;
	}

	/**
	 * Hex-encodes bytes as two lower-case digits each, so n bytes give a 2n-character string. For
	 * example, {0x0A, -1} gives "0aff".
	 */
	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder(2 * data.length);

		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF turns the signed byte into 0..255. Without it, the byte -1 would
			// widen to "ffffffff" instead of "ff".
			String s = Integer.toHexString(0xFF & data[i]);
			// Values below 16 give a single digit, so a leading '0' keeps every byte two
			// characters wide.
			if (s.length() == 1)
				sb.append('0');
			sb.append(s);
		}

		return sb.toString();
	}

	/**
	 * Returns the SHA-256 digest of pText's UTF-8 bytes as 64 lower-case hex characters. Any
	 * exception, including a null pText, is caught and turned into the empty string, so callers
	 * never see a throw.
	 */
	public static String sha256Hex(String pText) {
		try {
			MessageDigest lDigest = MessageDigest.getInstance("SHA-256");
			byte[] lBytes = lDigest.digest(pText.getBytes("UTF8"));
			String lSha256 = bytesToHex(lBytes);
			return lSha256;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Logs a user in from request parameters and returns a JSON answer. If a token parameter is
	 * present, it takes a token path: the token and license are checked and a change_password
	 * answer is returned without checking any password. Otherwise it checks required parameters,
	 * user existence, account status, team membership and the license. It then replaces any old
	 * session, sets localization, verifies the password, and fills the session with team ids,
	 * rights and connector engines. The answer is "success" or "change_password" when it passes.
	 */
	public static String authenticateUser2(HttpServletRequest pRequest) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", ">>> authenticateUser()");

		String lUsername = pRequest.getParameter("username");
		String lPassword = pRequest.getParameter("password");
		String lSha256Password = pRequest.getParameter("sha256Password");
		String lUserLanguage = pRequest.getParameter("userLanguage");

		// On the token path, neither the account status nor team membership nor any password is
		// verified. The token itself, checked by checkToken, is what authorises the login.
		String lToken = pRequest.getParameter("token");
		if (lToken != null) {

			if (lUserLanguage == null)
				lUserLanguage = "";

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Username entered: " + lUsername);

			// check required parameters
			if (lUsername == null || lUsername.length() == 0) {

				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Please check your username and password and retry");

				return "{\"result\": \"failure\", \"message\": \"Some parameters are missing\"}";
			}

			// getUserIdByName is treated as returning an empty string for an unknown name, and
			// that is the test used here.
			String lUserId = ServiceLocator.getReader().getUserIdByName(lUsername);

			if (lUserId.length() == 0) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Please check your username and retry");
				return "{\"result\": \"failure\", \"message\": \"User does not exist!\"}";
			}

			String lUserEmail = ServiceLocator.getReader().getUserEmail(lUserId);

			// The token is checked before the license, so an invalid token is reported even when
			// the license is also bad.
			String lError = checkToken(lToken, lUsername);
			if (lError != null) {
				return lError;
			}

			lError = checkLicense();
			if (lError != null) {
				return lError;
			}

			// creates a new session
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Creating a new session...");
			// getSession(true) returns the current session when one exists, so this path keeps an
			// existing session instead of invalidating it as the password path does.
			HttpSession lSession = pRequest.getSession(true);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Current session: " + lSession.getId());
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- creation time = " + CCalendarUtils.millisTimeToDateString(lSession.getCreationTime()));
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- last accessed = " + CCalendarUtils.millisTimeToDateString(lSession.getLastAccessedTime()));
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- timeout       = " + lSession.getMaxInactiveInterval());
			synchronized (lSession) {
				// 3600 seconds gives a one-hour idle timeout. The attributes are set while holding
				// the session's lock, like every other session write in this class.
				lSession.setMaxInactiveInterval(3600);
				lSession.setAttribute("user_id", lUserId);
				lSession.setAttribute("user_name", lUsername);
			}

			// setup localization
			String lActualUserLanguage = setLocalization(lSession, lUsername, lUserLanguage);

			logSessionAttributes(lSession);

			// The token path always answers change_password. userId is written as a bare JSON
			// number, the email is JSON-escaped, and the language comes from setLocalization.
			return "{\"result\":\"change_password\", \"userId\":" + lUserId + ", \"userEmail\":\"" + CTextUtils.escapeJsonValue(lUserEmail) + "\", \"local\":\"" + lActualUserLanguage + "\"}";

		}

		// the authentication may be done on the SHA-256 hash of the password
		// only
		boolean lOnlySha256 = false;
		// A non-blank sha256Password switches verification to digest-only mode. This flag takes
		// precedence over any password parameter that is also present.
		if (lSha256Password != null && lSha256Password.trim().length() > 0) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "this authentication will be done only on the hash of the password");
			lOnlySha256 = true;
		}

		if (lUserLanguage == null)
			lUserLanguage = "";

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Username entered: " + lUsername);

		// The required-parameter check passes with a non-empty username and at least one of
		// password or sha256Password present. For example, username "a" with only sha256Password
		// passes, while username "a" with neither parameter fails.
		String lError = null;

		// check required parameters
		if (lUsername == null || lUsername.length() == 0 || (lPassword == null && lSha256Password == null)) {

			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Please check your username and password and retry");

			return "{\"result\": \"failure\", \"message\": \"Some parameters are missing\"}";
		}

		String lUserId = ServiceLocator.getReader().getUserIdByName(lUsername);

		if (lUserId.length() == 0) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Please check your username and retry");
			return "{\"result\": \"failure\", \"message\": \"User does not exist!\"}";
		}

		lError = null;
		// Any non-empty status counts as enabled. Only an empty result is treated as a disabled
		// account.
		String lStatus = ServiceLocator.getReader().getUserStatus(lUserId);
		if (lStatus.length() == 0) {
			lError = "{\"result\": \"failure\", \"message\": \"Your account has been disabled<br/>Please contact your administrator\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Disabled user");
			return lError;
		}

		// The team vector must be non-empty, because storeTeamIds and getUserRights below both
		// take its first element.
		Vector lTeamIds = ServiceLocator.getReader().getUserTeamIds(lUserId);
		if (lTeamIds.size() == 0) {
			lError = "{\"result\": \"failure\", \"message\": \"This user must be associated to at least a team<br/>Please contact your administrator\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Orphan user");
			return lError;
		}

		String lUserEmail = ServiceLocator.getReader().getUserEmail(lUserId);

		// The license is checked before any session is touched, so a license failure leaves the
		// caller's existing session in place.
		lError = checkLicense();
		if (lError != null) {
			return lError;
		}

		// creates a new session
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Creating a new session...");
		// An existing session is invalidated and removed from ApiServlet.eventQueue while holding
		// that queue's lock. After invalidation, getSession(true) below creates a new session
		// rather than returning the old one.
		HttpSession lOldSession = pRequest.getSession(false);
		if (lOldSession != null) {
			lOldSession.invalidate();
			synchronized (ApiServlet.eventQueue) {
				ApiServlet.eventQueue.remove(lOldSession);
			}
		}
		HttpSession lSession = pRequest.getSession(true);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Current session: " + lSession.getId());
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- creation time = " + CCalendarUtils.millisTimeToDateString(lSession.getCreationTime()));
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- last accessed = " + CCalendarUtils.millisTimeToDateString(lSession.getLastAccessedTime()));
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- timeout       = " + lSession.getMaxInactiveInterval());
		synchronized (lSession) {
			lSession.setMaxInactiveInterval(3600);
			lSession.setAttribute("user_id", lUserId);
			lSession.setAttribute("user_name", lUsername);
		}

		// setup localization
		String lActualUserLanguage = setLocalization(lSession, lUsername, lUserLanguage);

		// verify the password
		lError = verifyPasswordOrDigest(lSession, lUserId, lUsername, lPassword, lSha256Password, lOnlySha256);
		// The verification just above reads "localization" from the session to build its messages,
		// which is why setLocalization had to run first. A null result means the credentials were
		// accepted.
		if (lError != null) {
			// user_id and user_name are removed only when JsonApiHelper.isFailure reports a
			// failure. Any other non-null answer is returned with those attributes still set.
			if (JsonApiHelper.isFailure(lError)) {
				synchronized (lSession) {
					lSession.removeAttribute("user_id");
					lSession.removeAttribute("user_name");
				}
			}
			return lError;
		}

		// store team IDs of this user
		lError = storeTeamIds(lSession, lUserId, lTeamIds);
		// The team vector was already checked as non-empty, so storeTeamIds is expected to return
		// null here.
		if (lError != null) {
			return lError;
		}

		// store profile in session
		lError = getUserRights(lSession, lUserId, "" + lTeamIds.get(0), true);
		// The rights for the first team are loaded and stored in the session as a side effect. The
		// success JSON is discarded, and only a failure stops the login. On that failure, user_id
		// and user_name remain in the session.
		if (JsonApiHelper.isFailure(lError)) {
			return lError;
		}

		// The preferences are parsed only when the trimmed text is non-empty. Otherwise null is
		// passed on, and both engine setups treat null as "no user overrides".
		String lRawPrefs = ServiceLocator.getReader().getUserPreferences(lUserId);
		CUserPreferencesConfProperties lUserPreferences = null;
		if (lRawPrefs != null && lRawPrefs.trim().length() > 0) {
			lRawPrefs = lRawPrefs.trim();
			if (lRawPrefs.length() > 0) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "user " + lUserId + "'s preferences = " + lRawPrefs);
				lUserPreferences = new CUserPreferencesConfProperties(lUserId, lRawPrefs);
			}
		}

		// setup Requirement Providers
		setupRequirementEngines(lSession, lUserPreferences);

		// setup External Bug Trackers
		setupBugTrackingEngines(lSession, lUserPreferences);

		// The two engine setups above run after password verification because they read user_name
		// and user_password from the session. verifyPasswordOrDigest stores user_password on a
		// directory or plain-password success.
		AgentResolver.resolve(lSession);

		// logs the login event
		Calendar lCalendar = CCalendarUtils.getTimezonedInstance();
		// Records the login through the inserter with the current timezoned time, passing the user
		// id twice.
		ServiceLocator.getInserter().insertChange("12", lUserId, CCalendarUtils.calendarToString(lCalendar), lUserId, "125", "");

		logSessionAttributes(lSession);

		// The presence of the only_update_user_password attribute is the only thing that turns a
		// completed login into a change_password answer.
		if (lSession.getAttribute("only_update_user_password") == null) {
			return "{\"result\":\"success\", \"userId\":" + lUserId + ", \"userEmail\":\"" + CTextUtils.escapeJsonValue(lUserEmail) + "\", \"local\":\"" + lActualUserLanguage + "\"}";
		} else {
			return "{\"result\":\"change_password\", \"userId\":" + lUserId + ", \"userEmail\":\"" + CTextUtils.escapeJsonValue(lUserEmail) + "\", \"local\":\"" + lActualUserLanguage + "\"}";
		}
	}

	/**
	 * Checks a username and password for an existing session without creating a session, counting
	 * failures or checking the license. It returns the same failure shapes as authenticateUser2,
	 * or a success JSON carrying the user id.
	 */
	public static String checkUserPassword2(HttpSession pSession, HttpServletRequest pRequest) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", ">>> checkUserPassword()");

		String lUserId = "";
		String lUsername = pRequest.getParameter("username");
		String lPassword = pRequest.getParameter("password");

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Username entered: " + lUsername);

		// A null password fails this check, but an empty one passes. Directory users with an empty
		// password are then rejected inside verifyCredentials, and stored-password users are
		// rejected by the equality test.
		String lError = null;

		// check required parameters
		if (lUsername == null || lUsername.length() == 0 || lPassword == null) {

			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Please check your username and password and retry");

			return "{\"result\": \"failure\", \"message\": \"Some parameters are missing\"}";
		}

		lUserId = ServiceLocator.getReader().getUserIdByName(lUsername);

		if (lUserId.length() == 0) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Please check your username and retry");
			return "{\"result\": \"failure\", \"message\": \"User does not exist!\"}";
		}

		lError = null;
		String lStatus = ServiceLocator.getReader().getUserStatus(lUserId);
		if (lStatus.length() == 0) {
			lError = "{\"result\": \"failure\", \"message\": \"Your account has been disabled<br/>Please contact your administrator\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Disabled user");
			return lError;
		}

		// verify the password
		lError = verifyCredentials(pSession, lUserId, lUsername, lPassword);
		// verifyCredentials reads "localization" from pSession to build its messages, so the
		// session must already hold it, as set by setLocalization during login.
		if (lError != null) {
			return lError;
		}

		return "{\"result\":\"success\", \"userId\":" + lUserId + "}";
	}

	/**
	 * Picks the localization for a session, stores it under "localization" and returns the locale
	 * string used. An empty pUserLocal means the user's preferred locale is read from the reader,
	 * defaulting to "en_US" when that is null. A non-empty value is used as given. Both callers in
	 * this class pass the login name as pUserId, and a null pUserLocal throws, so those callers
	 * replace null with "" first.
	 */
	public static String setLocalization(HttpSession pSession, String pUserId, String pUserLocal) {

		System.out.println("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
		System.out.println("- - - - - - - - - SETLOCALIZATION(" + pSession.getId() + ", " + pUserId + ", " + pUserLocal);
		System.out.println("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");

		CLocalization lLocalization = null;
		String lUserLocal = "en_US";
		// equalsIgnoreCase("") is true only for the empty string, so "en_US" or any other
		// non-empty value goes to the else branch.
		if (pUserLocal.equalsIgnoreCase("")) {

			System.out.println("- - - - - - - - - " + "userLocal not provided");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Loading user's preferred localization...");

			String lPreferredLocal = ServiceLocator.getReader().getPreferredLocale(pUserId);
			System.out.println("- - - - - - - - - " + "preferredLocal = " + lPreferredLocal);

			// Only null triggers the default. An empty preferred locale from the reader is passed
			// to localToLocalization as it is.
			if (lPreferredLocal != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Setting localization to " + lPreferredLocal + "...");
				lLocalization = CLocalizationUtils.localToLocalization("XSTUDIO", lPreferredLocal);
				lUserLocal = lPreferredLocal;
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "No preferred local, defaulting to en_US...");
				lLocalization = new CLocalization("XSTUDIO", "en", "US");
			}

		} else {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Loading localization that the user picked: " + pUserLocal + "...");
			// The chosen locale is not validated here. Whatever localToLocalization returns is
			// stored, and the string is echoed back to the client.
			lLocalization = CLocalizationUtils.localToLocalization("XSTUDIO", pUserLocal);
			lUserLocal = pUserLocal;

		}

		// stores the localization context into the session
		synchronized (pSession) {
			pSession.setAttribute("localization", lLocalization);
		}

		// For example, pUserLocal "" with no preferred locale returns "en_US", while pUserLocal
		// "fr_FR" returns "fr_FR".
		return lUserLocal;
	}

	/**
	 * Returns null when the user is authenticated, or a JSON answer otherwise. Auth type "1" binds
	 * to the directory with the user's DN. Otherwise the stored password is decoded by
	 * PasswordEncoder and compared, either as a SHA-256 digest or as plain text. Failed attempts
	 * are counted in the static map and mirrored into the session, and reaching the configured
	 * limit disables the user. A plain-password success can still answer change_password when the
	 * password is older than the configured delay.
	 */
	private static String verifyPasswordOrDigest(HttpSession pSession, String pUserId, String pUsername, String pPassword, String pSha256Password, boolean pOnlySha256) {

		String lJson = null;
		CLocalization lLocalization = (CLocalization) pSession.getAttribute("localization");
		int lFailedLoginAttempts = 0;
		// The count starts from the static per-user map. For example, a user who failed twice in
		// another session starts at 2 here.
		if (failedLoginAttempts.get(pUserId) != null) {
			lFailedLoginAttempts = failedLoginAttempts.get(pUserId);
		}

		// Only auth type "1" uses the directory. Every other value, including an empty one, falls
		// through to the stored password.
		String lAuthType = ServiceLocator.getReader().getAuthType(pUserId);
		if (lAuthType.equals("1")) {

			// A digest cannot be presented in a directory bind, so digest-only requests for
			// directory users fail at once. This early return does not increase the failure count.
			if (pOnlySha256) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "can't authenticate on LDAP when just providing a digest!");
				return "{\"result\": \"failure\", \"message\": \"can't authenticate on LDAP when just providing a digest!\"}";
			}

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Authenticating the LDAP user...");
			String lLDAPUserDN = ServiceLocator.getReader().getLdapDn(pUserId);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "LDAP user distinguished name: " + lLDAPUserDN);
			boolean lLDAPAuthOk = false;

			DirContext lDirContext = null;
			try {
				// The JNDI environment asks for a simple bind with the user's DN as principal and
				// the clear password as credentials. The trace below hides only the credentials.
				Hashtable ht = new Hashtable();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "LDAP context configuration:");

				ht.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				ht.put(Context.PROVIDER_URL, AppSettings.applicationConfigBackup.getLdapConnectionUrl());
				ht.put(Context.SECURITY_AUTHENTICATION, "simple");
				ht.put(Context.SECURITY_PRINCIPAL, lLDAPUserDN);
				ht.put(Context.SECURITY_CREDENTIALS, pPassword);

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- INITIAL_CONTEXT_FACTORY : [" + (String) ht.get(Context.INITIAL_CONTEXT_FACTORY) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- PROVIDER_URL            : [" + (String) ht.get(Context.PROVIDER_URL) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- SECURITY_AUTHENTICATION : [" + (String) ht.get(Context.SECURITY_AUTHENTICATION) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- SECURITY_PRINCIPAL      : [" + (String) ht.get(Context.SECURITY_PRINCIPAL) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- SECURITY_CREDENTIALS    : [hidden]");

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "initializing LDAP context...");
				// Constructing InitialDirContext performs the bind. A rejection throws, and the
				// Throwable catch below leaves lLDAPAuthOk false.
				lDirContext = new InitialDirContext(ht);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "LDAP context: " + lDirContext);

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "initialization of the LDAP context ok");
				lLDAPAuthOk = true;

				// An empty password is rejected even after a successful bind, because a simple
				// bind with no credentials can succeed without checking any password.
				if (pPassword.length() == 0) {

					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "For security reasons, XStudio does NOT allow \"unauthenticated bind\"!");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Null password are not accepted either");
					lLDAPAuthOk = false;
				}

			} catch (Throwable t) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "couldn't initialize the LDAP context: " + t);
			}

			// The context is closed whenever one was created, including after the empty-password
			// rejection.
			if (lDirContext != null) {
				try {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "closing context...");
					lDirContext.close();
				} catch (NamingException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "couldn't close the LDAP context!");
				}
			}

			if (!lLDAPAuthOk) {

				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "LDAP server rejected the authentication!");

				// The new count is written both to the session and to the static map, so the next
				// attempt from any session continues from it.
				lFailedLoginAttempts++;
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "number of failed login attempts: " + lFailedLoginAttempts);
				synchronized (pSession) {
					pSession.setAttribute("failed_login_attempts", lFailedLoginAttempts);
				}
				failedLoginAttempts.put(pUserId, lFailedLoginAttempts);

				// A limit of 0 or less turns off disabling. For example, with a limit of 3 and two
				// earlier failures, this third failure reaches 3 >= 3 and disables the account.
				if (AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() > 0 && lFailedLoginAttempts >= AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()) {

					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "disabling user " + pUserId);
					ServiceLocator.getUpdater().updateUserEnabled(pUserId, "0");

					// The notification address is the email of user id "10".
					String lAdminEmail = ServiceLocator.getReader().getUserEmail("10");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "admin's email: " + lAdminEmail);

					StringBuffer lMailMessage = new StringBuffer();
					lMailMessage.append("<username>" + pUsername + "</username>");
					lMailMessage.append("<reason>Number of attempts to login reached the limit of " + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() + " tries!</reason>");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "xml report: " + lMailMessage.toString());

					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "preparing user disabling notification to admin...");
					// The notification is sent on its own thread, which is started but not joined,
					// so the login answer does not wait for the mail.
					UserDisabledEmailThread adminNotifier = new UserDisabledEmailThread(lAdminEmail, new Vector(), false, true, lMailMessage.toString());

					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "sending user disabling notification to admin...");
					adminNotifier.start();
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "started user disabling notification to admin...");

					lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + " (LDAP)<br/>" + lLocalization.getTerm("error.content.Nb_login_exceeded_max_tries", "" + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()) + "\"}";

					return lJson;

				} else if (AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() - lFailedLoginAttempts > 0) {

					// For example, with a limit of 5 and 3 failures, the message reports 2
					// remaining tries out of 5.
					lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + " (LDAP)<br/>" + lLocalization.getTerm("warning.content._You_have_remaining_tries", "" + (AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() - lFailedLoginAttempts), "" + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()) + "\"}";

					return lJson;

				} else {

					// This branch is reached when the limit is 0 or less, since then limit minus
					// attempts is never positive. It gives a plain invalid-credentials message.
					lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.content.Invalid_username_password") + " (LDAP)\"}";

					return lJson;

				}
			}

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "LDAP Authentication successful");

			synchronized (pSession) {
				// On success the clear password is kept in the session, where the connector setups
				// read it for "User's login credentials" authentication. Both the session and
				// static counters are reset.
				pSession.setAttribute("user_password", pPassword);
				pSession.setAttribute("failed_login_attempts", 0);
			}
			failedLoginAttempts.remove(pUserId);
			return null;
		}

		// The stored password is fetched by username, not by user id, and decoded by
		// PasswordEncoder.
		PasswordEncoder lPasswordEncoder = new PasswordEncoder(ServiceLocator.getReader().getStoredPassword(pUsername));
		if (pOnlySha256) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "let's check the digest...");
			// The expected digest is the lower-case hex SHA-256 of the decoded stored password.
			// The passed digest must match it exactly, case included.
			String lSha256Password = sha256Hex(lPasswordEncoder.getPassword());
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "userSha256Password = *****");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "passed hash        = *****");
			if (!lSha256Password.equals(pSha256Password)) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "password hash doesn't match!");
				lFailedLoginAttempts++;
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "number of failed login attempts: " + lFailedLoginAttempts);
				synchronized (pSession) {
					pSession.setAttribute("failed_login_attempts", lFailedLoginAttempts);
				}
				failedLoginAttempts.put(pUserId, lFailedLoginAttempts);
				// A digest failure disables the account at the limit like the other paths, but
				// sends no notification and returns a fixed English message.
				if (AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() > 0 && lFailedLoginAttempts >= AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "disabling user " + pUserId);
					ServiceLocator.getUpdater().updateUserEnabled(pUserId, "0");
				}
				return "{\"result\": \"failure\", \"message\": \"password hash doesn't match!\"}";
			}
			// A digest success clears only the static counter. It neither stores user_password nor
			// resets the session attribute, and it skips the password-age check.
			failedLoginAttempts.remove(pUserId);
			return null;
		}

		// These four checks validate the stored record itself: that it parses, that it belongs to
		// this user, its checksum and its version. Their failures do not count as failed login
		// attempts.
		if (lPasswordEncoder.getPassword() == null) {
			lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Password not parseable");
			return lJson;
		}
		if (!lPasswordEncoder.matchesUser(pUsername)) {
			lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Password does not match user");
			return lJson;
		}
		if (!lPasswordEncoder.verifyChecksum()) {
			lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Wrong digest");
			return lJson;
		}
		if (!lPasswordEncoder.isSupportedVersion()) {
			lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Wrong password version");
			return lJson;
		}
		// Only a plain-text mismatch against the decoded stored password counts toward the limit
		// on this path.
		if (!pPassword.equals(lPasswordEncoder.getPassword())) {

			// calculates the number of login attempts
			lFailedLoginAttempts++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Wrong password");
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "number of failed login attempts: " + lFailedLoginAttempts);
			synchronized (pSession) {
				pSession.setAttribute("failed_login_attempts", lFailedLoginAttempts);
			}
			// The count is stored before the limit test, so an account that has just been disabled
			// keeps its count in the map.
			failedLoginAttempts.put(pUserId, lFailedLoginAttempts);

			// if the number of attempts has reached its limit, then disables
			// the user and notify an email to the administrator
			if (AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() > 0 && lFailedLoginAttempts >= AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()) {

				// disables user
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "disabling user " + pUserId);
				// The account is disabled through the updater with the value "0".
				ServiceLocator.getUpdater().updateUserEnabled(pUserId, "0");

				// email notification to administrator
				String lAdminEmail = ServiceLocator.getReader().getUserEmail("10");
				// The same address and mail thread are used as on the directory path, and the mail
				// body names the user and the limit.
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "admin's email: " + lAdminEmail);

				StringBuffer lMailMessage = new StringBuffer();
				lMailMessage.append("<username>" + pUsername + "</username>");
				lMailMessage.append("<reason>Number of attempts to login reached the limit of " + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() + " tries!</reason>");
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "xml report: " + lMailMessage.toString());

				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "preparing user disabling notification to admin...");
				UserDisabledEmailThread adminNotifier = new UserDisabledEmailThread(lAdminEmail, new Vector(), false, true, lMailMessage.toString());

				// starts the email notification
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "sending user disabling notification to admin...");
				adminNotifier.start();
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "started user disabling notification to admin...");

				// error message to user
				lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "<br/>" + lLocalization.getTerm("error.content.Nb_login_exceeded_max_tries", "" + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()) + "\"}";

				return lJson;

			}
			// if the number of attempts has not reached its limit, then display
			// the number of remaining tries
			else if (AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() - lFailedLoginAttempts > 0) {
				// The remaining tries are computed as limit minus attempts. For example, a limit
				// of 4 and 1 failure reports 3 remaining.
				lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "<br/>" + lLocalization.getTerm("warning.content._You_have_remaining_tries", "" + (AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() - lFailedLoginAttempts), "" + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()) + "\"}";
				return lJson;
			} else {
				lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.content.Invalid_username_password") + "\"}";
				return lJson;
			}
		} else if (AppSettings.applicationConfigBackup.getPasswordExpirationDelay() > 0) {
			String lPasswordLastChangeDate = ServiceLocator.getReader().getPasswordChangeDate(pUserId);
			// A missing change date is replaced by CCalendarUtils.UNKNOWN_START_DATE, so such an
			// account is aged from that date.
			if (lPasswordLastChangeDate == null || lPasswordLastChangeDate.trim().equals(""))
				lPasswordLastChangeDate = CCalendarUtils.calendarToSimpleString(CCalendarUtils.UNKNOWN_START_DATE);

			Calendar lPasswordExpirationCalendar = CCalendarUtils.stringToCalendar(lPasswordLastChangeDate);
			// Adding to DAY_OF_WEEK moves the date forward by whole days. For example, a delay of
			// 90 makes the password expire 90 days after the last change.
			lPasswordExpirationCalendar.add(Calendar.DAY_OF_WEEK, AppSettings.applicationConfigBackup.getPasswordExpirationDelay());
			// The comparison is strict, so a login at the exact expiry instant still succeeds.
			if (CCalendarUtils.getTimezonedInstance().after(lPasswordExpirationCalendar)) {

				// This answer carries the user id so the client can ask for a new password. The
				// counters are not reset and user_password is not stored.
				lJson = "{\"result\": \"change_password\", \"userId\": " + pUserId + ", \"message\": \"" + lLocalization.getTerm("error.content.Password_too_old") + "<br/>" + lLocalization.getTerm("error.resolution.Set_new_password") + "\"}";

				return lJson;

			}
		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Integrated Authentication successful");

		// This is the plain-password success path: it stores the password for the connectors and
		// resets both counters, like the directory success.
		synchronized (pSession) {
			pSession.setAttribute("user_password", pPassword);
			pSession.setAttribute("failed_login_attempts", 0);
		}
		failedLoginAttempts.remove(pUserId);
		return null;

	}

	/**
	 * A lighter check than verifyPasswordOrDigest: directory bind or stored-password comparison,
	 * with no counting, no disabling, no digest mode and no expiry test. It returns null when the
	 * credentials are accepted, or a localized failure JSON.
	 */
	private static String verifyCredentials(HttpSession pSession, String pUserId, String pUsername, String pPassword) {

		String lJson = null;
		CLocalization lLocalization = (CLocalization) pSession.getAttribute("localization");

		String lAuthType = ServiceLocator.getReader().getAuthType(pUserId);
		if (lAuthType.equals("1")) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Authenticating the LDAP user...");
			String lLDAPUserDN = ServiceLocator.getReader().getLdapDn(pUserId);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "LDAP user distinguished name: " + lLDAPUserDN);
			boolean lLDAPAuthOk = false;

			DirContext lDirContext = null;
			try {
				Hashtable ht = new Hashtable();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "LDAP context configuration:");

				ht.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				ht.put(Context.PROVIDER_URL, AppSettings.applicationConfigBackup.getLdapConnectionUrl());
				ht.put(Context.SECURITY_AUTHENTICATION, "simple");
				ht.put(Context.SECURITY_PRINCIPAL, lLDAPUserDN);
				ht.put(Context.SECURITY_CREDENTIALS, pPassword);

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- INITIAL_CONTEXT_FACTORY : [" + (String) ht.get(Context.INITIAL_CONTEXT_FACTORY) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- PROVIDER_URL            : [" + (String) ht.get(Context.PROVIDER_URL) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- SECURITY_AUTHENTICATION : [" + (String) ht.get(Context.SECURITY_AUTHENTICATION) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- SECURITY_PRINCIPAL      : [" + (String) ht.get(Context.SECURITY_PRINCIPAL) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "- SECURITY_CREDENTIALS    : [hidden]");

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "initializing LDAP context...");
				lDirContext = new InitialDirContext(ht);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "LDAP context: " + lDirContext);

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "initialization of the LDAP context ok");
				lLDAPAuthOk = true;

				// An empty password is refused even if the directory accepted the bind.
				if (pPassword.length() == 0) {

					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "For security reasons, XStudio does NOT allow \"unauthenticated bind\"!");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Null password are not accepted either");
					lLDAPAuthOk = false;
				}

			} catch (Throwable t) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "couldn't initialize the LDAP context: " + t);
			}

			// The context is closed whenever it was opened, before the result is reported.
			if (lDirContext != null) {
				try {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "closing context...");
					lDirContext.close();
				} catch (NamingException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "couldn't close the LDAP context!");
				}
			}

			if (!lLDAPAuthOk) {

				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "LDAP server rejected the authentication!");

				// A directory failure here gives only the generic invalid-credentials message and
				// no remaining-tries count.
				lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.content.Invalid_username_password") + " (LDAP)\"}";

				return lJson;

			}

			return null;
		}

		// retrieves password info
		PasswordEncoder lPasswordEncoder = new PasswordEncoder(ServiceLocator.getReader().getStoredPassword(pUsername));

		// The same stored-record checks as the login path are made, each returning the generic
		// "check account" message.
		if (lPasswordEncoder.getPassword() == null) {
			lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Password not parseable");
			return lJson;
		}
		if (!lPasswordEncoder.matchesUser(pUsername)) {
			lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Password does not match user");
			return lJson;
		}
		if (!lPasswordEncoder.verifyChecksum()) {
			lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Wrong digest");
			return lJson;
		}
		if (!lPasswordEncoder.isSupportedVersion()) {
			lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.resolution.Check_account") + "\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Wrong password version");
			return lJson;
		}

		// The plain-text comparison decides the result, and no password-age check follows.
		if (!pPassword.equals(lPasswordEncoder.getPassword())) {
			lJson = "{\"result\": \"failure\", \"message\": \"" + lLocalization.getTerm("error.content.Invalid_username_password") + "\"}";
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Wrong password");
			return lJson;
		}

		// A null result means success, as it does for verifyPasswordOrDigest.
		return null;
	}

	/**
	 * Returns null when the installation may serve logins, or a failure JSON listing the disabled
	 * and expiring licenses. The named, concurrent and total user counts either fit a fixed
	 * allowance, or a plugin license must make validateLicenses return true.
	 */
	public static String checkLicense() {

		// gets the user counts
		int lNe = (int) ServiceLocator.getReader().getNamedUserCount();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "ne: " + lNe);
		int lNu = (int) ServiceLocator.getReader().getConcurrentUserCount();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "nu: " + lNu);
		int lNt = (int) ServiceLocator.getReader().getTotalUserCount();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "nt: " + lNt);

		// retrieves licenses
		boolean lLicenseOK = false;
		// The fixed allowance needs all three counts within the limits. For example, ne 2, nu 10
		// and nt 100 passes, while ne 3 fails unless a plugin license validates.
		if (lNe <= 2 && lNu <= 10 && lNt <= 100)
			lLicenseOK = true;
		Vector lNewDisabledLicenses = new Vector();
		Vector lNewExpiringLicenses = new Vector();
		// checkLicenses runs even when the allowance already passed, because it rebuilds
		// AppSettings.pluginVersions and userSessions and fills the two vectors on every call.
		boolean lPluginLicenseOk = checkLicenses(lNe, lNewDisabledLicenses, lNewExpiringLicenses);
		if (lPluginLicenseOk)
			lLicenseOK = true;

		// if not legit license, returns an error to this user
		if (!lLicenseOK) {

			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Missing license or invalid license");

			StringBuffer lFreeUserMessage = new StringBuffer();
			// The vectors are appended through their toString form, for example "[x, y]", between
			// HTML line breaks.
			if (lNewDisabledLicenses.size() > 0) {
				lFreeUserMessage.append("<b>License DISABLED<b/>:<br/>" + lNewDisabledLicenses + "<br/>");
			}
			if (lNewExpiringLicenses.size() > 0) {
				lFreeUserMessage.append("<b>License about to be DISABLED<b/>:<br/>" + lNewExpiringLicenses + "<br/>");
			}

			return "{\"result\": \"failure\", \"message\": \"Your license is not valid or has expired<br/>Please contact your administrator<br/><br/>" + lFreeUserMessage + "\"}";
		}
		return null;
	}

	/**
	 * Checks one raw "key=value" license line for the named plugin and wraps any problem in a
	 * failure JSON. It returns null when checkPluginLicenseLine finds the line valid and
	 * unexpired.
	 */
	public static String checkLicenseEntry(String pPluginName, String pRawLicenseLine) {
		String lMessage = checkPluginLicenseLine(pPluginName, pRawLicenseLine);
		if (lMessage != null) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "Missing license or invalid license");
			return "{\"result\": \"failure\", \"message\": \"" + lMessage + "<br/>Please contact your administrator\"}";
		}
		return null;
	}

	/**
	 * The non-quiet form of validateLicenses, so every license decision is traced.
	 */
	public static boolean checkLicenses(int pNe, Vector pNewDisabledLicenses, Vector pNewExpiringLicenses) {
		return validateLicenses(pNe, pNewDisabledLicenses, pNewExpiringLicenses, false);
	}

	/**
	 * Rebuilds the enabled-plugin map from the plugin configuration and reports problems. Each
	 * "license.plugin.<TYPE>" entry is decoded and checked for a known type, validity, matching
	 * plugin name, and then either trial expiry, or server, database, version, user count and
	 * expiry. Valid entries go to AppSettings.pluginVersions. Problems go to
	 * AppSettings.userSessions and pNewDisabledLicenses, and near expiries go to
	 * pNewExpiringLicenses. Bundle entries then enable the plugins they include. It returns true
	 * only when ZENRANO_ALM ends up enabled.
	 */
	public static boolean validateLicenses(int pNe, Vector pNewDisabledLicenses, Vector pNewExpiringLicenses, boolean p_quiet) {

		boolean lReturnCode = false;

		// gets system time
		long lCt = CCalendarUtils.getCurrentTimeMillis();
		if (p_quiet == false)
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "ct: " + CCalendarUtils.millisTimeToDateString(lCt));

		// gets database time
		long lDt = ServiceLocator.getReader().getDatabaseTime();
		if (p_quiet == false)
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "dt: " + CCalendarUtils.millisTimeToDateString(lDt));

		// Expiry is judged at the later of the system and database clocks, so setting either clock
		// back cannot extend a license. For example, system time T with database time T+2 days
		// gives mt = T+2 days.
		long lMt = Math.max(lCt, lDt);
		if (p_quiet == false)
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "mt: " + CCalendarUtils.millisTimeToDateString(lMt));

		// Both maps are replaced by new Hashtables on every call, so entries from a previous
		// validation never survive.
		AppSettings.pluginVersions = new Hashtable();
		AppSettings.userSessions = new Hashtable();
		if (AppSettings.pluginConfig != null && AppSettings.pluginConfig.getProperties() != null) {
			if (p_quiet == false)
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "XStudio plugin file found");

			// gets all available plugin related license entries
			Enumeration enumKeys = CUtils.sortEnumeration(AppSettings.pluginConfig.getProperties().keys());
			// The keys are sorted, so the traces and the order of the two message vectors do not
			// depend on hashing order.
			while (enumKeys.hasMoreElements()) {
				String lKey = ((String) enumKeys.nextElement()).trim();

				// Only keys starting with "license.plugin." are license entries. Other keys are
				// just traced at the end of the loop.
				if (lKey.indexOf("license.plugin.") == 0) {

					String lLicense = AppSettings.pluginConfig.getProperties().getProperty(lKey).trim();
					if (p_quiet == false)
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-> license key        : " + lLicense + ".");
					// "license.plugin." is 15 characters long, so "license.plugin.FOO" gives the
					// plugin type "FOO".
					String lPluginType = lKey.substring(15, lKey.length());
					if (p_quiet == false)
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-> type               : " + lPluginType + ".");

					// Types not listed in CGlobals.pluginNameVector are refused with code 1102.
					if (CGlobals.pluginNameVector.contains(lPluginType)) {

						// A license that does not decode as valid is refused with code 1103.
						License lLiceseObject = new License(lLicense);
						if (lLiceseObject.isValid()) {

							LicenseInfo linfo = lLiceseObject.getProperties();
							// The plugin name inside the license must equal the key's type, so a
							// license issued for one plugin cannot be reused under another key. A
							// mismatch gives code 1104.
							if (linfo.getPluginName().equals(lPluginType)) {

								// A trial license is checked only for expiry. On success the
								// continue below skips the server, database, version and
								// user-count checks.
								if (linfo.getLicenseType().equals("TRIAL")) {
									if (p_quiet == false)
										CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "TRIAL LICENSE");
									// The license has expired once its stop date falls before mt.
									if (CCalendarUtils.stringToCalendar(linfo.getLicenseStop()).getTimeInMillis() < lMt) {
										if (p_quiet == false)
											CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
										if (p_quiet == false)
											CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: Trial license EXPIRED!!!");
										if (p_quiet == false)
											CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
										AppSettings.userSessions.put(lPluginType, "Trial license EXPIRED!!!");
										pNewDisabledLicenses.add("[" + lPluginType + "]: Trial license EXPIRED!!! please contact <code>support@vendor.example</code>");
									} else {
										if (p_quiet == false)
											CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
										if (p_quiet == false)
											CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: Trial license - remaining time: " + linfo.getRemainingDurationText(lMt));
										if (p_quiet == false)
											CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
										AppSettings.pluginVersions.put(lPluginType, "Trial license - remaining time: " + linfo.getRemainingDurationText(lMt));
										// A trial with fewer than 20 remaining days is also listed
										// as expiring, while staying enabled.
										if (linfo.getRemainingDays(lMt) < 20) {
											pNewExpiringLicenses.add("[" + lPluginType + "]: Trial license will EXPIRE in " + linfo.getRemainingDurationText(lMt));
										}
									}
									continue;
								}

								// extracts server and database names
								List lServers = Arrays.asList(linfo.getDatabaseServer().toLowerCase().split(";"));
								// The license's server and database lists are semicolon-separated
								// and lower-cased. The configured server (the tunnel server when
								// tunneling is on) and database name must each appear in them. For
								// example, "DB1;db2" matches a configured server "Db2".
								if (p_quiet == false)
									CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-> servers supported  : " + lServers);
								List lDatabases = Arrays.asList(linfo.getDatabaseName().toLowerCase().split(";"));
								if (p_quiet == false)
									CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-> databases supported: " + lDatabases);

								// checks server name
								if ((!AppSettings.applicationConfigBackup.isSshTunnelingEnabled() && lServers.contains(AppSettings.applicationConfigBackup.server.toLowerCase())) || (AppSettings.applicationConfigBackup.isSshTunnelingEnabled() && lServers.contains(AppSettings.applicationConfigBackup.sshTunnelingServer.toLowerCase()))) {

									// checks database name
									if (lDatabases.contains(AppSettings.applicationConfigBackup.name.toLowerCase())) {

										// checks XStudio version
										if ("12".startsWith(linfo.getVersion()) || linfo.getVersion().length() == 0) {

											// Reaching this point needs server, database and
											// version to pass. The version passes when empty or a
											// prefix of "12": "1" and "12" pass, "11" and "13"
											// fail. An unreadable or missing user maximum becomes
											// 0, which means no user limit.
											int lMaxNumberOfUsers = 0;
											try {
												lMaxNumberOfUsers = Integer.parseInt(linfo.getMaxUsers());
											} catch (NumberFormatException e) {
												lMaxNumberOfUsers = 0;
											} catch (NullPointerException e) {
												lMaxNumberOfUsers = 0;
											}

											// checks if we have a limit of
											// users
											if (lMaxNumberOfUsers > 0) {

												// The named-user count must not exceed the maximum.
												// For example, a maximum of 25 allows ne 25 but
												// refuses 26.
												if (pNe <= lMaxNumberOfUsers) {

													// checks license duration
													if (CCalendarUtils.stringToCalendar(linfo.getLicenseStop()).getTimeInMillis() < lMt) {
														if (p_quiet == false)
															CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
														if (p_quiet == false)
															CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: " + "INVALID license - registered for " + linfo.getCompanyName() + " (" + linfo.getContactName() + ") " + pNe + "/" + lMaxNumberOfUsers + " users " + "EXPIRED!!!!!! (please, renew your license by contacting us at <code>sales@vendor.example<code>)");
														if (p_quiet == false)
															CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
														AppSettings.userSessions.put(lPluginType, "INVALID license - registered for " + linfo.getCompanyName() + " (" + linfo.getContactName() + ") " + pNe + "/" + lMaxNumberOfUsers + " users EXPIRED!!!!!! (please, renew your license by contacting us at <code>sales@vendor.example</code>)");
														// 604800000 ms is 7 days. When the database clock is
														// more than a week ahead of the system clock, this
														// warning replaces the expiry message in
														// userSessions.
														if (lMt - lCt > 604800000L)
															AppSettings.userSessions.put(lPluginType, "WARNING: you have events recorded in the future in your database. You may have some users who voluntarily changed their computer's date in the future at one point or your computer has an incorrect date in the past. Please, check the audit log to track incorrect records in the future and ensure your computer is on time!");

														// Expired registered licenses go to the disabled
														// list and never reach pluginVersions, so they
														// cannot enable bundles below.
														pNewDisabledLicenses.add("[" + lPluginType + "]: Registered license EXPIRED!!!");
													} else {
														if (p_quiet == false)
															CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
														if (p_quiet == false)
															CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: Registered license - registered for " + linfo.getCompanyName() + " (" + linfo.getContactName() + ") " + pNe + "/" + lMaxNumberOfUsers + " users - remaining time: " + linfo.getRemainingDurationText(lMt));
														if (p_quiet == false)
															CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
														AppSettings.pluginVersions.put(lPluginType, "Registered license - registered for " + linfo.getCompanyName() + " (" + linfo.getContactName() + ") " + pNe + "/" + lMaxNumberOfUsers + " users - remaining time: " + linfo.getRemainingDurationText(lMt));
														// warns user if plugin is close to expiration date
														if (linfo.getRemainingDays(lMt) < 40) {
															// A limited registered license warns from 40
															// remaining days.
															pNewExpiringLicenses.add("[" + lPluginType + "]: Registered license - will expire in " + linfo.getRemainingDurationText(lMt));
														}
													}
												} else {
													// max number of users exceeded
													if (p_quiet == false)
														CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
													if (p_quiet == false)
														CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: INVALID license - max number of users reached: " + lMaxNumberOfUsers + "!!!" + " (please, disable a few users or upgrade your license by contacting us at <code>sales@vendor.example</code>)");
													if (p_quiet == false)
														CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
													// Too many named users disables the plugin even if
													// the license has not expired.
													AppSettings.userSessions.put(lPluginType, "INVALID license - max number of users reached: " + lMaxNumberOfUsers + "!!!" + " (please, disable a few users or upgrade your license by contacting us at <code>sales@vendor.example</code>)");
													pNewDisabledLicenses.add("[" + lPluginType + "]: Registered license - max number of users reached: " + lMaxNumberOfUsers);
												}
											} else {

												// no limit of users
												if (CCalendarUtils.stringToCalendar(linfo.getLicenseStop()).getTimeInMillis() < lMt) {
													if (p_quiet == false)
														CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
													if (p_quiet == false)
														CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: " + "INVALID license - registered for " + linfo.getCompanyName() + " (" + linfo.getContactName() + ") " + "- no limit of users - " + "EXPIRED!!!!!! (please, renew your license by contacting us at <code>sales@vendor.example<code>)");
													if (p_quiet == false)
														CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
													// This expired, unlimited case reports
													// AppSettings.enabledUserCount in the message text
													// instead of pNe.
													AppSettings.userSessions.put(lPluginType, "INVALID license - registered for " + linfo.getCompanyName() + " (" + linfo.getContactName() + ") " + AppSettings.enabledUserCount + "/" + lMaxNumberOfUsers + " users - " + "EXPIRED!!!!!! (please, renew your license by contacting us at <code>sales@vendor.example</code>)");

													if (lMt - lCt > 604800000L)
														AppSettings.userSessions.put(lPluginType, "WARNING: you have events recorded in the future in your database. You may have some users who voluntarily changed their computer's date in the future at one point or your computer has an incorrect date in the past. Please, check the audit log to track incorrect records in the future and ensure your computer is on time!");
													pNewDisabledLicenses.add("[" + lPluginType + "]: Registered license EXPIRED!!!");
												} else {
													if (p_quiet == false)
														CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
													if (p_quiet == false)
														CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: " + "Registered license - registered for " + linfo.getCompanyName() + " (" + linfo.getContactName() + ") " + "- no limit of users users - remaining time: " + linfo.getRemainingDurationText(lMt));
													if (p_quiet == false)
														CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
													AppSettings.pluginVersions.put(lPluginType, "Registered license - registered for " + linfo.getCompanyName() + " (" + linfo.getContactName() + ") " + "- no limit of users" + " - remaining time: " + linfo.getRemainingDurationText(lMt));

													// warns user if plugin is close to expiration date
													if (linfo.getRemainingDays(lMt) < 30) {
														// An unlimited registered license warns from 30
														// remaining days.
														pNewExpiringLicenses.add("[" + lPluginType + "]: Registered license - will expire in " + linfo.getRemainingDurationText(lMt));
													}
												}
											}
										} else {
											if (p_quiet == false)
												CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
											if (p_quiet == false)
												CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: INVALID license - only valid for XStudio " + linfo.getVersion() + "!!!" + " (please, restore an older version of XStudio or renew your license by contacting us at <code>sales@vendor.example</code>)");
											if (p_quiet == false)
												CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
											// A version mismatch is listed as disabled with the
											// version the license names.
											AppSettings.userSessions.put(lPluginType, "INVALID license - only valid for XStudio " + linfo.getVersion() + "!!!" + " (please, restore an older version of XStudio or renew your license by contacting us at <code>sales@vendor.example</code>)");
											pNewDisabledLicenses.add("[" + lPluginType + "]: Registered license - only valid for XStudio " + linfo.getVersion());
										}
									} else {

										if (p_quiet == false)
											CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: " + "INVALID license - error code 1106 DN (please contact <code>support@vendor.example</code>)");
										// The database name was not in the license's list, code
										// 1106.
										pNewDisabledLicenses.add("[" + lPluginType + "]: INVALID license - error code 1106 DN");
									}
								} else {

									if (p_quiet == false)
										CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: INVALID license - error code 1105 SN (please contact <code>support@vendor.example</code>)");
									// The server name was not in the license's list, code 1105.
									pNewDisabledLicenses.add("[" + lPluginType + "]: INVALID license - error code 1105 SN");
								}
							} else {

								if (p_quiet == false)
									CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: INVALID license - error code 1104");
								pNewDisabledLicenses.add("[" + lPluginType + "]: INVALID license - error code 1104");
							}
						} else {

							if (p_quiet == false)
								CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: INVALID license - error code 1103");
							pNewDisabledLicenses.add("[" + lPluginType + "]: INVALID license - error code 1103");
						}
					} else {

						if (p_quiet == false)
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lPluginType + "]: INVALID license - error code 1102");
						pNewDisabledLicenses.add("[" + lPluginType + "]: INVALID license - error code 1102");
					}
				} else {

					// Non-license keys are only traced and are not counted as disabled licenses.
					if (p_quiet == false)
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lKey + "]: INVALID entry in plugin.conf");
				}
			}

			// The summaries go to standard error unless quiet.
			if (pNewDisabledLicenses.size() > 0) {
				if (p_quiet == false)
					System.err.println("-------------------------------------------------------");
				if (p_quiet == false)
					System.err.println("License DISABLED: " + pNewDisabledLicenses);
				if (p_quiet == false)
					System.err.println("-------------------------------------------------------");
			}

			if (pNewExpiringLicenses.size() > 0) {
				if (p_quiet == false)
					System.err.println("-------------------------------------------------------");
				if (p_quiet == false)
					System.err.println("License about to be DISABLED: " + pNewExpiringLicenses);
				if (p_quiet == false)
					System.err.println("-------------------------------------------------------");
			}
		}

		// bundled licenses enable the plugins they include
		if (AppSettings.pluginVersions.get("SUPPORT_SILVER") != null) {
			// Each bundle key, present only for a valid, unexpired license, enables the plugins it
			// includes. When several bundles are present, the later ones overwrite the text
			// written by earlier ones. For example, having both SUPPORT_SILVER and SUPPORT_GOLD
			// leaves the ALM and DOC entries carrying the gold text.
			AppSettings.isDirty = true;
			AppSettings.pluginVersions.put("ZENRANO_ALM", "Included within the XStudio Professional License / " + (String) AppSettings.pluginVersions.get("SUPPORT_SILVER"));
			AppSettings.pluginVersions.put("ZENRANO_DOC", "Included within the XStudio Professional License / " + (String) AppSettings.pluginVersions.get("SUPPORT_SILVER"));
		}
		// This bundle adds REG to the ALM and DOC entries the previous one sets.
		if (AppSettings.pluginVersions.get("SUPPORT_GOLD") != null) {
			AppSettings.isDirty = true;
			AppSettings.pluginVersions.put("ZENRANO_ALM", "Included within the XStudio Business License / " + (String) AppSettings.pluginVersions.get("SUPPORT_GOLD"));
			AppSettings.pluginVersions.put("ZENRANO_REG", "Included within the XStudio Business License / " + (String) AppSettings.pluginVersions.get("SUPPORT_GOLD"));
			AppSettings.pluginVersions.put("ZENRANO_DOC", "Included within the XStudio Business License / " + (String) AppSettings.pluginVersions.get("SUPPORT_GOLD"));
		}
		// This bundle also enables SSO on top of ALM, REG and DOC.
		if (AppSettings.pluginVersions.get("SUPPORT_PLATINUM") != null) {
			AppSettings.isDirty = true;
			AppSettings.pluginVersions.put("ZENRANO_ALM", "Included within the XStudio Enterprise License / " + (String) AppSettings.pluginVersions.get("SUPPORT_PLATINUM"));
			AppSettings.pluginVersions.put("ZENRANO_REG", "Included within the XStudio Enterprise License / " + (String) AppSettings.pluginVersions.get("SUPPORT_PLATINUM"));
			AppSettings.pluginVersions.put("ZENRANO_DOC", "Included within the XStudio Enterprise License / " + (String) AppSettings.pluginVersions.get("SUPPORT_PLATINUM"));
			AppSettings.pluginVersions.put("ZENRANO_SSO", "Included within the XStudio Enterprise License / " + (String) AppSettings.pluginVersions.get("SUPPORT_PLATINUM"));
		}
		// This bundle enables the same four plugins as the previous one.
		if (AppSettings.pluginVersions.get("QALMED_LICENSE") != null) {
			AppSettings.isDirty = true;
			AppSettings.pluginVersions.put("ZENRANO_ALM", "Included within the QALMED License / " + (String) AppSettings.pluginVersions.get("QALMED_LICENSE"));
			AppSettings.pluginVersions.put("ZENRANO_REG", "Included within the QALMED License / " + (String) AppSettings.pluginVersions.get("QALMED_LICENSE"));
			AppSettings.pluginVersions.put("ZENRANO_DOC", "Included within the QALMED License / " + (String) AppSettings.pluginVersions.get("QALMED_LICENSE"));
			AppSettings.pluginVersions.put("ZENRANO_SSO", "Included within the QALMED License / " + (String) AppSettings.pluginVersions.get("QALMED_LICENSE"));
		}

		// isDirty is set whenever ALM is enabled, whether it came directly or through a bundle.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			AppSettings.isDirty = true;
		}

		// The result depends only on ZENRANO_ALM. Other valid plugins alone return false, which
		// makes checkLicense fall back to its fixed user allowance.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			lReturnCode = true;
		}

		// debug trace
		try {
			// The try swallows the NullPointerException when pluginConfig or its properties are
			// null, so the trace step cannot fail the validation.
			if (p_quiet == false)
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Entries in plugin.conf: " + AppSettings.pluginConfig.getProperties().keySet());
			if (p_quiet == false)
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Enabled plugins: " + AppSettings.pluginVersions.keySet());
		} catch (Exception e) {
		}

		return (lReturnCode);
	}

	/**
	 * Checks a single raw license line for one plugin and returns a short problem message, or null
	 * when the line is valid and unexpired. Unlike validateLicenses, it ignores trial status,
	 * version and user limits, and it does not change pluginVersions or userSessions.
	 */
	public static String checkPluginLicenseLine(String pPluginName, String pRawLicenseLine) {

		String lRawLicenseLine = pRawLicenseLine.trim();
		String lReturnCode = null;
		String lKey;
		String lLicense;

		// gets system time
		long lCt = CCalendarUtils.getCurrentTimeMillis();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "ct: " + CCalendarUtils.millisTimeToDateString(lCt));

		// gets database time
		long lDt = ServiceLocator.getReader().getDatabaseTime();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "dt: " + CCalendarUtils.millisTimeToDateString(lDt));

		long lMt = Math.max(lCt, lDt);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "mt: " + CCalendarUtils.millisTimeToDateString(lMt));

		// The line is split at '='. A line with no '=' makes index 1 throw, and that exception
		// reaches the caller. The value is the text between the first and any second '='; for
		// example, "license.plugin.X=abc==" gives "abc".
		lKey = lRawLicenseLine.split("=")[0];
		lLicense = lRawLicenseLine.split("=")[1];

		// checks that the line is a license entry of the plugin
		if (lRawLicenseLine.indexOf("license.plugin." + pPluginName) == 0) {

			// This point is reached only when the whole trimmed line starts with "license.plugin."
			// followed by the plugin name.
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-> license key        : " + lRawLicenseLine + ".");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-> value              : " + lLicense + ".");

			// The same validity, plugin name, server and database checks as validateLicenses
			// follow, with the same error codes.
			License lLiceseObject = new License(lLicense);
			if (lLiceseObject.isValid()) {

				LicenseInfo linfo = lLiceseObject.getProperties();
				if (linfo.getPluginName().equals(pPluginName)) {

					// extracts server and database names
					List lServers = Arrays.asList(linfo.getDatabaseServer().toLowerCase().split(";"));
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-> servers supported  : " + lServers);
					List lDatabases = Arrays.asList(linfo.getDatabaseName().toLowerCase().split(";"));
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-> databases supported: " + lDatabases);

					// checks server name
					if ((!AppSettings.applicationConfigBackup.isSshTunnelingEnabled() && lServers.contains(AppSettings.applicationConfigBackup.server.toLowerCase())) || (AppSettings.applicationConfigBackup.isSshTunnelingEnabled() && lServers.contains(AppSettings.applicationConfigBackup.sshTunnelingServer.toLowerCase()))) {

						// checks database name
						if (lDatabases.contains(AppSettings.applicationConfigBackup.name.toLowerCase())) {

							// checks license duration
							if (CCalendarUtils.stringToCalendar(linfo.getLicenseStop()).getTimeInMillis() < lMt) {
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lKey + "]: " + "INVALID license - registered for " + linfo.getCompanyName() + " (" + linfo.getContactName() + ") " + "EXPIRED!!!!!! (please, renew your license by contacting us at <code>sales@vendor.example<code>)");
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "----------------------------------------------------------------------------");
								// Only an expired license sets a message on this branch. Otherwise
								// lReturnCode stays null, which callers read as valid.
								lReturnCode = "Expired license (end of validity: " + linfo.getLicenseStop() + ")";
							}

						} else {

							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lKey + "]: " + "INVALID license - error code 1106 DN (please contact <code>support@vendor.example</code>)");
							lReturnCode = "INVALID license - error code 1106 DN";
						}
					} else {

						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lKey + "]: INVALID license - error code 1105 SN (please contact <code>support@vendor.example</code>)");
						lReturnCode = "INVALID license - error code 1105 SN";
					}
				} else {

					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lKey + "]: INVALID license - error code 1104");
					lReturnCode = "INVALID license - error code 1104";
				}
			} else {

				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lKey + "]: INVALID license - error code 1103");
				lReturnCode = "INVALID license - error code 1103";
			}
		} else {

			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "[" + lKey + "]: INVALID entry in plugin.conf");
			// A line that does not start with this plugin's key prefix is refused before any
			// decoding.
			lReturnCode = "INVALID entry in license key";
		}

		// debug trace
		try {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Entries in plugin.conf: " + AppSettings.pluginConfig.getProperties().keySet());
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Enabled plugins: " + AppSettings.pluginVersions.keySet());
		} catch (Exception e) {
		}

		return (lReturnCode);
	}

	/**
	 * Returns null when pToken may log pUsername in, or an error JSON. The token must have been
	 * issued by the server and not be in ApiServlet.activeListeners. The username in its first
	 * field must match exactly, and it must be less than one hour old. A token with fewer than
	 * three '_' fields, or a non-numeric time field, throws instead.
	 */
	public static String checkToken(String pToken, String pUsername) {

		// Membership in issuedTokens is checked before decoding, so an unknown token never reaches
		// the Base64 decoder.
		if (!ApiServlet.issuedTokens.contains(pToken)) {
			return JsonApiHelper.errorResponse("Invalid token: this token was not issued by the server!");
		}
		byte[] lDecodedToken = Base64Codec.decode(pToken);
		String lDecodedStringToken = CConversionUtils.byteArrayToString(lDecodedToken);
		// token format: <username>_<...>_<creation time in UTC millis>
		String[] lTokenParts = lDecodedStringToken.split("_");
		String lTokenUsername = lTokenParts[0];
		String lUTCTokenCreationTimeInMillis = lTokenParts[2];
		// A token already present in activeListeners is refused as used.
		if (!ApiServlet.activeListeners.contains(pToken)) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "This token is not blacklisted");
			// The username comparison is exact and case-sensitive.
			if (pUsername.equals(lTokenUsername)) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "username match");
				long lCurrentTime = CCalendarUtils.getCurrentTimeMillisUTC();
				long lTokenCreationTime = Long.parseLong(lUTCTokenCreationTimeInMillis);
				// The age is now minus creation in UTC milliseconds, and it must stay below
				// 3600000 ms, one hour. For example, a token checked 59 minutes after creation
				// (3,540,000 ms) passes, while one checked 60 minutes after fails.
				long lTokenTime = lCurrentTime - lTokenCreationTime;
				if (lTokenTime < 3600000) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "token is still valid: remaining time=" + lTokenTime);
				} else {
					return JsonApiHelper.errorResponse("Invalid token: token expired!");
				}
			} else {
				return JsonApiHelper.errorResponse("Invalid token: username does not match!");
			}
		} else {

			return JsonApiHelper.errorResponse("This token has already been used!");
		}
		return null;
	}

	/**
	 * Decodes the value of a "key=value" license line and returns the license's contact name. It
	 * returns null for an invalid license or on any exception, such as a line without '='.
	 */
	public static String getLicenseId(String pRawLicenseLine) {

		String lRawLicenseLine = pRawLicenseLine.trim();
		String lKey;
		String lLicense;

		try {

			lKey = lRawLicenseLine.split("=")[0];
			lLicense = lRawLicenseLine.split("=")[1];
			License lLiceseObject = new License(lLicense);
			if (lLiceseObject.isValid()) {

				LicenseInfo linfo = lLiceseObject.getProperties();
				return linfo.getContactName();
			}

		} catch (Exception e) {
		}

		return (null);
	}

	/**
	 * Decodes a license line like getLicenseId but returns the contact email. It also returns null
	 * on an invalid license or any exception.
	 */
	public static String getLicenseHolder(String pRawLicenseLine) {

		String lRawLicenseLine = pRawLicenseLine.trim();
		String lKey;
		String lLicense;

		try {

			lKey = lRawLicenseLine.split("=")[0];
			lLicense = lRawLicenseLine.split("=")[1];
			License lLiceseObject = new License(lLicense);
			if (lLiceseObject.isValid()) {

				LicenseInfo linfo = lLiceseObject.getProperties();
				return linfo.getContactEmail();
			}

		} catch (Exception e) {
		}

		return (null);
	}

	/**
	 * Reloads the logged-in user's rights for the first filtered team and stores them in the
	 * session again. It returns an error JSON when no user is set or no team filter exists.
	 */
	@SuppressWarnings("unchecked")
	public static String getCurrentUserRights(HttpSession pSession) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Getting user action rights for currently logged user...");
		String lUserId = "" + pSession.getAttribute("user_id");
		// The null test uses the attribute itself, because the string built above would read
		// "null" and never be empty.
		if (pSession.getAttribute("user_id") == null) {
			return JsonApiHelper.errorResponse("no user logged in!");
		}
		Vector lTeamIds = (Vector) pSession.getAttribute("filtered_team_ids");
		if (lTeamIds == null) {
			return JsonApiHelper.errorResponse("no team filter in!");
		}
		// Only the first filtered team is used, matching the single team storeTeamIds selects at
		// login.
		return getUserRights(pSession, lUserId, "" + lTeamIds.get(0), true);
	}

	/**
	 * Builds the rights JSON for a user on a team. The profile must exist. When it has a name, its
	 * raw rights are decoded and checked against that name, their digest and their version. The
	 * decoded rights text is split at ':' into module and action lists, which are written into the
	 * JSON and, when asked, into the session as Integer vectors. Each check failure returns a
	 * fixed error code.
	 */
	public static String getUserRights(HttpSession pSession, String pUserId, String pTeamId, boolean pStoreRightsInSession) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Getting user action rights for user " + pUserId + " and team " + pTeamId + "...");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "saveSessionAttribute=" + pStoreRightsInSession);

		String lJson = null;

		// An empty or missing profile id means the user has no role on this team, and the method
		// stops before reading any rights.
		String lCurrentUserProfileId = ServiceLocator.getReader().getUserProfileId(pUserId, pTeamId);
		String lCurrentUserProfileName = ServiceLocator.getReader().getUserProfileName(pUserId, pTeamId);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "currentUserProfileId=" + lCurrentUserProfileId);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "currentUserProfileName=" + lCurrentUserProfileName);

		// checks if the user has a profile on this team
		if (lCurrentUserProfileId == null || lCurrentUserProfileId.trim().length() == 0) {

			lJson = "{\"result\": \"failure\", \"message\": \"The user has no role on this team!\"}";
			return lJson;
		}

		// define profile rights (depending on user role and team)
		AccessRightsEncoder lAccessRightsEncoder = null;
		// A named profile must carry rights whose embedded name matches, whose digest verifies and
		// whose version is supported, giving codes 104, 101 and 103. Empty rights give code 111.
		if (lCurrentUserProfileName.length() > 0) {

			String lCurrentUserRightsRaw = ServiceLocator.getReader().getUserProfileRights(pUserId, pTeamId);
			lAccessRightsEncoder = new AccessRightsEncoder(lCurrentUserRightsRaw);
			if (!lAccessRightsEncoder.matchesProfileName(lCurrentUserProfileName)) {
				return "{\"result\": \"failure\", \"message\": \"ERROR: Invalid_rights 104\"}";
			}
			if (!lAccessRightsEncoder.verifyDigest()) {
				return "{\"result\": \"failure\", \"message\": \"ERROR: Invalid_rights 101\"}";
			}
			if (!lAccessRightsEncoder.isVersionSupported()) {
				return "{\"result\": \"failure\", \"message\": \"ERROR: Invalid_rights 103\"}";
			}
			if (lAccessRightsEncoder.getRights() == "") {
				return "{\"result\": \"failure\", \"message\": \"ERROR: Invalid_rights 111\"}";
			}
		} else {

			// A profile with an empty name is shown as "-" and gets a fixed encoded rights value
			// built into the code.
			lCurrentUserProfileName = "-";
			lAccessRightsEncoder = new AccessRightsEncoder("EAAC783DBFA1C1112AE4D43EE14F064EE5C32026AC3F842D95EC756A01");
		}

		String lCurrentUserActionRights = lAccessRightsEncoder.getRights();

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "action rights = " + lCurrentUserActionRights);

		// splits module IDs from function IDs
		String[] moduleSplit = lCurrentUserActionRights.split(":");
		// The text before the first ':' lists modules and the text after it lists actions. For
		// example, "m:a" gives "m" and "a", and text without ':' leaves the actions empty.
		String lCurrentUserModuleRights = "";

		try {
			// A missing part leaves the empty default, so the JSON gets an empty array instead of
			// failing.
			lCurrentUserModuleRights = moduleSplit[0];
		} catch (Exception e) {
			// nothing to do
		}

		String lCurrentUserFunctionRights = "";
		try {
			lCurrentUserFunctionRights = moduleSplit[1];
		} catch (Exception e) {
			// nothing to do
		}

		StringBuffer lJsonBuffer = new StringBuffer();
		lJsonBuffer.append("{");
		lJsonBuffer.append("\"result\":\"success\",");
		// profileId is written as a bare JSON number, and the module and action lists are inserted
		// between brackets as they are.
		lJsonBuffer.append("\"profileId\":" + lCurrentUserProfileId + ",");
		lJsonBuffer.append("\"profileName\":\"" + CTextUtils.escapeJsonValue(lCurrentUserProfileName) + "\",");
		lJsonBuffer.append("\"modules\":[" + lCurrentUserModuleRights + "],");
		lJsonBuffer.append("\"actions\":[" + lCurrentUserFunctionRights + "]");
		lJsonBuffer.append("}");

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "saving Session Attribute : modules=" + lCurrentUserModuleRights);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "saving Session Attribute : actions=" + lCurrentUserFunctionRights);
		// When pStoreRightsInSession is true, the profile name and both lists are stored while
		// holding the session's lock. The lists are converted to Integer vectors for later
		// permission checks.
		if (pStoreRightsInSession) {
			synchronized (pSession) {
				pSession.setAttribute("user_profile", lCurrentUserProfileName);
				pSession.setAttribute("user_rights_modules", CConversionUtils.delimitedStringToIntegerVector(lCurrentUserModuleRights));
				pSession.setAttribute("user_rights_actions", CConversionUtils.delimitedStringToIntegerVector(lCurrentUserFunctionRights));
			}
		}

		return lJsonBuffer.toString();
	}

	/**
	 * Stores the user's full team list and a one-team filter in the session. The filter holds only
	 * the first team, so later team lookups and rights use that team. It returns an error JSON
	 * when the list is empty, and null otherwise.
	 */
	public static String storeTeamIds(HttpSession pSession, String pUserId, Vector pTeamIds) {

		Vector lUserTeamIds = pTeamIds;
		Vector lUserTeamIdsFiltered = new Vector();
		if (lUserTeamIds.size() > 0) {
			// only the first team is selected
			lUserTeamIdsFiltered.add(lUserTeamIds.get(0));
			synchronized (pSession) {
				pSession.setAttribute("team_ids", lUserTeamIds);
				pSession.setAttribute("filtered_team_ids", lUserTeamIdsFiltered);
				// timetag_id is always set to the fixed value 10 at this point.
				pSession.setAttribute("timetag_id", 10);
			}
		} else {
			// An empty team list leaves the session untouched.
			return JsonApiHelper.errorResponse("You're apparently not member of any team.<br/>Please ask your admin to assign you a role (which is a combination of a profile on a specific team).");
		}
		return null;
	}

	/**
	 * Builds per-user requirement engines for connectors that need the user's own credentials or
	 * preferences, and stores each under "thirdparty.requirement.engine.<index>" in the session.
	 * Connectors of type 1 or 2, and connectors with no user-specific setting, get no session
	 * engine.
	 */
	public static void setupRequirementEngines(HttpSession pSession, CUserPreferencesConfProperties pUserPreferences) {
		for (int i = 0; i < AppSettings.requirementConfigBackup.nbConnectors; i++) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "requirement connector " + (i + 1) + "/" + AppSettings.requirementConfigBackup.nbConnectors);

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "requirement type: " + AppSettings.requirementDatabaseTypes[i]);

			String urlXmlRpcServer = AppSettings.requirementConfigBackup.urlXmlRpcServer[i];
			String urlXmlRpcServerPostfixIssues = AppSettings.requirementConfigBackup.urlXmlRpcServerPostfixIssues[i];
			String urlXmlRpcServerPostfixProjects = AppSettings.requirementConfigBackup.urlXmlRpcServerPostfixProjects[i];

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "requirement url: " + urlXmlRpcServer);

			// if not an integrated or generic requirement, enter these data in
			// the session
			if (AppSettings.requirementDatabaseTypes[i] == 1 || AppSettings.requirementDatabaseTypes[i] == 2) {

				// For types 1 and 2 nothing is stored in the session for this connector index.
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Integrated or generic requirement => not storing any data in session");

			} else {

				String lXmlRpcUrl = null;
				String lUsername = null;
				String lPassword = null;
				String lXmlRpcUrlPostfixIssues = null;
				String lXmlRpcUrlPostfixProjects = null;
				String lFilterProjects = null;
				String lFilterStatus = null;
				String lFilterIssueTypes = null;
				String lFilterCustomArgument = null;
				String lCustomFields = null;

				// The configured values are the defaults, and the steps below may replace them for
				// this user.
				lXmlRpcUrl = AppSettings.requirementConfigBackup.urlXmlRpcServer[i];
				lUsername = AppSettings.requirementConfigBackup.username[i];
				lPassword = AppSettings.requirementConfigBackup.getPassword(i);
				lXmlRpcUrlPostfixIssues = AppSettings.requirementConfigBackup.urlXmlRpcServerPostfixIssues[i];
				lXmlRpcUrlPostfixProjects = AppSettings.requirementConfigBackup.urlXmlRpcServerPostfixProjects[i];

				lFilterProjects = AppSettings.requirementConfigBackup.filterProjects[i];
				lFilterIssueTypes = AppSettings.requirementConfigBackup.filterIssueTypes[i];
				lFilterStatus = AppSettings.requirementConfigBackup.filterStatus[i];
				lFilterCustomArgument = AppSettings.requirementConfigBackup.filterCustomArgument[i];
				lCustomFields = AppSettings.requirementConfigBackup.customFields[i];

				// let's check if we using user's credentials
				boolean lUserRequirementConnectorNeeded = false;
				// When the connector's authentication label equals this exact string, the login
				// name and the password stored in the session by verifyPasswordOrDigest are used.
				if (AppSettings.requirementConfigBackup.authentication[i].equals("User's login credentials (XStudio or LDAP/Active Directory)")) {
					lUserRequirementConnectorNeeded = true;
					lUsername = (String) pSession.getAttribute("user_name");
					lPassword = (String) pSession.getAttribute("user_password");
				}
				// or user's preferences
				try {
					// User preferences apply only when the per-connector enabled flag is set. Each
					// non-blank preference replaces the configured value and marks the engine as
					// user-specific.
					if (pUserPreferences != null && pUserPreferences.thirdPartyRequirementUserBasedSettingsEnabled != null && pUserPreferences.thirdPartyRequirementUserBasedSettingsEnabled[i]) {

						if (pUserPreferences.thirdPartyRequirementFilterProjects[i] != null && pUserPreferences.thirdPartyRequirementFilterProjects[i].trim().length() > 0) {
							lUserRequirementConnectorNeeded = true;
							lFilterProjects = pUserPreferences.thirdPartyRequirementFilterProjects[i];
						}
						if (pUserPreferences.thirdPartyRequirementFilterStatus[i] != null && pUserPreferences.thirdPartyRequirementFilterStatus[i].trim().length() > 0) {
							lUserRequirementConnectorNeeded = true;
							lFilterStatus = pUserPreferences.thirdPartyRequirementFilterStatus[i];
						}
						if (pUserPreferences.thirdPartyRequirementFilterIssueTypes[i] != null && pUserPreferences.thirdPartyRequirementFilterIssueTypes[i].trim().length() > 0) {
							lUserRequirementConnectorNeeded = true;
							lFilterIssueTypes = pUserPreferences.thirdPartyRequirementFilterIssueTypes[i];
						}
						if (pUserPreferences.thirdPartyRequirementFilterCustomArgument[i] != null && pUserPreferences.thirdPartyRequirementFilterCustomArgument[i].trim().length() > 0) {
							lUserRequirementConnectorNeeded = true;
							lFilterCustomArgument = pUserPreferences.thirdPartyRequirementFilterCustomArgument[i];
						}

						if (pUserPreferences.thirdPartyRequirementUsername[i] != null && pUserPreferences.thirdPartyRequirementUsername[i].trim().length() > 0) {
							lUserRequirementConnectorNeeded = true;
							lUsername = pUserPreferences.thirdPartyRequirementUsername[i];
						}
						if (pUserPreferences.thirdPartyRequirementPassword[i] != null && pUserPreferences.thirdPartyRequirementPassword[i].trim().length() > 0) {
							lUserRequirementConnectorNeeded = true;
							lPassword = pUserPreferences.getThirdPartyRequirementPassword(i);
						}
						if (pUserPreferences.thirdPartyRequirementCustomFields[i] != null && pUserPreferences.thirdPartyRequirementCustomFields[i].trim().length() > 0) {
							lUserRequirementConnectorNeeded = true;
							lCustomFields = pUserPreferences.thirdPartyRequirementCustomFields[i];
						}
					}
				} catch (Exception e) {
					// An exception, for example from a preference array shorter than the connector
					// count, stops the overrides at that point. The values already replaced are
					// kept.
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "Couldn't parse appropriate user preference for this requirement connector!");
				}

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement connector: URL                = " + lXmlRpcUrl);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement connector: URL PF Issues      = " + lXmlRpcUrlPostfixIssues);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement connector: URL PF Projects    = " + lXmlRpcUrlPostfixProjects);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement connector: Username           = " + lUsername);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement connector: Filter Projects    = " + lFilterProjects);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement connector: Filter Status      = " + lFilterStatus);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement connector: Filter Issue Types = " + lFilterIssueTypes);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement connector: Filter custom arg  = " + lFilterCustomArgument);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement connector: custom fields      = " + lCustomFields);

				// if the user's credentials or preferences are involved, then
				// create a user customized requirement engine
				if (lUserRequirementConnectorNeeded) {
					// From here an engine is built only because some value is specific to this
					// user.
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Requirement: a user customized engine is required");

					AbstractIssueSource lRequirementsProvider = null;

					// The bare selection label is rewritten to its "(XML-RPC)" form in both
					// requirementConfig and requirementConfigBackup, so later reads see one
					// spelling.
					if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("JIRA (XML-RPC)") || AppSettings.requirementConfigBackup.requirementSelection[i].equals("JIRA")) {
						AppSettings.requirementConfig.requirementSelection[i] = "JIRA (XML-RPC)";
						AppSettings.requirementConfigBackup.requirementSelection[i] = "JIRA (XML-RPC)";
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_JIRA_XMLRPC_4_1_X");
						lRequirementsProvider = new JiraXmlRpcEngine2(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterIssueTypes, lFilterStatus);

					} else if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("JIRA (REST)")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_JIRA_REST_6_4_X");
						lRequirementsProvider = new JiraRequirementProvider(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument, lCustomFields);

					} else if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("VersionOne")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_VERSIONONE_1_X");
						lRequirementsProvider = new VersionOneEngine4(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument);

					} else if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("Redmine (REST)")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_REDMINE_3_X");
						lRequirementsProvider = new RedmineQueryEngine(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument);

					} else if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("GitLab (REST)")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_GITLAB_15_X");
						lRequirementsProvider = new GitLabEngine(i, lXmlRpcUrl, lXmlRpcUrlPostfixIssues, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument);

					}
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "requirement engine: " + lRequirementsProvider);

					// An unknown selection label leaves the engine null, and then nothing is
					// stored for this index.
					if (lRequirementsProvider != null) {
						pSession.setAttribute("thirdparty.requirement.engine." + i, lRequirementsProvider);
					}
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Requirement: no need for a user customized engine");
				}
			}
		}
	}

	/**
	 * Works like setupRequirementEngines for bug-tracking connectors. Per-user engines are stored
	 * under "thirdparty.bugtracking.engine.<index>" when the connector uses login credentials or
	 * user preferences. Types 1 and 2 are skipped.
	 */
	public static void setupBugTrackingEngines(HttpSession pSession, CUserPreferencesConfProperties pUserPreferences) {
		for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "-------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "bugtracking connector " + (i + 1) + "/" + AppSettings.bugTrackingConfigBackup.nbConnectors);

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "bugtracking type: " + AppSettings.bugTrackingDatabaseTypes[i]);

			String urlXmlRpcServer = AppSettings.bugTrackingConfigBackup.urlXmlRpcServer[i];
			String urlXmlRpcServerPostfixIssues = AppSettings.bugTrackingConfigBackup.urlXmlRpcServerPostfixIssues[i];
			String urlXmlRpcServerPostfixProjects = AppSettings.bugTrackingConfigBackup.urlXmlRpcServerPostfixProjects[i];

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "bugtracking url: " + urlXmlRpcServer);

			// if not an integrated or generic bugtracking, enter these data in
			// the session
			if (AppSettings.bugTrackingDatabaseTypes[i] == 1 || AppSettings.bugTrackingDatabaseTypes[i] == 2) {

				// For types 1 and 2 no session engine is created for this index.
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Integrated or generic bugtracking => not storing any data in session");

			} else {

				String lXmlRpcUrl = null;
				String lUsername = null;
				String lPassword = null;
				String lXmlRpcUrlPostfixIssues = null;
				String lXmlRpcUrlPostfixProjects = null;
				String lFilterProjects = null;
				String lFilterStatus = null;
				String lFilterIssueTypes = null;
				String lFilterCustomArgument = null;
				String lCustomFields = null;

				// The configured values are the defaults, and the steps below may replace them for
				// this user.
				lXmlRpcUrl = AppSettings.bugTrackingConfigBackup.urlXmlRpcServer[i];
				lUsername = AppSettings.bugTrackingConfigBackup.username[i];
				lPassword = AppSettings.bugTrackingConfigBackup.getPassword(i);
				lXmlRpcUrlPostfixIssues = AppSettings.bugTrackingConfigBackup.urlXmlRpcServerPostfixIssues[i];
				lXmlRpcUrlPostfixProjects = AppSettings.bugTrackingConfigBackup.urlXmlRpcServerPostfixProjects[i];

				lFilterProjects = AppSettings.bugTrackingConfigBackup.filterProjects[i];
				lFilterIssueTypes = AppSettings.bugTrackingConfigBackup.filterIssueTypes[i];
				lFilterStatus = AppSettings.bugTrackingConfigBackup.filterStatus[i];
				lFilterCustomArgument = AppSettings.bugTrackingConfigBackup.filterCustomArgument[i];
				lCustomFields = AppSettings.bugTrackingConfigBackup.customFields[i];

				// let's check if we using user's credentials
				boolean lUserBugTrackingConnectorNeeded = false;
				// This exact label selects the session's login name and user_password as
				// credentials.
				if (AppSettings.bugTrackingConfigBackup.authentication[i].equals("User's login credentials (XStudio or LDAP/Active Directory)")) {
					lUserBugTrackingConnectorNeeded = true;
					lUsername = (String) pSession.getAttribute("user_name");
					lPassword = (String) pSession.getAttribute("user_password");
				}
				// or user's preferences
				try {
					// Non-blank preferences override the defaults when this connector's per-user
					// flag is set.
					if (pUserPreferences != null && pUserPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled != null && pUserPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[i]) {

						if (pUserPreferences.thirdPartyBugTrackingFilterProjects[i] != null && pUserPreferences.thirdPartyBugTrackingFilterProjects[i].trim().length() > 0) {
							lUserBugTrackingConnectorNeeded = true;
							lFilterProjects = pUserPreferences.thirdPartyBugTrackingFilterProjects[i];
						}
						if (pUserPreferences.thirdPartyBugTrackingFilterStatus[i] != null && pUserPreferences.thirdPartyBugTrackingFilterStatus[i].trim().length() > 0) {
							lUserBugTrackingConnectorNeeded = true;
							lFilterStatus = pUserPreferences.thirdPartyBugTrackingFilterStatus[i];
						}
						if (pUserPreferences.thirdPartyBugTrackingFilterIssueTypes[i] != null && pUserPreferences.thirdPartyBugTrackingFilterIssueTypes[i].trim().length() > 0) {
							lUserBugTrackingConnectorNeeded = true;
							lFilterIssueTypes = pUserPreferences.thirdPartyBugTrackingFilterIssueTypes[i];
						}
						if (pUserPreferences.thirdPartyBugTrackingFilterCustomArgument[i] != null && pUserPreferences.thirdPartyBugTrackingFilterCustomArgument[i].trim().length() > 0) {
							lUserBugTrackingConnectorNeeded = true;
							lFilterCustomArgument = pUserPreferences.thirdPartyBugTrackingFilterCustomArgument[i];
						}

						if (pUserPreferences.thirdPartyBugTrackingUsername[i] != null && pUserPreferences.thirdPartyBugTrackingUsername[i].trim().length() > 0) {
							lUserBugTrackingConnectorNeeded = true;
							lUsername = pUserPreferences.thirdPartyBugTrackingUsername[i];
						}
						if (pUserPreferences.thirdPartyBugTrackingPassword[i] != null && pUserPreferences.thirdPartyBugTrackingPassword[i].trim().length() > 0) {
							lUserBugTrackingConnectorNeeded = true;
							lPassword = pUserPreferences.getThirdPartyBugTrackingPassword(i);
						}
						if (pUserPreferences.thirdPartyBugTrackingCustomFields[i] != null && pUserPreferences.thirdPartyBugTrackingCustomFields[i].trim().length() > 0) {
							lUserBugTrackingConnectorNeeded = true;
							lCustomFields = pUserPreferences.thirdPartyBugTrackingCustomFields[i];
						}
					}
				} catch (Exception e) {
					// A failure while reading the preferences keeps whatever overrides were
					// already applied.
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "Couldn't parse appropriate user preference for this bug connector!");
				}

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking connector: URL                = " + lXmlRpcUrl);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking connector: URL PF Issues      = " + lXmlRpcUrlPostfixIssues);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking connector: URL PF Projects    = " + lXmlRpcUrlPostfixProjects);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking connector: Username           = " + lUsername);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking connector: Filter Projects    = " + lFilterProjects);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking connector: Filter Status      = " + lFilterStatus);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking connector: Filter Issue Types = " + lFilterIssueTypes);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking connector: Filter custom arg  = " + lFilterCustomArgument);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking connector: custom fields      = " + lCustomFields);

				// if the user's credentials or preferences are involved, then
				// create a user customized bugtracking engine
				if (lUserBugTrackingConnectorNeeded) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BugTracking: a user customized engine is required");

					AbstractQueryEngine lBugTracker = null;

					// The SQL-based engines take only the connector index, so the user-specific
					// values gathered above do not reach them.
					if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Mantis (SQL)") || AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Mantis")) {
						lBugTracker = new MantisEngine(i);

					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Mantis (SOAP)")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_MANTIS_SOAP_1_2_X");
						lBugTracker = new MantisBugTracker(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes);

					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Bugzilla (SQL)") || AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Bugzilla")) {
						// The write to bugTrackingConfig is wrapped so that any exception from it
						// is swallowed, while the backup write below is not guarded. Both rewrite
						// the bare label to its longer form.
						try {
							AppSettings.bugTrackingConfig.bugTrackingSelection[i] = "Bugzilla (SQL)";
						} catch (Exception e) {
						}
						AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i] = "Bugzilla (SQL)";
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_BUGZILLA_SQL_2_X");
						lBugTracker = new BugzillaQueryEngine(i);

					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Bugzilla (XML-RPC)")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_BUGZILLA_XMLRPC_3_X");
						lBugTracker = new BugzillaDefectEngine(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes);

					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Trac")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_TRAC_0_11_X");
						lBugTracker = new TracDefectEngine(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes);

					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("JIRA (XML-RPC)") || AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("JIRA")) {
						try {
							AppSettings.bugTrackingConfig.bugTrackingSelection[i] = "JIRA (XML-RPC)";
						} catch (Exception e) {
						}
						AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i] = "JIRA (XML-RPC)";
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_JIRA_XMLRPC_4_1_X");
						lBugTracker = new JiraXmlRpcEngine(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes);

					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("JIRA (REST)")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_JIRA_REST_6_4_X");
						lBugTracker = new JiraBugTrackingEngine(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument, lCustomFields);

					}

					else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Clearquest")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_CLEARQUEST_7_1_X");
						lBugTracker = new ClearQuestEngine(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes);

					}

					else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("VersionOne")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_VERSIONONE_1_X");
						lBugTracker = new VersionOneEngine2(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument);

					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("QC")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_QC_11_X");
						lBugTracker = new QcEngine(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument);

					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Redmine (REST)")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_REDMINE_2_2_X");
						lBugTracker = new RedmineBugTrackingTask(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument);
					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("YouTrack (REST)")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_YOUTRACK_2020_6_X");
						lBugTracker = new YouTrackBugTracker(i, lXmlRpcUrl, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument);
					} else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("GitLab (REST)")) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_GITLAB_15_X");
						lBugTracker = new GitLabEngine2(i, lXmlRpcUrl, lXmlRpcUrlPostfixIssues, lUsername, lPassword, lFilterProjects, lFilterStatus, lFilterIssueTypes, lFilterCustomArgument);

					}
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "bugtracking engine: " + lBugTracker);

					// An unrecognised selection label leaves the engine null, and nothing is
					// stored.
					if (lBugTracker != null) {
						pSession.setAttribute("thirdparty.bugtracking.engine." + i, lBugTracker);
					}
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Bugtracking: no need for a user customized engine");
				}
			}
		}
	}

	/**
	 * Returns the module and action rights of a profile as JSON, using the same digest, version
	 * and emptiness checks and error codes as getUserRights. It has no profile-name check and
	 * writes nothing to the session.
	 */
	public static String getProfileRights(HttpSession pSession, String pProfileId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Getting profile action rights...");
		String lRawProfileRights = ServiceLocator.getReader().getProfileRightsRaw(pProfileId);
		AccessRightsEncoder lAccessRightsEncoder = new AccessRightsEncoder(lRawProfileRights);
		if (!lAccessRightsEncoder.verifyDigest()) {
			return "{\"result\": \"failure\", \"message\": \"ERROR: Invalid_rights 101\"}";
		}
		if (!lAccessRightsEncoder.isVersionSupported()) {
			return "{\"result\": \"failure\", \"message\": \"ERROR: Invalid_rights 103\"}";
		}
		if (lAccessRightsEncoder.getRights() == "") {
			return "{\"result\": \"failure\", \"message\": \"ERROR: Invalid_rights 111\"}";
		}
		// Everything before the first ':' is the module list and everything after it is the action
		// list, and a missing part stays "".
		String[] lSplit = lAccessRightsEncoder.getRights().split(":");
		String lModuleIds = "";
		try {
			lModuleIds = lSplit[0];
		} catch (Exception e) {
			// nothing to do
		}
		String lFunctionIds = "";
		try {
			lFunctionIds = lSplit[1];
		} catch (Exception e) {
			// nothing to do
		}

		StringBuffer lJson = new StringBuffer();
		lJson.append("{");
		lJson.append("\"result\":\"success\",");
		// pProfileId is written as a bare JSON number, so it is expected to be numeric.
		lJson.append("\"profileId\":" + pProfileId + ",");
		lJson.append("\"modules\":[" + lModuleIds + "],");
		lJson.append("\"actions\":[" + lFunctionIds + "]");
		lJson.append("}");

		return lJson.toString();
	}

	/**
	 * Combines the folder, company and category id lists for the session into one success JSON
	 * through JsonApiHelper.intArrayJson.
	 */
	public static String getAccessRightsJson(HttpSession pSession) {
		Vector lFolders = getFolderAccess(pSession);
		Vector lCompanies = getCompanyAccess(pSession);
		Vector lCategories = getCategoryAccess(pSession);

		StringBuffer lJson = new StringBuffer();
		lJson.append("{");
		lJson.append("\"result\":\"success\",");
		lJson.append("\"folders\":" + JsonApiHelper.intArrayJson(lFolders) + ",");
		lJson.append("\"companies\":" + JsonApiHelper.intArrayJson(lCompanies) + ",");
		lJson.append("\"categories\":" + JsonApiHelper.intArrayJson(lCategories));
		lJson.append("}");
		return lJson.toString();
	}

	/**
	 * Returns the company ids the session may access, or null without a session. When a team
	 * filter is set, the ids come from the filtered teams; otherwise they come from the user id.
	 */
	@SuppressWarnings("unchecked")
	public static Vector getCompanyAccess(HttpSession pSession) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Getting user company access rights...");

		if (pSession == null) {
			return null;
		}

		// Get company access rights
		Vector lCompanyIds = new Vector();
		Vector lFilteredTeamIdVector = (Vector) pSession.getAttribute("filtered_team_ids");
		String lAccessRightsXml;
		// An empty filter vector is treated like no filter and falls back to the user-based query.
		if (lFilteredTeamIdVector != null && !lFilteredTeamIdVector.isEmpty()) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Switching to filtered access rights (for companies) with teams: " + lFilteredTeamIdVector + "...");
			lAccessRightsXml = ServiceLocator.getReader().getCompanyAccessXml(lFilteredTeamIdVector);

		} else {

			lAccessRightsXml = ServiceLocator.getReader().getCompanyAccessXmlForUser("" + pSession.getAttribute("user_id"));

		}

		// The XPath "//@id" takes every id attribute anywhere in the returned XML, in document
		// order. A non-numeric id throws NumberFormatException.
		NodeList lNodeList = (NodeList) CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(lAccessRightsXml), "//@id");
		Node lNode = null;
		for (int i = 0; i < lNodeList.getLength(); i++) {
			lNode = (Node) lNodeList.item(i);
			lCompanyIds.add(new Integer(Integer.parseInt(lNode.getNodeValue())));
		}

		return lCompanyIds;
	}

	/**
	 * Returns the category ids the session may access, by the same team-or-user choice and id
	 * extraction as getCompanyAccess.
	 */
	@SuppressWarnings("unchecked")
	public static Vector getCategoryAccess(HttpSession pSession) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Getting user category access rights...");

		if (pSession == null) {
			return null;
		}

		// Get category access rights
		Vector lCategoryIds = new Vector();
		Vector lFilteredTeamIdVector = (Vector) pSession.getAttribute("filtered_team_ids");
		String lAccessRightsXml;
		if (lFilteredTeamIdVector != null && !lFilteredTeamIdVector.isEmpty()) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Switching to filtered access rights (for categories) with teams: " + lFilteredTeamIdVector + "...");
			lAccessRightsXml = ServiceLocator.getReader().getCategoryAccessXml(lFilteredTeamIdVector);

		} else {

			lAccessRightsXml = ServiceLocator.getReader().getCategoryAccessXmlForUser("" + pSession.getAttribute("user_id"));

		}

		NodeList lNodeList = (NodeList) CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(lAccessRightsXml), "//@id");
		Node lNode = null;
		for (int i = 0; i < lNodeList.getLength(); i++) {
			lNode = (Node) lNodeList.item(i);
			lCategoryIds.add(new Integer(Integer.parseInt(lNode.getNodeValue())));
		}

		return lCategoryIds;
	}

	/**
	 * Returns the folder ids the session may access. These are the team- or user-based folders,
	 * the user's direct folders, the default folder, and every ancestor of these from the folder
	 * parent map, stopping at parent ids 1 to 13.
	 */
	@SuppressWarnings("unchecked")
	public static Vector getFolderAccess(HttpSession pSession) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Getting user folder access rights...");

		if (pSession == null) {
			return null;
		}

		// Get folder access rights
		Vector lFolderIds = new Vector();
		Vector lFilteredTeamIdVector = (Vector) pSession.getAttribute("filtered_team_ids");
		String lAccessRightsXml;
		if (lFilteredTeamIdVector != null && !lFilteredTeamIdVector.isEmpty()) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Switching to filtered access rights (for folders) with teams: " + lFilteredTeamIdVector + "...");
			lAccessRightsXml = ServiceLocator.getReader().getFolderAccessXml(lFilteredTeamIdVector);

		} else {

			lAccessRightsXml = ServiceLocator.getReader().getFolderAccessXmlForUser("" + pSession.getAttribute("user_id"));

		}

		NodeList lNodeList = (NodeList) CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(lAccessRightsXml), "//@id");

		// adds the user's direct folders and default folder
		String lDirectFolderAccessRightsXml = ServiceLocator.getReader().getDirectFolderXml("" + pSession.getAttribute("user_id"));
		// Direct folders are always queried by user id, whichever query produced the first list.
		NodeList lDirectNodeList = (NodeList) CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(lDirectFolderAccessRightsXml), "//@id");
		String lDefaultDirectFolder = ServiceLocator.getReader().getDefaultFolderId("" + pSession.getAttribute("user_id"));

		Vector lDirectFolderIds = new Vector();
		// The first list is copied without deduplication.
		for (int i = 0; i < lNodeList.getLength(); i++) {
			lDirectFolderIds.add(new Integer(Integer.parseInt(lNodeList.item(i).getNodeValue())));
		}
		// Direct folders are added only when not already present. contains() receives the int
		// autoboxed to Integer, so equal ids match.
		for (int i = 0; i < lDirectNodeList.getLength(); i++) {
			int lDirectFolderID = Integer.parseInt(lDirectNodeList.item(i).getNodeValue());
			if (!lDirectFolderIds.contains(lDirectFolderID)) {
				lDirectFolderIds.add(new Integer(lDirectFolderID));
			}
		}
		// The default folder is appended without a contains test, so it may appear twice. It must
		// parse as an int, and an empty id throws.
		lDirectFolderIds.add(Integer.parseInt(lDefaultDirectFolder));

		lFolderIds.addAll(lDirectFolderIds);

		// Get folder parents
		// for each folder find its direct parents
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Computing access rights inheritance...");
		// The map is loaded from a query pairing each folder with a second folder column, and
		// collectInheritedFolders reads it as folder to parent.
		HashMap lParentIdArray = (HashMap) ServiceLocator.getTreeManager().loadMap((short) 1000, "SELECT folder_id, folder_id_2 FROM table_folder");

		// appends all inherited folders
		for (int i = 0; i < lDirectFolderIds.size(); i++) {
			// Every listed folder is walked upward, so ancestors of each one are included even
			// when the recursion from another folder stopped early.
			collectInheritedFolders(((Integer) lDirectFolderIds.get(i)).intValue(), lParentIdArray, lFolderIds);
		}

		return lFolderIds;
	}

	// get the list of folders that are exported to the given
	// thirdparty requirement provider (identified by its number)
	// for the user on the one selected team
	@SuppressWarnings("unchecked")
	public static Vector getRequirementFolderAccess(HttpSession pSession, int pNb) {

		// Returns the folder ids linked to requirement connector pNb for the session's teams, or
		// for the user when no filter is set. It returns null without a session, and also when the
		// teams contain 10 or the user id is "10". Callers must tell that null apart from an empty
		// list.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Getting user requirement external folder access rights for connector index=" + pNb + "...");

		if (pSession == null) {
			return null;
		}

		// this is to check if directly logged in as ADMIN
		Vector lTeamIdVector = (Vector) pSession.getAttribute("filtered_team_ids");
		if (lTeamIdVector == null || lTeamIdVector.isEmpty()) {
			lTeamIdVector = (Vector) pSession.getAttribute("team_ids");
		}

		String lUserId = (String) pSession.getAttribute("user_id");
		// The first team vector falls back to team_ids, but the query below looks only at
		// filtered_team_ids.
		if (lTeamIdVector.contains(10) || lUserId.equals("10")) {
			return null;
		}

		Vector lFolderIds = new Vector();
		Vector lFilteredTeamIdVector = (Vector) pSession.getAttribute("filtered_team_ids");
		String lAccessRightsXml;
		if (lFilteredTeamIdVector != null && !lFilteredTeamIdVector.isEmpty()) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Switching to filtered access rights (for folders) with teams: " + lFilteredTeamIdVector + "...");
			lAccessRightsXml = ServiceLocator.getReader().getRequirementFolderXml(pNb, lFilteredTeamIdVector);

		} else {

			lAccessRightsXml = ServiceLocator.getReader().getRequirementFolderXmlForUser(pNb, "" + pSession.getAttribute("user_id"));

		}

		// Each id attribute in the returned XML becomes one folder id, with no parent expansion.
		NodeList lNodeList = (NodeList) CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(lAccessRightsXml), "//@id");

		// no inheritance is computed here
		if (lNodeList.getLength() > 0) {
			for (int i = 0; i < lNodeList.getLength(); i++) {
				lFolderIds.add(new Integer(Integer.parseInt(lNodeList.item(i).getNodeValue())));
			}
		}

		return lFolderIds;
	}

	// get the list of folders that are exported to the given
	// third-party bug-tracking provider (identified by its number)
	// for the user on the one selected team
	@SuppressWarnings("unchecked")
	public static Vector getBugTrackingFolderAccess(HttpSession pSession, int pNb) {

		// Returns the folder ids linked to bug-tracking connector pNb. It uses the same null
		// returns for no session, team 10 or user "10" as getRequirementFolderAccess, and no
		// parent expansion.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Getting user defect external folder access rights for connector index=" + pNb + "...");

		if (pSession == null) {
			return null;
		}

		// this is to check if directly logged in as ADMIN
		Vector lTeamIdVector = (Vector) pSession.getAttribute("filtered_team_ids");
		if (lTeamIdVector == null || lTeamIdVector.isEmpty()) {
			lTeamIdVector = (Vector) pSession.getAttribute("team_ids");
		}

		String lUserId = (String) pSession.getAttribute("user_id");
		if (lTeamIdVector.contains(10) || lUserId.equals("10")) {
			return null;
		}

		Vector lFolderIds = new Vector();
		Vector lFilteredTeamIdVector = (Vector) pSession.getAttribute("filtered_team_ids");
		String lAccessRightsXml;
		if (lFilteredTeamIdVector != null && !lFilteredTeamIdVector.isEmpty()) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "Switching to filtered access rights (for folders) with teams: " + lFilteredTeamIdVector + "...");
			lAccessRightsXml = ServiceLocator.getReader().getDefectFolderXml(pNb, lFilteredTeamIdVector);

		} else {

			lAccessRightsXml = ServiceLocator.getReader().getDefectFolderXmlForUser(pNb, "" + pSession.getAttribute("user_id"));

		}

		NodeList lNodeList = (NodeList) CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(lAccessRightsXml), "//@id");

		// no inheritance is computed here
		if (lNodeList.getLength() > 0) {
			for (int i = 0; i < lNodeList.getLength(); i++) {
				lFolderIds.add(new Integer(Integer.parseInt(lNodeList.item(i).getNodeValue())));
			}
		}

		return lFolderIds;
	}

	// for each folder, find its direct parents
	@SuppressWarnings({ "unchecked" })
	private static void collectInheritedFolders(int pFolderId, HashMap pParentIdArray, Vector pFolderIds) {

		// Adds the parent of pFolderId, and then that parent's ancestors, to pFolderIds. The walk
		// stops when there is no entry, when the parent is 1 to 13, or when the parent is already
		// listed. Since each recursion first adds a new id, a cycle cannot recurse forever. For
		// example, 50→40→30→5 adds 40 and 30, then stops at 5.
		CIdDescriptor lId = (CIdDescriptor) pParentIdArray.get(pFolderId);
		if (lId != null) {
			// The map value is a CIdDescriptor whose id field holds the parent.
			int lParentId = lId.id;
			// skips if virtual folder
			if (lParentId != 1 && lParentId != 2 && lParentId != 3 && lParentId != 4 && lParentId != 5 && lParentId != 6 && lParentId != 7 && lParentId != 8 && lParentId != 9 && lParentId != 10 && lParentId != 11 && lParentId != 12 && lParentId != 13) {
				// adds it if not already catalogued
				if (!pFolderIds.contains(lParentId)) {
					// The parent is added before recursing, so the contains test stops repeated
					// visits.
					pFolderIds.add(new Integer(lParentId));
					// propagates up to parents
					if (pFolderId != lParentId) {
						// A folder that is its own parent ends the walk here.
						collectInheritedFolders(lParentId, pParentIdArray, pFolderIds);
					}
				}
			}
		}
	}

	/**
	 * Removes from every user's list in ApiServlet.pendingRequests the async contexts whose
	 * request can no longer be read. The whole sweep holds the map's lock, so registrations and
	 * other clears wait until it finishes.
	 */
	@SuppressWarnings("unchecked")
	public static void clearTimedOutContexts() {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "clearing all timed-out contexts stored if any...");

		synchronized (ApiServlet.pendingRequests) {

			int lCountDeleted = 0;
			// The keys are user ids stored as Integer and unboxed to int here.
			Iterator lIterator = ApiServlet.pendingRequests.keySet().iterator();

			while (lIterator.hasNext()) {
				int lUserId = (Integer) lIterator.next();
				List lContexts = (List) ApiServlet.pendingRequests.get(lUserId);
				if (lContexts != null) {

					Iterator i = lContexts.iterator(); // Must be in
														// synchronized
														// block
					while (i.hasNext()) {
						AsyncContext lContext = (AsyncContext) i.next();
						try {
							// getRequest() fails on a timed-out context
							lContext.getRequest();
						} catch (Exception e) {
							// Removing through the iterator keeps the iteration valid while the
							// list changes.
							i.remove();
							lCountDeleted++;
						}
					}
				}
			}

			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "cleared " + lCountDeleted + " invalid contexts from the store...");
		}
	}

	/**
	 * Replaces a user's list of pending contexts with an empty LinkedList, only when the user
	 * already has an entry. The dropped contexts are not completed or answered here.
	 */
	@SuppressWarnings("unchecked")
	public static void clearContextsForUser(int pUserId) {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "clearing all contexts stored for user " + pUserId + "...");

		synchronized (ApiServlet.pendingRequests) {

			if (ApiServlet.pendingRequests.containsKey(pUserId)) {
				ApiServlet.pendingRequests.remove(pUserId);
				ApiServlet.pendingRequests.put(pUserId, new LinkedList());
			}
		}
	}

	/**
	 * Removes the user's pending contexts that belong to session pSessionId, together with any
	 * whose request can no longer be read. Unlike closeContextsForSession, it sends nothing to the
	 * removed contexts.
	 */
	@SuppressWarnings("unchecked")
	public static void clearContextsForSession(String pSessionId, int pUserId) {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "clearing any contexts stored for user " + pUserId + " and session " + pSessionId + "...");

		synchronized (ApiServlet.pendingRequests) {

			if (ApiServlet.pendingRequests.containsKey(pUserId)) {

				List lContexts = (List) ApiServlet.pendingRequests.get(pUserId);

				if (lContexts != null) {

					Iterator i = lContexts.iterator(); // Must be in
														// synchronized
														// block
					int lIndex = 1;
					while (i.hasNext()) {
						AsyncContext lContext = (AsyncContext) i.next();
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "checking session on context #" + (lIndex++) + " for user " + pUserId + "...");
						try {
							// The session id is read from each stored request to match the target
							// session.
							String lSessionId = ((HttpServletRequest) lContext.getRequest()).getSession().getId();
							if (lSessionId != null && lSessionId.equals(pSessionId)) {
								CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "deleting a context for user " + pUserId + " and session " + pSessionId + "...");
								lContexts.remove(lContext);
							}
						} catch (Exception e) {
							CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "deleting an invalid context for user " + pUserId + " and session " + pSessionId + "...");
							lContexts.remove(lContext);
						}
					}
				}
			}
		}
	}

	/**
	 * Finds the user's pending contexts for session pSessionId, removes them, and answers each one
	 * with 401 and a forbidden JSON before completing it. Contexts whose request cannot be read
	 * are removed without an answer. Everything runs while holding the pendingRequests lock.
	 */
	@SuppressWarnings("unchecked")
	public static void closeContextsForSession(String pSessionId, int pUserId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "closing any contexts stored for user " + pUserId + " and session " + pSessionId + "...");

		synchronized (ApiServlet.pendingRequests) {

			if (ApiServlet.pendingRequests.containsKey(pUserId)) {

				List lContexts = (List) ApiServlet.pendingRequests.get(pUserId);

				if (lContexts != null) {

					Iterator i = lContexts.iterator(); // Must be in
														// synchronized
														// block
					int lIndex = 1;
					while (i.hasNext()) {
						AsyncContext lContext = (AsyncContext) i.next();
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "checking session on context #" + (lIndex++) + " for user " + pUserId + "...");
						try {
							String lSessionId = ((HttpServletRequest) lContext.getRequest()).getSession().getId();
							if (lSessionId != null && lSessionId.equals(pSessionId)) {
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "deleting a context for user " + pUserId + " and session " + pSessionId + "...");
								// The context leaves the store before the answer is written, so it
								// is gone even if writing the response fails.
								i.remove();

								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "WARNING !!! forcing the AsyncContext to return immediately an error that will allow the client to NOT restart a registerForPushNotification()!");

								// answers the pending request with an error so
								// that the client does not restart
								// registerForPushNotification()
								try {
									((HttpServletResponse) lContext.getResponse()).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
									// The status 401 is set before the body is written, then the
									// writer is flushed, and complete() ends the async request.
									PrintWriter lWriter = lContext.getResponse().getWriter();
									lWriter.println(JsonApiHelper.forbiddenResponse("original session has been invalidated"));
									lWriter.flush();
									lContext.complete();
								} catch (Exception e) {
									// Write failures are only printed, and removal has already
									// happened.
									e.printStackTrace();
								}

							}
						} catch (Exception e) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "deleting an invalid context for user " + pUserId + " and session " + pSessionId + "...");
							// An unreadable context is dropped from the store without any answer.
							i.remove();
						}
					}
				}
			}
		}
	}

	/**
	 * Traces every session attribute while holding the session's lock. Any name containing
	 * "assword", such as "user_password", is shown as "*****" instead of its value.
	 */
	public static void logSessionAttributes(HttpSession pSession) {
		synchronized (pSession) {
			Enumeration<String> lEnumeration = pSession.getAttributeNames();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] =========================================================================");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] Session Attributes:");
			while (lEnumeration.hasMoreElements()) {
				String lName = (String) lEnumeration.nextElement();
				if (lName.contains("assword")) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] - " + lName + " = *****");
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] - " + lName + " = " + pSession.getAttribute(lName));
				}
			}
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] =========================================================================");
		}
	}

	/**
	 * Returns true when any session attribute name contains "pac4j", and false when none does. The
	 * scan holds the session's lock.
	 */
	public static boolean isSsoLogin(HttpSession pSession) {
		synchronized (pSession) {
			Enumeration<String> lEnumeration = pSession.getAttributeNames();
			String lName;
			while (lEnumeration.hasMoreElements()) {
				lName = (String) lEnumeration.nextElement();
				// The first matching name decides the result and ends the scan.
				if (lName.contains("pac4j")) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] SSO attribute detected: " + lName + " ==> SSO login");
					return true;
				}
			}
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] ==> Integrated login");
			return false;
		}

	}

	/**
	 * Traces, for every user in ApiServlet.pendingRequests, the session id of each stored context,
	 * with a note for contexts that cannot be read. It reads the store without taking the map's
	 * lock.
	 */
	@SuppressWarnings("unchecked")
	public static void logContextStore(HttpSession pSession, String pAdditionalInfo) {
		Iterator lIterator = ApiServlet.pendingRequests.keySet().iterator();
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] =========================================================================");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] Context Store (" + pAdditionalInfo + "):");

		while (lIterator.hasNext()) {
			int lUserId = (Integer) lIterator.next();
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] User: " + lUserId);
			List lContexts = (List) ApiServlet.pendingRequests.get(lUserId);
			if (lContexts != null) {
				String lSessionInfo = null;
				for (int j = 0; j < lContexts.size(); j++) {
					try {
						// A context whose request can no longer be read throws here, and the catch
						// just logs a placeholder line.
						lSessionInfo = ((HttpServletRequest) ((AsyncContext) lContexts.get(j)).getRequest()).getSession().getId();
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] - session:" + lSessionInfo);
					} catch (Exception e) {
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] - (not readable context - probably a context that just timed out)");
					}
				}
			}
		}
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + pSession.getId() + "] =========================================================================");
	}

}
