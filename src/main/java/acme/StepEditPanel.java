/*
 * Provides a dialog panel that either adds a step as a new root node of a tree or changes the text
 * of the selected step node. The constructor builds a one-item form holding a pseudo-HTML editor
 * filled with the step name. It hooks a suggestion popup to that editor's document and lays out
 * header, form and buttons. submit validates the text, closes the dialog, updates the tree and the
 * shared label-to-text table, and then records a change entry.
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
 * The panel used to add or edit a step.
 */
public class StepEditPanel extends AbstractDialogPanel {
    private final FormPanel form;

    private final JTextPane textPane;
    private FilterableTreeNode stepNode;
    private FilterableTreeNode firstChildNode;
    private FilterableTreeNode secondChildNode;

    /**
     * The auto completion popup and document-listener interface.
     */
    protected SentenceSuggestionPopup documentListener;

    /**
     * The associated document/model.
     */
    protected Document document;

    /**
     * Constructor/initialization for adding a step.
     */
    public StepEditPanel(final ObjectTreeManager treeFactory) {
        this(treeFactory, null);
    }


    /**
     * Constructor/initialization for editing a step.
     */
    public StepEditPanel(
            final ObjectTreeManager treeFactory, final String stepName) {
        this.treeFactory = treeFactory;

        // A null name selects add mode (panelType 1); any other value selects edit mode (panelType
        // 2), and submit branches on this.
        if (stepName == null) {
            panelType = 1;
            CTraceUtils.trace((short) 3, AppContext.traceLevel,
                              true, "[panel ed. step]  ", "adding step...");
        } else {
            panelType = 2;
            CTraceUtils.trace((short) 3, AppContext.traceLevel,
                              true, "[panel ed. step]  ", "editing step \"" + stepName + "\"...");
        }

        // instantiate and align components
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        HeaderBar headerLabel =
                new HeaderBar(AppSettings.localization.getTerm("element.Step"));

        // instantiate the buttons
        buttonBar = new ControlBar(0L + 1L + 2L, this);

        // instantiate form
        final Node soapFormNode =
                (CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>" +
                                                  "<formItem type=\"html\" id=\"1\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\"><![CDATA[" +
                                                  ((stepName == null) ? "" : stepName) + "]]></formItem>" + "</form>")).getFirstChild();

        // The form's single item has id 1, and every later getItem(1) and getItemValue(1) call
        // refers to it. Its initial text is the step name inside a CDATA section, or empty when
        // adding.
        form =
                new FormPanel(this, null, soapFormNode);

        // wire to auto-completion
        textPane = ((PseudoHtmlEditor) form.getItem(1).getCore()).getTextPane();
        // With no verifier on the pane, focus changes are not checked; submit runs the same kind
        // of verifier once, explicitly, before accepting the text.
        textPane.setInputVerifier(null);

        // The popup draws its suggestions from AppSettings.sortedUsers, the same table that submit
        // adds new sentences to.
        documentListener =
                new SentenceSuggestionPopup(
                        (short) 16,
                        AppSettings.sortedUsers,
                        textPane);

        document = textPane.getDocument();
        // The popup gets document events, so it reacts to every edit in the step text.
        document.addDocumentListener(documentListener);

        // align
        core.add(headerLabel.getLabel(), BorderLayout.NORTH);
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);

        // set dimensions
        core.setPreferredSize(
                              new CDimension(
                                             AppContext.scaleX,
                                             600,
                                             400));
    }

    /*********
     * other *
     *********/
    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
                          true, "[panel ed. step]  ", "canceling...");
        PanelNavigator.disposeEditStep();
    }


    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
                          true, "[panel ed. step]  ", "submitting...");

        // An empty text keeps the dialog open with an error message, and nothing is changed.
        if (form.getItemValue(1).length() == 0) {
            CUtils.showErrorMessage(
                                    core, AppSettings.localization.getTerm("error.title.Invalid_description"),
                                    AppSettings.localization.getTerm("error.content.Empty_description"),
                                    AppSettings.localization.getTerm("error.resolution.Set_valid_string"), 0);

            return;
        }

        // force the input verifier
        if (!new PseudoHtmlInputVerifier((PseudoHtmlEditor) form.getItem(1).getCore()).shouldYieldFocus(null)) {
            return;
        }

        // Both checks come before this call, so invalid input never closes the dialog. Once past
        // here, the dialog is gone even if a later step fails.
        PanelNavigator.disposeEditStep();

        String sentenceUnicode = form.getItemValue(1);
        // The label, capped at 255, is the key in the sortedUsers table, while the full text is
        // stored as the value.
        final String sentence = CTextUtils.sentenceToLabel(sentenceUnicode, 255);

        if (panelType == 1) {
            // add the step to the tree
            stepNode = new FilterableTreeNode();
            stepNode.setUserObject(new StepTreeNodeData((short) 16, sentenceUnicode));
            // A new step goes onto the tree root, with two child nodes of fixed types beneath it.
            treeFactory.addNodeToRoot(stepNode);

            // add the label/string to the hashtable
            if (!AppSettings.sortedUsers.containsKey(sentence)) {
                // Only the first text stored for a label is kept; a later sentence that maps to
                // the same label does not overwrite it.
                AppSettings.sortedUsers.put(sentence, sentenceUnicode);
            }

            // add the two node children
            firstChildNode = new FilterableTreeNode();
            firstChildNode.setUserObject(new StepTreeNodeData((short) 17));
            treeFactory.addNodeTo(firstChildNode, stepNode);

            secondChildNode = new FilterableTreeNode();
            secondChildNode.setUserObject(new StepTreeNodeData((short) 19));
            treeFactory.addNodeTo(secondChildNode, stepNode);

            // expand the step and select its first child
            treeFactory.expandNode(stepNode);

            // Selection is deferred through invokeLater so it happens after the node insertions
            // and expansion take effect.
            ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, firstChildNode, false);
        } else {
            // Edit mode changes whichever node is selected when submit runs, and refreshes the
            // model so the tree shows the new text.
            final FilterableTreeNode selectedNode = treeFactory.getSelectedNode();

            ((StepTreeNodeData) selectedNode.getUserObject()).setText(sentenceUnicode);
            treeFactory.refreshModel();

            // if already existing, do not update the sentence entry in the table
            if (!AppSettings.sortedUsers.containsKey(sentence)) {
                AppSettings.sortedUsers.put(sentence, sentenceUnicode);
            }

            ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, selectedNode, false);
        }

        // update the test case audit trail
        try {
            // This cast requires treeFactory to be a StepTreePanel. Any exception in this block,
            // including a failed cast, skips the change record without any message.
            TestCaseEditorPanel testCaseEditorPanel = (TestCaseEditorPanel) ((StepTreePanel) treeFactory).getTreeModelRef();

            testCaseEditorPanel.onSubmit();

            int versionBaseNumber = ((NodeInfo2) testCaseEditorPanel.getOwnerPanel().getTreeTableNode().getUserObject()).getId();
            Calendar currentTimestamp = CCalendarUtils.getTimezonedInstance();

            // The change entry records the owning node's id, the current time, the current user id
            // and the new step text.
            ServiceLocator.getInserter()
                    .insertChange("7", "" + versionBaseNumber, CCalendarUtils.calendarToString(currentTimestamp),
                       "" + AppSettings.currentUserId, "55",
                       sentenceUnicode);
        } catch (Exception e) {
            // silent
        }
    }
}
