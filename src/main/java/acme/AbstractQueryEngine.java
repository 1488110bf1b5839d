/*
 * Base class for issue-tracker query engines; subclasses implement loading, tree building and XML
 * output. Loaded issues live in projectIssues: the key is the project id as a string and the value
 * is a Hashtable of ItemRecord keyed by Integer id. loadProjectIssues fills that map, while
 * getIssuesInList and buildStatsXml read it, and getIssuesInList calls reloadIssues first when the
 * map is empty. getCampaignSessions builds SQL text and hands it to runSqlQuery, which runs it on
 * a pooled connection and wraps the rows in XML. Several methods return fixed values: a true
 * session check, empty descriptors and constant weights.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public abstract class AbstractQueryEngine implements ImportTask, NumericValues {  
  public String getCampaignSessions(int connIndex, String testId, String defectId){
    String query="SELECT campaign_session_id FROM table_test_exec, table_test_exec_def WHERE "
    + "defect_id=#defect_id# AND test_id=#test_id# AND table_test_exec.test_exec_id=table_test_exec_def.test_exec_id "
    + "AND conn_index=#conn_index# ";
    // replaceFirst reads its replacement as a regex replacement string, but sqlNumber yields only
    // digits, a minus sign or NULL, so no $ or backslash can reach it. For example, defectId "12"
    // and testId "x" give defect_id=12 AND test_id=NULL, which matches no rows.
    query=query.replaceFirst("#defect_id#", sqlNumber(defectId));
    query=query.replaceFirst("#test_id#", sqlNumber(testId));
    query=query.replaceFirst("#conn_index#", connIndex+"");
    // Query id 2 is the only case runSqlQuery executes; it writes one campaign_session element per
    // row inside the list element.
    return runSqlQuery((short) 2, query, 
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>","</list>");
  }
  /**Keeps only a plain integer for use inside the SQL text; anything else becomes NULL.*/
  private static String sqlNumber(String value){
    // The pattern allows one leading minus and nothing else, so values such as " 42", "+7" or ""
    // all become NULL.
    return value!=null && value.matches("-?\\d+") ? value : "NULL";
  }
  public abstract void populateTree(FilterableTreeNode root, boolean sortAlphabetically, HashMap filterProperties);
  public abstract void appendXml(HttpSession session, int id, short type, String property, StringBuffer stringBuffer, HashMap userData);
  public abstract String getTitle();
  public abstract String resolveKey(String test_exec_id);
  public abstract String loadSession(HttpSession session, String campaignsessionId);
  public abstract Hashtable getProjectIssues();
  public abstract Hashtable getIssuesFor(String version);
  public abstract Hashtable loadIssues(HttpSession session, String projectId);
  public abstract void reloadIssues();
  public abstract void clearSession(HttpSession session);
  /**
   * Accepts every session and id.
   */
  public boolean checkSession(HttpSession session, long uniqueId) {
    return true;
  }
  public abstract void reset();
  public abstract void removeIssues(String campaignSessionId);
  public abstract String formatValue(short key, String value);
  public abstract Vector getUsers();
  public abstract Vector getStatuses();
  public abstract Vector getPriorities();
  public abstract Vector getSeverities();
  /**
   * Keys are Integer group indexes; when constraints is negative, buildStatsXml merges the
   * projects of all these indexes. Its values are not read in this class.
   */
  protected Hashtable issueGroups=new Hashtable();
  /**
   * isReady returns this flag; nothing in this class changes it from false.
   */
  protected boolean ready=false;
  protected Hashtable projectIssues=new Hashtable();
  protected int currentIndex;
  public abstract void applyFilter(String filterType);
  public abstract String describeIssue(int defectId);
  /**Returns XML structure that holds the aggregated defect counts for an arbitrary set of defect attributes.*/
  public String buildStatsXml(int maxIterations, short dimension, int constraints) {
    HashMap criteria=new HashMap();
    Hashtable candidateIssues=new Hashtable();
    // A negative constraints merges the issues of every group in issueGroups. Otherwise only the
    // project with that id counts. An unknown id leaves the candidates empty, and the result is
    // then a single space.
    if (constraints<0){
      for (Enumeration e=issueGroups.keys();e.hasMoreElements();){
        int groupIndex=((Integer)e.nextElement()).intValue();
        // projectIssues keys are strings, so the Integer group index is turned into text before
        // the lookup; groups with nothing loaded are skipped.
        Hashtable includedIssues=(Hashtable)projectIssues.get(groupIndex+"");
        if (includedIssues!=null){
          candidateIssues.putAll(includedIssues);
        }
      }
    }
    else if (projectIssues.get(constraints+"")!=null){
      // This uses the stored table itself, not a copy; the loop below only reads from it.
      candidateIssues=(Hashtable)projectIssues.get(constraints+"");
    }
    for (Enumeration e=candidateIssues.keys();e.hasMoreElements();){
      int id=((Integer)e.nextElement()).intValue();
      ItemRecord currentRecord=(ItemRecord)candidateIssues.get(id);
      // dimension picks the three grouping keys. 1 gives type/status/date, 2 gives
      // type/status/category, 3 gives owner/status/date, and any other value gives
      // owner/status/category.
      String criteria_1=(dimension==1 || dimension==2 ?
        currentRecord.recordType : currentRecord.recordOwner);
      String criteria_2=currentRecord.recordStatus;
      String criteria_3=(dimension==1 || dimension==3 ?
        currentRecord.recordDate : currentRecord.recordCategory);
      // Builds a three-level map, key1 to status to key3 to count, creating each missing level on
      // first sight. For example, two records sharing all three keys end with count 2.
      if (criteria.get(criteria_1)==null){
        HashMap crit_2=new HashMap();
        crit_2.put(criteria_2,new HashMap());
        ((HashMap)crit_2.get(criteria_2)).put(criteria_3, new Integer(1));
        criteria.put(criteria_1, crit_2);
      }
      else if (((HashMap)criteria.get(criteria_1)).get(criteria_2)==null){
        ((HashMap)criteria.get(criteria_1)).put(criteria_2, new HashMap());
        ((HashMap)((HashMap)criteria.get(criteria_1)).get(criteria_2)).put(criteria_3, new Integer(1));
      }
      else if (((HashMap)((HashMap)criteria.get(criteria_1)).get(criteria_2)).get(criteria_3)==null){
        ((HashMap)((HashMap)criteria.get(criteria_1)).get(criteria_2)).put(criteria_3,new Integer(1));
      }
      else {
        int newValue=((Integer)((HashMap)((HashMap)criteria.get(criteria_1)).get(criteria_2)).get(criteria_3)).intValue();
        newValue++;
        ((HashMap)((HashMap)criteria.get(criteria_1)).get(criteria_2)).put(criteria_3,new Integer(newValue));
      }
    }
    // The levels are always written as user and status elements, whichever keys were chosen. The
    // leaf element is severity for dimensions 1 and 3 and priority otherwise, and its nb attribute
    // holds the count. HashMap iteration gives no fixed element order.
    StringBuffer xml=new StringBuffer();
    for (Iterator iter = criteria.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry userData = (Map.Entry) iter.next();
      String user=(String)userData.getKey();
      HashMap lev2=(HashMap)userData.getValue();
      xml.append("<user name=\""+CTextUtils.escapeAttributeString(user)+"\">");
      for (Iterator iter1 = lev2.entrySet().iterator(); iter1.hasNext(); ) {
        Map.Entry data1 = (Map.Entry) iter1.next();
        String status=(String)data1.getKey();
        HashMap lev3=(HashMap)data1.getValue();
        xml.append("<status name=\""+CTextUtils.escapeAttributeString(status)+"\">");
        for (Iterator iter2 = lev3.entrySet().iterator(); iter2.hasNext(); ) {
          Map.Entry data2 = (Map.Entry) iter2.next();
          String priority=(String)data2.getKey();
          int nb=((Integer)data2.getValue()).intValue();
          if (dimension==1 || dimension==3){
            xml.append("<severity name=\""+CTextUtils.escapeAttributeString(priority)+"\" nb=\""+nb+"\"/>");
          }
          else {
            xml.append("<priority name=\""+CTextUtils.escapeAttributeString(priority)+"\" nb=\""+nb+"\"/>");
          }
        }
        xml.append("</status>");
      }
      xml.append("</user>");
    }
    // Because of this space, an empty result is a single space rather than an empty string.
    xml.append(" ");
    return xml.toString();
  }
  /**
   * getEmptyForm and the three factory methods below ignore their arguments; they return an empty
   * form document or a new, unfilled descriptor.
   */
  public String getEmptyForm(String castorClassName){
    return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
  }
  
  public CExternalIssueDescriptor createIssue(String localXml, FormPanel form){
    CExternalIssueDescriptor result=new CExternalIssueDescriptor();
    return result;
  }
  public CExternalIssueDescriptor createExternalIssueDescriptor(String selection, String prefill){
    CExternalIssueDescriptor result=new CExternalIssueDescriptor();
    return result;
  }
  public CDefectDescriptor createDefectDescriptor(HttpSession session, int requestor, int defectId){
    CDefectDescriptor result=new CDefectDescriptor();
    return result;
  }
  /** Return Hashtable of ItemRecord objects from projectIssues hashtable for items
   *  with ID's in 'list' vector. */
  public Hashtable getIssuesInList(Vector list) {
    return getIssuesInList(list, false);
  }
  /**
   * Reloads through reloadIssues when projectIssues is null or empty, or when reloadProjectIssues
   * is true. It then scans every project table and copies the records whose id is in list. If an
   * id appears in several projects, the last one seen wins. The table comes back empty if nothing
   * is loaded even after the reload.
   */
  public Hashtable getIssuesInList(Vector list, boolean reloadProjectIssues) {
    Hashtable allIssuesInList = new Hashtable();
    if (projectIssues==null || projectIssues.size()==0 || reloadProjectIssues){
      CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[sql query eng ]  ","projectIssuesHashtable not ready yet");
      reloadIssues();
    }
    CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[sql query eng ]  ","projectIssuesHashtable: " + projectIssues);
    if (projectIssues==null||projectIssues.size()==0){
      CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[sql query eng ]  ","third-party not responding or emtpy");
      return allIssuesInList;
    }
    for (Enumeration e = projectIssues.elements(); e.hasMoreElements(); ) {
      Hashtable issues = (Hashtable)e.nextElement();
      for (Enumeration keys = issues.keys(); keys.hasMoreElements(); ) {
        int ID = ((Integer)keys.nextElement()).intValue();
        // contains compares with equals, so list must hold Integer objects; string ids such as
        // "12" never match.
        if (list.contains(new Integer(ID))){
          allIssuesInList.put(new Integer(ID), issues.get(new Integer(ID)));
        }
      }
    }
    CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[sql query eng ]  ","getAllIssuesInList() returning "+projectIssues);
    return allIssuesInList;
  }
  /**Load issues and add them to projectIssues Hashtable.*/
  public void loadProjectIssues(HttpSession kiwiSession, int projectId){
    // Only a non-empty result is stored, so a project that loads nothing keeps any table it had
    // before. The key is the id as a string, the same form buildStatsXml looks up.
    Hashtable associatedIssues=loadIssues(kiwiSession, projectId+"");
    if (projectIssues==null){
      projectIssues=new Hashtable();
    }
    if (associatedIssues!=null && associatedIssues.size()>0){
      projectIssues.put(projectId+"", associatedIssues);
    }
  }
  /**Runs the specified SQL function.<br>
   * Note that during running such a query, the busy indicator will show up.*/
  public String runSqlQuery(short queryId, String statement, String preface, String conclusion){
    // The busy indicator is shown before connecting and hidden at the end. Preface and conclusion
    // are appended even when the query fails, so a failure returns just the two joined together.
    DatabaseSetup.setStudioVisible(true);
    StringBuffer result=new StringBuffer();
    result.append(preface);
    ResultSet rs=null;
    Connection conn=null;
    java.sql.Statement stateObj=null;
    try {
      conn = AppContext.connectionFactory.getConnection();
      stateObj = conn.createStatement();
      // Any query id other than 2 is only traced and adds no rows.
      switch (queryId){
      case 2:
        CTraceUtils.trace((short) 3,AppSettings.traceLevel, true, "[sql query eng ]  ","executing query FUNCTION_GETDEFECT_TEST_CAMPAIGNSESSIONS...");
        rs = stateObj.executeQuery(statement);
        while (rs.next()) {
          String camp_session_id = rs.getString(1);
          result.append("<campaign_session id=\""+camp_session_id+"\"/>");
        }
      break;
      default:
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ","SQL Function Id "+queryId+" not found !");
      }
      // The result set and statement are closed here on success and again in finally, which also
      // covers the failure paths; JDBC allows closing an already closed object.
      if (rs!=null){
        try {
          rs.close();
        } catch (SQLException sqlEx){
          CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[thread utils  ]  ","SQLException: " + sqlEx.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
      if (stateObj!=null){
        try {
          stateObj.close();
        } catch (SQLException sqlEx){
          CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[thread utils  ]  ","SQLException: " + sqlEx.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
    } catch(SQLException sqlEx) {
      CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[thread utils  ]  ","SQLException: " + sqlEx.getMessage());
      CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[thread utils  ]  ","Query: " + statement);//with replaced variables
      sqlEx.printStackTrace();      
      ErrorHandler2.promptRestartOnSqlError();
    } catch(Exception e) {
      CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[thread utils  ]  ","sql connection lost");
      e.printStackTrace();      
      ErrorHandler2.promptRestartOnSqlError();
    } finally {
      if (rs!=null){
        try {
          rs.close();
        } catch (SQLException sqlEx){
          CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[thread utils  ]  ","SQLException: " + sqlEx.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
      if (stateObj!=null){
        try {
          stateObj.close();
        } catch (SQLException sqlEx){
          CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[thread utils  ]  ","SQLException: " + sqlEx.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
    }  
    result.append(conclusion);
    // The connection is handed back only after the finally block; conn stays null if getConnection
    // threw.
    AppContext.connectionFactory.freeConnection(conn);
    DatabaseSetup.setStudioVisible(false);
    return result.toString();
  };
  public boolean isReady(){
    return ready;
  }
  /**
   * Default weights ignore the name: 10 for any status and 20 for any priority or severity.
   */
  public short getStatusWeight(String name){
    return 10;
  }
  public short getPriorityWeight(String name){
    return 20;
  }
  public short getSeverityWeight(String name){
    return 20;
  }
}
