/*
 * Import task that holds its progress state, the XML node to import, a mode and, optionally,
 * lookup maps read from the test table, and runs the import in a TestImportWorker. The constructor
 * converts the allowed roles to integers and, when loadMappings is set, runs three queries. start
 * creates and executes a new worker, and stop cancels it.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.Node;

public class TestImportThread2 extends CThread implements ImportTask, IConstantsThread {

   public  CThreadState      state;
   public  Node              node;
          private SwingWorker worker;

   final short   mode;
   final boolean loadMappings;
   final Vector  intIds;

   /**
    * These maps stay null when loadMappings is false.
    */
   HashMap externalIdMap;
   HashMap testNameMap;
   HashMap folderTestMap;

   Vector pendingItems = new Vector();



   public TestImportThread2(CThreadState state, Node node, short mode, boolean loadMappings) {

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");

      this.message      = "constructing thread...";
      this.state        = state;
      this.node         = node;
      this.mode         = mode;
      this.loadMappings = loadMappings;

      intIds = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);

      if (loadMappings) {

         // The two replaceFirst calls give SELECT DISTINCT external_id, test_id FROM table_test
         // WHERE !(external_id IS NULL).
         String externalIdSpecificSql =
             "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)".replaceFirst("#id#",    "test_id")
                                        .replaceFirst("#table#", "table_test");

         externalIdMap = ServiceLocator.getReader().queryMappings((short) 999,    externalIdSpecificSql);
         // Both lookups run the same query, keyed 1020 and 1001.
         testNameMap   = ServiceLocator.getReader().queryLookup((short) 1020, "SELECT test_id, test_name, folder_id FROM table_test");
         folderTestMap = ServiceLocator.getReader().queryLookup((short) 1001,       "SELECT test_id, test_name, folder_id FROM table_test");
      }
   }


   @Override
   public void  stop() {

      // start must have run first, since worker is null until then. cancel(true) may interrupt a
      // running worker.
      worker.cancel(true);
   }


   @Override
   public void  start() {

                   CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
                   this.message = "starting importing...";

                   // A new worker is created on each start because a SwingWorker executes only
                   // once.
                   worker = new TestImportWorker(this);
                   worker.execute();
   }
}
