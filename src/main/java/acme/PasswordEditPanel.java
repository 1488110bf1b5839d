/*
 * Edits one user's password through a single-field form and a control bar. submit reads the field
 * and asks for confirmation if it is empty. It then checks the value against the configured
 * complexity rules and the user's recent password history, and stores the encoded value with a new
 * history string and an audit record. Validation failures return early and leave the panel open.
 * Once the update has run, whether it succeeded or not, submit calls cleanup and then asks
 * PanelNavigator to dispose the panel; cancel does the same without saving.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class PasswordEditPanel extends ResultsTabsPanel {
  //-----------------------------
  // CPanel_EditPassword
  //-----------------------------
  private final FormPanel    passwordForm;
  private final ControlBar buttonPanel;
  /**
   * Key used to read the password history, update the password and tag the audit record.
   */
  private final String userId;
  /**
   * Combined with the typed text by PasswordEncoder, so the stored and compared values depend on
   * both.
   */
  private final String userName;

  public PasswordEditPanel(String userId, String userName) {
    this.userId     = userId;
    this.userName   = userName;
    buttonPanel = new ControlBar(2L, this);

    //-------------
    // form panel
    //-------------
    StringBuffer sb = new StringBuffer();
    // Form definition with a single password item whose id 1 is the key submit later passes to
    // getItemValue; its label is a localized term placed in the XML attribute.
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    sb.append("<form>");
    sb.append("<formItem type=\"password\" id=\"1\" name=\""+AppSettings.localization.getTerm("label.Password")+"\" value=\"\" readOnly=\"false\"/>");
    sb.append("</form>");
    // The first child of the parsed document is the form element handed to FormPanel.
    Node xmlNode = CXmlDocumentFactory.createXMLDoc(sb.toString()).getFirstChild();
    passwordForm = new FormPanel(
      this,
      null,
      xmlNode);

    // core is the parent component for every dialog shown in submit, so it has to exist before
    // submit can run.
    core = new JPanel(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    core.add(passwordForm.getRootPanel(), BorderLayout.CENTER);
    core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
  }
  @Override
  public void cleanup() {
    //--------------------------------------------------------------------------
    // Removes all components of the form and button panels
    //--------------------------------------------------------------------------
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel ed. pwd ]  ",
      "disposing all internal components of CPanel_EditPassword...");
    // Only the child components are removed; the form and control bar objects stay referenced by
    // their fields.
    passwordForm.getRootPanel().removeAll();
    buttonPanel.getButtonPanel().removeAll();
  }
  @Override
  public void cancel() {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel ed. pwd ]  ", "cancel pressed");
    // Cleanup runs before disposal, the same order submit uses at its end.
    cleanup();
    PanelNavigator.disposeEditPassword();
  }
  //---------------------------------------------------------------------------------------------------
  // submit() - Changes the user's password
  //---------------------------------------------------------------------------------------------------
  @Override
  public void submit() {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel ed. pwd ]  ", "submit pressed");
    //-------------------------
    // initialize variables
    //-------------------------
    String      password       = passwordForm.getItemValue(1);

    //----------------------------------------------------
    // filter passwords that are too simple
    //----------------------------------------------------
    if (password.equals("")){
      //-----------------------------------------------------------------------------------------------------
      // Displays question dialog - Warns that an empty password is weak
      //-----------------------------------------------------------------------------------------------------
      int answer = CUtils.showQuestionNoYesMessage(
        core,
        AppSettings.localization.getTerm("warning.title.Security_weakness"),
        AppSettings.localization.getTerm("warning.content.Empty_password_is_weak"),
        AppSettings.localization.getTerm("warning.question.Confirm_choice"),
        3,
        new Object[] {
          AppSettings.localization.getTerm("button.yes"),
          AppSettings.localization.getTerm("button.no")
        });

      // Option 0 is the first button, the localized yes, and continues; 1, -1 and any other value
      // abandon submit without saving.
      switch (answer) {
        case 0 : break;
        case 1 : return;
        case -1 : return;
        default : return;
      }
    }
    // Each optional rule counts as met when configuration does not require it, so only required
    // character classes can fail; length is checked against the configured minimum in every case.
    boolean isGoodLength   = CTextUtils.doesTextHasMimumLength(password, AppSettings.applicationConfigBackup.getPasswordMinimumCharacterNumber());
    boolean isGoodUpper    = AppSettings.applicationConfigBackup.isPasswordMustIncludeUppercaseCharacter()?CTextUtils.doesTextHasUppercaseCharacters(password):true;
    boolean isGoodLower    = AppSettings.applicationConfigBackup.isPasswordMustIncludeLowercaseCharacter()?CTextUtils.doesTextHasLowercaseCharacters(password):true;
    boolean isGoodSpecial  = AppSettings.applicationConfigBackup.isPasswordMustIncludeSpecialCharacter()?CTextUtils.doesTextHasSpecialCharacters(password):true;
    boolean isGoodNumber   = AppSettings.applicationConfigBackup.isPasswordMustIncludeNumberCharacter()?CTextUtils.doesTextHasNumberCharacters(password):true;

    // Any failed rule builds an HTML list with one item per failure, e.g. a password lacking only
    // digits and uppercase letters yields two items, and submit returns without saving.
    if (!isGoodLength || !isGoodUpper || !isGoodLower || !isGoodSpecial || !isGoodNumber){
      StringBuffer warningMessage = new StringBuffer();
      warningMessage.append("<ul>");
      if (!isGoodLength) {
        warningMessage.append("<li>"+AppSettings.localization.getTerm("error.content.Password_not_long_enough", ""+AppSettings.applicationConfigBackup.getPasswordMinimumCharacterNumber())+"</li>");
      }
      if (!isGoodUpper) {
        warningMessage.append("<li>"+AppSettings.localization.getTerm("error.content.Password_must_contain_uppercase_letters")+"</li>");
      }
      if (!isGoodLower) {
        warningMessage.append("<li>"+AppSettings.localization.getTerm("error.content.Password_must_contain_lowercase_letters")+"</li>");
      }
      if (!isGoodSpecial) {
        warningMessage.append("<li>"+AppSettings.localization.getTerm("error.content.Password_must_contain_special_characters")+"</li>");
      }
      if (!isGoodNumber) {
        warningMessage.append("<li>"+AppSettings.localization.getTerm("error.content.Password_must_contain_numbers")+"</li>");
      }
      warningMessage.append("</ul>");

      //------------------------------------------------------
      // Displays error message - Specifies password rules
      //------------------------------------------------------
      CUtils.showErrorMessage(
        core,
        AppSettings.localization.getTerm("warning.title.Security_weakness"),
        AppSettings.localization.getTerm("error.content.Password_not_complex_enough"),
        warningMessage.toString(),
        0
      );
      return;
    }

    //-------------------------------------------------------------------------------------------------------
    // filter passwords already used by user i.e. if any of the last configured number of passwords is
    // identical to new value
    //-------------------------------------------------------------------------------------------------------
    String      configValue = ServiceLocator.getReader().getPasswordHistory(userId);
    // The history is a delimited string of encoded values, oldest first, because new values are
    // appended at the end.
    Vector      history     = CConversionUtils.delimitedStringToStringVector(configValue);
    PasswordEncoder enteredPassword = new PasswordEncoder(userName, password);

    // Walks back from the newest entry over the last getPasswordNonIdentical entries: with 10
    // entries and a setting of 3, indices 9, 8 and 7 are checked; i>=0 stops early when the
    // history is shorter, and a setting of 0 checks nothing.
    for (int i=history.size()-1; i>=history.size()-AppSettings.applicationConfigBackup.getPasswordNonIdentical() && i>=0; i--) {
      String aPreviousPassword = (String)history.get(i);
      // The encoded form is compared ignoring case, since the history holds encoded values, not
      // the typed text.
      if (enteredPassword.toString().equalsIgnoreCase(aPreviousPassword)) {
        //------------------------------------------------------
        // Displays error message - Password already used
        //------------------------------------------------------
        CUtils.showErrorMessage(
          core,
          AppSettings.localization.getTerm("warning.title.Security_weakness"),
          AppSettings.localization.getTerm("error.content.Password_already_used"),
          AppSettings.localization.getTerm("error.content.Choose_different_password", ""+AppSettings.applicationConfigBackup.getPasswordNonIdentical()),
          0
        );

        return;
      }
    }

    // update previous-password history, keeping at most 10 entries
    String newHistory = "";
    // An empty history becomes just the new encoded value, with no delimiter.
    if (history.size() == 0) {
      newHistory = enteredPassword.toString();

    } else if (history.size() <= 9) {
      // With 1 to 9 entries the new value is simply appended, e.g. 9 grows to 10.
      history.add(enteredPassword.toString());
      newHistory = CConversionUtils.vectorToDelimitedString(history);

    } else if (history.size() >= 10) {
      // Drops index 0, the oldest entry, before appending, so a history of 10 stays at 10 entries.
      history.remove(0);
      history.add(enteredPassword.toString());
      newHistory = CConversionUtils.vectorToDelimitedString(history);
    }

    //---------------------------------------------------
    // Updates password, expiration date and history
    //---------------------------------------------------
    Calendar now = CCalendarUtils.getTimezonedInstance();
    int rowsAdded = ServiceLocator.getUpdater().updateUserPassword(
        userId,
        enteredPassword.toString(),
        CCalendarUtils.calendarToString(now),
        newHistory);
    // Any non-negative result, zero included, counts as success and leads to the confirmation and
    // audit insert; a negative result goes to the restart prompt.
    if (rowsAdded >= 0) {
      //---------------------------------------------------------------------------------------------------
      // Displays message - Password has been changed successfully, then inserts the audit record
      //---------------------------------------------------------------------------------------------------
      CUtils.showErrorMessage(
          core,
          AppSettings.localization.getTerm("success.title.Password_changed"),
          AppSettings.localization.getTerm("success.content.Password_successfully_changed"),
          -1);
      // Audit entry for the changed user, stamped with the same time as the update and attributed
      // to AppSettings.currentUserId.
      ServiceLocator.getInserter().insertChange(
        "12",
        userId+"",
        CCalendarUtils.calendarToString(now),
        AppSettings.currentUserId+"",
        "42",
        ""
      );
    } else {
      //---------------------------------------------------------------------------------------------------
      // Reports the failure to change the password
      //---------------------------------------------------------------------------------------------------
      ErrorHandler2.promptRestartOnSqlError();
    }
    // Reached after both success and failure of the update; the earlier validation returns skip it
    // so the user can correct the entry.
    cleanup();
    PanelNavigator.disposeEditPassword();
  }
  //--------------
  // GETTER/SETTER
  //--------------
  public ControlBar getButtonPanel() {
    return buttonPanel;
  }
  public FormPanel getPasswordForm() {
    return passwordForm;
  }
}
