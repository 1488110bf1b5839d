/*
 * Table header renderer that centres its text and icon, draws a separator line on the right and
 * switches between two prebuilt borders depending on focus. For a ConfigurableTable it looks up an
 * icon by the model's column id. Values equal to "01" or starting with "01/" are shown bold and
 * underlined.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class HeaderCellRenderer extends DefaultTableCellRenderer {
   /**
    * Both borders are built once in the constructor, and each cell picks one according to
    * hasFocus.
    */
   protected Border plainBorder;
   protected Border focusBorder;

   public HeaderCellRenderer() {

      setHorizontalTextPosition(SwingConstants.CENTER);
      setHorizontalAlignment(SwingConstants.CENTER);
      setForeground(IConstantsStyle.COLOR_TREE_HEADER_FG);
      setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
      setOpaque(true);

      Border outside = BorderFactory.createEmptyBorder(6, 0, 4, 0);
      Border inside_plain = BorderFactory.createMatteBorder(0, 0, 0, 1, IConstantsStyle.COLOR_TREE_HEADER_SEPARATOR);

      CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(outside, inside_plain);

      Border inside_focus = UIManager.getBorder("Table.focusCellHighlightBorder");
      focusBorder = new BorderUIResource.CompoundBorderUIResource(compoundBorder, inside_focus);

      // plainBorder swaps the focus highlight for an empty border with the same insets, so the
      // header text stays in place when focus moves between cells.
      Insets borderInsets = inside_focus.getBorderInsets(this);
      inside_plain = BorderFactory.createEmptyBorder(borderInsets.top, borderInsets.left,
            borderInsets.bottom, borderInsets.right);
      plainBorder = new BorderUIResource.CompoundBorderUIResource(compoundBorder, inside_plain);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
         int row, int column) {

      int columnType = -1;
      int actualColumn = table.getColumnModel().getColumn(column).getModelIndex() + 1;
      ConfigurableTable xTable = null;
      TreeTableModel2 columnsTableModel = null;
      if (table instanceof ConfigurableTable) {
         xTable = (ConfigurableTable)table;
         columnType = xTable.getColumnType();
         actualColumn = xTable.getActualColumn();
         columnsTableModel = (TreeTableModel2)xTable.getModel();
      }

      // Font and border are set only when the table has a header; otherwise they keep whatever the
      // previous call set.
      if (table != null) {
         JTableHeader header = table.getTableHeader();
         if (header != null) {
           Font font = AppContext.smallPlainFont;
   
           setFont(font);
   
           if (hasFocus) {
              setBorder(focusBorder);
           } else {
              setBorder(plainBorder);
           }
         }
      }

      // columnsTableModel is only set for a ConfigurableTable, so any other table gets no
      // label and no icon here.
      String key = columnsTableModel != null ? columnsTableModel.getColumnId(column) : null;
      
      // The icon is reset to null when there is no key, because this one renderer instance is
      // reused for every header cell.
      if (key != null) {
         setIcon(ElementIconLoader.getPreloadedIcon(key));
      } else {
        setIcon(null);
      }

      if (value == null) {
         setText("");
      } else {
         // For example, "01" and "01/B" are drawn bold and underlined, while "10" or "x01" are
         // drawn as plain text.
         if (value.toString().equals("01") || value.toString().startsWith("01/")) {
            setText("<html><body><b><u>" + value.toString() + "</u></b></body></html>");
         } else {
            setText(value.toString());
         }
      }
      return this;
   }
}
