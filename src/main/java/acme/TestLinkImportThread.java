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

/**
 * The thread in charge of importing specifications from an XML tree (XML import, data type 3). The
 * SwingWorker doing the work ( SpecificationImportWorker ) is contained and monitored by this
 * instance, and calls back linkSpecificationToTests for each imported specification.
 */
public class TestLinkImportThread extends CThread implements ImportTask, IConstantsThread
{
   private SwingWorker worker;

   public CThreadState state;
   public Node         xmlNode;

   /** duplicate policy: 1 create a new version, 3 create a renamed copy */
   final short   projectId;
   /** true when specifications and tests may be found by their external_id */
   final boolean importSpecifications;
   /**
    * Built once from AppContext.allowedRoles when the thread is constructed.
    */
   final Vector  importableIds;

   HashMap specificationExternalIdIdMap;
   HashMap specificationIdFolderIdMap;
   HashMap specificationIdNameMap;
   HashMap testExternalIdIdMap;

   Vector pendingItems = new Vector();

   public TestLinkImportThread(CThreadState state, Node xmlNode, short projectId, boolean importSpecifications)
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
      this.message = "constructing thread...";
      this.state = state;
      this.xmlNode = xmlNode;
      this.projectId = projectId;
      this.importSpecifications = importSpecifications;
      // Allowed roles are converted to integers once, when the thread is constructed.
      this.importableIds = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);

      // The lookups are loaded only when external ids are used; otherwise the maps stay null.
      if (importSpecifications)
      {
         // The placeholders hold no regex characters and the replacements no "$" or "\", so
         // replaceFirst substitutes them literally.
         String querySql = "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)".replaceFirst("#id#", "specification_id").replaceFirst("#table#", "table_spec");
         this.specificationExternalIdIdMap = ServiceLocator.getReader().queryExternalIdMap((short) 999, querySql);
         // Both maps come from the same SELECT; only the query code differs.
         this.specificationIdFolderIdMap = ServiceLocator.getReader().queryIdMap((short) 1020, "SELECT specification_id, specification_name, folder_id FROM table_spec");
         this.specificationIdNameMap = ServiceLocator.getReader().queryIdMap((short) 1001, "SELECT specification_id, specification_name, folder_id FROM table_spec");
         String querySql2 = "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)".replaceFirst("#id#", "test_id").replaceFirst("#table#", "table_test");
         this.testExternalIdIdMap = ServiceLocator.getReader().queryExternalIdMap((short) 999, querySql2);
      }
   }

   @Override
   public void stop()
   {
      // worker is only set by start().
      worker.cancel(true);
   }

   @Override
   public void start()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
      this.message = "starting importing...";
      // A new worker is created on every start, since a SwingWorker can execute only once.
      worker = new SpecificationImportWorker(this);
      // execute() returns at once; the worker runs in the background and calls
      // linkSpecificationToTests.
      worker.execute();
   }

   /**
    * Replaces the tests linked to a specification by the "test" children of its node (by id, or by
    * external_id when external ids are used), then updates the specification's coverage.
    */
   final void linkSpecificationToTests(Node specificationNode, int specId)
   {
      NodeList testsNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(specificationNode, "test");
      Vector testLinksV = new Vector();
      for (int it = 0; it < testsNodeList.getLength(); it++)
      {
         Node nodeTemp = testsNodeList.item(it);
         try
         {
            // The numeric id attribute is tried first; a missing or non-numeric id falls back to
            // external_id.
            testLinksV.add(Integer.valueOf(Integer.parseInt(nodeTemp.getAttributes().getNamedItem("id").getNodeValue())));
         }
         catch (Exception e5)
         {
            try
            {
               String extId = nodeTemp.getAttributes().getNamedItem("external_id").getNodeValue();
               // When external ids are not used this map is null, so the lookup throws and the
               // test is skipped with a trace, as is an unknown external_id.
               testLinksV.add(Integer.valueOf(((CIdDescriptor) testExternalIdIdMap.get(extId)).id));
            }
            catch (Exception e)
            {
               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Test xml node is not formated properly!");
            }
         }
      }
      // Duplicates are removed; the HashSet does not keep document order.
      Vector uniqueTestLinksV = new Vector(new HashSet(testLinksV));
      // With no usable test, linkTestsToSpecification is not called and the existing links stay in
      // place.
      if (uniqueTestLinksV.size() == 0)
         return;

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating/updating links from specification " + specId + " to test ids " + uniqueTestLinksV + "...");
      // replaces the old links by the new ones
      int added = ServiceLocator.getInserter().linkTestsToSpecification(uniqueTestLinksV, "" + specId);
      // Success requires every unique id to be linked; otherwise no change record or coverage
      // update is made.
      if (added != uniqueTestLinksV.size())
      {
         CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting specification " + specId + " links failed!");
      }
      else
      {
         Calendar cal = CCalendarUtils.getTimezonedInstance();
         ServiceLocator.getInserter().insertChange("5", "" + specId, CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId, "40", new BracketedList((short) 6, uniqueTestLinksV).formatItems());
         ReportStatusPriority.applyCoverageChange(null, null, specId, added > 0);
      }
   }
}
