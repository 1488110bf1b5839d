package acme;
import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JSON handlers for status, license and settings.
 */
public class ApiHandlers implements ImportTask, DefectQuerySupport, DefectDataSource,
                                    IConstants, IConstantsStyle, IConstantsThread {

    // =========================================================================
    // System handlers
    // =========================================================================
    // -------------------------------------------------
    // getStatusJson:
    // -------------------------------------------------
    public static String getStatusJson() {
        String               result         = "";
        StringBuffer         buffer         = new StringBuffer();
        int                  nbEnabledUsers = 0;
        long                 nbUsers        = 0;
        File                 file           = null;
        long                 ldfp           = 0;
        long                 lduf           = 0;
        long                 lastBackupL    = 0;
        long                 lastBackupSize = 0;
        long                 fileLength     = 0;
        long                 lastModified   = 0;
        long                 max            = 0;
        long                 total          = 0;
        long                 free           = 0;
        long                 used           = 0;
        long                 ava            = 0;
        int                  nb             = 0;
        int                  nbEventsLastMonth = 0;
        long                 nbCompanyEnabledUsers = 0;
        boolean              okCompany      = false;
        String               lastChangeDate = "";
        NodeList             nodeList       = null;
        Node                 node           = null;
        String               id             = "";
        String               name           = "";

        // get user number!
		System.out.println("getting nb enabled users...");
		nbEnabledUsers = (int)DashboardDataManager.getInstance().getNbEnabledUsers();

        final int ne = nbEnabledUsers;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "{COMMON        }  ", "ne: " + ne);

        Vector errors = new Vector();
        Vector warnings = new Vector();
        System.out.println("loading the license...");
        SessionAuthHelper.checkLicenses(nbEnabledUsers, errors, warnings);
        System.out.println("license: " + AppContext.pluginVersions);

        // then build the json structure
        buffer.append("{");
        // application
        buffer.append("\"application_title\":\"" + CTextUtils.escapeJsonValue("XStudio") + "\",");
        buffer.append("\"application_copyright\":\"" + CTextUtils.escapeJsonValue("(c) copyright Examplesoft") + "\",");
        buffer.append("\"application_version\":\"" + CTextUtils.escapeJsonValue("12sp21 build#15829-269") + "\",");
        // database
        buffer.append("\"database_schema_version\":\"96\",");
        // license
        buffer.append("\"license\": {");
        // Only one license type is reported: the first key found in this order wins, so an ALM
        // license hides any support tier. If pluginVersions is non-null but holds none of these
        // keys, the object comes out with no fields, as "{}".
        if ((AppContext.pluginVersions != null)) {
            if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
                buffer.append("\"type\":\"EXAMPLESOFT ALM\",");
                // License detail values are appended without JSON escaping, unlike the application
                // fields above, so they are assumed to hold no quotes or backslashes.
                buffer.append("\"details\":\"" + (String)AppContext.pluginVersions.get("ZENRANO_ALM") + "\",");
                buffer.append("\"options\":[");
                if (AppContext.pluginVersions.get("ZENRANO_REG") != null) {
                    buffer.append("{");
                    buffer.append("\"type\":\"EXAMPLESOFT REG\",");
                    buffer.append("\"details\":\"" + (String)AppContext.pluginVersions.get("ZENRANO_REG") + "\"");
                    buffer.append("},");
                }
                if (AppContext.pluginVersions.get("ZENRANO_DOC") != null) {
                    buffer.append("{");
                    buffer.append("\"type\":\"EXAMPLESOFT DOC\",");
                    buffer.append("\"details\":\"" + (String)AppContext.pluginVersions.get("ZENRANO_DOC") + "\"");
                    buffer.append("},");
                }
                if (AppContext.pluginVersions.get("ZENRANO_SSO") != null) {
                    buffer.append("{");
                    buffer.append("\"type\":\"EXAMPLESOFT SSO\",");
                    buffer.append("\"details\":\"" + (String)AppContext.pluginVersions.get("ZENRANO_SSO") + "\"");
                    buffer.append("},");
                }
                // Each option object is appended with a trailing comma, so the last one is
                // stripped here to keep the array valid JSON; an empty options list stays as "[]".
                if (buffer.charAt(buffer.length() - 1) == ',') {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
                buffer.append("]");
            }
            else if (AppContext.pluginVersions.get("QALMED_LICENSE") != null) {
                buffer.append("\"type\":\"EXAMPLEPARTNER\",");
                buffer.append("\"details\":\"" + (String)AppContext.pluginVersions.get("QALMED_LICENSE") + "\"");
            }
            else if (AppContext.pluginVersions.get("SUPPORT_SILVER") != null) {
                buffer.append("\"type\":\"Professional\",");
                buffer.append("\"details\":\"" + (String)AppContext.pluginVersions.get("SUPPORT_SILVER") + "\"");
            }
            else if (AppContext.pluginVersions.get("SUPPORT_GOLD") != null) {
                buffer.append("\"type\":\"Business\",");
                buffer.append("\"details\":\"" + (String)AppContext.pluginVersions.get("SUPPORT_GOLD") + "\"");
            }
            else if (AppContext.pluginVersions.get("SUPPORT_PLATINUM") != null) {
                buffer.append("\"type\":\"Enterprise\",");
                buffer.append("\"details\":\"" + (String)AppContext.pluginVersions.get("SUPPORT_PLATINUM") + "\"");
            }
        }
        else {
            buffer.append("\"type\":\"unavailable\",");
            buffer.append("\"details\":\"unavailable\"");
        }
        buffer.append("},");
        // storage
        file = new File("/");
        ldfp = file.getTotalSpace();
        lduf = file.getFreeSpace();
        buffer.append("\"storage\": {");
        // Total partition size is shown in GB and free space in MB, both by integer division, so a
        // 500 MB partition reports "0 GB".
        buffer.append("\"ssd_partition_size\":\"" + ldfp / (1024 * 1024 * 1024) + " GB\",");
        buffer.append("\"ssd_free_space\":\"" + lduf / (1024 * 1024) + " MB\"");
        buffer.append("},");
        // memory
        Runtime runtime = Runtime.getRuntime();
        max = runtime.maxMemory();
        total = runtime.totalMemory();
        free = runtime.freeMemory();
        used = total - free;
        // Available memory is the heap ceiling minus what is currently in use, so it counts heap
        // the JVM has not yet allocated from the OS.
        ava = max - used;
        buffer.append("\"memory\": {");
        // Memory figures divide by 1000, not 1024, so the "KB" values are decimal kilobytes, e.g.
        // 2,048,000 bytes gives "2048 KB".
        buffer.append("\"max_memory\":\"" + max / 1000 + " KB\",");
        buffer.append("\"total_memory\":\"" + total / 1000 + " KB\",");
        buffer.append("\"free_memory\":\"" + free / 1000 + " KB\",");
        buffer.append("\"used_memory\":\"" + used / 1000 + " KB\",");
        buffer.append("\"available_memory\":\"" + ava / 1000 + " KB\"");
        buffer.append("},");
        // backups
        File repository = new File("/home/ec2-user/alwaysdata/backup/repository");
        System.out.println("repository File exists: " + repository.exists());
        // When the backup folder is missing, the "backups" object is left out of the JSON
        // entirely, so clients must treat that key as optional.
        if (repository.exists() == true) {
			File[] list = repository.listFiles();
			System.out.println("there are " + list.length + " files in the repository folder");

			// get last backup and totals
			nb = 0;
			lastBackupL = 0;
			lastBackupSize = 0;
			String lastBackupName = "";
			for (int index = 0; index < list.length; index++) {
				file = list[index];
				String lFileName = file.getName();
				fileLength = file.length();
				lastModified = file.lastModified();
				System.out.println("- " + lFileName);

				// only database dumps count as backups
				if (lFileName.endsWith(".sql.gz")) {
					// inc number of backups
					nb += 1;

					// The newest dump by modification time gives the reported size and name; with
					// no dumps, size stays 0 and the name stays empty. On equal timestamps, the
					// first one listed is kept.
					if (lastModified > lastBackupL) {
						lastBackupL = lastModified;
						lastBackupSize = fileLength;
						lastBackupName = lFileName;
					}
				}
			}
			buffer.append("\"backups\": {");
			buffer.append("\"number_backups\":" + nb + ",");
			buffer.append("\"last_backup_size\":\"" + lastBackupSize / (1024 * 1024) + " MB\",");
			// The backup file name is written unescaped, so a name containing a quote would break
			// the JSON.
			buffer.append("\"last_backup_name\":\"" + lastBackupName + "\"");
			buffer.append("},");
        }
        else {
			System.out.println("couldn't find backup parent folder!");
        }
        // activity
        // - used to get last_change + nbEventLastWeek and NbEventLastMonth
        lastChangeDate = CCalendarUtils.millisTimeToDateSimpleString(DashboardDataManager.getInstance().getLastEventTime());
        // get number of events of the last week and the last month
        nb = DashboardDataManager.getInstance().getNbEventsLastWeek();
        nbEventsLastMonth = DashboardDataManager.getInstance().getNbEventsLastMonth();
        buffer.append("\"activity\": {");
        buffer.append("\"last_change\":\"" + lastChangeDate + "\",");
        buffer.append("\"number_events_last_week\":" + nb + ",");
        buffer.append("\"number_events_last_month\":" + nbEventsLastMonth + "");
        buffer.append("},");
        // statistics
        buffer.append("\"statistics\": {");
        // - users
        buffer.append("\"users\": {");
        nbUsers = DashboardDataManager.getInstance().getNbUsers();
        buffer.append("\"number_total_users\":" + nbUsers + ",");
        buffer.append("\"number_enabled_users\":" + nbEnabledUsers + ",");
        // - users - company
        buffer.append("\"company\": [");
        nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(DashboardDataManager.getInstance().getCompaniesXml()), "//company");
        okCompany = false;
        for (int index = 0; index < nodeList.getLength(); index++) {
            node = nodeList.item(index);
            id = node.getAttributes().getNamedItem("id").getNodeValue();
            name = node.getAttributes().getNamedItem("name").getNodeValue();
            // Only companies with an id of 10 or more are listed. parseInt throws if an id is not
            // numeric, and a company node without an id or name attribute causes a null
            // dereference.
            if (Integer.parseInt(id) >= 10) {
				// okCompany records whether an entry has already been written, so the comma goes
				// before every entry but the first, with no trailing comma to strip.
				if (okCompany == true) buffer.append(",");
				buffer.append("{");
				buffer.append("\"id\": " + id + ",");
				buffer.append("\"name\": \"" + CTextUtils.escapeJsonValue(name) + "\",");
				// nbUsers is overwritten per company; the global total has already been written
				// above, so this reuse does not alter it.
				nbUsers = DashboardDataManager.getInstance().getNbUsersOfCompany(id);
				nbCompanyEnabledUsers = DashboardDataManager.getInstance().getNbEnabledUsersOfCompany(id);
				buffer.append("\"number_total_users\":" + nbUsers + ",");
				buffer.append("\"number_enabled_users\":" + nbCompanyEnabledUsers);
				buffer.append("}");
				okCompany = true;
            }
        }
        buffer.append("]");
        buffer.append("},");
        // - items
        buffer.append("\"items\": {");
        buffer.append("\"suts\":" + DashboardDataManager.getInstance().getNbSuts() + ",");
        buffer.append("\"requirements\":" + DashboardDataManager.getInstance().getNbRequirements() + ",");
        buffer.append("\"specifications\":" + DashboardDataManager.getInstance().getNbSpecifications() + ",");
        buffer.append("\"tests\":" + DashboardDataManager.getInstance().getNbTests() + ",");
        buffer.append("\"testcases\":" + DashboardDataManager.getInstance().getNbTestcases() + ",");
        buffer.append("\"campaigns\":" + DashboardDataManager.getInstance().getNbCampaigns() + ",");
        buffer.append("\"sessions\":" + DashboardDataManager.getInstance().getNbSessions() + ",");
        buffer.append("\"bugs\":" + DashboardDataManager.getInstance().getNbBugs() + "");
        buffer.append("},");
        // - last week
        buffer.append("\"last_week\": {");
        buffer.append("\"updated\": {");
        // The short codes passed here select the item type and must stay in step with the key they
        // are written under. The same mapping is repeated for last_month below.
        buffer.append("\"suts\":" + DashboardDataManager.getInstance().getNbUpdatedLastWeek((short) 11) + ",");
        buffer.append("\"requirements\":" + DashboardDataManager.getInstance().getNbUpdatedLastWeek((short) 4) + ",");
        buffer.append("\"specifications\":" + DashboardDataManager.getInstance().getNbUpdatedLastWeek((short) 5) + ",");
        buffer.append("\"tests\":" + DashboardDataManager.getInstance().getNbUpdatedLastWeek((short) 6) + ",");
        buffer.append("\"testcases\":" + DashboardDataManager.getInstance().getNbUpdatedLastWeek((short) 7) + ",");
        buffer.append("\"campaigns\":" + DashboardDataManager.getInstance().getNbUpdatedLastWeek((short) 8) + ",");
        buffer.append("\"sessions\":" + DashboardDataManager.getInstance().getNbUpdatedLastWeek((short) 9) + ",");
        buffer.append("\"bugs\":" + DashboardDataManager.getInstance().getNbUpdatedLastWeek((short) 10) + "");
        buffer.append("}");
        buffer.append("},");
        // - last month
        buffer.append("\"last_month\": {");
        buffer.append("\"updated\": {");
        buffer.append("\"suts\":" + DashboardDataManager.getInstance().getNbUpdatedLastMonth((short) 11) + ",");
        buffer.append("\"requirements\":" + DashboardDataManager.getInstance().getNbUpdatedLastMonth((short) 4) + ",");
        buffer.append("\"specifications\":" + DashboardDataManager.getInstance().getNbUpdatedLastMonth((short) 5) + ",");
        buffer.append("\"tests\":" + DashboardDataManager.getInstance().getNbUpdatedLastMonth((short) 6) + ",");
        buffer.append("\"testcases\":" + DashboardDataManager.getInstance().getNbUpdatedLastMonth((short) 7) + ",");
        buffer.append("\"campaigns\":" + DashboardDataManager.getInstance().getNbUpdatedLastMonth((short) 8) + ",");
        buffer.append("\"sessions\":" + DashboardDataManager.getInstance().getNbUpdatedLastMonth((short) 9) + ",");
        buffer.append("\"bugs\":" + DashboardDataManager.getInstance().getNbUpdatedLastMonth((short) 10) + "");
        buffer.append("}");
        buffer.append("}");
        buffer.append("},"); // end of statistics

        buffer.append("\"date_time\":\""+ CCalendarUtils.getCurrentTime() +"\"");
        buffer.append("}");

        result = buffer.toString();

        return result;
    }

    // -------------------------------------------------
    // getLicenseWarning:
    // -------------------------------------------------
    public static String getLicenseWarning() {
        String        result    = "";
        String        warning   = "";
        Vector        errors    = new Vector();
        Vector        warnings  = new Vector();
        StringBuffer  buffer    = new StringBuffer();
        String        c         = "";
        int           icols     = -1;

        // just call API
        SessionAuthHelper.validateLicenses(1, errors, warnings, true);
        // Each warning is expected to contain "]:". The text is taken from three characters after
        // that marker, skipping "]:" and one separator character. If the marker is missing,
        // indexOf gives -1 and the substring starts at index 2.
        if (warnings.size() > 0) {
            for (String line : (Vector<String>) warnings) {
                icols = line.indexOf("]:");
                c = line.substring(icols+3);
                c = c.replace("- ", "");
                buffer.append("- " + c + "<br/>");
            }
            // With no warnings, the response carries an empty string, so the client can test for
            // emptiness to decide whether to show a banner.
            warning = "<b>License(s) about to expire<b/>:<br/>" + buffer;
        }
        else {
            warning = "";
        }

        result = JsonApiHelper.stringValueResponse(warning, "warning");

        return result;
    }

    // -------------------------------------------------
    // getLicenseKeys:
    // -------------------------------------------------
    public static String getLicenseKeys() {
        String        result  = "";
        Vector        values  = new Vector();
        Enumeration   keys    = null;

        // loop to get only the key!
        keys = AppContext.pluginVersions.keys();
        while (keys.hasMoreElements() == true) {
            values.add(keys.nextElement());
        }

        // create the list of keys as json data only
        result = JsonApiHelper.stringArrayJson(values);

        return result;
    }
    // -------------------------------------------------
    // checkDatabaseSchema:
    // -------------------------------------------------
    public static String checkDatabaseSchema() {
        String        result  = "";
        int           schema  = 0;

        schema = DashboardDataManager.getInstance().getSchemaVersion();
        // 96 must match the "database_schema_version" reported by getStatusJson; both literals
        // need to change together.
        if (schema == 96) {
            result = JsonApiHelper.successResponse("Database ok");
        }
        else {
			result = JsonApiHelper.errorResponse("Incompatible schema! Please ask your administrator to update the database by running the XStudio fat client as admin and follow the instructions!");
        }

        return result;
    }
    // =========================================================================
    // Settings handlers
    // =========================================================================
    // -------------------------------------------------
    // getSsoSettingsJson:
    // -------------------------------------------------
    public static String getSsoSettingsJson() {
        StringBuffer         output       = new StringBuffer();
        CSsoConfProperties   ssoConfProperties = null;
        CSortedProperties    sortedProperties  = null;
        String               key                   = "";
        String               value                 = "";
        Enumeration          enumeration           = null;
        boolean              ok                    = false;

        // start json
        output.append("{\"settings\":{");
		// get object
		ssoConfProperties = AppContext.ssoConfigBackup;
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "ssoConfProperties: " + ssoConfProperties);
		if (ssoConfProperties != null) {
			sortedProperties = ssoConfProperties.getProperties();
			CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "sortedProperties: " + sortedProperties);
			if (sortedProperties != null) {
				CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "license: " + AppContext.pluginVersions);

				// SSO
				// - only if license includes support!
				ok = false;
				output.append("\"sso\":{");
				// SSO connector settings are exposed only when the "ZENRANO_REG" license key is
				// present, not "ZENRANO_SSO". Without it, only nbConnectors "0" is reported.
				if ((AppContext.pluginVersions != null) && (AppContext.pluginVersions.get("ZENRANO_REG") != null)) {
					CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "license includes SSO support");


					output.append("\"nbConnectors\":\"" + AppContext.ssoConfigBackup.nbConnectors + "\"");
					enumeration = sortedProperties.keys();
					while (enumeration.hasMoreElements()) {
						// The first property triggers a comma after nbConnectors. Later entries
						// carry their own trailing comma, which is removed after the loop, so an
						// empty property set still yields valid JSON.
						if (ok == false) {
							output.append(",");
							ok = true;
						}
						key = (String)enumeration.nextElement();
		                value = sortedProperties.getProperty(key);
		                // skip keys, secrets and passwords
		                if ((!key.toLowerCase().contains("key"))
		                 && (!key.toLowerCase().contains("secret"))
		                 && (!key.toLowerCase().contains("password"))) {
		                    output.append("\"" + CTextUtils.escapeJsonValue(key) + "\":\"" + CTextUtils.escapeJsonValue(value) + "\",");
	                    }
					}
					if (output.charAt(output.length() - 1) == ',') {
						output.deleteCharAt(output.length() - 1);
					}
				}
				else {
					output.append("\"nbConnectors\":\"0\"");
				}
				output.append("}");
				// end sso
			}
			else {
				// When the SSO properties are missing, nbConnectors is written straight into
				// "settings" without the "sso" wrapper, so the JSON shape differs from the
				// licensed case.
				output.append("\"nbConnectors\":\"0\"");
			}
        }
		else {
			output.append("\"nbConnectors\":\"0\"");
		}
        // end of settings
        output.append("}");
        // end of json
        output.append("}");

        return output.toString();
    }
    // -------------------------------------------------
    // getXmlAsJson:
    // -------------------------------------------------
    public static String getXmlAsJson() {
        String         xml     = "";

        xml = SettingsForm.getSsoFormTemplate();
        return CConversionUtils.xmlToJson(xml);
    }
    // -------------------------------------------------
    // getSettingsJson:
    // -------------------------------------------------
    public static String getSettingsJson(final HttpSession pSession, final HttpServletRequest pRequest) {
        // Building the response is fully delegated, including the password check on the request.
        return SessionAuthHelper.checkUserPassword2(pSession, pRequest);
    }
    // -------------------------------------------------
    // getAllSettingsJson:
    // -------------------------------------------------
    public static String getAllSettingsJson(final HttpSession pHttpSession) {
        StringBuffer         output       = new StringBuffer();
        CSortedProperties    sortedProperties  = null;
        String               key                   = "";
        String               value                 = "";
        Enumeration          enumeration           = null;
        boolean              ok                    = false;

        SessionAuthHelper.logSessionAttributes(pHttpSession);
        // start json
        output.append("{\"settings\":{");
		// application
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "applicationConfProperties: " + AppContext.applicationConfigBackup);
		// The application, bug-tracking, requirement and SSO config backups are dereferenced
		// without a null check, so all of them must be loaded before this handler runs.
		sortedProperties = AppContext.applicationConfigBackup.getProperties();
		output.append("\"application\":{");
		enumeration = sortedProperties.keys();
		while (enumeration.hasMoreElements()) {
			key = (String)enumeration.nextElement();
			value = sortedProperties.getProperty(key);
			// skip keys, secrets and passwords
			if ((!key.toLowerCase().contains("key"))
			 && (!key.toLowerCase().contains("secret"))
			 && (!key.toLowerCase().contains("password"))) {
				output.append("\"" + CTextUtils.escapeJsonValue(key) + "\":\"" + CTextUtils.escapeJsonValue(value) + "\",");
			}
		}
		// Drops the trailing comma from the last kept property. With no kept properties, the last
		// character is "{", so nothing is removed.
		if (output.charAt(output.length() - 1) == ',') {
			output.deleteCharAt(output.length() - 1);
		}
		output.append("},");
		// end of application

		// bugtracking
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "bugTrackingConfProperties: " + AppContext.bugTrackingConfigBackup);
		sortedProperties = AppContext.bugTrackingConfigBackup.getProperties();
		ok = false;
		output.append("\"bugtracking\":{");
		// nbConnectors always comes first, so the comma flag only has to place one separator
		// before the first property.
		output.append("\"nbConnectors\":\"" + AppContext.bugTrackingConfigBackup.nbConnectors + "\"");
		enumeration = sortedProperties.keys();
		while (enumeration.hasMoreElements()) {
			if (ok == false) {
				output.append(",");
				ok = true;
			}
			key = (String)enumeration.nextElement();
			value = sortedProperties.getProperty(key);
			// skip keys, secrets and passwords
			if ((!key.toLowerCase().contains("key"))
			 && (!key.toLowerCase().contains("secret"))
			 && (!key.toLowerCase().contains("password"))) {
				output.append("\"" + CTextUtils.escapeJsonValue(key) + "\":\"" + CTextUtils.escapeJsonValue(value) + "\",");
			}
		}
		if (output.charAt(output.length() - 1) == ',') {
			output.deleteCharAt(output.length() - 1);
		}
		output.append("},");
		// end of bugtracking

		// requirement
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "requirementConfProperties: " + AppContext.requirementConfigBackup);
		sortedProperties = AppContext.requirementConfigBackup.getProperties();
		ok = false;
		output.append("\"requirement\":{");
		output.append("\"nbConnectors\":\"" + AppContext.requirementConfigBackup.nbConnectors + "\"");
		enumeration = sortedProperties.keys();
		while (enumeration.hasMoreElements()) {
			if (ok == false) {
				output.append(",");
				ok = true;
			}
			key = (String)enumeration.nextElement();
            value = sortedProperties.getProperty(key);
            // skip keys, secrets and passwords
            if ((!key.toLowerCase().contains("key"))
             && (!key.toLowerCase().contains("secret"))
             && (!key.toLowerCase().contains("password"))) {
                output.append("\"" + CTextUtils.escapeJsonValue(key) + "\":\"" + CTextUtils.escapeJsonValue(value) + "\",");
            }
		}
		if (output.charAt(output.length() - 1) == ',') {
			output.deleteCharAt(output.length() - 1);
		}
		output.append("},");
		// end of requirement

		// SSO
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "ssoConfProperties: " + AppContext.ssoConfigBackup);
		sortedProperties = AppContext.ssoConfigBackup.getProperties();
		ok = false;
		// - only if license includes support!
		output.append("\"sso\":{");
		if ((AppContext.pluginVersions != null) && (AppContext.pluginVersions.get("ZENRANO_REG") != null)) {
			CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "license includes SSO support");
			// An empty SSO property set is reported the same way as an unlicensed one, with
			// nbConnectors "0", even if the connector count is non-zero.
			if ((sortedProperties != null)
			 && (sortedProperties.size() > 0)) {
				output.append("\"nbConnectors\":\"" + AppContext.ssoConfigBackup.nbConnectors + "\"");
				// This check repeats the outer condition, so the else branch below it cannot be
				// reached.
				if (sortedProperties != null) {
					enumeration = sortedProperties.keys();
					while (enumeration.hasMoreElements()) {
						if (ok == false) {
							output.append(",");
							ok = true;
						}
						key = (String)enumeration.nextElement();
						value = sortedProperties.getProperty(key);
						// skip keys, secrets and passwords
						if ((!key.toLowerCase().contains("key"))
						 && (!key.toLowerCase().contains("secret"))
						 && (!key.toLowerCase().contains("password"))) {
							output.append("\"" + CTextUtils.escapeJsonValue(key) + "\":\"" + CTextUtils.escapeJsonValue(value) + "\",");
						}
					}
					if (output.charAt(output.length() - 1) == ',') {
						output.deleteCharAt(output.length() - 1);
					}
				}
				else {
					output.append("\"nbConnectors\":\"0\"");
				}
			}
			else {
				output.append("\"nbConnectors\":\"0\"");
			}
		}
		else {
			output.append("\"nbConnectors\":\"0\"");
		}
		output.append("}");
		// end of sso

        // end of settings
        output.append("}");
        // end of json
        output.append("}");

        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "{COMMON        }  ", "output: " + output);

        return output.toString();
    }

}
