package acme;

import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Details tab of a user (UserTabsPanel): the user details form (UniqueNameGenerator.selectUserDetails,
 * item ids 0 name, 2 preferred language, 3 email, 9 position, 4 enabled, 5 location) and, on submit,
 * the update of the user row.
 */
public class UserDetailPanel extends BasePanel
{
    /** set by CaretDirtyListener when a watched field moves, so the password is checked again. */
    public boolean checkPassword = false;

    private final FormPanel form;
    private final ControlBar buttonBar;
    /** the name shown at construction; a submit of another name renames the user's node */
    private final String originalName;

    public UserDetailPanel(ResultsTabsPanel parent, String title, Node details)
    {
        super(parent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp user det ]  ", "user details panel constructed");
        form = new FormPanel(parent, title, details);
        // Read right after the form is built, before any edit, so it holds the name the panel
        // opened with; submit compares against it.
        originalName = form.getItemValue(0);
        buttonBar = new ControlBar(0L + 2L, this);
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.panelBorder);
        mainPanel.add(form.getRootPanel(), BorderLayout.CENTER);
        // Same rule as the read-only form in UserTabsPanel: permission 204, the admin (10) or the user himself.
        String lUserId = "" + getUserId();
        if (AppSettings.hasPermission(204) || AppSettings.currentUserId.equalsIgnoreCase("10")
            || AppSettings.currentUserId.equalsIgnoreCase(lUserId)) {
            mainPanel.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
        }
    }

    /** id of the user shown, from the owner's tree node. */
    private int getUserId()
    {
        // Assumes the owner's tree node holds a NodeInfo2; any other user object throws
        // ClassCastException.
        return ((NodeInfo2) getParentPanel().getTreeTableNode().getUserObject()).getId();
    }

    @Override
    public ControlBar getButtonBar()
    {
        return buttonBar;
    }

    /** the form fields modified and not submitted yet. */
    @Override
    public HashSet getModifiedValues()
    {
        return form.getModifiedValues();
    }

    @Override
    public void refresh()
    {
        // After this, getModifiedValues is empty until the next edit.
        form.clearModified();
        checkPassword = false;
    }

    @Override
    public void dispose()
    {
        form.cleanupDateChoosers();
    }

    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp user det ]  ", "submit pressed");
        // Mandatory fields are checked before anything is read or written; one missing field stops
        // the submit with no update.
        Vector lMissing = form.getMissingMandatoryFields();
        if (lMissing.size() > 0) {
            CUtils.showErrorMessage(mainPanel,
                AppSettings.localization.getTerm("error.title.Operation_impossible"),
                lMissing.size() == 1 ?
                    (AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + lMissing)) + "</b>") :
                    (AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + lMissing.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + lMissing)) + "</b>"),
                AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                0);
            return;
        }
        String lUserId = "" + getUserId();
        String lName = form.getItemValue(0);
        String lLocal = CLocalizationUtils.languageToLocal(form.getItemValue(2));
        String lEmail = form.getItemValue(3);
        String lStatus = form.getItemValue(4);
        // "1" and "true" in any case give "1"; anything else, null included, gives "0". For
        // example, "TRUE" gives "1" and "yes" gives "0".
        String lEnabled = ("1".equals(lStatus) || "true".equalsIgnoreCase(lStatus)) ? "1" : "0";
        // Location and position are shown by name; the ids are looked up as ParentPanel does on creation.
        String lCountryId = "" + AppSettings.countryIdsByName.get(form.getItemValue(5));
        String lTitleId = "" + AppSettings.titleIdsByName.get(form.getItemValue(9));
        // A name another user holds is refused, as the user creation (ParentPanel) refuses it.
        if (ServiceLocator.getReader().countWhere("table_user", "user_name", lName, "user_id", lUserId) > 0) {
            CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Item_already_exists"),
                AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }
        // A result of 0 or less counts as a failure. The modified flags are then kept, because
        // refresh is not reached.
        if (ServiceLocator.getUpdater().updateUserDetails(lUserId, lName, lLocal, lEmail, lEnabled, lCountryId, lTitleId) <= 0) {
            ErrorHandler2.showSqlAccessError();
            return;
        }
        // Modified flags are cleared only after the update has succeeded.
        refresh();
        // renamed: the user tree reloaded and the user reselected, its node and header show the new name
        if (!lName.equals(originalName)) {
            AppSettings.contentPanel.refresh();
        }
    }
}
