/*
 * Builds the tabbed view of one reusable test case: a header, a toolbar, and tabs for details,
 * procedure, referencing tests, revisions, changes and discussion. Each tab is filled from XML or
 * text that the service reader fetches by the case id. The constructor builds everything once. The
 * reload methods and refresh rebuild one panel on the calling thread, then queue a Runnable built
 * with this instance through SwingUtilities.invokeLater. The selected tab index is shared through
 * AppSettings.spareIndexBz: stateChanged writes it, and each new instance reads it back.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CaseNode
   extends ResultsTabsPanel
   implements Refreshable,
             ChangeListener {



   /**
    * The tree node's user object, cast to NodeInfo2. Its id is the key for every reader call
    * below.
    */
   private final NodeInfo2 item;
   final JTabbedPane tabs;
   private CaseDetailPanel details;
   AttachmentRevisionsPanel revisions;
   ChangesPanel changes;
   DiscussionPanel discussion;

   /**
    * Editor type code: 1 selects the TestCaseEditorPanel and 2 the step-grid or plain procedure
    * panel. It stays -1 until the constructor parses it.
    */
   private short tabType = -1;
   ReportView content;


   /**
    * Holds only the case's own id, added in the constructor.
    */
   Vector ids;
   boolean dirty = false;
   /**
    * Set by createTabs; refresh rebuilds the discussion panel without checking it.
    */
   boolean discussionEnabled = false;

   public CaseNode(FilterableTreeNode ftn) {
      super(ftn);


      core = new JPanel();
      core.setLayout(new BorderLayout());
      core.setBorder(AppSettings.headerBorder);

      item = (NodeInfo2) ftn.getUserObject();

      ids = new Vector();
      ids.add(item.getId());

      panelHeaderbar = new HeaderBar(item);

      // Must run before createTabs, because selectContent reads tabType. Short.parseShort throws
      // NumberFormatException on non-numeric text, so construction then fails.
      tabType = Short.parseShort(ServiceLocator.getReader().getEditorTypeForReusableCase("" + item.getId(), "" + AppSettings.currentTimetagId));
      

      FilterPanel tb = createToolbar();

      // The reusable button is enabled only when this plugin entry is present. Otherwise it keeps
      // its default state and gets an explanatory tooltip.
      if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
         if (tb.getReusableButton() != null) {
            tb.getReusableButton().setEnabled(true);
         }
      }
      else {
         if (tb.getReusableButton() != null) {
            tb.getReusableButton().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version"));
         }
      }
      
      // Built after tabType and the toolbar are set, since the procedure tab depends on tabType.
      tabs = createTabs(ftn);

      JPanel interior = new JPanel(new BorderLayout());
      interior.add(tb.getToolBar(), BorderLayout.NORTH);
      interior.add(tabs, BorderLayout.CENTER);

      core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
      core.add(interior, BorderLayout.CENTER);

      // The listener is added before the saved index is restored, so the restore is written
      // straight back to spareIndexBz.
      tabs.addChangeListener(this);

      try {
         // The number of tabs depends on permissions, so a saved index can point to a different
         // tab here. For example, index 4 is Changes when Procedure and Changes are both present,
         // but Discussion when Procedure is absent. An out-of-range index throws, and the
         // exception is swallowed, so the pane keeps its first tab.
         tabs.setSelectedIndex(AppSettings.spareIndexBz);
      }
      catch (Exception e){
         // don't worry
      }
   }


   private FilterPanel createToolbar() {

      // Each of the 25 slots ends as 0 or 1, because every index is incremented at most once.
      // FilterPanel reads them.
      long[] activeStates = new long[25];
      if (AppSettings.hasPermission(1420)) {
         activeStates[14]++;
         activeStates[12]++;
      }

      if (AppSettings.hasPermission(1421)) {
         activeStates[10]++;
      }

      if (AppSettings.hasPermission(1420)) {
         activeStates[8]++;
      }

      // Also stored in the inherited panelToolbar field, not only returned.
      panelToolbar = new FilterPanel(this, activeStates);
      return panelToolbar;
   }


   private JTabbedPane createTabs(FilterableTreeNode ftn) {
      JTabbedPane tabs = new JTabbedPane();
      tabs.setFont(AppSettings.normalPlainFont);
      tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      tabs.setBorder(AppSettings.panelBorder);

      //add the general details panel
      tabs.addTab(AppSettings.localization.getTerm("label.Details"),
                  null,
                  createDetails().getPanel(),
                  AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));

      //add the procedure panel
      content = selectContent(tabType);
      // The procedure content is built even when this tab is left out, so getContent still returns
      // it.
      if (AppSettings.hasPermission(632)) {
         tabs.addTab(AppSettings.localization.getTerm("label.Procedure"), null, content.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_procedure"));
      }

      //add the tests panel
      tabs.addTab(AppSettings.localization.getTerm("element.Tests"), null, createTestsPanel().getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_tests_referencing_this_reusable_testcase"));

      //add the revisions panel
      tabs.addTab(AppSettings.localization.getTerm("label.Revisions"), null, createRevisionsPanel().getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_revisions"));

      // only when the user is allowed to
      if (AppSettings.hasPermission(103)) {
         tabs.addTab(AppContext.localization.getTerm("label.Changes"), null, createChangesPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_changes"));
      }

      // Discussion is live only when the grid flag, the plugin entry and permission 124 all hold.
      // Otherwise a placeholder tab with an info label is added, so a Discussion tab is always
      // present.
      discussionEnabled = AppSettings.showGrid && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(124);
      if (discussionEnabled) {
         ImageIcon icon = null;
         String titleInfo = ServiceLocator.getReader().getTitleInfo("" + item.getType(), "" + item.getId(), AppSettings.currentUserId, AppSettings.localization);
         // The exclamation icon appears only when the returned title info contains the text
         // "name".
         if (titleInfo.contains("name")) {
            icon = ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE");
         }
         tabs.addTab(AppSettings.localization.getTerm("label.Discussion"), icon, createDiscussionPanel().getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_discussion"));
      }
      else {
         // The first InfoLabel argument is true exactly when the plugin entry is absent.
         InfoLabel info = new InfoLabel((AppSettings.pluginVersions.get("ZENRANO_ALM") == null), AppSettings.localization.getTerm("ads.info.discussion", AppSettings.buildCodeOne), true, true);
         JPanel interior = new JPanel(new BorderLayout());
         interior.add(info.getLabel(), BorderLayout.NORTH);
         tabs.addTab(AppSettings.localization.getTerm("label.Discussion"), null, interior, AppSettings.localization.getTerm("tooltip.item._get", "element.the_discussion"));
      }

      return tabs;
   }

   private CaseDetailPanel createDetails() {
      Node dat = ServiceLocator.getReader().getDetailsNode(""+item.getId(), AppSettings.hasPermission(631),AppSettings.localization, "" + AppSettings.currentTimetagId);
      details = new CaseDetailPanel(this, null, dat);
      return (details);
   }

   private ReportView selectContent(short tabType) {
      // For a type other than 1 or 2, no panel is built and the current content value is returned
      // unchanged.
      if (tabType == 2)
         content = createRichContent();
      else if (tabType == 1)
         content = createDescriptionContent();
      return content;
   }

   private ReportView createDescriptionContent() {
      String procedure = ServiceLocator.getReader().getRcaseTestcaseSteps(""+item.getId());
      content = new TestCaseEditorPanel(this, item.getId(), procedure);
      return content;
   }


   private ReportView createRichContent() {
      String procedure = ServiceLocator.getReader().getRcaseTestcaseSteps(""+item.getId());
      if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
         content = new StepGridPanel(this, item.getId(), procedure, (short) 2, true, true);
      }
      else {
         content = new PlainProcedurePanel(this, item.getId(), procedure, true);
      }
      return content;
   }

   private SutTestPanel createTestsPanel() {
      String testsXml = ServiceLocator.getReader().getTestsXml("" + item.getId());
      Document tests = CXmlDocumentFactory.createXMLDoc(testsXml);
      // The document's first child is handed to the panel as the root of the tests data.
      Node node = tests.getFirstChild();

      // Works on a copy of the shared test tree model, so indexing it does not touch the original.
      // indexTree fills both maps, which the panel then receives.
      FilterableTreeNode runModel = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
      Hashtable uuidMap = new Hashtable();
      Hashtable causeMap = new Hashtable();
      ObjectTreeManager.indexTree(runModel, uuidMap, causeMap);

      SutTestPanel sut = new SutTestPanel(this, null, runModel, uuidMap, causeMap, node);

      return (sut);
   }

   private AttachmentRevisionsPanel createRevisionsPanel() {
      String revisionsXml = ServiceLocator.getReader().getRevisionsXml("" + item.getId());
      Document revs = CXmlDocumentFactory.createXMLDoc(revisionsXml);
      Node node = revs.getFirstChild();
      revisions = new AttachmentRevisionsPanel(this, node);
      return (revisions);
   }

   private ChangesPanel createChangesPanel() {
      // The same code 38 is passed as a string to the reader and as a short to ChangesPanel; the
      // discussion call uses it too.
      String changesXml = ServiceLocator.getReader().getChangesXml("38", "" + item.getId(), AppSettings.localization);
      Document changeModel = CXmlDocumentFactory.createXMLDoc(changesXml);
      Node node = changeModel.getFirstChild();

      changes = new ChangesPanel(this, node, (short) 38);
      return (changes);
   }

   private DiscussionPanel createDiscussionPanel() {
      String discussionXml = ServiceLocator.getReader().getDiscussionXml("38", "" + item.getId(), AppSettings.currentUserId, AppSettings.localization);
      Document discussionModel = CXmlDocumentFactory.createXMLDoc(discussionXml);
      Node node = discussionModel.getFirstChild();

      discussion = new DiscussionPanel(this, node);
      return (discussion);
   }

   public void reloadContent(String procedure) {
      // For type 2 this builds a PlainProcedurePanel, not the step grid that selectContent may
      // choose, and it uses the given text instead of re-reading it. Other types leave content
      // unchanged.
      if (tabType == 2)
         content = new PlainProcedurePanel(this, item.getId(), procedure);
      else if (tabType == 1)
         content = new TestCaseEditorPanel(this, item.getId(), procedure);
      SwingUtilities.invokeLater(new ComponentTabUpdater(this));
   }

   public void reloadTabType(){

      // Re-reads the editor type first, because the stored type may have changed since
      // construction.
      String aux = ServiceLocator.getReader().getEditorTypeForReusableCase("" + item.getId(), "" + AppSettings.currentTimetagId);
      tabType = Short.parseShort(aux);
      content = selectContent(tabType);
      
      SwingUtilities.invokeLater(new TabRefreshTask18(this));
   }

   /**
    * Re-reads the stored editor type and procedure and rebuilds the procedure tab with them.
    */
   public void reloadProcedure() {
      reloadTabType();
   }

   public void reloadRevisions(){
      // The field is replaced before the update is queued, so the Runnable sees the new panel when
      // it runs on the event thread.
      revisions = createRevisionsPanel();
      SwingUtilities.invokeLater(new TabbedFormRefresher(this));
   }

   public void reloadChanges() {
      changes = createChangesPanel();
      SwingUtilities.invokeLater(new TabSwitcher(this));
   }

   @Override
   public void refresh() {
      discussion = createDiscussionPanel();
      SwingUtilities.invokeLater(new TabRefreshTask19(this));
   }

   // interface ChangeListener
   @Override
   public void stateChanged(ChangeEvent e) {
      JTabbedPane pane = (JTabbedPane) e.getSource();
      // Stores the index globally so the next CaseNode opens on the same tab position.
      AppSettings.spareIndexBz = pane.getSelectedIndex();
   }

   // ////////////////////////////////////////////////////////////////////
   // USEFUL METHODS
   // ////////////////////////////////////////////////////////////////////

   public CaseDetailPanel getDetails() {
      return details;
   }

   /** the details tab (the same panel as getDetails). */
   public CaseDetailPanel getDetailsTab() {
      return details;
   }

   public ReportView getContent() {
      return content;
   }

}
