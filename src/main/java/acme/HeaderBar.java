/*
 * Header label showing a node's bracketed id and escaped name in a large font, with an icon, a
 * tooltip and a colour chosen by type; the second constructor shows a plain name with no node.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class HeaderBar extends JLabel implements ImportTask, IConstantsStyle {
  protected NodeInfo2 node;

  public HeaderBar(NodeInfo2 n) {
    super();
    node = n;
    this.setBorder(BorderFactory.createEmptyBorder(2, 3, 6, 0));
    this.setToolTipText(NodeInfo2.localizedTypeName(node.getType()));
    this.setText("<html><body>" + node.bracketedUniqueId() + " " + CTextUtils.escapeAttributeString(node.getName()) + "</body></html>");

    this.setFont(AppContext.veryBigPlainFont);

    // Types 3 and 29 get the folder colour, type 9 the campaign-session colour, and every other
    // type the default header colour.
    if (node.getType() == 3 || node.getType() == 29) {
      this.setForeground(COLOR_HEADER_FOLDER);
    } else if (node.getType() == 9) {
      this.setForeground(COLOR_HEADER_CAMPAIGNSESSION);
    } else {
      this.setForeground(COLOR_HEADER_FG);
    }
    ElementIconLoader.setLabelIcon(this, node);
  }

  public HeaderBar(String nodeName) {
     super();
     node = null;
     this.setBorder(BorderFactory.createEmptyBorder(2, 6, 4, 0));
     // nodeName goes into the HTML as given, unlike the escaped name in the other constructor.
     this.setText("<html><body>" + nodeName + "</body></html>");
     this.setFont(AppContext.veryBigPlainFont);
     this.setForeground(COLOR_HEADER_FG);
  }

  public JLabel getLabel() {
    return this;
  }

}
