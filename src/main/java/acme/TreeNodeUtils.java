package acme;

import com.zenrano.xcommon.utils.CUtils;

import java.awt.Container;

/**
 * Helpers for tree nodes
 */
public class TreeNodeUtils implements ImportTask {

   /**
    * Find index to add the new child at within the current parent
    * 
    * @param parent
    *           the parent to check
    * @param name
    *           the name of the potential new child
    * @param type
    *           the type (folder or normal node!)
    */
   public static int insertIndex(FilterableTreeNode parent, String name, short type) {
      // ix is declared outside the loop so the final value is returned. If no break happens, this
      // is the child count, meaning append at the end.
      int ix;
      int order;
      for (ix = 0; ix < parent.getChildCount(); ix++) {
         NodeInfo2 child = (NodeInfo2) ((FilterableTreeNode) parent.getChildAt(ix)).getUserObject();
         short tag = child.getType();
         String text = child.getName();
         // A new type 3 child is placed before the first non-type-3 child, so type 3 nodes stay at
         // the front.
         if (type == 3 && tag != 3) {
            break;
         }
         // For other types, only children of the same type are compared; other children are passed
         // over.
         if (type == 3 || tag == type) {
            // case insensitive comparison first, then case sensitive
            order = String.CASE_INSENSITIVE_ORDER.compare(text, name);
            if (order == 0) {
               order = text.compareTo(name);
            }
            // Only a strictly greater name stops the loop, so an exact duplicate goes after the
            // existing one.
            if (order > 0) {
               break;
            }
         }
      }
      return ix;
   }

   /**
    * Variant of the above comparing name and version
    */
   public static int insertIndexByKey(FilterableTreeNode parent, String name, String version, short type) {
      int ix;
      int order;
      for (ix = 0; ix < parent.getChildCount(); ix++) {
         // Every child must hold a SutNodeData, or the cast throws.
         SutNodeData child = (SutNodeData) ((FilterableTreeNode) parent.getChildAt(ix)).getUserObject();
         short tag = child.getType();
         // Name and version are joined with no separator. "ab" with version "1" and "a" with
         // version "b1" therefore sort as equal.
         String text = child.getName() + child.getVersion();
         if (type == 3 && tag != 3) {
            break;
         }
         if (type == 3 || tag == type) {
            // case insensitive comparison first, then case sensitive
            order = String.CASE_INSENSITIVE_ORDER.compare(text, name + version);
            if (order == 0) {
               order = text.compareTo(name + version);
            }
            if (order > 0) {
               break;
            }
         }
      }
      return ix;
   }

   /**
    * Is the passed node one of the special nodes?
    * 
    * @param itemInfo
    *           the node data
    * @return is this a special node?
    */
   public static boolean isSpecialNode(NodeInfo2 itemInfo) {

      short nature = itemInfo.getType();
      int plainId = itemInfo.getId();
      // Only these exact type and id pairs count as special: type 3 with id 29 or 30, and types
      // 12, 13 and 33 with id 10.
      switch (nature) {

         case 3: {
            if (plainId == 29 || plainId == 30) {
               return true;
            }
            else {
               return false;
            }
         }

         case 12: {
            if (plainId == 10) {
               return true;
            }
            else {
               return false;
            }
         }

         case 13: {
            if (plainId == 10) {
               return true;
            }
            else {
               return false;
            }
         }

         case 33: {
            if (plainId == 10) {
               return true;
            }
            else {
               return false;
            }
         }

         default: {
            return false;
         }
      }
   }

