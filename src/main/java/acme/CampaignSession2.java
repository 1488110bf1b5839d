/*
 * Builds one campaign session from the server and drives its category threads. The constructor
 * pulls the session name, system-under-test details, execution options, operator and follower
 * emails, SUT custom fields, attachments, assets and agent ids through the REST API. It then
 * creates one category data object and one category thread per category, all sharing a single
 * SessionData. start, pause and stop move the threads and the remote session state together and
 * signal waiters on the shared CThreadState. collectResults walks categories, agent sessions and
 * instances in nested index order and gathers outcomes and results from the reader service.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Description of a campaign session.
 */
public class CampaignSession2 implements TreeFactory, IConstants, IConstantsThread, AgentCallbacks
{
   /**
    * Created once from the session id and passed to every category data object, so all categories
    * write into this same instance.
    */
   private final SessionData                  sessionData;
   private final int                          sessionId;
   private final String                       sessionName;
   /**
    * Left non-final, unlike most fields, so the setters can replace the SUT values fetched by the
    * constructor.
    */
   private int                                sutId;
   private String                             sutName;
   private String                             sutVersion;
   private final boolean                      onParentFailedEnabled;
   private final boolean                      onParentUnknownEnabled;
   private final boolean                      showingOnlySelected;
   private final URL                          folderUrl;
   private final int                          categoryCount;
   /**
    * Starts at 0 in the constructor and only grows through addElapsedTime.
    */
   private long                               elapsedTime;
   /**
    * False from construction until stop sets it; isTerminated exposes it to other readers.
    */
   private boolean                            terminated;
   private final int                          onParentFailedOption;
   private final int                          onParentUnknownOption;
   private final short                        pickOption;
   private final String                       operatorName;
   private final String                       operatorEmail;
   private final Vector                       followerEmails;
   private final String                       folderPath;
   /**
    * Shared monitor: start and pause set its state and call notify while holding its lock, which
    * wakes one thread waiting on it.
    */
   private final CThreadState                 threadState;
   /**
    * Parallel to categorySessions: index i in both vectors refers to the same category, as built
    * together in the constructor loop.
    */
   private final Vector                       categoryThreads;
   private final Vector                       categorySessions;
   /**
    * Holds a single id parsed from the settings when running locally, or the agent id list
    * returned by the server otherwise.
    */
   private Vector                             agentIds;
   private final Vector                       sutBooleanCustomFields;
   private final Vector                       sutIntegerCustomFields;
   private final Vector                       sutStringCustomFields;
   private final Vector                       sutHtmlCustomFields;
   private final Vector                       sutStringChoiceCustomFields;
   private final Vector                       sessionAttachments;
   private final Vector                       sessionAssets;
   private boolean                            shouldRunLocally = false;
   /**
    * Replaced by the constructor argument, so this default only lasts until construction runs.
    */
   private Vector                             localOptions     = new Vector();
   public boolean                             verbose          = false;

   /**
    * Makes many blocking REST calls in sequence, and any JSON or number parsing failure escapes as
    * a runtime exception so no session is built. The SUT id must be read before the custom-field
    * calls, which are keyed by it.
    */
   public CampaignSession2(int sessionId, Vector categoryItems, Vector configurations, boolean onParentFailedEnabled, boolean onParentUnknownEnabled, boolean showingOnlySelected, URL folderUrl, String folderPath, boolean runLocally, Vector localOptions,
      boolean verbose)
   {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "instantiating global session...");

      // Built first so the same object can be handed to every category created further down.
      sessionData                 = new SessionData(sessionId);

      this.sessionId              = sessionId;
      this.onParentUnknownEnabled = onParentUnknownEnabled;
      this.showingOnlySelected    = showingOnlySelected;
      terminated                  = false;
      shouldRunLocally            = runLocally;
      this.localOptions           = localOptions;
      this.verbose                = verbose;
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- session id  : " + this.sessionId);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "getting session name...");
      // sessionId + "" turns the int id into the string form every REST call in this class takes.
      sessionName  = XStudioRestApi.getSessionName(sessionId + "");
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- session name: " + sessionName);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "getting session " + sessionId + " sut details...");
      String result = XStudioRestApi.getSessionSutDetails(sessionId + "");
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- SUT details : " + result);

