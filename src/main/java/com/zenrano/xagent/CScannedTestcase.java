/*
 * Value object for one testcase of a scanned test: its position index, its name and an optional
 * description that defaults to empty.
 */
package com.zenrano.xagent;

/**
 * Sub-element of a scanned test.
 */
public class CScannedTestcase {
    private final int index;
    private final String name;
    private final String description;

    public CScannedTestcase(int index, String name) {
        this(index, name, "");
    }

    public CScannedTestcase(int index, String name, String description) {
        this.index = index;
        this.name = name;
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "\t" + index + " - " + name;
    }
}
