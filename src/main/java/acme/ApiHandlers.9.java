package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.CZipWriter;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * API dispatch handlers and stateless helpers.
 */
public class ApiHandlers implements BugTrackerConnector, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread {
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

        error = SessionUtils.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNodeType("nodeType", nodeType);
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
        prefixName += NodeTypeNames.typeKeyword(Short.parseShort(treeType), Short.parseShort(nodeType));
        File currentReportZipFile = new File(AppContext.lastSearchText + "export.zip");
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
                    return SessionUtils.errorResponse("Couldn't find the parent folder!");
                }
            }
            else {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't find the parent folder!");
                return SessionUtils.errorResponse("Couldn't find the parent folder!");
            }
        }
        else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't find the export.zip file!");
            return SessionUtils.errorResponse("Couldn't find the export.zip file!");
        }
    }
    public static String exportReportFormat3(HttpSession session, HttpServletResponse response, String treeType,
                                             String nodeType, String nodeId, String reportType, String reportStyle, String connectorIndex) {
        String error = null;

        error = SessionUtils.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNotNull("reportType", reportType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNotNull("reportStyle", reportStyle);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = SessionUtils.validateInt("connectorIndex", connectorIndex);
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
            return SessionUtils.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        return SessionUtils.successResponse(ServiceLocator.getConfigService().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, reportStyle, (short) 3, connectorIndexInt, "" + session.getAttribute("timetag_id"),
                (CLocalization) session.getAttribute("localization")));
    }
    public static String exportReportFormat2(HttpSession session, HttpServletResponse response, String treeType,
                                             String nodeType, String nodeId, String reportType, String reportStyle, String connectorIndex) {
        String error = null;

        error = SessionUtils.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNotNull("reportType", reportType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNotNull("reportStyle", reportStyle);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = SessionUtils.validateInt("connectorIndex", connectorIndex);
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
            return SessionUtils.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        return SessionUtils.successResponse(ServiceLocator.getConfigService().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, reportStyle, (short) 2, connectorIndexInt, "" + session.getAttribute("timetag_id"),
                (CLocalization) session.getAttribute("localization")));
    }
    public static String exportReportFormat5(HttpSession session, HttpServletResponse response, String treeType,
                                             String nodeType, String nodeId, String reportType, String reportStyle, String connectorIndex) {
        String error = null;

        error = SessionUtils.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNotNull("reportType", reportType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNotNull("reportStyle", reportStyle);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = SessionUtils.validateInt("connectorIndex", connectorIndex);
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
            return SessionUtils.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        return SessionUtils.successResponse(ServiceLocator.getConfigService().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, reportStyle, (short) 5, connectorIndexInt, "" + session.getAttribute("timetag_id"),
                (CLocalization) session.getAttribute("localization")));
    }
    public static String exportRawData(HttpSession session, HttpServletResponse response, String treeType,
                                       String nodeType, String nodeId, String reportType, String connectorIndex) {
        String error = null;

        error = SessionUtils.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = SessionUtils.validateInt("connectorIndex", connectorIndex);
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
            return SessionUtils.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        if (reportType == null || reportType.trim().length() == 0) {
            reportType = "Raw_data";
        }
        return SessionUtils.successResponse(ServiceLocator.getConfigService().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, null, (short) 1, connectorIndexInt, "" + session.getAttribute("timetag_id"), (CLocalization) session.getAttribute("localization")));
    }
    public static String exportRawDataFormat4(HttpSession session, HttpServletResponse response, String treeType, String nodeType, String nodeId, String reportType, String connectorIndex) {
        String error = null;

        error = SessionUtils.validateTreeType("treeType", treeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateNodeType("nodeType", nodeType);
        if (error != null) {
            return error;
        }
        error = SessionUtils.validateInt("nodeId", nodeId);
        if (error != null) {
            return error;
        }

        short connectorIndexInt = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0 && !connectorIndex.trim().equalsIgnoreCase("undefined")) {
            error = SessionUtils.validateInt("connectorIndex", connectorIndex);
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
            return SessionUtils.errorResponse("connectorIndex parameter is mandatory for this tree!");
        }
        if (reportType == null || reportType.trim().length() == 0) {
            reportType = "Raw_data";
        }
        return SessionUtils.successResponse(ServiceLocator.getConfigService().generateReport(response, Short.parseShort(treeType), Short.parseShort(nodeType), Integer.parseInt(nodeId), reportType, null, (short) 4, connectorIndexInt, "" + session.getAttribute("timetag_id"), (CLocalization) session.getAttribute("localization")));
    }
}
