/*
 * Lets the user move the SQL reports selected in the main tree into one folder. The constructor
 * keeps the selected reports as parallel id and name lists, builds a folder tree from the SQL
 * report tree model, and lays out a message, the tree and a button bar. On submit, each report is
 * moved unless its name already exists in the chosen folder. The main tree is then refreshed, the
 * destination is expanded and collisions are reported. Both submit and cancel end with cleanup and
 * disposeMoveSqlReport, so each panel is used for one attempt only.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that moves the selected SQL reports into a folder chosen by the user.
 */
public class MoveSqlReportPanel extends ResultsTabsPanel implements TreeSpecHost {
    private final ControlBar buttonPanel;
    private final TreeTableFactory treePanel;
    /**
     * Field initializers run after the super constructor returns, so treeTableNode is already the
     * caller's node here.
     */
    private final ReportNodeData parentData=(ReportNodeData) treeTableNode.getUserObject();
    private final Vector ids;
    private final Vector names;

    /**
     * Construct the panel that allows the move of several SqlReports.
     * @param caller the panel whose tree node is used as the starting point.
     */
    public MoveSqlReportPanel(ItemDetailsPanel3 caller) {
        super (caller.getTreeTableNode());

        buttonPanel=new ControlBar (0L + 1L + 2L,this);
        //determine the selected nodes
        ObjectTreeManager dtf=AppSettings.contentPanel.getTreePanel().getTreeFactory();
        // The selection is read once, at construction; later changes in the main tree do not
        // affect this panel.
        Vector nodes=dtf.getSelectedNodes();
        ids=new Vector();//sql report ids to move
        names=new Vector();//sql report names to move
        // Every selected node must carry ReportNodeData or the cast throws. Only type 34 entries
        // are kept, and ids and names grow together so index i in both refers to the same report,
        // which submit relies on.
        for (int i=0;i< nodes.size();i++) {
            ReportNodeData data=(ReportNodeData)((FilterableTreeNode)nodes.get (i)).getUserObject();
            if (data.getType()== 34) {
                // Concatenating with "" stores both values as strings, which is how submit casts
                // and passes them.
                ids.add (data.getId()+"");
                names.add (data.getName()+"");
            }
        }

        //build
        JLabel toBeMoved=new JLabel ("<html><body>"+AppSettings.localization.getTerm (
                                     "label._Move_multiple_items_into_a_single_container",
                                     "element.sql_reports",
                                     "element.folder"
                                     ) +
                                     ".<br><br/>"+
                                     AppSettings.localization.getTerm (
                                     "label._about_to_be_moved",
                                     "element.Sql_reports")+
                                     ":<br/>"+
                                     NodeInfo2.formatIdList (ids,(short) 34)+
                                     "<br/><br/>"+
                                     AppSettings.localization.getTerm (
                                     "label.Please_select_a_destination_folder")+
                                     ":<br/></body></html>");
        toBeMoved.setFont (AppSettings.normalPlainFont);
        toBeMoved.setBorder (AppSettings.cellBorder);

        //build folder tree
        treePanel=new TreeTableFactory (this);
        Vector includedTypes = new Vector();

        // Only type 3 nodes appear in the folder tree; submit builds the destination key with the
        // same type.
        includedTypes.add(Short.valueOf((short) 3));

        FilterableTreeNode rootNode=ObjectTreeManager.copyTree ((short) 11,AppSettings.getSqlReportTreeModel());
        Hashtable idIndex=new Hashtable();
        Hashtable fullIndex=new Hashtable();
        // Both indexes are filled from the root before build, which receives them along with the
        // root.
        ObjectTreeManager.indexTree (rootNode,idIndex,fullIndex);
        treePanel.build ((short) 1,includedTypes, rootNode,idIndex, fullIndex);
        //locate the parent container node and expand it in the tree
        CopyHelper.expandNode (treePanel,treeTableNode);

        //assemble
        core=new JPanel ();
        // Layout is the message on top, the folder tree in the centre and the buttons at the
        // bottom.
        core.setLayout(new BorderLayout ());
        core.setBorder (BorderFactory.createEmptyBorder (2,2,2,2));
        core.add (toBeMoved, BorderLayout.NORTH);
        core.add (treePanel.getPanel(), java.awt.BorderLayout.CENTER);
        core.add (buttonPanel.getButtonPanel(), java.awt.BorderLayout.SOUTH);
    }

