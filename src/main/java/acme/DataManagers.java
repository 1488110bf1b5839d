package acme;

/**
 * The services of the ServiceLocator the folder handlers of the REST server work with: the folder
 * tree (parents and names of the folders, TreeNotifier), the writes (DatabaseInserter), the updates
 * (DbUpdateUtils) and the reads (UniqueNameGenerator).
 */
public class DataManagers
{
	/**
	 * Each accessor hands back the ServiceLocator's object. Nothing is created or kept here.
	 */
	public static TreeNotifier folderTree()
	{
		return ServiceLocator.getTreeManager();
	}

	public static DatabaseInserter folderWriter()
	{
		return ServiceLocator.getInserter();
	}

	public static DbUpdateUtils folderUpdater()
	{
		return ServiceLocator.getUpdater();
	}

	public static UniqueNameGenerator folderLookup()
	{
		return ServiceLocator.getReader();
	}
}
