package acme;

import static org.junit.Assert.*;

import org.junit.Test;

import com.zenrano.xcommon.CXmlDocumentFactory;

/**
 * The step tree of a testcase procedure, built from the procedure XML as the testcase editor does.
 */
public class StepTreePanelTest
{
    /** the quick search of the step tree's toolbar finds a step of the procedure by its description */
    @Test
    public void toolbarSearchIndexHoldsTheProcedureSteps() throws Exception
    {
        StepTreePanel lTree = new StepTreePanel(null);
        lTree.buildTree((short) 0, CXmlDocumentFactory.createXMLDoc("<object type=\"root\"><object type=\"step\" description=\"Pay by card\">"
            + "<object type=\"checks\"></object></object></object>").getFirstChild());
        assertTrue(String.valueOf(lTree.getTreeLayout().getNodeIndex()), lTree.getTreeLayout().getNodeIndex().containsKey("Pay by card"));
    }
}
