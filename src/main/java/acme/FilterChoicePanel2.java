/*
 * Lets the user choose one stored filter and reports that choice to a FilterConfPanel. The
 * constructor reads the filter list XML, parses each object element under the root into a
 * DescriptionNode, and fills a combo box that starts on the first entry. With no entries, it shows
 * a fixed message instead. Submit copies the chosen filter's id, description and content to the
 * parent, marks that a search exists and closes the chooser. Cancel clears that mark and closes
 * it.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterChoicePanel2 extends ResultsTabsPanel {
    protected ControlBar buttonPanel;
    private ComboBoxFormItem filterCombo;
    private final FilterConfPanel parent;
    
    public FilterChoicePanel2(FilterConfPanel theParent) {
        this.parent = theParent;
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // The sum 1 + 2 = 3 is passed as the button state value for the control bar.
        long myButtonStates = 0L + 1L + 2L;
        this.buttonPanel = new ControlBar(myButtonStates, this);
        filterCombo = null;
        //create combo model
        Document doc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFilters());
        String xPath = "object";
        Node rootNode = doc.getFirstChild();
        NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode, xPath);
        int numberOfFilters = list.getLength();
        // The combo box is created only when at least one filter exists, which is why filterCombo
        // can be null later.
        if (numberOfFilters > 0) {
            DescriptionNode node[] = new DescriptionNode[numberOfFilters];
            for(int i = 0; i < numberOfFilters; i++) {
                Node elem = list.item(i);
                node[i] = XmlNodeDecoder.parseDescriptionNode(elem);
            }
            // node[0] is the initial selection, which is safe to index because the array has at
            // least one entry here.
            filterCombo = new ComboBoxFormItem(node[0], false, node);
        }
        //Add to panel
        JPanel northPanel = new JPanel();
        northPanel.setBorder(BorderFactory.createEmptyBorder( 0, 0, 5, 0));
        northPanel.add(new JLabel(AppContext.localization.getTerm("label.Choose_a_filter")));
        core.add(northPanel, java.awt.BorderLayout.NORTH);
        if (filterCombo != null) {
            core.add(filterCombo.getComponent(), java.awt.BorderLayout.CENTER);
        } else {
            core.add(new JLabel("No filter available !!!"), java.awt.BorderLayout.CENTER);
        }
        core.add(buttonPanel.getButtonPanel(), java.awt.BorderLayout.SOUTH);
    }
    
    @Override
    public void cancel() {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel filt ch ]  ", "canceling...");
        parent.setSearchExists(false);
        PanelNavigator.disposeFilterTestChooser();
    }
    
    @Override
    public void submit() {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel filt ch ]  ", "submitting...");
        // With no filters configured filterCombo is null; the chooser is then closed as on cancel.
        if (filterCombo == null) {
            parent.setSearchExists(false);
            PanelNavigator.disposeFilterTestChooser();
            return;
        }
        JComboBox comboBox = (JComboBox)filterCombo.getComponent();
        // The selected index is used to fetch the matching DescriptionNode from the combo box
        // model.
        int index = comboBox.getSelectedIndex();
        DescriptionNode node = (DescriptionNode)((JComboBox)filterCombo.getComponent()).getItemAt(index);
        parent.setSearchExists(true);
        // The numeric test id is passed to the parent as a string.
        parent.setSearchId("" + node.getTestId());
        parent.setSearchName(node.getDescription());
        parent.setSearchContent(node.getContent());
        PanelNavigator.disposeFilterTestChooser();
    }
    
    public ControlBar getButtonPanel() {
        return buttonPanel;
    }
}
