package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Node;

public class ApiHandlers
		implements ImportTask, DefectQuerySupport, DefectDataSource,
				IConstants, IConstantsStyle, IConstantsThread {

	/**
	 * Applies a single-property edit to a node of the given type and returns a response string.
	 * For test steps, executions, issues and requirements the edit is versioned: the current
	 * content is read back, one field is replaced, a new content row is inserted with timetag
	 * number current + 1, custom fields are copied onto it, and the node is repointed to it.
	 * Testcases and releases are updated in place. Every path that succeeds also writes a history
	 * entry of the form "old --> new".
	 */
	private static String updateNodeProperty(HttpSession session, short nodeType, String nodeId, int propertyId, String newProperetyValue) {
		// nodeId must parse as an int before any lookup or right check happens; a non-numeric id
		// returns the validation message unchanged.
		String errorMessage = SessionUtils.validateInt("nodeId", nodeId);
		if (errorMessage != null) {
			return errorMessage;
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "updating a properties on " + NodeInfo2.typeName(nodeType) + " node: " + nodeId + "...");

		// local objects
		CLocalization cLocalization = (CLocalization) session.getAttribute("localization");

		Node root = null;
		// Each node type needs its own right code, checked before any data is read. An unknown
		// node type falls out of the switch to "invalid node type".
		switch (nodeType) {
			case 4: { // test step
				errorMessage = SessionUtils.validateRight(session, 404);
				if (errorMessage != null) {
					return errorMessage;
				}
				// Reads the step as it appears in the session's timetag, so the new version is
				// built from the content the user is viewing, which is not necessarily the latest.
				Node xmlTestStepDetailsContent = ServiceLocator.getQueryService().getTestStepDetails(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlTestStepDetailsContent == null) {
					return SessionUtils.errorResponse("error fetching source details");
				}

				try {
					String newTestStepId = nodeId;
					// unchanged values
					String newTestStepNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlTestStepDetailsContent, "/form/formItem[@id='3']");
					String newTestStepAutomatable = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='4']/@value").getNodeValue();
					String newTestStepBlocks = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='5']/@value").getNodeValue();
					String newTestStepActor = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='6']/@value").getNodeValue();
					String newTestStepClass = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='7']/@value").getNodeValue();
					int newTestStepCriticalityAsInt;
					// An actor equal to the localized label of code 1 maps to criticality 10; any
					// other actor is re-read from form item 1 and converted through codeOf, so the
					// actor variable does not keep the value from item 6.
					if (newTestStepActor.equalsIgnoreCase(TestStepLabels.localizedLabel((short) 1, cLocalization))) {
						newTestStepCriticalityAsInt = 10;
					} else {
						newTestStepActor = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='1']/@value").getNodeValue();
						newTestStepCriticalityAsInt = TestStepLabels.codeOf(newTestStepActor);
					}
					String newTestStepValue = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='8']/@value").getNodeValue();
					// The value parameters are stored as a ';'-separated list and at least four
					// entries are required, e.g. "1;0;2;0" gives 1, 0, 2, 0. Fewer entries, or a
					// non-numeric entry, throws and leads to the crash response.
					String[] newTestStepValueParameters = CXmlDocumentFactory.getNodeFromXPath(xmlTestStepDetailsContent, "/form/formItem[@id='8']/@parameters").getNodeValue().split(";");
					short valueParameter0 = Short.parseShort(newTestStepValueParameters[0]);
					short valueParameter1 = Short.parseShort(newTestStepValueParameters[1]);
					short valueParameter2 = Short.parseShort(newTestStepValueParameters[2]);
					short valueParameter3 = Short.parseShort(newTestStepValueParameters[3]);
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					// This is the history code recorded for the edit, and it differs per property:
					// 85 automatable, 83 blocks, 89 actor, 34 value. It stays -1 only when the
					// default branch returns early.
					int newTestStepEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					switch (propertyId) {
						case 4: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = TestStepLabels.automatableLabel(Short.parseShort(newTestStepAutomatable));
							newDisplayValue = TestStepLabels.automatableLabel(Short.parseShort(newProperetyValue));
							newTestStepAutomatable = newProperetyValue;
							newTestStepEfficiency = 85;
							break;
						}
						case 5: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = TestStepLabels.blocksLabel(Short.parseShort(newTestStepBlocks));
							newDisplayValue = TestStepLabels.blocksLabel(Short.parseShort(newProperetyValue));
							newTestStepBlocks = newProperetyValue;
							newTestStepEfficiency = 83;
							break;
						}
						// Only actor edits are checked for non-null rather than int, because the
						// value is free text that is mapped to a criticality in the same way as on
						// the read side.
						case 6: {
							errorMessage = SessionUtils.validateNotNull("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = newTestStepActor;
							newDisplayValue = newProperetyValue;
							if (newProperetyValue.equalsIgnoreCase(TestStepLabels.localizedLabel((short) 1, cLocalization))) {
								newTestStepCriticalityAsInt = 10;
							} else {
								newTestStepCriticalityAsInt = TestStepLabels.codeOf(newProperetyValue);
							}
							newTestStepEfficiency = 89;
							break;
						}
						// Changing the value clears all four value parameters to 0, so parameters
						// from the previous value are not carried into the new one.
						case 8: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = TestStepLabels.valueLabel(Integer.parseInt(newTestStepValue));
							newDisplayValue = TestStepLabels.valueLabel(Integer.parseInt(newProperetyValue));
							newTestStepValue = newProperetyValue;
							valueParameter0 = 0;
							valueParameter1 = 0;
							valueParameter2 = 0;
							valueParameter3 = 0;
							newTestStepEfficiency = 34;
							break;
						}
						default: {
							return SessionUtils.errorResponse("wrong fieldId");
						}
					} //end switch
					// current timetag number, 1 if it can't be read
					int theSpecifiedTT2int = 1;
					try {
						theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getQueryService().getTestStepTimeTag(newTestStepId));
					} catch (NumberFormatException e) {
					}

					// The new timetag number is sent as a string; a positive id returned means the
					// row was inserted.
					int newTimeTagId = ServiceLocator.getContentService().insertTestStepContent(
							newTestStepId,
							newTestStepNotes,
							"" + newTestStepCriticalityAsInt,
							newTestStepAutomatable,
							newTestStepBlocks,
							newTestStepClass,
							"" + valueParameter0,
							"" + valueParameter1,
							"" + valueParameter2,
							"" + valueParameter3,
							newTestStepValue,
							"" + (theSpecifiedTT2int + 1));
					// Steps run in a fixed order: insert content, copy custom fields from the
					// content id currently referenced, then move the LATEST pointer. Fields must
					// be copied before the pointer moves, because getTestStepContentId still
					// resolves to the old content at that point. A failure after the insert
					// returns an error but leaves the inserted row in place.
					if (newTimeTagId > 0) {
						// copy custom fields
						int nodeTypeIfMine = -1;
						long rowCount = CopyHelper.copyCustomFields((short) 4, ServiceLocator.getQueryService().getTestStepContentId(newTestStepId), "" + newTimeTagId);
						// A negative row count means the copy failed; zero is accepted, covering
						// content that has no custom fields.
						if (rowCount < 0) {
							return SessionUtils.errorResponse("couldn't copy custom fields to new content");
						}
						// point the node to the new timetag
						if (ServiceLocator.getContentService().setLatestTestStepTimeTag(newTestStepId, "" + newTimeTagId) > 0) {
							//do history
							Calendar cal = CCalendarUtils.getTimezonedInstance();
							// History is only written after the pointer has moved successfully;
							// its return value is ignored.
							ServiceLocator.getContentService().addHistory(
									"4",
									"" + newTestStepId,
									CCalendarUtils.calendarToString(cal),
									"" + session.getAttribute("user_id"),
									"" + newTestStepEfficiency,
									oldDisplayValue + " --> " + newDisplayValue);
						} else {
							return SessionUtils.errorResponse("couldn't assign LATEST timetag");
						}
					} else {
						return SessionUtils.errorResponse("couldn't insert new content");
					}
					return SessionUtils.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return SessionUtils.crashResponse();
				}
			}
			// Execution edits follow the same versioned sequence as test steps, with status and
			// priority as the only editable properties.
			case 5: { // execution
				errorMessage = SessionUtils.validateRight(session, 504);
				if (errorMessage != null) {
					return errorMessage;
				}
				Node xmlTestExecution = ServiceLocator.getQueryService().getExecutionDetails(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlTestExecution == null) {
					return SessionUtils.errorResponse("error fetching source details");
				}

				try {
					String newTestExecutionId = nodeId;
					// unchanged values
					String newTestExecutionTitle = CXmlDocumentFactory.getNodeFromXPath(xmlTestExecution, "/form/formItem[@id='1']/@value").getNodeValue();
					String newTestExecutionNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlTestExecution, "/form/formItem[@id='3']");
					String newTestExecutionCriticality = CXmlDocumentFactory.getNodeFromXPath(xmlTestExecution, "/form/formItem[@id='5']/@value").getNodeValue();
					String newTestExecutionStatusAsString = CXmlDocumentFactory.getNodeFromXPath(xmlTestExecution, "/form/formItem[@id='4']/@value").getNodeValue();
					String newTestExecutionEstimate = CXmlDocumentFactory.getNodeFromXPath(xmlTestExecution, "/form/formItem[@id='6']/@value").getNodeValue();
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newTestExecutionEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					// Execution history codes are 83 for status and 85 for priority, the reverse
					// of the test step pairing.
					switch (propertyId) {
						case 4: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReportStatusPriority.statusLabel(Short.parseShort(newTestExecutionStatusAsString));
							newDisplayValue = ReportStatusPriority.statusLabel(Short.parseShort(newProperetyValue));
							newTestExecutionStatusAsString = newProperetyValue;
							newTestExecutionEfficiency = 83;
							break;
						}
						case 5: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReportStatusPriority.priorityLabel(Short.parseShort(newTestExecutionCriticality));
							newDisplayValue = ReportStatusPriority.priorityLabel(Short.parseShort(newProperetyValue));
							newTestExecutionCriticality = newProperetyValue;
							newTestExecutionEfficiency = 85;
							break;
						}
						default: {
							return SessionUtils.errorResponse("wrong fieldId");
						}
					} //end switch

					int theSpecifiedTT2int = 1;
					try {
						theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getQueryService().getExecutionTimeTag(newTestExecutionId));
					} catch (NumberFormatException e) {
					}
					int newTimeTagId = ServiceLocator.getContentService().insertExecutionContent(
							newTestExecutionId,
							newTestExecutionTitle,
							newTestExecutionNotes,
							newTestExecutionCriticality,
							newTestExecutionStatusAsString,
							"" + (theSpecifiedTT2int + 1),
							newTestExecutionEstimate);
					if (newTimeTagId > 0) {
						// copy custom fields
						int nodeTypeIfMine = -1;
						long rowCount = CopyHelper.copyCustomFields((short) 5, ServiceLocator.getQueryService().getExecutionContentId(newTestExecutionId), "" + newTimeTagId);
						if (rowCount < 0) {
							return SessionUtils.errorResponse("couldn't copy custom fields to new content");
						}
						// point the node to the new timetag
						if (ServiceLocator.getContentService().setLatestExecutionTimeTag(newTestExecutionId, "" + newTimeTagId) > 0) {
							//do history
							Calendar cal = CCalendarUtils.getTimezonedInstance();
							ServiceLocator.getContentService().addHistory(
									"5",
									"" + newTestExecutionId,
									CCalendarUtils.calendarToString(cal),
									"" + session.getAttribute("user_id"),
									"" + newTestExecutionEfficiency,
									oldDisplayValue + " --> " + newDisplayValue);
						} else {
							return SessionUtils.errorResponse("couldn't assign LATEST timetag");
						}
					} else {
						return SessionUtils.errorResponse("couldn't insert new content");
					}
					return SessionUtils.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return SessionUtils.crashResponse();
				}
			}
			case 6: { // issue
				errorMessage = SessionUtils.validateRight(session, 604);
				if (errorMessage != null) {
					return errorMessage;
				}

				// Issue title and notes come from the description document, while the other fields
				// come from the details document. Both reads must succeed, and each one uses the
				// session timetag.
				Node xmlIssueDetailsContent = ServiceLocator.getQueryService().getIssueDescription(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlIssueDetailsContent == null) {
					return SessionUtils.errorResponse("error fetching source details");
				}
				String newIssueTitle = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlIssueDetailsContent, "/form/formItem[@id='1']");
				String newIssueNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlIssueDetailsContent, "/form/formItem[@id='2']");
				String newIssueReqId = ServiceLocator.getQueryService().getIssueRequirementId(nodeId);
				Node xmlIssueDetailsContent2 = ServiceLocator.getQueryService().getIssueDetails(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlIssueDetailsContent2 == null) {
					return SessionUtils.errorResponse("error fetching source details");
				}
				try {
					String newIssueId = nodeId;
					// unchanged values
					String newIssueStatus = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='2']/@value").getNodeValue();
					String newIssuePriority = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='10']/@value").getNodeValue();
					String newIssueUserPriority = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='13']/@value").getNodeValue();
					String newIssueAssignedTo = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='3']/@value").getNodeValue();
					String newIssueApprovedByUser = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='7']/@value").getNodeValue();
					// These reads are discarded, but a missing item still throws and ends in the
					// crash response, so items 6 and 8 must be present.
					CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='6']/@value").getNodeValue();
					CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='8']/@value").getNodeValue();
					String newIssueUpdatedOn = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='11']/@value").getNodeValue();
					String newIssueUpdatedByUser = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='30']/@value").getNodeValue();
					String newIssueExpiresOn = CXmlDocumentFactory.getNodeFromXPath(xmlIssueDetailsContent2, "/form/formItem[@id='31']/@value").getNodeValue();
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newIssueEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					// Issue history codes are 85 for status, 83 for priority and 89 for user
					// priority.
					switch (propertyId) {
						case 2: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = PriorityLabels.levelLabel(Short.parseShort(newIssueStatus));
							newDisplayValue = PriorityLabels.levelLabel(Short.parseShort(newProperetyValue));
							newIssueStatus = newProperetyValue;
							newIssueEfficiency = 85;
							break;
						}
						case 10: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = PriorityLabels.priorityLabel(Short.parseShort(newIssuePriority));
							newDisplayValue = PriorityLabels.priorityLabel(Short.parseShort(newProperetyValue));
							newIssuePriority = newProperetyValue;
							newIssueEfficiency = 83;
							break;
						}
						case 13: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = PriorityLabels.userPriorityLabel((int) Short.parseShort(newIssueUserPriority));
							newDisplayValue = PriorityLabels.userPriorityLabel((int) Short.parseShort(newProperetyValue));
							newIssueUserPriority = newProperetyValue;
							newIssueEfficiency = 89;
							break;
						}
						default: {
							return SessionUtils.errorResponse("wrong fieldId");
						}
					} //end switch
					// current timetag number, 1 if it can't be read
					int theSpecifiedTT2int = 1;
					try {
						theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getQueryService().getIssueTimeTag(newIssueId));
					} catch (NumberFormatException e) {
					}
					int newTimeTagId = ServiceLocator.getContentService().insertIssueContent(
							newIssueId,
							newIssuePriority,
							newIssueUpdatedOn,
							newIssueUserPriority,
							newIssueStatus,
							newIssueAssignedTo,
							newIssueNotes,
							newIssueTitle,
							newIssueApprovedByUser,
							newIssueReqId,
							newIssueUpdatedByUser,
							newIssueExpiresOn,
							"" + (theSpecifiedTT2int + 1));
					if (newTimeTagId > 0) {
						// copy custom fields
						int nodeTypeIfMine = -1;
						long rowCount = CopyHelper.copyCustomFields((short) 6, ServiceLocator.getQueryService().getIssueContentId(newIssueId), "" + newTimeTagId);
						if (rowCount < 0) {
							return SessionUtils.errorResponse("couldn't copy custom fields to new content");
						}
						// point the node to the new timetag
						if (ServiceLocator.getContentService().setLatestIssueTimeTag(newIssueId, "" + newTimeTagId) > 0) {
							//do history
							Calendar cal = CCalendarUtils.getTimezonedInstance();
							ServiceLocator.getContentService().addHistory(
									"6",
									"" + newIssueId,
									CCalendarUtils.calendarToString(cal),
									"" + session.getAttribute("user_id"),
									"" + newIssueEfficiency,
									oldDisplayValue + " --> " + newDisplayValue);
						} else {
							return SessionUtils.errorResponse("couldn't assign LATEST timetag");
						}
					} else {
						return SessionUtils.errorResponse("couldn't insert new content");
					}
					return SessionUtils.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return SessionUtils.crashResponse();
				}
			}
			// Testcases are not versioned: they are updated in place, with no timetag and no
			// custom field copy.
			case 7: { // testcase
				errorMessage = SessionUtils.validateRight(session, 631);
				if (errorMessage != null) {
					return errorMessage;
				}
				Node xmlTestcaseDetailsContent = ServiceLocator.getQueryService().getTestcaseDetails(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"));
				if (xmlTestcaseDetailsContent == null) {
					return SessionUtils.errorResponse("error fetching source details");
				}

				try {
					String newTestcaseId = nodeId;
					// unchanged values
					String newTestcaseName = CXmlDocumentFactory.getNodeFromXPath(xmlTestcaseDetailsContent, "/form/formItem[@id='1']/@value").getNodeValue();
					String newTestcaseDescription = CXmlDocumentFactory.getNodeFromXPath(xmlTestcaseDetailsContent, "/form/formItem[@id='2']/@value").getNodeValue();
					String newTestcaseAutomatable = CXmlDocumentFactory.getNodeFromXPath(xmlTestcaseDetailsContent, "/form/formItem[@id='8']/@value").getNodeValue();
					String newTestcaseStatus = CXmlDocumentFactory.getNodeFromXPath(xmlTestcaseDetailsContent, "/form/formItem[@id='3']/@value").getNodeValue();
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newTestcaseEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					switch (propertyId) {
						case 3: {
							// The new value must be a boolean string, while the stored value reads
							// as "1" for true. For history the old value is compared against "1"
							// and the new value against "true".
							errorMessage = SessionUtils.validateBoolean("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = newTestcaseStatus.equalsIgnoreCase("1") ? cLocalization.getTerm("label.True") : cLocalization.getTerm("label.False");
							newDisplayValue = newProperetyValue.equalsIgnoreCase("true") ? cLocalization.getTerm("label.True") : cLocalization.getTerm("label.False");
							newTestcaseStatus = newProperetyValue;
							newTestcaseEfficiency = 18;
							break;
						}
						case 8: {
							errorMessage = SessionUtils.validateBoolean("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = newTestcaseAutomatable.equalsIgnoreCase("1") ? cLocalization.getTerm("label.True") : cLocalization.getTerm("label.False");
							newDisplayValue = newProperetyValue.equalsIgnoreCase("true") ? cLocalization.getTerm("label.True") : cLocalization.getTerm("label.False");
							newTestcaseAutomatable = newProperetyValue;
							newTestcaseEfficiency = 19;
							break;
						}
						default: {
							return SessionUtils.errorResponse("wrong fieldId");
						}
					} //end switch

					// Name and description are rewritten from their current values along with the
					// changed flag; a result of 0 or less counts as failure.
					boolean success = (ServiceLocator.getNodeService().updateTestcase(newTestcaseId, newTestcaseName,
							newTestcaseDescription, newTestcaseStatus,
							newTestcaseAutomatable) > 0) ? true : false;
					if (!success) {
						return SessionUtils.errorResponse("couldn't update testcase");
					} else {
						//do history
						Calendar cal = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getContentService().addHistory(
								"7",
								"" + newTestcaseId,
								CCalendarUtils.calendarToString(cal),
								"" + session.getAttribute("user_id"),
								"" + newTestcaseEfficiency,
								oldDisplayValue + " --> " + newDisplayValue);
					}
					return SessionUtils.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return SessionUtils.crashResponse();
				}
			}
			case 9: { // release
				errorMessage = SessionUtils.validateRight(session, 722);
				if (errorMessage != null) {
					return errorMessage;
				}
				// Release details come back as an XML string and are parsed, with the first child
				// used as the root.
				Node xmlProjectDetailsContent = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getQueryService().getReleaseDetailsXml(nodeId, false, false, cLocalization)).getFirstChild();
				if (xmlProjectDetailsContent == null) {
					return SessionUtils.errorResponse("error fetching source details");
				}

				try {
					String newProjectId = nodeId;
					// unchanged values
					String newProjectName = CXmlDocumentFactory.getNodeFromXPath(xmlProjectDetailsContent, "/form/formItem[@id='1']/@value").getNodeValue();
					String newProjectStatus = CXmlDocumentFactory.getNodeFromXPath(xmlProjectDetailsContent, "/form/formItem[@id='8']/@value").getNodeValue();
					String newProjectEndDate = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlProjectDetailsContent, "/form/formItem[@id='10']");
					String newProjectStartDate = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlProjectDetailsContent, "/form/formItem[@id='6']");
					String newProjectDescription = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlProjectDetailsContent, "/form/formItem[@id='7']");
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newProjectEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					switch (propertyId) {
						case 8: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}

							oldDisplayValue = ReportStatus.statusLabel(Short.parseShort(newProjectStatus));
							newDisplayValue = ReportStatus.statusLabel(Short.parseShort(newProperetyValue));
							newProjectStatus = newProperetyValue;
							newProjectEfficiency = 83;
							break;
						}
						default: {
							return SessionUtils.errorResponse("wrong fieldId");
						}
					} //end switch

					// Releases are also updated in place. The error text says "testcase" even in
					// this branch.
					if (ServiceLocator.getNodeService().updateRelease(newProjectId, newProjectName, newProjectStartDate,
							newProjectDescription, newProjectEndDate, newProjectStatus) <= 0) {
						return SessionUtils.errorResponse("couldn't update testcase");
					} else {

						Calendar cal = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getContentService().addHistory(
								"9",
								"" + newProjectId,
								CCalendarUtils.calendarToString(cal),
								"" + session.getAttribute("user_id"),
								"" + newProjectEfficiency,
								oldDisplayValue + " --> " + newDisplayValue);
					}

					return SessionUtils.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return SessionUtils.crashResponse();
				}
			}
			case 10: { // requirement
				errorMessage = SessionUtils.validateRight(session, 804);
				if (errorMessage != null) {
					return errorMessage;
				}
				// A negative result from the type tables stops the edit before the requirement is
				// read.
				if (ReqTypes.checkReady() < 0) {
					return SessionUtils.errorResponse("error fetching source details");
				}
				Node xmlRequirementDetailsContent = ServiceLocator.getQueryService().getRequirementDetails(nodeId, false, cLocalization, "" + session.getAttribute("timetag_id"), false);
				if (xmlRequirementDetailsContent == null) {
					return SessionUtils.errorResponse("error fetching source details");
				}

				try {
					String newRequirementId = nodeId;
					// This value is discarded, but the read still requires form item 1 to exist.
					CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='1']/@value").getNodeValue();
					String newRequirementTitle = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlRequirementDetailsContent, "/form/formItem[@id='2']");
					String newRequirementStatus = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='5']/@value").getNodeValue();
					String newRequirementReqType = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='3']/@value").getNodeValue();
					String newRequirementPriority = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='4']/@value").getNodeValue();
					String newRequirementDetails = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlRequirementDetailsContent, "/form/formItem[@id='6']");
					String newRequirementReleaseId = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='7']/@value").getNodeValue();
					String newRequirementInternalId = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='12']/@value").getNodeValue();
					String newRequirementUserPriority = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='13']/@value").getNodeValue();
					String newRequirementNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlRequirementDetailsContent, "/form/formItem[@id='14']");

					String newRequirementCreatedByUser = null, newRequirementAssignedUser = null,
							newRequirementApprovedByUser = null,
							newRequirementApprovalDate = null, newRequirementCreatedOn = null;
					// optional items
					try {
						newRequirementCreatedByUser = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='8']/@value").getNodeValue();
					} catch (Exception e) {
					}
					try {
						newRequirementAssignedUser = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='9']/@value").getNodeValue();
					} catch (Exception e) {
					}
					try {
						newRequirementApprovedByUser = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='10']/@value").getNodeValue();
					} catch (Exception e) {
					}
					try {
						newRequirementApprovalDate = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='11']/@value").getNodeValue();
					} catch (Exception e) {
					}
					try {
						newRequirementCreatedOn = CXmlDocumentFactory.getNodeFromXPath(xmlRequirementDetailsContent, "/form/formItem[@id='15']/@value").getNodeValue();
					} catch (Exception e) {
					}
					// changed values
					String oldDisplayValue = "";
					String newDisplayValue = "";
					int newRequirementEfficiency = -1;
					String timeTagUserName = "";
					String oldTimeTagDate = "";
					switch (propertyId) {
						case 3: {
							// these types reset the internal id to 0
							switch (Short.parseShort(newProperetyValue)) {
								case 10:
								case 20:
								case 40:
								case 50: {
									newRequirementInternalId = "0";
									break;
								}
								default: {
									break;
								}
							}
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReqTypes.typeLabel(Short.parseShort(newRequirementReqType));
							newDisplayValue = ReqTypes.typeLabel(Short.parseShort(newProperetyValue));
							newRequirementReqType = newProperetyValue;
							newRequirementEfficiency = 83;
							break;
						}
						case 4: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReqTypes.priorityLabel(Short.parseShort(newRequirementPriority));
							newDisplayValue = ReqTypes.priorityLabel(Short.parseShort(newProperetyValue));
							newRequirementPriority = newProperetyValue;
							newRequirementEfficiency = 84;
							break;
						}
						case 5: {
							errorMessage = SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage != null) {
								return errorMessage;
							}
							oldDisplayValue = ReqTypes.statusLabel(Short.parseShort(newRequirementStatus));
							newDisplayValue = ReqTypes.statusLabel(Short.parseShort(newProperetyValue));
							newRequirementStatus = newProperetyValue;
							newRequirementEfficiency = 85;
							break;
						}
						default: {
							return SessionUtils.errorResponse("wrong fieldId");
						}
					}
					// current timetag number, 1 if it can't be read
					int theSpecifiedTT2int = 1;
					try {
						theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getQueryService().getRequirementTimeTag(newRequirementId));
					} catch (NumberFormatException e) {
					}
					// Missing creator or assignee names are sent as "999". Names that are present
					// are looked up in the AppContext maps, and a name with no entry becomes the
					// string "null". Missing approval and creation dates are sent as "".
					int newTimeTagId = ServiceLocator.getContentService().insertRequirementContent(newRequirementId, newRequirementTitle,
							newRequirementStatus,
							newRequirementPriority,
							newRequirementReqType,
							newRequirementDetails,
							"" + ReqTypes.releaseIdOf(newRequirementReleaseId),
							(newRequirementCreatedByUser != null) ? "" + AppContext.creatorIdsByName.get(newRequirementCreatedByUser) : "999",
							(newRequirementAssignedUser != null) ? "" + AppContext.assigneeIdsByName.get(newRequirementAssignedUser) : "999",
							newRequirementApprovedByUser, newRequirementApprovalDate != null ? newRequirementApprovalDate : "",// can be "" but not null
							newRequirementInternalId,
							"" + ReqTypes.userPriorityOf(newRequirementUserPriority),
							newRequirementNotes,
							newRequirementCreatedOn != null ? newRequirementCreatedOn : "",// can be "" but not null
							"" + (theSpecifiedTT2int + 1));
					if (newTimeTagId > 0) {
						// copy custom fields
						int nodeTypeIfMine = -1;
						long rowCount = CopyHelper.copyCustomFields((short) 10, ServiceLocator.getQueryService().getRequirementContentId(newRequirementId), "" + newTimeTagId);
						if (rowCount < 0) {
							return SessionUtils.errorResponse("couldn't copy custom fields to new content");
						}

						// point the node to the new timetag
						if (ServiceLocator.getContentService().setLatestRequirementTimeTag(newRequirementId, "" + newTimeTagId) > 0) {
							//do history
							Calendar currentCalendar = CCalendarUtils.getTimezonedInstance();
							ServiceLocator.getContentService().addHistory("10", "" + newRequirementId,
									CCalendarUtils.calendarToString(currentCalendar), "" + session.getAttribute("user_id"),
									"" + newRequirementEfficiency, oldDisplayValue + " --> " + newDisplayValue);
						} else {
							return SessionUtils.errorResponse("couldn't assign LATEST timetag");
						}
					} else {
						return SessionUtils.errorResponse("couldn't insert new content");
					}

					return SessionUtils.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return SessionUtils.crashResponse();
				}
			}
			// Exploratory sessions allow priority edits only. The insert, pointer update and
			// history all run inside the case, and custom fields are not copied.
			case 35: { // exploratory session
				errorMessage = SessionUtils.validateRight(session, 780);
				if (errorMessage != null) {
					return errorMessage;
				}

				String xmlExploratorySessionDetailsContent=ServiceLocator.getQueryService().getSessionDetailsXml(nodeId,cLocalization);
				System.out.println("- - - - xmlExploratorySessionDetailsContent = "+xmlExploratorySessionDetailsContent);
				root = CXmlDocumentFactory.createXMLDoc(xmlExploratorySessionDetailsContent).getFirstChild();
				if (root == null) {
					return SessionUtils.errorResponse("error fetching source details");
				}

				try {
					String exploratorySessionId = nodeId;
					CXmlDocumentFactory.getNodeFromXPath(root, "/form/formItem[@id='1']/@value").getNodeValue();
					String exploratorySessionPriority = CXmlDocumentFactory.getNodeFromXPath(root, "/form/formItem[@id='3']/@value").getNodeValue();
					String exploratorySessionCharter = CXmlDocumentFactory.getNodeTextOrCDataContent(root, "/form/formItem[@id='4']");
					String exploratorySessionNotes = CXmlDocumentFactory.getNodeTextOrCDataContent(root, "/form/formItem[@id='5']");
					String exploratorySessionTimeSpent = CXmlDocumentFactory.getNodeFromXPath(root, "/form/formItem[@id='16']/@value").getNodeValue();
					// A space is appended to the stored duration before it is converted to
					// seconds, because the new content stores time spent in seconds.
					String timeSpentSeconds=""+CCalendarUtils.durationStringToSecondTime(exploratorySessionTimeSpent+" ");


					System.out.println("- - - - exploratorySessionPriority  = "+exploratorySessionPriority);
					System.out.println("- - - - exploratorySessionCharter   = "+exploratorySessionCharter);
					System.out.println("- - - - exploratorySessionNotes     = "+exploratorySessionNotes);
					System.out.println("- - - - exploratorySessionTimeSpent = "+exploratorySessionTimeSpent);

					//changed values
					String newDisplayValue="";
					String oldDisplayValue="";
					switch (propertyId) {
						case 3: {
							System.out.println("- - - - UPDATE PRIORITY");
							errorMessage=SessionUtils.validateInt("fieldValue", newProperetyValue);
							if (errorMessage!=null) {
								return errorMessage;
							}
							String newExploratorySessionPriority=newProperetyValue;
							oldDisplayValue=PriorityLabels.levelLabel(Short.parseShort(exploratorySessionPriority));
							newDisplayValue=PriorityLabels.levelLabel(Short.parseShort(newExploratorySessionPriority));

							// current timetag number, 1 if it can't be read
							int theSpecifiedTT2int = 1;
							try {
								theSpecifiedTT2int = Integer.parseInt(ServiceLocator.getQueryService().getSessionTimeTag(exploratorySessionId));
							} catch (NumberFormatException e) {
							}
							// The four "25" arguments are fixed and take the place of whatever the
							// session held in those columns; history code 85 is also fixed.
							int newTimeTagId=ServiceLocator.getContentService().insertSessionContent(exploratorySessionId,
								newExploratorySessionPriority, exploratorySessionCharter, exploratorySessionNotes,"25","25","25","25", timeSpentSeconds, ""+(theSpecifiedTT2int+1)
							);
							if (newTimeTagId<=0){
								return SessionUtils.errorResponse("couldn't insert new content");
							}
							// point the node to the new timetag
							if (ServiceLocator.getContentService().setLatestSessionTimeTag(exploratorySessionId, ""+newTimeTagId)<=0) {
								return SessionUtils.errorResponse("couldn't assign LATEST timetag");
							}

							//do history
							Calendar cal=CCalendarUtils.getTimezonedInstance();
							ServiceLocator.getContentService().addHistory("35", ""+exploratorySessionId, CCalendarUtils.calendarToString(cal), ""+session.getAttribute("user_id"), ""+85, oldDisplayValue+" --> "+newDisplayValue);
							break;
						}
						default: {
							return SessionUtils.errorResponse("wrong fieldId");
						}
					}

					return SessionUtils.successResponse();
				} catch (Exception e1) {
					e1.printStackTrace();
					return SessionUtils.crashResponse();
				}
			}
		} //end switch

		// Reached only for node types the switch does not handle, because every handled case
		// returns from inside its own block.
		return SessionUtils.errorResponse("invalid node type");
	}

}
