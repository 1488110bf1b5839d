package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * API request handlers.
 *
 * Each public static method validates the String parameters it
 * receives, performs the requested operation and returns a JSON
 * response String.
 */
public class ApiHandlers implements IConstants, IConstantsStyle, IConstantsThread, ImportTask, DefectQuerySupport, DefectDataSource {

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

        return JsonApiHelper.successResponse(ServiceRegistry.getConfigService().downloadAttachment(response, NodeInfo2.tableName(Short.parseShort(nodeType)), attachmentId));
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

        return JsonApiHelper.successResponse(ServiceRegistry.getConfigService().downloadAttachmentRevision(response, NodeInfo2.tableName(Short.parseShort(nodeType)), contentId));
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

        return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().getAttachmentContent(NodeInfo2.tableName(Short.parseShort(nodeType)), ""+attachmentId));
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

        String nodeId = ServiceRegistry.getConfigService().getExecutionNodeId(sessionId, testcaseId, agentId, instanceIndexStr);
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
        int result = ServiceRegistry.getCacheService().deleteAttachments(vInt, NodeInfo2.tableName(Short.parseShort(nodeType)));
        if (result < 0) return JsonApiHelper.resultResponse(result, "Couldn't delete the attachments");
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        ServiceRegistry.getAuditService().addHistoryEntry(nodeType, nodeId+"", CCalendarUtils.calendarToString(cal), session.getAttribute("user_id")+"", "92", names+"");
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

        String xmlResult = AttachmentUtils.uploadAttachment(session, request, embeddedImageName, fileSize, (short) 3, 11);

        return JsonApiHelper.errorResponse(xmlResult);
    }

    /**
     * Downloads an embedded image by its id.
     *
     * Response: the download result, or JSON error on validation failure.
     */
    public static String downloadEmbeddedImage(HttpSession session, HttpServletResponse response, String embeddedImageId) {
        String errorCheck = JsonApiHelper.validateInt("embeddedImageId", embeddedImageId);
        if (errorCheck != null) return errorCheck;

        return JsonApiHelper.successResponse(ServiceRegistry.getConfigService().downloadAttachment(response, NodeInfo2.tableName((short) 3), embeddedImageId));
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

        String xmlFilters = ServiceRegistry.getConfigService().getFilters(nodeType);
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

        return JsonApiHelper.stringValueResponse(SqlResultXmlBuilder.generateUniqueNameByType(Short.parseShort(nodeType), originalName, Integer.parseInt(parentId), prefix), "name");
    }

    /**
     * Clears the server-side cache for the given id.
     *
     * Response: JSON success.
     */
    public static String clearCache(HttpSession session, String id) {
        ServiceRegistry.getSyncService().clearCache(Integer.parseInt(id));
        return JsonApiHelper.successResponse();
    }

    /**
     * Reinitializes the PanelNavigator.
     *
     * Response: JSON success.
     */
    public static String reinitialize(HttpSession session) {
        PanelNavigator.reinitialize();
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
        return getStatusResponse(false);
    }

}
