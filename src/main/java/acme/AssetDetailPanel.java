package acme;

import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xlauncher.tree_step_manual.CLauncherImpl;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Detail panel for one asset: shows its attribute form, keeps the values read at construction, and
 * on submit writes a name change, a new revision and audit entries only for the attributes that
 * differ from those values.
 */
public class AssetDetailPanel extends BasePanel {

   /**
    * The panel's panel components
    */

   private              ControlBar          buttonBar;
   /**
    * Form item indexes used throughout: 0 id, 1 name, 2 type id, 3 cost, 4 cost unit, 5
    * description.
    */
   private final        FormPanel        attributeForm;

   /**
    * The panel's other computed variables
    */

   private CManualLauncher launcher  = null;
   /**
    * Non-null only when the panel is hosted in a dialog; submit and cancel then dispose it instead
    * of updating the tree model.
    */
   private JDialog         dialog    = null;

   /**
    * The asset's initial attribute values
    */

   private String originalName        = "";
   private String originalTypeId      = "";
   private String originalCost        = "";
   private String originalCostUnit    = "";
   private String originalDescription = "";

   /**
    * Constructor 1
    *
    * @param parent        the parent panel
    * @param title         the form title
    * @param assetFormData the full form data for this asset
    */

   public AssetDetailPanel(ResultsTabsPanel parent, String title, Node assetFormData) {
      // The single-argument form always allows the button bar, still subject to the permission
      // check.
      this(parent, title, assetFormData, true);
   }

   /**
    * Constructor 2
    *
    * @param parent        the parent panel
    * @param title         the form title
    * @param assetFormData the full form data for this asset
    * @param deep          whether the button bar may be shown
    */

   public AssetDetailPanel(ResultsTabsPanel parent, String title, Node assetFormData, boolean deep) {

      super(parent);

      // The button bar shown is the local controlBar; the buttonBar field is never assigned here,
      // so getButtonBar returns null.
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp ass det  ]  ", "disp panel list constructed");

      // declare and initialize local dialog controls

