package acme;

/**
 * The reads of the dashboards and of the server statistics (counts of users, items, events,
 * schema version): the reader of the ServiceLocator, which holds every read of the
 * database (see ServiceLocator.getReader()).
 */
public class DashboardDataManager
{
	/**
	 * Returns the same reader as DataManagers.folderLookup().
	 */
	public static UniqueNameGenerator getInstance()
	{
		return ServiceLocator.getReader();
	}
}
