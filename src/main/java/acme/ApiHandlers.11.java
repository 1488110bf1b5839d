package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.patch.CPatch_DeleteOrphanAttachments_API;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * REST API handlers: they validate the parameters, call the services and return the result in JSON format.
 */
public class ApiHandlers implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{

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
          nodes.add(new TreeNode2(Short.parseShort((String)types.get(i)), Integer.parseInt((String)ids.get(i))));
       ServiceRegistry.getConfigService().refreshNotifications(nodes, request.getAttribute("timetag_id") + "", request.getAttribute("user_id") + "");
       Vector names = new Vector();
       for(Object obj : nodes)
           names.add(((TreeNode2)obj).getName());
	   return JsonApiHelper.stringArrayJson(names);
   }
   
    /** 
    * Returns the latest change time of the database.
    *
    * @return browsing date
    */
   public static String getDatabaseLatestTime (HttpSession request)
   {
       return JsonApiHelper.valueResponse(ServiceRegistry.getConfigService().lastChangeTime(), "databaseLatestTime");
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
	   return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().definitionsXml());
   }

   /** 
    * Returns the localized definitions in JSON format.
    *
    * @return json localized definition string
    */
   public static String getLocalizedDefinitions (HttpSession request)
   {
	   return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().buildTestForm((CLocalization) request.getAttribute("localization")));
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
	   if(ServiceRegistry.getConfigService().countMatching("table_definition", "definition_name", name) > 0)
		   return JsonApiHelper.errorResponse(loc.getTerm("error.content.Item_already_exists"));
       int id = ServiceRegistry.getAuditService().insertDefinition(name, desc);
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
       	    int result = ServiceRegistry.getCacheService().removeDefinitions(vsId);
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
       ConfigService myconfig = ServiceRegistry.getConfigService();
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
       String discussion = ServiceRegistry.getConfigService().getComments(nodeType, nodeId, ((String) request.getAttribute("user_id")), ((CLocalization) request.getAttribute("localization")));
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
	   return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().getCommentNotifications(user, (CLocalization) request.getAttribute("localization")));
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
	   String notification = ServiceRegistry.getConfigService().getCommentNotificationsFor(nodeType, nodeId, userId, (CLocalization) request.getAttribute("localization"));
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
           Vector involvedUsers = AgentUtils.getPeopleToNotify(Short.parseShort(nodeType), Integer.parseInt((String)obj), (CLocalization) session.getAttribute("localization"), Integer.parseInt("" + session.getAttribute("user_id")));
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
	   Hashtable records = AgentUtils.readIdToNameTableFromXml(ServiceRegistry.getConfigService().enabledUsersXml());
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
       int messageId = ServiceRegistry.getAuditService().insertMessageRecord(nodeType, nodeId, CCalendarUtils.calendarToString(rightNow), session.getAttribute("user_id") + "", message);
	   if(messageId <= 0){
		   return JsonApiHelper.errorResponse();
	   }
	   CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "message inserted successfully");
            if(message == null)
                message = "";
	   
        // Send the message to all the online users
	    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "createMessage() final list of people to be notified:" + involvedUsers);
            ServiceRegistry.getAuditService().linkInvolvedUsers(involvedUsers, nodeType, nodeId);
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
                    String name = TreeNode2.bracketedNameFor(Short.parseShort(nodeType), nodeId);
                    title = loc.getTerm("notification.title.New_message_received");
                    desc = loc.getTerm("notification.content._New_message_received", name);
                }
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "createMessage() pushing notification " + (cpt++) + "...");
              writer.println(JsonApiHelper.typedMessageResponse((short) topic, title, desc, TreeNode2.prefixedIdFor(Short.parseShort(nodeType), Integer.parseInt(nodeId))));
              writer.flush();
              ctx.complete();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
          }
            ServiceRegistry.getAuditService().logMessageEvent(nodeType, nodeId, CCalendarUtils.calendarToString(rightNow), session.getAttribute("user_id") + "", "115", CTextUtils.left(message, 254));
	   
    // Finally send an email notification to all the people that should be notified
	   if(involvedUsers.size() > 0)
          {
               String name = ServiceRegistry.getConfigService().getNodeName2(Short.parseShort(nodeType), Integer.parseInt(nodeId));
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
       return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().buildSimpleNameForm((CLocalization) session.getAttribute("localization"))); 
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
    return JsonApiHelper.stringValueResponse(ServiceRegistry.getConfigService().readFilterData(id), "tree_filter");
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
    return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().readFilterTreeXml(treeFilterType));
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
	   if(ServiceRegistry.getConfigService().countFilterTreeRows("table_filter_tree", "filter_description", name, "tree_type", treeFilterType) > 0)
		   return JsonApiHelper.errorResponse(loc.getTerm("error.content.Item_already_exists"));
	   return JsonApiHelper.idResponse(ServiceRegistry.getAuditService().insertTreeFilter(name, treeDetail, treeFilterType));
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
       return JsonApiHelper.idsResponse(ServiceRegistry.getCacheService().removeTreeFilters(vId));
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
    Enumeration tokens = AppSettings.keywordNotes.keys();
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
       return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().getFolderXml(folderId, (CLocalization) session.getAttribute("localization")));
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
       return ServiceRegistry.getConfigService().getFolderRecord(folderId, (CLocalization) session.getAttribute("localization"));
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
        folderId = Integer.parseInt(ServiceRegistry.getConfigService().getFolderCompanyName(folderName));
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
        folderId = Integer.parseInt(ServiceRegistry.getConfigService().getFolderCategoryName(folderName));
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
            records = ServiceRegistry.getEntry(connectorIdx2).getProjectIssues();
       }
       else if((Short.parseShort(projectType) == 9) && !AppSettings.bugTrackingConfigBackup.bugTrackingSelection[connectorIdx2].equals("Integrated")){
        AbstractQueryEngine engine = null;
        if(session != null)
            engine = (AbstractQueryEngine) session.getAttribute("thirdparty.bugtracking.engine." + connectorIdx2);
        if(engine != null)
            records = engine.getProjectIssues();
        else
            records = ServiceRegistry.getExtra(connectorIdx2).getProjectIssues();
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
       return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().buildNameDescriptionForm((CLocalization) session.getAttribute("localization")));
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
       return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().listAttachmentLocksXml("table_folder", "folder", folderId));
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
       return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().getInheritedFolderAttachmentsXml(folderId));
   }
}
