/*
 * Holds one requirement or specification as a tree node: the type, id, name, freeze and selection
 * state kept by NodeInfo2, plus status, priority, coverage, weights, scores and per-result test
 * counts. Most members only store or return a field that other code fills and reads. The node
 * computes values itself only in refreshDisplay, which folds the five raw result counts into the
 * test totals shown, and in copySpecificationNode, which builds a partial duplicate. Both
 * constructors create the test-id and linked-node lists, so neither is null after construction.
 */
package acme;

import com.zenrano.xcommon.CCoverageStats;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Tree node of a requirement/specification: the NodeInfo2 identity plus the status, priority,
 * coverage and test-result counts the coverage trees and reports show.
 */
public class SpecificationNode extends NodeInfo2
{
    /**
     * Priority code; getValue renders it as plain text, so a priority of 3 is shown as "3".
     */
    protected short priority;
    /**
     * Set with coverage by the full constructor but changed on its own through setCoveragePercent;
     * copySpecificationNode hands this value, not coverage, to the copy's constructor.
     */
    protected short coveragePercent;
    protected long totalWeight;
    protected short coverageEstimate;
    /**
     * Display counts written only by refreshDisplay; they stay at their old values after the raw
     * counts below change until refreshDisplay runs again.
     */
    protected int allTests;
    protected int passedTests;
    protected int failedTests;
    protected int uncontrolledTests;
    protected int todoTests;
    protected int orderValue;
    /**
     * Raw result counts that refreshDisplay reads; notExecutableCount only feeds the overall
     * total.
     */
    protected int passedCount;
    protected int failedCount;
    protected int indefiniteCount;
    protected int notExecutedCount;
    protected int notExecutableCount;
    /**
     * Ids of the linked tests; getItems and copySpecificationNode copy this list rather than hand
     * it out.
     */
    protected ArrayList testIds;
    /**
     * Int coverage, started from the same value as coveragePercent but updated independently
     * through setCoverage.
     */
    protected int coverage;
    protected short statusCode;
    protected short status;
    protected int quality;
    protected int coveredLinkCount;
    protected CCoverageStats coverageStats;
    protected int[] statusStatistics;
    protected int[] priorityStatistics;
    protected double weightedCoverage;
    protected int nbSpecifications;
    protected int nbRequirements;
    protected double totalScore;
    protected long totalSize;
    protected int[] chosenMatrix;
    protected int[] desiredMatrix;
    protected short averageScore;
    protected int count;
    protected String comment;
    protected int extra1;
    protected int extra2;
    protected int extra3;
    protected int extra4;
    protected int extra5;
    protected int itemCount;
    protected double earnedWeight;
    protected short coverageValue;
    protected long coverageSum;
    protected int[] statusCounts;
    protected int[] priorityCounts;
    protected int estimated;
    protected int progress;
    protected boolean accessible;
    protected ArrayList linkedNodes;
    protected int weight;
    protected int versionNumber;
    protected int revisionNumber;
    protected double coveredWeight;
    protected int nbTests;
    protected int size;
    protected int score;
    protected int testCount;

    public SpecificationNode(short pType, int pId, String pName)
    {
        // Identity only: status, priority and coverage stay zero here, while both lists start
        // empty so later reads do not meet null.
        super(pType, pId, pName);
        testIds = new ArrayList();
        linkedNodes = new ArrayList();
    }

    /**
     * @param pCoverage coverage percentage
     * @param pTestIds  ids of the tests linked to the node
     * @param pState    freeze status of the node (0 = neither frozen nor signed, 1 = frozen, 2 = signed)
     */
    public SpecificationNode(short pType, int pId, String pName, short pStatus, short pPriority, short pCoverage, ArrayList pTestIds, short pState)
    {
        super(pType, pId, pName);
        status = pStatus;
        priority = pPriority;
        coverage = pCoverage;
        // Both coverage fields start from the same percentage; afterwards setCoverage and
        // setCoveragePercent move them separately.
        coveragePercent = pCoverage;
        // A non-null list is kept as given, not copied, so later changes made by the caller show
        // through getTestIds; null becomes a fresh empty list.
        testIds = (pTestIds == null) ? new ArrayList() : pTestIds;
        freezeStatus = pState;
        linkedNodes = new ArrayList();
    }

    public short getPriority()
    {
        return priority;
    }

    public short getCoveragePercent()
    {
        return coveragePercent;
    }

    public void setTotalWeight(long pTotalWeight)
    {
        totalWeight = pTotalWeight;
    }

    public short getCoverageEstimate()
    {
        return coverageEstimate;
    }

    public int getOrderValue()
    {
        return orderValue;
    }

    public ArrayList getTestIds()
    {
        return testIds;
    }

    public void setCoverage(int pCoverage)
    {
        coverage = pCoverage;
    }

    public short getStatusCode()
    {
        return statusCode;
    }

    public short getStatus()
    {
        return status;
    }

    public int getCoveredLinkCount()
    {
        return coveredLinkCount;
    }

    public short getNodeType()
    {
        // Returns the same inherited type value as getTypeId.
        return type;
    }

    public void setCoverageStats(CCoverageStats pCoverageStats)
    {
        coverageStats = pCoverageStats;
    }

    public void setStatusStatistics(int[] pStatusStatistics)
    {
        statusStatistics = pStatusStatistics;
    }

    public void setPriorityStatistics(int[] pPriorityStatistics)
    {
        priorityStatistics = pPriorityStatistics;
    }

