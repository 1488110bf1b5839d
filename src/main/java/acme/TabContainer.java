/*
 * Builds a two-tab dialog, an external identifier form and a destination folder tree over a copy
 * of the defect tree model, above a button bar. Submit validates both inputs, inserts the defect,
 * links it to the execution found from the run, test and testcase ids, then updates the defect
 * tree and the reload flags. Input mistakes return with the dialog still open so the user can
 * correct them. Failed inserts or links prompt a restart, and the dialog closes, each time through
 * cleanup followed by PanelNavigator.disposeCreateDefect.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import org.w3c.dom.Node;

/**
 * Dialog panel creating a generic defect (external identifier in a destination folder) from the
 * manual launcher, linked to the execution of the testcase being run. The generic counterpart of
 * CreateDefectPanel2, as SprintTabHost is the generic counterpart of TreeHost.
 */
public class TabContainer extends ResultsTabsPanel
{
    private final FormPanel externalIdForm;
    private final TreeTablePanel folderTree;
    private final ControlBar buttonBar;
    /**
     * These three ids locate the execution that the new defect is linked to; submit passes them as
     * strings to findExecutionId and as ints to saveTestResult.
     */
    private final int runId;
    private final int testId;
    private final int caseId;

    public TabContainer(int runId, int sutId, int testId, int caseId)
    {
        super(null);
        this.runId = runId;
        this.testId = testId;
        this.caseId = caseId;

        // The first argument adds up to 3, and this panel is passed as the bar's owner.
        buttonBar = new ControlBar(0L + 1L + 2L, this);

        // destination folder tree, on a copy of the defect model
        FilterableTreeNode lFolderRoot = ObjectTreeManager.copyTree((short) 9, AppSettings.getDefectTreeModel());
        // indexTree fills both tables before the tree panel is built, so the panel receives
        // indexes that are already populated for the copied root.
        Hashtable lNodeIndex = new Hashtable();
        Hashtable lSearchIndex = new Hashtable();
        ObjectTreeManager.indexTree(lFolderRoot, lNodeIndex, lSearchIndex);
        // The tree works on the copy, so choosing a node here leaves the shared defect tree model
        // unchanged.
        folderTree = new TreeTablePanel(this, lFolderRoot, lNodeIndex, lSearchIndex);

        // item 0 is the external identifier that submit() reads back
        Node lFormNode = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
            + "<form><formItem type=\"integer\" id=\"0\" name=\"" + AppSettings.localization.getTerm("label.External_identifier")
            + "\" value=\"\" readOnly=\"false\" mandatory=\"true\"/></form>").getFirstChild();
        // The form is built from the single-item XML above, so getItemValue(0) in submit reads the
        // mandatory external identifier.
        externalIdForm = new FormPanel(this, null, lFormNode);

