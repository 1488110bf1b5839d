/*
 * Edits one category record through a form, with a control bar shown only when permission 102 is
 * granted. The constructor builds the form, remembers the name it shows and queues a deferred
 * refresh. On submit, the form is checked for empty mandatory fields, the name is rejected if
 * another category already uses it, and then the updater writes the record. After a successful
 * write, the view is either refreshed whole or the node is renamed and moved within its parent in
 * the local tree. A changed name then marks several item types as changed in the other trees. A
 * write that touches no row and finds the node gone clears the current session and the selection.
 */
package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

public class OwnerPanel extends BasePanel
{

    private ControlBar      actionBar;
    /**
     * Its item values are read by position in submit: 0 id, 1 name, 2 parent id, 3 parent type.
     */
    final FormPanel      detailForm;
    /**
     * Set from the form in the constructor and compared with the submitted name to decide whether
     * other trees must be marked changed.
     */
    String                  originalName    = "";

    public OwnerPanel(ResultsTabsPanel parent, String form, Node model)
    {
        super(parent);

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp cat det  ]  ", "disp panel list constructed");

        // The bar is created even without permission 102, so getActionPanel returns it whether or
        // not its buttons are shown.
        ControlBar controlBar = new ControlBar(0L + 2L, this);
        actionBar = controlBar;

        detailForm = new FormPanel(parent, form, model);
        
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);

        // add form
        panel.add( detailForm.getRootPanel() , BorderLayout.CENTER);
        // add control bar
        if(AppSettings.hasPermission(102))
            panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);

        // Must follow the form's creation, since it reads the name field (index 1).
        originalName = detailForm.getItemValue(1);
        
        // Queued on the Swing event thread, so it runs only after the constructor has returned.
        SwingUtilities.invokeLater(new DeferredRefresh(this));
    }


    // ******************************************************************
    // ACCESSORS
    // ******************************************************************

    @Override
    public ControlBar getActionPanel()
    {
        return this.actionBar;
    }


    // ******************************************************************
    // ACTIONS
    // ******************************************************************

    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp cat det  ]  ", "submit pressed");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ",
                "checking if all non-read-only and mandatory fields were filled...");
        // With one field, the error names it in bold with the list's brackets stripped, e.g.
        // "[Name]" shows as "Name". With several, the count comes first.
        Vector missingMandatoryFields = detailForm.getMissingMandatoryFields();
        if (missingMandatoryFields.size() > 0)
        {
            CUtils.showErrorMessage(panel,
                             AppSettings.localization.getTerm("error.title.Operation_impossible"),

                             ((missingMandatoryFields.size() == 1)
                                  ? (AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
                                                          "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingMandatoryFields))
                                          + "</b>")
                                   : (AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
                                                           "" + missingMandatoryFields.size(),
                                                           "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingMandatoryFields))
                                           + "</b>")),

                        AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                        JOptionPane.ERROR_MESSAGE);
            // Nothing has been written yet at this point.
            return;
        }


        String id = detailForm.getItemValue(0);
        String name = detailForm.getItemValue(1);
        String parent_id = detailForm.getItemValue(2);
        String parent_type = detailForm.getItemValue(3);

        getOwnerPanel().getTreeTableNode();

        // another category already uses this name
        if(ServiceLocator.getReader().countByNameExcludingId("table_category",
                               "category_name", name,
                               "category_id",   id) > 0)
        {
            // The record's own id is passed to the count, so keeping the current name does not
            // clash with itself.
            CUtils.showErrorMessage(panel,
                             AppContext.localization.getTerm("error.title.Invalid_name"),

                             AppContext.localization.getTerm("error.content.Item_already_exists"),
                             AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                             JOptionPane.ERROR_MESSAGE);
            return;
        }

        // A positive count means the row was written; zero falls through to the existence check
        // below.
        int updateCount = ServiceLocator.getUpdater().updateCategoryDetails(id, name, parent_id, parent_type);

        if (updateCount > 0)
        {
            // When tree type 7 is reported read-only, the whole content panel is refreshed instead
            // of the local model being edited.
            if (ServiceLocator.getTreeManager().isReadOnly((short) 7))
            {
                AppSettings.contentPanel.refresh();
            }
            else
            {
                System.err.println("===> modifying the model locally to update an existing node...");

                // update existing node. We grab the node, update its name in user object,
                // remove it from the existing parent, then add it back at the appropriate index

                // grab the node
                FilterableTreeNode node2 = (FilterableTreeNode) AppSettings.testNodeIndex.get(NodeInfo2.uniqueIdFor((short) 2, Integer.parseInt(id)));
                // change its name
                ((TestNode) node2.getUserObject()).setName(name);
                // remove it from the model
                FilterableTreeNode parent = (FilterableTreeNode) node2.getParent();
                // The insert index is computed after removal from the new name, so the node's old
                // position cannot shift it.
                node2.removeFromParent();
                // get insert index in parent
                int insertIndex = TreeNodeUtils.insertIndex(parent, name, (short) 2);
                // add it
                parent.insert(node2, insertIndex);

                ServiceLocator.getTreeManager();
                // Announces the node only after it is back in its parent.
                TreeNotifier.addNode((short) 7, node2);
                
                AppSettings.contentPanel.refresh();
            }
            
            // invalidate all local caches
            if(!originalName.equals(name))
            {
                // Each entry stores "*" under a node type code, and these are set only when the
                // name differs from the one loaded.
                AppSettings.sutTreeChangedTypes.put((short) 1, "*");
                AppSettings.sutTreeChangedTypes.put((short) 13, "*");
                AppSettings.sutTreeChangedTypes.put((short) 3, "*");
                AppContext.sutTreeChangedTypes.put((short) 11, "*");

                AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
                AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
                AppSettings.requirementTreeChangedTypes.put((short) 4, "*");

                AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
                AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
                AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

                AppSettings.campaignTreeChangedTypes.put((short) 1, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 3, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 9, "*");

                AppSettings.defectTreeChangedTypes.put((short) 10, "*");
                
                AppSettings.assetTreeChangedTypes.put((short) 38, "*");
            }
        }
        else
        {
            // A zero count for a record that still exists returns with nothing saved and no
            // message.
            if (!TreeNodeUtils.checkNodeExistsByType((short) 7, (short) 2, id))
            {
                // the category no longer exists: drop the session
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }
        }
    }

    @Override
    public void cleanup()
    {
        // Releases the form's date choosers.
        if (detailForm != null)
            detailForm.cleanupDateChoosers();
    }
    
    @Override
    public HashSet getAllNodes()
    {
        // A new set is built each call from the form's modified values, so duplicates collapse.
        HashSet result = new HashSet();
        result.addAll(detailForm.getModifiedValues());
        return result;
    }
    
    @Override
    public void resetComponentsBeingEdited()
    {
        detailForm.clearModified();
    }
}
