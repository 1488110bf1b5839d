/*
 * Shows a confirmation message and a button bar for deleting the profile selected in the rights
 * panel. On submit it asks the deleter service to remove that profile and refreshes the profile
 * list unless the call returns -1. Submit and cancel both end by emptying the button bar and
 * closing the panel through the navigator, so every way out releases the same components.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteUserProfilePanel extends ResultsTabsPanel {

   private final ControlBar buttons;
   private final int profileId;

   public DeleteUserProfilePanel(UserRightsPanel left) {
      super(null);
      // The profile id is read once here, so changing the selection in the rights panel afterwards
      // does not change which profile submit deletes.
      profileId = left.getSelectedProfile().getProfileId();
      buttons = new ControlBar(0L + 1L + 2L, this);
      // The message body is a localization term; the CSS block is scaled by the screen factor and
      // the configured font size before it goes into the head.
      JLabel xCommentText = new JLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
            "   </style>\n") + "</head><body>" + AppSettings.localization.getTerm("warning.question.Delete_user_profile_confirmation")
          + "</body></html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(xCommentText, BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * Free the used resources
    */
    @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del usrp]  ", "disposing all internal components of CPanel_DeleteUserProfile...");
      buttons.getButtonPanel().removeAll();
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del usrp]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteUserProfile();
   }

   /**
    * If submit is performed
    */
   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del usrp]  ", "submit pressed");
      String profId = "" + profileId;
      int respp = ServiceLocator.getDeleter().deleteUserProfile(profId);
      // A result of -1 skips only the list refresh; cleanup and disposal below still run, so the
      // panel closes whether or not the deletion worked.
      if (respp != -1) {
         AppSettings.contentPanel.refreshUserProfiles();
      }
        cleanup();
      PanelNavigator.disposeDeleteUserProfile();
    }

   public ControlBar getButtons()   {
        return buttons;
    }
}
