package com.zenrano.xagent.launcher;

import acme.NamedSource;
import acme.HttpDownloader;
import acme.ReportGenerator;
import acme.XmlReportWriter;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CFileWriter;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsLog;
import com.zenrano.xcommon.type.CParam;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.type.descriptor.CNameAndValueDescriptor;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the base launcher. It keeps the configuration forms, the session data that the setters
 * push in, the attachment lists and the trace helpers. The setters store the references they are
 * given and make no copies.
 */
public abstract class CLauncher implements ILauncher, IConstantsLog {

	// trace stream
	public OutputStream			traceStream;

	// data vectors and fields
	private Hashtable			configuration;
	/**
	 * This name goes in front of every trace message.
	 */
	private final String		launcherName;

	public int					nbRequirementConnectors;
	public short[]				requirementType;

	public int					nbBugTrackingConnectors;
	public short[]				bugTrackingType;

	// sutMustBeCreated flag
	private boolean				sutMustBeCreated		= false;

	// operator details
	private String				operatorName			= null;
	private String				operatorEmail			= null;
	private Vector			ccEmailVector			= null;

	// the SUT details
	private int					sutId					= -1;
	private String				sutName					= null;
	private String				sutVersion				= null;

	// session message attachments
	protected Vector	sessionMessageAttachments		= new Vector();

	// testcase message attachments
	protected Vector	testcaseMessageAttachments		= new Vector();

	private final Vector		unusedVector			= null;

	// campaign session details
	public String				campaignSessionName		= "";
	/**
	 * -1 means the value has not been set yet.
	 */
	public int					campaignSessionId		= -1;
	public int					instanceId				= -1;

	// test execution vector
	public Vector			testExecutionVector;

	// useful vectors of IDs
	public Vector			testIdVector;
	public Vector			testcaseIdVector;
	public Vector			notExecutableTestcaseIdVector;
	public HashMap				testIdTestcaseIdVectorHashmap;

	// attachments related stuff
	public Vector	campaignSessionAttachments;

	public Hashtable			testAttachmentsHashtable;
	public Hashtable			testcaseAttachmentsHashtable;
	public Hashtable			testcaseMessageAttachmentsHashtable;

	// assets related stuff
	public Vector	campaignSessionAssets;
	public Hashtable			testAssetsHashtable;

	// custom fields related stuff
	public Hashtable			testBooleanCustomFieldsHashtable;
	public Hashtable			testIntegerCustomFieldsHashtable;
	public Hashtable			testStringCustomFieldsHashtable;
	public Hashtable			testHtmlCustomFieldsHashtable;
	public Hashtable			testStringChoiceCustomFieldsHashtable;

	public Hashtable			testcaseBooleanCustomFieldsHashtable;
	public Hashtable			testcaseIntegerCustomFieldsHashtable;
	public Hashtable			testcaseStringCustomFieldsHashtable;
	public Hashtable			testcaseHtmlCustomFieldsHashtable;
	public Hashtable			testcaseStringChoiceCustomFieldsHashtable;

	public Vector	sutBooleanCustomFieldsVector;
	public Vector	sutIntegerCustomFieldsVector;
	public Vector	sutStringCustomFieldsVector;
	public Vector	sutHtmlCustomFieldsVector;
	public Vector	sutStringChoiceCustomFieldsVector;

	// test descriptions related stuff
	public LinkedHashMap		testPrerequisiteLinkedHashMap;
	public LinkedHashMap		testDescriptionLinkedHashMap;
	public LinkedHashMap		testcaseDescriptionLinkedHashMap;
	public LinkedHashMap		testcaseStepsLinkedHashMap;
	public LinkedHashMap		testcaseEditorTypeLinkedHashMap;
	public HashMap				testAttributeValuesHashMap;
	public HashMap				testcaseParamValuesHashMap;

	// defects related stuff (one hashtable per bug tracking connector)
	public Hashtable[]			testDefectsInOtherSessionsHashtable;
	public Hashtable[]			testDefectsInCurrentSessionHashtable;

	// kalistick related stuff
	public String				kalistickEnvironmentVariable		= "";
	public String				kalistickAddCookieUrl				= "";

	// whether defects may be created / linked
	public boolean				defectCreationEnabled				= false;
	public boolean				defectLinkingEnabled				= false;

	// maximum attachment size, in bytes
	private int					maxAttachmentSize					= 0; // unlimited by default

	// post-processing parameters
	protected boolean	postProcessingEnabled						= false;
	protected String	postProcessingReportFactory					= null;
	protected String	postProcessingScriptHttpUrl					= null;

	// post-processing temporary files
	protected File		reportFile									= null;
	protected File		scriptFile									= null;

	public CLauncher(String launcherName) {

		// The configuration starts empty, so the form lookups return nothing instead of failing
		// before any configuration is set.
		this.configuration = new Hashtable();
		this.launcherName = launcherName;
	}

	/**
	 * Sets the maximum size of attachments.
	 */
	public void setMaxSizeAttachments(int maxSize) {

		// 0 disables the size check in addAttachmentFile. Any other value is a limit in bytes.
		this.maxAttachmentSize = maxSize;
	}

	/**
	 * Sets the SUT details for the launcher.
	 */
	public void setSutDetails(int sutId, String sutName, String sutVersion) {

		this.sutId = sutId;
		this.sutName = sutName;
		this.sutVersion = sutVersion;
	}

	/**
	 * Sets the operator name.
	 */
	public void setOperatorName(String operatorName) {

		this.operatorName = operatorName;
	}

	/**
	 * Sets the operator email.
	 */
	public void setOperatorEmail(String operatorEmail) {

		this.operatorEmail = operatorEmail;
	}

	/**
	 * Sets the cc: email vector.
	 */
	public void setCcEmailVector(Vector ccEmailVector) {

		this.ccEmailVector = ccEmailVector;
	}

	public void setRequirementType(short type[]) {

		requirementType = type;
		// A null array throws a NullPointerException here. The count always equals the length of
		// the array passed in.
		nbRequirementConnectors = requirementType.length;
	}

	public void setBugtrackingType(short type[]) {

		bugTrackingType = type;
		// nbBugTrackingConnectors always equals the length of this array, and the arrays of defect
		// tables use the same length.
		nbBugTrackingConnectors = bugTrackingType.length;

		// initialize HashTables depending on number of bug tracking connectors
		testDefectsInOtherSessionsHashtable = new Hashtable[nbBugTrackingConnectors];
		testDefectsInCurrentSessionHashtable = new Hashtable[nbBugTrackingConnectors];

	}

	public void setConfiguration(Node conf) {

		if (conf != null) {

			traceln((short) 3, "setting Configuration...");

			String name = "";
			NodeList formList = CXmlDocumentFactory.getNodeObjListFromXPath(conf, "form");
			if (formList != null && formList.getLength() >= 0) {

				Node form;
				for (int i = 0; i < formList.getLength(); i++) {

					form = formList.item(i);
					// Every form element must have a "name" attribute. A missing one throws a
					// NullPointerException here.
					name = form.getAttributes().getNamedItem("name").getNodeValue();

					Hashtable params = new Hashtable();

					NodeList paramList = form.getChildNodes();

					Node formItem;
					for (int j = 0; j < paramList.getLength(); j++) {

						formItem = paramList.item(j);
						CParam param = CLauncherUtils.decodeFormItem(formItem);
						// Within one form, a later param with the same name replaces the earlier
						// one.
						params.put(param.getName(), param);
					}

					// A form name that appears several times is stored as several occurrences in
					// document order, and formIndex counts in this order. For example, two
					// "Post-processing" forms give a Vector of size 2, and index 1 is the second
					// one. Calling this method again appends to the forms already stored and never
					// clears them.
					if (this.configuration.get(name) == null) {

						traceln((short) 3, "Adding params to a newly created form...");
						Vector v = new Vector();
						v.add(params);
						this.configuration.put(name, v);
					} else {

						traceln((short) 3, "Adding params to an already existing form...");
						((Vector) this.configuration.get(name)).add(params);
					}

				}

			} else {

				traceln((short) 2, "No form found !");
			}

		} else {

			traceln((short) 2, "No configuration to set !");
		}

	}

	public void setConfiguration(Hashtable conf) {

		if (conf != null) {

			traceln((short) 3, "setting Configuration...");
			// This replaces the whole configuration instead of merging like the Node variant. The
			// table must keep the same shape: each form name maps to a Vector of Hashtables, and
			// each Hashtable maps a param name to a CParam.
			this.configuration = conf;
		} else {

			traceln((short) 2, "No configuration to set !");
		}

	}

	/**
	 * Sets the campaign session name and id and the instance id.
	 */
	public void setCampaignSessionAndInstanceId(int campaignSessionId, String campaignSessionName, int instanceId) {

		this.campaignSessionName = campaignSessionName;
		this.campaignSessionId = campaignSessionId;
		this.instanceId = instanceId;
	}

	/**
	 * Sets the campaignSession attachments.
	 */
	public void setCampaignSessionAttachments(Vector attachments) {

		this.campaignSessionAttachments = attachments;
	}

	/**
	 * Sets the campaignSession assets.
	 */
	public void setCampaignSessionAssets(Vector assets) {

		this.campaignSessionAssets = assets;
	}

	/**
	 * Sets the test execution vector.
	 */
	public void setTestExecutionVector(Vector testExecutionVector) {

		this.testExecutionVector = testExecutionVector;
	}

