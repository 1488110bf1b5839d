package acme;

/**
 * A category entry of a run, schedule or session (id, name, launcher jar) as the session panels
 * build it: a CategoryItem, so the configuration panel and the session runner read it as one.
 */
public class AgentEntry extends CategoryItem
{
    public AgentEntry(int pId, String pName, String pLauncherJar)
    {
        // Adds nothing to CategoryItem: the id, name and launcher jar go to it unchanged.
        super(pId, pName, pLauncherJar);
    }
}
