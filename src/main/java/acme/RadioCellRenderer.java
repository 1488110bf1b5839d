/*
 * Renders the choice column of a move-target table. For each row it reads the tree node from
 * column 0 and colours the row through TreeRowPainter. canMove then decides whether to reuse this
 * label showing the node's choice state or to return a new disabled radio button.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RadioCellRenderer extends IntLabel implements ImportTask, TableCellRenderer{
  
  private final FactTable model;
  private final Vector allowedTypes;
  private final ObjectTreeManager treeRules;
  private final Vector movingNodes;
  private final boolean readOnly;
  
  public RadioCellRenderer(FactTable model, Vector allowedTypes, ObjectTreeManager treeRules, Vector movingNodes, boolean readOnly){
    super("",false);
    setOpaque(true);
    this.model=model;
    this.allowedTypes=allowedTypes;
    this.treeRules=treeRules;
    this.movingNodes=movingNodes;
    this.readOnly=readOnly;
 }
  /** Return cell component if the type can be moved to, else return disabled icon. */
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column){
    CTraceUtils.trace((short) 4,AppSettings.traceLevel, true, "[radio rnd     ]  ","getTableCellRendererComponent()");
    CTraceUtils.trace((short) 4,AppSettings.traceLevel, true, "[radio rnd     ]  ","- isSelected: "+isSelected);
    CTraceUtils.trace((short) 4,AppSettings.traceLevel, true, "[radio rnd     ]  ","- hasFocus  : "+hasFocus);
    CTraceUtils.trace((short) 4,AppSettings.traceLevel, true, "[radio rnd     ]  ","- row       : "+row);
    CTraceUtils.trace((short) 4,AppSettings.traceLevel, true, "[radio rnd     ]  ","- column    : "+column);
    // value is ignored; the node is always read from column 0 of the model, so that column must
    // hold FilterableTreeNode objects.
    FilterableTreeNode movingNode=(FilterableTreeNode)model.getValueAt(row, 0);
    NodeInfo2 nodeInfo=(NodeInfo2)movingNode.getUserObject();
    CTraceUtils.trace((short) 4,AppSettings.traceLevel, true, "[radio rnd     ]  ","- node      : "+nodeInfo.getTypedLabel());
    setBackground(TreeRowPainter.rowColor(nodeInfo, isSelected, readOnly));
    // This single instance is returned for every movable row, so its chosen state is set again on
    // each call. It is disabled only when the table is read-only.
    if (RadioCellRenderer.canMove(movingNode, allowedTypes, treeRules, movingNodes)){
      setChosen(nodeInfo.getChoiceState());
      if (readOnly) {
        setEnabled(false);      //CUSTOM RENDERERS NEED THIS !
      }
      return this;
    }
    else{//cannot be moved here: show a disabled button
      // Each unmovable row gets its own new button, coloured like the row so that the background
      // matches.
      IconRadioButton disabledButton=new IconRadioButton();
      disabledButton.setOpaque(true);//so that the correct row background color shows up !
      disabledButton.setEnabled(false);
      disabledButton.setBackground(TreeRowPainter.rowColor(nodeInfo, isSelected, readOnly));
      return disabledButton;
    }
  }
  /**
   * A target is refused when its type is not in allowedTypes. When rules and moving nodes are
   * given, it is also refused if it equals a moving node, is that node's parent, or
   * treeRules.isDescendantOf(target, moving node) holds. Identity compares id and type together.
   * For example, a target with id 7 and type 2 is refused for a moving node whose parent has id 7
   * and type 2.
   */
  public static boolean canMove(FilterableTreeNode movingNode, Vector allowedTypes, ObjectTreeManager treeRules, Vector movingNodes){
    NodeInfo2 nodeInfo=(NodeInfo2)movingNode.getUserObject();
    Short currentType=new Short(nodeInfo.getType());
    if (!allowedTypes.contains(currentType)){
      return false;
    }
    else if (treeRules!=null && movingNodes!=null && movingNodes.size()>0){
      for (FilterableTreeNode movingNode2 : (Vector<FilterableTreeNode>)movingNodes) {
        NodeInfo2 nodeInfo2=(NodeInfo2)(movingNode2).getUserObject();
        int id=nodeInfo2.getId();
        short type=nodeInfo2.getType();
        if ((nodeInfo.getId()==id) && (nodeInfo.getType()==type)){
          CTraceUtils.trace((short) 4,AppSettings.traceLevel, true, "[radio rnd     ]  ","do not move to itself !");
          return false;
        } else {
          // Every moving node must have a parent here, because the parent is read without a null
          // check.
          NodeInfo2 nodeInfo3=(NodeInfo2)((FilterableTreeNode)(movingNode2).getParent()).getUserObject();
          int id2=nodeInfo3.getId();
          short type2=nodeInfo3.getType();
          if ((nodeInfo.getId()==id2) && (nodeInfo.getType()==type2)){
            CTraceUtils.trace((short) 4,AppSettings.traceLevel, true, "[radio rnd     ]  ","do not move to its parent !");
            return false;
          } else {
            if (treeRules.isDescendantOf(movingNode, movingNode2)){
              CTraceUtils.trace((short) 4,AppSettings.traceLevel, true, "[radio rnd     ]  ","do not move to one of its childs !");
              return false;
            }
          }//not parent
        }//not itself
      }
    }
    return true;
  } 
  
}
