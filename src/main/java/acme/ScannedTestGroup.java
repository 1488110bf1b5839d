package acme;

import java.util.Vector;

/**
 * A feature read from a feature file: its name, description, tags and scenarios.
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
