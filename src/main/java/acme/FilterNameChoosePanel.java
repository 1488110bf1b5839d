/*
 * Asks the user for a name to save a filter under and reports the choice back to the SearchActions
 * dialog it was given. The constructor lays out a label, a text field and a ControlBar, then loads
 * every option name already stored for the portable name into existingNames. Submit refuses a name
 * found in that list and keeps the panel open. Otherwise submit, like cancel, writes the typed
 * text back to the dialog and closes the panel through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel used to input the name under which the filter will be saved.
 */
public class FilterNameChoosePanel extends ResultsTabsPanel 
{
   private final JTextField nameField;
   protected ControlBar buttons;
   /**
    * Descriptions of the stored option names, filled once in the constructor and not refreshed
    * while the panel stays open.
    */
   private final Vector existingNames;
   
   // structural elements to be back updated when this panel is validated
   private final SearchActions dialog;
   
   /**
    * Constructor with buttons as main parameter.
    */
   public FilterNameChoosePanel(SearchActions dialog, 
      String portableName)
   {
      // Kept so that cancel and submit can set the search-exists flag and the custom name on the
      // caller.
      this.dialog = dialog;
      
      //
      // init the local data
      //
      
      // create the button panel
      this.core = new JPanel();
      this.core.setLayout(new BorderLayout());
      this.core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      
         this.buttons = new ControlBar(0L + 1L + 2L, this);
      
         // create the name field
         this.nameField = new JTextField();

      this.core.add(new JLabel(AppSettings.localization.getTerm("label.Choose_a_filter_name")), BorderLayout.NORTH);
      this.core.add(this.nameField, BorderLayout.CENTER);
      this.core.add(this.buttons.getButtonPanel(), BorderLayout.SOUTH); 
            
      //
      // build the list of all names currently in the database
      //
      
      // retrieve the list of options names
      Document returnedDocument = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getOptionNames(portableName));
      // Each object element under the document's first child is one stored option, decoded below
      // into its description.
      Node n = returnedDocument.getFirstChild();
      NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(n, "object");
      
      int returnCode = nodeList.getLength();
      this.existingNames = new Vector();
      
      // With no object element the list stays empty, so submit accepts any typed name.
      if (returnCode > 0) 
      {
         for (int i = 0; i < returnCode; i++)
         {
            Node node = nodeList.item(i);
            DescriptionNode descriptionNode = XmlNodeDecoder.parseDescriptionNode(node);
            this.existingNames.add(descriptionNode.getDescription());
         }
      }
   }

   /**
    * @see ResultsTabsPanel#cancel()
    */
   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel name ch ]  ", "canceling...");
      // Cancel still passes the typed text on, but with the search-exists flag cleared.
      this.dialog.setSearchExists(false);
      this.dialog.setCustomName(this.nameField.getText());
      PanelNavigator.disposeSearchNameChooser();
   }
   
   /**
    * @see ResultsTabsPanel#submit()
    */
   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel name ch ]  ", "submitting...");
      // Vector.contains compares with String.equals, so only an exact, case-sensitive match is
      // refused.
      if (this.existingNames.contains(this.nameField.getText()))
      {
         // The panel is not disposed on this path, so the user can correct the name and submit
         // again.
         CUtils.showErrorMessage( 
            this.core, AppSettings.localization.getTerm("error.title.Invalid_name"), 
            AppSettings.localization.getTerm("error.content.Item_already_exists"),
            AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 
            0);
      }
      else
      {
         this.dialog.setSearchExists(true);
         this.dialog.setCustomName(this.nameField.getText());
         PanelNavigator.disposeSearchNameChooser();
      }
   }

   public ControlBar getButtons()
   {
      return buttons;
   }
}
