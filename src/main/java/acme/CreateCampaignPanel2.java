/*
 * Builds a panel for creating a campaign inside the folder node that the panel was opened from. It
 * has a Details tab with a name and description form, a Content tab holding a checkable test tree,
 * and a control bar. submit() validates the form, checks that the name is unused in this folder
 * and requires at least one checked test. It then offers to add related tests, inserts the
 * campaign and its test rows, updates the campaign tree, records history and closes the panel.
 * Validation failures show an error and return, so the panel stays open. Every path past
 * validation ends with cleanup() and then disposeCreateCampaign().
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class CreateCampaignPanel2
extends ResultsTabsPanel
implements TreeNodeSource, TreeHost2, IConstantsResults
{
   /**
    * Builds the Content tab's test tree. submit() reads the checked test ids from it, and
    * getTreeFactory() exposes it.
    */
   protected TreeFactoryImpl2 treeFactory;

   private final FormPanel   detailsForm;
   private final ControlBar  buttonPanel;
   /**
    * The folder the new campaign goes into. Its id scopes the duplicate-name check and is passed
    * as the parent id to insertCampaign.
    */
   private final CampaignNode parentNode;

   /**
    * Changed only through setShowingOnlySelectedNodes, and starts as false.
    */
   private boolean showingOnlySelected = false;

   /**
    * These fields back the interface accessors in pairs. selectNode/getSelectedNode use
    * rootFilterNode, setTitle/getProjectName use filterId, setStatus/getPath use filterName,
    * setReadOnly/isEditable use filterModified, and setItems/getItems use selectedColumns. Each
    * starts as null or false.
    */
   protected FilterableTreeNode rootFilterNode;
   protected String   filterId;
   protected String   filterName;
   protected boolean  filterModified;
   private Vector      selectedColumns;

   public CreateCampaignPanel2(FolderDetailsPanel parent)
   {
      // The parent's tree-table node must carry a CampaignNode as its user object, or the cast
      // below throws ClassCastException.
      super(parent.getTreeTableNode());
      parentNode = (CampaignNode) treeTableNode.getUserObject();
      // The three flag values add up to 3 before they are passed, and the bar also receives this
      // panel.
      buttonPanel = new ControlBar(0L
                                   +1L
                                   +2L
                    , this);
      // The form is parsed from an XML string with two items. Id 0 is a mandatory string capped at
      // 128 characters, and id 1 is an editable HTML field. submit() reads the values back using
      // these same ids.
      Node root = CXmlDocumentFactory.createXMLDoc(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                    "<form>" +
                    "<formItem type=\"string\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" +
                    "<formItem type=\"html\"   id=\"1\" name=\"" + AppContext.localization.getTerm("label.Description") + "\" value=\"\" readOnly=\"false\" mode=\"edit\"/>" +
                    "</form>"
                 ).getFirstChild();

      // initialize Details tab...
      detailsForm = new FormPanel(this, null, root);

      // initialize Content tab...
      treeFactory = new TreeFactoryImpl2(this);
      // Switched on before the tree is built. submit() later asks this same factory for its
      // checked ids.
      treeFactory.setSelectStateMode(true);

      // The tree given to the factory comes from copyTree applied to the test tree model in
      // AppSettings, not the model object itself.
      FilterableTreeNode valorizedTree = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());

      // Both tables start empty and are filled by indexTree. buildTree then receives them together
      // with the tree.
      Hashtable nodeIds   = new Hashtable();
      Hashtable parentIds = new Hashtable();
      ObjectTreeManager.indexTree(valorizedTree, nodeIds, parentIds);
      treeFactory.buildTree((short) 3, (short) -1, (short) -1, valorizedTree, nodeIds, parentIds);

      // compose core...
      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.setFont(AppSettings.normalPlainFont);
      tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      tabbedPane.setBorder(AppSettings.panelBorder);

      // Tabs take indexes in insertion order, so Details is 0 and Content is 1.
      tabbedPane.addTab(AppContext.localization.getTerm("label.Details"),
                        com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                        detailsForm.getRootPanel(),
                        AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
      tabbedPane.addTab(AppContext.localization.getTerm("label.Content"),
                        com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                        treeFactory.getPanel(),
                        AppContext.localization.getTerm("tooltip.item._set", "label.the_content"));
      // core, inherited from ResultsTabsPanel, holds the tabs in the center and the control bar at
      // the bottom, inside a 2-pixel empty border.
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      core.add(tabbedPane, BorderLayout.CENTER);
      core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "disposing all internal components of CPanel_CreateCampaign...");

      // This only removes child components from the three containers. It does not close the panel,
      // which is why each caller in this class follows it with disposeCreateCampaign().
      detailsForm.getRootPanel().removeAll();
      treeFactory.getPanel().removeAll();
      buttonPanel.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "cancel pressed");

      cleanup();
      PanelNavigator.disposeCreateCampaign();
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "submit pressed");

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
      // With one missing field the singular message is used; with more, the plural message also
      // receives the count. For example, two missing fields give the count 2 and the names "a, b",
      // taken from the Vector's "[a, b]" text with its brackets stripped.
      Vector mandatoryFields = detailsForm.getMissingMandatoryFields();
      if (mandatoryFields.size() > 0)
      {
         CUtils.showErrorMessage(core,
                          AppSettings.localization.getTerm("error.title.Operation_impossible"),
                          mandatoryFields.size() == 1 ? AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + mandatoryFields)) + "</b>"
                          :                             AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + mandatoryFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + mandatoryFields)) + "</b>",
                          AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"), 0);
         return;
      }

      String name     = detailsForm.getItemValue(0);
      String desc     = detailsForm.getItemValue(1);

      // A second guard against an empty name, with its own Invalid_name message rather than the
      // mandatory-field one.
      if (name.length() == 0)
      {
         CUtils.showErrorMessage(core,
                          AppSettings.localization.getTerm("error.title.Invalid_name"),
                          AppSettings.localization.getTerm("error.content.Empty_name"),
                          AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
         return;
      }

      // Names must be unique per folder only. A table_camp row with the same campaign_name and
      // this folder_id blocks the create, while the same name in another folder is allowed.
      if (ServiceLocator.getReader().countMatchingRows("table_camp", "campaign_name", name, "folder_id", "" + parentNode.getId()) > 0)
      {
         CUtils.showErrorMessage(core,
                          AppSettings.localization.getTerm("error.title.Invalid_name"),
                          AppSettings.localization.getTerm("error.content.Item_already_exists"),
                          AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
         return;
      }

      // Only checked nodes of type 6 count. If none are checked, an error is shown and the panel
      // stays open.
      Vector selected = treeFactory.getCheckedIdsOfType((short) 6);
      if (selected.size() == 0)
      {
         CUtils.showErrorMessage(core,
                          AppSettings.localization.getTerm("error.title.Missing_selection"),
                          AppSettings.localization.getTerm("error.content._Missing_selection", "element.test"),
                          AppContext.localization.getTerm("error.resolution._Select_item", "element.some_tests", "element.tests"), 0);
         return;
      }

      // Both prompts receive the checked tests before either result is merged, so the child prompt
      // never sees tests the parent prompt adds. A null answer adds nothing.
      Vector parents = ErrorHandler2.askAddParentTests(core, selected);
      Vector children = ErrorHandler2.askAddChildTests(core, selected);

      if (parents != null)
         selected.addAll(parents);

      if (children != null)
         selected.addAll(children);

      // Overlapping answers are deduplicated so that the row count check below can compare against
      // selected.size(). For example, checked [A, B] plus parents [A, C] becomes [A, B, C], which
      // has size 3.
      selected = CUtils.removeVectorDuplicates(selected);

      // A positive id means the campaign row was created. Zero or a negative value skips inserting
      // tests and takes the restart branch at the end.
      int new_id = ServiceLocator.getRequirementXmlBuilder().insertCampaign(name, "" + parentNode.getId(), desc, "1");
      int rows;

      if (new_id > 0)
      {
         rows = ServiceLocator.getRequirementXmlBuilder().insertCampaignTests(selected, "" + new_id);
         // Every selected test must produce exactly one row. For example, 3 tests but 2 rows logs
         // the mismatch at trace level 1, prompts for a restart and closes the panel without
         // touching the tree or writing history.
         if (rows != selected.size())
         {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt camp]  ", "number of inserted rows: " + rows + " - should be " + selected.size() + " !!!");
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateCampaign();
            return;
         }

         // When isReadOnly(8) is true, the campaigns are reloaded through the content panel.
         // Otherwise the new node is built and inserted into the live model here.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 8))
            AppContext.contentPanel.refreshCampaigns();
         else
         {
            System.err.println("===> modifying the model locally to insert a new node...");
            CampaignNode np = new CampaignNode((short) 8, new_id, name, (short) 0);
            FilterableTreeNode newNode = new FilterableTreeNode(np);

            // The parent folder must be present in campaignNodeIndex under its unique id.
            FilterableTreeNode parent = (FilterableTreeNode) AppContext.campaignNodeIndex.get(parentNode.getUniqueId());
            // insertIndex picks the position from the name and type, so the node is placed among
            // its siblings by that rule rather than appended.
            parent.insert(newNode, TreeNodeUtils.insertIndex(parent, name, (short) 8));

            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 8, newNode);

            // Selects the new node by the unique id built from type 8 and new_id, so this must run
            // after the node has been inserted and announced.
            AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 8, new_id), true);
         }

         // History is written only on this success path, with the current time and user. Both
         // failure exits skip it.
         Calendar now = CCalendarUtils.getTimezonedInstance();
         ServiceLocator.getRequirementXmlBuilder().addHistoryEntry("8", "" + new_id, CCalendarUtils.calendarToString(now) , "" + AppSettings.currentUserId, "1", name);

         cleanup();
         PanelNavigator.disposeCreateCampaign();
      }
      else
      {
         // insertCampaign returned zero or less, so no test rows were written. The restart prompt
         // is shown and the panel closes.
         ErrorHandler2.promptRestartOnSqlError();
         cleanup();
         PanelNavigator.disposeCreateCampaign();
      }
   }

   @Override
   public ObjectTreeManager getTreeFactory()
   {
      return treeFactory;
   }

   @Override
   public void setSelectedColumns(Vector columns)
   {
   }

   @Override
   public boolean getShowingOnlySelectedNodes()
   {
      return showingOnlySelected;
   }

   public ControlBar getControlBar()
   {
      return buttonPanel;
   }

   @Override
   public FilterableTreeNode getSelectedNode()
   {
      return rootFilterNode;
   }

   @Override
   public String getProjectName()
   {
      return filterId;
   }

   @Override
   public String getPath()
   {
      return filterName;
   }

   @Override
   public boolean isEditable()
   {
      return filterModified;
   }

   @Override
   public Vector getItems()
   {
      return selectedColumns;
   }

   @Override
   public void setShowingOnlySelectedNodes(boolean result)
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting showing only selected nodes...");
      showingOnlySelected = result;
   }

   public FormPanel getDetailsForm()
   {
      return detailsForm;
   }

   @Override
   public void selectNode(FilterableTreeNode root)
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting rootFilterTreeNode...");
      rootFilterNode = root;
   }

   @Override
   public void setTitle(String title)
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting filterId to " + title);
      filterId = title;
   }

   @Override
   public void setStatus(String status)
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting filterName to " + status);
      filterName = status;
   }

   @Override
   public void setReadOnly(boolean mod)
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting isFilterModified to " + mod);
      filterModified = mod;
   }

   @Override
   public void setItems(Vector cols)
   {
      selectedColumns = cols;
   }

   @Override
   public Component getPanel3()
   {
      // Returns the component that the inherited getCore() gives back.
      return super.getCore();
   }
}
