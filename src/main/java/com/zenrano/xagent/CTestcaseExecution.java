/*
 * One executed testcase: its id, name, position index, two completion flags and extra information
 * text. It can be built from plain values, from XML attributes or from a JSON object. Every field
 * except the extra information is fixed at construction, and updateAdditionalInfos replaces that
 * text from a table keyed by testcase id.
 */
package com.zenrano.xagent;

import java.util.Hashtable;

import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Testcase in execution.
 */
public class CTestcaseExecution {
    private final int id;
    private final String name;
    private final int index;
    private final boolean devCompleted;
    private final boolean authCompleted;
    private String additionalInfo;

    /**
     * Constructor.
     *
     * @param id   the testcase's id.
     * @param name the testcase name.
     * @param index the index for this testcase (testcase's position in the parent test).
     */
    public CTestcaseExecution(int id, String name, int index, boolean devCompleted, boolean authCompleted) {
        this.id = id;
        this.name = name;
        this.index = index;
        this.devCompleted = devCompleted;
        this.authCompleted = authCompleted;
        // Additional info starts empty for the value and XML constructors; only the JSON
        // constructor and updateAdditionalInfos set it.
        additionalInfo = "";
    }

    /**
     * Constructor from an XML node.
     * @param testcaseExecution the XML node representing the executed testcase.
     */
    public CTestcaseExecution(Node testcaseExecution) {
        // All five attributes are required: a missing one makes getNamedItem return null and the
        // read throws NullPointerException.
        NamedNodeMap attributes = testcaseExecution.getAttributes();

        this.id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
        this.name = attributes.getNamedItem("name").getNodeValue();
        this.index = Integer.parseInt(attributes.getNamedItem("index").getNodeValue());
        // Boolean.parseBoolean gives true only for "true", in any letter case; any other text,
        // such as "yes", gives false.
        this.devCompleted = Boolean.parseBoolean(attributes.getNamedItem("devCompleted").getNodeValue());
        this.authCompleted = Boolean.parseBoolean(attributes.getNamedItem("authCompleted").getNodeValue());
        additionalInfo = "";
    }

    /**
     * Every value is read as a string and converted here; "additionalInfos" is read as given, so a
     * caller must put it in the object first.
     */
    public CTestcaseExecution(JSONObject testcaseExecution) {
        this.id = Integer.parseInt(testcaseExecution.getString("id"));
        this.name = testcaseExecution.getString("name");
        this.index = Integer.parseInt(testcaseExecution.getString("index"));
        this.devCompleted = testcaseExecution.getString("devCompleted").equalsIgnoreCase("true");
        this.authCompleted = testcaseExecution.getString("authCompleted").equalsIgnoreCase("true");
        this.additionalInfo = testcaseExecution.getString("additionalInfos");
    }

    /**
     * The int id is boxed to an Integer key for the lookup, so the table must use Integer keys; an
     * id that is not found resets the text to empty.
     */
    public void updateAdditionalInfos(Hashtable additionalInfosTestcase) {
        if (((String) additionalInfosTestcase.get(this.id)) != null) {
            additionalInfo = (String) additionalInfosTestcase.get(this.id);
        } else {
            additionalInfo = "";
        }
    }


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public boolean isDevCompleted() {
        return devCompleted;
    }

    public boolean isAuthCompleted() {
        return authCompleted;
    }

    @Override
    public String toString() {
        // Example: index 2, name "login", id 17, dev true, auth false and empty info give "   > 2
        // - login (17) dev=true auth=false {}".
        return "   > " + index + " - " + name + " (" + id + ") dev=" + devCompleted + " auth=" + authCompleted + " {" + additionalInfo + "}";
    }
}
