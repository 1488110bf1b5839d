package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A panel for editing a test order.
 */
public class OrderPanel extends BasePanel implements ActionListener
{
  /**
   * Each placeholder in the presentation XML is matched by index to an entry in
   * defaultColumnWidths and columnWidths, so all three arrays must keep the same four-column
   * order: id, path, name, priority.
   */
  static final String[] columnPlaceholders = new String[]{"#COLUMN_ID_SIZE#", "#COLUMN_PATH_SIZE#", "#COLUMN_NAME_SIZE#", "#COLUMN_PRIORITY_SIZE#"};
  /**
   * These pixel widths are used when a hint is not positive, in id, path, name, priority order.
   */
  static final int[] defaultColumnWidths = new int[]{60, 170, 100, 50};
  /**
   * saveColumnWidths fills this from the live table, and it is passed to refreshOrder so a rebuilt
   * list keeps the widths.
   */
  private final int[] columnWidths = new int[4];
  // XML list with test order to be edited
  private final Node listNode;
  /**
   * Static, so every instance overwrites it in its constructor; the replaced widths only hold
   * until the next TestOrderPanel is built.
   */
  static String presentationXml = null;
  private final NodeInfo2 selectedItem;
  private final FilterPanel columnFlagsPanel;
  private final ControlBar buttonBar;
  ColumnListPanel treeView;
  private final JButton reorderByDependencyButton, reorderByPriorityButton;
  private final TreeCheckBox executeWithDependenciesBox;
  private final IconRadioButton inParallelRadio, inSequenceRadio;


  /**
   * Constructor (delegating to full constructor with "empty" column width hint)
   *
   * @param parent	    Reference to topmost instance of {@link ResultsTabsPanel ResultsTabsPanel} class
   * @param listNode        Reference to XML (to be) edited
   * @param columns		 Items passed on to the list component
   * @param executeWithDependencies  Flag indicating whether tests with dependencies should be run first
   * @param inParallel      Flag indicating whether tests of different categories should be run in parallel
   * @param readOnly	    read only
   */
  public OrderPanel(ResultsTabsPanel parent, Node listNode, Vector columns, boolean executeWithDependencies, boolean inParallel, boolean readOnly)
  {
    // A value of -1 is not positive, so all four columns fall back to defaultColumnWidths.
    this(parent, listNode, columns, executeWithDependencies, inParallel, new int[]{-1, -1, -1, -1}, readOnly);
  }


