/*
 * Holds the data of one node in a test tree on top of NodeInfo2: result counters, planning fields,
 * linked ids and per-column index arrays. Every constructor ends in the 21-argument one, which
 * zeroes the counters and, only for type 7, turns the result code into one counter set to 1
 * through setResult. getResult reads that counter back. The copy constructor rebuilds a node from
 * the getters, and copyNode, copy and clone all use it. Two static helpers map the same result
 * codes to display words and to short JSON codes.
 */
package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CAssignmentDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * @description This class is a specific form of the generic NodeInfo2 class for test type node.
 *
 */

public class TestNode extends NodeInfo2 implements IConstantsResults {
	/**
	 * For a single test, setResult keeps at most one of the six result counters (success, failure,
	 * unknown, not executed, not executable, indefinite) at 1 and the rest at 0. These fields are
	 * public and have plain setters, so other code can also store larger totals in them.
	 */
	public int nbTests;
	public int nbTestcases;
	public int nbSuccess;
	public int nbFailure;
	public int nbUnknown;
	public int nbIndefinite;
	public int nbNotExecuted;
	public int nbNotExecutable;
	public int nbDefects;
	private short priority;
	private short status;
	private short executability;
	private int testType;
	public boolean toBeRetested;
	public int weight;
	private int index;
	public boolean finished = false;
	public int minOrder;
	public int maxOrder;
	
	private HashMap attributes;
	public ArrayList defectIds;
	public ArrayList requirementIds;
	public ArrayList specificationIds;

	/**
	 * These arrays are sized from IndexTables and AppSettings when the object is created. The main
	 * constructor then replaces them with the arrays passed in, so the sizes used are whatever the
	 * caller allocated.
	 */
	private int fieldIndexes[] = new int[IndexTables.fields.length];
	private int groupIndexes[] = new int[IndexTables.groups.length];
	private int defectIndexes[] = new int[AppSettings.testTypeIds.size()];
	private int extraIndexes[] = new int[IndexTables.extraAttributes.length];
	
	/**
	 * Public and replaced wholesale by setResults. The copy constructor does not carry it over, so
	 * a copy starts with a new empty Vector.
	 */
	public Vector results = new Vector<>();
	private CAssignmentDescriptor assignmentDescriptor;
	private Vector extraResults;
	
	public TestNode() {
		// Creates a type 1 node with id -1 and an empty name. Because the type is not 7, no result
		// counter is set and getResult returns -1.
		this((short)1, -1, "");
	}

	public TestNode(short _type, int _id, String _name) {
		// Uses selectState 1, an empty attribute map, index -1, priority -1, no test cases, an
		// order range of 0..0 and no defects. The 13-argument constructor then adds freeze status
		// 0, status 10, executability 0 and test type 0.
		this(_type, _id, _name, (short)-1, (short)1, new HashMap(), -1, 0, (short)-1, 0, 0, 0, new ArrayList());
		// default resultatcode fo default-Konstruktor ist -1
	}
		
	public TestNode(short _type, int _id, String _name, int _index, int _minOrder, int _maxOrder, short _fs) {
		// Passes _index as the tree index with nbTestcases 0, uses status 10, and passes in new
		// zero-filled index arrays sized from the current tables.
		this(_type, _id, _name, (short)-1, (short)1, new HashMap(), _index, 0, (short)-1,
				_minOrder, _maxOrder, 0, new ArrayList(), _fs, (short)10, (short)0,  0,
				new int[IndexTables.fields.length],
				new int[IndexTables.groups.length],
				new int[AppSettings.testTypeIds.size()],
				new int[IndexTables.extraAttributes.length]);
	}

	public TestNode(short _type, int _id, String _name, short _result, int _index) {
		this(_type, _id, _name, _result, (short)1, new HashMap(), _index, 0, (short)-1, 0, 0, 0, new ArrayList());
	}
		
	public TestNode(short _type, int _id, String _name, short _result, HashMap attr, int _index, short _selectState) {
		this(_type, _id, _name, _result, (short)1, attr, -1, _index, _selectState, 0, 0, 0, new ArrayList());
	}