	/**
	 * Sets the test id vector.
	 */
	public void setTestIdVector(Vector testIdVector) {

		this.testIdVector = testIdVector;
	}

	/**
	 * Sets the testcase id vector.
	 */
	public void setTestcaseIdVector(Vector testcaseIdVector) {

		this.testcaseIdVector = testcaseIdVector;
	}

	/**
	 * Sets the notExecutable testcase id vector.
	 */
	public void setNotExecutableTestcaseIdVector(Vector notExecutableTestcaseIdVector) {

		this.notExecutableTestcaseIdVector = notExecutableTestcaseIdVector;
	}

	/**
	 * Sets the test id / testcase id vector hashmap.
	 */
	public void setTestIdTestcaseIdVectorHashmap(HashMap testIdTestcaseIdVectorHashmap) {

		this.testIdTestcaseIdVectorHashmap = testIdTestcaseIdVectorHashmap;
	}

	/**
	 * Sets the test attachments.
	 */
	public void setTestAttachmentsHashtable(Hashtable testAttachmentsHashtable) {

		this.testAttachmentsHashtable = testAttachmentsHashtable;
	}

	/**
	 * Sets the test assets.
	 */
	public void setTestAssetsHashtable(Hashtable testAssetsHashtable) {

		this.testAssetsHashtable = testAssetsHashtable;
	}

	/**
	 * Sets the test defects already logged in other campaign sessions.
	 */
	public void setTestDefectsInOtherSessionsHashtable(int defectsConnectorNumber, Hashtable testDefectsInOtherSessionsHashtable) {

		// defectsConnectorNumber must lie in 0 .. nbBugTrackingConnectors - 1.
		this.testDefectsInOtherSessionsHashtable[defectsConnectorNumber] = testDefectsInOtherSessionsHashtable;
	}

	/**
	 * Sets the test defects already logged in the current campaign session.
	 */
	public void setTestDefectsInCurrentSessionHashtable(int defectsConnectorNumber, Hashtable testDefectsInCurrentSessionHashtable) {

		this.testDefectsInCurrentSessionHashtable[defectsConnectorNumber] = testDefectsInCurrentSessionHashtable;
	}

	/**
	 * Sets the testcase attachments.
	 */
	public void setTestcaseAttachmentsHashtable(Hashtable testcaseAttachmentsHashtable) {

		this.testcaseAttachmentsHashtable = testcaseAttachmentsHashtable;
	}

	/**
	 * Sets the testcase message attachments.
	 */
	public void setTestcaseMessageAttachmentsHashtable(Hashtable testcaseMessageAttachmentsHashtable) {

		this.testcaseMessageAttachmentsHashtable = testcaseMessageAttachmentsHashtable;
	}

	/**
	 * Sets the test custom fields.
	 */
	public void setTestBooleanCustomFieldsHashtable(Hashtable testBooleanCustomFieldsHashtable) {

		this.testBooleanCustomFieldsHashtable = testBooleanCustomFieldsHashtable;
	}

	public void setTestIntegerCustomFieldsHashtable(Hashtable testIntegerCustomFieldsHashtable) {

		this.testIntegerCustomFieldsHashtable = testIntegerCustomFieldsHashtable;
	}

	public void setTestStringCustomFieldsHashtable(Hashtable testStringCustomFieldsHashtable) {

		this.testStringCustomFieldsHashtable = testStringCustomFieldsHashtable;
	}

	public void setTestHtmlCustomFieldsHashtable(Hashtable testHtmlCustomFieldsHashtable) {

		this.testHtmlCustomFieldsHashtable = testHtmlCustomFieldsHashtable;
	}

	public void setTestStringChoiceCustomFieldsHashtable(Hashtable testStringChoiceCustomFieldsHashtable) {

		this.testStringChoiceCustomFieldsHashtable = testStringChoiceCustomFieldsHashtable;
	}

	/**
	 * Sets the testcase custom fields.
	 */
	public void setTestcaseBooleanCustomFieldsHashtable(Hashtable testcaseBooleanCustomFieldsHashtable) {

		this.testcaseBooleanCustomFieldsHashtable = testcaseBooleanCustomFieldsHashtable;
	}

	public void setTestcaseIntegerCustomFieldsHashtable(Hashtable testcaseIntegerCustomFieldsHashtable) {

		this.testcaseIntegerCustomFieldsHashtable = testcaseIntegerCustomFieldsHashtable;
	}

	public void setTestcaseStringCustomFieldsHashtable(Hashtable testcaseStringCustomFieldsHashtable) {

		this.testcaseStringCustomFieldsHashtable = testcaseStringCustomFieldsHashtable;
	}

	public void setTestcaseHtmlCustomFieldsHashtable(Hashtable testcaseHtmlCustomFieldsHashtable) {

		this.testcaseHtmlCustomFieldsHashtable = testcaseHtmlCustomFieldsHashtable;
	}

	public void setTestcaseStringChoiceCustomFieldsHashtable(Hashtable testcaseStringChoiceCustomFieldsHashtable) {

		this.testcaseStringChoiceCustomFieldsHashtable = testcaseStringChoiceCustomFieldsHashtable;
	}

	/**
	 * Sets the SUT custom fields.
	 */
	public void setSutBooleanCustomFieldsVector(Vector sutBooleanCustomFieldsVector) {

		this.sutBooleanCustomFieldsVector = sutBooleanCustomFieldsVector;
	}

	public void setSutIntegerCustomFieldsVector(Vector sutIntegerCustomFieldsVector) {

		this.sutIntegerCustomFieldsVector = sutIntegerCustomFieldsVector;
	}

	public void setSutStringCustomFieldsVector(Vector sutStringCustomFieldsVector) {

		this.sutStringCustomFieldsVector = sutStringCustomFieldsVector;
	}

	public void setSutHtmlCustomFieldsVector(Vector sutHtmlCustomFieldsVector) {

		this.sutHtmlCustomFieldsVector = sutHtmlCustomFieldsVector;
	}

	public void setSutStringChoiceCustomFieldsVector(Vector sutStringChoiceCustomFieldsVector) {

		this.sutStringChoiceCustomFieldsVector = sutStringChoiceCustomFieldsVector;
	}

	/**
	 * Sets the test prerequisities.
	 */
	public void setTestPrerequisiteLinkedHashMap(LinkedHashMap testPrerequisiteLinkedHashMap) {

		this.testPrerequisiteLinkedHashMap = testPrerequisiteLinkedHashMap;
	}

	/**
	 * Sets the test descriptions.
	 */
	public void setTestDescriptionLinkedHashMap(LinkedHashMap testDescriptionLinkedHashMap) {

		this.testDescriptionLinkedHashMap = testDescriptionLinkedHashMap;
	}

	/**
	 * Sets the testcase descriptions.
	 */
	public void setTestcaseDescriptionLinkedHashMap(LinkedHashMap testcaseDescriptionLinkedHashMap) {

		this.testcaseDescriptionLinkedHashMap = testcaseDescriptionLinkedHashMap;
	}

	/**
	 * Sets the testcase steps.
	 */
	public void setTestcaseStepsLinkedHashMap(LinkedHashMap testcaseStepsLinkedHashMap) {

		this.testcaseStepsLinkedHashMap = testcaseStepsLinkedHashMap;
	}

	/**
	 * Sets the testcase editor types.
	 */
	public void setTestcaseEditorTypeLinkedHashMap(LinkedHashMap testcaseEditorTypeLinkedHashMap) {

		this.testcaseEditorTypeLinkedHashMap = testcaseEditorTypeLinkedHashMap;
	}

	/**
	 * Sets the test attribute values.
	 */
	public void setTestAttributeValuesHashMap(HashMap testAttributeValuesHashMap) {

		this.testAttributeValuesHashMap = testAttributeValuesHashMap;
	}

	/**
	 * Sets the testcase param values.
	 */
	public void setTestcaseParamValuesHashMap(HashMap testcaseParamValuesHashMap) {

		this.testcaseParamValuesHashMap = testcaseParamValuesHashMap;
	}

	/**
	 * Sets the content of the kalistick environment variable.
	 */
	public void setKalistickEnvironmentVariable(String kalistickEnvironmentVariable) {

		this.kalistickEnvironmentVariable = kalistickEnvironmentVariable;
	}

	/**
	 * Sets the kalistick add cookie URL.
	 */
	public void setKalistickAddCookieUrl(String kalistick_url) {

		this.kalistickAddCookieUrl = kalistick_url;
	}

	/**
	 * Returns the campaign session name.
	 */
	public String getCampaignSessionName() {

		return (this.campaignSessionName);
	}

	/**
	 * Returns the campaign session id.
	 */
	public int getCampaignSessionId() {

		return (this.campaignSessionId);
	}

	/**
	 * Returns the instance id.
	 */
	public int getInstanceId() {

		return (this.instanceId);
	}

	/**
	 * Returns the operator name.
	 */
	public String getOperatorName() {

		return (this.operatorName);
	}

	/**
	 * Returns the operator email.
	 */
	public String getOperatorEmail() {

		return (this.operatorEmail);
	}

	/**
	 * Returns the cc: email vector.
	 */
	public Vector getCcEmailVector() {

		return (this.ccEmailVector);
	}

	/**
	 * Returns the test execution vector.
	 */
	public Vector getTestExecutionVector() {

		return (this.testExecutionVector);
	}

	/**
	 * Returns the configuration.
	 */
	public Hashtable getConfiguration() {

		return (this.configuration);
	}

