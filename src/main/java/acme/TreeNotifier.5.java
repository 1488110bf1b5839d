package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the defect and calendar trees shown in the UI by running fixed SQL and feeding the rows
 * into FilterableTreeNode models stored on AppContext. Every load method opens, uses and frees its
 * own pooled connection, so none of them may be called while holding another connection from the
 * same factory if the pool is small.
 */
public class TreeNotifier implements ITreeConstants, ISqlConstants, ITraceConstants, IFunctionConstants, IConstants, IConstantsResults
{	
	private final boolean verbose = false;
	
    public HashMap rootFolders;
	public HashMap campaignNames;

	HashMap authCompletedCounts;
	HashMap agentsById;
	
	private boolean loaded = false;
	
	
	/**
	 * value is stored in loaded and also picks the query: when true the defect list comes from the
	 * plain folder join, when false from the variant that filters by current revision and excludes
	 * status 50. quitVisibility only suppresses showing the busy indicator; it is still hidden at
	 * the end whenever forScreen is set.
	 */
	public void loadDefectTree(boolean value, boolean quitVisibility)
	{
		loaded = value;
		
		if (!quitVisibility && AppContext.forScreen)
			BusyIndicator.setStudioVisible(true);
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getDefectTree()...");
			
		final String SQL_DEFECT_FOLDERS = 
					"SELECT folder_id, folder_name" +
					" FROM table_folder" + 
					" WHERE folder_id_2=#root_folder_id#" +
					" ORDER BY folder_name";
					
		final String SQL_DEFECT_FOLDERS_HIERARCHY = 
				"SELECT A.folder_id, A.folder_name, B.folder_id" +
				" FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2" +
				" ORDER BY A.folder_id, B.folder_name";	
		
		final String SQL_DEFECT_FOLDERS_DEFECTS_POR_DEFDATE_LASTMOD = 
				"SELECT table_folder.folder_id, table_folder.folder_name, defect_id" +
				" FROM table_def_int, table_folder" +
				" WHERE table_def_int.folder_id=table_folder.folder_id" + 
				" #sort_clause#";	
					
		final String SQL_DEFECT_FOLDERS_DEFECTS_BY_DEFECT_ID = 
				"SELECT table_folder.folder_id, table_folder.folder_name, table_def_int.defect_id" +
				" FROM table_def_int, table_def_int_data, table_def_int_data_tag, table_folder" +
				" WHERE table_def_int.folder_id=table_folder.folder_id #condition_current_revision_defint#" + 
				" AND table_def_int_data.status!=50" +
				" #sort_clause#";	

		final String SQL_DEFECT_MODELS_LONG = 
				"SELECT table_def_int.defect_id, defect_name, status, severity, priority, locked FROM table_def_int, table_def_int_data, table_def_int_data_tag WHERE 1=1 #condition_current_revision_defint#";	

		final String SQL_DEFECT_FOLDERS_DEFECTS_GEN_POR_MAX_DEFECT_ID = 
				"SELECT table_folder.folder_id, table_folder.folder_name, defect_id" +
				" FROM table_def_generic, table_folder" +
				" WHERE table_def_generic.folder_id=table_folder.folder_id" + 
				" ORDER BY folder_id, defect_id";	
		
		final String SQL_DEFECT_MODELS_GEN = 
				"SELECT defect_id, external_id" +
				" FROM table_def_generic" +
				" ORDER BY external_id DESC";	

		final String SQL_LINKED_DEFECTS = 
				"SELECT DISTINCT defect_id, test_id" +
				" FROM table_test_exec, table_test_exec_def" +
				" WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id" +
				" AND conn_index=#conn_index#" +
				" ORDER BY defect_id, test_id";
									 
		HashMap testDefects;
		
		//
		// defect root tree
		//
		
		AppContext.reportIndex = new Hashtable();
		AppContext.reportNameIndex = new Hashtable();
		AppContext.reportModel = new FilterableTreeNode(new DefectTreeNode((short) 1, 9, AppContext.localization.getTerm("element.root")));
		addNode((short) 9, AppContext.reportModel);	

		// Default order groups defects per folder and sorts them by name; notRunStatusCode 1
		// switches the second key to defect id. The folder id must stay the first key because the
		// defect rows are grouped by folder.
		String sortClause = "ORDER BY folder_id, defect_name";
		
		if (AppContext.notRunStatusCode == 1)
			sortClause = "ORDER BY folder_id, defect_id";		
		
		// With the toolbar hidden, no defect rows are loaded at all and the tree keeps only its
		// root node.
		if (AppContext.showToolbar)
		{
			switch(AppContext.selectedColumns[0])
			{
			case 1:	// integrated defects
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting integrated defect tree " + (quitVisibility ? "in background..." : "in main thread...") + " showClosed=" + value);		
				
				// Root folder id 7 selects the defect folders; the calendar tree uses 9 for its
				// own folder set. replaceFirst is enough because each placeholder occurs once,
				// while the revision condition placeholder uses replaceAll in case the condition
				// text repeats.
				addIntegratedDefectRoots(loadMap((short) 1001, SQL_DEFECT_FOLDERS.replaceFirst("#root_folder_id#", "7")),
						loadMap((short) 1003, SQL_DEFECT_FOLDERS_HIERARCHY),
						value ? loadMap((short) 1003, SQL_DEFECT_FOLDERS_DEFECTS_POR_DEFDATE_LASTMOD.replaceFirst("#sort_clause#", sortClause)) :
										loadMap((short) 1003, SQL_DEFECT_FOLDERS_DEFECTS_BY_DEFECT_ID.replaceAll("#condition_current_revision_defint#", SqlQueryBuilder.defectDataCondition(String.valueOf(AppContext.maxRecentItems))).
										replaceFirst("#sort_clause#", sortClause)),
								loadMap((short) 1009, SQL_DEFECT_MODELS_LONG.replaceAll("#condition_current_revision_defint#", SqlQueryBuilder.defectDataCondition(String.valueOf(AppContext.maxRecentItems)))),
								loadMap((short) 1002, SQL_LINKED_DEFECTS.replaceFirst("#conn_index#", "0")), AppContext.reportModel);				
				
				break;
			case 2:	// generics
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting generic defect tree " + (quitVisibility ? "in background..." : "in main thread..."));		
				
				addGenericDefectRoots(loadMap((short) 1001, SQL_DEFECT_FOLDERS.replaceFirst("#root_folder_id#", "7")),
						loadMap((short) 1003, SQL_DEFECT_FOLDERS_HIERARCHY),
						loadMap((short) 1003, SQL_DEFECT_FOLDERS_DEFECTS_GEN_POR_MAX_DEFECT_ID),
						loadMap((short) 1000, SQL_DEFECT_MODELS_GEN),
						loadMap((short) 1002, SQL_LINKED_DEFECTS.replaceFirst("#conn_index#", "0")), AppContext.reportModel);									
				
				break;
			// Cases 3 through 16 all delegate to the external connector in slot 0; only the
			// linked-defect map is loaded locally. A selected column outside 1 to 16 loads
			// nothing.
			case 3:	// external defect trackers
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting external defect tree " + (quitVisibility ? "in background..." : "in main thread...") + " showClosed=" + value);		

				testDefects = loadMap((short) 1002, SQL_LINKED_DEFECTS.replaceFirst("#conn_index#", "0"));
				
				populateTree(AppContext.reportModel, value, testDefects);
				
				break;
			default:
				break;
			}		
		}
		
		if (AppContext.forScreen)
			BusyIndicator.setStudioVisible(false);
	}
	
