/*
 * Edits one step's text in a dialog panel bound to an ObjectTreeManager: with no initial text it
 * adds a new step (panelType 1), with text it edits the selected step (panelType 2). submit
 * rejects empty text, closes the editor through PanelNavigator, then either adds a step node with
 * two child nodes under the tree root or rewrites the selected node's text. Both paths store the
 * text in AppSettings.sortedUsers, the map the suggestion popup is built with, then notify the
 * owning TestCaseEditorPanel and log a change. Pressing Enter submits through the key listener.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;

public class StepEditorPanel extends AbstractDialogPanel implements KeyListener {
	
	private final JTextArea textArea;
	/**
	 * Set only by submit in add mode; edit mode leaves them null.
	 */
	private FilterableTreeNode stepNode;
	private FilterableTreeNode firstChildNode;
	private FilterableTreeNode secondChildNode;
	
	protected SentenceSuggestionPopup documentListener;
	protected Document document;

	public StepEditorPanel(ObjectTreeManager treeFactory) {
		this(treeFactory, null);
	}
	
	public StepEditorPanel(ObjectTreeManager treeFactory, String step) {
		super();
		this.treeFactory = treeFactory;
		// A null step selects add mode; any other string, even an empty one, selects edit mode and
		// fills the text area.
		if (step == null) {
			panelType = 1;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. step]  ", "adding step...");
		} else {
			panelType = 2;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. step]  ", "editing step" + step + "...");
		}
		
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
		InputMap imap = core.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
		
		HeaderBar header = new HeaderBar(AppSettings.localization.getTerm("element.Step"));
		final long buttonBehavior = 0L + 1L + 2L;
		buttonBar = new ControlBar(buttonBehavior, this);
	
		textArea = new JTextArea(4, 60);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		if (step != null)
			textArea.setText(step);
		JScrollPane scrollPane = new JScrollPane(textArea);
		textArea.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
		textArea.setMinimumSize(new CDimension(AppSettings.scaleX, 200, 17));
		textArea.setMaximumSize(new CDimension(AppSettings.scaleX, 9999, 17));
		textArea.setInputVerifier(new PanelInputVerifier(core));
		textArea.addKeyListener(this);
				
		// auto completion
		documentListener = new SentenceSuggestionPopup((short) 16, AppSettings.sortedUsers, textArea);
		document = textArea.getDocument();
		document.addDocumentListener(documentListener);
    
		textArea.setVisible(true);
		textArea.setToolTipText(AppSettings.localization.getTerm("tooltip.search_for_a_node"));
		textArea.setCaret(new DefaultCaret());
		
		core.add(header.getLabel(), BorderLayout.NORTH);
		core.add(scrollPane, BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * The text component the undo / redo commands act on: the step text, the only editable
	 * pane of this editor.
	 */
	public JTextArea getFocusedPane() {
		return textArea;
	}
	
	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. step]  ", "canceling...");
		PanelNavigator.disposeEditStep();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. step]  ", "submitting...");
		
		// empty value test
		if (textArea.getText().length() == 0 ){
			CUtils.showErrorMessage(	core
					, AppSettings.localization.getTerm("error.title.Invalid_description")
					, AppSettings.localization.getTerm("error.content.Empty_description")
					, AppSettings.localization.getTerm("error.resolution.Set_valid_string")
					, 0);
			return;
		}
		
		PanelNavigator.disposeEditStep();

		String step = textArea.getText();
		// Key for sortedUsers; an existing key is left unchanged, so the first text stored under a
		// key is the one kept.
		String key = CTextUtils.sentenceToLabel(step, 255);
		if (panelType == 1) {
			// create the node
			stepNode = new FilterableTreeNode();
			stepNode.setUserObject(new StepTreeNodeData((short) 16, step));
			treeFactory.addNodeToRoot(stepNode);
			
			if (!AppSettings.sortedUsers.containsKey(key)) {
				AppSettings.sortedUsers.put(key, step);
			}
			
			// add child nodes
			firstChildNode = new FilterableTreeNode();
			firstChildNode.setUserObject(new StepTreeNodeData((short) 17));
			treeFactory.addNodeTo(firstChildNode, stepNode);
			secondChildNode = new FilterableTreeNode();
			secondChildNode.setUserObject(new StepTreeNodeData((short) 19));
			treeFactory.addNodeTo(secondChildNode, stepNode);

			treeFactory.expandNode(stepNode);
			ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, firstChildNode, false);
		} else {
			// Edit mode assumes the tree's selected node is the step being edited and that its
			// user object is StepTreeNodeData.
			FilterableTreeNode selectedNode = treeFactory.getSelectedNode();
			((StepTreeNodeData)selectedNode.getUserObject()).setText(step);
			
			// The text was changed in place on the user object, so the model is refreshed for the
			// tree to show it.
			treeFactory.refreshModel();
			
			if (!AppSettings.sortedUsers.containsKey(key)) {
				AppSettings.sortedUsers.put(key, step);
			}
			ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, selectedNode, false);
		}
		
		try {
		// Requires treeFactory to be a StepTreePanel whose model ref is a TestCaseEditorPanel; any
		// exception in this block, such as a failed cast, skips onSubmit and the log but leaves
		// the tree changes made above.
		TestCaseEditorPanel treeTableFactory = (TestCaseEditorPanel) ((StepTreePanel)treeFactory).getTreeModelRef();
		treeTableFactory.onSubmit();
		NodeInfo2 nodeInfo = (NodeInfo2)treeTableFactory.getOwnerPanel().getTreeTableNode().getUserObject();
		int id = nodeInfo.getId();
		
		// Log 
		Calendar ts = CCalendarUtils.getTimezonedInstance();
		// The change is logged against the id of the owner panel's tree-table node, with the full
		// step text.
		ServiceLocator.getInserter().insertChange("7",  ""+id, CCalendarUtils.calendarToString(ts), ""+AppSettings.currentUserId, "55", step);
		} catch (Exception e) {}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Keep Enter from inserting a line break; keyTyped handles it.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			e.consume();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {
		// Enter runs all of submit's checks, so an empty text shows the error and the editor stays
		// open.
		if (e.getKeyChar()== '\n') {
			submit();
		}
	}

}
