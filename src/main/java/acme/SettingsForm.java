/*
 * Renders the application settings as formItem markup: one string per settings page, plus one per
 * requirement, bug-tracking and SSO connector. Either constructor binds four configuration objects
 * from AppSettings statics and sizes the three connector arrays from their nbConnectors counts. It
 * then calls buildForms, which reads the settings and overwrites every string form field, filling
 * the connector arrays in the same pass. The hide flag decides whether the ten password, secret
 * and key values are written in clear or as a fixed run of stars; the session constructor derives
 * it from the user_id attribute. A static method returns an empty single-connector SSO form, and
 * toFlagString turns booleans into the 1 or 0 text used by boolean items.
 */
package acme;

import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.utils.CTextUtils;

import javax.servlet.http.HttpSession;

/**
 * Each public String field holds a run of formItem elements with no enclosing form root, unlike
 * the string getSsoFormTemplate returns. Item ids repeat across fields. Id 1, for example, is the
 * driver jar path in the database form, the enable flag in the LDAP form and the system selector
 * in each connector form. The semicolon lists in choice enable and disable attributes name ids of
 * items within the same string.
 */
public class SettingsForm implements ImportTask{
	/**
	 * Source of most values. The no-argument constructor points it at the backup snapshot, and the
	 * session constructor at the live configuration. Because the field is final, buildForms keeps
	 * reading the object chosen at construction even if the AppSettings static is later
	 * reassigned, although changes made to that object's contents do show up on the next build.
	 */
	private final CApplicationConfProperties applicationConf;
	/**
	 * Holds parallel per-connector arrays such as requirementSelection, urlXmlRpcServer, username,
	 * filterProjects and colorsStatus, which buildForms indexes from 0 to nbConnectors - 1. Each
	 * array read in the requirement loop must hold at least nbConnectors entries, or that loop
	 * throws ArrayIndexOutOfBoundsException at the first short one.
	 */
	private final CRequirementConfProperties requirementConf;
	/**
	 * Uses the same parallel-array layout as requirementConf and adds database-connection arrays
	 * (jarPath, classPath, server, name, template) and an encoding array. Every array read in the
	 * bug-tracking loop must be at least nbConnectors long.
	 */
	private final CBugTrackingConfProperties bugTrackingConf;
	/**
	 * Both constructors assign the backup SSO snapshot here, and it may be null. buildForms only
	 * dereferences it inside a guard that re-checks AppSettings.ssoConfigBackup for null. That
	 * guard matches this field only while the static still refers to the object copied here.
	 */
	private final CSsoConfProperties ssoConf;
	/**
	 * Filled by buildForms. Its items get readOnly true or false together, depending on the
	 * hosted-database test. The exceptions are the REST API items and the separators, whose
	 * readOnly is fixed at false.
	 */
	public String databaseConfigForm;
	public String smtpForm;
	public String ldapForm;
	public String snmpForm;
	public String riskWeightForm;
	public String companyBrandingForm;
	public String terminologyForm;
	public String attachmentsForm;
	public String generalForm;
	public String behaviourForm;
	/**
	 * Holds one form string per requirement connector, at the same index as the configuration
	 * arrays. The length is fixed when the constructor runs. A later buildForms call made after
	 * nbConnectors has grown would index past the end and throw ArrayIndexOutOfBoundsException.
	 */
	public String[] requirementConnectorForms;
	/**
	 * Holds one form string per bug-tracking connector, with the same indexing and fixed-length
	 * rule as requirementConnectorForms.
	 */
	public String[] bugTrackingConnectorForms;
	/**
	 * Zero-length when no SSO snapshot is loaded, so code that iterates it needs no null check.
	 * Otherwise it is sized to the snapshot's nbConnectors.
	 */
	public String[] ssoConnectorForms;
	public String kalistickForm;
	public String cometForm;
	public String displayForm;
	public String treeDisplayForm;
	public String coverageForm;

	/**
	 * Empty constructor.
	 * 
	 */
	public SettingsForm() {
		// The no-argument variant binds the four backup snapshots rather than the live
		// configuration, so the forms reflect the saved copy. requirementConfigBackup and
		// bugTrackingConfigBackup must be non-null, because their nbConnectors is read right below
		// and a null would throw NullPointerException.
		applicationConf = AppSettings.applicationConfigBackup;
		requirementConf = AppSettings.requirementConfigBackup;
		bugTrackingConf = AppSettings.bugTrackingConfigBackup;
		ssoConf = AppSettings.ssoConfigBackup;
		
		// Array sizes come from the connector counts, so each count must be zero or more; a
		// negative value throws NegativeArraySizeException. With a count of 0 the array is empty,
		// and the matching loop in buildForms runs no iterations.
		requirementConnectorForms = new String[requirementConf.nbConnectors];
		bugTrackingConnectorForms = new String[bugTrackingConf.nbConnectors];
		// Only a present snapshot with a non-negative count gets a sized array. buildForms gates
		// its SSO loop on this same condition, so the array and the loop agree on when elements
		// are written.
		if ((AppSettings.ssoConfigBackup != null) && (AppSettings.ssoConfigBackup.nbConnectors >= 0)) {
			ssoConnectorForms = new String[AppSettings.ssoConfigBackup.nbConnectors];
		} else {
			// A missing snapshot and a negative count both end here. The zero-length array then
			// matches the skipped SSO loop in buildForms, so no element is ever expected.
			ssoConnectorForms = new String[0];
		}
		
		// Passing false for hide writes every secret in clear. This constructor has no session to
		// decide otherwise, so its forms always carry the real passwords, keys and secrets from
		// the backup snapshots.
		buildForms(false, false);
	}

	/**
	 * Builds the forms for the user of the session; passwords are masked unless the user id is 10.
	 * 
	 * @param session the HTTP session.
	 */
	public SettingsForm(HttpSession session) {
		// Binds the live application, requirement and bug-tracking configuration, but still takes
		// the SSO configuration from its backup snapshot, as the other constructor does.
		applicationConf = AppSettings.applicationConf;
		requirementConf = AppSettings.requirementConf;
		bugTrackingConf = AppSettings.bugTrackingConf;
		ssoConf = AppSettings.ssoConfigBackup;
		
		// Sized from the AppSettings statics that were just copied into the fields. The array
		// lengths therefore equal the loop bounds buildForms uses, as long as nothing reassigns
		// those statics between here and the build.
		requirementConnectorForms = new String[AppSettings.requirementConf.nbConnectors];
		bugTrackingConnectorForms = new String[AppSettings.bugTrackingConf.nbConnectors];
		if ((AppSettings.ssoConfigBackup != null) && (AppSettings.ssoConfigBackup.nbConnectors >= 0)) {
			ssoConnectorForms = new String[AppSettings.ssoConfigBackup.nbConnectors];
		} else {
			ssoConnectorForms = new String[0];
		}
		
		// The attribute is turned into text by concatenation with an empty string. A missing
		// attribute becomes the text null, while an Integer 10 or a String 10 both become 10. Only
		// an exact 10 clears hide. For example, user_id 3 gives the text 3, the equals test fails,
		// hide becomes true and all ten secrets are masked. A missing attribute also yields a
		// masked form.
		buildForms(!("" + session.getAttribute("user_id")).equals("10"), true);
	}
	
