package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request handlers.
 */
public class ApiHandlers implements ImportTask, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread
{
    // =========================================================================
    // Functions related to logging
    // =========================================================================

	public static String queryRecord(HttpSession session, String sessionId, String testcaseId, String agentType, String agentId, String queryType)
	{
		String errorMessage = SessionUtils.validateInt("id",sessionId);
		if (errorMessage != null)
			return errorMessage;
		
		// A value that is not a plain date may still be a valid date-time:
		if(SessionUtils.validateDate("date",testcaseId)!=null){
			errorMessage = SessionUtils.validateDateTime("date",testcaseId);
			if (errorMessage != null)
				return errorMessage;
		}
		return SessionUtils.successResponse(ServiceRegistry.getLogService().queryRecord(Integer.parseInt(sessionId),testcaseId,agentType,agentId,queryType));
	}

	public static String queryRecordSummary(HttpSession session, String sessionId, String testcaseId, String agentType, String agentId, String queryType)
	{
		String errorMessage = SessionUtils.validateInt("id",sessionId);
		if (errorMessage != null)
			return errorMessage;
		
		// A value that is not a plain date may still be a valid date-time:
		if(SessionUtils.validateDate("date",testcaseId)!=null){
			errorMessage = SessionUtils.validateDateTime("date",testcaseId);
			if (errorMessage != null)
				return errorMessage;
		}
		return SessionUtils.successResponse(ServiceRegistry.getLogService().queryRecordSummary(Integer.parseInt(sessionId),testcaseId,agentType,agentId,queryType));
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
        String message = SessionUtils.validateNotNull("filename", filename);
        if (message != null)
            return message;
        message = SessionUtils.validateImportType("importType", importType);
        if (message != null)
            return message;
        message = SessionUtils.validateImportFormat("importFormat", importFormat);
        if (message != null)
            return message;
        message = SessionUtils.validateImportAction("conflictResolution", conflictResolution);
        if (message != null)
            return message;
		
        // Ensure have Right to perform the operation:
        switch (Short.parseShort(importType))
        {
        case 1:
            message = SessionUtils.validateRight(session, 350);
            if (message != null)
                return message;
            break;
        case 2:
            message = SessionUtils.validateRight(session, 460);
            if (message != null)
                return message;
            break;
        case 3:
            message = SessionUtils.validateRight(session, 560);
            if (message != null)
                return message;
            break;
        case 4:
            message = SessionUtils.validateRight(session, 660);
            if (message != null)
                return message;
            break;
        case 5:
            message = SessionUtils.validateRight(session, 699);
            if (message != null)
                return message;
            break;
        case 6:
            message = SessionUtils.validateRight(session, 665);
            if (message != null)
                return message;
            break;
        case 7:
            message = SessionUtils.validateRight(session, 1415);
            if (message != null)
                return message;
            break;
        case 9:
            message = SessionUtils.validateRight(session, 240);
            if (message != null)
                return message;
            break;
        case 10:
            message = SessionUtils.validateRight(session, 660);
            if (message != null)
                return message;
            break;
        case 20:
            message = SessionUtils.validateRights(session, 350, 460);
            if (message != null)
                return message;
            break;
        case 21:
            message = SessionUtils.validateRights(session, 460, 560);
            if (message != null)
                return message;
            break;
        case 22:
            message = SessionUtils.validateRights(session, 560, 660);
            if (message != null)
                return message;
            break;
        case 23:
            message = SessionUtils.validateRights(session, 460, 660);
            if (message != null)
                return message;
            break;
        case 24:
            message = SessionUtils.validateRights(session, 460, 460);
            if (message != null)
                return message;
            break;
        case 25:
            message = SessionUtils.validateRights(session, 560, 560);
            if (message != null)
                return message;
            break;
        case 30:
            message = SessionUtils.validateRights(session, 460, 660);
            if (message != null)
                return message;
            break;

            default:
                break;
        }
        
        short action = 1;

        if (conflictResolution != null)
            action = Short.parseShort(conflictResolution);

        CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
                "{STANDARD      }  ", "filename           : " + filename);
        CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
                "{STANDARD      }  ", "import type        : " + importType);
        CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
                "{STANDARD      }  ", "import format      : " + importFormat);
        CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
                "{STANDARD      }  ", "conflict resolution: " + action);

        int fileSize = request.getContentLength();
        
        CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
                "{STANDARD      }  ", "import file size: " + fileSize + " bytes");

        String resp = "";

        try {
            resp = ServiceRegistry.getAuditService().importFile(session, request, filename, fileSize, 
                    Short.parseShort(importType), Short.parseShort(importFormat), action);

        } catch (Exception e) {  
            CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
                    "[disp attach   ]  ", "couldn't import file");
            e.printStackTrace();
            return SessionUtils.errorResponse("Couldn't import file!");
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
        String message = SessionUtils.validateNotNull("packageId", packageId);
        if (message != null)
            return message;
        
        CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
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
            CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
            		"{STANDARD      }  ", "reading provider " + json_provider.getString("name") + "...");
            if (packageId.startsWith(json_provider.getString("provider_id"))){ // for the concerned provider
            	providerEmail = json_provider.getString("email");
            	jsonArray2 = json_provider.getJSONArray("packages");
                for (int j = 0; j < jsonArray2.length(); j++){ // for each package
                    json_package = jsonArray2.getJSONObject(j);
                    CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
                    		"{STANDARD      }  ", "reading package " + json_package.getString("name") + "...");
                    
                    if (packageId.endsWith(json_package.getString("package_id"))) 
                    {	// package to import FOUND. Parse its files and perform import.
                        CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
                                "{STANDARD      }  ", "package " + packageId + " found!");
                    	packageName = json_package.getString("name");
                    	
                        JSONArray jsonArray3 = json_package.getJSONArray("files");
                        for (int k = 0; k < jsonArray3.length(); k++) { // for each file
                            file = jsonArray3.getJSONObject(k);
                            String url= json_provider.getString("url") + "/"+file.getString("path");
                            String file_type= file.getString("type");
                        	CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
                        			"{STANDARD      }  ", "reading file " + file_type + "...");
                        	
                            String localFilename = null;
                            URL fileURL = null;
                            try {
                                // Check if URL is valid:
                            	fileURL = new URL(url);
                            }  
                            catch (MalformedURLException mue) {  // if the url is not supported
                                CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
                                        "[thread utils  ]  ", "invalid URL ");
                                return SessionUtils.errorResponse("invalid URL!");
                            }

                            // Check if URL points to existing file:
                            if (!CFileUtils.doesExist(fileURL))
                                return SessionUtils.errorResponse("File does not exist!");

                            CTraceUtils.trace((short) 3, AppContext.traceLog, true, 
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
                            	response = ServiceRegistry.getAuditService().importFileFromUrl(session, request, url, (short) nodeTypeForPackage, (short) 1, (short) 1);
                            } catch (Exception e) {
                                CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
                                		"[disp attach   ]  ", "couldn't import file");
                                e.printStackTrace();
                                failedFiles.add(CFileUtils.getFilenameOutOfAPath(url, '/'));
                                continue;
                            }
                            JSONObject jsonObject_2 = new JSONObject(response);
                            if (SessionUtils.isFailure(response)){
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
	                        CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
		                			"{COMMON        }  ", "provider's email: " + providerEmail);
	                        CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
	                			"{COMMON        }  ", "packageName     : " + packageName);
	
		                    String userName = (String)session.getAttribute("user_name");
		                    String serverName = AppContext.applicationConfigBackup.getServer();
		                    String databaseName = AppContext.applicationConfigBackup.getName();
		                    CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
		                			"{COMMON        }  ", "userName        : " + userName);
		                    CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
		                			"{COMMON        }  ", "serverName      : " + serverName);
		                    CTraceUtils.trace((short) 1, AppContext.traceLog, true,
		                			"{COMMON        }  ", "databaseName    : " + databaseName);
		                    StringBuffer sb = new StringBuffer();   
		                    sb.append("<packageId>" + CTextUtils.escapeAttributeString(packageId) + "</packageId>");
		                    sb.append("<packageName>" + CTextUtils.escapeAttributeString(packageName) + "</packageName>");
		                    sb.append("<serverName>" + CTextUtils.escapeAttributeString(serverName) + "</serverName>");
		                    sb.append("<databaseName>" + CTextUtils.escapeAttributeString(databaseName) + "</databaseName>");
		                    sb.append("<licenseContactName>" + CTextUtils.escapeAttributeString(licenseContact) + "</licenseContactName>");
		                    sb.append("<Importer>" + CTextUtils.escapeAttributeString(userName) + "</Importer>");
		
		                	CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
		                			"{COMMON        }  ", "xml report: " + sb.toString());
		                	Vector v = new Vector();
		                	v.add("notifications@mail.example");
		                	CTraceUtils.trace((short) 1, AppContext.traceLog, true,
		                			"{COMMON        }  ", "preparing sending import package notification to provider...");
		                	EmailBuilderThread2 e2 = new EmailBuilderThread2(title, v, false, true, sb.toString());
		                	CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
		                			"{COMMON        }  ", "sending import package notification to provider...");
		                	e2.start();
		                	CTraceUtils.trace((short) 1, AppContext.traceLog, true, 
		                			"{COMMON        }  ", "started import package notification to provider...");
                        }             	
                        return SessionUtils.importSummaryResponse(
                        		nbInsertSuccess, nbInsertFailure, nbUpdateSuccess, nbUpdateFailure,
                        		failedFiles, invalidFiles);
                    }
                }// for each package 
            }// for the concerned provider
        }// for each provider
        
        return SessionUtils.errorResponse("Package "+packageId +" not found;");
	}

   public static String importPackageByKey(HttpSession session, HttpServletRequest request, String packageId, String licenseKey)
   {
       // Verify input parameters
       String message = SessionUtils.validateNotNull("packageId", packageId);
       if (message != null)
           return message;

       message = SessionUtils.validateNotNull("licenseKey", licenseKey);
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
			return SessionUtils.errorResponse(
					"Upload not supported by Servlet " + ApiServlet.serverMessage +
					". Please update your Servlet container (with at least tomcat 7).");

		String message = SessionUtils.validateNotNull("attachmentName", fileName);

        if (message != null)
            return message;
        
		message = SessionUtils.validateInt("sessionId", sessionId);
		if (message != null)
			return message;
	
		message = SessionUtils.validateInt("testcaseId", testcaseId);
		if (message != null)
			return message;
		
		message = SessionUtils.validateInt("agentId", agentType);
		if (message != null)
			return message;
		
		if (instanceIndex == null)
			instanceIndex = "0";
		
		message = SessionUtils.validateInt("instanceIndex", instanceIndex);
		if (message != null)
			return message;
		
        message = SessionUtils.validateTreeType("treeType", categoryType);
        if (message != null)
            return message;

		// identify the instance node:
		String nodeId = ServiceRegistry.getConfigService().getInstanceNodeId(sessionId, testcaseId, agentType, instanceIndex);

		// Upload attachment:
		return uploadNodeAttachment(session, request, categoryType, fileName,
						"50", 
            nodeId);
	}

    
	public static String uploadNodeAttachment(HttpSession session, HttpServletRequest request, String categoryType, String fileName, String nodeType, String nodeId){
        if (ApiServlet.serverMessage.startsWith("1") || ApiServlet.serverMessage.startsWith("2"))
            return SessionUtils.errorResponse(
                    "Upload not supported by Servlet " + ApiServlet.serverMessage +
                    ". Please update your Servlet container (with at least tomcat 7).");

        String message = SessionUtils.validateNotNull("attachmentName", fileName);
        if (message != null)
            return message;

        message = SessionUtils.validateNodeType("nodeType", nodeType);
        if (message != null)
            return message;

        message = SessionUtils.validateInt("nodeId", nodeId);
        if (message != null)
            return message;
        
        // Check Rights
        if (nodeType.equals("11")){
            message = SessionUtils.validateRight(session, 311);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("4")){
            message = SessionUtils.validateRight(session, 409);
            if (message != null)
                return message;
		}
        else if (nodeType.equals("5")){
        	message = SessionUtils.validateRight(session, 510);
		    if (message != null)
		        return message;
		}
        else if (nodeType.equals("6")){
            message = SessionUtils.validateRight(session, 618);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("7")){
            message = SessionUtils.validateRight(session, 618);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("8")){
            message = SessionUtils.validateRight(session, 711);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("9")){
            message = SessionUtils.validateRight(session, 739);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("35")){
            message = SessionUtils.validateRight(session, 783);
            if (message != null)
                return message;
        }
        else if(nodeType.equals("10")){
            message = SessionUtils.validateRight(session, 812);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("50")){//instance
            message = SessionUtils.validateRight(session, 739);
            if (message != null)
                return message;
        }
        else if (nodeType.equals("3")){
            message = SessionUtils.validateTreeType("treeType", categoryType);
            if (message != null)
                return message;
            switch (Short.parseShort(categoryType))
            {
                case 2:
                    message = SessionUtils.validateRight(session, 311);
                    if (message != null)
                        return message;
                    break;

                case 4:
                    message = SessionUtils.validateRight(session, 409);
                    if (message != null)
                        return message;
                    break;

                case 5:
                    message = SessionUtils.validateRight(session, 510);
                    if (message != null)
                        return message;
                    break;

                case 6:
                    message = SessionUtils.validateRight(session, 1116);
                    if (message != null)
                        return message;
                    break;

                case 7:
                    message = SessionUtils.validateRight(session, 618);
                    if (message != null)
                        return message;
                    break;

                case 8:
                    message = SessionUtils.validateRight(session, 711);
                    if (message != null)
                        return message;
                    break;

                case 9:
                    message = SessionUtils.validateRight(session, 812);
                    if (message != null)
                        return message;
                    break;
                    
                default:
                    CTraceUtils.trace((short) 2, AppContext.traceLog, true, 
                            "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for uploadAttachment() (incorrect treeType) ----");
                    return SessionUtils.errorResponse("Server couldn't verify rights to upload an attachment (incorrect treeType)!");
            }
        }
        else{             
            CTraceUtils.trace((short) 2, AppContext.traceLog, true,
                "{STANDARD      }  ", "---- RIGHT NOT VERIFIED for uploadAttachment() (incorrect nodeType) ----");
            return SessionUtils.errorResponse("Server couldn't verify rights to upload an attachment (incorrect nodeType)!");  
        }

			int size = request.getContentLength();
			CTraceUtils.trace((short) 3, AppContext.traceLog,
					true, "{STANDARD      }  ",
					"- request content size: " + size + "bytes");

			try {
				Part part = request.getPart("file");
				if (part != null) {
					size = (int) part.getSize();
					CTraceUtils.trace((short) 3, AppContext.traceLog,
							true, "[thread utils  ]  ",
							"- attachment size     : " + part.getSize());
				}
			} catch (Exception e) {
				CTraceUtils.trace((short) 1, AppContext.traceLog,
						true, "[thread utils  ]  ",
						"No part in request content!");
			}

 
			return SessionUtils.errorResponse(AttachmentUtils.uploadAttachment(session,
					request, fileName, size, Short.parseShort(nodeType), Integer.parseInt(nodeId)));
    }

    // Uploads a document into the given folder.
	public static String uploadDocument(HttpSession session, HttpServletRequest request, String fileName, String folderId){
		if (ApiServlet.serverMessage.startsWith("1") || ApiServlet.serverMessage.startsWith("2"))
			return SessionUtils.errorResponse(
					"Upload not supported by Servlet " + ApiServlet.serverMessage +
					". Please update your Servlet container (with at least tomcat 7).");

		String message = SessionUtils.validateNotNull("documentName", fileName);

        if (message != null)
            return message;
        
		message = SessionUtils.validateInt("folderId", folderId);
		if (message != null)
		    return message;

                        message = SessionUtils.validateRight(session, 311);
                        if (message != null)
                            return message;

		// Upload attachment:
		int size = request.getContentLength();
		CTraceUtils.trace((short) 3, AppContext.traceLog,
				true, "{STANDARD      }  ",
				"- request content size: " + size + "bytes");

		try {
			Part part = request.getPart("file");
			if (part != null) {
				size = (int) part.getSize();
				CTraceUtils.trace((short) 3, AppContext.traceLog,
						true, "[thread utils  ]  ",
						"- attachment size     : " + part.getSize());
			}
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.traceLog,
					true, "[thread utils  ]  ",
					"No part in request content!");
		}

		return SessionUtils.errorResponse(AttachmentUtils.uploadDocument(session, 
                        request, fileName, size, Integer.parseInt(folderId)));
    }

}
