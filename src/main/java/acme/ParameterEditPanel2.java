/*
 * Dialog panel for adding or editing a parameter description in a step tree. The constructor
 * builds a one-item form whose HTML editor holds the existing text and wires a suggestion popup to
 * that editor's document. submit validates the text, closes the panel through PanelNavigator, then
 * either adds a new child under the selected tree node or rewrites the selected node's
 * description. It then records the sentence in AppSettings.sortedRoles when its key is new and
 * writes an audit entry. cancel only closes the panel. Whether nodeText was null in the
 * constructor decides which branch submit takes.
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

public class ParameterEditPanel2 extends AbstractDialogPanel {
    /**
     * Holds the single html form item with id 1, which submit reads back through getItem(1) and
     * getItemValue(1).
     */
    private final FormPanel form;
    private final JTextPane editor;
    /**
     * The popup listens to this document, so both are bound to the one editor created in the
     * constructor.
     */
    protected SentenceSuggestionPopup listener;
    protected Document          document;

    public ParameterEditPanel2(ObjectTreeManager treeFactory) {
        this(treeFactory, null);
    }

    public ParameterEditPanel2(ObjectTreeManager treeFactory, String nodeText) {
        super();

        // save parameters
        this.treeFactory = treeFactory;

        // mode: adding (1) or editing (2)
        if (nodeText == null) {
            // panelType is an inherited field that submit reads: 1 appends a new node, 2 rewrites
            // the selected node.
            panelType = 1;
            CTraceUtils.trace(
                (short) 3,
                AppSettings.traceLevel,
                true,
                "[panel ed. para]  ",
                "adding parameter...");
        } else {
            panelType = 2;
            CTraceUtils.trace(
                (short) 3,
                AppSettings.traceLevel,
                true,
                "[panel ed. para]  ",
                "editing parameter" + nodeText + "...");
        }

        // panel
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // header
        HeaderBar headerBar = new HeaderBar(
            AppSettings.localization.getTerm("element.Parameter"));

        // footer
        buttonBar = new ControlBar(
        		0L + 1L + 2L,
            this);
        
        // setup form
        Node root = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
        	"<form><formItem type=\"html\" id=\"1\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\">" +
        	"<![CDATA[" + (nodeText == null ? "" : nodeText) + "]]></formItem></form>"
        ).getFirstChild();
        // The XML defines one editable html item with id 1; nodeText, or empty text when adding,
        // is wrapped in CDATA so its markup stays item content rather than becoming form elements.
        form = new FormPanel(this, null, root);
        
        // initialize sentence suggestion listener
        editor =
        	((PseudoHtmlEditor) form.getItem(1).getCore()).getTextPane();
        
        // remove the input verifier set up by the XML form definition
        editor.setInputVerifier(null);
        // With the form's verifier removed, focus can leave the editor while the text is invalid;
        // syntax is checked once in submit instead. The popup gets AppSettings.sortedRoles, the
        // same map submit adds new sentences to.
        listener = new SentenceSuggestionPopup(
        	(short) 18, AppSettings.sortedRoles, editor);
        document = editor.getDocument();
        // As a document listener the popup is notified of every insertion and removal in the
        // editor.
        document.addDocumentListener(listener);

        // build up panel
        core.add(headerBar.getLabel(), BorderLayout.NORTH);
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
        core.setPreferredSize(new CDimension(
            AppSettings.scaleX,
            600,
            400));
    }

    @Override
    public void cancel() {
        CTraceUtils.trace(
            (short) 3,
            AppSettings.traceLevel,
            true,
            "[panel ed. para]  ",
            "canceling...");
        PanelNavigator.disposeEditParameter();
    }

    @Override
    public void submit() {
        CTraceUtils.trace(
            (short) 3,
            AppSettings.traceLevel,
            true,
            "[panel ed. para]  ",
            "submitting...");

        // sanity check
        if (form.getItemValue(1).length() == 0) {
            // An empty description is rejected with an error dialog, and the panel stays open with
            // the tree unchanged.
            CUtils.showErrorMessage(
                core,
                AppSettings.localization.getTerm("error.title.Invalid_description"),
                AppSettings.localization.getTerm("error.content.Empty_description"),
                AppSettings.localization.getTerm("error.resolution.Set_valid_string"),
                0);
            return;
        }

        // verify syntax
        PseudoHtmlInputVerifier verifier =
            new PseudoHtmlInputVerifier((PseudoHtmlEditor) form.getItem(1).getCore());
        // shouldYieldFocus(null) runs the pseudo-HTML check on the editor; a false result returns
        // before the panel is closed or the tree is touched.
        if (!verifier.shouldYieldFocus(null))
            return;

        // no more editing
        PanelNavigator.disposeEditParameter();

        // get description
        String description = form.getItemValue(1);
        // sentenceToLabel turns the description into the key under which it is stored in
        // sortedRoles.
        String key = CTextUtils.sentenceToLabel(description, 255);

        // add new node
        if (panelType == 1) {
            // The parent is read before the insert so the same node can be expanded and reselected
            // afterwards.
            FilterableTreeNode parentNode = treeFactory.getSelectedNode();
            FilterableTreeNode childNode = new FilterableTreeNode();
            // The new node gets type 18, the same type passed to the suggestion popup.
            childNode.setUserObject(new StepTreeNodeData((short) 18, description));
            treeFactory.addNodeTo(childNode, treeFactory.getSelectedNode());
            treeFactory.expandNode(parentNode);

            // do not overwrite existing sentence
            if (AppSettings.sortedRoles.containsKey(key) == false) {
                // An existing key keeps its stored sentence, so the first description stored under
                // a key wins.
                AppSettings.sortedRoles.put(key, description);
            }

            // restore selection in UI thread
            ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, parentNode, false);
        }
        // edit existing node in tree
        else {
            FilterableTreeNode node = treeFactory.getSelectedNode();
            ((StepTreeNodeData) node.getUserObject()).setDescription(description);
            // The user object is changed in place, so refreshModel follows to bring the tree model
            // up to date.
            treeFactory.refreshModel();

            // do not overwrite existing sentence
            if (AppSettings.sortedRoles.containsKey(key) == false) {
                AppSettings.sortedRoles.put(key, description);
            }

            // restore selection in UI thread
            ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, node, false);
        }
        
        // do audit logging
        try {
        	// The audit entry needs the test case id, reached by casting treeFactory to
        	// StepTreePanel and its model reference to TestCaseEditorPanel; any exception here, a
        	// failed cast or insert included, is swallowed, so the tree change already made stands
        	// and no entry is written.
        	TestCaseEditorPanel testCaseEditorPanel 
        		= (TestCaseEditorPanel)((StepTreePanel)treeFactory).getTreeModelRef();
	        testCaseEditorPanel.onSubmit();
	        int testCaseID = 
	        	((NodeInfo2)testCaseEditorPanel.getOwnerPanel().getTreeTableNode().getUserObject()).getId();
	        Calendar now = CCalendarUtils.getTimezonedInstance();
	 	 	// The entry carries the test case id, the current timezoned time as text, the current
	 	 	// user id and the new description.
	 	 	ServiceLocator.getInserter().insertChange(
	 	 		"7", "" + testCaseID,
	 	 		CCalendarUtils.calendarToString(now),
	 	 		"" + AppSettings.currentUserId,
	 	 		"54", description);
        } catch (Exception e) {
        	// ignore
        }
    }
}
