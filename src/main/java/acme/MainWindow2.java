package acme;

/**
 * The project view as the project tree opens it (a node of type 26): the ProjectDetailPanel
 * (details, managers, attachments...) under the name the tree and the project dialogs use.
 */
public class MainWindow2 extends ProjectDetailPanel
{
    /**
     * Adds nothing to ProjectDetailPanel; the project node is passed straight through.
     */
    public MainWindow2(FilterableTreeNode aProjectNode)
    {
        super(aProjectNode);
    }
}