	/**
	 * Returns the campaign session attachments.
	 */
	@SuppressWarnings("unchecked")
	public Vector getCampaignSessionAttachments() {

		return (this.campaignSessionAttachments);
	}

	/**
	 * Returns the campaign session assets.
	 */
	@SuppressWarnings("unchecked")
	public Vector getCampaignSessionAssets() {

		return (this.campaignSessionAssets);
	}

	/**
	 * Returns the test id vector.
	 */
	public Vector getTestIdVector() {

		return (this.testIdVector);
	}

	/**
	 * Returns the testcase id vector.
	 */
	public Vector getTestcaseIdVector() {

		return (this.testcaseIdVector);
	}

	/**
	 * Returns the test attachments.
	 */
	@SuppressWarnings("unchecked")
	public Vector getTestAttachments(int testId) {

		// testId is autoboxed to an Integer key, so the table must be keyed by Integer. Long or
		// String keys never match. The table must also have been set before this is called.
		return ((Vector) this.testAttachmentsHashtable.get(testId));
	}

	/**
	 * Returns the test assets.
	 */
	@SuppressWarnings("unchecked")
	public Vector getTestAssets(int testId) {

		return ((Vector) this.testAssetsHashtable.get(testId));
	}

	/**
	 * Returns the test defects logged in other sessions.
	 */
	public Vector getTestDefectsInOtherSessions(int defectsConnectorNumber, int testId) {

		// The table for this connector must have been set, or this throws a NullPointerException.
		// A test without defects gives null.
		return ((Vector) this.testDefectsInOtherSessionsHashtable[defectsConnectorNumber].get(testId));
	}

	/**
	 * Returns the test defects logged in the current session.
	 */
	public Vector getTestDefectsInCurrentSession(int defectsConnectorNumber, int testId) {

		return ((Vector) this.testDefectsInCurrentSessionHashtable[defectsConnectorNumber].get(testId));
	}

	/**
	 * Returns the testcase attachments.
	 */
	@SuppressWarnings("unchecked")
	public Vector getTestcaseAttachments(int testcaseId) {

		return ((Vector) this.testcaseAttachmentsHashtable.get(testcaseId));
	}

	/**
	 * Returns the testcase message attachments.
	 */
	@SuppressWarnings("unchecked")
	public Vector getTestcaseMessageAttachments(int testcaseId) {

		return ((Vector) this.testcaseMessageAttachmentsHashtable.get(testcaseId));
	}

	/**
	 * Returns the test custom fields.
	 */
	@SuppressWarnings("unchecked")
	public Vector getTestBooleanCustomFieldsHashtable(int testId) {

		return ((Vector) this.testBooleanCustomFieldsHashtable.get(testId));
	}

	@SuppressWarnings("unchecked")
	public Vector getTestIntegerCustomFieldsHashtable(int testId) {

		return ((Vector) this.testIntegerCustomFieldsHashtable.get(testId));
	}

	@SuppressWarnings("unchecked")
	public Vector getTestStringCustomFieldsHashtable(int testId) {

		return ((Vector) this.testStringCustomFieldsHashtable.get(testId));
	}

	@SuppressWarnings("unchecked")
	public Vector getTestHtmlCustomFieldsHashtable(int testId) {

		return ((Vector) this.testHtmlCustomFieldsHashtable.get(testId));
	}

	@SuppressWarnings("unchecked")
	public Vector getTestStringChoiceCustomFieldsHashtable(int testId) {

		return ((Vector) this.testStringChoiceCustomFieldsHashtable.get(testId));
	}

	/**
	 * Returns the testcase custom fields.
	 */
	@SuppressWarnings("unchecked")
	public Vector getTestcaseBooleanCustomFieldsHashtable(int testcaseId) {

		return ((Vector) this.testcaseBooleanCustomFieldsHashtable.get(testcaseId));
	}

	@SuppressWarnings("unchecked")
	public Vector getTestcaseIntegerCustomFieldsHashtable(int testcaseId) {

		return ((Vector) this.testcaseIntegerCustomFieldsHashtable.get(testcaseId));
	}

	@SuppressWarnings("unchecked")
	public Vector getTestcaseStringCustomFieldsHashtable(int testcaseId) {

		return ((Vector) this.testcaseStringCustomFieldsHashtable.get(testcaseId));
	}

	@SuppressWarnings("unchecked")
	public Vector getTestcaseHtmlCustomFieldsHashtable(int testcaseId) {

		return ((Vector) this.testcaseHtmlCustomFieldsHashtable.get(testcaseId));
	}

	@SuppressWarnings("unchecked")
	public Vector getTestcaseStringChoiceCustomFieldsHashtable(int testcaseId) {

		return ((Vector) this.testcaseStringChoiceCustomFieldsHashtable.get(testcaseId));
	}

	/**
	 * Returns the SUT custom fields.
	 */
	@SuppressWarnings("unchecked")
	public Vector getSutBooleanCustomFieldsVector() {

		return (this.sutBooleanCustomFieldsVector);
	}

	@SuppressWarnings("unchecked")
	public Vector getSutIntegerCustomFieldsVector() {

		return (this.sutIntegerCustomFieldsVector);
	}

	@SuppressWarnings("unchecked")
	public Vector getSutStringCustomFieldsVector() {

		return (this.sutStringCustomFieldsVector);
	}

	@SuppressWarnings("unchecked")
	public Vector getSutHtmlCustomFieldsVector() {

		return (this.sutHtmlCustomFieldsVector);
	}

	@SuppressWarnings("unchecked")
	public Vector getSutStringChoiceCustomFieldsVector() {

		return (this.sutStringChoiceCustomFieldsVector);
	}

	/**
	 * Returns the test prerequisites.
	 */
	public LinkedHashMap getTestPrerequisiteLinkedHashMap() {

		return (this.testPrerequisiteLinkedHashMap);
	}

	/**
	 * Returns the test descriptions.
	 */
	public LinkedHashMap getTestDescriptionLinkedHashMap() {

		return (this.testDescriptionLinkedHashMap);
	}

	/**
	 * Returns the testcase descriptions.
	 */
	public LinkedHashMap getTestcaseDescriptionLinkedHashMap() {

		return (this.testcaseDescriptionLinkedHashMap);
	}

	/**
	 * Returns the testcase steps.
	 */
	public LinkedHashMap getTestcaseStepsLinkedHashMap() {

		return (this.testcaseStepsLinkedHashMap);
	}

	/**
	 * Returns the testcase editor types.
	 */
	public LinkedHashMap getTestcaseEditorTypeLinkedHashMap() {

		return (this.testcaseEditorTypeLinkedHashMap);
	}

	/**
	 * Returns the test attribute values.
	 */
	public HashMap getTestAttributeValuesHashMap() {

		return (this.testAttributeValuesHashMap);
	}

	/**
	 * Returns the testcase param values.
	 */
	public HashMap getTestcaseParamValuesHashMap() {

		return (this.testcaseParamValuesHashMap);
	}

	/**
	 * Returns the content of the kalistick environment variable.
	 */
	public String getKalistickEnvironmentVariable() {

		return (this.kalistickEnvironmentVariable);
	}

	/**
	 * Returns the kalistick add cookie URL.
	 */
	public String getKalistickAddCookieUrl() {

		return (this.kalistickAddCookieUrl);
	}

	/**
	 * Default method that returns false
	 */
	public boolean isReadyToBeFinalized() {

		// By default a launcher is never ready to be finalized. Subclasses decide when it is.
		return (false);
	}

	/**
	 * Returns the name list of all forms.
	 */
	public Enumeration getFormNameList() {

		return (this.configuration.keys());
	}

	/**
	 * Returns the nb of forms for a given name.
	 */
	public int getNbFormsWithName(String formName) {

		// An unknown form name counts as 0 occurrences.
		Vector v = (Vector) this.configuration.get(formName);
		if (v == null) {

			return (0);
		} else {

			return (v.size());
		}
	}

	/**
	 * Returns the name list of all parameters within a given form for the first occurred form (index=0).
	 */
	public Enumeration getParamNameList(String formName) {

		return (this.getParamNameList(formName, 0));
	}

	/**
	 * Returns the name list of all parameters within a given form.
	 */
	public Enumeration getParamNameList(String formName, int formIndex) {

		// The form must exist and formIndex must be below getNbFormsWithName(formName). Otherwise
		// the cast of a null Vector or elementAt throws instead of returning null.
		Hashtable h = (Hashtable) ((Vector) this.configuration.get(formName)).elementAt(formIndex);
		if (h != null) {

			return (h.keys());
		} else {

			return (null);
		}
	}

	/**
	 * Searches for a parameter in the launcher configuration given its formName, paramName, and formIndex.
	 */
	private CParam findParam(String formName, String paramName, int formIndex) {

		Hashtable h;

		if (this.configuration.get(formName) == null) {

			return (null);
		} else {

			// The form name is checked, but formIndex is not. An index past the last occurrence
			// throws ArrayIndexOutOfBoundsException.
			h = (Hashtable) ((Vector) this.configuration.get(formName)).elementAt(formIndex);
			if (h != null) {

				return ((CParam) h.get(paramName));
			} else {

				return (null);
			}
		}
	}

	/**
	 * Returns the param type inside of the formIndex-th occurrence of a given form.
	 */
	public String getParamType(String formName, String paramName, int formIndex) {

		CParam p = this.findParam(formName, paramName, formIndex);
		if (p != null) {

			return (p.getType());
		} else {

			return (null);
		}
	}

