/*
 * Represents one test execution running under a category session and passes its lifecycle on to
 * one InstanceSession per agent instance. The constructor decides whether this session is the
 * active one and, if so, registers it through the REST API. It then fetches the instance list as
 * JSON and builds a paired InstanceStatsTracker and InstanceSession for each entry. start, pause
 * and resume hold the monitor of a shared CThreadState while moving it between state 2 (set by
 * start and resume) and state 3 (set by pause), then forward the call to every InstanceSession.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentSession2 implements 
	ItemSnapshot, 
	IConstants, 
	IConstantsThread,
	AgentCallbacks
{


	// ------------------------------------------------------------------------
	//
	// ATTRIBUTES
	//
	// ------------------------------------------------------------------------


	// parameter
	private final CategorySession2 context;
	// parameter
	private final TestExecution source;
	/**
	 * Session id from the category session's settings; it is sent together with sourceId when an
	 * active session registers itself.
	 */
	private final int projectId;
	
	// derived
	private final int sourceId;
	/**
	 * Accumulated time, zero at construction; only addElapsed changes it and getTimestamp reports
	 * it.
	 */
	private long elapsed;
	
	
	// derived
	private int agentCount;
	/**
	 * True only when the execution id equals the current project name read as an integer; pause
	 * and resume do nothing while it is false.
	 */
	private boolean active = false;
	/**
	 * Parallel to instances: index i of each vector holds the session and the tracker built from
	 * the same JSON entry.
	 */
	private Vector agents = null;
	private Vector instances = null;

	// connection
	private final RefreshTimer scheduler;
	// connection
	private final CThreadState threadState;
	// derived
	private final String label;

		
	
	// ------------------------------------------------------------------------
	//
	// CONSTRUCTORS
	//
	// ------------------------------------------------------------------------

	
	public AgentSession2 (
			final CategorySession2 context,
			final TestExecution source)
	{
		super ();
		
		// trace
		CTraceUtils.trace (
		    	(short) 3,
		    	AppContext.traceLevel,
		    	true,
		    	"[sess fact     ]  ",
				"instantiating agent session...");

		// parameter
		this.context = context;
		
		// parameter
		this.source = source;
		
		// If the project name is not a number, the exception is swallowed and the session stays
		// inactive.
		try 
		{
			active = (
					source.getId() 
						== Integer.parseInt (AppSettings.currentProjectName));
		} 
		catch (NumberFormatException exception) {}
		
		CTraceUtils.trace (
		    	(short) 3,
		    	AppContext.traceLevel,
		    	true,
		    	"[sess fact     ]  ",
				"agent active: " + this.active);

		// Used only in the trace messages of start, pause and resume.
		this.label = context.getSource().getLabel() +
						" -> " + source.getName();
		this.projectId = context.getSettings().getSessionId();
		this.sourceId = source.getId();
		
		// Only the active session registers itself as a session agent on the server.
		if (this.active) 
		{
			XStudioRestApi.insertSessionAgent (
					""+this.projectId,
					""+this.sourceId);
		}
		
		this.elapsed = 0;

		// -------------------------------------------------------------------------------------
		// ACQUISITION
		// -------------------------------------------------------------------------------------
		
		String xmlResult = XStudioRestApi.getSessionInstances (
				""+this.source.getSessionId(),
				""+this.source.getId());
		
		// agentCount still holds its default 0 here, so both vectors start with capacity 0 and
		// grow as entries are added.
		this.instances = new Vector (this.agentCount);
		this.agents = new Vector (this.agentCount);
		
		try
		{

			// -------------------------------------------------------------
			// [PART I]  --  ANALYZE FEED
			// -------------------------------------------------------------
		
			JSONObject payload = new JSONObject (xmlResult);

		    // A missing "list" key makes get throw JSONException, and the catch below then leaves
		    // both vectors empty.
		    Object object = payload.get ("list");

		    if (!(object instanceof JSONObject))
		    {
		    	// debug
				CTraceUtils.trace (
				    	(short) 3,
				    	AppContext.traceLevel,
				    	true,
				    	"[sess fact     ]  ",
					"'list' does not exist");
		    }

			// Any exception while reading list.instance or its entries ends parsing in one of the
			// catch blocks below, keeping the entries already added.
			JSONArray array = CConversionUtils.jsonConvertToArrayIfNeeded (
					((JSONObject) object).get ("instance"));

			if (array == null)
			{
			    // debug
				CTraceUtils.trace (
				    	(short) 3,
				    	AppContext.traceLevel,
				    	true,
				    	"[sess fact     ]  ",
					"'instance array' does not exist");
			}
			else
			{
				// agentCount is set here and matched to the agents vector after parsing. If parsing
				// fails before this line, it stays 0 and
				// the loops in start, pause and resume do nothing.
				this.agentCount = array.length();
				
				for (
						int agentRank = 0; 
						agentRank < this.agentCount; 
						agentRank ++)
				{		
						
					JSONObject obj = array.getJSONObject (agentRank);
					
					// The id, index and synchronization fields arrive as strings; a non-numeric
					// one throws NumberFormatException, which the generic catch handles, so the
					// loop stops at that entry.
					int agentId = Integer.parseInt (obj.getString ("id"));
					int agentType = Integer.parseInt (obj.getString ("index"));
					short synchronizationState =
						Short.parseShort (obj.getString ("synchronization"));
							
					InstanceInfo currentInstance = 
						new InstanceInfo (
								agentId,
								agentType,
								synchronizationState);
			
					// Each tracker gets the execution plus the category session's session id and
					// its local-run flag.
					InstanceStatsTracker instance = new InstanceStatsTracker (
							currentInstance,
							this.source,
							context.getSettings().getSessionId(),
							context.getSettings().isRunningLocally());
							
					// The instance session keeps this object as its parent and receives the active
					// flag.
					InstanceSession agent = 
						new InstanceSession (this, instance, this.active);
					
				    this.instances .add (instance);
				    this.agents .add (agent);
				}
			}
				
		}
		catch (JSONException exception)
		{
			// debug
			CTraceUtils.trace (
		    	(short) 2,
		    	AppContext.traceLevel,
		    	true,
		    	"[sess fact     ]  ",
				"JSONException occured!");
		}
		catch (Exception exception)
		{
			// debug
			CTraceUtils.trace (
		    	(short) 2,
		    	AppContext.traceLevel,
		    	true,
		    	"[sess fact     ]  ",
				"Exception occured!");
		}
		

		// Resets the count to what was actually built, so the loops never index past the vector;
		// for example, with 5 entries in the feed and a parse failure at index 3, agentCount
		// becomes 3.
		this.agentCount = this.agents.size();

		// Created here but started only in start.
		this.scheduler = new RefreshTimer (this);
		
		// -------------------------------------------------------------------------------------
		// INITIALIZE ACCUMULATOR
		// -------------------------------------------------------------------------------------
		
		this.context.addElapsedTime (this.elapsed);
		// Both accumulators receive the initial elapsed value, which is 0 at this point.
		this.source .getSession() .addElapsedTime (this.elapsed);
		
		// to know if session paused or resumed
		this.threadState = new CThreadState (
				"thread " + this.sourceId, 
				(short) 1);
	}


	// ------------------------------------------------------------------------
	//
	// SCHEDULER METHODS
	//
	// ------------------------------------------------------------------------

	
	public void start ()
	{
		// debug
		CTraceUtils.trace (
		    	(short) 3,
		    	AppContext.traceLevel,
		    	true,
		    	"[cat sess      ]  ",
				"starting agent " + this.label + "...");

		// Holding the monitor of threadState is required for notify, which otherwise throws
		// IllegalMonitorStateException; notify wakes at most one thread waiting on it. Unlike
		// pause and resume, start does not check the active flag.
		synchronized (threadState) 
		{
			this.threadState.setState ((short) 2);
			this.threadState.notify();
			
			// The category's count is sent as the category id for any synchronization record
			// written in the loop.
			int categoryId = this.context.getSource().getCount();
			
			// trigger
			for (
					int agentIndex = 0; 
					agentIndex < this.agentCount; 
					agentIndex++)
			{
			    // For a target in mode 3 whose total is still 0, a synchronization id of "1" is
			    // recorded for its count and the category id before the instance is started.
			    if (
			    		( (InstanceSession) this.agents.get (agentIndex) )
			    				.getTarget()  
			    				.getMode()  == 3)  
			    {
			    	int agentId = ( (InstanceSession) this.agents.get (agentIndex) )
			    		.getTarget().getCount();  
			    	
			    	if ( ( (InstanceSession) this.agents.get (agentIndex) )
			    				.getTarget().getTotal () == 0)  
			    	{
			    		
				        XStudioRestApi.insertInstanceCategorySyncId (
								""+agentId,
								""+categoryId,
								"1");
			    	}
			    }
	
				( (InstanceSession) this.agents.get (agentIndex) ).start (this.active);
			}
			// The refresh timer starts after every instance session has been started, still inside
			// the lock.
			this.scheduler.start();
		}
	}


	public void pause ()
	{
		// debug
		CTraceUtils.trace (
		    	(short) 3,
		    	AppContext.traceLevel,
		    	true,
		    	"[cat sess      ]  ",
				"pausing agent " + this.label + "...");

		// Inactive sessions ignore pause entirely.
		if (this.active)
		{
			synchronized (threadState)
			{
				// Only state 2 can be paused, so a second pause in a row changes nothing and does
				// not reach the instances.
				if (this.threadState.getState()
							== 2)
				{
					this.threadState.setState ((short) 3);
					this.threadState.notify();
					
					// trigger
					for (
							int agentIndex = 0; 
							agentIndex < this.agentCount; 
							agentIndex++)
					{
						
						((InstanceSession) this.agents.get (agentIndex))
								.pause();
					}
				}
			}
		}
	}


	public void resume ()
	{
		// debug
		CTraceUtils.trace (
		    	(short) 3,
		    	AppContext.traceLevel,
		    	true,
		    	"[cat sess      ]  ",
				"resuming agent " + this.label + "...");

		if (this.active)
		{
			synchronized (threadState)
			{
				// Only a session in state 3, as left by pause, resumes; in any other state the
				// call does nothing.
				if (this.threadState.getState()
							== 3)
				{
					this.threadState.setState ((short) 2);
					this.threadState.notify();
					
					// trigger
					for (
							int agentIndex = 0; 
							agentIndex < this.agentCount; 
							agentIndex++)
					{
						
						((InstanceSession) this.agents.get (agentIndex))
								.resume();
					}
				}
			}
		}
	}


	// ------------------------------------------------------------------------
	//
	// DELEGATED METHODS
	//
	// ------------------------------------------------------------------------


	public CategorySession2 getContext2()
	{
		return this.context;
	}


	public TestExecution getSource()
	{
		return this.source;
	}


	public CThreadState getThreadState()
	{
		return this.threadState;
	}


	// ------------------------------------------------------------------------
	//
	// ACCESSORS
	//
	// ------------------------------------------------------------------------


	@ Override
	public int getLevel()
		{	return this.sourceId;	}


	public boolean isActive()
		{	return this.active;	}


	/**
	 * Returns the same vector that the start, pause and resume loops walk, not a copy.
	 */
	@ Override
	public Vector getRecipients()
		{	return this.agents;	}


	// derived attribute
	@ Override
	public Vector getSpecifications()
		{	return this.instances;	}


	/**
	 * Reports the accumulated elapsed time rather than a clock value.
	 */
	@ Override
	public long getTimestamp()
		{	return this.elapsed;	}


   	/**
   	 * Exposes the category session through the NodeSelectionSource interface.
   	 */
   	@ Override
	public NodeSelectionSource getContext ()
		{	return getContext2();	}


	// ------------------------------------------------------------------------
	//
	// MUTATORS
	//
	// ------------------------------------------------------------------------


	public void addElapsed (final long snapshot)
	{
		// Adds without synchronization, and the snapshot is added as is, so a negative value
		// lowers the total.
		this.elapsed += snapshot; 
	}
}
