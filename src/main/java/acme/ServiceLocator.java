package acme;

/**
 * Static registry of service instances and of indexed entry and extra arrays, filled by the
 * setters and read by the getters.
 */
public class ServiceLocator 
	implements ImportTask
{
    private static TreeNotifier treeManager;
    private static EstimateCalculator syncService;
    private static CampaignXmlBuilder userService;
    private static TestPlanReportBuilder projectService;
    private static SutXmlExporter printService;
    private static RequirementXmlBuilder exportService;
    private static SpecificationExportBuilder filterService;
    private static ProjectTreeQueries schedulerService;
    private static BugTrackerXmlExporter storageService;
    private static DatabaseInserter inserter;
    private static DatabaseDeleter deleter;
    private static UniqueNameGenerator reader;
    private static DbUpdateUtils updater;
    private static SqlQueryEngine queryEngine;
    private static TransactionalOperations securityService;
    
    /**
     * These arrays must be assigned before setEntry, setExtra, getEntry or getExtra are used, or
     * those calls throw.
     */
    public static AbstractIssueSource[] entries;
    public static AbstractQueryEngine[] extras;
    
    /**
     * Getters are synchronized but setters are not, so the lock alone does not order a set against
     * a get.
     */
    public static synchronized TreeNotifier getTreeManager()
    {
        return treeManager;
    }

    public static synchronized EstimateCalculator getSyncService()
    {
        return syncService;
    }

    public static synchronized CampaignXmlBuilder getUserService()
    {
        return userService;
    }

    public static synchronized TestPlanReportBuilder getProjectService()
    {
        return projectService;
    }

    public static synchronized SutXmlExporter getPrintService()
    {
        return printService;
    }

    public static synchronized RequirementXmlBuilder getExportService()
    {
        return exportService;
    }

    public static synchronized SpecificationExportBuilder getFilterService()
    {
        return filterService;
    }
    
    public static synchronized ProjectTreeQueries getSchedulerService()
    {
        return schedulerService;
    }

    public static synchronized BugTrackerXmlExporter getStorageService()
    {
        return storageService;
    }

    public static synchronized DatabaseInserter getInserter()
    {
        return inserter;
    }

    public static synchronized DatabaseDeleter getDeleter()
    {
        return deleter;
    }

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
    
    public static synchronized TransactionalOperations getSecurityService()
    {
        return securityService;
    }
    
    /**
     * An out-of-range id throws ArrayIndexOutOfBoundsException rather than returning null.
     */
    public static synchronized AbstractIssueSource getEntry(int pId)
    {
        return entries[pId];
    }
    
    public static synchronized AbstractQueryEngine getExtra(int pId)
    {
        return extras[pId];
    }
    
    public static void setTreeManager(TreeNotifier service)
    {
    	treeManager = service;
    }
    	
    public static void setSyncService(EstimateCalculator service)
    {
    	syncService = service;
    }
    
    public static void setProjectService(TestPlanReportBuilder service)
    {
    	projectService = service;
    }

    public static void setPrintService(SutXmlExporter service)
    {
    	printService = service;
    }

    public static void setExportService(RequirementXmlBuilder service)
    {
    	exportService = service;
    }
    
    public static void setFilterService(SpecificationExportBuilder service)
    {
    	filterService = service;
    }
    
    public static void setSchedulerService(ProjectTreeQueries service)
    {
    	schedulerService = service;
    }

    public static void setStorageService(BugTrackerXmlExporter service)
    {
    	storageService = service;
    }
    
    public static void setUserService(CampaignXmlBuilder service)
    {
        userService = service;
    }

    public static void setInserter(DatabaseInserter service)
    {
    	inserter = service;
    }
    
    public static void setQueryEngine(SqlQueryEngine service)
    {
    	queryEngine = service;
    }

    public static void setSecurityService(TransactionalOperations service)
    {
    	securityService = service;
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
     * The slot is overwritten; any earlier entry at that id is replaced.
     */
    public static void setEntry(AbstractIssueSource pEntry, int pId)
    {
        entries[pId] = pEntry;
    }
    
    public static void setExtra(AbstractQueryEngine pExtra, int pId)
    {
        extras[pId] = pExtra;
    }

    /**
     * The project report builder (the project service).
     */
    public static synchronized TestPlanReportBuilder getReportBuilder()
    {
        return projectService;
    }
    
    /**
     * The bug-tracking engine registered at an index (the extras).
     */
    public static synchronized AbstractQueryEngine getConnector(int pId)
    {
        return extras[pId];
    }

    public static synchronized AbstractQueryEngine getBugTrackingEngine(int pId)
    {
        return extras[pId];
    }

    public static synchronized AbstractQueryEngine getDefectInterface(int pId)
    {
        return extras[pId];
    }
}