        JTabbedPane lPane = new JTabbedPane();
        lPane.setFont(AppSettings.normalPlainFont);
        lPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        lPane.setBorder(AppSettings.panelBorder);
        lPane.addTab(AppSettings.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), externalIdForm.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
        lPane.addTab(AppSettings.localization.getTerm("label.Destination_folder"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), folderTree.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));

        // core is inherited from the superclass, and submit also uses it as the parent of its
        // error dialogs.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(lPane, BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "disposing all internal components of CPanel_CreateDefect...");
        // Only the form and button panels are emptied; the folder tree panel is left as it is.
        externalIdForm.getRootPanel().removeAll();
        buttonBar.getButtonPanel().removeAll();
    }

    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "cancel pressed");
        // Cleanup runs before the navigator disposes of the dialog, the same order every closing
        // path of submit follows.
        cleanup();
        PanelNavigator.disposeCreateDefect();
    }

    /**
     * Checks folder and external id, creates the generic defect, then links it to the execution
     * of the testcase (creating a failed execution when the testcase was not run yet).
     */
    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "submit pressed");

        FilterableTreeNode lNode = folderTree.getTreeFactory().getChosenNode();
        // When no folder is chosen, an error is shown and the method returns without closing the
        // dialog.
        if (lNode == null)
        {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"), AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"), AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.defects"), 0);
            return;
        }
        int lFolderId = ((NodeInfo2) lNode.getUserObject()).getId();
        // A node whose id is zero or negative is not a folder that can take the defect, so this
        // case is handled like an SQL failure: a restart is prompted and the dialog closes.
        if (lFolderId <= 0)
        {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "chosen folder is not a valid target");
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateDefect();
            return;
        }

        String lStrExternalId = externalIdForm.getItemValue(0);
        // An empty identifier is rejected here, before any database write.
        if (lStrExternalId.length() == 0)
        {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Empty_name"), AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }
        // Any existing row in table_def_generic with the same external_id rejects the input, so
        // identifiers stay unique among generic defects.
        if (ServiceLocator.getReader().countByValue("table_def_generic", "external_id", lStrExternalId) > 0)
        {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_external_id"), AppSettings.localization.getTerm("error.content.Item_already_exists"), AppSettings.localization.getTerm("error.resolution.Set_external_id_not_already_in_use"), 0);
            return;
        }

        // The folder id is passed as a string, and a result of zero or less means that no defect
        // row was created.
        int lDefectId = ServiceLocator.getInserter().insertGenericDefect(lStrExternalId, "" + lFolderId);
        if (lDefectId <= 0)
        {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't create the defect !");
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateDefect();
            return;
        }

        // the execution of the running testcase; a testcase not run yet gets a failed execution
        int lExecutionId = 0;
        try
        {
            // A result that is not a number leaves lExecutionId at 0, so the failed execution
            // below gets created.
            lExecutionId = Integer.parseInt(ServiceLocator.getReader().findExecutionId(testId + "", runId + "", caseId + ""));
        }
        catch (NumberFormatException e)
        {
            /*** nothing to do - test was not yet executed ***/
        }
        if (lExecutionId <= 0)
        {
            Calendar lNow = CCalendarUtils.getTimezonedInstance();
            // The result is stamped with the current time in the configured time zone.
            lExecutionId = ServiceLocator.getInserter().saveTestResult(testId, runId, caseId, (short) 2, lNow.getTimeInMillis());
        }
        Vector lExecutionIds = new Vector();
        lExecutionIds.add(lExecutionId);
        // The link counts as made only when addTestExecutionsToDefect reports exactly one linked
        // execution, the size of the list. A non-positive id from saveTestResult also lands here,
        // and the defect already inserted is then left as it is.
        if ((lExecutionId <= 0) || (ServiceLocator.getInserter().addTestExecutionsToDefect(0, lExecutionIds, "" + lDefectId) != lExecutionIds.size()))
        {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't associate the bug to the test execution!");
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateDefect();
            return;
        }

        // When the defect tree is read-only the new node is not inserted locally; the content
        // panel's V is called instead.
        if (ServiceLocator.getTreeManager().isReadOnly((short) 9))
        {
            AppSettings.contentPanel.V();
        }
        else
        {
            // local model update, the label wraps the external id in braces
            FilterableTreeNode lNewNode = new FilterableTreeNode(new DefectTreeNode((short) 10, lDefectId, "{" + lStrExternalId + "}", 0, new ArrayList()));
            // The parent folder node is looked up in the shared index by the unique id for type 3
            // and the chosen folder id. insertIndex uses the external id to find where the new
            // node goes among its siblings.
            FilterableTreeNode lParent = (FilterableTreeNode) AppSettings.defectNodeIndex.get(NodeInfo2.uniqueIdFor((short) 3, lFolderId));
            lParent.insert(lNewNode, TreeNodeUtils.insertIndex(lParent, lStrExternalId, (short) 10));
            TreeNotifier.addNode((short) 9, lNewNode);
            // Selects the new defect node by its unique id for type 10.
            AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 10, lDefectId), true);
        }

        // Marks type 11 as changed with "*". When defect numbers are shown in the test tree, it
        // also sets loadStateFC to 1 and queues thread 7 with the view settings.
        AppSettings.sutTreeChangedTypes.put((short) 11, "*");
        if (AppSettings.applicationConfigBackup.defectNumbersInTestTreeEnabled) AppSettings.loadStateFC = 1;
        Vector lThreads = new Vector();
        lThreads.add(Short.valueOf((short) 7));
        AppSettings.viewSettings.addThreads(lThreads);

        cleanup();
        PanelNavigator.disposeCreateDefect();
    }

    /**
     * returns the panel with buttons.
     */
    public ControlBar getButtonPanel()
    {
        // Returns the bar created in the constructor, whose panel sits in the south of core.
        return buttonBar;
    }
}
