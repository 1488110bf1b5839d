/*
 * Renders test-case procedure data as tables written in square-bracket tags. The two XML renderers
 * both get their step nodes from getTestcaseProcedureXmlToStepsNodeList and append one row per
 * step to a StringBuffer. The tree renderer passes each step's checks object to recursivelyCheck,
 * which writes checks as lists and recurses into nested operator objects. The Gherkin renderer
 * walks features, scenarios and statements in JSON, and looks up each statement's text in a
 * caller-supplied table keyed by type and id.
 */
package com.zenrano.xcommon.utils;

import com.zenrano.xcommon.CXmlDocumentFactory;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CTestcaseProcedureUtils {
	
	/**
	 * The input is parsed twice: once as the outer document, and again from the text value of that
	 * document's root node.
	 */
	public static NodeList getTestcaseProcedureXmlToStepsNodeList(String xmlData) {
		// the procedure XML is stored as the text value of the outer document's root node
		Node procedureRootNode = 
			CXmlDocumentFactory.createXMLDoc(
					CXmlDocumentFactory.getNodeStringValueFromXPath(
				CXmlDocumentFactory.createXMLDoc(xmlData).getFirstChild(), ".")).getFirstChild();
				
		// The relative path matches only step objects that are direct children of the inner root,
		// not steps nested deeper.
		NodeList stepsNodeList 
			= CXmlDocumentFactory
					.getNodeObjListFromXPath(procedureRootNode, "object[@type='step']");		
		
		return stepsNodeList;
	}	
	
	public static String testcaseGridProcedureXmlToHtml(String procedureXml) {

		NodeList stepsNodeList = getTestcaseProcedureXmlToStepsNodeList(procedureXml);		
		
		StringBuffer temp = new StringBuffer();
		temp.append("[table]");
		temp.append("[tr][th]Steps[/th][th]Checks[/th][/tr]");
		// Each step becomes one row with a description cell and a checks cell.
		for (int stepIndex=0; stepIndex < stepsNodeList.getLength(); stepIndex++) {

			temp.append("[tr]");
			
			// STEP NODE
			Node stepNode = stepsNodeList.item(stepIndex);
			
			temp.append("[td]");
			String description 
				= CTextUtils.unescapeAttributeString(CXmlDocumentFactory
					.getNodeStringValueFromXPath(stepNode, "@description"));
			temp.append(description+"[/td]");

			//<object type="check" name="Input Field" description="test" veto="false" >
			NodeList checkNodeList 
				= CXmlDocumentFactory
					.getNodeObjListFromXPath(stepNode, ".//object[@type='check']");				
			
			// The earlier query uses .//, so checks nested at any depth, such as under operator
			// objects, are flattened into this one cell. A step with no checks still gets an empty
			// cell, which keeps every row at two columns.
			if (checkNodeList.getLength() > 0) {
				StringBuffer checkTextBuffer = new StringBuffer();
				for (int checkIndex=0; checkIndex < checkNodeList.getLength(); checkIndex++) {
					
					String checkDesc = CXmlDocumentFactory
							.getNodeStringValueFromXPath(
									checkNodeList.item(checkIndex), "@description");					
					
					checkTextBuffer
						.append(CTextUtils.unescapeAttributeString(checkDesc));
					
					// Separators go only between entries, so three checks give two newlines and
					// none trail the last one.
					if(checkIndex < checkNodeList.getLength()-1) {
						checkTextBuffer.append("\n");
					}
						
					
				}
				temp.append("[td]"+checkTextBuffer.toString() +"[/td]");	
			}else {
				temp.append("[td][/td]");
			}
			
			temp.append("[/tr]");
		}
		temp.append("[/table]");

		return temp.toString();
	}

	/**
	 * TODO: this should be more generic. others modules that need to validate check
	 * steps should use this helper method
	 * @param procedureXml
	 * @return
	 */
	public static String testcaseTreeProcedureXmlToHtml(String procedureXml) {

		// Unlike the grid form, each row has three cells: description, parameters, and the check
		// tree from recursivelyCheck.
		NodeList stepsNodeList = getTestcaseProcedureXmlToStepsNodeList(procedureXml);
		
		StringBuffer temp = new StringBuffer();
		temp.append("[table]");
		temp.append("[tr][th]Steps[/th][th]Parameters[/th][th]Checks[/th][/tr]");
		for (int stepIndex=0; stepIndex < stepsNodeList.getLength(); stepIndex++) {

			temp.append("[tr]");
			
			// STEP NODE
			Node stepNode = stepsNodeList.item(stepIndex);
			
			temp.append("[td]");
			String description 
				= CTextUtils.unescapeAttributeString(CXmlDocumentFactory
					.getNodeStringValueFromXPath(stepNode, "@description"));
			temp.append(description+"[/td]");

			temp.append("[td]");
			// Only parameter objects under a direct parameters child of the step are listed here,
			// even though the variable is named checkNodeList.
			NodeList checkNodeList 
				= CXmlDocumentFactory
					.getNodeObjListFromXPath(stepNode, "object[@type='parameters']/object[@type='parameter']");				
			
			// When there are no parameters, no list tags are written and the cell is left empty.
			if (checkNodeList.getLength() > 0) {
				temp.append("[ul]");
				for (int checkIndex=0; checkIndex < checkNodeList.getLength(); checkIndex++) {
					temp.append("[li]");
					temp.append(CTextUtils.unescapeAttributeString(CXmlDocumentFactory
							.getNodeStringValueFromXPath(
									checkNodeList.item(checkIndex), "@description")));
					temp.append("[/li]");
				}
				temp.append("[/ul]");
			}			
			temp.append("[/td]");
			temp.append("[td]");
			Node checkRootNode = CXmlDocumentFactory
					.getNodeFromXPath(stepNode, "object[@type='checks']");				
			// If the step has no checks object, the cell stays empty. The call passes isRoot as
			// true so that top-level operator labels are not wrapped in a list.
			if (checkRootNode != null) {
				recursivelyCheck(checkRootNode, temp, true);
			}			
			
			temp.append("[/td]");
			
			temp.append("[/tr]");
		}
		temp.append("[/table]");

		return temp.toString();
	}		
	
	
	
	public static String testGherkinJsonToHtml(String testcaseData, Hashtable hashTable){
		
		// The other numbers in statement types are not tested, so those statements stay in
		// whatever column the last feature, background or when statement chose.
		int FEATURE = 1;
		
		int BACKGROUND = 2;
		int WHEN_STEP = 3;
		
		int GIVEN_COLUMN = 1;
		int WHEN_THEN_COLUMN = 2;
		
		JSONObject testcaseDataJsonObj = new JSONObject(testcaseData);
	
		JSONArray featuresJsonArr = testcaseDataJsonObj.getJSONArray("Features");
		
		StringBuffer htmlOut = new StringBuffer();
		
		// Loop on features
		for (int i=0; i < featuresJsonArr.length(); i++) {		
			
			JSONObject featureJsonObject = featuresJsonArr.getJSONObject(i);
			
			htmlOut.append("[b]Feature: "+featureJsonObject.getString("name")+"[/b]" + "\n");
			
			JSONArray scenarios = featureJsonObject.getJSONArray("Scenarios");
				
			// Loop on all the scenarios
			for (int ii=0; ii < scenarios.length(); ii++) {				
			
				JSONObject scenarioJsonObject = scenarios.getJSONObject(ii);
				
				htmlOut.append("[b]Scenario: "+scenarioJsonObject.getString("name")+"[/b]");
				
				htmlOut.append("[table]");
				htmlOut.append("[tr][th]Steps[/th][th]Checks[/th][/tr]");
				
				// LOOP current scenario statements
				
				JSONArray currentScenarioStatements = scenarioJsonObject.getJSONArray("statements");
				
				// The column resets to the given column at the start of each scenario. For
				// example, types 2, 3, 4 land in the given, when/then and when/then columns.
				int currentColumn = GIVEN_COLUMN;
				for (int iii=0; iii < currentScenarioStatements.length(); iii++) {	
						
					JSONObject currentScenarioStep = currentScenarioStatements.getJSONObject(iii);
					
					String stepId = currentScenarioStep.getString("id");								
					
					int stepType =  currentScenarioStep.getInt("type");				
					
					// The key joins type and id, so type 3 with id "7" looks up "3_7". A missing
					// key yields null, which the string concatenation below writes out as the text
					// null.
					String stepDescription = (String)hashTable.get(stepType+"_"+stepId);
					
					htmlOut.append("[tr]");
					
					// other statement types stay in the current column
					if (stepType == FEATURE) {
						currentColumn = GIVEN_COLUMN;
					}else if (stepType == BACKGROUND) {
						currentColumn = GIVEN_COLUMN;							
					}else if (stepType == WHEN_STEP) {
						currentColumn = WHEN_THEN_COLUMN;  
					}
					
					if (currentColumn == GIVEN_COLUMN) {
						htmlOut.append("[td]"+stepDescription+"[/td][td][/td]");
					}else {
						htmlOut.append("[td][/td][td]"+stepDescription+"[/td]");
					}
					
					htmlOut.append("[/tr]");
				}
				
				htmlOut.append("[/table]");
				
				// org.json's get throws JSONException for an absent key rather than returning
				// null, so a missing examples key ends up in the catch. An exception raised
				// partway through the example loop is caught too, and any output already appended
				// stays in htmlOut.
				try {
					if (scenarioJsonObject.get("examples") != null){
						
						JSONArray currentScenarioExamples = scenarioJsonObject.getJSONArray("examples");
						
						for (int iii=0; iii < currentScenarioExamples.length(); iii++) {			
							
							JSONObject scenarioExampleJsonObj = currentScenarioExamples.getJSONObject(iii);
							
							// Each example is headed with the scenario's name, not with any name
							// the example itself carries.
							htmlOut.append("Example: "+ scenarioJsonObject.getString("name"));							
			
							JSONArray exampleRow = scenarioExampleJsonObj.getJSONArray("rows");
							
							htmlOut.append("[pre]");
							
							for (int jjj=0; jjj < exampleRow.length(); jjj++) {
								// Each row must be a string, since getString is used, and it is
								// written on its own line inside the preformatted block.
								htmlOut.append(exampleRow.getString(jjj) +"\n");
							}
							
							htmlOut.append("[/pre]\n");
						}						
						
					}
					
				}catch (JSONException e) {
					// scenario without examples
				}
								
			}
			
			// A blank line separates consecutive features.
			htmlOut.append("\n");
		}

		return htmlOut.toString();
		
	}
	
	/**
	 * Writes the direct check children as one list, then each direct operator child as a bold
	 * label followed by a recursive render of its contents. At the root, labels are appended bare;
	 * below the root, each operator becomes a list item inside a surrounding list. For example,
	 * root checks holding check A and an and operator with checks B and C gives
	 * [ul][li]A[/li][/ul][b][AND][/b][ul][li]B[/li][li]C[/li][/ul].
	 */
	public static void recursivelyCheck(Node checkRootNode, StringBuffer temp, boolean isRoot) {

		// "object[@type='check']"
		NodeList checkElemNodeList 
			= CXmlDocumentFactory
				.getNodeObjListFromXPath(checkRootNode, "object[@type='check']");
		if (checkElemNodeList.getLength() > 0) {
			temp.append("[ul]");
			for (int checkElemNodeCounter = 0; checkElemNodeCounter < checkElemNodeList.getLength(); checkElemNodeCounter++) {
				Node checkElemNode = checkElemNodeList.item(checkElemNodeCounter);
				NamedNodeMap checkElemNodeAttrList =  checkElemNode.getAttributes();
				// Each check must carry a description attribute, because getNamedItem returns null
				// when it is absent and getNodeValue is called on the result directly.
				String checkElemNodeDescriptionValue 
					= CTextUtils.unescapeAttributeString(checkElemNodeAttrList.getNamedItem("description").getNodeValue());
				temp.append("[li]"+checkElemNodeDescriptionValue+"[/li]");
			}
			temp.append("[/ul]");
		}

		// "object[@type='operator']"
		NodeList checkOperatorNodeList 
			= CXmlDocumentFactory
				.getNodeObjListFromXPath(checkRootNode, "object[@type='operator']");
		
		if (checkOperatorNodeList.getLength() > 0) {
			if (isRoot==false) {
				temp.append("[ul]");
			}
			for (int checkElemNodeCounter = 0; checkElemNodeCounter < checkOperatorNodeList.getLength(); checkElemNodeCounter++) {
				Node operatorNode = checkOperatorNodeList.item(checkElemNodeCounter);
				NamedNodeMap checkElemNodeAttrList =  operatorNode.getAttributes();
				String operatorValue 
					= checkElemNodeAttrList.getNamedItem("operator").getNodeValue();
				// The match is case-sensitive, and an operator whose value is not and, or or not
				// is skipped along with everything beneath it. Its empty slot is still enclosed by
				// the surrounding list tags when isRoot is false.
				if (operatorValue.equals("and")) {
					if (isRoot==false) {
						temp.append("[li]");
					}
					temp.append("[b][AND][/b]");
					// Passing false here makes every deeper level wrap its operators in list
					// items, so nesting depth shows up as nested lists.
					recursivelyCheck(operatorNode, temp, false);
					if (isRoot==false) {
						temp.append("[/li]");
					}
				}else if (operatorValue.equals("or")) {
					if (isRoot==false) {
						temp.append("[li]");
					}
					temp.append("[b][OR][/b]");
					recursivelyCheck(operatorNode, temp, false);
					if (isRoot==false) {
						temp.append("[/li]");
					}
				}else if (operatorValue.equals("not")) {
					if (isRoot==false) {
						temp.append("[li]");
					}
					temp.append("[b][NOT][/b]");
					recursivelyCheck(operatorNode, temp, false);
					if (isRoot==false) {
						temp.append("[/li]");
					}
				}
			}	
			if (isRoot==false) {
				temp.append("[/ul]");
			}
		}
	}
}
