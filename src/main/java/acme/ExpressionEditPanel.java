/*
 * Dialog panel for building a three-part filter expression (left operand, comparator, right
 * operand) and putting it into the object tree. The operand list comes from the reader's operands
 * XML, each "object" child parsed into an Operand; in edit mode the left combo starts on the
 * operand equal to the original expression's first part. The comparator and right-operand combos
 * start empty, with the right one disabled, and the panel itself never fills them; the listeners
 * registered on the left and right combos are given this panel. Submit validates the operands,
 * then either adds a new expression node under the selection or replaces the selected node's
 * expression, and in both cases schedules a node reselection through ThreadSafeTreeUtils.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExpressionEditPanel extends AbstractDialogPanel {

   protected JComboBox operandCombo;
   protected JComboBox operatorCombo;
   protected JComboBox rightOperandCombo;
   /**
    * Stays null in add mode; in edit mode its first part picks the initial left operand.
    */
   Triple originalExpression;

   /**
    * ADD mode constructor
    */
   public ExpressionEditPanel(ObjectTreeManager tf) {
      // Passing null selects add mode, panelType 1.
      this(tf, null);
   }

   /**
    * Creates the expression editor.
    * In ADD mode (originalExpression=null), submitting adds a new expression node to the tree.
    * In EDIT mode (originalExpression=valid triple), submitting replaces the expression of the
    * selected node.
    *
    * @param tf
    * @param originalExpression
    */
   public ExpressionEditPanel(ObjectTreeManager tf, Triple originalExpression) {
      this.treeFactory = tf;
      // panelType 1 means add and 2 means edit; the operand preselection and submit branch on it.
      if (originalExpression == null) {
         panelType = 1;
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "adding expression...");
      } else {
         panelType = 2;
         this.originalExpression = originalExpression;
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "editing expression" + originalExpression + "...");
      }

      core = new JPanel();
      core.setLayout(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

      // Title label.
      HeaderBar headerBar = new HeaderBar(AppSettings.localization.getTerm("element.Expression"));

      buttonBar = new ControlBar(1L + 2L, this);

      // Use XML to initialize the combo boxes.
      Node xmlData = CXmlDocumentFactory.createXMLDoc(
            ServiceLocator.getReader().getOperandsXml()).getFirstChild();
      // Array length equals the number of "object" nodes; see makeSutsPanel for entries that fail
      // to parse.
      Operand[] sutNames = makeSutsPanel(xmlData);

      // Stays 0 when nothing matches, so in edit mode an operand missing from the list falls back
      // to the first entry.
      int sel = 0;
      operandCombo = new JComboBox(sutNames);
      operandCombo.setRenderer(new OperandListRenderer());
      operandCombo.setPreferredSize(new CDimension(AppSettings.scaleX, 180, 20));
      operandCombo.setEnabled(true);
      if (panelType == 2) {
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "selecting operand " + originalExpression.getFirst());
         Operand itm;
         for (int i = 0; i < operandCombo.getItemCount(); i++) {
            itm = (Operand) operandCombo.getItemAt(i);
            // First match wins; the break keeps a later equal entry from overriding it.
            if (itm.isEqualTo(originalExpression.getFirst())) {
               sel = i;
               break;
            }
         }
      } else {
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "selecting no left operand: original expression is null ");
      }
      operatorCombo = new JComboBox();
      operatorCombo.setPreferredSize(new CDimension(AppSettings.scaleX, 90, 20));
      operatorCombo.setEnabled(true);
      rightOperandCombo = new JComboBox();
      rightOperandCombo.setRenderer(new OperandListRenderer());
      rightOperandCombo.setEditor(new ItemComboBoxEditor());
      rightOperandCombo.setPreferredSize(new CDimension(AppSettings.scaleX, 180, 20));
      rightOperandCombo.setEditable(false);
      // Right combo starts disabled and non-editable, with its renderer and editor already set for
      // when it is enabled.
      rightOperandCombo.setEnabled(false);

      // Listeners are registered before setSelectedIndex below, so the action event JComboBox
      // fires on selection reaches ExpressionLeftOperandListener for the initial operand.
      operandCombo.addActionListener(new ExpressionLeftOperandListener(this, sutNames));
      rightOperandCombo.addActionListener(new RightOperandListener(this));

      operandCombo.setSelectedIndex(sel);

      JPanel expressionPanel = new JPanel();
      expressionPanel.setLayout(new FlowLayout());
      expressionPanel.add(operandCombo);
      expressionPanel.add(operatorCombo);
      expressionPanel.add(rightOperandCombo);

      core.add(headerBar.getLabel(), BorderLayout.NORTH);
      core.add(expressionPanel, BorderLayout.CENTER);
      core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * Creates an array of operands from an xml node.
    *
    * @param n An XML node whose "object" children describe the operands.
    * @return An array filled with the operands built from the content of the node param.
    */
   private Operand[] makeSutsPanel(Node n) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "computing list...");

      NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(n, "object");
      // One slot per node: when parseOperand returns null the slot stays null rather than being
      // skipped, so indexes still match the node list.
      Operand[] sutNames = new Operand[nodes.getLength()];
      for (int i = 0; i < nodes.getLength(); i++) {
         Operand item = XmlNodeDecoder.parseOperand(nodes.item(i));
         if (item != null)
            sutNames[i] = item;
      }
      return sutNames;
   }

   /**
    * check if operands values are correct before submit to Document
    */
   private boolean isValidOperands(Operand leftOperand, Operand rightOperand) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "checking before submitting...");
      // Only one combination is checked: a left operand whose type is not 2 with a right operand
      // of node type 2 and type 1 must hold an integer. For example input "42" passes while "4.2"
      // or "" fail; every other combination returns true.
      if (
            (leftOperand.getType() != 2)
                  && (rightOperand.getNodeType() == 2)
                  && (rightOperand.getType() == 1)
            ) {
         try {
            Integer.parseInt(rightOperand.getInputValue());
         } catch (NumberFormatException e) {
            return false;
         }
      }
      return true;
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "canceling...");
      PanelNavigator.disposeAddReqExpression();
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel ed. expr]  ", "submitting...");

      Operand operand = (Operand) operandCombo.getSelectedItem();
      FilterComparator comparator = (FilterComparator) operatorCombo.getSelectedItem();
      Operand value = (Operand) rightOperandCombo.getSelectedItem();

      // On invalid input the error dialog is shown and the panel stays open for correction.
      if (!isValidOperands(operand, value)) {
         CUtils.showErrorMessage(
               core,
               AppSettings.localization.getTerm("error.title.Invalid_format"),
               AppSettings.localization.getTerm("error.content.Invalid_integer_operand"),
               AppSettings.localization.getTerm("error.resolution.Enter_a_number"),
               0
         );
      } else {
         // Disposed before the tree is changed; the three selections were already read into locals
         // above.
         PanelNavigator.disposeAddReqExpression();
         if (panelType == 1) {
            FilterableTreeNode newRequTN = new FilterableTreeNode();
            // New node carries type 15 and a new Triple of the three chosen values.
            newRequTN.setUserObject(new ExpressionNodeData((short) 15, new Triple(operand, comparator, value)));
            treeFactory.addNodeToSelected(newRequTN);
            // After addNodeToSelected the new node's parent is expanded, and that parent, not the
            // new node, is scheduled to be selected.
            treeFactory.expandNode((FilterableTreeNode) newRequTN.getParent());
            ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, (FilterableTreeNode) newRequTN.getParent(), false);
         } else { // edit mode
            FilterableTreeNode selectedNode = treeFactory.getSelectedNode();
            ((ExpressionNodeData) selectedNode.getUserObject()).setExpression(new Triple(operand, comparator, value));
            // The expression is replaced inside the existing node's data, so refreshModel is
            // needed for the tree to show it.
            treeFactory.refreshModel();
            ThreadSafeTreeUtils.invokeLaterSelectNode(treeFactory, selectedNode, false);
         }
      }
   }

}
