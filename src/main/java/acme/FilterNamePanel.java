/*
 * Asks the user for a filter name in a panel with a label, a text field and a control bar, and
 * reports the outcome to the SearchActions host. The constructor reads the descriptions of
 * existing filters once from the reader. submit rejects a name already in that list with an error
 * message and leaves the panel open. Both an accepted submit and cancel pass the typed text to the
 * host, set its search-exists flag to true or false respectively, and close the chooser.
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

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterNamePanel extends ResultsTabsPanel
{
   private final JTextField nameField;
   protected ControlBar cBar;
   /**
    * Holds the filter descriptions read once in the constructor; filters added after the panel
    * opens are not in it.
    */
   private final Vector existingNames;
   
   private final SearchActions host;

   public FilterNamePanel(SearchActions host)
   {
      this.host = host;
      core = new JPanel();
      core.setLayout(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      
      // first, line the bottom with our set of control buttons
      cBar = new ControlBar(0L + 1L + 2L, this);
      
      nameField = new JTextField();
      
      core.add(new JLabel(AppSettings.localization.getTerm("label.Choose_a_filter_name")), BorderLayout.NORTH);
      core.add(nameField, BorderLayout.CENTER);
      core.add(cBar.getPanel(),BorderLayout.SOUTH);
      
      //Retrieve the list of existing names
      
      Node xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().selectFilters());
      
      // The path "object" is relative to the document's first child, so only object elements
      // directly under it are read.
      NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "object");
      
      int n = nl.getLength();
      existingNames = new Vector();
      
      if (n > 0){
         for(int i = 0; i < n; i++){
            DescriptionNode tn = XmlNodeDecoder.parseDescriptionNode(nl.item(i));
            existingNames.add(tn.getDescription());
         }
      }
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel name ch ]  ","canceling...");
      host.setSearchExists(false);
      // Cancel still passes whatever was typed to the host, with the flag set to false.
      host.setCustomName(nameField.getText());
      PanelNavigator.disposeFilterReqNameChooser();
   }
   
   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel name ch ]  ","submitting...");
      // The comparison is exact and case-sensitive on the untrimmed text, so "My filter " is not
      // the same name as "My filter".
      if (existingNames.contains(nameField.getText())) {
         CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"),
                                 AppContext.localization.getTerm("error.content.Item_already_exists"),
                                 AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
         return;
      }
      host.setSearchExists(true);
      host.setCustomName(nameField.getText());
      PanelNavigator.disposeFilterReqNameChooser();
   }
   
   public ControlBar getControlBar()
   { return cBar; }

}