      // getJSONObject throws JSONException if the reply has no "sut" object; the id arrives as a
      // string and is parsed, so "42" becomes 42 and non-numeric text throws
      // NumberFormatException.
      JSONObject jsonUtilities = new JSONObject(result);
      JSONObject object        = jsonUtilities.getJSONObject("sut");

      sutId      = Integer.parseInt(object.getString("id"));
      sutName    = object.getString("name");
      sutVersion = object.getString("version");
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- sutId       : " + sutId);
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- sutName     : " + sutName);
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- sutVersion  : " + sutVersion);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "getting execution options details...");
      result = XStudioRestApi.getSessionExecutionOptions(sessionId + "");
      System.out.println("- - - Execution options = " + result);
      // The options sit two levels deep, under "object" then "option", and each value is a string
      // parsed to a number, so "pick":"1" gives pickOption 1.
      jsonUtilities = new JSONObject(result);
      object        = jsonUtilities.getJSONObject("object");
      object        = object.getJSONObject("option");

      onParentFailedOption  = Integer.parseInt(object.getString("onParentFailed"));
      onParentUnknownOption = Integer.parseInt(object.getString("onParentUnknown"));
      pickOption            = Short.parseShort(object.getString("pick"));
      System.out.println("- - - parentFailedOption = " + onParentFailedOption);
      System.out.println("- - - parentUnknownOption = " + onParentUnknownOption);
      System.out.println("- - - pick = " + pickOption);

