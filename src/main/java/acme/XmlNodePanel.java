package acme;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/** Panel showing a node's XML details.*/
public class XmlNodePanel
  extends ResultsTabsPanel
{
  final private SutNodeData entity;
  private SutDetailPanel xmlPanel;
  /** Second id used to load the XML for this panel.*/
  final private int nodeId;

  /** Constructor. */
  public XmlNodePanel(final FilterableTreeNode treeTableNode, final int nodeId) {
    super(treeTableNode);
    this.nodeId = nodeId;
    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
    // The node must hold SutNodeData; the header and the XML request both use it.
    entity = (SutNodeData) treeTableNode.getUserObject();
    panelHeaderbar = new HeaderBar(entity);
    xmlPanel = loadXmlPanel();
    core.add(panelHeaderbar.getLabel(), "North");
    core.add(xmlPanel.getPanel(), "Center");
  }

  /** Loads the XML and builds the detail panel.*/
  private SutDetailPanel loadXmlPanel() {
    // The XML is fetched with the entity id and nodeId as strings, once in the constructor; the
    // panel does not reload it.
    final Node xml = ServiceLocator.getReader().getNodeXml(""+
        this.entity.getId(),
        ""+this.nodeId,
        AppSettings.localization);
    // Also sets the field, so the returned value and the field are the same object.
    xmlPanel = new SutDetailPanel(this, null, xml, false);
    return xmlPanel;
  }
}
