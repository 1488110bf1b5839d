/*
 * Builds the Swing view for one test case: a header bar, a toolbar chosen by permissions and lock
 * state, and a tabbed pane whose tabs are each filled from XML returned by ServiceLocator's reader
 * and parsed with CXmlDocumentFactory. The constructor runs in a fixed order, because buildToolbar
 * needs copyAllowed and buildTabs needs procedureType, so both are read first. When
 * AppSettings.showIcons is set, most tabs start as Box glue placeholders, and stateChanged builds
 * the real panel the first time such a tab is selected. Each reload method rebuilds one tab's
 * panel and queues a Runnable with SwingUtilities.invokeLater to finish on the event thread. The
 * custom-field and parameter hashtables are filled through getSourceNode, shared with StepsPanel
 * and exposed through the NodeTableSource getters.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The same instance is passed as the owner of every sub-panel and of the toolbar, and it listens
 * to both the outer tabbed pane and the nested results pane, so stateChanged has to tell the two
 * apart by the event source.
 */
public class TestcaseDetailsPanel extends ResultsTabsPanel implements TreeNodeActions, Refreshable, NodeTableSource, ChangeListener {

    /**
     * Form description for the params table, scaled by AppSettings.scaleX. Only the "select" and
     * "value" columns are writable here, and buildParamsTab turns the whole form read-only when
     * the user lacks rights or the case is locked. As a static final built from concatenation, it
     * is evaluated once at class initialization, so the column headers keep the localization
     * active at that moment.
     */
    static final String PARAMS_PRESENTATION =
            CStyleUtils.scaleFormSizes(AppSettings.scaleX,
                                   "<Presentation>" +
                                   "<Type name=\"Params\" nodeName=\"object\" detailsEnabled=\"false\">" +
                                   "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"       type=\"integer\"          ></Column>" +
                                   "<Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\" type=\"param_type\"       ></Column>" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("label.Param") + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"name\"     type=\"string\"           ></Column>" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("label.Enabled") + "\" preferedSize=\"70\"                     minimumSize=\"" + 22 + "\" maximumSize=\"70\"                     readOnly=\"false\"  sourceAttribute=\"select\"   type=\"boolean\"          ></Column>" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("label.Value") + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"false\"  sourceAttribute=\"value\"    type=\"param_typed_value\"></Column>" +
                                   "</Type>" +
                                   "</Presentation>");

    /**
     * Seven read-only columns for the history table. The anchor columns name, next to the
     * displayed attribute, the attribute holding a unique id and a tree-type number for that cell.
     */
    static final String HISTORY_PRESENTATION =
            CStyleUtils.scaleFormSizes(AppSettings.scaleX,
                                   "<Presentation>" +
                                   "<Type name=\"history\" nodeName=\"object\" detailsEnabled=\"false\">" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("element.Campaign_session") + "\" preferedSize=\"400\" minimumSize=\"10\" maximumSize=\"3000\" readOnly=\"true\" sourceAttribute=\"campaignSessionName\" type=\"anchor\"  uniqueIdAttribute=\"campaignSessionUniqueId\" treeType= \"" + 8 + "\"></Column>" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("label.Start_date") + "\" preferedSize=\"150\" minimumSize=\"10\" maximumSize=\"150\"  readOnly=\"true\" sourceAttribute=\"startDate\"           type=\"string\"></Column>" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("label.Stop_date") + "\" preferedSize=\"150\" minimumSize=\"10\" maximumSize=\"150\"  readOnly=\"true\" sourceAttribute=\"stopDate\"            type=\"string\"></Column>" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("element.Sut") + "\" preferedSize=\"200\" minimumSize=\"10\" maximumSize=\"500\"  readOnly=\"true\" sourceAttribute=\"sutName\"             type=\"anchor\"  uniqueIdAttribute=\"sutUniqueId\"             treeType= \"" + 2 + "\"></Column>" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("element.Agent") + "\" preferedSize=\"200\" minimumSize=\"10\" maximumSize=\"500\"  readOnly=\"true\" sourceAttribute=\"agentName\"           type=\"anchor\"  uniqueIdAttribute=\"agentUniqueId\"           treeType= \"" + 3 + "\"></Column>" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("element.Instance") + "\" preferedSize=\"50\"  minimumSize=\"10\" maximumSize=\"300\"  readOnly=\"true\" sourceAttribute=\"instanceIndex\"       type=\"integer\"></Column>" +
                                   "<Column name=\"" + AppSettings.localization.getTerm("label.Result") + "\" preferedSize=\"80\"  minimumSize=\"80\" maximumSize=\"80\"   readOnly=\"true\" sourceAttribute=\"result\"              type=\"icon_result\"></Column>" +
                                   "</Type>" +
                                   "</Presentation>");

