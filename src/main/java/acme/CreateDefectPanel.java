/*
 * Lets the user create a defect, identified by an external id, under a parent folder, using a
 * one-field form with a control bar. The constructor works out parentId from the kind of panel it
 * was opened from. submit validates the id and inserts the record. It then updates the defect
 * tree, either by a full refresh or by inserting a node locally, and closes the dialog. cancel and
 * both submit endings call cleanup before disposing the dialog, while a validation error returns
 * and leaves the dialog open.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CreateDefectPanel extends ResultsTabsPanel {
    private final FormPanel form;
    private final ControlBar buttonPanel;
    /**
     * Stays -1 when the panel is opened from neither a folder nor a defect details panel, and is
     * then sent as "-1" on insert.
     */
    private int parentId = -1;

    public CreateDefectPanel(ResultsTabsPanel parent) {
        super(parent.getTreeTableNode());
        // From a folder panel the node itself is the parent. From a defect panel, the id comes
        // from the defect node's parent in the tree.
        if (parent instanceof FolderDetailsPanel) {
            this.parentId = ((NodeInfo2)this.treeTableNode.getUserObject()).getId();
        } else if (parent instanceof DefectDetailsPanel) {
            this.parentId = ((NodeInfo2)((FilterableTreeNode)((DefectDetailsPanel)parent).getTreeTableNode().getParent()).getUserObject()).getId();
        }
        // The flag value 0 + 1 + 2 = 3 is passed as it stands.
        this.buttonPanel = new ControlBar(0L + 1L + 2L, this);
        // The single mandatory integer item has id 0, which submit reads back with
        // getItemValue(0).
        Document xmlDoc = CXmlDocumentFactory.createXMLDoc(
        		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>" +
        		"<formItem type=\"integer\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.External_identifier") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\"/>" +
        		"</form>");
        Node root = xmlDoc.getFirstChild();
        this.form = new FormPanel(this, null, root);
        this.core = new JPanel(new BorderLayout());
        this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        this.core.add(this.form.getRootPanel(), "Center");
        this.core.add(this.buttonPanel.getButtonPanel(), "South");
    }

    @Override
    public void cleanup() {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt dfct]  ", "disposing all internal components of CPanel_CreateDefect...");
        this.form.getRootPanel().removeAll();
        this.buttonPanel.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt dfct]  ", "cancel pressed");
        this.cleanup();
        PanelNavigator.disposeSyncDefectDialog();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt dfct]  ", "submit pressed");
        String externalId = this.form.getItemValue(0);
        // Empty input shows an error and returns, keeping the dialog open so the user can correct
        // it.
        if (externalId.length() == 0) {
            CUtils.showErrorMessage(this.core, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Empty_name"), AppContext.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }
        // A count above zero means the external id is already in use, so a duplicate is refused
        // before any insert.
        if (ServiceLocator.getReader().countRecords("table_def_generic", "external_id", externalId) > 0) {
            CUtils.showErrorMessage(this.core, AppContext.localization.getTerm("error.title.Invalid_external_id"), AppContext.localization.getTerm("error.content.Item_already_exists"), AppContext.localization.getTerm("error.resolution.Set_external_id_not_already_in_use"), 0);
            return;
        }
        // A positive id means the row was inserted. Zero or less is handled as an SQL failure in
        // the else branch.
        int newId = ServiceLocator.getInserter().insertGenericDefect(externalId, "" + this.parentId);
        if (newId > 0) {
            FilterableTreeNode newNode;
            FilterableTreeNode parent;
            // When the tree for type 9 is read-only, the whole content panel is refreshed.
            // Otherwise a node is added locally and selected, so the tree shows it without a
            // reload.
            if (ServiceLocator.getTreeManager().isReadOnly((short)9)) {
                AppSettings.contentPanel.refresh();
            } else {
                System.err.println("===> modifying the model locally to insert a new node...");
                // The node label wraps the id in braces, so external id ABC-1 shows as {ABC-1}.
                DefectTreeNode newNodeUserObject = new DefectTreeNode((short)10, newId, "{" + externalId + "}", 0, new ArrayList());
                newNode = new FilterableTreeNode(newNodeUserObject);
                // Depends on the parent folder being present in defectNodeIndex.
                parent = (FilterableTreeNode)AppSettings.defectNodeIndex.get(NodeInfo2.uniqueIdFor((short)3, this.parentId));
                // insertIndex picks the position among the parent's children from the external id
                // and type 10.
                parent.insert(newNode, TreeNodeUtils.insertIndex(parent, externalId, (short)10));
                ServiceLocator.getTreeManager();
                TreeNotifier.addNode((short)9, newNode);
                AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short)10, newId), true);
            }
            // Marks type 11 as changed with the wildcard value before the dialog closes.
            AppSettings.sutTreeChangedTypes.put((short)11, "*");
            this.cleanup();
            PanelNavigator.disposeSyncDefectDialog();
        } else {
            ErrorHandler2.promptRestartOnSqlError();
            this.cleanup();
            PanelNavigator.disposeSyncDefectDialog();
        }
    }

    public ControlBar getButtonPanel() {
        return this.buttonPanel;
    }

    public FormPanel getForm() {
        return this.form;
    }
}
