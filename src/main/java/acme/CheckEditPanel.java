/*
 * Dialog panel for adding or editing one check text in a step tree. The one-argument constructor
 * opens it in add mode (panelType 1); passing a string opens edit mode (panelType 2) with that
 * text filled in. Edits in the text area feed a SentenceSuggestionPopup backed by
 * AppSettings.sortedProjects, and pressing Enter or the submit button calls submit. Submit rejects
 * empty text, disposes the dialog and then changes the tree in place. It then records the text
 * under its label in sortedProjects, asks the owning editor to save, and writes a change entry.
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
import javax.swing.text.Document;

public class CheckEditPanel extends AbstractDialogPanel implements KeyListener {
	
	private final JTextArea textArea;
	
	protected SentenceSuggestionPopup suggestionHandler;
	protected Document document;	

	
	// init check edit panel for adding a new check
	public CheckEditPanel(ObjectTreeManager treePanel) {
		this(treePanel, null);
	}

	// init check panel for editing an existing check
	public CheckEditPanel(ObjectTreeManager treePanel, String check) {
		// treeFactory is the inherited tree reference; the change-entry step in submit
		// additionally needs it to be a StepTreePanel.
		this.treeFactory = treePanel;
		
		if (check == null){
			panelType = 1;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. chck]  ", "adding check...");			
		} else {
			panelType = 2;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. chck]  ", "editing check"+check+"...");
		}

		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		InputMap im = core.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		KeyStroke upStroke 		= KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
		KeyStroke downStroke 	= KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);

		// Mapping a key to the action name "none" is the usual Swing way to leave a binding
		// without an action, here for plain Up and Down anywhere inside the panel.
		im.put(upStroke, "none");
		im.put(downStroke, "none");

		// --------------------------
		
		HeaderBar headerLabel = new HeaderBar(AppSettings.localization.getTerm("element.Check"));
		
		buttonBar = new ControlBar(0L + 1L + 2L, this);
		
		// -------------------------------------
		
		textArea = new JTextArea(4, 60);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		
		if (check != null){
			textArea.setText(check);
		}
		
		final JScrollPane scrollPane = new JScrollPane(textArea);
				
		textArea.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
		textArea.setMinimumSize(new CDimension(AppContext.scaleX, 200, 17));
		textArea.setMaximumSize(new CDimension(AppContext.scaleX, 9999, 17));
		
		// The input verifier is attached to the text area and given core as its owning component.
		textArea.setInputVerifier(new PanelInputVerifier(core));
		textArea.addKeyListener(this);
				
		// -------------------------------------

		suggestionHandler = new SentenceSuggestionPopup((short) 20, AppSettings.sortedProjects, textArea);
		document = textArea.getDocument();
		// Registering as a document listener lets the popup react to every insert or removal, not
		// only to keystrokes.
		document.addDocumentListener(suggestionHandler);				
		
		textArea.setVisible(true);												

		// -------------------------------------

		textArea.setToolTipText(AppContext.localization.getTerm("tooltip.search_for_a_node"));	

		// -------------------------------------
		
		core.add(headerLabel.getLabel(), BorderLayout.NORTH);
		core.add(textArea, BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}
	
	/**
	 * Executed when Cancel button is pressed.
	 */
	@Override
	public void cancel(){
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. chck]  ", "canceling...");
		PanelNavigator.disposeEditCheck();
	}
	
	/**
	 * Executed when Submit button is pressed.
	 */
	@Override
	public void submit(){
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. chck]  ", "submitting...");
		
		// data control
		if (textArea.getText().length() == 0){
			CUtils.showErrorMessage(core, 
					AppContext.localization.getTerm("error.title.Invalid_description"), 
					AppContext.localization.getTerm("error.content.Empty_description"), 
					AppContext.localization.getTerm("error.resolution.Set_valid_string"),
					0);
			return;
		}
		// submit
		PanelNavigator.disposeEditCheck();
		
		// The text is still read from the field after disposal, because the dispose call does not
		// clear textArea.
		final String text = textArea.getText();

		// The label, limited to 255, is the key in sortedProjects. A key that already exists keeps
		// its first text.
		final String label = CTextUtils.sentenceToLabel(text,
				255);

		if (panelType == 1){
			FilterableTreeNode selectedNode = treeFactory.getSelectedNode();
			
			FilterableTreeNode newNode = new FilterableTreeNode();
			newNode.setUserObject(new StepTreeNodeData((short) 20, text));
			
			// The new node goes under the node selected when submit ran. The selection change is
			// queued with invokeLater, so it runs after the tree model update.
			treeFactory.addNodeTo(newNode, treeFactory.getSelectedNode());
			treeFactory.expandNode(selectedNode);
			
			// -----------------------------------------------------------------------------
			
			if (!AppSettings.sortedProjects.containsKey(label)){					
				AppSettings.sortedProjects.put(label, text);
			}
			
			ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, selectedNode, false);					

		}
		else {
			// EDIT
			FilterableTreeNode selectedNode = treeFactory.getSelectedNode();
			// Edit mode changes the selected node's data object in place and then refreshes the
			// model so the tree redraws the new text.
			StepTreeNodeData chk = ((StepTreeNodeData)selectedNode.getUserObject());
			chk.setText(text);
			
			treeFactory.refreshModel();
			
			// -----------------------------------------------------------------------------
			
			if (!AppSettings.sortedProjects.containsKey(label)){					
				AppSettings.sortedProjects.put(label, text);
			}
			
			ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, selectedNode, false);					

			
		}
		
		// audit entry

		try {
			// Any exception in this block, from the casts, onSubmit or insertChange, is caught and
			// dropped, so the tree change above stands even if saving or logging fails.
			TestCaseEditorPanel sdi = (TestCaseEditorPanel)((StepTreePanel)treeFactory).getTreeModelRef();

			sdi.onSubmit();
			
			int versionId = ((NodeInfo2)sdi.getOwnerPanel().getTreeTableNode().getUserObject()).getId();

			Calendar now = CCalendarUtils.getTimezonedInstance();

			ServiceLocator.getInserter().insertChange("7",
					versionId+"",
					CCalendarUtils.calendarToString(now), 		// date
					AppSettings.currentUserId+"",				// version
					"51",
					text 								// content
					);

		} catch (Exception e){
			// ignore
		}
		
	}
	
	@Override
	public void keyPressed(KeyEvent e){}
	@Override
	public void keyReleased(KeyEvent e){}
	@Override
	public void keyTyped(KeyEvent e){
		
		// Enter typed in the text area submits as if the button were pressed, so the empty-text
		// check still applies.
		if (e.getKeyChar() == '\n'){
			submit();
		}
		
	}
	
}
