/*
 * Shows one requirement in a Swing panel: a header, a toolbar and a main tab pane with Details,
 * Coverage and Results tabs, plus a Defects tab when permission 410 is granted. The constructor
 * loads the requirement's test and testcase item lists before the tabs are built, because the
 * results code compares their sizes with the configured auto-load limit. When AppContext.showIcons
 * is set, the Results tab and its Testcases and Steps sub-tabs start as Box.createGlue
 * placeholders, and stateChanged puts in the real panel the first time such a tab is selected.
 * getRootNode and getSourceNode fill the shared lookup tables and return the result XML that the
 * result views receive, and the getTable accessors hand out those same tables. Selected tab
 * indices are written to AppContext.tabCount and AppContext.itemCount and restored when a pane is
 * built.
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

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The panel is its own change listener for both the main pane and the results pane, and
 * stateChanged tells the two apart by comparing the event source with mainTabs and resultsTabs.
 * STATISTICS_TEMPLATE below is a static field, so its two localized column names and scaled sizes
 * are fixed when the class is initialized.
 */
public class RequirementDetailsPanel extends ResultsTabsPanel
    implements NodeTableSource, TreeTableNodeHolder, ChangeListener
{
    //---------------------------------------------------------------------------------------------------------------------------------
    static final  String    STATISTICS_TEMPLATE   = CStyleUtils.scaleFormSizes(AppContext.scaleX, 

                            "<Presentation>"
                            +	"<Type name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\">"
                            +		"<Column name=\"" + AppContext.localization.getTerm("label.Description") +"\" preferedSize=\"200\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"property\" type=\"string\"></Column>"
                            +		"<Column name=\"" + AppContext.localization.getTerm("label.Value") + "\"       preferedSize=\"100\" minimumSize=\"50\"  maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"value\" type=\"percentage\"></Column>"
                            +	"</Type>"
                            + "</Presentation>");

    //---------------------------------------------------------------------------------------------------------------------------------
    private final int                       requirementId;

    /**
     * Inner pane of the Results tab. createResultsPanel creates a new one on each call, and
     * stateChanged treats only events from the instance currently held here as results events.
     */
    private JTabbedPane                     resultsTabs;
    /**
     * Each result view is null when its permission is missing (417 for tests, 418 for testcases,
     * 419 for steps) or when the Results panel was never built, so cleanup checks each one for
     * null.
     */
    private TestResultsPanel                testsResultsView;
    private TestcasesResultsPanel           testcasesResultsView;
    private StepsPanel                stepsResultsView;

    /**
     * Set by createDetailsPanel during construction, so getComponentsBeingEdited,
     * resetComponentsBeingEdited and getEditor use it without a null check.
     */
    private DisplayDefinitionDetailPanel    detailsView;
    /**
     * Package-private and reassigned by refreshCoverage, so getCoverageReport returns whichever
     * coverage view was built last.
     */
    CoverageView                            coverageView;
    /**
     * Set only when permission 410 is granted while the tabs are built; otherwise it stays null
     * and no Defects tab is added.
     */
    private ListDisplayPanel2               defectsView;

    private final RequirementNode           requirement;

    /**
     * Holds three tabs (Details, Coverage, Results), or four when Defects is added. The
     * constructor restores AppContext.tabCount into it, and stateChanged updates that value on
     * each selection.
     */
    final JTabbedPane                       mainTabs;
    private JPanel	                        detailsTab;
                
    /**
     * The test attribute tables are filled by getRootNode, passed by reference to every
     * TestResultsPanel and returned by getTableW, getTableX and getTableY, so all of these users
     * share one set of tables.
     */
    Hashtable                               testAttributesByName        = new Hashtable();
    Hashtable                               testAttributesByType        = new Hashtable();
    Hashtable                               testAttributesByLabel       = new Hashtable();

    /**
     * Test custom-field tables, also filled by getRootNode. They reach TestResultsPanel only
     * through its constructor, and no getter returns them.
     */
    Hashtable                               testCustomFieldsByName      = new Hashtable();
    Hashtable                               testCustomFieldsByType      = new Hashtable();
    Hashtable                               testCustomFieldsByLabel     = new Hashtable();
    Hashtable                               testCustomFieldsById        = new Hashtable();
    Hashtable                               testCustomFieldsByKey       = new Hashtable();

    /**
     * Defect table filled by getRootNode through retrieveTestListDefects, passed to
     * TestResultsPanel and returned by getTableH.
     */
    Hashtable                               testDefectsById             = new Hashtable();


    /**
     * Testcase custom-field tables, filled by getSourceNode and shared by TestcasesResultsPanel
     * and StepsPanel. getTableC to getTableG return them.
     */
    Hashtable                               testcaseCustomFieldsByName  = new Hashtable();
    Hashtable                               testcaseCustomFieldsByType  = new Hashtable();
    Hashtable                               testcaseCustomFieldsByLabel = new Hashtable();
    Hashtable                               testcaseCustomFieldsById    = new Hashtable();
    Hashtable                               testcaseCustomFieldsByKey   = new Hashtable();

    /**
     * Testcase parameter tables, filled by getSourceNode using the bare case_id clause. getTableZ,
     * getTableA and getTableB return them.
     */
    Hashtable                               testcaseParamsByName        = new Hashtable();
    Hashtable                               testcaseParamsByType        = new Hashtable();
    Hashtable                               testcaseParamsByLabel       = new Hashtable();

    /**
     * Both lists are fetched once in the constructor. Only their sizes are used here: each is
     * compared with getMaxResultsItemsAutoGenerated to decide whether result XML is loaded
     * automatically.
     */
    Vector                                  testItems;
    Vector                                  testcaseItems;

    /**
     * Testcase result XML shared by the Testcases and Steps views. Once stateChanged has loaded it
     * for one of the two tabs, the other tab reuses it instead of calling getSourceNode again.
     */
    Node                                    resultsXml                  = null;
    /**
     * True only when the plugin key is present in pluginVersions and at least one of permissions
     * 417, 418 or 419 is granted. stateChanged checks it before it builds the Results panel from a
     * placeholder.
     */
    boolean                                 hasResultsTab               = false;

    //---------------------------------------------------------------------------------------------------------------------------------
    public RequirementDetailsPanel(FilterableTreeNode argNode)
    {
        // The superclass receives the tree node first. The fields core, panelHeaderbar and
        // panelToolbar assigned below are not declared in this class and come from the superclass.
        super(argNode);

        core            = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(AppSettings.headerBorder);

        // The cast throws ClassCastException when the node's user object is not a RequirementNode,
        // so only requirement nodes may be passed in.
        requirement     = (RequirementNode)argNode.getUserObject();

        panelHeaderbar  = new HeaderBar(requirement);

        requirementId   = requirement.getId();

        // Both item lists must be loaded before createMainTabs runs. With icons off,
        // createMainTabs calls createResultsPanel right away, and that method reads the sizes of
        // these lists.
        testItems       = ServiceLocator.getReader().getTestItems(0, requirementId);
        testcaseItems   = ServiceLocator.getReader().getTestcaseItems(0, requirementId);

        panelToolbar    = createToolbar();
        // createMainTabs also builds the details, coverage and, if permitted, defects views, so
        // the server reads for those tabs all happen during construction.
        mainTabs        = createMainTabs(argNode);

        JPanel panel       = new JPanel(new BorderLayout());
        panel.add(panelToolbar.getPanel(),  BorderLayout.NORTH);
        panel.add(mainTabs,                 BorderLayout.CENTER);

        core.add(panelHeaderbar.getLabel(),    BorderLayout.NORTH);
        core.add(panel,                        BorderLayout.CENTER);

        // The listener is added before the saved index is applied. If the restored index points at
        // a Results placeholder and differs from the current selection, stateChanged builds the
        // Results panel at once.
        mainTabs.addChangeListener(this);

        try
        {
            // An index out of range throws IndexOutOfBoundsException, which is ignored and leaves
            // the first tab selected. For example, a saved tabCount of 3 fails when only the three
            // tabs without Defects exist.
            mainTabs.setSelectedIndex(AppContext.tabCount);
        }
        catch (Exception excp)
        {
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    private FilterPanel createToolbar()
    {
        long    permittedActions[]              = new long[25];

        //-----------------------------------------------------------------------------------------------------------------------------
        switch (AppSettings.requirementDatabaseTypes[0])
        {
        //-------------------------------------------------------------------------------------------------------------------------
        default:
            break;
        }

        //-----------------------------------------------------------------------------------------------------------------------------
        return new FilterPanel(this, permittedActions);
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    private JTabbedPane createMainTabs(FilterableTreeNode argNode)
    {
        // This local pane shadows the mainTabs field. The constructor assigns the returned pane to
        // the field only after this method returns, so the field is still unset while this code
        // runs.
        JTabbedPane mainTabs = new JTabbedPane();

        mainTabs.setFont(AppContext.normalPlainFont);
        mainTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        mainTabs.setBorder(AppContext.panelBorder);


        //-----------------------------------------------------------------------------------------------------------------------------
        detailsTab = createDetailsPanel();

        // Tabs are added in a fixed order: Details, Coverage, Results, then Defects. stateChanged
        // finds the Results tab by its localized title, not by its position.
        mainTabs.addTab(AppContext.localization.getTerm("label.Details"),               null, 
                            detailsTab, 
                            AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));

        //-----------------------------------------------------------------------------------------------------------------------------
        mainTabs.addTab(AppContext.localization.getTerm("label.Coverage"),              null, 
                            createCoverageView().getPanel(), 
                            AppContext.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));

        //-----------------------------------------------------------------------------------------------------------------------------
        hasResultsTab       = (   AppContext.pluginVersions.get("ZENRANO_ALM") != null
                                    && (   AppContext.hasPermission(417)
                                        || AppContext.hasPermission(418)
                                        || AppContext.hasPermission(419)
                                       )
                              );
                                
        // With icons shown, the Results tab gets a Box.createGlue placeholder and
        // createResultsPanel is left to stateChanged. With icons off, the Results panel is built
        // now.
        if (hasResultsTab)
        {
            // deferred loading
            mainTabs.addTab(AppContext.localization.getTerm("label.Results"),               null, 
                                (!AppContext.showIcons ? createResultsPanel()
                                                       : Box.createGlue()),
                                AppContext.localization.getTerm("tooltip.item._get", "label.the_results"));
        }
        else
        {
            // Without access to results, the Results tab still exists but shows only an info
            // label. The first argument to InfoLabel is true when the plugin key is missing from
            // pluginVersions.
            InfoLabel infoLabel               = new InfoLabel(
                                                            AppSettings.pluginVersions.get("ZENRANO_ALM") == null, 
                                                            AppContext.localization.getTerm("ads.info.results_at_requirement_level", AppContext.buildCodeOne), 
                                                            true, 
                                                            true);

            JPanel resultsTabPanel      = new JPanel(new BorderLayout());

            resultsTabPanel.add(infoLabel.getLabel(), BorderLayout.NORTH);

            mainTabs.addTab(AppContext.localization.getTerm("label.Results"),               null, 
                                resultsTabPanel, 
                                AppContext.localization.getTerm("tooltip.item._get", "label.the_results"));
        }

        //-----------------------------------------------------------------------------------------------------------------------------
        if (AppContext.hasPermission(410))
        {
            // createDefectsView also assigns defectsView itself, so this assignment stores the
            // same object again.
            defectsView                         = createDefectsView();
            mainTabs.addTab(AppContext.localization.getTerm("element.Defects"),        null, 
                                defectsView.getPanel(), 
                                AppContext.localization.getTerm("tooltip.item._get", "element.the_requirements"));
        }

        //-----------------------------------------------------------------------------------------------------------------------------
        return mainTabs;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    private JPanel createDetailsPanel()
    {
        //-----------------------------------------------------------------------------------------------------------------------------
        String          requirementDetailsXml   = ServiceLocator.getRequirementEngine(0).getIssueLink("" + requirement.getId());

        // Without permission 404, the form XML goes through formToReadOnlyForm before it is
        // parsed. With the permission, the XML from the requirement engine is used unchanged.
        if (!AppContext.hasPermission(404))
        {
            requirementDetailsXml    = CConversionUtils.formToReadOnlyForm(requirementDetailsXml);
        }

        //-----------------------------------------------------------------------------------------------------------------------------
        Document        doc                     = CXmlDocumentFactory.createXMLDoc(requirementDetailsXml);
        // The first child of the parsed document is taken as the form root. The XML is fetched and
        // parsed anew on each call.
        Node            detailsNode             = doc.getFirstChild();


        //-----------------------------------------------------------------------------------------------------------------------------
        detailsView     = new DisplayDefinitionDetailPanel(this, null, detailsNode);

        // detailsView is stored as a field before its panel is returned. The editing methods and
        // getEditor rely on that field.
        return detailsView.getPanel();
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    private CoverageView createCoverageView()
    {
        //-----------------------------------------------------------------------------------------------------------------------------
        RequirementTreePanel    specificationTreePanel  = null;	
        // Each of the three sub-panels stays null when its permission or option is off, and
        // CoverageView receives the nulls as they are.
        CampaignTreePanel       campaignTreePanel       = null;
        CoverageSection       sutTestPanel            = null;

        //-----------------------------------------------------------------------------------------------------------------------------
        Vector  requirementToolSelectorsText            = new Vector();

        // The selector list holds only this requirement's id as text, so each tree read below is
        // limited to this requirement and the current timetag.
        requirementToolSelectorsText.add("" + requirement.getId());

        //-----------------------------------------------------------------------------------------------------------------------------
        if (AppContext.hasPermission(405))
        {      
            // Permission 405 block. The requirement tree XML is paired with a copy of the SUT tree
            // model, and the copy is indexed by id and by type before RequirementTreePanel
            // receives the tree and both tables.
            String  reqTreeXml 	    = ServiceLocator.getReader().getRequirementTreeXml(
                    0, requirementToolSelectorsText, "" + AppContext.currentTimetagId);
            Document            doc             = CXmlDocumentFactory.createXMLDoc(reqTreeXml);
            Node                detailsNode     = doc.getFirstChild();
            FilterableTreeNode  myAppTree       = ObjectTreeManager.copyTree(
                                                            (short) 2, 
                                                            AppSettings.getSutTreeModel());
            Hashtable           nodesById   = new Hashtable();
            Hashtable           nodesByType = new Hashtable();

            // indexTree fills the two new tables from the copied tree. Each block creates its own
            // pair of tables, so no index is shared between sub-panels.
            ObjectTreeManager.indexTree(myAppTree, nodesById, nodesByType);

            specificationTreePanel   = new RequirementTreePanel(this, null, myAppTree, detailsNode, nodesById, nodesByType);
        }
        
        //-----------------------------------------------------------------------------------------------------------------------------
        if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() 
            && AppContext.hasPermission(406))
        {
            // This block needs both the lifecycle option and permission 406. It reads the
            // specification tree XML and pairs it with a copy of the specification tree model for
            // CampaignTreePanel.
            String  reqTreeXml 	    = ServiceLocator.getReader().getSpecificationTreeXml(
                    0, requirementToolSelectorsText, "" + AppContext.currentTimetagId);
            Document            doc             = CXmlDocumentFactory.createXMLDoc(reqTreeXml);
            Node                detailsNode     = doc.getFirstChild();
            FilterableTreeNode  myAppTree       = ObjectTreeManager.copyTree(
                                                            (short) 5, 
                                                            AppSettings.getSpecificationTreeModel());
            Hashtable           nodesById   = new Hashtable();
            Hashtable           nodesByType = new Hashtable();

            ObjectTreeManager.indexTree(myAppTree, nodesById, nodesByType);

            campaignTreePanel   = new CampaignTreePanel(this, null, myAppTree, detailsNode, nodesById, nodesByType);
        }
        
        //-----------------------------------------------------------------------------------------------------------------------------
        if (AppContext.hasPermission(407))
        {      
            // Permission 407 block. It reads the test tree XML for the requirement and timetag and
            // copies the test tree model.
            String  reqTreeXml 	    = ServiceLocator.getReader().getTestTreeXml(
                    0, requirementToolSelectorsText, "" + AppContext.currentTimetagId);
            Document            doc             = CXmlDocumentFactory.createXMLDoc(reqTreeXml);
            Node                detailsNode     = doc.getFirstChild();
            FilterableTreeNode  myAppTree       = ObjectTreeManager.copyTree(
                                                            (short) 7, 
                                                            AppContext.getTestTreeModel());
            Hashtable           nodesById   = new Hashtable();
            Hashtable           nodesByType = new Hashtable();

            ObjectTreeManager.indexTree(myAppTree, nodesById, nodesByType);

            // The same lifecycle option that gates the second block picks the class of the test
            // section: SutTestPanel when the option is on, RequestPanel when it is off. Both take
            // the same arguments in the same order.
            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
            {
                sutTestPanel    = new SutTestPanel(this, null, 
                                                      myAppTree, 
                                                      nodesById, nodesByType, 
                                                      detailsNode);
            }
            else
            {
                sutTestPanel    = new RequestPanel(this, null, 
                                                      myAppTree, 
                                                      nodesById, nodesByType, 
                                                      detailsNode);
            }
        }
        
        //-----------------------------------------------------------------------------------------------------------------------------
        coverageView    =   new CoverageView(this, 
                                                null, 
                                                specificationTreePanel, 
                                                campaignTreePanel, 
                                                sutTestPanel);

        //-----------------------------------------------------------------------------------------------------------------------------
        return coverageView;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    public JPanel createResultsPanel()
    {
        // Creates a new inner pane on every call. The constructor path calls this method directly
        // when icons are off, and stateChanged calls it when the Results placeholder is first
        // selected.
        resultsTabs     = new JTabbedPane();

        resultsTabs.setFont(AppSettings.normalPlainFont);
        resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);

        //-----------------------------------------------------------------------------------------------------------------------------
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null)
        {
            // The Tests view is always put into its tab directly, even with icons shown, so test
            // data can be fetched as soon as this method runs.
            if (AppContext.hasPermission(417))
            {
                Node    sourceNode      = null;
                // Auto-load limit check. With a limit of 500, a requirement with 320 test items
                // calls getRootNode and the view gets the test XML, while one with 800 items
                // leaves sourceNode null.
                if (testItems.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
                {
                    // getRootNode also fills the test lookup tables, so it runs before the
                    // TestResultsPanel that receives those tables is created.
                    sourceNode          = getRootNode();
                }

                testsResultsView        = new TestResultsPanel(
                   this, sourceNode, 
                   testAttributesByName,
                   testAttributesByType,
                   testAttributesByLabel,
                   testCustomFieldsByName,
                   testCustomFieldsByType,
                   testCustomFieldsByLabel,
                   testCustomFieldsById,
                   testCustomFieldsByKey,
                   testDefectsById);

                resultsTabs.addTab(AppContext.localization.getTerm("element.Tests"),               null, 
                                    testsResultsView.getPanel(), 
                                    AppContext.localization.getTerm("tooltip.item._get", "label.the_tests_results"));
            }

            if (   AppContext.hasPermission(418)
                || AppContext.hasPermission(419))
            {

                // The same limit rule applies to testcase items. Equal counts still load, since
                // the comparison is at most the limit.
                if (testcaseItems.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
                {
                    // With icons shown this assigns null. The fetch is then left to the first
                    // selection of the Testcases or Steps tab in stateChanged.
                    resultsXml    = (!AppContext.showIcons ? getSourceNode() : null);
                }


                // Both testcase-based views get the same resultsXml and the same testcase tables.
                // With icons shown, the view object is still created but a placeholder goes into
                // the tab, and stateChanged later builds a new view for that tab.
                if (AppContext.hasPermission(418))
                {
                    testcasesResultsView    = new TestcasesResultsPanel(
                                                   this,
                                                   resultsXml,
                                                   testcaseCustomFieldsByName,
                                                   testcaseCustomFieldsByType,
                                                   testcaseCustomFieldsByLabel,
                                                   testcaseCustomFieldsById,
                                                   testcaseCustomFieldsByKey,
                                                   testcaseParamsByName,
                                                   testcaseParamsByType,
                                                   testcaseParamsByLabel

                                                   );

                    resultsTabs.addTab(AppContext.localization.getTerm("element.Testcases"),           null, 
                                            (!AppContext.showIcons ? testcasesResultsView.getPanel()
                                                                   : Box.createGlue()), 
                                            
                                            AppContext.localization.getTerm("tooltip.item._get", "label.the_testcases_results"));
                }

                // Checked separately from permission 418, so a Steps tab can exist without a
                // Testcases tab.
                if (AppContext.hasPermission(419))
                {
                    stepsResultsView        = new StepsPanel(
                                                   this,
                                                   resultsXml,
                                                   testcaseCustomFieldsByName,
                                                   testcaseCustomFieldsByType,
                                                   testcaseCustomFieldsByLabel,
                                                   testcaseCustomFieldsById,
                                                   testcaseCustomFieldsByKey,
                                                   testcaseParamsByName,
                                                   testcaseParamsByType,
                                                   testcaseParamsByLabel
                                                   );

                    resultsTabs.addTab(AppContext.localization.getTerm("label.Steps"),                 null, 
                                            (!AppContext.showIcons ? stepsResultsView.getPanel()
                                                                   : Box.createGlue()), 
                                            AppContext.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
                }
            }
        }

        //-----------------------------------------------------------------------------------------------------------------------------
        CUtils.removeAllListeners(resultsTabs);
        // The listener is registered before the saved itemCount is restored. A change of selection
        // therefore goes through stateChanged, which records the index and loads the selected tab
        // if it is a placeholder.
        resultsTabs.addChangeListener(this);

        try
        {
            // An itemCount beyond this pane's tab count throws IndexOutOfBoundsException; the
            // stack trace is printed and the current selection stays. For example, a stored value
            // of 2 fails when only the Tests and Testcases tabs exist.
            resultsTabs.setSelectedIndex(AppContext.itemCount);
        }
        catch (Exception excp)
        {
excp.printStackTrace();
        }

        //-----------------------------------------------------------------------------------------------------------------------------
        JPanel  resultsPanel  = new JPanel(new BorderLayout());
        // The inner pane is wrapped in a bordered panel, and that wrapper is what the Results tab
        // receives.
        resultsPanel.setBorder(AppContext.wideBorder);

        resultsPanel.add(resultsTabs, BorderLayout.CENTER);

        //-----------------------------------------------------------------------------------------------------------------------------
        return resultsPanel;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    private ListDisplayPanel2 createDefectsView()
    {
        //-----------------------------------------------------------------------------------------------------------------------------
        String              reqTreeXml      = ServiceLocator.getReader().getRequirementDetailsXml("" + requirement.getId());
        // The requirement details XML is parsed, and its first child goes to the defects list
        // together with an indexed copy of the defect tree model.
        Document            doc             = CXmlDocumentFactory.createXMLDoc(reqTreeXml);
        Node                detailsNode     = doc.getFirstChild();

        FilterableTreeNode  myAppTree       = ObjectTreeManager.copyTree(
                                                            (short) 9, 
                                                            AppSettings.getDefectTreeModel());
        Hashtable           nodesById       = new Hashtable();
        Hashtable           nodesByType     = new Hashtable();

        ObjectTreeManager.indexTree(myAppTree, nodesById, nodesByType);

        //-----------------------------------------------------------------------------------------------------------------------------
        defectsView     = new ListDisplayPanel2(this, null, myAppTree, nodesById, nodesByType, detailsNode);

        //-----------------------------------------------------------------------------------------------------------------------------
        return defectsView;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void cleanup() 
    {
        // Each view may be null because it depends on a permission, an option or a tab that was
        // never opened. Each one is checked before its own cleanup runs.
        if (detailsView != null)
        {
            detailsView.cleanup();
        }

        if (coverageView != null)
        {
            coverageView.cleanup();
        }

        if (testsResultsView != null)
        {
            testsResultsView.cleanup();
        }

        if (testcasesResultsView != null)
        {
            testcasesResultsView.cleanup();
        }

        if (stepsResultsView != null)
        {
            stepsResultsView.cleanup();
        }

        if (defectsView != null)
        {
            defectsView.cleanup();
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public HashSet getComponentsBeingEdited()
    {
        // Only the details form is collected; the coverage, results and defects views add nothing
        // here.
        HashSet componentsBeingEdited = new HashSet();

        componentsBeingEdited.addAll(detailsView.getComponentsBeingEdited());

        return componentsBeingEdited;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void resetComponentsBeingEdited()
    {
        // Resets the details form, the only source that getComponentsBeingEdited reports.
        detailsView.resetComponentsBeingEdited();
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Node getRootNode()
    {
        //-----------------------------------------------------------------------------------------------------------------------------
        retrieveTestListAttributes(buildTestWhereClause(), 
                                        testAttributesByName, 
                                        testAttributesByType, 
                                        testAttributesByLabel);

        //-----------------------------------------------------------------------------------------------------------------------------
        retrieveTestListCustomFields(buildTestWhereClause(), 
                                        testCustomFieldsByName, 
                                        testCustomFieldsByType, 
                                        testCustomFieldsByLabel, 
                                        testCustomFieldsById,
                                        testCustomFieldsByKey);

        //-----------------------------------------------------------------------------------------------------------------------------
        retrieveTestListDefects(buildTestWhereClause(), testDefectsById);

        //-----------------------------------------------------------------------------------------------------------------------------
        String              filterXmlString = ServiceLocator.getReader()
                                                            .getTestListXml(
                                                                    0, "" + requirementId);

        // Before this point, the three retrieve calls fill the attribute, custom-field and defect
        // tables, each with a newly built test where clause. These tables are the objects already
        // handed to the result panels. The test list XML for this requirement is then fetched and
        // its first child returned.
        Node                filterXml       = CXmlDocumentFactory.createXMLDoc(filterXmlString).getFirstChild();

        //-----------------------------------------------------------------------------------------------------------------------------
        return filterXml;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Node getSourceNode()
    {
        //-----------------------------------------------------------------------------------------------------------------------------
        retrieveTestcaseListCustomFields(buildTestcaseWhereClause(), 
                                        testcaseCustomFieldsByName, 
                                        testcaseCustomFieldsByType, 
                                        testcaseCustomFieldsByLabel, 
                                        testcaseCustomFieldsById,
                                        testcaseCustomFieldsByKey);

        //-----------------------------------------------------------------------------------------------------------------------------
        retrieveTestcaseListParams(buildCaseWhereClause(), 
                                   testcaseParamsByName, 
                                   testcaseParamsByType, 
                                   testcaseParamsByLabel);

        //-----------------------------------------------------------------------------------------------------------------------------
        String              filterXmlString         = ServiceLocator.getReader()
                                                                .getTestcaseListXml(
                                                                        0, "" + requirementId);

        // Custom fields are read with the clause qualified as table_case.case_id, while parameters
        // use the bare case_id clause; the two builders differ only in that prefix. The testcase
        // list XML is then fetched, parsed, and its first child returned.
        Node                filterXml               = CXmlDocumentFactory.createXMLDoc(filterXmlString).getFirstChild();

        //-----------------------------------------------------------------------------------------------------------------------------
        return filterXml;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableW()
    {
        // Returns the field itself, so callers read and can change the same table the result
        // panels use. W, X and Y give the test attributes by name, type and label.
        return testAttributesByName;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableX()
    {
        return testAttributesByType;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableY()
    {
        return testAttributesByLabel;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableZ()
    {
        // Z, A and B give the testcase parameter tables by name, type and label.
        return testcaseParamsByName;   
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableA()
    {
        return testcaseParamsByType;   
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableB()
    {
        return testcaseParamsByLabel;   
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableC()
    {
        // C to G give the testcase custom-field tables by name, type, label, id and key.
        return testcaseCustomFieldsByName;   
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableD()
    {
        return testcaseCustomFieldsByType;   
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableE()
    {
        return testcaseCustomFieldsByLabel;   
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableF()
    {
        return testcaseCustomFieldsById;   
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableG()
    {
        return testcaseCustomFieldsByKey;   
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Hashtable getTableH()
    {
        // Returns the defect table that getRootNode passes to retrieveTestListDefects.
        return testDefectsById;    
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    /** the details tab (its form holds the requirement's fields, the risk at item 8) */
    public DisplayDefinitionDetailPanel getEditor()
    {
        // detailsView is assigned during construction, so this returns a non-null view once the
        // panel exists.
        return detailsView;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    /** the coverage tab (its charts are shown in the report tracks) */
    public CoverageView getCoverageReport()
    {
        // The result can change after refreshCoverage, which stores a newly built view in the
        // field.
        return coverageView;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public void refreshCoverage()
    {
        //-----------------------------------------------------------------------------------------------------------------------------
        coverageView	= createCoverageView();

        //-----------------------------------------------------------------------------------------------------------------------------
        SwingUtilities.invokeLater(new TabRefreshTask8(this));
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    public String buildTestWhereClause()
    {
        // The subquery follows requirement to specification to test when the lifecycle option is
        // on, and requirement to test otherwise. In both cases it is limited by the tag condition
        // built from currentTimetagId. For example, requirementId 42 gives "WHERE requirement_id=42
        // AND conn_index= 0 ..."
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            // The fragment starts with test_id IN and carries no WHERE keyword of its own. Each
            // part ends or starts with a space, so the pieces join into one continuous condition,
            // and the result ends with a closing parenthesis and a space.
            return    "test_id IN (SELECT DISTINCT test_id FROM table_req_spec, table_spec_test, " 
                        +     "     table_req_spec_tag, table_spec_test_tag"
                        +    " WHERE requirement_id=" + requirementId
                        +" AND conn_index= " + 0 +" " 
                        + SqlQueryBuilder.reqSpecTestCondition("" + AppContext.currentTimetagId)
                        + ") ";
        }
        else
        {
            // Without the lifecycle option, only the direct requirement-to-test link table and its
            // tag table are joined.
            return    "test_id IN (SELECT DISTINCT test_id FROM table_req_test, " 
                        +     "     table_req_test_tag"
                        +    " WHERE requirement_id=" + requirementId
                        +" AND conn_index= " + 0 +" " 
                        + SqlQueryBuilder.reqTestTagCondition("" + AppContext.currentTimetagId)
                        + ") ";
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    public String buildCaseWhereClause()
    {
        // Maps the requirement to testcases by joining table_case on test_id. For requirementId 7
        // with the option off, the inner condition reads table_req_test.test_id=table_case.test_id
        // AND requirement_id=7 AND conn_index= 0, followed by the tag condition.
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            // With the lifecycle option on, testcases are reached through the
            // specification-to-test link, so the join uses table_spec_test.test_id.
            return    "case_id IN (SELECT DISTINCT case_id FROM table_req_spec, table_spec_test, " 
                        +     "     table_req_spec_tag, table_spec_test_tag, "
                        +     "     table_case WHERE table_spec_test.test_id=table_case.test_id AND requirement_id=" + requirementId
                        +" AND conn_index= " + 0 +" " 
                        + SqlQueryBuilder.reqSpecTestCondition("" + AppContext.currentTimetagId)
                        + ") ";
        }
        else
        {
            return    "case_id IN (SELECT DISTINCT case_id FROM table_req_test, " 
                        +     "     table_req_test_tag, "
                        +     "     table_case WHERE table_req_test.test_id=table_case.test_id AND requirement_id=" + requirementId
                        +" AND conn_index= " + 0 +" " 
                        + SqlQueryBuilder.reqTestTagCondition("" + AppContext.currentTimetagId)
                        + ") ";
        }
    }
    
    //---------------------------------------------------------------------------------------------------------------------------------
    public String buildTestcaseWhereClause()
    {
        // Uses the same subqueries as buildCaseWhereClause; only the outer column is qualified as
        // table_case.case_id. getSourceNode uses this form for the custom-field query.
        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            return    "table_case.case_id IN (SELECT DISTINCT case_id FROM table_req_spec, table_spec_test, " 
                        +     "     table_req_spec_tag, table_spec_test_tag, "
                        +     "     table_case WHERE table_spec_test.test_id=table_case.test_id AND requirement_id=" + requirementId
                        +" AND conn_index= " + 0 +" " 
                        + SqlQueryBuilder.reqSpecTestCondition("" + AppContext.currentTimetagId)
                        + ") ";
        }
        else
        {
            return    "table_case.case_id IN (SELECT DISTINCT case_id FROM table_req_test, " 
                        +     "     table_req_test_tag, "
                        +     "     table_case WHERE table_req_test.test_id=table_case.test_id AND requirement_id=" + requirementId
                        +" AND conn_index= " + 0 +" " 
                        + SqlQueryBuilder.reqTestTagCondition("" + AppContext.currentTimetagId)
                        + ") ";
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void stateChanged(ChangeEvent e)
    {
        // The cast assumes a JTabbedPane source. This panel registers itself only on mainTabs and
        // resultsTabs.
        JTabbedPane source = (JTabbedPane) e.getSource();

        //-----------------------------------------------------------------------------------------------------------------------------
        if (source == mainTabs)
        {
            // The index is stored on every selection change, whether icons are shown or not, so
            // the constructor can restore it later.
            AppContext.tabCount = source.getSelectedIndex();

            if (AppContext.showIcons)
            {
                int ind = source.getSelectedIndex();
                // Box.createGlue returns a Box.Filler, so a Filler marks a tab whose content is
                // still deferred. Once the real panel is in place, later selections of that tab
                // skip the load.
                if (source.getComponentAt(ind) instanceof Box.Filler)
                {
                    String title    = source.getTitleAt(ind);

                    //-----------------------------------------------------------------------------------------------------------------
                    CTraceUtils.trace(
                        (short) 3, 
                        AppContext.traceLevel,
                        true, 
                        "[panel         ]  ", 
                        "======> \"" + title + "\"" + " loading from " + this.getClass().getName() + "...");

                    //-----------------------------------------------------------------------------------------------------------------
                    CUtils.removeAllListeners(source);

                    //-----------------------------------------------------------------------------------------------------------------
                    if (title.equals(AppContext.localization.getTerm("label.Results"))
                        && hasResultsTab)
                    {
                        // Only the Results title is handled here. Listeners are removed before
                        // setComponentAt and this panel is re-added afterwards, so change events
                        // from the swap don't re-enter this method.
                        source.setComponentAt(ind, createResultsPanel());
                    }

                    //-----------------------------------------------------------------------------------------------------------------
                    source.addChangeListener(this);

                    //-----------------------------------------------------------------------------------------------------------------
                    printTabbedPanecontent(source);
                }
            }
        }
        //-----------------------------------------------------------------------------------------------------------------------------
        else if (source == resultsTabs)
        {
            // Results sub-tab selection is stored in itemCount, which createResultsPanel restores
            // the next time it builds a pane.
            AppContext.itemCount = source.getSelectedIndex();

            if (AppSettings.showIcons)
            {
                int ind = source.getSelectedIndex();
                if (source.getComponentAt(ind) instanceof Box.Filler)
                {
                    String title    = source.getTitleAt(ind);

                    //-----------------------------------------------------------------------------------------------------------------
                    CTraceUtils.trace(
                        (short) 3, 
                        AppContext.traceLevel,
                        true, 
                        "[panel         ]  ", 
                        "======> \"" + title + "\"" + " loading from " + this.getClass().getName() + "...");

                    //-----------------------------------------------------------------------------------------------------------------
                    CUtils.removeAllListeners(source);

                    //-----------------------------------------------------------------------------------------------------------------
                    if (title.equals(AppContext.localization.getTerm("element.Tests")))
                    {
                        // Same limit rule as in createResultsPanel: getRootNode is called, and the
                        // test tables filled, only when the test item count is at most the limit;
                        // otherwise the view gets null.
                        Node    sourceNode      = null;
                        if (testItems.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
                        {
                            sourceNode          = getRootNode();
                        }

                        testsResultsView        = new TestResultsPanel(
                            this, sourceNode, 
                            testAttributesByName,
                            testAttributesByType,
                            testAttributesByLabel,
                            testCustomFieldsByName,
                            testCustomFieldsByType,
                            testCustomFieldsByLabel,
                            testCustomFieldsById,
                            testCustomFieldsByKey,
                            testDefectsById);

                        // The placeholder is replaced by the new view's panel, and
                        // testsResultsView now refers to this view for cleanup.
                        source.setComponentAt(ind, testsResultsView.getPanel());
                    }
                    //-----------------------------------------------------------------------------------------------------------------
                    else if (title.equals(AppContext.localization.getTerm("element.Testcases")))
                    {
                        // resultsXml is fetched only while it is still null, so after the
                        // Testcases tab loads it, the Steps tab reuses it. Over the limit it stays
                        // null and the view gets null.
                        if ((resultsXml == null)
                            && (testcaseItems.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()))
                        {
                            resultsXml    = getSourceNode();
                        }

                        testcasesResultsView    = new TestcasesResultsPanel(
                            this,
                            resultsXml,
                            testcaseCustomFieldsByName,
                            testcaseCustomFieldsByType,
                            testcaseCustomFieldsByLabel,
                            testcaseCustomFieldsById,
                            testcaseCustomFieldsByKey,
                            testcaseParamsByName,
                            testcaseParamsByType,
                            testcaseParamsByLabel
                            );

                        source.setComponentAt(ind, testcasesResultsView.getPanel());
                    }
                    //-----------------------------------------------------------------------------------------------------------------
                    else if (title.equals(AppContext.localization.getTerm("label.Steps")))
                    {
                        // Same cache check as for Testcases: whichever of the two tabs opens first
                        // triggers the single getSourceNode call.
                        if ((resultsXml == null) 
                            && (testcaseItems.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()))
                        {
                            resultsXml    = getSourceNode();
                        }

                        // stepsResultsView is reassigned to this new view, whose panel replaces
                        // the placeholder in the selected tab.
                        stepsResultsView        = new StepsPanel(
                                this,
                                resultsXml,
                                testcaseCustomFieldsByName,
                                testcaseCustomFieldsByType,
                                testcaseCustomFieldsByLabel,
                                testcaseCustomFieldsById,
                                testcaseCustomFieldsByKey,
                                testcaseParamsByName,
                                testcaseParamsByType,
                                testcaseParamsByLabel
                                );

                        source.setComponentAt(ind, stepsResultsView.getPanel());
                    }

                    //-----------------------------------------------------------------------------------------------------------------
                    source.addChangeListener(this);

                    //-----------------------------------------------------------------------------------------------------------------
                    printTabbedPanecontent(source);
                }
            }
        }
    }


   


}
