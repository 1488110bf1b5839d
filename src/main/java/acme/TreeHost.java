/*
 * Builds a tabbed panel for creating a defect from a test session's results, and writes the defect
 * through the ServiceLocator inserter on submit. The constructor prepares an XML-described details
 * form, an assignee tree and a CC tree each copied from the user tree model, a destination-folder
 * tree copied from the defect tree model, and a ControlBar whose button panel sits under the tabs.
 * submit validates the input and runs the inserts in a fixed order. It then updates the session
 * results, the defect tree and shared flags, starts an email notification and disposes the dialog;
 * cancel only cleans up and disposes.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TreeHost extends ResultsTabsPanel {

    /**
     * Session view whose results submit refreshes for agentIndex and instanceIndex once every
     * insert has succeeded.
     */
    private final SessionDisplayPanel2 sessionPanel;
    private final FormPanel detailsPanel;
    private final ColumnFilteredTreePanel destinationPanel;
    private final TreeViewHolder3 assigneePanel;
    private final TreeViewHolder4 ccPanel;
    private final ControlBar controlBar;
    /**
     * Used together with sessionId, agentIndex and instanceIndex to fetch the test executions that
     * submit attaches to the new defect.
     */
    private final Vector selectedIds;
    /**
     * The single SUT that submit links the new defect to.
     */
    private final int sutId;
    private final int sessionId;
    private final int agentIndex;
    private final int instanceIndex;

    public TreeHost(final SessionDisplayPanel2 sessionPanel, Vector selectedIds, int sutId, int sessionId, int agentIndex, int instanceIndex) {

        // No component is passed to the base class here; core is assigned at the end of the
        // constructor, after all tabs exist.
        super(null);
        this.sessionPanel = sessionPanel;
        this.selectedIds = selectedIds;
        this.sutId = sutId;
        this.sessionId = sessionId;
        this.agentIndex = agentIndex;
        this.instanceIndex = instanceIndex;
        controlBar = new ControlBar(0L + 1L + 2L, this);

        // The destination tree comes from copyTree over the defect tree model with kind 9. It is
        // then indexed by label and by unique id before the panel is created over it.
        FilterableTreeNode standardTreeRoot = ObjectTreeManager.copyTree((short) 9, AppContext.getDefectTreeModel());
        Hashtable labelIndex = new Hashtable();
        Hashtable uniqueIdIndex = new Hashtable();
        ObjectTreeManager.indexTree(standardTreeRoot, labelIndex, uniqueIdIndex);
        destinationPanel = new ColumnFilteredTreePanel(this, standardTreeRoot, labelIndex, uniqueIdIndex);

        // build the form description of the details tab
        final StringBuffer detailsPanelBuffer = new StringBuffer();
        detailsPanelBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        detailsPanelBuffer.append("<form>");
        // The numeric id of each formItem is the key submit passes to getItemValue, so ids 1 to 9
        // here must stay in step with the reads there. Of the fixed items, only the name is marked
        // mandatory.
        detailsPanelBuffer.append("<formItem type=\"string\"         id=\"1\"  name=\"" + AppContext.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\"/>");
        detailsPanelBuffer.append("<formItem type=\"html\"           id=\"2\"  name=\"" + AppContext.localization.getTerm("label.Description") + "\" width=\"450\" height=\"110\" value=\"\" readOnly=\"false\" mode=\"edit\"/>");
        detailsPanelBuffer.append("<formItem type=\"html\"           id=\"6\"  name=\"" + AppContext.localization.getTerm("label.Steps_to_reproduce") + "\" width=\"450\" height=\"70\" readOnly=\"false\" mode=\"edit\"/>");
        // Reproducibility defaults to the label for code 10, and its options come from
        // reproducibilityLabel applied to each PRIORITIES_SHORT value. submit turns the chosen
        // label back into a code with reproducibilityCode.
        detailsPanelBuffer.append("<formItem type=\"string_choice\"  id=\"7\"  name=\"" + AppContext.localization.getTerm("label.Reproducibility") + "\" value=\"" + ReportFieldUtils.reproducibilityLabel((short) 10) + "\" readOnly=\"false\">");
        for (int i = 0; i < NumericValues.PRIORITIES_SHORT.length; i++) {
            detailsPanelBuffer.append("<choice value=\"" + ReportFieldUtils.reproducibilityLabel(NumericValues.PRIORITIES_SHORT[i]) + "\"/>");
        }
        detailsPanelBuffer.append("</formItem>");
        // The platform item is added only when the configuration shows that field. submit sends
        // 999 whenever getItemValue(8) returns null; otherwise it sends the id that
        // platformIdsByName maps the chosen name to.
        if (AppContext.bugTrackingConfigBackup.doesShowPlatformField(0)) {
            detailsPanelBuffer.append("<formItem type=\"string_choice\"  id=\"8\"  name=\"" + AppContext.localization.getTerm("label.Platform") + "\" value=\"\" readOnly=\"false\">");
            // Platform choices are the sorted keys of platformIdsByName. Submit maps the chosen key back
            // through the same table.
            Enumeration keys = CUtils.sortEnumeration(AppContext.platformIdsByName.keys());
            while (keys.hasMoreElements()) {
                detailsPanelBuffer.append("<choice value=\"" + ((String) keys.nextElement()) + "\"/>");
            }
            detailsPanelBuffer.append("</formItem>");
        }
        if (AppContext.bugTrackingConfigBackup.doesShowOsField(0)) {
            detailsPanelBuffer.append("<formItem type=\"string_choice\"  id=\"9\"  name=\"" + AppContext.localization.getTerm("label.Os") + "\" value=\"\" readOnly=\"false\">");
            // OS choices are the sorted keys of osIdsByName, and submit maps the chosen key
            // back through that table.
            Enumeration keys = CUtils.sortEnumeration(AppContext.osIdsByName.keys());
            while (keys.hasMoreElements()) {
                detailsPanelBuffer.append("<choice value=\"" + ((String) keys.nextElement()) + "\"/>");
            }
            detailsPanelBuffer.append("</formItem>");
        }
        // Status starts at 10, with choices from statusChoices for 10; severity and priority start
        // at 20 with direction 1. In the local tree update, submit reads all three values with
        // Short.parseShort, so a non-numeric slider value would throw NumberFormatException there.
        detailsPanelBuffer.append("<formItem type=\"slider_status_defect\"  id=\"3\" name=\"" + AppContext.localization.getTerm("label.Status") + "\" value=\"" + 10 + "\" parameters=\"" + ReportFieldUtils.statusChoices((short) 10) + "\" readOnly=\"false\"/>");
        detailsPanelBuffer.append("<formItem type=\"slider_string\"  id=\"4\" name=\"" + AppContext.localization.getTerm("label.Severity") + "\" value=\"" + 20 + "\" direction=\"" + 1 + "\" parameters=\"" + ReportFieldUtils.severityChoices() + "\" readOnly=\"false\"/>");
        detailsPanelBuffer.append("<formItem type=\"slider_string\"  id=\"5\" name=\"" + AppContext.localization.getTerm("label.Priority") + "\" value=\"" + 20 + "\" direction=\"" + 1 + "\" parameters=\"" + ReportFieldUtils.priorityChoices() + "\" readOnly=\"false\"/>");
        // The reader's custom field items for kind 10 are appended as XML text inside the form
        // element, so they must be well-formed for createXMLDoc below to parse the whole string.
        detailsPanelBuffer.append(ServiceLocator.getReader().getCustomFieldFormItems((short) 10, false, -1, 0, true));
        detailsPanelBuffer.append("</form>");

        // The first child of the parsed document is the form element. sortFormItemsByPosition runs
        // on it before FormPanel is built, so any reordering shows in the rendered form.
        Node firstDispositionXmlNode = CXmlDocumentFactory.createXMLDoc(detailsPanelBuffer.toString()).getFirstChild();
        ErrorHandler2.sortFormItemsByPosition(firstDispositionXmlNode);
        detailsPanel = new FormPanel(this, null, firstDispositionXmlNode);

        // The assignee tree and the CC tree below come from separate copyTree calls with separate
        // index tables, so each panel has its own root and its own lookups.
        FilterableTreeNode filterableTreeRoot = ObjectTreeManager.copyTree((short) 1, AppContext.getUserTreeModel());
        Hashtable labelIndex2 = new Hashtable();
        Hashtable uniqueIdIndex2 = new Hashtable();
        ObjectTreeManager.indexTree(filterableTreeRoot, labelIndex2, uniqueIdIndex2);
        assigneePanel = new TreeViewHolder3(this, filterableTreeRoot, labelIndex2, uniqueIdIndex2);

        // Pre-selection needs both a positive default user id and the auto-select flag. When it
        // runs, the tree is expanded only down to that user instead of fully; otherwise the tree
        // is fully expanded only if it has fewer labels than the auto-expand limit.
        if ((AppContext.applicationConfigBackup.defaultUserId > 0) && (AppContext.applicationConfigBackup.defaultUserAutomaticallySelectedInGUI)) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "pre-selecting assignee " + AppSettings.applicationConfigBackup.defaultUserId + "...");
            // The default user id is turned into a unique-id key of kind 12 and looked up in the
            // assignee tree. Any exception from selecting or expanding is only traced as a
            // visibility problem, so the dialog still opens, with no assignee checked.
            String assigneeDbId = NodeInfo2.uniqueIdFor((short) 12, AppSettings.applicationConfigBackup.defaultUserId);
            FilterableTreeNode assigneeNode = assigneePanel.getTreeFactory().findNodeByKey(assigneeDbId);
            Vector list = new Vector();
            list.add(assigneeNode);
            try {
                assigneePanel.getTreeFactory().setNodesSelectState(list, (short) 2);
                assigneePanel.getTreeFactory().expandToNode(assigneeNode);
            } catch (Exception badException) {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel crt dfct]  ", "object not visible with current access rights");
            }
        } else if (labelIndex2.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            assigneePanel.getTreeFactory().expandAll();
        }

        FilterableTreeNode filterableTreeRoot3 = ObjectTreeManager.copyTree((short) 1, AppContext.getUserTreeModel());
        Hashtable labelIndex3 = new Hashtable();
        Hashtable uniqueIdIndex3 = new Hashtable();
        ObjectTreeManager.indexTree(filterableTreeRoot3, labelIndex3, uniqueIdIndex3);
        ccPanel = new TreeViewHolder4(this, filterableTreeRoot3, labelIndex3, uniqueIdIndex3);

        // Tab order is details, assignee, destination folder, then CC; only the CC tab has no
        // icon.
        final JTabbedPane mainTabPane = new JTabbedPane();
        mainTabPane.setFont(AppContext.normalPlainFont);
        mainTabPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        mainTabPane.setBorder(AppContext.panelBorder);
        mainTabPane.addTab(AppContext.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), detailsPanel.getRootPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.some_details"));
        mainTabPane.addTab(AppContext.localization.getTerm("label.Assigned_to"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), assigneePanel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_author"));
        mainTabPane.addTab(AppContext.localization.getTerm("label.Destination_folder"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), destinationPanel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));
        final String OAMTitle = "label.CCEmails";
        mainTabPane.addTab(AppContext.localization.getTerm(OAMTitle), null, ccPanel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_ccemails"));

        // core is the inherited panel field: the tabs fill the centre and the control bar's
        // buttons sit along the bottom.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(mainTabPane, BorderLayout.CENTER);
        core.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup() {
        // Only the details form and the button panel are emptied; the tree panels are left as they
        // are. Every dialog disposal in cancel and submit is preceded by this call.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "disposing all internal components of CPanel_CreateDefect...");
        detailsPanel.getRootPanel().removeAll();
        controlBar.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        // Nothing is written on cancel; the dialog is only cleaned up and disposed.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "cancel pressed");
        cleanup();
        PanelNavigator.disposeCreateDefectDialog();
    }

    /**
     * Input problems (missing mandatory fields, no folder, an empty or duplicate name, no
     * assignee) show a message and return with the dialog still open. An invalid folder id and any
     * failed insert instead show an SQL access error, clean up and dispose the dialog.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "submit pressed");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
        // The vector's toString, for example [Name, Os], is passed through
        // removeLeadingAndEndingBrackets and wrapped in bold. A size of 1 picks the singular
        // message; larger sizes pick the plural one, which also takes the count.
        Vector emptyMandatoryFields = detailsPanel.getMissingMandatoryFields();
        if (emptyMandatoryFields.size() > 0) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Operation_impossible"),
                    (emptyMandatoryFields.size() == 1) ? (AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + emptyMandatoryFields)) + "</b>") : (AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + emptyMandatoryFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + emptyMandatoryFields)) + "</b>"),
                    AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"), 0);
            return;
        }
        // get relevant settings
        int defectId;
        DefectTreeNode defectTarget;
        int chosenFolderDbId = 0;
        // The chosen node's user object must be a DefectTreeNode, or the cast throws. A
        // non-positive id is treated as an invalid target and closes the dialog, whereas having no
        // chosen node only shows a message.
        FilterableTreeNode chosenTreeNode = destinationPanel.getTreeFactory().getChosenNode();
        if (chosenTreeNode != null) {
            chosenFolderDbId = ((DefectTreeNode) ((chosenTreeNode).getUserObject())).getId();
            if (chosenFolderDbId <= 0) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "chosen folder is not a valid target");
                ErrorHandler2.showSqlAccessError();
                cleanup();
                PanelNavigator.disposeCreateDefectDialog();
                return;
            }
        } else {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                    AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"),
                    AppContext.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.defects"), 0);
            return;
        }
        // Ids 8 and 9 exist only when the platform and OS fields were configured in the
        // constructor; the other ids are always present.
        String dispositionName = detailsPanel.getItemValue(1);
        String description = detailsPanel.getItemValue(2);
        String stepsToReproduce = detailsPanel.getItemValue(6);
        String reproducibility = detailsPanel.getItemValue(7);
        String platform = detailsPanel.getItemValue(8);
        String os = detailsPanel.getItemValue(9);
        String status = detailsPanel.getItemValue(3);
        String severity = detailsPanel.getItemValue(4);
        String priority = detailsPanel.getItemValue(5);
        if (dispositionName.length() == 0) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppContext.localization.getTerm("error.content.Empty_name"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }
        // Names must be unique: any existing row in table_def_int with the same defect_name blocks
        // creation. The check runs before any insert, so a duplicate leaves the dialog open.
        if (ServiceLocator.getReader().countMatching("table_def_int", "defect_name", dispositionName) > 0) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Item_already_exists"),
                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }
        // versionNumber holds the current user id and is passed as the third argument of
        // insertDefectWithAssignees.
        String versionNumber = AppContext.currentUserId;
        // Only checked nodes of type 12 count as assignees. An empty result stops the submit
        // before anything is written.
        Vector selectedAssigneeDbIds = assigneePanel.getTreeFactory().getCheckedIdsOfType((short) 12);
        if (selectedAssigneeDbIds.size() == 0) {
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Missing_selection"), AppContext.localization.getTerm("error.content._Missing_selection", "element.user"),
                    AppContext.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"), 0);
            return;
        }
        // remember the first selected assignee as the default user
        AppContext.applicationConfigBackup.setDefaultUserId((Integer) (selectedAssigneeDbIds.get(0)));
        // Ids from each insert feed the later ones. defectId keys the SUT link, the change record,
        // the CC emails and the test executions, while plId from insertDefectData keys tagDefect
        // and sendFormValues.
        defectId = ServiceLocator.getInserter().insertDefectWithAssignees(dispositionName, "" + chosenFolderDbId, versionNumber, selectedAssigneeDbIds);
        if (defectId <= 0) {
            ErrorHandler2.showSqlAccessError();
            cleanup();
            PanelNavigator.disposeCreateDefectDialog();
            return;
        } else {
            // Platform and OS names go back to ids through the same tables the constructor listed.
            // A null item value sends 999; a name absent from its table makes get return null,
            // which concatenates to the string null.
            int plId = ServiceLocator.getInserter().insertDefectData("" + defectId, description,
                    priority, severity, status,
                    stepsToReproduce, "" + ReportFieldUtils.reproducibilityCode(reproducibility),
                    (platform != null) ? "" + AppContext.platformIdsByName.get(platform) : "999",
                    (os != null) ? "" + AppContext.osIdsByName.get(os) : "999",
                    "NULL", "", "0", "1", "", "", "1");
            if (plId <= 0) {
                ErrorHandler2.showSqlAccessError();
                cleanup();
                PanelNavigator.disposeCreateDefectDialog();
                return;
            } else {
                // Tagging uses plId, the data row id, with kind 10, not defectId.
                int vdsId = ServiceLocator.getInserter().tagDefect("" + plId, "10");
                if (vdsId <= 0) {
                    ErrorHandler2.showSqlAccessError();
                    cleanup();
                    PanelNavigator.disposeCreateDefectDialog();
                    return;
                } else {// link the defect to the SUT
                    Vector parameters = new Vector();
                    parameters.add(sutId);
                    // parameters holds only sutId, so exactly one link is expected; any other
                    // count counts as a failure.
                    int sutLinks = ServiceLocator.getInserter().linkDefectsToSuts((short) 1, "" + defectId, parameters, false);
                    if (sutLinks != parameters.size()) {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't link the defect to the SUT!");
                        ErrorHandler2.showSqlAccessError();
                        cleanup();
                        PanelNavigator.disposeCreateDefectDialog();
                        return;
                    }
                }
                // Only a negative result from sendFormValues counts as a failure; zero or more
                // lets the submit go on.
                if (ErrorHandler2.sendFormValues(detailsPanel, "" + plId, false) < 0) {
                    ErrorHandler2.showSqlAccessError();
                    cleanup();
                    PanelNavigator.disposeCreateDefectDialog();
                    return;
                } else {
                    // This one timezoned timestamp is used both for the change record and for the
                    // email thread started at the end.
                    Calendar createDefectTimezoned = CCalendarUtils.getTimezonedInstance();
                    if (ServiceLocator.getInserter().insertChange("10", "" + defectId, CCalendarUtils.calendarToString(createDefectTimezoned), "" + AppSettings.currentUserId, "1", dispositionName) < 0) {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't insert the change!");
                        ErrorHandler2.showSqlAccessError();
                        cleanup();
                        PanelNavigator.disposeCreateDefectDialog();
                        return;
                    }
                    // CC users are optional: with none checked, no insert is made. Otherwise the
                    // inserted count must equal the number of checked ids.
                    Vector chosenCcIds = ccPanel.getTreeFactory().getCheckedIdsOfType((short) 12);
                    if (chosenCcIds.size() > 0) {
                        final int insertedCcEmails = ServiceLocator.getInserter().insertDefectCcEmails(chosenCcIds, "" + defectId);
                        if (insertedCcEmails != chosenCcIds.size()) {
                            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sch ]  ", "number of inserted cc emails: " + insertedCcEmails + " - should be " + chosenCcIds.size() + " !!!");
                            ErrorHandler2.showSqlAccessError();
                            cleanup();
                            PanelNavigator.disposeCreateDefectDialog();
                            return;
                        }
                    }

                    // Execution ids are read from the reader's XML for this session, agent and
                    // instance through the XPath list/object/@id. Each id is parsed with
                    // Integer.parseInt, so a non-numeric id throws. With no matches, the list is
                    // empty and addTestExecutionsToDefect must return 0 to pass.
                    final Document objectsNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestExecutionsOnAgentInstanceXml("" + sessionId, selectedIds, "" + agentIndex, "" + instanceIndex));
                    Vector parameterss = new Vector();
                    final NodeList objList = CXmlDocumentFactory.getNodeObjListFromXPath(objectsNode, "list/object/@id");
                    for (int i = 0; i < objList.getLength(); i++) {
                        parameterss.add(Integer.parseInt(objList.item(i).getNodeValue()));
                    }
                    int objupds = ServiceLocator.getInserter().addTestExecutionsToDefect(0, parameterss, "" + defectId);
                    if (objupds != parameterss.size()) {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't associate the bug to the test execution!");
                        ErrorHandler2.showSqlAccessError();
                        cleanup();
                        PanelNavigator.disposeCreateDefectDialog();
                        return;
                    }
                    // Reached only after every insert above succeeded.
                    sessionPanel.refreshResults(agentIndex, instanceIndex);

                    // With the tree manager enabled for this tree, the whole tree is rebuilt.
                    // Otherwise one node is inserted into the local model.
                    if (ServiceLocator.getTreeManager().isReadOnly((short) 9)) {
                        // build a completely new defects report tree
                        AppSettings.contentPanel.refresh();
                    } else {
                        // alter the current defect tree
                        System.err.println("===> modifying the model locally to insert a new node...");
                        // The node gets kind 10, the new defectId and name, and the status,
                        // severity and priority parsed as shorts, with an empty child list.
                        defectTarget = new DefectTreeNode((short) 10, defectId, dispositionName, Short.parseShort(status), Short.parseShort(severity), Short.parseShort(priority), 0, new ArrayList());

                        // Counts are set only when defect statistics are enabled on the root node
                        // or on folder nodes; otherwise the node keeps the defaults DefectTreeNode
                        // gives it.
                        if (AppContext.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled || AppContext.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled) {
                            int stateIndex;

                            // Each count array has one slot per entry of its level list, and the
                            // slot whose level equals the defect's value is set to 1. For example,
                            // a status equal to the third LEVELS_LONG entry gives {0, 0, 1, 0,
                            // ...}; a value not in the list leaves all zeros.
                            int[] statusCounts = new int[NumericValues.LEVELS_LONG.length];
                            stateIndex = Arrays.asList(NumericValues.LEVELS_LONG).indexOf(Short.parseShort(status));
                            if (stateIndex >= 0) {
                                statusCounts[stateIndex] = 1;
                            }
                            defectTarget.setStateCounts(statusCounts);

                            int[] severityCounts = new int[NumericValues.LEVELS_ALT.length];
                            stateIndex = Arrays.asList(NumericValues.LEVELS_ALT).indexOf(Short.parseShort(severity));
                            if (stateIndex >= 0) {
                                severityCounts[stateIndex] = 1;
                            }
                            defectTarget.setSeverityCounts(severityCounts);

                            int[] priorityCounts = new int[NumericValues.LEVELS_SHORT.length];
                            stateIndex = Arrays.asList(NumericValues.LEVELS_SHORT).indexOf(Short.parseShort(priority));
                            if (stateIndex >= 0) {
                                priorityCounts[stateIndex] = 1;
                            }
                            defectTarget.setPriorityCounts(priorityCounts);
                        }

                        FilterableTreeNode defectContainer = new FilterableTreeNode(defectTarget);

                        // now add the "bug" to the tree in the chosen folder
                        FilterableTreeNode folderNode = (FilterableTreeNode) AppSettings.defectNodeIndex.get(NodeInfo2.uniqueIdFor((short) 3, chosenFolderDbId));
                        // The folder must already be in defectNodeIndex under the kind-3 unique id
                        // of chosenFolderDbId; a missing entry leaves folderNode null. The child
                        // position comes from insertIndex, which is given the new defect's name
                        // and kind 10.
                        folderNode.insert(defectContainer, TreeNodeUtils.insertIndex(folderNode, dispositionName, (short) 10));
                        ServiceLocator.getTreeManager();
                        // After the model change, TreeNotifier is told about the added node for
                        // tree kind 9. The content panel then refreshes the defect tree, given the
                        // new defect's kind-10 unique id.
                        TreeNotifier.addNode((short) 9, defectContainer);
                        AppSettings.contentPanel.refreshDefectTree(false, NodeInfo2.uniqueIdFor((short) 10, defectId), true);
                    }

                    // Marks kind 11 in sutTreeChangedTypes with *. When defect numbers are shown
                    // in the test tree, loadStateFC is also set to 1.
                    AppSettings.sutTreeChangedTypes.put((short) 11, "*");
                    if (AppContext.applicationConfigBackup.defectNumbersInTestTreeEnabled) {
                        AppSettings.loadStateFC = 1;
                    }

                    // addThreads receives a one-element vector holding column 7.
                    Vector shownColumns = new Vector();
                    shownColumns.add(Short.valueOf((short) 7));
                    AppContext.viewSettings.addThreads(shownColumns);

                    // send email notification
                    final String htmlReport = ServiceLocator.getReader().buildDefectEmailHtml("" + defectId, "10");
                    // The report is built from defectId after all inserts, so the reader can see
                    // the stored defect. Sending runs on its own thread, so the dialog closes
                    // without waiting for it.
                    new EmailNotificationThread(CCalendarUtils.calendarToString(createDefectTimezoned), htmlReport).start();

                    cleanup();
                    PanelNavigator.disposeCreateDefectDialog();
                }
            }
        }
    }

    public ControlBar getControlBar() {
        return controlBar;
    }
}
