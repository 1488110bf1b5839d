/*
 * Builds the detail screen for one exploratory-session item: a header, a toolbar driven by
 * permissions and session status, and a tabbed pane where each tab shows one aspect of the item
 * loaded as XML from ServiceLocator.getReader(). The constructor reads the session status before
 * building the toolbar, because createToolbar decides button states from it. When
 * AppContext.showIcons is set, most tabs start as glue placeholders, and stateChanged builds the
 * real view the first time such a tab is selected, matching on its localized title. The selected
 * index is kept in AppContext.screenshotCount, so a new instance reopens on the same tab position.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Registers itself as the tab pane's ChangeListener, so tab selection both records the index and
 * triggers lazy loading.
 */
public class TabbedOwner extends ResultsTabsPanel implements ChangeListener
{
	//*****************
	//     FIELDS
	//*****************
	
	private final CampaignNode item;

	/**
	 * Package-visible and assigned once in the constructor from createTabs.
	 */
	final JTabbedPane 				tabbedPane;
	/**
	 * Set during construction, because the Details tab is always built eagerly.
	 * getComponentsBeingEdited and resetComponentsBeingEdited rely on it.
	 */
	private ExplorerDetailsPanel 	detailsView;
	private DisplayExplorerPanel 	testerView;
	private SutListPanel			sutView; 
	
	private ExplanationDetailPanel 	attributesView;
	private ListDisplayPanel2 		defectsView;
	AttachmentsPanel 				attachmentsView;
	private RevisionsPanel          revisionsView;
	ChangesPanel                    changesView;
	/**
	 * Status code string read once in the constructor. createToolbar recognises "1", "4" and "2".
	 */
	String sessionStatus;

	
    //*****************
    //  CONSTRUCTORS
    //*****************

	public TabbedOwner(FilterableTreeNode node) {
		super(node);

		item        = (CampaignNode)(node.getUserObject());
		// Must run before createToolbar below, which branches on this value.
		sessionStatus = ServiceLocator.getReader().getExploratorySessionStatus(""+item.getId());		
		// core is inherited, so the header and content are added to the panel the superclass
		// exposes.
		super.core 	= new JPanel(); 
		core.setLayout(new BorderLayout());
		core.setBorder(AppSettings.headerBorder);

		panelHeaderbar = new HeaderBar(item);
		
		FilterPanel toolbar = createToolbar();
		
		// The tabs are created after the toolbar, and every create method fills its view field as
		// a side effect.
		tabbedPane = createTabs(node);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(toolbar.getComponent(),BorderLayout.NORTH);		
		panel.add(tabbedPane, BorderLayout.CENTER);
		
		core.add(panelHeaderbar.getLabel(),BorderLayout.NORTH);
		core.add(panel, BorderLayout.CENTER);
		
		// The listener is attached only after all tabs exist, so the selection change fired when
		// the first tab is added does not reach stateChanged.
		tabbedPane.addChangeListener(this);
		
		try{
			// Restores the last selected tab, which fires stateChanged and builds a placeholder
			// tab if needed. An out-of-range index throws, is ignored, and leaves the first tab
			// selected. Because the tab count depends on permissions, the same index can land on a
			// different tab.
			tabbedPane.setSelectedIndex(AppContext.screenshotCount);
		} catch(Exception e){}
	}
	
	//*****************
	//     PRIVATE 
	//*****************
	
