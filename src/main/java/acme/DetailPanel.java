/*
 * Shows one requirement row as an editable form inside a results tab and saves its name and
 * external id. The constructor wraps the form in the bordered `core` panel. The control bar sits
 * below the form only when permission 404 is held. `submit` runs a fixed chain: mandatory-field
 * check, an external-id clash count, then the update. After the update it either refreshes the
 * whole content panel or renames and re-sorts the tree node in place. Finally it flags cached
 * lists in three tree change maps as stale. `reset`, `reload` and `getMissingFields` simply
 * delegate to the form.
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

public class DetailPanel extends BasePanel {

    private ControlBar footer;
    private final FormPanel form;

    /**
     * `rowNode` is handed to the `FormPanel`, which builds its items from it. The control bar is
     * created with flag value 2 (0L + 2L) and is given this panel as its owner.
     */
    public DetailPanel(ResultsTabsPanel parent, String header, Node rowNode) {
        super(parent);

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp req det  ]  ", "disp panel list constructed");


        ControlBar controlBar = new ControlBar(
                0L + 2L, this);

        form = new FormPanel(
                parent, header, rowNode);


        core = new JPanel(new BorderLayout());
        core.setBorder(AppSettings.cellBorder);

        core.add(form.getRootPanel(), BorderLayout.CENTER);
        // Without permission 404 the control bar's button panel is never added, so only the form
        // appears.
        if (AppSettings.hasPermission(404)) {
            core.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
        }
    }

    public ControlBar getFooter() {
        return footer;
    }

    /**
     * Button Submit
     * Checks the mandatory fields and the uniqueness of the external id, then saves it.
     */
    @Override
    public void submit() {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp req det  ]  ", "submit pressed");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
        // Validation stops here when any field is listed, and nothing reaches the database.
        Vector missingFields = form.getMissingMandatoryFields();

        if (missingFields.size() > 0) {
            // The message picks singular or plural wording from the list size. The list's text
            // form, e.g. "[Name, Owner]", goes through `removeLeadingAndEndingBrackets` and is
            // wrapped in bold tags. The plural text also gets the count, here "2".
            CUtils.showErrorMessage(core,
                    AppSettings.localization.getTerm("error.title.Operation_impossible"),
                    missingFields.size() == 1 ?
                    AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
                    "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>"
                    :
                    AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
                    "" + missingFields.size(),
                    "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>",
                    AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                    0);
            return;
        }

        // Item 0 holds the requirement id. It is passed as `name` to the queries and later parsed
        // as an int, so a non-numeric value makes `parseInt` throw `NumberFormatException`.
        String name = form.getItemValue(0);

        final String externalId = form.getItemValue(1);
        getOwnerPanel().getTreeTableNode();

        // A count above zero means another requirement already uses the external id, and the save
        // is refused.
        int status = ServiceLocator.getReader().countRows(
                "table_req_generic", "external_id", externalId, "requirement_id", name);
        if (status > 0) {
            CUtils.showErrorMessage(core,
                    AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Item_already_exists"),
                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                    0);
            return;
        }

        // `status` is reused for the update result. A positive value takes the success path; zero
        // or a negative value falls to the existence check below.
        status =
                ServiceLocator.getUpdater().updateRequirementGeneric(
                name,
                externalId);

        if (status > 0) {
            // When the requirement tree (type 4) is read-only, the whole content panel is
            // refreshed instead of patching the node locally.
            if (ServiceLocator.getTreeManager().isReadOnly((short) 4)) {
                AppSettings.contentPanel.refresh();
            } else {
                // local update

                System.err.println("===> modifying the model locally to update an existing node...");

                // The cached tree node is found in `requirementNodeIndex` under the unique id
                // built from type 4 and the numeric requirement id.
                final FilterableTreeNode sourceNode = (FilterableTreeNode) AppSettings.requirementNodeIndex.get(
                        NodeInfo2.uniqueIdFor((short) 4, Integer.parseInt(name)));

                ((RequirementNode) sourceNode.getUserObject()).setName("{" + externalId + "}");


                // The parent is captured before `removeFromParent`, which detaches the node from
                // it.
                final FilterableTreeNode hostNode = (FilterableTreeNode) sourceNode.getParent();

                // Removing and reinserting places the node at the index `insertIndex` computes for
                // the new label "{externalId}". This keeps siblings ordered after a rename.
                sourceNode.removeFromParent();
                hostNode.insert(sourceNode,
                        TreeNodeUtils.insertIndex(hostNode, "{" + externalId + "}", (short) 4));

                ServiceLocator.getTreeManager();
                TreeNotifier.addNode((short) 4, sourceNode);
                AppSettings.contentPanel.refresh();
            }


            // delete cached lists
            AppSettings.sutTreeChangedTypes.put((short) 1, "*");
            // Each put stores "*" under a tree type code. The SUT tree gets four codes, the
            // specification tree three and the test tree four.
            AppSettings.sutTreeChangedTypes.put((short) 13, "*");
            AppSettings.sutTreeChangedTypes.put((short) 3, "*");
            AppSettings.sutTreeChangedTypes.put((short) 11, "*");

            AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
            AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
            AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

            AppSettings.testTreeChangedTypes.put((short) 1, "*");
            AppSettings.testTreeChangedTypes.put((short) 2, "*");
            AppSettings.testTreeChangedTypes.put((short) 3, "*");
            AppSettings.testTreeChangedTypes.put((short) 6, "*");
        } else if (!TreeNodeUtils.checkNodeExistsByType((short) 4, (short) 4, name)) {
            AppSettings.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);
            return;
        }

    }

    @Override
    public void reset() {
        if (form != null) {
            form.cleanupDateChoosers();
        }
    }

    @Override
    public HashSet getMissingFields() {
        HashSet result = new HashSet();
        result.addAll(form.getModifiedValues());

        return result;
    }

    @Override
    public void reload() {
        form.clearModified();
    }
}