    /**
     * User object of the tree node given to the constructor; every reader query takes its id, and
     * the lock checks use its frozen and signed state.
     */
    public final NodeInfo2              nodeInfo;
    /**
     * Outer pane; stateChanged compares the event source against this field to tell it apart from
     * resultsTabs.
     */
    final JTabbedPane             tabs;
    private TestCaseDetailPanel         detailsTab;
    /**
     * Each tab field is reassigned by its builder, so it points at the most recently built panel;
     * it stays null while its tab is still a placeholder or was left out for lack of permission.
     */
    ParamsDisplayPanel            paramsTab;
    AttachmentsPanel              attachmentsTab;
    AttachmentRevisionsPanel      revisionsTab;
    ChangesPanel                  changesTab;
    DiscussionPanel               discussionTab;

    /**
     * Stays -1 until the constructor reads the real type. loadProcedure builds a panel only for 1
     * or 2, so any other value leaves procedureTab as it was.
     */
    private short procedureType = -1;

    /**
     * Replaced by loadProcedure and updateProcedure; getComponentsBeingEdited and
     * resetComponentsBeingEdited call methods on it directly.
     */
    ReportView procedureTab;

    /**
     * Nested pane inside the Results tab; its selected index is saved in AppSettings.precision and
     * restored the next time it is built.
     */
    private JTabbedPane             resultsTabs;
    private StepsPanel        stepsTab;
    private ColumnListPanel         historyTab;

    /**
     * These five custom-field tables are handed to retrieveTestcaseListCustomFields by
     * getSourceNode, passed by reference to StepsPanel and returned by getTableC through
     * getTableG. They are never reassigned in this class, so those shared references stay valid.
     */
    Hashtable fieldValues     = new Hashtable();
    Hashtable fieldLabels     = new Hashtable();
    Hashtable fieldTypes      = new Hashtable();
    Hashtable fieldSources    = new Hashtable();
    Hashtable fieldExtras     = new Hashtable();
    /**
     * Parameter tables filled by retrieveTestcaseListParams in getSourceNode and returned by
     * getTableZ, getTableA and getTableB.
     */
    Hashtable paramValues     = new Hashtable();
    Hashtable paramLabels     = new Hashtable();
    Hashtable paramTypes      = new Hashtable();
    /**
     * Holds only this case's id, so its size is 1; buildResultsTab compares that size with the
     * configured maximum to decide whether step results load at once.
     */
    Vector    testcaseIds;

    boolean resultsEnabled    = false;
    /**
     * Set in buildTabs from showGrid, the plugin entry and a permission; when false, the
     * Discussion tab shows only an info label.
     */
    boolean discussionEnabled = false;

    /**
     * Stays false if the lookup in the constructor throws. When true, the unlocked branch of
     * buildToolbar adds none of its commands.
     */
    boolean copyAllowed       = false;

    //============================================

    public TestcaseDetailsPanel(FilterableTreeNode testcaseBranchNode) {
        super(testcaseBranchNode);
        // core is the panel that ends up holding the header and the toolbar-plus-tabs area.
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(AppSettings.headerBorder);

        // The tree node's user object must be a NodeInfo2, or the cast throws a ClassCastException
        // before anything is built.
        nodeInfo = (NodeInfo2)testcaseBranchNode.getUserObject();

        testcaseIds = new Vector();
        testcaseIds.add(Integer.valueOf(nodeInfo.getId()));

        try {
            // Parses the XML the reader returns for this id and takes the id found at object/@id,
            // which is then looked up in the test node index.
            Node filterNode3 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseParentXml(nodeInfo.getId() + "")).getFirstChild();
            int testcaseId = CXmlDocumentFactory.getNodeIntegerValueFromXPath(filterNode3, "object/@id");
            // The unique id combines the type code 6 with that id, in the form the test node index
            // is keyed by.
            String uniqueId = NodeInfo2.uniqueIdFor((short)6, testcaseId);
            FilterableTreeNode testcaseNode = (FilterableTreeNode)AppSettings.getTestNodeIndex().get(uniqueId);
            TestNode testcaseInfo = (TestNode)testcaseNode.getUserObject();
            // Any failure on this path lands in the catch: an unknown unique id gives a null node
            // and so a NullPointerException on getUserObject, and bad XML fails in the parse.
            copyAllowed = testcaseInfo.isFrozenOrSigned();
        } catch (Exception e) {
            // The failure is only traced; copyAllowed keeps its false default and construction
            // continues.
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[panel cpy test]  ", "object not visible with current access rights");
        }

        panelHeaderbar = new HeaderBar(nodeInfo);

