/*
 * Dialog panel that adds or edits one expression, a Triple of left operand, comparator and right
 * operand, in the tree held by treeFactory. The constructor reads the operands from the reader's
 * expression XML and fills the left combo. In edit mode it preselects the original left operand.
 * submit validates the operands, closes the dialog, and then either adds a new expression node
 * under the current selection or replaces the selected node's expression. For a step tree, submit
 * then also submits the owning test case editor and logs a change. cancel only closes the dialog.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExpressionEditPanel2 extends AbstractDialogPanel {
	
	protected JComboBox                    operandBox;
	protected JComboBox                    operatorBox;
	protected JComboBox                    valueBox;
	
	/**
	 * Stays null in add mode (panelType 1) and is read only to preselect the left operand.
	 */
	Triple     originalExpression;
	
	public ExpressionEditPanel2(ObjectTreeManager pFactory) {
		this(pFactory, null);
	}
	
	/**
	 * A null pExpression selects add mode (panelType 1); any other value selects edit mode
	 * (panelType 2).
	 */
	public ExpressionEditPanel2(ObjectTreeManager tFactory, Triple pExpression) {
		
		treeFactory   = tFactory;
		
		if (pExpression==null) {
		   
			panelType          = 1;
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "adding expression...");
			
		} else {
			
			panelType          = 2;
			originalExpression = pExpression;
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "editing expression" + pExpression + "...");
		}

		core = new JPanel();
		
		core.setLayout(new BorderLayout());	
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		HeaderBar title      = new HeaderBar(AppSettings.localization.getTerm("element.Expression"));
		buttonBar              = new ControlBar(0L + 1L + 2L, this);
		
		// The operands come from the expression XML that the reader provides.
		Operand[]    fhrs      = makeSutsPanel(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getExpressionXml()).getFirstChild());
		operandBox   = new JComboBox(fhrs);
		operandBox.setRenderer(new TreeNodeCellRenderer3());
		operandBox.setPreferredSize(new CDimension(AppContext.scaleX, 180, 20));
		operandBox.setEnabled(true);
		
		// Defaults to the first operand. In edit mode the loop moves it to the first operand that
		// isEqualTo the original left operand, and it stays 0 if none matches.
		int leftIndex = 0;
		if (panelType == 2) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "selecting operand " + originalExpression.getFirst());
			for (int i = 0; i < operandBox.getItemCount(); i++) {
				Operand op = (Operand) (operandBox.getItemAt(i));
				if (op.isEqualTo(originalExpression.getFirst())) {
					leftIndex=i;
					break;
				}
			}
		} else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "selecting no left operand: original expression is null ");
		}
		
		operatorBox = new JComboBox();
		operatorBox.setPreferredSize(new CDimension(AppContext.scaleX, 90, 20));
		operatorBox.setEnabled(true);
		
		valueBox = new JComboBox();
		valueBox.setRenderer(new TreeNodeCellRenderer3());
		valueBox.setEditor(new ItemComboBoxEditor());
		valueBox.setPreferredSize(new CDimension(AppContext.scaleX, 180, 20));
		// The value box starts disabled and not editable, so nothing can be picked in it until
		// something else enables it.
		valueBox.setEditable(false);
		valueBox.setEnabled(false);
		
		// Both listeners are registered before setSelectedIndex below, so the initial left-operand
		// selection reaches the left-operand listener.
		operandBox.addActionListener(new LeftOperandListener(this, fhrs));
		valueBox.addActionListener(new OperandSelectionListener(this));
		operandBox.setSelectedIndex(leftIndex);
		
		JPanel expPanel = new JPanel();
		expPanel.setLayout(new FlowLayout());
		expPanel.add(operandBox);
		expPanel.add(operatorBox);
		expPanel.add(valueBox);
		
		core.add(title.getLabel(), 	     BorderLayout.NORTH);
		core.add(expPanel,               BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Maps each "object" child of the node to an Operand through XmlNodeDecoder. The array is
	 * sized to the node count, so an entry whose parse returns null stays null at its index
	 * instead of being dropped. No matching children gives an empty array.
	 */
	private Operand[] makeSutsPanel(Node suroot) {
	   
 		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "computing list...");
		NodeList sulist = CXmlDocumentFactory.getNodeObjListFromXPath(suroot, "object");
		Operand[] fhrs = new Operand[sulist.getLength()];
		for (int i = 0 ; i< sulist.getLength(); i++) {
			Operand fakeHref = XmlNodeDecoder.parseOperand((sulist.item(i)));	
			if (fakeHref != null) {
				fhrs[i]=fakeHref;
			} 	
		}
		return fhrs;
	}
	
	/**
	 * Returns false only when the left type is not 2, the right node type is 2, the right type is
	 * 1 and its input fails Integer.parseInt. For example, "12" passes, while "1.5" or "abc"
	 * fails. Every other combination returns true.
	 */
	private boolean isValidOperand(Operand l, Operand r) {
	
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "checking before submitting...");
		if (l.getType() != 2 && r.getNodeType() == 2 ) {
			if (r.getType() == 1) {
				try {
					Integer.parseInt(r.getInputValue());
				} catch (NumberFormatException e) {
					return false;
				}
			}
		} 
		
		return true;
	}
	
	@Override
	public void cancel() {
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "canceling...");
		PanelNavigator.disposeAddTestExpression();
	}
	
	
	@Override
	public void submit() {
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. expr]  ", "submitting...");
		
		Operand          left = (Operand) operandBox.getSelectedItem();
		FilterComparator op   = (FilterComparator) operatorBox.getSelectedItem();
		Operand          r    = (Operand) valueBox.getSelectedItem();
	
		// On failure the error is shown and the method returns, so the dialog stays open, the tree
		// is unchanged and no change is logged.
		if (!isValidOperand(left, r)) {
			
			CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Invalid_format"),
                    AppSettings.localization.getTerm("error.content.Invalid_integer_operand"),
                    AppSettings.localization.getTerm("error.resolution.Enter_a_number"),
                    0);
			return;
		} else {
			
		   // The dialog is closed before the tree is touched in both modes.
		   PanelNavigator.disposeAddTestExpression();
		   
			if (panelType == 1) {
			   
				// In add mode a new node carrying the Triple is attached under the current
				// selection. Its parent, read only after attaching, is then expanded and selected
				// later on the event queue.
				FilterableTreeNode parentTreeNode = new FilterableTreeNode();
				parentTreeNode.setUserObject(new ExpressionNodeData((short) 15, new Triple(left, op, r)));
				
				treeFactory.addNodeToSelected(parentTreeNode);
				treeFactory.expandNode((FilterableTreeNode) parentTreeNode.getParent());
				ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, (FilterableTreeNode) parentTreeNode.getParent() , false);
				
			} else {
				
			   // In edit mode the selected node must hold ExpressionNodeData. Its expression is
			   // replaced in place, then the model is refreshed and the same node is reselected.
			   FilterableTreeNode filterNode = treeFactory.getSelectedNode();
				
				((ExpressionNodeData) filterNode.getUserObject()).setExpression(new Triple(left,op,r));
				
				treeFactory.refreshModel();
				ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, filterNode , false);
			}
		}
      // This runs only when validation passed, so the step editor is submitted and the event
      // logged; any exception here is ignored.
      if (treeFactory instanceof StepTreePanel) {

         // The cast assumes the step tree's model reference is a TestCaseEditorPanel. Any failure
         // in the cast, the submit or the insert is swallowed, and the tree change above stays
         // applied.
         try {
            TestCaseEditorPanel tcp = (TestCaseEditorPanel) ((StepTreePanel) treeFactory).getTreeModelRef();
            tcp.submit();


            // The change is logged against the id of the node shown by the editor's parent panel,
            // with a timezoned timestamp, the current user and the Triple's text.
            int  parentId  = ((NodeInfo2) tcp.getParentPanel().getTreeTableNode().getUserObject()).getId();

            Calendar nowCal = CCalendarUtils.getTimezonedInstance();

            ServiceLocator.getInserter().insertChange("7", "" + parentId, CCalendarUtils.calendarToString(nowCal), AppSettings.currentUserId + "",
                                             "52",
                                             new Triple(left, op, r).toString());
         }  catch (Exception e) {
         }
      }

		
	}
}
