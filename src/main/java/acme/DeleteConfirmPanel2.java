package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Confirmation form for deleting holidays
 */
public class DeleteConfirmPanel2 extends ResultsTabsPanel implements IConstants {

   // input components
   private final ControlBar buttons;

   // owner
   private final TabbedCountryPanel info; // panel whose holidays are deleted

   // country code of the owner (just for reference)
   private final String description;

   /**
    * Default constructor (taking context information)
    * 
    * @param tcp
    */
   public DeleteConfirmPanel2(TabbedCountryPanel tcp) {
      super();
      // The selected ids are read from this panel's holiday form on submit.
      info = tcp;

      description = tcp.getCountryCode();

      // Same mode sum as the store panel, which offers both cancel and submit.
      long modes = 0L + 1L + 2L;
      buttons = new ControlBar(modes, this);

      JLabel label = new JLabel(
            "<html>"
                  + "<head>"
                  + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                        "   <style TYPE=\"text/css\">\n" + "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
                              + "   </style>\n")
                  + "</head>"
                  + "<body>"
                  + AppContext.localization.getTerm("warning.question.Delete_confirmation") + "</body>" + "</html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6)); // window padding
      core.add(label, BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * Panel-specific cleanup
    */
   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del holi]  ",
            "disposing all internal components of CPanel_DeleteHoliday...");
      // input components
      buttons.getButtonPanel().removeAll();
   }

   /**
    * Abort the deletion and close the panel
    */
   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del holi]  ", "cancel pressed");
      // Cleanup runs before closing so the buttons no longer act on this panel.
      cleanup();
      PanelNavigator.disposeDeleteHoliday();
   }

   /**
    * Delete the selected holidays and close the panel
    */
   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del holi]  ", "submit pressed");
      Vector selectedIds = info.getHolidayForm().getTable().getSelectedIds();
      // An empty selection skips the service call but still reloads the data and closes the panel.
      if (selectedIds.size() > 0) {
         ServiceLocator.getDeleter().deleteHolidays(selectedIds);
      }
      // Reloading happens after deletion so the views drop the removed entries.
      AppSettings.contentPanel.refresh();
      // reload holidays kept within the country panel
      info.reloadHolidays();
      // now cleanup data
      cleanup();
      // Always closes, whether or not anything was deleted.
      PanelNavigator.disposeDeleteHoliday();
   }

   /********************************************
    * BEAN CONTRACT
    *******************************************/

   public ControlBar getButtons() {
      return buttons;
   }

}
