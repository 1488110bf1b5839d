/*
 * Holds one test row's details as public fields. For name Login, 4 cases, priority 1, status 2 and
 * executability 0, toString gives "(Login:4 test cases, 1/2/0)".
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One test row (function 1071): name, number of test cases, priority, freeze state, status,
 * executability and test type.
 */
public class TestDetails extends CDescriptor {

    public String name;
    public int testCaseCount;
    public short priority;
    public short freeze;
    public short status;
    public short executability;
    public int testType;

    public TestDetails(String pName, int pTestCaseCount, short pPriority, short pFreeze, short pStatus, short pExecutability, int pTestType) {
        this.name = pName;
        this.testCaseCount = pTestCaseCount;
        this.priority = pPriority;
        this.freeze = pFreeze;
        this.status = pStatus;
        this.executability = pExecutability;
        this.testType = pTestType;
    }

    /**
     * freeze and testType are kept but left out of this text.
     */
    public String toString() {
        return "(" + name + ":" + testCaseCount + " test cases, " + priority + "/" + status + "/" + executability + ")";
    }
}
