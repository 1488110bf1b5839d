/*
 * Builds an XML results report for one campaign session from a launcher and from result maps keyed
 * by test and testcase id. The constructor captures the launcher, the status maps, the optional
 * testcase messages and the agent identity, and prints the maps to standard error. getName walks
 * the launcher's test executions and, within each, its testcase executions. It writes status,
 * attributes, defects per connector, prerequisites, description, parameters and custom fields.
 * Static helpers turn each vector of descriptors into escaped XML elements and return an empty
 * string for a null vector, so missing data adds no elements.
 */
package acme;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndValueDescriptor;
import com.zenrano.xcommon.type.descriptor.CReqDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

//---------------------------------------------------------------------------------------------------------------------
//
// Class: CReportGenerator_XStudio
//
//---------------------------------------------------------------------------------------------------------------------

public class ReportGenerator implements NamedSource, IConstantsResults {

	/**
	 * Supplies most of the report content: session, SUT, operator, forms, and the per-id tables
	 * read in getName.
	 */
	private final CLauncher launcher;
	/**
	 * Maps a test id to its Short status. A test with no entry is reported with status 0.
	 */
	private final HashMap testResults;
	/**
	 * Maps a testcase id to its Short status, with the same fallback to 0.
	 */
	private final HashMap testcaseResults;
    /**
     * Maps a testcase id to a ready-made XML fragment. The map as a whole may be null.
     */
    private final HashMap testcaseMessages;
    private final String agentId;
    private final String agentName;
    /**
     * Holds the vector referenced by the launcher field at construction. Later changes to that
     * vector's contents are seen, but a different vector assigned to the field afterwards is not.
     */
    private final Vector testExecutions;

	public ReportGenerator(CLauncher launcher,
                           HashMap testResults,
                           HashMap testcaseResults,
                           HashMap testcaseMessages,
                           String agentId,
                           String agentName) {

        this.launcher = launcher;
		this.testResults = testResults;
		this.testcaseResults = testcaseResults;
        this.testcaseMessages = testcaseMessages;
        this.agentId = agentId;
        this.agentName = agentName;
        this.testExecutions = launcher.testExecutionVector;

        // Diagnostic output only; nothing printed here changes the report.
        System.err.println("- - -  test results     : " + testResults);               
        System.err.println("- - -  test attributes  : " + launcher.testAttributeValuesHashMap);               
        System.err.println("- - -  test bugs        : " + launcher.testDefectsInCurrentSessionHashtable);               
        
        System.err.println("- - -  testcase results : " + testcaseResults);               
        System.err.println("- - -  testcase messages: " + testcaseMessages);               
        System.err.println("- - -  testcase params  : " + launcher.testcaseParamValuesHashMap);               
	}

	//--------------------------------------------------------------------------------------------------------------//
	//	NamedSource interface                                                                                       //
	//--------------------------------------------------------------------------------------------------------------//