	private FilterPanel createToolbar() {
		//bit masks selecting the toolbar buttons
		long[] flags = new long[25];
		// Each granted permission adds a mask into one slot of the 25 flags passed to
		// FilterPanel. With permission 787 and the ALM plugin, flags[16] ends at 1 + 32 = 33.
		if(AppContext.hasPermission(785)) flags[11] = flags[11] + 32768;
		if(AppContext.hasPermission(786)) flags[9]  = flags[9]  + 268435456; 		   
		if(AppContext.hasPermission(787) && AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
			flags[16] = flags[16] + 1;
			flags[16] = flags[16] + 32;
		}
		// The plugin alone adds 4 into flags[7], whatever the user's permissions.
		if(AppContext.pluginVersions.get("ZENRANO_ALM") != null) flags[7] = flags[7] + 4; 	
		
		// The toolbar is stored in the inherited panelToolbar field and receives this panel
		// together with the masks.
		panelToolbar = new FilterPanel(this, flags);

		// Buttons are adjusted only after FilterPanel is built. With the plugin but without
		// permission 787, they keep the state the toolbar gave them.
		if(AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
			
			//permission for edit session?
			if(AppContext.hasPermission(787)) {

				//status 1 or 4: add and delete are enabled
				if(sessionStatus.equals("1")||sessionStatus.equals("4")) {
					panelToolbar.getAddButton().setEnabled(true);
					panelToolbar.getDeleteButton().setEnabled(true);
					// The extra and other buttons can be null, so they are checked, while the add
					// and delete buttons are used directly.
					if(panelToolbar.getExtraButton()!=null){
						panelToolbar.getExtraButton().setEnabled(false);
					}
					if(panelToolbar.getOtherButton()!=null){
						panelToolbar.getOtherButton().setEnabled(false);
					}
				}
				
				//status 2: only the extra buttons are enabled
				else if(sessionStatus.equals("2")) {
					panelToolbar.getAddButton().setEnabled(false);
					panelToolbar.getDeleteButton().setEnabled(false);
					if(panelToolbar.getExtraButton()!=null){
						panelToolbar.getExtraButton().setEnabled(true);
					}
					if(panelToolbar.getOtherButton()!=null){
						panelToolbar.getOtherButton().setEnabled(true);
					}
				}

				else {
					// Any other status, for example "3", leaves every button as FilterPanel set it
					// and only writes a trace at level 3.
					CTraceUtils.trace((short)3, AppContext.traceLevel,true, "[panel         ]  ", "invalid exploratory session status: "+sessionStatus+"!");
				}
			}

		}
		
		//without the ALM plugin: deactivate all toolbar actions
		else {
			// Each group sits in its own try, so a failure on add or delete still lets the extra
			// and other buttons be disabled.
			try{
				panelToolbar.getAddButton().setEnabled(false);
				panelToolbar.getDeleteButton().setEnabled(false);
			} catch(Exception e){}
			try{
				if(panelToolbar.getExtraButton()!=null){panelToolbar.getExtraButton().setEnabled(false);}
				if(panelToolbar.getOtherButton()!=null){panelToolbar.getOtherButton().setEnabled(false);}
			} catch(Exception e){}
		}		
		
		return panelToolbar;
	}
	
	/**
	 * Tab order is fixed. Details and Revisions are always added, and each other tab depends on
	 * one permission. In placeholder mode, stateChanged relies on these same titles.
	 */
	private JTabbedPane createTabs(FilterableTreeNode node) {
		JTabbedPane pane = new JTabbedPane();
		pane.setFont(AppSettings.normalPlainFont);
		pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		pane.setBorder(AppSettings.panelBorder);
		
		// Details is always built eagerly, even in placeholder mode, so it never goes through
		// stateChanged.
		pane.addTab(AppContext.localization.getTerm("label.Details"), null, createDetailsView().getComponent(), AppContext.localization.getTerm("tooltip.item._get", "label.some_details"));

		
		//Tester
		if(AppContext.hasPermission(788)) {
			// In placeholder mode, a Box glue stands in and testerView stays null until the tab is
			// first selected.
			pane.addTab(AppContext.localization.getTerm("label.Tester"),  null, AppContext.showIcons ? Box.createGlue(): createTesterView().getComponent(), AppContext.localization.getTerm("tooltip.item._get", "label.the_tester"));
		}
		//Sut
		if(AppContext.hasPermission(790)){		
			// The SUT view is built here even in placeholder mode, so cleanup can reach sutView at
			// once. Selecting the tab later replaces it with a fresh one.
			sutView = createSutView();	
			pane.addTab(AppContext.localization.getTerm("element.Sut"),  null, AppContext.showIcons ? Box.createGlue(): sutView.getComponent(), AppContext.localization.getTerm("tooltip.item._get", "element.the_sut"));
		}		
		//Defects
		if(AppContext.hasPermission(792)) {
			pane.addTab(AppContext.localization.getTerm("element.Defects"),  null, AppContext.showIcons ? Box.createGlue(): createDefectsView().getComponent(), AppContext.localization.getTerm("tooltip.item._get", "element.the_defects"));
		}
		//AttributesView
		if(AppContext.hasPermission(793)) {
			pane.addTab(AppContext.localization.getTerm("element.Attributes"), null, AppContext.showIcons ? Box.createGlue(): createAttributesView().getComponent(), AppContext.localization.getTerm("tooltip.item._get", "element.the_attributes"));
		}
		//AttachmentsView
		if(AppContext.hasPermission(782)){
			pane.addTab(AppContext.localization.getTerm("label.Attachments"), null, AppContext.showIcons ? Box.createGlue(): createAttachmentsView().getComponent(), AppContext.localization.getTerm("tooltip.item._get", "label.the_attachments"));
		}
		//RevisionsView
		pane.addTab(AppContext.localization.getTerm("label.Revisions"), null, AppContext.showIcons ? Box.createGlue(): createRevisionsView().getComponent(), AppContext.localization.getTerm("tooltip.item._get","label.the_revisions"));
		//ChangesView
		if(AppContext.hasPermission(103)) {
			pane.addTab(AppContext.localization.getTerm("label.Changes"), null, AppContext.showIcons ? Box.createGlue(): createChangesView().getComponent(), AppContext.localization.getTerm("tooltip.item._get","label.the_changes"));
		}
		
		return pane;
	}	
	
