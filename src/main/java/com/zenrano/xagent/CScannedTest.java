/*
 * Holds a scanned test with its name, its canonical and relative paths, its description and its
 * testcases. Identity rests on the name and relative path alone, so two scans of the same test at
 * different canonical paths are equal.
 */
package com.zenrano.xagent;

import java.util.Vector;

/**
 * A scanned test and its scanned testcases.
 */
public class CScannedTest {
    private final String name;
    private final String canonicalPath;
    private final String relativePath;
    private final String description;
    private final Vector scannedTestcases;

    public CScannedTest(String name, String path) {
        // The path fills both the canonical and the relative path, and the description is empty.
        this(name, path, path, "");
    }

    public CScannedTest(String name, String path, String treeRelativePath, String description) {
        this.name = name;
        this.canonicalPath = path;
        this.relativePath = treeRelativePath;
        this.description = description;
        this.scannedTestcases = new Vector();
    }

    /**
     * The index is only stored in the testcase; items are kept in the order they are added, not
     * sorted by index.
     */
    public void addScannedTestcase(int index, String testcaseName) {
        scannedTestcases.add(new CScannedTestcase(index, testcaseName));
    }

    public void addScannedTestcase(int index, String testcaseName, String description) {
        scannedTestcases.add(new CScannedTestcase(index, testcaseName, description));
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        // Example: relative path "suite", name "login", path "/x/login" gives "* suite/login
        // (canonicalPath=/x/login)", followed by one line per testcase.
        result.append("\n* " + relativePath + "/" + name + " (canonicalPath=" + canonicalPath + ")\n");
        for (int i = 0; i < scannedTestcases.size(); i++) {
            result.append("  - " + scannedTestcases.get(i) + "\n");
        }

        return result.toString();
    }

    /**
     * Two scanned tests are equal when their name and relative path are equal.
     */
    @Override
    public boolean equals(Object other) {
        // A null name or relative path here throws NullPointerException, although hashCode accepts
        // nulls.
        if (!(other instanceof CScannedTest)) return false;

        if (!(name.equals(((CScannedTest) other).getName())) ||
                !(relativePath.equals(((CScannedTest) other).getRelativePath()))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Consistent with equals: based on the name and relative path.
     */
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal tests hash alike in hash-based collections.
        int result = (name == null) ? 0 : name.hashCode();
        result = 31 * result + ((relativePath == null) ? 0 : relativePath.hashCode());
        return result;
    }

    public int getNbScannedTestcases() {
        return scannedTestcases.size();
    }


    public String getName() {
        return name;
    }

    public String getCanonicalPath() {
        return canonicalPath;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the internal Vector itself, so changes made by a caller change this test's
     * testcases.
     */
    public Vector getScannedTestcaseVector() {
        return scannedTestcases;
    }
}