	@Override
	public String getName() {
        // Returns the whole report text rather than a short name. The text holds a UTF-8
        // declaration, then a reports root stamped with the current time, containing one
        // campaignsession element with the SUT, operator, agent, session custom fields,
        // configurations and tests.
        System.out.println("generating XStudio factory report...");
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buffer.append("<reports date=\"" + CCalendarUtils.getCurrentTime() + "\">\n");
        // Ids are written as they are, while names and versions pass through escapeAttributeString
        // for use inside attribute quotes.
        buffer.append("   <campaignsession id=\"" + launcher.campaignSessionId + "\" name=\"" + CTextUtils.escapeAttributeString(launcher.campaignSessionName) + "\">\n");
		buffer.append("      <sut id=\"" + launcher.getSutId()+ "\" name=\"" + CTextUtils.escapeAttributeString(launcher.getSutName()) + "\" version=\"" + CTextUtils.escapeAttributeString(launcher.getSutVersion()) + "\"/>\n");
		buffer.append("      <operator name=\"" + CTextUtils.escapeAttributeString(launcher.getOperatorName()) + "\"/>\n");
		buffer.append("      <agent id=\"" + CTextUtils.escapeAttributeString(agentId) + "\" name=\"" + CTextUtils.escapeAttributeString(agentName) + "\"/>\n");
        // Each call adds nothing when the launcher's vector for that kind of field is null.
        buffer.append(customFieldsXml("boolean", launcher.sutBooleanCustomFieldsVector));        
        buffer.append(customFieldsXml("string", launcher.sutStringCustomFieldsVector));        
        buffer.append(customFieldsXml("integer", launcher.sutIntegerCustomFieldsVector));        
        buffer.append(customFieldsXml("string_choice", launcher.sutStringChoiceCustomFieldsVector));        
        buffer.append(customFieldsXml("html", launcher.sutHtmlCustomFieldsVector));        

		buffer.append("      <configurations>\n");
		// Each form element holds every instance of that form name, with each value read at the
		// instance's index. Example: a form with 2 instances and parameters a and b yields four
		// formItem entries: a and b for index 0, then a and b for index 1.
		Enumeration formNameList = launcher.getFormNameList();
		while (formNameList.hasMoreElements()) {
			String formName = (String) formNameList.nextElement();
			buffer.append("         <form name=\"" + CTextUtils.escapeAttributeString(formName) + "\">");
			int nbFormsWithName = launcher.getNbFormsWithName(formName);
			for (int formIndex=0; formIndex<nbFormsWithName; formIndex++) {
				// The parameter names are fetched again for each index because an Enumeration can
				// be walked only once.
				Enumeration paramNameList = launcher.getParamNameList(formName);
				while (paramNameList.hasMoreElements()) {
					String paramName = (String) paramNameList.nextElement();
					String paramType = launcher.getParamType(formName, paramName, formIndex);
					String paramValue = launcher.getParamValue(formName, paramName, formIndex);
		    		buffer.append("            <formItem type=\"" + CTextUtils.escapeAttributeString(paramType) + "\" name=\"" + CTextUtils.escapeAttributeString(paramName) + "\" value=\"" + CTextUtils.escapeAttributeString(paramValue) + "\"/>");
				}
			}
			buffer.append("         </form>");
		}
		buffer.append("      </configurations>\n");

		// iterate on tests
        for (int idx=0; idx<testExecutions.size(); idx++) {
            CTestExecution ctmp = (CTestExecution) testExecutions.get(idx);
			// A missing entry gives status 0, whether no result was recorded or the map's key does
			// not equal the id.
			Short status = (Short) testResults.get(ctmp.getId());
			if (status == null)
				status = (short) 0;
			buffer.append("         <test id=\"" + ctmp.getId()+ "\" name=\"" + CTextUtils.escapeAttributeString(ctmp.getName()) + "\" status=\"" + status + "\">\n");
			buffer.append("            <attributes>\n");
			// A test without an attribute vector gets an empty attributes element.
			buffer.append(attributesXml((Vector) launcher.testAttributeValuesHashMap.get(ctmp.getId())));			
			buffer.append("            </attributes>\n");			
			buffer.append("            <defects>\n");

			// defects of each connector
            for (int i=0; i<launcher.nbRequirementConnectors; i++) {			
    			// One pass per requirement connector. Index i selects both the connector type and
    			// that connector's defect table, and each defect element records both values, so
    			// defects from different connectors stay distinguishable.
    			buffer.append(defectsXml(launcher.requirementType[i], i, (Vector) launcher.testDefectsInCurrentSessionHashtable[i].get(ctmp.getId())));
            }
			
		    buffer.append("            </defects>\n");			
			// Prerequisites and description are placed as element content but escaped the same way
			// as attribute values.
			buffer.append("            <prerequisites>" + CTextUtils.escapeAttributeString((String)launcher.testPrerequisiteLinkedHashMap.get(ctmp.getId())) + "</prerequisites>\n");
			buffer.append("            <description>" + CTextUtils.escapeAttributeString((String)launcher.testDescriptionLinkedHashMap.get(ctmp.getId())) + "</description>\n");

			// Create Custom Field elements, if needed
			buffer.append(customFieldsXml("boolean", (Vector) launcher.testBooleanCustomFieldsHashtable.get(ctmp.getId())));
			buffer.append(customFieldsXml("string", (Vector) launcher.testStringCustomFieldsHashtable.get(ctmp.getId())));
			buffer.append(customFieldsXml("integer", (Vector) launcher.testIntegerCustomFieldsHashtable.get(ctmp.getId())));
			buffer.append(customFieldsXml("string_choice", (Vector) launcher.testStringChoiceCustomFieldsHashtable.get(ctmp.getId())));
			buffer.append(customFieldsXml("html", (Vector) launcher.testHtmlCustomFieldsHashtable.get(ctmp.getId())));

			// Testcases are nested inside their test element after the test's own fields, in the
			// order of the execution vector.
			Vector testcaseExecutionVector = ctmp.getTestcaseExecutionVector();

			for (int j=0; j<testcaseExecutionVector.size(); j++) {
				CTestcaseExecution ctctmp = (CTestcaseExecution) testcaseExecutionVector.get(j);
				// As for tests, a testcase with no recorded status is reported as 0.
				Short status2 = (Short) testcaseResults.get(ctctmp.getId());
				if (status2 == null)
					status2 = (short) 0;
				buffer.append("            <testcase id=\"" + ctctmp.getId()+ "\" name=\"" + CTextUtils.escapeAttributeString(ctctmp.getName()) + "\" status=\"" + status2 + "\">\n");
				buffer.append("               <params>\n");
				// Parameters come from the launcher's per-testcase table, and a null vector adds
				// nothing.
				buffer.append(paramsXml((Vector) launcher.testcaseParamValuesHashMap.get(ctctmp.getId())));
				buffer.append("               </params>");

				// Create Custom Field elements, if needed
				buffer.append(customFieldsXml("boolean", (Vector) launcher.testcaseBooleanCustomFieldsHashtable.get(ctctmp.getId())));
				buffer.append(customFieldsXml("string", (Vector) launcher.testcaseStringCustomFieldsHashtable.get(ctctmp.getId())));
				buffer.append(customFieldsXml("integer", (Vector) launcher.testcaseIntegerCustomFieldsHashtable.get(ctctmp.getId())));
				buffer.append(customFieldsXml("string_choice", (Vector) launcher.testcaseStringChoiceCustomFieldsHashtable.get(ctctmp.getId())));
				buffer.append(customFieldsXml("html", (Vector) launcher.testcaseHtmlCustomFieldsHashtable.get(ctctmp.getId())));

				buffer.append("               <description>" + CTextUtils.escapeAttributeString((String)launcher.testcaseDescriptionLinkedHashMap.get(ctctmp.getId())) + "</description>\n");
				// The message fragment is appended without escaping, so it must already be
				// well-formed XML for the report to parse. A null map or a missing entry skips it.
				if (testcaseMessages != null) {
                    if (testcaseMessages.get(ctctmp.getId()) != null) {
                        buffer.append((String) testcaseMessages.get(ctctmp.getId()));
                    }
                }
				buffer.append("            </testcase>\n");
			}
			buffer.append("         </test>\n");
		}
		buffer.append("   </campaignsession>\n");
		buffer.append("</reports>");
		
		System.out.println("---------------------------------");
		// The complete report is also echoed to standard output before being returned.
		System.out.println("report: " + buffer.toString());
		System.out.println("---------------------------------");
		
		return buffer.toString();
	}
    
