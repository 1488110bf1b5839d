/*
 * Runs a schema update script in the background on a SwingWorker thread. It reads the script lines
 * from the owning SchemaUpdateThread, groups them into statements, and runs each on one JDBC
 * statement while updating the owner's message and progress counter. Lines of a trigger definition
 * are joined into one statement until a line starting with "/" ends it. Errors are logged and can
 * set AppSettings.showHelp to false; at the end the connection is freed and the owner's state is
 * set and notified under its lock so a thread waiting on it can continue.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.SwingWorker;

/** this class implements a {@link SwingWorker}
 */
class SqlScriptWorker extends SwingWorker
{
   /** the host object */
   final SchemaUpdateThread owner;

   SqlScriptWorker ( SchemaUpdateThread i_owner )
   {
      owner = i_owner;
   }

   @Override
   @SuppressWarnings("synthetic-access")
   public Object doInBackground ()
   {
      Connection conn        = null;
      Statement stmt         = null;
      boolean triggerMode    = false;
      Vector couplesVector   = new Vector();
      StringBuffer newBuf    = null;
      try
      {
         conn = AppContext.connectionFactory.getConnection();
         stmt = conn.createStatement();

         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "DO NOT INTERRUPT THIS TASK !!!");

         AppSettings.showHelp = true;

         // First pass: lines starting with -- are dropped, a PROMPT line keeps only the text after
         // its first "...", and trigger lines are collected into newBuf, each followed by ";".
         for (int i = 0; i < owner.schemaNames.length; i++)
         {
            String update = owner.schemaNames[i].trim();

            if (update.startsWith("--") == false) // skip comments
            {
               if (update.startsWith("PROMPT"))
                  update = update.substring(update.indexOf("...") + 3);
               else if (update.startsWith("CREATE OR REPLACE TRIGGER"))
               {
                  triggerMode = true;
                  newBuf = new StringBuffer();
                  newBuf.append(update + ";");
                  continue;
               }
               else if (triggerMode && !update.startsWith("/"))
               {
                  newBuf.append(update + ";");
                  continue;
               }
               else if (triggerMode && update.startsWith("/"))
               {
                  // the trigger ends here: reprocess the rest of this line afterwards
                  triggerMode = false;
                  // The closing line is written back into owner.schemaNames without its slash and
                  // i is decremented, so the next iteration treats the remainder as an ordinary
                  // line; a bare "/" leaves an empty string, which the length check skips.
                  owner.schemaNames[i] = update.substring(1);
                  update = newBuf.toString();
                  --i;
               }

               if (update.length() > 0)
                  couplesVector.add(update.trim());
            }
         }

         // Prints every collected statement to standard error before any of them runs.
         for (int i = 0; i < couplesVector.size(); i++)
            System.err.println("---> " + couplesVector.get(i) + ".\n");

         int index = 0;
         // Cancelling the worker stops before the next statement; statements already executed stay
         // applied.
         while (index < couplesVector.size() && isCancelled() == false)
         {
            String update = (String)couplesVector.get(index);

            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "> update: ");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", update);

            try
            {
               owner.message = "" + update + "...";
               stmt.executeUpdate(update);
            }
            catch (SQLException e)
            {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "  update cancelled: " + e.toString());
               // An SQL error in one statement does not stop the others; showHelp is left
               // unchanged only when the owner's mode is 42, 43, 63 or 75.
               if (
                        owner.mode != 42
                     && owner.mode != 43
                     && owner.mode != 63
                     && owner.mode != 75)
                  AppSettings.showHelp = false;
            }
            catch (Exception e)
            {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "  update aborted");
               AppSettings.showHelp = false;
            }

            // Progress advances once per attempted statement, whether it succeeded or not.
            ++owner.progressValue;
            ++index;
         }
      }
      catch (SQLException se)
      {
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
         AppSettings.showHelp = false;
      }
      catch (Exception e)
      {
         CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
         AppSettings.showHelp = false;
      }
      finally
      {
         if (stmt != null)
            try
            {stmt.close();}
            catch (SQLException e)
            {CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());}
      }
      // This runs after either catch block, so conn is still null here if getConnection failed.
      AppContext.connectionFactory.freeConnection(conn);
      owner.message = "terminating update...";

      // The state is set while holding owner.state's monitor, and notify wakes one thread waiting
      // on that same object.
      synchronized (owner.state)
      {
         owner.state.setState((short) 4);
         owner.state.notify();
      }


      return null;
   }

   // this method is called when the swingworker finishes
   @Override
   public void done ()
   {
      // SwingWorker calls done on the event dispatch thread after doInBackground returns or the
      // worker is cancelled.
      AppSettings.showTooltips = true;
   }
}
