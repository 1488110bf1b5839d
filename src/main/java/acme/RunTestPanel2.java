package acme;

/**
 * The "run the tests of a defect" dialog panel as PanelNavigator opens it from a defect view:
 * the ParentPanel2 that builds the session (operator, SUT, agents, categories) for the defect's
 * tests.
 */
public class RunTestPanel2 extends ParentPanel2
{
    public RunTestPanel2(ResultsTabsPanel aDefectView, boolean pForcedLauncher)
    {
        // All setup is done by ParentPanel2; this class adds no state of its own.
        super(aDefectView, pForcedLauncher);
    }
}
