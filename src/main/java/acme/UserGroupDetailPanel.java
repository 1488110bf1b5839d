/*
 * Shows the form of one user group and lets users with permission 221 save it through an OK/Cancel
 * bar. submit checks mandatory fields and name uniqueness, then writes the new name. After that it
 * either reloads the content panel or renames the node and re-sorts it in the local user tree.
 * Last, it marks several node types of other trees as changed with "*". cleanup, reset and
 * getEmptyMandatoryFields all pass through to the form panel.
 */
package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Panel that shows the form of a single user group, with OK/Cancel buttons when the user may edit it.
 */
public class UserGroupDetailPanel extends BasePanel {

    private final ControlBar buttonPanel;
    private final FormPanel formPanel;
    private  final String name;

    /**
     * Constructs a disp detail panel for a single object.
     *
     */
    public UserGroupDetailPanel(ResultsTabsPanel canvas,String id,Node pastTransaction) {
        super (canvas);
        CTraceUtils.trace ((short) 4,AppSettings.traceLevel,true,"[disp grp det  ]  ",
                           "disp panel list constructed");
        // canvas must implement TreeTableNodeWrapper, or this cast throws.
        NodeInfo2 parentData=(NodeInfo2) ((TreeTableNodeWrapper)canvas).getTreeTableNode().getUserObject();
        buttonPanel=new ControlBar (0L + 2L,this);

        formPanel=new FormPanel (canvas, id, pastTransaction);
        //assemble
        core= new JPanel (new BorderLayout ());
        core.setBorder (AppSettings.cellBorder);
        core.add (formPanel.getRootPanel(), java.awt.BorderLayout.CENTER);
        // The button bar is always created and returned by getButtonPanel, but it is shown only
        // with this permission.
        if (AppSettings.hasPermission (221)) {
            core.add (buttonPanel.getButtonPanel(), java.awt.BorderLayout.SOUTH);
        }
        // Read after the form is built; item 1 is the same item that submit reads as the new name.
        name=formPanel.getItemValue (1);
    }

    @Override
    public ControlBar getButtonPanel () {
        return buttonPanel;
    }
  /**
   * Validates the form and saves the user group.
   */
  @Override
  public void submit () {
        CTraceUtils.trace ((short) 3,AppSettings.traceLevel,true,"[disp grp det  ]  ",
                       "submit pressed");
        CTraceUtils.trace ((short) 3,AppSettings.traceLevel,true,"[disp def det  ]  ",
                       "checking if all non-read-only and mandatory fields were filled...");
        // emptyKeys+"" renders like "[Name, Code]"; the brackets are stripped, giving "<b>Name,
        // Code" as the term argument. The closing "</b>" is appended after the localized text, not
        // inside the argument.
        Vector emptyKeys=formPanel.getMissingMandatoryFields();
        if (emptyKeys.size()>0) {
            CUtils.showErrorMessage (core,
                            AppSettings.localization.getTerm ("error.title.Operation_impossible"),
                            (emptyKeys.size()==1)?
                                AppSettings.localization.getTerm ("error.content._Mandatory_field_has_not_been_filled",
                                ("<b>"+CTextUtils.removeLeadingAndEndingBrackets (emptyKeys+"")))+"</b>"
                                :
                                AppSettings.localization.getTerm ("error.content._Mandatory_fields_have_not_been_filled",
                                emptyKeys.size()+"",
                                ("<b>"+CTextUtils.removeLeadingAndEndingBrackets (emptyKeys+"")))+"</b>",
                            AppSettings.localization.getTerm ("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                                0);
                return;
        }
        // Item 0 holds the id and item 1 the name. parseInt later in this method needs the id to
        // be numeric.
        String id=formPanel.getItemValue (0);
        String newName=formPanel.getItemValue (1);

        getParentPanel().getTreeTableNode();
        //check if there is already another user group with that name
        if (ServiceLocator.getReader().countWhereKey ("table_usergroup","usergroup_name",newName,"usergroup_id",id)>0) {
                    CUtils.showErrorMessage (core, AppSettings.localization.getTerm ("error.title.Invalid_name"),
                            AppSettings.localization.getTerm ("error.content.Item_already_exists"),
                            AppSettings.localization.getTerm ("error.resolution.Set_valid_name"),
                                0);
            return;
        }
        // Success means the update reported a positive result or a type 33 node with this id
        // exists in tree 1. Otherwise the current session is cleared, refresh is disabled, and the
        // method returns without marking any tree as changed.
        if (ServiceLocator.getUpdater().updateUserGroupDetails (id,newName)>0 ||
            TreeNodeUtils.checkNodeExistsByType ((short) 1,(short) 33,id)) {
           // If the tree manager is available the whole tree is reloaded; otherwise the node is
           // renamed and moved in the local model.
           if (ServiceLocator.getTreeManager().isReadOnly((short) 1)) {
                    AppSettings.contentPanel.refresh();
           } else {
                    //update the existing node in the local tree model
                    System.err.println("===> modifying the model locally to update an existing node...");
                    // The proxy node is found in the user node index under its type 33 key.
                    FilterableTreeNode proxy= (FilterableTreeNode) AppSettings.userNodeIndex.get (
                                                    NodeInfo2.uniqueIdFor ((short) 33,(Integer.parseInt (id))));
                    NodeInfo2 proxyData=(NodeInfo2)proxy.getUserObject();
                    proxyData.setName (newName);
                    FilterableTreeNode parentNode=(FilterableTreeNode) proxy.getParent();
                    // The node is removed first, so the insert index is computed among the
                    // remaining siblings, using the new name.
                    proxy.removeFromParent();
                    parentNode.insert (proxy,
                                       TreeNodeUtils.insertIndex (parentNode,newName,(short) 33));
                    ServiceLocator.getTreeManager();
                    // The re-inserted node is reported for tree 1 before the content panel is
                    // refreshed.
                    TreeNotifier.addNode ((short) 1,proxy);
                    AppSettings.contentPanel.refresh();
           }
        } else {
            AppSettings.currentSession=null;
            AppSettings.contentPanel.setRefreshEnabled (false);
            return;
        }
        // These markers are set only after a successful save; every early return above skips them.
        AppSettings.testTreeChangedTypes.put ((short) 6,"*");
        AppSettings.campaignTreeChangedTypes.put ((short) 9,"*");
        AppSettings.campaignTreeChangedTypes.put ((short) 25,"*");
        AppSettings.campaignTreeChangedTypes.put ((short) 35,"*");
        AppSettings.defectTreeChangedTypes.put ((short) 10,"*");
        AppSettings.projectTreeChangedTypes.put ((short) 26,"*");
        AppSettings.projectTreeChangedTypes.put ((short) 28,"*");
   }

   @Override
   public void cleanup() {
       // Guards against a null form panel before clearing its date choosers.
       if (formPanel!=null) {
            formPanel.cleanupDateChoosers();
       }
   }

   

    @Override
    public java.util.HashSet getEmptyMandatoryFields () {
        HashSet result=new HashSet();
        // Collects the form's modified values into a set, so duplicate values appear once.
        result.addAll (formPanel.getModifiedValues());
        return result;
    }
    
    @Override
    public void reset () {
        // Clears the form's modified state without touching the stored values.
        this.formPanel.clearModified ();
    }

 }