	/**
	 * Without permission 780, the form XML is converted to its read-only variant before parsing.
	 * The document's first child is the form definition passed to the panel.
	 */
	private ExplorerDetailsPanel createDetailsView() {
		String xml = ServiceLocator.getReader().getDetailsXml(""+item.getId());
		if(!AppContext.hasPermission(780)) {
			xml = CConversionUtils.formToReadOnlyForm(xml);
		}
		Document form  = CXmlDocumentFactory.createXMLDoc(xml);	//<Form> ...	
		Node formDefNode = form.getFirstChild();		
		detailsView = new ExplorerDetailsPanel(this, null, formDefNode);		
		return detailsView;	
	}
	
	/**
	 * indexTree fills both tables from a copy of the user tree. The panel receives them together
	 * with the tester id parsed from the service reply.
	 */
	private DisplayExplorerPanel createTesterView() {
		String rawValue = ServiceLocator.getReader().getExplorationTesterId(""+item.getId());
		FilterableTreeNode testersRoot = ObjectTreeManager.copyTree((short)1,AppSettings.getUserTreeModel());
		Hashtable<String,String> nodeMap = new Hashtable<String,String>();
		Hashtable<Integer,FilterableTreeNode> reverseNodeMap = new Hashtable<Integer,FilterableTreeNode>();
		ObjectTreeManager.indexTree(testersRoot, nodeMap,reverseNodeMap);
		// parseInt throws NumberFormatException if the service returns an id that is not a plain
		// decimal integer.
		testerView = new DisplayExplorerPanel(this, null,testersRoot,Integer.parseInt(rawValue),nodeMap, reverseNodeMap);
		return testerView;		
	}	
	
	private SutListPanel createSutView() {
		// Follows the same pattern as createTesterView, with a copy of the SUT tree. The id reply
		// must also parse as a decimal integer.
		String rawValue = ServiceLocator.getReader().getExplorationSutId(""+item.getId());
		FilterableTreeNode sutRoot = ObjectTreeManager.copyTree((short)2,AppSettings.getSutTreeModel());
		Hashtable<String,String> nodeMap = new Hashtable<String,String>();
		Hashtable<Integer,FilterableTreeNode> reverseNodeMap = new Hashtable<Integer,FilterableTreeNode>();
		ObjectTreeManager.indexTree(sutRoot, nodeMap,reverseNodeMap);
		sutView = new SutListPanel(this, null, sutRoot,Integer.parseInt(rawValue),nodeMap, reverseNodeMap);
		return sutView;
	}
	
	
	private ListDisplayPanel2 createDefectsView() {
		// Combines two sources: the defects table definition from this XML, and a copy of the
		// defect tree indexed into the two lookup tables.
		String xml = ServiceLocator.getReader().getExploratorySessionDefectsXml(0,""+item.getId());
		Document xmlDoc  = CXmlDocumentFactory.createXMLDoc(xml);				
		Node tableDefNode = xmlDoc.getFirstChild();
		FilterableTreeNode defectRoot = ObjectTreeManager.copyTree((short)9, AppSettings.getDefectTreeModel());
		Hashtable<String,String> nodeMap = new Hashtable<String,String>();
		Hashtable<Integer,FilterableTreeNode> reverseNodeMap = new Hashtable<Integer,FilterableTreeNode>();
		ObjectTreeManager.indexTree(defectRoot, nodeMap,reverseNodeMap);
		defectsView = new ListDisplayPanel2(this, null, defectRoot, nodeMap, reverseNodeMap, tableDefNode);
		return defectsView;
	}
		
	
	
