/*
 * Asks the user to confirm deleting absences, above a control bar built from two mask bits. submit
 * reads the selected ids from the owner's content table and deletes them through the service
 * locator when there are any. It then refreshes the content panel and the owner's calendar and
 * absences. cancel skips all of that. Both paths end the same way: cleanup empties the button
 * panel, then PanelNavigator disposes the dialog.
 */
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
*  Confirmation panel displayed when deleting absences
*
*/
public class DeleteAbsencePanel extends ResultsTabsPanel implements IConstants {

   private final ControlBar buttons;
   private final ParentView owner;

   public DeleteAbsencePanel(ParentView owner) {
      super(((UserTabsPanel)owner.getOwnerPanel()).getTreeTableNode());
      this.owner = owner;

      // The mask adds bits 1 and 2 to get 3; ControlBar decides which buttons those bits produce.
      long buttonMask = 0l;
      buttonMask += 1L;
      buttonMask += 2L;

      buttons = new ControlBar(buttonMask, this);

      // The question is wrapped in HTML so that its style block applies to the localized text.
      // CStyleUtils.scaleCss first adjusts that block for the screen scale and the configured font
      // size.
      JLabel questionText = new JLabel(
          "<html>" +
             "<head>" +

                CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,"   <style TYPE=\"text/css\">\n" +
                                                                "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
                                                                "   </style>\n")


             + "</head>" +

             "<body>" +
                AppContext.localization.getTerm("warning.question.Delete_confirmation") +
             "</body>" +
          "</html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

      core.add(questionText, BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del abs ]  ",
                        "disposing all internal components of CPanel_DeleteAbsence...");
      // Only the button panel is emptied; the label and the core panel stay as built.
      buttons.getButtonPanel().removeAll();
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel , true, "[panel del abs ]  ",
                         "cancel pressed");

      cleanup();
      PanelNavigator.disposeDeleteAbsence();
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel , true, "[panel del abs ]  ",
                        "submit pressed");
      Vector deleteList = owner.getContent().getTable().getSelectedIds();

      // The deleter is skipped for an empty selection, but the refreshes below still run.
      if (deleteList.size() > 0) {
         ServiceLocator.getDeleter().deleteAbsences(deleteList);
      }

      AppSettings.contentPanel.refresh();

      // The cast needs the owner panel to be a UserTabsPanel, which the constructor already
      // assumed.
      UserTabsPanel cal =(UserTabsPanel) owner.getOwnerPanel();
      cal.refreshCalendar();
      cal.reloadAbsences();
      cleanup();
      PanelNavigator.disposeDeleteAbsence();
   }


   /**
    * getter for button bar
    */

   public ControlBar getButtons(){
      return buttons;
   }

}