   /**
    * Quickly check whether a checked node still exists - it may be gone due to a
    * concurrent user action, perhaps deleting a node, whose link is part of the
    * displayed tree? <br/>
    */
   public static boolean checkNodeExistsByType(short tableUsed, short type, String key) {
      // && binds tighter than ||. The check is skipped when table 9 is used and bugTrackingDatabaseTypes[0]
      // is not 1, or when table 4 is used and requirementDatabaseTypes[0] is not 1. Both return true.
      if (tableUsed == 9 && AppContext.bugTrackingDatabaseTypes[0] != 1
            || tableUsed == 4
            && AppContext.requirementDatabaseTypes[0] != 1) {
         // don't check at all!
         return true;
      }
      else {
         // look up table and key column for the node type
         String table = NodeInfo2.tableName(type);
         String key2 = NodeInfo2.idColumnName(type);
         // Type 1, or a type without a table or id column, cannot be checked and counts as
         // existing.
         if (type != 1 && table != null && key2 != null) {
            // Fewer than one matching row means the node was deleted elsewhere. The user is warned
            // and false is returned.
            if (ServiceLocator.getReader().countRows(table, key2, key) < 1) {
               Container parent = null;
               try {
                  // Any failure while getting the container only loses the dialog's parent; the
                  // warning is still shown.
                  parent = AppSettings.contentPanel.getContainer();
               }
               catch (Exception e) {
                  // no parent found - show the message without one
               }
               CUtils.showErrorMessage(parent, AppContext.localization.getTerm("warning.title.missing_object"),
                     AppContext.localization.getTerm("warning.content.object_does_not_exist"),
                     2);
               return false;
            }
            else {
               return true;
            }
         }
         else {
            // we cant check - hence keep the change without validity check!
            return true;
         }
      }
   }

   /**
    * Quickly check whether a checked node still exists - it may be gone due to a
    * concurrent user action, perhaps deleting a node, whose link is part of the
    * displayed tree? <br/>
    */
   public static boolean checkNodeExistsByKey(TreeSpecHost treePanel, String table, String key, NodeInfo2 key2) {
      short type = key2.getType();
      // Same skip rule as checkNodeExistsByType, but chosen by the tree factory class instead of a
      // table number.
      if (treePanel.getTreeFactory() instanceof DefectTreeFactory
            && AppContext.bugTrackingDatabaseTypes[0] != 1
            || treePanel.getTreeFactory() instanceof RequirementTreeFactory
            && AppContext.requirementDatabaseTypes[0] != 1) {
         // don't check at all!
         return true;
      }
      else {
         // The caller supplies the table and key column, so this check does not use the
         // type-to-table lookup.
         if (type != 1 && table != null && key != null) {
            if (ServiceLocator.getReader().countRows(table, key, "" + key2.getId()) < 1) {
               CUtils.showErrorMessage(treePanel.getTreeFactory().getTreeLayout().getComponent(),
                     AppContext.localization.getTerm("warning.title.missing_object"),
                     AppContext.localization.getTerm("warning.content.object_does_not_exist"),
                     2);
               return false;
            }
            else {
               return true;
            }
         }
         else {
            // we cant check - hence keep the change without validity check!
            return true;
         }
      }
   }

   /**
    * Quickly check whether a checked node still exists - it may be gone due to a
    * concurrent user action, perhaps deleting a node, whose link is part of the
    * displayed tree? <br/>
    */
   public static boolean checkNodeExists(TreeSpecHost treePanel, NodeInfo2 uo) {
      short type = uo.getType();
      if (treePanel.getTreeFactory() instanceof DefectTreeFactory
            && AppContext.bugTrackingDatabaseTypes[0] != 1
            || treePanel.getTreeFactory() instanceof RequirementTreeFactory
            && AppContext.requirementDatabaseTypes[0] != 1) {
         // don't check at all!
         return true;
      }
      else {
         // look up table and key column for the node type
         String table = NodeInfo2.tableName(type);
         String key2 = NodeInfo2.idColumnName(type);
         // A type 38 node shown in a SubCasePanel is checked against the case table rather than
         // its own type's table.
         if (treePanel instanceof SubCasePanel && type == 38) {
            // check against the case table instead
            table = "table_case";
            key2 = "case_id";
         }
         // Type 1, or a missing table or column, skips the check and returns true.
         if (type != 1 && table != null && key2 != null) {
            if (ServiceLocator.getReader().countRows(table, key2, "" + uo.getId()) < 1) {
               CUtils.showErrorMessage(treePanel.getTreeFactory().getTreeLayout().getComponent(),
                     AppContext.localization.getTerm("warning.title.missing_object"),
                     AppContext.localization.getTerm("warning.content.object_does_not_exist"),
                     2);
               return false;
            }
            else {
               return true;
            }
         }
         else {
            // we cant check - hence keep the change without validity check!
            return true;
         }
      }
   }

}
