/*
 * Every getter locks on the class and returns whatever the matching setter last stored, or null
 * before any set; the setters assign without locking. The engine arrays are public and indexed by
 * the id passed in, so their length bounds the usable ids. ItemDetailsPanel3 uses getReader to
 * fetch report nodes, data tags and change history.
 */
package acme;

/**
 * Static registry of service instances and of the requirement and bug-tracking engines by
 * connector index, filled by the setters and read by the getters.
 */
public class ServiceLocator 
	implements ImportTask
{
    /**
     * Each field holds one instance shared by the whole program, replaced only through its setter.
     */
    private static TreeNotifier treeManager;
    private static EstimateCalculator estimateCalculator;
    private static CampaignXmlBuilder campaignXmlBuilder;
    private static TestPlanReportBuilder testPlanReportBuilder;
    private static SutXmlExporter sutXmlExporter;
    private static RequirementXmlBuilder requirementXmlBuilder;
    private static SpecificationExportBuilder specificationExportBuilder;
    private static ProjectTreeQueries projectTreeQueries;
    private static BugTrackerXmlExporter bugTrackerXmlExporter;
    private static DatabaseInserter inserter;
    private static DatabaseDeleter deleter;
    private static UniqueNameGenerator reader;
    private static DbUpdateUtils updater;
    private static SqlQueryEngine queryEngine;
    private static TransactionalOperations transactionalOperations;
    
    /**
     * These arrays must be assigned before setRequirementEngine, setBugTrackingEngine,
     * getRequirementEngine or getBugTrackingEngine are used, or those calls throw.
     */
    public static AbstractIssueSource[] requirementEngines;
    /**
     * Public, so it can also be read or replaced directly, bypassing the synchronized getters.
     */
    public static AbstractQueryEngine[] bugTrackingEngines;
    
    /**
     * Being static synchronized, each getter locks on ServiceLocator.class.
     */
    public static synchronized TreeNotifier getTreeManager()
    {
        return treeManager;
    }

    public static synchronized EstimateCalculator getEstimateCalculator()
    {
        return estimateCalculator;
    }

    public static synchronized CampaignXmlBuilder getCampaignXmlBuilder()
    {
        return campaignXmlBuilder;
    }

    public static synchronized TestPlanReportBuilder getTestPlanReportBuilder()
    {
        return testPlanReportBuilder;
    }

    public static synchronized SutXmlExporter getSutXmlExporter()
    {
        return sutXmlExporter;
    }

    public static synchronized RequirementXmlBuilder getRequirementXmlBuilder()
    {
        return requirementXmlBuilder;
    }

    public static synchronized SpecificationExportBuilder getSpecificationExportBuilder()
    {
        return specificationExportBuilder;
    }
    
    public static synchronized ProjectTreeQueries getProjectTreeQueries()
    {
        return projectTreeQueries;
    }

    public static synchronized BugTrackerXmlExporter getBugTrackerXmlExporter()
    {
        return bugTrackerXmlExporter;
    }

    public static synchronized DatabaseInserter getInserter()
    {
        return inserter;
    }

    public static synchronized DatabaseDeleter getDeleter()
    {
        return deleter;
    }

    /**
     * The reader is typed UniqueNameGenerator, yet callers use it for XML queries such as
     * getSqlReportNode, getSqlReportDataTags and getChangeHistory.
     */
    public static synchronized UniqueNameGenerator getReader()
    {
        return reader;
    }
    
    public static synchronized DbUpdateUtils getUpdater()
    {
        return updater;
    }
    
    public static synchronized SqlQueryEngine getQueryEngine()
    {
        return queryEngine;
    }
    
    public static synchronized TransactionalOperations getTransactionalOperations()
    {
        return transactionalOperations;
    }
    
    /**
     * A pId outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException; a slot never set
     * returns null.
     */
    public static synchronized AbstractIssueSource getRequirementEngine(int pId)
    {
        return requirementEngines[pId];
    }
    
    /**
     * Same index rules as getRequirementEngine, applied to the bugTrackingEngines array.
     */
    public static synchronized AbstractQueryEngine getBugTrackingEngine(int pId)
    {
        return bugTrackingEngines[pId];
    }
    
    /**
     * Unlike the getters, setters are not synchronized, and no argument check is made, so passing
     * null clears a service.
     */
    public static void setTreeManager(TreeNotifier service)
    {
    	treeManager = service;
    }
    	
    public static void setEstimateCalculator(EstimateCalculator service)
    {
    	estimateCalculator = service;
    }
    
    public static void setTestPlanReportBuilder(TestPlanReportBuilder service)
    {
    	testPlanReportBuilder = service;
    }

    public static void setSutXmlExporter(SutXmlExporter service)
    {
    	sutXmlExporter = service;
    }

    public static void setRequirementXmlBuilder(RequirementXmlBuilder service)
    {
    	requirementXmlBuilder = service;
    }
    
    public static void setSpecificationExportBuilder(SpecificationExportBuilder service)
    {
    	specificationExportBuilder = service;
    }
    
    public static void setProjectTreeQueries(ProjectTreeQueries service)
    {
    	projectTreeQueries = service;
    }

    public static void setBugTrackerXmlExporter(BugTrackerXmlExporter service)
    {
    	bugTrackerXmlExporter = service;
    }
    
    public static void setCampaignXmlBuilder(CampaignXmlBuilder service)
    {
        campaignXmlBuilder = service;
    }

    public static void setInserter(DatabaseInserter service)
    {
    	inserter = service;
    }
    
    public static void setQueryEngine(SqlQueryEngine service)
    {
    	queryEngine = service;
    }

    public static void setTransactionalOperations(TransactionalOperations service)
    {
    	transactionalOperations = service;
    }

    public static void setDeleter(DatabaseDeleter service)
    {
    	deleter = service;
    }
    
    public static void setReader(UniqueNameGenerator service)
    {
    	reader = service;
    }
    
    public static void setUpdater(DbUpdateUtils service)
    {
    	updater = service;
    }
    
    /**
     * The slot is overwritten; any earlier engine at that id is replaced.
     */
    public static void setRequirementEngine(AbstractIssueSource pEngine, int pId)
    {
        // pId must be within the array's bounds; e.g. a 3-slot array accepts only 0, 1 and 2.
        requirementEngines[pId] = pEngine;
    }
    
    public static void setBugTrackingEngine(AbstractQueryEngine pEngine, int pId)
    {
        // Same bounds rule as setRequirementEngine; the array must already be assigned.
        bugTrackingEngines[pId] = pEngine;
    }
}
