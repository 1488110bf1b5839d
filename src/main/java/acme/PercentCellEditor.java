/*
 * Edits a node's progress percentage in a table cell with a 0–100 slider and two labels: the
 * percentage, and the matching share of the node's estimated value. getTableCellEditorComponent
 * loads the node from column 0 of the edited row and fills the slider and labels. stateChanged
 * keeps the labels in step while the slider moves. getCellEditorValue writes the slider position
 * back into the node and refreshes the table and, where a suitable host exists, the statistics.
 * The item and percent fields carry state from the first call to the other two, so
 * getTableCellEditorComponent must run before them.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

// ********************************************************************** //
//                                                                        // 
// *** CLASS PercentCellEditor ***    This class is used to edit a        //
//                                    percentage of a spec.               //
//                                                                        //
// ********************************************************************** //
public class PercentCellEditor extends AbstractCellEditor
   implements ImportTask, IConstantsStyle, ChangeListener, TableCellEditor {
   
   // ------ Attributes -----------------------------------------------------
   
   private final FactTable factTable;    // So that we can refresh it
   /**
    * Checked in getCellEditorValue to find a tree host whose statistics need refreshing after an
    * edit.
    */
   private final ObjectTreeManager treeFactory; // So that we can refresh it
   /**
    * Passed to TreeRowPainter.rowColor so the editor's colours match the row's colours.
    */
   private final boolean readOnly;
   SpecNode    item;             // The item being edited
   /**
    * Set from the node's estimate in getTableCellEditorComponent and read by stateChanged to turn
    * a slider position into a value.
    */
   private double      percent;          // Estimated value of the node
   
   JSlider     slider;           // The slider we use for editing
   JLabel      percentLabel;
   JLabel      valueLabel;
   JPanel      editorPanel;
   
   // ------ Constructor ----------------------------------------------------

   public PercentCellEditor(FactTable factTable, ObjectTreeManager treeFactory, boolean temp) {
      
      this.factTable    = factTable;
      this.treeFactory = treeFactory;
      this.readOnly = temp;
      
      slider = new JSlider();
      // The editor listens to its own slider, so the labels update while the user drags.
      slider.addChangeListener(this);
      slider.setMinimum(0);
      slider.setMaximum(100);
      slider.setBackground(Color.white);
      slider.setPaintTicks(true);
      
      percentLabel = new JLabel("", SwingConstants.RIGHT);
      // Minimum, preferred and maximum sizes are equal, so BoxLayout keeps the label at a fixed
      // width instead of stretching it.
      percentLabel.setMinimumSize(new CDimension(AppContext.scaleX, 39, 10));
      percentLabel.setPreferredSize(new CDimension(AppContext.scaleX, 39, 10));
      percentLabel.setMaximumSize(new CDimension(AppContext.scaleX, 39, 10));
      percentLabel.setForeground(COLOR_USER_INPUT_READWRITE_FG);

      valueLabel = new JLabel("", SwingConstants.RIGHT);
      valueLabel.setMinimumSize(new CDimension(AppContext.scaleX, 37, 10));
      valueLabel.setPreferredSize(new CDimension(AppContext.scaleX, 37, 10));
      valueLabel.setMaximumSize(new CDimension(AppContext.scaleX, 37, 10));
      valueLabel.setForeground(COLOR_USER_INPUT_READWRITE_FG);
      
      editorPanel = new JPanel();
      editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.LINE_AXIS));
      editorPanel.add(slider);
      editorPanel.add(percentLabel);
      editorPanel.add(valueLabel);
      // The strut leaves a fixed gap after the value label at the right edge of the cell.
      editorPanel.add(Box.createHorizontalStrut(9));
   }
   
   // ------ Methods --------------------------------------------------------
   
   // Implements TableCellEditor.
   public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected, int row, int column) {
      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[percent edit  ]  ", "getTableCellEditorComponent()");
      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[percent edit  ]  ", "- isSelected: " + isSelected);
      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[percent edit  ]  ", "- row       : " + row);
      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[percent edit  ]  ", "- column    : " + column);
      
      // The node always comes from column 0 of the row, whatever column is being edited. It is
      // kept in item for getCellEditorValue.
      item = (SpecNode) ((FilterableTreeNode) factTable.getValueAt(row, 0)).getUserObject();
      // Only nodes of type 27 get the slider panel; every other row gets a blank opaque label in
      // the row colour.
      if ( item.getNodeType() == 27 ) {
         
         CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[percent edit  ]  ", "- node      : " + item.getTypedLabel());
         
         short prgrss   = item.getProgress();
         // percent must be set before the slider value below: setValue fires stateChanged when the
         // position changes, and that handler reads percent.
         percent = item.getEstimated();
         // For example, progress 40 and an estimate of 12.5 give 40 * 12.5 / 100 = 5.0, rounded to
         // one decimal.
         double fact   = CConversionUtils.roundDoubleToDouble(
            prgrss * percent / 100.0, 1);
         
         slider.setValue(item.getProgress());
         // The slider always uses the unselected row colour, while the panel behind it follows
         // isSelected.
         slider.setBackground(TreeRowPainter.rowColor(item, false, readOnly));
         
         // A progress of 0 leaves both labels blank rather than showing "0 %".
         if ( prgrss > 0 ) {
            percentLabel.setText(prgrss + " %");
            valueLabel.setText(fact + " ");
         } else {
            percentLabel.setText("");
            valueLabel.setText("");
         }
         editorPanel.setBackground(TreeRowPainter.rowColor(item, isSelected, readOnly));
         return editorPanel;
      } else {
         JLabel emptyLabel = new JLabel("");
         emptyLabel.setOpaque(true);
         emptyLabel.setBackground(TreeRowPainter.rowColor(item, isSelected, readOnly));
         return emptyLabel;
      }
   }
   
   // Implements TableCellEditor.
   public Object getCellEditorValue() {
      
      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[percent edit  ]  ", "getting cell editor value...");
      
      int value = slider.getValue();
      // The write-back is limited to type 27 nodes, the same ones that get the slider. The slider
      // range 0–100 fits in a short.
      if ( item.getNodeType() == 27 ) {
         item.setProgress((short)value);
      }
      
      // Repaints the fact table
      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[percent edit  ]  ", "repainting...");
      factTable.revalidate();
      factTable.repaint();
      
      // Trigger a refreshStatistics
      if ( treeFactory instanceof ProjectTreeFactory ) {
         // Statistics are refreshed only when the tree manager is a ProjectTreeFactory whose tree
         // host is a SprintDispatchPanel; in every other case only the table is repainted.
         TreeSpecHost treeHost = ((ProjectTreeFactory)treeFactory).getTreeModelRef();
         if ( treeHost instanceof SprintDispatchPanel ) {
            ((SprintDispatchPanel)treeHost).refreshStatistics();
         }
      }
      
      // Returns the slider position as an Integer, the same number just stored as progress.
      return new Integer(slider.getValue());
   }
   
   // Implements ChangeListener : updates the value displayed when the slider
   // has been repositioned
   public void stateChanged(ChangeEvent event) {
      JSlider source = (JSlider) event.getSource();
      int value = source.getValue();
      // Uses the same formula as the editor setup. For example, slider 75 with an estimate of 8
      // shows "75 %" and "6.0 ".
      double fact = CConversionUtils.roundDoubleToDouble(value * percent / 100.0, 1);
      if (value > 0) {
         percentLabel.setText(value + " %");
         valueLabel.setText(fact + " ");
      } else {
         percentLabel.setText("");
         valueLabel.setText("");
      }
   }
   
   // ------ End of class PercentCellEditor ---------------------------------
   
} // PercentCellEditor
