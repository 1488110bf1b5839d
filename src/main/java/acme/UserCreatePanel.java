/*
 * Builds a panel that creates (mode 1), copies (mode 2) or edits (mode 3) a user profile, as the
 * dialog each mode disposes shows. The constructor lays out a name field over a fresh rights tree
 * and, when copying or editing, ticks the rights selected in the source panel's tree. submit
 * checks the name, its uniqueness when a new profile is inserted, and that some right is ticked.
 * It then encodes name and rights, inserts or updates the profile and writes a change event.
 * cancel and submit clean up before disposing the dialog that matches the mode.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

@SuppressWarnings("rawtypes")
public class UserCreatePanel extends ResultsTabsPanel
{

    /**
     * 1 creates, 2 copies and 3 edits; any other value builds the panel but closes no dialog on
     * cancel.
     */
    private final short mode;
    /**
     * Read in every mode, so a selected profile must exist even when creating; it is used only by
     * the edit update and its event.
     */
    private final int userId;

    private final NodeTreeTab rightsTree;
    private final FormPanel     formPanel;
    private final ControlBar buttonPanel;

    /**
     * Snapshots of the source tree taken at construction, both empty in mode 1. selectedRights
     * holds Integer ids and availableRights the matching paths; edit mode turns them back into the
     * previous rights string for the event log.
     */
    private final Vector selectedRights;
    private final Vector availableRights;


    public UserCreatePanel(UserRightsPanel panelUserRights, short mode)
    {
        // No tree node is passed to the superclass; this panel works on its own rights tree.
        super(null);

        this.mode = mode;
        this.userId = panelUserRights.getSelectedProfile().getProfileId();
        
        // Creating starts with an empty name, as does any unlisted mode.
        String nameValue = "";
        switch(mode)
        {
            case 2:
                // For a source profile named Admin the field starts as "Copy of Admin".
                nameValue = "Copy of " + panelUserRights.getSelectedProfile().getUserName();
                break;
            case 3:
                nameValue = panelUserRights.getSelectedProfile().getUserName();
                break;
            default:
                break;
        }

        // Create the form
        long xPosition = 0L + 1L + 2L;
        buttonPanel = new ControlBar(xPosition, this);
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buffer.append("<form>");
        // Item 0 is the key submit reads; the name is escaped for the attribute and capped at 128
        // characters.
        buffer.append("<formItem type=\"alpha_string\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.Name") + "\" value=\"" + CTextUtils.escapeAttributeString(nameValue) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
        buffer.append("</form>");
        Node formNode = CXmlDocumentFactory.createXMLDoc(buffer.toString()).getFirstChild();
        formPanel = new FormPanel(this, null, formNode);

        // Create or clone the tree
        Node parentNode = CXmlDocumentFactory.createXMLDoc(RightsDefinitions.rightsXml).getFirstChild();
        rightsTree = new NodeTreeTab(this, parentNode);
        RightsTreeBuilder treeCPanel_TestDefinition = (RightsTreeBuilder)rightsTree.getTreeFactory();
        if ((mode == 2) || (mode == 3))
        {
            RightsTreeBuilder instanceToClone = panelUserRights.getRightsTree();
            // Both lists come from the source tree, the paths form first and then the plain ids,
            // before this tree's state is changed.
            this.availableRights = instanceToClone.getSelection((short) 22, true);
            this.selectedRights = instanceToClone.getSelection((short) 22, false);

            // Nodes of this tree matching the selected rights
            Vector v_ren = new Vector();
            // An exception stops the loop and is only traced, so nodes found before it are still
            // restored.
            try 
            {
                for (int x = 0; x < selectedRights.size(); x++) 
                {
                    // Each id is looked up in the new tree's node index by a key built from 21 and
                    // the id; ids without a node are skipped.
                    String key = ActionRule.buildKey((short) 21, ((Integer) selectedRights.get(x)).intValue());
                    FilterableTreeNode ttn_ReferenceNode = (FilterableTreeNode) treeCPanel_TestDefinition.getNodeIndex().get(key);
                    if (ttn_ReferenceNode != null) 
                    {
                        v_ren.add(ttn_ReferenceNode);
                    }
                }
            } 
            catch (Exception ex) 
            {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[disp user rght]  ", "Exception " + ex.toString() + " thrown while parsing rights !!!");                
            }

            // Clear any existing tick from tree and restore given selection
            treeCPanel_TestDefinition.selectIncludingRights((short) 1);
            treeCPanel_TestDefinition.setNodesSelectState(v_ren, (short) 2);
            
            // Expand corresponding tree's nodes to their maximum depth
            treeCPanel_TestDefinition.expandAll();        
        }
        else
        {
            // Empty lists keep later code from meeting null in modes other than 2 and 3.
            this.availableRights = new Vector();
            this.selectedRights = new Vector();
        }
        
        // Required for scrollbars computation for dev/dbg node selection
        treeCPanel_TestDefinition.updateScrollbars();

        // Name field on top, rights tree in the centre, buttons at the bottom.
        this.core = new JPanel(new BorderLayout());
        this.core.setBorder(AppContext.headerBorder);
        this.core.add(formPanel.getRootPanel(), BorderLayout.NORTH);
        this.core.add(rightsTree.buildPanel(), BorderLayout.CENTER);
        this.core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }


    @Override
    @SuppressWarnings("unchecked")
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "submit pressed");

        // Abort if the name is empty
        String userName = formPanel.getItemValue(0);
        // getItemValue must return a non-null string here, or length() throws.
        if (userName.length() == 0)
        {
            CUtils.showErrorMessage(
                    this.core,
                    AppSettings.localization.getTerm("error.title.Invalid_name"), 
                    AppSettings.localization.getTerm("error.content.Empty_name"),
                    AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
                    0);
            return;
        }
        
        // Abort if the name is already used in the database
        if (((mode == 1) || (mode == 2)))
        {
            // Only new profiles are checked; edit mode makes no lookup, so its current name never
            // counts as taken. A positive id means the name is in use.
            int foundId = ServiceLocator.getReader().getIdByValue("table_userprofile", "userprofile_name", userName);
            if (foundId > 0)
            {
                CUtils.showErrorMessage(
                        this.core,
                        AppSettings.localization.getTerm("error.title.Invalid_name"), 
                        AppSettings.localization.getTerm("error.content.Item_already_exists"),
                        AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                        0);
                return;
            }
        }


        // Retrieve selection from tree
        RightsTreeBuilder treeCPanel_TestDefinition_Selection = (RightsTreeBuilder)rightsTree.getTreeFactory();
        // The plain id list decides whether anything is ticked; an empty one aborts before
        // anything is written.
        Vector selection  = treeCPanel_TestDefinition_Selection.getSelection((short) 22, false);
        
        // Abort if no rights selected
        if (selection.size() == 0) 
        {
            CUtils.showErrorMessage(
                    this.core,
                    AppSettings.localization.getTerm("error.title.Missing_selection"),
                    AppContext.localization.getTerm("error.content._Missing_selection", "element.right"),
                    AppContext.localization.getTerm("error.resolution._Select_item", "element.some_rights", "element.rights"),
                    0);
            return;
        }

        // Compute the tree paths of the selection
        Vector paths      = treeCPanel_TestDefinition_Selection.getSelection((short) 22, true);
        // Paths and ids are paired into the string stored as the profile's rights and logged in
        // change events.
        DelimitedIdPair delimitedIdPair = new DelimitedIdPair(paths, selection);
        
        // Compute access rights record value
        String rightsEnabledString = delimitedIdPair.toString();

        // Compose name and rights into single string
        AccessRightsEncoder arEncoder = new AccessRightsEncoder(userName, rightsEnabledString);

        // Each stays -1 in the branch that doesn't set it: createdUserId in mode 3, requestStatus
        // in modes 1 and 2.
        int createdUserId         = -1;
        int requestStatus         = -1;
        // a new profile (1) or a copy (2) is inserted first; when the insert fails the panel stays
        // open, so the user's input is kept
        if (mode == 1 || mode == 2)
        {
            createdUserId = ServiceLocator.getInserter().createUserProfile(userName, arEncoder.toString());
            // Zero or a negative id counts as failure.
            if (createdUserId <= 0)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt user]  ", "user profile creation failed for " + userName);
                CUtils.showErrorMessage(this.core, AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), 0);
                return;
            }
        }
        // Create and copy differ only in the dialog they dispose; their createdUserId checks
        // always hold here, since a failed insert returned above.
        switch (mode)
        {
            case 1:
                cleanup();
                PanelNavigator.disposeCreateUserProfile();
                if (createdUserId > 0)
                {
                    AppContext.contentPanel.refreshProfiles();
                    Calendar eventTime = CCalendarUtils.getTimezonedInstance();
                    // The event records the new profile's id, the current user id and the new
                    // rights string.
                    ServiceLocator.getInserter().insertChange(
                            "0",
                            "" + createdUserId,
                            CCalendarUtils.calendarToString(eventTime),
                            "" + AppSettings.currentUserId,
                            "2",
                            rightsEnabledString
                    );
                }
                break;

            case 2:
                cleanup();
                PanelNavigator.disposeCopyUserProfile();
                if (createdUserId > 0)
                {
                    AppContext.contentPanel.refreshProfiles();
                    Calendar eventTime = CCalendarUtils.getTimezonedInstance();
                    ServiceLocator.getInserter().insertChange(
                            "0",
                            "" + createdUserId,
                            CCalendarUtils.calendarToString(eventTime),
                            "" + AppSettings.currentUserId,
                            "2",
                            rightsEnabledString
                    );
                }
                break;
                
            case 3:
                // Update database
                requestStatus = ServiceLocator.getUpdater().updateUserProfileDetails("" + this.userId, userName, arEncoder.toString());
                cleanup();
                PanelNavigator.disposeEditUserProfile();
                if (requestStatus >= 0)
                {
                    AppContext.contentPanel.refreshProfiles();
                    // Previous rights, for the event log
                    String previousNameAndRights = new DelimitedIdPair(availableRights, selectedRights).toString();
                    Calendar eventTime = CCalendarUtils.getTimezonedInstance();
                    ServiceLocator.getInserter().insertChange(
                            "0",
                            "" + this.userId,
                            CCalendarUtils.calendarToString(eventTime),
                            "" + AppSettings.currentUserId,
                            "7",
                            previousNameAndRights + " --> " + rightsEnabledString
                    );
                }
                break;
        }

    }


    public ControlBar getButtonPanel()
    {
        return this.buttonPanel;
    }


    @Override
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "disposing all internal components of CPanel_CreateUser...");
        // The tree's panel is reached through its factory; all three panels are emptied before the
        // dialog is disposed.
        this.formPanel.getRootPanel().removeAll();
        this.rightsTree.getTreeFactory().getPanel().removeAll();
        this.buttonPanel.getButtonPanel().removeAll();
    }


    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "cancel pressed");
        this.cleanup();
        // A mode outside 1 to 3 matches no case, so nothing is disposed.
        switch(mode)
        {
            case 1:
                PanelNavigator.disposeCreateUserProfile();
                break;
            case 2:
                PanelNavigator.disposeCopyUserProfile();
                break;
            case 3:
                PanelNavigator.disposeEditUserProfile();
                break;
        }        
    }


}
