/*
 * Builds a read-only snapshot of one test session for one category by calling a series of
 * XStudioRestApi requests in the constructor and parsing each JSON answer into per-id maps and
 * vectors. The first answer, the session's test list, yields the test and testcase id vectors and
 * the test-to-testcases map, and its array is read again later to build the CTestExecution
 * objects, after the prerequisite, description, canonical path and additional info maps they draw
 * on are filled. Each parsing block catches and logs its own exceptions, so a bad answer only
 * leaves that block's containers empty or partly filled while the rest still load. The record
 * methods add counts to this node's progress counters and forward them to the parent SessionData,
 * and the accessors hand out the live containers.
 */
package acme;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.FolderPathResolver;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * A data object containing information about a category and a session.
 */
public class CategorySessionData2 extends AbstractProgressTracker
		implements ParamContainer, IConstantsResults,
			com.zenrano.xstudio_agent.AgentListener
{
	/**
	 * The category's name.
	 */
	private final String categoryName;
	
	
	/**
	 * The category's ID.
	 */
	private final int categoryId;
	
	
	/**
	 * The tree of the category as XML, through its root node.
	 */
	private final Node xmlRoot;
	
	
	/**
	 * The category's path.
	 */
	private final String categoryPath;
	
	
	/**
	 * The session's ID.
	 */
	private final int sessionId;
	
	
	/**
	 * The session's name.
	 */
	private final String sessionName;
	
	
	/**
	 * A vector of test execution objects.
	 */
	private final Vector testExecutions;
	
	
	/**
	 * A vector of test IDs ({@link java.lang.Integer} objects).
	 */
	private final Vector testIds;
	
	
	/**
	 * A vector of testcase IDs (<tt>java.lang.Integer</tt> objects).
	 */
	private final Vector testcaseIds;
	
	
	/**
	 * An hashmap of <tt>{Integer(testId) => Vector(Integer(testcaseId))}</tt>
	 * values.
	 */
	private final HashMap testcaseIdsByTestId;
	
	
	/**
	 * The attachments of each test in the category in the given session.
	 */
	private final Hashtable testAttachments;
	
	
	/**
	 * The assets of each test in the category in the given session.
	 */
	private final Hashtable testAssets;
	
	
	/**
	 * The bugs of each test in the category in <b>other sessions</b>,
	 * <i>for each</i> defect connector.
	 */
	private final Hashtable[] defectsInOtherSessions;
	
	
	/**
	 * The bugs of each test in the category in <b>the current session</b>,
	 * <i>for each</i> defect connector.
	 */
	private final Hashtable[] defectsInCurrentSession;
	
	
	/**
	 * The attachments of each testcase in the category in the given session.
	 * 
	 * @see #testcaseIds
	 */
	private final Hashtable testcaseAttachments;
	
	
	/**
	 * The test custom field elements.
	 */
	private final Hashtable testBooleanCustomFields;
	/**
	 * Like the boolean map above, each of these four maps is filled once in the constructor by
	 * jsonHashtableToIntegerCNameAndValueHashtable from its own session request: integer, string,
	 * HTML and string choice fields, in that order.
	 */
	private final Hashtable testIntegerCustomFields;
	private final Hashtable testStringCustomFields;
	private final Hashtable testHtmlCustomFields;
	private final Hashtable testStringChoiceCustomFields;
	
	
	/**
	 * The testcase custom field elements.
	 */
	private final Hashtable testcaseBooleanCustomFields;
	/**
	 * Testcase counterparts of the test custom field maps, built the same way from the testcase
	 * requests, one per field type, with no trace output for their contents.
	 */
	private final Hashtable testcaseIntegerCustomFields;
	private final Hashtable testcaseStringCustomFields;
	private final Hashtable testcaseHtmlCustomFields;
	private final Hashtable testcaseStringChoiceCustomFields;
	
	
	/**
	 * The test prerequisite string for each test, for this session.
	 * Composed of an <tt>Integer(id) => String(value)</tt>.
	 */
	private final LinkedHashMap testPrerequisites = new LinkedHashMap<>();
	
	
	/**
	 * The description text of each test, for this session.
	 * 
	 * Composed of an <tt>Integer(id) => String(value)</tt>.
	 */
	private final LinkedHashMap testDescriptions = new LinkedHashMap<>();
	
	
	/**
	 * The canonical path of each test contained in the given session,
	 * in a hashtable.
	 * 
	 * <p><tt>Integer(id) => String(canonicalpath)</tt>.</p>
	 */
	private final Hashtable testCanonicalPaths = new Hashtable<>();
	
	
	/**
	 * The additional info of each test contained in the given session,
	 * in a hashtable.
	 * 
	 * <p><tt>Integer(id) => String(additionalinfos)</tt>.</p>
	 */
	private final Hashtable testAdditionalInfos = new Hashtable<>();
	
	
	/**
	 * A map of data containing description texts of each testcase execution.
	 * 
	 * Composed of an <tt>Integer(id) => String(value)</tt>.
	 */
	private final LinkedHashMap testcaseDescriptions = new LinkedHashMap<>();
	
	
	/**
	 * A map of data containing the steps of a testcase.
	 * 
	 * Composed of an <tt>Integer(id) => String(value)</tt>.
	 */
	private final LinkedHashMap testcaseSteps = new LinkedHashMap<>();
	
	
	/**
	 * A map of data storing the editor type of each testcase. Each set
	 * contains a 16 bits value.
	 * 
	 * Composed of an <tt>Integer(id) => Short(value)</tt>.
	 */
	private final LinkedHashMap testcaseEditorTypes = new LinkedHashMap<>();
	
	
	/**
	 * The additional infos of each testcase contained in the given session,
	 * in a hashtable.
	 * 
	 * <p><tt>Integer(id) => String(additionalinfos)</tt>.</p>
	 */
	private final Hashtable testcaseAdditionalInfos = new Hashtable<>();
	
	
	
	
	/**
	 * Builds a new category session data object, loading the session's data
	 * for the given category.
	 * 
	 * @param categoryItem the category to build the session data from.
	 * @param xmlSessionDoc session configuration element.
	 * @param session the parent progress tracking object.
	 */
	public CategorySessionData2(
			CategoryItem categoryItem,
			Configuration xmlSessionDoc,
			SessionData session,
			int sessionId,
			String sessionName,
			boolean allFolders,
			boolean latestSession,
			boolean selfService,
			Vector selectedTests,
			boolean filterUserId)
	{
		// The record methods later cast this.parent to SessionData, so the tracker handed to the
		// superclass here is the SessionData given as session.
		super(session);
		
		// The trace calls in this constructor only log; moving or removing them changes no loaded
		// data, though several concatenate whole maps and JSON answers into the message.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			">>> Instanciating a category session data for category "
				+categoryItem.getName()+"...");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			">>> Self-service = " +selfService+
			"  selectedTests=" +selectedTests
			+ "  onlyNotExecuted=" +filterUserId
		);
		
		
		// Gets category information:
		this.categoryName = categoryItem.getName();
		// categoryPath is filled from the item's launcher jar value and is returned unchanged by
		// getCategoryPath.
		this.categoryId = categoryItem.getId();
		this.categoryPath = categoryItem.getLauncherJar();
		// A configuration without a label is rewritten in place with index -1, an empty name and a
		// single root object element, so the parse below always gets well-formed XML and xmlRoot
		// is never left unset by a missing label.
		if (xmlSessionDoc.getLabel() == null) {
			xmlSessionDoc.setIndex(-1);
			xmlSessionDoc.setName("");
			xmlSessionDoc.setLabel("<object type=\"root\"></object>");
		}
		// The first child of the parsed document becomes xmlRoot; for the fallback label above
		// that is the object element whose type attribute is root.
		this.xmlRoot = (CXmlDocumentFactory.createXMLDoc(
			xmlSessionDoc.getLabel())).getFirstChild();
		
		
		// Session information:
		this.sessionId = sessionId;
		this.sessionName = sessionName;
		
		
		// Initializes the containers that indicate the tests and testcases ID:
		String jsonTestsFromSession = "";
		
		// With latestSession true the tests of the whole session are requested without a category
		// filter; otherwise the category id narrows the request. The ids and allFolders flag
		// travel as strings, e.g. sessionId 12 and allFolders true become "12" and "true".
		if(latestSession) {
			jsonTestsFromSession = XStudioRestApi
					.getTestsFromSession(sessionId + "", allFolders + "");
		} else {
			jsonTestsFromSession = XStudioRestApi
					.getTestsFromSessionAndCategory(sessionId + "",
							categoryId + "", allFolders + "");
		}
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"jsonTestsFromSession = "
				+jsonTestsFromSession);
		
		// The id containers are created before the try block so they exist, possibly empty, even
		// when the JSON cannot be parsed.
		this.testIds = new Vector();
		this.testcaseIds = new Vector();
		this.testcaseIdsByTestId = new HashMap();
		
		// obj and jsonObj are reused by every later parsing block, while jsonArray keeps the test
		// list from this first answer because the later blocks use their own local arrays; the
		// execution loop further down depends on that.
		JSONObject obj = null;
		Object jsonObj = null;
		JSONArray jsonArray = null;
		
		//constructing test array
		try {
			obj = new JSONObject(jsonTestsFromSession);
			
			jsonObj = obj.get("list");
			// The branch only logs; control goes on to the cast below either way, and any
			// exception it raises is logged by the catch at the end of this block.
			if(jsonObj instanceof JSONObject){
				
			} else {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[cat sess data ]  ", "'list' does not exist");
			}
			
			// JSONObject.get throws JSONException when the key is absent, which ends this block
			// and leaves every container empty.
			jsonObj = ((JSONObject) jsonObj).get("test");
			
			jsonArray = CConversionUtils
					.jsonConvertToArrayIfNeeded(jsonObj) ;
			
			// A null result from the conversion is treated as a session with no tests, leaving all
			// three containers empty.
			if(jsonArray == null){
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[cat sess data ]  ", "'test array' does not exist");
				
			} else {
				// Example: a test with id 7 and testcases 70 and 71 yields testIds [7],
				// testcaseIds [70, 71] and testcaseIdsByTestId {7=[70, 71]}.
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject testObj = jsonArray.getJSONObject(i);
					int id = testObj.getInt("id");
					
					//In self-service mode, skips the tests the user did not select:
					if (selfService) {
						// The id is autoboxed to Integer before Vector.contains compares with
						// equals, so selectedTests must hold Integer values and must be non-null
						// whenever selfService is true.
						if (!selectedTests.contains(id)) {
							continue;
						}//else go on
					}
					
					//Updates the test vector:
					testIds.add(id);
					
					//intializes the testcases vector:
					if (this.testcaseIdsByTestId.get(id) == null) {
						// The vector is created only when absent, so a test id listed twice
						// appends its testcases to the same vector, while testIds receives the id
						// twice.
						this.testcaseIdsByTestId.put(id, new Vector());
					}
					
					// opt returns null instead of throwing, so a test without a testcase entry
					// keeps its empty vector in testcaseIdsByTestId.
					Object jsonObjTC = testObj.opt("testcase");
					
					
					if (jsonObjTC != null) {
						
						JSONArray tcJsonArray = CConversionUtils
							.jsonConvertToArrayIfNeeded(jsonObjTC) ;
						
						if(tcJsonArray != null){
							//obtains the testcase array
							for(int j=0; j<tcJsonArray.length(); j++){
								JSONObject tcObj = tcJsonArray.getJSONObject(j);
								
								int tcId = tcObj.getInt("id");
								
								//adds the testcase to the testcases vector
								testcaseIds.add(tcId);
								
								//adds the testcase the the test instance's vector:
								Vector testcasesIdsOfTestExecution
										= (Vector) testcaseIdsByTestId.get(id);
								
								// The vector taken from the map is the stored object itself, so
								// adding to it updates testcaseIdsByTestId directly without a
								// second put.
								testcasesIdsOfTestExecution.add(tcId);
							}
						}
					}
					
				}
			}// Fine test array
			
			
		} catch (JSONException e) {
			// An exception part way through the loop keeps the ids already added, so the vectors
			// can describe only the first tests of the answer.
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"JSONException occured! " +e);
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"Exception occured!");
		}
		
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"testIdVector                  = "
				+this.testIds);
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"testcaseIdVector              = "
				+this.testcaseIds);
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"testIdTestcaseIdVectorHashmap = "
				+this.testcaseIdsByTestId);
		
		
		// Test prerequisites and descriptions:
		String jsonSessionTestPrerequisitesAndDescriptions
				= XStudioRestApi.getSessionTestPrerequisitesAndDescriptions(
						sessionId + "");
		
		// This request and each one after it is parsed in its own try block, so a failure here
		// leaves the prerequisite and description maps empty without affecting the test ids loaded
		// above.
		try {
			obj = new JSONObject(jsonSessionTestPrerequisitesAndDescriptions);
			
			jsonObj = obj.get("objects");
			if(jsonObj instanceof JSONObject){
				
			} else {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[cat sess data ]  ", "'objects' does not exist");
			}
			
			jsonObj = ((JSONObject) jsonObj).get("object");
			
			JSONArray objectArray = CConversionUtils
					.jsonConvertToArrayIfNeeded(jsonObj) ;
			
			if(objectArray == null){
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[cat sess data ]  ", "'object array' does not exist");
				
			} else {
				for(int i=0; i<objectArray.length(); i++){
					JSONObject testObj = objectArray.getJSONObject(i);
					
					
					// param1 carries the id as a string; a non-numeric value throws
					// NumberFormatException, which the generic catch logs, keeping the entries
					// already put and skipping the rest.
					int id = Integer.parseInt(testObj.getString("param1"));
					String prerequisite = testObj.getString("param2");
					String description = testObj.getString("param3");
					
					// A repeated id overwrites its earlier value but, being a LinkedHashMap, keeps
					// the position of its first insertion.
					this.testPrerequisites.put(id, prerequisite);
					this.testDescriptions.put(id, description);
					
				}
			}
			
			
		} catch (JSONException e) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"JSONException occured! ");
			
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"Exception occured!");
		}
		
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"testPrerequisiteLinkedHashMap = "
				+this.testPrerequisites);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"testDescriptionLinkedHashMap\t= "
				+this.testDescriptions);
		

		
		// The testcase answer uses the same objects/object layout, with param1 to param4 holding
		// id, description, steps and editor type.
		String jsonSessionTestcaseDescriptionsAndStepsAndEditorTypes
				= XStudioRestApi
				.getSessionTestcaseDescriptionsAndStepsAndEditorTypes(
						sessionId + "");
		
		try {
			obj = new JSONObject(jsonSessionTestcaseDescriptionsAndStepsAndEditorTypes);
			
			jsonObj = obj.get("objects");
			if(jsonObj instanceof JSONObject){
				
			} else {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[cat sess data ]  ", "'objects' does not exist");
			}
			
			jsonObj = ((JSONObject) jsonObj).get("object");
			
			JSONArray objectArray = CConversionUtils
					.jsonConvertToArrayIfNeeded(jsonObj) ;
			
			if(objectArray == null){
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[cat sess data ]  ", "'object array' does not exist");
				
			} else {
				for(int i=0; i<objectArray.length(); i++){
					JSONObject testObj = objectArray.getJSONObject(i);
					
					
					int id = Integer.parseInt(testObj.getString("param1"));
					String prerequisite = testObj.getString("param2");
					String description = testObj.getString("param3");
					// Short.parseShort accepts only -32768 to 32767; a value outside that range or
					// not numeric ends this loop through the generic catch.
					short editorType = Short.parseShort(testObj.getString("param4"));
					
					// param2 goes to testcaseDescriptions and param3 to testcaseSteps; these two
					// maps are what getNameMap and getValueMap return.
					this.testcaseDescriptions.put(id, prerequisite);
					this.testcaseSteps.put(id, description);
					this.testcaseEditorTypes.put(id, editorType);
					
				}
			}
			
			
		} catch (JSONException e) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"JSONException occured! ");
			
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"Exception occured!");
		}
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"testcaseDescriptionLinkedHashMap = "
				+this.testcaseDescriptions);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"testcaseStepsLinkedHashMap       = "
				+this.testcaseSteps);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"testcaseEditorTypeLinkedHashMap  = "
			+this.testcaseEditorTypes);
		
		// Canonical paths and additional infos are requested only when at least one test was kept,
		// e.g. after the self-service filter; otherwise both maps stay empty and the executions
		// below get no values for them.
		if (this.testIds.size() > 0) {
			
			String jsonSessionTestCanonicalPathsAndAdditionalInfos
					= XStudioRestApi.getSessionTestCanonicalPathsAndAdditionalInfos(sessionId + "");
			
			try {
				obj = new JSONObject(jsonSessionTestCanonicalPathsAndAdditionalInfos);
				
				jsonObj = obj.get("objects");
				if(jsonObj instanceof JSONObject){
					
				} else {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
							"[cat sess data ]  ", "'objects' does not exist");
				}
				
				jsonObj = ((JSONObject) jsonObj).get("object");
				
				JSONArray objectArray = CConversionUtils
						.jsonConvertToArrayIfNeeded(jsonObj) ;
				
				if(objectArray == null){
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
							"[cat sess data ]  ", "'object array' does not exist");
					
				} else {
					for(int i=0; i<objectArray.length(); i++){
						JSONObject testObj = objectArray.getJSONObject(i);
						
						
						// In this answer param2 holds the additional infos and param3 the
						// canonical path, the reverse of the field order used in the puts below.
						int id = Integer.parseInt(testObj.getString("param1"));
						String additionalInfos = testObj.getString("param2");
						String canonicalPath = testObj.getString("param3");
						
						this.testCanonicalPaths.put(id, canonicalPath);
						this.testAdditionalInfos.put(id, additionalInfos);
						
					}
				}
				
				
			} catch (JSONException e) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
					"[cat sess data ]  ",
					"JSONException occured! ");
				
			} catch (Exception e) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
					"[cat sess data ]  ",
					"Exception occured!");
			}

		}
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"hashtableTestCanonicalPaths  = "
				+this.testCanonicalPaths);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"hashtableTestAdditionalInfos = "
				+this.testAdditionalInfos);
		
		// Testcase additional infos are requested only when at least one testcase id was
		// collected; otherwise the map passed to each CTestExecution stays empty.
		if (this.testcaseIds.size() > 0) {
			String jsonSessionTestcaseAdditionalInfos
					= XStudioRestApi.getSessionTestcaseAdditionalInfos(sessionId + "");
			
			try {
				obj = new JSONObject(jsonSessionTestcaseAdditionalInfos);
				
				jsonObj = obj.get("objects");
				if(jsonObj instanceof JSONObject){
					
				} else {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
							"[cat sess data ]  ", "'objects' does not exist");
				}
				
				jsonObj = ((JSONObject) jsonObj).get("object");
				
				JSONArray objectArray = CConversionUtils
						.jsonConvertToArrayIfNeeded(jsonObj) ;
				
				if(objectArray == null){
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
							"[cat sess data ]  ", "'object array' does not exist");
					
				} else {
					for(int i=0; i<objectArray.length(); i++){
						JSONObject testObj = objectArray.getJSONObject(i);
						
						
						int id = Integer.parseInt(testObj.getString("param1"));
						String additionalInfos = testObj.getString("param2");
						
						// A repeated testcase id keeps only its last additional infos string.
						this.testcaseAdditionalInfos.put(id, additionalInfos);
						
					}
				}
				
				
			} catch (JSONException e) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
					"[cat sess data ]  ",
					"JSONException occured! ");
				
			} catch (Exception e) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
					"[cat sess data ]  ",
					"Exception occured!");
			}

		}
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"hashtableTestcaseAdditionalInfos = "
				+this.testcaseAdditionalInfos);
		
		
		
		// Initializes the vector that contains the test execution objects:
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"building test execution vector...");
		// The execution vector is built after every map it draws on is filled, since each test
		// object is enriched from testCanonicalPaths and testAdditionalInfos before it is wrapped.
		this.testExecutions = new Vector();
		
		
		
		//construct test Execution Vector from the test array
		
		if(jsonArray == null){
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
					"[cat sess data ]  ", "'test array' does not exist");
			
		} else {
			// jsonArray is still the test list from the first answer; if that parse failed before
			// the array was assigned, it is null and no executions are built.
			for (int i = 0; i < jsonArray.length(); i++) {
				// The try sits inside the loop, so an exception for one test only drops that
				// test's execution and the loop moves on to the next.
				try {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
						"[cat sess data ]  ",
						"testArray[" +i+ "]");
					JSONObject testObj = jsonArray.getJSONObject(i);
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"testObj=" + testObj);
					int testId = testObj.getInt("id");
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"testId=" + testId);
					//In self-service mode, skips the tests the user did not select:
					if (selfService) {
						// The same self-service filter as in the first loop, so testExecutions
						// holds only tests whose ids are also in testIds.
						if (!selectedTests.contains(testId)) {
							continue;
						}//else go on
					}
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"no selfservice");
					
					int folderId = Integer.parseInt(testObj.getString("folderId"));
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"folderId=" + folderId);
					String path = FolderPathResolver.getFolderPath(folderId);
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"folderPath=" + path);
					// The test object is enriched in place before it is wrapped; with org.json,
					// putting a null value removes the key, so a test with no loaded canonical
					// path or additional infos simply lacks those keys.
					testObj.put("treePath", path);
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"put1=" + path);
					testObj.put("canonicalPath", this.testCanonicalPaths.get(testId));
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"put2=" + this.testCanonicalPaths.get(testId));
					testObj.put("additionalInfos", this.testAdditionalInfos.get(testId));
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"put3=" + this.testAdditionalInfos.get(testId));

					// Every execution receives the same testcaseAdditionalInfos map for the whole
					// session rather than a per-test subset.
					CTestExecution te = new CTestExecution(testObj, this.testcaseAdditionalInfos);
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"testObj improved=" + testObj);

					
					this.testExecutions.add(te);
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							"[cat sess data ]  ",
							"ending");
				} catch (JSONException e) {
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
						"[cat sess data ]  ",
						"JSONException occured! " +e);
				} catch (Exception e) {
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
						"[cat sess data ]  ",
						"Exception occured! " +e);
				}
			}
		}
		
		
		
		
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"testExecutionVector = "
				+this.testExecutions);
		
		
		
		
		// Attaches the attachments to the test execution instances:
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"adding test attachments to the test execution vector...");
		
				
		String jsonSessionTestsAttachments
				= XStudioRestApi.getSessionTestAttachments(sessionId + "");
			
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"jsonContentSessionTestsAttachments = "
				+jsonSessionTestsAttachments);
				
		// Attachments are not linked to the executions here; the converted table is only stored
		// and later read through getTestAttachments.
		this.testAttachments = CConversionUtils
				.jsonHashtableToIntegerCIdAndNameHashtable(
						jsonSessionTestsAttachments);
		
		
		
		
		// Attaches the assets to the test execution instances:
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"adding test assets to the test execution vector...");
		
				
		String jsonSessionTestsAssets = XStudioRestApi.getSessionTestAssets(sessionId + "");
			
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"jsonContentSessionTestsAssets = "
				+jsonSessionTestsAssets);
				
		this.testAssets = CConversionUtils
			.jsonHashtableToIntegerCIdAndNameHashtable(jsonSessionTestsAssets);
		
		
		
		
		// Attaches the bug list to the test execution instances:
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"adding defects linked to each test in other sessions to "
			+"the test execution vector...");
		
		// One table per defect connector, indexed 0 to nbConnectors - 1; each index gets its own
		// request for bugs linked in other sessions.
		this.defectsInOtherSessions =
			new Hashtable[AppContext.bugTrackingConfigBackup.nbConnectors];
		for (int connIdx = 0;
			connIdx < AppContext.bugTrackingConfigBackup.nbConnectors; connIdx++) {
			
			String jsonSessionTestsDefectsInOtherSessions
				= XStudioRestApi.getSessionTestBugsInOtherSessions(connIdx, sessionId + "");
				
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"jsonContentSessionTestsDefectsInOtherSessions = "
					+jsonSessionTestsDefectsInOtherSessions);
			try {
				// A parse failure for one connector stores an empty Hashtable, so every slot is
				// non-null and getDefectsInOtherSessions never returns null for a valid index.
				this.defectsInOtherSessions[connIdx] = ErrorHandler2
					.parseJsonHashtable(connIdx, jsonSessionTestsDefectsInOtherSessions);
			} catch (Exception e) {
				this.defectsInOtherSessions[connIdx] = new Hashtable();
			}
		}
		
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"adding defects linked to each test in current session to "
			+"the test execution vector...");
		this.defectsInCurrentSession =
			new Hashtable[AppContext.bugTrackingConfigBackup.nbConnectors];
		for (int connIdx = 0;
			connIdx < AppContext.bugTrackingConfigBackup.nbConnectors; connIdx++) {
			String jsonSessionTestsDefectsInCurrentSession
				= XStudioRestApi.getSessionTestBugsInCurrentSession(connIdx, sessionId + "");
				
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cat sess data ]  ",
				"getSessionTestBugsInCurrentSession = "
					+jsonSessionTestsDefectsInCurrentSession);
			try {
			// Same fallback as above for bugs in the current session: a failing connector yields
			// an empty table and the other connectors still load.
			this.defectsInCurrentSession[connIdx] = ErrorHandler2
				.parseJsonHashtable(connIdx, jsonSessionTestsDefectsInCurrentSession);
			} catch (Exception e) {
				this.defectsInCurrentSession[connIdx] = new Hashtable();
			}
		}
		
		// Attaches the attachments to the testcases:
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"adding testcase attachments to the testcase "
			+"execution vector...");
		
		String jsonSessionTestcasesAttachments = XStudioRestApi.getSessionTestcaseAttachments(sessionId + "");
		
		// Testcase attachments are loaded for the whole session in one request and kept, like test
		// attachments, as a single table.
		this.testcaseAttachments = CConversionUtils
				.jsonHashtableToIntegerCIdAndNameHashtable(
						jsonSessionTestcasesAttachments);
		
		
		
		
		// Attaches the custom fields to the test execution instances:
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"adding custom fields to the test execution vector...");
		
		// Boolean:
		String jsonSessionTestCustomFieldsBoolean
				= XStudioRestApi.getSessionTestsBooleanCustomFields(sessionId + "");
			
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
		"[cat sess data ]  ",
		"jsonContentTestCustomFieldsBoolean = "
			+jsonSessionTestCustomFieldsBoolean);
				
		// Each custom field type for tests is loaded with its own request and the same converter,
		// and each result is traced after conversion.
		this.testBooleanCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestCustomFieldsBoolean);
			
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"testBooleanCustomFieldsHashtable = "
				+this.testBooleanCustomFields);
		
		
		
		// Integer:
		String jsonSessionTestCustomFieldsInteger
				= XStudioRestApi.getSessionTestsIntegerCustomFields(sessionId + "");
			
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"jsonContentTestCustomFieldsInteger = "
				+jsonSessionTestCustomFieldsInteger);
			
		this.testIntegerCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestCustomFieldsInteger);
			
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"testIntegerCustomFieldsHashtable = "
				+this.testIntegerCustomFields);
		
		
		
		// String:
		String jsonSessionTestCustomFieldsString
				= XStudioRestApi.getSessionTestsStringCustomFields(sessionId + "");
			
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			"[cat sess data ]  ",
			"jsonContentTestCustomFieldsString = "
				+jsonSessionTestCustomFieldsString);
			
		this.testStringCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestCustomFieldsString);
			
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"testStringCustomFieldsHashtable = "
				+this.testStringCustomFields);
		
		
		
		// Html:
		String jsonSessionTestCustomFieldsHtml
				= XStudioRestApi.getSessionTestsHtmlCustomFields(sessionId + "");
			
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"jsonContentTestCustomFieldsHtml = "
				+jsonSessionTestCustomFieldsHtml);
			
		this.testHtmlCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestCustomFieldsHtml);
			
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"testHtmlCustomFieldsHashtable = "
				+this.testHtmlCustomFields);
		

		
		// StringChoice:
		String jsonSessionTestCustomFieldsStringChoice
				= XStudioRestApi.getSessionTestsStringChoiceCustomFields(sessionId + "");
			
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"jsonContentTestCustomFieldsStringChoice = "
				+jsonSessionTestCustomFieldsStringChoice);
			
		this.testStringChoiceCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestCustomFieldsStringChoice);
			
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"testStringChoiceCustomFieldsHashtable = "
				+this.testStringChoiceCustomFields);
		
		
		
		
		// Attaches the custom fields to the testcase execution instances:
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
			"[cat sess data ]  ",
			"adding custom fields to the testcase execution vector...");
		
		
		// Boolean:
		String jsonSessionTestcaseCustomFieldsBoolean
				= XStudioRestApi.getSessionTestcasesBooleanCustomFields(sessionId + "");
		
		// The testcase custom field maps are converted the same way as the test ones, one request
		// per type, with no trace of the JSON or the result.
		this.testcaseBooleanCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestcaseCustomFieldsBoolean);
			
		
		
		// Integer:
		String jsonSessionTestcaseCustomFieldsInteger
				= XStudioRestApi.getSessionTestcasesIntegerCustomFields(sessionId + "");
		
		this.testcaseIntegerCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestcaseCustomFieldsInteger);
		
		
		
		// String:
		String jsonSessionTestcaseCustomFieldsString
				= XStudioRestApi.getSessionTestcasesStringCustomFields(sessionId + "");
		
		this.testcaseStringCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestcaseCustomFieldsString);
		
		
		
		// Html:
		String jsonSessionTestcaseCustomFieldsHtml
				= XStudioRestApi.getSessionTestcasesHtmlCustomFields(sessionId + "");
		
		this.testcaseHtmlCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestcaseCustomFieldsHtml);
		
		
		
		// StringChoice:
		String jsonSessionTestcaseCustomFieldsStringChoice
				= XStudioRestApi.getSessionTestcasesStringChoiceCustomFields(sessionId + "");
		
		this.testcaseStringChoiceCustomFields = CConversionUtils
				.jsonHashtableToIntegerCNameAndValueHashtable(
						jsonSessionTestcaseCustomFieldsStringChoice);
	} // Fine del costruttore.
	
	
	

	
	// Records related to the progress tracking layer:
	
	/**
	 * Increments the successful results of this compounded branch by a given
	 * amount.
	 */
	public void recordOutcome(int count) {
		// Adds count to this node's success counter, recomputes the percentages, then adds the
		// same count to the parent's executed and processed totals, so both levels stay in step.
		this.successResults.increment(count);
		this.updatePercentages();
		((SessionData) this.parent).addExecutedCount(count);
		((SessionData) this.parent).addProcessedCount(count);
	}
	
	/**
	 * Increments the failed results of this compounded branch by a given
	 * amount.
	 */
	public void recordDuration(long count) {
		// Adds count to this node's failure counter and to the parent's duration total, after
		// recomputing the percentages.
		this.failureResults.increment(count);
		this.updatePercentages();
		((SessionData) this.parent).addDuration(count);
	}
	
	/**
	 * Increments the skipped results of this compounded branch by a given
	 * amount.
	 */
	public void recordTimestamp(long count) {
		// Adds count to this node's skipped counter and to the parent's wait time total, after
		// recomputing the percentages.
		this.skippedResults.increment(count);
		this.updatePercentages();
		((SessionData) this.parent).addWaitTime(count);
	}
	
	/**
	 * Increments the warning results of this compounded branch by a given
	 * amount.
	 */
	public void recordOutcomeCount(int count) {
		// Adds count to this node's warning counter and to the parent's error and processed
		// totals, after recomputing the percentages.
		this.warningResults.increment(count);
		this.updatePercentages();
		((SessionData) this.parent).addErrorCount(count);
		((SessionData) this.parent).addProcessedCount(count);
	}
	
	/**
	 * Increments the neutral results of this compounded branch by a given
	 * amount.
	 */
	public void recordRetryCount(int count) {
		// Adds count to this node's neutral counter and to the parent's warning and processed
		// totals, after recomputing the percentages.
		this.neutralResults.increment(count);
		this.updatePercentages();
		((SessionData) this.parent).addWarningCount(count);
		((SessionData) this.parent).addProcessedCount(count);
	}
	
	
	
	
	// Accessors:

	public Vector getTestExecutions() {
		// This and the following accessors return the stored containers themselves, so a caller's
		// change to a returned vector or map changes this object's data.
		return this.testExecutions;
	}
	
	public Vector getTestIds() {
		return this.testIds;
	}

	public Vector getTestcaseIds() {
		return this.testcaseIds;
	}

	@Override
	public HashMap getIndexMap() {
		// Returns the test id to testcase id vector map; keys are Integer test ids and values are
		// the live Vector objects filled in the constructor.
		return this.testcaseIdsByTestId;
	}

	public Hashtable getTestAttachments() {
		return this.testAttachments;
	}

	public Hashtable getTestAssets() {
		return this.testAssets;
	}
	
	public Hashtable getDefectsInOtherSessions(int connIdx) {
		// connIdx must lie between 0 and nbConnectors - 1 as they were when this object was built;
		// any other index throws ArrayIndexOutOfBoundsException.
		return this.defectsInOtherSessions[connIdx];
	}
	
	public Hashtable getDefectsInCurrentSession(int connIdx) {
		return this.defectsInCurrentSession[connIdx];
	}
	
	public Hashtable getTestcaseAttachments() {
		return this.testcaseAttachments;
	}
	
	
	public Hashtable getTestBooleanCustomFields() {
		return this.testBooleanCustomFields;
	}
	
	public Hashtable getTestIntegerCustomFields() {
		return this.testIntegerCustomFields;
	}
	
	public Hashtable getTestStringCustomFields() {
		return this.testStringCustomFields;
	}
	
	public Hashtable getTestHtmlCustomFields() {
		return this.testHtmlCustomFields;
	}
	
	public Hashtable getTestStringChoiceCustomFields() {
		return this.testStringChoiceCustomFields;
	}
	
	
	
	public Hashtable getTestcaseBooleanCustomFields() {
		return this.testcaseBooleanCustomFields;
	}
	
	public Hashtable getTestcaseIntegerCustomFields() {
		return this.testcaseIntegerCustomFields;
	}
	
	public Hashtable getTestcaseStringCustomFields() {
		return this.testcaseStringCustomFields;
	}
	
	public Hashtable getTestcaseHtmlCustomFields() {
		return this.testcaseHtmlCustomFields;
	}
	
	public Hashtable getTestcaseStringChoiceCustomFields() {
		return this.testcaseStringChoiceCustomFields;
	}
	
	
	public LinkedHashMap getTestPrerequisites() {
		return this.testPrerequisites;
	}
	
	
	public LinkedHashMap getTestDescriptions() {
		return this.testDescriptions;
	}
	
	@Override
	public LinkedHashMap getNameMap() {
		// The name map is testcaseDescriptions, keyed by testcase id in the order the answer
		// listed them.
		return this.testcaseDescriptions;
	}
	
	@Override
	public LinkedHashMap getValueMap() {
		// The value map is testcaseSteps, keyed by testcase id like the name map.
		return this.testcaseSteps;
	}
	
	@Override
	public LinkedHashMap getOrderMap() {
		// The order map is testcaseEditorTypes, whose values are Short editor types parsed from
		// param4.
		return this.testcaseEditorTypes;
	}



	/**
	 * @see ParamContainer#getLabel()
	 */
	@Override
	public String getLabel() {
		return this.categoryName;
	}
	
	
	/**
	 * Note: this parameter container object does <b>not</b> contain rows.
	 * 
	 * @see ParamContainer#getRows()
	 */
	@Override
	public Vector getRows() {
		// Callers must handle null here, since no rows are ever built for this container.
		return null;
	}
	
	
	/**
	 * Returns the category ID here.
	 * 
	 * @see ParamContainer#getCount()
	 */
	@Override
	public int getCount() {
		// The count reported to ParamContainer callers is the category id, e.g. a category with id
		// 5 reports 5 whatever the number of tests.
		return this.categoryId;
	}
	
	/**
	 * Note: this parameter container object does <b>not</b> contain children.
	 * 
	 * @see ParamContainer#getChildren()
	 */
	@Override
	public Vector getChildren() {
		return null;
	}


	public String getCategoryPath() {
		return this.categoryPath;
	}
	
	
	public synchronized Node cloneXmlRoot() {
		// cloneNode(true) copies the whole subtree, so callers can change their copy without
		// touching xmlRoot; the method is synchronized so clones of the shared node on this
		// instance never run at the same time.
		return this.xmlRoot.cloneNode(true);
	}
	
	
	public int getSessionId() {
		return this.sessionId;
	}
	
	
	public String getSessionName() {
		return this.sessionName;
	}
}
