/*
 * Builds a Swing panel for registering directory users as application users. The constructor reads
 * the configured LDAP server page by page and lists every user whose name is not already known. It
 * also adds tabs for the default language and location, the user groups and a rights profile.
 * submit reads the checked users, requires a chosen profile and at least one group, inserts each
 * user missing from table_user together with its roles, reloads the cached user tables and closes
 * the panel. cancel only cleans up and closes, and cleanup runs before each closing of the panel.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class LdapUserRegisterPanel extends ResultsTabsPanel {
	/**
	 * Five columns: type icon, name, DN, email and an enabled checkbox, which is the only one not
	 * read-only. The sourceAttribute names must match the attributes written for each object in
	 * the constructor. The static string is built once when the class loads, so its header texts
	 * use the language active at that time.
	 */
	static final String presentationXml =
		CStyleUtils.scaleFormSizes(AppSettings.scaleX,
			"<Presentation>"+
			"<Type name=\"Users\" nodeName=\"object\" detailsEnabled=\"false\">"+
			"<Column name=\"\"                                                            preferedSize=\"17\" minimumSize=\"17\"     maximumSize=\"17\" readOnly=\"true\"   sourceAttribute=\"type\"    type=\"icon_node_type\"  ></Column>"+
			"<Column name=\""+AppContext.localization.getTerm("label.Name")+"\" preferedSize=\"150\"                minimumSize=\"10\"                     maximumSize=\"2000\"               readOnly=\"true\"   sourceAttribute=\"name\"    type=\"string\"          ></Column>"+
			"<Column name=\""+AppContext.localization.getTerm("label.LDAP_DN")+"\" preferedSize=\"300\"                minimumSize=\"10\"                     maximumSize=\"2000\"               readOnly=\"true\"   sourceAttribute=\"dn\"      type=\"string\"          ></Column>"+
			"<Column name=\""+AppContext.localization.getTerm("label.Email")+"\" preferedSize=\"250\"                minimumSize=\"10\"                     maximumSize=\"2000\"               readOnly=\"true\"   sourceAttribute=\"email\"   type=\"string\"          ></Column>"+
			"<Column name=\""+AppContext.localization.getTerm("label.Enabled")+ "\" preferedSize=\"60\"                 minimumSize=\""+22+"\" maximumSize=\"70\"                 readOnly=\"false\"  sourceAttribute=\"select\"  type=\"boolean\"         ></Column>"+
			"</Type>"+
			"</Presentation>");
	
	private final UserRightsPanel userProfilePanel;
	private final TreeViewWrapper3 userGroupsPanel;
	private final ColumnListPanel  ldapUsersPanel;
	private final FormPanel     defaultSettingsPanel;
	private final ControlBar       buttonBarPanel;
	private final UserNodeData     userObject;
	
	//page size of the paged LDAP search
	static int pageSize  = 50;

	// the languages offered in the preferred language choice (form item 2), as in ParentPanel
	private static final String[] languages = {CLocalizationUtils.EN_EN_LANGUAGE, CLocalizationUtils.FR_FR_LANGUAGE, CLocalizationUtils.IT_IT_LANGUAGE,
		CLocalizationUtils.ES_ES_LANGUAGE, CLocalizationUtils.DE_DE_LANGUAGE, CLocalizationUtils.ZH_CN_LANGUAGE, CLocalizationUtils.PL_PL_LANGUAGE,
		CLocalizationUtils.NL_NL_LANGUAGE, CLocalizationUtils.KO_KR_LANGUAGE};
	
	public LdapUserRegisterPanel(FolderDetailsPanel parentPanel){
		super(parentPanel.getTreeTableNode());

		// The tree node must carry a UserNodeData, or this cast throws. Its id is the first
		// argument given to insertUser in submit.
		this.userObject = (UserNodeData)this.treeTableNode.getUserObject();

		buttonBarPanel = new ControlBar(0L + 1L + 2L, this);

		Node presentationNode = CXmlDocumentFactory.createXMLDoc(LdapUserRegisterPanel.presentationXml).getFirstChild();
		//collects the LDAP users as XML
		StringBuffer ldapXml = new StringBuffer();
		ldapXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");

		// Declared outside the try so the context can be closed after any failure that follows.
		LdapContext ctx = null;
		try{
			Hashtable ldapEnv = new Hashtable();
			// Uses the JDK LDAP provider. The URL, login and password all come from
			// applicationConfigBackup.
			ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
			ldapEnv.put(Context.PROVIDER_URL, AppContext.applicationConfigBackup.getLdapConnectionUrl());
			ldapEnv.put(Context.SECURITY_PRINCIPAL, AppContext.applicationConfigBackup.getLdapConnectionUsername());
			ldapEnv.put(Context.SECURITY_CREDENTIALS, AppContext.applicationConfigBackup.getLdapConnectionPassword());
			// Tells the provider to follow referrals or to ignore them, as the configuration
			// chooses.
			if (AppContext.applicationConfigBackup.isLdapFollowReferral()){
				ldapEnv.put(Context.REFERRAL, "follow");
			}else{
				ldapEnv.put(Context.REFERRAL, "ignore");
			}
			System.out.println("getting context...");
			ctx = new InitialLdapContext(ldapEnv, null);
			// The control is marked non-critical, so a server may ignore paging. Then no cookie
			// comes back and the loop below ends after the first search.
			ctx.setRequestControls(new Control[]{ new PagedResultsControl(pageSize, false) });

			System.out.println("searching for all users...");
			//search for users
			try {
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "searching users from LDAP dictionnary "+AppContext.applicationConfigBackup.getLdapConnectionUrl()+"...");

				NamingEnumeration results;
				SearchControls searchControls = new SearchControls();
				searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				// A null cookie means no page is pending. The loop stops once the server returns a
				// null cookie, which it does when no entries remain.
				byte[] cookie   = null;
				int pageIndex = 0;
				do{
					System.err.println("LDAP Page index#" + (pageIndex++));
					// Every pass uses the same base, filter and scope. Only the request controls
					// set at the end of the previous pass differ.
					results = ctx.search(AppContext.applicationConfigBackup.getLdapRoot(), AppContext.applicationConfigBackup.getLdapUserFilter(), searchControls);

					// A PartialResultException, such as one raised for an ignored referral, stops
					// reading only the current page. The response controls are still examined, so
					// paging goes on.
					try{
					while (results.hasMore()) {
						SearchResult searchResult = (SearchResult) results.next();
						Attribute attribute = searchResult.getAttributes().get(AppContext.applicationConfigBackup.getLdapNameAttribute());
						// Entries without the configured name attribute are passed over without a
						// trace.
						if (attribute!=null){
							String       userName = (String) attribute.get();
							// Names already held as values in userNamesById are left out, so the
							// list only offers users that are not registered yet.
							if ( !AppContext.userNamesById.containsValue(userName) ){
								String  userEmail = "to_be_updated@company.example";
								// Takes the first value of the email attribute and falls back to
								// the fixed default address when the entry has none.
								if ( searchResult.getAttributes().get(AppContext.applicationConfigBackup.getLdapEmailAttribute()) != null ) userEmail = (String) searchResult.getAttributes().get(AppContext.applicationConfigBackup.getLdapEmailAttribute()).get(0);
								CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "- adding user "+userName+"...");
								// Each user becomes one object element of type 12, with its name,
								// DN and email escaped for use in XML attributes.
								ldapXml.append( "<object type=\""+(short)12+"\" name=\""+CTextUtils.escapeAttributeString(userName)+"\" dn=\""+CTextUtils.escapeAttributeString(searchResult.getNameInNamespace())+"\" email=\""+CTextUtils.escapeAttributeString(userEmail)+"\"/>");
							}else{
								CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "- skipping user "+userName+"...");
							}
						}
					}
					}catch(PartialResultException e){
						CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel crt user]  ", "Partial result exception");
					}

					// Examine the paged results control response
					Control[] controls = ctx.getResponseControls();
					if (controls != null) {
						for (int i = 0; i < controls.length; i++) {
							if (controls[i] instanceof PagedResultsResponseControl) {
								PagedResultsResponseControl prrc =
								(PagedResultsResponseControl)controls[i];

								int total = prrc.getResultSize();
								cookie = prrc.getCookie();
							}
						}
					} else {
						System.out.println("No controls were sent from the server");
					}

					// The next search sends the server's cookie back, which asks for the following
					// page.
					ctx.setRequestControls(new Control[]{ new PagedResultsControl(pageSize, cookie, false) });
				}while ((cookie != null));
			}catch(PartialResultException e){
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel crt user]  ", "Partial result exception");
			}catch(Exception e){
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel crt user]  ", e.toString());
				e.printStackTrace();
			}
		}catch(javax.naming.NamingException e){
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel crt user]  ", e.toString());
		}catch(java.io.IOException e){
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel crt user]  ", e.toString());
		}

		// Closed on every path, because ctx stays null only when creating the context failed.
		if (ctx!=null){
			try{
				ctx.close();
			}catch(NamingException e){
				e.printStackTrace();
			}
		}

		// Appended after all error paths, so the document is well formed even when the search
		// failed or found nobody.
		ldapXml.append("</list>");
		Node ldapNode = CXmlDocumentFactory.createXMLDoc(ldapXml.toString()).getFirstChild();
		ldapUsersPanel = new ColumnListPanel(parentPanel, null , presentationNode, ldapNode, null , (short)0, (short)4, (short)2);

		StringBuffer formXml = new StringBuffer();
		formXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		formXml.append("<form>");
		// Item ids 2 and 5 are the keys submit uses to read the language and location back, so the
		// two must stay in step.
		formXml.append("<formItem type=\"string_choice\" id=\""+2+"\" name=\""+AppContext.localization.getTerm("label.Preferred_language")+"\" value=\""+"English"+"\" readOnly=\"false\">");
		for(int i=0; i<languages.length; i++){
			formXml.append("<choice value=\""+languages[i]+"\"/>");
		}
		formXml.append("</formItem>");
		formXml.append("<formItem type=\"string_choice\" id=\""+5+"\" name=\""+AppContext.localization.getTerm("label.Location")+"\" value=\""+"US"+"\" readOnly=\"false\">");
		// Offers the country names sorted. submit turns the chosen name back into its value
		// through the same countryIdsByName table.
		Enumeration enumeration = CUtils.sortEnumeration(AppContext.countryIdsByName.keys());
		while(enumeration.hasMoreElements()){
			formXml.append("<choice value=\""+(String)enumeration.nextElement()+"\"/>");
		}
		formXml.append("</formItem>");
		formXml.append("</form>");
		Node formNode = CXmlDocumentFactory.createXMLDoc(formXml.toString()).getFirstChild();
		defaultSettingsPanel = new FormPanel(this, null, formNode);

		Node rightsNode = CXmlDocumentFactory.createXMLDoc(RightsDefinitions.rightsXml).getFirstChild();
		String separator = "-";
		// The encoder is built from a fixed encoded value, and its rights seed the profile tab.
		AccessRightsEncoder encoder = new AccessRightsEncoder("EAAC783DBFA1C1112AE4D43EE14F064EE5C32026AC3F842D95EC756A01");
		userProfilePanel = new UserRightsPanel(this, null, rightsNode, separator, encoder.getRights(), true, false);

		FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short)1, AppSettings.getUserTreeModel());

		Hashtable nodesByKey = new Hashtable();
		Hashtable nodesById  = new Hashtable();
		// Fills both lookup tables from the tree. The group tab receives the tree together with
		// these tables.
		ObjectTreeManager.indexTree(rootNode, nodesByKey, nodesById);
		userGroupsPanel = new TreeViewWrapper3(this, rootNode, nodesByKey, nodesById);

		//create the tabs
		JTabbedPane pane = new JTabbedPane();
		pane.setFont(AppSettings.normalPlainFont);
		pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		pane.setBorder(AppSettings.panelBorder);
		pane.addTab(AppContext.localization.getTerm("label.LDAP_users_to_register"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), ldapUsersPanel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_LDAP_users_to_register"));
		pane.addTab(AppContext.localization.getTerm("label.Default_settings"),ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), defaultSettingsPanel.getRootPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_default_settings_for_the_registered_LDAP_users"));
		pane.addTab(AppContext.localization.getTerm("element.User_groups"),ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), userGroupsPanel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "element.the_user_groups"));
		pane.addTab(AppContext.localization.getTerm("element.User_profile"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), userProfilePanel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "element.the_rights"));

		// The core field is set here and holds the tabs in the centre and the button bar below.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(pane, BorderLayout.CENTER);
		core.add(buttonBarPanel.getButtonPanel(), BorderLayout.SOUTH);
	}

	/** Removes the content of all internal components. */
	@Override
	public void cleanup(){
		// Only empties the child panels. Dropping the panel is left to PanelNavigator in the
		// callers.
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "disposing all internal components of CPanel_RegisterUserLdap...");
		ldapUsersPanel.getPanel().removeAll();
		defaultSettingsPanel.getRootPanel().removeAll();
		userProfilePanel.getTreeFactory().getPanel().removeAll();
		userGroupsPanel.getTreeFactory().getPanel().removeAll();
		buttonBarPanel.getButtonPanel().removeAll();
	}

	@Override
	public void cancel(){
		// Closes without writing anything.
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeRegisterLdapUsers();
	}

	/** Registers the selected LDAP users with the chosen settings, groups and profile. */
	@Override
	public void submit(){
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "submit pressed");

		//1/ gets the list of LDAP users to register (username, description) as a table and the email address
		Hashtable usersToRegister = ldapUsersPanel.getCheckedValues((short)1, (short)2);
		Hashtable userEmails      = ldapUsersPanel.getCheckedValues((short)1, (short)3);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "Users to register: "+usersToRegister);

		// The license limit is checked against the number of checked users before anything is read
		// or written.
		ErrorHandler2.checkLicenseUserLimit(usersToRegister.size());

		//2/ gets the settings for the registered users

		//gets the default language of the users
		String locale = CLocalizationUtils.languageToLocal(defaultSettingsPanel.getItemValue(2));

		//gets the default location of the users
		String location      = defaultSettingsPanel.getItemValue(5);
		// The chosen location name is mapped to its stored value. This is null if the name is not
		// a key of countryIdsByName.
		String locationValue = (String)AppContext.countryIdsByName.get(location);

		//gets the user profile (the list of rights assigned to the user)
		if( userProfilePanel.getSelectedProfile().getProfileId() <= 0 ){
            // A profile id of 0 or less means none is chosen. The error is shown and the method
            // returns with the panel still open and nothing inserted.
            CUtils.showErrorMessage(core,
            AppSettings.localization.getTerm("error.title.Missing_selection"),
            AppSettings.localization.getTerm("error.content._Missing_selection", "element.user_profile"),
            AppSettings.localization.getTerm("error.resolution._Select", "element.a_user_profile"),
			0);
            return;
        }

		//gets the list of users groups (roles) to assign to the user
		Vector vectorIds = userGroupsPanel.getTreeFactory().getCheckedIdsOfType((short)33);
		if( vectorIds.size() == 0 ){
			CUtils.showErrorMessage(core,
			AppSettings.localization.getTerm("error.title.Missing_selection"), 
			AppContext.localization.getTerm( "error.content._Missing_selection", "element.user_group"),
			AppContext.localization.getTerm( "error.resolution._Select_item", "element.a_user_group", "element.users" ),
			0);
			return;
		}

		//3/ add the users
		boolean        needsRefresh      = ServiceLocator.getTreeManager().isReadOnly((short)1);
		// Keeps the id of the last user inserted, which the refresh after the loop selects. Names
		// come in hashtable key order, so which user that is cannot be predicted.
		int            userId         = -1;
		Vector         existingUsers     = new Vector();
		Enumeration    enumeration       = usersToRegister.keys();
		String         userName;
		String         userDescription;
		String         userEmail;
		while( enumeration.hasMoreElements() ){
			userName     = (String)enumeration.nextElement();
			userDescription = (String)usersToRegister.get(userName);
			userEmail       = (String)userEmails.get(userName);
			//check uniqueness
			if (ServiceLocator.getReader().countRows("table_user", "user_name", userName ) > 0){
				existingUsers.add(userName);
            }else{
				PasswordEncoder encoder = new PasswordEncoder(userName, "");
				// set up entry
				userId = ServiceLocator.getRequirementXmlBuilder().insertUser(""+userObject.getId(), userName, encoder.toString(), locale, userEmail, "100", "1", locationValue, "1", userDescription);
				// An id above 0 means the insert worked. Otherwise the user is asked to restart
				// and the panel closes, while users inserted earlier in this loop stay in place.
				if ( userId > 0 ){
					if ( vectorIds.size() > 0 ){
						//assign it to roles
						for (int i=0; i<vectorIds.size(); i++){
							// Every checked group is linked to the new user.
							ServiceLocator.getRequirementXmlBuilder().addRole(""+userId, "50", ""+vectorIds.get(i));
						}
						needsRefresh = true;
					}
					// Marks whole node types, shown by the wildcard, as changed in the defect,
					// campaign and test trees after each successful insert.
					AppContext.defectTreeChangedTypes.put((short)6, "*");

					//update the user caches
					AppSettings.campaignTreeChangedTypes.put((short)9, "*");
					AppContext.campaignTreeChangedTypes.put((short)25, "*");
					AppContext.campaignTreeChangedTypes.put((short)35, "*");
					AppContext.testTreeChangedTypes.put((short)10, "*");


				}else{
					ErrorHandler2.promptRestartOnSqlError();
					cleanup();
					PanelNavigator.disposeRegisterLdapUsers();
					return;
				}
			}
		}

		//5/ refreshes the display
		if(needsRefresh)
			AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short)12, userId), false);
		
		//6/ refreshs current project userIdUserName hashtable
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "refreshing userIdUserName hashtable...");
		// This reload makes a later opening of the panel skip the users just registered, through
		// the userNamesById check at the top of the search loop.
		AppContext.userNamesById = ServiceLocator.getReader().loadUserNames();
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "refreshing userIdCountryId hashtable...");
		// The country and weekend-day tables are reloaded as well, so the new users have entries
		// in them.
		AppSettings.userCountryIds = ErrorHandler2.readIdToNameTableFromXml(ServiceLocator.getReader().getUserCountryIds());
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt user]  ", "refreshing userIdWeekendDays hashtable...");
		AppSettings.userWeekendDays = ErrorHandler2.readIdToIntVectorFromXml(ServiceLocator.getReader().getUserWeekendDays());

		//7/ finishing
		cleanup();
		// Reached only after every checked user has been processed, and it closes the panel in the
		// same way cancel does.
		PanelNavigator.disposeRegisterLdapUsers();
	}

}
