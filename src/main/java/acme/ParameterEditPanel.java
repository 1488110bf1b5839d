/*
 * Provides the dialog body for adding or editing the description of a step node in a tree. A null
 * initial description selects add mode (panelType 1), where submit hangs a new StepTreeNodeData
 * child under the selected node. Otherwise the panel is in edit mode (panelType 2), where submit
 * overwrites the selected node's description. Typing feeds a suggestion popup drawn from
 * AppContext.sortedRoles, and submit adds new descriptions to that map. After the tree change,
 * submit notifies the editor panel and records a change entry, swallowing any failure in that
 * step. Enter submits, and cancel only disposes the dialog.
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

public class ParameterEditPanel extends AbstractDialogPanel implements KeyListener
{
	private final JTextArea textArea;
	
	protected SentenceSuggestionPopup searchListener;
	
	/**
	 * The text area's Document is kept in a field; the suggestion popup listens to it for edits.
	 */
	protected Document document;
	
	public ParameterEditPanel(ObjectTreeManager singletonFactory)
	{
		this(singletonFactory, null);
	}
	
	public ParameterEditPanel(ObjectTreeManager treeFactory, String initialDescription)
	{
		this.treeFactory	= treeFactory;
		
		if(initialDescription == null)
		{
			this.panelType		= 1;
			
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. para]  ", "adding parameter...");
		}
		else
		{
			this.panelType		= 2;
				
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. para]  ", "editing parameter" + initialDescription + "...");
		}
		
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		// Up and Down are bound to "none" in core's ancestor map, so an arrow key pressed in a
		// focused child no longer triggers any ancestor binding of core.
		InputMap im				= core.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
		
		HeaderBar headerLabel	= new HeaderBar(AppSettings.localization.getTerm("element.Parameter"));
		
		buttonBar = new ControlBar(0L + 1L + 2L, this);
		
		textArea = new JTextArea(4, 60);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		
		if(initialDescription != null)
		{
			textArea.setText(initialDescription);
		}
		
		JScrollPane textSP		= new JScrollPane(textArea);
		
		textArea.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
		
		textArea.setMinimumSize(new CDimension(AppSettings.scaleX, 200, 17));
		textArea.setMaximumSize(new CDimension(AppSettings.scaleX, 9999, 17));
		
		textArea.setInputVerifier(new PanelInputVerifier(core));

		textArea.addKeyListener(this);
		
		// The popup is built with the same type code 18 that submit gives new StepTreeNodeData,
		// and it searches the shared sortedRoles map.
		searchListener		= new SentenceSuggestionPopup((short) 18, AppContext.sortedRoles, textArea);
		document			= textArea.getDocument();
		document.addDocumentListener(searchListener);
		
		textArea.setVisible(true);
		textArea.setToolTipText(AppSettings.localization.getTerm("tooltip.search_for_a_node"));
		
		core.add(headerLabel.getLabel(), BorderLayout.NORTH);
		core.add(textArea, BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}
 
	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. para]  ", "canceling...");
		
    	PanelNavigator.disposeEditParameter();
	}
	
	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. para]  ", "submitting...");
		
		// An empty description shows an error and leaves the dialog open; whitespace alone has
		// length above zero and passes this check.
		if(textArea.getText().length() == 0)
		{
			CUtils.showErrorMessage(
					core, 
					AppSettings.localization.getTerm("error.title.Invalid_description"), 
					AppSettings.localization.getTerm("error.content.Empty_description"), 
					AppContext.localization.getTerm("error.resolution.Set_valid_string"), 
					0);
			
			return;
		}
		
		// The dialog is disposed before the tree is changed, but textArea can still be read
		// afterwards because the field keeps its reference.
		PanelNavigator.disposeEditParameter();
		
		String nodeDescription	= textArea.getText();
		
		// The label is derived once with a limit of 255 and serves as the sortedRoles key in both
		// modes.
		String tmpLabel			= CTextUtils.sentenceToLabel(nodeDescription, 255);
			
		if (panelType == 1)
		{
			// -- add ....
			
			  // -- save current node
		      FilterableTreeNode selectedNode		= treeFactory.getSelectedNode();
		
		      // -- get new node's data
		      FilterableTreeNode newNode = new FilterableTreeNode();
			  newNode.setUserObject(new StepTreeNodeData((short) 18, nodeDescription));
			  // selectedNode was captured before the insert, so the expand and the later
			  // reselection act on the parent, not on the new child.
			  treeFactory.addNodeTo(newNode, treeFactory.getSelectedNode());
		
			  treeFactory.expandNode(selectedNode);
			
			  // An existing key keeps its earlier description, so the first description stored
			  // under a label wins.
			  if(!AppContext.sortedRoles.containsKey(tmpLabel))
			  {
				  AppContext.sortedRoles.put(tmpLabel, nodeDescription);
			  }
			
			  ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, selectedNode, false);

		} 
		else 
		{
			// -- edit ....
			
			// -- save current node

			 FilterableTreeNode nodeToPreserve = treeFactory.getSelectedNode();
			
			 // Edit mode requires the selected node to carry StepTreeNodeData; any other user
			 // object makes this cast throw outside the try block below.
			 StepTreeNodeData nodeData = (StepTreeNodeData)nodeToPreserve.getUserObject(); 
			 nodeData.setDescription(nodeDescription);
			
			 // The model is refreshed because the description was changed inside the user object,
			 // and the tree would not otherwise redraw it.
			 treeFactory.refreshModel();
			
			 if(!AppContext.sortedRoles.containsKey(tmpLabel))
			 {
				 AppContext.sortedRoles.put(tmpLabel, nodeDescription);
			 }
			 
			 ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, nodeToPreserve, false);
		}
		
		// Every exception in this block is swallowed, a failed cast included, so the tree change
		// stands even when notification or logging fails.
		try
		{
			TestCaseEditorPanel editorPanel = (TestCaseEditorPanel)((StepTreePanel)treeFactory).getTreeModelRef();
			
			editorPanel.onSubmit();

 			int nId;
			nId = ((NodeInfo2)editorPanel.getOwnerPanel().getTreeTableNode().getUserObject()).getId();

			Calendar entryCreationDate = CCalendarUtils.getTimezonedInstance();

			// The change record carries the owner node's id, the current timezoned time as a
			// string, the current user id and the new description.
			ServiceLocator.getInserter().insertChange(
				"7", 
				"" + nId, 
				CCalendarUtils.calendarToString(entryCreationDate), 
				"" + AppSettings.currentUserId, 
				"54", 
				nodeDescription);
		} catch (Exception e) {
			// -- swallow
		}
	}
	
	/**
	 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
	 */
	public void keyPressed(KeyEvent ev) {
		;
	}
	
	/**
	 * @see java.awt.event.KeyListener#keyReleased(KeyEvent)
	 */
	public void keyReleased(KeyEvent ev) {
		;
	}
	
	/**
	 * @see java.awt.event.KeyListener#keyTyped(KeyEvent)
	 */
	public void keyTyped(KeyEvent ev) {
	    // An Enter typed in the area submits right away; keyPressed and keyReleased do nothing.
	    if( ev.getKeyChar() == KeyEvent.VK_ENTER ) {
	    	submit();
	    }
	}
}
