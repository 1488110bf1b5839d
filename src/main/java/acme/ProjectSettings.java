package acme;

/**
 * The test view as its sub-panels and dialogs know it (TestDetailsPanel): what they call back on
 * it after they change the test's developer, attributes, coverage, defects or changes, and the
 * details and scope panels they read the test's settings from.
 */
public abstract class ProjectSettings extends ResultsTabsPanel
{
    /**
     * aTreeTableNode is the tree node of the shown test, handed to ResultsTabsPanel unchanged.
     */
    public ProjectSettings(FilterableTreeNode aTreeTableNode)
    {
        super(aTreeTableNode);
    }

    public abstract TestEditPanel getDetailsPanel();

    public abstract ListDisplayPanel getScopePanel();

    /**
     * Sub-panels call these reload methods after they change that part of the test.
     */
    public abstract void reloadAuthor();

    public abstract void reloadDeveloper();

    public abstract void refreshAttributes(boolean pDeselectOption);

    public abstract void reloadCoverage();

    public abstract void reloadDefects();

    public abstract void reloadChanges();
}
