/*
 * Loads and holds everything needed to run one test session across several categories, and tracks
 * the progress of that session. The constructor does all the loading. It pairs each category with
 * its configuration, then calls XStudioRestApi step by step to fetch the session's tests and
 * testcases, their texts, paths, attachments, assets, defects per bug-tracking connector and
 * custom fields. Each JSON reply is parsed into maps keyed by Integer ids. Test execution objects
 * are built only after the canonical paths and additional infos are loaded, because each one is
 * enriched from them. After construction, the record methods update this tracker's counters and
 * forward the same amounts to the parent SessionData, while the getters hand out the live
 * collections.
 */
package acme;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentListener;
import com.zenrano.xstudio_agent.FolderPathResolver;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * This class handles the data of one test session for all its categories.
 * 
 * @see SessionData
 */
public class CategorySessionData extends AbstractProgressTracker implements ParamContainer, IConstantsResults, AgentListener {
    /** names of each category for this session. **/
    private final Vector categoryNames;
    /** ids of each category for this session. **/
    private final Vector categoryIds;
    /** object storing the xml node of each category. **/
    private final Vector categoryXmlNodes;
    /** object storing the label associated to each id. **/
    private final Vector categoryValues;
    /** id of the test session. **/
    private final int sessionId;
    /** label of the test session. **/
    private final String sessionLabel;
    /** hashtable storing the vector of test executions for each category. **/
    private final Hashtable categoryTestExecutions;
    /** hashtable storing the vector of test ids for each category. **/
    private final Hashtable categoryTestIds;
    /** hashtable storing the vector of testcase ids for each category. **/
    private final Hashtable categoryTestcaseIds;
    /** vector of test executions. **/
    private final Vector testExecutions;
    /** vector of test ids. **/
    private final Vector testIds;
    /** vector of testcase ids. **/
    private final Vector testcaseIds;
    /** hashmap for mapping between tests and testcases. **/
    private final HashMap testTestcaseIds;
    /** hashtable for mapping between tests and categories. **/
    private final Hashtable testCategoryIds;
    /**
     * Test attachments for the session, built in step II.2 by CConversionUtils from the REST
     * reply; fetched even when the session has no selected test.
     */
    private final Hashtable testAttachments;
    private final Hashtable testAssets;
    /**
     * One table per bug-tracking connector, indexed by connector position; every slot is set in
     * the constructor, with an empty table when parsing fails.
     */
    private final Hashtable[] defectsInOtherSessions;
    /**
     * Same layout as defectsInOtherSessions, one table per connector, holding defects raised in
     * this session.
     */
    private final Hashtable[] defectsInCurrentSession;
    /**
     * Testcase attachments for the session, built in step II.6 the same way as the test
     * attachments.
     */
    private final Hashtable testcaseAttachments;
    /**
     * The test and testcase custom-field tables below each come from their own REST call, one per
     * field type, and are parsed by the same CConversionUtils method.
     */
    private final Hashtable testBooleanCustomFields;
    private final Hashtable testIntegerCustomFields;
    private final Hashtable testStringCustomFields;
    private final Hashtable testHtmlCustomFields;
    private final Hashtable testStringChoiceCustomFields;
    private final Hashtable testcaseBooleanCustomFields;
    private final Hashtable testcaseIntegerCustomFields;
    private final Hashtable testcaseStringCustomFields;
    private final Hashtable testcaseHtmlCustomFields;
    private final Hashtable testcaseStringChoiceCustomFields;
    /**
     * Insertion-ordered maps keyed by Integer ids parsed from param1, so iteration follows the
     * order of the server's reply; a repeated id keeps its first position but takes the last
     * value.
     */
    private final LinkedHashMap testPrerequisites = new LinkedHashMap();
    private final LinkedHashMap testDescriptions = new LinkedHashMap();
    /**
     * Canonical path and additional infos per Integer test id; they stay empty when no test was
     * selected, because step I.5 is then skipped.
     */
    private final Hashtable testCanonicalPaths = new Hashtable();
    private final Hashtable testAdditionalInfos = new Hashtable();
    /**
     * Testcase description, steps and editor type per Integer testcase id, all filled from the
     * same reply in step I.4.
     */
    private final LinkedHashMap testcaseDescriptions = new LinkedHashMap();
    private final LinkedHashMap testcaseSteps = new LinkedHashMap();
    private final LinkedHashMap testcaseEditorTypes = new LinkedHashMap();
    /**
     * Additional infos per Integer testcase id; the whole table is handed to every CTestExecution
     * built in step II.1.
     */
    private final Hashtable testcaseAdditionalInfos = new Hashtable();

