/*
 * Builds the Swing view of one requirement: a header, a filter toolbar and main tabs for details,
 * coverage, results and defects. Each tab is added or filled according to user rights, the
 * ZENRANO_ALM plugin and configuration flags. The constructor reads the requirement from the tree
 * node, fetches its test and testcase lists for size checks, assembles the tabs and restores the
 * last selected one. When AppContext.showIcons is set, Results and some of its subtabs start as
 * Box glue placeholders, and stateChanged replaces a placeholder with the real panel when its tab
 * is first selected. getRootNode and getSourceNode fill the shared Hashtables that the results
 * panels receive and the getTable accessors return, using SQL subquery filters built from the
 * requirement id.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class RequirementDetailsPanel3 extends ResultsTabsPanel
        implements NodeTableSource,
        TreeTableNodeHolder,
        ChangeListener {
    /**
     * Presentation XML for a read-only, two-column table: a description column fed from the
     * property attribute and a percentage column fed from the value attribute. Its headers are
     * localized, and its sizes pass through CStyleUtils.scaleFormSizes with AppContext.scaleX
     * once, when the class is initialized.
     */
    static final String STATISTICS_PRESENTATION = CStyleUtils.scaleFormSizes(AppContext.scaleX, "<Presentation>" + "<Type name=\"statistics\"" + " nodeName=\"object\"" + " detailsEnabled=\"false\"" + ">" + "<Column name=\"" + AppContext.localization.getTerm("label.Description") + "\"" + " preferedSize=\"200\"" + " minimumSize=\"100\"" + " maximumSize=\"2000\"" + " readOnly=\"true\"" + " sourceAttribute=\"property\"" + " type=\"string\">" + "</Column>" + "<Column name=\"" + AppContext.localization.getTerm("label.Value") + "\"" + "       preferedSize=\"100\"" + " minimumSize=\"50\" " + " maximumSize=\"1000\"" + " readOnly=\"true\"" + " sourceAttribute=\"value\"" + " type=\"percentage\">" + "</Column>" + "</Type>" + "</Presentation>");
    private final int requirementId;
    private JTabbedPane resultsTabs;
    private TestResultsPanel testsPanel5;
    private TestcasesResultsPanel testcasesPanel;
    private StepsPanel stepsPanel;
    private DetailPanel detailsPanel;
    CoverageDisplayPanel2 coveragePanel;
    private ListDisplayPanel2 defectsPanel;
    private final RequirementNode requirement;
    final JTabbedPane mainTabs;
    private JPanel detailsTab;
    /**
     * Test-level tables, filled by getRootNode and passed by reference to TestResultsPanel. The
     * getTable accessors return these same instances.
     */
    Hashtable testAttributeValues = new Hashtable();
    Hashtable testAttributeLabels = new Hashtable();
    Hashtable testAttributeTypes = new Hashtable();
    Hashtable testCustomFieldNames = new Hashtable();
    Hashtable testCustomFieldTypes = new Hashtable();
    Hashtable testCustomFieldValues = new Hashtable();
    Hashtable testCustomFieldUnits = new Hashtable();
    Hashtable testCustomFieldFlags = new Hashtable();
    Hashtable testDefects = new Hashtable();
    /**
     * Testcase-level tables, filled by getSourceNode and shared by the testcases and steps panels.
     */
    Hashtable testcaseCustomFieldNames = new Hashtable();
    Hashtable testcaseCustomFieldTypes = new Hashtable();
    Hashtable testcaseCustomFieldValues = new Hashtable();
    Hashtable testcaseCustomFieldUnits = new Hashtable();
    Hashtable testcaseCustomFieldFlags = new Hashtable();
    Hashtable testcaseParamNames = new Hashtable();
    Hashtable testcaseParamTypes = new Hashtable();
    Hashtable testcaseParamValues = new Hashtable();
    /**
     * Here only their sizes matter: they are compared with getMaxResultsItemsAutoGenerated to
     * decide whether results are loaded up front.
     */
    Vector testsList;
    Vector testcasesList;
    /**
     * Testcase results node shared by the testcases and steps panels. It stays null until
     * getSourceNode has run, and also when the list is too long or icons mode defers loading.
     */
    Node testcaseListNode = null;
    boolean resultsEnabled = false;

    public RequirementDetailsPanel3(FilterableTreeNode paramTreeNode) {
        super(paramTreeNode);
        this.core = new JPanel();
        this.core.setLayout(new BorderLayout());
        this.core.setBorder(AppContext.headerBorder);
        this.requirement = ((RequirementNode) paramTreeNode.getUserObject());
        this.panelHeaderbar = new HeaderBar(this.requirement);
        this.requirementId = this.requirement.getId();
        // Both lists must be loaded before createMainTabs, because createResultsPanel can run from
        // there and compares their sizes with the auto-load limit.
        this.testsList = ServiceLocator.getReader().getTestsOfRequirement(0, this.requirementId);
        this.testcasesList = ServiceLocator.getReader().getTestcasesOfRequirement(0, this.requirementId);
        this.panelToolbar = createToolbar();
        this.mainTabs = createMainTabs(paramTreeNode);
        JPanel localJPanel = new JPanel(new BorderLayout());
        localJPanel.add(this.panelToolbar.getPanel(), "North");
        localJPanel.add(this.mainTabs, "Center");
        this.core.add(this.panelHeaderbar.getLabel(), "North");
        this.core.add(localJPanel, "Center");
        // Because this panel listens before the restore below, restoring a stored Results
        // placeholder loads it at once through stateChanged. An out-of-range stored index, such as
        // 3 when the defects tab is absent, throws and is ignored, which leaves the first tab
        // selected.
        this.mainTabs.addChangeListener(this);
        try {
            this.mainTabs.setSelectedIndex(AppContext.tabCount);
        } catch (Exception localException) {
        }
    }

    /**
     * Each right adds a bit value to one slot of the 25-slot mask handed to FilterPanel. Right
     * 402 sets 64 in slot 6 and 32 in slot 11, and right 451 sets 128 in slot 9. With neither
     * right, every slot stays 0.
     */
    private FilterPanel createToolbar() {
        long[] arrayOfLong = new long[25];
        if (AppContext.hasRight(402)) {
            arrayOfLong[6] += 64L;
            arrayOfLong[11] += 32L;
        }
        if (AppContext.hasRight(451)) {
            arrayOfLong[9] += 128L;
        }
        return new FilterPanel(this, arrayOfLong);
    }

    /**
     * Tabs are added in a fixed order: Details, Coverage, Results, then Defects when right 410 is
     * held. The meaning of an AppContext.tabCount index therefore depends on the user's rights.
     */
    private JTabbedPane createMainTabs(FilterableTreeNode paramTreeNode) {
        JTabbedPane localJTabbedPane = new JTabbedPane();
        localJTabbedPane.setFont(AppContext.normalPlainFont);
        localJTabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        localJTabbedPane.setBorder(AppContext.panelBorder);
        this.detailsTab = createDetailsTab();
        localJTabbedPane.addTab(AppContext.localization.getTerm("label.Details"), null, this.detailsTab, AppContext.localization.getTerm("tooltip.item._get", "label.some_details"));
        localJTabbedPane.addTab(AppContext.localization.getTerm("label.Coverage"), null, createCoveragePanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
        // Results need the ZENRANO_ALM plugin and at least one of rights 417, 418 or 419. The flag
        // is kept because stateChanged checks it again before building the results panel lazily.
        this.resultsEnabled = ((AppContext.pluginVersions.get("ZENRANO_ALM") != null) && ((AppContext.hasRight(417)) || (AppContext.hasRight(418)) || (AppContext.hasRight(419))));
        if (this.resultsEnabled) {
            // In icons mode Results gets Box glue, which is a Box.Filler that stateChanged
            // recognizes as a placeholder and replaces.
            localJTabbedPane.addTab(AppContext.localization.getTerm("label.Results"), null, !AppContext.showIcons ? createResultsPanel() : Box.createGlue(), AppContext.localization.getTerm("tooltip.item._get", "label.the_results"));
        } else {
            // The first argument is true only when the plugin is missing, and false when only the
            // rights are lacking.
            InfoLabel localInfoLabel = new InfoLabel(AppContext.pluginVersions.get("ZENRANO_ALM") == null, AppContext.localization.getTerm("ads.info.results_at_requirement_level", AppContext.buildCodeOne), true, true);
            JPanel localJPanel = new JPanel(new BorderLayout());
            localJPanel.add(localInfoLabel.getLabel(), "North");
            localJTabbedPane.addTab(AppContext.localization.getTerm("label.Results"), null, localJPanel, AppContext.localization.getTerm("tooltip.item._get", "label.the_results"));
        }
        if (AppContext.hasRight(410)) {
            this.defectsPanel = createDefectsPanel();
            localJTabbedPane.addTab(AppContext.localization.getTerm("element.Defects"), null, this.defectsPanel.getPanel(), AppContext.localization.getTerm("tooltip.item._get", "element.the_requirements"));
        }
        return localJTabbedPane;
    }

    /**
     * Loads the requirement's form XML for the configured locale and, without right 404, turns it
     * into a read-only form before parsing. The constructor always runs this, so detailsPanel is
     * set afterwards, which the editing methods rely on.
     */
    private JPanel createDetailsTab() {
        String str = ServiceLocator.getReader().getRequirementFormXml("" + this.requirement.getId(), AppSettings.localization);
        if (!AppContext.hasRight(404)) {
            str = CConversionUtils.formToReadOnlyForm(str);
        }
        Node localNode = CXmlDocumentFactory.createXMLDoc(str).getFirstChild();
        this.detailsPanel = new DetailPanel(this, null, localNode);
        return this.detailsPanel.getPanel();
    }

    /**
     * Builds up to three coverage sections: the SUT tree with right 405, the specification tree
     * with right 406 when specification in lifecycle is enabled, and the test tree with right 407.
     * Each section fetches coverage XML for a one-item list holding this requirement id, copies
     * the matching shared tree model and indexes the copy into two fresh Hashtables. A section the
     * user cannot see stays null and is passed to CoverageDisplayPanel2 as null.
     */
    private CoverageDisplayPanel2 createCoveragePanel() {
        RequirementTreePanel localRequirementTreePanel = null;
        SpecificationTreePanel localSpecificationTreePanel = null;
        CoverageSection localConfigurablePanel = null;
        Vector localVector = new Vector();
        localVector.add("" + this.requirement.getId());
        Object localObject;
        if (AppContext.hasRight(405)) {
            localObject = ServiceLocator.getReader().getRequirementCoverageXml(0, localVector, "" + AppSettings.currentTimetagId);
            Node localNode = CXmlDocumentFactory.createXMLDoc((String) localObject).getFirstChild();
            FilterableTreeNode localTreeNode2 = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
            Hashtable localHashtable1 = new Hashtable();
            Hashtable localHashtable2 = new Hashtable();
            ObjectTreeManager.indexTree(localTreeNode2, localHashtable1, localHashtable2);
            localRequirementTreePanel = new RequirementTreePanel(this, null, localTreeNode2, localNode, localHashtable1, localHashtable2);
        }
        if ((AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) && (AppContext.hasRight(406))) {
            localObject = ServiceLocator.getReader().getSpecificationCoverageXml(0, localVector, "" + AppSettings.currentTimetagId);
            Node localNode = CXmlDocumentFactory.createXMLDoc((String) localObject).getFirstChild();
            FilterableTreeNode localTreeNode2 = ObjectTreeManager.copyTree((short) 5, AppSettings.getSpecificationTreeModel());
            Hashtable localHashtable1 = new Hashtable();
            Hashtable localHashtable2 = new Hashtable();
            ObjectTreeManager.indexTree(localTreeNode2, localHashtable1, localHashtable2);
            localSpecificationTreePanel = new SpecificationTreePanel(this, null, localTreeNode2, localNode, localHashtable1, localHashtable2);
        }
        if (AppContext.hasRight(407)) {
            localObject = ServiceLocator.getReader().getTestCoverageXml(0, localVector, "" + AppSettings.currentTimetagId);
            Node localNode = CXmlDocumentFactory.createXMLDoc((String) localObject).getFirstChild();
            FilterableTreeNode localTreeNode2 = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
            Hashtable localHashtable1 = new Hashtable();
            Hashtable localHashtable2 = new Hashtable();
            ObjectTreeManager.indexTree(localTreeNode2, localHashtable1, localHashtable2);
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                localConfigurablePanel = new SutTestPanel(this, null, localTreeNode2, localHashtable1, localHashtable2, localNode);
            } else {
                localConfigurablePanel = new RequestPanel(this, null, localTreeNode2, localHashtable1, localHashtable2, localNode);
            }
        }
        this.coveragePanel = new CoverageDisplayPanel2(this, null, localRequirementTreePanel, localSpecificationTreePanel, localConfigurablePanel);
        return this.coveragePanel;
    }

    /**
     * Called eagerly from createMainTabs or lazily from stateChanged. Without the plugin the
     * subtab pane stays empty. Each subtab needs its own right: Tests 417, Testcases 418 and Steps
     * 419.
     */
    public JPanel createResultsPanel() {
        // Assigned first, so that stateChanged, fired by the selection restore below, recognizes
        // events from this pane.
        this.resultsTabs = new JTabbedPane();
        this.resultsTabs.setFont(AppContext.normalPlainFont);
        this.resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            Node localNode;
            if (AppContext.hasRight(417)) {
                localNode = null;
                // Results are loaded up front only for short lists. Example: with a limit of 500,
                // 500 tests load now, while 501 tests give the panel a null node.
                if (this.testsList.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
                    localNode = getRootNode();
                }
                // getRootNode has already run at this point, so the tables are filled when the
                // panel receives them.
                this.testsPanel5 = new TestResultsPanel(this, localNode, this.testAttributeValues, this.testAttributeLabels, this.testAttributeTypes, this.testCustomFieldNames, this.testCustomFieldTypes, this.testCustomFieldValues, this.testCustomFieldUnits, this.testCustomFieldFlags, this.testDefects);
                this.resultsTabs.addTab(AppContext.localization.getTerm("element.Tests"), null, this.testsPanel5.getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_tests_results"));
            }
            if ((AppContext.hasRight(418)) || (AppContext.hasRight(419))) {
                if (this.testcasesList.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
                    // Fetched once here for both the testcases and steps subtabs. In icons mode it
                    // is left null, and stateChanged loads it on first selection.
                    this.testcaseListNode = (!AppContext.showIcons ? getSourceNode() : null);
                }
                if (AppContext.hasRight(418)) {
                    this.testcasesPanel = new TestcasesResultsPanel(this, this.testcaseListNode, this.testcaseCustomFieldNames, this.testcaseCustomFieldTypes, this.testcaseCustomFieldValues, this.testcaseCustomFieldUnits, this.testcaseCustomFieldFlags, this.testcaseParamNames, this.testcaseParamTypes, this.testcaseParamValues);
                    this.resultsTabs.addTab(AppContext.localization.getTerm("element.Testcases"), null, !AppContext.showIcons ? this.testcasesPanel.getPanel() : Box.createGlue(), AppContext.localization.getTerm("tooltip.item._get", "label.the_testcases_results"));
                }
                if (AppContext.hasRight(419)) {
                    this.stepsPanel = new StepsPanel(this, this.testcaseListNode, this.testcaseCustomFieldNames, this.testcaseCustomFieldTypes, this.testcaseCustomFieldValues, this.testcaseCustomFieldUnits, this.testcaseCustomFieldFlags, this.testcaseParamNames, this.testcaseParamTypes, this.testcaseParamValues);
                    this.resultsTabs.addTab(AppContext.localization.getTerm("label.Steps"), null, !AppContext.showIcons ? this.stepsPanel.getPanel() : Box.createGlue(), AppContext.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
                }
            }
        }
        // This panel is attached after the clean-up call and before the selection restore, so
        // restoring AppContext.itemCount can trigger placeholder loading. An out-of-range index is
        // caught and its stack trace is printed.
        CUtils.removeAllListeners(this.resultsTabs);
        this.resultsTabs.addChangeListener(this);
        try {
            this.resultsTabs.setSelectedIndex(AppContext.itemCount);
        } catch (Exception localException2) {
            localException2.printStackTrace();
        }
        JPanel localJPanel = new JPanel(new BorderLayout());
        localJPanel.setBorder(AppContext.wideBorder);
        localJPanel.add(this.resultsTabs, "Center");
        return localJPanel;
    }

    /**
     * Fetches defect XML for this requirement and pairs it with an indexed copy of the shared
     * defect tree model. It stores defectsPanel itself, and createMainTabs assigns the returned
     * value again.
     */
    private ListDisplayPanel2 createDefectsPanel() {
        String str = ServiceLocator.getReader().getRequirementDefectsXml("" + this.requirement.getId());
        Node localNode = CXmlDocumentFactory.createXMLDoc(str).getFirstChild();
        FilterableTreeNode localTreeNode2 = ObjectTreeManager.copyTree((short) 9, AppSettings.getDefectTreeModel());
        Hashtable localHashtable1 = new Hashtable();
        Hashtable localHashtable2 = new Hashtable();
        ObjectTreeManager.indexTree(localTreeNode2, localHashtable1, localHashtable2);
        this.defectsPanel = new ListDisplayPanel2(this, null, localTreeNode2, localHashtable1, localHashtable2, localNode);
        return this.defectsPanel;
    }

    @Override
    public void cleanup() {
        if (this.detailsPanel != null) {
            this.detailsPanel.reset();
        }
        if (this.coveragePanel != null) {
            this.coveragePanel.reset();
        }
        if (this.testsPanel5 != null) {
            this.testsPanel5.reset();
        }
        if (this.testcasesPanel != null) {
            this.testcasesPanel.reset();
        }
        if (this.stepsPanel != null) {
            this.stepsPanel.reset();
        }
        if (this.defectsPanel != null) {
            this.defectsPanel.reset();
        }
    }

    @Override
    public HashSet getComponentsBeingEdited() {
        HashSet localHashSet = new HashSet();
        localHashSet.addAll(this.detailsPanel.getMissingFields());
        return localHashSet;
    }

    @Override
    public void resetComponentsBeingEdited() {
        this.detailsPanel.reload();
    }

    @Override
    public Node getRootNode() {
        retrieveTestListAttributes(buildTestListFilter(), this.testAttributeValues, this.testAttributeLabels, this.testAttributeTypes);
        retrieveTestListCustomFields(buildTestListFilter(), this.testCustomFieldNames, this.testCustomFieldTypes, this.testCustomFieldValues, this.testCustomFieldUnits, this.testCustomFieldFlags);
        retrieveTestListDefects(buildTestListFilter(), this.testDefects);
        String str = ServiceLocator.getReader().getRequirementTestResultsXml(0, "" + this.requirementId);
        Node localNode = CXmlDocumentFactory.createXMLDoc(str).getFirstChild();
        return localNode;
    }

    @Override
    public Node getSourceNode() {
        retrieveTestcaseListCustomFields(buildQualifiedTestcaseFilter(), this.testcaseCustomFieldNames, this.testcaseCustomFieldTypes, this.testcaseCustomFieldValues, this.testcaseCustomFieldUnits, this.testcaseCustomFieldFlags);
        retrieveTestcaseListParams(buildTestcaseListFilter(), this.testcaseParamNames, this.testcaseParamTypes, this.testcaseParamValues);
        String str = ServiceLocator.getReader().getRequirementTestcaseResultsXml(0, "" + this.requirementId);
        Node localNode = CXmlDocumentFactory.createXMLDoc(str).getFirstChild();
        return localNode;
    }

    /**
     * The getTable accessors return the same Hashtable objects this panel holds, so callers see
     * whatever later getRootNode or getSourceNode calls put in them. W, X and Y are the test
     * attribute tables, Z, A and B the testcase parameter tables, C to G the testcase custom field
     * tables, and H the test defects.
     */
    @Override
    public Hashtable getTableW() {
        return this.testAttributeValues;
    }

    @Override
    public Hashtable getTableX() {
        return this.testAttributeLabels;
    }

    @Override
    public Hashtable getTableY() {
        return this.testAttributeTypes;
    }

    @Override
    public Hashtable getTableZ() {
        return this.testcaseParamNames;
    }

    @Override
    public Hashtable getTableA() {
        return this.testcaseParamTypes;
    }

    @Override
    public Hashtable getTableB() {
        return this.testcaseParamValues;
    }

    @Override
    public Hashtable getTableC() {
        return this.testcaseCustomFieldNames;
    }

    @Override
    public Hashtable getTableD() {
        return this.testcaseCustomFieldTypes;
    }

    @Override
    public Hashtable getTableE() {
        return this.testcaseCustomFieldValues;
    }

    @Override
    public Hashtable getTableF() {
        return this.testcaseCustomFieldUnits;
    }

    @Override
    public Hashtable getTableG() {
        return this.testcaseCustomFieldFlags;
    }

    @Override
    public Hashtable getTableH() {
        return this.testDefects;
    }

    public void refresh() {
        // Only coverage is rebuilt, and createCoveragePanel already stores the new panel. The
        // follow-up handed to TabSelectRunnable runs later on the Swing event thread.
        this.coveragePanel = createCoveragePanel();
        SwingUtilities.invokeLater(new TabSelectRunnable(this));
    }

    public String buildTestListFilter() {
        // Builds an SQL condition selecting tests linked to this requirement with conn_index 0 and
        // appends the tag condition for AppContext.currentTimetagId. The links go through
        // specifications when specification in lifecycle is enabled, and run directly otherwise.
        // Example without specifications, for requirement 42: test_id IN (SELECT DISTINCT test_id
        // FROM table_req_test,      table_req_test_tag WHERE requirement_id=42 AND conn_index= 0,
        // then the tag condition and a closing parenthesis.
        Object localObject;
        if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            localObject = new StringBuilder().append("test_id IN ").append("(SELECT DISTINCT test_id").append(" FROM table_req_spec, table_spec_test,") .append("      table_req_spec_tag, table_spec_test_tag").append(" WHERE requirement_id=").append(this.requirementId).append(" AND conn_index= ").append(0).append(" ").append(SqlQueryBuilder.reqSpecTestCondition("" + AppContext.currentTimetagId)).append(") ").toString();
        } else {
            localObject = new StringBuilder().append("test_id IN ").append("(SELECT DISTINCT test_id").append(" FROM table_req_test,").append("      table_req_test_tag").append(" WHERE requirement_id=").append(this.requirementId).append(" AND conn_index= ").append(0).append(" ").append(SqlQueryBuilder.reqTestTagCondition("" + AppContext.currentTimetagId)).append(") ").toString();
        }
        return (String) localObject;
    }

    /**
     * Same selection as buildTestListFilter, mapped to testcases by joining table_case on test_id.
     * The outer condition uses the bare case_id column.
     */
    public String buildTestcaseListFilter() {
        Object localObject;
        if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            localObject = new StringBuilder().append("case_id IN ").append("(SELECT DISTINCT case_id").append(" FROM table_req_spec, table_spec_test,") .append("      table_req_spec_tag, table_spec_test_tag,") .append("      table_case WHERE table_spec_test.test_id=table_case.test_id") .append(" AND requirement_id=").append(this.requirementId).append(" AND conn_index= ").append(0).append(" ").append(SqlQueryBuilder.reqSpecTestCondition("" + AppContext.currentTimetagId)).append(") ").toString();
        } else {
            localObject = new StringBuilder().append("case_id IN ").append("(SELECT DISTINCT case_id").append(" FROM table_req_test,") .append("      table_req_test_tag,") .append("      table_case WHERE table_req_test.test_id=table_case.test_id") .append(" AND requirement_id=").append(this.requirementId).append(" AND conn_index= ").append(0).append(" ").append(SqlQueryBuilder.reqTestTagCondition("" + AppContext.currentTimetagId)).append(") ").toString();
        }
        return (String) localObject;
    }

    /**
     * Identical to buildTestcaseListFilter except that the outer column is written
     * table_case.case_id. getSourceNode uses this form for the custom field query.
     */
    public String buildQualifiedTestcaseFilter() {
        Object localObject;
        if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            localObject = new StringBuilder().append("table_case.case_id IN ").append("(SELECT DISTINCT case_id").append(" FROM table_req_spec, table_spec_test,") .append("      table_req_spec_tag, table_spec_test_tag,") .append("      table_case WHERE table_spec_test.test_id=table_case.test_id") .append(" AND requirement_id=").append(this.requirementId).append(" AND conn_index= ").append(0).append(" ").append(SqlQueryBuilder.reqSpecTestCondition("" + AppContext.currentTimetagId)).append(") ").toString();
        } else {
            localObject = new StringBuilder().append("table_case.case_id IN ").append("(SELECT DISTINCT case_id").append(" FROM table_req_test,") .append("      table_req_test_tag,") .append("      table_case WHERE table_req_test.test_id=table_case.test_id") .append(" AND requirement_id=").append(this.requirementId).append(" AND conn_index= ").append(0).append(" ").append(SqlQueryBuilder.reqTestTagCondition("" + AppContext.currentTimetagId)).append(") ").toString();
        }
        return (String) localObject;
    }

    @Override
    public void stateChanged(ChangeEvent paramChangeEvent) {
        JTabbedPane localJTabbedPane = (JTabbedPane) paramChangeEvent.getSource();
        if (localJTabbedPane == this.mainTabs) {
            AppContext.tabCount = localJTabbedPane.getSelectedIndex();
            if (AppContext.showIcons) {
                int i = localJTabbedPane.getSelectedIndex();
                if ((localJTabbedPane.getComponentAt(i) instanceof Box.Filler)) {
                    String str = localJTabbedPane.getTitleAt(i);
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ", "======>" + " \"" + str + "\"" + " loading from " + getClass().getName() + "...");
                    CUtils.removeAllListeners(localJTabbedPane);
                    if ((str.equals(AppContext.localization.getTerm("label.Results"))) && (this.resultsEnabled)) {
                        localJTabbedPane.setComponentAt(i, createResultsPanel());
                    }
                    localJTabbedPane.addChangeListener(this);
                    printTabbedPanecontent(localJTabbedPane);
                }
            }
        } else if (localJTabbedPane == this.resultsTabs) {
            AppContext.itemCount = localJTabbedPane.getSelectedIndex();
            if (AppContext.showIcons) {
                int i = localJTabbedPane.getSelectedIndex();
                if ((localJTabbedPane.getComponentAt(i) instanceof Box.Filler)) {
                    String str = localJTabbedPane.getTitleAt(i);
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ", "======>" + " \"" + str + "\"" + " loading from " + getClass().getName() + "...");
                    CUtils.removeAllListeners(localJTabbedPane);
                    Node localNode;
                    if (str.equals(AppContext.localization.getTerm("element.Tests"))) {
                        localNode = null;
                        // Same size limit as in createResultsPanel: too many tests give the panel
                        // a null node.
                        if (this.testsList.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
                            localNode = getRootNode();
                        }
                        this.testsPanel5 = new TestResultsPanel(this, localNode, this.testAttributeValues, this.testAttributeLabels, this.testAttributeTypes, this.testCustomFieldNames, this.testCustomFieldTypes, this.testCustomFieldValues, this.testCustomFieldUnits, this.testCustomFieldFlags, this.testDefects);
                        localJTabbedPane.setComponentAt(i, this.testsPanel5.getPanel());
                    } else if (str.equals(AppContext.localization.getTerm("element.Testcases"))) {
                        // Whichever of Testcases or Steps is opened first loads the shared node,
                        // and the null check stops the other from fetching it again. With too many
                        // testcases the node stays null, and the size check repeats on later
                        // selections.
                        if ((this.testcaseListNode == null) && (this.testcasesList.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated())) {
                            this.testcaseListNode = getSourceNode();
                        }
                        this.testcasesPanel = new TestcasesResultsPanel(this, this.testcaseListNode, this.testcaseCustomFieldNames, this.testcaseCustomFieldTypes, this.testcaseCustomFieldValues, this.testcaseCustomFieldUnits, this.testcaseCustomFieldFlags, this.testcaseParamNames, this.testcaseParamTypes, this.testcaseParamValues);
                        localJTabbedPane.setComponentAt(i, this.testcasesPanel.getPanel());
                    } else if (str.equals(AppContext.localization.getTerm("label.Steps"))) {
                        if ((this.testcaseListNode == null) && (this.testcasesList.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated())) {
                            this.testcaseListNode = getSourceNode();
                        }
                        this.stepsPanel = new StepsPanel(this, this.testcaseListNode, this.testcaseCustomFieldNames, this.testcaseCustomFieldTypes, this.testcaseCustomFieldValues, this.testcaseCustomFieldUnits, this.testcaseCustomFieldFlags, this.testcaseParamNames, this.testcaseParamTypes, this.testcaseParamValues);
                        localJTabbedPane.setComponentAt(i, this.stepsPanel.getPanel());
                    }
                    localJTabbedPane.addChangeListener(this);
                    printTabbedPanecontent(localJTabbedPane);
                }
            }
        }
    }
}
