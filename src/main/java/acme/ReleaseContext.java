/*
 * Builds a tabbed detail view for one tree node, looked up as a testcase. The view has a header
 * bar, a filter toolbar, and tabs for details, procedure, params, results, revisions and changes,
 * each fed by XML from ServiceLocator.getReader(). When AppContext.showIcons is set, the params,
 * results, revisions and changes tabs start as glue placeholders. stateChanged then builds the
 * real panel, matched by tab title, the first time such a tab is selected. The results tab's steps
 * view loads executions through getSourceNode, which fills the Hashtables this class also exposes
 * as a NodeTableSource. The top-level tab selection is remembered in AppContext.testcaseTabIndex.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

/**
 * Displays the details of a testcase selected from the tree.
 */
public class ReleaseContext extends ResultsTabsPanel implements NodeTableSource, ChangeListener {

  /**
   * Column layout for the params table, parsed by createParamsPanel. Sizes pass through
   * scaleFormSizes with AppSettings.scaleX, so the figures here are unscaled. The first two
   * columns carry no title; the id column is pinned at width 1 so it stays in the model but is
   * effectively hidden.
   */
  static final String PARAMS_XML = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
    "<Presentation>"
    + "<Type name=\"Params\" nodeName=\"object\" detailsEnabled=\"false\">"
    + "<Column name=\""
    + ""
    + "\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"       type=\"integer\"          ></Column>"
    + "<Column name=\""
    + ""
    + "\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\" type=\"param_type\"       ></Column>"
    + "<Column name=\""
    + AppContext.localization.getTerm("label.Param")
    + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"name\"     type=\"string\"           ></Column>"
    + "<Column name=\""
    + AppContext.localization.getTerm("label.Enabled")
    + "\" preferedSize=\"70\"                     minimumSize=\"" + 22 + "\" maximumSize=\"70\"                     readOnly=\"false\"  sourceAttribute=\"select\"   type=\"boolean\"          ></Column>"
    + "<Column name=\""
    + AppContext.localization.getTerm("label.Value")
    + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"false\"  sourceAttribute=\"value\"    type=\"param_typed_value\"></Column>"
    + "</Type>"
    + "</Presentation>");

  /**
   * Column layout for the history table, also scaled by scaleFormSizes. The anchor columns name an
   * attribute holding a linked element's unique id and carry a treeType number alongside the
   * displayed name.
   */
  static final String HISTORY_XML = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
    "<Presentation>"
    + "<Type name=\"history\" nodeName=\"object\" detailsEnabled=\"false\">"
    + "<Column name=\""
    + AppContext.localization.getTerm("element.Campaign_session")
    + "\" preferedSize=\"400\" minimumSize=\"10\" maximumSize=\"3000\" readOnly=\"true\" sourceAttribute=\"campaignSessionName\" type=\"anchor\"  uniqueIdAttribute=\"campaignSessionUniqueId\" treeType= \"" + 8 + "\"></Column>"
    + "<Column name=\""
    + AppContext.localization.getTerm("label.Start_date")
    + "\" preferedSize=\"150\" minimumSize=\"10\" maximumSize=\"150\"  readOnly=\"true\" sourceAttribute=\"startDate\"           type=\"string\"></Column>"
    + "<Column name=\""
    + AppContext.localization.getTerm("label.Stop_date")
    + "\" preferedSize=\"150\" minimumSize=\"10\" maximumSize=\"150\"  readOnly=\"true\" sourceAttribute=\"stopDate\"            type=\"string\"></Column>"
    + "<Column name=\""
    + AppContext.localization.getTerm("element.Sut")
    + "\" preferedSize=\"200\" minimumSize=\"10\" maximumSize=\"500\"  readOnly=\"true\" sourceAttribute=\"sutName\"             type=\"anchor\"  uniqueIdAttribute=\"sutUniqueId\"             treeType= \"" + 2 + "\"></Column>"
    + "<Column name=\""
    + AppContext.localization.getTerm("element.Agent")
    + "\" preferedSize=\"200\" minimumSize=\"10\" maximumSize=\"500\"  readOnly=\"true\" sourceAttribute=\"agentName\"           type=\"anchor\"  uniqueIdAttribute=\"agentUniqueId\"           treeType= \"" + 3 + "\"></Column>"
    + "<Column name=\""
    + AppContext.localization.getTerm("element.Instance")
    + "\" preferedSize=\"50\"  minimumSize=\"10\" maximumSize=\"300\"  readOnly=\"true\" sourceAttribute=\"instanceIndex\"       type=\"integer\"></Column>"
    + "<Column name=\""
    + AppContext.localization.getTerm("label.Result")
    + "\" preferedSize=\"80\"  minimumSize=\"80\" maximumSize=\"80\"   readOnly=\"true\" sourceAttribute=\"result\"              type=\"icon_result\"></Column>"
    + "</Type>"
    + "</Presentation>");

  public final NodeInfo2 nodeInfo;
  /**
   * Top-level pane; stateChanged compares the event source against it to tell it apart from
   * resultsTabs.
   */
  final JTabbedPane tabs;

  private TestCaseDetailPanel detailsPanel;
  private ParamsDisplayPanel paramsPanel;
  private AttachmentRevisionsPanel revisionsPanel;
  private ChangesPanel changesPanel;

  /**
   * Stays -1 until the constructor reads the mode; selectProcedure builds a view only for modes 1
   * and 2.
   */
  private short procedureMode = -1;
  ReportView procedureView;

  /**
   * Rebuilt on every createResultsPanel call, so it refers to the most recent results pane.
   */
  private JTabbedPane resultsTabs;
  private StepsPanel stepsPanel;
  private ColumnListPanel historyPanel;
  
  /**
   * Filled by getSourceNode and shared by reference with StepsPanel, so they must stay the
   * same instances for the panel's life.
   */
  Hashtable tableC = new Hashtable();
  Hashtable tableD = new Hashtable();
  Hashtable tableE = new Hashtable();
  Hashtable tableF = new Hashtable();
  Hashtable tableG = new Hashtable();
  /**
   * tableZ, tableA and tableB receive the params lists, while tableC through tableG receive the
   * custom fields, per the calls in getSourceNode.
   */
  Hashtable tableZ = new Hashtable();
  Hashtable tableA = new Hashtable();
  Hashtable tableB = new Hashtable();

  /**
   * nodeId is the tree node's id and testcaseId is the testcase it maps to; both stay -1 until the
   * constructor sets them.
   */
  int nodeId = -1;
  int testcaseId = -1;
  /**
   * Holds only this node's id; its size is what createResultsPanel compares against the
   * auto-generate limit.
   */
  Vector nodeIds;
  boolean resultsPresent = false;

  /**
   * Order matters: nodeId, testcaseId and procedureMode must be set before createTabs runs,
   * because the tab builders and selectProcedure read them.
   */
  public ReleaseContext(FilterableTreeNode node) {
    super(node);

    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(AppContext.headerBorder);

    nodeInfo = (NodeInfo2) node.getUserObject();
    nodeId = nodeInfo.getId();
    // The reader returns the id as text; a non-numeric answer throws NumberFormatException out of
    // the constructor.
    testcaseId = Integer.parseInt(ServiceLocator.getReader().getTestcaseIdOfNode("" + nodeId));
    nodeIds = new Vector();
    // Autoboxed to Integer.
    nodeIds.add(nodeId);

    // header bar.
    panelHeaderbar = new HeaderBar(nodeInfo);

    // procedure mode.
    procedureMode = Short.parseShort(ServiceLocator.getReader().getProcedureMode("" + testcaseId, "" + AppSettings.currentTimetagId));

    // filter panel.
    FilterPanel toolbar = createToolBar();

    // reuse.
    if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
      // Either button may be absent. With the ZENRANO_ALM plugin entry present both are enabled;
      // otherwise only their tooltip changes and their enabled state is left as the toolbar set
      // it.
      if (toolbar.getButton101() != null) {
        toolbar.getButton101().setEnabled(true);
      }
      if (toolbar.getButton102() != null) {
        toolbar.getButton102().setEnabled(true);
      }
    } else {
      if (toolbar.getButton101() != null) {
        toolbar.getButton101().setToolTipText(AppContext.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version"));
      }
      if (toolbar.getButton102() != null) {
        toolbar.getButton102().setToolTipText(AppContext.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version"));
      }
    }

    // panel shells.
    tabs = createTabs(node);

    // Toolbar above, tabs filling the rest; this panel sits under the header label in core.
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar.getPanel(), BorderLayout.NORTH);
    panel.add(tabs, BorderLayout.CENTER);

    core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
    core.add(panel, BorderLayout.CENTER);

    // Registered only after all tabs are added, so the selection changes fired while tabs are
    // added do not overwrite the stored tab index or trigger lazy loading.
    tabs.addChangeListener(this);

    // Selecting the stored index fires stateChanged, which may build a placeholder tab at once. If
    // the index is out of range, for example because fewer optional tabs exist for this user, the
    // exception is swallowed and the current selection stays.
    try {
      tabs.setSelectedIndex(AppContext.testcaseTabIndex);
    } catch (Exception e) {
      // ignore.
    }
  }

  /**
   * Each granted permission adds a bit value to one slot of a 25-slot mask; for example,
   * permission 1470 makes slot 8 equal 8. Each slot is touched at most once, so += acts as setting
   * the bit. The toolbar is also stored in the inherited panelToolbar field.
   */
  private FilterPanel createToolBar() {
    // per-group bit masks handed to the toolbar.
    long[] buttonDisabilitiesMask = new long[25];

    if (AppContext.hasPermission(1470)) {
      buttonDisabilitiesMask[8] += 8;
    }

    if (AppContext.hasPermission(1471)) {
      buttonDisabilitiesMask[10] += 8;
    }

    if (AppContext.hasPermission(1400)) {
      buttonDisabilitiesMask[15] += 64;
    }
    panelToolbar = new FilterPanel(this, buttonDisabilitiesMask);

    return panelToolbar;
  }

  /**
   * Tab order is Details, Procedure (optional), Params, Results, Revisions, Changes (optional).
   * The optional tabs shift later indexes, so stateChanged identifies tabs by title rather than
   * position.
   */
  private JTabbedPane createTabs(FilterableTreeNode node) {
    JTabbedPane pane = new JTabbedPane();
    pane.setFont(AppContext.normalPlainFont);
    pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
    pane.setBorder(AppContext.panelBorder);

    // details.
    pane.addTab(
      AppContext.localization.getTerm("label.Details"),
      null,
      createDetailsPanel().getPanel(),
      AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));

    // procedure.
    procedureView = selectProcedure(procedureMode);

    // procedureView may be null here when procedureMode is neither 1 nor 2; the tab is then
    // omitted.
    if (AppContext.hasPermission(632) && procedureView != null) {
      // Unlike the other tabs, the procedure tab always gets its built view, never a glue
      // placeholder.
      pane.addTab(
        AppContext.localization.getTerm("label.Procedure"),
        null,
        procedureView.getPanel(),
        AppContext.localization.getTerm("tooltip.item._get", "label.the_procedure"));
    }

    // params.
    pane.addTab(
      AppSettings.localization.getTerm("label.Params"),
      null,
      !AppContext.showIcons
        ? createParamsPanel().getPanel()
        : Box.createGlue(),
        AppSettings.localization.getTerm("tooltip.item._set", "label.the_params"));

    // results.
    resultsPresent = true;

    // resultsPresent was set true just above, so the results tab holds either the results panel
    // or, under showIcons, a placeholder.
    if (resultsPresent) {
      pane.addTab(
        AppSettings.localization.getTerm("label.Results"),
        null,
        !AppContext.showIcons ? createResultsPanel() : Box.createGlue(),
        AppContext.localization.getTerm("tooltip.item._get", "label.the_results"));
    } else {
      InfoLabel infoLabel =
        new InfoLabel(
          AppContext.pluginVersions.get("ZENRANO_ALM") == null,
          AppContext.localization.getTerm("ads.info.results_at_testcase_level", AppContext.buildCodeOne), true, true);
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(infoLabel.getLabel(), BorderLayout.NORTH);
      pane.addTab(
        AppSettings.localization.getTerm("label.Results"),
        null,
        panel,
        AppContext.localization.getTerm("tooltip.item._get", "label.the_results"));
    }

    // revisions.
    pane.addTab(
      AppContext.localization.getTerm("label.Revisions"),
      null,
      !AppContext.showIcons
        ? createRevisionsPanel().getPanel()
        : Box.createGlue(),
        AppContext.localization.getTerm("tooltip.item._get", "label.the_revisions"));

    // changes.
    if (AppSettings.hasPermission(103)) {
      // Permission 103 is checked through AppSettings here, while the other tab checks use
      // AppContext.
      pane.addTab(
        AppContext.localization.getTerm("label.Changes"),
        null,
        !AppContext.showIcons ? createChangesPanel().getPanel() : Box.createGlue(),
        AppContext.localization.getTerm("tooltip.item._get", "label.the_changes"));
    }

    return pane;
  }

  /**
   * Each call fetches the details node again and replaces detailsPanel, so a lazy load in
   * stateChanged gets a fresh panel.
   */
  private TestCaseDetailPanel createDetailsPanel() {
    Node node =
      ServiceLocator.getReader().getDetailsNode("" + nodeId, "" + testcaseId, true,
        AppContext.localization, "" + AppContext.currentTimetagId);

    detailsPanel = new TestCaseDetailPanel(this, null, node, AppContext.hasPermission(631));

    return detailsPanel;
  }

  /**
   * Mode 2 builds a procedure view and mode 1 builds a testcase editor. Any other mode returns
   * procedureView unchanged: null on the first call from createTabs, or the previous view when
   * called from reloadProcedure.
   */
  private ReportView selectProcedure(short procedureMode) {
    if (procedureMode == 2) {
      procedureView = createProcedure();
    } else if (procedureMode == 1) {
      procedureView = createTestCaseEditor();
    }

    return procedureView;
  }

  /**
   * Passes the node id from nodeInfo, whereas createProcedure passes testcaseId.
   */
  private ReportView createTestCaseEditor() {
    String text = ServiceLocator.getReader().getProcedureText("" + testcaseId);
    procedureView = new TestCaseEditorPanel(this, nodeInfo.getId(), text, false);
    return procedureView;
  }

  /**
   * The step grid is used only when rich text is enabled in the configuration backup and the
   * ZENRANO_ALM plugin entry exists; otherwise the plain procedure panel is used.
   */
  private ReportView createProcedure() {
    String text = ServiceLocator.getReader().getProcedureText("" + testcaseId);

    if (AppContext.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && (AppContext.pluginVersions.get("ZENRANO_ALM") != null)) {
      procedureView = new StepGridPanel(this, testcaseId, text, (short) 2, false, false);
    } else {
      procedureView = new PlainProcedurePanel(this, testcaseId, text, false);
    }

    return procedureView;
  }

  /**
   * Without permission 641 or permission 655, the column layout is first converted by
   * formToReadOnlyForm before parsing. The panel gets three trees: the layout, the parameter
   * definitions, and this node's parameter values.
   */
  private ParamsDisplayPanel createParamsPanel() {
    String xml = ReleaseContext.PARAMS_XML;

    if (!AppContext.hasPermission(641)
      && !AppContext.hasPermission(655)) {
      xml = CConversionUtils.formToReadOnlyForm(ReleaseContext.PARAMS_XML);
    }

    // Each document's first child is taken as its root element.
    Node presentation = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
    Node params = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getParamsXml()).getFirstChild();
    Node values = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCaseParameters("" + nodeId)).getFirstChild();
    paramsPanel = new ParamsDisplayPanel(this, presentation, params, values);
    return paramsPanel;
  }

  /**
   * Sub-tabs are History (permission 635) and Steps (permission 636); with neither permission the
   * inner pane is empty.
   */
  public JPanel createResultsPanel() {
    resultsTabs = new JTabbedPane();
    resultsTabs.setFont(AppSettings.normalPlainFont);
    resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);

    // history.
    if (AppContext.hasPermission(635)) {
      resultsTabs.addTab(
        AppContext.localization.getTerm("label.History"),
        null,
        createHistoryPanel(),
        AppContext.localization.getTerm("tooltip.item._get", "label.the_history"));
    }

    // steps.
    if (AppContext.hasPermission(636)) {
      Node node = null;

      // Execution data is loaded only when the node count is within the configured auto-generate
      // limit; otherwise StepsPanel gets a null node. With one node this means a limit of 0
      // skips loading.
      if (nodeIds.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
        node = getSourceNode();
      }

      if (AppContext.hasPermission(636)) {
        // The eight shared tables are passed by reference, so entries that getSourceNode adds to
        // them are what StepsPanel sees.
        stepsPanel = new StepsPanel(this, node, tableC, tableD, tableE, tableF, tableG, tableZ, tableA, tableB);
        resultsTabs.addTab(
          AppContext.localization.getTerm("label.Steps"),
          null,
          stepsPanel.getPanel(),
          AppContext.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
      }
    }

    // stateChanged acts only when the source is tabs, so selections in this inner pane change
    // nothing there.
    resultsTabs.addChangeListener(this);

    try {
      // AppContext.precision is used as the inner tab index; an out-of-range value is swallowed
      // and the first sub-tab stays selected.
      resultsTabs.setSelectedIndex(AppContext.precision);
    } catch (Exception e) {
      // ignore.
    }

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(AppContext.wideBorder);
    panel.add(resultsTabs, BorderLayout.CENTER);

    return panel;
  }

  /**
   * Parses the fixed HISTORY_XML layout and this node's history XML, then wraps the list in a
   * bordered panel.
   */
  private JPanel createHistoryPanel() {
    Node presentation = CXmlDocumentFactory.createXMLDoc(ReleaseContext.HISTORY_XML).getFirstChild();
    Node history = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getHistoryXml("" + nodeId)).getFirstChild();
    historyPanel = new ColumnListPanel(this, null, presentation, history);
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(AppSettings.cellBorder);
    panel.add(historyPanel.getPanel(), BorderLayout.CENTER);
    return panel;
  }

  private AttachmentRevisionsPanel createRevisionsPanel() {
    Node node = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRevisionsXml("" + testcaseId)).getFirstChild();
    revisionsPanel = new AttachmentRevisionsPanel(this, node);

    return revisionsPanel;
  }

  /**
   * 38 is passed as a string to the reader and as a short to ChangesPanel; the two must agree.
   */
  private ChangesPanel createChangesPanel() {
    Node node =
      CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getChangesNode(
        "38", "" + testcaseId, AppContext.localization)).getFirstChild();

    changesPanel = new ChangesPanel(this, node, (short) 38);

    return changesPanel;
  }

  /**
   * Re-reads the mode for the current timetag and rebuilds procedureView. Putting the new view
   * into a tab is left to TabRefreshTask3, queued on the Swing event thread.
   */
  public void reloadProcedure() {
    procedureMode = Short.parseShort(ServiceLocator.getReader().getProcedureMode("" + testcaseId, "" + AppSettings.currentTimetagId));
    procedureView = selectProcedure(procedureMode);
    SwingUtilities.invokeLater(new TabRefreshTask3(this));
  }

  @Override
  public Node getRootNode() {
    return null;
  }

  /**
   * The custom-field and param tables are filled before the executions XML is fetched. The first
   * call uses the table-qualified case filter; the other calls use the plain filter, or the
   * exec-qualified filter for executions.
   */
  @Override
  public Node getSourceNode() {
    retrieveTestcaseListCustomFields(getTableCaseIdFilter(), tableC, tableD, tableE, tableF, tableG);
    retrieveTestcaseListParams(getCaseIdFilter(), tableZ, tableA, tableB);

    return CXmlDocumentFactory.createXMLDoc(
      ServiceLocator.getReader().getExecutionsXml(getCaseIdFilter(), getExecCaseIdFilter()))
        .getFirstChild();
  }

  /**
   * This source has no W, X, Y or H table; these getters return null, so callers must handle null.
   */
  @Override
  public Hashtable getTableW() {
    return null;
  }

  @Override
  public Hashtable getTableX() {
    return null;
  }

  @Override
  public Hashtable getTableY() {
    return null;
  }

  @Override
  public Hashtable getTableZ() {
    return tableZ;
  }

  @Override
  public Hashtable getTableA() {
    return tableA;
  }

  @Override
  public Hashtable getTableB() {
    return tableB;
  }

  @Override
  public Hashtable getTableC() {
    return tableC;
  }

  @Override
  public Hashtable getTableD() {
    return tableD;
  }

  @Override
  public Hashtable getTableE() {
    return tableE;
  }

  @Override
  public Hashtable getTableF() {
    return tableF;
  }

  @Override
  public Hashtable getTableG() {
    return tableG;
  }

  @Override
  public Hashtable getTableH() {
    return null;
  }

  /**
   * Each filter is built from the node id in nodeInfo, not testcaseId, and ends in a space. For id
   * 42 the three filters are "case_id=42 ", "table_exec.case_id=42 " and "table_case.case_id=42 ".
   */
  public String getCaseIdFilter() {
    return "case_id=" + nodeInfo.getId() + " ";
  }

  public String getExecCaseIdFilter() {
    return "table_exec.case_id=" + nodeInfo.getId() + " ";
  }

  public String getTableCaseIdFilter() {
    return "table_case.case_id=" + nodeInfo.getId() + " ";
  }

  /**
   * Every selection in tabs is remembered. When AppSettings.showIcons is set and the selected tab
   * still holds a placeholder, the real panel is built and swapped in.
   */
  @Override
  public void stateChanged(ChangeEvent event) {
    JTabbedPane source = (JTabbedPane) event.getSource();

    if (source == tabs) {
      AppContext.testcaseTabIndex = source.getSelectedIndex();

      if (AppSettings.showIcons) {
        final int selectedIndex = source.getSelectedIndex();

        // Box.createGlue returns a Box.Filler, so this test finds tabs not yet loaded; once
        // replaced, later selections of that tab skip the load.
        if (source.getComponentAt(selectedIndex) instanceof Box.Filler) {
          final String title = source.getTitleAt(selectedIndex);

          CTraceUtils.trace(
            (short) 3, AppSettings.traceLevel, true,
            "[panel         ]  ",
            "======> \"" + title + "\" loading from " + this.getClass().getName() + "...");

          // Listeners are taken off the pane while its component is swapped, and this one is added
          // back afterwards, so the swap does not re-enter this method.
          CUtils.removeAllListeners(source);

          // Matching is by localized title, so each term must resolve to the same text as the
          // title given in createTabs, some of which use AppSettings.localization rather than
          // AppContext.localization.
          if (title.equals(AppContext.localization.getTerm("label.Details"))) {
            source.setComponentAt(selectedIndex, createDetailsPanel().getPanel());
          } else if (title.equals(AppContext.localization.getTerm("label.Procedure"))) {
            reloadProcedure();
          } else if (title.equals(AppContext.localization.getTerm("label.Params"))) {
            source.setComponentAt(selectedIndex, createParamsPanel().getPanel());
          } else if (title.equals(AppContext.localization.getTerm("label.Results"))) {
            source.setComponentAt(selectedIndex, createResultsPanel());
          } else if (title.equals(AppContext.localization.getTerm("label.Revisions"))) {
            source.setComponentAt(selectedIndex, createRevisionsPanel().getPanel());
          } else if (title.equals(AppContext.localization.getTerm("label.Changes"))) {
            source.setComponentAt(selectedIndex, createChangesPanel().getPanel());
          }

          source.addChangeListener(this);

          printTabbedPanecontent(source);
        }
      }
    }
  }

  /**
   * Returns the testcase id resolved in the constructor, not the tree node id.
   */
  public int getTestcaseId() {
    return testcaseId;
  }
}