	/**
	 * The connector fills model in place; value is passed through unchanged as the show-closed
	 * flag.
	 */
	public void populateTree(FilterableTreeNode model, boolean value, HashMap testDefects)
	{
		ConnectorManager.getExtra(0).populateDefectTree(model, value, testDefects);
	}
	
	/**
	 * Unlike loadDefectTree, this always toggles the busy indicator regardless of forScreen.
	 */
	public void loadCalendarTree()
	{
		BusyIndicator.setStudioVisible(true);
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getCalendarTree()...");
		
		final String SQL_USER_CALENDARS = 
			"SELECT user_id, user_name, user_enabled, ldap, user_email" +
			" FROM table_user";
		
		final String SQL_DEFECT_FOLDERS = 
			"SELECT folder_id, folder_name" +
			" FROM table_folder" + 
			" WHERE folder_id_2=#root_folder_id#" +
			" ORDER BY folder_name";		
		
		final String SQL_DEFECT_FOLDERS_HIERARCHY = 
			"SELECT A.folder_id, A.folder_name, B.folder_id" +
			" FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2" +
			" ORDER BY A.folder_id, B.folder_name";

		final String SQL_DEFECT_FOLDERS_PROJECTS = 
			"SELECT table_folder.folder_id, table_folder.folder_name, table_project.project_id, project_name" +
			" FROM table_project, table_folder" +
			" WHERE table_project.folder_id=table_folder.folder_id #sort_clause#";
			
		final String SQL_PROJECTS_SPRINTS = 
			"SELECT table_project.project_id, table_project.project_name, sprint_id, sprint_name" +
			" FROM table_sprint, table_project" +
			" WHERE table_sprint.project_id=table_project.project_id #sort_clause#";
		
		// planification calendars
		final String SQL_SPRINT_CALENDARS_PLANIFICATION = 
			"SELECT user_id, table_sprint.sprint_id, sprint_name, status, start_date, stop_date, availability" +
			" FROM table_sprint, table_sprint_developer" +
			" WHERE table_sprint.sprint_id=table_sprint_developer.sprint_id" +
			" ORDER BY user_id, table_sprint.sprint_id";
		
		final String SQL_USER_ABSENCES = 
			"SELECT user_id, type, start_date, stop_date, status" +
			" FROM table_absence" +
			" ORDER BY user_id, start_date";
		
		final String SQL_USER_HOLIDAYS = 
			"SELECT user_id, start_date, stop_date" +
			" FROM table_user, table_country, table_holiday" +
			" WHERE table_user.country_id=table_country.country_id" +
			" AND table_country.country_id=table_holiday.country_id" +
			" ORDER BY user_id, start_date";
		
		//
		// calendar root tree
		//
		
		AppContext.attachmentIndex = new Hashtable();
		AppContext.columnIndex = new Hashtable();
		AppContext.attachmentModel = new FilterableTreeNode(new CalendarTreeNode((short) 1, 0, 0, AppContext.localization.getTerm("element.root")));
		// The root is registered before its children so later addNode calls for child nodes find a
		// registered parent.
		addNode((short) 16, AppContext.attachmentModel);
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting calendar tree in main thread...");		

		//
		// planification calendars tree
		//		
		addUserNodes(loadMap((short) 1020, SQL_USER_CALENDARS),
				   	loadMap((short) 1001, SQL_DEFECT_FOLDERS.replaceFirst("#root_folder_id#", "9")),
					loadMap((short) 1003, SQL_DEFECT_FOLDERS_HIERARCHY),
					loadMap((short) 1003, SQL_DEFECT_FOLDERS_PROJECTS.replaceFirst("#sort_clause#", "ORDER BY folder_id, project_name")),
					loadMap((short) 1003, SQL_PROJECTS_SPRINTS.replaceFirst("#sort_clause#", "ORDER BY project_id, sprint_name")),
					loadSprintCalendars((short) 1021, SQL_SPRINT_CALENDARS_PLANIFICATION),
					loadMap((short) 1022, SQL_USER_ABSENCES),
					loadMap((short) 1023, SQL_USER_HOLIDAYS), AppContext.attachmentModel);				

		BusyIndicator.setStudioVisible(false);
	} 
	
