package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.servlet.AsyncContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies downgrade/update policies to the items linked to a changed item and notifies the users concerned.
 */
public class DowngradePolicies implements LevelIndices, ImportTask, IConstants {
	//---------------------------------------------------------------------------
	
	/**
	 * Push an asynchronous downgrade notification (popup) to every session of the given recipients.
	 */
	public static void pushDowngradeNotifications(Vector recipients, CLocalization userL10N, short objectType, int objectID, String names) {
		// Each recipient's pending async contexts are gathered first and cleared from the registry
		// before any is written, so the same context is not completed twice by a later push.
		System.out.println("pushing async notifications (popup) to all involved users");
		LinkedList<AsyncContext> selectedContexts = new LinkedList<AsyncContext>();
        for (Integer concerned : (Vector<Integer>) recipients) {
            if (ApiServlet.pendingRequests.get(concerned) != null) {
                System.out.println("pushDowngradeUpdateNotification(): recipient " + concerned + " is currently logged in on " + ((List) ApiServlet.pendingRequests.get(concerned)).size() + " sessions");
                selectedContexts.addAll((List<AsyncContext>) ApiServlet.pendingRequests.get(concerned));
                // Clearing happens right after copying, so contexts added for this user after this
                // point are not in this batch and stay pending.
                SessionAuthHelper.clearContextsForUser(concerned);
            }
        }
        // Counter used only in the trace message; it counts contexts pushed, not recipients.
        int i = 1;
		for (AsyncContext asyncContext : selectedContexts) {
			// The writer is closed by try-with-resources after complete(); a failure on one
			// context is printed and the loop goes on with the next one.
			try (PrintWriter writer = asyncContext.getResponse().getWriter()) {
				String banner = userL10N.getTerm("notification.title.Downgrade_detected");
				// The message names the changed item by its bracketed id and lists the affected
				// items in the comma-separated names string.
				String message = userL10N.getTerm("notification.content._Downgrade_detected", NodeInfo2.bracketedIdFor(objectType, objectID), names);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "createMessage() pushing notification " + (i++) + "...");
				writer.println(JsonApiHelper.typedMessageResponse((short) 10, banner, message));
				writer.flush();
				asyncContext.complete();
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}
	
	//---------------------------------------------------------------------------
	
	/**
	 * Apply the given downgrade policies to the requirement's linked specifications.
	 */
	public static void downgradeLinkedSpecifications(int objectID, int level, String downgradePolicy, String initiator, String operation, String objectName, String userID, CLocalization userL10N, String agent) {
		System.out.println("running downgrade/update policies for requirement's linked specifications...");
		
		// (a) obtain linked spec IDs
		NodeList specs = null;  // linked specs of the current connector
		Vector allSpecIDs = new Vector();  // needed later to notify all linked specs
		// "Not updated" skips the whole downgrade, leaving specs null; any other policy downgrades
		// to status 10 for "status 1" and to 20 for everything else.
		if (!downgradePolicy.equals("Not updated")) {
			int targetStatus = downgradePolicy.equals("status 1") ? 10 : 20;
			System.out.println("new status to downgrade to: " + ReportStatusPriority.getStatusName((short) targetStatus));
			
			Vector entityIDs = new Vector();
			entityIDs.add(objectID + "");
			
			// obtain those linked specs for each connector
			for (int j = 0; j < AppSettings.requirementConfigBackup.nbConnectors; j++) {
				// specs is reassigned for each connector; the IDs of every connector's specs are
				// gathered in allSpecIDs for step (f).
				specs = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLinkedSpecsXml(j, entityIDs, agent)), "//object");
				
				// A new list per connector, so each connector's notifications are inserted
				// separately in step (e).
				Vector specsDowngraded = new Vector();
				
				for (int i = 0; i < specs.getLength(); i++) {
					int specID = Integer.parseInt(specs.item(i).getAttributes().getNamedItem("id").getNodeValue());
					System.out.println("- - - -> SPECIFICATION " + specID);
					
					// The spec is added to the notification list before its form is read, so it is
					// notified even when the form is null or the record insert fails.
					specsDowngraded.add(specID);
					int downgradeCount = 0, effectiveDowngradeCount = 0;
					
					// try to get current downgrade count
					try {
						// A missing or non-numeric count leaves downgradeCount at 0, so the new
						// record stores a count of 1.
						downgradeCount = Integer.parseInt(ServiceLocator.getReader().getSpecDowngradeCount(specID + ""));
					} catch (NumberFormatException x) {
						/* keep 0 and continue */
					}
					
					// (b) get specification by its ID (from the reader)	
					Node specOld = ServiceLocator.getReader().getSpecificationForm(specID + "", false, userL10N, agent);
						
					// (c) downgrade its status
					if (specOld != null) {
						// get current specification details (from the reader)
						String specName = CXmlDocumentFactory.getNodeStringValueFromXPath(specOld, "formItem[@id='1']/@value");
						// The description is read from the element text, while the other fields
						// come from the "value" attribute.
						String specDesc = CXmlDocumentFactory.getNodeStringValueFromXPath(specOld, "formItem[@id='3']"); // element text, not the "value" attribute
						String specStatus = CXmlDocumentFactory.getNodeStringValueFromXPath(specOld, "formItem[@id='4']/@value");
						String specType = CXmlDocumentFactory.getNodeStringValueFromXPath(specOld, "formItem[@id='5']/@value");
						String specLevel = CXmlDocumentFactory.getNodeStringValueFromXPath(specOld, "formItem[@id='6']/@value");
							
						// insert a new record with the downgraded status
						int specHistID = ServiceLocator.getInserter().insertSpecificationContent(specID + "", specName, specDesc, specType, targetStatus + "", ((downgradeCount + 1) + ""), specLevel);
                        // copy values from the original form to the new record
                        if (specHistID > 0 && ServiceLocator.getInserter().moveSpecificationTag(specID + "", specHistID + "") > 0 && ErrorHandler2.sendXmlFormValues(specOld, specHistID + "", false) >= 0) {
							// (d) store up into history
							Calendar now = CCalendarUtils.getTimezonedInstance();
							// History text reads "<old status> --> <new status> (<initiator
							// term>)"; specStatus must parse as a short or this throws
							// NumberFormatException.
							ServiceLocator.getInserter().insertChange("5", specID + "", CCalendarUtils.calendarToString(now), userID, "83", ReportStatusPriority.getStatusName(Short.parseShort(specStatus)) + " --> " + ReportStatusPriority.getStatusName((short) targetStatus) + " (" + userL10N.getTerm(initiator, NodeInfo2.prefixedIdFor((short) 4, objectID), level + ")"));
						}
					}
				}
				
				// (e) schedule notifications for the concerned specs
				System.out.println("inserting message to all linked specs: " + specsDowngraded);
				// Runs once per connector, even when the list is empty.
				ServiceLocator.getInserter().insertMessages("5", specsDowngraded, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()), userID, userL10N.getTerm(operation, NodeInfo2.prefixedIdFor((short) 4, objectID), level + ""));
				allSpecIDs.addAll(specsDowngraded);
			}
		}
		
		// (f) for all linked specs, link the notifications to the people to notify
		System.out.println("setting notifications to all linked specs");
		
		// Recipients are merged without duplicates across all specs, so each user gets one popup
		// batch.
		Vector recipients = new Vector();
		StringBuffer allConcernedRefs = new StringBuffer();
		
		// allSpecIDs is still empty here when the policy is "Not updated", and then no spec is
		// notified.
		for (int i = 0; i < allSpecIDs.size(); i++) {
			int specID = (Integer) allSpecIDs.get(i);
			System.out.println("- - - -> SPECIFICATION " + specID);
			
			Vector toNotify = ErrorHandler2.getPeopleToNotifyFiltered((short) 5, specID, userL10N, Integer.parseInt(userID), false);
			CUtils.vectorMergeUnique(recipients, toNotify);
			
			// Each reference is followed by ", ", and the trailing separator is trimmed below; for
			// example "[5:12], [5:14], " becomes "[5:12], [5:14]".
			allConcernedRefs.append(NodeInfo2.bracketedIdFor((short) 5, specID) + ", ");
			
			ServiceLocator.getInserter().addDiscussionNotifications(toNotify, "5", specID + "");
		}
		
        // (g) push asynchronous notifications to all open sessions
		System.out.println("pushing async notifications (popup) to all involved users (including ourself)...");
		
		// With no linked specs the string stays empty, and the popup lists no items.
		String tmp = allConcernedRefs.toString();
		if (tmp.endsWith(", ")) {
			tmp = tmp.substring(0, tmp.length() - 2);
		}
		
		// Type 4 marks the changed item as a requirement, so the popup names the requirement and
		// not the specs.
		pushDowngradeNotifications(recipients, userL10N, (short) 4, objectID, tmp);
	}
	
	//---------------------------------------------------------------------------
	
	/**
	 * Apply the given downgrade policies to the requirement's linked test procedures.
	 */
	public static void downgradeLinkedTests(int objectID, int level, String downgradePolicy, String initiator, String operation, String objectName, String userID, CLocalization userL10N, String agent) {
		System.out.println("running downgrade/update policies for requirement's linked tests...");
		
		// (a) obtain linked test IDs
		NodeList tests = null;  // linked tests of the current connector
		Vector allTestIDs = new Vector();  // needed later to notify all linked tests
		// Same policy rule as for specs: "Not updated" skips the downgrade and leaves no tests
		// to notify in step (f).
		if (!downgradePolicy.equals("Not updated")) {
			int targetStatus = downgradePolicy.equals("status 1") ? 10 : 20;
			System.out.println("new status to downgrade to: " + TestStatusUtils.getStatusName((short) targetStatus));
			
			Vector entityIDs = new Vector();
			entityIDs.add(objectID + "");
			
			// obtain those linked tests for each connector
			for (int j = 0; j < AppSettings.requirementConfigBackup.nbConnectors; j++) {
				// tests is overwritten per connector; the IDs of every connector's tests are
				// gathered in allTestIDs for step (f).
				tests = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLinkedTestsXml(j, entityIDs, agent)), "//object");
				
				Vector testsDowngraded = new Vector();
				
				for (int i = 0; i < tests.getLength(); i++) {
					int testID = Integer.parseInt(tests.item(i).getAttributes().getNamedItem("id").getNodeValue());
					System.out.println("- - - -> TEST " + testID);
					
					// Listed for notification before the form lookup, whatever the outcome of the
					// downgrade.
					testsDowngraded.add(testID);
					int downgradeCount = 0, effectiveDowngradeCount = 0;
					
					// try to get current downgrade count
					try {
						downgradeCount = Integer.parseInt(ServiceLocator.getReader().getTestDowngradeCount(testID + ""));
					} catch (NumberFormatException x) {
						/* keep 0 and continue */
					}
					
					// (b) get test by its ID (from the reader)	
					Node testOld = ServiceLocator.getReader().getTestForm(testID + "", false, userL10N, agent);
						
					// (c) downgrade its status
					if (testOld != null) {
						// get current test details (from the reader)
						String oldStatus = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 10 + "']/@value");
						// Form item ids map to test fields: 10 status, 2 external ref, 3 URI, 7
						// level, 11 completion state, 13 users, 30 method, 31 not-run.
						String externRef = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 2 + "']/@value");
						String externURI = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 3 + "']/@value");
						String testLevel = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 7 + "']/@value");
						String compState = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 11 + "']/@value");
						String userIDs = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 13 + "']/@value");
						String bMethod = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 30 + "']/@value");
						String notRun = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 31 + "']/@value");
						// test header
						Node testHeaderOld = ServiceLocator.getReader().getTestHeaderForm(testID + "", false, userL10N, agent);
						// The name and description come from the separate header form, taken from
						// element text rather than a value attribute.
						String testName = CXmlDocumentFactory.getNodeStringValueFromXPath(testHeaderOld, "formItem[@id='" + 1 + "']");
						String testDesc = CXmlDocumentFactory.getNodeStringValueFromXPath(testHeaderOld, "formItem[@id='" + 2 + "']");
						String testSpecs = ServiceLocator.getReader().getTestNameList(testID + "");
							
						// insert a new record with the downgraded status
						int testHistID = ServiceLocator.getInserter().insertTestContent(testID + "", targetStatus + "", compState, userIDs, externRef, externURI, testDesc, testName, testLevel, testSpecs, bMethod, notRun, (downgradeCount + 1) + "");
                        // copy values from the original test form to the new record
                        if (testHistID > 0 && ServiceLocator.getInserter().moveTestTag(testID + "", testHistID + "") > 0 && ErrorHandler2.sendXmlFormValues(testOld, testHistID + "", false) >= 0) {
							// (d) store up into history
							Calendar now = CCalendarUtils.getTimezonedInstance();
							// oldStatus must parse as a short for the history text to be built.
							ServiceLocator.getInserter().insertChange("6", testID + "", CCalendarUtils.calendarToString(now), userID, "83", TestStatusUtils.getStatusName(Short.parseShort(oldStatus)) + " --> " + TestStatusUtils.getStatusName((short) targetStatus) + " (" + userL10N.getTerm(initiator, NodeInfo2.prefixedIdFor((short) 4, objectID), level + ")"));
						}
					}
				}
				
				// (e) schedule notifications for the concerned tests
				System.out.println("inserting message to all linked tests: " + testsDowngraded);
				ServiceLocator.getInserter().insertMessages("6", testsDowngraded, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()), userID, userL10N.getTerm(operation, NodeInfo2.prefixedIdFor((short) 4, objectID), level + ""));
				allTestIDs.addAll(testsDowngraded);
			}
		}
		
		// (f) for all linked tests, link the notifications to the people to notify
		System.out.println("setting notifications to all linked tests");
		
		// Recipients are deduplicated across all tests before the single push.
		Vector recipients = new Vector();
		StringBuffer allConcernedRefs = new StringBuffer();
				
		// allTestIDs is empty here when the policy was "Not updated", and then no test is
		// notified.
		for (int i = 0; i < allTestIDs.size(); i++) {
			int testID = (Integer) allTestIDs.get(i);
			System.out.println("- - - -> TEST " + testID);
			
			Vector toNotify = ErrorHandler2.getPeopleToNotifyFiltered((short) 6, testID, userL10N, Integer.parseInt(userID), false);
			CUtils.vectorMergeUnique(recipients, toNotify);
			
			allConcernedRefs.append(NodeInfo2.bracketedIdFor((short) 6, testID) + ", ");
			
			ServiceLocator.getInserter().addDiscussionNotifications(toNotify, "6", testID + "");
		}
		
        // (g) push asynchronous notifications to all open sessions
		System.out.println("pushing async notifications (popup) to all involved users (including ourself)...");
		
		String tmp = allConcernedRefs.toString();
		if (tmp.endsWith(", ")) {
			tmp = tmp.substring(0, tmp.length() - 2);
		}
		
		// The popup names the requirement (type 4) as the changed item.
		pushDowngradeNotifications(recipients, userL10N, (short) 4, objectID, tmp);
	}
	
	//---------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Apply the given downgrade policies to the specification's linked test procedures.
	 */
	public static void downgradeSpecificationTests(int specID, int level, String downgradePolicy, String initiator, String operation, String objectName, String userID, CLocalization userL10N, String agent) {
		System.out.println("running downgrade/update policies for specification's linked tests...");
		
		// (a) obtain linked test IDs
		NodeList tests = null;  // needed later to notify all linked tests
		// Only one linked-test lookup is made here, with no per-connector loop, so every
		// downgraded test is also notified in step (f).
		if (!downgradePolicy.equals("Not updated")) {
			int targetStatus = downgradePolicy.equals("status 1") ? 10 : 20;
			System.out.println("new status to downgrade to: " + TestStatusUtils.getStatusName((short) targetStatus));
			
			Vector entityIDs = new Vector();
			entityIDs.add(specID + "");
			
			// obtain linked tests
			tests = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSpecTestsXml(entityIDs, agent)), "//object");
			
			Vector testsDowngraded = new Vector();
			
			for (int i = 0; i < tests.getLength(); i++) {
				// Each id attribute must be an integer; a missing one throws a
				// NullPointerException.
				int testID = Integer.parseInt(tests.item(i).getAttributes().getNamedItem("id").getNodeValue());
				System.out.println("- - - -> TEST " + testID);
				
				testsDowngraded.add(testID);
				int downgradeCount = 0, effectiveDowngradeCount = 0;
				
				// try to get current downgrade count
				try {
					downgradeCount = Integer.parseInt(ServiceLocator.getReader().getTestDowngradeCount(testID + ""));
				} catch (NumberFormatException x) {
					/* keep 0 and continue */
				}
				
				// (b) get test by its ID (from the reader)	
				Node testOld = ServiceLocator.getReader().getTestForm(testID + "", false, userL10N, agent);
					
				// (c) downgrade its status
				if (testOld != null) {
					// get current test details (from the reader)
					String oldStatus = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 10 + "']/@value");
					String externRef = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 2 + "']/@value");
					String externURI = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 3 + "']/@value");
					String testLevel = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 7 + "']/@value");
					String compState = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 11 + "']/@value");
					String userIDs = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 13 + "']/@value");
					String bMethod = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 30 + "']/@value");
					String notRun = CXmlDocumentFactory.getNodeStringValueFromXPath(testOld, "formItem[@id='" + 31 + "']/@value");
					// test header
					Node testHeaderOld = ServiceLocator.getReader().getTestHeaderForm(testID + "", false, userL10N, agent);
					String testName = CXmlDocumentFactory.getNodeStringValueFromXPath(testHeaderOld, "formItem[@id='" + 1 + "']");
					String testDesc = CXmlDocumentFactory.getNodeStringValueFromXPath(testHeaderOld, "formItem[@id='" + 2 + "']");
					String testSpecs = ServiceLocator.getReader().getTestNameList(testID + "");
						
					// insert a new record with the downgraded status
					int testHistID = ServiceLocator.getInserter().insertTestContent(testID + "", targetStatus + "", compState, userIDs, externRef, externURI, testDesc, testName, testLevel, testSpecs, bMethod, notRun, (downgradeCount + 1) + "");
                    // copy values from the original test form to the new record
                    if (testHistID > 0 && ServiceLocator.getInserter().moveTestTag(testID + "", testHistID + "") > 0 && ErrorHandler2.sendXmlFormValues(testOld, testHistID + "", false) >= 0) {
						// (d) store up into history
						Calendar now = CCalendarUtils.getTimezonedInstance();
						// History references the specification (type 5) as the initiator of the
						// downgrade.
						ServiceLocator.getInserter().insertChange("6", testID + "", CCalendarUtils.calendarToString(now), userID, "83", TestStatusUtils.getStatusName(Short.parseShort(oldStatus)) + " --> " + TestStatusUtils.getStatusName((short) targetStatus) + " (" + userL10N.getTerm(initiator, NodeInfo2.prefixedIdFor((short) 5, specID), level + ")"));
					}
				}
			}
				
			// (e) schedule notifications for the concerned tests
			System.out.println("inserting message to all linked tests: " + testsDowngraded);
			// Notifications are inserted once for all downgraded tests.
			ServiceLocator.getInserter().insertMessages("6", testsDowngraded, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()), userID, userL10N.getTerm(operation, NodeInfo2.prefixedIdFor((short) 5, specID), level + ""));
		}
		
		// (f) for all linked tests, link the notifications to the people to notify
		System.out.println("setting notifications to all linked tests");
		
		Vector recipients = new Vector();
		StringBuffer allConcernedRefs = new StringBuffer();
			
		// tests is null when the policy is "Not updated", and then this loop is skipped.
		for (int i = 0; tests != null && i < tests.getLength(); i++) {
			int testID = Integer.parseInt(tests.item(i).getAttributes().getNamedItem("id").getNodeValue());
			System.out.println("- - - -> TEST " + testID);
			
			Vector toNotify = ErrorHandler2.getPeopleToNotifyFiltered((short) 6, testID, userL10N, Integer.parseInt(userID), false);
			CUtils.vectorMergeUnique(recipients, toNotify);
			
			allConcernedRefs.append(NodeInfo2.bracketedIdFor((short) 6, testID) + ", ");
			
			ServiceLocator.getInserter().addDiscussionNotifications(toNotify, "6", testID + "");
		}
		
	    // (g) push asynchronous notifications to all open sessions
		System.out.println("pushing async notifications (popup) to all involved users (including ourself)...");
		
		String tmp = allConcernedRefs.toString();
		if (tmp.endsWith(", ")) {
			tmp = tmp.substring(0, tmp.length() - 2);
		}
		
		// The popup names the specification (type 5) as the changed item.
		pushDowngradeNotifications(recipients, userL10N, (short) 5, specID, tmp);
	}
	
	//---------------------------------------------------------------------------
	
	/**
	 * Apply the given downgrade policies to the test's child testcases.
	 */
	public static void downgradeChildTestcases(int objectID, boolean downgradeIsAuthored, boolean downgradeIsDeveloped, String agent, String initiator, String operation, String userID, CLocalization userL10N, String agent2) {
		System.out.println("running downgrade/update policies for test's child testcases...");
		
		// (a) obtain linked child testcase IDs
		NodeList testcases = null;  // needed later to notify all child testcases
		// When neither flag is set, testcases stays null and step (f) notifies no
		// testcase.
		if (downgradeIsAuthored || downgradeIsDeveloped) {
			if (downgradeIsAuthored) {
				System.out.println("need to disable isAuthored flag");
			}
			if (downgradeIsDeveloped) {
				System.out.println("need to disable isDeveloped flag");
			}
			
			Vector entityIDs = new Vector();
			entityIDs.add(objectID + "");
			
			Vector objOutdated = new Vector();
			Vector objUnchanged = new Vector();
			Vector objClear = new Vector();
			
			// get child test cases
			testcases = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getChildTestcasesXml(objectID + "")), "//object");
			
			Vector concernedTestcases = new Vector();
			
			for (int i = 0; i < testcases.getLength(); i++) {
				// get info from XML (NOTE: "1" means "completed")
				int ID = Integer.parseInt(testcases.item(i).getAttributes().getNamedItem("id").getNodeValue());
				// Both attributes must exist on every object node; "1" means completed.
				String doneByAuthor = testcases.item(i).getAttributes().getNamedItem("authCompleted").getNodeValue();
				String doneByExecutor = testcases.item(i).getAttributes().getNamedItem("devCompleted").getNodeValue();
				System.out.println("- - - -> TESTCASE " + ID + ": " + doneByAuthor + "/" + doneByExecutor);
				
				// implement "isAuthored" downgrade policy
				if (doneByAuthor.contentEquals("1") && downgradeIsAuthored) {
					System.out.println("- - - -> remove auth completed");
					
					// add to notification list
					objOutdated.add(ID + "");
					
					// amend DB
					ServiceLocator.getUpdater().updateTestcaseAuthCompleted(ID + "", "0");
					// ... and add log entries
					Calendar now = CCalendarUtils.getTimezonedInstance();
					// History code 19 records the authored flag going from true to false.
					ServiceLocator.getInserter().insertChange("7", ID + "", CCalendarUtils.calendarToString(now), userID, "19", userL10N.getTerm("label.True") + " --> " + userL10N.getTerm("label.False"));
				}
				
				// implement "isDeveloped" downgrade policy
				if (doneByExecutor.contentEquals("1") && downgradeIsDeveloped) {
					System.out.println("- - - -> remove dev completed");
					
					// add to notification list
					objClear.add(ID + "");
					
					// amend DB
					ServiceLocator.getUpdater().updateTestcaseDevCompleted(ID + "", "0");
					// ... and add log entries
					Calendar now = CCalendarUtils.getTimezonedInstance();
					// History code 18 records the developed flag going from true to false.
					ServiceLocator.getInserter().insertChange("7", ID + "", CCalendarUtils.calendarToString(now), userID, "18", userL10N.getTerm("label.True") + " --> " + userL10N.getTerm("label.False"));
				}
				
				// catch unchanged child test cases
				if (!(doneByAuthor.contentEquals("1") && downgradeIsAuthored) && !(doneByExecutor.contentEquals("1") && downgradeIsDeveloped)) {
					// Only testcases with neither flag cleared go here; they get the operation
					// message and not the initiator message.
					objUnchanged.add(ID + "");
				}
			}
				
			// schedule notifications for the concerned testcases
			// objOutdated
			System.out.println("inserting message to all child testcases where we disabled authCompleted: " + objOutdated);
			ServiceLocator.getInserter().insertMessages("7", objOutdated, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()), userID, userL10N.getTerm(initiator, NodeInfo2.prefixedIdFor((short) 6, objectID)));
			
			// objClear
			System.out.println("inserting message to all child testcases where we disabled devCompleted: " + objClear);
			ServiceLocator.getInserter().insertMessages("7", objClear, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()), userID, userL10N.getTerm(initiator, NodeInfo2.prefixedIdFor((short) 6, objectID)));
			
			// objUnchanged
			System.out.println("inserting message to all child testcases that were not updated: " + objUnchanged);
			// Unchanged testcases are still notified, with the operation term.
			ServiceLocator.getInserter().insertMessages("7", objUnchanged, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()), userID, userL10N.getTerm(operation, NodeInfo2.prefixedIdFor((short) 6, objectID)));
			
			// refresh the test's executability, as child test case flags may have been disabled
			TestStatusUtils.updateExecutability(objectID + "");
		}
		
		// (f) for all child test cases, link the notifications to the people to notify
		System.out.println("setting notifications to all linked testcases");
		
		Vector recipients = new Vector();
		StringBuffer allConcernedRefs = new StringBuffer();
				
		// Every child testcase is linked to notifications and listed in the popup, whether or not
		// it changed.
		for (int i = 0; testcases != null && i < testcases.getLength(); i++) {
			int testcaseID = Integer.parseInt(testcases.item(i).getAttributes().getNamedItem("id").getNodeValue());
			System.out.println("- - - -> TESTCASE " + testcaseID);
			
			Vector toNotify = ErrorHandler2.getPeopleToNotifyFiltered((short) 7, testcaseID, userL10N, Integer.parseInt(userID), false);
			CUtils.vectorMergeUnique(recipients, toNotify);
			
			allConcernedRefs.append(NodeInfo2.bracketedIdFor((short) 7, testcaseID) + ", ");
			
			ServiceLocator.getInserter().addDiscussionNotifications(toNotify, "7", testcaseID + "");
		}
		
        // (g) push asynchronous notifications to all open sessions
		System.out.println("pushing async notifications (popup) to all involved users (including ourself)...");
		
		String tmp = allConcernedRefs.toString();
		if (tmp.endsWith(", ")) {
			tmp = tmp.substring(0, tmp.length() - 2);
		}
		
		// The popup names the parent test (type 6) as the changed item.
		pushDowngradeNotifications(recipients, userL10N, (short) 6, objectID, tmp);
	}
}
