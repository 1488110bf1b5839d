package acme;

/**
 * The coverage tab of the requirement view (RequirementDetailsPanel): the CoverageDisplayPanel2
 * of the requirement. That view builds its sections under other names: the SUTs (on the SUT
 * tree), the specifications (CampaignTreePanel, on the specification tree) and the tests.
 */
public class CoverageView extends CoverageDisplayPanel2
{
    public CoverageView(ResultsTabsPanel aRequirementView, String pTitle, CoverageSection aSutCoverage, CoverageSection aSpecificationCoverage,
        CoverageSection aTestCoverage)
    {
        // The three sections are passed in the order SUT, specification, test, matching the super
        // constructor's parameters.
        super(aRequirementView, pTitle, aSutCoverage, aSpecificationCoverage, aTestCoverage);
    }
}
