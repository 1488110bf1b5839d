/*
 * Builds a tabbed panel with one FormPanel tab for each "form" child of a form-group XML node, and
 * turns those forms back into XML. A form whose iterative attribute is "true" (any case) is
 * remembered by name and node, so addGroup can repeat it and removeCurrentGroup can delete copies.
 * The constructor, addGroup and removeCurrentGroup each change groupPanels and tabs at the same
 * index, so panel t always backs tab t. The top strip shows a read-only identifier when it is
 * positive and, when an iterative form exists and controls are asked for, a FilterPanel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//###########################################################################################
public class FormTabsPanel extends BasePanel
{
    private final int  identifier;
    private final JTabbedPane tabs;
    private FilterPanel iterationControls = null;
    /**
     * A raw Vector of FormPanel kept parallel to the tabs; toSelectedXml and removeCurrentGroup
     * use tab indexes directly on it.
     */
    private final Vector groupPanels;
    /**
     * When several forms are marked iterative, each later one overwrites the name and node, so the
     * last one wins.
     */
    private Node  iterativeNode = null;
    private String iterativeName = "";    
   
    //###################################
    public FormTabsPanel( ResultsTabsPanel pParent, int pIdentifier, Node pFormGroup, boolean pShowControls ){     
        super(pParent);

        identifier = pIdentifier;
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[disp cat conf ]  ", "disp panel list constructed" );
        tabs = new JTabbedPane();
        tabs.setBorder( AppSettings.cellBorder );

        boolean l_hasIterative = false;        
        iterativeName = ""; 
        NodeList l_forms = CXmlDocumentFactory.getNodeObjListFromXPath( pFormGroup, "form" );
        groupPanels = new Vector();
        for( int t=0; t<l_forms.getLength(); t++ ){
            Node l_form = l_forms.item(t);
            // The name attribute is required; a form without one throws NullPointerException here.
            String l_name = l_form.getAttributes().getNamedItem("name").getNodeValue();
            Node l_iterative = l_form.getAttributes().getNamedItem("iterative");

            // The attribute is optional, and only the value "true", ignoring case, counts.
            if( l_iterative != null && l_iterative.getNodeValue().equalsIgnoreCase("true") ){
                l_hasIterative   = true;
                iterativeName    = l_name;
                iterativeNode = l_form;
            }
            
            groupPanels.add(new FormPanel(pParent,null,l_form,l_name));            
            // get(t) is the panel added just above, because the vector and the loop both start at
            // zero and advance together.
            tabs.addTab(l_name,null,((FormPanel)groupPanels.get(t)).getRootPanel(),AppSettings.localization.getTerm("tooltip.item._set","label.the_group_configuration"));
        }

        // Without both conditions iterationControls stays null; the same test guards its use when
        // the top strip is filled.
        if( l_hasIterative && pShowControls ){
            // A 25-element array, all zero except three entries, that FilterPanel interprets.
            long[] l_buttons = new long[25];
            l_buttons[7] += 8L;
            l_buttons[9] += 4194304L;
            l_buttons[13] += 512L;
            iterationControls = new FilterPanel( this, l_buttons );
        }
        
        JPanel l_filterPanel = new JPanel(new BorderLayout());
        l_filterPanel.setBorder(BorderFactory.createEmptyBorder(6,8,4,0));
        // The identifier is shown only when above zero, in a field that is disabled and cannot be
        // edited.
        if( pIdentifier > 0 ){
            JLabel l_cellIdentifierLabel = new JLabel( AppSettings.localization.getTerm("label.Identifier") );
            JTextField l_cellIdentifier = new JTextField(""+pIdentifier);
            l_cellIdentifier.setForeground(      IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG );
            l_cellIdentifier.setMargin(          new Insets(2,2,2,2) );
            l_cellIdentifier.setColumns(         10 );
            l_cellIdentifier.setCaretPosition(   0 );
            l_cellIdentifier.setEnabled(         false );
            l_cellIdentifier.setEditable(        false );
            l_cellIdentifier.setBackground(      IConstantsStyle.COLOR_FORM_READONLY_BG );

            JPanel l_identifierWrapPanel = new JPanel();
            l_identifierWrapPanel.setLayout(new BoxLayout(l_identifierWrapPanel,BoxLayout.LINE_AXIS));
            l_identifierWrapPanel.add( l_cellIdentifierLabel );
            l_identifierWrapPanel.add( Box.createHorizontalStrut(6) );
            l_identifierWrapPanel.add( l_cellIdentifier );

            l_filterPanel.add( l_identifierWrapPanel, BorderLayout.WEST );
        }
        if( l_hasIterative && pShowControls ){ l_filterPanel.add(iterationControls.getRootPanel(),BorderLayout.CENTER); }


        // rootPanel comes from BasePanel: filter strip above, tabs in the center.
        rootPanel = new JPanel(new BorderLayout());
        rootPanel.setBorder( AppSettings.cellBorder );
        rootPanel.add(l_filterPanel,BorderLayout.NORTH);    
        rootPanel.add(tabs,BorderLayout.CENTER);
    }
    //-----------------------------------------------
      public String toXml(){
        // Calls reloadItems on every panel before formToXml, so the XML reflects current input;
        // two tabs give root open, form 0, form 1, root close.
        StringBuffer l_result = new StringBuffer();

        l_result.append( XmlNodeDecoder.rootOpenTag() );
        for( int t=0; t<groupPanels.size(); t++ ){
            ((FormPanel)groupPanels.get(t)).reloadItems();
            l_result.append( XmlNodeDecoder.formToXml((FormPanel)groupPanels.get(t)) );
        }
        l_result.append( XmlNodeDecoder.rootCloseTag() );

        return l_result.toString();
    }
    //-----------------------------------------------
    public String toSelectedXml(){
        StringBuffer l_result = new StringBuffer();
        // Needs at least one tab; with none, getSelectedIndex returns -1 and get(-1) throws.
        int l_currentTabIndex = tabs.getSelectedIndex();

        l_result.append( XmlNodeDecoder.rootOpenTag() );
        ((FormPanel)groupPanels.get(l_currentTabIndex)).reloadItems();
        l_result.append( XmlNodeDecoder.formToXml((FormPanel)groupPanels.get(l_currentTabIndex)) );
        l_result.append( XmlNodeDecoder.rootCloseTag() );
        return l_result.toString();
    }
    //-----------------------------------------------
    public void addGroup( Node pFormGroup ){
        // Adds the new tab at the end, titled with iterativeName; that title is "" when no form
        // was iterative.
        FormPanel l_formPanel = new FormPanel(parentPanel,null,pFormGroup,iterativeName);
        groupPanels.add(l_formPanel);
        tabs.addTab(iterativeName,null,l_formPanel.getRootPanel(),AppSettings.localization.getTerm("tooltip.item._set","label.the_group_configuration"));
    }
    //-----------------------------------------------
    public void removeCurrentGroup(){
        int l_currentTabIndex = tabs.getSelectedIndex();
        // A tab is removed only if its title equals iterativeName, and that includes the original
        // iterative form; any other tab just prints a message.
        if( tabs.getTitleAt(l_currentTabIndex).equals(iterativeName) ){
            tabs.remove(l_currentTabIndex);
            groupPanels.remove(l_currentTabIndex);
        }else{ System.out.println( " NOT AN ITERACTIVE TAB" ); }
    }
    //-----------------------------------------------
    public Node getIterativeNode(){ return iterativeNode; }
    //-----------------------------------------------
    public int getIdentifier(){ return identifier; }
}
