package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One requirement row of the tree and coverage queries (functions 1032 and 1033): name, status,
 * priority, coverage, risk and freeze state. Specification rows use the same class
 * (SpecificationData).
 */
public class RequirementData extends CDescriptor {

    public String name;
    public short status;
    public short priority;
    // coverage percentage of the requirement (0-100)
    public short coverage;
    // risk level; from the four risk factors when they are given
    public short risk;
    public short riskUsage;
    public short riskComplexity;
    public short riskMaturity;
    public short riskImpact;
    public short freezeStatus;
    // requirement type id, -1 when the query gives none
    public short typeId;
    public String url;

    /**
     * Row with a single risk column.
     */
    public RequirementData(String pName, short pStatus, short pPriority, short pCoverage, short pRisk, short pFreezeStatus, int pTypeId, String pUrl) {
        this.name = pName;
        this.status = pStatus;
        this.priority = pPriority;
        this.coverage = pCoverage;
        // This constructor leaves the four risk factors at 0; only risk is set.
        this.risk = pRisk;
        this.freezeStatus = pFreezeStatus;
        this.url = pUrl;
        // The cast keeps the low 16 bits: -1 stays -1, but 70000 would become 4464.
        this.typeId = (short) pTypeId;
    }

    /**
     * Row with the four risk factors; the risk level is worked out from them.
     */
    public RequirementData(String pName, short pStatus, short pPriority, short pCoverage, short pUsage, short pComplexity, short pMaturity, short pImpact, short pFreezeStatus, int pTypeId, String pUrl) {
        this.name = pName;
        this.status = pStatus;
        this.priority = pPriority;
        this.coverage = pCoverage;
        this.riskUsage = pUsage;
        this.riskComplexity = pComplexity;
        this.riskMaturity = pMaturity;
        this.riskImpact = pImpact;
        this.freezeStatus = pFreezeStatus;
        this.url = pUrl;
        // The risk level is derived from the four factors, so in this constructor risk always
        // matches them.
        this.risk = RequirementUtils.getRiskLevelForScore(RequirementUtils.computeRiskScore(pUsage, pComplexity, pMaturity, pImpact));
        this.typeId = (short) pTypeId;
    }

    public String toString() {
        // E.g. "(Login:10/20/50%/2)" for name Login, status 10, priority 20, coverage 50 and risk
        // 2.
        return "(" + name + ":" + status + "/" + priority + "/" + coverage + "%/" + risk + ")";
    }
}
