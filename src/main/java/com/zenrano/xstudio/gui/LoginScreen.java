package com.zenrano.xstudio.gui;

import acme.AccessRightsEncoder;
import acme.AppSettings;
import acme.DatabaseSetup;
import acme.DelimitedIdPair;
import acme.UserDisabledEmailThread;
import acme.ErrorHandler2;
import acme.ImportTask;
import acme.PanelNavigator;
import acme.PasswordEncoder;
import acme.ServiceLocator;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.w3c.dom.NodeList;

/**
 * One instance owns one login dialog, its input fields and a failed-attempt counter, and handles
 * both button clicks itself as the ActionListener. The authentication and access-loading helpers
 * are static; loginUser takes an optional dialog and prints a short error line on standard error
 * when that dialog is null.
 */
public class LoginScreen implements ImportTask, ActionListener {
	// languages the login screen offers besides the user's own (the languages of the bundle)
	private static final String[] languageNames = {CLocalizationUtils.EN_EN_LANGUAGE, CLocalizationUtils.FR_FR_LANGUAGE, CLocalizationUtils.IT_IT_LANGUAGE,
		CLocalizationUtils.ES_ES_LANGUAGE, CLocalizationUtils.DE_DE_LANGUAGE, CLocalizationUtils.ZH_CN_LANGUAGE, CLocalizationUtils.PL_PL_LANGUAGE,
		CLocalizationUtils.NL_NL_LANGUAGE, CLocalizationUtils.KO_KR_LANGUAGE};
	/**
	 * Created by buildLoginGui and not by the constructor, so these fields stay null until it has
	 * run; submitLogin reads all three and so can only work once the dialog has been built.
	 */
	JTextField usernameField;
	JPasswordField passwordField;
	/**
	 * Holds the placeholder entry followed by the nine languageNames; its selected string goes
	 * unchanged to loginUser, which treats the placeholder as a request for the language stored
	 * for the user.
	 */
	JComboBox<String> languageComboBox;
	
	/**
	 * Created once in the constructor and kept after dispose: submitLogin still passes it as the
	 * owner of the error messages it shows after the login has succeeded.
	 */
	private final JDialog loginDialog;
	/**
	 * Compared by identity in actionPerformed to tell the two clicks apart, since this object
	 * listens to both buttons.
	 */
	JButton submitButton, cancelButton;
	
	/**
	 * Static and shared by loginUser and checkCredentials: each internal-password check replaces
	 * it with an encoder built from the stored encoded password, so it holds the one from the most
	 * recent check of any user.
	 */
	private static PasswordEncoder integratedAuth;
	
	/**
	 * Starts as an empty string and is only replaced by a value from AppSettings or the reader, so
	 * buildLoginGui can call trim on it when deciding where the focus goes.
	 */
	String lastUser;
	
	/**
	 * Counts failed loginUser calls for this dialog only and is never reset here; a missing or
	 * disabled account is rejected before loginUser runs and does not count. Once it reaches the
	 * configured maximum the account is disabled.
	 */
	int failedAttempts = 0;
	
