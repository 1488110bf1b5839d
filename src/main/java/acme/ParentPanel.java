/*
 * Builds the panel that creates a new user under the tree node of the given folder details panel.
 * The constructor assembles three tabs, a details form described in XML, a checkable group tree
 * and a rights tree for picking a profile, with a control bar beneath them. submit validates the
 * form, creates the user and links it to each checked group. It then refreshes cached user tables,
 * updates or reloads the user tree, flags other trees as changed and records a change entry.
 * cancel, a successful submit and a failed insert all clear the child components and dispose the
 * panel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class ParentPanel extends ResultsTabsPanel
{

    // the languages offered in the preferred language choice (form item 2)
    private static final String[] LANGUAGES = {CLocalizationUtils.EN_EN_LANGUAGE, CLocalizationUtils.FR_FR_LANGUAGE, CLocalizationUtils.IT_IT_LANGUAGE,
        CLocalizationUtils.ES_ES_LANGUAGE, CLocalizationUtils.DE_DE_LANGUAGE, CLocalizationUtils.ZH_CN_LANGUAGE, CLocalizationUtils.PL_PL_LANGUAGE,
        CLocalizationUtils.NL_NL_LANGUAGE, CLocalizationUtils.KO_KR_LANGUAGE};

    /**
     * Rights tree from which submit reads the selected profile. A profile id of zero or less is
     * rejected.
     */
    private final UserRightsPanel rightsTree;
    /**
     * Checkable tree of groups. submit takes the checked ids of type 33 from it.
     */
    private final TreePanelWrapper groupsTree;
    /**
     * Form whose items submit reads by id: 0 name, 1 password, 2 language, 3 email, 4 enabled
     * flag, 5 location, 9 position.
     */
    private final FormPanel detailsForm;
    private final ControlBar buttonPanel;
    private final UserNodeData nodeData;

    public ParentPanel(FolderDetailsPanel parent)
    {
        super(parent.getTreeTableNode());
        // The node's user object must be a UserNodeData. It supplies the owner folder id for the
        // new user and the unique id of the node the new user is inserted under.
        nodeData = (UserNodeData) treeTableNode.getUserObject();


        // The flags add up to 3.
        buttonPanel = new ControlBar(0L + 1L + 2L, this);

        Node detailsDoc;
        // The form is built as XML text and then parsed. Labels and choice values are inserted
        // without escaping, so each must be free of quotes and angle brackets for the parse to
        // succeed.
        StringBuffer contents1 = new StringBuffer();
        contents1.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        contents1.append("<form>");
        contents1.append("<formItem type=\"alpha_string\"  id=\"0\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
        contents1.append("<formItem type=\"password\"      id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Password") + "\" value=\"\" readOnly=\"false\"/>");

        // submit converts the chosen language with CLocalizationUtils.languageToLocal before
        // storing it.
        contents1.append("<formItem type=\"string_choice\" id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Preferred_language") + "\" value=\"" + "English" + "\" readOnly=\"false\">");
        for (int g = 0; g < LANGUAGES.length; g++)
        {
            contents1.append("<choice value=\"" + LANGUAGES[g] + "\"/>");
        }
        contents1.append("</formItem>");

        contents1.append("<formItem type=\"email_address\" id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Email") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"50\"/>");

        contents1.append("<formItem type=\"string_choice\" id=\"9\" name=\"" + AppSettings.localization.getTerm("label.User_Position") + "\" value=\"Tester\" readOnly=\"false\">");
        // The choices are the sorted values of titleNamesById. submit() looks the chosen value up in
        // titleIdsByName to get the stored id.
        Enumeration enumPositions = CUtils.sortEnumeration(AppSettings.titleNamesById.elements());
        while (enumPositions.hasMoreElements())
        {
            contents1.append("<choice value=\"" + (String) enumPositions.nextElement() + "\"/>");
        }
        contents1.append("</formItem>");

        // submit treats the value "1" as enabled for the license check. When building the new tree
        // node it accepts "1" or "true" in any case.
        contents1.append("<formItem type=\"boolean\"       id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Enabled") + "\" value=\"\" readOnly=\"false\"/>");
        contents1.append("<formItem type=\"string_choice\" id=\"5\" name=\"" + AppSettings.localization.getTerm("label.Location") + "\" value=\"" + "United States" + "\" readOnly=\"false\">");
        // The choices are the sorted keys of countryIdsByName. submit() maps the chosen key back through
        // countryIdsByName, so a value missing from that table gives a null id.
        Enumeration enumCountries = CUtils.sortEnumeration(AppSettings.countryIdsByName.keys());
        while (enumCountries.hasMoreElements())
        {
            contents1.append("<choice value=\"" + (String) enumCountries.nextElement() + "\"/>");
        }
        contents1.append("</formItem>");
        contents1.append("</form>");
        // The XML declaration is not a DOM node, so the document's first child is the form
        // element, which FormPanel takes as its root.
        detailsDoc = CXmlDocumentFactory.createXMLDoc(contents1.toString()).getFirstChild();
        detailsForm = new FormPanel(this, null, detailsDoc);


        Node rightsDoc = CXmlDocumentFactory.createXMLDoc(RightsDefinitions.rightsXml).getFirstChild();
        String rightsSplitSymbol = "-";
        // The rights tree starts from rights taken from this fixed encoded value. The value is
        // passed together with the "-" separator.
        AccessRightsEncoder storedRights = new AccessRightsEncoder("EAAC783DBFA1C1112AE4D43EE14F064EE5C32026AC3F842D95EC756A01");
        rightsTree = new UserRightsPanel(this, null, rightsDoc, rightsSplitSymbol, storedRights.getRights(), true, false);


        // copyTree builds the root from the user tree model. indexTree then fills a5 and a6, which
        // the wrapper receives along with the root.
        FilterableTreeNode root = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
        Hashtable a5 = new Hashtable();
        Hashtable a6 = new Hashtable();
        ObjectTreeManager.indexTree(root, a5, a6);
        groupsTree = new TreePanelWrapper(this, root, a5, a6);


        // Tab order is Details, User groups, then User profile.
        JTabbedPane tabPanel = new JTabbedPane();
        tabPanel.setFont(AppSettings.normalPlainFont);
        tabPanel.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabPanel.setBorder(AppSettings.panelBorder);

        tabPanel.addTab(AppSettings.localization.getTerm("label.Details"), com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                detailsForm.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));

        tabPanel.addTab(AppSettings.localization.getTerm("element.User_groups"), com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                groupsTree.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "element.the_user_groups"));

        tabPanel.addTab(AppSettings.localization.getTerm("element.User_profile"), com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                rightsTree.getMainPanel(), AppSettings.localization.getTerm("tooltip.item._set", "element.the_rights"));


        // core is the inherited container: the tabs fill the center and the control bar sits at
        // the bottom.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(tabPanel, BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup()
    {
        // Only the children of each component's panel are removed; the fields keep their
        // references.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt user]  ", "disposing all internal components of CPanel_CreateUser...");
        detailsForm.getRootPanel().removeAll();
        rightsTree.getTreeFactory().getPanel().removeAll();
        groupsTree.getTreeFactory().getPanel().removeAll();
        buttonPanel.getButtonPanel().removeAll();
    }

    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt user]  ", "cancel pressed");
        cleanup();
        // Nothing is validated or saved on cancel.
        PanelNavigator.disposeCreateUser();
    }

    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt user]  ", "submit pressed");


        // When the user is to be enabled, the license user limit is checked for one more user
        // before any other validation.
        String status = detailsForm.getItemValue(4);

        if (status.equals("1"))
        {
            ErrorHandler2.checkLicenseUserLimit(1);
        }

        String userName = detailsForm.getItemValue(0);

        // Checks run in this order: empty name, name already taken, null password, password
        // policy, profile, groups. The first failure shows a dialog and returns, leaving the panel
        // open.
        if (userName.length() == 0)
        {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppContext.localization.getTerm("error.content.Empty_name"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }

        // Any existing row in table_user with the same user_name counts as a duplicate.
        if (ServiceLocator.getReader().countRows("table_user", "user_name", userName) > 0)
        {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Item_already_exists"),
                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }

        String clearText = detailsForm.getItemValue(1);

        if (clearText == null)
        {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_credentials"),
                    AppContext.localization.getTerm("error.content.Invalid_password_confirm"),
                    AppSettings.localization.getTerm("error.resolution.Confirm_password"), 0);
            return;
        }

        // Each optional rule starts as true and is only tested when the config enables it. With
        // only the number rule enabled and a minimum of 6, "abcdef" passes the length test and
        // fails only passwordNumberOk.
        boolean passwordLengthOk = CTextUtils.doesTextHasMimumLength(clearText, AppSettings.applicationConfigBackup.getPasswordMinimumCharacterNumber());
        boolean passwordUppercaseOk = true;
        if (AppSettings.applicationConfigBackup.isPasswordMustIncludeUppercaseCharacter())
        {
            passwordUppercaseOk = CTextUtils.doesTextHasUppercaseCharacters(clearText);
        }
        boolean passwordLowercaseOk = true;
        if (AppSettings.applicationConfigBackup.isPasswordMustIncludeLowercaseCharacter())
        {
            passwordLowercaseOk = CTextUtils.doesTextHasLowercaseCharacters(clearText);
        }
        boolean passwordSpecialCharacterOk = true;
        if (AppSettings.applicationConfigBackup.isPasswordMustIncludeSpecialCharacter())
        {
            passwordSpecialCharacterOk = CTextUtils.doesTextHasSpecialCharacters(clearText);
        }
        boolean passwordNumberOk = true;
        if (AppSettings.applicationConfigBackup.isPasswordMustIncludeNumberCharacter())
        {
            passwordNumberOk = CTextUtils.doesTextHasNumberCharacters(clearText);
        }

        if (passwordLengthOk && passwordUppercaseOk && passwordLowercaseOk && passwordSpecialCharacterOk && passwordNumberOk)
        {

            // The encoder takes the user name as well as the clear text. Its toString is what
            // createUser receives.
            PasswordEncoder storedPassword = new PasswordEncoder(userName, clearText);

            String lang = CLocalizationUtils.languageToLocal(detailsForm.getItemValue(2));

            String e3 = detailsForm.getItemValue(3);

            // countryId holds the location name chosen in item 5. groupId is the id looked up for
            // that name.
            String countryId = detailsForm.getItemValue(5);
            String groupId = (String) AppSettings.countryIdsByName.get(countryId);

            // String concatenation turns a missing titleIdsByName entry into the text "null".
            String teamId = "" + AppSettings.titleIdsByName.get(detailsForm.getItemValue(9));

            // The profile is validated only after the password passes, so a weak password is
            // reported before a missing profile.
            UserProfile rights = rightsTree.getSelectedProfile();

            if (rights.getProfileId() <= 0)
            {
                CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppContext.localization.getTerm("error.content._Missing_selection", "element.user_profile"),
                        AppContext.localization.getTerm("error.resolution._Select", "element.a_user_profile"),
                        0);
                return;
            }

            // Only checked nodes of type 33 count as groups, and an empty result stops the submit.
            Vector groups = groupsTree.getTreeFactory().getCheckedIdsOfType((short) 33);

            if (groups.size() == 0)
            {
                CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.user_group"),
                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user_group", "element.users"),
                        0);
                return;
            }


            // The first argument is the owning folder id taken from nodeData. Status is passed as
            // the raw text of item 4. A return value above 0 is the new user's id; anything else
            // takes the failure branch.
            int u = ServiceLocator.getInserter().createUser("" + nodeData.getId(), userName, storedPassword.toString(), lang, e3, teamId, status, groupId, "0", "");

            if (u > 0)
            {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "refreshing userIdUserName hashtable...");
                // The cached name, country and weekend tables are reloaded from the reader so that
                // they include the new user.
                AppSettings.userNamesById = ServiceLocator.getReader().getUserIdUserNameTable();

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "refreshing userIdCountryId hashtable...");
                AppSettings.userCountryIds = ErrorHandler2.readIdToNameTableFromXml(ServiceLocator.getReader().getUserIdCountryIdXml());

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "refreshing userIdWeekendDays hashtable...");
                AppSettings.userWeekendDays = ErrorHandler2.readIdToIntVectorFromXml(ServiceLocator.getReader().getUserIdWeekendDaysXml());


                if (groups.size() > 0)
                {
                    for (int g3 = 0; g3 < groups.size(); g3++)
                    {
                        // One link row is written per selected group, all with the chosen
                        // profile.
                        ServiceLocator.getInserter().insertUserRole("" + u, "" + rights.getProfileId(), "" + groups.get(g3));
                    }
                }

                // For a read-only user tree of type 1, the whole content panel refreshes.
                // Otherwise the node is inserted in place at the index insertIndex gives for this
                // name and type 12, then announced through TreeNotifier and selected.
                if (ServiceLocator.getTreeManager().isReadOnly((short) 1))
                {
                    AppSettings.contentPanel.refresh();
                }
                else
                {
                    System.err.println("===> modifying the model locally to insert a new node...");
                    // Type 12 and the new id u also form the unique id selected below.
                    UserNodeData userData = new UserNodeData((short) 12, u, userName, (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("true")), false, e3);

                    FilterableTreeNode newChild = new FilterableTreeNode(userData);

                    // The parent is the indexed node with this panel's node unique id. It must be
                    // present in userNodeIndex or the insert below fails.
                    FilterableTreeNode projectNode = (FilterableTreeNode) AppSettings.userNodeIndex.get(nodeData.getUniqueId());

                    projectNode.insert(newChild, TreeNodeUtils.insertIndex(projectNode, userName, (short) 12));

                    ServiceLocator.getTreeManager();
                    TreeNotifier.addNode((short) 1, newChild);
                    AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 12, u), true);
                }


                // Marks node types in the test, campaign and defect trees' change tables with "*"
                // after a user is added.
                AppSettings.testTreeChangedTypes.put((short) 6, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 25, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 35, "*");
                AppSettings.defectTreeChangedTypes.put((short) 10, "*");

                // The change row holds type "12", the new id, the current time as text, the acting
                // user id, "1" and the name.
                Calendar auditStamp = CCalendarUtils.getTimezonedInstance();
                ServiceLocator.getInserter().insertChange("12", "" + u, CCalendarUtils.calendarToString(auditStamp), "" +
                        AppSettings.currentUserId, "1", userName);

                cleanup();
                PanelNavigator.disposeCreateUser();
            }
            else
            {
                // If the insert fails, the user is asked to restart and the panel closes. No group
                // links are written and no caches are refreshed.
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateUser();
            }

        }
        else
        {
            // Builds an HTML list with one item per failed rule. For example, a short password
            // with no digits gives two items: length and numbers.
            StringBuffer sb = new StringBuffer();
            sb.append("<ul>");
            if (!passwordLengthOk)
            {
                sb.append("<li>" + AppSettings.localization.getTerm("error.content.Password_not_long_enough",
                        "" + AppSettings.applicationConfigBackup.getPasswordMinimumCharacterNumber()) + "</li>");
            }
            if (!passwordUppercaseOk)
            {
                sb.append("<li>" + AppSettings.localization.getTerm("error.content.Password_must_contain_uppercase_letters") + "</li>");
            }
            if (!passwordLowercaseOk)
            {
                sb.append("<li>" + AppSettings.localization.getTerm("error.content.Password_must_contain_lowercase_letters") + "</li>");
            }
            if (!passwordSpecialCharacterOk)
            {
                sb.append("<li>" + AppSettings.localization.getTerm("error.content.Password_must_contain_special_characters") + "</li>");
            }
            if (!passwordNumberOk)
            {
                sb.append("<li>" + AppSettings.localization.getTerm("error.content.Password_must_contain_numbers") + "</li>");
            }
            sb.append("</ul>");

            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("warning.title.Security_weakness"),
                    AppSettings.localization.getTerm("error.content.Password_not_complex_enough"),
                    sb.toString(), 0);
        }
    }


    public ControlBar getButtonPanel()
    {
        return buttonPanel;
    }

    public FormPanel getDetailsForm()
    {
        return detailsForm;
    }
}