	private ExplanationDetailPanel createAttributesView() {
		// Reads three XML sources: the static column layout, every attribute definition, and the
		// attributes selected for this item. The first child of each is handed to the panel.
		String layout = attributesTableLayout;
		if(!AppContext.hasPermission(793)) {
			layout = CConversionUtils.formToReadOnlyForm(attributesTableLayout); 
		}
		Node             tabNode  = CXmlDocumentFactory.createXMLDoc(layout).getFirstChild();	
		String value = ServiceLocator.getReader().getAttributeDefinitions();
		Node             listNode = CXmlDocumentFactory.createXMLDoc(value).getFirstChild();
		String value2 = ServiceLocator.getReader().getSelectedAttributesXml(item.getId()+""); 
		Node             defNode  = CXmlDocumentFactory.createXMLDoc(value2).getFirstChild();
		attributesView = new ExplanationDetailPanel(this, tabNode,listNode,defNode);
		return attributesView;
	}
	
	private AttachmentsPanel createAttachmentsView() {
		// Makes two requests: the attachment table layout for "table_expl"/"expl", and the
		// attachment list for this item. The short 35 passed to the panel is the same value that
		// the revision and change requests send as a string.
		String xml1 = ServiceLocator.getReader().getAttachmentsXml("table_expl", "expl", ""+item.getId());
		Document xmlDoc1  = CXmlDocumentFactory.createXMLDoc(xml1);
		Node     tableNode = xmlDoc1.getFirstChild();						
		String xml2 = ServiceLocator.getReader().getAttachmentsXml(""+item.getId()); 
		Document xmlDoc2 = CXmlDocumentFactory.createXMLDoc(xml2);
		Node listNode = xmlDoc2.getFirstChild();		
		
		attachmentsView = new AttachmentsPanel(this, tableNode, listNode,(short)8, (short)35);
		
		return attachmentsView;
	}
	
	private RevisionsPanel createRevisionsView() {
		// Requests the item's versions with the same "35" and the current localization setting,
		// then passes the root node to the panel.
		String xml = ServiceLocator.getReader().getItemVersionsXml("35", ""+item.getId(), AppSettings.localization);
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(xml);
		Node revisionsNode = xmlDoc.getFirstChild(); //Revisions		
				
		revisionsView = new RevisionsPanel(this, revisionsNode);
		
		return revisionsView;
	}
	
	private ChangesPanel createChangesView() {
		// Parallels createRevisionsView, but loads the change history.
		String xml = ServiceLocator.getReader().getChangesXml("35",""+item.getId(),AppSettings.localization);
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(xml);
		Node changesNode = xmlDoc.getFirstChild();
		
		changesView = new ChangesPanel(this, changesNode, (short)35);
		
		return changesView;
	}
	
		

	
	//*****************
	//     PUBLIC
	//*****************

	public void cleanup() {
		// Reloads every view created so far. The null checks skip views that were never built,
		// such as tabs without permission or placeholder tabs not yet opened.
		if(detailsView         != null) detailsView.reload();
		if(testerView          != null) testerView.reload();
		if(sutView             != null) sutView.reload();
		
		if(attributesView      != null) attributesView.reload();
		if(defectsView         != null) defectsView.reload();
		if(attachmentsView     != null) attachmentsView.reload();
		if(revisionsView       != null) revisionsView.reload();
		if(changesView         != null) changesView.reload();
	}
	
	/**
	 * Only the details form is consulted, so the set holds its missing mandatory fields and
	 * nothing from other tabs.
	 */
	public HashSet getComponentsBeingEdited() {
		HashSet set = new HashSet();
		set.addAll(detailsView.getMissingMandatoryFields());
		return set;		
	}
	
	public void resetComponentsBeingEdited() {		
		detailsView.resetFields();
	}

	/**
	 * Rebuilds the attachments view and replaces the field. It does not call setComponentAt
	 * itself; instead it hands this panel to TabIndexRefreshTask, which invokeLater runs after the
	 * current event, such as stateChanged, has returned.
	 */
	public void loadAttachments() {
		attachmentsView = createAttachmentsView();
		SwingUtilities.invokeLater(new TabIndexRefreshTask(this));
	}
	
	public void loadChanges() {
		// Works like loadAttachments, but for the changes view and TabSelectionUpdater4.
		changesView = createChangesView();
		SwingUtilities.invokeLater(new TabSelectionUpdater4(this));
	}
	
