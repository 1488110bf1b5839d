/*
 * Maps an agent's ping times to a short status code and turns that code into localized text.
 * getStatus picks 3 when the target agent equals the project agent ignoring case, otherwise 4, 2
 * or 1 from how recent the two ping times are, or 0 when no ping date is set; getStatusText
 * renders any such code, with 2 and 3 both shown as online.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CCalendarUtils;

/** this class models the status of the agent
 */
public class AgentStatus implements ImportTask,IConstants
{

   public static String getStatusText ( short i_agentStatus, long i_date,CLocalization localization )
   {

      switch (i_agentStatus)
      {
         case 0: return localization.getTerm("agent.status.Not_an_agent");
         case 1:
            // A date of zero or less shows "(undefined)" in place of a formatted time.
            if (i_date > 0)
               return localization.getTerm("agent.status.Offline", CCalendarUtils.millisTimeToDateString(i_date));
            return localization.getTerm("agent.status.Offline", "(undefined)");
         case 2:
         case 3: return localization.getTerm("agent.status.Online");
         case 4: return localization.getTerm("agent.status.Online_and_busy");
      }
      // Codes outside 0 to 4 fall back to the not-an-agent text.
      return localization.getTerm("agent.status.Not_an_agent");
   }

   public static short getStatus(String targetAgent,String projectAgent,long date,long lastExecPing){
	   short	   i_agentStatus = 0;
	   if (targetAgent.equalsIgnoreCase(projectAgent))
          i_agentStatus = 3;
       else if (date > 0)
       {
          // an agent that pinged within the last minute is considered online
          long decrTimer = CCalendarUtils.getCurrentTimeMillis() - 60000L;
          // Example: with the clock at 100000 ms the cutoff is 40000, so date 50000 with
          // lastExecPing 30000 gives 2, both above 40000 give 4, and date exactly 40000 gives 1
          // because the test is strict.
          if (date > decrTimer)
          {
             if (lastExecPing > decrTimer)
                i_agentStatus = 4;
             else
                i_agentStatus = 2;
          }
          else i_agentStatus = 1;
       }
	   return i_agentStatus;
   }

}
