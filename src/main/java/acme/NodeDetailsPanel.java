/*
 * Builds a detail view for one test tree node. The constructor reads the node's TestNode data and
 * puts a header bar on top and a tabbed pane in the centre of a core panel with a 4-pixel empty
 * border. Each tab asks the reader service for an XML node keyed by the node id and the tree
 * index. It wraps that node in an edit panel or a list panel, with this panel as the parent.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

// ---------------------------------------------------------------------------------------------------------------------
public class NodeDetailsPanel extends ResultsTabsPanel {
  // ---------------------------------------------------------------------------------------------------------------------
  private final TestNode nodeData;
  private final JTabbedPane tabs;

  private TestEditPanel detailsPanel;
  private ListDisplayPanel scopePanel;

  private final int treeIndex;

  // ---------------------------------------------------------------------------------------------------------------------
  public NodeDetailsPanel(FilterableTreeNode treeNode, int treeIndex) {
    super(treeNode);
    // treeIndex must be set before buildTabs runs, because both tab factories send it to the
    // reader.
    this.treeIndex = treeIndex;
    
    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    // The tree node's user object must be a TestNode, or this cast throws ClassCastException.
    nodeData = (TestNode) treeNode.getUserObject();
    panelHeaderbar = new HeaderBar(nodeData);

    // nodeData has to be assigned first, because createDetailsPanel and createScopePanel read its
    // id.
    tabs = buildTabs(treeNode);
    
    // "North" and "Center" are the BorderLayout constraint names, so the header sits above the
    // tabs.
    core.add(panelHeaderbar.getLabel(), "North");
    core.add(tabs, "Center");
  } // ---------------------------------------------------------------------------------------------------------------------

  // ---------------------------------------------------------------------------------------------------------------------
  private JTabbedPane buildTabs(FilterableTreeNode treeNode) {
    JTabbedPane tabs = new JTabbedPane();
    tabs.setFont(AppSettings.normalPlainFont);
    tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
    tabs.setBorder(AppSettings.panelBorder);

    // Tab order is fixed: Details at index 0, Scope at index 1, and neither tab has an icon.
    tabs.addTab(
      AppSettings.localization.getTerm("label.Details"),
      null,
      createDetailsPanel().getPanel(),
      AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")
    );

    tabs.addTab(
      AppContext.localization.getTerm("label.Scope"),
      null,
      createScopePanel().getPanel(),
      AppContext.localization.getTerm("tooltip.item._get", "label.the_scope")
    );

    return tabs;
  } // ---------------------------------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------------------------------
  private TestEditPanel createDetailsPanel() {
    // The id and the tree index are turned into strings by concatenating them with "". The
    // returned XML node is given to the edit panel as its arguments, and the final false is passed
    // on unchanged.
    Node arguments = ServiceLocator.getReader().getDetails("" + nodeData.getId(), "" + treeIndex, AppSettings.localization);
    detailsPanel = new TestEditPanel(this, null, arguments, false);
    return detailsPanel;

  } // ---------------------------------------------------------------------------------------------------------------------
  

  // ---------------------------------------------------------------------------------------------------------------------
  private ListDisplayPanel createScopePanel() {
    // Same lookup as the details tab, but through getScope. The result feeds a ListDisplayPanel,
    // kept in scopePanel.
    Node arguments = ServiceLocator.getReader().getScope("" + nodeData.getId(), "" + treeIndex, AppSettings.localization);
    scopePanel = new ListDisplayPanel(this, null, arguments, false);
    return scopePanel;

  } // ---------------------------------------------------------------------------------------------------------------------
} // NodeDetailsPanel