	/**
	 * Returns the param value inside of the formIndex-th occurrence of a given form.
	 */
	public String getParamValue(String formName, String paramName, int formIndex) {

		CParam p = this.findParam(formName, paramName, formIndex);
		if (p != null) {

			return (p.getValue());
		} else {

			return (null);
		}
	}

	/**
	 * Utility to parse a param and throw an appropriate exception in case of problem for the first occurred form (index=0).
	 */
	public String getStringParamValue(String formName, String paramName) throws CParamParsingException {

		return (this.getStringParamValue(formName, paramName, 0));
	}

	/**
	 * Utility to parse a param and throw an appropriate exception in case of problem.
	 */
	public String getStringParamValue(String formName, String paramName, int formIndex) throws CParamParsingException {

		String logHeader = "getting string param " + formName + "/" + paramName + " value: ";
		String excHeader = "Parsing " + formName + "/" + paramName + " - ";
		String value;

		CParam param = this.findParam(formName, paramName, formIndex);
		if (param != null) {

			// Type names are compared case-insensitively, and the value is returned exactly as
			// stored, with no checks for url, date or the other listed types.
			if (param.getType().equalsIgnoreCase("string") || param.getType().equalsIgnoreCase("unrestricted_string") || param.getType().equalsIgnoreCase("string_choice") || param.getType().equalsIgnoreCase("url") || param.getType().equalsIgnoreCase("date") || param.getType().equalsIgnoreCase("launcher") || param.getType().equalsIgnoreCase("launcher_configuration")) {

				value = param.getValue();

				this.traceln((short) 4, logHeader + value);
				return (value);
			} else {

				this.traceln((short) 1, logHeader + "<exception thrown because of a wrong type>");
				throw new CParamParsingException(excHeader + "bad parameter type: " + param.getType() + " instead of string");
			}
		} else {

			this.traceln((short) 1, logHeader + "<exception thrown because the param is null>");
			throw new CParamParsingException(excHeader + "invalid parameter");
		}
	}

	/**
	 * Utility to parse a param and throw an appropriate exception in case of problem for the first occurred form (index=0).
	 */
	public int getIntegerParamValue(String formName, String paramName) throws CParamParsingException {

		return (this.getIntegerParamValue(formName, paramName, 0));
	}

	/**
	 * Utility to parse a param and throw an appropriate exception in case of problem.
	 */
	public int getIntegerParamValue(String formName, String paramName, int formIndex) throws CParamParsingException {

		String logHeader = "getting integer param " + formName + "/" + paramName + " value: ";
		String excHeader = "Parsing " + formName + "/" + paramName + " - ";

		CParam param = this.findParam(formName, paramName, formIndex);
		if (param != null) {

			if (param.getType().equalsIgnoreCase("integer") || param.getType().equalsIgnoreCase("slider")) {

				try {

					this.traceln((short) 4, logHeader + param.getValue());

					// parseInt is strict. Values like "12 ", "1.5" or "3000000000" (too big for an
					// int) all fail and become a CParamParsingException.
					int value = Integer.parseInt(param.getValue());
					return (value);
				} catch (NumberFormatException err) {

					this.traceln((short) 1, logHeader + "<exception thrown while parsing " + param.getValue() + ">");
					throw new CParamParsingException(excHeader + "bad parameter value: " + param.getValue() + " is not an integer");
				}
			} else {

				this.traceln((short) 1, logHeader + "<exception thrown because of a wrong type>");
				throw new CParamParsingException(excHeader + "bad parameter type: " + param.getType() + " instead of integer");
			}
		} else {

			this.traceln((short) 1, logHeader + "<exception thrown because the param is null>");
			throw new CParamParsingException(excHeader + "invalid parameter");
		}
	}

	/**
	 * Utility to parse a param and throw an appropriate exception in case of problem for the first occurred form (index=0).
	 */
	public Double getDoubleParamValue(String formName, String paramName) throws CParamParsingException {

		return (this.getDoubleParamValue(formName, paramName, 0));
	}

	/**
	 * Utility to parse a param and throw an appropriate exception in case of problem.
	 */
	public Double getDoubleParamValue(String formName, String paramName, int formIndex) throws CParamParsingException {

		String logHeader = "getting double param " + formName + "/" + paramName + " value: ";
		String excHeader = "Parsing " + formName + "/" + paramName + " - ";

		CParam param = this.findParam(formName, paramName, formIndex);
		if (param != null) {

			if (param.getType().equalsIgnoreCase("percentage")) {

				try {

					this.traceln((short) 4, logHeader + param.getValue());

					// parseDouble accepts forms like "50", "12.5" or " 7 " with surrounding
					// blanks. Only the "percentage" type is accepted, and the result is returned
					// boxed.
					double value = Double.parseDouble(param.getValue());
					return (value);
				} catch (NumberFormatException err) {

					this.traceln((short) 1, logHeader + "<exception thrown while parsing " + param.getValue() + ">");
					throw new CParamParsingException(excHeader + "bad parameter value: " + param.getValue() + " is not a double");
				}
			} else {

				this.traceln((short) 1, logHeader + "<exception thrown because of a wrong type>");
				throw new CParamParsingException(excHeader + "bad parameter type: " + param.getType() + " instead of double");
			}
		} else {

			this.traceln((short) 1, logHeader + "<exception thrown because the param is null>");
			throw new CParamParsingException(excHeader + "invalid parameter");
		}
	}

	/**
	 * Utility to parse a param and throw an appropriate exception in case of problem for the first occurred form (index=0).
	 */
	public boolean getBooleanParamValue(String formName, String paramName) throws CParamParsingException {

		return (this.getBooleanParamValue(formName, paramName, 0));
	}

	/**
	 * Utility to parse a param and throw an appropriate exception in case of problem.
	 */
	public boolean getBooleanParamValue(String formName, String paramName, int formIndex) throws CParamParsingException {

		String logHeader = "getting boolean param " + formName + "/" + paramName + " value: ";
		String excHeader = "Parsing " + formName + "/" + paramName + " - ";

		CParam param = this.findParam(formName, paramName, formIndex);
		if (param != null) {

			if (param.getType().equalsIgnoreCase("boolean")) {

				// Only the exact value "1" reads as true. Any other text, including "true", reads
				// as false without an error.
				if (param.getValue().equalsIgnoreCase("1")) {

					this.traceln((short) 4, logHeader + "true");
					return (true);
				} else {

					this.traceln((short) 4, logHeader + "false");
					return (false);
				}
			} else {

				this.traceln((short) 1, logHeader + "<exception thrown because of a wrong type>");
				throw new CParamParsingException(excHeader + "bad parameter type: " + param.getType() + " instead of boolean");
			}
		} else {

			this.traceln((short) 1, logHeader + "<exception thrown because the param is null>");
			throw new CParamParsingException(excHeader + "invalid parameter");
		}
	}

	/**
	 * Searches for a test attribute given its type and name.
	 */
	private CTestAttribute findAttribute(Vector attributes, short type, String name) {

		for (int i = 0; i < attributes.size(); i++) {

			CTestAttribute ta = (CTestAttribute) attributes.get(i);
			// Attributes are matched on both the type code and the exact, case-sensitive name. A
			// same-named attribute of another type is not found.
			if (ta.getType() == type && ta.getName().equals(name)) {

				return (ta);
			}
		}

		return (null);
	}

	/**
	 * Utility to read the first value of a CTestAttribute of type string; returns null in case of problem.
	 */
	public String getStringAttributeValue(Vector attributes, String name) {

		String value = null;

		try {

			Vector v = getStringAttributeValues(attributes, name);
			if (v != null && v.size() > 0) {

				// The first value is taken after sorting by CUtils.sortStringVector, not in the
				// order stored. Any parsing problem is swallowed and returns null.
				value = (String) v.get(0);
			}
		} catch (CAttributeParsingException err) {
		}

		return (value);
	}

	/**
	 * Utility to read a CTestAttribute of type string in a launcher USER DEFINED scanPhysicalTests() method, and throw an appropriate exception in case of problem.
	 */
	@SuppressWarnings("unchecked")
	public Vector getStringAttributeValues(Vector attributes, String name) throws CAttributeParsingException {

		String logHeader = "getting string attribute " + name + " value: ";
		String excHeader = "Parsing " + name + " - ";
		CTestAttribute attribute;
		Vector value;

		attribute = findAttribute(attributes, (short) 1, name);
		if (attribute != null) {

			try {

				this.traceln((short) 4, logHeader + (String) attribute.getValue());

				// A copy is sorted, so the attribute's own value list keeps its order. Any
				// exception in this block, including from the trace line, is reported as a cast
				// error.
				value = CUtils.sortStringVector(new Vector(attribute.getStringValues()));
				return (value);
			} catch (Exception err) {

				this.traceln((short) 1, logHeader + "<exception thrown because of a wrong cast>");
				throw new CAttributeParsingException(excHeader + "cast error");
			}
		} else {

			this.traceln((short) 1, logHeader + "<exception thrown because the attribute is null or does not exist>");
			throw new CAttributeParsingException(excHeader + "invalid parameter");
		}
	}

	/**
	 * Utility to read the first value of a CTestAttribute of type integer; returns -1 in case of problem.
	 */
	public int getIntegerAttributeValue(Vector attributes, String name) {

		int value = -1;

		try {

			Vector v = getIntegerAttributeValues(attributes, name);
			if (v != null && v.size() > 0) {

				// -1 is returned both when the attribute is missing and when its smallest value
				// really is -1. Callers cannot tell these apart.
				value = (Integer) v.get(0);
			}
		} catch (CAttributeParsingException err) {
		}

		return (value);
	}

