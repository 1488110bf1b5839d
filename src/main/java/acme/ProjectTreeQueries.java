/*
 * Builds the project tree as XML text from the database through nested queries. Each get method
 * fills an id into a SQL template and hands it, with a function id, to one of four dispatchers:
 * runQuery, runSprintQuery and runFolderQuery return XML fragments, and queryTaskProgress returns
 * a task-to-progress table. While a dispatcher walks its result set it calls further get methods.
 * A project expands into root folders and sprints, a sprint into developers, progress and root
 * folders, and a folder into its tasks and subfolders. The fragments are concatenated in call
 * order into one string.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Document;

public class ProjectTreeQueries implements ReportQueries, ImportTask, SessionQueries {
	/* ids of the queries below: they pick how runQuery, runSprintQuery, runFolderQuery and queryTaskProgress turn a result set into xml */
	private static final short FUNCTION_GETROOT = 1;
	private static final short FUNCTION_GETPROJECTSFORPROJECTTREE = 2;
	private static final short FUNCTION_GETSPRINTS_FROM_PROJECT = 3;
	private static final short FUNCTION_GETSPRINT_PROJECT = 4;
	private static final short FUNCTION_GETUSER_AVAILABILITY_LIST = 5;
	private static final short FUNCTION_GETTASK_PROGRESS_LIST = 6;
	private static final short FUNCTION_GET_TASKROOTFOLDERS = 7;
	private static final short FUNCTION_GETFOLDER_SUBFOLDERS = 8;
	private static final short FUNCTION_GETFOLDER = 9;
	private static final short FUNCTION_GETFOLDER_TASKS = 10;
	private static final short FUNCTION_GETTASK = 11;

	/* ids are numeric; they are written into the queries in their integer form */
	private static String sqlId(String id) {
		// Parses the id and prints it again, so " 42 " becomes "42" and "007" becomes "7"; a null,
		// blank or non-numeric id throws before the calling method runs its query. The result
		// holds only an optional minus sign and digits, so no '$' or '\' reaches the replaceFirst
		// calls that insert it.
		return String.valueOf(Integer.parseInt(id.trim()));
	}

	public String listProjectIds(String filterString) {
		String sql;
		
		sql="SELECT project_id FROM table_project ORDER BY project_name";
		
		// Studio visibility is switched on before the query and off after it returns; getProject
		// and getFolder do the same around their own work.
		DatabaseSetup.setStudioVisible(true);
		// The rows carry only ids; the FUNCTION_GETROOT branch fetches each project separately
		// through getProject, which builds that project's whole subtree.
		String ret=this.runQuery(FUNCTION_GETROOT, sql, "", "", "", filterString);
		DatabaseSetup.setStudioVisible(false);
		
		return ret;
	}

	public String getProject(String rootId, String filterString) {
		// Exactly four columns in this order, because the FUNCTION_GETPROJECTSFORPROJECTTREE
		// branch of runQuery reads them by position: 1 id, 2 name, 3 description, 4 focus ratio.
		String sql="SELECT project_id, project_name, project_description, focus_ratio FROM table_project WHERE project_id=#project_id#".replaceFirst("#project_id#", sqlId(rootId));
		
		DatabaseSetup.setStudioVisible(true);
		String ret=this.runQuery(FUNCTION_GETPROJECTSFORPROJECTTREE, sql, "", "", "", filterString);
		DatabaseSetup.setStudioVisible(false);
		return ret;
	}
		
	private String getSprints(String rootId, String filterString) {
		// Columns 1 to 5 are read by position in the sprint branch of runSprintQuery. rootId is a
		// project id here and is also passed on as projectId, so each sprint lists the root
		// folders of this project.
		String sql="SELECT sprint_id, sprint_name, status, start_date, stop_date, sprint_description FROM table_sprint WHERE project_id=#project_id# ORDER BY sprint_name".replaceFirst("#project_id#", sqlId(rootId));
		String condition="";
		
		String ret=this.runSprintQuery(FUNCTION_GETSPRINTS_FROM_PROJECT, sql, 
				rootId, condition, "", "", filterString);
		
		return ret;
	}
	
	public String getProjectXml(String rootId, String filterString) {
		// Here rootId is a sprint id: getSprintProjectXml looks up the project that owns this
		// sprint and returns a single project element behind an XML declaration.
		String projectXmlData=this.getSprintProjectXml(rootId, filterString);
		
		// The fragment is parsed only to read its three attributes back by XPath, so the project
		// element can be rewritten as an opening tag with the sprint XML nested inside it.
		Document xmlDoc=CXmlDocumentFactory.createXMLDoc(projectXmlData);
		String projectId=CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc, "project/@id");
		String projectName=CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc, "project/@name");
		String projectFr=CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc, "project/@focusRatio");
		
		StringBuffer buf=new StringBuffer();
		// the name read back from the parsed xml is unescaped again
		buf.append("<project id=\""+projectId+"\" name=\""+(projectName==null ? null : CTextUtils.escapeAttributeString(projectName))+"\" focusRatio=\""+projectFr+"\">");				
			
		// Narrowed to sprint_id=rootId, the sprint branch of runSprintQuery emits this sprint
		// alone, with its developers, its progress and the root folders of projectId, rather than
		// every sprint of the project.
		String sql="SELECT sprint_id, sprint_name, status, start_date, stop_date, sprint_description FROM table_sprint WHERE sprint_id=#sprint_id#".replaceFirst("#sprint_id#", sqlId(rootId));
		String condition="";
				
		String ret=this.runSprintQuery(FUNCTION_GETSPRINTS_FROM_PROJECT, sql, 
				projectId, condition, "", "", filterString);
		
		buf.append(ret);
		
		buf.append("</project>");
		return buf.toString();
	}
	
	private String getSprintProjectXml(String filterString, String filterString2) {
		// Joins the sprint to its project; columns 1 to 3 match the FUNCTION_GETSPRINT_PROJECT
		// branch of runQuery, which reads focus_ratio as an int.
		String sql="SELECT table_project.project_id, project_name, focus_ratio FROM table_sprint, table_project "+
			"WHERE table_sprint.sprint_id=#sprint_id# "+
			"AND table_sprint.project_id=table_project.project_id";
		sql=sql.replaceFirst("#sprint_id#", sqlId(filterString));
		// Passed as the header, so the declaration is written even when no row matches.
		String prefix="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		return this.runQuery(FUNCTION_GETSPRINT_PROJECT, sql, "", prefix, "", filterString2);
	}
	
	private String getSprintDevelopers(String sprintId, String filterString) {
		// Three columns in the order read by the user availability branch: id, name, availability.
		String sql=	"SELECT table_sprint_developer.user_id, user_name, availability FROM table_sprint_developer, table_user "+
					"WHERE table_sprint_developer.user_id=table_user.user_id AND sprint_id=#sprint_id# "+
					"ORDER BY user_name";
		sql=sql.replaceFirst("#sprint_id#", sqlId(sprintId));
		return this.runQuery(FUNCTION_GETUSER_AVAILABILITY_LIST, sql, "", "", "", filterString);
	}
	
	private java.util.Hashtable getTaskProgress(String sprintId, String filterString) {
		String sql=	"SELECT task_id, progress FROM table_sprint_task "+
					"WHERE table_sprint_task.sprint_id=#sprint_id#";
		sql=sql.replaceFirst("#sprint_id#", sqlId(sprintId));
		// Unlike the other getters this returns a Hashtable rather than XML, and filterString is
		// not passed on.
		return this.queryTaskProgress(FUNCTION_GETTASK_PROGRESS_LIST, sql);
	}
	
	
	/* root folders of a project, optionally with the task progress table */
	private String getRootFolders(String sprintId, java.util.Hashtable taskProgressPerFolder, String filterString) {
		// The sprintId argument fills the project_id placeholder; both callers pass a project id.
		String sql="SELECT folder_id, folder_name FROM table_folder WHERE project_id=#project_id# AND folder_id_2=#root_folder_id# ORDER BY folder_name";
		sql=sql.replaceFirst("#project_id#", sqlId(sprintId));
		// The parent id is written as the literal 10 without going through sqlId, so root folders
		// are the rows of this project whose folder_id_2 is 10.
		sql=sql.replaceFirst("#root_folder_id#", "10");
		
		String ret=this.runFolderQuery(FUNCTION_GET_TASKROOTFOLDERS, sql, 
				taskProgressPerFolder, "", "", "", filterString);
		return ret;
	}
	
	
	private String getSubfolders(String filterString, java.util.Hashtable taskProgressPerFolder, String filterString2) {
		// filterString holds the parent folder id here, while filterString2 is passed on down the
		// recursion.
		String sql="SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#folder_id# ORDER BY folder_name".replaceFirst("#folder_id#", sqlId(filterString));
		
		String ret=this.runFolderQuery(FUNCTION_GETFOLDER_SUBFOLDERS, sql, 
				taskProgressPerFolder, "", "", "", filterString2);
		return ret;
	}
	
	public String getFolder(String filterString, java.util.Hashtable taskProgressPerFolder, String filterString2) {
		DatabaseSetup.setStudioVisible(true);
		// Three columns read by position in the FUNCTION_GETFOLDER branch: id, name, description.
		// taskProgressPerFolder is handed on unchanged to the task and subfolder lookups.
		String sql="SELECT folder_id, folder_name, folder_description FROM table_folder WHERE folder_id=#folder_id# ORDER BY folder_name".replaceFirst("#folder_id#", sqlId(filterString));
		
		String ret=this.runFolderQuery(FUNCTION_GETFOLDER, sql, taskProgressPerFolder, "", "", "", filterString2);
		
		DatabaseSetup.setStudioVisible(false);
		return ret;
	}
	
	private String getFolderTasks(String filterString, java.util.Hashtable progressPerTaskList, String filterString2) {
		// Only task ids are selected, ordered by task name; runFolderQuery filters them against
		// the progress table and then fetches each task's details through getTask.
		String sql="SELECT task_id FROM table_task WHERE folder_id=#folder_id# ORDER BY task_name".replaceFirst("#folder_id#", sqlId(filterString));
		
		String ret=this.runFolderQuery(FUNCTION_GETFOLDER_TASKS, sql, 
				progressPerTaskList, "", "", "", filterString2);
		return ret;
	}
	
		
	private String getTask(String filterString, java.util.Hashtable taskProgressPerFolder, String filterString2) {
		//with a non-null progress table, each task in the resulting xml
		//includes a "progress" attribute
		
		String where="WHERE task_id=#task_id#";
		where=where.replaceFirst("#task_id#", sqlId(filterString));
		// Column order matters: the FUNCTION_GETTASK branch reads 1 id, 2 name, 3 description, 4
		// priority and 5 estimated.
		String sql="SELECT task_id, task_name, task_description, priority, estimated FROM table_task "+where;
		
		String ret=this.runFolderQuery(FUNCTION_GETTASK, sql, 
				taskProgressPerFolder, "", "", "", filterString2);
				
		return ret;
	}
	
	public String runQuery(short queryFunctionId, String value, String activeTasks, 
			String header, String footer, String filterString2) {
		// The header goes first and the footer last, around whatever the chosen branch appended.
		// On an SQL failure, the text appended so far is still returned with the footer.
		StringBuffer buffer=new StringBuffer();
		buffer.append(header);
		
		String sql = value;
		ResultSet rs = null;
		Connection con=null;
		Statement st = null;
		
		try {
			// A connection is taken on each call. When a branch recurses into getProject or
			// another getter, the outer connection and result set stay open while the inner call
			// takes another one.
			con=AppSettings.connectionFactory.getConnection();
			st = con.createStatement();

			switch (queryFunctionId) {
				case FUNCTION_GETROOT:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETROOT...");
					rs = st.executeQuery(sql);
					
					while (rs.next()) {
						//project 1 is left out
						if (!rs.getString(1).equalsIgnoreCase("1")) {
							buffer.append(getProject(rs.getString(1), filterString2));
						}
					}
					break;
					
				case FUNCTION_GETPROJECTSFORPROJECTTREE: 
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETPROJECTSFORPROJECTTREE...");
					rs = st.executeQuery(sql);
					
					if (rs.next()) {						
						// Only the first row is used. The focus ratio is read as a short and the
						// name is escaped for an attribute value, while the description goes into
						// CDATA after pseudoHtmlToHtml.
						buffer.append("<project id=\"" + rs.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rs.getString(2)) + "\" focusRatio=\"" + rs.getShort(4) + "\">\n");
						buffer.append("<description><![CDATA["+CConversionUtils.pseudoHtmlToHtml(rs.getString(3), false)+"]]></description>\n");
						// Root folders are listed here with a null progress table, so every task
						// appears and none gets a progress attribute. The sprints that follow list
						// the same root folders again with their own progress.
						buffer.append(getRootFolders(rs.getString(1), null, filterString2));
						buffer.append(getSprints(rs.getString(1), filterString2));
						buffer.append("</project>\n");
					}
					break;
					
						
				case FUNCTION_GETUSER_AVAILABILITY_LIST:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETUSER_AVAILABILITY_LIST..."); 
					rs = st.executeQuery(sql);
					buffer.append("<users>\n");
					while(rs.next()) {
						// An empty result still produces an empty users element.
						buffer.append("<user id=\""+rs.getInt(1)+"\" name=\""+CTextUtils.escapeAttributeString(rs.getString(2))+"\" availability=\""+rs.getShort(3)+"\"/>\n");
					}
					buffer.append("</users>\n");
					break;
					
				case FUNCTION_GETSPRINT_PROJECT:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETSPRINT_PROJECT...");
					rs = st.executeQuery(sql);
					if (rs.next()) {						
						// Self-closing, because getProjectXml only reads these attributes and
						// writes the opening tag itself.
						buffer.append("<project id=\"" + rs.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rs.getString(2)) + "\" focusRatio=\"" + rs.getInt(3) + "\"/>");
					}
					break;
					
				// An unknown function id is only traced; rs stays null and the method returns the
				// header plus the footer.
				default:
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQL Function Id "+queryFunctionId+" not found !");
					break;
			}			
			if (rs!=null) {
				try {
					rs.close();
				} 
				catch (SQLException e1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (st!=null) {
				try {
					st.close();
				} 
				catch (SQLException e1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			
		} catch (SQLException e) {
			// Any SQLException from connecting, executing or reading lands here; the query text is
			// traced before the restart prompt.
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,	true,
					"[thread utils  ]  ", "SQLException: "+e.getMessage());
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,	true,
					"[thread utils  ]  ", "Query: "+sql);
			
			e.printStackTrace();			
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			// Other exceptions land here, including a NumberFormatException thrown by sqlId inside
			// a nested getter, and are reported as a lost connection.
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		}
		finally {
			if (rs!=null) {
				try {
					rs.close();
				} 
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (st!=null) {
				try {
					st.close();
				} 
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		
		buffer.append(footer);
		// The connection is handed back after the finally block, once the result set and the
		// statement have been closed.
		AppContext.connectionFactory.freeConnection(con);
		return buffer.toString();
	}
	
	/* sprint-specific version */
	public String runSprintQuery(short queryFunctionId, String value, 
			String projectId, String notInclude, String header, String footer, String filterString2) {
		StringBuffer buffer=new StringBuffer();
		buffer.append(header);
		
		String sql = value;
		ResultSet rs = null;
		Connection con=null;
		Statement st = null;
		
		try {
			con=AppSettings.connectionFactory.getConnection();
			st = con.createStatement();

			switch (queryFunctionId) {						
				case FUNCTION_GETSPRINTS_FROM_PROJECT:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETSPRINTS_FROM_PROJECT...");
					rs = st.executeQuery(sql);
					while (rs.next()) {		
						// The start and stop dates are copied in the driver's string form and the
						// status as a short; the sprint element stays open while its children are
						// appended.
						buffer.append("<sprint id=\"" + rs.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rs.getString(2)) + 
								"\" status=\"" + rs.getShort(3) + "\" startDate=\"" + rs.getString(4) + "\" stopDate=\"" + rs.getString(5) + "\">\n");
						// Developers come first, then the progress table, then the folders: the
						// table must exist before getRootFolders so that folder tasks can be
						// filtered and tagged with their progress.
						buffer.append(getSprintDevelopers(rs.getString(1), filterString2));
						java.util.Hashtable taskProgressPerFolder=getTaskProgress(rs.getString(1), filterString2);
						// projectId, not the sprint id, selects the root folders, so every sprint
						// of a project shows the same folder tree with only that sprint's tasks
						// listed.
						buffer.append(getRootFolders(projectId, taskProgressPerFolder, filterString2));
						buffer.append("</sprint>\n");
					}
					break;
					
				default:
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQL Function Id "+queryFunctionId+" not found !");
					break;
			}			
			if (rs!=null) {
				try {
					rs.close();
				} 
				catch (SQLException e1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (st!=null) {
				try {
					st.close();
				} 
				catch (SQLException e1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			
		} catch (SQLException e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,	true,
					"[thread utils  ]  ", "SQLException: "+e.getMessage());
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,	true,
					"[thread utils  ]  ", "Query: "+sql);
			
			e.printStackTrace();			
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		}
		finally {
			if (rs!=null) {
				try {
					rs.close();
				} 
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (st!=null) {
				try {
					st.close();
				} 
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		
		buffer.append(footer);
		AppSettings.connectionFactory.freeConnection(con);
		return buffer.toString();
	}
	
	
	/* a folder-specific version (7, 8, 9, 10, 11) */
	public String runFolderQuery(short queryFunctionId, String value, 
			java.util.Hashtable taskProgressInfo, String notInclude, String header, String footer, String filterString2) {
		StringBuffer buffer=new StringBuffer();
		buffer.append(header);
		
		String sql = value;
		ResultSet rs = null;
		Connection con=null;
		Statement st = null;
		
		try {
			con=AppSettings.connectionFactory.getConnection();
			st = con.createStatement();

			switch (queryFunctionId) {				
				case FUNCTION_GET_TASKROOTFOLDERS:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GET_TASKROOTFOLDERS...");
					rs = st.executeQuery(sql);
					
					while (rs.next()) {	
						//folder 9 is left out
						if (rs.getInt(1) != 9) {	
							buffer.append(getFolder(rs.getString(1), taskProgressInfo, filterString2));
						}
					}					
					break;
					
				case FUNCTION_GETFOLDER_SUBFOLDERS:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETFOLDER_SUBFOLDERS...");
					rs = st.executeQuery(sql);						
					
					// Each child folder is expanded through getFolder, which comes back into this
					// method; the recursion stops at folders that have no subfolders.
					while (rs.next()) {					
						buffer.append(getFolder(rs.getString(1), taskProgressInfo, filterString2));
					}					
					break;	
				
				case FUNCTION_GETFOLDER_TASKS:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETFOLDER_TASKS...");
					rs = st.executeQuery(sql);						
					
					while (rs.next()) {
						//with a progress table, only the tasks it contains are listed
						//without one, all tasks are listed
						if (taskProgressInfo!=null) {
							// The key is boxed to an Integer, matching the keys put by
							// queryTaskProgress. For example, with a table {12=40}, a folder
							// holding tasks 12 and 13 lists only task 12.
							if (taskProgressInfo.containsKey(rs.getInt(1))) {
								buffer.append(getTask(rs.getString(1), taskProgressInfo, filterString2));
							}
						}
						else {
							buffer.append(getTask(rs.getString(1), taskProgressInfo, filterString2));
						}
					}
					break;
					
				case FUNCTION_GETFOLDER:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETFOLDER...");
					rs = st.executeQuery(sql);		
					
					if (rs.next()) {
						// Tasks are appended before subfolders, so inside a folder element the
						// task elements come before the nested folder elements.
						buffer.append("<folder id=\"" + rs.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rs.getString(2)) + "\">\n");
						buffer.append("<description><![CDATA["+CConversionUtils.pseudoHtmlToHtml(rs.getString(3), false)+"]]></description>\n");
						buffer.append(getFolderTasks(rs.getString(1), taskProgressInfo, filterString2));
						buffer.append(getSubfolders(rs.getString(1), taskProgressInfo, filterString2));
						buffer.append("</folder>\n");
					}
					break;
					
				//the "progress" attribute is added only when a progress table is given
				case FUNCTION_GETTASK:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETTASK...");
					rs = st.executeQuery(sql);			
					
					while (rs.next()) {
						if (taskProgressInfo!=null) {
							// get returns the Short stored for this task. Reached through
							// getFolderTasks, the key is known to be present, so task 12 from the
							// example above gets progress="40".
							buffer.append("<task id=\"" + rs.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rs.getString(2)) + 
									"\" priority=\"" + rs.getShort(4) + "\" estimated=\"" + rs.getDouble(5) + 
									"\" progress=\""+taskProgressInfo.get(rs.getInt(1))+"\">\n");
						}
						else {							
							buffer.append("<task id=\"" + rs.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rs.getString(2)) + 
									"\" priority=\"" + rs.getShort(4) + "\" estimated=\"" + rs.getDouble(5) + "\">\n");
						}
						// The description follows either form of the opening tag, inside CDATA.
						buffer.append("<description><![CDATA["+CConversionUtils.pseudoHtmlToHtml(rs.getString(3), false)+"]]></description>\n");
						buffer.append("</task>\n");
					}					

					break;
				
				default:
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQL Function Id "+queryFunctionId+" not found !");
					break;
			}			
			if (rs!=null) {
				try {
					rs.close();
				} 
				catch (SQLException e1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (st!=null) {
				try {
					st.close();
				} 
				catch (SQLException e1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			
		} catch (SQLException e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,	true,
					"[thread utils  ]  ", "SQLException: "+e.getMessage());
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,	true,
					"[thread utils  ]  ", "Query: "+sql);
			
			e.printStackTrace();			
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		}
		finally {
			if (rs!=null) {
				try {
					rs.close();
				} 
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (st!=null) {
				try {
					st.close();
				} 
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		
		buffer.append(footer);
		AppSettings.connectionFactory.freeConnection(con);
		return buffer.toString();
	}
	
	
	
	
	public java.util.Hashtable queryTaskProgress(short queryFunctionId, String value) {
		// The table comes back empty, not null, when the query fails or the function id is
		// unknown. A caller then gets an empty table, and filtering against it hides every task.
		java.util.Hashtable h=new java.util.Hashtable();
		String sql = value;
		ResultSet rs = null;
		Connection con=null;
		Statement st = null;
		
		try {
			con=AppSettings.connectionFactory.getConnection();
			st = con.createStatement();

			switch (queryFunctionId) {
				case FUNCTION_GETTASK_PROGRESS_LIST:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "executing query FUNCTION_GETTASK_PROGRESS_LIST...");
					rs = st.executeQuery(sql);			
					
					while (rs.next()) {
						// The task id is boxed to an Integer and the progress to a Short; a
						// repeated task id keeps the progress of the last row, and an SQL NULL
						// progress is read as 0 by getShort.
						h.put(rs.getInt(1), rs.getShort(2));
					}					
					break;
				
				default:
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQL Function Id "+queryFunctionId+" not found !");
					break;
			}			
			if (rs!=null) {
				try {
					rs.close();
				} 
				catch (SQLException e1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (st!=null) {
				try {
					st.close();
				} 
				catch (SQLException e1) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e1.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			
		} catch (SQLException e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,	true,
					"[thread utils  ]  ", "SQLException: "+e.getMessage());
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,	true,
					"[thread utils  ]  ", "Query: "+sql);
			
			e.printStackTrace();			
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();			
			ErrorHandler2.promptRestartOnSqlError();
		}
		finally {
			if (rs!=null) {
				try {
					rs.close();
				} 
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (st!=null) {
				try {
					st.close();
				} 
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[thread utils  ]  ", "SQLException: "+e.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		
		AppSettings.connectionFactory.freeConnection(con);
		return h;
	}

}
