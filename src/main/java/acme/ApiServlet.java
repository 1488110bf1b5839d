package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentMap;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.CNetworkInfo;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CPluginConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.utils.network.CCometRestBackend;
import com.zenrano.xcommon.utils.network.CCometRestConnectionManager;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;
import com.zenrano.xcommon.utils.network.CSmbFactory;
import java.io.File;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import javax.servlet.ServletContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servlet that boots the REST API server. init() loads every configuration file from the web
 * application directory, then runs a chain of settings checks that ends in loadApplication().
 */
public class ApiServlet extends HttpServlet implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
	/**
	 * This is static, so it is shared by every instance of the servlet.
	 */
	public static boolean                         debugEnabled         = false;

	public static boolean                         shuttingDown         = false;
	public static String                          serverMessage        = "";
	/**
	 * Shared across requests. volatile covers only the reference itself, not access to the map's
	 * contents.
	 */
	public static volatile LinkedHashMap          pendingRequests      = new LinkedHashMap();

	/**
	 * This holds the HttpSession objects that destroy() invalidates. Every access that changes it
	 * is done under its own lock.
	 */
	// active HTTP sessions
	public static volatile Vector                 eventQueue           = new Vector();

	private static FreeConnectionsThread freeConnectionsThread = null;
	private static ConfigHolder          configHolder          = null;
	public static volatile HashMap       sessionAttributes     = new HashMap();
	public static volatile HashMap       requestCache          = new HashMap();
	public static volatile HashMap       tokenMap              = new HashMap();
	public static        Vector          activeListeners       = new Vector();
	// password reset tokens issued by resetPassword; checkToken accepts only these
	public static        Vector          issuedTokens          = new Vector();
	/**
	 * This maps request ids (String) to the time they were stored, as Long milliseconds.
	 * clearExpiredRequests() relies on these types.
	 */
	public                 ConcurrentMap idempotencyStore;

	// Dispatches a POST command: authentication, password reset and plugin data calls
	// authenticate by themselves, all other commands need a valid session.
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		addCorsHeaders(response);
		response.setContentType("application/json; charset=utf-8");
		PrintWriter   writer   = null;
		String        command  = getCommand(request);

		System.out.println(">>>>>>>>>>>> POST COMMAND = " + command);



			if(command.equalsIgnoreCase("authenticate"))
			{
				System.out.println("\n\n--------------------------------------------------------------------------------");
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  POST - authenticate()");
				String value = SessionAuthHelper.authenticateUser2(request);
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  authenticate() returning " + value);
				applyResult(response, value);
				writer = response.getWriter();
				writer.println(value);
				if(response.getStatus()==HttpServletResponse.SC_OK)
				{
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "authentication OK");
					HttpSession session = request.getSession(false);

					// ADD SESSION TO LIST OF ACTIVE SESSIONS //////////////////////////////////
					synchronized(eventQueue)
					{
						eventQueue.add(session);
					}
					long         lastAccessTime = System.currentTimeMillis();
					session.setAttribute("last_access_time", lastAccessTime);
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "initializing last_access_time=" + CCalendarUtils.millisTimeToDateString(lastAccessTime) + " in session [" + session.getId() + "]...");

					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "doGet: valid existing session: " + session.getId());

					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / MaxInactiveInterval              = " + session.getMaxInactiveInterval() + " in seconds");
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / CreationTime                     = " + CCalendarUtils.millisTimeToDateString(session.getCreationTime()));
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / LastAccessedTime                 = " + CCalendarUtils.millisTimeToDateString(session.getLastAccessedTime()));
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / LastAccessedTime (poll filtered) = " + CCalendarUtils.millisTimeToDateString((Long)session.getAttribute("last_access_time")));
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / user_id                          = " + session.getAttribute("user_id"));
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / only_update_user_password        = " + session.getAttribute("only_update_user_password"));
					String language = ((CLocalization)session.getAttribute("localization")).getLanguage();
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / Language                         = " + language);
				}
				else if(response.getStatus()==100)
				{
					response.setStatus(HttpServletResponse.SC_OK);
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "the user needs to change his/her password");

					HttpSession session = request.getSession(false);

					// ADD SESSION TO LIST OF ACTIVE SESSIONS //////////////////////////////////
					synchronized(eventQueue)
					{
						eventQueue.add(session);
					}
					synchronized(session)
					{
						session.setAttribute("only_update_user_password", true);
					}
					long lastAccessTime = System.currentTimeMillis();
					session.setAttribute("last_access_time", lastAccessTime);
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "initializing last_access_time=" + CCalendarUtils.millisTimeToDateString(lastAccessTime) + " in session [" + session.getId() + "]...");

					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "doGet: valid existing session: " + session.getId());

					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / MaxInactiveInterval              = " + session.getMaxInactiveInterval() + " in seconds");
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / CreationTime                     = " + CCalendarUtils.millisTimeToDateString(session.getCreationTime()));
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / LastAccessedTime                 = " + CCalendarUtils.millisTimeToDateString(session.getLastAccessedTime()));
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / LastAccessedTime (poll filtered) = " + CCalendarUtils.millisTimeToDateString((Long)session.getAttribute("last_access_time")));
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / user_id                          = " + session.getAttribute("user_id"));
					CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / only_update_user_password        = " + session.getAttribute("only_update_user_password"));
					String language = ((CLocalization)session.getAttribute("localization")).getLanguage();
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / Language                         = " + language);
				}
				else
				{
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "authentication KO");
					HttpSession session = request.getSession(false);
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "{SERVER        }  ", "invalidating session...");
					if (session != null) session.invalidate(); // refused before any session was opened (disabled or orphan user)

					synchronized(eventQueue)
					{
						eventQueue.remove(session);
					}		
				}
				System.out.println("\n\n--------------------------------------------------------------------------------\n\n");
			}
			else if(command.equalsIgnoreCase("resetUserPassword"))
			{
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  POST - resetUserPassword()");
					String username  = request.getParameter("username");
					String value     = ApiHandlers.resetPassword(username);
					CUtils.sleep(2000);
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  resetUserPassword() returning " + value);
					writer = response.getWriter();
					writer.println(value);
			}
			else if(command.equalsIgnoreCase("getPluginRequirementData"))
			{
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  POST - getPluginRequirementData()");
					String value = SessionAuthHelper.authenticateUser2(request);
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  inner authentication returned " + value);
					applyResult(response, value);
					writer = response.getWriter();
					if(response.getStatus()!=HttpServletResponse.SC_OK)
					{
						writer.println(value);
					}
					else
					{
						HttpSession session = request.getSession(false);
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "doGet: valid existing session: " + session.getId());
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / MaxInactiveInterval              = " + session.getMaxInactiveInterval() + " in seconds");
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / CreationTime                     = " + CCalendarUtils.millisTimeToDateString(session.getCreationTime()));
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / LastAccessedTime                 = " + CCalendarUtils.millisTimeToDateString(session.getLastAccessedTime()));
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / user_id                          = " + session.getAttribute("user_id"));
						String requirementId = request.getParameter("requirementId");
						String res = PluginDataProvider.getRequirementData(session, requirementId);
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  getPluginRequirementData() returning " + res);
						applyResult(response, res);
						writer.println(res);
					}
			}
			else if(command.equalsIgnoreCase("getPluginBugData"))
			{
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  POST - getPluginBugData()");
					String value = SessionAuthHelper.authenticateUser2(request);
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  inner authentication returned " + value);
					applyResult(response, value);
					writer = response.getWriter();
					if(response.getStatus()!=HttpServletResponse.SC_OK)
					{
						writer.println(value);
					}
					else
					{
						HttpSession session = request.getSession(false);
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "doGet: valid existing session: " + session.getId());
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / MaxInactiveInterval              = " + session.getMaxInactiveInterval() + " in seconds");
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / CreationTime                     = " + CCalendarUtils.millisTimeToDateString(session.getCreationTime()));
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / LastAccessedTime                 = " + CCalendarUtils.millisTimeToDateString(session.getLastAccessedTime()));
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / user_id                          = " + session.getAttribute("user_id"));
						String bugId  = request.getParameter("bugId");
						String res = PluginDataProvider.getBugData(session, bugId);
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  getPluginBugData() returning " + res);
						applyResult(response, res);
						writer.println(res);
					}
			}
			else if(isSessionTimedOut2(request, response, !command.equalsIgnoreCase("registerForPushNotification")))
			{
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "SESSION TIMED OUT");
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				writer = response.getWriter();
				writer.println("{\"result\": \"failure\", \"message\": \"Session expired or invalidated!\"}");
			}
			else
			{
				HttpSession session = request.getSession(false);
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "doGet: valid existing session: " + session.getId());
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / MaxInactiveInterval              = " + session.getMaxInactiveInterval() + " in seconds");
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / CreationTime                     = " + CCalendarUtils.millisTimeToDateString(session.getCreationTime()));
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / LastAccessedTime                 = " + CCalendarUtils.millisTimeToDateString(session.getLastAccessedTime()));
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / LastAccessedTime (poll filtered) = " + CCalendarUtils.millisTimeToDateString((Long)session.getAttribute("last_access_time")));
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / user_id                          = " + session.getAttribute("user_id"));
				CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] POST / only_update_user_password        = " + session.getAttribute("only_update_user_password"));

				if(command.equalsIgnoreCase("updateUserPassword"))
				{
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateUserPassword()");
					String password  = request.getParameter("password");
					String token     = request.getParameter("token");
					String value     = UserApi.changePassword(session, password, token);
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  updateUserPassword() returning " + value);
					applyResult(response, value);
					if(response.getStatus()==HttpServletResponse.SC_OK)
					{
						// INVALIDATE SESSION //////////////////////////////////////////////////////
						SessionAuthHelper.closeContextsForSession(session.getId(), Integer.parseInt(""+session.getAttribute("user_id")));
						CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "]  invalidating session...");
						session.invalidate();
						synchronized(eventQueue)
						{
							eventQueue.remove(session);
						}
					}
					writer = response.getWriter();
					if(value==null)
					{
						writer.println(JsonApiHelper.errorResponse("null returned by server"));
					}	
					writer.println(CTextUtils.replaceInvisibleCharactersInJson(value));
				}
				else if(session.getAttribute("only_update_user_password")==null || (Boolean)session.getAttribute("only_update_user_password")==false)
				{
					if(command.equalsIgnoreCase("confirmSsoAuthentication"))
					{
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - confirmSsoAuthentication()");
						// ADD TO SESSION LIST /////////////////////////////////////////////////////
						synchronized(eventQueue)
						{
							eventQueue.add(session);
						}		
						writer = response.getWriter();
						writer.println("{\"result\": \"success\", \"message\": \"\"}");
					}
					else if(command.equalsIgnoreCase("logout"))
					{
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - logout()");
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] checking if we logged in with SSO...");
						boolean isSsoSession = SessionAuthHelper.isSsoLogin(session);
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] SSO session: " + isSsoSession);
						// INVALIDATE SESSION //////////////////////////////////////////////////////
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "==> closing contexts");
						SessionAuthHelper.closeContextsForSession(session.getId(), Integer.parseInt(""+session.getAttribute("user_id")));
						CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "previous sessionVector: " + eventQueue);
						synchronized(eventQueue)
						{
							eventQueue.remove(session);
						}
						CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "session " + session.getId() + " removed from the storage...");
						CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "new sessionVector: " + eventQueue);
						if(isSsoSession==false)
						{
							CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "==> invalidating session...");
							try
							{
								session.invalidate();
							}
							catch(Exception ex)
							{
								CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "{SERVER        }  ", "Error: couldn't invalidate the session");
								ex.printStackTrace();
							}
						}	
						String value = JsonApiHelper.resultResponse(1);
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[-] ==>  logout() returning " + value);
						writer = response.getWriter();
						writer.println(value);
					}
					else
					{
						String value = "{\"result\": \"failure\", \"message\": \"unexpected exit\"} ";
						try
						{
							if(command.equalsIgnoreCase("updateServerSettings"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateServerSettings()");
								value = ApiHandlers.updateServerSettings(session, request);
							}					
							else if(command.equalsIgnoreCase("checkUserPassword"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - checkUserPassword()");
								value = ApiHandlers.getSettingsJson(session, request);
							}
							else if(command.equalsIgnoreCase("updateUserPreferences"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateUserPreferences()");
								value = ApiHandlers.saveUserPreferences(session, request);
							}
							else if(command.equalsIgnoreCase("verifySignatures"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifySignatures()");
								value = ApiHandlers.verifyBatch(session, request);
							}
							else if(command.equalsIgnoreCase("deleteRequirementConnector"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteRequirementConnector()");
								String connectorIndex = request.getParameter("connectorIndex");
								value = ApiHandlers.deleteConnector(session, connectorIndex);
							}
							else if(command.equalsIgnoreCase("deleteBugConnector"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteBugConnector()");
								String connectorIndex = request.getParameter("connectorIndex");
								value = ApiHandlers.deleteBugConnector(session, connectorIndex);
							}
							else if(command.equalsIgnoreCase("clearUserPreferences"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - clearUserPreferences()");
								value = ApiHandlers.clearUserPreferences(session);
							}
							else if(command.equalsIgnoreCase("restartServer"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - restartServer()");
								String nightly = request.getParameter("nightly");
								value = ApiHandlers.restartServer(session, nightly);
							}
							else if(command.equalsIgnoreCase("runDailyProcess"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - runDailyProcess()");
								value = ApiHandlers.reinitialize(session);
							}
							else if(command.equalsIgnoreCase("checkDatabaseIntegrity"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - checkDatabaseIntegrity()");
								value = ApiHandlers.checkDatabaseIntegrity(session, request);
							}
							else if(command.equalsIgnoreCase("importData"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - importData()");
								String importFileName    = request.getParameter("filename");
								String importType        = request.getParameter("importType");
								String importFormat      = request.getParameter("importFormat");
								String conflictResolutionStr     = request.getParameter("conflictResolution");
								value = ApiHandlers.importFile(session, request, importFileName, importType, importFormat, conflictResolutionStr);
							}
							else if(command.equalsIgnoreCase("importPackage"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - importData()");
								String packageId    = request.getParameter("packageId");
								value = ApiHandlers.importFileDefault(session, request, packageId);
							}
							else if(command.equalsIgnoreCase("buyPackage"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - importData()");
								String packageId    = request.getParameter("packageId");
								String licenseKey     = request.getParameter("licenseKey");
								value = ApiHandlers.importPackageByKey(session, request, packageId, licenseKey);
							}
							else if(command.equalsIgnoreCase("_setDateIfNull"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - _setDateIfNull()");
								String id             = request.getParameter("id");
								String date           = request.getParameter("date");
								String tableName      = request.getParameter("tableName");
								String idFieldName    = request.getParameter("idFieldName");
								String dateFieldName  = request.getParameter("dateFieldName");
								value = ApiHandlers.queryRecord(session, id, date, tableName, idFieldName, dateFieldName);
							}
							else if(command.equalsIgnoreCase("_setDate"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - _setDate()");
								String id             = request.getParameter("id");
								String date           = request.getParameter("date");
								String tableName      = request.getParameter("tableName");
								String idFieldName    = request.getParameter("idFieldName");
								String dateFieldName  = request.getParameter("dateFieldName");
								value = ApiHandlers.queryRecordSummary(session, id, date, tableName, idFieldName, dateFieldName);
							}
							else if(command.equalsIgnoreCase("updateUserPhoto"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateUserPhoto()");
								String userId    = request.getParameter("userId");
								value = UserApi.uploadUserPhoto(session, request, userId);
							}
							else if(command.equalsIgnoreCase("deleteUserPhoto"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteUserPhoto()");
								String userId    = request.getParameter("userId");
								value = UserApi.deleteUserPhoto(session, userId);
							}
							else if(command.equalsIgnoreCase("uploadAttachment"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - uploadAttachment()");
								String treeType           = request.getParameter("treeType");
								String attachmentName     = request.getParameter("attachmentName");
								String nodeType           = request.getParameter("nodeType");
								String nodeId             = request.getParameter("nodeId");
								value = ApiHandlers.uploadNodeAttachment(session, request, treeType, attachmentName, nodeType, nodeId);
							}
							else if(command.equalsIgnoreCase("uploadTestcaseExecutionAttachment"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - uploadTestcaseExecutionAttachment()");
								String treeType           = request.getParameter("treeType");
								String attachmentName     = request.getParameter("attachmentName");
								String sessionId          = request.getParameter("sessionId");
								String testcaseId         = request.getParameter("testcaseId");
								String agentId            = request.getParameter("agentId");
								String instanceIndex      = request.getParameter("instanceIndex");
								value = ApiHandlers.uploadAttachments(session, request, treeType, attachmentName, sessionId, testcaseId, agentId, instanceIndex);
							}
							else if(command.equalsIgnoreCase("deleteAttachments"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteAttachments()");
								String treeType           = request.getParameter("treeType");
								String attachmentIds      = request.getParameter("attachmentIds");
								String attachmentNames    = request.getParameter("attachmentNames");
								String nodeType           = request.getParameter("nodeType");
								String nodeId             = request.getParameter("nodeId");
								value = ApiHandlers.deleteAttachments2(session, treeType, attachmentIds, attachmentNames, nodeType, nodeId);
							}
							else if(command.equalsIgnoreCase("deleteTestcaseExecutionAttachments"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteTestcaseExecutionAttachments()");
								String treeType           = request.getParameter("treeType");
								String attachmentIds      = request.getParameter("attachmentIds");
								String attachmentNames    = request.getParameter("attachmentNames");
								String sessionId          = request.getParameter("sessionId");
								String testcaseId         = request.getParameter("testcaseId");
								String agentId            = request.getParameter("agentId");
								String instanceIndex      = request.getParameter("instanceIndex");
								value = ApiHandlers.uploadAttachments(session, treeType, attachmentIds, attachmentNames, sessionId, testcaseId, agentId, instanceIndex);
							}
							else if(command.equalsIgnoreCase("uploadEmbeddedImage"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - uploadEmbeddedImage()");
								String embeddedImageName       = request.getParameter("embeddedImageName");
								value = ApiHandlers.uploadEmbeddedImage(session, request, embeddedImageName);
							}
							else if(command.equalsIgnoreCase("createCustomField"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createCustomField()");
								String nodeType           = request.getParameter("nodeType");
								value = ApiHandlers.createCustomField2(session, request, nodeType);
							}
							else if(command.equalsIgnoreCase("updateCustomField"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateCustomField()");
								String nodeType               = request.getParameter("nodeType");
								String customFieldType        = request.getParameter("customFieldType");
								value = ApiHandlers.updateCustomField2(session, request, nodeType, customFieldType);
							}
							else if(command.equalsIgnoreCase("deleteCustomFields"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteCustomFields()");
								String treeType           = request.getParameter("treeType");
								String customFieldIds     = request.getParameter("customFieldIds");
								String customFieldTypes   = request.getParameter("customFieldTypes");
								value = ApiHandlers.deleteCustomFields2(session, treeType, customFieldIds, customFieldTypes);
							}
							else if(command.equalsIgnoreCase("createTimetag"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createTimetag()");
								String timetagName = request.getParameter("timetagName");
								value = ApiHandlers.addTimetag(session, timetagName);
							}
							else if(command.equalsIgnoreCase("deleteTimetag"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteTimetag()");
								String timetagId = request.getParameter("timetagId");
								value = ApiHandlers.deleteTimetag(session, timetagId);
							}
							else if(command.equalsIgnoreCase("selectTimetag"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - selectTimetag()");
								String timetagId = request.getParameter("timetagId");
								value = ApiHandlers.selectTimetag(session, timetagId);
							}
							else if(command.equalsIgnoreCase("setNewFeaturesAsNotified"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - setNewFeaturesAsNotified()");
								value = DashboardJson.setNewFeaturesNotified(session);
							}
							else if(command.equalsIgnoreCase("createDefinition"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createDefinition()");
								value = ApiHandlers.createDefinition(session, request);
							}
							else if(command.equalsIgnoreCase("deleteDefinitions"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteDefinitions()");
								value = ApiHandlers.deleteDefinitions(session, request.getParameter("definitionIds"));
							}
							else if(command.equalsIgnoreCase("createFolder"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createFolder()");
								String treeType        = request.getParameter("treeType");
								String parentFolderId  = request.getParameter("parentFolderId");
								value = ApiHandlers.createFolder2(session, request, treeType, parentFolderId);
							}
							else if(command.equalsIgnoreCase("createFolderUnderCategory"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createFolderUnderCategory()");
								String parentFolderId  = request.getParameter("parentFolderId");
								String categoryId      = request.getParameter("categoryId");
								value = ApiHandlers.createFolderInCategory(session, request, parentFolderId, categoryId);
							}
							else if(command.equalsIgnoreCase("createFolderUnderCompany"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createFolderUnderCompany()");
								String treeType        = request.getParameter("treeType");
								String parentFolderId  = request.getParameter("parentFolderId");
								String companyId       = request.getParameter("companyId");
								value = ApiHandlers.createFolderUnderCompany2(session, request, treeType, parentFolderId, companyId);
							}
							else if(command.equalsIgnoreCase("createFolderUnderProject"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createFolderUnderProject()");
								String parentFolderId  = request.getParameter("parentFolderId");
								String projectId       = request.getParameter("projectId");
								value = ApiHandlers.createFolderInProject(session, request, parentFolderId, projectId);
							}
							else if(command.equalsIgnoreCase("updateFolderDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateFolderDetails()");
								String treeType  = request.getParameter("treeType");
								value = ApiHandlers.updateFolder2(session, request, treeType);
							}
							else if(command.equalsIgnoreCase("copyFolder"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyFolder()");
								String folderId            = request.getParameter("folderId");
								String newFolderName       = request.getParameter("folderName");
								String treeType            = request.getParameter("treeType");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = ApiHandlers.copyFolder(session, folderId, newFolderName, treeType, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("copyFolderToCategory"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyFolderToCategory()");
								String folderId                  = request.getParameter("folderId");
								String newFolderName             = request.getParameter("folderName");
								String treeType                  = request.getParameter("treeType");
								String destParentCategoryId  = request.getParameter("destParentCategoryId");
								value = ApiHandlers.copyFolderToCategory(session, folderId, newFolderName, treeType, destParentCategoryId);
							}
							else if(command.equalsIgnoreCase("copyFolderToCompany"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyFolderToCompany()");
								String folderId                  = request.getParameter("folderId");
								String newFolderName             = request.getParameter("folderName");
								String treeType                  = request.getParameter("treeType");
								String destParentCompanyId  = request.getParameter("destParentCompanyId");
								value = ApiHandlers.copyFolderToCompany(session, folderId, newFolderName, treeType, destParentCompanyId);
							}

							else if(command.equalsIgnoreCase("moveFoldersToFolder"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveFoldersToFolder()");
								String treeType                  = request.getParameter("treeType");
								String folderIds                 = request.getParameter("folderIds");
								String folderNames               = request.getParameter("folderNames");
								String destParentFolderId        = request.getParameter("destParentFolderId");
								String destParentFolderName      = request.getParameter("destParentFolderName");
								value = ApiHandlers.moveFoldersToFolder(session, treeType, folderIds, folderNames, destParentFolderId, destParentFolderName);
							}
							else if(command.equalsIgnoreCase("moveFoldersToProjectFolder"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveFoldersToProjectFolder()");
								String folderIds                        = request.getParameter("folderIds");
								String folderNames                      = request.getParameter("folderNames");
								String destParentProjectFolderId        = request.getParameter("destParentProjectFolderId");
								String destParentProjectFolderName      = request.getParameter("destParentProjectFolderName");
								value = ApiHandlers.moveFoldersToProjectFolder(session, folderIds, folderNames, destParentProjectFolderId, destParentProjectFolderName);
							}
							else if(command.equalsIgnoreCase("moveFoldersToCategory"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveFoldersToCategory()");
								String folderIds                        = request.getParameter("folderIds");
								String folderNames                      = request.getParameter("folderNames");
								String destParentCategoryId        = request.getParameter("destParentCategoryId");
								String destParentCategoryName      = request.getParameter("destParentCategoryName");
								value = ApiHandlers.moveFoldersToCategory(session, folderIds, folderNames, destParentCategoryId, destParentCategoryName);
							}
							else if(command.equalsIgnoreCase("moveFoldersToCompany"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveFoldersToCompany()");
								String folderIds                 = request.getParameter("folderIds");
								String folderNames               = request.getParameter("folderNames");
								String treeType                  = request.getParameter("treeType");
								String destParentCompanyId        = request.getParameter("destParentCompanyId");
								String destParentCompanyName      = request.getParameter("destParentCompanyName");
								value = ApiHandlers.moveFoldersToCompany2(session, folderIds, folderNames, treeType, destParentCompanyId, destParentCompanyName);
							}
							else if(command.equalsIgnoreCase("moveFoldersToProject"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveFoldersToProject()");
								String folderIds                 = request.getParameter("folderIds");
								String folderNames               = request.getParameter("folderNames");
								String treeType                  = request.getParameter("treeType");
								String destParentProjectId        = request.getParameter("destParentProjectId");
								String destParentProjectName      = request.getParameter("destParentProjectName");
								value = ApiHandlers.moveFoldersToProject(session, folderIds, folderNames, treeType, destParentProjectId, destParentProjectName);
							}
							else if(command.equalsIgnoreCase("moveFoldersToRoot"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveFoldersToRoot()");
								String folderIds                 = request.getParameter("folderIds");
								String folderNames               = request.getParameter("folderNames");
								String treeType                  = request.getParameter("treeType");
								value = ApiHandlers.moveFoldersToRoot2(session, folderIds, folderNames, treeType);
							}
							else if(command.equalsIgnoreCase("emptyFolders"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - emptyFolders()");
								String treeType                  = request.getParameter("treeType");
								String folderIds                 = request.getParameter("folderIds");
								value = ApiHandlers.emptyFolders2(session, treeType, folderIds);
							}
							else if(command.equalsIgnoreCase("deleteFolders"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteFolders()");
								String treeType                  = request.getParameter("treeType");
								String folderIds                 = request.getParameter("folderIds");
								value = ApiHandlers.deleteFolders2(session, treeType, folderIds);
							}
							else if(command.equalsIgnoreCase("createTreeFilter"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createTreeFilter()");
								String treeType  = request.getParameter("treeType");
								value = ApiHandlers.createTreeFilter(session, request, treeType);
							}
							else if(command.equalsIgnoreCase("deleteTreeFilters"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteTreeFilters()");
								String treeFilterIds  = request.getParameter("treeFilterIds");
								value = ApiHandlers.deleteTreeFilters(session, treeFilterIds);
							}
							else if(command.equalsIgnoreCase("createCompany"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createCompany()");
								value = ApiHandlers.createCompany(session, request);
							}
							else if(command.equalsIgnoreCase("updateCompanyDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateCompanyDetails()");
								value = ApiHandlers.updateCompany(session, request);
							}
							else if(command.equalsIgnoreCase("deleteCompanies"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteCompanies()");
								String companyIds  = request.getParameter("companyIds");
								value = ApiHandlers.deleteCompanies(session, companyIds);
							}
							else if(command.equalsIgnoreCase("createCategory"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createCategory()");
								value = ApiHandlers.createCategory(session, request);
							}
							else if(command.equalsIgnoreCase("updateCategoryDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateCategoryDetails()");
								value = ApiHandlers.updateCategory(session, request);
							}
							else if(command.equalsIgnoreCase("deleteCategories"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteCategories()");
								String categoryIds  = request.getParameter("categoryIds");
								value = ApiHandlers.deleteCategories(session, categoryIds);
							}
							else if(command.equalsIgnoreCase("createMessage"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createMessage()");
								String nodeType  = request.getParameter("nodeType");
								String nodeIds   = request.getParameter("nodeIds");
								value = ApiHandlers.sendMessage(session, request, nodeType, nodeIds);
							}
							else if(command.equalsIgnoreCase("broadcastMessage"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - broadcastMessage()");
								value = ApiHandlers.broadcastMessage(session, request);
							}
							else if(command.equalsIgnoreCase("createSut"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createSut()");
								String parentFolderId  = request.getParameter("parentFolderId");
								value = SutReportService.createSut(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("updateSutDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSutDetails()");
								value = SutReportService.updateSutDetails(session, request);
							}
							else if(command.equalsIgnoreCase("linkSutToRequirements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkSutToRequirements()");
								String connectorIndex  = request.getParameter("connectorIndex");
								String sutId           = request.getParameter("sutId");
								value = SutReportService.linkSutToRequirements(session, request, connectorIndex, sutId);
							}
							else if(command.equalsIgnoreCase("insertSutCustomFieldValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertSutCustomFieldValue()");
								String sutId             = request.getParameter("sutId");
								String customFieldType   = request.getParameter("customFieldType");
								String customFieldId     = request.getParameter("customFieldId");
								String customFieldValue  = request.getParameter("customFieldValue");
								value = SutReportService.insertSutCustomFieldValue(session, sutId, customFieldType, customFieldId, customFieldValue);
							}
							else if(command.equalsIgnoreCase("copySuts"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copySuts()");
								String sutIds            = request.getParameter("sutIds");
								String sutNames          = request.getParameter("sutNames");
								String destParentFolderId   = request.getParameter("destParentFolderId");
								value = SutReportService.copySuts(session, sutIds, sutNames, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("moveSuts"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveSuts()");
								String sutIds  = request.getParameter("sutIds");
								String destParentFolderId   = request.getParameter("destParentFolderId");
								value = SutReportService.moveSuts(session, sutIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("freezeSut"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - freezeSut()");
								String sutId  = request.getParameter("sutId");
								value = SutReportService.freezeSut(session, sutId);
							}
							else if(command.equalsIgnoreCase("unfreezeSut"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - unfreezeSut()");
								String sutId  = request.getParameter("sutId");
								value = SutReportService.unfreezeSut(session, sutId);
							}
							else if(command.equalsIgnoreCase("signSut"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - signSut()");
								String sutId      = request.getParameter("sutId");
								String textToken  = request.getParameter("textToken");
								String consent    = request.getParameter("consent");
								value = SutReportService.signSut(session, sutId, textToken, consent);
							}
							else if(command.equalsIgnoreCase("verifySutSignature"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifySutSignature()");
								String sutId  = request.getParameter("sutId");
								value = SutReportService.verifySutSignature(session, sutId);
							}
							else if(command.equalsIgnoreCase("deleteSuts"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteSuts()");
								String sutIds  = request.getParameter("sutIds");
								value = SutReportService.deleteSuts(session, sutIds);
							}
							else if(command.equalsIgnoreCase("createRequirement"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createRequirement()");
								String parentFolderId  = request.getParameter("parentFolderId");
								value = RequirementHandlers.createRequirement(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("createGenericRequirement"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createGenericRequirement()");
								String parentFolderId  = request.getParameter("parentFolderId");
								value = RequirementHandlers.createGenericRequirement(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("createExternalRequirement"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createExternalRequirement()");
								String connectorIndex  = request.getParameter("connectorIndex");
								String projectName     = request.getParameter("projectName");
								value = RequirementHandlers.createExternalRequirement(session, request, connectorIndex, projectName);
							}
							else if(command.equalsIgnoreCase("insertRequirementCustomFieldValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertRequirementCustomFieldValue()");
								String requirementId     = request.getParameter("requirementId");
								String customFieldType   = request.getParameter("customFieldType");
								String customFieldId     = request.getParameter("customFieldId");
								String customFieldValue  = request.getParameter("customFieldValue");
								value = RequirementHandlers.updateTestLinks(session, requirementId, customFieldType, customFieldId, customFieldValue);
							}
							else if(command.equalsIgnoreCase("linkRequirementToRequirements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkRequirementToRequirements()");
								String connectorIndex1  = request.getParameter("connectorIndex1");
								String requirementId    = request.getParameter("requirementId");
								String connectorIndex2  = request.getParameter("connectorIndex2");
								value = RequirementHandlers.updateRequirementLinks(session, request, connectorIndex1, requirementId, connectorIndex2);
							}
							else if(command.equalsIgnoreCase("linkRequirementToSuts"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkRequirementToSuts()");
								String connectorIndex  = request.getParameter("connectorIndex");
								String requirementId   = request.getParameter("requirementId");
								value = RequirementHandlers.updateTestCoverage(session, request, connectorIndex, requirementId);
							}
							else if(command.equalsIgnoreCase("linkRequirementToSpecifications"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkRequirementToSpecifications()");
								String connectorIndex  = request.getParameter("connectorIndex");
								String requirementId   = request.getParameter("requirementId");
								value = RequirementHandlers.updateSpecCoverage(session, request, connectorIndex, requirementId);
							}
							else if(command.equalsIgnoreCase("linkRequirementToTests"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkRequirementToTests()");
								String connectorIndex  = request.getParameter("connectorIndex");
								String requirementId   = request.getParameter("requirementId");
								value = RequirementHandlers.updateTestCoverageByTests(session, request, connectorIndex, requirementId);
							}
							else if(command.equalsIgnoreCase("copyRequirements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyRequirements()");
								String requirementIds         = request.getParameter("requirementIds");
								String requirementNames       = request.getParameter("requirementNames");
								String destParentFolderId     = request.getParameter("destParentFolderId");
								value = RequirementHandlers.addCustomFieldValue(session, requirementIds, requirementNames, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("moveRequirements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveRequirements()");
								String requirementIds         = request.getParameter("requirementIds");
								String destParentFolderId     = request.getParameter("destParentFolderId");
								value = RequirementHandlers.moveRequirements(session, requirementIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("moveGenericRequirements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveGenericRequirements()");
								String requirementIds         = request.getParameter("requirementIds");
								String destParentFolderId     = request.getParameter("destParentFolderId");
								value = RequirementHandlers.relocateRequirements(session, requirementIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("freezeRequirement"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - freezeRequirement()");
								String requirementId  = request.getParameter("requirementId");
								value = RequirementHandlers.deleteRequirements(session, requirementId);
							}
							else if(command.equalsIgnoreCase("unfreezeRequirement"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - unfreezeRequirement()");
								String requirementId  = request.getParameter("requirementId");
								value = RequirementHandlers.setRequirementFlagOff(session, requirementId);
							}
							else if(command.equalsIgnoreCase("signRequirement"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - signRequirement()");
								String requirementId  = request.getParameter("requirementId");
								String textToken      = request.getParameter("textToken");
								String consent        = request.getParameter("consent");
								value = RequirementHandlers.linkRequirements(session, requirementId, textToken, consent);
							}
							else if(command.equalsIgnoreCase("verifyRequirementSignature"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifyRequirementSignature()");
								String requirementId  = request.getParameter("requirementId");
								value = RequirementHandlers.runRequirementCheckSimple(session, requirementId);
							}
							else if(command.equalsIgnoreCase("deleteRequirements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteRequirements()");
								String requirementIds         = request.getParameter("requirementIds");
								value = RequirementHandlers.deleteRequirementsBatch(session, requirementIds);
							}
							else if(command.equalsIgnoreCase("deleteGenericRequirements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteGenericRequirements()");
								String requirementIds         = request.getParameter("requirementIds");
								value = RequirementHandlers.countRequirementsBatch(session, requirementIds);
							}
							else if(command.equalsIgnoreCase("updateRequirementDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateRequirementDetails()");
								value = RequirementHandlers.updateRequirement(session, request);
							}
							else if(command.equalsIgnoreCase("updateRequirementsStatus"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateRequirementsStatus()");
								String requirementIds  = request.getParameter("requirementIds");
								String status          = request.getParameter("status");
								value = ApiHandlers.updateNodeProperties(session, (short)4, requirementIds, 5, status);
							}
							else if(command.equalsIgnoreCase("updateRequirementsPriority"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateRequirementsPriority()");
								String requirementIds  = request.getParameter("requirementIds");
								String priority        = request.getParameter("priority");
								value = ApiHandlers.updateNodeProperties(session, (short)4, requirementIds, 4, priority);
							}
							else if(command.equalsIgnoreCase("updateRequirementsRisk"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateRequirementsRisk()");
								String requirementIds  = request.getParameter("requirementIds");
								String risk            = request.getParameter("risk");
								value = ApiHandlers.updateNodeProperties(session, (short)4, requirementIds, 8, risk);
							}
							else if(command.equalsIgnoreCase("updateRequirementsType"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateRequirementsType()");
								String requirementIds  = request.getParameter("requirementIds");
								String type            = request.getParameter("type");
								value = ApiHandlers.updateNodeProperties(session, (short)4, requirementIds, 6, type);
							}
							else if(command.equalsIgnoreCase("createSpecification"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createSpecification()");
								String parentFolderId  = request.getParameter("parentFolderId");
								value = SpecificationApi.createSpecification(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("insertSpecificationCustomFieldValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertSpecificationCustomFieldValue()");
								String specificationId   = request.getParameter("specificationId");
								String customFieldType   = request.getParameter("customFieldType");
								String customFieldId     = request.getParameter("customFieldId");
								String customFieldValue  = request.getParameter("customFieldValue");
								value = SpecificationApi.updateCustomField(session, specificationId, customFieldType, customFieldId, customFieldValue);
							}
							else if(command.equalsIgnoreCase("linkSpecificationToSpecifications"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkSpecificationToSpecifications()");
								String specificationId  = request.getParameter("specificationId");
								value = SpecificationApi.setSpecificationsStatus(session, request, specificationId);
							}
							else if(command.equalsIgnoreCase("linkSpecificationToRequirements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkSpecificationToRequirements()");
								String connectorIndex     = request.getParameter("connectorIndex");
								String specificationId    = request.getParameter("specificationId");
								value = SpecificationApi.linkSpecificationTests(session, request, connectorIndex, specificationId);
							}
							else if(command.equalsIgnoreCase("linkSpecificationToTests"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkSpecificationToTests()");
								String specificationId  = request.getParameter("specificationId");
								value = SpecificationApi.updateSpecificationCoverage(session, request, specificationId);
							}
							else if(command.equalsIgnoreCase("copySpecifications"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copySpecifications()");
								String specificationIds    = request.getParameter("specificationIds");
								String specificationNames  = request.getParameter("specificationNames");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = SpecificationApi.copySpecifications(session, specificationIds, specificationNames, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("moveSpecifications"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveSpecifications()");
								String specificationIds    = request.getParameter("specificationIds");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = SpecificationApi.moveSpecificationsToFolder(session, specificationIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("freezeSpecification"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - freezeSpecification()");
								String specificationId  = request.getParameter("specificationId");
								value = SpecificationApi.deactivateSpecification(session, specificationId);
							}
							else if(command.equalsIgnoreCase("unfreezeSpecification"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - unfreezeSpecification()");
								String specificationId  = request.getParameter("specificationId");
								value = SpecificationApi.activateSpecification(session, specificationId);
							}
							else if(command.equalsIgnoreCase("signSpecification"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - signSpecification()");
								String specificationId  = request.getParameter("specificationId");
								String textToken        = request.getParameter("textToken");
								String consent          = request.getParameter("consent");
								value = SpecificationApi.executeSpecificationOperation(session, specificationId, textToken, consent);
							}
							else if(command.equalsIgnoreCase("verifySpecificationSignature"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifySpecificationSignature()");
								String specificationId  = request.getParameter("specificationId");
								value = SpecificationApi.executeSpecificationAction(session, specificationId);
							}
							else if(command.equalsIgnoreCase("deleteSpecifications"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteSpecifications()");
								String specificationIds    = request.getParameter("specificationIds");
								value = SpecificationApi.deleteSpecifications(session, specificationIds);
							}
							else if(command.equalsIgnoreCase("updateSpecificationDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSpecificationDetails()");
								value = SpecificationApi.updateSpecification(session, request);
							}
							else if(command.equalsIgnoreCase("updateSpecificationsStatus"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSpecificationsStatus()");
								String specificationIds   = request.getParameter("specificationIds");
								String status             = request.getParameter("status");
								value = ApiHandlers.updateNodeProperties(session, (short)5, specificationIds, 4, status);
							}
							else if(command.equalsIgnoreCase("updateSpecificationsPriority"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSpecificationsPriority()");
								String specificationIds   = request.getParameter("specificationIds");
								String priority           = request.getParameter("priority");
								value = ApiHandlers.updateNodeProperties(session, (short)5, specificationIds, 5, priority);
							}
							else if(command.equalsIgnoreCase("createAttribute"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createAttribute()");
								value = TestRestService.createAttribute(session, request);
							}
							else if(command.equalsIgnoreCase("updateAttribute"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateAttribute()");
								String attributeType    = request.getParameter("attributeType");
								value = TestRestService.updateAttribute(session, request, attributeType);
							}
							else if(command.equalsIgnoreCase("deleteAttributes"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteAttributes()");
								String attributeTypes  = request.getParameter("attributeTypes");
								String attributeIds    = request.getParameter("attributeIds");
								value = TestRestService.deleteAttributes(session, attributeTypes, attributeIds);
							}
							else if(command.equalsIgnoreCase("createParameter"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createParameter()");
								value = TestRestService.createParameter(session, request);
							}
							else if(command.equalsIgnoreCase("updateParameter"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateParameter()");
								String parameterType = request.getParameter("parameterType");
								value = TestRestService.updateParameter(session, request, parameterType);
							}
							else if(command.equalsIgnoreCase("deleteParameters"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteParameters()");
								String parameterTypes  = request.getParameter("parameterTypes");
								String parameterIds    = request.getParameter("parameterIds");
								value = TestRestService.deleteParameters(session, parameterTypes, parameterIds);
							}
							else if(command.equalsIgnoreCase("getCombinationsOfParameterValues"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - getCombinationsOfParameterValues()");
								String algorithm    = request.getParameter("algorithm");
								value = TestRestService.generateCombinations(session, request, algorithm);
							}
							else if(command.equalsIgnoreCase("createScanningJob"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createScanningJob()");
								String categoryId             = request.getParameter("categoryId");
								String confId                 = request.getParameter("confId");
								String agentId                = request.getParameter("agentId");
								value = TestRestService.createScanningJob(session, request, categoryId, confId, agentId);
							}
							else if(command.equalsIgnoreCase("createTest"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createTest()");
								String parentFolderId  = request.getParameter("parentFolderId");
								value = TestRestService.createTest(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("generateTests"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createTest()");
								String treeType                = request.getParameter("treeType");
								String srcFolderId             = request.getParameter("srcFolderId");
								String destFolderId            = request.getParameter("destFolderId");
								String defaultTestType         = request.getParameter("defaultTestType");
								String defaultTestStatus       = request.getParameter("defaultTestStatus");
								String defaultTestPriority     = request.getParameter("defaultTestPriority");
								String renameFolderIfExisting  = request.getParameter("renameFolderIfExisting");
								String renameTestIfExisting    = request.getParameter("renameTestIfExisting");
								value = TestRestService.generateTestsFromFolder(session, request, treeType, srcFolderId, destFolderId, defaultTestType, defaultTestStatus, defaultTestPriority, renameFolderIfExisting, renameTestIfExisting);
							}
							else if(command.equalsIgnoreCase("generateTestcases"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - generateTestcases()");
								String exploratorySessionId  = request.getParameter("exploratorySessionId");
								String destParentFolderId    = request.getParameter("destParentFolderId");
								value = TestRestService.createTestsFromExploratorySession(session, request, exploratorySessionId, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("updateTestDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestDetails()");
								value = TestRestService.updateTest(session, request);
							}
							else if(command.equalsIgnoreCase("updateTestScope"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestScope()");
								String testId  = request.getParameter("testId");
								value = TestRestService.saveTestChanges(session, request, testId);
							}
							else if(command.equalsIgnoreCase("updateTestAuthor"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestAuthor()");
								String testId    = request.getParameter("testId");
								String authorId  = request.getParameter("userId");
								value = TestRestService.setTestOwner(session, testId, authorId);
							}
							else if(command.equalsIgnoreCase("updateTestDeveloper"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestDeveloper()");
								String testId       = request.getParameter("testId");
								String developerId  = request.getParameter("userId");
								value = TestRestService.setTestAssignee(session, testId, developerId);
							}
							else if(command.equalsIgnoreCase("updateTestTestcases"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestTestcases()");
								String testId        = request.getParameter("testId");
								String testcaseIds   = request.getParameter("testcaseIds");
								value = TestRestService.sortTestcases(session, request, testId, testcaseIds);
							}
							else if(command.equalsIgnoreCase("updateTestsStatus"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestsStatus()");
								String testIds  = request.getParameter("testIds");
								String status   = request.getParameter("status");
								value = ApiHandlers.updateNodeProperties(session, (short)6, testIds, 10, status);
							}
							else if(command.equalsIgnoreCase("updateTestsPriority"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestsPriority()");
								String testIds    = request.getParameter("testIds");
								String priority   = request.getParameter("priority");
								value = ApiHandlers.updateNodeProperties(session, (short)6, testIds, 2, priority);
							}
							else if(command.equalsIgnoreCase("updateTestsType"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestsType()");
								String testIds  = request.getParameter("testIds");
								String type     = request.getParameter("type");
								value = ApiHandlers.updateNodeProperties(session, (short)6, testIds, 13, type);
							}
							else if(command.equalsIgnoreCase("updateTestEstimatedTime"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestEstimatedTime()");
								String testId         = request.getParameter("testId");
								String estimatedTime  = request.getParameter("estimatedTime");
								value = TestRestService.setTestEstimatedTime(session, testId, estimatedTime);
							}
							else if(command.equalsIgnoreCase("_updateScanningJob"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - _updateScanningJob()");
								String scanningJobId      = request.getParameter("scanningJobId");
								String scanningJobStatus  = request.getParameter("scanningJobStatus");
								value = TestRestService.updateScanningJob(session, request, scanningJobId, scanningJobStatus);
							}
							else if(command.equalsIgnoreCase("insertTestCustomFieldValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertTestCustomFieldValue()");
								String testId            = request.getParameter("testId");
								String customFieldType   = request.getParameter("customFieldType");
								String customFieldId     = request.getParameter("customFieldId");
								String customFieldValue  = request.getParameter("customFieldValue");
								value = TestRestService.setTestCustomFieldValue(session, testId, customFieldType, customFieldId, customFieldValue);
							}
							else if(command.equalsIgnoreCase("insertTestAttributeValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertTestAttributeValue()");
								String testId           = request.getParameter("testId");
								String attributeType    = request.getParameter("attributeType");
								String attributeId      = request.getParameter("attributeId");
								String attributeValue   = request.getParameter("attributeValue");
								value = TestRestService.setTestAttributeValue(session, testId, attributeType, attributeId, attributeValue);
							}
							else if(command.equalsIgnoreCase("removeTestAttributeValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - removeTestAttributeValue()");
								String testId           = request.getParameter("testId");
								String attributeType    = request.getParameter("attributeType");
								String attributeId      = request.getParameter("attributeId");
								value = TestRestService.deleteTestAttributeValue(session, testId, attributeType, attributeId);
							}
							else if(command.equalsIgnoreCase("linkTestToRequirements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkTestToRequirements()");
								String connectorIndex  = request.getParameter("connectorIndex");
								String testId          = request.getParameter("testId");
								value = TestRestService.setTestRequirements(session, request, connectorIndex, testId);
							}
							else if(command.equalsIgnoreCase("linkTestToSpecifications"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkTestToSpecifications()");
								String testId    = request.getParameter("testId");
								value = TestRestService.setTestSpecifications(session, request, testId);
							}
							else if(command.equalsIgnoreCase("copyTests"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyTests()");
								String testIds            = request.getParameter("testIds");
								String testNames          = request.getParameter("testNames");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = TestRestService.copyTests(session, testIds, testNames, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("moveTests"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveTests()");
								String testIds            = request.getParameter("testIds");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = TestRestService.moveTests(session, testIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("freezeTest"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - freezeTest()");
								String testId  = request.getParameter("testId");
								value = TestRestService.freezeTest(session, testId);
							}
							else if(command.equalsIgnoreCase("unfreezeTest"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - unfreezeTest()");
								String testId  = request.getParameter("testId");
								value = TestRestService.unfreezeTest(session, testId);
							}
							else if(command.equalsIgnoreCase("signTest"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - signTest()");
								String testId          = request.getParameter("testId");
								String textToken       = request.getParameter("textToken");
								String consent         = request.getParameter("consent");
								value = TestRestService.approveTest(session, testId, textToken, consent);
							}
							else if(command.equalsIgnoreCase("verifyTestSignature"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifyTestSignature()");
								String testId  = request.getParameter("testId");
								value = TestRestService.getTestApprovals(session, testId);
							}
							else if(command.equalsIgnoreCase("deleteTests"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteTests()");
								String testIds  = request.getParameter("testIds");
								value = TestRestService.deleteTests(session, testIds);
							}
							else if(command.equalsIgnoreCase("createTestcase"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createTestcase()");
								String testId  = request.getParameter("testId");
								value = TestRestService.createTestcase(session, request, testId);
							}
							else if(command.equalsIgnoreCase("createTestcaseReferencingReusableTestcase"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createTestcaseReferencingReusableTestcase()");
								String testId                = request.getParameter("testId");
								String reusableTestcaseId   = request.getParameter("reusableTestcaseId");
								value = TestRestService.createReusableTestcaseLink(session, request, testId, reusableTestcaseId);
							}
							else if(command.equalsIgnoreCase("updateTestcaseDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestcaseDetails()");
								value = TestRestService.updateTestcase(session, request);
							}
							else if(command.equalsIgnoreCase("updateTestcaseProcedure"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestcaseProcedure()");
								String testcaseId  = request.getParameter("testcaseId");
								value = TestRestService.updateTestcaseProcedure(session, request, testcaseId);
							}
							else if(command.equalsIgnoreCase("updateTestcasesReadyForManualExecution"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestcasesReadyForManualExecution()");
								String testcaseIds                   = request.getParameter("testcaseIds");
								String readyForManualExecution  = request.getParameter("readyForManualExecution");
								value = ApiHandlers.updateNodeProperties(session, (short)7, testcaseIds, 8, readyForManualExecution);
							}
							else if(command.equalsIgnoreCase("updateTestcasesReadyForAutomatedExecution"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestcasesReadyForAutomatedExecution()");
								String testcaseIds                     = request.getParameter("testcaseIds");
								String readyForAutomatedExecution  = request.getParameter("readyForAutomatedExecution");
								value = ApiHandlers.updateNodeProperties(session, (short)7, testcaseIds, 3, readyForAutomatedExecution);
							}
							else if(command.equalsIgnoreCase("insertTestcaseCustomFieldValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertTestcaseCustomFieldValue()");
								String testcaseId        = request.getParameter("testcaseId");
								String customFieldType   = request.getParameter("customFieldType");
								String customFieldId     = request.getParameter("customFieldId");
								String customFieldValue  = request.getParameter("customFieldValue");
								value = TestRestService.setTestcaseCustomFieldValue(session, testcaseId, customFieldType, customFieldId, customFieldValue);
							}
							else if(command.equalsIgnoreCase("insertTestcaseParameterValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertTestcaseParameterValue()");
								String testcaseId      = request.getParameter("testcaseId");
								String parameterType   = request.getParameter("parameterType");
								String parameterId     = request.getParameter("parameterId");
								String parameterValue  = request.getParameter("parameterValue");
								value = TestRestService.setTestcaseParameterValue(session, testcaseId, parameterType, parameterId, parameterValue);
							}
							else if(command.equalsIgnoreCase("removeTestcaseParameterValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - removeTestcaseParameterValue()");
								String testcaseId     = request.getParameter("testcaseId");
								String parameterType  = request.getParameter("parameterType");
								String parameterId    = request.getParameter("parameterId");
								value = TestRestService.deleteTestcaseParameterValue(session, testcaseId, parameterType, parameterId);
							}
							else if(command.equalsIgnoreCase("copyTestcases"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyTestcases()");
								String testcaseIds    = request.getParameter("testcaseIds");
								String testcaseNames  = request.getParameter("testcaseNames");
								String destTestId    = request.getParameter("destTestId");
								value = TestRestService.copyTestcases(session, testcaseIds, testcaseNames, destTestId);
							}
							else if(command.equalsIgnoreCase("freezeTestcase"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - freezeTestcase()");
								String testcaseId  = request.getParameter("testcaseId");
								value = TestRestService.freezeTestcase(session, testcaseId);
							}
							else if(command.equalsIgnoreCase("unfreezeTestcase"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - unfreezeTestcase()");
								String testcaseId  = request.getParameter("testcaseId");
								value = TestRestService.unfreezeTestcase(session, testcaseId);
							}
							else if(command.equalsIgnoreCase("signTestcase"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - signTestcase()");
								String testcaseId      = request.getParameter("testcaseId");
								String textToken       = request.getParameter("textToken");
								String consent         = request.getParameter("consent");
								value = TestRestService.approveTestcase(session, testcaseId, textToken, consent);
							}
							else if(command.equalsIgnoreCase("verifyTestcaseSignature"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifyTestcaseSignature()");
								String testcaseId  = request.getParameter("testcaseId");
								value = TestRestService.getTestcaseApprovals(session, testcaseId);
							}
							else if(command.equalsIgnoreCase("deleteTestcases"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteTestcases()");
								String testcaseIds  = request.getParameter("testcaseIds");
								value = TestRestService.deleteTestcases(session, testcaseIds);
							}
							else if(command.equalsIgnoreCase("createCampaign"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createCampaign()");
								String parentFolderId  = request.getParameter("parentFolderId");
								value = AgentResolver.createCampaign(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("createResidualCampaign"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createResidualCampaign()");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								String srcSessionIds       = request.getParameter("srcSessionIds");
								String rulesMask           = request.getParameter("rulesMask");
								value = AgentResolver.createResidualCampaign(session, request, destParentFolderId, srcSessionIds, rulesMask);
							}
							else if(command.equalsIgnoreCase("updateCampaignDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateCampaignDetails()");
								value = AgentResolver.updateCampaignDetails(session, request);
							}
							else if(command.equalsIgnoreCase("updateCampaignTests"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateCampaignTests()");
								String campaignId  = request.getParameter("campaignId");
								String testIds     = request.getParameter("testIds");
								value = AgentResolver.updateCampaignTests(session, campaignId, testIds);
							}
							else if(command.equalsIgnoreCase("updateCampaignAddTests"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateCampaignAddTests()");
								String campaignId     = request.getParameter("campaignId");
								String testIdsToAdd   = request.getParameter("testIds");
								value = AgentResolver.updateCampaignAddTests(session, campaignId, testIdsToAdd);
							}
							else if(command.equalsIgnoreCase("updateCampaignRemoveTests"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateCampaignRemoveTests()");
								String campaignId        = request.getParameter("campaignId");
								String testIdsToRemove   = request.getParameter("testIds");
								value = AgentResolver.updateCampaignRemoveTests(session, campaignId, testIdsToRemove);
							}
							else if(command.equalsIgnoreCase("updateCampaignTestsOrder"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateCampaignTestsOrder()");
								String campaignId        = request.getParameter("campaignId");
								String orderedTestIds    = request.getParameter("testIds");
								value = AgentResolver.updateCampaignTestsOrder(session, campaignId, orderedTestIds);
							}
							else if(command.equalsIgnoreCase("deleteCampaigns"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteCampaigns()");
								String campaignIds  = request.getParameter("campaignIds");
								value = AgentResolver.deleteCampaigns(session, campaignIds);
							}
							else if(command.equalsIgnoreCase("moveCampaigns"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveCampaigns()");
								String campaignIds     = request.getParameter("campaignIds");
								String parentFolderId  = request.getParameter("destParentFolderId");
								value = AgentResolver.moveCampaigns(session, campaignIds, parentFolderId);
							}
							else if(command.equalsIgnoreCase("copyCampaigns"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyCampaign()");
								String campaignIds         = request.getParameter("campaignIds");
								String newCampaignName     = request.getParameter("campaignNames");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = AgentResolver.copyCampaigns(session, campaignIds, newCampaignName, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("freezeCampaign"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - freezeCampaign()");
								String campaignId  = request.getParameter("campaignId");
								value = AgentResolver.freezeCampaign(session, campaignId);
							}
							else if(command.equalsIgnoreCase("unfreezeCampaign"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - unfreezeCampaign()");
								String campaignId  = request.getParameter("campaignId");
								value = AgentResolver.unfreezeCampaign(session, campaignId);
							}
							else if(command.equalsIgnoreCase("signCampaign"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - signCampaign()");
								String campaignId  = request.getParameter("campaignId");
								String textToken   = request.getParameter("textToken");
								String consent     = request.getParameter("consent");
								value = AgentResolver.signCampaign(session, campaignId, textToken, consent);
							}
							else if(command.equalsIgnoreCase("verifyCampaignSignature"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifyCampaignSignature()");
								String campaignId  = request.getParameter("campaignId");
								value = AgentResolver.verifyCampaignSignature(session, campaignId);
							}
							else if(command.equalsIgnoreCase("deleteDeprecatedResultsFromCampaign"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteDeprecatedResultsFromCampaign()");
								String campaignId  = request.getParameter("campaignId");
								value = AgentResolver.deleteDeprecatedResultsFromCampaign(session, campaignId);
							}
							else if(command.equalsIgnoreCase("deleteAllDeprecatedResults"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteAllDeprecatedResults()");
								value = AgentResolver.deleteAllDeprecatedResults(session);
							}
							else if(command.equalsIgnoreCase("createSchedule"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createSchedule()");
								String campaignId              = request.getParameter("campaignId");
								String sutId                   = request.getParameter("sutId");
								String parentFailedRule        = request.getParameter("parentFailedRule");
								String parentUnknownRule       = request.getParameter("parentUnknownRule");
								String monitoringAgentId          = request.getParameter("monitoringAgentId");
								String monitoringConfigurationId  = request.getParameter("monitoringConfigurationId");
								String synchronizationScheme             = request.getParameter("pick");
								value = AgentResolver.createSchedule(session, request, campaignId, sutId, parentFailedRule, parentUnknownRule, monitoringAgentId, monitoringConfigurationId, synchronizationScheme);
							}
							else if(command.equalsIgnoreCase("updateScheduleDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateScheduleDetails()");
								value = AgentResolver.updateScheduleDetails(session, request);
							}
							else if(command.equalsIgnoreCase("updateScheduleScheduling"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateScheduleScheduling()");
								String scheduleId  = request.getParameter("scheduleId");
								value = AgentResolver.updateScheduleScheduling(session, request, scheduleId);
							}
							else if(command.equalsIgnoreCase("updateScheduleAgents"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateScheduleAgents()");
								String scheduleId          = request.getParameter("scheduleId");
								String agentIds            = request.getParameter("agentIds");
								String nbInstances         = request.getParameter("nbInstances");
								String synchronizations    = request.getParameter("synchronizations");
								String synchronizationScheme          = request.getParameter("pick");
								value = AgentResolver.updateScheduleAgents(session, scheduleId, agentIds, nbInstances, synchronizations, synchronizationScheme);
							}
							else if(command.equalsIgnoreCase("updateScheduleConfigurations"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateScheduleConfigurations()");
								String scheduleId      = request.getParameter("scheduleId");
								String categoryIds     = request.getParameter("categoryIds");
								String configurationIds   = request.getParameter("configurationIds");
								value = AgentResolver.updateScheduleConfigurations(session, request, scheduleId, categoryIds, configurationIds);
							}
							else if(command.equalsIgnoreCase("updateScheduleOperator"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateScheduleOperator()");
								String scheduleId  = request.getParameter("scheduleId");
								String operatorId  = request.getParameter("operatorId");
								value = AgentResolver.updateScheduleOperator(session, scheduleId, operatorId);
							}
							else if(command.equalsIgnoreCase("updateScheduleSut"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateScheduleSut()");
								String scheduleId  = request.getParameter("scheduleId");
								String sutId       = request.getParameter("sutId");
								value = AgentResolver.updateScheduleSut(session, scheduleId, sutId);
							}
							else if(command.equalsIgnoreCase("updateSchedulesFollowers"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSchedulesFollowers()");
								String scheduleIds  = request.getParameter("scheduleIds");
								String followerIds  = request.getParameter("followerIds");
								value = AgentResolver.updateSchedulesFollowers(session, scheduleIds, followerIds);
							}
							else if(command.equalsIgnoreCase("addSchedulesFollower"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - addSchedulesFollower()");
								String scheduleIds  = request.getParameter("scheduleIds");
								String followerId   = request.getParameter("followerId");
								value = AgentResolver.addSchedulesFollower(session, scheduleIds, followerId);
							}
							else if(command.equalsIgnoreCase("removeSchedulesFollower"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - removeSchedulesFollower()");
								String scheduleIds  = request.getParameter("scheduleIds");
								String followerId   = request.getParameter("followerId");
								value = AgentResolver.removeSchedulesFollower(session, scheduleIds, followerId);
							}
							else if(command.equalsIgnoreCase("deleteSchedules"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteSchedules()");
								String scheduleIds  = request.getParameter("scheduleIds");
								value = AgentResolver.deleteSchedules(session, scheduleIds);
							}
							else if(command.equalsIgnoreCase("copySchedules"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copySchedules()");
								String scheduleIds        = request.getParameter("scheduleIds");
								String scheduleNames      = request.getParameter("scheduleNames");
								String destCampaignId  = request.getParameter("destCampaignId");
								value = AgentResolver.copySchedules(session, scheduleIds, scheduleNames, destCampaignId);
							}
							else if(command.equalsIgnoreCase("createSession"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createSession()");
								String campaignId              = request.getParameter("campaignId");
								String sutId                   = request.getParameter("sutId");
								String scheduleId              = request.getParameter("scheduleId");
								String parentFailedRule        = request.getParameter("parentFailedRule");
								String parentUnknownRule       = request.getParameter("parentUnknownRule");
								String monitoringAgentId          = request.getParameter("monitoringAgentId");
								String monitoringConfigurationId  = request.getParameter("monitoringConfigurationId");
								String synchronizationScheme             = request.getParameter("pick");
								value = AgentResolver.createSession(session, request, campaignId, sutId, scheduleId, parentFailedRule, parentUnknownRule, monitoringAgentId, monitoringConfigurationId, synchronizationScheme);
							}
							else if(command.equalsIgnoreCase("mergeSessions"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - mergeSessions()");
								String parentFolderId  = request.getParameter("destParentFolderId");
								String sessionIds      = request.getParameter("sessionIds");
								String mergeType       = request.getParameter("mergeType");
								value = AgentResolver.mergeSessions(session, request, sessionIds, parentFolderId, mergeType);
							}
							else if(command.equalsIgnoreCase("initializeSessionResults"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - initializeSessionResults()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.initializeSessionResults(session, request, sessionId);
							}
							else if(command.equalsIgnoreCase("updateSessionDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionDetails()");
								value = AgentResolver.updateSessionDetails(session, request);
							}
							else if(command.equalsIgnoreCase("updateSessionConfigurations"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertCampaignSessionConfigurations()");
								String sessionId          = request.getParameter("sessionId");
								String monitoringCategoryIds     = request.getParameter("categoryIds");
								String monitoringConfigurationIds   = request.getParameter("configurationIds");
								value = AgentResolver.updateSessionConfigurations(session, request, sessionId, monitoringCategoryIds, monitoringConfigurationIds);
							}
							else if(command.equalsIgnoreCase("updateSessionOperator"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionOperator()");
								String sessionId    = request.getParameter("sessionId");
								String operatorId   = request.getParameter("operatorId");
								value = AgentResolver.updateSessionOperator(session, sessionId, operatorId);
							}
							else if(command.equalsIgnoreCase("updateSessionSut"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionSut()");
								String sessionId  = request.getParameter("sessionId");
								String sutId      = request.getParameter("sutId");
								value = AgentResolver.updateSessionSut(session, sessionId, sutId);
							}
							else if(command.equalsIgnoreCase("updateSessionsStatus"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionsStatus()");
								String sessionIds  = request.getParameter("sessionIds");
								String status      = request.getParameter("status");
								value = ApiHandlers.updateNodeProperties(session, (short)9, sessionIds, 8, status);
							}
							else if(command.equalsIgnoreCase("updateSessionState"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionState()");
								String sessionId  = request.getParameter("sessionId");
								String state      = request.getParameter("state");
								value = AgentResolver.updateSessionState(session, sessionId, state);
							}
							else if(command.equalsIgnoreCase("updateSessionAgentState"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionAgentState()");
								String sessionId  = request.getParameter("sessionId");
								String agentId    = request.getParameter("agentId");
								String state      = request.getParameter("state");
								value = AgentResolver.updateSessionAgentState(session, sessionId, agentId, state);
							}
							else if(command.equalsIgnoreCase("updateSessionGeneratedSut"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionGeneratedSut()");
								String sessionId      = request.getParameter("sessionId");
								String sourceSutId    = request.getParameter("originalSutId");
								String sutName = request.getParameter("sutName");
								String sutVersion   = request.getParameter("sutVersion");
								value = AgentResolver.updateSessionGeneratedSut(session, sessionId, sourceSutId, sutName, sutVersion);
							}
							else if(command.equalsIgnoreCase("updateSessionMonitoredServers"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionMonitoredServers()");
								String sessionId          = request.getParameter("sessionId");
								String monitoredServerIds    = request.getParameter("monitoredServerIds");
								value = AgentResolver.updateSessionMonitoredServers(session, sessionId, monitoredServerIds);
							}
							else if(command.equalsIgnoreCase("insertMonitoringResults"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertMonitoringResults()");
								String monitorId  = request.getParameter("monitorId");
								value = AgentResolver.insertMonitoringResults(session, request, monitorId);
							}
							else if(command.equalsIgnoreCase("updateSessionStartDateTime"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionStartDateTime()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.updateSessionStartDateTime(session, sessionId);
							}
							else if(command.equalsIgnoreCase("updateSessionStopDateTime"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionStopDateTime()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.updateSessionStopDateTime(session, sessionId);
							}
							else if(command.equalsIgnoreCase("importResults"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - importResults()");
								String sessionId      = request.getParameter("sessionId");
								String fileName       = request.getParameter("filename");
								String importFormat   = request.getParameter("importFormat");
								value = AgentResolver.importResults(session, request, sessionId, fileName, importFormat);
							}
							else if(command.equalsIgnoreCase("updateSessionsFollowers"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionsFollowers()");
								String sessionIds   = request.getParameter("sessionIds");
								String followerIds  = request.getParameter("followerIds");
								value = AgentResolver.updateSessionsFollowers(session, sessionIds, followerIds);
							}
							else if(command.equalsIgnoreCase("addSessionsFollower"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - addSessionsFollower()");
								String sessionIds   = request.getParameter("sessionIds");
								String followerId   = request.getParameter("followerId");
								value = AgentResolver.addSessionsFollower(session, sessionIds, followerId);
							}
							else if(command.equalsIgnoreCase("removeSessionsFollower"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - removeSessionsFollower()");
								String sessionIds   = request.getParameter("sessionIds");
								String followerId   = request.getParameter("followerId");
								value = AgentResolver.removeSessionsFollower(session, sessionIds, followerId);
							}
							else if(command.equalsIgnoreCase("updateSessionAgents"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionAgents()");
								String sessionId          = request.getParameter("sessionId");
								String agentIds            = request.getParameter("agentIds");
								String nbInstances         = request.getParameter("nbInstances");
								String synchronizations    = request.getParameter("synchronizations");
								String synchronizationScheme          = request.getParameter("pick");
								value = AgentResolver.updateSessionAgents(session, sessionId, agentIds, nbInstances, synchronizations, synchronizationScheme);
							}
							else if(command.equalsIgnoreCase("insertSessionAgent"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertSessionAgent()");
								String sessionId  = request.getParameter("sessionId");
								String agentId    = request.getParameter("agentId");
								value = AgentResolver.insertSessionAgent(session, sessionId, agentId);
							}
							else if(command.equalsIgnoreCase("insertSessionTestResult"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertSessionTestResult()");
								String sessionId      = request.getParameter("sessionId");
								String testId         = request.getParameter("testId");
								String instanceId     = request.getParameter("instanceId");
								String resultString   = request.getParameter("result");
								String timestamp      = request.getParameter("timestamp");
								value = AgentResolver.insertSessionTestResult(session, request, sessionId, testId, instanceId, resultString, timestamp);
							}
							else if(command.equalsIgnoreCase("updateSessionTestResult"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionTestResult()");
								String sessionId    = request.getParameter("sessionId");
								String instanceId   = request.getParameter("instanceId");
								String testId       = request.getParameter("testId");
								String resultStr    = request.getParameter("result");
								value = AgentResolver.updateSessionTestResult(session, sessionId, instanceId, testId, resultStr);
							}
							else if(command.equalsIgnoreCase("insertSessionTestcaseResult"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertSessionTestcaseResult()");
								String sessionId       = request.getParameter("sessionId");
								String testcaseId      = request.getParameter("testcaseId");
								String instanceId      = request.getParameter("instanceId");
								String resultString    = request.getParameter("result");
								String timestamp       = request.getParameter("timestamp");
								value = AgentResolver.insertSessionTestcaseResult(session, request, sessionId, testcaseId, instanceId, resultString, timestamp);
							}
							else if(command.equalsIgnoreCase("updateSessionTestcaseResult"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionTestcaseResult()");
								String sessionId    = request.getParameter("sessionId");
								String instanceId   = request.getParameter("instanceId");
								String testcaseId   = request.getParameter("testcaseId");
								value = AgentResolver.updateSessionTestcaseResult(session, request, sessionId, instanceId, testcaseId);
							}
							else if(command.equalsIgnoreCase("updateSessionTestcasesResult"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSessionTestcasesResult()");
								String sessionId      = request.getParameter("sessionId");
								String testcaseIds    = request.getParameter("testcaseIds");
								String instanceId     = request.getParameter("instanceId");
								String resultStr      = request.getParameter("result");
								String timestamp      = request.getParameter("timestamp");
								String clearComments  = request.getParameter("clearComments");
								value = AgentResolver.updateSessionTestcasesResult(session, request, sessionId, testcaseIds, instanceId, resultStr, timestamp, clearComments);
							}
							else if(command.equalsIgnoreCase("deleteSessionAttributes"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteSessionAttributes()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.deleteSessionAttributes(session, sessionId);
							}
							else if(command.equalsIgnoreCase("insertSessionAttributes"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertSessionAttributes()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.insertSessionAttributes(session, request, sessionId);
							}
							else if(command.equalsIgnoreCase("deleteSessionParams"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteSessionParams()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.deleteSessionParams(session, sessionId);
							}
							else if(command.equalsIgnoreCase("insertSessionParams"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertSessionParams()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.insertSessionParams(session, request, sessionId);
							}
							else if(command.equalsIgnoreCase("deleteScheduleAttributes"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteScheduleAttributes()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.deleteScheduleAttributes(session, sessionId);
							}
							else if(command.equalsIgnoreCase("insertScheduleAttributes"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertScheduleAttributes()");
								String sessionId  = request.getParameter("scheduleId");
								value = AgentResolver.insertScheduleAttributes(session, request, sessionId);
							}
							else if(command.equalsIgnoreCase("deleteScheduleParams"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteScheduleParams()");
								String scheduleId  = request.getParameter("scheduleId");
								value = AgentResolver.deleteScheduleParams(session, scheduleId);
							}
							else if(command.equalsIgnoreCase("insertScheduleParams"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertScheduleParams()");
								String scheduleId  = request.getParameter("scheduleId");
								value = AgentResolver.insertScheduleParams(session, request, scheduleId);
							}
							else if(command.equalsIgnoreCase("linkTestExecutionsToBugs"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkTestExecutionToBugs()");
								String connectorIndex  = request.getParameter("connectorIndex");
								String sessionId            = request.getParameter("sessionId");
								String agentId              = request.getParameter("agentId");
								String instanceIndex        = request.getParameter("instanceIndex");
								String testIds              = request.getParameter("testIds");
								value = AgentResolver.linkTestExecutionsToBugs(session, request, connectorIndex, sessionId, agentId, instanceIndex, testIds);
							}
							else if(command.equalsIgnoreCase("deleteSessions"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteSessions()");
								String sessionIds  = request.getParameter("sessionIds");
								value = AgentResolver.deleteSessions(session, sessionIds);
							}
							else if(command.equalsIgnoreCase("copySessions"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copySessions()");
								String sessionIds        = request.getParameter("sessionIds");
								String sessionNames      = request.getParameter("sessionNames");
								String destCampaignId  = request.getParameter("destCampaignId");
								value = AgentResolver.copySessions(session, sessionIds, sessionNames, destCampaignId);
							}
							else if(command.equalsIgnoreCase("freezeSession"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - freezeSession()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.freezeSession(session, sessionId);
							}
							else if(command.equalsIgnoreCase("unfreezeSession"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - unfreezeSession()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.unfreezeSession(session, sessionId);
							}
							else if(command.equalsIgnoreCase("signSession"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - signSession()");
								String sessionId  = request.getParameter("sessionId");
								String textToken  = request.getParameter("textToken");
								String consent    = request.getParameter("consent");
								value = AgentResolver.signSession(session, sessionId, textToken, consent);
							}
							else if(command.equalsIgnoreCase("verifySessionSignature"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifySessionSignature()");
								String sessionId  = request.getParameter("sessionId");
								value = AgentResolver.verifySessionSignature(session, sessionId);
							}
							else if(command.equalsIgnoreCase("createConfiguration"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createConfiguration()");
								String categoryId             = request.getParameter("categoryId");
								String configurationName      = request.getParameter("configurationName");
								value = AgentResolver.createConfiguration(session, request, categoryId, configurationName);
							}
							else if(command.equalsIgnoreCase("copyConfiguration"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyConfiguration()");
								String configurationId     = request.getParameter("configurationId");
								String newConfigurationName   = request.getParameter("configurationName");
								value = AgentResolver.copyConfiguration(session, request, configurationId, newConfigurationName);
							}
							else if(command.equalsIgnoreCase("deleteConfigurations"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteConfigurations()");
								String configurationIds  = request.getParameter("configurationIds");
								value = AgentResolver.deleteConfigurations(session, configurationIds);
							}
							else if(command.equalsIgnoreCase("insertInstanceCategorySyncId"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertInstanceCategorySyncId()");
								String instanceId  = request.getParameter("instanceId");
								String categoryId  = request.getParameter("categoryId");
								String syncId      = request.getParameter("syncId");
								value = AgentResolver.insertInstanceCategorySyncId(session, instanceId, categoryId, syncId);
							}
							else if(command.equalsIgnoreCase("deleteInstanceSyncId"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteInstanceSyncId()");
								String instanceId  = request.getParameter("instanceId");
								String categoryId  = request.getParameter("categoryId");
								value = AgentResolver.deleteInstanceSyncId(session, instanceId, categoryId);
							}
							else if(command.equalsIgnoreCase("deleteSelfService"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteSelfService()");
								String sessionId  = request.getParameter("sessionId");
								String agentId    = request.getParameter("agentId");
								String userId     = request.getParameter("userId");
								value = AgentResolver.deleteSelfService(session, sessionId, agentId, userId);
							}
							else if(command.equalsIgnoreCase("createExploratorySession"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createExploratorySession()");
								String parentFolderId  = request.getParameter("parentFolderId");
								String assignedToId    = request.getParameter("assignedToId");
								String sutId           = request.getParameter("sutId");
								value = AgentResolver.createExploratorySession(session, request, parentFolderId, assignedToId, sutId);
							}
							else if(command.equalsIgnoreCase("updateExploratorySessionDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateExploratorySessionDetails()");
								value = AgentResolver.updateExploratorySessionDetails(session, request);
							}
							else if(command.equalsIgnoreCase("updateExploratorySessionStartDateTime"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateExploratorySessionStartDateTime()");
								String exploratorySessionId  = request.getParameter("exploratorySessionId");
								value = AgentResolver.updateExploratorySessionStartDateTime(session, exploratorySessionId);
							}
							else if(command.equalsIgnoreCase("updateExploratorySessionStopDateTime"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateExploratorySessionStopDateTime()");
								String exploratorySessionId  = request.getParameter("exploratorySessionId");
								value = AgentResolver.updateExploratorySessionStopDateTime(session, exploratorySessionId);
							}
							else if(command.equalsIgnoreCase("updateExploratorySessionsPriority"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateExploratorySessionsPriority()");
								String exploratorySessionIds   = request.getParameter("exploratorySessionIds");
								String priority                = request.getParameter("priority");
								value = ApiHandlers.updateNodeProperties(session, (short)35, exploratorySessionIds, 3, priority);
							}
							else if(command.equalsIgnoreCase("updateExploratorySessionAssignedTo"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateExploratorySessionAssignedTo()");
								String exploratorySessionId  = request.getParameter("exploratorySessionId");
								String assignedToId          = request.getParameter("userId");
								value = AgentResolver.updateExploratorySessionAssignedTo(session, exploratorySessionId, assignedToId);
							}
							else if(command.equalsIgnoreCase("updateExploratorySessionsAssignedTo"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateExploratorySessionsAssignedTo()");
								String exploratorySessionIds  = request.getParameter("exploratorySessionIds");
								String assignedToId           = request.getParameter("userId");
								value = AgentResolver.updateExploratorySessionsAssignedTo(session, exploratorySessionIds, assignedToId);
							}
							else if(command.equalsIgnoreCase("updateExploratorySessionSut"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateExploratorySessionSut()");
								String exploratorySessionId  = request.getParameter("exploratorySessionId");
								String sutId                 = request.getParameter("sutId");
								value = AgentResolver.updateExploratorySessionSut(session, exploratorySessionId, sutId);
							}
							else if(command.equalsIgnoreCase("linkExploratorySessionToBugs"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkExploratorySessionToBugs()");
								String connectorIndex        = request.getParameter("connectorIndex");
								String exploratorySessionId  = request.getParameter("exploratorySessionId");
								value = AgentResolver.linkExploratorySessionToBugs(session, request, connectorIndex, exploratorySessionId);
							}
							else if(command.equalsIgnoreCase("insertExploratorySessionAttributeValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertExploratorySessionAttributeValue()");
								String exploratorySessionId  = request.getParameter("exploratorySessionId");
								String attributeType         = request.getParameter("attributeType");
								String attributeId           = request.getParameter("attributeId");
								String attributeValue        = request.getParameter("attributeValue");
								value = AgentResolver.insertExploratorySessionAttributeValue(session, exploratorySessionId, attributeType, attributeId, attributeValue);
							}
							else if(command.equalsIgnoreCase("removeExploratorySessionAttributeValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - removeExploratorySessionAttributeValue()");
								String exploratorySessionId  = request.getParameter("exploratorySessionId");
								String attributeType         = request.getParameter("attributeType");
								String attributeId           = request.getParameter("attributeId");
								value = AgentResolver.removeExploratorySessionAttributeValue(session, exploratorySessionId, attributeType, attributeId);
							}
							else if(command.equalsIgnoreCase("deleteExploratorySessions"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteExploratorySessions()");
								String exploratorySessionIds  = request.getParameter("exploratorySessionIds");
								value = AgentResolver.deleteExploratorySessions(session, exploratorySessionIds);
							}
							else if(command.equalsIgnoreCase("moveExploratorySessions"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveExploratorySessions()");
								String exploratorySessionIds  = request.getParameter("exploratorySessionIds");
								String destParentFolderId     = request.getParameter("destParentFolderId");
								value = AgentResolver.moveExploratorySessions(session, exploratorySessionIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("copyExploratorySessions"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyExploratorySessions()");
								String exploratorySessionIds    = request.getParameter("exploratorySessionIds");
								String exploratorySessionNames  = request.getParameter("exploratorySessionNames");
								String destParentFolderId       = request.getParameter("destParentFolderId");
								value = AgentResolver.copyExploratorySessions(session, exploratorySessionIds, exploratorySessionNames, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("createBug"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createBug()");
								String parentFolderId    = request.getParameter("parentFolderId");
								String assignedToIds    = request.getParameter("assignedToIds");
								String foundInIds    = request.getParameter("foundInIds");
								String followerIds    = request.getParameter("followerIds");
								value = BugTrackingActions.createBug(session, request, parentFolderId, assignedToIds, foundInIds, followerIds);
							}
							else if(command.equalsIgnoreCase("createGenericBug"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createGenericBug()");
								String parentFolderId   = request.getParameter("parentFolderId");
								value = BugTrackingActions.createGenericBug(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("createExternalBug"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createExternalBug()");
								String connectorIndex       = request.getParameter("connectorIndex");
								String projectName          = request.getParameter("projectName");
								String sessionId            = request.getParameter("sessionId");
								String testId               = request.getParameter("testId");
								String instanceId           = request.getParameter("instanceId");
								String agentId              = request.getParameter("agentId");
								String instanceIndex        = request.getParameter("instanceIndex");
								String exploratorySessionId  = request.getParameter("exploratorySessionId");
								value = BugTrackingActions.createExternalBug(session, request, connectorIndex, projectName, sessionId, testId, instanceId, agentId, instanceIndex, exploratorySessionId);
							}
							else if(command.equalsIgnoreCase("updateBugDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateBugDetails()");
								value = BugTrackingActions.updateBugDetails(session, request);
							}
							else if(command.equalsIgnoreCase("updateBugsStatus"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateBugsStatus()");
								String bugIds  = request.getParameter("bugIds");
								String status  = request.getParameter("status");
								value = ApiHandlers.updateNodeProperties(session, (short)10, bugIds, 3, status);
							}
							else if(command.equalsIgnoreCase("updateBugsSeverity"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateBugsSeverity()");
								String bugIds   = request.getParameter("bugIds");
								String severity = request.getParameter("severity");
								value = ApiHandlers.updateNodeProperties(session, (short)10, bugIds, 4, severity);
							}
							else if(command.equalsIgnoreCase("updateBugsPriority"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateBugsPriority()");
								String bugIds    = request.getParameter("bugIds");
								String priority  = request.getParameter("priority");
								value = ApiHandlers.updateNodeProperties(session, (short)10, bugIds, 5, priority);
							}
							else if(command.equalsIgnoreCase("assignBugTo"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - assignBugTo()");
								String bugId   = request.getParameter("bugId");
								String userId  = request.getParameter("userIds");
								value = BugTrackingActions.assignBugTo(session, bugId, userId);
							}
							else if(command.equalsIgnoreCase("assignBugsTo"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - assignBugsTo()");
								String bugIds  = request.getParameter("bugIds");
								String userId  = request.getParameter("userId");
								value = BugTrackingActions.assignBugsTo(session, bugIds, userId);
							}
							else if(command.equalsIgnoreCase("setBugFoundIn"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - setBugFoundIn()");
								String bugId  = request.getParameter("bugId");
								String sutIds  = request.getParameter("sutIds");
								value = BugTrackingActions.setBugFoundIn(session, bugId, sutIds);
							}
							else if(command.equalsIgnoreCase("setBugFixedIn"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - setBugFixedIn()");
								String bugId   = request.getParameter("bugId");
								String sutIds  = request.getParameter("sutIds");
								value = BugTrackingActions.setBugFixedIn(session, bugId, sutIds);
							}
							else if(command.equalsIgnoreCase("updateBugsFollowers"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateBugsFollowers()");
								String bugIds     = request.getParameter("bugIds");
								String followerIds   = request.getParameter("userIds");
								value = BugTrackingActions.updateBugsFollowers(session, bugIds, followerIds);
							}
							else if(command.equalsIgnoreCase("addBugsFollower"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - addBugsFollower()");
								String bugIds     = request.getParameter("bugIds");
								String followerId   = request.getParameter("followerId");
								value = BugTrackingActions.addBugsFollower(session, bugIds, followerId);
							}
							else if(command.equalsIgnoreCase("removeBugsFollower"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - removeBugsFollower()");
								String bugIds     = request.getParameter("bugIds");
								String followerId   = request.getParameter("followerId");
								value = BugTrackingActions.removeBugsFollower(session, bugIds, followerId);
							}
							else if(command.equalsIgnoreCase("linkBugsToTestExecution"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - linkBugsToTestExecution()");
								String sessionId   = request.getParameter("sessionId");
								String testId      = request.getParameter("testId");
								String instanceId  = request.getParameter("instanceId");
								value = BugTrackingActions.linkBugsToTestExecution(session, request, 0, sessionId, testId, instanceId);
							}
							else if(command.equalsIgnoreCase("insertBugCustomFieldValue"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertBugCustomFieldValue()");
								String bugId              = request.getParameter("bugId");
								String customFieldType   = request.getParameter("customFieldType");
								String customFieldId     = request.getParameter("customFieldId");
								String customFieldValue  = request.getParameter("customFieldValue");
								value = BugTrackingActions.insertBugCustomFieldValue(session, bugId, customFieldType, customFieldId, customFieldValue);
							}
							else if(command.equalsIgnoreCase("freezeBug"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - freezeBug()");
								String bugId  = request.getParameter("bugId");
								value = BugTrackingActions.freezeBug(session, bugId);
							}
							else if(command.equalsIgnoreCase("unfreezeBug"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - unfreezeBug()");
								String bugId  = request.getParameter("bugId");
								value = BugTrackingActions.unfreezeBug(session, bugId);
							}
							else if(command.equalsIgnoreCase("signBug"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - signBug()");
								String bugId      = request.getParameter("bugId");
								String textToken  = request.getParameter("textToken");
								String consent    = request.getParameter("consent");
								value = BugTrackingActions.signBug(session, bugId, textToken, consent);
							}
							else if(command.equalsIgnoreCase("verifyBugSignature"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifyBugSignature()");
								String bugId  = request.getParameter("bugId");
								value = BugTrackingActions.verifyBugSignature(session, bugId);
							}
							else if(command.equalsIgnoreCase("deleteBugs"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteBugs()");
								String bugIds  = request.getParameter("bugIds");
								value = BugTrackingActions.deleteBugs(session, bugIds);
							}
							else if(command.equalsIgnoreCase("deleteGenericBugs"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteGenericBugs()");
								String bugIds  = request.getParameter("bugIds");
								value = BugTrackingActions.deleteGenericBugs(session, bugIds);
							}
							else if(command.equalsIgnoreCase("moveBugs"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveBugs()");
								String bugIds            = request.getParameter("bugIds");
								String destParentFolderId   = request.getParameter("destParentFolderId");
								value = BugTrackingActions.moveBugs(session, bugIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("moveGenericBugs"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveGenericBugs()");
								String bugIds            = request.getParameter("bugIds");
								String destParentFolderId   = request.getParameter("destParentFolderId");
								value = BugTrackingActions.moveGenericBugs(session, bugIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("createProfile"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createProfile()");
								String profileName = request.getParameter("profileName");
								value = UserApi.createProfile(session, request, profileName);
							}
							else if(command.equalsIgnoreCase("updateProfile"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateProfile()");
								String profileId    = request.getParameter("profileId");
								String profileName  = request.getParameter("profileName");
								value = UserApi.updateProfile(session, request, profileId, profileName);
							}
							else if(command.equalsIgnoreCase("deleteProfile"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateProfile()");
								String profileId = request.getParameter("profileId");
								value = UserApi.deleteProfile(session, profileId);
							}
							else if(command.equalsIgnoreCase("createUser"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createUser()");
								String parentFolderId  = request.getParameter("parentFolderId");
								value = UserApi.createUser(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("updateUserDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateUserDetails()");
								value = UserApi.updateUserDetails(session, request);
							}
							else if(command.equalsIgnoreCase("insertUserRoles"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - insertUserRoles()");
								String userIds        = request.getParameter("userIds");
								String profileId      = request.getParameter("profileId");
								String targetTeamId   = request.getParameter("teamId");
								value = UserApi.insertUserRoles(session, userIds, profileId, targetTeamId);
							}
							else if(command.equalsIgnoreCase("deleteUserRole"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteUserRole()");
								String userId      = request.getParameter("userId");
								String profileId   = request.getParameter("profileId");
								String teamId      = request.getParameter("teamId");
								value = UserApi.deleteUserRole(session, userId, profileId, teamId);
							}
							else if(command.equalsIgnoreCase("deleteUserRoles"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteUserRoles()");
								String userId  = request.getParameter("userId");
								value = UserApi.deleteUserRoles(session, userId);
							}
							else if(command.equalsIgnoreCase("deleteUsers"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteUsers()");
								String userIds  = request.getParameter("userIds");
								value = UserApi.deleteUsers(session, userIds);
							}
							else if(command.equalsIgnoreCase("moveUsers"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveUsers()");
								String userIds             = request.getParameter("userIds");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = UserApi.moveUsers(session, userIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("createTeam"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createTeam()");
								String parentFolderId  = request.getParameter("parentFolderId");
								value = UserApi.createTeam(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("updateTeamDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTeamDetails()");
								value = UserApi.updateTeamDetails(session, request);
							}
							else if(command.equalsIgnoreCase("updateTeamAccessRights"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTeamAccessRights()");
								String teamId  = request.getParameter("teamId");
								value = UserApi.updateTeamAccessRights(session, request, teamId);
							}
							else if(command.equalsIgnoreCase("updateTeamAccessRightsRequirementConnector"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTeamAccessRightsRequirementConnector()");
								String teamId         = request.getParameter("teamId");
								String connectorType  = request.getParameter("connectorIndex");
								value = UserApi.updateTeamAccessRightsRequirementConnector(session, request, teamId, connectorType);
							}
							else if(command.equalsIgnoreCase("updateTeamAccessRightsBugConnector"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTeamAccessRightsBugConnector()");
								String teamId         = request.getParameter("teamId");
								String connectorType  = request.getParameter("connectorIndex");
								value = UserApi.updateTeamAccessRightsBugConnector(session, request, teamId, connectorType);
							}
							else if(command.equalsIgnoreCase("updateFilteredTeams"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateFilteredTeams()");
								String filteredTeamIds  = request.getParameter("teamIds");
								value = UserApi.updateFilteredTeams(session, filteredTeamIds);
							}
							else if(command.equalsIgnoreCase("deleteTeams"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteTeams()");
								String teamIds  = request.getParameter("teamIds");
								value = UserApi.deleteTeams(session, teamIds);
							}
							else if(command.equalsIgnoreCase("moveTeams"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveTeams()");
								String teamIds             = request.getParameter("teamIds");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = UserApi.moveTeams(session, teamIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("createAsset"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createAsset()");
								String parentFolderId   = request.getParameter("parentFolderId");
								value = AssetTreeHandler.createAsset(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("moveAssets"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveAssets()");
								String assetIds            = request.getParameter("assetIds");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = AssetTreeHandler.moveAssets(session, assetIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("deleteAssets"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteAssets()");
								String assetIds  = request.getParameter("assetIds");
								value = AssetTreeHandler.deleteAssets(session, assetIds);
							}
							else if(command.equalsIgnoreCase("updateAssetDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateAssetDetails()");
								value = AssetTreeHandler.updateAsset(session, request);
							}
							else if(command.equalsIgnoreCase("createReusableTestcase"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createReusableTestcase()");
								String parentFolderId   = request.getParameter("parentFolderId");
								value = AssetTreeHandler.createReusableTestcase(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("copyReusableTestcases"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - copyReusableTestcases()");
								String reusableTestcaseIds    = request.getParameter("reusableTestcaseIds");
								String reusableTestcaseNames  = request.getParameter("reusableTestcaseNames");
								String destParentFolderId     = request.getParameter("destParentFolderId");
								value = AssetTreeHandler.copyReusableTestcases(session, reusableTestcaseIds, reusableTestcaseNames, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("moveReusableTestcases"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveReusableTestcases()");
								String reusableTestcaseIds  = request.getParameter("reusableTestcaseIds");
								String destParentFolderId   = request.getParameter("destParentFolderId");
								value = AssetTreeHandler.moveReusableTestcases(session, reusableTestcaseIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("deleteReusableTestcases"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteReusableTestcases()");
								String reusableTestcaseIds  = request.getParameter("reusableTestcaseIds");
								value = AssetTreeHandler.deleteReusableTestcases(session, reusableTestcaseIds);
							}
							else if(command.equalsIgnoreCase("updateReusableTestcaseDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateReusableTestcaseDetails()");
								value = AssetTreeHandler.updateReusableTestcase(session, request);
							}
							else if(command.equalsIgnoreCase("updateReusableTestcaseProcedure"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateReusableTestcaseProcedure()");
								String reusableTestcaseId  = request.getParameter("reusableTestcaseId");
								value = AssetTreeHandler.updateReusableTestcaseProcedure(session, request, reusableTestcaseId);
							}
							else if(command.equalsIgnoreCase("createAgentAuto"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  GET - createAgentAuto()");
								String agentName  = request.getParameter("name");
								String agentOs    = request.getParameter("os");
								value = AgentCommands.createAgent(session, agentName, agentOs);
							}
							else if(command.equalsIgnoreCase("updateAgentDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateAgentDetails()");
								value = AgentCommands.updateAgent(session, request);
							}
							else if(command.equalsIgnoreCase("deleteAgents"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteAgents()");
								String agentIds  = request.getParameter("agentIds");
								value = AgentCommands.deleteAgents(session, agentIds);
							}
							else if(command.equalsIgnoreCase("moveAgents"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveAgents()");
								String agentIds                = request.getParameter("agentIds");
								String destDirectoryId         = request.getParameter("destParentFolderId");
								value = AgentCommands.moveAgents(session, agentIds, destDirectoryId);
							}
							else if(command.equalsIgnoreCase("updateAgentLastKeepalive"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateAgentLastKeepalive()");
								String agentId                  = request.getParameter("agentId");
								String lastKeepaliveDateTime    = request.getParameter("lastKeepaliveDateTime");
								value = AgentCommands.getAgentLastKeepalive(session, agentId, lastKeepaliveDateTime);
							}
							else if(command.equalsIgnoreCase("updateAgentLastWork"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateAgentLastWork()");
								String agentId             = request.getParameter("agentId");
								String lastWorkDateTime    = request.getParameter("lastWorkDateTime");
								value = AgentCommands.getAgentLastWork(session, agentId, lastWorkDateTime);
							}
							else if(command.equalsIgnoreCase("createSqlReport"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createSqlReport()");
								String parentFolderId   = request.getParameter("parentFolderId");
								value = SqlReportService.createSqlReport(session, request, parentFolderId);
							}
							else if(command.equalsIgnoreCase("updateSqlReportDetails"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateSqlReportDetails()");
								value = SqlReportService.updateSqlReport(session, request);
							}
							else if(command.equalsIgnoreCase("moveSqlReports"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveSqlReports()");
								String sqlReportIds        = request.getParameter("sqlReportIds");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = SqlReportService.moveSqlReports(session, sqlReportIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("deleteSqlReports"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteSqlReports()");
								String sqlReportIds  = request.getParameter("sqlReportIds");
								value = SqlReportService.deleteSqlReports(session, sqlReportIds);
							}
							else if(command.equalsIgnoreCase("moveDocuments"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - moveDocuments()");
								String documentIds         = request.getParameter("documentIds");
								String destParentFolderId  = request.getParameter("destParentFolderId");
								value = DocumentTreeCache.moveDocuments(session, documentIds, destParentFolderId);
							}
							else if(command.equalsIgnoreCase("freezeDocument"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - freezeDocument()");
								String documentId  = request.getParameter("documentId");
								value = DocumentTreeCache.linkAttachment(session, documentId);
							}
							else if(command.equalsIgnoreCase("unfreezeDocument"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - unfreezeDocument()");
								String documentId  = request.getParameter("documentId");
								value = DocumentTreeCache.unlinkAttachment(session, documentId);
							}
							else if(command.equalsIgnoreCase("signDocument"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - signDocument()");
								String documentId  = request.getParameter("documentId");
								String textToken   = request.getParameter("textToken");
								String consent     = request.getParameter("consent");
								value = DocumentTreeCache.attachToDocument(session, documentId, textToken, consent);
							}
							else if(command.equalsIgnoreCase("verifyDocumentSignature"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - verifyDocumentSignature()");
								String documentId  = request.getParameter("documentId");
								value = DocumentTreeCache.getAttachmentContent(session, documentId);
							}
							else if(command.equalsIgnoreCase("deleteDocuments"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteDocuments()");
								String documentIds  = request.getParameter("documentIds");
								value = DocumentTreeCache.deleteDocuments(session, documentIds);
							}
							else if(command.equalsIgnoreCase("uploadDocument"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - uploadDocument()");
								String documentName   = request.getParameter("documentName");
								String parentFolderId  = request.getParameter("folderId");
								value = ApiHandlers.uploadDocument(session, request, documentName, parentFolderId);
							}
							else if(command.equalsIgnoreCase("createStatement"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - createStatement()");
								String statementType         = request.getParameter("statementType");
								String statementDescription  = request.getParameter("statementDescription");
								String statementHelp         = request.getParameter("statementHelp");
								value = StatementHandler.createStatement(session, statementType, statementDescription, statementHelp);
							}
							else if(command.equalsIgnoreCase("updateStatement"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateStatement()");
								String statementId           = request.getParameter("statementId");
								String statementType         = request.getParameter("statementType");
								String statementDescription  = request.getParameter("statementDescription");
								String statementHelp         = request.getParameter("statementHelp");
								value = StatementHandler.updateStatement(session, statementId, statementType, statementDescription, statementHelp);
							}
							else if(command.equalsIgnoreCase("updateTestStatements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - updateTestStatements()");
								String testId        = request.getParameter("testId");
								String statementIds  = request.getParameter("statementIds");
								value = StatementHandler.assignStatementsToTest(session, testId, statementIds);
							}
							else if(command.equalsIgnoreCase("deleteStatements"))
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  POST - deleteStatement()");
								String statementIds = request.getParameter("statementIds");
								value = StatementHandler.deleteStatements(session, statementIds);
							}
							else
							{
								CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "unknown command: " + command + "!");
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							value = JsonApiHelper.crashResponse("Unexpected error!");
						}

						if(value.length()>1024 && AppSettings.traceLevel!=4)
						{
							CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==> POST " + command + "() returning " + CTextUtils.left(value, 1024) + "...");
						}
						else
						{
							CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==> POST " + command + "() returning " + value);
						}
						applyResult(response, value);
						writer = response.getWriter();
						if(value==null)
						{
							writer.println(JsonApiHelper.errorResponse("null returned by server"));
						}	
						writer.println(CTextUtils.replaceInvisibleCharactersInJson(value));
					}
				}
				else
				{
					// the session may only be used to change the password
					response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					writer = response.getWriter();
					writer.println("{\"result\": \"failure\", \"message\": \"Session authorizing only updateChangePassword() calls!\"}");
				}
			}
		
	}

	// Dispatches a GET (read) command: every command needs a valid session. The command comes
	// from the "command" parameter, else from the path, as in doPost().
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		addCorsHeaders(response);
		response.setContentType("application/json; charset=utf-8");
		PrintWriter   writer   = null;
		String        command  = getCommand(request);

		// the agents poll these two, so they are not printed
		if(!command.equalsIgnoreCase("getSessionState") && !command.equalsIgnoreCase("getSessionAgentState"))
		{
			System.out.println(">>>>>>>>>>>> GET COMMAND = " + command);
		}

			if(isSessionTimedOut2(request, response, true))
			{
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "SESSION TIMED OUT");
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				writer = response.getWriter();
				writer.println("{\"result\": \"failure\", \"message\": \"Session expired or invalidated!\"}");
			}
			else
			{
				HttpSession session = request.getSession(false);
				CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "doGet: valid existing session: " + session.getId());
				CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] GET / user_id                          = " + session.getAttribute("user_id"));
				CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] GET / only_update_user_password        = " + session.getAttribute("only_update_user_password"));

				if(session.getAttribute("only_update_user_password")==null || (Boolean)session.getAttribute("only_update_user_password")==false)
				{
					String value = "{\"result\": \"failure\", \"message\": \"unexpected exit\"} ";
					try
					{
						CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==>  GET - " + command + "()");
						if(command.equalsIgnoreCase("checkDatabaseSchemaCompatibility"))
						{
							value = ApiHandlers.checkDatabaseSchema();
						}
						else if(command.equalsIgnoreCase("getDatabaseLatestTime"))
						{
							value = ApiHandlers.getDatabaseLatestTime(session);
						}
						else if(command.equalsIgnoreCase("getAllTimetags"))
						{
							value = ApiHandlers.getAllTimetags(session);
						}
						else if(command.equalsIgnoreCase("getTestTypes"))
						{
							value = ApiHandlers.getTestTypes(session);
						}
						else if(command.equalsIgnoreCase("getNbUsers"))
						{
							value = ApiHandlers.getNbUsers(session);
						}
						else if(command.equalsIgnoreCase("getNbEnabledUSers"))
						{
							value = ApiHandlers.getNbEnabledUsers(session);
						}
						else if(command.equalsIgnoreCase("getNbTests"))
						{
							value = TestRestService.getTestCount(session);
						}
						else if(command.equalsIgnoreCase("getFolderTreeStructure"))
						{
							value = ApiHandlers.listObjects(session);
						}
						else if(command.equalsIgnoreCase("getCategoryJarName"))
						{
							String categoryId = request.getParameter("categoryId");
							value = ApiHandlers.getCategoryJarName(session, categoryId);
						}
						else if(command.equalsIgnoreCase("getTestEstimatedTime"))
						{
							String testId = request.getParameter("testId");
							value = TestRestService.getTestEstimatedTime(session, testId);
						}
						else if(command.equalsIgnoreCase("getTestDependencies"))
						{
							value = TestRestService.getTestDependenciesJson(session);
						}
						else if(command.equalsIgnoreCase("getFirstAvailableArmedScanningJob"))
						{
							String agentId = request.getParameter("agentId");
							value = TestRestService.getFirstArmedScanningJob(session, agentId);
						}
						else if(command.equalsIgnoreCase("_runAllStandardArmedSessions"))
						{
							String agentId = request.getParameter("agentId");
							value = AgentResolver.runAllStandardArmedSessions(session, agentId);
						}
						else if(command.equalsIgnoreCase("_detectFirstAvailableSchedule"))
						{
							String agentId = request.getParameter("agentId");
							value = AgentResolver.detectFirstAvailableSchedule(session, agentId);
						}
						else if(command.equalsIgnoreCase("getSessionState"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionState(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionAgentState"))
						{
							String sessionId = request.getParameter("sessionId");
							String agentId   = request.getParameter("agentId");
							value = AgentResolver.getSessionAgentState(session, sessionId, agentId);
						}
						else if(command.equalsIgnoreCase("getSessionAgents"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionAgents(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionMonitorId"))
						{
							String sessionId         = request.getParameter("sessionId");
							String monitoredServerId = request.getParameter("monitoredServerId");
							value = AgentResolver.getSessionMonitorId(session, sessionId, monitoredServerId);
						}
						else if(command.equalsIgnoreCase("getAgentId"))
						{
							String agentName = request.getParameter("name");
							String folderId  = request.getParameter("folderId");
							value = AgentCommands.getAgentIdByName(session, agentName, folderId);
						}
						else if(command.equalsIgnoreCase("getAgentName"))
						{
							String agentId = request.getParameter("agentId");
							value = AgentCommands.getAgentName(session, agentId);
						}
						else if(command.equalsIgnoreCase("getSessionDetails"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionDetails(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionName"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionName(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionOperatorName"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionOperatorName(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionOperatorEmail"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionOperatorEmail(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionConfigurations"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionConfigurations(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionSutDetails"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionSutDetails(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionExecutionOptions"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionExecutionOptions(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionMonitoredServers"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionMonitoredServers(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionMonitoring"))
						{
							String sessionId = request.getParameter("sessionId");
							String agentId   = request.getParameter("agentId");
							value = AgentResolver.getSessionMonitoring(session, sessionId, agentId);
						}
						else if(command.equalsIgnoreCase("getSessionInstances"))
						{
							String sessionId = request.getParameter("sessionId");
							String agentId   = request.getParameter("agentId");
							value = AgentResolver.getSessionInstances(session, sessionId, agentId);
						}
						else if(command.equalsIgnoreCase("getSessionFollowerEmails"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionFollowerEmails(session, sessionId);
						}
						else if(command.equalsIgnoreCase("getSessionAttachments") || command.equalsIgnoreCase("getSessionAssets")
								|| command.equalsIgnoreCase("getSessionTestPrerequisitesAndDescriptions") || command.equalsIgnoreCase("getSessionTestCanonicalPathsAndAdditionalInfos")
								|| command.equalsIgnoreCase("getSessionTestAttachments") || command.equalsIgnoreCase("getSessionTestAssets")
								|| command.equalsIgnoreCase("getSessionTestBugsInOtherSessions") || command.equalsIgnoreCase("getSessionTestBugsInCurrentSession")
								|| command.equalsIgnoreCase("getSessionTestcasesResults") || command.equalsIgnoreCase("getSessionTestcaseDescriptionsAndStepsAndEditorTypes")
								|| command.equalsIgnoreCase("getSessionTestcaseAdditionalInfos") || command.equalsIgnoreCase("_getSessionTestcaseAttachments"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionData(session, sessionId, command);
						}
						else if(command.startsWith("_getSessionTests") && command.endsWith("CustomFields")
								|| command.startsWith("_getSessionTestcases") && command.endsWith("CustomFields"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getCustomFieldValues(session, command, sessionId);
						}
						else if(command.startsWith("_getSut") && command.endsWith("CustomFields"))
						{
							String sutId = request.getParameter("sutId");
							value = AgentResolver.getCustomFieldValues(session, command, sutId);
						}
						else if(command.equalsIgnoreCase("_getTestsFromSession"))
						{
							String sessionId   = request.getParameter("sessionId");
							String isScheduled = request.getParameter("isScheduled");
							value = AgentResolver.getTestsFromSession(session, sessionId, null, isScheduled);
						}
						else if(command.equalsIgnoreCase("_getTestsFromSessionAndCategory"))
						{
							String sessionId   = request.getParameter("sessionId");
							String categoryId  = request.getParameter("categoryId");
							String isScheduled = request.getParameter("isScheduled");
							value = AgentResolver.getTestsFromSession(session, sessionId, categoryId, isScheduled);
						}
						else if(command.equalsIgnoreCase("getInstanceTestcasesStats"))
						{
							String sessionId     = request.getParameter("sessionId");
							String categoryIds   = request.getParameter("categoryIds");
							String agentId       = request.getParameter("agentId");
							String instanceIndex = request.getParameter("instanceIndex");
							value = AgentResolver.getInstanceTestcasesStats(session, sessionId, categoryIds, agentId, instanceIndex);
						}
						else if(command.equalsIgnoreCase("getSessionTestcaseExecutionId"))
						{
							String sessionId  = request.getParameter("sessionId");
							String testcaseId = request.getParameter("testcaseId");
							String instanceId = request.getParameter("instanceId");
							value = AgentResolver.getSessionTestcaseExecutionId(session, sessionId, testcaseId, instanceId);
						}
						else if(command.equalsIgnoreCase("getSessionTestConsolidationStatus"))
						{
							String sessionId  = request.getParameter("sessionId");
							String instanceId = request.getParameter("instanceId");
							String testId     = request.getParameter("testId");
							value = AgentResolver.getSessionTestConsolidationStatus(session, sessionId, instanceId, testId);
						}
						else if(command.equalsIgnoreCase("getSessionTestcaseExecutionAttachments"))
						{
							String sessionId   = request.getParameter("sessionId");
							String testcaseIds = request.getParameter("testcaseIds");
							value = AgentResolver.getSessionTestcaseExecutionAttachments(session, sessionId, testcaseIds);
						}
						else if(command.equalsIgnoreCase("getSessionTestAttributeValues"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionTestAttributeValues(session, sessionId, false);
						}
						else if(command.equalsIgnoreCase("getScheduledSessionTestAttributeValues"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionTestAttributeValues(session, sessionId, true);
						}
						else if(command.equalsIgnoreCase("getSessionTestcaseParamValues"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionTestcaseParamValues(session, sessionId, false);
						}
						else if(command.equalsIgnoreCase("getScheduledSessionTestcaseParamValues"))
						{
							String sessionId = request.getParameter("sessionId");
							value = AgentResolver.getSessionTestcaseParamValues(session, sessionId, true);
						}
						else if(command.equalsIgnoreCase("getSessionTestcasesWithStatus"))
						{
							String sessionId  = request.getParameter("sessionId");
							String categoryId = request.getParameter("categoryId");
							String instanceId = request.getParameter("instanceId");
							String status     = request.getParameter("status");
							value = AgentResolver.getSessionTestcasesWithStatus(session, sessionId, categoryId, instanceId, status);
						}
						else if(command.equalsIgnoreCase("isInstanceCategoryReady"))
						{
							String sessionId  = request.getParameter("sessionId");
							String categoryId = request.getParameter("categoryId");
							String instanceId = request.getParameter("instanceId");
							value = AgentResolver.isInstanceCategoryReady(session, sessionId, categoryId, instanceId);
						}
						else if(command.equalsIgnoreCase("areAllInstanceCategoryReady"))
						{
							String sessionId        = request.getParameter("sessionId");
							String categoryId       = request.getParameter("categoryId");
							String testId           = request.getParameter("testId");
							String totalNbInstances = request.getParameter("totalNbInstances");
							value = AgentResolver.areAllInstanceCategoryReady(session, sessionId, categoryId, testId, totalNbInstances);
						}
						else if(command.startsWith("getSchedule"))
						{
							String scheduleId = request.getParameter("scheduleId");
							value = AgentResolver.getScheduleData(session, scheduleId, command);
						}
						else if(command.equalsIgnoreCase("getConfigurationContent"))
						{
							String configurationId = request.getParameter("confId");
							value = AgentResolver.getConfigurationContent(session, configurationId);
						}
						else if(command.equalsIgnoreCase("getCategoryTestsWithCanonicalPath"))
						{
							String categoryId = request.getParameter("categoryId");
							value = AgentResolver.getCategoryTestsWithCanonicalPath(session, categoryId);
						}
						else if(command.equalsIgnoreCase("getTestAssets"))
						{
							String testIds = request.getParameter("testIds");
							value = AgentResolver.getTestAssets(session, testIds);
						}
						else if(command.equalsIgnoreCase("getTestAssetRule"))
						{
							String testIds = request.getParameter("testIds");
							value = AgentResolver.getTestAssetRule(session, testIds);
						}
						else if(command.equalsIgnoreCase("getTestTree"))
						{
							value = TestRestService.loadTestTree(session, request.getParameter("treeFilter"), request.getParameter("cache"));
						}
						else if(command.equalsIgnoreCase("getRequirementTree") || command.equalsIgnoreCase("getRequirementsTree"))
						{
							value = RequirementHandlers.getRequirementTree(session, request.getParameter("treeFilter"), request.getParameter("filtered"), request.getParameter("cache"), request.getParameter("since"));
						}
						else if(command.equalsIgnoreCase("getSpecificationTree"))
						{
							value = SpecificationApi.getSpecificationTree(session, request.getParameter("treeFilter"), request.getParameter("cache"));
						}
						else if(command.equalsIgnoreCase("getAgentTree"))
						{
							value = AgentCommands.getAgentTree(session, request.getParameter("cache"));
						}
						else if(command.equalsIgnoreCase("getAssetTree"))
						{
							value = AssetTreeHandler.getAssetTree(session);
						}
						else if(command.equalsIgnoreCase("getDocumentTree") || command.equalsIgnoreCase("getDocumentsTree"))
						{
							value = DocumentTreeCache.getDocumentTree(session, request.getParameter("treeFilter"), request.getParameter("cache"));
						}
						else if(command.equalsIgnoreCase("getSqlReportTree"))
						{
							value = SqlReportService.getSqlReportTree(session, request.getParameter("cache"));
						}
						else if(command.equalsIgnoreCase("runSqlReportQuery"))
						{
							value = SqlReportService.runSqlReportQuery(session, request.getParameter("sqlReportId"));
						}
						else if(command.equalsIgnoreCase("getDashboard"))
						{
							value = DashboardJson.getDashboard(session);
						}
						else if(command.equalsIgnoreCase("getMessages"))
						{
							value = DashboardJson.getMessagesJson(session);
						}
						else if(command.equalsIgnoreCase("getAttachmentContent"))
						{
							value = ApiHandlers.getAttachmentContent(session, request.getParameter("nodeType"), request.getParameter("attachmentId"));
						}
						else if(command.equalsIgnoreCase("getReportForm"))
						{
							value = ApiHandlers.getReportFormXml(session, request.getParameter("treeType"), request.getParameter("nodeType"), request.getParameter("reportCategory"));
						}
						else if(command.equalsIgnoreCase("getDocumentFreezeStatus"))
						{
							value = DocumentTreeCache.getFreezeStatus(session, request.getParameter("documentId"));
						}
						else if(command.equalsIgnoreCase("getTestcaseReusableTestcaseId"))
						{
							value = TestRestService.getReusableTestcaseIdOfTestcase(session, request.getParameter("testcaseId"));
						}
						else if(command.equalsIgnoreCase("getFolderDetails"))
						{
							value = ApiHandlers.getFolderDetails(session, request.getParameter("folderId"));
						}
						else if(command.equalsIgnoreCase("getRequirementDetails"))
						{
							value = RequirementHandlers.getRequirementDetails(session, request.getParameter("requirementId"));
						}
						else if(command.equalsIgnoreCase("getSpecificationDetails"))
						{
							value = SpecificationApi.getSpecificationDetails(session, request.getParameter("specificationId"));
						}
						else if(command.equalsIgnoreCase("getTestcaseDetails"))
						{
							value = TestRestService.getTestcaseDetails(session, request.getParameter("testcaseId"));
						}
						else if(command.equalsIgnoreCase("getAssetDetails"))
						{
							value = AssetTreeHandler.getAssetDetailsJson(session, request.getParameter("assetId"));
						}
						else if(command.equalsIgnoreCase("getStatementDetails"))
						{
							value = StatementHandler.getStatementDetails(session, request.getParameter("statementId"));
						}
						else if(command.equalsIgnoreCase("getServerSettingsForm"))
						{
							value = ApiHandlers.buildSettingsForm(session);
						}
						else if(command.equalsIgnoreCase("getServerSettings"))
						{
							value = ApiHandlers.getAllSettingsJson(session);
						}
						else if(command.equalsIgnoreCase("getSsoSettings"))
						{
							value = ApiHandlers.getSsoSettingsJson();
						}
						else if(command.equalsIgnoreCase("getLicenseWarning"))
						{
							value = ApiHandlers.getLicenseWarning();
						}
						else if(command.equalsIgnoreCase("getAuditLog"))
						{
							value = ApiHandlers.buildAuditLogJson(session);
						}
						else if(command.equalsIgnoreCase("getSignatureLog"))
						{
							value = ApiHandlers.buildSignatureLogJson(session);
						}
						// traceability: "full" is the matrix across the levels, "inner" the links between items of one kind
						else if(command.equalsIgnoreCase("getRequirementFullTraceability"))
						{
							value = ApiHandlers.buildRequirementMatrix(session, request.getParameter("connectorIndex"), request.getParameter("requirementIds"));
						}
						else if(command.equalsIgnoreCase("getRequirementFolderFullTraceability"))
						{
							value = ApiHandlers.buildFolderMatrix(session, request.getParameter("connectorIndex"), request.getParameter("folderId"));
						}
						else if(command.equalsIgnoreCase("getRequirementInnerTraceability"))
						{
							value = ApiHandlers.requirementNetwork(session, request.getParameter("connectorIndex"), request.getParameter("requirementIds"));
						}
						else if(command.equalsIgnoreCase("getRequirementFolderInnerTraceability"))
						{
							value = ApiHandlers.networkByFolder(session, request.getParameter("connectorIndex"), request.getParameter("folderId"));
						}
						else if(command.equalsIgnoreCase("getSpecificationFullTraceability"))
						{
							value = ApiHandlers.specificationMatrix(session, request.getParameter("specificationIds"));
						}
						else if(command.equalsIgnoreCase("getSpecificationFolderFullTraceability"))
						{
							value = ApiHandlers.specificationMatrixByFolder(session, request.getParameter("folderId"));
						}
						else if(command.equalsIgnoreCase("getTestFullTraceability"))
						{
							value = ApiHandlers.testMatrix(session, request.getParameter("testIds"));
						}
						else if(command.equalsIgnoreCase("getTestFolderFullTraceability"))
						{
							value = ApiHandlers.testMatrixByFolder(session, request.getParameter("folderId"));
						}
						else if(command.equalsIgnoreCase("getTestInnerTraceability"))
						{
							value = ApiHandlers.testNetwork(session, request.getParameter("testIds"));
						}
						else if(command.equalsIgnoreCase("getTestFolderInnerTraceability"))
						{
							value = ApiHandlers.testNetworkByFolder(session, request.getParameter("folderId"));
						}
						else if(command.equalsIgnoreCase("getSutFullTraceability"))
						{
							value = ApiHandlers.buildSutMatrix(session, request.getParameter("sutIds"), request.getParameter("projectIds"));
						}
						// the downloads and exports send the file as the body of the response
						else if(command.equalsIgnoreCase("downloadAttachment"))
						{
							value = ApiHandlers.downloadAttachment2(session, response, request.getParameter("treeType"), request.getParameter("nodeType"), request.getParameter("attachmentId"));
						}
						else if(command.equalsIgnoreCase("downloadAttachmentRevision"))
						{
							value = ApiHandlers.downloadAttachmentRevision2(session, response, request.getParameter("treeType"), request.getParameter("nodeType"), request.getParameter("contentId"));
						}
						else if(command.equalsIgnoreCase("downloadEmbeddedImage"))
						{
							value = ApiHandlers.downloadEmbeddedImage(session, response, request.getParameter("embeddedImageId"));
						}
						else if(command.equalsIgnoreCase("exportRawData"))
						{
							value = ApiHandlers.exportRawData(session, response, request.getParameter("treeType"), request.getParameter("nodeType"), request.getParameter("nodeId"), request.getParameter("reportType"), request.getParameter("connectorIndex"));
						}
						else if(command.equalsIgnoreCase("exportRawDataFormat4"))
						{
							value = ApiHandlers.exportRawDataFormat4(session, response, request.getParameter("treeType"), request.getParameter("nodeType"), request.getParameter("nodeId"), request.getParameter("reportType"), request.getParameter("connectorIndex"));
						}
						else if(command.equalsIgnoreCase("exportReportFormat2"))
						{
							value = ApiHandlers.exportReportFormat2(session, response, request.getParameter("treeType"), request.getParameter("nodeType"), request.getParameter("nodeId"), request.getParameter("reportType"), request.getParameter("reportStyle"), request.getParameter("connectorIndex"));
						}
						else if(command.equalsIgnoreCase("exportReportFormat3"))
						{
							value = ApiHandlers.exportReportFormat3(session, response, request.getParameter("treeType"), request.getParameter("nodeType"), request.getParameter("nodeId"), request.getParameter("reportType"), request.getParameter("reportStyle"), request.getParameter("connectorIndex"));
						}
						else if(command.equalsIgnoreCase("exportReportFormat5"))
						{
							value = ApiHandlers.exportReportFormat5(session, response, request.getParameter("treeType"), request.getParameter("nodeType"), request.getParameter("nodeId"), request.getParameter("reportType"), request.getParameter("reportStyle"), request.getParameter("connectorIndex"));
						}
						else
						{
							CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "unknown command: " + command + "!");
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						value = JsonApiHelper.crashResponse("Unexpected error!");
					}

					if(value==null)
					{
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==> GET " + command + "() returning null");
					}
					else if(value.length()>1024 && AppSettings.traceLevel!=4)
					{
						CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==> GET " + command + "() returning " + CTextUtils.left(value, 1024) + "...");
					}
					else
					{
						CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==> GET " + command + "() returning " + value);
					}
					if(response.containsHeader("Content-Disposition"))
					{
						// a download or an export: the file is the body already sent
						return;
					}
					applyResult(response, value);
					writer = response.getWriter();
					if(value==null)
					{
						writer.println(JsonApiHelper.errorResponse("null returned by server"));
					}
					else
					{
						writer.println(CTextUtils.replaceInvisibleCharactersInJson(value));
					}
				}
				else
				{
					// the session may only be used to change the password
					response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					writer = response.getWriter();
					writer.println("{\"result\": \"failure\", \"message\": \"Session authorizing only updateChangePassword() calls!\"}");
				}
			}
	}

	@Override
	public void init() throws javax.servlet.ServletException {
		super.init();

		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "init()");

		ServletContext servletContext = null;

		try {
			servletContext = getServletContext();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "servletContext: "
							+ servletContext);
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
			// getServletContext() throws when the servlet was never given a config, as outside a
			// real container. servletContext then stays null, and every later use of it is wrapped
			// so that startup falls back to defaults instead of failing.
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER BUT IN A MOCKED UP TEST ENVIRONMENT!");
		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
						"==================================================================");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  "
						, "starting REST API server v12sp21 build#15829-269");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  "
						, "==================================================================");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "constructing main...");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  "
						, "java.library.path: " + System.getProperty("java.library.path"));
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  "
						, "user home dir    : " + System.getProperty("user.home"));
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  "
						, "user run. proc.  : " + System.getProperty("user.name"));

		// Global settings
		AppContext.unsetIndex = new CNetworkInfo().getOsType();
		AppSettings.isTrialMode = false;
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Mode             : Standard");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "OS type          : " + AppSettings.unsetIndex);
		try {
			// When servletContext is null, this throws and the empty catch leaves serverMessage as
			// "". Startup continues without a servlet version.
			serverMessage = servletContext.getMajorVersion() + "." + servletContext.getMinorVersion();

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Servlet version: " + serverMessage);
		}
		catch (Exception ex) {
		}
		AppContext.showGrid = false;

		// We store the directory where the web application is installed
		try {
			AppSettings.lastSearchText = servletContext.getRealPath("/");
		}
		catch (Exception ex1) {
			// Fallback work directory, used only when the context cannot supply a real path. Every
			// .conf path below is built from this value.
			AppSettings.lastSearchText = "Y:\\XStudio";
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Servlet work. dir: " + AppSettings.lastSearchText);

		// The application configuration properties stored in 'applicationConfigBackup'
		String configPropertiesFilePath;
		try {
			// Each .conf file is expected directly under the work directory, for example "<work
			// dir>/xstudio.conf". The catch falls back to the same file name resolved against the
			// process working directory.
			configPropertiesFilePath = AppSettings.lastSearchText + "/" + "xstudio.conf";
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "xstudio.conf: "
							+ configPropertiesFilePath);
		}
		catch (Exception ex) {
			configPropertiesFilePath = new File("xstudio.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: APPLICATION CONF: " + configPropertiesFilePath);
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Application configuration properties: "
						+ configPropertiesFilePath);
		// The application configuration must be loaded before anything below. The database type,
		// SMTP settings and servlet trace level are all read from it.
		AppSettings.applicationConfigBackup = new CApplicationConfProperties(configPropertiesFilePath);
		AppSettings.applicationConfigBackup.updatePropertiesFromVariables();
		// the server has one copy: the server settings form (SettingsForm) reads applicationConf, requirementConf and bugTrackingConf
		AppSettings.applicationConf = AppSettings.applicationConfigBackup;
		// the preferences a user saves (updateUserPreferences) are written to his record, as in the client
		com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties.store = (id, text) -> ServiceLocator.getUpdater().updateUserPreferences(id, text);
		// 1 (MySql) is the default. Any database type other than the three matched below,
		// including an unknown value, is treated as MySql. The comparisons are case-sensitive.
		AppContext.activeTabIndex = 1;

		// The database type (MySql, Oracle, SQLServer, MariaDB)
		if (AppContext.applicationConfigBackup.getDatabaseType().equals("Oracle")) {
			AppContext.activeTabIndex = 2;
		}
		else {
			if (AppSettings.applicationConfigBackup.getDatabaseType().equals("SQLServer")) {
				AppContext.activeTabIndex = 3;
			}
			else {
				if (AppSettings.applicationConfigBackup.getDatabaseType().equals("MariaDB")) {
					AppContext.activeTabIndex = 4;
				}
			}
		}
		AppContext.activeTabInnerIndex = AppContext.activeTabIndex; // the inserts read the database type under this name
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Database type: " + AppSettings.activeTabIndex
						+ " (1=MySql, 2=Oracle, 3=SQLServer, 4=MariaDB)");

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "*** If the service stops there it is because you're using a wrong version of Java (only Java 7, 8, or 9 are supported)!");
		String smtpHost = AppSettings.applicationConfigBackup.getSmtpHost();
		String smtpPort = AppSettings.applicationConfigBackup.getSmtpPort();
		String emailFrom = AppSettings.applicationConfigBackup.getSmtpFrom();
		String emailUsername = AppSettings.applicationConfigBackup.getSmtpUsername();
		String emailPassword = AppSettings.applicationConfigBackup.getSmtpPassword();
		String emailSecureProtocol = AppSettings.applicationConfigBackup.getSmtpSecureConnection();
		// Only the exact values "SSL" and "TLS" enable secure mail. Any other value, including a
		// different case, leaves both flags false, giving a plain connection.
		boolean requiresSslAuthentication = emailSecureProtocol.equals("SSL");
		boolean requiresStartTlsAuthentication = emailSecureProtocol.equals("TLS");

		AppSettings.mailFactory = new CMailFactory(null, smtpHost, smtpPort, emailFrom, emailUsername, emailPassword, requiresSslAuthentication,
						requiresStartTlsAuthentication, AppSettings.traceLevel >= 4);
		System.out.println(AppSettings.mailFactory);
		AppSettings.sessionList = ErrorHandler2.listLauncherJars();
		System.out.println("=================================================================");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Available launchers: " + AppSettings.sessionList);
		System.out.println("=================================================================");

		// The Requirement configuration properties stored in 'requirementConfigBackup' 
		String configPropertiesFilePath2;
		try {
			configPropertiesFilePath2 = AppSettings.lastSearchText + "/" + "requirement.conf";
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "requirement.conf: "
							+ configPropertiesFilePath2);
		}
		catch (Exception ex) {
			configPropertiesFilePath2 = new File("requirement.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: REQUIREMENT CONF: " + configPropertiesFilePath2);
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  "
						, "Requirement configuration properties: " + configPropertiesFilePath2);
		AppSettings.requirementConfigBackup = new CRequirementConfProperties(configPropertiesFilePath2);
		AppSettings.requirementConfigBackup.updatePropertiesFromVariables();
		// the server has one copy: DatabaseSetup and SessionAuthHelper write the selection into requirementConfig too
		AppSettings.requirementConfig = AppSettings.requirementConfigBackup;
		AppSettings.requirementConf = AppSettings.requirementConfigBackup;

		// The bug-tracking configuration properties stored in 'bugTrackingConfigBackup'
		String configPropertiesFilePath3;
		try {
			configPropertiesFilePath3 = AppSettings.lastSearchText + "/" + "bugtracking.conf";
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "bugtracking.conf: "
							+ configPropertiesFilePath3);
		}
		catch (Exception ex) {
			configPropertiesFilePath3 = new File("bugtracking.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: BUGTRACKING CONF: " + configPropertiesFilePath3);
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  "
						, "Bug-tracking configuration properties: " + configPropertiesFilePath3);
		AppSettings.bugTrackingConfigBackup = new CBugTrackingConfProperties(configPropertiesFilePath3);
		AppSettings.bugTrackingConfigBackup.updatePropertiesFromVariables();
		// the server has one copy: TracDefectEngine and RedmineBugTrackingTask read their settings from bugTrackingConfig
		AppSettings.bugTrackingConfig = AppSettings.bugTrackingConfigBackup;
		AppSettings.bugTrackingConf = AppSettings.bugTrackingConfigBackup;

		// The sso configuration properties stored in 'ssoConfigBackup'
		String configPropertiesFilePath4;
		try {
			configPropertiesFilePath4 = AppSettings.lastSearchText + "/" + "sso.conf";
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "sso.conf: "
							+ configPropertiesFilePath4);
		}
		catch (Exception ex) {
			configPropertiesFilePath4 = new File("sso.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: SSO CONF: " + configPropertiesFilePath4);
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "SSO configuration properties: "
						+ configPropertiesFilePath4);
		AppSettings.ssoConfigBackup = new CSsoConfProperties(configPropertiesFilePath4);
		AppSettings.ssoConfigBackup.updatePropertiesFromVariables();

		// The plugin configuration properties stored in 'pluginConfig'
		String configPropertiesFilePath5;
		try {
			configPropertiesFilePath5 = AppSettings.lastSearchText + "/" + "plugin.conf";
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "plugin.conf: "
							+ configPropertiesFilePath5);
		}
		catch (Exception ex) {
			configPropertiesFilePath5 = new File("plugin.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: PLUGIN CONF: " + configPropertiesFilePath5);
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Plugin configuration properties: "
						+ configPropertiesFilePath5);
		AppSettings.pluginConfig = new CPluginConfProperties(configPropertiesFilePath5);
		// The temporary keystore must exist before the certificates are imported into it.
		ErrorHandler2.createTmpKeystore();
		ErrorHandler2.importAllCertificates();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", ">>> checking application settings...");
		// Checks run in a fixed chain: application, then requirement, then bug-tracking, then
		// loadApplication(). Only the first step can stop the chain.
		checkApplicationSettings(servletContext);
	}

	//
	// Checks the application settings
	//
	private static void checkApplicationSettings(ServletContext context) {
		// The services are registered only when the main database connects. On failure the chain
		// stops here: no services are set, the later checks are skipped and loadApplication() is
		// never reached, so the container must be restarted after the configuration is fixed.
		if (DatabaseSetup.connectDatabase(context) == DatabaseSetup.RESULT_OK) {
			ServiceLocator.setTestPlanReportBuilder(new TestPlanReportBuilder());
			ServiceLocator.setSpecificationExportBuilder(new SpecificationExportBuilder());
			ServiceLocator.setProjectTreeQueries(new ProjectTreeQueries());
			ServiceLocator.setRequirementXmlBuilder(new RequirementXmlBuilder());
			ServiceLocator.setBugTrackerXmlExporter(new BugTrackerXmlExporter());
			ServiceLocator.setTransactionalOperations(new TransactionalOperations());

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", ">>> checking requirement settings...");
			checkRequirementSettings(context);
		}
		else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Wrong application settings");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Please fix the problems in the configuration and restart your servlet container...");
		}
	}

	//
	// Checks the requirement settings
	//
	private static void checkRequirementSettings(ServletContext context) {
		// A requirement database failure is not fatal. It prints a warning and continues to the
		// bug-tracking check, because the settings may be checked again after authentication.
		if (DatabaseSetup.connectRequirementDatabases() == DatabaseSetup.RESULT_OK) {
			checkBugTrackingSettings(context);
		}
		else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"+---------------------- WARNING ----------------------------------------------+");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| Wrong requirements settings!                                                |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| Tomcat is NOT stopped because it would prevent XStudio to connect           |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| in JNLP mode BUT XStudio.web MAY NOT be available !!!                       |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| Please fix the requirement settings.                                        |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| NOTE: This may be normal if you're using user-preferences overriding!       |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"|       In this case, the settings will be checked again after authentication |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"+-----------------------------------------------------------------------------+");

			// Continues the chain even though the requirement settings are wrong, so that the
			// server still loads.
			checkBugTrackingSettings(context);
		}
	}

	//
	// Checks the bug-tracking settings
	//
	private static void checkBugTrackingSettings(ServletContext context) {
		if (DatabaseSetup.connectBugTrackingDatabases(context) == DatabaseSetup.RESULT_OK) {
			// The toolbar is hidden only when exactly one connector is configured and it is
			// "None", compared case-insensitively. With several connectors it is shown even if
			// some of them are "None".
			if ((AppSettings.bugTrackingConfigBackup.nbConnectors == 1)
							&& AppSettings.bugTrackingConfigBackup.bugTrackingSelection[0].equalsIgnoreCase("None")) {
				AppContext.bugTrackingEnabled = false;
			}
			else {
				AppSettings.bugTrackingEnabled = true;
			}
			// Applies the servlet trace level from the application configuration before the
			// application loads.
			AppContext.setTraceLevel(AppContext.applicationConfigBackup.getServletTraceLevel());
			loadApplication(context);
		}
		else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"+---------------------- WARNING ----------------------------------------------+");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| Wrong bug-tracking settings!                                                |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| Tomcat is NOT stopped because it would prevent XStudio to connect           |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| in JNLP mode BUT XStudio.web MAY NOT be available !!!                       |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| Please fix the bug-tracking settings.                                       |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"| NOTE: This may be normal if you're using user-preferences overriding!       |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"|       In this case, the settings will be checked again after authentication |");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ",
							"+-----------------------------------------------------------------------------+");

			// Unlike the success branch, bugTrackingEnabled is not set here, so it keeps whatever value
			// it already had. The trace level and loadApplication() still run, so a bug-tracking
			// failure never blocks startup.
			AppContext.setTraceLevel(AppContext.applicationConfigBackup.getServletTraceLevel());
			loadApplication(context);
		}
	}

	/**
	 * This loads the settings and lookup tables from the configuration service into the static
	 * AppSettings. It then starts the two background threads. The order matters: every table is
	 * filled before the threads start, and the daily process is started last.
	 */
	private static void loadApplication (final ServletContext context) {

		//	set the old XStudio base url (xstudioWebBaseUrl)
		AppContext.serverUrlText = AppContext.applicationConfigBackup.getRestApiBaseUrl().replaceFirst("/api", "/xstudio.web");
			
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "+-----------------------------------------------------------------------------+");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "| XStudio.web base URL (xstudioWebBaseUrl): " + AppSettings.serverUrlText);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "+-----------------------------------------------------------------------------+");

		//	initialize the temporary directory
		ErrorHandler2.initTempFolder();
		
		// retrieve data needed by the application: time tags
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving timetags...");
		// One XML document fills two tables, one in each direction (id to name and name to id).
		// Both must be rebuilt together to stay consistent. The same pattern is used for
		// platforms, operating systems, countries, consents and titles below.
		String timeTagsXml = ServiceLocator.getReader().getTimeTags();
		AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(timeTagsXml);
		AppSettings.sortedLabels = ErrorHandler2.readNameToIdFromXml(timeTagsXml);

		//	load requirement types
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving requirement types hashtable...");
		ServiceLocator.getReader().loadRequirementTypes();

		//	load test types
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving test types hashtable...");
		ServiceLocator.getReader().loadTestTypes();

		//	load asset types
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving asset types hashtables...");
		ServiceLocator.getReader().loadAssetTypes();

		//	load 'userNamesById'
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving userIdUserName hashtable...");
		AppSettings.userNamesById = ServiceLocator.getReader().getUserIdUserNames();

		//	load 'userCountryIds'
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving userIdCountryId hashtable...");
		String xmlUserCountryIds = ServiceLocator.getReader().getUserCountryIds();
		AppSettings.userCountryIds = ErrorHandler2.readIdToNameTableFromXml(xmlUserCountryIds);

		//	load 'userWeekendDays'
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving userIdWeekendDays hashtable...");
		String xmlUserWeekendDays = ServiceLocator.getReader().getUserWeekendDays();
		AppSettings.userWeekendDays = ErrorHandler2.readIdToIntVectorFromXml(xmlUserWeekendDays);

		//	load platform hashtables
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving platform hashtables...");
		String xmlPlatforms = ServiceLocator.getReader().getPlatforms();
		AppSettings.platformNamesById = ErrorHandler2.readIdToNameTableFromXml(xmlPlatforms);
		AppSettings.platformIdsByName = ErrorHandler2.readNameToIdTableFromXml(xmlPlatforms);

		//	load OS hashtables
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving OS hashtables...");
		String xmlOs = ServiceLocator.getReader().getOperatingSystems();
		AppSettings.osNamesById = ErrorHandler2.readIdToNameTableFromXml(xmlOs);
		AppSettings.osIdsByName = ErrorHandler2.readNameToIdTableFromXml(xmlOs);

		//	load country hashtables
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving country hashtable...");
		String xmlCountries = ServiceLocator.getReader().getCountries();
		AppSettings.countryNamesById = ErrorHandler2.readIdStringToNameTableFromXml(xmlCountries);
		AppSettings.countryIdsByName = ErrorHandler2.readNameToIdStringTableFromXml(xmlCountries);

		//	load consent hashtable
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving consent hashtable...");
		String xmlConsents = ServiceLocator.getReader().getConsents();
		AppSettings.consentNamesById = ErrorHandler2.readIdStringToNameTableFromXml(xmlConsents);
		AppSettings.consentIdsByName = ErrorHandler2.readNameToIdStringTableFromXml(xmlConsents);

		//	load title hashtables
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "retrieving title hashtables...");
		String xmlTitles = ServiceLocator.getReader().getTitles();
		AppSettings.titleNamesById = ErrorHandler2.readIdToNameTableFromXml(xmlTitles);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", AppSettings.titleNamesById.toString());
		AppSettings.titleIdsByName = ErrorHandler2.readNameToIdTableFromXml(xmlTitles);

		// The storage type string must match one of these three labels exactly. Any other value
		// leaves attachmentsStorageType and both file factories unchanged. SMB storage also needs the
		// username and password, while local storage needs only the path.
		if (AppContext.applicationConfigBackup.getAttachmentsStorageType().equals("Database")) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Attachments are stored in Database");
			AppContext.attachmentsStorageType = 1;

		} else if (AppContext.applicationConfigBackup.getAttachmentsStorageType().equals("Samba file system (SMB)")) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Attachments are stored in SMB storage");
			AppContext.attachmentsStorageType = 2;
			AppContext.smbFactory = new CSmbFactory(
					AppContext.applicationConfigBackup.getAttachmentsFileSystemPath(),
					AppContext.applicationConfigBackup.getAttachmentsFileSystemUsername(),
					AppSettings.applicationConfigBackup.getAttachmentsFileSystemPassword());

		} else if (AppContext.applicationConfigBackup.getAttachmentsStorageType().equals("Local file system")) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Attachments are stored in local storage");
			AppSettings.attachmentsStorageType = 3;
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
		AppSettings.logFile = ErrorHandler2.installConverthtml(context);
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
		configHolder.awaitFinish();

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
