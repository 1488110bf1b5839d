/*
 * Runs agent-facing database transactions, each of which borrows a pooled connection, turns
 * auto-commit off, reads or rewrites rows, commits, and replies with either a hand-built JSON
 * string or a JsonApiHelper error or success message. Three methods pick work for an agent: a
 * campaign session, a scanning job or an overdue schedule. Each takes the first row of its query
 * and probes a second row to report whether more work is waiting. Two other methods rewrite
 * ordering data for a campaign or for a test. The SQL dialect and the row-locking clauses are
 * chosen from AppSettings.activeTabIndex. Each public method rolls back on any exception, lets an
 * error message win over any result, and closes its statements before freeing the connection.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds no fields. Each public method obtains its own connection, so calls share nothing inside
 * this class except the static AppSettings and AppContext values they read.
 */
public class TransactionalOperations
implements ImportTask
{
	
	
	/**
	 * Transactional function. <br>
	 * Picks the first campaign session (status 5 or 2) assigned to the agent; if its pick mode is 2,
	 * the instances and status entries of the other agents are deleted<br>
	 * 
	 * @param sAgentId agent id
	 * @return a JSON description of the session found, or a JSON status message
	 */
	public String runAllStandardArmedSessions(String sAgentId)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","TRANSACTIONAL OPERATION: transactional_runAllStandardArmedSessions_DeleteOtherAgentsIfNecessary_API");
		String sSqlCampaignSessionCandidate="";
		// Indices 1, 2 and 4 share one query text and differ only in the lock clause appended
		// below. Index 3 instead puts WITH (HOLDLOCK) after table_instance in the FROM list. Any
		// other index leaves the query string empty.
		if (AppSettings.activeTabIndex==1||AppSettings.activeTabIndex==4||AppSettings.activeTabIndex==2){ 
			// Joins campaign, session and instance rows, so only sessions with status 5 or 2 that
			// have an instance for this agent come back. The third column is the constant 1, which
			// is read later as the execution flag. There is no ORDER BY, so the database decides
			// which matching session comes first.
			sSqlCampaignSessionCandidate="SELECT " +
				  "table_sess.campaign_session_id, " +
				  "campaign_session_name, " +
				  "1, " +
				  "schedule_id, " +
				  "parallel_execution, " +
				  "pick " +
			//tables------------------------------------------------------------------------- 
				  "FROM " +
				  "table_camp, " +
				  "table_sess, " +
				  "table_instance " +
			//conditions----------------------------------------------------------------------
				  "WHERE " +
				  "(       campaign_session_status=5       " +
				  "OR        campaign_session_status=2       " +
				  ") " +
				  "AND " +
				  "table_sess.campaign_session_id=table_instance.campaign_session_id " +
				  "AND " +
				  "table_sess.campaign_id=table_camp.campaign_id " +
				  "AND " +
				  "agent_id=#agent_id#";
				// FOR UPDATE (index 2) takes exclusive row locks, and LOCK IN SHARE MODE (indices
				// 1 and 4) takes shared ones. Either way the locks are held until the commit or
				// rollback below, so a concurrent transaction that wants to change those rows has
				// to wait.
				if (AppSettings.activeTabIndex==2) {
					sSqlCampaignSessionCandidate+=" FOR UPDATE";
				} else {
					sSqlCampaignSessionCandidate+=" LOCK IN SHARE MODE";
				}
			
		} else if (AppSettings.activeTabIndex==3){
			// SQL Server form: HOLDLOCK keeps the shared locks on table_instance until the
			// transaction ends instead of releasing them once the read is done.
			sSqlCampaignSessionCandidate="SELECT " +
			  "table_sess.campaign_session_id, " +
			  "campaign_session_name, " +
			  "1, " +
			  "schedule_id, " +
			  "parallel_execution, " +
			  "pick " +
		//tables------------------------------------------------------------------------- 
			  "FROM " +
			  "table_camp, " +
			  "table_sess, " +
			  "table_instance " +
			  "WITH (HOLDLOCK) " +
		//conditions----------------------------------------------------------------------
			  "WHERE " +
			  "(       campaign_session_status=5       " +
			  "OR        campaign_session_status=2       " +
			  ") " +
			  "AND " +
			  "table_sess.campaign_session_id=table_instance.campaign_session_id " +
			  "AND " +
			  "table_sess.campaign_id=table_camp.campaign_id " +
			  "AND " +
			  "agent_id=#agent_id#";
		}
			
		
		// Stays 0 unless the status-entry delete runs or an error path sets it to -1. It is only
		// traced at the end and is never returned.
		int iRowsUpdated=0;
		Connection connection=null;
		ResultSet rs=null;
		PreparedStatement st=null;
		Statement stDelete=null;
		boolean bAdditionalCampaignSessionAvailable=false;
		String sCampaignSessionId="";
		String sCampaignSessionName="";
		boolean bExecuteInsertable=false;
		String sScheduleId="";
		boolean bParallelSessionsAllowed=false;
		
		String sPick="";
		
		// A non-null value at the end makes the method return an error response instead of the
		// JSON. Later failures overwrite earlier messages, so only the last one reaches the
		// caller.
		String sErrorMsg=null;

		// Stays empty when no session row is found, and that empty buffer is what selects the "no
		// candidate" reply at the end.
		StringBuffer sbResult=new StringBuffer();
		try {
			connection = AppContext.connectionFactory.getConnection();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to false...");
			// Auto-commit must be off before the query runs, so that the locks from the SELECT and
			// the deletes below belong to one transaction, ended by the single commit.
			connection.setAutoCommit(false);
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION BEGIN ---");
			// #agent_id# becomes a bind marker, so the agent id is passed as a parameter instead
			// of being spliced into the SQL text.
			st=connection.prepareStatement(sSqlCampaignSessionCandidate.replace("#agent_id#","?"));
			st.setString(1,sAgentId);
			stDelete=connection.createStatement();
			
			

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    retrieving session candidates...");
			rs=st.executeQuery();
			String sPreviousCampaignSessionId="";
			String sExecuteInsertable="1";
			// Only the first row becomes the chosen session. A second row is probed later, only to
			// set the "more available" flag.
			if(rs.next()) {
				sCampaignSessionId=rs.getString(1);
				
				sCampaignSessionName=rs.getString(2);
				// Column 3 is the literal 1 in both queries, so this flag is true whenever a row
				// is found.
				bExecuteInsertable=rs.getString(3).equals("1")?true:false;
				sScheduleId=rs.getString(4);
				// A NULL parallel_execution value makes equals throw a NullPointerException. That
				// exception lands in the generic catch and the transaction is rolled back.
				bParallelSessionsAllowed=rs.getString(5).equals("1")?true:false;
				
				boolean bIsScheduled=false;
				try {
					Integer.parseInt(sScheduleId);
					bIsScheduled=true;
				} catch (NumberFormatException n) {
					// no numeric schedule id
				}
				
				sPick=rs.getString(6);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","    campaign session Id found: " + sCampaignSessionId);
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","    pick: " + sPick);
				{
					// Pick mode 2 gives the session to this agent alone. Its instance rows, and
					// then its status rows, are deleted for every other agent_id inside the same
					// transaction. A NULL pick column makes equals throw, which rolls the whole
					// transaction back.
					if (sPick.equals("2")) // pick 2: remove the other agents from this session
					{
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    deleting instances for session " + sCampaignSessionId + " and agents different than " + sAgentId + "...");

						// replaceFirst fills in the names, leaving DELETE FROM table_instance
						// WHERE campaign_session_id = ? AND agent_id != ? with both values bound.
						// For example, session 42 and agent "A7" delete the instances of session
						// 42 whose agent is anything other than A7. Rows whose agent_id is NULL do
						// not satisfy != and are kept.
						if (executePreparedUpdate(connection,
								("DELETE FROM #table_name#" +
								" WHERE #reference_field1_name# = ?" +
								" AND #reference_field2_name# != ?")
								.replaceFirst("#table_name#","table_instance")
								.replaceFirst("#reference_field1_name#","campaign_session_id")
								.replaceFirst("#reference_field2_name#","agent_id"),
								new Object[]{sCampaignSessionId, sAgentId}
								) < 0) {
							// A negative count only records a message; the commit below still
							// runs.
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","    couldn't delete instances for session " + sCampaignSessionId + " and agents different than " + sAgentId);
							sErrorMsg="couldn't delete instances for session " + sCampaignSessionId + " and agents different than " + sAgentId;
						}



						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    deleting status entries for session " + sCampaignSessionId + " and agents different than " + sAgentId + "...");

						// Same statement shape, run against table_sess_agent_status. Its count is
						// kept in iRowsUpdated for the final trace.
						iRowsUpdated=executePreparedUpdate(connection,
								("DELETE FROM #table_name#" +
								" WHERE #reference_field1_name# = ?" +
								" AND #reference_field2_name# != ?")
								.replaceFirst("#table_name#","table_sess_agent_status")
								.replaceFirst("#reference_field1_name#","campaign_session_id")
								.replaceFirst("#reference_field2_name#","agent_id"),
								new Object[]{sCampaignSessionId, sAgentId}
								);

						if (iRowsUpdated < 0) {
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","    couldn't delete status entries for session " + sCampaignSessionId + " and agents different than " + sAgentId);
							sErrorMsg="couldn't delete status entries for session " + sCampaignSessionId + " and agents different than " + sAgentId;
						}
					}
					
				}
				
			}

			// check next campaigns sessions
			{
				// Advancing the cursor once more shows whether a second matching session exists,
				// without reading it.
				if(rs.next()) {	
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    more sessions are available to be performed");
					bAdditionalCampaignSessionAvailable=true;
				}
				
			}



			//committing modifications
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    committing the transaction...");
				// The commit makes the deletes permanent and releases the locks taken by the
				// SELECT. The JSON below is built only after the commit succeeds, so a commit
				// failure produces an error reply instead.
				connection.commit();		
			}
			
			// sCampaignSessionId starts as "" and stays that way when no row matched; a NULL id
			// column leaves it null. In either case no JSON is built.
			if (sCampaignSessionId!=null&&(sCampaignSessionId.length()>0)) {
				sbResult.append("{");
				sbResult.append("\"sessionId\":\"" + sCampaignSessionId + "\", ");
				sbResult.append("\"sessionName\":\"" + CTextUtils.escapeJsonValue(sCampaignSessionName) + "\", ");
				sbResult.append("\"executionAgent\":" + bExecuteInsertable + ", ");
				sbResult.append("\"scheduleId\":\"" + sScheduleId + "\", ");
				sbResult.append("\"parallelExecution\":" + bParallelSessionsAllowed + ", ");
				sbResult.append("\"pick\":\"" + sPick + "\", ");
				sbResult.append("\"isScheduled\":false, ");
				sbResult.append("\"additionalSessionAvailable\":" + bAdditionalCampaignSessionAvailable);
				sbResult.append("}");
			}

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION END ---");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to true...");
			// Turns auto-commit back on before the connection is handed back by freeConnection
			// below.
			connection.setAutoCommit(true);

			//closing Statement
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
			if (stDelete!=null) {
				try {
					stDelete.close();
				} catch (SQLException sqle) {
					iRowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sqle) {
					iRowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}

		} catch (SQLException sqle) {
			iRowsUpdated=-1;
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
			sErrorMsg="SQLException: " + sqle.getMessage();
			try {
				if (connection != null) connection.rollback();
			} catch (SQLException sqleRollback) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
				sErrorMsg="COULDN'T ROLLBACK !!!";
			}
		}catch (Exception e) {
			iRowsUpdated=-1;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","sql connection lost: " + e);
			sErrorMsg="sql connection lost: " + e;
			e.printStackTrace();
			try {
				if (connection != null) connection.rollback();
			} catch (SQLException sqleRollback) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + e.getMessage());
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
				sErrorMsg="COULDN'T ROLLBACK !!!";
			}
		}finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
			if (stDelete!=null) {
				try {
					stDelete.close();
				} catch (SQLException sqle) {
					iRowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sqle) {
					iRowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
		}

		// Reached after finally on every path. The connection is null here if getConnection threw.
		AppContext.connectionFactory.freeConnection(connection);


		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","result (id inserted, nb of rows inserted etc.): " + iRowsUpdated);
		
		// Order of precedence: an error message wins over a built result, then comes the session
		// JSON, then a success message saying nothing is available.
		if (sErrorMsg != null) {
			return JsonApiHelper.errorResponse(sErrorMsg);
		} else {
			String sResult = sbResult.toString();
			if (sResult.length() > 0) {
				return sResult;
			}
			return JsonApiHelper.successResponse("no candidate session available yet");
		}
		
	}
	
	

	/**
	 * Transactional function. <br>
	 * Get first available scanning job to execute<br>
	 * 
	 * @param p_sAgentId agent id
	 * @return a JSON description of the scanning job found, or a JSON status message
	 */
	public String getArmedScanningJobs(String p_sAgentId){
		
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","TRANSACTIONAL OPERATION: transactional_getAllArmedScanningJobs_API");
			// Selects scanning jobs with status 5 for the agent, using the same text for every
			// dialect. Unlike the session and schedule queries it carries no lock clause, and the
			// transaction changes nothing, so the commit only ends the read.
			String p_sSqlFirstScanningJobCandidate="SELECT " +
				         "table_scanning_job.scanning_job_id, " +
				         "category_id, " +
				         "conf_id " +
				         "FROM " +
				        	"table_scanning_job " +
				        "WHERE " +
				        	"scanning_job_status=5 " +
				        	"AND " +
				        	"agent_id=#agent_id#";
			
				
			// Stays 0 unless an error path sets it to -1; it is only traced.
			int iRowsUpdated=0;
			Connection connection=null;
			ResultSet rs=null;
			PreparedStatement st=null;
			Statement stDelete=null;
			boolean p_bAdditionalScanningJobAvailable=false;
			String p_sScanningJobId="";
			String p_sCategoryId="";
			String p_sConfId="";
			
			String p_sErrorMsg=null;
			
			StringBuffer sbResult=new StringBuffer();
			try {
				connection = AppContext.connectionFactory.getConnection();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to false...");
				connection.setAutoCommit(false);
				
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION BEGIN ---");
				st=connection.prepareStatement(p_sSqlFirstScanningJobCandidate.replace("#agent_id#","?"));
				st.setString(1,p_sAgentId);
				stDelete=connection.createStatement();
				
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    retrieving scanning jobs...");
				rs=st.executeQuery();
				// The first matching job is the one returned. As with sessions, there is no ORDER
				// BY, so the database decides which row comes first.
				if(rs.next()) {
					p_sScanningJobId=rs.getString(1);
					p_sCategoryId=rs.getString(2);
					p_sConfId=rs.getString(3);
					
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","    scanning job Id found: " + p_sScanningJobId);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","    category Id          : " + p_sCategoryId);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","    conf Id              : " + p_sConfId);
				}
				
				//check for more scanning jobs
				{
					// Probes for a second matching job to fill in additionalScanningJobAvailable.
					if(rs.next()) {		
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    more scanning jobs are available to be performed");
						p_bAdditionalScanningJobAvailable=true;
					}	
				}
				
				//committing modifications
				{
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    committing the transaction...");
					connection.commit();		
				}
				
				// The JSON is built only when a job id was read; otherwise the buffer stays empty.
				if (p_sScanningJobId!=null&&(p_sScanningJobId.length()>0)) 
				{
					sbResult.append("{");
					sbResult.append("\"scanningJobId\":\"" + p_sScanningJobId + "\", ");
					sbResult.append("\"categoryId\":\"" + p_sCategoryId + "\", ");
					sbResult.append("\"confId\":\"" + p_sConfId + "\", ");
					sbResult.append("\"additionalScanningJobAvailable\":" + p_bAdditionalScanningJobAvailable);
					sbResult.append("}");
				}
				
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION END ---");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to true...");
				connection.setAutoCommit(true);
	
				//closing Statement
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqle) {
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
						p_sErrorMsg="SQLException: " + sqle.getMessage();
					}
				}
				if (stDelete!=null) {
					try {
						stDelete.close();
					} catch (SQLException sqle) {
						iRowsUpdated=-1;
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
						p_sErrorMsg="SQLException: " + sqle.getMessage();
					}
				}
				if (st != null) {
					try {
						st.close();
					} catch (SQLException sqle) {
						iRowsUpdated=-1;
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
						p_sErrorMsg="SQLException: " + sqle.getMessage();
					}
				}
	
			} catch (SQLException sqle) {
				iRowsUpdated=-1;
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
				p_sErrorMsg="SQLException: " + sqle.getMessage();
				try {
					if (connection != null) connection.rollback();
				} catch (SQLException sqleRollback) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
					p_sErrorMsg="COULDN'T ROLLBACK !!!";
				}
			}catch (Exception e) {
				iRowsUpdated=-1;
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","sql connection lost: " + e);
				p_sErrorMsg="sql connection lost: " + e;
				e.printStackTrace();
				try {
					// Rolls back the read-only transaction, so it ends before the connection is
					// returned.
					if (connection != null) connection.rollback();
				} catch (SQLException sqleRollback) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + e.getMessage());
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
					p_sErrorMsg="COULDN'T ROLLBACK !!!";
				}
			}finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqle) {
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
						p_sErrorMsg="SQLException: " + sqle.getMessage();
					}
				}
				if (stDelete!=null) {
					try {
						stDelete.close();
					} catch (SQLException sqle) {
						iRowsUpdated=-1;
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
						p_sErrorMsg="SQLException: " + sqle.getMessage();
					}
				}
				if (st != null) {
					try {
						st.close();
					} catch (SQLException sqle) {
						iRowsUpdated=-1;
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
						p_sErrorMsg="SQLException: " + sqle.getMessage();
					}
				}
			}
			
			AppContext.connectionFactory.freeConnection(connection);
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","result (id inserted, nb of rows inserted etc.): " + iRowsUpdated);
			
			if (p_sErrorMsg != null) {
				return JsonApiHelper.errorResponse(p_sErrorMsg);
			} else {
				String sResult = sbResult.toString();
				if (sResult.length() > 0) {
					return sResult;
				}
				// When no job matched, the reply is the same "no candidate session available yet"
				// success message that the session method uses.
				return JsonApiHelper.successResponse("no candidate session available yet");
			}
		
	}

	
	
	/**
	 * Transactional function. <br>
	 * Finds the first enabled schedule of the agent whose next start date has passed
	 * and sets its next start date to the following occurrence<br>
	 * 
	 * @param sAgentId agent id
	 * @return a JSON description of the schedule found, or a JSON status message
	 */
	public String detectFirstAvailableSchedule(String sAgentId) {
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ",
			"TRANSACTIONAL OPERATION: transactional_detectFirstAvailableSchedule_SetNextStartDate_API");

		
		// Taken once, before the query, and used as the cut-off: only schedules whose next start
		// lies strictly before this instant qualify.
		Calendar now = CCalendarUtils.getTimezonedInstance();
		
		String sSqlFirstAvailableScheduleCandidate="";
		if (AppSettings.activeTabIndex==1||AppSettings.activeTabIndex==4||AppSettings.activeTabIndex==2){ 
			// Joins each schedule to its agent links and keeps the enabled, overdue ones that
			// either name this agent or allow any agent. ORDER BY schedule_nextStartDate puts the
			// most overdue schedule first. The join can yield one row per matching agent link of a
			// schedule, but only the first row is used.
			sSqlFirstAvailableScheduleCandidate="SELECT " +
				  "table_sch.schedule_id, " +
				  "       schedule_name, " +
				  "       schedule_nextStartDate, " +
				  "       campaign_id, " +
				  "       user_id, " +
				  "       schedule_every, " +
				  "       schedule_at, " +
				  "       sut_id, " +
				  "       monitoring_id, " +
				  "       pick " +
				  "FROM " +
				  "table_sch, " +
				  "table_sch_agent " +
			//conditions----------------------------------------------------------------------
				  "WHERE " +
				  "table_sch.schedule_id=table_sch_agent.schedule_id " +
				  "AND " +
				  "schedule_nextStartDate < #currentDate# " +
				  "AND " +
				  "schedule_enabled=1 " +
				  "AND " +
				  "(agent_id=#agent_id# " +
				  "OR any_agent=1)" +
				  "ORDER BY " +
				  "schedule_nextStartDate";
				// Locks on the selected rows last until the commit below, so a concurrent
				// transaction that wants to change the same rows waits until this one has moved
				// the next start date.
				if (AppSettings.activeTabIndex==2) {
					sSqlFirstAvailableScheduleCandidate+=" FOR UPDATE";
				} else {
					sSqlFirstAvailableScheduleCandidate+=" LOCK IN SHARE MODE";
				}
		} else if (AppSettings.activeTabIndex==3){
			// SQL Server form, with HOLDLOCK on table_sch_agent, the table it follows.
			sSqlFirstAvailableScheduleCandidate="SELECT " +
					"table_sch.schedule_id, " +
					"       schedule_name, " +
					"       schedule_nextStartDate, " +
					"       campaign_id, " +
					"       user_id, " +
					"       schedule_every, " +
					"       schedule_at, " +
					"       sut_id, " +
					"       monitoring_id, " +
					"       pick " +
					"FROM " +
					"table_sch, " +
					"table_sch_agent " +
					"WITH (HOLDLOCK) " +
				//conditions----------------------------------------------------------------------
					"WHERE " +
					"table_sch.schedule_id=table_sch_agent.schedule_id " +
					"AND " +
					"schedule_nextStartDate < #currentDate# " +
					"AND " +
					"schedule_enabled=1 " +
					"AND " +
					"(agent_id=#agent_id# " +
					"OR any_agent=1)" +
					"ORDER BY " +
					"schedule_nextStartDate";
		}

		
		
		int iRowsUpdated=0;
		Connection connection=null;
		ResultSet rs=null;
		PreparedStatement st=null;
		Statement stUpdateScheduleNextStartDate=null;
		String sScheduleId="";
		String sScheduleName="";
		String sScheduleNextStartDate="";
		String sScheduleNextEndDate="";

		
		String sScheduleEvery="";
		String sScheduleAt="";
		String sMonitoringId="";
		String sPick="";
		
		String sCampaignId="";
		String sUserId="";
		String sSutId="";
		
		String sErrorMsg=null;

		StringBuffer sbResult=new StringBuffer();
		try {
			// Unlike the two methods above, this one takes and frees its connection through
			// AppSettings.connectionFactory.
			connection = AppSettings.connectionFactory.getConnection();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to false...");
			connection.setAutoCommit(false);
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION BEGIN ---");
			// #agent_id# becomes the only bind marker. #currentDate# is replaced by a date literal
			// that CSqlUtils.dateTime formats for the active dialect, so the current time is
			// inlined rather than bound.
			st=connection.prepareStatement(sSqlFirstAvailableScheduleCandidate
					.replace("#agent_id#","?")
					.replaceFirst("#currentDate#",
							CSqlUtils.dateTime(CCalendarUtils.calendarToString(now), AppSettings.activeTabIndex)));
			st.setString(1,sAgentId);
			stUpdateScheduleNextStartDate=connection.createStatement();
			
			

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","    retrieving schedule candidates...");
			rs=st.executeQuery();
			// Only the earliest overdue schedule is handled in one call; any other overdue rows
			// are left unchanged by it.
			if(rs.next()) {
				
				sScheduleId=rs.getString(1);
				sScheduleName=rs.getString(2);
				
				sScheduleNextStartDate=rs.getString(3);
				sScheduleEvery=rs.getString(6);
				sScheduleAt=rs.getString(7);
				sMonitoringId=rs.getString(9);
				sPick=rs.getString(10);
				
				sCampaignId=rs.getString(4);
				sUserId=rs.getString(5);
				sSutId=rs.getString(8);
				
				// set next occurrence date
				java.util.Calendar nextExecutionDate = CCalendarUtils.computeNextOccurence(sScheduleEvery, sScheduleAt);
				sScheduleNextEndDate = CCalendarUtils.calendarToString(nextExecutionDate);
					
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","    updating schedule next start date: " + sScheduleNextEndDate + "...");
				// The pairs map each placeholder of the UPDATE template to the table, the columns
				// and the values. The schedule id and the dialect-formatted date go in as text,
				// not as bind parameters.
				iRowsUpdated = stUpdateScheduleNextStartDate.executeUpdate(CSqlUtils.computeStatement("UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#",
						new String[][]{
							{"#table_name#","table_sch"}, 
							{"#reference_field_name#","schedule_id"}, 
							{"#reference_field_value#",sScheduleId}, 
							{"#field_name#","schedule_nextStartDate"}, 
							{"#field_value#",CSqlUtils.dateTime(sScheduleNextEndDate, AppSettings.activeTabIndex)}
						})
				);
				// executeUpdate returns 0 when no row matched, and that case is not treated as an
				// error here.
				if(iRowsUpdated < 0) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","    next start date update failed !");
					sErrorMsg="next start date update failed !";
				}
				
				
			}

			//committing modifications
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    committing the transaction...");
				connection.commit();		
			}
			
			if (sScheduleId!=null&&(sScheduleId.length()>0)) {
				sbResult.append("{");
				sbResult.append("\"scheduleId\":\"" + sScheduleId + "\", ");
				sbResult.append("\"scheduleName\":\"" + CTextUtils.escapeJsonValue(sScheduleName) + "\", ");
				// The reply carries the start date read before the update, the one that made the
				// schedule due, not the newly stored value.
				sbResult.append("\"scheduleNextStartDate\":\"" + CTextUtils.escapeJsonValue(sScheduleNextStartDate) + "\", ");
				sbResult.append("\"scheduleEvery\":\"" + CTextUtils.escapeJsonValue(sScheduleEvery) + "\", ");
				sbResult.append("\"scheduleAt\":\"" + CTextUtils.escapeJsonValue(sScheduleAt) + "\", ");
				sbResult.append("\"pick\":\"" + sPick + "\", ");
				sbResult.append("\"campaignId\":\"" + sCampaignId + "\", ");
				sbResult.append("\"userId\":\"" + sUserId + "\", ");
				sbResult.append("\"sutId\":\"" + sSutId + "\"");
				
				// monitoringId is added only when the column is non-empty, so the key is absent
				// for schedules that have none.
				if (sMonitoringId!=null&&(sMonitoringId.length()>0)) {
					sbResult.append(", \"monitoringId\":\"" + sMonitoringId + "\"");
				}
				sbResult.append("}");
			}

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION END ---");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to true...");
			connection.setAutoCommit(true);

			//closing Statement
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
			if (stUpdateScheduleNextStartDate!=null) {
				try {
					stUpdateScheduleNextStartDate.close();
				} catch (SQLException sqle) {
					iRowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sqle) {
					iRowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}

		} catch (SQLException sqle) {
			iRowsUpdated=-1;
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
			sErrorMsg="SQLException: " + sqle.getMessage();
			try {
				if (connection != null) connection.rollback();
			} catch (SQLException sqleRollback) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
				sErrorMsg="COULDN'T ROLLBACK !!!";
			}
		}catch (Exception e) {
			iRowsUpdated=-1;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","sql connection lost");
			sErrorMsg="SQLException: " + e.getMessage();
			e.printStackTrace();
			try {
				if (connection != null) connection.rollback();
			} catch (SQLException sqleRollback) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + e.getMessage());
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
				sErrorMsg="COULDN'T ROLLBACK !!!";
			}
		}finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
			if (stUpdateScheduleNextStartDate!=null) {
				try {
					stUpdateScheduleNextStartDate.close();
				} catch (SQLException sqle) {
					iRowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sqle) {
					iRowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					sErrorMsg="SQLException: " + sqle.getMessage();
				}
			}
		}

		AppSettings.connectionFactory.freeConnection(connection);


		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","result (id inserted, nb of rows inserted etc.): " + iRowsUpdated);
		
		// Same precedence as the other picking methods: error, then schedule JSON, then the "no
		// candidate" success message.
		if (sErrorMsg != null) {
			return JsonApiHelper.errorResponse(sErrorMsg);
		} else {
			String sResult = sbResult.toString();
			if (sResult.length() > 0) {
				return sResult;
			}
			return JsonApiHelper.successResponse("no candidate session available yet");
		}
		
	}



	/**
	 * Transactional function. <br>
	 * Replaces the tests order of a campaign<br>
	 * 
	 * @param tabsSequence Hashtable containing the tests order
	 * @param campaignId String containing the ID of the campaign
	 * @return a JSON status message
	 */
	public String affectCampaignTestsOrders(Hashtable tabsSequence, String campaignId) {
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","TRANSACTIONAL OPERATION: transactional_affectCampaignTestsOrders_API");
		int rowsUpdated=0;
		Connection connection=null;
		Statement st=null;
		
		String errorMsg=null;

		try {
			// The delete and the inserts run in one transaction, so any exception rolls both back
			// and the old order stays in place.
			connection = AppSettings.connectionFactory.getConnection();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to false...");
			connection.setAutoCommit(false);
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION BEGIN ---");
			st=connection.createStatement();
				
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    deleting campaign tests order...");
				// Removes every existing order row of the campaign; the id is bound as a parameter
				// here.
				rowsUpdated = executePreparedUpdate(connection, "DELETE FROM #table_name# WHERE #reference_field_name# = ?"
						.replaceFirst("#table_name#","table_test_camp")
						.replaceFirst("#reference_field_name#","campaign_id"),
						new Object[]{campaignId});
				if(rowsUpdated == -1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","    couldn't delete campaign tests order");
					errorMsg="couldn't delete campaign tests order";
				}
			}
			
			{
				// If campaignId is not a whole number, for example "12a", parseLong throws
				// NumberFormatException. The generic catch then rolls back, which undoes the
				// delete above.
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    creating campaign tests order...");
				// the campaign id is written as a numeric literal in the statements below
				Long.parseLong(campaignId.trim());
					
				Vector stmts = new Vector();
				// Each dialect gets its own multi-row insert template. The part between
				// #LOOP_START# and #LOOP_STOP# holds the per-row placeholders, and the last
				// argument is the dialect's joiner: "," for MySQL, a space for Oracle, "UNION ALL
				// " for SQL Server. With any other activeTabIndex, stmts stays empty and only the
				// delete is committed.
				if(AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) { // MySQL syntax
					stmts = SqlQueryBuilder.buildLoopQueries(
							"INSERT INTO table_test_camp VALUES #LOOP_START#(#campaign_id#, #test_id#, #test_order#)#LOOP_STOP#", "#campaign_id#", campaignId, "#test_id#", "#test_order#", tabsSequence, ",");				
				} else if(AppSettings.activeTabIndex == 2) { // Oracle syntax
					// Oracle's INSERT ALL needs the trailing SELECT from dual to form a complete
					// statement.
					stmts = SqlQueryBuilder.buildLoopQueries(
							"INSERT ALL #LOOP_START#INTO table_test_camp VALUES (#campaign_id#, #test_id#, #test_order#)#LOOP_STOP# SELECT * FROM dual", "#campaign_id#", campaignId, "#test_id#", "#test_order#", tabsSequence, " ");				
				} else if(AppSettings.activeTabIndex == 3) { // SQL Server syntax
					// The SQL Server form inserts rows produced by SELECT clauses combined with
					// UNION ALL.
					stmts = SqlQueryBuilder.buildLoopQueries(
							"INSERT INTO table_test_camp #LOOP_START#SELECT #campaign_id#, #test_id#, #test_order# #LOOP_STOP#", "#campaign_id#", campaignId, "#test_id#", "#test_order#", tabsSequence, "UNION ALL ");				
				} 
				
				// Each generated statement's count is added to the delete count, so rowsUpdated
				// ends as deleted rows plus inserted rows. For example, 3 old rows and 4 new ones
				// give 7.
				for(int i = 0 ; i < stmts.size() ; i++) {
					rowsUpdated += st.executeUpdate((String)stmts.get(i));
				}
				if(rowsUpdated == -1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","    couldn't create campaign tests order");
					errorMsg="couldn't create campaign tests order";
				}
			}

			//committing modifications
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    committing the transaction...");
				// The commit makes the new order visible and replaces the old order in a single
				// step.
				connection.commit();		
			}
			

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION END ---");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to true...");
			connection.setAutoCommit(true);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sqle) {
					rowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					errorMsg="SQLException: " + sqle.getMessage();
				}
			}

		} catch (SQLException sqle) {
			rowsUpdated=-1;
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
			errorMsg="SQLException: " + sqle.getMessage();
			try {
				if (connection != null) connection.rollback();
			} catch (SQLException sqleRollback) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
				errorMsg="COULDN'T ROLLBACK !!!";
			}
		}catch (Exception e) {
			rowsUpdated=-1;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","sql connection lost: " + e);
			errorMsg="sql connection lost: " + e;
			e.printStackTrace();
			try {
				if (connection != null) connection.rollback();
			} catch (SQLException sqleRollback) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + e.getMessage());
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
				errorMsg="COULDN'T ROLLBACK !!!";
			}
		}finally {
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sqle) {
					rowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					errorMsg="SQLException: " + sqle.getMessage();
				}
			}
		}

		AppSettings.connectionFactory.freeConnection(connection);


		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","result (id inserted, nb of rows inserted etc.): " + rowsUpdated);
		
		if (errorMsg != null) {
			return JsonApiHelper.errorResponse(errorMsg);
		} else {
			// The success reply carries no row counts.
			return JsonApiHelper.successResponse();
		}
		
	}

	/**
	 * Binds params in order to markers 1..n with setObject, so the array length must match the
	 * number of ? marks in sSql. Returns the driver's affected-row count. The statement is closed
	 * in finally even when executeUpdate throws. The SQLException then reaches the caller's catch,
	 * which rolls back the caller's transaction.
	 */
	private int executePreparedUpdate(Connection connection, String sSql, Object[] params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Transactional function. <br>
	 * Updates the index of each testcase of a test<br>
	 * 
	 * @param testcaseIndexes Hashtable mapping testcase ids to their new index
	 * @param testId String containing the ID of the test
	 * @return a JSON status message
	 */
	public String affectTestTestcasesOrders(Hashtable testcaseIndexes, String testId) {
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","TRANSACTIONAL OPERATION: transactional_affectTestTestcasesOrders_API");
		
		int rowsUpdated=0;
		Connection connection=null;
		Statement st=null;
		
		String errorMsg=null;

		try {
			// Opens the transaction that holds the per-testcase index updates below.
			connection = AppSettings.connectionFactory.getConnection();
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to false...");
			connection.setAutoCommit(false);
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION BEGIN ---");
			st=connection.createStatement();
			
			// WORKAROUND BEGIN
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","WORKAROUND: DROP UNIQUE KEY");
			// Drops and re-adds the unique key on (case_id, test_id, testcase_index) before the
			// index updates. DROP INDEX inside ALTER TABLE is MySQL syntax. MySQL commits DDL
			// implicitly, so these two statements are not undone by the rollback further down.
			st.execute("ALTER TABLE table_case DROP INDEX case_UK_1");

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","WORKAROUND: CREATE UNIQUE KEY");
				st.execute("ALTER TABLE table_case ADD CONSTRAINT case_UK_1 UNIQUE (case_id, test_id, testcase_index)");
			// WORKAROUND END
			
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    updating test testcases order...");
				
				// Keys must be Integer testcase ids and values must be String indexes. Any other
				// type raises a ClassCastException, which the generic catch handles by rolling
				// back the updates already made.
				Enumeration indexes = testcaseIndexes.keys();
				while(indexes.hasMoreElements()) {
					int testcaseId = ((Integer)indexes.nextElement()).intValue();
					// The int key is boxed back to Integer, so the lookup finds the entry under
					// the same key it came from.
					String index = (String)testcaseIndexes.get(testcaseId);
					
					// Prints each update to standard output in addition to the trace log.
					System.out.println("- - - - updating test " + testId + " testcase " + testcaseId + " with index " + index);
					// Each entry becomes UPDATE table_case SET testcase_index = ? WHERE test_id =
					// ? AND case_id = ?, bound as (index, testId, testcaseId). For example, entry
					// 15→"3" for test 8 sets case 15 of test 8 to index 3. A case id that matches
					// no row adds 0 without raising an error.
					rowsUpdated += executePreparedUpdate(connection,
							"UPDATE #table_name# SET #field_name# = ? WHERE #reference_field1_name# = ? AND #reference_field2_name# = ?"
							.replaceFirst("#table_name#","table_case")
							.replaceAll("#field_name#","testcase_index")
							.replaceAll("#reference_field1_name#","test_id")
							.replaceAll("#reference_field2_name#","case_id"),
							new Object[]{index, testId, Integer.valueOf(testcaseId)});
				}

				// rowsUpdated is now the total number of rows changed across all entries.
				if(rowsUpdated == -1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","    couldn't update test testcases order");
					errorMsg="couldn't update test testcases order";
				}
			}

			//committing modifications
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","    committing the transaction...");
				// The commit applies all index updates together.
				connection.commit();		
			}
			

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","--- TRANSACTIONAL OPERATION END ---");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[sql query eng ]  ","setting autoCommit to true...");
			connection.setAutoCommit(true);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sqle) {
					rowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					errorMsg="SQLException: " + sqle.getMessage();
				}
			}

		} catch (SQLException sqle) {
			rowsUpdated=-1;
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
			errorMsg="SQLException: " + sqle.getMessage();
			// Rolls back whichever index updates had already run.
			try {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","rollbacking...");
				if (connection != null) connection.rollback();
			} catch (SQLException sqleRollback) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
				errorMsg="COULDN'T ROLLBACK !!!";
			}
		}catch (Exception e) {
			rowsUpdated=-1;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","sql connection lost: " + e);
			errorMsg="sql connection lost: " + e;
			e.printStackTrace();
			try {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","rollbacking...");
				if (connection != null) connection.rollback();
			} catch (SQLException sqleRollback) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + e.getMessage());
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","******************* COULDN'T ROLLBACK !!! ******************");
				errorMsg="COULDN'T ROLLBACK !!!";
			}
		}finally {
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sqle) {
					rowsUpdated=-1;
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true , "[thread utils  ]  ","SQLException: " + sqle.getMessage());
					errorMsg="SQLException: " + sqle.getMessage();
				}
			}
		}

		// Returned to the pool after the statement has been closed in finally.
		AppSettings.connectionFactory.freeConnection(connection);


		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true , "[thread utils  ]  ","result (id inserted, nb of rows inserted etc.): " + rowsUpdated);
		
		if (errorMsg != null) {
			return JsonApiHelper.errorResponse(errorMsg);
		} else {
			return JsonApiHelper.successResponse();
		}
		
	}
}
