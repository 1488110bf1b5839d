/*
 * Dialog panel that gathers an external id, an assignee, a destination folder and CC users in four
 * tabs, then on submit creates an item and links it to test executions. Each tree tab is built
 * from a copied model with its own node and search indexes. submit runs a fixed chain: check the
 * chosen folder, the external id and its uniqueness, and that a user is checked; insert the item;
 * read execution ids from XML; link them; then refresh the owner and either reload or insert a
 * node locally. Input errors show a message and keep the dialog open, while failures from the
 * folder id or the database prompt a restart and close it.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dialog panel with four tabs (details form, assignee tree, destination folder tree, CC tree) over
 * a button bar. Submit validates the input, creates an item from the external id in the chosen
 * folder and links it to the objects listed by the reader.
 */
public class SprintTabHost extends ResultsTabsPanel
{
	private final SessionDisplayPanel2 owner;
	private final FormPanel externalIdForm;
	private final TreeTabView folderTree;
	private final TreeFactoryContainer userTree;
	private final TreeViewAdapter3 ccTree;
    private final ControlBar buttonBar;
    private final Vector objectIds;
    /**
     * projectId, testPlanId and sessionId are sent as strings to the execution query in submit;
     * testPlanId and sessionId also drive the owner's refresh.
     */
    private final int cycleId, projectId, testPlanId, sessionId;

    public SprintTabHost(SessionDisplayPanel2 owner, Vector objectIds, int cycleId, int projectId, int testPlanId, int sessionId)
    {
        super(null);
        this.owner=owner;
        this.objectIds=objectIds;
        this.cycleId=cycleId;
        this.projectId=projectId;
        this.testPlanId=testPlanId;
        this.sessionId=sessionId;
        
        // Button flags 1 and 2 summed to 3; this panel is passed as the target whose submit and
        // cancel the bar's actions reach.
        buttonBar=new ControlBar(0L+1L+2L, this);
        
        // Each tree follows the same steps: copy a tree model, fill fresh index and search tables
        // with indexTree, and hand all three to the view.
        FilterableTreeNode root3 = ObjectTreeManager.copyTree((short)9, AppSettings.getDefectTreeModel());
    	Hashtable nodeIndex8 = new Hashtable();
    	Hashtable searchIndex8 = new Hashtable();
    	ObjectTreeManager.indexTree(root3, nodeIndex8, searchIndex8);
    	folderTree=new TreeTabView(this, root3, nodeIndex8, searchIndex8);
    	// A single mandatory integer field with id 0 and an empty value; submit reads it back with
    	// getItemValue(0).
    	Document xml2 = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+"<form><formItem type=\"integer\" id=\"" + 0 +"\" name=\"" +AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + "" + "\" readOnly=\"" + "false" + "\" mandatory=\"" +"true"+"\"/></form>");
    	Node root4 = xml2.getFirstChild();
    	externalIdForm=new FormPanel(this, null, root4);
    	FilterableTreeNode root = ObjectTreeManager.copyTree((short)1, AppSettings.getUserTreeModel());
        Hashtable nodeIndex = new Hashtable();
        Hashtable searchIndex = new Hashtable();
        ObjectTreeManager.indexTree(root, nodeIndex, searchIndex);
        userTree=new TreeFactoryContainer(this, root, nodeIndex, searchIndex);
    	// The CC tree is built by a second copyTree call with its own indexes, separate from the
    	// assignee tree's.
    	FilterableTreeNode root2 = ObjectTreeManager.copyTree((short)1, AppSettings.getUserTreeModel());
        Hashtable nodeIndex2 = new Hashtable();
        Hashtable searchIndex2 = new Hashtable();
        ObjectTreeManager.indexTree(root2, nodeIndex2, searchIndex2);
        ccTree=new TreeViewAdapter3(this, root2, nodeIndex2, searchIndex2);
        JTabbedPane pane=new JTabbedPane();
        pane.setFont(AppSettings.normalPlainFont);
        pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        pane.setBorder(AppSettings.panelBorder);
        // Tab order is details, assignee, destination folder, CC; only the CC tab has no icon.
        pane.addTab(AppSettings.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), externalIdForm.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set","label.some_details"));
        pane.addTab(AppSettings.localization.getTerm("label.Assigned_to"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), userTree.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_author"));
        pane.addTab(AppSettings.localization.getTerm("label.Destination_folder"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), folderTree.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));
        pane.addTab(AppSettings.localization.getTerm("label.CCEmails"), null, ccTree.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_ccemails"));  
        core=new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(pane, BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }
    
    /**
     * called when panel must be destroyed to release memory.
     */
    @Override
    public void cleanup()
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "disposing all internal components of CPanel_CreateDefect...");
        
