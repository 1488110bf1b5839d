/*
 * Builds the detail panel for one agent tree node. The panel has a header bar, a filter toolbar
 * and a tabbed pane whose single tab shows the agent's form XML as a DispositionAgentPanel. The
 * constructor puts these into core, registers the panel as the tab pane's change listener, then
 * restores the tab index kept in the static AppSettings.undoCount. stateChanged writes that shared
 * value back on each tab switch. The editing and cleanup overrides all delegate to the details
 * view created while the tab pane is built.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The right panel of the tree table based <i>Agent details view</i>.
 */
public class ItemDetailPanel3 extends ResultsTabsPanel implements ChangeListener
{
  private final AgentNodeData item;
  private final JTabbedPane tabbedPane;
  private DispositionAgentPanel detailsView;


  /**
   * Constructor
   *
   * @param treeTableNode The tree table node, passed on to the superclass {@link ResultsTabsPanel ResultsTabsPanel}
   */
  public ItemDetailPanel3(FilterableTreeNode treeTableNode)
  {
    super(treeTableNode);

    this.core = new JPanel();
    this.core.setLayout(new BorderLayout());
    this.core.setBorder(AppContext.headerBorder);
    // item must be set before the header bar and tab pane are built, because createDetailsView
    // reads item.getId(). The cast fails if the node's user object is not an AgentNodeData.
    this.item = (AgentNodeData) treeTableNode.getUserObject();
    this.panelHeaderbar = new HeaderBar(this.item);
    JPanel contentPanel = new JPanel(new BorderLayout());
    this.panelToolbar = createToolbar();
    contentPanel.add(this.panelToolbar.getPanel(), "North");
    this.tabbedPane = createTabbedPane(treeTableNode);
    contentPanel.add(this.tabbedPane, "Center");
    this.core.add(this.panelHeaderbar.getLabel(), "North");
    this.core.add(contentPanel, "Center");
    this.tabbedPane.addChangeListener(this);
    // Only one tab exists, so a stored index other than 0 or -1 makes setSelectedIndex throw. The
    // catch then keeps the default selection.
    try
    {
      // restore the last selected tab
      this.tabbedPane.setSelectedIndex(AppSettings.undoCount);
    }
    catch(Exception e)
    {
      // ignore
    }
  }


  private FilterPanel createToolbar()
  {
    // All slots start at zero and each granted permission adds a bit to one slot; for example,
    // permission 1002 alone leaves slot 11 at 16 and every other slot at 0.
    long[] columnFlags = new long[25];
    if(AppSettings.hasPermission(1002))
    {
      columnFlags[11] += 16L;
    }
    if(AppSettings.hasPermission(1021))
    {
      columnFlags[9] += 64L;
    }
    return new FilterPanel(this, columnFlags);
  }


  private JTabbedPane createTabbedPane(FilterableTreeNode treeTableNode)
  {
    JTabbedPane result = new JTabbedPane();
    result.setFont(AppSettings.normalPlainFont);
    result.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
    result.setBorder(AppSettings.panelBorder);
    result.addTab(AppSettings.localization.getTerm("label.Details"), null, createDetailsView().getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));
    return result;
  }


  private DispositionAgentPanel createDetailsView()
  {
    String agentDetails = ServiceLocator.getReader().getAgentFormXml("" + this.item.getId());

    // Without permission 1004 the XML is converted to a read-only form before parsing.
    if(!AppSettings.hasPermission(1004))
    {
      //reformate the form to readonly form
      agentDetails = CConversionUtils.formToReadOnlyForm(agentDetails);
    }
    Document agentDoc = CXmlDocumentFactory.createXMLDoc(agentDetails);
    // Only the parsed document's first child node is handed to the details view.
    Node input = agentDoc.getFirstChild();
    this.detailsView = new DispositionAgentPanel(this, null, input);
    return this.detailsView;
  }


  /**
   * Overrides the cleanup()-method in {@link ResultsTabsPanel ResultsTabsPanel} class
   */
  @Override
  public void cleanup()
  {
    if(this.detailsView != null)
    {
      this.detailsView.reset();
    }
  }


  @Override
  public HashSet getComponentsBeingEdited()
  {
    HashSet componentsBeingEdited = new HashSet();
    // The returned set holds whatever the details view reports as missing mandatory fields.
    componentsBeingEdited.addAll(this.detailsView.getMissingMandatoryFields());
    return componentsBeingEdited;
  }


  @Override
  public void resetComponentsBeingEdited()
  {
    this.detailsView.refresh();
  }


  /**
   * This implementation of the stateChanged()-method puts the index of the
   * currently active tab into {@link AppSettings#undoCount undoCount}.
   *
   * @param e The ChangeEvent triggering this method
   */
  @Override
  public void stateChanged(ChangeEvent e)
  {
    // The index is kept in a static so the next panel built by the constructor reopens the same
    // tab.
    AppSettings.undoCount = ((JTabbedPane) e.getSource()).getSelectedIndex();
  }
}
