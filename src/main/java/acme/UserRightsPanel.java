package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * User profile view: the list of the user profiles (a combo box, "-" for no profile) above the
 * rights tree, read-only, showing the rights of the selected profile. The profile given at
 * construction shows the rights given with it; any other profile shows the rights stored in
 * table_userprofile, checked the same way as the user view checks a user's rights (101, 103,
 * 104, 111). Used as the profile tab of a user and as the profile choice of the user creation
 * and LDAP registration forms.
 */
public class UserRightsPanel extends BasePanel implements TreeSpecHost
{
    // name of the "no profile" entry; its profile id is 0
    static final String NO_PROFILE = "-";

    // profile name --> UserProfile (read by ComboSelectionListener)
    Hashtable profiles;
    // name of the profile chosen in the list
    String currentProfile;
    // profile chosen in the list, null when the name is not a known profile
    UserProfile selectedProfile;

    private final RightsTreeBuilder rightsTree;
    private final JComboBox profileChoice;
    private final String initialProfile;
    private final String initialRights;
    private JButton editButton;
    private JButton copyButton;
    private JButton deleteButton;

    /**
     * @param aParent the view the panel belongs to
     * @param aTitle not shown (callers pass null)
     * @param aRightsXml the rights tree definition (RightsDefinitions.rightsXml)
     * @param aProfileName the name of the profile selected first, "-" for none
     * @param aRights the rights of that profile, as the encoder gives them ("groups:rights")
     * @param aSelectable whether another profile may be chosen in the list
     * @param aManageProfiles whether the create/copy/edit/delete profile buttons are shown
     */
    public UserRightsPanel(ResultsTabsPanel aParent, String aTitle, Node aRightsXml, String aProfileName, String aRights, boolean aSelectable, boolean aManageProfiles)
    {
        super(aParent);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user rights   ]  ", "constructing user rights panel for profile " + aProfileName + "...");

        // A null or empty profile name selects the "-" entry.
        initialProfile = (aProfileName == null || aProfileName.length() == 0) ? NO_PROFILE : aProfileName;
        // Null rights are read as no rights.
        initialRights = (aRights == null) ? "" : aRights;

        // the rights tree, read-only
        rightsTree = new RightsTreeBuilder(this);
        // Built before buildRightsView, which looks up the right nodes in this tree's index.
        rightsTree.buildTree((short) 1, aRightsXml);

        // the profiles list
        profiles = loadProfiles();
        // An initial profile that is not in table_userprofile, or that could not be read, is added
        // with id 0 and no stored rights. It can then be listed and selected, its rights come from
        // initialRights, and the copy, edit and delete buttons stay disabled for it.
        if (profiles.get(initialProfile) == null)
        {
            profiles.put(initialProfile, new UserProfile(this, 0, initialProfile, ""));
        }
        profileChoice = new JComboBox();
        profileChoice.setFont(AppSettings.normalPlainFont);
        // "-" always heads the list, and the loop skips it so it appears only once. The other
        // names follow in sorted order.
        profileChoice.addItem(NO_PROFILE);
        Enumeration lNames = CUtils.sortEnumeration(profiles.keys());
        while (lNames.hasMoreElements())
        {
            String lName = (String) lNames.nextElement();
            if (!NO_PROFILE.equals(lName))
            {
                profileChoice.addItem(lName);
            }
        }
        // The selection state is set before the listener is added, so the setSelectedItem below
        // fires no selection handling.
        currentProfile = initialProfile;
        selectedProfile = (UserProfile) profiles.get(currentProfile);
        profileChoice.setSelectedItem(currentProfile);
        // When aSelectable is false, the list still shows the initial profile but can't be
        // changed.
        profileChoice.setEnabled(aSelectable);
        profileChoice.addActionListener(new ComboSelectionListener(this));