   /**
    * Produces customField elements.
    * @param type custom field type as string
    * @param customFieldVector vector of CNameAndValueDescriptor objects
    * @return customField elements
    */
    private String customFieldsXml(String type, Vector customFieldVector) {
        // A null vector means no custom fields of this kind. An empty vector reaches the same
        // empty result through the loop.
        if (customFieldVector == null) {
            return ("");
        }

		StringBuffer buffer = new StringBuffer();
        for (Iterator iter = customFieldVector.iterator(); iter.hasNext(); ) {
            CNameAndValueDescriptor cfield = (CNameAndValueDescriptor) iter.next();            
            // type is written unescaped because the callers here pass fixed words such as
            // "boolean"; name and value go through escapeAttributeString. Example: name A&B with
            // value 1 under type integer gives one customField line whose name is the escaped form
            // of A&B.
            buffer.append("               <customField type=\"" + type + "\" name=\"" + CTextUtils.escapeAttributeString(cfield.name) + "\" value=\"" + CTextUtils.escapeAttributeString(cfield.value) + "\"/>\n");
        }
        return buffer.toString();
    }
	
	/**
	 * Converts test attributes into attribute elements, using each attribute's value in string
	 * form.
	 */
	private static String attributesXml(Vector attributes) {
		if (attributes == null) {
			return ("");
		}

		StringBuffer buffer = new StringBuffer();
		for (Iterator iter = attributes.iterator(); iter.hasNext(); ) {
			CTestAttribute attr = (CTestAttribute) iter.next();
			buffer.append("               <attribute name=\"" + CTextUtils.escapeAttributeString(attr.getName()) + "\" value=\"" + CTextUtils.escapeAttributeString(attr.getStringValue()) + "\"/>\n");
		}
		return buffer.toString();
	}

