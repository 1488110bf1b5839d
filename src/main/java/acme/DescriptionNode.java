/*
 * Holds a test id, a description and a content string, all set once in the constructor with no
 * setters. toString returns the description, so any view that renders this object as text shows
 * it. Each getter writes a level 4 trace before returning its value.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

public class DescriptionNode implements ImportTask {

    private int testId;
    private String description;
    private String content;

    public DescriptionNode(int id, String description, String content) {
        this.testId = id;
        this.description = description;
        this.content = content;
    }

    @Override
    public String toString() {
        return description;
    }

    public int getTestId() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node data]  ", "getting id...");
        return testId;
    }

    public String getDescription() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node data]  ", "getting description...");
        return description;
    }

    public String getContent() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node data]  ", "getting content...");
        return content;
    }
}