	public void stateChanged(ChangeEvent e) {

		JTabbedPane pane = (JTabbedPane)e.getSource();
		// Stored globally so the next instance's constructor can restore this index.
		AppContext.screenshotCount = pane.getSelectedIndex();
		
		//tabs still holding a glue placeholder are built on first selection
		if(AppSettings.showIcons) {
			final int index = pane.getSelectedIndex();
			Component comp = pane.getComponentAt(index);
			// Only tabs still holding a Box.Filler placeholder are built, so tabs that already
			// show a real component are left alone.
			if(comp instanceof Box.Filler) {
				String title  = pane.getTitleAt(index);
				CTraceUtils.trace((short)3,AppContext.traceLevel,true, "[panel         ]  ", "======> \""+title+"\" loading from "+getClass().getName()+"...");

	  			// Listeners are removed before the tab is replaced, and this listener is
	  			// re-registered after the swap below.
	  			CUtils.removeAllListeners(pane);
	  			
	  			// Titles are compared with the same localized terms that createTabs uses, so a
	  			// term key changed in one place must change in both.
	  			if(title.equals(AppContext.localization.getTerm("label.Details"))) {
	  				pane.setComponentAt(index, createDetailsView().getComponent());
	  			}
	  			else if(title.equals(AppContext.localization.getTerm("label.Tester"))) {
	  				pane.setComponentAt(index, createTesterView().getComponent());
	  			}
	  			else if(title.equals(AppContext.localization.getTerm("element.Sut"))) {
	  				// Replaces the SUT view that createTabs built eagerly, so cleanup reloads the
	  				// visible one.
	  				sutView = createSutView();	
	  				pane.setComponentAt(index, sutView.getComponent());
	  			}
	  			else if(title.equals(AppContext.localization.getTerm("element.Defects"))) {
	  				pane.setComponentAt(index, createDefectsView().getComponent());
	  			}
	  			else if(title.equals(AppContext.localization.getTerm("element.Attributes"))) {
	  				pane.setComponentAt(index, createAttributesView().getComponent());
	  			}
	  			else if(title.equals(AppContext.localization.getTerm("label.Attachments"))) {
	  				// Unlike the other branches, no setComponentAt is done here. The rebuilt view
	  				// is passed on through loadAttachments.
	  				loadAttachments();
	  			}
	  			else if(title.equals(AppContext.localization.getTerm("label.Revisions"))) {
	  				pane.setComponentAt(index, createRevisionsView().getComponent());
	  			}
	  			else if(title.equals(AppContext.localization.getTerm("label.Changes"))) {
	  				loadChanges();
	  			}
	  			
		  		
	  			pane.addChangeListener(this);
	  			printTabbedPanecontent(pane);
			}
			
		}
	}

	public ExplorerDetailsPanel getDetailsView() {
		return detailsView;
	}

	public int getItemId() {
		return this.item.getId();
	}

	
	/**
	 * Built once at class initialisation, so it uses the scale factor and localized column names
	 * current at that time. Later language or scale changes are not reflected. Of the six columns,
	 * the first three are unnamed with fixed sizes, and only Enabled and Value are marked
	 * readOnly="false".
	 */
	static final String attributesTableLayout =  CStyleUtils.scaleFormSizes(AppContext.scaleX, 
		    "<Presentation>"+
	        "<Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\">"+	        
		        "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"           type=\"integer\"              ></Column>"+
	            "<Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"     type=\"attribute_type\"       ></Column>"+
		        "<Column name=\"\"                                                                preferedSize=\"22\" minimumSize=\"22\" maximumSize=\"22\" readOnly=\"true\"   sourceAttribute=\"dynamic\"      type=\"icon_dynamic\"         ></Column>"+
		        "<Column name=\""+AppContext.localization.getTerm("element.Attribute")+"\" preferedSize=\"150\"                  minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"name\"         type=\"string\"               ></Column>"+		         
		        "<Column name=\""+AppContext.localization.getTerm("label.Enabled")+"\" preferedSize=\"70\"                   minimumSize=\""+22+"\" maximumSize=\"70\"                     readOnly=\"false\"  sourceAttribute=\"select\"       type=\"boolean\"              ></Column>"+
	            "<Column name=\""+AppContext.localization.getTerm("label.Value")+"\" preferedSize=\"140\"                  minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"false\"  sourceAttribute=\"value\"        type=\"attribute_typed_value\"></Column>"+	        
	        "</Type>"+
	        "</Presentation>");

}
