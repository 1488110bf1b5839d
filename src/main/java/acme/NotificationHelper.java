/*
 * Gathers user ids tied to an object and sends message notifications to their email addresses.
 * getInvolvedUserIds parses the involved-users XML and then adds extra ids that depend on the
 * object type, keeping each id only once. sendNotificationEmail builds an XML payload from the
 * node data and the converted message. It resolves each user id to an email address, drops
 * repeated addresses and starts a NotificationMessage with the result. The two methods share no
 * state; a caller can pass the first method's vector to the second.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

import org.w3c.dom.NodeList;

/**
 * <p>
 * Title: NotificationHelper
 * </p>
 * <p>
 * Description: Helper for all operations related to email notifications.
 * </p>
 */
public class NotificationHelper implements ImportTask, IConstants {

   /**
    * Get the ids of the users involved with the object as well as other extra users specific for each object type
    * 
    * @param type
    *           The object type.
    * @param id
    *           The id of the object.
    * @param localization
    *           Reference to the locaization object
    * @return Vector
    */
   public static Vector getInvolvedUserIds(final short type, final int id, final CLocalization localization) {
      // result receives each single-id reply from the reader in turn. oneOfTheInvolvedUserId is
      // reused for every id parsed from the XML lists.
      String result = null;
      int oneOfTheInvolvedUserId = -1;
      int oneOfTheInvolvedApprovalDLId = -1;
      final Vector involvedUsersId = new Vector();
      NodeList objectXmlNodes =
          CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory
              .createXMLDoc(ServiceLocator.getReader().getInvolvedUsers("" + type, "" + id,
                  localization)), "objects/object");

      for (int i = 0; i < objectXmlNodes.getLength(); i++) {
         // This parse is outside any try block. A userUniqueId whose text after the first four
         // characters is not an integer throws NumberFormatException out of the method.
         oneOfTheInvolvedUserId =
             Integer.parseInt(objectXmlNodes.item(i).getAttributes().getNamedItem("userUniqueId")
                 .getNodeValue().substring(4)); // cut the 4 first
         // chars (~us_) to get a
         // long
         if (!involvedUsersId.contains(oneOfTheInvolvedUserId)) {
            involvedUsersId.add(oneOfTheInvolvedUserId);
         }
      }