    /**
     * Disposes all components inside this panel, after calling this method the panel itself has become obsolete.
     */
    @Override
    public void cleanup() {
        CTraceUtils.trace ((short) 3,AppSettings.traceLevel,true,"[panel mov rep ]  ",
                           "disposing all internal components of CPanel_MoveSqlReport...");
        // Empties the tree and button containers; cancel and submit both call this before closing
        // the panel.
        treePanel.getPanel().removeAll();
        buttonPanel.getButtonPanel().removeAll();

    }

    /**
     * Cleans up and closes this panel.
     */
    @Override
    public void cancel() {
        CTraceUtils.trace ((short) 3,AppSettings.traceLevel,true,"[panel mov rep ]  ",
                           "cancel pressed");
        cleanup();
        PanelNavigator.disposeMoveSqlReport();
    }

    /**
     * Handler method for pressing on the "OK" button.
     * Moves the reports into the chosen folder and then closes this panel.
     */
    @Override
    public void submit () {
        CTraceUtils.trace ((short) 3,AppSettings.traceLevel,true,"[panel mov rep ]  ",
                           "submit pressed");
        // A folder id of 0 means no folder was chosen; if chosenNode is null it stays 0 and the
        // missing-selection branch runs.
        int folderId=0;
        String folderName="";
        FilterableTreeNode chosenNode=treePanel.getChosenNode();
        if (chosenNode!=null) {
            ReportNodeData data=(ReportNodeData) chosenNode.getUserObject();
            folderId=data.getId();
            folderName=data.getName();
        }

        Vector colliding= new Vector();
        Vector othercolliding= new Vector();
        if (folderId!=0) {

            // Example: moving reports 12 "A" and 15 "B" into folder 7, which already holds an "A",
            // adds 12 to colliding without moving it and moves 15. A negative result from the move
            // puts the id into othercolliding instead.
            for (int i=0;i< ids.size();i++) {
                //a report with the same name already in the folder is not moved
                int num=ServiceLocator.getReader().countWhere (
                        "table_sqlreport","sqlreport_name",(String)names.get (i),"folder_id", folderId+"" );
                if (num>0) {
                    colliding.add (ids.get (i));
                } else if (ServiceLocator.getUpdater().moveSqlReportToFolder ((String)ids.get (i),folderId+"")<0) {
                    othercolliding.add (ids.get (i));
                }
            }

            // The refresh comes before the destination node is looked up in the SQL report node
            // index and expanded.
            AppSettings.contentPanel.refresh();
            //expand the destination folder
            String key= NodeInfo2.uniqueIdFor ((short) 3,folderId);
            FilterableTreeNode tn=(FilterableTreeNode) AppSettings.getSqlReportNodeIndex().get (key);
            AppSettings.contentPanel.getTreePanel().getTreeFactory().expandNode (tn);
            // The colliding ids are formatted as a type 34 list in the error text.
            if (colliding.size()>0) {
                CUtils.showErrorMessage (core,
                         AppSettings.localization.getTerm ("error.title.Operation_impossible"),
                         AppSettings.localization.getTerm (
                                "error.content._Following_items_not_moved_name",
                                "element.sql_reports",
                                NodeInfo2.formatIdList(colliding,(short) 34)),
                        AppSettings.localization.getTerm (
                                "error.resolution._Rename_and_move",
                                "element.sql_reports"),
                        2);
            }
            if (othercolliding.size()>0) {

            }
        } else {
                 CUtils.showErrorMessage (core,
                            AppSettings.localization.getTerm ("error.title.Missing_selection"),
                            AppSettings.localization.getTerm ("error.content._Missing_selection",
                                "element.folder"
                                ),
                        AppSettings.localization.getTerm("error.resolution._Select_item",
                                "element.a_folder",
                                "element.sql_reports"),
                        0);
        }

        // The panel closes in every case, including after the missing-selection message, so a
        // retry needs a new panel.
        cleanup();
        PanelNavigator.disposeMoveSqlReport();
    }

    /**
     * @return the folder tree of this panel.
     */
    @Override
    public ObjectTreeManager getTreeFactory () {
        return this.treePanel;
    }

    @Override
    public void setSelectedColumns (Vector value){}

    @Override
    public boolean getShowingOnlySelectedNodes(){return false;}
    @Override
    public void setShowingOnlySelectedNodes (boolean value) {

    }

    public ControlBar getButtonPanel () {
        return buttonPanel;
    }
}
