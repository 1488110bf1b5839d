/*
 * Renders a statistics table cell as a result icon with no text, coloured by the tree node held in
 * column 0 of the same row. The default renderer runs first for the standard setup. Then the row's
 * FilterableTreeNode supplies a TestNode. For node types 6 and 7, the cell value, a Short or null,
 * selects a preloaded icon. The background comes from TreeRowPainter unless the row is selected.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

// ---------------------------------------------------------------------------------------------------------------------
public class StatsCellRenderer2 extends DefaultTableCellRenderer
implements IConstantsApp {
  // ---------------------------------------------------------------------------------------------------------------------
  public FactTable model;
  private final boolean colorEnabled;

  // ---------------------------------------------------------------------------------------------------------------------
  public StatsCellRenderer2(FactTable model, boolean colorEnabled) {
    this.model = model;
    this.colorEnabled = colorEnabled;
  } // ---------------------------------------------------------------------------------------------------------------------

  // ---------------------------------------------------------------------------------------------------------------------
  @Override
  public Component getTableCellRendererComponent(JTable list, Object value, 
    boolean isSelected, boolean cellHasFocus, 
    int row, int column) 
  {
    // The superclass call sets the default font, border and value text. The code below replaces
    // the text and colours.
    super.getTableCellRendererComponent(
      list, value, isSelected, cellHasFocus,
      row, column
    );

    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + cellHasFocus);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);

    // The view row index is used as given, with no conversion to a model index, and the node is
    // always read from model column 0.
    FilterableTreeNode branch = (FilterableTreeNode) model.getValueAt(row, 0);
    
    // With no node in column 0, the cell keeps the default text rendering.
    if(branch != null) {
      TestNode nodeData = (TestNode) branch.getUserObject();      
      
      CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ",
        "- node      : " +
        nodeData.getName() + " col=" + column + " > " + value
      );

      // The text is cleared so that only the icon shows.
      setText("");

      ImageIcon icon = null; Color bkgColor;
      if(nodeData.getType() == 6 || nodeData.getType() == 7) {        
        // null counts as 0. A value that is not a Short throws ClassCastException. For example,
        // Short 2 selects RESULTFAILURE_TREE, while 5 or any unlisted value leaves no icon.
        short result = (value == null ? 0 : ((Short) value).shortValue());
        switch(result) {
          case 0:
            icon = ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED_TREE");
            break;

          case 1:
            icon = ElementIconLoader.getPreloadedIcon("RESULTSUCCESS_TREE");
            break;

          case 2:
            icon = ElementIconLoader.getPreloadedIcon("RESULTFAILURE_TREE");
            break;

          case 3:
            icon = ElementIconLoader.getPreloadedIcon("RESULTINDEFINITE_TREE");
            break;

          case 4:
            icon = ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE_TREE");
            break;

          case 6:
            icon = ElementIconLoader.getPreloadedIcon("RESULTUNKNOWN_TREE");
            break;

          default:
            break;
        }
      }

      // colorEnabled is passed to the painter, which picks the row colour from the node and the
      // selection.
      bkgColor = TreeRowPainter.rowColor(nodeData, isSelected, colorEnabled);

      if((nodeData.getType() == 3) || (nodeData.getType() == 6)) {
      }
        
      if(isSelected) {
        // A selected row always uses the look-and-feel selection background, whatever the painter
        // returned.
        bkgColor = UIManager.getColor("Table.selectionBackground");
      }        
   
      setBackground(bkgColor);
      // The renderer is a single component reused for every cell. Setting the icon each time, null
      // included, clears the icon left from the previous cell.
      setIcon(icon);
    }

    return this;
  }
} // StatsCellRenderer2