	/**
	 * Rebuilds every form string from the configuration objects bound at construction, section by
	 * section, and stores each result in its field. Nothing is appended to earlier output, so a
	 * repeated call replaces the forms. Preconditions: applicationConf and its databaseType,
	 * server and restApiBaseUrl must be non-null for the lock test, and AppSettings.localization
	 * must be set because help strings are looked up from it throughout.
	 */
	public void buildForms(boolean hide, boolean navigation) {
		// Scratch buffer used for the database form and then for each connector form. Each loop
		// iteration starts it with a plain assignment rather than +=, so no connector's items
		// carry over into the next connector's string.
		String xmlForm;
		// Kept as text because it is spliced straight into readOnly attributes. Only the literals
		// true and false are ever assigned to it.
		String readOnly;
		
		// database settings are locked on hosted MariaDB instances
		if (applicationConf.databaseType.equals("MariaDB")&&(applicationConf.server.indexOf("rds.amazonaws.com")>0)&&(applicationConf.restApiBaseUrl.indexOf(".cloudhost.example/app/api")>0)) {
			// When locked, this value reaches the type selector, connection fields, password,
			// certificate items, pool size, collation and SSH tunnelling items. The REST API items
			// keep their own fixed false.
			readOnly="true";
		} else {
			readOnly="false";
		}
		
		// when hide is set, password values are replaced by stars
		
		xmlForm = "<formItem type=\"string_choice\"       id=\"33\" name=\"Database server type\"                              value=\"" + applicationConf.getDatabaseType() + "\" readOnly=\"" + readOnly + "\" lineBreak=\"true\">";
		// enable and disable list ids of other items in this same form, separated by semicolons.
		// This choice lists the selector's own id 33 and every other data item of the form under
		// enable, and leaves disable empty.
		xmlForm += "   <choice value=\"MySQL\"   enable=\"33;1;2;3;4;5;6;7;262;263;49;269;210;211;239;212;213;243;214;215\"  disable=\"\"/>";
		// Unlike the first choice, this one moves 262, 263 and 269 (the accept-any-certificate
		// flag, the certificate item and the collation item) from enable to disable.
		xmlForm += "   <choice value=\"Oracle\"  enable=\"33;1;2;3;4;5;6;7;49;210;211;239;212;213;243;214;215\"              disable=\"262;263;269\"/>";
		// This choice disables only 269, the collation item, and keeps the certificate items 262
		// and 263 enabled. The fourth choice below repeats the first choice's lists exactly.
		xmlForm += "   <choice value=\"SQLServer\"   enable=\"33;1;2;3;4;5;6;7;262;263;49;210;211;239;212;213;243;214;215\"      disable=\"269\"/>";
		xmlForm += "   <choice value=\"MariaDB\" enable=\"33;1;2;3;4;5;6;7;262;263;49;269;210;211;239;212;213;243;214;215\"  disable=\"\"/>";
		xmlForm += "</formItem>";
		// Free-text values go through CTextUtils.escapeAttributeString because they sit between
		// double quotes in an attribute. The surrounding literals are written as they are.
		xmlForm += "<formItem type=\"string\"              id=\"1\"  name=\"Driver jar path\"                                   value=\"" + CTextUtils.escapeAttributeString(applicationConf.jarPath) + "\" readOnly=\"" + readOnly + "\" mandatory=\"true\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"string\"              id=\"2\"  name=\"Driver class path\"                                 value=\"" + CTextUtils.escapeAttributeString(applicationConf.classPath) + "\" readOnly=\"" + readOnly + "\" mandatory=\"true\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"unrestricted_string\" id=\"3\"  name=\"Database server\"                                   value=\"" + CTextUtils.escapeAttributeString(applicationConf.server) + "\" readOnly=\"" + readOnly + "\" mandatory=\"true\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"string\"              id=\"4\"  name=\"Database name\"                                     value=\"" + CTextUtils.escapeAttributeString(applicationConf.name) + "\" readOnly=\"" + readOnly + "\" mandatory=\"true\" lineBreak=\"true\"/>";
		// The helpString text is looked up by key from AppSettings.localization at build time and
		// escaped like any stored value. The localization object must therefore be loaded before
		// either constructor runs.
		xmlForm += "<formItem type=\"string\"              id=\"5\"  name=\"Connection template\"                               value=\"" + CTextUtils.escapeAttributeString(applicationConf.template) + "\" readOnly=\"" + readOnly + "\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Xstudio_conf_connection_template")) + "\"/>";
		xmlForm += "<formItem type=\"string\"              id=\"6\"  name=\"Username\"                                          value=\"" + CTextUtils.escapeAttributeString(applicationConf.username) + "\" readOnly=\"" + readOnly + "\" mandatory=\"true\" lineBreak=\"true\"/>";
		// When hide is set, the conditional yields the constant and getPassword is never called,
		// because only the chosen branch of ?: is evaluated. The star string is always 20
		// characters long, so the length shown says nothing about the real password.
		xmlForm += "<formItem type=\"password_single\"     id=\"7\"  name=\"Password\"                                          value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(applicationConf.getPassword())) + "\" readOnly=\"" + readOnly + "\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Xstudio_conf_password")) + "\"/>";
		xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// These three REST API items hard-code readOnly false, so they stay editable even when the
		// lock applies. Their password, id 303, is masked by the same hide rule as the database
		// password.
		xmlForm += "<formItem type=\"string\"              id=\"301\" name=\"REST API base url\"                               value=\"" + CTextUtils.escapeAttributeString(applicationConf.getRestApiBaseUrl()) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"string\"              id=\"302\" name=\"REST API default username\"                       value=\"" + CTextUtils.escapeAttributeString(applicationConf.getRestApiDefaultUsername()) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"password_single\"     id=\"303\" name=\"REST API default password\"                       value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(applicationConf.getRestApiDefaultPassword())) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// Boolean items take toFlagString output, 1 or 0, while readOnly attributes take the text
		// true or false. Both encodings sit side by side in the same element.
		xmlForm += "<formItem type=\"boolean\"             id=\"262\" name=\"Accept ANY TLS/SSL certificate\"                   value=\"" + toFlagString(applicationConf.isAcceptAnyCertificate()) + "\" readOnly=\"" + readOnly + "\" lineBreak=\"true\"/>";
		// Certificate items carry their payload in a content attribute instead of value. The
		// payload is escaped the same way, and the item follows the database lock like its
		// neighbours.
		xmlForm += "<formItem type=\"certificate\"         id=\"263\" name=\"Certificate (needed only with TLS/SSL enabled)\"   content=\"" + CTextUtils.escapeAttributeString(applicationConf.getCertificate()) + "\" readOnly=\"" + readOnly + "\" lineBreak=\"true\"/>";       
		xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// Numeric settings such as this pool size are concatenated without escaping, so a stored
		// 64 is written as the text 64 inside value.
		xmlForm += "<formItem type=\"integer\"             id=\"49\"  name=\"Max number of connections (default 64)\"           value=\"" + applicationConf.getMaxNumberConnections() + "\" readOnly=\"" + readOnly + "\" mandatory=\"true\" lineBreak=\"true\"/>";
		// Item 269 is the one the second and third database choices list under disable.
		xmlForm += "<formItem type=\"string\"              id=\"269\" name=\"MySQL/MariaDB collation\"                          value=\"" + CTextUtils.escapeAttributeString(applicationConf.getMysqlSortCollation()) + "\" readOnly=\"" + readOnly + "\" mandatory=\"true\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The SSH tunnelling items 210 to 215, 239 and 243 appear in the enable list of all four
		// database choices. They carry mandatory false, unlike the core connection items above
		// them.
		xmlForm += "<formItem type=\"boolean\"             id=\"210\" name=\"SSH tunneling (secure connection)\"               value=\"" + toFlagString(applicationConf.isSshTunnelingEnabled()) + "\" readOnly=\"" + readOnly + "\" mandatory=\"false\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"string\"              id=\"211\" name=\"Server\"                                          value=\"" + CTextUtils.escapeAttributeString(applicationConf.getSshTunnelingServer()) + "\" readOnly=\"" + readOnly + "\" mandatory=\"false\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"boolean\"             id=\"239\" name=\"Use login username/password to connect to ssh server\" value=\"" + toFlagString(applicationConf.isSshTunnelingUseXStudioLoginUsernamePassword()) + "\" readOnly=\"" + readOnly + "\" mandatory=\"false\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"string\"              id=\"212\" name=\"Username\"                                        value=\"" + CTextUtils.escapeAttributeString(applicationConf.getSshTunnelingUsername()) + "\" readOnly=\"" + readOnly + "\" mandatory=\"false\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"password_single\"     id=\"213\" name=\"Password\"                                        value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(applicationConf.getSshTunnelingPassword())) + "\" readOnly=\"" + readOnly + "\" mandatory=\"false\" lineBreak=\"true\"/>";
		xmlForm += "<formItem type=\"integer\"             id=\"243\" name=\"SSH port\"                                        value=\"" + applicationConf.getSshTunnelingPort() + "\" readOnly=\"" + readOnly + "\" mandatory=\"false\" lineBreak=\"true\" />";
		xmlForm += "<formItem type=\"integer\"             id=\"214\" name=\"Source port\"                                     value=\"" + applicationConf.getSshTunnelingSourcePort() + "\" readOnly=\"" + readOnly + "\" mandatory=\"false\" lineBreak=\"true\" />";
		xmlForm += "<formItem type=\"integer\"             id=\"215\" name=\"Destination port\"                                value=\"" + applicationConf.getSshTunnelingDestinationPort() + "\" readOnly=\"" + readOnly + "\" mandatory=\"false\" lineBreak=\"true\" />";
		
		// The database form is published only now. Until this assignment the field keeps whatever
		// a previous build stored.
		this.databaseConfigForm = xmlForm;
		
		// The SMTP form is built directly in its field rather than in xmlForm. Its items are never
		// locked, and the port goes through escapeAttributeString like the text fields.
		this.smtpForm = "<formItem type=\"string\"          id=\"8\"  name=\"SMTP host\"                                         value=\"" + CTextUtils.escapeAttributeString(applicationConf.getSmtpHost()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.smtpForm += "<formItem type=\"integer\"         id=\"9\"  name=\"SMTP port\"                                         value=\"" + CTextUtils.escapeAttributeString(applicationConf.getSmtpPort()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.smtpForm += "<formItem type=\"string\"          id=\"10\" name=\"SMTP username (only if auth. required)\"            value=\"" + CTextUtils.escapeAttributeString(applicationConf.getSmtpUsername()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.smtpForm += "<formItem type=\"password_single\" id=\"11\" name=\"SMTP password (only if auth. required)\"            value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(applicationConf.getSmtpPassword())) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.smtpForm += "<formItem type=\"email_address\"   id=\"12\" name=\"SMTP from address\"                                 value=\"" + CTextUtils.escapeAttributeString(applicationConf.getSmtpFrom()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		// This is a plain string_choice whose choices carry no enable or disable lists. The stored
		// value is concatenated without escaping.
		this.smtpForm += "<formItem type=\"string_choice\"   id=\"17\" name=\"SMTP secure connection\"                            value=\"" + applicationConf.getSmtpSecureConnection() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.smtpForm += "   <choice value=\"None\"/>";
		this.smtpForm += "   <choice value=\"SSL\"/>";
		this.smtpForm += "   <choice value=\"TLS\"/>";
		this.smtpForm += "</formItem>";
		this.smtpForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.smtpForm += "<formItem type=\"boolean\"         id=\"21\" name=\"Send additional notification per failed test case\" value=\"" + toFlagString(applicationConf.isEmailNotificationPerFailedTestcaseEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.smtpForm += "<formItem type=\"boolean\"         id=\"23\" name=\"Send bug notification only on status change\"       value=\"" + toFlagString(applicationConf.isEmailNotificationOnlyOnStatusChangeEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.smtpForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// readOnly here is the text of a boolean expression. It is true when
		// AppSettings.pluginVersions is null or has no entry for a fixed plugin key, and false
		// only when that entry exists. The || short-circuits, so get is never called on a null
		// map.
		this.smtpForm += "<formItem type=\"certificate\"     id=\"148\" name=\"Certificate (needed only with secure connection)\" content=\"" + CTextUtils.escapeAttributeString(applicationConf.getSmtpCertificate()) + "\" readOnly=\"" + ((AppSettings.pluginVersions == null)||(AppSettings.pluginVersions.get("ZENRANO_ALM") == null)) + "\" lineBreak=\"true\"/>";
		
		// The LDAP form reuses ids 1 to 7, which also appear in the database form. Within this
		// string each id occurs once, apart from separator id 0, with 39, 68 and 129 placed among
		// the low ids.
		this.ldapForm = "<formItem type=\"boolean\"             id=\"1\"   name=\"LDAP Enabled\"                                 value=\"" + toFlagString(applicationConf.isLdapEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.ldapForm += "<formItem type=\"string\"              id=\"2\"   name=\"Server URL\"                                   value=\"" + CTextUtils.escapeAttributeString(applicationConf.getLdapConnectionUrl()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.ldapForm += "<formItem type=\"string\"              id=\"3\"   name=\"Root path\"                                    value=\"" + CTextUtils.escapeAttributeString(applicationConf.getLdapRoot()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.ldapForm += "<formItem type=\"unrestricted_string\" id=\"4\"   name=\"User filter\"                                  value=\"" + CTextUtils.escapeAttributeString(applicationConf.getLdapUserFilter()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.ldapForm += "<formItem type=\"string\"              id=\"39\"  name=\"User name attribute\"                          value=\"" + CTextUtils.escapeAttributeString(applicationConf.getLdapNameAttribute()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.ldapForm += "<formItem type=\"string\"              id=\"5\"   name=\"User email attribute\"                         value=\"" + CTextUtils.escapeAttributeString(applicationConf.getLdapEmailAttribute()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.ldapForm += "<formItem type=\"string\"              id=\"6\"   name=\"Connection username (only if auth. required)\" value=\"" + CTextUtils.escapeAttributeString(applicationConf.getLdapConnectionUsername()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.ldapForm += "<formItem type=\"password_single\"     id=\"7\"   name=\"Connection password (only if auth. required)\" value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(applicationConf.getLdapConnectionPassword())) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.ldapForm += "<formItem type=\"boolean\"             id=\"68\"  name=\"Follow referral\"                              value=\"" + toFlagString(applicationConf.isLdapFollowReferral()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.ldapForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The certificate follows the same plugin-dependent readOnly rule as the SMTP certificate,
		// independent of the database lock.
		this.ldapForm += "<formItem type=\"certificate\"         id=\"129\" name=\"Certificate (needed only with ldaps URL)\"     content=\"" + CTextUtils.escapeAttributeString(applicationConf.getLdapCertificate()) + "\" readOnly=\"" + ((AppSettings.pluginVersions == null)||(AppSettings.pluginVersions.get("ZENRANO_ALM") == null)) + "\" lineBreak=\"true\"/>";
		
		// This two-item form holds an escaped community name and a version selector limited to two
		// fixed labels.
		this.snmpForm = "<formItem type=\"string\"         id=\"60\" name=\"SNMP community name\"    value=\"" + CTextUtils.escapeAttributeString(applicationConf.getSnmpCommunityName()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.snmpForm += "<formItem type=\"string_choice\"  id=\"61\" name=\"SNMP protocol version\"  value=\"" + applicationConf.getSnmpVersion() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.snmpForm += "   <choice value=\"Version 1\"/>";
		this.snmpForm += "   <choice value=\"Version 2\"/>";
		this.snmpForm += "</formItem>";
		
		// maxLength 3 caps the characters that can be typed. The 1 to 10 range and the default
		// appear only in the label text, not as item attributes.
		this.riskWeightForm = "<formItem type=\"integer\" id=\"77\" name=\"Fw (Frequency Weight) (1-10) - default=2\"  value=\"" + applicationConf.getRiskProbabilityUsageWeight() + "\" readOnly=\"false\" maxLength=\"3\" lineBreak=\"true\"/>";
		this.riskWeightForm += "<formItem type=\"integer\" id=\"78\" name=\"Cw (Complexity Weight) (1-10) - default=4\" value=\"" + applicationConf.getRiskProbabilityComplexityWeight() + "\" readOnly=\"false\" maxLength=\"3\" lineBreak=\"true\"/>";
		this.riskWeightForm += "<formItem type=\"integer\" id=\"79\" name=\"Mw (Maturity Weight) (1-10) - default=1\"   value=\"" + applicationConf.getRiskProbabilityMaturityWeight() + "\" readOnly=\"false\" maxLength=\"3\" lineBreak=\"true\"/>";
		this.riskWeightForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// "default=" + 2000 concatenates the int literal, giving the label text default=2000. The
		// three limits default to 2000, 1400 and 600 in their labels, and maxLength 4 allows four
		// characters, enough for the stated upper bound of 2500.
		this.riskWeightForm += "<formItem type=\"integer\" id=\"80\" name=\"Limit value for Maximum risk (100-2500) - default=" + 2000 + "\"  value=\"" + applicationConf.getRiskLimitMaximum() + "\" readOnly=\"false\" maxLength=\"4\" lineBreak=\"true\"/>";
		this.riskWeightForm += "<formItem type=\"integer\" id=\"81\" name=\"Limit value for High risk (100-2500) - default=" + 1400 + "\"  value=\"" + applicationConf.getRiskLimitHigh() + "\" readOnly=\"false\" maxLength=\"4\" lineBreak=\"true\"/>";
		this.riskWeightForm += "<formItem type=\"integer\" id=\"82\" name=\"Limit value for Moderate risk (100-2500) - default=" + 600 + "\"  value=\"" + applicationConf.getRiskLimitModerate() + "\" readOnly=\"false\" maxLength=\"4\" lineBreak=\"true\"/>";
		
		// Branding values are plain strings, each escaped. None of them is masked, locked or tied
		// to hide.
		this.companyBrandingForm = "<formItem type=\"string\"          id=\"42\"  name=\"Company splashscreen\"                                        value=\"" + CTextUtils.escapeAttributeString(applicationConf.getCompanySplashscreen()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.companyBrandingForm += "<formItem type=\"string\"          id=\"14\"  name=\"Company report logo (only starting with XStudio Business)\"   value=\"" + CTextUtils.escapeAttributeString(applicationConf.getCompanyLogo()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.companyBrandingForm += "<formItem type=\"string\"          id=\"40\"  name=\"Company icon (only starting with XStudio Business)\"          value=\"" + CTextUtils.escapeAttributeString(applicationConf.getCompanyIcon()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.companyBrandingForm += "<formItem type=\"string\"          id=\"155\" name=\"Company intro page (only starting with XStudio Business)\"    value=\"" + CTextUtils.escapeAttributeString(applicationConf.getCompanyIntroPage()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.companyBrandingForm += "<formItem type=\"string\"          id=\"41\"  name=\"Application title (only starting with XStudio Business)\"     value=\"" + CTextUtils.escapeAttributeString(applicationConf.getAppTitle()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.companyBrandingForm += "<formItem type=\"string\"          id=\"128\" name=\"Docx report header (only starting with XStudio Business)\"    value=\"" + CTextUtils.escapeAttributeString(applicationConf.getReportDocxHeader()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		
		// Terminology selections are read from public fields rather than getters and concatenated
		// without escaping. Each selector offers - as its first choice, ahead of the fixed
		// alternatives.
		this.terminologyForm = "<formItem type=\"string_choice\"   id=\"170\" name=\"Preferred terminology for SUT\"             value=\"" + applicationConf.terminologySut + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.terminologyForm += "   <choice value=\"-\"/>";
		this.terminologyForm += "   <choice value=\"Release\"/>";
		this.terminologyForm += "   <choice value=\"Product\"/>";
		this.terminologyForm += "   <choice value=\"Application\"/>";
		this.terminologyForm += "</formItem>";
		this.terminologyForm += "<formItem type=\"string_choice\"   id=\"171\" name=\"Preferred terminology for Requirement\"     value=\"" + applicationConf.terminologyRequirement + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.terminologyForm += "   <choice value=\"-\"/>";
		this.terminologyForm += "   <choice value=\"User story\"/>";
		this.terminologyForm += "   <choice value=\"Need\"/>";
		this.terminologyForm += "   <choice value=\"Task\"/>";
		this.terminologyForm += "   <choice value=\"Specification\"/>";
		this.terminologyForm += "</formItem>";
		this.terminologyForm += "<formItem type=\"string_choice\"   id=\"172\" name=\"Preferred terminology for Specification\"   value=\"" + applicationConf.terminologySpecification + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.terminologyForm += "   <choice value=\"-\"/>";
		this.terminologyForm += "   <choice value=\"Design\"/>";
		this.terminologyForm += "   <choice value=\"Development\"/>";
		this.terminologyForm += "   <choice value=\"Implementation\"/>";
		this.terminologyForm += "</formItem>";
		this.terminologyForm += "<formItem type=\"string_choice\"   id=\"175\" name=\"Preferred terminology for Bug\"             value=\"" + applicationConf.terminologyBug + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.terminologyForm += "   <choice value=\"-\"/>";
		this.terminologyForm += "   <choice value=\"Anomaly\"/>";
		this.terminologyForm += "   <choice value=\"Deficiency\"/>";
		this.terminologyForm += "   <choice value=\"Defect\"/>";
		this.terminologyForm += "   <choice value=\"Deviation\"/>";
		this.terminologyForm += "</formItem>";
		this.terminologyForm += "<formItem type=\"string_choice\"   id=\"176\" name=\"Preferred terminology for Agent\"           value=\"" + applicationConf.terminologyAgent + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.terminologyForm += "   <choice value=\"-\"/>";
		this.terminologyForm += "   <choice value=\"Machine\"/>";
		this.terminologyForm += "   <choice value=\"Host\"/>";
		this.terminologyForm += "</formItem>";
		this.terminologyForm += "<formItem type=\"string_choice\"   id=\"177\" name=\"Preferred terminology for Comment\"         value=\"" + applicationConf.terminologyComment + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.terminologyForm += "   <choice value=\"-\"/>";
		this.terminologyForm += "   <choice value=\"Detail\"/>";
		this.terminologyForm += "   <choice value=\"Precision\"/>";
		this.terminologyForm += "</formItem>";
		this.terminologyForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The custom status labels are free text, so each is escaped. The item labels state that
		// an empty value keeps the built-in name shown in parentheses.
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"272\" name=\"Custom name for requirement status 1 (empty = 'New')\"             value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyRequirementStatusNew) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"273\" name=\"Custom name for requirement status 2 (empty = 'Acknowledged')\"    value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyRequirementStatusAck) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"274\" name=\"Custom name for requirement status 3 (empty = 'Approved')\"        value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyRequirementStatusApproved) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"275\" name=\"Custom name for specification status 1 (empty = 'New')\"           value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologySpecificationStatusNew) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"276\" name=\"Custom name for specification status 2 (empty = 'Acknowledged')\"  value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologySpecificationStatusAck) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"277\" name=\"Custom name for specification status 3 (empty = 'Approved')\"      value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologySpecificationStatusApproved) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"278\" name=\"Custom name for test status 1 (empty = 'New')\"                    value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyTestStatusNew) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"279\" name=\"Custom name for test status 2 (empty = 'Acknowledged')\"           value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyTestStatusAck) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"280\" name=\"Custom name for test status 3 (empty = 'Approved')\"               value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyTestStatusApproved) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// Session status items use ids 297 to 299, outside the 272 to 288 run of the neighbouring
		// groups, yet they are placed between the test and bug groups. Ids need not follow display
		// order.
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"297\" name=\"Custom name for session status 1 (empty = 'New')\"                    value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyCampaignSessionStatusNew) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"298\" name=\"Custom name for session status 2 (empty = 'Acknowledged')\"           value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyCampaignSessionStatusAck) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"299\" name=\"Custom name for session status 3 (empty = 'Approved')\"               value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyCampaignSessionStatusApproved) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"281\" name=\"Custom name for bug status 1 (empty = 'New')\"                     value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyDefectStatusNew) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"282\" name=\"Custom name for bug status 2 (empty = 'Assigned')\"                value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyDefectStatusAssigned) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"283\" name=\"Custom name for bug status 3 (empty = 'Acknowledged')\"            value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyDefectStatusAck) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"284\" name=\"Custom name for bug status 4 (empty = 'Resolved')\"                value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyDefectStatusResolved) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"285\" name=\"Custom name for bug status 5 (empty = 'Closed')\"                  value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologyDefectStatusClosed) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"286\" name=\"Custom name for sprint status 1 (empty = 'New')\"                  value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologySprintStatusNew) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"287\" name=\"Custom name for sprint status 2 (empty = 'Running')\"              value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologySprintStatusRunning) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.terminologyForm += "<formItem type=\"unrestricted_string\" id=\"288\" name=\"Custom name for sprint status 3 (empty = 'Finished')\"             value=\"" + CTextUtils.escapeAttributeString(applicationConf.terminologySprintStatusFinished) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		
		// The first storage option lists 71, 72 and 73 (the path, username and password items)
		// under disable, and the second lists the same three under enable, so the two choices are
		// exact opposites.
		this.attachmentsForm = "<formItem type=\"string_choice\"   id=\"70\" name=\"Attachments storage type\"  value=\"" + applicationConf.getAttachmentsStorageType() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.attachmentsForm += "   <choice value=\"Database\" enable=\"\"           disable=\"71;72;73\"/>";
		this.attachmentsForm += "   <choice value=\"Samba file system (SMB)\" enable=\"71;72;73\"  disable=\"\"/>";
		this.attachmentsForm += "</formItem>";
		// Both size limits are integer items with maxLength 3, the same cap the risk weights use.
		this.attachmentsForm += "<formItem type=\"integer\"         id=\"126\" name=\"Test execution attachments max size (in bytes)\"  value=\"" + applicationConf.getAttachmentsTestExecutionAttachmentMaxSize() + "\" readOnly=\"false\" maxLength=\"3\" lineBreak=\"true\"/>";
		this.attachmentsForm += "<formItem type=\"integer\"         id=\"127\" name=\"Standard item attachments max size (in bytes)\"   value=\"" + applicationConf.getAttachmentsStandardAttachmentMaxSize() + "\" readOnly=\"false\" maxLength=\"3\" lineBreak=\"true\"/>";
		this.attachmentsForm += "<formItem type=\"string\"          id=\"71\" name=\"Attachments file system path\"  value=\"" + CTextUtils.escapeAttributeString(applicationConf.getAttachmentsFileSystemPath()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.attachmentsForm += "<formItem type=\"separator\"       id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.attachmentsForm += "<formItem type=\"string\"          id=\"72\" name=\"Username\" value=\"" + CTextUtils.escapeAttributeString(applicationConf.getAttachmentsFileSystemUsername()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		// The storage password follows the same hide rule as the other secrets in this method.
		this.attachmentsForm += "<formItem type=\"password_single\" id=\"73\" name=\"Password\" value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(applicationConf.getAttachmentsFileSystemPassword())) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		
		// The general form mixes boolean flags, an integer timeout, a timezone selector and a time
		// item. All of them are editable, and none depends on hide.
		this.generalForm = "<formItem type=\"boolean\"         id=\"43\"  name=\"XHTML compliance verification of rich texts (necessary for .docx reports)\"  value=\"" + toFlagString(applicationConf.isRichTextVerificationEnabled())                          + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"25\"  name=\"Spell checker\"                                                              value=\"" + toFlagString(applicationConf.isSpellCheckerEnabled())                                + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"143\" name=\"Submit button always in first position in control bar\"                      value=\"" + toFlagString(applicationConf.isSubmitButtonFirst())                                + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"332\" name=\"Auto-Submit (no 'Submit' or 'Cancel' button in most forms)\"                 value=\"" + toFlagString(applicationConf.isAutoSubmitEnabled())                                + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"13\"  name=\"Test procedure autocompletion (perf. impact)\"                               value=\"" + toFlagString(applicationConf.isTestplanAutocompletionEnabled())                    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"16\"  name=\"Defect submission during manual testing\"                                    value=\"" + toFlagString(applicationConf.isDefectSubmissionEnabled())                          + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"15\"  name=\"Not implemented testcase notification\"                                      value=\"" + toFlagString(applicationConf.isNotImplementedTestcaseNotificationEnabled())        + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"254\"  name=\"Defect's external id edition enabled\"                                      value=\"" + toFlagString(applicationConf.isDefectExternalIdEditionEnabled())                   + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"135\" name=\"Test case set as ready for manual run by default\"                           value=\"" + toFlagString(applicationConf.isDefaultReadyForManualRun())                         + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"136\" name=\"Test case set as ready for automated run by default\"                        value=\"" + toFlagString(applicationConf.isDefaultReadyForAutomatedRun())                      + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.generalForm += "<formItem type=\"boolean\"         id=\"244\" name=\"Remember last user in login screen\"                                         value=\"" + toFlagString(applicationConf.isRememberLastUserInLoginScreen())                    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		// The timeout in seconds is concatenated as a number. The item has no maxLength, unlike
		// the risk and password-expiry items.
		this.generalForm += "<formItem type=\"integer\"         id=\"245\" name=\"Automatic logout timeout (in s)\"                                            value=\"" + applicationConf.getLogoutTimeout()                                                 + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.generalForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The selector offers 39 fixed offsets from GMT-12:00 to GMT+13:45, including half-hour
		// and 45-minute steps. The stored value is written without escaping.
		this.generalForm += "<formItem type=\"string_choice\"   id=\"165\" name=\"Dates reference timezone\"                                                   value=\"" + applicationConf.getDatesReferenceTimezone()               + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.generalForm += "   <choice value=\"GMT-12:00\"/>";
		this.generalForm += "   <choice value=\"GMT-11:00\"/>";
		this.generalForm += "   <choice value=\"GMT-10:00\"/>";
		this.generalForm += "   <choice value=\"GMT-09:30\"/>";
		this.generalForm += "   <choice value=\"GMT-09:00\"/>";
		this.generalForm += "   <choice value=\"GMT-08:00\"/>";
		this.generalForm += "   <choice value=\"GMT-07:00\"/>";
		this.generalForm += "   <choice value=\"GMT-06:00\"/>";
		this.generalForm += "   <choice value=\"GMT-05:00\"/>";
		this.generalForm += "   <choice value=\"GMT-04:00\"/>";
		this.generalForm += "   <choice value=\"GMT-03:30\"/>";
		this.generalForm += "   <choice value=\"GMT-03:00\"/>";
		this.generalForm += "   <choice value=\"GMT-02:30\"/>";
		this.generalForm += "   <choice value=\"GMT-02:00\"/>";
		this.generalForm += "   <choice value=\"GMT-01:00\"/>";
		this.generalForm += "   <choice value=\"GMT\"/>";
		this.generalForm += "   <choice value=\"GMT+01:00\"/>";
		this.generalForm += "   <choice value=\"GMT+02:00\"/>";
		this.generalForm += "   <choice value=\"GMT+02:30\"/>";
		this.generalForm += "   <choice value=\"GMT+03:00\"/>";
		this.generalForm += "   <choice value=\"GMT+03:30\"/>";
		this.generalForm += "   <choice value=\"GMT+04:00\"/>";
		this.generalForm += "   <choice value=\"GMT+04:30\"/>";
		this.generalForm += "   <choice value=\"GMT+05:00\"/>";
		this.generalForm += "   <choice value=\"GMT+05:30\"/>";
		this.generalForm += "   <choice value=\"GMT+05:45\"/>";
		this.generalForm += "   <choice value=\"GMT+06:00\"/>";
		this.generalForm += "   <choice value=\"GMT+06:30\"/>";
		this.generalForm += "   <choice value=\"GMT+07:00\"/>";
		this.generalForm += "   <choice value=\"GMT+08:00\"/>";
		this.generalForm += "   <choice value=\"GMT+08:45\"/>";
		this.generalForm += "   <choice value=\"GMT+09:00\"/>";
		this.generalForm += "   <choice value=\"GMT+09:30\"/>";
		this.generalForm += "   <choice value=\"GMT+10:00\"/>";
		this.generalForm += "   <choice value=\"GMT+10:30\"/>";
		this.generalForm += "   <choice value=\"GMT+11:00\"/>";
		this.generalForm += "   <choice value=\"GMT+12:00\"/>";
		this.generalForm += "   <choice value=\"GMT+12:45\"/>";
		this.generalForm += "   <choice value=\"GMT+13:45\"/>";
		this.generalForm += "</formItem>";
		this.generalForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// This time item takes whatever the getter returns, concatenated without escaping.
		this.generalForm += "<formItem type=\"time\"            id=\"236\" name=\"Daily process schedule time\"                                               value=\"" + applicationConf.getDailyProcessScheduleTime() +     "\" readOnly=\"false\" lineBreak=\"true\"/>";
		
		// The behaviour form is the largest string here. It holds trace level, trigger and
		// repository settings, keep-alive timeouts, result rules, manual-testing rules, password
		// policy, downgrade and update policies and coverage weights, with separators between the
		// groups. No item in it carries enable or disable lists.
		this.behaviourForm = "<formItem type=\"string_choice\"       id=\"300\" name=\"Servlet trace level\"  value=\"" + applicationConf.getServletTraceLevel() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.behaviourForm += "   <choice value=\"Severe\"/>";
		this.behaviourForm += "   <choice value=\"Warning\"/>";
		this.behaviourForm += "   <choice value=\"Info\"/>";
		this.behaviourForm += "   <choice value=\"Fine\"/>";
		this.behaviourForm += "</formItem>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"             id=\"24\"  name=\"Include specifications in life-cycle\"                             value=\"" + toFlagString(applicationConf.isSpecificationInLifecycleEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		// Trigger and repository values are free text, so both are escaped. The trace level above
		// and the loading method below are written without escaping.
		this.behaviourForm += "<formItem type=\"unrestricted_string\" id=\"253\" name=\"Trigger implementation (name of the jar in xstudio/triggers)\"     value=\"" + CTextUtils.escapeAttributeString(applicationConf.getTriggerImplementation()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.behaviourForm += "<formItem type=\"unrestricted_string\" id=\"255\" name=\"Models and glossaries repository URL\"                             value=\"" + CTextUtils.escapeAttributeString(applicationConf.getModelsAndGlossariesRepositoryUrl()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// preferredLoadingMethod is read as a public field and written without escaping. Its two
		// choice labels are long descriptive sentences rather than short codes.
		this.behaviourForm += "<formItem type=\"string_choice\"   id=\"166\"       name=\"Preferred loading method\"   value=\"" + applicationConf.preferredLoadingMethod + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.behaviourForm += "   <choice value=\"Per tab (each tab is loaded when needed)\"/>";
		this.behaviourForm += "   <choice value=\"Per object (all tabs are loaded first)\"/>";
		this.behaviourForm += "</formItem>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The keep-alive timeouts are labelled in seconds, while the refresh rate below is
		// labelled in milliseconds.
		this.behaviourForm += "<formItem type=\"integer\"         id=\"62\" name=\"Timeout Keep-alive application (in s)\"                                  value=\"" + applicationConf.getTimeoutKeepaliveApplication() +     "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"integer\"         id=\"63\" name=\"Timeout Keep-alive third-party bug-tracking (in s)\"                     value=\"" + applicationConf.getTimeoutKeepaliveBug() +             "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"integer\"         id=\"64\" name=\"Timeout Keep-alive third-party requirement (in s)\"                      value=\"" + applicationConf.getTimeoutKeepaliveRequirement() +         "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.behaviourForm += "<formItem type=\"integer\"         id=\"67\" name=\"Refresh rate real-time progress details screen (in ms)\"                 value=\"" + applicationConf.getTimeoutRealtimeProgressDetails() + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"119\" name=\"Offline mode (if the clients do not have an internet access)\"          value=\"" + toFlagString(applicationConf.isOfflineModeEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The four NA flags 76, 147, 314 and 315 are independent booleans, with no links between
		// them in the markup.
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"76\" name=\"Not Executable (NA) results are ignored in Progress, Results and Quality statistics\"     value=\"" + toFlagString(applicationConf.doesIgnoreNotExecutableInProgressAndQuality()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"147\" name=\"Not Executable (NA) results are significant for last results\"        value=\"" + toFlagString(applicationConf.isNotExecutableSignificantResultInHistory()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"314\" name=\"Not Executable (NA) results are significant for steps\"               value=\"" + toFlagString(applicationConf.isNotExecutableSignificantResultInSteps()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"315\" name=\"Not Executable (NA) results are significant for testcases\"           value=\"" + toFlagString(applicationConf.isNotExecutableSignificantResultInTestcases()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"124\" name=\"Check requirement server settings before user preferences are applied\"  value=\"" + toFlagString(applicationConf.isCheckConnectorRequirementServerSettings()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"125\" name=\"Check bug-tracking server settings before user preferences are applied\" value=\"" + toFlagString(applicationConf.isCheckConnectorBugTrackingServerSettings()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"140\" name=\"Linking a requirement to a SUT sets the SUT's coverage to 100%\"                             value=\"" + toFlagString(applicationConf.isOneLinkOnSutTriggersCoverage()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"141\" name=\"Linking a test or a specification to a requirement sets the requirement's coverage to 100%\" value=\"" + toFlagString(applicationConf.isOneLinkOnRequirementTriggersCoverage()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"142\" name=\"Linking a test to a specification sets the specification coverage to 100%\"                  value=\"" + toFlagString(applicationConf.isOneLinkOnSpecificationTriggersCoverage()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// No item in this form carries enable or disable lists. The export folder and script path
		// therefore stay editable whatever the export flag holds.
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"18\" name=\"Session export for scripting\"                                           value=\"" + toFlagString(applicationConf.isBatchFailedTestXmlExportEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"file_browser\"    id=\"19\" name=\"Session export destination folder\"                                      value=\"" + CTextUtils.escapeAttributeString(applicationConf.getBatchFailedTestXmlExportDestinationFolder()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"file_browser\"    id=\"20\" name=\"Session export script path\"                                             value=\"" + CTextUtils.escapeAttributeString(applicationConf.getBatchFailedTestXmlExportScriptPath())         + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"261\" name=\"Automated or mixed session re-run authorized\"                          value=\"" + toFlagString(applicationConf.isSessionRerunAuthorized()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"154\" name=\"Manual session re-run authorized\"                                      value=\"" + toFlagString(applicationConf.isManualSessionRerunAuthorized()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// These manual-testing rules pair flags with a free-text comments template. The template
		// is read from a public field and escaped.
		this.behaviourForm += "<formItem type=\"boolean\"             id=\"241\" name=\"Every single step pre-initialized to Not Executed (NE)\"            value=\"" + toFlagString(applicationConf.isEverySingleStepInitializedToNotExecuted()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"             id=\"164\" name=\"Comments are mandatory in manual testing\"                          value=\"" + toFlagString(applicationConf.isCommentsMandatoryWithManualTesting()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"unrestricted_string\" id=\"201\" name=\"Comments template\"                                                 value=\"" + CTextUtils.escapeAttributeString(applicationConf.commentsTemplate) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"             id=\"237\" name=\"Assistant to generate missing bugs on failed tests in manual testing\" value=\"" + toFlagString(applicationConf.isAssistantGenerationBugsWithManualTestingEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"             id=\"238\" name=\"Assistant ensures all failed tests have at least one bug associated\" value=\"" + toFlagString(applicationConf.isBugsMandatoryForFailedTestsWithManualTesting()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The labels give 0 the meaning unlimited for failed authentications and no limit for
		// password length. Values are written as returned, and no range is set in the markup.
		this.behaviourForm += "<formItem type=\"integer\"         id=\"204\" name=\"Max number of failed authentication (0=unlimited)\"                     value=\"" + applicationConf.getMaxNumberFailedAuthentication()           + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"integer\"         id=\"264\" name=\"Min number of characters in user passwords (0=no limit)\"               value=\"" + applicationConf.getPasswordMinimumCharacterNumber() + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"265\" name=\"User passwords must include uppercase characters\"                      value=\"" + toFlagString(applicationConf.isPasswordMustIncludeUppercaseCharacter()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"266\" name=\"User passwords must include lowercase characters\"                      value=\"" + toFlagString(applicationConf.isPasswordMustIncludeLowercaseCharacter()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"267\" name=\"User passwords must include special characters\"                        value=\"" + toFlagString(applicationConf.isPasswordMustIncludeSpecialCharacter()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"268\" name=\"User passwords must include numbers\"                                   value=\"" + toFlagString(applicationConf.isPasswordMustIncludeNumberCharacter()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		// The selector offers eleven choices, 0 to 10. The count from the getter is concatenated
		// as it is, so a stored value outside that range matches none of the listed texts.
		this.behaviourForm += "<formItem type=\"string_choice\"   id=\"270\" name=\"Number of non-identical consecutive passwords (0=no verification)\"     value=\"" + applicationConf.getPasswordNonIdentical()  + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.behaviourForm += "   <choice value=\"0\"/>";
		this.behaviourForm += "   <choice value=\"1\"/>";
		this.behaviourForm += "   <choice value=\"2\"/>";
		this.behaviourForm += "   <choice value=\"3\"/>";
		this.behaviourForm += "   <choice value=\"4\"/>";
		this.behaviourForm += "   <choice value=\"5\"/>";
		this.behaviourForm += "   <choice value=\"6\"/>";
		this.behaviourForm += "   <choice value=\"7\"/>";
		this.behaviourForm += "   <choice value=\"8\"/>";
		this.behaviourForm += "   <choice value=\"9\"/>";
		this.behaviourForm += "   <choice value=\"10\"/>";
		this.behaviourForm += "</formItem>";
		// maxLength 4 allows at most 9999 days to be typed, and the label gives 0 the meaning no
		// expiration.
		this.behaviourForm += "<formItem type=\"integer\"         id=\"271\" name=\"Password expiration delay (in days) (0=no expiration)\"                 value=\"" + applicationConf.getPasswordExpirationDelay() + "\" readOnly=\"false\" maxLength=\"4\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// Downgrade policy has four notify flags (304, 305, 306, 322), two status targets (307,
		// 308) and two readiness flags (323, 324). These getters are named get but are passed to
		// toFlagString, so they must yield boolean or Boolean; a null Boolean would throw
		// NullPointerException on unboxing.
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"304\" name=\"When a requirement is unapproved notify all its linked specifications\"         value=\"" + toFlagString(applicationConf.getDowngradePolicyReqImpactSpecEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"305\" name=\"When a requirement is unapproved notify all its linked tests\"                  value=\"" + toFlagString(applicationConf.getDowngradePolicyReqImpactTestEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"306\" name=\"When a specification is unapproved notify all its linked tests\"                value=\"" + toFlagString(applicationConf.getDowngradePolicySpecImpactTestEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"322\" name=\"When a test is unapproved notify all its test cases\"                           value=\"" + toFlagString(applicationConf.getDowngradePolicyTestImpactTestcaseEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		// Both status-target selectors offer the same three texts: Not updated, status 1 and
		// status 2.
		this.behaviourForm += "<formItem type=\"string_choice\"   id=\"307\" name=\"When a specification is notified, its status is also automatically updated to\" value=\"" + applicationConf.getDowngradePolicySpecStatusUpdatedTo() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.behaviourForm += "   <choice value=\"Not updated\"/>";
		this.behaviourForm += "   <choice value=\"status 1\"/>";
		this.behaviourForm += "   <choice value=\"status 2\"/>";
		this.behaviourForm += "</formItem>";
		this.behaviourForm += "<formItem type=\"string_choice\"   id=\"308\" name=\"When a test is notified, its status is also automatically updated to\"          value=\"" + applicationConf.getDowngradePolicyTestStatusUpdatedTo() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.behaviourForm += "   <choice value=\"Not updated\"/>";
		this.behaviourForm += "   <choice value=\"status 1\"/>";
		this.behaviourForm += "   <choice value=\"status 2\"/>";
		this.behaviourForm += "</formItem>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"323\" name=\"When a testcase is notified, it is set as not ready for manual run anymore\"    value=\"" + toFlagString(applicationConf.getDowngradePolicyTestcaseIsAuthoredDisabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"324\" name=\"When a testcase is notified, it is set as not ready for automated run anymore\" value=\"" + toFlagString(applicationConf.getDowngradePolicyTestcaseIsDevelopedDisabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// Update policy mirrors the downgrade block item for item, with its own ids 309 to 313 and
		// 325 to 327, and reads the updatePolicy getters instead.
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"309\" name=\"When a requirement is updated notify all its linked specifications\"         value=\"" + toFlagString(applicationConf.getUpdatePolicyReqImpactSpecEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"310\" name=\"When a requirement is updated notify all its linked tests\"                  value=\"" + toFlagString(applicationConf.getUpdatePolicyReqImpactTestEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"311\" name=\"When a specification is updated notify all its linked tests\"                value=\"" + toFlagString(applicationConf.getUpdatePolicySpecImpactTestEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"325\" name=\"When a test is updated notify all its test cases\"                           value=\"" + toFlagString(applicationConf.getUpdatePolicyTestImpactTestcaseEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"string_choice\"   id=\"312\" name=\"When a specification is notified, its status is also automatically updated to\" value=\"" + applicationConf.getUpdatePolicySpecStatusUpdatedTo() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.behaviourForm += "   <choice value=\"Not updated\"/>";
		this.behaviourForm += "   <choice value=\"status 1\"/>";
		this.behaviourForm += "   <choice value=\"status 2\"/>";
		this.behaviourForm += "</formItem>";
		this.behaviourForm += "<formItem type=\"string_choice\"   id=\"313\" name=\"When a test is notified, its status is also automatically updated to\"          value=\"" + applicationConf.getUpdatePolicyTestStatusUpdatedTo() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.behaviourForm += "   <choice value=\"Not updated\"/>";
		this.behaviourForm += "   <choice value=\"status 1\"/>";
		this.behaviourForm += "   <choice value=\"status 2\"/>";
		this.behaviourForm += "</formItem>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"326\" name=\"When a testcase is notified, it is set as not ready for manual run anymore\"    value=\"" + toFlagString(applicationConf.getUpdatePolicyTestcaseIsAuthoredDisabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"327\" name=\"When a testcase is notified, it is set as not ready for automated run anymore\" value=\"" + toFlagString(applicationConf.getUpdatePolicyTestcaseIsDevelopedDisabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// Coverage settings come in three groups, for requirements, specifications and tests. Each
		// status percentage is a slider bounded 0 to 100, and each priority weight is a slider
		// bounded 1 to 5.
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"216\" name=\"Use requirement's status in the coverage calculation\"                  value=\"" + toFlagString(applicationConf.isCoverageRequirementStatusEnabled())                 + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"217\" name=\"New status coverage percentage\"                                        value=\"" + applicationConf.getCoverageRequirementStatusNewPercent()       + "\" min=\"0\" max=\"100\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"218\" name=\"Ack status coverage percentage\"                                        value=\"" + applicationConf.getCoverageRequirementStatusAckPercent()       + "\" min=\"0\" max=\"100\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"219\" name=\"Approved status coverage percentage\"                                   value=\"" + applicationConf.getCoverageRequirementStatusApprovedPercent() + "\" min=\"0\" max=\"100\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"228\" name=\"Use requirement's priority in the coverage calculation\"                value=\"" + toFlagString(applicationConf.isCoverageRequirementPriorityEnabled())                    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		// Weights are confined to 1 to 5 by the slider's min and max. The percentages above use 0
		// to 100.
		this.behaviourForm += "<formItem type=\"slider\"          id=\"229\" name=\"Low priority weight\"                                                   value=\"" + applicationConf.getCoverageRequirementPriorityLowWeight()     + "\" min=\"1\" max=\"5\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"230\" name=\"Normal priority weight\"                                                value=\"" + applicationConf.getCoverageRequirementPriorityNormalWeight()   + "\" min=\"1\" max=\"5\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"231\" name=\"High priority weight\"                                                  value=\"" + applicationConf.getCoverageRequirementPriorityHighWeight()     + "\" min=\"1\" max=\"5\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"220\" name=\"Use specification's status in the coverage calculation\"                value=\"" + toFlagString(applicationConf.isCoverageSpecificationStatusEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"221\" name=\"New status coverage percentage\"                                        value=\"" + applicationConf.getCoverageSpecificationStatusNewPercent()       + "\" min=\"0\" max=\"100\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"222\" name=\"Ack status coverage percentage\"                                        value=\"" + applicationConf.getCoverageSpecificationStatusAckPercent()       + "\" min=\"0\" max=\"100\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"223\" name=\"Approved status coverage percentage\"                                   value=\"" + applicationConf.getCoverageSpecificationStatusApprovedPercent() + "\" min=\"0\" max=\"100\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"232\" name=\"Use specification's priority in the coverage calculation\"              value=\"" + toFlagString(applicationConf.isCoverageSpecificationPriorityEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"233\" name=\"Low priority weight\"                                                   value=\"" + applicationConf.getCoverageSpecificationPriorityLowWeight()     + "\" min=\"1\" max=\"5\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"234\" name=\"Normal priority weight\"                                                value=\"" + applicationConf.getCoverageSpecificationPriorityNormalWeight()   + "\" min=\"1\" max=\"5\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"235\" name=\"High priority weight\"                                                  value=\"" + applicationConf.getCoverageSpecificationPriorityHighWeight()     + "\" min=\"1\" max=\"5\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The test group has a single flag covering priority, status and executability, plus three
		// status sliders, and no priority-weight sliders.
		this.behaviourForm += "<formItem type=\"boolean\"         id=\"224\" name=\"Use test's priority, status and executability in the coverage calculation\" value=\"" + toFlagString(applicationConf.isCoverageTestStatusAndExecutabilityEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"225\" name=\"New status coverage percentage\"                                        value=\"" + applicationConf.getCoverageTestStatusNewPercent()              + "\" min=\"0\" max=\"100\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"226\" name=\"Ack status coverage percentage\"                                        value=\"" + applicationConf.getCoverageTestStatusAckPercent()              + "\" min=\"0\" max=\"100\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.behaviourForm += "<formItem type=\"slider\"          id=\"227\" name=\"Approved status coverage percentage\"                                   value=\"" + applicationConf.getCoverageTestStatusApprovedPercent()         + "\" min=\"0\" max=\"100\" readOnly=\"false\" lineBreak=\"true\"/>";
		
		// Builds one form per requirement connector. connectorNumber picks the same position in
		// every requirementConf array, so the arrays act as columns of one record per connector.
		// With nbConnectors 2 the loop builds indexes 0 and 1 and fills both slots of
		// requirementConnectorForms.
		for (int connectorNumber=0;connectorNumber < requirementConf.nbConnectors;connectorNumber++) {
			// The selector's value is the stored system name, written without escaping. Its
			// choices list which of the ids below are enabled or disabled.
			xmlForm = "<formItem type=\"string_choice\"   id=\"1\"       name=\"requirement system\"                           value=\"" + requirementConf.requirementSelection[connectorNumber] + "\" readOnly=\"false\" lineBreak=\"true\">";
			// The first choice disables every connector item below and leaves an empty enable
			// list.
			xmlForm += "   <choice value=\"Integrated\" enable=\"\"                                                     disable=\"137;7;8;9;10;11;12;13;14;131;132;249;250;300;328;329;330;331\"/>";
			// This choice enables only 9 (url pattern) and the certificate items 131 and 132. It
			// disables the server URLs, the new-requirement URL, authentication, credentials,
			// filters, colors, the synchronous flag and custom fields.
			xmlForm += "   <choice value=\"Generic\" enable=\"9;131;132\"                                            disable=\"137;7;8;10;11;12;13;14;249;250;300;328;329;330;331\"/>";
			// Going down the list, the choices enable more items. This one adds server URL,
			// credentials, filters and colors but still disables 300 and 328 to 331. The next
			// choice also enables 300, 328 and 329.
			xmlForm += "   <choice value=\"JIRA (XML-RPC)\" enable=\"137;7;8;9;10;11;12;13;14;131;132;249;250\"             disable=\"300;328;329;330;331\"/>";
			xmlForm += "   <choice value=\"JIRA (REST)\" enable=\"137;7;8;9;10;11;12;13;14;131;132;249;250;300;328;329\" disable=\"330;331\"/>";
			xmlForm += "   <choice value=\"VersionOne\" enable=\"137;7;8;9;10;11;12;13;14;131;132;249;250;328\"         disable=\"300;329;330;331\"/>";
			xmlForm += "   <choice value=\"Redmine (REST)\" enable=\"137;7;8;9;10;11;12;13;14;131;132;249;250;328\"         disable=\"300;329;330;331\"/>";
			// The last choice is the only one that enables 330, the issues postfix URL. It
			// disables 13, the issue-type filter, which the JIRA, VersionOne and Redmine choices
			// above all enable.
			xmlForm += "   <choice value=\"GitLab (REST)\" enable=\"137;7;8;9;10;11;12;14;131;132;249;250;328;300;330\"    disable=\"13;329;331\"/>";
			xmlForm += "</formItem>";
			// The three URL items are marked mandatory. The server URL and its two postfix
			// variants are escaped and carry localized help strings.
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"11\"  name=\"url server\"                                   value=\"" + CTextUtils.escapeAttributeString(requirementConf.urlXmlRpcServer[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_url_xmlrpc")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"330\" name=\"url server postfix for issues\"                value=\"" + CTextUtils.escapeAttributeString(requirementConf.urlXmlRpcServerPostfixIssues[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_url_xmlrpc_postfix_issues")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"331\" name=\"url server postfix for projects\"              value=\"" + CTextUtils.escapeAttributeString(requirementConf.urlXmlRpcServerPostfixProjects[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_url_xmlrpc_postfix_projects")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"9\"   name=\"url pattern\"                                  value=\"" + CTextUtils.escapeAttributeString(requirementConf.urlPattern[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_url_pattern")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"10\"  name=\"url new requirement\"                          value=\"" + CTextUtils.escapeAttributeString(requirementConf.urlNewRequirement[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_url_new_requirement")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			// Authentication controls the credential pair. The standard choice lists 7;8 under
			// enable, and the login-credentials choice lists the same pair under disable.
			xmlForm += "<formItem type=\"string_choice\"       id=\"137\" name=\"authentication\"                               value=\"" + requirementConf.authentication[connectorNumber] + "\" readOnly=\"false\" lineBreak=\"true\">";
			xmlForm += "   <choice value=\"Standard (see username and password below)\" enable=\"7;8\"                        disable=\"\"/>";
			xmlForm += "   <choice value=\"User's login credentials (XStudio or LDAP/Active Directory)\" enable=\"\"                           disable=\"7;8\"/>";
			xmlForm += "</formItem>";
			xmlForm += "<formItem type=\"string\"              id=\"7\"   name=\"username\"                                     value=\"" + CTextUtils.escapeAttributeString(requirementConf.username[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\"/>";
			// The connector password comes from getPassword(connectorNumber) rather than a public
			// array. When hide is set, that getter is not called.
			xmlForm += "<formItem type=\"password_single\"     id=\"8\"   name=\"password\"                                     value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(requirementConf.getPassword(connectorNumber))) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_password")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			// Synchronous, id 300, is listed as enabled only by some selector choices, yet its
			// value here always reflects the stored flag.
			xmlForm += "<formItem type=\"boolean\"             id=\"300\" name=\"Synchronous\"                                  value=\"" + toFlagString(requirementConf.isSynchronous(connectorNumber)) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"12\"  name=\"filter projects\"                              value=\"" + CTextUtils.escapeAttributeString(requirementConf.filterProjects[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_projects")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"13\"  name=\"filter issue types\"                           value=\"" + CTextUtils.escapeAttributeString(requirementConf.filterIssueTypes[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_issue_types")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"14\"  name=\"filter status\"                                value=\"" + CTextUtils.escapeAttributeString(requirementConf.filterStatus[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_status")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"328\" name=\"filter custom argument\"                       value=\"" + CTextUtils.escapeAttributeString(requirementConf.filterCustomArgument[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_filter_custom_argument")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"329\" name=\"custom fields\"                                value=\"" + CTextUtils.escapeAttributeString(requirementConf.customFields[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_custom_fields")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"249\" name=\"Status colors\"                                value=\"" + CTextUtils.escapeAttributeString(requirementConf.colorsStatus[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_colors_status")) + "\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"250\" name=\"Priority colors\"                              value=\"" + CTextUtils.escapeAttributeString(requirementConf.colorsPriority[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Requirement_conf_colors_priority")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			xmlForm += "<formItem type=\"boolean\"             id=\"131\" name=\"Accept ANY TLS/SSL certificate\"               value=\"" + toFlagString(requirementConf.isAcceptAnyCertificate(connectorNumber)) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
			// The certificate follows the same plugin-dependent readOnly rule as the other
			// certificates. Only the attribute order differs.
			xmlForm += "<formItem type=\"certificate\"         id=\"132\" name=\"Certificate (needed only with https URL)\"     content=\"" + CTextUtils.escapeAttributeString(requirementConf.getCertificate(connectorNumber)) + "\" lineBreak=\"true\" readOnly=\"" + ((AppSettings.pluginVersions == null)||(AppSettings.pluginVersions.get("ZENRANO_ALM") == null)) + "\"/>";

			// The index must stay below the array length fixed in the constructor.
			requirementConnectorForms[connectorNumber] = xmlForm;
		}

		// Uses the same per-index pattern as the requirement loop, over bugTrackingConf. With
		// nbConnectors 0 no element is written and bugTrackingConnectorForms stays empty.
		for (int connectorNumber=0;connectorNumber < bugTrackingConf.nbConnectors;connectorNumber++) {
			xmlForm = "<formItem type=\"string_choice\"   id=\"1\"  name=\"bug-tracking system\"                               value=\"" + bugTrackingConf.bugTrackingSelection[connectorNumber] + "\" readOnly=\"false\" lineBreak=\"true\">";
			// The first choice is the only one that enables the display flags 256 to 260. Every
			// other choice in this selector lists them under disable.
			xmlForm += "   <choice value=\"Integrated\" enable=\"256;257;258;259;260\"                                       disable=\"2;3;4;5;6;138;7;8;9;10;11;12;13;14;133;134;242;246;247;248;300;328;329;330;331\"/>";
			xmlForm += "   <choice value=\"Generic\" enable=\"9;133;134\"                                                 disable=\"2;3;4;5;6;138;7;8;10;11;12;13;14;242;246;247;248;256;257;258;259;260;300;328;329;330;331\"/>";
			// Only this choice and the sixth enable 2 to 6, the database driver, server, name and
			// template items, which every other choice disables. These two choices also disable
			// 11, the server URL.
			xmlForm += "   <choice value=\"Mantis (SQL)\" enable=\"2;3;4;5;6;138;7;8;9;10;12;246;247;248\"                     disable=\"11;13;14;133;134;242;256;257;258;259;260;300;328;329;330;331\"/>";
			xmlForm += "   <choice value=\"Mantis (SOAP)\" enable=\"138;7;8;9;10;11;12;14;133;134;242;246;247;248\"             disable=\"2;3;4;5;6;13;256;257;258;259;260;300;328;329;330;331\"/>";
			// Compared with the choice before it, this one disables 7, the username, while still
			// enabling 8, labelled password or API token. It also enables 328.
			xmlForm += "   <choice value=\"Mantis (REST)\" enable=\"138;8;9;10;11;12;14;133;134;242;246;247;248;328\"           disable=\"2;3;4;5;6;7;13;256;257;258;259;260;300;329;330;331\"/>";
			xmlForm += "   <choice value=\"Bugzilla (SQL)\" enable=\"2;3;4;5;6;138;7;8;9;10;12;246;247;248\"                     disable=\"11;13;14;133;134;242;256;257;258;259;260;300;328;329;330;331\"/>";
			xmlForm += "   <choice value=\"Bugzilla (XML-RPC)\" enable=\"138;7;8;9;10;11;12;14;133;134;246;247;248\"                 disable=\"2;3;4;5;6;13;242;256;257;258;259;260;300;328;329;330;331\"/>";
			xmlForm += "   <choice value=\"Trac\" enable=\"138;7;8;9;10;11;12;13;14;246;247;248\"                      disable=\"2;3;4;5;6;133;134;242;256;257;258;259;260;300;328;329;330;331\"/>";
			xmlForm += "   <choice value=\"JIRA (XML-RPC)\" enable=\"138;7;8;9;10;11;12;13;14;133;134;246;247;248\"              disable=\"2;3;4;5;6;242;256;257;258;259;260;300;328;329;330;331\"/>";
			xmlForm += "   <choice value=\"JIRA (REST)\" enable=\"138;7;8;9;10;11;12;13;14;133;134;246;247;248;300;328;329\"  disable=\"2;3;4;5;6;242;256;257;258;259;260;330;331\"/>";
			xmlForm += "   <choice value=\"Clearquest\" enable=\"138;7;8;9;10;11;12;13;14;133;134;246;247;248\"              disable=\"2;3;4;5;6;242;256;257;258;259;260;300;328;329;330;331\"/>";
			xmlForm += "   <choice value=\"VersionOne\" enable=\"138;7;8;9;10;11;12;13;14;133;134;246;247;248;328\"          disable=\"2;3;4;5;6;242;256;257;258;259;260;300;329;330;331\"/>";
			xmlForm += "   <choice value=\"QC\" enable=\"138;7;8;9;10;11;12;13;14;133;134;246;247;248;328\"          disable=\"2;3;4;5;6;242;256;257;258;259;260;300;329;330;331\"/>";
			xmlForm += "   <choice value=\"Redmine (REST)\" enable=\"138;7;8;9;10;11;12;13;14;133;134;246;247;248;328\"          disable=\"2;3;4;5;6;242;256;257;258;259;260;300;329;330;331\"/>";
			xmlForm += "   <choice value=\"YouTrack (REST)\" enable=\"138;7;8;9;10;11;12;13;14;133;134;246;247;248;300;328\"      disable=\"2;3;4;5;6;242;256;257;258;259;260;329;330;331\"/>";
			xmlForm += "   <choice value=\"GitLab (REST)\" enable=\"138;7;8;9;10;11;12;14;133;134;246;247;248;300;328;330\"     disable=\"2;3;4;5;6;13;242;256;257;258;259;260;329;331\"/>";
			xmlForm += "</formItem>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"11\" name=\"url server\"                                    value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.urlXmlRpcServer[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_url_xmlrpc")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"330\" name=\"url server postfix for issues\"                value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.urlXmlRpcServerPostfixIssues[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_url_xmlrpc_postfix_issues")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"331\" name=\"url server postfix for projects\"              value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.urlXmlRpcServerPostfixProjects[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_url_xmlrpc_postfix_projects")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"9\"  name=\"url pattern\"                                   value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.urlPattern[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_url_pattern")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"10\" name=\"url new bug\"                                   value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.urlNewBug[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_url_new_bug")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			// The display flags 256 to 260 read per-connector boolean getters. They are the items
			// that the first selector choice enables.
			xmlForm += "<formItem type=\"boolean\"             id=\"256\" name=\"Show the 'platform' field (populated from the table_platform table)\"  value=\"" + toFlagString(bugTrackingConf.doesShowPlatformField(connectorNumber)) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"boolean\"             id=\"257\" name=\"Show the 'OS' field (populated from the table_os table)\"              value=\"" + toFlagString(bugTrackingConf.doesShowOsField(connectorNumber)) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"boolean\"             id=\"258\" name=\"Show the 'Fix target date' field\"                                     value=\"" + toFlagString(bugTrackingConf.doesShowFixTargetDateField(connectorNumber)) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"boolean\"             id=\"259\" name=\"Show the 'Fix target version' field\"                                  value=\"" + toFlagString(bugTrackingConf.doesShowFixTargetVersionField(connectorNumber)) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"boolean\"             id=\"260\" name=\"Show the 'Fix patches' field\"                                         value=\"" + toFlagString(bugTrackingConf.doesShowFixPatchesField(connectorNumber)) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			// Authentication 138 enables or disables the credential pair 7;8 exactly as selector
			// 137 does in the requirement forms.
			xmlForm += "<formItem type=\"string_choice\"       id=\"138\" name=\"authentication\"                               value=\"" + bugTrackingConf.authentication[connectorNumber] + "\" readOnly=\"false\" lineBreak=\"true\">";
			xmlForm += "   <choice value=\"Standard (see username and password below)\" enable=\"7;8\"                        disable=\"\"/>";
			xmlForm += "   <choice value=\"User's login credentials (XStudio or LDAP/Active Directory)\" enable=\"\"                           disable=\"7;8\"/>";
			xmlForm += "</formItem>";
			xmlForm += "<formItem type=\"string\"              id=\"7\"  name=\"username\"                                      value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.username[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\"/>";
			// The password, or API token, is masked under hide through the same conditional
			// pattern, without calling the getter.
			xmlForm += "<formItem type=\"password_single\"     id=\"8\"  name=\"password (or API token)\"                       value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(bugTrackingConf.getPassword(connectorNumber))) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_password")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			xmlForm += "<formItem type=\"boolean\"             id=\"300\" name=\"Synchronous\"                                  value=\"" + toFlagString(bugTrackingConf.isSynchronous(connectorNumber)) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			// The database-connection items 2 to 6 are marked mandatory. Only the two choices
			// noted above list them under enable.
			xmlForm += "<formItem type=\"string\"              id=\"2\"  name=\"driver jar path\"                               value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.jarPath[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"3\"  name=\"driver class path\"                             value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.classPath[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\"/>";
			// The server uses an ipaddress item type, whereas the application database server
			// above uses unrestricted_string.
			xmlForm += "<formItem type=\"ipaddress\"           id=\"4\"  name=\"database server\"                               value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.server[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"5\"  name=\"database name\"                                 value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.name[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"6\"  name=\"connection template\"                           value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.template[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_connection_template")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"12\" name=\"filter projects\"                               value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.filterProjects[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_projects")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"13\" name=\"filter issue types\"                            value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.filterIssueTypes[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_issue_types")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"14\" name=\"filter status\"                                 value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.filterStatus[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_status")) + "\"/>";
			xmlForm += "<formItem type=\"unrestricted_string\" id=\"328\" name=\"filter custom argument\"                       value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.filterCustomArgument[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_filter_custom_argument")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"329\" name=\"custom fields\"                                value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.customFields[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_custom_fields")) + "\"/>";
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"246\" name=\"Status colors\"                                value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.colorsStatus[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_colors_status")) + "\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"247\" name=\"Severity colors\"                              value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.colorsSeverity[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_colors_severity")) + "\"/>";
			xmlForm += "<formItem type=\"string\"              id=\"248\" name=\"Priority colors\"                              value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.colorsPriority[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Bugtracking_conf_colors_priority")) + "\"/>";	
			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			// The encoding selector, unlike the other selectors, escapes its stored value and
			// offers 22 fixed charset names. Only the fourth and fifth system choices list 242
			// under enable.
			xmlForm += "<formItem type=\"string_choice\"       id=\"242\"  name=\"Encoding\"                                    value=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.encoding[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\">";
			xmlForm += "   <choice value=\"Auto\"/>";
			xmlForm += "   <choice value=\"UTF-8\"/>";
			xmlForm += "   <choice value=\"UTF-16\"/>";
			xmlForm += "   <choice value=\"UTF-16BE\"/>";
			xmlForm += "   <choice value=\"UTF-16LE\"/>";
			xmlForm += "   <choice value=\"UTF-32\"/>";
			xmlForm += "   <choice value=\"UTF-32BE\"/>";
			xmlForm += "   <choice value=\"UTF-32LE\"/>";
			xmlForm += "   <choice value=\"ISO-8859-1\"/>";
			xmlForm += "   <choice value=\"ISO-8859-2\"/>";
			xmlForm += "   <choice value=\"ISO-8859-4\"/>";
			xmlForm += "   <choice value=\"ISO-8859-5\"/>";
			xmlForm += "   <choice value=\"ISO-8859-7\"/>";
			xmlForm += "   <choice value=\"ISO-8859-9\"/>";
			xmlForm += "   <choice value=\"ISO-8859-13\"/>";
			xmlForm += "   <choice value=\"ISO-8859-15\"/>";
			xmlForm += "   <choice value=\"Cp1250\"/>";
			xmlForm += "   <choice value=\"Cp1251\"/>";
			xmlForm += "   <choice value=\"Cp1252\"/>";
			xmlForm += "   <choice value=\"Cp1253\"/>";
			xmlForm += "   <choice value=\"Cp1254\"/>";
			xmlForm += "   <choice value=\"Cp1257\"/>";
			xmlForm += "</formItem>";

			xmlForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
			xmlForm += "<formItem type=\"boolean\"             id=\"133\" name=\"Accept ANY TLS/SSL certificate\"               value=\"" + toFlagString(bugTrackingConf.isAcceptAnyCertificate(connectorNumber)) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
			// The certificate uses the same plugin-dependent readOnly rule. It is the last item of
			// each bug-tracking form.
			xmlForm += "<formItem type=\"certificate\"         id=\"134\" name=\"Certificate (needed only with https URL)\"     content=\"" + CTextUtils.escapeAttributeString(bugTrackingConf.getCertificate(connectorNumber)) + "\" readOnly=\"" + ((AppSettings.pluginVersions == null)||(AppSettings.pluginVersions.get("ZENRANO_ALM") == null)) + "\" lineBreak=\"true\"/>";

			// The index must stay below the length fixed in the constructor, as in the requirement
			// loop.
			bugTrackingConnectorForms[connectorNumber] = xmlForm;
		}

		// The guard repeats the constructor's test, so the loop runs only when ssoConnectorForms
		// was sized from the same count. With no snapshot the array stays empty and nothing is
		// written.
		if ((AppSettings.ssoConfigBackup != null)&&(AppSettings.ssoConfigBackup.nbConnectors>=0)) {
			// The bound is read from the static snapshot, while the arrays are read through
			// ssoConf. Both constructors assign that same snapshot to ssoConf, so the two agree
			// unless the static is replaced after construction.
			for (int connectorNumber=0;connectorNumber < AppSettings.ssoConfigBackup.nbConnectors;connectorNumber++) {
				xmlForm = "<formItem type=\"string_choice\"   id=\"1\"  name=\"SSO\" value=\"" + ssoConf.ssoSelection[connectorNumber] + "\" readOnly=\"false\" lineBreak=\"true\">";
				// The first choice enables only 9, the IdP URL, and disables 10 and 11, key and
				// secret. The other three choices enable all three with an empty disable list.
				xmlForm += "   <choice value=\"CAS\" enable=\"9\"          disable=\"10;11\"/>";
				xmlForm += "   <choice value=\"Google v2\" enable=\"9;10;11\"    disable=\"\"/>";
				xmlForm += "   <choice value=\"GitHub\" enable=\"9;10;11\"    disable=\"\"/>";
				xmlForm += "   <choice value=\"Facebook\" enable=\"9;10;11\"    disable=\"\"/>";
				xmlForm += "</formItem>";
				xmlForm += "<formItem type=\"unrestricted_string\" id=\"9\"   name=\"url IDP\"      value=\"" + CTextUtils.escapeAttributeString(ssoConf.urlIdp[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Sso_conf_url_idp")) + "\"/>";
				xmlForm += "<formItem type=\"unrestricted_string\" id=\"10\"  name=\"key/id\"       value=\"" + CTextUtils.escapeAttributeString(ssoConf.key[connectorNumber]) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Sso_conf_key")) + "\"/>";
				// The secret is masked like the passwords but uses an unrestricted_string item
				// rather than password_single.
				xmlForm += "<formItem type=\"unrestricted_string\" id=\"11\"  name=\"secret\"       value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(ssoConf.secret[connectorNumber])) + "\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Sso_conf_secret")) + "\"/>";

				// Each SSO connector gets its own four-item string at the same index as its
				// configuration arrays.
				ssoConnectorForms[connectorNumber] = xmlForm;
			}
		}

		// This four-item integration form holds an enable flag and three escaped URL strings, all
		// marked mandatory false.
		this.kalistickForm = "<formItem type=\"boolean\"               id=\"30\" name=\"Kalistick/Coverity Test Advisor integration\"        value=\"" + toFlagString(applicationConf.isKalistickIntegrationEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.kalistickForm += "<formItem type=\"unrestricted_string\"   id=\"31\" name=\"Kalistick/Coverity Test Advisor url start\"          value=\"" + CTextUtils.escapeAttributeString(applicationConf.getKalistickUrlStart()) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\"/>";
		this.kalistickForm += "<formItem type=\"unrestricted_string\"   id=\"32\" name=\"Kalistick/Coverity Test Advisor url stop\"           value=\"" + CTextUtils.escapeAttributeString(applicationConf.getKalistickUrlStop()) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\"/>";
		this.kalistickForm += "<formItem type=\"unrestricted_string\"   id=\"34\" name=\"Kalistick/Coverity Test Advisor url add cookie\"     value=\"" + CTextUtils.escapeAttributeString(applicationConf.getKalistickUrlAddCookie()) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\"/>";
		
		// This three-item integration form holds an enable flag, a REST URL and an API key.
		this.cometForm = "<formItem type=\"boolean\"               id=\"319\" name=\"Comet Integration\"      value=\"" + toFlagString(applicationConf.isCometIntegrationEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.cometForm += "<formItem type=\"unrestricted_string\"   id=\"320\" name=\"Comet REST API Url\"     value=\"" + CTextUtils.escapeAttributeString(applicationConf.getCometRestApiUrl()) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\"/>";
		// The API key is one of the ten secrets replaced by the star constant when hide is set.
		this.cometForm += "<formItem type=\"unrestricted_string\"   id=\"321\" name=\"Comet REST API Key\"     value=\"" + ((hide) ? "********************" : CTextUtils.escapeAttributeString(applicationConf.getCometRestApiKey())) + "\" readOnly=\"false\" mandatory=\"false\" lineBreak=\"true\"/>";
		
		// The display form opens with three numeric limits concatenated as numbers, without
		// maxLength.
		this.displayForm = "<formItem type=\"integer\"         id=\"37\" name=\"Max number of selected nodes automatically expanded (large = perf. impact)\"                  value=\"" + applicationConf.getMaxNumberSelectedNodesAutoExpanded() + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"47\" name=\"Max age (in days) of completed items in the dashboard (0 = show only active items)\"          value=\"" + applicationConf.getMaxAgeCompletedItemsInDashboard() + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"58\" name=\"Max items in auto-generated results tables (large = perf. impact)\"                           value=\"" + applicationConf.getMaxResultsItemsAutoGenerated() + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The default editor selector offers two fixed texts, with the stored value written
		// without escaping.
		this.displayForm += "<formItem type=\"string_choice\"   id=\"36\" name=\"Default test case procedure editor (Grid available only starting with XStudio Professional)\" value=\"" + applicationConf.getDefaultTestcaseProcedureEditor() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.displayForm += "   <choice value=\"Grid\"/>";
		this.displayForm += "   <choice value=\"Tree\"/>";
		this.displayForm += "</formItem>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"48\" name=\"Rich text in test case procedure (only starting with XStudio Professional)\"                  value=\"" + toFlagString(applicationConf.isRichTextOnTestcaseProcedureEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"38\" name=\"Grid editor auto-wrap text (only starting with XStudio Professional)\"                        value=\"" + toFlagString(applicationConf.isGridEditorAutowrapEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"22\" name=\"Show ids in trees\"                                                                           value=\"" + toFlagString(applicationConf.isIdInTreesEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"string_choice\"   id=\"240\" name=\"Tree's preferred sort type\"                                                                 value=\"" + applicationConf.getTreesPreferredSortType() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.displayForm += "   <choice value=\"Per name\"/>";
		this.displayForm += "   <choice value=\"Per id\"/>";
		this.displayForm += "</formItem>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"35\" name=\"Show real-time progress details window during test execution\"                                value=\"" + toFlagString(applicationConf.isShowRealtimeProgressDetails()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"146\" name=\"Automatically close real-time progress details window after test execution\"                 value=\"" + toFlagString(applicationConf.isAutomaticallyCloseRealtimeProgressDetails()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"69\" name=\"Tree's expand-all button (should not be used on big instances)\"                              value=\"" + toFlagString(applicationConf.isExpandAllButtonEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"59\" name=\"Horizontally scrollable tables (only starting with XStudio Professional)\"                    value=\"" + toFlagString(applicationConf.isHorizontallyScrollableTablesEnabled()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"144\" name=\"Default SUT automatically pre-selected in GUI\"                                              value=\"" + toFlagString(applicationConf.isDefaultSutAutomaticallySelectedInGUI()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"167\" name=\"Default user automatically pre-selected in GUI\"                                             value=\"" + toFlagString(applicationConf.isDefaultUserAutomaticallySelectedInGUI()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"boolean\"         id=\"168\" name=\"Default agent automatically pre-selected in GUI\"                                            value=\"" + toFlagString(applicationConf.isDefaultAgentAutomaticallySelectedInGUI()) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// Rich-text heights are read from public fields rather than getters and concatenated as
		// numbers.
		this.displayForm += "<formItem type=\"integer\"         id=\"156\" name=\"Default rich-text field preferred height\"                                                   value=\"" + applicationConf.defaultRichTextHeight            + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"157\" name=\"SUTs description rich-text field preferred height\"                                          value=\"" + applicationConf.descriptionRichTextSutHeight     + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"202\" name=\"SUTs introduction rich-text field preferred height\"                                         value=\"" + applicationConf.introductionRichTextSutHeight    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"203\" name=\"SUTs conclusion rich-text field preferred height\"                                           value=\"" + applicationConf.conclusionRichTextSutHeight      + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"158\" name=\"Requirements description rich-text field preferred height\"                                  value=\"" + applicationConf.descriptionRichTextReqHeight     + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"159\" name=\"Specifications description rich-text field preferred height\"                                value=\"" + applicationConf.descriptionRichTextSpecHeight    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"160\" name=\"Tests description rich-text field preferred height\"                                         value=\"" + applicationConf.descriptionRichTextTestHeight    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"161\" name=\"Test cases description rich-text field preferred height\"                                    value=\"" + applicationConf.descriptionRichTextTestcaseHeight + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"162\" name=\"Bugs description rich-text field preferred height\"                                          value=\"" + applicationConf.descriptionRichTextBugHeight     + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"integer\"         id=\"163\" name=\"Bugs step to reproduce rich-text field preferred height\"                                    value=\"" + applicationConf.stepToReproduceRichTextBugHeight + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.displayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// Both dashboard sorting selectors offer the same two texts.
		this.displayForm += "<formItem type=\"string_choice\"   id=\"251\" name=\"Dashboard's bugs to fix sorting\"                                                            value=\"" + applicationConf.getDashboardBugToFixSorting() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.displayForm += "   <choice value=\"Per priority then status\"/>";
		this.displayForm += "   <choice value=\"Per id\"/>";
		this.displayForm += "</formItem>";
		this.displayForm += "<formItem type=\"string_choice\"   id=\"252\" name=\"Dashboard's bugs to verify/close sorting\"                                                   value=\"" + applicationConf.getDashboardBugToVerifySorting() + "\" readOnly=\"false\" lineBreak=\"true\">";
		this.displayForm += "   <choice value=\"Per priority then status\"/>";
		this.displayForm += "   <choice value=\"Per id\"/>";
		this.displayForm += "</formItem>";
		
		// Tree display flags are public boolean fields passed to toFlagString. Each section of the
		// form covers one tree and is set off by a separator.
		this.treeDisplayForm = "<formItem type=\"boolean\"         id=\"93\" name=\"Display coverage column in SUT tree\"                                        value=\"" + toFlagString(applicationConf.coverageInSutTreeEnabled)            + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"94\" name=\"Display coverage numbers column in SUT tree\"                                value=\"" + toFlagString(applicationConf.coverageNumbersInSutTreeEnabled)     + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"28\" name=\"Display quality column in SUT tree\"                                         value=\"" + toFlagString(applicationConf.qualityInSutTreeEnabled)             + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"95\" name=\"Display quality numbers column in SUT tree\"                                 value=\"" + toFlagString(applicationConf.qualityNumbersInSutTreeEnabled)      + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"96\" name=\"Display SUT numbers in SUT tree\"                                            value=\"" + toFlagString(applicationConf.sutNumbersInSutTreeEnabled)          + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"97\" name=\"Display coverage column in requirement tree\"                                value=\"" + toFlagString(applicationConf.coverageInRequirementTreeEnabled)            + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"98\" name=\"Display coverage numbers column in requirement tree\"                        value=\"" + toFlagString(applicationConf.coverageNumbersInRequirementTreeEnabled)     + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"99\" name=\"Display requirement numbers column in SUT tree\"                             value=\"" + toFlagString(applicationConf.requirementNumbersInRequirementTreeEnabled)  + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"100\" name=\"Display coverage column in specification tree\"                             value=\"" + toFlagString(applicationConf.coverageInSpecificationTreeEnabled)             + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"101\" name=\"Display coverage numbers column in specification tree\"                     value=\"" + toFlagString(applicationConf.coverageNumbersInSpecificationTreeEnabled)      + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"102\" name=\"Display specification numbers column in specification tree\"                value=\"" + toFlagString(applicationConf.specificationNumbersInSpecificationTreeEnabled) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"103\" name=\"Display test numbers column in test tree\"                                  value=\"" + toFlagString(applicationConf.testNumbersInTestTreeEnabled)        + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"104\" name=\"Display test case numbers column in test tree\"                             value=\"" + toFlagString(applicationConf.testcaseNumbersInTestTreeEnabled)    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"149\" name=\"Display bug numbers column in test tree\"                                   value=\"" + toFlagString(applicationConf.defectNumbersInTestTreeEnabled)      + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"74\"  name=\"Display progress column in campaign tree\"                                  value=\"" + toFlagString(applicationConf.progressInCampaignTreeEnabled)         + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"105\" name=\"Display progress numbers column in campaign tree\"                          value=\"" + toFlagString(applicationConf.progressNumbersInCampaignTreeEnabled)  + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"75\"  name=\"Display result column in campaign tree\"                                    value=\"" + toFlagString(applicationConf.resultInCampaignTreeEnabled)           + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"106\" name=\"Display result numbers column in campaign tree\"                            value=\"" + toFlagString(applicationConf.resultNumbersInCampaignTreeEnabled)    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"107\" name=\"Display campaign numbers column in campaign tree\"                          value=\"" + toFlagString(applicationConf.campaignNumbersInCampaignTreeEnabled)  + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"108\" name=\"Display campaign session numbers column in campaign tree\"                  value=\"" + toFlagString(applicationConf.campaignSessionNumbersInCampaignTreeEnabled) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"109\" name=\"Display exploratory session numbers column in campaign tree\"               value=\"" + toFlagString(applicationConf.exploratorySessionNumbersInCampaignTreeEnabled) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"110\" name=\"Display defect numbers column in defect tree\"                              value=\"" + toFlagString(applicationConf.defectNumbersInDefectTreeEnabled)           + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"150\" name=\"Display test numbers column in defect tree\"                                value=\"" + toFlagString(applicationConf.testNumbersInDefectTreeEnabled)             + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"111\" name=\"Display project numbers column in project tree\"                            value=\"" + toFlagString(applicationConf.projectNumbersInProjectTreeEnabled) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"112\" name=\"Display sprint numbers column in project tree\"                             value=\"" + toFlagString(applicationConf.sprintNumbersInProjectTreeEnabled)   + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"113\" name=\"Display task numbers column in project tree\"                               value=\"" + toFlagString(applicationConf.taskNumbersInProjectTreeEnabled)     + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"114\" name=\"Display user numbers column in user tree\"                                  value=\"" + toFlagString(applicationConf.userNumbersInUserTreeEnabled)             + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"115\" name=\"Display asset numbers column in asset tree\"                                value=\"" + toFlagString(applicationConf.assetNumbersInAssetTreeEnabled)              + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"116\" name=\"Display agent numbers column in agent tree\"                                value=\"" + toFlagString(applicationConf.agentNumbersInAgentTreeEnabled)               + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"117\" name=\"Display document numbers column in document tree\"                          value=\"" + toFlagString(applicationConf.attachmentNumbersInAttachmentTreeEnabled)     + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.treeDisplayForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.treeDisplayForm += "<formItem type=\"boolean\"         id=\"118\" name=\"Display SQL report numbers column in SQL report tree\"                      value=\"" + toFlagString(applicationConf.sqlReportNumbersInSqlReportTreeEnabled) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		
		// The coverage form opens with a separator before its first item, which no other form in
		// this class does.
		this.coverageForm = "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"44\" name=\"Compute coverage metrics on root nodes\"                                       value=\"" + toFlagString(applicationConf.coverageOnRootNodesEnabled)            + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"45\" name=\"Compute coverage metrics on category nodes\"                                   value=\"" + toFlagString(applicationConf.coverageOnCategoryNodesEnabled)        + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"46\" name=\"Compute coverage metrics on folder nodes\"                                     value=\"" + toFlagString(applicationConf.coverageOnFolderNodesEnabled)          + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"53\" name=\"Compute results at testcases level on root nodes\"                             value=\"" + toFlagString(applicationConf.resultsTestcasesOnRootNodesEnabled)    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"54\" name=\"Compute results at testcases level on category nodes\"                         value=\"" + toFlagString(applicationConf.resultsTestcasesOnCategoryNodesEnabled) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"55\" name=\"Compute results at testcases level on folder nodes\"                           value=\"" + toFlagString(applicationConf.resultsTestcasesOnFolderNodesEnabled)   + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"50\" name=\"Compute results at steps level on root nodes\"                                 value=\"" + toFlagString(applicationConf.resultsStepsOnRootNodesEnabled)        + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"51\" name=\"Compute results at steps level on category nodes\"                             value=\"" + toFlagString(applicationConf.resultsStepsOnCategoryNodesEnabled)    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"52\" name=\"Compute results at steps level on folder nodes\"                               value=\"" + toFlagString(applicationConf.resultsStepsOnFolderNodesEnabled)      + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"56\" name=\"Compute results comparisons on root nodes\"                                    value=\"" + toFlagString(applicationConf.resultsComparisonsOnRootNodesEnabled)  + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"57\" name=\"Compute results comparisons on folder nodes\"                                  value=\"" + toFlagString(applicationConf.resultsComparisonsOnFolderNodesEnabled) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"separator\" id=\"0\" name=\"\" value=\"\" readOnly=\"false\"/>";
		// The bug-statistics flags cover the requirements, specifications, tests, bugs and SUT
		// trees, and read public fields like the tree display flags.
		this.coverageForm += "<formItem type=\"boolean\"         id=\"84\"  name=\"Compute bug statistics on requirements tree's root node\"                     value=\"" + toFlagString(applicationConf.statisticsRequirementsOnRootNodeEnabled)      + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"85\"  name=\"Compute bug statistics on requirements tree's folder nodes\"                  value=\"" + toFlagString(applicationConf.statisticsRequirementsOnFolderNodesEnabled)    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"86\"  name=\"Compute bug statistics on specifications tree's root node\"                   value=\"" + toFlagString(applicationConf.statisticsSpecificationsOnRootNodeEnabled)    + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"87\"  name=\"Compute bug statistics on specifications tree's folder nodes\"                value=\"" + toFlagString(applicationConf.statisticsSpecificationsOnFolderNodesEnabled)  + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"88\"  name=\"Compute bug statistics on tests tree's root node\"                            value=\"" + toFlagString(applicationConf.statisticsTestsOnRootNodeEnabled)             + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"89\"  name=\"Compute bug statistics on tests tree's category nodes\"                       value=\"" + toFlagString(applicationConf.statisticsTestsOnCategoryNodesEnabled)         + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"90\"  name=\"Compute bug statistics on tests tree's folder nodes\"                         value=\"" + toFlagString(applicationConf.statisticsTestsOnFolderNodesEnabled)           + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"91\"  name=\"Compute bug statistics on bugs tree's root node\"                             value=\"" + toFlagString(applicationConf.statisticsDefectsOnRootNodeEnabled)            + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"92\"  name=\"Compute bug statistics on bugs tree's folder nodes\"                          value=\"" + toFlagString(applicationConf.statisticsDefectsOnFolderNodesEnabled)          + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"139\" name=\"Compute bug statistics on SUT tree's SUT nodes\"                              value=\"" + toFlagString(applicationConf.statisticsDefectsOnSutNodesEnabled)            + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		// The progression-statistics flags carry a perf. impact note in their labels. Like every
		// item here, they are plain editable booleans.
		this.coverageForm += "<formItem type=\"boolean\"         id=\"151\" name=\"Display bug progression statistics on bugs tree's root node (perf. impact)\"    value=\"" + toFlagString(applicationConf.statisticsDefectsProgressionOnRootNodeEnabled)      + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"152\" name=\"Display bug progression statistics on bugs tree's folder nodes (perf. impact)\" value=\"" + toFlagString(applicationConf.statisticsDefectsProgressionOnFolderNodesEnabled) + "\" readOnly=\"false\" lineBreak=\"true\"/>";
		this.coverageForm += "<formItem type=\"boolean\"         id=\"153\" name=\"Display bug progression statistics on SUT tree's SUT nodes (perf. impact)\"     value=\"" + toFlagString(applicationConf.statisticsDefectsProgressionOnSutNodesEnabled)      + "\" readOnly=\"false\" lineBreak=\"true\"/>";
	}
	
	/**
	 * Returns a complete SSO form holding no stored values. It is wrapped in a form root, offers a
	 * single choice and leaves url, key and secret empty, so there is nothing to mask. It reads
	 * AppSettings.localization for help strings, so that must be set before the call.
	 */
	public static String getSsoFormTemplate() {
		String xmlForm = "<form>";
		
		xmlForm += "<formItem type=\"string_choice\"   id=\"1\"  name=\"SSO\" value=\"\" readOnly=\"false\" lineBreak=\"true\">";
		// Only the first of the four choices used in buildForms is offered, with the same enable 9
		// and disable 10;11 lists.
		xmlForm += "   <choice value=\"CAS\" enable=\"9\"          disable=\"10;11\"/>";
		xmlForm += "</formItem>";
		// The value attributes are empty while the help strings are still looked up and escaped,
		// so only the help text varies between calls.
		xmlForm += "<formItem type=\"unrestricted_string\" id=\"9\"   name=\"url IDP\"      value=\"\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Sso_conf_url_idp")) + "\"/>";
		xmlForm += "<formItem type=\"unrestricted_string\" id=\"10\"  name=\"key/id\"       value=\"\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Sso_conf_key")) + "\"/>";
		xmlForm += "<formItem type=\"unrestricted_string\" id=\"11\"  name=\"secret\"       value=\"\" readOnly=\"false\" mandatory=\"true\" lineBreak=\"true\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.Sso_conf_secret")) + "\"/>";
		
		// Closes the root, so the returned string is one well-formed element, unlike the bare item
		// runs stored in the instance fields.
		xmlForm += "</form>";
		  
		return xmlForm;
	}
	
	/**
	 * Maps true to 1 and false to 0, the value encoding the boolean items in this class use.
	 */
	private static String toFlagString(boolean flag) {
		if (flag == true) {
			return "1";
		} else {
			return "0";
		}
	}
}
