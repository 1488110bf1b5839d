package acme;

/**
 * One specification row (function 1034): name, status, priority, coverage and freeze state. It is the
 * requirement row (RequirementData) without risk data.
 */
public class SpecificationData extends RequirementData {

    public SpecificationData(String pName, short pStatus, short pPriority, short pCoverage, short pFreezeStatus) {
        // The risk values are filled with -1, -1 and an empty string, since a specification
        // carries no risk data.
        super(pName, pStatus, pPriority, pCoverage, (short) -1, pFreezeStatus, -1, "");
    }
}
