/*
 * Holds a system-under-test tree node: version, level, SUT count, linked requirement ids, and
 * coverage statistics stored as a rate, a weighted value and a running total, plus five execution
 * status counts. Constructors cascade into the eight-argument or the full-argument form.
 * duplicate, copy and clone all rebuild through the copy constructor. computeScore derives
 * computedScore from the status counts and either grade or rank. Many alias getters and setters
 * map view-specific names onto the same few fields, so writes under different names overwrite each
 * other.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class SutNodeData extends NodeInfo2 implements ImportTask
{
    public int nbSuts;
    public int nbLinkedItems;
    /**
     * Elements are expected to be Integer ids, since countLinkedItems casts each one.
     */
    public ArrayList requirementIds;
    private String version;
    public short level;
    public double weight;
    public long count;
    public short score;
    public long scoreCount;
    public double ratio;
    public long ratioCount;
    public short rank;
    public long rankCount;
    public double average;
    public long averageCount;
    public short grade;
    public long gradeCount;
    public int nbSuccess;
    public int nbFailure;
    public int nbIndefinite;
    public int nbNotExecuted;
    public int nbNotExecutable;
    /**
     * Set only by computeScore, and kept unchanged when computeScore finds no counted results.
     */
    public short computedScore;

    /**
     * Copy constructor.
     * @param SutNodesData the node data to copy
     */
    public SutNodeData(SutNodeData SutNodesData) {
        // requirementIds is passed by reference, so the copy and the source share one list.
        // nbSelected is not passed and starts at 0 in the copy.
        this(	SutNodesData.getType(),
        		SutNodesData.getId(),
        		SutNodesData.getName(),
        		SutNodesData.getVersion(),
        		SutNodesData.getLevel(),
        		SutNodesData.getNbSuts(), 
        		SutNodesData.getRequirementIds(),
        		SutNodesData.getFreezeStatus(),
        		SutNodesData.nbLinkedItems,
        		SutNodesData.weight,
        		SutNodesData.count,
        		SutNodesData.score,
        		SutNodesData.scoreCount,
        		SutNodesData.ratio,
        		SutNodesData.ratioCount,
        		SutNodesData.rank,
        		SutNodesData.rankCount,
        		SutNodesData.average,
        		SutNodesData.averageCount,
        		SutNodesData.grade, 
        		SutNodesData.gradeCount, 
        		SutNodesData.nbSuccess,
        		SutNodesData.nbFailure,
        		SutNodesData.nbIndefinite,
        		SutNodesData.nbNotExecuted,
        		SutNodesData.nbNotExecutable,
        		SutNodesData.computedScore);
    }

    /**
     * Fields level, weight, score, etc. are set with default values.
     */
    public SutNodeData(short type, int id, String name) {
    	// Delegates with an empty version, level 0, a new empty id list and freeze status 0; the
    	// statistics keep Java's default of zero.
    	this(type, id, name, "",(short) 0, 0, new ArrayList(), (short) 0);
    }    
    
    public SutNodeData(short type, int id, String name, String version, short level, ArrayList requirementIds, short freezeStatus) {
    	// nbSuts defaults to 0.
    	this(type, id, name, version, level, 0, requirementIds, freezeStatus);
    }

    /**
     * Sets only identity and structure fields; every statistic and status count stays zero until
     * set.
     */
    public SutNodeData(short type, int id, String name, String version, short level, int nbSuts, ArrayList requirementIds, short freezeStatus) {
        super(type, id, name);
        this.version = version;
        this.level = level;
        this.nbSuts = nbSuts;
        this.freezeStatus = freezeStatus;        
        this.requirementIds = requirementIds;
    }

    public SutNodeData(
        short type
       ,int id
       ,String name
       ,String version
       ,short level
       ,int nbSuts
       ,ArrayList requirementIds
       ,short freezeStatus
       ,int nbLinkedItems
       ,double weight
       ,long count
       ,short score
       ,long scoreCount
       ,double ratio
       ,long ratioCount
       ,short rank
       ,long rankCount
       ,double average
       ,long averageCount
       ,short grade
       ,long gradeCount
       ,int nbSuccess
       ,int nbFailure
       ,int nbIndefinite
       ,int nbNotExecuted
       ,int nbNotExecutable
       ,short computedScore) {
        // Assigns each argument to its same-named field; the copy constructor passes its values in
        // exactly this parameter order.
        super(type, id, name);
        this.version = version;
        this.level = level;
        this.nbSuts = nbSuts;
        this.freezeStatus = freezeStatus;
        this.requirementIds = requirementIds;
        this.nbLinkedItems = nbLinkedItems;
        this.weight = weight;
        this.count = count;
        this.score = score;
        this.scoreCount = scoreCount;
        this.ratio = ratio;
        this.ratioCount = ratioCount;
        this.rank = rank;
        this.rankCount = rankCount;
        this.average = average;
        this.averageCount = averageCount;
        this.grade = grade;
        this.gradeCount = gradeCount;
        this.nbSuccess = nbSuccess;
        this.nbFailure = nbFailure;
        this.nbIndefinite = nbIndefinite;
        this.nbNotExecuted = nbNotExecuted;
        this.nbNotExecutable = nbNotExecutable;
        this.computedScore = computedScore;
    }

    @Override
    public String getUniqueId() {
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node data ]  ", "getting unique Id...");
        // The type name and numeric id are joined with no separator.
        return typeName(type) + id;
    }

    public String getVersion() {
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node data ]  ", "getting version...");
        return version;
    }

    public int getNbSuts() {
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node data ]  ", "getting nbSuts...");
        return nbSuts;
    }
    
    public int getNbLinkedItems() {
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node data ]  ", "getting getNbLinkedItems...");
        return nbLinkedItems;
    }

	public ArrayList getRequirementIds() {
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node data ]  ", "getting requirements Ids...");
		return requirementIds;
	}

    public short getLevel() {
        return level;
    }

    public double getWeight() {
        return weight;
    }
    
    public long getCount() {
        return count;
    }

    public short getScore() {
        return score;
    }
    
    public long getScoreCount() {
        return scoreCount;
    }

    public double getRatio() {
        return ratio;
    }

    public long getRatioCount() {
        return ratioCount;
    }

    public short getRank() {
        return rank;
    }

    public long getRankCount() {
        return rankCount;
    }

    public double getAverage() {
        return average;
    }

    public long getAverageCount() {
        return averageCount;
    }
    
    public short getGrade() {
        return grade;
    }

    public long getGradeCount() {
        return gradeCount;
    }    

    public void setVersion(String ver) {
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node data ]  ", "setting version...");
        version = ver;
    }

    public void setNbSuts(int nbSuts) {
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node data ]  ", "setting nbSuts...");
        this.nbSuts = nbSuts;
    }
    
    public void setNbLinkedItems(int nbLinkedItems) {
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node data ]  ", "setting nbLinkedItems...");
        this.nbLinkedItems = nbLinkedItems;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
    
    public void setCount(long count) {
        this.count = count;
    }

    public void setScore(short score) {
        this.score = score;
    }
    
    public void setScoreCount(long scoreCount) {
        this.scoreCount = scoreCount;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setRatioCount(long ratioCount) {
        this.ratioCount = ratioCount;
    }

    public void setRank(short rank) {
        this.rank = rank;
    }

    public void setRankCount(long rankCount) {
        this.rankCount = rankCount;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public void setAverageCount(long averageCount) {
        this.averageCount = averageCount;
    }
    
    public void setGrade(short grade) {
        this.grade = grade;
    }

    public void setGradeCount(long gradeCount) {
        this.gradeCount = gradeCount;
    }
    
    /**
     * Sets all five counts at once; computedScore changes only when computeScore or refreshDisplay
     * runs afterwards.
     */
    public void setStatusCounts(int nbSuccess, int nbFailure, int nbIndefinite, int nbNotExecuted, int nbNotExecutable) {
        this.nbSuccess = nbSuccess;
        this.nbFailure = nbFailure;
        this.nbIndefinite = nbIndefinite;
        this.nbNotExecuted = nbNotExecuted;
        this.nbNotExecutable = nbNotExecutable;
    }

    public void computeScore() {
    	// First of all, select score to compute
    	short scoreToUse;
    	// Use grade if specification in lifecycle is enabled
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
			// The base rate is grade when specification in lifecycle is enabled in AppContext's
			// configuration, and rank otherwise.
			scoreToUse = grade;
		}
		// else use rank
		else {
			scoreToUse = rank;    		
		}
    	
        // Compute score according to configuration
        if (AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()) {
            // When not-executable results are ignored, the denominator counts success, failure,
            // indefinite and not-run. The division is on ints, so the quotient is truncated before
            // Math.round: 2 successes out of 3 with a rate of 100 give 200 / 3 = 66. A zero total
            // leaves computedScore untouched.
            if (nbSuccess + nbFailure + nbIndefinite + nbNotExecuted > 0) {
                computedScore = (short) Math.round(nbSuccess * scoreToUse / (nbSuccess + nbFailure + nbIndefinite + nbNotExecuted));
            }
        } else {
            // Same formula with not-executable results added to the denominator: 2 successes, 1
            // failure and 1 not executable at rate 80 give 160 / 4 = 40.
            if (nbSuccess + nbFailure + nbIndefinite + nbNotExecuted + nbNotExecutable > 0) {
                computedScore = (short) Math.round(nbSuccess * scoreToUse / (nbSuccess + nbFailure + nbIndefinite + nbNotExecuted + nbNotExecutable));
            }
        }
    }


    @Override
    public String toString() {
        // Types 1 and 3 never get the bracketed id prefix, even with ids enabled in trees.
        if (AppSettings.applicationConfigBackup.isIdInTreesEnabled() &&
            type != 1 && type != 3) {
            return bracketedUniqueId() + " " + name + "";
        } else {
            // Appending an empty string turns a null name into the text null, whereas type 4
            // returns the name field itself, null included.
            if (type != 4) {
                return name + "";
            } else {
                return name;
            }
        }
    }

    @Override
    public String getTypedLabel() {
        return typeName(type) + " " + name + " " + version;
    }

    /**
     * Goes through the copy constructor, so the new node shares the requirement id list with this
     * one.
     */
    public SutNodeData duplicate() {
        return new SutNodeData(this);
    }

    @Override
    public NodeInfo2 copy() {
        return duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    /*
     * The SUT views and the SUT tree factory read the statistics above under the names below.
     * Coverage: weight (weighted sum), count (total weight), score (rate, also the coverage
     * percent); tested: ratio, ratioCount, rank; implemented: average, averageCount, grade. Each
     * rate has a running total for the tree roll-up (scoreCount, rankCount, gradeCount), and the
     * five status counts are passed, failed, indefinite, not run and not executable.
     */
    public short getKind() { return getType(); }

    /** recomputes the displayed score once the statistics have changed */
    public void refreshDisplay() { computeScore(); }

    /**
     * Returns the live list, the same one a duplicate shares, not a copy.
     */
    public ArrayList getLinkedRequirementIds() { return requirementIds; }

    /**
     * setCoverage stores into level rather than into weight, count or score.
     */
    public void setCoverage(short coverage) { setLevel(coverage); }
    public void setCoverageWeight(long coverageWeight) { setCount(coverageWeight); }
    public void setWeightedCoverage(double weightedCoverage) { setWeight(weightedCoverage); }
    /**
     * score is also written by setAverageDuration and setReqCoverageMean, and read by getReadiness
     * and getFullCount, so whichever setter runs last wins.
     */
    public void setCoverageRate(short coverageRate) { setScore(coverageRate); }

    public void setTestedWeight(long testedWeight) { setRatioCount(testedWeight); }
    public void setWeightedTested(double weightedTested) { setRatio(weightedTested); }
    /**
     * rank is also written by setAverageTime and setReqEstimatedTimeMean, and is the computeScore
     * base when specification in lifecycle is off.
     */
    public void setTestedRate(short testedRate) { setRank(testedRate); }

    public void setImplementedWeight(long implementedWeight) { setAverageCount(implementedWeight); }
    public void setWeightedImplemented(double weightedImplemented) { setAverage(weightedImplemented); }
    /**
     * grade is also written by setAverageAge and setSpecCoverageMean, and is the computeScore base
     * when specification in lifecycle is on.
     */
    public void setImplementedRate(short implementedRate) { setGrade(implementedRate); }

    /**
     * These total and average names read and write the running totals directly, so they return
     * whatever the coverage setters last stored in the same fields.
     */
    public long getTotalDuration() { return scoreCount; }
    public void setTotalDuration(long totalDuration) { setScoreCount(totalDuration); }
    public void setAverageDuration(short averageDuration) { setScore(averageDuration); }

    public double getTotalScore() { return ratio; }
    public void setTotalScore(double totalScore) { setRatio(totalScore); }
    public long getTotalSize() { return ratioCount; }
    public void setTotalSize(long totalSize) { setRatioCount(totalSize); }

    public long getTotalTime() { return rankCount; }
    public void setTotalTime(long totalTime) { setRankCount(totalTime); }
    public void setAverageTime(short averageTime) { setRank(averageTime); }

    public double getTotalWeight() { return average; }
    public void setTotalWeight(double totalWeight) { setAverage(totalWeight); }
    public long getTotalLinks() { return averageCount; }
    public void setTotalLinks(long totalLinks) { setAverageCount(totalLinks); }

    public long getTotalAge() { return gradeCount; }
    public void setTotalAge(long totalAge) { setGradeCount(totalAge); }
    public void setAverageAge(short averageAge) { setGrade(averageAge); }

    /*
     * The coverage views read the rates that the tree loader (TreeNotifier) and SutCreatePanel
     * fill: readiness is the coverage weighted by the status of the linked requirements (score),
     * the specification coverage is rank and the test (lifecycle) coverage is grade.
     */
    public short getReadiness() { return score; }
    public short getSpecificationCoverage() { return rank; }
    public short getTestCoverage() { return grade; }

    /** bar values of the SUT tree per trace type: results, specifications, lifecycle tests */
    public short getExecutionPercentage() { return computedScore; }
    /**
     * Of the bar values, only the execution one comes from computedScore, so it lags until
     * computeScore runs after the status counts change.
     */
    public short getCoveragePercentage() { return rank; }
    public short getLifecyclePercentage() { return grade; }

    /** coverage rates shown in the summaries of several SUTs */
    public short getNbSpecifications() { return rank; }
    public short getNbLifecycleItems() { return grade; }

    /** quality chart axes: coverage by requirements, by specifications, by tests */
    public short getFullCount() { return score; }
    public short getExcludedCount() { return rank; }
    public short getSpecCount() { return grade; }

    /**
     * Number of specifications (or, with specifications in the lifecycle, of tests) reached
     * through the linked requirements held in the script index, as SutTreePanel counts them.
     */
    public int getSpecificationCount() { return countLinkedItems(false); }
    /**
     * true sums tests per linked requirement; false sums specifications.
     */
    public int getLifecycleSpecificationCount() { return countLinkedItems(true); }

    private int countLinkedItems(boolean pTests) {
        int lCount = 0;
        // The index maps unique ids to tree nodes; without an index or a requirement list, the
        // count is 0.
        Hashtable lIndex = AppSettings.getRequirementNodeIndex();
        if (lIndex == null || requirementIds == null) {
            return 0;
        }
        // Each id is looked up under the unique id built for type 4. Ids missing from the index
        // add nothing, and an id listed twice counts twice. For example, ids 5 and 9 holding 2 and
        // 3 specifications give 5.
        for (Iterator iRequirement = requirementIds.iterator(); iRequirement.hasNext(); ) {
            int lRequirementId = ((Integer) iRequirement.next()).intValue();
            FilterableTreeNode lLeaf = (FilterableTreeNode) lIndex.get(NodeInfo2.uniqueIdFor((short) 4, lRequirementId));
            if (lLeaf != null) {
                // The indexed node's user object must be a RequirementNode, or this cast throws.
                RequirementNode lRequirement = (RequirementNode) lLeaf.getUserObject();
                lCount += pTests ? lRequirement.getNbTests() : lRequirement.getNbSpecifications();
            }
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node data ]  ", "linked " + (pTests ? "tests" : "specifications") + ": " + lCount);
        return lCount;
    }

    /*
     * SutCreatePanel fills a new node under the names below, in the fields the loader uses:
     * requirement coverage (count, weight, score), time spent wrt requirements (ratioCount,
     * ratio, rank) and specification coverage (averageCount, average, grade).
     */
    public void setReqCoverageSum(long reqCoverageSum) { setCount(reqCoverageSum); }
    /**
     * Like the other aliases these only forward, so setReqCoverage and setWeightedCoverage are two
     * names for weight, and each later pair likewise shares one field.
     */
    public void setReqCoverage(double reqCoverage) { setWeight(reqCoverage); }
    public void setReqCoverageMean(short reqCoverageMean) { setScore(reqCoverageMean); }
    public void setReqEstimatedTimeSum(long reqEstimatedTimeSum) { setRatioCount(reqEstimatedTimeSum); }
    public void setReqEstimatedTime(double reqEstimatedTime) { setRatio(reqEstimatedTime); }
    public void setReqEstimatedTimeMean(short reqEstimatedTimeMean) { setRank(reqEstimatedTimeMean); }
    public void setSpecCoverageSum(long specCoverageSum) { setAverageCount(specCoverageSum); }
    public void setSpecCoverage(double specCoverage) { setAverage(specCoverage); }
    public void setSpecCoverageMean(short specCoverageMean) { setGrade(specCoverageMean); }

    /** number of selected items under the node, reset by SutTreePanel2 when a SUT is updated */
    public int nbSelected;
}
