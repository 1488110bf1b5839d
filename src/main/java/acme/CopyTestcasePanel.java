/*
 * Shows a two-tab panel for copying a reusable test case: a destination folder tree and the source
 * case's procedure, with a button bar below. The constructor indexes a copy of the asset tree,
 * preselects the folder holding the source, reads the procedure editor type and steps from the
 * server, then lays the components into the inherited core panel. submit copies the case through
 * CopyHelper into the folder picked in the tree. Both submit and cancel end by clearing components
 * and disposing the panel through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

// panel used to copy a test case into a destination folder.

public class CopyTestcasePanel extends ResultsTabsPanel implements TreeSpecHost
{
    private final ControlBar buttonPanelHolder;
    private final TreePanelFactory testcaseTreeFactory;
    private final CaseNode parentNode;
    private ReportView procedurePanelHolder;
    private final short dataTypeId;
    private StepTreePanel treeFactoryForProcedure;
    private final int rightsLevel;
    
    public CopyTestcasePanel (CaseNode parentNode)
    {
        super (parentNode.getTreeTableNode());
        Vector selectedClasses;
        FilterableTreeNode subTreeRoot;
        Hashtable classTreeNodes, classTreeNodesByUniqueId;
        FilterableTreeNode node;
        String uniqueId;
        
        this.parentNode = parentNode;
        // rightsLevel holds the id of the source node's user object and is the key for both server
        // reads below.
        rightsLevel = ((NodeInfo2) treeTableNode.getUserObject()).getId(); 
        
        buttonPanelHolder = new ControlBar (0L + 1L + 2L, this);
                
        // initialize the destination tree model and panel __________________________________      
        testcaseTreeFactory = new TreePanelFactory (this);
        testcaseTreeFactory.setSelectStateMode (true);
        
        selectedClasses = new Vector ();
        selectedClasses.add (Short.valueOf ((short) 3));
        
        subTreeRoot = ObjectTreeManager.copyTree ((short) 12, AppSettings.getAssetTreeModel());
    
        classTreeNodes = new Hashtable ();
        classTreeNodesByUniqueId = new Hashtable ();
    
        // indexTree fills the two tables before init, which takes them along with the root.
        ObjectTreeManager.indexTree (subTreeRoot, classTreeNodes, classTreeNodesByUniqueId);

        testcaseTreeFactory.init ((short) 1, selectedClasses, subTreeRoot, classTreeNodes, classTreeNodesByUniqueId);
        
        // preselect the folder containing the source test case
        uniqueId = NodeInfo2.uniqueIdFor ((short) 3, ((AssetElement) ((FilterableTreeNode) parentNode.getTreeTableNode().getParent()).getUserObject()).getId());
        // findNodeByKey gives null when the folder is not in the tree, and the first call in the
        // try then throws. The exception is only traced, so the panel opens with no folder
        // preselected.
        node = testcaseTreeFactory.findNodeByKey (uniqueId);
        try
        {
            ((AssetElement) node.getUserObject()).setChoiceState (true);
            testcaseTreeFactory.selectNode (node, true);
            testcaseTreeFactory.expandToNode (node);
        }
        catch (Exception e)
        {
            CTraceUtils.trace ((short) 2, AppSettings.traceLevel,  true, 
                "[panel cpy test]  ", "object not visible with current access rights");
        }        
        
        // create data objects ______________________________________________________________
        dataTypeId = Short.parseShort (ServiceLocator.getReader().getEditorTypeForReusableCase (rightsLevel + "", AppSettings.currentTimetagId + ""));
        
        loadProcedure (ServiceLocator.getReader().getRcaseTestcaseSteps (rightsLevel + ""));
                                
        // create components ________________________________________________________________
        JTabbedPane mainTabbedPane;
        
        mainTabbedPane = new JTabbedPane();
        mainTabbedPane.setFont (AppSettings.normalPlainFont);
        mainTabbedPane.setForeground (IConstantsStyle.COLOR_VERY_DARK_BLUE);
        mainTabbedPane.setBorder (AppSettings.panelBorder);
        
        mainTabbedPane.addTab (AppSettings.localization.getTerm ("label.Destination_folder"), 
            com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon ("EXCLAMATION_TREE"),
            testcaseTreeFactory.getPanel(), AppSettings.localization.getTerm ("tooltip.item._set", "label.the_destination_folder"));
            // procedurePanelHolder is set at this point, since both branches of loadProcedure
            // assign it.
            mainTabbedPane.addTab (AppSettings.localization.getTerm ("label.Procedure"), 
            null, procedurePanelHolder.getPanel(),
            AppSettings.localization.getTerm ("tooltip.item._set", "label.the_procedure"));
        
        // core is inherited; the tabs fill the center and the button bar sits at the bottom.
        core = new JPanel (new BorderLayout());
        core.setBorder (BorderFactory.createEmptyBorder (2, 2, 2, 2));
        core.add (mainTabbedPane, BorderLayout.CENTER);  // center of the screen
        core.add (buttonPanelHolder.getButtonPanel(), BorderLayout.SOUTH); // bottom of the screen
    }
    
    // creates the procedure panel matching the procedure type of the test case
    public void loadProcedure (String id)
    {
        procedurePanelHolder = null;
        // Type 2 with the ZENRANO_ALM plugin present gets a step grid or a plain procedure panel,
        // depending on the rich text setting, with copy and paste enabled and a 500 by 500 size
        // scaled by scaleX. Any other type gets a TestCaseEditorPanel, and its tree factory is
        // kept for cleanup.
        if (dataTypeId == 2 && AppSettings.pluginVersions.get ("ZENRANO_ALM") != null)
        {
            if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get ("ZENRANO_ALM") != null)
            {
                procedurePanelHolder = new StepGridPanel(parentNode, -1, id, (short) 1, false, true);
            }
            else
            {
                procedurePanelHolder = new PlainProcedurePanel (parentNode, -1, id, false);
            }
            procedurePanelHolder.getModel().getCopyAction().setEnabled (true);
            procedurePanelHolder.getModel().getPasteAction().setEnabled (true);
            procedurePanelHolder.getPanel().setPreferredSize (new CDimension (AppSettings.scaleX, 500, 500));
        }
        else
        {
            procedurePanelHolder = new TestCaseEditorPanel (this, -1, id, false, (short) 0);
            // Only this branch sets treeFactoryForProcedure, which is why cleanup checks it for
            // null.
            treeFactoryForProcedure = (StepTreePanel) ((TestCaseEditorPanel) procedurePanelHolder).getTreeFactory();
        }
    }
        
    @Override
    public void cleanup ()
    {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel,  true, 
            "[panel cpy tc  ]  ", "disposing all internal components of CPanel_CopyTestcase...");
        if (treeFactoryForProcedure != null) treeFactoryForProcedure.getPanel().removeAll();
        buttonPanelHolder.getButtonPanel().removeAll();
    }

    @Override
    public void cancel ()
    {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel,  true, "[panel cpy tc  ]  ", "cancel pressed");
        cleanup ();
        PanelNavigator.disposeCopyReusableTestcase();
    }

    @Override
    public void submit ()
    {
        int parentId, elementType;
        FilterableTreeNode parentTreeNode;
        
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel,  true, "[panel cpy tc  ]  ", "submit pressed");
        
        parentTreeNode = testcaseTreeFactory.getSelectedNode();
        // With nothing selected, an error dialog is shown and the method returns without copying
        // or closing, so the user can pick a folder and submit again.
        if (parentTreeNode == null)
        {
            CUtils.showErrorMessage (core, AppSettings.localization.getTerm ("error.title.Missing_selection"),
                AppSettings.localization.getTerm ("error.content._Missing_selection", "element.folder"),
                AppSettings.localization.getTerm ("error.resolution._Select_item", "element.a_folder", "element.assets"),
                0);
            return;
        }
        parentId = ((NodeInfo2) parentTreeNode.getUserObject()).getId();       
        // The studio cursor state is switched on before the copy and off after it. The content
        // panel is refreshed only when the copy returns a positive element type.
        DatabaseSetup.setStudioVisibleWithCursor (true, core);
        elementType = CopyHelper.copyReusableTestCase (this, parentId, treeTableNode, true);
        DatabaseSetup.setStudioVisibleWithCursor (false, core);
        if (elementType > 0) AppSettings.contentPanel.refresh();
        // The panel is cleaned up and disposed whatever the copy returned.
        cleanup ();
        PanelNavigator.disposeCopyReusableTestcase();
    }
    
    @Override
    public ObjectTreeManager getTreeFactory() {return testcaseTreeFactory;}

    @Override
    public void setSelectedColumns(Vector s) {}
    /**
     * Unlike the session copy panel, this host reports that it does not show only selected nodes.
     */
    @Override
    public boolean getShowingOnlySelectedNodes () {return false;}

    public ControlBar getButtonPanel() {return buttonPanelHolder;}

    public ReportView getProcedurePanel() {return procedurePanelHolder;}

    @Override
    public void setShowingOnlySelectedNodes (boolean b) {}
}