    /**
     * categories and configurations are read in parallel by index, so configurations needs at
     * least as many entries as categories. When isSelfService is false, selectedTests is never
     * read, so it may then be null. The constructor makes all REST calls synchronously, and JSON
     * failures are logged rather than thrown, so an object is always built, possibly with empty
     * collections.
     */
    public CategorySessionData(Vector categories, Vector configurations, SessionData sessionData, int sessionIdParam, String sessionLabelParam, boolean includeSubCategories, boolean isSelfService, Vector selectedTests, boolean removeAlreadyStarted) {
    	super(sessionData);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", ">>> Instanciating a category session data for [all categories]...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", ">>> Self-service = "+isSelfService+"  selectedTests="+selectedTests+"  onlyNotExecuted="+removeAlreadyStarted);
		categoryNames = new Vector();
		categoryIds = new Vector();
		categoryXmlNodes = new Vector();
		categoryValues = new Vector();
		for (int i = 0; i < categories.size(); i++) {
			CategoryItem categoryEntry = (CategoryItem)categories.get(i);
			Configuration categoryConfigurationNode = (Configuration)configurations.get(i);
			categoryNames.add(categoryEntry.getName());
			categoryIds.add(Integer.valueOf(categoryEntry.getId()));
			categoryValues.add(categoryEntry.getLauncherJar());
			// The configuration label carries XML text. Only the first child of the parsed
			// document is kept, so the label must hold a document whose first child is the
			// category node.
			String categoryXmlNodeContentAsString = categoryConfigurationNode.getLabel();
			Node categoryNode = CXmlDocumentFactory.createXMLDoc(categoryXmlNodeContentAsString).getFirstChild();
			categoryXmlNodes.add(categoryNode);
		}
        sessionId = sessionIdParam;
        sessionLabel = sessionLabelParam;
        //I. Preparation of the test framework
        //I.1. Retrieval of the vector of test IDs and TESTCASE IDs associated to the session
        String jsonContentTests = XStudioRestApi.getTestsFromSession(""+sessionIdParam, ""+includeSubCategories);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "jsonTestsFromSession = " + jsonContentTests);
	    testIds = new Vector();
	    testcaseIds = new Vector();
	    testTestcaseIds = new HashMap();
	    categoryTestIds = new Hashtable();
	    categoryTestcaseIds = new Hashtable();
	    testCategoryIds = new Hashtable();
        JSONArray jsonArrayTest = null;
		try {
			// get throws JSONException when "list" is absent; the catch below logs it, leaving
			// every id collection empty and jsonArrayTest null, so step II.1 builds no test
			// execution.
			Object list = new JSONObject(jsonContentTests).get("list");
			// A "list" that is not an object is only traced here; the cast on the next line then
			// throws ClassCastException, which the generic catch logs with the same empty result.
			if (!(list instanceof JSONObject)) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'list' does not exist");
			}
			jsonArrayTest = CConversionUtils.jsonConvertToArrayIfNeeded(((JSONObject)list).get("test"));
			if (jsonArrayTest == null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'test array' does not exist");
			} else {
				for (int i = 0; i < jsonArrayTest.length(); i++) {
					JSONObject jsonTest = jsonArrayTest.getJSONObject(i);
					int id = jsonTest.getInt("id");
					int categoryId = jsonTest.getInt("categoryId");
					// The short-circuit keeps selectedTests unread outside self-service. contains
					// autoboxes id to Integer, so the selection must hold Integer values to match.
					if (!isSelfService || selectedTests.contains(id)) {
						// A test id listed twice in the reply is added twice to testIds, while its
						// testcase vector is created once and reused, so its testcases accumulate
						// in one list.
						testIds.add(Integer.valueOf(id));
						//Initialisation of the testcase id vector for each test of the session
						if (testTestcaseIds.get(id) == null) {
							testTestcaseIds.put(id, new Vector());
						}
						// Get-or-create: a new vector must be put back into the table to be kept;
						// for an existing one the put below just stores the same vector again.
						Vector testIdsForCategoryId = (Vector)categoryTestIds.get(categoryId);
						if (testIdsForCategoryId == null) {
							testIdsForCategoryId = new Vector();
						}
						testIdsForCategoryId.add(Integer.valueOf(id));
						categoryTestIds.put(categoryId, testIdsForCategoryId);
						// Records the category of each kept test, exposed by getTestCategoryIds.
						testCategoryIds.put(id, categoryId);
						// In org.json, opt returns null when the key is absent, so a test without
						// testcases is still recorded and the loop goes on with the next test.
						Object testcases = jsonTest.opt("testcase");
						if (testcases != null) {
							JSONArray jsonArrayTestcase = CConversionUtils.jsonConvertToArrayIfNeeded(testcases);
							if (jsonArrayTestcase != null) {
								for (int j = 0; j < jsonArrayTestcase.length(); j++) {
									JSONObject jsonTestcase = jsonArrayTestcase.getJSONObject(j);
									int testcaseId = jsonTestcase.getInt("id");
									// testcaseIds is flat across all tests. If tests 5 and 7 both
									// hold testcase 12, it becomes [12, 12] while testTestcaseIds
									// holds {5=[12], 7=[12]}.
									testcaseIds.add(Integer.valueOf(testcaseId));
									((Vector)testTestcaseIds.get(id)).add(Integer.valueOf(testcaseId));
									Vector testcaseIdsForCategoryId = (Vector)categoryTestcaseIds.get(categoryId);
									if (testcaseIdsForCategoryId == null) {
										testcaseIdsForCategoryId = new Vector();
									}
									testcaseIdsForCategoryId.add(Integer.valueOf(testcaseId));
									categoryTestcaseIds.put(categoryId, testcaseIdsForCategoryId);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "JSONException occured! "+e);
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "Exception occured!");
		}
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testIdVector                  = "+testIds);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testcaseIdVector              = "+testcaseIds);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testIdTestcaseIdVectorHashmap = "+testTestcaseIds);
        //I.2. Retrieval of the prerequisite and description for each test of each category
		String jsonContentTestPrerequisites = XStudioRestApi.getSessionTestPrerequisitesAndDescriptions(""+sessionId);
        // jsonArrayObject is reused by steps I.2, I.4, I.5 and I.6, each of which overwrites it
        // before reading.
        JSONArray jsonArrayObject = null;
		try {
			Object objects = new JSONObject(jsonContentTestPrerequisites).get("objects");
			if (!(objects instanceof JSONObject)) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'objects' does not exist");
			}
			jsonArrayObject = CConversionUtils.jsonConvertToArrayIfNeeded(((JSONObject)objects).get("object"));
			if (jsonArrayObject == null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'object array' does not exist");
			} else {
				for (int i = 0; i < jsonArrayObject.length(); i++) {
					JSONObject jsonObject = jsonArrayObject.getJSONObject(i);
					// A non-numeric param1 throws NumberFormatException, which the generic catch
					// logs; the loop then ends, and objects after the bad one are not loaded.
					int id = Integer.parseInt(jsonObject.getString("param1"));
					String prerequisite = jsonObject.getString("param2");
					String description = jsonObject.getString("param3");
					testPrerequisites.put(id, prerequisite);
					testDescriptions.put(id, description);
				}
			}
		} catch (JSONException e) {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "JSONException occured!");
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "Exception occured!");
		}
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testPrerequisiteLinkedHashMap = "+testPrerequisites);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testDescriptionLinkedHashMap\t= "+testDescriptions);
        //I.4. Retrieval of the testcase descriptions, steps and editor types (described by short
        //integers) for each test of each category
		String jsonContentTestcasesDescription = XStudioRestApi.getSessionTestcaseDescriptionsAndStepsAndEditorTypes(""+sessionId);
		try {
			Object objects = new JSONObject(jsonContentTestcasesDescription).get("objects");
			if (!(objects instanceof JSONObject)) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'objects' does not exist");
			}
			jsonArrayObject = CConversionUtils.jsonConvertToArrayIfNeeded(((JSONObject)objects).get("object"));
			if (jsonArrayObject == null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'object array' does not exist");
			} else {
				for (int i = 0; i < jsonArrayObject.length(); i++) {
					JSONObject jsonObject = jsonArrayObject.getJSONObject(i);
					int id = Integer.parseInt(jsonObject.getString("param1"));
					String description = jsonObject.getString("param2");
					String steps = jsonObject.getString("param3");
					// The editor type must parse into a short, -32768 to 32767; a value outside
					// that range ends this loop through the generic catch.
					short editorType = Short.parseShort(jsonObject.getString("param4"));
					testcaseDescriptions.put(id, description);
					testcaseSteps.put(id, steps);
					testcaseEditorTypes.put(id, editorType);
				}
			}
		} catch (JSONException e) {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "JSONException occured!");
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "Exception occured!");
		}
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testcaseDescriptionLinkedHashMap = "+testcaseDescriptions);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testcaseStepsLinkedHashMap       = "+testcaseSteps);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testcaseEditorTypeLinkedHashMap  = "+testcaseEditorTypes);
        //I.5. Retrieval of the canonical path and additional infos for each test of each category
		String jsonContentSessionTestCanonicalPathsAndAdditionalInfos = null;
        // The REST call is skipped when no test was selected, which leaves both tables empty; step
        // II.1 then enriches nothing.
        if (testIds.size() > 0) {
        	jsonContentSessionTestCanonicalPathsAndAdditionalInfos = XStudioRestApi.getSessionTestCanonicalPathsAndAdditionalInfos(""+sessionId);
			try {
				Object objects = new JSONObject(jsonContentSessionTestCanonicalPathsAndAdditionalInfos).get("objects");
				if (!(objects instanceof JSONObject)) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'objects' does not exist");
				}
				jsonArrayObject = CConversionUtils.jsonConvertToArrayIfNeeded(((JSONObject)objects).get("object"));
				if (jsonArrayObject == null) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'object array' does not exist");
				} else {
					for (int i = 0; i < jsonArrayObject.length(); i++) {
						JSONObject jsonObject = jsonArrayObject.getJSONObject(i);
						int id = Integer.parseInt(jsonObject.getString("param1"));
						String additionalInfos = jsonObject.getString("param2");
						// param2 holds the additional infos and param3 the canonical path, in that
						// order.
						String canonicalPath = jsonObject.getString("param3");
						testCanonicalPaths.put(id, canonicalPath);
						testAdditionalInfos.put(id, additionalInfos);
					}
				}
			} catch (JSONException e) {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "JSONException occured!");
			} catch (Exception e) {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "Exception occured!");
			}
		}
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "hashtableTestCanonicalPaths  = "+testCanonicalPaths);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "hashtableTestAdditionalInfos = "+testAdditionalInfos);
        //I.6. Retrieval of the additional infos for each testcase of each category
		String jsonContentSessionTestcaseAdditionalInfos = null;
        // The REST call is skipped when the kept tests have no testcase at all.
        if (testcaseIds.size() > 0) {
        	jsonContentSessionTestcaseAdditionalInfos = XStudioRestApi.getSessionTestcaseAdditionalInfos(""+sessionId);
			try {
				Object objects = new JSONObject(jsonContentSessionTestcaseAdditionalInfos).get("objects");
				if (!(objects instanceof JSONObject)) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'objects' does not exist");
				}
				jsonArrayObject = CConversionUtils.jsonConvertToArrayIfNeeded(((JSONObject)objects).get("object"));
				if (jsonArrayObject == null) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'object array' does not exist");
				} else {
					for (int i = 0; i < jsonArrayObject.length(); i++) {
						JSONObject jsonObject = jsonArrayObject.getJSONObject(i);
						int id = Integer.parseInt(jsonObject.getString("param1"));
						String additionalInfos = jsonObject.getString("param2");
						testcaseAdditionalInfos.put(id, additionalInfos);
					}
				}
			} catch (JSONException e) {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "JSONException occured!");
			} catch (Exception e) {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "Exception occured!");
			}
		}
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "hashtableTestcaseAdditionalInfos  = "+testcaseAdditionalInfos);
        //II. Processing of data
        //II. 1. Processing of the tests
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "building test execution vector...");
    	// Walks jsonArrayTest a second time with the same selection filter as phase I. This step
    	// must come after I.5 and I.6, because each execution is enriched from the tables they
    	// fill.
    	testExecutions = new Vector();
		categoryTestExecutions = new Hashtable();
    	if (jsonArrayTest == null) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "'test array' does not exist");
		} else {
			for (int i = 0; i < jsonArrayTest.length(); i++) {
            	// The try is per test, so unlike phase I, a failing test is only skipped and the
            	// following tests are still built.
            	try {
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testArray["+i+"]");
					JSONObject jsonTest = jsonArrayTest.getJSONObject(i);
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testObj="+jsonTest);
					int id = jsonTest.getInt("id");
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testId="+id);
					if (!isSelfService || selectedTests.contains(id)) {
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "no selfservice");
		                int folderId = Integer.parseInt(jsonTest.getString("folderId"));
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "folderId="+folderId);
		                int categoryId = Integer.parseInt(jsonTest.getString("categoryId"));
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "categoryId="+categoryId);
		                String treePath = FolderPathResolver.getFolderPath(folderId);
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "folderPath="+treePath);
		                // put changes the JSONObject held inside jsonArrayTest. In org.json,
		                // putting a null value removes the key, so a test with no canonical path
		                // or additional infos ends up without those keys rather than with null.
		                jsonTest.put("treePath", treePath);
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "put1="+treePath);
		                // get(id) autoboxes the int to Integer, which matches the keys stored in
		                // step I.5.
		                jsonTest.put("canonicalPath", testCanonicalPaths.get(id));
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "put2="+testCanonicalPaths.get(Integer.valueOf(id)));
		                jsonTest.put("additionalInfos", testAdditionalInfos.get(id));
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "put3="+testAdditionalInfos.get(Integer.valueOf(id)));
		                // The execution is built from the enriched test JSON plus the full
		                // testcase additional-info table.
		                CTestExecution testExecution = new CTestExecution(jsonTest, testcaseAdditionalInfos);
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testObj improved="+jsonTest);
						testExecutions.add(testExecution);
		                // Same get-or-create pattern as categoryTestIds, grouping executions by
		                // category id.
		                Vector testexecutions = (Vector)categoryTestExecutions.get(categoryId);
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testexecutions="+testexecutions);
						if (testexecutions == null) {
		                    testexecutions = new Vector();
		                }
						testexecutions.add(testExecution);
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testexecutions2="+testexecutions);
						categoryTestExecutions.put(categoryId, testexecutions);
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "categoryTestExecutionVectorHashtable="+categoryTestExecutions);
					}
				} catch (JSONException e) {
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "JSONException occured!");
				} catch (Exception e) {
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[cat sess data ]  ", "Exception occured! "+e);
				}
			}
		}
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testExecutionVector = "+testExecutions);
        //II.2. Adding test attachments to each test of each category in the test execution vector
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "adding test attachments to the test execution vector...");
        String jsonContentSessionTestsAttachments = XStudioRestApi.getSessionTestAttachments(""+sessionId);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "jsonContentSessionTestsAttachments = "+jsonContentSessionTestsAttachments);
		// The attachment tables come straight from CConversionUtils and are not filtered by the
		// selection.
		testAttachments = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(jsonContentSessionTestsAttachments);
        //II.3. Adding test assets to each test of each category in the test execution vector
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "adding test assets to the test execution vector...");
        String jsonContentSessionTestsAssets = XStudioRestApi.getSessionTestAssets(""+sessionId);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "jsonContentSessionTestsAssets = "+jsonContentSessionTestsAssets);
		testAssets = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(jsonContentSessionTestsAssets);
        //II.4. Adding defects in *other* sessions that are linked to each test of each category to
        //the test execution vector
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "adding defects linked to each test in other sessions to the test execution vector...");
		// The array length is the number of bug-tracking connectors; with zero connectors both
		// defect arrays are empty and any getDefects call then throws
		// ArrayIndexOutOfBoundsException.
		defectsInOtherSessions = new Hashtable[AppSettings.bugTrackingConfigBackup.nbConnectors];
		for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++) {
	        String jsonContentSessionTestsDefectsInOtherSessions = XStudioRestApi.getSessionTestBugsInOtherSessions(i, ""+sessionId);
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "jsonContentSessionTestsDefectsInOtherSessions = "+jsonContentSessionTestsDefectsInOtherSessions);
			try {
				// A parse failure stores an empty table instead, so a valid connector index never
				// yields null.
				defectsInOtherSessions[i] = ErrorHandler2.parseJsonHashtable(i, jsonContentSessionTestsDefectsInOtherSessions);
			} catch (Exception e) {
				defectsInOtherSessions[i] = new Hashtable();
			}
		}
        //II.5. Adding defects in the current session that are linked to each test of each category to
        //the test execution vector
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "adding defects linked to each test in current session to the test execution vector...");
		// Built the same way as defectsInOtherSessions, with one REST call per connector index.
		defectsInCurrentSession = new Hashtable[AppSettings.bugTrackingConfigBackup.nbConnectors];
		for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++) {
	        String jsonContentSessionTestBugsInCurrentSession = XStudioRestApi.getSessionTestBugsInCurrentSession(i, ""+sessionId);
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "getSessionTestBugsInCurrentSession = "+jsonContentSessionTestBugsInCurrentSession);
			try {
				defectsInCurrentSession[i] = ErrorHandler2.parseJsonHashtable(i, jsonContentSessionTestBugsInCurrentSession);
			} catch (Exception e) {
				defectsInCurrentSession[i] = new Hashtable();
			}
		}
        //II.6. Adding testcase attachments for each test of each category
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "adding testcase attachments to the testcase execution vector...");
        String jsonContentSessionTestcaseAttachments = XStudioRestApi.getSessionTestcaseAttachments(""+sessionId);
        testcaseAttachments = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(jsonContentSessionTestcaseAttachments);
        //II.7. Adding custom fields to each test of each category in the test execution vector
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "adding custom fields to the test execution vector...");
        // Five test custom-field types are loaded one REST call each: boolean, integer, string,
        // HTML and string choice.
        String jsonContentTestCustomFieldsBoolean = XStudioRestApi.getSessionTestsBooleanCustomFields(""+sessionId);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsBoolean = "+jsonContentTestCustomFieldsBoolean);
		testBooleanCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsBoolean);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testBooleanCustomFieldsHashtable = "+testBooleanCustomFields);
        String jsonContentTestCustomFieldsInteger = XStudioRestApi.getSessionTestsIntegerCustomFields(""+sessionId);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsInteger = "+jsonContentTestCustomFieldsInteger);
		testIntegerCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsInteger);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testIntegerCustomFieldsHashtable = "+testIntegerCustomFields);
        String jsonContentTestCustomFieldsString = XStudioRestApi.getSessionTestsStringCustomFields(""+sessionId);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsString = "+jsonContentTestCustomFieldsString);
		testStringCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsString);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testStringCustomFieldsHashtable = "+testStringCustomFields);
        String jsonContentTestCustomFieldsHtml = XStudioRestApi.getSessionTestsHtmlCustomFields(""+sessionId);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsHtml = "+jsonContentTestCustomFieldsHtml);
		testHtmlCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsHtml);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testHtmlCustomFieldsHashtable = "+testHtmlCustomFields);
        String jsonContentTestCustomFieldsStringChoice = XStudioRestApi.getSessionTestsStringChoiceCustomFields(""+sessionId);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "jsonContentTestCustomFieldsStringChoice = "+jsonContentTestCustomFieldsStringChoice);
		testStringChoiceCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(jsonContentTestCustomFieldsStringChoice);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cat sess data ]  ", "testStringChoiceCustomFieldsHashtable = "+testStringChoiceCustomFields);
        //II.8. Adding custom fields to each testcase of each category in the test execution vector
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", "adding custom fields to the testcase execution vector...");
        // The testcase custom fields use the same conversion as the test ones, without tracing.
        testcaseBooleanCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(XStudioRestApi.getSessionTestcasesBooleanCustomFields(""+sessionId));
        testcaseIntegerCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(XStudioRestApi.getSessionTestcasesIntegerCustomFields(""+sessionId));
        testcaseStringCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(XStudioRestApi.getSessionTestcasesStringCustomFields(""+sessionId));
        testcaseHtmlCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(XStudioRestApi.getSessionTestcasesHtmlCustomFields(""+sessionId));
        testcaseStringChoiceCustomFields = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(XStudioRestApi.getSessionTestcasesStringChoiceCustomFields(""+sessionId));
    }

	/**
	 * Increments the count of succeeded tests in this session and forwards it to the parent session data.
	 */
	public void recordResult(int count) {
		// The local counter is updated before updatePercentages, so the percentages include this
		// count; the same count then reaches the parent as both executed and processed.
		successResults.increment(count);
		updatePercentages();
		((SessionData)parent).addExecutedCount(count);
		((SessionData)parent).addProcessedCount(count);
    }

	/**
	 * Adds an elapsed time value to this session and to the parent session data.
	 */
	public void recordElapsedTime(long time) {
		// The time goes into this tracker's failureResults counter and into the parent's duration;
		// processed counts are not touched.
		failureResults.increment(time);
		updatePercentages();
		((SessionData)parent).addDuration(time);
    }

	/**
	 * Adds a total time value to this session and to the parent session data.
	 */
	public void recordTotalTime(long time) {
		// The time goes into skippedResults here and into the parent's wait time.
		skippedResults.increment(time);
		updatePercentages();
		((SessionData)parent).addWaitTime(time);
    }

	/**
	 * Increments the count of failed tests in this session and forwards it to the parent session data.
	 */
	public void recordFailure(int count) {
		// The count goes into warningResults here; the parent receives it as an error count and as
		// a processed count.
		warningResults.increment(count);
		updatePercentages();
		((SessionData)parent).addErrorCount(count);
		((SessionData)parent).addProcessedCount(count);
    }

	/**
	 * Increments the count of error tests in this session and forwards it to the parent session data.
	 */
	public void recordError(int count) {
		// The count goes into neutralResults here; the parent receives it as a warning count and
		// as a processed count.
		neutralResults.increment(count);
		updatePercentages();
		((SessionData)parent).addWarningCount(count);
		((SessionData)parent).addProcessedCount(count);
    }

	/**
	 * Testcases executed by the agents of this session: advances its progress estimator.
	 */
	public void recordExecutionTime(int count) {
		// Only the inherited timer advances; nothing is forwarded to the parent.
		advanceTimer(count);
    }

	/**
	 * @return the testExecutions
	 */
	public Vector getTestExecutions() {
		// Returns the live vector in build order, not a copy, so changes by a caller alter this
		// session's data.
		return testExecutions;
	}

	/**
	 * @return the testIds
	 */
	public Vector getTestIds() {
		// May contain the same id twice when the server reply repeats a test.
		return testIds;
	}

	/**
	 * @return the testcaseIds
	 */
	public Vector getTestcaseIds() {
		return testcaseIds;
	}

	/**
	 * @return the testTestcaseIds
	 */
	@Override
	public HashMap getIndexMap() {
		// Maps each kept Integer test id to the vector of its testcase ids; a test without
		// testcases maps to an empty vector, never to null.
		return testTestcaseIds;
	}

	/**
	 * @return the categoryTestExecutions
	 */
	public Hashtable getCategoryTestExecutions() {
		// Category id to the vector of CTestExecution objects built for that category in step
		// II.1.
		return categoryTestExecutions;
	}

	/**
	 * @return the categoryTestIds
	 */
	public Hashtable getCategoryTestIds() {
		return categoryTestIds;
	}

	/**
	 * @return the categoryTestcaseIds
	 */
	public Hashtable getCategoryTestcaseIds() {
		return categoryTestcaseIds;
	}

	/**
	 * @return the testAttachments
	 */
	public Hashtable getTestAttachments() {
		return testAttachments;
	}

	/**
	 * @return the testAssets
	 */
	public Hashtable getTestAssets() {
		return testAssets;
	}

	/**
	 * @return the defectsInOtherSessions
	 */
	public Hashtable getDefectsInOtherSessions(int bugTrackingSystemIndex) {
		// The index must lie between 0 and the connector count minus one.
		return defectsInOtherSessions[bugTrackingSystemIndex];
	}

	/**
	 * @return the defectsInCurrentSession
	 */
	public Hashtable getDefectsInCurrentSession(int bugTrackingSystemIndex) {
		return defectsInCurrentSession[bugTrackingSystemIndex];
	}

	/**
	 * @return the testcaseAttachments
	 */
	public Hashtable getTestcaseAttachments() {
		return testcaseAttachments;
	}

	/**
	 * @return the testBooleanCustomFields
	 */
	public Hashtable getTestBooleanCustomFields() {
		return testBooleanCustomFields;
	}

	/**
	 * @return the testIntegerCustomFields
	 */
	public Hashtable getTestIntegerCustomFields() {
		return testIntegerCustomFields;
	}

	/**
	 * @return the testStringCustomFields
	 */
	public Hashtable getTestStringCustomFields() {
		return testStringCustomFields;
	}

	/**
	 * @return the testHtmlCustomFields
	 */
	public Hashtable getTestHtmlCustomFields() {
		return testHtmlCustomFields;
	}

	/**
	 * @return the testStringChoiceCustomFields
	 */
	public Hashtable getTestStringChoiceCustomFields() {
		return testStringChoiceCustomFields;
	}

	/**
	 * @return the testcaseBooleanCustomFields
	 */
	public Hashtable getTestcaseBooleanCustomFields() {
		return testcaseBooleanCustomFields;
	}

	/**
	 * @return the testcaseIntegerCustomFields
	 */
	public Hashtable getTestcaseIntegerCustomFields() {
		return testcaseIntegerCustomFields;
	}

	/**
	 * @return the testcaseStringCustomFields
	 */
	public Hashtable getTestcaseStringCustomFields() {
		return testcaseStringCustomFields;
	}

	/**
	 * @return the testcaseHtmlCustomFields
	 */
	public Hashtable getTestcaseHtmlCustomFields() {
		return testcaseHtmlCustomFields;
	}

	/**
	 * @return the testcaseStringChoiceCustomFields
	 */
	public Hashtable getTestcaseStringChoiceCustomFields() {
		return testcaseStringChoiceCustomFields;
	}

	/**
	 * @return the testPrerequisites
	 */
	public LinkedHashMap getTestPrerequisites() {
		return testPrerequisites;
	}

	/**
	 * @return the testDescriptions
	 */
	public LinkedHashMap getTestDescriptions() {
		return testDescriptions;
	}

	/**
	 * @return the testcaseDescriptions
	 */
	@Override
	public LinkedHashMap getNameMap() {
		// Testcase id to description, in the order of the server reply.
		return testcaseDescriptions;
	}

	/**
	 * @return the testcaseSteps
	 */
	@Override
	public LinkedHashMap getValueMap() {
		// Testcase id to steps text, keyed like the description map.
		return testcaseSteps;
	}

	/**
	 * @return the testcaseEditorTypes
	 */
	@Override
	public LinkedHashMap getOrderMap() {
		// Testcase id to its editor type stored as a Short.
		return testcaseEditorTypes;
	}

	/**
	 * @return the testCategoryIds
	 */
	public Hashtable getTestCategoryIds() {
		// Integer test id to Integer category id, one entry per kept test.
		return testCategoryIds;
	}

	/**
	 * Always returns null.
	 */
	@Override
	public String getLabel() {
		return null;
	}

	/**
	 * @return the categoryNames
	 */
	@Override
	public Vector getRows() {
		// Category names in the order given to the constructor, index-aligned with getChildren and
		// getCategoryValues.
		return categoryNames;
	}

	/**
	 * Always returns -1.
	 */
	@Override
	public int getCount() {
		return -1;
	}

	/**
	 * @return the categoryIds
	 */
	@Override
	public Vector getChildren() {
		// Category ids as Integer, aligned by index with getRows.
		return categoryIds;
	}

	/**
	 * @return the categoryValues
	 */
	public Vector getCategoryValues() {
		// Launcher jar of each category, aligned by index with getRows.
		return categoryValues;
	}

	/**
	 * Gives a clone of each category node.
	 */
	public synchronized Vector getClonedXmlNodes() {
		// Deep clones let a caller edit the nodes without changing the stored ones; synchronized
		// makes concurrent calls on one instance run one at a time.
		Vector clonedNodes = new Vector();
		Iterator<Node> i = categoryXmlNodes.iterator();
		while (i.hasNext()) {
			Node categoryNode = i.next();
			clonedNodes.add(categoryNode.cloneNode(true));
		}
		return clonedNodes;
	}

	/**
	 * @return the sessionId
	 */
	public int getSessionId() {
		return sessionId;
	}

	/**
	 * @return the sessionLabel
	 */
	public String getSessionLabel() {
		return sessionLabel;
	}
}
