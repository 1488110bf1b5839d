package acme;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * The test statistics tab of the folder and root views (status, readiness for manual and
 * automated runs, priority, type and number of testcases of the tests below the node): the
 * StatisticsPanel under the name those views keep it with.
 */
public class TestStatusPanel extends StatisticsPanel
{
    public TestStatusPanel(ResultsTabsPanel aParent,
            Node aStatusNode, boolean pStatusInIE,
            Node aReadyNode, boolean pReadyInIE,
            Node aReadyAutomatedNode, boolean pReadyAutomatedInIE,
            Node aPriorityNode, boolean pPriorityInIE,
            Node aTypeNode, boolean pTypeInIE,
            Node aTestcasesNode, boolean pTestcasesInIE,
            Vector pFolders)
    {
        super(aParent, aStatusNode, pStatusInIE, aReadyNode, pReadyInIE, aReadyAutomatedNode, pReadyAutomatedInIE,
              aPriorityNode, pPriorityInIE, aTypeNode, pTypeInIE, aTestcasesNode, pTestcasesInIE, pFolders);
    }
}