    //------------------------------------------------------------------------------------------------------------------
    // GENERATING ALL DEFECTS XML STRING IN LAUNCHER
    //------------------------------------------------------------------------------------------------------------------

	public static String defectsXml(int connectorType, int connectorIndex, Vector defects) {
		// Returns "" for null. Otherwise it writes one self-closing defect element per descriptor,
		// tagged with the connector type and index. Numeric fields are written as they are, while
		// key, name and url are escaped.
		if (defects == null) {
			return ("");
		}

		StringBuffer buffer = new StringBuffer();
		for (Iterator iter = defects.iterator(); iter.hasNext(); ) {
			CDefectDescriptor bug = (CDefectDescriptor) iter.next();            			
            buffer.append("<defect cId=\"" + connectorType + "\"  cIndex=\"" + connectorIndex + "\" ");
            buffer.append("id=\""+ bug.id + "\" ");
            buffer.append("key=\""+ CTextUtils.escapeAttributeString(bug.key) + "\" ");
            buffer.append("name=\""+ CTextUtils.escapeAttributeString(bug.name) + "\" ");
            buffer.append("status=\""+ bug.status + "\" ");
            buffer.append("priority=\""+ bug.priority + "\" ");
            buffer.append("severity=\""+ bug.severity + "\" ");
            buffer.append("projectId=\""+ bug.projectId + "\" ");
            buffer.append("url=\""+ CTextUtils.escapeAttributeString(bug.url) + "\" ");
            buffer.append("/>\n");
		}

		return buffer.toString();
	}

    //------------------------------------------------------------------------------------------------------------------
    // GENERATING ALL REQUIREMENTS XML STRING IN LAUNCHER
    //------------------------------------------------------------------------------------------------------------------

    public static String requirementsXml(int connectorType, int connectorIndex, Vector requirements) {
        if (requirements == null) {
            return ("");
        }

        StringBuffer buffer = new StringBuffer();
        for (Iterator iter = requirements.iterator(); iter.hasNext(); ) {
            CReqDescriptor req = (CReqDescriptor) iter.next();
            // Mirrors defectsXml for requirement descriptors, writing risk where defects write
            // severity.
            buffer.append("<requirement cId=\"" + connectorType + "\"  cIndex=\"" + connectorIndex + "\" ");
            buffer.append("id=\""+ req.id + "\" ");
            buffer.append("key=\""+ CTextUtils.escapeAttributeString(req.key) + "\" ");
            buffer.append("name=\""+ CTextUtils.escapeAttributeString(req.name) + "\" ");
            buffer.append("status=\""+ req.status + "\" ");
            buffer.append("priority=\""+ req.priority + "\" ");
            buffer.append("risk=\""+ req.risk + "\" ");
            buffer.append("projectId=\""+ req.projectId + "\" ");
            buffer.append("url=\""+ CTextUtils.escapeAttributeString(req.url) + "\" ");
            buffer.append("/>\n");
        }

        return buffer.toString();
    }
    
	/**
	 * Same pattern for testcase parameters, reading each name and string value from
	 * CTestcaseParam.
	 */
	private static String paramsXml(Vector params) {
		if (params == null) {
			return ("");
		}

		StringBuffer buffer = new StringBuffer();
		for (Iterator iter = params.iterator(); iter.hasNext(); ) {
			CTestcaseParam param = (CTestcaseParam) iter.next();
			buffer.append("               <param name=\"" + CTextUtils.escapeAttributeString(param.getName()) + "\" value=\"" + CTextUtils.escapeAttributeString(param.getStringValue()) + "\"/>\n");
		}
		return buffer.toString();
	}	
}