        // Must be read before buildTabs, which passes it to loadProcedure. A value that does not
        // parse as a short throws a NumberFormatException, which nothing here catches.
        procedureType = Short.parseShort(ServiceLocator.getReader().getProcedureType(nodeInfo.getId() + "", AppSettings.currentTimetagId + ""));

        // Built after copyAllowed is known, because buildToolbar consults it.
        FilterPanel toolbar = buildToolbar();

        // With the plugin entry present, the four reuse buttons are enabled; otherwise each one
        // only gets an explanatory tooltip. Each getter is null-checked because it may return null
        // for the selector used.
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            if (toolbar.getReuseButton() != null) toolbar.getReuseButton().setEnabled(true);
            if (toolbar.getReuseCopyButton() != null) toolbar.getReuseCopyButton().setEnabled(true);
            if (toolbar.getReusePasteButton() != null) toolbar.getReusePasteButton().setEnabled(true);
            if (toolbar.getReuseInsertButton() != null) toolbar.getReuseInsertButton().setEnabled(true);
        } else {
            if (toolbar.getReuseButton() != null) toolbar.getReuseButton().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version"));
            if (toolbar.getReuseCopyButton() != null) toolbar.getReuseCopyButton().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version"));
            if (toolbar.getReusePasteButton() != null) toolbar.getReusePasteButton().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version"));
            if (toolbar.getReuseInsertButton() != null) toolbar.getReuseInsertButton().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version"));
        }

        // Builds every tab now. Only Details and Procedure are always real panels; under showIcons
        // the rest are placeholders.
        tabs = buildTabs(testcaseBranchNode);

        JPanel core1 = new JPanel(new BorderLayout());
        core1.add(toolbar.getToolbarComponent(), BorderLayout.NORTH);
        core1.add(tabs, BorderLayout.CENTER);

        core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
        core.add(core1, BorderLayout.CENTER);

        // The listener is added after all tabs exist, so the change event fired when the first tab
        // is added does not reach stateChanged and overwrite AppSettings.testcaseTabIndex.
        tabs.addChangeListener(this);
        // Restores the index last used on any test case panel, which fires stateChanged and loads
        // a deferred tab if the index differs from 0. An index beyond this pane's tab count,
        // possible because permissions change the count, throws and is ignored, leaving the first
        // tab selected.
        try {tabs.setSelectedIndex(AppSettings.testcaseTabIndex);}
        catch (Exception e) {}
    }

    //================================================

    private TestCaseDetailPanel buildDetailsTab() {
        // The lock state and the current timetag id are passed to the reader along with the id.
        Node filterNode2 = ServiceLocator.getReader().getTestcaseDetailsNode(nodeInfo.getId() + "",
                                                          nodeInfo.isFrozenOrSigned(),
                                                          AppSettings.localization,
                                                          AppSettings.currentTimetagId + "");
        // Stored in the field as well as returned, so cleanup, getComponentsBeingEdited and
        // getDetailsTab reach the instance that is shown.
        detailsTab = new TestCaseDetailPanel(this, null, filterNode2);
        return detailsTab;
    }

    //================================================

    private ReportView loadProcedure(short procedureType) {
        // Type 2 selects the rich variant and type 1 the text editor; any other value returns
        // whatever procedureTab already held, which is null on first use.
        if (procedureType == 2) {
            procedureTab = createRichProcedure();
        } else if (procedureType == 1) {
            procedureTab = createTextProcedure();
        }

        return procedureTab;
    }

    //================================================

    private ReportView createTextProcedure() {
        String v = ServiceLocator.getReader().getTestcaseProcedure(nodeInfo.getId() + "");
        procedureTab = new TestCaseEditorPanel(this, nodeInfo.getId(), v);
        return procedureTab;
    }

    //================================================

    private ReportView createRichProcedure() {
        String v = ServiceLocator.getReader().getTestcaseProcedure(nodeInfo.getId() + "");
        // The step grid is used only when rich text is enabled in the configuration and the plugin
        // entry is present; otherwise the plain panel gets the same procedure text.
        if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() &&
            AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {

            procedureTab = new StepGridPanel(this, nodeInfo.getId(), v, (short)2, true, true);
        } else {
            procedureTab = new PlainProcedurePanel(this, nodeInfo.getId(), v, true);
        }

        return procedureTab;
    }

    //================================================

    private ParamsDisplayPanel buildParamsTab() {
        String paramPresentationSpecification;

        // Editability comes out as: either permission and unlocked gives the editable form, either
        // permission and locked gives read-only, and neither permission gives read-only whatever
        // the lock state.
        if (AppSettings.hasPermission(641) ||
            AppSettings.hasPermission(655)) {

            if (nodeInfo.isFrozenOrSigned()) {
                paramPresentationSpecification = CConversionUtils.formToReadOnlyForm(PARAMS_PRESENTATION);
            } else {
                paramPresentationSpecification = PARAMS_PRESENTATION;
            }
        } else {
            paramPresentationSpecification = CConversionUtils.formToReadOnlyForm(PARAMS_PRESENTATION);
        }
        // Three documents are parsed: the form spec, the catalogue of parameter types and this
        // case's parameters. The first child of each parsed document is passed on as its root.
        Node specificationRoot = CXmlDocumentFactory.createXMLDoc(paramPresentationSpecification).getFirstChild();
        Node filterNode2       = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getParamTypesXml()).getFirstChild();
        Node filterNode4 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseParamsXml(nodeInfo.getId() + "")).getFirstChild();
        paramsTab = new ParamsDisplayPanel(this, specificationRoot, filterNode2, filterNode4);
        return paramsTab;
    }

    //================================================

    public JPanel buildResultsTab() {
        // result tabs
        resultsTabs = new JTabbedPane();
        resultsTabs.setFont(AppSettings.normalPlainFont);
        resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);

        // The History sub-tab is added only with its permission, so the sub-tab count, and so the
        // range of valid restored indices, varies.
        if (AppSettings.hasPermission(635)) {
            resultsTabs.addTab(AppSettings.localization.getTerm("label.History"), null, buildHistoryTab(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_history"));
        }
        if (AppSettings.hasPermission(636)) {
            Node filterNode = null;
            // With one id in testcaseIds, steps load whenever the configured maximum is at least
            // 1. With a maximum of 0, filterNode stays null, getSourceNode is not called and its
            // reader queries are skipped.
            if (testcaseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
                filterNode = getSourceNode();
            if (AppSettings.hasPermission(636)) {
                stepsTab = new StepsPanel(this, filterNode, fieldValues, fieldLabels, fieldTypes, fieldSources, fieldExtras, paramValues, paramLabels, paramTypes);
                resultsTabs.addTab(AppSettings.localization.getTerm("label.Steps"), null, stepsTab.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
            }
        }

        // Added after the sub-tabs, so adding them does not overwrite AppSettings.precision. The
        // restore that follows ignores an index that is out of range for the sub-tabs present.
        resultsTabs.addChangeListener(this);
        try {resultsTabs.setSelectedIndex(AppSettings.precision);}
        catch (Exception e) {}

        JPanel core1 = new JPanel(new BorderLayout());
        core1.setBorder(AppSettings.wideBorder);

        core1.add(resultsTabs, BorderLayout.CENTER);

        return core1;
    }

    //================================================

    private JPanel buildHistoryTab() {
        // The presentation is parsed again on each call, so each ColumnListPanel gets its own DOM.
        Node filterNode = CXmlDocumentFactory.createXMLDoc(HISTORY_PRESENTATION).getFirstChild();
        // History rows for this case, shown under the column spec above; the container only adds a
        // border.
        Node srcNode    = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseHistoryXml(nodeInfo.getId() + "")).getFirstChild();
        historyTab = new ColumnListPanel(this, null, filterNode, srcNode);
        JPanel container = new JPanel(new BorderLayout());
        container.setBorder(AppSettings.cellBorder);
        container.add(historyTab.getPanel(), BorderLayout.CENTER);
        return container;
    }

    //================================================

    private AttachmentsPanel buildAttachmentsTab() {
        // The table name, key column and id select this case's attachments.
        Node filterNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttachmentsXml("table_case", "case", nodeInfo.getId() + "")).getFirstChild();
        attachmentsTab = new AttachmentsPanel(this, filterNode, (short)7, (short)7);
        return attachmentsTab;
    }

    //================================================

    private AttachmentRevisionsPanel buildRevisionsTab() {
        Node filterNode2 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseRevisionsXml(nodeInfo.getId() + "")).getFirstChild();
        revisionsTab = new AttachmentRevisionsPanel(this, filterNode2);
        return revisionsTab;
    }

    //================================================

    private ChangesPanel buildChangesTab() {
        // The same "7" is passed as the first argument of insertChange in refreshView and
        // expandNode, and of getDiscussionXml.
        Node filterNode2 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getChangesXml("7", nodeInfo.getId() + "", AppSettings.localization)).getFirstChild();
        changesTab = new ChangesPanel(this, filterNode2, (short)7);
        return changesTab;
    }

    //================================================

    private DiscussionPanel buildDiscussionTab() {
        Node filterNode2 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDiscussionXml("7", nodeInfo.getId() + "", AppSettings.currentUserId, AppSettings.localization)).getFirstChild();
        discussionTab = new DiscussionPanel(this, filterNode2);
        return discussionTab;
    }

    //================================================

    private FilterPanel buildToolbar() {
        // FilterPanel receives 25 numeric slots, all starting at 0. Each granted command adds a
        // value to one slot, so a slot holds the sum of what was added. For example, permission
        // 634 on an unlocked case leaves selector[23] at 1 + 4 = 5.
        long[] selector = new long[25];

        if (AppSettings.hasPermission(634) &&
            ! nodeInfo.isFrozenOrSigned()) {
            selector[23] += 1L;
            selector[23] += 4L;
        }
        if (AppSettings.hasPermission(637) &&
            nodeInfo.isFrozen()) {
            // For a frozen case with permission 637, this block adds 2 + 4, giving 6 in
            // selector[23] when nothing else was added.
            selector[23] += 2L;
            selector[23] += 4L;
        }
        if (AppSettings.hasPermission(639) && nodeInfo.isSigned()) {
            selector[23] += 8L;
        }

        if (nodeInfo.isFrozenOrSigned()) {
            // a locked testcase only offers the reload command
            if (AppSettings.hasPermission(630)) {
            }
            if (AppSettings.hasPermission(1470)) {
            }
            if (AppSettings.hasPermission(1420)) {
            }
            if (AppSettings.hasPermission(653)) {
            }
            // On a locked case, selector[13] is the only slot this branch sets.
            if (AppSettings.hasPermission(630)) {
                selector[13] += 8L;
            }
        } else {
            // On an unlocked case, every command in this branch also needs copyAllowed to be
            // false. When it is true, slots 6, 8, 9 and 13 keep their 0.
            if (! copyAllowed && AppSettings.hasPermission(630)) {
                selector[6] += 512L;
            }
            if (! copyAllowed && AppSettings.hasPermission(1470)) {
                selector[8] += 8L;
            }
            if (! copyAllowed && AppSettings.hasPermission(1420)) {
                selector[8] += 16L;
            }
            if (! copyAllowed && AppSettings.hasPermission(653)) {
                selector[9] += 1024L;
            }
            if (! copyAllowed && AppSettings.hasPermission(630)) {
                selector[13] += 8L;
            }
        }

        // The toolbar is also kept in the inherited panelToolbar field.
        panelToolbar = new FilterPanel(this, selector);

        return panelToolbar;
    }

    //================================================

    private JTabbedPane buildTabs(FilterableTreeNode testcaseNode) {
        // This local pane shadows the field; the constructor assigns the returned pane to the
        // field.
        JTabbedPane tabs = new JTabbedPane();

        tabs.setFont(AppSettings.normalPlainFont);
        tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabs.setBorder(AppSettings.panelBorder);

        String tip = AppSettings.localization.getTerm("tooltip.item._get", "label.some_details");
        // Tab order is Details, Procedure, Params, Results, Attachments, Revisions, Changes,
        // Discussion. Three of them depend on permissions, so positions shift, which is why
        // stateChanged matches tabs by title rather than by index.
        tabs.addTab(AppSettings.localization.getTerm("label.Details"), null, buildDetailsTab().getPanel(), tip);
        // The procedure is loaded even when its tab is not shown, so procedureTab is set for
        // getComponentsBeingEdited and resetComponentsBeingEdited.
        procedureTab = loadProcedure(procedureType);
        if (AppSettings.hasPermission(632)) {
            tip = AppSettings.localization.getTerm("tooltip.item._get", "label.the_procedure");
            tabs.addTab(AppSettings.localization.getTerm("label.Procedure"), null, procedureTab.getPanel(), tip);
        }
        tip = AppSettings.localization.getTerm("tooltip.item._set", "label.the_params");
        // Under showIcons the tab gets Box.createGlue(), a Box.Filler that stateChanged recognizes
        // and later replaces with the real panel.
        tabs.addTab(AppSettings.localization.getTerm("label.Params"), null, (AppSettings.showIcons ? Box.createGlue() : buildParamsTab().getPanel()), tip);
        // results tab
        resultsEnabled = true;
        if (resultsEnabled) {
            tip = AppSettings.localization.getTerm("tooltip.item._get", "label.the_results");
            tabs.addTab(AppSettings.localization.getTerm("label.Results"), null, (AppSettings.showIcons ? Box.createGlue() : buildResultsTab()), tip);
        } else {
            InfoLabel info = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.results_at_testcase_level", AppSettings.buildCodeOne), true, true);
            JPanel resultsPanel = new JPanel(new BorderLayout());
            resultsPanel.add(info.getLabel(), BorderLayout.NORTH);
            tip = AppSettings.localization.getTerm("tooltip.item._get", "label.the_results");
            tabs.addTab(AppSettings.localization.getTerm("label.Results"), null, resultsPanel, tip);
        }
        if (AppSettings.hasPermission(617)) {
            tip = AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments");
            tabs.addTab(AppSettings.localization.getTerm("label.Attachments"), null, (AppSettings.showIcons ? Box.createGlue() : buildAttachmentsTab().getPanel()), tip);
        }
        tip = AppSettings.localization.getTerm("tooltip.item._get", "label.the_revisions");
        tabs.addTab(AppSettings.localization.getTerm("label.Revisions"), null, (AppSettings.showIcons ? Box.createGlue() : buildRevisionsTab().getPanel()), tip);
        if (AppSettings.hasPermission(103)) {
            tip = AppSettings.localization.getTerm("tooltip.item._get", "label.the_changes");
            tabs.addTab(AppSettings.localization.getTerm("label.Changes"), null, (AppSettings.showIcons ? Box.createGlue() : buildChangesTab().getPanel()), tip);
        }
        // All three conditions must hold for the real discussion tab.
        discussionEnabled = AppSettings.showGrid && AppSettings.pluginVersions.get("ZENRANO_ALM") != null &&
                            AppSettings.hasPermission(124);
        if (discussionEnabled) {
            ImageIcon discussionIcon = null;
            // The tab gets the exclamation icon when the reader's unread-discussion text contains
            // "name" anywhere.
            if (ServiceLocator.getReader().getUnreadDiscussions(nodeInfo.getType() + "", nodeInfo.getId() + "", AppSettings.currentUserId, AppSettings.localization).contains("name")) {
                discussionIcon = com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE");
            }
            tip = AppSettings.localization.getTerm("tooltip.item._get", "label.the_discussion");
            tabs.addTab(AppSettings.localization.getTerm("label.Discussion"), discussionIcon, (AppSettings.showIcons ? Box.createGlue() : buildDiscussionTab().getPanel()), tip);
        } else {
            // Otherwise the Discussion tab still exists with the same title and holds only an info
            // label. The label's first argument is true when the plugin entry is missing.
            InfoLabel info = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.discussion", AppSettings.buildCodeOne), true, true);
            JPanel discussionPanel = new JPanel(new BorderLayout());
            discussionPanel.add(info.getLabel(), BorderLayout.NORTH);
            tip = AppSettings.localization.getTerm("tooltip.item._get", "element.the_discussion");
            tabs.addTab(AppSettings.localization.getTerm("label.Discussion"), null, discussionPanel, tip);
        }

        return tabs;
    }

    //================================================

    @Override
    public void cleanup() {
        // Only built tabs are non-null; placeholders that were never opened and tabs left out for
        // lack of permission are skipped.
        if (detailsTab != null) detailsTab.cleanup();
        if (paramsTab != null) paramsTab.cleanup();
        if (attachmentsTab != null) attachmentsTab.cleanup();
        if (revisionsTab != null) revisionsTab.cleanup();
        if (changesTab != null) changesTab.cleanup();
        if (stepsTab != null) stepsTab.cleanup();
        if (historyTab != null) historyTab.cleanup();
    }

    //================================================

    @Override
    public HashSet getComponentsBeingEdited() {
        // The union of the details tab's edited components and the procedure's selected nodes; the
        // HashSet removes duplicates.
        HashSet components = new HashSet();
        components.addAll(detailsTab.getComponentsBeingEdited());
        components.addAll(procedureTab.getSelectedNodes());
        return components;
    }

    //================================================

    @Override
    public void resetComponentsBeingEdited() {
        // The procedure side is reset by refreshing it, not by a dedicated reset call.
        detailsTab.resetComponentsBeingEdited();
        procedureTab.refresh();
    }

    //================================================

    public void updateProcedure(String xml) {
        // Builds the panel from the xml argument instead of reading it from the reader. Type 2
        // here gets PlainProcedurePanel, and type 1 gets the text editor.
        if (procedureType == 2) {
            procedureTab = new PlainProcedurePanel(this, nodeInfo.getId(), xml);
        } else if (procedureType == 1) {
            procedureTab = new TestCaseEditorPanel(this, nodeInfo.getId(), xml);
        }
        // Queued with invokeLater, so it runs on the event thread after this method returns. By
        // then getProcedureTab returns the new panel.
        Runnable updater = new ProcedureReloadTask(this);
        SwingUtilities.invokeLater(updater);
    }

    //================================================

    public void reloadProcedure() {
        // Re-reads the procedure type, so a change of procedure kind since construction selects
        // the matching panel.
        procedureType = Short.parseShort(ServiceLocator.getReader().getProcedureType(nodeInfo.getId() + "", AppSettings.currentTimetagId + ""));
        procedureTab = loadProcedure(procedureType);
        Runnable updater = new SecondTabRefreshTask(this);
        SwingUtilities.invokeLater(updater);
    }

    //================================================

    public void reloadParams() {
        // The toggle state is saved from the old panel before rebuilding and restored on the new
        // one. PanelNavigator then reapplies the filter that goes with that state. This needs
        // paramsTab to be non-null already.
        boolean toggleStepsVisiblity = paramsTab.getToolbar().getToggleButton().isSelected();
        paramsTab = buildParamsTab();
        paramsTab.getToolbar().getToggleButton().setSelected(toggleStepsVisiblity);
        PanelNavigator.toggleUnselectedNodesParams(paramsTab, paramsTab.getToolbar().getToggleButton());
        Runnable updater = new TabRefresher3(this);
        SwingUtilities.invokeLater(updater);
    }

    //================================================

    public void reloadAttachments() {
        // Same pattern as the other reloads: rebuild the field now, and let the queued task work
        // with it on the event thread.
        attachmentsTab = buildAttachmentsTab();
        Runnable updater = new LastTabRefreshTask(this);
        SwingUtilities.invokeLater(updater);
    }

    //================================================

    public void reloadRevisions() {
        revisionsTab = buildRevisionsTab();
        Runnable updater = new TabIndexUpdater2(this);
        SwingUtilities.invokeLater(updater);
    }

    //================================================

    public void reloadChanges() {
        changesTab = buildChangesTab();
        Runnable updater = new TabRefreshRunnable(this);
        SwingUtilities.invokeLater(updater);
    }

    //================================================

    @Override
    public void refresh() {
        // Refresh is applied to the discussion tab only, rebuilt from a fresh reader query.
        discussionTab = buildDiscussionTab();
        TabComponentUpdater updater = new TabComponentUpdater(this);
        SwingUtilities.invokeLater(updater);
    }

    //================================================

    @Override
    public Node getRootNode() {
        // No root node is provided; callers receive null.
        return null;
    }

    //================================================

    @Override
    public Node getSourceNode() {
        // Fills the shared tables before fetching results, so the tables match the rows returned.
        // For id 42, the filters are "table_case.case_id=42 ", "case_id=42 " and
        // "table_exec.case_id=42 ".
        retrieveTestcaseListCustomFields(caseTableFilter(), fieldValues, fieldLabels, fieldTypes, fieldSources, fieldExtras);
        retrieveTestcaseListParams(caseIdFilter(), paramValues, paramLabels, paramTypes);

        String testcaseXmlList = ServiceLocator.getReader().getTestcaseResultsXml(caseIdFilter(), execCaseFilter());

        Document recordsDocument1 = CXmlDocumentFactory.createXMLDoc(testcaseXmlList);
        return recordsDocument1.getFirstChild();
    }

    //================================================

    @Override
    public Hashtable getTableW() {return null;}
    /**
     * These getters return the live field tables, not copies. W, X, Y and H always return null.
     */
    @Override
    public Hashtable getTableX() {return null;}
    @Override
    public Hashtable getTableY() {return null;}
    @Override
    public Hashtable getTableZ() {return paramValues;}
    @Override
    public Hashtable getTableA() {return paramLabels;}
    @Override
    public Hashtable getTableB() {return paramTypes;}
    @Override
    public Hashtable getTableC() {return fieldValues;}
    @Override
    public Hashtable getTableD() {return fieldLabels;}
    @Override
    public Hashtable getTableE() {return fieldTypes;}
    @Override
    public Hashtable getTableF() {return fieldSources;}
    @Override
    public Hashtable getTableG() {return fieldExtras;}
    @Override
    public Hashtable getTableH() {return null;}

    //================================================

    @Override
    public void refreshView() {
        // Writes "1" to this case's freeze status; a non-negative result counts as success. Only
        // then is a change row recorded, with the current timezoned time, the user and code "94",
        // and the content panel refreshed. A negative result prompts for a restart instead.
        if (ServiceLocator.getUpdater().updateFreezeStatus("table_case", "case_id", nodeInfo.getId() + "", "1") >= 0){
            Calendar now = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("7", nodeInfo.getId() + "",
                                           CCalendarUtils.calendarToString(now),
                                           AppSettings.currentUserId + "",
                                           "94",
                                           "");
            AppSettings.contentPanel.refresh();
        } else
            ErrorHandler2.promptRestartOnSqlError();
    }

    //================================================

    @Override
    public void expandNode() {
        // Mirrors refreshView, writing "0" to the freeze status and recording code "95".
        if (ServiceLocator.getUpdater().updateFreezeStatus("table_case", "case_id", nodeInfo.getId() + "", "0") >= 0){
            Calendar now = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("7", nodeInfo.getId() + "",
                                           CCalendarUtils.calendarToString(now),
                                           AppSettings.currentUserId + "",
                                           "95",
                                           "");
            AppSettings.contentPanel.refresh();
        } else
            ErrorHandler2.promptRestartOnSqlError();
    }

    //================================================

    @Override
    public void collapseNode() {
        PanelNavigator.showSignatureDialog(this);
    }

    //================================================

    @Override
    public void selectNode() {
        PanelNavigator.showCheckSignatureDialog(this);
    }

    //================================================

    @Override
    public String getLabel() {
        // Returns the same details XML as text, using the same arguments as the details node query
        // in buildDetailsTab.
        return ServiceLocator.getReader().getTestcaseDetailsXml(nodeInfo.getId() + "",
                                                               nodeInfo.isFrozenOrSigned(),
                                                               AppSettings.localization,
                                                               AppSettings.currentTimetagId + "");
    }

    //================================================

    @Override
    public String getDescription() {
        return ServiceLocator.getReader().getTestcaseDescription(nodeInfo.getId() + "");
    }

    //================================================

    @Override
    public boolean isLocked() {
        return nodeInfo.isFrozenOrSigned();
    }

    //================================================

    public String caseIdFilter() {
        // For id 42 this returns "case_id=42 ", with a trailing space.
        return "case_id=" + nodeInfo.getId() + " ";
    }

    //================================================

    public String execCaseFilter() {
        return "table_exec.case_id=" + nodeInfo.getId() + " ";
    }

    //================================================

    public String caseTableFilter() {
        return "table_case.case_id=" + nodeInfo.getId() + " ";
    }

    //================================================

    @Override
    public void stateChanged(ChangeEvent e) {
        // Cast without a check; this listener is registered only on tabs and resultsTabs.
        JTabbedPane _tabs = (JTabbedPane)e.getSource();
        if (_tabs == tabs) {
            // The next test case panel's constructor restores this index.
            AppSettings.testcaseTabIndex = _tabs.getSelectedIndex();
            if (AppSettings.showIcons) {
                int index = _tabs.getSelectedIndex();
                // Only a Box.Filler placeholder triggers a build. Once it is replaced, later
                // selections of that tab do nothing here.
                if (_tabs.getComponentAt(index) instanceof Box.Filler) {// deferred loading
                    String title = _tabs.getTitleAt(index);
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + title + "\" loading from " + getClass().getName() + "...");
                    // Listeners are removed during the swap and this one is added back afterwards,
                    // so replacing components does not re-enter stateChanged.
                    CUtils.removeAllListeners(_tabs);
                    // Procedure, Attachments, Changes and Discussion go through their reload
                    // methods, which queue the swap on the event thread; the other tabs are
                    // swapped in directly.
                    if (title.equals(AppSettings.localization.getTerm("label.Details"))) {
                        _tabs.setComponentAt(index, buildDetailsTab().getPanel());
                    } else if (title.equals(AppSettings.localization.getTerm("label.Procedure"))) {
                        reloadProcedure();
                    } else if (title.equals(AppSettings.localization.getTerm("label.Params"))) {
                        _tabs.setComponentAt(index, buildParamsTab().getPanel());
                    } else if (title.equals(AppSettings.localization.getTerm("label.Results"))) {
                        _tabs.setComponentAt(index, buildResultsTab());
                    } else if (title.equals(AppSettings.localization.getTerm("label.Attachments"))) {
                        reloadAttachments();
                    } else if (title.equals(AppSettings.localization.getTerm("label.Revisions"))) {
                        _tabs.setComponentAt(index, buildRevisionsTab().getPanel());
                    } else if (title.equals(AppSettings.localization.getTerm("label.Changes"))) {
                        reloadChanges();
                    } else if (title.equals(AppSettings.localization.getTerm("label.Discussion"))) {
                        refresh();
                    }

                    _tabs.addChangeListener(this);
                    printTabbedPanecontent(_tabs);
                }
            }
        } else if (_tabs == resultsTabs) {
            // Remembered so the next buildResultsTab selects the same results sub-tab.
            AppSettings.precision = _tabs.getSelectedIndex();
        }
    }

    //===========================================

    public TestCaseDetailPanel getDetailsTab() {
        // May be null only before buildTabs has run.
        return detailsTab;
    }

    //===========================================

    public ReportView getProcedureTab() {
        // Returns whichever procedure panel was built or replaced last.
        return procedureTab;
    }

    //===========================================
}
