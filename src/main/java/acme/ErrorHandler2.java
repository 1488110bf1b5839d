/*
 * Gathers static helpers for a desktop client that can also run behind a servlet, all working
 * through shared static state in AppContext, AppSettings and ServiceLocator rather than instance
 * fields. One group converts numeric codes to localized labels and back, and parses id/name
 * mappings, form values and defect or requirement lists from XML and JSON replies. Another group
 * uses the database reader, inserter and deleter to find or register the local agent, upsert
 * custom field values, record change history and follow links between tests. The rest manages
 * local files (temp images, launcher jars, dictionaries, HTML-to-PDF tool folders), builds a
 * keystore from configured certificate chains and installs it as the trust store, and rescales UI
 * fonts. The keystore helpers depend on call order: createTmpKeystore sets AppContext.tempDir,
 * which importAllCertificates then fills and installs.
 */
package acme;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CNetworkInfo;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.LoginScreen;
import java.awt.Component;
import java.awt.Container;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;
import org.owasp.encoder.Encode;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.filter.CJarFilter;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.encoders.EncoderUtil;
import org.jgraph.JGraph;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.zenrano.xcommon.type.CMutableBoolean;
import com.zenrano.xcommon.utils.CCalendarUtils;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Map;
import com.inet.jortho.SpellChecker;
import com.inet.jortho.SpellCheckerOptions;
import com.zenrano.xstudio.gui.ClassLoaderHolder;
import javax.servlet.ServletContext;
import com.zenrano.xcommon.CCoverageStats;
import com.zenrano.xcommon.CZipWriter;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.IconDialog;
import com.zenrano.xstudio.gui.ClassLoaderHolder;
import java.util.ArrayList;
import java.util.HashMap;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import org.w3c.dom.Document;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CReqDescriptor;
import java.awt.Font;
import java.util.HashSet;
import javax.servlet.http.HttpSession;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import com.zenrano.xcommon.type.descriptor.CAssignmentDescriptor;
import com.zenrano.xcommon.type.descriptor.CSelfServiceDescriptor;

/**
 * Every member shown is static, so callers use the class by name and never need an instance; the
 * only field, tempFolder, is shared by all the image download helpers.
 */
public class ErrorHandler2 implements Named, BugTrackerConnector, IConstants {

	/**
	 * Working folder of the client for downloaded images and attachments: the folder the
	 * conversion utilities read the pseudo-HTML images from (java.io.tmpdir/xstudio/_xstudio_tmp).
	 * initTempFolder empties it and deletes the other folders beside it, so it lies in a folder of
	 * its own (xstudio), never directly in the system temp folder.
	 */
	public static String tempFolder = System.getProperty("java.io.tmpdir") + File.separator + "xstudio" + File.separator + "_xstudio_tmp";
	