      // Displays initialization status and informs about the application custom features that may be available
      InfoLabel   infoLabel  = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null,
                                             AppSettings.localization.getTerm("ads.info.custom_fields", AppSettings.buildCodeOne));
      // button bar
      ControlBar controlBar  = new ControlBar(0L + 1L + 2L, this);

      // form holding the asset's attributes
      this.attributeForm = new FormPanel(parent, title, assetFormData);

      // put the whole thing into place

      // set panel border
      this.panel = new JPanel(new BorderLayout());
      this.panel.setBorder(AppSettings.cellBorder);

      // place title frame and content panel

      if (infoLabel.isShown())
         this.panel.add(infoLabel.getLabel(),         BorderLayout.NORTH);
      // Unlike the info label and button bar, the form is always shown.
      this.panel.add(          this.attributeForm.getRootPanel(), BorderLayout.CENTER);
      // add the button panel only if you have permission to do so
      if(AppSettings.hasPermission(1403) && deep)
         this.panel.add(controlBar.getButtonPanel(),BorderLayout.SOUTH);

      // Store initial attribute values
      this.originalName        = attributeForm.getItemValue(1);
      this.originalTypeId      = attributeForm.getItemValue(2);
      this.originalCost        = attributeForm.getItemValue(3);
      this.originalCostUnit    = attributeForm.getItemValue(4);
      this.originalDescription = attributeForm.getItemValue(5);
   }

   /**
    * Get the button bar instance.
    *
    * @return the button bar
    */

   @Override
   public ControlBar getButtonBar() {
      return this.buttonBar;
   }

   /**
    * Cancel action
    */

   @Override
   public void onCancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp ass det  ]  ", "cancel pressed");
      if(this.dialog != null) {
         this.dialog.dispose();
      }
   }

   /**
    * Submit action
    */

   @Override
   public void onSubmit() {

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp ass det  ]  ", "submit pressed");

      // Mandatory field control

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
      // Submit stops here while any mandatory field is empty, so nothing below runs on an
      // incomplete form.
      Vector missingFields = this.attributeForm.getMissingMandatoryFields();

      if(missingFields.size() > 0) {
         // One missing field uses the singular message; several add the count, e.g. 2 and "Name,
         // Cost" after the list's brackets are stripped.
         CUtils.showErrorMessage(panel,
                                 AppSettings.localization.getTerm("error.title.Operation_impossible"),       // Operation impossible
                                 missingFields.size() == 1
                                ?  AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>"
                                :  AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", missingFields.size()
                                                                     + "", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(
                                    "" + missingFields)) + "</b>",
                                 AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),                                                     // Ensure all mandatory fields are filled
                                 0);

         return;
      }

      // get current attribute values and assessments
      String assetId          = attributeForm.getItemValue(0);
      String assetName        = attributeForm.getItemValue(1);
      String assetTypeId      = attributeForm.getItemValue(2);
      String assetCost        = attributeForm.getItemValue(3);
      String assetCostUnit    = attributeForm.getItemValue(4);
      String assetDescription = attributeForm.getItemValue(5);

      System.err.println("   --->>>> OLD assetName        = " + this.originalName);
      System.err.println("   --->>>> OLD assetTypeId      = " + this.originalTypeId);
      System.err.println("   --->>>> OLD assetCost        = " + this.originalCost);
      System.err.println("   --->>>> OLD assetCostUnit    = " + this.originalCostUnit);
      System.err.println("   --->>>> OLD assetDescription = " + this.originalDescription);
      System.err.println("   --->>>> NEW assetName        = " + assetName);
      System.err.println("   --->>>> NEW assetTypeId      = " + assetTypeId);
      System.err.println("   --->>>> NEW assetCost        = " + assetCost);
      System.err.println("   --->>>> NEW assetCostUnit    = " + assetCostUnit);
      System.err.println("   --->>>> NEW assetDescription = " + assetDescription);

      // get current parent, to check if the name is unique within its siblings

      NodeInfo2           tn             = (NodeInfo2) ((FilterableTreeNode) this.getOwnerPanel().getTreeTableNode().getParent()).getUserObject();

      // perform name change, if necessary

      boolean             claimedChanges = false;

      // Uniqueness is checked only when the name actually changed, against assets in the same
      // folder excluding this asset's own id.
      if(!assetName.equals(this.originalName)) {
         UniqueNameGenerator cService   = ServiceLocator.getReader();
         int           assetCount = cService.countByFields("table_asset", "asset_name", assetName, "folder_id", "" + tn.getId(), "asset_id", assetId);
         if(assetCount > 0) {

            // error: an element already exists with the specified name

            CUtils.showErrorMessage(panel, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Item_already_exists"),               // "Invalid name", "Item already exists"
                                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);  // "Set name not already in use"
            return;
         } else {
            int changed = ServiceLocator.getUpdater().updateAssetName(assetId, assetName);

            // Negative means a database error, zero means the lock was lost; only a positive
            // result counts as a change.
            if(changed < 0) {
               ErrorHandler2.promptRestartOnSqlError();
            } else if(changed == 0) {

               // lock issue -> lock was lost during execution

               if(!TreeNodeUtils.checkNodeExistsByType((short) 12, (short) 37, assetId)) {
                  AppSettings.currentSession = null;
                  AppSettings.contentPanel.selectNode(false, null, false);
                  return;
               }
            } else {

               // change applied -> update the view

               claimedChanges = true;
            }
         }
      }

      // perform change of values, if necessary

      int assetRevisionId = 1;

      // Any change to type, cost, unit or description creates one new revision holding all four
      // values, not one per field.
      if(!this.originalTypeId.equals(assetTypeId) || !this.originalCost.equals(assetCost) || !this.originalCostUnit.equals(assetCostUnit) || !this.originalDescription.equals(assetDescription)) {
         // Assumes the selected type id is a key in assetTypeIdsByName; an unknown key throws on
         // unboxing null.
         int typeId = (Integer) AppSettings.assetTypeIdsByName.get(assetTypeId);
         short costUnit=LocalizedTermUtils.parseCostUnit(assetCostUnit);
         try {
            // A non-numeric latest revision leaves assetRevisionId at 1, so the new revision is
            // numbered 2.
            assetRevisionId = Integer.parseInt(ServiceLocator.getReader().getAssetVersion(assetId));
         } catch(NumberFormatException nfe) {
            // no revision assigned, keep 1st revision as default
         }
         int newRevisionId = ServiceLocator.getInserter().createAssetData(assetId, "" + typeId, assetDescription, assetCost, "" + costUnit, "" + (assetRevisionId + 1));
         if(newRevisionId > 0) {
            claimedChanges = true;

            // The new revision must also become current; if that fails the session is dropped like
            // a lost lock.
            int result= ServiceLocator.getInserter().moveAssetTag(assetId,""+newRevisionId);
            if(result<=0) {
               AppSettings.currentSession = null;
               AppSettings.contentPanel.selectNode(false, null, false);
               return;
            }
            AppSettings.contentPanel.refresh();
         } else {

            // lock issue -> lock was lost during execution

            AppSettings.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);
            return;
         }
      }

      // add audit trail entries

      if(claimedChanges) {
         // One timestamp is shared by every entry written for this submit.
         Calendar cal = CCalendarUtils.getTimezonedInstance();
         // Each attribute gets its own history entry with a distinct field code; description
         // records only a pointer to the revision, e.g. "r3" when the previous revision was 2.
         if(!assetName.equals(this.originalName)) {
            ServiceLocator.getInserter().insertChange("37", "" + assetId, CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId,
                                          "15", this.originalName + " --> " + assetName);
         }
         if(!assetTypeId.equals(this.originalTypeId)) {
            ServiceLocator.getInserter().insertChange("37", "" + assetId, CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId,
                                          "89", this.originalTypeId + " --> " + assetTypeId);
         }
         if(!assetDescription.equals(this.originalDescription)) {
            ServiceLocator.getInserter().insertChange("37", "" + assetId, CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId,
                                          "16", "(for more details, check revision r"+(assetRevisionId+1)+")");
         }
         if(!assetCost.equals(this.originalCost)) {
            ServiceLocator.getInserter().insertChange("37", "" + assetId, CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId,
                                          "31", this.originalCost + " --> " + assetCost);
         }
         if(!assetCostUnit.equals(this.originalCostUnit)) {
            ServiceLocator.getInserter().insertChange("37", "" + assetId, CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId,
                                          "32", this.originalCostUnit + " --> " + assetCostUnit);
         }
      }

      // see if we're called from within a test execution session
      
      if (dialog != null) {
         
         if (launcher != null && launcher instanceof CLauncherImpl) {
            
         }                  
            // Runs whenever a dialog is present, whatever the launcher check above finds.
            dialog.dispose();
         
      } else {
         // The tree only needs updating on a rename, since siblings are sorted by name.
         if(!assetName.equals(this.originalName)) {

            // cache checking is necessary only if names are changed

            if(ServiceLocator.getTreeManager().isReadOnly((short) 12)) {

               // lock issue -> lock was lost during execution

               AppSettings.contentPanel.refresh();
            } else {

               // change the model locally instead of fully based on the server

               System.err.println("===> modifying the model locally to update an existing node...");
               // Looks the node up by its unique id in the index instead of trusting the current
               // selection.
               FilterableTreeNode selectedNode = (FilterableTreeNode) AppSettings.assetNodeIndex.get(NodeInfo2.uniqueIdFor((short) 37, Integer.parseInt(assetId)));

               // re-set the name

               ((AssetElement) selectedNode.getUserObject()).setName(assetName);

               // re-parent the node under its corresponding folder

               FilterableTreeNode current = (FilterableTreeNode) selectedNode.getParent();
               // Removing and reinserting keeps the folder's children in name order after the
               // rename.
               selectedNode.removeFromParent();
               current.insert(selectedNode, TreeNodeUtils.insertIndex(current, assetName, (short) 37));
               ServiceLocator.getTreeManager();
               TreeNotifier.addNode((short) 12, selectedNode);

               // refresh toolbar buttons to allow re-saving

               AppSettings.contentPanel.refresh();
            }

            // invalidate the caches

            AppSettings.testTreeChangedTypes.put((short) 6, "*");
            AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
         }
      }
   }

   public void setDialog(JDialog dialog) {
      this.dialog = dialog;
   }

   public void setLauncher(CManualLauncher launcher) {
      this.launcher = launcher;
   }

   @Override
   public void resetFields() {
      if(attributeForm != null) {
         attributeForm.cleanupDateChoosers();
      }
   }


   @Override
   public HashSet getMissingFields() {
      // Returns the modified values, not the missing mandatory ones the name suggests.
      HashSet         missingFields = new HashSet();
      missingFields.addAll(attributeForm.getModifiedValues());
      return missingFields;
   }

   public void refreshFields() {
      attributeForm.clearModified();
   }
}
