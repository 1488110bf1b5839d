/*
 * Builds the application's menu bar once, in the constructor, as six menus of localized items, and
 * routes their clicks. Each item lives in a final field; all but the two import items register
 * this instance as their ActionListener, and actionPerformed matches the event source against the
 * fields by reference to open a PanelNavigator screen, run a patch or open a browser page. Enabled
 * states are set only in the constructor, from AppContext permissions, the admin flag, plugin
 * versions, the dirty flag and offline mode; nothing in this class recomputes them later.
 * getMenuBar hands out the single bar built here.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.MainFrame;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectCoverage;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectFolderParentality;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectTestExecutability;
import com.zenrano.xstudio.patch.CPatch_CheckFormattedStrings;
import com.zenrano.xstudio.patch.CPatch_CheckTimeshiftingData;
import com.zenrano.xstudio.patch.CPatch_DeleteOrphanAttachments;
import com.zenrano.xstudio.patch.CPatch_DeleteOrphanEmbeddedImages;
import com.zenrano.xstudio.patch.CPatch_DisableSpecificationTree;
import com.zenrano.xstudio.patch.CPatch_EnableSpecificationTree;
import com.zenrano.xstudio.patch.CPatch_RemoveDuplicateStats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class MainMenu implements ImportTask, ActionListener {
	
	private static final String TRACE_CLASS_HEADER = "[menu          ]  ";
	
	private final MainFrame mainFrame;
	/**
	 * The only bar this class builds; getMenuBar returns this same instance on every call.
	 */
	private final JMenuBar menuBar;
	/**
	 * Every item below is compared by identity in actionPerformed, except importExcelItem and
	 * importXmlItem, which have no branch there.
	 */
	private final JMenuItem exitItem;	
	private final JMenuItem logoffItem;
	private final JMenuItem serverSettingsItem;
	private final JMenuItem userPreferencesItem;
	private final JMenuItem internationalizationItem;	
	private final JMenuItem importExcelItem;
	private final JMenuItem importXmlItem;
	private final JMenuItem purgeItem;
	private final JMenuItem checkDatabaseIntegrityItem;
	private final JMenuItem checkCoverageItem;	
	private final JMenuItem enableSpecificationTreeItem;
	private final JMenuItem disableSpecificationTreeItem;
	private final JMenuItem checkStatsItem;
	private final JMenuItem checkFormattedStringsItem;
	private final JMenuItem checkTimeshiftingDataItem;
	private final JMenuItem deleteOrphanEmbeddedImagesItem;
	private final JMenuItem deleteOrphanAttachmentsItem;
	private final JMenuItem fixTestsExecutabilityItem;
	private final JMenuItem fixFoldersParentalityItem;
	private final JMenuItem auditLogItem;
	private final JMenuItem signatureLogItem;
	private final JMenuItem runAllHistorizationItem;
	private final JMenuItem documentationItem;
	private final JMenuItem importModelsItem;
	private final JMenuItem importGlossariesItem;
	private final JMenuItem aboutItem;
	private final JMenuItem bootstrapItem;
	private final JMenuItem eLearningItem;
	private final JMenuItem changelogItem;
	private final JMenuItem developLauncherItem;
	private final JMenuItem paperReportItem;
	private final JMenuItem launchersItem;
	private final JMenuItem contactUsItem;
		
	public MainMenu(MainFrame mainFrame) {	
		
		this.mainFrame = mainFrame;
	
		// Menus are added to the bar, and items to each menu, in the order of the calls below,
		// which is the order the user sees.
		menuBar = new JMenuBar();

		// [menu File]
		JMenu menu0 = new JMenu(" " + AppContext.localization.getTerm("menu.File") + " ");
		// Each menu title is its localized term padded by one space on both sides, and every menu
		// and item uses the same plain font.
		menu0.setFont(AppContext.normalPlainFont);
		
		exitItem = new JMenuItem(AppContext.localization.getTerm("menu.file.Exit"));
		exitItem.setFont(AppContext.normalPlainFont);
		// Registering this routes the click to actionPerformed, where it meets the exitItem
		// branch; an item added without this call is never handled there.
		exitItem.addActionListener(this);
		menu0.add(exitItem);
		
		logoffItem = new JMenuItem(AppContext.localization.getTerm("menu.file.Logoff"));
		logoffItem.setFont(AppContext.normalPlainFont);
		logoffItem.addActionListener(this);
		menu0.add(logoffItem);
		
		menuBar.add(menu0);

		// [menu Settings]
		JMenu menu1 = new JMenu(" " + AppContext.localization.getTerm("menu.Settings") + " ");
		menu1.setFont(AppContext.normalPlainFont);
		
		// Server settings and internationalization are always enabled; only user preferences
		// depends on a plugin entry.
		serverSettingsItem = new JMenuItem(AppContext.localization.getTerm("menu.settings.Server_Settings"));
		serverSettingsItem.setFont(AppContext.normalPlainFont);
		serverSettingsItem.addActionListener(this);
		menu1.add(serverSettingsItem);
		
		userPreferencesItem = new JMenuItem(AppContext.localization.getTerm("menu.settings.User_Preferences"));
		userPreferencesItem.setFont(AppContext.normalPlainFont);
		// User preferences are available only when the ZENRANO_ALM plugin version is present.
		userPreferencesItem.setEnabled(AppContext.pluginVersions.get("ZENRANO_ALM") != null);
		// Registration happens even when the item is disabled, so enabling it later would let
		// clicks reach actionPerformed without more wiring.
		userPreferencesItem.addActionListener(this);
		menu1.add(userPreferencesItem);
		
		internationalizationItem = new JMenuItem(AppContext.localization.getTerm("menu.settings.Internationalization"));
		internationalizationItem.setFont(AppContext.normalPlainFont);
		internationalizationItem.addActionListener(this);
		menu1.add(internationalizationItem);		
		
		menuBar.add(menu1);
		
		// [menu Tools]
		int menuIndex = 0;
		// menuIndex is the running position handed to insertSeparator: before each separator it is
		// raised by the count of items added since the last one, and the post-increment then steps
		// past the separator itself.
		JMenu menu2 = new JMenu(" " + AppContext.localization.getTerm("menu.Tools") + " ");
		menu2.setFont(AppContext.normalPlainFont);
		
		// The two import items are built around MenuAction and ShortcutAction objects that receive
		// this menu, an HTML description and a KeyEvent code, instead of registering this as a
		// listener.
		importExcelItem = new JMenuItem(new MenuAction(this, 
				AppContext.localization.getTerm("menu.tools.Import_from_Excel"), 
				null, 
				"<html><body>Import some <b>SUTs</b>, <b>requirements</b>, <b>specifications</b>, <b>tests</b> <b>defects</b>, <b>assets</b> and their <b>links</b></body></html>", 
				new Integer(KeyEvent.VK_Q)));		
		importExcelItem.setFont(AppContext.normalPlainFont);
		// Excel import needs the dirty flag set and at least one of seven permissions; XML import
		// below needs the same flag and one of a narrower three.
		importExcelItem.setEnabled(AppContext.isDirty && (AppContext.hasPermission(350) || AppContext.hasPermission(460) || AppContext.hasPermission(560) || AppContext.hasPermission(660) || AppContext.hasPermission(665) || AppContext.hasPermission(1415) || AppContext.hasPermission(240)));		
		menu2.add(importExcelItem);
		
		importXmlItem = new JMenuItem(new ShortcutAction(this, 
				AppContext.localization.getTerm("menu.tools.Import_from_XML"), 
				null, 
				"<html><body>Import some <b>requirements</b>, <b>specifications</b>, <b>tests</b> and <b>test cases</b> from an XML file</body></html>", 
				new Integer(KeyEvent.VK_X)));		
		importXmlItem.setFont(AppContext.normalPlainFont);
		importXmlItem.setEnabled(AppContext.isDirty && (AppContext.hasPermission(460) || AppContext.hasPermission(560) || AppContext.hasPermission(660)));		
		menu2.add(importXmlItem);
						
		menuIndex += 3;
		menu2.insertSeparator(menuIndex++);
		
		checkDatabaseIntegrityItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Check_database_integrity"));
		checkDatabaseIntegrityItem.setFont(AppContext.normalPlainFont);
		// The maintenance and repair tools in this group are enabled only for administrators. Some
		// also need the ZENRANO_ALM plugin.
		checkDatabaseIntegrityItem.setEnabled(AppContext.isAdmin());
		checkDatabaseIntegrityItem.addActionListener(this);
		menu2.add(checkDatabaseIntegrityItem);
		
		checkStatsItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Check_stats"));
		checkStatsItem.setFont(AppContext.normalPlainFont);
		checkStatsItem.setEnabled(AppContext.isAdmin());
		checkStatsItem.addActionListener(this);
		menu2.add(checkStatsItem);
		
		checkFormattedStringsItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Check_formatted_strings"));
		checkFormattedStringsItem.setFont(AppContext.normalPlainFont);
		// A null lookup in pluginVersions is read as the plugin being absent; any non-null entry,
		// whatever its value, enables the item for administrators.
		checkFormattedStringsItem.setEnabled((AppContext.pluginVersions.get("ZENRANO_ALM") != null) && (AppContext.isAdmin()));
		checkFormattedStringsItem.addActionListener(this);
		menu2.add(checkFormattedStringsItem);
		
		checkCoverageItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Check_coverage"));
		checkCoverageItem.setFont(AppContext.normalPlainFont);
		checkCoverageItem.setEnabled(AppContext.isAdmin());
		checkCoverageItem.addActionListener(this);
		menu2.add(checkCoverageItem);				
		
		checkTimeshiftingDataItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Check_timeshifting_data"));
		checkTimeshiftingDataItem.setFont(AppContext.normalPlainFont);
		checkTimeshiftingDataItem.setEnabled((AppContext.pluginVersions.get("ZENRANO_ALM") != null) && (AppContext.isAdmin()));
		checkTimeshiftingDataItem.addActionListener(this);
		menu2.add(checkTimeshiftingDataItem);					
		
		deleteOrphanEmbeddedImagesItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Delete_orphan_embedded_images"));
		deleteOrphanEmbeddedImagesItem.setFont(AppContext.normalPlainFont);
		deleteOrphanEmbeddedImagesItem.setEnabled((AppContext.pluginVersions.get("ZENRANO_ALM") != null) && (AppContext.isAdmin()));
		deleteOrphanEmbeddedImagesItem.addActionListener(this);
		menu2.add(deleteOrphanEmbeddedImagesItem);			
		
		deleteOrphanAttachmentsItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Delete_orphan_attachments"));
		deleteOrphanAttachmentsItem.setFont(AppContext.normalPlainFont);
		deleteOrphanAttachmentsItem.setEnabled((AppContext.pluginVersions.get("ZENRANO_ALM") != null) && (AppContext.isAdmin()));
		deleteOrphanAttachmentsItem.addActionListener(this);
		menu2.add(deleteOrphanAttachmentsItem);		
		
		fixTestsExecutabilityItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Fix_tests_executability"));
		fixTestsExecutabilityItem.setFont(AppContext.normalPlainFont);
		fixTestsExecutabilityItem.setEnabled(AppContext.isAdmin());
		fixTestsExecutabilityItem.addActionListener(this);
		menu2.add(fixTestsExecutabilityItem);
		
		fixFoldersParentalityItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Fix_folders_parentality"));
		fixFoldersParentalityItem.setFont(AppContext.normalPlainFont);
		fixFoldersParentalityItem.setEnabled(AppContext.isAdmin());
		fixFoldersParentalityItem.addActionListener(this);
		menu2.add(fixFoldersParentalityItem);
		
		// Nine is the number of integrity and repair items added since the previous separator.
		menuIndex += 9;
		menu2.insertSeparator(menuIndex++);
		
		// Both specification-tree items are admin only and, when clicked, apply their patch at
		// once with no confirmation asked in this class.
		enableSpecificationTreeItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Run_checks_when_enabling_specifications"));
		enableSpecificationTreeItem.setFont(AppContext.normalPlainFont);
		enableSpecificationTreeItem.setEnabled(AppContext.isAdmin());
		enableSpecificationTreeItem.addActionListener(this);
		menu2.add(enableSpecificationTreeItem);
		
		disableSpecificationTreeItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Run_checks_when_disabling_specifications"));
		disableSpecificationTreeItem.setFont(AppContext.normalPlainFont);
		disableSpecificationTreeItem.setEnabled(AppContext.isAdmin());
		disableSpecificationTreeItem.addActionListener(this);
		menu2.add(disableSpecificationTreeItem);		

		menuIndex += 2;
		menu2.insertSeparator(menuIndex++);		
		
		purgeItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Purge"));
		purgeItem.setFont(AppContext.normalPlainFont);
		// Purge shares the plugin-and-admin rule but opens a screen instead of running a patch.
		purgeItem.setEnabled((AppContext.pluginVersions.get("ZENRANO_ALM") != null) && (AppContext.isAdmin()));
		purgeItem.addActionListener(this);
		menu2.add(purgeItem);

		menuIndex += 1;
		menu2.insertSeparator(menuIndex++);
		
		auditLogItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Audit_log"));
		auditLogItem.setFont(AppContext.normalPlainFont);
		// The audit and signature logs need the ZENRANO_REG plugin. The signature log also needs
		// permission 104.
		auditLogItem.setEnabled((AppContext.pluginVersions.get("ZENRANO_REG") != null) && (AppContext.isAdmin()));
		auditLogItem.addActionListener(this);
		menu2.add(auditLogItem);
		
		signatureLogItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Signature_log"));
		signatureLogItem.setFont(AppContext.normalPlainFont);
		// The signature log needs all three conditions; losing any one of them disables it.
		signatureLogItem.setEnabled((AppContext.pluginVersions.get("ZENRANO_REG") != null) && (AppContext.isAdmin()) && (AppContext.hasPermission(104)));
		signatureLogItem.addActionListener(this);
		menu2.add(signatureLogItem);
		
		menuIndex += 2;
		menu2.insertSeparator(menuIndex++);
		
		runAllHistorizationItem = new JMenuItem(AppContext.localization.getTerm("menu.tools.Run_all_historization"));
		runAllHistorizationItem.setFont(AppContext.normalPlainFont);
		// Historization is the only Tools item enabled for every user, regardless of admin rights,
		// permissions or plugins.
		runAllHistorizationItem.setEnabled(true);
		runAllHistorizationItem.addActionListener(this);
		menu2.add(runAllHistorizationItem);
		
		menuIndex += 1;
		
		menuBar.add(menu2);
		
		// [menu Models]
		JMenu menu3 = new JMenu(" " + AppContext.localization.getTerm("menu.Models") + " ");
		menu3.setFont(AppContext.normalPlainFont);
				
		importModelsItem = new JMenuItem(AppContext.localization.getTerm("menu.Models.Import"));
		importModelsItem.setFont(AppContext.normalPlainFont);
		// Both Models items, and every Help item except About, are disabled when offline mode is
		// enabled in applicationConfigBackup.
		importModelsItem.setEnabled(!AppContext.applicationConfigBackup.isOfflineModeEnabled());
		importModelsItem.addActionListener(this);
		menu3.add(importModelsItem);
		
		importGlossariesItem = new JMenuItem(AppContext.localization.getTerm("menu.Glossaries.Import"));
		importGlossariesItem.setFont(AppContext.normalPlainFont);
		importGlossariesItem.setEnabled(!AppContext.applicationConfigBackup.isOfflineModeEnabled());
		importGlossariesItem.addActionListener(this);
		menu3.add(importGlossariesItem);				
		
		menuBar.add(menu3);
		
		// [menu Documentation]
		JMenu menu4 = new JMenu(" " + AppContext.localization.getTerm("menu.Documentation") + " ");
		menu4.setFont(AppContext.normalPlainFont);
						
		// The Documentation menu holds a single item whose label reuses the menu's own term; it is
		// never disabled.
		documentationItem = new JMenuItem(AppContext.localization.getTerm("menu.Documentation"));
		documentationItem.setFont(AppContext.normalPlainFont);
		documentationItem.addActionListener(this);
		menu4.add(documentationItem);
		
		menuBar.add(menu4);
		
		// [menu Help]
		menuIndex = 0;
		JMenu menu5 = new JMenu(" " + AppContext.localization.getTerm("menu.Help") + " ");
		menu5.setFont(AppContext.normalPlainFont);
						
		aboutItem = new JMenuItem(AppContext.localization.getTerm("menu.help.About"));
		aboutItem.setFont(AppContext.normalPlainFont);
		aboutItem.addActionListener(this);
		menu5.add(aboutItem);
						
		menuIndex += 1;
		menu5.insertSeparator(menuIndex++);
		
		bootstrapItem = new JMenuItem(AppContext.localization.getTerm("menu.help.Bootstrap"));
		bootstrapItem.setFont(AppContext.normalPlainFont);
		bootstrapItem.setEnabled(!AppContext.applicationConfigBackup.isOfflineModeEnabled());
		bootstrapItem.addActionListener(this);
		menu5.add(bootstrapItem);
		
		eLearningItem = new JMenuItem(AppContext.localization.getTerm("menu.help.ELearning"));
		eLearningItem.setFont(AppContext.normalPlainFont);
		eLearningItem.setEnabled(!AppContext.applicationConfigBackup.isOfflineModeEnabled());
		eLearningItem.addActionListener(this);
		menu5.add(eLearningItem);					
		
		changelogItem = new JMenuItem(AppContext.localization.getTerm("menu.help.Changelog"));
		changelogItem.setFont(AppContext.normalPlainFont);
		changelogItem.setEnabled(!AppContext.applicationConfigBackup.isOfflineModeEnabled());
		changelogItem.addActionListener(this);
		menu5.add(changelogItem);
		
		menuIndex += 3;
		menu5.insertSeparator(menuIndex++);
		
		launchersItem = new JMenuItem(AppContext.localization.getTerm("menu.help.Launchers"));
		launchersItem.setFont(AppContext.normalPlainFont);
		launchersItem.setEnabled(!AppContext.applicationConfigBackup.isOfflineModeEnabled());
		launchersItem.addActionListener(this);
		menu5.add(launchersItem);
		
		developLauncherItem = new JMenuItem(AppContext.localization.getTerm("menu.help.DevelopALauncher"));
		developLauncherItem.setFont(AppContext.normalPlainFont);
		developLauncherItem.setEnabled(!AppContext.applicationConfigBackup.isOfflineModeEnabled());
		developLauncherItem.addActionListener(this);
		menu5.add(developLauncherItem);		
		
		paperReportItem = new JMenuItem(AppContext.localization.getTerm("menu.help.DevelopAPaperReport"));
		paperReportItem.setFont(AppContext.normalPlainFont);
		paperReportItem.setEnabled(!AppContext.applicationConfigBackup.isOfflineModeEnabled());
		paperReportItem.addActionListener(this);
		menu5.add(paperReportItem);		
		
		menuIndex += 3;
		menu5.insertSeparator(menuIndex++);
		
		contactUsItem = new JMenuItem(AppContext.localization.getTerm("menu.help.ContactUs"));
		contactUsItem.setFont(AppContext.normalPlainFont);
		contactUsItem.setEnabled(!AppContext.applicationConfigBackup.isOfflineModeEnabled());
		contactUsItem.addActionListener(this);
		menu5.add(contactUsItem);		
		
		menuBar.add(menu5);
		        
	}

	/**
	 * Traces each call, then returns the bar built in the constructor; calling it again neither
	 * rebuilds nor re-enables anything.
	 */
	public JMenuBar getMenuBar() {
		
		CTraceUtils.trace((short) 4,
				          AppContext.traceLevel,
				          true,
				          TRACE_CLASS_HEADER,
				          "getting core...");
		
		return menuBar;
		
	}
	
	// implements ActionListener
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The cast holds for every source this constructor registers, since each is a JMenuItem;
		// any other source would throw here.
		JMenuItem menuItem = (JMenuItem)e.getSource();
		
		CTraceUtils.trace((short) 4,
                 		  AppContext.traceLevel,
                 		  true,
                 		  TRACE_CLASS_HEADER,
                 		  "actionPerformed(" + menuItem.getText() + ")");	

		// Dispatch compares the source against the stored fields with ==, so each registered item
		// reaches exactly one branch and an unmatched source falls through to the trace at the
		// end.
		if (menuItem == exitItem) {
	        
			 PanelNavigator.exitApplication(true, true);
			
		} else if (menuItem == logoffItem) {			 
			
			 // Log off and exit both go straight to PanelNavigator; exit passes true for both of
			 // its arguments.
			 PanelNavigator.logOff();				 	
			
		} else if (menuItem == serverSettingsItem) {
			
			// The settings branches delegate entirely to PanelNavigator, doing no work of their
			// own.
			PanelNavigator.showAppSettings();			
			
		} else if (menuItem == userPreferencesItem) {
			
			PanelNavigator.showUserPreferences();				
			
		} else if (menuItem == internationalizationItem) {
			
			PanelNavigator.showInternationalizationScreen();
			
		} else if (menuItem == purgeItem) {
							
			// Purge and the database integrity check open screens, unlike the neighbouring tools,
			// which run patches on the spot.
			PanelNavigator.showPurgeScreen();						
			
		} else if (menuItem == checkDatabaseIntegrityItem) {			 
			
			PanelNavigator.showDatabaseIntegrityVerification();
			 
		} else if (menuItem == checkCoverageItem) {			     			    	 
			
			// Swing delivers action events on the event dispatch thread, so each patch's apply
			// runs there and the interface waits until it returns; only coverage and stats then
			// confirm with an information dialog.
			new CPatch_AutoCorrectCoverage().apply();
			// showErrorMessage is called here with INFORMATION_MESSAGE and no resolution text,
			// giving a success notice rather than an error.
			CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(),
					                AppContext.localization.getTerm("menu.tools.Check_coverage"),
					                AppContext.localization.getTerm("label.Task_completed_successfully"),
                                    JOptionPane.INFORMATION_MESSAGE);
			
		} else if (menuItem == checkStatsItem) {			     			    	 
			
			new CPatch_RemoveDuplicateStats().apply();
			CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(),
					                AppContext.localization.getTerm("menu.tools.Check_stats"),
					                AppContext.localization.getTerm("label.Task_completed_successfully"),
                                    JOptionPane.INFORMATION_MESSAGE);
			
		} else if (menuItem == checkFormattedStringsItem) {			     			    	 
			
			// The remaining patch branches only call apply and show nothing themselves.
			new CPatch_CheckFormattedStrings().apply();
			
		} else if (menuItem == checkTimeshiftingDataItem) {			     			    	 
			
			new CPatch_CheckTimeshiftingData().apply();
			
		} else if (menuItem == deleteOrphanEmbeddedImagesItem) {			     			    	 
			
			new CPatch_DeleteOrphanEmbeddedImages().apply();
			
		} else if (menuItem == deleteOrphanAttachmentsItem) {			     			    	 
			
			new CPatch_DeleteOrphanAttachments().apply();
			
		} else if (menuItem == fixTestsExecutabilityItem) {			     			    	 
			
			// The two auto-correct patches are constructed with true, while every other patch here
			// takes no argument.
			new CPatch_AutoCorrectTestExecutability(true).apply();
			
		} else if (menuItem == fixFoldersParentalityItem) {			     			    	 
			
			new CPatch_AutoCorrectFolderParentality(true).apply();
			
		} else if (menuItem == enableSpecificationTreeItem) {			     			    	 
			
			new CPatch_EnableSpecificationTree().apply();
			
		} else if (menuItem == disableSpecificationTreeItem) {			     			    	 
			
			new CPatch_DisableSpecificationTree().apply();				
			
		} else if (menuItem == auditLogItem) {			 
			
			// Audit and signature logs open screens; their enabled state from the constructor is
			// the only gate this class applies.
			PanelNavigator.showAuditLog();
			 
		} else if (menuItem == signatureLogItem) {			 
			
			PanelNavigator.showSignatureLog();
			
		} else if (menuItem == runAllHistorizationItem) {			 
			
			// The historization item starts category statistics through PanelNavigator.
			PanelNavigator.startCategoryStats();
			
		} else if (menuItem == documentationItem) {
												
			// Link items open a fixed address in the system browser through CUtils.openBrowser;
			// nothing is checked before opening.
			CUtils.openBrowser("http://www.vendor.example/documentation/user_guide/introduction.html");
						
		} else if (menuItem == importModelsItem) {			 
						
			// Models and glossaries imports open their own screens through PanelNavigator.
			PanelNavigator.showModelsScreen();
			 
		} else if (menuItem == importGlossariesItem) {
			
			PanelNavigator.showGlossariesScreen();
			
		} else if (menuItem == aboutItem) {
			
			// About shows the about box and is the one Help item that stays enabled offline.
			PanelNavigator.showAboutBox();
			
		} else if (menuItem == bootstrapItem) {
				               
            CUtils.openBrowser("http://www.training.example/training/bootstrap/");
			
		} else if (menuItem == eLearningItem) {
			
			// A language code of exactly fr picks one training address; every other language, with
			// no case folding, gets the other.
			if (AppContext.localization.getLanguage().equals("fr")) {	                		 	 
				CUtils.openBrowser("http://www.training.example/training/fr/");
				
			} else {            		
				CUtils.openBrowser("http://www.training.example/training/us/");
			}     		
			
		} else if (menuItem == changelogItem) {
			
			CUtils.openBrowser("http://www.vendor.example/support/changelog.html");
			
		} else if (menuItem == developLauncherItem) {
			
			CUtils.openBrowser("https://www.vendor.example/documentation/developer_guide/introduction.html");
			
		} else if (menuItem == paperReportItem) {
			
			CUtils.openBrowser("https://www.vendor.example/documentation/developer_guide/paper_report.html");			
			
		} else if (menuItem == launchersItem) {
			
			CUtils.openBrowser("https://www.vendor.example/documentation/launchers/introduction.html");
			
		} else if (menuItem == contactUsItem) {
			
			CUtils.openBrowser("https://www.vendor.example/contact.html");
			
		} else {	    		
			
			// Reached only by a source that matches no stored field; the click is traced and
			// otherwise ignored.
			CTraceUtils.trace((short) 2,
	                          AppContext.traceLevel,
	                          true,
	                          TRACE_CLASS_HEADER,
	                          "item not identified)");

		}
	    	     	
	}	
	
}
