/*
 * Supplies the content of a confirmation dialog that asks whether the current user's preferences
 * should be deleted. The constructor builds an HTML label whose CSS is scaled to the configured
 * font size and places it above a button bar. cancel and submit both clear the bar and close the
 * panel through PanelNavigator; submit also erases the stored preferences, disposes the owning
 * dialog and resets the backup configuration.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeletePreferencesPanel extends ResultsTabsPanel {
    DialogOwner parentDialog;
    private final ControlBar buttonPanel;
    
    public DeletePreferencesPanel(DialogOwner parentDialogPar) {
        super(null);
        parentDialog = parentDialogPar;
        // Flag bits 1 and 2 are combined here, whereas the tree panels pass 2 alone.
        buttonPanel = new ControlBar(0L + 1L + 2L, this);
        JLabel contentLabel = new JLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, 
                "   <style TYPE=\"text/css\">\n"
                + "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
                + "   </style>\n") 
                + "</head><body>" 
                + AppSettings.localization.getTerm("warning.question.Delete_user_preferences_confirmation") + "</body></html>");
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        core.add(contentLabel, BorderLayout.NORTH);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }
    
    @Override
    public void cleanup() {
        // This only removes the bar's buttons; callers still close the panel themselves.
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel del pref]  ", "disposing all internal components of CPanel_DeleteUserPreferences...");
        buttonPanel.getButtonPanel().removeAll();
    }
    
    @Override
    public void cancel() {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel del pref]  ", "cancel pressed");
        cleanup();
        PanelNavigator.disposeDeleteUserPreferences();
    }
    
    @Override
    public void submit() {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel del pref]  ", "submit pressed");
        // Storing an empty string replaces the user's saved preferences.
        ServiceLocator.getUpdater().updateUserPreferences(AppSettings.currentUserId, "");
        cleanup();
        PanelNavigator.disposeDeleteUserPreferences();
        parentDialog.getDialog().dispose();
        // Properties.clone gives the backup its own table, so later edits to the live
        // configuration don't show up in the backup. The backup is replaced before the settings
        // check runs.
        AppSettings.applicationConfigBackup = new CApplicationConfProperties((Properties)AppSettings.applicationConfig.getProperties().clone());
        com.zenrano.xstudio.gui.CStudioMain.checkUserPreferencesSettings();
    }
    
    public ControlBar getButtonBar() {
        return buttonPanel;
    }
    
}
