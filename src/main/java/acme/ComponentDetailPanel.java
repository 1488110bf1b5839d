/*
 * Shows a form for one company inside a results tab and, on submit, saves the edited name and
 * brings the tree that holds the company up to date. The constructor builds the form from the
 * given XML node and records the value of item 1 as the starting name. Submit compares the new
 * name against that starting name to decide whether other trees' cached types must be marked as
 * changed. The mode value, 1 or 2, selects which tree submit patches or refreshes. cleanup,
 * getModifiedItems and clearModifiedItems all forward to the same form.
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
 * implements the detail panel of a company: it shows the company form
 * and stores the modified name
 *
 **/

public class ComponentDetailPanel extends BasePanel {
    /**
     * Built in the constructor with flag 2 and returned by getButtonPanel, even when permission
     * 101 is missing and the bar is not added to the panel.
     */
    private ControlBar buttonPanel ;
    private final FormPanel form ;
    private final short mode; // tree the company belongs to (1 or 2)

    /**
     * Value of form item 1 at construction. If the submitted name equals it, submit skips the
     * cache marking.
     */
    String originalName = "" ;


    /**
     * builds a panel containing the company form and, if the user may edit it,
     * the button bar
     */

    public ComponentDetailPanel( ResultsTabsPanel parent,
                                 String xmlIdentifier,
                                 Node rootNode,
                                 short mode1){
        super(parent);
        mode=mode1;
        CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[disp comp det ]  ",
                "disp panel list constructed");

        // The bar is given this panel as its owner; it is stored both locally and in the field so
        // the constructor can add it below.
        ControlBar buttonPanel2 = new ControlBar( 0L + 2L,this);
        buttonPanel = buttonPanel2;

        form = new FormPanel(parent,xmlIdentifier,rootNode) ;

        core = new JPanel(new BorderLayout());
        core.setBorder(AppSettings.cellBorder);
        core.add(form.getRootPanel() , BorderLayout.CENTER) ;
        // Without permission 101 the form is shown with no button bar.
        if (AppSettings.hasPermission(101))  {
            core.add(buttonPanel2.getButtonPanel(), BorderLayout.SOUTH);
        }

