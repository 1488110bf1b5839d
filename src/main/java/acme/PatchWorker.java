/*
 * Runs one database schema patch step off the Swing event thread and reports back through shared
 * state. doInBackground loads the patch class for the step from patchState.mode to the next number
 * by reflection, applies it and logs the result. It then sets patchState.state and notifies the
 * thread waiting on it, and done runs afterwards.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.DbPatch;

import javax.swing.SwingWorker;

/**
 * Worker applying the patch from one version to the next.
 */
public class PatchWorker extends SwingWorker
{
   private final CThread thread;
   final SchemaPatchThread patchState;

   public PatchWorker(SchemaPatchThread patchState, CThread thread)
   {
      super();

      this.patchState = patchState;
      this.thread     = thread;
   }

   @Override
   public Object doInBackground()
   {
      int result = 0;

      try
      {
         // The class name is built from the mode, so mode 3 loads CPatch_3_4; a missing class
         // counts as no patch needed and leaves result at 0.
         final DbPatch patch = (DbPatch)Class.forName("com.zenrano.xstudio.patch.CPatch_" + patchState.mode + "_" + (patchState.mode + 1)).newInstance();
         patch.setThread(thread);
         result = patch.apply();

         // Any negative return, such as -7, is normalised to -1; zero and positive values pass
         // through.
         if (result < 0)
            result = -1;
      }
      catch (final ClassNotFoundException e)
      {
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "no patch needed to update from " + patchState.mode + " to " + (patchState.mode + 1));
      }
      catch (final IllegalAccessException e)
      {
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't access patch from " + patchState.mode + " to " + (patchState.mode + 1));
      }
      catch (final InstantiationException e)
      {
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't instanciate patch from " + patchState.mode + " to " + (patchState.mode + 1));
      }
      catch (final RuntimeException e)
      {
         // A runtime failure in the constructor or in apply is reported as -1.
         result = -1;
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "patch from " + patchState.mode + " to " + (patchState.mode + 1) + " failed: " + e);
      }
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "result (0=success; -1=failure): " + result);

      // notify the waiting thread
      patchState.message = "terminating patching...";

      // Reached after every caught outcome, so the waiting thread is woken whether the patch
      // succeeded, failed or did not exist.
      synchronized (patchState.state)
      {
         patchState.state.setState((short)4);
         patchState.state.notify();
      }

      return null;
   }

   @Override
   public void done()
   {
      // Runs on the event dispatch thread after doInBackground finishes.
      AppSettings.showTooltips = true;
   }
}
