/*
 * Shows a drop-down of configuration names for a form, fetched as XML for one project, and reports
 * the chosen name as a string. The constructor only shows a "..." placeholder, so
 * loadConfigurations must be called to fill the list, preselect the initial value and, unless
 * read-only, attach the edit listener.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigurationComboField extends FormField implements IConstantsStyle
{
	private boolean readOnly = false;
	private final JComboBox comboBox;
	private final String selectedValue;
	
    
    //*****************
    //  CONSTRUCTORS
    //*****************
	public ConfigurationComboField(
			Object  iconGalleryObject,
			boolean readOnly ) {
		// The argument must be a String, or both casts throw ClassCastException. It seeds both the
		// inherited text and the value to preselect later.
		text           			=(String)iconGalleryObject;
		selectedValue			=(String)iconGalleryObject;
		this.readOnly           = readOnly;
		
		Vector items = new Vector();
		items.add("...");
		
		comboBox      = new JComboBox(items);
		comboBox.setForeground(COLOR_USER_INPUT_READWRITE_FG);
	
		comboBox.setPreferredSize(new CDimension(AppContext.scaleX,160,20));
				
		if(readOnly){
			comboBox.setEnabled(false);
			comboBox.setBackground(COLOR_FORM_READONLY_BG);
		}
	}
	
	//*****************
	//     PUBLIC
	//*****************
	
	public void loadConfigurations(String projectId){			
		String xml = ServiceLocator.getReader().getConfigurationsXml(projectId);
		Document configsXml = CXmlDocumentFactory.createXMLDoc(xml);
		comboBox.removeAllItems();
		NodeList nodeList  = CXmlDocumentFactory.getNodeObjListFromXPath(configsXml, "//configuration");
        for(int i=0;i<nodeList.getLength();i++) {
        	Node configNode=nodeList.item(i);        	
        	// Every configuration element needs a name attribute, because without one getNamedItem
        	// returns null and this line throws.
        	String displayName = configNode.getAttributes().getNamedItem("name").getNodeValue();        	
        	comboBox.addItem(displayName);
        }
        
        //preselect the initial value if set
        if(selectedValue!=null) {
        	// A non-editable JComboBox ignores a value that is not in its list, so the selection
        	// stays on the first name added. For example, initial "B" with names A and C leaves A
        	// selected.
        	comboBox.setSelectedItem(selectedValue);
        }
        
		if(!readOnly){			
			// The listener is added only after the list is filled and preselected, so those
			// changes do not reach it.
			comboBox.addActionListener(new FormItemEditListener(this));
		}
	}
	
	@Override
	public JComponent getComponent(){
		return comboBox;
	}
		
	public String getStringValue(){
		// Returns an empty string when nothing is selected, for example when the XML held no
		// configuration element.
		if(comboBox.getSelectedItem()!=null) {
			return comboBox.getSelectedItem().toString();
		} else {
			return "";
		}
	}
	
	
	
	@Override
	void setEnabled2(boolean newState) {
		this.enabled=newState;
		comboBox.setEnabled(newState);		
	}
}
