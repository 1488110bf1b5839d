/*
 * Renders a table column where rows holding a type 7 node show a borderless, transparent Modify
 * result button with icon and tooltip, and every other row shows an empty opaque label. The row's
 * node is read from column 0 of the FactTable model, and the background comes from
 * TreeRowPainter.rowColor for that node and selection state.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Cell renderer for result modification button */
public class ModifyResultCellRenderer extends JLabel implements ImportTask, TableCellRenderer
{
  private final FactTable model;
  /**
   * Passed to TreeRowPainter.rowColor together with the node and selection state on every render.
   */
  private final boolean selectedColors;
  /**
   * One button instance is built in the constructor and returned for every type 7 cell, so its
   * enabled state and background are set again on each call.
   */
  JButton modifyButton;

  public ModifyResultCellRenderer(FactTable tt, boolean th)
  {
    this.model = tt;
    this.selectedColors = th;
    this.modifyButton = new JButton(ElementIconLoader.getPreloadedIcon("TAMPER_TREE"));
    this.modifyButton.setText(AppSettings.localization.getTerm("label.Modify_result"));
    this.modifyButton.setOpaque(false);
    this.modifyButton.setBorderPainted(false);
    this.modifyButton.setBorder(null);
    this.modifyButton.setFocusable(false);
    this.modifyButton.setToolTipText(AppSettings.localization.getTerm("tooltip.modify_this_result"));
    this.modifyButton.setContentAreaFilled(false);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column)
  {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper rnd    ]  ", //
        "getTableCellRendererComponent()");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper rnd    ]  ", //
        "- isSelected: " + isSelected);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper rnd    ]  ", //
        "- hasFocus  : " + hasFocus);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper rnd    ]  ", //
        "- row       : " + row);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper rnd    ]  ", //
        "- column    : " + column);

    // get current node
    FilterableTreeNode ftn = (FilterableTreeNode) this.model.getValueAt(row, 0);
    // The casts assume column 0 holds a FilterableTreeNode wrapping a TestNode; a null there
    // throws NullPointerException on getUserObject.
    TestNode tn = (TestNode) ftn.getUserObject();
    Color bgColor = TreeRowPainter.rowColor(tn, isSelected, this.selectedColors);
    if (tn.getType() == 7)
    {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper rnd    ]  ", //
          "- node      : " + tn.getTypedLabel());

      // disallow result modification for locked nodes, without the module or without permission
      if (tn.isLocked() //
          || AppSettings.pluginVersions.get("ZENRANO_ALM") == null
          || !AppSettings.hasPermission(645))
      {
        // disable button
        this.modifyButton.setEnabled(false);
      }
      else
      {
        // Must be set explicitly because the shared button may still be disabled from a previously
        // rendered row.
        this.modifyButton.setEnabled(true);
      }

      // render
      this.modifyButton.setBackground(bgColor);
      return this.modifyButton;
    }
    else
    {
      // any other node: plain label
      JLabel jl = new JLabel("");
      // Opaque so the row background colour is painted behind the empty text.
      jl.setOpaque(true);
      jl.setBackground(TreeRowPainter.rowColor(tn, isSelected, this.selectedColors));
      return jl;
    }
  }
}
