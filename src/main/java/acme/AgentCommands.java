/*
 * Serves the agent commands of a JSON API. Each public static method takes the HTTP session,
 * checks the caller's input and rights through JsonApiHelper, then reads or writes agents through
 * the reader, updater, inserter and deleter from ServiceLocator. It returns a JSON string, or the
 * error string from the first check that fails. getAgentTree can answer from a per-session tree
 * cache, and in smart mode it asks hasChangesSince whether leaves or the tree structure changed
 * after the cache was captured. Successful writes record an audit change on subject type "24", and
 * updateAgent reuses getAgentForm to get the stored values it diffs against.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps no state of its own: every method is static and works only from its arguments, the session
 * attributes and the ServiceLocator services, so the methods can be called in any order.
 */
public class AgentCommands implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
	
  /* -------------------------------------------------------------------------------------------------*/

  
  public static String getAgentTree(HttpSession session, String readFromCache2) 
  { 
  	// readFromCache2 picks the source of the tree. "true" returns the session cache as it is,
  	// "smart" returns it only if nothing changed since its capture time, and any other value, null
  	// included, builds a fresh tree. A cache miss in either cached mode also falls through to the
  	// fresh build, which refills the cache. timeBefore is local-clock millis used only for the
  	// traced durations.
  	long timeBefore=CCalendarUtils.getCurrentTimeMillis();
  	
    // INFO: CHECK RIGHTS
    String nullRightErrorString=JsonApiHelper.validateRight(session, 1000);
		// The right check runs before any cache read, so a caller without right 1000 gets the
		// error string even when a cached tree exists.
		if (nullRightErrorString!=null) return nullRightErrorString;
		

		if (readFromCache2 != null && readFromCache2.equalsIgnoreCase("true"))
		{
			// INFO: USE THE CACHE 2.0
			String cache2=SessionAuthHelper.getTreeCache2(session, null, "3");

			// A null cache entry is not an error: control leaves this branch and reaches the fresh
			// build below.
			if (cache2!=null)
	    {
	    	long timeAfter=CCalendarUtils.getCurrentTimeMillis();
	    	long timeNecessary=timeAfter-timeBefore;

	    	CTraceUtils.trace
	    	(
	    		(short) 3,
		    	AppSettings.traceLevel,
		    	true,
					"{SERVER        }  ",
					"-------------------------------------------"
				);

	    	CTraceUtils.trace
	    	(
	    		(short) 3,
		    	AppSettings.traceLevel,
		    	true,
					"{SERVER        }  ",
					"TIME TO RETURN STRAIGHT AGENT CACHE: "+CCalendarUtils.millisTimeToDurationString(timeNecessary)
				);
	    	CTraceUtils.trace
	    	(
	    		(short) 3,
		    	AppSettings.traceLevel,
		    	true,
					"{SERVER        }  ",
					"-------------------------------------------"
				);

	    	return cache2;
	    }

		}
		else if (readFromCache2 != null && readFromCache2.equalsIgnoreCase("smart"))
		{
			// INFO: USE THE CACHE 2.0
			CTraceUtils.trace
    	(
    		(short) 3,
	    	AppSettings.traceLevel,
	    	true,
				"{SERVER        }  ",
				"Fetching the agent tree from the smart cache..."
			);
			
			// INFO: LOOK IF THERE ARE CHANGES SINCES THE TIME THE CACHE WAS CAPTURED
			long cacheTime=SessionAuthHelper.getTreeCacheTime2(session, null, "3");
			
			CTraceUtils.trace
    	(
    		(short) 3,
	    	AppSettings.traceLevel,
	    	true,
				"{SERVER        }  ",
				"- now (UTC)        = "+CCalendarUtils.getCurrentTimeUTC()
			);
			CTraceUtils.trace
    	(
    		(short) 3,
	    	AppSettings.traceLevel,
	    	true,
				"{SERVER        }  ",
				"- cache time (UTC) = "+CCalendarUtils.millisTimeUTCToDateString(cacheTime)
			);
    	
    	// A cache time of 0 or less counts as no usable cache and skips hasChangesSince entirely.
    	// With a positive time, for example a capture at 1000 and a tree change stamped at 1500,
    	// hasChangesSince returns true and the tree is rebuilt.
    	if (cacheTime>0 && !hasChangesSince(session, cacheTime))
    	{
	    	// INFO: NO CHANGES OCCURRED SINCE THE CACHE WAS CAPTURED
	    	// => NO NEED TO BOTHER THE CONNECTORS TO GET CHANGES
	    	// => WE CAN JUST RETRIEVE THE CACHED VERSION OF THE TREES

	    	// INFO: GET THE TREES FROM THE CACHE
	    	String cache2=SessionAuthHelper.getTreeCache2(session, null, "3");

				if (cache2!=null)
		    {
		    	long timeAfter=CCalendarUtils.getCurrentTimeMillis();
		    	long timeNecessary=timeAfter-timeBefore;

		    	CTraceUtils.trace
		    	(
		    		(short) 3,
			    	AppSettings.traceLevel,
			    	true,
						"{SERVER        }  ",
						"-------------------------------------------"
					);

		    	CTraceUtils.trace
		    	(
		    		(short) 3,
			    	AppSettings.traceLevel,
			    	true,
						"{SERVER        }  ",
						"TIME TO RETURN SMART AGENT CACHE: "+CCalendarUtils.millisTimeToDurationString(timeNecessary)
					);

		    	CTraceUtils.trace
		    	(
		    		(short) 3,
			    	AppSettings.traceLevel,
			    	true,
						"{SERVER        }  ",
						"-------------------------------------------"
					);
		    	
		    	// INFO: UPDATE THE NEW CACHE TIME
		    	long newCacheTime=CCalendarUtils.getCurrentTimeMillisUTC();
		    	
		    	// Moving the capture time to now means the next smart call only looks for changes
		    	// made after this request. A failed update is only traced, and the cached string
		    	// is still returned.
		    	if (SessionAuthHelper.updateTreeCacheTime(session, "3", newCacheTime))
		    	{
		    		CTraceUtils.trace
		      	(
		      		(short) 3,
		  	    	AppSettings.traceLevel,
		  	    	true,
		  				"[thread utils  ]  ",
		  				"Updated the cache time to "
		  				+CCalendarUtils.millisTimeToCalendar(newCacheTime)
		  			);  
		    	}
		    	else
		    	{
		    		CTraceUtils.trace
		      	(
		      		(short) 1,
		  	    	AppSettings.traceLevel,
		  	    	true,
		  				"[thread utils  ]  ",
		  				"Couldn't update the cache time!"
		  			);  
		    	}
		    	
		    	return cache2;
		    }
    	}
    }

		
		// A fresh build is stored with the UTC millis taken before the build as its capture time.
		// smart mode compares later changes against that time.
		long buildStartTime=CCalendarUtils.getCurrentTimeMillisUTC();
		String sXML=ServiceLocator.getEstimateCalculator().getAgentTree(session);
		// This is the only place the cache is written, and it runs on every fresh build, including
		// when "true" or "smart" found the cache missing or stale, so the next cached call can use
		// it.
		SessionAuthHelper.insertTreeCache2(session, "3", buildStartTime, sXML);
		
    long timeAfter=CCalendarUtils.getCurrentTimeMillis();
    long timeNecessary=timeAfter-timeBefore;

    CTraceUtils.trace
    (
    	(short) 3,
    	AppSettings.traceLevel,
    	true,
			"{SERVER        }  ",
			"-------------------------------------------"
		);
    CTraceUtils.trace
    (
    	(short) 3,
    	AppSettings.traceLevel,
    	true,
			"{SERVER        }  ",
			"TIME TO RETURN FRESH AGENT TREE: "+CCalendarUtils.millisTimeToDurationString(timeNecessary)
		);
    CTraceUtils.trace
    (
    	(short) 3,
    	AppSettings.traceLevel,
    	true,
			"{SERVER        }  ",
			"-------------------------------------------"
		);

  	return sXML; 
  } 

  
  /* -------------------------------------------------------------------------------------------------*/


	private static boolean hasChangesSince(HttpSession session, long cacheTime)
	{
		// Decides in two steps whether the cached tree is stale. First it counts stored changes on
		// subject type "24" since cacheTime. Only if that count is "0" does it compare cacheTime
		// with the tree-structure change time kept in ApiServlet.tokenMap under key 3. It returns
		// true if either step finds a change.
		int nChangesFrom=0;
		
		// INFO: CHECK CHANGES IN THE LEAVES
		Vector vSubjectTypes=new Vector(); 
		vSubjectTypes.addElement("24");

		String changesFrom=ServiceLocator.getReader().countChangesSince(vSubjectTypes, CCalendarUtils.millisTimeToDateString(cacheTime));

		// The count comes back as text, so only the exact string "0" means no leaf change; any
		// other text, such as "2", marks the cache as stale.
		boolean changesOccurredSinceCache=!changesFrom.equals("0");

    if (!changesOccurredSinceCache)
    {
    	CTraceUtils.trace
  		(
  			(short) 3,
  	    AppSettings.traceLevel,
  	    true,
  			"[thread utils  ]  ",
  			">>> no change detected on leaves"
  		);

    	// INFO: IF NO CHANGE ON THE LEAVES
    	// LOOK FOR A POTENTIAL CHANGE ON THE TREE STRUCTURE
    	
    	long lastChangeTreeTime=0;
    	try
    	{
    		// If the map has no entry for key 3, or the value is not a Long, the exception is
    		// swallowed and lastChangeTreeTime stays 0. This step then can never report a change
    		// for a positive cacheTime.
    		lastChangeTreeTime=((Long)ApiServlet.tokenMap.get((short) 3)).longValue();
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	// The comparison is strictly less than: a structure change stamped at the same millisecond
    	// as the capture, for example both at 1500, counts as already included in the cache.
    	if (cacheTime<lastChangeTreeTime)
    	{
    		CTraceUtils.trace
      	(
      		(short) 3,
  	    	AppSettings.traceLevel,
  	    	true,
  				"[thread utils  ]  ",
  				">>> change(s) detected on tree structure"
  			);	
    		changesOccurredSinceCache=true;
    	}
    	else
    	{
    		CTraceUtils.trace
      	(
      		(short) 3,
  	    	AppSettings.traceLevel,
  	    	true,
  				"[thread utils  ]  ",
  				">>> no change detected on tree structure"
  			);
    	}
    }
    else
    {
    	CTraceUtils.trace
  		(
  			(short) 3,
  	    AppSettings.traceLevel,
  	    true,
  			"[thread utils  ]  ",
  			">>> change(s) detected on leaves"
  		);
    }		

		CTraceUtils.trace
  	(
  		(short) 3,
	    AppSettings.traceLevel,
	    true,
			"[thread utils  ]  ",
			">>> Changes occurred since the cache was captured: "+changesOccurredSinceCache
		);
		if (changesOccurredSinceCache)
		{
			CTraceUtils.trace
    	(
    		(short) 3,
	    	AppSettings.traceLevel,
	    	true,
				"[thread utils  ]  ",
				"-----------------------------------------------------------------------------"
			);

			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Changes occurred since the cache was captured");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "So we don't need to continue checking the other connectors...");
			
			CTraceUtils.trace
    	(
    		(short) 3,
	    	AppSettings.traceLevel,
	    	true,
				"[thread utils  ]  ",
				"-----------------------------------------------------------------------------"
			);
		}
		else
		{
			CTraceUtils.trace
      (
      	(short) 3,
  	    AppSettings.traceLevel,
  	    true,
  			"[thread utils  ]  ",
  			"-----------------------------------------------------------------------------"
  		);

  		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "No change detected");

  		CTraceUtils.trace
      (
      	(short) 3,
  	    AppSettings.traceLevel,
  	    true,
  			"[thread utils  ]  ",
  			"-----------------------------------------------------------------------------"
  		);
		}
		
		return changesOccurredSinceCache;
	}



	/* -------------------------------------------------------------------------------------------*/
	

  public static String getAgentForm(HttpSession session, String sId) 
  {  	
    // A non-integer id is rejected before anything is read. The XML content is then fetched with
    // the session's localization and agent_id, whatever the caller's rights.
    String nullStringCheckingError=JsonApiHelper.validateInt("agentId", sId);
    if (nullStringCheckingError!=null) return nullStringCheckingError;
		
		String content=ServiceLocator.getReader().getAgentFormXml(sId, (CLocalization)session.getAttribute("localization"), ""+session.getAttribute("agent_id"));
		
    // The editable form is returned only when the caller holds right 1004 and the id differs from
    // the id found for the agent named "[Web Client]". A caller without the right, or any request
    // for that agent, gets the same content turned into a read-only form first.
    if 
    (
    	JsonApiHelper.validateRight(session, 1004)==null
    	&&
    	!sId.equalsIgnoreCase(ServiceLocator.getReader().getAgentIdByName("[Web Client]", ""))
    )
    {
    	// INFO: RETURN FULL VERSION
    	return CConversionUtils.xmlToJson(content);
    }
    else
    {
    	// INFO: RETURN READ-ONLY VERSION
    	return CConversionUtils.xmlToJson(CConversionUtils.formToReadOnlyForm(content));
    }
  }

  
  /* -------------------------------------------------------------------------------------------*/  
  
  
  public static String getAgentStatus(HttpSession session, String sId)
  {
    String nullStringCheckingError=JsonApiHelper.validateInt("agentId", sId);
    if (nullStringCheckingError!=null) return nullStringCheckingError;
		
  	
    // The reader returns the status as text, which is parsed to a short and wrapped under the key
    // "status". The text must hold a number in short range, such as "2", or Short.parseShort
    // throws NumberFormatException.
    return JsonApiHelper.valueResponse
  	(
  		Short.parseShort
  		(
  			ServiceLocator.getReader().getAgentStatus
				(
					sId,
					""+session.getAttribute("agent_id")
				)
			),
  		"status"
  	);
  }
  
  
  /* ----------------------------------------------------------------------------------------------------*/

  
  public static String getAgentTitle(HttpSession session, String sId) 
  {  	
    String nullStringCheckingError=JsonApiHelper.validateInt("agentId", sId);
    if (nullStringCheckingError!=null) return nullStringCheckingError;
		
  	// Unlike the other getters here, this returns the reader's title string as it is, without a
  	// JSON wrapper.
  	return ServiceLocator.getReader().getAgentTitle(sId, (CLocalization)session.getAttribute("localization"), ""+session.getAttribute("agent_id"));
  }


  /* -------------------------------------------------------------------------------------------*/
  

  public static String getAgentIdByName(HttpSession session, String token, String folderId)
  {
    String nullStringCheckingError=JsonApiHelper.validateNotNull("name", token);
    if (nullStringCheckingError!=null) return nullStringCheckingError;
		

    // A null folder id is passed to the reader as "-".
    if (folderId==null)
  	{
  		folderId="-";
  	}
  	
    String agentId=ServiceLocator.getReader().getAgentIdByName(token, folderId);
    // An empty string from the reader means no agent matched and yields an error naming the token.
    // Any other value is parsed as an int, so it must be numeric.
    if (agentId.length()==0)
    {
      return JsonApiHelper.errorResponse("The agent \""+token+"\" is not referenced in the database !");     
    }
    else
    {
    	return JsonApiHelper.idResponse(Integer.parseInt(agentId));
    }
  }


  /* -------------------------------------------------------------------------------------------------*/


  public static String getAgentName(HttpSession session, String sId)
  {
    String nullStringCheckingError=JsonApiHelper.validateInt("agentId", sId);
    if (nullStringCheckingError!=null) return nullStringCheckingError;
		
  	
  	return JsonApiHelper.stringValueResponse
  	(
  		ServiceLocator.getReader().getAgentName(sId),
  		"agentName"
  	);
  }

  
  /* -------------------------------------------------------------------------------------------*/


  // INPUT  request -> form JSON holding the agent id and the new values
  public static String updateAgent(HttpSession session, HttpServletRequest request)
  {
  	// INFO: CHECK THE USER RIGHT
  	String userCanUpdateWebElements=JsonApiHelper.validateRight(session, 1004);
		if (userCanUpdateWebElements!=null) return userCanUpdateWebElements;
  	
    CLocalization localization=(CLocalization)(session.getAttribute("localization"));
		
    int result=-1;
    String sOldNamesAndValues="";
    String sNewNamesAndValues="";
    int i=0;
      
	    // Form items are read by position in both the posted JSON and the stored form: item 0
	    // holds the agent id, and items 1, 2 and 3 hold the name, comment and content.
	    String sPostJson=JsonApiHelper.readRequestBody(request);
	    int webElementId=JsonApiHelper.getFormItemIntValue(sPostJson, 0);
	    // A negative id stops the request before any read or write.
	    if (webElementId<0)
	    {
	    	return JsonApiHelper.errorResponse("Couldn't retrieve agent id");
	    }
	    
	  	
    	// The stored values are taken through getAgentForm, so they come in the same JSON form
    	// shape as the posted form and both maps can be diffed by recordChanges after the update.
    	String sFormPreviousJson=getAgentForm(session, ""+webElementId);
    	Hashtable formPreviousValues=JsonApiHelper.getFormValuesMap(sFormPreviousJson);    		
      if (formPreviousValues==null)
      {
    		return JsonApiHelper.errorResponse("Wrong format in old names and values");
      }
      
      Hashtable formNewValues=JsonApiHelper.getFormValuesMap(sPostJson);
      if (formNewValues==null)
      {
    		return JsonApiHelper.errorResponse("Wrong format in new names and values");
      }

  		String previousLabel=JsonApiHelper.getFormItemValue(sFormPreviousJson, 1);
  		String previousComment=JsonApiHelper.getFormItemValue(sFormPreviousJson, 2);
  		String previousContent=JsonApiHelper.findFormItemContent(sFormPreviousJson, 3);

  		String newName=JsonApiHelper.getFormItemValue(sPostJson, 1);
  		String newComment=JsonApiHelper.getFormItemValue(sPostJson, 2);
  		String newContent=JsonApiHelper.findFormItemContent(sPostJson, 3);
  		
  		// The duplicate check leaves out the agent's own row. Saving an agent under its current
  		// name passes, while taking another agent's name returns the localized already-exists
  		// error.
  		if
      (
      	ServiceLocator.getReader().countRowsExcludingId
  			(
  				"table_agent", 
					"agent_name", 
					newName, 
					"agent_id", 
					""+webElementId
  			)
  			>0 
  		) 
  		{
  			return JsonApiHelper.errorResponse
  			(
  				localization.getTerm
  				(
  					"error.content.Item_already_exists"
  				)
  			);
  		}
  		
  		result=ServiceLocator.getUpdater().updateAgentDetails
			(
				""+webElementId,
				newName,
				newComment,
				newContent
			);
  		
  		// INFO: CHANGE LOGGING
  	  if (result <=0)
    	{
      	// Zero changed rows counts as a failure too, so changes are only recorded when the update
      	// reports at least one row.
      	return JsonApiHelper.errorResponse("Couldn't update agent details");    		
    	}
    	else
    	{
				int searchApiKeyLookingResult=1;
		
	    	// INFO: GET THE TIMEZONED INSTANCE
	      Calendar timezonedInstance=CCalendarUtils.getTimezonedInstance();
	      
	      
	      // INFO: INSERT DIFF CHANGES
	      result=ErrorHandler2.recordChanges(formPreviousValues, formNewValues, timezonedInstance, "24", ""+webElementId, ""+session.getAttribute("user_id"), (CLocalization)session.getAttribute("localization"));
	  		
	  		// After a successful update, result holds what recordChanges returned. A negative
	  		// value is reported with its own message while the agent details stay updated;
	  		// otherwise that value, not the update count, is returned.
	  		if (result<0)
	  		{
	  			return JsonApiHelper.resultResponse
	  			(
	  				result,
	  				"Couldn't insert changes on the requirement"
	  			);
	  		}
      }    	
      
      return JsonApiHelper.resultResponse(result);
  }
  
  
  /* ---------------------------------------------------------------------------------*/
  
  
  public static String moveAgents(HttpSession session, String agentIdList, String folderId) 
  {
  	// INFO: CHECK ALL THE PARAMETERS
  	
  	Vector vIdList=CConversionUtils.delimitedStringToStringVector(agentIdList, ",");
    
    // All checks run before any move: every id in the list must be an integer, the destination
    // folder id must be one too, and the caller needs right 1002.
    String intListError=JsonApiHelper.validateIntegerList("agentId", vIdList);
    if (intListError!=null) return intListError;
		
  	
    String nullIntError=JsonApiHelper.validateInt("destParentFolderId", folderId);
    if (nullIntError!=null) return nullIntError;
		
    
    String nullRightError=JsonApiHelper.validateRight(session, 1002);
		if (nullRightError!=null) return nullRightError;

		
    // Starts at -1, so if the loop runs over no ids, -1 is what gets returned.
    int result=-1;
    
    for (int i=0; i<vIdList.size(); i++)
    {
      int sId=Integer.parseInt((String)vIdList.elementAt(i));
    	result=ServiceLocator.getUpdater().moveAgentToFolder
      (
        ""+sId,
        folderId
      );
      
      // Agents are moved one at a time. The first negative result stops the loop and is returned,
      // while agents moved earlier stay moved and logged.
      if (result<0)
      {
      	return JsonApiHelper.resultResponse(result);
      }
      
			Calendar timezonedInstance=CCalendarUtils.getTimezonedInstance();
      
			// Each successful move writes a change of kind "90" on subject type "24", with its own
			// timestamp, the caller's user_id and the destination folder's bracketed name as info.
			ServiceLocator.getInserter().insertChange
			(
				"24",
				""+sId,
				CCalendarUtils.calendarToString(timezonedInstance),
				""+session.getAttribute("user_id"),
				"90",
				NodeInfo2.bracketedNameFor((short) 3, folderId)
			);
    }
    
    // Returns the result of the last move.
    return JsonApiHelper.resultResponse(result);
  }
  
  
  /* -------------------------------------------------------------------------------------------*/


  public static String getAgentLastKeepalive(HttpSession session, String folderId, String date) 
  {  
    // The id in folderId is checked as an integer agent id and the date as a long. Both go on as
    // strings to updateAgentLastKeepalive, and its result is returned.
    String nullIntError=JsonApiHelper.validateInt("agentId", folderId);
    if (nullIntError!=null) return nullIntError;
		
  	
    String nullStringCheckingError=JsonApiHelper.validateLong("lastKeepaliveDateTime", date);
    if (nullStringCheckingError!=null) return nullStringCheckingError;
		
    
  	return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().updateAgentLastKeepalive(folderId, date));
  }
  
  
  /* -------------------------------------------------------------------------------------------*/


  public static String getAgentLastWork(HttpSession session, String folderId, String date) 
  {
    // Same checks and flow as getAgentLastKeepalive, except the value is stored through
    // updateAgentLastWork.
    String nullIntError=JsonApiHelper.validateInt("agentId", folderId);
    if (nullIntError!=null) return nullIntError;
		
  	
    String nullStringCheckingError=JsonApiHelper.validateLong("lastWorkDateTime", date);
    if (nullStringCheckingError!=null) return nullStringCheckingError;
		
  	
  	return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().updateAgentLastWork(folderId, date));
  }
  
  
  /* -------------------------------------------------------------------------------------------*/
  

  public static String deleteAgents(HttpSession session, String agentIdList) 
  {
  	Vector vIdList=CConversionUtils.delimitedStringToStringVector(agentIdList, ",");
  	
    String nullStringCheckingError=JsonApiHelper.validateIntegerList("agentIds", vIdList);
    if (nullStringCheckingError!=null) return nullStringCheckingError;
		
  	
    // The id list is validated before the right 1021 is checked, so malformed input gets its
    // validation error even for a caller without the right.
    String nullRightError=JsonApiHelper.validateRight(session, 1021);
		if (nullRightError!=null) return nullRightError;
		
		
    int result=ServiceLocator.getDeleter().deleteAgents(vIdList);
    
    // The audit change of kind "110" is written for the whole id list, with an empty info vector,
    // only when the deleter reports zero or more. A negative result skips the audit and is
    // returned as it is.
    if (result>=0)
    {
			// INFO: GET THE TIMEZONED INSTANCE
      Calendar timezonedInstance=CCalendarUtils.getTimezonedInstance();
      
      
      // REGISTER INTO AUDIT TABLE
			ServiceLocator.getInserter().insertChangesWithInfos
			(
				"24",
				vIdList,
				new Vector(),
				CCalendarUtils.calendarToString(timezonedInstance),
				""+session.getAttribute("user_id"),
				"110"
			);
    }
    
  	return JsonApiHelper.resultResponse(result);
  }


  /* -----------------------------------------------------------------------------------------------*/
  
  
  public static String createAgent(HttpSession session, String name, String comment)
  { 
    // INFO: CHECK PARAMETERS
  	
    String nullStringCheckingError=JsonApiHelper.validateNotNull("name", name);
    // Only the name is required; a null comment is stored as "-".
    if (nullStringCheckingError!=null) return nullStringCheckingError;
		
    if (comment==null)
    {
    	comment="-";
    }
    
    CLocalization localization=(CLocalization)(session.getAttribute("localization"));


    	CTraceUtils.trace
    	(
    		(short) 3,
        AppSettings.traceLevel,
        true,
  			"[panel crt agnt]  ",
  			"checking if the agent with name \""+name+"\" already exists in the database..."
  		);

      // Agent names must be unique across the table. An existing name returns the localized
      // already-exists error before any folder or agent is created.
      if 
      (
      	ServiceLocator.getReader().countRows
      	(
      		"table_agent",
      		"agent_name",
      		name
      	)>0
      )
      {
      	return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
      }
      
      // New agents go under the folder named "My Company" whose folder_id_2 is "8". A result of
      // zero or less means that folder does not exist yet.
      int parentId=ServiceLocator.getReader().getIdByTwoFields
    	(
    		"table_folder", 
				"folder_name", 
				"My Company",
				"folder_id_2", 
				"8"
			);
      
      if (parentId <= 0)
      {
		  	// INFO: THE ROOT FOLDER DOES NOT EXIST YET => CREATE IT
		  	Vector teamIds=(Vector)(session.getAttribute("team_ids"));
				// Creating that folder needs the session's team ids, since access is then granted
				// to exactly those teams, and it needs right 1001. If either is missing, the
				// request stops before anything is written.
				if (teamIds==null || teamIds.size()==0)
				{
					return JsonApiHelper.errorResponse
					(
						"This user must first be assigned to one or several teams before (s)he can create folders !"
					);
				}

				if (JsonApiHelper.validateRight(session, 1001)!=null)
				{
					return JsonApiHelper.errorResponse("no right to create folder!");
				}

				parentId=ServiceLocator.getInserter().insertFolder("My Company", "8", "[automatically generated while adding an agent]");
				
				if (parentId<0)
				{
					return JsonApiHelper.errorResponse("returned id: "+parentId);
				}
				
				int pCreateAccessResult=ServiceLocator.getInserter().addUserGroupsToFolder(teamIds, ""+parentId);
				// If the number of granted teams differs from the team list, for example 2 of 3,
				// this is only traced; the folder stays and the agent is still created under it.
				if (pCreateAccessResult!=teamIds.size())
				{
          CTraceUtils.trace
          (
            (short) 1, 
            AppSettings.traceLevel,
            true,
            "{STANDARD      }  ",
            "number of inserted access rights: "+pCreateAccessResult+" - should be "+teamIds.size()+" !!!"
          );
				}
      }
      
      
      int agentId=ServiceLocator.getInserter().createAgent(""+parentId, name, comment, "[automatically generated while adding an agent]");

			// On success a change of kind "1" is logged with the bracketed id and the name. The
			// reply carries the new id and the parent folder id, which may be the folder just
			// created.
			if (agentId>0)
			{
				// INFO: GET THE TIMEZONED INSTANCE
	      Calendar timezonedInstance=CCalendarUtils.getTimezonedInstance();          
	      
				ServiceLocator.getInserter().insertChange
				(
					"24",
					""+agentId,
					CCalendarUtils.calendarToString(timezonedInstance),
					""+session.getAttribute("user_id"),
					"1",
					NodeInfo2.bracketedIdFor((short) 24, agentId)+" "+name
				);

				return "{\"result\":\"success\","
									+"\"id\":"+agentId+","
									+"\"parentFolderId\":"+parentId	
				 					+"}";
			}
    
		// Reached only when the inserter returns an agent id of zero or less.
		return JsonApiHelper.errorResponse();
  }
}