	public TestNode(short _type, int _id, String _name, short _result,  HashMap attr, int _index, short _selectState, ArrayList defectIds,
                    short _priority, short _status, short _executability, int _testType) {

		this(_type, _id, _name, _result, (short)1, attr, -1, _index, _selectState, 0, 0, 0, defectIds, _priority, _status, _executability, _testType,
				new int[IndexTables.fields.length],
				new int[IndexTables.groups.length],
				new int[AppSettings.testTypeIds.size()],
				new int[IndexTables.extraAttributes.length]);
	}

	public TestNode(short _type, int _id, String _name, short _result, short _selectState, HashMap _attributes, int _index, int _nbTestcases, short _priority, int minOrder, int maxOrder, int nbDefects, ArrayList _defectsIds) {
		// Fills the values this signature lacks with freeze status 0, status 10, executability 0,
		// test type 0 and new zero-filled index arrays.
		this(_type, _id, _name, _result, _selectState, _attributes, _index, _nbTestcases, _priority, minOrder, maxOrder, nbDefects, _defectsIds,
				(short)0, (short)10, (short)0, 0,
				new int[IndexTables.fields.length],
				new int[IndexTables.groups.length],
				new int[AppSettings.testTypeIds.size()],
				new int[IndexTables.extraAttributes.length]);
	}

	public TestNode(short _type, int _id, String _name, short _result, short _selectState, HashMap _attributes, int _index, int _nbTestcases,
					short _priority, int minOrder, int maxOrder, int nbDefects, ArrayList _defectsIds, short _fs, short _status, short _executability, int _testType,
					int[] _fieldIndexes, int[] _groupIndexes, int[] _projectIndexes, int[] _extraIndexes) {

		// The parent stores type, id, name and select state. type and name are read later by
		// setResult's guard, toString and getDescription.
		super(_type, _id, _name, _selectState);
		
		attributes = _attributes;
		index = _index;
		nbTestcases = _nbTestcases;
		priority = _priority;
		this.nbDefects = nbDefects;
		defectIds = _defectsIds;
		freezeStatus = _fs;
		status = _status;
		executability = _executability;
		testType = _testType;
		
		// Each new node gets filterState 1, including copies, so a copy does not inherit the
		// filter state of its source.
		filterState = 1;

		// The counters are zeroed before setResult so the counter it picks is the only one at 1.
		// For a code setResult does not handle, such as -1 or 8, all counters stay 0 and getResult
		// returns -1.
		nbTests = 0;
		nbSuccess = 0;
		nbFailure = 0;
		nbUnknown = 0;
		nbNotExecuted = 0;
		nbNotExecutable = 0;
		nbIndefinite = 0;
		
		// only test nodes (type 7) carry a result
		if (_type == 7)
			setResult(_result);	
		this.minOrder = minOrder;
		this.maxOrder = maxOrder;
		toBeRetested = false;
		weight = 0;
		// The arrays are stored by reference, not copied, so any node built from the same arrays
		// shares later changes made to them.
		fieldIndexes = _fieldIndexes;
		groupIndexes = _groupIndexes;
		defectIndexes = _projectIndexes;
		extraIndexes = _extraIndexes;
	}

    /**
     * Rebuilds the node from its getters. The result survives only as the code getResult returns,
     * and only if the type is 7. The attribute map is cloned shallowly, while the defect id list
     * and the four index arrays are shared. nbTests, weight, toBeRetested, finished, the linked id
     * lists, the assignment descriptor and both result vectors start from their defaults.
     */
    public TestNode(TestNode _node){
        this(_node.getType(), _node.getId(), _node.getName(), _node.getResult(),
                _node.getSelectState(), (HashMap)_node.getAttributes().clone(), _node.getIndex(), _node.getNbTestcases(), _node.getPriority(),
                _node.getMinOrder(), _node.getMaxOrder(), _node.getNbDefects(), _node.getDefectIds(), _node.getFreezeStatus(),
                _node.getStatus(), _node.getExecutability(), _node.getTestType(),
                _node.getFieldIndexes(), _node.getGroupIndexes(), _node.getDefectIndexes(), _node.getExtraIndexes());
    }

