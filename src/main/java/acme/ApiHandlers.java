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
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CZipWriter;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CConfPropertiesUtils;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CIndexAndIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.patch.CPatch_DeleteOrphanAttachments_API;
import com.zenrano.xstudio.patch.CPatch_DisableSpecificationTree;
import com.zenrano.xstudio.patch.CPatch_EnableSpecificationTree;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;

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


	//------------------------------------------------------------------------------------------------------
	//  AUDIT LOG
	//------------------------------------------------------------------------------------------------------

	public static String buildAuditLogJson(HttpSession session2){

		CLocalization localization = (CLocalization)session2.getAttribute("localization");

		StringBuffer jsonContent = new StringBuffer();

                jsonContent.append("{\"audit-log\":{");

                jsonContent.append("\"user\":[");

                Document userListXmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAuditUsersXml());
                NodeList userNodes = CXmlDocumentFactory.getNodeObjListFromXPath(userListXmlDoc, "//object");
                for(int i=0;i<userNodes.getLength();i++){
                        Node userNode = userNodes.item(i);
                        String userId = userNode.getAttributes().getNamedItem("id").getNodeValue();
                        String userName = userNode.getAttributes().getNamedItem("name").getNodeValue();
                        jsonContent.append("{");
                        jsonContent.append("\"id\":\"" + CTextUtils.escapeJsonValue(userId) + "\",");
                        jsonContent.append("\"name\":\"" + CTextUtils.escapeJsonValue(userName) + "\"");
                        jsonContent.append("},");
                }
                if(jsonContent.charAt(jsonContent.length()-1) == ',')
                        jsonContent.deleteCharAt(jsonContent.length()-1); // remove trailing comma

                jsonContent.append("],");

                jsonContent.append("\"event-types\":[");

                for(int i=0;i<IndexTables.auditActionCodes.length;i++){
                        short eventType = IndexTables.auditActionCodes[i];
			jsonContent.append("{");
			jsonContent.append("\"id\":\"" + eventType + "\",");
			jsonContent.append("\"action\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.getActionLabel(eventType, localization)) + "\"");
			jsonContent.append("},");
                }
                if(jsonContent.charAt(jsonContent.length()-1) == ',')
                        jsonContent.deleteCharAt(jsonContent.length()-1); // remove trailing comma

                jsonContent.append("],");

                jsonContent.append("\"output\":[");

                Document auditListXmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAuditLogXml(""));
                NodeList auditNodes = CXmlDocumentFactory.getNodeObjListFromXPath(auditListXmlDoc, "//object");
                for(int i=0;i<auditNodes.getLength();i++){
                        Node auditNode = auditNodes.item(i);
                        String type = auditNode.getAttributes().getNamedItem("type").getNodeValue();
                        String id = auditNode.getAttributes().getNamedItem("id").getNodeValue();
                        String date = auditNode.getAttributes().getNamedItem("date").getNodeValue();
                        String userId = auditNode.getAttributes().getNamedItem("userId").getNodeValue();
                        String userName = auditNode.getAttributes().getNamedItem("userName").getNodeValue();
                        String action = auditNode.getAttributes().getNamedItem("action").getNodeValue();
                        String information = auditNode.getAttributes().getNamedItem("information").getNodeValue();
                        jsonContent.append("{");
                        jsonContent.append("\"type\":\"" + CTextUtils.escapeJsonValue(type) + "\",");
                        jsonContent.append("\"id\":\"" + CTextUtils.escapeJsonValue(id) + "\",");
                        jsonContent.append("\"date\":\"" + CTextUtils.escapeJsonValue(date) + "\",");
                        jsonContent.append("\"userId\":\"" + CTextUtils.escapeJsonValue(userId) + "\",");
                        jsonContent.append("\"userName\":\"" + CTextUtils.escapeJsonValue(userName) + "\",");
                        jsonContent.append("\"action\":\"" + CTextUtils.escapeJsonValue(action) + "\",");
                        jsonContent.append("\"information\":\"" + CTextUtils.escapeJsonValue(information) + "\"");
                        jsonContent.append("},");
                }
                if(jsonContent.charAt(jsonContent.length()-1) == ',')
                        jsonContent.deleteCharAt(jsonContent.length()-1); // remove trailing comma

                jsonContent.append("]");

                jsonContent.append("}}");

                System.out.println("jsonContent: " + jsonContent);

		return jsonContent.toString();
	}

	//------------------------------------------------------------------------------------------------------
	//  SIGNATURE LOG
	//------------------------------------------------------------------------------------------------------

	public static String buildSignatureLogJson(HttpSession session2){

		CLocalization localization = (CLocalization)session2.getAttribute("localization");

                if(AppSettings.pluginVersions.get("ZENRANO_REG")==null){
			return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
                }

		StringBuffer jsonContent = new StringBuffer();

                jsonContent.append("{\"signature-log\":{");

                jsonContent.append("\"user\":[");

		String userListXmlContent = ServiceLocator.getReader().getUserListXml();
		System.out.println("- - -  userListXmlContent = " + userListXmlContent);
                Document userListXmlDoc = CXmlDocumentFactory.createXMLDoc(userListXmlContent);
                NodeList userNodes = CXmlDocumentFactory.getNodeObjListFromXPath(userListXmlDoc, "//object");
                for(int i=0;i<userNodes.getLength();i++){
                        Node userNode = userNodes.item(i);
                        String userId = userNode.getAttributes().getNamedItem("id").getNodeValue();
                        String userName = userNode.getAttributes().getNamedItem("name").getNodeValue();
                        jsonContent.append("{");
                        jsonContent.append("\"id\":\"" + CTextUtils.escapeJsonValue(userId) + "\",");
                        jsonContent.append("\"name\":\"" + CTextUtils.escapeJsonValue(userName) + "\"");
                        jsonContent.append("},");
                }
                if(jsonContent.charAt(jsonContent.length()-1) == ',')
                        jsonContent.deleteCharAt(jsonContent.length()-1); // remove trailing comma

                jsonContent.append("],");


                jsonContent.append("\"object-types\":[");

			jsonContent.append("{\"type\":\"11\",\"name\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("element.Sut")) + "\"},");

			jsonContent.append("{\"type\":\"4\",\"name\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("element.Requirement")) + "\"},");

			jsonContent.append("{\"type\":\"5\",\"name\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("element.Specification")) + "\"},");
			jsonContent.append("{\"type\":\"6\",\"name\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("element.Test")) + "\"},");
			jsonContent.append("{\"type\":\"7\",\"name\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("element.Testcase")) + "\"},");

			jsonContent.append("{\"type\":\"8\",\"name\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("element.Campaign")) + "\"},");
			jsonContent.append("{\"type\":\"9\",\"name\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("element.CampaignSession")) + "\"},");

			jsonContent.append("{\"type\":\"10\",\"name\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("element.Defect")) + "\"}");

                jsonContent.append("],");

                jsonContent.append("\"output\":[");

		String signatureListXmlContent = ServiceLocator.getReader().getSignatureLogXml("");
                System.out.println("- - -  signatureListXmlContent = " + signatureListXmlContent);

                Document signatureListXmlDoc = CXmlDocumentFactory.createXMLDoc(signatureListXmlContent);
                NodeList signatureNodes = CXmlDocumentFactory.getNodeObjListFromXPath(signatureListXmlDoc, "//object");
                for(int i=0;i<signatureNodes.getLength();i++){
                        Node signatureNode = signatureNodes.item(i);
			String date = signatureNode.getAttributes().getNamedItem("date").getNodeValue();
			String userId = signatureNode.getAttributes().getNamedItem("userId").getNodeValue();
			String userName = signatureNode.getAttributes().getNamedItem("userName").getNodeValue();
			String itemId = signatureNode.getAttributes().getNamedItem("itemId").getNodeValue();
			String consent = signatureNode.getAttributes().getNamedItem("consent").getNodeValue();
			String freezeStatus = signatureNode.getAttributes().getNamedItem("freezeStatus").getNodeValue();
			String signatureStatus = signatureNode.getAttributes().getNamedItem("signatureStatus").getNodeValue();
			jsonContent.append("{");
			jsonContent.append("\"date\":\"" + CTextUtils.escapeJsonValue(date) + "\",");
			jsonContent.append("\"userId\":\"" + CTextUtils.escapeJsonValue(userId) + "\",");
			jsonContent.append("\"userName\":\"" + CTextUtils.escapeJsonValue(userName) + "\",");
			jsonContent.append("\"itemId\":\"" + CTextUtils.escapeJsonValue(itemId) + "\",");
			jsonContent.append("\"consent\":\"" + CTextUtils.escapeJsonValue(consent) + "\",");
			jsonContent.append("\"freezeStatus\":\"" + CTextUtils.escapeJsonValue(freezeStatus) + "\",");
			jsonContent.append("\"signatureStatus\":\"" + CTextUtils.escapeJsonValue(signatureStatus) + "\"");
                        jsonContent.append("},");
                }
                if(jsonContent.charAt(jsonContent.length()-1) == ',')
                        jsonContent.deleteCharAt(jsonContent.length()-1); // remove trailing comma

                jsonContent.append("]");

                jsonContent.append("}}");

                System.out.println("jsonContent: " + jsonContent);

		return jsonContent.toString();
	}

	//------------------------------------------------------------------------------------------------------
	//  SETTINGS CONFIGURATION
	//------------------------------------------------------------------------------------------------------

	public static String buildSettingsForm(HttpSession session2){

		SettingsForm settingsConfig = new SettingsForm(session2);

		StringBuffer xml2 = new StringBuffer();
		xml2.append("<form>");

			xml2.append("<formItem type=\"tab\" name=\"Database\" description=\"The following settings are used by the system to internally communicate with the database server.<br/>You can click on the individual help buttons to get more details on each parameter.\"/>");
				xml2.append(settingsConfig.databaseConfigForm);

			xml2.append("<formItem type=\"tab\" name=\"Notifications\" description=\"The following settings are used by the system to send all the <b>email notifications</b>.<br/>Check your company email settings (in your mailer options - Outlook, Notes, Thunderbird, etc.) and provide the same.\"/>");
				xml2.append(settingsConfig.smtpForm);

			xml2.append("<formItem type=\"tab\" name=\"LDAP/Active Directory\" description=\"The following settings are used by the system to connect to your <b>LDAP/Active Directory</b> service<br/>This allows the users to login with their centralized login/password (rather than using the integrated authentication mechanism).\"/>");
				xml2.append(settingsConfig.ldapForm);

			xml2.append("<formItem type=\"tab\" name=\"SNMP\" description=\"The following settings are used by the system to retrieve real-time information (CPU consumption, RAM usage etc.) about some specific resources (servers, hardware devices etc.) on the network while tests are being executed.\"/>");
				xml2.append(settingsConfig.snmpForm);

			xml2.append("<formItem type=\"tab\" name=\"Risk Analysis\" description=\"The following settings are used by the system to calculate the probability (P) of the risk when performing a risk analysis.<br/><br/><img src='img/common/icons/RiskAnalysisFormula.png'\"/>");
				xml2.append(settingsConfig.riskWeightForm);

			xml2.append("<formItem type=\"tab\" name=\"Visuals\" description=\"The following settings are used to customize the visuals in XStudio.\"/>");
				xml2.append(settingsConfig.companyBrandingForm);

			xml2.append("<formItem type=\"tab\" name=\"Terminology\" description=\"The following settings are used to customize the terms used in XStudio.\"/>");
				xml2.append(settingsConfig.terminologyForm);

			xml2.append("<formItem type=\"tab\" name=\"Attachments\" "
				+"description=\"The following settings are used by the system to know where to store all the attachments.<br/>"
					+"If you do not expect to store a large number of attachments just keep the default <code>Database</code> option."
					+"<br/>"
					+"If you expect a lot of files to be stored (or very big files), then you should opt for one of the available File System-oriented storage options.\""
				+"/>"
			);
				xml2.append(settingsConfig.attachmentsForm);

			xml2.append("<formItem type=\"tab\" name=\"Miscellaneous\" description=\"\"/>");
				xml2.append(settingsConfig.generalForm);

			xml2.append("<formItem type=\"tab\" name=\"Advanced\" description=\"The following settings are used to tune the system. Only for experts!\"/>");
				xml2.append(settingsConfig.behaviourForm);

			xml2.append("<formItem type=\"tab\" name=\"Connectors\" description=\"\"/>");
				xml2.append("<formItem "
					+"nbConnectors=\"" + AppSettings.requirementConfigBackup.nbConnectors + "\" "
					+"key=\"requirement_connectors\" "
					+"type=\"subtab\" name=\"Requirements\" "
					+"description=\"The following settings will define how to connect to the third-party system(s)."
						+"<br/><br/>You can click on the individual help buttons to get more details on each parameter."
						+"<br/>"
						+"<b><u>WARNING</u>:</b> Please do NOT set more than 1 connector if some of your users are using the legacy XStudio (JNLP or fat client). These clients does not support the multi-connector feature and it could generate critical issues!"
					+"\""
				+"/>");

				for(int i=0;i<AppSettings.requirementConfigBackup.nbConnectors;i++){
					xml2.append("<formItem type=\"subsubtab\" "
						+"connectorIndex=\"" + i + "\" "
						+"name=\"Requirement Connector #" + (i+1) + "\" "
						+"description=\"Requirement Connector #" + (i+1) + " settings\""
						+"/>");

					xml2.append(settingsConfig.requirementConnectorForms[i]);
				}

				xml2.append("<formItem "
					+"nbConnectors=\"" + AppSettings.bugTrackingConfigBackup.nbConnectors + "\" "
					+"key=\"bugtracking_connectors\" "
					+"type=\"subtab\" name=\"Bug-Tracking\" "
					+"description=\"The following settings will define how to connect to the third-party system(s)."
						+"<br/><br/>You can click on the individual help buttons to get more details on each parameter."
						+"<br/>"
						+"<b><u>WARNING</u>:</b> Please do NOT set more than 1 connector if some of your users are using the legacy XStudio (JNLP or fat client). These clients does not support the multi-connector feature and it could generate critical issues!"
					+"\""
				+"/>");

				for(int i=0;i<AppSettings.bugTrackingConfigBackup.nbConnectors;i++){
					xml2.append("<formItem type=\"subsubtab\" "
						+"connectorIndex=\"" + i + "\" "
						+"name=\"Bug-Tracking Connector #" + (i+1) + "\" "
						+"description=\"Bug-tracking Connector #" + (i+1) + " settings\""
						+"/>");

					xml2.append(settingsConfig.bugTrackingConnectorForms[i]);
				}

			if(AppSettings.ssoConfigBackup==null){
				xml2.append("<formItem "
					+"nbConnectors=\"0\" "
					+"key=\"sso_connectors\" "
					+"type=\"subtab\" name=\"SSO\" "
					+"description=\"The following settings will define how to authenticate to SSO third-party system(s)."
						+"<br/><br/>You can click on the individual help buttons to get more details on each parameter."
						+"<br/>"
						+"<b><u>WARNING</u>:</b> This is not supported by the legacy XStudio (JNLP or fat client)."
					+"\""
				+"/>");
			}
			else {
				System.out.println("- - - - - - ssoConfProperties non-null");
				xml2.append("<formItem "
					+"nbConnectors=\"" + AppSettings.ssoConfigBackup.nbConnectors + "\" "
					+"key=\"sso_connectors\" "
					+"type=\"subtab\" name=\"SSO\" "
					+"description=\"The following settings will define how to authenticate to SSO third-party system(s)."
						+"<br/><br/>You can click on the individual help buttons to get more details on each parameter."
						+"<br/>"
						+"<b><u>WARNING</u>:</b> This is not supported by the legacy XStudio (JNLP or fat client)."
					+"\""
				+"/>");

				for(int i=0;i<AppSettings.ssoConfigBackup.nbConnectors;i++){
					System.out.println("- - - - - - index = " + i);
					xml2.append("<formItem type=\"subsubtab\" "
						+"connectorIndex=\"" + i + "\" "
						+"name=\"SSO Connector #" + (i+1) + "\" "
						+"description=\"SSO Connector #" + (i+1) + " settings\""
						+"/>");

					xml2.append(settingsConfig.ssoConnectorForms[i]);
				}
			}

			xml2.append("<formItem "
				+"type=\"subtab\" name=\"Coverity Test Advisor\" "
				+"description=\"The following settings will define how to interface with Coverity Test Advisor (if relevant)."
				+"\""
			+"/>");
				xml2.append(settingsConfig.kalistickForm);

			xml2.append("<formItem "
				+"type=\"subtab\" name=\"Comet AI Prioritization\" "
				+"description=\"The following settings will define how to interface with Comet AI Prioritization module (if relevant)."
				+"\""
			+"/>");
				xml2.append(settingsConfig.cometForm);

			xml2.append("<formItem "
			+"type=\"tab\" name=\"Server Preferences\" "
			+"description=\"<b>WARNING</b>: If you're running the fat client, do NOT edit this section. Your change will be ignored. Instead, modify your <b>User Preferences</b>.\""
			+"/>");


				xml2.append("<formItem type=\"subtab\" name=\"GUI\" description=\"The following settings are used to customize the GUI of XStudio.\"/>");
					xml2.append(settingsConfig.displayForm);

				xml2.append("<formItem type=\"subtab\" name=\"Tree Columns\" description=\"The following settings are used to show or hide specific columns in the trees of XStudio.\"/>");
					xml2.append(settingsConfig.treeDisplayForm);

				xml2.append("<formItem type=\"subtab\" name=\"Optional Metrics\" description=\"The following settings are used to activate or not certain metrics (that may be impacting the global performance) on the GUI of XStudio.\"/>");
					xml2.append(settingsConfig.coverageForm);

		xml2.append("</form>");

		return CConversionUtils.xmlToJson(xml2.toString());
	}

    // --- Server Settings Update (single-page form) ---

    /**
     * Reads the form content sent with the request and writes the server, requirement,
     * bug-tracking and SSO configuration files. Only the admin user may do this.
     */
    @SuppressWarnings("unchecked")
    public static String updateServerSettings(HttpSession session, HttpServletRequest request) {
        // A missing user_id becomes the string "null" and is refused. Only the session whose id
        // renders as "10" may continue.
        if (!("" + session.getAttribute("user_id")).equals("10")) {
            return JsonApiHelper.forbiddenResponse("Only admin can update server settings");
        }

        // The localization is used only for the missing-driver error messages further down.
        CLocalization loc = (CLocalization) session.getAttribute("localization");
        String body = JsonApiHelper.readRequestBody(request);
        // the form content holds passwords, so only its size is traced
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "jsonFormContent length = " + (body == null ? 0 : body.length()));

        // ---- Helper: read tab item value ("" for an item the form doesn't hold, as the mandatory check reads it) ----
        java.util.function.BiFunction<String, Integer, String> tv = (tab, id) -> Objects.toString(JsonApiHelper.getTabItemValue(body, tab, id, "value"), "");
        java.util.function.BiFunction<String, Integer, String> cv = (tab, id) -> Objects.toString(JsonApiHelper.getTabItemValue(body, tab, id, "content"), "");

        // ---- Database ----
        String defaultProfile = tv.apply("Database", 33);
        String existingJdbcDriverFile = tv.apply("Database", 1);
        String existingJdbcDriverClassName = tv.apply("Database", 2);
        String serverName = tv.apply("Database", 3);
        String existingJdbcPort = tv.apply("Database", 4);
        String existingJdbcDatabaseName = tv.apply("Database", 5);
        String existingJdbcUserName = tv.apply("Database", 6);
        String existingJdbcPassword = tv.apply("Database", 7);
        String keystoreFileName = tv.apply("Database", 262);
        String keystorePassword = cv.apply("Database", 263);
        String jdbcTimeout = tv.apply("Database", 49);
        String jdbcPooling = tv.apply("Database", 269);
        String jdbcDriverFile = tv.apply("Database", 210);
        String jdbcDriverClassname = tv.apply("Database", 211);
        String jdbcPort = tv.apply("Database", 239);
        String jdbcDatabaseType = tv.apply("Database", 212);
        String jdbcProtocol = tv.apply("Database", 213);
        String jdbcDatabaseName = tv.apply("Database", 243);
        String jdbcUserName = tv.apply("Database", 214);
        String jdbcPassword = tv.apply("Database", 215);
        String jdbcMaxActive = tv.apply("Database", 301);
        String jdbcMaxIdle = tv.apply("Database", 302);
        String jdbcMaxWait = tv.apply("Database", 303);

        // ---- Notifications ----
        String enableMailService = tv.apply("Notifications", 8);
        String mailHost = tv.apply("Notifications", 9);
        String mailPort = tv.apply("Notifications", 10);
        String mailTls = tv.apply("Notifications", 11);
        String mailUsername = tv.apply("Notifications", 12);
        String mailPassword = tv.apply("Notifications", 17);
        String mailBodyHeader = cv.apply("Notifications", 148);
        String mailAdmin = tv.apply("Notifications", 21);
        String mailSenderPrefix = tv.apply("Notifications", 23);

        // ---- LDAP ----
        String ldapServer = tv.apply("LDAP/Active Directory", 1);
        String ldapPort = tv.apply("LDAP/Active Directory", 2);
        String ldapSecurity = tv.apply("LDAP/Active Directory", 3);
        String ldapType = tv.apply("LDAP/Active Directory", 4);
        String ldapDomain = tv.apply("LDAP/Active Directory", 39);
        String ldapUserName = tv.apply("LDAP/Active Directory", 5);
        String ldapPassword = tv.apply("LDAP/Active Directory", 6);
        String ldapDomain2 = tv.apply("LDAP/Active Directory", 7);
        String ldapLimitUsers = tv.apply("LDAP/Active Directory", 68);
        String ldapAuthorizedUsers = cv.apply("LDAP/Active Directory", 129);

        // ---- SNMP ----
        String snmpHost = tv.apply("SNMP", 60);
        String snmpPort = tv.apply("SNMP", 61);

        // ---- Risk Analysis ----
        String posDugua = tv.apply("Risk Analysis", 77);
        String negDugua = tv.apply("Risk Analysis", 78);
        String posAct = tv.apply("Risk Analysis", 79);
        String negAct = tv.apply("Risk Analysis", 80);
        String posTime = tv.apply("Risk Analysis", 81);
        String negTime = tv.apply("Risk Analysis", 82);

        // ---- Visuals ----
        String interfaceState = tv.apply("Visuals", 42);
        String enterpriseLogo = tv.apply("Visuals", 14);
        String portalActiveImage = tv.apply("Visuals", 40);
        String companyLogo = tv.apply("Visuals", 155);
        String heroImage = tv.apply("Visuals", 41);
        String message = tv.apply("Visuals", 128);

        // ---- Terminology ----
        String usr = tv.apply("Terminology", 170), prj = tv.apply("Terminology", 171), cpg = tv.apply("Terminology", 172);
        String ts = tv.apply("Terminology", 175), sts = tv.apply("Terminology", 176), exs = tv.apply("Terminology", 177);
        String lcy = tv.apply("Terminology", 272), fcs = tv.apply("Terminology", 273), ins = tv.apply("Terminology", 274);
        String tcn = tv.apply("Terminology", 275), tcs = tv.apply("Terminology", 276), acn = tv.apply("Terminology", 277);
        String acp = tv.apply("Terminology", 278), acf = tv.apply("Terminology", 279), ass = tv.apply("Terminology", 280);
        String rpt = tv.apply("Terminology", 297), cmp = tv.apply("Terminology", 298), pvw = tv.apply("Terminology", 299);
        String dsh = tv.apply("Terminology", 281), cfg = tv.apply("Terminology", 282), log = tv.apply("Terminology", 283);
        String adm = tv.apply("Terminology", 284), vpn = tv.apply("Terminology", 285), reg = tv.apply("Terminology", 286);
        String apg = tv.apply("Terminology", 287), drp = tv.apply("Terminology", 288);

        // ---- Attachments ----
        String maxFileSize = tv.apply("Attachments", 70);
        String allowedExt = tv.apply("Attachments", 126);
        String deniedExt = tv.apply("Attachments", 127);
        String globalQuota = tv.apply("Attachments", 71);
        String quotaDisabled = tv.apply("Attachments", 72);
        String indexConn = tv.apply("Attachments", 73);

        // ---- Miscellaneous ----
        String datePattern = tv.apply("Miscellaneous", 43);
        String historyLines = tv.apply("Miscellaneous", 25);
        String execLines = tv.apply("Miscellaneous", 143);
        String publicDefined = tv.apply("Miscellaneous", 332);
        String mailFilterTemplate = tv.apply("Miscellaneous", 244);
        String mailFilterEntryRow = tv.apply("Miscellaneous", 245);
        String seleniumCmd = tv.apply("Miscellaneous", 13);
        String commentMinLen = tv.apply("Miscellaneous", 16);
        String commentMaxLen = tv.apply("Miscellaneous", 15);
        String maxAttachments = tv.apply("Miscellaneous", 254);
        String qualityObj = tv.apply("Miscellaneous", 135);
        String sessionCmd = tv.apply("Miscellaneous", 136);
        String maxCacheSize = tv.apply("Miscellaneous", 165);
        String encoding = tv.apply("Miscellaneous", 236);

        // ---- Advanced ----
        String sessionExportEnabled = tv.apply("Advanced", 300);
        String sessionExportFolder = tv.apply("Advanced", 24);
        String disableSpecForExec = tv.apply("Advanced", 253);
        String specInScmEnabled = tv.apply("Advanced", 255);
        String httpProxy = tv.apply("Advanced", 62);
        String httpsProxy = tv.apply("Advanced", 63);
        String ftpProxy = tv.apply("Advanced", 64);
        String noProxyHosts = tv.apply("Advanced", 67);
        String proxyCredentials = tv.apply("Advanced", 76);
        String proxyPassword = tv.apply("Advanced", 147);
        String softProxy = tv.apply("Advanced", 314);
        String ideaStepUse = tv.apply("Advanced", 315);
        String actionStep = tv.apply("Advanced", 18);
        String expectedStep = tv.apply("Advanced", 19);
        String status = tv.apply("Advanced", 20);
        String authorizedUsers = tv.apply("Advanced", 119);
        String statusHistory = tv.apply("Advanced", 124);
        String maxSearchResults = tv.apply("Advanced", 125);
        String ldapSearchBase = tv.apply("Advanced", 140);
        String ldapUserFilter = tv.apply("Advanced", 141);
        String ldapGroupFilter = tv.apply("Advanced", 142);
        String spsImplementation = tv.apply("Advanced", 261);
        String sessionPoolMax = tv.apply("Advanced", 154);
        String maxValuesDropdown = tv.apply("Advanced", 241);
        String sessionQueueWait = tv.apply("Advanced", 164);
        String backupEmailEnabled = tv.apply("Advanced", 201);
        String backupEmail = tv.apply("Advanced", 237);
        String backupEmails = tv.apply("Advanced", 238);
        String regressionRerun = tv.apply("Advanced", 166);
        String bugWorkflowImpl = tv.apply("Advanced", 204);
        String maxRows = tv.apply("Advanced", 264);
        String maxCols = tv.apply("Advanced", 265);
        String treeColNum = tv.apply("Advanced", 266);
        String treeColId = tv.apply("Advanced", 267);
        String treeColParent = tv.apply("Advanced", 268);
        String treeColTid = tv.apply("Advanced", 270);
        String treeColPath = tv.apply("Advanced", 271);
        String maxLogFiles = tv.apply("Advanced", 304);
        String logFileSize = tv.apply("Advanced", 305);
        String sessionCookieSettings = tv.apply("Advanced", 306);
        String multiSessionsId = tv.apply("Advanced", 322);
        String invalidateSessionId = tv.apply("Advanced", 307);
        String terminateSessionId = tv.apply("Advanced", 308);
        String multiSessionsRv = tv.apply("Advanced", 323);
        String invalidateSessionRv = tv.apply("Advanced", 324);
        String displaySessionEndMsg = tv.apply("Advanced", 309);
        String defaultTerminationMsg = tv.apply("Advanced", 310);
        String defaultLogoutDelay = tv.apply("Advanced", 311);
        String displaySessionEndMsgRv = tv.apply("Advanced", 325);
        String terminationRedirectPage = tv.apply("Advanced", 312);
        String defaultLogoutDelayRv = tv.apply("Advanced", 313);
        String allowAttachmentDelete = tv.apply("Advanced", 326);
        String defaultAttachDeleteDelay = tv.apply("Advanced", 327);
        String resultTypeEnabled = tv.apply("Advanced", 216);
        String resultTypeFilter = tv.apply("Advanced", 217);
        String userHistoryEnabled = tv.apply("Advanced", 218);
        String userHistoryFilter = tv.apply("Advanced", 219);
        String paramProfiles = tv.apply("Advanced", 228);
        String masterParams = tv.apply("Advanced", 229);
        String projects = tv.apply("Advanced", 230);
        String librariesHeap = tv.apply("Advanced", 231);
        String execSummaryEnabled = tv.apply("Advanced", 220);
        String execSummaryFilter = tv.apply("Advanced", 221);
        String execSummaryOrder = tv.apply("Advanced", 222);
        String usCmdLegendOnly = tv.apply("Advanced", 223);
        String gvEnabled = tv.apply("Advanced", 232);
        String gvNotifyFail = tv.apply("Advanced", 233);
        String gvViewPrefEnabled = tv.apply("Advanced", 234);
        String gvExactMulti = tv.apply("Advanced", 235);
        String sessionValuesEnabled = tv.apply("Advanced", 224);
        String sessionOverride = tv.apply("Advanced", 225);
        String replaceAtUpson = tv.apply("Advanced", 226);
        String sessionsSdeEnabled = tv.apply("Advanced", 227);

        // ==================== ENUMERATED CONNECTOR FIELDS ====================

        // REQUIREMENT CONNECTORS TAB
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "REQUIREMENTS CONNECTORS");
        // The default of 1 is kept when the attribute is absent or not a number, so the arrays
        // always have at least one slot. A negative parsed value would make the array allocation
        // throw.
        int nbConnectors = 1;
        try {
            nbConnectors = Integer.parseInt(JsonApiHelper.getSubtabAttribute(body, "Connectors", "Requirements", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "nbConnectorsRequirement=" + nbConnectors);
        String[] c_connectorList = new String[nbConnectors];
        String[] connectorType = new String[nbConnectors];
        String[] databasePort = new String[nbConnectors];
        String[] databaseHost = new String[nbConnectors];
        String[] databaseType = new String[nbConnectors];
        String[] username = new String[nbConnectors];
        String[] password = new String[nbConnectors];
        String[] remoteHost = new String[nbConnectors];
        String[] productId = new String[nbConnectors];
        String[] projectId = new String[nbConnectors];
        String[] projectKeys = new String[nbConnectors];
        String[] chartHost = new String[nbConnectors];
        String[] chartPort = new String[nbConnectors];
        String[] vcsAction = new String[nbConnectors];
        String[] userFilter = new String[nbConnectors];
        String[] issueTypes = new String[nbConnectors];
        String[] appConfig = new String[nbConnectors];
        String[] issueStatus = new String[nbConnectors];
        String[] customFields = new String[nbConnectors];
        boolean[] hostAndProjectEnabled = new boolean[nbConnectors];
        boolean[] usernameAndPassordEnabled = new boolean[nbConnectors];
        boolean[] passwordEnabled = new boolean[nbConnectors];
        boolean[] projectIdEnabled = new boolean[nbConnectors];
        boolean[] productIdEnabled = new boolean[nbConnectors];
        boolean[] vcsActionEnabled = new boolean[nbConnectors];
        boolean[] userFilterEnabled = new boolean[nbConnectors];
        boolean[] chartHostAndPortEnabled = new boolean[nbConnectors];
        boolean[] projectKeysEnabled = new boolean[nbConnectors];
        boolean[] issueTypesEnabled = new boolean[nbConnectors];
        boolean[] appConfigEnabled = new boolean[nbConnectors];

        // a missing connector entry shifts the following ones back by one slot
        int offset = 0;
        // The loop runs one slot past nbConnectors on purpose. When an entry has no connector name
        // (item 1 is null), offset becomes -1 and every later entry is stored one slot lower. So
        // one gap in the sent indices still fills slots 0..nbConnectors-1. For example, with
        // nbConnectors = 2 and entries at connIndex 1 and 2 (connIndex 0 absent), they land in
        // slots 0 and 1. Once set, the offset never returns to 0, so only the first gap is
        // absorbed.
        for (int connIndex = 0; connIndex < nbConnectors + 1; connIndex++) {
            int index = connIndex + offset;
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index= " + index);
            // A null item 1 marks a missing entry. Every other field of that connIndex is skipped,
            // and all arrays keep their default null/false in the slot that is not filled.
            if (JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 1, "value") == null) {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                offset = -1;
            } else {
                c_connectorList[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 1, "value");
                connectorType[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 137, "value");
                databasePort[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 7, "value");
                databaseHost[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 8, "value");
                databaseType[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 300, "value");
                username[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 9, "value");
                password[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 10, "value");
                remoteHost[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 11, "value");
                productId[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 330, "value");
                projectId[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 331, "value");
                projectKeys[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 12, "value");
                chartHost[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 13, "value");
                chartPort[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 14, "value");
                vcsAction[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 328, "value");
                userFilter[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 329, "value");
                issueTypes[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 131, "value");
                appConfig[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 132, "content");
                issueStatus[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 249, "value");
                customFields[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 250, "value");

                // These flags decide which fields the mandatory-field check further down requires
                // for this connector. They are matched by exact, case-sensitive display name, so a
                // renamed connector label silently turns the checks off.
                hostAndProjectEnabled[index] = c_connectorList[index].equals("JIRA (XML-RPC)") || c_connectorList[index].equals("JIRA (REST)") || c_connectorList[index].equals("VersionOne") || c_connectorList[index].equals("Redmine (REST)") || c_connectorList[index].equals("GitLab (REST)");
                usernameAndPassordEnabled[index] = c_connectorList[index].equals("Generic") || c_connectorList[index].equals("JIRA (XML-RPC)") || c_connectorList[index].equals("JIRA (REST)") || c_connectorList[index].equals("VersionOne") || c_connectorList[index].equals("Redmine (REST)") || c_connectorList[index].equals("GitLab (REST)");
                // Every requirement-connector flag except the username, issue-type and app-config
                // ones mirrors hostAndProjectEnabled, so adding a connector to that list makes all
                // of those fields mandatory at once.
                passwordEnabled[index] = hostAndProjectEnabled[index];
                projectIdEnabled[index] = hostAndProjectEnabled[index];
                productIdEnabled[index] = hostAndProjectEnabled[index];
                vcsActionEnabled[index] = hostAndProjectEnabled[index];
                userFilterEnabled[index] = hostAndProjectEnabled[index];
                chartHostAndPortEnabled[index] = hostAndProjectEnabled[index];
                projectKeysEnabled[index] = hostAndProjectEnabled[index];
                issueTypesEnabled[index] = c_connectorList[index].equals("JIRA (REST)");
                appConfigEnabled[index] = c_connectorList[index].equals("JIRA (REST)");
            }
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "Number of requirement connector: " + AppSettings.requirementConfigBackup.nbConnectors + " ==> " + nbConnectors);
        // Runs only when connectors were added, compared with the count loaded at startup. Each
        // stored user-preference entry gets default values for the new indices, so per-user
        // lookups on those indices find a key. A reduced count leaves the user preferences
        // untouched.
        if (nbConnectors > AppSettings.requirementConfigBackup.nbConnectors) {
            Vector v = CConversionUtils.xmlListToIntegerVector(ServiceLocator.getReader().getAll(), "id");
            for (int idx = 0; idx < v.size(); idx++) {
                int n = ((Integer) v.get(idx)).intValue();
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "=================================> " + n + " <========================================");
                CUserPreferencesConfProperties tmp_UserPreferences_Prop = null;
                String tmpPref = ServiceLocator.getReader().getConfigValue("" + n);
                // Entries with a null or blank stored value have no preferences file to extend and
                // are skipped.
                if (tmpPref == null) continue;
                tmpPref = tmpPref.trim();
                if (tmpPref.length() <= 0) continue;
                tmp_UserPreferences_Prop = new CUserPreferencesConfProperties("" + n, tmpPref);
                // Existing entries are adjusted against the old connector count before the new
                // indices are appended.
                adjustRequirementEntries(tmp_UserPreferences_Prop, AppSettings.requirementConfigBackup.nbConnectors);
                int nbConn = nbConnectors;
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "New number of requirement connector: " + nbConn);
                String[] propName = new String[]{"thirdparty.requirement.user_based_settings.enabled","thirdparty.requirement.database.connection.username","thirdparty.requirement.database.connection.password","thirdparty.requirement.filter.projects","thirdparty.requirement.filter.issuetypes","thirdparty.requirement.filter.status","thirdparty.requirement.filter.custom_argument","thirdparty.requirement.custom_fields",};
                for (int i = 0; i < propName.length; i++) {
                    // Only indices from the old count up to, but not including, the new count are
                    // written. Going from 2 to 4 connectors writes indices 2 and 3 for each
                    // property name.
                    for (int j = AppSettings.requirementConfigBackup.nbConnectors; j < nbConn; j++) {
                        String nameToUse = CConfPropertiesUtils.getIndexedPropertyName(propName[i], j);
                        // The enabled flag gets "0" so per-user settings start off for a new
                        // connector. Every other property gets an empty string.
                        if (propName[i].equals("thirdparty.requirement.user_based_settings.enabled")) {
                            tmp_UserPreferences_Prop.getProperties().setProperty(nameToUse, "0");
                            continue;
                        }
                        tmp_UserPreferences_Prop.getProperties().setProperty(nameToUse, "");
                    }
                }
                // The file is saved once per user after all property names are filled, not once
                // per property.
                tmp_UserPreferences_Prop.saveProperties();
            }
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "=================================> finished <========================================");
        }

        // BUGTRACKING CONNECTORS TAB
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "BUGTRACKING CONNECTORS");
        // As for requirements, an unreadable count falls back to one bug-tracking connector.
        int nbConnectorsBT = 1;
        try {
            nbConnectorsBT = Integer.parseInt(JsonApiHelper.getSubtabAttribute(body, "Connectors", "Bug-Tracking", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "nbConnectorsBugtracking=" + nbConnectorsBT);
        String[] bt_connectorList = new String[nbConnectorsBT];
        String[] driverFile = new String[nbConnectorsBT];
        String[] className = new String[nbConnectorsBT];
        String[] platformName = new String[nbConnectorsBT];
        String[] serverNameBT = new String[nbConnectorsBT];
        String[] serverPortBT = new String[nbConnectorsBT];
        String[] additionalConnectionString = new String[nbConnectorsBT];
        String[] databaseNameBT = new String[nbConnectorsBT];
        String[] usernameBT = new String[nbConnectorsBT];
        String[] passwordBT = new String[nbConnectorsBT];
        String[] remoteHostBT = new String[nbConnectorsBT];
        String[] productIdBT = new String[nbConnectorsBT];
        String[] projectIdBT = new String[nbConnectorsBT];
        String[] vcsActionBT = new String[nbConnectorsBT];
        String[] userFilterBT = new String[nbConnectorsBT];
        String[] projectKeysBT = new String[nbConnectorsBT];
        String[] chartHostBT = new String[nbConnectorsBT];
        String[] chartPortBT = new String[nbConnectorsBT];
        String[] issueTypesBT = new String[nbConnectorsBT];
        String[] customObjectBT = new String[nbConnectorsBT];
        String[] appConfigBT = new String[nbConnectorsBT];
        String[] issueStatusBT = new String[nbConnectorsBT];
        String[] customFieldsBT = new String[nbConnectorsBT];
        String[] folderPathBT = new String[nbConnectorsBT];
        String[] settingsAuthFileBT = new String[nbConnectorsBT];
        String[] authFileBT = new String[nbConnectorsBT];
        boolean[] isDriverAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] isClassAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] isDatabaseAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] isConnectionStringAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] isAuthFileAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] hostAndProjectEnabledBT = new boolean[nbConnectorsBT];
        boolean[] usernameAndPassordEnabledBT = new boolean[nbConnectorsBT];
        boolean[] userFilterEnabledBT = new boolean[nbConnectorsBT];
        boolean[] appConfigEnabledBT = new boolean[nbConnectorsBT];
        boolean[] chartHostAndPortEnabledBT = new boolean[nbConnectorsBT];
        boolean[] isAppConfigAndFileEnabled = new boolean[nbConnectorsBT];
        boolean[] productIdEnabledBT = new boolean[nbConnectorsBT];
        boolean[] projectKeysEnabledBT = new boolean[nbConnectorsBT];
        boolean[] issueTypesEnabledBT = new boolean[nbConnectorsBT];
        boolean[] customFieldsEnabledBT = new boolean[nbConnectorsBT];
        boolean[] isAppConfigAndFolderEnabled = new boolean[nbConnectorsBT];
        String[] projectXPathBT = new String[nbConnectorsBT];
        String[] obtenirUrlBT = new String[nbConnectorsBT];
        String[] executerUrlBT = new String[nbConnectorsBT];
        String[] criteriaBT = new String[nbConnectorsBT];
        String[] operatorBT = new String[nbConnectorsBT];

        int offsetBT = 0;
        // Same gap handling as the requirement loop: one missing entry shifts the later ones back
        // by one slot, and the extra iteration reads the last one.
        for (int connIndex = 0; connIndex < nbConnectorsBT + 1; connIndex++) {
            int index = connIndex + offsetBT;
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index= " + index);
            if (JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 1, "value") == null) {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                offsetBT = -1;
            } else {
                bt_connectorList[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 1, "value");
                driverFile[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 2, "value");
                className[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 3, "value");
                platformName[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 4, "value");
                serverNameBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 5, "value");
                serverPortBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 6, "value");
                additionalConnectionString[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 138, "value");
                databaseNameBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 7, "value");
                usernameBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 8, "value");
                passwordBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 300, "value");
                remoteHostBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 9, "value");
                productIdBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 10, "value");
                projectIdBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 11, "value");
                vcsActionBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 330, "value");
                userFilterBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 331, "value");
                projectKeysBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 12, "value");
                chartHostBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 13, "value");
                chartPortBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 14, "value");
                issueTypesBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 328, "value");
                customObjectBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 329, "value");
                appConfigBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 242, "value");
                issueStatusBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 133, "value");
                customFieldsBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 134, "content");
                folderPathBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 246, "value");
                settingsAuthFileBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 247, "value");
                authFileBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 248, "value");

                // For the two SQL-based connectors, one test drives all five
                // driver/class/database/connection-string/auth-file flags. These flags require the
                // driver-file, class, platform, server and port fields in the check below, and the
                // driver-file existence test as well.
                isDriverAndAuthEnabled[index] = bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Bugzilla (SQL)");
                isClassAndAuthEnabled[index] = isDriverAndAuthEnabled[index];
                isDatabaseAndAuthEnabled[index] = isDriverAndAuthEnabled[index];
                isConnectionStringAndAuthEnabled[index] = isDriverAndAuthEnabled[index];
                isAuthFileAndAuthEnabled[index] = isDriverAndAuthEnabled[index];
                // Each of these lists is matched by exact display name. A connector absent from a
                // list has the corresponding fields treated as optional.
                hostAndProjectEnabledBT[index] = bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Bugzilla (SQL)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                usernameAndPassordEnabledBT[index] = bt_connectorList[index].equals("Generic") || bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (SQL)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                userFilterEnabledBT[index] = bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (SQL)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                appConfigEnabledBT[index] = bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                chartHostAndPortEnabledBT[index] = bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                isAppConfigAndFileEnabled[index] = bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                productIdEnabledBT[index] = bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (SQL)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                projectKeysEnabledBT[index] = bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                issueTypesEnabledBT[index] = bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                customFieldsEnabledBT[index] = bt_connectorList[index].equals("JIRA (REST)");
                isAppConfigAndFolderEnabled[index] = bt_connectorList[index].equals("JIRA (REST)");
                // These five fields are read for every present entry whatever the connector type,
                // unlike the flags above.
                projectXPathBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 256, "value");
                obtenirUrlBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 257, "value");
                executerUrlBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 258, "value");
                criteriaBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 259, "value");
                operatorBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 260, "value");
            }
        }

        // SSO CONNECTORS TAB
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "SSO CONNECTORS");
        // SSO defaults to 0 connectors, unlike the other two tabs, so a missing count produces
        // empty arrays and an SSO file with no entries.
        int nbConnectorsSso = 0;
        try {
            nbConnectorsSso = Integer.parseInt(JsonApiHelper.getSubtabAttribute(body, "Connectors", "SSO", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "nbConnectorsSso=" + nbConnectorsSso);
        String[] ssoConnectorList = new String[nbConnectorsSso];
        String[] ssoKey = new String[nbConnectorsSso];
        String[] ssoSecret = new String[nbConnectorsSso];
        String[] ssoCallback = new String[nbConnectorsSso];
        boolean[] ssoKeyEnabled = new boolean[nbConnectorsSso];

        int offsetSso = 0;
        // Same gap handling as the other connector loops.
        for (int connIndex = 0; connIndex < nbConnectorsSso + 1; connIndex++) {
            int index = connIndex + offsetSso;
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index=" + index);
            if (JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 1, "value") == null) {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                offsetSso = -1;
            } else {
                ssoConnectorList[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 1, "value");
                ssoKey[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 9, "value");
                ssoSecret[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 10, "value");
                ssoCallback[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 11, "value");
                // Only the listed providers require a key. Any other name passes the check with an
                // empty key.
                ssoKeyEnabled[index] = ssoConnectorList[index].equals("CAS") || ssoConnectorList[index].equals("SAML 2.0") || ssoConnectorList[index].equals("Generic OAuth 2.0") || ssoConnectorList[index].equals("Google v2") || ssoConnectorList[index].equals("GitHub") || ssoConnectorList[index].equals("Facebook") || ssoConnectorList[index].equals("LinkedIn v2") || ssoConnectorList[index].equals("Generic OAuth 1.0") || ssoConnectorList[index].equals("Twitter") || ssoConnectorList[index].equals("Yahoo") || ssoConnectorList[index].equals("Generic OpenID Connect") || ssoConnectorList[index].equals("Apple") || ssoConnectorList[index].equals("Azure Active Directory v2") || ssoConnectorList[index].equals("Google OpenId Connect");
            }
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "Number of sso connector: " + AppSettings.ssoConfigBackup.nbConnectors + " ==> " + nbConnectorsSso);

        // SERVER PREFERENCES
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "SERVER PREFERENCES");

        // ---- Coverity ----
        String covH = tv.apply("Coverity Test Advisor", 30), covD = tv.apply("Coverity Test Advisor", 31);
        String covP = tv.apply("Coverity Test Advisor", 32), covT = tv.apply("Coverity Test Advisor", 34);

        // ---- Comet ----
        String cometS = tv.apply("Comet AI Prioritization", 319), cometE = tv.apply("Comet AI Prioritization", 320);
        String cometH = tv.apply("Comet AI Prioritization", 321);

        // ---- GUI ----
        String guiInt = tv.apply("GUI", 37), guiPopup = tv.apply("GUI", 47), guiDate = tv.apply("GUI", 58);
        String guiSearchRows = tv.apply("GUI", 36), guiSearchCols = tv.apply("GUI", 48), guiSearchCrit = tv.apply("GUI", 38);
        String guiStyle = tv.apply("GUI", 22), guiKeyword = tv.apply("GUI", 240), guiPager = tv.apply("GUI", 35);
        String guiLaunchClose = tv.apply("GUI", 146), guiLogs = tv.apply("GUI", 69), guiLegacy = tv.apply("GUI", 59);
        String guiOpt1 = tv.apply("GUI", 144), guiOpt2 = tv.apply("GUI", 167), guiOpt3 = tv.apply("GUI", 168);
        String guiOpt4 = tv.apply("GUI", 156), guiOpt5 = tv.apply("GUI", 157), guiSortSpec = tv.apply("GUI", 202);
        String guiFilterGen = tv.apply("GUI", 203), guiSortRef = tv.apply("GUI", 158), guiFilterRef = tv.apply("GUI", 159);
        String guiSortSteps = tv.apply("GUI", 160), guiFilterSteps = tv.apply("GUI", 161), guiSortCamp = tv.apply("GUI", 162);
        String guiFilterCamp = tv.apply("GUI", 163), guiFirstCust = tv.apply("GUI", 251), guiLastCust = tv.apply("GUI", 252);

        // ---- Tree Columns ----
        String tcP = tv.apply("Tree Columns", 93), tcM = tv.apply("Tree Columns", 94), tcDn = tv.apply("Tree Columns", 28);
        String tcAl = tv.apply("Tree Columns", 95), tcDp = tv.apply("Tree Columns", 96), tcEx = tv.apply("Tree Columns", 97);
        String tcPs = tv.apply("Tree Columns", 98), tcDt = tv.apply("Tree Columns", 99), tcSc = tv.apply("Tree Columns", 100);
        String tcVc = tv.apply("Tree Columns", 101), tcVrg = tv.apply("Tree Columns", 102), tcC1 = tv.apply("Tree Columns", 103);
        String tcC2 = tv.apply("Tree Columns", 104), tcCr = tv.apply("Tree Columns", 149), tcTs = tv.apply("Tree Columns", 74);
        String tcSts = tv.apply("Tree Columns", 105), tcAlRg = tv.apply("Tree Columns", 75), tcSec = tv.apply("Tree Columns", 106);
        String tcRb = tv.apply("Tree Columns", 107), tcLv = tv.apply("Tree Columns", 108), tcPr = tv.apply("Tree Columns", 109);
        String tcQuo = tv.apply("Tree Columns", 110), tcPro = tv.apply("Tree Columns", 150), tcBug = tv.apply("Tree Columns", 111);
        String tcBurn = tv.apply("Tree Columns", 112), tcDal = tv.apply("Tree Columns", 113), tcL1 = tv.apply("Tree Columns", 114);
        String tcL2 = tv.apply("Tree Columns", 115), tcPri = tv.apply("Tree Columns", 116), tcDrft = tv.apply("Tree Columns", 117);
        String tcRpr = tv.apply("Tree Columns", 118);

        // ---- Optional Metrics ----
        String omMn = tv.apply("Optional Metrics", 44), omTr = tv.apply("Optional Metrics", 45), omTs = tv.apply("Optional Metrics", 46);
        String omDu = tv.apply("Optional Metrics", 53), omAc = tv.apply("Optional Metrics", 54), omTm = tv.apply("Optional Metrics", 55);
        String omRm = tv.apply("Optional Metrics", 50), omRr = tv.apply("Optional Metrics", 51), omRs = tv.apply("Optional Metrics", 52);
        String omCp = tv.apply("Optional Metrics", 56), omCs = tv.apply("Optional Metrics", 57), omBm = tv.apply("Optional Metrics", 84);
        String omBr = tv.apply("Optional Metrics", 85), omBs = tv.apply("Optional Metrics", 86), omBb = tv.apply("Optional Metrics", 87);
        String omBd = tv.apply("Optional Metrics", 88), omSm = tv.apply("Optional Metrics", 89), omSr = tv.apply("Optional Metrics", 90);
        String omSs = tv.apply("Optional Metrics", 91), omSb = tv.apply("Optional Metrics", 92), omBry = tv.apply("Optional Metrics", 139);
        String omSd = tv.apply("Optional Metrics", 151), omPm = tv.apply("Optional Metrics", 152), omPr = tv.apply("Optional Metrics", 153);

        // Same user-preference extension as for requirement connectors, for the bug-tracking
        // property names. It only runs when the bug-tracking connector count grew.
        if (nbConnectorsBT > AppSettings.bugTrackingConfigBackup.nbConnectors) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "Number of bug connector: " + AppSettings.bugTrackingConfigBackup.nbConnectors + " ==> " + nbConnectorsBT);
            Vector v = CConversionUtils.xmlListToIntegerVector(ServiceLocator.getReader().getAll(), "id");
            for (int idx = 0; idx < v.size(); idx++) {
                int n = ((Integer) v.get(idx)).intValue();
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "=================================> " + n + " <========================================");
                CUserPreferencesConfProperties tmp_UserPreferences_Prop = null;
                String tmpPref = ServiceLocator.getReader().getConfigValue("" + n);
                if (tmpPref == null) continue;
                tmpPref = tmpPref.trim();
                if (tmpPref.length() <= 0) continue;
                tmp_UserPreferences_Prop = new CUserPreferencesConfProperties("" + n, tmpPref);
                adjustBugtrackingEntries(tmp_UserPreferences_Prop, AppSettings.bugTrackingConfigBackup.nbConnectors);
                int nbConn = nbConnectorsBT;
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "New number of bug connector: " + nbConn);
                String[] propName = new String[]{"thirdparty.bugtracking.user_based_settings.enabled","thirdparty.bugtracking.database.connection.username","thirdparty.bugtracking.database.connection.password","thirdparty.bugtracking.filter.projects","thirdparty.bugtracking.filter.issuetypes","thirdparty.bugtracking.filter.status","thirdparty.bugtracking.filter.custom_argument","thirdparty.bugtracking.custom_fields",};
                for (int i = 0; i < propName.length; i++) {
                    // For example, growing from 1 to 3 bug-tracking connectors writes indices 1
                    // and 2 for each property.
                    for (int j = AppSettings.bugTrackingConfigBackup.nbConnectors; j < nbConn; j++) {
                        String nameToUse = CConfPropertiesUtils.getIndexedPropertyName(propName[i], j);
                        if (propName[i].equals("thirdparty.bugtracking.user_based_settings.enabled")) {
                            tmp_UserPreferences_Prop.getProperties().setProperty(nameToUse, "0");
                            continue;
                        }
                        tmp_UserPreferences_Prop.getProperties().setProperty(nameToUse, "");
                    }
                }
                tmp_UserPreferences_Prop.saveProperties();
            }
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "=================================> finished <========================================");
        }

        // ---- Validation: mandatory fields ----
        if (existingJdbcDriverFile.length() == 0 || existingJdbcDriverClassName.length() == 0 || serverName.length() == 0 || existingJdbcPort.length() == 0
                || existingJdbcDatabaseName.length() == 0 || existingJdbcUserName.length() == 0 || enableMailService.length() == 0 || mailHost.length() == 0) {
            return JsonApiHelper.errorResponse("One or several mandatory inputs have been left empty. Please, check that all the mandatory input are filled");
        }

        // Slots at or beyond the shift made by a gap may still hold null strings. The length
        // checks rely on each flagged field having been filled.
        for (int i = 0; i < nbConnectors; i++) {
            if ((usernameAndPassordEnabled[i] && username[i].length() == 0) || (passwordEnabled[i] && password[i].length() == 0) || (projectIdEnabled[i] && remoteHost[i].length() == 0)) {
                return JsonApiHelper.errorResponse("One or several mandatory inputs have been left empty. Please, check that all the mandatory input are filled");
            }
        }
        // This uses the bug-tracking flags in the same way as the requirement loop, field by
        // field: a flag set means its paired field must be non-empty.
        for (int i = 0; i < nbConnectorsBT; i++) {
            if ((isDriverAndAuthEnabled[i] && driverFile[i].length() == 0) || (isClassAndAuthEnabled[i] && className[i].length() == 0) || (isDatabaseAndAuthEnabled[i] && platformName[i].length() == 0) || (isConnectionStringAndAuthEnabled[i] && serverNameBT[i].length() == 0) || (isAuthFileAndAuthEnabled[i] && serverPortBT[i].length() == 0) || (usernameAndPassordEnabledBT[i] && remoteHostBT[i].length() == 0) || (userFilterEnabledBT[i] && productIdBT[i].length() == 0) || (appConfigEnabledBT[i] && projectIdBT[i].length() == 0)) {
                return JsonApiHelper.errorResponse("One or several mandatory inputs have been left empty. Please, check that all the mandatory input are filled");
            }
        }
        for (int i = 0; i < nbConnectorsSso; i++) {
            if (ssoKeyEnabled[i] && ssoKey[i].length() == 0) {
                return JsonApiHelper.errorResponse("One or several mandatory inputs have been left empty. Please, check that all the mandatory input are filled");
            }
        }

        // ---- Validation: JDBC driver file ----
        String tomcatRoot = System.getProperty("catalina.base");
        System.out.println("Tomcat base: " + tomcatRoot);
        // The driver must resolve to a location under WEB-INF of the deployed application. That
        // keeps a relative name like "../x.jar" from pointing elsewhere.
        File webInfFolder = new File(tomcatRoot + "/webapps/zenrano/WEB-INF/");
        File tmpFile = new File(tomcatRoot + "/webapps/zenrano/WEB-INF/" + existingJdbcDriverFile);
        System.out.println("Testing existance of App JDBC driver: " + tmpFile.getAbsolutePath());
        // The driver file must both sit inside WEB-INF and exist. Otherwise nothing is written and
        // the localized missing-file error is returned.
        if (!isInsideFolder(webInfFolder, tmpFile) || !tmpFile.exists()) {
            return JsonApiHelper.errorResponse(loc.getTerm("error.content._Missing_file", tmpFile.getAbsolutePath()) + "<br/>" + loc.getTerm("error.resolution.Set_valid_jdbc_driver"));
        }
        // When actionStep is "1", expectedStep is taken as a folder path that must already exist
        // as a directory, or the request is rejected.
        if (actionStep.equalsIgnoreCase("1")) {
            tmpFile = new File(expectedStep);
            if (!tmpFile.exists() || !tmpFile.isDirectory()) {
                return JsonApiHelper.errorResponse("If the feature \"<b>session export for scripting</b>\" is enabled, a valid \"<b>session export destination folder</b>\" must be provided.<br/>The currently specified folder do not refer to an existing folder");
            }
        }
        // The value read as sessionExportFolder toggles the specification tree only when it
        // differs from the current application setting: "0" disables the tree if it is enabled,
        // "1" enables it if it is disabled. The patch runs before any configuration file is
        // written.
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() && sessionExportFolder.equalsIgnoreCase("0")) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "DISABLE SPECIFICATION TREE");
            CPatch_DisableSpecificationTree p = new CPatch_DisableSpecificationTree();
            // A negative result from the patch aborts the update, and the configuration files keep
            // their previous contents.
            if (p.apply() < 0) {
                return JsonApiHelper.errorResponse("DISABLE SPECIFICATIONS TREE: AN ERROR OCCURED!");
            }
        }
        if (!AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() && sessionExportFolder.equalsIgnoreCase("1")) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "ENABLE SPECIFICATION TREE");
            CPatch_EnableSpecificationTree p = new CPatch_EnableSpecificationTree();
            if (p.apply() < 0) {
                return JsonApiHelper.errorResponse("ENABLE SPECIFICATIONS TREE: AN ERROR OCCURED!");
            }
        }
        // A driver path is built for every bug-tracking connector, but only those with the SQL
        // flag set are checked for containment and existence.
        for (int i = 0; i < nbConnectorsBT; i++) {
            tmpFile = new File(tomcatRoot + "/webapps/zenrano/WEB-INF/" + driverFile[i]);
            System.out.println("Testing existance of BugTracking JDBC driver: " + tmpFile.getAbsolutePath());
            if (isDriverAndAuthEnabled[i] && (!isInsideFolder(webInfFolder, tmpFile) || !tmpFile.exists())) {
                return JsonApiHelper.errorResponse(loc.getTerm("error.content._Missing_file", tmpFile.getAbsolutePath()) + "<br/>" + loc.getTerm("error.resolution.Set_valid_jdbc_driver"));
            }
        }

        // ---- File operations ----
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "We are in: " + new File(".").getAbsolutePath());
        File acmeXstudioPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio.conf");
        File acmeReqPropFile = new File(tomcatRoot + "/webapps/zenrano/requirement.conf");
        File acmeBugPropFile = new File(tomcatRoot + "/webapps/zenrano/bugtracking.conf");
        File acmeSsoPropFile = new File(tomcatRoot + "/webapps/zenrano/sso.conf");
        File acmeXstudioDirPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio/xstudio.conf");
        File acmeReqDirPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio/requirement.conf");
        File acmeBugDirPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio/bugtracking.conf");
        File acmeSsoDirPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio/sso.conf");
        // Each backup name carries the current time, so earlier backups are never overwritten.
        // Each name calls getCurrentTime separately, so the four names may differ if the clock
        // ticks between calls.
        File acmePropBackupFile0 = new File(tomcatRoot + "/webapps/zenrano/xstudio_backup_" + CCalendarUtils.getCurrentTime() + ".conf");
        File acmeReqPropBackupFile0 = new File(tomcatRoot + "/webapps/zenrano/requirement_backup_" + CCalendarUtils.getCurrentTime() + ".conf");
        File acmeBugPropBackupFile0 = new File(tomcatRoot + "/webapps/zenrano/bugtracking_backup_" + CCalendarUtils.getCurrentTime() + ".conf");
        File acmeSsoPropBackupFile0 = new File(tomcatRoot + "/webapps/zenrano/sso_backup_" + CCalendarUtils.getCurrentTime() + ".conf");
        File acmePropCopyFile = new File("/root/conf/zenrano/xstudio.conf");
        File acmeReqPropCopyFile = new File("/root/conf/zenrano/requirement.conf");
        File acmeBugPropCopyFile = new File("/root/conf/zenrano/bugtracking.conf");
        File acmeSsoPropCopyFile = new File("/root/conf/zenrano/sso.conf");
        File acmePropDirCopyFile = new File("/root/conf/zenrano/xstudio/xstudio.conf");
        File acmeReqPropDirCopyFile = new File("/root/conf/zenrano/xstudio/requirement.conf");
        File acmeBugPropDirCopyFile = new File("/root/conf/zenrano/xstudio/bugtracking.conf");
        File acmeSsoPropDirCopyFile = new File("/root/conf/zenrano/xstudio/sso.conf");

        // The arguments are positional and must follow the constructor's parameter order exactly.
        // Their order here differs from the order the fields were read in, for example the LDAP
        // port comes after ldapDomain2.
        CApplicationConfProperties acmePropFile = new CApplicationConfProperties(
                defaultProfile, existingJdbcDriverFile, existingJdbcDriverClassName, serverName, existingJdbcPort,
                existingJdbcDatabaseName, existingJdbcUserName, existingJdbcPassword, keystoreFileName, keystorePassword, jdbcTimeout, jdbcPooling, jdbcDriverFile, jdbcDriverClassname, jdbcPort, jdbcDatabaseType, jdbcProtocol, jdbcDatabaseName, jdbcUserName,
                jdbcPassword, jdbcMaxActive, jdbcMaxIdle, jdbcMaxWait,
        enableMailService, mailHost, mailPort, mailTls,
                mailUsername, mailPassword, mailBodyHeader, mailAdmin, mailSenderPrefix,
        ldapServer, ldapSecurity, ldapType, ldapPassword, ldapDomain2, ldapPort, ldapDomain, ldapUserName, ldapLimitUsers, ldapAuthorizedUsers,
                snmpHost, snmpPort,
                posDugua, negDugua, posAct, negAct, posTime, negTime,
        interfaceState, enterpriseLogo, portalActiveImage, companyLogo, heroImage, message,
        usr, prj, cpg, ts, sts, exs, lcy, fcs, ins, tcn, tcs, acn, acp,
                acf, ass, rpt, cmp, pvw, dsh, cfg, log, adm, vpn, reg, apg, drp,
        maxFileSize, globalQuota, quotaDisabled, indexConn, allowedExt, deniedExt,
        datePattern, historyLines, seleniumCmd, commentMinLen, commentMaxLen, maxAttachments, qualityObj, sessionCmd, execLines, publicDefined, mailFilterTemplate, mailFilterEntryRow, maxCacheSize, encoding,
        sessionExportEnabled, sessionExportFolder, disableSpecForExec, specInScmEnabled,
                httpProxy, httpsProxy, ftpProxy, noProxyHosts, proxyCredentials, proxyPassword, softProxy, ideaStepUse,
        actionStep, expectedStep, status, authorizedUsers,
        statusHistory, maxSearchResults, ldapSearchBase, ldapUserFilter, ldapGroupFilter, spsImplementation, sessionPoolMax, maxValuesDropdown,
        sessionQueueWait, backupEmailEnabled, backupEmail, backupEmails, regressionRerun, bugWorkflowImpl, maxRows, maxCols,
        treeColNum, treeColId, treeColParent, treeColTid, treeColPath, maxLogFiles, logFileSize, sessionCookieSettings,
        multiSessionsId, invalidateSessionId, terminateSessionId, multiSessionsRv, invalidateSessionRv, displaySessionEndMsg, defaultTerminationMsg, defaultLogoutDelay,
        displaySessionEndMsgRv, terminationRedirectPage, defaultLogoutDelayRv, allowAttachmentDelete, defaultAttachDeleteDelay, resultTypeEnabled, resultTypeFilter, userHistoryEnabled,
        userHistoryFilter, paramProfiles, masterParams, projects, librariesHeap, execSummaryEnabled, execSummaryFilter, execSummaryOrder,
        usCmdLegendOnly, gvEnabled, gvNotifyFail, gvViewPrefEnabled, gvExactMulti, sessionValuesEnabled, sessionOverride, replaceAtUpson, sessionsSdeEnabled,
        covH, covD, covP, covT,
                cometS, cometE, cometH);

        // The GUI, tree-column and optional-metric values go in through a second call because they
        // are part of the same application file.
        acmePropFile.addServerPreferences(
                guiInt, guiPopup, guiDate, guiSearchRows, guiSearchCols, guiSearchCrit, guiStyle, guiKeyword, guiPager, guiLaunchClose, guiLogs, guiLegacy, guiOpt1,
                guiOpt2, guiOpt3, guiOpt4, guiOpt5, guiSortSpec, guiFilterGen, guiSortRef, guiFilterRef, guiSortSteps, guiFilterSteps, guiSortCamp, guiFilterCamp, guiFirstCust, guiLastCust,
                tcP, tcM, tcDn, tcAl, tcDp, tcEx, tcPs, tcDt, tcSc, tcVc, tcVrg, tcC1, tcC2,
                tcCr, tcTs, tcSts, tcAlRg, tcSec, tcRb, tcLv, tcPr, tcQuo, tcPro, tcBug, tcBurn, tcDal, tcL1, tcL2, tcPri, tcDrft, tcRpr,
                omMn, omTr, omTs, omDu, omAc, omTm, omRm, omRr, omRs, omCp, omCs, omBm, omBr,
                omBs, omBb, omBd, omSm, omSr, omSs, omSb, omBry, omSd, omPm, omPr);

        // Each file is backed up before it is overwritten. The order is backup, set path, save,
        // repeated for the application, requirement, bug-tracking and SSO files.
        CFileUtils.copyFileToFile(acmeXstudioPropFile, acmePropBackupFile0, true);
        acmePropFile.setPropertiesFilePath(acmeXstudioPropFile.getAbsolutePath());
        acmePropFile.saveProperties();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "generating requirement properties file...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "thirdPartyRequirementSelection=" + new Vector(Arrays.asList(c_connectorList)));
        // The arrays are passed whole, including any trailing null slots left by a gap in the sent
        // entries.
        CRequirementConfProperties acmeReqProperties = new CRequirementConfProperties(
                c_connectorList, connectorType, databasePort, databaseHost, databaseType,
        username, password, remoteHost, productId,
        projectId, projectKeys, chartHost, chartPort,
        vcsAction, userFilter, issueTypes,
        appConfig, issueStatus, customFields);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "requirementProperties=" + acmeReqProperties);
        CFileUtils.copyFileToFile(acmeReqPropFile, acmeReqPropBackupFile0, true);
        acmeReqProperties.setPropertiesFilePath(acmeReqPropFile.getAbsolutePath());
        acmeReqProperties.saveProperties();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "generating bug-tracking properties file...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "thirdPartyBugTrackingSelection=" + new Vector(Arrays.asList(bt_connectorList)));
        CBugTrackingConfProperties acmeBugProperties = new CBugTrackingConfProperties(
                bt_connectorList, driverFile, className, platformName, serverNameBT,
        serverPortBT, additionalConnectionString,
        databaseNameBT, usernameBT, passwordBT,
        remoteHostBT, productIdBT, projectIdBT,
        vcsActionBT, userFilterBT,
        projectKeysBT, chartHostBT, chartPortBT,
        issueTypesBT, customObjectBT, appConfigBT,
        issueStatusBT, customFieldsBT, folderPathBT,
        settingsAuthFileBT, authFileBT, projectXPathBT,
        obtenirUrlBT, executerUrlBT,
        criteriaBT, operatorBT);

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "bugTrackingProperties=" + acmeBugProperties);
        CFileUtils.copyFileToFile(acmeBugPropFile, acmeBugPropBackupFile0, true);
        acmeBugProperties.setPropertiesFilePath(acmeBugPropFile.getAbsolutePath());
        acmeBugProperties.saveProperties();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "generating sso properties file...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "thirdPartySsoSelection=" + new Vector(Arrays.asList(ssoConnectorList)));
        CSsoConfProperties acmeSsoProperties = new CSsoConfProperties(
                ssoConnectorList, ssoKey, ssoSecret, ssoCallback);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "ssoProperties=" + acmeSsoProperties);
        CFileUtils.copyFileToFile(acmeSsoPropFile, acmeSsoPropBackupFile0, true);
        acmeSsoProperties.setPropertiesFilePath(acmeSsoPropFile.getAbsolutePath());
        acmeSsoProperties.saveProperties();
        // The servlet's session, request and token maps are replaced with empty ones. This only
        // happens after all four files have been saved, so cached state built from the old
        // settings is dropped.
        ApiServlet.sessionAttributes = new HashMap<>();
        ApiServlet.requestCache = new HashMap<>();
        ApiServlet.tokenMap = new HashMap<>();
        // copy all properties files to /root/conf/zenrano
        CFileUtils.copyFileToFile(acmeXstudioPropFile, acmePropCopyFile, true);
        CFileUtils.copyFileToFile(acmeReqPropFile, acmeReqPropCopyFile, true);
        CFileUtils.copyFileToFile(acmeBugPropFile, acmeBugPropCopyFile, true);
        CFileUtils.copyFileToFile(acmeSsoPropFile, acmeSsoPropCopyFile, true);
        CFileUtils.copyFileToFile(acmeXstudioDirPropFile, acmePropDirCopyFile, true);
        CFileUtils.copyFileToFile(acmeReqDirPropFile, acmeReqPropDirCopyFile, true);
        CFileUtils.copyFileToFile(acmeBugDirPropFile, acmeBugPropDirCopyFile, true);
        CFileUtils.copyFileToFile(acmeSsoDirPropFile, acmeSsoPropDirCopyFile, true);

        // The flag is set only after every write and copy has returned, so other code never sees
        // it on a rejected request.
        ApiServlet.debugEnabled = true;
        return JsonApiHelper.successResponse();
    }

    /**
     * The check is true only when the file's canonical path starts with the folder's canonical
     * path plus a separator. The separator stops a sibling such as "WEB-INF2" from matching
     * "WEB-INF". Canonical paths resolve ".." and links first.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Builds the user preferences form and returns it as JSON.
     */
    public static String buildPreferencesForm(HttpSession session) {
        PreferencesFormBuilder builder = new PreferencesFormBuilder(session);
        StringBuffer xml = new StringBuffer();
        xml.append("<form>");
        xml.append("<formItem type=\"tab\" name=\"Connectors\" description=\"\"/>");
        xml.append("<formItem nbConnectors=\"" + AppContext.requirementConfigBackup.nbConnectors + "\" key=\"requirement_connectors\" type=\"subtab\" name=\"Requirements\" description=\"The following settings may overload the server settings used to integrate with the third-party system(s)<br/>You can click on the individual help buttons to get more details on each parameter.\"/>");
        for (int i = 0; i < AppContext.requirementConfigBackup.nbConnectors; i++) {
            xml.append("<formItem type=\"subsubtab\" connectorIndex=\"" + i + "\" name=\"Requirement Connector #" + (i + 1) + "\" description=\"Requirement Connector #" + (i + 1) + " user preferences\"/>");
            xml.append(builder.requirementSections[i]);
        }
        xml.append("<formItem nbConnectors=\"" + AppContext.bugTrackingConfigBackup.nbConnectors + "\" key=\"bugtracking_connectors\" type=\"subtab\" name=\"Bug-Tracking\" description=\"The following settings may overload the server settings used to integrate with to the third-party system(s)<br/>You can click on the individual help buttons to get more details on each parameter.\"/>");
        for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++) {
            xml.append("<formItem type=\"subsubtab\" connectorIndex=\"" + i + "\" name=\"Bug-Tracking Connector #" + (i + 1) + "\" description=\"Bug-tracking Connector #" + (i + 1) + " user preferences\"/>");
            xml.append(builder.bugTrackingSections[i]);
        }
        xml.append("<formItem type=\"tab\" name=\"GUI\" description=\"The following settings are used to customize the GUI of XStudio.\"/>");
        xml.append(builder.generalSettingsXml);
        xml.append("<formItem type=\"tab\" name=\"Tree Columns\" description=\"The following settings are used to show or hide specific columns in the trees of XStudio.\"/>");
        xml.append(builder.treeSettingsXml);
        xml.append("<formItem type=\"tab\" name=\"Optional Metrics\" description=\"The following settings are used to activate or not certain metrics (that may be impacting the global performance) on the GUI of XStudio.\"/>");
        xml.append(builder.statisticsSettingsXml);
        xml.append("</form>");
        return CConversionUtils.xmlToJson(xml.toString());
    }

    /**
     * Saves the user preferences submitted from the settings form.
     */
    public static String saveUserPreferences(HttpSession session, HttpServletRequest request) {
        String jsonFormContent = JsonApiHelper.readRequestBody(request);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "New user preferences jsonFormContent received");
        int nbConnectorsRequirement = 1;
        try {
            nbConnectorsRequirement = Integer.parseInt(JsonApiHelper.getSubtabAttribute(jsonFormContent, "Connectors", "Requirements", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        if (nbConnectorsRequirement != AppContext.requirementConfigBackup.nbConnectors) {
            nbConnectorsRequirement = AppContext.requirementConfigBackup.nbConnectors;
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "nbConnectorsRequirement=" + nbConnectorsRequirement);
        String[] requirement_user_based_settings_enabled = new String[nbConnectorsRequirement];
        String[] requirement_user_specific_username = new String[nbConnectorsRequirement];
        String[] requirement_user_specific_password = new String[nbConnectorsRequirement];
        String[] requirement_projects = new String[nbConnectorsRequirement];
        String[] requirement_issuetypes = new String[nbConnectorsRequirement];
        String[] requirement_status = new String[nbConnectorsRequirement];
        String[] requirement_custom_argument = new String[nbConnectorsRequirement];
        String[] requirement_custom_fields = new String[nbConnectorsRequirement];
        // once a connector is missing from the form, the following ones are stored one index lower
        int requirementOffset = 0;
        int connIndex = 0, newConnIndex = 0;
        for (connIndex = 0; connIndex < AppContext.requirementConfigBackup.nbConnectors + 1; connIndex++) {
            newConnIndex = connIndex + requirementOffset;
            if (newConnIndex < AppContext.requirementConfigBackup.nbConnectors) {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index= " + newConnIndex);
                if (JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 121, "value") == null) {
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                    requirementOffset = -1;
                    continue;
                }
                requirement_user_based_settings_enabled[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 121, "value") != null && JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 121, "value").equals("Server + user (non-empty settings below will override the server settings)") ? "1" : "0";
                requirement_user_specific_username[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 7, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 7, "value");
                requirement_user_specific_password[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 8, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 8, "value");
                requirement_projects[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 12, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 12, "value");
                requirement_issuetypes[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 13, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 13, "value");
                requirement_status[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 14, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 14, "value");
                requirement_custom_argument[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 328, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 328, "value");
                requirement_custom_fields[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 329, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 329, "value");
            }
        }
        int nbConnectorsBugtracking = 1;
        try {
            nbConnectorsBugtracking = Integer.parseInt(JsonApiHelper.getSubtabAttribute(jsonFormContent, "Connectors", "Bug-Tracking", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        if (nbConnectorsBugtracking != AppContext.bugTrackingConfigBackup.nbConnectors) {
            nbConnectorsBugtracking = AppContext.bugTrackingConfigBackup.nbConnectors;
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "nbConnectorsBugtracking=" + nbConnectorsBugtracking);
        String[] bugtracking_user_based_settings_enabled = new String[nbConnectorsBugtracking];
        String[] bugtracking_user_specific_username = new String[nbConnectorsBugtracking];
        String[] bugtracking_user_specific_password = new String[nbConnectorsBugtracking];
        String[] bugtracking_projects = new String[nbConnectorsBugtracking];
        String[] bugtracking_issuetypes = new String[nbConnectorsBugtracking];
        String[] bugtracking_status = new String[nbConnectorsBugtracking];
        String[] bugtracking_custom_argument = new String[nbConnectorsBugtracking];
        String[] bugtracking_custom_fields = new String[nbConnectorsBugtracking];
        int bugTrackingOffset = 0;
        for (connIndex = 0; connIndex < AppContext.bugTrackingConfigBackup.nbConnectors + 1; connIndex++) {
            newConnIndex = connIndex + bugTrackingOffset;
            if (newConnIndex < AppContext.bugTrackingConfigBackup.nbConnectors) {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index= " + newConnIndex);
                if (JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 122, "value") == null) {
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                    bugTrackingOffset = -1;
                    continue;
                }
                bugtracking_user_based_settings_enabled[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 122, "value") != null && JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 122, "value").equals("Server + user (non-empty settings below will override the server settings)") ? "1" : "0";
                bugtracking_user_specific_username[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 7, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 7, "value");
                bugtracking_user_specific_password[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 8, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 8, "value");
                bugtracking_projects[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 12, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 12, "value");
                bugtracking_issuetypes[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 13, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 13, "value");
                bugtracking_status[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 14, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 14, "value");
                bugtracking_custom_argument[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 328, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 328, "value");
                bugtracking_custom_fields[newConnIndex] = JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 329, "value") == null ? "" : JsonApiHelper.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 329, "value");
            }
        }
        String mainPanel = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 37, "value");
        String sortTables = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 47, "value");
        String rightClick = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 58, "value");
        String colorLines = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 36, "value");
        String frFR = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 48, "value");
        String oneSession = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 38, "value");
        String oneSessionUndoRedo = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 22, "value");
        String addThread = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 240, "value");
        String copyHtml = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 35, "value");
        String showTestCaseStatusDiv = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 146, "value");
        String testCaseFilterLevel = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 69, "value");
        String editCommonFields = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 59, "value");
        String runclickopendefect = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 144, "value");
        String runclickopencasedefect = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 167, "value");
        String enable_defect_execution_mode_queries = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 168, "value");
        String bugdelauth = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 156, "value");
        String testdelauth = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 157, "value");
        String autologin = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 202, "value");
        String logoutafter = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 203, "value");
        String product_list_on_delete = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 158, "value");
        String project_list_on_delete = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 159, "value");
        String campaign_list_on_delete = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 160, "value");
        String testcase_list_on_delete = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 161, "value");
        String testinstance_list_on_delete = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 162, "value");
        String defect_list_on_delete = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 163, "value");
        String no_left_join = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 251, "value");
        String guiOption252 = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 252, "value");
        String language = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 145, "value");
        String fontSize = PreferencesFormBuilder.fontSizeValue(JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 120, "value")) + "";
        String percentTab = JsonApiHelper.getTabItemValue(jsonFormContent, "GUI", 123, "value");
        String uni_autosave = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 93, "value");
        String uni_copypaste = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 94, "value");
        String uni_numbering = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 28, "value");
        String uni_alldescrref = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 95, "value");
        String uni_refprogress = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 96, "value");
        String uni_alltraceabillity = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 97, "value");
        String uni_alldescription = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 98, "value");
        String uni_design = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 99, "value");
        String uni_acceptancecriteria = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 100, "value");
        String uni_limitation = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 101, "value");
        String uni_external_test_cases = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 102, "value");
        String uni_expected_final_test_version = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 103, "value");
        String uni_products = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 104, "value");
        String uni_project_creation = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 149, "value");
        String uni_release_dates = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 74, "value");
        String uni_names = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 105, "value");
        String uni_descriptions = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 75, "value");
        String uni_history = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 106, "value");
        String uni_external_requirements = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 107, "value");
        String uni_references = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 108, "value");
        String uni_expected_final_version = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 109, "value");
        String uni_integrity = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 110, "value");
        String uni_deactivate_bug_tracking = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 150, "value");
        String uni_refresh_creator_executor = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 111, "value");
        String uni_deactivate_requirement = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 112, "value");
        String uni_deactivate_status_conversion = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 113, "value");
        String uni_nbrecordsperpage = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 114, "value");
        String uni_column_115 = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 115, "value");
        String uni_column_116 = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 116, "value");
        String uni_column_117 = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 117, "value");
        String uni_column_118 = JsonApiHelper.getTabItemValue(jsonFormContent, "Tree Columns", 118, "value");
        String opt_time = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 44, "value");
        String opt_images = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 45, "value");
        String opt_highest_version = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 46, "value");
        String opt_nb_public_campaigns = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 53, "value");
        String opt_nb_campaigns = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 54, "value");
        String opt_nb_fully_executed = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 55, "value");
        String opt_nb_partially_executed = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 50, "value");
        String opt_nb_abort = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 51, "value");
        String opt_coverage = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 52, "value");
        String opt_nb_scenarios = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 56, "value");
        String opt_nb_proposals = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 57, "value");
        String opt_nb_multiscenarios = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 84, "value");
        String opt_reference_list = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 85, "value");
        String opt_nb_exec_batch = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 86, "value");
        String opt_nb_broken_steps_dependency = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 87, "value");
        String opt_nb_descendants_cases = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 88, "value");
        String opt_nb_linked_defects = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 89, "value");
        String opt_nb_linked_defect_campaigns = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 90, "value");
        String opt_nb_attached_files = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 91, "value");
        String opt_clone = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 92, "value");
        String opt_test_case_status_statistics = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 139, "value");
        String opt_prerequisites = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 151, "value");
        String opt_requirements_not_covered = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 152, "value");
        String opt_nb_external_test_cases = JsonApiHelper.getTabItemValue(jsonFormContent, "Optional Metrics", 153, "value");
        System.out.println("");
        CUserPreferencesConfProperties userPreferencesConfProperties = new CUserPreferencesConfProperties(session.getAttribute("user_id") + "", mainPanel, sortTables, rightClick, colorLines, frFR, oneSession, oneSessionUndoRedo, addThread, copyHtml, showTestCaseStatusDiv, testCaseFilterLevel, editCommonFields, language, fontSize, percentTab, runclickopendefect, runclickopencasedefect, enable_defect_execution_mode_queries, bugdelauth, testdelauth, autologin, logoutafter, product_list_on_delete, project_list_on_delete, campaign_list_on_delete, testcase_list_on_delete, testinstance_list_on_delete, defect_list_on_delete, no_left_join, guiOption252, uni_autosave, uni_copypaste, uni_numbering, uni_alldescrref, uni_refprogress, uni_alltraceabillity, uni_alldescription, uni_design, uni_acceptancecriteria, uni_limitation, uni_external_test_cases, uni_expected_final_test_version, uni_products, uni_project_creation, uni_release_dates, uni_names, uni_descriptions, uni_history, uni_external_requirements, uni_references, uni_expected_final_version, uni_integrity, uni_deactivate_bug_tracking, uni_refresh_creator_executor, uni_deactivate_requirement, uni_deactivate_status_conversion, uni_nbrecordsperpage, uni_column_115, uni_column_116, uni_column_117, uni_column_118, opt_time, opt_images, opt_highest_version, opt_nb_public_campaigns, opt_nb_campaigns, opt_nb_fully_executed, opt_nb_partially_executed, opt_nb_abort, opt_coverage, opt_nb_scenarios, opt_nb_proposals, opt_nb_multiscenarios, opt_reference_list, opt_nb_exec_batch, opt_nb_broken_steps_dependency, opt_nb_descendants_cases, opt_nb_linked_defects, opt_nb_linked_defect_campaigns, opt_nb_attached_files, opt_clone, opt_test_case_status_statistics, opt_prerequisites, opt_requirements_not_covered, opt_nb_external_test_cases,
                requirement_user_based_settings_enabled, requirement_user_specific_username, requirement_user_specific_password, requirement_projects, requirement_issuetypes, requirement_status, requirement_custom_argument, requirement_custom_fields, bugtracking_user_based_settings_enabled, bugtracking_user_specific_username, bugtracking_user_specific_password, bugtracking_projects, bugtracking_issuetypes,
                bugtracking_status, bugtracking_custom_argument, bugtracking_custom_fields);
        PanelNavigator.apply(userPreferencesConfProperties);
        userPreferencesConfProperties.saveProperties();
        return JsonApiHelper.successResponse();
    }

    /**
     * Resets the stored user preferences of the current user.
     */
    public static String clearUserPreferences(HttpSession session) {
        String userId = session.getAttribute("user_id") + "";
        ServiceLocator.getUpdater().updateUserPreferences(userId, "");
        return JsonApiHelper.successResponse();
    }

    /**
     * Removes the requirement connector at the given index: deletes its links and shifts
     * the indexed requirement settings of every user's preferences down by one.
     */
    public static String deleteConnector(HttpSession session, String connectorIndex) {
        short connectorRequirementSerialNumber = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0) {
            String invalid = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
            if (invalid != null) {
                return invalid;
            }
            connectorRequirementSerialNumber = Short.parseShort(connectorIndex);
        }
        int deleteLinksResult = ServiceLocator.getDeleter().deleteRequirementLinksByConnector(connectorRequirementSerialNumber);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Deleted " + deleteLinksResult + " links from former requirement connector at index " + connectorIndex + "...");
        int decrementRequirements = 0;
        if (AppContext.requirementDatabaseTypes.length > connectorRequirementSerialNumber + 1) {
            decrementRequirements = ServiceLocator.getUpdater().decrementConnIndexes(connectorRequirementSerialNumber);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Decremented " + decrementRequirements + " indexes");
        }
        if (deleteLinksResult < 0) {
            return JsonApiHelper.valueResponse(deleteLinksResult, "deleted_links");
        }
        if (decrementRequirements < 0) {
            return JsonApiHelper.valueResponse(decrementRequirements, "decremented_references");
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Number of requirement connector: " + AppContext.requirementConfigBackup.nbConnectors + " ==> " + (AppContext.requirementConfigBackup.nbConnectors - 1));
        Vector idsOfUsersWithProperties = CConversionUtils.xmlListToIntegerVector(ServiceLocator.getReader().listXml(), "id");
        for (int i = 0; i < idsOfUsersWithProperties.size(); i++) {
            int id = (Integer) idsOfUsersWithProperties.get(i);
            CUserPreferencesConfProperties userPreferencesConfProperties = null;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "=================================> " + id + " <========================================");
            String properties = ServiceLocator.getReader().getConfigValue(id + "");
            if (properties != null) {
                properties = properties.trim();
                if (properties.length() > 0) {
                    userPreferencesConfProperties = new CUserPreferencesConfProperties(id + "", properties);
                    adjustRequirementEntries(userPreferencesConfProperties, AppContext.requirementConfigBackup.nbConnectors);
                    int nbRequirementConnectorsValue = AppContext.requirementConfigBackup.nbConnectors - 1;
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "New number of requirement connector: " + nbRequirementConnectorsValue);
                    String[] propertyNames = new String[]{
                        "thirdparty.requirement.user_based_settings.enabled",
                        "thirdparty.requirement.database.connection.username",
                        "thirdparty.requirement.database.connection.password",
                        "thirdparty.requirement.filter.projects",
                        "thirdparty.requirement.filter.issuetypes",
                        "thirdparty.requirement.filter.status",
                        "thirdparty.requirement.filter.custom_argument",
                        "thirdparty.requirement.custom_fields"
                    };
                    for (int j = 0; j < propertyNames.length; j++) {
                        String oldProp = propertyNames[j];
                        userPreferencesConfProperties.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName(oldProp, connectorRequirementSerialNumber));
                        for (int k = connectorRequirementSerialNumber + 1; k < AppContext.requirementConfigBackup.nbConnectors; k++) {
                            String oldIndexedPropertyName = CConfPropertiesUtils.getIndexedPropertyName(oldProp, k);
                            String newIndexedPropertyName = CConfPropertiesUtils.getIndexedPropertyName(oldProp, k - 1);
                            String value = userPreferencesConfProperties.getProperties().getProperty(oldIndexedPropertyName);
                            userPreferencesConfProperties.getProperties().remove(oldIndexedPropertyName);
                            userPreferencesConfProperties.getProperties().setProperty(newIndexedPropertyName, value);
                        }
                    }
                    userPreferencesConfProperties.saveProperties();
                }
            }
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "=================================> finished <========================================");
        ApiServlet.sessionAttributes = new HashMap<>();
        ApiServlet.requestCache = new HashMap<>();
        ApiServlet.tokenMap = new HashMap<>();
        return "{\"result\":\"success\",\"deleted_links\":" + deleteLinksResult + ",\"decremented_references\":" + decrementRequirements + "}";
    }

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
			errorMessage = JsonApiHelper.validateInt("connectorIndex", _connectorIndex);
			if (errorMessage != null)
				return errorMessage;
			connectorIndex = Short.parseShort(_connectorIndex);
		}

		// first delete all links related to defects at connectorIndex
		int deletedLinks = ServiceLocator.getDeleter().deleteBugLinksByConnector(connectorIndex);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Deleted " + deletedLinks + " links from former bug connector at index " + _connectorIndex + "...");

		// adjust all indexes > connectorIndex
		int decrementedIndexes = 0;
		if (AppContext.bugTrackingDatabaseTypes.length > (connectorIndex + 1)) {
			decrementedIndexes = ServiceLocator.getUpdater().decrementBugConnIndexes(connectorIndex);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Decremented " + decrementedIndexes + " indexes");
		}

		if (deletedLinks < 0)
			return JsonApiHelper.valueResponse(deletedLinks, "deleted_links");
		else if (decrementedIndexes < 0)
			return JsonApiHelper.valueResponse(decrementedIndexes, "decremented_references");

		// now delete the bug connector + adjust user settings
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Number of bug connector: " + AppContext.bugTrackingConfigBackup.nbConnectors + " ==> " + (AppContext.bugTrackingConfigBackup.nbConnectors - 1));

		// get all user properties file + adjust + save
		Vector userVect = CConversionUtils.xmlListToIntegerVector(ServiceLocator.getReader().getUsers(), "id");

		for (int i = 0; i < userVect.size(); i++) {

			int userId = ((Integer) userVect.get(i)).intValue();
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ",
					"=================================> User " + userId + " <========================================");

			String userPreferencesFilePath = null;
			String fileContent = ServiceLocator.getReader().getUserPreferencesContent("" + userId);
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
			return JsonApiHelper.booleanValueResponse(ApiServlet.debugEnabled
				, "Server restart required");
		else
			return JsonApiHelper.booleanValueResponse(ApiServlet.debugEnabled
				, "Server restart not required");
	}

	public static String getNextRestartMessage(HttpSession session) {
		if (ApiServlet.shuttingDown)
			return JsonApiHelper.booleanValueResponse(ApiServlet.shuttingDown
				, "Next server restart is scheduled to be nightly");
		else
			return JsonApiHelper.booleanValueResponse(ApiServlet.shuttingDown
				, "Next server restart is scheduled to be immediate");
	}

	public static String restartServer(HttpSession session, String _nightly) {
		if (! ("" + session.getAttribute("user_id")).equals("10"))	// only admin allowed
			return JsonApiHelper.forbiddenResponse("Only admin can restart the server");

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
			return JsonApiHelper.successResponse("Successfully instructed the server to restart tonight!");
		}
		else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  "
				, "Immediate restart order");
			ApiServlet.shuttingDown = false;
			if (restartWebApp())
				return JsonApiHelper.successResponse("Successfully instructed the server to restart now!");
			else
				return JsonApiHelper.successResponse("Error detected while restarting the server!");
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
		errorMessage = JsonApiHelper.validateNotNull("username", username);
		if (errorMessage != null)
			return errorMessage;

		// parameter validation
		errorMessage = JsonApiHelper.validateNotNull("password", password);
		if (errorMessage != null)
			return errorMessage;

		StringBuffer buffer = new StringBuffer();

		if (! ((String)session.getAttribute("user_id")).equalsIgnoreCase("10")) {	// only admin allowed
			return JsonApiHelper.errorResponse("Method getEncryptedPassword() available only to admin");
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
		errorMessage = JsonApiHelper.validateNotNull("input", input);
		if (errorMessage != null)
			return errorMessage;

		StringBuffer buffer = new StringBuffer();

		if (! ((String)session.getAttribute("user_id")).equalsIgnoreCase("10")) {	// only admin allowed
			return JsonApiHelper.errorResponse("Method getEncryptedString() available only to admin");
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
		String errorMessage = JsonApiHelper.validateNotNull("username", username);
		if (errorMessage != null)
			return errorMessage;

		String userId = ServiceLocator.getReader().getUserIdFromUsername(username);
		if (userId.length() == 0)
			return JsonApiHelper.errorResponse("Account does not exists!");

		CLocalization localization = CLocalizationUtils.localToLocalization("XSTUDIO", ServiceLocator.getReader().getUserLocale(userId));

		// next security checks: enabled
		String enabledStatus = ServiceLocator.getReader().getUserEnabledStatus(userId);
		if (enabledStatus.length() == 0)
			return JsonApiHelper.errorResponse("disabled account!");

		// next security checks: email
		String email = ServiceLocator.getReader().getUserEmail(userId);
		if (email.length() == 0)
			return JsonApiHelper.errorResponse("this account has no email associated!");
		String obfuscatedEmail = CTextUtils.obfuscateEmailAddress(email);

		// next security checks: LDAP
		String xstudioPassword = ServiceLocator.getReader().getUserPassword(username);
		if (xstudioPassword == null)	// i.e. LDAP
			return JsonApiHelper.errorResponse("LDAP user cannot reset password from XStudio!");

		// generate a random token (sent by email and compared for a valid reset)
		String uuid = UUID.randomUUID().toString().replace("-", "");
		String token = uuid.substring(0, 8);
		String token64 = CConversionUtils.byteArrayToByteArrayString(Base64Codec.encode(
			username+"_"+token+"_"+CCalendarUtils.getCurrentTimeMillisUTC()));
		ApiServlet.issuedTokens.add(token64);

		// log this event
		Calendar calNow = CCalendarUtils.getTimezonedInstance();
		ServiceLocator.getInserter().insertChange("12",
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
		return JsonApiHelper.successResponse(
			localization.getTerm("label.password._Please_check_inbox_at", obfuscatedEmail));
	}

	public static String updateNodeProperties(HttpSession session, short nodeType, String _nodeIds,
			int propertyId, String propertyValue) {

		Vector nodeIds = CConversionUtils.delimitedStringToStringVector(_nodeIds, ",");
		String errorMessage = JsonApiHelper.validateIntegerList("nodeIds", nodeIds);
		if (errorMessage != null)
			return errorMessage;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  "
			, "updating a properties on " + NodeInfo2.typeName(nodeType) + " nodes: " + nodeIds + "...");

		boolean updateKo = false;
		for (String nodeId : (Vector<String>)nodeIds) {
			if (JsonApiHelper.isNotSuccess(updateNodeProperty(session, nodeType, nodeId, propertyId, propertyValue)))
				updateKo = true;
		}

		if (updateKo)
			return JsonApiHelper.errorResponse("error fetching source details");
		else
			return JsonApiHelper.successResponse();
	}

	/**
	 * Applies a single-property edit to a node of the given type and returns a response string.
	 * For test steps, executions, issues and requirements the edit is versioned: the current
	 * content is read back, one field is replaced, a new content row is inserted with timetag
	 * number current + 1, custom fields are copied onto it, and the node is repointed to it.
	 * Testcases and releases are updated in place. Every path that succeeds also writes a history
	 * entry of the form "old --> new".
	 */
	private static String updateNodeProperty(HttpSession session, short nodeType, String nodeId, int propertyId, String newProperetyValue) {
		// nodeId must parse as an int before any lookup or right check happens; a non-numeric id
		// returns the validation message unchanged.
		String errorMessage = JsonApiHelper.validateInt("nodeId", nodeId);
		if (errorMessage != null) {
			return errorMessage;
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "updating a properties on " + NodeInfo2.typeName(nodeType) + " node: " + nodeId + "...");

		// local objects
		CLocalization cLocalization = (CLocalization) session.getAttribute("localization");

		Node root = null;
		// Each node type needs its own right code, checked before any data is read. An unknown
		// node type falls out of the switch to "invalid node type".
		switch (nodeType) {
			case 4: { // test step
				errorMessage = JsonApiHelper.validateRight(session, 404);
				if (errorMessage != null) {
					return errorMessage;
				}
				// Reads the step as it appears in the session's timetag, so the new version is
				// built from the content the user is viewing, which is not necessarily the latest.
				Node xmlTestStepDetailsContent = ServiceLocator.getReader().getTestStepDetails(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlTestStepDetailsContent == null) {
					return JsonApiHelper.errorResponse("error fetching source details");
				}

				try {
					String newTestStepId = nodeId;
					// unchanged values
					String newTestStepNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlTestStepDetailsContent, "/form/formItem[@id='3']");
					String newTestStepAutomatable = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='4']/@value").getNodeValue();
					String newTestStepBlocks = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='5']/@value").getNodeValue();
					String newTestStepActor = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='6']/@value").getNodeValue();
					String newTestStepClass = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='7']/@value").getNodeValue();
					int newTestStepCriticalityAsInt;
					// An actor equal to the localized label of code 1 maps to criticality 10; any
					// other actor is re-read from form item 1 and converted through codeOf, so the
					// actor variable does not keep the value from item 6.
					if (newTestStepActor.equalsIgnoreCase(RequirementUtils.getTypeName((short) 1, cLocalization))) {
						newTestStepCriticalityAsInt = 10;
					} else {
						newTestStepActor = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='1']/@value").getNodeValue();
						newTestStepCriticalityAsInt = RequirementUtils.findRequirementTypeId(newTestStepActor, cLocalization);
					}
					String newTestStepValue = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='8']/@value").getNodeValue();
					// The value parameters are stored as a ';'-separated list and at least four
					// entries are required, e.g. "1;0;2;0" gives 1, 0, 2, 0. Fewer entries, or a
					// non-numeric entry, throws and leads to the crash response.
					String[] newTestStepValueParameters = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='8']/@parameters").getNodeValue().split(";");
					short valueParameter0 = Short.parseShort(newTestStepValueParameters[0]);
					short valueParameter1 = Short.parseShort(newTestStepValueParameters[1]);
					short valueParameter2 = Short.parseShort(newTestStepValueParameters[2]);
					short valueParameter3 = Short.parseShort(newTestStepValueParameters[3]);
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					// This is the history code recorded for the edit, and it differs per property:
					// 85 automatable, 83 blocks, 89 actor, 34 value. It stays -1 only when the
					// default branch returns early.
					int newTestStepEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					switch (propertyId) {
						case 4: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = RequirementUtils.getPriorityName(Short.parseShort(newTestStepAutomatable), cLocalization);
							newDisplayValue = RequirementUtils.getPriorityName(Short.parseShort(newProperetyValue), cLocalization);
							newTestStepAutomatable = newProperetyValue;
							newTestStepEfficiency = 85;
							break;
						}
						case 5: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = RequirementUtils.getStatusName(Short.parseShort(newTestStepBlocks), cLocalization);
							newDisplayValue = RequirementUtils.getStatusName(Short.parseShort(newProperetyValue), cLocalization);
							newTestStepBlocks = newProperetyValue;
							newTestStepEfficiency = 83;
							break;
						}
						// Only actor edits are checked for non-null rather than int, because the
						// value is free text that is mapped to a criticality in the same way as on
						// the read side.
						case 6: {
							errorMessage = JsonApiHelper.validateNotNull("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = newTestStepActor;
							newDisplayValue = newProperetyValue;
							if (newProperetyValue.equalsIgnoreCase(RequirementUtils.getTypeName((short) 1, cLocalization))) {
								newTestStepCriticalityAsInt = 10;
							} else {
								newTestStepCriticalityAsInt = RequirementUtils.findRequirementTypeId(newProperetyValue, cLocalization);
							}
							newTestStepEfficiency = 89;
							break;
						}
						// Changing the value clears all four value parameters to 0, so parameters
						// from the previous value are not carried into the new one.
						case 8: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = RequirementUtils.getRiskNameForScore(Integer.parseInt(newTestStepValue), cLocalization);
							newDisplayValue = RequirementUtils.getRiskNameForScore(Integer.parseInt(newProperetyValue), cLocalization);
							newTestStepValue = newProperetyValue;
							valueParameter0 = 0;
							valueParameter1 = 0;
							valueParameter2 = 0;
							valueParameter3 = 0;
							newTestStepEfficiency = 34;
							break;
						}
						default: {
							return JsonApiHelper.errorResponse("wrong fieldId");
						}
					} //end switch
					// current timetag number, 1 if it can't be read
					int theSpecifiedTT2int = 1;
					try {
						theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getReader().latestRequirementRevision(newTestStepId));
					} catch (NumberFormatException e) {
					}

					// The new timetag number is sent as a string; a positive id returned means the
					// row was inserted.
					int newTimeTagId = ServiceLocator.getInserter().createRequirementData(
							newTestStepId,
							newTestStepNotes,
							"" + newTestStepCriticalityAsInt,
							newTestStepAutomatable,
							newTestStepBlocks,
							newTestStepClass,
							"" + valueParameter0,
							"" + valueParameter1,
							"" + valueParameter2,
							"" + valueParameter3,
							newTestStepValue,
							"" + (theSpecifiedTT2int + 1));
					// Steps run in a fixed order: insert content, copy custom fields from the
					// content id currently referenced, then move the LATEST pointer. Fields must
					// be copied before the pointer moves, because getTestStepContentId still
					// resolves to the old content at that point. A failure after the insert
					// returns an error but leaves the inserted row in place.
					if (newTimeTagId > 0) {
						// copy custom fields
						int nodeTypeIfMine = -1;
						long rowCount = CopyHelper.insertAttributes((short) 4, ServiceLocator.getReader().getCurrentRequirementDataId(newTestStepId), "" + newTimeTagId);
						// A negative row count means the copy failed; zero is accepted, covering
						// content that has no custom fields.
						if (rowCount < 0) {
							return JsonApiHelper.errorResponse("couldn't copy custom fields to new content");
						}
						// point the node to the new timetag
						if (ServiceLocator.getInserter().moveRequirementTag(newTestStepId, "" + newTimeTagId) > 0) {
							//do history
							Calendar cal = CCalendarUtils.getTimezonedInstance();
							// History is only written after the pointer has moved successfully;
							// its return value is ignored.
							ServiceLocator.getInserter().insertChange(
									"4",
									"" + newTestStepId,
									CCalendarUtils.calendarToString(cal),
									"" + session.getAttribute("user_id"),
									"" + newTestStepEfficiency,
									oldDisplayValue + " --> " + newDisplayValue);
						} else {
							return JsonApiHelper.errorResponse("couldn't assign LATEST timetag");
						}
					} else {
						return JsonApiHelper.errorResponse("couldn't insert new content");
					}
					return JsonApiHelper.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return JsonApiHelper.crashResponse();
				}
			}
			// Execution edits follow the same versioned sequence as test steps, with status and
			// priority as the only editable properties.
			case 5: { // execution
				errorMessage = JsonApiHelper.validateRight(session, 504);
				if (errorMessage != null) {
					return errorMessage;
				}
				Node xmlTestExecution = ServiceLocator.getReader().getSpecification(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlTestExecution == null) {
					return JsonApiHelper.errorResponse("error fetching source details");
				}

				try {
					String newTestExecutionId = nodeId;
					// unchanged values
					String newTestExecutionTitle = CXmlDocumentFactory.getNodeFromXPath(xmlTestExecution, "/form/formItem[@id='1']/@value").getNodeValue();
					String newTestExecutionNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlTestExecution, "/form/formItem[@id='3']");
					String newTestExecutionCriticality = CXmlDocumentFactory.getNodeFromXPath(xmlTestExecution, "/form/formItem[@id='5']/@value").getNodeValue();
					String newTestExecutionStatusAsString = CXmlDocumentFactory.getNodeFromXPath(xmlTestExecution, "/form/formItem[@id='4']/@value").getNodeValue();
					String newTestExecutionEstimate = CXmlDocumentFactory.getNodeFromXPath(xmlTestExecution, "/form/formItem[@id='6']/@value").getNodeValue();
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newTestExecutionEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					// Execution history codes are 83 for status and 85 for priority, the reverse
					// of the test step pairing.
					switch (propertyId) {
						case 4: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReportStatusPriority.getStatusName(Short.parseShort(newTestExecutionStatusAsString));
							newDisplayValue = ReportStatusPriority.getStatusName(Short.parseShort(newProperetyValue));
							newTestExecutionStatusAsString = newProperetyValue;
							newTestExecutionEfficiency = 83;
							break;
						}
						case 5: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReportStatusPriority.getPriorityName(Short.parseShort(newTestExecutionCriticality));
							newDisplayValue = ReportStatusPriority.getPriorityName(Short.parseShort(newProperetyValue));
							newTestExecutionCriticality = newProperetyValue;
							newTestExecutionEfficiency = 85;
							break;
						}
						default: {
							return JsonApiHelper.errorResponse("wrong fieldId");
						}
					} //end switch

					int theSpecifiedTT2int = 1;
					try {
						theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getReader().latestSpecRevision(newTestExecutionId));
					} catch (NumberFormatException e) {
					}
					int newTimeTagId = ServiceLocator.getInserter().insertSpecificationContent(
							newTestExecutionId,
							newTestExecutionTitle,
							newTestExecutionNotes,
							newTestExecutionCriticality,
							newTestExecutionStatusAsString,
							"" + (theSpecifiedTT2int + 1),
							newTestExecutionEstimate);
					if (newTimeTagId > 0) {
						// copy custom fields
						int nodeTypeIfMine = -1;
						long rowCount = CopyHelper.insertAttributes((short) 5, ServiceLocator.getReader().getCurrentSpecificationDataId(newTestExecutionId), "" + newTimeTagId);
						if (rowCount < 0) {
							return JsonApiHelper.errorResponse("couldn't copy custom fields to new content");
						}
						// point the node to the new timetag
						if (ServiceLocator.getInserter().moveSpecificationTag(newTestExecutionId, "" + newTimeTagId) > 0) {
							//do history
							Calendar cal = CCalendarUtils.getTimezonedInstance();
							ServiceLocator.getInserter().insertChange(
									"5",
									"" + newTestExecutionId,
									CCalendarUtils.calendarToString(cal),
									"" + session.getAttribute("user_id"),
									"" + newTestExecutionEfficiency,
									oldDisplayValue + " --> " + newDisplayValue);
						} else {
							return JsonApiHelper.errorResponse("couldn't assign LATEST timetag");
						}
					} else {
						return JsonApiHelper.errorResponse("couldn't insert new content");
					}
					return JsonApiHelper.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return JsonApiHelper.crashResponse();
				}
			}
			case 6: { // issue
				errorMessage = JsonApiHelper.validateRight(session, 604);
				if (errorMessage != null) {
					return errorMessage;
				}

				// Issue title and notes come from the description document, while the other fields
				// come from the details document. Both reads must succeed, and each one uses the
				// session timetag.
				Node xmlIssueDetailsContent = ServiceLocator.getReader().getIssueDescription(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlIssueDetailsContent == null) {
					return JsonApiHelper.errorResponse("error fetching source details");
				}
				String newIssueTitle = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlIssueDetailsContent, "/form/formItem[@id='1']");
				String newIssueNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlIssueDetailsContent, "/form/formItem[@id='2']");
				String newIssueReqId = ServiceLocator.getReader().getLastRevisionAssetRule(nodeId);
				Node xmlIssueDetailsContent2 = ServiceLocator.getReader().getIssueDetails(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlIssueDetailsContent2 == null) {
					return JsonApiHelper.errorResponse("error fetching source details");
				}
				try {
					String newIssueId = nodeId;
					// unchanged values
					String newIssueStatus = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='2']/@value").getNodeValue();
					String newIssuePriority = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='10']/@value").getNodeValue();
					String newIssueUserPriority = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='13']/@value").getNodeValue();
					String newIssueAssignedTo = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='3']/@value").getNodeValue();
					String newIssueApprovedByUser = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='7']/@value").getNodeValue();
					// These reads are discarded, but a missing item still throws and ends in the
					// crash response, so items 6 and 8 must be present.
					CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='6']/@value").getNodeValue();
					CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='8']/@value").getNodeValue();
					String newIssueUpdatedOn = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='11']/@value").getNodeValue();
					String newIssueUpdatedByUser = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='30']/@value").getNodeValue();
					String newIssueExpiresOn = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='31']/@value").getNodeValue();
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newIssueEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					// Issue history codes are 85 for status, 83 for priority and 89 for user
					// priority.
					switch (propertyId) {
						case 2: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = TestStatusUtils.levelLabel(Short.parseShort(newIssueStatus));
							newDisplayValue = TestStatusUtils.levelLabel(Short.parseShort(newProperetyValue));
							newIssueStatus = newProperetyValue;
							newIssueEfficiency = 85;
							break;
						}
						case 10: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = TestStatusUtils.priorityLabel(Short.parseShort(newIssuePriority));
							newDisplayValue = TestStatusUtils.priorityLabel(Short.parseShort(newProperetyValue));
							newIssuePriority = newProperetyValue;
							newIssueEfficiency = 83;
							break;
						}
						case 13: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = TestStatusUtils.getTestTypeName((int) Short.parseShort(newIssueUserPriority));
							newDisplayValue = TestStatusUtils.getTestTypeName((int) Short.parseShort(newProperetyValue));
							newIssueUserPriority = newProperetyValue;
							newIssueEfficiency = 89;
							break;
						}
						default: {
							return JsonApiHelper.errorResponse("wrong fieldId");
						}
					} //end switch
					// current timetag number, 1 if it can't be read
					int theSpecifiedTT2int = 1;
					try {
						theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getReader().latestTestRevision(newIssueId));
					} catch (NumberFormatException e) {
					}
					int newTimeTagId = ServiceLocator.getInserter().insertTestContent(
							newIssueId,
							newIssuePriority,
							newIssueUpdatedOn,
							newIssueUserPriority,
							newIssueStatus,
							newIssueAssignedTo,
							newIssueNotes,
							newIssueTitle,
							newIssueApprovedByUser,
							newIssueReqId,
							newIssueUpdatedByUser,
							newIssueExpiresOn,
							"" + (theSpecifiedTT2int + 1));
					if (newTimeTagId > 0) {
						// copy custom fields
						int nodeTypeIfMine = -1;
						long rowCount = CopyHelper.insertAttributes((short) 6, ServiceLocator.getReader().getTestDataIdsByTag(newIssueId), "" + newTimeTagId);
						if (rowCount < 0) {
							return JsonApiHelper.errorResponse("couldn't copy custom fields to new content");
						}
						// point the node to the new timetag
						if (ServiceLocator.getInserter().moveTestTag(newIssueId, "" + newTimeTagId) > 0) {
							//do history
							Calendar cal = CCalendarUtils.getTimezonedInstance();
							ServiceLocator.getInserter().insertChange(
									"6",
									"" + newIssueId,
									CCalendarUtils.calendarToString(cal),
									"" + session.getAttribute("user_id"),
									"" + newIssueEfficiency,
									oldDisplayValue + " --> " + newDisplayValue);
						} else {
							return JsonApiHelper.errorResponse("couldn't assign LATEST timetag");
						}
					} else {
						return JsonApiHelper.errorResponse("couldn't insert new content");
					}
					return JsonApiHelper.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return JsonApiHelper.crashResponse();
				}
			}
			// Testcases are not versioned: they are updated in place, with no timetag and no
			// custom field copy.
			case 7: { // testcase
				errorMessage = JsonApiHelper.validateRight(session, 631);
				if (errorMessage != null) {
					return errorMessage;
				}
				Node xmlTestcaseDetailsContent = ServiceLocator.getReader().getTestcaseDetails(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlTestcaseDetailsContent == null) {
					return JsonApiHelper.errorResponse("error fetching source details");
				}

				try {
					String newTestcaseId = nodeId;
					// unchanged values
					String newTestcaseName = CXmlDocumentFactory.getNodeFromXPath(xmlTestcaseDetailsContent, "/form/formItem[@id='1']/@value").getNodeValue();
					String newTestcaseDescription = CXmlDocumentFactory.getNodeFromXPath(xmlTestcaseDetailsContent, "/form/formItem[@id='2']/@value").getNodeValue();
					String newTestcaseAutomatable = CXmlDocumentFactory.getNodeFromXPath(xmlTestcaseDetailsContent, "/form/formItem[@id='8']/@value").getNodeValue();
					String newTestcaseStatus = CXmlDocumentFactory.getNodeFromXPath(xmlTestcaseDetailsContent, "/form/formItem[@id='3']/@value").getNodeValue();
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newTestcaseEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					switch (propertyId) {
						case 3: {
							// The new value must be a boolean string, while the stored value reads
							// as "1" for true. For history the old value is compared against "1"
							// and the new value against "true".
							errorMessage = JsonApiHelper.validateBoolean("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = newTestcaseStatus.equalsIgnoreCase("1") ? cLocalization.getTerm("label.True") : cLocalization.getTerm("label.False");
							newDisplayValue = newProperetyValue.equalsIgnoreCase("true") ? cLocalization.getTerm("label.True") : cLocalization.getTerm("label.False");
							newTestcaseStatus = newProperetyValue;
							newTestcaseEfficiency = 18;
							break;
						}
						case 8: {
							errorMessage = JsonApiHelper.validateBoolean("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = newTestcaseAutomatable.equalsIgnoreCase("1") ? cLocalization.getTerm("label.True") : cLocalization.getTerm("label.False");
							newDisplayValue = newProperetyValue.equalsIgnoreCase("true") ? cLocalization.getTerm("label.True") : cLocalization.getTerm("label.False");
							newTestcaseAutomatable = newProperetyValue;
							newTestcaseEfficiency = 19;
							break;
						}
						default: {
							return JsonApiHelper.errorResponse("wrong fieldId");
						}
					} //end switch

					// Name and description are rewritten from their current values along with the
					// changed flag; a result of 0 or less counts as failure.
					boolean success = (ServiceLocator.getUpdater().updateTestcaseName(newTestcaseId, newTestcaseName,
							newTestcaseDescription, newTestcaseStatus,
							newTestcaseAutomatable) > 0) ? true : false;
					if (!success) {
						return JsonApiHelper.errorResponse("couldn't update testcase");
					} else {
						//do history
						Calendar cal = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange(
								"7",
								"" + newTestcaseId,
								CCalendarUtils.calendarToString(cal),
								"" + session.getAttribute("user_id"),
								"" + newTestcaseEfficiency,
								oldDisplayValue + " --> " + newDisplayValue);
					}
					return JsonApiHelper.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return JsonApiHelper.crashResponse();
				}
			}
			case 9: { // release
				errorMessage = JsonApiHelper.validateRight(session, 722);
				if (errorMessage != null) {
					return errorMessage;
				}
				// Release details come back as an XML string and are parsed, with the first child
				// used as the root.
				Node xmlProjectDetailsContent = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getReleaseDetailsXml(nodeId, false, false, cLocalization)).getFirstChild();
				if (xmlProjectDetailsContent == null) {
					return JsonApiHelper.errorResponse("error fetching source details");
				}

				try {
					String newProjectId = nodeId;
					// unchanged values
					String newProjectName = CXmlDocumentFactory.getNodeFromXPath(xmlProjectDetailsContent, "/form/formItem[@id='1']/@value").getNodeValue();
					String newProjectStatus = CXmlDocumentFactory.getNodeFromXPath(xmlProjectDetailsContent, "/form/formItem[@id='8']/@value").getNodeValue();
					String newProjectEndDate = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlProjectDetailsContent, "/form/formItem[@id='10']");
					String newProjectStartDate = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlProjectDetailsContent, "/form/formItem[@id='6']");
					String newProjectDescription = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlProjectDetailsContent, "/form/formItem[@id='7']");
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newProjectEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					switch (propertyId) {
						case 8: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}

							oldDisplayValue = ReportStatus.getStatusName(Short.parseShort(newProjectStatus));
							newDisplayValue = ReportStatus.getStatusName(Short.parseShort(newProperetyValue));
							newProjectStatus = newProperetyValue;
							newProjectEfficiency = 83;
							break;
						}
						default: {
							return JsonApiHelper.errorResponse("wrong fieldId");
						}
					} //end switch

					// Releases are also updated in place. The error text says "testcase" even in
					// this branch.
					if (ServiceLocator.getUpdater().updateSprintDetails(newProjectId, newProjectName, newProjectDescription,
							newProjectStatus, newProjectStartDate, newProjectEndDate) <= 0) {
						return JsonApiHelper.errorResponse("couldn't update testcase");
					} else {

						Calendar cal = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange(
								"9",
								"" + newProjectId,
								CCalendarUtils.calendarToString(cal),
								"" + session.getAttribute("user_id"),
								"" + newProjectEfficiency,
								oldDisplayValue + " --> " + newDisplayValue);
					}

					return JsonApiHelper.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return JsonApiHelper.crashResponse();
				}
			}
			case 10: { // requirement
				errorMessage = JsonApiHelper.validateRight(session, 804);
				if (errorMessage != null) {
					return errorMessage;
				}
				// A negative result from the type tables stops the edit before the requirement is
				// read.
				if (ReqTypes.checkReady() < 0) {
					return JsonApiHelper.errorResponse("error fetching source details");
				}
				Node xmlRequirementDetailsContent = ServiceLocator.getReader().getDefectForm(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"), false);
				if (xmlRequirementDetailsContent == null) {
					return JsonApiHelper.errorResponse("error fetching source details");
				}
				// the codes the form shows as labels, carried over as stored
				Hashtable storedDefect = ServiceLocator.getReader().getDefectRecord(nodeId, "" + session.getAttribute("timetag_id"));

				try {
					String newRequirementId = nodeId;
					// This value is discarded, but the read still requires form item 1 to exist.
					CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='1']/@value").getNodeValue();
					String newRequirementTitle = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlRequirementDetailsContent, "/form/formItem[@id='2']");
					String newRequirementStatus = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='5']/@value").getNodeValue();
					String newRequirementReqType = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='3']/@value").getNodeValue();
					String newRequirementPriority = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='4']/@value").getNodeValue();
					String newRequirementDetails = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlRequirementDetailsContent, "/form/formItem[@id='6']");
					String newRequirementReleaseId = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='7']/@value").getNodeValue();
					String newRequirementInternalId = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='12']/@value").getNodeValue();
					String newRequirementUserPriority = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='13']/@value").getNodeValue();
					String newRequirementNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlRequirementDetailsContent, "/form/formItem[@id='14']");

					String newRequirementCreatedByUser = null, newRequirementAssignedUser = null,
							newRequirementApprovedByUser = null,
							newRequirementApprovalDate = null, newRequirementCreatedOn = null;
					// optional items
					try {
						newRequirementCreatedByUser = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='8']/@value").getNodeValue();
					} catch (Exception e) {
					}
					try {
						newRequirementAssignedUser = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='9']/@value").getNodeValue();
					} catch (Exception e) {
					}
					try {
						newRequirementApprovedByUser = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='10']/@value").getNodeValue();
					} catch (Exception e) {
					}
					try {
						newRequirementApprovalDate = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='11']/@value").getNodeValue();
					} catch (Exception e) {
					}
					try {
						newRequirementCreatedOn = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='15']/@value").getNodeValue();
					} catch (Exception e) {
					}
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newRequirementEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					switch (propertyId) {
						case 3: {
							// these types reset the internal id to 0
							switch (Short.parseShort(newProperetyValue)) {
								case 10:
								case 20:
								case 40:
								case 50: {
									newRequirementInternalId = "0";
									break;
								}
								default: {
									break;
								}
							}
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReportFieldUtils.statusLabel(Short.parseShort(newRequirementReqType), cLocalization);
							newDisplayValue = ReportFieldUtils.statusLabel(Short.parseShort(newProperetyValue), cLocalization);
							newRequirementReqType = newProperetyValue;
							newRequirementEfficiency = 83;
							break;
						}
						case 4: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReportFieldUtils.severityLabel(Short.parseShort(newRequirementPriority), cLocalization);
							newDisplayValue = ReportFieldUtils.severityLabel(Short.parseShort(newProperetyValue), cLocalization);
							newRequirementPriority = newProperetyValue;
							newRequirementEfficiency = 84;
							break;
						}
						case 5: {
							errorMessage = JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReportFieldUtils.priorityLabel(Short.parseShort(newRequirementStatus), cLocalization);
							newDisplayValue = ReportFieldUtils.priorityLabel(Short.parseShort(newProperetyValue), cLocalization);
							newRequirementStatus = newProperetyValue;
							newRequirementEfficiency = 85;
							break;
						}
						default: {
							return JsonApiHelper.errorResponse("wrong fieldId");
						}
					}
					// current timetag number, 1 if it can't be read
					int theSpecifiedTT2int = 1;
					try {
						theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getReader().latestDefectRevision(newRequirementId));
					} catch (NumberFormatException e) {
					}
					// Missing creator or assignee names are sent as "999". Names that are present
					// are looked up in the AppContext maps, and a name with no entry becomes the
					// string "null". Missing approval and creation dates are sent as "".
					int newTimeTagId = ServiceLocator.getInserter().insertDefectData(newRequirementId, newRequirementTitle,
							newRequirementStatus,
							newRequirementPriority,
							newRequirementReqType,
							newRequirementDetails,
							"" + storedDefect.get("reproducibility"),
							(newRequirementCreatedByUser != null) ? "" + AppContext.defectPlatformIdsByName.get(newRequirementCreatedByUser) : "999",
							(newRequirementAssignedUser != null) ? "" + AppContext.defectOsIdsByName.get(newRequirementAssignedUser) : "999",
							newRequirementApprovedByUser, newRequirementApprovalDate != null ? newRequirementApprovalDate : "",// can be "" but not null
							newRequirementInternalId,
							"" + storedDefect.get("fix_type"),
							newRequirementNotes,
							newRequirementCreatedOn != null ? newRequirementCreatedOn : "",// can be "" but not null
							"" + (theSpecifiedTT2int + 1));
					if (newTimeTagId > 0) {
						// copy custom fields
						int nodeTypeIfMine = -1;
						long rowCount = CopyHelper.insertAttributes((short) 10, ServiceLocator.getReader().getCurrentDefectDataId(newRequirementId), "" + newTimeTagId);
						if (rowCount < 0) {
							return JsonApiHelper.errorResponse("couldn't copy custom fields to new content");
						}

						// point the node to the new timetag
						if (ServiceLocator.getInserter().moveDefectTag(newRequirementId, "" + newTimeTagId) > 0) {
							//do history
							Calendar currentCalendar = CCalendarUtils.getTimezonedInstance();
							ServiceLocator.getInserter().insertChange("10", "" + newRequirementId,
									CCalendarUtils.calendarToString(currentCalendar), "" + session.getAttribute("user_id"),
									"" + newRequirementEfficiency, oldDisplayValue + " --> " + newDisplayValue);
						} else {
							return JsonApiHelper.errorResponse("couldn't assign LATEST timetag");
						}
					} else {
						return JsonApiHelper.errorResponse("couldn't insert new content");
					}

					return JsonApiHelper.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return JsonApiHelper.crashResponse();
				}
			}
			// Exploratory sessions allow priority edits only. The insert, pointer update and
			// history all run inside the case, and custom fields are not copied.
			case 35: { // exploratory session
				errorMessage = JsonApiHelper.validateRight(session, 780);
				if (errorMessage != null) {
					return errorMessage;
				}

				String xmlExploratorySessionDetailsContent=ServiceLocator.getReader().getSessionDetailsXml(nodeId,cLocalization);
				System.out.println("- - - - xmlExploratorySessionDetailsContent = "+xmlExploratorySessionDetailsContent);
				root = CXmlDocumentFactory.createXMLDoc(xmlExploratorySessionDetailsContent).getFirstChild();
				if (root == null) {
					return JsonApiHelper.errorResponse("error fetching source details");
				}

				try {
					String exploratorySessionId = nodeId;
					CXmlDocumentFactory.getNodeFromXPath(root, "/form/formItem[@id='1']/@value").getNodeValue();
					String exploratorySessionPriority = CXmlDocumentFactory.getNodeFromXPath(root, "/form/formItem[@id='3']/@value").getNodeValue();
					String exploratorySessionCharter = CXmlDocumentFactory.getNodeTextOrCDataContent(root, "/form/formItem[@id='4']");
					String exploratorySessionNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(root, "/form/formItem[@id='5']");
					String exploratorySessionTimeSpent = CXmlDocumentFactory.getNodeFromXPath(root, "/form/formItem[@id='16']/@value").getNodeValue();
					// A space is appended to the stored duration before it is converted to
					// seconds, because the new content stores time spent in seconds.
					String timeSpentSeconds=""+CCalendarUtils.durationStringToSecondTime(exploratorySessionTimeSpent+" ");


					System.out.println("- - - - exploratorySessionPriority  = "+exploratorySessionPriority);
					System.out.println("- - - - exploratorySessionCharter   = "+exploratorySessionCharter);
					System.out.println("- - - - exploratorySessionNotes     = "+exploratorySessionNotes);
					System.out.println("- - - - exploratorySessionTimeSpent = "+exploratorySessionTimeSpent);

					//changed values
					String newDisplayValue="";
					String oldDisplayValue="";
					switch (propertyId) {
						case 3: {
							System.out.println("- - - - UPDATE PRIORITY");
							errorMessage=JsonApiHelper.validateInt("fieldValue", newProperetyValue);
							if (errorMessage!=null) {
								return errorMessage;
							}
							String newExploratorySessionPriority=newProperetyValue;
							oldDisplayValue=TestStatusUtils.levelLabel(Short.parseShort(exploratorySessionPriority));
							newDisplayValue=TestStatusUtils.levelLabel(Short.parseShort(newExploratorySessionPriority));

							// current timetag number, 1 if it can't be read
							int theSpecifiedTT2int = 1;
							try {
								theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getReader().getSessionTimeTag(exploratorySessionId));
							} catch (NumberFormatException e) {
							}
							// The four "25" arguments are fixed and take the place of whatever the
							// session held in those columns; history code 85 is also fixed.
							int newTimeTagId=ServiceLocator.getInserter().insertExplContent(exploratorySessionId,
								newExploratorySessionPriority, exploratorySessionCharter, exploratorySessionNotes,"25","25","25","25", timeSpentSeconds, ""+(theSpecifiedTT2int+1)
							);
							if (newTimeTagId<=0){
								return JsonApiHelper.errorResponse("couldn't insert new content");
							}
							// point the node to the new timetag
							if (ServiceLocator.getInserter().moveExploratorySessionTag(exploratorySessionId, ""+newTimeTagId)<=0) {
								return JsonApiHelper.errorResponse("couldn't assign LATEST timetag");
							}

							//do history
							Calendar cal=CCalendarUtils.getTimezonedInstance();
							ServiceLocator.getInserter().insertChange("35", ""+exploratorySessionId, CCalendarUtils.calendarToString(cal), ""+session.getAttribute("user_id"), ""+85, oldDisplayValue+" --> "+newDisplayValue);
							break;
						}
						default: {
							return JsonApiHelper.errorResponse("wrong fieldId");
						}
					}

					return JsonApiHelper.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return JsonApiHelper.crashResponse();
				}
			}
		} //end switch

		// Reached only for node types the switch does not handle, because every handled case
		// returns from inside its own block.
		return JsonApiHelper.errorResponse("invalid node type");
	}

    // =========================================================================
    // Functions related to logging
    // =========================================================================

	public static String queryRecord(HttpSession session, String sessionId, String testcaseId, String agentType, String agentId, String queryType)
	{
		String errorMessage = JsonApiHelper.validateInt("id",sessionId);
		if (errorMessage != null)
			return errorMessage;
		
		// A value that is not a plain date may still be a valid date-time:
		if(JsonApiHelper.validateDate("date",testcaseId)!=null){
			errorMessage = JsonApiHelper.validateDateTime("date",testcaseId);
			if (errorMessage != null)
				return errorMessage;
		}
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().setDateIfNotSet(Integer.parseInt(sessionId),testcaseId,agentType,agentId,queryType));
	}

	public static String queryRecordSummary(HttpSession session, String sessionId, String testcaseId, String agentType, String agentId, String queryType)
	{
		String errorMessage = JsonApiHelper.validateInt("id",sessionId);
		if (errorMessage != null)
			return errorMessage;
		
		// A value that is not a plain date may still be a valid date-time:
		if(JsonApiHelper.validateDate("date",testcaseId)!=null){
			errorMessage = JsonApiHelper.validateDateTime("date",testcaseId);
			if (errorMessage != null)
				return errorMessage;
		}
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().setDate(Integer.parseInt(sessionId),testcaseId,agentType,agentId,queryType));
	}
    
    
    // =========================================================================
    // General functions
    // =========================================================================

    
    /**
     * Imports the uploaded file of the given import type and format.
     */
	public static String importFile(HttpSession session, HttpServletRequest request, String filename, 
			String importType, String importFormat, String conflictResolution)
	{
        // Verify input parameters:
        String message = JsonApiHelper.validateNotNull("filename", filename);
        if (message != null)
            return message;
        message = JsonApiHelper.validateImportType("importType", importType);
        if (message != null)
            return message;
        message = JsonApiHelper.validateImportFormat("importFormat", importFormat);
        if (message != null)
            return message;
        message = JsonApiHelper.validateImportAction("conflictResolution", conflictResolution);
        if (message != null)
            return message;
		
        // Ensure have Right to perform the operation:
        switch (Short.parseShort(importType))
        {
        case 1:
            message = JsonApiHelper.validateRight(session, 350);
            if (message != null)
                return message;
            break;
        case 2:
            message = JsonApiHelper.validateRight(session, 460);
            if (message != null)
                return message;
            break;
        case 3:
            message = JsonApiHelper.validateRight(session, 560);
            if (message != null)
                return message;
            break;
        case 4:
            message = JsonApiHelper.validateRight(session, 660);
            if (message != null)
                return message;
            break;
        case 5:
            message = JsonApiHelper.validateRight(session, 699);
            if (message != null)
                return message;
            break;
        case 6:
            message = JsonApiHelper.validateRight(session, 665);
            if (message != null)
                return message;
            break;
        case 7:
            message = JsonApiHelper.validateRight(session, 1415);
            if (message != null)
                return message;
            break;
        case 9:
            message = JsonApiHelper.validateRight(session, 240);
            if (message != null)
                return message;
            break;
        case 10:
            message = JsonApiHelper.validateRight(session, 660);
            if (message != null)
                return message;
            break;
        case 20:
            message = JsonApiHelper.validateRights(session, 350, 460);
            if (message != null)
                return message;
            break;
        case 21:
            message = JsonApiHelper.validateRights(session, 460, 560);
            if (message != null)
                return message;
            break;
        case 22:
            message = JsonApiHelper.validateRights(session, 560, 660);
            if (message != null)
                return message;
            break;
        case 23:
            message = JsonApiHelper.validateRights(session, 460, 660);
            if (message != null)
                return message;
            break;
        case 24:
            message = JsonApiHelper.validateRights(session, 460, 460);
            if (message != null)
                return message;
            break;
        case 25:
            message = JsonApiHelper.validateRights(session, 560, 560);
            if (message != null)
                return message;
            break;
        case 30:
            message = JsonApiHelper.validateRights(session, 460, 660);
            if (message != null)
                return message;
            break;

            default:
                break;
        }
        
        short action = 1;

        if (conflictResolution != null)
            action = Short.parseShort(conflictResolution);

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                "{STANDARD      }  ", "filename           : " + filename);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                "{STANDARD      }  ", "import type        : " + importType);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                "{STANDARD      }  ", "import format      : " + importFormat);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                "{STANDARD      }  ", "conflict resolution: " + action);

        int fileSize = request.getContentLength();
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                "{STANDARD      }  ", "import file size: " + fileSize + " bytes");

        String resp = "";

        try {
            resp = ServiceLocator.getInserter().uploadAndImport(session, request, filename, fileSize, 
                    Short.parseShort(importType), Short.parseShort(importFormat), action);

        } catch (Exception e) {  
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
                    "[disp attach   ]  ", "couldn't import file");
            e.printStackTrace();
            return JsonApiHelper.errorResponse("Couldn't import file!");
        }

        return resp;
	}

	public static String importFileDefault(HttpSession session, HttpServletRequest request, String filename)
	{
		return importPackage(session, request, filename, null, null);
	}

	/**
     * Imports a package on server (from the provider linked to the specified package id).
     */
	public static String importPackage(HttpSession session, HttpServletRequest request, String packageId, String licenseContact, String title)
	{
        // Verify input parameters
        String message = JsonApiHelper.validateNotNull("packageId", packageId);
        if (message != null)
            return message;
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                "{STANDARD      }  ", "packageId          : " + packageId);
		
        // Response summary:
        int nbInsertSuccess = 0;
        int nbInsertFailure = 0;
        int nbUpdateSuccess = 0;
        int nbUpdateFailure = 0;
        Vector failedFiles = new Vector();
        Vector invalidFiles = new Vector();
        
        // read and parse JSON catalog:
        String packageName = "";
        String providerEmail="";
        
        String jsonCatalog = fetchProvidersJson(true);
        JSONObject jsonObject;
        JSONArray jsonArray,jsonArray2;
        System.out.println("- - - - jsonCatalog = "+jsonCatalog);
        jsonObject = new JSONObject(jsonCatalog);
        jsonArray = jsonObject.getJSONArray("providers");

        // parse json:
        JSONObject json_provider, json_package, file;
        // search and return:
        for (int i = 0 ; i < jsonArray.length() ; i++) { // for each provider
            json_provider = jsonArray.getJSONObject(i);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
            		"{STANDARD      }  ", "reading provider " + json_provider.getString("name") + "...");
            if (packageId.startsWith(json_provider.getString("provider_id"))){ // for the concerned provider
            	providerEmail = json_provider.getString("email");
            	jsonArray2 = json_provider.getJSONArray("packages");
                for (int j = 0; j < jsonArray2.length(); j++){ // for each package
                    json_package = jsonArray2.getJSONObject(j);
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                    		"{STANDARD      }  ", "reading package " + json_package.getString("name") + "...");
                    
                    if (packageId.endsWith(json_package.getString("package_id"))) 
                    {	// package to import FOUND. Parse its files and perform import.
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                                "{STANDARD      }  ", "package " + packageId + " found!");
                    	packageName = json_package.getString("name");
                    	
                        JSONArray jsonArray3 = json_package.getJSONArray("files");
                        for (int k = 0; k < jsonArray3.length(); k++) { // for each file
                            file = jsonArray3.getJSONObject(k);
                            String url= json_provider.getString("url") + "/"+file.getString("path");
                            String file_type= file.getString("type");
                        	CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                        			"{STANDARD      }  ", "reading file " + file_type + "...");
                        	
                            String localFilename = null;
                            URL fileURL = null;
                            try {
                                // Check if URL is valid:
                            	fileURL = new URL(url);
                            }  
                            catch (MalformedURLException mue) {  // if the url is not supported
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
                                        "[thread utils  ]  ", "invalid URL ");
                                return JsonApiHelper.errorResponse("invalid URL!");
                            }

                            // Check if URL points to existing file:
                            if (!CFileUtils.doesExist(fileURL))
                                return JsonApiHelper.errorResponse("File does not exist!");

                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                            		"{STANDARD      }  ", "file  exists :)");

                            int nodeTypeForPackage = -1;
                            // map the file type to the import type:
                            if (file_type.equalsIgnoreCase("requirements"))
                            	nodeTypeForPackage = 2;
                            else if (file_type.equalsIgnoreCase("specifications"))
                            	nodeTypeForPackage = 3;
                            else if (file_type.equalsIgnoreCase("tests"))
                            	nodeTypeForPackage = 4;
                            else if (file_type.equalsIgnoreCase("requirements-specifications"))
                            	nodeTypeForPackage = 21;
                            else if (file_type.equalsIgnoreCase("specifications-tests"))
                            	nodeTypeForPackage = 22;
                            else if (file_type.equalsIgnoreCase("requirements-tests"))
                            	nodeTypeForPackage = 23;
                            else if (file_type.equalsIgnoreCase("requirements-requirements"))
                            	nodeTypeForPackage = 24;
                            else if (file_type.equalsIgnoreCase("specifications-specifications"))
                            	nodeTypeForPackage = 25;
                            else if (file_type.equalsIgnoreCase("automation"))
                            	nodeTypeForPackage = 40;
                            else if (file_type.equalsIgnoreCase("glossary"))
								nodeTypeForPackage = 8;
                                
                            // Import file:
                            String response = "";
                            try {
                            	response = ServiceLocator.getInserter().importPackageFromUrl(session, request, url, (short) nodeTypeForPackage, (short) 1, (short) 1);
                            } catch (Exception e) {
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
                                		"[disp attach   ]  ", "couldn't import file");
                                e.printStackTrace();
                                failedFiles.add(CFileUtils.getFilenameOutOfAPath(url, '/'));
                                continue;
                            }
                            JSONObject jsonObject_2 = new JSONObject(response);
                            if (JsonApiHelper.isFailure(response)){
                            	invalidFiles.add(CFileUtils.getFilenameOutOfAPath(url, '/'));
                            }
                            // update response summary:
                            nbInsertSuccess += jsonObject_2.getInt("nbInsertSuccess");
                            nbInsertFailure += jsonObject_2.getInt("nbInsertFailure");
                            nbUpdateSuccess += jsonObject_2.getInt("nbUpdateSuccess");
                            nbUpdateFailure += jsonObject_2.getInt("nbUpdateFailure");
                        }

                        // Alert Vendor package is installed:
                        if (licenseContact != null && title != null){
	                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
		                			"{COMMON        }  ", "provider's email: " + providerEmail);
	                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
	                			"{COMMON        }  ", "packageName     : " + packageName);
	
		                    String userName = (String)session.getAttribute("user_name");
		                    String serverName = AppContext.applicationConfigBackup.getServer();
		                    String databaseName = AppContext.applicationConfigBackup.getName();
		                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
		                			"{COMMON        }  ", "userName        : " + userName);
		                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
		                			"{COMMON        }  ", "serverName      : " + serverName);
		                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
		                			"{COMMON        }  ", "databaseName    : " + databaseName);
		                    StringBuffer sb = new StringBuffer();   
		                    sb.append("<packageId>" + CTextUtils.escapeAttributeString(packageId) + "</packageId>");
		                    sb.append("<packageName>" + CTextUtils.escapeAttributeString(packageName) + "</packageName>");
		                    sb.append("<serverName>" + CTextUtils.escapeAttributeString(serverName) + "</serverName>");
		                    sb.append("<databaseName>" + CTextUtils.escapeAttributeString(databaseName) + "</databaseName>");
		                    sb.append("<licenseContactName>" + CTextUtils.escapeAttributeString(licenseContact) + "</licenseContactName>");
		                    sb.append("<Importer>" + CTextUtils.escapeAttributeString(userName) + "</Importer>");
		
		                	CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
		                			"{COMMON        }  ", "xml report: " + sb.toString());
		                	Vector v = new Vector();
		                	v.add("notifications@mail.example");
		                	CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
		                			"{COMMON        }  ", "preparing sending import package notification to provider...");
		                	EmailBuilderThread2 e2 = new EmailBuilderThread2(title, v, false, true, sb.toString());
		                	CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
		                			"{COMMON        }  ", "sending import package notification to provider...");
		                	e2.start();
		                	CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
		                			"{COMMON        }  ", "started import package notification to provider...");
                        }             	
                        return JsonApiHelper.importSummaryResponse(
                        		nbInsertSuccess, nbInsertFailure, nbUpdateSuccess, nbUpdateFailure,
                        		failedFiles, invalidFiles);
                    }
                }// for each package 
            }// for the concerned provider
        }// for each provider
        
        return JsonApiHelper.errorResponse("Package "+packageId +" not found;");
	}

   public static String importPackageByKey(HttpSession session, HttpServletRequest request, String packageId, String licenseKey)
   {
       // Verify input parameters
       String message = JsonApiHelper.validateNotNull("packageId", packageId);
       if (message != null)
           return message;

       message = JsonApiHelper.validateNotNull("licenseKey", licenseKey);
       if (message != null)
           return message;
       
       message = SessionAuthHelper.checkLicenseEntry(packageId, licenseKey);
       if (message != null)
           return message;
       
       return importPackage(session, request, packageId, SessionAuthHelper.getLicenseId(licenseKey), SessionAuthHelper.getLicenseHolder(licenseKey));
	}   		

    // =========================================================================
    // Functions related to attachments
    // =========================================================================
   
    /**
     * Uploads an attachment to the instance identified by the session, testcase,
     * agent and instance index.
     */
	public static String uploadAttachments(HttpSession session, HttpServletRequest request, String categoryType, String fileName, String sessionId, String testcaseId, String agentType, String instanceIndex){
		if (ApiServlet.serverMessage.startsWith("1") || ApiServlet.serverMessage.startsWith("2"))
			return JsonApiHelper.errorResponse(
					"Upload not supported by Servlet " + ApiServlet.serverMessage +
					". Please update your Servlet container (with at least tomcat 7).");

		String message = JsonApiHelper.validateNotNull("attachmentName", fileName);

        if (message != null)
            return message;
        
		message = JsonApiHelper.validateInt("sessionId", sessionId);
		if (message != null)
			return message;
	
		message = JsonApiHelper.validateInt("testcaseId", testcaseId);
		if (message != null)
			return message;
		
		message = JsonApiHelper.validateInt("agentId", agentType);
		if (message != null)
			return message;
		
		if (instanceIndex == null)
			instanceIndex = "0";
		
		message = JsonApiHelper.validateInt("instanceIndex", instanceIndex);
		if (message != null)
			return message;
		
        message = JsonApiHelper.validateTreeType("treeType", categoryType);
        if (message != null)
            return message;

		// identify the instance node:
		String nodeId = ServiceLocator.getReader().getInstanceNodeId(sessionId, testcaseId, agentType, instanceIndex);

		// Upload attachment:
		return uploadNodeAttachment(session, request, categoryType, fileName,
						"50", 
            nodeId);
	}

    
	public static String uploadNodeAttachment(HttpSession session, HttpServletRequest request, String categoryType, String fileName, String nodeType, String nodeId){
        if (ApiServlet.serverMessage.startsWith("1") || ApiServlet.serverMessage.startsWith("2"))
            return JsonApiHelper.errorResponse(
                    "Upload not supported by Servlet " + ApiServlet.serverMessage +
                    ". Please update your Servlet container (with at least tomcat 7).");

        String message = JsonApiHelper.validateNotNull("attachmentName", fileName);
        if (message != null)
            return message;

        message = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (message != null)
            return message;

        message = JsonApiHelper.validateInt("nodeId", nodeId);
        if (message != null)
            return message;
        
        // Check Rights
        if (nodeType.equals("11")){
            message = JsonApiHelper.validateRight(session, 311);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("4")){
            message = JsonApiHelper.validateRight(session, 409);
            if (message != null)
                return message;
		}
        else if (nodeType.equals("5")){
        	message = JsonApiHelper.validateRight(session, 510);
		    if (message != null)
		        return message;
		}
        else if (nodeType.equals("6")){
            message = JsonApiHelper.validateRight(session, 618);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("7")){
            message = JsonApiHelper.validateRight(session, 618);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("8")){
            message = JsonApiHelper.validateRight(session, 711);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("9")){
            message = JsonApiHelper.validateRight(session, 739);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("35")){
            message = JsonApiHelper.validateRight(session, 783);
            if (message != null)
                return message;
        }
        else if(nodeType.equals("10")){
            message = JsonApiHelper.validateRight(session, 812);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("50")){//instance
            message = JsonApiHelper.validateRight(session, 739);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("3")){
            message = JsonApiHelper.validateTreeType("treeType", categoryType);
            if (message != null)
                return message;
            switch (Short.parseShort(categoryType))
            {
                case 2:
                    message = JsonApiHelper.validateRight(session, 311);
                    if (message != null)
                        return message;
                    break;

                case 4:
                    message = JsonApiHelper.validateRight(session, 409);
                    if (message != null)
                        return message;
                    break;

                case 5:
                    message = JsonApiHelper.validateRight(session, 510);
                    if (message != null)
                        return message;
                    break;

                case 6:
                    message = JsonApiHelper.validateRight(session, 1116);
                    if (message != null)
                        return message;
                    break;

                case 7:
                    message = JsonApiHelper.validateRight(session, 618);
                    if (message != null)
                        return message;
                    break;

                case 8:
                    message = JsonApiHelper.validateRight(session, 711);
                    if (message != null)
                        return message;
                    break;

                case 9:
                    message = JsonApiHelper.validateRight(session, 812);
                    if (message != null)
                        return message;
                    break;
                    
                default:
                    CTraceUtils.trace((short) 2, AppContext.traceLevel, true, 
                            "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for uploadAttachment() (incorrect treeType) ----");
                    return JsonApiHelper.errorResponse("Server couldn't verify rights to upload an attachment (incorrect treeType)!");
            }
        }
        else{             
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
                "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for uploadAttachment() (incorrect nodeType) ----");
            return JsonApiHelper.errorResponse("Server couldn't verify rights to upload an attachment (incorrect nodeType)!");  
        }

			int size = request.getContentLength();
			CTraceUtils.trace((short) 3, AppContext.traceLevel,
					true, "{STANDARD      }  ",
					"- request content size: " + size + "bytes");

			try {
				Part part = request.getPart("file");
				if (part != null) {
					size = (int) part.getSize();
					CTraceUtils.trace((short) 3, AppContext.traceLevel,
							true, "[thread utils  ]  ",
							"- attachment size     : " + part.getSize());
				}
			} catch (Exception e) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel,
						true, "[thread utils  ]  ",
						"No part in request content!");
			}

 
			return JsonApiHelper.idResponse(AttachmentUtils.uploadAttachment(session,
					request, fileName, size, Short.parseShort(nodeType), Integer.parseInt(nodeId)));
    }

    // Uploads a document into the given folder.
	public static String uploadDocument(HttpSession session, HttpServletRequest request, String fileName, String folderId){
		if (ApiServlet.serverMessage.startsWith("1") || ApiServlet.serverMessage.startsWith("2"))
			return JsonApiHelper.errorResponse(
					"Upload not supported by Servlet " + ApiServlet.serverMessage +
					". Please update your Servlet container (with at least tomcat 7).");

		String message = JsonApiHelper.validateNotNull("documentName", fileName);

        if (message != null)
            return message;
        
		message = JsonApiHelper.validateInt("folderId", folderId);
		if (message != null)
		    return message;

                        message = JsonApiHelper.validateRight(session, 311);
                        if (message != null)
                            return message;

		// Upload attachment:
		int size = request.getContentLength();
		CTraceUtils.trace((short) 3, AppContext.traceLevel,
				true, "{STANDARD      }  ",
				"- request content size: " + size + "bytes");

		try {
			Part part = request.getPart("file");
			if (part != null) {
				size = (int) part.getSize();
				CTraceUtils.trace((short) 3, AppContext.traceLevel,
						true, "[thread utils  ]  ",
						"- attachment size     : " + part.getSize());
			}
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,
					true, "[thread utils  ]  ",
					"No part in request content!");
		}

		return JsonApiHelper.idResponse(AttachmentUtils.uploadAttachment(session, 
                        request, fileName, size, Integer.parseInt(folderId)));
    }

    // =========================================================================
    // ATTACHMENT HANDLERS
    // =========================================================================

    /**
     * Downloads an attachment.
     *
     * The parameters and the rights of the user on the node type are
     * checked before the download starts.
     *
     * Response: the download result, or JSON error on validation failure.
     */
    public static String downloadAttachment2(HttpSession session, HttpServletResponse response, String treeType, String nodeType, String attachmentId) {
        String errorCheck = JsonApiHelper.validateInt("attachmentId", attachmentId);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateTreeType("treeType", treeType);
        if (errorCheck != null) return errorCheck;

        // RIGHTS CHECK
        if (nodeType.equals("11")) {
            errorCheck = JsonApiHelper.validateRight(session, 310);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("4")) {
            errorCheck = JsonApiHelper.validateRight(session, 408);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("5")) {
            errorCheck = JsonApiHelper.validateRight(session, 509);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("6")) {
            errorCheck = JsonApiHelper.validateRight(session, 617);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("7")) {
            errorCheck = JsonApiHelper.validateRight(session, 617);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("8")) {
            errorCheck = JsonApiHelper.validateRight(session, 710);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("9")) {
            errorCheck = JsonApiHelper.validateRight(session, 738);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("35")) {
            errorCheck = JsonApiHelper.validateRight(session, 782);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("10")) {
            errorCheck = JsonApiHelper.validateRight(session, 811);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("50")) {
            errorCheck = JsonApiHelper.validateRight(session, 738);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("3")) {
            // for this node type the right depends on the tree type
            switch (Short.parseShort(treeType)) {
                case 2:
                    errorCheck = JsonApiHelper.validateRight(session, 310);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 4:
                    errorCheck = JsonApiHelper.validateRight(session, 408);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 5:
                    errorCheck = JsonApiHelper.validateRight(session, 509);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 6:
                    errorCheck = JsonApiHelper.validateRight(session, 1115);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 7:
                    errorCheck = JsonApiHelper.validateRight(session, 617);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 8:
                    errorCheck = JsonApiHelper.validateRight(session, 710);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 9:
                    errorCheck = JsonApiHelper.validateRight(session, 811);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 10:
                    // the documents of the document tree (the right that reads that tree)
                    errorCheck = JsonApiHelper.validateRight(session, 1200);
                    if (errorCheck != null) return errorCheck;
                    break;
                default:
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for downloadAttachment() (incorrect treeType) ----");
                    errorCheck = JsonApiHelper.errorResponse("Server couldn't verify rights to download an attachment (incorrect treeType)!");
                    return errorCheck;
            }
        } else {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for downloadAttachment() (incorrect nodeType) ----");
            errorCheck = JsonApiHelper.errorResponse("Server couldn't verify rights to download an attachment (incorrect nodeType)!");
            return errorCheck;
        }

        return JsonApiHelper.successResponse(ServiceLocator.getReader().downloadAttachment(response, NodeInfo2.tableName(Short.parseShort(nodeType)), attachmentId));
    }
    
    
    /**
     * Downloads a specific revision of an attachment.
     *
     * The parameters and the rights of the user on the node type are
     * checked before the download starts.
     *
     * Response: the download result, or JSON error on validation failure.
     */
    public static String downloadAttachmentRevision2(HttpSession session, HttpServletResponse response, String treeType, String nodeType, String contentId) {
        String errorCheck = JsonApiHelper.validateInt("contentId", contentId);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateTreeType("treeType", treeType);
        if (errorCheck != null) return errorCheck;

        // RIGHTS CHECK
        if (nodeType.equals("11")) {
            errorCheck = JsonApiHelper.validateRight(session, 310);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("4")) {
            errorCheck = JsonApiHelper.validateRight(session, 408);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("5")) {
            errorCheck = JsonApiHelper.validateRight(session, 509);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("6")) {
            errorCheck = JsonApiHelper.validateRight(session, 617);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("7")) {
            errorCheck = JsonApiHelper.validateRight(session, 617);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("8")) {
            errorCheck = JsonApiHelper.validateRight(session, 710);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("9")) {
            errorCheck = JsonApiHelper.validateRight(session, 738);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("35")) {
            errorCheck = JsonApiHelper.validateRight(session, 782);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("10")) {
            errorCheck = JsonApiHelper.validateRight(session, 811);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("50")) {
            errorCheck = JsonApiHelper.validateRight(session, 738);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("3")) {
            // for this node type the right depends on the tree type
            switch (Short.parseShort(treeType)) {
                case 2:
                    errorCheck = JsonApiHelper.validateRight(session, 310);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 4:
                    errorCheck = JsonApiHelper.validateRight(session, 408);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 5:
                    errorCheck = JsonApiHelper.validateRight(session, 509);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 6:
                    errorCheck = JsonApiHelper.validateRight(session, 1115);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 7:
                    errorCheck = JsonApiHelper.validateRight(session, 617);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 8:
                    errorCheck = JsonApiHelper.validateRight(session, 710);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 9:
                    errorCheck = JsonApiHelper.validateRight(session, 811);
                    if (errorCheck != null) return errorCheck;
                    break;
                default:
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for downloadAttachmentRevision() ----");
                    errorCheck = JsonApiHelper.errorResponse("Server couldn't verify rights to download an attachment revision (incorrect treeType)!");
                    return errorCheck;
            }
        } else {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for downloadAttachmentRevision() ----");
            errorCheck = JsonApiHelper.errorResponse("Server couldn't verify rights to download an attachment revision (incorrect nodeType)!");
            return errorCheck;
        }

        return JsonApiHelper.successResponse(ServiceLocator.getReader().downloadAttachmentRevision(response, NodeInfo2.tableName(Short.parseShort(nodeType)), contentId));
    }

    /**
     * Returns the content of an attachment, converted from XML to JSON.
     *
     * Response: JSON with the content, or JSON error on validation failure.
     */
    public static String getAttachmentContent(HttpSession session, String nodeType, String attachmentId) {
        String errorCheck = JsonApiHelper.validateInt("attachmentId", attachmentId);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (errorCheck != null) return errorCheck;

        return CConversionUtils.xmlToJson(ServiceLocator.getReader().getAttachmentContent(NodeInfo2.tableName(Short.parseShort(nodeType)), ""+attachmentId));
    }

    /**
     * Deletes attachments of the execution identified by the session,
     * testcase, agent and instance index (node type 50).
     * A missing instance index counts as 0.
     *
     * Response: see deleteAttachments2(), or JSON error on validation failure.
     */
    public static String uploadAttachments(HttpSession session, String treeType, String attachmentIds, String attachmentNames, String sessionId, String testcaseId, String agentId, String instanceIndex) {
        String errorCheck = JsonApiHelper.validateIdsAndNamesMaxLength("attachment", CConversionUtils.delimitedStringToStringVector(attachmentIds, ","),
                CConversionUtils.delimitedStringToStringVector(attachmentNames, ",", true), 128);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateInt("sessionId", sessionId);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateInt("testcaseId", testcaseId);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateInt("agentId", agentId);
        if (errorCheck != null) return errorCheck;

        String instanceIndexStr = instanceIndex;
        if (instanceIndexStr == null) instanceIndexStr = "0";
        errorCheck = JsonApiHelper.validateInt("instanceIndex", instanceIndexStr);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateTreeType("treeType", treeType);
        if (errorCheck != null) return errorCheck;

        String nodeId = ServiceLocator.getReader().getExecutionNodeId(sessionId, testcaseId, agentId, instanceIndexStr);
        return deleteAttachments2(session, treeType, attachmentIds, attachmentNames, "50", nodeId);
    }

    /**
     * Deletes attachments from a node and records the deletion in the
     * node's history.
     *
     * Response: JSON with the result of the deletion,
     *           or JSON error on validation failure.
     */
    public static String deleteAttachments2(HttpSession session, String treeType, String attachmentIds, String attachmentNames, String nodeType, String nodeId) {

        Vector ids = CConversionUtils.delimitedStringToStringVector(attachmentIds, ",");
        Vector names = CConversionUtils.delimitedStringToStringVector(attachmentNames, ",", true);

        String errorCheck = JsonApiHelper.validateIdsAndNamesMaxLength("attachment", ids, names, 128);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateInt("nodeId", nodeId);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateTreeType("treeType", treeType);
        if (errorCheck != null) return errorCheck;

        // RIGHTS CHECK
        if (nodeType.equals("11")) {
            errorCheck = JsonApiHelper.validateRight(session, 332);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("4")) {
            errorCheck = JsonApiHelper.validateRight(session, 452);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("5")) {
            errorCheck = JsonApiHelper.validateRight(session, 552);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("6")) {
            errorCheck = JsonApiHelper.validateRight(session, 652);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("7")) {
            errorCheck = JsonApiHelper.validateRight(session, 652);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("8")) {
            errorCheck = JsonApiHelper.validateRight(session, 772);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("9")) {
            errorCheck = JsonApiHelper.validateRight(session, 774);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("35")) {
            errorCheck = JsonApiHelper.validateRight(session, 784);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("10")) {
            errorCheck = JsonApiHelper.validateRight(session, 861);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("50")) {
            errorCheck = JsonApiHelper.validateRight(session, 774);
            if (errorCheck != null) return errorCheck;
        } else if (nodeType.equals("3")) {
            // for this node type the right depends on the tree type
            switch (Short.parseShort(treeType)) {
                case 2:
                    errorCheck = JsonApiHelper.validateRight(session, 332);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 4:
                    errorCheck = JsonApiHelper.validateRight(session, 452);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 5:
                    errorCheck = JsonApiHelper.validateRight(session, 552);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 6:
                    errorCheck = JsonApiHelper.validateRight(session, 1172);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 7:
                    errorCheck = JsonApiHelper.validateRight(session, 652);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 8:
                    errorCheck = JsonApiHelper.validateRight(session, 772);
                    if (errorCheck != null) return errorCheck;
                    break;
                case 9:
                    errorCheck = JsonApiHelper.validateRight(session, 861);
                    if (errorCheck != null) return errorCheck;
                    break;
                default:
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for deleteAttachments() ----");
                    errorCheck = JsonApiHelper.errorResponse("Server couldn't verify rights to delete attachments (incorrect treeType)!");
                    return errorCheck;
            }
        } else {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for deleteAttachments() ----");
            errorCheck = JsonApiHelper.errorResponse("Server couldn't verify rights to delete attachments (incorrect nodeType)!");
            return errorCheck;
        }
        Vector vInt = CConversionUtils.vectorStringToVectorInt(ids);
        int result = ServiceLocator.getDeleter().deleteAttachments(vInt, NodeInfo2.tableName(Short.parseShort(nodeType)));
        if (result < 0) return JsonApiHelper.resultResponse(result, "Couldn't delete the attachments");
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange(nodeType, nodeId+"", CCalendarUtils.calendarToString(cal), session.getAttribute("user_id")+"", "92", names+"");
        return JsonApiHelper.resultResponse(result);
    }

    /**
     * Uploads an embedded image.
     *
     * Response: the upload result, or JSON error on validation failure
     *           or when the servlet container is too old.
     */
    public static String uploadEmbeddedImage(HttpSession session, HttpServletRequest request, String embeddedImageName) {
        if (ApiServlet.serverMessage.startsWith("1") || ApiServlet.serverMessage.startsWith("2")) {
            return JsonApiHelper.errorResponse("Upload not supported by Servlet " + ApiServlet.serverMessage
                    + ". Please update your Servlet container (with at least tomcat 7).");
        }

        String errorCheck = JsonApiHelper.validateNotNull("embeddedImageName", embeddedImageName);
        if (errorCheck != null) return errorCheck;

        int fileSize = request.getContentLength();

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "embeddedImage size: " + fileSize + "bytes");

        int xmlResult = AttachmentUtils.uploadAttachment(session, request, embeddedImageName, fileSize, (short) 3, 11);

        return JsonApiHelper.idResponse(xmlResult);
    }

    /**
     * Downloads an embedded image by its id.
     *
     * Response: the download result, or JSON error on validation failure.
     */
    public static String downloadEmbeddedImage(HttpSession session, HttpServletResponse response, String embeddedImageId) {
        String errorCheck = JsonApiHelper.validateInt("embeddedImageId", embeddedImageId);
        if (errorCheck != null) return errorCheck;

        return JsonApiHelper.successResponse(ServiceLocator.getReader().downloadAttachment(response, NodeInfo2.tableName((short) 3), embeddedImageId));
    }

    // =========================================================================
    // MISC HANDLERS
    // =========================================================================

    /**
     * Returns the list of filters for a node type.
     *
     * Response: JSON containing the filters, each with its id,
     *           description and content.
     */
    public static String getFilterList(HttpSession session, String nodeType) {
        String errorCheck = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (errorCheck != null) return errorCheck;

        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("\"filter\": [");

        String xmlFilters = ServiceLocator.getReader().getFilters(nodeType);
        Document docFilters = CXmlDocumentFactory.createXMLDoc(xmlFilters);
        NodeList nodeFilters = CXmlDocumentFactory.getNodeObjListFromXPath(docFilters, "//object[@type='filter']");
        for (int i = 0; i < nodeFilters.getLength(); i++) {
            Node nodeCur = nodeFilters.item(i);
            String content = CXmlDocumentFactory.getNodeTextOrCDataContent(nodeCur);
            sb.append("{");
            sb.append("\"id\": " + nodeCur.getAttributes().getNamedItem("id").getNodeValue() + ", ");
            sb.append("\"description\": \"" + CTextUtils.escapeJsonValue(nodeCur.getAttributes().getNamedItem("description").getNodeValue()) + "\", ");
            sb.append("\"content\": \"" + CTextUtils.escapeJsonValue(content) + "\"");
            sb.append("}");
            if (i < nodeFilters.getLength() - 1) sb.append(",");
        }

        sb.append("]");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Generates a unique attachment name from the original name and the
     * given prefix for the specified parent node.
     *
     * Response: JSON containing the unique name under "name",
     *           or JSON error on validation failure.
     */
    public static String getAttachmentName(HttpSession session, String nodeType, String originalName, String parentId, String prefix) {
        String errorCheck = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateNotNull("originalName", originalName);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateInt("parentId", parentId);
        if (errorCheck != null) return errorCheck;

        errorCheck = JsonApiHelper.validateNotNull("prefix", prefix);
        if (errorCheck != null) return errorCheck;

        return JsonApiHelper.stringValueResponse(UniqueNameGenerator.generateUniqueNameByType(Short.parseShort(nodeType), originalName, Integer.parseInt(parentId), prefix), "name");
    }

    /**
     * Clears the server-side cache for the given id.
     *
     * Response: JSON success.
     */
    public static String clearCache(HttpSession session, String id) {
        ServiceLocator.getEstimateCalculator().clearCache(Integer.parseInt(id));
        return JsonApiHelper.successResponse();
    }

    /**
     * Reinitializes the PanelNavigator.
     *
     * Response: JSON success.
     */
    public static String reinitialize(HttpSession session) {
        PanelNavigator.collectStats();
        return JsonApiHelper.successResponse();
    }

    /**
     * Checks the database integrity. Only the admin user may do this.
     *
     * Response: JSON success if the database is fine, or JSON error with
     *           a localized message (with the paths of the integrity files
     *           when both exist).
     */
    public static String checkDatabaseIntegrity(HttpSession session, HttpServletRequest request) { //request is needed to get servlet context
        if (!(session.getAttribute("user_id")+"").equals("10")) {
            return JsonApiHelper.forbiddenResponse("Only admin can check the database integrity");
        }
        CLocalization currentLocalization = (CLocalization) session.getAttribute("localization");
        int dbStatus = DatabaseSetup.checkDatabaseIntegrity(request.getServletContext());
        if (dbStatus == 2) {
            if (DatabaseSetup.theoreticalIntegrityFile != null && DatabaseSetup.theoreticalIntegrityFile.exists() && DatabaseSetup.measuredIntegrityFile != null && DatabaseSetup.measuredIntegrityFile.exists()) {
                return JsonApiHelper.errorResponse(currentLocalization.getTerm("info.content.Database_ko_with_path", DatabaseSetup.theoreticalIntegrityFile.getAbsolutePath(), DatabaseSetup.measuredIntegrityFile.getAbsolutePath()));
            } else {
                return JsonApiHelper.errorResponse(currentLocalization.getTerm("info.content.Database_ko"));
            }
        } else {
            return JsonApiHelper.successResponse(currentLocalization.getTerm("info.content.Database_ok"));
        }
    }

    public static String getStatus(HttpSession session) {
        return getStatusJson();
    }

    public static String fetchProvidersJson(boolean includeBugTrackerConnectorInformation) {

        StringBuffer result = new StringBuffer();

        result.append("{");

        result.append("\"providers\": [");

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "fetching providers...");
        try {
            URL marketPlaceURL = new URL("http://mirror1.example/marketplace/v2/MARKETPLACE_KEY/providers.xml");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "reading " + marketPlaceURL + "...");
            String xmlProvidersContent = CFileUtils.remoteFileToString(marketPlaceURL, 5000);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "xmlProvidersContent:\n" + xmlProvidersContent);
            
            Document xmlDomDoc = CXmlDocumentFactory.createXMLDoc(xmlProvidersContent);
            NodeList providersList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDomDoc, "//providers/provider");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "" + providersList.getLength() + " providers detected");
            boolean atLeastOneProvider = false;
            for (int i = 0; i < providersList.getLength(); i++) {
                NamedNodeMap providersAttributes = providersList.item(i).getAttributes();
                result.append("{");
                result.append("\"name\": \"" + CTextUtils.escapeJsonValue(providersAttributes.getNamedItem("name").getNodeValue()) + "\",");
                if (includeBugTrackerConnectorInformation) {
                    result.append("\"url\": \"" + CTextUtils.escapeJsonValue(providersAttributes.getNamedItem("url").getNodeValue()) + "\",");
                }
                result.append("\"email\": \"" + CTextUtils.escapeJsonValue(providersAttributes.getNamedItem("email").getNodeValue()) + "\",");
                result.append("\"provider_id\": \"" + CTextUtils.escapeJsonValue(providersAttributes.getNamedItem("provider_id").getNodeValue()) + "\",");

                URL marketPlaceProviderCatalogURL = new URL(providersAttributes.getNamedItem("url").getNodeValue() + "/catalog.dat");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "reading " + marketPlaceProviderCatalogURL + "...");
                String encryptedXmlCatalogContent = CFileUtils.remoteFileToString(marketPlaceProviderCatalogURL, 5000);
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "encryptedXmlCatalogContent:\n" + encryptedXmlCatalogContent);
                String xmlCatalogContent = CConversionUtils.byteArrayToString(Base64Codec.decode(encryptedXmlCatalogContent.trim()));
                if (includeBugTrackerConnectorInformation) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "xmlCatalogContent:\n" + xmlCatalogContent);
                }
                Document xmlDomCatalogDoc = CXmlDocumentFactory.createXMLDoc(xmlCatalogContent);
                NodeList packageList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDomCatalogDoc, "//catalog/package");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "" + packageList.getLength() + " packages detected");
                result.append("\"packages\": [");
                boolean atLeastOnePackage = false;
                for (int j = 0; j < packageList.getLength(); j++) {
                    NamedNodeMap packageAttributes = packageList.item(j).getAttributes();
                    result.append("{");
                    String packageName = packageAttributes.getNamedItem("name").getNodeValue();
                    result.append("\"name\": \"" + CTextUtils.escapeJsonValue(packageName) + "\",");
                    result.append("\"price\": \"" + CTextUtils.escapeJsonValue(packageAttributes.getNamedItem("price").getNodeValue()) + "\",");
                    result.append("\"package_id\": \"" + CTextUtils.escapeJsonValue(packageAttributes.getNamedItem("package_id").getNodeValue()) + "\",");
                    result.append("\"release_date\": \"" + CTextUtils.escapeJsonValue(packageAttributes.getNamedItem("release_date").getNodeValue()) + "\",");

                    String description = CXmlDocumentFactory.getNodeStringValueFromXPath(packageList.item(j), "description"); 
                    result.append("\"description\": \"" + CTextUtils.escapeJsonValue(description) + "\",");

                    String changeLog = CXmlDocumentFactory.getNodeStringValueFromXPath(packageList.item(j), "change_log"); 
                    result.append("\"change_log\": \"" + CTextUtils.escapeJsonValue(changeLog) + "\",");

                    NodeList filesList= CXmlDocumentFactory.getNodeObjListFromXPath(packageList.item(j), "file");
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "" + filesList.getLength() + " files detected");
                    result.append("\"files\": [");
                    boolean atLeastOneFile = false;
                    for (int k =0; k < filesList.getLength(); k++) {
                        NamedNodeMap fileAttributes = filesList.item(k).getAttributes();
                        result.append("{");
                        result.append("\"type\": \"" + CTextUtils.escapeJsonValue(fileAttributes.getNamedItem("type").getNodeValue()) + "\",");
                        if (includeBugTrackerConnectorInformation) {
                            result.append("\"path\": \"" + CTextUtils.escapeJsonValue(fileAttributes.getNamedItem("path").getNodeValue()) + "\",");
                        }
                        result.append("\"nb_items\": \"" + CTextUtils.escapeJsonValue(fileAttributes.getNamedItem("nb_items").getNodeValue()) + "\"");
                        result.append("},");
                        atLeastOneFile = true;
                    }
                    if (atLeastOneFile) {
                        result.deleteCharAt(result.length() - 1);
                    }
                    result.append("]");
                    result.append("},");
                    atLeastOnePackage = true;
                }
                if (atLeastOnePackage) {
                    result.deleteCharAt(result.length() - 1);
                }
                result.append("]");
                result.append("},");
                atLeastOneProvider = true;
            }
            if (atLeastOneProvider) {
                result.deleteCharAt(result.length() - 1);
            }

        }
        catch (MalformedURLException murle) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "malformed URL");
        }
        catch (Exception ex) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "generic exception");
        }

        result.append("]");

        result.append("}");

        System.err.println(result);
        return result.toString();
    }

    public static String getReportFormXml(HttpSession session, String treeType, String nodeType, String reportCategory) {
        String error = null;

        error = JsonApiHelper.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }

        short reportCategoryInt = -1;
        if (reportCategory == null) {
            reportCategoryInt = 2;
        } else {
            reportCategoryInt = Short.parseShort(reportCategory);
		}

        CLocalization localization = (CLocalization) session.getAttribute("localization");
        Vector typeList = new Vector();
        Vector styleList = new Vector();

        String prefixName = "";
        prefixName += NodeInfo2.typeKeyword(Short.parseShort(treeType), Short.parseShort(nodeType));
        File currentReportZipFile = new File(AppContext.lastSearchText + "/export.zip");
        if (currentReportZipFile.exists()) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "export.zip file: " + currentReportZipFile);
            
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "report temporary folder: " + System.getProperty("java.io.tmpdir"));
            CZipWriter.unzip(currentReportZipFile.getAbsolutePath(), System.getProperty("java.io.tmpdir"));
            File xslFolderPath = new File(System.getProperty("java.io.tmpdir") + "/export/xsl");
            if (xslFolderPath.exists()) {
                File[] xslFiles = xslFolderPath.listFiles();
                for (int i = 0; i < xslFiles.length; i++) {
                    String fileName = xslFiles[i].getName();
                    
                    if (fileName.matches("^" + prefixName + "[\\w\\x20\\x21\\x23\\x25\\x27\\x28\\x29\\x2a\\x2b\\x2c\\x2d\\x2e\\x2f\\x3a\\x3b\\x3c\\x3d\\x3e\\x3f\\x40\\x5b\\x5d\\x5e\\x5f\\x7b\\x7c\\x7d\\x7e]*" + ".xslt$")  && !fileName.matches("^[\\w\\x20\\x21\\x23\\x25\\x27\\x28\\x29\\x2a\\x2b\\x2c\\x2d\\x2e\\x2f\\x3a\\x3b\\x3c\\x3d\\x3e\\x3f\\x40\\x5b\\x5d\\x5e\\x5f\\x7b\\x7c\\x7d\\x7e]*[lL]ib" + ".xslt$")) {
						String type = "";
						type += fileName.substring(prefixName.length(), fileName.indexOf("_"));
						String name = "";
						name += fileName.substring(fileName.indexOf("_") + 1, fileName.length() - 5);
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "> type=" +
								 type + " name=" + name);
                        switch(reportCategoryInt) {
							case 1:
                                if (type.equals("XML")) {
									if (name.equals("JUnit")) {
									    if (Short.parseShort(treeType) == 8 && Short.parseShort(nodeType) == 9) {
									        typeList.add(name);
                                        }
									}
                                    else {
										typeList.add(name);
                                    }
                                }
								break;
							case 2:
							case 3:
							case 5:
                                if (type.equals("HTML")) {
                                    typeList.add(name);
                                }
								break;
                            case 4:
                                if (type.equals("XLS")) {
									if (name.equals("Offline_manual_execution")) {
									    if (Short.parseShort(treeType) == 8 && Short.parseShort(nodeType) == 8) {
									        typeList.add(name);
                                        }
									}
                                    else {
										typeList.add(name);
                                    }
                                }
                                break;
							default:
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "invalid extension!");
                        }
                    }
                }
                typeList = CUtils.sortStringVector(typeList);
                File cssFolderPath = new File(System.getProperty("java.io.tmpdir") + "/export/resources/css");
                if (cssFolderPath.exists()) {
                    File[] cssFiles = cssFolderPath.listFiles();
                    for (int i = 0; i < cssFiles.length; i++) {
                        String fileName = cssFiles[i].getName();
                        if (fileName.matches("^" + "[\\w\\x20\\x21\\x23\\x25\\x27\\x28\\x29\\x2a\\x2b\\x2c\\x2d\\x2e\\x2f\\x3a\\x3b\\x3c\\x3d\\x3e\\x3f\\x40\\x5b\\x5d\\x5e\\x5f\\x7b\\x7c\\x7d\\x7e]*" + ".css$")) {
                            String styleName ="";
                            styleName += fileName.substring(0, fileName.indexOf(".css"));

                            switch(reportCategoryInt) {
                                case 1:
                                case 4:
                            		break;
                                case 2:
                                case 3:
                                case 5:
                                    styleList.add(styleName);
                                    break;
								default:
									CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "invalid extension!");
							}

                        }
                    }
                    styleList = CUtils.sortStringVector(styleList);
                    
                    StringBuffer sb = new StringBuffer();
                    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
                    if (typeList != null && typeList.size() > 0) {
                        sb.append("<formItem type=\"string_choice\"             id=\"1\" name=\"" + localization.getTerm("label.Report_type") + "\" value=\"" + CTextUtils.escapeAttributeString((String) typeList.get(0)) + "\" readOnly=\"false\">");
                        for (int i = 0; i < typeList.size(); i++) {
                            sb.append("<choice value=\"" + CTextUtils.escapeAttributeString((String) typeList.get(i)) + "\"/>");
                        }
                        sb.append("</formItem>");
                    }
                    if (styleList != null && styleList.size() > 0) {
                        sb.append("<formItem type=\"string_choice\"         id=\"2\" name=\"" + localization.getTerm("label.Style") + "\" value=\"" + CTextUtils.escapeAttributeString((String) styleList.get(styleList.size() - 1)) + "\" readOnly=\"false\">");
                        for (int i = 0; i < styleList.size(); i++) {
                            sb.append("<choice value=\"" + CTextUtils.escapeAttributeString((String) styleList.get(i)) + "\"/>");
                        }
                        sb.append("</formItem>");
                    }
                    sb.append("</form>");
                    return CConversionUtils.xmlToJson(sb.toString());
                }
                else {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't find the parent folder!");
                    return JsonApiHelper.errorResponse("Couldn't find the parent folder!");
                }
            }
            else {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't find the parent folder!");
                return JsonApiHelper.errorResponse("Couldn't find the parent folder!");
            }
        }
        else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't find the export.zip file!");
            return JsonApiHelper.errorResponse("Couldn't find the export.zip file!");
        }
    }
    public static String exportReportFormat3(HttpSession session, HttpServletResponse response, String treeType,
                                             String nodeType, String nodeId, String reportType, String reportStyle, String connectorIndex) {
        String error = null;

        error = JsonApiHelper.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNotNull("reportType", reportType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNotNull("reportStyle", reportStyle);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
            if (error != null) {
                return error;
            }
            try {
                connectorIndexInt = Short.parseShort(connectorIndex);
            }
            catch (NumberFormatException nfe) {
                // connectorIndexInt has been by default set to 0
            }
        }
        else if (Short.parseShort(treeType) == 4 || Short.parseShort(treeType) == 9) {
            return JsonApiHelper.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        return JsonApiHelper.successResponse(ServiceLocator.getReader().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, reportStyle, (short) 3, connectorIndexInt, "" + session.getAttribute("timetag_id"),
                (CLocalization) session.getAttribute("localization")));
    }
    public static String exportReportFormat2(HttpSession session, HttpServletResponse response, String treeType,
                                             String nodeType, String nodeId, String reportType, String reportStyle, String connectorIndex) {
        String error = null;

        error = JsonApiHelper.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNotNull("reportType", reportType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNotNull("reportStyle", reportStyle);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
            if (error != null) {
                return error;
            }
            try {
                connectorIndexInt = Short.parseShort(connectorIndex);
            }
            catch (NumberFormatException nfe) {
                // connectorIndexInt has been by default set to 0
            }
        }
        else if (Short.parseShort(treeType) == 4 || Short.parseShort(treeType) == 9) {
            return JsonApiHelper.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        return JsonApiHelper.successResponse(ServiceLocator.getReader().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, reportStyle, (short) 2, connectorIndexInt, "" + session.getAttribute("timetag_id"),
                (CLocalization) session.getAttribute("localization")));
    }
    public static String exportReportFormat5(HttpSession session, HttpServletResponse response, String treeType,
                                             String nodeType, String nodeId, String reportType, String reportStyle, String connectorIndex) {
        String error = null;

        error = JsonApiHelper.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNotNull("reportType", reportType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNotNull("reportStyle", reportStyle);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
            if (error != null) {
                return error;
            }
            try {
                connectorIndexInt = Short.parseShort(connectorIndex);
            }
            catch (NumberFormatException nfe) {
                // connectorIndexInt has been by default set to 0
            }
        }
        else if (Short.parseShort(treeType) == 4 || Short.parseShort(treeType) == 9) {
            return JsonApiHelper.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        return JsonApiHelper.successResponse(ServiceLocator.getReader().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, reportStyle, (short) 5, connectorIndexInt, "" + session.getAttribute("timetag_id"),
                (CLocalization) session.getAttribute("localization")));
    }
    public static String exportRawData(HttpSession session, HttpServletResponse response, String treeType,
                                       String nodeType, String nodeId, String reportType, String connectorIndex) {
        String error = null;

        error = JsonApiHelper.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
            if (error != null) {
                return error;
            }
            try {
                connectorIndexInt = Short.parseShort(connectorIndex);
            }
            catch (NumberFormatException nfe) {
                // connectorIndexInt has been by default set to 0
            }
        }
        else if (Short.parseShort(treeType) == 4 || Short.parseShort(treeType) == 9) {
            return JsonApiHelper.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        if (reportType == null || reportType.trim().length() == 0) {
            reportType = "Raw_data";
        }
        return JsonApiHelper.successResponse(ServiceLocator.getReader().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, null, (short) 1, connectorIndexInt, "" + session.getAttribute("timetag_id"), (CLocalization) session.getAttribute("localization")));
    }
    public static String exportRawDataFormat4(HttpSession session, HttpServletResponse response, String treeType, String nodeType, String nodeId, String reportType, String connectorIndex) {
        String error = null;

        error = JsonApiHelper.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = JsonApiHelper.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
            if (error != null) {
                return error;
            }
            try {
                connectorIndexInt = Short.parseShort(connectorIndex);
            }
            catch (NumberFormatException nfe) {
                // connectorIndexInt has been by default set to 0
            }
        }
        else if (Short.parseShort(treeType) == 4 || Short.parseShort(treeType) == 9) {
            return JsonApiHelper.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        if (reportType == null || reportType.trim().length() == 0) {
            reportType = "Raw_data";
        }
        return JsonApiHelper.successResponse(ServiceLocator.getReader().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, null, (short) 4, connectorIndexInt, "" + session.getAttribute("timetag_id"), (CLocalization) session.getAttribute("localization")));
    }

  // Creates a custom field of the given node type from the JSON request body.
  public static String createCustomField2(HttpSession s, HttpServletRequest req, String sNodeType)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;

    // Read JSON request body.
    String sBody = JsonApiHelper.readRequestBody(req);

    // Check access rights and determine table suffix.
    String sTableSuffix = "";
    switch (Short.parseShort(sNodeType))
    {
      case 4:
        sTableSuffix = "req_int";
        sErr = JsonApiHelper.validateRight(s, 440);
        if (sErr != null) return sErr;
        break;

      case 5:
        sTableSuffix = "spec";
        sErr = JsonApiHelper.validateRight(s, 540);
        if (sErr != null) return sErr;
        break;

      case 6:
        sTableSuffix = "test";
        sErr = JsonApiHelper.validateRight(s, 625);
        if (sErr != null) return sErr;
        break;

      case 11:
        sTableSuffix = "sut";
        sErr = JsonApiHelper.validateRight(s, 320);
        if (sErr != null) return sErr;
        break;

      case 7:
        sTableSuffix = "case";
        sErr = JsonApiHelper.validateRight(s, 640);
        if (sErr != null) return sErr;
        break;

      case 16:
        sTableSuffix = "step";
        sErr = JsonApiHelper.validateRight(s, 646);
        if (sErr != null) return sErr;
        break;

      case 10:
        sTableSuffix = "def_int";
        sErr = JsonApiHelper.validateRight(s, 850);
        if (sErr != null) return sErr;
        break;

      default:
        {
          CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,"{STANDARD      }  ","---- RIGHT NOT VERIFIED for createCustomField() ----");
          break;
        }
    }

    // Extract parameters.
    int nId = 0;
    String sName = JsonApiHelper.getJsonField(sBody, "name");
    String sType = JsonApiHelper.getJsonField(sBody, "typeCustomField");
    int nPosition = JsonApiHelper.getJsonInt(sBody, "position");
    String sPossibleValues = "";
    String sDefaultValue = "";

    // Validate parameters.
    if (sName.length() == 0) return JsonApiHelper.errorResponse("name is empty");
    // Check position.
    if (CConversionUtils.delimitedStringToIntegerVector(ServiceLocator.getReader().getCustomFieldPositions(Short
        .parseShort(sNodeType))).contains(nPosition)) return JsonApiHelper
        .errorResponse("position already occupied");

    // Create the appropriate custom field based on type.
    if (sType.equals("integer"))
    {
      sDefaultValue = "" + JsonApiHelper.getJsonInt(sBody, "defaultValue");
      String sMandatory = JsonApiHelper.getJsonBoolean(sBody, "mandatory") ? "1" : "0";
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getReader()
          .countByName("table_cust_integer", "cust_integer_name", sName, "cust_integer_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Check default value.
      if (!ErrorHandler2.validateInteger(sDefaultValue)) return JsonApiHelper.errorResponse("invalid integer default value");
      // Create custom integer.
      nId = ServiceLocator.getInserter()
          .insertTypedCustomField("table_cust_integer", sNodeType, sName, sMandatory, sDefaultValue, "" + nPosition);
    }
    else if (sType.equals("boolean"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getReader()
          .countByName("table_cust_boolean", "cust_boolean_name", sName, "cust_boolean_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Create custom boolean.
      nId = ServiceLocator.getInserter().insertBooleanCustomField("table_cust_boolean", sNodeType, sName, sDefaultValue, "" + nPosition);
    }
    else if (sType.equals("string"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
      String sMandatory = JsonApiHelper.getJsonBoolean(sBody, "mandatory") ? "1" : "0";
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getReader()
          .countByName("table_cust_string", "cust_string_name", sName, "cust_string_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Create custom string.
      nId = ServiceLocator.getInserter()
          .insertTypedCustomField("table_cust_string", sNodeType, sName, sMandatory, sDefaultValue, "" + nPosition);
    }
    else if (sType.equals("html"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
      String sMandatory = JsonApiHelper.getJsonBoolean(sBody, "mandatory") ? "1" : "0";
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getReader()
          .countByName("table_cust_html", "cust_html_name", sName, "cust_html_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Create custom html.
      nId = ServiceLocator.getInserter().insertTypedCustomField("table_cust_html", sNodeType, sName, sMandatory, sDefaultValue, "" + nPosition);
    }
    else if (sType.equals("string_choice"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
      sPossibleValues = JsonApiHelper.getJsonField(sBody, "possibleValues");
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getReader()
          .countByName("table_cust_choice", "cust_choice_name", sName, "cust_choice_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Check default value.
      if (!ErrorHandler2.validateDefaultInList(sPossibleValues, sDefaultValue))
      {
        return JsonApiHelper.errorResponse("invalid string default value");
      }
      // Create custom string_choice.
      nId = ServiceLocator.getInserter().insertChoiceCustomField("table_cust_choice", sNodeType, sName, sPossibleValues, sDefaultValue, "0",
          "" + nPosition);
    }

    // Check if create was successful.
    if (nId > 0)
    {
      // Store the default value of the new custom field (steps excepted).
      if (!sTableSuffix.equalsIgnoreCase("step"))
      {
        if (sType.equals("string_choice"))
        {
          sType = "choice";
        }
        ServiceLocator.getInserter().insertCustomFieldDefaultValues(sType, sTableSuffix, "" + nId, sDefaultValue, false);
      }
      if (sTableSuffix.equals("case"))
      {
        ServiceLocator.getInserter().insertCustomFieldDefaultValues(sType, "rcase", "" + nId, sDefaultValue, true);
      }
      // Return ID response.
      return JsonApiHelper.idResponse(nId);
    }
    else
    {
      return JsonApiHelper.errorResponse("couldn't create custom field");
    }
  }

  public static String updateCustomField2(HttpSession s, HttpServletRequest req, String sNodeType, String sOldType)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;

    // Check access rights.
    switch (Short.parseShort(sNodeType))
    {
      case 4:
        sErr = JsonApiHelper.validateRight(s, 440); // Same as create
        if (sErr != null) return sErr;
        break;

      case 5:
        sErr = JsonApiHelper.validateRight(s, 540); // Same as create
        if (sErr != null) return sErr;
        break;

      case 6:
        sErr = JsonApiHelper.validateRight(s, 625); // Same as create
        if (sErr != null) return sErr;
        break;

      case 10:
        sErr = JsonApiHelper.validateRight(s, 850); // Same as create
        if (sErr != null) return sErr;
        break;

      case 11:
        sErr = JsonApiHelper.validateRight(s, 320); // Same as create
        if (sErr != null) return sErr;
        break;

      case 7:
        sErr = JsonApiHelper.validateRight(s, 640); // Same as create
        if (sErr != null) return sErr;
        break;

      case 16:
        sErr = JsonApiHelper.validateRight(s, 646); // Same as create
        if (sErr != null) return sErr;
        break;

      default:
        {
          CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,"{STANDARD      }  ","---- RIGHT NOT VERIFIED for updateCustomField() ----");
          break;
        }
    }

    // Read JSON request body.
    String sBody = JsonApiHelper.readRequestBody(req);

    // Extract parameters.
    int cId = JsonApiHelper.getJsonInt(sBody, "id");
    String sName = JsonApiHelper.getJsonField(sBody, "name");
    String sType = JsonApiHelper.getJsonField(sBody, "typeCustomField");
    int nPosition = JsonApiHelper.getJsonInt(sBody, "position");
    boolean bMandatory = true;
    if (!sType.equals("boolean") && !sType.equals("string_choice"))
    {
      bMandatory = JsonApiHelper.getJsonBoolean(sBody, "mandatory");
    }
    String sPossibleValues = "";
    if (sType.equals("string_choice"))
    {
      sPossibleValues = JsonApiHelper.getJsonField(sBody, "possibleValues");
    }
    String sValue = "";  // Unused.
    String sDefaultValue = "";
    if (sType.equals("integer") || sType.equals("boolean"))
    {
      sDefaultValue = "" + JsonApiHelper.getJsonInt(sBody, "defaultValue");
    }
    else if (sType.equals("html"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
    }
    else
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
    }

    // Get existing custom field properties via listCustomFields,
    // then extract fields from the returned data.
    String sXml = listCustomFields(s, sNodeType, sOldType, "" + cId);
    String sCurrentName = JsonApiHelper.getFormItemValue(sXml, 1);
    int nCurrentPosition = JsonApiHelper.getFormItemIntValue(sXml, 6);

    // Get correct value MANDATORY.
    String sCurrentMandatory = "1";
    if (sOldType.equals("boolean") || sOldType.equals("string_choice"))
    {
      sCurrentMandatory = "1";
    }
    else
    {
      sCurrentMandatory = JsonApiHelper.getFormItemValue(sXml, 2);
    }

    // Get correct value VALUE
    String sCurrentValue = "";
    if (sOldType.equals("string_choice"))
    {
      sCurrentValue = JsonApiHelper.getFormItemValue(sXml, 3);
    }

    // Get correct value DEFAULT VALUE.
    String sCurrentDefaultValue = "";
    if (sOldType.equals("integer") || sOldType.equals("boolean"))
    {
      sCurrentDefaultValue = "" + JsonApiHelper.getFormItemIntValue(sXml, 4);
    }
    else if (sOldType.equals("html"))
    {
      // HTML fields are read with findFormItemContent.
      sCurrentDefaultValue = JsonApiHelper.findFormItemContent(sXml, 4);
    }
    else
    {
      sCurrentDefaultValue = JsonApiHelper.getFormItemValue(sXml, 4);
    }

    // Validate parameters.
    if (sName.length() == 0) return JsonApiHelper.errorResponse("name is empty");
    // Check position.
    if (CConversionUtils.delimitedStringToIntegerVector(ServiceLocator.getReader().getCustomFieldPositions(Short
        .parseShort(sNodeType))).contains(nPosition)
        && nCurrentPosition != nPosition) return JsonApiHelper.errorResponse("position already occupied");

    int nId = -1;

    // Was the field type changed?
    if (!sType.equalsIgnoreCase(sOldType))
    {
      // Type changed: delete the old custom field, then create one of the new type.

      // Vector holding the custom field id as its only element.
      Vector vToDeleteCustomFieldVals = new Vector();
      vToDeleteCustomFieldVals.add(cId);
      if (sOldType.equals("string"))
      {
        nId = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_string", "cust_string_id", vToDeleteCustomFieldVals);
      }
      else if (sOldType.equals("integer"))
      {
        nId = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_integer", "cust_integer_id", vToDeleteCustomFieldVals);
      }
      else if (sOldType.equals("boolean"))
      {
        nId = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_boolean", "cust_boolean_id", vToDeleteCustomFieldVals);
      }
      else if (sOldType.equals("html"))
      {
        nId = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_html", "cust_html_id", vToDeleteCustomFieldVals);
      }
      else if (sOldType.equals("string_choice"))
      {
        nId = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_choice", "cust_choice_id", vToDeleteCustomFieldVals);
      }

      // Check for errors.
      if (nId == -1) return JsonApiHelper.errorResponse("couldn't delete custom field");

      nId = 0;
      int nrOfCF = -1;
      // Check name uniqueness.
      if (sType.equals("string"))
      {
        nrOfCF = ServiceLocator.getReader().countByName("table_cust_string", "cust_string_name", sName,
            "cust_string_source_type", "" + sNodeType);
      }
      else if (sType.equals("integer"))
      {
        nrOfCF = ServiceLocator.getReader().countByName("table_cust_integer", "cust_integer_name", sName,
            "cust_integer_source_type", "" + sNodeType);
      }
      else if (sType.equals("boolean"))
      {
        nrOfCF = ServiceLocator.getReader().countByName("table_cust_boolean", "cust_boolean_name", sName,
            "cust_boolean_source_type", "" + sNodeType);
      }
      else if (sType.equals("html"))
      {
        nrOfCF = ServiceLocator.getReader().countByName("table_cust_html", "cust_html_name", sName, "cust_html_source_type",
            "" + sNodeType);
      }
      else if (sType.equals("string_choice"))
      {
        nrOfCF = ServiceLocator.getReader().countByName("table_cust_choice", "cust_choice_name", sName,
            "cust_choice_source_type", "" + sNodeType);
      }

      if (nrOfCF > 0) return JsonApiHelper.errorResponse("name already exists");

      // Type changed: need to create a new custom field with the default value.
      if (sType.equals("boolean"))
      {
        nId = ServiceLocator.getInserter().insertBooleanCustomField("table_cust_boolean", "" + sNodeType, sName, sDefaultValue, "" + nPosition);
      }
      else if (sType.equals("integer"))
      {
        // Check default value.
        if (!CustomFieldEditPanel.isInteger(sDefaultValue))
        {
          return JsonApiHelper.errorResponse("invalid integer default value");
        }
        nId = ServiceLocator.getInserter().insertTypedCustomField("table_cust_integer", "" + sNodeType, sName, "" + bMandatory, sDefaultValue,
            "" + nPosition);
      }
      else if (sType.equals("string"))
      {
        nId = ServiceLocator.getInserter().insertTypedCustomField("table_cust_string", "" + sNodeType, sName, "" + bMandatory, sDefaultValue,
            "" + nPosition);
      }
      else if (sType.equals("html"))
      {
        nId = ServiceLocator.getInserter().insertTypedCustomField("table_cust_html", "" + sNodeType, sName, "" + bMandatory, sDefaultValue,
            "" + nPosition);
      }
      else if (sType.equals("string_choice"))
      {
        // Check default value.
        if (!CustomFieldEditPanel.containsValue(sPossibleValues, sDefaultValue))
        {
          return JsonApiHelper.errorResponse("invalid choice default value");
        }

        nId = ServiceLocator.getInserter().insertChoiceCustomField("table_cust_choice", "" + sNodeType, sName, sPossibleValues, sDefaultValue,
            "1", "" + nPosition);
      }

      if (nId == -1) return JsonApiHelper.errorResponse("couldn't insert custom field");
      // Return ID response.
      return JsonApiHelper.idResponse(nId);
    }
    else
    // Type not changed: need to update existing custom field.
    {
      nId = -1;
      int nrOfCF = -1;
      // Check name uniqueness.
      if (sType.equals("string"))
      {
        nrOfCF = ServiceLocator.getReader().countOthersByName("table_cust_string", "cust_string_name", sName, "cust_string_id", "" + cId);
      }
      else if (sType.equals("integer"))
      {
        nrOfCF = ServiceLocator.getReader().countOthersByName("table_cust_integer", "cust_integer_name", sName, "cust_integer_id", "" + cId);
      }
      else if (sType.equals("boolean"))
      {
        nrOfCF = ServiceLocator.getReader().countOthersByName("table_cust_boolean", "cust_boolean_name", sName, "cust_boolean_id", "" + cId);
      }
      else if (sType.equals("html"))
      {
        nrOfCF = ServiceLocator.getReader().countOthersByName("table_cust_html", "cust_html_name", sName, "cust_html_id", "" + cId);
      }
      else if (sType.equals("string_choice"))
      {
        nrOfCF = ServiceLocator.getReader().countOthersByName("table_cust_choice", "cust_choice_name", sName, "cust_choice_id", "" + cId);
      }

      if (nrOfCF > 0) return JsonApiHelper.errorResponse("name already exists");

      // Update the custom field.
      if (sType.equals("string"))
      {
        nId = ServiceLocator.getUpdater().updateStringCustomField("" + cId, sName, "" + bMandatory, sDefaultValue, ""
            + nPosition);
      }
      else if (sType.equals("integer"))
      {
        nId = ServiceLocator.getUpdater().updateIntegerCustomField("" + cId, sName, "" + bMandatory, sDefaultValue, "" + nPosition);
      }
      else if (sType.equals("boolean"))
      {
        nId = ServiceLocator.getUpdater().updateBooleanCustomField("" + cId, sName, sDefaultValue, "" + nPosition);
      }
      else if (sType.equals("html"))
      {
        nId = ServiceLocator.getUpdater().updateHtmlCustomField("" + cId, sName, "" + bMandatory, sDefaultValue, "" + nPosition);
      }
      else if (sType.equals("string_choice"))
      {
        nId = ServiceLocator.getUpdater()
            .updateChoiceCustomField("" + cId, sName, sPossibleValues, sDefaultValue, "0", "" + nPosition);
      }

      if (nId < 0) return JsonApiHelper.errorResponse("couldn't update custom field");
      // Return ID response.
      return JsonApiHelper.idResponse(cId);
    }
  }

  public static String deleteCustomFields2(HttpSession s, String sNodeType, String sIds, String sTypes)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;

    // Parse comma-delimited strings into vectors.
    Vector vId = CConversionUtils.delimitedStringToStringVector(sIds, ",");
    Vector vTypes = CConversionUtils.delimitedStringToStringVector(sTypes, ",");

    // Validate lists.
    sErr = JsonApiHelper.validateIdsAndTypes("custom field", vId, vTypes);
    if (sErr != null) return sErr;

    // Check access rights.
    switch (Short.parseShort(sNodeType))
    {
      case 4:
        sErr = JsonApiHelper.validateRight(s, 453);
        if (sErr != null) return sErr;
        break;

      case 5:
        sErr = JsonApiHelper.validateRight(s, 553);
        if (sErr != null) return sErr;
        break;

      case 6:
        sErr = JsonApiHelper.validateRight(s, 656);
        if (sErr != null) return sErr;
        break;

      case 16:
        sErr = JsonApiHelper.validateRight(s, 647);
        if (sErr != null) return sErr;
        break;

      case 10:
        sErr = JsonApiHelper.validateRight(s, 862);
        if (sErr != null) return sErr;
        break;

      case 11:
        sErr = JsonApiHelper.validateRight(s, 333);
        if (sErr != null) return sErr;
        break;

      case 7:
        sErr = JsonApiHelper.validateRight(s, 654);
        if (sErr != null) return sErr;
        break;

      default:
        {
          CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,"{STANDARD      }  ","---- RIGHT NOT VERIFIED for deleteCustomFields() ----");
          break;
        }
    }

    // Collect IDs by type.
    Vector vIdStringCache = new Vector();
    Vector vIdIntegerCache = new Vector();
    Vector vIdBooleanCache = new Vector();
    Vector vIdHtmlCache = new Vector();
    Vector vIdChoiceCache = new Vector();

    for (int i = 0; i < vTypes.size(); i++)
    {
      String type = (String) vTypes.get(i);
      if (type.equals("string"))
      {
        vIdStringCache.add(Integer.parseInt((String) vId.get(i)));
      }
      else if (type.equals("integer"))
      {
        vIdIntegerCache.add(Integer.parseInt((String) vId.get(i)));
      }
      else if (type.equals("boolean"))
      {
        vIdBooleanCache.add(Integer.parseInt((String) vId.get(i)));
      }
      else if (type.equals("html"))
      {
        vIdHtmlCache.add(Integer.parseInt((String) vId.get(i)));
      }
      else if (type.equals("string_choice"))
      {
        vIdChoiceCache.add(Integer.parseInt((String) vId.get(i)));
      }
    }

    int nRes = 0;

    if (vIdStringCache.size() > 0)
    {
      nRes = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_string", "cust_string_id", vIdStringCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the string custom fields");
    }

    if (vIdIntegerCache.size() > 0)
    {
      nRes = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_integer", "cust_integer_id", vIdIntegerCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the integer custom fields");
    }

    if (vIdBooleanCache.size() > 0)
    {
      nRes = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_boolean", "cust_boolean_id", vIdBooleanCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the boolean custom fields");
    }

    if (vIdHtmlCache.size() > 0)
    {
      nRes = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_html", "cust_html_id", vIdHtmlCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the html custom fields");
    }

    if (vIdChoiceCache.size() > 0)
    {
      nRes = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_choice", "cust_choice_id", vIdChoiceCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the choice custom fields");
    }

    return JsonApiHelper.resultResponse(1);
  }

  public static String getCustomFieldList(HttpSession s)
  {
    return CConversionUtils.xmlToJson(ServiceLocator.getReader().getAllCustomFieldsXml());
  }

  public static String addTimetag(HttpSession s, String sTimetag)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateMaxLength("timetagName", sTimetag, 128);
    if (sErr != null) return sErr;

    // Check access right.
    sErr = JsonApiHelper.validateRight(s, 140);
    if (sErr != null) return sErr;

    return JsonApiHelper.idResponse(ServiceLocator.getInserter().insertTag(sTimetag));
  }

  public static String deleteTimetag(HttpSession s, String sTimetagId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateInt("timetagId", sTimetagId);
    if (sErr != null) return sErr;

    // Check access right.
    sErr = JsonApiHelper.validateRight(s, 141);
    if (sErr != null) return sErr;

    // LATEST timetag cannot be deleted.
    if (sTimetagId.equals("10"))
    {
      return JsonApiHelper.errorResponse("LATEST timetag cannot be deleted");
    }

    return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteTimetag(sTimetagId));
  }

  public static String selectTimetag(HttpSession s, String sTimetagId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateInt("timetagId", sTimetagId);
    if (sErr != null) return sErr;

    // Check access right.
    sErr = JsonApiHelper.validateRight(s, 142);
    if (sErr != null) return sErr;

    // Set selected timetag in session.
    synchronized (s)
    {
      s.setAttribute("timetag_id", sTimetagId);
    }
    return JsonApiHelper.resultResponse(1);
  }

  public static String listNodes(HttpSession s, String sNodeType)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;

    return CConversionUtils.xmlToJson(ServiceLocator.getReader()
        .listNodesXml(Short.parseShort(sNodeType), false, 0, 0, (CLocalization) s.getAttribute("localization")));
  }

  public static String listCustomFields(HttpSession s, String sNodeType, String sCustomFieldType, String sCustomFieldId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;
    sErr = JsonApiHelper.validateCustomFieldType("customFieldType", sCustomFieldType);
    if (sErr != null) return sErr;
    sErr = JsonApiHelper.validateInt("customFieldId", sCustomFieldId);
    if (sErr != null) return sErr;

    return CConversionUtils.xmlToJson(ServiceLocator.getReader()
        .getCustomFieldXml(Short.parseShort(sNodeType), sCustomFieldType, sCustomFieldId, false, 0, 0,
            (CLocalization) s.getAttribute("localization")));
  }

  public static String getTreeType(HttpSession s, String sNodeType, String sId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;
    sErr = JsonApiHelper.validateInt("nodeId", sId);
    if (sErr != null) return sErr;

    String sTreeType = ServiceLocator.getReader().getTreeType(Short.parseShort(sNodeType), Integer.parseInt(sId));
    return JsonApiHelper.stringValueResponse(sTreeType, "treeType");
  }

  public static String getNodeName(HttpSession s, String sNodeType, String sId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;
    sErr = JsonApiHelper.validateInt("nodeId", sId);
    if (sErr != null) return sErr;

    return JsonApiHelper.stringValueResponse(ServiceLocator.getReader().getNodeName(Short.parseShort(sNodeType), Integer.parseInt(sId)), "nodeName");
  }

    /** 
    * Refreshes the notifications of the specified nodes and returns their names.
    *
    * @return the names of the nodes or error text
    */
   public static String updateNodeTimetags (HttpSession request, String nodeType, String nodeId)
   {
       Vector types = CConversionUtils.delimitedStringToStringVector(nodeType, ",");
       Vector ids = CConversionUtils.delimitedStringToStringVector(nodeId, ",");
       String error = JsonApiHelper.validateIdsAndTypes("node", types, ids);
       if(error != null) return error;
       Vector nodes = new Vector();
       for(int i = 0; i < types.size(); i ++)
          nodes.add(new NodeInfo2(Short.parseShort((String)types.get(i)), Integer.parseInt((String)ids.get(i))));
       ServiceLocator.getReader().refreshNotifications(nodes, request.getAttribute("timetag_id") + "", request.getAttribute("user_id") + "");
       Vector names = new Vector();
       for(Object obj : nodes)
           names.add(((NodeInfo2)obj).getName());
	   return JsonApiHelper.stringArrayJson(names);
   }
   
    /** 
    * Returns the latest change time of the database.
    *
    * @return browsing date
    */
   public static String getDatabaseLatestTime (HttpSession request)
   {
       return JsonApiHelper.valueResponse(ServiceLocator.getReader().lastChangeTime(), "databaseLatestTime");
   }

   /** 
    * Returns all the timetags ({"objects": {"object": [{"id", "name"}...]}}).
    *
    * @return json timetags
    */
   public static String getAllTimetags (HttpSession session)
   {
       // "object" is always an array, empty when there is no timetag (the agent reads it so)
       JSONArray jsonTags = new JSONArray();
       java.util.Map tags = ErrorHandler2.readIdToNameFromXml(ServiceLocator.getReader().getTimeTags());
       for (Object id : tags.keySet()) jsonTags.put(new JSONObject().put("id", id).put("name", tags.get(id)));
       return new JSONObject().put("objects", new JSONObject().put("object", jsonTags)).toString();
   }

   /** 
    * Returns the test types loaded at start-up, keyed by id: {"id": {"name", "alias", "color"}}.
    * The color is in hexadecimal without prefix (e.g. "FF0000").
    *
    * @return json test types
    */
   public static String getTestTypes (HttpSession session)
   {
       JSONObject jsonTypes = new JSONObject();
       if (AppSettings.testTypeIds != null) {
           for (int i = 0; i < AppSettings.testTypeIds.size(); i++) {
               Integer typeId    = AppSettings.testTypeIds.elementAt(i);
               JSONObject jsonType = new JSONObject();
               jsonType.put("name", "" + AppSettings.testTypeNamesById.get(typeId));
               jsonType.put("alias", "" + AppSettings.testTypeAliasesById.get(typeId));
               java.awt.Color color = (java.awt.Color) AppSettings.testTypeColorsById.get(typeId);
               jsonType.put("color", color == null ? "000000" : String.format("%06X", color.getRGB() & 0xFFFFFF));
               jsonTypes.put("" + typeId, jsonType);
           }
       }
       return jsonTypes.toString();
   }

   /** 
    * Returns the number of users (licence count).
    *
    * @return json {"nbUsers": n}
    */
   public static String getNbUsers (HttpSession session)
   {
       return JsonApiHelper.valueResponse(DashboardDataManager.getInstance().getNbUsers(), "nbUsers");
   }

   /** 
    * Returns the number of enabled users (licence count).
    *
    * @return json {"nbEnabledUsers": n}
    */
   public static String getNbEnabledUsers (HttpSession session)
   {
       return JsonApiHelper.valueResponse(DashboardDataManager.getInstance().getNbEnabledUsers(), "nbEnabledUsers");
   }

   /** 
    * Performs the "Remove orphan attachments" operation.
    *
    * @return the output of the operation
    */
   public static String deleteOrphanAttachments (HttpSession request)
   {
      String output = new CPatch_DeleteOrphanAttachments_API().run();
      System.out.println("- - - - OUTPUT = " + output);
      return output;
   }

   /** 
    * Returns the definitions in JSON format.
    *
    * @return json definition string
    */
   public static String getDefinitions (HttpSession request)
   {
	   return CConversionUtils.xmlToJson(ServiceLocator.getReader().definitionsXml());
   }

   /** 
    * Returns the localized definitions in JSON format.
    *
    * @return json localized definition string
    */
   public static String getLocalizedDefinitions (HttpSession request)
   {
	   return CConversionUtils.xmlToJson(ServiceLocator.getReader().getLocalizedDefinitionsXml((CLocalization) request.getAttribute("localization")));
   }

   /** 
    * Inserts a definition record inside the database.
    *
    * @param session HTTP session
    * @param request HTTP servlet request
    * @return id of the created definition or error text
    */
   public static String createDefinition(HttpSession session, HttpServletRequest request)
   {
	   String form = JsonApiHelper.readRequestBody(request);
	   String name = JsonApiHelper.getFormItemValue(form, 0);
	   String desc = JsonApiHelper.findFormItemContent(form, 1);
	   CLocalization loc = (CLocalization) session.getAttribute("localization");
	   if(ServiceLocator.getReader().countMatching("table_definition", "definition_name", name) > 0)
		   return JsonApiHelper.errorResponse(loc.getTerm("error.content.Item_already_exists"));
       int id = ServiceLocator.getInserter().createDefinition(name, desc);
	   if(id > 0){
           return "{\"result\":\"success\",\"id\":" + id + "}";
       }
	   return JsonApiHelper.errorResponse("Couldn't create definition!"); // to do: use translation
   }

   /** 
    * Deletes the specified definitions.
    *
    * @return success code or error text
    */
   public static String deleteDefinitions(HttpSession request, String definitionId)
   {
   	Vector vId = CConversionUtils.delimitedStringToStringVector(definitionId, ",");
           String error = JsonApiHelper.validateIntegerList("definition", vId);
           if(error != null)
               return error;
           Vector vsId = CConversionUtils.vectorStringToVectorInt(vId);
           if(vsId.size() > 0){
       	    int result = ServiceLocator.getDeleter().deleteDefinitions(vsId);
       	    if (result < 0)
               	return JsonApiHelper.resultResponse(result, "Couldn't delete the definition");
           }
           return JsonApiHelper.resultResponse(1);
   }

   /** 
    * Returns the message form.
    *
    * @return json message form string
    */
   public static String getMessageForm (HttpSession request)
   {
       UniqueNameGenerator myconfig = ServiceLocator.getReader();
       String content = myconfig.buildMessageForm((CLocalization) request.getAttribute("localization"));
       CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "getMessageForm: returned by the sql engine: \"" + content + "\"");
       String jsonContent = CConversionUtils.xmlToJson(content);
       CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "getMessageForm: jsonContent: \"" + jsonContent + "\"");
       return jsonContent;
   }
   
   /** 
    * Returns the discussion attached to a node.
    *
    * @return json messages string or error text
    */
   public static String getDiscussion (HttpSession request, String nodeType, String nodeId)
   {
       String error = JsonApiHelper.validateShort("nodeType", nodeType);
       if(error != null) return error;
       error = JsonApiHelper.validateInt("nodeId", nodeId);
       if(error != null) return error;
       String discussion = ServiceLocator.getReader().getComments(nodeType, nodeId, ((String) request.getAttribute("user_id")), ((CLocalization) request.getAttribute("localization")));
       CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "getDiscussion: returned by the sql engine: \"" + discussion + "\"");
       String jsonContent = CConversionUtils.xmlToJson(discussion);
       CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "getDiscussion: jsonContent: \"" + jsonContent + "\"");
       return jsonContent;
   }
   
   /** 
    * Returns the message subscriptions of the specified user (by default the current user).
    *
    * @return json subscriptions string or error text
    */
   public static String getUserInfo (HttpSession request, String user)
   {
       if(user == null) user = request.getAttribute("user_id") + "";
       String error = JsonApiHelper.validateInt("userId", user);
       if(error != null) return error;
	   return CConversionUtils.xmlToJson(ServiceLocator.getReader().getCommentNotifications(user, (CLocalization) request.getAttribute("localization")));
   }
   
   /** 
   * Returns whether there is a subscription to the messages for the specified user-node pair
   * (by default the current user).
   *
   * @return notification flag or error text
   */
   public static String hasNotification (HttpSession request, String nodeType, String nodeId, String userId)
   {
       String error = JsonApiHelper.validateShort("nodeType", nodeType);
       if(error != null) return error;
       error = JsonApiHelper.validateInt("nodeId", nodeId);
       if(error != null) return error;
       if(userId == null) userId = request.getAttribute("user_id") + "";
       error = JsonApiHelper.validateInt("userId", userId);
       if(error != null) return error;
	   String notification = ServiceLocator.getReader().getCommentNotificationsFor(nodeType, nodeId, userId, (CLocalization) request.getAttribute("localization"));
	   if(notification.contains("name")){
           return JsonApiHelper.booleanValueResponse(true, "notification");
       }
       else{
           return JsonApiHelper.booleanValueResponse(false, "notification");
       }
   }
   
   /** 
    * Posts a message on each of the specified nodes and notifies the people concerned.
    *
    * @param session HTTP session
    * @param request HTTP servlet request
    * @return success code or error text
    */
   public static String sendMessage (HttpSession session, HttpServletRequest request, String nodeType, String nodeId)
   {
       Vector nodeIds = CConversionUtils.delimitedStringToStringVector(nodeId, ",");
       String error = JsonApiHelper.validateShort("nodeType", nodeType);
       if(error != null) return error;
       error = JsonApiHelper.validateIntegerList("nodeIds", nodeIds);
       if(error != null) return error;
       CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{COMMON        }  ", "creating a message on nodes: " + nodeIds + "...");
	   String form = JsonApiHelper.readRequestBody(request);
	   CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "- - - - - SEND MESSAGE - form received: " + form);
	   String message = JsonApiHelper.findFormItemContent(form, 0);
	   boolean error2 = false;
       for(Object obj : nodeIds){
           Vector involvedUsers = ErrorHandler2.getPeopleToNotify(Short.parseShort(nodeType), Integer.parseInt((String)obj), (CLocalization) session.getAttribute("localization"), Integer.parseInt("" + session.getAttribute("user_id")));
           if(involvedUsers.size() > 0)
           {
    		   CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "final list of people to be notified:" + involvedUsers);
               error = insertMessage(session, message, nodeType, (String) obj, involvedUsers);
               if(JsonApiHelper.isNotSuccess(error))
                   error2 = true;
    	   }
    	   else{
    		   CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "No recipient for this message"); 
               error = insertMessage(session, message, nodeType, (String) obj, new Vector());
               if(JsonApiHelper.isNotSuccess(error))
                   error2 = true;
    	   }
       }
       if(error2)
           return JsonApiHelper.errorResponse("error sending a message");
       else
           return JsonApiHelper.successResponse();
   }
   
    /** 
    * Broadcasts a text message to all the enabled users.
    *
    * @param session HTTP session
    * @param request HTTP servlet request
    * @return success code or error text
    */
   public static String broadcastMessage (HttpSession session, HttpServletRequest request)
   {
	   Hashtable records = ErrorHandler2.readIdToNameTableFromXml(ServiceLocator.getReader().enabledUsersXml());
	   Vector involvedUsers = new Vector(records.keySet());
	   CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "people to be notified:" + involvedUsers);
	   String form = JsonApiHelper.readRequestBody(request);
	   CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "- - - - - BROADCAST MESSAGE - form received: " + form);
	   String message = JsonApiHelper.findFormItemContent(form, 0);
	   return insertMessage(session, message, "0", "0", involvedUsers);
   }
   
    /** 
    * Inserts a message on a node, pushes it to the recipients currently logged in
    * and sends an email notification to the recipients.
    *
    * @param session HTTP session
    * @return id of the message or error text
    */
   public static String insertMessage(HttpSession session, String message, String nodeType, String nodeId, Vector involvedUsers)
   {
       String error = JsonApiHelper.validateShort("nodeType", nodeType);
       if(error != null) return error;
       error = JsonApiHelper.validateInt("nodeId", nodeId);
       if(error != null) return error;
       // 10: broadcast message (node 0_0), 11: message on a node
   	   int topic = Short.parseShort(nodeType) == 0 && Integer.parseInt(nodeId) == 0 ? 10 : 11;
       CLocalization loc = (CLocalization) session.getAttribute("localization"); 
       String senderName = (String) session.getAttribute("user_name");
       Calendar rightNow = CCalendarUtils.getTimezonedInstance();
       CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "- - - - - inserting message: \"" + message + "\" on " + nodeType + "_" + nodeId + " from " +
               session.getAttribute("user_id") + " to " + involvedUsers);
       int messageId = ServiceLocator.getInserter().insertMessage(nodeType, nodeId, CCalendarUtils.calendarToString(rightNow), session.getAttribute("user_id") + "", message);
	   if(messageId <= 0){
		   return JsonApiHelper.errorResponse();
	   }
	   CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "message inserted successfully");
            if(message == null)
                message = "";
	   
        // Send the message to all the online users
	    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "createMessage() final list of people to be notified:" + involvedUsers);
            ServiceLocator.getInserter().addDiscussionNotifications(involvedUsers, nodeType, nodeId);
            SessionAuthHelper.logContextStore(session, "BEFORE CREATE MESSAGE");
            LinkedList users = new LinkedList();
            for(Object obj : involvedUsers){
                int user = (Integer)obj;
                if(ApiServlet.pendingRequests.get(user) != null){
                  System.out.println("createMessage() recipient " + user + " is currently logged in on " + ((List) ApiServlet.pendingRequests.get(user)).size() + " sessions");
                  users.addAll((Collection) ApiServlet.pendingRequests.get(user));
                  SessionAuthHelper.clearContextsForUser(user);
                }
            }
            SessionAuthHelper.logContextStore(session, "AFTER CREATE MESSAGE");
            int cpt = 1;
            for(Object obj1 : users){
              AsyncContext ctx = (AsyncContext)obj1;
              try (PrintWriter writer = ctx.getResponse().getWriter()){
                String title = "";
                String desc = "";
                if(topic == 10) {
                    title = loc.getTerm("notification.title.New_message_received");
                    desc = message;
                }
                else if(topic == 11){
                    String name = NodeInfo2.bracketedNameFor(Short.parseShort(nodeType), nodeId);
                    title = loc.getTerm("notification.title.New_message_received");
                    desc = loc.getTerm("notification.content._New_message_received", name);
                }
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "createMessage() pushing notification " + (cpt++) + "...");
              writer.println(JsonApiHelper.typedMessageResponse((short) topic, title, desc, NodeInfo2.prefixedIdFor(Short.parseShort(nodeType), Integer.parseInt(nodeId))));
              writer.flush();
              ctx.complete();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
          }
            ServiceLocator.getInserter().insertChange(nodeType, nodeId, CCalendarUtils.calendarToString(rightNow), session.getAttribute("user_id") + "", "115", CTextUtils.left(message, 254));
	   
    // Finally send an email notification to all the people that should be notified
	   if(involvedUsers.size() > 0)
          {
               String name = ServiceLocator.getReader().getNodeName(Short.parseShort(nodeType), Integer.parseInt(nodeId));
               System.out.println("- - - node type=" + nodeType);
               System.out.println("- - - node id=" + nodeId);
               System.out.println("- - - node name=" + name);
               System.out.println("- - - message=" + message);
               System.out.println("- - - involvedUsers=" + involvedUsers);
               System.out.println("- - - senderName=" + senderName);
  	       NotificationHelper.sendNotificationEmail(Short.parseShort(nodeType), Integer.parseInt(nodeId), (topic == 10) ? "" : name, message, senderName, involvedUsers, 
                               false, true, (CLocalization) session.getAttribute("localization"));
          }
          else  
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "no recipient for the email notification");
	   return JsonApiHelper.idResponse(messageId);
   }

   /** 
    * Returns the list of the tree filters.
    *
    * @return json list of tree filters
    */
   public static String getTreeFilters (HttpSession session){
       return CConversionUtils.xmlToJson(ServiceLocator.getReader().buildSimpleNameForm((CLocalization) session.getAttribute("localization"))); 
   }

   /** 
    * Returns the content of a tree filter.
    *
    * @return json content of a tree filter or error text
    */
   public static String getTreeFilter(HttpSession session, String id)
   {
    String error = JsonApiHelper.validateInt("treeFilterId", id);
    if(error != null) return error;
    return JsonApiHelper.stringValueResponse(ServiceLocator.getReader().readFilterData(id), "tree_filter");
   }

   /** 
    * Returns the tree filters of a tree type.
    *
    * @return json tree filters or error text
    */
   public static String getTrees (HttpSession session, String treeFilterType)
   {   
    String error = JsonApiHelper.validateTreeType("treeType", treeFilterType);
    if(error != null) return error;
    return CConversionUtils.xmlToJson(ServiceLocator.getReader().readFilterTreeXml(treeFilterType));
   }

   /** 
    * Inserts a tree filter record into the database.
    *
    * @param session HTTP session
    * @param request HTTP servlet request
    * @return id of the tree filter or error text
    */
   public static String createTreeFilter(HttpSession session, HttpServletRequest request, String treeFilterType)
   {
	   String error = JsonApiHelper.validateRight(session, 1600);
	   if(error != null) return error;
	   String form = JsonApiHelper.readRequestBody(request);
	   String name = JsonApiHelper.getFormItemValue(form, 0);
	   String treeDetail = JsonApiHelper.getFormItemValue(form, 1);
	   CLocalization loc = (CLocalization) session.getAttribute("localization"); 
	   if(ServiceLocator.getReader().countFilterTreeRows("table_filter_tree", "filter_description", name, "tree_type", treeFilterType) > 0)
		   return JsonApiHelper.errorResponse(loc.getTerm("error.content.Item_already_exists"));
	   return JsonApiHelper.idResponse(ServiceLocator.getInserter().insertTreeFilter(name, treeDetail, treeFilterType));
   }

   /** 
    * Deletes the specified tree filters.
    *
    * @return success code or error text
    */
   public static String deleteTreeFilters(HttpSession session, String treeFilterId){
       String error = JsonApiHelper.validateRight(session, 1601);
       if(error != null) 
           return error;
       Vector vId = CConversionUtils.delimitedStringToStringVector(treeFilterId, ",");
       error = JsonApiHelper.validateIntegerList("treeFilterIds", vId);
       if(error != null) return error;
       return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteTreeFilters(vId));
   }

   /**
    * Returns the registration form.
    *
    * @return json registration form string or error text
    */
   public static String getRegistrationForm(HttpSession session)
   {
    CLocalization loc = (CLocalization) session.getAttribute("localization");
    if(AppSettings.pluginVersions.get("ZENRANO_REG") == null)
    	return JsonApiHelper.forbiddenResponse(loc.getTerm("error.title.Operation_forbidden_by_current_license"));
    StringBuffer buffer = new StringBuffer();
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    buffer.append("<form>");
    buffer.append("<formItem type=\"password_single\"        id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Password") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\"/>");
    buffer.append("<formItem type=\"unrestricted_string\"    id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Text_token") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" maxLength=\"128\"/>");
    Enumeration tokens = AppSettings.consentIdsByName.keys();
    buffer.append("<formItem type=\"string_choice\"          id=\"5\" name=\"" + AppSettings.localization.getTerm("label.Consent") + "\" value=\"\" readOnly=\"false\" maxLength=\"128\">");
    tokens = CUtils.sortEnumeration(tokens);
    while(tokens.hasMoreElements())
       buffer.append("<choice value=\"" + (String)tokens.nextElement() + "\"/>");
    buffer.append("</formItem>"); 
    buffer.append("</form>");
    return CConversionUtils.xmlToJson(buffer.toString());
   }
   
   /** 
    * Returns the content of a folder.
    *
    * @return json folder string or error text
    */
   public static String getFolder2 (HttpSession session, String folderId)
   {
       String error = JsonApiHelper.validateInt("folderId", folderId);
       if(error != null) return error;
       return CConversionUtils.xmlToJson(ServiceLocator.getReader().getFolderXml(folderId, (CLocalization) session.getAttribute("localization")));
   }

   /** 
    * Returns the details of a folder.
    *
    * @return folder details or error text
    */
   public static String getFolderDetails (HttpSession session, String folderId)
   {   
       String error = JsonApiHelper.validateInt("folderId", folderId);
       if(error != null) return error;
       return ServiceLocator.getReader().getFolderRecord(folderId, (CLocalization) session.getAttribute("localization"));
   }

   /** 
    * Returns the id of the folder found through its company name.
    *
    * @return folder id (-1 if not found) or error text
    */
   public static String getFolderIdByName (HttpSession session, String folderName)
   {   
       String error = JsonApiHelper.validateInt("folderId", folderName);
       if(error != null) return error;
       int folderId = -1;
       try
       {
        folderId = Integer.parseInt(ServiceLocator.getReader().getFolderCompanyName(folderName));
       }
       catch(NumberFormatException ex){}
       
       return JsonApiHelper.idResponse(folderId);
   }

   /** 
    * Returns the id of the folder found through its category name.
    *
    * @return folder id (-1 if not found) or error text
    */
   public static String getFolderIdByCode (HttpSession session, String folderName)
   {   
       String error = JsonApiHelper.validateInt("folderId", folderName);
       if(error != null) return error;
       int folderId = -1;
       try
       {
        folderId = Integer.parseInt(ServiceLocator.getReader().getFolderCategoryName(folderName));
       }
       catch(NumberFormatException ex){}
       
       return JsonApiHelper.idResponse(folderId);
   }
    /** 
    * Returns a form with the identifier and the name of an external folder
    * (from a requirement or bug-tracking connector).
    *
    * @return json form string or error text
    */
   public static String getExternalFolder (HttpSession session, String connectorIdx, String projectId, String projectType)
   {   
       String error = JsonApiHelper.validateInt("folderId", projectId);
       if(error != null) return error;
       if(CUtils.isAConnectorVirtualFolder(Integer.parseInt(projectId)))
       {
        CLocalization loc = (CLocalization) session.getAttribute("localization"); 
        return CConversionUtils.xmlToJson("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<form>" +
                                "<formItem type=\"integer\" id=\"1\" name=\"" + loc.getTerm("label.Identifier") + "\" value=\"" + projectId + "\" readOnly=\"true\"/>" +
                                "</form>"); 
       }
       short connectorIdx2 = 0;
       if((connectorIdx != null) && (connectorIdx.trim().length() > 0)){
       error = JsonApiHelper.validateInt("connectorIndex", connectorIdx);
       if(error != null) return error;
        connectorIdx2 = Short.parseShort(connectorIdx);
       }
       Hashtable records = null;
       if((Short.parseShort(projectType) == 4) && !AppSettings.requirementConfigBackup.requirementSelection[connectorIdx2].equals("Integrated")){
        AbstractIssueSource engine = null;
        if(session != null)
            engine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + connectorIdx2);
        if (engine != null)
            records = engine.getProjectIssues();
        else 
            records = ServiceLocator.getRequirementEngine(connectorIdx2).getProjectIssues();
       }
       else if((Short.parseShort(projectType) == 9) && !AppSettings.bugTrackingConfigBackup.bugTrackingSelection[connectorIdx2].equals("Integrated")){
        AbstractQueryEngine engine = null;
        if(session != null)
            engine = (AbstractQueryEngine) session.getAttribute("thirdparty.bugtracking.engine." + connectorIdx2);
        if(engine != null)
            records = engine.getProjectIssues();
        else
            records = ServiceLocator.getBugTrackingEngine(connectorIdx2).getProjectIssues();
       }
       LabeledItem project = records == null ? null : (LabeledItem) records.get(Integer.parseInt(projectId));
       String value = project == null ? "" : project.label;
        if(records != null){
            StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<form>" +
                      "<formItem type=\"integer\" id=\"0\" name=\"" + ((CLocalization)session.getAttribute("localization")).getTerm("label.External_identifier") + "\" value=\"" + 
                      projectId + "\" readOnly=\"true\"/>" +
                      "<formItem type=\"string\"  id=\"1\" name=\"" + ((CLocalization)session.getAttribute("localization")).getTerm("label.Name") + "\" value=\"" + 
                      CTextUtils.escapeAttributeString(value) + "\" readOnly=\"true\" mandatory=\"true\" maxLength=\"128\"/>" +
                      "</form>");
       return CConversionUtils.xmlToJson(buffer.toString());
       }
       else
           return JsonApiHelper.errorResponse("external folder id not found!"); // to do: use translation
   }

   /** 
    * Returns the list of all the folders.
    *
    * @return json list of folders
    */
   public static String getFolders (HttpSession session)
   {   
       return CConversionUtils.xmlToJson(ServiceLocator.getReader().buildNameDescriptionForm((CLocalization) session.getAttribute("localization")));
   }

   /** 
    * Returns the record of a folder.
    *
    * @return json folder record or error text
    */
   public static String getFolderRecord (HttpSession session, String folderId)
   {   
       String error = JsonApiHelper.validateInt("folderId", folderId);
       if(error != null) return error;
       return CConversionUtils.xmlToJson(ServiceLocator.getReader().listAttachmentLocksXml("table_folder", "folder", folderId));
   }

   /** 
    * Returns the attachments of a folder.
    *
    * @return list of attachments in json format or error text
    */
   public static String getFolderLink (HttpSession session, String folderId)
   {
       String error = JsonApiHelper.validateInt("folderId", folderId);
       if(error != null) return error;
       return CConversionUtils.xmlToJson(ServiceLocator.getReader().getInheritedFolderAttachmentsXml(folderId));
   }
	
	public static String listObjects(HttpSession session) {
		DataManagers.folderTree().loadFolderTables();
		
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"objects\": {");

		Set idSet = DataManagers.folderTree().rootFolders.keySet();
		Vector ids = new Vector(idSet);
		sb.append("\"object\": [");
		for (int i = 0; i < idSet.size(); i++) {
			int id = (Integer) ids.elementAt(i);
			CIdDescriptor idDescriptor = (CIdDescriptor) DataManagers.folderTree().rootFolders
					.get(id);
			int parentId = idDescriptor.id;
			CNameDescriptor nameDescriptor = (CNameDescriptor) DataManagers.folderTree().campaignNames
					.get(id);
			String name = nameDescriptor.name;
			sb.append("{");
			sb.append("\"id\": " + id + ", ");
			sb.append("\"name\": \""
					+ CTextUtils.escapeJsonValue(name) + "\", ");
			sb.append("\"parentId\": " + parentId);
			sb.append("}");
			if (i < idSet.size() - 1) {
				sb.append(",");
			}
		}
		sb.append("]"); // array of objects
		sb.append("}"); // objects
		sb.append("}"); // main

		return sb.toString();
	}

	public static String createFolder2(HttpSession session,
										HttpServletRequest request,
										String treeType,
										String parentFolderId) {
		String paramError = JsonApiHelper.validateInt(
				"parentFolderId", parentFolderId);
		if (paramError != null) {
			return paramError;
		}
		paramError = JsonApiHelper.validateShort("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}
		Vector teams = getTeamIds(session);
		if (teams == null || teams.size() == 0) {
			CTraceUtils.trace(
					(short) 1,
					AppContext.traceLevel, true,
					"[disp test res ]  ", "Error trying to extract teamId!");
			return JsonApiHelper.errorResponse(
					"This user must first "
							+ "be assigned to one or several teams before (s)he can create "
							+ "folders !");
		}
		switch (Short.parseShort(treeType)) {
			case 1:
				paramError = JsonApiHelper.validateRight(session, 201);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 2:
				paramError = JsonApiHelper.validateRight(session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 3:
				paramError = JsonApiHelper.validateRight(session, 1001);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 4:
				paramError = JsonApiHelper.validateRight(session, 401);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 5:
				paramError = JsonApiHelper.validateRight(session, 501);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 6:
				paramError = JsonApiHelper.validateRight(session, 1101);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 7:
				paramError = JsonApiHelper.validateRight(session, 601);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 8:
				paramError = JsonApiHelper.validateRight(session, 701);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 9:
				paramError = JsonApiHelper.validateRight(session, 801);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 10:
				paramError = JsonApiHelper.validateRight(session, 1201);
				if (paramError != null) {
					return paramError;
				}
				break;
				
			case 11:
				paramError = JsonApiHelper.validateRight(session, 1301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 12:
				paramError = JsonApiHelper.validateRight(session, 1401);
				if (paramError != null) {
					return paramError;
				}
				break;

			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----");
		}
		String body = JsonApiHelper.readRequestBody(request);
		String title = JsonApiHelper.getFormItemValue(body, 0);
		String description = JsonApiHelper.getFormItemContent(body, 1);

		int newFolderId =
				DataManagers.folderWriter().insertFolder(
						// title is actually used as folder name!!
						title,
						parentFolderId, description);

		if (newFolderId < 0) {
			// turn this into a JSON message
			return "{\"result\":\"failure\", \"message\":\"returned id: "
					+ newFolderId + "\"}";
		}

		// -------------------------------------------------------------
		// auto access for home tree, not for the rest (test for id)
		// -------------------------------------------------------------
		if (Integer.parseInt(parentFolderId) <= 13) {
			int nbrRowsInserted =
					DataManagers.folderWriter()
							.addUserGroupsToFolder(teams, "" + newFolderId);
			if (nbrRowsInserted != teams.size()) {
				CTraceUtils.trace(
						(short) 1,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"number of inserted access rights: " + nbrRowsInserted
								+ " - should be " + teams.size() + " !!!");
			}
		} else {
			DataManagers.folderWriter()
					.addUserGroupsFromParentFolder(parentFolderId,
							"" + newFolderId);
		}
		// -------------------------------------------------------------
		// insert DB record for creation change log
		// -------------------------------------------------------------
		Calendar cal = CCalendarUtils.getTimezonedInstance();
		DataManagers.folderWriter().insertChange(
				"3", "" + newFolderId,
						CCalendarUtils.calendarToString(cal),
						"" + session.getAttribute("user_id"), "1", // crea
						// tion
						title);

		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return "{\"result\":\"success\"" + ",\"id\":" + newFolderId
				+ ",\"parentFolderId\":" + parentFolderId + "}";
	}
	
	public static String createFolderInCategory(HttpSession session,
												HttpServletRequest request,
												String parentFolderId, String categoryId) {
		String paramError = JsonApiHelper.validateInt(
				"parentFolderId", parentFolderId);
		if (paramError != null) {
			return paramError;
		}
		if (categoryId != null) {
			paramError = JsonApiHelper.validateInt(
					"categoryId", categoryId);
			if (paramError != null) {
				return paramError;
			}
		}
		paramError = JsonApiHelper.validateRight(session, 601);
		if (paramError != null) {
			return paramError;
		}
		if (categoryId == null) {
			categoryId = DataManagers.folderLookup()
					.getCategoryIdOfFolder(parentFolderId);
		}
		if (categoryId == null || categoryId.equals("1")) {
			return JsonApiHelper.errorResponse(
					"Couldn't figure out what's the "
							+ "category id!");
		}
     
		String body = JsonApiHelper.readRequestBody(request);
		String folderName = JsonApiHelper.getFormItemValue(body,0);
		String description = JsonApiHelper.getFormItemContent(body,1);

		int newFolderId = DataManagers.folderWriter().insertCategoryFolder(
					folderName, parentFolderId, categoryId, description);

		if (newFolderId < 0) {
			// turn this into a JSON message
			return "{\"result\":\"failure\", \"message\":\"returned id: "
					+ newFolderId + "\"}";
		}

		// -------------------------------------------------------------
		// top-level folders take the category's access, others inherit
		// from their parent folder
		// -------------------------------------------------------------
		if (Integer.parseInt(parentFolderId) <= 13) {
			DataManagers.folderWriter()
					.addUserGroupsFromCategories(categoryId,
							"" + newFolderId);
		} else {
			DataManagers.folderWriter()
					.addUserGroupsFromParentFolder(parentFolderId,
							"" + newFolderId);
		}
		// -------------------------------------------------------------
		// insert DB record for creation change log
		// -------------------------------------------------------------
		Calendar cal = CCalendarUtils
				.getTimezonedInstance();
		DataManagers.folderWriter().insertChange(
				"3", "" + newFolderId,
						CCalendarUtils.calendarToString(cal),
						"" + session.getAttribute("user_id"), "1", // crea
						// tion
						folderName);

		ApiServlet.tokenMap.put((short) 7,
				CCalendarUtils.getCurrentTimeMillisUTC());
		return "{\"result\":\"success\"" + ",\"id\":" + newFolderId
				+ ",\"parentFolderId\":" + parentFolderId + ",\"categoryId\":"
				+ categoryId + "}";

	}
	
	public static String createFolderUnderCompany2(HttpSession session,
													HttpServletRequest request,
													String treeType,
													String parentFolderId,
													String companyId) {
		String paramError = JsonApiHelper.validateInt( "parentFolderId", parentFolderId);
		if (paramError != null) {
			return paramError;
		}
		if (companyId != null) {
			paramError = JsonApiHelper.validateInt(
					"companyId", companyId);
			if (paramError != null) {
				return paramError;
			}
		}
		paramError = JsonApiHelper.validateShort("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}
		switch (Short.parseShort(treeType)) {
			case 1:
				paramError = JsonApiHelper.validateRight(session, 201);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 2:
				paramError = JsonApiHelper.validateRight(
						session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for "
								+ "createFolderUnderCompany() ----");
		}
		if (companyId == null) {
			companyId = DataManagers.folderLookup()
					.getCompanyIdOfFolder(parentFolderId);
		}
		if (companyId == null || companyId.equals("1")) {
			return JsonApiHelper.errorResponse(
					"Couldn't figure out what's the "
							+ "company id!");
		}
		String body = JsonApiHelper.readRequestBody(request);
		String name = JsonApiHelper.getFormItemValue(body,0);
		String description = JsonApiHelper.getFormItemContent(body,1);

		int newFolderId = DataManagers.folderWriter().insertCompanyFolder(
					name, parentFolderId, companyId, description);

		if (newFolderId < 0) {
			// turn this into a JSON message
			return "{\"result\":\"failure\", \"message\":\"returned id: "
					+ newFolderId + "\"}";
		}

		// -------------------------------------------------------------
		// top-level folders take the company's access, others inherit
		// from their parent folder
		// -------------------------------------------------------------
		if (Integer.parseInt(parentFolderId) <= 13) {
			DataManagers.folderWriter()
					.addUserGroupsFromCompany(companyId,
							"" + newFolderId);
		} else {
			DataManagers.folderWriter()
					.addUserGroupsFromParentFolder(parentFolderId,
							"" + newFolderId);
		}
		// -------------------------------------------------------------
		// insert DB record for creation change log
		// -------------------------------------------------------------
		Calendar cal = CCalendarUtils
				.getTimezonedInstance();
		DataManagers.folderWriter().insertChange(
				"3", "" + newFolderId,
						CCalendarUtils.calendarToString(cal),
						"" + session.getAttribute("user_id"), "1", // crea
						// tion
						name);

		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return "{\"result\":\"success\"" + ",\"id\":" + newFolderId
				+ ",\"parentFolderId\":" + parentFolderId + ",\"companyId\":"
				+ companyId + "}";
	}
	
	public static String createFolderInProject(HttpSession session,
												HttpServletRequest request,
												String parentFolderId,
												String projectId) {
		String paramError = JsonApiHelper.validateInt(
				"parentFolderId", parentFolderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateInt("projectId",
				projectId);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateRight(session, 1101);
		if (paramError != null) {
			return paramError;
		}

		Vector teams = (Vector) session
				.getAttribute("team_ids");
		if (teams == null || teams.size() == 0) {
			return JsonApiHelper.errorResponse(
					"This user must first "
							+ "be assigned to one or several teams before (s)he can create "
							+ "folders !");
		}
		
		String body = JsonApiHelper.readRequestBody(request);
		String folderName = JsonApiHelper.getFormItemValue(body,0);
		String description = JsonApiHelper.getFormItemContent(body,1);

		int newFolderId = DataManagers.folderWriter().insertProjectFolder(
					folderName, parentFolderId, projectId, description);

		if (newFolderId < 0) {
			// turn this into a JSON message
			return "{\"result\":\"failure\", \"message\":\"returned id: "
					+ newFolderId + "\"}";
		}

		// -------------------------------------------------------------
		// inherit access rights from the parent folder
		// -------------------------------------------------------------
		DataManagers.folderWriter()
				.addUserGroupsFromParentFolder(parentFolderId, "" + newFolderId);
		// -------------------------------------------------------------
		// insert DB record for creation change log
		// -------------------------------------------------------------
		Calendar cal = CCalendarUtils
				.getTimezonedInstance();
		DataManagers.folderWriter().insertChange(
				"3", "" + newFolderId,
						CCalendarUtils.calendarToString(cal),
						"" + session.getAttribute("user_id"), "1", // crea
						// tion
						folderName);

		ApiServlet.tokenMap.put((short) 6,
				CCalendarUtils.getCurrentTimeMillisUTC());
		return "{\"result\":\"success\"" + ",\"id\":" + newFolderId
				+ ",\"parentFolderId\":" + parentFolderId + ",\"projectId\":"
				+ projectId + "}";

	}
	
	public static String updateFolder2(HttpSession session,
										HttpServletRequest request,
										String treeType) {
		String paramError = JsonApiHelper.validateShort("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}
		switch (Short.parseShort(treeType)) {
			case 1:
				paramError = JsonApiHelper.validateRight(session, 201);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 2:
				paramError = JsonApiHelper.validateRight(session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 3:
				paramError = JsonApiHelper.validateRight(session, 1001);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 4:
				paramError = JsonApiHelper.validateRight(session, 401);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 5:
				paramError = JsonApiHelper.validateRight(session, 501);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 6:
				paramError = JsonApiHelper.validateRight(session, 1101);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 7:
				paramError = JsonApiHelper.validateRight(session, 601);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 8:
				paramError = JsonApiHelper.validateRight(session, 701);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 9:
				paramError = JsonApiHelper.validateRight(session, 801);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 10:
				paramError = JsonApiHelper.validateRight(session, 1201);
				if (paramError != null) {
					return paramError;
				}
				break;
				
			case 11:
				paramError = JsonApiHelper.validateRight(session, 1301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 12:
				paramError = JsonApiHelper.validateRight(session, 1401);
				if (paramError != null) {
					return paramError;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for updateFolder() ----");
		}

		String body = JsonApiHelper.readRequestBody(request);
		int folderId = JsonApiHelper.getFormItemIntValue(body, 0);

		Hashtable params = JsonApiHelper.getFormValuesMap(getFolder2(session,
				"" + folderId));
		if (params == null || params.size() == 0) {
			return JsonApiHelper.errorResponse(
					"Wrong format in old names and values");
		}
		Hashtable newValues = JsonApiHelper.getFormValuesMap(body);
		if (newValues == null || newValues.size() == 0) {
			return JsonApiHelper.errorResponse(
					"Wrong format in new names and values");
		}
		CLocalization localization = (CLocalization) session
				.getAttribute("localization");

		String nameLabel = localization.getTerm("label.Name");
		String descriptionLabel = localization
				.getTerm("label.Description");

		String oldName = (String) params.get(nameLabel);
		String newName = (String) newValues.get(nameLabel);

		String oldDescription = (String) params.get(descriptionLabel);
		String newDescription = (String) newValues.get(descriptionLabel);

		// write data only if some changes
		if (!oldName.equals(newName)
				|| !oldDescription.equals(newDescription)) {
			int updateResult = DataManagers.folderUpdater()
					.updateFolderDetails("" + folderId, newName, newDescription);
			if (updateResult < 0) {
				return JsonApiHelper.resultResponse(updateResult,
						"Couldn't update the folder");
			}
			// generate debug/audit trail
			updateResult = ErrorHandler2.recordChanges(params, newValues,
					CCalendarUtils.getTimezonedInstance(), "3",
					"" + folderId, "" + session.getAttribute("user_id"),
					(CLocalization) session.getAttribute("localization"));
			if (updateResult < 0) {
				return JsonApiHelper.resultResponse(updateResult,
						"Couldn't insert changes");
			}
			ApiServlet.tokenMap.put(Short.parseShort(treeType),
					CCalendarUtils.getCurrentTimeMillisUTC());
		}
		return JsonApiHelper.resultResponse(1);

	}

	public static String copyFolder(HttpSession session,
									String folderId, String folderName,
									String treeType,
									String destParentFolderId) {
		String paramError = null;

		paramError = JsonApiHelper.validateInt("folderId",
				folderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateMaxLength(
				"folderName", folderName, 128);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateInt(
				"destParentFolderId", destParentFolderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateShort("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}

		CTraceUtils.trace((short) 2,
				AppSettings.traceLevel, true, "{STANDARD      }  ",
				"copying folder " + folderId + " " + folderName
						+ " on tree " + treeType + " to folder "
						+ destParentFolderId + "...");

		switch (Short.parseShort(treeType)) {
			case 1:
				paramError = JsonApiHelper.validateRight(session, 201);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 2:
				paramError = JsonApiHelper.validateRight(session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 3:
				paramError = JsonApiHelper.validateRight(session, 1001);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 4:
				paramError = JsonApiHelper.validateRight(session, 401);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 5:
				paramError = JsonApiHelper.validateRight(session, 501);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 6:
				paramError = JsonApiHelper.validateRight(session, 1101);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 7:
				paramError = JsonApiHelper.validateRight(session, 601);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 8:
				paramError = JsonApiHelper.validateRight(session, 701);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 9:
				paramError = JsonApiHelper.validateRight(session, 801);
				if (paramError != null) {
					return paramError;
				}
				break;
			
			case 10:
				paramError = JsonApiHelper.validateRight(session, 1201);
				if (paramError != null) {
					return paramError;
				}
				break;
				case 11:
				paramError = JsonApiHelper.validateRight(session, 1301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 12:
				paramError = JsonApiHelper.validateRight(session, 1401);
				if (paramError != null) {
					return paramError;
				}
				break;

			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----");
		}

		// -------------------------------------------------------------
		// check that wanted parent not in specified source folder's
		// descendants
		// -------------------------------------------------------------
		if (DataManagers.folderTree()
				.isDescendantOf(destParentFolderId, folderId)) {
			return JsonApiHelper.errorResponse(
					"Not authorized to copy a folder in "
							+ "one of its descendants!");
		}
		// -------------------------------------------------------------
		Vector res = CopyHelper.copyChildren(session,
				(short) 3, Integer.parseInt(folderId),
				folderName, (short) 3, Integer
						.parseInt(destParentFolderId), Short
						.parseShort(treeType), true);
		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.idsResponse(res);

	}

	public static String copyFolderToCompany(HttpSession session,
												String folderId,
												String folderName,
												String treeType,
												String destParentCompanyId) {
		String paramError = null;

		paramError = JsonApiHelper.validateInt("folderId",
				folderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateMaxLength(
				"folderName", folderName, 128);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateInt(
				"destParentCompanyId", destParentCompanyId);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateShort("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}

		CTraceUtils.trace((short) 2,
				AppSettings.traceLevel, true, "{STANDARD      }  ",
				"copying folder " + folderId + " " + folderName
						+ " on tree " + treeType + " to company "
						+ destParentCompanyId + "...");

		switch (Short.parseShort(treeType)) {
			case 2:
				paramError = JsonApiHelper.validateRight(session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 3:
				paramError = JsonApiHelper.validateRight(session, 1001);
				if (paramError != null) {
					return paramError;
				}
				break;

			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----");
		} // end switch

		// -------------------------------------------------------------
		Vector vector = CopyHelper.copyChildren(session,
				(short) 3, Integer.parseInt(folderId),
				folderName, (short) 13, Integer
						.parseInt(destParentCompanyId), Short
						.parseShort(treeType), true);
		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.idsResponse(vector);
		} // end copyFolderToCompany()

	public static String copyFolderToCategory(HttpSession session,
												String folderId,
												String folderName,
												String treeType,
												String destParentCategoryId) {
		String paramError = null;

		paramError = JsonApiHelper.validateInt("folderId",
				folderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateMaxLength(
				"folderName", folderName, 128);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateInt(
				"destParentCategoryId", destParentCategoryId);
		if (paramError != null) {
			return paramError;
		}

		paramError = JsonApiHelper.validateShort("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}

		CTraceUtils.trace((short) 2,
				AppSettings.traceLevel, true, "{STANDARD      }  ",
				"copying folder " + folderId + " " + folderName
						+ " on tree " + treeType + " to category "
						+ destParentCategoryId + "...");

		switch (Short.parseShort(treeType)) {
			case 7:
				paramError = JsonApiHelper.validateRight(session, 601);
				if (paramError != null) {
					return paramError;
				}
				break;

			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----");
		}

		// -------------------------------------------------------------
		Vector vector = CopyHelper.copyChildren(session,
				(short) 3, Integer.parseInt(folderId),
				folderName, (short) 2, Integer
						.parseInt(destParentCategoryId), Short
						.parseShort(treeType), true);
		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.idsResponse(vector);

	} // end copyFolderToCategory()
	
	public static String moveFoldersToFolder
	(
		HttpSession ahsSession,
		String treeType,
		String ids,
		String names,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = JsonApiHelper.validateIdsAndNamesMaxLength("folder", vectId, vectName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateInt("destParentFolderId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateNotNull("destParentFolderName", pFolderName);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = JsonApiHelper.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1001);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 501);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1101);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 601);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 701);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 801);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----"
				);
		}
		// check that the destination parent cannot be a child of any of the folders (folder IDs) to be moved
		if (vectId.contains(pFolderId)) {
			return JsonApiHelper.errorResponse("couldn't move a folder in itself: " + pFolderId + "!");
		}
		if (ServiceLocator.getTreeManager().isDescendantOfAny(pFolderId, ids)) {
			return JsonApiHelper.errorResponse("Not authorized to move a folder in one of its descendants!");
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.partitionFoldersByFolderName(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent folder ID
			pFolderName // parent folder Name
		);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.resultResponse(status, message.toString());
	}
	
	public static String moveFoldersToProjectFolder
	(
		HttpSession ahsSession,
		String ids,
		String names,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = JsonApiHelper.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateInt("destParentProjectFolderId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateMaxLength("destParentProjectFolderName", pFolderName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		
		errorMessage = JsonApiHelper.validateRight(ahsSession, 1101);
		if (errorMessage != null) {
			return errorMessage;
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.partitionFoldersByFolderId(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent ID
			pFolderName);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put((short) 6, CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.resultResponse(status, message.toString());
	}
	
	public static String moveFoldersToCategory
	(
		HttpSession ahsSession,
		String ids,
		String names,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = JsonApiHelper.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateInt("destParentCategoryId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateMaxLength("destParentCategoryName", pFolderName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateRight(ahsSession, 601);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.partitionFoldersByCategory(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			(short) 7, // folder type = Category Folders
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent ID
			pFolderName
		);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put((short) 7, CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.resultResponse(status, message.toString());
	}
	
	public static String moveFoldersToCompany2
	(
		HttpSession ahsSession,
		String ids,
		String names,
		String treeType,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = JsonApiHelper.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateInt("destParentCompanyId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateMaxLength("destParentCompanyName", pFolderName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1001);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 501);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1101);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 601);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 701);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 801);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for moveFoldersToCompany() ----"
				);
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.partitionFoldersByCompanyType(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			Short.parseShort(treeType), // folderType
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent ID
			pFolderName);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.resultResponse(status, message.toString());
	}
	
	public static String moveFoldersToProject
	(
		HttpSession ahsSession,
		String ids,
		String names,
		String treeType,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = JsonApiHelper.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = JsonApiHelper.validateInt("destParentProjectId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateMaxLength("destParentProjectName", pFolderName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = JsonApiHelper.validateRight(ahsSession, 1101);
		if (errorMessage != null) {
			return errorMessage;
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.partitionFoldersByProject(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			Short.parseShort(treeType), // folderType
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent ID
			pFolderName);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.resultResponse(status, message.toString());
	}

	public static String moveFoldersToRoot2(
			HttpSession ahsSession,
		String ids,
		String names,
		String treeType
	){

		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);

		String errorMessage;

		errorMessage = JsonApiHelper.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = JsonApiHelper.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}

		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1001);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 501);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1101);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 601);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 701);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 801);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for moveFoldersToRoot() ----"
				);
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.partitionFoldersByType(
				"" + ahsSession.getAttribute("user_id"),
				vectItemsNotMoved,
				vectItemsInError,
				Short.parseShort(treeType), // folderType
				vectId, // IDs of folders to move
				vectName // names of folders to move
		);

		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.resultResponse(status, message.toString());
	}
	
	public static String emptyFolders2(
			HttpSession ahsSession,
		String treeType,
		String ids
	){

		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");

		String errorMessage;

		errorMessage = JsonApiHelper.validateIntegerList("folderIds", vectId);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = JsonApiHelper.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}

		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 230);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 330);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1020);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 450);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 550);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1170);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 650);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 770);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 860);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1210);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1304);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1404);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for emptyFolders() ----"
				);
		}

		int iResult = ServiceLocator.getDeleter().emptyFolders(vectId);
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return JsonApiHelper.resultResponse(iResult);
	}

	public static String deleteFolders2(
			HttpSession ahsSession,
		String treeType,
		String ids
	){

		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");

		String errorMessage;

		errorMessage = JsonApiHelper.validateIntegerList("folderIds", vectId);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = JsonApiHelper.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}

		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 230);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 330);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1020);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 450);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 550);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1170);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 650);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 770);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 860);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1210);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1304);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = JsonApiHelper.validateRight(ahsSession, 1404);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for deleteFolders() ----"
				);
		}

		CTraceUtils.trace(
				(short) 3,
				AppContext.traceLevel,
				true,
				"{STANDARD      }  ",
				"initial folders requested to be deleted: " + vectId
		);

		boolean asked4deleteOneNode = vectId.size() == 1;

		// screen out the special folders (IDs 1 to 12, 29 and 30)
		boolean includeSpecialFolder = false;
		for (int i = 1; i < 13; i++) {
			if (vectId.contains("" + i)) {
				vectId.remove("" + i);
				includeSpecialFolder = true;
			}
		}
		if (vectId.contains("29")) {
			vectId.remove("29");
			includeSpecialFolder = true;
		}
		if (vectId.contains("30")) {
			vectId.remove("30");
			includeSpecialFolder = true;
		}

		CTraceUtils.trace(
				(short) 3,
				AppContext.traceLevel,
				true,
				"{STANDARD      }  ",
				"folders requested to be deleted (after screening out): " + vectId
		);

		CTraceUtils.trace(
				(short) 3,
				AppContext.traceLevel,
				true,
				"{STANDARD      }  ",
				"includeSpecialFolder: " + includeSpecialFolder
		);

		if (asked4deleteOneNode && includeSpecialFolder == true) {
			return JsonApiHelper.forbiddenResponse();
		}

		int iResult = ServiceLocator.getDeleter().deleteFolders(vectId);

		if (iResult >= 0) {
			// success

			// log the deleted nodes
			Calendar calEntry = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChangesWithInfos(
					"3",
					vectId, // deleted nodes
					new Vector(),
					CCalendarUtils.calendarToString(calEntry),
					"" + ahsSession.getAttribute("user_id"),
					"110"
			);
			ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		}

		return JsonApiHelper.resultResponse(iResult);
	}


	public static String getCompanyJson
	(
		HttpSession ahsSession,
		String companyId) {
		String errorMessage = JsonApiHelper.validateInt("companyId", companyId);
		if (errorMessage != null) {
			return errorMessage;
		}

		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getCompanyXml(companyId, (CLocalization)ahsSession.getAttribute("localization")));
	}

	public static String getCompanyText
			(
					HttpSession ahsSession,
					String companyId) {
		String errorMessage = JsonApiHelper.validateInt("companyId", companyId);
		if (errorMessage != null) {
			return errorMessage;
		}

		return ServiceLocator.getReader().getCompanyText(companyId, (CLocalization)ahsSession.getAttribute("localization"));
	}

	public static String getLocalizationsJson(HttpSession ahsSession) {
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getLocalizationsXml((CLocalization)ahsSession.getAttribute("localization")));
	}

    public static String getCompany(HttpSession httpSession, String companyIdParam) {

        // Company ID check/parse
        String errorMsg = JsonApiHelper.validateInt("companyId", companyIdParam);
        if (errorMsg != null) {
            return errorMsg;
        }

        // Retrieve the company record
        String xmlResponse = ServiceLocator.getReader().getRecordXml(
            "table_company", "company", companyIdParam);

        // Return the XML from this service as JSON
        return CConversionUtils.xmlToJson(xmlResponse);
    }

    /**
     * Create a company.
     *
     * @param httpSession
     * @param httpRequest
     * @return The new company's ID.
     */
    public static String createCompany(HttpSession httpSession, HttpServletRequest httpRequest) {

        String userRight =JsonApiHelper.validateRight(httpSession, 101);
        if(userRight != null) {
            return userRight;
        }

        // Find the teams of this user
        Vector LeaderTeamIds = getTeamIds(httpSession);

        // Without a team the user cannot create a company
        if (LeaderTeamIds == null || LeaderTeamIds.size() == 0) {
            //trace
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                  "[disp test res ]  ", "Error trying to extract teamId!");
            return JsonApiHelper.errorResponse("This user must first be assigned to one or several teams " +
                                              "before (s)he can create companies !");
        }

        // Create company item from "httpRequest"
        String companyJson = JsonApiHelper.readRequestBody(httpRequest);
        String companyName = JsonApiHelper.getFormItemValue(companyJson, 0);
        // The company name is taken from form item 0 of the request body.
        int companyId = ServiceLocator.getInserter().createCompany(companyName);

        // Insert access rights all the teams!
        int count = ServiceLocator.getInserter()
            .addUserGroupsToCompany(LeaderTeamIds, companyId + "");
        // A count mismatch is only traced, not returned as an error. The company stays created
        // even if some teams did not get rights.
        if (count != LeaderTeamIds.size()) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                  "{STANDARD      }  ", "number of inserted access rights: " + count + " - should be " +
                                    LeaderTeamIds.size() + " !!!");
        }

        // Notification and other api requests from other pages to update
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("13",
                             companyId + "", CCalendarUtils.calendarToString(cal), httpSession.getAttribute("user_id") + "",
                             "1", companyName);

        // Register updated timestamps in memory
        ApiServlet.tokenMap.put((short) 2, CCalendarUtils.getCurrentTimeMillisUTC());
        ApiServlet.tokenMap.put((short) 1, CCalendarUtils.getCurrentTimeMillisUTC());

        return JsonApiHelper.idResponse(companyId);
    }

    /**
     * Update a company.
     *
     * @param httpSession
     * @param httpRequest
     * @return
     */
    public static String updateCompany(HttpSession httpSession, HttpServletRequest httpRequest) {

        String userRight =JsonApiHelper.validateRight(httpSession, 101);
        if(userRight != null) {
            return userRight;
        }

        // Retrieve json payload and ID from the request
        String companyJson = JsonApiHelper.readRequestBody(httpRequest);
        int companyId = JsonApiHelper.getFormItemIntValue(companyJson, 0);

        // Get former version to find out what has been updated
        Hashtable formerValuesTable = JsonApiHelper.getFormValuesMap(
            getCompanyJson(httpSession, companyId + ""));
        // The former state is read back through getCompanyJson and parsed as form values. An empty
        // result means there is nothing to diff against, so the update is refused before any
        // write.
        if (formerValuesTable == null || formerValuesTable.size() == 0) {
            return JsonApiHelper.errorResponse("Wrong format in old names and values");
        }

        // Get updated data from Web Form
        Hashtable updatedValuesTable = JsonApiHelper.getFormValuesMap(companyJson);
        if (updatedValuesTable == null || updatedValuesTable.size() == 0) {
            return JsonApiHelper.errorResponse("Wrong format in new names and values");
        }

        // Check for changes
        CLocalization loc = (CLocalization) httpSession.getAttribute("localization");
        String trTextKey = loc.getTerm(("label.Name"));
        // Change detection compares values under the localized label, not a fixed field name, so
        // both maps must be keyed with the session's language terms. If the key is missing from
        // the former map, this throws NullPointerException.
        boolean textChanged = !formerValuesTable.get(trTextKey).equals(updatedValuesTable.get(trTextKey));

        // Push changes to DB & insert a new change set
        if (textChanged) {
            // 1) Update the company
            // NB: this fails if a change cannot be done -> no change set!
            String companyName = (String) updatedValuesTable.get(trTextKey);
            // The record is written before the change set. If this write fails, the method returns
            // early, so no change set exists for an update that did not happen.
            int error = ServiceLocator.getUpdater().updateCompanyName(companyId + "", companyName);
            if (error < 0) {
                return JsonApiHelper.resultResponse(error, "Couldn't update the company");
            }

            //2) insert change set record in DB
            error = ErrorHandler2.recordChanges(formerValuesTable, updatedValuesTable,
                                                     CCalendarUtils.getTimezonedInstance(), "13",
                                                     companyId + "", httpSession.getAttribute("user_id") + "",
                                                     (CLocalization) httpSession.getAttribute("localization"));
            if (error < 0) {
                return JsonApiHelper.resultResponse(error, "Couldn't insert changes");
            }

            // Register updated timestamps in memory
            ApiServlet.tokenMap.put((short) 2, CCalendarUtils.getCurrentTimeMillisUTC());
            ApiServlet.tokenMap.put((short) 1, CCalendarUtils.getCurrentTimeMillisUTC());
        }

        // All OK
        return JsonApiHelper.resultResponse(1);
    }

    /**
     * Delete companies.
     *
     * @param httpSession
     * @param companyIdsParam
     */
    public static String deleteCompanies(HttpSession httpSession, String companyIdsParam) {

        //company Ids are mandatory
        Vector companyIds = CConversionUtils.delimitedStringToStringVector(companyIdsParam, ",");
        // Ids are validated before rights are checked, so malformed input gets a format error even
        // from a user without delete rights.
        String errorMsg = JsonApiHelper.validateIntegerList("companyIds", companyIds);
        if (errorMsg != null) {
            return errorMsg;
        }

        // Check access rights
        String userRight =JsonApiHelper.validateRight(httpSession, 130);
        if(userRight != null) {
            return userRight;
        }

        int res = ServiceLocator.getDeleter().deleteCompanies(companyIds);
        // A negative result means the delete failed. In that case no events are logged and no
        // tokens are refreshed, but the code is still returned to the caller.
        if (res >= 0) {
            // Notification and other api requests from other pages to update
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            // One event is logged per deleted id with action code "110". The empty vector is
            // passed as the second list argument.
            ServiceLocator.getInserter().insertChangesWithInfos("13", companyIds, new Vector(),
                                 CCalendarUtils.calendarToString(cal), httpSession.getAttribute("user_id") + "",
                                 "110");

            // Register updated timestamps in memory
            ApiServlet.tokenMap.put((short) 2, CCalendarUtils.getCurrentTimeMillisUTC());
            ApiServlet.tokenMap.put((short) 1, CCalendarUtils.getCurrentTimeMillisUTC());
        }

        // Return the result
        return JsonApiHelper.resultResponse(res);
    }

    public static String getCategory(HttpSession httpSession, String categoryIdParam) {

        // category ID mandatory
        String errorMsg = JsonApiHelper.validateInt("categoryId", categoryIdParam);
        if (errorMsg != null) {
            return errorMsg;
        }

        //retrieve the category
        String xmlResponse = ServiceLocator.getReader().getCategoryXml(
            categoryIdParam,(CLocalization) httpSession.getAttribute("localization"));

        //return the XML from this service as JSON
        return CConversionUtils.xmlToJson(xmlResponse);
    }

    public static String getCategoryJarName(HttpSession session, String categoryId) {

        // category ID mandatory
        String errorMsg = JsonApiHelper.validateInt("categoryId", categoryId);
        if (errorMsg != null) {
            return errorMsg;
        }

        //retrieve the jar name of the category
        String jarName = ServiceLocator.getReader().getJarName(categoryId);
        // A jar name counts as valid only if it contains a dot after the first character, so ""
        // and ".jar" are both rejected.
        if (jarName == null || jarName.length() <= 0 || jarName.indexOf(".") <= 0) {
            return JsonApiHelper.errorResponse("Couldn't find jar name for category "+categoryId+"!");
        }
        // The jar name is inserted into the JSON without escaping, so a quote or backslash inside
        // it would corrupt the response.
        return "{\"result\":\"success\",\"jarName\":\""+jarName+"\"}";
    }

    public static String getCategoryData(HttpSession session, String categoryId) {
        // category ID mandatory
        String errorMsg = JsonApiHelper.validateInt("categoryId", categoryId);
        if (errorMsg != null) {
            return errorMsg;
        }

        // The service output is returned unchanged, without the XML-to-JSON conversion that
        // getCategory applies.
        return ServiceLocator.getReader().getCategoryData(categoryId);
    }

    public static String getCategoryTranslated(HttpSession session, String categoryId) {

        // category ID mandatory
        String errorMsg = JsonApiHelper.validateInt("categoryId", categoryId);
        if (errorMsg != null) {
            return errorMsg;
        }

        CLocalization loc = (CLocalization) session.getAttribute("localization");
        return ServiceLocator.getReader().getLocalizedCategory(categoryId, loc);
    }

    public static String getCategories(HttpSession httpSession) {

        //retrieve all categories
        String xmlResponse = ServiceLocator.getReader().getCategoriesXml(
            (CLocalization) httpSession.getAttribute("localization"));

        //return the XML from this service as JSON
        return CConversionUtils.xmlToJson(xmlResponse);
    }

    public static String getCategoryTable(HttpSession httpSession, String categoryIdParam) {

        // category ID mandatory
        String errorMsg = JsonApiHelper.validateInt("categoryId", categoryIdParam);
        if (errorMsg != null) {
            return errorMsg;
        }

        //retrieve the category record
        String xmlResponse = ServiceLocator.getReader().getRecordXml(
            "table_category", "category", categoryIdParam);

        //return the XML from this service as JSON
        return CConversionUtils.xmlToJson(xmlResponse);
    }

    /**
     * Create a category.
     *
     * @param httpSession
     * @param httpRequest
     * @return The new category's ID.
     */
    public static String createCategory(HttpSession httpSession, HttpServletRequest httpRequest) {

        String userRight =JsonApiHelper.validateRight(httpSession, 102);
        if(userRight != null) {
            return userRight;
        }

        // Find the teams of this user
        Vector LeaderTeamIds = getTeamIds(httpSession);

        // Without a team the user cannot create a category
        if (LeaderTeamIds == null || LeaderTeamIds.size() == 0) {
            //trace
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                  "[disp test res ]  ", "Error trying to extract teamId!");
            return JsonApiHelper.errorResponse("This user must first be assigned to one or several teams " +
                                              "before (s)he can create categories !");
        }

        // Create category item from "httpRequest"
        String categoryJson = JsonApiHelper.readRequestBody(httpRequest);
        String categoryName = JsonApiHelper.getFormItemValue(categoryJson, 0);
        // The description is read with findFormItemContent, while name and launcher use
        // getFormItemValue.
        String categoryDesc = JsonApiHelper.findFormItemContent(categoryJson, 1);
        String categoryLauncher = JsonApiHelper.getFormItemValue(categoryJson, 2);

        int categoryId = ServiceLocator.getInserter().createCategory(categoryName, categoryDesc, categoryLauncher);

        // Insert access rights for all the teams!
        int count = ServiceLocator.getInserter()
            .addUserGroupsToCategory(LeaderTeamIds, categoryId + "");
        if (count != LeaderTeamIds.size()) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                  "{STANDARD      }  ", "number of inserted access rights: " + count + " - should be " +
                                    LeaderTeamIds.size() + " !!!");
        }

        // Notification and other api requests from other pages to update
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("2",
                             categoryId + "", CCalendarUtils.calendarToString(cal), httpSession.getAttribute("user_id") + "",
                             "1", categoryName);

        // Register updated timestamps in memory
        ApiServlet.tokenMap.put((short) 7, CCalendarUtils.getCurrentTimeMillisUTC());

        return JsonApiHelper.idResponse(categoryId);
    }

    /**
     * Update a category.
     *
     * @param httpSession
     * @param httpRequest
     * @return
     */
    public static String updateCategory(HttpSession httpSession, HttpServletRequest httpRequest) {

        String userRight =JsonApiHelper.validateRight(httpSession, 102);
        if(userRight != null) {
            return userRight;
        }

        // Retrieve json payload and ID from the request
        String categoryJson = JsonApiHelper.readRequestBody(httpRequest);
        int categoryId = JsonApiHelper.getFormItemIntValue(categoryJson, 0);

        // Get former version to find out what has been updated
        Hashtable formerValuesTable = JsonApiHelper.getFormValuesMap(getCategory(httpSession, categoryId + ""));
        if (formerValuesTable == null || formerValuesTable.size() == 0) {
            return JsonApiHelper.errorResponse("Wrong format in old names and values");
        }

        // Get updated data from Web Form
        Hashtable updatedValuesTable = JsonApiHelper.getFormValuesMap(categoryJson);
        if (updatedValuesTable == null || updatedValuesTable.size() == 0) {
            return JsonApiHelper.errorResponse("Wrong format in new names and values");
        }

        // Check for changes
        CLocalization loc = (CLocalization) httpSession.getAttribute("localization");
        String trTextKey = loc.getTerm("label.Name");
        String trDescKey = loc.getTerm("label.Description");
        String trLaunKey = loc.getTerm("label.Launcher");
        // Any of name, description or launcher changing triggers a full update of all three fields
        // at once.
        boolean textChanged = !formerValuesTable.get(trTextKey).equals(updatedValuesTable.get(trTextKey)) ||
                              !formerValuesTable.get(trDescKey).equals(updatedValuesTable.get(trDescKey)) ||
                              !formerValuesTable.get(trLaunKey).equals(updatedValuesTable.get(trLaunKey));

        // Push changes to DB & insert a new change set
        if (textChanged) {
            // 1) Update the category
            // NB: this fails if a change cannot be done -> no change set!
            String categoryName = (String) updatedValuesTable.get(trTextKey);
            String categoryDesc = (String) updatedValuesTable.get(trDescKey);
            String categoryLaun = (String) updatedValuesTable.get(trLaunKey);
            int error = ServiceLocator.getUpdater().updateCategoryDetails(
                categoryId + "", categoryName, categoryDesc, categoryLaun);
            if (error < 0) {
                return JsonApiHelper.resultResponse(error, "Couldn't update the category");
            }

            //2) insert change set record in DB
            error = ErrorHandler2.recordChanges(formerValuesTable, updatedValuesTable,
                                                     CCalendarUtils.getTimezonedInstance(), "2",
                                                     categoryId + "", httpSession.getAttribute("user_id") + "",
                                                     (CLocalization) httpSession.getAttribute("localization"));
            if (error < 0) {
                return JsonApiHelper.resultResponse(error, "Couldn't insert changes");
            }

            // Register updated timestamps in memory
            ApiServlet.tokenMap.put((short) 7, CCalendarUtils.getCurrentTimeMillisUTC());
        }

        // All OK
        return JsonApiHelper.resultResponse(1);
    }

    /**
     * Delete categories.
     *
     * @param httpSession
     * @param categoryIdsParam
     */
    public static String deleteCategories(HttpSession httpSession, String categoryIdsParam) {

        //category Ids are mandatory
        Vector categoryIds = CConversionUtils.delimitedStringToStringVector(categoryIdsParam, ",");
        String errorMsg = JsonApiHelper.validateIntegerList("categoryIds", categoryIds);
        if (errorMsg != null) {
            return errorMsg;
        }

        // Check access rights to delete
        String userRight =JsonApiHelper.validateRight(httpSession, 131);
        if(userRight != null) {
            return userRight;
        }

        int res = ServiceLocator.getDeleter().deleteCategories(categoryIds);
        if (res >= 0) {
            // Notification and other api requests from other pages to update
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChangesWithInfos("2", categoryIds, new Vector(),
                                 CCalendarUtils.calendarToString(cal), httpSession.getAttribute("user_id") + "",
                                 "110");

            // Register updated timestamps in memory
            ApiServlet.tokenMap.put((short) 7, CCalendarUtils.getCurrentTimeMillisUTC());
        }

        // Return the result
        return JsonApiHelper.resultResponse(res);
    }

    public static String buildTestReport(String testResultId) {

        //retrieve test results and transform into Vectors
        StringBuffer testReport = new StringBuffer();

        //build test res vector
        Vector testResVector = new Vector();
        testResVector.add(Short.valueOf((short) 1));
        testResVector.add(Short.valueOf((short) 2));
        testResVector.add(Short.valueOf((short) 6));
        testResVector.add(Short.valueOf((short) 0));
        testResVector.add(Short.valueOf((short) 4));

        //build testcase res vector
        Vector testcaseResVector = new Vector();
        testcaseResVector.add(Short.valueOf((short) 1));
        testcaseResVector.add(Short.valueOf((short) 2));
        testcaseResVector.add(Short.valueOf((short) 3));
        testcaseResVector.add(Short.valueOf((short) 0));
        // Testcase statuses set the order of testcaseResults and of each "data" array in
        // perSession and perDay. All three sections loop over this vector, so adding or removing a
        // status changes every one of them.
        testcaseResVector.add(Short.valueOf((short) 4));

        String jsonTestReportString = ServiceLocator.getReader().getTestReportXml(testResultId);
        // Each of the three XML reports is parsed once, and its root node is then queried many
        // times. XPath counts therefore cost one query per status, plus one per status for each
        // session and for each day.
        Node jsonReportXmlNode11 = CXmlDocumentFactory.createXMLDoc(jsonTestReportString).getFirstChild();
        String jsonTestcaseReportString = ServiceLocator.getReader().getTestcaseReportXml(testResultId);
        Node jsonTestcaseReportNode = CXmlDocumentFactory.createXMLDoc(jsonTestcaseReportString).getFirstChild();
        String jsonDailyFeedbackString = ServiceLocator.getReader().getDailyReportXml(testResultId);
        Node jsonDailyReportNode = CXmlDocumentFactory.createXMLDoc(jsonDailyFeedbackString).getFirstChild();

        // Build testResults section
        StringBuffer testResults = new StringBuffer();
        testResults.append("\"dataProvider\": [");
        // The report asks for these five test statuses, in this order; each one becomes one entry
        // of testResults.dataProvider, and a status with no matches still shows up with count 0.
        for (int i = 0; i < testResVector.size(); i++) {
            short testResult = ((Short) testResVector.get(i)).shortValue();
            int testCount = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
                jsonReportXmlNode11, "count(//test[@status=\'" + testResult + "\'])"
            );
            testResults.append("{\"result\": \"" + TestNode.resultToJsonCode(testResult) + "\",");
            testResults.append("\"count\": " + testCount + "}");
            // Separators go between entries only, never after the last one, because a trailing
            // comma would make the JSON invalid. For five statuses the output looks like
            // [{...},{...},{...},{...},{...}].
            if (i < (testResVector.size() - 1)) {
                testResults.append(",");
            }
        }
        testResults.append("]");

        // Build testcaseResults
        StringBuffer testcaseResults = new StringBuffer();
        testcaseResults.append("\"dataProvider\": [");
        for (int i = 0; i < testcaseResVector.size(); i++) {
            short testCaseResult = ((Short) testcaseResVector.get(i)).shortValue();
            int testCaseCount = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
                jsonTestcaseReportNode, "count(//testcase[@status=\'" + testCaseResult + "\'])"
            );
            testcaseResults.append("{\"result\": \"" + TestNode.resultToJsonCode(testCaseResult) + "\",");
            testcaseResults.append("\"count\": " + testCaseCount + "}");
            if (i < (testcaseResVector.size() - 1)) {
                testcaseResults.append(",");
            }
        }
        testcaseResults.append("]");

        Vector sessionIds = new Vector();
        NodeList sessionNodes = CXmlDocumentFactory.getNodeObjListFromXPath(
            jsonTestcaseReportNode, "campaignsession/@id"
        );
        for (int i = 0; i < sessionNodes.getLength(); i++) {
            Node sessionNode = sessionNodes.item(i);
            // Session ids are parsed as integers, so a non-numeric id attribute throws
            // NumberFormatException and the whole report fails. The order of sessions in the
            // output follows document order.
            int sessionId = Integer.parseInt(sessionNode.getNodeValue());
            sessionIds.add(sessionId);
        }

        // Per session:
        StringBuffer perSession = new StringBuffer();
        perSession.append("\"dataProvider\": [");
        for (int i = 0; i < sessionIds.size(); i++) {
            int sessionId = ((Integer) sessionIds.get(i)).intValue();
            perSession.append("{\"sessionId\": \"" + sessionId + "\",");
            perSession.append("\"data\": [");
            for (int j = 0; j < testcaseResVector.size(); j++) {
                short testcaseRes = ((Short) testcaseResVector.get(j)).shortValue();
                // This count is scoped to one campaignsession element. For example, session 7 with
                // status 2 uses count(campaignsession[@id='7']/testcase[@status='2']).
                int testcaseCount = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
                    jsonTestcaseReportNode, "count(campaignsession[@id='" + sessionId + "']/testcase[@status=\'" + testcaseRes + "\'])"
                );
                // Each per-session entry is a one-key object keyed by the status JSON code, not a
                // single object holding all statuses.
                perSession.append("{\"" + TestNode.resultToJsonCode(testcaseRes)+ "\": " + testcaseCount + "}" );
                if (j < (testcaseResVector.size() - 1)) {
                    perSession.append(",");
                }
            }
            perSession.append("]}");
            if (i < (sessionIds.size() - 1)) {
                perSession.append(",");
            }
        }
        perSession.append("]");

        Vector timestampVector = new Vector();
        NodeList tsNodes = CXmlDocumentFactory.getNodeObjListFromXPath(
            jsonDailyReportNode, "timestamp/@value"
        );
        for (int i = 0; i < tsNodes.getLength(); i++) {
            Node tsNode = tsNodes.item(i);
            // Timestamps are epoch milliseconds. The raw long value is used to match in XPath,
            // while the formatted date string is used only for display.
            long ts = Long.parseLong(tsNode.getNodeValue());
            timestampVector.add(ts);
        }

        // Per day (aka. timestamp):
        StringBuffer perDay = new StringBuffer();
        perDay.append("\"dataProvider\": [");
        for (int i = 0; i < timestampVector.size(); i++) {
            long ts = ((Long) timestampVector.get(i)).longValue();
            // Two timestamps that fall on the same day still give two separate entries with the
            // same date label, since they are never grouped here.
            perDay.append("{\"timestamp\": \"" + CCalendarUtils.millisTimeToDateSimpleString(ts) + "\",");
            perDay.append("\"data\": [");
            for (int j = 0; j < testcaseResVector.size(); j++) {
                short testcaseRes = ((Short) testcaseResVector.get(j)).shortValue();
                int testcaseCount = CXmlDocumentFactory.getNodeIntegerValueFromXPath(
                    jsonDailyReportNode, "count(timestamp[@value='" + ts + "']/testcase[@status=\'" + testcaseRes + "\'])"
                );
                perDay.append("{\"" + TestNode.resultToJsonCode(testcaseRes)+ "\": " + testcaseCount + "}" );
                if (j < (testcaseResVector.size() - 1)) {
                    perDay.append(",");
                }
            }
            perDay.append("]}");
            if (i < (timestampVector.size() - 1)) {
                perDay.append(",");
            }
        }
        perDay.append("]");


        // Build report from each section
        testReport.append("{");
        testReport.append("\"testResults\": {" + testResults.toString() + "},");
        testReport.append("\"testcaseResults\": {" + testcaseResults.toString() + "},");
        testReport.append("\"perSession\": {" + perSession.toString() + "},");
        testReport.append("\"perDay\": {" + perDay.toString() + "}");
        testReport.append("}");

        return testReport.toString();
    }

	/**
	 * Builds the JSON statistics for one campaign. The "useful" figures are measured against the
	 * SUT-linked tests and testcases times the number of instances. The "SF" figures cover
	 * everything executed in the campaign. The order of fetches matters only in that the test plan
	 * id and campaign id feed the later queries.
	 */
	public static String buildStatisticsJson(String pCampaignKey, CLocalization pLocalization, String pProjectKey)
	{
		StringBuffer lStringBuffer = new StringBuffer();
		
		// non-zero enables the debug output
		int debugStats = 0;
		
		String lStrTestPlanId = ServiceLocator.getReader().getTestPlanId(pCampaignKey);
		Vector lFilterVector = new Vector();
		lFilterVector.add(lStrTestPlanId);
		String lCampaignId = ServiceLocator.getReader().getCampaignId(pCampaignKey);
		if (debugStats != 0) { System.out.println("- - - - - campaignId="+lCampaignId); }
		
		String lStrNbInstances = ServiceLocator.getReader().getNbInstances(pCampaignKey);
		// parseInt throws NumberFormatException if the configured value is null or not an integer.
		// Nothing here catches it, so the whole statistics build fails.
		int lNbInstances = Integer.parseInt(lStrNbInstances);
		if (debugStats != 0) { System.out.println("- - - - - nbInstances="+lNbInstances); }
		
		// The filter vector holds only the test plan id.
		String lStrXml_SutTests = ServiceLocator.getReader().getSutTestsXml(lFilterVector, pProjectKey);
		Document lXmlDoc_SutTests = CXmlDocumentFactory.createXMLDoc(lStrXml_SutTests);
		NodeList lNodeObjectSutTestsVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_SutTests, "//object");
		Vector lIdSutTestsVector = ErrorHandler2.collectIds(lNodeObjectSutTestsVector);
		if (debugStats != 0) { System.out.println("- - - - - sutTests="+lIdSutTestsVector); }
		
		String lStrXml_SutTestcases = ServiceLocator.getReader().getPlanTestsXml(lStrTestPlanId, pProjectKey);
		Document lXmlDoc_SutTestcases = CXmlDocumentFactory.createXMLDoc(lStrXml_SutTestcases);
		NodeList lNodeObjectSutTestcasesVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_SutTestcases, "//object");
		Vector lIdSutTestcasesVector = ErrorHandler2.collectIds(lNodeObjectSutTestcasesVector);

		System.out.println("************************ EXECUTION TESTS *******************************");
		String lStrXml_ExecutedTests = ServiceLocator.getReader().getExecutedTestsXml(pCampaignKey);
		Document lXmlDoc_ExecutedTests = CXmlDocumentFactory.createXMLDoc(lStrXml_ExecutedTests);
		NodeList lNodeTestVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_ExecutedTests, "//test");
		HashMap lIdExecutedTestVector = ErrorHandler2.mapIdToStatus(lNodeTestVector, true);
		if (debugStats != 0) { System.out.println("- - - - - executedTests="+lIdExecutedTestVector+" ("+lIdExecutedTestVector.size()+")"); }
		
		String lStrCampaignNbMissingTests= ServiceLocator.getReader().getMissingTestsCount(lStrTestPlanId, lCampaignId);
		if (debugStats != 0) { System.out.println("- - - - - strCampaignNbMissingTests="+lStrCampaignNbMissingTests); }
		
		// The campaign id is already a String. Appending "" only turns a null id into the text
		// "null".
		String lStrXml_Tests = ServiceLocator.getReader().getCampaignTestIdsXml(lCampaignId+"");
		Document lXmlDoc_Tests = CXmlDocumentFactory.createXMLDoc(lStrXml_Tests);
		NodeList lNodeTestIdVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_Tests, "//object");
		Vector lTestIdVector = ErrorHandler2.collectIntIds(lNodeTestIdVector);
		
		if (debugStats != 0) { System.out.println("- - - - - testIdVector="+lTestIdVector+" ("+lTestIdVector.size()+")"); }
		System.out.println("************************ EXECUTION TESTCASES *******************************");
		String lStrXml_ExecutedTestcases = ServiceLocator.getReader().getExecutedTestcasesXml(pCampaignKey);
		Document lXmlDoc_ExecutedTestcases = CXmlDocumentFactory.createXMLDoc(lStrXml_ExecutedTestcases);
		NodeList lNodeTestcaseVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_ExecutedTestcases, "//testcase");
		HashMap lIdExecutedTestcaseVector = ErrorHandler2.mapIdToStatus(lNodeTestcaseVector, true);
		if (debugStats != 0) { System.out.println("- - - - - executedTestcases="+lIdExecutedTestcaseVector+" ("+lIdExecutedTestcaseVector.size()+")"); }
		
		String lStrCampaignNbMissingTestcases= ServiceLocator.getReader().getMissingTestcasesCount(lStrTestPlanId, lCampaignId);
		if (debugStats != 0) { System.out.println("- - - - - strCampaignNbMissingTestcases="+lStrCampaignNbMissingTestcases); }
		
		String lStrXml_Testcases = ServiceLocator.getReader().getCampaignTestcaseIdsXml(lCampaignId+"");
		Document lXmlDoc_Testcases = CXmlDocumentFactory.createXMLDoc(lStrXml_Testcases);
		NodeList lNodeTestcaseIdVector = CXmlDocumentFactory.getNodeObjListFromXPath(lXmlDoc_Testcases, "//object");
		Vector lTestcaseIdVector = ErrorHandler2.collectIntIds(lNodeTestcaseIdVector);
		if (debugStats != 0) { System.out.println("- - - - - testcaseIdVector="+lTestcaseIdVector+" ("+lTestcaseIdVector.size()+")"); }
		
		System.out.println("************************ TESTS *******************************");
		// The theoretical result count is each SUT test once per instance. It is the shared
		// denominator for every ratio in "testResultsStatistics". When it is 0, each ratio is
		// written as 0.0 rather than dividing by zero.
		int lNbTotalTheoreticalTestResults = lIdSutTestsVector.size() * lNbInstances;
		// Same parse rule as for the instance count. A non-numeric missing count aborts the build.
		int lNbCampaignMissingTests = Integer.parseInt(lStrCampaignNbMissingTests);
		// Missing results scale with instances in the same way as the total, so both the missing
		// ratio and the not-executed remainder stay in the same units.
		int lNbMissingTestsResults = lNbInstances * lNbCampaignMissingTests;

		if (debugStats != 0)
		{
			System.out.println("");
			System.out.println("- - - - ->>> nbTotalTheoreticalTestResults ="+lNbTotalTheoreticalTestResults);
			System.out.println("- - - - ->>> nbCampaignMissingTests        ="+lNbCampaignMissingTests);
			System.out.println("- - - - ->>> nbMissingTestsResults         ="+lNbMissingTestsResults);
			System.out.println("");
		}
		
		// Only ids in the SUT test list are counted here. The SF counters further down count every
		// executed entry by status, whatever its link.
		int lNbUsefullTestExecutedSuccess = ErrorHandler2.countStatusForIds(lIdSutTestsVector, lIdExecutedTestVector, "1");
		int lNbUsefullTestExecutedFailure = ErrorHandler2.countStatusForIds(lIdSutTestsVector, lIdExecutedTestVector, "2");
		int lNbUsefullTestExecutedUnknown = ErrorHandler2.countStatusForIds(lIdSutTestsVector, lIdExecutedTestVector, "6");
		int lNbUsefullTestExecutedNotExecutable = ErrorHandler2.countStatusForIds(lIdSutTestsVector, lIdExecutedTestVector, "4");
		// The not-executed count is whatever is left of the theoretical total after the four
		// counted statuses and the missing results are taken out. Example: 10 SUT tests × 3
		// instances = 30, counted statuses 18, missing 2 × 3 = 6, so 30 - 18 - 6 = 6.
		int lNbUsefullTestExecutedNotExecuted = lNbTotalTheoreticalTestResults - (lNbUsefullTestExecutedSuccess + lNbUsefullTestExecutedFailure + lNbUsefullTestExecutedUnknown + lNbUsefullTestExecutedNotExecutable) - lNbMissingTestsResults;

		// Counts executed tests beyond the expected linked set. Example: 12 campaign tests, 10 SUT
		// tests, 2 missing gives 12 - (10 - 2) = 4. A positive result switches the "testsLinks"
		// text to the not-linked label.
		int lNbUselessTestExecuted = lTestIdVector.size() - (lIdSutTestsVector.size() - lNbCampaignMissingTests);
		
		// Status "1" feeds the Success counters, "2" Failure, "4" Not executable, and "6" (tests)
		// or "3" (testcases) the remaining bucket. The labels emitted later must stay in this
		// pairing.
		int lNbSfTestExecutedSuccess = ErrorHandler2.countByStatus(lIdExecutedTestVector, "1");
		int lNbSfTestExecutedFailure = ErrorHandler2.countByStatus(lIdExecutedTestVector, "2");
		int lNbSfTestExecutedUnknown = ErrorHandler2.countByStatus(lIdExecutedTestVector, "6");
		int lNbSfTestExecutedNotExecutable = ErrorHandler2.countByStatus(lIdExecutedTestVector, "4");
		// The per-campaign not-executed count is instances × campaign tests minus the counted
		// statuses. It is clamped at zero below, because the executed map can hold more entries
		// than that product.
		int lNbSfTestExecutedNotExecuted = lNbInstances * lTestIdVector.size() - (lNbSfTestExecutedSuccess + lNbSfTestExecutedFailure + lNbSfTestExecutedUnknown + lNbSfTestExecutedNotExecutable);
		if(lNbSfTestExecutedNotExecuted<0)
			lNbSfTestExecutedNotExecuted = 0;

		if (debugStats != 0)
		{
			System.out.println("");
			System.out.println("- - - - -# nbUsefullTestExecutedSuccess       ="+lNbUsefullTestExecutedSuccess);
			System.out.println("- - - - -# nbUsefullTestExecutedFailure       ="+lNbUsefullTestExecutedFailure);
			System.out.println("- - - - -# nbUsefullTestExecutedUnknown       ="+lNbUsefullTestExecutedUnknown);
			System.out.println("- - - - -# nbUsefullTestExecutedNotExecuted   ="+lNbUsefullTestExecutedNotExecuted);
			System.out.println("- - - - -# nbUsefullTestExecutedNotExecutable ="+lNbUsefullTestExecutedNotExecutable);
			System.out.println("");
			System.out.println("- - - - -# nbUselessTestExecuted         ="+lNbUselessTestExecuted);
			System.out.println("");
			System.out.println("- - - - -# nbTestExecutedSuccess         ="+lNbSfTestExecutedSuccess);
			System.out.println("- - - - -# nbTestExecutedFailure         ="+lNbSfTestExecutedFailure);
			System.out.println("- - - - -# nbTestExecutedUnknown         ="+lNbSfTestExecutedUnknown);
			System.out.println("- - - - -# nbTestExecutedNotExecuted     ="+lNbSfTestExecutedNotExecuted);
			System.out.println("- - - - -# nbTestExecutedNotExecutable   ="+lNbSfTestExecutedNotExecutable);
			System.out.println("");
		}

		System.out.println("************************ TESTCASES *******************************");
		// This denominator works like the tests one. Zero testcases or zero instances yield 0.0
		// ratios.
		int lNbTotalTheoreticalTestcaseResults = lIdSutTestcasesVector.size() * lNbInstances;
		int lNbCampaignMissingTestcases = Integer.parseInt(lStrCampaignNbMissingTestcases);
		int lNbMissingTestcaseResults = lNbInstances * lNbCampaignMissingTestcases;
		
		int lNbUsefullTestcaseExecutedSuccess = ErrorHandler2.countStatusForIds(lIdSutTestcasesVector, lIdExecutedTestcaseVector, "1");
		int lNbUsefullTestcaseExecutedFailure = ErrorHandler2.countStatusForIds(lIdSutTestcasesVector, lIdExecutedTestcaseVector, "2");
		int lNbUsefullTestcaseExecutedIndefinite = ErrorHandler2.countStatusForIds(lIdSutTestcasesVector, lIdExecutedTestcaseVector, "3");
		int lNbUsefullTestcaseExecutedNotExecutable = ErrorHandler2.countStatusForIds(lIdSutTestcasesVector, lIdExecutedTestcaseVector, "4");
		int lNbUsefullTestcaseExecutedNotExecuted = lNbTotalTheoreticalTestcaseResults - (lNbUsefullTestcaseExecutedSuccess + lNbUsefullTestcaseExecutedFailure + lNbUsefullTestcaseExecutedIndefinite + lNbUsefullTestcaseExecutedNotExecutable) - lNbMissingTestcaseResults;

		// Same surplus rule as for tests. Example: 20 campaign testcases, 18 SUT testcases, 3
		// missing gives 20 - (18 - 3) = 5.
		int lNbUselessTestcaseExecuted = lTestcaseIdVector.size() - (lIdSutTestcasesVector.size() - lNbCampaignMissingTestcases);
		
		int lNbSfTestcaseExecutedSuccess = ErrorHandler2.countByStatus(lIdExecutedTestcaseVector, "1");
		int lNbSfTestcaseExecutedFailure = ErrorHandler2.countByStatus(lIdExecutedTestcaseVector, "2");
		int lNbSfTestcaseExecutedIndefinite = ErrorHandler2.countByStatus(lIdExecutedTestcaseVector, "3");
		int lNbSfTestcaseExecutedNotExecutable = ErrorHandler2.countByStatus(lIdExecutedTestcaseVector, "4");

		// Same remainder rule as for tests, with status "3" taking the place of "6". It is clamped
		// to zero the same way.
		int lNbSfTestcaseExecutedNotExecuted = lNbInstances * lTestcaseIdVector.size() - (lNbSfTestcaseExecutedSuccess + lNbSfTestcaseExecutedFailure + lNbSfTestcaseExecutedIndefinite + lNbSfTestcaseExecutedNotExecutable);

		if(lNbSfTestcaseExecutedNotExecuted<0)
			lNbSfTestcaseExecutedNotExecuted = 0;
		if (debugStats != 0)
		{
			System.out.println("");
			System.out.println("- - - - -# nbUsefullTestcaseExecutedSuccess       ="+lNbUsefullTestcaseExecutedSuccess);
			System.out.println("- - - - -# nbUsefullTestcaseExecutedFailure       ="+lNbUsefullTestcaseExecutedFailure);
			System.out.println("- - - - -# nbUsefullTestcaseExecutedIndefinite    ="+lNbUsefullTestcaseExecutedIndefinite);
			System.out.println("- - - - -# nbUsefullTestcaseExecutedNotExecuted   ="+lNbUsefullTestcaseExecutedNotExecuted);
			System.out.println("- - - - -# nbUsefullTestcaseExecutedNotExecutable ="+lNbUsefullTestcaseExecutedNotExecutable);
			System.out.println("");
			System.out.println("- - - - -# nbUselessTestcaseExecuted         ="+lNbUselessTestcaseExecuted);
			System.out.println("");
			System.out.println("- - - - -# nbTestcaseExecutedSuccess         ="+lNbSfTestcaseExecutedSuccess);
			System.out.println("- - - - -# nbTestcaseExecutedFailure         ="+lNbSfTestcaseExecutedFailure);
			System.out.println("- - - - -# nbTestcaseExecutedIndefinite      ="+lNbSfTestcaseExecutedIndefinite);
			System.out.println("- - - - -# nbTestcaseExecutedNotExecuted     ="+lNbSfTestcaseExecutedNotExecuted);
			System.out.println("- - - - -# nbTestcaseExecutedNotExecutable   ="+lNbSfTestcaseExecutedNotExecutable);
			System.out.println("");
		}
		
		StringBuffer testResultsStatistics=new StringBuffer();
		testResultsStatistics.append("\"testResultsStatistics\": {");
		// Every label is a localized term, passed through escapeJsonValue so that quotes or
		// backslashes in a translation cannot break the JSON. Values are raw doubles from Java
		// string concatenation.
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Missing"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbMissingTestsResults/lNbTotalTheoreticalTestResults):0.0D)+",");
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedSuccess/lNbTotalTheoreticalTestResults):0.0D)+",");		
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedFailure/lNbTotalTheoreticalTestResults):0.0D)+",");
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Unknown"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedUnknown/lNbTotalTheoreticalTestResults):0.0D)+",");
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedNotExecuted/lNbTotalTheoreticalTestResults):0.0D)+",");
		testResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\": "+((lNbTotalTheoreticalTestResults>0)?((double)lNbUsefullTestExecutedNotExecutable/lNbTotalTheoreticalTestResults):0.0D));
		testResultsStatistics.append("}");
		
		StringBuffer testSfResultsStatistics=new StringBuffer();
		testSfResultsStatistics.append("\"testSFResultsStatistics\": {");
		// The SF ratios divide by the number of campaign tests, not by instances × tests. With
		// several instances a ratio can therefore go above 1. When the list is empty, 0.0 is
		// written.
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedSuccess/lTestIdVector.size()):0.0D)+",");
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedFailure/lTestIdVector.size()):0.0D)+",");
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Unknown"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedUnknown/lTestIdVector.size()):0.0D)+",");
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedNotExecuted/lTestIdVector.size()):0.0D)+",");
		testSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\": "+((lTestIdVector.size()>0)?((double)lNbSfTestExecutedNotExecutable/lTestIdVector.size()):0.0D));
		testSfResultsStatistics.append("}");
		
		StringBuffer testcaseResultsStatistics=new StringBuffer();
		testcaseResultsStatistics.append("\"testcaseResultsStatistics\": {");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Missing"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbMissingTestcaseResults/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedSuccess/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedFailure/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Indefinite"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedIndefinite/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedNotExecuted/lNbTotalTheoreticalTestcaseResults):0.0D)+",");
		testcaseResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\": "+((lNbTotalTheoreticalTestcaseResults>0)?((double)lNbUsefullTestcaseExecutedNotExecutable/lNbTotalTheoreticalTestcaseResults):0.0D));
		testcaseResultsStatistics.append("}");
		
		StringBuffer testcaseSfResultsStatistics=new StringBuffer();
		testcaseSfResultsStatistics.append("\"testcaseSFResultsStatistics\": {");
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\": "+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedSuccess/lTestcaseIdVector.size()):0.0D)+",");
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\": "+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedFailure/lTestcaseIdVector.size()):0.0D)+",");
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Indefinite"))+"\": "+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedIndefinite/lTestcaseIdVector.size()):0.0D)+",");
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\": "+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedNotExecuted/lTestcaseIdVector.size()):0.0D)+",");
		// Same key and value pattern as the other entries, built from the testcase not-executable
		// count. The separator after the key has no space.
		testcaseSfResultsStatistics.append("\""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\":"+((lTestcaseIdVector.size()>0)?((double)lNbSfTestcaseExecutedNotExecutable/lTestcaseIdVector.size()):0.0D));
		testcaseSfResultsStatistics.append("}");

		StringBuffer testPieChart=new StringBuffer();
		testPieChart.append("\"dataProvider\": [");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\", \"count\": "+lNbUsefullTestExecutedSuccess+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\", \"count\": "+lNbUsefullTestExecutedFailure+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Unknown"))+"\", \"count\": "+lNbUsefullTestExecutedUnknown+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\", \"count\": "+lNbUsefullTestExecutedNotExecuted+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\", \"count\": "+lNbUsefullTestExecutedNotExecutable+"},");
		testPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Missing"))+"\", \"count\": "+lNbMissingTestsResults+"}");
		testPieChart.append("]");
		
		StringBuffer testsSfPieChart=new StringBuffer();
		testsSfPieChart.append("\"dataProvider\": [");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\", \"count\": "+lNbSfTestExecutedSuccess+"},");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\", \"count\": "+lNbSfTestExecutedFailure+"},");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Unknown"))+"\", \"count\": "+lNbSfTestExecutedUnknown+"},");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\", \"count\": "+lNbSfTestExecutedNotExecuted+"},");
		testsSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\", \"count\": "+lNbSfTestExecutedNotExecutable+"}");
		testsSfPieChart.append("]");
		
		StringBuffer testcasesSfPieChart=new StringBuffer();
		testcasesSfPieChart.append("\"dataProvider\": [");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\", \"count\": "+lNbSfTestcaseExecutedSuccess+"},");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\", \"count\": "+lNbSfTestcaseExecutedFailure+"},");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Indefinite"))+"\", \"count\": "+lNbSfTestcaseExecutedIndefinite+"},");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\", \"count\": "+lNbSfTestcaseExecutedNotExecuted+"},");
		testcasesSfPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\", \"count\": "+lNbSfTestcaseExecutedNotExecutable+"}");
		testcasesSfPieChart.append("]");
		
		StringBuffer testcasesPieChart=new StringBuffer();
		testcasesPieChart.append("\"dataProvider\": [");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Success"))+"\", \"count\": "+lNbUsefullTestcaseExecutedSuccess+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Failure"))+"\", \"count\": "+lNbUsefullTestcaseExecutedFailure+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Indefinite"))+"\", \"count\": "+lNbUsefullTestcaseExecutedIndefinite+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executed"))+"\", \"count\": "+lNbUsefullTestcaseExecutedNotExecuted+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Not_executable"))+"\", \"count\": "+lNbUsefullTestcaseExecutedNotExecutable+"},");
		testcasesPieChart.append("{\"result\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Missing"))+"\", \"count\": "+lNbMissingTestcaseResults+"}");
		testcasesPieChart.append("]");
		
		// The top-level object is assembled by hand. Every fragment except the last one must end
		// with a comma, so any added section needs its separator placed the same way.
		lStringBuffer.append("{");
		
		if (lNbUselessTestExecuted > 0)  { lStringBuffer.append("\"testsLinks\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Tests_not_linked_to_SUT"))+": "+lNbUselessTestExecuted+"\","); } 
		else { lStringBuffer.append("\"testsLinks\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.All_tests_linked_to_SUT"))+"\","); } 
		
		// The testcase link message follows the same rule as the tests: a count is shown only when
		// it is above zero.
		if (lNbUselessTestcaseExecuted > 0) { lStringBuffer.append("\"testcasesLinks\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.Testcases_not_linked_to_SUT"))+": "+lNbUselessTestcaseExecuted+"\","); } 
		else { lStringBuffer.append("\"testcasesLinks\": \""+CTextUtils.escapeJsonValue(pLocalization.getTerm("label.All_testcases_linked_to_SUT"))+"\","); } 
		
		lStringBuffer.append(testResultsStatistics.toString()+",");
		lStringBuffer.append(testSfResultsStatistics.toString()+",");
		lStringBuffer.append(testcaseResultsStatistics.toString()+",");
		lStringBuffer.append(testcaseSfResultsStatistics.toString()+",");
		
		// Each pie chart fragment is only a "dataProvider" member, so it is wrapped in braces here
		// to form an object. The tests and testcases charts also carry a Missing slice, which the
		// SF charts do not.
		lStringBuffer.append("\"testsPieChart\": {"+testPieChart.toString()+"},");
		lStringBuffer.append("\"testcasesPieChart\": {"+testcasesPieChart.toString()+"},");
		lStringBuffer.append("\"testsSFPieChart\": {"+testsSfPieChart.toString()+"},");
		lStringBuffer.append("\"testcasesSFPieChart\": {"+testcasesSfPieChart.toString()+"}");
		

		lStringBuffer.append("}");
		return lStringBuffer.toString();
	}
	
	
	/**
	 * Returns an SQL "IN" fragment selecting the tests reachable from the SUT through
	 * requirements. When specifications are in the lifecycle, the join passes through the spec
	 * tables. The tag condition text comes from SqlQueryBuilder and is appended verbatim.
	 */
	public static String buildTestFilter(String sutId, String tagValue) {
		boolean lifecycleEnabled=AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled();

		if(lifecycleEnabled){
			return "test_id IN (SELECT DISTINCT test_id FROM table_sut_req, table_req_spec, table_spec_test,"+
					"      table_sut_req_tag, table_req_spec_tag, table_spec_test_tag WHERE sut_id="+ idLiteral(sutId) +
					" "+SqlQueryBuilder.sutReqSpecTestCondition(tagValue)+") ";
		} else {
			return "test_id IN (SELECT DISTINCT test_id FROM table_sut_req, table_req_test,"+
					"      table_sut_req_tag, table_req_test_tag WHERE sut_id="+ idLiteral(sutId) +
					" "+SqlQueryBuilder.sutReqTestCondition(tagValue)+") ";
		}
	}
	
	/**
	 * Same as buildTestFilter, but returns testcase ids by joining table_case on test_id through
	 * whichever link table is active.
	 */
	public static String buildTestcaseFilter(String sutId, String tagValue) {
		boolean lifecycleEnabled=AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled();

		if(lifecycleEnabled){
			return "case_id IN (SELECT DISTINCT case_id FROM table_sut_req, table_req_spec, table_spec_test,"+
					      "      table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,"+
					      "      table_case WHERE table_spec_test.test_id=table_case.test_id AND sut_id="+ idLiteral(sutId) +
					" "+SqlQueryBuilder.sutReqSpecTestCondition(tagValue)+") ";
		} else {
			return "case_id IN (SELECT DISTINCT case_id FROM table_sut_req, table_req_test,"+
					"      table_sut_req_tag, table_req_test_tag,"+
					"      table_case WHERE table_req_test.test_id=table_case.test_id AND sut_id="+ idLiteral(sutId) +
					" "+SqlQueryBuilder.sutReqTestCondition(tagValue)+") ";
		}
	}
	
	public static String sessionSutFilter(String sutId) {
		return "table_sess.sut_id="+ idLiteral(sutId)+" ";
	}
	
	/**
	 * The column name is fixed. The session ids are handed on as a Vector, together with the
	 * active tab index, to build the IN clause.
	 */
	public static String campaignSessionFilter(Vector pSessionIds) {
		return CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, pSessionIds, "table_sess.campaign_session_id");
	}
	
	public static String testCaseIdsFilter(String testId) {
		return "case_id IN (SELECT case_id FROM table_case WHERE test_id="+ idLiteral(testId)+") ";
	}
	
	public static String execTestCaseIdsFilter(String testId) {
		return "table_exec.case_id IN (SELECT case_id FROM table_case WHERE test_id="+ idLiteral(testId)+") ";
	}
	
	public static String caseIdFilter(String caseId) {
		return "case_id="+ idLiteral(caseId)+" ";
	}
	
	public static String execCaseIdFilter(String caseId) {
		return "table_exec.case_id="+ idLiteral(caseId)+" ";
	}
	
	/**
	 * Turns an id into an SQL numeric literal. Parsing through Long means only an optionally
	 * signed integer reaches the SQL text. Surrounding whitespace is trimmed. Null becomes the
	 * literal NULL, which matches no row under "=". Non-numeric or out-of-range input throws
	 * NumberFormatException.
	 */
	private static String idLiteral(String pId) {
		if (pId == null) {
			return "NULL";
		}
		return Long.toString(Long.parseLong(pId.trim()));
	}
	
	/**
	 * Prefers the filtered team ids. It falls back to the full list when the filtered attribute is
	 * absent or empty. Returns null if reading the session throws, for example a
	 * ClassCastException from a non-Vector attribute. It can also return null when neither
	 * attribute is set.
	 */
	private static Vector getTeamIds(HttpSession session){
		Vector teamIds=new Vector();

		try{
			teamIds=(Vector)session.getAttribute("filtered_team_ids");
			if(teamIds==null || teamIds.isEmpty()){
				teamIds=(Vector)session.getAttribute("team_ids");
			}
		}catch(Exception e){
			return null;
		}

		return teamIds;
	}
	
	/**
	 * If the value validates as an int, it is returned as is. Otherwise the folder path is looked
	 * up and a matrix is built, using a key formed from the "{3}FL_" prefix and the raw value.
	 */
	public static String getFolderId(HttpSession session, String folderId){
		String folderId_val = JsonApiHelper.validateInt("folderId", folderId);
		if(folderId_val!=null){
			return folderId_val;
		}else{
			return buildSutMatrix(session, ServiceLocator.getTreeManager().refreshFolderPath(Integer.parseInt(folderId)), "{3}FL_"+folderId);
		}
	}
	
	/**
	 * Passes a null third argument, unlike getFolderId.
	 */
	public static String getFolder(HttpSession session, String folderKey){
		return buildSutMatrix(session, folderKey, null);
	}

    /**
     * Returns the JSON traceability matrix for the given comma-separated SUT ids. An empty or
     * unparsable list gives an empty matrix before any rights are checked. Otherwise, parameter
     * and access-right errors are returned as their JSON error text at the first failure, and the
     * order is 305, 306, 307, 308. Right 306 is checked only when specifications are part of the
     * lifecycle.
     */
    public static String buildSutMatrix(HttpSession session, String sutIds, String projectIdsParam)
    {
        Vector v_sutIds_vector = null;
        String error_sut_param_missing = null;
        String error_sut_right_access = null;
        String error_requirements_access = null;
        String error_tests_access = null;
        String error_defects_access = null;

        v_sutIds_vector = CConversionUtils.delimitedStringToStringVector(sutIds, ",");

        if (v_sutIds_vector == null || v_sutIds_vector.size() == 0)
        {
            return "{\"matrix\":[]}";
        }

        /******************************************
         * Check session parameter sutIds
         ******************************************/
        error_sut_param_missing = JsonApiHelper.validateNonEmptyList("sutIds", v_sutIds_vector);

        if (error_sut_param_missing != null)
        {
            return error_sut_param_missing;
        }

        //-------------------------------------
        // CHECK ACCESS RIGHTS (305)
        //-------------------------------------
        error_sut_right_access = JsonApiHelper.validateRight(session, 305);

        if (error_sut_right_access != null)
        {
            return error_sut_right_access;
        }

        //------------------------------------------------------------------
        // CHECK ACCESS RIGHTS (306), ONLY WHEN SPECIFICATIONS ARE IN THE LIFECYCLE
        //------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            error_requirements_access = JsonApiHelper.validateRight(session, 306);

            if (error_requirements_access != null)
            {
                return error_requirements_access;
            }
        }

        //---------------------------------------
        // CHECK ACCESS RIGHTS (307)
        //---------------------------------------
        //
        error_defects_access = JsonApiHelper.validateRight(session, 307);

        if (error_defects_access != null)
        {
            return error_defects_access;
        }

        //---------------------------------------
        // CHECK ACCESS RIGHTS (308)
        //---------------------------------------
        error_tests_access = JsonApiHelper.validateRight(session, 308);

        if (error_tests_access != null)
        {
            return error_tests_access;
        }


        //---------------------------------------
        // Build the JSON matrix success response
        //---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");

        // The LinkedHashSets drop duplicate ids but keep their first-seen order, so repeated SUT
        // ids produce a single link each, in the order they were given.
        LinkedHashSet proj_set = new LinkedHashSet();
        LinkedHashSet defectLinkedSet;
        LinkedHashSet specLinkedSet;
        LinkedHashSet testLinkedSet;
        LinkedHashSet manuallyCreatedSpecLinkedSet = null;

        defectLinkedSet = new LinkedHashSet();
        specLinkedSet = new LinkedHashSet();
        testLinkedSet = new LinkedHashSet();
        manuallyCreatedSpecLinkedSet = new LinkedHashSet();

        // Convert the SUT ids into integers
        proj_set.addAll(CConversionUtils.vectorStringToVectorInt(v_sutIds_vector));

        // Link the given parent node to each SUT node
        //
        if (projectIdsParam != null)
        {
            // Each SUT is hung under the caller's parent node. For example, parent "P" and SUT 5
            // give from "P", to "{11}SU_5" and id "root_11_5". The parent text is escaped because
            // it comes from the request.
            for (Integer integer : ((LinkedHashSet<Integer>) proj_set))
            {
                int staticref_sut = integer.intValue();

                matrixBuffer.append("{");
                matrixBuffer.append("\"from\":\"" + escapeJsonString(projectIdsParam) + "\",");
                matrixBuffer.append("\"to\":\"{11}SU_" + staticref_sut + "\",");
                matrixBuffer.append("\"value\":1,");
                matrixBuffer.append("\"id\":\"root_11_" + staticref_sut + "\"");
                matrixBuffer.append("},");
            }
        }


        //-----------------------------------------------------------------------------------------------------------------------------------
        // A- For each connector, link the SUTs and then the requirements
        //-----------------------------------------------------------------------------------------------------------------------------------
        ArrayList alLinkId = new ArrayList();

        // alLinkId is shared across all connectors so that the helpers can see link ids that were
        // already emitted. specLinkedSet is renewed for each connector, while
        // manuallyCreatedSpecLinkedSet keeps growing across all of them.
        for (int counter = 0; counter < AppSettings.requirementConfigBackup.nbConnectors; counter++)
        {
            specLinkedSet = new LinkedHashSet();

            appendDefectTestLinks(session, matrixBuffer, counter, proj_set, specLinkedSet, alLinkId);

            ThreadUtils.appendRequirementToSpecLinks(session, matrixBuffer, counter, specLinkedSet, manuallyCreatedSpecLinkedSet, alLinkId);
        }

        //----------------------------------------------------------------------------------------------------------
        // B- Specifications, when they are part of the lifecycle
        //---------------------------------------------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            ThreadUtils.appendUsefulSpecToTestLinks(session, matrixBuffer, manuallyCreatedSpecLinkedSet, testLinkedSet);
        }

        //------------------------------------------------------------------------------------------------------
        // C- Tests and defects, starting from the specifications or from the requirements
        //------------------------------------------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            ThreadUtils.appendTestToDefectLinks(session, matrixBuffer, testLinkedSet);
        }
        else
        {
            ThreadUtils.appendTestToDefectLinks(session, matrixBuffer, manuallyCreatedSpecLinkedSet);
        }

        // Every link object is written with a trailing comma, so the last one is removed before
        // the list is closed. With the 11-character head, a buffer longer than 13 always ends in a
        // link rather than in "[".
        if (matrixBuffer.length() > 13 && matrixBuffer.charAt(matrixBuffer.length() - 1) == ',')
        {
            matrixBuffer.deleteCharAt(matrixBuffer.length() - 1);
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }

    /**
     * Builds the matrix of all connectors: the links from the root to each connector,
     * followed by the matrix of each connector.
     */
    public static String buildRootMatrix(HttpSession session)
    {
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");

        /**Build first level of the JSON tree matrix (root to connectors)*/
        for (int i = 0; i < AppSettings.requirementConfigBackup.nbConnectors; i++)
        {
            short connector = RequirementUtils.getConnectorType(i);
            String connectorName = RequirementUtils.getConnectorTypeName(i);
            matrixBuffer.append("{");
            matrixBuffer.append("\"from\":\"Root\",");
            // The node name combines the level 3 tag with the connector type and the connector's
            // name. The link id "root_conn_<type>" must match the id written for the same
            // connector elsewhere.
            matrixBuffer.append("\"to\":\"{3_" + connector + "}" + connectorName + "\",");
            matrixBuffer.append("\"value\":1,");
            matrixBuffer.append("\"id\":\"root_conn_" + connector + "\"");
            matrixBuffer.append("},");
        }

        boolean first_pass = true;

        for (int i = 0; i < AppSettings.requirementConfigBackup.nbConnectors; i++)
        {
            String matrixSection = buildConnectorMatrix(session, "" + i);

            // This condition skips connectors with an empty matrix.
            if (matrixSection.length() > 13)
            {
                /**
                 * remove the head:
                 * {"matrix":[
                 */
                matrixSection = matrixSection.substring(11, matrixSection.length());

                /**remove the tail: ]}*/
                matrixSection = matrixSection.substring(0, matrixSection.length() - 2);

                // Root-to-connector links already end with a comma, so the first appended section
                // needs no separator. Each later section is joined to the previous one with a
                // comma.
                if (first_pass != true)
                {
                    matrixBuffer.append(",");
                }
                else
                {
                    first_pass = false;
                }

                matrixBuffer.append(matrixSection);
            }
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }

    /**
     * Returns the matrix for one connector, given its index as a string. Types 1 and 2 read
     * requirement ids from the EstimateCalculator. Types 6, 8, 10, 13 and 16 collect the issue keys of
     * every project from the connector's issue source. Any other type leaves the id list empty and
     * yields an empty matrix.
     */
    public static String buildConnectorMatrix(HttpSession session, String connectorIndex)
    {
        String error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
        AbstractIssueSource reqEngine = null;

        if (error != null)
        {
            return error;
        }

        int offsetConnector = Integer.parseInt(connectorIndex);

        short connectorType = RequirementUtils.getConnectorType(offsetConnector);
        String connectorName = RequirementUtils.getConnectorTypeName(offsetConnector);
        String requirementLinks = "";


        switch (connectorType)
        {

            case 1:
            case 2:
                requirementLinks = ServiceLocator.getEstimateCalculator().getRequirementIdsInFolder("3");
                break;

            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
                Vector project_issues = new Vector();
                Hashtable projects = null;
                Enumeration enum_projects = null;
                Hashtable project_issue_key_ids = null;
                // Retrieve the connector in the session
                reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                String projectKey;
                if (reqEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                    projects = reqEngine.getProjectIssues();
                        enum_projects = projects.keys();

                        while (enum_projects.hasMoreElements())
                        {
                            // The keys of projects are Integer, so the int key is autoboxed back
                            // to Integer for the lookup. The descriptor's value is the project key
                            // that is passed to fetchProjectIssues.
                            projectKey = ((LabeledItem) projects.get(((Integer) enum_projects.nextElement()).intValue())).value;

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                            project_issue_key_ids = reqEngine.fetchProjectIssues(session, projectKey);

                            if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                            {
                                ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                                project_issues.addAll(issueKeys);
                            }
                        }
                            }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    projects = ServiceLocator.getRequirementEngine(offsetConnector).getProjectIssues();
                        enum_projects = projects.keys();

                        while (enum_projects.hasMoreElements())
                        {
                            projectKey = ((LabeledItem) projects.get(((Integer) enum_projects.nextElement()).intValue())).value;

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                            project_issue_key_ids = ServiceLocator.getRequirementEngine(offsetConnector).fetchProjectIssues(session, projectKey);

                            if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                            {
                                ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                                project_issues.addAll(issueKeys);
                            }
                        }
                            }

                // Issue keys from all projects are joined into one comma-separated string, then
                // parsed back as integers below. This gives both branches of the switch the same
                // input format.
                requirementLinks = CConversionUtils.vectorToDelimitedString(project_issues);
                break;
        }

        Vector v_requirementLinks = CConversionUtils.delimitedStringToIntegerVector(requirementLinks, ",");

        if (v_requirementLinks == null || v_requirementLinks.size() == 0)
        {
            return "{\"matrix\":[]}";
        }

        // ---------------------------------------
        // Build the JSON matrix success response
        // ---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");
        String connId2 = "";


        // Links from the connector node (level 3) to the requirement nodes (level 4)
        for (Integer integer : ((Vector<Integer>) v_requirementLinks))
        {
            int requirementId = integer.intValue();

            switch (connectorType)
            {

                case 1:
                case 2:
                    matrixBuffer.append("{");
                    matrixBuffer.append("\"from\":\"{3_" + connectorType + "}" + connectorName + "\",");
                    matrixBuffer.append("\"to\":\"{4_" + connectorType + "}" + "R_" + requirementId + "\",");
                    matrixBuffer.append("\"value\":1,");
                    // The link id has the form conn_<type>_4_<type>_<requirementId>. For example,
                    // type 2 and requirement 7 give "conn_2_4_2_7".
                    matrixBuffer.append("\"id\":\"conn_" + connectorType + "_" + 4 + "_" + connectorType + "_" + requirementId + "\"");
                    matrixBuffer.append("},");
                    break;

                case 6:
                case 8:
                case 10:
                case 13:
                case 16:
                    // Retrieve the connector in the session
                    reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                    if (reqEngine != null)
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                        // For third-party connectors, the requirement node is named by the issue
                        // URL returned by the engine instead of by "R_<id>".
                        connId2 = reqEngine.getIssueUrl(requirementId);
                    }
                    else
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                        connId2 = ServiceLocator.getRequirementEngine(offsetConnector).getIssueUrl(requirementId);
                    }
                    matrixBuffer.append("{");
                    matrixBuffer.append("\"from\":\"{3_" + connectorType + "}" + connectorName + "\",");
                    matrixBuffer.append("\"to\":\"{4_" + connectorType + "}" + connId2 + "\",");
                    matrixBuffer.append("\"value\":1,");
                    matrixBuffer.append("\"id\":\"conn_" + connectorType + "_" + 4 + "_" + connectorType + "_" + requirementId + "\"");
                    matrixBuffer.append("},");
                    break;
            }
        }

        // The downstream links are appended after the connector-to-requirement links. That text
        // already ends with a comma when it is not empty, and the trim below removes it.
        matrixBuffer.append(buildLinks(session, offsetConnector, v_requirementLinks));

        if (matrixBuffer.length() > 13 && matrixBuffer.charAt(matrixBuffer.length() - 1) == ',')
        {
            matrixBuffer.deleteCharAt(matrixBuffer.length() - 1);
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }


    /**
     * Returns the matrix for a single folder of a connector. folderId is validated before
     * connectorIndex, so when both are bad, the folderId error is the one returned.
     */
    public static String buildFolderMatrix(HttpSession session, String connectorIndex, String folderId)
    {
        String error_AT_param_missing = JsonApiHelper.validateInt("folderId", folderId);

        if (error_AT_param_missing != null)
        {
            return error_AT_param_missing;
        }

        String error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);

        if (error != null)
        {
            return error;
        }

        int offsetConnector = Integer.parseInt(connectorIndex);

        short connectorType = RequirementUtils.getConnectorType(offsetConnector);

        String requirementLinks = "";
        Hashtable projects = null;
        Vector project_issues = null;
        Hashtable project_issue_key_ids = null;
        AbstractIssueSource reqEngine = null;

        switch (connectorType)
        {

            case 1:
            case 2:

                requirementLinks = ServiceLocator.getEstimateCalculator().getRequirementIdsInFolder(folderId);

                break;

            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
                // Retrieve the connector in the session
                reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                if (reqEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                    projects = reqEngine.getProjectIssues();

                    // Type 16 takes the folder id itself as the project key. The other third-party
                    // types map the numeric folder id to a project descriptor and use that
                    // descriptor's value.
                    if (connectorType == 16)
                    {
                        project_issue_key_ids = reqEngine.fetchProjectIssues(session, "" + folderId);
                    }
                    else
                    {
                        project_issue_key_ids = reqEngine.fetchProjectIssues(session, ((LabeledItem) projects.get(Integer.valueOf(Integer.parseInt(folderId)))).value);
                    }
                }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    projects = ServiceLocator.getRequirementEngine(offsetConnector).getProjectIssues();

                    if (connectorType == 16)
                    {
                        project_issue_key_ids = ServiceLocator.getRequirementEngine(offsetConnector).fetchProjectIssues(session, "" + folderId);
                    }
                    else
                    {
                        project_issue_key_ids = ServiceLocator.getRequirementEngine(offsetConnector).fetchProjectIssues(session, ((LabeledItem) projects.get(Integer.valueOf(Integer.parseInt(folderId)))).value);
                    }
                }

                if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                {
                    ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                    project_issues = new Vector(issueKeys);
                    requirementLinks = CConversionUtils.vectorToDelimitedString(project_issues);
                }

                break;
        }

        Vector v_requirementLinks = CConversionUtils.delimitedStringToIntegerVector(requirementLinks, ",");

        if (v_requirementLinks == null || v_requirementLinks.size() == 0)
        {
            return "{\"matrix\":[]}";
        }

        // ---------------------------------------
        // Build the JSON matrix success response
        // ---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");
        String connId2 = "";

        // Links from the folder node (level 3) to the requirement nodes (level 4)

        for (Integer integer : ((Vector<Integer>) v_requirementLinks))
        {
            int requirementId = integer.intValue();

            switch (connectorType)
            {
                case 1:
                case 2:
                    matrixBuffer.append("{");
                    matrixBuffer.append("\"from\":\"{3_" + connectorType + "}" + "FL_" + folderId + "\",");
                    matrixBuffer.append("\"to\":\"{4_" + connectorType + "}" + "R_" + requirementId + "\",");
                    matrixBuffer.append("\"value\":1,");
                    // Folder link ids have the form 3_<type>_<folder>_4_<type>_<requirement>. For
                    // example, type 1, folder 9 and requirement 7 give "3_1_9_4_1_7".
                    matrixBuffer.append("\"id\":\"3_" + connectorType + "_" + folderId + "_" + 4 + "_" + connectorType + "_" + requirementId + "\"");
                    matrixBuffer.append("},");
                    break;

                case 6:
                case 8:
                case 10:
                case 13:
                case 16:
                    // Retrieve the connector in the session
                    reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                    if (reqEngine != null)
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                        connId2 = reqEngine.getIssueUrl(requirementId);
                    }
                    else
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                        connId2 = ServiceLocator.getRequirementEngine(offsetConnector).getIssueUrl(requirementId);
                    }

                    matrixBuffer.append("{");
                    matrixBuffer.append("\"from\":\"{3_" + connectorType + "}" + "FL_" + folderId + "\",");
                    matrixBuffer.append("\"to\":\"{4_" + connectorType + "}" + connId2 + "\",");
                    matrixBuffer.append("\"value\":1,");
                    // For third-party connectors, the id ends with the issue URL instead of the
                    // numeric requirement id, matching the "to" node.
                    matrixBuffer.append("\"id\":\"3_" + connectorType + "_" + folderId + "_" + 4 + "_" + connectorType + "_" + connId2 + "\"");
                    matrixBuffer.append("},");
                    break;
            }
        }

        matrixBuffer.append(buildLinks(session, offsetConnector, v_requirementLinks));

        if (matrixBuffer.length() > 13 && matrixBuffer.charAt(matrixBuffer.length() - 1) == ',')
        {
            matrixBuffer.deleteCharAt(matrixBuffer.length() - 1);
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }

    /**
     * Returns the matrix starting from the given comma-separated requirement ids of one connector.
     * An empty id list gives an empty matrix before any check is made. Rights are checked in the
     * order 306 (only when specifications are in the lifecycle), 307, 308.
     */
    public static String buildRequirementMatrix(HttpSession session, String connectorIndex, String requirementIds)
    {
        Vector v_requirementIds_vector = null;
        String error_param_missing = null;
        String error_connectorIndex_missing = null;
        String error_right_access = null;
        String error_spec_access = null;
        String error_defects_access = null;

        v_requirementIds_vector = CConversionUtils.delimitedStringToStringVector(requirementIds, ",");

        if (v_requirementIds_vector == null || v_requirementIds_vector.size() == 0)
        {
            return "{\"matrix\":[]}";
        }

        error_connectorIndex_missing = JsonApiHelper.validateNotNull("connectorIndex", connectorIndex);

        if (error_connectorIndex_missing != null)
        {
            return error_connectorIndex_missing;
        }

        error_param_missing = JsonApiHelper.validateIntegerList("requirementIds", v_requirementIds_vector, true);

        if (error_param_missing != null)
        {
            return error_param_missing;
        }

        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            // -------------------------------------
            // CHECK ACCESS RIGHTS (306)
            // -------------------------------------
            error_spec_access = JsonApiHelper.validateRight(session, 306);

            if (error_spec_access != null)
            {
                return error_spec_access;
            }
        }

        // ---------------------------------------
        // CHECK ACCESS RIGHTS (307)
        // ---------------------------------------
        error_defects_access = JsonApiHelper.validateRight(session, 307);

        if (error_defects_access != null)
        {
            return error_defects_access;
        }

        // ---------------------------------------
        // CHECK ACCESS RIGHTS (308)
        // ---------------------------------------
        error_right_access = JsonApiHelper.validateRight(session, 308);

        if (error_right_access != null)
        {
            return error_right_access;
        }

        // connectorIndex is parsed only after every check has passed. A non-numeric value that
        // gets this far throws NumberFormatException.
        int offsetConnector = Integer.parseInt(connectorIndex);

        Vector v_requirementIds = CConversionUtils.delimitedStringToIntegerVector(requirementIds, ",");

        // ---------------------------------------
        // Build the JSON matrix success response
        // ---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"matrix\":[");


        // Append the links starting from the given requirements
        matrixBuffer.append(buildLinks(session, offsetConnector, v_requirementIds));

        if (matrixBuffer.length() > 13 && matrixBuffer.charAt(matrixBuffer.length() - 1) == ',')
        {
            matrixBuffer.deleteCharAt(matrixBuffer.length() - 1);
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }


    /**
     * Returns only the comma-terminated link objects, without the matrix wrapper, so callers can
     * append them into their own buffer. The given requirement ids are the starting set, and
     * duplicates in that set collapse.
     */
    private static String buildLinks(HttpSession session, int offsetConnector, Vector v_requirementIds)
    {
        StringBuffer matrixBuffer = new StringBuffer();
        LinkedHashSet defectLinkedSet;
        LinkedHashSet specificationLinkedSet;
        LinkedHashSet testLinkedSet;

        defectLinkedSet = new LinkedHashSet();
        specificationLinkedSet = new LinkedHashSet();
        testLinkedSet = new LinkedHashSet();

        defectLinkedSet.addAll(v_requirementIds);

        ArrayList alLinkId = new ArrayList();

        // A- Links starting from the requirements
        ThreadUtils.appendRequirementToSpecLinks(session, matrixBuffer, offsetConnector, defectLinkedSet, specificationLinkedSet, alLinkId);

        //-----------------------------------------------------------------------------------------------------------------------------------
        // B- Specifications, when they are part of the lifecycle
        //-----------------------------------------------------------------------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            ThreadUtils.appendUsefulSpecToTestLinks(session, matrixBuffer, specificationLinkedSet, testLinkedSet);
        }

        //-----------------------------------------------------------------------------------------------------------
        // C- Tests and defects
        //------------------------------------------------------------------------------------------------------
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            ThreadUtils.appendTestToDefectLinks(session, matrixBuffer, testLinkedSet);
        }
        else
        {
            ThreadUtils.appendTestToDefectLinks(session, matrixBuffer, specificationLinkedSet);
        }

        return matrixBuffer.toString();
    }


    /**
     * Builds the network of all connectors by joining the network of each connector.
     */
    public static String buildNetworkJson(HttpSession session)
    {
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append("{\"network\":[");

        boolean first_pass = true;

        for (int i = 0; i < AppSettings.requirementConfigBackup.nbConnectors; i++)
        {
            short connectorType = RequirementUtils.getConnectorType(i);
            String connectorName = RequirementUtils.getConnectorTypeName(i);

            String network = buildConnectorNetwork(session, "" + i);

            /**This condition skips connectors with an empty network*/
            if (network.length() > 14)
            {
                /**
                 * remove the head:
                 * {"network":[
                 */
                network = network.substring(12, network.length());

                /**remove the tail: ]}*/
                network = network.substring(0, network.length() - 2);

                if (first_pass != true)
                {
                    matrixBuffer.append(",");
                }
                else
                {
                    first_pass = false;
                }

                matrixBuffer.append(network);
            }
        }

        matrixBuffer.append("]}");

        return matrixBuffer.toString();
    }

    /**
     * Returns the requirement network for one connector. It gathers requirement ids the same way
     * as buildConnectorMatrix, but the network is built from the original comma-separated string.
     * The parsed vector is used only to detect an empty list.
     */
    public static String buildConnectorNetwork(HttpSession session, String connectorIndex)
    {
        String error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
        AbstractIssueSource reqEngine = null;
        if (error != null)
        {
            return error;
        }

        int offsetConnector = Integer.parseInt(connectorIndex);
        short connectorType = RequirementUtils.getConnectorType(offsetConnector);

        String requirementLinks = "";

        switch (connectorType)
        {
            case 1:
            case 2:
                requirementLinks = ServiceLocator.getEstimateCalculator().getRequirementIdsInFolder("3");
                break;

            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
                Vector project_issues = new Vector();
                Hashtable projects = null;
                Enumeration enum_projects = null;
                Hashtable project_issue_key_ids = null;
                // Retrieve the connector in the session
                reqEngine = (AbstractIssueSource) session.getAttribute("thirdparty.requirement.engine." + offsetConnector);
                String projectKey;
                if (reqEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                    projects = reqEngine.getProjectIssues();
                        enum_projects = projects.keys();

                        while (enum_projects.hasMoreElements())
                        {
                            projectKey = ((LabeledItem) projects.get(((Integer) enum_projects.nextElement()).intValue())).value;

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                            project_issue_key_ids = reqEngine.fetchProjectIssues(session, projectKey);

                            if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                            {
                                ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                                project_issues.addAll(issueKeys);
                            }
                        }
                            }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    projects = ServiceLocator.getRequirementEngine(offsetConnector).getProjectIssues();
                        enum_projects = projects.keys();

                        while (enum_projects.hasMoreElements())
                        {
                            projectKey = ((LabeledItem) projects.get(((Integer) enum_projects.nextElement()).intValue())).value;

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                            project_issue_key_ids = ServiceLocator.getRequirementEngine(offsetConnector).fetchProjectIssues(session, projectKey);

                            if (project_issue_key_ids != null && project_issue_key_ids.size() > 0)
                            {
                                ArrayList issueKeys = Collections.list(project_issue_key_ids.keys());
                                project_issues.addAll(issueKeys);
                            }
                        }
                            }

                requirementLinks = CConversionUtils.vectorToDelimitedString(project_issues);
                break;
        }

        Vector v_requirementNetworkLinks = CConversionUtils.delimitedStringToIntegerVector(requirementLinks, ",");

        if (v_requirementNetworkLinks == null || v_requirementNetworkLinks.size() == 0)
        {
            return "{\"network\":[]}";
        }

        // ---------------------------------------
        // Build the JSON network success response
        // ---------------------------------------
        StringBuffer matrixBuffer = new StringBuffer();
        matrixBuffer.append(requirementNetwork(session, connectorIndex, requirementLinks));

        return matrixBuffer.toString();
    }

    private static String escapeJsonString(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());

        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);

            if (c == '"' || c == '\\')
            {
                sb.append('\\').append(c);
            }
            else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }

        return sb.toString();
    }

  /** Builds the requirement network of the requirements held in a folder of a connector. */
  public static String networkByFolder(HttpSession session, String connectorIndex, String folderId)
  {
    String idErr = JsonApiHelper.validateInt("folderId", folderId);
    if (idErr != null) return idErr;
    String idxErr2 = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
    if (idxErr2 != null) return idxErr2;
    String requirementIds = "";
    int conIdx = Integer.parseInt(connectorIndex);
    short connectorType = RequirementUtils.getConnectorType(conIdx);
    // Connector types 1 and 2 read ids from the EstimateCalculator, while 6, 8, 10, 13 and 16 go through
    // an issue engine. Any other type leaves the id list empty.
    switch (connectorType)
    {
      case 1:
      case 2:
        requirementIds = ServiceLocator.getEstimateCalculator().getRequirementIdsInFolder(folderId);
        break;
      case 6:
      case 8:
      case 10:
      case 13:
      case 16:
        AbstractIssueSource engine = (AbstractIssueSource)(session.getAttribute("thirdparty.requirement.engine." + conIdx));
        Hashtable projectIssues = null;
        if (engine != null)
        {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
          // A per-user engine stored in the session takes precedence over the connector's global
          // entry. folderId is the key into the project issue table, and the value of that entry
          // selects which issues to fetch.
          projectIssues = engine.fetchProjectIssues(session, ((LabeledItem)engine.getProjectIssues().get(Integer.valueOf(Integer.parseInt(folderId)))).value);
        }
        else
        {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
          projectIssues = ServiceLocator.getRequirementEngine(conIdx).getProjectIssues();

          // The cached project issue table is read only to map folderId to its project value; the
          // result of the fetch then replaces it.
          projectIssues = ServiceLocator.getRequirementEngine(conIdx).fetchProjectIssues(session, ((LabeledItem)projectIssues.get(Integer.valueOf(Integer.parseInt(folderId)))).value);
        }

        if ((projectIssues != null)&&(projectIssues.size() > 0))
        {
          // The keys of the fetched issue table are the requirement ids.
          ArrayList projectIssues_ = Collections.list(projectIssues.keys());
          requirementIds = CConversionUtils.vectorToDelimitedString(new Vector(projectIssues_));
        }

        break;
    }

    // Returns an empty network instead of asking for links when the folder holds no requirements.
    Vector vRequirementIds = CConversionUtils.delimitedStringToIntegerVector(requirementIds, ",");
    if ((vRequirementIds == null)||(vRequirementIds.size() == 0))
      return "{\"network\":[]}";

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append(requirementNetwork(session, connectorIndex, requirementIds));

    return jsonOutput.toString();
  }

  /** Builds the network of the given requirements of a connector. */
  public static String requirementNetwork(HttpSession session, String connectorIndex, String requirementIds)
  {
    Vector vRequirementIds = CConversionUtils.delimitedStringToStringVector(requirementIds, ",");
    // The ids are validated here because buildRequirementLinks parses each one without catching
    // errors.
    String idsErr = JsonApiHelper.validateIntegerList("requirementIds", vRequirementIds, true);
    if (idsErr != null) return idsErr;
    if ((vRequirementIds == null)||(vRequirementIds.size() == 0))
      return "{\"network\":[]}";

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"network\":[");

    jsonOutput.append(buildRequirementLinks(session, Integer.parseInt(connectorIndex), vRequirementIds));

    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

  private static String buildRequirementLinks(HttpSession session, int connectorIndex, Vector requirementIds)
  {
    StringBuffer jsonOutput = new StringBuffer();

    short connectorType = RequirementUtils.getConnectorType(connectorIndex);

    // The time tag is concatenated with "", so a missing session attribute is sent as the text
    // "null".
    String results = ServiceLocator.getReader().getLinkedRequirements(connectorIndex, requirementIds, "" + session.getAttribute("timetag_id"));

    Hashtable vSpecificationsByRequirement = CConversionUtils.xmlHashtableToIntegerCIndexAndIdHashtable(results);

    Vector alreadyDrawnReqs = new Vector();

    for (String requirementId : (Vector<String>) requirementIds)
    {
      int requirementId_ = Integer.parseInt(requirementId);
      // The Integer key is autoboxed, so the lookup matches only if the parsed table uses Integer
      // keys.
      Vector covTest = (Vector) (vSpecificationsByRequirement.get(requirementId_));

      Vector toBeAdded = new Vector();

      if ((covTest == null)||(covTest.size() <= 0)) continue;

      alreadyDrawnReqs.add(connectorIndex + "_" + requirementId_);

      jsonOutput.append("{");

      // The name is prefixed with "{4_<type>}"; tracker types use the issue URL and types 1 and 2
      // use "R_<id>".
      switch (connectorType)
      {
        case 6:
        case 8:
        case 10:
        case 13:
        case 16:
          AbstractIssueSource engine = (AbstractIssueSource)(session.getAttribute("thirdparty.requirement.engine." + connectorIndex));
          String issueURL = "";

          if (engine != null)
          {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
            issueURL = engine.getIssueUrl(requirementId_);
          }
          else
          {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
            issueURL = ServiceLocator.getRequirementEngine(connectorIndex).getIssueUrl(requirementId_);
          }

          jsonOutput.append("\"name\":\""
                  + "{4_" + connectorType + "}"
                  + issueURL
                  + "\",");
          break;
        case 1:
        case 2:
          jsonOutput.append("\"name\":\""
                  + "{4_" + connectorType + "}"
                  + "R_"
                  + requirementId
                  + "\",");
          break;
      }

      // Node weight is 3 plus the number of linked items; a requirement with two links gets 5.
      // Nodes added only because they are linked get a flat 3 below.
      jsonOutput.append("\"value\":" + (3 + covTest.size()) + ",");

      jsonOutput.append("\"linkWith\":[");

      for (CIndexAndIdDescriptor test : (Vector<CIndexAndIdDescriptor>) covTest)
      {
        int connectorIndex_ = test.cIndex;
        int specId = test.id;
        short connectorType_ = RequirementUtils.getConnectorType(connectorIndex_);

        // Nodes are keyed as "connectorIndex_id" (e.g. "2_15"), so equal ids from different
        // connectors stay distinct. Linked items not yet drawn are queued so that each name in
        // linkWith also gets its own node entry.
        if (!alreadyDrawnReqs.contains(connectorIndex_ + "_" + specId))
          toBeAdded.add(connectorIndex_ + "_" + specId);

        switch (connectorType_)
        {
          case 6:
          case 8:
          case 10:
          case 13:
          case 16:
            AbstractIssueSource engine2 = (AbstractIssueSource)(session.getAttribute("thirdparty.requirement.engine." + connectorIndex_));
            String issueURL2 = "";

            if (engine2 != null)
            {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
              issueURL2 = engine2.getIssueUrl(specId);
            }
            else
            {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
              issueURL2 = ServiceLocator.getRequirementEngine(connectorIndex_).getIssueUrl(specId);
            }

            jsonOutput.append("\""
                         + "{4_" + connectorType_ + "}"
                         + issueURL2
                         + "\",");
            break;
          case 1:
          case 2:
            jsonOutput.append("\""
                            + "{4_" + connectorType_ + "}"
                            + "R_"
                            + specId
                            + "\",");
            break;
        }

      }

      // Every node that gets here has a non-empty covTest (see the skip above), so the last
      // character is the comma after the final linkWith entry; dropping it closes the array
      // cleanly.
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

      jsonOutput.append("]");

      jsonOutput.append("},");

      // append additional reqs
      if (toBeAdded.size() > 0)
      {
        for (String test : (Vector<String>) toBeAdded)
        {
          // Splits the key at its first underscore back into connector index and id; "2_15" gives
          // 2 and 15.
          int connectorIndex_ = Integer.parseInt(test.substring(0, test.indexOf("_")));
          int specId = Integer.parseInt(test.substring(test.indexOf("_") + 1, test.length()));

          short connectorType_ = RequirementUtils.getConnectorType(connectorIndex_);

          // Marked as drawn so that a later requirement linking to the same item does not queue it
          // again.
          alreadyDrawnReqs.add(test);

          jsonOutput.append("{");

          switch (connectorType_)
          {
            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
              AbstractIssueSource engine3 = (AbstractIssueSource)(session.getAttribute("thirdparty.requirement.engine." + connectorIndex_));
              String issueURL3 = "";

              if (engine3 != null)
              {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                issueURL3 = engine3.getIssueUrl(specId);
              }
              else
              {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                issueURL3 = ServiceLocator.getRequirementEngine(connectorIndex_).getIssueUrl(specId);
              }

              jsonOutput.append("\"name\":\""
                      + "{4_" + connectorType_ + "}"
                      + issueURL3
                      + "\",");
              break;
            case 1:
            case 2:
              jsonOutput.append("\"name\":\""
                              + "{4_" + connectorType_ + "}"
                              + "R_"
                              + specId
                              + "\",");
              break;
          }

          jsonOutput.append("\"value\":3");

          jsonOutput.append("},");
        }

      }
    }

    // Each node ends with "}," so the last comma is dropped; the output stays empty when no
    // requirement has links.
    if ((jsonOutput.length() > 0)&&(jsonOutput.charAt(jsonOutput.length() - 1) == ','))
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

    System.out.println("- - - - output = " + jsonOutput);
    return jsonOutput.toString();
  }

  /** Builds the specification matrix of the specifications held in a folder. */
  public static String specificationMatrixByFolder(HttpSession session, String folderId)
  {
    String idErr = JsonApiHelper.validateInt("folderId", folderId);
    if (idErr != null) return idErr;
    String specificationIds = ServiceLocator.getEstimateCalculator().getSpecificationIdsInFolder(folderId);
    return buildSpecificationMatrix(session, specificationIds, "{3}FL_" + folderId);
  }

  /** Builds the specification matrix of the given specifications. */
  public static String specificationMatrix(HttpSession session, String specificationIds)
  {
    return buildSpecificationMatrix(session, specificationIds, null);
  }

  /** Builds the specification matrix, linked to fromNode when one is given. */
  public static String buildSpecificationMatrix(HttpSession session, String specificationIds, String fromNode)
  {
    Vector vSpecificationIds = CConversionUtils.delimitedStringToStringVector(specificationIds, ",");
    // Empty input returns before validation and the rights checks.
    if ((vSpecificationIds == null)||(vSpecificationIds.size() == 0))
      return "{\"matrix\":[]}";

    String idsErr = JsonApiHelper.validateIntegerList("specificationIds", vSpecificationIds, true);
    if (idsErr != null) return idsErr;

    // Both rights must pass before any link data is read.
    String speErr = JsonApiHelper.validateRight(session, 307);
    if (speErr != null) return speErr;

    String dreErr = JsonApiHelper.validateRight(session, 308);
    if (dreErr != null) return dreErr;

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"matrix\":[");

    LinkedHashSet specsToProcess = new LinkedHashSet();
    LinkedHashSet allUsefulSpecificationIds = new LinkedHashSet();

    // The LinkedHashSet drops duplicate ids and keeps the order in which they were given.
    specsToProcess.addAll(CConversionUtils.vectorStringToVectorInt(vSpecificationIds));

    if (fromNode != null)
    {
      // With a folder node, each specification first gets a weight-1 link from that node, with the
      // id "root_5_<specId>".
      for (int testId : (LinkedHashSet<Integer>) specsToProcess)
      {
        jsonOutput.append("{");
        jsonOutput.append("\"from\":\"" + fromNode + "\",");
        jsonOutput.append("\"to\":\"{5}S_" + testId + "\",");
        jsonOutput.append("\"value\":1,");
        jsonOutput.append("\"id\":\"root_5_" + testId + "\"");
        jsonOutput.append("},");
      }
    }

    ThreadUtils.appendUsefulSpecToTestLinks(session, jsonOutput, specsToProcess, allUsefulSpecificationIds);

    // The defect links are drawn for the tests gathered from the specifications' links (the
    // requested ids are specification ids, not test ids).
    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
    {
      ThreadUtils.appendTestToDefectLinks(session, jsonOutput, allUsefulSpecificationIds);
    }
    else
      ThreadUtils.appendTestToDefectLinks(session, jsonOutput, allUsefulSpecificationIds);

    // more than the opening "{\"matrix\":[" means a trailing comma to drop
    if (jsonOutput.length() > 13)
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

  /** Builds the test matrix of the tests held in a folder. */
  public static String testMatrixByFolder(HttpSession session, String folderId)
  {
    String idErr = JsonApiHelper.validateInt("folderId", folderId);
    if (idErr != null) return idErr;
    String testCaseIds = ServiceLocator.getEstimateCalculator().getTestIdsInFolder(folderId);
    return buildTestMatrix(session, testCaseIds, "{3}FL_" + folderId);
  }

  /** Builds the test matrix of the given tests. */
  public static String testMatrix(HttpSession session, String testCaseIds)
  {
    return buildTestMatrix(session, testCaseIds, null);
  }

  /** Builds the test matrix, linked to toNode when one is given. */
  public static String buildTestMatrix(HttpSession session, String testCaseIds, String toNode)
  {
    Vector vTestCaseIds = CConversionUtils.delimitedStringToStringVector(testCaseIds, ",");

    if ((vTestCaseIds == null)||(vTestCaseIds.size() == 0))
      return "{\"matrix\":[]}";

    String idsErr = JsonApiHelper.validateIntegerList("testIds", vTestCaseIds, true);
    if (idsErr != null) return idsErr;

    // Right 615 is needed only when specifications take part in the lifecycle.
    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
    {
      String spErr = JsonApiHelper.validateRight(session, 615);
      if (spErr != null) return spErr;
    }
    String reqErr = JsonApiHelper.validateRight(session, 616);
    if (reqErr != null) return reqErr;
    String isuErr = JsonApiHelper.validateRight(session, 614);
    if (isuErr != null) return isuErr;

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"matrix\":[");

    // The sets collect the ids reached at each stage and feed the next stage; insertion order
    // keeps the output stable.
    LinkedHashSet testToProcess = new LinkedHashSet();
    LinkedHashSet allUsefulSpecificationIds = new LinkedHashSet();
    LinkedHashSet allUsefulRequirementIds = new LinkedHashSet();

    testToProcess.addAll(CConversionUtils.vectorStringToVectorInt(vTestCaseIds));
    // One defect list is shared by all connectors so that the helpers see defects already
    // gathered.
    ArrayList allDefects = new ArrayList();

    if (toNode != null)
    {
      // With a folder node, each test first links to it, with the id "6_<testId>_root".
      for (int testId : (LinkedHashSet<Integer>) testToProcess)
      {
        jsonOutput.append("{");
        jsonOutput.append("\"from\":\"{6}T_" + testId + "\",");
        jsonOutput.append("\"to\":\"" + toNode + "\",");
        jsonOutput.append("\"value\":1,");
        jsonOutput.append("\"id\":\"6_" + testId + "_root\"");
        jsonOutput.append("},");
      }
    }

    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
    {
      ThreadUtils.appendSpecToTestLinks(session, jsonOutput, testToProcess, allUsefulSpecificationIds, allDefects);
      System.out.println("- - - - - allUsefulSpecificationIds = " + allUsefulSpecificationIds);
    }

    // Each requirement connector is searched in turn, and the requirement ids found so far
    // accumulate across connectors.
    for (int serviceIndex = 0; serviceIndex < AppSettings.requirementConfigBackup.nbConnectors; serviceIndex++)
    {
      RequirementUtils.getConnectorType(serviceIndex);
      String connectorName = RequirementUtils.getConnectorTypeName(serviceIndex);

      System.out.println("\n          ***********************************************************");
      System.out.println("           SEARCH REQUIREMENTS FROM " + connectorName);
      System.out.println("          ***********************************************************\n");

      // Requirements are looked up from the gathered specifications when the lifecycle is enabled,
      // otherwise directly from the tests.
      ThreadUtils.appendRequirementLinks(session, jsonOutput, serviceIndex, AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() ? allUsefulSpecificationIds : testToProcess, allUsefulRequirementIds, allDefects);
      System.out.println("- - - - - - - - - - allUsefulRequirementIds = " + allUsefulRequirementIds);

      appendRequirementLinks(session, jsonOutput, serviceIndex, allUsefulRequirementIds, allDefects);
    }

    // more than the opening "{\"matrix\":[" means a trailing comma to drop
    if (jsonOutput.length() > 13)
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

  /** Builds the test network of the tests held in a folder. */
  public static String testNetworkByFolder(HttpSession session, String folderId)
  {
    String idErr = JsonApiHelper.validateInt("folderId", folderId);
    if (idErr != null) return idErr;

    String testCases = ServiceLocator.getEstimateCalculator().getTestIdsInFolder(folderId);
    Vector testCases_ = CConversionUtils.delimitedStringToIntegerVector(testCases, ",");
    // An empty folder returns an empty network without querying links.
    if (testCases_.size() == 0)
      return "{\"network\":[]}";

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append(testNetwork(session, testCases));

    return jsonOutput.toString();
  }

  /** Builds the network of the given tests. */
  public static String testNetwork(HttpSession session, String testCaseIds)
  {
    Vector vTestCaseIds = CConversionUtils.delimitedStringToStringVector(testCaseIds, ",");

    String idsErr = JsonApiHelper.validateIntegerList("testIds", vTestCaseIds, true);
    if (idsErr != null) return idsErr;
    if (vTestCaseIds.size() == 0)
      return "{\"network\":[]}";

    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"network\":[");

    jsonOutput.append(buildTestLinks(session, vTestCaseIds));

    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

  private static String buildTestLinks(HttpSession session, Vector testCaseIds)
  {
    StringBuffer jsonOutput = new StringBuffer();

    // The keys of the returned table are test ids, and the values list the tests linked to each
    // one.
    Hashtable vSpecificationsByRequirement = CConversionUtils.xmlHashtableToIntegerCIdHashtable(ServiceLocator.getReader().getLinkedTests(testCaseIds));

    Vector alreadyDrawnTestSteps = new Vector();

    // Hashtable enumeration order is unspecified, so node order can differ between calls.
    Enumeration keys = vSpecificationsByRequirement.keys();
    while (keys.hasMoreElements())
    {
      int testCaseId = (Integer) keys.nextElement();
      Vector covTest = (Vector) (vSpecificationsByRequirement.get(testCaseId));

      Vector toBeAdded = new Vector();

      if ((covTest == null)||(covTest.size() <= 0)) continue;

      // Records the test as drawn so it is not queued again as a linked item.
      alreadyDrawnTestSteps.add(testCaseId);

      jsonOutput.append("{");
      jsonOutput.append("\"name\":\""
              + "{6}T_"
              + testCaseId
              + "\",");
      jsonOutput.append("\"value\":" + (3 + covTest.size()) + ",");

      jsonOutput.append("\"linkWith\":[");

      for (CIdDescriptor test : (Vector<CIdDescriptor>) covTest)
      {
        int specId = test.id;
        // Only tests not yet drawn are queued to get their own node entry.
        if (!alreadyDrawnTestSteps.contains(specId))
          toBeAdded.add(specId);

        jsonOutput.append("\""
                + "{6}T_"
                + specId
                + "\",");
      }

      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

      jsonOutput.append("]");

      jsonOutput.append("},");

      // append additional tc
      if (toBeAdded.size() > 0)
      {
        for (int test : (Vector<Integer>) toBeAdded)
        {
          int testcaseId_ = test;

          alreadyDrawnTestSteps.add(testcaseId_);

          jsonOutput.append("{");
          jsonOutput.append("\"name\":\""
                  + "{6}T_"
                  + testcaseId_
                  + "\",");

          jsonOutput.append("\"value\":3");

          jsonOutput.append("},");
        }

      }
    }

    // Removes the comma left after the last node, if any.
    if (jsonOutput.length() > 0 && jsonOutput.charAt(jsonOutput.length() - 1) == ',')
      jsonOutput.deleteCharAt(jsonOutput.length() - 1);

    return jsonOutput.toString();
  }

  /** Builds the matrix linking every bug tracking connector to the root and to its bugs. */
  public static String connectorMatrix(HttpSession session)
  {
    StringBuffer jsonOutput = new StringBuffer();
    jsonOutput.append("{\"matrix\":[");

    // Every bug tracking connector is first linked to "Root" with weight 1.
    for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++)
    {
      short connectorType = ReportFieldUtils.connectorTypeAt(i);
      String connectorName = ReportFieldUtils.connectorTypeName(i);

      jsonOutput.append("{");
      jsonOutput.append("\"from\":\"" + "{conn_" + connectorType + "}" + connectorName + "\",");
      jsonOutput.append("\"to\":\"Root\",");
      jsonOutput.append("\"value\":1,");
      jsonOutput.append("\"id\":\"conn_" + connectorType + "_root" + "\"");
      jsonOutput.append("},");
    }

    boolean isFirst = true;
    // takenInto is shared across all connectors and passed to each bugMatrix call.
    ArrayList takenInto = new ArrayList();
    for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++)
    {
      String output = bugMatrix(session, "" + i, takenInto);

      // Outputs not longer than the empty wrapper carry no links and are skipped.
      if (output.length() > 13)
      {
        // strip the "{\"matrix\":[" prefix and the "]}" suffix
        String output_ = output.substring(11, output.length());
        String output__ = output_.substring(0, output_.length() - 2);

        // A comma is inserted between the bodies of consecutive connectors, never before the first
        // one.
        if (isFirst == false)
          jsonOutput.append(",");
        else isFirst = false;

        jsonOutput.append(output__);
      }
    }
    jsonOutput.append("]}");

    return jsonOutput.toString();
  }

    /**
     * Returns a JSON structure containing an array of graph-edges connecting all defects to the given connector
     *
     * @param p_httpSession
     * @param p_connectorIndexStr
     * @param p_existingDuplicateLinks
     * @return JSON string
     */
    public static
    String bugMatrix(HttpSession p_httpSession, String p_connectorIndexStr, ArrayList p_existingDuplicateLinks)
    {
        // Validation
        String errorMsg = JsonApiHelper.validateInt("connectorIndex", p_connectorIndexStr);
        if (errorMsg != null)
            return errorMsg;

        int connectorIndex = Integer.parseInt(p_connectorIndexStr);
        short connectorType = ReportFieldUtils.connectorTypeAt(connectorIndex);
        String connectorName = ReportFieldUtils.connectorTypeName(connectorIndex);

        System.out.println("\n***********************************************************");
        System.out.println(" ALL BUGS IN " + connectorName);
        System.out.println("***********************************************************\n");

        String allBugs = "";
        switch (connectorType)
        {
            case 1:
            case 2:
                // Connector types 1 and 2 read linked defect ids from the EstimateCalculator with the
                // fixed key "7" instead of a folder id.
                allBugs = ServiceLocator.getEstimateCalculator().getDefectIdsInFolder("7");
                break;

        // Other connectors
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:

                Vector allBugIds = new Vector();
                // An engine stored in the session for this connector index is tied to the current
                // user and takes priority over the global engine from ServiceLocator.
                AbstractQueryEngine bugTrackingEngine = (AbstractQueryEngine)p_httpSession.getAttribute("thirdparty.bugtracking.engine."+connectorIndex);
                Hashtable<Integer, LabeledItem> allProjects = null;
                Hashtable loadIssues = null;
                if (bugTrackingEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BUGTRACKING ENGINE IN SESSION DETECTED !!! USING THIS BUGTRACKING ENGINE (SPECIFIC TO THE CURRENT USER)...");
                    allProjects = bugTrackingEngine.getProjectIssues();
					// Issues are loaded once per project, and the keys of each returned table are
					// gathered as defect ids. An empty or null result for a project is skipped.
					Enumeration<Integer> enumeration = allProjects.keys();
					while(enumeration.hasMoreElements())
					{
						loadIssues = bugTrackingEngine.loadIssues(p_httpSession, allProjects.get(enumeration.nextElement()).value);
						if(loadIssues!=null&&loadIssues.size()>0)
						    allBugIds.addAll(Collections.list(loadIssues.keys()));
					}
                }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO BUGTRACKING ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    allProjects = ServiceLocator.getBugTrackingEngine(connectorIndex).getProjectIssues();
					Enumeration<Integer> enumeration = allProjects.keys();
					while(enumeration.hasMoreElements())
					{
					    String label = allProjects.get(enumeration.nextElement()).value;
						loadIssues = ServiceLocator.getBugTrackingEngine(connectorIndex).loadIssues(p_httpSession, label);
						if(loadIssues!=null&&loadIssues.size()>0)
						    allBugIds.addAll(Collections.list(loadIssues.keys()));
					}
				}
                // The collected ids become one delimited string, so both branches flow into the
                // same parsing step below.
                allBugs = CConversionUtils.vectorToDelimitedString(allBugIds);
                break;
        }

        // Every connector path ends here. If no ids are found, including for connector types
        // outside the switch, the method returns an empty matrix.
        Vector bugIdsVector = CConversionUtils.delimitedStringToIntegerVector(allBugs, ",");
        if (bugIdsVector == null || bugIdsVector.size() == 0)
            return "{\"matrix\":[]}";

        // Dirty Output by concatenating StringBuffer
        StringBuffer buff = new StringBuffer();
        buff.append("{\"matrix\":[");

        // Linking "Defect ID" -> "Connector Type Index"
        String fromAlias = "{10_" + connectorType;
        String toAlias =   "{conn_"   + connectorType;

        for (Iterator iterator = bugIdsVector.iterator(); iterator.hasNext();)
        {
            int bugId = (Integer) iterator.next();

            switch (connectorType)
            {
                case 1:
                case 2:
                    buff.append("{");
                    buff.append("\"from\":\"" + fromAlias + "}" + "D_" + bugId + "\",");
                    buff.append("\"to\":\"" + toAlias + "}" + connectorName + "\",");
                    buff.append("\"value\":1,");
                    buff.append("\"id\":\"10_" + connectorType + "_" + bugId + "_conn_" + connectorType + "\"");
                    buff.append("},");
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:

                    // The engine is looked up again for every defect, and each id is turned into a
                    // label by describeIssue; that label, not the number, is used in the node name
                    // and in the edge id.
                    AbstractQueryEngine bugTrackingEngine = (AbstractQueryEngine)p_httpSession.getAttribute("thirdparty.bugtracking.engine."+connectorIndex);
                    String id = "";
                    if (bugTrackingEngine != null)
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "BUGTRACKING ENGINE IN SESSION DETECTED !!! USING THIS BUGTRACKING ENGINE (TESTIFIC TO THE CURRENT USER)...");
                        id = bugTrackingEngine.describeIssue(bugId);
                    }
                    else
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO BUGTRACKING ENGINE IN THE SESSION (GLOBAL ENGINE)");
                        id = ServiceLocator.getBugTrackingEngine(connectorIndex).describeIssue(bugId);
                    }

                    buff.append("{");
                    buff.append("\"from\":\"" + fromAlias + "}" + CTextUtils.escapeJsonValue(id) + "\",");
                    buff.append("\"to\":\"" + toAlias + "}" + connectorName + "\",");
                    buff.append("\"value\":1,");
                    buff.append("\"id\":\"10_" + connectorType + "_" + CTextUtils.escapeJsonValue(id) + "_conn_" + connectorType + "\"");
                    buff.append("},");
                    break;
            }
        }

        // buildMatrixJson returns edges that each end with ',', so the comma-trimming step below
        // also covers the defect-to-connector edges appended above.
        buff.append(buildMatrixJson(p_httpSession, connectorIndex, bugIdsVector, p_existingDuplicateLinks));
        // The check against 13 keeps the opening bracket when nothing was appended:
        // "{\"matrix\":[" is 11 characters, so any length above 13 means at least one edge ending
        // in ',' was written, and that trailing comma is dropped before the array is closed.
        if(buff.length()>13)//remove the last ','
            buff.deleteCharAt(buff.length()-1);


        buff.append("]}");
        System.out.println("*** OUTPUT=" + buff.toString());
        return buff.toString();
    }

    /**
     * Returns a JSON structure containing an array of graph-edges connecting the defects of the given folder
     *
     * @param p_httpSession
     * @param p_connectorIndexStr
     * @param p_testPlanId
     * @param p_existingDuplicateLinks
     * @return JSON string
     */
    public static
    String defectMatrix(HttpSession p_httpSession, String p_connectorIndexStr, String p_testPlanId, ArrayList p_existingDuplicateLinks)
    {
        /* Variables */
        String result = "";

        // Validation
        String errorMsg = JsonApiHelper.validateInt("folderId", p_testPlanId);
        if (errorMsg != null)
            return errorMsg;
        errorMsg = JsonApiHelper.validateInt("connectorIndex", p_connectorIndexStr);
        if (errorMsg != null)
            return errorMsg;

        int connectorIndex = Integer.parseInt(p_connectorIndexStr);
        short connectorType = ReportFieldUtils.connectorTypeAt(connectorIndex);

        switch (connectorType)
        {
            case 1:
            case 2:
                // For connector types 1 and 2 the folder id is passed directly to the sync
                // service.
                result = ServiceLocator.getEstimateCalculator().getDefectIdsInFolder(p_testPlanId);
                break;

        // Other connectors
            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
                AbstractQueryEngine bugTrackingEngine = (AbstractQueryEngine)p_httpSession.getAttribute("thirdparty.bugtracking.engine."+connectorIndex);
                Hashtable<Integer, LabeledItem> allProjects = null;
                Hashtable loadIssues = null;
                if (bugTrackingEngine != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "DEFECT ENGINE IN SESSION DETECTED !!! USING THIS TESTIFIC ENGINE (TESTIFIC TO THE CURRENT USER)...");
                    allProjects = bugTrackingEngine.getProjectIssues();
                    // Connector type 16 takes the folder id itself as the load key. The other
                    // types use it as a key into the project table, so an id that is not in that
                    // table makes get return null, and reading .value then throws.
                    if (connectorType == 16)
                        loadIssues = bugTrackingEngine.loadIssues(p_httpSession, p_testPlanId + "");
                    else
                        loadIssues = bugTrackingEngine.loadIssues(p_httpSession, allProjects.get(Integer.parseInt(p_testPlanId)).value);
                }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO DEFECT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                    allProjects = ServiceLocator.getBugTrackingEngine(connectorIndex).getProjectIssues();
                    System.out.println("- - - - - projectHashtable = " + allProjects);
                    if (connectorType == 16)
                        loadIssues = ServiceLocator.getBugTrackingEngine(connectorIndex).loadIssues(p_httpSession, p_testPlanId + "");
                    else
                        loadIssues = ServiceLocator.getBugTrackingEngine(connectorIndex).loadIssues(p_httpSession, allProjects.get(Integer.parseInt(p_testPlanId)).value);
                }
                if(loadIssues!=null&&loadIssues.size()>0)
                {
                    // Only the keys of the issue table are used as defect ids; the values are
                    // ignored.
                    ArrayList loadIssuesList = Collections.list(loadIssues.keys());
                    result = CConversionUtils.vectorToDelimitedString(new Vector(loadIssuesList));
                }
                break;
        }

        Vector allUsefulDefectIds = CConversionUtils.delimitedStringToIntegerVector(result, ",");
        if (allUsefulDefectIds == null || allUsefulDefectIds.size() == 0)
            return "{\"matrix\":[]}";

        // Dirty Output by concatenating StringBuffer
        StringBuffer buff = new StringBuffer();
        buff.append("{\"matrix\":[");

        buff.append(buildMatrixJson(p_httpSession, connectorIndex, allUsefulDefectIds, p_existingDuplicateLinks));
        // Same trailing-comma rule as in bugMatrix: the prefix is 11 characters, so only a buffer
        // longer than 13 holds edges, and every edge written by buildMatrixJson ends with ','.
        if(buff.length()>13)//remove the last ','
            buff.deleteCharAt(buff.length()-1);
        buff.append("]}");
        System.out.println("- - - - OUTPUT=" + buff.toString());
        return buff.toString();
    }

    /**
     * Return a JSON structure containing an array of graph-edges connecting selected defects
     *
     * @param session
     * @param connectorIndex
     * @param defectIds
     * @param existingDuplicateLinks
     * @return JSON string
     */
    public static String defectIdsMatrix(HttpSession session, String connectorIndex, String defectIds, ArrayList existingDuplicateLinks)
    {
        // An empty or missing id list returns an empty matrix before any validation or rights
        // check.
        Vector defectIdsVector = CConversionUtils.delimitedStringToStringVector(defectIds, ",");
        if (defectIdsVector==null || defectIdsVector.size() == 0)
            return "{\"matrix\":[]}";

        String errorMsg = JsonApiHelper.validateShort("connectorIndex", connectorIndex);
        if (errorMsg != null)
            return errorMsg;

        // Each entry must parse as an integer before the later integer conversion runs.
        errorMsg = JsonApiHelper.validateIntegerList("defectIds", defectIdsVector, true);
        if (errorMsg != null)
            return errorMsg;

        errorMsg = JsonApiHelper.validateRight(session, 805);
        if (errorMsg != null)
            return errorMsg;


        // Which right is required depends on whether specifications are part of the lifecycle: 814
        // when they are, 813 when they are not. Rights 805 and 815 are always required.
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            errorMsg = JsonApiHelper.validateRight(session, 814);
            if (errorMsg != null)
                return errorMsg;
        }
        else
        {
            errorMsg = JsonApiHelper.validateRight(session, 813);
            if (errorMsg != null)
                return errorMsg;
        }
 
        errorMsg = JsonApiHelper.validateRight(session, 815);
        if (errorMsg != null)
            return errorMsg;

        int index = Integer.parseInt(connectorIndex);
        Vector allUsefulDefectIds = CConversionUtils.delimitedStringToIntegerVector(defectIds, ",");
        if(allUsefulDefectIds.size()==0)
          return "{\"matrix\":[]}";
        
        // Dirty Output by concatenating StringBuffer
        StringBuffer buff = new StringBuffer();
        buff.append("{\"matrix\":[");
        buff.append(buildMatrixJson(session, index, allUsefulDefectIds, existingDuplicateLinks));
        // Same trailing-comma rule: only a buffer longer than the 11-character prefix plus a
        // margin holds edges, and the last one ends with a ',' that must go before "]}" is
        // appended.
        if(buff.length()>13)//remove the last ','
            buff.deleteCharAt(buff.length()-1);        
        buff.append("]}");
        return buff.toString();
    }

    /**
     * Build the graph-edges linking tests, specs and requirements
     * to a list of selected defects
     *
     * @param httpSession
     * @param connectorIndex
     * @param defectIds
     * @param existingDuplicateLinks
     * @return comma-terminated JSON edges
     */
    private static String buildMatrixJson(HttpSession httpSession, int connectorIndex, Vector defectIds, ArrayList existingDuplicateLinks)
    {
        StringBuffer buff = new StringBuffer();
        // Use LinkedHashSet to avoid duplicate results
        LinkedHashSet allUsefulDefectIds = new LinkedHashSet();
        LinkedHashSet allUsefulRequirementIds = new LinkedHashSet();
        LinkedHashSet allUsefulTestIds = new LinkedHashSet();
        LinkedHashSet allUsefulSpecificationIds = new LinkedHashSet();

        allUsefulDefectIds.addAll(defectIds);
        System.out.println("- - - - - allUsefulDefectIds = " + allUsefulDefectIds);

        // Test ids collected here feed the specification and requirement steps that follow, so
        // this call must run first.
        ThreadUtils.appendConnectorTestToDefectLinks(httpSession, buff, connectorIndex, allUsefulDefectIds, allUsefulTestIds);
        System.out.println("- - - - - allUsefulTestIds = " + allUsefulTestIds);

        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            ThreadUtils.appendSpecToTestLinks(httpSession, buff, allUsefulTestIds, allUsefulSpecificationIds, existingDuplicateLinks);
            System.out.println("- - - - - allUsefulSpecificationIds = " + allUsefulSpecificationIds);
        }

        // Every requirement connector is searched, and allUsefulRequirementIds keeps growing
        // across iterations. A later connector therefore also sees requirement ids found by an
        // earlier one.
        for (int i_connectorsIndex = 0; i_connectorsIndex < AppSettings.requirementConfigBackup.nbConnectors; i_connectorsIndex++)
        {
            RequirementUtils.getConnectorType(i_connectorsIndex);
            String reqConnectorName = RequirementUtils.getConnectorTypeName(i_connectorsIndex);

            System.out.println("\n          ***********************************************************");
            System.out.println("           SEARCH REQUIREMENTS FROM " + reqConnectorName);
            System.out.println("          ***********************************************************\n");

            // The requirement search starts from specifications when specifications are part of
            // the lifecycle, and from tests otherwise. This has to agree with whether
            // appendSpecToTestLinks ran above, or the set passed here is empty.
            ThreadUtils.appendRequirementLinks(httpSession, buff, i_connectorsIndex,
            		AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()?allUsefulSpecificationIds:allUsefulTestIds, allUsefulRequirementIds, existingDuplicateLinks);
            System.out.println("- - - - - - - - - - allUsefulRequirementIds = " + allUsefulRequirementIds);


            appendRequirementLinks(httpSession, buff, i_connectorsIndex, allUsefulRequirementIds, existingDuplicateLinks);
        }

        System.out.println("- - - - OUTPUT=" + buff.toString());
        return buff.toString();
    }
    
    /**
     * Emits defect-to-test edges for connector types 1, 2, 6, 8, 10, 13 and 16, and collects every
     * linked test id into allUsefulTestIds, even when no edge is written for it.
     */
    private static void appendDefectTestLinks(HttpSession session, StringBuffer buff, int connectorIndex, 
    		LinkedHashSet allUsefulDefectIds, LinkedHashSet allUsefulTestIds, ArrayList existingDuplicateLinks)
    {
    	if(allUsefulDefectIds!=null&&allUsefulDefectIds.size()!=0)
    	{
    		/* Variables */
            int         testId            = 0;
            int         bugId             = 0;
            short connectorType = RequirementUtils.getConnectorType(connectorIndex);
            RequirementUtils.getConnectorTypeName(connectorIndex);
            
            for (Iterator iTestIds = allUsefulDefectIds.iterator(); iTestIds.hasNext();)
            {
                bugId = (Integer)iTestIds.next();
                
                Vector bugIds = new Vector();
                bugIds.add(""+bugId);

                // The session's time tag, converted to a string (so a missing one becomes "null"),
                // limits which links are returned.
                String timeTagId = "" + session.getAttribute("timetag_id");
                Document doc = null;
                doc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsLinkedToIssues(connectorIndex, bugIds, timeTagId));
                
                Vector testIds = new Vector();
                NodeList content = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "list/object");

                for (int i = 0; i < content.getLength(); i++)
                {
                    // Each list/object node is expected to carry a numeric "id" attribute. A
                    // missing or non-numeric one makes this throw.
                    String attribute = content.item(i).getAttributes().getNamedItem("id").getNodeValue();
                    testId = Integer.parseInt(attribute);
                 	/* Variables */
                    String toAlias = "";
                    String fromAlias = "";
                    switch(connectorType)
                    {
                         case 1:
                         case 2:
                             fromAlias = "{11}SU_";
                             toAlias = "{4_" + connectorType + "}R_" + attribute;
                             String id = "11_" + bugId + "_4_" + connectorType + "_" +  attribute ;
                             // existingDuplicateLinks is shared across calls and is added to here,
                             // so an edge already written by an earlier step, or by the caller, is
                             // skipped. Passing null makes this line throw.
                             if(!existingDuplicateLinks.contains(id)){
                            	 buff.append("{");
                                 buff.append("\"from\":\"" + fromAlias + bugId + "\",");
                                 buff.append("\"to\":\"" + toAlias + "\",");
                                 buff.append("\"value\":1,");
                                 buff.append("\"id\":\""  + id + "\"");
                                 buff.append("},");
                                 existingDuplicateLinks.add(id);
                             }	 
                             break;
                             
                         case 6:
                         case 8:
                         case 10:
                         case 13:
                         case 16:
                        	 
                             AbstractIssueSource reqrParamsEngine = (AbstractIssueSource)session.getAttribute("thirdparty.requirement.engine." + connectorIndex);
                             String describeRequirement = "";
                             
                             if (reqrParamsEngine != null)
                             {
                                 CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                                 describeRequirement = reqrParamsEngine.getIssueUrl(testId);                                  
                             }
                             else
                             {
                                 CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                                 describeRequirement = ServiceLocator.getRequirementEngine(connectorIndex).getIssueUrl(testId);
                                 
                             }
                             // The text "not found" from the requirement engine is treated as no
                             // match, and no edge is written.
                             if((describeRequirement!=null) && !describeRequirement.equals("not found"))
                             {
                                 fromAlias = "{11}SU_";
                                 toAlias = "{4_" + connectorType + "}" + describeRequirement;
                                 // Ids for these connector types use '-' after the bug id, while
                                 // types 1 and 2 use '_'. The two forms never collide in
                                 // existingDuplicateLinks.
                                 id = "11_" + bugId + "-4_" + connectorType + "_" +  testId ;
                                 if(!existingDuplicateLinks.contains(id)){
                                     buff.append("{");
                                     buff.append("\"from\":\"" + fromAlias + bugId + "\",");
                                     buff.append("\"to\":\"" + toAlias + "\",");
                                     buff.append("\"value\":1,");
                                     buff.append("\"id\":\""  + id + "\"");
                                     buff.append("},");
                                     existingDuplicateLinks.add(id);
                                 }	
                             }
                             break;
                         }
                    testIds.add(testId);
                }

                allUsefulTestIds.addAll(testIds);
            }
    	}
    }
    /**
     * Emits requirement edges for each id in the given set, one lookup per id. For types 1 and 2
     * the target node is named after the input id, and the source node after the returned id.
     */
    private static void appendRequirementLinks(HttpSession session, StringBuffer buff,  
    		int connectorIndex, LinkedHashSet allUsefulTestIds, ArrayList existingDuplicateLinks)
    {
    	if(allUsefulTestIds!=null&&allUsefulTestIds.size()!=0)
    	{
    		/* Variables */
            int         testId   	      = 0;
            
            short connectorType = RequirementUtils.getConnectorType(connectorIndex);
            RequirementUtils.getConnectorTypeName(connectorIndex);
            
            for (Iterator iTestIds = allUsefulTestIds.iterator(); iTestIds.hasNext();)
            {
                testId = (Integer)iTestIds.next();
                
                Vector bugIds = new Vector();
                bugIds.add(""+testId);

                String attributeValue2 = "" + session.getAttribute("timetag_id");
                
                Document doc = null;
                // Requirements are requested one id at a time, so the number of service calls
                // grows with the size of the input set.
                doc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRequirementsLinkedToTests(connectorIndex, bugIds, attributeValue2));
                
                Vector reqIds = new Vector();
                NodeList content = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "list/object");
                int iSpec = 0;
                
                for (int i = 0; i < content.getLength(); i++)
                {
                    String attribute = content.item(i).getAttributes().getNamedItem("id").getNodeValue();
                    iSpec = Integer.parseInt(attribute);
                    /* Variables */
                    String toAlias = "";
                    String fromAlias = "";
                    switch(connectorType)
                    {
                         case 1:
                         case 2:
                             fromAlias = "{11}SU_";
                             toAlias = "{4_" + connectorType + "}R_" + testId;
                             // The id prefix is the arithmetic sum 11+iSpec, not the text "11_"
                             // followed by the spec id; with iSpec 5 and testId 42 on connector
                             // type 1 the id is "16_4_1_42". Duplicate detection relies on this
                             // exact form, so changing it lets the same edge be written again.
                             String id = (11+iSpec) + "_4_" + connectorType + "_" + testId ;
                             // The shared existingDuplicateLinks list both filters and records
                             // edges, so each id is emitted at most once across all connectors
                             // handled in one request.
                             if(!existingDuplicateLinks.contains(id)){
                            	 buff.append("{");
                                 buff.append("\"from\":\"" + fromAlias + attribute + "\",");
                                 buff.append("\"to\":\"" + toAlias + "\",");
                                 buff.append("\"value\":1,");
                                 buff.append("\"id\":\""  + id + "\"");
                                 buff.append("},");
                                 existingDuplicateLinks.add(id);
                             }	 
                             break;
                         case 6:
                         case 8:
                         case 10:
                         case 13:
                         case 16:
                        	 
                             AbstractIssueSource reqrParamsEngine = (AbstractIssueSource)session.getAttribute("thirdparty.requirement.engine." + connectorIndex);
                             String describeRequirement = "";
                             
                             if (reqrParamsEngine != null)
                             {
                                 CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "REQUIREMENT ENGINE IN SESSION DETECTED !!! USING THIS SPECIFIC ENGINE (SPECIFIC TO THE CURRENT USER)...");
                                 describeRequirement = reqrParamsEngine.getIssueUrl(testId);                                  
                             }
                             else
                             {
                                 CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
                                 describeRequirement = ServiceLocator.getRequirementEngine(connectorIndex).getIssueUrl(testId);
                                 
                             }
                             if((describeRequirement!=null) && !describeRequirement.equals("not found"))
                             {
                                 fromAlias = "{11}SU_";
                                 toAlias = "{4_" + connectorType + "}R_" + describeRequirement;
                                 // Same numeric prefix 11+iSpec as above, but joined with '-'
                                 // instead of '_', so an edge from these connector types never
                                 // matches an id from types 1 and 2.
                                 id = (11+iSpec) + "-4_" + connectorType + "_" +  testId ;
                                 if(!existingDuplicateLinks.contains(id)){
                                     buff.append("{");
                                     buff.append("\"from\":\"" + fromAlias + attribute + "\",");
                                     buff.append("\"to\":\"" + toAlias + "\",");
                                     buff.append("\"value\":1,");
                                     buff.append("\"id\":\""  + id + "\"");
                                     buff.append("},");
                                     existingDuplicateLinks.add(id);
                                 }		                         
                             }
                             break;
                         }
                }
            }
        }
    }

/**
 * Builds the text that gets signed and verified for one item. Every branch computes statusMatches;
 * types 4, 5, 6, 7, 10 and 11 pass it on, while 8 and 9 do not use it. Type 9 signs the details of
 * its linked type 8 item. Any type outside 4 to 11 returns null, and that null later fails in
 * stripAttributes.
 */
private static String buildContent(short itemType, String itemId, CLocalization localization, String referenceTimetagId) {
    String content = null;
    int entityRefId = 0;
    int userId = 0;

    switch (itemType) {
        case 4: {
            boolean statusMatches = false;
            short status = ServiceLocator.getReader().getType4Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = ServiceLocator.getReader().getType4Details(itemId, statusMatches, false, localization, referenceTimetagId);
            break;
        }
        case 5: {
            boolean statusMatches = false;
            short status = ServiceLocator.getReader().getType5Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = ServiceLocator.getReader().getType5Details(itemId, statusMatches, false, localization, referenceTimetagId);
            break;
        }
        case 6: {
            boolean statusMatches = false;
            short status = ServiceLocator.getReader().getType6Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = ServiceLocator.getReader().getType6Details(itemId, statusMatches, localization, referenceTimetagId);
            break;
        }
        case 7: {
            boolean statusMatches = false;
            short status = ServiceLocator.getReader().getType7Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = ServiceLocator.getReader().getType7Details(itemId, statusMatches, localization, referenceTimetagId);
            break;
        }
        case 8: {
            boolean statusMatches = false;
            short status = ServiceLocator.getReader().getType8Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = ServiceLocator.getReader().getType8Details(itemId);
            break;
        }
        case 9: {
            boolean statusMatches = false;
            short status = ServiceLocator.getReader().getType9Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            String linkedId = ServiceLocator.getReader().getLinkedType8Id(itemId);
            content = ServiceLocator.getReader().getType8Details(linkedId);
            break;
        }
        case 10: {
            boolean statusMatches = false;
            short status = ServiceLocator.getReader().getType10Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = ServiceLocator.getReader().getType10Details(itemId, statusMatches, false, localization, referenceTimetagId);
            break;
        }
        case 11: {
            boolean statusMatches = false;
            short status = ServiceLocator.getReader().getType11Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = ServiceLocator.getReader().getType11Details(itemId, statusMatches, false, localization, referenceTimetagId);
            break;
        }
    }
    return content;
    }

    /**
     * Gives the revision that is stored in a signature and compared against it. Types 8 and 9
     * always give "0", so for them the revision check can never fail. Unlisted types give null.
     */
    private static String getTypeValue(short itemType, String itemId) {
        String typeValue = null;

        switch (itemType) {
            case 4:
                typeValue = ServiceLocator.getReader().getType4Revision(itemId);
                break;
            case 5:
                typeValue = ServiceLocator.getReader().getType5Revision(itemId);
                break;
            case 6:
                typeValue = ServiceLocator.getReader().getType6Revision(itemId);
                break;
            case 7:
                typeValue = ServiceLocator.getReader().getType7Revision(itemId);
                break;
            case 8:
                typeValue = "0";
                break;
            case 9:
                typeValue = "0";
                break;
            case 10:
                typeValue = ServiceLocator.getReader().getType10Revision(itemId);
                break;
            case 11:
                typeValue = ServiceLocator.getReader().getType11Revision(itemId);
                break;
        }
        return typeValue;
    }

    // -----------------------------------------------------------------------
    // Signature

    protected static String signContent(HttpSession session, short itemType, String itemId, String password, String consent) {
        CLocalization localization = (CLocalization) session.getAttribute("localization");

        // Every signature operation first requires the ZENRANO_REG license entry. Without it the
        // caller gets a forbidden response and nothing else is done.
        Object zenranoReg = AppSettings.pluginVersions.get("ZENRANO_REG");
        if (zenranoReg == null) {
            return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }

        // Concatenating with "" turns a missing session attribute into the text "null" instead of
        // throwing. A missing user therefore reaches the store lookups as the id "null".
        String userId = "" + session.getAttribute("user_id");
        String userName = (String) session.getAttribute("user_name");
        String timetagId = "" + session.getAttribute("timetag_id");

        // generate data content
        String dataContent = buildContent(itemType, itemId, localization, timetagId);

        // For types 8 and 9 the revision is fixed at "0". For any type with no case here it is
        // null.
        String currentRevision = getTypeValue(itemType, itemId);

        Hashtable signatureData = new Hashtable();

        try {
            signatureData.put((short) 1, "" + itemType);
            signatureData.put((short) 2, itemId);
            signatureData.put((short) 3, userName);

            // A user title id that is not numeric throws NumberFormatException. That is caught
            // below and turns into a plain error response, and nothing is signed.
            int titleId = Integer.parseInt(ServiceLocator.getReader().getUserTitleId(userId));
            String titleName = (String) AppSettings.titleNames.get(titleId);
            signatureData.put((short) 4, titleName);

            String userGroupNames = CConversionUtils.xmlListToDelimitedString(ServiceLocator.getReader().getUserGroupsXml(userId), "name", ";");
            signatureData.put((short) 6, userGroupNames);

            signatureData.put((short) 7, dataContent);
            signatureData.put((short) 8, currentRevision);
            // Key 5 holds the consent and key 9 the password. verifySignature fills the same keys,
            // 5 from consent_name and 9 from text_token, so the numbering must match on both
            // sides.
            signatureData.put((short) 5, consent);
            signatureData.put((short) 9, password);

            SignatureUtils.signObject(signatureData, null, userId, userName);

        } catch (Exception e) {
            return JsonApiHelper.errorResponse();
        }

        return JsonApiHelper.successResponse();
    }

    static String verifySignature(HttpSession session, short itemType, String itemId) {
        CLocalization localization = (CLocalization) session.getAttribute("localization");

        Object zenranoReg = AppSettings.pluginVersions.get("ZENRANO_REG");
        if (zenranoReg == null) {
            return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }

        String userId = "" + session.getAttribute("user_id");
        String userName = (String) session.getAttribute("user_name");
        String timetagId = "" + session.getAttribute("timetag_id");

        Hashtable signatureData = new Hashtable();

        try {
            // deserialize signature
            String currentDetails = ServiceLocator.getReader().getSignatureXml("" + itemType, itemId);
            System.err.println("- - - -  details = " + currentDetails);

            Document doc = CXmlDocumentFactory.createXMLDoc(currentDetails);
            // The first child of the document is taken as the signature element. If anything comes
            // before it, the attribute lookups below fail and the result is code 220.
            Node signatureNode = doc.getFirstChild();
            NamedNodeMap nodeMap = signatureNode.getAttributes();
            short signatureVersion = Short.parseShort(nodeMap.getNamedItem("version").getNodeValue());
            System.err.println("- - - - - - signatureVersion = " + signatureVersion);
            // Only version 2 is read. Any other version leaves the try block without returning and
            // falls through to code 221.
            if (signatureVersion == 2) {
                // populate signature read-only params
                signatureData.put((short) 1, nodeMap.getNamedItem("type").getNodeValue());
                signatureData.put((short) 2, nodeMap.getNamedItem("id").getNodeValue());
                signatureData.put((short) 3, nodeMap.getNamedItem("user_name").getNodeValue());
                signatureData.put((short) 4, nodeMap.getNamedItem("title_name").getNodeValue());
                signatureData.put((short) 6, nodeMap.getNamedItem("usergroup_names").getNodeValue());
                signatureData.put((short) 7, nodeMap.getNamedItem("details").getNodeValue());
                signatureData.put((short) 8, nodeMap.getNamedItem("revision").getNodeValue());
                signatureData.put((short) 5, nodeMap.getNamedItem("consent_name").getNodeValue());

                // check signed content same as current stored content
                String currentContent = buildContent(itemType, itemId, localization, timetagId);
                String signedContent = (String) signatureData.get((short) 7);
                // ignore name, type, readOnly and mandatory attributes
                currentContent = stripAttributes(currentContent);
                signedContent = stripAttributes(signedContent);

                // Content is checked before revision, and the digest is checked last. This order
                // decides which code is reported when several checks fail: 203, then 204, then
                // 210.
                if (!currentContent.equals(signedContent)) {
                    System.out.println("current content and signature's content differ");
                    // itemId goes into the JSON unquoted, so the text stays valid JSON only for
                    // numeric ids, as verifyBatch sends.
                    return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                            + localization.getTerm("error.content.Invalid_signature") + "\",\"result\":" + 2 + ",\"code\":203}";
                }

                // check signed revision same as current stored revision
                String currentRevision = getTypeValue(itemType, itemId);
                String signedRevision = (String) signatureData.get((short) 8);
                // Objects.equals is used because the current revision can be null for an item type
                // that no case handles, and a null must compare unequal to the stored string
                // rather than throw.
                if (!Objects.equals(currentRevision, signedRevision)) {
                    System.out.println("current revision and signature's revision differ");
                    return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                            + localization.getTerm("error.content.Invalid_signature") + "\",\"result\":" + 2 + ",\"code\":204}";
                }

                // populate signature secret params
                String timetagString = CConversionUtils.byteArrayToString(Base64Codec.decode(nodeMap.getNamedItem("text_token").getNodeValue()));
                signatureData.put((short) 9, timetagString);

                // compute signature digest
                String originalDigest = nodeMap.getNamedItem("digest").getNodeValue();
                // The digest is recomputed from the same keys 1 to 9 that signContent filled, so
                // any key that one side adds or renames here or there makes every stored signature
                // fail with code 210.
                String computedDigest = SignatureUtils.getDigestFromString(signatureData, null);
                if (computedDigest.equals(originalDigest)) {
                    return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                            + localization.getTerm("success.content.Valid_signature")
                            + "\",\"result\":" + 1 + "}";
                } else {
                    System.out.println("current data digest and signature's digest differ");
                    return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                            + localization.getTerm("error.content.Invalid_signature")
                            + "\",\"result\":" + 2 + ",\"code\":210}";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                    + localization.getTerm("error.content.Could_not_verify_the_signature")
                    + "\",\"result\":" + 2 + ",\"code\":220}";
        }

        // unsupported signature version
        return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                + localization.getTerm("error.content.Could_not_verify_the_signature")
                + "\",\"result\":" + 2 + ",\"code\":221}";
    }

    /**
     * Turns the JSON from verifySignature into an HTML-styled response. A success has no code
     * field, so the JSONException is expected there and code keeps -1. Any code outside the listed
     * ones is printed as it is.
     */
    public static String renderVerificationResult(HttpSession session, short itemType, String itemId) {
        String resultJson = verifySignature(session, itemType, itemId);
        JSONObject resultObj = new JSONObject(resultJson);
        String message = resultObj.getString("message");
        short result = (short) resultObj.getInt("result");
        short code = -1;
        try {
            code = (short) resultObj.getInt("code");
        } catch (JSONException e) {
            // it's success anyway
        }

        if (result == 1) {
            return JsonApiHelper.successResponse("<font color=\"green\"><b>" + message + "</b></font>");
        }

        switch (code) {
            case 203:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 203)" + "</b></font>");
            case 204:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 204)" + "</b></font>");
            case 210:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 210)" + "</b></font>");
            case 220:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 220)" + "</b></font>");
            case 221:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 221)" + "</b></font>");
            default:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error " + code + ")" + "</b></font>");
        }
    }

    /**
     * The body must be {"object":[{"type":..,"id":..},...]}. Each id is read as an int, so a
     * non-numeric id throws uncaught. The output keeps the input order as a JSON array, and an
     * empty array gives {"object":[]}.
     */
    public static String verifyBatch(HttpSession session, HttpServletRequest request) {
        CLocalization localization = (CLocalization) session.getAttribute("localization");

        Object zenranoReg = AppSettings.pluginVersions.get("ZENRANO_REG");
        if (zenranoReg == null) {
            return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }

        String items = JsonApiHelper.readRequestBody(request);
        short traceLevel = 3;
        CTraceUtils.trace(traceLevel, AppSettings.traceLevel, true, "{COMMON        }  ", "items to be verified: " + items);

        JSONObject obj = new JSONObject(items);
        JSONArray inputArray = obj.getJSONArray("object");
        System.out.println("- - - -  inputArray = " + inputArray);
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\"object\":[");
        for (int i = 0; i < inputArray.length(); i++) {
            System.out.println("- - - -  i = " + i);
            JSONObject currentObj = (JSONObject) inputArray.get(i);
            System.out.println("- - - - - - -> " + currentObj);
            short type = (short) currentObj.getInt("type");
            int id = currentObj.getInt("id");
            System.out.println("- - - - - - -> " + type + " / " + id);
            buffer.append(verifySignature(session, type, "" + id));
            // A comma goes only between elements, which keeps the array valid JSON.
            if (i < inputArray.length() - 1) {
                buffer.append(",");
            }
        }
        buffer.append("]}");
        System.out.println("- - - -  output = " + buffer.toString());
        return buffer.toString();
    }

    /**
     * Removes every name, type, readOnly and mandatory attribute with its double-quoted value, so
     * two content strings that differ only in those attributes compare equal. The pattern also
     * matches any attribute that merely ends in these words, so an attribute like "username" loses
     * its value as well. A null argument throws NullPointerException, which verifySignature
     * reports as code 220.
     */
    private static String stripAttributes(String xml) {
        return xml.replaceAll("name=\\\"[^\\\"]*\\\"", "")
                .replaceAll("type=\\\"[^\\\"]*\\\"", "")
                .replaceAll("readOnly=\\\"[^\\\"]*\\\"", "")
                .replaceAll("mandatory=\\\"[^\\\"]*\\\"", "");
    }

}
