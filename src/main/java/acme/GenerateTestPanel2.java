/*
 * Creates one test, plus one testcase per supplied name-and-description descriptor, in a folder
 * the user picks from a copy of the test tree. The constructor builds four tabs: a selectable
 * folder tree, a test form prefilled from the parent node's name and the given prerequisites and
 * description, a testcase form with custom fields, and a duplicate-name option. submit copies the
 * test form into fields, and createTestInFolder inserts the test from them. The testcase form
 * values are then read into more fields, and createTestcase uses them for every descriptor.
 * Afterwards the test tree is refreshed and the destination folder expanded and selected. Once a
 * folder has been chosen, the panel is disposed whether or not creation succeeded.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CNameAndDescriptionDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class GenerateTestPanel2 extends ResultsTabsPanel implements TreeSpecHost {

    private final ControlBar buttonBar;
    private final TreeFactoryImpl2 folderTree;
    private final NodeInfo2 nodeData;
    /**
     * Entries are cast to CNameAndDescriptionDescriptor in submit; their order sets the testcase
     * indices, starting at 1.
     */
    private final Vector testDescriptors;
    private final OptionButton changeNameOption;
    private final OptionButton skipGenerateOption;
    private final FormPanel testForm;
    private final FormPanel testcasesForm;
    // test data
    private short contentType;
    /**
     * These test fields are filled in submit before createTestInFolder runs, and that method reads
     * them rather than taking parameters.
     */
    private String testName;
    private String testType;
    private String testStatus;
    private String testPriority;
    private String canonicalPath;
    private String additionalInfo;
    private long durationMillis;
    private String prerequisites;
    private String description;
    private String parentId;
    private String comment;
    // testcase data
    private String automatedRun;
    private String manualRun;
    private String testcaseInfo;

    public GenerateTestPanel2(TabbedOwner mainEditor,
                              String prerequisites,
                              String description,
                              Vector selectedDefinitions) {
        // The parent node's user object supplies the name that prefills the test name field.
        super(mainEditor.getTreeTableNode()); // recover the parent tree table node
        this.testDescriptors = selectedDefinitions;

        // This cast assumes the parent tree table node holds a NodeInfo2 as its user object.
        this.nodeData = (NodeInfo2) super.treeTableNode.getUserObject();

        final long MODE = 0L + 1L + 2L;
        this.buttonBar = new ControlBar(MODE, this);

        this.folderTree = new TreeFactoryImpl2(this);
        // Select-state mode lets the folder tree report a chosen node through getSelectedNode,
        // which submit requires.
        this.folderTree.setSelectStateMode(true);

        Vector metaTags = new Vector();
        metaTags.add(Short.valueOf((short) 3));

        // build tree witout nodes for searching
        FilterableTreeNode folderRoot = ObjectTreeManager.copyTree(
                (short) 7, AppSettings.getTestTreeModel());

        // index the tree table nodes for searching
        Hashtable folderTracker = new Hashtable();
        Hashtable folderIndex = new Hashtable();
        ObjectTreeManager.indexTree(folderRoot, folderTracker, folderIndex);

        // build the tree from nodes
        this.folderTree.buildTree(
                (short) 6, (short) -1, (short) -1,
                metaTags, folderRoot, folderTracker, folderIndex);

        // The ids here (0, 13, 10, 1, 2, 3, 4, 5, 6) are the keys submit reads. The name is
        // attribute-escaped and capped at 128 characters, and the HTML fields carry the caller's
        // text inside escaped CDATA.
        final Document formXMLDoc = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<form>" +
                "<formItem type=\"string\"                id=\"0\"  name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"" + CTextUtils.escapeAttributeString(this.nodeData.getName()) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" +
                "<formItem type=\"test_type\"             id=\"13\" name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"1\" readOnly=\"false\"/>" +
                "<formItem type=\"slider_status_generic\" id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + 10 + "\" parameters=\"" + TestStatusUtils.getStatusLabel((short) 10) + "\" readOnly=\"false\"/>" +
                "<formItem type=\"slider\"                id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"4\"                                 readOnly=\"false\" min=\"0\" max=\"10\"/>" +
                "<formItem type=\"unrestricted_string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.Canonical_path") + "\" value=\"\"                                  readOnly=\"false\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.canonical_path")) + "\" maxLength=\"255\"/>" +
                "<formItem type=\"unrestricted_string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Additional_info") + "\" value=\"\"                                  readOnly=\"false\"/>" +
                "<formItem type=\"duration\"              id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Average_Time") + "\" value=\"1s\"                                 readOnly=\"false\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.duration_format")) + "\"/>" +
                "<formItem type=\"html\"                  id=\"5\"  name=\"" + AppSettings.localization.getTerm("label.Prerequisites") + "\" value=\"\" readOnly=\"false\" mode=\"edit\"><![CDATA[" + CTextUtils.escapeStringForCDATA(prerequisites) + "]]></formItem>" +
                "<formItem type=\"html\"                  id=\"6\"  name=\"" + AppSettings.localization.getTerm("label.Description") + "\" value=\"\" readOnly=\"false\" mode=\"edit\"><![CDATA[" + CTextUtils.escapeStringForCDATA(description) + "]]></formItem>" +
                "</form>");

        this.testForm = new FormPanel(this, null, formXMLDoc.getFirstChild());

        // Manual run defaults to true and automated run to false. The reader appends custom field
        // items after the three fixed ones.
        final Document introductionXMLDoc = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<form>" +
                "<formItem type=\"boolean\" id=\"5\" name=\"" + AppSettings.localization.getTerm("label.Ready_for_manual_run") + "\" value=\"" + "true" + "\"  readOnly=\"false\" icon=\"READY_FOR_MANUAL_RUN\"" + "/>" +
                "<formItem type=\"boolean\" id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Ready_for_automated_run") + "\" value=\"" + "false" + "\" readOnly=\"false\" icon=\"READY_FOR_AUTOMATED_RUN\"" + "/>" +
                "<formItem type=\"string\"  id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Additional_info") + "\" value=\"\"      readOnly=\"false\"/>" +
                ServiceLocator.getReader().getCustomFieldFormItems((short) 7, false, -3, 0, true) +
                "</form>");

        final Node testcaseTreeNode = introductionXMLDoc.getFirstChild();
        // Sorting by position happens before the FormPanel is built, so custom fields appear in
        // their configured order rather than their appended order.
        ErrorHandler2.sortFormItemsByPosition(testcaseTreeNode);
        this.testcasesForm = new FormPanel(this, null, testcaseTreeNode);

        final JPanel optionPanel = new JPanel(new GridLayout(0, 1));
        final JPanel testOptionPanel = new JPanel(new GridLayout(0, 1));
        testOptionPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Generate_option_if_a_test_with_same_name_exists") + " "));
        // The ButtonGroup keeps the two options exclusive. Changing the name is preselected, and
        // createTestInFolder checks only whether that option is selected.
        final ButtonGroup changeTestNameGroup = new ButtonGroup();
        this.changeNameOption = new OptionButton(AppSettings.localization.getTerm("label.Generate_option_change_test_name"));
        this.changeNameOption.setSelected(true);
        this.changeNameOption.setContentAreaFilled(false);
        changeTestNameGroup.add(this.changeNameOption);
        testOptionPanel.add(this.changeNameOption);
        this.skipGenerateOption = new OptionButton(AppSettings.localization.getTerm("label.Generate_option_do_not_generate_test"));
        this.skipGenerateOption.setContentAreaFilled(false);
        changeTestNameGroup.add(this.skipGenerateOption);
        testOptionPanel.add(this.skipGenerateOption);
        optionPanel.add(testOptionPanel);

        final JPanel tabbedOptionPanel = new JPanel(new BorderLayout());
        tabbedOptionPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        tabbedOptionPanel.add(optionPanel, BorderLayout.NORTH);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setFont(AppSettings.normalPlainFont);
        tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabbedPane.setBorder(AppSettings.panelBorder);
        // Tab order is folder, test, testcases, options. The folder tab shows the preloaded
        // exclamation icon.
        tabbedPane.addTab(AppSettings.localization.getTerm("label.Destination_folder"), com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), this.folderTree.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));
        tabbedPane.addTab(AppSettings.localization.getTerm("element.Test"), null, this.testForm.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "element.the_test"));
        tabbedPane.addTab(AppSettings.localization.getTerm("element.Testcases"), null, this.testcasesForm.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "element.the_testcases"));
        tabbedPane.addTab(AppSettings.localization.getTerm("label.Options"), null, tabbedOptionPanel, AppSettings.localization.getTerm("tooltip.item._set", "label.some_options"));

        super.core = new JPanel(new BorderLayout());
        super.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        super.core.add(tabbedPane, BorderLayout.CENTER);
        super.core.add(this.buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel gen test]  ",
                "disposing all internal components of CPanel_GenerateTest...");
        // Only the folder tree and button bar panels are emptied here.
        this.folderTree.getPanel().removeAll();
        this.buttonBar.getButtonPanel().removeAll();
    }

    public ControlBar getButtonBar() {
        return this.buttonBar;
    }

    // @interface TreeSpecHost
    @Override
    public ObjectTreeManager getTreeFactory() {
        return this.folderTree;
    }

    // @interface TreeSpecHost
    @Override
    public void setSelectedColumns(Vector selectedColumnRepIds) {
    }

    // @interface TreeSpecHost
    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }

    // @interface TreeSpecHost
    @Override
    public void setShowingOnlySelectedNodes(boolean showOnlySelectedNodes) {
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel gen test]  ", "cancel pressed");
        this.cleanup();
        PanelNavigator.disposeGenerateTestcases();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel gen test]  ", "submit pressed");

        // Without a selected folder the user gets an error, and the panel stays open for another
        // try.
        final FilterableTreeNode targetFolder = this.folderTree.getSelectedNode();
        if (targetFolder == null) {
            CUtils.showErrorMessage(
                    super.core,
                    AppSettings.localization.getTerm("error.title.Missing_selection"),
                    AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"),
                    AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.tests"),
                    0);
        } else {
            // read the test data from the form
            this.testName = this.testForm.getItemValue(0);
            this.testType = this.testForm.getItemValue(13);
            this.testStatus = this.testForm.getItemValue(10);
            this.testPriority = this.testForm.getItemValue(1);
            this.canonicalPath = this.testForm.getItemValue(2);
            this.additionalInfo = this.testForm.getItemValue(3);
            // A duration that parses to zero or less falls back to 1000 ms. For example, "0s"
            // gives 0, which becomes 1000.
            this.durationMillis = CCalendarUtils.durationStringToMillisTime(this.testForm.getItemValue(4));
            if (this.durationMillis <= 0) {
                this.durationMillis = 1000 * 1;
            }
            this.prerequisites = this.testForm.getItemValue(5);
            this.description = this.testForm.getItemValue(6);
            // Every generated test gets parent id "0" and an empty comment in its content row.
            this.parentId = "0";
            this.comment = "";

            // A folder node whose id is 0 is treated as not a valid target. Only a trace is
            // written, and the panel is still disposed below.
            final NodeInfo2 targetFolderData = (NodeInfo2) targetFolder.getUserObject();
            if (targetFolderData.getId() != 0) {
                // Returns 0 when a duplicate is skipped and -1 when an insert fails. Nothing
                // below runs in either case.
                final int testId = this.createTestInFolder(targetFolderData.getId());
                if (testId > 0) {
                // These testcase form values are read once and shared by every testcase created in
                // the loop.
                this.automatedRun = this.testcasesForm.getItemValue(2);
                this.manualRun = this.testcasesForm.getItemValue(5);
                this.testcaseInfo = this.testcasesForm.getItemValue(4);
                for (int i = 0; i < testDescriptors.size(); i++) {

                    // grid content when the grid procedure editor is the default and the ALM plugin is present
                    if (AppSettings.applicationConfigBackup.getDefaultTestcaseProcedureEditor().equals("Grid") &&
                            AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
                        this.contentType = 2;
                    } else {
                        this.contentType = 1;
                    }

                    final String testcaseName = ((CNameAndDescriptionDescriptor) testDescriptors.get(i)).name;
                    final String testcaseDescription = ((CNameAndDescriptionDescriptor) testDescriptors.get(i)).description;
                    // Indices are 1-based strings, so three descriptors produce testcases "1", "2"
                    // and "3" in list order.
                    this.createTestcase("" + testId, "" + (i + 1), testcaseName, testcaseDescription);
                }

                // The tree is refreshed first, so the executability update and the folder lookup
                // below see the newly inserted rows.
                AppSettings.contentPanel.refreshTestTreeSelected();
                TestStatusUtils.updateTestExecutabilityInTree("" + testId);
                AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex);

                // The folder's unique id is found in the test node index, and that node is
                // expanded and then selected in the main test tree.
                final String uniqueId = NodeInfo2.uniqueIdFor((short) 3, targetFolderData.getId());
                FilterableTreeNode targetFolder_runmodel = (FilterableTreeNode) AppSettings.getTestNodeIndex().get(uniqueId);
                AppSettings.contentPanel.getTestTree().getTreeFactory().expandNode(targetFolder_runmodel);

                ThreadSafeTreeUtils.selectTreeNode(
                        AppSettings.contentPanel.getTestTree().getTreeFactory(), uniqueId, false);
                }
            } else {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "chosen node is not a valid target");
            }
            // After a folder was chosen, this runs on every path: success, skipped duplicate,
            // failed insert or invalid folder.
            this.cleanup();
            PanelNavigator.disposeGenerateTestcases();
        }
    }

    /**
     * Inserts the test row, its content row and a tag, in that order, and returns the new test id.
     * A non-positive result from any step returns -1 at once. When the name already exists in the
     * folder, the result is a renamed copy if that option is selected, or 0 with nothing inserted.
     */
    private int createTestInFolder(int targetFolderId) {
        int testId;
        // check if a test with same test name exists
        if (ServiceLocator.getReader().countMatchingRows("table_test", "test_name", this.testName, "folder_id", "" + targetFolderId) > 0) { // if it has same test name
            if (this.changeNameOption.isSelected()) {
                // get new test name
                final String newTestName = UniqueNameGenerator.makeCopyName("table_test", "test_name", "folder_id", this.testName, targetFolderId);

                // create test db row
                testId = ServiceLocator.getInserter().insertTest(newTestName, "" + this.durationMillis, AppSettings.currentUserId, "NULL", "" + targetFolderId);
                if (testId <= 0) {
                    return -1;
                }

                // create test content row
                int contentId = ServiceLocator.getInserter().insertTestContent("" + testId, this.testStatus, "100", this.testType, this.testPriority, this.canonicalPath, this.description, this.prerequisites, this.additionalInfo, "0", this.parentId, this.comment, "1");
                if (contentId <= 0) {
                    return -1;
                }

                if (ServiceLocator.getInserter().tagTest("" + contentId, "10") <= 0) {
                    return -1;
                }
            } else {
                return 0;
            }
        } else { // clear to create test
            // create test db row
            testId = ServiceLocator.getInserter().insertTest(this.testName, "" + this.durationMillis, AppSettings.currentUserId, "NULL", "" + targetFolderId);
            if (testId <= 0) {
                return -1;
            }

            // create test content row
            int contentId = ServiceLocator.getInserter().insertTestContent("" + testId, this.testStatus, "100", this.testType, this.testPriority, this.canonicalPath, this.description, this.prerequisites, this.additionalInfo, "0", this.parentId, this.comment, "1");
            if (contentId <= 0) {
                return -1;
            }

            if (ServiceLocator.getInserter().tagTest("" + contentId, "10") <= 0) {
                return -1;
            }

            // This path also records a change entry for the new test, stamped with the current
            // time and user.
            final Calendar now = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("6",
                    "" + testId, CCalendarUtils.calendarToString(now),
                    "" + AppSettings.currentUserId,
                    "121", "");
        }

        // Reaching here means every insert returned a positive id.
        return testId;
    }

    /**
     * Builds one testcase in six steps: content row, testcase row, linking the two, tagging the
     * content, writing the testcase form values and recording a change. Each step depends on ids
     * from earlier ones, so a failure returns silently and skips the rest. The link step stops
     * only on a negative result, so a 0 from it lets the chain continue.
     */
    private void createTestcase(String testId, String testcaseIndex, String testcaseName, String testcaseDescription) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ",
                "inserting new testcase content...");
        // The timestamp is taken before the inserts and used for the final change entry.
        final Calendar now = CCalendarUtils.getTimezonedInstance();
        final int testcaseDataId = ServiceLocator.getInserter().insertTestcaseContent(
                "table_case_data", testcaseDescription, "", testcaseInfo, "" + this.contentType, "1");
        if (testcaseDataId <= 0) {
            return;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ",
                "inserting new testcase...");
        final int testcaseId = ServiceLocator.getInserter().insertTestcase(testcaseIndex, testcaseName, automatedRun, manualRun, testId);
        if (testcaseId <= 0) {
            return;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ",
                "affecting the unique content to this new testcase...");
        if (ServiceLocator.getInserter().affectTestcaseContent("" + testcaseId, "" + testcaseDataId) < 0) {
            return;
        }
        if (ServiceLocator.getInserter().tagCase("" + testcaseDataId, "10") <= 0) {
            return;
        }
        // send the content to the database
        if (ErrorHandler2.sendFormValues(testcasesForm, "" + testcaseDataId, false) <= 0) {
            return;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt case]  ",
                "inserting change entry on this new testcase...");
        ServiceLocator.getInserter().insertChange("7",
                "" + testcaseId, CCalendarUtils.calendarToString(now),
                "" + AppSettings.currentUserId,
                "1", testcaseName);
    }

}
