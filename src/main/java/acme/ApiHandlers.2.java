package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApiHandlers implements AcmeRestApiConstants,
		NumericValues,
                SizeConstants,
		IConstantsStyle,
                IConstants,
		IConstantsThread {

	//------------------------------------------------------------------------------------------------------
	//  AUDIT LOG
	//------------------------------------------------------------------------------------------------------

	public static String buildAuditLogJson(HttpSession session2){

		CLocalization localization = (CLocalization)session2.getAttribute("localization");

		StringBuffer jsonContent = new StringBuffer();

                jsonContent.append("{\"audit-log\":{");

                jsonContent.append("\"user\":[");

                Document userListXmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getConfigService().getAuditUsersXml());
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

                for(int i=0;i<AcmeRestApiConstants.eventTypes.length;i++){
                        short eventType = AcmeRestApiConstants.eventTypes[i];
			jsonContent.append("{");
			jsonContent.append("\"id\":\"" + eventType + "\",");
			jsonContent.append("\"action\":\"" + CTextUtils.escapeJsonValue(AgentUtils.getActionLabel(eventType, localization)) + "\"");
			jsonContent.append("},");
                }
                if(jsonContent.charAt(jsonContent.length()-1) == ',')
                        jsonContent.deleteCharAt(jsonContent.length()-1); // remove trailing comma

                jsonContent.append("],");

                jsonContent.append("\"output\":[");

                Document auditListXmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getConfigService().getAuditLogXml(""));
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
			return SessionUtils.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
                }

		StringBuffer jsonContent = new StringBuffer();

                jsonContent.append("{\"signature-log\":{");

                jsonContent.append("\"user\":[");

		String userListXmlContent = ServiceRegistry.getConfigService().getUserListXml();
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

		String signatureListXmlContent = ServiceRegistry.getConfigService().getSignatureLogXml("");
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
}