	@Override
	public String getUniqueId() {
        // Joins the type name and the id with no separator, so uniqueness relies on typeName
        // giving each type a distinct prefix.
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting unique Id...");
		return (typeName(type) + id);
	}

	public HashMap getAttributes() {
        // Like the other getters here, logs at trace level 4 and then returns the live map itself,
        // so changes made by the caller affect this node.
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting attribute hashmap...");
		return attributes;
	}
	
	public int getIndex() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting index...");
		return index;
	}
	
	public int getNbTests() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting nbTests...");
		return nbTests;
	}
	
	public ArrayList getDefectIds() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting defect Ids...");
		return defectIds;
	}

    /**
     * No constructor or setter in this class assigns requirementIds or specificationIds. They stay
     * null until outside code writes the public fields.
     */
    public ArrayList getRequirementIds() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting requirement Ids...");
        return requirementIds;
    }

    public ArrayList getSpecificationIds() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting specification Ids...");
        return specificationIds;
    }

	public int getNbTestcases() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting nbTestcases...");
		return nbTestcases;
	}
	
	public short getPriority() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting priority...");
		return priority;
	}
	
	public short getStatus() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[node data     ]  ", "getting status...");
		return status;
	}
	
	public short getExecutability() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[node data     ]  ", "getting executability...");
		return executability;
	}
	
	public int getTestType() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[node data     ]  ", "getting test type...");
		return testType;
	}
	
	/**
	 * The description a test tree shows in its description column. A test node carries no text
	 * of its own besides its name, so (as for the step nodes) the name is its description.
	 */
	public String getDescription() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting description...");
		return name;
	}
	
	public int getNbSuccess() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting nbSuccess...");
		return nbSuccess;
	}
	
	public int getNbFailure() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting nbFailure...");
		return nbFailure;
	}
	
	public int getNbUnknown() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting nbUnknown...");
		return nbUnknown;
	}
	
	public int getNbNotExecuted() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting nbNotExecuted...");
		return nbNotExecuted;
	}
	
	public int getNbNotExecutable() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting nbNotExecutable...");
		return nbNotExecutable;
	}

	public int getNbIndefinite() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting nbIndefinite...");
		return nbIndefinite;
	}
	
	public int getNbDefects() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting nbDefects...");
		return nbDefects;
	}
	
	public boolean isToBeRetested() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting toBeRetested...");
		return toBeRetested;
	}
	
	public int getWeight() {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting weight...");
		return weight;
	}
	
	/**
	 * Returns the stored array itself, without logging, so writes through it change this node and
	 * any node sharing the array.
	 */
	public int[] getFieldIndexes() {
		return fieldIndexes;
	}
	
	public int[] getGroupIndexes() {
		return groupIndexes;
	}
	
	public int[] getDefectIndexes() {
		return defectIndexes;
	}
	
	public int[] getExtraIndexes() {
		return extraIndexes;
	}

    public int getMinOrder() {
        return minOrder;
    }

    public int getMaxOrder() {
        return maxOrder;
    }

	public boolean isFinished() {
		return finished;
	}

	public CAssignmentDescriptor getAssignmentDescriptor() {
		return assignmentDescriptor;
	}

	public Vector getExtraResults() {
		return extraResults;
	}

	// result codes: 1 success, 2 failure, 6 unknown, 0 not executed, 4 not executable, 3 indefinite, -1 none
	/**
	 * True for a testcase row taken from a reusable testcase: the testcase tree query marks the
	 * rows of table_case with reusable=1 (its type column 38) with markFinished.
	 */
	public boolean isReusable() {
		// Reads the same flag as isFinished. markFinished sets it, and no method in this class
		// sets it back to false.
		return finished;
	}

	/**
	 * Checks the counters in a fixed order and returns the code of the first one equal to 1. For
	 * example, nbSuccess 0, nbFailure 1 and nbIndefinite 1 give 2. A node whose counters are
	 * totals, such as nbSuccess 3, matches no check and returns -1. Code 8 is never returned.
	 */
	public short getResult() {
		if (nbSuccess==1)
			return 1;
		if (nbFailure==1)
			return 2;
        if (nbUnknown==1)
            return 6;
		if (nbNotExecuted==1)
			return 0;
        if (nbNotExecutable==1)
            return 4;
		if (nbIndefinite==1)
			return 3;
		return (short)-1;
	}

	public void setResult(short resultcode) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "setting result...");
		// Each handled code sets its own counter to 1 and clears the other five, so setResult(4)
		// followed by getResult() gives 4.
		switch (resultcode) {
			case 0:
				nbSuccess = 0;
				nbFailure = 0;
				nbUnknown = 0;
				nbNotExecuted = 1;
				nbNotExecutable = 0;
				nbIndefinite = 0;
				break;
			case 1:
				nbSuccess = 1;
				nbFailure = 0;
				nbUnknown = 0;
				nbNotExecuted = 0;
				nbNotExecutable = 0;
				nbIndefinite = 0;
				break;
			case 2:
				nbSuccess = 0;
				nbFailure = 1;
				nbUnknown = 0;
				nbNotExecuted = 0;
				nbNotExecutable = 0;
				nbIndefinite = 0;
				break;
			case 3:
				nbSuccess = 0;
				nbFailure = 0;
				nbUnknown = 0;
				nbNotExecuted = 0;
				nbNotExecutable = 0;
				nbIndefinite = 1;
				break;
            case 4:
                nbSuccess = 0;
                nbFailure = 0;
                nbUnknown = 0;
                nbNotExecuted = 0;
                nbNotExecutable = 1;
                nbIndefinite = 0;
                break;
            case 6:
                nbSuccess = 0;
                nbFailure = 0;
                nbUnknown = 1;
                nbNotExecuted = 0;
                nbNotExecutable = 0;
                nbIndefinite = 0;
                break;
			// Any other code, such as -1 or 8, leaves the counters as they were, so an earlier
			// result stays in place.
			default:
				break;
		}
	}

	/**
	 * These setters do not clear the other counters. Setting nbSuccess and then nbFailure both to
	 * 1 makes getResult report success.
	 */
	public void setNbTests(int _nbTests) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "setting nbTests...");
		nbTests = _nbTests;
	}
		
	public void setNbTestcases(int _nbTestcases) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "setting nbTestcases...");
		nbTestcases = _nbTestcases;
	}
	
	public void setNbSuccess(int _nbSuccess) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "setting nbSuccess...");
		nbSuccess = _nbSuccess;
	}

	public void setNbFailure(int _nbFailure) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "setting nbFailure...");
		nbFailure = _nbFailure;
	}

	public void setNbUnknown(int _nbUnknown) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "setting nbUnknown...");
		nbUnknown = _nbUnknown;
	}

	public void setNbNotExecuted(int _nbNotExecuted){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "setting nbNotExecuted...");
		nbNotExecuted = _nbNotExecuted;
	}

	public void setNbNotExecutable(int _nbNotExecutable){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "setting nbNotExecutable...");
		nbNotExecutable = _nbNotExecutable;
	}

	public void setNbDefects(int _nbDefects) {
		nbDefects = _nbDefects;
	}

	public void setToBeRetested(boolean _toBeRetested) {
		toBeRetested = _toBeRetested;
	}

	public void setWeight(int _weight) {
		weight = _weight;
	}

	public void setStatus(short _status) {
		status = _status;
	}
	public void setExecutability(short _executability) {
		executability = _executability;
	}
	public void setTestType(int _testType) {
		testType = _testType;
	}
	
	/**
	 * Replaces the whole Vector reference rather than copying its elements.
	 */
	public void setResults(Vector results) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[camp node data]  ", "setting results...");
		this.results = results;
	}
	
	public void markFinished() {
		finished = true;
	}
	
	public void setPriority(short priority) {
		this.priority = priority;
	}
	
	public void setFieldIndexes(int[] _fieldIndexes) {
		fieldIndexes = _fieldIndexes;
    }

    public void setGroupIndexes(int[] groupIndexes) {
		this.groupIndexes = groupIndexes;
	}
	
	public void setDefectIndexes(int[] defectIndexes) {
		this.defectIndexes = defectIndexes;
	}
	
	public void setExtraIndexes(int[] extraAttributeIndexes) {
		extraIndexes = extraAttributeIndexes;
	}

    public void setMaxOrder(int maxOrder){
	    this.maxOrder = maxOrder;
    }

	public void setMinOrder(int minOrder){
		this.minOrder = minOrder;
	}

	public void setAssignmentDescriptor(CAssignmentDescriptor assignmentDescriptor) {
		this.assignmentDescriptor = assignmentDescriptor;
	}

	public void setExtraResults(Vector extraResults) {
		this.extraResults = extraResults;
	}

	@Override
	public String toString() {
		// The bracketed id is added only when id display is enabled, the type is not 2 or 3, and
		// getPrefix is non-null. For example, prefix "T", id 12, index 3 and name "Login" on a
		// type 7 node give "[T12] 3. Login". Other types leave out the index. Every other case
		// falls through to the plain name.
		if ((AppSettings.applicationConfigBackup.isIdInTreesEnabled()) && (type!=3) && (type!=2)) {
			if (getPrefix() != null) {
                if (type == 7)
					return "[" + getPrefix() + id + "] " + index + ". "+ name + "";
				else
					return "[" + getPrefix() + id + "] " + name + "";
			}
		}
		else if (type==3 || type==2)
			return name + "";

		return name;
	}

	@Override
	public String getTypedLabel() {
		// For example, a node named "Login" with select state 1 gives its type name followed by "
		// Login  selected=1".
		return ("" + typeName(type) + " " + name + "  selected=" + selectState + "");
	}

	/**
	 * Accepts the six codes setResult handles plus -1 and 8. For example, 4 maps to
	 * "not_executable".
	 */
	public static String resultToString(short code) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "converting result " + code + " to string...");
		if (code==1)
			return "success";
		else if (code==2)
			return "failure";
		else if (code==6)
			return "unknown";
        else if (code==3)
			return "indefinite";
		else if (code==0)
		    return "not_executed";
		else if (code==4)
		    return "not_executable";
		else if (code==-1)
		    return "no_result";
		else if (code==8)
			return "information";
        else {
            // An unrecognized code is logged at level 2, above the level-4 tracing of normal
            // calls, and is reported as "no_result".
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[test node data]  ", "result not identified: " + code);
            return "no_result";
        }
	}

    /**
     * Gives short codes for the same eight values that resultToString accepts, for example 0 gives
     * "ne" and -1 gives "no".
     */
    public static String resultToJsonCode(short code) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "converting result " + code + " to json string...");
        if (code==1)
            return "s";
        else if (code==2)
            return "f";
        else if (code==6)
            return "u";
		else if (code==3)
			return "i";
		else if (code==0)
			return "ne";
		else if (code==4)
			return "na";
		else if (code==-1)
			return "no";
		else if (code==8)
			return "m";
        else {
            // The fallback is the long word "no_result", not the short "no" that code -1 returns,
            // so JSON consumers can receive either form.
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[test node data]  ", "result not identified: " + code);
            return "no_result";
        }
    }

	// copies through the copy constructor (the attributes map is cloned)
	public TestNode copyNode(){
		// The new node keeps references to the same defect id list and index arrays as this node.
		// Only the attribute map is a separate copy.
		TestNode retNode = new TestNode(this);
		return retNode;
	}

	@Override
	public NodeInfo2 copy(){
		// Returns the same kind of node as copyNode, typed as the parent class for callers that
		// copy generic tree nodes.
		return copyNode();
	}

	@Override
	public Object clone(){
		// Builds the copy with the copy constructor rather than Object.clone's field copy, so
		// fields the copy constructor does not pass on are reset to their defaults.
		return copyNode();
	}
}
