/*
 * Lets the user copy the campaign behind a results tree-table node into a chosen folder, with a
 * chosen set of tests. The constructor builds two tabs: a folder picker fed by an indexed copy of
 * the campaign tree, and a checkable test tree fed by an indexed copy of the test tree plus the
 * source campaign's tests XML. It also records the source campaign's test ids in document order.
 * submit checks both choices, orders the ids so the recorded ones come first, runs the copy, then
 * reloads the trees and closes the panel. cancel only cleans up and closes.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//---------------------------------------------------------------------------------------------------------------------
//
// Class: CopyCampaignPanel
//
//---------------------------------------------------------------------------------------------------------------------

public class CopyCampaignPanel extends ResultsTabsPanel {

	//---------------
	// GUI Resources
	//---------------

	private final CampaignCopyPanel folderSelection;
	/**
	 * Built from the test tree and its two index tables, and also given the parsed root node of
	 * the source campaign's tests XML.
	 */
	private final FilterTreeHolder contentSelection;
	private final ControlBar buttonBar;

    /**
     * Ids of the tests the source campaign held when the panel was built, in XML document order.
     * submit uses this order to place those tests first.
     */
    private final Vector existingTestIds;
    
	//--------------------------------------------------------------------------
	//                             Constructors
	//--------------------------------------------------------------------------

    public CopyCampaignPanel(CampaignResultsPanel crp) {

		super(crp.getTreeTableNode());
		// The node's user object must be a NodeInfo2, otherwise a ClassCastException stops
		// construction. Its id selects the campaign whose tests are read below.
		NodeInfo2 to = (NodeInfo2) treeTableNode.getUserObject();

		buttonBar = new ControlBar(0L + 1L + 2L, this);

		FilterableTreeNode folders = ObjectTreeManager.copyTree((short) 8, AppContext.getCampaignTreeModel());
		Hashtable folderIndex = new Hashtable();
		Hashtable folderChecklistsIndex = new Hashtable();
		// indexTree fills both tables from the copied tree. The picker then receives the tree
		// together with the two tables.
		ObjectTreeManager.indexTree(folders, folderIndex, folderChecklistsIndex);
		folderSelection = new CampaignCopyPanel(this, folders, folderIndex, folderChecklistsIndex);

		// The id is turned into a string by concatenation. The service returns the campaign's
		// tests as XML, and the first child of the parsed document becomes the root used by the
		// XPath query and by the content tree.
		String toXml = ServiceLocator.getReader().getCampaignTestsXml(""+to.getId());
		Document toDoc = CXmlDocumentFactory.createXMLDoc(toXml);
		Node toNode = toDoc.getFirstChild();
        // "//object/@id" selects the id attribute of every object element anywhere in the
        // document, not only those under toNode.
        NodeList objectIdNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(toNode, "//object/@id");
        
        existingTestIds = new Vector();
        for (int i=0; i<objectIdNodeList.getLength(); i++) {
			// Each id must be a decimal integer string; a non-numeric value throws
			// NumberFormatException and the panel is not built. Example: ids 12, 5, 9 in the XML
			// give the vector [12, 5, 9].
			existingTestIds.add(Integer.valueOf(Integer.parseInt(objectIdNodeList.item(i).getNodeValue())));
        }

        FilterableTreeNode tests = ObjectTreeManager.copyTree((short) 7, AppContext.getTestTreeModel());

        Hashtable testIndex = new Hashtable();
		Hashtable attrIndex = new Hashtable();
        ObjectTreeManager.indexTree(tests, testIndex, attrIndex);
        contentSelection = new FilterTreeHolder(this, tests, testIndex, attrIndex, toNode);

		JTabbedPane mainTabs = new JTabbedPane();
		mainTabs.setFont(AppSettings.normalPlainFont);
		mainTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		mainTabs.setBorder(AppSettings.panelBorder);
		mainTabs.addTab(AppContext.localization.getTerm("label.Destination_folder"), null, folderSelection.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));
		mainTabs.addTab(AppContext.localization.getTerm("label.Content"), null, contentSelection.getPanel2(), AppContext.localization.getTerm("tooltip.item._get", "label.the_content"));

        // core is the inherited panel field. The tabs fill its center and the button bar sits at
        // its bottom.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(mainTabs, BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	//--------------------------------------------------------------------------
	//                            Public methods
	//--------------------------------------------------------------------------
    
	@Override
	public void cleanup() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel cpy camp]  ", "disposing all internal components of CPanel_CopyCampaign...");
	
		// Only the child components of the three containers are removed; the fields themselves
		// keep their references.
		folderSelection.getPanel().removeAll();
		contentSelection.getPanel2().removeAll();
		buttonBar.getButtonPanel().removeAll();
	}

	@Override
	public void cancel() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel cpy camp]  ", "cancel pressed");
        
        // cleanup runs before the navigator disposes the panel, the same order submit uses at its
        // end.
        cleanup();
        PanelNavigator.disposeCopyCampaign();
	}

	@Override
	public void submit() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel cpy camp]  ", "submit pressed");

		// folder

		FilterableTreeNode folderNode = folderSelection.getTreeFactory().getChosenNode();

		// With no chosen folder, an error dialog names the missing selection and the panel stays
		// open for another try.
		if (folderNode == null) {
            CUtils.showErrorMessage(core, 
                AppSettings.localization.getTerm("error.title.Missing_selection"), 
                AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"), 
                AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.campaigns"),
                0);
			return;
		}
        
        // A chosen node whose id is 0 ends submit silently: no message, no copy, and the panel
        // stays open.
        if (((NodeInfo2) folderNode.getUserObject()).getId() == 0) {
            return;
        }

        // tests
        
        Vector testVect = contentSelection.getTreeFactory().getCheckedIdsOfType((short) 6);
		// Only checked nodes of type 6 count. An empty result shows an error and keeps the panel
		// open.
		if (testVect.size() == 0) {
            CUtils.showErrorMessage(core, 
                AppSettings.localization.getTerm("error.title.Missing_selection"), 
                AppSettings.localization.getTerm("error.content._Missing_selection", "element.test"), 
                AppContext.localization.getTerm("error.resolution._Select_item", "element.some_tests", "element.tests"),
                0);
			return;
		}

        // Make sure that old tests still in the target campaign are first in order.
        
        Vector orderedTestIds = new Vector();    

        // Trace: existing [12, 5, 9] and checked [9, 7, 12] give 12 then 9 from this loop and
        // leave [7] in testVect, so the final order is [12, 9, 7]. contains boxes oldId to an
        // Integer, so the match relies on Integer equality with the vector's entries.
        if (existingTestIds != null) {
            for (int i=0; i<existingTestIds.size(); i++) {
                int oldId = ((Integer)existingTestIds.get(i)).intValue();
                if (testVect.contains(oldId)) {
                    // old tests remain first in the same order
                    orderedTestIds.add(Integer.valueOf(oldId));
                    // removeElement takes the boxed id and removes its first match, so the next
                    // loop sees only tests not yet placed.
                    testVect.removeElement(oldId);
                }
            }
        }
        
        // add remaining selected tests

        for (int i=0; i<testVect.size(); i++) {
            // The remaining ids keep the order in which the tree returned them.
            orderedTestIds.add(Integer.valueOf(((Integer) testVect.get(i)).intValue()));
        }

        DatabaseSetup.setStudioVisibleWithCursor(true, core);
		// A positive return is the new campaign's id. Zero or less skips the refresh and
		// selection, but the panel still closes below.
		int newCampaignId = CopyHelper.copyCampaign(this, treeTableNode, folderNode, orderedTestIds, true);
        DatabaseSetup.setStudioVisibleWithCursor(false, core);

		if (newCampaignId > 0) {
			AppContext.contentPanel.reloadTrees();
			// After the trees reload, the new campaign's unique id is built with the same type
			// code used when copying the campaign tree. That id is selected in the run panel's
			// tree.
			String newCampaignNodeId = NodeInfo2.uniqueIdFor((short) 8, newCampaignId);
			FilterableTreeNode newCampaignNode = (FilterableTreeNode) AppContext.getCampaignNodeIndex().get(newCampaignNodeId);
			if (treeTableNode != null) {
                ThreadSafeTreeUtils.selectTreeNode(AppContext.contentPanel.getRunPanel().getTreeFactory(), newCampaignNodeId, false);
			}
		}

		// Reached whatever copyCampaign returned, so once validation passes the panel always
		// closes.
		cleanup();
        PanelNavigator.disposeCopyCampaign();
	}

	public ControlBar getButtonBar() {
		return buttonBar;
	}
}
