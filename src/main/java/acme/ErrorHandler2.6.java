package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class ErrorHandler2 implements LevelIndices, ImportTask, IConstants {

	/**
	 * Looks for linked parent tests that are not in the given list and asks
	 * the user whether they should be added to the campaign.
	 */
	public static Vector askAddParentTests(JPanel panel, Vector idlist) {
		// only available with the ALM plugin
		if (AppContext.pluginVersions.get("ZENRANO_ALM") == null)
			return null;

		// get links for the selected test list
		HashMap hm = DataManagers.getLinkManager().getParentLinks(idlist);

		// compare links
		Vector resultlist = new Vector();
		// For each selected test, every linked id not already in the selection is added together
		// with everything reachable from it through the same link map.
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

		// The user is only asked when at least one missing linked test was found. An empty result,
		// or a "no" answer, both return null.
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
		HashMap hm = DataManagers.getLinkManager().getChildLinks(idlist);

		// compare links
		Vector resultlist = new Vector();
		// Same walk as for parent tests, but it follows child links.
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

		// Null is returned both when nothing is missing and when the user declines.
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
		int result = 0;
		if (list.size() > 0) {
			result = CUtils.showQuestionNoYesMessage(panel,
					AppContext.localization
							.getTerm("warning.title.Tests_deleted"),
					AppContext.localization
							.getTerm(
									"warning.content._Tests_deleted_from_the_campaign",
									NodeInfo2.formatIdList(list,
											(short) 6)),
					AppContext.localization
							.getTerm("warning.question.Confirm_choice"),
					3, new Object[] {
							AppContext.localization.getTerm("button.yes"),
							AppContext.localization.getTerm("button.no"), });
		} else {
			return false;
		}

		// Any answer other than "yes" returns true without deleting anything. An empty list
		// returns false before any question is asked.
		if (result != JOptionPane.YES_OPTION) {
			return true;
		}

		// Test results and testcase results are deleted independently. A failure (-1) of the first
		// is only traced and does not stop the second.
		if ((DataManagers.getResultManager().deleteTestResults(list, "" + iProjectId)) == -1) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel,
					true, "[thread utils  ]  ",
					"couldn't delete test results from campaign!");
		}
		if ((DataManagers.getResultManager().deleteTestcaseResults(list, "" + iProjectId)) == -1) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel,
					true, "[thread utils  ]  ",
					"couldn't delete testcase results from campaign!");
		}

		// False is returned once the deletions have been attempted, whatever their outcome.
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
		Hashtable hashTable = new Hashtable();
		// Both vectors are read by the same index. Pairs where either side is null are skipped,
		// and a launcher that repeats overwrites the earlier entry.
		for (int i = 0; i < launchersList.size(); i++) {
			if (launchersList.get(i) != null && confList.get(i) != null) {
				// file name WITHOUT extension:
				String launcherName = ((CategoryItem) launchersList.get(i))
						.getLauncherBaseName();
				// ArrayList for that app :
				Vector configsList = ((Configuration) confList.get(i)).getEntries();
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
		// In trial mode the template is fetched relative to the server URL. Otherwise the install
		// directory is tried first, then the source-tree location.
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
		sb.append(XmlNodeDecoder.rootOpenTag());
		sb.append(confFileContent);
		sb.append(XmlNodeDecoder.rootCloseTag());
		// The template file may hold several top-level nodes, so it is wrapped in a single root
		// before parsing. Single quotes are replaced by "_" in the template, and encoded quotes
		// are replaced in the configuration, so names from both sides compare equally inside the
		// quoted XPath literals.
		confDoc = CXmlDocumentFactory.createXMLDoc(sb.toString().replaceAll(
				"'", "_"));
		Document launcherDoc = CXmlDocumentFactory.createXMLDoc(configuration
				.replaceAll("&#039;", "_"));

		// check for form field specification
		StringBuffer tmpReport = new StringBuffer();
		NodeList conf_form_nodes = CXmlDocumentFactory.getNodeObjListFromXPath(
				confDoc, "//form");
		for (int i = 0; i < conf_form_nodes.getLength(); i++) {
			String forma_name = conf_form_nodes.item(i).getAttributes()
					.getNamedItem("name").getNodeValue();
			CTraceUtils.trace((short) 3, AppContext.traceLevel,
					true, "[thread utils  ]  ", "> reading form " + forma_name
							+ "...");

			// check optional flag
			try {
				// A form without an "optional" attribute throws here. The catch below treats that
				// case as mandatory.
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

				// Every formItem is expected to carry name, type and id attributes.
				String forma_name_item = mapNode.getNamedItem("name")
						.getNodeValue();
				String forma_type = mapNode.getNamedItem("type").getNodeValue();
				String forma_id = mapNode.getNamedItem("id").getNodeValue();

				// text fields: match on name and id only
				if (forma_type.indexOf("string") >= 0) {
					if (CXmlDocumentFactory.getNodeFromXPath(launcherDoc,
							"//form[@name='" + forma_name + "']/formItem[@name='"
									+ CTextUtils.escapeStringForDatabase(forma_name_item)
									+ "' and                                           @id='"
									+ forma_id + "']") == null) {
						// Each missing item adds one "form > item" entry to the HTML list. An
						// empty string means every mandatory item was found.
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

		return tmpReport.toString();
	}

	/**
	 * Merges detected errors coming from checkFormsAgainstTemplate() method.
	 */
	public static String buildTemplateReport(Vector vItems,
			Vector vConfigurations) {
		// merge launcher verification reports
		StringBuffer report = new StringBuffer();
		// Items and configurations are paired by index, so both vectors must have the same order
		// and length.
		for (int i = 0; i < vItems.size(); i++) {
			String configUri = ((CategoryItem) vItems.get(i)).getLauncherFileName();
			String appName = ((CategoryItem) vItems.get(i)).getName();

			// check for incompatibility isues...
			String imtmpReport = checkFormsAgainstTemplate(configUri, appName,
					((Configuration) vConfigurations.get(i)).getXmlContent());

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
		// Unparsable input is replaced by an empty message document, so the result is then an
		// empty string instead of an error.
		if (errDoc == null) {
			errDoc = CXmlDocumentFactory.createXMLDoc("<message></message>");
		}
		NodeList stepList = CXmlDocumentFactory.getNodeObjListFromXPath(
				errDoc, "//step/@message");
		StringBuffer xmlErr = new StringBuffer();
		for (int i = 0; i < stepList.getLength(); i++) {
			String step_value = stepList.item(i).getNodeValue();
			// Empty step messages are skipped. The final trim removes the trailing newline.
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
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[thread utils  ]  ",
				"creating a temporary local and private keystore...");
		// The temporary keystore file is kept in AppContext.tempDir. The import and trust manager
		// methods below all read and write that same file.
		AppContext.tempDir = CFileUtils.createTmpRandomFile(".xstudio_ks_");
		createKeystore(AppContext.tempDir, "xkspwd");
	}
	
	/**
	 * Creates an empty keystore file protected by the given password.
	 */
	public static void createKeystore(File ksFile, String password) {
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
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// A null stream creates a new empty keystore in memory. It must be initialised this
			// way before it can be stored.
			keyStore.load(null, "".toCharArray());

			// you can use a text password as long as you use the same password
			// the next time you load it
			OutputStream outStream = new FileOutputStream(ksFile);
			// The file is written with this password, and later loads in this class must pass the
			// same one.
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
			// Each requirement connector gets its own alias prefix, e.g. "xstudio_req_cert_2" for
			// connector 2.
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
			// This block only traces the aliases that ended up in the keystore. A failure here
			// does not stop the SSL setup below.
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
			// If the context cannot be created, AppContext.sslFactory keeps its previous value.
			ctx = SSLContext.getInstance("TLS");
			ctx.init(null, list, null);
			AppContext.sslFactory = ctx.getSocketFactory();
		} catch (Exception e) {
		}
		// define private keystore for current Java container.
		System.setProperty("javax.net.ssl.trustStore",
				AppContext.tempDir.getAbsolutePath());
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
		Vector certList = new Vector();
		// The marker must sit past index 1, so a chain that begins exactly with the header at
		// index 0 or 1 yields an empty list and nothing is imported. Otherwise the text is cut at
		// every "END CERTIFICATE". For two PEM blocks this gives three pieces, and the trailing
		// piece after the last marker is dropped.
		if (chain.indexOf("BEGIN CERTIFICATE") > 1) {
			String[] split = chain.split("END CERTIFICATE");
			
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
					"nb certificates in the chain: "+(split.length-1));
			for(int i=0; i<split.length-1; i++) {
				String subCert = split[i];
				int ite = subCert.indexOf("-----BEGIN CERTIFICATE");
				int toe = subCert.length();
				// Each piece keeps everything from "-----BEGIN CERTIFICATE" up to its end. The
				// closing marker removed by the split is then appended again so the factory gets a
				// complete PEM block.
				certList.add(subCert.substring(ite, toe)+"END CERTIFICATE-----");
			}
		}
		// Each certificate in the chain is stored under the alias plus its zero-based index, e.g.
		// "xstudio_db_cert0" and "xstudio_db_cert1". The counter advances even when one
		// certificate fails, so the indexes stay aligned with the chain order.
		int subcpt = 0;

		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream kStream = new FileInputStream(ksFile);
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
						// An existing entry under the same alias is removed first, so re-importing
						// a chain replaces the certificate at each index instead of keeping the
						// old one.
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
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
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
			tmf.init(ks);

			TrustManager tms[] = tmf.getTrustManagers();

			// look for a X.509 trust manager
			for (int i = 0; i < tms.length; i++) {
				// The first X.509 manager returned by the factory is used. Null means none was
				// found or the keystore could not be loaded.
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
		javax.jnlp.BasicService bs;
		java.net.URL codeBase;
		try {
			// The lookup fails with UnavailableServiceException when the program was not started
			// through JNLP. That case yields null.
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
		if (System.getProperty("jnlp.com.zenrano.xstudio.version") == null)
			System.getProperty("jnlp.com.zenrano.xagent.version");
		// Running under JNLP is decided only by whether a codebase URL is available.
		if (getCodeBase2() != null) {
			return true;
		} else {
			return false;
		}
	}
}
