package acme;

/**
 * Static registry of service instances and of indexed entry and extra arrays, filled by the
 * setters and read by the getters.
 */
public class ServiceLocator 
	implements ImportTask
{
    private static ReportTreeBuilder reportService;
    private static FolderTreeBuilder syncService;
    private static CampaignXmlBuilder userService;
    private static TestPlanReportBuilder projectService;
    private static SutXmlExporter printService;
    private static RequirementXmlBuilder exportService;
    private static SpecificationExportBuilder filterService;
    private static ProjectTreeQueries schedulerService;
    private static BugTrackerXmlExporter storageService;
    private static DatabaseInserter auditService;
    private static DatabaseDeleter cacheService;
    private static UniqueNameGenerator configService;
    private static DbUpdateUtils logService;
    private static SqlQueryEngine mailService;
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
    public static synchronized ReportTreeBuilder getReportService()
    {
        return reportService;
    }

    public static synchronized FolderTreeBuilder getSyncService()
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

    public static synchronized DatabaseInserter getAuditService()
    {
        return auditService;
    }

    public static synchronized DatabaseDeleter getCacheService()
    {
        return cacheService;
    }

    public static synchronized UniqueNameGenerator getConfigService()
    {
        return configService;
    }
    
    public static synchronized DbUpdateUtils getLogService()
    {
        return logService;
    }
    
    public static synchronized SqlQueryEngine getMailService()
    {
        return mailService;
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
    
    public static void setReportService(ReportTreeBuilder service)
    {
    	reportService = service;
    }
    	
    public static void setSyncService(FolderTreeBuilder service)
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

    public static void setAuditService(DatabaseInserter service)
    {
    	auditService = service;
    }
    
    public static void setMailService(SqlQueryEngine service)
    {
    	mailService = service;
    }

    public static void setSecurityService(TransactionalOperations service)
    {
    	securityService = service;
    }

    public static void setCacheService(DatabaseDeleter service)
    {
    	cacheService = service;
    }
    
    public static void setConfigService(UniqueNameGenerator service)
    {
    	configService = service;
    }
    
    public static void setLogService(DbUpdateUtils service)
    {
    	logService = service;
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
}
