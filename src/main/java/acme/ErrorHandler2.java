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

public class ErrorHandler2 implements Named, BugTrackerConnector, IConstants {
	
	/**
	 * The input is returned unchanged if the encoder cannot run, for example when the library is
	 * absent.
	 */
	public static String escapeHtml(String not_escaped) {
		try {
			// we rely on OWASP to get rid of script injection in the HTML fragment
			// which, in JNLP mode, won't be usable anyway...
			not_escaped = Encode.forHtml(not_escaped);
		}
		catch (Throwable t) {
			// Throwable is caught, not just Exception, so a missing class error from the encoder
			// also falls back to the raw string.
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ",
					"OWASP is not necessary in JNLP mode");
		}
		return not_escaped;
	}


	
	// ------------------------------------------------------------------------
	// Parsing / formatting routines
	// ------------------------------------------------------------------------
	
	public static String getStatusLabel(short status) {
		// Codes 5 and 7 have no label and fall through to "???" along with any other unknown
		// value.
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
	
	/**
	 * This is the inverse of getStatusLabel, matched case-insensitively against the current
	 * localization. For example, the localized "Failure" term gives 2. Unmatched text gives -1,
	 * and a null status throws.
	 */
	public static short parseStatusCode(String status) {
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
		// Returns -1 for a null component, an orphan, or a component not found among its parent's
		// children. The comparison is by identity.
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
	
	public static void showSqlQueryError(String sqlQueryName) {
		CUtils.showSqlErrorMessage(
				AppContext.localization.getTerm("error.title.Sql_error"),
				AppContext.localization.getTerm("error.content.Sql_error"),
				AppContext.localization.getTerm("error.resolution.Correct_the_sql_query", sqlQueryName),
				new String[] {AppContext.localization.getTerm("button.continue")});
	}
	
	public static void promptRestartOnSqlError() {
		// The prompt is shown only when auto refresh is enabled; otherwise the error is silently
		// ignored here.
		if (AppContext.enableAutoRefresh) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "prompting user to restart the program");
			String[] buttons = {AppContext.localization.getTerm("button.continue"),
					AppContext.localization.getTerm("button.close")};
			int result = CUtils.showSqlErrorMessage(
					AppContext.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"),
					AppContext.localization.getTerm("error.resolution.Restart_the_program"),
					buttons);
			// Result 1 is the second button, "close". Any other result, including dismissing the
			// dialog, keeps the program running.
			switch (result) {
				case 1 : CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "user chose to exit the program");
						PanelNavigator.quit(true, true);
						break;
				default : CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "user chose to ignore");
						// Free pooled connections are dropped so that later queries open fresh
						// ones after the SQL error.
						AppContext.connectionFactory.getPool().releaseAllFreeConnections();
						break;
			}
		}
	}
	
	public static void forceRestart() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "forcing user to restart the program");
		String[] buttons = {AppContext.localization.getTerm("button.continue")};
		CUtils.showSqlErrorMessage(
				AppContext.localization.getTerm("warning.title.Restart_needed"),
				AppContext.localization.getTerm("error.content.Server_updated_need_to_restart_client"),
				AppContext.localization.getTerm("error.resolution.Press_continue_to_restart_the_program"),
				buttons);
		// The quit is unconditional; the single-button dialog only delays it until the user
		// acknowledges it.
		PanelNavigator.quit(true, true);
	}


	
	// ------------------------------------------------------------------------
	// Parsing / formatting routines
	// ------------------------------------------------------------------------
	
	public static String getTypeLabel(CLocalization localization, short type) {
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
	 * Unknown types default to "string" instead of an error marker, so callers always get a usable
	 * name.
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
	 * This is the inverse of getTypeLabel. It returns -1 when nothing matches.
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
	 * This accepts "string_choice" for 5, while getTypeName produces "choice" for 5. The two are
	 * therefore not round-trip inverses for that type.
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
		// Filtering is always enabled here, so the caller is never notified of their own change.
		return getPeopleToNotifyFiltered(objectType, objectId, localization, myUid, true);
	}

	public static Vector getPeopleToNotifyFiltered(short objectType, int objectId, CLocalization localization, int myUid, boolean filtered) {
		// if filtered is true then actually remove myself from the list, else leave me in the list
		Vector people_to_notify = ErrorHandler2_NotificationHelper.getInvolvedUserIds(objectType, objectId, localization);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"{STANDARD      }  ",
				"people to be notified:" + people_to_notify);
		// Self-removal happens only when filtering is requested and the list holds myUid. A null
		// or empty list is returned unchanged.
		if (people_to_notify != null
				&& people_to_notify.size() > 0
				&& filtered
				&& people_to_notify.contains(myUid)) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"{STANDARD      }  ",
					"removing myself (" + myUid + ") to the list of people to be notified...");
			// removeElement takes the boxed Integer here, so it removes the matching value rather
			// than an index, and only the first occurrence.
			people_to_notify.removeElement(myUid);
		}
		return people_to_notify;
	}

	
	
	// ------------------------------------------------------------------------
	// Various nodes related utilities
	// ------------------------------------------------------------------------
	
	public static boolean enableCurrentAgent(AgentTreeFactory agentFactory) {
		String agentId = getCurrentAgentId();
		return enableAgentNode(agentFactory, agentId);
	}

	public static boolean enableAgentNode(AgentTreeFactory agentFactory, String agentId) {
		if ((agentId != null) && (agentId.length() > 0)) {
			// The id string must be numeric; anything else makes parseInt throw
			// NumberFormatException. Null and empty ids are screened out just above and return
			// false.
			FilterableTreeNode agentNode = agentFactory.findNode(NodeInfo2.uniqueIdFor((short) 24, Integer.parseInt(agentId)));
			if (agentNode != null) {
				// The node is enabled in place and then reloaded and selected so the tree shows
				// the change.
				AgentInfo userObject = (AgentInfo) agentNode.getUserObject();
				userObject.setEnabled(true);
				agentFactory.reloadNode(agentNode);
				agentFactory.selectNode(agentNode);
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
	
	public static boolean disableAgentNode(AgentTreeFactory agentFactory, String agentId) {
		if ((agentId != null) && (agentId.length() > 0)) {
			FilterableTreeNode agentNode = agentFactory.findNode(NodeInfo2.uniqueIdFor((short) 24, Integer.parseInt(agentId)));
			if (agentNode != null) {
				// The node is removed, and then its parent is refreshed instead of the removed
				// node.
				agentFactory.removeNode(agentNode, (short) 2);
				agentFactory.refreshNode((FilterableTreeNode) agentNode.getParent());
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}
	
	public static String getCurrentAgentId() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "getting current agent id...");
		// Starts empty so that an empty id comes back when neither the interface lookup nor the
		// environment fallback finds an agent.
		String agentId = new String("");
		try {
			// Every address the local host name resolves to is tried in turn, and the first one
			// with a matching agent wins. The result therefore depends on the resolver's ordering
			// when several interfaces are registered.
			InetAddress addresses[] = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "parsing interfaces...");
			for (int i = 0; i < addresses.length; ++i) {
				String hostname = addresses[i].getHostName();
				String address = addresses[i].getHostAddress();
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- local interface: " + hostname + "/" + address);
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "  . looking for an agent that matches these interface...");
				// Both the host name and the textual address are passed, so an agent registered
				// under either form is found. An empty result, not null, means no match; the
				// length checks below rely on that.
				agentId = ServiceRegistry.getConfigService().getAgentIdByHost(hostname, address);
				if (agentId.length() > 0) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "  . OK (using interface #" + i + ": " + hostname + "/" + address);
					return agentId;
				}
			}
			if (agentId.length() == 0)
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ", "The local host is not referenced in the database !");
		}
		catch (UnknownHostException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't retrieve the local address: " + e.getMessage() + " (maybe you system is badly configured or your DNS settings are a bit exotic)");
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Let's try to retrieve the local computername / hostname...");
			// If the local host name cannot be resolved, the id is looked up using the environment
			// variables. COMPUTERNAME is read first and HOSTNAME second. When neither is set, the
			// method returns an empty id.
			String hostname = System.getenv("COMPUTERNAME");
			if (hostname == null)
				hostname = System.getenv("HOSTNAME");
			if (hostname != null) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "  . looking for an agent that matches the computername / hostname " + hostname + "...");
				// The same value is passed as both host and address, because there is no resolved
				// IP to offer here.
				agentId = ServiceRegistry.getConfigService().getAgentIdByHost(hostname, hostname);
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
	
	public static String getAgentNameById(String agentId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "getting current agent name for id " + agentId + "...");
		return ServiceRegistry.getConfigService().getAgentName(agentId);
	}
	
	public static String createLocalAgent() {
		// These values are computed before the try block so that both the normal path and the
		// UnknownHostException path share them.
		short os_type = new CNetworkInfo().getOsType();
		Vector inserted_user_group_ids = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);
		try {
			String hostname = InetAddress.getLocalHost().getHostName();
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ", "Creating " + hostname + "...");
			// The folder is found or created by name and parent, so repeated calls reuse it rather
			// than adding duplicates. A result of zero or less is treated as absent.
			int folderId = ServiceRegistry.getConfigService().findRecordId("table_folder", "folder_name", "My Company", "folder_id_2", "8");
			if (folderId <= 0) {
				folderId = ServiceRegistry.getAuditService().createFolder("My Company", "8", "[automatically generated while adding an agent]");
				if (inserted_user_group_ids.size() > 0) {
					// Rights are granted only when the folder was just created. An existing folder
					// keeps the rights it already has.
					int inserted_folder_nb = ServiceRegistry.getAuditService().insertFolderRights(inserted_user_group_ids, folderId + "");
					// A shortfall is only traced; agent creation still goes ahead with the folder.
					if (inserted_folder_nb != inserted_user_group_ids.size())
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", 
								"number of inserted access rights: " + inserted_folder_nb + " - should be " + inserted_user_group_ids.size() + " !!!");
				}
				// This runs after the rights are inserted, so the session sees the new folder.
				LoginScreen.grantFolderAccess();
			}
			int inserted_agent_id = ServiceRegistry.getAuditService().createAgent(
					folderId + "", hostname, CNetworkInfo.osTypeToString(os_type),
					hostname + " automatically generated - to update");
			// An id of zero or less from the service is reported to callers as null, not as an id
			// string.
			if (inserted_agent_id > 0)
				return inserted_agent_id + "";
			return null;
		}
		catch (UnknownHostException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't retrieve the local address: " + e.getMessage() + " (maybe you system is badly configured or your DNS settings are a bit exotic)");
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Let's try to retrieve the local computername / hostname...");
			// This mirrors the normal path, using the environment host name in place of the
			// resolved one. Null is returned when neither variable is set.
			String hostname = System.getenv("COMPUTERNAME");
			if (hostname == null)
				hostname = System.getenv("HOSTNAME");
			if (hostname != null) {
				int folderId = ServiceRegistry.getConfigService().findRecordId("table_folder", "folder_name", "My Company", "folder_id_2", "8");
				if (folderId <= 0) {
					folderId = ServiceRegistry.getAuditService().createFolder("My Company", "8", "[automatically generated while adding an agent]");
					if (inserted_user_group_ids.size() > 0) {
						int inserted_folder_nb = ServiceRegistry.getAuditService().insertFolderRights(inserted_user_group_ids, folderId + "");
						if (inserted_folder_nb != inserted_user_group_ids.size())
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", 
									"number of inserted access rights: " + inserted_folder_nb + " - should be " + inserted_user_group_ids.size() + " !!!");
					}
					LoginScreen.grantFolderAccess();
				}
				int inserted_agent_id = ServiceRegistry.getAuditService().createAgent(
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
	 * A name that resolves counts as resolvable. getByName either returns an address or throws, so
	 * the null check only guards the contract.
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
	 * Unknown ids give "???". Both 120 and 121 map to the same label.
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

}
