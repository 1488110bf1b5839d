package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xcommon.utils.network.CCometRestBackend;
import com.zenrano.xcommon.utils.network.CCometRestConnectionManager;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;
import com.zenrano.xcommon.utils.network.CSmbFactory;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentMap;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServlet extends HttpServlet implements IConstantsServer, IConstantsApi, IConstantsWeb, IConstants, IConstantsStyle,
		IConstantsThread {

	/**
	 * This is static, so it is shared by every instance of the servlet.
	 */
	public static boolean debugEnabled = false;

	/**
	 * This maps request ids (String) to the time they were stored, as Long milliseconds.
	 * clearExpiredRequests() relies on these types.
	 */
	public ConcurrentMap idempotencyStore;

	public static volatile LinkedHashMap pendingRequests = new LinkedHashMap();
	/**
	 * This holds the HttpSession objects that destroy() invalidates. Every access that changes it
	 * is done under its own lock.
	 */
	public static volatile Vector eventQueue = new Vector();

	private static FreeConnectionsThread freeConnectionsThread = null;
	private static ConfigHolder configHolder = null;

	/**
	 * This loads the settings and lookup tables from the configuration service into the static
	 * AppSettings. It then starts the two background threads. The order matters: every table is
	 * filled before the threads start, and the daily process is started last.
	 */
	private static void loadApplication (final ServletContext context) {

		//	set the old XStudio base url (xstudioWebBaseUrl)
		AppSettings.serverUrlText = AppSettings.applicationConfigBackup.getRestApiBaseUrl().replaceFirst("/api", "/xstudio.web");
			
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "+-----------------------------------------------------------------------------+");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "| XStudio.web base URL (xstudioWebBaseUrl): " + AppSettings.serverUrlText);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "+-----------------------------------------------------------------------------+");

		//	initialize the temporary directory
		AgentUtils.initTempFolder();
		
		// retrieve data needed by the application: time tags
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving timetags...");
		// One XML document fills two tables, one in each direction (id to name and name to id).
		// Both must be rebuilt together to stay consistent. The same pattern is used for
		// platforms, operating systems, countries, consents and titles below.
		String timeTagsXml = ServiceRegistry.getConfigService().getTimeTags();
		AppSettings.sortedTags = AgentUtils.readIdToNameFromXml(timeTagsXml);
		AppSettings.sortedLabels = AgentUtils.readNameToIdFromXml(timeTagsXml);

		//	load requirement types
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving requirement types hashtable...");
		ServiceRegistry.getConfigService().loadRequirementTypes();

		//	load test types
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving test types hashtable...");
		ServiceRegistry.getConfigService().loadTestTypes();

		//	load asset types
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving asset types hashtables...");
		ServiceRegistry.getConfigService().loadAssetTypes();

		//	load 'projectOwners'
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving userIdUserName hashtable...");
		AppSettings.projectOwners = ServiceRegistry.getConfigService().getUserIdUserNames();

		//	load 'groupMembers'
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving userIdCountryId hashtable...");
		String xmlGroupMembers = ServiceRegistry.getConfigService().getUserCountryIds();
		AppSettings.groupMembers = AgentUtils.readIdToNameTableFromXml(xmlGroupMembers);

		//	load 'roleMembers'
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving userIdWeekendDays hashtable...");
		String xmlRoleMembers = ServiceRegistry.getConfigService().getUserWeekendDays();
		AppSettings.roleMembers = AgentUtils.readIdToIntVectorFromXml(xmlRoleMembers);

		//	load platform hashtables
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving platform hashtables...");
		String xmlPlatforms = ServiceRegistry.getConfigService().getPlatforms();
		AppSettings.scriptNotes = AgentUtils.readIdToNameTableFromXml(xmlPlatforms);
		AppSettings.reportNotes = AgentUtils.readNameToIdTableFromXml(xmlPlatforms);

		//	load OS hashtables
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving OS hashtables...");
		String xmlOs = ServiceRegistry.getConfigService().getOperatingSystems();
		AppSettings.bugNotes = AgentUtils.readIdToNameTableFromXml(xmlOs);
		AppSettings.requirementNotes = AgentUtils.readNameToIdTableFromXml(xmlOs);

		//	load country hashtables
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving country hashtable...");
		String xmlCountries = ServiceRegistry.getConfigService().getCountries();
		AppSettings.userNotes = AgentUtils.readIdStringToNameTableFromXml(xmlCountries);
		AppSettings.groupNotes = AgentUtils.readNameToIdStringTableFromXml(xmlCountries);

		//	load consent hashtable
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving consent hashtable...");
		String xmlConsents = ServiceRegistry.getConfigService().getConsents();
		AppSettings.roleNotes = AgentUtils.readIdStringToNameTableFromXml(xmlConsents);
		AppSettings.keywordNotes = AgentUtils.readNameToIdStringTableFromXml(xmlConsents);

		//	load title hashtables
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving title hashtables...");
		String xmlTitles = ServiceRegistry.getConfigService().getTitles();
		AppSettings.menuNotes = AgentUtils.readIdToNameTableFromXml(xmlTitles);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", AppSettings.menuNotes.toString());
		AppSettings.columnNotes = AgentUtils.readNameToIdTableFromXml(xmlTitles);

		// The storage type string must match one of these three labels exactly. Any other value
		// leaves defaultLanguage and both file factories unchanged. SMB storage also needs the
		// username and password, while local storage needs only the path.
		if (AppSettings.applicationConfigBackup.getAttachmentsStorageType().equals("Database")) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Attachments are stored in Database");
			AppSettings.defaultLanguage = 1;

		} else if (AppSettings.applicationConfigBackup.getAttachmentsStorageType().equals("Samba file system (SMB)")) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Attachments are stored in SMB storage");
			AppSettings.defaultLanguage = 2;
			AppSettings.smbFactory = new CSmbFactory(
					AppSettings.applicationConfigBackup.getAttachmentsFileSystemPath(),
					AppSettings.applicationConfigBackup.getAttachmentsFileSystemUsername(),
					AppSettings.applicationConfigBackup.getAttachmentsFileSystemPassword());

		} else if (AppSettings.applicationConfigBackup.getAttachmentsStorageType().equals("Local file system")) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Attachments are stored in local storage");
			AppSettings.defaultLanguage = 3;
			AppSettings.localFileFactory = new CLocalFileFactory(AppSettings.applicationConfigBackup.getAttachmentsFileSystemPath());
		}

		//	integrated connectors
		AppSettings.ssoMode = (short) RequirementUtils.findIntegratedConnectorIndex();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "integrated requirements connector index: " + AppSettings.ssoMode);
		
		AppSettings.ldapMode = (short) ReportFieldUtils.integratedConnectorIndex();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "integrated bugtracking connector index: " + AppSettings.ldapMode);

		//  load permission hashtable
		AppSettings.setPermissionChecker(new DelimitedIdPair(
				"100,200,300,400,500,600,700,800,900,1010,1000,1100,1200,1300,1400:"
				+ "125,101,130,103,124,104,110,111,112,132,120,121,133,140,141,142,122,123,1600,1601,"
				+ "201,230,202,231,204,205,206,207,208,209,210,232,211,220,233,221,222,223,240,"
				+ "301,330,302,331,303,309,312,313,304,305,306,307,308,310,311,332,320,333,346,339,345,340,341,342,343,344,867,864,865,866,350,"
				+ "401,450,402,451,403,414,415,416,417,418,419,404,405,406,407,412,413,408,409,452,410,411,430,429,431,432,433,434,435,440,453,460,"
				+ "501,550,502,551,503,507,514,515,517,518,519,504,505,506,508,512,513,509,510,552,511,530,529,531,532,533,534,535,540,553,560,680,681,682,683,"
				+ "102,131,580,581,582,583,584,"
				+ "601,650,609,670,671,672,857,854,855,856,"
				+ "602,651,612,627,628,629,"
				+ "604,605,606,690,691,"
				+ "603,607,608,661,659,662,663,664,666,"
				+ "610,611,613,614,615,616,617,618,652,619,620,621,622,660,"
				+ "624,623,625,656,626,630,653,634,637,638,639,631,632,633,635,636,"
				+ "640,654,"
				+ "641,655,645,646,647,648,"
				+ "649,880,888,881,882,883,889,884,885,886,887,"
				+ "701,770,870,878,871,872,873,879,874,875,876,877,"
				+ "699,702,771,707,708,709,718,"
				+ "703,704,705,706,"
				+ "710,711,772,"
				+ "717,894,"
				+ "712,713,714,715,716,898,890,891,892,893,"
				+ "720,773,"
				+ "721,736,748,749,"
				+ "1500,"
				+ "722,"
				+ "731,732,895,896,897,"
				+ "723,"
				+ "724,"
				+ "1511,1510,1512,1513,1514,1515,"
				+ "725,745,"
				+ "726,"
				+ "727,735,"
				+ "728,733,734,"
				+ "729,744,"
				+ "730,"
				+ "737,738,739,774,"
				+ "740,741,742,743,"
				+ "747,746,785,786,787,"
				+ "780,781,788,789,790,791,792,793,"
				+ "782,"
				+ "783,784,"
				+ "750,775,"
				+ "751,752,753,"
				+ "754,"
				+ "755,756,"
				+ "757,758,"
				+ "759,761,776,"
				+ "762,763,"
				+ "764,765,766,"
				+ "767,768,769,"
				+ "801,860,802,"
				+ "803,"
				+ "804,805,806,816,807,808,809,810,820,821,811,812,861,813,814,815,"
				+ "830,831,832,842,843,833,834,835,836,837,838,839,844,845,846,847,840,841,850,862,665,"
				+ "901,902,903,904,905,906,"
				+ "1011,1012,"
				+ "1001,1020,"
				+ "1002,1021,"
				+ "1004,"
				+ "1101,1170,"
				+ "1102,1171,"
				+ "1104,1105,1106,1107,"
				+ "1108,1109,1110,"
				+ "1115,1116,1172,"
				+ "1129,1173,"
				+ "1130,1135,1136,1174,"
				+ "1149,1175,"
				+ "1150,1151,1152,"
				+ "1153,1154,"
				+ "1155,1156,"
				+ "1157,1158,"
				+ "1159,1160,"
				+ "1165,1166,1176,"
				+ "1301,1304,"
				+ "1302,1305,"
				+ "1303,1306,"
				+ "1401,1404,"
				+ "1402,1405,"
				+ "1403,"
				+ "1420,1421,"
				+ "1440,"
				+ "1460,1470,1471,"
				+ "1415,"
				+ "1201,1210,"
				+ "1202,1211,"
				+ "1212,"
				+ "1213,"
				+ "1214,"
				+ "1215,"
				+ "1204"
		));

		//  convert html
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Installing HTML converter...");
		AppSettings.logFile = AgentUtils.installConverthtml(context);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "convertHtmlFolder: " + AppSettings.logFile);

		CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{SERVER        }  ", "LOAD APPLICATION FINISHED");
		
		//	comet rest backend
		if (AppSettings.applicationConfigBackup.isCometIntegrationEnabled()) {
			// The Comet backend is created only when the integration is enabled. Otherwise
			// restBackend is not assigned by this method.
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "------------------------------------------------------");
			CCometRestConnectionManager cometRestConnectionManager = new CCometRestConnectionManager(
					AppSettings.applicationConfigBackup.getCometRestApiUrl(), 
					AppSettings.applicationConfigBackup.getCometRestApiKey());
			AppSettings.restBackend = new CCometRestBackend(cometRestConnectionManager);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "------------------------------------------------------");
		}
		
		// start the free connections thread (3 minutes)
  		CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[main          ]  ", "starting XStudio free connections thread with a timeout of 3 minutes...");
		// 180000 ms is the 3 minutes named in the trace above. This thread is stopped and joined
		// in destroy(), so it must be started before the servlet can be destroyed.
		freeConnectionsThread = new FreeConnectionsThread(180000);
		freeConnectionsThread.start();

  		CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{SERVER        }  ", "starting daily process...");
  		// The schedule time must have the form "H:M", as in "02:30", which gives hour 2 and minute
  		// 30. A value without ':' throws ArrayIndexOutOfBoundsException, and a non-numeric part
  		// throws NumberFormatException. Either one aborts loading after the free connections
  		// thread has already started.
  		int hour	= Integer.parseInt(AppSettings.applicationConfigBackup.getDailyProcessScheduleTime().split(":")[0]);
  		int minute	= Integer.parseInt(AppSettings.applicationConfigBackup.getDailyProcessScheduleTime().split(":")[1]);
  		// The daily process runs at the configured hour and minute, with seconds fixed at 0.
  		configHolder	= new ConfigHolder(hour, minute, 0);
		configHolder.start();
	}

	// method to add CORS headers
	private void addCorsHeaders(HttpServletResponse response) {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "adding headers (for cross-origin request sharing): API v3");
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.addHeader("Access-Control-Allow-Methods", "POST, GET, PUT, OPTIONS, DELETE, HEAD");
		response.addHeader("Access-Control-Allow-Credentials", "true");
		response.addHeader("Access-Control-Allow-Headers", "Origin, Accept, X-Requested-With, Content-Type, Access-Control-Request-Method, Access-Control-Request-Headers, Authorization");
		response.addHeader("Access-Control-Max-Age", "1728000");
	}

	/**
	 * This turns the JSON reply of a command into the HTTP status of the response. It only sets
	 * the status. It never writes the body, except through sendError when the reply is null.
	 */
	private void applyResult(HttpServletResponse response, String responseBuffer) {

		// A null reply from the command is the only case that sends an error body. If sendError
		// itself fails, the status is still set to 500.
		if (responseBuffer == null) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "no response from the method!");
			try {
				response.sendError(500, "no response from the method!");
			} catch (IOException ioEx) {
				response.setStatus(500);
			}
			return;
		}

		String status = "success";
		String message = "";
		try {
			// If the body is not valid JSON, the exception is swallowed and status stays
			// "success", so any non-JSON reply is answered with 200. A JSON object without
			// "result" also keeps "success". A missing "message" only leaves the message empty.
			JSONObject jsonObject = new JSONObject(responseBuffer);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "valid json content");

			try {
				status = jsonObject.getString("result");
			} catch (JSONException jsonEx) {
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "no result in json");
			}
			try {
				message = jsonObject.getString("message");
			} catch (JSONException jsonEx) {
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "no message in json");
			}
		} catch (JSONException jsonEx) {
		}
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "result=" + status + "   message=" + message);

		// The "result" value maps to an HTTP status, compared without regard to case. Unknown
		// values fall through to 500. Note that "failure" maps to 404 and "change_password" maps
		// to 100.
		if (status.equalsIgnoreCase("success")) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "SUCCESS: 200");
			response.setStatus(200);

		} else if (status.equalsIgnoreCase("change_password")) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "CONTINUE: 100");
			response.setStatus(100);
			
		} else if (status.equalsIgnoreCase("no-content")) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "NO-CONTENT: 204");
			response.setStatus(204);
			
		} else if (status.equalsIgnoreCase("bad-request")) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "BAD-REQUEST: 400");
			response.setStatus(400);
			
		} else if (status.equalsIgnoreCase("forbidden")) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "FORBIDDEN: 403");
			response.setStatus(403);
			
		} else if (status.equalsIgnoreCase("failure")) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "FAILURE: 404");
			response.setStatus(404);
			
		} else if (status.equalsIgnoreCase("crash")) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "CRASH: 500");
			response.setStatus(500);
			
		} else {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "UNDETERMINED: 500 / " + status);
			response.setStatus(500);
		}
	}
	
	/**
	 * Returns true if the session is missing, not authenticated or timed out
	 */
	private boolean isSessionTimedOut2(HttpServletRequest request, HttpServletResponse response, boolean updateAccess) {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "=======================================================");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "checking if the session is valid or not...");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "- timeout setting            = " + AppSettings.applicationConfigBackup.getLogoutTimeout());
		// The setting is in seconds and is turned into milliseconds here. A setting of 0 means no
		// timeout: it becomes Long.MAX_VALUE, so the elapsed-time test below can never be true.
		// For example, a setting of 1800 gives 1800000 ms, which is 30 minutes.
		long logoutTimeOut	= AppSettings.applicationConfigBackup.getLogoutTimeout() * 1000;
		if (logoutTimeOut == 0)
			logoutTimeOut = Long.MAX_VALUE;
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "- logout timeout (in millis) = " + logoutTimeOut);

		HttpSession session	= request.getSession(false);
		// A session only counts when it already exists and the id the client sent is still valid.
		// getSession(false) never creates a new session here.
		if ((session != null) && request.isRequestedSessionIdValid()) {
			//	check if session is authenticated yet
			Long lastAccess		= (Long) session.getAttribute("last_access_time");
			String xstudioUserId= (String) session.getAttribute("user_id");
			CLocalization locale= (CLocalization) session.getAttribute("localization");
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "- lastAccessTime             = " + lastAccess);
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "- currentTimeMillis          = " + System.currentTimeMillis());
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "- userId                     = " + xstudioUserId);
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "- localization               = " + locale);
			// All three attributes are written at login. If any one is missing, the session is
			// treated as not authenticated. It is invalidated and also dropped from eventQueue, so
			// destroy() will not invalidate it a second time.
			if ((lastAccess == null) || (xstudioUserId == null) || (locale == null)) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] User not authenticated");
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==> invalidating session...");
				session.invalidate();
				synchronized (eventQueue) {
					eventQueue.remove(session);
				}
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] isSessionTimedOut() returning true (null attributes)...");
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "=======================================================");
				return true;
			} else if ((lastAccess != null) && ((System.currentTimeMillis() - lastAccess) > logoutTimeOut)) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] last access time=" + CCalendarUtils.millisTimeToDateString(lastAccess.longValue()) + " ==> difference=" + CCalendarUtils.millisTimeToDurationString((System.currentTimeMillis() - lastAccess.longValue())) + ": TIMEOUT!");
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==> invalidating session...");
				session.invalidate();
				synchronized (eventQueue) {
					eventQueue.remove(session);
				}
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] isSessionTimedOut() returning true (timeout)...");
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "=======================================================");
				return true;
			} else {
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] last access time=" + CCalendarUtils.millisTimeToDateString(lastAccess.longValue()) + " ==> difference=" + CCalendarUtils.millisTimeToDurationString((System.currentTimeMillis() - lastAccess.longValue())) + ": OK");
				// Only callers that pass updateAccess slide the timeout window forward. A check
				// that passes false leaves the last access time as it was.
				if (updateAccess)
					session.setAttribute("last_access_time", System.currentTimeMillis());
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] isSessionTimedOut() returning false...");
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{SERVER        }  ", "=======================================================");
				return false;
			}
		} else {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "Session is null or invalidated (maybe because of a timeout)!");
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "Please ensure you're authenticated.");
			return true;
		}
	}

	// command from the "command" parameter, else from the request path
	private String getCommand(HttpServletRequest request) {
		String method = request.getParameter("command");
		if ((method == null) || (method.trim().length() == 0)) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "no command parameter found, switchin to path-command...");
			// This runs when "command" is absent or blank. The leading '/' is cut from the path
			// info, so "/login" gives "login". A request with no path info makes getPathInfo()
			// return null, and this line then throws.
			method = request.getPathInfo().substring(1);
		}
		return method;
	}
	
	// removes request ids older than two hours from the idempotency store
	@SuppressWarnings("unchecked")
	private void clearExpiredRequests() {
		Iterator iterator	= idempotencyStore.entrySet().iterator();
		Map.Entry pair;
		while (iterator.hasNext()) {
        	pair = (Map.Entry) iterator.next();
        	// An entry expires once its stored time is more than 7200000 ms (2 hours) behind the
        	// current time. Values must be Long timestamps in milliseconds and keys must be
        	// Strings, or the casts here throw ClassCastException. Removal goes through the
        	// iterator so the map is not changed under the loop.
        	if ((Long)pair.getValue() < (CCalendarUtils.getCurrentTimeMillis() - 7200000L)) {
        		System.out.println("- - - - idempotencyStore size = " + idempotencyStore.size());
        		System.out.println("- - - - clearing requestId " + (String)pair.getKey() + "...");
        		iterator.remove();
        	}
        }
	}
	
	/**
	 * This answers CORS preflight requests with the CORS headers and a fixed JSON success body.
	 */
	public void doOptions(HttpServletRequest request, HttpServletResponse response) {
		addCorsHeaders(response);
		response.setContentType("application/json; charset=utf-8");
		PrintWriter printWriter = null;
		try {
			printWriter = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		printWriter.println("{\"result\": "
					+ "\"success\", "
					+ "\"message\": "
					+ "\"preflight successful\"} ");
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void destroy() {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "DESTROY");

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "stopping threadFreeConnections...");
    	// Both worker threads are stopped and waited for before sessions are invalidated and
    	// drivers deregistered. This keeps them from using sessions or connections that are being
    	// torn down.
    	freeConnectionsThread.stop();
    	freeConnectionsThread.waitUntilFinished();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "stopping dailyProcess...");
		configHolder.stop();
		configHolder.waitUntilFinished();

		// This waits one more second after both threads report that they have finished, before the
		// sessions are torn down.
		CUtils.sleep(1000L);
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "invalidating " + eventQueue.size() + " sessions...");
		// Sessions are invalidated while holding the eventQueue lock, the same lock taken by the
		// session check when it removes a session. Null entries are allowed in the queue and are
		// skipped.
		synchronized (eventQueue) {
			for (HttpSession session : (Vector<HttpSession>)eventQueue) {
				if (session != null) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "- invalidating " + session.getId() + "...");
					session.invalidate();
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "- null session, no need to invalidate");
				}
			}
		}
		
		// Every JDBC driver visible to DriverManager is deregistered. A failure on one driver is
		// printed and does not stop the loop.
		Enumeration drivers = DriverManager.getDrivers();
		Driver driver;
		while (drivers.hasMoreElements()) {
		   driver = (Driver) drivers.nextElement();
		   CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "deregistering driver " + driver);
		   try {
		      DriverManager.deregisterDriver(driver);
		   } catch (SQLException e) {
		       e.printStackTrace();
		   }
		}	

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "clearing the push context map...");
		// The shared maps are replaced rather than cleared. Any code still holding the old
		// reference keeps the old contents. The fields are volatile so that other threads see the
		// new instances.
		pendingRequests = new LinkedHashMap();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "clearing the session vector...");
		eventQueue = new Vector();

		super.destroy();
	}

}