	/**
	 * Utility to read a CTestAttribute of type integer in a launcher USER DEFINED scanPhysicalTests() method, and throw an appropriate exception in case of problem.
	 */
	@SuppressWarnings("unchecked")
	public Vector getIntegerAttributeValues(Vector attributes, String name) throws CAttributeParsingException {

		String logHeader = "getting integer attribute " + name + " value: ";
		String excHeader = "Parsing " + name + " - ";
		CTestAttribute attribute;
		Vector value;

		attribute = findAttribute(attributes, (short) 2, name);
		if (attribute != null) {

			try {

				this.traceln((short) 4, logHeader + (String) attribute.getValue());

				value = CUtils.sortIntegerVector(new Vector(attribute.getIntegerValues()));
				return (value);
			} catch (Exception err) {

				this.traceln((short) 1, logHeader + "<exception thrown because of a wrong cast>");
				throw new CAttributeParsingException(excHeader + "cast error");
			}
		} else {

			this.traceln((short) 1, logHeader + "<exception thrown because the attribute is null>");
			throw new CAttributeParsingException(excHeader + "invalid parameter");
		}
	}

	/**
	 * Utility to read a CTestAttribute of type boolean in a launcher USER DEFINED scanPhysicalTests() method, and throw an appropriate exception in case of problem.
	 */
	public boolean getBooleanAttributeValue(Vector attributes, String name) throws CAttributeParsingException {

		String logHeader = "getting boolean attribute " + name + " value: ";
		String excHeader = "Parsing " + name + " - ";
		CTestAttribute attribute;
		boolean value;

		attribute = findAttribute(attributes, (short) 3, name);
		if (attribute != null) {

			try {

				this.traceln((short) 4, logHeader + attribute.getValue());

				// A null value fails on unboxing, and that failure is reported as a cast error
				// too.
				value = (Boolean) attribute.getValue();
				return (value);
			} catch (Exception err) {

				this.traceln((short) 1, logHeader + "<exception thrown because of a wrong cast>");
				throw new CAttributeParsingException(excHeader + "cast error");
			}
		} else {

			this.traceln((short) 1, logHeader + "<exception thrown because the attribute is null>");
			throw new CAttributeParsingException(excHeader + "invalid parameter");
		}
	}

	/**
	 * Virtual method: can be overloaded to return the possibility of returning Physical Tests or not.
	 */
	@Override
	public boolean canScanPhysicalTests() {

		// The default says that no physical tests are scanned. It matches the empty result below.
		return (false);
	}

	/**
	 * Virtual method: can be overloaded to implement the scan of IDE Projects / SCM Versions / etc.
	 */
	@Override
	public Vector scanPhysicalTests() {

		// A new empty Vector is returned on every call.
		return (new Vector());
	}

	/**
	 * Retrieves the post-processing parameters from the configuration.
	 */
	protected void readPostProcessingParameters() {

		// read configuration parameters (they're optional)
		try {

			// All three reads share one try block. If a later read fails, the values already read
			// are kept. For example, enabled can be true while both strings stay null. The catch
			// treats the whole section as optional.
			postProcessingEnabled = getBooleanParamValue("Post-processing", "enabled");
			postProcessingReportFactory = getStringParamValue("Post-processing", "report factory");
			postProcessingScriptHttpUrl = getStringParamValue("Post-processing", "script http url");

			traceln((short) 3, "Post-processing enabled         = " + postProcessingEnabled);
			traceln((short) 3, "Post-processing report factory  = " + postProcessingReportFactory);
			traceln((short) 3, "Post-processing script http url = " + postProcessingScriptHttpUrl);
		} catch (CParamParsingException err) {

			traceln((short) 2, "no post-processing parameters (they are optional)");
		}

		// auto-detect the script extension (bat or sh) according to the OS
		if (postProcessingScriptHttpUrl != null && postProcessingScriptHttpUrl.length() > 10) {

			// The script URL's trailing extension is swapped to match the OS detected from
			// "os.name". The patterns are anchored with $, so only a final ".sh" or ".bat"
			// changes, and a URL with neither is left as it is. URLs of 10 characters or fewer are
			// never changed.
			if (System.getProperty("os.name").indexOf("Windows") >= 0) {

				// replace (.sh) with (.bat);
				postProcessingScriptHttpUrl = postProcessingScriptHttpUrl.replaceFirst("\\x2esh$", ".bat");
			} else {

				// replace (.bat) with (.sh);
				postProcessingScriptHttpUrl = postProcessingScriptHttpUrl.replaceFirst("\\x2ebat$", ".sh");
			}
		}

		traceln((short) 3, "auto-corrected post-processing script http url = " + postProcessingScriptHttpUrl);
	}

	/**
	 * Downloads the post-processing script and runs it.
	 */
	@SuppressWarnings("unchecked")
	protected void downloadAndRunPostProcessingScript(LinkedHashMap testResults, LinkedHashMap testcaseResults, LinkedHashMap testcaseMessageResults, String sessionStatus, String launcherExceptionList) {

		// 1. create an environment to run the script...

		// compute report file local path
		reportFile = CFileUtils.createTmpFile("xstudio_session_report_" + this.campaignSessionId + ".xml");
		// The report file name carries the campaign session id, so a second run of the same
		// session reuses the same file. It is emptied first so that old content never survives.
		// The report file is kept afterwards, and only the script file is deleted.
		CFileUtils.deleteAndTouchFile(reportFile);

		traceln((short) 3, "local report file = " + reportFile);
		traceln((short) 3, "test results      = " + testResults);
		traceln((short) 3, "testcase results  = " + testcaseResults);

		// instantiate report source
		NamedSource reportSource = null;

		// postProcessingReportFactory must be non-null here. Names are compared case-sensitively,
		// and any name other than the two listed leaves reportSource null. In that case no report
		// is written and no script is downloaded or run.
		if (postProcessingReportFactory.equals("JUnit")) {

			reportSource = new XmlReportWriter(this, testResults, testcaseResults, testcaseMessageResults, sessionStatus, launcherExceptionList);
		} else if (postProcessingReportFactory.equals("XStudio")) {

			reportSource = new ReportGenerator(this, testResults, testcaseResults, testcaseMessageResults, sessionStatus, launcherExceptionList);
		}

		// generate xstudio session report (if available for the selected post-processing report factory)
		if (reportSource != null) {

			// write the report to a file
			CFileWriter.write(this.reportFile, reportSource.getName());

			// 2. download and run script...

			// download script
			traceln((short) 3, "downloading remote script...");
			// The temporary script keeps the URL's extension. That extension was already switched
			// to .bat or .sh above, so the local file type matches the OS.
			String scriptExtension = CFileUtils.getExtension(postProcessingScriptHttpUrl);
			traceln((short) 3, "script extension = " + scriptExtension);
			this.scriptFile = CFileUtils.createTmpRandomFile("xstudio_", scriptExtension);
			traceln((short) 3, "script file      = " + this.scriptFile);

			if (new HttpDownloader().download(this.scriptFile, postProcessingScriptHttpUrl)) {

				// make the script file executable (non-Windows systems only)
				if (System.getProperty("os.name").indexOf("Windows") < 0) {

					traceln((short) 3, "making script file executable...");
					// The executable bit is set only off Windows, where a downloaded file has no
					// execute permission. Without it, the runner could not start the .sh script.
					this.scriptFile.setExecutable(true);
					this.scriptFile.setWritable(true);
					this.scriptFile.setReadable(true);

					// wait a little after changing the file permissions
					CUtils.sleep(200);// ms
				}

				// run script
				CRunner runner = new CRunner("execution post-processing script", this.scriptFile.getAbsolutePath());
				int expectedExitCode = 2;
				int status = runner.requestAction((short) 0, (short) -2);
				if (status == 1) {

					traceln((short) 3, "script executed successfully!");
				} else {

					traceln((short) 1, "failed to execute the script!");
				}
			} else {

				traceln((short) 1, "couldn't download post-processing script!");
			}

		} else {

			traceln((short) 1, "no valid report factory!");
		}

		// 3. remove temporary script file...

		// remove temporary script file
		if (this.scriptFile != null && this.scriptFile.exists()) {

			// This runs on every path through the method, including a failed download, so a partly
			// downloaded script does not stay in the temp folder.
			CFileUtils.deleteFile(this.scriptFile);
		}
	}

	/**
	 * Recursively browse a folder to find tests.
	 */
	public void recursivelyScanFolderForTests(Vector tests, File folder, String regexFolder, String regexFile, boolean removeExtension, String separator, String parent) {

		recursivelyScanFolderForTests(tests, folder, regexFolder, regexFile, removeExtension, null, separator, parent);
	}