	/**
	 * Returns the input encoded for an HTML text context by the OWASP encoder. Any Throwable is
	 * caught, including a NoClassDefFoundError when the encoder library is not on the classpath,
	 * so the call never fails: the problem is traced and the input comes back unchanged, which
	 * means the result is not always escaped.
	 */
	public static String escapeHtml(String not_escaped) {
		try {
			// we rely on OWASP to get rid of script injection in the HTML fragment
			// which, in JNLP mode, won't be usable anyway...
			not_escaped = Encode.forHtml(not_escaped);
		}
		catch (Throwable t) {
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ",
					"OWASP is not necessary in JNLP mode");
		}
		return not_escaped;
	}


	
	// ------------------------------------------------------------------------
	// Parsing / formatting routines
	// ------------------------------------------------------------------------
	
	public static String getStatusLabel(short status) {
		// Status code to localized label: 0 not executed, 1 success, 2 failure, 3 indefinite, 4
		// not executable, 6 unknown, 8 info. Codes 5, 7 and every other value fall to the literal
		// "???", which has no counterpart in parseStatusCode.
		switch (status) {
			case 0 : return AppContext.localization.getTerm("label.Not_executed");
			case 1 : return AppContext.localization.getTerm("label.Success");
			case 2 : return AppContext.localization.getTerm("label.Failure");
			case 3 : return AppContext.localization.getTerm("label.Indefinite");
			case 4 : return AppContext.localization.getTerm("label.Not_executable");
			case 6 : return AppContext.localization.getTerm("label.Unknown");
			case 8 : return AppContext.localization.getTerm("label.Info");
			default : return "???";
		}
	}
	
	public static short parseStatusCode(String status) {
		// Inverse of getStatusLabel: compares the text case-insensitively with each localized
		// label in turn and returns the code of the first match, or -1. Because the comparison
		// uses the current localization, a label saved in another language does not parse; a null
		// status throws NullPointerException at the first equalsIgnoreCase.
		if (status.equalsIgnoreCase(AppContext.localization.getTerm("label.Success")))
			return 1;
		else if (status.equalsIgnoreCase(AppContext.localization.getTerm("label.Failure")))
			return 2;
		else if (status.equalsIgnoreCase(AppContext.localization.getTerm("label.Indefinite")))
			return 3;
		else if (status.equalsIgnoreCase(AppContext.localization.getTerm("label.Not_executed")))
			return 0;
		else if (status.equalsIgnoreCase(AppContext.localization.getTerm("label.Not_executable")))
			return 4;
		else if (status.equalsIgnoreCase(AppContext.localization.getTerm("label.Unknown")))
			return 6;
		else if (status.equalsIgnoreCase(AppContext.localization.getTerm("label.Info")))
			return 8;
		else
			return -1;
	}

	
	
	// ------------------------------------------------------------------------
	// GUI helpers
	// ------------------------------------------------------------------------
	
	public static int indexOfComponent(Component component) {
		// Finds the component's position among its parent's children by identity (==), not equals.
		// Returns -1 for a null component, for one with no parent, and when the loop finds no
		// match; otherwise the index is the same one Container.getComponent would accept.
		if (component == null)
			return -1;
		if (component.getParent() == null)
			return -1;
		Container c = component.getParent();
		for (int i = 0; i < c.getComponentCount(); ++i) {
			if (c.getComponent(i) == component)
				return i;
		}
		return -1;
	}


	
	// ------------------------------------------------------------------------
	// SQL - Error handling routines
	// ------------------------------------------------------------------------
	
	public static void showSqlAccessError() {
		// The three SQL error dialogs share their title, content text and single continue button;
		// only the resolution term differs, and that is what tells the user what to do next.
		CUtils.showSqlErrorMessage(
				AppContext.localization.getTerm("error.title.Sql_error"),
				AppContext.localization.getTerm("error.content.Sql_error"),
				AppContext.localization.getTerm("error.resolution.Check_sql_access"),
				new String[] {AppContext.localization.getTerm("button.continue")});
	}
	
	public static void showSqlFileSizeError() {
		CUtils.showSqlErrorMessage(
				AppContext.localization.getTerm("error.title.Sql_error"),
				AppContext.localization.getTerm("error.content.Sql_error"),
				AppContext.localization.getTerm("error.resolution.Select_smaller_file_or_update_db_server"),
				new String[] {AppContext.localization.getTerm("button.continue")});
	}
	
	/**
	 * The query name is passed to getTerm as an argument, so the localized resolution text can
	 * name the query that failed.
	 */
	public static void showSqlQueryError(String sqlQueryName) {
		CUtils.showSqlErrorMessage(
				AppContext.localization.getTerm("error.title.Sql_error"),
				AppContext.localization.getTerm("error.content.Sql_error"),
				AppContext.localization.getTerm("error.resolution.Correct_the_sql_query", sqlQueryName),
				new String[] {AppContext.localization.getTerm("button.continue")});
	}
	
	/**
	 * Does nothing at all unless AppContext.enableAutoRefresh is set. Otherwise it offers two
	 * buttons, continue at index 0 and close at index 1, and the index returned by the dialog
	 * chooses the branch below.
	 */
	public static void promptRestartOnSqlError() {
		if (AppContext.enableAutoRefresh) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "prompting user to restart the program");
			String[] buttons = {AppContext.localization.getTerm("button.continue"),
					AppContext.localization.getTerm("button.close")};
			int result = CUtils.showSqlErrorMessage(
					AppContext.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"),
					AppContext.localization.getTerm("error.resolution.Restart_the_program"),
					buttons);
			// Index 1 (close) exits the application; every other result, including one from a
			// dialog dismissed without a choice, is treated as continue: the free connections of
			// the pool are released and the program keeps running.
			switch (result) {
				case 1 : CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "user chose to exit the program");
						PanelNavigator.exitApplication(true, true);
						break;
				default : CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "user chose to ignore");
						AppContext.connectionFactory.getPool().releaseAllFreeConnections();
						break;
			}
		}
	}
	
	/**
	 * Unlike promptRestartOnSqlError there is no real choice: the dialog's result is ignored and
	 * the application exits as soon as the dialog returns, whatever the user pressed.
	 */
	public static void forceRestart() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "forcing user to restart the program");
		String[] buttons = {AppContext.localization.getTerm("button.continue")};
		CUtils.showSqlErrorMessage(
				AppContext.localization.getTerm("warning.title.Restart_needed"),
				AppContext.localization.getTerm("error.content.Server_updated_need_to_restart_client"),
				AppContext.localization.getTerm("error.resolution.Press_continue_to_restart_the_program"),
				buttons);
		PanelNavigator.exitApplication(true, true);
	}


	
	// ------------------------------------------------------------------------
	// Parsing / formatting routines
	// ------------------------------------------------------------------------
	
	public static String getTypeLabel(CLocalization localization, short type) {
		// Custom field type code to localized label: 1 string, 2 integer, 3 boolean, 4 formatted
		// string, 5 dropdown menu; any other code gets the localized not-applicable term.
		// parseTypeLabel maps these labels back to the same codes.
		switch (type) {
			case 1 : return localization.getTerm("type.string");
			case 2 : return localization.getTerm("type.integer");
			case 3 : return localization.getTerm("type.boolean");
			case 4 : return localization.getTerm("type.formatted_string");
			case 5 : return localization.getTerm("type.dropdown_menu");
			default : return localization.getTerm("error.Not_Applicable");
		}
	}
	
	/**
	 * Type code to the internal type name; unlike getTypeLabel, an unknown code does not fail or
	 * give a placeholder but defaults to "string", so callers cannot tell an unknown code from a
	 * real string type here.
	 */
	public static String getTypeName(short type) {
		switch (type) {
			case 1 : return "string";
			case 2 : return "integer";
			case 3 : return "boolean";
			case 4 : return "html";
			case 5 : return "choice";
			default : return "string";
		}
	}
	
	/**
	 * Case-insensitive match against the localized type labels, checked in the order boolean,
	 * integer, string, formatted string, dropdown menu; the first match wins and -1 means no
	 * match. A null type throws NullPointerException.
	 */
	public static short parseTypeLabel(CLocalization localization, String type) {
		if (type.equalsIgnoreCase(localization.getTerm("type.boolean")))
			return 3;
		else if (type.equalsIgnoreCase(localization.getTerm("type.integer")))
			return 2;
		else if (type.equalsIgnoreCase(localization.getTerm("type.string")))
			return 1;
		else if (type.equalsIgnoreCase(localization.getTerm("type.formatted_string")))
			return 4;
		else if (type.equalsIgnoreCase(localization.getTerm("type.dropdown_menu")))
			return 5;
		else
			return -1;
	}
	
	/**
	 * Maps the internal names boolean, integer, string, html and string_choice, in any letter
	 * case, to codes 3, 2, 1, 4 and 5; anything else, including "choice", returns -1.
	 */
	public static short parseTypeName(String name) {
		if (name.equalsIgnoreCase("boolean"))
			return 3;
		else if (name.equalsIgnoreCase("integer"))
			return 2;
		else if (name.equalsIgnoreCase("string"))
			return 1;
		else if (name.equalsIgnoreCase("html"))
			return 4;
		else if (name.equalsIgnoreCase("string_choice"))
			return 5;
		else
			return -1;
	}
	
	/**
	 * Object type id to a fixed English name, not localized: for example 4 gives "Requirement" and
	 * 17 gives "Dashboard". Ids 13 to 16 and any other unlisted id give "?".
	 */
	public static String getObjectTypeName(short objectTypeId) {
		switch (objectTypeId) {
			case 6: return "Project";
			case 2: return "SUT";
			case 4: return "Requirement";
			case 5: return "Specification";
			case 7: return "Test";
			case 8: return "Campaign";
			case 9: return "Defect";
			case 10: return "Document";
			case 11: return "SqlReport";
			case 3: return "Agent";
			case 1: return "User";
			case 12: return "Asset";
			case 17: return "Dashboard";
			default: return "?";
		}
	}



	// ------------------------------------------------------------------------
	// More utils
	// ------------------------------------------------------------------------
	
	public static Vector getPeopleToNotify(short objectType, int objectId, CLocalization localization, int myUid) {
		// Filtering is switched on, so the caller's own user id is removed from the people to
		// notify.
		return getPeopleToNotifyFiltered(objectType, objectId, localization, myUid, true);
	}

	/**
	 * Fetches the involved user ids from NotificationHelper, traces them, and when filtered is
	 * true removes myUid. The Vector returned is the one the helper produced, changed in place,
	 * and it may be null when the helper returns null.
	 */
	public static Vector getPeopleToNotifyFiltered(short objectType, int objectId, CLocalization localization, int myUid, boolean filtered) {
		// if filtered is true then actually remove myself from the list, else leave me in the list
		Vector people_to_notify = NotificationHelper.getInvolvedUserIds(objectType, objectId, localization);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"{STANDARD      }  ",
				"people to be notified:" + people_to_notify);
		// contains and removeElement receive the int myUid autoboxed to an Integer, so the removal
		// matches only when the vector holds Integer objects; removeElement drops just the first
		// occurrence of the id.
		if (people_to_notify != null
				&& people_to_notify.size() > 0
				&& filtered
				&& people_to_notify.contains(myUid)) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"{STANDARD      }  ",
					"removing myself (" + myUid + ") to the list of people to be notified...");
			people_to_notify.removeElement(myUid);
		}
		return people_to_notify;
	}

	
	
	// ------------------------------------------------------------------------
	// Various nodes related utilities
	// ------------------------------------------------------------------------
	
	public static boolean enableCurrentAgent(AgentTreeFactory agentFactory) {
		// Resolves the agent id of this machine, which is an empty string when no agent matches,
		// and then enables that node; with no match the result is false.
		String agentId = getCurrentAgentId();
		return enableAgentNode(agentFactory, agentId);
	}

	/**
	 * Looks the agent up by the unique key built from its parsed id, marks it chosen, records it
	 * as the chosen node, expands the tree to it and selects it. A null or empty id returns false,
	 * an id with no node in the tree returns false, and a non-numeric id throws
	 * NumberFormatException from parseInt.
	 */
	public static boolean enableAgentNode(AgentTreeFactory agentFactory, String agentId) {
		if ((agentId != null) && (agentId.length() > 0)) {
			FilterableTreeNode agentNode = agentFactory.findNodeByKey(NodeInfo2.uniqueIdFor((short) 24, Integer.parseInt(agentId)));
			if (agentNode != null) {
				// The node's user object is cast to AgentNodeData, so whatever node answers this
				// key must carry that type or a ClassCastException follows.
				AgentNodeData userObject = (AgentNodeData) agentNode.getUserObject();
				userObject.setChoiceState(true);
				agentFactory.setChosenNode(agentNode);
				agentFactory.expandToNode(agentNode);
				agentFactory.selectNode(agentNode, true);
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}
	
	public static boolean disableCurrentAgent(AgentTreeFactory agentFactory) {
		String agentId = getCurrentAgentId();
		return disableAgentNode(agentFactory, agentId);
	}
	
	/**
	 * Same lookup as enableAgentNode, but calls setSelectStateAll on the node with state 2 and
	 * then refreshes the node's parent; the same null, empty and non-numeric id rules apply.
	 */
	public static boolean disableAgentNode(AgentTreeFactory agentFactory, String agentId) {
		if ((agentId != null) && (agentId.length() > 0)) {
			FilterableTreeNode agentNode = agentFactory.findNodeByKey(NodeInfo2.uniqueIdFor((short) 24, Integer.parseInt(agentId)));
			if (agentNode != null) {
				agentFactory.setSelectStateAll(agentNode, (short) 2);
				agentFactory.refreshNode((FilterableTreeNode) agentNode.getParent());
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * Resolves every address of the local host name and asks the database reader for an agent
	 * matching each host name and address pair in turn; the first non-empty agent id wins. If the
	 * local host cannot be resolved, it falls back to the COMPUTERNAME, then HOSTNAME, environment
	 * variable and passes that single name as both host and address. When nothing matches the
	 * result is an empty string.
	 */
	public static String getCurrentAgentId() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "getting current agent id...");
		// Starts empty so that a host with no matching interface still returns an empty string,
		// which enableAgentNode and disableAgentNode treat as no agent.
		String agentId = new String("");
		try {
			// getAllByName on the host name can yield several interfaces, for example an IPv4 and
			// an IPv6 address; each one is tried in the loop below.
			InetAddress addresses[] = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "parsing interfaces...");
			for (int i = 0; i < addresses.length; ++i) {
				String hostname = addresses[i].getHostName();
				String address = addresses[i].getHostAddress();
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- local interface: " + hostname + "/" + address);
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "  . looking for an agent that matches these interface...");
				agentId = ServiceLocator.getReader().getAgentIdByHost(hostname, address);
				if (agentId.length() > 0) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "  . OK (using interface #" + i + ": " + hostname + "/" + address);
					return agentId;
				}
			}
			// Reached only when no interface matched, because a match returns from inside the
			// loop.
			if (agentId.length() == 0)
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ", "The local host is not referenced in the database !");
		}
		catch (UnknownHostException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't retrieve the local address: " + e.getMessage() + " (maybe you system is badly configured or your DNS settings are a bit exotic)");
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Let's try to retrieve the local computername / hostname...");
			// COMPUTERNAME is normally set on Windows and HOSTNAME in many Unix shells; the first
			// one that is non-null is used.
			String hostname = System.getenv("COMPUTERNAME");
			if (hostname == null)
				hostname = System.getenv("HOSTNAME");
			if (hostname != null) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "  . looking for an agent that matches the computername / hostname " + hostname + "...");
				agentId = ServiceLocator.getReader().getAgentIdByHost(hostname, hostname);
				if (agentId.length() > 0) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "  . OK");
					return agentId;
				}
			}
			else
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't retrieve the local computername / hostname");
		}
		return agentId;
	}
	
	/**
	 * Plain pass-through to the reader; the id stays a string, the same form getCurrentAgentId
	 * returns.
	 */
	public static String getAgentNameById(String agentId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "getting current agent name for id " + agentId + "...");
		return ServiceLocator.getReader().getAgentName(agentId);
	}
	
	/**
	 * Registers this machine as an agent: finds the folder named "My Company" with folder_id_2
	 * equal to "8", or creates it, then creates the agent in it with the local host name and OS
	 * type. Returns the new agent id as a string, or null when creation gives a non-positive id or
	 * no host name is found. The UnknownHostException branch repeats the same steps with the name
	 * taken from the environment.
	 */
	public static String createLocalAgent() {
		short os_type = new CNetworkInfo().getOsType();
		// The allowed role ids arrive as strings and are converted to integers for
		// addUserGroupsToFolder; an empty list skips that insert, but grantFolderAccess is still
		// called for a new folder.
		Vector inserted_user_group_ids = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);
		try {
			String hostname = InetAddress.getLocalHost().getHostName();
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ", "Creating " + hostname + "...");
			int folderId = ServiceLocator.getReader().findRecordId("table_folder", "folder_name", "My Company", "folder_id_2", "8");
			// findRecordId gives a non-positive value when the folder is missing; only then is it
			// created and given access rights, so running this twice does not create a second
			// folder.
			if (folderId <= 0) {
				folderId = ServiceLocator.getInserter().insertFolder("My Company", "8", "[automatically generated while adding an agent]");
				if (inserted_user_group_ids.size() > 0) {
					int inserted_folder_nb = ServiceLocator.getInserter().addUserGroupsToFolder(inserted_user_group_ids, folderId + "");
					// A mismatch between the number of inserted rights and the number of groups is
					// only traced; the agent is created regardless.
					if (inserted_folder_nb != inserted_user_group_ids.size())
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", 
								"number of inserted access rights: " + inserted_folder_nb + " - should be " + inserted_user_group_ids.size() + " !!!");
				}
				LoginScreen.grantFolderAccess();
			}
			int inserted_agent_id = ServiceLocator.getInserter().createAgent(
					folderId + "", hostname, CNetworkInfo.osTypeToString(os_type),
					hostname + " automatically generated - to update");
			// createAgent returns the new id, or a non-positive value on failure, which becomes a
			// null result here.
			if (inserted_agent_id > 0)
				return inserted_agent_id + "";
			return null;
		}
		catch (UnknownHostException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't retrieve the local address: " + e.getMessage() + " (maybe you system is badly configured or your DNS settings are a bit exotic)");
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Let's try to retrieve the local computername / hostname...");
			String hostname = System.getenv("COMPUTERNAME");
			if (hostname == null)
				hostname = System.getenv("HOSTNAME");
			// Without either environment variable the agent cannot be named, so null is returned
			// and nothing is inserted.
			if (hostname != null) {
				int folderId = ServiceLocator.getReader().findRecordId("table_folder", "folder_name", "My Company", "folder_id_2", "8");
				if (folderId <= 0) {
					folderId = ServiceLocator.getInserter().insertFolder("My Company", "8", "[automatically generated while adding an agent]");
					if (inserted_user_group_ids.size() > 0) {
						int inserted_folder_nb = ServiceLocator.getInserter().addUserGroupsToFolder(inserted_user_group_ids, folderId + "");
						if (inserted_folder_nb != inserted_user_group_ids.size())
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", 
									"number of inserted access rights: " + inserted_folder_nb + " - should be " + inserted_user_group_ids.size() + " !!!");
					}
					LoginScreen.grantFolderAccess();
				}
				int inserted_agent_id = ServiceLocator.getInserter().createAgent(
						folderId + "", hostname, CNetworkInfo.osTypeToString(os_type),
						hostname + " automatically generated - to update");
				if (inserted_agent_id > 0)
					return inserted_agent_id + "";
				return null;
			}
			else {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't retrieve the local computername / hostname");
				return null;
			}
		}
	}

	/**
	 * True when InetAddress can resolve the name, false on UnknownHostException. A literal IP
	 * address resolves without a lookup, and a null or empty host resolves to the loopback
	 * address, so both give true.
	 */
	public static boolean isResolvableHost(String host) {
		try {
			InetAddress inet = InetAddress.getByName(host);
			if(inet==null){    
				return false;
			}
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}
	
	/**
	 * Audit action id to localized label. Ids 1 and 2 are creations, 7 to 89 and 97 to 98 are
	 * modifications of one named field, and the rest cover copy, moves, attachments, freeze, sign,
	 * deletion, messages, generation, login, logout and linking. Unlisted ids such as 3 to 6, 56,
	 * 76 to 78, 99 and 101 to 109 give "???", and 120 and 121 share one term. The modification ids
	 * are the field ids that recordChanges writes, for example 83 for status and 11 for custom
	 * fields.
	 */
	public static String getActionLabel(short actionId, CLocalization localization) {
		switch (actionId) {
			case 1: return localization.getTerm("action.Creation");
			case 2: return localization.getTerm("action.Creation_profile");
			case 7: return localization.getTerm("action.Modification_profile");
			case 8: return localization.getTerm("action.Modification_introduction");
			case 9: return localization.getTerm("action.Modification_conclusion");
			case 10: return localization.getTerm("action.Modification_details");
			case 11: return localization.getTerm("action.Modification_custom_field");
			case 12: return localization.getTerm("action.Modification_charter");
			case 13: return localization.getTerm("action.Modification_notes");
			case 14: return localization.getTerm("action.Modification_version");
			case 15: return localization.getTerm("action.Modification_name");
			case 16: return localization.getTerm("action.Modification_description");
			case 17: return localization.getTerm("action.Modification_index");
			case 18: return localization.getTerm("action.Modification_implemented");
			case 19: return localization.getTerm("action.Modification_authored");
			case 20: return localization.getTerm("action.Modification_specifications");
			case 21: return localization.getTerm("action.Modification_step_to_reproduce");
			case 22: return localization.getTerm("action.Modification_sql_query");
			case 23: return localization.getTerm("action.Modification_time_spent_percent");
			case 24: return localization.getTerm("action.Modification_tester");
			case 25: return localization.getTerm("action.Modification_managers");
			case 26: return localization.getTerm("action.Modification_groupmembers");
			case 27: return localization.getTerm("action.Modification_usergroups");
			case 28: return localization.getTerm("action.Modification_coverage");
			case 29: return localization.getTerm("action.Modification_asset_rule");
			case 30: return localization.getTerm("action.Modification_requirements");
			case 31: return localization.getTerm("action.Modification_cost");
			case 32: return localization.getTerm("action.Modification_cost_unit");
			case 33: return localization.getTerm("action.Modification_relationship");
			case 34: return localization.getTerm("action.Modification_risk");
			case 35: return localization.getTerm("action.Modification_time_spent");
			case 36: return localization.getTerm("action.Modification_enabled");
			case 37: return localization.getTerm("action.Modification_preferred_language");
			case 38: return localization.getTerm("action.Modification_email");
			case 39: return localization.getTerm("action.Modification_title");
			case 40: return localization.getTerm("action.Modification_tests");
			case 41: return localization.getTerm("action.Modification_suts");
			case 42: return localization.getTerm("action.Modification_password");
			case 43: return localization.getTerm("action.Modification_resources");
			case 44: return localization.getTerm("action.Modification_backlog");
			case 45: return localization.getTerm("action.Modification_ldap_dn");
			case 46: return localization.getTerm("action.Modification_country");
			case 47: return localization.getTerm("action.Modification_canonical_path");
			case 48: return localization.getTerm("action.Modification_additional_info");
			case 49: return localization.getTerm("action.Modification_prerequisites");
			
			case 50: return localization.getTerm("action.Modification_testplan");
			case 51: return localization.getTerm("action.Modification_testplan_check");
			case 52: return localization.getTerm("action.Modification_testplan_expression");
			case 53: return localization.getTerm("action.Modification_testplan_operator");
			case 54: return localization.getTerm("action.Modification_testplan_parameter");
			case 55: return localization.getTerm("action.Modification_testplan_step");
				
			case 57: return localization.getTerm("action.Modification_is_formal");
			case 58: return localization.getTerm("action.Modification_related_url");					
			case 59: return localization.getTerm("action.Modification_operator");
			case 60: return localization.getTerm("action.Modification_dependencies");
			case 61: return localization.getTerm("action.Modification_fix_target_date");
			case 62: return localization.getTerm("action.Modification_fix_target_version");
			case 63: return localization.getTerm("action.Modification_completion");
			case 64: return localization.getTerm("action.Modification_fix_type");
			case 65: return localization.getTerm("action.Modification_fix_description");
			case 66: return localization.getTerm("action.Modification_fix_patches");
			case 67: return localization.getTerm("action.Modification_agents");
			case 68: return localization.getTerm("action.Modification_sut");
			case 69: return localization.getTerm("action.Modification_estimated_time");
			case 70: return localization.getTerm("action.Modification_attributes");
			case 71: return localization.getTerm("action.Modification_params");
			case 72: return localization.getTerm("action.Modification_server_settings");
			case 73: return localization.getTerm("action.Modification_user_preferences");
			case 74: return localization.getTerm("action.Modification_found_in");
			case 75: return localization.getTerm("action.Modification_fixed_in");
			case 79: return localization.getTerm("action.Modification_developer");
			case 80: return localization.getTerm("action.Modification_author");
			case 81: return localization.getTerm("action.Modification_reporter");
			case 82: return localization.getTerm("action.Modification_assignedto");
			case 83: return localization.getTerm("action.Modification_status");
			case 84: return localization.getTerm("action.Modification_severity");
			case 85: return localization.getTerm("action.Modification_priority");
			case 86: return localization.getTerm("action.Modification_reproducibility");
			case 87: return localization.getTerm("action.Modification_platform");
			case 88: return localization.getTerm("action.Modification_os");
			case 89: return localization.getTerm("action.Modification_type");
			
			case 100: return localization.getTerm("action.Copy");
			case 90: return localization.getTerm("action.Moving");
			case 91: return localization.getTerm("action.Adding_attachment");
			case 92: return localization.getTerm("action.Deletion_attachment");
			case 93: return localization.getTerm("action.Update_attachment");
			case 94: return localization.getTerm("action.Freeze");
			case 95: return localization.getTerm("action.Unfreeze");
			case 96: return localization.getTerm("action.Sign");
			case 97: return localization.getTerm("action.Modification_start_date");
			case 98: return localization.getTerm("action.Modification_stop_date");
				
			case 110: return localization.getTerm("action.Deletion");
			case 115: return localization.getTerm("action.Create_message");
			case 120: return localization.getTerm("action.Generation_from_requirements");
			case 121: return localization.getTerm("action.Generation_from_requirements");
			case 125: return localization.getTerm("action.Login");
			case 126: return localization.getTerm("action.Logout");
			case 127: return localization.getTerm("action.Linking_to_reusable_testcase");

			default: return "???";
		}
	}


	// ////////////////
	// READ MAPPINGS FROM XML / JSON
	// ////////////////

	/**
	 * Function to read and elaborate the mapping (id -> name) from xml doc.
	 * 
	 * @param xml
	 *            String containing the source xml document
	 * @return TreeMap containing for each id its corresponding name
	 */
	public static TreeMap readIdToNameFromXml(String xml) {
		// Parses the XML, selects every element named object, and maps its id attribute parsed as
		// int to its name attribute; the TreeMap keeps ids in ascending numeric order. A later
		// object with the same id overwrites the earlier one. An object without a name or id
		// attribute throws NullPointerException, and a non-numeric id throws
		// NumberFormatException.
		TreeMap toReturn = new TreeMap();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(xml);
		// The path starts with //, so it searches the whole document even though it is evaluated
		// from the first child; objects outside that child are included as well.
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			int id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
			toReturn.put(id, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (name -> id) from xml doc.
	 * 
	 * @param xml
	 *            String containing the source xml document
	 * @return TreeMap containing for each name its corresponding id
	 */
	public static TreeMap readNameToIdFromXml(String xml) {
		// Reverse of readIdToNameFromXml: names become keys, sorted as strings, and ids become
		// Integer values. With a repeated name the last object wins, so objects (3, "b") and (5,
		// "b") give {"b"=5}.
		TreeMap toReturn = new TreeMap();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(xml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			int id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
			toReturn.put(nameValue, id);
		}
		return toReturn;
	}

    /**
     * Function to read and elaborate the mapping (id -> name) from json
     * 
     * @param json
     *            String containing the json document
     * @return TreeMap containing for each id its corresponding name
     */
    public static TreeMap readIdToNameFromJson(String json) {
        // Expects {"objects":{"object":[...]}}, each element holding name and id. When
        // getJSONArray fails because object is a single JSON object rather than an array, the
        // catch reads it as the only entry. A JSONException raised while reading an array element
        // also lands in the catch, whose getJSONObject then fails as well and the exception
        // reaches the caller.
        TreeMap toReturn = new TreeMap();

        // Built outside the try, so malformed JSON is thrown straight to the caller instead of
        // reaching the single-object fallback.
        JSONObject jsonObject = new JSONObject(json);
        try {
            JSONArray objects = jsonObject.getJSONObject("objects").getJSONArray("object");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                String name = object.getString("name");
                int id = object.getInt("id");
                toReturn.put(id, name);
            }
        } catch (JSONException je)
        {
            // a single object is not wrapped in an array
            JSONObject object = jsonObject.getJSONObject("objects").getJSONObject("object");            
            String name = object.getString("name");
            int id = object.getInt("id");
            toReturn.put(id, name);
        }
        return toReturn;
    }

    /**
     * Function to read and elaborate the mapping (name -> id) from json
     * 
     * @param json
     *            String containing the json document
     * @return TreeMap containing for each name its corresponding id
     */
    public static TreeMap readNameToIdFromJson(String json) {
        // Same parsing as readIdToNameFromJson with key and value swapped, so names sort as
        // strings and a repeated name keeps the id of the last entry.
        TreeMap toReturn = new TreeMap();

        JSONObject jsonObject = new JSONObject(json);
        try {
            JSONArray objects = jsonObject.getJSONObject("objects").getJSONArray("object");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                String name = object.getString("name");
                int id = object.getInt("id");
                toReturn.put(name, id);
            }
        } catch (JSONException je)
        {
            // a single object is not wrapped in an array
            JSONObject object = jsonObject.getJSONObject("objects").getJSONObject("object");            
            String name = object.getString("name");
            int id = object.getInt("id");
            toReturn.put(name, id);
        }
        return toReturn;
    }

    /**
     * Function to read the objects styles (name, alias, color per id) from json
     * and store them in the application context.
     * 
     * @param json
     *            String containing the json document
     */
    public static void loadObjectStylesFromJson(String json) {        
        // Replaces the four test type collections of AppContext with fresh empty ones before
        // parsing, so a failed parse leaves them empty or partly filled, never holding the
        // previous styles. Each top-level key is a numeric id whose value holds name, alias and a
        // hex color with no prefix; for example "7":{"name":"Unit","alias":"U","color":"FF0000"}
        // adds 7 to testTypeIds and red to testTypeColorsById.
        AppContext.testTypeIds = new Vector<Integer>();
        AppContext.testTypeNamesById = new Hashtable();
        AppContext.testTypeAliasesById = new Hashtable();
        AppContext.testTypeColorsById = new Hashtable();

        JSONObject jsonObject = new JSONObject(json);
        try {

            // keys() walks the JSONObject in its own internal order, which need not follow the
            // document, so the order of testTypeIds is not defined by the input.
            Iterator<?> objects = jsonObject.keys();
            while (objects.hasNext()) {

                String strId = (String) objects.next() ;

                // The id is added to testTypeIds before its entry is read; if reading the name,
                // alias or color then fails, the id stays in the list without entries in the three
                // tables, and parsing stops there.
                AppContext.testTypeIds.add(Integer.parseInt(strId));

                JSONObject object = jsonObject.getJSONObject(strId);
                String name  = object.getString("name");
                String alias = object.getString("alias");
                // Color.decode accepts the "0x" prefix followed by hex digits, so "00FF00" becomes
                // green; a non-hex value throws NumberFormatException, which the second catch
                // reports.
                Color color = Color.decode("0x" + object.getString("color"));

                AppContext.testTypeNamesById.put(Integer.parseInt(strId), name);
                AppContext.testTypeAliasesById.put(Integer.parseInt(strId), alias);
                AppContext.testTypeColorsById.put(Integer.parseInt(strId), color);
            }

        } catch (JSONException je)
        {
            // Both failures are only written to standard error; the method returns normally,
            // keeping whatever was loaded before the failure.
            System.err.println("===> exception1 " + je);
        } catch (NumberFormatException nfe) {
            System.err.println("===> exception2 " + nfe);
        }
    }


    
	/**
	 * Function to read and elaborate the mapping (id -> name) from xml doc.
	 * 
	 * @param pXml
	 *            xml.
	 * @return LinkedHashMap containing for each id its corresponding name
	 */
	public static LinkedHashMap readIdToNameLinkedFromXml(String pXml) {
		// Keeps the objects in document order, unlike the TreeMap variants, because a
		// LinkedHashMap preserves insertion order.
		return (readXmlToLinkedMap(pXml, "id", "name"));
	}

	/**
	 * Function to read and elaborate the mapping (xmlcolKey -> xmlcolValue)
	 * from xml doc (e.g. id -> name).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @param pXMLColKey
	 *            Attribute to be taken as key value.
	 * @param pXMLColValue
	 *            Attribute to be taken as value.
	 * @return LinkedHasMap containing for each id its corresponding name
	 */
	public static LinkedHashMap readXmlToLinkedMap(String pXml, String pXMLColKey, String pXMLColValue) {
		// Generic form of the ordered mapping: the key attribute is always parsed as an integer
		// and the value attribute kept as text, so whatever attribute name is passed as the key
		// must hold numbers. A repeated key keeps its first position in the order but takes the
		// last value.
		LinkedHashMap toReturn = new LinkedHashMap();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem(pXMLColValue).getNodeValue();
			int id = Integer.parseInt(attributes.getNamedItem(pXMLColKey).getNodeValue());
			toReturn.put(id, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (id -> name) from xml doc.
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readIdToNameTableFromXml(String pXml) {
		// Same id to name mapping in a Hashtable, which has no defined iteration order.
		return (readXmlToHashtable(pXml, "id", "name"));
	}

	/**
	 * Function to read and elaborate the mapping (xmlcolKey -> xmlcolValue)
	 * from xml doc (e.g. id -> name).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @param pXMLColKey
	 *            Attribute to be taken as key value.
	 * @param pXMLColValue
	 *            Attribute to be taken as value.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readXmlToHashtable(String pXml, String pXMLColKey, String pXMLColValue) {
		// Like readXmlToLinkedMap but unordered; keys are Integer, so lookups must pass an
		// Integer, not the id string.
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem(pXMLColValue).getNodeValue();
			int id = Integer.parseInt(attributes.getNamedItem(pXMLColKey).getNodeValue());
			toReturn.put(id, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (name -> id) from xml doc.
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readNameToIdTableFromXml(String pXml) {
		// Keys are the name strings and values the Integer ids; with duplicate names the last
		// object's id is kept.
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			int id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
			toReturn.put(nameValue, id);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (prefix id -> name) from xml
	 * doc.
	 * 
	 * @param pXml
	 *            Source xml.
	 * @param pPrefix
	 *            Prefix to be added to the xml id to build the lookup key.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readXmlNameByPrefixedId(String pXml, String pPrefix) {
		return (readXmlToPrefixedTable(pXml, "id", "name", pPrefix));
	}

	/**
	 * Function to read and elaborate the mapping (prefix xmlcolKey ->
	 * xmlcolValue) from xml doc (e.g. id -> name).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @param pXMLColKey
	 *            Attribute to be taken as key value.
	 * @param pXMLColValue
	 *            Attribute to be taken as value.
	 * @param pPrefix
	 *            Prefix to be added to the xml id to build the lookup key.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readXmlToPrefixedTable(String pXml, String pXMLColKey, String pXMLColValue, String pPrefix) {
		// The key attribute stays a string here and is appended to the prefix, so it need not be
		// numeric: prefix "REQ_" and id "12" give the key "REQ_12". A null prefix would start
		// every key with the text "null".
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem(pXMLColValue).getNodeValue();
			String id = attributes.getNamedItem(pXMLColKey).getNodeValue();
			toReturn.put(pPrefix + id, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (id -> name).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readIdStringToNameTableFromXml(String pXml) {
		// Unlike readIdToNameTableFromXml, ids stay strings, so callers must look them up with the
		// string form, "42" rather than the Integer 42.
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			String idValue = attributes.getNamedItem("id").getNodeValue();
			toReturn.put(idValue, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (name -> id).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readNameToIdStringTableFromXml(String pXml) {
		// Name to id with both kept as strings; the last object with a given name wins.
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			String id = attributes.getNamedItem("id").getNodeValue();
			toReturn.put(nameValue, id);
		}
		return toReturn;
	}

	/**
	 * Function to read the mapping (id -> vector of integers), where each
	 * name attribute is a delimited string of identifiers.
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readIdToIntVectorFromXml(String pXml) {
		// Here the name attribute is not a label but a delimited list of integers, converted by
		// CConversionUtils into a Vector stored under the integer id.
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();

			Vector ids = CConversionUtils.delimitedStringToIntegerVector(nameValue);
			int id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
			toReturn.put(id, ids);
		}
		return toReturn;
	}

	// ////////////////
	// JAR/IMAGE LIST
	// ////////////////

	/**
	 * Scan the "launchers" folder with all the currently available launchers.
	 * 
	 * @return a sorted Vector with the names of all the launchers found.
	 */
	public static Vector listLauncherJars() {
		// In trial mode the list comes from the server's launchers.xml, keeping only launchers
		// whose jar exists there. Otherwise three local folders are tried in turn, the working
		// directory's launchers folder, the launchers folder under lastSearchText, then the
		// developer build folder under dist/tmp, and the first that yields any jar ends the
		// search. Failures are traced, never thrown.
		Vector toReturn = new Vector();

		if (AppContext.isTrialMode) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
					"looking remotely (JNLP) for launchers list (in xstudio/launchers/launchers.xml)...");

			try {
				// Resolved against AppContext.serverUrl with java.net.URL rules: if serverUrl has
				// no trailing slash, its last path segment is replaced rather than extended.
				URL url = new URL(AppContext.serverUrl, "xstudio/launchers/launchers.xml");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "reading "
						+ url + "...");
				String lList = CFileUtils.remoteFileToString(url, 5000);
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
						"launcher list:\n" + lList);

				Node dataDoc = CXmlDocumentFactory.createXMLDoc(lList);
				// Selects the name attribute nodes themselves, so getNodeValue returns the
				// launcher name directly; name="web" becomes "web.jar".
				NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(),
						"//launcher/@name");

				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", ""
						+ nodeList.getLength() + " launchers registered");
				for (int i = 0; i < nodeList.getLength(); i++) {
					String dName = nodeList.item(i).getNodeValue() + ".jar";

					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
							"-> checking if " + dName + " exists...");
					// Each jar is checked on the server one by one; a missing one is traced and
					// left out rather than failing the whole list.
					if (CFileUtils.doesExist(new URL(AppContext.serverUrl, "xstudio/launchers/" + dName)))
						toReturn.add(dName);
					else
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
								"the launcher " + dName + " does not physically exist on the server ("
										+ AppContext.serverUrl + "xstudio/launchers/" + dName + ")");
				}

			} catch (MalformedURLException mue) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
						"malformed URL");
			} catch (Exception e) {
				// Any other failure, such as an unreachable server or XML that does not parse, is
				// only traced, and the names already collected are still returned.
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
						"generic exception");
			}
		}

		else // non-JNLP
		{
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
					"looking locally for launchers....");

			// look per Java standalone
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
					"current path: " + new File(".").getAbsolutePath());
			// Relative to the working directory of the process, which the trace just above prints.
			File folder = new File("launchers");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
					"looking for directory " + folder.getAbsolutePath() + " (suitable for JNLP)");
			if (folder.exists()) {
				// CJarFilter picks the files listed; the two tabular manual launchers are inserted
				// at the head of the vector and the others appended.
				File[] listOfFiles = folder.listFiles(new CJarFilter());
				for (int i = 0; i < listOfFiles.length; i++) {
					if (listOfFiles[i].getName().equals("tabular_step_manual.jar")
							|| listOfFiles[i].getName().equals("tabular_manual.jar"))
						toReturn.add(0, listOfFiles[i].getName());
					else
						toReturn.add(listOfFiles[i].getName());
				}
			}

			// look per REST API deployment
			if (toReturn.size() == 0) {
				// Tried only when the working-directory folder gave nothing; lastSearchText is
				// used as the base path, traced as the servlet container path.
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
						"servlet container path: " + AppContext.lastSearchText);

				folder = new File(AppContext.lastSearchText + "/xstudio/launchers");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
						"looking for directory " + folder.getAbsolutePath() + " (suitable for REST API server)");
				if (folder.exists()) {
					File[] listOfFiles = folder.listFiles(new CJarFilter());
					for (int i = 0; i < listOfFiles.length; i++) {
						if (listOfFiles[i].getName().equals("tabular_step_manual.jar")
								|| listOfFiles[i].getName().equals("tabular_manual.jar"))
							toReturn.add(0, listOfFiles[i].getName());
						else
							toReturn.add(listOfFiles[i].getName());
					}
				}
			}

			// look per developer deployment
			if (toReturn.size() == 0) {
				// Last fallback, also relative to the working directory, for runs from a build
				// tree.
				folder = new File("dist/tmp/xstudio/launchers");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
						"looking for directory " + folder.getAbsolutePath() + " (suitable for developers)");
				if (folder.exists()) {
					File[] listOfFiles = folder.listFiles(new CJarFilter());
					for (int i = 0; i < listOfFiles.length; i++) {
						if (listOfFiles[i].getName().equals("tabular_step_manual.jar")
								|| listOfFiles[i].getName().equals("tabular_manual.jar"))
							toReturn.add(0, listOfFiles[i].getName());
						else
							toReturn.add(listOfFiles[i].getName());
					}
				}
			}
		}

		// The sort runs last, so the returned order is alphabetical whatever position each name
		// was inserted at above.
		Collections.sort(toReturn);
		return toReturn;
	}

	// ///////////////
	// JFREE CHART UTILITIES
	// ///////////////

	/**
	 * Function to obtain a JPEG file copy of the chart and save it on a given path
	 * 
	 * @param pChart
	 *            JFreeChart source of the graph
	 * @return the saved image file, or null if it couldn't be written
	 */
	public static File saveChartAsJpeg(JFreeChart pChart, String pPath, int pW, int pH) {
		// Writes the chart as a pW by pH JPEG at pPath and returns the file when it exists
		// afterwards, else null. A null chart returns null before the disk is touched.
		if (pChart == null)
			return null;

		File f = new File(pPath);
		// Deleting first keeps the final exists check tied to this call: without it, a write that
		// never created the file would leave the old image there and the method would return it.
		if (f.exists())
			f.delete();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pPath);
			ChartUtilities.writeChartAsJPEG(out, pChart, pW, pH);
		} catch (FileNotFoundException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't find file " + pPath);
			e.printStackTrace();
		} catch (IOException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't generate file content " + pPath);
			e.printStackTrace();
		} catch (IllegalArgumentException iae) {
			// the graph is empty
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ", "no data in graph " + pPath);
		} finally {
			// Runs whether or not the write succeeded; when the stream was never opened, out is
			// still null and the exception raised by close is printed by the catch below.
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		f = new File(pPath);
		if (f.exists())
			// everything was fine
			return (f);
		else
			return (null);
	}

	// ///////////////
	// JGRAPH UTILITIES
	// ///////////////

	/**
	 * Function to obtain a JPEG file copy of the net JGraph and save it on a given path
	 * 
	 * @param graph
	 *            JGraph source of the graph
	 * @return the saved image file, or null if it couldn't be written
	 */
	public static File saveGraphAsJpeg(JGraph graph, String pPath) {
		// Same flow as saveChartAsJpeg, but the image comes from JGraph.getImage with a white
		// background and an inset of 10, and is written at the graph's own size through the
		// JFreeChart encoder.
		if (graph == null)
			return null;

		File f = new File(pPath);
		if (f.exists())
			f.delete();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pPath);

			EncoderUtil.writeBufferedImage(graph.getImage(Color.white, 10), "jpeg", out);
		} catch (FileNotFoundException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't find file " + pPath);
			e.printStackTrace();
		} catch (IOException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't generate file content " + pPath);
			e.printStackTrace();
		} catch (IllegalArgumentException iae) {
			// the graph is empty
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ", "no data in graph " + pPath);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		f = new File(pPath);
		if (f.exists())
			// everything was fine
			return (f);
		else
			return (null);
	}

	//////////////////
	// UTILITIES
	//////////////////

	/**
	 * Function to number the step nodes (index attribute, starting at 1)
	 */
	public static void indexStepNodes(Node pStepsNode) {
		// Numbers the step objects 1, 2, 3 in document order by setting their index attribute,
		// overwriting any value already there. A null node is traced and nothing else happens.
		if (pStepsNode == null) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "NULL STEPS NODE!");
			return;
		}

		// Because the path starts with //, it matches step objects anywhere in the owning
		// document, not only below pStepsNode, so two step lists in one document are numbered as
		// one running sequence.
		NodeList stepList = CXmlDocumentFactory.getNodeObjListFromXPath(pStepsNode, "//object[@type='step']");
		for (int i = 0; i < stepList.getLength(); i++) {
			Node aNode = stepList.item(i);
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[utilities     ]  ", "STEP NODE INDEX: "
					+ i + ": " + CXmlDocumentFactory.nodeToString(aNode));

			((Element) aNode).setAttribute("index", "" + (i + 1));
		}
	}

	/**
	 * Function to replace the param names enclosed in % by their values
	 * 
	 * @param pText
	 *            String
	 * @param pParams
	 *            Vector list of test case parameters
	 */
	public static String replaceTestcaseParams(String pText, Vector pParams) {
		// For each parameter, replaces %name% with its value, then the placeholder whose name is
		// wrapped in a parameter-colored font tag, keeping the tag around the value. Pattern and
		// replacement both pass through escapeStringforRegex because replaceAll reads them as a
		// regex and a replacement string, where $ and backslash are special. "Login as %user%"
		// with user = alice becomes "Login as alice". A null or empty list returns the text
		// unchanged.
		if ((pParams != null) && (pParams.size() > 0)) {
			for (Iterator iter = pParams.iterator(); iter.hasNext();) {
				CTestcaseParam tmp = (CTestcaseParam) iter.next();
				pText = pText.replaceAll(CTextUtils.escapeStringforRegex("%" + tmp.getName() + "%"), CTextUtils
				        .escapeStringforRegex(CTextUtils.escapeAttributeString(tmp.getStringValue())));

				// The colored form cannot be touched by the plain pass above, since there the name
				// sits between tags rather than directly between the percent signs.
				pText = pText
				        .replaceAll(CTextUtils.escapeStringforRegex("%<font color=\"#"
				                + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PARAM) + "\">"
				                + tmp.getName() + "</font>%"), CTextUtils.escapeStringforRegex("<font color=\"#"
				                + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PARAM)
				                + "\">"
				                + CTextUtils.escapeAttributeString(tmp.getStringValue())
				                + "</font>"));
			}
		}

		return (pText);
	}

	/**
	 * Function to clone a chart object and give the copy a white background
	 */
	public static JFreeChart cloneChart(JFreeChart pChart) {
		// Returns a clone with a white background, leaving the caller's chart untouched by the
		// paint change. Any exception from clone is traced and null returned; a null chart ends
		// the same way, through the NullPointerException raised by clone.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "cloning chart "
				+ pChart + "...");
		JFreeChart toReturn = null;
		try {
			toReturn = (JFreeChart) pChart.clone();

			toReturn.setBackgroundPaint(Color.white);
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ",
					"couldn't clone the chart");
		}

		return (toReturn);
	}

	/**
	 * Empties tempFolder if it exists, otherwise creates it with any missing parents, then deletes
	 * every other directory in its parent folder while leaving plain files there alone. Each
	 * failure is traced and never stops the method.
	 */
	public static void initTempFolder() {
		//empty or create the temporary folder
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "initializing temp folder "+tempFolder+"...");
		File fldr = new File (tempFolder);
		if (fldr.exists()) {
			if (!CFileUtils.emptyFolder(fldr)) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Couldn't empty temporary folder "+fldr);
		} else {
			if (!fldr.mkdirs()) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Couldn't create temporary folder "+fldr);
		}

		//delete remaining folders left by other instances
		File parent = fldr.getParentFile();
		String [] folders = parent.list();
		File currentFolder;
		for (int i = 0; i < folders.length; i++) {
			currentFolder = new File(parent, folders[i]);
			// The name check spares the folder just prepared; plain files fail isDirectory and are
			// skipped too.
			if (currentFolder.isDirectory() && !currentFolder.getName().equals("_xstudio_tmp") && !CFileUtils.deleteFile(currentFolder)) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Couldn't delete folder "+currentFolder.getAbsolutePath());
			}
		}
	}

	/**
	 * Collects the local paths of the attachment images referenced in the text, each attachment
	 * downloaded once into tempFolder; null or empty text gives an empty vector.
	 */
	public static Vector downloadPseudoHtmlImages(String source) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "downloading images from pseudo html source in "+tempFolder+"...");
		Vector imagePaths=new Vector();
		downloadTableImages (source, imagePaths, 0, new Vector());
		return imagePaths;
	}

	//walks the [img]...[/img] tags recursively, downloading each referenced attachment once
	public static void downloadTableImages(String source, Vector imagePaths, int startIndex, Vector attachIDs) {
		// Walks [img]...[/img] pairs from startIndex. A reference is expected as
		// <attachmentId>_<rest>; the numeric prefix names the attachment, which is downloaded into
		// tempFolder with file prefix "<id>_" unless attachIDs already holds that id. For
		// "x[img]12_a.png[/img]y[img]12_b.png[/img]" attachment 12 is downloaded once and the
		// second reference is skipped.
		if (source == null || source.length() == 0) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[utilities     ]  ", "No standard image can be found in a null html input!");
			return;
		}
		int firstIndex  = source.indexOf ("[img]", startIndex);
		int secondIndex = source.indexOf ("[/img]", startIndex);
		// Searches are independent: both tags are looked for from startIndex, so the first [/img]
		// found may belong before the [img] found.
		if (firstIndex < 0 || secondIndex < 0) return;
		// Requires the closing tag to start at least five characters after the opening one, so an
		// empty [img][/img] passes with an empty path and downloads nothing. When a closing tag
		// comes before the next opening one, the condition fails and the walk ends there.
		if (firstIndex < (secondIndex-4)) {
			String remotePath = source.substring (firstIndex  + ("[img]").length(), secondIndex);
			String localPath  = "";
			int separator = remotePath.indexOf("_");
			if (separator >= 0) {
				String attachId = remotePath.substring (0, separator);
				try {
					// A non-numeric prefix, such as the OTF_ references handled by
					// downloadOnTheFlyImagesFrom, fails parseInt and is reported on standard error
					// instead of downloaded.
					int realId = Integer.parseInt(attachId);
					if (!attachIDs.contains(realId)) {
						// The returned path is added only the first time an id is seen, so
						// imagePaths holds one entry per distinct attachment.
						imagePaths.add(ServiceLocator.getReader().downloadAttachment("table_folder", attachId, false, tempFolder, attachId+"_", new CMutableBoolean(true)));
						attachIDs.add(realId);
					} else CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "downloading of attachment "+attachId+" skipped (already downloaded)");
				} catch (NumberFormatException nfe) {
					System.err.println("invalid or on-the-fly image reference: "+remotePath);
				}
			}
			// The next search starts four characters into the closing tag, past its start, so the
			// same [/img] is not found again; recursion goes on only while at least one character
			// follows the closing tag.
			if ((secondIndex + 5) < (source.length()-1)) downloadTableImages (source, imagePaths, secondIndex + 4, attachIDs);
		}
	}
		
	/**
	 * Starts the walk at index 0 with an empty list of seen file names; the images are written to
	 * tempFolder with the prefix "OTF_".
	 */
	public static void downloadOnTheFlyImages(String source, String serverPath) {
		downloadOnTheFlyImagesFrom(source, serverPath, 0, new Vector());
	}

	//walks the [img]OTF_...[/img] tags recursively, downloading each on-the-fly image once
	public static void downloadOnTheFlyImagesFrom(String source, String serverPath, int startIndex, Vector fileNames) {
		// Same tag walk as downloadTableImages, but each reference is taken as an on-the-fly name:
		// its first four characters are dropped and the rest is fetched from serverPath once, so
		// [img]OTF_chart1.png[/img] downloads chart1.png. A reference shorter than four characters
		// throws StringIndexOutOfBoundsException.
		if (source == null || source.length() == 0) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[utilities     ]  ", "No on-the-fly image can be found in a null html input!");
			return;
		}
		int firstIndex  = source.indexOf ("[img]", startIndex);
		int secondIndex = source.indexOf ("[/img]", startIndex);
		if (firstIndex < 0 || secondIndex < 0) return;
		if (firstIndex < (secondIndex-4)) {
			String remotePath = source.substring (firstIndex  + ("[img]").length(), secondIndex);
			// The prefix is removed by length alone, whatever the first four characters are.
			String fileName     = remotePath.substring(("OTF_").length());
			if (!fileNames.contains(fileName)) {
				ServiceLocator.getReader().downloadOnTheFlyImage(fileName, serverPath, tempFolder, "OTF_", new CMutableBoolean(true));
				fileNames.add(fileName);
			} else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "downloading of attachment "+fileName+" skipped (already downloaded)");
			}
			if ((secondIndex + 5) < (source.length()-1)) downloadOnTheFlyImagesFrom (source, serverPath, secondIndex + 4, fileNames);
		}
	}

	/**
	 * Reads the formItem children of the node; only items with id 1000 or more are stored, keyed
	 * by their sourceId and grouped by type into five tables. It then upserts integers, strings,
	 * booleans, html and choices in that order, returning the first negative result and stopping
	 * there, or 1 when every call succeeds. Writes made before a failure stay in place.
	 */
	public static int sendXmlFormValues(Node xmlFormNodes, String objectID, boolean newValue) {
		Hashtable integerValues = new Hashtable();
		Hashtable stringValues  = new Hashtable();
		Hashtable booleanValues = new Hashtable();
		Hashtable htmlValues    = new Hashtable();
		Hashtable choiceValues  = new Hashtable();

		// The path "formItem" is relative, so only direct children of the node are read, unlike
		// the // searches used elsewhere in this class.
		NodeList xmlNodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlFormNodes, "formItem");
		if (xmlNodes != null) for (int i=0; i < xmlNodes.getLength(); i++) {
			Node itemNode = xmlNodes.item(i);
			if (itemNode != null) {
				int itemID = Integer.parseInt(itemNode.getAttributes().getNamedItem("id").getNodeValue());
				// Items with ids below 1000 are left out of the stored values.
				if (itemID >= 1000) {
					int itemLevel = Integer.parseInt(itemNode.getAttributes().getNamedItem("sourceId").getNodeValue());
					String fieldType = itemNode.getAttributes().getNamedItem("type").getNodeValue();
					if (fieldType.equalsIgnoreCase("integer")) {
						String value = itemNode.getAttributes().getNamedItem("value").getNodeValue();
						// A non-integer value throws NumberFormatException out of the method
						// before anything is written, because all parsing happens before the first
						// upsert.
						integerValues.put(itemLevel, Integer.parseInt(value));
					} else if (fieldType.equalsIgnoreCase("string")) {
						String value = itemNode.getAttributes().getNamedItem("value").getNodeValue();
						stringValues.put(itemLevel, value);
					} else if (fieldType.equalsIgnoreCase("boolean")) {
						String value = itemNode.getAttributes().getNamedItem("value").getNodeValue();
						booleanValues.put(itemLevel, value);
					} else if (fieldType.equalsIgnoreCase("html")) {
						// html items take their content from the element's text or CDATA rather
						// than a value attribute, which lets the markup travel inside the XML
						// without escaping.
						String htmlValue = CXmlDocumentFactory.getNodeTextOrCDataContent(itemNode);
						htmlValues.put(itemLevel, htmlValue);
					} else if (fieldType.equalsIgnoreCase("string_choice")) {
						// The form type "string_choice" is sent with the type name "choice" below.
						String value = itemNode.getAttributes().getNamedItem("value").getNodeValue();
						choiceValues.put(itemLevel, value);
					} else CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Unknown type");
				}
			}
		}

		Object fields[] = null;
		int newID = -1;
		int currentResult = -1;
		Enumeration enumerator;

		// Hashtable enumerates keys in no defined order, so within one type the upserts run in
		// arbitrary order; after a failure it is not predictable which fields of that type were
		// already written.
		enumerator = integerValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			int value = ((Integer)integerValues.get(itemLevel)).intValue();
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("integer", itemLevel, objectID, ""+value, newValue);
			// The failing code goes back to the caller at once; the remaining fields and types are
			// not sent.
			if (currentResult < 0) return currentResult;
		}

		enumerator = stringValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)stringValues.get(itemLevel);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("string", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = booleanValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)booleanValues.get(itemLevel);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("boolean", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = htmlValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)htmlValues.get(itemLevel);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("html", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = choiceValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)choiceValues.get(itemLevel);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("choice", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}
		return 1;
	}

	/**
	 * Same grouping and upsert sequence as sendXmlFormValues, but the items come from a live form
	 * panel: each item's level is the key and its current value is read from the panel by item id.
	 * An integer field holding non-numeric text throws NumberFormatException before any write.
	 */
	public static int sendFormValues(FormPanel xfpForm, String objectID, boolean newValue) {
		Hashtable integerValues = new Hashtable();
		Hashtable stringValues  = new Hashtable();
		Hashtable booleanValues = new Hashtable();
		Hashtable htmlValues    = new Hashtable();
		Hashtable choiceValues  = new Hashtable();

		FormItem  items[] = xfpForm.getItems();
		if (items != null) for (int i=0; i < items.length; i++) {
			if (items[i]!=null) {
				int itemID    = items[i].getId();
				if (itemID >= 1000) {
					int itemLevel = items[i].getLevel();
					String fieldType = items[i].getType();
					String value = xfpForm.getItemValue(itemID);
					// Each type keeps one value per level, so two items sharing a level overwrite
					// each other and the last one read is sent.
					if      (fieldType.equalsIgnoreCase (    "integer"     )) integerValues.put (itemLevel, Integer.parseInt (value));
					else if (fieldType.equalsIgnoreCase (    "string"      )) stringValues. put (itemLevel, value);
					else if (fieldType.equalsIgnoreCase (    "boolean"     )) booleanValues.put (itemLevel, value);
					else if (fieldType.equalsIgnoreCase (    "html"        )) htmlValues.   put (itemLevel, value);
					else if (fieldType.equalsIgnoreCase (    "string_choice")) choiceValues.  put (itemLevel, value);
					else CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Unknown type");
				}
			}
		}
		
		Object fields[] = null;
		int newID = -1;
		int currentResult = -1;
		Enumeration enumerator;

		enumerator = integerValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			int value = ((Integer)integerValues.get(itemLevel)).intValue();
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("integer", itemLevel, objectID, ""+value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = stringValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)stringValues.get(itemLevel);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("string", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = booleanValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)booleanValues.get(itemLevel);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("boolean", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = htmlValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)htmlValues.get(itemLevel);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("html", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = choiceValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)choiceValues.get(itemLevel);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("choice", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}
		return 1;
	}

	/**
	 * Matches each XML custom field by its name to an id and a localized type label taken from the
	 * two tables, then upserts the values by type. Unlike the two senders above, a failed upsert
	 * is only traced, the loop goes on, and the method returns 1 in every case.
	 */
	public static int sendCustomFieldValues(NodeList cfNodes, Hashtable customFieldNames, Hashtable customFieldTypes, String newID, boolean newValue) {
		Hashtable integerValues = new Hashtable();
		Hashtable stringValues  = new Hashtable();
		Hashtable booleanValues = new Hashtable();
		Hashtable htmlValues    = new Hashtable();
		Hashtable choiceValues  = new Hashtable();

		for (int i=0; i < cfNodes.getLength(); i++) {
			Node xmlfNode = cfNodes.item(i);
			String name  = null;
			String value = null;
			try {
				// Names and values pass through replaceForbiddenCharacters before the lookup, so
				// the names in customFieldNames must be in the same cleaned form to match.
				name  = CTextUtils.replaceForbiddenCharacters (xmlfNode.getAttributes().getNamedItem ("name").getNodeValue());
				// A value attribute wins; without one, the element's text or CDATA content is
				// used. A node without a name attribute throws inside the try and is skipped.
				if (xmlfNode.getAttributes().getNamedItem ("value")!=null) value = CTextUtils.replaceForbiddenCharacters (xmlfNode.getAttributes().getNamedItem ("value").getNodeValue());
				else value = CTextUtils.replaceForbiddenCharacters (CXmlDocumentFactory.getNodeTextOrCDataContent (xmlfNode));
			} catch (Exception e) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't find type, name and value attributes in the custom field node!");
				continue;
			}
			int customFieldID = Integer.MIN_VALUE;
			String customFieldType = null;
			try {
				// An unknown name makes get return null, and Integer.parseInt(null) throws
				// NumberFormatException, so that field is skipped with a trace. The id table must
				// hold its ids as strings for the cast to work.
				customFieldID = Integer.parseInt ((String)customFieldNames.get (name));
				customFieldType = (String)customFieldTypes.get(name);
			} catch (NumberFormatException nfe) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't find custom field "+name+" in the database!");
				continue;
			}
			// Types are compared with localized labels, such as the term for type.integer, so
			// customFieldTypes must hold labels in the current language.
			String fieldType = customFieldType;
			if (fieldType.equalsIgnoreCase (AppSettings.localization.getTerm("type.integer"))) {
				// An invalid integer is traced and stored as 0 rather than skipped, so the upsert
				// below writes 0 for it.
				int intValue = 0;
				try {
					intValue = Integer.parseInt(value);
				} catch (NumberFormatException nfe) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Invalid integer type");
				}
				integerValues.put(customFieldID, intValue);
			} else if (fieldType.equalsIgnoreCase (AppSettings.localization.getTerm("type.string"))) stringValues. put (customFieldID, value);
			else if (fieldType.equalsIgnoreCase   (AppSettings.localization.getTerm("type.boolean"))) booleanValues.put (customFieldID, value);
			else if (fieldType.equalsIgnoreCase   (AppSettings.localization.getTerm("type.formatted_string"))) htmlValues.   put (customFieldID, value);
			else if (fieldType.equalsIgnoreCase   (AppSettings.localization.getTerm("type.dropdown_menu"))) choiceValues.  put (customFieldID, value);
			else CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Unknown type");
		}

		Object fields[] = null;
		int currentResult = -1;
		Enumeration enumerator;

		enumerator = integerValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			int value = ((Integer)integerValues.get(customFieldID)).intValue();
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("integer", customFieldID, newID, ""+value, newValue);
			// A failed upsert is traced and the loop carries on with the next field.
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}

		enumerator = stringValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)stringValues.get(customFieldID);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("string", customFieldID, newID, value, newValue);
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}

		enumerator = booleanValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)booleanValues.get(customFieldID);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("boolean", customFieldID, newID, value, newValue);
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}

		enumerator = htmlValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)htmlValues.get(customFieldID);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("html", customFieldID, newID, value, newValue);
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}

		enumerator = choiceValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)choiceValues.get(customFieldID);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("choice", customFieldID, newID, value, newValue);
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}
		return 1;
	}

	/**
	 * Upserts values already grouped by the caller, each table keyed by Integer field id. Integer
	 * values are cast to String here, so the integer table must hold strings, unlike the internal
	 * tables of the other senders, which hold Integer. Stops at the first negative result and
	 * returns it, else returns 1.
	 */
	public static int sendTypedValues(Hashtable integerValues, Hashtable stringValues, Hashtable booleanValues, Hashtable htmlValues, Hashtable choiceValues, String newID, boolean newValue) {
		Object fields[] = null;
		int newAuditID = -1;
		int currentResult = -1;
		Enumeration enumerator;

		enumerator = integerValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)integerValues.get(customFieldID);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("integer", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = stringValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)stringValues.get(customFieldID);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("string", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = booleanValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)booleanValues.get(customFieldID);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("boolean", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = htmlValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)htmlValues.get(customFieldID);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("html", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = choiceValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)choiceValues.get(customFieldID);
			currentResult = ServiceLocator.getInserter().upsertCustomFieldValue("choice", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}
		return 1;
	}

	/**
	 * Reorders the formItem children in the DOM. Items without a position attribute keep their
	 * relative order; each item with position p is then moved, lowest p first, in front of the
	 * item at index p+1 of the list built so far. A, B(position 1), C, D becomes A, C, B, D. A
	 * position past the end sends the item to the end, and a tab item caps the target index as
	 * described below.
	 */
	public static void sortFormItemsByPosition(Node itemsNode) {
		NodeList items       = CXmlDocumentFactory.getNodeObjListFromXPath(itemsNode, "formItem");
		Vector   elements    = new Vector();
		Hashtable positions  = new Hashtable();
		int lastIndexWithinTab = Integer.MAX_VALUE;
		for (int i = 0; i < items.getLength(); i++) {
			Node item = items.item(i);
			// When a tab item appears at index i greater than 0, the cap becomes i-2, counting
			// every formItem child, positioned or not; only the last tab seen sets it. A formItem
			// without a type attribute throws NullPointerException here.
			if (i > 0 && item.getAttributes().getNamedItem ("type").getNodeValue().equalsIgnoreCase("tab")) lastIndexWithinTab = i-1 - 1; //last index before the tab item
			Node posAtt = item.getAttributes().getNamedItem ("position");
			// Stored as position+1, so position 0 becomes key 1. A repeated position replaces the
			// earlier item in the map, and that earlier item stays where it is.
			if (posAtt!=null) positions.put(Integer.parseInt(posAtt.getNodeValue())+1, item);
			else              elements.add(item);
		}
		// Items are placed in the order sortMapByKey returns, and each placement is visible to the
		// next through elements.
		Map sortedPositions = CUtils.sortMapByKey (positions);
		Iterator iter = sortedPositions.keySet().iterator();
		while      (iter.hasNext()) {
			int key = ((Integer)iter.next()).intValue();
			int position = key;
			if (position > lastIndexWithinTab) position = lastIndexWithinTab; //clamp so that positioned items don't end up inside a tab
			Node item = itemsNode.removeChild ((Node)sortedPositions.get(key));
			try {
				// Vector.get throws ArrayIndexOutOfBoundsException for an index at or past the
				// size, or for a negative cap from a tab at index 1, sending the item to the
				// catch.
				itemsNode.insertBefore (item, (Node)elements.get(position));
				elements.add(position, item); //re-add the item into the elements vector so that later positions take it into account
				if (lastIndexWithinTab < Integer.MAX_VALUE) lastIndexWithinTab++;  //each insertion shifts the tab boundary by one
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				// Appended items are not added to elements, so later positions are counted without
				// them.
				itemsNode.appendChild (item);
			}
		}
	}

	/**
	 * Compares the two vectors element by element and writes one change record per differing
	 * index, with action id 11, the given timestamp and the current user, text "label: old -->
	 * new" cut to 255 characters. Both vectors must hold strings, and an old vector shorter than
	 * the new one throws when indexed.
	 */
	public static void logChangedValues(Vector oldValues, Vector newValues, Vector labels, Calendar atIndexTimestamp, short objectType, String objectID) {
		// Vector.equals compares element by element, so identical lists skip the loop.
		if (!oldValues.equals(newValues)) {
			for (int i=0; i < newValues.size(); i++) {
				if (!((String)oldValues.get(i)).equals((String)newValues.get(i))) {
					ServiceLocator.getInserter().insertChange( objectType+"", objectID+"", CCalendarUtils.calendarToString(atIndexTimestamp), AppSettings.currentUserId+"", "11", CTextUtils.left((String)labels.get(i)+": "+(String)oldValues.get(i)+" --> "+(String)newValues.get(i),255));
				}
			}
		}
	}

  /**
   * Formats the list of changes to display through the revision tab of a given project entity. One line per change, format is &lt;b&gt;%field%&lt;/b&gt;: %old value% --&gt; %new value%.
   *
   * @param originalElement the entity (element) in its original state
   * @param changedElement the entity (element) in its new state
   * @param entityType the type id of the entity
   * @param local a Localization instance giving access to the local terms translations
   * @return a Vector of String containing the list of changes
   */
  public static Vector formatChanges(Hashtable originalElement, Hashtable changedElement, String entityType, CLocalization local) {
    // For each key whose value differs between the two tables, once line breaks and spaces are
    // removed, turns coded status, severity, priority, type and date values into readable text,
    // then adds "<b>key</b>: old --> new" cut to 255 characters, or a see-details note for
    // description and steps to reproduce. Both tables are changed in place with the readable
    // values. Keys are matched against localized labels, so the tables must be keyed in the
    // current language.
    String val;
    Vector changes = new Vector();
    // Values are replaced with put on keys that already exist while this iterator runs; that is
    // not a structural change, so the Hashtable iterator does not fail.
    Iterator it = originalElement.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      String key = (String)pairs.getKey();
      String oldVal = CTextUtils.removeCrLfAndSpaceCharacters((String)originalElement.get(key));
      // Whitespace-only differences are not reported, since "a b" and "ab" compare equal once
      // spaces and line breaks are removed.
      String newVal = CTextUtils.removeCrLfAndSpaceCharacters((String)changedElement.get(key));

      if (!oldVal.equals(newVal)) {
        if (key.equals(local.getTerm("label.Status")))  {
          try {
            // Parsing reads the stored text, not the stripped one; a non-numeric status is
            // reported on standard error and both values are shown as they are.
            short oldStatusCode = Short.parseShort((String)originalElement.get(key));
            short newStatusCode = Short.parseShort((String)changedElement.get(key));
            // Entity types "4", "5", "6", "9" and "10" each have their own status names; any other
            // type keeps the numeric codes.
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getStatusName(oldStatusCode, local));
              changedElement.put(key, RequirementUtils.getStatusName(newStatusCode, local));
            } else if (entityType.equals("5")) {
              originalElement.put(key, ReportStatusPriority.getLocalizedStatusName(oldStatusCode, local));
              changedElement.put(key, ReportStatusPriority.getLocalizedStatusName(newStatusCode, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, TestStatusUtils.getStatusName(oldStatusCode, local));
              changedElement.put(key, TestStatusUtils.getStatusName(newStatusCode, local));
            } else if (entityType.equals("9")) {
              originalElement.put(key, ReportStatus.getStatusName(oldStatusCode, local));
              changedElement.put(key, ReportStatus.getStatusName(newStatusCode, local));
            } else if (entityType.equals("10")) {
              originalElement.put(key, ReportFieldUtils.statusLabel(oldStatusCode, local));
              changedElement.put(key, ReportFieldUtils.statusLabel(newStatusCode, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid status!"); }
        } else if (key.equals(local.getTerm("label.Severity")))  {
          try {
            short oldSeverityCode = Short.parseShort((String)originalElement.get(key));
            short newSeverityCode = Short.parseShort((String)changedElement.get(key));
            originalElement.put(key, ReportFieldUtils.severityLabel(oldSeverityCode, local));
            changedElement.put(key, ReportFieldUtils.severityLabel(newSeverityCode, local));
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid severity!"); }
        } else if (key.equals(local.getTerm("label.Priority"))) {
          try {
            short oldPriorityCode = Short.parseShort((String)originalElement.get(key));
            short newPriorityCode = Short.parseShort((String)changedElement.get(key));
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getPriorityName(oldPriorityCode, local));
              changedElement.put(key, RequirementUtils.getPriorityName(newPriorityCode, local));
            } else if (entityType.equals("5")) {
              originalElement.put(key, ReportStatusPriority.getLocalizedPriorityName(oldPriorityCode, local));
              changedElement.put(key, ReportStatusPriority.getLocalizedPriorityName(newPriorityCode, local));
            } else if (entityType.equals("6")) {
              // For entity type "6" the priority is shown as its plain number, not as a name.
              originalElement.put(key, "" + oldPriorityCode);
              changedElement.put(key, "" + newPriorityCode);
            } else if (entityType.equals("10")) {
              originalElement.put(key, ReportFieldUtils.priorityLabel(oldPriorityCode, local));
              changedElement.put(key, ReportFieldUtils.priorityLabel(newPriorityCode, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid priority!"); }
        } else if (key.equals(local.getTerm("label.Type"))) {
          try {
            int oldTypeValue = Integer.parseInt((String)originalElement.get(key));
            int newTypeValue = Integer.parseInt((String)changedElement.get(key));
            // Only entity types "4" and "6" translate type values; others keep the numbers.
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getRequirementTypeName(oldTypeValue, local));
              changedElement.put(key, RequirementUtils.getRequirementTypeName(newTypeValue, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, TestStatusUtils.getTestTypeName(oldTypeValue, local));
              changedElement.put(key, TestStatusUtils.getTestTypeName(newTypeValue, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid types!"); }

        } else if (key.equals(local.getTerm("label.Fix_target_date")))  {
          try {
            String oldValue = CCalendarUtils.dateTimetoDate((String)originalElement.get(key));
            String newValue = CCalendarUtils.dateTimetoDate((String)changedElement.get(key));
            originalElement.put(key, oldValue);
            changedElement.put(key, newValue);
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid date!"); }
        }


        if (key != null) {
          // Description and steps to reproduce can be long, so the line points to the revisions
          // view instead of quoting both versions.
          if (key.equals(local.getTerm("label.Description")) || key.equals(local.getTerm("label.Steps_to_reproduce"))) {
            val = new String("<b>" + key + "</b>: " + "<i>" + local.getTerm("label.see_details_in_revisions") +"</i>");
          }
          else {
            val = new String("<b>" + key + "</b>: " + CTextUtils.left(((String)originalElement.get(key)) + " --> " +  ((String)changedElement.get(key)), 255));
          }
          changes.add(val);
        }
      }
    }

    return changes;
  }

  /**
   * Records all modified fields of a given project entity.
   * @param originalElement the entity as it was before the modification
   * @param changedElement the entity as it is after the modification
   * @param date not used, the current time is recorded
   * @param entityType constant indicating the type of the entity
   * @param entityId id of the entity
   * @param userId id of the user who requested the changes
   * @param local a Localization instance giving access to the local terms translations
   * @return 1 in case of success, a negative integer in case of failure
   */
  public static int recordChanges(Hashtable originalElement, Hashtable changedElement, Calendar date, String entityType, String entityId, String userId, CLocalization local) {
    // Same change detection and value translation as formatChanges, but each recognized label maps
    // to an action field id, for example name 15, status 83, fix target date 61, and is written as
    // a history entry stamped with the current time. Labels without a mapping are ignored. Returns
    // the first negative result from addHistoryEntry, or 1 when all entries are written.
    String fieldId;
    Iterator it = originalElement.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      String key = (String)pairs.getKey();
      String oldVal = CTextUtils.removeCrLfAndSpaceCharacters((String)originalElement.get(key));
      String newVal = CTextUtils.removeCrLfAndSpaceCharacters((String)changedElement.get(key));

      if (!oldVal.equals(newVal)) {
        fieldId = null;
        if (key.equals(local.getTerm("label.Name")))  {
          fieldId = "15";
        } else if (key.equals(local.getTerm("label.Description")))  {
          fieldId = "16";
        } else if (key.equals(local.getTerm("label.Index")))  {
          fieldId = "17";
        } else if (key.equals(local.getTerm("label.Status")))  {
          fieldId = "83";
          try {
            short oldStatusCode = Short.parseShort((String)originalElement.get(key));
            short newStatusCode = Short.parseShort((String)changedElement.get(key));
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getStatusName(oldStatusCode, local));
              changedElement.put(key, RequirementUtils.getStatusName(newStatusCode, local));
            } else if (entityType.equals("5")) {
              originalElement.put(key, ReportStatusPriority.getLocalizedStatusName(oldStatusCode, local));
              changedElement.put(key, ReportStatusPriority.getLocalizedStatusName(newStatusCode, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, TestStatusUtils.getStatusName(oldStatusCode, local));
              changedElement.put(key, TestStatusUtils.getStatusName(newStatusCode, local));
            } else if (entityType.equals("9")) {
              originalElement.put(key, ReportStatus.getStatusName(oldStatusCode, local));
              changedElement.put(key, ReportStatus.getStatusName(newStatusCode, local));
            } else if (entityType.equals("10")) {
              originalElement.put(key, ReportFieldUtils.statusLabel(oldStatusCode, local));
              changedElement.put(key, ReportFieldUtils.statusLabel(newStatusCode, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid status!"); }
        } else if (key.equals(local.getTerm("label.Severity")))  {
          fieldId = "84";
          try {
            short oldSeverityCode = Short.parseShort((String)originalElement.get(key));
            short newSeverityCode = Short.parseShort((String)changedElement.get(key));
            originalElement.put(key, ReportFieldUtils.severityLabel(oldSeverityCode, local));
            changedElement.put(key, ReportFieldUtils.severityLabel(newSeverityCode, local));
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid severity!"); }
        } else if (key.equals(local.getTerm("label.Priority")))  {
          fieldId = "85";
          try {
            short oldPriorityCode = Short.parseShort((String)originalElement.get(key));
            short newPriorityCode = Short.parseShort((String)changedElement.get(key));
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getPriorityName(oldPriorityCode, local));
              changedElement.put(key, RequirementUtils.getPriorityName(newPriorityCode, local));
            } else if (entityType.equals("5")) {
              originalElement.put(key, ReportStatusPriority.getLocalizedPriorityName(oldPriorityCode, local));
              changedElement.put(key, ReportStatusPriority.getLocalizedPriorityName(newPriorityCode, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, "" + oldPriorityCode);
              changedElement.put(key, "" + newPriorityCode);
            } else if (entityType.equals("10")) {
              originalElement.put(key, ReportFieldUtils.priorityLabel(oldPriorityCode, local));
              changedElement.put(key, ReportFieldUtils.priorityLabel(newPriorityCode, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid priority!"); }


        } else if (key.equals(local.getTerm("label.Type")))  {
          fieldId = "89";
          try {
            int oldTypeValue = Integer.parseInt((String)originalElement.get(key));
            int newTypeValue = Integer.parseInt((String)changedElement.get(key));
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getRequirementTypeName(oldTypeValue, local));
              changedElement.put(key, RequirementUtils.getRequirementTypeName(newTypeValue, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, TestStatusUtils.getTestTypeName(oldTypeValue, local));
              changedElement.put(key, TestStatusUtils.getTestTypeName(newTypeValue, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid types!"); }

        } else if (key.equals(local.getTerm("label.Ready_for_manual_run")))  {
          fieldId = "19";
        } else if (key.equals(local.getTerm("label.Ready_for_automated_run")))  {
          fieldId = "18";
        } else if (key.equals(local.getTerm("label.Coverage_by_reqs")) || key.equals(local.getTerm("label.Coverage_by_specs")) || key.equals(local.getTerm("label.Coverage_by_tests")))  {
          fieldId = "28";
        } else if (key.equals(local.getTerm("label.Canonical_path")))  {
          fieldId = "47";
        } else if (key.equals(local.getTerm("label.Additional_info"))) {
          fieldId = "48";
        } else if (key.equals(local.getTerm("label.Estimated_Time"))) {
          fieldId = "69";
        } else if (key.equals(local.getTerm("label.Related_url")))  {
          fieldId = "58";
        } else if (key.equals(local.getTerm("label.Risk")))  {
          fieldId = "34";
        } else if (key.equals(local.getTerm("label.Steps_to_reproduce")))  {
          fieldId = "21";
        } else if (key.equals(local.getTerm("label.Reproducibility")))  {
          fieldId = "86";
        } else if (key.equals(local.getTerm("label.Platform")))  {
          fieldId = "87";
        } else if (key.equals(local.getTerm("label.Os")))  {
          fieldId = "88";


        } else if (key.equals(local.getTerm("label.Fix_target_date")))  {
          fieldId = "61";
          String oldValue = CCalendarUtils.dateTimetoDate((String)originalElement.get(key));
          String newValue = CCalendarUtils.dateTimetoDate((String)changedElement.get(key));
          originalElement.put(key, oldValue);
          changedElement.put(key, newValue);

        } else if (key.equals(local.getTerm("label.Fix_target_version")))  {
          fieldId = "62";
        } else if (key.equals(local.getTerm("label.Fix_type")))  {
          fieldId = "64";
        } else if (key.equals(local.getTerm("label.Fix_description")))  {
          fieldId = "65";
        } else if (key.equals(local.getTerm("label.Completion")))  {
          fieldId = "63";
        } else if (key.equals(local.getTerm("label.Fix_patches")))  {
          fieldId = "66";
        }

        // Only labels mapped above are recorded; keys such as custom field names produce no entry
        // here and go through recordFieldChanges instead.
        if (fieldId != null) {
          int result = -1;
          if (key.equals(local.getTerm("label.Description")) || key.equals(local.getTerm("label.Steps_to_reproduce"))) {
            result = ServiceLocator.getReader().addHistoryEntry(entityType, entityId, CCalendarUtils.getCurrentTime(), userId, fieldId, key.trim() + ": " + local.getTerm("label.see_details_in_revisions"));
          }
          else {
            result = ServiceLocator.getReader().addHistoryEntry(entityType, entityId, CCalendarUtils.getCurrentTime(), userId, fieldId, CTextUtils.left(((String)originalElement.get(key)) + " --> " +  ((String)changedElement.get(key)), 255));
          }

          // Stops at the first failure: the remaining keys are not recorded, and the entries
          // already written stay.
          if (result < 0) {
            return result;
          }
        }
      }
    }
    return 1;
  }

  /**
   * Records a single modification of a given field
   * @param fieldId the id of the field that was modified
   * @param originalValue the value of the field before the modification
   * @param newValue the new value of the field
   * @param date not used, the current time is recorded
   * @param entityType constant indicating the type of the entity
   * @param entityId id of the entity
   * @param userId id of the user who requested the changes
   * @param local not used
   * @return 1 in case of success, a negative integer in case of failure
   */
  public static int recordChange(String fieldId, String originalValue, String newValue, Calendar date, String entityType, String entityId, String userId, CLocalization local) {
    // Writes one history entry "old --> new", cut to 255 characters and stamped with the current
    // time; a null fieldId writes nothing and returns 1. A null value shows as the text "null".
    if (fieldId != null) {
      int result = ServiceLocator.getReader().addHistoryEntry(entityType, entityId, CCalendarUtils.getCurrentTime(), userId, fieldId, CTextUtils.left(originalValue + " --> " + newValue, 255));
      if (result < 0) {
        return result;
      }
    }
    return 1;
  }

  /**
   * Records all modified fields in the custom fields list of a given entity
   * @param originalElement the project entity as it was before the modification
   * @param changedElement the project entity as it is now
   * @param date not used, the current time is recorded
   * @param entityType constant indicating the type of the entity
   * @param entityId id of the entity
   * @param userId id of the user who requested the changes
   * @return 1 in case of success, a negative integer in case of failure
   */
  public static int recordFieldChanges(Hashtable originalElement, Hashtable changedElement, Calendar date, String entityType, String entityId, String userId) {
    // Every key whose original value differs from the changed one becomes a history entry "key:
    // old --> new". Values are compared exactly, so unlike recordChanges a whitespace change
    // counts, and a key missing from changedElement compares against null and is written as
    // changed to "null".
    String fieldId;
    Iterator it = originalElement.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      String key = (String)pairs.getKey();
      if (!((String)originalElement.get(key)).equals(changedElement.get(key))) {
        // All entries use action id 11, which getActionLabel shows as a custom field modification.
        fieldId = "11";
        if (fieldId != null) {
          int result = ServiceLocator.getReader().addHistoryEntry(entityType, entityId, CCalendarUtils.getCurrentTime(), userId, fieldId, CTextUtils.left(key + ": " + ((String)originalElement.get(key)) + " --> " +  ((String)changedElement.get(key)), 255));
          if (result < 0) {
            return result;
          }
        }
      }
    }
    return 1;
  }


  /**
   * Initializes a multi language spell checker
   *
   */
  public static void initSpellChecker(String userDirectory) {
    // Desktop entry point: with no servlet context, registration goes to the trial-mode branch or
    // the local folder search.
    registerSpellCheckDictionaries(userDirectory, (ServletContext)null);
  }

  /**
   * Initializes a multi language spell checker
   *
   */
  public static void registerSpellCheckDictionaries(String userDirectory, ServletContext aServletContext) {
    // When the spell checker is disabled in the configuration, only a trace is written. With a
    // servlet context it also only traces. In trial mode the five dictionaries are extracted from
    // the classpath into the temp folder; otherwise ../dictionaries, then dictionaries under the
    // working directory, is used. Both loading branches register fr, it, es, de and en, set the
    // same three ignore options and then set AppContext.readOnlyMode to true.
    if (AppContext.applicationConfigBackup.isSpellCheckerEnabled()) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "registering the spell check dictionaries...");

      if (aServletContext != null) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking in ... (Servlet) for dictionnaries...");
      }
      else if (AppContext.isTrialMode) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking in dictionaries_signed.jar (JNLP) for dictionaries...");
        Vector languages = new Vector();
        languages.add("fr");
        languages.add("it");
        languages.add("es");
        languages.add("de");
        languages.add("en");

        // A null folder means some dictionary could not be extracted; registration is then skipped
        // with no message shown to the user.
        File dictionariesFolder = extractDictionaries(languages);
        if (dictionariesFolder == null) {
          return;
        }
        try {
          SpellChecker.registerDictionaries(dictionariesFolder.toURI().toURL(), "fr,it,es,de,en", userDirectory);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "setting spell checker options:");
          //-----------------------------------------------------
          // Get the current spell check options
          //-----------------------------------------------------
          SpellCheckerOptions sco = SpellChecker.getOptions();
          //-----------------------------------------------------
          // Enable to ignore words with numbers, like M8
          //-----------------------------------------------------
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreWordsWithNumbers");
          sco.setIgnoreWordsWithNumbers(true);
          //-----------------------------------------------------
          // Enable to ignore words in all uppercase, like ERROR
          //-----------------------------------------------------
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreAllCapsWords");
          sco.setIgnoreAllCapsWords(true);
          //-----------------------------------------------------
          // Enable to ignore words with Capitalization, like France
          //-----------------------------------------------------
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreCapitalization");
          sco.setIgnoreCapitalization(true);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "spell checker ready");
          AppContext.readOnlyMode = true;
        }
        catch(MalformedURLException e) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't register dictionaries from " + dictionariesFolder.getAbsolutePath());
        }
      }
      else {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking locally for dictionaries...");
        File dictionariesFolder = new File("../dictionaries");
        if (dictionariesFolder.exists()) {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "dictionaries folder found in " + dictionariesFolder.getAbsolutePath());
        }
        else {
          dictionariesFolder = new File("dictionaries");
          if (dictionariesFolder.exists()) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "dictionaries folder found in " + dictionariesFolder.getAbsolutePath());
          }
          else {
            // The error dialog does not end the method; the check below then finds no folder and
            // registration is skipped.
            CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Missing_file"), AppSettings.localization.getTerm("error.content._Missing_file", "dictionaries folder"), 0);
          }
        }
        // isDirectory keeps a plain file named dictionaries from being passed on as a folder.
        if (dictionariesFolder.exists() && dictionariesFolder.isDirectory()) {
          try {
            SpellChecker.registerDictionaries(dictionariesFolder.toURI().toURL(), "fr,it,es,de,en", userDirectory);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "setting spell checker options:");
            //-----------------------------------------------------
            // Get the current spell check options
            //-----------------------------------------------------
            SpellCheckerOptions sco = SpellChecker.getOptions();
            //-----------------------------------------------------
            // Enable to ignore words with numbers, like M8
            //-----------------------------------------------------
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreWordsWithNumbers");
            sco.setIgnoreWordsWithNumbers(true);
            //-----------------------------------------------------
            // Enable to ignore words in all uppercase, like ERROR
            //-----------------------------------------------------
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreAllCapsWords");
            sco.setIgnoreAllCapsWords(true);
            //-----------------------------------------------------
            // Enable to ignore words with Capitalization, like France
            //-----------------------------------------------------
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreCapitalization");
            sco.setIgnoreCapitalization(true);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "spell checker ready");
            AppContext.readOnlyMode = true;
          }
          catch(MalformedURLException e) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't register dictionaries from " + dictionariesFolder.getAbsolutePath());
          }
        }
      }
    }
    else {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "do not register the spell check dictionaries!");
    }
  }

  /**
   * Copies dictionary_<lang>.ortho for each language from the classpath into a dictionaries folder
   * under java.io.tmpdir, deleting any earlier copy first, so "fr" is read from the resource
   * dictionary_fr.ortho. Returns that folder, or null as soon as the folder cannot be created, an
   * old copy cannot be deleted or a resource cannot be streamed; languages already extracted stay
   * on disk.
   */
  private static File extractDictionaries(Vector selectedDWs) {
    String destDirStr = System.getProperty("java.io.tmpdir") + "/xstudio_dictionaries";
    File destDir = new File(destDirStr);
    if (!destDir.exists()) {
      if (!destDir.mkdirs()) {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't create local dictionaries folder");
        return null;
      }
    }
    for (int i = 0; i < selectedDWs.size(); i++) {
      String language = (String) selectedDWs.get(i);
      String dictionaryFileName = "dictionary_" + language + ".ortho";

      //removing any previous extracts of dictionaries, to ensure fresh values...
      String dictionarytDestFileStr = System.getProperty("java.io.tmpdir") + "/xstudio_dictionaries/" + dictionaryFileName;
      File dictionarytDestFile = new File(dictionarytDestFileStr);
      if (dictionarytDestFile.exists()) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "cleaning up local dictionnary " + dictionarytDestFileStr + "...");
        if (!CFileUtils.deleteFile(dictionarytDestFile)) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't delete local dictionary " + dictionarytDestFileStr);
          return null;
        }
      }
      //extracting file from the signed jar
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "extracting the dictionnary from " + dictionaryFileName + "...");
      // Resources are looked up through the class loader held by ClassLoaderHolder.
      boolean success = CFileUtils.streamToFile(ClassLoaderHolder.getInstance().getClassLoader().getResourceAsStream(dictionaryFileName), dictionarytDestFile);
      if (!success) {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't extract dictionary " + dictionarytDestFileStr + " from the signed jar");
        return null;
      }
    }
    return destDir;
  }


  /**
   * Locates the folder holding the wkhtmltopdf files, either extracted from the signed jars (JNLP) or found locally.
   *
   * @return a File instance of the path to the wkhtml folder, null if not found
   */
  public static File installWkhtmltopdf() {
    // In trial mode the tool is unpacked from the classpath by prepareWkhtmlFolder; otherwise
    // ../wkhtml, then wkhtml/win32_msvc under the working directory, is used when it exists. When
    // neither exists an error dialog is shown and null is returned.
    File wkhtmlFolder = null;
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "installing wkhtmltopdf...");
    if (AppContext.isTrialMode) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking in wkhtml_win32_msvc_signed.jar or wkhtml_linux32_signed.jar (JNLP) for wkhtml...");
      wkhtmlFolder = prepareWkhtmlFolder();
    }
    else {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking locally for wkhtml...");

      File candidateFolder = new File("../wkhtml");
      if (candidateFolder.exists()) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "wkhtml folder found in " + candidateFolder.getAbsolutePath());
        wkhtmlFolder = candidateFolder;
      }
      else {
        candidateFolder = new File("wkhtml/win32_msvc");
        if (candidateFolder.exists()) {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "wkhtml folder found in " + candidateFolder.getAbsolutePath());
          wkhtmlFolder = candidateFolder;
        }
        else {
          CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Missing_file"), AppSettings.localization.getTerm("error.content._Missing_file", "WkHtmlToPDF folder"), 0);
        }
      }
    }
    return wkhtmlFolder;
  }

	/** Extracts the wkhtml archive matching the OS from the jar into the temp folder and unzips it.
	@return  the local wkhtml folder, or null on failure */
	// ---------------------------------------------------------------------------------
	private static File prepareWkhtmlFolder(){
		///////////////////copying wkhtml folder from jar to temp folder and unzipping///////////////////////////

		File wkhtml_folder = new File(System.getProperty("java.io.tmpdir")+"/xstudio_wkhtml");

		// The target folder under java.io.tmpdir is kept between runs; only the zip inside it is
		// deleted and streamed again, and the folder itself is what the method returns.
		if (!wkhtml_folder.exists()){
			if (!wkhtml_folder.mkdirs()){
				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't create local wkhtml folder");
				return null;
			}
		}
		// now copy wkhtml folder from inside this jar into local folder
		File wkhtml_local_jar_file=null;
		// OS type: 2 and 3 use the linux archive, 1 and 4 the windows archive
		switch(AppContext.unsetIndex){
			// Deleting the old zip first makes the unzip below work on the copy just streamed from
			// the classpath, not on one left by an earlier run.
			case 2:
			case 3:
			wkhtml_local_jar_file= new File(System.getProperty("java.io.tmpdir")+"/xstudio_wkhtml/wkhtml_linux32.zip");

			if (wkhtml_local_jar_file.exists()){
				if (CFileUtils.deleteFile(wkhtml_local_jar_file)){

				} else {
					CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't delete local wkhtml zip file " +  wkhtml_local_jar_file);
					return null;
				}
			}

			if (CFileUtils.streamToFile(ClassLoaderHolder.getInstance().getClassLoader().getResourceAsStream("wkhtml_linux32.zip"), wkhtml_local_jar_file)){

			} else {
				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't extract wkhtml zip file " +  wkhtml_local_jar_file+" from the signed jar");
				return null;
			}

			//// now let's unzip the previous file

			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","unzipping "+ wkhtml_local_jar_file+"...");
			if(CZipWriter.unzip(wkhtml_local_jar_file.getAbsolutePath())){

			} else {
				return null;
			}


			// The linux branch expects the unpacked binary at bin/wkhtmltopdf under the target
			// folder.
			File wkhtml_real_file = new File(System.getProperty("java.io.tmpdir")+"/xstudio_wkhtml/bin/wkhtmltopdf");

			// setExecutable(true) grants the owner execute permission on the binary.
			wkhtml_real_file.setExecutable(true);


			break;

			case 1:
			case 4:
			wkhtml_local_jar_file= new File(System.getProperty("java.io.tmpdir")+"/xstudio_wkhtml/wkhtml_win32_msvc.zip");

			if (wkhtml_local_jar_file.exists()){
				if (CFileUtils.deleteFile(wkhtml_local_jar_file)){

				} else {
					CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't delete local wkhtml zip file " +  wkhtml_local_jar_file);
					return null;
				}
			}

			if (CFileUtils.streamToFile(ClassLoaderHolder.getInstance().getClassLoader().getResourceAsStream("wkhtml_win32_msvc.zip"), wkhtml_local_jar_file)){

			} else {
				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't extract wkhtml zip file " +  wkhtml_local_jar_file+" from the signed jar");
				return null;
			}

			//// now let's unzip the previous file

			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","unzipping the jar"+ wkhtml_local_jar_file+"...");
			if(CZipWriter.unzip(wkhtml_local_jar_file.getAbsolutePath())){

			} else {
				return null;
			}

			break;
			// Any other value of AppContext.unsetIndex, including 0, is reported as unsupported
			// and gives null; findLocalConverthtmlFolder switches on the same field.
			default :
					CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","Error: OS not supported!");
					return null;
		}

		/////////////////////////////////////////////////////////////////////////////


		return wkhtml_folder;
	}



	/** Locates the converthtml folder when running in a servlet context.
	@return  the converthtml folder, or null if there is no context or it is not found */
	// ---------------------------------------------------------------------------------
	public static File installConverthtml(ServletContext context){
		// Returns null without searching when context is null; only the presence of the context is
		// checked.
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","installing converthtml...");

		File converthtml_folder = null;
		if (context!=null){
			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","looking in converthtml/linux64 or converthtml/win64 (Servlet) for converhtml...");
			converthtml_folder = findLocalConverthtmlFolder(context);
		}
		return converthtml_folder;

	}

	/** Looks for the converthtml folder matching the OS (linux64 or win64).
	@return  the existing folder, or null */
	// ---------------------------------------------------------------------------------
	private static File findLocalConverthtmlFolder(ServletContext context){
		// Builds <lastSearchText>/converthtml and picks linux64 for unsetIndex 2 or 3 and win64
		// for 4. Value 1, which prepareWkhtmlFolder treats as windows, falls to the default branch
		// here and gives null.
		String converthtml_path= AppContext.lastSearchText+"/"+"converthtml";
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","converthtml absolute path: "+converthtml_path);

		switch(AppContext.unsetIndex){
			case 2:
			case 3:


			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","looking locally in "+converthtml_path+"/linux64 for converthtml...");

			File converthtml_local_folder;

			converthtml_local_folder = new File(converthtml_path+"/linux64");



			if (converthtml_local_folder.exists()){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","converthtml folder found in "+converthtml_local_folder.getAbsolutePath());

				return converthtml_local_folder;

			} else {

				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't find local converthtml folder: " +converthtml_local_folder.getAbsolutePath());

			}

			return null;

			case 4:


			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","looking locally in "+converthtml_path+"/win64 for converthtml...");

			converthtml_local_folder = new File(converthtml_path+"/win64");



			if (converthtml_local_folder.exists()){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","converthtml folder found in "+converthtml_local_folder.getAbsolutePath());

				return converthtml_local_folder;

			} else {

				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't find local converthtml folder: " +converthtml_local_folder.getAbsolutePath());

			}

			// A missing win64 folder is traced, then break leads to the final null.
			break;
			default :
					CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","Error: OS not supported!");
					return null;
		}

		return null;
	}


	/** Collects the "id" attribute of each node. */
	// ---------------------------------------------------------------------------------
	public static Vector collectIds(NodeList n){
		// Returns the id attribute of every node as a string, in list order; a node without an id
		// throws NullPointerException.
		Vector requirements;
		Node attr;
		NamedNodeMap map;

		requirements=new Vector();
		for(int i=0;i<n.getLength();i++){
			map=n.item(i).getAttributes();
			attr=map.getNamedItem("id");
			requirements.add(attr.getNodeValue());
		}
		return requirements;
	}
	// ---------------------------------------------------------------------------------


	/** Collects the "id" attribute of each node as an Integer. */
	// ---------------------------------------------------------------------------------
	public static Vector collectIntIds(NodeList n){
		// Like collectIds, but Integer.valueOf converts each id, so a non-numeric id throws
		// NumberFormatException; loadCoverageStats uses these Integer ids as keys into the test
		// data maps.
		Vector ids;
		Node attr;
		NamedNodeMap map;

		ids=new Vector();
		for(int i=0;i<n.getLength();i++){
			map=n.item(i).getAttributes();
			attr=map.getNamedItem("id");
			ids.add(Integer.valueOf(attr.getNodeValue()));
		}
		return ids;
	}
	// ---------------------------------------------------------------------------------


	/** Collects the "name" attribute of each node (e.g. the folders of a subfolder list). */
	// ---------------------------------------------------------------------------------
	public static Vector getFolderNames(NodeList n){
		Vector names;
		Node attr;

		names=new Vector();
		for(int i=0;i<n.getLength();i++){
			attr=n.item(i).getAttributes().getNamedItem("name");
			// Each node must carry a name attribute; a missing one makes attr null and throws.
			names.add(attr.getNodeValue());
		}
		return names;
	}
	// ---------------------------------------------------------------------------------

	/** Maps the "id" attribute of each node to its "status" attribute.
	@param indexedKey  if true, keys are made unique as id_index */
	// ---------------------------------------------------------------------------------
	public static HashMap mapIdToStatus(NodeList n, boolean indexedKey){


		// With indexedKey false, a repeated id keeps only its last status. With true, the node's
		// list index is appended, so id 7 at positions 0 and 3 gives keys "7_0" and "7_3";
		// countStatusForIds and resolveStatusPriority split such keys at the underscore.
		HashMap idToStatus_hashmap;
		NamedNodeMap map;
		Node idAttr;
		Node stateAttr;
		String currentId,currentStateCode;
		Node node;

		idToStatus_hashmap = new HashMap();
		for(int i=0;i<n.getLength();i++){
			node=n.item(i);
			map=node.getAttributes();
			idAttr=map.getNamedItem("id");
			stateAttr=map.getNamedItem("status");
			currentId = idAttr.getNodeValue();
			currentStateCode = stateAttr.getNodeValue();

			// Indexed keys keep every occurrence of an id, one entry per node.
			if (indexedKey){
				idToStatus_hashmap.put(currentId+"_"+i,currentStateCode);
			} else {
				idToStatus_hashmap.put(currentId,currentStateCode);
			}

		}
		return idToStatus_hashmap;
	}
	// ---------------------------------------------------------------------------------

	/** Counts the id_index keys whose id is in ids and whose status equals the given one. */
	// ---------------------------------------------------------------------------------
	public static int countStatusForIds(Vector ids, HashMap stateToStatus_hashmap, String status){

		// Each key must hold an underscore: the part before the first one is the id, which must be
		// in ids as a string because contains uses String.equals. With keys "7_0"->"2",
		// "7_3"->"1", "9_1"->"2", ids ["7"] and status "2", the count is 1. A key without an
		// underscore throws StringIndexOutOfBoundsException.
		String key = null;
		int count =0;
		for(Iterator iter = stateToStatus_hashmap.keySet().iterator(); iter.hasNext() ; ) {
			key = (String) iter.next();
			if (!ids.contains(key.substring(0,key.indexOf("_")))) continue;
			if (((String)stateToStatus_hashmap.get(key)).equals(status)){
				count++;
			}

		}
		return count;

	}

	/** Counts the entries whose status equals the given one. */
	// ---------------------------------------------------------------------------------
	public static int countByStatus(HashMap stateToStatus_hashmap, String status){

		// Counts the values equal to status whatever the key format; a null value throws
		// NullPointerException.
		String key = null;
		int count =0;
		for(Iterator iter = stateToStatus_hashmap.keySet().iterator(); iter.hasNext() ; ) {
			key = (String) iter.next();
			if (((String)stateToStatus_hashmap.get(key)).equals(status)){
				count++;
			}

		}
		return count;

	}


	/** Merges the id_index keys into a single status per id: status 2 replaces any other status,
	and any status replaces status 1.
	@param  stateToStatus_hashmap  keyed by id_index, values are status codes as strings
	@return  a map keyed by the integer id, values are the retained status as Short */
	// ---------------------------------------------------------------------------------
	public static HashMap resolveStatusPriority(HashMap stateToStatus_hashmap){
		// Merges id_index keys into one status per integer id. A status of 2 always ends up kept
		// once seen, since nothing replaces it; any status other than 1 replaces a 1. Id 7 with
		// statuses 1, 3 and 2 therefore gives 2 in any order. With only 3 and 4, neither replaces
		// the other, so whichever the HashMap iteration meets first is kept.
		HashMap resolvedStateToStatus_hashmap = new HashMap();
		int currentId;
		int shortIndex;
		String key=null;
		short currentstateStatus;
		short existingState;
		for(Iterator iter = stateToStatus_hashmap.keySet().iterator(); iter.hasNext() ; ) {
			key = (String) iter.next();
			shortIndex = key.indexOf("_");
			currentId = Integer.parseInt(key.substring(0,shortIndex));
			currentstateStatus = Short.parseShort((String)stateToStatus_hashmap.get(key));
			if (resolvedStateToStatus_hashmap.get(currentId)!=null){
				// The put calls box the short status as Short, which is the type this cast
				// expects.
				existingState = ((Short)resolvedStateToStatus_hashmap.get(currentId));
				// The replace rule: a new 2 beats anything that is not already 2, and any new
				// status other than 1 beats an existing 1.
				if ((currentstateStatus==2 && existingState!=2) || (currentstateStatus!=1 && existingState==1)){
					resolvedStateToStatus_hashmap.put(currentId,currentstateStatus);
				}
				continue;
			}
			resolvedStateToStatus_hashmap.put(currentId,currentstateStatus);
		}
		return resolvedStateToStatus_hashmap;
	}
	// ---------------------------------------------------------------------------------


	/** Computes coverage statistics for each group of ids.
	@param ids  one vector of ids per group
	@param  filteredCoverageMaps  one map per group, from id to the descriptor of its state ids
	@param  stateToStatus_hashmap  status code of each state id
	@return one table per group, keyed by id, with a CCoverageStats per id */
	// ---------------------------------------------------------------------------------
	public static Hashtable[] computeCoverageStatsArray(Vector[] ids, HashMap[] filteredCoverageMaps, HashMap stateToStatus_hashmap){

		// For each group k, looks up each id's descriptor in filteredCoverageMaps[k] and tallies
		// the status of every state id it lists into passF (1), failBF (2), warningF (3),
		// impactedF (4) and notcoveredF (anything else). Ids without a descriptor still get an
		// all-zero CCoverageStats. ids and filteredCoverageMaps must have the same length, and the
		// status map must hold Short values keyed by Integer, as resolveStatusPriority builds.
		Hashtable[] result = new Hashtable[ids.length];
		ArrayList statesIds;
		for(int k = 0; k < ids.length; k++) {
			Hashtable cov_status_hashtable = new Hashtable();
			for(Iterator iter = ids[k].iterator(); iter.hasNext() ; )  {
				Integer key = (Integer) iter.next();
				int idId = key;
				CIdArrayDescriptor idArrayDescriptor = (CIdArrayDescriptor)filteredCoverageMaps[k].get(idId);
				// get the list of all status for the current id
				int passF,failBF,warningF,notcoveredF,impactedF;
				passF=0;
				failBF=0;
				warningF=0;
				notcoveredF=0;
				impactedF=0;
				short stateCode;
				if (idArrayDescriptor!=null){
					statesIds=idArrayDescriptor.idArray;

					for(Iterator iter2 = statesIds.iterator(); iter2.hasNext() ; )  {
						Integer currentIdStatus = (Integer) iter2.next();
						int idStatus = currentIdStatus;
						stateCode=0;
						try{
							// A missing status makes get return null, and unboxing that null
							// throws NullPointerException; the catch leaves stateCode at 0, which
							// the switch counts as not covered.
							stateCode = (Short) stateToStatus_hashmap.get(idStatus);
						} catch(Exception e){

							// no status for this state id: counted as not covered
						}
						switch (stateCode){
							case 1 :
							passF++;
							break;
							case 2 :
							failBF++;
							break;
							case 3 :
							warningF++;
							break;
							case 4 :
							impactedF++;
							break;
							default :
							notcoveredF++;
							break;

						}

					} // end for
				}
				// One stats object per id, even when every count is zero.
				CCoverageStats currentCoverageStats = new CCoverageStats(passF, failBF, warningF,notcoveredF,impactedF);
				cov_status_hashtable.put(idId, currentCoverageStats);
			}
			result[k] = cov_status_hashtable;
		}
		return result;
	}


	/** Computes coverage statistics for each id from the statuses of its state ids.
	@param ids  the ids
	@param  filteredCoverageMap  map from id to the descriptor of its state ids
	@param  stateToStatus_hashmap  status code of each state id
	@return a table keyed by id, with a CCoverageStats per id */
	// ---------------------------------------------------------------------------------
	public static Hashtable computeCoverageStats(Vector ids, HashMap filteredCoverageMap, HashMap stateToStatus_hashmap){

		// Single-group form of computeCoverageStatsArray with the same tally: an id whose
		// descriptor lists state ids 10, 11 and 12, with statuses 1, 2 and none, gets one pass,
		// one fail and one not covered.
		Hashtable cov_status_hashtable = new Hashtable();


		// browse each id

		for(Iterator iter = ids.iterator(); iter.hasNext() ; )  {

			Integer key = (Integer) iter.next();
			int idId = key;
			CIdArrayDescriptor idArrayDescriptor = (CIdArrayDescriptor)filteredCoverageMap.get(idId);

			// get the list of all status for the current id
			int passF,failBF,warningF,notcoveredF,impactedF;
			passF=0;
			failBF=0;
			warningF=0;
			notcoveredF=0;
			impactedF=0;
			short stateCode;
			if (idArrayDescriptor!=null){
				ArrayList statesIds=idArrayDescriptor.idArray;

				for(Iterator iter2 = statesIds.iterator(); iter2.hasNext() ; )  {
					Integer currentIdStatus = (Integer) iter2.next();
					int idStatus = currentIdStatus;
					stateCode=0;
					try{
						stateCode = (Short) stateToStatus_hashmap.get(idStatus);
					} catch(Exception e){

						// no status for this state id: counted as not covered
					}
					switch (stateCode){
						case 1 :
						passF++;
						break;
						case 2 :
						failBF++;
						break;
						case 3 :
						warningF++;
						break;
						case 4 :
						impactedF++;
						break;
						default :
						notcoveredF++;
						break;

					}

				} // end for
			}

			CCoverageStats currentCoverageStats = new CCoverageStats(passF, failBF, warningF,notcoveredF,impactedF);
			cov_status_hashtable.put(idId, currentCoverageStats);


		}
		return cov_status_hashtable;
	}





	/** Warns the user when enabling additionalUsers more users reaches or exceeds the user limit of a license.
	@param additionalUsers  number of users about to be enabled */
	// ---------------------------------------------------------------------------------
	public static void checkLicenseUserLimit(int additionalUsers){

		// For every plugin version key with one of the three accepted license names, refreshes the
		// enabled user count, reads the license string stored under "license.plugin.<key>" and
		// compares its max users with the count plus additionalUsers. Reaching the limit exactly
		// shows an information dialog; going over a positive limit shows a warning. Every matching
		// key is checked, so several licenses can each show dialogs. A missing license property
		// throws NullPointerException from trim, which is not caught here.
		Enumeration enum_ = AppContext.pluginVersions.keys();
		String versionKey=null;
		String pluginLicenseKey=null;
		/* look for a license of XStudio */
		while(enum_.hasMoreElements()){
			versionKey=(String)enum_.nextElement();
			if (versionKey.startsWith("SUPPORT_") || versionKey.startsWith("ZENRANO_") || versionKey.equals("QALMED")){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","a license exists: "+versionKey);
				AppSettings.enabledUserCount=(int)ServiceLocator.getReader().getEnabledUserCount();
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","currently enabled users: "+AppContext.enabledUserCount);
				pluginLicenseKey="license.plugin."+versionKey;
				String licenseKeyString=AppContext.pluginConfig.getProperties().getProperty(pluginLicenseKey).trim();
				License license = new License(licenseKeyString);
				LicenseInfo lic=license.getProperties();
				int maxUsers=0;
				try{
					maxUsers=Integer.parseInt(lic.getMaxUsers());
				}catch(NumberFormatException e){
				}catch(NullPointerException e){
				}
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","max users supported: "+maxUsers);
				// An unreadable max users value leaves 0, which shows neither dialog unless the
				// enabled count plus additionalUsers is also 0.
				if (maxUsers==AppContext.enabledUserCount+additionalUsers){
					// last user warning
					Vector messages = new Vector();
					messages.add(AppContext.localization.getTerm("warning.resolution.contact_sales_to_extend_your_license"));
					PanelNavigator.showDialog(new IconDialog(), new MessageListPanel(messages, AppContext.localization.getTerm("warning.content.Last_user_supported_by_license"), ElementIconLoader.getPreloadedIcon("STATUS_INFO")).getPanel(), AppContext.localization.getTerm("label.Warning"), true, true, null, null);

				}
				// The maxUsers > 0 test keeps a license without a readable limit from raising the
				// exceeded warning.
				if (maxUsers>0 && maxUsers<AppContext.enabledUserCount+additionalUsers){
					// user limit exceeded warning
					Vector messages = new Vector();
					messages.add(AppContext.localization.getTerm("warning.resolution.contact_sales_now_to_extend_your_license"));
					PanelNavigator.showDialog(new IconDialog(), new MessageListPanel(messages, AppContext.localization.getTerm("warning.content.Number_of_users_will_exceed_license"), ElementIconLoader.getPreloadedIcon("STATUS_WARNING")).getPanel(), AppContext.localization.getTerm("label.Warning"), true, true, null, null);
				}
			}
		}

	}


	/** Returns the number of enabled users and the maximum number of users of the first readable license.
	@return  {enabled users, max users (0 if no license could be read)} */
	// ---------------------------------------------------------------------------------
	public static int[] getLicenseUserCounts(){
		// result[0] is the enabled user count from the reader. result[1] is the max users of the
		// first accepted license whose key string and max users value both parse; the loop stops
		// there. A missing or unparsable license is skipped through the caught exceptions and the
		// next key is tried, and if none works result[1] stays 0. Keys are visited in the
		// enumeration order of pluginVersions.
		int[] result = new int[2];
		result[0]=0;
		result[1]=0;
		int nbEnabledUsers=(int)ServiceLocator.getReader().getEnabledUserCount();
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","nbEnabledUsers = "+nbEnabledUsers);
		result[0]=nbEnabledUsers;



		Enumeration enum_ = AppContext.pluginVersions.keys();
		String versionKey=null;
		String pluginLicenseKey=null;
		/* look for a license of XStudio */
		while(enum_.hasMoreElements()){
			versionKey=(String)enum_.nextElement();
			if (versionKey.startsWith("SUPPORT_") || versionKey.startsWith("ZENRANO_") || versionKey.equals("QALMED")){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","a license exists: "+versionKey);
				AppSettings.enabledUserCount=(int)ServiceLocator.getReader().getEnabledUserCount();
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","currently enabled users: "+AppContext.enabledUserCount);
				pluginLicenseKey="license.plugin."+versionKey;
				// A missing property makes trim throw NullPointerException and a non-numeric max
				// users throws NumberFormatException; both are caught below and the next key is
				// tried.
				try{
					String licenseKeyString=AppContext.pluginConfig.getProperties().getProperty(pluginLicenseKey).trim();
					License license = new License(licenseKeyString);
					LicenseInfo lic=license.getProperties();

					int maxUsers=Integer.parseInt(lic.getMaxUsers());

					CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","max users supported: "+maxUsers);
					result[1]=maxUsers;
					break;
				}catch(NumberFormatException e){
				}catch(NullPointerException e){
				}
			}
		}


		return result;
	}


	/** Returns a warning text if enabling additionalUsers more users would exceed the license limit, else an empty string. */
	// ---------------------------------------------------------------------------------
	public static String getLicenseWarning(int additionalUsers, CLocalization localization){
		// Without plugin versions the limit is fixed at 4: 3 enabled users plus 2 more returns the
		// warning (4 < 5), while 2 plus 2 returns an empty string.
		if (AppContext.pluginVersions==null){
			int nbEnabledUsers=(int)ServiceLocator.getReader().getEnabledUserCount();
			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","currently enabled users: "+nbEnabledUsers);
			int maxUsers=4;
			if (maxUsers<nbEnabledUsers+additionalUsers){
				return localization.getTerm("warning.resolution.contact_sales_now_to_extend_your_license");
			}
			else{
				return "";
			}
		}

		// The first accepted license that parses decides at once, returning the warning or an
		// empty string. Licenses that fail to parse are skipped, and if none parses the result is
		// an empty string, meaning no warning.
		Enumeration enum_ = AppContext.pluginVersions.keys();
		String versionKey=null;
		String pluginLicenseKey=null;
		/* look for a license of XStudio */
		while(enum_.hasMoreElements()){
			versionKey=(String)enum_.nextElement();
			if (versionKey.startsWith("SUPPORT_") || versionKey.startsWith("ZENRANO_") || versionKey.equals("QALMED")){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","a license exists: "+versionKey);
				int nbEnabledUsers=(int)ServiceLocator.getReader().getEnabledUserCount();
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","currently enabled users: "+nbEnabledUsers);
				pluginLicenseKey="license.plugin."+versionKey;
				try{
					String licenseKeyString=AppContext.pluginConfig.getProperties().getProperty(pluginLicenseKey).trim();
					License license = new License(licenseKeyString);
					LicenseInfo lic=license.getProperties();

					int maxUsers=Integer.parseInt(lic.getMaxUsers());

					CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","max users supported: "+maxUsers);
					if (maxUsers<nbEnabledUsers+additionalUsers){
						return localization.getTerm("warning.resolution.contact_sales_now_to_extend_your_license");
					}
					else{
						return "";
					}
				}catch(NumberFormatException e){
				}catch(NullPointerException e){
				}
			}
		}


		return "";
	} // end getLicenseWarning


	// ---------------------------------------------------------------------------------
	public static boolean validateInteger(String value){
		// An empty string and a non-integer both return false, each with its own error dialog
		// shown only when AppContext.showGrid is set; a null value throws NullPointerException at
		// length. Anything Integer.parseInt accepts passes, such as "-12" or "+7", but " 7" with a
		// space does not.
		if (value.length()>0){
			try{
				Integer.parseInt(value);
			} catch (Exception e){

				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
										AppContext.localization.getTerm("error.title.Invalid_format"),
										AppContext.localization.getTerm("error.content.Invalid_integer"),
										AppContext.localization.getTerm("error.resolution.Set_valid_number"),
										0
											);
				}
				return false;
			}
		}
		else{
			if (AppContext.showGrid){
				CUtils.showErrorMessage(null,
									AppContext.localization.getTerm("error.title.Invalid_format"),
									AppContext.localization.getTerm("error.content.No_default_value_provided"),
									AppContext.localization.getTerm("error.resolution.Set_a_default_value"),
									0
										);
			}
			return false;
		}
		return true;


	}

	// ---------------------------------------------------------------------------------
	public static boolean validateIntegerList(String valuesString,  boolean required){
		// Splits on semicolons and requires every part to parse as an integer: "1;2;3" passes,
		// "1;;3" fails on the empty middle part. split drops trailing empty parts, so "1;2;"
		// passes, and a string of only semicolons splits to nothing and is accepted. An empty
		// string is valid unless required.
		if (valuesString.length()>0){
			String values[] = valuesString.split(";");
			if (values!=null && values.length>0){
				try{
						for (int i=0;i<values.length;i++){
							Integer.parseInt(values[i]);
					}
				} catch (Exception e){

						if (AppContext.showGrid){
							CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.Invalid_integer_list"),
																AppContext.localization.getTerm("error.resolution.Set_valid_number"),
																0
						);
						}
						return false;

				}
			}
		}
		else{
			if (required){
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.No_normal_values_provided"),
																AppContext.localization.getTerm("error.resolution.Set_at_least_one_normal_value"),
																0
							);
				}
				return false;
			}
			return true;
		}
		return true;


	}

	// ---------------------------------------------------------------------------------
	public static boolean validateIntegerLists(String normalValuesString, String metaString,  boolean required){
		// Both lists follow the semicolon rules of validateIntegerList and share its error dialog;
		// a null metaString is accepted, while a null normal list throws NullPointerException.
		if (normalValuesString.length()>0){
			String normalValues[] = normalValuesString.split(";");
			if (normalValues!=null && normalValues.length>0){
				try{
						for (int i=0;i<normalValues.length;i++){
							Integer.parseInt(normalValues[i]);
					}
				} catch (Exception e){

						if (AppContext.showGrid){
							CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.Invalid_integer_list"),
																AppContext.localization.getTerm("error.resolution.Set_valid_number"),
																0
						);
						}
						return false;

				}
			}
			// the second list is only checked when the first one is not empty
			if (metaString!=null && metaString.length()>0){
				String metaValues[] = metaString.split(";");
				if (metaValues!=null && metaValues.length>0){
					try{
							for (int i=0;i<metaValues.length;i++){
								Integer.parseInt(metaValues[i]);
						}
					} catch (Exception e){

							if (AppContext.showGrid){
								CUtils.showErrorMessage(null,
																	AppContext.localization.getTerm("error.title.Invalid_format"),
																	AppContext.localization.getTerm("error.content.Invalid_integer_list"),
																	AppContext.localization.getTerm("error.resolution.Set_valid_number"),
																	0
							);
							}
							return false;

					}
				}
			}
		}
		else{
			if (required){
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.No_normal_values_provided"),
																AppContext.localization.getTerm("error.resolution.Set_at_least_one_normal_value"),
																0
							);
				}
				return false;
			}
		}
		return true;


	}

	// ---------------------------------------------------------------------------------
	public static boolean hasPossibleValues(String valuesString,  boolean required){
		// Any non-empty string with at least one non-empty part returns true; a string of only
		// semicolons returns false with no dialog. An empty string returns true when not required,
		// and false, after a dialog if showGrid is set, when required.
		if (valuesString.length()>0){
			String values[] = valuesString.split(";");
			if (values!=null && values.length>0){
				return true;
			}
			return false;


		}
		else{
			if (required){
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.No_normal_values_provided"),
																AppContext.localization.getTerm("error.resolution.Set_at_least_one_normal_value"),
																0
							);
				}
			} else {
				return true;
			}
		}
		return false;


	}

	// ---------------------------------------------------------------------------------
	public static boolean validateDefaultInList(String possibleValuesString, String defaultValue){
		// True only when defaultValue equals one of the semicolon-separated values exactly, letter
		// case and spaces included: "a;b" with default "b" passes, with " b" it fails. Every other
		// case returns false, with a dialog when showGrid is set: a default not in the list, a
		// list of only separators, or an empty list.
		if (possibleValuesString.length()>0){
			String values[] = possibleValuesString.split(";");
			if (values!=null && values.length>0){
				for (int i=0;i<values.length;i++){
					if (values[i].equals(defaultValue)){
						return true;
					}
				}
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.Invalid_default_value_provided"),
																AppContext.localization.getTerm("error.resolution.Set_a_default_value_included_in_possible_values"),
																0
					);
				}
			}
			else{
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.No_possible_values_provided"),
																AppContext.localization.getTerm("error.resolution.Set_at_least_one_possible_value"),
																0
					);
				}
			}
		}
		else{
			if (AppContext.showGrid){
				CUtils.showErrorMessage(null,
															AppSettings.localization.getTerm("error.title.Invalid_format"),
															AppContext.localization.getTerm("error.content.No_possible_values_provided"),
															AppContext.localization.getTerm("error.resolution.Set_at_least_one_possible_value"),
															0
					);
			}
		}
		return false;
	}

	/**
	 * Looks for linked parent tests that are not in the given list and asks
	 * the user whether they should be added to the campaign.
	 */
	public static Vector askAddParentTests(JPanel panel, Vector idlist) {
		// only available with the ALM plugin
		if (AppContext.pluginVersions.get("ZENRANO_ALM") == null)
			return null;

		// get links for the selected test list
		HashMap hm = ServiceLocator.getReader().getIdArrayMap(idlist);

		// compare links
		Vector resultlist = new Vector();
		// For each selected test, reads its linked ids from the map given by getIdArrayMap and,
		// for each linked id not already selected, adds it and everything reachable from it to
		// resultlist through collectLinkedIds. If anything was found, a yes/no question lists
		// those ids and the list is returned only on yes; otherwise null, as it also is when the
		// plugin check above fails. The selected ids must be Integer objects for the loop cast and
		// the contains checks.
		for (Integer iTest : (Vector<Integer>) idlist) {
			CIdArrayDescriptor linkDesc = (CIdArrayDescriptor) hm.get(iTest);
			if (linkDesc != null && linkDesc.idArray != null) {
				for (int i = 0; i < linkDesc.idArray.size(); i++) {
					System.err.println("    - linked "
							+ linkDesc.idArray.get(i));
					// check if already in user's list
					if (!idlist.contains(linkDesc.idArray.get(i)))
						collectLinkedIds(hm, ((Integer) linkDesc.idArray.get(i))
								.intValue(), resultlist);
				}
			}
		}

		// The result is compared with JOptionPane.YES_OPTION, which is 0, the index of the yes
		// button; any other result declines.
		if (resultlist.size() > 0) {
			// ask user for confirmation!
			int confirmResult = CUtils.showQuestionNoYesMessage(panel,
					AppContext.localization
							.getTerm("warning.title.missing_tests"),
					AppContext.localization
							.getTerm(
									"warning.content._Selected_tests_have_parents_not_selected",
									NodeInfo2.formatIdList(resultlist,
											(short) 6)),
					AppContext.localization
							.getTerm("warning.question.Add_parent_tests_to_the_campaign"),
					3, new Object[] {
							AppContext.localization.getTerm("button.yes"),
							AppContext.localization.getTerm("button.no"), });
			// Declining returns null, the same value as when nothing was found, so callers cannot
			// tell the two apart from the result alone.
			if (confirmResult == JOptionPane.YES_OPTION) {
				return resultlist;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Looks for linked child tests that are not in the given list and asks
	 * the user whether they should be added to the campaign.
	 */
	public static Vector askAddChildTests(JPanel panel, Vector idlist) {
		// only available with the ALM plugin
		if (AppContext.pluginVersions.get("ZENRANO_ALM") == null)
			return null;

		// get links for the selected test list
		HashMap hm = ServiceLocator.getReader().getChildLinks(idlist);

		// compare links
		Vector resultlist = new Vector();
		// Same walk and question as askAddParentTests, but over the links from getChildLinks and
		// with child-specific wording.
		for (Integer iTest : (Vector<Integer>) idlist) {
			CIdArrayDescriptor linkDesc = (CIdArrayDescriptor) hm.get(iTest);
			if (linkDesc != null && linkDesc.idArray != null) {
				for (int i = 0; i < linkDesc.idArray.size(); i++) {
					System.err.println("    - linked "
							+ linkDesc.idArray.get(i));
					// check if already in user's list
					if (!idlist.contains(linkDesc.idArray.get(i)))
						collectLinkedIds(hm, ((Integer) linkDesc.idArray.get(i))
								.intValue(), resultlist);
				}
			}
		}

		if (resultlist.size() > 0) {
			// ask user for confirmation!
			int confirmResult = CUtils.showQuestionNoYesMessage(panel,
					AppContext.localization
							.getTerm("warning.title.missing_tests"),
					AppContext.localization
							.getTerm(
									"warning.content._Selected_tests_have_childs_not_selected",
									NodeInfo2.formatIdList(resultlist,
											(short) 6)),
					AppContext.localization
							.getTerm("warning.question.Add_child_tests_to_the_campaign"),
					3, new Object[] {
							AppContext.localization.getTerm("button.yes"),
							AppContext.localization.getTerm("button.no"), });
			if (confirmResult == JOptionPane.YES_OPTION) {
				return resultlist;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Confirm test or testcases result deletion.
	 */
	public static boolean confirmDeleteResults(JPanel panel, Vector list,
			int iProjectId) {
		// initializations
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[utilities     ]  ", "asking to delete results for tests "
						+ list + " and campaign " + iProjectId);
		// Returns false for an empty list without asking. Otherwise asks whether the results of
		// the listed tests should be deleted from campaign iProjectId: any answer other than yes
		// returns true and deletes nothing, while yes deletes the test results and then the
		// testcase results, tracing a -1 from either, and returns false.
		int result = 0;
		if (list.size() > 0) {
			result = CUtils.showQuestionNoYesMessage(panel,
					AppSettings.localization
							.getTerm("warning.title.Tests_deleted"),
					AppSettings.localization
							.getTerm(
									"warning.content._Tests_deleted_from_the_campaign",
									NodeInfo2.formatIdList(list,
											(short) 6)),
					AppSettings.localization
							.getTerm("warning.question.Confirm_choice"),
					3, new Object[] {
							AppContext.localization.getTerm("button.yes"),
							AppContext.localization.getTerm("button.no"), });
		} else {
			return false;
		}

		// Not yes, including a dismissed dialog, means nothing is deleted.
		if (result != JOptionPane.YES_OPTION) {
			return true;
		}

		// Test results are deleted before testcase results; a failure of the first does not stop
		// the second.
		if ((ServiceLocator.getDeleter().deleteTestResultsOfCampaign(list, "" + iProjectId)) == -1) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel,
					true, "[thread utils  ]  ",
					"couldn't delete test results from campaign!");
		}
		if ((ServiceLocator.getDeleter().deleteTestcaseResultsOfCampaign(list, "" + iProjectId)) == -1) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel,
					true, "[thread utils  ]  ",
					"couldn't delete testcase results from campaign!");
		}

		return false;
	}

	/**
	 * Recursively adds the given id and all ids linked to it to the result list.
	 */
	private static void collectLinkedIds(HashMap hm, int iChild, Vector resultlist) {
		// already visited
		if (resultlist.contains(iChild))
			return;

		// add current child id to the list
		resultlist.add(iChild);

		// look for other childs
		CIdArrayDescriptor linkDesc = (CIdArrayDescriptor) hm.get(iChild);

		// get children call
		if (linkDesc != null && linkDesc.idArray != null) {
			// The contains check at the top stops the walk on cycles: links 5 -> 6 -> 5 add 5 and
			// 6 once each. Only ids present as keys of hm expand further, and recursion depth
			// grows with the length of a link chain.
			for (int i = 0; i < linkDesc.idArray.size(); i++) {
				collectLinkedIds(hm, ((Integer) linkDesc.idArray.get(i))
						.intValue(), resultlist);
			}
		}
	}

	/**
	 * Creating Hashtable. Keys are launcher name. Values are array of
	 * configuration names.
	 */
	public static Hashtable buildConfigTable(Vector launchersList, Vector confList) {
		// Pairs the two vectors by index: each launcher's id from CategoryItem.getId maps to its
		// configuration's index from Configuration.getIndex, both stored as Integer. Pairs with a
		// null on either side are skipped, and confList must be at least as long as launchersList
		// or get throws.
		Hashtable hashTable = new Hashtable();
		for (int i = 0; i < launchersList.size(); i++) {
			if (launchersList.get(i) != null && confList.get(i) != null) {
				// file name WITHOUT extension:
				Integer launcherName = ((CategoryItem) launchersList.get(i))
						.getId();
				// ArrayList for that app :
				Integer configsList = ((Configuration) confList.get(i)).getIndex();
				// put table entry for that app
				hashTable.put(launcherName, configsList);
			}
		}
		return hashTable;
	}

	/**
	 * Check that the launcher's forms are compatible with the ones captured
	 * during the user configuration.
	 * 
	 * <pre>
	 * e.g.:
	 * <form name='login'>
	 * 	   <formItem name='Login' type='string'/>
	 * 	   <formItem name='Mot de passe' type='password'/>
	 *     <formItem name='Memoriser identifiant et mot de passe' type='checkbox'/>
	 *     <formItem name='const://BUTTON:validation/' type='button'/>
	 * 		</form>
	 * <start ... />
	 * </pre>
	 */
	public static String checkFormsAgainstTemplate(String launcherName,
			String appName, String configuration) {
		// Loads the launcher's XML template, named after the jar with .xml in place of .jar, from
		// the server in trial mode or else from the local launchers folder or the developer build
		// folder. Then checks that each non-optional form item of the template has a matching
		// formItem in the configuration XML. Returns an HTML list of missing "form > item"
		// entries, an empty string when all match, or null when there is no launcher name or no
		// template.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[utilities     ]  ",
				"checking configuration against lancher template for "
						+ launcherName);

		// init
		Document confDoc = null;
		String confAbsoluteUrl = null;

		// if no launcher found, well... no verification will be done!
		if (launcherName.trim().length() == 0)
			return null;
		// get launcher configuration template
		confAbsoluteUrl = launcherName.replaceAll(".jar", ".xml");
		String confFileContent;
		// In trial mode a malformed URL returns null, like a missing template locally, so the
		// check is skipped rather than reported.
		if (AppContext.isTrialMode) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel,
					true, "[utilities     ]  ",
					"looking remotely (JNLP) for conf file launchers/"
							+ confAbsoluteUrl);
			try {
				confFileContent = CFileUtils.remoteFileToString(new URL(
						AppContext.serverUrl, "xstudio/launchers/"
								+ confAbsoluteUrl));
			} catch (MalformedURLException e) {
				return null;
			}
		} else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel,
					true, "[utilities     ]  ",
					"looking locally for conf file launchers/"
							+ confAbsoluteUrl);

			// look for Configuration file from package install
			File confFile = new File("launchers/"
					+ confAbsoluteUrl);

			if (confFile.exists()) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel,
						true, "[utilities     ]  ", "conf file found in "
								+ confFile);
			} else {
				// look for Configuration file from source base
				confFile = new File("dist/tmp/xstudio/launchers/" + confAbsoluteUrl);
				if (confFile.exists()) {
					CTraceUtils.trace((short) 3,
							AppContext.traceLevel, true, "[utilities     ]  ",
							"conf file found in " + confFile);
				} else {
					// else cannot verify a requirement against
					// a non-existing template...
					return null;
				}
			}

			// check for existence of Launcher Configuration File
			if (!confFile.exists()) {
				return null;
			}
			confFileContent = CFileUtils.FileToString(confFile, "UTF-8");
		}

		// create a dummy root node to hold all nodes
		StringBuffer sb = new StringBuffer();
		// The template holds several top-level elements, so it is wrapped in one root element to
		// parse as a single document.
		sb.append(XmlNodeDecoder.rootOpenTag());
		sb.append(confFileContent);
		sb.append(XmlNodeDecoder.rootCloseTag());
		// Apostrophes in the template become underscores, and so does the &#039; entity in the
		// configuration, so names containing an apostrophe still compare equal and stay out of the
		// single-quoted XPath literals built below.
		confDoc = CXmlDocumentFactory.createXMLDoc(sb.toString().replaceAll(
				"'", "_"));
		Document launcherDoc = CXmlDocumentFactory.createXMLDoc(configuration
				.replaceAll("&#039;", "_"));

		// check for form field specification
		StringBuffer tmpReport = new StringBuffer();
		NodeList conf_form_nodes = CXmlDocumentFactory.getNodeObjListFromXPath(
				confDoc, "//form");
		// //form finds forms at any depth of the wrapped template.
		for (int i = 0; i < conf_form_nodes.getLength(); i++) {
			String forma_name = conf_form_nodes.item(i).getAttributes()
					.getNamedItem("name").getNodeValue();
			CTraceUtils.trace((short) 3, AppContext.traceLevel,
					true, "[thread utils  ]  ", "> reading form " + forma_name
							+ "...");

			// check optional flag
			try {
				// getNamedItem returns null when there is no optional attribute, and the
				// NullPointerException from getNodeValue is what sends the form to the mandatory
				// path in the catch.
				String optional = conf_form_nodes.item(i).getAttributes()
						.getNamedItem("optional").getNodeValue();
				if (optional.equalsIgnoreCase("true")
						|| optional.equalsIgnoreCase("1")) {
					CTraceUtils.trace((short) 3,
							AppContext.traceLevel, true, "[thread utils  ]  ",
							"the form " + forma_name
									+ " is optional. Let's skip this verification...");
					// test next form as this one is marked as optional
					continue;
				}
			} catch (Exception microException) {
				// No "optional" flag in form definition, so just ignores this
				// step.
				// We will check this form definition as it's considered as a
				// mandatory form.
				CTraceUtils.trace((short) 3,
						AppContext.traceLevel, true, "[thread utils  ]  ",
						"the form " + forma_name + " is mandatory");
			}

			// check form mandatory entries
			NodeList items = CXmlDocumentFactory.getNodeObjListFromXPath(
					conf_form_nodes.item(i), "formItem");
			for (int i2 = 0; i2 < items.getLength(); i2++) {
				NamedNodeMap mapNode = items.item(i2).getAttributes();

				String forma_name_item = mapNode.getNamedItem("name")
						.getNodeValue();
				String forma_type = mapNode.getNamedItem("type").getNodeValue();
				String forma_id = mapNode.getNamedItem("id").getNodeValue();

				// text fields: match on name and id only
				if (forma_type.indexOf("string") >= 0) {
					// Items whose type contains "string" match on form name, item name and id
					// only, so a string-like item may be saved under another such type; every
					// other item must also match its type exactly. Only the item name is escaped
					// before going into the XPath.
					if (CXmlDocumentFactory.getNodeFromXPath(launcherDoc,
							"//form[@name='" + forma_name + "']/formItem[@name='"
									+ CTextUtils.escapeStringForDatabase(forma_name_item)
									+ "' and                                           @id='"
									+ forma_id + "']") == null) {
						tmpReport.append("<li>" + forma_name + " &gt; "
								+ forma_name_item + "</li>");
					}
				} else {
					// general case...
					if (CXmlDocumentFactory.getNodeFromXPath(launcherDoc,
							"//form[@name='" + forma_name + "']/formItem[@name='"
									+ CTextUtils.escapeStringForDatabase(forma_name_item)
									+ "' and                                           @type='"
									+ forma_type + "' and                                           @id='"
									+ forma_id + "']") == null) {
						tmpReport.append("<li>" + forma_name + " &gt; "
								+ forma_name_item + "</li>");
					}
				}

			} // ..end for on launcher's fields

		} // ..end for on forms

		// Empty when every mandatory item was found; otherwise a series of <li> entries that
		// buildTemplateReport wraps in a list.
		return tmpReport.toString();
	}

	/**
	 * Merges detected errors coming from checkFormsAgainstTemplate() method.
	 */
	public static String buildTemplateReport(Vector vItems,
			Vector vConfigurations) {
		// merge launcher verification reports
		StringBuffer report = new StringBuffer();
		// For each launcher and the configuration at the same index, checks the configuration XML,
		// taken from the configuration's label, against the launcher template, and wraps any
		// non-empty report in a "Category <b>name</b>:<ul>...</ul>" block after a line break.
		// Launchers without a template or without differences add nothing, so an empty result
		// means no issue was found.
		for (int i = 0; i < vItems.size(); i++) {
			String configUri = ((CategoryItem) vItems.get(i)).getLauncherFileName();
			String appName = ((CategoryItem) vItems.get(i)).getName();

			// check for incompatibility isues...
			String imtmpReport = checkFormsAgainstTemplate(configUri, appName,
					((Configuration) vConfigurations.get(i)).getLabel());

			// NULL is possible
			if (imtmpReport != null && imtmpReport.length() > 0) {
				// add report
				report.append("<br/>Category <b>" + appName + "</b>:<ul>"
						+ imtmpReport + "</ul>");
			}
		}

		return report.toString();
	}

	/**
	 * Parses an XML message and joins the message attributes of its steps,
	 * one per line.
	 */
	public static String extractStepMessages(String strErrMsgs) {
		// parsing...
		Document errDoc = CXmlDocumentFactory.createXMLDoc(strErrMsgs);
		// A document that fails to parse, which createXMLDoc signals with null, is replaced by an
		// empty message element, so the result is an empty string rather than an exception.
		if (errDoc == null) {
			errDoc = CXmlDocumentFactory.createXMLDoc("<message></message>");
		}
		// Non-empty message attributes of step elements anywhere in the document are joined with
		// newlines: steps with messages "a", "" and "b" give "a\nb", the trim removing the last
		// newline.
		NodeList stepList = CXmlDocumentFactory.getNodeObjListFromXPath(
				errDoc, "//step/@message");
		StringBuffer xmlErr = new StringBuffer();
		for (int i = 0; i < stepList.getLength(); i++) {
			String step_value = stepList.item(i).getNodeValue();
			if (step_value.length() > 0) {
				xmlErr.append(step_value + "\n");
			}
		}
		return xmlErr.toString().trim();
	}

	/**
	 * Creates a new temporary file keystore.
	 */
	public static void createTmpKeystore() {
		// Creates a random temporary file, stores it in AppContext.tempDir for
		// importAllCertificates to read later, and writes an empty keystore into it protected by
		// the fixed password that the other keystore helpers in this class use.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ",
				"creating a temporary local and private keystore...");
		AppContext.tempDir = CFileUtils.createTmpRandomFile(".xstudio_ks_");
		createKeystore(AppContext.tempDir, "xkspwd");
	}
	
	/**
	 * Creates an empty keystore file protected by the given password.
	 */
	public static void createKeystore(File ksFile, String password) {
		// Writes a new, empty keystore of the platform default type into ksFile; a null file is
		// traced and nothing is written.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "creating keystore...");
		
		// null? -->
		if (ksFile == null) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
					"[thread utils  ]  ", "null keystore file!");
			return;
		}
		
		// ok, go
		try {
			// load(null, ...) initializes an empty keystore instead of reading a stream, which is
			// how the KeyStore API creates a new one.
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, "".toCharArray());

			// you can use a text password as long as you use the same password
			// the next time you load it
			OutputStream outStream = new FileOutputStream(ksFile);
			// The file is overwritten with the empty store, so any entries it held before are
			// lost.
			keyStore.store(outStream, password.toCharArray());
			outStream.close();
		} catch (Exception e) {
			// Couldn't create keystore
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
					"[thread utils  ]  ", "couldn't create keystore: " + e);
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "- KeyStore: "+AppContext.tempDir);
	}

	/**
	 * Build the keystore used to check certificates.
	 */
	public static void importAllCertificates() {
		// Imports the database, SMTP and LDAP certificate chains, plus one chain per requirement
		// connector and per bug-tracking connector, into the temporary keystore under distinct
		// aliases. It then builds an X.509 trust manager from that file, creates a TLS context
		// stored as AppContext.sslFactory, and points the trust store system properties at the
		// file. createTmpKeystore must have run first so that AppContext.tempDir names a valid
		// keystore.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
				"---------------------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
				"importing all configuration's certificates in keystore...");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
				"---------------------------------------------------------");

		// import DB certificate
		importCertificateChain(AppContext.tempDir, "xkspwd", "xstudio_db_cert",
				AppContext.applicationConfigBackup.getCertificate());
		// import SMTP certificate
		importCertificateChain(AppContext.tempDir, "xkspwd", "xstudio_smtp_cert",
				AppContext.applicationConfigBackup.getSmtpCertificate());
		// import LDAP certificate
		importCertificateChain(AppContext.tempDir, "xkspwd", "xstudio_ldap_cert",
				AppContext.applicationConfigBackup.getLdapCertificate());
		// import all Requirement certificates
		for (int i = 0; i < AppContext.requirementConfigBackup.nbConnectors; i++) {
			// The connector index is part of the base alias, and importCertificateChain appends a
			// certificate index to it, so the second certificate of connector 2 gets the
			// requirement prefix followed by 2 and then 1.
			importCertificateChain(AppContext.tempDir, "xkspwd", "xstudio_req_cert_"
					+ i, AppContext.requirementConfigBackup.getCertificate(i));
		}
		// import all bugtracking certificates
		for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++) {
			importCertificateChain(AppContext.tempDir, "xkspwd", "xstudio_bug_cert_"
					+ i, AppContext.bugTrackingConfigBackup.getCertificate(i));
		}

		// trace the aliases now in the keystore
		try {
			// Reloads the file only to trace the aliases it now holds; any failure here is
			// silently ignored.
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(new FileInputStream(AppContext.tempDir), "xkspwd"
					.toCharArray());
			StringBuffer sb = new StringBuffer();
			for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
				sb.append("[" + e.nextElement() + "] ");
			}
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
					"------------------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
					"Imported certificates: " + sb.toString());
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
					"------------------------------------------------------------------------------");
		} catch (Exception errKs) {
		}

		// can build keystore only now
		X509TrustManager tm = getTrustManagerFromKeystore(AppContext.tempDir, "xkspwd");
		// create a panel trust manager array and initialize SSL factory
		TrustManager[] list = { tm };
		SSLContext ctx = null;
		try {
			// init(null, list, null) uses no key managers, so no client certificate is offered,
			// and the default source of randomness. Any failure leaves AppContext.sslFactory
			// unchanged.
			ctx = SSLContext.getInstance("TLS");
			ctx.init(null, list, null);
			AppContext.sslFactory = ctx.getSocketFactory();
		} catch (Exception e) {
		}
		// define private keystore for current Java container.
		System.setProperty("javax.net.ssl.trustStore",
				AppContext.tempDir.getAbsolutePath());
		// These properties point the JVM's default SSL setup at the same keystore file and
		// password.
		System.setProperty("javax.net.ssl.trustStorePassword", "xkspwd");

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "- Trust Managers#: " + list.length);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ", "- SSL Factory    : " + AppContext.sslFactory);
	}

	/**
	 * Import a certificate into a keystore.
	 */
	public static void importCertificateChain(File ksFile, String password, String alias,
			String chain) {
		// each certificate of the chain is stored under alias + its index
		if (chain == null || chain.trim().length() <= 50)
			return;

		// insert certificate inside the keystore
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
				"trying to import [" + alias + "] with "
						+ CTextUtils.middle(chain, chain.trim().length() - 50, 23) + " (last bytes)");

		// split certificate chain in subcerts
		// first, cleanup the blanks
		chain = chain.trim();
		// Null or a chain of 50 characters or fewer is ignored by the check above. The chain is
		// cut at each "END CERTIFICATE"; every piece except the last is taken from its "-----BEGIN
		// CERTIFICATE" marker and the end marker added back, giving one PEM block per certificate.
		// Two concatenated PEM blocks split into three parts, the last being the trailing dashes,
		// so two certificates are imported as alias0 and alias1.
		Vector certList = new Vector();
		// The marker must appear past the first two characters; a chain starting with "-----BEGIN
		// CERTIFICATE" finds it at 5. Without the marker, certList stays empty and the keystore is
		// only rewritten unchanged.
		if (chain.indexOf("BEGIN CERTIFICATE") > 1) {
			String[] split = chain.split("END CERTIFICATE");
			
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
					"nb certificates in the chain: "+(split.length-1));
			for(int i=0; i<split.length-1; i++) {
				String subCert = split[i];
				int ite = subCert.indexOf("-----BEGIN CERTIFICATE");
				int toe = subCert.length();
				// The end marker and its dashes are added back because split removed the "END
				// CERTIFICATE" text and the dashes after it belong to the next piece.
				certList.add(subCert.substring(ite, toe)+"END CERTIFICATE-----");
			}
		}
		int subcpt = 0;

		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream kStream = new FileInputStream(ksFile);
			// New entries are set in memory and stored back over the file once, after the loop, so
			// a failure before the store leaves the file as it was.
			keyStore.load(kStream, password.toCharArray());	
			// in case we have a chain, treat all sub certificates
			for(Iterator iterator=certList.iterator(); iterator.hasNext();) {
				String subCertPem = (String)iterator.next();
				// insert certificate inside the keystore
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ",
						"trying to import [" + alias + subcpt + "] with "
								+ CTextUtils.middle(subCertPem, subCertPem.length() - 50, 23) + " (last bytes)");
				// check if certificate already exists
				if (!keyStore.containsAlias(alias+subcpt)) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
							"- alias [" + alias + subcpt + "] (does NOT already exists)");
					try {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
								"- importing alias [" + alias + subcpt + "] certificate...");
						CertificateFactory cf = CertificateFactory
								.getInstance("X509");
						// The X.509 factory reads the PEM text directly, including its BEGIN and
						// END lines.
						Certificate cert = cf
								.generateCertificate(new ByteArrayInputStream(
										subCertPem.getBytes()));
						keyStore.setCertificateEntry(alias+subcpt, cert);
					} catch (Exception errc) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
								"[thread utils  ]  ",
								"- Error: Couldn't import alias [" + alias + subcpt
										+ "] certificate! " + errc);
					}
				}
				// alias already exists in the keystore
				else {
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
							"[thread utils  ]  ", "- alias [" + alias + subcpt
									+ "] already exists! replacing it...");
					try {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
								"[thread utils  ]  ",
								"- deleting alias [" + alias + subcpt
										+ "] ...");
						// An existing alias is deleted and re-added, so importing a changed chain
						// replaces the old certificates; if the chain is now shorter, its extra
						// old indices stay in the keystore.
						keyStore.deleteEntry(alias + subcpt);
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
								"[thread utils  ]  ",
								"- importing alias [" + alias + subcpt
										+ "] certificate...");
						CertificateFactory cf = CertificateFactory
								.getInstance("X509");
						Certificate cert = cf
								.generateCertificate(new ByteArrayInputStream(
										subCertPem.getBytes()));
						keyStore.setCertificateEntry(alias+subcpt, cert);
					} catch (Exception errd) {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
								"[thread utils  ]  ",
										"- Error: Couldn't replace alias [" + alias + subcpt
												+ "] certificate!");
					}
				}
				// The index advances even when an import fails, keeping alias numbers aligned with
				// positions in the chain.
				subcpt++;
			} // ..end for (loop on all certs)
			// store the keystore
			OutputStream kStream2 = new FileOutputStream(ksFile);
			keyStore.store(kStream2, password.toCharArray());
			kStream2.close();

			kStream.close();
		} catch (Exception erra) {
			// Couldn't import given alias into the keystore
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
					"Couldn't import alias [" + alias + subcpt + "] certificate: "
							+ erra);
		}
	}

	/**
	 * Loads the given keystore and returns the first X.509 trust manager built
	 * from it, or null if none could be obtained.
	 */
	public static X509TrustManager getTrustManagerFromKeystore(File ksFile,
			String password) {
		// Initializing the TrustManagerFactory with this keystore makes its trust managers accept
		// exactly the certificate entries the file holds, instead of the JVM's default set.
		// Returns the first X509TrustManager, or null for a null file, a load failure, or when
		// none is offered.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
				"getting X.509 Trust Manager from keystore...");

		// null?
		if (ksFile == null) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
					"[thread utils  ]  ", "null keystore file!");
			return null;
		}
		try {
			// Create a TrustManagerFactory with the certificates of the keystore
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream kStream = new FileInputStream(ksFile);
			ks.load(kStream, password.toCharArray());
			kStream.close();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// tmf.init takes the trusted certificate entries of the loaded keystore as its trust
			// anchors.
			tmf.init(ks);

			TrustManager tms[] = tmf.getTrustManagers();

			// look for a X.509 trust manager
			for (int i = 0; i < tms.length; i++) {
				if (tms[i] instanceof X509TrustManager) {
					return (X509TrustManager) tms[i];
				}
			}
		} catch (Exception errCert) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
					"[thread utils  ]  ",
					"couldn't get X.509 Trust Manager from keystore: "
							+ errCert);
		}
		return null;
	}

	/**
	 * Retrieves application URL from JNLP, if available.
	 * 
	 * @return codebase URL, or null when the JNLP service is not available.
	 */
	public static java.net.URL getCodeBase2() {
		// ServiceManager.lookup throws UnavailableServiceException when the program was not
		// started through JNLP; that becomes a null codebase.
		javax.jnlp.BasicService bs;
		java.net.URL codeBase;
		try {
			bs = (BasicService) ServiceManager
					.lookup("javax.jnlp.BasicService");
			codeBase = bs.getCodeBase();
		} catch (javax.jnlp.UnavailableServiceException ex) {
			codeBase = null;
		}
		return codeBase;
	}

	/**
	 * Returns 'true' if the JNLP (xAgent/X-Studio) is running.
	 */
	public static boolean isJnlpRunning() {
		// The result is true exactly when getCodeBase2 finds a JNLP codebase.
		if (System.getProperty("jnlp.com.zenrano.xstudio.version") == null)
			System.getProperty("jnlp.com.zenrano.xagent.version");
		if (getCodeBase2() != null) {
			return true;
		} else {
			return false;
		}
	}
	/* -----------------------------------------------------------------------------------------------------------------------------
		  MAIN
  -----------------------------------------------------------------------------------------------------------------------------*/
  //--------------------------------------------------------------------------------------------------------------------
  public static void applyFontScale(float fontScale,int fontOffset) {
		// Rebuilds each AppContext font from its IConstantsStyle base as max(5, (int)(fontScale *
		// (baseSize + fontOffset))): base 11, offset 1 and scale 1.25 give 15, while base 8,
		// offset -4 and scale 1 give 4, raised to 5 by the floor. Every UI default font whose
		// original size is in AppContext.optionsMap is then resized the same way, but with
		// AppContext.scaleX instead of fontScale.
		int minFontSize=5;
		AppContext.chartLabelsFont      =new Font(IConstantsStyle.FONT_CHART_LABELS.getFontName(),     IConstantsStyle.FONT_CHART_LABELS.getStyle(),     Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_CHART_LABELS.getSize()+fontOffset))));
		AppContext.verySmallPlainFont   =new Font(IConstantsStyle.FONT_VERY_SMALL_PLAIN.getFontName(),IConstantsStyle.FONT_VERY_SMALL_PLAIN.getStyle(),Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_VERY_SMALL_PLAIN.getSize()+fontOffset))));
		AppContext.verySmallBoldFont    =new Font(IConstantsStyle.FONT_VERY_SMALL_BOLD.getFontName(), IConstantsStyle.FONT_VERY_SMALL_BOLD.getStyle(),Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_VERY_SMALL_BOLD.getSize()+fontOffset))));
		AppContext.smallPlainFont       =new Font(IConstantsStyle.FONT_SMALL_PLAIN.getFontName(),      IConstantsStyle.FONT_SMALL_PLAIN.getStyle(),      Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_SMALL_PLAIN.getSize()+fontOffset))));
		AppContext.smallItalicFont      =new Font(IConstantsStyle.FONT_SMALL_ITALIC.getFontName(),     IConstantsStyle.FONT_SMALL_ITALIC.getStyle(),     Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_SMALL_ITALIC.getSize()+fontOffset))));
		AppContext.smallBoldFont        =new Font(IConstantsStyle.FONT_SMALL_BOLD.getFontName(),       IConstantsStyle.FONT_SMALL_BOLD.getStyle(),       Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_SMALL_BOLD.getSize()+fontOffset))));
		AppContext.normalPlainFont      =new Font(IConstantsStyle.FONT_NORMAL_PLAIN.getFontName(),     IConstantsStyle.FONT_NORMAL_PLAIN.getStyle(),     Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_PLAIN.getSize()+fontOffset))));
		AppContext.normalItalicFont     =new Font(IConstantsStyle.FONT_NORMAL_ITALIC.getFontName(),    IConstantsStyle.FONT_NORMAL_ITALIC.getStyle(),    Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_ITALIC.getSize()+fontOffset))));
		AppContext.normalBoldFont       =new Font(IConstantsStyle.FONT_NORMAL_BOLD.getFontName(),      IConstantsStyle.FONT_NORMAL_BOLD.getStyle(),      Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_BOLD.getSize()+fontOffset))));
		AppContext.normalBoldItalicFont =new Font(IConstantsStyle.FONT_NORMAL_BOLDITALIC.getFontName(),IConstantsStyle.FONT_NORMAL_BOLDITALIC.getStyle(),Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_BOLDITALIC.getSize()+fontOffset))));
		AppContext.biggerPlainFont      =new Font(IConstantsStyle.FONT_BIG_PLAIN.getFontName(),        IConstantsStyle.FONT_BIG_PLAIN.getStyle(),        Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_BIG_PLAIN.getSize()+fontOffset))));
		AppContext.bigBoldFont          =new Font(IConstantsStyle.FONT_BIG_BOLD.getFontName(),         IConstantsStyle.FONT_BIG_BOLD.getStyle(),         Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_BIG_BOLD.getSize()+fontOffset))));
		AppContext.veryBigPlainFont     =new Font(IConstantsStyle.FONT_VERY_BIG_PLAIN.getFontName(),   IConstantsStyle.FONT_VERY_BIG_PLAIN.getStyle(),   Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_VERY_BIG_PLAIN.getSize()+fontOffset))));
		AppContext.veryBigBoldFont      =new Font(IConstantsStyle.FONT_VERY_BIG_BOLD.getFontName(),    IConstantsStyle.FONT_VERY_BIG_BOLD.getStyle(),    Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_VERY_BIG_BOLD.getSize()+fontOffset))));
		AppContext.hugePlainFont        =new Font(IConstantsStyle.FONT_HUGE_PLAIN.getFontName(),       IConstantsStyle.FONT_HUGE_PLAIN.getStyle(),       Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_HUGE_PLAIN.getSize()+fontOffset))));
		AppContext.hugeBoldFont         =new Font(IConstantsStyle.FONT_HUGE_BOLD.getFontName(),        IConstantsStyle.FONT_HUGE_BOLD.getStyle(),        Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_HUGE_BOLD.getSize()+fontOffset))));
		AppContext.adsFont              =new Font(IConstantsStyle.FONT_ADS.getFontName(),              IConstantsStyle.FONT_ADS.getStyle(),              Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_ADS.getSize()+fontOffset))));
		AppContext.descFont             =new Font(IConstantsStyle.FONT_DESC.getFontName(),             IConstantsStyle.FONT_DESC.getStyle(),             Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_DESC.getSize()+fontOffset))));
		AppContext.normalCodeFont       =new Font(IConstantsStyle.FONT_NORMAL_CODE.getFontName(),      IConstantsStyle.FONT_NORMAL_CODE.getStyle(),      Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_CODE.getSize()+fontOffset))));
		
		// Set before the loop; the loop resizes the tooltip font again only if optionsMap holds a
		// size for "ToolTip.font".
		UIManager.put("ToolTip.font",new FontUIResource(AppContext.normalPlainFont));
		/* rescale every UI default font whose original size is known */
		for (Map.Entry<Object,Object> entry : UIManager.getDefaults().entrySet()) {
			Object key =entry.getKey();
			// UIManager.get is used instead of the entry value because the defaults table resolves
			// lazy entries on get, so fonts created on demand are seen here too.
			Object value=UIManager.get(key);
			if (value!=null && value instanceof FontUIResource) {
				if (AppContext.optionsMap.get(key)!=null) {
					// optionsMap must map the key to an Integer holding the unscaled size, so
					// repeated calls rescale from the original rather than compounding.
					int    originalFontSize=(Integer)AppContext.optionsMap.get(key);
					Font   font            =(FontUIResource)value;
					int    newFontSize     =Math.max(minFontSize,(int)(AppContext.scaleX*(originalFontSize+fontOffset)));
					// Family and style are kept; only the size changes.
					UIManager.put(key,new FontUIResource(font.getFamily(),font.getStyle(),newFontSize));
				}
			}
		}
		
		CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[main          ]  ","ajusted normal plain font: "+AppContext.normalPlainFont.getSize());
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	/** check if edited items are all committed
	 *  @return true if it's safe to close session (not pending edit), false if it's still edited somewhere */
	public static boolean confirmPendingEdits() {
		// Returns true at once when there is no session or nothing is being edited. Otherwise it
		// traces the form fields being edited and asks the user: any answer other than index 1,
		// "no, let me check first", clears the required flag of each edited form field and returns
		// true, while index 1 returns false.
		if (AppContext.currentSession!=null) {
			HashSet componentsSet=AppContext.currentSession.getComponentsBeingEdited();
			if (componentsSet.size()>0) {
				CTraceUtils.trace((short)2,AppContext.traceLevel,true,"[thread utils  ]  ",componentsSet.size()+" component(s) look being edited in \""+AppContext.currentSession+"\":");
				for (Object object:componentsSet) {
					try {						
						// Only FormField instances are traced and changed; other components in the
						// set are counted but left alone.
						if (FormField.class.isAssignableFrom(object.getClass())) {
							CTraceUtils.trace((short)2,AppSettings.traceLevel,true,"[thread utils  ]  ","- "+((FormField)object).getStringValue());
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Button 0 continues and button 1 cancels; the result is compared with 1 below.
				int result=CUtils.showQuestionNoYesMessage(AppSettings.contentPanel.getContainer(),AppSettings.localization.getTerm("warning.title.All_changes_submitted"),AppSettings.localization.getTerm("warning.content.Sure_everything_was_commited"),null,3,new Object[]{AppSettings.localization.getTerm("button.yes_continue"),AppSettings.localization.getTerm("button.no_let_me_check_first")});
				if (result!=1) {
					CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","continuing...");
					for (Object object:componentsSet) {
						try {						
							if (FormField.class.isAssignableFrom(object.getClass())) {
								((FormField)object).setRequired(false);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}						
					}
				}
				else {
					CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","cancelling...");
					return false;
				}
			}
		}
		return true;
	}
  /* -----------------------------------------------------------------------------------------------------------------------------
     XML
  ----------------------------------------------------------------------------------------------------------------------------- */
  /** parse the XML hashtable string and convert the issues of each key to defect descriptors
   * @param xml 'hashtable' XML document */
  public static Hashtable parseHashtable(final int index,final String xml) {
  	// Passes no HTTP session, so for external connector types the engine always comes from
  	// ServiceLocator rather than a session attribute.
  	return parseHashtableWithSession(index,xml,null);
  }
  /** parse the XML hashtable string and convert the issues of each key to defect descriptors
   * @param index current bugtracker selection, as seen by user
   * @param xml 'hashtable' XML document */
  public static Hashtable parseHashtableWithSession(final int index,final String xml,HttpSession session) {
    // Reads a <hashtable> whose children are keys with an integer id and issue children, and
    // returns a Hashtable from each id to a Vector of CDefectDescriptor. Connector types 1 and 2
    // read the issue fields from attributes; types 3 to 16 read only the issue id and fetch the
    // descriptor from the engine, dropping issues it cannot return. Any other type leaves each key
    // with an empty list.
    Hashtable  hashtable   =new Hashtable();
    // Every child is treated as a key element, so the XML must carry no whitespace or other text
    // between the elements.
    NodeList keyNodeList   =CXmlDocumentFactory.getNode(CXmlDocumentFactory.createXMLDoc(xml),"hashtable").getChildNodes();
    if (keyNodeList==null || keyNodeList.getLength()==0) {
      return hashtable;
    }
    AbstractQueryEngine bugtrackerEngine=null;
    // For types 3 to 16 an engine stored in the session under
    // "thirdparty.bugtracking.engine.<index>" is preferred; otherwise ServiceLocator provides one.
    switch (AppContext.bugTrackingDatabaseTypes[index]) {
    	case  3:
    	case  4:
    	case  5:
    	case  6:
    	case  7:
    	case  8:
    	case  9:
    	case 10:
    	case 11:
    	case 12:
    	case 13:
    	case 14:
    	case 15:
    	case 16:
      	if (session!=null) {
					bugtrackerEngine=(AbstractQueryEngine)session.getAttribute("thirdparty.bugtracking.engine."+index);
      	}
      	if (bugtrackerEngine==null) {
      		bugtrackerEngine=ServiceLocator.getBugTrackingEngine(index);
      	}
    		break;
    }
    for (int k=0;k<keyNodeList.getLength();k++) {
      Node key        =keyNodeList.item(k);
      // The key's id attribute must be an integer; it becomes the Hashtable key, and a repeated id
      // replaces the earlier list.
      int  testId     =Integer.parseInt(key.getAttributes().getNamedItem("id").getNodeValue());
      Vector    issueList=new Vector();
      NodeList valueNodeList=key.getChildNodes();
      if (valueNodeList==null) {
        hashtable.put(testId,issueList);
        continue;
      }
      for (int s=0;s<valueNodeList.getLength();s++) {
        NamedNodeMap  at     =valueNodeList.item(s).getAttributes();
        CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","- issue #"+(s+1)+"/"+valueNodeList.getLength()+"\n");
        switch (AppContext.bugTrackingDatabaseTypes[index]) {
          case  1:
          case  2:
          	int      externalDefectId  =Integer.parseInt(at.getNamedItem("id").getNodeValue());
            String   issueDesc         =at.getNamedItem("name").getNodeValue();
            short    statusId          =Short.parseShort(at.getNamedItem("status").getNodeValue());
            short    severityId        =Short.parseShort(at.getNamedItem("severity").getNodeValue());
            short    priorityId        =Short.parseShort(at.getNamedItem("priority").getNodeValue());
            issueList.add(new CDefectDescriptor(externalDefectId,issueDesc,statusId,severityId,priorityId,-1,""));
            break;
          case  3:
          case  4:
          case  5:
          case  6:
          case  7:
          case  8:
          case  9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          	externalDefectId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
            /* get issue descriptor from the bugtracker engine */
            CDefectDescriptor bugtrackerIssueDescriptor=bugtrackerEngine.createDefectDescriptor(session,index,externalDefectId);
            // A null descriptor, for example an issue not visible to the current user as the trace
            // suggests, is dropped, so the list can be shorter than the XML.
            if (bugtrackerIssueDescriptor!=null) {
              CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","issue "+externalDefectId+" found :)");
              issueList.add(bugtrackerIssueDescriptor);
            }
            else {
              CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","issue "+externalDefectId+" NOT found ! maybe this issue is not visible but the current user...");
            }
            break;
        }
      }
      hashtable.put(testId,issueList);
    }
    return hashtable;
  }
  // ------------------------------------------------------------------------------------------------------------------------------
  /** parse the XML flat list string and convert its issues to defect descriptors
   * @param xml 'list' XML document */
  public static Vector parseIssueList(final int index,final String xml,HttpSession session,boolean checkForRefresh) {
    // Same handling as parseHashtableWithSession for a flat <list> of issues, returning one Vector
    // in document order.
    Vector  v=new Vector();
    NodeList issueNodeList=CXmlDocumentFactory.getNode(CXmlDocumentFactory.createXMLDoc(xml),"list").getChildNodes();
    if (issueNodeList==null || issueNodeList.getLength()==0) {
      return v;
    }
    AbstractQueryEngine bugtrackerEngine=null;
    switch (AppContext.bugTrackingDatabaseTypes[index]) {
    	case  3:
    	case  4:
    	case  5:
    	case  6:
    	case  7:
    	case  8:
    	case  9:
    	case 10:
    	case 11:
    	case 12:
    	case 13:
    	case 14:
    	case 15:
    	case 16:
      	if (session!=null) {
      		bugtrackerEngine=(AbstractQueryEngine)session.getAttribute("thirdparty.bugtracking.engine."+index);
      	}
      	if (bugtrackerEngine==null) {
      		bugtrackerEngine=ServiceLocator.getBugTrackingEngine(index);
      	}
      	// With checkForRefresh set and an engine available, clearSession is called with the given
      	// session before any issue is read, to refresh all issues as the trace says.
      	if (checkForRefresh &&  bugtrackerEngine!=null) {
	        CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","refreshing all issues...");
	        bugtrackerEngine.clearSession(session);
      	}
    		break;
    }
    for (int k=0;k<issueNodeList.getLength();k++) {
      NamedNodeMap  at     =issueNodeList.item(k).getAttributes();
      switch (AppContext.bugTrackingDatabaseTypes[index]) {
        case  1:
        case  2:
          int     externalDefectId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
          String  jsonName        =at.getNamedItem("name").getNodeValue();
          short   status          =Short.parseShort(at.getNamedItem("status").getNodeValue());
          short   severity        =Short.parseShort(at.getNamedItem("severity").getNodeValue());
          short   priority        =Short.parseShort(at.getNamedItem("priority").getNodeValue());
          v.add(new CDefectDescriptor(externalDefectId,jsonName,status,severity,priority,-1,""));
          break;
        case  3:
        case  4:
        case  5:
        case  6:
        case  7:
        case  8:
        case  9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        	externalDefectId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
            /* get issue descriptor from the bugtracker engine */
            CDefectDescriptor bugtrackerIssueDescriptor=bugtrackerEngine.createDefectDescriptor(session,index,externalDefectId);
            if (bugtrackerIssueDescriptor!=null) {
              CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","issue "+externalDefectId+" found :)");
              v.add(bugtrackerIssueDescriptor);
            }
            else {
              CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","issue "+externalDefectId+" NOT found ! maybe this issue is not visible but the current user...");
            }
          break;
      }
    }
    return v;
  }
  // ------------------------------------------------------------------------------------------------------------------------------
  /** parse the XML flat list string and convert its entries to requirement descriptors
   * @param xml 'list' XML document */
  public static Vector parseRequirementList(final int index,final String xml,HttpSession session,boolean checkForRefresh) {
    // Reads a flat <list> of requirements. Types 1 and 2 build a CReqDescriptor from the id, name,
    // status and priority attributes plus a risk level derived from the integer risk score; the
    // external types ask the requirement engine for each id and drop null results. Any other type
    // yields an empty vector.
    Vector  v=new Vector();
    NodeList reqNodeList=CXmlDocumentFactory.getNode(CXmlDocumentFactory.createXMLDoc(xml),"list").getChildNodes();
    if (reqNodeList==null || reqNodeList.getLength()==0) {
      return v;
    }
    AbstractIssueSource requirementEngine=null;
    // Unlike the defect parsers, this one switches on requirementDatabaseTypes, and only values 6, 8, 10, 13
    // and 16 use an external engine.
    switch (AppContext.requirementDatabaseTypes[index]) {
    case 6:
    case 8:
    case 10:
    case 13:
    case 16:
    	if (session!=null) {
    		requirementEngine=(AbstractIssueSource)session.getAttribute("thirdparty.requirement.engine."+index);
    	}
    	if (requirementEngine==null) {
    		requirementEngine=ServiceLocator.getRequirementEngine(index);
    	}
    	if (checkForRefresh &&  requirementEngine!=null) {
    		CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","refreshing all issues...");
    		// With checkForRefresh, the engine is reconnected without a session before any
    		// requirement is read.
    		requirementEngine.connect((HttpSession)null);
    	}
    	break;
    }
    for (int k=0;k<reqNodeList.getLength();k++) {
      NamedNodeMap  at     =reqNodeList.item(k).getAttributes();
      switch (AppContext.requirementDatabaseTypes[index]) {
        case 1:
        case 2:
          int     externalRequirementId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
          String  jsonName        =at.getNamedItem("name").getNodeValue();
          short   status          =Short.parseShort(at.getNamedItem("status").getNodeValue());
          short   priority        =Short.parseShort(at.getNamedItem("priority").getNodeValue());
          // The integer risk score is turned into a risk level by RequirementUtils before the
          // descriptor is built.
          int     risk            =Integer.parseInt(at.getNamedItem("risk").getNodeValue());
          v.add(new CReqDescriptor(externalRequirementId,jsonName,status,priority,RequirementUtils.getRiskLevelForScore(risk),-1,""));
          break;

    case 6:
    case 8:
    case 10:
    case 13:
    case 16:
        	externalRequirementId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
            /* get requirement descriptor from the requirement engine */
        	System.out.println("- - - - externalDefectId="+externalRequirementId+"     index="+index);
            // The engine is called with a null session even when one was passed in.
            CReqDescriptor requirementDescriptor=requirementEngine.getRequirement(null,index,externalRequirementId);
            System.out.println("- - - - requirementDescriptor="+requirementDescriptor);
            if (requirementDescriptor!=null) {
            	v.add(requirementDescriptor);
            }
          break;
      }
    }
    return v;
  }
  /* -----------------------------------------------------------------------------------------------------------------------------
     JSON
  ----------------------------------------------------------------------------------------------------------------------------- */
  /** parse the JSON hashtable string and convert the issues of each key to defect descriptors
   * @param index current bugtracker selection, as seen by user
   * @param json 'hashtable' JSON document */
  public static Hashtable parseJsonHashtable(final int index,final String json) {
    // JSON counterpart of parseHashtable: expects {"hashtable":{"key":...}}, where the keys and
    // each key's value may be a single object or an array, both normalized by
    // jsonConvertToArrayIfNeeded. Each key gives an integer id and a Vector of CDefectDescriptor,
    // built inline for types 1 and 2 or fetched from the engine without a session for types 3 to
    // 16. Any exception stops parsing, and the keys handled so far are returned.
    JSONObject jsonObject =null;
    JSONArray  keysArray  =null;
    Object     keyObject  =null;
    Hashtable  hashtable  =new Hashtable();
    try {
      /* prepare JSON object */
      jsonObject=new JSONObject(json);
      keyObject =jsonObject.get("hashtable");
      // A missing or non-object hashtable member returns the empty table; a missing member
      // entirely throws from get and ends in the catch, with the same empty result.
      if (keyObject instanceof JSONObject) {
        keyObject=((JSONObject)keyObject).get("key");
        keysArray=CConversionUtils.jsonConvertToArrayIfNeeded(keyObject);
      }
      else {
        CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","'hashtable' does not exist");
        return hashtable;
      }
      if (keysArray==null) {
        System.out.println("Unexpected keys!");
        return hashtable;
      }
      AbstractQueryEngine bugtrackerEngine=null;
      switch (AppContext.bugTrackingDatabaseTypes[index]) {
      	case  3:
      	case  4:
      	case  5:
      	case  6:
      	case  7:
      	case  8:
      	case  9:
      	case 10:
      	case 11:
      	case 12:
      	case 13:
      	case 14:
      	case 15:
      	case 16:
      		if (bugtrackerEngine==null) {
      			bugtrackerEngine=ServiceLocator.getBugTrackingEngine(index);
      		}
      		break;
      }
      /* iterate over all keys */
      for (int k=0;k<keysArray.length();k++) {
        JSONObject listJO  =keysArray.getJSONObject(k);
        int        testId  =listJO.getInt("id");
        Vector     issueList=new Vector();
        keyObject=listJO.get("value");
        // A value that cannot be normalized to an array leaves the key with an empty issue list.
        JSONArray valuesArray=CConversionUtils.jsonConvertToArrayIfNeeded(keyObject);
        if (valuesArray==null) {
          hashtable.put(testId,issueList);
          continue;
        }
        /* process list of test issues */
        for (int i=0;i<valuesArray.length();i++) {
          JSONObject issueJO         =valuesArray.getJSONObject(i);
          int        externalDefectId;
          switch (AppContext.bugTrackingDatabaseTypes[index]) {
            case  1:
            case  2:
              externalDefectId=issueJO.getInt("id");
              String   issueDesc =issueJO.getString("name");
              // The numbers are read as int and narrowed to short, so a value outside the short
              // range wraps around.
              short    statusId  =(short)issueJO.getInt("status");
              short    severityId=(short)issueJO.getInt("severity");
              short    priorityId=(short)issueJO.getInt("priority");
              issueList.add(new CDefectDescriptor(externalDefectId,issueDesc,statusId,severityId,priorityId,-1,""));
              break;
            case  3:
            case  4:
            case  5:
            case  6:
            case  7:
            case  8:
            case  9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
              // External issues are looked up without a session; a null result is dropped.
              CDefectDescriptor bugtrackerIssueDescriptor=bugtrackerEngine.createDefectDescriptor(null,index,issueJO.getInt("id"));
              if (bugtrackerIssueDescriptor!=null) {
                issueList.add(bugtrackerIssueDescriptor);
              }
              break;
          }
        }
        hashtable.put(testId,issueList);
      }
    }
    catch (JSONException e) {
      // Failures are only printed to standard output, and the table built so far is returned.
      System.out.println("JSONException occured!");
    }
    catch (Exception e) {
      System.out.println("Exception occured!");
    }
    return hashtable;
  }

    /**
     * For each requirement connector, parses the requirements of the given project, passed as a
     * one-element vector, for simName, collects their integer ids and asks the reader for the test
     * data of those ids. The statuses are merged to one per id by resolveStatusPriority and
     * combined into one CCoverageStats table per connector. requirementStatuses must use id_index
     * keys with string status codes, as mapIdToStatus builds with indexedKey true.
     */
    public static Hashtable[] loadCoverageStats(String projName, HashMap requirementStatuses, String simName) {
        // gathers the objects of the given project for every connector, along with their test data
        Vector projectIds = new Vector();
        projectIds.add(projName);

        Vector[] requirementIds = new Vector[AppSettings.requirementConfigBackup.nbConnectors];
        HashMap[] testData = new HashMap[AppSettings.requirementConfigBackup.nbConnectors];

        Document requirementDoc = null;
        for (int cnt = 0; cnt < AppSettings.requirementConfigBackup.nbConnectors; cnt++) {
            requirementDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRequirementsOfSutsXml(cnt, projectIds, simName));
            // The same connector index selects the ids, the test data map and the result table, so
            // the arrays stay aligned.
            requirementIds[cnt] = collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(requirementDoc, "//object"));
            // one map per connector, indexed by connector #
            testData[cnt] = ServiceLocator.getReader().getTestData(cnt, requirementIds[cnt], simName);
        }

        // resolveStatusPriority runs once, and its merged map is shared by every connector's
        // tally.
        return computeCoverageStatsArray(requirementIds, testData, resolveStatusPriority(requirementStatuses));
    } // loadCoverageStats

    /**
     * Maps each test id to a CAssignmentDescriptor built from the author, developer and their two
     * progress attributes; all five must be integers, and a test listed twice keeps its last row.
     */
    public static HashMap parseAssignmentDescriptors(Vector connectors) {
        String data = ServiceLocator.getReader().getAssignmentsXml(connectors);
        Document doc = CXmlDocumentFactory.createXMLDoc(data);
        NodeList testList = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//test");

        HashMap result = new HashMap();

        for (int rowCnt = 0; rowCnt < testList.getLength(); rowCnt++) {
            Node test = testList.item(rowCnt);

            int tstId = Integer.parseInt( test.getAttributes().getNamedItem("id").getNodeValue() );
            int authorId = Integer.parseInt( test.getAttributes().getNamedItem("author").getNodeValue() );
            int devId = Integer.parseInt( test.getAttributes().getNamedItem("developer").getNodeValue() );

            int authorStatusId = Integer.parseInt( test.getAttributes().getNamedItem("progressAuth").getNodeValue() );
            int devStatusId = Integer.parseInt( test.getAttributes().getNamedItem("progressDev").getNodeValue() );

            result.put( tstId,
                    new CAssignmentDescriptor(authorId, authorStatusId, devId, devStatusId) );
        } // for rowCnt

        return result;
    } // parseAssignmentDescriptors

    /**
     * Groups consecutive rows with the same test id into one Vector of CSelfServiceDescriptor, so
     * rows must arrive grouped by test id; an id that reappears later replaces its earlier group.
     * Rows 5, 5, 8 give {5=[first, second], 8=[third]}.
     */
    public static HashMap parseSelfServiceDescriptors(Vector connectors) {
        HashMap result = new HashMap();

        String data = ServiceLocator.getReader().getSelfServiceXml(connectors);
        Document doc = CXmlDocumentFactory.createXMLDoc(data);
        NodeList testList = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//test");

        Vector descriptors = new Vector();

        // -1 marks that no row has been read yet; the first row sets it to its own id.
        int prevTestId = -1;
        for (int rowCnt = 0; rowCnt < testList.getLength(); rowCnt++) {
            Node test = testList.item(rowCnt);

            int tstId = Integer.parseInt( test.getAttributes().getNamedItem("id").getNodeValue() );
            int operId = Integer.parseInt( test.getAttributes().getNamedItem("operatorId").getNodeValue() );
            String operName = test.getAttributes().getNamedItem("operatorName").getNodeValue();
            int agentId = Integer.parseInt( test.getAttributes().getNamedItem("agentId").getNodeValue() );
            String agentName = test.getAttributes().getNamedItem("agentName").getNodeValue();

            if (prevTestId == -1)
                prevTestId = tstId;

            // On a change of id the finished group is stored under the previous id and a new group
            // starts with the current row.
            if (tstId != prevTestId) {
                if (descriptors.size() > 0) {
                    result.put(prevTestId, descriptors);
                    descriptors = new Vector();
                    descriptors.addElement( new CSelfServiceDescriptor(operId, operName, agentId, agentName) );
                } // if

                prevTestId = tstId;
            } else
                descriptors.addElement( new CSelfServiceDescriptor(operId, operName, agentId, agentName) );
        } // for rowCnt

        // The last group is stored here, since no change of id follows it inside the loop.
        if (descriptors.size() > 0)
            result.put(prevTestId, descriptors);

        return result;
    } // parseSelfServiceDescriptors

    /**
     * The value is split into 365-unit years and a remainder, with the localized y and d suffixes:
     * 0 gives the Today term, 400 gives "1" + y + " 35" + d, 365 gives only the years part, and 20
     * gives "20" + d. A negative value gives an empty string.
     */
    public static String formatElapsedTime(long hrs, CLocalization localInfo) {
        if (hrs == 0)
            return localInfo.getTerm("label.calendar.Today");
        else {
            StringBuffer result = new StringBuffer();
            // Integer division, so 364 gives no years part and is printed as 364 with the d
            // suffix.
            if (hrs / 365 > 0) {
                result.append("" + hrs / 365 + localInfo.getTerm("label.y"));
                hrs = hrs % 365;
            }
            if (hrs > 0) {
                if (result.length() > 0)
                    result.append(" ");

                result.append("" + hrs + localInfo.getTerm("label.d"));
            }

            return result.toString();
        }
    } // formatElapsedTime
}
