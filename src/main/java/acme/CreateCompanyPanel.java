/*
 * Builds a two-tab panel for creating a company: a details form with one mandatory name field, and
 * a checkable user-group tree taken from the user tree model, with a control bar below. On submit
 * it checks the name and the group selection and makes sure the name is not already in the company
 * table. It then inserts the company, links the checked groups and records a change entry. Last,
 * it updates either the SUT tree or the user tree, depending on the mode given to the constructor.
 * Failed checks keep the panel open; cancel, the end of submit and every database failure call
 * cleanup and then PanelNavigator.disposeCreateCompany.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class CreateCompanyPanel extends ResultsTabsPanel {
    private final FormPanel detailsForm;
    private final GroupTreePanel groupSelector;
    private final ControlBar buttons;
    
    /**
     * With any value other than 1 or 2, submit still creates the company and its change entry but
     * updates neither tree.
     */
    private final short mode; // 2: SUT tree, 1: user tree

    // -------------------------------------------------------------------------
    public CreateCompanyPanel(RootNodeTabPanel rootNodeTabPanel, short mode) {
        super(rootNodeTabPanel.getTreeTableNode());
        this.mode = mode;
        // The sum, 3, is handed to ControlBar, which decides what these flag values enable in the
        // button bar.
        long features = 0L + 1L + 2L;
        this.buttons = new ControlBar(features, this);

        // create a sample form...
        String dummyFormStr = "";
        // The XML declaration is not a DOM node, so getFirstChild below returns the form element
        // itself.
        dummyFormStr += "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        dummyFormStr += "<form>";
        // The single item has id 0, which is the index submit passes to getItemValue to read the
        // name; the field is mandatory and limited to 128 characters.
        dummyFormStr += "<formItem type=\"string\" id=\"0\" name=\""+AppSettings.localization.getTerm("label.Name")+"\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>";
        dummyFormStr += "</form>";
        Node rootNodeDummyForm = CXmlDocumentFactory.createXMLDoc(dummyFormStr).getFirstChild();
        detailsForm = new FormPanel(this, null, rootNodeDummyForm);

        FilterableTreeNode dummyGroupRootNode = null;
        // The group selector gets the tree returned by copyTree for the user tree model, not the
        // model object itself.
        dummyGroupRootNode = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
        Hashtable<String, FilterableTreeNode> testCaseIndex = new Hashtable<String, FilterableTreeNode>();
        Hashtable<String, FilterableTreeNode> groupIndex = new Hashtable<String, FilterableTreeNode>();
        // Both empty tables go to indexTree together with the tree, and the same two tables are
        // then given to GroupTreePanel.
        ObjectTreeManager.indexTree(dummyGroupRootNode, testCaseIndex, groupIndex);
        groupSelector = new GroupTreePanel(this, dummyGroupRootNode, testCaseIndex, groupIndex);

        JLabel labelSelectAccessRightItems = new JLabel(
            AppContext.localization.getTerm(
                    "warning.content.select_usergroup_you_belong_to",
                    "element.the_company"
                )
            );
        // A 10-pixel empty margin on every side separates the instruction text from the tab edges.
        labelSelectAccessRightItems.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel specificPanel = new JPanel(new BorderLayout());
        specificPanel.add(labelSelectAccessRightItems, BorderLayout.NORTH);
        // Instruction label on top and the group tree filling the rest; this panel becomes the
        // second tab.
        specificPanel.add(groupSelector.getPanel(), BorderLayout.CENTER);

        // the central tabbed pane
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setFont(AppContext.normalPlainFont);
        tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabbedPane.setBorder(AppContext.panelBorder);
        // The first tab holds the details form; its tooltip is built from a template key and an
        // item key.
        tabbedPane.addTab(
                AppContext.localization.getTerm("label.Details"),
                ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                detailsForm.getRootPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "label.some_details")
                );
        tabbedPane.addTab(
                AppSettings.localization.getTerm("element.User_groups"),
                null,
                specificPanel,
                AppSettings.localization.getTerm("tooltip.item._set", "element.the_user_groups")
                );

        // core is also the parent component for every error dialog shown by submit, so it must
        // exist before submit runs.
        this.core = new JPanel(new BorderLayout());
        this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        this.core.add(tabbedPane, BorderLayout.CENTER);
        this.core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
    }

    // -------------------------------------------------------------------------
    @Override
    public void cleanup() {
        // Empties the Swing containers of the form, the group tree and the button bar; the fields
        // keep their objects, and the panel is not usable again after this.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ", "disposing all internal components of CPanel_CreateCompany...");
        detailsForm.getRootPanel().removeAll();
        groupSelector.getTreeFactory().getPanel().removeAll();
        buttons.getButtonPanel().removeAll();
    }

    // -------------------------------------------------------------------------
    @Override
    public void cancel() {
        // Closes without writing anything: cleanup first, then the navigator disposes the panel.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ", "cancel pressed");
        cleanup();
        PanelNavigator.disposeCreateCompany();
    }

    // -------------------------------------------------------------------------
    /**
     * Creates a company in the database and in the tree model, and asks for a UI refresh.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt comp]  ", "submit pressed");

        // Only a zero-length value is rejected; a name made only of spaces passes this check.
        String name = detailsForm.getItemValue(0);
        if (name.length() == 0) {
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Empty_name"), AppContext.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }
        
        // check the access rights to set
        Vector<String> accessRightIds = groupSelector.getTreeFactory().getCheckedIdsOfType((short) 33);
        if (accessRightIds.size() == 0) {
            CUtils.showErrorMessage(
                    core,
                    AppContext.localization.getTerm("error.title.Missing_selection"),
                    AppContext.localization.getTerm(
                            "error.content._Missing_selection",
                            "element.user_group"
                        ),
                    AppContext.localization.getTerm(
                            "error.resolution._Select_item",
                            "element.a_user_group",
                            "element.users"
                        ),
                    0
                    );
            return;
        }

        // existence?
        if (ServiceLocator.getReader().countMatching("table_company", "company_name", name) > 0) {
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Item_already_exists"), AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }

        // A zero or negative id counts as a failed insert: the user is asked to restart, and the
        // panel is closed.
        int companyId = ServiceLocator.getInserter().createCompany(name);
        if (companyId <= 0) {
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateCompany();
            return;
        }

        // set the corresponding access rights, if any
        if (accessRightIds.size() > 0) {
            // One inserted row is expected per checked group; for example, with 3 groups checked
            // the insert must return 3. Any other count leads to the restart prompt and closing,
            // and the company row inserted above stays in place.
            int nb = ServiceLocator.getInserter().addUserGroupsToCompany(accessRightIds, "" + companyId);
            if (nb != accessRightIds.size()) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt comp]  ", "number of inserted access rights: "+nb+" - should be "+accessRightIds.size()+" !!!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateCompany();
                return;
            }
        }

        // save the current change
        Calendar now = CCalendarUtils.getTimezonedInstance();
        // Operator code passed to insertChange; its meaning belongs to the change table.
        String modifOperator = "1";

        // The change entry uses type code "13", the same type code given to the new company tree
        // nodes below, and stores the timestamp, the current user id and the name. Only a negative
        // result counts as a failure here, so 0 is accepted, unlike the company id check.
        int modificationId = ServiceLocator.getInserter().insertChange(
                "13",
                "" + companyId,
                CCalendarUtils.calendarToString(now),
                "" + AppContext.currentUserId,
                modifOperator,
                name
                );
        if (modificationId < 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt comp]  ", "couldn't insert the change!");
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateCompany();
            return;
        }

        // update the tree matching the mode

        AppContext.selectedSteps.add(companyId);

        // SUT-tree mode: insert the node locally or refresh the selection, then mark the dependent
        // trees and tabs for reload.
        if (mode == 2) {
            // When isReadOnly reports false for tree 2, the node is inserted into the local model;
            // when it reports true, only the selected part of the SUT tree is refreshed.
            boolean hasPatchBeenApplied = ServiceLocator.getTreeManager().isReadOnly((short) 2);
            if (!hasPatchBeenApplied) {
                System.err.println("===> modifying the model locally to insert a new node...");
                SutNodeData newData = new SutNodeData((short) 13, companyId, name);
                FilterableTreeNode node = new FilterableTreeNode(newData);
                // Any exception during the local insert or refresh is swallowed, so the panel
                // still closes and the company stays in the database.
                try {
                    // The insert position is worked out from the name and type 13, and the same
                    // node is then passed to TreeNotifier for tree 2.
                    int index = TreeNodeUtils.insertIndex(AppSettings.sutTreeModel, name, (short) 13);
                    AppSettings.sutTreeModel.insert(node, index);
                    ServiceLocator.getTreeManager();
                    TreeNotifier.addNode((short) 2, node);
                    
                    AppSettings.contentPanel.refreshSutTree(true, null, false);
                } catch (Exception ex) {
                }
            }
            else {
                AppSettings.contentPanel.refreshSutTreeSelected();
            }

            // Type 4 in the requirement tree and type 10 in the defect tree are marked "*" so
            // those trees know these types changed.
            AppContext.requirementTreeChangedTypes.put((short) 4, "*");
            AppContext.defectTreeChangedTypes.put((short) 10, "*");

            // Sets the step tree load state to 1 and registers tab type 1 with the view settings.
            AppSettings.stepTreeLoadState = 1;
            Vector<Short> changedTabsTypes = new Vector<Short>();
            changedTabsTypes.add(Short.valueOf((short) 1));
            AppSettings.viewSettings.addThreads(changedTabsTypes);
        }
        else if (mode == 1) {
            // Same pattern as SUT mode, but for tree 1: a local insert, or a refresh of the
            // selection when isReadOnly is true.
            boolean hasPatchBeenApplied = ServiceLocator.getTreeManager().isReadOnly((short) 1);
            if (!hasPatchBeenApplied) {
                System.err.println("===> modifying the model locally to insert a new node...");
                UserNodeData newData = new UserNodeData((short) 13, companyId, name);
                FilterableTreeNode node = new FilterableTreeNode(newData);
                try {
                    int index = TreeNodeUtils.insertIndex(AppSettings.userTreeModel, name, (short) 13);
                    AppSettings.userTreeModel.insert(node, index);
                    ServiceLocator.getTreeManager();
                    TreeNotifier.addNode((short) 1, node);
                    
                    // The refresh targets the new node through its unique id, built from type 13
                    // and the new company id.
                    AppSettings.contentPanel.refreshUserTreeNode(false, NodeInfo2.uniqueIdFor((short) 13, companyId), true);
                } catch (Exception ex) {
                }
            }
            else {
                AppSettings.contentPanel.refreshUserTreeSelected();
            }

            AppContext.requirementTreeChangedTypes.put((short) 4, "*");
            AppContext.defectTreeChangedTypes.put((short) 10, "*");

            // Sets the test case tree load state to 1 and registers tab type 2 instead of 1.
            AppSettings.testCaseTreeLoadState = 1;
            Vector<Short> changedTabsTypes = new Vector<Short>();
            changedTabsTypes.add(Short.valueOf((short) 2));
            AppSettings.viewSettings.addThreads(changedTabsTypes);
        }
        
        // Reached only after a full success; the earlier failure paths close the panel themselves.
        cleanup();
        PanelNavigator.disposeCreateCompany();
    }

    // -------------------------------------------------------------------------
    public ControlBar getButtons() {
        return buttons;
    }

    // -------------------------------------------------------------------------
    public FormPanel getDetailsForm() {
        return detailsForm;
    }

} // CreateCompanyPanel