	/**
	 * Recursively browse a folder to find tests.
	 */
	public void recursivelyScanFolderForTests(Vector tests, File folder, String regexFolder, String regexFile, boolean removeExtension, String extension, String separator, String parent) {

		if (folder.isDirectory()) {
			// These println calls bypass trace(), so they carry no level prefix or launcher name.
			// After redirectTraces they still land in the trace stream.
			System.out.println(folder + " is well a directory");

			File[] children = folder.listFiles();

			// listFiles returns null when the folder cannot be read. The loop then runs zero times
			// instead of failing.
			for ( int i = 0; children != null && i < children.length; i++ ) {
				File child = children[i];

				if (child.isDirectory()) {
					System.out.println("child (directory): " + child);
					System.out.println("regular expression folder: " + regexFolder);

					// Pattern.matches needs the whole folder name to match. For example, "test"
					// matches "test" but not "tests".
					if (Pattern.matches(regexFolder, child.getName())) {

						System.out.println("recursively parsing " + child + "...");

						// scan sub-folders to find tests first
						if (regexFile != null) {

							// The child's path is joined onto parent with the separator, except at
							// the top, where parent is blank. For example, parent "" with child
							// "suite" gives "suite", and parent "suite" with separator "." gives
							// "suite.login". Folder and file patterns are tested against the bare
							// child name only, never this joined path.
							recursivelyScanFolderForTests(tests, child, regexFolder, regexFile, removeExtension, extension, separator, (parent.trim().length() > 0 ? (parent + separator + child.getName()) : child.getName()));
						} else {

							String testName = child.getName();
							System.out.println("child name: " + testName);

							CScannedTest test = new CScannedTest(testName, parent);

							System.out.println("> found test \"" + parent + " : " + testName + "\"");

							// Duplicates are judged by CScannedTest.equals. Only a newly added
							// test gets the default testcase, and a test that is already present
							// keeps what it has.
							if (!tests.contains(test)) {

								test.addScannedTestcase(10, "default");
								tests.add(test);
							}

							// scan sub-folders
							recursivelyScanFolderForTests(tests, child, regexFolder, regexFile, removeExtension, extension, separator, (parent.trim().length() > 0 ? (parent + separator + child.getName()) : child.getName()));
						}
					} else {

						// Non-matching folders are still descended into, so tests deeper down are
						// found under the full joined parent path.
						System.err.println("skipping folder \"" + parent + separator + child.getName() + "\"...");

						// scan sub-directories
						recursivelyScanFolderForTests(tests, child, regexFolder, regexFile, removeExtension, extension, separator, (parent.trim().length() > 0 ? (parent + separator + child.getName()) : child.getName()));
					}
				} else {

					System.out.println("child (file): " + child);
					System.out.println("regular expression file: " + regexFile);

					if (regexFile != null && Pattern.matches(regexFile, child.getName())) {

						String testName = child.getName();
						System.out.println("testName: " + testName);

						if (removeExtension) {

							System.out.println("removing extension " + extension + "...");

							if (extension == null) {

								testName = CFileUtils.getBasename(child);
							} else {

								// String.replaceFirst treats extension as a regular expression and
								// removes its first match wherever it occurs in the name, not only
								// at the end.
								testName = testName.replaceFirst(extension, "");
							}
						}

						String path = parent;

						// replaces either "." or "\" by "/"
						if (separator.equals(".")) {
							// The stored path always uses "/". For example, parent "a.b.c" with
							// separator "." gives "a/b/c". Any other separator leaves the path as
							// it is.
							path = path.replaceAll("\\x2e", "/");
						} else if (separator.equals("\\")) {

							path = path.replaceAll("\\\\", "/");
						}

						// get test name
						CScannedTest test = new CScannedTest(testName, parent, path, "");

						System.out.println("> found test \"" + parent + " : " + testName + "\"");

						if (!tests.contains(test)) {

							test.addScannedTestcase(10, "default");
							tests.add(test);
						}
					}
				}
			}
		}
	}

	/**
	 * Recursively browse a folder to find testcases.
	 */
	public void recursivelyScanFolderForTestcases(Vector tests, File folder, String regexFolder, String regexFile, boolean removeExtension, String separator, String parent) {

		if (folder.isDirectory()) {

			File[] children = folder.listFiles();
			CScannedTest test = null;

			if (children != null) {
				for ( int i = 0; i < children.length; i++ ) {
					File child = children[i];

					if (child.isDirectory()) {

						if (Pattern.matches(regexFolder, child.getName())) {

							// scan sub-folders to find testcases first
							if (regexFile != null) {

								recursivelyScanFolderForTestcases(tests, child, regexFolder, regexFile, removeExtension, separator, (parent.trim().length() > 0 ? (parent + separator + child.getName()) : child.getName()));
							} else {

								String folderName = child.getName();
								String testName = folder.getName();

								// get test (name)
								if (test == null) {

									// Below the top level, parent already ends with this folder's
									// name, so the test is placed under getParentPath(parent) and
									// named after the folder itself. Only one test is made per
									// folder, however many testcases match inside it.
									test = new CScannedTest(testName, CFileUtils.getParentPath(parent, separator.charAt(0)));
									System.out.println("> found test     \"" + parent + " : " + testName + "\"");
								}

								// get testcase (name)
								test.addScannedTestcase(1, folderName);

								System.out.println("> found testcase \"" + parent + " : " + folderName + "\"");

								// scan sub-directories
								recursivelyScanFolderForTestcases(tests, child, regexFolder, regexFile, removeExtension, separator, (parent.trim().length() > 0 ? (parent + separator + child.getName()) : child.getName()));
							}
						} else {

							System.err.println("skipping folder \"" + parent + separator + child.getName() + "\"...");

							// scan sub-directories
							recursivelyScanFolderForTestcases(tests, child, regexFolder, regexFile, removeExtension, separator, (parent.trim().length() > 0 ? (parent + separator + child.getName()) : child.getName()));
						}
					} else {

						if (regexFile != null && Pattern.matches(regexFile, child.getName())) {

							// The testcase number is i + 1, the position of the file in the
							// listFiles array, and directories are counted too. For example, a
							// directory at index 0 and a matching file at index 1 give testcase
							// number 2. listFiles guarantees no order, so numbers can differ
							// between platforms or runs.
							String testcaseName = child.getName();
							if (removeExtension) {

								testcaseName = CFileUtils.getBasename(child);
							}
							String testName = folder.getName();

							// get test (name)
							if (test == null) {

								test = new CScannedTest(testName, CFileUtils.getParentPath(parent, separator.charAt(0)));
								System.out.println("> found test     \"" + CFileUtils.getParentPath(parent, separator.charAt(0)) + separator + testName + "\"");
							}

							// get testcase (name)
							test.addScannedTestcase(i + 1, testcaseName);

							System.out.println("> found testcase \"" + parent + separator + testcaseName + "\"");
						}
					}
				}
			}

			// flush test
			if (test != null) {

				// The test is added once, after all children are seen, and only if at least one
				// testcase was found. No contains() check is made here, unlike the test scan.
				tests.add(test);
			}
		}
	}

	/**
	 * Redirect traces to the given stream.
	 */
	public void redirectTraces(PrintStream tracesOut) {

		// This line still goes to the previous stream, because the redirection happens after it.
		traceln((short) 3, "redirectTraces...");

		// redirect traces (registers the stream)
		this.traceStream = tracesOut;

		// redirect traces
		System.setOut(tracesOut);
		// After this, both standard streams go to tracesOut, so level 1 messages on System.err end
		// up there too.
		System.setErr(tracesOut);
	}

	/**
	 * Displays a graphical user interface to set the connector configuration forms; none by default.
	 */
	@SuppressWarnings("unchecked")
	public CReturnStatus displayGui() {

		// null means this launcher has no configuration GUI.
		return (null);
	}

	//
	//----------------- utilities ------------------------------------------------------------------
	//
	/**
	 * Prints the content of the test execution vector, for debug.
	 */
	@SuppressWarnings("unchecked")
	public void printTestExecutionVector() {

		traceln((short) 3, "+------------------------------------------+");
		traceln((short) 3, "|            Test Execution Vector         |");
		traceln((short) 3, "+------------------------------------------+");

		CTestExecution test;
		for (int i = 0; i < this.testExecutionVector.size(); i++) {

			test = (CTestExecution) this.testExecutionVector.get(i);
			traceln((short) 3, "test [" + test.getId() + "] " + test.getName());

			Vector testcaseExecutionVector = test.getTestcaseExecutionVector();

			CTestcaseExecution testcase;
			for (int j = 0; j < testcaseExecutionVector.size(); j++) {

				testcase = (CTestcaseExecution) testcaseExecutionVector.get(j);
				traceln((short) 3, "> [" + testcase.getId() + "] " + testcase.getName());
			}
		}
	}

	/**
	 * Prints the content of the configuration, for debug.
	 */
	public void printConfiguration() {

		this.traceln((short) 3, "+------------------------------------------+");
		this.traceln((short) 3, "|               Configuration              |");
		this.traceln((short) 3, "+------------------------------------------+");

		// -1 and null mean unset, and unset fields are not printed.
		if (this.sutId != -1) this.traceln((short) 3, "> SUT identifier : " + this.sutId);
		if (this.sutName != null) this.traceln((short) 3, "> SUT name       : " + this.sutName);
		if (this.sutVersion != null) this.traceln((short) 3, "> SUT version    : " + this.sutVersion);

		Enumeration forms = this.getFormNameList();

		while (forms.hasMoreElements()) {

			String form = (String) forms.nextElement();

			int nbohc = this.getNbFormsWithName(form);

			for (int i = 0; i < nbohc; i++) {

				this.traceln((short) 3, "[" + form + "] (" + i + ")");

				Enumeration params = this.getParamNameList(form);

				while (params.hasMoreElements()) {

					String param = (String) params.nextElement();

					this.traceln((short) 3, "- param " + param + " (" + this.getParamType(form, param, i) + ") = " + this.getParamValue(form, param, i));
				}
			}
		}
	}

