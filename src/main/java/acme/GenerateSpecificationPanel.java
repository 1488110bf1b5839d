/*
 * Generates specifications from a requirement folder through three tabs: a folder-only
 * specification tree for the destination, options for name clashes with folders and
 * specifications, and a user group tree whose checked groups get rights on new folders. submit
 * checks both selections, loads folder and requirement maps from the database and creates a folder
 * named after the source node under the destination. createFolderTree then recurses through the
 * source's sub-folders and turns each requirement into a linked specification. createFolder
 * reports through the createdNewFolder field whether it inserted a row, so callers read that field
 * right after each call.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.LoginScreen;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GenerateSpecificationPanel extends ResultsTabsPanel
   implements TreeSpecHost {
   // ============================================================
   // implementation
   // ============================================================
   private final ControlBar buttons;
   /**
    * Destination picker: submit reads its chosen node, and the TreeSpecHost getter also returns
    * it.
    */
   private final ColumnTreeFactory treeFactory;
   /**
    * User group tree; submit collects the ids of its checked nodes of type 33 as the access rights
    * for created folders.
    */
   private final TreeSelectionPanel2 userGroupTree;
   /**
    * Source node of the details panel: its id selects the sub-folders and requirements to copy,
    * and its name becomes the name of the top created folder.
    */
   private final NodeInfo2 nodeInfo;

   /**
    * Folder clash options share one ButtonGroup, with merge selected by default. Only renameOption
    * is read, in createFolder, so merge applies whenever rename is not selected.
    */
   IconRadioButton mergeOption;
   IconRadioButton renameOption;

   /**
    * Specification clash options, with change-name selected by default. createSpecification reads
    * only changeSpecOption, so skip applies whenever that option is not selected.
    */
   IconRadioButton changeSpecOption;
   IconRadioButton skipSpecOption;

   /**
    * Each createFolder call sets this: true only when it inserted a folder row, false when it
    * reused an existing folder or failed. The next createFolder call overwrites it, so callers
    * check it at once.
    */
   private boolean createdNewFolder = false;

   public GenerateSpecificationPanel(final FolderDetailsPanel relativeTo)
   {
      super(relativeTo.getTreeTableNode());

      // =======================================================
      // replace content area of parent with this panel
      // =======================================================
      nodeInfo=(NodeInfo2) treeTableNode.getUserObject();
      buttons=new ControlBar(0L + 1L + 2L, this);

      // =======================================================
      // column-tree with just folders
      // =======================================================
      treeFactory=new ColumnTreeFactory(this);
      treeFactory.setSelectStateMode(true);

      final Vector<Short> typeList=new Vector<Short>();
      typeList.add((short) 3);

      // The tree is built from the root node that copyTree returns for type 5 over the
      // specification tree model, indexed by id and by name, and shown with only type 3 in
      // typeList.
      final FilterableTreeNode rootNode3=ObjectTreeManager.copyTree(
            (short) 5, AppSettings.getSpecificationTreeModel());
      final Hashtable nodesById3=new Hashtable();
      final Hashtable nodesByName3=new Hashtable();
      ObjectTreeManager.indexTree(rootNode3, nodesById3, nodesByName3);
      treeFactory.buildTreeWithColumns((short) 2, typeList, rootNode3, nodesById3, nodesByName3);

      // =======================================================
      // a bunch of options
      // =======================================================
      final JPanel optionsPanel=new JPanel(new GridLayout(0, 1));

      final JPanel folderOptionsPanel=new JPanel(new GridLayout(0, 1));
      folderOptionsPanel.setBorder(BorderFactory.createTitledBorder(" "+AppSettings.localization.getTerm("label.Generate_option_if_a_folder_with_same_name_exists")+" "));

      final ButtonGroup folderOptionGroup=new ButtonGroup();

      mergeOption=new IconRadioButton(AppSettings.localization.getTerm("label.Generate_option_merge_in_existing_folder"));
      mergeOption.setSelected(true);
      mergeOption.setContentAreaFilled(false);
      folderOptionGroup.add(mergeOption);
      folderOptionsPanel.add(mergeOption);

      renameOption=new IconRadioButton(AppSettings.localization.getTerm("label.Generate_option_change_folder_name"));
      renameOption.setContentAreaFilled(false);
      folderOptionGroup.add(renameOption);
      folderOptionsPanel.add(renameOption);

      final JPanel specOptionsPanel=new JPanel(new GridLayout(0, 1));
      specOptionsPanel.setBorder(BorderFactory.createTitledBorder(" "+AppSettings.localization.getTerm("label.Generate_option_if_a_spec_with_same_name_exists")+" "));

      final ButtonGroup specOptionGroup=new ButtonGroup();

      changeSpecOption=new IconRadioButton(AppSettings.localization.getTerm("label.Generate_option_change_spec_name"));
      changeSpecOption.setSelected(true);
      changeSpecOption.setContentAreaFilled(false);
      specOptionGroup.add(changeSpecOption);
      specOptionsPanel.add(changeSpecOption);

      skipSpecOption=new IconRadioButton(AppSettings.localization.getTerm("label.Generate_option_do_not_generate_spec"));
      skipSpecOption.setContentAreaFilled(false);
      specOptionGroup.add(skipSpecOption);
      specOptionsPanel.add(skipSpecOption);

      // =======================================================
      // group tree
      // =======================================================
      final FilterableTreeNode rootNode2=
            ObjectTreeManager.copyTree(
                  (short) 1, AppSettings.getUserTreeModel());
      final Hashtable nodesById2=new Hashtable();
      final Hashtable nodesByName2=new Hashtable();
      ObjectTreeManager.indexTree(rootNode2, nodesById2, nodesByName2);
      // The user group selector gets its own root and indexes, built from copyTree over the user
      // tree model in the same way as the destination tree.
      userGroupTree=new TreeSelectionPanel2(this, rootNode2, nodesById2, nodesByName2);

      final JLabel label=new JLabel(
            AppContext.localization.getTerm(
                  "warning.content.select_usergroup_you_belong_to",
                  "element.the_folder"));
      label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      final JPanel userGroupsPanel=new JPanel(new BorderLayout());
      userGroupsPanel.add(label, BorderLayout.NORTH);
      userGroupsPanel.add(userGroupTree.getPanel(), BorderLayout.CENTER);

      optionsPanel.add(folderOptionsPanel);
      optionsPanel.add(specOptionsPanel);
      final JPanel optionsTabPanel=new JPanel(new BorderLayout());
      optionsTabPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      optionsTabPanel.add(optionsPanel, BorderLayout.NORTH);

      // Tabs appear in this order: destination folder, options, user groups; only the first
      // carries an icon.
      final JTabbedPane tabbedPane=new JTabbedPane();
      tabbedPane.setFont(AppContext.normalPlainFont);
      tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      tabbedPane.setBorder(AppContext.panelBorder);

      tabbedPane.addTab(
         AppSettings.localization.getTerm("label.Destination_folder"),
         ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
         treeFactory.getPanel(),
         AppSettings.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));
      tabbedPane.addTab(
         AppSettings.localization.getTerm("label.Options"), null, optionsTabPanel,
         AppSettings.localization.getTerm("tooltip.item._set", "label.some_options"));
      tabbedPane.addTab(
         AppSettings.localization.getTerm("element.User_groups"), null, userGroupsPanel,
         AppSettings.localization.getTerm("tooltip.item._set", "element.the_user_groups"));

      core=new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      core.add(tabbedPane, BorderLayout.CENTER);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * Removes the content of the internal panels
    */
   @Override
   public void cleanup()
   {
      CTraceUtils.trace(
         (short) 3, AppSettings.traceLevel, true,
         "[panel gen spec]  ",
         "disposing all internal components of CPanel_GenerateSpecification...");

      // Empties the destination tree panel and the button bar; the option and user group panels
      // are not cleared here.
      treeFactory.getPanel().removeAll();
      buttons.getButtonPanel().removeAll();
   }

   /**
    * action to be performed if user presses CANCEL button
    */
   @Override
   public void cancel()
   {
      CTraceUtils.trace(
         (short) 3, AppSettings.traceLevel, true,
         "[panel gen spec]  ", "cancel pressed");

      cleanup();
      PanelNavigator.disposeGenerateSpecifications();
   }

   /**
    * action to be performed if user presses SUBMIT button
    * <p/>
    * creates the folder tree and the specifications in the chosen destination folder
    */
   @Override
   public void submit()
   {
      CTraceUtils.trace(
         (short) 3, AppSettings.traceLevel, true,
         "[panel gen spec]  ", "submit pressed");

      // Both selection checks return before cleanup, so the panel stays open for the user to
      // complete the selection.
      final FilterableTreeNode selectedNode=treeFactory.getChosenNode();
      if (selectedNode==null)
      {
         CUtils.showErrorMessage(
            core, AppSettings.localization.getTerm("error.title.Missing_selection"),
            AppContext.localization.getTerm("error.content._Missing_selection", "element.folder"),
            AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.specifications"),
            0);
         return;
      }

      // =======================================================
      // new folder will get access rights of selected group
      // =======================================================
      final Vector accessRights=userGroupTree.getTreeFactory().getCheckedIdsOfType((short) 33);
      // At least one user group must be checked. For example, checking two groups gives a
      // two-element vector, which is later passed to addUserGroupsToFolder for each newly inserted
      // folder.
      if (accessRights.size()==0)
      {
         CUtils.showErrorMessage(
            core, AppSettings.localization.getTerm("error.title.Missing_selection"),
            AppContext.localization.getTerm("error.content._Missing_selection", "element.user_group"),
            AppContext.localization.getTerm("error.resolution._Select_item", "element.a_user_group", "element.users"),
            0);
         return;
      }

      final NodeInfo2 userObject=(NodeInfo2) selectedNode.getUserObject();
      // A chosen node with id 0 is not used as a target; that case only writes a trace and falls
      // through to cleanup and dispose.
      if (userObject.getId()!=0)
      {
         // =======================================================
         // load folder and requirement data
         // =======================================================

         //  associate each folder with its direct sub-folders
         final HashMap foldersById=
            ServiceLocator.getTreeManager().loadMap(
                (short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id" +
                    " FROM table_folder A" +
                    " LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2" +
                    " ORDER BY A.folder_id, B.folder_name");

         //  associate each folder with its requirements
         final HashMap requirementsByFolder=
            ServiceLocator.getTreeManager().loadMap(
                 (short) 1003,
               "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name" +
                  " FROM table_req_int, table_folder" +
                  " WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#"
               .replaceFirst("#sort_clause#", "ORDER BY folder_id, requirement_name"));

         //  associate requirement id with name and description 
         final HashMap requirementPairs=
            ServiceLocator.getTreeManager().loadMap(
                  (short) 1008,
               "SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority" +
                  " FROM table_req_int, table_req_int_data, table_req_int_data_tag" +
                  " WHERE 1=1 #condition_current_revision_reqint#"
               .replaceAll("#condition_current_revision_reqint#",
                  SqlQueryBuilder.requirementDataCondition(""+AppSettings.currentTimetagId)));

         // =======================================================
         // generate elements to copy
         // =======================================================
         DatabaseSetup.setStudioVisibleWithCursor(true, core);
         // The three maps above feed createFolderTree. foldersById maps a folder id to a
         // descriptor with its name and the child ids from the self-join on folder_id_2.
         // requirementsByFolder maps a folder id to its requirement ids, ordered by name.
         // requirementPairs maps a requirement id to the NamePair used for name and description.
         // The busy cursor goes on before the first insert.
         CTraceUtils.trace(
            (short) 1, AppSettings.traceLevel, true,
            "[panel crt sess]  ", "creating folder "+nodeInfo.getName()+" in "+userObject.getId());

         // The top folder takes the source node's name and goes under the chosen destination. On a
         // name clash, createFolder either reuses the existing folder or inserts under a copy
         // name, depending on renameOption.
         final int folderId=createFolder(userObject.getId(), nodeInfo.getName());

         if (folderId<=0)
         {
            CTraceUtils.trace(
               (short) 1, AppSettings.traceLevel, true,
               "[panel gen spec]  ", "coudn't create root folder");
            return;
         }

         CTraceUtils.trace(
            (short) 1, AppSettings.traceLevel, true,
            "[panel crt sess]  ", "destination folder "+folderId);

         // =======================================================
         // if the folder is new and users selected access rights
         // let the new folder inherit them
         // =======================================================
         if (createdNewFolder&&accessRights.size()>0)
         {
            // Rights are added only when createFolder inserted a row, so a reused folder keeps its
            // own rights. A count mismatch is only traced; processing goes on.
            final int insertedRights=
               ServiceLocator.getInserter().addUserGroupsToFolder(accessRights, ""+folderId);
            if (insertedRights!=accessRights.size())
               CTraceUtils.trace(
                  (short) 1, AppSettings.traceLevel, true,
                  "[panel crt sess]  ", "number of inserted access rights: "
                     +insertedRights+" - should be "+accessRights.size()+" !!!");
         }

         // Starts the recursion with the source folder's id and descriptor and with the created
         // folderId as parent, so the source's sub-folders and requirements are recreated inside
         // it.
         createFolderTree(
               foldersById, requirementsByFolder, requirementPairs,
               nodeInfo.getId(),
               (CNameAndIdArrayDescriptor) foldersById.get(new Integer(nodeInfo.getId())),
               folderId, accessRights);

         // After all inserts, folder access is granted, the cursor is reset and the specification
         // tree is refreshed before its tab is selected below.
         LoginScreen.grantFolderAccess();
         DatabaseSetup.setStudioVisibleWithCursor(false, core);
         AppSettings.contentPanel.refreshSpecificationTreeSelected();

         // =======================================================
         // show and select the destination folder
         // =======================================================
         AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.specificationTreeTabIndex);

         // The key is built from type 3 and the id of the chosen destination, not of the created
         // folder, and is looked up in the main tree panel's node index after the refresh.
         final String destinationFolderKey=NodeInfo2.uniqueIdFor((short) 3, userObject.getId());
         final FilterableTreeNode destinationFolderTreeNode=
            (FilterableTreeNode) AppSettings.contentPanel.getTreePanel().getTreeFactory().getNodeIndex().get(destinationFolderKey);

         AppSettings.contentPanel.getTreePanel().getTreeFactory().
            expandNodeRecursively(destinationFolderTreeNode);
         ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getTreePanel().getTreeFactory(),
               destinationFolderKey, false);

         // =======================================================
         // update view settings
         // =======================================================
         AppSettings.reloadMode=1;
         AppSettings.loadStateEW=1;

         // After reloadMode and loadStateEW are set to 1, types 4 and 2 are passed to addThreads.
         final Vector visibleTypes=new Vector();
         visibleTypes.add((short) 4);
         visibleTypes.add((short) 2);
         AppSettings.viewSettings.addThreads(visibleTypes);
      }
      else
      {
         CTraceUtils.trace(
            (short) 1, AppSettings.traceLevel, true,
            "[panel gen spec]  ", "chosen node is not a valid target");
      }

      // Reached after a generation or in the id-0 case; the two missing-selection checks and a
      // failed top folder return before this.
      cleanup();
      PanelNavigator.disposeGenerateSpecifications();
   }

   // ===============================================================================
   // recreates the folder tree below the target folder; each created folder
   // gets the selected access rights
   // ===============================================================================

   private void createFolderTree(
      final HashMap foldersById,
      final HashMap requirementsByFolder,
      final HashMap requirementPairs,
      final int folderId,
      final CNameAndIdArrayDescriptor folderDescriptor,
      final int parentFolderId, final Vector accessRights)
   {
      // =======================================================
      // recursively go through the folder tree
      // =======================================================
      if (folderDescriptor.idArray!=null)
         for (final Iterator idI=folderDescriptor.idArray.iterator();
              idI.hasNext();)
         {
            // Each child id is created under parentFolderId with the child's name from
            // foldersById. For example, source folder 5 with children 8 and 9 and new destination
            // 100 creates two folders under 100, then recurses into 8 and 9 with their new ids as
            // parents.
            final int childId=((Integer) idI.next()).intValue();
            final int createdId=
               createFolder(
                  parentFolderId,
                  ((CNameAndIdArrayDescriptor) foldersById.get(new Integer(childId))).name);

            if (createdId>0)
            {
               // Same rights rule as in submit: only folders inserted by this call get the checked
               // groups.
               if (createdNewFolder&&accessRights.size()>0)
               {
                  final int insertedRights=
                     ServiceLocator.getInserter().addUserGroupsToFolder(accessRights, ""+createdId);
                  if (insertedRights!=accessRights.size())
                     CTraceUtils.trace(
                        (short) 1, AppSettings.traceLevel, true,
                        "[panel crt sess]  ", "number of inserted access rights: "
                           +insertedRights+" - should be "+accessRights.size()+" !!!");
               }

               // The recursion descends only when foldersById holds an entry for the child.
               final CNameAndIdArrayDescriptor childDescriptor
                  =(CNameAndIdArrayDescriptor) foldersById.get(new Integer(childId));
               if (childDescriptor!=null)
                  createFolderTree(
                     foldersById, requirementsByFolder, requirementPairs,
                     childId, childDescriptor, createdId, accessRights);
            }
            else
            {
               CTraceUtils.trace(
                  (short) 1, AppSettings.traceLevel, true,
                  "[panel gen spec]  ", "coudn't create folder");
               // A failure returns from this level only. This folder's remaining children and its
               // requirements are skipped, while the level above continues with its next child.
               return;
            }
         }
      // =======================================================
      // then create all requirements in the folder
      // =======================================================
      final CNameAndIdArrayDescriptor requirementDescriptor=
         (CNameAndIdArrayDescriptor) requirementsByFolder.get(folderId);

      // Requirements of the source folder folderId become specifications in parentFolderId, the
      // folder created for it; a folder with no entry in the map gets none.
      if (requirementDescriptor!=null)
         for (final Iterator requirementIt=requirementDescriptor.idArray.iterator();
              requirementIt.hasNext();)
         {
            final int requirementId=((Integer) requirementIt.next()).intValue();
            // The NamePair supplies the new specification's name and the description written as
            // its content.
            final NamePair requirementPair=(NamePair) requirementPairs.get(requirementId);

            final int specId=createSpecification(parentFolderId, requirementPair.name, requirementPair.description);
            if (specId>0)
            {
               final Vector specIds = new Vector();
               // The new specification id is linked to the requirement through a one-element
               // vector.
               specIds.add(specId);
               int status = ServiceLocator.getInserter().insertRequirementSpecLink(0, specIds, ""+requirementId);
               if(status<=0)
               {
                  CTraceUtils.trace(
                     (short) 1, AppSettings.traceLevel, true,
                     "[panel gen spec]  ", "coudn't link requirement with new specification");
                  // As with a folder failure, a failed link returns from this level and skips this
                  // folder's remaining requirements.
                  return;
               }

                // The requirement is synchronised after linking only when the first requirement
                // selection setting equals "Integrated".
                if(AppSettings.requirementConfigBackup.requirementSelection[0].equals("Integrated"))
                {
                     RequirementUtils.syncRequirement(this, core, requirementId, true);
                }
            }
            else if (specId==0)
            {
               // 0 means a specification with that name existed and skip was chosen; the loop
               // moves on to the next requirement.
               CTraceUtils.trace(
                  (short) 1, AppSettings.traceLevel, true,
                  "[panel gen test]  ", "specification already exists");
            }
            else
            {
               CTraceUtils.trace(
                  (short) 1, AppSettings.traceLevel, true,
                  "[panel gen spec]  ", "coudn't create specification");
               return;
            }
         }
   }

   /**
    * creates a folder below the given parent, or reuses an existing one
    * with the same name unless renaming is selected
    *
    * @return -1 if creation failed, the id of the folder to use otherwise
    */
   private int createFolder(
      final int parentId,
      final String folderName)
   {
      // Each branch assigns result exactly once: the insert id, -1 for a failed insert, or the id
      // of the existing folder with the same name.
      final int result;
      // Reset first, so a reused folder or a failure leaves the flag false.
      createdNewFolder=false;

      // Counts folders with this name directly under parentId. Only siblings clash, so the same
      // name elsewhere in the tree is inserted unchanged.
      final int existingCount=
         ServiceLocator.getReader().countMatchingRows(
            "table_folder",
            "folder_name", folderName,
            "folder_id_2", ""+parentId);

      // For example, with a folder of this name already under parent 42: if rename is selected,
      // makeCopyName's result is inserted under 42 and the flag is set; under merge,
      // findExistingId returns the existing id and the flag stays false.
      if (existingCount>0)
         if (renameOption.isSelected())
         {
            // =======================================================
            // folder with same name on the same level,
            // create it under a copy name
            // =======================================================
            final String copyName=
               UniqueNameGenerator.makeCopyName(
                  "table_folder", "folder_name", "folder_id_2",
                  folderName, parentId);

            final int insertId=
               ServiceLocator.getInserter().insertCategoryFolder(
                  copyName, ""+parentId, "1", "");
            if (insertId<=0) result=-1;
            else
            {
               result=insertId;
               createdNewFolder=true;
            }
         }
         else result=
            ServiceLocator.getReader().findExistingId(
               "table_folder",
               "folder_name", folderName,
               "folder_id_2", ""+parentId); // simply place our spec into this folder
      else
      {
         // No clash: a plain insert, with the flag set only for a positive id.
         final int insertId=
            ServiceLocator.getInserter().insertCategoryFolder(
               folderName, ""+parentId, "1", "");
         if (insertId<=0) result=-1;
         else
         {
            result=insertId;
            createdNewFolder=true;
         }
      }

      return result;
   }

   /**
    * @return -1 if creation failed, 0 if the specification exists and is skipped, the new id otherwise
    */
   private int createSpecification(
      final int folderId,
      final String specName, String description)
   {
      CTraceUtils.trace(
         (short) 1, AppSettings.traceLevel, true,
         "[panel crt sess]  ", "creating specification "+specName+" in "+folderId+"...");

      // step holds the id returned by the inserter's createSpecification and becomes the method's
      // result once the content and tag steps succeed.
      int step;

      final int existingCount=
         ServiceLocator.getReader().countMatchingRows(
            "table_spec",
            "specification_name", specName,
            "folder_id", ""+folderId);

      // A clash is a specification with the same name in folderId. With changeSpecOption a copy
      // name is inserted; otherwise 0 is returned and nothing is inserted.
      if (existingCount>0)
         if (changeSpecOption.isSelected())
         {
            // =======================================================
            // spec with same name in the same folder,
            // create it under a copy name
            // =======================================================
            final String copyName=
               UniqueNameGenerator.makeCopyName(
                  "table_spec", "specification_name", "folder_id",
                  specName, folderId);

            // =======================================================
            // insert new specification
            // =======================================================
            step=ServiceLocator.getInserter().createSpecification(""+folderId, copyName);
            // After the row is created, a content version with fixed priority and status strings
            // is inserted and then tagged; a non-positive result from either call returns -1.
            if (step>0)
            {
               final String priority="20";
               final String designStatus="10";
               final String validatedStatus="1";
               final String runstatus="0";

               // set specification version
               final int versionId = ServiceLocator.getInserter().insertSpecificationContent
                     (""+step, "0", description, priority, designStatus, validatedStatus, runstatus);
               if(versionId>0)
               {
                  final String status="10";
                  if(ServiceLocator.getInserter().tagSpecification(""+versionId,status) <= 0)
                     return -1;
               }
               else
                  return -1;

               return step;
            }
            else
               return -1;
         }
         else return 0; // spec already exists and is not generated
      else
      {
         // =======================================================
         // insert new specification and get the insert id
         // =======================================================
         step=ServiceLocator.getInserter().createSpecification(""+folderId, specName);
         if (step>0)
         {
            final String priority="20";
            final String designStatus="10";
            final String validatedStatus="1";
            final String runstatus="0";

            final int versionId = ServiceLocator.getInserter().insertSpecificationContent
               (""+step, "0", description, priority, designStatus, validatedStatus, runstatus);
            if(versionId>0)
            {
               final String status="10";
               if(ServiceLocator.getInserter().tagSpecification(""+versionId,status) <= 0)
                  return -1;
            }
            else
               return -1;

            // Only this no-clash path writes a change record for the new specification, with a
            // time-zone adjusted timestamp and the current user id; the copy-name path returns
            // before any such record.
            final Calendar currentDateCalendar=CCalendarUtils.getTimezonedInstance();
            final String currentDate=CCalendarUtils.calendarToString(currentDateCalendar);

            // insert specification history
            final int specification_id=step;
            final String action_id="5";
            final String compiled_date=currentDate;
            final String comments="";
            final String db_version=""+AppSettings.currentUserId;

            ServiceLocator.getInserter().insertChange
               (action_id, ""+specification_id, compiled_date, db_version, "120", comments);
         }
         else
            return -1;
      }

      return step;
   }

   // ==========================================================
   // implementations for TreeSpecHost
   // ==========================================================
   @Override
   public ObjectTreeManager getTreeFactory()
   {
      // Gives the TreeSpecHost caller the destination tree's factory.
      return treeFactory;
   }

   /**
    * This host ignores the column selection.
    */
   @Override
   public void setSelectedColumns(Vector vector) {}

   @Override
   public boolean getShowingOnlySelectedNodes()
   {
      // Always false, and the setter below ignores its argument.
      return false;
   }

   @Override
   public void setShowingOnlySelectedNodes(final boolean newShowing) {}

   // ================================================================================
   // accessors for attributes
   // ================================================================================
   public ControlBar getButtons()
   {
      return buttons;
   }
}
