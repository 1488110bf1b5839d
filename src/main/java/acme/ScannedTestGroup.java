package acme;

import java.util.Vector;

/**
 * Scanned folder with its testcases and child groups.
 */
class ScannedTestGroup {
    String name;
    String description;
    Vector tags;
    Vector scenarios;

    public ScannedTestGroup(String name, String canonicalPath, Vector testcases) {
        this.name = name;
        this.description = canonicalPath;
        this.tags = testcases;
        scenarios = new Vector();
    }
}
