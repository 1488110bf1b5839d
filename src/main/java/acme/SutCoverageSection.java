package acme;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * A section of a defect's details listing SUT-tree items (failed tests, exploratory sessions):
 * the SutTreeDisplayPanel, built from the same tree copy, indexes and result XML.
 */
public class SutCoverageSection extends SutTreeDisplayPanel
{
    public SutCoverageSection(ResultsTabsPanel aParent, String pObjectName, FilterableTreeNode aRoot, Hashtable pIdTable, Hashtable pNameTable, Node aResultRoot)
    {
        // Adds nothing of its own: the tree copy, both indexes and the result root pass straight
        // to the parent.
        super(aParent, pObjectName, aRoot, pIdTable, pNameTable, aResultRoot);
    }
}
