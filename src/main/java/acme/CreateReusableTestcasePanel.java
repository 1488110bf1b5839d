/*
 * Builds a two-tab panel for creating a reusable test case: a Details form generated from an XML
 * description plus user fields, and a Procedure tab holding an editor whose kind depends on
 * configuration. On submit it checks mandatory fields and name uniqueness within the folder. It
 * then writes the content row, the test case row, the link between them, a tag, the form values
 * and a change entry in that order, stopping at the first failure. Afterwards it either refreshes
 * the whole content panel or inserts the new node into the local tree model. Each path that closes
 * the panel calls cleanup before PanelNavigator disposes it.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

public class CreateReusableTestcasePanel extends ResultsTabsPanel {
    private final ResultsTabsPanel parent;
    final JTabbedPane tabbedPane;
    ReportView editor;
    /**
     * Records which editor kind createEditor chose: 2 for the grid-based editors and 1 for the
     * tree editor. Cleanup uses it to pick the cast, and submit stores it with the content row.
     */
    private short procedureEditorType;
    private final FormPanel form;
    private final ControlBar buttonPanel;
    /**
     * Stays -1 unless the parent is a FolderDetailsPanel or a CaseNode. It scopes the
     * duplicate-name check and becomes the folder the new test case is inserted into.
     */
    private int folderId = -1;

    public CreateReusableTestcasePanel(ResultsTabsPanel parent) {
        super(parent.getTreeTableNode());
        this.parent = parent;

        // folderId
        if (parent instanceof FolderDetailsPanel) {
            // When opened from a folder, the tree node itself is the folder, so its id is used
            // directly.
            folderId = ((NodeInfo2) treeTableNode.getUserObject()).getId();
        } else if (parent instanceof CaseNode) {
            // When opened from a case node, the folder is that node's parent in the tree.
            folderId = ((NodeInfo2) ((FilterableTreeNode) treeTableNode.getParent()).getUserObject()).getId();
        }

        buttonPanel = new ControlBar(0L + 1L + 2L, this);

        // The form definition is assembled as XML text. Item ids 1 to 5 are the keys submit later
        // reads back with getItemValue. The two boolean items start from the configured defaults
        // for manual and automated readiness, and the user field declarations are appended just
        // before the closing form tag.
        Node xmlRootNode = CXmlDocumentFactory.
        createXMLDoc(
                        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<form>" +
                        "<formItem type=\"string\"  id=\"1\" name=\""+ AppContext.localization.getTerm("label.Name")                +"\" value=\"\"                                                                              readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" +
                        "<formItem type=\"html\"    id=\"3\" name=\""+ AppContext.localization.getTerm("label.Description")+"\"  readOnly=\"false\" mode=\"edit\"/>"+
                        "<formItem type=\"boolean\" id=\"5\" name=\""+ AppContext.localization.getTerm("label.Ready_for_manual_run")  +"\" value=\""+ AppContext.applicationConfigBackup.defaultReadyForManualRun   +"\"  readOnly=\"false\" icon=\"READY_FOR_MANUAL_RUN\"/>" +
                        "<formItem type=\"boolean\" id=\"2\" name=\""+ AppContext.localization.getTerm("label.Ready_for_automated_run")+"\" value=\""+ AppContext.applicationConfigBackup.defaultReadyForAutomatedRun+"\"  readOnly=\"false\" icon=\"READY_FOR_AUTOMATED_RUN\"/>" +
                        "<formItem type=\"string\"  id=\"4\" name=\""+ AppContext.localization.getTerm("label.Additional_info")        +"\" value=\"\"                                                                              readOnly=\"false\"/>" +
                        ServiceLocator.getReader().getEntityUserFieldDeclarations((short) 7, true, -2, 0, true)+
                        "</form>")
        .getFirstChild();

        // The items are reordered here, before FormPanel is built, so the form is created from the
        // reordered node rather than from the concatenation order.
        ErrorHandler2.sortFormItemsByPosition(xmlRootNode);

        form = new FormPanel(this, null, xmlRootNode);

        // The procedure editor starts from a document holding only an empty root object.
        createEditor("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><object type=\"root\"></object>");

        JPanel testcasePanel = new JPanel(new BorderLayout());
        testcasePanel.add(editor.getPanel(), BorderLayout.CENTER);

        tabbedPane = new JTabbedPane();
        tabbedPane.setFont(AppSettings.normalPlainFont);
        tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabbedPane.setBorder(AppSettings.panelBorder);

        tabbedPane.addTab(AppContext.localization.getTerm("label.Details")         , ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), form.getRootPanel() , AppContext.localization.getTerm("tooltip.item._set", "label.some_details"));
        tabbedPane.addTab(AppContext.localization.getTerm("label.Procedure")       , null, testcasePanel, AppContext.localization.getTerm("tooltip.item._set", "label.the_author"));

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        core.add(tabbedPane        , BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }


    /**
     * Grid editors are used only when the configured default editor is "Grid" and the ZENRANO_ALM
     * plugin is present; otherwise TestCaseEditorPanel is built. Within the grid case, the
     * rich-text setting selects StepGridPanel over PlainProcedurePanel. The grid editors receive
     * the parent panel as owner, while the tree editor receives this panel.
     */
    public void createEditor(String procedureXml){
        editor = null;
        if(AppContext.applicationConfigBackup.getDefaultTestcaseProcedureEditor().equals("Grid") && (AppContext.pluginVersions.get("ZENRANO_ALM") != null)){
            procedureEditorType = 2;
            if(AppContext.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && (AppContext.pluginVersions.get("ZENRANO_ALM") != null)){
                editor = new StepGridPanel(parent, -1, procedureXml, (short) 1, false, true);
            }
            else{
                editor = new PlainProcedurePanel(parent, -1, procedureXml, false);
            }
        }
        else{
            procedureEditorType = 1;
            editor = new TestCaseEditorPanel(this, -1, procedureXml, false, (short) 0);
        }
    }

    /**
     * Rebuilds the editor from new procedure XML, then queues TabContentUpdater2 on the event
     * dispatch thread with this panel so the tab update runs after the current event.
     */
    public void refreshEditor(String procedureXml){
        createEditor(procedureXml);
        SwingUtilities.invokeLater(new TabContentUpdater2(this));
    }


    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[panel crt rcas]  "  , "disposing all internal components of CPanel_CreateReusableTestcase...");

        // The casts below rely on procedureEditorType matching the editor createEditor built. With
        // type 2, any editor that is not a StepGridPanel is treated as a PlainProcedurePanel.
        form.getRootPanel().removeAll();
        if(procedureEditorType == 2){
            if(editor instanceof StepGridPanel){ ((StepGridPanel)editor).dispose();}
            else                                { ((PlainProcedurePanel)editor).dispose();}
        }
        else{
            ((TestCaseEditorPanel)editor).dispose();
            // The tree factory may be null, so its panel is cleared only when present; this check
            // runs after dispose.
            if(((TestCaseEditorPanel)editor).getTreeFactory() != null){
                ((TestCaseEditorPanel)editor).getTreeFactory().getPanel().removeAll();
            }
        }
        buttonPanel.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[panel crt rcas]  "  , "cancel pressed");
        // Cleanup runs before the navigator disposes the panel, the same order submit uses.
        cleanup();
        PanelNavigator.disposeCreateReusableTestcase();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[panel crt rcas]  "  , "submit pressed");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[disp def det  ]  "  , "checking if all non-read-only and mandatory fields were filled...");
        final Vector missingMandatoryFields = form.getMissingMandatoryFields();
        // Any missing mandatory field aborts submit before anything is written. The message lists
        // the names by stripping the brackets from the Vector's text, so "[Name]" becomes "Name".
        // The plural message also passes the count.
        if(missingMandatoryFields.size() > 0){
            CUtils.showErrorMessage(
                    core,
                    AppSettings.localization.getTerm("error.title.Operation_impossible"),
                    (missingMandatoryFields.size() == 1)?
                            AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>"+CTextUtils.removeLeadingAndEndingBrackets(missingMandatoryFields+"")) +"</b>":
                            AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", missingMandatoryFields.size()+"", "<b>"+CTextUtils.removeLeadingAndEndingBrackets(missingMandatoryFields+"")) +"</b>",
                    AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                    0
            );
            return;
        }
        // Values are read by the ids given in the XML form definition: 1 name, 2 automated
        // readiness, 5 manual readiness, 3 description, 4 additional info.
        final String name               = form.getItemValue(1);
        final String readyForAutomatedRun = form.getItemValue(2);
        final String readyForManualRun  = form.getItemValue(5);
        final String description        = form.getItemValue(3);
        final String additionalInfo     = form.getItemValue(4);
        // The procedure text stored with the content is taken from the editor's getTitle.
        final String procedure          = editor.getTitle();

        //check if this name exists in the same folder
        if(ServiceLocator.getReader().countRows("table_rcase"    , "rcase_name", name,  "folder_id", folderId+"") > 0){
            // A name already counted in table_rcase under the same rcase_name and folder_id blocks
            // creation, again before any insert.
            CUtils.showErrorMessage(
                    core,
                    AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Item_already_exists"),
                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                    0
            );
            return;
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[panel crt rcas]  "  , "inserting new reusable testcase content...");
        // The timestamp is taken before the inserts and is later written on the change entry.
        final Calendar currentDate = CCalendarUtils.getTimezonedInstance();
        // The content row is inserted first, with procedureEditorType stored beside the procedure,
        // description and additional info. The returned id links every later step.
        int rcaseDataId = ServiceLocator.getInserter().insertTestcaseContent(
                "table_rcase_data",
                procedure,
                description,
                additionalInfo,
                procedureEditorType +"",
                1+""
        );
        // A non-positive id means the insert failed. The later steps need this id, so the method
        // prompts for a restart, cleans up, closes the panel and stops.
        if(rcaseDataId <= 0){
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateReusableTestcase();
            return;
        }

        int newReusableTestcaseId = -1;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[panel crt rcas]  "  , "inserting new reusable testcase...");
        // The test case row is created in folderId with the name and the two readiness flags from
        // the form.
        newReusableTestcaseId = ServiceLocator.getInserter().insertReusableTestcase(
                folderId+"",
                name,
                readyForAutomatedRun,
                readyForManualRun
        );
        if(newReusableTestcaseId <= 0){
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateReusableTestcase();
            return;
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[panel crt rcas]  "  , "affecting the unique content to this new reusable testcase...");
        // Links the new test case to its content row. Unlike the other checks, only a negative
        // code counts as failure here, so zero passes.
        int errorCode = ServiceLocator.getInserter().affectReusableTestcaseContent(
                newReusableTestcaseId +"",
                rcaseDataId +""
        );
        if(errorCode < 0){
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateReusableTestcase();
            return;
        }

        // Tags the content row with "10". For this step and for sendFormValues, a result of zero
        // or less is treated as failure.
        errorCode = ServiceLocator.getInserter().tagRcase(rcaseDataId +"", "10");
        if(errorCode <= 0){
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateReusableTestcase();
            return;
        }

        // Stores the form values, including any user-defined fields, against the content row id.
        errorCode = ErrorHandler2.sendFormValues(form, rcaseDataId +"", true);
        if(errorCode <= 0){
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateReusableTestcase();
            return;
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[panel crt rcas]  "  , "inserting change entry on this new testcase...");
        // The result of the change entry is not checked, so nothing it returns stops the tree
        // update below.
        ServiceLocator.getInserter().insertChange(
                "38",
                newReusableTestcaseId +"",
                CCalendarUtils.calendarToString(currentDate),
                AppContext.currentUserId +"",
                "1",
                name
        );

        // When the tree manager reports type 12 as read-only, the whole content panel is
        // refreshed. Otherwise the new node is inserted into the cached model and selected without
        // a refresh.
        if(ServiceLocator.getTreeManager().isReadOnly((short) 12)){
            AppSettings.contentPanel.refresh();
        }
        else{
            System.err.println("===> modifying the model locally to insert a new node...");
            AssetElement newRCasInfo = new AssetElement((short) 38, newReusableTestcaseId, name);
            final FilterableTreeNode nodeToInsert = new FilterableTreeNode(newRCasInfo);
            // The folder node is looked up in assetNodeIndex by the unique id built from type 3
            // and folderId.
            final FilterableTreeNode folderNode = (FilterableTreeNode)AppSettings.assetNodeIndex.get(NodeInfo2.uniqueIdFor((short) 3, folderId));
            // The node goes in at the index TreeNodeUtils.insertIndex computes from the folder's
            // children, the name and type 38.
            folderNode.insert(nodeToInsert, TreeNodeUtils.insertIndex(folderNode, name, (short) 38));
            ServiceLocator.getTreeManager();
            // TreeNotifier is told about the new node for tree type 12 before the node is selected
            // by its unique id.
            TreeNotifier.addNode((short) 12, nodeToInsert);
            AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 38, newReusableTestcaseId), true);
        }
        cleanup();
        PanelNavigator.disposeCreateReusableTestcase();
    }


    /*****************
     * GETTERS
     * **************/
    public ControlBar getButtonPanel() {
        return buttonPanel;
    }
    public FormPanel getForm() {
        return form;
    }
}
