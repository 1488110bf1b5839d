/*
 * Builds the Swing detail view for one test item: a header bar, a toolbar driven by permissions,
 * and a tabbed pane whose tabs each wrap a panel built from XML that the ServiceLocator reader
 * returns for the item's id. The tabs cover details, scope, assignees, coverage, campaigns,
 * results, defects, dependencies, attributes, assets, attachments, revisions, changes and
 * discussion. Permissions and plugin entries in AppSettings decide which tabs and toolbar controls
 * exist. When AppSettings.showIcons is set, most tabs start as glue placeholders, and stateChanged
 * builds the real panel the first time such a tab is selected. The reload methods rebuild one
 * subpanel and queue a task on the event thread, and cleanup releases whatever subpanels were
 * created. The results panels share index tables that getSourceNode fills, and the selected
 * top-level and results tab indexes are kept in AppSettings so a new panel reopens on the same
 * tabs.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

/**
 * Acts as its own tree-node action handler, refresh target, results data source and change
 * listener, so every subpanel built here receives this object as its owner.
 */
public class TestDetailsPanel  extends ProjectSettings
                                      implements TreeNodeActions, Refreshable,
                                                 NodeTableSource, TreeTableNodeHolder, ChangeListener {

  /**
   * Two read-only string columns: a description read from the property attribute and a value read
   * from the value attribute. Sizes pass through CStyleUtils.scaleFormSizes with
   * AppSettings.scaleX. The titles are read from AppSettings.localization during class
   * initialisation, so localization must be set before this class is first loaded.
   */
  final static String statisticsForm =

    CStyleUtils.scaleFormSizes
      (AppSettings.scaleX, "" +
      "<Presentation>" +
        "<Type " + "name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\">" +
          "<Column name=\"" + AppSettings.localization.getTerm("label.Description") +       "\" " +
              "preferedSize=\"200\" " +
              "minimumSize=\"100\" " +
              "maximumSize=\"2000\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"property\" " +
              "type=\"string\"" +
          "></Column>"+
          "<Column name=\"" + AppSettings.localization.getTerm("label.Value") +          "\" " +
              "preferedSize=\"100\" " +
              "minimumSize=\"50\" " +
              " maximumSize=\"1000\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"value\" " +
              "type=\"string\"" +
          "></Column>"+
        "</Type>" +
      "</Presentation>"
    );


  /**
   * Identical to statisticsForm except that the value column has type percentage instead of
   * string.
   */
  final static String statisticsPercentForm =

    CStyleUtils.scaleFormSizes
      (AppSettings.scaleX, "" +
      "<Presentation>" +
        "<Type " + "name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\">" +
          "<Column name=\"" + AppSettings.localization.getTerm("label.Description") +       "\" " +
              "preferedSize=\"200\" " +
              "minimumSize=\"100\" " +
              "maximumSize=\"2000\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"property\" " +
              "type=\"string\"" +
          "></Column>"+
          "<Column name=\"" + AppSettings.localization.getTerm("label.Value") +          "\" " +
              "preferedSize=\"100\" " +
              "minimumSize=\"50\" " +
              " maximumSize=\"1000\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"value\" " +
              "type=\"percentage\"" +
          "></Column>"+
        "</Type>" +
      "</Presentation>"
    );

  

  /**
   * Six columns per attribute object. The id, type and dynamic-icon columns have empty titles and
   * equal preferred, minimum and maximum widths (1, 17 and 22 before scaling), so they cannot be
   * resized. They are followed by the name column, an editable boolean select column and an
   * editable typed value column. createAttributesPanel may turn the whole form read-only.
   */
  final static String attributesForm =

    CStyleUtils.scaleFormSizes
      (AppSettings.scaleX, "" +
      "<Presentation>" +
        "<Type " + "name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\">" +
          "<Column name=\""   + ""    + "\" " +
              "preferedSize=\"" + 1   + "\" " +
              "minimumSize=\""  + 1   + "\" " +
              "maximumSize=\""  + 1   + "\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"id\" " +
              "type=\"integer\" " +
          "></Column>" +    
          "<Column name=\""   + ""      + "\" " +
              "preferedSize=\"" + 17    + "\" " +
              "minimumSize=\""  + 17    + "\" " +
              "maximumSize=\""  + 17    + "\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"typeAttr\" " +
              "type=\"attribute_type\" " +
          "></Column>" +    
          "<Column name=\""   + ""      + "\" " +
              "preferedSize=\"" + 22   + "\" " +
              "minimumSize=\""  + 22   + "\" " +
              "maximumSize=\""  + 22   + "\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"dynamic\" " +
              "type=\"icon_dynamic\" " +
          "></Column>" +    
          "<Column name=\""   + AppSettings.localization.getTerm("element.Attribute") + "\" " +
              "preferedSize=\"" + 150   + "\" " +
              "minimumSize=\""  + 10   + "\" " +
              "maximumSize=\""  + 2000  + "\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"name\" " +
              "type=\"string\" " +
          "></Column>" +    
          "<Column name=\""   + AppSettings.localization.getTerm("label.Enabled") + "\" " +
              "preferedSize=\"" + 70      + "\" " +
              "minimumSize=\""  + 22       + "\" " +
              "maximumSize=\""  + 70      + "\" " +
              "readOnly=\"false\" " +
              "sourceAttribute=\"select\" " +
              "type=\"boolean\" " +
          "></Column>" +    
          "<Column name=\""   + AppSettings.localization.getTerm("label.Value") + "\" " +
              "preferedSize=\"" + 140   + "\" " +
              "minimumSize=\""  + 10   + "\" " +
              "maximumSize=\""  + 2000  + "\" " +
              "readOnly=\"false\" " +
              "sourceAttribute=\"value\" " +
              "type=\"attribute_typed_value\" " +
          "></Column>" +
        "</Type>" +
      "</Presentation>"
    );


  /**
   * Seven read-only columns for the test's run history. The three anchor columns show a name and
   * also carry the unique id named by uniqueIdAttribute and a treeType. The values 8 and 2 are the
   * same ones this class passes to ObjectTreeManager.copyTree for the campaign and SUT trees. The
   * result column is fixed at 18 before scaling and is drawn as a result icon.
   */
  final static String historyForm =

    CStyleUtils.scaleFormSizes
      (AppSettings.scaleX, "" +
      "<Presentation>" +
        "<Type " + "name=\"history\" nodeName=\"object\" detailsEnabled=\"false\">" +
          "<Column name=\"" + AppSettings.localization.getTerm("element.Campaign_session") +"\" " +
              "preferedSize=\"400\" " +
              "minimumSize=\"10\" " +
              "maximumSize=\"2000\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"campaignSessionName\" " +
              "type=\"anchor\" " +
              "uniqueIdAttribute=\"campaignSessionUniqueId\" " +
              "treeType= \""+ 8 + "\" " +
          "></Column>"+
          "<Column name=\"" + AppSettings.localization.getTerm("label.Start_date") +        "\" " +
              "preferedSize=\"150\" " +
              "minimumSize=\"10\" " +
              "maximumSize=\"150\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"startDate\" " +
              "type=\"string\" " +
          "></Column>"+
          "<Column name=\"" + AppSettings.localization.getTerm("label.Stop_date") +      "\" " +
              "preferedSize=\"150\" " +
              "minimumSize=\"10\" " +
              "maximumSize=\"150\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"stopDate\" " +
              "type=\"string\" " +
          "></Column>"+
          "<Column name=\"" + AppSettings.localization.getTerm("element.Sut") +           "\" " +
              "preferedSize=\"200\" " +
              "minimumSize=\"10\" " +
              "maximumSize=\"1000\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"sutName\" " +
              "type=\"anchor\" " +
              "uniqueIdAttribute=\"sutUniqueId\" " +
              "treeType= \"" + 2 + "\" " +
          "></Column>" +
          "<Column name=\"" + AppSettings.localization.getTerm("element.Agent") +         "\" " +
              "preferedSize=\"200\" " +
              "minimumSize=\"10\" " +
              "maximumSize=\"1000\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"agentName\" " +
              "type=\"anchor\" " +
              "uniqueIdAttribute=\"agentUniqueId\" " +
              "treeType= \"" + 3 + "\" " +
          "></Column>"+
          "<Column name=\"" + AppSettings.localization.getTerm("element.Instance") +      "\" " +
              "preferedSize=\"50\" " +
              "minimumSize=\"10\" " +
              "maximumSize=\"300\" " +
              "readOnly=\"true\" " +
              "sourceAttribute=\"instanceIndex\" " +
              "type=\"integer\" " +
          "></Column>"+
          "<Column name=\"" + AppSettings.localization.getTerm("label.Result") +        "\" " +
              "preferedSize=\"" + 18 + "\" "+
              " minimumSize=\""  + 18 + "\" " +
              "maximumSize=\""  + 18  + "\" " +
              " readOnly=\"true\" " +
              "sourceAttribute=\"result\" " +
              "type=\"icon_result\" " +
           "></Column>"+
        "</Type>" +
      "</Presentation>"
   );


  /**
   * Taken from the tree node's user object in the constructor, so that node must hold a TestNode
   * or the cast fails. Its id is concatenated into every reader request and SQL filter in this
   * class.
   */
  public final TestNode item;
  /**
   * stateChanged compares the event source against this pane, by identity, to tell it apart from
   * resultsTabs.
   */
  final JTabbedPane tabs;
  /**
   * Holds the nested author and developer tabs; it is built again each time the Assigned to tab is
   * loaded lazily.
   */
  JTabbedPane assignedToTabs;
  /**
   * Subpanel fields stay null until their tab is built. That depends on permissions and, in
   * showIcons mode, on the tab having been selected; cleanup and the getters rely on these nulls.
   */
  private TestEditPanel detailsPanel;
  private ListDisplayPanel scopePanel;
  AuthTreePanel authorPanel;
  TestDeviceListPanel developerPanel;
  TestDetailPanel attributesPanel;
  ListDisplayPanel2 defectsPanel;
  CoverageTestPanel coveragePanel;
  TestAssetDisplayPanel assetsPanel;
  private RequirementListPanel campaignsPanel;
  AttachmentsPanel attachmentsPanel;
  private AttachmentRevisionsPanel revisionsPanel;
  ChangesPanel changesPanel;
  DiscussionPanel discussionPanel;

  /**
   * Holds the history, testcases and steps sub-tabs; each run of buildResultsPanel replaces it
   * with a new pane.
   */
  private JTabbedPane resultsTabs;
  private TestcasesResultsPanel testcasesPanel;
  private StepsPanel stepsPanel;
  private ColumnListPanel historyPanel;

  /**
   * These tables are shared by reference with both results panels and are returned by the getTable
   * accessors. getSourceNode fills the case tables through retrieveTestcaseListCustomFields.
   */
  Hashtable caseIdIndex=new Hashtable();
  Hashtable caseNameIndex=new Hashtable();
  Hashtable caseNodeIndex=new Hashtable();
  Hashtable caseStatusIndex=new Hashtable();
  Hashtable caseOwnerIndex=new Hashtable();

  
  /**
   * Filled by retrieveTestcaseListParams in getSourceNode, using the same case filter that the
   * results query uses.
   */
  Hashtable execIdIndex=new Hashtable();
  Hashtable execStatusIndex=new Hashtable();
  Hashtable execParamIndex=new Hashtable();
  
  /**
   * Ids that ErrorHandler2.collectIntIds gathers from every object element of the test's testcase
   * list. Its size decides in buildResultsPanel whether results are loaded up front.
   */
  Vector objectNodes;
  
  

  /**
   * Each flag records whether buildTabs added the full tab rather than skipping it or showing an
   * info label. They are assigned there from permissions, and some also depend on the plugin table
   * or on showGrid.
   */
  boolean scopeEnabled=false;
  boolean assignedToEnabled=false;
  boolean campaignsEnabled=false;
  boolean resultsEnabled=false;
  boolean defectsEnabled=false;
  boolean dependenciesEnabled=false;
  boolean attributesEnabled=false;
  boolean assetsEnabled=false;
  boolean attachmentsEnabled=false;
  boolean changesEnabled=false;
  boolean discussionEnabled=false;

  boolean refreshPending=false;

  /**
   * Runs the reader calls for the testcase list, the details and every eagerly built tab before it
   * returns.
   */
  public TestDetailsPanel(FilterableTreeNode child) {

    super(child);
    // core is the inherited container; it ends up holding the header label above the tab area.
    core=new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(AppSettings.headerBorder);

    item=(TestNode)child. getUserObject();

    // Must run before buildTabs, because buildResultsPanel reads objectNodes.size() to decide
    // whether to load results.
    objectNodes =ErrorHandler2. collectIntIds( CXmlDocumentFactory.getNodeObjListFromXPath
              (CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcasesOfTest("" + (item)
                      . getId())), "//object"));

    panelHeaderbar =new HeaderBar(item);
    // buildToolbar also stores the toolbar in the inherited panelToolbar field.
    final FilterPanel toolbar=buildToolbar();
    // Buttons 101 and 102 are enabled only with the ZENRANO_ALM plugin present; otherwise they keep
    // their default state and get an explanatory tooltip.
    if (AppSettings.pluginVersions.get("ZENRANO_ALM")!=null) {
      if (toolbar.getButton101()!=null)
        toolbar.getButton101().setEnabled(true);
      if (toolbar.getButton102()!=null)
        toolbar.getButton102().setEnabled(true);
    } else {
      if (toolbar.getButton101()!=null)
        toolbar.getButton101().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version"));
      if (toolbar.getButton102()!=null)
        toolbar.getButton102().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version"));
    }
    // buildTabs may call buildResultsPanel and the other builders, which need item and objectNodes
    // to be set above.
    tabs=buildTabs(child);
    JPanel tabPanel=new JPanel(new BorderLayout());
    // The toolbar's show-selected-only label sits above the tabs inside tabPanel.
    tabPanel.add(toolbar.getShowSelectedOnlyLabel(), BorderLayout.NORTH);
    tabPanel.add(tabs,                               BorderLayout.CENTER);
    core. add(panelHeaderbar .getLabel(), BorderLayout. NORTH);
    core.add(tabPanel,                    BorderLayout.CENTER);
    // The listener is attached only after all tabs exist, so adding tabs raises no stateChanged
    // calls. buildTabs works on a local pane, and the tabs field stays unset until it returns.
    tabs.addChangeListener(this);
    // Restores the tab last selected in any test panel, which stateChanged saves in
    // AppSettings.screenshotCount. An index outside the current tab count throws and is ignored,
    // leaving the first tab selected. Selecting a different index fires stateChanged, which in
    // showIcons mode loads that tab's panel at once.
    try { tabs.setSelectedIndex(AppSettings.screenshotCount); }catch(Exception e){} 
  }


  /**
   * Encodes which toolbar controls FilterPanel should create as bit values in a 25-slot array,
   * adding to each slot according to permissions and the test's lock, freeze and signature state.
   * Worked example with every permission held: an unlocked, frozen, signed test gives slot 23 the
   * value 1+4 = 5, then +2 and |4 give 7, then +8 gives 15. An unlocked test with 602 and 630 gets
   * slot 6 = 256+512 = 768.
   */
  private FilterPanel buildToolbar() {
    long[] config=new long[25];

    // Only an unlocked test with permission 612 gets values 1 and 4 in slot 23.
    if (  AppSettings.hasPermission(612) && !(item) .isLocked()  ) {

      config[23  ]+=1L;
      config[23]+=4L;
    }
    if (  AppSettings.hasPermission(627) && item.isFrozen()  ) {

      // Bit 4 of slot 23 is also set here; it is or-ed so that when both this and the unlocked
      // branch apply it is set once and does not spill into the signed bit added below.
      config[23  ]+=2L;
      config[23]|=4L;
    }
    if (  AppSettings.hasPermission(629) && item.isSigned()  ) {

      config[23  ]+=8L;
    }

    // A locked test only gets the values for 602 (slots 13 and 6) and for 721 (slot 16 = 5). The
    // other permissions checked in this branch add nothing.
    if ( item.isLocked() ) {

      if (AppSettings.hasPermission(602)) config[13]+=4L;
      if (AppSettings.hasPermission(651)) {
        
      }
      if (AppSettings.hasPermission(630)) {
        
      }
      if (AppSettings.hasPermission(602)) config[6 ]+=256L;
      if (AppSettings. hasPermission(1470)) {
        
      }
      if (AppSettings. hasPermission(721)) {
        config  [16] +=1L;
        config[16]+=4L;
      }
    } else {

      // An unlocked test also gets slot 11 from 602, along with the values for 651, 630 and 1470.
      if (AppSettings.hasPermission(602)) { config[11]+=128L; config[13]+=4L;}
      if (AppSettings.hasPermission(651)) config[9 ]+=512L;
      if (AppSettings.hasPermission(630)) config[6]+=512L;
      if (AppSettings.hasPermission(602)) config[6 ]+=256L;
      if (AppSettings.hasPermission(1470)) config[8]+=8L;
      if (AppSettings.hasPermission(721)) {
        config  [16] +=1L;
        config[16]+=4L;
      }
    }

    // FilterPanel receives this panel as owner and the finished array; the result is kept in the
    // inherited panelToolbar field.
    panelToolbar=new FilterPanel( this, config);
    // A control may be absent depending on the array, which is why each one is null-checked.
    // Button 10 and combo box 16 need the plugin entry and permission 734 in addition to 721.
    if (AppSettings. hasPermission(721)) {
      if (panelToolbar.getButton8()!=null) panelToolbar.getButton8().setEnabled(true);
      if (panelToolbar.getToggle13()!=null) panelToolbar.getToggle13().setEnabled(true);
      if (AppSettings.pluginVersions.get("ZENRANO_ALM")!=null)
        if (AppSettings. hasPermission(734)) {
          if (panelToolbar.getButton10()!=null) panelToolbar.getButton10().setEnabled(true);
          if (panelToolbar.getComboBox16()!=null) panelToolbar.getComboBox16().setEnabled(true);
        }
    }
    return panelToolbar;
  }


  /**
   * Adds tabs in a fixed order. Each tab's localized title is also the key stateChanged matches to
   * choose a builder, so a title change must be made in both places and the titles must stay
   * distinct. With showIcons off every panel is built here. With it on, only Details, Scope and
   * the info-label tabs are built here, and the rest get a Box glue placeholder.
   */
  private JTabbedPane buildTabs( FilterableTreeNode child) {

    JTabbedPane tabs=new JTabbedPane();
    tabs.setFont(AppSettings.normalPlainFont);
    tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
    tabs.setBorder(AppSettings.panelBorder);

    // Details is always built eagerly, so detailsPanel is non-null once construction finishes.
    createDetailsPanel();
    tabs. addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel. getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));

    scopeEnabled=AppSettings.hasPermission(605);
    // Scope is built at once even in showIcons mode, but only when permission 605 is held.
    if (scopeEnabled)
      tabs.addTab(AppSettings.localization.getTerm("label.Scope"),  null, createScopePanel().getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_scope"));

    // ----------------------------------------------------------------------------assigned to-{ 

    JPanel assignedToPanel=null;

    // In non-icon mode the nested author and developer pane is built now; in icon mode it is built
    // when the Assigned to tab is first selected.
    if (!AppSettings.showIcons) {
      assignedToTabs=new JTabbedPane();
      assignedToTabs.setBorder(AppSettings.cellBorder);
      if ( AppSettings. hasPermission(607 )) assignedToTabs.addTab(AppSettings.localization.getTerm("label.Author"),    null,
            createAuthorPanel().getPanel(),                AppSettings.localization.getTerm("tooltip.item._get", "label.the_author"));
      if ( AppSettings. hasPermission(619 )) assignedToTabs.addTab(AppSettings.localization.getTerm("label.Developer"), null,
          createDeveloperPanel().getPanel(),             AppSettings.localization.getTerm("tooltip.item._get", "label.the_developer"));
      assignedToPanel=new JPanel(new BorderLayout());
      assignedToPanel.setBorder(AppSettings.cellBorder);
      assignedToPanel.add(assignedToTabs);
    }

    // The tab appears if either permission is held, and each nested tab then depends on its own
    // permission.
    assignedToEnabled=AppSettings.hasPermission(607) || AppSettings.hasPermission(619);
    if (assignedToEnabled)
      tabs.addTab( AppSettings.localization.getTerm("label.Assigned_to"), null,
            (!AppSettings.showIcons)?assignedToPanel:Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_assigned_to"));

    // }-assigned to---------------------------------------------------------------------------- 

    tabs.addTab(AppSettings.localization.getTerm("label.Coverage"),  null, ( !AppSettings.showIcons ) ? createCoveragePanel(). getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));

    campaignsEnabled=AppSettings.hasPermission(626);
    if (campaignsEnabled)
      tabs.addTab(
          AppSettings.localization.getTerm("element.Campaigns")  , null,
          (!AppSettings.showIcons) ?createCampaignsPanel().getPanel() :Box.createGlue()   , AppSettings.localization.getTerm("tooltip.item._get", "element.the_campaigns"));


    resultsEnabled=true;
    if (resultsEnabled)
      tabs.addTab(
          AppSettings.localization.getTerm("label.Results") , null,
          (!AppSettings.showIcons) ?buildResultsPanel()     :Box.createGlue()   , AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
    else {
      InfoLabel infoLabel=new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM")==null, AppSettings.localization.getTerm("ads.info.results_at_test_level", AppSettings.buildCodeOne), true, true);
      JPanel infoPanel=new JPanel(new BorderLayout());
      infoPanel.add(infoLabel.getLabel(), BorderLayout.NORTH);
      tabs.addTab(AppSettings.localization.getTerm("label.Results"), null, infoPanel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
    }
    defectsEnabled=AppSettings.hasPermission(610);
    if (defectsEnabled)
      tabs.addTab(
          AppSettings.localization.getTerm("element.Defects") , null,
          (!AppSettings.showIcons) ? createDefectsPanel().getPanel() : Box.createGlue()   , AppSettings.localization.getTerm("tooltip.item._get", "element.the_defects"));

    dependenciesEnabled=AppSettings.hasPermission(611);
    if (dependenciesEnabled)
      tabs.addTab(
          AppSettings.localization.getTerm("label.Dependencies") , null,
          (!AppSettings.showIcons) ? createDependenciesPanel().getPanel() : Box.createGlue()   , AppSettings.localization.getTerm("tooltip.item._get", "element.the_dependencies"));

    attributesEnabled=AppSettings.hasPermission(613);
    if (attributesEnabled) tabs.addTab(
          AppSettings.localization.getTerm("element.Attributes") , null,
          (!AppSettings.showIcons) ? createAttributesPanel().getPanel() : Box.createGlue()   , AppSettings.localization.getTerm("tooltip.item._get", "element.the_attributes"));
    
    // Assets need both the ZENRANO_ALM plugin and permission 623; otherwise the tab still appears
    // but only holds an info label.
    assetsEnabled=(AppSettings.pluginVersions.get("ZENRANO_ALM")!=null) && AppSettings.hasPermission(623);
    if (assetsEnabled)
      tabs.addTab(AppSettings.localization.getTerm("element.Assets"), null,   (!AppSettings.showIcons)
              ?createAssetsPanel().getPanel() :Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "element.the_assets"));
    else {
      // The first argument is true exactly when the plugin entry is missing, the same test used
      // for the other info labels.
      InfoLabel2 infoLabel=new InfoLabel2(AppSettings.pluginVersions.get("ZENRANO_ALM")==null,
          AppSettings.localization.getTerm("ads.info.asset_management", AppSettings.buildCodeTwo), true, true);
      JPanel infoPanel=new JPanel(new BorderLayout());
      infoPanel.add(infoLabel.asLabel(), BorderLayout.NORTH);
      tabs.addTab(AppSettings.localization.getTerm("element.Assets"), null, infoPanel, AppSettings.localization.getTerm("tooltip.item._get", "element.the_assets"));
    }
    
    attachmentsEnabled=AppSettings.hasPermission(617);
    if (attachmentsEnabled)
      tabs.addTab(
          AppSettings.localization.getTerm("label.Attachments") ,  null,
          (!AppSettings.showIcons) ? createAttachmentsPanel().getPanel() : Box.createGlue()   , AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
    // Revisions is added with no permission check.
    tabs.addTab(
          AppSettings.localization.getTerm("label.Revisions"),  null,   (!AppSettings.showIcons) ?
            createRevisionsPanel().getPanel() :Box.createGlue()   ,
            AppSettings.localization.getTerm("tooltip.item._get", "label.the_revisions"));

    changesEnabled=AppSettings.hasPermission(103);
    if (changesEnabled)
      tabs.addTab(
          AppSettings.localization.getTerm("label.Changes")           , null,
          (!AppSettings.showIcons) ? createChangesPanel().getPanel() :Box.createGlue()   , AppSettings.localization.getTerm("tooltip.item._get", "label.the_changes"));
    
    // Discussion requires showGrid, the ZENRANO_ALM plugin and permission 124; otherwise the tab
    // only holds an info label.
    discussionEnabled=AppSettings.showGrid && (AppSettings.pluginVersions.get("ZENRANO_ALM")!=null) && AppSettings.hasPermission(124);
    if (discussionEnabled) {
      ImageIcon emptyFileIcon=null;
      // The reader is asked for new posts for the current user on this item's type and id; this
      // call happens in icon mode as well.
      String newPostCount=ServiceLocator.getReader().getNewDiscussionPosts("" + item. getType(), "" + item.getId(), AppSettings.currentUserId, AppSettings.localization);
      // When the reply contains the text name, the tab carries the preloaded exclamation icon;
      // otherwise it has no icon.
      if (newPostCount.contains("name")) emptyFileIcon=ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE");
      tabs.addTab(
          AppSettings.localization.getTerm("label.Discussion")           , emptyFileIcon,
          (!AppSettings.showIcons) ? createDiscussionPanel().getPanel() :Box.createGlue()   , AppSettings.localization.getTerm("tooltip.item._get", "label.the_discussion"));
    } else {
      InfoLabel infoLabel=new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM")==null, AppSettings.localization.getTerm("ads.info.discussion", AppSettings.buildCodeOne), true, true);
      JPanel infoPanel=new JPanel(new BorderLayout());
      infoPanel.add(infoLabel.getLabel(), BorderLayout.NORTH);
      tabs.addTab(AppSettings.localization.getTerm("label.Discussion"), null, infoPanel, AppSettings.localization.getTerm("tooltip.item._get", "element.the_discussion"));
    }
    return tabs;
  }



  /**
   * Reads the details node for the item's id, lock state and current timetag id. It stores the new
   * TestEditPanel in detailsPanel before returning it, so callers and getDetailsPanel see the same
   * instance.
   */
  private TestEditPanel createDetailsPanel() {

    Node object=ServiceLocator.getReader().getTestDetailsNode( "" +item. getId(), item.isLocked(), AppSettings.localization, "" +AppSettings.currentTimetagId);
    detailsPanel=new TestEditPanel(  this, null, object);
    return detailsPanel;
  }


  /**
   * Same pattern as createDetailsPanel, except that false is passed where the details request
   * passes the lock state.
   */
  private ListDisplayPanel createScopePanel() {

    Node object=ServiceLocator.getReader().getTestScopeNode( "" + item. getId(), false, AppSettings.localization, "" +AppSettings.currentTimetagId);
    scopePanel=new ListDisplayPanel(  this, null, object);
    return scopePanel;
  } 


  /**
   * Builds the results sub-tabs: history with permission 603, testcases with 690 and steps with
   * 691. Testcases and steps receive the same source node and the same index tables. The lazy
   * Results load in stateChanged calls this again, and each call replaces resultsTabs.
   */
  public JPanel buildResultsPanel() {

    resultsTabs=new JTabbedPane();
    resultsTabs.setFont(AppSettings.normalPlainFont);
    resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);

    if ( AppSettings. hasPermission(603 )) resultsTabs.addTab(AppSettings.localization.getTerm("label.History"),    null,
        buildHistoryPanel(),                           AppSettings.localization.getTerm("tooltip.item._get", "label.the_history"));


    Node sourceNode;

    if ( AppSettings. hasPermission(690) || AppSettings.hasPermission(691) ) {

      // sourceNode stays null when the test has more collected testcase ids than
      // getMaxResultsItemsAutoGenerated allows. For example, with a limit of 100 and 150 ids,
      // getSourceNode is skipped, the index tables are not filled here, and both panels get null.
      sourceNode=null;
      // results are only generated automatically up to the configured number of items
      if(objectNodes.size()<=AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) sourceNode=getSourceNode();

      if ( AppSettings. hasPermission(690 ))  {
      testcasesPanel=new TestcasesResultsPanel 
                                              (  this, 
                                                      sourceNode,
                                                      caseIdIndex, caseNameIndex, caseNodeIndex, caseStatusIndex, caseOwnerIndex,
                                                      execIdIndex, execStatusIndex, execParamIndex                                                      
                                              );                                                      

      resultsTabs.addTab (AppSettings.localization.getTerm("element.Testcases")  ,   null,
            testcasesPanel.getPanel()        , AppSettings.localization.getTerm("tooltip.item._get", "label.the_testcases_results"));
      }
      if ( AppSettings. hasPermission( 691 )) {
      stepsPanel=new StepsPanel 
                                              (  this, 
                                                      sourceNode,                                                    
                                                      caseIdIndex, caseNameIndex, caseNodeIndex, caseStatusIndex, caseOwnerIndex,
                                                      execIdIndex, execStatusIndex, execParamIndex                                                      
                                              );                                                      

      resultsTabs.addTab (    AppSettings.localization.getTerm("label.Steps")       ,   null,
          stepsPanel.getPanel()        , AppSettings.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
      }
    }
    // The listener is added after the sub-tabs so that building them raises no events. The sub-tab
    // that stateChanged saved in AppSettings.decimalPlaces is then restored, and an index the pane
    // does not have throws and is ignored.
    resultsTabs.addChangeListener(this);
    try { resultsTabs.setSelectedIndex(AppSettings.decimalPlaces); }catch(Exception e){} 
    JPanel resultsPanel=new JPanel(new BorderLayout());
    resultsPanel.setBorder(AppSettings.wideBorder);
    resultsPanel.add(resultsTabs,                 BorderLayout.CENTER);
    return resultsPanel;
  }


  /**
   * Parses historyForm and the reader's history XML for the item, using each document's first
   * child as its root, and wraps the ColumnListPanel in a bordered panel.
   */
  private JPanel buildHistoryPanel() {

    Node appearanceNode=CXmlDocumentFactory.createXMLDoc(historyForm).getFirstChild();
    Node dataNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestHistory("" + item. getId())). getFirstChild();
    historyPanel=new ColumnListPanel(this, null, appearanceNode, dataNode);
    JPanel historyPanelWrapper=new JPanel(new BorderLayout());
    historyPanelWrapper.setBorder(AppSettings.cellBorder);
    historyPanelWrapper.add(historyPanel.getPanel(), BorderLayout.CENTER);
    return historyPanelWrapper;
  }
    
  
  /**
   * Builds the author chooser over the tree that ObjectTreeManager.copyTree returns for the user
   * tree model. indexTree fills two new id and name tables for that tree. The author id from the
   * reader is parsed to an int and passed together with the lock state.
   */
  private AuthTreePanel createAuthorPanel() {

    String uncategorizedNodeId=ServiceLocator.getReader().getTestAuthorId( "" + item. getId());
    
    FilterableTreeNode sourceNode=ObjectTreeManager.copyTree((short)1,AppSettings.getUserTreeModel());
    Hashtable sourceId=new Hashtable();
    Hashtable sourceName=new Hashtable();
    ObjectTreeManager.indexTree(sourceNode, sourceId, sourceName);

    authorPanel=new AuthTreePanel(this,
                                 null,
                                 sourceNode,
              Integer.parseInt(uncategorizedNodeId),
              sourceId,   
                                 sourceName,
                                 item.isLocked());
    return authorPanel;
  }

  
  private TestDeviceListPanel createDeveloperPanel() {

    String uncategorizedNodeId=ServiceLocator.getReader().getTestDeveloperId( "" + item. getId());
    // An empty reply is turned into -1 so that Integer.parseInt below gets a number instead of
    // throwing NumberFormatException.
    if (uncategorizedNodeId.length()==0) uncategorizedNodeId="-1";

    FilterableTreeNode sourceNode=ObjectTreeManager.copyTree((short)1,AppSettings.getUserTreeModel());
    Hashtable sourceId=new Hashtable();
    Hashtable sourceName=new Hashtable();
    ObjectTreeManager.indexTree(sourceNode, sourceId, sourceName);
    developerPanel=new TestDeviceListPanel(this,
                                 null,
                                 sourceNode,
              Integer.parseInt(uncategorizedNodeId),
              sourceId,
                                 sourceName,
                                 item.isLocked());
    return developerPanel;
  }

  
  /**
   * Only the owner is passed, and the panel is not kept in a field.
   */
  private DependenciesPanel createDependenciesPanel() {

    return new DependenciesPanel(this);
  }

  
  /**
   * The form becomes read-only through CConversionUtils.formToReadOnlyForm when permission 613 is
   * missing or the test is locked; otherwise the select and value columns stay editable. Three XML
   * documents feed the panel: the presentation, all attribute definitions, and this test's values.
   */
  private TestDetailPanel createAttributesPanel() {

    String form=attributesForm;
    if (!AppSettings.hasPermission(613)) {
      form = CConversionUtils. formToReadOnlyForm(attributesForm);
    } else if (item .isLocked()) {
      form = CConversionUtils. formToReadOnlyForm(attributesForm);
    }
    Node appearanceNode=CXmlDocumentFactory.createXMLDoc(form).getFirstChild();
    Node attributeListNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttributes()).getFirstChild();
    Node attributeValueListNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestAttributeValues( "" + item. getId())) .getFirstChild();
    attributesPanel=new TestDetailPanel(this, appearanceNode, attributeListNode, attributeValueListNode);
    return attributesPanel;
  }


  /**
   * The defect list comes from the reader, and the chooser tree is taken from the defect tree
   * model with type 9 and indexed into new id and name tables.
   */
  private ListDisplayPanel2 createDefectsPanel() {

    Node defectsNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestDefects(0, "" + item.getId())).getFirstChild();
    FilterableTreeNode sourceNode=ObjectTreeManager.copyTree((short)9,AppSettings.getDefectTreeModel());
    Hashtable sourceId=new Hashtable();
    Hashtable sourceName=new Hashtable();
    ObjectTreeManager.indexTree(sourceNode, sourceId, sourceName);
    defectsPanel=new ListDisplayPanel2(this, 
                                                  null, 
                                                  sourceNode,
                                      sourceId,  
                                                  sourceName,
                                                  defectsNode);
    return defectsPanel;
  }


  /**
   * Same pattern as the defects panel, using the asset tree model with type 12 and also passing
   * the test's lock state.
   */
  private TestAssetDisplayPanel createAssetsPanel() {

    Node assetsNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestAssets("" + item. getId())).getFirstChild();
    FilterableTreeNode sourceNode=ObjectTreeManager.copyTree((short)12,AppSettings.getAssetTreeModel());
    Hashtable sourceId=new Hashtable();
    Hashtable sourceName=new Hashtable();
    ObjectTreeManager.indexTree(sourceNode, sourceId, sourceName);
    assetsPanel=new TestAssetDisplayPanel(this, 
                                                      null, 
                                                      sourceNode,
                                      sourceId,  
                                                      sourceName,
                                                      assetsNode,
                                                     item.isLocked());
    return assetsPanel;
  }
  
  
  /**
   * The campaign tree uses type 8, the value historyForm's campaign anchor column carries as its
   * treeType.
   */
  private RequirementListPanel createCampaignsPanel() {

    Node campaignsNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestCampaigns("" + item.getId())).getFirstChild();
    FilterableTreeNode sourceNode=ObjectTreeManager.copyTree((short)8,AppSettings.getCampaignTreeModel());
    Hashtable sourceId=new Hashtable();
    Hashtable sourceName=new Hashtable();
    ObjectTreeManager.indexTree(sourceNode, sourceId, sourceName);
    campaignsPanel=new RequirementListPanel(this, 
                                                      null, 
                                                      sourceNode,
                                      sourceId,  
                                                      sourceName,
                                                      campaignsNode);
    return campaignsPanel;
  }
  

  
  /**
   * Assembles up to three sections, each left null when its permission is missing: SUTs with 614,
   * scripts with 616, and specifications with 615 only when the specification-in-lifecycle setting
   * is on. The reader calls take a Vector of ids, which here holds only this test's id as a
   * string.
   */
  private CoverageTestPanel createCoveragePanel() {

    SutTreeDisplayPanel sutPanel=null;
    CoverageSection scriptPanel=null;
    TestSpecPanel featurePanel=null;

    Vector testId=new Vector();
    testId.add("" +  item. getId());

    if ( AppSettings. hasPermission( 614)) {
    
      Node sutListNode=CXmlDocumentFactory.createXMLDoc(
                          ServiceLocator.getReader().getTestsSuts(testId)).getFirstChild();
      FilterableTreeNode sutTree=ObjectTreeManager.copyTree((short)2,AppSettings.getSutTreeModel());
      Hashtable sutId=new Hashtable();
      Hashtable sutName=new Hashtable();
      ObjectTreeManager.indexTree(sutTree, sutId, sutName);
      sutPanel=new SutTreeDisplayPanel(this, null, sutTree, sutId, sutName, sutListNode);
    }
    if ( AppSettings. hasPermission(616)) {
      
      Node scriptNodes=CXmlDocumentFactory.createXMLDoc
                          (ServiceLocator.getReader().getTestsScripts(0, testId)).getFirstChild();   
      FilterableTreeNode scriptTree=ObjectTreeManager.copyTree((short)4,AppSettings.getRequirementTreeModel());
      Hashtable scriptId=new Hashtable();
      Hashtable scriptName=new Hashtable();
      ObjectTreeManager.indexTree(scriptTree, scriptId, scriptName);
      // The same setting chooses between SelectedNodesPanel and FilterTreePanel for the script
      // section; both are held in a CoverageSection variable.
      if(AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
        scriptPanel=new SelectedNodesPanel(this, null, scriptTree, scriptId, scriptName, scriptNodes);
      } else {
        scriptPanel=new FilterTreePanel(this, null, scriptTree, scriptId, scriptName, scriptNodes);
      }
    }
    if ((AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) && AppSettings.hasPermission(615)) {

      Node featureNodes=CXmlDocumentFactory.createXMLDoc(
                            ServiceLocator.getReader().getTestsSpecifications(testId)).getFirstChild();
      FilterableTreeNode featureTree=ObjectTreeManager.copyTree((short)5,AppSettings.getSpecificationTreeModel());                      
      Hashtable featureId=new Hashtable();
      Hashtable featureName=new Hashtable();
      ObjectTreeManager.indexTree(featureTree, featureId, featureName);
      featurePanel=new TestSpecPanel(this, null, featureTree, featureNodes, featureId, featureName);
    }

    // CoverageTestPanel receives the sections as they are, null ones included.
    coveragePanel=new CoverageTestPanel(this, null, sutPanel, scriptPanel, featurePanel);
    return coveragePanel;
  }


  /**
   * Reads the attachment list for table_test rows of type test with this id, plus a footer, and
   * passes the short codes 7 and 6. The value 6 is also passed as a string to getChanges,
   * getDiscussion and insertChange, and as a short to ChangesPanel.
   */
  private AttachmentsPanel createAttachmentsPanel() {

    Node attachmentNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttachments("table_test", "test", "" + item.getId())).getFirstChild();
    Node footerNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestAttachmentFooter(""+item.getId())).getFirstChild();
    attachmentsPanel=new AttachmentsPanel(this,
                                          attachmentNode,
                                          footerNode,
                                          ((short)7),
                                          ((short)6)
                                         );
    return attachmentsPanel;
  }


  /**
   * The panel is built from the first child of the XML that getTestRevisions returns for this id.
   */
  private AttachmentRevisionsPanel createRevisionsPanel() {

    Node removedAttachmentsNode= CXmlDocumentFactory.createXMLDoc (
              ServiceLocator.getReader().getTestRevisions ("" + item. getId ())) .getFirstChild();
    revisionsPanel=new AttachmentRevisionsPanel(this, removedAttachmentsNode);
    return revisionsPanel;
  }


  /**
   * The change list is requested with code 6, this id and the current localization.
   */
  private ChangesPanel createChangesPanel() {

    Node changesNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getChanges("6", ""+item.getId(), AppSettings.localization)).getFirstChild();
    changesPanel=new ChangesPanel(this, changesNode, ((short)6));
    return changesPanel;
  }
  

  /**
   * Unlike the changes request, the discussion request also carries the current user id.
   */
  private DiscussionPanel createDiscussionPanel() {

    Node discoursesNode=CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDiscussion("6", ""+item.getId(), AppSettings.currentUserId, AppSettings.localization)).getFirstChild();
    discussionPanel=new DiscussionPanel(this, discoursesNode);
    return discussionPanel;
  }

  

  /**
   * Releases each subpanel that was built; the null checks cover tabs skipped for lack of
   * permission or never opened in showIcons mode.
   */
  @Override
  public void cleanup() {

    if (detailsPanel!=null)        detailsPanel.      release();
    if (scopePanel!=null)          scopePanel.        release();
    if (authorPanel!=null)         authorPanel.       release();
    if (developerPanel!=null)      developerPanel.    release();
    if (attributesPanel!=null)     attributesPanel.   release();
    if (defectsPanel!=null)        defectsPanel.      release();
    if (coveragePanel!=null)       coveragePanel.     release();
    if (assetsPanel!=null)         assetsPanel.       release();
    if (attachmentsPanel!=null)    attachmentsPanel.  release();
    if (revisionsPanel!=null)      revisionsPanel.    release();
    if (changesPanel!=null)        changesPanel.      release();
    
    if (testcasesPanel!=null)        testcasesPanel.      release();
    if (stepsPanel!=null)            stepsPanel.          release();
    if (historyPanel!=null)          historyPanel.        release();
  }


  /**
   * Dereferences detailsPanel without a null check; scopePanel exists only when permission 605
   * was held or its tab was opened, and is skipped otherwise.
   */
  @Override
  public HashSet getComponentsBeingEdited() {

    HashSet editingSet=new HashSet();
    // Entries that appear in both sources are kept once, because the result is a HashSet.
    editingSet.addAll(detailsPanel.getMissingFields());
    if (scopePanel!=null) editingSet.addAll(scopePanel.getAllNodes());
    return editingSet;
  }


  /**
   * Refreshes the same two panels that getComponentsBeingEdited reads, with the same null check on
   * scopePanel.
   */
  @Override
  public void resetComponentsBeingEdited() {

    detailsPanel.refresh();
    if (scopePanel!=null) scopePanel.refresh();
  }

  /**
   * Each reload method rebuilds one subpanel into its field on the current thread and then queues,
   * with invokeLater, a task that receives this object. The task runs after the current event
   * completes, when the field already holds the new panel.
   */
  public void reloadAuthor() {
    authorPanel=createAuthorPanel();
    SwingUtilities.invokeLater(new TabRefreshTask10(this));
  }
  
  
  /**
   * Developer counterpart of reloadAuthor; it queues an OptionalTabUpdater.
   */
  public void reloadDeveloper() {
    developerPanel=createDeveloperPanel();
    SwingUtilities.invokeLater(new OptionalTabUpdater(this));
  }  
  
  
  /**
   * Reads the header checkbox of the current attributes panel before rebuilding it, so
   * attributesPanel must already exist. The new panel's checkbox is cleared when deselectOption is
   * true, or set to the saved state otherwise, and then toggleUnselectedNodesTest is applied.
   * Example: with the box ticked and deselectOption false, the new panel starts ticked.
   */
  public void refreshAttributes(boolean deselectOption) {

    boolean state=attributesPanel.getHeaderEditor().getCheckBox().isSelected();
    attributesPanel=createAttributesPanel();
    if (deselectOption) {
      attributesPanel.getHeaderEditor().getCheckBox().setSelected(false);
      PanelNavigator.toggleUnselectedNodesTest(attributesPanel, attributesPanel.getHeaderEditor().getCheckBox());
    } else {
      attributesPanel.getHeaderEditor().getCheckBox().setSelected(state);
      PanelNavigator.toggleUnselectedNodesTest(attributesPanel, attributesPanel.getHeaderEditor().getCheckBox());
    }
    SwingUtilities.invokeLater(new TabRefreshTask20(this));
  }
  
  
  /**
   * stateChanged also uses this for the lazy Coverage load, and leaves placing the panel to the
   * queued task.
   */
  public void reloadCoverage() {
    coveragePanel=createCoveragePanel();
    SwingUtilities.invokeLater(new TabSwitchTask2(this));
  }

  
  public void reloadDefects() {
    defectsPanel=createDefectsPanel();
    SwingUtilities.invokeLater(new TabRefreshTask9(this));
  }
  
  
  /**
   * Also used by stateChanged when the Assets placeholder is first selected.
   */
  public void reloadAssets() {
    assetsPanel=createAssetsPanel();
    SwingUtilities.invokeLater( new ItemTabsRefresher  (this));
  }


  /**
   * Also used by stateChanged when the Attachments placeholder is first selected.
   */
  public void reloadAttachments() {
    attachmentsPanel=createAttachmentsPanel();
    SwingUtilities.invokeLater( new TabIndexUpdater        (this));  
  }


  /**
   * Also used by stateChanged when the Changes placeholder is first selected.
   */
  public void reloadChanges() {
    changesPanel=createChangesPanel();
    SwingUtilities.invokeLater(new TabRefreshTask2(this));
  }

  
  /**
   * Rebuilds only the discussion panel; stateChanged calls it for the lazy Discussion load.
   */
  @Override
  public void refresh() {
    
    discussionPanel=createDiscussionPanel();
    SwingUtilities.invokeLater(new TabRefreshTask11(this));
  }


  @Override
  public Node getRootNode() {

    return null;
  }


  /**
   * Fills the case index tables first and then the execution tables. It then asks the reader for
   * results limited by caseFilter and execFilter and returns the root element of that XML.
   * buildResultsPanel hands these same tables to the results panels together with the node
   * returned here.
   */
  @Override
  public Node getSourceNode() {

    retrieveTestcaseListCustomFields
            (          caseTableFilter(),
                       caseIdIndex,     caseNameIndex,
                       caseNodeIndex,   caseStatusIndex,
                       caseOwnerIndex
            );
    retrieveTestcaseListParams
            (          caseFilter() , execIdIndex,   execStatusIndex,
                       execParamIndex
            );
    return CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getResults(
                       
            caseFilter() , execFilter()
    )).getFirstChild();
  }


  /**
   * W, X, Y and H return null. Z, A and B return the execution tables, and C through G return the
   * case tables; these are the same instances passed to the results panels.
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
    return execIdIndex;
  }


  @Override
  public Hashtable getTableA() {
    return execStatusIndex;
  }


  @Override
  public Hashtable getTableB() {
    return execParamIndex;
  }


  @Override
  public Hashtable getTableC() {
    return caseIdIndex;
  }


  @Override
  public Hashtable getTableD() {
    return caseNameIndex;
  }


  @Override
  public Hashtable getTableE() {
    return caseNodeIndex;
  }


  @Override
  public Hashtable getTableF() {
    return caseStatusIndex;
  }


  @Override
  public Hashtable getTableG() {
    return caseOwnerIndex;
  }


  @Override
  public Hashtable getTableH() {
    return null;
  }

  /**
   * Sets the freeze status of this test's table_test row to 1 through the updater. A negative
   * result prompts a restart and returns before anything is logged. On success it records a change
   * with codes 6 and 94, a timezoned timestamp and the current user, then refreshes the main
   * content panel.
   */
  @Override
  public void refreshView() {

    if (!( ServiceLocator.getUpdater().updateFreezeStatus
                ("table_test",
                      "test_id",
                            ""+(item).getId() ,
                                 "1" ) >=0
    )) {
      ErrorHandler2. promptRestartOnSqlError();
      return;
    }
    Calendar now=CCalendarUtils.getTimezonedInstance();
    ServiceLocator.getInserter().insertChange("6", 
                                        ""+(item).getId(), 
                          CCalendarUtils. calendarToString(now),
                              ""+AppSettings.currentUserId,
                                          "94",                              
                                          "");
    AppSettings.contentPanel.refresh();
  }

  
  /**
   * Mirrors refreshView but writes 0 and logs code 95; logging still happens only after a
   * non-negative update result.
   */
  @Override
  public void expandNode   (  ) {

    if (!(   ServiceLocator.getUpdater().updateFreezeStatus

                ("table_test",
                      "test_id",
                            ""+(item).getId() ,
                                "0" )  >=0
    )) {
      ErrorHandler2. promptRestartOnSqlError();
      return;
    }
    Calendar now=CCalendarUtils.getTimezonedInstance();
    ServiceLocator.getInserter().insertChange("6", 
                                        ""+(item).getId(), 
                          CCalendarUtils. calendarToString(now),
                              ""+AppSettings.currentUserId,
                                          "95",                              
                                          "");
    AppSettings.contentPanel.refresh();
  }

  
  @Override
  public void collapseNode (  ) {
    PanelNavigator.showSignatureDialog((TreeNodeActions)this);
  }

  
  @Override
  public void selectNode   (  ) {
    PanelNavigator.showCheckSignatureDialog((TreeNodeActions)this);
  }


  /**
   * Returns the details XML text from getTestDetailsXml, built from the same id, lock and timetag
   * arguments that createDetailsPanel uses.
   */
  @Override
  public String getLabel() {
    return ServiceLocator.getReader().getTestDetailsXml( "" + item.getId(), item.isLocked(), AppSettings.localization, "" + AppSettings.currentTimetagId);
  }

  
  /**
   * Fetched from the reader on every call, with nothing cached here.
   */
  @Override
  public String getDescription() {
    return ServiceLocator.getReader().getTestDescription( "" + item.getId());
  }


  @Override
  public boolean isLocked() {
    return (item).isLocked();  
  }
  
  
  /**
   * These SQL fragments are built by concatenating the numeric item id. For id 42, caseFilter
   * gives case_id IN (SELECT case_id FROM table_case WHERE test_id=42) followed by a space.
   * caseFilter leaves case_id unqualified, while execFilter and caseTableFilter prefix it with
   * table_exec and table_case.
   */
  public String caseFilter(){
    return  "" +
      "case_id IN " +
                "(SELECT case_id FROM table_case WHERE test_id=" + item.getId() +") "
      ;
  }
  
  
  public String execFilter(){
    return "table_exec.case_id IN " +
                   "(SELECT case_id FROM table_case WHERE test_id=" + item.getId() +") "
     ;
   }
    
  
  public String caseTableFilter(){
    return "table_case.case_id IN " +
                   "(SELECT case_id FROM table_case WHERE test_id=" + item.getId() +") "
     ;
   }

  
  /**
   * Handles both panes and tells them apart by identity. For the top pane it saves the index for
   * the next panel's constructor and, in showIcons mode, swaps a Box.Filler placeholder for the
   * real panel chosen by the tab's localized title. A tab that already holds a panel is left
   * alone, so selecting a loaded tab again rebuilds nothing. For the results sub-tabs it only
   * saves the index.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    
    JTabbedPane tabSource=((JTabbedPane)e.getSource());
    // Casting the source to JTabbedPane holds, because this class adds this listener only to tabs
    // and resultsTabs.
    if (tabSource==tabs) {
      AppSettings.screenshotCount=tabSource.getSelectedIndex();  
    if (AppSettings.showIcons) {
      
      int index=tabSource.getSelectedIndex();

      // tabs are filled lazily: a placeholder glue is replaced by the real panel on first selection
      if ( (tabSource.getComponentAt(index) instanceof Box.Filler)) {

        // The title read here selects the builder below and appears in the level-3 trace line.
        String tabName=tabSource.getTitleAt(index);
        final String  TRACE_HEADER       =      "[panel         ]  "; 
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, TRACE_HEADER, "======> \"" + tabName + "\" loading from " + this.getClass().getName() + "...");
        // Listeners are removed during the swap so that change events raised while building or
        // setting the new component do not re-enter this method; this listener is added back at
        // the end of the branch.
        CUtils.removeAllListeners(tabSource);

        if (tabName.equals(AppSettings.localization.getTerm("label.Details"))) {

          tabSource.setComponentAt( index, createDetailsPanel().getPanel());
        } else if (tabName.equals(AppSettings.localization.getTerm("label.Scope"))) {

          tabSource.setComponentAt( index, createScopePanel().getPanel());
        } else if (tabName.equals(AppSettings.localization.getTerm("label.Assigned_to"))) {

          // Rebuilds the nested author and developer pane the same way buildTabs does in non-icon
          // mode, then puts it in place of the placeholder.
          assignedToTabs=new JTabbedPane();
          assignedToTabs.setBorder(AppSettings.cellBorder);
          if ( AppSettings. hasPermission(607 )) assignedToTabs.addTab(AppSettings.localization.getTerm("label.Author"),    null,
              createAuthorPanel().getPanel(),                AppSettings.localization.getTerm("tooltip.item._get", "label.the_author"));
          if ( AppSettings. hasPermission(619 )) assignedToTabs.addTab(AppSettings.localization.getTerm("label.Developer"), null,
              createDeveloperPanel().getPanel(),             AppSettings.localization.getTerm("tooltip.item._get", "label.the_developer"));
          JPanel assignedToPanel=new JPanel(new BorderLayout());
          assignedToPanel.setBorder(AppSettings.cellBorder);
          assignedToPanel.add(assignedToTabs);
          tabSource.setComponentAt( index, assignedToPanel);
        } else if (tabName.equals(AppSettings.localization.getTerm("label.Coverage"))) {

          // The Coverage, Assets, Attachments, Changes and Discussion branches go through reload
          // methods. Those methods assign the field and leave the tab update to the queued task
          // instead of calling setComponentAt here.
          reloadCoverage();             
        } else if (tabName.equals(AppSettings.localization.getTerm("element.Campaigns"))) {

          tabSource.setComponentAt( index, createCampaignsPanel().getPanel());
        } else if (tabName.equals(AppSettings.localization.getTerm("label.Results"))) {

          // Rebuilding replaces resultsTabs and restores its saved sub-tab.
          tabSource.setComponentAt( index, buildResultsPanel());
        } else if (tabName.equals(AppSettings.localization.getTerm("element.Defects"))) {

          tabSource.setComponentAt( index, createDefectsPanel().getPanel());
        } else if (tabName.equals(AppSettings.localization.getTerm("label.Dependencies"))) {

          tabSource.setComponentAt( index, createDependenciesPanel().getPanel());
        } else if (tabName.equals(AppSettings.localization.getTerm("element.Attributes"))) {

          tabSource.setComponentAt( index, createAttributesPanel().getPanel());
        } else if (tabName.equals(AppSettings.localization.getTerm("element.Assets"))) {

          reloadAssets();             
        } else if (tabName.equals(AppSettings.localization.getTerm("label.Attachments"))) {

          reloadAttachments();

        } else if (tabName.equals(AppSettings.localization.getTerm("label.Revisions"))) {
          tabSource.setComponentAt( index, createRevisionsPanel().getPanel());
        } else if (tabName.equals(AppSettings.localization.getTerm("label.Changes"))) {

          reloadChanges();
        } else if (tabName.equals(AppSettings.localization.getTerm("label.Discussion"))) {

          refresh();
        }
        tabSource.addChangeListener(this);
        printTabbedPanecontent(tabSource);
      }
     }
    } else if (tabSource==resultsTabs) {
      AppSettings.decimalPlaces=tabSource.getSelectedIndex();
    }
  }


  /**
   * Non-null once the constructor has run, since buildTabs always builds Details.
   */
  public TestEditPanel getDetailsPanel() {
    return detailsPanel;
  }


  /**
   * Null when permission 605 was not held while the tabs were built, because the Scope tab is then
   * never added.
   */
  public ListDisplayPanel getScopePanel() {
    return scopePanel;
  }
  

}