  /**
   * Constructor
   *
   * @param parent	    Reference to topmost instance of {@link ResultsTabsPanel ResultsTabsPanel} class
   * @param listNode        Reference to XML (to be) edited
   * @param columns		 Items passed on to the list component
   * @param executeWithDependencies  Flag indicating whether tests with dependencies should be run first
   * @param inParallel      Flag indicating whether tests of different categories should be run in parallel
   * @param widths          Suggested widths for different columns in pixels (non-positive values use the defaults)
   * @param readOnly	    read only
   */
  public OrderPanel(ResultsTabsPanel parent, Node listNode, Vector columns, boolean executeWithDependencies, boolean inParallel, int[] widths, boolean readOnly)
  {
    super(parent);
    // The move methods reorder this node's children in place before asking the parent panel to
    // refresh.
    this.listNode = listNode;
    // The width values are substituted only after scaleFormSizes has run on the template below, so
    // they enter the XML as given.
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp attach   ]  ", "disp panel list constructed");
    // initialize presentation for type, column info
    presentationXml = CStyleUtils.scaleFormSizes(AppSettings.scaleX, new StringBuilder()
        .append("<Presentation><Type name=\"test order\" nodeName=\"object\" detailsEnabled=\"false\"><Column name=\"")
        .append(AppSettings.localization.getTerm("label.Identifier")).append("\" preferedSize=\"").append("#COLUMN_ID_SIZE#")
        .append("\" minimumSize=\"1\"  maximumSize=\"100\"  readOnly=\"true\" sourceAttribute=\"id\"       type=\"integer\"></Column><Column name=\"")
        .append(AppSettings.localization.getTerm("label.Path")).append("\" preferedSize=\"").append("#COLUMN_PATH_SIZE#")
        .append("\" minimumSize=\"50\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"path\"     type=\"string\"></Column><Column name=\"")
        .append(AppSettings.localization.getTerm("label.Name")).append("\" preferedSize=\"").append("#COLUMN_NAME_SIZE#")
        .append("\" minimumSize=\"50\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"name\"     type=\"anchor\"   uniqueIdAttribute=\"testUniqueId\"  treeType= \"")
        .append(7).append("\"></Column><Column name=\"").append(AppSettings.localization.getTerm("label.Priority"))
        .append("\" preferedSize=\"").append("#COLUMN_PRIORITY_SIZE#")
        .append("\" minimumSize=\"10\" maximumSize=\"50\"   readOnly=\"true\" sourceAttribute=\"priority\" type=\"integer\"></Column></Type></Presentation>")
        .toString());
    // get selected item
    this.selectedItem = (NodeInfo2) parent.getTreeTableNode().getUserObject();
    // build panel to select dependency setting, and execution mode
    this.executeWithDependenciesBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Execute_tests_with_dependencies_first"), executeWithDependencies);
    // Read-only mode disables the reorder controls and skips their action listeners, so
    // actionPerformed is never reached from them.
    this.executeWithDependenciesBox.setOpaque(false);
    this.executeWithDependenciesBox.setEnabled(!readOnly);
    this.reorderByDependencyButton = new JButton(AppSettings.localization.getTerm("button.reorder_by_dependency"), ElementIconLoader.getPreloadedIcon("REORDERBYDEPENDENCY_NOFOCUS"));
    this.reorderByDependencyButton.addMouseListener(new ToolbarButtonIconSwitcher(this.reorderByDependencyButton, ElementIconLoader.getPreloadedIcon("REORDERBYDEPENDENCY_NOFOCUS"), ElementIconLoader.getPreloadedIcon("REORDERBYDEPENDENCY_FOCUS")));
    this.reorderByDependencyButton.setEnabled(!readOnly);
    if(!readOnly) this.reorderByDependencyButton.addActionListener(this);
    this.reorderByPriorityButton = new JButton(AppSettings.localization.getTerm("button.reorder_by_priority"), ElementIconLoader.getPreloadedIcon("REORDERBYPRIORITY_NOFOCUS"));
    this.reorderByPriorityButton.setEnabled(!readOnly);
    if(!readOnly)
    {
      // Unlike the dependency button, the priority button only gets its hover icon switcher when
      // editable.
      this.reorderByPriorityButton.addMouseListener(new ToolbarButtonIconSwitcher(this.reorderByPriorityButton, ElementIconLoader.getPreloadedIcon("REORDERBYPRIORITY_NOFOCUS"), ElementIconLoader.getPreloadedIcon("REORDERBYPRIORITY_FOCUS")));
      this.reorderByPriorityButton.addActionListener(this);
    }
    JPanel reorderButtonsPanel = new JPanel(new FlowLayout());
    reorderButtonsPanel.add(new JLabel(AppSettings.localization.getTerm("label.reorder_by")));
    reorderButtonsPanel.add(this.reorderByDependencyButton);
    reorderButtonsPanel.add(this.reorderByPriorityButton);
    JPanel presetsPanel = new JPanel(new GridLayout(2, 1));
    presetsPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Reordering_presets") + " "));
    presetsPanel.add(this.executeWithDependenciesBox);
    presetsPanel.add(reorderButtonsPanel);
    // create a panel to select sequencing mode
    JLabel categoryLabel = new JLabel(AppSettings.localization.getTerm("label.run_tests_from_different_categories"));
    ButtonGroup modeGroup = new ButtonGroup();
    this.inParallelRadio = new IconRadioButton(AppSettings.localization.getTerm("label.In_parallel"));
    this.inParallelRadio.setEnabled(!readOnly);
    this.inParallelRadio.setContentAreaFilled(false);
    // inParallel selects exactly one of the two radios, and the ButtonGroup keeps it that way.
    this.inParallelRadio.setSelected(inParallel);
    modeGroup.add(this.inParallelRadio);
    this.inSequenceRadio = new IconRadioButton(AppSettings.localization.getTerm("label.In_sequence"));
    this.inSequenceRadio.setEnabled(!readOnly);
    this.inSequenceRadio.setContentAreaFilled(false);
    this.inSequenceRadio.setSelected(!inParallel);
    modeGroup.add(this.inSequenceRadio);
    JPanel sequencingPanel = new JPanel(new GridLayout(3, 1));
    sequencingPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Categorie_sequencing") + " "));
    sequencingPanel.add(categoryLabel);
    sequencingPanel.add(this.inParallelRadio);
    sequencingPanel.add(this.inSequenceRadio);
    JPanel optionsPanel = new JPanel(new FlowLayout());
    optionsPanel.add(presetsPanel);
    optionsPanel.add(sequencingPanel);
    // put presets and mode panels together
    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add(optionsPanel, "West");
    topPanel.add(Box.createHorizontalGlue(), "Center");
    // toolbar flags
    long[] columnFlags2 = new long[25];
    // The four flags are added into one array slot; they are distinct powers of two (2^16 to
    // 2^19), so their sum equals their bitwise OR.
    columnFlags2[2] += 65536L;
    columnFlags2[2] += 131072L;
    columnFlags2[2] += 262144L;
    columnFlags2[2] += 524288L;
    // Slot 2 ends up at 983040 (0xF0000); the other 24 slots stay zero.
    this.columnFlagsPanel = new FilterPanel(this, columnFlags2);
    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(AppContext.cellBorder);
    contentPanel.add(topPanel, "North");
    contentPanel.add(this.columnFlagsPanel.getPanel(), "Center");
    // fill in column widths (given ones or defaults)
    for(int i = 0; i < widths.length; ++i)
    {
      // Widths of zero or below fall back to the default for that column, so a width hint of {0,
      // 200, -1, 80} yields 60, 200, 100, 80. The hint array must not hold more than four entries
      // or the placeholder lookup runs past its end.
      if(widths[i] > 0)
        presentationXml = presentationXml.replace(OrderPanel.columnPlaceholders[i], widths[i] + "");
      else
        presentationXml = presentationXml.replace(OrderPanel.columnPlaceholders[i], OrderPanel.defaultColumnWidths[i] + "");
    }
    // build the test order list around an XML contents holder
    Document presentationXmlDoc = CXmlDocumentFactory.createXMLDoc(OrderPanel.presentationXml);
    // A hint with fewer than four entries leaves the later placeholders as literal text in the
    // attributes.
    Node presentationNode = presentationXmlDoc.getFirstChild();
    // The presentation XML only becomes parseable after every placeholder has been replaced, so
    // the width loop must run first.
    this.treeView = new ColumnListPanel(parent, null, presentationNode, listNode, null, (short) -1, (short) -1, (short) -1, false);
    this.treeView.applyColumnWidths(columns);
    // add button controls
    this.buttonBar = new ControlBar(0L + 2L, this);
    this.mainPanel = new JPanel(new BorderLayout());
    this.mainPanel.setBorder(AppSettings.cellBorder);
    // In read-only mode only the list is shown; the option panel and the button bar are left out.
    if(!readOnly) this.mainPanel.add(contentPanel, "North");
    this.mainPanel.add(this.treeView.getPanel(), "Center");
    if(!readOnly) this.mainPanel.add(this.buttonBar.getButtonPanel(), "South");
  }


  /**
   * Overrides the getButtonBar()-method in {@link BasePanel BasePanel} class
   *
   * @return A reference to the ControlBar instance for this panel
   */
  @Override
  public ControlBar getButtonBar()
  {
    return this.buttonBar;
  }


  /**
   * Moves all currently selected tests to top of test order list
   */
  public void moveSelectedToTop()
  {
    // An empty selection leaves the list untouched and skips the refresh.
    Vector selectedIds = this.treeView.getTable().getSelectedIds();
    // Every selected id must match an object child of listNode.
    if(selectedIds.size() > 0)
    {
      // Selected tests gather at the top in selection order. For example, list A B C D with B, D
      // selected gives B D A C. With A, C selected, A is already at the insert point, so the point
      // advances, giving A C B D.
      Node insertPoint = this.listNode.getFirstChild();
      for(int i = 0; i < selectedIds.size(); ++i)
      {
        //get the current test to be moved up
        Node currentNode = CXmlDocumentFactory.getNodeFromXPath(this.listNode, "object[@id='" + selectedIds.get(i) + "']");
        // add current test after the tests already moved to the top
        if(!currentNode.equals(insertPoint)) this.listNode.insertBefore(currentNode, insertPoint);
        else insertPoint = insertPoint.getNextSibling();
      }
      applyOrder(selectedIds);
    }
  }


  /**
   * Moves all currently selected tests up one position in the test order list
   */
  public void moveSelectedUp()
  {
    // Processing in ascending selection order lets adjacent selected items shift up together
    // without overtaking each other.
    Vector selectedIds = this.treeView.getTable().getSelectedIds();
    if(selectedIds.size() > 0)
    {
      // For example, list A B C D with B, C selected gives B C A D. With A, B selected, A is first
      // and becomes stuck, then B sits below it and also stays, so nothing moves.
      Node stuck = null;
      for(int i = 0; i < selectedIds.size(); ++i)
      {
        //get the current test to be moved up
        Node currentNode = CXmlDocumentFactory.getNodeFromXPath(this.listNode, "object[@id='" + selectedIds.get(i) + "']");
        // test is not first in list and not directly below a selected test that could not move
        if(!this.listNode.getFirstChild().equals(currentNode) && !currentNode.getPreviousSibling().equals(stuck)) this.listNode.insertBefore(currentNode, currentNode.getPreviousSibling());
        else stuck = currentNode;
      }
      applyOrder(selectedIds);
    }
  }


  /**
   * Moves all currently selected tests down one position in the test order list
   */
  public void moveSelectedDown()
  {
    Vector selectedIds = this.treeView.getTable().getSelectedIds();
    if(selectedIds.size() > 0)
    {
      // When the test is second to last, getNextSibling().getNextSibling() is null and
      // insertBefore appends it. For example, B, C selected in A B C D gives A B D C, then A D B
      // C.
      Node stuck = null;
      // process selected tests in reverse order
      for(int i = selectedIds.size() - 1; i >= 0; --i)
      {
        //get the current test to be moved down
        Node currentNode = CXmlDocumentFactory.getNodeFromXPath(this.listNode, "object[@id='" + selectedIds.get(i) + "']");
        // test is not last in list and not directly above a selected test that could not move
        if(!this.listNode.getLastChild().equals(currentNode) && !currentNode.getNextSibling().equals(stuck)) this.listNode.insertBefore(currentNode, currentNode.getNextSibling().getNextSibling());
        else stuck = currentNode;
      }
      applyOrder(selectedIds);
    }
  }


  /**
   * Moves all currently selected tests to bottom of test order list
   */
  public void moveSelectedToBottom()
  {
    Vector selectedIds = this.treeView.getTable().getSelectedIds();
    if(selectedIds.size() > 0)
    {
      // Appending in ascending order keeps the selected tests in selection order at the bottom.
      // For example, A, C selected in A B C D gives B D A C. With B, D selected, B moves first and
      // D then follows it: A C B D.
      for(int i = 0; i < selectedIds.size(); ++i)
      {
        //get the current test to be moved down
        Node currentNode = CXmlDocumentFactory.getNodeFromXPath(this.listNode, "object[@id='" + selectedIds.get(i) + "']");
        // test is not last in list
        if(!this.listNode.getLastChild().equals(currentNode)) this.listNode.appendChild(currentNode);
      }
      applyOrder(selectedIds);
    }
  }


  /**
   * Refreshes the list, using the reordered test list
   *
   * @param selectedIds IDs of the selected tests
   */
  public void applyOrder(Vector selectedIds)
  {
    // The cast requires this panel's parent to be a CampaignResultsPanel.
    CampaignResultsPanel resultsPanel = (CampaignResultsPanel) this.getParentPanel();
    // Widths are captured before the refresh so the rebuilt list can keep the user's column sizes.
    saveColumnWidths();
    // refreshOrder receives the already mutated listNode; nothing is reverted here.
    resultsPanel.refreshOrder(this.listNode, selectedIds, this.executeWithDependenciesBox.isSelected(), this.columnWidths);
  }


  /**
   * Submits the sequencing mode and the current test order to the server
   */
  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp attach   ]  ", "submit pressed");
    // get the order
    Vector orderIds = this.treeView.getTable().getAllIds();
    // The mode is sent as "1" or "0". If the update returns 0 and no type 8 node with this id
    // exists any more, the session is cleared, the selection reset, and the order is not sent. A 0
    // while the node still exists falls through, and the order is posted anyway.
    boolean inParallel = this.inParallelRadio.isSelected();
    // register the sequencing mode on the server
    if(ServiceLocator.getUpdater().updateCampaignParallelExecution(inParallel ? "1" : "0", "" + this.selectedItem.getId()) == 0
            && !TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 8, "" + this.selectedItem.getId()))
    {
      AppSettings.currentSession = null;
      AppSettings.contentPanel.selectNode(false, null, false);
      return;
    }
    // Positions are 1-based strings keyed by id: ids [17, 4, 9] give 17→"1", 4→"2", 9→"3". A
    // repeated id keeps only its last position.
    Hashtable positions = new Hashtable();
    for(int i = 0; i < orderIds.size(); ++i)
    {
      // Position in order list
      positions.put(orderIds.get(i), (i + 1) + "");
    }
    // delegate server call to post position change
    ServiceLocator.getTransactionalOperations().affectCampaignTestsOrders(positions, "" + this.selectedItem.getId());
  }


  /**
   * The actionlistener for the 2 buttons "Reorder by dependency" and "Reorder by priority"<br>
   * Pressing either button reorders the test list accordingly
   *
   * @param event the ActionEvent occuring when either button is pressed
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[controlbar    ]  ", "actionPerformed()");
    // The campaign id comes from the parent's tree node, whose user object must be a CampaignNode.
    CampaignNode campaignNode = (CampaignNode) parentPanel.getTreeTableNode().getUserObject();
    // Both reorder paths pass these ids on to refreshOrder.
    Vector selectedIds = this.treeView.getTable().getSelectedIds();
    // Reorder by dependency
    if(source == this.reorderByDependencyButton)
    {
      // create XML list of the dependencies
      StringBuffer buffer = new StringBuffer();
      // The server fragments are wrapped in a single list root so they parse as one document.
      buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");
      buffer.append(ServiceLocator.getReader().getDependenciesXml("" + campaignNode.getId()));
      buffer.append("</list>");
      Document dependencyXml = CXmlDocumentFactory.createXMLDoc(buffer.toString());
      Node dependencyList = dependencyXml.getFirstChild();
      // This local shadows the static presentationXml; the static template is not touched here.
      Document presentationXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestOrderXml("" + campaignNode.getId()));
      Node orderList = presentationXml.getFirstChild();
      // get the conflicting items in the dependencies and the current list
      ListComparison comparison = new ListComparison(dependencyList, orderList);
      // Any conflict between the dependency list and the current order stops the reorder and only
      // shows the conflicts.
      if(comparison.getConflicts().size() > 0)
      {
        PanelNavigator.showDependencyGraph(true);
      }
      else
      {
        // The new order is rebuilt from server data, not from listNode, so manual moves not yet
        // submitted are replaced.
        StringBuffer buffer4 = new StringBuffer();
        buffer4.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");
        // The checkbox decides whether tests with dependencies come before or after tests without
        // them.
        if(this.executeWithDependenciesBox.isSelected())
        {
          buffer4.append(comparison.getXmlItems());
          buffer4.append(ServiceLocator.getReader().getTestsWithoutDependenciesXml("" + campaignNode.getId()));
        }
        else
        {
          buffer4.append(ServiceLocator.getReader().getTestsWithoutDependenciesXml("" + campaignNode.getId()));
          buffer4.append(comparison.getXmlItems());
        }
        buffer4.append("</list>");
        Document newDoc = CXmlDocumentFactory.createXMLDoc(buffer4.toString());
        Node newList = newDoc.getFirstChild();
        saveColumnWidths();
        ((CampaignResultsPanel) this.parentPanel).refreshOrder(newList, selectedIds, this.executeWithDependenciesBox.isSelected(), this.columnWidths);
      }
    }
    else if(source == this.reorderByPriorityButton)
    {
      // read the order by priority from the server
      Document xmlList = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getPriorityOrderXml("" + campaignNode.getId()));
      // The priority order is applied without any dependency conflict check.
      Node referenceCurve = xmlList.getFirstChild();
      saveColumnWidths();
      ((CampaignResultsPanel) this.parentPanel).refreshOrder(referenceCurve, selectedIds, this.executeWithDependenciesBox.isSelected(), this.columnWidths);
    }
  }


  /**
   * Save the current widths of the table columns.
   */
  private void saveColumnWidths()
  {
    // Exactly four columns are read, matching the four defined in the presentation XML.
    for(int i = 0; i < 4; i++)
    {
      // getColumn takes a view index, so after columns are dragged the saved widths follow display
      // order. The table must have at least four columns.
      int width = this.treeView.getTable().getJTable().getColumnModel().getColumn(i).getWidth();
      this.columnWidths[i] = width;
    }
  }
}
