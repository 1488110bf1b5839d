/*
 * Builds the panel for filing a defect against the test execution given by runId, sutId, testId
 * and caseId. The constructor writes an XML form description (name, description, steps,
 * reproducibility, optional platform and OS, status, severity, priority, custom fields) and parses
 * it into a FormPanel. It also builds three pickers from fresh copies of the defect and user
 * trees: destination folder, assignees and CC recipients, placed in tabs above a ControlBar.
 * submit checks the form and selections, then runs a chain of writes through ServiceLocator's
 * inserter. On the first failure it prompts a restart and closes the dialog. On success it updates
 * or reloads the defect tree, sets cache flags and starts an email notification.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class CreateDefectPanel2 extends ResultsTabsPanel
{
    //==================================================================================================================
    // instance variables
    //==================================================================================================================
    
    /***** form panel *****/
    
    private final FormPanel     formPanel;
    
    /***** component panel *****/
    
    private final TreeTablePanel    folderPanel;
    
    /**
     * Picker of assignees, built from its own copy of the user tree. submit reads its checked ids
     * of type 12 and requires at least one.
     */
    private final NodeTreeContainer assigneePanel;
    
    /**
     * Picker of CC recipients, built from a second, separate copy of the user tree, so its checks
     * are independent of the assignee checks.
     */
    private final TreeViewPanel3    ccPanel;
    
    /***** button panel *****/
    
    private final ControlBar buttonPanel;
    
    /***** active run *****/
    
    private final int runId;
    
    /**
     * The one SUT the new defect is linked to in submit.
     */
    private final int sutId;
    
    /**
     * testId, runId and caseId together locate, or create, the test execution the defect is
     * attached to.
     */
    private final int testId;
    
    private final int caseId;
    
    //==================================================================================================================
    // constructor
    //==================================================================================================================
    
    public CreateDefectPanel2(int runId, int sutId, int testId, int caseId, String description, String steps)
    {
        // The content panel core is not passed here; it is assigned at the end of the constructor.
        super(null);
        
        this.runId = runId;
        this.sutId = sutId;
        this.testId = testId;
        this.caseId = caseId;
        
        //----------------------------------------------------
        // init button panel
        //----------------------------------------------------
        
        buttonPanel = new ControlBar(0L + 1L + 2L, this);
        
        //==================================================================================================================
        // init the tree panel
        //==================================================================================================================
        
        /***** init folder panel *****/
        
        FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 9, AppSettings.getDefectTreeRoot());
        
        // indexTree fills this pair of indexes from the copied tree, and the panel receives them
        // with the root. Each of the three trees gets its own pair.
        Hashtable indexNodesUserIdentifier = new Hashtable();
        Hashtable indexNodesObjectId       = new Hashtable();
        
        ObjectTreeManager.indexTree(rootNode, indexNodesUserIdentifier, indexNodesObjectId);
        
        // submit reads the chosen node of this folder panel as the parent folder of the new
        // defect.
        folderPanel = new TreeTablePanel(this, rootNode, indexNodesUserIdentifier, indexNodesObjectId);
        
        /***** init the form panel *****/
        
        StringBuffer xquery = new StringBuffer();
        
        // The form is described as XML text. The item ids written here (1 to 9) are the ids submit
        // passes to getItemValue, so renumbering an item means changing both places.
        xquery.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xquery.append("<form>");
        // Item 1, the name, is the only one marked mandatory here; getMissingMandatoryFields
        // checks it at submit.
        xquery.append("<formItem type=\"string\"         id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\"/>");
        xquery.append("<formItem type=\"html\"           id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.Description") + "\" width=\"450\" height=\"110\" readOnly=\"false\" mode=\"edit\">");
        // The description passed to the constructor is run through escapeStringForCDATA before it
        // is wrapped in a CDATA section, so it pre-fills the editable item 2 without being parsed
        // as markup.
        xquery.append("<![CDATA[" + CTextUtils.escapeStringForCDATA(description) + "]]>");
        xquery.append("</formItem>");
        // The steps text is placed the same way, but item 6 uses mode view while item 2 uses mode
        // edit.
        xquery.append("<formItem type=\"html\"           id=\"6\"  name=\"" + AppSettings.localization.getTerm("label.Steps_to_reproduce") + "\" width=\"450\" height=\"70\" readOnly=\"false\" mode=\"view\">");
        xquery.append("<![CDATA[" + CTextUtils.escapeStringForCDATA(steps) + "]]>");
        xquery.append("</formItem>");
        // Reproducibility starts on the label for code 10. submit maps the chosen label back with
        // reproducibilityCode.
        xquery.append("<formItem type=\"string_choice\"  id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Reproducibility") + "\" value=\"" + ReportFieldUtils.reproducibilityLabel((short) 10) + "\" readOnly=\"false\">");
        
        for (int i = 0; i < NumericValues.PRIORITIES_SHORT.length; i++)
        {
            // One choice is added for each entry of NumericValues.PRIORITIES_SHORT, each shown
            // through reproducibilityLabel.
            xquery.append("<choice value=\"" + ReportFieldUtils.reproducibilityLabel(NumericValues.PRIORITIES_SHORT[i]) + "\"/>");
        }
        
        xquery.append("</formItem>");
        
        // Item 8 is written only when the bug-tracking settings show the platform field. In
        // submit, a null value for item 8 is sent as 999.
        if (AppSettings.bugTrackingConfigBackup.doesShowPlatformField(0))
        {
            xquery.append("<formItem type=\"string_choice\"  id=\"8\"  name=\"" + AppSettings.localization.getTerm("label.Platform") + "\" value=\"\" readOnly=\"false\">");
            // The choices are the sorted keys of AppSettings.platforms. submit looks the chosen
            // key up in the same table to get the value it stores.
            Enumeration platforms = CUtils.sortEnumeration(AppSettings.platforms.keys());
            
            while (platforms.hasMoreElements())
            {
                xquery.append("<choice value=\"" +  (String) platforms.nextElement() + "\"/>");
            }
            
            xquery.append("</formItem>");
        }
        
        // Same pattern for item 9, built from the sorted keys of AppSettings.operatingSystems; a
        // null OS is also sent as 999.
        if (AppSettings.bugTrackingConfigBackup.doesShowOsField(0))
        {
                xquery.append("<formItem type=\"string_choice\"  id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Os") + "\" value=\"\" readOnly=\"false\">");
                Enumeration oses = CUtils.sortEnumeration(AppSettings.operatingSystems.keys());
                
                while (oses.hasMoreElements())
                {
                    xquery.append("<choice value=\"" + (String) oses.nextElement() + "\"/>");
                }
                
                xquery.append("</formItem>");
        }
        
        // Status starts at value 10, with choices from statusChoices(10). Severity and priority
        // start at 20 with direction 1. submit later parses these three values with
        // Short.parseShort, so they must read back as whole numbers.
        xquery.append("<formItem type=\"slider_status_defect\"  id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + 10 + "\" parameters=\""   + ReportFieldUtils.statusChoices((short) 10) +  "\" readOnly=\"false\"/>");
        xquery.append("<formItem type=\"slider_string\"  id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Severity") + "\" value=\"" + 20         + "\" direction=\"" + 1 + "\" parameters=\""   + ReportFieldUtils.severityChoices()                       + "\" readOnly=\"false\"/>");
        xquery.append("<formItem type=\"slider_string\"  id=\"5\" name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"" + 20         + "\" direction=\"" + 1 + "\" parameters=\""   + ReportFieldUtils.priorityChoices()                       + "\" readOnly=\"false\"/>");
        
        // The reader returns the custom fields as ready-made formItem markup. They are appended
        // before the closing tag and sent by sendFormValues in submit.
        xquery.append(ServiceLocator.getReader().getCustomFieldFormItems((short) 10, false, -1, 0, true));
        
        xquery.append("</form>");
        
        // The parsed document's first child is taken as the form element. sortFormItemsByPosition
        // then reorders its items before FormPanel is built from it.
        Node formElement = CXmlDocumentFactory.createXMLDoc(xquery.toString()).getFirstChild();

        // 0) reorder the form items
        
        ErrorHandler2.sortFormItemsByPosition(formElement);
        
        // 1) create the panel
        
        formPanel = new FormPanel(this, null, formElement);
        
        //----------------------------------------------------
        // init the assignee panel
        //----------------------------------------------------
        
        FilterableTreeNode userNode = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
        
        // Indexes for the assignee tree. Their size is compared below against the auto-expand
        // limit.
        Hashtable indexNodesUserIdentifier1 = new Hashtable();
        Hashtable indexNodesObjectId1       = new Hashtable();
        
        ObjectTreeManager.indexTree(userNode, indexNodesUserIdentifier1, indexNodesObjectId1);
        
        // The assignee panel is built before the pre-selection below, which works through its tree
        // factory.
        assigneePanel = new NodeTreeContainer(this, userNode, indexNodesUserIdentifier1, indexNodesObjectId1);
        
        // pre-select the default user if it has to be selected automatically
        if (AppSettings.applicationConfigBackup.defaultUserId > 0 && AppSettings.applicationConfigBackup.defaultUserAutomaticallySelectedInGUI)
        {
            // Runs only when a positive default user id is configured and automatic selection is
            // turned on.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt dfct]  ", "pre-selecting assignee " + AppContext.applicationConfigBackup.defaultUserId + "...");
            
            // The key combines type 12 with the default user id, matching the keys findNodeByKey
            // looks up in the copied tree.
            String      nodeUniqueIdentifier = NodeInfo2.uniqueIdFor((short) 12, AppSettings.applicationConfigBackup.defaultUserId);
            FilterableTreeNode defaultUserNode     = assigneePanel.getTreeFactory().findNodeByKey(nodeUniqueIdentifier);
            Vector      v                    = new Vector();
            
            v.add(defaultUserNode);
            
            try
            {
                // Checks the default user with select state 2 and expands the tree down to that
                // node. Any exception is only traced, and the dialog opens without the
                // pre-selection.
                assigneePanel.getTreeFactory().setNodesSelectState(v, (short) 2);
        
                // reveal the pre-selected node
                assigneePanel.getTreeFactory().expandToNode(defaultUserNode);
            }
            catch (Exception e)
            {
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[panel crt dfct]  ", "object not visible with current access rights");
            }
        }
        else
        {
            // With no pre-selection, the whole tree is expanded only when it is small enough. For
            // example, a limit of 50 expands a tree with 30 indexed objects but leaves one with 60
            // collapsed.
            if (indexNodesObjectId1.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
            {
                assigneePanel.getTreeFactory().expandAll();
            }
        }
        
        //----------------------------------------------------
        // init the cc panel
        //----------------------------------------------------
        
        FilterableTreeNode ccNode = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
        
        // Separate indexes for the CC tree, so CC lookups never hit the assignee copy.
        Hashtable indexNodesUserIdentifier2 = new Hashtable();
        Hashtable indexNodesObjectId2       = new Hashtable();
        
        ObjectTreeManager.indexTree(ccNode, indexNodesUserIdentifier2, indexNodesObjectId2);
        
        ccPanel = new TreeViewPanel3(this, ccNode, indexNodesUserIdentifier2, indexNodesObjectId2);
        
        //==================================================================================================================
        // init the tabbed pane
        //==================================================================================================================
        
        JTabbedPane tp = new JTabbedPane();
        
        // Tab font, colour and border come from shared application settings.
        tp.setFont(AppSettings.tabFont);
        tp.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tp.setBorder(AppSettings.tabBorder);

        // Four tabs in order: details form, assignee, destination folder and CC emails. Only the
        // CC tab has no icon.
        tp.addTab(AppSettings.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), formPanel.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
        tp.addTab(AppSettings.localization.getTerm("label.Assigned_to"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), assigneePanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_author"));
        tp.addTab(AppSettings.localization.getTerm("label.Destination_folder"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), folderPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));
        tp.addTab(AppSettings.localization.getTerm("label.CCEmails"), null, ccPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_ccemails"));
        
        //==================================================================================================================
        // 2) init content panel
        //==================================================================================================================
        
        core = new JPanel(new BorderLayout());
        // core holds the tabs in the centre and the button bar at the bottom.
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(tp, BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }

    //==================================================================================================================
    // dialog actions
    //==================================================================================================================

    @Override
    public void cleanup()
    {
        // 1) init trace
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt dfct]  ", "disposing all internal components of CPanel_CreateDefect...");
        
        // 2) cleanup data
        
        formPanel.getRootPanel().removeAll();
        // Cleanup only empties the form's root panel and the button bar; the tree panels are left
        // as they are.
        buttonPanel.getButtonPanel().removeAll();
    }

    /**
     * Closes the dialog without writing anything.
     */
    @Override
    public void cancel()
    {
        // 0) init trace
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt dfct]  ", "cancel pressed");
        
        // 1) cleanup data
        
        cleanup();
        
        // 2) close the dialog box
        
        PanelNavigator.disposeCreateDefect();
    }

    /**
     * Validation errors (missing field, folder, name or assignee) show a message and keep the
     * dialog open. After the first insert succeeds, each failed write prompts a restart and closes
     * the dialog; earlier successful writes are not undone.
     */
    @Override
    public void submit()
    {
        // 0) init trace
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt dfct]  ", "submit pressed");
        
        // 1) init trace
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");

        // Mandatory fields are checked before anything else is read.
        Vector incompleteFields = formPanel.getMissingMandatoryFields();

        // The message strips the brackets from the Vector's text, so a list printed as [Name,
        // Steps] shows as Name, Steps in bold. One missing field picks the singular wording; more
        // than one also passes the count.
        if (incompleteFields.size() > 0) // form was not properly filled
        {
            CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Operation_impossible"),
                    (incompleteFields.size() == 1) ?
                            AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
                                    "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + incompleteFields)) + "</b>" :
                            AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
                                    incompleteFields.size() + "",
                                    "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + incompleteFields)) + "</b>",
                    AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                    JOptionPane.ERROR_MESSAGE);
        }
        else // form properly filled -> proceed...
        {
            // 2) check folder
            
            int suiteId = -1;
            
            // A destination folder must be chosen; a null node leads to the error in the final
            // else branch.
            FilterableTreeNode  parentNode = folderPanel.getTreeFactory().getChosenNode();
            
            if (parentNode != null)
            {
                // The folder id also becomes the suite id given to insertDefectWithAssignees.
                suiteId = ((DefectTreeNode) parentNode.getUserObject()).getId();
                
                if (suiteId <= 0)
                {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt dfct]  ", "chosen folder is not a valid target");
                    
                    // A folder id of zero or below is not a valid target. This case does not keep
                    // the dialog open: it prompts a restart and closes.
                    ErrorHandler2.promptRestartOnSqlError();
                    
                    // cleanup data
                    
                    cleanup();
                    
                    // close the dialog box
                    
                    PanelNavigator.disposeCreateDefect();
                    
                    // Nothing has been written yet at this point.
                    return;
                }
                
                // 3) create the defect
                
                String name            = formPanel.getItemValue(1);
                // Values are read by the form item ids set in the constructor. Items 8 and 9 may
                // be missing when their fields are hidden.
                String description     = formPanel.getItemValue(2);
                String stepsToReproduce     = formPanel.getItemValue(6);
                String reproducibility = formPanel.getItemValue(7);
                String platform        = formPanel.getItemValue(8);
                String os              = formPanel.getItemValue(9);
                String status          = formPanel.getItemValue(3);
                String severity        = formPanel.getItemValue(4);
                String priority        = formPanel.getItemValue(5);
                
                // check defect name
                
                if (name.length() == 0)
                {
                    // An empty name keeps the dialog open so the user can correct it.
                    CUtils.showErrorMessage(core,
                            AppContext.localization.getTerm("error.title.Invalid_name"),
                            AppContext.localization.getTerm("error.content.Empty_name"),
                            AppContext.localization.getTerm("error.resolution.Set_valid_name"),
                            JOptionPane.ERROR_MESSAGE);
                }
                else if (ServiceLocator.getReader().countItemsNamed("table_def_int", "defect_name", name) > 0)
                {
                    /***** name already used *****/
                    
                    CUtils.showErrorMessage(core,
                            AppContext.localization.getTerm("error.title.Invalid_name"),
                            AppContext.localization.getTerm("error.content.Item_already_exists"),
                            AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                            JOptionPane.ERROR_MESSAGE);
                }
                else // name does not already exists
                {
                    // The current user is recorded as the creator of the defect.
                    String  userId = AppSettings.currentUserId;
                    
                    // Only checked nodes of type 12 count as assignees.
                    Vector assignees = assigneePanel.getTreeFactory().getCheckedIdsOfType((short) 12);
                    
                    if (assignees.size() == 0)
                    {
                        CUtils.showErrorMessage(core,
                            AppContext.localization.getTerm("error.title.Missing_selection"),
                            AppContext.localization.getTerm("error.content._Missing_selection", "element.user"),
                            AppContext.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"),
                            JOptionPane.ERROR_MESSAGE);
                        
                        // Returning here keeps the dialog open, since nothing has been written
                        // yet.
                        return;
                    }
                    
                    // save the first assignee as the default user
                    AppSettings.applicationConfigBackup.setDefaultUserId((Integer) assignees.get(0));
                    
                    // The defect row is written first. Its id keys every later write: data, SUT
                    // link, change, CC emails and the execution link. Before this call, the first
                    // checked assignee is saved as the default user.
                    int      defectId  = ServiceLocator.getInserter().insertDefectWithAssignees(name, suiteId + "", userId, assignees);
                    
                    if (defectId <= 0)
                    {
                        ErrorHandler2.promptRestartOnSqlError();
                        
                        // cleanup data
                        
                        cleanup();
                        
                        // close the dialog box
                        
                        PanelNavigator.disposeCreateDefect();
                        
                        return;
                    }
                    
                    // The defect data record holds the free-text and slider values. The
                    // reproducibility label is mapped to its code, and platform and OS are mapped
                    // through their tables, with 999 sent when either is null. The returned id
                    // keys tagDefect and sendFormValues.
                    int      fileId    = ServiceLocator.getInserter().insertDefectData(defectId + "", description, priority, severity, status, stepsToReproduce, ReportFieldUtils.reproducibilityCode(reproducibility) + "", (platform != null)?  AppSettings.platforms.get(platform) + "" : 999 + "", (os == null)? 999 + "" : AppSettings.operatingSystems.get(os) + "", "NULL", "", 0 + "", 1 + "", "", "", "1");
                    
                    if (fileId <= 0)
                    {
                        ErrorHandler2.promptRestartOnSqlError();
                        
                        // cleanup data
                        
                        cleanup();
                        
                        // close the dialog box
                        
                        PanelNavigator.disposeCreateDefect();
                        
                        return;
                    }
                    
                    // Tags the data record with 10. A result of zero or below counts as failure.
                    int      cfieldNum = ServiceLocator.getInserter().tagDefect(fileId + "", 10 + "");
                    
                    if (cfieldNum <= 0)
                    {
                        ErrorHandler2.promptRestartOnSqlError();
                        
                        // cleanup data
                        
                        cleanup();
                        
                        // close the dialog box
                        
                        PanelNavigator.disposeCreateDefect();
                        
                        return;
                    }
                    
                    // 2) link to SUT
                    
                    Vector indexesSuts = new Vector();
                    
                    // The list holds only the panel's SUT, so linkDefectsToSuts must report
                    // exactly 1 linked row.
                    indexesSuts.add(sutId);
                    
                    int    sutNum     = ServiceLocator.getInserter().linkDefectsToSuts((short) 1, defectId + "", indexesSuts, false);
                    
                    if (sutNum != indexesSuts.size())
                    {
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt dfct]  ", "couldn't link the defect to the SUT!");
                        
                        ErrorHandler2.promptRestartOnSqlError();
                        
                        // cleanup data
                        
                        cleanup();
                        
                        // close the dialog box
                        
                        PanelNavigator.disposeCreateDefect();
                        
                        return;
                    }
                    
                    // send the values of the form
                    
                    int nbUsedFields = ErrorHandler2.sendFormValues(formPanel, fileId + "", false);

                    // Only a negative count is failure, so a form with no custom fields (0 sent)
                    // passes.
                    if (nbUsedFields < 0)
                    {
                        ErrorHandler2.promptRestartOnSqlError();
                        
                        // cleanup data
                        
                        cleanup();
                        
                        // close the dialog box
                        
                        PanelNavigator.disposeCreateDefect();
                        
                        return;
                    }
                    
                    // 3) insert change
                    
                    Calendar now = CCalendarUtils.getTimezonedInstance();
                    
                    // The change record uses the time captured just before. That same instant is
                    // reused for a new test result and for the notification.
                    int      changeId   = ServiceLocator.getInserter()
                            .insertChange("10",
                                    defectId + "",
                                    CCalendarUtils.calendarToString(now),
                                    AppSettings.currentUserId + "",
                                    "1",
                                    name
                                    );
                    
                    // Only a negative id counts as failure here; zero passes.
                    if (changeId < 0)
                    {
                        // 1) init trace
                        
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt dfct]  ", "couldn't insert the change!");
                        
                        ErrorHandler2.promptRestartOnSqlError();
                        
                        // cleanup data
                        
                        cleanup();
                        
                        // close the dialog box
                        
                        PanelNavigator.disposeCreateDefect();
                        
                        return;
                    }
                    
                    // 4) add the cc emails
                    
                    Vector ccEmails = ccPanel.getTreeFactory().getCheckedIdsOfType((short) 12);
                    
                    // CC recipients are optional. When some are checked, the inserted count must
                    // equal the number checked, or the dialog closes after a restart prompt.
                    if (ccEmails.size() > 0)
                    {
                        int num = ServiceLocator.getInserter().insertDefectCcEmails(ccEmails, defectId + "");
                        
                        if (num != ccEmails.size())
                        {
                            // The trace reports how many CC emails were inserted against how many
                            // were expected.
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sch ]  ", "number of inserted cc emails: " + num + " - should be " + ccEmails.size() + " !!!");
                            
                            ErrorHandler2.promptRestartOnSqlError();
                            
                            // cleanup data
                            
                            cleanup();
                            
                            // close the dialog box
                            
                            PanelNavigator.disposeCreateDefect();
                            
                            return;
                        }
                    }
                    
                    ///// ========================================================================================== /////
                    ///// update the test execution                                                                    /////
                    ///// ========================================================================================== /////
                    
                    int indexExecution = 0;
                    
                    try
                    {
                        // A reply that does not parse as a number leaves indexExecution at 0,
                        // which counts as no existing execution.
                        String s = ServiceLocator.getReader().findExecutionId(testId + "", runId + "", caseId + "");
                        indexExecution = Integer.parseInt(s);
                    }
                    catch (NumberFormatException e)
                    {
                        /*** nothing to do - test was not yet executed ***/
                    }
                    
                    // With no existing execution, a test result with state 2 is saved at the
                    // change time, and its id is used instead. A non-positive id from that save
                    // counts as failure.
                    if (indexExecution <= 0)
                    {
                        indexExecution = ServiceLocator.getInserter()
                        .saveTestResult(testId, runId, caseId, (short) 2, now.getTimeInMillis());
                        
                        if (indexExecution <= 0)
                        {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel lnk dfct]  ", "couldn't set the test as failed!");
                            
                            ErrorHandler2.promptRestartOnSqlError();
                            
                            // cleanup data
                            
                            cleanup();
                            
                            // close the dialog box
                            
                            PanelNavigator.disposeCreateDefect();
                            
                            return;
                        }
                    }
                    
                    /*** associate the bug to the test execution ***/
                    
                    Vector indexes3 = new Vector();
                    // The list holds only the one execution id, existing or newly saved.
                    indexes3.add(indexExecution);
                    
                    // Links the execution to the new defect.
                    int defectTestNum = ServiceLocator.getInserter().addTestExecutionsToDefect(0, indexes3, defectId + "");
                    
                    if (defectTestNum != indexesSuts.size())
                    {
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt dfct]  ", "couldn't associate the bug to the test execution!");
                        
                        ErrorHandler2.promptRestartOnSqlError();
                        
                        // cleanup data
                        
                        cleanup();
                        
                        // close the dialog box
                        
                        PanelNavigator.disposeCreateDefect();
                        
                        return;
                    }
                    
                    // When tree 9 is read-only, the whole content panel reloads. Otherwise the new
                    // defect is inserted into the in-memory tree.
                    boolean lbResult = ServiceLocator.getTreeManager().isReadOnly((short) 9);
                    
                    if (lbResult == true)
                    {
                        // observers notification
                        
                        AppSettings.contentPanel.reload();
                    }
                    else // no need to reload
                    {
                        System.err.println("===> modifying the model locally to insert a new node...");
                        
                        // The local node is built from the form's status, severity and priority,
                        // parsed as shorts, with 0 and an empty list for its other values.
                        DefectTreeNode defectTreeNode = new DefectTreeNode((short) 10, defectId, name, Short.parseShort(status), Short.parseShort(severity), Short.parseShort(priority), 0, new ArrayList());
                        
                        // When defect statistics are enabled, each counter array gets one slot per
                        // level. The slot at the index indexOf finds for the defect's value is set
                        // to 1. An index of -1 leaves the whole array at zero.
                        if (AppSettings.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled || AppSettings.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled)
                        {
                            int index;
                            
                            // init state counters
                            
                            int[] stateCounts = new int[NumericValues.LEVELS_LONG.length];
                            index = Arrays.asList(NumericValues.LEVELS_LONG).indexOf(Short.parseShort(status));
                            if (index >= 0) stateCounts[index] = 1;
                            defectTreeNode.setStateCounts(stateCounts);
                            
                            // init severity counters
                            
                            int[] severityCounts = new int[NumericValues.LEVELS_ALT.length];
                            index = Arrays.asList(NumericValues.LEVELS_ALT).indexOf(Short.parseShort(severity));
                            if (index >= 0) severityCounts[index] = 1;
                            defectTreeNode.setSeverityCounts(severityCounts);
                            
                            // init priority counters
                            
                            int[] priorityCounts = new int[NumericValues.LEVELS_SHORT.length];
                            index = Arrays.asList(NumericValues.LEVELS_SHORT).indexOf(Short.parseShort(priority));
                            if (index >= 0) priorityCounts[index] = 1;
                            defectTreeNode.setPriorityCounts(priorityCounts);
                        }
                        
                        FilterableTreeNode node = new FilterableTreeNode(defectTreeNode);
                        
                        // The parent is found in the global nodesByUniqueId under the type 3 key
                        // of the chosen folder. The new node goes in at the position insertIndex
                        // works out from its name.
                        FilterableTreeNode parentNode1 = (FilterableTreeNode) AppSettings.nodesByUniqueId.get(NodeInfo2.uniqueIdFor((short) 3, suiteId));
                        parentNode1.insert(node, TreeNodeUtils.insertIndex(parentNode1, name, (short) 10));
                        ServiceLocator.getTreeManager();
                        // Tree 9 observers are told about the added node, and the next call
                        // selects it in the content panel.
                        TreeNotifier.addNode((short) 9, node);
                        
                        AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 10, defectId), true);
                    }
                    
                    // reset the cache
                    
                    AppContext.sutTreeChangedTypes.put((short) 11, "*");
                    
                    // Also sets loadStateFC when defect numbers are shown in the test tree. Before
                    // this check, a wildcard is stored under type 11 in sutTreeChangedTypes.
                    if (AppContext.applicationConfigBackup.defectNumbersInTestTreeEnabled)
                    {
                        AppContext.loadStateFC = 1;
                    }
                    
                    // refresh view
                    
                    Vector types = new Vector();
                    
                    // Type 7 is queued on viewSettings for a refresh.
                    types.add((short) 7);
                    
                    AppSettings.viewSettings.addThreads(types);
                    
                    //-----------------------------------------------------
                    // notify the cc emails
                    //-----------------------------------------------------
                    
                    String message = ServiceLocator.getReader().buildNotificationMessage(defectId + "", "10");
                    
                    // The notification carries the change timestamp and the message the reader
                    // built for this defect.
                    new EmailNotificationThread(CCalendarUtils.calendarToString(now), message).start();
                    
                    // cleanup data
                    
                    cleanup();
                    
                    // close the dialog box
                    
                    PanelNavigator.disposeCreateDefect();
                }
            }
            else
            {
                // No destination folder was chosen, so this error keeps the dialog open.
                CUtils.showErrorMessage(core,
                        AppContext.localization.getTerm("error.title.Missing_selection"),
                        AppContext.localization.getTerm("error.content._Missing_selection", "element.folder"),
                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.defects"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    //==================================================================================================================
    // methods
    //==================================================================================================================
    
    public ControlBar getControlBar()
    {
        // Lets callers reach the button bar built in the constructor.
        return buttonPanel;
    }
}
