/*
 * Carries one SUT row in public fields set once by the constructor; toString formats name, version
 * and coverage, for example (App 2.0:75%), and leaves the frozen flag out.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One SUT row (function 1030): name, version, coverage and freeze flag.
 */
public class SutRecord extends CDescriptor {

    public String name;
    public String version;
    public short coverage;
    public short frozen;

    public SutRecord(String pName, String pVersion, short pCoverage, short pFrozen) {
        this.name = pName;
        this.version = pVersion;
        this.coverage = pCoverage;
        this.frozen = pFrozen;
    }

    public String toString() {
        return "(" + name + " " + version + ":" + coverage + "%)";
    }
}
