package com.zenrano.xagent;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Test in execution.
 */
public class CTestExecution {
    private final int id;
    private final String name;
    private final String treePath;
    private String canonicalPath;
    private String additionalInfo;
    private Vector testcaseExecutions; // vector of CTestcaseExecution elements

    /**
     * Constructor.
     * @param id       the executed test's id.
     * @param name     the test name.
     * @param treePath the tree path of test.
     */
    public CTestExecution(int id, String name, String treePath) {
        this.id = id;
        this.name = name;
        this.treePath = treePath;
        // Canonical path and additional info start empty and are filled by updateAdditionalInfos.
        canonicalPath = "";
        additionalInfo = "";
        testcaseExecutions = new Vector();
    }

    /**
     * Constructor from an XML node.
     * @param testExecNode the XML node representing the executed test.
     */
    public CTestExecution(Node testExecNode) {
        NamedNodeMap attributes = testExecNode.getAttributes();

        // Missing id, name or treePath attributes throw NullPointerException; a non-numeric id
        // throws NumberFormatException.
        this.id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
        this.name = attributes.getNamedItem("name").getNodeValue();
        this.treePath = attributes.getNamedItem("treePath").getNodeValue();
        canonicalPath = "";
        additionalInfo = "";
        this.testcaseExecutions = new Vector();

        NodeList childNodes = CXmlDocumentFactory.getNodeObjListFromXPath(testExecNode, "testcase");
        for (int i = 0; i < childNodes.getLength(); i++) {
            addTestcaseExecution(childNodes.item(i));
        }
    }

    /**
     * Constructor from a JSON object.
     *
     * @param testExecution the JSON object representing the executed test.
     */
    public CTestExecution(JSONObject testExecution, Hashtable processingServers) {
        // These fields are read outside the try, so a missing key or bad id throws out of the
        // constructor.
        this.id = Integer.parseInt(testExecution.getString("id"));
        this.name = testExecution.getString("name");
        this.treePath = testExecution.getString("treePath");
        this.canonicalPath = testExecution.getString("canonicalPath");
        this.additionalInfo = testExecution.getString("additionalInfos");
        this.testcaseExecutions = new Vector();
        try {
            Object testCases = testExecution.get("testcase");
            if (testCases != null) {
                JSONArray testCasesArray = CConversionUtils.jsonConvertToArrayIfNeeded(testCases);
                // A null array is only logged; the following loop then throws, and the catch below
                // reports it.
                if (testCasesArray == null) {
                    System.out.println("Unexpected testcase!");
                }
                for (int i = 0; i < testCasesArray.length(); i++) {
                    JSONObject testcase = testCasesArray.getJSONObject(i);
                    int p = testcase.getInt("id");
                    if (processingServers.get(p) != null) {
                        testcase.put("additionalInfos", processingServers.get(p));
                    } else {
                        testcase.put("additionalInfos", "");
                    }
                    addTestcaseExecution(testcase);
                }
            }
        } catch (JSONException e) {
            System.err.println("JSONException occured! " + e);
        } catch (Exception e) {
            System.err.println("Exception occured! " + e);
        }
    }


    public void updateAdditionalInfos(Hashtable sqt, Hashtable additionalInfosTestExecution, Hashtable additionalInfosTestcase) {
        // Tables are keyed by Integer id; a missing entry sets the field to null, unlike
        // testcases, which fall back to "".
        canonicalPath = (String) sqt.get(this.id);
        additionalInfo = (String) additionalInfosTestExecution.get(this.id);
        for (int i = 0; i < testcaseExecutions.size(); ++i) {
            CTestcaseExecution element = (CTestcaseExecution) testcaseExecutions.get(i);
            element.updateAdditionalInfos(additionalInfosTestcase);
        }
    }

    /**
     * Adds a testcase execution read from an XML node.
     * @param testExecution the XML node representing the executed testcase.
     */
    public void addTestcaseExecution(Node testExecution) {
        testcaseExecutions.add(new CTestcaseExecution(testExecution));
    }

    public void addTestcaseExecution(JSONObject testcaseExecution) {
        testcaseExecutions.add(new CTestcaseExecution(testcaseExecution));
    }

    /**
     * Adds a testcase execution.
     * @param id            the executed testcase id.
     * @param name          the testcase name.
     * @param index         the index for this testcase (position in the parent test).
     */
    public void addTestcaseExecution(int id, String name, int index, boolean devCompleted, boolean authCompleted) {
        testcaseExecutions.add(new CTestcaseExecution(id, name, index, devCompleted, authCompleted));
    }

    /**
     * Sets the vector of testcases composing this test.
     * @param testcases the vector of CTestcaseExecution elements.
     */
    public void setTestcaseExecutionVector(Vector testcases) {
        // Keeps the given vector itself; later changes to it show through this object.
        testcaseExecutions = testcases;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("* " + canonicalPath + " (" + id + ") " + name + " {" + additionalInfo + "} [" + treePath + "]");
        result.append("\n");
        for (int i = 0; i < testcaseExecutions.size(); i++) {
            result.append(testcaseExecutions.get(i));
            if (i < (testcaseExecutions.size() - 1)) {
                result.append("\n");
            }
        }
        return result.toString();
    }

    public int getNbTestcases() {
        return testcaseExecutions.size();
    }


    public int getId() {
        return id;
    }

    public String getCanonicalPath() {
        return canonicalPath;
    }

    public String getTreePath() {
        return treePath;
    }

    public String getName() {
        return name;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public Vector getTestcaseExecutionVector() {
        return testcaseExecutions;
    }

}
