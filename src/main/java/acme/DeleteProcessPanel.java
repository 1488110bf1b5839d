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
 * Confirmation panel for deleting the processes selected in the memory feature's process list.
 */
public class DeleteProcessPanel extends ResultsTabsPanel implements IConstants {
   private final ControlBar buttonPanel;
   private final MemoryProcessPanel editor;

   public DeleteProcessPanel(MemoryProcessPanel host) {
      // The panel is attached to the tree-table node of the host's owner panel.
      super(host.getOwnerPanel().getTreeTableNode());
      editor = host;

      buttonPanel = new ControlBar(0L + 1L + 2L, this);

      JLabel msgLabel = new JLabel(
            "<html><head>"
            +CStyleUtils.scaleCss(AppSettings.scaleX,AppSettings.applicationConfigBackup.fontSize,
               "   <style TYPE=\"text/css\">\n"
            +"      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
            +"   </style>\n")+"</head><body>"
            +AppSettings.localization.getTerm("warning.question.Delete_confirmation")
            +"</body></html>");
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
      core.add(msgLabel,BorderLayout.NORTH);
      core.add(buttonPanel.getButtonPanel(),BorderLayout.SOUTH);
   }//DeleteProcessPanel(...)

   public void cleanup() {
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[panel del proc]  ","disposing all internal components of CPanel_DeleteProcess...");
      // Only the buttons are removed; PanelNavigator closes the panel itself.
      buttonPanel.getButtonPanel().removeAll();
   }//cleanup()

   public void cancel() {
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[panel del proc]  ","cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteProcess();
   }//cancel()

   /**
    * The process list has a single column, the process name, which is also the key
    * removeProcesses matches on. The panel is cleaned up and closed either way.
    */
   public void submit() {
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[panel del proc]  ","submit pressed");
      // The selection is read when submit runs, not when the panel opens.
      Vector names = editor.getTableView().getTable().getSelectedNames();
      // Nothing returned by removeProcesses is checked here, and with no names selected it is not
      // called at all.
      if (names.size() > 0)
         editor.removeProcesses(names);
      cleanup();
      PanelNavigator.disposeDeleteProcess();
   }//submit()

   public ControlBar getButtonPanel() { return buttonPanel; }//getButtonPanel()

}//class DeleteProcessPanel