        // Only the form's root panel and the button bar are emptied; the tree views are left as
        // they are.
        externalIdForm.getRootPanel().removeAll();
        buttonBar.getButtonPanel().removeAll();
    }
    
    /**
     * called when user presses a 'cancel' button.
     */
	@Override
	public void cancel()
    {
    	CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "cancel pressed");
        
    	// Cancel releases the components before the navigator disposes of the dialog.
    	cleanup();
        PanelNavigator.disposeCreateDefectDialog();
    }

    /**
     * called when user presses a 'submit' button.
     */
	@Override
	public void submit()
    {
    	CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "submit pressed");
    	
        int m=0;
        
    	// With no chosen folder the else branch shows a missing-selection message and the dialog
    	// stays open.
    	FilterableTreeNode node = folderTree.getTreeFactory().getChosenNode();
    	if(node!=null)
    	{
    		DefectTreeNode dNode = (DefectTreeNode)node.getUserObject();
    		int folderId = dNode.getId();
    		// A non-positive folder id is handled like a database failure: restart prompt, cleanup
    		// and the dialog is closed.
    		if (folderId<=0)
            {
                CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "chosen folder is not a valid target");
            	ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateDefectDialog();
                return;
            }
            
    		String externalId = externalIdForm.getItemValue(0);
        	// This and the next two checks only show a message and return, so the user can correct
        	// the input without losing the dialog.
        	if(externalId.length()==0)
        	{
        		CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Empty_name"), AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
        		return;
        	}
        	
        	// Any row in the generic table already carrying this external id blocks creation, so
        	// external ids stay unique there.
        	int j= ServiceLocator.getReader().countByValue("table_def_generic", "external_id", externalId);
        	if(j>0)
        	{
        		CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_external_id"), AppSettings.localization.getTerm("error.content.Item_already_exists"), AppSettings.localization.getTerm("error.resolution.Set_external_id_not_already_in_use"), 0);
        		return;
        	}
        	
        	String status = AppContext.currentUserId;
        	
        	// a user must be selected
        		Vector sel= userTree.getTreeFactory().getCheckedIdsOfType((short)12);
        		if(sel.size()==0)
                {
        			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"), AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"), AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"), 0);
        			return;
        		}
        	// A non-positive return means the insert failed; the following block then prompts a
        	// restart and closes the dialog.
        	int defectId = ServiceLocator.getInserter().insertGenericDefect(externalId,""+folderId);
            if(defectId<=0)
            {
                CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't create the defect !");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateDefectDialog();
                return;
            }
            
            Document doc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestExecutionsOnAgentInstanceXml(""+projectId, objectIds, ""+testPlanId, ""+sessionId));
            Vector listIds=new Vector();
            // Each id attribute of a list/object element becomes one Integer; a non-numeric value
            // makes parseInt throw.
            NodeList nodes =CXmlDocumentFactory.getNodeObjListFromXPath(doc, "list/object/@id");
            for(int k=0;k<nodes.getLength();k++)
            {
            	listIds.add(Integer.valueOf(Integer.parseInt(nodes.item(k).getNodeValue())));
            }
            int g=ServiceLocator.getInserter().addTestExecutionsToDefect(0, listIds,""+defectId);
            // The link call must report one link per id; for example three ids but a return of 2
            // takes the failure path, after the item itself has already been inserted.
            if(g!=listIds.size())
            {
                CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't associate the bug to the test execution!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateDefectDialog();
                return;
            }
            
            owner.refreshResults(testPlanId, sessionId);
            // When the defect tree is read-only, contentPanel.V() is called instead of editing the
            // model in place.
            if(ServiceLocator.getTreeManager().isReadOnly((short)9))
            {
            	AppSettings.contentPanel.V();
            }
            else
            {
            	// local model update 
                System.err.println("===> modifying the model locally to insert a new node...");
                // The new node has type 10, the inserted id and the external id wrapped in braces
                // as its label.
                DefectTreeNode inst=new DefectTreeNode((short)10, defectId, "{"+externalId+"}", 0, new ArrayList());
                FilterableTreeNode resultNode=new FilterableTreeNode(inst);
                
                // insert node into tree model
                FilterableTreeNode parent=(FilterableTreeNode) AppSettings.defectNodeIndex.get(NodeInfo2.uniqueIdFor((short)3, folderId));
                // The index is computed from the external id and type so the new child lands at
                // the position insertIndex chooses among its siblings.
                int index=TreeNodeUtils.insertIndex(parent, externalId, (short)10);
                parent.insert(resultNode, index);           
                // show view
                ServiceLocator.getTreeManager();
                TreeNotifier.addNode((short)9, resultNode);
                // The node is selected by its type-10 unique id, the same id form used to index
                // it.
                AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short)10, defectId), true);
            }
            
            // refresh tree views 
            
            AppSettings.sutTreeChangedTypes.put((short)11, "*");
            // loadStateFC is set to 1 only when the configuration enables defect numbers in the
            // test tree.
            if(AppSettings.applicationConfigBackup.defectNumbersInTestTreeEnabled) AppSettings.loadStateFC=1;
                
            // Type 7 is queued on viewSettings through addThreads.
            Vector v = new Vector();
            v.add(Short.valueOf((short)7));
            AppSettings.viewSettings.addThreads(v);
            
            // Only the success path reaches here; every earlier failure returns after its own
            // cleanup or leaves the dialog open.
            cleanup();
            PanelNavigator.disposeCreateDefectDialog();
    	}
    	else
    	{
    		CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"), AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"), AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.defects"), 0);
    		return;
    	}
    }

   
    /**
     * returns the panel with buttons.
     */
	public ControlBar getButtonPanel()
    {
        return buttonBar;
    }

}
