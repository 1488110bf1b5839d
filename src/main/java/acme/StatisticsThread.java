package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.NodeList;

/**
 * thread used to update statistics data in background.
 */
public class StatisticsThread extends CThread
                              implements
                                 ImportTask,
                                 NumericValues,
                                 IConstantsThread
{
   /**
    * configures the loop in charge of update statistics data in background.
    */
   public StatisticsThread(CThreadState state, NodeList nodes, Vector items,
      HashMap lookup, Vector results)
   {
      super();
      this.nodes = nodes;
      this.items = items;
      this.lookup = lookup;
      this.results = results;
      System.out.println("\n");
      CTraceUtils.trace((short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread stats  ]  ",
                        "constructing statistics thread...");
      this.message = "constructing thread...";
      this.state = state;
   }

   /**
    * stop the execution of the thread.
    */
   public void stop()
   {
      // Calling this before start() throws because worker is still null; cancel(true) may
      // interrupt a running update.
      worker.cancel(true);
   }

   /**
    * starts and executes the thread.
    */
   public void start()
   {
      CTraceUtils.trace((short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread stats  ]  ",
                        "initiating update...");
      this.message = "initiating update...";

      // A new worker is made on each start, so a cancelled worker is never reused.
      worker = new StatsUpdateWorker(this);
      worker.execute();
   }

   /** the categories whose statistics the worker records, as <category id name/> elements */
   NodeList getNodes()
   {
      return nodes;
   }

   public CThreadState state;

   private final NodeList nodes;
   private final Vector items;
   final HashMap lookup;

   final Vector results;

   private SwingWorker worker;
}