	/**
	 * Returns a map from day string to available hours for one developer on one sprint; empty when
	 * the sprint has no row or its availability is not positive.
	 */
	private Hashtable loadSprintAvailability(String sprintId, String userId)
	{
		final String SQL_SPRINT_AVAILABILITY = 
			"SELECT start_date, stop_date, availability " +
			" FROM table_sprint, table_sprint_developer" +
			" WHERE table_sprint.sprint_id=table_sprint_developer.sprint_id" +
			" AND table_sprint_developer.sprint_id=#sprint_id# AND user_id=#user_id#";
			
		// Both ids are pasted into the SQL text as given, so they must already be numeric strings.
		return loadDailyValues(SQL_SPRINT_AVAILABILITY.replaceFirst("#sprint_id#", sprintId).replaceFirst("#user_id#", userId));
	}

	
	/**
	 * Runs one statement and appends a child node per row to rootNode. Only function 1081 is
	 * handled; any other id is traced and nothing is added.
	 */
	private void runQueryIntoTree(short function, String sqlSentence, FilterableTreeNode rootNode)
	{
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		
		try
		{
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();
				
			switch (function)
			{
			case 1081:
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETTESTCASES...");
				rs = stmt.executeQuery(sqlSentence);
				
				while (rs.next())
				{
					TestNode testNode = new TestNode((short) 7, rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4), rs.getInt(5), rs.getShort(6));
					
					// Status 38 in the seventh column marks the test as finished; any other value
					// leaves it unfinished.
					if (rs.getShort(7) == 38)
						testNode.markFinished();

					rootNode.add(new FilterableTreeNode(testNode));
				}
				break;
		
			default:
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + function + " not found !");
				break;
			}