	/**
	 * Prints the content of the SUT custom fields vector, for debug.
	 */
	public void printSutCustomFields() {

		this.traceln((short) 3, "+------------------------------------------+");
		this.traceln((short) 3, "|              SUT Custom Fields           |");
		this.traceln((short) 3, "+------------------------------------------+");

		if (this.sutBooleanCustomFieldsVector != null) {
			Iterator it = this.sutBooleanCustomFieldsVector.iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Boolean custom fields]    " + field.name + " = " + field.value);
			}
		}
		if (this.sutIntegerCustomFieldsVector != null) {
			Iterator it = this.sutIntegerCustomFieldsVector.iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Integer custom fields]    " + field.name + " = " + field.value);
			}
		}
		if (this.sutStringCustomFieldsVector != null) {
			Iterator it = this.sutStringCustomFieldsVector.iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [String custom fields]     " + field.name + " = " + field.value);
			}
		}
		if (this.sutHtmlCustomFieldsVector != null) {
			Iterator it = this.sutHtmlCustomFieldsVector.iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Wiki-style custom fields] " + field.name + " = " + field.value);
			}
		}
		if (this.sutStringChoiceCustomFieldsVector != null) {
			Iterator it = this.sutStringChoiceCustomFieldsVector.iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Drop-down custom fields]  " + field.name + " = " + field.value);
			}
		}
	}

	/**
	 * Prints the content of the test custom fields vector, for debug.
	 */
	@SuppressWarnings("unchecked")
	public void printTestCustomFields(int testId) {

		this.traceln((short) 3, "+------------------------------------------+");
		this.traceln((short) 3, "|              Test Custom Fields          |");
		this.traceln((short) 3, "+------------------------------------------+");

		if (this.testBooleanCustomFieldsHashtable.get(testId) != null) {
			Iterator it = ((Vector) this.testBooleanCustomFieldsHashtable.get(testId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Boolean custom fields]    " + field.name + " = " + field.value);
			}
		}
		if (this.testIntegerCustomFieldsHashtable.get(testId) != null) {
			Iterator it = ((Vector) this.testIntegerCustomFieldsHashtable.get(testId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Integer custom fields]    " + field.name + " = " + field.value);
			}
		}
		if (this.testStringCustomFieldsHashtable.get(testId) != null) {
			Iterator it = ((Vector) this.testStringCustomFieldsHashtable.get(testId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [String custom fields]     " + field.name + " = " + field.value);
			}
		}
		if (this.testHtmlCustomFieldsHashtable.get(testId) != null) {
			Iterator it = ((Vector) this.testHtmlCustomFieldsHashtable.get(testId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Wiki-style custom fields] " + field.name + " = " + field.value);
			}
		}
		if (this.testStringChoiceCustomFieldsHashtable.get(testId) != null) {
			Iterator it = ((Vector) this.testStringChoiceCustomFieldsHashtable.get(testId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Drop-down custom fields]  " + field.name + " = " + field.value);
			}
		}
	}

	/**
	 * Prints the content of the testcase custom fields vector, for debug.
	 */
	@SuppressWarnings("unchecked")
	public void printTestcaseCustomFields(int testcaseId) {

		this.traceln((short) 3, "+------------------------------------------+");
		this.traceln((short) 3, "|            Testcase Custom Fields        |");
		this.traceln((short) 3, "+------------------------------------------+");

		if (this.testcaseBooleanCustomFieldsHashtable.get(testcaseId) != null) {
			Iterator it = ((Vector) this.testcaseBooleanCustomFieldsHashtable.get(testcaseId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Boolean custom fields]    " + field.name + " = " + field.value);
			}
		}
		if (this.testcaseIntegerCustomFieldsHashtable.get(testcaseId) != null) {
			Iterator it = ((Vector) this.testcaseIntegerCustomFieldsHashtable.get(testcaseId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Integer custom fields]    " + field.name + " = " + field.value);
			}
		}
		if (this.testcaseStringCustomFieldsHashtable.get(testcaseId) != null) {
			Iterator it = ((Vector) this.testcaseStringCustomFieldsHashtable.get(testcaseId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [String custom fields]     " + field.name + " = " + field.value);
			}
		}
		if (this.testcaseHtmlCustomFieldsHashtable.get(testcaseId) != null) {
			Iterator it = ((Vector) this.testcaseHtmlCustomFieldsHashtable.get(testcaseId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Wiki-style custom fields] " + field.name + " = " + field.value);
			}
		}
		if (this.testcaseStringChoiceCustomFieldsHashtable.get(testcaseId) != null) {
			Iterator it = ((Vector) this.testcaseStringChoiceCustomFieldsHashtable.get(testcaseId)).iterator();
			while (it.hasNext()) {
				CNameAndValueDescriptor field = (CNameAndValueDescriptor) it.next();
				this.traceln((short) 3, "- [Drop-down custom fields]  " + field.name + " = " + field.value);
			}
		}
	}

	/**
	 * Returns a Vector containing the list of attribute values for each test attribute.
	 */
	@SuppressWarnings("unchecked")
	public Vector getTestAttributeValues(int testId) {

		// When a test has no entry, a new empty Vector is returned, and anything added to it is
		// not stored in the map.
		return (this.testAttributeValuesHashMap.get(testId) != null ? (Vector) this.testAttributeValuesHashMap.get(testId) : new Vector());
	}

	/**
	 * Returns a Vector containing the list of values for each testcase param value.
	 */
	@SuppressWarnings("unchecked")
	public Vector getTestcaseParamValues(int testcaseId) {

		return (this.testcaseParamValuesHashMap.get(testcaseId) != null ? (Vector) this.testcaseParamValuesHashMap.get(testcaseId) : new Vector());
	}

	/**
	 * Overload a testcase param vector (this function inserts params "overloadParams" into the vector "params" if they donot already exist, overwrite them if they do).
	 */
	public static void overloadTestcaseParamVector(Vector params, Vector overloadParams) {

		boolean param_exists_in_vector;
		// Params are matched on getName() with case-sensitive equals. Entries in overloadParams
		// are applied in order, so if one name appears twice, the last one wins.
		for (int j = 0; j < overloadParams.size(); j++) {

			param_exists_in_vector = false;
			CTestcaseParam new_param = (CTestcaseParam) overloadParams.get(j);

			for (int i = 0; i < params.size(); i++) {

				CTestcaseParam current_param = (CTestcaseParam) params.get(i);

				if (new_param.getName().equals(current_param.getName())) {

					param_exists_in_vector = true;
					// A replaced param is removed and the new one appended, so it moves to the
					// end. For example, params [a, b, c] with overloadParams [b'] gives [a, c,
					// b']. Only the first entry with the same name is replaced. Any later
					// duplicate names in params are kept.
					params.remove(current_param);
					params.add(new_param);
					break;
				}
			}

			if (!param_exists_in_vector) {

				params.add(new_param);
			}
		}
	}

	/**
	 * Prints the content of the list of attributes, for debug.
	 */
	@SuppressWarnings("unchecked")
	public void printAttributes(Vector vAttrs) {

		this.traceln((short) 3, "+------------------------------------------+");
		this.traceln((short) 3, "|               Test Attributes            |");
		this.traceln((short) 3, "+------------------------------------------+");

		if (vAttrs != null) {

			if (vAttrs.size() == 0) {

				this.traceln((short) 3, "Test attributes: <none>");
			} else {

				this.traceln((short) 3, "Test attributes:");
				for (int i = 0; i < vAttrs.size(); i++) {

					CTestAttribute attr = (CTestAttribute) vAttrs.get(i);
					this.traceln((short) 3, "> " + attr.toString());
				}
			}
		} else {

			this.traceln((short) 2, "Null test attributes!");
		}
	}

	/**
	 * Prints the content of the list of params, for debug.
	 */
	@SuppressWarnings("unchecked")
	public void printParams(Vector vParams) {

		this.traceln((short) 3, "+------------------------------------------+");
		this.traceln((short) 3, "|               Testcase Params            |");
		this.traceln((short) 3, "+------------------------------------------+");

		if (vParams != null) {

			if (vParams.size() == 0) {

				this.traceln((short) 3, "Test params: <none>");
			} else {

				this.traceln((short) 3, "Test params:");
				for (int i = 0; i < vParams.size(); i++) {

					CTestcaseParam param = (CTestcaseParam) vParams.get(i);
					this.traceln((short) 3, "> " + param.toString());
				}
			}
		} else {

			this.traceln((short) 2, "Null test params!");
		}
	}

	/**
	 * Prints information message.
	 */
	public void trace(short level, String message) {

		if (level == 1) {
			// Level 1 goes to System.err, and every other level goes to System.out. The launcher
			// name is joined straight onto the message with no separator.
			System.err.print(levelPrefix(level) + this.launcherName + message);
		} else {

			System.out.print(levelPrefix(level) + this.launcherName + message);
		}
	}

	/**
	 * Prints information message.
	 */
	public void traceln(short level, String message) {

		// A "\n" is appended, so one call gives one line on the chosen stream.
		this.trace(level, message + "\n");
	}

	/**
	 * Returns the level prefix according to given level.
	 */
	private static String levelPrefix(short level) {

		// Every prefix is four characters wide, so messages line up whatever their level.
		switch (level) {

		case 1:
			return ("!!! ");
		case 2:
			return ("*** ");
		default:
			return ("    ");
		}
	}

	//
	//---------------- represents the formatting methods -------------------------------------------
	//
	/**
	 * Formats a comment (null becomes an empty string).
	 */
	protected static String formatComment(String originalComment) {

		// Both null and an empty string give "".
		if (originalComment != null && originalComment.length() > 0) {

			return (originalComment);
		} else {

			return ("");
		}
	}

	//
	//----------------- represents the Kalistick methods -------------------------------------------
	//
	/**
	 * Opens the kalistick add cookie URL in the given browser so that the cookie gets added to it.
	 */
	public void addKalistickCookieToTheBrowser(String executable) {

		// executable must be non-null. The value "[None]" or an empty string means no browser, and
		// nothing is started.
		if (kalistickAddCookieUrl != null && kalistickAddCookieUrl.length() > 0 && executable.length() > 0 && !executable.equals("[None]")) {

			traceln((short) 3, "starting the browser on the kalistick URL " + this.kalistickAddCookieUrl + " so that the cookie is automatically added to the browser " + "before we start the test...");

			// The browser path is quoted so that paths with spaces stay one argument, and the URL
			// follows after one space.
			CRunner runner = new CRunner("[add cookie] ", CFileUtils.quoteFilePath(executable) + " " + kalistickAddCookieUrl);
			runner.requestAction((short) 0, (short) -1);
			// the return status of the browser execution is not checked
		}
	}

	/**
	 * Returns the SUT id.
	 */
	public int getSutId() {

		return (this.sutId);
	}

	/**
	 * Returns the SUT name.
	 */
	public String getSutName() {

		return (this.sutName);
	}

	/**
	 * Returns the SUT version.
	 */
	public String getSutVersion() {

		return (this.sutVersion);
	}

	/**
	 * Returns the getSutMustBeCreated flag.
	 */
	public boolean getSutMustBeCreated() {

		return (this.sutMustBeCreated);
	}

	/**
	 * Returns the default getDefaultTestcaseMustBeCreated flag (true by default).
	 */
	public boolean getDefaultTestcaseMustBeCreated() {

		// By default a default testcase is always requested.
		return (true);
	}

	/**
	 * Sets the SUT id.
	 */
	public void setSutId(int id) {

		this.sutId = id;
	}

	/**
	 * Sets the SUT name.
	 */
	public void setSutName(String version) {

		this.sutName = version;
	}

	/**
	 * Sets the SUT version.
	 */
	public void setSutVersion(String version) {

		this.sutVersion = version;
	}

	/**
	 * Sets the getSutMustBeCreated flag.
	 */
	public void setSutMustBeCreated(boolean value) {

		this.sutMustBeCreated = value;
	}

	//
	//---------------- SESSION MESSAGE ATTACHMENT METHODS ------------------------------------------
	//
	/**
	 * Adds an attachment.
	 */
	public void addSessionMessageAttachment(File attachment) {

		this.addAttachmentFile(attachment, this.sessionMessageAttachments);
	}

	/**
	 * Adds many attachments.
	 */
	@SuppressWarnings("unchecked")
	public void addSessionMessageAttachments(Vector attachments) {

		this.addAttachmentFiles(attachments, this.sessionMessageAttachments);
	}

	/**
	 * Adds all the files in one or more hierarchies of folders.
	 */
	public void addSessionMessageAttachmentFolder(File folder) {

		this.addFolderAttachments(folder, this.sessionMessageAttachments);
	}

	/**
	 * Deletes all the attachment files.
	 */
	public void deleteSessionMessageAttachments() {

		this.deleteAttachmentFiles(this.sessionMessageAttachments);
	}

	/**
	 * Returns the list of attached files.
	 */
	@SuppressWarnings("unchecked")
	public Vector getSessionMessageAttachments() {

		return (this.sessionMessageAttachments);
	}

	/**
	 * Clears the list of attachments.
	 */
	public void clearSessionMessageAttachments() {

		this.clearVector(this.sessionMessageAttachments);
	}

	//
	//---------------- TESTCASE MESSAGE ATTACHMENT METHODS -----------------------------------------
	//
	/**
	 * Adds an attachment.
	 */
	public void addTestcaseMessageAttachment(File attachment) {

		this.addAttachmentFile(attachment, this.testcaseMessageAttachments);
	}

	/**
	 * Adds many attachments.
	 */
	@SuppressWarnings("unchecked")
	public void addTestcaseMessageAttachments(Vector attachments) {

		this.addAttachmentFiles(attachments, this.testcaseMessageAttachments);
	}

	/**
	 * Adds all the files in one or more hierarchies of folders.
	 */
	public void addTestcaseMessageAttachmentFolder(File folder) {

		this.addFolderAttachments(folder, this.testcaseMessageAttachments);
	}

	/**
	 * Deletes all the attachment files.
	 */
	public void deleteTestcaseMessageAttachments() {

		this.deleteAttachmentFiles(this.testcaseMessageAttachments);
	}

	/**
	 * Returns the list of attached files.
	 */
	@SuppressWarnings("unchecked")
	public Vector getTestcaseMessageAttachments() {

		return (this.testcaseMessageAttachments);
	}

	/**
	 * Clears the list of attachments.
	 */
	public void clearTestcaseMessageAttachments() {

		this.clearVector(this.testcaseMessageAttachments);
	}

	//
	//---------------- MESSAGE ATTACHMENT METHODS --------------------------------------------------
	//
	/**
	 * Adds an attachment.
	 */
	public void addAttachment(File attachment) {

		// This and the other generic attachment methods work on the same list as the testcase
		// message methods, so they share one set of files.
		this.addAttachmentFile(attachment, this.testcaseMessageAttachments);
	}

	/**
	 * Adds many attachments.
	 */
	@SuppressWarnings("unchecked")
	public void addAttachments(Vector attachments) {

		this.addAttachmentFiles(attachments, this.testcaseMessageAttachments);
	}

	/**
	 * Adds all the files in one or more hierarchies of folders.
	 */
	public void addAttachmentFolder(File folder) {

		this.addFolderAttachments(folder, this.testcaseMessageAttachments);
	}

	/**
	 * Deletes all the attachment files.
	 */
	public void deleteAttachments() {

		this.deleteAttachmentFiles(this.testcaseMessageAttachments);
	}

	/**
	 * Returns the list of attached files.
	 */
	@SuppressWarnings("unchecked")
	public Vector getAttachments() {

		return (this.testcaseMessageAttachments);
	}

	/**
	 * Clears the list of attachments.
	 */
	public void clearAttachments() {

		this.clearVector(this.testcaseMessageAttachments);
	}

	//
	//----------------- CENTRALIZED UTILITY METHODS -------------------------------------------------
	//
	/**
	 * Adds an attachment file into a given vector of attachments.
	 */
	private void addAttachmentFile(File attachment, @SuppressWarnings("unchecked") Vector attachments) {

		// Null, missing files and directories are ignored silently. A folder passed here adds
		// nothing, so use addFolderAttachments for folders.
		if (attachment != null && attachment.exists() && attachment.isFile()) {

			// 0 means no limit. Otherwise larger files are dropped with a trace. For example, with
			// a limit of 1048576, a 2000000-byte file is not added.
			if (this.maxAttachmentSize != 0 && attachment.length() > this.maxAttachmentSize) {

				this.traceln((short) 1, "attachment not added because it exceeds the limit set by the server configuration: " + attachment.length() + " > " + this.maxAttachmentSize + " (bytes)");
			} else {

				// There is no duplicate check. The same file added twice is listed twice, and the
				// second delete attempt then logs that it does not exist.
				attachments.add(attachment);
			}
		}
	}

	/**
	 * Adds many attachment files into a given vector of attachments.
	 */
	@SuppressWarnings("unchecked")
	private void addAttachmentFiles(Vector attachments, Vector container) {

		for (int i = 0; i < attachments.size(); i++) {

			this.addAttachmentFile((File) attachments.get(i), container);
		}
	}

	/**
	 * Adds all attachments within a given folder into a given vector of attachments.
	 */
	@SuppressWarnings("unchecked")
	private void addFolderAttachments(File folder, Vector container) {

		// This recurses through all subfolders, and each file found is checked against the size
		// limit on its own.
		if (folder.isDirectory()) {

			String entries[] = folder.list();

			for (int i = 0; i < entries.length; i++) {

				this.addFolderAttachments(new File(folder, entries[i]), container);
			}
		} else {

			this.traceln((short) 1, "Adding attachment \"" + folder + "\"...");
			this.addAttachmentFile(folder, container);
		}
	}

	/**
	 * Deletes all the attachment files that are in a given vector of attachments.
	 */
	@SuppressWarnings("unchecked")
	private void deleteAttachmentFiles(Vector attachments) {

		// Files are deleted, but the entries stay in the Vector. Call the matching clear method
		// afterwards to empty the list.
		for (int i = 0; i < attachments.size(); i++) {

			File attachment = (File) attachments.get(i);

			if (attachment.exists() && attachment.isFile()) {

				this.traceln((short) 3, "deleting attachment " + attachment);

				try {

					if (!attachment.delete()) {

						this.traceln((short) 1, "delete failed (" + attachment + ")");
					}
				} catch (Exception e) {

					this.traceln((short) 1, "delete failed (" + attachment + "): " + e.getMessage());
				}
			} else {

				this.traceln((short) 2, "attachment " + attachment + " does NOT exist !");
			}
		}
	}

	/**
	 * Clears a vector of attachments.
	 */
	@SuppressWarnings("unchecked")
	private void clearVector(Vector attachments) {

		// The same Vector object is emptied in place, so references handed out by the getters see
		// it empty as well.
		attachments.removeAllElements();
	}
}