    public void setPriority(short pPriority)
    {
        priority = pPriority;
    }

    public void setStatus(short pStatus)
    {
        status = pStatus;
    }

    public void setWeightedCoverage(double pWeightedCoverage)
    {
        weightedCoverage = pWeightedCoverage;
    }

    public int getNbSpecifications()
    {
        return nbSpecifications;
    }

    public int getNbRequirements()
    {
        return nbRequirements;
    }

    public double getTotalScore()
    {
        return totalScore;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public int[] getChosenMatrix()
    {
        return chosenMatrix;
    }

    public int[] getDesiredMatrix()
    {
        return desiredMatrix;
    }

    public void setNbRequirements(int pNbRequirements)
    {
        nbRequirements = pNbRequirements;
    }

    public void setNbSpecifications(int pNbSpecifications)
    {
        nbSpecifications = pNbSpecifications;
    }

    public void setTotalScore(double pTotalScore)
    {
        totalScore = pTotalScore;
    }

    public void setTotalSize(long pTotalSize)
    {
        totalSize = pTotalSize;
    }

    public void setAverageScore(short pAverageScore)
    {
        averageScore = pAverageScore;
    }

    public void setChosenMatrix(int[] pChosenMatrix)
    {
        chosenMatrix = pChosenMatrix;
    }

    public void setDesiredMatrix(int[] pDesiredMatrix)
    {
        desiredMatrix = pDesiredMatrix;
    }

    public short getFilterSelectState()
    {
        return filterState;
    }

    public boolean isSelectStateLocked()
    {
        return locked;
    }

    /** the priority, shown in the tree's priority column (SpecificationTreeModel's value column). */
    public String getValue()
    {
        return String.valueOf(priority);
    }

    public int getCount()
    {
        return count;
    }

    public String getLabel()
    {
        return name;
    }

    /** the ids of the tests linked to the node, listed in the traceability matrix. */
    public Vector getItems()
    {
        // A new Vector is built on each call, so adding to or removing from it leaves testIds
        // unchanged, though the id objects themselves are shared.
        return new Vector(testIds);
    }

    public String getComment()
    {
        return comment;
    }

    public void setItemCount(int pItemCount)
    {
        itemCount = pItemCount;
    }

    public void setEarnedWeight(double pEarnedWeight)
    {
        earnedWeight = pEarnedWeight;
    }

    public short getCoverageValue()
    {
        return coverageValue;
    }

    public void setCoverageSum(long pCoverageSum)
    {
        coverageSum = pCoverageSum;
    }

    public short getTypeId()
    {
        return type;
    }

    public short getState()
    {
        // Returns the freeze status passed to the full constructor as pState.
        return freezeStatus;
    }

    public void setCoveragePercent(short pCoveragePercent)
    {
        coveragePercent = pCoveragePercent;
    }

    public void setStatusCounts(int[] pStatusCounts)
    {
        statusCounts = pStatusCounts;
    }

    public void setPriorityCounts(int[] pPriorityCounts)
    {
        priorityCounts = pPriorityCounts;
    }

    public int getEstimated()
    {
        return estimated;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setAccessible(boolean pAccessible)
    {
        accessible = pAccessible;
    }

    public int getWeight()
    {
        return weight;
    }

    public void setVersionNumber(int pVersionNumber)
    {
        versionNumber = pVersionNumber;
    }

    public void setRevisionNumber(int pRevisionNumber)
    {
        revisionNumber = pRevisionNumber;
    }

    public void setCoveredWeight(double pCoveredWeight)
    {
        coveredWeight = pCoveredWeight;
    }

    public double getCoveredWeight()
    {
        return coveredWeight;
    }

    public long getTotalWeight()
    {
        return totalWeight;
    }

    public int getNbTests()
    {
        return nbTests;
    }

    public int getSize()
    {
        return size;
    }

    public int getScore()
    {
        return score;
    }

    /** copy of this node with the same identity, status, priority and coverage. */
    public SpecificationNode copySpecificationNode()
    {
        // The test-id list is copied so the two nodes can change their links independently. The
        // constructor fills coverage from coveragePercent, and the next lines overwrite it with
        // this node's own coverage so both fields match the source. Counts, scores, statistics,
        // comment and linked nodes are not copied and keep their defaults, with an empty
        // linked-node list.
        SpecificationNode lCopy = new SpecificationNode(type, id, name, status, priority, coveragePercent, new ArrayList(testIds), freezeStatus);
        lCopy.locked = locked;
        lCopy.selectState = selectState;
        lCopy.filterState = filterState;
        lCopy.choiceState = choiceState;
        lCopy.coverage = coverage;
        lCopy.totalWeight = totalWeight;
        lCopy.coveredWeight = coveredWeight;
        return lCopy;
    }

    /**
     * Recomputes the test counts shown in the tree from the pass/fail counts.
     */
    public void refreshDisplay()
    {
        // With 4 passed, 1 failed, 2 indefinite, 3 not executed and 1 not executable, allTests
        // becomes 11 and the four other display counts become 4, 1, 2 and 3. Not-executable tests
        // appear only in the total.
        allTests = passedCount + failedCount + indefiniteCount + notExecutedCount + notExecutableCount;
        passedTests = passedCount;
        failedTests = failedCount;
        uncontrolledTests = indefiniteCount;
        todoTests = notExecutedCount;
    }

    public void setTestCount(int pTestCount)
    {
        testCount = pTestCount;
    }

    public void setWeight(int pWeight)
    {
        weight = pWeight;
    }
}
