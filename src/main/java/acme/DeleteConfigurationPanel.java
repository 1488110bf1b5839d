package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  Dialog panel for the removal of an existing instance of configuration.
 *
 */
public class DeleteConfigurationPanel extends ResultsTabsPanel {

   private final ConfigSelectPanel configNode; // panel onto which this confirmation dialog was opened
   
   private final ControlBar buttons;
   public ControlBar getControlBar() { return buttons; }


   /**
    *  Creates a panel for the deletion of a configuration instance.
    */
   public DeleteConfigurationPanel(ConfigSelectPanel configurationPanel) {
      // The tree node comes from the configuration's own panel so that this dialog attaches to the
      // same node.
      super(configurationPanel.getTreeView().getTreeTableNode());

      configNode = configurationPanel;
      
      // Define the buttons on the general command bar.
      long honoredActions = 0L + 1L + 2L;
      buttons = new ControlBar(honoredActions, this);
      
      String html =
         "<html><head>" 
         + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
            "   <style TYPE=\"text/css\">\n"
            + "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
            + "   </style>\n"
            ) + "</head><body>"
         + AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_configuration")
         + "</body></html>"
         ;
      JLabel label = new JLabel(html);
      
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      
      core.add(label, BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   
   /** Disposes all the graphical components this panel embeds. */
   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del conf]  ", "disposing all internal components of CPanel_DeleteConfiguration...");
      buttons.getButtonPanel().removeAll();
   }
   
   
   //
   // Handler for events from the control bar
   //
   /** Called when the user decided to cancel the pending operation. */
   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del conf]  ", "cancel pressed");

      cleanup();
      PanelNavigator.disposeDeleteMonitoringConfiguration();
   }
   
   
   /** Called when the user decided to apply the pending operation. */
   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del conf]  ", "submit pressed");

      String configName = configNode.getConfigName();
      // The configuration panel is reloaded only when its name is found (indexOfConfig returns a
      // value other than -1); the dialog closes either way.
      if (ServiceLocator.getDeleter().deleteMonitoringConfiguration(configName) != -1) {
         configNode.reload();
      }
      

      // The buttons are cleared before the panel closes, on both the found and not-found paths.
      cleanup();
      PanelNavigator.disposeDeleteMonitoringConfiguration();
   }

}