        // Read after the form is built, so it holds the name the user first sees in item 1.
        originalName=form.getItemValue(1);
    }

    @Override
    public ControlBar getButtonPanel() {
        return buttonPanel;
    }

    /**
     * checks the form, stores the company name and
     * updates the corresponding tree
     */
    @Override
    public void submit () {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[disp comp det ]  ",
                "submit pressed");
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[disp def det  ]  ",
                "checking if all non-read-only and mandatory fields were filled...");

        // A non-empty result stops the save before any database call.
        Vector missingMandatoryFields = form.getMissingMandatoryFields();

        if (missingMandatoryFields.size() > 0) {



            // The vector's string form, e.g. "[Name, Code]", has its brackets stripped to "Name,
            // Code" and is shown in bold. One missing field uses the singular message; more use
            // the plural one, with the count as its first argument.
            CUtils.showErrorMessage(core,AppSettings.localization.getTerm("error.title.Operation_impossible") ,
                    (missingMandatoryFields.size()==1 ?
                            AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
                                    "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingMandatoryFields + "")) + "</b>" :
                            AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
                                    String.valueOf( missingMandatoryFields.size())  ,
                                    "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingMandatoryFields + "")) + "</b>"
                    ),
                    AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                    0
            );


            return;
        }


        // Item 0 is the company id and item 1 the name. The id is later passed to
        // Integer.parseInt, so it must be numeric in either editable branch.
        String id=form.getItemValue(0);
        String value=form.getItemValue(1);

        getParentPanel().getTreeTableNode();

        // check if name is already used for another company
        if (ServiceLocator.getReader().countOtherItemsWithName("table_company","company_name",value,"company_id", id) > 0) {
            // A positive count of companies with this name and a different company_id aborts the
            // save with no update.
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Item_already_exists"),
                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }

        // A positive result from the updater counts as success. Zero or less falls through to the
        // else branch, which checks whether the company still exists.
        if ( ServiceLocator.getUpdater().updateCompanyName(id,value) > 0) {
            if  (mode==2) {
                // A read-only tree is refreshed from its selection, while an editable one is
                // patched in place.
                if (ServiceLocator.getTreeManager ().isReadOnly((short) 2)) {
                    AppSettings.contentPanel.refreshSutTreeSelected();
                } else {
                    System.err.println("===> modifying the model locally to update an existing node...");
                    // The node is found in sutNodeIndex by the key for type 13 and the company id.
                    // Its name is set before the node is moved, so insertIndex places it by the
                    // new name.
                    FilterableTreeNode node = (FilterableTreeNode) AppSettings.sutNodeIndex.get(NodeInfo2.uniqueIdFor((short) 13, Integer.parseInt(id)));
                    ((SutNodeData) node.getUserObject()).setName(value);
                    FilterableTreeNode parent = (FilterableTreeNode) node.getParent();
                    // Removing and reinserting the node under the same parent puts it at the index
                    // insertIndex computes for the new name, which keeps the siblings in order.
                    node.removeFromParent();
                    parent.insert(node, TreeNodeUtils.insertIndex(parent, value, (short) 13));
                    ServiceLocator.getTreeManager();
                    // Tree 2 is notified of the moved node before the tree view is refreshed.
                    TreeNotifier.addNode((short) 2, node);
                    AppSettings.contentPanel.refreshSutTree(true, null, false);
                }
                // if the name has been modified the caches need to be cleared
                if (! originalName.equals(value)) {
                    // "*" is stored for each listed type in the requirement, specification, test,
                    // campaign and defect maps. The mode 1 branch marks exactly the same types.
                    AppSettings.requirementTreeChangedTypes.put((short) 1,"*") ;
                    AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
                    AppSettings.requirementTreeChangedTypes.put((short) 4, "*");

                    AppSettings.specificationTreeChangedTypes.put((short) 1,"*") ;
                    AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
                    AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

                    AppSettings.testTreeChangedTypes.put((short) 1,"*");
                    AppSettings.testTreeChangedTypes.put((short) 2,"*") ;
                    AppSettings.testTreeChangedTypes.put((short) 3, "*");
                    AppSettings.testTreeChangedTypes.put((short) 6, "*");

                    AppSettings.campaignTreeChangedTypes.put((short) 8,"*") ;
                    AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
                    AppSettings.defectTreeChangedTypes.put((short) 10,"*") ;

                    // Sets loadStateSut to 1 and queues view 1 through addThreads. The mode 1
                    // branch sets loadStateUser and queues view 2 instead.
                    AppSettings.loadStateSut = 1;
                    // views to be updated
                    Vector vector=new Vector() ;;
                    vector.add(Short.valueOf((short) 1)) ;
                    AppSettings.viewSettings.addThreads(vector);

                }

            } else if (mode==1) {
                if (ServiceLocator.getTreeManager ().isReadOnly((short) 1)) {
                    AppSettings.contentPanel.refreshUserTreeSelected();
                } else {
                    System.err.println("===> modifying the model locally to update an existing node...");
                    // The user tree's node is looked up in userNodeIndex with the same type-13 key
                    // as the SUT branch.
                    FilterableTreeNode node = (FilterableTreeNode) AppSettings.userNodeIndex.get(NodeInfo2.uniqueIdFor((short) 13, Integer.parseInt(id)));
                    ((UserNodeData) node.getUserObject()).setName(value);
                    // Same repositioning as in mode 2, here with UserNodeData, userNodeIndex and
                    // tree 1.
                    FilterableTreeNode parent = (FilterableTreeNode) node.getParent();
                    node.removeFromParent();
                    parent.insert(node, TreeNodeUtils.insertIndex(parent, value, (short) 13));
                    ServiceLocator.getTreeManager();
                    TreeNotifier.addNode((short) 1, node);
                    AppSettings.contentPanel.refreshUserTree(true);
                }
                // if the name has been modified the caches need to be cleared
                if (! originalName.equals(value)) {
                    AppSettings.requirementTreeChangedTypes.put((short) 1,"*") ;
                    AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
                    AppSettings.requirementTreeChangedTypes.put((short) 4, "*");

                    AppSettings.specificationTreeChangedTypes.put((short) 1,"*") ;
                    AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
                    AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

                    AppSettings.testTreeChangedTypes.put((short) 1,"*");
                    AppSettings.testTreeChangedTypes.put((short) 2,"*") ;
                    AppSettings.testTreeChangedTypes.put((short) 3, "*");
                    AppSettings.testTreeChangedTypes.put((short) 6, "*");

                    AppSettings.campaignTreeChangedTypes.put((short) 8,"*") ;
                    AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
                    AppSettings.defectTreeChangedTypes.put((short) 10,"*") ;

                    AppSettings.loadStateUser = 1;

                    // views to be updated
                    Vector vector=new Vector() ;;
                    vector.add(Short.valueOf((short) 2)) ;
                    AppSettings.viewSettings.addThreads(vector);
                }
            }
        } else {
            // the update failed: check that the node still exists
            if (mode==2) {
               // If no type 13 node with this id exists in tree 2, the session is cleared and the
               // selection reset. If the node still exists, the failed update ends with no
               // message.
               if  (! TreeNodeUtils.checkNodeExistsByType((short) 2,(short) 13,id))  {
                   AppSettings.currentSession = null ;
                   AppSettings.contentPanel.selectNode(false, null, false);
                   return ;
               }
            } else if (mode==1) {
                // Same existence check as above, against tree 1.
                if  (! TreeNodeUtils.checkNodeExistsByType((short) 1,(short) 13,id))  {
                    AppSettings.currentSession = null ;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return ;
                }
            }
        }

    }




    /**
     * releases the date choosers of the form
     */

    @Override
    public void cleanup() {
        if (form != null) {
            form.cleanupDateChoosers();
        }
    }


    /**
     * gets a set of the modified items
     */
    @Override
    public HashSet getModifiedItems() {
        // The form's modified values are copied into a new HashSet, so changes to the returned set
        // do not touch the collection the form returned.
        HashSet set=new HashSet();
        set.addAll(form.getModifiedValues()) ;
        return set ;
    }

    /**
     * clears the set of modified items from the form
     */
    @Override
    public void clearModifiedItems() {
        form.clearModified();
    }


}