      this.folderUrl           = folderUrl;
      this.onParentFailedEnabled = onParentFailedEnabled;
      this.folderPath          = folderPath;

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "getting operator name...");
      // In local mode no REST call is made: the operator name comes from the current build name
      // setting, and the email below from the current plugin name setting.
      operatorName  = runLocally ? AppSettings.currentBuildName : XStudioRestApi.getSessionOperatorName(sessionId + "");
      System.out.println("- - - operatorName = " + operatorName);
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- operator: " + operatorName);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "getting emails details...");
      operatorEmail = runLocally ? AppSettings.currentPluginName : XStudioRestApi.getSessionOperatorEmail(sessionId + "");
      System.out.println("- - - operatorEmail = " + operatorEmail);
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- to email: " + operatorEmail);

      result = XStudioRestApi.getSessionFollowerEmails(sessionId + "");
      System.out.println("- - - follower emails = " + result);
      // Extracts the "email" value of each "user" entry in the reply into a Vector of strings.
      followerEmails = CConversionUtils.jsonListToStringVector(result, "user", "email");

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "adding SUT's boolean custom fields...");
      result = XStudioRestApi.getSutBooleanCustomFields(sutId + "");
      // The converter returns a Hashtable keyed by Integer, and get(sutId) autoboxes the int key,
      // so a reply with no entry for this SUT leaves the field null rather than empty. The four
      // blocks below repeat this pattern for the other field types.
      Hashtable json = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(result);
      sutBooleanCustomFields = (Vector)json.get(sutId);
      System.out.println("- - - sutBooleanCustomFieldsVector = " + sutBooleanCustomFields);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "adding SUT's integer custom fields...");
      result                 = XStudioRestApi.getSutIntegerCustomFields(sutId + "");
      json                   = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(result);
      sutIntegerCustomFields = (Vector)json.get(sutId);
      System.out.println("- - - sutIntegerCustomFieldsVector = " + sutIntegerCustomFields);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "adding SUT's string custom fields...");
      result                = XStudioRestApi.getSutStringCustomFields(sutId + "");
      json                  = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(result);
      sutStringCustomFields = (Vector)json.get(sutId);
      System.out.println("- - - sutStringCustomFieldsVector = " + sutStringCustomFields);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "adding SUT's html custom fields...");
      result              = XStudioRestApi.getSutHtmlCustomFields(sutId + "");
      json                = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(result);
      sutHtmlCustomFields = (Vector)json.get(sutId);
      System.out.println("- - - sutHtmlCustomFieldsVector = " + sutHtmlCustomFields);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "adding SUT's string choice custom fields...");
      result                     = XStudioRestApi.getSutStringChoiceCustomFields(sutId + "");
      json                       = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(result);
      sutStringChoiceCustomFields = (Vector)json.get(sutId);
      System.out.println("- - - sutStringChoiceCustomFieldsVector = " + sutStringChoiceCustomFields);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "adding session's attachments...");
      result             = XStudioRestApi.getSessionAttachments(sessionId + "");
      System.out.println("- - - session atachments = " + result);
      // Attachments and assets use the id-and-name converter and are looked up by sessionId
      // instead of sutId; a missing key again yields null.
      json               = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(result);
      sessionAttachments = (Vector)json.get(sessionId);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "adding session's assets...");
      result        = XStudioRestApi.getSessionAssets(sessionId + "");
      System.out.println("- - - session assets = " + result);
      json          = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(result);
      sessionAssets = (Vector)json.get(sessionId);
      System.out.println("- - - campaignSessionAssets = " + sessionAssets);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "preparing folder path...");
      com.zenrano.xstudio_agent.FolderPathResolver.loadFolders();

      elapsedTime   = 0;
      // Fixed here: the loops in start, pause and stop use this count rather than the vector size.
      categoryCount = categoryItems.size();

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "building category sessions...");
      categorySessions = new Vector(categoryCount);
      categoryThreads  = new Vector(categoryCount);

      // categoryItems and configurations are paired by index, so configurations needs at least
      // categoryCount entries or Vector.get throws ArrayIndexOutOfBoundsException. With 3 items,
      // indices 0 to 2 each yield one data object and one thread.
      for (int i = 0; i < categoryCount; i++)
      {
         CategoryItem categoryItem     = (CategoryItem)categoryItems.get(i);
         Configuration configuration   = (Configuration)configurations.get(i);
         CategorySessionData2 category = new CategorySessionData2(categoryItem, configuration, sessionData, sessionId, sessionName, onParentUnknownEnabled, showingOnlySelected, runLocally, localOptions, verbose);
         // Each thread is given a reference to this session along with its own category data.
         CategorySession2 categoryThread     = new CategorySession2(this, category);

         categorySessions.add(category);
         categoryThreads.add(categoryThread);
      }

      // elapsedTime is still 0 at this point, so the statistics total starts at 0.
      sessionData.getStatistics().setTotal(elapsedTime);
      // Created only after all threads exist; start and pause later change its state and notify.
      threadState = new CThreadState("category thread", (short)1);

      if (runLocally)
      {
         agentIds = new Vector();
         // The project name setting must be decimal text: "7" gives the list [7], and anything
         // else throws NumberFormatException.
         agentIds.add(Integer.valueOf(Integer.parseInt(AppSettings.currentProjectName)));
      }
      else
      {
         result   = XStudioRestApi.getSessionAgents(sessionId + "");
         // Reads the integer ids under the reply's "object" key.
         agentIds = CConversionUtils.jsonIdListToIntegerVector(result, "object");
      }
   }

   // -------------------------------------------------------------------------------------------------
   // ------------------------------------------    API    ----------------------------------------------
   // -------------------------------------------------------------------------------------------------

   /**
    * Starts, resumes or restarts the category threads depending on the session state.
    */
   @Override
   public void start()
   {
      // Local runs start each thread straight away; the remote state is neither read nor written,
      // and threadState is left unchanged.
      if (shouldRunLocally)
      {
         for (int i = 0; i < categoryCount; i++)
         {
            CategorySession2 categoryThread = (CategorySession2)categoryThreads.get(i);
            categoryThread.start();
         }
      }
      else
      {
         // The remote state comes back as a string code compared with equals, so any code other
         // than "5", "2", "3" or "4" falls to the final branch.
         String state = XStudioRestApi.getSessionState(sessionId + "");

         // STATE - waiting for remote agent
         if (state.equals("5"))
         {
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "starting test campaign (first agent)...");

            // update the start date
            String now = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());

            // Records the current timezoned time as the session start date, passing the table and
            // column names to the REST call.
            XStudioRestApi.setDateIfNull(sessionId + "", now, "table_sess", "campaign_session_id", "campaign_session_startDate");

            for (int i = 0; i < categoryCount; i++)
            {
               CategorySession2 categoryThread = (CategorySession2)categoryThreads.get(i);
               categoryThread.start();
            }

            // notify must be called while holding the monitor, or it throws
            // IllegalMonitorStateException; each handled branch ends by setting the same state
            // (short)2.
            synchronized (threadState)
            {
               threadState.setState((short)2);
               threadState.notify();
            }
         }

         // STATE - waiting for next agent intervention
         else if (state.equals("2"))
         {
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "starting test campaign (next agent(s))...");

            for (int i = 0; i < categoryCount; i++)
            {
               CategorySession2 categoryThread = (CategorySession2)categoryThreads.get(i);
               categoryThread.start();
            }

            synchronized (threadState)
            {
               threadState.setState((short)2);
               threadState.notify();
            }
         }

         // STATE - paused
         else if (state.equals("3"))
         {
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "resuming test campaign...");
            // The remote state is written back to "2", the code the next-agent branch handles,
            // before the threads are touched.
            XStudioRestApi.updateSessionState(sessionId + "", "2");

            for (int i = 0; i < categoryCount; i++)
            {
               CategorySession2 categoryThread = (CategorySession2)categoryThreads.get(i);
               // Paused threads are resumed rather than started, unlike in the other three
               // branches.
               categoryThread.resume();
            }

            synchronized (threadState)
            {
               threadState.setState((short)2);
               threadState.notify();
            }
         }
         else if (state.equals("4"))
         {
            // "4" is also the code stop writes when it forces termination, so such a session comes
            // back through this branch and its threads are started again.
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "restarting test campaign...");
            XStudioRestApi.updateSessionState(sessionId + "", "2");

            for (int i = 0; i < categoryCount; i++)
            {
               CategorySession2 categoryThread = (CategorySession2)categoryThreads.get(i);
               categoryThread.start();
            }

            synchronized (threadState)
            {
               threadState.setState((short)2);
               threadState.notify();
            }
         }

         // STATE - unknown
         else
         {
            // Traced at level 2 rather than 3; no thread or state is changed.
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sess fact     ]  ", "couldn't start a test campaign: currently in " + state + " state)...");
         }
      }
   }

   /**
    * Pauses the test campaign and all its category threads.
    */
   @Override
   public void pause()
   {
      // The remote state is set to "3", the code start treats as paused, before each thread is
      // paused; this method has no separate local branch.
      XStudioRestApi.updateSessionState(sessionId + "", "3");

      for (int i = 0; i < categoryCount; i++)
      {
         CategorySession2 categoryThread = (CategorySession2)categoryThreads.get(i);
         categoryThread.pause();
      }

      synchronized (threadState)
      {
         // Waiters on threadState are woken with state (short)3, distinct from the (short)2 set by
         // start.
         threadState.setState((short)3);
         threadState.notify();
      }
   }

   /**
    * Requests instances to stop and the running remote agents to terminate.
    */
   @Override
   public void stop()
   {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sess fact     ]  ", "global session: stopping global test campaign...");

      // Walks categories, then each thread's agent sessions, then each agent session's recipients,
      // stopping every instance session found.
      for (int p = 0; p < categoryCount; p++)
      {
         CategorySession2 categoryThread = (CategorySession2)categoryThreads.get(p);
         Vector agentSessions      = categoryThread.getAgentSessions();

         for (int j = 0; j < agentSessions.size(); j++)
         {
            AgentSession2 agentSession = (AgentSession2)agentSessions.get(j);
            Vector instanceSessions    = agentSession.getRecipients();

            for (int k = 0; k < instanceSessions.size(); k++) {
               InstanceSession instanceSession = (InstanceSession)instanceSessions.get(k);
               instanceSession.stop();
            }
         }
      }
      // Set only after all instances have been asked to stop; nothing here resets it to false.
      terminated = true;

      for (int i = 0; i < agentIds.size(); i++) {
         String agentId = agentIds.get(i) + "";
         // Each agent's state is read for this session; only agents reporting "1", commented as
         // running, get the update below.
         String state   = XStudioRestApi.getSessionAgentState(sessionId + "", agentId);

         // STATE - the agent is running
         if (state.equals("1")) {
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#cat ses thread#  ", "SENDING A REQUEST TO TERMINATE TO REMOTE AGENT " + agentId + "...");
            // Writes agent state "10", which the trace text describes as a request to terminate.
            XStudioRestApi.updateSessionAgentState(sessionId + "", agentId, "10");
         }
      }

      String sessionState = XStudioRestApi.getSessionState(sessionId + "");
      // If the session is still in state "5" after the loop, it is forced to "4", the code start
      // restarts from.
      if (sessionState.equals("5")) {
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#cat ses thread#  ", "FORCE THE TERMINATION !");
         XStudioRestApi.updateSessionState(sessionId + "", "4");
      }
   }

   /**
    * Collects, per category and per agent session, the outcomes and the results of each instance.
    *
    * @param ritems
    *            the results
    * @param oitems
    *            the outcome items
    */
   @Override
   public void collectResults(Vector ritems, Vector oitems)
   {
      // Relies on categoryThreads and categorySessions being parallel; ritems and oitems receive
      // one entry per category in that order.
      for (int j = 0; j < categoryThreads.size(); j++) {
         CategorySession2 categoryThread   = (CategorySession2)categoryThreads.get(j);
         CategorySessionData2 categorySession = (CategorySessionData2)categorySessions.get(j);
         Vector outcomes             = new Vector();
         Vector results              = new Vector();
         // The category's count value serves as the category id in the reader queries below.
         int categoryId              = categorySession.getCount();
         categorySession.getLabel();
         Vector agentSessions        = categoryThread.getAgentSessions();
         Vector testExecutions       = categoryThread.getTestExecutions();

         for (int k = 0; k < agentSessions.size(); k++) {
            AgentSession2 agentSession   = (AgentSession2)agentSessions.get(k);
            // Agent sessions and test executions are also paired by index, so testExecutions must
            // be at least as long as agentSessions.
            TestExecution testExecution  = (TestExecution)testExecutions.get(k);
            Vector agentOutcomes         = new Vector();
            Vector agentResults          = new Vector();
            int tapiVirtualTestcaseId    = testExecution.getId();
            testExecution.getName();
            Vector recipients            = agentSession.getRecipients();
            Vector records               = agentSession.getSpecifications();

            for (int l = 0; l < recipients.size(); l++) {
               // Recipients and specifications are paired by index l; each specification is cast
               // to InstanceStatsTracker, and its total serves as the instance number.
               int instanceNo    = ((InstanceStatsTracker)records.get(l)).getTotal();

               // Makes two reader queries per instance, one for outcomes and one for results, with
               // all ids passed as strings.
               ItemBatch entries = ServiceLocator.getReader().getOutcomes(sessionId + "", categoryId + "", tapiVirtualTestcaseId + "", instanceNo + "");
               ItemBatch results2= ServiceLocator.getReader().getResults(sessionId + "", categoryId + "", tapiVirtualTestcaseId + "", instanceNo + "");
               agentOutcomes.add(entries.getEntries());
               agentResults.add(results2.getEntries());
            }
            outcomes.add(agentOutcomes);
            results.add(agentResults);
         }

         // Nesting is category, then agent session, then instance: with 2 categories where the
         // first has 3 agent sessions of 2 recipients each, oitems.get(0) holds 3 vectors of 2
         // entry lists.
         oitems.add(outcomes);
         ritems.add(results);
      }
   }

   @Override
   public SessionData getSessionData()
   {
      return sessionData;
   }

   @Override
   public Vector getCategoryThreads()
   {
      // Returns the field itself, not a copy, so callers see the same vector that the loops here
      // use.
      return categoryThreads;
   }

   @Override
   public Vector getCategorySessions()
   {
      return categorySessions;
   }

   // -------------------------------------------------------------------------------------------------
   // ---------------------------------------    Accessors    ---------------------------------------
   // -------------------------------------------------------------------------------------------------

   public int getSutId()
   {
      return sutId;
   }

   public String getSutName()
   {
      return sutName;
   }

   public String getSutVersion()
   {
      return sutVersion;
   }

   public int getParentFailedOption()
   {
      return onParentFailedOption;
   }

   public int getParentUnknownOption()
   {
      return onParentUnknownOption;
   }

   @Override
   public short getPickOption()
   {
      return pickOption;
   }

   public boolean isOnParentFailedEnabled()
   {
      return onParentFailedEnabled;
   }

   public boolean isOnParentUnknownEnabled()
   {
      return onParentUnknownEnabled;
   }

   public URL getFolderUrl()
   {
      return folderUrl;
   }

   @Override
   public CThreadState getThreadState()
   {
      return threadState;
   }

   public int getCategoryCount()
   {
      return categoryCount;
   }

   @Override
   public int getSessionId()
   {
      return sessionId;
   }

   public String getOperatorName()
   {
      return operatorName;
   }

   public String getOperatorEmail()
   {
      return operatorEmail;
   }

   public Vector getFollowerEmails()
   {
      return followerEmails;
   }

   public String getSessionName()
   {
      return sessionName;
   }

   public String getFolderPath()
   {
      return folderPath;
   }

   @Override
   public Vector getAgentIds()
   {
      return agentIds;
   }

   public Vector getSutBooleanCustomFields()
   {
      // May be null if the converted reply had no entry keyed by the SUT id.
      return sutBooleanCustomFields;
   }

   public Vector getSutIntegerCustomFields()
   {
      return sutIntegerCustomFields;
   }

   public Vector getSutStringCustomFields()
   {
      return sutStringCustomFields;
   }

   public Vector getSutHtmlCustomFields()
   {
      return sutHtmlCustomFields;
   }

   public Vector getSutStringChoiceCustomFields()
   {
      return sutStringChoiceCustomFields;
   }

   public Vector getSessionAttachments()
   {
      return sessionAttachments;
   }

   public Vector getSessionAssets()
   {
      return sessionAssets;
   }

   @Override
   public boolean isRunningLocally()
   {
      return shouldRunLocally;
   }

   // -------------------------------------------------------------------------------------------------
   // ---------------------------------------    Mutators    -------------------------------------------
   // -------------------------------------------------------------------------------------------------

   /**
    * Sets sutId.
    * @param sutId
    *           the SUT ID
    */
   public void setSutId(int sutId)
   {
      // Changes only this object; nothing is sent to the server, and the custom fields fetched for
      // the old id stay as they are.
      this.sutId = sutId;
   }

   /**
    * Sets sutName.
    * @param sutName
    *           the SUT name
    */
   public void setSutName(String sutName)
   {
      this.sutName = sutName;
   }

   /**
    * Sets sutVersion.
    * @param sutVersion
    *           the SUT version
    */
   public void setSutVersion(String sutVersion)
   {
      this.sutVersion = sutVersion;
   }

   /**
    * Adds to elapsedTime.
    */
   public void addElapsedTime(long elapsed)
   {
      // Adds to the running total kept in this object; the statistics total set in the constructor
      // is not updated here.
      elapsedTime = elapsedTime + elapsed;
   }

   @Override
   public boolean isTerminated()
   {
      // Becomes true once stop has run and stays true.
      return terminated;
   }

   @Override
   public boolean isShowingOnlySelected()
   {
      return showingOnlySelected;
   }
}
