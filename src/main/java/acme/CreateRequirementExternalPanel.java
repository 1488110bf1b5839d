/*
 * Shows a form for a new external issue and submits it to the requirement engine. buildUi fills
 * the form from a template, can seed a summary and a description, and places the form tab above
 * the button bar. submit asks the engine to create the issue from that form, writes an audit row,
 * fires the optional creation trigger and refreshes the content panel. The panel closes through
 * cleanup followed by PanelNavigator.disposeCreateRequirement after cancel, after a successful
 * submit, or after a failed audit insert.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CreateRequirementExternalPanel extends ResultsTabsPanel {



    // ===================================================================================================
    // Members

    private FormPanel form;
    private ControlBar buttonPanel;
    /**
     * Key given to the requirement engine both when it builds the empty form and when it creates
     * the issue; it stays empty until buildUi runs.
     */
    private String projectKey;


    // ===================================================================================================
    // Constructor

    public CreateRequirementExternalPanel(ResultsTabsPanel parent) {
        super(parent.getTreeTableNode());
        projectKey = "";
        // Only a folder-details parent gets content: its node name becomes the project key, and
        // the form starts with no summary or description. For any other parent, form, buttonPanel
        // and core are not set by this class.
        if (parent instanceof FolderDetailsPanel) {
            buildUi(((NodeInfo2) treeTableNode.getUserObject()).getName(), null, null);
        }
    }

    private void buildUi(String sKey, String sSummary, String sDescription) {
        projectKey = sKey;

        // Controls:
        // ========
        buttonPanel = new ControlBar(0L + 1L + 2L, this);

        // Set the data model:
        // ==================
        String sFormTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
        // The engine supplies the empty form for the key only when the first configured
        // requirement database type is 10. Otherwise the bare form template is used, and it has no
        // formItem nodes.
        switch (AppSettings.requirementDatabaseTypes[0]) {
            case 10:
                sFormTemplate = ServiceLocator.getRequirementEngine(0).getEmptyForm(sKey);
                break;
            default:
                // do nothing
                break;
        }
        Document formDoc     = CXmlDocumentFactory.createXMLDoc(sFormTemplate);
        // The form element is taken as the document's first child, so the template must not put
        // any other node before it.
        Node     formDocRoot = formDoc.getFirstChild();
        if (sSummary != null) {
            // The summary goes into the value attribute of the formItem with id 1 and is cut by
            // CTextUtils.left to 128. For example, a 200-character summary keeps its first 128
            // characters.
            Node formItemText = CXmlDocumentFactory.getNodeFromXPath(formDocRoot, "formItem[@id='1']/@value");
            formItemText.setNodeValue(CTextUtils.left(sSummary, 128));
        }
        if (sDescription != null) {
            // The description becomes a CDATA child of formItem 2, so any markup characters in it
            // stay literal text.
            CDATASection formItemDescCDATA = formDoc.createCDATASection(sDescription);
            Node         formItemDesc = CXmlDocumentFactory.getNodeFromXPath(formDocRoot, "formItem[@id='2']");
            formItemDesc.appendChild(formItemDescCDATA);
        }
        // FormPanel is built from the root element with no schema, and submit later passes this
        // same FormPanel to the engine.
        form = new FormPanel(this, null/*schema*/, formDocRoot);

        // Tab panel:
        // =========
        JTabbedPane tabPanel = new JTabbedPane();
        tabPanel.setFont(AppSettings.normalPlainFont);
        tabPanel.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabPanel.setBorder(AppSettings.panelBorder);
        tabPanel.addTab(AppSettings.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), form.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));

        // Layout, main panel, separator:
        // ==============================
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        core.add(tabPanel,                                                                          BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }


    // ===================================================================================================
    // Methods

    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt req ]  ", "disposing all internal components of CPanel_CreateRequirementExternal_Synchronous...");

        // Dispose panels:
        // ==============
        form.getRootPanel().removeAll();
        // Only the form's and the button bar's containers are emptied; the caller disposes the
        // panel through PanelNavigator right after.
        buttonPanel.getButtonPanel().removeAll();
    }


    // ===================================================================================================
    // Event handlers

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt req ]  ", "cancel pressed");

        cleanup();
        PanelNavigator.disposeCreateRequirement();
    }


    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,  "[panel crt req ]  ", "submit pressed");

        // The engine builds the issue from the form under projectKey. A null result, or an id of
        // zero or less, counts as a refusal.
        CExternalIssueDescriptor issue = ServiceLocator.getRequirementEngine(0).getExternalIssue(projectKey, form);
        if ((issue != null) && (issue.id > 0)) {
            // audit this change
            Calendar    now = CCalendarUtils.getTimezonedInstance();
            // The audit row carries the codes "4" and "1", the new id, a timezoned timestamp, the
            // current user and the name with " (External issue)" appended. A result below zero
            // means the insert failed.
            if (ServiceLocator.getInserter().insertChange("4",
                                                    "" + issue.id,
                                                    CCalendarUtils.calendarToString(now),
                                                    "" + AppSettings.currentUserId,
                                                    "1",
                                                    issue.name + " (External issue)") >= 0) {
                // The trigger is optional; without it the issue is still audited and the content
                // panel still refreshes.
                if (AppSettings.trigger != null) {
                    // prepare the external vector:
                    // ============================
                    Vector ext = new Vector();
                    // This throws NumberFormatException when currentUserId is not an
                    // integer; the vector itself is never passed on.
                    ext.add(Integer.valueOf(Integer.parseInt(AppSettings.currentUserId)));

                    // The three trailing arguments are passed as -1. Any result other than 1 is
                    // only traced, and the panel still closes.
                    if (AppSettings.trigger.onRequirementCreated(issue.id, issue.name, issue.description, (short)-1, (short)-1, -1).getResult() != 1) {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onRequirementCreated() returned a failure!");
                    }
                }
                AppSettings.contentPanel.refresh();
            } else {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt req ]  ", "couldn't insert the change!");
                // The engine has already returned a valid issue at this point, and only the audit
                // insert failed. The user is offered a restart, then the panel closes.
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateRequirement();
                return;
            }

        } else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt req ]  ", "couldn't create the requirement!");
            // When creation fails, the user is told the third party refused the values, and the
            // panel stays open so the entered data can be changed.
            CUtils.showErrorMessage(core,
                    AppSettings.localization.getTerm("error.title.Operation_impossible"),
                    AppSettings.localization.getTerm("error.content.Third_party_did_not_accept_values"),
                    AppSettings.localization.getTerm("error.resolution.Select_different_issue_type"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // go back to the main panel:
        // =========================
        cleanup();
        // Reached only after a successful audit insert, because both failure branches return
        // earlier.
        PanelNavigator.disposeCreateRequirement();
    }


    // ===================================================================================================
    // Getters

    public ControlBar getButtonPanel() {
        return buttonPanel;
    }

    public FormPanel getForm() {
        // Null when the parent was not a folder-details panel, since buildUi never ran.
        return form;
    }
}
