/*
 * Builds a dialog panel from a header, a one-item rich-text form and a button bar, and on submit
 * turns the typed text into a check in the step tree. The same constructor serves both adding and
 * editing: a null check text means adding under the selected node, and any other text means
 * editing the selected check in place. Submission validates the text, closes the dialog, changes
 * the tree, records the sentence for later suggestions and then logs a change against the test
 * case version, in that order.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.Document;

import org.w3c.dom.Node;

/**
 * The rich-text panel used to add a check under the selected step (panelType 1) or to edit the
 * selected check (panelType 2); the plain-text one is CheckEditPanel.
 */
public class CheckEditorPanel extends AbstractDialogPanel {
    /**
     * The form holds one item with id 1; every read of the text goes through getItem(1) or
     * getItemValue(1).
     */
    private final FormPanel form;

    private final JTextPane textPane;

    /**
     * The auto completion popup and document-listener interface.
     */
    protected SentenceSuggestionPopup documentListener;

    /**
     * The associated document/model.
     */
    protected Document document;

    /**
     * Constructor/initialization for adding a check.
     */
    public CheckEditorPanel(final ObjectTreeManager treeFactory) {
        // Passing null makes the shared constructor choose panelType 1 and start with an empty
        // editor.
        this(treeFactory, null);
    }

    /**
     * Constructor/initialization for editing a check.
     */
    public CheckEditorPanel(final ObjectTreeManager treeFactory, final String check) {
        this.treeFactory = treeFactory;

        if (check == null) {
            panelType = 1;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. chck]  ", "adding check...");
        } else {
            panelType = 2;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. chck]  ", "editing check \"" + check + "\"...");
        }

        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        HeaderBar headerLabel = new HeaderBar(AppSettings.localization.getTerm("element.Check"));

        buttonBar = new ControlBar(0L + 1L + 2L, this);

        // The check text is placed in a CDATA section of item 1, so a null check yields an empty
        // editor and an existing check is shown as it is.
        final Node formNode =
                (CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>" +
                                                  "<formItem type=\"html\" id=\"1\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\"><![CDATA[" +
                                                  ((check == null) ? "" : check) + "]]></formItem>" + "</form>")).getFirstChild();

        form = new FormPanel(this, null, formNode);

        // wire to auto-completion (checks are suggested from the known checks)
        textPane = ((PseudoHtmlEditor) form.getItem(1).getCore()).getTextPane();
        // The editor's own verifier is removed so focus can leave the field freely; submit builds
        // a PseudoHtmlInputVerifier explicitly instead.
        textPane.setInputVerifier(null);

        // Suggestions come from AppSettings.sortedProjects, the same map that submit adds new
        // sentences to, so a check saved once is offered the next time.
        documentListener = new SentenceSuggestionPopup((short) 20, AppSettings.sortedProjects, textPane);

        document = textPane.getDocument();
        document.addDocumentListener(documentListener);

        core.add(headerLabel.getLabel(), BorderLayout.NORTH);
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);

        core.setPreferredSize(new CDimension(AppContext.scaleX, 600, 400));
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. chck]  ", "canceling...");
        PanelNavigator.disposeEditCheck();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. chck]  ", "submitting...");

        // An empty text shows an error and returns before anything is disposed, leaving the dialog
        // open for another try.
        if (form.getItemValue(1).length() == 0) {
            CUtils.showErrorMessage(core,
                                    AppSettings.localization.getTerm("error.title.Invalid_description"),
                                    AppSettings.localization.getTerm("error.content.Empty_description"),
                                    AppSettings.localization.getTerm("error.resolution.Set_valid_string"), 0);
            return;
        }

        // force the input verifier
        if (!new PseudoHtmlInputVerifier((PseudoHtmlEditor) form.getItem(1).getCore()).shouldYieldFocus(null)) {
            return;
        }

        // The dialog is closed before the tree is changed, so a later failure in this method
        // cannot reopen it.
        PanelNavigator.disposeEditCheck();

        final String text = form.getItemValue(1);
        // The label, at most 255 characters long, is the key of the suggestion map below.
        final String label = CTextUtils.sentenceToLabel(text, 255);

        final FilterableTreeNode selectedNode = treeFactory.getSelectedNode();
        if (panelType == 1) {
            // add the check under the selected node
            FilterableTreeNode newNode = new FilterableTreeNode();
            newNode.setUserObject(new StepTreeNodeData((short) 20, text));
            treeFactory.addNodeTo(newNode, selectedNode);
            treeFactory.expandNode(selectedNode);
        } else {
            ((StepTreeNodeData) selectedNode.getUserObject()).setText(text);
            treeFactory.refreshModel();
        }

        // if already existing, do not update the entry in the table
        if (!AppSettings.sortedProjects.containsKey(label)) {
            // A label already present keeps its first text, so editing a check to an existing
            // label does not overwrite the stored sentence.
            AppSettings.sortedProjects.put(label, text);
        }

        ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, selectedNode, false);

        // update the test case audit trail
        try {
            // If the tree panel is not a StepTreePanel or its model is not a TestCaseEditorPanel,
            // the cast throws and the catch skips the audit entry, while the tree change above
            // stays.
            TestCaseEditorPanel testCaseEditorPanel = (TestCaseEditorPanel) ((StepTreePanel) treeFactory).getTreeModelRef();

            testCaseEditorPanel.onSubmit();

            int versionId = ((NodeInfo2) testCaseEditorPanel.getOwnerPanel().getTreeTableNode().getUserObject()).getId();
            Calendar now = CCalendarUtils.getTimezonedInstance();

            ServiceLocator.getInserter().insertChange("7", "" + versionId, CCalendarUtils.calendarToString(now),
                                                          "" + AppSettings.currentUserId, "51", text);
        } catch (Exception e) {
            // silent
        }
    }
}