        JPanel lChoicePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel lLabel = new JLabel(AppSettings.localization.getTerm("element.User_profile"));
        lLabel.setFont(AppSettings.normalPlainFont);
        lLabel.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        lChoicePanel.add(lLabel);
        lChoicePanel.add(profileChoice);
        // Without aManageProfiles the four buttons are never created, and buildRightsView tests
        // editButton for null.
        if (aManageProfiles)
        {
            addProfileButtons(lChoicePanel);
        }

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.panelBorder);
        mainPanel.add(lChoicePanel, BorderLayout.NORTH);
        mainPanel.add(rightsTree.getPanel(), BorderLayout.CENTER);

        // Runs last, because it revalidates mainPanel and may show an error dialog on it.
        buildRightsView();
    }

    /**
     * The profiles of table_userprofile, by name, the encoded rights kept as the profile's role,
     * plus the "-" entry (id 0, no rights).
     */
    private Hashtable loadProfiles()
    {
        Hashtable lProfiles = new Hashtable();
        lProfiles.put(NO_PROFILE, new UserProfile(this, 0, NO_PROFILE, ""));
        HashMap lNames = ServiceLocator.getReader().queryIdToStringMap("SELECT userprofile_id, userprofile_name FROM table_userprofile");
        // Names and rights come from two queries and are matched by id. A profile with no rights
        // entry gets "".
        HashMap lRights = ServiceLocator.getReader().queryIdToStringMap("SELECT userprofile_id, rights FROM table_userprofile");
        // When the names can't be read, only "-" is returned, and the constructor adds the initial
        // profile to it.
        if (lNames == null)
        {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[user rights   ]  ", "the user profiles could not be read !");
            return lProfiles;
        }
        java.util.Iterator lIds = lNames.keySet().iterator();
        while (lIds.hasNext())
        {
            Integer lId = (Integer) lIds.next();
            String lEncoded = (lRights == null || lRights.get(lId) == null) ? "" : (String) lRights.get(lId);
            // Keyed by name: if two profiles share a name, only one of them is kept.
            lProfiles.put(lNames.get(lId), new UserProfile(this, lId.intValue(), (String) lNames.get(lId), lEncoded));
        }
        // The count leaves out the "-" entry.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[user rights   ]  ", (lProfiles.size() - 1) + " user profiles read");
        return lProfiles;
    }

    /**
     * The buttons opening the create, copy, edit and delete profile dialogs on this panel.
     */
    private void addProfileButtons(JPanel pPanel)
    {
        JButton lCreateButton = new JButton(AppSettings.localization.getTerm("window_title.Create_user_profile"));
        lCreateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent pEvent) { PanelNavigator.showCreateUserProfileDialog(UserRightsPanel.this); }
        });
        copyButton = new JButton(AppSettings.localization.getTerm("window_title.Copy_user_profile"));
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent pEvent) { PanelNavigator.showCopyUserProfileDialog(UserRightsPanel.this); }
        });
        editButton = new JButton(AppSettings.localization.getTerm("window_title.Edit_user_profile"));
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent pEvent) { PanelNavigator.showEditUserProfileDialog(UserRightsPanel.this); }
        });
        deleteButton = new JButton(AppSettings.localization.getTerm("window_title.Delete_user_profile"));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent pEvent) { PanelNavigator.showDeleteUserProfileDialog(UserRightsPanel.this); }
        });
        pPanel.add(lCreateButton);
        pPanel.add(copyButton);
        pPanel.add(editButton);
        pPanel.add(deleteButton);
    }

    /**
     * The clear rights ("groups:rights") of a profile: the ones given at construction for the
     * first profile, else the decoded rights stored with the profile; "" when there are none or
     * they don't check.
     */
    String getProfileRights(UserProfile pProfile)
    {
        if (pProfile == null)
        {
            return "";
        }
        // The initial profile is matched by name, so it shows the rights given to the constructor
        // and never the decoded stored ones.
        if (pProfile.getUserName().equals(initialProfile))
        {
            return initialRights;
        }
        if (pProfile.getRole() == null || pProfile.getRole().length() == 0)
        {
            return "";
        }
        AccessRightsEncoder lEncoder = new AccessRightsEncoder(pProfile.getRole());
        String lError = null;
        // Checks run in this order: no rights (111), digest (101), version (103), profile name
        // (104). Only the first failure is reported.
        if (lEncoder.getRights() == null || "".equals(lEncoder.getRights()))
        {
            lError = "111";
        }
        else if (!lEncoder.verifyDigest())
        {
            lError = "101";
        }
        else if (!lEncoder.isVersionSupported())
        {
            lError = "103";
        }
        else if (!lEncoder.matchesProfileName(pProfile.getUserName()))
        {
            lError = "104";
        }
        if (lError != null)
        {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[user rights   ]  ", "invalid rights (" + lError + ") for " + pProfile);
            // The dialog appears every time the rights of such a profile are built. The empty
            // result leaves every right unticked.
            CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Invalid_rights"), AppSettings.localization.getTerm("error.content._Invalid_rights", lError), AppSettings.localization.getTerm("error.resolution.Install_latest_xstudio"), 0);
            return "";
        }
        return lEncoder.getRights();
    }

    /**
     * Ticks in the tree the rights of the selected profile (none when no profile is selected)
     * and enables the copy/edit/delete buttons for a stored profile only.
     */
    public void buildRightsView()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user rights   ]  ", "showing the rights of profile " + currentProfile + "...");
        // Rights ids that have no node in the tree are skipped below.
        Vector lRights = new DelimitedIdPair(getProfileRights(selectedProfile)).getSecondIds();
        Vector lNodes = new Vector();
        for (int i = 0; i < lRights.size(); i++)
        {
            FilterableTreeNode lNode = (FilterableTreeNode) rightsTree.getNodeIndex().get(ActionRule.buildKey((short) 21, ((Integer) lRights.get(i)).intValue()));
            if (lNode != null)
            {
                lNodes.add(lNode);
            }
        }
        // Every node is reset to state 1 first, so the ticks of the previously chosen profile
        // don't remain.
        rightsTree.setAllNodesState((short) 1);
        rightsTree.setNodesSelectState(lNodes, (short) 2);
        rightsTree.expandAll();

        // Only a profile read from the table has an id above 0; "-" and an added initial profile
        // have 0.
        boolean lStored = (selectedProfile != null) && (selectedProfile.getProfileId() > 0);
        // The three buttons are created together, so testing one of them covers all three.
        if (editButton != null)
        {
            copyButton.setEnabled(lStored);
            editButton.setEnabled(lStored);
            deleteButton.setEnabled(lStored);
        }
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /** the profile chosen in the list ("-": id 0), null when the name is not a known profile */
    public UserProfile getSelectedProfile()
    {
        return selectedProfile;
    }

    public RightsTreeBuilder getRightsTree()
    {
        return rightsTree;
    }

    // impl'n of TreeSpecHost interface ***********************************

    @Override
    public ObjectTreeManager getTreeFactory()         { return rightsTree; }
    @Override
    public void setSelectedColumns(Vector cols) {}
    @Override
    public boolean getShowingOnlySelectedNodes() { return false; }
    @Override
    public void setShowingOnlySelectedNodes(boolean bShowingOnlySelected) {}
}