      // The listed types add nothing beyond the first query. Types 6, 9 and 10 add their own extra
      // ids, and any other type is traced and keeps only the first list.
      switch (type) {
         case 4:
         case 5:
         case 7:
         case 8:
         case 11:
         case 27:
            break;
         case 6:
            try {
               // Integer.parseInt throws NumberFormatException for a null or non-numeric reply.
               // The catch then skips that user silently and the method goes on.
               result = ServiceLocator.getReader().getTestAuthorId("" + id);
               if (!involvedUsersId.contains(Integer.parseInt(result))) { // add it only if not already present in the first
                  // requests
                  involvedUsersId.add(Integer.parseInt(result));
               }
            }
            catch (final NumberFormatException exc) {
            }
            try {
               result = ServiceLocator.getReader().getTestDeveloperId("" + id);
               if (!involvedUsersId.contains(Integer.parseInt(result))) { // add it only if not already present in the first
                  // requests
                  involvedUsersId.add(Integer.parseInt(result));
               }
            }
            catch (final NumberFormatException exc) {
            }
            break;
         case 9:
            try {
               result = ServiceLocator.getReader().getSessionOperatorId("" + id);
               if (!involvedUsersId.contains(Integer.parseInt(result))) { // add it only if not already present in the first
                  // requests
                  involvedUsersId.add(Integer.parseInt(result));
               }
            }
            catch (final NumberFormatException exc) {
            }
            // objectXmlNodes is reused for the cc list. Here the ids come from an "id" attribute
            // and are parsed without the four-character cut, and without a catch.
            objectXmlNodes =
                CXmlDocumentFactory
                    .getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSessionCcUserIds("" + id)), "list/object");
            for (int i = 0; i < objectXmlNodes.getLength(); i++) {
               oneOfTheInvolvedUserId = Integer.parseInt(objectXmlNodes.item(i).getAttributes().getNamedItem("id").getNodeValue());
               if (!involvedUsersId.contains(oneOfTheInvolvedUserId)) {
                  involvedUsersId.add(oneOfTheInvolvedUserId);
               }
            }
            break;
         case 10:
            // The reporter, assignee and cc queries repeat for each connector whose database type
            // is 1. Because of the contains checks, repeats add no duplicate ids. If no connector
            // has type 1, nothing is added.
            for (int nbConnectorsIterator = 0; nbConnectorsIterator < AppSettings.bugTrackingConfigBackup.nbConnectors; nbConnectorsIterator++) {
               // if the connector has been selected
               if (AppSettings.bugTrackingDatabaseTypes[nbConnectorsIterator] == 1) {
                  try {
                     result = ServiceLocator.getReader().getDefectReporter("" + id);
                     if (!involvedUsersId.contains(Integer.parseInt(result))) { // add it only if not already present in the first
                        // requests
                        involvedUsersId.add(Integer.parseInt(result));
                     }
                  }
                  catch (final NumberFormatException exc) {
                  }
                  objectXmlNodes =
                      CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader()
                          .getDefectAssignedTo("" + id)), "list/object");
                  for (int i = 0; i < objectXmlNodes.getLength(); i++) {
                     oneOfTheInvolvedUserId = Integer.parseInt(objectXmlNodes.item(i).getAttributes().getNamedItem("id").getNodeValue());
                     if (!involvedUsersId.contains(oneOfTheInvolvedUserId)) {
                        involvedUsersId.add(oneOfTheInvolvedUserId);
                     }
                  }
                  objectXmlNodes =
                      CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader()
                          .getDefectCcUserIds("" + id)), "list/object");
                  for (int i = 0; i < objectXmlNodes.getLength(); i++) {
                     oneOfTheInvolvedApprovalDLId =
                         Integer.parseInt(objectXmlNodes.item(i).getAttributes().getNamedItem("id").getNodeValue());
                     if (!involvedUsersId.contains(oneOfTheInvolvedApprovalDLId)) {
                        involvedUsersId.add(oneOfTheInvolvedApprovalDLId);
                     }
                  }
               }
            }
            break;
         default:
            // An unknown type is traced at level 2 but still returns the ids from the first query.
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel crt comp]  ",
                "type not recognized!");
            break;
      }
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ",
          "involved users: " + involvedUsersId);
      return involvedUsersId;
   }

   /**
    * Sends an e-mail notification about a message on a node to the involved users.
    */
   public static void sendNotificationEmail(final short type, final int id, final String name, final String message,
       final String senderName, final Vector involvedUsers, final boolean notifySender, final boolean notifyOthers,
       final CLocalization localization) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ",
          "Sending the message email notification");
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ",
          "- node type     = " + type);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ", "- node id       = "
          + id);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ", "- node name     = "
          + name);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ", "- message       = "
          + message);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ", "- involvedUsers = "
          + involvedUsers);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ", "- senderName    = "
          + senderName);

      String xmlMailData = null;
      String xmlMailMessageId = null;
      // treeType is the group of the node type and is sent next to the raw type.
      final short treeType = NodeInfo2.typeGroup(type);

      // The payload is a sequence of sibling elements with no enclosing root element.
      final StringBuffer xmlBuffer = new StringBuffer();
      xmlBuffer.append("<treeType>" + treeType + "</treeType>");
      xmlBuffer.append("<type>" + type + "</type>");
      xmlBuffer.append("<id>" + id + "</id>");
      // The name and the sender are escaped, so markup characters in them do not change the XML.
      xmlBuffer.append("<name>" + CTextUtils.escapeAttributeString(name) + "</name>");
      xmlBuffer.append("<sender>" + CTextUtils.escapeAttributeString(senderName) + "</sender>");
      // get the embedded image if any (message only )
      final Vector embeddedImagesStored = ErrorHandler2.downloadPseudoHtmlImages(message);

      // random id passed to the html conversion and to the notification together with the images
      xmlMailMessageId = "" + Math.round((Math.random() * (double)Integer.MAX_VALUE));

      // The message is converted from pseudo-HTML and wrapped in CDATA. The same random id goes to
      // the conversion and to NotificationMessage, so both refer to the same embedded images.
      xmlBuffer.append("<message><![CDATA[" +
          CConversionUtils.pseudoHtmlToHtml(message, true, false, true, true, xmlMailMessageId) + "]]></message>");
      xmlMailData = xmlBuffer.toString();

      final Vector involvedEmails = new Vector();
      String lastInvolvedEmail;
      // Each user id is turned into a string and looked up. Two users sharing an address produce
      // one recipient.
      for (int i = 0; i < involvedUsers.size(); i++) {
         lastInvolvedEmail = ServiceLocator.getReader().getUserEmail("" + involvedUsers.get(i));
         if (!involvedEmails.contains(lastInvolvedEmail)) {
            involvedEmails.add(lastInvolvedEmail);
         }
      }
      // An empty vector is passed as the second recipient list. The notification is started here
      // and the method returns after printing its end marker.
      final NotificationMessage nm =
          new NotificationMessage(involvedEmails, new Vector(), notifySender, notifyOthers, xmlMailData,
              embeddedImagesStored, xmlMailMessageId);
      nm.start();
      System.out.println("- - - - end sendMessageEmailNotification()");
   }
}
