package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.IconDialog;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.tree.TreePath;
import org.w3c.dom.Node;

/**
 * Opens the application's dialogs through static methods. Each show method builds a new IconDialog
 * on every call and stores it in a static field. The matching dispose method closes whatever that
 * field holds at that moment. Calling a dispose method before its show method fails on a null
 * field. After two shows, only the second dialog can be reached from here. Nothing in this class
 * synchronizes access to these fields.
 */
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread {
    private static IconDialog deleteDialog2;
    private static IconDialog guiPanel;
    private static IconDialog stepEditWindow;
    private static IconDialog forcedLauncherWindow;
    private static IconDialog chooseLauncherFrame;
    private static IconDialog defectDialog;
    private static IconDialog columnsPickerDialog;
    private static IconDialog auditLogWindow;
    private static IconDialog specificationSearchWindow;
    private static IconDialog taskSearchWindow;
    private static IconDialog testSearchWindow;
    private static IconDialog popupDialog;
    private static IconDialog auxiliaryDialog;
    private static IconDialog secondaryDialog;
    private static IconDialog extraDialog;
    private static IconDialog modalDialog;
    private static IconDialog editorDialog;
    private static IconDialog viewerDialog;
    private static IconDialog chooserDialog;
    private static IconDialog wizardDialog;
    private static IconDialog detailDialog;
    private static IconDialog optionsDialog;

    public static void searchSpecifications(RootNodeTabPanel parentPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "search specifications...");
        // The label vectors are built in array order, so position i in v1 names defaultLevels[i]
        // and position i in v2 names fallbackLevels[i]. Reordering either loop changes which code
        // each label stands for.
        Vector v1 = new Vector();
        for (int i = 0; i < PriorityLevels.defaultLevels.length; i++) {
            v1.add(ReportStatusPriority.getStatusName(PriorityLevels.defaultLevels[i].shortValue()));
        }
        Vector v2 = new Vector();
        for (int i2 = 0; i2 < PriorityLevels.fallbackLevels.length; i2++) {
            v2.add(ReportStatusPriority.getPriorityName(PriorityLevels.fallbackLevels[i2].shortValue()));
        }
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getLayoutXml((short) 5, false, 0, 0)).getFirstChild();
        SpecificationSearchPanel panel = new SpecificationSearchPanel(parentPanel, v1, v2, layout);
        specificationSearchWindow = new IconDialog();
        specificationSearchWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(specificationSearchWindow, panel, AppSettings.localization.getTerm("window_title._Search", "element.specifications"));
    }

    public static void searchTasks(RootNodeTabPanel parentPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "search tasks...");
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getLayoutXml((short) 27, false, 0, 0)).getFirstChild();
        SearchPanel panel = new SearchPanel(parentPanel, layout);
        taskSearchWindow = new IconDialog();
        taskSearchWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(taskSearchWindow, panel, AppSettings.localization.getTerm("window_title._Search", "element.tasks"));
    }

    public static void searchTests(RootNodeTabPanel parentPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "search tests...");
        // statuses and prefixedCodes are filled positionally from IndexTables, so index i of each
        // vector matches element i of its source array.
        Vector statuses = new Vector();
        for (int i = 0; i < IndexTables.statusCodes.length; i++) {
            statuses.add(TestStatusUtils.getStatusName(IndexTables.statusCodes[i].shortValue()));
        }
        Vector versions = new Vector();
        // Version entries are added in the key enumeration order of versionNotes, with no sorting
        // here. The panel receives them in whatever order that enumeration yields.
        Enumeration en = AppSettings.versionNotes.keys();
        while (en.hasMoreElements()) {
            versions.add(AppSettings.versionNotes.get(en.nextElement()));
        }
        Vector prefixedCodes = new Vector();
        for (int i2 = 0; i2 < IndexTables.prefixedCodes.length; i2++) {
            prefixedCodes.add(TestStatusUtils.toPrefixedKey(IndexTables.prefixedCodes[i2].shortValue()));
        }
        // Two separate layouts are loaded, one for tests and one for testcases. The panel takes
        // them as distinct arguments, so their order in the constructor call matters.
        Node tests = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getLayoutXml((short) 6, false, 0, 0)).getFirstChild();
        Node testcases = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getLayoutXml((short) 7, false, 0, 0)).getFirstChild();
        TestSearchPanel panel = new TestSearchPanel(parentPanel, statuses, versions, prefixedCodes, tests, testcases);
        testSearchWindow = new IconDialog();
        testSearchWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(testSearchWindow, panel, AppSettings.localization.getTerm("window_title._Search", "element.tests"));
    }

    public static void searchDefects(RootNodeTabPanel rootPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "search defects...");
        Node defectXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getDefectsXml()).getFirstChild();
        Node filterXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getDefectFilterXml()).getFirstChild();
        Node statusesXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getDefectStatusXml()).getFirstChild();
        Node prioritiesXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getDefectPriorityXml()).getFirstChild();
        // The three label vectors run parallel to LEVELS_LONG, LEVELS_ALT and LEVELS_SHORT. Each
        // uses its own label function, so swapping a source array gives wrong labels without any
        // error.
        Vector statuses = new Vector();
        for (int i = 0; i < NumericValues.LEVELS_LONG.length; i++) {
            statuses.add(ReportFieldUtils.statusLabel(NumericValues.LEVELS_LONG[i].shortValue()));
        }
        Vector severities = new Vector();
        for (int i2 = 0; i2 < NumericValues.LEVELS_ALT.length; i2++) {
            severities.add(ReportFieldUtils.severityLabel(NumericValues.LEVELS_ALT[i2].shortValue()));
        }
        Vector priorities = new Vector();
        for (int i3 = 0; i3 < NumericValues.LEVELS_SHORT.length; i3++) {
            priorities.add(ReportFieldUtils.priorityLabel(NumericValues.LEVELS_SHORT[i3].shortValue()));
        }
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getLayoutXml((short) 10, false, 0, 0)).getFirstChild();
        DefectSearchPanel panel = new DefectSearchPanel(rootPanel, defectXml, filterXml, statusesXml, prioritiesXml, statuses, severities, priorities, layout);
        defectDialog = new IconDialog();
        defectDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(defectDialog, panel, AppSettings.localization.getTerm("window_title._Search", "element.defects"), false, false);
    }

    public static void showColumnsPicker(FilterProvider parent, Vector selections, Vector optDati, Vector indTest, Vector useful, Vector defs, Vector cellRend, Vector prefWidths, Vector maxWidths, Vector indxs, Vector labels, Vector filter, Vector columnFilters, Vector colTypes, Vector keys, Vector sorts, Vector allNodes, Vector tooltips) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "show add/remove optional columns...");
        ColumnPickerPanel panel = new ColumnPickerPanel(parent, selections, optDati, indTest, useful, defs, cellRend, prefWidths, maxWidths, indxs, labels, filter, columnFilters, colTypes, keys, sorts, allNodes, tooltips);
        columnsPickerDialog = new IconDialog();
        showDialog(columnsPickerDialog, panel, AppSettings.localization.getTerm("window_title.Columns_picker"), true, false);
    }

    public static void disposeColumnsPicker() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add/remove optional columns...");
        columnsPickerDialog.dispose();
    }

    private static IconDialog columnsFilterWindow;
    private static IconDialog columnsFilterMapWindow;

    public static void showColumnsFilter(TreeSource parent, Vector indx, Vector standard, Vector textFields) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "filter columns...");
        DisplayColumnPicker panel = new DisplayColumnPicker(parent, indx, standard, textFields);
        columnsFilterWindow = new IconDialog();
        showDialog(columnsFilterWindow, panel, AppSettings.localization.getTerm("window_title.Columns_filter"), true, false);
    }

    public static void disposeColumnsFilter() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing filter columns...");
        columnsFilterWindow.dispose();
    }

    public static void showColumnsFilterMap(MetricsSessionPanel parent, LinkedHashMap labels, short indTest, short rowId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "filter columns...");
        ColumnPickerPanel2 panel = new ColumnPickerPanel2(parent, labels, indTest, rowId);
        columnsFilterMapWindow = new IconDialog();
        showDialog(columnsFilterMapWindow, panel, AppSettings.localization.getTerm("window_title.Columns_filter"), true, false);
    }

    public static void disposeColumnsFilterMap() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing filter columns...");
        columnsFilterMapWindow.dispose();
    }

    public static void showAuditLog() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing audit log...");
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getAuditLogXml()).getFirstChild();
        AuditSearchPanel panel = new AuditSearchPanel(layout);
        auditLogWindow = new IconDialog();
        auditLogWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(auditLogWindow, panel, AppSettings.localization.getTerm("window_title.Audit_log"), false, false);
    }

    private static IconDialog signDialogWindow;

    private static IconDialog checkSignDialogWindow;
    private static IconDialog reportDialog;
    private static IconDialog previewHtmlWindow;
    private static IconDialog mainWindow;

    public static void showSignatureLog() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing signature log...");
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getSignatureLogXml()).getFirstChild();
        SearchPanel2 panel = new SearchPanel2(layout);
        reportDialog = new IconDialog();
        reportDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(reportDialog, panel, AppSettings.localization.getTerm("window_title.Signature_log"), false, false);
    }

    public static void showSignatureDialog(TreeNodeActions parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing signature dialog...");
        SignItemPanel panel = new SignItemPanel(parent);
        signDialogWindow = new IconDialog();
        signDialogWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 650, 290));
        showDialog(signDialogWindow, panel, AppSettings.localization.getTerm("window_title.Digital_signing"), false, false);
    }

    public static void disposeSignatureDialog() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing signature dialog...");
        signDialogWindow.dispose();
    }

    public static void showCheckSignatureDialog(TreeNodeActions parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing check signature dialog...");
        CheckSignaturePanel panel = new CheckSignaturePanel(parent);
        checkSignDialogWindow = new IconDialog();
        checkSignDialogWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 470, 190));
        showDialog(checkSignDialogWindow, panel, AppSettings.localization.getTerm("window_title.Digital_signing"), false, false);
    }

    public static void disposeCheckSignatureDialog() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing check signature dialog...");
        checkSignDialogWindow.dispose();
    }

    /**
     * Acts on the tree's current selection. The user object is cast to TreeNode2 before the type
     * test, so a node must be selected and must hold that class. Only type 14 opens the editor.
     * Any other type just logs at trace level 2 and returns.
     */
    public static void showEditOperator(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit operator...");
        FilterableTreeNode selected = parent.getSelectedNode();
        if (((TreeNode2) selected.getUserObject()).getType() == 14) {
            OperatorEditPanel panel = new OperatorEditPanel(parent, selected);
            guiPanel = new IconDialog();
            showDialog(guiPanel, panel, AppSettings.localization.getTerm("window_title.Operator_editing"), panel.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void disposeEditOperator() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing edit operator...");
        guiPanel.dispose();
    }

    public static void showEditPassword(String parent, String oldPw) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing editor password...");
        PasswordEditPanel panel = new PasswordEditPanel(parent, oldPw);
        mainWindow = new IconDialog();
        // 0 is the Swing DO_NOTHING_ON_CLOSE value, so the title-bar close does not dismiss this
        // dialog. It stays open until disposeEditPassword runs.
        mainWindow.setDefaultCloseOperation(0);
        mainWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 515, 150));
        showDialog(mainWindow, panel, AppSettings.localization.getTerm("window_title.Edit_password"), true, true, panel.getButtonPanel().getDefaultButton(), panel.getPasswordForm().getComponent(1).getField());
    }

    public static void disposeEditPassword() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing edit password...");
        mainWindow.dispose();
    }

    /**
     * The cast to ExpressionNodeData comes before the type test, so the selection must already
     * hold that class. The test only admits type 15.
     */
    public static void showEditTestExpression(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit test expression...");
        FilterableTreeNode selected = parent.getSelectedNode();
        ExpressionNodeData expNode = (ExpressionNodeData) selected.getUserObject();
        if (expNode.getType() == 15) {
            ExpressionEditPanel2 panel = new ExpressionEditPanel2(parent, expNode.getExpression());
            // The test-expression and requirement-expression editors share deleteDialog2. Opening
            // one replaces the reference to the other.
            deleteDialog2 = new IconDialog();
            showDialog(deleteDialog2, panel, AppSettings.localization.getTerm("window_title.Expression_editing"), panel.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void showEditReqExpression(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit req expression...");
        FilterableTreeNode selected = parent.getSelectedNode();
        ExpressionNodeData expNode = (ExpressionNodeData) selected.getUserObject();
        if (expNode.getType() == 15) {
            ExpressionEditPanel panel = new ExpressionEditPanel(parent, expNode.getExpression());
            deleteDialog2 = new IconDialog();
            showDialog(deleteDialog2, panel, AppSettings.localization.getTerm("window_title.Expression_editing"), panel.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    /**
     * The cast to StepTreeNodeData happens before the check, so a non-step user object fails with
     * a ClassCastException rather than reaching the trace below. Only type 16 opens the step
     * editor.
     */
    public static void showEditStep(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit step...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData stepNode = (StepTreeNodeData) selected.getUserObject();
        if (stepNode.getType() == 16) {
            AbstractDialogPanel panel2 = null;
            // the rich-text editor is used only when enabled and the ZENRANO_ALM plugin is present
            if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                panel2 = new StepEditPanel(parent, stepNode.getNode());
            } else {
                panel2 = new StepEditorPanel(parent, stepNode.getNode());
            }
            stepEditWindow = new IconDialog();
            showDialog(stepEditWindow, panel2, AppSettings.localization.getTerm("window_title.Step_editing"), panel2.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void disposeEditStep() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add step...");
        stepEditWindow.dispose();
    }

    private static IconDialog parameterEditWindow;

    /**
     * Same pattern as showEditStep, but only type 18 is accepted.
     */
    public static void showEditParameter(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit parameter...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData paramNode = (StepTreeNodeData) selected.getUserObject();
        if (paramNode.getType() == 18) {
            AbstractDialogPanel panel2 = null;
            // The rich-text parameter panel needs the same two conditions as the step editor: the
            // setting enabled and the ZENRANO_ALM plugin entry present.
            if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                panel2 = new ParameterEditPanel2(parent, paramNode.getNode());
            } else {
                panel2 = new ParameterEditPanel(parent, paramNode.getNode());
            }
            parameterEditWindow = new IconDialog();
            showDialog(parameterEditWindow, panel2, AppSettings.localization.getTerm("window_title.Parameter_editing"), panel2.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void disposeEditParameter() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add parameter...");
        parameterEditWindow.dispose();
    }

    private static IconDialog checkEditWindow;

    /**
     * Same pattern as showEditStep, but only type 20 is accepted.
     */
    public static void showEditCheck(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit check...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData checkNode = (StepTreeNodeData) selected.getUserObject();
        if (checkNode.getType() == 20) {
            AbstractDialogPanel panel2 = null;
            // The same two conditions as the step and parameter editors choose between the two
            // check panels.
            if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                panel2 = new CheckEditorPanel(parent, checkNode.getNode());
            } else {
                panel2 = new CheckEditPanel(parent, checkNode.getNode());
            }
            checkEditWindow = new IconDialog();
            showDialog(checkEditWindow, panel2, AppSettings.localization.getTerm("window_title.Check_editing"), panel2.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void disposeEditCheck() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add check...");
        checkEditWindow.dispose();
    }

    /**
     * Only type 16 nodes move. Any other type returns before refreshModel, so the tree is not
     * refreshed or reselected in that case.
     */
    public static void moveStepUp(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "moving step up (tree)...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData newSel = (StepTreeNodeData) selected.getUserObject();
        if (newSel.getType() != 16) {
            return;
        }
        FilterableTreeNode parentNode = (FilterableTreeNode) selected.getParent();
        int oldIndex = parentNode.getIndex(selected);
        // The first-child guard keeps oldIndex - 1 from becoming -1. For three children with the
        // selection at index 1, the node is inserted at index 0.
        if (parentNode.getChildCount() > 1 && !parentNode.getFirstChild().equals(selected)) {
            parentNode.insert(selected, oldIndex - 1);
        }
        // Refresh and reselection run even when the guard blocked the move. The selection is
        // therefore reapplied to the same node after the model is refreshed.
        parent.refreshModel();
        TreeSelection.invokeLaterSelectTreePath(parent, new TreePath(selected.getPath()));
    }

    /**
     * Mirror of moveStepUp, with the same rule that only type 16 nodes move.
     */
    public static void moveStepDown(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "moving  step down (tree)...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData newSel = (StepTreeNodeData) selected.getUserObject();
        if (newSel.getType() != 16) {
            return;
        }
        FilterableTreeNode parentNode = (FilterableTreeNode) selected.getParent();
        int oldIndex = parentNode.getIndex(selected);
        // The last-child guard keeps oldIndex + 1 inside the child list. For three children with
        // the selection at index 1, the insert targets index 2.
        if (parentNode.getChildCount() > 1 && !parentNode.getLastChild().equals(selected)) {
            parentNode.insert(selected, oldIndex + 1);
        }
        parent.refreshModel();
        TreeSelection.invokeLaterSelectTreePath(parent, new TreePath(selected.getPath()));
    }

    private static IconDialog dependencyGraphWindow;

    /**
     * The nodes and links XML are fetched once and used both for cycle detection and for the
     * panel. The cycle ids therefore always come from the exact graph the panel draws.
     */
    public static DependencyGraphPanel buildDependencyGraph(boolean singleEntityDependencies) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "building dependency graph...");
        Node nodesXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getDependencyNodesXml()).getFirstChild();
        Node linksXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getInstance().getDependencyLinksXml()).getFirstChild();
        GraphBuilder gb = new GraphBuilder(nodesXml, linksXml);
        // The cycle ids are found before the panel is built because the panel constructor takes
        // them as an argument.
        Vector cyclicNodes = gb.findCycleIds();
        return new DependencyGraphPanel(nodesXml, linksXml, cyclicNodes, singleEntityDependencies);
    }

    public static void showDependencyGraph(boolean singleEntityDependencies) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing dependency graph...");
        // The dialog is assigned before the graph is built. If building fails, the field still
        // points at a dialog that was never shown, and disposeDependencyGraph would close that
        // one.
        dependencyGraphWindow = new IconDialog();
        DependencyGraphPanel panel = buildDependencyGraph(singleEntityDependencies);
        showDialog(dependencyGraphWindow, panel, AppSettings.localization.getTerm("label.Dependencies_graph"), true, false, null, null);
    }

    public static void disposeDependencyGraph() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing dependency graph...");
        dependencyGraphWindow.dispose();
    }

    public static void chooseForcedLauncher(ResultsTabsPanel rootPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "choose forced launcher...");
        LauncherSelectionPanel panel = new LauncherSelectionPanel(rootPanel, true);
        // A configured default launcher name preselects the first field of the configuration form.
        // When it is null, the field keeps whatever the panel set on construction.
        if (AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName != null) {
            panel.getConfigurationForm().getFields()[0].setSelectedItem(AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName);
        }
        forcedLauncherWindow = new IconDialog();
        showDialog(forcedLauncherWindow, panel, AppSettings.localization.getTerm("window_title.Forced_launcher_chooser"));
    }

    public static void disposeForcedLauncher() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing choose forced launcher...");
        forcedLauncherWindow.dispose();
    }

    public static void chooseSelfServiceTests(ResultsTabsPanel rootPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "choose forced launcher...");
        TestSelectionPanel panel = new TestSelectionPanel(rootPanel, true);
        chooseLauncherFrame = new IconDialog();
        chooseLauncherFrame.setPreferredSize(new CDimension(AppSettings.scaleX, 800, 500));
        showDialog(chooseLauncherFrame, panel, AppSettings.localization.getTerm("window_title.Self_service_tests_chooser"));
    }

    private static IconDialog createCompanyWindow;
    protected static ProgressMonitor progressMonitor;
    protected static FilterCopyThread pdfReport;
    protected static FilterThread currentTask;
    protected static CThreadState threadState;
    protected static Timer filterTimer;
    protected static CThread workerThread;
    protected static CThreadState importThreadState;
    protected static Timer refreshTimer;
    protected static ProgressMonitor exportProgressMonitor;
    protected static SchemaUpdateThread currentView;
    protected static SchemaPatchThread connectionMonitor;
    protected static CThreadState monitorState;
    protected static Timer refreshTimer2;
}
