/*
 * Shows a localized delete-confirmation message above a button bar and, on submit, removes the
 * disks whose names are selected in the host editor's list table. The constructor passes the
 * host's parent tree-table node to the superclass and then builds the UI, so the button bar exists
 * before any action runs. Submit and cancel finish the same way: they empty the button panel and
 * close the panel through PanelNavigator.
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

public class DeleteConfirmPanel extends ResultsTabsPanel implements IConstants {
   private ControlBar buttonPanel;
   /**
    * Host whose list table supplies the selected names and which performs the removal.
    */
   private final HardDiskListPanel editor;

   public DeleteConfirmPanel(HardDiskListPanel host) {
      super(host.getParentPanel().getTreeTableNode());
      editor = host;
      buildUi();
   }//DeleteConfirmPanel(...)

   public void buildUi() {
      buttonPanel = new ControlBar(0L + 1L + 2L,this);

      // The CSS block is passed through scaleCss with the horizontal scale and the configured font
      // size before it goes into the HTML head, so the 13pt base size follows the display
      // settings.
      JLabel msgLabel = new JLabel(
            "<html><head>"
            +CStyleUtils.scaleCss(AppSettings.scaleX,AppSettings.applicationConfigBackup.fontSize,
               "   <style TYPE=\"text/css\">\n"
            +"      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
            +"   </style>\n")+"</head><body>"
            +AppSettings.localization.getTerm("warning.question.Delete_confirmation")
            +"</body></html>");
      // core is inherited from the superclass; the message sits at the top and the button bar at
      // the bottom, inside a 6-pixel empty margin.
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
      core.add(msgLabel,BorderLayout.NORTH);
      core.add(buttonPanel.getButtonPanel(),BorderLayout.SOUTH);
   }//buildUi()

   public void cleanup() {
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[panel del attr]  ","disposing all internal components of CPanel_DeleteHardDisk...");
      buttonPanel.getButtonPanel().removeAll();
   }//cleanup()

   public void cancel() {
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[panel del attr]  ","cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteHardDisk();
   }//cancel()

   public void submit() {
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[panel del attr]  ","submit pressed");
      if (editor != null) {
         Vector ids = editor.getListPanel().getTable().getSelectedNames();
         // An empty selection skips removeHardDisks but the panel is still cleaned up and closed.
         if (ids.size() > 0)
            editor.removeHardDisks(ids);
      }//fi
      cleanup();
      PanelNavigator.disposeDeleteHardDisk();
   }//submit()

   // ////////////////// //
   // ACCESSOR METHODS   //
   // ////////////////// //

   public ControlBar getButtonPanel() { return buttonPanel; }//getButtonPanel()

}//class DeleteConfirmPanel
