package acme;

/**
 * The coverage tab of the requirement view (RequirementDetailsPanel): the CoverageDisplayPanel2
 * of the requirement, built from its sections in the order that view gives them (specifications,
 * tests, SUTs).
 */
public class CoverageView extends CoverageDisplayPanel2
{
    public CoverageView(ResultsTabsPanel aRequirementView, String pTitle, CoverageSection aSpecificationCoverage, CoverageSection aTestCoverage,
        CoverageSection aSutCoverage)
    {
        super(aRequirementView, pTitle, aSutCoverage, aSpecificationCoverage, aTestCoverage);
    }
}
