/*
 * Edits a node's instance count in a FactTable cell. getTableCellEditorComponent reads the
 * FilterableTreeNode in column 0 of the edited row and stores its NodeInfo2 in currentNode. For
 * type 24 it returns a text field holding the node's count; for any other type it returns a blank
 * label. Pressing Enter in the field calls stopCellEditing, after which getCellEditorValue parses
 * the text, checks the bounds, writes the count into currentNode and repaints the table. The value
 * therefore always belongs to the row opened last.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class NodeValueCellEditor extends AbstractCellEditor implements ImportTask, IConstantsStyle, ActionListener, TableCellEditor
{
  private final FactTable table;
  private final boolean editable;
  /**
   * This is set by getTableCellEditorComponent and read by getCellEditorValue, so the component
   * method must run first.
   */
  NodeInfo2 currentNode;
  JTextField textField;
  /**
   * These bounds are inclusive: minValue and maxValue themselves are accepted.
   */
  int minValue, maxValue;

  public NodeValueCellEditor(FactTable table, ObjectTreeManager factory, boolean editable, int min,int max)
  {
    this.table = table;
    this.editable = editable;
    minValue = min;
    maxValue = max;
    textField = new JTextField();
    textField.setInputVerifier(new BoundedNumberVerifier(this));
    textField.addActionListener(this);
  }

  @Override
  public Component getTableCellEditorComponent(JTable tab, Object obj,
    boolean isSelected, int row, int col)
  {
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb edit ]  ", "getTableCellEditorComponent()");
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb edit ]  ", "- isSelected: " + isSelected);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb edit ]  ", "- row       : " + row);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb edit ]  ", "- column    : " + col);
    // The row's node decides what is shown, not the obj value passed in for the edited cell.
    FilterableTreeNode node = (FilterableTreeNode) table.getValueAt(row, 0);
    currentNode = (NodeInfo2) node.getUserObject();

    // Only type 24 nodes get the text field and are cast to AgentNodeData. All other types get an
    // opaque, empty label in the row colour.
    if(currentNode.getType() == 24)
    {
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb edit ]  ", "- node      : " + currentNode.getTypedLabel());
      String value = "" + ((AgentNodeData) currentNode).getNbInstances();
      textField.setText((value != null ? value : ""));

      // Unlike the label branch, this passes false for selection, so the field's background
      // ignores whether the row is selected.
      Color bg = TreeRowPainter.rowColor(currentNode, false, editable);
      
      textField.setBackground(bg);
      textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
      textField.setOpaque(true);
      return textField;
    }
    else
    {
      JLabel dontEdit = new JLabel("");
      Color bg = TreeRowPainter.rowColor(currentNode, isSelected, editable);
      dontEdit.setBackground(bg);
      dontEdit.setOpaque(true);
      return dontEdit;
    }
  }

  @Override
  public Object getCellEditorValue()
  {
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb edit ]  ", "getting cell editor value...");
    try
    {
      // Example with min 1 and max 10: "0" or "11" return null and leave the node unchanged, while
      // "4" is stored as 4.
      int newValue = Integer.parseInt(textField.getText());
      if(newValue < minValue || newValue > maxValue)
      {
        return null;
      }
     
      ((AgentNodeData) currentNode).setNbInstances(newValue);

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb edit ]  ", "repainting...");
      table.revalidate();
      table.repaint();

      // Returns the text as typed rather than the parsed int. For example, "07" is returned as
      // "07" while 7 is stored.
      return textField.getText();
    }
    catch(NumberFormatException nfe)
    {
      // Empty or non-numeric text returns null without changing the node, and so does a value
      // beyond int range such as "9999999999".
      return null;
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb edit ]  ", "user validated the input");
    // Enter in the text field ends editing here. The table then reads getCellEditorValue.
    stopCellEditing();
  }
}
