/*
 * Builds the tabbed view for one requirement: a header, a toolbar driven by permissions, and tabs
 * for details, coverage, related requirements, results, defects, attachments, revisions, changes
 * and discussion, each filled from XML fetched through ServiceLocator.getReader(). When
 * AppSettings.showIcons is false, each tab's content is built up front. When it is true, every tab
 * except Details and the info-label fallbacks starts as Box glue, and stateChanged swaps in the
 * real panel the first time that tab is selected. The Results tab holds a second tabbed pane whose
 * Tests, Testcases and Steps panels share Hashtable lookup tables; getRootNode and getSourceNode
 * fill these tables before fetching results, and the getTable accessors hand them back. Selected
 * tab indexes are kept in AppSettings so the next panel reopens at the same position.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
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
 * Acts as the ChangeListener for both mainTabs and testsTabs; stateChanged tells the two apart by
 * comparing the event source by identity.
 */
public class RequirementTabsPanel extends ResultsTabsPanel
                                   implements TreeNodeActions, Refreshable,
                                              NodeTableSource,
                                              TreeTableNodeHolder,
                                              ChangeListener {


  /**
   * Taken from the tree node's user object in the constructor; the cast throws ClassCastException
   * if the node holds another type.
   */
  public final RequirementNode requirement;

  /**
   * Copied from requirement.getId() once; the SQL filter builders and the results queries use this
   * copy, while the other builders call requirement.getId() again.
   */
  private final int             requirementId;


  /**
   * Assigned from buildMainTabs; stateChanged compares the event source against this reference to
   * pick the main-tab branch.
   */
  final JTabbedPane             mainTabs;
  RequirementDetailsPanel2      detailsPanel;

  CoverageDisplayPanel2         coveragePanel;

  /**
   * Replaced by a new pane each time buildResultsPanel runs, including the lazy rebuild from
   * stateChanged; the identity check in stateChanged always uses the latest one.
   */
  private JTabbedPane           testsTabs;
  private TestResultsPanel      testResultsPanel;
  private TestcasesResultsPanel testcasesResultsPanel;
  private StepsPanel      stepsPanel;

  private CoverageSection     relatedPanel;

  ListDisplayPanel2             defectsPanel;

  AttachmentsPanel              attachmentsPanel;
  ChangesPanel                  changesPanel;
  private AttachmentRevisionsPanel revisionsPanel;

  DiscussionPanel               discussionPanel;



  // tables

  Hashtable testAttributesA       = new Hashtable();
  /**
   * Together with testAttributesA, these three tables receive test attributes from
   * retrieveTestListAttributes in getRootNode; getTableW, getTableX and getTableY return these
   * same instances.
   */
  Hashtable testAttributesB       = new Hashtable();
  Hashtable testAttributesC       = new Hashtable();

  /**
   * Filled by retrieveTestListCustomFields in getRootNode and passed by reference into
   * TestResultsPanel, so the panel sees whatever getRootNode loaded before it was built.
   */
  Hashtable testCustomFieldsA     = new Hashtable();
  Hashtable testCustomFieldsB     = new Hashtable();
  Hashtable testCustomFieldsC     = new Hashtable();
  Hashtable testCustomFieldsD     = new Hashtable();
  Hashtable testCustomFieldsE     = new Hashtable();

  /**
   * Filled by retrieveTestListDefects in getRootNode and returned by getTableH.
   */
  Hashtable testDefects           = new Hashtable();

  /**
   * Filled in getSourceNode using caseIdTableFilter, then shared by TestcasesResultsPanel and
   * StepsPanel; getTableC through getTableG return them.
   */
  Hashtable testcaseCustomFieldsA = new Hashtable();
  Hashtable testcaseCustomFieldsB = new Hashtable();
  Hashtable testcaseCustomFieldsC = new Hashtable();
  Hashtable testcaseCustomFieldsD = new Hashtable();
  Hashtable testcaseCustomFieldsE = new Hashtable();

  /**
   * Filled in getSourceNode using caseIdFilter and returned by getTableZ, getTableA and getTableB.
   */
  Hashtable testcaseParamsA       = new Hashtable();
  Hashtable testcaseParamsB       = new Hashtable();
  Hashtable testcaseParamsC       = new Hashtable();



  /**
   * Loaded once in the constructor; only their sizes are used, compared against
   * getMaxResultsItemsAutoGenerated to decide whether results load without being asked.
   */
  Vector testIds, testcaseIds;
  /**
   * One testcase results tree shared by the Testcases and Steps panels; while it is null, the lazy
   * path in stateChanged may fetch it, and once set it is reused.
   */
  Node testcasesNode    = null;

  /**
   * Set as a side effect of buildMainTabs; stateChanged checks it again before building the
   * Results panel lazily.
   */
  boolean resultsTabAvailable = false;
  boolean discussionEnabled   = false;
  
  
  
  // constructor and builders

  public RequirementTabsPanel( FilterableTreeNode treeNode )
  {
    super( treeNode );
    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder( AppSettings.headerBorder );

    // requirement must be set before HeaderBar and buildToolbar run, because both read it.
    this.requirement = (RequirementNode) treeNode.getUserObject();

    panelHeaderbar = new HeaderBar( requirement );

    this.requirementId  =  requirement.getId();

    // Both id lists must exist before buildMainTabs, since buildResultsPanel reads their sizes
    // when showIcons is false.
    this.testIds        =  ServiceLocator.getReader().getTestIds(  0,  requirementId );
    this.testcaseIds    =  ServiceLocator.getReader().getTestcaseIds(  0,  requirementId );

    panelToolbar = buildToolbar();
    mainTabs     = buildMainTabs( treeNode );

    JPanel mainPanel = new JPanel(  new BorderLayout()  );
    mainPanel.add( panelToolbar.getPanel(), BorderLayout.NORTH  );
    mainPanel.add( mainTabs,      BorderLayout.CENTER );

    core.add( panelHeaderbar.getLabel(), BorderLayout.NORTH );
    core.add( mainPanel, BorderLayout.CENTER );

    // The listener is attached only after all tabs exist, so adding them does not run
    // stateChanged; the restore below does run it whenever the stored index differs from the
    // current selection, which lazy-loads that tab when showIcons is true.
    mainTabs.addChangeListener(this);

    try{
      // An index past the last tab throws IndexOutOfBoundsException, which is swallowed, leaving
      // the first tab selected. Because tabs depend on permissions, a stored index can name a
      // different tab here: index 3 is Results when permission 412 adds Related Requirements, but
      // is Defects (given 410) when it does not.
      mainTabs.setSelectedIndex( AppSettings.tabCount );
    }catch( Exception xce ){}
  }






  /**
   * Builds 25 long masks, one per toolbar group, and hands them to FilterPanel; a group no rule
   * touches stays 0. For an unlocked, frozen, signed requirement with 403, 414 and 416 granted,
   * group 23 goes 1, then 5, then 7, stays 7 after the second or, then becomes 15.
   */
  private FilterPanel buildToolbar() {
    // button masks, indexed by toolbar group
    long[] filterBoxes = new long[ 25 ];

    if ( AppSettings.hasPermission( 403 ) && !requirement.isLocked() ) {
      // Bit 4 can be set by both this block and the next, so it is or-ed in and stays a single
      // bit whichever blocks run.
      filterBoxes[ 23 ] += 1L;
      filterBoxes[ 23 ] |= 4L;
    }

    if ( AppSettings.hasPermission( 414 ) && requirement.isFrozen() ) {
      filterBoxes[ 23 ] += 2L;
      filterBoxes[ 23 ] |= 4L;
    }

    if ( AppSettings.hasPermission( 416 ) && requirement.isSigned() )
      filterBoxes[ 23 ] += 8L;

    // With permission 402, locked requirements get bit 64 in group 6 and bit 1 in group 13. Only
    // the unlocked branch adds bit 32 in group 11 and, with 451, bit 128 in group 9.
    if ( requirement.isLocked() ) {
      if ( AppSettings.hasPermission( 402 ) ) {
        filterBoxes[ 6  ] += 64L;
        filterBoxes[ 13 ] += 1L;
      }

      if ( AppSettings.hasPermission( 451 ) ) {
      }
    }else {
      if ( AppSettings.hasPermission( 402 ) ) {
        filterBoxes[ 6  ] += 64L;
        filterBoxes[ 11 ] += 32L;
        filterBoxes[ 13 ] += 1L;
      }

      if ( AppSettings.hasPermission( 451 ) )
        filterBoxes[ 9 ] += 128L;
    }

    return new FilterPanel( this, filterBoxes );
  }


  /**
   * Adds tabs in a fixed order, skipping any whose permission is missing. stateChanged dispatches
   * by localized title rather than index, so skipped tabs do not shift its dispatch. Also sets
   * resultsTabAvailable and discussionEnabled as side effects.
   */
  private JTabbedPane buildMainTabs( FilterableTreeNode treeNode ) {
    JTabbedPane mainTabs = new JTabbedPane();
    mainTabs.setFont( AppSettings.normalPlainFont );
    mainTabs.setForeground( IConstantsStyle.COLOR_VERY_DARK_BLUE );
    mainTabs.setBorder( AppSettings.panelBorder );

    // Details is built eagerly whatever showIcons says, so detailsPanel is set once construction
    // finishes; getComponentsBeingEdited and resetComponentsBeingEdited rely on that.
    mainTabs.addTab( AppSettings.localization.getTerm("label.Details"),  null,  buildDetailsPanel().getMainPanel()
    ,AppSettings.localization.getTerm("tooltip.item._get","label.some_details")
    );

    // Box.createGlue() returns a Box.Filler, which stateChanged recognises as a tab not yet loaded
    // and replaces with the built panel on first selection.
    mainTabs.addTab( AppSettings.localization.getTerm("label.Coverage"),  null,  AppSettings.showIcons?
                          Box.createGlue() : buildCoveragePanel().getMainPanel()
    ,AppSettings.localization.getTerm("tooltip.item._get","label.the_coverage_details")
    );

    if ( AppSettings.hasPermission( 412 ) ) {
      mainTabs.addTab( AppSettings.localization.getTerm("label.Related_Requirements"),  null,  AppSettings.showIcons?
                             Box.createGlue() : buildRelatedPanel().getMainPanel()
      ,AppSettings.localization.getTerm("tooltip.item._get","label.the_relationships")
      );
    }

    // The Results tab holds real content only when the ZENRANO_ALM plugin is present and at least
    // one of permissions 417, 418 or 419 is granted; otherwise an info label is shown in its
    // place.
    resultsTabAvailable =
           AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null
        && ( AppSettings.hasPermission( 417 )
                   || AppSettings.hasPermission( 418 )
                   || AppSettings.hasPermission( 419 )
           );

    if( resultsTabAvailable ) {
      mainTabs.addTab( AppSettings.localization.getTerm("label.Results"),  null, (!AppSettings.showIcons? buildResultsPanel(): Box.createGlue())
      ,AppSettings.localization.getTerm("tooltip.item._get","label.the_results")
      );
    }
    else {
      // The first InfoLabel argument is true exactly when the ZENRANO_ALM plugin is missing, and
      // false when only the permissions are lacking.
      InfoLabel empty = new InfoLabel(
                         AppSettings.pluginVersions.get( "ZENRANO_ALM" ) == null
      ,AppSettings.localization.getTerm( "ads.info.results_at_requirement_level",AppSettings.buildCodeOne)
      ,true
      ,true
      );

      // The fallback is a plain JPanel, not a Box.Filler, so stateChanged leaves this tab as it is
      // when it is selected.
      JPanel emptyPanel = new JPanel( new BorderLayout() );
      emptyPanel.add( empty.getLabel(), BorderLayout.NORTH );

      mainTabs.addTab( AppSettings.localization.getTerm("label.Results"),  null, emptyPanel
      ,AppSettings.localization.getTerm("tooltip.item._get","label.the_results")
      );
    }

    if ( AppSettings.hasPermission( 410 ) ) {
      mainTabs.addTab( AppSettings.localization.getTerm("element.Defects"),  null,  AppSettings.showIcons?
                                    Box.createGlue() : buildDefectsPanel().getMainPanel()
      ,AppSettings.localization.getTerm("tooltip.item._get","element.the_defects")
      );
    }

    if ( AppSettings.hasPermission( 408 ) ) {
      mainTabs.addTab( AppSettings.localization.getTerm("label.Attachments"),  null,  AppSettings.showIcons?
                              Box.createGlue() : buildAttachmentsPanel().getMainPanel()
      ,AppSettings.localization.getTerm("tooltip.item._get","label.the_attachments")
      );
    }

    // Revisions has no permission check and is added for every requirement.
    mainTabs.addTab( AppSettings.localization.getTerm("label.Revisions"),  null,  AppSettings.showIcons?
                           Box.createGlue() : buildRevisionsPanel().getMainPanel()
    ,AppSettings.localization.getTerm("tooltip.item._get","label.the_revisions")
    );

    if ( AppSettings.hasPermission( 103 ) ) {
      mainTabs.addTab( AppSettings.localization.getTerm("label.Changes"),  null,  AppSettings.showIcons?
                             Box.createGlue() : buildChangesPanel().getMainPanel()
      ,AppSettings.localization.getTerm("tooltip.item._get","label.the_changes")
      );
    }

    // Discussion needs showGrid, the ZENRANO_ALM plugin and permission 124; otherwise the tab shows
    // an info label instead.
    discussionEnabled = AppSettings.showGrid
                          && AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null
                          && AppSettings.hasPermission( 124 );

    if ( discussionEnabled ) {
      ImageIcon newMessage = null;
      // The message query runs even when showIcons defers the panel itself, so the tab icon is set
      // at build time. A reply containing the substring "name" gives the tab the EXCLAMATION_TREE
      // icon, any other reply gives no icon, and a null reply would throw NullPointerException at
      // contains.
      String contentTest = ( ServiceLocator.getReader().getNewMessages("" + requirement.getNodeType(),"" + requirement.getId(),AppSettings.currentUserId,AppSettings.localization) );
      if( contentTest.contains("name") )
        newMessage = ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE");

      mainTabs.addTab( AppSettings.localization.getTerm("label.Discussion"),  newMessage, AppSettings.showIcons?
                               Box.createGlue() : buildDiscussionPanel().getMainPanel()
      ,AppSettings.localization.getTerm("tooltip.item._get","label.the_discussion")
      );
    }
    else {
      InfoLabel empty = new InfoLabel(
                            AppSettings.pluginVersions.get( "ZENRANO_ALM" ) == null
      ,AppSettings.localization.getTerm( "ads.info.discussion",AppSettings.buildCodeOne)
      ,true
      ,true
      );

      JPanel emptyPanel = new JPanel( new BorderLayout() );
      emptyPanel.add( empty.getLabel(), BorderLayout.NORTH );

      mainTabs.addTab( AppSettings.localization.getTerm("label.Discussion"),  null, emptyPanel
      ,AppSettings.localization.getTerm("tooltip.item._get","element.the_discussion")
      );
    }

    return mainTabs;
  }

  

  /**
   * Fetches the details XML using the lock flag, localization and current timetag, and stores the
   * panel in detailsPanel as well as returning it, so both buildMainTabs and loadDetails leave the
   * field pointing at the latest panel.
   */
  private RequirementDetailsPanel2 buildDetailsPanel() {

    Node root = ServiceLocator.getReader().getRequirementDetails(
                                              "" + requirement.getId()
                                              ,requirement.isLocked()
                                              ,AppSettings.localization
                                              ,"" + AppSettings.currentTimetagId
                                              );
    detailsPanel = new RequirementDetailsPanel2( this, null,  root );

    return detailsPanel;
  }

  public RequirementDetailsPanel2 getDetailsPanel()
  {
    return detailsPanel;
  }

  /**
   * Each of the three sections is built only when its permission allows, and the specification
   * section also needs specification-in-lifecycle enabled; a section that is not built stays null.
   * Every section fetches its XML with the same params and timetag, takes a tree from
   * ObjectTreeManager.copyTree for the matching AppSettings model, and indexes it into two fresh
   * Hashtables before building its panel.
   */
  private CoverageDisplayPanel2 buildCoveragePanel() {
    Node root;
    RequirementTreePanel reqs = null;
    SpecificationTreePanel specs = null;
    CoverageSection runs = null;

    // params holds the single requirement id as a string, the form the three coverage queries
    // take.
    Vector params = new Vector();
    params.add( "" + requirement.getId() );

      if( AppSettings.hasPermission( 405 ) ) {
        root = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getCoverageRequirements( 0, params, "" + AppSettings.currentTimetagId ) ).getFirstChild();
        FilterableTreeNode treeA = ObjectTreeManager.copyTree( (short) 2, AppSettings.getSutTreeModel() );
        Hashtable tableB = new Hashtable();
        Hashtable tableC = new Hashtable();
        ObjectTreeManager.indexTree( treeA, tableB, tableC );
        reqs = new RequirementTreePanel( this, null, treeA, root, tableB, tableC );
      }

      if( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() )
        if( AppSettings.hasPermission( 406 ) ) {
         root = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getCoverageSpecifications( 0, params, "" + AppSettings.currentTimetagId ) ).getFirstChild();
          FilterableTreeNode treeA = ObjectTreeManager.copyTree( (short) 5, AppSettings.getSpecificationTreeModel() );
          Hashtable tableB = new Hashtable();
          Hashtable tableC = new Hashtable();
          ObjectTreeManager.indexTree( treeA, tableB, tableC );
          specs = new SpecificationTreePanel( this, null, treeA, root, tableB, tableC );
        }

      if( AppSettings.hasPermission( 407 ) ) {
        root = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getCoverageTests( 0, params, "" + AppSettings.currentTimetagId ) ).getFirstChild();
        FilterableTreeNode treeA = ObjectTreeManager.copyTree( (short) 7, AppSettings.getTestTreeModel() );
        Hashtable tableB = new Hashtable();
        Hashtable tableC = new Hashtable();
        ObjectTreeManager.indexTree( treeA, tableB, tableC );

        // The run section uses the same lifecycle flag as the specification section: SutTestPanel
        // when it is enabled, RequestPanel otherwise.
        if( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() )
          runs = new SutTestPanel( this, null, treeA, tableB, tableC, root );
        else
          runs = new RequestPanel( this, null, treeA, tableB, tableC, root );
      }

      // Any of reqs, specs or runs may be null here when its permission or the lifecycle flag was
      // missing.
      coveragePanel = new CoverageDisplayPanel2( this, null, reqs, specs, runs );

      return coveragePanel;
    }

  /**
   * Follows the coverage pattern with the requirement tree model. It stores relatedPanel so
   * cleanup can release it, and stateChanged calls it directly and swaps its main panel into the
   * tab.
   */
  private CoverageSection buildRelatedPanel() {
    Vector params = new Vector();
    params.add( "" + requirement.getId() );
    Node root = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getRelatedRequirements( 0, params, "" + AppSettings.currentTimetagId ) ).getFirstChild();

    FilterableTreeNode treeA = ObjectTreeManager.copyTree( (short) 4, AppSettings.getRequirementTreeModel() );

    Hashtable tableB = new Hashtable();
    Hashtable tableC = new Hashtable();
    ObjectTreeManager.indexTree( treeA, tableB, tableC );
    relatedPanel = new ObjectFilterPanel( this, null, treeA, root, tableB, tableC );

    return relatedPanel;
  }

  /**
   * Creates a new inner pane on each call. The Tests tab is filled right away. For example, with
   * the limit at 100 and 120 test ids, getRootNode is skipped, the test tables are not filled
   * here, and TestResultsPanel receives a null root.
   */
  public JPanel buildResultsPanel() {

    testsTabs = new JTabbedPane();
    testsTabs.setFont( AppSettings.normalPlainFont );
    testsTabs.setForeground( IConstantsStyle.COLOR_VERY_DARK_BLUE );

    if ( AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null ) {
      if ( AppSettings.hasPermission( 417 ) ) {
        Node result = null;
        if( testIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated() )
          result = getRootNode();

        testResultsPanel = new TestResultsPanel( this, result, testAttributesA, testAttributesB,  testAttributesC,
                                                 testCustomFieldsA, testCustomFieldsB,  testCustomFieldsC,  testCustomFieldsD, testCustomFieldsE,
                                                 testDefects );

        testsTabs.addTab(  AppSettings.localization.getTerm("element.Tests")  , null, testResultsPanel.getMainPanel()
                       ,AppSettings.localization.getTerm("tooltip.item._get","label.the_tests_results")
                       );
      }

      if ( AppSettings.hasPermission( 418 ) || AppSettings.hasPermission( 419 ) ) {
        if( testcaseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated() ) {
          // With showIcons true, testcasesNode is explicitly nulled so that the first Testcases or
          // Steps tab opened fetches it in stateChanged. Over the limit, the field is left as it
          // was, initially null.
          testcasesNode = AppSettings.showIcons? null : getSourceNode();
        }

        // Both panels are built from the same testcasesNode and testcase tables, so a single fetch
        // serves both. With showIcons true the panel objects are still constructed, but glue is
        // shown and stateChanged later replaces both the field and the tab content.
        if ( AppSettings.hasPermission( 418 ) ) {
          testcasesResultsPanel =
                    new TestcasesResultsPanel( this, testcasesNode, testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC, testcaseCustomFieldsD, testcaseCustomFieldsE,
                                                                    testcaseParamsA,  testcaseParamsB, testcaseParamsC );

          testsTabs.addTab(  AppSettings.localization.getTerm("element.Testcases")  , null,  AppSettings.showIcons? Box.createGlue() : testcasesResultsPanel.getMainPanel()
                       ,AppSettings.localization.getTerm("tooltip.item._get","label.the_testcases_results")
                       );
        }

        if ( AppSettings.hasPermission( 419 ) ) {
          stepsPanel =
                      new StepsPanel( this, testcasesNode, testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC, testcaseCustomFieldsD, testcaseCustomFieldsE,
                                                                 testcaseParamsA,  testcaseParamsB, testcaseParamsC );

          testsTabs.addTab(  AppSettings.localization.getTerm("label.Steps")  , null,  AppSettings.showIcons? Box.createGlue() : stepsPanel.getMainPanel()
                        ,AppSettings.localization.getTerm("tooltip.item._get","label.the_steps_results")
                        );
        }
      }
    }

    // The listener is registered only after the tabs are added, so adding them does not run
    // stateChanged; the restore below does run it.
    CUtils.removeAllListeners( testsTabs );
    testsTabs.addChangeListener( this );
    
    try{
      // Restoring AppSettings.itemCount runs stateChanged for testsTabs when it differs from the
      // current selection, which lazy-loads that sub-tab when showIcons is true; an out-of-range
      // index is caught and printed.
      testsTabs.setSelectedIndex( AppSettings.itemCount );
    }catch( Exception xce ){xce.printStackTrace();}

    JPanel resultsPanel = new JPanel( new BorderLayout() );
    resultsPanel.setBorder( AppSettings.wideBorder );
    resultsPanel.add( testsTabs, BorderLayout.CENTER );

    return resultsPanel;
  }

  /**
   * Fetches the requirement's defects, copies the defect tree model, indexes it into two fresh
   * tables and stores the result in defectsPanel for cleanup.
   */
  private ListDisplayPanel2 buildDefectsPanel() {
    Node root = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getRequirementDefects( "" + requirement.getId() ) ).getFirstChild();

    FilterableTreeNode treeA = ObjectTreeManager.copyTree( (short) 9, AppSettings.getDefectTreeModel() );

    Hashtable tableB = new Hashtable();
    Hashtable tableC = new Hashtable();
    ObjectTreeManager.indexTree( treeA, tableB, tableC );
    defectsPanel = new ListDisplayPanel2( this, null, treeA, tableB, tableC, root );

    return defectsPanel;
  }

  /**
   * Makes two queries, one for the attachment rows of this requirement and one for its attachment
   * links, and passes the first child of each to AttachmentsPanel.
   */
  private AttachmentsPanel buildAttachmentsPanel() {
    Node rootTable = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getAttachments( "table_req_int", "requirement", "" + requirement.getId() ) ).getFirstChild();

    Node rootList =  CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getAttachmentLinks( "" + requirement.getId() ) ).getFirstChild();

    attachmentsPanel = new AttachmentsPanel( this, rootTable, rootList, (short) 4, (short) 4 );

    return attachmentsPanel;
  }
  /**
   * Stores the panel in revisionsPanel, so cleanup releases it only after this has run.
   */
  private AttachmentRevisionsPanel buildRevisionsPanel() {
    Node rootTable = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getRequirementRevisions(""+requirement.getId()) ).getFirstChild();
    revisionsPanel = new AttachmentRevisionsPanel( this, rootTable );

    return revisionsPanel;
  }

  /**
   * Fetches the localized change history for this requirement and stores the panel in
   * changesPanel.
   */
  private ChangesPanel buildChangesPanel() {
    Node root = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getChanges( "4", "" + requirement.getId(), AppSettings.localization ) ).getFirstChild();
    changesPanel = new ChangesPanel( this, root, (short) 4 );

    return changesPanel;
  }

  /**
   * Fetches the messages for this requirement and current user, echoes the raw reply to standard
   * output, and parses it into the panel's root node.
   */
  private DiscussionPanel buildDiscussionPanel() {
    String contentTest = ( ServiceLocator.getReader().getMessages( "4","" + requirement.getId(),AppSettings.currentUserId,AppSettings.localization ) );
    System.out.println("- - - - - messages = " + contentTest);
    Node root = CXmlDocumentFactory.createXMLDoc( contentTest ).getFirstChild();
    discussionPanel = new DiscussionPanel( this, root );

    return discussionPanel;
  }




  public CoverageDisplayPanel2 getCoveragePanel()
  {
    return coveragePanel;
  }




  /**
   * Releases the details, coverage, related, results, defects, attachments and revisions panels
   * when they exist; tabs never opened under showIcons leave their fields null and are skipped.
   */
  @Override
  public void cleanup()
  {
    if ( detailsPanel != null ) {
      detailsPanel.release();
    }

    if ( coveragePanel != null ) {
      coveragePanel.release();
    }

    if ( relatedPanel != null ) {
      relatedPanel.release();
    }

    // results tab panels
    if ( testResultsPanel != null ) {
      testResultsPanel.release();
    }

    if ( testcasesResultsPanel != null ) {
      testcasesResultsPanel.release();
    }

    if ( stepsPanel != null ) {
      stepsPanel.release();
    }

    if ( defectsPanel != null ) {
      defectsPanel.release();
    }

    if ( attachmentsPanel != null ) {
      attachmentsPanel.release();
    }

    if ( revisionsPanel != null ) {
      revisionsPanel.release();
    }
  }

  /**
   * Only the details panel's changed fields count. A new set is built on each call, so adding to
   * or removing from it does not touch the panel's own record.
   */
  @Override
  public HashSet getComponentsBeingEdited()
  {
    HashSet result = new HashSet();
    result.addAll(  detailsPanel.getChangedFields()  );
    return result;
  }

  /**
   * detailsPanel is always set once construction finishes, because buildMainTabs builds Details
   * unconditionally.
   */
  @Override
  public void resetComponentsBeingEdited()
  {
    detailsPanel.clearChanges();
  }



      /**
       * Fills the attribute, custom-field and defect tables first, each with a fresh
       * testIdFilter() fragment, then fetches the test results XML and returns its first child.
       * The tables must be filled before TestResultsPanel is built, because the panel receives
       * these same instances.
       */
      @Override
      public Node getRootNode()  {
          retrieveTestListAttributes( testIdFilter(), testAttributesA, testAttributesB, testAttributesC );
        retrieveTestListCustomFields( testIdFilter(), testCustomFieldsA, testCustomFieldsB, testCustomFieldsC, testCustomFieldsD, testCustomFieldsE );
        retrieveTestListDefects( testIdFilter(), testDefects );

        Node root = CXmlDocumentFactory.createXMLDoc( ( ServiceLocator.getReader().getTestResults( 0,  "" + requirementId ) ) ).getFirstChild();

        return root;
      }

  /**
   * Custom fields use caseIdTableFilter, with the outer column qualified as table_case.case_id,
   * while params use the unqualified caseIdFilter. The method then returns the root of the
   * testcase results XML.
   */
  @Override
  public Node getSourceNode() {
    // extra tables
    retrieveTestcaseListCustomFields( caseIdTableFilter(), testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC, testcaseCustomFieldsD, testcaseCustomFieldsE );
    retrieveTestcaseListParams( caseIdFilter(), testcaseParamsA, testcaseParamsB, testcaseParamsC );

    Node root = CXmlDocumentFactory.createXMLDoc( ( ServiceLocator.getReader().getTestcaseResults( 0,  "" + requirementId ) ) ).getFirstChild();

    return root;
  }

    /**
     * Maps the getTable accessors onto the tables: W to Y are test attributes, Z, A and B are
     * testcase params, C to G are testcase custom fields, and H is test defects. The test
     * custom-field tables have no accessor in this class.
     */
    @Override
    public Hashtable getTableW(){ return testAttributesA;  }
    @Override
    public Hashtable getTableX(){ return testAttributesB;  }
    @Override
    public Hashtable getTableY(){ return testAttributesC;  }

    @Override
    public Hashtable getTableZ(){ return testcaseParamsA; }
    @Override
    public Hashtable getTableA(){ return testcaseParamsB; }
    @Override
    public Hashtable getTableB(){ return testcaseParamsC; }
    @Override
    public Hashtable getTableC(){ return testcaseCustomFieldsA; }
    @Override
    public Hashtable getTableD(){ return testcaseCustomFieldsB; }
    @Override
    public Hashtable getTableE(){ return testcaseCustomFieldsC; }
    @Override
    public Hashtable getTableF(){ return testcaseCustomFieldsD; }
    @Override
    public Hashtable getTableG(){ return testcaseCustomFieldsE; }
    @Override
    public Hashtable getTableH(){ return testDefects; }

    /**
     * Calls updateFreezeStatus with "1" for this requirement. A non-negative status records a
     * change with code "94", the current timezoned time and the current user, then refreshes the
     * content panel; a negative status goes to ErrorHandler2.promptRestartOnSqlError instead.
     */
    @Override
    public void refreshView() {
          int status = ServiceLocator.getUpdater().updateFreezeStatus("table_req_int","requirement_id","" + requirement.getId(),"1");
          if( status >= 0 ) {
        Calendar now = CCalendarUtils.getTimezonedInstance();
          ServiceLocator.getInserter().insertChange( "4","" + requirement.getId(),CCalendarUtils.calendarToString( now ),"" + AppSettings.currentUserId,"94","" );
          AppSettings.contentPanel.refresh();}
          else ErrorHandler2.promptRestartOnSqlError();
    }

    /**
     * Mirrors refreshView with status "0" and change code "95", including the same error path on a
     * negative status.
     */
    @Override
    public void expandNode() {
            int status = ServiceLocator.getUpdater().updateFreezeStatus("table_req_int","requirement_id","" + requirement.getId(),"0");
            if( status >= 0 ) {
          Calendar now = CCalendarUtils.getTimezonedInstance();
              ServiceLocator.getInserter().insertChange( "4","" + requirement.getId(),CCalendarUtils.calendarToString( now ),"" + AppSettings.currentUserId,"95","" );
              AppSettings.contentPanel.refresh();}
            else ErrorHandler2.promptRestartOnSqlError();
        }

    /**
     * Opens the signature dialog with this panel as the TreeNodeActions target.
     */
    @Override
    public void collapseNode(){ PanelNavigator.showSignatureDialog( (TreeNodeActions) this ); }

    /**
     * Opens the signature-check dialog with this panel as the TreeNodeActions target.
     */
    @Override
    public void selectNode(){ PanelNavigator.showCheckSignatureDialog( (TreeNodeActions) this ); }

      /**
       * Queries the reader on every call rather than caching, so the label follows the current
       * lock flag and timetag.
       */
      @Override
      public String getLabel(){ return ServiceLocator.getReader().getRequirementLabel(
                                                "" + requirement.getId()
                                               ,requirement.isLocked()
                                               ,false
                                               ,AppSettings.localization
                                               ,""+AppSettings.currentTimetagId
                                               );
                              }

      @Override
      public String getDescription(){ return ServiceLocator.getReader().getRequirementDescription( "" + requirement.getId() ); }

      @Override
      public boolean isLocked(){ return requirement.isLocked(); }




          /**
           * Builds the panel, then queues FirstTabRefresher on the Swing event-dispatch thread; it
           * runs after the current stateChanged returns, by which point that handler has re-added
           * its listener.
           */
          public void loadDetails(){ detailsPanel = buildDetailsPanel();
            SwingUtilities.invokeLater(
              new FirstTabRefresher( this )
              );
              }

      /**
       * Same pattern as loadDetails: rebuilds coveragePanel, then defers TabRefreshTask4 to the
       * event-dispatch thread.
       */
      public void loadCoverage(){ coveragePanel = buildCoveragePanel();
            SwingUtilities.invokeLater(
                          new TabRefreshTask4( this )
                          );
            }

      /**
       * Rebuilds defectsPanel and defers ColumnSelectionTask with this panel.
       */
      public void loadDefects(){  defectsPanel = buildDefectsPanel();
            SwingUtilities.invokeLater(
              new ColumnSelectionTask( this )
              );
              }

      /**
       * Rebuilds attachmentsPanel and defers ViewTabSwitcher with this panel.
       */
      public void loadAttachments(){  attachmentsPanel = buildAttachmentsPanel();
              SwingUtilities.invokeLater(
                new ViewTabSwitcher( this )
                );
                }

      /**
       * Rebuilds changesPanel and defers ChangesTabRefresher with this panel.
       */
      public void loadChanges(){ changesPanel = buildChangesPanel();
              SwingUtilities.invokeLater(
                new ChangesTabRefresher( this )
                );
                }

        /**
         * Rebuilds the discussion panel from a fresh messages fetch and defers
         * TabSelectionUpdater3; stateChanged also calls this to lazy-load the Discussion tab.
         */
        @Override
        public void refresh(){ discussionPanel = buildDiscussionPanel();
                SwingUtilities.invokeLater(
                new TabSelectionUpdater3( this )
                );

                }



  /**
   * Returns an SQL condition selecting the tests linked to this requirement. With the lifecycle
   * flag off and requirementId 42 it reads "test_id IN (SELECT DISTINCT test_id FROM
   * table_req_test, table_req_test_tag WHERE requirement_id=42 AND conn_index= 0 " followed by the
   * tag condition, ")" and a trailing space that lets callers append more SQL. With the flag on,
   * it goes through the specification tables instead.
   */
  public String testIdFilter()
  {
    String result;
    if ( AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() ) {
      result =  new String(
                    "test_id IN (" +
                    "SELECT DISTINCT test_id FROM " +
                    "table_req_spec, table_spec_test, " +
                    "     table_req_spec_tag, table_spec_test_tag WHERE " +
                    "requirement_id=" + requirementId + " AND " +
                    "conn_index= " + 0 + " " +
                    SqlQueryBuilder.reqSpecTestCondition( ""+AppSettings.currentTimetagId ) +
                    ")"
                    + " ");
    }
    else {
      result =  new String(
                    "test_id IN (" +
                    "SELECT DISTINCT test_id FROM " +
                    "table_req_test, " +
                    "     table_req_test_tag WHERE " +
                    "requirement_id=" + requirementId + " AND " +
                    "conn_index= " + 0 + " " +
                    SqlQueryBuilder.reqTestTagCondition( ""+AppSettings.currentTimetagId ) +
                    ")"
                    + " ");
      }
    return result;
  }



  /**
   * Selects the testcases of the tests linked to this requirement by joining table_case on
   * test_id, through table_spec_test when the lifecycle flag is on and through table_req_test
   * otherwise.
   */
  public String caseIdFilter()
  {
    String result;
    if ( AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() ) {
      result =  new String(
                    "case_id IN (" +
                    "SELECT DISTINCT case_id FROM " +
                    "table_req_spec, table_spec_test, " +
                    "     table_req_spec_tag, table_spec_test_tag, " +
                    "     table_case WHERE " +
                    "table_spec_test.test_id=table_case.test_id AND " +
                    "requirement_id=" + requirementId + " AND " +
                    "conn_index= " + 0 + " " +
                    SqlQueryBuilder.reqSpecTestCondition( ""+AppSettings.currentTimetagId ) +
                    ")"
                    + " ");
    }
    else {
      result =  new String(
                    "case_id IN (" +
                    "SELECT DISTINCT case_id FROM " +
                    "table_req_test, " +
                    "     table_req_test_tag, " +
                    "     table_case WHERE " +
                    "table_req_test.test_id=table_case.test_id AND " +
                    "requirement_id=" + requirementId + " AND " +
                    "conn_index= " + 0 + " " +
                    SqlQueryBuilder.reqTestTagCondition( ""+AppSettings.currentTimetagId ) +
                    ")"
                    + " ");
    }
      
    return result;
  }



  /**
   * Same selection as caseIdFilter; it differs only by qualifying the outer column as
   * table_case.case_id, and getSourceNode passes this form to the custom-field lookup.
   */
  public String caseIdTableFilter()
  {
    String result;
    if ( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() ) {
      result =  new String(
                    "table_case.case_id IN (" +
                    "SELECT DISTINCT case_id FROM " +
                    "table_req_spec, table_spec_test, " +
                    "     table_req_spec_tag, table_spec_test_tag, " +
                    "     table_case WHERE " +
                    "table_spec_test.test_id=table_case.test_id AND " +
                    "requirement_id=" + requirementId + " AND " +
                    "conn_index= " + 0 + " " +
                    SqlQueryBuilder.reqSpecTestCondition( ""+AppSettings.currentTimetagId ) +
                    ")"
                    + " ");
    }
    else {
      result =  new String(
                    "table_case.case_id IN (" +
                    "SELECT DISTINCT case_id FROM " +
                    "table_req_test, " +
                    "     table_req_test_tag, " +
                    "     table_case WHERE " +
                    "table_req_test.test_id=table_case.test_id AND " +
                    "requirement_id=" + requirementId + " AND " +
                    "conn_index= " + 0 + " " +
                    SqlQueryBuilder.reqTestTagCondition( ""+AppSettings.currentTimetagId ) +
                    ")"
                    + " ");
    }
      
    return result;
  }



  // change dispatching

  @Override
  public void stateChanged( ChangeEvent evt )
  {
    // The cast assumes that only tabbed panes send events here; in this class, only mainTabs and
    // testsTabs register this listener.
    JTabbedPane eventSource = (JTabbedPane) evt.getSource();
    if ( eventSource == mainTabs ) {

      // The index is stored before the showIcons check so the selection is remembered in both
      // modes; with showIcons false, each tab already holds its content and nothing more is
      // needed.
      AppSettings.tabCount = eventSource.getSelectedIndex();
    if (! AppSettings.showIcons ) {
      return;
      }

      int selectedIndex = eventSource.getSelectedIndex();
      Component selectedComponent = eventSource.getComponentAt( selectedIndex );

      // pseudo lazy instantiation
      if ( selectedComponent instanceof Box.Filler ) {
        // Dispatch is by title, so a tab is matched only when its title equals the localized term
        // for the key used when the tab was added.
        String selectedTitle = eventSource.getTitleAt( selectedIndex );
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","======> \"" + selectedTitle + "\" loading from " + this.getClass().getName() + "...");
        // Listeners are taken off while the component is swapped so that building and
        // setComponentAt do not re-enter this handler; they are re-added after the dispatch.
        CUtils.removeAllListeners(  eventSource  );

                  if ( selectedTitle.equals(   AppSettings.localization.getTerm("label.Details")     )   ) {   loadDetails();    }
                  else
          if ( selectedTitle.equals(   AppSettings.localization.getTerm("label.Coverage")     )   ) {   loadCoverage();    }
          else
          if ( selectedTitle.equals(   AppSettings.localization.getTerm("label.Related_Requirements")   )   ) {
            // Related Requirements and Revisions are swapped in directly here, while the other
            // tabs go through their load methods and deferred tasks.
            eventSource.setComponentAt( selectedIndex, buildRelatedPanel().getMainPanel()  );
          }
          else
          if ( selectedTitle.equals(   AppSettings.localization.getTerm("label.Results")   )   ) {
            // buildResultsPanel creates a new testsTabs and restores its index, which runs this
            // handler again for the inner pane before this call finishes.
            if( resultsTabAvailable )
              eventSource.setComponentAt( selectedIndex, buildResultsPanel() );
          }
          else
          if ( selectedTitle.equals(  AppSettings.localization.getTerm("element.Defects") ) )      {  loadDefects();   }
          else
          if ( selectedTitle.equals(   AppSettings.localization.getTerm("label.Attachments")   )   ) {  loadAttachments();    }
          else
          if ( selectedTitle.equals(   AppSettings.localization.getTerm("label.Revisions")   )   ) {
            eventSource.setComponentAt( selectedIndex, buildRevisionsPanel().getMainPanel()  );
          }
          else
          if ( selectedTitle.equals(  AppSettings.localization.getTerm("label.Changes") )   ) {  loadChanges();
          }
          else
          if ( selectedTitle.equals(  AppSettings.localization.getTerm("label.Discussion") )  ) {  refresh();   }

        // Re-adds the listener whichever branch ran, including when no title matched.
        eventSource.addChangeListener( this );

        printTabbedPanecontent(  eventSource  );

        }
      }

      else
      if ( eventSource == testsTabs ) {

        // Stored separately from tabCount, so the inner results tab is remembered independently of
        // the main tab.
        AppSettings.itemCount = eventSource.getSelectedIndex();
      if (! AppSettings.showIcons ) {
        return;
        }

        int selectedIndex = eventSource.getSelectedIndex();
        Component selectedComponent = eventSource.getComponentAt( selectedIndex );

        // pseudo lazy instantiation
        if ( selectedComponent instanceof Box.Filler ) {
          String selectedTitle = eventSource.getTitleAt( selectedIndex );
          CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","======> \"" + selectedTitle + "\" loading from " + this.getClass().getName() + "...");
          CUtils.removeAllListeners(  eventSource  );


                  if (  selectedTitle.equals(  AppSettings.localization.getTerm("element.Tests")  )  ) {
                                            Node result = null;
                                            // Uses the same size limit as buildResultsPanel: over
                                            // the limit, result stays null, the test tables are
                                            // not refreshed, and the panel is built with no root.
                                            if( testIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated() ) {
                                               result = getRootNode();}

                    testResultsPanel =
                                            new TestResultsPanel( this, result, testAttributesA, testAttributesB,  testAttributesC,
                                                                                testCustomFieldsA, testCustomFieldsB,  testCustomFieldsC,  testCustomFieldsD, testCustomFieldsE,
                                                                                testDefects );

                    eventSource.setComponentAt( selectedIndex, testResultsPanel.getMainPanel()  );
                  }

                  else
                  if (  selectedTitle.equals(  AppSettings.localization.getTerm("element.Testcases")  )  ) {

                    // Whichever of Testcases or Steps opens first fetches the shared node, and the
                    // other reuses it. Over the limit the node stays null and the panel is built
                    // with no data.
                    if ( ( testcasesNode == null )
                    && testcaseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated() ) {
                      testcasesNode = getSourceNode();
                    }

                    testcasesResultsPanel =
                                    new TestcasesResultsPanel( this, testcasesNode, testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC, testcaseCustomFieldsD, testcaseCustomFieldsE,
                                                                                                              testcaseParamsA,  testcaseParamsB, testcaseParamsC );

                    eventSource.setComponentAt( selectedIndex, testcasesResultsPanel.getMainPanel()  );
                  }
                  else
                  if (  selectedTitle.equals(  AppSettings.localization.getTerm("label.Steps") )  ) {

                    if ( ( testcasesNode == null )
                    && testcaseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated() ) {
                      testcasesNode = getSourceNode();
                    }

                    stepsPanel =
                                            new StepsPanel( this, testcasesNode, testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC, testcaseCustomFieldsD, testcaseCustomFieldsE,
                                                                                                                    testcaseParamsA,  testcaseParamsB, testcaseParamsC );

                    eventSource.setComponentAt( selectedIndex, stepsPanel.getMainPanel()  );
                  }

          // Restores the listener removed before the swap, so later sub-tab changes are handled
          // again.
          eventSource.addChangeListener( this );

          printTabbedPanecontent(  eventSource  );
        }

      }
    }
  
  
}