			// Result set and statement are closed here and again in finally; the second close runs
			// on already closed objects, which JDBC permits.
			if (rs != null)
			{
				try
				{
					rs.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
		} 
		catch (SQLException e1)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + sqlSentence);
			e1.printStackTrace();
			ErrorHandler2.handle();		
		}
		catch (NumberFormatException e2)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "invalid convertion string -> int...");
			ErrorHandler2.handle();		
		}
		catch (Exception e3)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e3.printStackTrace();
			ErrorHandler2.handle();		
		}
		finally 
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
		}
		// Runs after finally, so the connection is returned to the factory even when the query
		// failed, but not if an Error escapes the catch blocks.
		AppContext.connectionFactory.freeConnection(conn);
	}
	
	/**
	 * Collects step, parameter and check descriptions from each XML plan row into three sorted
	 * maps on AppContext. Steps are matched only as direct children of the first node, while
	 * parameters and checks are matched at any depth.
	 */
	private void loadTestPlanSentences(short function, String sqlSentence)
	{
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		
		try
		{
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();
				
			switch (function)
			{
			case 1082:
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETTESTPLANSENTENCES...");
				rs = stmt.executeQuery(sqlSentence);
				
				while (rs.next())
				{
					// Rows whose XML does not parse, or that have no first child, are skipped
					// without a trace.
					Document doc = CXmlDocumentFactory.createXMLDoc(rs.getString(1));
					
					if (doc != null)
					{
						Node objNode = doc.getFirstChild();
						
						if (objNode != null)
						{
							NodeList splList = CXmlDocumentFactory.getNodeObjListFromXPath(objNode, "object[@type='step']");
	
							for (int j = 0; j < splList.getLength(); j++)
							{
								// Each matched node must carry a description attribute; a missing
								// one throws a null pointer exception that ends the whole load
								// through the generic catch, leaving the maps partly filled.
								addSentenceLabel(AppContext.sortedUsers, splList.item(j).getAttributes().getNamedItem("description").getNodeValue());
							}
							
							splList = CXmlDocumentFactory.getNodeObjListFromXPath(objNode, "descendant::object[@type='parameter']");
							
							for (int j = 0; j < splList.getLength(); j++)
							{
								addSentenceLabel(AppContext.sortedRoles, splList.item(j).getAttributes().getNamedItem("description").getNodeValue());
							}
							
							splList = CXmlDocumentFactory.getNodeObjListFromXPath(objNode, "descendant::object[@type='check']");
							
							for (int j = 0; j < splList.getLength(); j++)
							{
								addSentenceLabel(AppContext.sortedProjects, splList.item(j).getAttributes().getNamedItem("description").getNodeValue());
							}
						}
					}
				}
				
				// The maps are rebuilt as TreeMaps after all rows are added so the final maps are
				// key sorted; if a row fails earlier this step is skipped and the maps keep
				// insertion order.
				AppContext.sortedUsers = new TreeMap<>(CUtils.sortMapByKey(AppContext.sortedUsers));
				AppContext.sortedRoles = new TreeMap<>(CUtils.sortMapByKey(AppContext.sortedRoles));
				AppContext.sortedProjects = new TreeMap<>(CUtils.sortMapByKey(AppContext.sortedProjects));
				break;
		
			default:
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + function + " not found !");
				break;
			}

			if (rs != null)
			{
				try
				{
					rs.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
		} 
		catch (SQLException e1)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + sqlSentence);
			e1.printStackTrace();
			ErrorHandler2.handle();		
		}
		catch (Exception e3)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e3.printStackTrace();
			ErrorHandler2.handle();		
		}
		finally 
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
		}
		AppContext.connectionFactory.freeConnection(conn);
	}
	
	/**
	 * Only the first row is read; further rows are ignored.
	 */
	private Hashtable loadDailyValues(String sqlSentence)
	{
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		Hashtable ht = new Hashtable();
		
		try
		{
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();

			rs = stmt.executeQuery(sqlSentence);

			if (rs.next())
			{
				Calendar certCalPtr;
				String startDate = rs.getString(1);
				String stopDate = rs.getString(2);
				Short freeHours = rs.getShort(3);
				
				// Zero or negative availability yields an empty map rather than entries with zero
				// hours.
				if (freeHours > 0)
				{
					certCalPtr = CCalendarUtils.getTimezonedInstance();
					certCalPtr.setTime(CCalendarUtils.stringToCalendar(startDate).getTime());
					
					// one entry per day from start to stop date, inclusive
					while (certCalPtr.compareTo(CCalendarUtils.stringToCalendar(stopDate)) <= 0)
					{
						ht.put(CCalendarUtils.calendarToSimpleString(certCalPtr), freeHours);
						certCalPtr.add(Calendar.DATE, 1);
					}
				}
			}

			if (rs != null)
			{
				try
				{
					rs.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
		} 
		catch (SQLException e1)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + sqlSentence);
			e1.printStackTrace();
			ErrorHandler2.handle();		
		}
		catch (Exception e3)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e3.printStackTrace();
			ErrorHandler2.handle();		
		}
		finally 
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				} 
				catch (SQLException e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e1.getMessage());
					ErrorHandler2.handle();		
				}
			}
		}
		AppContext.connectionFactory.freeConnection(conn);
		
		return ht;
	}
	
	/**
	 * Adds one node per company and beneath it the root folders that company owns. Non-admin users
	 * see only companies in selectedSteps and folders in selectedTests; ids of 1 or less are never
	 * shown, even for admins.
	 */
	private void addCompanyNodes(HashMap companyPor_ID, HashMap folderIdsPor_COMPANY, HashMap folderPor_ID, HashMap subfolderPor_FOLDER, HashMap itemPor_FOLDER, HashMap itemDataPor_ID, HashMap linksPor_ITEM, FilterableTreeNode rootNode)
	{
		for (Integer companyId_ : (Set<Integer>) companyPor_ID.keySet())
		{
			int companyId = companyId_;
			
			// companies outside the user's scope and ids up to 1 are skipped
			if (!AppContext.isAdmin() && !AppContext.selectedSteps.contains(companyId) || companyId <= 1)
				continue;
			
			String companyName = ((CNameDescriptor) companyPor_ID.get(companyId)).name;
			
			FilterableTreeNode companyNode = new FilterableTreeNode(new FolderTreeNode((short) 13, companyId, companyName));
			rootNode.add(companyNode);
			addNode((short) 1, companyNode);
			
			CIdArrayDescriptor rootFolderIds = (CIdArrayDescriptor) folderIdsPor_COMPANY.get(companyId);
			
			// A company with no folder list still gets its own node, just without children.
			if (rootFolderIds != null)
			{
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "company: " + companyName);		
				
				for (Integer folderId_ : (ArrayList<Integer>) rootFolderIds.idArray)
				{
					int folderId = folderId_;
					
					if (folderId > 1 && (AppContext.isAdmin() || AppContext.selectedTests.contains(folderId)))
					{
						CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folderPor_ID.get(folderId);
						
						// A folder id listed for a company but absent from folderPor_ID is dropped
						// without a trace.
						if (rootFolder != null)
						{
							CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);		
							
							FilterableTreeNode folderNode = new FilterableTreeNode(new FolderTreeNode((short) 3, folderId, rootFolder.name));
							companyNode.add(folderNode);
							addNode((short) 1, folderNode);
							
							addRootFolderContents(folderPor_ID, subfolderPor_FOLDER, itemPor_FOLDER, itemDataPor_ID, linksPor_ITEM, folderId, rootFolder, folderNode);
						}
					}
				}
			}
		}
	}
}
