/*
 * Imports requirement links from an XML source node on a background SwingWorker. The constructor
 * captures the import settings and, when external ids are in use, preloads id lookup maps from the
 * reader. start then hands this object to a new RequirementImporter3 worker and runs it; stop
 * cancels that worker, so start has to be called first. linkSpecifications and linkTests turn an
 * entry's child elements into numeric ids, replace the requirement's existing links under
 * connIndex, and, when the insert count matches, record a change and sync the requirement.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RequirementImportThread extends CThread implements ImportTask, IConstantsThread
{
   // declarations

   private SwingWorker          importWorker;
   /** Field state */
   public CThreadState          state;
   /** Field sourceNode */
   public Node                  sourceNode;
   /**
    * importMode, useExternalIds and idList are final and fixed at construction; the four maps are
    * filled only when useExternalIds is true.
    */
   final short                  importMode;
   final boolean                useExternalIds;
   final Vector                 idList;
   HashMap                      requirementExternalIdMap;
   HashMap                      requirementFolderMap;
   HashMap                      requirementNameMap;
   HashMap                      linkedExternalIdMap;
   Vector                       pendingEntries = new Vector();
   /**
    * Both link methods pass connIndex to the delete and then to the insert, so old links are
    * replaced within the same index.
    */
   int                          connIndex;

   /** Constructor RequirementImportThread */
   public RequirementImportThread(CThreadState state, Node sourceNode, short importMode, boolean useExternalIds)
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
      this.message = "constructing thread...";
      this.state = state;
      this.sourceNode = sourceNode;
      this.importMode = importMode;
      this.useExternalIds = useExternalIds;
      // AppContext.allowedRoles is converted once from strings to ints when the thread is built.
      this.idList = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);
      // When external ids are off, the maps stay null. A lookup in the null linkedExternalIdMap
      // then throws and is swallowed, so the link methods resolve nodes only through their "id"
      // attribute.
      if(useExternalIds)
      {
         // replaceFirst fills the #id# and #table# placeholders, giving "SELECT DISTINCT
         // external_id, requirement_id FROM table_req_int ..."; the WHERE clause keeps only rows
         // whose external_id is not null.
         String querySql = "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)".replaceFirst("#id#", "requirement_id").replaceFirst("#table#", "table_req_int");
         this.requirementExternalIdMap = ServiceLocator.getReader().queryExternalIdMap((short) 999, querySql);
         System.err.println("- - - - requirementExternalIdIdHashMap = " + requirementExternalIdMap);
         // The same requirement query is read twice with different reader codes, once into
         // requirementFolderMap and once into requirementNameMap.
         this.requirementFolderMap = ServiceLocator.getReader().queryIdMap((short) 1020, "SELECT requirement_id, requirement_name, folder_id FROM table_req_int");
         System.err.println("- - - - requirementIdFolderIdHashMap = " + requirementFolderMap);
         this.requirementNameMap = ServiceLocator.getReader().queryIdMap((short) 1001, "SELECT requirement_id, requirement_name, folder_id FROM table_req_int");
         System.err.println("- - - - requirementIdNameHashMap = " + requirementNameMap);
         // isSpecificationInLifecycleEnabled decides whether linked external ids come from
         // table_spec or from table_test; both link methods look up external ids in this one map.
         if(AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
         {
            String querySql2 = "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)".replaceFirst("#id#", "specification_id").replaceFirst("#table#", "table_spec");
            this.linkedExternalIdMap = ServiceLocator.getReader().queryExternalIdMap((short) 999, querySql2);
            System.err.println("- - - - linkedExternalIdIdHashMap (spec) = " + linkedExternalIdMap);
         }
         else
         {
            String querySql2 = "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)".replaceFirst("#id#", "test_id").replaceFirst("#table#", "table_test");
            this.linkedExternalIdMap = ServiceLocator.getReader().queryExternalIdMap((short) 999, querySql2);
            System.err.println("- - - - linkedExternalIdIdHashMap (test) = " + linkedExternalIdMap);
         }
      }
   }

   /**
    * stop
    *  
    */
   @Override
   public void stop()
   {
      // cancel(true) allows the running worker to be interrupted; if start has not yet run,
      // importWorker is still null and this call throws NullPointerException.
      importWorker.cancel(true);
   }

   /**
    * start
    *  
    */
   @Override
   public void start()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
      this.message = "starting importing...";
      // Each call to start builds a fresh worker and replaces any earlier reference.
      this.importWorker = new RequirementImporter3(this);
      this.importWorker.execute();
   }

   /**
    * linkSpecifications
    * 
    * @param entryNode
    * @param reqId  
    */
   final void linkSpecifications(Node entryNode, int reqId)
   {
      // Each "specification" child is resolved to an int: first by parsing its "id" attribute, and
      // if that is missing or not a number, by looking up its "external_id" in
      // linkedExternalIdMap. A node that resolves neither way is dropped silently.
      NodeList specificationNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(entryNode, "specification");
      Vector specificationLinksV = new Vector();
      for(int it = 0; it < specificationNodeList.getLength(); it++)
      {
         int id = -1;
         String name = "";
         try
         {
            Node nodeTemp = specificationNodeList.item(it);
            try
            {
               specificationLinksV.add(Integer.valueOf(Integer.parseInt(nodeTemp.getAttributes().getNamedItem("id").getNodeValue())));
            }
            catch(Exception e5)
            {
               try
               {
                  String extId = nodeTemp.getAttributes().getNamedItem("external_id").getNodeValue();
                  // An unknown external id makes the map return null, so reading .id throws and
                  // the surrounding catch skips the node.
                  specificationLinksV.add(Integer.valueOf( ((CIdDescriptor)linkedExternalIdMap.get(extId)).id));
               }
               catch(Exception e)
               {
               }
            }
         }
         catch(Exception e4)
         {
            // The inner handlers absorb every attribute failure, so this path is taken only if
            // fetching the node itself throws.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Specification xml node is not formated properly!");
            e4.printStackTrace();
            continue;
         }
      }
      // Duplicates are removed through a HashSet, which does not keep the order; for example,
      // resolved ids 7, 3, 7 leave the two ids 3 and 7.
      HashSet tempHashSet = new HashSet();
      tempHashSet.addAll(specificationLinksV);
      Vector uniqueSpecificationLinksV = new Vector(tempHashSet);
      // creating links
      if(uniqueSpecificationLinksV.size() > 0)
      {
         // If no id resolved, the method returns without deleting anything, so the requirement's
         // existing links stay as they were.
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating/updating links from requirement " + reqId + " to specification ids " + uniqueSpecificationLinksV + "...");

         // clear links between requirements and specifications (replace old links by new ones)
         ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "" + connIndex, "table_req_spec", "requirement_id", "" + reqId);

         // The old links for this requirement under connIndex are deleted just before this insert,
         // which receives the full resolved list. Only an exact match between the returned count
         // and the number of unique ids leads to the change record and sync; otherwise only a
         // failure trace is written.
         int added = ServiceLocator.getInserter().insertRequirementSpecLink(connIndex, specificationLinksV, "" + reqId);
         if(added != uniqueSpecificationLinksV.size())
         {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement " + reqId + " links failed!");
         }
         else
         {
            // update sync
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            // Records a change for the requirement with the current timezoned time, the current
            // user and the unique ids formatted by BracketedList, then syncs the requirement,
            // passing whether any link was added.
            ServiceLocator.getInserter().insertChange("4", "" + reqId, CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId, "20", new BracketedList((short) 5, uniqueSpecificationLinksV).formatItems());
            RequirementUtils.syncRequirement(null, null, reqId, added > 0);
         }
      }
   }

   /**
    * linkTests
    * 
    * @param entryNode
    * @param reqId  
    */
   final void linkTests(Node entryNode, int reqId)
   {
      // Same resolution and replacement as linkSpecifications, but over "test" children and
      // table_req_test, with BracketedList code 6 and change code "40" instead of 5 and "20".
      // External ids still come from linkedExternalIdMap, which holds test ids only when the
      // specification lifecycle is disabled.
      System.err.println("- - - -  requirementId 5 =" + reqId);
      NodeList testsNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(entryNode, "test");
      Vector testLinksV = new Vector();
      for(int it = 0; it < testsNodeList.getLength(); it++)
      {
         int id = -1;
         String name = "";
         try
         {
            Node nodeTemp = testsNodeList.item(it);
            try
            {
               testLinksV.add(Integer.valueOf(Integer.parseInt(nodeTemp.getAttributes().getNamedItem("id").getNodeValue())));
            }
            catch(Exception e5)
            {
               try
               {
                  String extId = nodeTemp.getAttributes().getNamedItem("external_id").getNodeValue();
                  testLinksV.add(Integer.valueOf( ((CIdDescriptor)linkedExternalIdMap.get(extId)).id));
               }
               catch(Exception e)
               {
               }
            }
         }
         catch(Exception e4)
         {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Test xml node is not formated properly!");
            e4.printStackTrace();
            continue;
         }
      }
      HashSet tempHashSet = new HashSet();
      tempHashSet.addAll(testLinksV);
      Vector uniqueTestLinksV = new Vector(tempHashSet);

      // creating links
      if(uniqueTestLinksV.size() > 0)
      {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating/updating links from requirement " + reqId + " to test ids " + uniqueTestLinksV + "...");

         // clear links between requirements and tests (replace old links by new ones)
         ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "" + connIndex, "table_req_test", "requirement_id", "" + reqId);

         int added = ServiceLocator.getInserter().insertRequirementTestLink(connIndex, testLinksV, "" + reqId);
         if(added != uniqueTestLinksV.size())
         {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement " + reqId + " links failed!");
         }
         else
         {
            System.err.println("- - - -  requirementId 10 =" + reqId);
            System.err.println("- - - -  currentuqserId =" + AppContext.currentUserId);
            System.err.println("- - - -  ids =" + new BracketedList((short) 6, uniqueTestLinksV).formatItems());

            // update sync
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            // Runs only after a full insert, so the change record lists exactly the unique test
            // ids that were linked.
            ServiceLocator.getInserter().insertChange("4", "" + reqId, CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId, "40", new BracketedList((short) 6, uniqueTestLinksV).formatItems());
            RequirementUtils.syncRequirement(null, null, reqId, added > 0);
         }
      }
   }
}
