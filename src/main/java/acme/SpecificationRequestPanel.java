/*
 * Shows a tree of teams with the teams listed in the source XML pre-checked, and on submit
 * replaces the user's roles with the checked teams. The constructor builds the tree, marks the
 * nodes matching each "object" element, turns on the show-selected-only filter and reads a profile
 * id from the first team. submit reuses that profile id for every role it inserts. The
 * TreeNodeSource methods expose the tree factory, the filter flag and an item vector.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * panel showing a tree of the teams from which the ones to associate are selected
 */

public class SpecificationRequestPanel extends BasePanel implements TreeNodeSource  {

    private ControlBar buttonPanel;


    protected UserTreeFact treeManager;
    /**
     * Written only through setShowingOnlySelectedNodes and read through
     * getShowingOnlySelectedNodes.
     */
    private boolean showingOnlySelectedNodes = false ;

    /**
     * Set once in the constructor, from the reader for the first team or to "50" when there are
     * none. Every role that submit inserts uses it.
     */
    private String profileId ;
    /**
     * Null until setItems is called, and getItems returns it as is.
     */
    private Vector selectedNodes ;

    public SpecificationRequestPanel(ResultsTabsPanel parent1, String idAttribute,FilterableTreeNode root, Node sourceRootNode, Hashtable pendingNodeHash, Hashtable itemIndex)
    {
        super(parent1);
        CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[disp spec req ]  ",
                "disp panel list constructed");

        ControlBar buttonPanel2 = buttonPanel = new ControlBar( 0L + 2L,this);

        treeManager=new UserTreeFact (this);
        treeManager.build((short) 4, root,pendingNodeHash,itemIndex) ;

        // filter the tree keeping only what is contained in the section

        Vector allNodes=new Vector();
        // fill the vector

        NodeList  objects =CXmlDocumentFactory.getNodeObjListFromXPath (sourceRootNode,"object");

        for (int i=0; i<objects.getLength(); i++) {

            // Each object's id attribute must parse as an int. The key for type 33 and that id is
            // looked up, and ids with no node in this tree are skipped.
            String s2 = NodeInfo2.uniqueIdFor((short) 33,Integer.parseInt (objects.item(i).getAttributes ().getNamedItem("id").getNodeValue()))  ;
            FilterableTreeNode node;

            if ( (node=(FilterableTreeNode)treeManager.getNodeIndex().get(s2)) != null
            ) {
                allNodes.add(node);
            }
        }

        treeManager.setNodesSelectState(allNodes, (short) 2) ;
        treeManager.getTreeLayout().getShowSelectedOnlyButton().setSelected(true);

        PanelNavigator.applySelectedNodesFilterToggle(this, treeManager.getTreeLayout().getShowSelectedOnlyButton());

       // The tree is expanded only when fewer nodes are marked than the configured maximum; at
       // exactly the maximum it stays collapsed.
       if (allNodes.size() <  AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded() ) {
            treeManager.expandAll();
        }

        // look up the profile id from the first team


         if (objects.getLength()>0) {
             System.out.println("- - - -  team0=" + objects.item(0).getAttributes ().getNamedItem("id").getNodeValue()) ;
             int id=  ( (NodeInfo2) parent1.getTreeTableNode().getUserObject()).getId();
             // The profile depends on the user id from the parent's tree node and the first team
             // only; the other teams do not affect it.
             profileId = ServiceLocator.getReader().getProfileId("" + id,objects.item(0).getAttributes ().getNamedItem("id").getNodeValue());

         } else {
             // no team: use the default profile id
             profileId ="50" ;
         }

        System.out.println("- - - -  profileId=" + profileId) ;

        core = new JPanel(new BorderLayout());
        core.setBorder(AppSettings.cellBorder);
        core.add(treeManager.getPanel(), BorderLayout.CENTER);
        core.add(buttonPanel2.getButtonPanel(), BorderLayout.SOUTH);

    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeManager;
    }

    /**
     * column selection is not supported; the method is an empty shell
     */

    @Override
    public void setSelectedColumns(Vector fields) {
    }

    @Override
    public ControlBar getButtonPanel() {
        return buttonPanel;
    }

    @Override
    public Vector getItems() {
        return selectedNodes ;
    }


    @Override
    public void setShowingOnlySelectedNodes(boolean a) {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[disp spec req ]  ",
                "setting showing only selected nodes to " + a + "...");

        showingOnlySelectedNodes = a;
    }

    @Override
    public void setItems(Vector items) {
        this.selectedNodes = items;
    }

    /**
     * gets the selected teams in the tree panel and
     * replaces the teams stored for the user with them
     */
    @Override
    public void submit () {

        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[disp spec req ]  ",
                "submit pressed");

        int id=  ( (NodeInfo2) parentPanel.getTreeTableNode().getUserObject()).getId();
        Vector teams = treeManager.getCheckedIdsOfType((short) 33);
        System.out.println("- - - -  teams=" + teams);
        // For user id 10, team 10 is added when it is not among the checked ids. contains(10)
        // autoboxes to Integer, so it matches only Integer entries.
        if (id==10 && ! teams.contains(10)) {
            teams.add(Integer.valueOf(10));
        }


        // All of the user's roles are deleted before one role per checked team is inserted. An
        // empty selection therefore leaves no roles, except that user 10 always gets team 10.
        ServiceLocator.getDeleter().deleteUserRoles("" + id);

        for (int i=0; i<teams.size(); i++) {
            ServiceLocator.getInserter().insertUserRole("" + id, profileId,  teams.get(i) +"") ;

        }
        Calendar now = CCalendarUtils.getTimezonedInstance();


        // Records a change entry with the current time and the current user's id.
        ServiceLocator.getInserter().insertChange("12", "" + id, CCalendarUtils.calendarToString(now),
                "" + AppSettings.currentUserId, "27", "");

        // The selected-only filter is applied again before the selected user tree node is
        // refreshed.
        PanelNavigator.applySelectedNodesFilterToggle(this, treeManager.getTreeLayout().getShowSelectedOnlyButton());
        AppSettings.contentPanel.refreshUserTreeSelected() ;

    }


}
