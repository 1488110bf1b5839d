package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/*
** This class implements the panel where the details of a definition are displayed
*/
public class DefinitionDetailPanel extends BasePanel {

    private ControlBar buttons;
    private final FormPanel form;

    /*
    ** Construct
    */
    public DefinitionDetailPanel(ResultsTabsPanel ownerPanel, String userFriendlyDispFormatItem, Node dispResult) {
        
        super(ownerPanel);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp def det  ]  ", "disp panel list constructed");
        // The lower zone buttons bar, returned by getButtons.
        buttons = new ControlBar(0L + 2L, this);
        form = new FormPanel(ownerPanel, userFriendlyDispFormatItem, dispResult);
        // and a panel for the lower zone
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);
        mainPanel.add(form.getRootPanel(), BorderLayout.CENTER);
        // Buttons are shown only with permission 804.
        if (AppContext.hasPermission(804)) {
            mainPanel.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
        }
    }

    /*
    ** Returns the lower zone buttons bar
    */
    @Override
    public ControlBar getButtons() {
        return buttons;
    }

    /*
    ** Refreshes the model and the view when clicking the submit button
    */
    @Override
    public void submit() {
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def det  ]  ", "submit pressed");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
        Vector missingFields = form.getMissingMandatoryFields();

        if (missingFields.size() > 0) {
            // at least one field was not filled
            CUtils.showErrorMessage(mainPanel, AppContext.localization.getTerm("error.title.Operation_impossible"),
                    (missingFields.size() == 1) ?
                        AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>" :
                        AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + missingFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>",
                    AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                    0);
            return;
        } else {
            // Update Defects needs to have a 'internal' referential and an extrenal one
            String intRef = form.getItemValue(0);
            String extRef = form.getItemValue(1);
            int result = -1;

            getOwnerPanel().getTreeTableNode();

            // Validate the contextual name
            if (ServiceLocator.getReader().countByValue("table_def_generic", "external_id", extRef) > 0) {
                CUtils.showErrorMessage(mainPanel, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Item_already_exists"), AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
                return;
            } else {

                result = ServiceLocator.getUpdater().updateDefectGenericDetails(intRef, extRef);

                // A positive result means a row was updated; otherwise the node may have been
                // deleted elsewhere.
                if (result > 0) {
                    
                    // infos are kept in cache
                    if (ServiceLocator.getTreeManager().isReadOnly((short) 9))
                    {
                        AppSettings.contentPanel.refresh();
                    } else {
                        // updates the local model
                        System.err.println("===> modifying the model locally to update an existing node...");
                        String uniqueId = NodeInfo2.uniqueIdFor((short) 10, Integer.parseInt(intRef));
                        FilterableTreeNode defectNode = (FilterableTreeNode) AppContext.defectNodeIndex.get(uniqueId);
                        DefectTreeNode data = (DefectTreeNode) defectNode.getUserObject();
                        data.setName("{" + extRef + "}");
                        FilterableTreeNode parent = (FilterableTreeNode) defectNode.getParent();
                        // Removing and reinserting the node keeps its siblings sorted under the
                        // new "{extRef}" name.
                        defectNode.removeFromParent(); // removes the node from the model
                        parent.insert(defectNode, TreeNodeUtils.insertIndex(parent, "{" + extRef + "}", (short) 10)); // adds the node to the model at the right place
                        ServiceLocator.getTreeManager();
                        TreeNotifier.addNode((short) 9, defectNode);

                        // updates the view
                        AppSettings.contentPanel.refresh();
                    }

                    // invalidates the cache
                    AppSettings.sutTreeChangedTypes.put((short) 11, "*");
                    AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
                    AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
                    AppSettings.testTreeChangedTypes.put((short) 6, "*");
                    AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
                } else {
                    // check if operation failed because item has been removed
                    if (!TreeNodeUtils.checkNodeExistsByType((short) 9, (short) 10, intRef)) {
                        AppSettings.currentSession = null;
                        AppContext.contentPanel.selectNode(false, null, false);
                        return;
                    }
                }
            }
        }
        
    }

    /*
    ** Ask every JComponent of the form to reset its value
    */
    @Override
    public void reset() {
        
        if (form != null) {
            // Reset only cleans up the date choosers; field values are not restored.
            form.cleanupDateChoosers();
        }
    }

    /*
    ** Returns the list of all fields whose value has changed since the instantiation
    */
    @Override
    public HashSet getMissingFields() {
        
        HashSet excludes = new HashSet();
        // Despite the method name, this returns the set of modified values, not missing fields.
        excludes.addAll(form.getModifiedValues());
        return excludes;
    }

    /*
    ** Clears the modified fields set
    */
    @Override
    public void refresh() {
        form.clearModified();
    }
}
