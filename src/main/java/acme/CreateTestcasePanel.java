/*
 * Builds a three-tab form for creating testcases under one test: details, procedure editor and
 * parameter combinations. On submit it writes them to the database. The constructor resolves the
 * parent test id from either a test or a testcase details panel and prefills the index with the
 * next one. It builds the details form from an XML description plus custom-field items. submit
 * validates mandatory fields, the combination count and the index, then inserts one content row.
 * It then creates one testcase per parameter combination, each sharing that content and getting
 * its own parameter values, form values and change entry. Validation errors leave the panel open,
 * while checked insert failures and the normal end call cleanup and then
 * PanelNavigator.disposeCreateTestcase.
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
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

public class CreateTestcasePanel
    extends ResultsTabsPanel
{

    // external data members
    // ---------------------

    private final ResultsTabsPanel parentNode;

    /**
     * Holds the Details, Procedure and Params tabs at indexes 0, 1 and 2, in the order the
     * constructor adds them.
     */
    final JTabbedPane tabs;
    /**
     * Replaced on every createEditor call; its concrete type follows editorMode, which cleanup
     * relies on when casting it.
     */
    ReportView editor;
    /**
     * 2 when createEditor builds a StepGridPanel or PlainProcedurePanel, 1 for a
     * TestCaseEditorPanel; submit stores it with the content row.
     */
    private short editorMode;
    private final FormPanel detailsForm;
    private final ParamCombinationPanel paramsPanel;
    private final ControlBar actionBar;


    /**
     * Stays -1 when the parent panel is neither a TestDetailsPanel nor a TestcaseDetailsPanel.
     */
    private int testId = -1;


    // external member functions
    // -------------------------

    public void createEditor(String steps)
    {
        this.editor = null;
        // Grid mode needs both the configured default "Grid" and a ZENRANO_ALM entry in the plugin
        // versions; otherwise the TestCaseEditorPanel branch runs. Inside grid mode, enabled rich
        // text picks StepGridPanel and disabled rich text picks PlainProcedurePanel.
        if (AppSettings.applicationConfigBackup.getDefaultTestcaseProcedureEditor().equals("Grid") &&
            (AppSettings.pluginVersions.get("ZENRANO_ALM") != null))
        {
            editorMode = 2;
            if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() &&
                (AppSettings.pluginVersions.get("ZENRANO_ALM") != null))
            {
                // The grid editors receive parentNode as their owner, while TestCaseEditorPanel
                // below receives this panel.
                this.editor = new StepGridPanel(parentNode,
                                                         -1,
                                                         steps,
                                                         (short) 1,
                                                         false,
                                                         true);
            }
            else
            {
                this.editor = new PlainProcedurePanel(parentNode,
                                                             -1,
                                                             steps,
                                                             false);
            }
        }
        else
        {
            this.editorMode = 1;
            this.editor = new TestCaseEditorPanel(this,
                                                          -1,
                                                          steps,
                                                          false,
                                                          (short) 0);
        }
    }


    /**
     * Builds the new editor immediately, then queues EditorTabUpdater on the event dispatch thread
     * with this panel.
     */
    public void reloadEditor(String steps)
    {
        createEditor(steps);
        SwingUtilities.invokeLater(new EditorTabUpdater(this));
    }


    @Override
    public void cleanup()
    {
        // Empties the form, editor and button containers; the editor branch below must match the
        // editorMode recorded by the last createEditor call, or a cast fails.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "disposing all internal components of CPanel_CreateTestcase...");

        this.detailsForm.getRootPanel().removeAll();
        if (this.editorMode == 2)
        {
            if (this.editor instanceof StepGridPanel)
            {
                ((StepGridPanel) this.editor).dispose();
            }
            else
            {
                ((PlainProcedurePanel) this.editor).dispose();
            }
        }
        else
        {
            ((TestCaseEditorPanel) this.editor).dispose();
            // The tree factory can be null, so it is checked before its panel is cleared.
            if (((TestCaseEditorPanel) this.editor).getTreeFactory() != null)
            {
                ((TestCaseEditorPanel) this.editor).getTreeFactory().getPanel().removeAll();
            }
        }
        this.actionBar.getButtonPanel().removeAll();
    }


    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "cancel pressed");

        // Cancel writes nothing; it only cleans up and asks the navigator to dispose this panel.
        this.cleanup();
        PanelNavigator.disposeCreateTestcase();
    }


    @Override
    public void submit()
    {
        String automated,
        manual;
        // Kept at -1 until the index field parses; both branches of step 4 then reassign it.
        int firstTestcaseIndex = -1;
        String firstTestcaseIndexStr,
        name = null,
        description;


        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "submit pressed");


        // 1 - CHECK MISSING FIELDS
        // ------------------------

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");

        // Its toString form, e.g. "[Index, Name]", has its brackets removed and is bolded in the
        // message. One missing field uses the singular message; more use the plural one with the
        // count.
        Vector missingFields = this.detailsForm.getMissingMandatoryFields();
        if (missingFields.size() > 0)
        {
            CUtils.showErrorMessage(this.core, // base component

                                       AppSettings.localization.getTerm("error.title.Operation_impossible"), // title

                                       (missingFields.size() == 1) ?
                                       AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", // message
                                                     "<b>" +
                                                     CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>" :
                                       AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", // message
                                                     "" + missingFields.size(),
                                                     "<b>" +
                                                     CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>",

                                       AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"), // resolution

                                       0);

            return;
        }


        // 2 - CHECK PARAMETERS OVERFLOW
        // -----------------------------

        this.paramsPanel.loadTable();
        // The table is loaded just above for the chosen mode (none, generated, imported); the count
        // used later comes from it.
        if (this.paramsPanel.isTooManyCombinations())
        {
            CUtils.showErrorMessage(this.core, // base component

                                       AppSettings.localization.getTerm("error.title.Operation_impossible"), // title

                                       AppSettings.localization.getTerm("error.content.Too_many_combinations"), // content

                                       0);

            return;
        }


        // 3 - PREPARE PARAM COMBINATIONS
        // ------------------------------

        List paramIds = this.paramsPanel.getParamIds();
        // paramIds and paramTypes are read by column position p in step 5, so they must line up
        // with the columns of getTableValues.
        List paramTypes = this.paramsPanel.getParamTypes();

        String[] paramNames = this.paramsPanel.getColumnNames();
        // Rows are combinations and columns are parameters: paramCombinations[t][p] is parameter
        // p's value in combination t.
        String[][] paramCombinations = this.paramsPanel.getTableValues();
        // The insert loop in step 5 runs once per row, so this count is the number of testcases
        // created.
        int paramCombinationsCount = this.paramsPanel.getRowCount();
        int paramCount = this.paramsPanel.getColumnCount();


        // 4 - FIND FIRST INDEX (= NEXT ONE)
        // ---------------------------------

        // set first test index
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "computing the first testcase index...");

        // Item 0 is the Index field declared first in the constructor's form XML.
        firstTestcaseIndexStr =
            this.detailsForm.getItemValue(0);

        try
        {
            // Parsing here only validates the format; a non-number shows an error and returns
            // before anything is written.
            firstTestcaseIndex =
                Integer.parseInt(firstTestcaseIndexStr);
        }
        catch (NumberFormatException e)
        {
            CUtils.showErrorMessage(this.core, // base component

                                       AppSettings.localization.getTerm("error.title.Invalid_format"), // title

                                       AppSettings.localization.getTerm("error.content._Testcase_index_not_a_number", // content

                                                     firstTestcaseIndexStr),

                                       AppSettings.localization.getTerm("error.resolution.Enter_a_number"), // resolution

                                       0);

            return;
        }


        // if there are params parts
        if ((paramNames != null) &&
            (paramCombinations != null) &&
            (paramCombinationsCount > 0) &&
            (paramCount > 0))
        {
            // check for index availability
            firstTestcaseIndex = CopyHelper.findFreeIndex("" + this.testId, // test id

                                                                       firstTestcaseIndexStr, // index

                                                                       paramCombinationsCount);

            // findFreeIndex gets the test id, the typed index and the combination count. A
            // negative result is reported as an already existing item; otherwise the result
            // becomes the first index.
            if (firstTestcaseIndex < 0)
            {
                CUtils.showErrorMessage(this.core, // base component

                                           AppSettings.localization.getTerm("error.title.Invalid_index"), // title

                                           AppSettings.localization.getTerm("error.content.Item_already_exists"), // content

                                           AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), // resolution

                                           0);

                return;
            }
        }
        else
        {
            // check for redundancy

            if (ServiceLocator.getReader().countRows("table_case",
                                                                  "testcase_index",
                                                                  firstTestcaseIndexStr,
                                                                  "test_id",
                                                                  "" + this.testId) > 0)
            {
                // Any testcase of this test that already uses the typed index blocks creation.
                CUtils.showErrorMessage(this.core, // base component

                                           AppSettings.localization.getTerm("error.title.Invalid_index"), // title

                                           AppSettings.localization.getTerm("error.content.Item_already_exists"), // content

                                           AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), // resolution

                                           0);

                return;
            }

            // The same string already parsed successfully above, so this parse cannot throw.
            firstTestcaseIndex = Integer.parseInt(firstTestcaseIndexStr);
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "(first) testcase index: " + firstTestcaseIndex);


        // 5 - INSERT TESTCASE CONTENT / AFFECT
        // ------------------------------------

        // get other field values
        name = this.detailsForm.getItemValue(1);
        // Item ids map to the form XML: 1 name, 2 ready for automated run, 5 ready for manual run,
        // 3 description, 4 additional info.
        automated = this.detailsForm.getItemValue(2);
        manual = this.detailsForm.getItemValue(5);
        description = this.detailsForm.getItemValue(3);
        String comment = this.detailsForm.getItemValue(4);
        String content = this.editor.getTitle(); // the steps

        int dataId,
            newTestcaseId = -1;

        // insert content

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting new testcase content...");

        // Taken once, so every change entry written in the loop carries the same timestamp.
        Calendar now = CCalendarUtils.getTimezonedInstance();

        // One content row is inserted before the loop and then affected to every created testcase;
        // editorMode is stored with it.
        dataId =
            ServiceLocator.getInserter().insertTestcaseContent("table_case_data",
                content,
                description,
                comment,
                "" + this.editorMode,
                "1");

        // A non-positive id means the insert failed: the restart prompt is shown and the panel is
        // closed before any testcase exists.
        if (dataId <= 0)
        {
            ErrorHandler2.promptRestartOnSqlError();
            this.cleanup();
            PanelNavigator.disposeCreateTestcase();
            return;
        }

        // iterate (testcases in case of param)

        for (int t = 0; t < paramCombinationsCount; t++)
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting new testcase (" + t + ")...");

            String thisName;
            // With several combinations, the name goes through insertParamValues for row t so each
            // testcase can show its own values; a single row keeps the typed name.
            if (paramCombinationsCount > 1)
            {
                thisName = CTextUtils.insertParamValues(name,
                                                    paramNames,
                                                    paramCombinations,
                                                    t);
            }
            else
            {
                thisName = name;
            }

            // Indexes are consecutive from the first one, e.g. first index 5 with 3 combinations
            // gives 5, 6 and 7.
            newTestcaseId =
                ServiceLocator.getInserter().insertTestCase("" +
                                    (firstTestcaseIndex + t),
                                    thisName,
                                    automated,
                                    manual,
                                    "" + this.testId);

            if (newTestcaseId <= 0)
            {
                ErrorHandler2.promptRestartOnSqlError();
                this.cleanup();
                PanelNavigator.disposeCreateTestcase();
                return;
            }

            // book it

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "affecting the unique content to this new testcase (" + t + ")...");

            // A negative result aborts the loop; testcases inserted in earlier iterations stay in
            // the database.
            if (ServiceLocator.getInserter().affectTestcaseContent("" + newTestcaseId,
                    "" + dataId) < 0)
            {
                ErrorHandler2.promptRestartOnSqlError();
                this.cleanup();
                PanelNavigator.disposeCreateTestcase();
                return;
            }

            // The shared content is tagged once, with the first testcase: one tag row per content.
            if (t == 0 && ServiceLocator.getInserter().tagCase("" + dataId,
                    "10") <= 0)
            {
                ErrorHandler2.promptRestartOnSqlError();
                this.cleanup();
                PanelNavigator.disposeCreateTestcase();
                return;
            }

            // affect param values to this new testcase

            for (int p = 0; p < paramCount; p++)
            {
                // The casts require getParamIds to hold Integer values and getParamTypes Short
                // values, one per column.
                int paramId =
                    ((Integer) paramIds.get(p)).intValue();

                short paramType =
                    ((Short) paramTypes.get(p)).shortValue();

                String paramValue =
                    paramCombinations[t][p];

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "affecting param value \"" +
                                   paramValue + "\" to this new testcase (index row=" +
                                   t + ")...");

                // 1 string, 2 integer, 3 boolean (the params panel's types); other types insert no value.
                switch (paramType)
                {

                    case 2:
                        if (ServiceLocator.getInserter().addTestcaseIntegerParam("" + newTestcaseId, // testcase id

                                "" +
                                                                                paramId,

                                                                                paramValue) < 0)
                        {
                            ErrorHandler2.promptRestartOnSqlError();
                            this.cleanup();
                            PanelNavigator.disposeCreateTestcase();
                            return;
                        }
                        break;

                    case 1:
                        if (ServiceLocator.getInserter().addTestcaseStringParam("" + newTestcaseId, // testcase id

                                "" +
                                                                                paramId,

                                                                                paramValue) < 0)
                        {
                            ErrorHandler2.promptRestartOnSqlError();
                            this.cleanup();
                            PanelNavigator.disposeCreateTestcase();
                            return;
                        }
                        break;

                    case 3:
                        if (ServiceLocator.getInserter().addTestcaseBooleanParam("" + newTestcaseId, // testcase id

                                "" +
                                                                                paramId,

                                                                                paramValue) < 0)
                        {
                            ErrorHandler2.promptRestartOnSqlError();
                            this.cleanup();
                            PanelNavigator.disposeCreateTestcase();
                            return;
                        }
                        break;

                    default:
                        break;
                }
            }

            // advanced fields

            if (ErrorHandler2.sendFormValues(this.detailsForm,
                "" + dataId,
                false) <= 0)
            {
                // sendFormValues is called once per testcase, each time with the shared content
                // id; a non-positive result aborts like the other inserts.
                ErrorHandler2.promptRestartOnSqlError();
                this.cleanup();
                PanelNavigator.disposeCreateTestcase();
                return;
            }

            // insert change entry

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ", "inserting change entry on this new testcase (" + t + ")...");

            // Records the new testcase id with the shared timestamp and the current user; its
            // result is not used.
            ServiceLocator.getInserter().insertChange("7",

            "" + newTestcaseId, // reference

                CCalendarUtils.calendarToString(now), // date

                "" + AppSettings.currentUserId,

                "1",

                name);
        }

        // Runs once after all testcases exist, for the parent test only.
        TestStatusUtils.updateTestExecutabilityInTree("" + this.testId);


        // 6 - INVOKE TRIGGER
        // ------------------

        if (AppSettings.trigger != null)
        {
            // Receives only the last created testcase id; the automated and manual flags are
            // passed as the readiness arguments.
            if (AppSettings.trigger.onTestcaseCreated(newTestcaseId, // testcase identifier

                name, // name

                description, // description

                automated.equals("1"),

                manual.equals("1"),

                content) // steps
                .getResult() != 1)
            {
                // A failing trigger result is only logged at trace level 1; the created testcases
                // and the rest of submit are unaffected.
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onTestcaseCreated() returned a failure!");
            }
        }


        // 7 - UPDATE THE RUN INDEX
        // ------------------------

        if (ServiceLocator.getTreeManager().isReadOnly((short) 7))
        {
            // When the tree manager reports type 7 as read-only, the whole content panel is
            // refreshed instead of the model being edited locally.
            AppSettings.contentPanel.refresh();
        }
        else
        {
            System.err.println("===> modifying the model locally to insert a new node...");

            // increment the number of testcases on test node...

            String testNodeId = NodeInfo2.uniqueIdFor((short) 6, this.testId);
            // The test's node must be present in testNodeIndex under this unique id, or the next
            // line throws NullPointerException.
            FilterableTreeNode testNode = (FilterableTreeNode) AppSettings.testNodeIndex.get(testNodeId);

            ((TestNode) testNode.getUserObject()).nbTestcases += paramCombinationsCount;

            // Reselects the parent test node after its testcase count was raised by the number of
            // combinations.
            AppSettings.contentPanel.selectNode(false,
                NodeInfo2.uniqueIdFor((short) 6, this.testId),
                true);
        }


        // 8 - CHANGE TREE STATE IF NECESSARY
        // ----------------------------------

        if (AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled())
        {
            // The load states are set to 1, and status ids 4 and 2 (plus 5 first when
            // specifications are in the lifecycle) are passed to addThreads.
            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
            {
                AppSettings.specificationLoadState = 1;
            }

            AppSettings.requirementLoadState = 1;
            AppSettings.testLoadState = 1;

            Vector statusIds = new Vector<>();

            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
            {
                statusIds.add(Short.valueOf((short) 5));
            }

            statusIds.add(Short.valueOf((short) 4));
            statusIds.add(Short.valueOf((short) 2));

            AppSettings.viewSettings.addThreads(
                statusIds);
        }


        // 9 - CLEAN UP, CLOSE
        // -------------------

        // close the create panel and select the created node

        AppSettings.campaignTreeChangedTypes.put(
            (short) 8,
            "*");

        // Reaches the detail panel's tree under the content panel's tree factory; the cast
        // requires that factory to be a TreeFactoryImpl2.
        ObjectTreeManager modelTree =
            ((TreeFactoryImpl2) AppSettings.contentPanel.getTreePanel().getTreeFactory()).getDetailPanel().getTreeFactory();

        // newTestcaseId holds the id from the final loop iteration, so the last created testcase
        // is selected.
        ThreadSafeTreeUtils.selectTreeNode(modelTree,
            NodeInfo2.uniqueIdFor((short) 7, newTestcaseId),
            false);

        this.cleanup();
        PanelNavigator.disposeCreateTestcase();
    }


    // accessors

    public ControlBar getActionBar()
    {
        return this.actionBar;
    }


    public FormPanel getDetailsForm()
    {
        return this.detailsForm;
    }


    // constructors
    // ------------

    public CreateTestcasePanel(ResultsTabsPanel _parentNode)
    {
        // The superclass receives the parent's tree-table node, which the test id lookup below
        // reads as treeTableNode.
        super(_parentNode.getTreeTableNode());

        this.parentNode = _parentNode;

        if (_parentNode instanceof TestDetailsPanel)
        {
            // For a test panel, the node's id is the test id itself.
            testId =
                ((NodeInfo2) this.treeTableNode.getUserObject()).getId();
        }
        else if (_parentNode instanceof TestcaseDetailsPanel)
        {
            // For a testcase panel, the parent test id is fetched by testcase id and parsed; a
            // non-numeric reply throws NumberFormatException.
            int testcaseId =
                ((NodeInfo2) this.treeTableNode.getUserObject()).getId();

            // get parent test id
            testId = Integer.parseInt(ServiceLocator.getReader().getTestIdOfTestcase("" + testcaseId));
        }


        // action bar

        this.actionBar = new ControlBar(0L + 1L + 2L,
                                                 this);


        // details / form tab

        // get next index

        String newIndex = ServiceLocator.getReader().getNextTestcaseIndex("" + this.testId);

        // form description
        String formXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                                 "<form>" +

                                 "<formItem type=\"integer\" id=\"0\" name=\"" +
                                 AppSettings.localization.getTerm("label.Index") + "\" value=\"" +
                                 newIndex + "\" readOnly=\"false\" mandatory=\"true\"/>" +

                                 "<formItem type=\"string\" " +

                                 " id=\"1\" name=\"" +
                                 AppSettings.localization.getTerm("label.Name") + "\" value=\"\"" +
                                 "                                                                            " +
                                 " readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" +

                                 "<formItem type=\"html\" " +

                                 "   id=\"3\" name=\"" +
                                 AppSettings.localization.getTerm("label.Description") + "\"" +
                                 "                                                                                       " +
                                 " readOnly=\"false\" mode=\"edit\"/>" +

                                 "<formItem type=\"boolean\"" +

                                 " id=\"5\" name=\"" +
                                 AppSettings.localization.getTerm("label.Ready_for_manual_run") + "\" value=\"" +
                                 AppSettings.applicationConfigBackup.defaultReadyForManualRun + "\" readOnly=\"false\"" +
                                 " icon=\"READY_FOR_MANUAL_RUN\"/>" +

                                 "<formItem type=\"boolean\"" +

                                 " id=\"2\" name=\"" +
                                 AppSettings.localization.getTerm("label.Ready_for_automated_run") + "\" value=\"" +
                                 AppSettings.applicationConfigBackup.defaultReadyForAutomatedRun + "\" readOnly=\"false\"" +
                                 " icon=\"READY_FOR_AUTOMATED_RUN\"/>" +

                                 "<formItem type=\"string\" " +

                                 " id=\"4\" name=\"" +
                                 AppSettings.localization.getTerm("label.Additional_info") + "\" value=\"\"" +
                                 "                                                                            " +
                                 " readOnly=\"false\"/>" +

                                 ServiceLocator.getReader().getCustomFieldFormItems((short) 7,
                                                                                        false,
                                                                                        -1,
                                                                                        0,
                                                                                        true) +

                                 "</form>";

        // The XML's first child is the form element. It is sorted by position before FormPanel
        // builds items from it, and submit reads those items by ids 0 to 5.
        Node form =
            CXmlDocumentFactory.createXMLDoc(formXml).getFirstChild();

        // create the panel

        ErrorHandler2.sortFormItemsByPosition(form);

        this.detailsForm = new FormPanel(this,
                                                      null,
                                                      form);

        // procedure tab

        this.createEditor(
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><object type=\"root\"></object>");

        // createEditor must already have run so that editor is non-null when its panel is added.
        JPanel procedurePanel = new JPanel(new BorderLayout());
        procedurePanel.add(editor.getPanel(),
            BorderLayout.CENTER);


        // parameterized combinations tab

        this.paramsPanel = new ParamCombinationPanel(this);


        // tabs

        this.tabs = new JTabbedPane();
        this.tabs.setFont(AppSettings.normalPlainFont);
        this.tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        this.tabs.setBorder(AppSettings.panelBorder);

        // Tabs are added in this order, so Details, Procedure and Params end up at indexes 0, 1
        // and 2.
        this.tabs.addTab(AppSettings.localization.getTerm("label.Details"),
            ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
            this.detailsForm.getRootPanel(),
            AppContext.localization.getTerm("tooltip.item._set", "label.some_details"));

        this.tabs.addTab(AppSettings.localization.getTerm("label.Procedure"),
            null,
            procedurePanel,
            AppSettings.localization.getTerm("tooltip.item._set", "label.the_procedure"));

        this.tabs.addTab(AppSettings.localization.getTerm("label.Params"),
            null,
            this.paramsPanel.getPanel(),
            AppSettings.localization.getTerm("tooltip.item._set", "label.the_params"));


        // panel

        this.core = new JPanel(new BorderLayout());
        // The tabs fill the centre of the 2-pixel-bordered core panel, with the action bar's
        // buttons docked below.
        this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        this.core.add(this.tabs, BorderLayout.CENTER);

        this.core.add(this.actionBar.getButtonPanel(), BorderLayout.SOUTH);

    }
}