	public LoginScreen() {
		// The dialog is kept above other windows so the login stays visible while the rest of
		// startup waits on it.
		loginDialog = new IconDialog(false);
		loginDialog.setAlwaysOnTop(true);
		
		CStudioMain.applyAppTitle(false);
		
		// The title is the application name followed by a fixed version label written into this
		// string.
		loginDialog.setTitle(AppSettings.appName + " v" + "12sp21 build#15829-269");
		
		// get the last user who logged in, just in case we will have to put it as default...
		lastUser = "";
		// Prefilling the username happens only when the configuration asks to remember the last
		// user; otherwise the field starts empty.
		if(AppSettings.applicationConfigBackup.isRememberLastUserInLoginScreen()) {
			// loginUser writes the login into AppSettings.currentBuildName, so a non-empty value
			// means a login already happened in this process and that name is reused. Otherwise
			// the reader supplies the last user stored for the agent
			// AppSettings.currentProjectName, the same key loginUser passes to
			// updateAgentLastUserName after a successful login.
			if(AppSettings.currentBuildName != null && AppSettings.currentBuildName.length() > 0) {
				lastUser = AppSettings.currentBuildName;
			}
			else {
				lastUser = ServiceLocator.getReader().getLastUser(AppSettings.currentProjectName);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "last user logged in from agent " + AppSettings.currentProjectName + ": " + lastUser);
			}
		}
	}
	
	/**
	 * Build and display the login GUI.
	 */
	public void buildLoginGui() {
		// logo icon
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "building login GUI...");
		// The logo is looked up as a class-path resource; if it is missing, url is null and the
		// getFile call in the trace below throws a NullPointerException, so the image has to be
		// packaged with the application.
		URL url = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/Login.png");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "got image icon from URL " + url.getFile());
		JLabel imageLabel = new JLabel(new ImageIcon(url));
		
		// submit button
		SolidColorIcon icon1 = new SolidColorIcon(IConstantsStyle.LOGO_GREEN, 190, 40);
		// With the border and content area switched off, the 190 by 40 solid-color icon becomes
		// the visible face of the button and the centered text is drawn on top of it; the cancel
		// button below is styled the same way with the red color.
		submitButton = new JButton("SUBMIT", icon1);
		submitButton.addActionListener(this);
		submitButton.setOpaque(true);
		submitButton.setForeground(Color.white);
		submitButton.setBorderPainted(false);
		submitButton.setContentAreaFilled(false);
		submitButton.setFocusPainted(false);
		submitButton.setFont(IConstantsStyle.FONT_BIG_PLAIN);
		submitButton.setHorizontalTextPosition(SwingConstants.CENTER);
		submitButton.setVerticalTextPosition(SwingConstants.CENTER);
		submitButton.setVisible(true);
		
		// cancel button
		SolidColorIcon icon2 = new SolidColorIcon(IConstantsStyle.LOGO_RED, 190, 40);
		// Both buttons register this object as their listener; actionPerformed distinguishes them
		// by comparing the event source with these two fields.
		cancelButton = new JButton("CANCEL", icon2);
		cancelButton.addActionListener(this);
		cancelButton.setOpaque(true);
		cancelButton.setForeground(Color.white);
		cancelButton.setBorderPainted(false);
		cancelButton.setContentAreaFilled(false);
		cancelButton.setFocusPainted(false);
		cancelButton.setFont(IConstantsStyle.FONT_BIG_PLAIN);
		cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		cancelButton.setVerticalTextPosition(SwingConstants.CENTER);
		cancelButton.setVisible(true);
		
		// The buttons sit in a centered FlowLayout row with a 20-pixel horizontal strut between
		// them.
		JPanel subBox0 = new JPanel(new FlowLayout());
		subBox0.add(submitButton);
		subBox0.add(Box.createHorizontalStrut(20));
		subBox0.add(cancelButton);
		
		// One 444 by 40 size is set as minimum, preferred and maximum on every label and input
		// below, so the page-axis BoxLayout cannot stretch them to the panel width and all rows
		// keep the same width.
		Dimension d = new Dimension(444, 40);

		// These scale values are printed to standard error before the user chooses anything;
		// scaleX is recomputed from the user's zoom preference only after a successful login in
		// submitLogin.
		System.err.println("login - dpi         = " +  AppSettings.screenDpi);
		System.err.println("login - autoScaling = " +  AppSettings.scaleY);
		System.err.println("login - scaling     = " +  AppSettings.scaleX);
		
		// Labels are centered both inside their own box (SwingConstants.CENTER) and within the
		// column (CENTER_ALIGNMENT), which together keep each caption over the middle of its
		// field.
		JLabel usernameLabel = new JLabel("USERNAME", SwingConstants.CENTER);
		usernameLabel.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
		usernameLabel.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);
		usernameLabel.setMinimumSize(d);
		usernameLabel.setPreferredSize(d);
		usernameLabel.setMaximumSize(d);
		usernameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		JLabel passwordLabel = new JLabel("PASSWORD", SwingConstants.CENTER);
		passwordLabel.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
		passwordLabel.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);
		passwordLabel.setMinimumSize(d);
		passwordLabel.setPreferredSize(d);
		passwordLabel.setMaximumSize(d);
		passwordLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		JLabel languageLabel = new JLabel("LANGUAGE", SwingConstants.CENTER);
		languageLabel.setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
		languageLabel.setFont(IConstantsStyle.FONT_BIGGER_PLAIN);
		languageLabel.setMinimumSize(d);
		languageLabel.setPreferredSize(d);
		languageLabel.setMaximumSize(d);
		languageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// The username is prefilled with lastUser, which may be empty.
		usernameField = new JTextField(lastUser);
		usernameField.setForeground(IConstantsStyle.COLOR_VERY_DARK_GREY);
		usernameField.setFont(IConstantsStyle.FONT_BIG_PLAIN);
		usernameField.setMinimumSize(d);
		usernameField.setPreferredSize(d);
		usernameField.setMaximumSize(d);
		// The 10-pixel left and right margins keep typed text off the field edges; the password
		// field and the combo box renderer get the same inset.
		usernameField.setMargin(new Insets(0, 10, 0, 10));
		usernameField.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// JPasswordField hands back its content as a char array; submitLogin turns that into a
		// String before passing it to loginUser.
		passwordField = new JPasswordField();
		passwordField.setForeground(IConstantsStyle.COLOR_VERY_DARK_GREY);
		passwordField.setFont(IConstantsStyle.FONT_BIG_PLAIN);
		passwordField.setMinimumSize(d);
		passwordField.setPreferredSize(d);
		passwordField.setMaximumSize(d);
		passwordField.setMargin(new Insets(0, 10, 0, 10));
		passwordField.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// The array is one longer than languageNames: index 0 holds the placeholder and indexes 1
		// to 9 receive the copy, giving ten choices. loginUser compares the selected item with the
		// same placeholder text case-insensitively, so both literals have to stay identical.
		String[] langs = new String[languageNames.length + 1];
		langs[0] = "[user's language]";
		System.arraycopy(languageNames, 0, langs, 1, languageNames.length);
		languageComboBox = new JComboBox<String>(langs);
		// Selecting the placeholder by default means a user who never touches the box gets the
		// language stored in their account.
		languageComboBox.setSelectedItem("[user's language]");
		languageComboBox.getEditor().getEditorComponent().setBackground(Color.white);
		((JTextField)languageComboBox.getEditor().getEditorComponent()).setBackground(Color.YELLOW);
		// Making the box unfocusable keeps keyboard focus on the two text fields, so typing and
		// the Enter key act on them.
		languageComboBox.setFocusable(false);
		// Six visible rows for ten entries means the popup list scrolls.
		languageComboBox.setMaximumRowCount(6);
		languageComboBox.setBackground(Color.white);
		languageComboBox.setForeground(IConstantsStyle.COLOR_VERY_DARK_GREY);
		languageComboBox.setFont(IConstantsStyle.FONT_BIG_PLAIN);
		languageComboBox.setMinimumSize(d);
		languageComboBox.setPreferredSize(d);
		languageComboBox.setMaximumSize(d);
		
	    // set the margins of the contents of the combo box
	    JLabel listRenderer = (JLabel) languageComboBox.getRenderer();
	    // The cast relies on the default combo renderer being a JLabel subclass, as Swing's basic
	    // renderer is; installing a different renderer would make it fail.
	    listRenderer.setBorder(new EmptyBorder(0, 10, 0, 10));
	    
	    JTextField field = (JTextField) languageComboBox.getEditor().getEditorComponent();
	    field.setMargin(new Insets(0, 10, 0, 10));
	    field.setForeground(Color.green);
		
		// Centering the box on the column's axis matches the labels and fields above it.
		languageComboBox.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		JPanel subBox1 = new JPanel();
		// Column order from top: a 40-pixel gap, then the username, password and language rows
		// each preceded by its label, 20-pixel gaps between rows and a 140-pixel gap at the
		// bottom.
		subBox1.setLayout(new BoxLayout(subBox1, BoxLayout.PAGE_AXIS));
		subBox1.add(Box.createVerticalStrut(40));
		subBox1.add(usernameLabel);
		subBox1.add(usernameField);
		subBox1.add(Box.createVerticalStrut(20));
		subBox1.add(passwordLabel);
		subBox1.add(passwordField);
		subBox1.add(Box.createVerticalStrut(20));
		subBox1.add(languageLabel);
		subBox1.add(languageComboBox);
		subBox1.add(Box.createVerticalStrut(140));
		
		// Paint the JDialog
		JPanel pa = new JPanel(new BorderLayout());
		// A 15-pixel empty border surrounds the layout: logo on top, the field column in the
		// center and the button row at the bottom.
		pa.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		pa.add(imageLabel, BorderLayout.NORTH);
		pa.add(subBox1, BorderLayout.CENTER);
		pa.add(subBox0, BorderLayout.SOUTH);
		
		loginDialog.getContentPane().setLayout(new BorderLayout());
		loginDialog.getContentPane().add(pa, BorderLayout.CENTER);
		// The dialog has a fixed 550 by 700 pixel size and cannot be resized, so the layout built
		// from fixed row sizes and struts is not stretched; a null reference component centers it
		// on the screen.
		loginDialog.setSize(550, 700);
		loginDialog.setResizable(false);
		loginDialog.setLocationRelativeTo(null);
		loginDialog.toFront();
		loginDialog.addWindowListener(new LoginWindowListener(this));

		// focus on Password field if username has already been set
		if(lastUser.trim().length() > 0) {
			// trim() treats a username made only of blanks as empty, so such a name does not move
			// the focus to the password field.
			passwordField.requestFocus();
		}
		
		// set the default button
		loginDialog.getRootPane().setDefaultButton(submitButton);
		
		// The dialog is made visible last, once every component, the window listener and the
		// default button are in place; from then on the Enter key presses SUBMIT anywhere in the
		// dialog.
		loginDialog.setVisible(true);
	}
	
	/**
	 * Returns the single dialog created in the constructor, whether or not it is still shown.
	 */
	public JDialog getDialog() {
		return loginDialog;
	}
	
	/**
	 * Submit the login credentials for verification and launch the application.
	 */
	public void submitLogin() {
		// Inputs are read at click time; the password array becomes a String and the combo item is
		// either the placeholder or one of the language names.
		String username = usernameField.getText();
		String password = new String(passwordField.getPassword());
		String language = (String)languageComboBox.getSelectedItem();
		
		// wait cursor
    	loginDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
    	// step 1: check the user exists and is not disabled
    	String userId = ServiceLocator.getReader().getUserId(username);
    	// The reader returns an empty id for an unknown username, so the test relies on a non-null
    	// result; each early return here resets the wait cursor first and leaves the dialog open
    	// without counting a failed attempt.
    	if(userId.length() == 0) {
    		// reset the default cursor
    		loginDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		CUtils.showErrorMessage(loginDialog, AppSettings.localization.getTerm("error.title.Invalid_credentials"), AppSettings.localization.getTerm("error.content.Not_existing_account"), AppSettings.localization.getTerm("error.resolution.Set_valid_username"), 0);
    		return;
    	}
    	// An empty enabled-user name marks a disabled account; this pre-check stops disabled users
    	// before loginUser runs and before any attempt is counted.
    	if(ServiceLocator.getReader().getEnabledUserName(userId).length() == 0) {
    		// reset the default cursor
    		loginDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		CUtils.showErrorMessage(loginDialog, AppSettings.localization.getTerm("error.title.Invalid_credentials"), AppSettings.localization.getTerm("error.content.Disabled_account"), AppSettings.localization.getTerm("error.resolution.Set_valid_username"), 0);
    		return;
    	}
    	
    	// step 2: check the password
    	boolean b = loginUser(username, password, language, loginDialog);
    	// Only a false result from loginUser counts toward the lockout. loginUser has already
    	// shown its own error message for the failure, so the code below adds just the lockout
    	// handling or the remaining-tries warning.
    	if(b == false) {
    		failedAttempts++;
    		// A maximum of 0 or less switches lockout off. With a maximum of 3, the first and
    		// second failures leave failedAttempts at 1 and 2 and take the else branch, while the
    		// third reaches 3 >= 3 and disables the account.
    		if(AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() > 0 && failedAttempts >= AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()) {
    			// reset the default cursor
    			loginDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    			// A blank id ends here without disabling anything or leaving the application.
    			if(userId.trim().length() <= 0) {
    				return;
    			}
    			// disable the user account too!
	    		ServiceLocator.getUpdater().updateUserEnabled(userId, "0");
				// The recipient of the notice is read with getUserEmail for the fixed id "10", not
				// for the locked user.
				String dest = ServiceLocator.getReader().getUserEmail("10");
    			
				// The notice body is a small XML fragment carrying the username and a reason that
				// quotes the limit, for example "Number of attempts to login reached the limit of
				// 3 tries!" for a maximum of 3; the username is inserted as typed.
				StringBuffer sbMessage = new StringBuffer();
				sbMessage.append("<username>" + username + "</username>");
				sbMessage.append("<reason>Number of attempts to login reached the limit of " + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() + " tries!</reason>");
	    		// The notice runs on its own thread, started here and not joined, so the error
	    		// message and the PanelNavigator call below do not wait for it.
	    		UserDisabledEmailThread emailSender = new UserDisabledEmailThread(dest, new Vector<>(), true, false, sbMessage.toString());
	    		emailSender.start();          
    			// The lockout message passes the configured maximum as a parameter of the
    			// localized term.
    			CUtils.showErrorMessage(loginDialog, AppSettings.localization.getTerm("error.title.Invalid_password"), AppSettings.localization.getTerm("error.content.Nb_login_exceeded_max_tries", "" + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()), AppSettings.localization.getTerm("error.resolution.Ask_admin_to_reeable_account"), 0);
            	// Control then goes to PanelNavigator.exitApplication(true, false) without
            	// disposing the dialog first.
            	PanelNavigator.exitApplication(true, false);        		
    		}
    		else {
    			// reset the default cursor
    			loginDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    			// display remaining attempts if they still have a significant (>0) number
    			if(AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() > 0 && failedAttempts > 0 && AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() - failedAttempts > 0) {
    				// The warning passes the remaining count and the maximum: with a maximum of 5
    				// after two failures it reports 3 remaining of 5. No warning appears when the
    				// maximum is 0 or when no tries are left.
    				CUtils.showErrorMessage(loginDialog, AppSettings.localization.getTerm("error.title.Invalid_password"), AppSettings.localization.getTerm("warning.content._You_have_remaining_tries", "" + (AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() - failedAttempts), "" + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()), 0);
    			}
	    		// Returning keeps the dialog open with its fields as typed, so the user can try
	    		// again.
	    		return;
    		}
    	}

    	// The dialog is disposed only once loginUser has succeeded; the messages shown later still
    	// name it as their owner.
    	loginDialog.dispose();
    	
		// step 3: check password expiration delay
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "checking password expiration delay...");
		// Password age is checked only for auth type "0" and only when a positive expiration delay
		// is configured; users with auth type "1" (LDAP in loginUser) skip it.
		if(ServiceLocator.getReader().getAuthType(userId).equals("0") == true && AppSettings.applicationConfigBackup.getPasswordExpirationDelay() > 0) {
			// this case only occurs for internal authentication with a password expiration delay
			String lastUpdateDate = ServiceLocator.getReader().getPasswordDate(userId);
			// A null or blank stored date is replaced by CCalendarUtils.UNKNOWN_START_DATE, so the
			// expiry comparison below still has a date to work from.
			if(lastUpdateDate == null || lastUpdateDate.trim().equals("")) {
				// set to default date as unknown
				lastUpdateDate = CCalendarUtils.calendarToSimpleString(CCalendarUtils.UNKNOWN_START_DATE);
			}
			Calendar c = CCalendarUtils.stringToCalendar(lastUpdateDate);
			
			// For a Gregorian calendar, add on the day-of-week field moves the date by whole days,
			// so the delay counts in days: with a delay of 90, the password expires 90 days after
			// its stored change date.
			c.add(Calendar.DAY_OF_WEEK, AppSettings.applicationConfigBackup.getPasswordExpirationDelay());
			
			// If the current time from getTimezonedInstance is past that limit, the user is told
			// and sent to the password editor; startup then carries on with the steps below, since
			// there is no return here.
			if(CCalendarUtils.getTimezonedInstance().after(c)) {
				// display error and launch Password Editor
				loginDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				CUtils.showErrorMessage(loginDialog, AppSettings.localization.getTerm("error.title.Invalid_password"), AppSettings.localization.getTerm("error.content.Password_too_old"), AppSettings.localization.getTerm("error.resolution.Set_new_password"), 0);
				PanelNavigator.showEditPassword(userId, username);
			}
		}
		
		// step 3: check requirement database availability
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", ">>> checking updated requirement settings...");
		// A failed requirement-database connection does not stop startup: requirements are
		// switched off in AppSettings for this session and the user is told to fix the
		// preferences.
		if(DatabaseSetup.connectRequirementDatabases() != DatabaseSetup.RESULT_OK) {			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "disabling temporarily requirements (user developments to fix it afterwards)...");
			AppSettings.requirementsEnabled = false;
			CUtils.showErrorMessage(loginDialog, AppSettings.localization.getTerm("error.title.Incorrect_user_preferences"), AppSettings.localization.getTerm("error.content.Incorrect_user_preferences"), AppSettings.localization.getTerm("error.resolution.Fix_user_preferences_requirement"), 0);
		}			

		// step 4: check bug tracking database availability
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", ">>> checking updated bug-tracking settings...");
		// Bug tracking is handled the same way: on failure it is switched off for the session and
		// the preferences message names bug tracking.
		if(DatabaseSetup.connectBugTrackingDatabases() != DatabaseSetup.RESULT_OK) {			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "disabling temporarily bug-tracking (user developments to fix it afterwards)...");
			AppSettings.bugTrackingEnabled = false;
			CUtils.showErrorMessage(loginDialog, AppSettings.localization.getTerm("error.title.Incorrect_user_preferences"), AppSettings.localization.getTerm("error.content.Incorrect_user_preferences"), AppSettings.localization.getTerm("error.resolution.Fix_user_preferences_bugtracking"), 0);
		}			

		// step 5: check settings are OK to start
		boolean settingsAreMissing = false;
		// The following block writes all loaded configuration properties to standard error, one
		// section per area, and records in settingsAreMissing whether a needed properties object
		// is absent.
		System.err.println("--------------------------------------------------------------------------------");
		System.err.println("APPLICATION settings:");
		// A null application properties object marks the settings as missing; otherwise the
		// properties are listed, followed by three values that the printed labels mark as coming
		// only from user preferences.
		if(AppSettings.applicationConfigBackup.getProperties() != null) {
			AppSettings.applicationConfigBackup.getProperties().list(System.err);
			System.err.println("- (only from user preferences) feature.zoom=" + AppSettings.applicationConfigBackup.getZoom());
			System.err.println("- (only from user preferences) feature.font_size=" + AppSettings.applicationConfigBackup.getFontSize());
			System.err.println("- (only from user preferences) feature.download_already_existing_files_default_mode=" + AppSettings.applicationConfigBackup.getDownloadAlreadyExistingFilesDefaultMode());
		}
		else {
			System.err.println("NOT EXISTING!");
			settingsAreMissing = true;
		}			
		System.err.println("--------------------------------------------------------------------------------");			
		// A requirement or bug-tracking area switched off by a failed connection above is reported
		// as disabled and does not count as missing; only an enabled area with null properties
		// sets the flag.
		if(AppSettings.requirementsEnabled == true) {	
			System.err.println("REQUIREMENTS settings:");
			if(AppSettings.requirementConfigBackup.getProperties() != null) {
				AppSettings.requirementConfigBackup.getProperties().list(System.err);
			}
			else {
				System.err.println("NOT EXISTING!");
				settingsAreMissing = true;
			}			
		}
		else {
			System.err.println("REQUIREMENTS DISABLED UNTIL SETTINGS ARE FIXED!");			
		}
		System.err.println("--------------------------------------------------------------------------------");
		if(AppSettings.bugTrackingEnabled == true) {
			System.err.println("BUGTRACKING settings:");
			if(AppSettings.bugTrackingConfigBackup.getProperties() != null) {
				AppSettings.bugTrackingConfigBackup.getProperties().list(System.err);
			}
			else {
				System.err.println("NOT EXISTING!");			
				settingsAreMissing = true;
			}			
		}
		else {
			System.err.println("BUGTRACKING DISABLED UNTIL SETTINGS ARE FIXED!");			
		}
		System.err.println("--------------------------------------------------------------------------------");
		// When anything is missing, control goes to PanelNavigator.exitApplication(true, false),
		// the same call the lockout path makes; if that call returns, the steps below still run.
		if(settingsAreMissing == true) {
    		// display Settings Panel
        	PanelNavigator.exitApplication(true, false);
		}
		
		// step 6: adjust font size depending on user's preferences
		// x-resolution set in user's preferences
		if(AppSettings.applicationConfigBackup.zoom != 0) {
			// The zoom preference is a percentage: 125 gives a scaleX of 1.25. Both operands are
			// cast to float because integer division would give 125 / 100 = 1. A zoom of 0 means
			// not set and falls back to scaleY.
			AppSettings.scaleX = (float)  AppSettings.applicationConfigBackup.zoom / (float) 100;
		}
		else {
			// default x-scale is set on default y-scale
			AppSettings.scaleX = AppSettings.scaleY;
		}
		// Fonts are rescaled with the resulting scaleX and the user's font size; the trace then
		// reports the size of AppSettings.normalPlainFont after the change.
		ErrorHandler2.applyFontScale(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "ajusted (login) normal plain font: " + AppSettings.normalPlainFont.getSize());
		
		// step 7: finalize initialization
		// set default sort mode on trees
		int defaultSortMode = 2;
		// Tree sorting defaults to mode 2; only the exact preference "Per id" selects mode 1, and
		// a null preference keeps 2.
		if(AppSettings.applicationConfigBackup.treesPreferredSortType != null && AppSettings.applicationConfigBackup.treesPreferredSortType.equals("Per id")) {
			defaultSortMode = 1;
		}
		// All twelve status-code fields below receive the same chosen sort mode, each cast to
		// short.
		AppSettings.pendingStatusCode = (short) defaultSortMode;
		AppSettings.passedStatusCode = (short) defaultSortMode;
		AppSettings.failedStatusCode = (short) defaultSortMode;
		AppSettings.blockedStatusCode = (short) defaultSortMode;
		AppSettings.skippedStatusCode = (short) defaultSortMode;
		AppSettings.notRunStatusCode = (short) defaultSortMode;
		AppSettings.nonApplicableStatusCode = (short) defaultSortMode;
		AppSettings.unknownStatusCode = (short) defaultSortMode;
		AppSettings.warningStatusCode = (short) defaultSortMode;
		AppSettings.inProgressStatusCode = (short) defaultSortMode;
		AppSettings.abortedStatusCode = (short) defaultSortMode;
		AppSettings.cancelledStatusCode = (short) defaultSortMode;
		
		// localize aliases
		AppSettings.stepByStepViewLabel = AppSettings.localization.getTerm("label.launcher.alias.manual");
		AppSettings.simpleSequentialViewLabel = AppSettings.localization.getTerm("label.launcher.alias.simple_manual");
		AppSettings.tabularTestCaseViewLabel = AppSettings.localization.getTerm("label.launcher.alias.tabular_manual");
		AppSettings.tabularStepViewLabel = AppSettings.localization.getTerm("label.launcher.alias.tabular_step_manual");
		AppSettings.treeStepViewLabel = AppSettings.localization.getTerm("label.launcher.alias.tree_step_manual");

		// update image icons
		ElementIconLoader.loadAll();

		// Start task
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "------------------------------------------------------------");
		// The rest happens later: StudioStopTask is queued with this instance on the Swing event
		// dispatch thread through invokeLater, and submitLogin returns before it runs.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Create the GUI and run the swing application in the EDT");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "------------------------------------------------------------");
		// activate the application in the EDT
		SwingUtilities.invokeLater(new StudioStopTask(this));
	}

	/**
	 * Stop the current login process and exit.
	 */
	public void cancelLogin() {		
		// Cancel disposes the dialog and then ends the whole JVM with status 0, so nothing after
		// the login screen runs.
		loginDialog.dispose();

		System.exit(0);
	}
	
	/**
	 * Authenticates login and password and, on success, loads the user's whole session state into
	 * AppSettings; it returns false at the first failed check. dialog is the owner for error
	 * messages, or null to print a short line on standard error instead. language is the combo-box
	 * text, either the placeholder or a language name.
	 */
	public static boolean loginUser(String login, String password, String language, JDialog dialog) {
		
		// Error messages use a fixed English localization, because the user's chosen language is
		// only loaded near the end of this method.
		CLocalization tempLocalization = new CLocalization("XSTUDIO", "en", "US");
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", login + " logging in...");
		// These globals are written before any check and stay set even when the method returns
		// false: currentBuildName gets the login and currentCampaignName the password. The
		// internal check and the language lookup below read currentBuildName rather than the
		// parameter.
		AppSettings.currentBuildName = login;
		AppSettings.currentCampaignName = password;

		// built-in configuration
		String userId = ServiceLocator.getReader().getUserId(AppSettings.currentBuildName);
		// The existence check is repeated here because this method can be called without the GUI
		// pre-checks of submitLogin.
		if(userId.length() == 0) {
			// Unsuccessful, the username doesn't exist
			if(dialog == null) {
				// With no dialog, each failure prints one fixed line starting with ERROR on
				// standard error, which is how callers without a GUI see the reason.
				System.err.println("ERROR: Invalid_credentials");
			}
			else {
				CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_credentials"), tempLocalization.getTerm("error.content.Invalid_username"), tempLocalization.getTerm("error.resolution.Set_valid_username"), 0);
			}
			return false;
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "User logging in Id: " + userId);
		
		// set the current user
		AppSettings.setCurrentUser(userId);
		
		// setCurrentUser has already switched the current user before any password is verified.
		// Group membership comes back as XML; the XPath //@id collects every id attribute in
		// document order, and that order matters because the first id later selects the profile.
		String result = ServiceLocator.getReader().getUserGroupsXml(userId);
		NodeList resultIds = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(result), "//@id");
		Vector<String> currentUserRoles = new Vector<String>();
		for(int i=0; i<resultIds.getLength(); i++) {
			currentUserRoles.add(resultIds.item(i).getNodeValue());
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Currently member of user groups: " + currentUserRoles);
		// Roles are stored before the enabled flag is checked, so a disabled user's groups are
		// already in AppSettings when false is returned.
		AppSettings.setAllowedRoles(currentUserRoles);
		
		// AppSettings.currentPluginName is filled with the user's e-mail address from the reader.
		AppSettings.currentPluginName = ServiceLocator.getReader().getUserEmail(userId);
		
		// Verify the account is valid
	    if(ServiceLocator.getReader().getEnabledUserName(userId).length() == 0) {
	    	// Unsuccessful, this username is disabled
	    	if(dialog == null) {
				System.err.println("ERROR: Invalid_credentials");
	    	}
	    	else {
	    		CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_credentials"), tempLocalization.getTerm("error.content.Disabled_account"), tempLocalization.getTerm("error.resolution.Set_valid_username"), 0);
	    	}
			return false;
	    }
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "enabled user");

		// Auth type "1" selects an LDAP bind; any other value, including "0", takes the internal
		// password check in the else branch.
		if(ServiceLocator.getReader().getAuthType(userId).equals("1")) {
			
			// check expected version of plugins
			if(AppSettings.pluginVersions != null) {
				// When plugin versions are known, a missing entry for the plugin key checked here
				// rejects the LDAP user; when AppSettings.pluginVersions is null the check is
				// skipped and the bind is attempted anyway.
				if (AppSettings.pluginVersions.get("ZENRANO_SSO") == null) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "--------------------------------------");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "LDAP Integration module not available!");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "--------------------------------------");
			    	if(dialog == null) {
						System.err.println("ERROR: Invalid_credentials");
			    	}
			    	else {
			    		CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_credentials"), tempLocalization.getTerm("error.content.Disabled_account"), tempLocalization.getTerm("error.resolution.Set_valid_username"), 0);
			    	}
			    	return false;
				}
			}
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Authenticating the LDAP user...");
			// The bind uses the distinguished name stored on the user record, not the typed login.
			String distinguishedName = ServiceLocator.getReader().getLdapDn(userId);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "LDAP user distinguished name: " + distinguishedName);
			boolean isAuthenticated = false;
			DirContext ctx = null;
			try {
				Hashtable<String, String> env = new Hashtable<String, String>();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "LDAP context configuration:");
				// The JNDI environment asks the JDK's LDAP context factory for a simple bind at
				// the configured URL with the stored distinguished name and the typed password;
				// the trace lines print every entry but mask the credentials.
				env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				env.put(Context.PROVIDER_URL, AppSettings.applicationConfigBackup.getLdapConnectionUrl());
				env.put(Context.SECURITY_AUTHENTICATION, "simple");
				env.put(Context.SECURITY_PRINCIPAL, distinguishedName);
				env.put(Context.SECURITY_CREDENTIALS, password);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- INITIAL_CONTEXT_FACTORY : [" + env.get(Context.INITIAL_CONTEXT_FACTORY) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- PROVIDER_URL            : [" + env.get(Context.PROVIDER_URL) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- SECURITY_AUTHENTICATION : [" + env.get(Context.SECURITY_AUTHENTICATION) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- SECURITY_PRINCIPAL      : [" + env.get(Context.SECURITY_PRINCIPAL) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- SECURITY_CREDENTIALS    : [hidden]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "initializing LDAP context...");

				// Creating InitialDirContext with these settings performs the bind, so reaching
				// the next line means the directory accepted the name and password; any rejection
				// or connection error throws into the catch below and leaves isAuthenticated
				// false.
				ctx = new InitialDirContext(env);  // Create the initial directory context
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "LDAP context: " + ctx);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "initialization of the LDAP context ok");
				isAuthenticated = true;

				// reject empty passwords (unauthenticated bind)
				if(password.length() == 0) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "For security reasons, XStudio does NOT allow \"unauthenticated bind\"!");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "Null password are not accepted either");
					isAuthenticated = false;
				}
			}
			catch(Throwable t) {
				// Catching Throwable turns any failure, checked or not, into a rejected login with
				// the reason traced, instead of letting it propagate to the caller.
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "couldn't initialize the LDAP context: " + t);
			}
			// The context is closed whether or not the password was accepted; it serves only to
			// prove the bind and is not kept for later lookups.
			if(ctx != null) {
				try {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "closing context...");
					ctx.close();
				} catch (NamingException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "couldn't close the LDAP context!");
				}
			}

			// Every LDAP failure reports the same invalid username-or-password message, without
			// saying which part failed.
			if(isAuthenticated == false) {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_credentials");
				}
				else {
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_credentials"), tempLocalization.getTerm("error.content.Invalid_username_password"), tempLocalization.getTerm("error.resolution.Set_valid_password"), 0);
				}
				return false;
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Authentication succeeded");
			}
		}
		else {  // no LDAP, standard authentication
			// Verify the password is valid
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Authenticating the integrated user...");
			// The stored encoded password is read by login name and wrapped in a PasswordEncoder
			// held in the shared integratedAuth field.
			String tempPassword = ServiceLocator.getReader().getEncodedPassword(AppSettings.currentBuildName);
			integratedAuth = new PasswordEncoder(tempPassword); 
			// Checks run in a fixed order and the first failure returns false with its own code:
			// getPassword returning null (1012), matchesUser failing for this login (104),
			// verifyChecksum failing (101), isSupportedVersion failing (103), and finally a
			// password that does not match.
			if(integratedAuth.getPassword() == null) {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_password 1012");
				}
				else {
					// The message parameter carries the same numeric code as the console line,
					// here 1012.
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_password"), tempLocalization.getTerm("error.content._Invalid_password", "1012"), tempLocalization.getTerm("error.resolution.Type_valid_password"), 0);
				}
				return false;
			}
			if(integratedAuth.matchesUser(AppSettings.currentBuildName) == false) {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_password");
				}
				else {
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_password 104"), tempLocalization.getTerm("error.content._Invalid_password", "104"), tempLocalization.getTerm("error.resolution.Install_latest_xstudio"), 0);
				}
				return false;
			}
			if(integratedAuth.verifyChecksum() == false) {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_password: 101");
				}
				else {
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_password"), tempLocalization.getTerm("error.content._Invalid_password", "101"), tempLocalization.getTerm("error.resolution.Install_latest_xstudio"), 0);
				}
				return false;
			}
			if(integratedAuth.isSupportedVersion() == false) {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_password 103");
				}
				else {
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_rights"), tempLocalization.getTerm("error.content._Invalid_rights", "103"), tempLocalization.getTerm("error.resolution.Install_latest_xstudio"), 0);
				}
				return false;
			}
			// The typed password is compared with String.equals, so the match is exact and
			// case-sensitive.
			if(password.equals(integratedAuth.getPassword()) == false) {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_credentials");
				}
				else {
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_credentials"), tempLocalization.getTerm("error.content.Invalid_username_password"), tempLocalization.getTerm("error.resolution.Set_valid_password"), 0);
				}
				return false;
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Authentication succeeded");
			}
		}

		// Record the last user logged in
		if(AppSettings.currentProjectName != null) {
			// After either kind of authentication succeeds, the login is recorded as the last user
			// of the current agent when AppSettings.currentProjectName is set; the constructor
			// reads the last user through getLastUser with the same agent key.
			ServiceLocator.getUpdater().updateAgentLastUserName(AppSettings.currentProjectName, AppSettings.currentBuildName);
		}
		
		// check user profile
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Loading user profile...");
		// The profile is chosen from the first group id only, so the user must belong to at least
		// one group for this get(0) to succeed.
		AppSettings.currentUserProfile = ServiceLocator.getReader().getUserProfile(userId, currentUserRoles.get(0));
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- - - - User's profile: " + AppSettings.currentUserProfile);

		// check access rights
		AccessRightsEncoder accessRightsEncoder;
		// A non-empty profile name requires encoded rights for the same user and first group,
		// which must then pass four checks; an empty name skips them, stores "-" as the profile
		// and uses a fixed encoded rights string written into the code.
		if(AppSettings.currentUserProfile.length() > 0) {
			String rightTag2 = ServiceLocator.getReader().getEncodedRights(userId, currentUserRoles.get(0));
			accessRightsEncoder = new AccessRightsEncoder(rightTag2);
			// The encoder is written to the trace through its toString.
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- - - - encoded rights: " + accessRightsEncoder);

			// Each rights check shows its own code: 104 when the encoded rights do not match the
			// profile name, 101 when the digest check fails, 103 for an unsupported version and
			// 111 for empty rights.
			if(accessRightsEncoder.matchesProfileName(AppSettings.currentUserProfile) == false) {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_rights 104");
				}
				else {
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_rights"), tempLocalization.getTerm("error.content._Invalid_rights", "104"), tempLocalization.getTerm("error.resolution.Install_latest_xstudio"), 0);
				}
				return false;
			}
			if(accessRightsEncoder.verifyDigest() == false) {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_rights 101");
				}
				else {
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_rights"), tempLocalization.getTerm("error.content._Invalid_rights", "101"), tempLocalization.getTerm("error.resolution.Install_latest_xstudio"), 0);
				}
				return false;
			}
			if(accessRightsEncoder.isVersionSupported() == false) {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_rights 103");
				}
				else {
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_rights"), tempLocalization.getTerm("error.content._Invalid_rights", "103"), tempLocalization.getTerm("error.resolution.Install_latest_xstudio"), 0);
				}
				return false;
			}
			if(accessRightsEncoder.getRights() == "") {
				if(dialog == null) {
					System.err.println("ERROR: Invalid_rights 111");
				}
				else {
					CUtils.showErrorMessage(dialog, tempLocalization.getTerm("error.title.Invalid_rights"), tempLocalization.getTerm("error.content._Invalid_rights", "111"), tempLocalization.getTerm("error.resolution.Install_latest_xstudio"), 0);
				}
				return false;
			}
		}
		else {
			// no profile no rights no nothing...
			AppSettings.currentUserProfile = "-";
			// default encoded rights used when the user has no profile
			accessRightsEncoder = new AccessRightsEncoder("EAAC783DBFA1C1112AE4D43EE14F064EE5C32026AC3F842D95EC756A01");
		}

		// check right/permission access
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Granting action rights to current user...");
		// The rights string that passed the checks, or the fixed default, becomes the permission
		// checker through DelimitedIdPair; folder, step and requirement access follow from
		// grantFolderAccess.
		AppSettings.setPermissionChecker(new DelimitedIdPair(accessRightsEncoder.getRights()));
		// read/write access controls
		grantFolderAccess();
		
		// load localization
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Loading localization...");
		CLocalization localization;
		// The placeholder entry means use the language stored for the user: a non-null value is
		// turned into a localization for it and null falls back to English (US). Any other entry
		// is a language name converted to a locale code by languageToLocal first.
		if(language.equalsIgnoreCase("[user's language]") == true) {
			String lang = ServiceLocator.getReader().getUserLanguage(AppSettings.currentBuildName);
			if(lang != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Setting localization to " + lang + "...");
				localization = CLocalizationUtils.localToLocalization("XSTUDIO", lang);
			}
			else {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "Invalid local");
				localization = new com.zenrano.xcommon.CLocalization("XSTUDIO", "en", "US");
			}
		}
		else {
			localization = CLocalizationUtils.localToLocalization("XSTUDIO", CLocalizationUtils.languageToLocal(language));
		}

		// check terminology impact
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Applying the terminology preferences...");
		// first, reset terminology
		localization.removeAllOverrideTerms();

		// overwrite terminology
		if(AppSettings.applicationConfigBackup.terminologySut != null && AppSettings.applicationConfigBackup.terminologySut.equals("-") == false) {
			// Each terminology preference comes from the application config; null or "-" keeps the
			// default words, and a value matching none of the listed names adds nothing. A
			// matching value adds seven override pairs: the article, demonstrative,
			// plural-demonstrative, indefinite-plural, plural and singular forms, plus the plural
			// with a capital initial.
			if(AppSettings.applicationConfigBackup.terminologySut.equals("Release") == true) {
				// Both sides of each pair are looked up in this new localization, so the override
				// swaps the localized default wording for the localized replacement in the
				// selected language.
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_sut"), localization.getTerm("terminology.pref.release.a_sut"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_sut"), localization.getTerm("terminology.pref.release.this_sut"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_suts"), localization.getTerm("terminology.pref.release.these_suts"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_suts"), localization.getTerm("terminology.pref.release.some_suts"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.suts"), localization.getTerm("terminology.pref.release.suts"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.sut"), localization.getTerm("terminology.pref.release.sut"));
				// The capitalized plural is derived with CTextUtils.capitalizeInitial from both
				// terms instead of having its own key, so wording at the start of a sentence is
				// replaced too.
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.suts")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.release.suts")));
			}
			else if(AppSettings.applicationConfigBackup.terminologySut.equals("Product") == true) {
				// Product wording adds the same seven pairs as the Release block, using the
				// product term keys.
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_sut"), localization.getTerm("terminology.pref.product.a_sut"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_sut"), localization.getTerm("terminology.pref.product.this_sut"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_suts"), localization.getTerm("terminology.pref.product.these_suts"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_suts"), localization.getTerm("terminology.pref.product.some_suts"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.suts"), localization.getTerm("terminology.pref.product.suts"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.sut"), localization.getTerm("terminology.pref.product.sut"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.suts")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.product.suts")));
			}
			else if(AppSettings.applicationConfigBackup.terminologySut.equals("Application") == true) {
				// Application wording follows the same pattern with the application keys.
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_sut"), localization.getTerm("terminology.pref.application.a_sut"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_sut"), localization.getTerm("terminology.pref.application.this_sut"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_suts"), localization.getTerm("terminology.pref.application.these_suts"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_suts"), localization.getTerm("terminology.pref.application.some_suts"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.suts"), localization.getTerm("terminology.pref.application.suts"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.sut"), localization.getTerm("terminology.pref.application.sut"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.suts")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.application.suts")));
			}
		}
		// Requirement wording offers User story, Need, Task and Specification, each adding seven
		// pairs built like the SUT ones.
		if(AppSettings.applicationConfigBackup.terminologyRequirement != null && AppSettings.applicationConfigBackup.terminologyRequirement.equals("-") == false) {
			if(AppSettings.applicationConfigBackup.terminologyRequirement.equals("User story") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_requirement"), localization.getTerm("terminology.pref.user_story.a_requirement"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_requirement"), localization.getTerm("terminology.pref.user_story.this_requirement"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_requirements"), localization.getTerm("terminology.pref.user_story.these_requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_requirements"), localization.getTerm("terminology.pref.user_story.some_requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.requirements"), localization.getTerm("terminology.pref.user_story.requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.requirement"), localization.getTerm("terminology.pref.user_story.requirement"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.requirements")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.user_story.requirements")));
			}  // Need
			else if(AppSettings.applicationConfigBackup.terminologyRequirement.equals("Need") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_requirement"), localization.getTerm("terminology.pref.need.a_requirement"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_requirement"), localization.getTerm("terminology.pref.need.this_requirement"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_requirements"), localization.getTerm("terminology.pref.need.these_requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_requirements"), localization.getTerm("terminology.pref.need.some_requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.requirements"), localization.getTerm("terminology.pref.need.requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.requirement"), localization.getTerm("terminology.pref.need.requirement"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.requirements")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.need.requirements")));
			}  // Task
			else if(AppSettings.applicationConfigBackup.terminologyRequirement.equals("Task") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_requirement"), localization.getTerm("terminology.pref.task.a_requirement"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_requirement"), localization.getTerm("terminology.pref.task.this_requirement"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_requirements"), localization.getTerm("terminology.pref.task.these_requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_requirements"), localization.getTerm("terminology.pref.task.some_requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.requirements"), localization.getTerm("terminology.pref.task.requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.requirement"), localization.getTerm("terminology.pref.task.requirement"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.requirements")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.need.requirements")));
			}  // Specification
			else if(AppSettings.applicationConfigBackup.terminologyRequirement.equals("Specification") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_requirement"), localization.getTerm("terminology.pref.specification.a_requirement"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_requirement"), localization.getTerm("terminology.pref.specification.this_requirement"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_requirements"), localization.getTerm("terminology.pref.specification.these_requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_requirements"), localization.getTerm("terminology.pref.specification.some_requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.requirements"), localization.getTerm("terminology.pref.specification.requirements"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.requirement"), localization.getTerm("terminology.pref.specification.requirement"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.requirements")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.specification.requirements")));
			}
		}
		// Specification wording offers Design, Development and Implementation, built the same way.
		if(AppSettings.applicationConfigBackup.terminologySpecification != null && AppSettings.applicationConfigBackup.terminologySpecification.equals("-") == false) {
			if(AppSettings.applicationConfigBackup.terminologySpecification.equals("Design") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_specification"), localization.getTerm("terminology.pref.design.a_specification"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_specification"), localization.getTerm("terminology.pref.design.this_specification"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_specifications"), localization.getTerm("terminology.pref.design.these_specifications"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_specifications"), localization.getTerm("terminology.pref.design.some_specifications"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.specifications"), localization.getTerm("terminology.pref.design.specifications"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.specification"), localization.getTerm("terminology.pref.design.specification"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.specifications")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.design.specifications")));
			} // Development
			else if(AppSettings.applicationConfigBackup.terminologySpecification.equals("Development") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_specification"), localization.getTerm("terminology.pref.development.a_specification"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_specification"), localization.getTerm("terminology.pref.development.this_specification"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_specifications"), localization.getTerm("terminology.pref.development.these_specifications"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_specifications"), localization.getTerm("terminology.pref.development.some_specifications"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.specifications"), localization.getTerm("terminology.pref.development.specifications"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.specification"), localization.getTerm("terminology.pref.development.specification"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.specifications")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.development.specifications")));
			} // Implementation
			else if(AppSettings.applicationConfigBackup.terminologySpecification.equals("Implementation") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_specification"), localization.getTerm("terminology.pref.implementation.a_specification"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_specification"), localization.getTerm("terminology.pref.implementation.this_specification"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_specifications"), localization.getTerm("terminology.pref.implementation.these_specifications"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_specifications"), localization.getTerm("terminology.pref.implementation.some_specifications"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.specifications"), localization.getTerm("terminology.pref.implementation.specifications"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.specification"), localization.getTerm("terminology.pref.implementation.specification"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.specifications")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.implementation.specifications")));
			}				
		}
		// Bug wording offers Anomaly, Deficiency, Defect and Deviation, built the same way.
		if(AppSettings.applicationConfigBackup.terminologyBug != null && AppSettings.applicationConfigBackup.terminologyBug.equals("-") == false) {
			if(AppSettings.applicationConfigBackup.terminologyBug.equals("Anomaly") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_bug"), localization.getTerm("terminology.pref.anomaly.a_bug"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_bug"), localization.getTerm("terminology.pref.anomaly.this_bug"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_bugs"), localization.getTerm("terminology.pref.anomaly.these_bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_bugs"), localization.getTerm("terminology.pref.anomaly.some_bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.bugs"), localization.getTerm("terminology.pref.anomaly.bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.bug"), localization.getTerm("terminology.pref.anomaly.bug"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.bugs")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.anomaly.bugs")));
			}  // Deficiency
			else if(AppSettings.applicationConfigBackup.terminologyBug.equals("Deficiency") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_bug"), localization.getTerm("terminology.pref.deficiency.a_bug"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_bug"), localization.getTerm("terminology.pref.deficiency.this_bug"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_bugs"), localization.getTerm("terminology.pref.deficiency.these_bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_bugs"), localization.getTerm("terminology.pref.deficiency.some_bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.bugs"), localization.getTerm("terminology.pref.deficiency.bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.bug"), localization.getTerm("terminology.pref.deficiency.bug"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.bugs")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.deficiency.bugs")));
			}  // Defect
			else if(AppSettings.applicationConfigBackup.terminologyBug.equals("Defect") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_bug"), localization.getTerm("terminology.pref.defect.a_bug"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_bug"), localization.getTerm("terminology.pref.defect.this_bug"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_bugs"), localization.getTerm("terminology.pref.defect.these_bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_bugs"), localization.getTerm("terminology.pref.defect.some_bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.bugs"), localization.getTerm("terminology.pref.defect.bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.bug"), localization.getTerm("terminology.pref.defect.bug"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.bugs")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.defect.bugs")));
			}    // Deviation
			else if(AppSettings.applicationConfigBackup.terminologyBug.equals("Deviation") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_bug"), localization.getTerm("terminology.pref.deviation.a_bug"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_bug"), localization.getTerm("terminology.pref.deviation.this_bug"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_bugs"), localization.getTerm("terminology.pref.deviation.these_bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_bugs"), localization.getTerm("terminology.pref.deviation.some_bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.bugs"), localization.getTerm("terminology.pref.deviation.bugs"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.bug"), localization.getTerm("terminology.pref.deviation.bug"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.bugs")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.deviation.bugs")));
			}
		}
		// Agent wording offers Machine and Host, built the same way.
		if(AppSettings.applicationConfigBackup.terminologyAgent != null && AppSettings.applicationConfigBackup.terminologyAgent.equals("-") == false) {
			if(AppSettings.applicationConfigBackup.terminologyAgent.equals("Machine") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_agent"), localization.getTerm("terminology.pref.machine.a_agent"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_agent"), localization.getTerm("terminology.pref.machine.this_agent"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_agents"), localization.getTerm("terminology.pref.machine.these_agents"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_agents"), localization.getTerm("terminology.pref.machine.some_agents"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.agents"), localization.getTerm("terminology.pref.machine.agents"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.agent"), localization.getTerm("terminology.pref.machine.agent"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.agents")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.machine.agents")));
			}  // Host
			else if(AppSettings.applicationConfigBackup.terminologyAgent.equals("Host") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_agent"), localization.getTerm("terminology.pref.host.a_agent"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_agent"), localization.getTerm("terminology.pref.host.this_agent"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_agents"), localization.getTerm("terminology.pref.host.these_agents"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_agents"), localization.getTerm("terminology.pref.host.some_agents"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.agents"), localization.getTerm("terminology.pref.host.agents"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.agent"), localization.getTerm("terminology.pref.host.agent"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.agents")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.host.agents")));
			}
		}
		// Comment wording offers Detail and Precision; after this block every chosen override is
		// registered and then printed.
		if(AppSettings.applicationConfigBackup.terminologyComment != null && AppSettings.applicationConfigBackup.terminologyComment.equals("-") == false) {
			if(AppSettings.applicationConfigBackup.terminologyComment.equals("Detail") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_comment"), localization.getTerm("terminology.pref.detail.a_comment"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_comment"), localization.getTerm("terminology.pref.detail.this_comment"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_comments"), localization.getTerm("terminology.pref.detail.these_comments"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_comments"), localization.getTerm("terminology.pref.detail.some_comments"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.comments"), localization.getTerm("terminology.pref.detail.comments"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.comment"), localization.getTerm("terminology.pref.detail.comment"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.comments")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.detail.comments")));
			} // Precision
			else if(AppSettings.applicationConfigBackup.terminologyComment.equals("Precision") == true) {
				localization.addOverrideTerm(localization.getTerm("terminology.pref.a_comment"), localization.getTerm("terminology.pref.precision.a_comment"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.this_comment"), localization.getTerm("terminology.pref.precision.this_comment"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.these_comments"), localization.getTerm("terminology.pref.precision.these_comments"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.some_comments"), localization.getTerm("terminology.pref.precision.some_comments"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.comments"), localization.getTerm("terminology.pref.precision.comments"));
				localization.addOverrideTerm(localization.getTerm("terminology.pref.comment"), localization.getTerm("terminology.pref.precision.comment"));
				localization.addOverrideTerm(CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.comments")), CTextUtils.capitalizeInitial(localization.getTerm("terminology.pref.precision.comments")));
			}				
		}
		
		// present the user with all available term overridden
		localization.printAllOverrideTerms();
		
		// The new localization is installed globally only after its overrides, so every later
		// getTerm call, including the alias labels in submitLogin, sees the chosen language and
		// terminology.
		AppSettings.localization = localization;

		// Fetch the user preferences
		AppSettings.userPreferences = new CUserPreferencesConfProperties(userId, "");
		// AppSettings.userPreferences was first set to an empty preferences object for this user,
		// so a user without stored preferences does not keep the previous user's object. Non-blank
		// stored preferences replace it and are then pushed into the global settings by
		// updateServerProperties.
		String userPreferences = ServiceLocator.getReader().getUserPreferences(userId);
		if(userPreferences != null && userPreferences.trim().length() > 0) {
			AppSettings.userPreferences = new CUserPreferencesConfProperties(userId, userPreferences.trim());

			// Load configuration setting and apply them
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "applying the user preferences to the global settings...");
			AppSettings.userPreferences.updateServerProperties();
		}

		// Reached only after authentication, profile and rights checks, access loading,
		// localization and preferences have all completed.
		return true;
	}

	/**
	 * Checks a username and password with no dialog and without loading the user's session: it
	 * reads the user record and the stored password or LDAP entry, printing a line on standard
	 * error for each refusal. The only shared state it writes is integratedAuth.
	 */
	public static boolean checkCredentials(String username, String password) {
		
		// Verify the account is valid
		String userId = ServiceLocator.getReader().getUserId(username);
		if(userId.length()==0) {
			// Unsuccessful, the username doesn't exist
			System.err.println("ERROR: Invalid_credentials");
			return false;
		}
		
		// The LDAP and internal paths below follow loginUser step for step, including the plugin
		// key check, the empty-password refusal and the same ordered internal checks.
		if(ServiceLocator.getReader().getAuthType(userId).equals("1")) {
			
			// check expected version of plugins
			if(AppSettings.pluginVersions != null) {
				if (AppSettings.pluginVersions.get("ZENRANO_SSO") == null) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "--------------------------------------");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "LDAP Integration module not available!");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "--------------------------------------");
					// abort connection
					System.err.println("ERROR: Invalid_credentials");
					return false;
				}
			}
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Authenticating the LDAP user...");
			String distinguishedName = ServiceLocator.getReader().getLdapDn(userId);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "LDAP user distinguished name: " + distinguishedName);
			boolean isAuthenticated = false;
			DirContext ctx = null;
			try {
				Hashtable<String, String> env = new Hashtable<String, String>();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "LDAP context configuration:");
				env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				env.put(Context.PROVIDER_URL, AppSettings.applicationConfigBackup.getLdapConnectionUrl());
				env.put(Context.SECURITY_AUTHENTICATION, "simple");
				env.put(Context.SECURITY_PRINCIPAL, distinguishedName);
				env.put(Context.SECURITY_CREDENTIALS, password);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- INITIAL_CONTEXT_FACTORY : [" + env.get(Context.INITIAL_CONTEXT_FACTORY) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- PROVIDER_URL            : [" + env.get(Context.PROVIDER_URL) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- SECURITY_AUTHENTICATION : [" + env.get(Context.SECURITY_AUTHENTICATION) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- SECURITY_PRINCIPAL      : [" + env.get(Context.SECURITY_PRINCIPAL) + "]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- SECURITY_CREDENTIALS    : [hidden]");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "initializing LDAP context...");

				ctx = new InitialDirContext(env);  // Create the initial directory context
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "LDAP context: " + ctx);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "initialization of the LDAP context ok");
				isAuthenticated = true;

				// reject empty passwords (unauthenticated bind)
				if(password.length() == 0) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "For security reasons, XStudio does NOT allow \"unauthenticated bind\"!");
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "Null password are not accepted either");
					isAuthenticated = false;
				}
			}
			catch(Throwable t) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "couldn't initialize the LDAP context: " + t);
			}
			if(ctx != null) {
				try {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "closing context...");
					ctx.close();
				} catch (NamingException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[login screen  ]  ", "couldn't close the LDAP context!");
				}
			}

			if(isAuthenticated == false) {
				System.err.println("ERROR: Invalid_credentials");
				return false;
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Authentication succeeded");
			}
		}
		else {  // no LDAP, standard authentication
			// Verify the password is valid
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Authenticating the integrated user...");
			// The stored password is read by the username parameter here, since this method does
			// not set AppSettings.currentBuildName.
			String tempPassword = ServiceLocator.getReader().getEncodedPassword(username);
			integratedAuth = new PasswordEncoder(tempPassword); 
			if(integratedAuth.getPassword() == null) {
				System.err.println("ERROR: Invalid_password 1012");
				return false;
			}
			if(integratedAuth.matchesUser(username) == false) {
				System.err.println("ERROR: Invalid_password");
				return false;
			}
			if(integratedAuth.verifyChecksum() == false) {
				System.err.println("ERROR: Invalid_password: 101");
				return false;
			}
			if(integratedAuth.isSupportedVersion() == false) {
				System.err.println("ERROR: Invalid_password 103");
				return false;
			}
			if(password.equals(integratedAuth.getPassword()) == false) {
				System.err.println("ERROR: Invalid_credentials");
				return false;
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Authentication succeeded");
			}
		}

		// Reaching this point means the chosen authentication path accepted the credentials.
		return true;
	}
	
	public static void grantFolderAccess() {
		// An unset or blank current user id is replaced by the fixed id "10" before any query, so
		// every query below gets an id.
		if(AppSettings.currentUserId == null || AppSettings.currentUserId.trim().length() == 0) {
			AppSettings.currentUserId = "10";
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Granting folder access rights to current user...");
		// read
		String folderIds = ServiceLocator.getReader().getFolderAccessXml(AppSettings.currentUserId);
		// Folder access comes from two replies, directly readable folders and inherited ones, plus
		// the single folder id the reader returns as owner.
		NodeList folderIds2 = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(folderIds), "//@id");
		// inheritance
		String folderIds3 = ServiceLocator.getReader().getFolderInheritXml(AppSettings.currentUserId);
		NodeList folderIds3a = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(folderIds3), "//@id");
		// owner
		String folderIds4 = ServiceLocator.getReader().getFolderOwnerId(AppSettings.currentUserId);
		// step rights
		String stepRightsXml = ServiceLocator.getReader().getCompanyAccessXmlForUser(AppSettings.currentUserId);
		// Step rights are read from getCompanyAccessXmlForUser and kept as their own list without
		// inheritance or de-duplication.
		NodeList stepRightsIds = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(stepRightsXml), "//@id");
		// requirement rights
		String requirementRightsXml = ServiceLocator.getReader().getCategoryAccessXmlForUser(AppSettings.currentUserId);
		// Requirement rights come from the category access reply, also without de-duplication.
		NodeList requirementRightsIds = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(requirementRightsXml), "//@id");
		
		// Direct folder ids are added as they come, inherited ids only when not already present,
		// and the owner id is appended last without a duplicate check, so it can appear twice.
		Vector<Integer> tcRightsVector = new Vector<Integer>();
		// read
		for(int i=0; i<folderIds2.getLength(); i++) {
			tcRightsVector.add(Integer.parseInt(folderIds2.item(i).getNodeValue()));
		}
		// inheritance
		for(int i=0; i<folderIds3a.getLength(); i++) {
			int temp = Integer.parseInt(folderIds3a.item(i).getNodeValue());
			if(tcRightsVector.contains(temp) == false) {
				tcRightsVector.add(temp);
			}
		}
		// access for owner is automatically granted
		tcRightsVector.add(Integer.parseInt(folderIds4));
		
		// step rights
		Vector<Integer> stepRightsVector = new Vector<Integer>();
		for(int i=0; i<stepRightsIds.getLength(); i++) {
			stepRightsVector.add(Integer.parseInt(stepRightsIds.item(i).getNodeValue()));
		}
		
		// requirement rights
		Vector<Integer> requirementRightsVector = new Vector<Integer>();
		for(int i=0; i<requirementRightsIds.getLength(); i++) {
			requirementRightsVector.add(Integer.parseInt(requirementRightsIds.item(i).getNodeValue()));
		}
				
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Computing access rights inheritance...");
		// One query loads each folder's related folder id into a map keyed by folder id, whose
		// values addInheritedFolders casts to CIdDescriptor; the walk upward then needs no further
		// database calls.
		HashMap<Object,Object> cachedFolderInheritance = ServiceLocator.getTreeManager().loadMap((short) 1000, "SELECT folder_id, folder_id_2 FROM table_folder");
		Vector<Integer> finalTcRightsVector = new Vector<Integer>();
		finalTcRightsVector.addAll(tcRightsVector);
		// The loop runs over the original list while the recursion adds ancestors to the final
		// list. For example, if folder 40 is granted and the map leads 40 to 25, 25 to 14 and 14
		// to 3, then 25 and 14 are added and the walk stops at 3.
		for(int i=0; i<tcRightsVector.size(); i++) {
			addInheritedFolders(tcRightsVector.get(i), cachedFolderInheritance, finalTcRightsVector);
		}
		
		// The three lists replace the user's test, step and requirement access in AppSettings.
		AppSettings.setSelectedTests(finalTcRightsVector);
		AppSettings.setSelectedSteps(stepRightsVector);
		AppSettings.setSelectedRequirements(requirementRightsVector);

		// categories (the projects of the test tree)
		NodeList categoryIds = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCategoryAccessXmlForUser(AppSettings.currentUserId)), "//@id");
		Vector<Integer> projectIds = new Vector<Integer>();
		for(int i=0; i<categoryIds.getLength(); i++) {
			projectIds.add(Integer.parseInt(categoryIds.item(i).getNodeValue()));
		}
		// The list is replaced rather than merged, so a later call for another user drops the
		// previous user's projects.
		AppSettings.allowedProjectIds = projectIds;
	}

	/**
	 * The profile of the user logged in through the REST server (the agent): its id, groups,
	 * profile name ("-" without a profile) and folder and category access, read as loginUser reads them.
	 */
	public static void loadUser(String userId) {
		// Sets up the same user state as the access part of loginUser, without any password check:
		// current user, groups, profile and access lists, in an order where each step reads what
		// the previous one stored.
		AppSettings.setCurrentUser(userId);
		loadUserGroups();
		// An empty group list yields an empty profile instead of failing, and an empty profile is
		// stored as "-", the same marker loginUser uses.
		AppSettings.currentUserProfile = AppSettings.allowedRoles.isEmpty() ? "" : ServiceLocator.getReader().getUserProfile(userId, AppSettings.allowedRoles.get(0));
		if(AppSettings.currentUserProfile.length() == 0) {
			AppSettings.currentUserProfile = "-";
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "- - - - User's profile: " + AppSettings.currentUserProfile);
		// No rights string is checked or installed here; only the folder, step, requirement and
		// project access lists are rebuilt.
		grantFolderAccess();
	}

	/**
	 * Recursively adds the chain of folders above one folder to the final list. The map entry for
	 * id gives the next folder as the descriptor's id; the walk stops when there is no entry, when
	 * that folder is one of ids 1 to 13, or when it is already listed.
	 */
	private static void addInheritedFolders(int id, HashMap<Object,Object> cachedFolderInheritance, Vector<Integer> finalTcRightsVector) {
		CIdDescriptor idd = (CIdDescriptor)cachedFolderInheritance.get(id);
		if(idd != null) {
			int parentFolderId = idd.id;
			// top-level folders (ids 1 to 13) are never added
			if(parentFolderId != 1 && parentFolderId != 2 && parentFolderId != 3 && parentFolderId != 4 && parentFolderId != 5 &&
			   parentFolderId != 6 && parentFolderId != 7 && parentFolderId != 8 && parentFolderId != 9 && parentFolderId != 10 &&
			   parentFolderId != 11 && parentFolderId != 12 && parentFolderId != 13) {
				// The contains check also ends the recursion on any loop in the folder data, since
				// a folder already in the list is never entered again.
				if(finalTcRightsVector.contains(parentFolderId) == false) {
					finalTcRightsVector.add(parentFolderId);
					if(id != parentFolderId) {
						addInheritedFolders(parentFolderId, cachedFolderInheritance, finalTcRightsVector);
					}
				}
			}
		}
	}

	/**
	 * Reads AppSettings.currentUserId, so the current user must be set first, as loadUser does
	 * with setCurrentUser just before calling this. Every id attribute of the group XML is
	 * collected in document order into the allowed roles, the first of which loadUser uses for the
	 * profile.
	 */
	public static void loadUserGroups() {
		String result = ServiceLocator.getReader().getUserGroupsXml(AppSettings.currentUserId);
		NodeList resultIds = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(result), "//@id");
		Vector<String> currentUserRoles = new Vector<String>();
		for(int i=0; i<resultIds.getLength(); i++) {
			currentUserRoles.add(resultIds.item(i).getNodeValue());
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[login screen  ]  ", "Currently members of user groups: " + currentUserRoles);
		AppSettings.setAllowedRoles(currentUserRoles);
	}
	
	/**
	 * Handles the button action events.
	 * 
	 * @param evt - the identified ActionEvent object.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Both buttons route here and other sources fall through both branches. Pressing Enter
		// presses SUBMIT through the default button, so it reaches submitLogin as well.
		Object eventSource = evt.getSource();
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[controlbar    ]  ", "actionPerformed()");
		if(eventSource == cancelButton) {
			// Cancel button
			cancelLogin();
		}
		else if(eventSource == submitButton) {
			// submit button
			submitLogin();
		}
	}

}
