package acme;

import java.util.Vector;

/**
 * Scanned folder with its testcases and child groups.
 */
class ScannedTestGroup {
    String name;
    String canonicalPath;
    Vector testcases;
    Vector children;

    public ScannedTestGroup(String name, String canonicalPath, Vector testcases) {
        this.name = name;
        this.canonicalPath = canonicalPath;
        this.testcases = testcases;
        children = new Vector();
    }
}
