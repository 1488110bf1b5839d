package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields and only static methods; the only shared state it touches lives in AppSettings,
 * AppContext and the reader, inserter and deleter that ServiceLocator hands out.
 */
public class CopyHelper implements ImportTask, IConstants
{   
	//
	public static int copySut(ResultsTabsPanel parent, FilterableTreeNode sourceNode, NodeInfo2 destinationNode, boolean checked, boolean keepRelations)
	{
		// Copies one SUT into destinationNode's folder and returns the new SUT id, or -1 when the
		// source form cannot be read or a required insert fails. The user object of sourceNode
		// must be a NodeInfo2. checked asks for a collision-free name, and keepRelations also
		// copies the SUT's requirement links.
		NodeInfo2 source = (NodeInfo2)sourceNode.getUserObject();
		// copy SUT
		int insertedSutId;
		// build unique name (if needed)
		String newSutName = "";
		// The name is cut to its first 113 characters before UniqueNameGenerator builds the copy
		// name from it. When checked is false the full, uncut source name is reused as is.
		String sutName = CTextUtils.left(source.getName(), 113);
		if (checked)
		{
			// Uniqueness is checked in the sut_name column of table_sut, among rows whose
			// folder_id equals the destination id.
			newSutName = UniqueNameGenerator.makeCopyNameAlt("table_sut","sut_name","folder_id",sutName,destinationNode.getId());
		}
		else
		{
			newSutName = source.getName();
		}
		// get original sut param
		Node sutParam = ServiceLocator.getReader().getSutFormNode(source.getId()+"",false,AppSettings.localization,AppSettings.currentTimetagId+"");
		if (sutParam == null)
		{
			return -1;
		}
		// Fields are picked from the form by formItem id. Items 2, 7 and 8 keep their text in a
		// value attribute, while items 4, 5 and 6 keep it as element content, hence the two XPath
		// shapes.
		String newSutReleaseVersion = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='2']/@value");
		String newSutPlatform = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='7']/@value");
		String newSutRevision = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='8']/@value");
		String newSutDescription = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='4']");
		String newSutContext = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='5']");
		String newSutMiscellaneous = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='6']");
		// insert SUT
		insertedSutId = ServiceLocator.getInserter().createSut(destinationNode.getId()+"",newSutName);
		if (insertedSutId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSut();
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_sut","sut",source.getId()+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		int someInt;
		// The loop stops at the first attachment whose row or contents cannot be copied, so the
		// later attachments are not copied. The failure is only traced, and the SUT copy carries
		// on. In this overload an attachment row whose contents failed is kept.
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			// Each object node must carry a numeric id attribute; a missing attribute or a
			// non-numeric value throws out of the whole copy.
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_sut","sut_id",insertedSutId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_sut",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment content !!!");
					break;
				}
			}
		}
		// save into DB all the SUT infos
		int insertedSutDataId = ServiceLocator.getInserter().createSutData(insertedSutId+"",newSutReleaseVersion,newSutPlatform,newSutRevision,newSutDescription,
		                                    newSutContext,newSutMiscellaneous,"1","0");
		// The content row holds the fields read from the form and is separate from the SUT header
		// row. Its id, not the SUT id, is what tagSut and insertAttributes receive below.
		if (insertedSutDataId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSut();
			return -1;
		}
		// "issue" SUT (changes status)
		someInt = ServiceLocator.getInserter().tagSut(insertedSutDataId+"","10");
		// tagSut gets the new content id and the status string "10", the same value each copy
		// method here passes to its tag call. A result of 0 or less counts as failure.
		if (someInt <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSut();
			return -1;
		}
		// copy SUT parameters
		someInt = insertAttributes((short)11,ServiceLocator.getReader().getCurrentSutDataId(source.getId()+""),insertedSutDataId+"");
		// insertAttributes copies the custom field values of the source's current content row onto
		// the new content row under object type code 11. Only a negative result is a failure, so
		// copying zero values is accepted.
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSut();
			return -1;
		}
		// copy the relations SUT <-> requirement
		if (keepRelations)
		{
			// get requirements linked to source SUT
			Vector sutIds = new Vector();
			// Links are read for a one-element id list with connector index 0 only; the session
			// overload queries every configured connector instead.
			sutIds.add(source.getId()+"");
			String xmlSutLinks = ServiceLocator.getReader().getRequirementsLinkedToSuts(0,sutIds,AppSettings.currentTimetagId+"");
			Document xmlSutLinksDoc = CXmlDocumentFactory.createXMLDoc(xmlSutLinks);
			Vector requirements = new Vector();
			NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlSutLinksDoc,"list/object");
			for (int i=0 ; i<nodes.getLength() ; i++)
			{
				// Each linked object's id attribute is turned into an Integer, the form
				// linkRequirementsToSut expects in its vector.
				requirements.add(Integer.valueOf(Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue())));
			}
			// process requirements links
			if (requirements.size() > 0)
			{
				// insert relations SUT <-> requirement
				someInt = ServiceLocator.getInserter().linkRequirementsToSut(requirements,insertedSutId+"");
				// A count lower than the number of requirements is only traced, and the copy still
				// succeeds. Coverage processing then runs with a flag that is true when at least
				// one link was inserted.
				if (someInt != requirements.size())
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","could not copy the links to the requirements " + requirements);
				}
				TriggerCoverageProcessor.processItem(parent,null,insertedSutId,someInt>0);
			}
		}		
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The change entry uses type "11", the new SUT id, the timezoned current time, the current
		// user and the text "source --> destination" made of bracketed ids and names. Its result
		// is not checked.
		ServiceLocator.getInserter().insertChange("11",insertedSutId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",source.bracketedUniqueId() + " " + source.getName() + " --> " + destinationNode.bracketedUniqueId() + " " + destinationNode.getName());
		// return the id of the new SUT
		return insertedSutId;
	}
	/**
	 * Session-driven twin of the tree-node copySut: localization, timetag and user come from the
	 * session attributes, and failures return -1 without error dialogs or rollback calls.
	 * Requirement links are copied for every configured connector, and an attachment row whose
	 * contents could not be copied is deleted.
	 */
	public static int copySut(HttpSession session, short sourceType, int sourceId, String sourceName, short destinationType, int destinationId, boolean checked, boolean keepRelations)
	{
		//
		String tableName = NodeInfo2.tableName(sourceType);
		//
		int insertedSutId;
		// build unique name (if needed)
		String newSutName = "";
		// As in the tree-node overload, only the generated unique name is built from the
		// 113-character prefix; otherwise sourceName is reused unchanged.
		String sutName = CTextUtils.left(sourceName, 113);
		if (checked)
		{
			newSutName = UniqueNameGenerator.makeCopyNameAlt("table_sut","sut_name","folder_id",sutName,destinationId);
		}
		else
		{
			newSutName = sourceName;
		}
		// get original SUT param
		Node sutParam = ServiceLocator.getReader().getSutFormNode(sourceId+"",false,(CLocalization)session.getAttribute("localization"),session.getAttribute("timetag_id") + "");
		if (sutParam == null)
		{
			return -1;
		}
		String newSutReleaseVersion = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='2']/@value");
		String newSutPlatform = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='7']/@value");
		String newSutRevision = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='8']/@value");
		String newSutDescription = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='4']");
		String newSutContext = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='5']");
		String newSutMiscellaneous = CXmlDocumentFactory.getNodeStringValueFromXPath(sutParam,"formItem[@id='6']");
		// insert SUT
		insertedSutId = ServiceLocator.getInserter().createSut(destinationId+"",newSutName);
		// No rollback hook is called here or on the later failure paths; the caller only sees -1.
		if (insertedSutId <= 0)
		{
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_sut","sut",sourceId+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		int someInt;
		// The loop has the same stop-at-first-failure rule as the tree-node overload.
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_sut","sut_id",insertedSutId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				System.err.println("couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_sut",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					System.err.println("couldn't copy the attachment content !!!");
					// drop the attachment whose content could not be copied
					Vector itemIds = new Vector();
					itemIds.add(Integer.valueOf(insertedAttachmentId));
					// The deleter receives a one-element vector holding the new attachment id,
					// along with the table name derived from sourceType, before the loop stops.
					ServiceLocator.getDeleter().deleteAttachments(itemIds,tableName);
					break;
				}
			}
		}
		// save into DB all the SUT infos
		int insertedSutDataId = ServiceLocator.getInserter().createSutData(insertedSutId+"",newSutReleaseVersion,newSutPlatform,newSutRevision,newSutDescription,
		                                    newSutContext,newSutMiscellaneous,"1","0");
		if (insertedSutDataId <= 0)
		{
			return -1;
		}
		// "issue" SUT (changes status)
		someInt = ServiceLocator.getInserter().tagSut(insertedSutDataId+"","10");
		if (someInt <= 0)
		{
			return -1;
		}
		// copy SUT parameters
		someInt = insertAttributes((short)11,ServiceLocator.getReader().getCurrentSutDataId(sourceId+""),insertedSutDataId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// copy the relations SUT <-> requirement
		if (keepRelations)
		{
			Vector requirements = null;
			int linkedCount = 0;
			// Each connector index from 0 up to requirementConfigBackup.nbConnectors is queried
			// separately. requirements is rebuilt for each connector, and linkedCount sums the
			// links inserted across all of them.
			for (int i=0 ; i<AppContext.requirementConfigBackup.nbConnectors ; i++)
			{
				// get requirements linked to source SUT
				Vector sutIds = new Vector();
				sutIds.add(sourceId+"");
				String xmlSutLinks = ServiceLocator.getReader().getRequirementsLinkedToSuts(i,sutIds,session.getAttribute("timetag_id")+"");
				Document xmlSutLinksDoc = CXmlDocumentFactory.createXMLDoc(xmlSutLinks);
				requirements = new Vector();
				NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlSutLinksDoc,"list/object");
				for (int j=0 ; j<nodes.getLength() ; j++)
				{
					// Ids are collected per connector, so the same requirement id can appear again
					// under another connector.
					requirements.add(Integer.valueOf(Integer.parseInt(nodes.item(j).getAttributes().getNamedItem("id").getNodeValue())));
				}
				// process requirements links
				if (requirements.size() > 0)
				{
					// insert relations SUT <-> requirement
					someInt = ServiceLocator.getInserter().insertSutRequirementLink(i,requirements,insertedSutId+"");
					// The insert takes the connector index as well, so links land under the
					// connector they were read from.
					linkedCount += someInt;
					if (someInt != requirements.size())
					{
						System.err.println("could not copy the links to the requirements " + requirements);
					}
				}
			}
			// Coverage processing runs once after all connectors, and it runs even when nothing
			// was linked, with the flag false in that case. The tree-node overload only calls it
			// when links were found.
			TriggerCoverageProcessor.processItemById(insertedSutId,linkedCount>0,(CLocalization)session.getAttribute("localization"),session.getAttribute("timetag_id")+"");
		}		
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The log text ends with the new SUT name, where the tree-node overload writes the
		// destination's name.
		ServiceLocator.getInserter().insertChange("11",insertedSutId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName + " --> " + NodeInfo2.bracketedIdFor(destinationType,destinationId) + " " + newSutName);
		// return the id of the new SUT
		return insertedSutId;
	}
	
	
	//
	public static int copyRequirement(ResultsTabsPanel parent, FilterableTreeNode sourceNode, NodeInfo2 destinationNode, boolean checked, boolean keepRelations)
	{
		// Copies one requirement into destinationNode and returns the new requirement id or -1.
		// The type, description, notes, linked SUT name and flags are read from the requirement
		// form. keepRelations copies links to specifications or to tests, depending on the
		// lifecycle setting.
		NodeInfo2 source = (NodeInfo2)sourceNode.getUserObject();
		// tableName is only used to delete an attachment row whose contents failed to copy.
		String tableName = NodeInfo2.tableName(source.getType());
		// copy requirement
		int insertedRequirementId = -1;
		int someInt = -1;
		// build unique name
		String newRequirementName = "";
		String requirementName = CTextUtils.left(source.getName(), 113);
		if (checked)
		{
			// Uniqueness is checked in the requirement_name column of table_req_int, within the
			// destination folder.
			newRequirementName = UniqueNameGenerator.makeCopyNameAlt("table_req_int","requirement_name","folder_id",requirementName,destinationNode.getId());
		}
		else
		{
			newRequirementName = source.getName();
		}
		// get original requirement param
		Node requirementParam = ServiceLocator.getReader().getRequirementNode(source.getId()+"",false,AppSettings.localization,AppSettings.currentTimetagId+"");
		if (requirementParam == null)
		{
			return -1;
		}
		int newRequirementTypeId;
		String newRequirementExternalRef = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='6']/@value");
		// If the external reference in item 6 parses to type 1, the type id is fixed at 10.
		// Otherwise it is looked up from the type label held in item 1's value.
		if (RequirementUtils.parseType(newRequirementExternalRef) == 1)
		{
			newRequirementTypeId = 10;
		}
		else
		{
			newRequirementTypeId = RequirementUtils.findRequirementTypeId(CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='1']/@value"));
		}
		String newRequirementDescription = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='3']");
		String newRequirementNotes = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='5']/@value");
		String newRequirementLinkedSutName = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='4']/@value");
		String newRequirementFlags = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='8']/@value");
		// Item 8 holds the flag value in its value attribute and four flag parts in its parameters
		// attribute, separated by semicolons. For example "1;0;0;2" gives flag0=1, flag1=0,
		// flag2=0, flag3=2. Fewer than four parts, or a non-numeric part, throws before anything
		// is inserted.
		String allFlagsString = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='8']/@parameters");
		String[] allFlags = allFlagsString.split(";");
		short flag0 = Short.parseShort(allFlags[0]);
		short flag1 = Short.parseShort(allFlags[1]);
		short flag2 = Short.parseShort(allFlags[2]);
		short flag3 = Short.parseShort(allFlags[3]);
		// insert requirement
		insertedRequirementId = ServiceLocator.getInserter().createIntegratedRequirement(destinationNode.getId()+"",newRequirementName);
		// From here failures show the SQL error and call rollbackRequirement, since the header row
		// now exists.
		if (insertedRequirementId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackRequirement();
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_req_int","requirement",source.getId()+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		// Unlike the tree-node SUT copy, this loop deletes the attachment row whose contents
		// failed before stopping.
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_req_int","requirement_id",insertedRequirementId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_req_int",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment content !!!");
					// drop the attachment whose content could not be copied
					Vector itemIds = new Vector();
					itemIds.add(Integer.valueOf(insertedAttachmentId));
					ServiceLocator.getDeleter().deleteAttachments(itemIds,tableName);
					break;
				}
			}
		}
		// createRequirementData receives the four flags back as strings between a leading "0" and
		// the raw flag value, with "1" last; the session overload passes the same constants.
		int insertedRequirementContentId = ServiceLocator.getInserter().createRequirementData(insertedRequirementId+"",newRequirementDescription,newRequirementTypeId+"",newRequirementLinkedSutName,newRequirementNotes,
		                                    "0",flag0+"",flag1+"",flag2+"",flag3+"",newRequirementFlags,"1");
		if (insertedRequirementContentId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackRequirement();
			return -1;
		}
		// "issue" requirement (changes status)
		someInt = ServiceLocator.getInserter().tagRequirement(insertedRequirementContentId+"","10");
		if (someInt <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackRequirement();
			return -1;
		}
		// copy requirement parameters
		someInt = insertAttributes((short)4,ServiceLocator.getReader().getRequirementLastContentId(source.getId()+""),insertedRequirementContentId+"");
		// Custom fields are copied from the source's last content id to the new content id under
		// object type code 4. Only a negative result aborts.
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackRequirement();
			return -1;
		}
		// copy the relations requirement <-> spec or test
		if (keepRelations)
		{
			// The two vectors are reassigned for each connector; only the last one survives the
			// loop, and nothing reads them after it.
			Vector specifications = null;
			Vector tests = null;
			int linkedCount = 0;
			// process all the connectors
			for (int i=0 ; i<AppContext.requirementConfigBackup.nbConnectors ; i++)
			{
				// get specifications or tests linked to the source requirement
				Vector requirementId = new Vector();
				requirementId.add(source.getId()+"");
				// The lifecycle setting is read for each connector. When specifications are in the
				// lifecycle, links go from requirement to specification, otherwise from
				// requirement to test, and both branches add to linkedCount.
				if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
				{
					// Specifications are read per connector index i for the current timetag. The
					// insert below takes only the vector and the new id.
					Document specificationXmlTree = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSpecificationsLinkedToRequirements(i,requirementId,AppSettings.currentTimetagId+""));
					specifications = new Vector();
					NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(specificationXmlTree,"list/object");
					for (int j=0 ; j<nodes.getLength() ; j++)
					{
						specifications.add(Integer.valueOf(Integer.parseInt(nodes.item(j).getAttributes().getNamedItem("id").getNodeValue())));
					}
					if (specifications.size() > 0)
					{
						// insert relations requirement <-> specification
						someInt = ServiceLocator.getInserter().linkSpecificationsToRequirement(specifications,insertedRequirementId+"");
						linkedCount += someInt;
						if (someInt != specifications.size())
						{
							CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","could not copy the links to the specifications " + specifications);
						}
					}
				}
				else
				{
					// Tests are read per connector index i for the current timetag.
					Document testXmlTree = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsLinkedToRequirements(i,requirementId,AppSettings.currentTimetagId+""));
					tests = new Vector();
					NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(testXmlTree,"list/object");
					for (int j=0 ; j<nodes.getLength() ; j++)
					{
						tests.add(Integer.valueOf(Integer.parseInt(nodes.item(j).getAttributes().getNamedItem("id").getNodeValue())));
					}
					if (tests.size() > 0)
					{
						// insert relations requirement <-> test
						someInt = ServiceLocator.getInserter().linkTestsToRequirement(tests,insertedRequirementId+"");
						linkedCount += someInt;
						// A short count is only traced. The links that were inserted still count
						// towards linkedCount.
						if (someInt != tests.size())
						{
							CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","could not copy the links to the tests " + tests);
						}
					}
				}
			}
			// Sync runs once after all connectors, flagged true when any specification or test
			// link was inserted, and it runs even when none were.
			RequirementUtils.syncRequirement(parent,null,insertedRequirementId,linkedCount>0);
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "4" with bracketed ids and names of source and destination.
		ServiceLocator.getInserter().insertChange("4",insertedRequirementId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",source.bracketedUniqueId() + " " + source.getName() + " --> " + destinationNode.bracketedUniqueId() + " " + destinationNode.getName());
		// return the id of the new requirement
		return insertedRequirementId;
	}
	/**
	 * Session-driven twin of the tree-node copyRequirement: the type lookup and sync use the
	 * session localization, the link reads use the session timetag, and each link insert receives
	 * the connector index. The lifecycle setting still comes from AppSettings. Failures return -1
	 * with no rollback call.
	 */
	public static int copyRequirement(HttpSession session, short sourceType, int sourceId, String sourceName, short destinationType, int destinationId, boolean checked, boolean keepRelations)
	{
		//
		String tableName = NodeInfo2.tableName(sourceType);
		//
		int insertedRequirementId = -1;
		int someInt = -1;
		// build unique name
		String newRequirementName = "";
		// The 113-character prefix is used only when checked asks for a generated unique name.
		String requirementName = CTextUtils.left(sourceName, 113);
		if (checked)
		{
			newRequirementName = UniqueNameGenerator.makeCopyNameAlt("table_req_int","requirement_name","folder_id",requirementName,destinationId);
		}
		else
		{
			newRequirementName = sourceName;
		}
		// get original requirement XML param
		Node requirementParam = ServiceLocator.getReader().getRequirementNode(sourceId+"",false,(CLocalization)session.getAttribute("localization"),session.getAttribute("timetag_id") + "");
		if (requirementParam == null)
		{
			return -1;
		}
		int newRequirementTypeId;
		String newRequirementExternalRef = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='6']/@value");
		if (RequirementUtils.parseType(newRequirementExternalRef) == 1)
		{
			newRequirementTypeId = 10;
		}
		else
		{
			// The label lookup is given the same session localization that was used to read the
			// form.
			newRequirementTypeId = RequirementUtils.findRequirementTypeId(CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='1']/@value"),(CLocalization)session.getAttribute("localization"));
		}
		String newRequirementDescription = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='3']");
		String newRequirementNotes = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='5']/@value");
		String newRequirementLinkedSutName = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='4']/@value");
		String newRequirementFlags = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='8']/@value");
		String allFlagsString = CXmlDocumentFactory.getNodeStringValueFromXPath(requirementParam,"formItem[@id='8']/@parameters");
		// The same four-part flag split applies, e.g. "0;1;0;0" gives flag1=1 and the others 0;
		// fewer parts throw before the insert.
		String[] allFlags = allFlagsString.split(";");
		short flag0 = Short.parseShort(allFlags[0]);
		short flag1 = Short.parseShort(allFlags[1]);
		short flag2 = Short.parseShort(allFlags[2]);
		short flag3 = Short.parseShort(allFlags[3]);
		// insert requirement
		insertedRequirementId = ServiceLocator.getInserter().createIntegratedRequirement(destinationId+"",newRequirementName);
		// From here on, a failure leaves the rows already written in place and returns -1.
		if (insertedRequirementId <= 0)
		{
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_req_int","requirement",sourceId+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_req_int","requirement_id",insertedRequirementId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				System.err.println("couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_req_int",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					System.err.println("couldn't copy the attachment content !!!");
					// drop the attachment whose content could not be copied
					Vector itemIds = new Vector();
					itemIds.add(Integer.valueOf(insertedAttachmentId));
					// The attachment row created just above is deleted before the loop stops,
					// using the table name derived from sourceType.
					ServiceLocator.getDeleter().deleteAttachments(itemIds,tableName);
					break;
				}
			}
		}
		int insertedRequirementContentId = ServiceLocator.getInserter().createRequirementData(insertedRequirementId+"",newRequirementDescription,newRequirementTypeId+"",newRequirementLinkedSutName,newRequirementNotes,
		                                    "0",flag0+"",flag1+"",flag2+"",flag3+"",newRequirementFlags,"1");
		if (insertedRequirementContentId <= 0)
		{
			return -1;
		}
		// "issue" requirement (changes status)
		someInt = ServiceLocator.getInserter().tagRequirement(insertedRequirementContentId+"","10");
		if (someInt <= 0)
		{
			return -1;
		}
		// copy requirement parameters
		someInt = insertAttributes((short)4,ServiceLocator.getReader().getRequirementLastContentId(sourceId+""),insertedRequirementContentId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// copy the relations requirement <-> spec or test
		if (keepRelations)
		{
			Vector specifications = null;
			Vector tests = null;
			int linkedCount = 0;
			// process all the connectors
			for (int i=0 ; i<AppContext.requirementConfigBackup.nbConnectors ; i++)
			{
				// get specifications or tests linked to the source requirement
				Vector requirementId = new Vector();
				requirementId.add(sourceId+"");
				if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
				{
					Document specificationXmlTree = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSpecificationsLinkedToRequirements(i,requirementId,session.getAttribute("timetag_id") + ""));
					specifications = new Vector();
					NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(specificationXmlTree,"list/object");
					for (int j=0 ; j<nodes.getLength() ; j++)
					{
						specifications.add(Integer.valueOf(Integer.parseInt(nodes.item(j).getAttributes().getNamedItem("id").getNodeValue())));
					}
					if (specifications.size() > 0)
					{
						// insert relations requirement <-> specification
						someInt = ServiceLocator.getInserter().insertRequirementSpecLink(i,specifications,insertedRequirementId+"");
						linkedCount += someInt;
						if (someInt != specifications.size())
						{
							System.err.println("could not copy the links to the specifications " + specifications);
						}
					}
				}
				else
				{
					Document testXmlTree = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsLinkedToRequirements(i,requirementId,session.getAttribute("timetag_id") + ""));
					tests = new Vector();
					NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(testXmlTree,"list/object");
					for (int j=0 ; j<nodes.getLength() ; j++)
					{
						tests.add(Integer.valueOf(Integer.parseInt(nodes.item(j).getAttributes().getNamedItem("id").getNodeValue())));
					}
					if (tests.size() > 0)
					{
						// insert relations requirement <-> test
						someInt = ServiceLocator.getInserter().insertRequirementTestLink(i,tests,insertedRequirementId+"");
						linkedCount += someInt;
						if (someInt != tests.size())
						{
							System.err.println("could not copy the links to the tests " + tests);
						}
					}
				}
			}
			// Sync gets the session localization and timetag, and a flag that is true when any
			// link was inserted across all connectors.
			RequirementUtils.syncRequirement(insertedRequirementId,linkedCount>0,(CLocalization)session.getAttribute("localization"),session.getAttribute("timetag_id")+"");
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The log text uses the raw destinationId rather than a bracketed id.
		ServiceLocator.getInserter().insertChange("4",insertedRequirementId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName + " --> " + destinationId + " " + newRequirementName);
		// return the id of the new requirement
		return insertedRequirementId;
	}
	
	
	//
	public static int copySpecification(ResultsTabsPanel parent, FilterableTreeNode sourceNode, NodeInfo2 destinationNode, boolean checked, boolean keepRelations)
	{
		// Copies one specification into destinationNode and returns the new specification id or
		// -1. keepRelations copies the specification's test links and then applies the coverage
		// change.
		NodeInfo2 source = (NodeInfo2)sourceNode.getUserObject();
		// copy specification
		int insertedSpecificationId;
		int someInt;
		// build unique name (if needed)
		String newSpecificationName = "";
		String specificationName = CTextUtils.left(source.getName(), 113);
		if (checked)
		{
			// Uniqueness is checked in the specification_name column of table_spec, within the
			// destination folder.
			newSpecificationName = UniqueNameGenerator.makeCopyNameAlt("table_spec","specification_name","folder_id",specificationName,destinationNode.getId());
		}
		else
		{
			newSpecificationName = source.getName();
		}
		// get original spec param
		Node specificationParam = ServiceLocator.getReader().createFormNode(source.getId()+"",false,AppSettings.localization,AppSettings.currentTimetagId+"");
		if (specificationParam == null)
		{
			return -1;
		}
		// Release version, addressee and notes come from the value attributes of items 1, 4 and 5;
		// the description is item 3's element content.
		String newSpecificationReleaseVersion = CXmlDocumentFactory.getNodeStringValueFromXPath(specificationParam,"formItem[@id='1']/@value");
		String newSpecificationDescription = CXmlDocumentFactory.getNodeStringValueFromXPath(specificationParam,"formItem[@id='3']");
		String newSpecificationAddressee = CXmlDocumentFactory.getNodeStringValueFromXPath(specificationParam,"formItem[@id='4']/@value");
		String newSpecificationNotes = CXmlDocumentFactory.getNodeStringValueFromXPath(specificationParam,"formItem[@id='5']/@value");
		// insert specification
		insertedSpecificationId = ServiceLocator.getInserter().createSpecification(destinationNode.getId()+"",newSpecificationName);
		// From here every failure shows the SQL error and calls rollbackSpecification.
		if (insertedSpecificationId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSpecification();
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_spec","specification",source.getId()+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		// The loop stops at the first failure, and an attachment row whose contents failed is kept
		// in this overload.
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_spec","specification_id",insertedSpecificationId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_spec",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment content !!!");
					break;
				}
			}
		}
		// The notes are passed before the addressee, the reverse of the order in which they were
		// read.
		int insertedSpecificationContentId = ServiceLocator.getInserter().insertSpecificationContent(insertedSpecificationId+"",newSpecificationReleaseVersion,newSpecificationDescription,
		                                    newSpecificationNotes,newSpecificationAddressee,"1","0");
		if (insertedSpecificationContentId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSpecification();
			return -1;
		}
		// "issue" specification (changes its status)
		someInt = ServiceLocator.getInserter().tagSpecification(insertedSpecificationContentId+"","10");
		if (someInt <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSpecification();
			return -1;
		}
		// copy specification parameters
		someInt = insertAttributes((short)5,ServiceLocator.getReader().getCurrentSpecificationDataId(source.getId()+""),insertedSpecificationContentId+"");
		// Custom fields move from the source's current content row to the new one under type code
		// 5. Zero copied values is accepted.
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSpecification();
			return -1;
		}
		// copy the relations spec <-> test
		if (keepRelations)
		{
			// get tests linked to source specification
			Vector specificationIds = new Vector();
			specificationIds.add(source.getId()+"");
			// Test links for specifications are read with no connector index, only the one-element
			// id list and the timetag.
			String allLinkedTestsXml = ServiceLocator.getReader().getTestsLinkedToSpecifications(specificationIds,AppSettings.currentTimetagId+"");
			Document allLinkedTestsDoc = CXmlDocumentFactory.createXMLDoc(allLinkedTestsXml);
			Vector tests = new Vector();
			NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(allLinkedTestsDoc,"list/object");
			for (int i=0 ; i<nodes.getLength() ; i++)
			{
				tests.add(Integer.valueOf(Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue())));
			}
			// process tests links
			if (tests.size() > 0)
			{
				// insert relations spec <-> test
				someInt = ServiceLocator.getInserter().linkTestsToSpecification(tests,insertedSpecificationId+"");
				// A short count is traced, and the copy still succeeds.
				if (someInt != tests.size())
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","could not copy the links to the tests " + tests);
				}
				// The coverage change is applied only when linked tests were found. Its flag is
				// true when at least one link was inserted.
				ReportStatusPriority.applyCoverageChange(parent,null,insertedSpecificationId,someInt>0);
			}
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "5" with source and destination bracketed ids and names.
		ServiceLocator.getInserter().insertChange("5",insertedSpecificationId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",source.bracketedUniqueId() + " " + source.getName() + " --> " + destinationNode.bracketedUniqueId() + " " + destinationNode.getName());
		// return the id of the new specification
		return insertedSpecificationId;
	}
	/**
	 * Session-driven twin of the tree-node copySpecification: form, link and coverage calls take
	 * the session localization and timetag. An attachment row whose contents failed is deleted.
	 * Failures return -1 with no rollback call.
	 */
	public static int copySpecification(HttpSession session, short sourceType, int sourceId, String sourceName, short destinationType, int destinationId, boolean checked, boolean keepRelations)
	{
		//
		String tableName = NodeInfo2.tableName(sourceType);
		//
		int insertedSpecificationId;
		int someInt;
		// build unique name (if needed)
		String newSpecificationName = "";
		String specificationName = CTextUtils.left(sourceName, 113);
		if (checked)
		{
			newSpecificationName = UniqueNameGenerator.makeCopyNameAlt("table_spec","specification_name","folder_id",specificationName,destinationId);
		}
		else
		{
			newSpecificationName = sourceName;
		}
		// get original specification XML param
		Node specificationParam = ServiceLocator.getReader().createFormNode(sourceId+"",false,(CLocalization)session.getAttribute("localization"),session.getAttribute("timetag_id") + "");
		if (specificationParam == null)
		{
			return -1;
		}
		String newSpecificationReleaseVersion = CXmlDocumentFactory.getNodeStringValueFromXPath(specificationParam,"formItem[@id='1']/@value");
		String newSpecificationDescription = CXmlDocumentFactory.getNodeStringValueFromXPath(specificationParam,"formItem[@id='3']");
		String newSpecificationAddressee = CXmlDocumentFactory.getNodeStringValueFromXPath(specificationParam,"formItem[@id='4']/@value");
		String newSpecificationNotes = CXmlDocumentFactory.getNodeStringValueFromXPath(specificationParam,"formItem[@id='5']/@value");
		// insert specification
		insertedSpecificationId = ServiceLocator.getInserter().createSpecification(destinationId+"",newSpecificationName);
		// After this point a failure leaves the rows already written in place and returns -1.
		if (insertedSpecificationId <= 0)
		{
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_spec","specification",sourceId+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_spec","specification_id",insertedSpecificationId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				System.err.println("couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_spec",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					System.err.println("couldn't copy the attachment content !!!");
					// drop the attachment whose content could not be copied
					Vector itemIds = new Vector();
					itemIds.add(Integer.valueOf(insertedAttachmentId));
					// The deleter removes the one attachment row just created, under the table
					// name derived from sourceType.
					ServiceLocator.getDeleter().deleteAttachments(itemIds,tableName);
					break;
				}
			}
		}
		int insertedSpecificationContentId = ServiceLocator.getInserter().insertSpecificationContent(insertedSpecificationId+"",newSpecificationReleaseVersion,newSpecificationDescription,
		                                    newSpecificationNotes,newSpecificationAddressee,"1","0");
		if (insertedSpecificationContentId <= 0)
		{
			return -1;
		}
		// "issue" specification (changes its status)
		someInt = ServiceLocator.getInserter().tagSpecification(insertedSpecificationContentId+"","10");
		if (someInt <= 0)
		{
			return -1;
		}
		// copy specification parameters
		someInt = insertAttributes((short)5,ServiceLocator.getReader().getCurrentSpecificationDataId(sourceId+""),insertedSpecificationContentId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// copy the relations spec <-> test
		if (keepRelations)
		{
			// get tests linked to source specification
			Vector specificationIds = new Vector();
			specificationIds.add(sourceId+"");
			// Linked tests are read for the session timetag.
			String allLinkedTestsXml = ServiceLocator.getReader().getTestsLinkedToSpecifications(specificationIds,session.getAttribute("timetag_id") + "");
			Document allLinkedTestsDoc = CXmlDocumentFactory.createXMLDoc(allLinkedTestsXml);
			Vector tests = new Vector();
			NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(allLinkedTestsDoc,"list/object");
			for (int i=0 ; i<nodes.getLength() ; i++)
			{
				tests.add(Integer.valueOf(Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue())));
			}
			// process tests links
			if (tests.size() > 0)
			{
				// insert relations spec <-> test
				someInt = ServiceLocator.getInserter().linkTestsToSpecification(tests,insertedSpecificationId+"");
				if (someInt != tests.size())
				{
					System.err.println("could not copy the links to the tests " + tests);
				}
				// The coverage change runs only when tests were found, with the session
				// localization and timetag.
				ReportStatusPriority.applyCoverageChangeForNode(insertedSpecificationId,someInt>0,(CLocalization)session.getAttribute("localization"),session.getAttribute("timetag_id")+"");
			}
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The log text uses the raw destinationId and the new specification name.
		ServiceLocator.getInserter().insertChange("5",insertedSpecificationId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName + " --> " + destinationId + " " + newSpecificationName);
		// return the id of the new specification
		return insertedSpecificationId;
	}
	
	
	//
	public static int copyTest(ResultsTabsPanel parent, FilterableTreeNode sourceNode, NodeInfo2 destinationNode, boolean checked, boolean keepRelations)
	{
		// Copies a test and returns the new test id or -1. Content fields, test data, asset rule,
		// author and developer, custom fields, typed attributes, links, attachments and the log
		// entry are written first. Then manual test cases are copied through copyTestCase and
		// reusable ones through copyTestCaseLinked, all under the new test id.
		int newTestTypeId = -1;
		// The user object of sourceNode must be a TestNode here, not just a NodeInfo2.
		TestNode source = (TestNode)sourceNode.getUserObject();
		// copy test
		int insertedTestId;
		int someInt;
		// build unique name (if needed)
		String newTestName = "";
		String testName = CTextUtils.left(source.getName(), 113);
		if (checked)
		{
			// Uniqueness is checked in the test_name column of table_test, within the destination
			// folder.
			newTestName = UniqueNameGenerator.makeCopyNameAlt("table_test","test_name","folder_id",testName,destinationNode.getId());
		}
		else
		{
			newTestName = source.getName();
		}
		// get original test param
		Node testParam = ServiceLocator.getReader().getTestNode(source.getId()+"",false,AppSettings.localization,AppSettings.currentTimetagId+"");
		if (testParam == null)
		{
			return -1;
		}
		String newTestReferenceId = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='10']/@value");
		String newTestTestPlanId = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='2']/@value");
		String newTestPriority = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='3']/@value");
		// The duration text of item 6 is converted to milliseconds and stored as its decimal
		// string. For example, text that parses to one and a half hours becomes "5400000".
		long newTestLongDuration = CCalendarUtils.durationStringToMillisTime(CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='6']/@value"));
		String newTestDuration = newTestLongDuration + "";
		String newTestLastRevision = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='7']/@value");
		String newTestManagedBy = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='11']/@value");
		String newTestSummary = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='13']/@value");
		String newTestServiceIn = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='30']/@value");
		String newTestServiceOut = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='31']/@value");
		//
		Node testDataParam = ServiceLocator.getReader().getTestDataNode(source.getId()+"",false,AppSettings.localization,AppSettings.currentTimetagId+"");
		String newTestDataExpertise = CXmlDocumentFactory.getNodeStringValueFromXPath(testDataParam,"formItem[@id='1']");
		String newTestDataPrerequisites = CXmlDocumentFactory.getNodeStringValueFromXPath(testDataParam,"formItem[@id='2']");
		//
		String newTestAssetRule = ServiceLocator.getReader().getTestAssetRule(source.getId()+"");
		//
		String newTestAuthor = ServiceLocator.getReader().getTestAuthorId(source.getId()+"");
		String newTestDeveloper = ServiceLocator.getReader().getTestDeveloperId(source.getId()+"");
		// An empty developer id is replaced by the literal text "NULL" for insertTest; the author
		// id is passed as the reader returns it.
		if (newTestDeveloper.length() == 0)
		{
			newTestDeveloper = "NULL";
		}
		// insert test
		insertedTestId = ServiceLocator.getInserter().insertTest(newTestName,newTestDuration,newTestAuthor,newTestDeveloper,destinationNode.getId()+"");
		// The header, content and tag failures only show the SQL error. rollbackTest is called
		// from the custom-field step onwards.
		if (insertedTestId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			return -1;
		}
		// The content row receives prerequisites before expertise, the asset rule and the two
		// service values, with "1" as the final argument.
		int insertedTestContentId = ServiceLocator.getInserter().insertTestContent(insertedTestId+"",newTestReferenceId,newTestManagedBy,newTestSummary,newTestTestPlanId,newTestPriority,newTestDataPrerequisites,
		                                    newTestDataExpertise,newTestLastRevision,newTestAssetRule,newTestServiceIn,newTestServiceOut,"1");
		if (insertedTestContentId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			return -1;
		}
		// "issue" test
		someInt = ServiceLocator.getInserter().tagTest(insertedTestContentId+"","10");
		if (someInt <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			return -1;
		}
		// copy test parameters
		someInt = insertAttributes((short)6,ServiceLocator.getReader().getTestDataIdsByTag(source.getId()+""),insertedTestContentId+"");
		// Custom fields are copied from the source's data ids by tag to the new content row under
		// type code 6.
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackTest();
			return -1;
		}
		// get the list of parameters "attribute" set for the given test
		Node attributesParam = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestAttributes(source.getId()+"")).getFirstChild();
		// Each readAttributes call picks the attribute objects of one typeAttr from the same node,
		// giving a map from attribute id to unescaped value.
		Hashtable booleanAttributes = readAttributes(attributesParam,"boolean");
		Hashtable integerAttributes = readAttributes(attributesParam,"integer");
		Hashtable stringAttributes = readAttributes(attributesParam,"string");
		// copy attributes
		someInt = ServiceLocator.getInserter().addTestBooleanAttributes(booleanAttributes,insertedTestId+"");
		// Only a result of exactly -1 is treated as failure, and it is only traced; the copy
		// continues either way. The integer and string inserts below follow the same rule.
		if (someInt == -1)
		{
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","could not copy boolean attributes " + booleanAttributes);
		}
		someInt = ServiceLocator.getInserter().addTestIntegerAttributes(integerAttributes,insertedTestId+"");
		if (someInt == -1)
		{
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","could not copy integer attributes " + integerAttributes);
		}
		someInt = ServiceLocator.getInserter().addTestStringAttributes(stringAttributes,insertedTestId+"");
		if (someInt == -1)
		{
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","could not copy string attributes " + stringAttributes);
		}
		// copy the relations test <-> requirements
		// copy the relations test <-> spec
		if (keepRelations)
		{
			Vector testId = new Vector();
			testId.add(source.getId()+"");
			// Only one direction of links is copied: specifications when the lifecycle setting is
			// on, requirements otherwise. The requirement lookup here uses connector 0 only.
			if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
			{
				//
				// LINK WITH SPECIFICATIONS
				//
				// get specifications linked to given test
				String allLinkedSpecificationsXml = ServiceLocator.getReader().getSpecificationsLinkedToTests(testId);
				Document allLinkedSpecificationsDoc = CXmlDocumentFactory.createXMLDoc(allLinkedSpecificationsXml);
				Vector specifications = new Vector();
				NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(allLinkedSpecificationsDoc,"list/object");
				for (int i=0 ; i<nodes.getLength() ; i++)
				{
					specifications.add(Integer.valueOf(Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue())));
				}
				if (specifications.size() > 0)
				{
					someInt = ServiceLocator.getInserter().linkSpecificationsToTest(specifications,insertedTestId+"");
					// A short count is only traced, and the test copy goes on.
					if (someInt != specifications.size())
					{
						CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","could not copy the links to the specifications " + specifications);
					}
				}
			}
			else
			{
				//
				// LINK WITH REQUIREMENTS
				//
				// get requirements linked to given test
				String allLinkedRequirementsXml = ServiceLocator.getReader().getRequirementsLinkedToTests(0,testId);
				Document allLinkedRequirementsDoc = CXmlDocumentFactory.createXMLDoc(allLinkedRequirementsXml);
				Vector requirements = new Vector();
				NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(allLinkedRequirementsDoc,"list/object");
				for (int i=0 ; i<nodes.getLength() ; i++)
				{
					requirements.add(Integer.valueOf(Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue())));
				}
				if (requirements.size() > 0)
				{
					someInt = ServiceLocator.getInserter().linkRequirementsToTest(requirements,insertedTestId+"");
					if (someInt != requirements.size())
					{
						CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","could not copy the links to the requirements " + requirements);
					}
				}
			}
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_test","test",source.getId()+"");
		// In copyTest the attachments are copied after the links, but still before the log entry
		// and the test cases.
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			// The loop stops at the first failed attachment; in this overload the row of an
			// attachment whose contents failed is kept.
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_test","test_id",insertedTestId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_test",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment content !!!");
					break;
				}
			}
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The log entry is written before any test case is copied, so it remains even if a later
		// test case copy returns -1.
		ServiceLocator.getInserter().insertChange("6",insertedTestId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",source.bracketedUniqueId() + " " + source.getName() + " --> " + newTestName);
		// copy testcases
		// search for referenced (and meta) testcases and copy them
		String testcasesXml = ServiceLocator.getReader().getManualTestCases(source.getId()+"");
		// The manual test case XML has no single root, so it is wrapped in the XmlNodeDecoder root
		// tags before parsing. The XPath then takes the testcase-typed object children of that
		// root object.
		Document testcasesDoc = CXmlDocumentFactory.createXMLDoc(XmlNodeDecoder.rootOpenTag() + testcasesXml + XmlNodeDecoder.rootCloseTag());
		// dataTracker maps a source case's dataIdOrRCaseId to the content id of its first copy, so
		// later cases sharing that content are linked to the same new content. For example, cases
		// A and B both carry "57": A is copied with fresh content, whose new id is stored under
		// "57", and B is then copied with that id and only linked.
		HashMap dataTracker = new HashMap();
		// process the referenced testcases
		NodeList tcs = CXmlDocumentFactory.getNodeObjListFromXPath(testcasesDoc,"object/object[@type='testcase']");
		String tcId;
		String tcName;
		String tcDataId;
		NamedNodeMap attrs;
		for (int i=0 ; i<tcs.getLength() ; i++)
		{
			// extract testcase informations
			attrs = tcs.item(i).getAttributes();
			tcId = attrs.getNamedItem("id").getNodeValue();
			tcName = attrs.getNamedItem("name").getNodeValue();
			tcDataId = attrs.getNamedItem("dataIdOrRCaseId").getNodeValue();
			// simulate source treenode object for testcase
			FilterableTreeNode treeNode = new FilterableTreeNode();
			TestNode tNode = new TestNode((short)7,Integer.parseInt(tcId),tcName);
			treeNode.setUserObject(tNode);
			// process copy(s)
			if (!dataTracker.containsKey(tcDataId))
			{
				// copy from XML description and create testcase content
				int newTcId = copyTestCase(parent,insertedTestId,treeNode,null,checked,true);
				// check error
				if (newTcId < 0)
				{
					// A failed case stops the whole test copy, and rollbackTest runs even though
					// the test rows are already written.
					ErrorHandler2.showSqlAccessError();
					PanelNavigator.rollbackTest();
					return -1;
				}
				// save testcase data id
				dataTracker.put(tcDataId,ServiceLocator.getReader().getTestcaseDataIdsByTag(newTcId+""));
			}
			else
			{
				// create testcase and link with already existing content
				int newTcId = copyTestCase(parent,insertedTestId,treeNode,(String)dataTracker.get(tcDataId),checked,true);
				// check error
				if (newTcId < 0)
				{
					ErrorHandler2.showSqlAccessError();
					PanelNavigator.rollbackTest();
					return -1;
				}
			}
		}
		// process the reusable testcases
		testcasesXml = ServiceLocator.getReader().getReusableTestCases(source.getId()+"");
		// Reusable test cases go through copyTestCaseLinked with their own dataIdOrRCaseId as the
		// content to link; dataTracker is not consulted for them.
		testcasesDoc = CXmlDocumentFactory.createXMLDoc(XmlNodeDecoder.rootOpenTag() + testcasesXml + XmlNodeDecoder.rootCloseTag());
		tcs = CXmlDocumentFactory.getNodeObjListFromXPath(testcasesDoc,"object/object[@type='testcase']");
		for (int i=0 ; i<tcs.getLength() ; i++)
		{
			// extract testcase informations
			attrs = tcs.item(i).getAttributes();
			tcId = attrs.getNamedItem("id").getNodeValue();
			tcName = attrs.getNamedItem("name").getNodeValue();
			tcDataId = attrs.getNamedItem("dataIdOrRCaseId").getNodeValue();
			// simulate source treenode object for testcase
			FilterableTreeNode treeNode = new FilterableTreeNode();
			TestNode tNode = new TestNode((short)7,Integer.parseInt(tcId),tcName);
			treeNode.setUserObject(tNode);
			// process copy
			int newTcId = copyTestCaseLinked(parent,insertedTestId,treeNode,tcDataId);
			// check error
			if (newTcId < 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackTest();
				return -1;
			}
		}
		//
		return insertedTestId;
	}
	public static int copyTest(HttpSession session, short sourceType, int sourceId, String sourceName, short destinationType, int destinationId, boolean checked, boolean keepRelations)
	{
		// Session-driven twin of the tree-node copyTest. Requirement links loop over every
		// connector through insertTestRequirementLink. An attachment row whose contents failed is
		// deleted. The log includes the bracketed destination, and test cases go through the
		// session overloads with raw ids. No error dialogs or rollback calls are made.
		int newTestTypeId = -1;
		//
		String tableName = NodeInfo2.tableName(sourceType);
		//
		int insertedTestId;
		int someInt;
		// build unique name (if needed)
		String newTestName = "";
		String testName = CTextUtils.left(sourceName, 113);
		if (checked)
		{
			newTestName = UniqueNameGenerator.makeCopyNameAlt("table_test","test_name","folder_id",testName,destinationId);
		}
		else
		{
			newTestName = sourceName;
		}
		// get original test XML param
		Node testParam = ServiceLocator.getReader().getTestNode(sourceId+"",false,(CLocalization)session.getAttribute("localization"),session.getAttribute("timetag_id") + "");
		if (testParam == null)
		{
			return -1;
		}
		String newTestReferenceId = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='10']/@value");
		String newTestTestPlanId = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='2']/@value");
		String newTestPriority = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='3']/@value");
		// The item 6 duration is stored in milliseconds, e.g. text worth two minutes becomes
		// "120000".
		long newTestLongDuration = CCalendarUtils.durationStringToMillisTime(CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='6']/@value"));
		String newTestDuration = newTestLongDuration + "";
		String newTestLastRevision = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='7']/@value");
		String newTestManagedBy = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='11']/@value");
		String newTestSummary = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='13']/@value");
		String newTestServiceIn = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='30']/@value");
		String newTestServiceOut = CXmlDocumentFactory.getNodeStringValueFromXPath(testParam,"formItem[@id='31']/@value");
		//
		Node testDataParam = ServiceLocator.getReader().getTestDataNode(sourceId+"",false,(CLocalization)session.getAttribute("localization"),session.getAttribute("timetag_id") + "");
		String newTestDataExpertise = CXmlDocumentFactory.getNodeStringValueFromXPath(testDataParam,"formItem[@id='1']");
		String newTestDataPrerequisites = CXmlDocumentFactory.getNodeStringValueFromXPath(testDataParam,"formItem[@id='2']");
		//
		String newTestAssetRule = ServiceLocator.getReader().getTestAssetRule(sourceId+"");
		//
		String newTestAuthor = ServiceLocator.getReader().getTestAuthorId(sourceId+"");
		String newTestDeveloper = ServiceLocator.getReader().getTestDeveloperId(sourceId+"");
		// As in the tree-node overload, an empty developer id is sent as the text "NULL".
		if (newTestDeveloper.length() == 0)
		{
			newTestDeveloper = "NULL";
		}
		// insert test
		insertedTestId = ServiceLocator.getInserter().insertTest(newTestName,newTestDuration,newTestAuthor,newTestDeveloper,destinationId+"");
		if (insertedTestId <= 0)
		{
			return -1;
		}
		int insertedTestContentId = ServiceLocator.getInserter().insertTestContent(insertedTestId+"",newTestReferenceId,newTestManagedBy,newTestSummary,newTestTestPlanId,newTestPriority,newTestDataPrerequisites,
		                                    newTestDataExpertise,newTestLastRevision,newTestAssetRule,newTestServiceIn,newTestServiceOut,"1");
		if (insertedTestContentId <= 0)
		{
			return -1;
		}
		// "issue" test
		someInt = ServiceLocator.getInserter().tagTest(insertedTestContentId+"","10");
		if (someInt <= 0)
		{
			return -1;
		}
		// copy test parameters
		someInt = insertAttributes((short)6,ServiceLocator.getReader().getTestDataIdsByTag(sourceId+""),insertedTestContentId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// get the list of parameters "attribute" set for the given test
		Node attributesParam = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestAttributes(sourceId+"")).getFirstChild();
		Hashtable booleanAttributes = readAttributes(attributesParam,"boolean");
		Hashtable integerAttributes = readAttributes(attributesParam,"integer");
		Hashtable stringAttributes = readAttributes(attributesParam,"string");
		// copy attributes
		someInt = ServiceLocator.getInserter().addTestBooleanAttributes(booleanAttributes,insertedTestId+"");
		// Attribute insert failures are reported only on standard error.
		if (someInt == -1)
		{
			System.err.println("could not copy boolean attributes " + booleanAttributes);
		}
		someInt = ServiceLocator.getInserter().addTestIntegerAttributes(integerAttributes,insertedTestId+"");
		if (someInt == -1)
		{
			System.err.println("could not copy integer attributes " + integerAttributes);
		}
		someInt = ServiceLocator.getInserter().addTestStringAttributes(stringAttributes,insertedTestId+"");
		if (someInt == -1)
		{
			System.err.println("could not copy string attributes " + stringAttributes);
		}
		// copy the relations test <-> requirements
		// copy the relations test <-> spec
		if (keepRelations)
		{
			Vector testId = new Vector();
			testId.add(sourceId+"");
			if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
			{
				//
				// LINK WITH SPECIFICATIONS
				//
				// get specifications linked to given test
				String allLinkedSpecificationsXml = ServiceLocator.getReader().getSpecificationsLinkedToTests(testId);
				Document allLinkedSpecificationsDoc = CXmlDocumentFactory.createXMLDoc(allLinkedSpecificationsXml);
				Vector specifications = new Vector();
				NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(allLinkedSpecificationsDoc,"list/object");
				for (int i=0 ; i<nodes.getLength() ; i++)
				{
					specifications.add(Integer.valueOf(Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue())));
				}
				if (specifications.size() > 0)
				{
					someInt = ServiceLocator.getInserter().linkSpecificationsToTest(specifications,insertedTestId+"");
					if (someInt != specifications.size())
					{
						System.err.println("could not copy the links to the specifications " + specifications);
					}
				}
			}
			else
			{
				//
				// LINK WITH REQUIREMENTS
				//
				for (int i=0 ; i<AppContext.requirementConfigBackup.nbConnectors ; i++)
				{
					// get requirements linked to given test
					String allLinkedRequirementsXml = ServiceLocator.getReader().getRequirementsLinkedToTests(i,testId);
					// Requirements are read per connector index i, and the insert stores them
					// under the same index.
					Document allLinkedRequirementsDoc = CXmlDocumentFactory.createXMLDoc(allLinkedRequirementsXml);
					Vector requirements = new Vector();
					NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(allLinkedRequirementsDoc,"list/object");
					for (int j=0 ; j<nodes.getLength() ; j++)
					{
						requirements.add(Integer.valueOf(Integer.parseInt(nodes.item(j).getAttributes().getNamedItem("id").getNodeValue())));
					}
					if (requirements.size() > 0)
					{
						someInt = ServiceLocator.getInserter().insertTestRequirementLink(i,requirements,insertedTestId+"");
						if (someInt != requirements.size())
						{
							System.err.println("could not copy the links to the requirements " + requirements);
						}
					}
				}
			}
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_test","test",sourceId+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_test","test_id",insertedTestId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				System.err.println("couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_test",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					System.err.println("couldn't copy the attachment content !!!");
					// drop the attachment whose content could not be copied
					Vector itemIds = new Vector();
					itemIds.add(Integer.valueOf(insertedAttachmentId));
					// The attachment row just created is deleted, under the table name derived
					// from sourceType, before the loop stops.
					ServiceLocator.getDeleter().deleteAttachments(itemIds,tableName);
					break;
				}
			}
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// As in the tree-node overload, the log is written before the test cases are copied.
		ServiceLocator.getInserter().insertChange("6",insertedTestId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName + " --> " + NodeInfo2.bracketedIdFor(destinationType,destinationId) + " " + newTestName);
		// copy testcases
		// search for referenced (and meta) testcases and copy them
		String testcasesXml = ServiceLocator.getReader().getManualTestCases(sourceId+"");
		Document testcasesDoc = CXmlDocumentFactory.createXMLDoc(XmlNodeDecoder.rootOpenTag() + testcasesXml + XmlNodeDecoder.rootCloseTag());
		// Same sharing rule as the tree-node overload: the first case with a given dataIdOrRCaseId
		// gets fresh content, and later ones are linked to the content id stored here.
		HashMap dataTracker = new HashMap();
		// process the referenced testcases
		NodeList tcs = CXmlDocumentFactory.getNodeObjListFromXPath(testcasesDoc,"object/object[@type='testcase']");
		String tcId;
		String tcName;
		String tcDataId;
		NamedNodeMap attrs;
		for (int i=0 ; i<tcs.getLength() ; i++)
		{
			// extract testcase informations
			attrs = tcs.item(i).getAttributes();
			tcId = attrs.getNamedItem("id").getNodeValue();
			tcName = attrs.getNamedItem("name").getNodeValue();
			tcDataId = attrs.getNamedItem("dataIdOrRCaseId").getNodeValue();
			// process copy(s)
			if (!dataTracker.containsKey(tcDataId))
			{
				// copy from XML description and create testcase content
				int newTcId = copyTestCase(session,insertedTestId,(short)7,Integer.parseInt(tcId),tcName,null,checked,true);
				// check error
				if (newTcId < 0)
				{
					return -1;
				}
				// save testcase data id
				dataTracker.put(tcDataId,ServiceLocator.getReader().getTestcaseDataIdsByTag(newTcId+""));
			}
			else
			{
				// create testcase and link with already existing content
				String tcDataIdIn = (String)dataTracker.get(tcDataId);
				// The stored value is whatever getTestcaseDataIdsByTag returned for the first
				// copy, cast back to String.
				int newTcId = copyTestCase(session,insertedTestId,(short)7,Integer.parseInt(tcId),tcName,tcDataIdIn,checked,true);
				// check error
				if (newTcId < 0)
				{
					return -1;
				}
			}
		}
		// process the reusable testcases
		testcasesXml = ServiceLocator.getReader().getReusableTestCases(sourceId+"");
		testcasesDoc = CXmlDocumentFactory.createXMLDoc(XmlNodeDecoder.rootOpenTag() + testcasesXml + XmlNodeDecoder.rootCloseTag());
		tcs = CXmlDocumentFactory.getNodeObjListFromXPath(testcasesDoc,"object/object[@type='testcase']");
		for (int i=0 ; i<tcs.getLength() ; i++)
		{
			// extract testcase informations
			attrs = tcs.item(i).getAttributes();
			tcId = attrs.getNamedItem("id").getNodeValue();
			tcName = attrs.getNamedItem("name").getNodeValue();
			tcDataId = attrs.getNamedItem("dataIdOrRCaseId").getNodeValue();
			// process copy
			int newTcId = copyTestCaseLinked(session,insertedTestId,(short)7,Integer.parseInt(tcId),tcName,tcDataId);
			// check error
			if (newTcId < 0)
			{
				return -1;
			}
		}
		//
		return insertedTestId;
	}
	
	
	//	
	public static int copyTestCase(ResultsTabsPanel parent, int parentTestId, FilterableTreeNode sourceNode, boolean checked)
	{
		// Shorthand that always creates fresh content (no content id) and passes checked as the
		// unique flag with linkAlreadyCopiedContent false. The name may therefore be made unique,
		// and the index comes from the destination test.
		return copyTestCase(parent,parentTestId,sourceNode,null,checked,false);
	}
	/**
	 * Copies one test case under parentTestId and returns its new id or -1. A null
	 * testcaseDataIdIn creates fresh content, otherwise the new case is attached to that existing
	 * content. linkAlreadyCopiedContent keeps the source name and index instead of computing new
	 * ones. Most failures call both rollbackTest and rollbackTestcase.
	 */
	public static int copyTestCase(ResultsTabsPanel parent, int parentTestId, FilterableTreeNode sourceNode, String testcaseDataIdIn, boolean unique, boolean linkAlreadyCopiedContent)
	{
		// The user object of sourceNode must be a NodeInfo2 carrying the source case id and name.
		NodeInfo2 source = (NodeInfo2)sourceNode.getUserObject();
		// copy testcase
		int insertedTestcaseId;
		int someInt;
		String newTcIndex;
		String newTcName;
		// get original testcase
		Node caseParam = ServiceLocator.getReader().getXmlNode(source.getId()+"",false,AppSettings.localization,AppSettings.currentTimetagId+"");
		if (caseParam == null)
		{
			return -1;
		}
		String originalTcIndex = CXmlDocumentFactory.getNodeStringValueFromXPath(caseParam,"formItem[@id='1']/@value");
		String newTcData = CXmlDocumentFactory.getNodeStringValueFromXPath(caseParam,"formItem[@id='3']/@value");
		String newTcExecutionType = CXmlDocumentFactory.getNodeStringValueFromXPath(caseParam,"formItem[@id='8']/@value");
		// The expected text is the value of item 6's first child node. A null value becomes the
		// empty string so the content insert receives text.
		String newCaseDataExpected = CXmlDocumentFactory.getNodeFromXPath(caseParam,"formItem[@id='6']").getFirstChild().getNodeValue();
		if (newCaseDataExpected == null)
		{
			newCaseDataExpected = "";
		}
		String newCaseDataObjective = CXmlDocumentFactory.getNodeStringValueFromXPath(caseParam,"formItem[@id='7']/@value");
		// name and index: kept from the original, or recomputed for the destination test
		if (linkAlreadyCopiedContent)
		{
			// This path is taken when copyTest recreates all cases of a test, so the source name
			// and index are kept unchanged.
			newTcName = source.getName();
			newTcIndex = originalTcIndex;
		}
		else
		{
			// Otherwise the name may be made unique among table_case rows with the same test_id,
			// and the index is taken from getLastTestCaseIndex of the destination test.
			String tcName = CTextUtils.left(source.getName(), 113);
			if (unique)
			{
				newTcName = UniqueNameGenerator.makeCopyNameAlt("table_case","testcase_name","test_id",tcName,parentTestId);
			}
			else
			{
				newTcName = source.getName();
			}
			newTcIndex = ServiceLocator.getReader().getLastTestCaseIndex(parentTestId+"");
		}
		// insert testcase
		insertedTestcaseId = ServiceLocator.getInserter().insertTestCase(newTcIndex,newTcName,newTcData,newTcExecutionType,parentTestId + "");
		// From here every failure also rolls back the test, because callers such as copyTest are
		// mid-way through a test copy.
		if (insertedTestcaseId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackTest();
			PanelNavigator.rollbackTestcase();
			return -1;
		}
		// copy testcase parameters
		Node caseParamData = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCaseParameters(source.getId()+"")).getFirstChild();
		// copy testcase boolean parameters
		NodeList someNodes;
		// The search uses //object, so matching objects at any depth with typeAttr boolean are
		// collected. Each one becomes an Integer id mapped to its raw value attribute.
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='boolean']");
		Hashtable someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrBooleanValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			// A repeated id keeps the last value, since Hashtable.put overwrites.
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrBooleanValue);
		}
		// The map is passed on even when empty; only a negative result is a failure.
		someInt = ServiceLocator.getInserter().addTestCaseBooleanParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackTest();
			PanelNavigator.rollbackTestcase();
			return -1;
		}
		// copy testcase integer parameters
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='integer']");
		someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrIntegerValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			// Integer values are stored as the raw attribute text, without parsing or unescaping.
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrIntegerValue);
		}
		someInt = ServiceLocator.getInserter().addTestCaseIntegerParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackTest();
			PanelNavigator.rollbackTestcase();
			return -1;
		}
		// copy testcase string parameters
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='string']");
		someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrStringValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			// String values, unlike boolean and integer ones, are unescaped first and then written
			// through replaceStringParams.
			newTcCaseAttrStringValue = CTextUtils.unescapeAttributeString(newTcCaseAttrStringValue);
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrStringValue);
		}
		someInt = ServiceLocator.getInserter().replaceStringParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackTest();
			PanelNavigator.rollbackTestcase();
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_case","case",source.getId()+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		// The attachment loop stops at the first failure, and rows whose contents failed are kept.
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_case","case_id",insertedTestcaseId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_case",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment content !!!");
					break;
				}
			}
		}
		// COPY testcasedata
		if (testcaseDataIdIn == null)
		{
			// copy testcase content because not previously created
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","creating testcase content...");
			// This branch writes new content: steps, expected result, objective and editor type go
			// into table_case_data.
			String newCaseDataTestcase;
			// When the parent panel is a CopyTestcasePanel2, the steps text is taken from its
			// current panel's title; otherwise the source steps are read from the database.
			if (parent instanceof CopyTestcasePanel2)
			{
				newCaseDataTestcase = ((CopyTestcasePanel2)parent).getCurrentPanel().getTitle();
			}
			else
			{
				newCaseDataTestcase = ServiceLocator.getReader().getCaseTestcaseSteps(source.getId()+"");
			}
			// The editor type of the source case is read for the current AppSettings timetag.
			String newCaseDataType = ServiceLocator.getReader().getEditorTypeForCase(source.getId()+"",AppSettings.currentTimetagId+"");
			int newTestcaseDataId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data",newCaseDataTestcase,newCaseDataExpected,newCaseDataObjective,newCaseDataType,"1");
			if (newTestcaseDataId <= 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackTest();
				PanelNavigator.rollbackTestcase();
				return -1;
			}
			// The case is attached to its new content before the content is tagged and given
			// custom fields.
			someInt = ServiceLocator.getInserter().affectTestcaseContent(insertedTestcaseId+"",newTestcaseDataId+"");
			if (someInt < 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackTest();
				PanelNavigator.rollbackTestcase();
				return -1;
			}
			someInt = ServiceLocator.getInserter().tagCase(newTestcaseDataId+"","10");
			// A tag failure calls rollbackTest alone, without rollbackTestcase.
			if (someInt <= 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackTest();
				return -1;
			}
			// copy testcasedata attributes
			someInt = insertAttributes((short)7,ServiceLocator.getReader().getTestcaseDataIdsByTag(source.getId()+""),newTestcaseDataId+"");
			// Custom fields are copied under type code 7 from the source's data ids by tag to the
			// new content id.
			if (someInt < 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackTest();
				PanelNavigator.rollbackTestcase();
				return -1;
			}
		}
		else
		{
			// only link the case to the given content
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","only linking newly created testcase with already existing testcase content...");
			// In the linking branch no content row, tag or custom fields are written; the new case
			// only points to the given content.
			someInt = ServiceLocator.getInserter().affectTestcaseContent(insertedTestcaseId+"",testcaseDataIdIn + "");
			if (someInt < 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackTest();
				PanelNavigator.rollbackTestcase();
				return -1;
			}
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "7" with the source's bracketed id and name only.
		ServiceLocator.getInserter().insertChange("7",insertedTestcaseId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",source.bracketedUniqueId() + " " + source.getName());
		//
		return insertedTestcaseId;
	}
	
	
	//
	public static int copyTestCase(HttpSession session, int parentTestId, short sourceType, int sourceId, String sourceName, boolean unique)
	{
		// Shorthand that always creates fresh content with linkAlreadyCopiedContent false.
		return copyTestCase(session,parentTestId,sourceType,sourceId,sourceName,null,unique,false);
	}
	/**
	 * Session-driven twin of the tree-node copyTestCase. The case form, the parameters and the
	 * linked content are read with the AppSettings localization and timetag, while the editor type
	 * uses the session timetag and the log uses the session user. Steps are always read from the
	 * database, and executability of the parent test is recomputed on success. Failures return -1.
	 */
	public static int copyTestCase(HttpSession session, int parentTestId, short sourceType, int sourceId, String sourceName, String testcaseDataIdIn, boolean unique, boolean linkAlreadyCopiedContent)
	{
		//
		int insertedTestcaseId;
		int someInt;
		String newTcIndex;
		String newTcName;
		// get original testcase parameters
		Node caseParam = ServiceLocator.getReader().getXmlNode(sourceId+"",false,AppSettings.localization,AppSettings.currentTimetagId+"");
		if (caseParam == null)
		{
			return -1;
		}
		String originalTcIndex = CXmlDocumentFactory.getNodeStringValueFromXPath(caseParam,"formItem[@id='1']/@value");
		String newTcData = CXmlDocumentFactory.getNodeStringValueFromXPath(caseParam,"formItem[@id='3']/@value");
		String newTcExecutionType = CXmlDocumentFactory.getNodeStringValueFromXPath(caseParam,"formItem[@id='8']/@value");
		// The expected text comes from item 6's first child node, and a null value becomes "".
		String newCaseDataExpected = CXmlDocumentFactory.getNodeFromXPath(caseParam,"formItem[@id='6']").getFirstChild().getNodeValue();
		if (newCaseDataExpected == null)
		{
			newCaseDataExpected = "";
		}
		String newCaseDataObjective = CXmlDocumentFactory.getNodeStringValueFromXPath(caseParam,"formItem[@id='7']/@value");
		// name and index: kept from the original, or recomputed for the destination test
		if (linkAlreadyCopiedContent)
		{
			// Name and index are kept when copying a whole test's cases, as in the tree-node
			// overload.
			newTcName = sourceName;
			newTcIndex = originalTcIndex;
		}
		else
		{
			String tcName = CTextUtils.left(sourceName, 113);
			if (unique)
			{
				// Uniqueness is checked among table_case rows with the same test_id as
				// parentTestId.
				newTcName = UniqueNameGenerator.makeCopyNameAlt("table_case","testcase_name","test_id",tcName,parentTestId);
			}
			else
			{
				newTcName = sourceName;
			}
			// The new case's index comes from the destination test's last index.
			newTcIndex = ServiceLocator.getReader().getLastTestCaseIndex(parentTestId+"");
		}
		// insert testcase
		insertedTestcaseId = ServiceLocator.getInserter().insertTestCase(newTcIndex,newTcName,newTcData,newTcExecutionType,parentTestId + "");
		if (insertedTestcaseId <= 0)
		{
			return -1;
		}
		// copy testcase parameters
		Node caseParamData = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCaseParameters(sourceId+"")).getFirstChild();
		// copy testcase boolean parameters
		NodeList someNodes;
		// The boolean, integer and string parameter maps are built as in the tree-node overload,
		// with string values unescaped.
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='boolean']");
		Hashtable someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrBooleanValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrBooleanValue);
		}
		someInt = ServiceLocator.getInserter().addTestCaseBooleanParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// copy testcase integer parameters
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='integer']");
		someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrIntegerValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrIntegerValue);
		}
		someInt = ServiceLocator.getInserter().addTestCaseIntegerParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// copy testcase string parameters
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='string']");
		someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrStringValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			newTcCaseAttrStringValue = CTextUtils.unescapeAttributeString(newTcCaseAttrStringValue);
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrStringValue);
		}
		// String parameters are written through replaceStringParams; a negative result returns -1.
		someInt = ServiceLocator.getInserter().replaceStringParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_case","case",sourceId+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_case","case_id",insertedTestcaseId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_case",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment content !!!");
					break;
				}
			}
		}
		// copy testcasedata
		if (testcaseDataIdIn == null)
		{
			// copy testcase content because not previously created
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","creating testcase content...");
			// Steps are always read from the source case here; there is no panel to take them
			// from.
			String newCaseDataTestcase = ServiceLocator.getReader().getCaseTestcaseSteps(sourceId+"");
			String newCaseDataType = ServiceLocator.getReader().getEditorTypeForCase(sourceId+"",session.getAttribute("timetag_id")+"");
			// The new content row goes into table_case_data with "1" as the final argument.
			int newTestcaseDataId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data",newCaseDataTestcase,newCaseDataExpected,newCaseDataObjective,newCaseDataType,"1");
			if (newTestcaseDataId <= 0)
			{
				return -1;
			}
			someInt = ServiceLocator.getInserter().affectTestcaseContent(insertedTestcaseId+"",newTestcaseDataId+"");
			if (someInt < 0)
			{
				return -1;
			}
			someInt = ServiceLocator.getInserter().tagCase(newTestcaseDataId+"","10");
			if (someInt <= 0)
			{
				return -1;
			}
			// copy testcasedata attributes
			someInt = insertAttributes((short)7,ServiceLocator.getReader().getTestcaseDataIdsByTag(sourceId+""),newTestcaseDataId+"");
			if (someInt < 0)
			{
				return -1;
			}
		}
		else
		{
			// only link the newly created case with the given content
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","only linking newly created testcase with already existing testcase content...");
			someInt = ServiceLocator.getInserter().affectTestcaseContent(insertedTestcaseId+"",testcaseDataIdIn + "");
			if (someInt < 0)
			{
				return -1;
			}
		}
		// Executability of the parent test is recomputed only on the success path, after the
		// content step, for both the fresh and the linking branch.
		TestStatusUtils.updateExecutability(parentTestId+"");
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The log uses bracketedIdFor with the caller's sourceType and sourceId.
		ServiceLocator.getInserter().insertChange("7",insertedTestcaseId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName);
		//
		return insertedTestcaseId;
	}
	
	
	//
	public static int copyReusableTestCase(ResultsTabsPanel parent, int parentTestId, FilterableTreeNode sourceNode, boolean unique)
	{
		// Copies a reusable test case into folder parentTestId and returns its new id or -1. New
		// content always goes into table_rcase_data. The steps text is taken from the procedure
		// panel of the parent, so parent must be a CopyTestcasePanel. Failures call
		// rollbackReusable.
		NodeInfo2 source = (NodeInfo2)sourceNode.getUserObject();
		// copy reusable testcase
		int insertedTestcaseId;
		int someInt;
		String newTcName;
		// get original reusable testcase
		Node tcParam = ServiceLocator.getReader().getReusableTestcaseNode(source.getId()+"",false,AppSettings.localization,AppSettings.currentTimetagId+"");
		// Data, execution type and objective come from the value attributes of items 3, 8 and 7;
		// the expected text comes from item 6's first child.
		String newTcData = CXmlDocumentFactory.getNodeStringValueFromXPath(tcParam,"formItem[@id='3']/@value");
		String newTcExecutionType = CXmlDocumentFactory.getNodeStringValueFromXPath(tcParam,"formItem[@id='8']/@value");
		String newCaseDataExpected = CXmlDocumentFactory.getNodeFromXPath(tcParam,"formItem[@id='6']").getFirstChild().getNodeValue();
		if (newCaseDataExpected == null)
		{
			newCaseDataExpected = "";
		}
		String newCaseDataObjective = CXmlDocumentFactory.getNodeStringValueFromXPath(tcParam,"formItem[@id='7']/@value");
		// format "name"
		String tcName = CTextUtils.left(source.getName(), 113);
		if (unique)
		{
			// Uniqueness is checked among table_rcase rows whose folder_id equals parentTestId, so
			// parentTestId is a folder id here.
			newTcName = UniqueNameGenerator.makeCopyNameAlt("table_rcase","rcase_name","folder_id",tcName,parentTestId);
		}
		else
		{
			newTcName = source.getName();
		}
		// insert reusable testcase
		insertedTestcaseId = ServiceLocator.getInserter().insertReusableTestcase(parentTestId+"",newTcName,newTcData,newTcExecutionType);
		if (insertedTestcaseId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackReusable();
			return -1;
		}
		// Copy rcasedata
		{
			// The bare block only scopes the content variables; it always runs.
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","creating reusable testcase content...");
			String newCaseDataTestcase = ((CopyTestcasePanel)parent).getProcedurePanel().getTitle();
			String newCaseDataType = ServiceLocator.getReader().getEditorTypeForReusableCase(source.getId()+"",AppSettings.currentTimetagId+"");
			// The content row for a reusable case goes into table_rcase_data rather than
			// table_case_data.
			int newTestcaseDataId = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data",newCaseDataTestcase,newCaseDataExpected,newCaseDataObjective,newCaseDataType,"1");
			if (newTestcaseDataId <= 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackReusable();
				return -1;
			}
			someInt = ServiceLocator.getInserter().affectReusableTestcaseContent(insertedTestcaseId+"",newTestcaseDataId+"");
			// The new reusable case is attached to its content before the content is tagged.
			if (someInt < 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackReusable();
				return -1;
			}
			someInt = ServiceLocator.getInserter().tagRcase(newTestcaseDataId+"","10");
			if (someInt <= 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackReusable();
				return -1;
			}
			// copy testcasedata attributes
			someInt = insertAttributes((short)7,ServiceLocator.getReader().getReusableTestcaseDataIdsByTag(source.getId()+""),newTestcaseDataId+"");
			// Custom fields are copied under type code 7, the same code used for test case
			// content, from the reusable source's data ids by tag.
			if (someInt < 0)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackReusable();
				return -1;
			}
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "38".
		ServiceLocator.getInserter().insertChange("38",insertedTestcaseId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",source.bracketedUniqueId() + " " + source.getName());
		//
		return insertedTestcaseId;
	}
	
	
	//
	public static int copyReusableTestCase(HttpSession session, int parentTestId, short sourceType, int sourceId, String sourceName, boolean unique)
	{
		//
		int insertedTestcaseId;
		// Session-driven twin that reads the steps from the database through getRcaseTestcaseSteps
		// instead of from a panel. The form and editor type use the AppSettings localization and
		// timetag, and the log uses the session user. Failures return -1.
		int someInt;
		String newTcName;
		// get original reusable testcase parameters
		Node tcParam = ServiceLocator.getReader().getReusableTestcaseNode(sourceId+"",false,AppSettings.localization,AppSettings.currentTimetagId+"");
		String newTcData = CXmlDocumentFactory.getNodeStringValueFromXPath(tcParam,"formItem[@id='3']/@value");
		String newTcExecutionType = CXmlDocumentFactory.getNodeStringValueFromXPath(tcParam,"formItem[@id='8']/@value");
		String newCaseDataExpected = CXmlDocumentFactory.getNodeFromXPath(tcParam,"formItem[@id='6']").getFirstChild().getNodeValue();
		if (newCaseDataExpected == null)
		{
			newCaseDataExpected = "";
		}
		String newCaseDataObjective = CXmlDocumentFactory.getNodeStringValueFromXPath(tcParam,"formItem[@id='7']/@value");
		// format "name"
		String tcName = CTextUtils.left(sourceName, 113);
		if (unique)
		{
			// Uniqueness is checked per folder_id equal to parentTestId, as in the tree-node
			// overload.
			newTcName = UniqueNameGenerator.makeCopyNameAlt("table_rcase","rcase_name","folder_id",tcName,parentTestId);
		}
		else
		{
			newTcName = sourceName;
		}
		// insert reusable testcase
		insertedTestcaseId = ServiceLocator.getInserter().insertReusableTestcase(parentTestId+"",newTcName,newTcData,newTcExecutionType);
		if (insertedTestcaseId <= 0)
		{
			return -1;
		}
		// copy rcasedata
		{
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","creating reusable testcase content...");
			// The source steps come from the database, since no panel is available.
			String newCaseDataTestcase = ServiceLocator.getReader().getRcaseTestcaseSteps(sourceId+"");
			String newCaseDataType = ServiceLocator.getReader().getEditorTypeForReusableCase(sourceId+"",AppSettings.currentTimetagId+"");
			int newTestcaseDataId = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data",newCaseDataTestcase,newCaseDataExpected,newCaseDataObjective,newCaseDataType,"1");
			if (newTestcaseDataId <= 0)
			{
				return -1;
			}
			someInt = ServiceLocator.getInserter().affectReusableTestcaseContent(insertedTestcaseId+"",newTestcaseDataId+"");
			if (someInt < 0)
			{
				return -1;
			}
			someInt = ServiceLocator.getInserter().tagRcase(newTestcaseDataId+"","10");
			if (someInt <= 0)
			{
				return -1;
			}
			// copy testcasedata attributes
			someInt = insertAttributes((short)7,ServiceLocator.getReader().getReusableTestcaseDataIdsByTag(sourceId+""),newTestcaseDataId+"");
			if (someInt < 0)
			{
				return -1;
			}
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "38" with the caller's sourceType for the bracketed id.
		ServiceLocator.getInserter().insertChange("38",insertedTestcaseId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName);
		//
		return insertedTestcaseId;
	}
	
	
	//
	public static int copyTestCaseLinked(ResultsTabsPanel parent, int parentTestId, FilterableTreeNode sourceNode, String testcaseDataIdIn)
	{
		// Copies a test case that shares existing content and returns its id or -1. Index, data
		// and execution type come from getCaseLinkedNode for the source and testcaseDataIdIn. The
		// six-argument insertTestcase stores the content id with the case, so no content row, tag
		// or custom fields are written here; only parameters and attachments are copied.
		NodeInfo2 source = (NodeInfo2)sourceNode.getUserObject();
		// copy testcase as linked
		int insertedTestcaseId;
		int someInt;
		String newTcIndex;
		String newTcName;
		String newTcData;
		String newTcExecutionType;
		// get original testcase
		Node tcLinkedParam = ServiceLocator.getReader().getCaseLinkedNode(source.getId()+"",testcaseDataIdIn,false,AppSettings.localization,AppSettings.currentTimetagId+"");
		// The index is the source's own, not a fresh one from the parent test, and the name is
		// reused without truncation or a uniqueness check.
		newTcIndex = CXmlDocumentFactory.getNodeStringValueFromXPath(tcLinkedParam,"formItem[@id='1']/@value");
		newTcName = source.getName();
		newTcData = CXmlDocumentFactory.getNodeStringValueFromXPath(tcLinkedParam,"formItem[@id='3']/@value");
		newTcExecutionType = CXmlDocumentFactory.getNodeStringValueFromXPath(tcLinkedParam,"formItem[@id='8']/@value");
		// insert testcase
		insertedTestcaseId = ServiceLocator.getInserter().insertTestcase(newTcIndex,newTcName,newTcData,newTcExecutionType,parentTestId + "",testcaseDataIdIn + "");
		// A failure rolls back both the test and the test case, as in copyTestCase.
		if (insertedTestcaseId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackTest();
			PanelNavigator.rollbackTestcase();
			return -1;
		}
		// copy testcase parameters
		Node caseParamData = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCaseParameters(source.getId()+"")).getFirstChild();
		// copy testcase boolean parameters
		NodeList someNodes;
		// Boolean, integer and string parameters are gathered from any depth with //object and
		// written as in copyTestCase, with only string values unescaped.
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='boolean']");
		Hashtable someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrBooleanValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrBooleanValue);
		}
		someInt = ServiceLocator.getInserter().addTestCaseBooleanParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackTest();
			PanelNavigator.rollbackTestcase();
			return -1;
		}
		// copy testcase integer parameters
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='integer']");
		someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrIntegerValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrIntegerValue);
		}
		someInt = ServiceLocator.getInserter().addTestCaseIntegerParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackTest();
			PanelNavigator.rollbackTestcase();
			return -1;
		}
		// copy testcase string parameters
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='string']");
		someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrStringValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			newTcCaseAttrStringValue = CTextUtils.unescapeAttributeString(newTcCaseAttrStringValue);
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrStringValue);
		}
		someInt = ServiceLocator.getInserter().replaceStringParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackTest();
			PanelNavigator.rollbackTestcase();
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_case","case",source.getId()+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			// Attachments are copied onto the new case id; the loop stops at the first failure,
			// and the row is kept.
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_case","case_id",insertedTestcaseId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_case",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment content !!!");
					break;
				}
			}
		}
		// insert testcase log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "7" with the source's bracketed id and name.
		ServiceLocator.getInserter().insertChange("7",insertedTestcaseId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",source.bracketedUniqueId() + " " + source.getName());
		//
		return insertedTestcaseId;
	}
	
	
	//
	public static int copyTestCaseLinked(HttpSession session, int parentTestId, short sourceType, int sourceId, String sourceName, String testcaseDataIdIn)
	{
		//
		int insertedTestcaseId;
		// Session-driven twin: the linked node is read with the AppSettings localization and
		// timetag, and only the log uses the session user. Failures return -1.
		int someInt;
		String newTcIndex;
		String newTcName;
		String newTcData;
		String newTcExecutionType;
		// get original testcase parameters
		Node tcLinkedParam = ServiceLocator.getReader().getCaseLinkedNode(sourceId+"",testcaseDataIdIn,false,AppSettings.localization,AppSettings.currentTimetagId+"");
		// Index, data and execution type are taken from the linked node, and the name is
		// sourceName as given.
		newTcIndex = CXmlDocumentFactory.getNodeStringValueFromXPath(tcLinkedParam,"formItem[@id='1']/@value");
		newTcName = sourceName;
		newTcData = CXmlDocumentFactory.getNodeStringValueFromXPath(tcLinkedParam,"formItem[@id='3']/@value");
		newTcExecutionType = CXmlDocumentFactory.getNodeStringValueFromXPath(tcLinkedParam,"formItem[@id='8']/@value");
		// insert testcase
		insertedTestcaseId = ServiceLocator.getInserter().insertTestcase(newTcIndex,newTcName,newTcData,newTcExecutionType,parentTestId + "",testcaseDataIdIn + "");
		if (insertedTestcaseId <= 0)
		{
			return -1;
		}
		// copy testcase parameters
		Node caseParamData = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCaseParameters(sourceId+"")).getFirstChild();
		// copy testcase boolean parameters
		NodeList someNodes;
		// The parameter maps are built as in the other copies; duplicate ids keep the last value.
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='boolean']");
		Hashtable someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrBooleanValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrBooleanValue);
		}
		someInt = ServiceLocator.getInserter().addTestCaseBooleanParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// copy testcase integer parameters
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='integer']");
		someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrIntegerValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrIntegerValue);
		}
		someInt = ServiceLocator.getInserter().addTestCaseIntegerParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// copy testcase string parameters
		someNodes = CXmlDocumentFactory.getNodeObjListFromXPath(caseParamData,"//object[@typeAttr='string']");
		someHashtable = new Hashtable();
		for (int i=0 ; i<someNodes.getLength() ; i++)
		{
			Node someNode = someNodes.item(i);
			String studioAttrId = someNode.getAttributes().getNamedItem("id").getNodeValue();
			String newTcCaseAttrStringValue = someNode.getAttributes().getNamedItem("value").getNodeValue();
			newTcCaseAttrStringValue = CTextUtils.unescapeAttributeString(newTcCaseAttrStringValue);
			someHashtable.put(Integer.parseInt(studioAttrId),newTcCaseAttrStringValue);
		}
		someInt = ServiceLocator.getInserter().replaceStringParams(someHashtable,insertedTestcaseId+"");
		if (someInt < 0)
		{
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_case","case",sourceId+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_case","case_id",insertedTestcaseId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_case",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#cat ses thread#  ","couldn't copy the attachment content !!!");
					break;
				}
			}
		}
		// insert testcase log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "7" with the caller's sourceType for the bracketed id.
		ServiceLocator.getInserter().insertChange("7",insertedTestcaseId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName);
		//
		return insertedTestcaseId;
	}
	
	
	//
	public static int copyCampaign(ResultsTabsPanel parent, FilterableTreeNode sourceNode, FilterableTreeNode destinationNode, Vector requirements, boolean checked)
	{
		// Unwraps the destination tree node, whose user object must be a NodeInfo2, and delegates.
		return CopyHelper.copyCampaign(parent,sourceNode,(NodeInfo2)destinationNode.getUserObject(),requirements,checked);
	}
	/**
	 * Copies a campaign into destinationNode and returns its id or -1. The description is item 2
	 * of the campaign form and the context comes from getCampaignDetails. The requirements vector
	 * is handed to insertCampaignTests; copyChildren fills it with the id attributes found in the
	 * campaign's browser data.
	 */
	public static int copyCampaign(ResultsTabsPanel parent, FilterableTreeNode sourceNode, NodeInfo2 destinationNode, Vector requirements, boolean checked)
	{
		NodeInfo2 source = (NodeInfo2)sourceNode.getUserObject();
		// copy campaign
		int insertedCampaignId;
		// build unique name
		String newCampaignName = "";
		String campaignName = CTextUtils.left(source.getName(), 113);
		if (checked)
		{
			// Uniqueness is checked in campaign_name of table_camp, within the destination folder.
			newCampaignName = UniqueNameGenerator.makeCopyNameAlt("table_camp","campaign_name","folder_id",campaignName,destinationNode.getId());
		}
		else
		{
			newCampaignName = source.getName();
		}
		// get original campaign param
		Node xmlCampaign = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignXml(source.getId()+"",false,AppSettings.localization)).getFirstChild();
		// A FormPanel is built only to read item 2 from the campaign XML, so this overload needs
		// the panel parent.
		String newCampaignDescription = new FormPanel(parent,"",xmlCampaign).getItemValue(2);
		String newCampaignContext = ServiceLocator.getReader().getCampaignDetails(source.getId()+"");
		// insert org object
		insertedCampaignId = ServiceLocator.getInserter().insertCampaign(newCampaignName,destinationNode.getId()+"",newCampaignDescription,newCampaignContext);
		if (insertedCampaignId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackCampaign();
			return -1;
		}
		// The inserted count must equal requirements.size() exactly; any other count rolls back
		// the campaign. With an empty vector the call is still made and must return 0.
		int someInt = ServiceLocator.getInserter().insertCampaignTests(requirements,insertedCampaignId+"");
		if (someInt != requirements.size())
		{
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","number of inserted rows: " + someInt + " - should be " + requirements.size() + " !!!");
			PanelNavigator.rollbackCampaign();
			return -1;
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "8" with source and destination bracketed ids and names.
		ServiceLocator.getInserter().insertChange("8",insertedCampaignId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",source.bracketedUniqueId() + " " + source.getName() + " --> " + destinationNode.bracketedUniqueId() + " " + destinationNode.getName());
		// return the id of the new campaign
		return insertedCampaignId;
	}
	/**
	 * Session-driven twin: the description is read by XPath from item 2's element content with no
	 * FormPanel, a missing root returns -1, and the test insert is skipped when the vector is
	 * empty. There is no rollback call; failures only trace and return -1.
	 */
	public static int copyCampaign(HttpSession session, short sourceType, int sourceId, String sourceName, short destinationType, int destinationId, Vector requirements, boolean checked)
	{
		// copy campaign
		int insertedCampaignId;
		// build unique name
		String newCampaignName = "";
		String campaignName = CTextUtils.left(sourceName, 113);
		if (checked)
		{
			newCampaignName = UniqueNameGenerator.makeCopyNameAlt("table_camp","campaign_name","folder_id",campaignName,destinationId);
		}
		else
		{
			newCampaignName = sourceName;
		}
		// get original campaign XML param
		Node xmlCampaign = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignXml(sourceId+"",false,(CLocalization)session.getAttribute("localization"))).getFirstChild();
		// getFirstChild of the parsed campaign XML being null means there is nothing to copy, so
		// -1 is returned before any insert.
		if (xmlCampaign == null)
		{
			return -1;
		}
		String newCampaignDescription = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlCampaign,"formItem[@id='2']");
		String newCampaignContext = ServiceLocator.getReader().getCampaignDetails(sourceId+"");
		// insert org object
		insertedCampaignId = ServiceLocator.getInserter().insertCampaign(newCampaignName,destinationId+"",newCampaignDescription,newCampaignContext);
		if (insertedCampaignId <= 0)
		{
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","couldn't insert campaign !!!");
			return -1;
		}
		// someInt stays -1 when the vector is empty and is not used afterwards.
		int someInt = -1;
		if (requirements.size() > 0)
		{
			someInt = ServiceLocator.getInserter().insertCampaignTests(requirements,insertedCampaignId+"");
			if (someInt != requirements.size())
			{
				CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","number of inserted rows: " + someInt + " - should be " + requirements.size() + " !!!");
				// A count that differs from requirements.size() returns -1; the campaign row
				// already inserted stays in place.
				return -1;
			}
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The log text uses the raw destinationId and the new campaign name.
		ServiceLocator.getInserter().insertChange("8",insertedCampaignId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName + " --> " + destinationId + " " + newCampaignName);
		// return the id of the new campaign
		return insertedCampaignId;
	}
	
	
	//
	public static int createExecutionSession(ResultsTabsPanel parent, FilterableTreeNode destinationNode, String externalReference, String folderId, String sessionName, String newCampaignDescription, Hashtable categories, Hashtable sutSpecificCategories, HashMap testcaseIdsWithTemplate, HashMap[] attachments, String sutId, Vector testcaseIds, Hashtable booleanExecuted, Hashtable dateExecuted, Hashtable events, Hashtable strings, Hashtable attributeBooleanValues, Hashtable attributeIntegerValues, Hashtable attributeStringValues, int sessionNbInstances, int insertAgentId, String creatorId, Vector agents,
                                                   String buildId, Vector datasets, Vector templateIds, String jobser, boolean keepRelations)
	{
		// Builds a new campaign session from values gathered by the caller and fills in its parts,
		// returning the session id or -1. It first sets the application's default SUT to sutId,
		// which must parse as an integer. Each write that returns -1 or a count other than
		// expected calls rollbackExecutionSession and returns -1. The preset and defect-link steps
		// near the end are not checked.
		AppContext.applicationConfigBackup.setDefaultSutId(Integer.parseInt(sutId));
		NodeInfo2 destination = (NodeInfo2)destinationNode.getUserObject();
		// insert new object
		int insertedSessionId = ServiceLocator.getInserter().insertCampaignSession(externalReference,sessionName,newCampaignDescription,sutId,null,"" + sessionNbInstances,"" + insertAgentId,creatorId,buildId,jobser);
		// The session is inserted with a null campaign id argument, and the instance count and
		// agent id are passed as strings.
		if (insertedSessionId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackExecutionSession();
			return -1;
		}
		// categories and sutSpecificCategories set the session's agents; only -1 counts as failure
		// here.
		int insertRetVal = ServiceLocator.getInserter().setCampaignSessionAgents(""+insertedSessionId,categories,sutSpecificCategories,false,false);
		if (insertRetVal == -1)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackExecutionSession();
			return -1;
		}
		// select (template id) for first entry present in the current session
		int selectedTemplateId = -1;
		// A template id is looked up only when some test case carries a template and categories is
		// non-empty. It uses the first key that categories.keys() yields; Hashtable order is not
		// insertion order. The lookup result must parse as an integer.
		if (testcaseIdsWithTemplate.size() > 0)
		{
			if (categories.size() > 0)
			{
				String firstCategoryId = categories.keys().nextElement() + "";
				selectedTemplateId = Integer.parseInt(ServiceLocator.getReader().getSessionCategoryTemplateId(insertedSessionId + "",firstCategoryId,"0"));
			}
		}
		// Monitors are assigned only when agents were given, and only -1 fails.
		if (agents.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().assignMonitorsToCampaign(""+insertedSessionId,agents);
			if (insertRetVal == -1)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackExecutionSession();
				return -1;
			}
		}
		// booleanExecuted is inserted even when empty, and the count returned must equal its size.
		insertRetVal = ServiceLocator.getInserter().insertSessionConfigurations(booleanExecuted,""+insertedSessionId);
		if (insertRetVal != booleanExecuted.size())
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackExecutionSession();
			return -1;
		}
		if (dateExecuted.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertSessionBooleanAttributes(dateExecuted,""+insertedSessionId);
			// For dateExecuted, events and strings the expected count is
			// CUtils.countNumberOfEntries rather than size(); the three attribute tables below
			// compare with size().
			if (insertRetVal != CUtils.countNumberOfEntries(dateExecuted))
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackExecutionSession();
				return -1;
			}
		}
		if (events.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertSessionIntegerAttributes(events,""+insertedSessionId);
			if (insertRetVal != CUtils.countNumberOfEntries(events))
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackExecutionSession();
				return -1;
			}
		}
		if (strings.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertSessionStringAttributes(strings,""+insertedSessionId);
			if (insertRetVal != CUtils.countNumberOfEntries(strings))
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackExecutionSession();
				return -1;
			}
		}
		// parameters insertion
		if (attributeBooleanValues.size() > 0)
		{
			// The attribute tables are only written when non-empty, and each must insert exactly
			// size() entries.
			insertRetVal = ServiceLocator.getInserter().insertSessionBooleanAttributes(attributeBooleanValues,""+insertedSessionId);
			if (insertRetVal != attributeBooleanValues.size())
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackExecutionSession();
				return -1;
			}
		}
		if (attributeIntegerValues.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertSessionIntegerAttributes(attributeIntegerValues,""+insertedSessionId);
			if (insertRetVal != attributeIntegerValues.size())
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackExecutionSession();
				return -1;
			}
		}
		if (attributeStringValues.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertSessionStringAttributes(attributeStringValues,""+insertedSessionId);
			if (insertRetVal != attributeStringValues.size())
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackExecutionSession();
				return -1;
			}
		}
		if (templateIds.size() > 0)
		{
			// templateIds are written through insertSessionCcEmails, one row per entry expected.
			insertRetVal = ServiceLocator.getInserter().insertSessionCcEmails(templateIds,""+insertedSessionId);
			if (insertRetVal != templateIds.size())
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackExecutionSession();
				return -1;
			}
		}
		// datasets insertion
		if (datasets.size() > 0)
		{
			// Each dataset is linked to the session, and the count must match the vector size.
			insertRetVal = ServiceLocator.getInserter().linkAssetsToCampaignSession(datasets,""+insertedSessionId);
			if (insertRetVal != datasets.size())
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackExecutionSession();
				return -1;
			}
		}
		// presetting of the session
		if (testcaseIdsWithTemplate.size() > 0 && selectedTemplateId > 0)
		{
			// The preset that uses ready-for flags and assets runs only when templates exist and a
			// positive template id was found; otherwise the plain preset runs. Neither preset's
			// result is checked.
			com.zenrano.xstudio_agent.SessionRunner.presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(insertedSessionId,testcaseIds,templateIds,new Vector(),RunTestPanel.LAUNCHER_UNSET,testcaseIdsWithTemplate,selectedTemplateId);
		}
		else
		{
			com.zenrano.xstudio_agent.SessionRunner.presetTestcasesAndTests(insertedSessionId,testcaseIds,templateIds);
		}
		// link the preset attachments to the newly inserted records
		for (int i=0 ; i<AppContext.bugTrackingConfigBackup.nbConnectors ; i++)
		{
			// attachments holds one map per bug-tracking connector, indexed by connector, so the
			// array needs at least nbConnectors entries. A null or empty map is skipped, and
			// nothing runs without a positive template id.
			if (attachments[i] != null && attachments[i].size() > 0 && selectedTemplateId > 0)
			{
				for (Iterator iter = attachments[i].entrySet().iterator() ; iter.hasNext() ; )
				{
					Map.Entry e = (Map.Entry)iter.next();
					// Each key is an Integer test case id and each value a CIdArrayDescriptor
					// whose idArray is copied into a Vector for the insert.
					int testcaseId = (Integer)e.getKey();
					CIdArrayDescriptor idArray = (CIdArrayDescriptor)e.getValue();
					Vector attachmentIds = new Vector(idArray.idArray);
					// extract the newly inserted session record id from testcase+template+session ids
					String insertedSessionRecordId = ServiceLocator.getReader().getSessionRecordId(insertedSessionId+"",testcaseId+"",selectedTemplateId+"");
					if (insertedSessionRecordId != null && insertedSessionRecordId.trim().length() > 0)
					{
						ServiceLocator.getInserter().addDefectsToTestExecution(i,insertedSessionRecordId,attachmentIds);
					}
				}
			}
		}
		// create log object
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "9" with the destination node's bracketed id and name.
		ServiceLocator.getInserter().insertChange("9",insertedSessionId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",destination.bracketedUniqueId() + " " + destination.getName());
		// return session id
		return insertedSessionId;
	}
	/**
	 * Copies an existing campaign session under campaign destinationId and returns the new id or
	 * -1. The inserter clones the source row with the overrides in valueMap; then agents are set,
	 * agent links cloned, tests preset from the destination campaign's categories, and
	 * configuration, attributes, parameters, assets and cc emails copied from the source. Any
	 * negative result returns -1 at once.
	 */
	public static int createCampaignSession(HttpSession session, short sourceType, int sourceId, String sourceName, short destinationType, int destinationId, boolean checked)
	{
		//
		String newSessionName;
		String srcId;
		String dstId;
		int someInt;
		// build unique name
		String sessionName = CTextUtils.left(sourceName, 113);
		if (checked)
		{
			// Uniqueness is checked among table_sess rows with the same campaign_id as the
			// destination.
			newSessionName = UniqueNameGenerator.makeCopyNameAlt("table_sess","campaign_session_name","campaign_id",sessionName,destinationId);
		}
		else
		{
			newSessionName = sourceName;
		}
		srcId = sourceId + "";
		dstId = destinationId + "";
		// 1. copy node
		int copiedNodeId = -1;		
		// fill map
		Hashtable valueMap = new Hashtable();
		// valueMap values are SQL fragments. The name is escaped and wrapped in single quotes,
		// e.g. Run A becomes 'Run A'; dates are the literal NULL, and the text columns become
		// empty quoted strings.
		valueMap.put("campaign_session_name","'" + CTextUtils.escapeStringForDatabase(newSessionName) + "'");
		valueMap.put("campaign_session_status","1");
		valueMap.put("campaign_session_startDate","NULL");
		valueMap.put("campaign_session_stopDate","NULL");
		valueMap.put("introduction","''");
		valueMap.put("conclusion","''");
		valueMap.put("context","''");
		valueMap.put("locked","0");
		valueMap.put("status","10");
		//
		copiedNodeId = ServiceLocator.getInserter().copyCampaignSession(sourceId,valueMap);
		// A non-positive id means the clone failed, and nothing else has been written.
		if (copiedNodeId <= 0)
		{
			// copy node did not succeed
			return -1;
		}
		// create agent XML doc
		Hashtable agentNbInstancesHashtable = new Hashtable();
		Hashtable agentSynchronizationHashtable = new Hashtable();
		// The source session's agents are read; each object gives an id, an instance count and a
		// synchronization value, all parsed as numbers and keyed by agent id.
		Document currentAgentsXmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSessionAgents(srcId));
		NodeList currentAgentsObjectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(currentAgentsXmlDoc,"/list/object");
		// build hashtables from agents XML doc
		int myId;
		int myNbInstances;
		short mySynchronization;
		for (int i=0 ; i<currentAgentsObjectNodes.getLength() ; i++)
		{
			myId = Integer.parseInt(currentAgentsObjectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue());
			myNbInstances = Integer.parseInt(currentAgentsObjectNodes.item(i).getAttributes().getNamedItem("nbInstances").getNodeValue());
			mySynchronization = Short.parseShort(currentAgentsObjectNodes.item(i).getAttributes().getNamedItem("synchronization").getNodeValue());
			agentNbInstancesHashtable.put(myId,myNbInstances);
			agentSynchronizationHashtable.put(myId,mySynchronization);
		}
		// A source with no agents falls back to the agent resolved from the session, with one
		// instance and synchronization 0, so the copy always has at least one agent.
		if (agentNbInstancesHashtable.size() == 0)
		{
			// by default on the current selected agent
			int selectedAgentIdByDefault = AgentResolver.resolveAgentId(session);
			agentNbInstancesHashtable.put(selectedAgentIdByDefault,1);
			agentSynchronizationHashtable.put(selectedAgentIdByDefault,(short)0);
		}
		// Debug output of the two agent tables on standard error.
		System.err.println("- - -  agentNbInstancesHashtable       = " + agentNbInstancesHashtable);
		System.err.println("- - -  agentSynchronizationHashtable   = " + agentSynchronizationHashtable);
		// set current agent selection(s)
		someInt = ServiceLocator.getInserter().setCampaignSessionAgents(copiedNodeId + "",agentNbInstancesHashtable,agentSynchronizationHashtable,false,false);
		// The agent tables replace whatever the clone brought; a negative result returns -1.
		if (someInt < 0)
		{
			return -1;
		}
		// 2. copy linked children to new node
		someInt = ServiceLocator.getInserter().copyCampaignAgents(sourceId,copiedNodeId);
		// Agent links of the source are cloned onto the new session after the agent selection has
		// been set.
		if (someInt < 0)
		{
			return -1;
		}
		// 3. preset the session with the categories of the destination campaign
		Vector currentCategoryItems = new Vector();
		// Categories come from the destination campaign, not from the source session; each object
		// becomes a CategoryItem with id, name and jarName.
		Document xmlResult = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignCategories(dstId));
		NodeList objects = CXmlDocumentFactory.getNodeObjListFromXPath(xmlResult,"//object");
		for (int i=0 ; i<objects.getLength() ; i++)
		{
			Node objectNode = objects.item(i);
			myId = Integer.parseInt(objectNode.getAttributes().getNamedItem("id").getNodeValue());
			String myName = objectNode.getAttributes().getNamedItem("name").getNodeValue();
			String myJarName = objectNode.getAttributes().getNamedItem("jarName").getNodeValue();
			currentCategoryItems.add(new CategoryItem(myId,myName,myJarName));
		}
		System.err.println("- - - - insertedSessionId: " + copiedNodeId);
		System.err.println("- - - - categories: " + currentCategoryItems);
		//
		Vector dummyRequirements = new Vector();
		// The preset gets an empty vector as its third argument, and its result is not checked.
		com.zenrano.xstudio_agent.SessionRunner.presetTestcasesAndTests(copiedNodeId,
		                                      currentCategoryItems,dummyRequirements);
		// 4. copy the remaining session content
		someInt = ServiceLocator.getInserter().copySessionConfiguration(sourceId,copiedNodeId);
		// These nine copy calls run in a fixed order and stop at the first negative result; a zero
		// count is accepted.
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copySessionBooleanAttributes(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copySessionIntegerAttributes(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copySessionStringAttributes(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copySessionBooleanParams(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copySessionIntegerParams(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copySessionStringParams(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copySessionAssets(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copySessionCcEmails(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		// final insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "9" with bracketed ids of source and destination and the new
		// name.
		ServiceLocator.getInserter().insertChange("9",copiedNodeId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName + " --> " + NodeInfo2.bracketedIdFor(destinationType,destinationId) + " " + newSessionName);
		return copiedNodeId;
	}
	
	
	//
	public static int createSessionRecord(ResultsTabsPanel parent, FilterableTreeNode destinationNode, String externalReference, String folderId, String sessionName, String sessionXmlDescription, String sessionBaseline, String sessionConclusions, String creatorId, String createdAt, String lastExecutionDate, Hashtable categories, Hashtable booleanExecuted, HashMap attachments, String sutId, Vector testcaseIds, Hashtable dateExecuted, Hashtable events, Hashtable strings, Hashtable attributeBooleanValues, Hashtable attributeIntegerValues, Hashtable attributeStringValues, Hashtable logs, int sessionNbInstances, int insertAgentId, String ownerId, Vector agents, String buildId, Vector datasets, Vector templateIds, String jobser, boolean keepRelations)
	{
		//
		AppContext.applicationConfigBackup.setDefaultSutId(Integer.parseInt(sutId));
		// Inserts a schedule record from values gathered by the caller, after setting the default
		// SUT to sutId. It then sets agents, monitors, configurations and the attribute tables,
		// and returns the record id or -1. Each failed write calls rollbackSessionRecord; there is
		// no preset or defect step here.
		NodeInfo2 destination = (NodeInfo2)destinationNode.getUserObject();
		// insert new object
		int insertRetVal;
		// creatorId, createdAt and lastExecutionDate are passed through as given strings.
		int insertedSessionRecordId = ServiceLocator.getInserter().insertSchedule(externalReference,folderId,sessionName,sessionBaseline,sessionConclusions,creatorId,createdAt,lastExecutionDate,sutId,"" + sessionNbInstances,"" + insertAgentId,ownerId,buildId,jobser);
		if (insertedSessionRecordId <= 0)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSessionRecord();
			return -1;
		}
		// setScheduleAgents takes categories and booleanExecuted as its two tables; only -1 fails.
		insertRetVal = ServiceLocator.getInserter().setScheduleAgents(""+insertedSessionRecordId,categories,booleanExecuted,false);
		if (insertRetVal == -1)
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSessionRecord();
			return -1;
		}
		// Monitors are assigned only when agents were given.
		if (agents.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().assignMonitorsToSchedule(""+insertedSessionRecordId,agents);
			if (insertRetVal == -1)
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackSessionRecord();
				return -1;
			}
		}
		// dateExecuted is inserted even when empty, and the count must equal its size.
		insertRetVal = ServiceLocator.getInserter().insertScheduleConfigurations(dateExecuted,""+insertedSessionRecordId);
		if (insertRetVal != dateExecuted.size())
		{
			ErrorHandler2.showSqlAccessError();
			PanelNavigator.rollbackSessionRecord();
			return -1;
		}
		if (events.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertScheduleBooleanAttributes(events,""+insertedSessionRecordId);
			// events, strings and attributeBooleanValues compare the result with
			// countNumberOfEntries, the three tables after them with size().
			if (insertRetVal != CUtils.countNumberOfEntries(events))
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackSessionRecord();
				return -1;
			}
		}
		if (strings.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertScheduleIntegerAttributes(strings,""+insertedSessionRecordId);
			if (insertRetVal != CUtils.countNumberOfEntries(strings))
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackSessionRecord();
				return -1;
			}
		}
		if (attributeBooleanValues.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertScheduleStringAttributes(attributeBooleanValues,""+insertedSessionRecordId);
			if (insertRetVal != CUtils.countNumberOfEntries(attributeBooleanValues))
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackSessionRecord();
				return -1;
			}
		}
		if (attributeIntegerValues.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertScheduleBooleanAttributes(attributeIntegerValues,""+insertedSessionRecordId);
			if (insertRetVal != attributeIntegerValues.size())
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackSessionRecord();
				return -1;
			}
		}
		if (attributeStringValues.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertScheduleIntegerAttributes(attributeStringValues,""+insertedSessionRecordId);
			if (insertRetVal != attributeStringValues.size())
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackSessionRecord();
				return -1;
			}
		}
		if (logs.size() > 0)
		{
			insertRetVal = ServiceLocator.getInserter().insertScheduleStringAttributes(logs,""+insertedSessionRecordId);
			if (insertRetVal != logs.size())
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackSessionRecord();
				return -1;
			}
		}
		// datasets insertion
		if (datasets.size() > 0)
		{
			// datasets are written through insertScheduleCcEmails, and the count must equal the
			// vector size.
			insertRetVal = ServiceLocator.getInserter().insertScheduleCcEmails(datasets,""+insertedSessionRecordId);
			if (insertRetVal != datasets.size())
			{
				ErrorHandler2.showSqlAccessError();
				PanelNavigator.rollbackSessionRecord();
				return -1;
			}
		}
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "25" with the destination node's bracketed id and name.
		ServiceLocator.getInserter().insertChange("25",insertedSessionRecordId+"",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",destination.bracketedUniqueId() + " " + destination.getName());
		// return session id
		return insertedSessionRecordId;
	}
	
	
	//
	public static int createSchedule(HttpSession session, short sourceType, int sourceId, String sourceName, short destinationType, int destinationId, boolean checked)
	{
		//
		String newScheduleName;
		// Copies an existing schedule under campaign destinationId and returns the new id or -1.
		// Only schedule_name is overridden in the clone. Agents are rebuilt as in
		// createCampaignSession, then eight content copies run; any negative result returns -1.
		String srcId;
		String dstId;
		int someInt;
		// build unique name
		String scheduleName = CTextUtils.left(sourceName, 113);
		if (checked)
		{
			// Uniqueness is checked among table_sch rows with the same campaign_id as the
			// destination.
			newScheduleName = UniqueNameGenerator.makeCopyNameAlt("table_sch","schedule_name","campaign_id",scheduleName,destinationId);
		}
		else
		{
			newScheduleName = sourceName;
		}
		// Progress output on standard output.
		System.out.println("- - - newScheduleName = " + newScheduleName);
		srcId = sourceId + "";
		dstId = destinationId + "";
		int copiedNodeId = -1;		
		// 1. copy node
		Hashtable valueMap = new Hashtable();
		// The only override is the quoted, escaped name; every other column comes from the source
		// row.
		valueMap.put("schedule_name","'" + CTextUtils.escapeStringForDatabase(newScheduleName) + "'");
		copiedNodeId = ServiceLocator.getInserter().copySchedule(sourceId,valueMap);
		if (copiedNodeId <= 0)
		{
			// copy node did not succeed
			return -1;
		}
		System.out.println("- - - insertedScheduleId = " + copiedNodeId);
		// get agent XML doc of the original schedule
		Hashtable agentNbInstancesHashtable = new Hashtable();
		Hashtable agentSynchronizationHashtable = new Hashtable();
		// Agents of the source schedule are read and parsed exactly as for campaign sessions.
		Document currentAgentsXmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getScheduleAgents(srcId));
		NodeList currentAgentsObjectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(currentAgentsXmlDoc,"/list/object");
		// build hashtables from agents XML doc
		int myId;
		int myNbInstances;
		short mySynchronization;
		for (int i=0 ; i<currentAgentsObjectNodes.getLength() ; i++)
		{
			myId = Integer.parseInt(currentAgentsObjectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue());
			myNbInstances = Integer.parseInt(currentAgentsObjectNodes.item(i).getAttributes().getNamedItem("nbInstances").getNodeValue());
			mySynchronization = Short.parseShort(currentAgentsObjectNodes.item(i).getAttributes().getNamedItem("synchronization").getNodeValue());
			agentNbInstancesHashtable.put(myId,myNbInstances);
			agentSynchronizationHashtable.put(myId,mySynchronization);
		}
		// With no source agents, the session's resolved agent is used with one instance and
		// synchronization 0.
		if (agentNbInstancesHashtable.size() == 0)
		{
			// by default on the current selected agent
			int selectedAgentIdByDefault = AgentResolver.resolveAgentId(session);
			agentNbInstancesHashtable.put(selectedAgentIdByDefault,1);
			agentSynchronizationHashtable.put(selectedAgentIdByDefault,(short)0);
		}
		System.err.println("- - -  agentNbInstancesHashtable       = " + agentNbInstancesHashtable);
		System.err.println("- - -  agentSynchronizationHashtable   = " + agentSynchronizationHashtable);
		// set agent selection(s)
		someInt = ServiceLocator.getInserter().setScheduleAgents(copiedNodeId + "",agentNbInstancesHashtable,agentSynchronizationHashtable,false);
		if (someInt < 0)
		{
			return -1;
		}
		// 2. copy the remaining schedule content
		someInt = ServiceLocator.getInserter().copyScheduleConfiguration(sourceId,copiedNodeId);
		// Configuration, three attribute kinds, three parameter kinds and cc emails are copied in
		// this order, stopping at the first negative result.
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copyScheduleBooleanAttributes(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copyScheduleIntegerAttributes(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copyScheduleStringAttributes(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copyScheduleBooleanParams(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copyScheduleIntegerParams(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copyScheduleStringParams(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		someInt = ServiceLocator.getInserter().copyScheduleCcEmails(sourceId,copiedNodeId);
		if (someInt < 0)
		{
			return -1;
		}
		// final insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "25" with bracketed ids of source and destination and the new
		// name.
		ServiceLocator.getInserter().insertChange("25",copiedNodeId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName + " --> " + NodeInfo2.bracketedIdFor(destinationType,destinationId) + " " + newScheduleName);
		return copiedNodeId;
	}
	
	
	//
	public static int copyExploratorySession(HttpSession session, short sourceType, int sourceId, String sourceName, short destinationType, int destinationId, boolean checked, boolean keepRelations)
	{
		//
		String tableName = NodeInfo2.tableName(sourceType);
		//
		int insertedExplId;
		// Copies an exploratory session into folder destinationId and returns its id or -1.
		// Priority, charter, notes and time spent come from the localized details form; SUT and
		// tester are read separately. An attachment row whose contents failed is deleted. Then
		// content is inserted and tagged, and a change is logged.
		int someInt;
		String newExplName = "";
		// build unique name (if needed)
		String explName1 = CTextUtils.left(sourceName, 113);
		if (checked)
		{
			// Uniqueness is checked in the expl_name column of table_expl, within the destination
			// folder.
			newExplName = UniqueNameGenerator.makeCopyNameAlt("table_expl","expl_name","folder_id",explName1,destinationId);
		}
		else
		{
			newExplName = sourceName;
		}
		// get original expl param
		String destinationIdStr = sourceId + "";
		// destinationIdStr holds the source id, and all reads below use it.
		String xmlExploratorySessionDetailsContent = ServiceLocator.getReader().getExplorationDetailsLocalized(destinationIdStr,(CLocalization)session.getAttribute("localization"));
		
		System.out.println("- - - - xmlExploratorySessionDetailsContent = " + xmlExploratorySessionDetailsContent);
		
		// A null first node of the details document returns -1 before anything is inserted.
		Node explDescription = CXmlDocumentFactory.createXMLDoc(xmlExploratorySessionDetailsContent).getFirstChild();
		if (explDescription == null)
		{
			return -1;
		}		
		CXmlDocumentFactory.getNodeFromXPath(explDescription,"/form/formItem[@id='1']/@value").getNodeValue();
		// get detailed parts
		String exploratorySessionPriority = CXmlDocumentFactory.getNodeFromXPath(explDescription,"/form/formItem[@id='3']/@value").getNodeValue();
		// The form paths are absolute from /form. Charter and notes are read as text or CDATA
		// content, so either encoding of the element body works.
		String exploratorySessionCharter = CXmlDocumentFactory.getNodeTextOrCDataContent(explDescription,"/form/formItem[@id='4']");
		String exploratorySessionNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(explDescription,"/form/formItem[@id='5']");
		String exploratorySessionTimeSpent = CXmlDocumentFactory.getNodeFromXPath(explDescription,"/form/formItem[@id='16']/@value").getNodeValue();
		// A space is appended before durationStringToSecondTime, and the result in seconds is
		// stored as its decimal string, e.g. text worth one and a half hours becomes "5400".
		long timeSpentLong = CCalendarUtils.durationStringToSecondTime(exploratorySessionTimeSpent + " ");
		String exploratorySessionTimeSpentStr = timeSpentLong + "";
		System.out.println("- - - - exploratorySessionPriority  = " + exploratorySessionPriority);
		System.out.println("- - - - exploratorySessionCharter   = " + exploratorySessionCharter);
		System.out.println("- - - - exploratorySessionNotes     = " + exploratorySessionNotes);
		System.out.println("- - - - exploratorySessionTimeSpent = " + exploratorySessionTimeSpent);
		// The SUT id and tester id are copied as the reader returns them for the source.
		String sutId = ServiceLocator.getReader().getCurrentExplorationSuts(destinationIdStr);
		System.out.println("- - - - sutId                       = " + sutId);
		String exploratorySessionTesterId = ServiceLocator.getReader().getExplorationTester(destinationIdStr);
		System.out.println("- - - - testerId                    = " + exploratorySessionTesterId);
		// insert new object
		insertedExplId = ServiceLocator.getInserter().insertExploratorySession(newExplName,sutId,exploratorySessionTesterId,destinationId + "");
		// A non-positive id means the header insert failed; nothing else has been written yet.
		if (insertedExplId <= 0)
		{
			return -1;
		}
		// copy the attachments
		String allAttachmentsXml = ServiceLocator.getReader().getAttachmentsXml("table_expl","expl",sourceId+"");
		Document allAttachmentsDoc = CXmlDocumentFactory.createXMLDoc(allAttachmentsXml);
		Node currentNode = allAttachmentsDoc.getFirstChild();
		allAttachmentsDoc = null;
		NodeList attachments = CXmlDocumentFactory.getNodeObjListFromXPath(currentNode,"object");
		currentNode = null;
		int insertedAttachmentId;
		int attachmentId;
		for (int i=0 ; i<attachments.getLength() ; i++)
		{
			attachmentId = Integer.parseInt(attachments.item(i).getAttributes().getNamedItem("id").getNodeValue());
			insertedAttachmentId = ServiceLocator.getInserter().copyAttachment("table_expl","expl_id",insertedExplId+"",attachmentId+"");
			if (insertedAttachmentId <= 0)
			{
				System.err.println("couldn't copy the attachment !!!");
				break;
			}
			else
			{
				someInt = ServiceLocator.getInserter().copyAttachmentContents("table_expl",insertedAttachmentId+"",attachmentId+"");
				if (someInt <= 0)
				{
					System.err.println("couldn't copy the attachment content !!!");
					// drop the attachment whose content could not be copied
					Vector itemIds = new Vector();
					itemIds.add(Integer.valueOf(insertedAttachmentId));
					// The attachment row just created is deleted, under the table name derived
					// from sourceType, before the loop stops.
					ServiceLocator.getDeleter().deleteAttachments(itemIds,tableName);
					break;
				}
			}
		}
		// insert content
		int insertedExplContentId = ServiceLocator.getInserter().insertExplContent(insertedExplId + "",exploratorySessionPriority,exploratorySessionCharter,
		                                    exploratorySessionNotes,"25","25","25","25",exploratorySessionTimeSpentStr,"1");
		// The content row gets priority, charter, notes, four fixed "25" values, the time spent in
		// seconds and "1"; a failure returns -1.
		if (insertedExplContentId <= 0)
		{
			return -1;
		}
		// "issue" expl (changes its status)
		someInt = ServiceLocator.getInserter().tagExploratorySession(insertedExplContentId+"","10");
		// The content is tagged with "10", as in the other copies.
		if (someInt <= 0)
		{
			return -1;
		}
		// insert log entry
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Logged under change type "35" with the raw destinationId and the new name.
		ServiceLocator.getInserter().insertChange("35",insertedExplId+"",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedIdFor(sourceType,sourceId) + " " + sourceName + " --> " + destinationId + " " + newExplName);
		// return the id of the new expl
		return insertedExplId;
	}
	
	
	//
	public static Vector copyChildren(ResultsTabsPanel parent, FilterableTreeNode sourceNode, NodeInfo2 destinationNode, short childrenType, boolean checked)
	{
		// Copies sourceNode's subtree under destinationNode and returns the collected ids. A
		// folder (type code 3) yields its new folder id followed by the folder ids of its
		// descendants. Leaf types 4, 5, 6, 8 and 11 yield an empty vector on success and null on
		// failure, and any other type yields an empty vector.
		NodeInfo2 source = (NodeInfo2)sourceNode.getUserObject();
		Vector newIds = new Vector();
		//
		NodeInfo2 currentChildren;
		int result;
		switch (source.getType())
		{
		case 3:
		{
			boolean errorEncountered = false;
			// createFolder picks the parent and naming scope from childrenType and the
			// destination's type.
			int someId = createFolder(parent,sourceNode,destinationNode,childrenType);
			if (someId > 0)
			{
				newIds.add(Integer.valueOf(someId));
				// The new folder is wrapped as a NodeInfo2 of type 3 so each child can use it as
				// its destination.
				currentChildren = new NodeInfo2((short)3,someId);
				Vector otherIds;
				// Children are visited in tree order, and copying continues after a child fails.
				for (Enumeration e=sourceNode.children() ; e.hasMoreElements() ; )
				{
					FilterableTreeNode child = (FilterableTreeNode)e.nextElement();
					otherIds = copyChildren(parent,child,currentChildren,childrenType,checked);
					if (otherIds == null)
					{
						errorEncountered = true;
					}
					else
					{
						newIds.addAll(otherIds);
					}
				}
			}
			else
			{
				errorEncountered = true;
			}
			// clean
			if (errorEncountered)
			{
				// An error anywhere inside the folder replaces the result with an empty vector,
				// not null. So a parent folder only counts as failed when one of its direct leaf
				// children returns null.
				newIds = new Vector();
			}
			break;
		}
		case 4:
			// Leaf copies get false as the name-uniqueness flag, and this method's checked
			// argument is passed in the keepRelations position.
			result = copyRequirement(parent,sourceNode,destinationNode,false,checked);
			if (result <= 0)
			{
				newIds = null; // error copying one requirement will invalidate the copy process
			}
			break;
		case 5:
			result = copySpecification(parent,sourceNode,destinationNode,false,checked);
			if (result <= 0)
			{
				newIds = null; // error copying one spec will invalidate the copy process
			}
			break;
		case 6:
			result = copyTest(parent,sourceNode,destinationNode,false,checked);
			if (result <= 0)
			{
				newIds = null; // error copying one test will invalidate the copy process
			}
			break;
		case 8:
		{
			// get the ids linked to the campaign
			Node campaignNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignsBrowserData(source.getId()+"")).getFirstChild();
			NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(campaignNode,"//object/@id");
			Vector requirements = new Vector();
			for (int i=0 ; i<nodes.getLength() ; i++)
			{
				requirements.add(Integer.valueOf(Integer.parseInt(nodes.item(i).getNodeValue())));
			}
			// The campaign copy gets false as its name flag, so the source name is reused.
			result = copyCampaign(parent,sourceNode,destinationNode,requirements,false);
			if (result <= 0)
			{
				newIds = null; // error copying one campaign will invalidate the copy process
			}
			break;
		}
		case 11:
			result = copySut(parent,sourceNode,destinationNode,false,checked);
			if (result <= 0)
			{
				newIds = null; // error copying one SUT will invalidate the copy process
			}
			break;
		default:
			break;
		}
		//
		return newIds;
	}
	/**
	 * Session-driven twin of the tree-node copyChildren with the same return rules. A folder's
	 * children are read from getFolderChildren XML instead of a tree, and each child is copied
	 * into the new folder as a type 3 destination.
	 */
	public static Vector copyChildren(HttpSession session, short sourceType, int sourceId, String sourceName, short destinationType, int destinationId, short childrenType, boolean checked)
	{
		Vector newIds = new Vector();
		boolean errorEncountered = false;
		//
		int someId;
		switch (sourceType)
		{
		case 3:
			// The source folder id is passed as a string with the destination's type and id.
			someId = createFolder(session,sourceId+"",destinationType,destinationId,childrenType);
			if (someId > 0)
			{
				newIds.add(Integer.valueOf(someId));
				// get the children list
				Node childrenNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFolderChildren(sourceId+"")).getFirstChild();
				NodeList children = CXmlDocumentFactory.getNodeObjListFromXPath(childrenNode,"object");
				// Progress output on standard error.
				System.err.println("- - - - " + children.getLength() + " children to copy");
				for (int i=0 ; i<children.getLength() ; i++)
				{
					// The child's type text is turned into a code by NodeInfo2.parseType; id and
					// name come from the same object node.
					short srcChildrenType = NodeInfo2.parseType(children.item(i).getAttributes().getNamedItem("type").getNodeValue());
					int srcChildrenId = Integer.parseInt(children.item(i).getAttributes().getNamedItem("id").getNodeValue());
					String srcChildrenName = children.item(i).getAttributes().getNamedItem("name").getNodeValue();
					System.err.println("- - - ->>> srcChildrenType:" + srcChildrenType + "   srcChildrenId:" + srcChildrenId + "   srcChildrenName:" + srcChildrenName);
					Vector otherIds = copyChildren(session,srcChildrenType,srcChildrenId,srcChildrenName,(short)3,someId,childrenType,checked);
					if (otherIds == null)
					{
						errorEncountered = true;
					}
					else
					{
						newIds.addAll(otherIds);
					}
				}
			}
			else
			{
				errorEncountered = true;
			}
			// clean
			if (errorEncountered)
			{
				newIds = new Vector();
			}
			break;
		case 4:
			System.err.println("- - - - copy Req");
			// As in the tree-node overload, false is the name flag and checked goes in the
			// keepRelations position.
			someId = copyRequirement(session,sourceType,sourceId,sourceName,destinationType,destinationId,false,checked);
			if (someId <= 0)
			{
				newIds = null; // error copying one requirement will invalidate the copy process
			}
			break;
		case 5:
			System.err.println("- - - - copy Spec");
			someId = copySpecification(session,sourceType,sourceId,sourceName,destinationType,destinationId,false,checked);
			if (someId <= 0)
			{
				newIds = null; // error copying one specification will invalidate the copy process
			}
			break;
		case 6:
			System.err.println("- - - - copy Test");
			someId = copyTest(session,sourceType,sourceId,sourceName,destinationType,destinationId,false,checked);
			if (someId <= 0)
			{
				newIds = null; // error copying one test will invalidate the copy process
			}
			break;
		case 8:
		{
			// get the ids linked to the campaign
			Node campaignNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignsBrowserData(sourceId+"")).getFirstChild();
			// Ids are every id attribute under any object in the campaign's browser data.
			NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(campaignNode,"//object/@id");
			Vector requirements = new Vector();
			for (int i=0 ; i<nodes.getLength() ; i++)
			{
				requirements.add(Integer.valueOf(Integer.parseInt(nodes.item(i).getNodeValue())));
			}
			someId = copyCampaign(session,sourceType,sourceId,sourceName,destinationType,destinationId,requirements,false);
			if (someId <= 0)
			{
				newIds = null; // error copying one campaign will invalidate the copy process
			}
			break;
		}
		case 11:
			System.err.println("- - - - copy SUT");
			someId = copySut(session,sourceType,sourceId,sourceName,destinationType,destinationId,false,checked);
			if (someId <= 0)
			{
				newIds = null; // error copying one SUT will invalidate the copy process
			}
			break;
		default:
			break;
		}
		//
		return newIds;
	}
	
	
	//
	private static int createFolder(ResultsTabsPanel parent, FilterableTreeNode sourceNode, NodeInfo2 destinationNode, short childrenType)
	{
		// Creates an empty folder named after the source under destinationNode and returns its id,
		// or -1 when nothing was inserted, including for an unknown childrenType. The parent, the
		// naming scope and the group source are chosen by childrenType and the destination's type.
		// Access is then granted to user groups, and the creation is logged.
		NodeInfo2 source = (NodeInfo2)sourceNode.getUserObject();
		// get remaining information
		String newFolderName = source.getName();
		Node xmlFolder = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFolderXml(source.getId()+"",AppSettings.localization)).getFirstChild();
		// The description is item 2 of the source folder form, read through a FormPanel built on
		// the parent panel.
		String newFolderDescription = new FormPanel(parent,"",xmlFolder).getItemValue(2);
		// insert folder
		int insertedFolderId = -1;
		Vector groupIds = null;
		switch (childrenType)
		{
		case 2:
			// For childrenType 2, a destination of type 13 gets the folder under parent "2" with
			// the destination id, and its groups come from that company. Any other destination
			// needs a company id from the company tree, and -1 there leaves no folder.
			if (destinationNode.getType() == 13)
			{
				// destination is a company
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),2);
				insertedFolderId = ServiceLocator.getInserter().insertCompanyFolder(completeName,"2",destinationNode.getId()+"",newFolderDescription);
				CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","getting parent destination company " + destinationNode.getId() + " user groups...");
				groupIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCompanyUserGroups(destinationNode.getId()+"")),"//object"));
				CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","user groups: " + groupIds);
			}
			else
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),destinationNode.getId());
				int companyId = AppContext.contentPanel.getCompanyTreePanel().getTreeFactory().getCompanyIdOf(destinationNode);
				if (companyId != -1)
				{
					insertedFolderId = ServiceLocator.getInserter().insertCompanyFolder(completeName,destinationNode.getId()+"",companyId+"",newFolderDescription);
				}
			}
			break;
		case 4:
			// A destination of type 1 puts the folder under a fixed parent id matching its
			// uniqueness scope: 3 here, 4 for childrenType 5 and 6 for childrenType 8. Any other
			// destination becomes the parent itself.
			if (destinationNode.getType() == 1)
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),3);
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,"3",newFolderDescription);
			}
			else
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),destinationNode.getId());
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,destinationNode.getId()+"",newFolderDescription);
			}
			break;
		case 5:
			if (destinationNode.getType() == 1)
			{
				// childrenType 5, 7 and 8 pass the full folder name, without the 113-character cut
				// used for 2 and 4.
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",newFolderName,4);
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,"4",newFolderDescription);
			}
			else
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",newFolderName,destinationNode.getId());
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,destinationNode.getId()+"",newFolderDescription);
			}
			break;
		case 7:
			// For childrenType 7, a destination of type 2 gets the folder under parent "5" with
			// the destination id, and the category's groups are used. Otherwise a category id from
			// the category tree is needed, and -1 there leaves no folder.
			if (destinationNode.getType() == 2)
			{
				// destination is a category
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",newFolderName,5);
				insertedFolderId = ServiceLocator.getInserter().insertCategoryFolder(completeName,"5",destinationNode.getId()+"",newFolderDescription);
				CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","getting parent destination category " + destinationNode.getId() + " user groups...");
				groupIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCategoryUserGroups(destinationNode.getId()+"")),"//object"));
				CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","user groups: " + groupIds);
			}
			else
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",newFolderName,destinationNode.getId());
				int categoryId = AppContext.contentPanel.getCategoryTreePanel().getTreeFactory().getCategoryIdOf(destinationNode);
				if (categoryId != -1)
				{
					insertedFolderId = ServiceLocator.getInserter().insertCategoryFolder(completeName,destinationNode.getId()+"",categoryId+"",newFolderDescription);
				}
			}
			break;
		case 8:
			if (destinationNode.getType() == 1)
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",newFolderName,6);
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,"6",newFolderDescription);
			}
			else
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",newFolderName,destinationNode.getId());
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,destinationNode.getId()+"",newFolderDescription);
			}
			break;
		default:
			// insertedFolderId stays -1, so the method returns -1 without granting rights or
			// logging.
			CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt camp]  ","unidentified type when copying folder!!!");
			break;
		}
		// create tag
		if (insertedFolderId > 0)
		{
			// When no company or category groups were gathered, the groups with access to the
			// destination folder are used.
			if (groupIds == null)
			{
				// for all groups with access to the parent node
				CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","getting parent destination folder " + destinationNode.getId() + " user groups...");
				Document userGroupsDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFolderUserGroups(destinationNode.getId()+""));
				groupIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(userGroupsDoc,"//object"));
				CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","user groups: " + groupIds);
			}
			// introduce all the rights
			if (groupIds.size() > 0)
			{
				// A count other than the number of groups is only traced; the folder is kept.
				int accessRightId = ServiceLocator.getInserter().addUserGroupsToFolder(groupIds,insertedFolderId + "");
				if (accessRightId != groupIds.size())
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt sess]  ","number of inserted access rights: " + accessRightId + " - should be " + groupIds.size() + " !!!");
				}
				// Folder access is granted whenever at least one group was given rights, whatever
				// the insert count.
				com.zenrano.xstudio.gui.LoginScreen.grantFolderAccess();
			}
			// insert log entry
			Calendar now = CCalendarUtils.getTimezonedInstance();
			// Logged under change type "3" with the source folder's bracketed id and name.
			ServiceLocator.getInserter().insertChange("3",insertedFolderId + "",CCalendarUtils.calendarToString(now),AppSettings.currentUserId+"","100",NodeInfo2.bracketedIdFor((short)3,source.getId()) + " " + source.getName());
			//
			return insertedFolderId;
		}
		else
		{
			return -1;
		}
	}
	private static int createFolder(HttpSession session, String sourceId, short destinationType, int destinationId, short childrenType)
	{
		// Session-driven twin of the tree-node createFolder. Name and description are items 1 and
		// 2 of the source folder form, read through a FormPanel with no parent. Company and
		// category ids are resolved with ObjectTreeManager, and every case cuts the name to 113
		// characters. Unlike the tree-node overload, no access grant call follows the group
		// insert.
		String folderName;
		String newFolderName;
		String newFolderDescription;
		//
		Document xmlDocument = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFolderXml(sourceId,(CLocalization)session.getAttribute("localization")));
		Node node = xmlDocument.getFirstChild();
		xmlDocument = null;
		// The FormPanel is built with a null parent only to read item values.
		FormPanel xmlFormPanel = new FormPanel(null,"",node);
		node = null;
		// get expected information
		folderName = xmlFormPanel.getItemValue(1);
		newFolderDescription = xmlFormPanel.getItemValue(2);
		newFolderName = folderName;
		xmlFormPanel = null;
		// insert folder
		int insertedFolderId = -1;
		Vector groupIds = null;
		switch (childrenType)
		{
		case 2:
		{
			// For childrenType 2 the company is resolved from the destination. When the
			// destination is the company itself (type 13 with the same id), the folder goes under
			// parent "2" with the company's groups, and the inner break leaves the switch.
			int companyId = ObjectTreeManager.resolveCompanyId(destinationType,destinationId);
			if (companyId != -1)
			{
				if (companyId == destinationId && destinationType == 13)
				{
					// destination is a company
					String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),2);
					insertedFolderId = ServiceLocator.getInserter().insertCompanyFolder(completeName,"2",companyId+"",newFolderDescription);
					CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","getting parent destination company " + companyId + " user groups...");
					groupIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCompanyUserGroups(companyId+"")),"//object"));
					CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","user groups: " + groupIds);
					break;
				}
				// Otherwise the destination folder is the parent, and the resolved company id is
				// stored with it.
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),destinationId);
				insertedFolderId = ServiceLocator.getInserter().insertCompanyFolder(completeName,destinationId+"",companyId+"",newFolderDescription);
			}
			break;
		}
		case 4:
			if (destinationType == 1)
			{
				// A destination of type 1 uses the fixed parent 3 for childrenType 4; 4 and 6 play
				// the same role for childrenType 5 and 8 below.
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),3);
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,"3",newFolderDescription);
			}
			else
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),destinationId);
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,destinationId+"",newFolderDescription);
			}
			break;
		case 5:
			if (destinationType == 1)
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),4);
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,"4",newFolderDescription);
			}
			else
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),destinationId);
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,destinationId+"",newFolderDescription);
			}
			break;
		case 7:
		{
			// For childrenType 7 the category is resolved from the destination. When the
			// destination is the category itself (type 2 with the same id), the folder goes under
			// parent "5" with the category's groups.
			int categoryId = ObjectTreeManager.resolveCategoryId(destinationType,destinationId);
			if (categoryId != -1)
			{
				if (categoryId == destinationId && destinationType == 2)
				{
					// destination is a category
					String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),5);
					insertedFolderId = ServiceLocator.getInserter().insertCategoryFolder(completeName,"5",categoryId+"",newFolderDescription);
					CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","getting parent destination category " + categoryId + " user groups...");
					groupIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCategoryUserGroups(categoryId+"")),"//object"));
					CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","user groups: " + groupIds);
					break;
				}
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),destinationId);
				insertedFolderId = ServiceLocator.getInserter().insertCategoryFolder(completeName,destinationId+"",categoryId+"",newFolderDescription);
			}
			break;
		}
		case 8:
			if (destinationType == 1)
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),6);
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,"6",newFolderDescription);
			}
			else
			{
				String completeName = UniqueNameGenerator.makeCopyNameAlt("table_folder","folder_name","folder_id_2",CTextUtils.left(newFolderName, 113),destinationId);
				insertedFolderId = ServiceLocator.getInserter().insertFolder(completeName,destinationId+"",newFolderDescription);
			}
			break;
		default:
			break;
		}
		// create tag
		if (insertedFolderId > 0)
		{
			// Without company or category groups, the destination folder's groups are used.
			if (groupIds == null)
			{
				// for all groups with access to the parent node
				CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","getting parent destination folder " + destinationId + " user groups...");
				Document userGroupsDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFolderUserGroups(destinationId+""));
				groupIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(userGroupsDoc,"//object"));
				CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","user groups: " + groupIds);
			}
			// introduce all the rights
			if (groupIds.size() > 0)
			{
				int accessRightId = ServiceLocator.getInserter().addUserGroupsToFolder(groupIds,insertedFolderId + "");
				// A short count of granted groups is only traced.
				if (accessRightId != groupIds.size())
				{
					CTraceUtils.trace((short)1,AppContext.traceLevel,true,"[panel crt sess]  ","number of inserted access rights: " + accessRightId + " - should be " + groupIds.size() + " !!!");
				}
			}
			// insert log entry
			Calendar now = CCalendarUtils.getTimezonedInstance();
			// The log names the source by bracketedNameFor, followed by the name read from item 1.
			ServiceLocator.getInserter().insertChange("3",insertedFolderId + "",CCalendarUtils.calendarToString(now),session.getAttribute("user_id")+"","100",NodeInfo2.bracketedNameFor((short)3,sourceId) + " " + folderName);
			//
			return insertedFolderId;
		}
		else
		{
			return -1;
		}
	}
	
	
	//
	private static Hashtable readAttributes(Node attributesNode, String tag)
	{
		// Builds a map from Integer id to unescaped value from the direct object children of
		// attributesNode whose type is "attribute" and whose typeAttr equals tag. For example, tag
		// "integer" selects object[@type='attribute' and @typeAttr='integer']. The tag is spliced
		// into the XPath as is, so it must not contain a single quote.
		Hashtable attributeValues = new Hashtable();
		NodeList attributeList = CXmlDocumentFactory.getNodeObjListFromXPath(attributesNode,"object[@type='attribute' and @typeAttr='" + tag + "']"); 
		for (int i=0 ; i<attributeList.getLength() ; i++)
		{
			Node attributeNode = attributeList.item(i);
			// ID
			int attrId = Integer.parseInt(attributeNode.getAttributes().getNamedItem("id").getNodeValue());
			// VALUE
			String attrValue = attributeNode.getAttributes().getNamedItem("value").getNodeValue();
			attrValue = CTextUtils.unescapeAttributeString(attrValue);
			// A repeated id keeps the last value read.
			attributeValues.put(attrId,attrValue);
		}
		return attributeValues;
	}
	
	
	//
	public static void expandNode(ObjectTreeManager treeManager, FilterableTreeNode newNode)
	{
		// Finds the tree node keyed by the unique id of newNode's parent, marks it chosen and
		// expands the tree to it. newNode must have a parent whose user object is a NodeInfo2. Any
		// exception while marking or expanding is caught and traced, including the one from a null
		// parentNode when no node has that key.
		FilterableTreeNode parentNode = treeManager.findNodeByKey(((NodeInfo2)((FilterableTreeNode)newNode.getParent()).getUserObject()).getUniqueId());
		try
		{
			((NodeInfo2)parentNode.getUserObject()).setChoiceState(true);
			treeManager.setChosenNode(parentNode);
			treeManager.expandToNode(parentNode);
		}
		catch (Exception ex)
		{
			CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","object not visible with current access rights");
		}
	}	
	
	
	//
	public static int insertAttributes(short objectTypeId, String sourceObjectId, String destinationObjectId)
	{
		// Copies custom field values for object type code objectTypeId from a source content id to
		// a destination one, in five kinds: boolean, choice, html, integer, string. The first
		// negative count is returned at once. Otherwise the string kind's count is returned, not a
		// total; for example 3 boolean, 0 choice, 0 html, 2 integer and 1 string returns 1.
		int insertedNb;
		// boolean attributes
		insertedNb = ServiceLocator.getInserter().copyCustomFieldValues(""+objectTypeId,"boolean",sourceObjectId,destinationObjectId);
		if (insertedNb < 0)
		{
			return insertedNb;
		}
		// choice attributes
		insertedNb = ServiceLocator.getInserter().copyCustomFieldValues(""+objectTypeId,"choice",sourceObjectId,destinationObjectId);
		if (insertedNb < 0)
		{
			return insertedNb;
		}
		// html attributes
		insertedNb = ServiceLocator.getInserter().copyCustomFieldValues(""+objectTypeId,"html",sourceObjectId,destinationObjectId);
		if (insertedNb < 0)
		{
			return insertedNb;
		}
		// integer attributes
		insertedNb = ServiceLocator.getInserter().copyCustomFieldValues(""+objectTypeId,"integer",sourceObjectId,destinationObjectId);
		if (insertedNb < 0)
		{
			return insertedNb;
		}
		// string attributes
		insertedNb = ServiceLocator.getInserter().copyCustomFieldValues(""+objectTypeId,"string",sourceObjectId,destinationObjectId);
		if (insertedNb < 0)
		{
			return insertedNb;
		}
		// all is fine
		return insertedNb;
	}
	

	//
	public static int findFreeIndex(String tableName, String startingId, int nbIds)
	{
		// Finds the start of a block of nbIds consecutive indexes in tableName that
		// getExistingIndexes reports as unused, or -1. startingId must parse as an int. Blocks
		// start on multiples of 100, and each collision moves the start up by step.
		String testcaseIdStr = startingId;
		int testcaseIdInt;
		int nbResults;
		Document resultDoc;
		int step = 100;
		//
		CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[panel crt case]  ","searching for the first sequential free index from " + testcaseIdStr + " for " + nbIds + " test cases...");
		//
		testcaseIdInt = Integer.parseInt(testcaseIdStr);
		// The start is rounded up to the next multiple of 100, e.g. 1234 becomes (12+1)*100 =
		// 1300, while 1200 stays as it is.
		if (testcaseIdInt % 100 != 0)
		{
			testcaseIdInt = (testcaseIdInt / 100 + 1) * 100;
		}
		boolean found = false;
		// The search stops below 32768, so the last block tried starts at 32700; when every block
		// collides the result is -1.
		while (testcaseIdInt < (16384 * 2))
		{
			// create list of ids
			Vector ids = rangeList(testcaseIdInt,nbIds);
			String results = ServiceLocator.getReader().getExistingIndexes(tableName,ids);
			resultDoc = CXmlDocumentFactory.createXMLDoc(results);
			NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(resultDoc,"//object");
			// Any object returned means at least one index in the block is taken.
			nbResults = nodeList.getLength();
			if (nbResults <= 0)
			{
				// all is fine!!!
				CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[panel crt case]  ","Index found: " + testcaseIdInt);
				found = true;
				break;
			}
			else
			{
				// collision: try the next block
				testcaseIdInt = testcaseIdInt + step;
			}
		}
		// final check
		if (!found)
		{
			return -1;
		}
		else
		{
			return testcaseIdInt;
		}
	}
	
	
	//
	public static Vector rangeList(int start, int len)
	{
		// Returns len consecutive Integers from start, e.g. start 1300 and len 3 give 1300, 1301,
		// 1302; a len of 0 or less gives an empty vector.
		Vector ids = new Vector();
		for (int i=0 ; i<len ; i++)
		{
			ids.add(Integer.valueOf(start++));
		}
		return ids;
	}

}
